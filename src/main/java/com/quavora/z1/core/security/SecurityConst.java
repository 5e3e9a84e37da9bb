package com.quavora.z1.core.security;

public class SecurityConst {

    // 当前用户
	public  static final String CURRENT_USER="currentUser";
	// 登录结果信息
	public  static final String RET_LOGINFO="logininfo";

	public enum LOGINTYPE{
		userAndPass,
		other
    }
    public static final String AUTHORIZATION="tokenId"; // 浏览器 Request Header中token键值
    /**
     * Not final, unlike the other keys, so any code may reassign it.
     */
    public static String RESFLAG="resId";// 浏览器 Request Header中资源id键值

}
