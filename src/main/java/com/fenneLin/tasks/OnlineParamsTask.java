package com.fenneLin.tasks;

import android.content.SharedPreferences;
import android.os.Message;

import com.fenneLin.common.AppConfig;
import com.fenneLin.common.ParamConfig;
import com.fenneLin.net.DownloadCallback;
import com.fenneLin.net.DownloadRequest;
import com.fenneLin.net.HttpMethod;
import com.fenneLin.net.RequestQueue;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;

import java.util.Iterator;

import org.json.JSONObject;

public class OnlineParamsTask extends LooperThread implements DownloadCallback {
    private final int TYPE_PARAMS = 1;
    private boolean requesting = false;
    private SharedPreferences prefs = null;

    public OnlineParamsTask() {
        this.prefs = PluginUtilImpl.getInstance().getApplicationContext().getSharedPreferences("fennelin_online_params_config", 0);
    }


    private void _doFetch() {
        if (!this.requesting && GeneralUtil.GetNetworkState() != 0) {
            int time = this.prefs.getInt("update_version", 0);
            RequestQueue.getInstance().add(new DownloadRequest(1, "http://api.novelapp.example/client_books/online_parameters?type=0&update_version=" + time, HttpMethod.METHOD_GET, this));
            this.requesting = true;
        } else if (!this.requesting) {
            startLooper(true);
        }
    }

    public String getParam(String name) {
        return this.prefs.getString(name, "");
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what == 1) {
            _doFetch();
        }
    }

    public void showNotice(String notice, String text) {
        AppConfig.notice.hasLocalNotice = true;
        AppConfig.notice.localText = text;
        AppConfig.notice.localNotice = notice;
        postResult(1);
    }

    @Override
    public void stop() {
        if (this.running) {
            this.looperHandler.removeMessages(1);
            super.stop();
        }
    }

    public void fetchNow() {
        if (this.running) {
            this.looperHandler.removeMessages(1);
            startLooper(false);
        }
    }

    @Override
    public void onComplete(int job, int result, Object data, Object param) {
        if (job == 1) {
            this.requesting = false;
            if (result == 200 && data != null) {
                JSONObject paramResults = parseAndStore((String) data);
                if (paramResults != null) {
                    AppConfig.applyParams(PluginUtilImpl.getInstance().getApplicationContext(), 1);
                    AppConfig.applyExtraParams(PluginUtilImpl.getInstance().getApplicationContext(), 2);
                    if (paramResults != null) {
                        try {
                            String primeMsg = paramResults.optString("json_primemsg", "");
                            if (primeMsg != null && primeMsg.length() > 0) {
                                String val = new JSONObject(primeMsg).optString("parameter_value", "");
                                if (val != null && val.length() > 0) {
                                    JSONObject p = new JSONObject(val);
                                    int type2 = p.optInt("msgtype_2", -1);
                                    if (type2 != -1) {
                                        AppConfig.notice.msgType2 = type2;
                                    }
                                    String title2 = p.optString("title_2", null);
                                    if (title2 != null) {
                                        AppConfig.notice.title2 = title2;
                                    }
                                    String url2 = p.optString("url_2", null);
                                    if (url2 != null) {
                                        AppConfig.notice.url2 = url2;
                                    }
                                    int type = p.getInt("msgtype");
                                    String text = p.getString("msg");
                                    if (type != AppConfig.notice.msgType || !text.equalsIgnoreCase(AppConfig.notice.msg)) {
                                        AppConfig.notice.msgType = type;
                                        AppConfig.notice.msg = text;
                                        AppConfig.notice.url = p.getString("url");
                                        AppConfig.notice.title = p.optString("title", "公告栏");
                                        AppConfig.notice.bookstore = p.optInt("bookstore", 1);
                                        postResult(AppConfig.notice.msgType);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            startLooper(true);
        }
    }

    private void postResult(int i) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = i;
        this.handler.sendMessage(msg);
    }

    // Replaces the stored parameters with the ones from the response
    private JSONObject parseAndStore(String result) {
        try {
            JSONObject params = new JSONObject(result);
            if (params.length() > 0) {
                int time = params.getInt("update_version");
                Iterator<String> it = params.keys();
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.clear();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (!key.equalsIgnoreCase("update_version")) {
                        editor.putString(key, params.getJSONObject(key).optString("parameter_value", ""));
                    }
                }
                editor.putInt("update_version", time).commit();
                return params;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void startLooper(boolean delayed) {
        if (this.running) {
            Message msg = Message.obtain();
            msg.what = 1;
            if (delayed) {
                this.looperHandler.sendMessageDelayed(msg, (long) (ParamConfig.paramsRefreshMinutes * 1000 * 60));
            } else {
                this.looperHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onUpdate(int i, int i2, int i3) {
    }
}
