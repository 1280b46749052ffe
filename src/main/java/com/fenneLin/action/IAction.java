/*
 * Contract for an action that runs with variable arguments and pushes results to the UI as a
 * Message.
 */
package com.fenneLin.action;

import android.os.Message;

public interface IAction {
	public Object doAction(Object... args);
	public void updateToUi(Message msg);
}
