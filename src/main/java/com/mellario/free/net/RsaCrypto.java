/*
 * Holds RSA helpers whose keys are text decoded by Base64Codec: private-key decryption and
 * loading, SHA1withRSA signing with a PKCS#8 private key, and verification with an X.509 public
 * key. Each call rebuilds its key from the text. Signing and verification print errors and return
 * null or false, while decryption and loading throw.
 */
package com.mellario.free.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaCrypto {
	private static String SIGN_ALGORITHM = "SHA1WithRSA";

	// 用私钥解密数据
	private static String decryptWithPrivateKey(String data, String privateKey)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// 读取密钥
		byte[] keyBytes = Base64Codec.decode(privateKey);
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey key = keyFactory.generatePrivate(pkcs8KeySpec);

		// 解密
		Cipher cipher = Cipher.getInstance("RSA");
		// The plain "RSA" transformation leaves mode and padding to the provider default.
		cipher.init(Cipher.DECRYPT_MODE, key);
		InputStream ins = new java.io.ByteArrayInputStream(Base64Codec.decode(data));
		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		// Each 128-byte chunk is decrypted as its own RSA block, so data must be a run of
		// ciphertexts from a 1024-bit key. For example, 256 decoded bytes give two doFinal calls
		// whose outputs are joined.
		byte[] buf = new byte[128];
		int readLength;
		while ((readLength = ins.read(buf)) != -1) {
			byte[] block = null;
			// doFinal uses the whole array, so a short last chunk is copied into an array of
			// exactly its length rather than passing buf with stale bytes at its end.
			if (buf.length == readLength) {
				block = buf;
			} else {
				block = new byte[readLength];
				for (int i = 0; i < readLength; i++) {
					block[i] = buf[i];
				}
			}
			writer.write(cipher.doFinal(block));
		}
		return new String(writer.toByteArray(),"utf-8");
	}

	private static PrivateKey loadPrivateKey(String privateKey)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] keyBytes = Base64Codec.decode(privateKey);
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePrivate(pkcs8KeySpec);
	}

	/**
	 * Returns false both for a mismatch and for any error, such as an unparsable key.
	 */
	private static boolean verifySignature(String source, String signature,
			String key) {
		boolean success = false;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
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
	
	/**
	 * Returns the Base64Codec-encoded signature of from's UTF-8 bytes, or null on any failure.
	 */
	private static String sign(String from, String key) {
		String signature = null;
		try {
			byte[] keyBytes = Base64Codec.decode(key);
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
			java.security.Signature signAlg = java.security.Signature
					.getInstance(SIGN_ALGORITHM);
			signAlg.initSign(privateKey);
			signAlg.update(from.getBytes("utf-8"));
			byte[] signed = signAlg.sign();
			signature = Base64Codec.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signature;
	}
}
