/*
 * An autoflushing PrintStream that also sends println(String) and println(Object) lines to
 * Log4j2ConsoleAppender. print calls and the other println overloads are not overridden here.
 */
package com.quavora.z1.core.common;

import com.quavora.boot.configuration.Log4j2ConsoleAppender;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 控制台输出流：原样输出，同时把 println 的行放入控制台日志缓存（供后台查看控制台日志）
 */
public class KdPrintStream extends PrintStream {

	public KdPrintStream(OutputStream out) {
		super(out, true);
	}

	@Override
	public void println(String x) {
		super.println(x);
		// A null argument is recorded as the text null.
		Log4j2ConsoleAppender.addLog(String.valueOf(x));
	}

	@Override
	public void println(Object x) {
		super.println(x);
		Log4j2ConsoleAppender.addLog(String.valueOf(x));
	}
}
