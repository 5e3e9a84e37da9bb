package com.quavora.z1.core.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

/**
 * 国密 SM2 加解密工具类(BouncyCastle, 曲线 sm2p256v1, C1C3C2 模式)
 * 密文为 16 进制字符串, 与前端 sm-crypto 的 doEncrypt/doDecrypt(cipherMode=1) 格式一致(C1 不带 04 前缀)
 * 公钥: 16 进制未压缩点(04+x+y, 可省略 04); 私钥: 16 进制 d
 */
public class SM2Util {

	private static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");

	private static final ECDomainParameters DOMAIN = new ECDomainParameters(X9.getCurve(), X9.getG(), X9.getN(), X9.getH());

	/**
	 * 公钥加密
	 * @param data 明文
	 * @param publicKey 16 进制公钥
	 * @return 16 进制密文(C1C3C2, C1 不带 04)
	 */
	public static String encrypt(String data, String publicKey) throws Exception {
		String key = publicKey.trim();
		// 128 hex characters are x and y at 32 bytes each, without the uncompressed-point marker
		// 04. The marker is added so decodePoint accepts the key.
		if (key.length() == 128) {
			key = "04" + key;
		}
		ECPublicKeyParameters pub = new ECPublicKeyParameters(X9.getCurve().decodePoint(Hex.decode(key)), DOMAIN);
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(pub, new SecureRandom()));
		byte[] in = data.getBytes(StandardCharsets.UTF_8);
		// Drops the first two hex characters, the 04 of C1, to produce the prefix-less C1C3C2
		// form.
		return Hex.toHexString(engine.processBlock(in, 0, in.length)).substring(2);
	}

	/**
	 * 私钥解密
	 * @param data 16 进制密文(C1C3C2, C1 带或不带 04)
	 * @param privateKey 16 进制私钥
	 * @return 明文
	 */
	public static String decrypt(String data, String privateKey) throws Exception {
		String hex = data.trim();
		try {
			// First assumes the ciphertext has no prefix and adds 04. If that fails and the text
			// already starts with 04, it is retried as is. Otherwise the first error is rethrown.
			return decryptHex("04" + hex, privateKey);
		} catch (Exception e) {
			// 密文本身带 04 前缀时按原样解密
			if (!hex.startsWith("04")) {
				throw e;
			}
			return decryptHex(hex, privateKey);
		}
	}

	private static String decryptHex(String hex, String privateKey) throws Exception {
		// The private key is the hex value of d.
		ECPrivateKeyParameters priv = new ECPrivateKeyParameters(new BigInteger(privateKey.trim(), 16), DOMAIN);
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, priv);
		byte[] in = Hex.decode(hex);
		return new String(engine.processBlock(in, 0, in.length), StandardCharsets.UTF_8);
	}
}
