/*
 * Static entry point that lazily creates one instance and turns command codes into calls on its
 * LogUploadWorker: stop, cancel pending uploads, or schedule an upload of a task type now or after
 * 10 seconds. Uploads are scheduled only when a network is available.
 */
package com.fenneLin.action;

import com.fenneLin.utils.GeneralUtil;

public class LogUploadAction extends TAction {
	private static LogUploadAction sLogUploadService;
	private LogUploadWorker iWorker = new LogUploadWorker();
	
	/**
	 * Command codes, passed as the first argument to doAction.
	 */
	public static final int STOP = 0;
	public static final int CANCEL = 1;
	public static final int UPLOAD_Immediately = 2;
	public static final int UPLOAD_Delay = 3;
	
	/**
	 * Task types, passed as the second argument and carried in arg1 to LogUploadWorker.work.
	 */
	public static final int UPLOAD_TASK_ALL = 0;
	public static final int UPLOAD_TASK_READ_RECORD_TIME = 1;
	public static final int UPLOAD_TASK_CMCC_CHARPTER_ORDER = 2;
	public static final int UPLOAD_TASK_CMCC_VERIFYCODE_AND_ERROR = 3;
	
	public LogUploadAction(){
		iWorker.startAttachToMainThread();
	}
	
	/**
	 * Does nothing if no instance exists yet, so cancelling never creates one.
	 */
	public static void CancelUploadReadLog() {
		if (sLogUploadService != null) {
			sLogUploadService.doAction(CANCEL,UPLOAD_TASK_ALL);
		}
	}
	
	public static void Destroy(){
		if (sLogUploadService != null) {
			sLogUploadService.doAction(STOP);
			sLogUploadService = null;
		}
	}
	
	public static void UploadReadLog(boolean immediately,int type){
		if (sLogUploadService == null) {
			sLogUploadService = new LogUploadAction();
		}
		sLogUploadService.doAction(immediately?UPLOAD_Immediately:UPLOAD_Delay,type);
	}
	
	@Override
	public Object doAction(Object... args) {
		// args[0] must be an Integer; the type defaults to 0, UPLOAD_TASK_ALL, when no second
		// argument is given.
		int action = ((Integer) args[0]).intValue();
		int type = 0;
		if(args.length>1){
			type = ((Integer) args[1]).intValue();
		}
		switch (action) {
		case STOP:
			iWorker.stop();
			break;
		case CANCEL:
			iWorker.cancel();
			break;
		case UPLOAD_Immediately:
			// 0 means no network connection
			if (GeneralUtil.GetNetworkState() != 0) {
				iWorker.start(0, type);
			}
			break;
		case UPLOAD_Delay:
			if (GeneralUtil.GetNetworkState() != 0) {
				// A delayed upload waits 10000 ms.
				iWorker.start(10000, type);
			}
			break;
		default:
			break;
		}
		return null;
	}

}
