package com.fenneLin.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * The plug-in's view of its host: the running Application and the values callers read.
 * Nothing sets it, so it takes the Application the process runs.
 */
public class PluginUtilImpl {
	private static PluginUtilImpl gInstance;

	public String iDeviceImei;
	public int iVersionCode;
	public int iSubVersionCode;
	public int iPluginVersionCode;
	public String iRootIbook = "/ibook";
	public String iPackageName;
	public boolean iIsWifiNetwork;

	private PluginUtilImpl() {
		Context aContext = getApplicationContext();
		iPackageName = aContext.getPackageName();
		iDeviceImei = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			iVersionCode = aContext.getPackageManager().getPackageInfo(iPackageName, 0).versionCode;
		} catch (Exception e) {
			Tracer.Log("PluginUtilImpl version: " + e.getMessage());
		}
		iPluginVersionCode = iVersionCode;
	}

	public static synchronized PluginUtilImpl getInstance() {
		if (gInstance == null)
			gInstance = new PluginUtilImpl();
		return gInstance;
	}

	public static synchronized void Destroy() {
		gInstance = null;
	}

	public Context getApplicationContext() {
		return ActivityThread.currentApplication();
	}

	public Context getContext() {
		return getApplicationContext();
	}

	public Resources getResources() {
		return getApplicationContext().getResources();
	}

	public AssetManager getAssets() {
		return getApplicationContext().getAssets();
	}
}
