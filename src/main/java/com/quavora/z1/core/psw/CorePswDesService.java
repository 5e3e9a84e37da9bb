package com.quavora.z1.core.psw;

/**
 * 密码解密加密接口
 * CorePswDesService.java
 *
 */
public interface CorePswDesService {


	/**
	 * 解密
	 * @param psw 密文
	 * @return 明文
	 * @throws Exception 解密失败
	 */
	String decode(String psw) throws Exception;
	
	
	/**
	 * 加密
	 * @param psw 明文
	 * @return 密文
	 * @throws Exception 加密失败
	 */
	String encode(String psw) throws Exception;
}
