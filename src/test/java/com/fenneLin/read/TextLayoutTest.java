package com.fenneLin.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenneLin.config.Config$ReaderSec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayoutTest {
	private static final String KClosing = "，。、；：？！”’）》」』…";

	@After
	public void tearDown() {
		Config$ReaderSec.iPrgInded = false;
		Config$ReaderSec.iCharDistance = 0;
	}

	@Test
	public void linesStayInsideTheWidthAndNeverStartWithAClosingMark() {
		Config$ReaderSec.iPrgInded = true;
		Config$ReaderSec.iCharDistance = 2;
		StringBuilder aText = new StringBuilder();
		for (int i = 0; i < 6; i++)
			aText.append("他说：“今天下雨了，我们不去。”她问：“为什么？”……Hello world, it rains again.\n");
		for (int aWidth = 150; aWidth < 420; aWidth += 7) {
			TextLayout aLayout = new TextLayout(aWidth, 800);
			aLayout.SetFontSize(24);
			aLayout.AppendParaInfos("第一章\n" + aText, 0, "第一章");
			aLayout.AppendParaInfos("第二章\n" + aText, 0, "第二章");
			aLayout.RequestLayout();
			String aAll = TextLayout.GetText(aLayout.iParaInfos);
			int aChapterEnds = 0;
			for (TextLayout.LineInfo aLine : aLayout.iLines) {
				float aRight = aLine.iTextPos[aLine.iCharCount];
				assertTrue(aLine.iLineText + " is " + aRight + " wide", aRight <= aWidth + 0.01f);
				// lines inside a paragraph are justified to the full width
				if (!aLine.iCrlfLine)
					assertEquals(aWidth, aRight, 0.5f);
				assertTrue(aLine.iLineText, KClosing.indexOf(aLine.iLineText.charAt(aLine.iHeadSpCount)) < 0);
				// positions stay continuous across chapters: each line is found at iStartPos in the whole text
				assertEquals(aAll.substring(aLine.iStartPos + aLine.iHeadSpCount, aLine.iStartPos + aLine.iCharCount),
						aLine.iLineText.substring(aLine.iHeadSpCount));
				if (aLine.IsPageBreak())
					aChapterEnds++;
			}
			assertEquals(2, aChapterEnds);
		}
	}

	@Test
	public void anIndentedFirstLineStartsInsideItsOwnChapter() {
		Config$ReaderSec.iPrgInded = true;
		TextLayout aLayout = new TextLayout(300, 800);
		aLayout.SetFontSize(24);
		long aSecondStart = aLayout.AppendParaInfos("第一章\n雨停了。", 0, "第一章");
		aLayout.AppendParaInfos("\n第二章的第一段。", 0, "第二章");
		aLayout.RequestLayout();
		TextLayout.LineInfo aLine = aLayout.iLines.get(aLayout.iLines.size() - 1);
		assertEquals("　　第二章的第一段。", aLine.iLineText);
		assertTrue(String.valueOf(aLine.iStartPos), aLine.iStartPos >= aSecondStart);
	}
}
