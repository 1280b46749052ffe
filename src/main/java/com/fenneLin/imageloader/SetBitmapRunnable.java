/*
 * Sets a bitmap on a view when run, but only if the view's URL tag still matches url, ignoring
 * case. This keeps a view that was since retagged for another item from being overwritten. When
 * the tags match, it notifies the listener with the file name and drops the view's entry from
 * pendingRunnables.
 */
package com.fenneLin.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenneLin.R;

class SetBitmapRunnable implements Runnable {
	final DownloadThread loader;
	private final ImageView view;
	private final ImageLoadListener ll;
	private final String url;
	private final String fullName;
	private final Bitmap bm;
	
	SetBitmapRunnable(DownloadThread imageLoader, String url, ImageView view, ImageLoadListener ll, String filename, Bitmap bm) {
		this.loader = imageLoader;
		this.url = url;
		this.view = view;
		this.ll = ll;
		this.fullName = filename;
		this.bm = bm;
	}
	
	public void run() {
		if (url.equalsIgnoreCase((String) view.getTag(R.id.tag_ext_url))) {
			if(ll!=null) ll.ImageLoadNotify(view, true, fullName);
			view.setImageBitmap(bm);
			loader.imageLoader.pendingRunnables.remove(view);
		}
	}
}
