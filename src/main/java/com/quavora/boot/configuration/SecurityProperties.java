/*
 * Binds the security.authlist entries into a list of url/auth string pairs, which other code reads
 * through getAuthlist.
 */
package com.quavora.boot.configuration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 安全配置：security.authlist[n].url / security.authlist[n].auth 为额外的 shiro 路径规则（排在内置规则之前）。
 * security.* 下的其它键（xss、sm2、encrypt、defaultPassword）由各自的 @Value 读取，此处忽略。
 */
@ConfigurationProperties(prefix = "security")
public class SecurityProperties {

	/**
	 * Starts as an empty list, so with no authlist entries configured the getter returns an empty
	 * list rather than null.
	 */
	private List<SecurityConfig> authlist = new ArrayList<>();

	public List<SecurityConfig> getAuthlist() {
		return authlist;
	}

	public void setAuthlist(List<SecurityConfig> authlist) {
		this.authlist = authlist;
	}

	/**
	 * Holds one entry as two plain strings, with no validation.
	 */
	public static class SecurityConfig {
		private String url;
		private String auth;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getAuth() {
			return auth;
		}

		public void setAuth(String auth) {
			this.auth = auth;
		}
	}
}
