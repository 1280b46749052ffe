package com.fenneLin.tasks;

import android.os.Message;
import android.text.format.Time;

import com.fenneLin.common.AppConfig;
import com.fenneLin.common.PrefStore;
import com.fenneLin.net.DownloadCallback;
import com.fenneLin.net.DownloadRequest;
import com.fenneLin.net.RequestQueue;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.StringUtil;

import java.io.File;

import org.json.JSONObject;

public class AppUpdateTask extends LooperThread implements DownloadCallback {
    private int currentVersion;

    private void _getApk(String url) {
        DownloadRequest request = new DownloadRequest(1, url, (DownloadCallback) this);
        request.setSavePath(PluginUtilImpl.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/fennelin.apk.update.tmp");
        RequestQueue.getInstance().add(request);
    }

    private void _checkUpdate() {
        this.currentVersion = PluginUtilImpl.getInstance().iPluginVersionCode;
        RequestQueue.getInstance().submit(new DownloadRequest(0, "http://api.novelapp.example/update/checkupdate.json?vercode=" + this.currentVersion + "&appid=YOUR_APP_ID", (DownloadCallback) this), false);
    }

    // Checks at most a configured number of times per day
    public void checkIfDue() {
        int prevDay = PrefStore.getInt("lastupdateday", -1);
        int prevCount = PrefStore.getInt("updatecount_pday", 0);
        Time now = new Time();
        now.setToNow();
        if (now.monthDay != prevDay) {
            _checkUpdate();
        } else if (prevCount < AppConfig.maxDailyUpdateChecks) {
            _checkUpdate();
        }
    }

    @Override
    protected void onMessage(Message msg) {
    }

    @Override
    public void onComplete(int job, int result, Object data, Object param) {
        if (job == 0) {
            if (result == 200) {
                int day = PrefStore.getInt("lastupdateday", -1);
                int count = PrefStore.getInt("updatecount_pday", 0);
                Time now = new Time();
                now.setToNow();
                PrefStore.putInt("lastupdateday", now.monthDay);
                if (now.monthDay != day) {
                    PrefStore.putInt("updatecount_pday", 1);
                } else {
                    PrefStore.putInt("updatecount_pday", count + 1);
                }
                try {
                    JSONObject j = new JSONObject((String) data);
                    if (j.optBoolean("need_update", false)) {
                        JSONObject info = j.optJSONObject("newest_info");
                        if (info != null) {
                            int version = info.optInt("version", 0);
                            String path = info.optString("path");
                            if (version > this.currentVersion && StringUtil.isNotBlank(path)) {
                                _getApk(path);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (job == 1 && result == 200) {
            String result2 = (String) data;
            String path2 = PluginUtilImpl.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/fennelin.apk.update";
            File tempFile = new File(result2);
            File file = new File(path2);
            file.delete();
            if (!tempFile.renameTo(file)) {
                tempFile.delete();
            }
        }
    }

    @Override
    public void onUpdate(int job, int result, int percent) {
    }
}
