/*
 * Delivers messages on its looper's thread to a weakly held callback, and drops them when no
 * callback is set or it has been collected.
 */
package com.fenneLin.action;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TAction$UIHandler extends Handler {
		private WeakReference mCallBack;

		@Override
		public void handleMessage(Message msg) {
			if (mCallBack != null) {
				IAction$UiObserverCallBack callBack = (IAction$UiObserverCallBack) mCallBack.get();
				if (callBack != null) {
					callBack.onUpdate(msg);
				}
			}
		}

		public void setCallBack(IAction$UiObserverCallBack callBack) {
			mCallBack = new WeakReference(callBack);
		}
	}
