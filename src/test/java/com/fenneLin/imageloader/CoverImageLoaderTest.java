package com.fenneLin.imageloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.fenneLin.R;
import com.fenneLin.imageCache.ImageStore;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverImageLoaderTest {
	@After
	public void tearDown() {
		CoverImageLoader.release();
		StubServer.stop();
	}

	@Test
	public void aCoverIsDownloadedIntoTheCacheAndShown() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(StubServer.start(0)));
		String aUrl = "http://read.10086.cn/cover_file/1002/1002_180240.jpg";
		ImageView aView = new ImageView(RuntimeEnvironment.getApplication());
		// a view of the older image cache keeps its URL under its own key
		aView.setTag(R.id.imagesrc, aUrl);
		ImageStore.Instance().SetImageViewBitmap(aView, false);
		File aFile = new File(CoverImageLoader.getInstance().buildCachePath(aUrl, null));
		for (int i = 0; i < 200 && !(aView.getDrawable() instanceof BitmapDrawable); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(aView.getDrawable() instanceof BitmapDrawable);
		assertTrue(aFile.length() > 0);
	}
}
