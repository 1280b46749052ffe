package com.fenneLin.utils;

public class StringUtil {
	public static boolean isBlank(String aStr) {
		return aStr == null || aStr.trim().length() == 0;
	}

	public static boolean isNotBlank(String aStr) {
		return !isBlank(aStr);
	}
}
