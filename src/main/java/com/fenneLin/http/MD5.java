package com.fenneLin.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a text's UTF-8 bytes (the info-vcode header).
 */
public class MD5 {
	public static String encode(String aText) {
		StringBuilder aHex = new StringBuilder(32);
		try {
			byte[] aDigest = MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8));
			for (int i = 0; i < aDigest.length; i++)
				aHex.append(String.format("%02x", aDigest[i] & 0xff));
		} catch (Exception e) {
		}
		return aHex.toString();
	}
}
