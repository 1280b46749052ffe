package com.fenneLin.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtil {
	public static boolean IsMeizuDevice() {
		return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.BRAND);
	}

	/**
	 * Carrier of the SIM: 1 China Mobile, 2 China Unicom, 3 China Telecom, -1 unknown or no SIM.
	 */
	public static int GetCarrierType() {
		TelephonyManager aTm = (TelephonyManager) PluginUtilImpl.getInstance().getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String aOperator = aTm == null ? null : aTm.getSimOperator();
		if (aOperator == null)
			return -1;
		if (aOperator.equals("46000") || aOperator.equals("46002") || aOperator.equals("46004")
				|| aOperator.equals("46007") || aOperator.equals("46008"))
			return 1;
		if (aOperator.equals("46001") || aOperator.equals("46006") || aOperator.equals("46009"))
			return 2;
		if (aOperator.equals("46003") || aOperator.equals("46005") || aOperator.equals("46011"))
			return 3;
		return -1;
	}
}
