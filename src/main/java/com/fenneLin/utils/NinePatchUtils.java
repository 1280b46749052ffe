package com.fenneLin.utils;

import java.io.File;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

/**
 * Loads a skin image file (.9.png, .png or .jpg after the given path) as a Drawable.
 */
public class NinePatchUtils {
	private static final int[] KSkinDensity = { DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH,
			DisplayMetrics.DENSITY_XXHIGH };

	/** null when no file decodes */
	public static Drawable decodeDrawableFile(Resources aRes, String aPathWithoutExt, int aSkinDpi, boolean aNeedDensity) {
		BitmapFactory.Options aOpt = new BitmapFactory.Options();
		aOpt.inDensity = aNeedDensity ? KSkinDensity[aSkinDpi] : DisplayMetrics.DENSITY_HIGH;
		aOpt.inTargetDensity = aRes.getDisplayMetrics().densityDpi;
		String[] aExts = { ".9.png", ".png", ".jpg" };
		for (String aExt : aExts) {
			if (!new File(aPathWithoutExt + aExt).exists())
				continue;
			Bitmap aBitmap = GeneralUtil.decodeFile(aPathWithoutExt + aExt, aOpt);
			if (aBitmap == null)
				continue;
			byte[] aChunk = aBitmap.getNinePatchChunk();
			if (aChunk != null && NinePatch.isNinePatchChunk(aChunk))
				return new NinePatchDrawable(aRes, aBitmap, aChunk, new Rect(), null);
			return new BitmapDrawable(aRes, aBitmap);
		}
		return null;
	}
}
