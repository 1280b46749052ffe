// Stand-in for the dynamic-load plug-in framework's FragmentActivity base: the plug-in runs as an
// ordinary support FragmentActivity here, so `that` is the activity itself.
package com.fenneLin.dynamicload;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.fenneLin.dynamicload.internal.DLIntent;

public class DLBasePluginFragmentActivity extends FragmentActivity {
	protected Activity that = this;

	public int startPluginActivity(DLIntent aIntent) {
		return startPluginActivityForResult(aIntent, -1);
	}

	public int startPluginActivityForResult(DLIntent aIntent, int aRequestCode) {
		startActivityForResult(aIntent, aRequestCode);
		return 0;
	}
}
