package com.quavora.z1.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密工具类
 * aesEncodeBase64/aesDecodeBase64: AES/CBC/PKCS5Padding, 密文 Base64 (与前端 CryptoJS 默认 CBC/Pkcs7 对应)
 * aesEncode/aesDecode: AES/ECB/PKCS5Padding, 密文 Base64 (用于配置文件中的数据库密码等)
 */
public class AesUtils {

	/**
	 * Charset for keys in the CBC methods. The ECB methods use the charset passed in.
	 */
	public static final String CHARSETNAME = "UTF-8";

	private static final String AES = "AES";

	/**
	 * AES-CBC 加密, 返回 Base64 密文
	 * @param content 明文
	 * @param key 密钥(16/24/32 字节)
	 * @param iv 偏移量(16 字节)
	 */
	public static String aesEncodeBase64(String content, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV's UTF-8 bytes are cut or zero-padded to exactly 16 bytes, e.g. a 10-byte IV gets
		// 6 zero bytes.
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key, CHARSETNAME), new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
		return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * AES-CBC 解密 Base64 密文
	 */
	public static String aesDecodeBase64(String content, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key, CHARSETNAME), new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
		// The MIME decoder ignores line breaks in the Base64 text.
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(content)), StandardCharsets.UTF_8);
	}

	/**
	 * AES-ECB 加密, 返回 Base64 密文
	 * @param key 密钥
	 * @param content 明文
	 * @param charsetName 字符集
	 */
	public static String aesEncode(String key, String content, String charsetName) throws Exception {
		// ECB uses no IV, so equal 16-byte plaintext blocks give equal ciphertext blocks under one
		// key.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key, charsetName));
		return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(charsetName)));
	}

	/**
	 * AES-ECB 解密 Base64 密文
	 */
	public static String aesDecode(String key, String content, String charsetName) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key, charsetName));
		// Leading and trailing whitespace is trimmed before Base64 decoding.
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(content.trim())), charsetName);
	}

	/** 密钥字节不足 16/24/32 时补 0 到最近长度 */
	private static SecretKeySpec keySpec(String key, String charsetName) throws Exception {
		byte[] b = key.getBytes(charsetName);
		// Examples: 10 bytes pad to 16, 20 pad to 24, and 40 are cut to 32.
		int len = b.length <= 16 ? 16 : (b.length <= 24 ? 24 : 32);
		return new SecretKeySpec(Arrays.copyOf(b, len), AES);
	}
}
