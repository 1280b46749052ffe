package com.fenneLin.activityComm;

import static com.fenneLin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.View;

import com.fenneLin.R;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;
import com.fenneLin.read.OnlineContentsManager;
import com.fenneLin.views.PageTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextReaderTest {
	@Before
	public void setUp() throws Exception {
		ResetStorage();
		StartServer();
	}

	@After
	public void tearDown() {
		StubServer.stop();
		OnlineContentsManager.Destroy();
		CmccBookstore.Destroy();
		BooksDatabase.Destroy();
		ClearActivities();
	}

	/** the home page, the book's detail, its read button: the reader's intent */
	private Intent PickBook(String aName) throws Exception {
		final BookStore aStore = Robolectric.buildActivity(BookStore.class).setup().get();
		IdleUntil(() -> FindText(aStore.getWindow().getDecorView(), aName) != null);
		((View) FindText(aStore.getWindow().getDecorView(), aName).getParent()).performClick();
		Ydx_BsBookDetail_v2 aDetail = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, shadowOf(aStore).getNextStartedActivity()).setup().get();
		aDetail.findViewById(R.id.bookdetail_read_btn).performClick();
		Intent aIntent = shadowOf(aDetail).getNextStartedActivity();
		assertEquals(TextReader.class.getName(), aIntent.getComponent().getClassName());
		return aIntent;
	}

	/** the reader with its surface (Robolectric's SurfaceHolder never reports one), once the page shows text */
	private static TextReader Open(ActivityController<TextReader> aController) throws Exception {
		TextReader aReader = aController.setup().get();
		final PageTextView aPage = Page(aReader);
		aPage.surfaceChanged(aPage.getHolder(), PixelFormat.RGB_565, 480, 600);
		IdleUntil(() -> aPage.GetTopLineInfo() != null);
		return aReader;
	}

	@Test
	public void aFreeBookReadsPageByPageIntoItsNextChapter() throws Exception {
		final PageTextView aPage = Page(Open(Robolectric.buildActivity(TextReader.class, PickBook("星河旅人"))));
		assertEquals("第一章 启程", aPage.GetTopLineInfo().iLineText);
		assertTrue(aPage.GetCurrentBookmarkText().contains("远航号离开港口的那天"));
		// the text is drawn on the page
		Bitmap aBitmap = aPage.getCurrentBitmap();
		int aInk = 0;
		for (int y = 0; y < aBitmap.getHeight(); y += 4)
			for (int x = 0; x < aBitmap.getWidth(); x += 4)
				if (aBitmap.getPixel(x, y) != aBitmap.getPixel(2, aBitmap.getHeight() / 2))
					aInk++;
		assertTrue(aInk > 500);
		// each turn goes on from where the page ended; past the chapter's end comes the next chapter
		for (int i = 0; i < 20 && !aPage.GetTopLineInfo().iLineText.equals("第二章 失落的星图"); i++) {
			final int aBefore = aPage.GetPageBeginPos();
			aPage.PageDown(false);
			IdleUntil(() -> aPage.GetPageBeginPos() > aBefore);
		}
		assertEquals("第二章 失落的星图", aPage.GetTopLineInfo().iLineText);
	}

	/** the shelf's percentage for the book, null while it is not on the shelf */
	private static String ShelfPercent(String aName) {
		List aShelf = new ArrayList();
		Config.getBookshelfDataById(aShelf, Integer.MAX_VALUE);
		for (Object aBook : aShelf)
			if (aName.equals(((Map) aBook).get("file_name")))
				return (String) ((Map) aBook).get("read_percentage");
		return null;
	}

	/** the reopened book keeps its page, and the shelf (where the home page's recommendation put it) its percentage */
	@Test
	public void reopeningTheBookReturnsToTheSavedPage() throws Exception {
		Intent aIntent = PickBook("星河旅人");
		IdleUntil(() -> ShelfPercent("星河旅人") != null);
		assertEquals("0.00%  [4章]", ShelfPercent("星河旅人"));
		ActivityController<TextReader> aController = Robolectric.buildActivity(TextReader.class, aIntent);
		final PageTextView aPage = Page(Open(aController));
		for (int i = 0; i < 3; i++) {
			final int aBefore = aPage.GetPageBeginPos();
			aPage.PageDown(false);
			IdleUntil(() -> aPage.GetPageBeginPos() > aBefore);
		}
		String aTop = aPage.GetTopLineInfo().iLineText;
		String aChapter = aPage.GetCurrentCharpterName();
		assertNotEquals("第一章 启程", aTop);
		aController.pause().stop().destroy();

		PageTextView aAgain = Page(Open(Robolectric.buildActivity(TextReader.class, aIntent)));
		assertEquals(aTop, aAgain.GetTopLineInfo().iLineText);
		assertEquals(aChapter, aAgain.GetCurrentCharpterName());
		assertNotEquals("0.00%  [4章]", ShelfPercent("星河旅人"));
	}
}
