package com.fenneLin.activityComm;

import static com.fenneLin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.Config;
import com.fenneLin.imageloader.CoverImageLoader;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {
	@Before
	public void setUp() throws Exception {
		Config.gGlobalPref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		StartServer();
	}

	@After
	public void tearDown() {
		StubServer.stop();
		CoverImageLoader.release();
		CmccBookstore.Destroy();
		CommonResource.Destroy();
		ClearActivities();
	}

	private BookStore StartStore() throws Exception {
		final BookStore aStore = Robolectric.buildActivity(BookStore.class).setup().get();
		IdleUntil(() -> ((ViewGroup) aStore.findViewById(R.id.bookstore_sections_ll)).getChildCount() > 0);
		return aStore;
	}

	@Test
	public void homeShowsTheSectionsWithABookSetAndABanner() throws Exception {
		BookStore aStore = StartStore();
		ViewGroup aSections = (ViewGroup) aStore.findViewById(R.id.bookstore_sections_ll);
		// styles 2..9, then the town (style 10) with its two tabs
		assertEquals(9, aSections.getChildCount());
		for (String aText : new String[] { "精品推荐", "书单合辑", "夏日书单", "星河文化", "海上出版社", "星河旅人" })
			assertTrue(aText, FindText(aSections, aText) != null);
		// 海上出版社 has two books: its tab leaves none of 星河文化's in the inner list
		((View) FindText(aSections, "海上出版社")).performClick();
		assertEquals(0, ((ListView) aSections.findViewById(R.id.town_second_segment_lv)).getAdapter().getCount());

		((View) FindText(aSections, "编辑推荐书单").getParent()).performClick();
		Intent aIntent = shadowOf(aStore).getNextStartedActivity();
		assertEquals(Activity_BookSet.class.getName(), aIntent.getComponent().getClassName());
		assertEquals(1, aIntent.getIntExtra("default_intent_key", 0));

		// the banners of Navi_7 (style 7) open their book
		ViewGroup aBanners = (ViewGroup) ((ViewGroup) aSections.getChildAt(5).findViewById(R.id.navi_first_ll)).getChildAt(0);
		assertTrue(aBanners.getChildAt(1).getLayoutParams().height > 0);
		aBanners.getChildAt(1).performClick();
		aIntent = shadowOf(aStore).getNextStartedActivity();
		assertEquals(Ydx_BsBookDetail_v2.class.getName(), aIntent.getComponent().getClassName());
		final Ydx_BsBookDetail_v2 aDetail = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, aIntent).setup().get();
		IdleUntil(() -> ((TextView) aDetail.findViewById(R.id.bookdetail_info_tv)).getText().toString().contains("完本"));
		assertEquals("长安夜雨", ((TextView) aDetail.findViewById(R.id.bookdetail_name_tv)).getText().toString());
	}

	@Test
	public void aBookOpensItsDetail() throws Exception {
		BookStore aStore = StartStore();
		((View) FindText(aStore.getWindow().getDecorView(), "长安夜雨").getParent()).performClick();
		Intent aIntent = shadowOf(aStore).getNextStartedActivity();
		assertEquals(Ydx_BsBookDetail_v2.class.getName(), aIntent.getComponent().getClassName());
		assertEquals(1002, GeneralUtil.Json2BookInfo(aIntent.getStringExtra("bookinfo")).iId);

		final Ydx_BsBookDetail_v2 aDetail = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, aIntent).setup().get();
		// the store's detail (viewdata) tells the book is finished
		IdleUntil(() -> ((TextView) aDetail.findViewById(R.id.bookdetail_info_tv)).getText().toString().contains("完本"));
		assertEquals("长安夜雨", ((TextView) aDetail.findViewById(R.id.bookdetail_name_tv)).getText().toString());
		assertEquals("苏青禾", ((TextView) aDetail.findViewById(R.id.bookdetail_author_tv)).getText().toString());
	}

	@Test
	public void theDetailShowsRelatedBooksThatOpenTheirDetailAndOpensTheBooksReadingLists() throws Exception {
		BookMeta.MBookSimpleInfo aBook = new BookMeta.MBookSimpleInfo();
		aBook.iId = 1001;
		aBook.iName = "星河旅人";
		aBook.iBookStore = 1;
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), Ydx_BsBookDetail_v2.class).putExtra("bookinfo", GeneralUtil.BookInfo2Json(aBook));
		final View aCmcc = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, aIntent).setup().get().getWindow().getDecorView();
		// the CMCC book's readers also read the publisher's 星河札记 (same author)
		IdleUntil(() -> FindText(aCmcc, "星河札记") != null);
		((View) FindText(aCmcc, "星河札记").getParent()).performClick();
		Ydx_BsBookDetail_v2 aDetail = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		final View aPublisher = aDetail.getWindow().getDecorView();
		IdleUntil(() -> FindText(aPublisher, "星河旅人") != null);
		assertEquals("星河札记", ((TextView) aDetail.findViewById(R.id.bookdetail_name_tv)).getText().toString());

		aDetail.findViewById(R.id.bookdetail_readinglist_btn).performClick();
		final View aLists = Robolectric.buildActivity(Cmcc_BsReadingList.class, shadowOf(aDetail).getNextStartedActivity()).setup().get().getWindow().getDecorView();
		IdleUntil(() -> FindText(aLists, "共有（1）个书单包含《星河札记》") != null);
	}

	@Test
	public void moreOpensTheListAndAPullLoadsTheNextPage() throws Exception {
		BookStore aStore = StartStore();
		View aSection = ((ViewGroup) aStore.findViewById(R.id.bookstore_sections_ll)).getChildAt(0);
		FindText(aSection, "更多").performClick();
		Intent aIntent = shadowOf(aStore).getNextStartedActivity();
		assertEquals(Cmcc_BsGeneralBooksList.class.getName(), aIntent.getComponent().getClassName());

		Cmcc_BsGeneralBooksList aList = Robolectric.buildActivity(Cmcc_BsGeneralBooksList.class, aIntent).setup().get();
		final ListView aListView = (ListView) aList.findViewById(R.id.pulltorefresh_list);
		IdleUntil(() -> aListView.getCount() > 0);
		final int aFirstPage = aListView.getCount();
		// 精品推荐's own books
		assertEquals("星河旅人", BookAt(aListView, aListView.getHeaderViewsCount()));
		aListView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		aListView.layout(0, 0, 480, 2000);
		// the pull starts on the last book row
		View aRow = aListView.getChildAt(aListView.getChildCount() - 1);
		int aY = aRow.getTop() + aRow.getHeight() / 2;
		long aNow = SystemClock.uptimeMillis();
		aListView.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow, MotionEvent.ACTION_DOWN, 100, aY, 0));
		aListView.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow + 150, MotionEvent.ACTION_MOVE, 100, aY - 50, 0));
		aListView.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow + 300, MotionEvent.ACTION_UP, 100, aY - 100, 0));
		IdleUntil(() -> aListView.getCount() > aFirstPage);
		assertEquals("雾港谜案", BookAt(aListView, aFirstPage));
	}

	private static ListView ShowList(Class aScreen, Intent aIntent) throws Exception {
		android.app.Activity aActivity = (android.app.Activity) Robolectric.buildActivity(aScreen, aIntent).setup().get();
		final ListView aListView = (ListView) aActivity.findViewById(R.id.pulltorefresh_list);
		IdleUntil(() -> aListView.getAdapter() != null && aListView.getAdapter().getCount() > aListView.getHeaderViewsCount());
		return aListView;
	}

	private static String BookAt(ListView aListView, int aPos) {
		return ((com.fenneLin.bookstore.BookMeta.MBookSimpleInfo) aListView.getItemAtPosition(aPos)).iName;
	}

	@Test
	public void theBoardKindOfTheListShowsTheAlbumsBooks() throws Exception {
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), Cmcc_BsGeneralBooksList.class)
				.putExtra(Cmcc_BsGeneralBooksList.KBookOrgType, Cmcc_BsGeneralBooksList.KBookOrg_Board).putExtra(Cmcc_BsGeneralBooksList.KBookExtraInfo, 2);
		ListView aListView = ShowList(Cmcc_BsGeneralBooksList.class, aIntent);
		assertEquals(3, aListView.getCount());
		assertEquals("星河旅人", BookAt(aListView, 0));
	}

	@Test
	public void aBookSetShowsItsDescriptionAndBooks() throws Exception {
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookSet.class)
				.putExtra("default_intent_key", 2).putExtra("default_intent_key2", "林远作品集");
		ListView aListView = ShowList(Activity_BookSet.class, aIntent);
		assertEquals("林远的星空与山海", ((TextView) aListView.getAdapter().getView(0, null, aListView)).getText().toString());
		assertEquals("星河旅人", BookAt(aListView, 1));
	}

	@Test
	public void theRankingsOpenAtTheCategoryGiven() throws Exception {
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), Cmcc_BsRankingBooks.class)
				.putExtra("default_intent_key", true).putExtra("default_intent_key2", "女生");
		ListView aListView = ShowList(Cmcc_BsRankingBooks.class, aIntent);
		// 完本榜 is the ranking of 女生; its first book
		assertEquals("长安夜雨", BookAt(aListView, 0));
	}

	@Test
	public void aNewIntentShowsTheNewListInPlaceOfTheOld() throws Exception {
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), Cmcc_BsGeneralBooksList.class)
				.putExtra(Cmcc_BsGeneralBooksList.KBookOrgType, Cmcc_BsGeneralBooksList.KBookOrg_CP).putExtra(Cmcc_BsGeneralBooksList.KBookExtraInfo, 1).putExtra(Cmcc_BsGeneralBooksList.KBookExtraName, "海上出版社");
		final ListView aListView = ShowList(Cmcc_BsGeneralBooksList.class, aIntent);
		Cmcc_BsGeneralBooksList aList = (Cmcc_BsGeneralBooksList) aListView.getContext();
		aList.onNewIntent(new Intent(aIntent).putExtra(Cmcc_BsGeneralBooksList.KBookExtraInfo, 2).putExtra(Cmcc_BsGeneralBooksList.KBookExtraName, "星河文化"));
		IdleUntil(() -> aListView.getCount() > 0);
		assertEquals("品牌: 星河文化", ((TextView) aList.findViewById(R.id.mydownload_vip)).getText().toString());
		assertEquals("星河旅人", BookAt(aListView, 0));
	}
}
