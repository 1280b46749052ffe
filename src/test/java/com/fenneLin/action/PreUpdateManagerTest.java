package com.fenneLin.action;

import static com.fenneLin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.Time;

import com.fenneLin.activityComm.BookStore;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.statistics.StatisticsData;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The background jobs BookStore's start sets going, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PreUpdateManagerTest {
	private Application iApp;

	@Before
	public void setUp() throws Exception {
		iApp = RuntimeEnvironment.getApplication();
		ResetStorage();
		StartServer();
	}

	@After
	public void tearDown() {
		PreUpdateManager.Destroy();
		LogUploadAction.Destroy();
		DownloadAction.Destroy();
		BooksDatabase.Destroy();
		StubServer.stop();
	}

	private static void StartBookStore() {
		Robolectric.buildActivity(BookStore.class).setup();
	}

	private static List ShelfBooks() {
		List aBooks = new ArrayList();
		Config.getBookshelfDataById(aBooks, Integer.MAX_VALUE);
		return aBooks;
	}

	@Test
	public void servedOnlineParamsTakeEffect() throws Exception {
		// a previous session's saved value, loaded first at start
		iApp.getSharedPreferences("fennelin_online_params_config", 0).edit().putString("enableopensearch", "false").commit();
		StartBookStore();
		IdleUntil(() -> "10658088".equals(OnlineParams.KCmccSmsNumber));
		assertTrue(OnlineParams.iEnableOpenSearch);
		assertEquals(2, OnlineParams.iForceBooksNumber);
	}

	@Test
	public void onlineParamsLoopOutlivesATickWithoutNetwork() throws Exception {
		ConnectivityManager aManager = (ConnectivityManager) iApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aNetwork = aManager.getActiveNetworkInfo();
		shadowOf(aManager).setActiveNetworkInfo(null);
		StartBookStore();
		shadowOf(aManager).setActiveNetworkInfo(aNetwork);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(OnlineParams.PrimeMsg.KPrimeMsgInternal));
		IdleUntil(() -> "10658088".equals(OnlineParams.KCmccSmsNumber));
	}

	@Test
	public void forcedRecommendedBooksLandOnShelfWithFirstChapter() throws Exception {
		StartBookStore();
		IdleUntil(() -> ShelfBooks().size() == 2);
		for (Object aBook : ShelfBooks()) {
			File aChapter = new File((String) ((Map) aBook).get("file_fullname"));
			String aText = new String(Files.readAllBytes(aChapter.toPath()), "UTF-8");
			assertEquals("0.ibe", aChapter.getName());
			assertTrue(aText, aText.startsWith("第一章 启程") || aText.startsWith("山中一日"));
			String aCover = ImageStore.Instance().GetLocalSavePath((String) ((Map) aBook).get("cover_path"), ImageStore.iLocalCachePathCover);
			IdleUntil(() -> new File(aCover).exists());
		}
	}

	@Test
	public void grownChapterCountFlagsShelfBookAsNew() throws Exception {
		StartBookStore();
		IdleUntil(() -> ShelfBooks().size() == 2);
		StubServer.addChapter(1001, "第五章 归途", 0, "新的一章。");
		// the check runs again after its interval
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(OnlineParams.iCheckBookUpdateInternal));
		IdleUntil(() -> {
			for (Object aBook : ShelfBooks())
				if ("1001".equals(((Map) aBook).get("bookid")))
					return (Boolean) ((Map) aBook).get("havenew");
			return false;
		});
		for (Object aBook : ShelfBooks())
			if ("1003".equals(((Map) aBook).get("bookid")))
				assertFalse((Boolean) ((Map) aBook).get("havenew"));
	}

	@Test
	public void updateCheckSavesNewerFile() throws Exception {
		File aUpdate = new File(iApp.getFilesDir(), "fennelin.apk.update");
		StartBookStore();
		IdleUntil(() -> aUpdate.exists());
		assertEquals("PK", new String(Files.readAllBytes(aUpdate.toPath()), "ISO-8859-1").substring(0, 2));
		assertEquals("阅读SDK已更新，请重启软件生效", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckStopsAtDailyCap() throws Exception {
		Time aNow = new Time();
		aNow.setToNow();
		Config.PutInt("lastupdateday", Time.getJulianDay(aNow.toMillis(false), aNow.gmtoff));
		Config.PutInt("updatecount_pday", OnlineParams.KMaxUpdateCountPDay);
		StartBookStore();
		WaitFor(() -> ShelfBooks().size() == 2);
		assertFalse(new File(iApp.getFilesDir(), "fennelin.apk.update").exists());
		assertEquals(OnlineParams.KMaxUpdateCountPDay, Config.GetInt("updatecount_pday", 0));
	}

	@Test
	public void readLogReachesStandIn() throws Exception {
		StatisticsData.CacheChapterClick(1001, 0, 100101, "13800000001");
		// a chapter reply that failed to parse is cached as the error page, quotes and line breaks included
		String aPage = "<p class=\"err\">\n请稍后再试</p>";
		StatisticsData.CacheVerifyCodeAndError("13800000001", 2, 1, "M1", aPage);
		StartBookStore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		IdleUntil(() -> StubServer.received("/client_books/batch_read_log").size() == 1);
		assertTrue(StubServer.received("/client_books/batch_read_log").get(0).get("data").contains("100101"));
		IdleUntil(() -> StatisticsData.GetChapterClick() == null || StatisticsData.GetChapterClick().length() == 0);
		IdleUntil(() -> StubServer.received("/log/cmcc_vcode").size() == 1);
		assertEquals(aPage, new JSONArray(StubServer.received("/log/cmcc_vcode").get(0).get("data")).getJSONObject(0).getString("errorPage"));
		IdleUntil(() -> StatisticsData.GetVerifyCodeAndError(20) == null);
	}

	@Test
	public void queuedApksAreEachDownloadedAndInstalledOnce() throws Exception {
		String aDir = iApp.getFilesDir().getAbsolutePath() + "/apk/";
		DownloadAction.startDownload("a", "http://api.readerapp.example/update/fennelin-2.apk", aDir);
		DownloadAction.startDownload("b", "http://api.readerapp.example/update/fennelin-2.apk", aDir);
		List<String> aInstalled = new ArrayList<String>();
		WaitFor(() -> {
			for (Intent aIntent; (aIntent = shadowOf(iApp).getNextStartedActivity()) != null; )
				aInstalled.add(aIntent.getData().getPath());
			return aInstalled.size() >= 2;
		});
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(iApp).getNextStartedActivity());
		assertEquals(2, aInstalled.size());
		assertTrue(aInstalled.contains(aDir + "a.apk"));
		assertTrue(aInstalled.contains(aDir + "b.apk"));
	}

	@Test
	public void downloadsIntoUnwritableFolderFailAndLeaveRouteFree() throws Exception {
		File aPlain = new File(iApp.getFilesDir(), "plain");
		aPlain.createNewFile();
		for (int i = 0; i < 9; i++)
			DownloadAction.startDownload("x" + i, "http://api.readerapp.example/update/fennelin-2.apk", aPlain + "/apk/");
		String aDir = iApp.getFilesDir().getAbsolutePath() + "/apk/";
		DownloadAction.startDownload("a", "http://api.readerapp.example/update/fennelin-2.apk", aDir);
		IdleUntil(() -> shadowOf(iApp).peekNextStartedActivity() != null);
		assertEquals(aDir + "a.apk", shadowOf(iApp).getNextStartedActivity().getData().getPath());
	}
}
