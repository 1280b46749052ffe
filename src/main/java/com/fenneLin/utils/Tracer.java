package com.fenneLin.utils;

import android.util.Log;

public class Tracer {
	private static final String KTag = "<iBook_debug>";

	public static void Log(String aMsg) {
		Log.d(KTag, String.valueOf(aMsg));
	}

	public static void Info(String aMsg) {
		Log.i(KTag, String.valueOf(aMsg));
	}
}
