/*
 * Builds the custom Shiro filters, keyed by the names that filter-chain definitions refer to. Each
 * call creates a new map and new filter instances. Foreground and manager logins have separate
 * login and success URLs.
 */
package com.quavora.boot.configuration;

import com.quavora.z1.core.security.shiro.filter.ForegroundAuthenticationFilter;
import com.quavora.z1.core.security.shiro.filter.FunctionFilter;
import com.quavora.z1.core.security.shiro.filter.ManagerFormLoginFilter;
import com.quavora.z1.core.security.shiro.filter.ModelFilter;
import com.quavora.z1.core.security.shiro.filter.SsoFormLoginFilter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;

public class ShiroFilters {
	public static Map<String, Filter> getShiroFilters() {
		Map<String, Filter> filters = new HashMap<String, Filter>();
		ForegroundAuthenticationFilter ff = new ForegroundAuthenticationFilter();
		// Unauthenticated foreground requests are sent to "/", and after a successful login the
		// user goes to "/index".
		ff.setLoginUrl("/");
		ff.setSuccessUrl("/index");
		filters.put("authc", ff);

		ManagerFormLoginFilter mf = new ManagerFormLoginFilter();
		// Manager pages have their own login entry, so an unauthenticated request under authc is
		// never sent to the manager login page, and the reverse.
		mf.setLoginUrl("/manager/");
		mf.setSuccessUrl("/manager/index");
		filters.put("managerAuthc", mf);
		
		filters.put("Sso", new SsoFormLoginFilter());
		
		filters.put("modelauthc", new ModelFilter());
		
		filters.put("funcauthc", new FunctionFilter());
		
		return filters;
	}
}
