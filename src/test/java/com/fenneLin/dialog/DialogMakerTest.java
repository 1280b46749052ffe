package com.fenneLin.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogMakerTest {
	private final List<Object[]> iCalls = new ArrayList<>();
	private final EasyDialog$EasyDialogClickedLinstener iListener = new EasyDialog$EasyDialogClickedLinstener() {
		public void onButtonClick(EasyDialog aDialog, Object aData, Object aInfo, int aWhich) {
			iCalls.add(new Object[] { aData, aWhich });
		}

		public void onListItemClick(EasyDialog aDialog, Object aData, Object aInfo, int aWhich) {
			iCalls.add(new Object[] { aInfo, aWhich });
		}
	};
	private final Activity iActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void alertShowsMessageAndButtonClickGivesItsIndex() {
		String aUserInfo = "order-7";
		EasyDialog aDialog = DialogMaker.createAlertDialog(iActivity, DialogMaker.DIALOG_STYLE_ALERT_DEFAULT, 0, "提示",
				"重新下载本章吗？", new String[] { "确定", "取消" }, iListener, aUserInfo, false);
		aDialog.show();
		assertEquals("重新下载本章吗？", ((TextView) aDialog.findViewById(R.id.dialog_text)).getText().toString());
		LinearLayout aButtons = (LinearLayout) aDialog.findViewById(R.id.dialog_button_apnl);
		assertEquals("取消", ((Button) aButtons.getChildAt(1)).getText().toString());
		aButtons.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, iCalls.size());
		assertSame(aUserInfo, iCalls.get(0)[0]);
		assertEquals(1, iCalls.get(0)[1]);
	}

	@Test
	public void singleChoiceRowUsesPinnedLayoutAndReportsCheckedItem() {
		EasyDialog aDialog = DialogMaker.createListDialog(iActivity, DialogMaker.DIALOG_STYLE_LIST_SINGLE_CHOICE, 0, "字号",
				new String[] { "小", "中", "大" }, new boolean[] { false, true, false }, new String[] { "确定" }, iListener, null);
		aDialog.show();
		ListView aList = aDialog.getListView();
		assertTrue(aList.getAdapter().getView(2, null, aList) instanceof CheckedTextView);
		aList.performItemClick(null, 2, 2);
		Object[] aInfo = (Object[]) iCalls.get(0)[0];
		assertEquals("大", aInfo[0]);
		assertEquals(Boolean.TRUE, aInfo[1]);
		assertEquals(2, iCalls.get(0)[1]);
	}

	@Test
	public void preselectedSingleChoiceRowStaysSelected() {
		boolean[] aSelected = { true, false };
		EasyDialog aDialog = DialogMaker.createListDialog(iActivity, DialogMaker.DIALOG_STYLE_LIST_SINGLE_CHOICE, 0, "字号",
				new String[] { "小", "中" }, aSelected, new String[] { "确定" }, iListener, null);
		aDialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(aSelected[0]);
		assertTrue(aDialog.getListView().isItemChecked(0));
	}
}
