package com.fenneLin.read;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.fenneLin.config.Config$ReaderSec;
import com.fenneLin.views.AlignedTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 排版引擎: 把章节(段落)按可见宽度断行, 求出每行每个字的横坐标.
 * 内容是一串章节(Section), 每章是一段纯文本, 段落以'\n'分隔, 有章名的章首段排成标题行.
 * 字宽表和标点规则同AlignedTextView.
 */
public class TextLayout {
	public static final byte KLineText = 0;
	public static final byte KLineTitle = 1;
	
	private static final int KAsciiCharCount = 256;
	private static final int KChsSpecialSymbol = AlignedTextView.KSpecialChsEnd - AlignedTextView.KSpecialChsBegin + 1;
	private static final String KOpenMarks = "“‘（《〈「『【〔〖［｛＜(<[{";
	private static final String KAsciiCloseMarks = ",.;:!?)]}%";
	private static final String KSentenceEndMarks = "。！？…”」』）.!?\"':：";
	private static final String KIndent = "　　";

	public ArrayList<LineInfo> iLines = new ArrayList<LineInfo>();
	public ArrayList<Section> iParaInfos = new ArrayList<Section>();
	public int iFontSize;
	public float iChsCharWidth;
	public TextPaint iPaint;
	public TextPaint iHPaint;
	
	private int iVisibleWidth;
	private boolean iRemoveErrBreak;
	private float[][] iAsciiFontWidth = new float[2][];
	private float[][] iSpecialChsFontWidth = new float[2][];
	private float[] iChsWidth = new float[2];

	/** 一章内容: iText即GetText中这一章的文字; 有章名(iName)时, 首段是标题, 章名也是本章的锚点 */
	public static class Section {
		public String iName;
		public String iText;
		
		Section(Object aContent, String aName) {
			String aText = aContent.toString();
			iName = aName;
			iText = aText.endsWith("\n") ? aText : aText + "\n";
		}
		
		/** 本章的锚点: 章名 */
		public List<String> GetAnchor() {
			return iName == null ? Collections.<String>emptyList() : Collections.singletonList(iName);
		}
	}

	public static class PageInfo {
		public int iStartLineIndex = -1;
		public int iEndLineIndex = -1;
		public int iAdjustLineIndex = -1;
		public float iAdjustHeight;

		public void SetPageInfo(int aStart, int aEnd) {
			iStartLineIndex = aStart;
			iEndLineIndex = aEnd;
			iAdjustLineIndex = -1;
		}

		public void assign(PageInfo aOther) {
			iStartLineIndex = aOther.iStartLineIndex;
			iEndLineIndex = aOther.iEndLineIndex;
			iAdjustLineIndex = aOther.iAdjustLineIndex;
			iAdjustHeight = aOther.iAdjustHeight;
		}

		public PageInfo clone() {
			PageInfo aInfo = new PageInfo();
			aInfo.assign(this);
			return aInfo;
		}
	}

	public static class LineInfo {
		public byte iType;
		public String iLineText;
		public int iCharCount;
		public int iHeadSpCount;
		public int iEndSpCount;
		/** 每个字的左边x(相对左边距), 共iCharCount+1项, 末项为最后一个字的右边 */
		public float[] iTextPos;
		public int iStartPos;
		public float iTop;
		public int iHeight;
		public int iWidth;
		public int iLeft;
		public boolean iCrlfLine;
		public boolean iIntervalColor;
		public Section iExtraParam;
		boolean iPageBreak;
		boolean iAnchor;

		public boolean IsPageBreak() {
			return iPageBreak;
		}

		public boolean IsPageBreakWithLayout() {
			return iPageBreak;
		}

		public boolean IsInternalAnchor() {
			return iAnchor;
		}

		/** 纯文本章节里没有链接和图片 */
		public boolean IsHyperLink() {
			return false;
		}

		public Object GetInternalHyperLink() {
			return null;
		}

		public Object GetExternalHyperLink() {
			return null;
		}

		public Bitmap GetBitmap() {
			return null;
		}
	}

	public TextLayout(int aVisibleWidth, int aVisibleHeight) {
		iVisibleWidth = aVisibleWidth;
		iPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		iHPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		iHPaint.setFakeBoldText(true);
		SetFontSize((int) iPaint.getTextSize());
	}

	public static boolean isTextTitle(byte aType) {
		return aType == KLineTitle;
	}

	public static String GetText(List aParas) {
		StringBuilder aSb = new StringBuilder();
		for (Object aSection : aParas)
			aSb.append(((Section) aSection).iText);
		return aSb.toString();
	}

	/** 没有图片行, 无需缓存 */
	public static void SaveDisplayImgCache() {
	}

	public TextPaint GetTextPaint(byte aType) {
		return isTextTitle(aType) ? iHPaint : iPaint;
	}

	public float GetFontSize(byte aType) {
		return GetTextPaint(aType).getTextSize();
	}

	public void SetFontSize(int aSize) {
		iFontSize = aSize;
		iPaint.setTextSize(aSize);
		iHPaint.setTextSize(aSize * 1.25f);
		InitFontSizeTable();
	}

	public void SetTypeface(Typeface aTypeface) {
		iPaint.setTypeface(aTypeface);
		iHPaint.setTypeface(aTypeface);
	}

	public void SetVisibleWidth(int aWidth, int aHeight) {
		iVisibleWidth = aWidth;
	}

	public void SetRemoveErrBreak(boolean aOn) {
		iRemoveErrBreak = aOn;
	}

	/** 字宽表: 0..255, 0x2010..0x2026, 其余按一个汉字宽 */
	public void InitFontSizeTable() {
		for (int t = 0; t < 2; t++) {
			TextPaint aPaint = t == 0 ? iPaint : iHPaint;
			char[] aChars = new char[KAsciiCharCount];
			for (int i = 0; i < KAsciiCharCount; i++)
				aChars[i] = (char) i;
			float[] aWidths = new float[KAsciiCharCount];
			aPaint.getTextWidths(aChars, 0, KAsciiCharCount, aWidths);
			iAsciiFontWidth[t] = aWidths;
			aChars = new char[KChsSpecialSymbol];
			for (int i = 0; i < KChsSpecialSymbol; i++)
				aChars[i] = (char) (AlignedTextView.KSpecialChsBegin + i);
			aWidths = new float[KChsSpecialSymbol];
			aPaint.getTextWidths(aChars, 0, KChsSpecialSymbol, aWidths);
			iSpecialChsFontWidth[t] = aWidths;
			iChsWidth[t] = aPaint.measureText("国");
		}
		iChsCharWidth = iChsWidth[0];
	}

	private float GetCharWidth(int aTable, char c) {
		if (c < KAsciiCharCount)
			return iAsciiFontWidth[aTable][c];
		else if (c >= AlignedTextView.KSpecialChsBegin && c <= AlignedTextView.KSpecialChsEnd)
			return iSpecialChsFontWidth[aTable][c - AlignedTextView.KSpecialChsBegin];
		return iChsWidth[aTable];
	}

	/** 不能出现在行首的标点(各种收尾标点) */
	public static boolean IsLineStartForbidden(char c) {
		if (KOpenMarks.indexOf(c) >= 0)
			return false;
		return (c >= AlignedTextView.KFullwidthMarkBegin && c <= AlignedTextView.KFullwidthMarkEnd && !Character.isLetterOrDigit(c))
				|| (c >= AlignedTextView.KCjkMarkBegin && c <= AlignedTextView.KCjkMarkEnd)
				|| (c >= AlignedTextView.KSpecialChsBegin && c <= AlignedTextView.KSpecialChsEnd)
				|| KAsciiCloseMarks.indexOf(c) >= 0;
	}

	private static boolean IsBlank(char c) {
		return c <= ' ' || c == '　';
	}

	private static boolean IsLatin(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c >= 0xC0 && c <= 0x24F);
	}

	public long SetParaInfos(Object aInfo, int aPosIndex, String aName) {
		iParaInfos.clear();
		Section aSection = new Section(aInfo, aName);
		iParaInfos.add(aSection);
		return aSection.iText.length();
	}

	public long AppendParaInfos(Object aInfo, int aAlignType, String aName) {
		Section aSection = new Section(aInfo, aName);
		iParaInfos.add(aSection);
		return aSection.iText.length();
	}

	/** 在第aPosition章前插入; 返回插入的字数, 即后面内容位置的偏移量 */
	public long InsertParaInfos(Object aInfo, int aPosition, String aName) {
		Section aSection = new Section(aInfo, aName);
		iParaInfos.add(Math.max(0, Math.min(aPosition, iParaInfos.size())), aSection);
		return aSection.iText.length();
	}

	public void RemoveHeadSection(int aNum) {
		for (int i = 0; i < aNum && !iParaInfos.isEmpty(); i++)
			iParaInfos.remove(0);
	}

	public void RemoveTailSection(int aNum) {
		for (int i = 0; i < aNum && !iParaInfos.isEmpty(); i++)
			iParaInfos.remove(iParaInfos.size() - 1);
	}

	public void ProcessIntervalColor(boolean aEnabled, int aStartLineIndex, boolean aStartColor) {
		int aStart = Math.max(aStartLineIndex, 0);
		for (int i = 0; i < iLines.size(); i++)
			iLines.get(i).iIntervalColor = aEnabled && (aStartColor ^ (((i - aStart) & 1) != 0));
	}

	public void Recycle() {
		iLines.clear();
		iParaInfos.clear();
	}

	/** 全部重新断行; iStartPos是行首字在GetText(iParaInfos)中的位置, 跨章连续 */
	public void RequestLayout() {
		iLines.clear();
		int aBase = 0;
		for (Section aSection : iParaInfos) {
			int aFirstLine = iLines.size();
			LayoutSection(aSection, aBase);
			if (iLines.size() > aFirstLine) {
				iLines.get(aFirstLine).iAnchor = aSection.iName != null;
				iLines.get(iLines.size() - 1).iPageBreak = true;
			}
			aBase += aSection.iText.length();
		}
	}

	private void LayoutSection(Section aSection, int aBase) {
		String aText = aSection.iText;
		int aLen = aText.length();
		StringBuilder aPara = new StringBuilder();
		int[] aSrc = new int[aLen + KIndent.length()];
		int aStart = 0;
		while (aStart < aLen) {
			int aEnd = aText.indexOf('\n', aStart);
			if (aEnd < 0)
				aEnd = aLen;
			boolean aTitle = aStart == 0 && aSection.iName != null;
			// 段首空白去掉, 段尾空白和'\r'也去掉
			int s = aStart, e = aEnd;
			while (s < e && IsBlank(aText.charAt(s)))
				s++;
			while (e > s && IsBlank(aText.charAt(e - 1)))
				e--;
			if (s == e) {
				if (!Config$ReaderSec.iFilterSpLine && !aTitle && aPara.length() == 0)
					AddLine(aSection, KLineText, "", aBase + aStart, new float[]{0}, 0, 0, true);
				aStart = aEnd + 1;
				continue;
			}
			if (aPara.length() == 0 && !aTitle && Config$ReaderSec.iPrgInded) {
				aPara.append(KIndent);
				for (int k = 0; k < KIndent.length(); k++)
					aSrc[k] = Math.max(s - KIndent.length() + k, 0);
			}
			for (int k = s; k < e; k++) {
				aSrc[aPara.length()] = k;
				aPara.append(aText.charAt(k));
			}
			aStart = aEnd + 1;
			// 去除错误换行: 段尾不是句末标点且后面还有文字的, 与下一段接上
			if (iRemoveErrBreak && !aTitle && aStart < aLen && KSentenceEndMarks.indexOf(aText.charAt(e - 1)) < 0
					&& !IsBlank(aText.charAt(aStart)))
				continue;
			BreakParagraph(aSection, aTitle ? KLineTitle : KLineText, aPara, aSrc, aBase);
			aPara.setLength(0);
		}
		if (aPara.length() > 0)
			BreakParagraph(aSection, KLineText, aPara, aSrc, aBase);
	}

	private void BreakParagraph(Section aSection, byte aType, CharSequence aPara, int[] aSrc, int aBase) {
		int aTable = isTextTitle(aType) ? 1 : 0;
		int n = aPara.length();
		float aDistance = Config$ReaderSec.iCharDistance;
		float[] w = new float[n];
		for (int i = 0; i < n; i++)
			w[i] = GetCharWidth(aTable, aPara.charAt(i));
		int aHeadSp = 0;
		while (aHeadSp < n && aHeadSp < KIndent.length() && aPara.charAt(aHeadSp) == '　')
			aHeadSp++;
		int i = 0;
		while (i < n) {
			// 行首空格(英文换行处)不要
			if (i > 0)
				while (i < n && aPara.charAt(i) == ' ')
					i++;
			if (i >= n)
				break;
			int j = i;
			float aWidth = 0;
			while (j < n) {
				if (IsLatin(aPara.charAt(j))) {
					int k = j;
					float aWordWidth = 0;
					while (k < n && IsLatin(aPara.charAt(k)))
						aWordWidth += w[k++] + aDistance;
					if (aWidth + aWordWidth - aDistance <= iVisibleWidth) {
						aWidth += aWordWidth;
						j = k;
						continue;
					}
					if (aWidth > 0)
						break;
					// 单词比一行还长, 只好逐字断开
					while (j < k && (j == i || aWidth + w[j] <= iVisibleWidth))
						aWidth += w[j++] + aDistance;
					break;
				}
				if (aWidth + w[j] > iVisibleWidth && j > i)
					break;
				aWidth += w[j] + aDistance;
				j++;
			}
			if (j < n) {
				// 行首不放收尾标点: 把本行末尾的字连同标点一起移到下一行
				int k = j;
				while (k > i + 1 && IsLineStartForbidden(aPara.charAt(k)))
					k--;
				while (k < j && k > i + 1 && IsLatin(aPara.charAt(k)) && IsLatin(aPara.charAt(k - 1)))
					k--;
				// 开头标点不留在行尾
				while (k > i + 1 && KOpenMarks.indexOf(aPara.charAt(k - 1)) >= 0)
					k--;
				if (!IsLineStartForbidden(aPara.charAt(k)))
					j = k;
			}
			int aCount = j - i;
			int aEndSp = 0;
			while (aEndSp < aCount && aPara.charAt(j - 1 - aEndSp) == ' ')
				aEndSp++;
			float[] aPos = new float[aCount + 1];
			float x = 0;
			for (int k = 0; k < aCount; k++) {
				aPos[k] = x;
				x += w[i + k] + aDistance;
			}
			aPos[aCount] = aPos[aCount - 1] + w[j - 1];
			boolean aLast = j >= n;
			if (!aLast)
				Justify(aPara, i, aCount - aEndSp, w, aPos);
			AddLine(aSection, aType, aPara.subSequence(i, j).toString(), aBase + aSrc[i], aPos,
					i == 0 ? aHeadSp : 0, aEndSp, aLast);
			i = j;
		}
	}

	/**
	 * 两端对齐: 把剩余宽度分给字间(英文行分给空格), 使最后一个字的右边正好在可见宽度处;
	 * 行尾空格收在右边界上.
	 */
	private void Justify(CharSequence aPara, int aFrom, int aCount, float[] w, float[] aPos) {
		if (aCount < 1)
			return;
		float aSpare = iVisibleWidth - (aPos[aCount - 1] + w[aFrom + aCount - 1]);
		if (aCount <= 1 || aSpare <= 0)
			return;
		int aSpaces = 0;
		boolean aLatin = false;
		for (int k = 1; k < aCount; k++) {
			char c = aPara.charAt(aFrom + k);
			if (c == ' ')
				aSpaces++;
			else if (IsLatin(c))
				aLatin = true;
		}
		float aShift = 0;
		for (int k = 1; k < aCount; k++) {
			if (aLatin && aSpaces > 0) {
				if (aPara.charAt(aFrom + k) == ' ')
					aShift += aSpare / aSpaces;
			} else
				aShift = aSpare * k / (aCount - 1);
			aPos[k] += aShift;
		}
		for (int k = aCount; k < aPos.length; k++)
			aPos[k] = iVisibleWidth;
	}

	private void AddLine(Section aSection, byte aType, String aText, int aStartPos, float[] aPos, int aHeadSp, int aEndSp, boolean aCrlf) {
		LineInfo aLine = new LineInfo();
		aLine.iType = aType;
		aLine.iLineText = aText;
		aLine.iCharCount = aText.length();
		aLine.iTextPos = aPos;
		aLine.iStartPos = aStartPos;
		aLine.iHeadSpCount = aHeadSp;
		aLine.iEndSpCount = aEndSp;
		aLine.iCrlfLine = aCrlf;
		aLine.iHeight = (int) Math.ceil(-GetTextPaint(aType).ascent());
		aLine.iWidth = iVisibleWidth;
		aLine.iExtraParam = aSection;
		iLines.add(aLine);
	}

	/**
	 * drawPosText的坐标: 每字一对(x, 基线y). 数组留到4*iCharCount, 因为选择绘制时会把后半段
	 * 整段(iCharCount*2个)挪到数组开头.
	 */
	public float[] buildTextPositions(LineInfo aLine, float aX, float aY) {
		float[] aPos = new float[aLine.iCharCount * 4];
		for (int k = 0; k < aLine.iCharCount; k++) {
			aPos[k * 2] = aX + aLine.iTextPos[k];
			aPos[k * 2 + 1] = aY;
		}
		return aPos;
	}
}
