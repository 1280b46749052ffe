package com.fenneLin.activityComm;

import static com.fenneLin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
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

	private static Cmcc_BsSearchResult Search(int aType, String aKeyword) {
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), Cmcc_BsSearchResult.class)
				.putExtra("default_intent_key", aType).putExtra("default_intent_key2", aKeyword);
		return Robolectric.buildActivity(Cmcc_BsSearchResult.class, aIntent).setup().get();
	}

	@Test
	public void showsTheBooksOfBothStoresWithTheirTotal() throws Exception {
		Cmcc_BsSearchResult aScreen = Search(2, "林远");
		final ListView aList = (ListView) aScreen.findViewById(R.id.bsrl_booklist);
		final TextView aHead = (TextView) aScreen.findViewById(R.id.bsrl_searchhead_title);
		WaitFor(() -> aList.getCount() >= 3);
		assertEquals("共搜索到【3】本相关书籍", aHead.getText().toString());
		// the publisher's book first, then CMCC's
		long[] aIds = { 3002, 1001, 1003 };
		for (int i = 0; i < aIds.length; i++)
			assertEquals(aIds[i], ((BookMeta.MBookSimpleInfo) aList.getItemAtPosition(i)).iId);
	}

	@Test
	public void noMatchClosesWithTheToast() throws Exception {
		final Cmcc_BsSearchResult aScreen = Search(1, "无此书名");
		WaitFor(() -> aScreen.isFinishing());
		assertTrue(aScreen.isFinishing());
		assertEquals("找不到相关书籍", ShadowToast.getTextOfLatestToast());
	}
}
