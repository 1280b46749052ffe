/*
 * Handles a view whose image could not be shown, and only while the view's tag still names this
 * URL. If small covers are enabled and the URL is an HD cover, it retags the view with the
 * normal-size URL, clears the hook and silent tags, and reloads through displayImage. Otherwise it
 * reports failure to the listener.
 */
package com.fenneLin.imageloader;

import android.widget.ImageView;

import com.fenneLin.R;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.utils.StringUtil;

class FallbackRunnable implements Runnable {
	
	final DownloadThread loader;
	private final ImageView view;
	private final ImageLoadListener ll;
	private final String url;
	
	FallbackRunnable(DownloadThread imageLoader, String url, ImageView view, ImageLoadListener ll) {
		this.loader = imageLoader;
		this.url = url;
		this.view = view;
		this.ll = ll;
	}
	
	public void run() {
		if (url.equalsIgnoreCase((String) view.getTag(R.id.tag_ext_url))) {
			String newUrl;
			if(OnlineParams.iDownSmallCover&&CmccBookstore.IsHdCoverUrl(url)){
				newUrl = CmccBookstore.GeneralNormalCoverUrl(url);
				if (StringUtil.isNotBlank(newUrl)){
					view.setTag(R.id.tag_ext_url, newUrl);
					// Clearing the hook means the reload will not notify the original listener.
					view.setTag(R.id.tag_ext_hook, null);
					view.setTag(R.id.tag_ext_slient, false);
					loader.imageLoader.displayImage(view, false);
					return;
				}
			}
			if(ll!=null) ll.ImageLoadNotify(view, false, null);
		}
	}
}
