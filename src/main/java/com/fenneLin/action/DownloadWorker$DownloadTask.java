/*
 * Queue entry for DownloadWorker holding a title, URL and save path.
 */
package com.fenneLin.action;

class DownloadWorker$DownloadTask {
	public String iTitle,iUrl,iPath;
	final DownloadWorker owner;
	
	public DownloadWorker$DownloadTask(DownloadWorker owner, String iTitle, String iUrl, String iPath) {
		super();
		this.owner = owner;
		this.iTitle = iTitle;
		this.iUrl = iUrl;
		this.iPath = iPath;
	}

	@Override
	public boolean equals(Object o) {
		// Equality is the save path ignoring case, so DownloadWorker.start skips a second task for
		// the same file whatever its title or URL.
		DownloadWorker$DownloadTask next = (DownloadWorker$DownloadTask)o;
		return this.iPath.equalsIgnoreCase(next.iPath);
	}
}
