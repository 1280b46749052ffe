package com.fenneLin.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap background that repeats its bitmap over the bounds when asked to tile.
 */
public class NineTileBitmapDrawable extends BitmapDrawable {
	public NineTileBitmapDrawable(Resources aRes, Bitmap aBitmap, boolean aTile) {
		super(aRes, aBitmap);
		if (aTile)
			setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}
}
