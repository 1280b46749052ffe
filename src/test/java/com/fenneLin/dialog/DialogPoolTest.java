package com.fenneLin.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogPoolTest {
	private DialogInterface iCancelled;

	@Test
	public void backKeyCancelsWaitDialogThroughCallersListener() {
		Activity aActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog aDialog = DialogPool.ShowNoResWaitDlg(aActivity, "正在加载", (DialogInterface.OnCancelListener) aDlg -> iCancelled = aDlg);
		DialogPool.UpdateWaitDlgTip(aDialog, "短信已发送，请稍候", "(25)");
		assertTrue(aDialog.isShowing());
		aDialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(aDialog, iCancelled);
		assertFalse(aDialog.isShowing());
	}
}
