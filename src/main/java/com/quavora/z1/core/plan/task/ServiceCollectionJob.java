/*
 * Collects a snapshot of host, JVM and operating-system figures into a map, serialises it to JSON
 * with fastjson, and saves it as one CoreDataCollection record. A run does nothing unless a
 * configuration value equals "1". A failed host lookup, CPU reading or save is printed and does
 * not stop the run, so a saved record can lack the IP or CPU entries. The collection service is
 * looked up from Context on first use and kept in a field for later runs on the same instance.
 */
package com.quavora.z1.core.plan.task;

import com.alibaba.fastjson.JSON;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.dataconllection.entity.CoreDataCollection;
import com.quavora.z1.core.dataconllection.service.CoreDataConllectionService;
import com.quavora.z1.core.plan.base.JobBase;
import com.quavora.z1.core.util.ServerUtils;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.quartz.JobExecutionContext;

/**
 * @description 数据采集计划任务
 * 
 */
public class ServiceCollectionJob extends JobBase {
	/**
	 * Null until the first save, then reused by later runs on this instance.
	 */
	private CoreDataConllectionService coreDataConllectionService;

	@Override
	public void exec(JobExecutionContext context) {
		// Only the exact string "1" lets the run continue; null or any other value skips it.
		if (!"1".equals(Context.getInstance().config.getConfig("9C876276D8884BFF94DF343E2A4EED7D", "1F6D4C38815EF77988A912821AE0AD57"))) {
			return;
		}
		OperatingSystemMXBean osmxb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		Runtime r = Runtime.getRuntime();
		Properties props = System.getProperties();
		InetAddress addr = null;
		try {
			// If the lookup fails, addr stays null and the IP entry is stored as null.
			addr = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			try {
				// Writing the failure to the log service can itself fail, so it is caught and does
				// not abort collection.
				Context.getInstance().logService.log("执行记录服务器信息计划任务失败原因：" + e.toString(), "", "计划任务", (short) 3);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		// Bytes are divided by kb twice to get whole megabytes, truncated: for example, 536870912
		// / 1024 / 1024 = 512, giving "512M".
		int kb = 1024;// 定义KB的计算常量
		// Prints every system property to standard output on each run.
		System.out.println(System.getProperties());
		Map<String, String> map = System.getenv();
		// 定义Map集合,存储多个键值对
		Map<String, Object> serviceMap = new HashMap<>(16);
		// An environment variable that is not set yields null for its entry.
		serviceMap.put("服务器名：", map.get("COMPUTERNAME"));// 获取计算机名
		serviceMap.put("用户名：", map.get("USERNAME"));// 获取用户名
		serviceMap.put("本地ip地址:", addr == null ? null : addr.getHostAddress());
		serviceMap.put("JVM可以使用的总内存:    ", r.totalMemory() / kb / kb + "M");// JVM可以使用的总内存
		serviceMap.put("JVM可以使用的剩余内存:    ", r.freeMemory() / kb / kb + "M");// JVM可以使用的剩余内存
		serviceMap.put("JVM已使用内存: ", (r.totalMemory() - r.freeMemory()) / kb / kb + "M");// JVM已使用内存
		// Stored as an Integer, so it becomes a JSON number while most other values are strings.
		serviceMap.put("JVM可以使用的处理器个数:    ", osmxb.getAvailableProcessors());// JVM可以使用的处理器个数
		serviceMap.put("Java的运行环境版本：    ", props.getProperty("java.version"));// Java的运行环境版本：
		serviceMap.put("Java的虚拟机规范版本：    ", props.getProperty("java.vm.specification.version"));// Java的虚拟机规范版本：
		serviceMap.put("Java的类格式版本号：    ", props.getProperty("java.class.version"));// Java的类格式版本号：
		serviceMap.put("操作系统的名称：    ", osmxb.getName());// 操作系统的名称：
		serviceMap.put("操作系统的构架：    ", osmxb.getArch());// 操作系统的构架：
		serviceMap.put("操作系统的版本：    ", osmxb.getVersion());// 操作系统的版本：
		serviceMap.put("文件分隔符：    ", props.getProperty("file.separator"));// 文件分隔符：
		serviceMap.put("路径分隔符：    ", props.getProperty("path.separator"));// 路径分隔符：
		serviceMap.put("行分隔符：    ", props.getProperty("line.separator"));// 行分隔符：
		serviceMap.put("用户的主目录：    ", props.getProperty("user.home"));// 用户的主目录：
		// 总的物理内存
		long totalMemorySize = osmxb.getTotalPhysicalMemorySize() / kb / kb;
		// 剩余的物理内存
		long freePhysicalMemorySize = osmxb.getFreePhysicalMemorySize() / kb / kb;
		// Both operands are already truncated to megabytes, so used memory is the difference of
		// the rounded values.
		long usedMemory = totalMemorySize - freePhysicalMemorySize;
		serviceMap.put("总的物理内存：", totalMemorySize + "M");
		serviceMap.put("剩余的物理内存：", freePhysicalMemorySize + "M");
		serviceMap.put("已使用的物理内存：", usedMemory + "M");
		ServerUtils serverUtils = new ServerUtils();
		// 获取当前系统CPU占用率
		try {
			// If the reading is interrupted, the CPU entry is left out of the record.
			double cpu = serverUtils.getCpuInfo();
			serviceMap.put("CPU使用率：", cpu + "%"); // CPU使用率
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 定义CoreDataCollection实体类
		CoreDataCollection entity = new CoreDataCollection();
		entity.setRWID(UtilServiceImpl.getUUID());
		entity.setDC_VALUE(JSON.toJSONString(serviceMap));
		entity.setDC_TYPE("Plan");
		entity.setOBJNAME("收集服务器信息计划任务");
		entity.setDC_MODELID("0FCEC6536214467EADA23CFD69FD1794");
		entity.setSYS_CREATETIME(new Date());
		entity.setSYS_CREATOR("33CE0962586841F9A477020CA6FCFFED");
		try {
			// Resolved lazily so the bean is fetched only when a record is actually saved.
			if (coreDataConllectionService == null) {
				coreDataConllectionService = Context.getInstance().getBean(CoreDataConllectionService.class);
			}
			// A failed save is printed, and that run's record is lost.
			coreDataConllectionService.addEntityNolog(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
