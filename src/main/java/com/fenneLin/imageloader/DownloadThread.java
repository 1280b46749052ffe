package com.fenneLin.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenneLin.R;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.Tracer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * The loader's one worker: downloads covers in turn into the disk cache, then hands each bitmap
 * (or the failure) to the main thread.
 */
class DownloadThread extends Thread {
	final CoverImageLoader imageLoader;
	private final LinkedList<Object[]> iTasks = new LinkedList<Object[]>();
	private boolean iQuit;

	DownloadThread(CoverImageLoader aLoader, ImageView aView, String aUrl) {
		imageLoader = aLoader;
		addTask(aView, aUrl);
	}

	synchronized void addTask(ImageView aView, String aUrl) {
		iTasks.add(new Object[] { aView, aUrl });
		notify();
	}

	synchronized void quit() {
		iQuit = true;
		notify();
	}

	private synchronized Object[] NextTask() throws InterruptedException {
		while (iTasks.isEmpty() && !iQuit)
			wait();
		return iQuit ? null : iTasks.removeFirst();
	}

	public void run() {
		try {
			for (Object[] aTask; (aTask = NextTask()) != null;)
				Download((ImageView) aTask[0], (String) aTask[1]);
		} catch (InterruptedException e) {
		}
	}

	private void Download(ImageView aView, String aUrl) {
		// The view may have been given another image while this one waited.
		if (!aUrl.equals(aView.getTag(R.id.tag_ext_url)))
			return;
		Object aHook = aView.getTag(R.id.tag_ext_hook);
		ImageLoadListener aListener = aHook instanceof ImageLoadListener ? (ImageLoadListener) aHook : null;
		String aPath = imageLoader.buildCachePath(aUrl, (String) aView.getTag(R.id.tag_ext_cachedir));
		Bitmap aBitmap = null;
		try {
			HttpResponse aResponse = imageLoader.httpClient.execute(new HttpGet(aUrl));
			if (aResponse.getStatusLine().getStatusCode() == 200) {
				new File(aPath).getParentFile().mkdirs();
				FileOutputStream aOut = new FileOutputStream(aPath);
				try {
					aResponse.getEntity().writeTo(aOut);
				} catch (Exception e) {
					new File(aPath).delete();
					throw e;
				} finally {
					aOut.close();
				}
				aBitmap = GeneralUtil.decodeFile(aPath, -1, -1);
			} else
				aResponse.getEntity().getContent().close();
		} catch (Exception e) {
			Tracer.Log("DownloadThread " + aUrl + ": " + e);
		}
		Runnable aResult;
		synchronized (imageLoader) {
			if (aBitmap != null) {
				imageLoader.bitmapCache.put(aUrl, new SoftReference<Bitmap>(aBitmap));
				aResult = new SetBitmapRunnable(this, aUrl, aView, aListener, aPath, aBitmap);
				imageLoader.pendingRunnables.put(aView, aResult);
			} else
				aResult = new FallbackRunnable(this, aUrl, aView, aListener);
		}
		imageLoader.mainHandler.post(aResult);
	}
}
