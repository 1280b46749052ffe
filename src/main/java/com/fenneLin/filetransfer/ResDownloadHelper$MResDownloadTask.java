/*
 * Holds one resource download: its URL and save path, its progress sizes and state code, and the
 * button shown for it. A task matches another when both name and total size are the same.
 */
package com.fenneLin.filetransfer;

import android.view.View;

import com.fenneLin.http.CustomHttpRequest;

public class ResDownloadHelper$MResDownloadTask {
	public static final int STATU_DOWNLOAD_READY = 1;//准备状态
	public static final int STATU_DOWNLOAD_BEGIN = 2;//开始下载
	public static final int STATU_DOWNLOAD_PAUSE = 3;//暂停下载
	public static final int STATU_DOWNLOAD_ERROR = 4;//下载失败
	public CustomHttpRequest iRequest;
	public int iState;
	public long iCompleteSize;
	public long iTotalSize;
	public int iType;
	public String iUrl;
	public String iResName;
	public String iThumb;//缩略图
	public Object mExtraData;
	public int iRequestId;
	public int iExtraValue;//扩展字段
	public String iSavePath;
	public View iDownBtn;

	/**
	 * Tasks with the same resource name and total size are equal, so ResDownloadHelper's contains
	 * check and list removal treat them as the same download.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret;
		ret = false;
		if (o instanceof ResDownloadHelper$MResDownloadTask) {
			ResDownloadHelper$MResDownloadTask addInfo = (ResDownloadHelper$MResDownloadTask) o;
			ret = addInfo.iResName.equals(this.iResName)
					&& addInfo.iTotalSize == this.iTotalSize;
		}
		return ret;
	}
}
