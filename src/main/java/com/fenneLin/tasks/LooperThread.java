package com.fenneLin.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class LooperThread implements Runnable {
    protected Handler handler;
    protected LooperHandler looperHandler;
    private LifecycleCallback listener;
    protected boolean running = false;

    private void _run(boolean forever) {
        this.looperHandler = new LooperHandler(forever, this);
        this.running = true;
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    protected abstract void onMessage(Message message);

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    // -53616 is the stop request handled by LooperHandler
    public void stop() {
        Message msg = Message.obtain();
        msg.what = -53616;
        this.looperHandler.sendMessage(msg);
    }

    protected void onStop(Message msg) {
        // Only quit the looper that run() prepared for this task
        if (this.looperHandler.keepAlive) {
            Looper.myLooper().quit();
        }
        this.running = false;
        this.looperHandler = null;
        if (this.listener != null) {
            this.listener.onStop();
        }
    }

    public void start() {
        _run(false);
    }

    @Override
    public void run() {
        Looper.prepare();
        _run(true);
        Looper.loop();
    }
}
