package com.fenneLin.tasks;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class LooperHandler extends Handler {
    boolean keepAlive;
    private WeakReference ownerRef;

    public LooperHandler(boolean alive, LooperThread owner) {
        this.keepAlive = alive;
        this.ownerRef = new WeakReference(owner);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        LooperThread owner = (LooperThread) this.ownerRef.get();
        if (owner != null) {
            switch (msg.what) {
                case -53616:
                    owner.onStop(msg);
                    return;
                default:
                    owner.onMessage(msg);
                    return;
            }
        }
    }
}
