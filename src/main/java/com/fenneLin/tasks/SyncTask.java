package com.fenneLin.tasks;

import android.os.Message;

import com.fenneLin.stat.StatReporter;

public class SyncTask extends LooperThread {
    public void cancelPending() {
        this.looperHandler.removeMessages(0);
    }

    public void scheduleSync(long delay, int type) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = type;
        this.looperHandler.sendMessageDelayed(msg, delay);
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what == 0) {
            switch (msg.arg1) {
                case 0:
                    StatReporter.getInstance().uploadReadLog();
                    StatReporter.getInstance().uploadVerifyCodeLog();
                    StatReporter.getInstance().uploadPageViews();
                    return;
                case 2:
                    StatReporter.getInstance().uploadReadLog();
                    return;
                case 3:
                    StatReporter.getInstance().uploadVerifyCodeLog();
                    return;
                case 4:
                    StatReporter.getInstance().uploadPageViews();
                    return;
                default:
                    return;
            }
        }
    }

    public void reset() {
        this.looperHandler.removeMessages(0);
        stop();
    }
}
