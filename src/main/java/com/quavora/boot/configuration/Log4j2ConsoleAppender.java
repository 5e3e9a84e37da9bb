/*
 * A Log4j2 plugin appender that keeps a bounded, process-wide buffer of recent log lines and also
 * forwards each event to the appenders named in its AppenderRef elements. append() formats a line
 * with the current user's IP and stores it through addLog, then callAppender loads the live
 * configuration once and recursion walks each reference. getLeaveLogs lets a reader fetch only the
 * lines after the key of the last line it saw. The buffer and its capacity are static, so every
 * instance shares them.
 */
package com.quavora.boot.configuration;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.apache.logging.log4j.core.appender.AsyncAppender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.AppenderControl;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(name = "Log4j2ConsoleAppender", category = "Core", elementType = Appender.ELEMENT_TYPE, printObject = true)
public class Log4j2ConsoleAppender extends AbstractAppender {

	private Configuration configuration;
	/**
	 * Names of target appenders; callAppender iterates this array and resolves each name against
	 * the cached configuration.
	 */
	private AppenderRef[] appenderRefs; // log4j2 配置文件中AppenderRef

	private Property[] properties; // log4j2 配置文件中Properties arr[]

	/**
	 * Static capacity of the shared buffer; each constructor overwrites it, so the most recently
	 * created instance sets the limit for all.
	 */
	private static int cacheLogCount = 500;

	/**
	 * Insertion-ordered map from a random UUID key to a formatted line; order is what makes
	 * oldest-first eviction and getLeaveLogs work.
	 */
	private static LinkedHashMap<String, String> logList = new LinkedHashMap<String, String>();

	protected Log4j2ConsoleAppender(String name, Filter filter, Layout<? extends Serializable> layout,
			boolean ignoreExceptions, Property[] properties, AppenderRef[] appenderRefs, int cacheLogCount) {
		super(name, filter, layout, ignoreExceptions);
		this.appenderRefs = appenderRefs;
		this.properties = properties;
		this.cacheLogCount = cacheLogCount;
	}

	public static synchronized void addLog(String log) {
		// At capacity, exactly one entry, the oldest, is dropped before a new one is added.
		// Eviction happens even when the new line is then skipped below. With a capacity of 0 the
		// buffer still keeps one line, because one is evicted before each insert.
		if (logList.size() >= cacheLogCount) {
			Iterator<String> it = logList.keySet().iterator();
			while (it.hasNext()) {
				it.next();
				it.remove();
				break;
			}
		}

		// Lines containing this path are dropped and never stored.
		if (log.indexOf("admin/coresyslog/getlogs") == -1) {
			logList.put(UtilServiceImpl.getUUID(), log);
		}
	}

	/**
	 * Returns a copy, so callers may iterate it while other threads keep logging. A blank key
	 * returns the whole buffer. Otherwise only entries strictly after the matching key are
	 * returned, and the key is compared ignoring case. Example: keys A, B, C with startKey B
	 * return only C. If the key has already been evicted, the result is empty.
	 */
	public static synchronized LinkedHashMap<String, String> getLeaveLogs(String startKey) {
		LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
		if (StringUtils.isBlank(startKey)) {
			ret.putAll(logList);
		} else {
			Boolean is_begin = false;
			for (Map.Entry<String, String> entry : logList.entrySet()) {
				if (is_begin) {
					ret.put(entry.getKey(), entry.getValue());
				}
				if (startKey.equalsIgnoreCase(entry.getKey())) {
					is_begin = true;
				}
			}
		}

		return ret;

	}

	@Override
	public void append(LogEvent event) {

		try {
			//在log中显示当前请求的ip地址
			UserVo userVo=null;
			try  {
				// Any failure looking up the current user leaves userVo null, so the line falls
				// back to the default IP.
				userVo=Context.getInstance().securityService.getCurrentUser();
			}catch(Exception e) {}
			
			String ip="127.0.0.1";
			if(userVo!=null&&userVo.getUserCursor()!=null) {
				ip=userVo.getUserCursor().getIP();
			}
		
			String str = "[" + ip + "] " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " ["
					+ event.getLevel().toString() + "] " + event.getMessage().getFormattedMessage();
			

			// Buffering happens before forwarding, so a failure while forwarding never loses the
			// buffered line.
			addLog(str);

			// 将日志转发给引用的Appender
			try {
				// Exceptions from forwarding are swallowed here and never reach the
				// ignoreExceptions handling below.
				callAppender(event);
			}

			catch (Exception e) {

			}

			try {
				if (event.getLevel().intLevel() <= Level.ERROR.intLevel()) {
				}
			} catch (Exception e) {

			}

		} catch (Exception ex) {
			// Only failures in formatting or buffering reach this point; they are rethrown unless
			// the appender was configured with ignoreExceptions.
			if (!ignoreExceptions()) {
				throw new AppenderLoggingException(ex);
			}
		}
	}

	/**
	 * Called by Log4j2 when it builds the configuration. A missing name yields null, so no
	 * appender is created. A missing layout falls back to the default pattern layout.
	 */
	@PluginFactory
	public static Log4j2ConsoleAppender createAppender(@PluginAttribute(value = "name") String name,
			@PluginElement(value = "Filter") Filter filter,
			@PluginElement(value = "Layout") Layout<? extends Serializable> layout,
			@PluginAttribute(value = "ignoreExceptions") boolean ignoreExceptions,
			@PluginElement(value = "property") Property[] properties,
			@PluginAttribute(value = "cacheLogCount") int cacheLogCount,
			@PluginElement(value = "AppenderRef") AppenderRef[] appenderRefs) {
		if (name == null) {
			return null;
		}
		if (layout == null) {
			layout = PatternLayout.createDefaultLayout();
		}

		return new Log4j2ConsoleAppender(name, filter, layout, ignoreExceptions, properties, appenderRefs,
				cacheLogCount);
	}

//日志输出到引用的Appender
	private void callAppender(LogEvent event) {
		// The configuration is fetched lazily on the first event and then kept, so later
		// reconfiguration is not picked up by this instance.
		if (null == configuration)
			refreshLogcontext();
		for (AppenderRef appenderRef : appenderRefs) {

			// References naming appenders that are not in the configuration are skipped without an
			// error.
			if (null != configuration.getAppender(appenderRef.getRef())) {
				recursion(event, appenderRef.getRef());
			}

		}
	}

//重新获取 Log4j2配置
	private void refreshLogcontext() {
		// Reads the configuration from the running logger context; the cast assumes the Log4j2
		// core implementation is in use.
		LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
		configuration = loggerContext.getConfiguration();
	}
//递归方式调用被引用的RollingFileAppender、AsyncAppender、ConsoleAppender
	private void recursion(LogEvent event, String ref) {

		// Only RollingFile, Async and Console appenders receive the event; a reference to any
		// other appender type is ignored. The AppenderControl is built with no level or filter, so
		// the target gets the event unfiltered.
		if (configuration.getAppender(ref) instanceof RollingFileAppender) {
			Appender appender = configuration.getAppender(ref);
			AppenderControl control = new AppenderControl(appender, null, null);
			control.callAppender(event);

		} else if (configuration.getAppender(ref) instanceof AsyncAppender) {
			// The event does not go through the async queue; instead the async appender's own
			// references are resolved and called directly on the logging thread.
			AsyncAppender asyncAppender = ((AsyncAppender) configuration.getAppender(ref));
			if (null != asyncAppender.getAppenderRefStrings()) {
				for (int j = 0; j < asyncAppender.getAppenderRefStrings().length; j++) {
					recursion(event, asyncAppender.getAppenderRefStrings()[j]);
				}
			}
		} else if (configuration.getAppender(ref) instanceof ConsoleAppender) {
			Appender appender = configuration.getAppender(ref);
			AppenderControl control = new AppenderControl(appender, null, null);
			control.callAppender(event);
		}

	}

}
