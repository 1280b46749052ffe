package com.fenneLin.imageCache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenneLin.R;
import com.fenneLin.imageloader.CoverImageLoader;

/**
 * The older name of imageloader.CoverImageLoader, which does the work. Views of that time keep
 * the image URL under their own tag keys; it is handed on as tag_ext_url.
 */
public class ImageStore {
	private static final int[] KUrlTags = { R.id.img_url, R.id.HytagTag2, R.id.l1_data, R.id.BitmapUrl, R.id.JX_IMAGE_ID, R.id.listview, R.id.imagesrc };
	private static ImageStore gInstance = new ImageStore();
	public static String iLocalCachePathCover;

	public static ImageStore Instance() {
		CoverImageLoader.getInstance();
		iLocalCachePathCover = CoverImageLoader.coverPath;
		return gInstance;
	}

	public void SetImageViewBitmap(ImageView aView, boolean aSetDefault) {
		for (int aKey : KUrlTags)
			if (aView.getTag(aKey) != null)
				aView.setTag(R.id.tag_ext_url, aView.getTag(aKey));
		CoverImageLoader.getInstance().displayImage(aView, aSetDefault);
	}

	public boolean SetImageViewLocalBitmap(ImageView aView) {
		return CoverImageLoader.getInstance().tryShowCached(aView);
	}

	public Bitmap GetBitmapFromCache(String aUrl, int[] aResult) {
		return CoverImageLoader.getInstance().getCachedBitmap(aUrl, aResult);
	}

	public String GetLocalSavePath(String aUrl, String aDir) {
		return CoverImageLoader.getInstance().buildCachePath(aUrl, aDir);
	}
}
