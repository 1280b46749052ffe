// Stand-in for the plug-in framework's intent: an Intent that marks a start meant for a plug-in screen.
package com.fenneLin.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
	public DLIntent(Intent aIntent) {
		super(aIntent);
	}
}
