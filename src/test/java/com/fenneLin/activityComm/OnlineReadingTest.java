package com.fenneLin.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenneLin.TestSupport.ClearActivities;
import static com.fenneLin.TestSupport.IdleUntil;
import static com.fenneLin.TestSupport.Page;
import static com.fenneLin.TestSupport.PickMenu;
import static com.fenneLin.TestSupport.ResetStorage;
import static com.fenneLin.TestSupport.StartServer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.bookstore.CmccBookstore$MCmccTempParam;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.dialog.EasyDialog;
import com.fenneLin.http.BatchDownManager;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.read.OnlineContentsManager;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.MyGallery;
import com.fenneLin.views.PageTextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** chapter list, batch download, login and order, against the stand-in server */
@RunWith(RobolectricTestRunner.class)
public class OnlineReadingTest {
	private TextReader iReader;

	@Before
	public void setUp() throws Exception {
		ResetStorage();
		Config.Parse();
		StartServer();
	}

	@After
	public void tearDown() {
		StubServer.stop();
		BatchDownManager.SafeStopDownTask();
		SingleHttpClient.Instance().ClearCookies();
		OnlineContentsManager.Destroy();
		BooksDatabase.Destroy();
		ClearActivities();
	}

	/** the reader on the book's first chapter (its folder emptied first) and the next one fetched, then its chapter list */
	private Online_BookContentsActivity OpenContents(long aBid, String aName, int aCount) throws Exception {
		final String aDir = DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/Books/OnlineA/" + aName + "/";
		for (File aFile : new File(aDir).listFiles() != null ? new File(aDir).listFiles() : new File[0])
			aFile.delete();
		BookMeta.MBookSimpleInfo aBook = new BookMeta.MBookSimpleInfo();
		aBook.iId = aBid;
		aBook.iName = aName;
		aBook.iCharpterCount = aCount;
		aBook.iBookStore = 1;
		iReader = Robolectric.buildActivity(TextReader.class, new Intent().putExtra("bookinfo", GeneralUtil.BookInfo2Json(aBook))).setup().get();
		final PageTextView aPage = Page(iReader);
		aPage.surfaceChanged(aPage.getHolder(), PixelFormat.RGB_565, 480, 800);
		IdleUntil(() -> aPage.GetTopLineInfo() != null && new File(aDir + "1.ibe").exists());
		PickMenu(iReader, "目录");
		Intent aIntent = shadowOf(iReader).getNextStartedActivity();
		Online_BookContentsActivity aContents = Robolectric.buildActivity(Online_BookContentsActivity.class, aIntent).setup()
				.windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		return aContents;
	}

	private static void TapRow(Online_BookContentsActivity aContents, int aRow) {
		ListView aList = (ListView) aContents.findViewById(R.id.listView);
		aList.performItemClick(aList.getAdapter().getView(aRow, null, aList), aRow, aRow);
	}

	private static void ClickButton(Dialog aDialog, int aButton) {
		((ViewGroup) aDialog.findViewById(R.id.dialog_button_apnl)).getChildAt(aButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theListShowsTheChaptersAndATapOpensOne() throws Exception {
		Online_BookContentsActivity aContents = OpenContents(1001, "星河旅人", 4);
		ListView aList = (ListView) aContents.findViewById(R.id.listView);
		assertEquals(4, aList.getAdapter().getCount());
		assertEquals("第三章 红色恒星", ((AlignedTextView) aList.getAdapter().getView(2, null, aList).findViewById(R.id.localbook_contents_item_text)).getText());
		assertEquals("1/1", ((TextView) aContents.findViewById(R.id.txt_page)).getText().toString());
		TapRow(aContents, 1);
		final PageTextView aPage = Page(iReader);
		IdleUntil(() -> "第二章 失落的星图".equals(aPage.GetTopLineInfo().iLineText));
		assertTrue(aContents.isFinishing());
	}

	@Test
	public void nextAndThePagePickerMovePages() throws Exception {
		for (int i = 5; i <= 13; i++)
			StubServer.addChapter(1001, "第" + i + "章", 0, "正文" + i);
		final Online_BookContentsActivity aContents = OpenContents(1001, "星河旅人", 13);
		final TextView aPageTv = (TextView) aContents.findViewById(R.id.txt_page);
		assertEquals("1/2", aPageTv.getText().toString());
		aContents.findViewById(R.id.nextpage_button).performClick();
		IdleUntil(() -> "2/2".equals(aPageTv.getText().toString()));
		// the picker's first page (0, the auto-read setting's default value) goes back to page 1
		aPageTv.performClick();
		((MyGallery) ShadowDialog.getLatestDialog().findViewById(R.id.pagefile_gallery)).performItemClick(null, 0, 0);
		IdleUntil(() -> "1/2".equals(aPageTv.getText().toString()));
		ListView aList = (ListView) aContents.findViewById(R.id.listView);
		assertEquals("第一章 启程", ((BookMeta.MBookContent) aList.getAdapter().getItem(0)).iName);
	}

	@Test
	public void thePageButtonsOfAnUncachedBookDoNothing() throws Exception {
		Intent aIntent = new Intent().putExtra("curindex", 0).putExtra("simplefilename", "无目录之书")
				.putExtra("filename", DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/Books/OnlineA/无目录之书/0.ibe");
		Online_BookContentsActivity aContents = Robolectric.buildActivity(Online_BookContentsActivity.class, aIntent).setup().get();
		aContents.findViewById(R.id.nextpage_button).performClick();
		aContents.findViewById(R.id.prevpage_button).performClick();
		assertEquals(null, ((ListView) aContents.findViewById(R.id.listView)).getAdapter());
	}

	@Test
	public void batchDownloadFetchesTheFreeChaptersAndReportsCompletion() throws Exception {
		StubServer.addChapter(1003, "远行", 0, "又一次出发。");
		StubServer.addChapter(1003, "再归", 0, "又一次回来。");
		Online_BookContentsActivity aContents = OpenContents(1003, "山海小记", 5);
		// the reader holds chapters 0 and 1; the batch (default 20, so to the book's end) fetches the other three
		assertFalse(new File(OnlineContentsManager.GetInstance().GetBookBasePath() + "2.ibe").exists());
		aContents.findViewById(R.id.toolbar_rightbtn).performClick();
		ClickButton(ShadowDialog.getLatestDialog(), 0);
		assertFalse(BatchDownManager.TaskIsCompleted());
		// each next chapter waits the online parameters' delay (500 ms once they are parsed)
		IdleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnlineParams.iBatchDownDelay));
			return BatchDownManager.TaskIsCompleted();
		});
		for (int i = 0; i < 5; i++)
			assertTrue(new File(OnlineContentsManager.GetInstance().GetBookBasePath() + i + ".ibe").exists());
		assertEquals("后台批量下载全部完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backgroundChaptersAreSavedUnderTheirOwnNumbers() throws Exception {
		for (int i = 3; i < 7; i++)
			StubServer.addChapter(1003, "续" + i, 0, "正文" + i);
		TapRow(OpenContents(1003, "山海小记", 7), 5);
		// chapter 5 shown, the background fetches 4 and then 6; meanwhile the reader goes back past chapter 5's start
		final String aDir = OnlineContentsManager.GetInstance().GetBookBasePath();
		IdleUntil(() -> new File(aDir + "4.ibe").exists());
		iReader.BookBeginOrEndNotify(false, false);
		IdleUntil(() -> new File(aDir + "6.ibe").exists() || new File(aDir + "3.ibe").exists());
		for (int i = 3; i < 7; i++)
			if (new File(aDir + i + ".ibe").exists())
				assertEquals("正文" + i, new String(Files.readAllBytes(new File(aDir + i + ".ibe").toPath())).replaceAll("(?s).*\\n", ""));
	}

	/** a paid chapter asks for login: a wrong password gets the server's refusal, the right one the order dialog */
	private Dialog LoginForPaidChapter() throws Exception {
		TapRow(OpenContents(1001, "星河旅人", 4), 2);
		IdleUntil(() -> shadowOf(iReader).peekNextStartedActivity() != null);
		Intent aIntent = shadowOf(iReader).getNextStartedActivity();
		assertEquals(Cmcc_Login.class.getName(), aIntent.getComponent().getClassName());
		final Cmcc_Login aLogin = Robolectric.buildActivity(Cmcc_Login.class, aIntent).setup().get();
		((EditText) aLogin.findViewById(R.id.cmcclogin_number_et)).setText("13800000001");
		((EditText) aLogin.findViewById(R.id.cmcclogin_pwd_et)).setText("654321");
		aLogin.findViewById(R.id.cmcclogin_login_btn).performClick();
		IdleUntil(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) aLogin.findViewById(R.id.cmcclogin_pwd_et)).setText("123456");
		aLogin.findViewById(R.id.cmcclogin_login_btn).performClick();
		IdleUntil(() -> aLogin.isFinishing() && ShadowDialog.getLatestDialog() instanceof EasyDialog);
		Dialog aOrder = ShadowDialog.getLatestDialog();
		assertTrue(aOrder.isShowing());
		return aOrder;
	}

	@Test
	public void aPaidChapterLeadsThroughLoginToTheOrderAndWithoutBalanceToRecharge() throws Exception {
		final Dialog aOrder = LoginForPaidChapter();
		ClickButton(aOrder, 0);
		IdleUntil(() -> ShadowDialog.getLatestDialog() != aOrder && ShadowDialog.getLatestDialog() instanceof EasyDialog);
		Dialog aRecharge = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) aRecharge.findViewById(R.id.dialog_text)).getText().toString().startsWith("余额不足"));
		ClickButton(aRecharge, 0);
		assertEquals("http://wap.cmread.com/r/p/recharge.jsp?bt=1&vt=9", shadowOf(iReader).getNextStartedActivity().getDataString());
		assertFalse(new File(OnlineContentsManager.GetInstance().GetBookBasePath() + "2.ibe").exists());
	}

	@Test
	public void withABalanceTheOrderedChapterShows() throws Exception {
		Dialog aOrder = LoginForPaidChapter();
		StubServer.setBalance("13800000001", 50);
		ClickButton(aOrder, 0);
		final PageTextView aPage = Page(iReader);
		IdleUntil(() -> "第三章 红色恒星".equals(aPage.GetTopLineInfo().iLineText));
	}

	@Test
	public void registerReturnsTheNewNumberAndPassword() throws Exception {
		OnlineParams.PrepareCmccParams(RuntimeEnvironment.getApplication(), 1);
		final Cmcc_Register aRegister = Robolectric.buildActivity(Cmcc_Register.class).setup().get();
		final ImageView aVcode = (ImageView) aRegister.findViewById(R.id.register_vcode_iv);
		IdleUntil(() -> aVcode.getDrawable() != null);
		((EditText) aRegister.findViewById(R.id.register_number_et)).setText("13800000009");
		((EditText) aRegister.findViewById(R.id.register_pwd_et)).setText("pass99");
		((EditText) aRegister.findViewById(R.id.register_vcode_et)).setText(StubServer.lastVerifyCode());
		aRegister.findViewById(R.id.register_submit_btn).performClick();
		IdleUntil(() -> aRegister.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(aRegister).getResultCode());
		assertEquals("13800000009", shadowOf(aRegister).getResultIntent().getStringExtra("default_intent_key"));
		assertEquals("pass99", shadowOf(aRegister).getResultIntent().getStringExtra("default_intent_key2"));
	}

	/** the device's SMS splitting: one part up to 70 chars, else parts of 67; its own manager, as the default one made
	 * by an earlier test keeps that test's shadow */
	@Implements(SmsManager.class)
	public static class ShadowSplittingSmsManager extends ShadowSmsManager {
		@Implementation
		protected static SmsManager getDefault() {
			return SmsManager.getSmsManagerForSubscriptionId(7);
		}

		@Implementation
		protected ArrayList<String> divideMessage(String aText) {
			ArrayList<String> aParts = new ArrayList<>();
			for (int i = 0; i < aText.length(); i += aText.length() <= 70 ? 70 : 67)
				aParts.add(aText.substring(i, Math.min(aText.length(), i + (aText.length() <= 70 ? 70 : 67))));
			return aParts;
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = ShadowSplittingSmsManager.class)
	public void smsLoginSendsTheSmsAndLogsIn() throws Exception {
		TapRow(OpenContents(1001, "星河旅人", 4), 2);
		IdleUntil(() -> shadowOf(iReader).peekNextStartedActivity() != null);
		final Cmcc_Login aLogin = Robolectric.buildActivity(Cmcc_Login.class, shadowOf(iReader).getNextStartedActivity()).setup().get();
		final Dialog aPanel = ShadowDialog.getLatestDialog();
		aPanel.findViewById(R.id.autosms_register_cmccbtn).performClick();
		ShadowSmsManager.TextSmsParams aSms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		String aText = CmccBookstore$MCmccTempParam.GLoginParam.getString("cmccContent");
		assertEquals(CmccBookstore$MCmccTempParam.GLoginParam.getString("smsTo"), aSms.getDestinationAddress());
		assertEquals(aText, aSms.getText());
		aSms.getSentIntent().send(aLogin, Activity.RESULT_OK, null);
		StubServer.receiveSms("13900000002", aSms.getText());
		IdleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return aLogin.isFinishing() && ShadowDialog.getLatestDialog() != aPanel && ShadowDialog.getLatestDialog() instanceof EasyDialog;
		});
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
