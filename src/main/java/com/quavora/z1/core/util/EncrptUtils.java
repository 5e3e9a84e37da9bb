/*
 * Provides string hashing and Base64 conversion helpers. The MD5 helpers encode the string, UTF-8
 * by default, hash it and render the 16-byte digest as 32 uppercase hex characters; the license
 * variant hashes twice. decryptmd5Code XORs each character with 116 in two passes, and the Base64
 * pair converts between text and Base64 in a given charset. Every conversion method returns null
 * for null input, and each one-argument overload delegates to its Charset version with UTF-8.
 */
package com.quavora.z1.core.util;

import com.google.common.base.Charsets;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base64;

public class EncrptUtils {

	/**
	 * Algorithm names given to MessageDigest.getInstance are case-insensitive, so "md5" selects
	 * MD5.
	 */
	private static final String MD5_ALGORITHM = "md5";

	/**
	 * 对license字符进行md5编码返回32位转换结果
	 *
	 * @param content
	 * @return
	 */
	public static String md5CodeForLicense(String content) throws Exception {
		if (null == content) {
			return null;
		}
		return md5CodeForLicense(content, Charsets.UTF_8);
	}

	/**
	 * 对license字符进行md5编码返回32位转换结果
	 *
	 * @param content
	 * @return
	 */
	public static String md5CodeForLicense(String content, Charset charset) throws Exception {
		if (null == content) {
			return null;
		}
		byte[] bytes = content.getBytes(charset);
		MessageDigest md = MessageDigest.getInstance(MD5_ALGORITHM);
		// digest(bytes) resets md, so feeding the 16 result bytes back in and digesting again
		// yields the MD5 of the first MD5 digest.
		byte[] digest = md.digest(bytes);
		for (int i = 0; i < digest.length; i++) {
			md.update(digest[i]);
		}
		digest = md.digest();

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xff maps a negative byte into 0..255 (-1 becomes 255, 'FF'), and
			// single-digit values get a leading zero (10 becomes '0A'), giving exactly 32
			// characters.
			int d = digest[i] & 0xff;
			String hex = Integer.toHexString(d).toUpperCase();
			sb.append((hex.length() == 1) ? "0" + hex : hex);
		}
		return sb.toString();
	}


	/**
	 * 对字符进行md5编码返回32位转换结果
	 *
	 * @param content
	 * @return
	 */
	public static String md5Code(String content, Charset charset) throws Exception {
		if (null == content) {
			return null;
		}
		byte[] bytes = content.getBytes(charset);
		MessageDigest md = MessageDigest.getInstance(MD5_ALGORITHM);
		// A single MD5 pass, hex-encoded the same way as in the license variant.
		byte[] digest = md.digest(bytes);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			int d = digest[i] & 0xff;
			String hex = Integer.toHexString(d).toUpperCase();
			sb.append((hex.length() == 1) ? "0" + hex : hex);
		}
		return sb.toString();
	}

	/**
	 * 对每个字符与0x74进行两次异或后返回
	 *
	 * @param content
	 * @return
	 */
	public static String decryptmd5Code(String content) throws Exception {
		if (null == content) {
			return null;
		}
		char[] a = content.toCharArray();

		/*遍历字符数组，对每字符进行异或计算*/
		for (int i = 0; i < a.length; i++)
		{
			// XOR with 116 (0x74) turns 'A' (0x41) into '5' (0x35). The second pass below XORs
			// with 116 again and takes '5' back to 'A'.
			a[i] =(char)(a[i] ^ 116);
		}

		String retrunsString=new String(a);
		a = retrunsString.toCharArray();

		/*遍历字符数组，对每字符进行异或计算*/
		for (int i = 0; i < a.length; i++)
		{
			a[i] =(char)(a[i] ^ 116);
		}


		return new String(a);
	}



	/**
	 * 对字符进行md5编码返回32位转换结果
	 *
	 * @param content
	 * @return
	 */
	public static String md5Code(String content) throws Exception {
		if (null == content) {
			return null;
		}
		return md5Code(content, Charsets.UTF_8);
	}

	/**
	 * base64加密
	 *
	 * @param content
	 * @param charset
	 * @return
	 */

	public static String encryptByBase64(String content, Charset charset) throws Exception {
		if (null == content) {
			return null;
		}
		byte[] bytes = content.getBytes(charset);
		// Produces standard Base64 on a single line, with no line breaks.
		return Base64.encodeBase64String(bytes);
	}

	/**
	 * base64加密
	 *
	 * @param content
	 * @return
	 */
	public static String encryptByBase64(String content) throws Exception {
		if (null == content) {
			return null;
		}
		return encryptByBase64(content, Charsets.UTF_8);
	}

	/**
	 * base64解密
	 *
	 * @param base64Str
	 * @param charset
	 * @return
	 */
	public static String decryptByBase64(String base64Str, Charset charset) throws Exception {
		if (null == base64Str) {
			return null;
		}
		byte[] bytes = Base64.decodeBase64(base64Str);
		// The bytes are decoded with charset, which has to match the charset used when encoding
		// for the text to round-trip.
		return new String(bytes, charset);
	}

	/**
	 * base64解密
	 *
	 * @param base64Str
	 * @return
	 */
	public static String decryptByBase64(String base64Str) throws Exception {
		if (null == base64Str) {
			return null;
		}
		return decryptByBase64(base64Str, Charsets.UTF_8);
	}

	/**
	 * Round-trip demo: prints the Base64 of a mixed Chinese and ASCII message, then the decoded
	 * text, which matches the input.
	 */
	public static void main(String[] args) throws Exception {

		String msg = "license授权校验异常";
		String encryptMsg = encryptByBase64(msg);

		System.out.println(encryptMsg);

		String content = decryptByBase64(encryptMsg);

		System.out.println(content);
	}

}
