package com.fenneLin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenneLin.R;
import com.fenneLin.activityComm.Activity_BookSet;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rows of a section hand their book to the section's taps (tag keys of the rows). */
@RunWith(RobolectricTestRunner.class)
public class NaviSectionsTest {
	private Activity iHost;

	@Before
	public void setUp() {
		iHost = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ActivityStack.getActivityStack().popActivity(iHost);
		CommonResource.Destroy();
	}

	private static List<BookMeta.MBookSimpleInfo> Books(int aCount, int aBookSets) {
		List<BookMeta.MBookSimpleInfo> aBooks = new ArrayList<BookMeta.MBookSimpleInfo>();
		for (int i = 0; i < aCount; i++) {
			BookMeta.MBookSimpleInfo aBook = new BookMeta.MBookSimpleInfo();
			aBook.iId = 100 + i;
			aBook.iName = "书" + i;
			aBook.iCategoryId = i >= aCount - aBookSets ? Integer.MAX_VALUE : 0;
			aBooks.add(aBook);
		}
		return aBooks;
	}

	private MNaviFragmentAbstract Section(int aLayout, List<BookMeta.MBookSimpleInfo> aBooks) {
		MNaviFragmentAbstract aSection = (MNaviFragmentAbstract) iHost.getLayoutInflater().inflate(aLayout, null);
		aSection.SetNaviType(0);
		aSection.SetNaviData("标题", 7, aBooks, "");
		return aSection;
	}

	@Test
	public void aDetailRowOfNavi5OpensItsBook() {
		MNaviFragmentAbstract aSection = Section(R.layout.v_navi_5, Books(5, 0));
		((ViewGroup) aSection.findViewById(R.id.OtherItemFl)).getChildAt(1).performClick();
		Intent aIntent = shadowOf(iHost).getNextStartedActivity();
		assertEquals(Ydx_BsBookDetail_v2.class.getName(), aIntent.getComponent().getClassName());
		assertEquals(104, GeneralUtil.Json2BookInfo(aIntent.getStringExtra("bookinfo")).iId);
	}

	@Test
	public void aBookSetOfNavi8OpensTheAlbum() {
		MNaviFragmentAbstract aSection = Section(R.layout.v_navi_8, Books(9, 2));
		aSection.iThirdItemLl.getChildAt(1).performClick();
		Intent aIntent = shadowOf(iHost).getNextStartedActivity();
		assertEquals(Activity_BookSet.class.getName(), aIntent.getComponent().getClassName());
		assertEquals(108, aIntent.getIntExtra("default_intent_key", 0));
		assertEquals("书8", aIntent.getStringExtra("default_intent_key2"));
	}

	@Test
	public void aNavi2OfTwoBooksShowsThemInTheTopRow() {
		MNaviFragmentAbstract aSection = Section(R.layout.v_navi_2, Books(2, 0));
		assertEquals(2, ((ViewGroup) aSection.findViewById(R.id.first_seg_ll)).getChildCount());
	}

	@Test
	public void moreOfNavi5BeforeAnyBooksOpensNothing() {
		Section(R.layout.v_navi_5, Books(0, 0)).findViewById(R.id.MoreTv).performClick();
		assertNull(shadowOf(iHost).getNextStartedActivity());
	}

	@Test
	public void aCoverSlotOfNavi10EmptyOnTheFirstTabOpensTheSecondTabsBook() {
		MNaviFragmentAbstract aSection = (MNaviFragmentAbstract) iHost.getLayoutInflater().inflate(R.layout.v_navi_10, null);
		List<BookMeta.MCmccNaviItemInfo> aTabs = new ArrayList<BookMeta.MCmccNaviItemInfo>();
		for (int aCount = 2; aCount <= 3; aCount++) {
			BookMeta.MCmccNaviItemInfo aTab = new BookMeta.MCmccNaviItemInfo();
			aTab.iName = "栏" + aCount;
			aTab.iBookList = Books(aCount, 0);
			aTabs.add(aTab);
		}
		aSection.SetNaviData(aTabs);
		aSection.findViewById(R.id.town_second_season).performClick();
		// the third slot was a placeholder on the first tab
		((ViewGroup) aSection.findViewById(R.id.town_first_segment_ll)).getChildAt(2).performClick();
		Intent aIntent = shadowOf(iHost).getNextStartedActivity();
		assertEquals(Ydx_BsBookDetail_v2.class.getName(), aIntent.getComponent().getClassName());
		assertEquals(102, GeneralUtil.Json2BookInfo(aIntent.getStringExtra("bookinfo")).iId);
	}
}
