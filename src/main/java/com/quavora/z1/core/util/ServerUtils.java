package com.quavora.z1.core.util;

import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

/**
 * 服务器信息工具类: 取本机 CPU 使用率
 */
public class ServerUtils {

	/** 采样间隔(毫秒) */
	private static final long SAMPLE_MILLIS = 500;

	/**
	 * 获取当前系统 CPU 使用率(百分比, 保留两位小数)
	 * @return CPU 使用率
	 * @throws InterruptedException 采样等待被中断
	 */
	public double getCpuInfo() throws InterruptedException {
		OperatingSystemMXBean osmxb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// 第一次取值用于初始化采样, 间隔一段时间后再取
		osmxb.getCpuLoad();
		Thread.sleep(SAMPLE_MILLIS);
		double load = osmxb.getCpuLoad();
		// A negative load means no value is available, and it is reported as 0.
		if (load < 0) {
			return 0;
		}
		// Keeps two decimals, e.g. 0.12345 becomes 1234.5, rounds to 1235, and ends as 12.35.
		return Math.round(load * 10000) / 100.0;
	}
}
