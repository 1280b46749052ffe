package com.fenneLin.activityComm;

import static com.fenneLin.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.config.Config;
import com.fenneLin.resstore.IbookResstore;
import com.fenneLin.resstore.ResMeta$MResInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExtraReaderTest {
	@Before
	public void setUp() throws Exception {
		IbookResstore.Destroy();
		ResetStorage();
		StartServer();
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private static boolean HasFont(String aName) {
		List aFonts = Config.GetReadTtfs();
		for (int i = 0; aFonts != null && i < aFonts.size(); i++)
			if (aName.equals(((Map) aFonts.get(i)).get("name")) && new File((String) ((Map) aFonts.get(i)).get("path")).exists())
				return true;
		return false;
	}

	@Test
	public void listsStoreFontsAndInstallsADownloadedOne() throws Exception {
		ExtraReader aReader = Robolectric.buildActivity(ExtraReader.class).setup().get();
		ListView aList = (ListView) aReader.findViewById(R.id.extrareader_list_lv);
		ListAdapter aAdapter = aList.getAdapter();
		IdleUntil(() -> aAdapter.getCount() == 2);
		int aFont = ((ResMeta$MResInfo) aAdapter.getItem(0)).iType == IbookResstore.KRequestIdRes_ttf ? 0 : 1;
		assertEquals("清雅楷体", ((ResMeta$MResInfo) aAdapter.getItem(aFont)).iName);
		assertFalse(HasFont("清雅楷体"));

		aAdapter.getView(aFont, null, aList).findViewById(R.id.extrareader_item_down_btn).performClick();
		IdleUntil(() -> HasFont("清雅楷体"));
		View aRow = aAdapter.getView(aFont, null, aList);
		assertEquals("已安装", ((TextView) aRow.findViewById(R.id.extrareader_item_state_tv)).getText().toString());
		assertFalse(aRow.findViewById(R.id.extrareader_item_down_btn).isEnabled());
	}
}
