package com.fenneLin.http;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 of a text's UTF-8 bytes (Cmcc_Login keeps the password with it).
 */
public class Base64 {
	public static String encode(String aText) {
		return java.util.Base64.getEncoder().encodeToString(aText.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] decode(String aText) {
		return java.util.Base64.getDecoder().decode(aText);
	}
}
