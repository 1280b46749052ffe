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

/** CmccBookstore against the stand-in server, reached through the JVM proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class CmccBookstoreTest {
	private final Replies iObserver = new Replies();
	private CmccBookstore iStore;

	@Before
	public void setUp() throws Exception {
		StartServer();
		SingleHttpClient.Instance().ClearCookies();
		iStore = CmccBookstore.GetInstance();
	}

	@After
	public void tearDown() {
		CmccBookstore.Destroy();
		StubServer.stop();
	}

	@Test
	public void homeNavigationListsSectionsWithBooks() throws Exception {
		iStore.GetNavigationPart(0, true, iObserver);
		Object[] r = iObserver.Await();
		assertEquals(400, r[0]);
		assertEquals(0, r[1]);
		List sections = (List) r[2];
		assertEquals(3, sections.size());
		BookMeta.MCmccNaviItemInfo first = (BookMeta.MCmccNaviItemInfo) sections.get(0);
		assertEquals("精品推荐", first.iName);
		assertEquals(4, first.iBookList.size());
		assertEquals("星河旅人", ((BookMeta.MBookSimpleInfo) first.iBookList.get(0)).iName);
	}

	@Test
	public void albumSecondPageContinuesFirst() throws Exception {
		iStore.GetBoardBookList(1, true, iObserver);
		List first = ((BookMeta.MCmccBoardInfo) iObserver.Await()[2]).iBookList;
		iStore.GetBoardBookList(1, false, iObserver);
		List second = ((BookMeta.MCmccBoardInfo) iObserver.Await()[2]).iBookList;
		assertEquals(4, first.size());
		assertEquals(1004L, ((BookMeta.MBookSimpleInfo) first.get(3)).iId);
		assertEquals(2, second.size());
		assertEquals(1005L, ((BookMeta.MBookSimpleInfo) second.get(0)).iId);
		iStore.GetBoardBookList(1, false, iObserver);
		assertEquals(Integer.MIN_VALUE, iObserver.Await()[1]);
	}

	@Test
	public void searchFindsBookByWordOfItsNameWithTotal() throws Exception {
		iStore.Json_GetBookListBySearch("旅人", 1, 1, iObserver);
		Object[] r = iObserver.Await();
		assertEquals(11, r[0]);
		assertEquals(0, r[1]);
		assertEquals("星河旅人", ((BookMeta.MBookSimpleInfo) ((List) r[2]).get(0)).iName);
		assertEquals(1, ((Object[]) r[3])[0]);
	}

	@Test
	public void catalogueAndFreeChapterText() throws Exception {
		iStore.Json_GetCharpterList(1001, 0, false, true, iObserver);
		Object[] r = iObserver.Await();
		BookMeta.MCmccBookDetailInfo book = (BookMeta.MCmccBookDetailInfo) r[2];
		assertEquals(4, book.iCharpterCount);
		BookMeta.MBookContent ch = (BookMeta.MBookContent) book.iContentList.get(0);
		assertEquals(100101, ch.iCharpterId);
		assertEquals("(免费)", ch.iPrice);
		assertEquals("", ((BookMeta.MBookContent) book.iContentList.get(2)).iPrice);
		iStore.Json_GetCharpterDetail(1001, ch.iCharpterId, ch.iName, false, iObserver);
		r = iObserver.Await();
		assertEquals(0, r[1]);
		String text = ((List) r[2]).get(0).toString();
		assertTrue(text, text.startsWith("第一章 启程\n远航号离开港口的那天"));
		assertTrue(text, text.endsWith("\n星光重新变回星点的时候，警报响了。"));
	}

	@Test
	public void paidChapterAsksLoginAndWrongPasswordIsRefused() throws Exception {
		iStore.Json_GetCharpterDetail(1001, 100103, "第三章 红色恒星", false, iObserver);
		assertEquals(Integer.MIN_VALUE, iObserver.Await()[1]);
		iStore.Json_LogionToCmcc("13800000001", "654321", iObserver);
		Object[] r = iObserver.Await();
		assertEquals(302, r[0]);
		assertEquals(Integer.MIN_VALUE, r[1]);
		assertEquals("密码错误，请重新输入", r[2]);
		iStore.Json_LogionToCmcc("13800000001", "123456", iObserver);
		r = iObserver.Await();
		assertEquals(0, r[1]);
		assertTrue(CmccBookstore$MCmccTempParam.GOrderParam.getString("orderUrl").contains("cid=100103&vt=9"));
	}

	@Test
	public void loginReplyOfUnknownShapeStillReachesObserver() throws Exception {
		iStore.Json_GetCharpterDetail(1001, 100103, "第三章 红色恒星", false, iObserver);
		iObserver.Await();
		// a submit address that answers {}
		CmccBookstore$MCmccTempParam.GLoginParam.put("loginSubmitUrl", "http://wap.cmread.com/sso/smsautoLogin?rm=none");
		iStore.Json_LogionToCmcc("13800000001", "123456", iObserver);
		Object[] r = iObserver.Await();
		assertEquals(302, r[0]);
		assertEquals(0x7FFFFFFD, r[1]);
	}

	@Test
	public void httpErrorReachesObserverAsItsCodeWithBackgroundFlag() throws Exception {
		iStore.Json_GetCharpterList(9999, 0, true, true, iObserver);
		Object[] r = iObserver.Await();
		assertEquals(7, r[0]);
		assertEquals(404, r[1]);
		assertEquals(Boolean.TRUE, ((Object[]) r[3])[0]);
	}
}
