// Stand-in for the dynamic-load plug-in framework's activity base: the plug-in runs as an ordinary
// Activity here, so `that` (the host's proxy activity in the real framework) is the activity itself.
package com.fenneLin.dynamicload;

import android.app.Activity;

import com.fenneLin.dynamicload.internal.DLIntent;

public class DLBasePluginActivity extends Activity {
	protected Activity that = this;

	public int startPluginActivity(DLIntent aIntent) {
		return startPluginActivityForResult(aIntent, -1);
	}

	public int startPluginActivityForResult(DLIntent aIntent, int aRequestCode) {
		startActivityForResult(aIntent, aRequestCode);
		return 0;
	}
}
