/*
 * Groups public final String identifiers, one per option named in the comments, such as password
 * retry count, verification code, session timeout, SMS codes and homepage scripts. The class has
 * no behavior, and callers read the constants directly by name.
 */
package com.quavora.z1.core.util;

public class Const{

	// 密码输入超过数量
	public final static String OPT_TRY_COUNT_ID = "4F51DAAD392C4619BB1AF377A7F728FC";
	//是否输入验证码
	public final static String OPT_VALID_CODE_ID = "6F6BEDDD65A04FAB8255A1AEE5B345F7";

	public final static String OPT_ONLYONE_LOGIN_ID = "8A460D4358AF486AB91494ECB3CBC5E0";
	public final static String OPT_REG_VALID_CODE_ID = "95B8961A59F8461FAB780FE4FDDD5EB8";

	//会话超时时间s
	public final static String OPT_SESSION_IDE_TIMEOUT_ID = "63A49EFD02D0437B8DC4218E1178F416";

	//找回密码短信验证码
	public final static String OPT_FORGET_SMS_CODE_ID = "AE4BCDCF0D3F49438F2814DDD987C6F6";

	//注册短信验证码
	public final static String OPT_REGEDIT_SMS_CODE_ID = "0E35E6BD4A0642A68F19C95EDA49ECA2";

	//登录短信验证码
	public final static String OPT_LOGIN_SMS_CODE_ID = "0E35E6BD4A0642A68F19C95EDA49ECA2";

	//主页web脚本
	public final static String OPT_HOMEPAGE_WEB_SCRIPT_ID = "06EDFC91D4AF4C7A9C91A43DF1807BC2";

	//主页控制台脚本
	public final static String OPT_HOMEPAGE_CONSOLE_SCRIPT_ID = "590A45083FDE4B4994B1ABEAE6DFAE1E";


	
}
