/*
 * Lazily creates one shared instance that forwards start and stop to its DownloadWorker; Destroy
 * stops that worker and drops the instance, so the next startDownload builds a fresh one.
 */
package com.fenneLin.action;

public class DownloadAction extends TAction {
	private static DownloadAction sDownloadService;
	private DownloadWorker iWorker = new DownloadWorker();
	
	public DownloadAction(){
		iWorker.startAttachToMainThread();
	}
	
	public static void Destroy(){
		if (sDownloadService != null) {
			sDownloadService.stop();
			sDownloadService = null;
		}
	}
	
	public static void startDownload(String title, String url, String path){
		if (sDownloadService == null) {
			sDownloadService = new DownloadAction();
		}
		sDownloadService.start(title, url, path);
	}
	
	public void start(String title, String url, String path){
		iWorker.start(title, url, path);
	}
	
	public void stop(){
		iWorker.stop();
	}
}
