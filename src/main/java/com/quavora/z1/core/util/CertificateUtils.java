/*
 * Decrypts Base64 text with the RSA public key read from an X.509 certificate file. It decodes the
 * text and splits the ciphertext into key-sized blocks. Each block is decrypted separately, and
 * the results are joined and read as UTF-8.
 */
package com.quavora.z1.core.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * 证书工具类: 使用 X.509 公钥证书中的 RSA 公钥解密(私钥加密的)授权内容
 */
public class CertificateUtils {

	/**
	 * 公钥解密
	 * @param encryptedContent Base64 编码的密文(RSA/ECB/PKCS1Padding, 按密钥长度分块)
	 * @param certificatePath X.509 证书文件路径
	 * @return 明文(UTF-8)
	 */
	public static String decryptByPublicKey(String encryptedContent, String certificatePath) throws Exception {
		PublicKey publicKey = getPublicKey(certificatePath);
		// The MIME decoder skips line breaks that wrapped Base64 text may contain.
		byte[] data = Base64.getMimeDecoder().decode(encryptedContent.trim());
		Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		// Block size equals the modulus length in bytes: a 2048-bit key gives 256, so 512 bytes of
		// ciphertext need two doFinal calls.
		int block = ((RSAKey) publicKey).getModulus().bitLength() / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += block) {
			// The last block can be shorter, hence Math.min.
			out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** 从证书文件中获取公钥 */
	private static PublicKey getPublicKey(String certificatePath) throws Exception {
		try (InputStream in = new FileInputStream(certificatePath)) {
			return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		}
	}
}
