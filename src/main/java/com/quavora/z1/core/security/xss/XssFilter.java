/*
 * Servlet filter that wraps the request so parameter values come back with "<" and ">" turned into
 * entities. Which requests get wrapped is decided from the path relative to the context. Exclude
 * patterns are checked first, then include patterns if any are configured. Parameter names listed
 * in excludes are returned unescaped.
 */
package com.quavora.z1.core.security.xss;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.AntPathMatcher;

/**
 * XSS 过滤器：对请求参数中的 &lt; &gt; 做 HTML 转义。
 * 初始化参数（XssFilterConfig 传入，逗号分隔）：
 * enabled=false 关闭；excludeUrl 不过滤的地址（ant 风格，不含 contextPath）；
 * includes 非空时只过滤这些地址；excludes 不转义的参数名。
 */
public class XssFilter implements Filter {
	private final AntPathMatcher matcher = new AntPathMatcher();
	private boolean enabled = true;
	private List<String> excludeUrls = new ArrayList<>();
	private List<String> includeUrls = new ArrayList<>();
	private List<String> excludeParams = new ArrayList<>();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Enabled unless the trimmed value equals "false", ignoring case; a missing parameter
		// leaves the filter on.
		enabled = !"false".equalsIgnoreCase(StringUtils.trim(filterConfig.getInitParameter("enabled")));
		excludeUrls = split(filterConfig.getInitParameter("excludeUrl"));
		includeUrls = split(filterConfig.getInitParameter("includes"));
		excludeParams = split(filterConfig.getInitParameter("excludes"));
	}

	private static List<String> split(String value) {
		List<String> ret = new ArrayList<>();
		if (StringUtils.isNotBlank(value)) {
			for (String s : value.split(",")) {
				if (StringUtils.isNotBlank(s)) {
					ret.add(s.trim());
				}
			}
		}
		return ret;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		// URI "/app/api/x" with context "/app" is matched as "/api/x".
		if (!enabled || !needFilter(req.getRequestURI().substring(req.getContextPath().length()))) {
			chain.doFilter(request, response);
			return;
		}
		chain.doFilter(new XssRequestWrapper(req), response);
	}

	/**
	 * An exclude match always wins; an empty include list means every other path is filtered.
	 */
	private boolean needFilter(String path) {
		for (String p : excludeUrls) {
			if (matcher.match(p, path)) {
				return false;
			}
		}
		if (includeUrls.isEmpty()) {
			return true;
		}
		for (String p : includeUrls) {
			if (matcher.match(p, path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only angle brackets change: "<b>" becomes "&lt;b&gt;"; "&" and quotes stay as they are.
	 */
	static String escape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void destroy() {
	}

	/**
	 * Only parameter accessors are overridden; headers and the body stream are passed through
	 * unchanged.
	 */
	private class XssRequestWrapper extends HttpServletRequestWrapper {
		XssRequestWrapper(HttpServletRequest request) {
			super(request);
		}

		@Override
		public String getParameter(String name) {
			String value = super.getParameter(name);
			// Exclusion is by exact, case-sensitive parameter name.
			return excludeParams.contains(name) ? value : escape(value);
		}

		@Override
		public String[] getParameterValues(String name) {
			String[] values = super.getParameterValues(name);
			if (values == null || excludeParams.contains(name)) {
				return values;
			}
			String[] ret = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = escape(values[i]);
			}
			return ret;
		}

		@Override
		public Map<String, String[]> getParameterMap() {
			// A new map is built on each call, with escaped values from getParameterValues.
			Map<String, String[]> ret = new LinkedHashMap<>();
			for (String name : super.getParameterMap().keySet()) {
				ret.put(name, getParameterValues(name));
			}
			return ret;
		}
	}
}
