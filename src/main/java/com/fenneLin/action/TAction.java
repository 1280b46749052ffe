/*
 * Base action that owns a UI handler, bound to the constructing thread's looper, and posts
 * updateToUi messages through it.
 */
package com.fenneLin.action;

import android.os.Message;

public abstract class TAction implements IAction
{
	protected TAction$UIHandler mUiHandler;

	protected TAction() {
		mUiHandler = new TAction$UIHandler();
	}
	
	public Object doAction(Object... params) {
		return null;
	}

	public void setUiObserverCallBack(IAction$UiObserverCallBack callBack) {
		mUiHandler.setCallBack(callBack);
	}
	
	public void updateToUi(Message message) {
		mUiHandler.sendMessage(message);
	}
}
