package com.fenneLin.activityComm;

import static com.fenneLin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;
import com.fenneLin.config.Config$ReaderSec;
import com.fenneLin.dialog.EasyDialog;
import com.fenneLin.read.OnlineContentsManager;
import com.fenneLin.read.TextLayout;
import com.fenneLin.resstore.IbookResstore;
import com.fenneLin.resstore.ResMeta$MResInfo;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextReaderTest {
	@Before
	public void setUp() throws Exception {
		ResetStorage();
		IbookResstore.Destroy();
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

	/** the shelf's aKey (read_percentage, or content: the text of the book's bookmark) for the book, null while it is not on the shelf */
	private static String Shelf(String aName, String aKey) {
		List aShelf = new ArrayList();
		Config.getBookshelfDataById(aShelf, Integer.MAX_VALUE);
		for (Object aBook : aShelf)
			if (aName.equals(((Map) aBook).get("file_name")))
				return (String) ((Map) aBook).get(aKey);
		return null;
	}

	/** the reopened book keeps its page, and its shelf entry (the home page's recommendation put it there) the percentage and the bookmark */
	@Test
	public void reopeningTheBookReturnsToTheSavedPage() throws Exception {
		Intent aIntent = PickBook("星河旅人");
		IdleUntil(() -> Shelf("星河旅人", "read_percentage") != null);
		assertEquals("0.00%  [4章]", Shelf("星河旅人", "read_percentage"));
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
		assertEquals(null, ActivityStack.getActivityStack().FindActivity(TextReader.class));

		PageTextView aAgain = Page(Open(Robolectric.buildActivity(TextReader.class, aIntent)));
		assertEquals(aTop, aAgain.GetTopLineInfo().iLineText);
		assertEquals(aChapter, aAgain.GetCurrentCharpterName());
		assertNotEquals("0.00%  [4章]", Shelf("星河旅人", "read_percentage"));
		assertEquals(aAgain.GetCurrentBookmarkText(), Shelf("星河旅人", "content"));
	}

	/** the menu item aItem, then the row aChoice of the list it opens */
	private static void Choose(TextReader aReader, String aItem, String aChoice) {
		PickMenu(aReader, aItem);
		ListView aList = ((EasyDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < aList.getAdapter().getCount(); i++)
			if (aChoice.equals(((TextView) aList.getAdapter().getView(i, null, aList).findViewById(android.R.id.text1)).getText().toString()))
				aList.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the font and theme store: download aName until it shows as installed */
	private static void Install(String aName) throws Exception {
		ExtraReader aStore = Robolectric.buildActivity(ExtraReader.class).setup().get();
		final ListView aList = (ListView) aStore.findViewById(R.id.extrareader_list_lv);
		IdleUntil(() -> aList.getAdapter().getCount() == 2);
		final int aRow = ((ResMeta$MResInfo) aList.getAdapter().getItem(0)).iName.equals(aName) ? 0 : 1;
		aList.getAdapter().getView(aRow, null, aList).findViewById(R.id.extrareader_item_down_btn).performClick();
		IdleUntil(() -> "已安装".equals(((TextView) aList.getAdapter().getView(aRow, null, aList).findViewById(R.id.extrareader_item_state_tv)).getText().toString()));
	}

	/** the page's colour left of the text, half way down */
	private static int Background(PageTextView aPage) {
		Bitmap aBitmap = aPage.getCurrentBitmap();
		return aBitmap.getPixel(2, aBitmap.getHeight() / 2);
	}

	/** aColour as far as the 16-bit page keeps it */
	private static void assertShows(int aColour, int aPixel) {
		assertEquals(Color.red(aColour), Color.red(aPixel), 8);
		assertEquals(Color.green(aColour), Color.green(aPixel), 4);
		assertEquals(Color.blue(aColour), Color.blue(aPixel), 8);
	}

	/** characters from the top of the page to the end of its last line */
	private static int TextPerPage(PageTextView aPage) {
		TextLayout.LineInfo aLast = aPage.GetBottomLineInfo();
		return aLast.iStartPos + aLast.iCharCount - aPage.GetPageBeginPos();
	}

	@Test
	public void aStyleFromTheMenuSetsTheTextPerPage() throws Exception {
		TextReader aReader = Open(Robolectric.buildActivity(TextReader.class, PickBook("星河旅人")));
		PageTextView aPage = Page(aReader);
		int aDefault = TextPerPage(aPage);
		// a tap on the top strip opens the menu
		assertEquals(null, shadowOf(aReader).getOptionsMenu());
		long aNow = SystemClock.uptimeMillis();
		aPage.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow, MotionEvent.ACTION_DOWN, 240, 10, 0));
		aPage.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow + 50, MotionEvent.ACTION_UP, 240, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(null, shadowOf(aReader).getOptionsMenu());
		assertEquals(aDefault, TextPerPage(aPage));

		Choose(aReader, "排版", "紧凑");
		assertTrue(TextPerPage(aPage) > aDefault);
		Choose(aReader, "排版", "清爽");
		assertTrue(TextPerPage(aPage) < aDefault);
		assertEquals("第一章 启程", aPage.GetTopLineInfo().iLineText);
	}

	@Test
	public void aFontFromTheStoreSetsTheWidthOfTheText() throws Exception {
		Install("清雅楷体");
		TextReader aReader = Open(Robolectric.buildActivity(TextReader.class, PickBook("星河旅人")));
		PageTextView aPage = Page(aReader);
		TextLayout.LineInfo aTitle = aPage.GetTopLineInfo();
		float aWidth = aTitle.iTextPos[aTitle.iCharCount];
		Choose(aReader, "字体", "清雅楷体");
		aTitle = aPage.GetTopLineInfo();
		assertEquals("第一章 启程", aTitle.iLineText);
		assertNotEquals(aWidth, aTitle.iTextPos[aTitle.iCharCount], 1);
		Choose(aReader, "字体", "默认字体");
		aTitle = aPage.GetTopLineInfo();
		assertEquals(aWidth, aTitle.iTextPos[aTitle.iCharCount], 0.01);
	}

	@Test
	public void aBackgroundFromTheMenuOrTheStoreFillsThePage() throws Exception {
		Install("米黄纸张");
		TextReader aReader = Open(Robolectric.buildActivity(TextReader.class, PickBook("星河旅人")));
		PageTextView aPage = Page(aReader);
		// the default style's image read_bg1
		assertShows(0xFFE8D8B0, Background(aPage));
		Choose(aReader, "背景", "护眼绿");
		assertShows(0xFFC7EDCC, Background(aPage));
		Choose(aReader, "背景", "米黄纸张");
		assertShows(0xFFEEE4CC, Background(aPage));
		Choose(aReader, "背景", "星空蓝");
		assertShows(Color.rgb(0x39, 0x65, 0x8c), Background(aPage));
	}

	@Test
	public void inScrollModeADragMovesTheTextByItsLength() throws Exception {
		TextReader aReader = Open(Robolectric.buildActivity(TextReader.class, PickBook("星河旅人")));
		PageTextView aPage = Page(aReader);
		Choose(aReader, "阅读模式", "平滑滚动");
		TextLayout.LineInfo aLine = aPage.GetBottomLineInfo();
		float aTop = aLine.iTop;
		long aNow = SystemClock.uptimeMillis();
		aPage.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow, MotionEvent.ACTION_DOWN, 240, 400, 0));
		for (int i = 1; i <= 10; i++)
			aPage.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow + i * 100, MotionEvent.ACTION_MOVE, 240, 400 - i * 10, 0));
		aPage.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow + 1100, MotionEvent.ACTION_UP, 240, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(aTop - 100, aLine.iTop, 2);
	}

	@Test
	public void timedAutoReadTurnsOnePagePerItsDelay() throws Exception {
		TextReader aReader = Open(Robolectric.buildActivity(TextReader.class, PickBook("星河旅人")));
		PageTextView aPage = Page(aReader);
		int aFirst = aPage.GetPageBeginPos();
		Choose(aReader, "自动阅读", "定时翻页");
		assertEquals(10, Config$ReaderSec.iAutoReadDelay[2]);
		// a turn every 10 seconds: none by 5 s, one by 15 s, two by 25 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(aFirst, aPage.GetPageBeginPos());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		int aSecond = aPage.GetPageBeginPos();
		assertTrue(aSecond > aFirst);
		// just one page: one back is the first
		aPage.PageUp(false);
		assertEquals(aFirst, aPage.GetPageBeginPos());
		aPage.PageDown(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(aPage.GetPageBeginPos() > aSecond);
		Choose(aReader, "自动阅读", "停止");
		int aStopped = aPage.GetPageBeginPos();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(aStopped, aPage.GetPageBeginPos());
	}
}
