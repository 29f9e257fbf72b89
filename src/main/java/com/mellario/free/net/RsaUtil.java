/*
 * Provides RSA key parsing, SHA1withRSA signing and verification, and PKCS#1 encryption, using key
 * text that Base64Codec decodes; sign is the only public entry point. Errors are printed and
 * returned as null or false.
 */
package com.mellario.free.net;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtil {

	/**
	 * Parses X.509-encoded public key bytes for the named algorithm; unlike the other methods, it
	 * throws on failure.
	 */
	private static PublicKey parsePublicKey(String algorithm, String keyText)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] keyBytes = Base64Codec.decode(keyText);

        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        PublicKey key = keyFactory.generatePublic(x509KeySpec);

        return key;
	}
	
	private static final String KEY_ALGORITHM = "RSA";
	private static String SIGN_ALGORITHM = "SHA1WithRSA";

	// 用私钥对信息生成数字签名
	public static String sign(String data, String privateKeyText) {
		// The private key text must decode to PKCS#8 bytes. The result is the Base64Codec-encoded
		// SHA1withRSA signature of data's UTF-8 bytes, or null on any failure.
		String sign = null;
		try {
			// 取得私钥
			byte[] keyBytes = Base64Codec.decode(privateKeyText);
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

			// 用私钥对信息生成数字签名
			java.security.Signature signature = java.security.Signature
					.getInstance(SIGN_ALGORITHM);
			signature.initSign(privateKey);
			signature.update(data.getBytes("utf-8"));

			sign = Base64Codec.encode(signature.sign());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	private static boolean verifySignature(String source, String signature,
			String key) {
		// Checks signature against source's UTF-8 bytes with an X.509 public key, returning false
		// both for a mismatch and for any exception.
		boolean success = false;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			byte[] encodedKey = Base64Codec.decode(key);
			PublicKey pubKey = keyFactory
					.generatePublic(new X509EncodedKeySpec(encodedKey));
			java.security.Signature verifier = java.security.Signature
					.getInstance(SIGN_ALGORITHM);
			verifier.initVerify(pubKey);
			verifier.update(source.getBytes("utf-8"));
			success = verifier.verify(Base64Codec.decode(signature));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	// 用公钥加密
	private static String encryptWithPublicKey(String data, String publicKey) {
		// Encrypts in a single PKCS#1 block, so the UTF-8 input may be at most the modulus size
		// minus 11 bytes, for example 117 bytes for a 1024-bit key. Longer input throws inside
		// doFinal, and the method returns null.
		String ret = null;
		try {
			byte[] keyBytes = Base64Codec.decode(publicKey);
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey key = keyFactory.generatePublic(x509KeySpec);

			// 加密数据
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			ret = Base64Codec.encode(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
