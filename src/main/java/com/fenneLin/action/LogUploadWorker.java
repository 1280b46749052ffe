/*
 * Runs statistics report uploads on the worker's handler; each message 0 carries a task type in
 * arg1, and work makes the matching StatisticsReport calls.
 */
package com.fenneLin.action;

import android.os.Message;

import com.fenneLin.statistics.StatisticsReport;

public class LogUploadWorker extends Worker {
	public void cancel() {
		workHandler.removeMessages(0);
	}

	/**
	 * True only while an upload is still waiting in the queue, not while one is running.
	 */
	public boolean isRunning() {
		return workHandler.hasMessages(0);
	}

	/**
	 * An earlier pending message is not removed, so repeated calls can queue several uploads;
	 * cancel clears all of them.
	 */
	public void start(long delayMillis, int type) {
		Message msg = Message.obtain();
		msg.what = 0;
		msg.arg1 = type;
		workHandler.sendMessageDelayed(msg, delayMillis);
	}
	
	public void stop(){
		workHandler.removeMessages(0);
		quit();
	}
	
	@Override
	protected void work(Message msg) {
		if (msg.what == 0) {
			switch (msg.arg1) {
			case LogUploadAction.UPLOAD_TASK_CMCC_VERIFYCODE_AND_ERROR:
				StatisticsReport.Instance().YL_ReportCmccVerifyCodeAndError();
				break;
			case LogUploadAction.UPLOAD_TASK_CMCC_CHARPTER_ORDER:
				StatisticsReport.Instance().YL_ReportCmccBookCharpterOrder();
				break;
			case LogUploadAction.UPLOAD_TASK_ALL:
				StatisticsReport.Instance().YL_ReportCmccBookCharpterOrder();
				StatisticsReport.Instance().YL_ReportCmccVerifyCodeAndError();
				break;
			default:
				break;	
			}
		} 
	}

}
