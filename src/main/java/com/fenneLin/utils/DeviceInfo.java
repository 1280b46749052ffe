package com.fenneLin.utils;

import android.os.Environment;
import android.util.DisplayMetrics;

public class DeviceInfo {
	private static DeviceInfo gInstance;
	/** external storage root, without a trailing '/' */
	public static String iSdcardPath = Environment.getExternalStorageDirectory().getPath();
	public boolean iSdCardAvailble;

	private DeviceInfo() {
		iSdCardAvailble = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static synchronized DeviceInfo Instance() {
		if (gInstance == null)
			gInstance = new DeviceInfo();
		return gInstance;
	}

	public static DisplayMetrics DefaultDisplayMetrics() {
		return PluginUtilImpl.getInstance().getResources().getDisplayMetrics();
	}

	public static boolean IsHdDisplay() {
		return DefaultDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
	}
}
