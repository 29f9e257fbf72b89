/*
 * Computes a file's MD5 digest, turns it into lowercase hex and compares it with an expected
 * string, ignoring case. checkMd5 returns false instead of throwing on any error, including a
 * missing file.
 */
package com.yy.platform.sdks.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
	
	private static String toHex(byte[] buffer) {
		StringBuilder readable = new StringBuilder();
		for (int i = 0; i < buffer.length; i++) {
			// Masking with 0xff maps negative bytes into 0–255, and the padding zero keeps every
			// byte two digits long: 0x0a becomes 0a, not a.
			int value = buffer[i] & 0xff;
			if (value < 0x10) {
				readable.append("0");
			}
			readable.append(Integer.toHexString(value));
		}
		return readable.toString();
	}
	
	public static boolean checkMd5(File file, String md5) {
		boolean result = false;
		InputStream inputStream = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			inputStream = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int read = inputStream.read(buffer);
			while (read > 0) {
				md.update(buffer, 0, read);
				read = inputStream.read(buffer);
			}
			// A null md5 makes equalsIgnoreCase return false.
			result = toHex(md.digest()).equalsIgnoreCase(md5);
		} catch (Exception e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
