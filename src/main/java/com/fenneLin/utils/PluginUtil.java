package com.fenneLin.utils;

/**
 * Values the host hands to the plug-in. No host here, so it has none.
 */
public class PluginUtil {
	public static Object getParam(String aKey) {
		return null;
	}
}
