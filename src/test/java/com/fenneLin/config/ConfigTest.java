package com.fenneLin.config;

import static com.fenneLin.TestSupport.ResetStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import com.fenneLin.action.PreUpdateManager;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.meta.ClassMeta$MBookshelfSaveData;
import com.fenneLin.read.ReadParam$BookMark;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	@Before
	public void setUp() {
		ResetStorage();
	}

	@After
	public void tearDown() {
		BooksDatabase.Destroy();
		PreUpdateManager.Destroy();
	}

	@Test
	public void readerSettingsSurviveSaveAndParse() {
		Config.Parse();
		Config$ReaderSec.iNightmode = true;
		Config$ReaderSec.iBrightness = 33;
		Config$ReaderSec.iAutoReadDelay[1] = 17;
		Config$FilemanSec.iSortType = 3;
		Config$SystemSec.iActivityAnimStyle = 2;
		Config.Save();

		Config$ReaderSec.iNightmode = false;
		Config$ReaderSec.iBrightness = 0;
		Config$ReaderSec.iAutoReadDelay[1] = 0;
		Config$FilemanSec.iSortType = 0;
		Config$SystemSec.iActivityAnimStyle = 0;
		Config.Parse();

		assertTrue(Config$ReaderSec.iNightmode);
		assertEquals(33, Config$ReaderSec.iBrightness);
		assertEquals(17, Config$ReaderSec.iAutoReadDelay[1]);
		assertEquals(3, Config$FilemanSec.iSortType);
		assertEquals(2, Config$SystemSec.iActivityAnimStyle);
	}

	@Test
	public void addedBookIsOnShelfWithItsReadingPosition() {
		// as CmccBookstore shelves a downloaded online book
		ClassMeta$MBookshelfSaveData bssd = new ClassMeta$MBookshelfSaveData();
		bssd.iFileName = "/sdcard/ibook/Books/OnlineA/测试书/0.ibe";
		bssd.iFileFormatType = 4;
		bssd.iOnlineType = 1;
		BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
		bsi.iId = 1001;
		bsi.iName = "测试书";
		bsi.iAuthor = "作者甲";
		bsi.iCharpterCount = 12;
		long[] added = Config.AddReadRecord(-1L, bssd, bsi);
		assertEquals(Integer.MAX_VALUE, added[0]);

		List shelves = new ArrayList();
		Config.getAllBookshelfs(shelves);
		assertEquals(Integer.MAX_VALUE, ((Config$BookshelfItem) shelves.get(0)).iId);

		ReadParam$BookMark mark = new ReadParam$BookMark("第一章 开始", 3, 120, 0.25);
		Config.SaveLastReadInfo(added[2], mark);
		mark.iPos = 5;
		Config.SaveLastReadInfo(added[2], mark);

		List books = new ArrayList();
		assertTrue(Config.getBookshelfDataById(books, Integer.MAX_VALUE));
		assertEquals(1, books.size());
		Map book = (Map) books.get(0);
		assertEquals("测试书", book.get("file_name"));
		assertEquals("1001", book.get("bookid"));
		assertEquals("作者甲", book.get("author"));
		assertEquals("第一章 开始", book.get("content"));

		ReadParam$BookMark back = new ReadParam$BookMark();
		assertTrue(Config.GetLastReadInfo(added[2], back));
		assertEquals(5, back.iPos);
		assertEquals(120, back.iOffset);
		assertEquals(0.25, back.iPercent, 1e-9);
	}

	@Test
	public void channelWithNoWeightIsNeverPicked() {
		List<DataMeta.MChannelInfo> channels = new ArrayList<DataMeta.MChannelInfo>();
		DataMeta.MChannelInfo off = new DataMeta.MChannelInfo();
		off.iChannelId = "M0000000";
		off.iWeight = 0;
		DataMeta.MChannelInfo on = new DataMeta.MChannelInfo();
		on.iChannelId = "M3540011";
		on.iWeight = 1;
		channels.add(off);
		channels.add(on);
		OnlineParams.iChannelInfoList = channels;
		assertEquals("M3540011", OnlineParams.GetRandomCmccChannelId());
	}

	@Test
	public void servedChannelsReplaceDefaultsOnSecondParse() {
		Application aApp = RuntimeEnvironment.getApplication();
		OnlineParams.iChannelInfoList = null;
		OnlineParams.ParseParamsDelay(aApp, 0);
		aApp.getSharedPreferences("fennelin_online_params_config", 0).edit()
				.putString("channelinfo", "[{\"channelid\":\"M3540011\",\"weight\":1}]").commit();
		OnlineParams.ParseParamsDelay(aApp, 1);
		assertEquals(1, OnlineParams.iChannelInfoList.size());
		assertEquals("M3540011", OnlineParams.GetRandomCmccChannelId());
	}
}
