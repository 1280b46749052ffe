package com.fenneLin.tasks;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TaskHandler extends Handler {
    private WeakReference callbackRef;

    public void setCallback(MessageTarget callback) {
        this.callbackRef = new WeakReference(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.callbackRef != null) {
            MessageTarget callback = (MessageTarget) this.callbackRef.get();
            if (callback != null) {
                callback.onMessage(msg);
            }
        }
    }
}
