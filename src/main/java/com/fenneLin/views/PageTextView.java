package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.config.Config;
import com.fenneLin.read.TextLayout;
import java.util.Stack;

public class PageTextView extends SurfaceView implements SurfaceHolder.Callback{
	private SurfaceHolder iHolder;

	public int iWidth;
	public int iHeight;
	public int iOldWidth;
	public int iChangeSizeType;
	private int iBookHeadPageType = -1;
	
	
	public int iMarginHorizontal = 12;//边距宽度,单位为像素
	public int iMarginTop = 6;//上边保留边距,单位为像素
	public int iMarginBottom = 10;//需要保留底部边距,单位为像素
	
	private static final int KPageCanvasCount = 2;//用于缓存Bitmap的个数，在页面向下翻页时用到
	private static final float KFACTOR = 1.0f;
	private static final float KIMGFACTOR = 0.33f;
	
	private static final int KSelectTextColor = -2036225;
	private static final int KSelectBgColor = -16749900;
	private static final int KSelectTextColorNight = -8937294;
	private static final int KSelectBgColorNight = -13026238;
	private int iTextColor = Color.BLACK;
	private int iBgColor = Color.WHITE;
	private int iIntervalBgColor = -1329281852;
	private int iHyperLinkColor;
	private int iUnderLineType = 0;
	private boolean iLineIsIntervalBgColor = false;
	private Path iPath = new Path();
	private PathEffect iDashUnderLineEffects = new DashPathEffect(new float[]{8, 5, 8, 5}, 1.0f);
	private PathEffect iDotUnderLineEffects = new DashPathEffect(new float[]{2, 5, 2, 5}, 1.0f);
	private PathEffect iDotDashUnderLineEffects = new DashPathEffect(new float[]{2, 5, 20, 5, 2}, 1.0f);
	
	public int iPageEdgeWidth;
	Bitmap[] iPageBitmap;
	private Canvas[] iPageCanvas;
	private Bitmap iPageEdgeBitmap;
	private Canvas iPageEdgeCanvas;
	private GradientDrawable iPageEdgeShadow;
	private boolean[] iPageEdgeRefreshFlag=new boolean[3];
	private Rect iCanvasRect=new Rect();
	private Rect iClipRect=new Rect();
	private static final int KEdgeShadowWidth = 12;
	public boolean iBookBegin;
	public boolean iBookBeginOld;
	public boolean iPageBegin;
	public boolean iPageEof;
	int iActivePageIndex=0;
	int iOldActivePageIndex=0;
	private Matrix iMatrix=null;

	private OnScrollChangedListener iScrollListener;
	private int iLineIndexOfLastPage;
	private float iStartPosOfLastPage;

	private int iBatteryFontSize;
	private int iPercentFontSize;
	private TextPaint iPercentPaint;
	private TextLayout iTextLayout;	
	private TextLayout.PageInfo iCurrPageInfo = new TextLayout.PageInfo();	
	private TextLayout.PageInfo iNextPageInfo = new TextLayout.PageInfo();
	private Stack iPrePageStack = new Stack();
	private int iLineSpace;	
	private int iParaSpace;
	private int iPageSpace;
	private float iParaSpaceRate;	
	private float iExtraLineSpace;
	private int  iVisibleEndLineIndex = -1;
	private int  iTopCharPos = Integer.MIN_VALUE;
	private float iPageBottomSpace;
	private int iUnderLineSpace;
	public int iPageLinesCount;
	private float iChapterWidth;
	
	
	float iStartPos;
	float iScrollDYOffset;
	boolean iScrollPage=false;
	Scroller iScroller;
	int iTimeCount;
	private int iPageBreakLineIndex=Integer.MIN_VALUE;
	
	public static final int KMsg_OpenImage = 50000;
	public static final int KMsg_GotoInternalHyperLink = KMsg_OpenImage + 1;
	public static final int KMsg_GotoExternalHyperLink = KMsg_OpenImage + 2;
	public static final int KMsg_ReadinfoSetting = KMsg_OpenImage + 3;
	///增加显示笔记编辑窗口、显示笔记信息消息
	public static final int KMsg_ShowRemarkEdit = KMsg_OpenImage + 4;
	public static final int KMsg_ShowRemarkTip = KMsg_OpenImage + 5;
	private Handler iNotifyHandler = null;
	private boolean iDrawCache=true;
	/**Surface是否已经被初始化*/
	private boolean iSurfaceInited=false;
	
	int iAnimReason;
	GradientDrawable iAnimBorderDrawable;
	GradientDrawable iAnimBottomBorderDrawable;
	TrueBookAnim iTrueBookAnim;
	PointF mTouch=new PointF();
	boolean iFirstMoveEvent;
	
	private int iSelectStart=-1;
	private int iSelectStartLine=-1;
	private int iSelectEnd=-1;
	private int iSelectEndLine=-1;

	private StringBuilder iPercentSb=new StringBuilder(10);
	private double iPercent;
	private int iBatteryInfo=100;
	private Rect iTopBatteryRect=new Rect();
	private Rect iTopBatteryHeadRect=new Rect();
	private Rect iBottomBatteryRect=new Rect();
	private Rect iBottomBatteryHeadRect=new Rect();
	private float iTextYPosTop=0;
	private Time iTime=new Time();
	private Handler iTimerHandler;
	private String iCurDateStr;
	
	private static final int KMsgAutoRead0 = 1;
	private static final int KMsgAutoRead1 = KMsgAutoRead0+1;	
	private int iPercentTextColor;
	private int iAutoCountTextColor;
	private String iChapterNameOrg="";
	private String iChapterName="";
	private int[] iChapterPos=new int[2];
	private String iBookName="";
	private boolean iAutoReading;
	private boolean iAutoReadingPaused;
	private int iTitleBarHeight;
	private int iOldTitleBarHeight;
	private int iPercentBarHeight;
	private int iOldPercentBarHeight;
	private float iTextYPos;
	private float iAutoReadStep;
	private float iAutoReadYOffset;
	private float iOldScrollYOffset;
	private Rect iBookCoverRect;
	private BitmapDrawable iBgBitmapDrawable;
	private TextPaint iFadingPaint;
	Bitmap iBgBitmap;
	private int iBatteryRectHeight;
	boolean iDragFromRight;
	boolean iHasNextPage;
	private boolean iPageDown=true;

	TextReader iTextReader;
	
	public PageTextView(Context context, int width, int height, TextReader aActivity){
		super(context);
		iWidth=width;
		iOldWidth=iWidth;
		iHeight=height;
		iChangeSizeType=0;
		iTextReader=aActivity;
		initialize();		
	}
	
	// Lays out the lines of the current page, spreading leftover height as extra line space; returns the page's last line index
	private int CalcExtraLineSpace(float aTop) {
		if(iTextLayout.iLines.size() > 0) {
			iExtraLineSpace = 0;			
			float aVisibleHeight;
			float aHeight=0;
			float aLineSpace=0;
			boolean aRealPageFeed = Config.ReaderSec.iCharpterNewBegin && Config.ReaderSec.iReadMode!=1;
			
			aVisibleHeight = iHeight - iMarginTop - iMarginBottom - iPercentBarHeight - iTitleBarHeight;
			if(iCurrPageInfo.iStartLineIndex != -1 && iCurrPageInfo.iEndLineIndex != -1) {
				int i = iCurrPageInfo.iStartLineIndex;
				for(; i <= iCurrPageInfo.iEndLineIndex; ++i) {
					TextLayout.LineInfo lineInfo = (TextLayout.LineInfo)iTextLayout.iLines.get(i); 
					aHeight += lineInfo.iHeight;
					aLineSpace = lineInfo.iCrlfLine?iParaSpace:iLineSpace;
					if(lineInfo.IsPageBreakWithLayout()) {
						if(!aRealPageFeed)
							aLineSpace += iPageSpace;
					} else if(lineInfo.IsPageBreak())
						aLineSpace += iPageSpace;
					aHeight += aLineSpace;
				} 
				// The spacing after the page's last line is left out, since nothing follows it on
				// this page. If the lines still overflow, only the line named by iAdjustLineIndex
				// is cut down to fit.
				if(aHeight - aLineSpace > aVisibleHeight) {//超出显示区域
					if(iCurrPageInfo.iAdjustLineIndex == iCurrPageInfo.iStartLineIndex) {
						TextLayout.LineInfo lineInfo = (TextLayout.LineInfo)iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
						// The first line keeps a quarter of the font size more than an exact fit.
						// For example, height 100, overflow 30 and font size 20 give 100 - (30 -
						// 5) = 75.
						iCurrPageInfo.iAdjustHeight = lineInfo.iHeight - (aHeight - aLineSpace - aVisibleHeight - iTextLayout.iFontSize/4);
					}else if(iCurrPageInfo.iAdjustLineIndex == iCurrPageInfo.iEndLineIndex) {
						TextLayout.LineInfo lineInfo = (TextLayout.LineInfo)iTextLayout.iLines.get(iCurrPageInfo.iEndLineIndex);
						iCurrPageInfo.iAdjustHeight = lineInfo.iHeight - (aHeight - aLineSpace - aVisibleHeight);
					}
				} else {
					iCurrPageInfo.iAdjustLineIndex = -1;
					// Leftover height is spread over the gaps only when the page is nearly full,
					// so a short page keeps normal spacing.
					if(aHeight > aVisibleHeight - iTextLayout.GetFontSize((byte) 31)) {
						float aUsedHeight = aHeight - aLineSpace + iPageBottomSpace;
						if(i - iCurrPageInfo.iStartLineIndex > 1)
							iExtraLineSpace = (aVisibleHeight - aUsedHeight) / (i - iCurrPageInfo.iStartLineIndex - 1);
					}
				}
				
				// The second pass writes each line's top using the adjusted height and the spread
				// spacing.
				for(int j = iCurrPageInfo.iStartLineIndex; j <= iCurrPageInfo.iEndLineIndex; ++j) {
					TextLayout.LineInfo lineInfo = (TextLayout.LineInfo)iTextLayout.iLines.get(j);
					lineInfo.iTop = aTop;					
					aHeight = iCurrPageInfo.iAdjustLineIndex != j ? lineInfo.iHeight : iCurrPageInfo.iAdjustHeight;
					aLineSpace = lineInfo.iCrlfLine?iParaSpace:iLineSpace;
					aTop += (aHeight + aLineSpace + (lineInfo.IsPageBreak() && !aRealPageFeed ? iPageSpace : 0) + iExtraLineSpace);
					
				} 
				return iCurrPageInfo.iEndLineIndex;
			} else if(iCurrPageInfo.iEndLineIndex == -1 && iCurrPageInfo.iStartLineIndex !=-1) {
				iCurrPageInfo.iAdjustLineIndex = -1; 
				TextLayout.LineInfo lineInfo;
				int end = iTextLayout.iLines.size();
				int i = iCurrPageInfo.iStartLineIndex;
				boolean aAdjusted = false;
				for(; i < end; ++i) {
					lineInfo = (TextLayout.LineInfo)iTextLayout.iLines.get(i); 
					aHeight += lineInfo.iHeight;
					if(aHeight > aVisibleHeight){
						// A type 10 line that overflows by less than KIMGFACTOR of its height is
						// shrunk and kept. For example, height 300 and overflow 90 is under 99, so
						// it is drawn 210 high. Otherwise it is dropped and starts the next page.
						if (lineInfo.iType == 10 && aHeight - aVisibleHeight < lineInfo.iHeight * KIMGFACTOR) {
							iCurrPageInfo.iAdjustHeight = lineInfo.iHeight - (aHeight - aVisibleHeight);
							iCurrPageInfo.iAdjustLineIndex = i;						
							++i;
							aAdjusted = true;
						} else {
							aHeight -= lineInfo.iHeight;
						}
						break;
					} 
					aLineSpace = lineInfo.iCrlfLine?iParaSpace:iLineSpace;					
					if(lineInfo.IsPageBreakWithLayout())
						if(aRealPageFeed) {					
							aHeight += aLineSpace;
							++i;
							break;
						}
						else
							aLineSpace += iPageSpace;
					else if(lineInfo.IsPageBreak())
						aLineSpace += iPageSpace;
					aHeight += aLineSpace;
				} 
				if(!aAdjusted && aHeight > aVisibleHeight - iTextLayout.GetFontSize((byte) 31)) {
					float aUsedHeight = aHeight - aLineSpace + iPageBottomSpace;
					if(i - iCurrPageInfo.iStartLineIndex > 1)
						iExtraLineSpace = (aVisibleHeight - aUsedHeight) / (i - iCurrPageInfo.iStartLineIndex - 1);
				}	
				for(int j = iCurrPageInfo.iStartLineIndex; j < i; ++j) {
					lineInfo = (TextLayout.LineInfo)iTextLayout.iLines.get(j);
					lineInfo.iTop = aTop;
					aHeight = iCurrPageInfo.iAdjustLineIndex != j ? lineInfo.iHeight : iCurrPageInfo.iAdjustHeight;
					aLineSpace = lineInfo.iCrlfLine?iParaSpace:iLineSpace;
					aTop += (aHeight + aLineSpace + (lineInfo.IsPageBreak() && !aRealPageFeed ? iPageSpace : 0) + iExtraLineSpace);
				}
				// The end index is stored so that later calls take the first branch with a known
				// range.
				iCurrPageInfo.iEndLineIndex = i - 1;
				return i - 1;
			}
		}
		return -1;
	}
	
	/**
	 * Turns the accumulated scroll offset into a new first line and iStartPos, the offset at which
	 * that line is drawn. iScrollDYOffset is always 0 after this call.
	 */
	private void CalcFirstLineIndexByDYOffset() {
		float aFontHeight;
		float tempScrollDYOffset;
		float aLineHeight = 0;
		float aLineSpace;
		int aLineCount = iTextLayout.iLines.size();
		TextLayout.LineInfo lineInfo;
		int startLineIndex = iCurrPageInfo.iStartLineIndex;
		if (iScrollDYOffset == 0)
			return;
		aFontHeight = iExtraLineSpace;
		// The offset is measured from the page top rather than the first line's top, so iStartPos
		// is taken out first. A positive value means scrolling forward.
		tempScrollDYOffset = iScrollDYOffset - iStartPos;
		if (tempScrollDYOffset > 0) {
			// When paging down at or past the last page position, the scroll is dropped.
			if (iPageDown)
				if (startLineIndex > iLineIndexOfLastPage
						|| (startLineIndex == iLineIndexOfLastPage && iStartPos <= iStartPosOfLastPage)) {
					iScrollDYOffset = 0;
					return;
				}
			boolean aFindTopLine = false;
			for (; startLineIndex < aLineCount; ++startLineIndex) {
				lineInfo = (TextLayout.LineInfo) iTextLayout.iLines.get(startLineIndex);
				aLineHeight += lineInfo.iHeight;
				if (aLineHeight > tempScrollDYOffset) {
					iStartPos = aLineHeight - lineInfo.iHeight - tempScrollDYOffset;
					aFindTopLine = true;
					break;
				}
				aLineSpace = lineInfo.iCrlfLine ? iParaSpace : iLineSpace;
				aLineHeight += (lineInfo.IsPageBreak() ? iPageSpace : 0) + aLineSpace + aFontHeight;
			}
			if (!aFindTopLine) {
				iStartPos = aLineHeight > tempScrollDYOffset ? aLineHeight - tempScrollDYOffset: 0;
			}
			// Forward scrolling never goes past the last page start computed by
			// CalcIndexAndOffsetOfLastPage.
			if (iPageDown
					&& (startLineIndex > iLineIndexOfLastPage || (startLineIndex == iLineIndexOfLastPage && iStartPos <= iStartPosOfLastPage))) {
				startLineIndex = iLineIndexOfLastPage;
				iStartPos = iStartPosOfLastPage;
			}
		} else {
			float aTop = 0;
			boolean aFindTopLine = false;
			for (int i = startLineIndex - 1; i >= 0; --i) {
				lineInfo = (TextLayout.LineInfo) iTextLayout.iLines.get(i);
				// The gap below line i belongs to line i, as in the forward walk, so both
				// directions measure the same distances.
				aLineSpace = (lineInfo.iCrlfLine ? iParaSpace : iLineSpace) + (lineInfo.IsPageBreak() ? iPageSpace : 0)
						+ aFontHeight;
				aTop -= aLineSpace;
				// The offset falls within line i + 1 or the gap above it, so that line becomes the
				// top line.
				if (aTop < tempScrollDYOffset) {
					startLineIndex = i + 1;
					iStartPos = aTop + aLineSpace - tempScrollDYOffset;
					aFindTopLine = true;
					break;
				}
				aTop -= lineInfo.iHeight;
			}
			if (!aFindTopLine) {
				iStartPos = aTop < tempScrollDYOffset ? aTop - tempScrollDYOffset : 0;
				startLineIndex = 0;
			}
		}
		iCurrPageInfo.iStartLineIndex = startLineIndex;
		iScrollDYOffset = 0;
		return;
	}

	// Finds the first line and its start offset of the last page that can be scrolled to
	private void CalcIndexAndOffsetOfLastPage() {
		// Starting at iPageBottomSpace keeps that space free below the last line.
		float aHeight = iPageBottomSpace;
		// Two font sizes are kept free, and the last line's own spacing is not counted.
		float aVisibleHeight = iHeight - iTitleBarHeight - iMarginTop - iMarginBottom - iPercentBarHeight - iTextLayout.iFontSize * 2;
		int aLineCount = iTextLayout.iLines.size();
		int i = aLineCount - 1;
		float aLineSpace = 0;
		for(; i >= 0; --i) {
			TextLayout.LineInfo lineInfo = (TextLayout.LineInfo)iTextLayout.iLines.get(i);
			if(i != aLineCount - 1)
				aLineSpace = (lineInfo.iCrlfLine?iParaSpace:iLineSpace) + (lineInfo.IsPageBreak() ? iPageSpace : 0);
			aHeight += aLineSpace;
			if(aHeight > aVisibleHeight) {
				// The gap that overflowed lies above line i + 1, so that line becomes the first
				// line.
				++i;
				break;
			}
			aHeight += lineInfo.iHeight;
		}
		if(i < 0) {
			iLineIndexOfLastPage = 0;
			iStartPosOfLastPage = 0;
		} else {
			iLineIndexOfLastPage = i;
			// The leftover height goes above the first line so the last line ends at the bottom.
			// For example, visible 700 with lines using 650 gives an offset of 50.
			iStartPosOfLastPage = aVisibleHeight - (aHeight - aLineSpace);
		}
	}

	private float CalcScrollYOffset(int aLineIndex, int aNewLineIndex) {//计算大于0的
		float aHeight = 0;
		float aLineSpace;
		float aFontSize;
		
		aFontSize = iExtraLineSpace;
		while(aLineIndex < aNewLineIndex) {
			TextLayout.LineInfo lineInfo = (TextLayout.LineInfo)iTextLayout.iLines.get(aLineIndex);
			aHeight += lineInfo.iHeight;
			aLineSpace = lineInfo.iCrlfLine?iParaSpace:iLineSpace;
			aHeight += (aLineSpace + (lineInfo.IsPageBreak() ? iPageSpace : 0) + aFontSize);
			++aLineIndex;
		}
		return aHeight;
	}

}
