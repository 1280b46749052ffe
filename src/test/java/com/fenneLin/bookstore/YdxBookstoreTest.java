package com.fenneLin.bookstore;

import static com.fenneLin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenneLin.http.SingleHttpClient;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** YdxBookstore (the publisher store) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YdxBookstoreTest {
	private final Replies iObserver = new Replies();
	private YdxBookstore iStore;

	@Before
	public void setUp() throws Exception {
		StartServer();
		SingleHttpClient.Instance().ClearCookies();
		iStore = YdxBookstore.GetInstance();
	}

	@After
	public void tearDown() {
		YdxBookstore.Destroy();
		StubServer.stop();
	}

	@Test
	public void searchFindsBookWithTotal() throws Exception {
		iStore.SearchBookList("灯塔", 1, true, iObserver);
		Object[] r = iObserver.Await();
		assertEquals(100106, r[0]);
		assertEquals("海上灯塔", ((BookMeta.MBookSimpleInfo) ((List) r[2]).get(0)).iName);
		assertEquals(1, ((Object[]) r[3])[0]);
	}

	@Test
	public void catalogueAndFreeChapterDecrypted() throws Exception {
		iStore.GetBookDetail(3001, iObserver);
		String key = ((BookMeta.MYdxBookDetailInfo) iObserver.Await()[2]).iEncryptKey;
		iStore.GetCharpterList(3001, 0, false, false, iObserver);
		BookMeta.MYdxBookDetailInfo book = (BookMeta.MYdxBookDetailInfo) iObserver.Await()[2];
		assertEquals(3, book.iCharpterCount);
		BookMeta.MBookContent ch = (BookMeta.MBookContent) book.iContentList.get(0);
		assertEquals("(免费)", ch.iPrice);
		iStore.GetCharpterDetail(3001, ch.iCharpterId, ch.iName, false, key, iObserver);
		Object[] r = iObserver.Await();
		assertEquals(0, r[1]);
		String text = ((List) r[2]).get(0).toString();
		assertTrue(text, text.startsWith("第一篇 上岛\n我第一次上岛的时候，只有二十岁。"));
	}

	@Test
	public void paidChapterWithoutSessionAsksLogin() throws Exception {
		iStore.GetCharpterDetail(3001, 300102, "第二篇 风暴", false, "AQIDBAUBAgM=", iObserver);
		Object[] r = iObserver.Await();
		assertEquals(100003, r[0]);
		assertEquals(Integer.MIN_VALUE, r[1]);
	}
}
