/*
 * Callback through which a UI observer receives Message updates.
 */
package com.fenneLin.action;

import android.os.Message;

public interface IAction$UiObserverCallBack {
	public void onUpdate(Message msg);
}
