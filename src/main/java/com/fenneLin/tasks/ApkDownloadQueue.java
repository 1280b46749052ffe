package com.fenneLin.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.fenneLin.net.DownloadCallback;
import com.fenneLin.net.DownloadRequest;
import com.fenneLin.net.RequestQueue;
import com.fenneLin.utils.PluginUtilImpl;

import java.io.File;
import java.util.ArrayList;

public class ApkDownloadQueue extends LooperThread implements DownloadCallback {
    private ArrayList items = new ArrayList();

    private void _install(String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(intent.getFlags() | 268435456);
        PluginUtilImpl.getInstance().getApplicationContext().startActivity(intent);
    }

    private void _recall() {
        if (this.running) {
            this.looperHandler.sendEmptyMessage(0);
        }
    }

    public void stopQueue() {
        if (this.running) {
            this.looperHandler.removeMessages(0);
            stop();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what == 0 && this.items.size() > 0) {
            ApkDownloadItem ai = (ApkDownloadItem) this.items.get(0);
            DownloadRequest request = new DownloadRequest(0, ai.url, (DownloadCallback) this);
            request.setSavePath(ai.path);
            RequestQueue.getInstance().add(request);
        }
    }

    public void enqueue(String name, String url, String path) {
        ApkDownloadItem ai = new ApkDownloadItem(this, name, url, path + name + ".apk");
        if (!this.items.contains(ai)) {
            this.items.add(ai);
            _recall();
        }
    }

    @Override
    public void onComplete(int job, int result, Object data, Object param) {
        if (job == 0) {
            this.items.remove(0);
            if (result == 200) {
                _recall();
                _install((String) data);
            }
        }
    }

    @Override
    public void onUpdate(int job, int result, int percent) {
    }
}
