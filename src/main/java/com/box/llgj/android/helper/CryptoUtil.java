/*
 * Provides UTF-8 URL encoding and DESede encryption of a string to uppercase hex. encryptDesEde
 * gets a 24-byte key from deriveKey, encrypts the UTF-8 bytes and converts the result with
 * bytesToHex. Any failure is logged and an empty string is returned.
 */
package com.box.llgj.android.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.box.util.Logger;

public class CryptoUtil {

	/**
	 * 字母数字
	 */
	private static final char[] ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
			.toCharArray();

	/**
	 * 对某一字符串执行urlencode处理
	 */
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on Java platforms, so this only turns the checked
			// exception into an unchecked one.
			throw new RuntimeException(e);
		}
	}

	/** DESede加密,结果为大写十六进制字符串,失败时返回空串 */
	public static String encryptDesEde(String clearTxt, String desKey) {
		String ret = "";
		try {
			Key key = new SecretKeySpec(deriveKey(desKey), "DESede");
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] cipherText = cipher.doFinal(clearTxt.getBytes("UTF-8"));
			ret = bytesToHex(cipherText);
		} catch (Exception e) {
			Logger.logError("Encodes", e.getMessage(),e);
		}

		return ret;
	}

	private static String bytesToHex(byte[] b) {
		StringBuilder buf = new StringBuilder();
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			j = b[i];
			// Masking with 255 maps a negative byte such as -1 to 255, giving "FF" rather than a
			// sign-extended value. Single-digit values get a leading zero, so 10 becomes "0A".
			j = j & 255;
			if (Integer.toHexString(j).length() == 1) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(j).toUpperCase());
		}
		return buf.toString();
	}

	/** 将密钥字符串补齐或截断为24字节 */
	private static byte[] deriveKey(String secret) throws Exception {
		byte[] key = new byte[24];
		byte[] b = secret.getBytes("UTF-8");
		// Shorter secrets are zero-padded to 24 bytes; longer ones keep only their first 24 bytes.
		if (key.length > b.length) {
			System.arraycopy(b, 0, key, 0, b.length);
		} else {
			System.arraycopy(b, 0, key, 0, key.length);
		}
		return key;
	}
}
