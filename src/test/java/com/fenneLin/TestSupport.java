package com.fenneLin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;
import com.fenneLin.filetransfer.ResDownloadHelper;
import com.fenneLin.netdata.MDataUpdateNotify;
import com.fenneLin.views.PageTextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** What the tests share: the stand-in server, waiting on the main looper, finding views. */
public class TestSupport {
	/** a fresh book.db, the preferences of this test's application and the store's list of what it installed (all static) */
	public static void ResetStorage() {
		BooksDatabase.Destroy();
		Config.gGlobalPref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		ResDownloadHelper.getInstance().reloadInstalledRes();
	}

	/** Starts the stand-in server and points the JVM proxy at it; returns its port. */
	public static int StartServer() throws Exception {
		int aPort = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(aPort));
		return aPort;
	}

	/** Idles the main looper until aDone holds, ten seconds at most; tells whether it does. */
	public static boolean WaitFor(Callable<Boolean> aDone) throws Exception {
		for (int i = 0; i < 400 && !aDone.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return aDone.call();
	}

	public static void IdleUntil(Callable<Boolean> aDone) throws Exception {
		assertTrue(WaitFor(aDone));
	}

	public static View FindText(View aView, String aText) {
		if (aView instanceof TextView && aText.equals(((TextView) aView).getText().toString()))
			return aView;
		for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
			View aFound = FindText(((ViewGroup) aView).getChildAt(i), aText);
			if (aFound != null)
				return aFound;
		}
		return null;
	}

	public static PageTextView Page(TextReader aReader) {
		return (PageTextView) ((ViewGroup) aReader.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The reader's menu key, then its menu item titled aItem. */
	public static void PickMenu(TextReader aReader, String aItem) {
		aReader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Menu aMenu = shadowOf(aReader).getOptionsMenu();
		for (int i = 0; i < aMenu.size(); i++)
			if (aItem.equals(aMenu.getItem(i).getTitle().toString()))
				aMenu.performIdentifierAction(aMenu.getItem(i).getItemId(), 0);
	}

	public static void ClearActivities() {
		while (!ActivityStack.ActivityStackEmpty())
			ActivityStack.getActivityStack().popActivity(ActivityStack.getActivityStack().topActivity());
	}

	/** An observer that keeps each reply as {request id, code, data, extras}. */
	public static class Replies extends ArrayList<Object[]> implements MDataUpdateNotify {
		@Override
		public boolean OnNewDataArrived(int aReqId, int aErrCode, Object aData, Object... aArgs) {
			add(new Object[]{aReqId, aErrCode, aData, aArgs});
			return true;
		}

		/** The next reply. */
		public Object[] Await() throws Exception {
			WaitFor(() -> !isEmpty());
			return remove(0);
		}
	}
}
