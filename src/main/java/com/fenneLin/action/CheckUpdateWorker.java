/*
 * Checks a remote endpoint for a newer plugin version, a limited number of times per day, and
 * downloads the new file into the app's files directory. check_update compares the stored Julian
 * day and per-day count, and doCheckUpdate sends request 0. onComplete for request 0 updates the
 * day and count, parses the JSON, and starts request 1 to a temporary file when a strictly newer
 * version has a path. onComplete for request 1 moves the temporary file to its final name and
 * shows a toast.
 */
package com.fenneLin.action;

import android.os.Message;
import android.text.format.Time;
import android.widget.Toast;

import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.http.CustomHttpRequest;
import com.fenneLin.http.IHttpCallback;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.StringUtil;

import java.io.File;

import org.json.JSONObject;

public class CheckUpdateWorker extends Worker implements IHttpCallback{
	public static final String KHOST = "http://api.readerapp.example";
	
	/**
	 * Set when the check is sent and compared when the reply arrives, so only a higher version
	 * code triggers a download.
	 */
	private int curVersion;
	
	private void doCheckUpdate(){
		curVersion = PluginUtilImpl.getInstance().iPluginVersionCode;
		String url = KHOST + "/update/checkupdate.json?vercode="+curVersion+"&appid=YOUR_APP_ID";
		CustomHttpRequest req = new CustomHttpRequest(0, url, this);
		SingleHttpClient.Instance().doAsyncRequest(req, false);
	}
	
	private void doDownload(String url){
		// The download first lands under a .tmp name and is moved to its final name only after a
		// 200 response.
		String path = PluginUtilImpl.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/fennelin.apk.update.tmp";
		CustomHttpRequest req = new CustomHttpRequest(1, url, this);
		req.setSaveFilename(path);
		SingleHttpClient.Instance().doMutiAsyncRequest(req);
	}
	
	public void check_update(){
		int lastupdateday = Config.GetInt("lastupdateday", -1);
		int curUpdateCount = Config.GetInt("updatecount_pday", 0);
		Time curTime = new Time();
		curTime.setToNow();
		// A new day always allows a check; on the same day the stored count must be below
		// KMaxUpdateCountPDay. The count only rises when a check returns 200.
		if(Time.getJulianDay(curTime.toMillis(false), curTime.gmtoff) != lastupdateday){
			doCheckUpdate();
		}else{
			if(curUpdateCount < OnlineParams.KMaxUpdateCountPDay){
				doCheckUpdate();
			}
		}
	}

	@Override
	protected void work(Message msg) {
		
	}
	
	@Override
	public void onComplete(int which, int error, Object data, Object myData) {
		if(which == 0){
			if(error == 200){
				int lastupdateday = Config.GetInt("lastupdateday", -1);
				int curUpdateCount = Config.GetInt("updatecount_pday", 0);
				Time curTime = new Time();
				curTime.setToNow();
				int today = Time.getJulianDay(curTime.toMillis(false), curTime.gmtoff);
				Config.PutInt("lastupdateday", today);
				
				// If the last day was 100 and today is 101, the count resets to 1; on the same day
				// a count of 2 becomes 3.
				if(today != lastupdateday){
					Config.PutInt("updatecount_pday", 1);
				}else{
					Config.PutInt("updatecount_pday", curUpdateCount + 1);
				}
				
				try{
					JSONObject json = new JSONObject((String)data);
					if(json.optBoolean("need_update", false)){
						JSONObject newInfo = json.optJSONObject("newest_info");
						if(newInfo != null){
							int version = newInfo.optInt("version", 0);
							String path = newInfo.optString("path");
							if(version > curVersion && StringUtil.isNotBlank(path)){
								doDownload(path);
							}
						}
					}
				}catch(Exception isex){
					isex.printStackTrace();
				}
			}
		}else if(which == 1){
			if(error == 200){
				String path = (String)data;
				String finalpath = PluginUtilImpl.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/fennelin.apk.update";
				File filein = new File(path);
				File fileout = new File(finalpath);
				// Removes any earlier update so the renamed file can take its place; if the rename
				// still fails, the temporary file is deleted.
				fileout.delete();
				if(!filein.renameTo(fileout)){
					filein.delete();
				}else{
					Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "阅读SDK已更新，请重启软件生效", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onUpdate(int which, int updateKey, int updateValue) {
	}
	
}
