package com.fenneLin.imageloader;

import static com.fenneLin.TestSupport.*;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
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
		StartServer();
		String aUrl = "http://read.10086.cn/cover_file/1002/1002_180240.jpg";
		ImageView aView = new ImageView(RuntimeEnvironment.getApplication());
		// a view of the older image cache keeps its URL under its own key
		aView.setTag(R.id.imagesrc, aUrl);
		ImageStore.Instance().SetImageViewBitmap(aView, false);
		File aFile = new File(CoverImageLoader.getInstance().buildCachePath(aUrl, null));
		IdleUntil(() -> aView.getDrawable() instanceof BitmapDrawable);
		assertTrue(aFile.length() > 0);
	}
}
