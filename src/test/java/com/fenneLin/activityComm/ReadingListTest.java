package com.fenneLin.activityComm;

import static com.fenneLin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingListTest {
	@BeforeClass
	public static void startServer() throws Exception {
		StartServer();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Before
	public void setUp() {
		ResetStorage();
	}

	private static String RowText(ListView aList, int aPos, int aId) {
		View aRow = aList.getAdapter().getView(aPos, null, aList);
		return ((TextView) aRow.findViewById(aId)).getText().toString();
	}

	@Test
	public void listsAlbumsAndTapOpensTheAlbumsBooks() throws Exception {
		Cmcc_BsReadingList aScreen = Robolectric.buildActivity(Cmcc_BsReadingList.class).setup().get();
		final ListView aList = (ListView) aScreen.findViewById(R.id.bsrl_booklist);
		WaitFor(() -> aList.getCount() > 0);
		// a frame passes and the rows are laid out: the remark takes a line of text
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View aRemark = aList.getChildAt(0).findViewById(R.id.bookname_listitem_bookinfo);
		assertTrue(aRemark.getHeight() > aRemark.getPaddingTop() + aRemark.getPaddingBottom());
		assertEquals(2, aList.getCount());
		assertEquals("编辑推荐书单", RowText(aList, 0, R.id.bookname_listitem_txt));
		assertEquals("(共3本)", RowText(aList, 1, R.id.bookname_listitem_total));
		aList.performItemClick(null, 1, 1);
		Intent aStarted = shadowOf(aScreen).getNextStartedActivity();
		assertEquals(2, aStarted.getIntExtra("default_intent_key", 0));
		Activity_BookSet aSet = Robolectric.buildActivity(Activity_BookSet.class, aStarted).setup().get();
		final ListView aBooks = (ListView) aSet.findViewById(R.id.pulltorefresh_list);
		WaitFor(() -> aBooks.getAdapter() != null && aBooks.getAdapter().getCount() > 1);
		// the album's description heads its three books
		assertEquals(1 + 3, aBooks.getAdapter().getCount());
	}

	@Test
	public void listForABookHasOnlyAlbumsHoldingItAndTapsPickUnderTheHeader() throws Exception {
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), Cmcc_BsReadingList.class)
				.putExtra("default_intent_key", 3002L).putExtra("default_intent_key3", "星河札记");
		Cmcc_BsReadingList aScreen = Robolectric.buildActivity(Cmcc_BsReadingList.class, aIntent).setup().get();
		final ListView aList = (ListView) aScreen.findViewById(R.id.bsrl_booklist);
		WaitFor(() -> aList.getCount() > 0);
		assertEquals("关联书单", ((TextView) aScreen.findViewById(R.id.toolbar_text1)).getText().toString());
		assertEquals(1, aList.getHeaderViewsCount());
		assertEquals("共有（1）个书单包含《星河札记》", ((TextView) aList.getAdapter().getView(0, null, aList)).getText().toString());
		assertEquals(1 + 1, aList.getCount());
		assertEquals("林远作品集", RowText(aList, 1, R.id.bookname_listitem_txt));
		aList.performItemClick(null, 1, 0);
		assertEquals(2, shadowOf(aScreen).getNextStartedActivity().getIntExtra("default_intent_key", 0));
	}
}
