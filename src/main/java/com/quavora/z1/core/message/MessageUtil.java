/*
 * Holds Integer message codes, matching the Integer keys that MessageServiceImpl routes observers
 * by.
 */
package com.quavora.z1.core.message;

public class MessageUtil {
	public static Integer WM_INIT_PROCESS = 50001; //系统初始化进度消息
	public static Integer WM_UPDATE_PROCESS = 50002; //系统升级消息
	public static Integer WM_PACK_PROCESS = 50003; //打包消息
	public static Integer WM_UPDATE_SYSSORT_PROCESS = 51001;
	public static Integer WM_SYS_CONSOLE = 51002; //系统控制台消息

}
