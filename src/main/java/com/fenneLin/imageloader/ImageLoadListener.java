/*
 * Callback told whether an image was shown in a view, with its cache path or null.
 */
package com.fenneLin.imageloader;

import android.widget.ImageView;

public interface ImageLoadListener {
	void ImageLoadNotify(ImageView view, boolean isSuccess, String fullName);
}
