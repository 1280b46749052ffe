package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of covers and banners.
 */
public class AutoNightImageView extends ImageView {
	public AutoNightImageView(Context aContext) {
		super(aContext);
	}

	public AutoNightImageView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}
}
