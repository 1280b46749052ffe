package com.fenneLin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonResourceTest {
	private final Context iContext = RuntimeEnvironment.getApplication();
	private final Resources iRes = iContext.getResources();

	@After
	public void tearDown() {
		CommonResource.Destroy();
	}

	@Test
	public void defaultSkinLoadsColoursImagesAndAnims() {
		CommonResource.InitResources();
		CommonResource aRes = CommonResource.Instance();
		assertEquals(iRes.getColor(R.color.titlecolor), aRes.iSkinColors[0]);
		assertEquals(iRes.getColor(R.color.linktext_color), aRes.iSkinColors[10]);
		assertEquals(iRes.getColor(R.color.highlight), aRes.iHighlightColor);
		assertNotNull(aRes.iToolbarInFromBottomAnim);
		assertNotNull(aRes.iDefThumb);
		// built-in images are found through the numeric ids written in KInnerResId
		assertNotNull(aRes.GetDrawable(CommonResource.KIndex_Titlebg));
		assertNotNull(aRes.GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
	}

	@Test
	public void customSkinTakesFileColoursAndFallsBackForTheRest() throws Exception {
		File aDir = new File(iContext.getFilesDir(), "blue");
		aDir.mkdirs();
		FileWriter aOut = new FileWriter(new File(aDir, "colors.xml"));
		aOut.write("<resources><color name=\"TitleColor\">#80FF0000</color><color name=\"ButtonColor\">#FF00FF00</color></resources>");
		aOut.close();
		CommonResource.KCustomSkinName = "blue";
		CommonResource.InitResources();
		CommonResource aRes = CommonResource.Instance();
		assertEquals(0xFFFF0000, aRes.iSkinColors[0]);
		assertEquals(0xFF00FF00, aRes.iSkinColors[1]);
		assertEquals(iRes.getColor(R.color.listitem_textcolor), aRes.iSkinColors[2]);
	}
}
