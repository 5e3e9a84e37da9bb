/*
 * Property holder for the proxy prefix: a list of entries, each with a servlet URL pattern, a
 * target URL and a logging flag. Lombok @Data generates the remaining accessors, and the explicit
 * ones keep the underscore names used by ProxyConfiguration.
 */
package com.quavora.boot.configuration;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "proxy")
@Data
public class ProxyProperties {
	/**
	 * May stay null when nothing is configured; ProxyConfiguration treats null as an empty list.
	 */
	private List<ProxyConfig> urls;
	@Data
	public static class ProxyConfig {

		private String servlet_url;

		private String target_url;

		/**
		 * Kept as a string and passed unchanged as ProxyServlet's log init parameter.
		 */
		private String logging_enabled;

		public String getServlet_url() {
			return servlet_url;
		}

		public String getTarget_url() {
			return target_url;
		}

		public String getLogging_enabled() {
			return logging_enabled;
		}

		public void setServlet_url(final String servlet_url) {
			this.servlet_url = servlet_url;
		}

		public void setTarget_url(final String target_url) {
			this.target_url = target_url;
		}

		public void setLogging_enabled(final String logging_enabled) {
			this.logging_enabled = logging_enabled;
		}
	}
}
