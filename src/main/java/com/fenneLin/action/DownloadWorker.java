/*
 * Downloads APK files one at a time from a first-in, first-out list and hands each finished file
 * to the system package installer. start queues a task, work fetches the head of the list, and
 * onComplete removes that head, triggers the next download and installs the file on a 200
 * response.
 */
package com.fenneLin.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.fenneLin.http.CustomHttpRequest;
import com.fenneLin.http.IHttpCallback;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.utils.PluginUtilImpl;

import java.io.File;
import java.util.ArrayList;

public class DownloadWorker extends Worker implements IHttpCallback{
	private ArrayList iDownloadList = new ArrayList(); 
	private void doStart(){
		if(isReady)
			workHandler.sendEmptyMessage(0);
	}
	
	private void install(String path){
		Uri packageURI = Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(packageURI, "application/vnd.android.package-archive");
		// NEW_TASK is required because the activity is started from the application context rather
		// than an activity.
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		PluginUtilImpl.getInstance().getApplicationContext().startActivity(intent);  
	}
	
	@Override
	public void onComplete(int which, int error, Object data, Object myData) {
		if(which == 0){
			// The head is removed before doStart so the next message fetches the following task;
			// it is removed even on failure, so failed downloads are not retried.
			iDownloadList.remove(0);
			doStart();
			if(error == 200){
				install((String)data);
			}
		}
	}

	@Override
	public void onUpdate(int which, int updateKey, int updateValue) {
		
	}
	
	public void start(String title,String url, String path){
		// The save path is path plus title plus ".apk", so "/sdcard/dl/" and "Reader" give
		// "/sdcard/dl/Reader.apk".
		DownloadWorker$DownloadTask task = new DownloadWorker$DownloadTask(this,title,url,path + title + ".apk");
		if(!iDownloadList.contains(task)){
			iDownloadList.add(task);
			// The download is kicked off only when the list was empty; otherwise the completion of
			// the current download starts the next one.
			if(iDownloadList.size() == 1)
				doStart();
		}
	}
	
	public void stop(){
		if(isReady){
			workHandler.removeMessages(0);
			quit();
		}
	}
	
	@Override
	protected void work(Message msg) {
		if(msg.what == 0){
			if(iDownloadList.size() > 0){
				DownloadWorker$DownloadTask downtask = (DownloadWorker$DownloadTask)iDownloadList.get(0);
				CustomHttpRequest req = new CustomHttpRequest(0, downtask.iUrl, this);
				req.setSaveFilename(downtask.iPath);
				SingleHttpClient.Instance().doMutiAsyncRequest(req);
			}
		}
	}
}
