/*
 * Renders an e-book reader page onto a SurfaceView. Line geometry comes from a TextLayout, and
 * each page is painted into one of two off-screen RGB_565 bitmaps: iActivePageIndex names the page
 * being shown and iOldActivePageIndex the page being turned away. Navigation (PageDown, PageUp,
 * PrepareNextPage, PreparePrevPage and the drag handlers) moves iCurrPageInfo, pushes earlier
 * pages on iPrePageStack, swaps the bitmap index and repaints. FlipAnim or a drag then starts a
 * Scroller, which computeScroll turns into frames drawn straight through the surface holder; in
 * scroll mode (iReadMode 1) pixel deltas in iScrollDYOffset are folded into a new top line before
 * each paint. Around the text it draws title and percent bars, an optional page-edge strip, a
 * generated cover page and a load-more hint, and a Handler drives three auto-read styles.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Region.Op;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.fenneLin.activity.R;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.config.Config$ReaderSec;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.read.OnlineContentsManager;
import com.fenneLin.read.TextLayout;
import com.fenneLin.read.TextLayout.LineInfo;
import com.fenneLin.read.TextLayout.PageInfo;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.StringUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

/**
 * SurfaceView that draws reading pages into per-page canvases; iPageCanvas and
 * iPageEdgeRefreshFlag are indexed by the same page index, and the flag array holds three slots.
 *
 * Reader page surface; this part paints the page-edge strip, the top title bar and the bottom
 * percent bar.
 *
 * 自定义View,用于显示文档文本
 */
public class PageTextView extends SurfaceView implements SurfaceHolder.Callback{
	/**
	 * Surface holder that every direct frame goes through: each lockCanvas here must be paired
	 * with unlockCanvasAndPost, and a null canvas (surface not ready) makes the drawing routines
	 * skip the frame.
	 */
	private SurfaceHolder iHolder;

	/**
	 * Text drawing width. SwitchPageEdge sets it to iOldWidth minus iPageEdgeWidth, so the
	 * page-edge strip occupies the columns from iWidth up to iOldWidth, outside iCanvasRect.
	 */
	public int iWidth;	//绘图宽度
	public int iHeight;
	/**
	 * Full surface width as reported by surfaceChanged; the two page bitmaps are allocated at this
	 * width so they also hold the edge strip.
	 */
	public int iOldWidth;
	/**
	 * Read by surfaceChanged: the value -1 forces a relayout even when the height change equals
	 * the navigation bar height, and the method resets it to 0 afterwards.
	 */
	public int iChangeSizeType;
	/**
	 * Chooses which of the two cover layouts DoDrawCustomCoverBackground draws; -1 means not yet
	 * chosen, and once a random 0 or 1 is picked it is kept for the life of the view.
	 */
	private int iBookHeadPageType = -1;	//首页类型
	
	
	/**
	 * The three margins feed the visible text height used throughout: iHeight - iMarginTop -
	 * iMarginBottom - iPercentBarHeight - iTitleBarHeight. With auto margins,
	 * UpdateHorizontalMargin overwrites the horizontal one.
	 */
	public int iMarginHorizontal = 12;//边距宽度,单位为像素
	public int iMarginTop = 6;//上边保留边距,单位为像素
	public int iMarginBottom = 10;//需要保留底部边距,单位为像素
	
	private static final int KPageCanvasCount = 2;//用于缓存Bitmap的个数，在页面向下翻页时用到
	private static final float KFACTOR = 1.0f;
	/**
	 * Image tolerance: an image line (type 10) that overflows the page bottom by less than this
	 * fraction of its own height is squeezed onto the page instead of being moved to the next one.
	 */
	private static final float KIMGFACTOR = 0.33f;
	
	private static final int KSelectTextColor = -2036225;
	private static final int KSelectBgColor = -16749900;
	private static final int KSelectTextColorNight = -8937294;
	private static final int KSelectBgColorNight = -13026238;
	private int iTextColor = Color.BLACK;	//字体颜色
	/**
	 * -1 as an ARGB int is opaque white, used when neither a background drawable nor a bitmap is
	 * set.
	 *
	 * The value -1 is 0xFFFFFFFF, opaque white.
	 */
	private int iBgColor = Color.WHITE;	//背景颜色
	/**
	 * Fill for the alternating line backgrounds of underline type 5. SetBackgroundColor and
	 * SetBackgroundImage recompute it as the background darkened by 50 per channel at alpha 0x40.
	 */
	private int iIntervalBgColor = -1329281852;	//背景底色
	private int iHyperLinkColor;
	/**
	 * Underline style as the renderers read it: 0 none, 1 dotted, 2 dashed, 3 dot-dash, 4 solid
	 * (no path effect), 5 no underline but alternating line background bands. Hyperlink lines are
	 * always underlined solid.
	 */
	private int iUnderLineType = 0;
	/**
	 * Phase of the alternating background: captured from the page's first line while drawing and
	 * handed to TextLayout.ProcessIntervalColor on relayout, so the band pattern does not jump
	 * when lines are re-broken.
	 */
	private boolean iLineIsIntervalBgColor = false;	//标记当前行是否需要底色
	private Path iPath = new Path();	//全局变量,使用之前先重置
	/**
	 * Dash intervals alternate on and off lengths in pixels: 8 on 5 off for dashes, 2 on 5 off for
	 * dots, and 2, 5, 20, 5, 2 for dot-dash, each starting at phase 1.
	 */
	private PathEffect iDashUnderLineEffects = new DashPathEffect(new float[]{8, 5, 8, 5}, 1.0f);
	private PathEffect iDotUnderLineEffects = new DashPathEffect(new float[]{2, 5, 2, 5}, 1.0f);
	private PathEffect iDotDashUnderLineEffects = new DashPathEffect(new float[]{2, 5, 20, 5, 2}, 1.0f);
	
	/**
	 * Width in pixels of the page-edge strip: 12, 15, 18 or 21 by screen density when edges are
	 * on, 0 when off (see SwitchPageEdge).
	 */
	public int iPageEdgeWidth;
	/**
	 * The two page images. A turn paints the new page into iPageBitmap[iActivePageIndex] while the
	 * old page stays in iPageBitmap[iOldActivePageIndex], so animations can blend both.
	 */
	Bitmap[] iPageBitmap;	//翻书效果放图片对象。两页交替显示
	private Canvas[] iPageCanvas;
	/**
	 * Cached drawing of the edge strip, rebuilt only when its size changes or slot 2 of
	 * iPageEdgeRefreshFlag is set, then copied onto page bitmaps.
	 */
	private Bitmap iPageEdgeBitmap;
	private Canvas iPageEdgeCanvas;
	private GradientDrawable iPageEdgeShadow;
	/**
	 * Slots 0 and 1 mark that page bitmap 0 or 1 still needs the edge strip drawn on it; slot 2
	 * marks the cached strip bitmap itself as stale. Background and edge-width changes set all
	 * three.
	 */
	private boolean[] iPageEdgeRefreshFlag=new boolean[3];	//仿真需要绘制的查分界限
	/**
	 * Text area of a page, 0,0 to iWidth,iHeight; backgrounds are clipped to it so the edge strip
	 * to its right is not painted over.
	 */
	private Rect iCanvasRect=new Rect();
	/**
	 * Revealed band for auto-read type 0, running from the top down to iAutoReadYOffset;
	 * UpdateAutoReadFrame0 shows the new page inside it and the old page elsewhere.
	 */
	private Rect iClipRect=new Rect();
	private static final int KEdgeShadowWidth = 12;
	/**
	 * True while the generated cover page is the one shown; PageDown, PageUp and the drag handlers
	 * all branch on it first.
	 */
	public boolean iBookBegin;	//书开始的位置
	/**
	 * Snapshot of iBookBegin at the start of a drag, so a drag that is released short of a turn
	 * can return to the cover with RestoreToBookBegin.
	 */
	public boolean iBookBeginOld;
	/**
	 * iPageBegin and iPageEof are set when a drag runs past the first or last loaded line; while
	 * either is set the other bitmap holds the load-more hint and drags animate towards it instead
	 * of paging.
	 */
	public boolean iPageBegin;	//开始章节出Load更多
	public boolean iPageEof;
	int iActivePageIndex=0;	//指向当前页的索引，0/1交替显示
	int iOldActivePageIndex=0;	//切换前的页索引
	/**
	 * Reused for every image line: reset, then scaled and translated so the bitmap fills the line
	 * height at the line's position.
	 */
	private Matrix iMatrix=null;

	/**
	 * Must be set through SetOnScrollChangedListener before any page turn or scroll, because
	 * PageDown, PageUp, DoScroll and computeScroll call it directly.
	 */
	private OnScrollChangedListener iScrollListener;
	/**
	 * Top line index and start offset of the last scroll position, computed by
	 * CalcIndexAndOffsetOfLastPage; CalcFirstLineIndexByDYOffset clamps downward scrolling against
	 * them.
	 */
	private int iLineIndexOfLastPage;
	private float iStartPosOfLastPage;

	private int iBatteryFontSize;
	private int iPercentFontSize;
	private TextPaint iPercentPaint;
	private TextLayout iTextLayout;	
	/**
	 * Page being shown: first line index, last line index (-1 until CalcExtraLineSpace or the
	 * scroll renderer fills it) and the index and height of an image squeezed to fit.
	 */
	private TextLayout.PageInfo iCurrPageInfo = new TextLayout.PageInfo();	//当前页信息
	/**
	 * Copy of the page shown before PageUp or PreparePrevPage moved back, which
	 * RestoreOldPageAnim(true) uses to undo a cancelled backward drag.
	 */
	private TextLayout.PageInfo iNextPageInfo = new TextLayout.PageInfo();	//取PrevPage时，备份当前页
	/**
	 * Earlier pages pushed by forward turns, so PageUp can pop the exact previous page instead of
	 * recomputing it backwards. Every relayout clears it because stored line indexes go stale.
	 */
	private Stack iPrePageStack = new Stack();	//历史页信息
	private int iLineSpace;	
	private int iParaSpace;
	/**
	 * Extra gap after a page-break line; SetTextSize sets it to font size plus line space, e.g. 30
	 * + 10 = 40.
	 */
	private int iPageSpace;
	private float iParaSpaceRate;	
	/**
	 * Leftover height spread evenly over the gaps of a nearly full page so its last line reaches
	 * the bottom; the scroll math reuses it so gaps stay the same while scrolling.
	 */
	private float iExtraLineSpace;
	/**
	 * After a paint it holds the index one past the last drawn line, where the next page starts.
	 * Changing it triggers a percent update; computeScroll sets it to -1 to force one.
	 */
	private int  iVisibleEndLineIndex = -1;	//当前页可见行的结束索引
	/**
	 * Character offset of the top line, saved by OnConfigurationChanged; surfaceChanged relocates
	 * to it once and then resets it to Integer.MIN_VALUE.
	 */
	private int  iTopCharPos = Integer.MIN_VALUE;
	/**
	 * Space kept below the last line: the base font's descent, plus 4 px when a visible underline
	 * style (1-4) is chosen, so descenders and underlines are not clipped.
	 */
	private float iPageBottomSpace;
	/**
	 * Descent of the current line's paint, used as the distance from the baseline to the underline
	 * and to the bottom of the selection highlight.
	 */
	private int iUnderLineSpace;
	/**
	 * Estimated lines per page from UpdatePageLineCount, used only by TopLinePosPercent and
	 * BottomLinePosPercent to ask whether the reader is within a few pages of either end.
	 */
	public int iPageLinesCount;
	private float iChapterWidth;
	
	
	//滚屏Dest/翻页动画的起始坐标
	float iStartPos;	//当前显示的首行悬空高度
	/**
	 * Pending vertical scroll in pixels, positive when content moves up;
	 * CalcFirstLineIndexByDYOffset turns it into a new top line and resets it to 0.
	 */
	float iScrollDYOffset;	//当前纵向滚屏/动画的距离
	/**
	 * True selects paged painting (DoDrawPageContentInBackground) and Scroller turn frames in
	 * DoPageAnim; false in scroll mode selects the pixel-offset renderer and drag frames.
	 */
	boolean iScrollPage=false;	//是否纯Scroll的翻页动画，不带特效
	Scroller iScroller;
	/**
	 * Counter for auto reading: message type 0 adds 2 per tick, type 1 counts screens scrolled,
	 * and type 2 adds the delay each tick; type 2 also shows it as the bottom-bar countdown.
	 */
	int iTimeCount;	//自动滚屏的控制延时
	/**
	 * Page-break line index passed to UpdateChapterName on the last paint; Integer.MIN_VALUE
	 * forces the chapter name to be re-read on the next paint.
	 */
	private int iPageBreakLineIndex=Integer.MIN_VALUE;
	
	/**
	 * Message codes posted to iNotifyHandler, offset from 50000 so they stay apart from the
	 * auto-read timer codes, which are the auto-read type numbers 0 to 2.
	 */
	public static final int KMsg_OpenImage = 50000;
	public static final int KMsg_GotoInternalHyperLink = KMsg_OpenImage + 1;
	public static final int KMsg_GotoExternalHyperLink = KMsg_OpenImage + 2;
	public static final int KMsg_ReadinfoSetting = KMsg_OpenImage + 3;
	///增加显示笔记编辑窗口、显示笔记信息消息
	public static final int KMsg_ShowRemarkEdit = KMsg_OpenImage + 4;
	public static final int KMsg_ShowRemarkTip = KMsg_OpenImage + 5;
	private Handler iNotifyHandler = null;
	/**
	 * Becomes false after a frame was drawn straight to the surface instead of into the page
	 * bitmap; PageDown and UpdatePercent then repaint the bitmap before using it.
	 */
	private boolean iDrawCache=true;
	/**Surface是否已经被初始化*/
	private boolean iSurfaceInited=false;
	
	int iAnimReason;	//动画的原因, 0无动画， 1惯性滚屏，2/3动画翻页
	GradientDrawable iAnimBorderDrawable;
	GradientDrawable iAnimBottomBorderDrawable;
	/**
	 * Page-curl animation; it takes over touch handling and frame drawing when gesture type 1 is
	 * chosen.
	 */
	TrueBookAnim iTrueBookAnim;
	/**
	 * Where the finger went down; every drag offset is measured from it, and load-more states
	 * reset it to the current point.
	 */
	PointF mTouch=new PointF();
	boolean iFirstMoveEvent;	//是否第一次手势滑动
	
	/**
	 * Selection as character indexes within lines, with line numbers relative to
	 * iCurrPageInfo.iStartLineIndex; -1 in iSelectStart or iSelectEnd means no selection.
	 */
	private int iSelectStart=-1;
	private int iSelectStartLine=-1;
	private int iSelectEnd=-1;
	private int iSelectEndLine=-1;

	/**
	 * Percent text as shown in the bars, e.g. 12.35%, rebuilt by SetPercent.
	 */
	private StringBuilder iPercentSb=new StringBuilder(10);
	private double iPercent;	//阅读进度
	private int iBatteryInfo=100;
	/**
	 * Battery outline and its terminal nub for the top and bottom bars; an empty rect tells
	 * DoDrawReadInfo to recompute positions, which ResetPercentBarXy and font-size changes
	 * trigger.
	 */
	private Rect iTopBatteryRect=new Rect();
	private Rect iTopBatteryHeadRect=new Rect();
	private Rect iBottomBatteryRect=new Rect();
	private Rect iBottomBatteryHeadRect=new Rect();
	/**
	 * Baseline of top-bar text, computed with the battery rects so text is centred vertically in
	 * the bar.
	 */
	private float iTextYPosTop=0;
	private Time iTime=new Time();
	private Handler iTimerHandler;
	private String iCurDateStr;
	
	private static final int KMsgAutoRead0 = 1;
	private static final int KMsgAutoRead1 = KMsgAutoRead0+1;	
	private int iPercentTextColor;
	private int iAutoCountTextColor;
	/**
	 * Full chapter name, while iChapterName and iBookName hold the copies truncated by
	 * CalcTitleBarXyPos to fit their title-bar slots.
	 */
	private String iChapterNameOrg="";
	private String iChapterName="";
	/**
	 * Output buffer handed to iTextReader.GetCurChapterName each time the chapter name is re-read.
	 */
	private int[] iChapterPos=new int[2];
	private String iBookName="";
	private boolean iAutoReading;
	private boolean iAutoReadingPaused;
	private int iTitleBarHeight;
	/**
	 * Bar heights derived from the info font size, kept even while a bar is hidden so that turning
	 * the bar back on restores its height.
	 */
	private int iOldTitleBarHeight;
	private int iPercentBarHeight;
	private int iOldPercentBarHeight;
	private float iTextYPos;
	/**
	 * Pixels moved per auto-read tick: (130 - delay) / 120 * 2, e.g. delay 10 gives 2.0 and delay
	 * 120 gives about 0.17.
	 */
	private float iAutoReadStep;
	private float iAutoReadYOffset;
	/**
	 * Scroller Y seen on the previous fling frame; computeScroll feeds the difference to the
	 * current Y into iScrollDYOffset.
	 */
	private float iOldScrollYOffset;
	/**
	 * Cover image area on the generated cover, set whenever a cover is drawn; IsClickInBookCover
	 * needs a cover drawn first because it starts out null.
	 */
	private Rect iBookCoverRect;	//书籍封面区域
	private BitmapDrawable iBgBitmapDrawable;
	/**
	 * Copy of the layout paint used only for the cross-fade turn, whose alpha falls as the
	 * Scroller runs.
	 */
	private TextPaint iFadingPaint;
	Bitmap iBgBitmap;
	/**
	 * Battery body height, the info font size minus 4; the body is twice as wide as it is high.
	 */
	private int iBatteryRectHeight;
	boolean iDragFromRight;	//是否从右侧滑动
	/**
	 * Whether the first move of a drag found a page to move to; when false, further moves and the
	 * release do nothing.
	 */
	boolean iHasNextPage;
	private boolean iPageDown=true;	//direction of the last page turn

	/**
	 * Host activity: supplies book and chapter data, read type and percent updates, and receives
	 * book-begin, book-end and auto-read-completed notices.
	 */
	TextReader iTextReader;
	
	/**
	 * iOldWidth starts as the full width; initialize then calls SwitchPageEdge, which subtracts
	 * the edge strip from iWidth. The page bitmaps are allocated later, in surfaceChanged.
	 */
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
		// Returns -1 with no lines or no known start line; callers treat -1 as nothing to draw.
		if(iTextLayout.iLines.size() > 0) {
			iExtraLineSpace = 0;			
			float aVisibleHeight;
			float aHeight=0;
			float aLineSpace=0;
			// Real page feed: when chapters must start on a new page and the view is not in scroll
			// mode, a layout page break ends the page instead of only adding iPageSpace.
			boolean aRealPageFeed = Config$ReaderSec.iCharpterNewBegin && Config$ReaderSec.iReadMode!=1;
			
			// Height available for text between the bars and margins.
			aVisibleHeight = iHeight - iMarginTop - iMarginBottom - iPercentBarHeight - iTitleBarHeight;
			// Case one: both ends are already fixed, as after a backward page computed by
			// GetPrePageLineIndex. The range is measured as is, and only an image line can be
			// shrunk if it overflows.
			if(iCurrPageInfo.iStartLineIndex != -1 && iCurrPageInfo.iEndLineIndex != -1) {
				int i = iCurrPageInfo.iStartLineIndex;
				for(; i <= iCurrPageInfo.iEndLineIndex; ++i) {
					TextLayout.LineInfo lineInfo = iTextLayout.iLines.get(i); 
					aHeight += lineInfo.iHeight;
					aLineSpace = lineInfo.iCrlfLine?iParaSpace:iLineSpace;
					if(lineInfo.IsPageBreakWithLayout()) {
						if(!aRealPageFeed)
							aLineSpace += iPageSpace;
					} else if(lineInfo.IsPageBreak())
						aLineSpace += iPageSpace;
					aHeight += aLineSpace;
				} 
				// aHeight still includes the gap after the last line, so that gap is subtracted
				// before comparing with the visible height; an overflow is taken out of the
				// squeezed image line.
				if(aHeight - aLineSpace > aVisibleHeight) {//超出显示区域
					if(iCurrPageInfo.iAdjustLineIndex == iCurrPageInfo.iStartLineIndex) {
						TextLayout.LineInfo lineInfo = iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
						// A squeezed first line shrinks by the overflow minus a quarter of the
						// font size, e.g. 300 px high, 40 px over, font 32: 300 - (40 - 8) = 268.
						iCurrPageInfo.iAdjustHeight = lineInfo.iHeight - (aHeight - aLineSpace - aVisibleHeight - iTextLayout.iFontSize/4);
					}else if(iCurrPageInfo.iAdjustLineIndex == iCurrPageInfo.iEndLineIndex) {
						TextLayout.LineInfo lineInfo = iTextLayout.iLines.get(iCurrPageInfo.iEndLineIndex);
						// A squeezed last line shrinks by exactly the overflow, e.g. 300 px high,
						// 40 px over: 260.
						iCurrPageInfo.iAdjustHeight = lineInfo.iHeight - (aHeight - aLineSpace - aVisibleHeight);
					}
				} else {
					// Nothing overflows, so no line is squeezed.
					iCurrPageInfo.iAdjustLineIndex = -1;
					// Only a page that comes within GetFontSize(31) of the bottom gets padded; the
					// slack is spread over the gaps between lines, e.g. 20 px of slack over 21
					// lines gives 1 px per gap.
					if(aHeight > aVisibleHeight - iTextLayout.GetFontSize((byte) 31)) {
						float aUsedHeight = aHeight - aLineSpace + iPageBottomSpace;
						if(i - iCurrPageInfo.iStartLineIndex > 1)
							iExtraLineSpace = (aVisibleHeight - aUsedHeight) / (i - iCurrPageInfo.iStartLineIndex - 1);
					}
				}
				
				// Second pass assigns each line's top: previous top plus its height (or squeezed
				// height), its gap, any page space and the extra padding. The renderers read iTop,
				// so this must run before drawing.
				for(int j = iCurrPageInfo.iStartLineIndex; j <= iCurrPageInfo.iEndLineIndex; ++j) {
					TextLayout.LineInfo lineInfo = iTextLayout.iLines.get(j);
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
					lineInfo = iTextLayout.iLines.get(i); 
					aHeight += lineInfo.iHeight;
					if(aHeight > aVisibleHeight){
						// An image overflowing by less than a third of its height is kept and
						// squeezed, e.g. a 300 px image 80 px over (less than 99) is drawn 220 px
						// high.
						if (lineInfo.iType == 10 && aHeight - aVisibleHeight < lineInfo.iHeight * KIMGFACTOR) {
							iCurrPageInfo.iAdjustHeight = lineInfo.iHeight - (aHeight - aVisibleHeight);
							iCurrPageInfo.iAdjustLineIndex = i;						
							++i;
							aAdjusted = true;
						} else {
							// Any other overflowing line is left for the next page, so its height
							// is removed again.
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
				// No padding when an image was squeezed, because that page is already exactly
				// full.
				if(!aAdjusted && aHeight > aVisibleHeight - iTextLayout.GetFontSize((byte) 31)) {
					float aUsedHeight = aHeight - aLineSpace + iPageBottomSpace;
					if(i - iCurrPageInfo.iStartLineIndex > 1)
						iExtraLineSpace = (aVisibleHeight - aUsedHeight) / (i - iCurrPageInfo.iStartLineIndex - 1);
				}	
				for(int j = iCurrPageInfo.iStartLineIndex; j < i; ++j) {
					lineInfo = iTextLayout.iLines.get(j);
					lineInfo.iTop = aTop;
					aHeight = iCurrPageInfo.iAdjustLineIndex != j ? lineInfo.iHeight : iCurrPageInfo.iAdjustHeight;
					aLineSpace = lineInfo.iCrlfLine?iParaSpace:iLineSpace;
					aTop += (aHeight + aLineSpace + (lineInfo.IsPageBreak() && !aRealPageFeed ? iPageSpace : 0) + iExtraLineSpace);
				}
				// Records the computed end so later code (selection, bookmarks) can use it; the
				// returned value is the last line on the page.
				iCurrPageInfo.iEndLineIndex = i - 1;
				return i - 1;
			}
		}
		return -1;
	}
	
	/**
	 * Folds iScrollDYOffset into a new top line and hanging offset iStartPos, then zeroes the
	 * delta. A positive delta walks forward adding line heights and gaps; a negative one walks
	 * backward. Downward scrolling stops at the position saved by CalcIndexAndOffsetOfLastPage.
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
		// Gaps include iExtraLineSpace so the walk matches the spacing the scroll renderer draws.
		aFontHeight = iExtraLineSpace;
		tempScrollDYOffset = iScrollDYOffset - iStartPos;
		if (tempScrollDYOffset > 0) {
			// Already at or past the last scroll position while moving down: drop the delta.
			if (iPageDown)
				if (startLineIndex > iLineIndexOfLastPage
						|| (startLineIndex == iLineIndexOfLastPage && iStartPos <= iStartPosOfLastPage)) {
					iScrollDYOffset = 0;
					return;
				}
			boolean aFindTopLine = false;
			for (; startLineIndex < aLineCount; ++startLineIndex) {
				lineInfo = iTextLayout.iLines.get(startLineIndex);
				aLineHeight += lineInfo.iHeight;
				// The first line whose bottom passes the new edge becomes the top line. With 40 px
				// lines and 10 px gaps and 42 px to move, line one ends at 40, its gap brings the
				// sum to 50, line two ends at 90, so iStartPos = 90 - 40 - 42 = 8: the line starts
				// 8 px below the edge because the edge fell inside a gap.
				if (aLineHeight > tempScrollDYOffset) {
					iStartPos = aLineHeight - lineInfo.iHeight - tempScrollDYOffset;
					aFindTopLine = true;
					break;
				}
				aLineSpace = lineInfo.iCrlfLine ? iParaSpace : iLineSpace;
				aLineHeight += (lineInfo.IsPageBreak() ? iPageSpace : 0) + aLineSpace + aFontHeight;
			}
			// Ran past the last line: the remaining distance becomes the offset, or 0.
			if (!aFindTopLine) {
				iStartPos = aLineHeight > tempScrollDYOffset ? aLineHeight - tempScrollDYOffset: 0;
			}
			// Clamp so forward scrolling never passes the last scroll position.
			if (iPageDown
					&& (startLineIndex > iLineIndexOfLastPage || (startLineIndex == iLineIndexOfLastPage && iStartPos <= iStartPosOfLastPage))) {
				startLineIndex = iLineIndexOfLastPage;
				iStartPos = iStartPosOfLastPage;
			}
		} else {
			// Backward walk: aTop is the top of each earlier line relative to the current top
			// line, moving up one gap and one line at a time.
			float aTop = 0;
			boolean aFindTopLine = false;
			for (int i = startLineIndex - 1; i >= 0; --i) {
				lineInfo = iTextLayout.iLines.get(i);
				aLineSpace = (lineInfo.iCrlfLine ? iParaSpace : iLineSpace) + (lineInfo.IsPageBreak() ? iPageSpace : 0)
						+ aFontHeight;
				aTop -= aLineSpace;
				// Stops as soon as the top of line i+1 lies above the new edge. With a 10 px gap,
				// 40 px lines and -30 to move: after one gap aTop is -10, after the line -50,
				// after the next gap -60, so line i+1 (top -50) becomes top with iStartPos = -60 +
				// 10 + 30 = -20.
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
		// Measures upward from the end of the book, starting with the bottom reserve, to find
		// where the last scroll position begins.
		float aHeight = iPageBottomSpace;
		// Two font heights are taken off the visible height, so the final position leaves that
		// much room below the last line.
		float aVisibleHeight = iHeight - iTitleBarHeight - iMarginTop - iMarginBottom - iPercentBarHeight - iTextLayout.iFontSize * 2;
		int aLineCount = iTextLayout.iLines.size();
		int i = aLineCount - 1;
		float aLineSpace = 0;
		// Each line's gap is counted before its height (except for the last line); the first line
		// that no longer fits marks the boundary, and the line after it starts the last page.
		for(; i >= 0; --i) {
			TextLayout.LineInfo lineInfo = iTextLayout.iLines.get(i);
			if(i != aLineCount - 1)
				aLineSpace = (lineInfo.iCrlfLine?iParaSpace:iLineSpace) + (lineInfo.IsPageBreak() ? iPageSpace : 0);
			aHeight += aLineSpace;
			if(aHeight > aVisibleHeight) {
				++i;
				break;
			}
			aHeight += lineInfo.iHeight;
		}
		// The whole book fits on one screen: the last position is the very top.
		if(i < 0) {
			iLineIndexOfLastPage = 0;
			iStartPosOfLastPage = 0;
		} else {
			iLineIndexOfLastPage = i;
			// The slack left on that screen (visible height minus the content height without the
			// boundary line's gap) is what the scroll clamp compares iStartPos with.
			iStartPosOfLastPage = aVisibleHeight - (aHeight - aLineSpace);
		}
	}

	/**
	 * Sum of heights, gaps, page spaces and extra padding from aLineIndex up to but not including
	 * aNewLineIndex, so 0 when they are equal. E.g. three 40 px lines with 10 px gaps give 150.
	 * DoFling uses it for the fling range.
	 */
	private float CalcScrollYOffset(int aLineIndex, int aNewLineIndex) {//计算大于0的
		float aHeight = 0;
		float aLineSpace;
		float aFontSize;
		
		aFontSize = iExtraLineSpace;
		while(aLineIndex < aNewLineIndex) {
			TextLayout.LineInfo lineInfo = iTextLayout.iLines.get(aLineIndex);
			aHeight += lineInfo.iHeight;
			aLineSpace = lineInfo.iCrlfLine?iParaSpace:iLineSpace;
			aHeight += (aLineSpace + (lineInfo.IsPageBreak() ? iPageSpace : 0) + aFontSize);
			++aLineIndex;
		}
		return aHeight;
	}


    /**
     * True on KitKat or later when a navigation bar exists; surfaceChanged then ignores size
     * changes that equal the bar's size.
     */
    private boolean CanHideSystemUi()
    {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    			&& GeneralUtil.getNavigationBarHeight(getContext()) > 0;
    }

    /**
     * Truncates the book and chapter names to the width their title-bar slots allow. Slot codes
     * follow DoDrawReadInfo (0 book, 1 chapter, 2 battery, 3 date, 4 percent) and 5 means empty.
     * Returns false when the title bar is hidden.
     */
    private boolean CalcTitleBarXyPos()
    {
    	if (iTitleBarHeight > 0)
    	{
    		// Book name left, chapter right. The chapter name has priority: the book name gets
    		// only the width it leaves. With 600 px free, a 200 px book name and a 500 px chapter
    		// name, the book name is cut to 100 px; with a 600 px chapter the book name is
    		// dropped.
    		if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 0 && Config$ReaderSec.iReadInfoConfig.iTopRight == 1)
    		{
    			int charCount;
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2 - 30;

    			iBookName = iTextReader.iBookName;
    			iChapterWidth = iPercentPaint.measureText(iChapterNameOrg);
    			float bookNameWidth = iPercentPaint.measureText(iBookName);
    			// When both fit, the chapter may use all the space the book name leaves, e.g. 600
    			// - 200 = 400 px.
    			if ((leftSpaceWidth - bookNameWidth) < iChapterWidth)
    			{
    				float restWidth = leftSpaceWidth - iChapterWidth;
    				if (restWidth <= 0)
    				{
    					iBookName = "";
    					iChapterWidth = leftSpaceWidth;
    				}
    				else
    				{
        				charCount = iPercentPaint.breakText(iBookName, true, restWidth, null);
        				iBookName = iBookName.substring(0, charCount);
    				}
    			}
    			else
    			{
    				iChapterWidth = leftSpaceWidth - bookNameWidth;
    			}

				charCount = iPercentPaint.breakText(iChapterNameOrg, true, iChapterWidth, null);
				iChapterName = iChapterNameOrg.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 1 && Config$ReaderSec.iReadInfoConfig.iTopRight == 0)
    		{
    			int charCount;
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2 - 30;

    			iBookName = iTextReader.iBookName;
    			iChapterWidth = iPercentPaint.measureText(iChapterNameOrg);
    			float bookNameWidth = iPercentPaint.measureText(iBookName);
    			if ((leftSpaceWidth - bookNameWidth) < iChapterWidth)
    			{
    				float restWidth = leftSpaceWidth - iChapterWidth;
    				if (restWidth <= 0)
    				{
    					iBookName = "";
    					iChapterWidth = leftSpaceWidth;
    				}
    				else
    				{
        				charCount = iPercentPaint.breakText(iBookName, true, restWidth, null);
        				iBookName = iBookName.substring(0, charCount);
    				}
    			}
    			else
    			{
    				iChapterWidth = leftSpaceWidth - bookNameWidth;
    			}

				charCount = iPercentPaint.breakText(iChapterNameOrg, true, iChapterWidth, null);
				iChapterName = iChapterNameOrg.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 0 && Config$ReaderSec.iReadInfoConfig.iTopRight == 0)
    		{
    			// Book name in both slots: each copy gets half the space, using integer division.
    			int charCount;
    			iBookName = iTextReader.iBookName;
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2 - 30;
				charCount = iPercentPaint.breakText(iBookName, true, (float)(leftSpaceWidth/2), null);

				iBookName = iBookName.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 1 && Config$ReaderSec.iReadInfoConfig.iTopRight == 1)
    		{
    			int charCount;
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2 - 30;
    			charCount = iPercentPaint.breakText(iChapterNameOrg, true, (float)(leftSpaceWidth/2), null);
				iChapterName = iChapterNameOrg.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 0 && Config$ReaderSec.iReadInfoConfig.iTopRight == 5)
    		{
    			// The other slot is empty, so the one name gets the full width without the 30 px
    			// gap.
    			int charCount;
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2;
    			iBookName = iTextReader.iBookName;
				charCount = iPercentPaint.breakText(iBookName, true, (float)leftSpaceWidth, null);

				iBookName = iBookName.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 1 && Config$ReaderSec.iReadInfoConfig.iTopRight == 5)
    		{
    			int charCount;
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2;
    			charCount = iPercentPaint.breakText(iChapterNameOrg, true, (float)leftSpaceWidth, null);
				iChapterName = iChapterNameOrg.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 5 && Config$ReaderSec.iReadInfoConfig.iTopRight == 0)
    		{
    			int charCount;
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2;
    			iBookName = iTextReader.iBookName;
				charCount = iPercentPaint.breakText(iBookName, true, (float)leftSpaceWidth, null);

				iBookName = iBookName.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 5 && Config$ReaderSec.iReadInfoConfig.iTopRight == 1)
    		{
    			int charCount;
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2;
    			charCount = iPercentPaint.breakText(iChapterNameOrg, true, (float)leftSpaceWidth, null);
				iChapterName = iChapterNameOrg.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 0 && (Config$ReaderSec.iReadInfoConfig.iTopRight >= 2 && Config$ReaderSec.iReadInfoConfig.iTopRight <= 4))
    		{
    			int charCount;
    			// The other slot holds a widget, which is given the width of three wide CJK
    			// glyphs, truncated to whole pixels before multiplying, e.g. a 24.6 px glyph gives
    			// 72.
    			int leftSpaceWidth = (int)iPercentPaint.measureText("国")*3;
    			leftSpaceWidth = iWidth - iMarginHorizontal*2 - leftSpaceWidth;

    			iBookName = iTextReader.iBookName;
				charCount = iPercentPaint.breakText(iBookName, true, (float)leftSpaceWidth, null);

				iBookName = iBookName.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 1 && (Config$ReaderSec.iReadInfoConfig.iTopRight >= 2 && Config$ReaderSec.iReadInfoConfig.iTopRight <= 4))
    		{
    			int charCount;
    			int leftSpaceWidth = (int)iPercentPaint.measureText("国")*3;
    			leftSpaceWidth = iWidth - iMarginHorizontal*2 - leftSpaceWidth;

    			charCount = iPercentPaint.breakText(iChapterNameOrg, true, (float)leftSpaceWidth, null);
				iChapterName = iChapterNameOrg.substring(0, charCount);
    		}
    		else if ((Config$ReaderSec.iReadInfoConfig.iTopLeft >= 2 && Config$ReaderSec.iReadInfoConfig.iTopLeft <= 4) && Config$ReaderSec.iReadInfoConfig.iTopRight == 0)
    		{
    			int charCount;
    			int leftSpaceWidth = (int)iPercentPaint.measureText("国")*3;
    			leftSpaceWidth = iWidth - iMarginHorizontal*2 - leftSpaceWidth;

    			iBookName = iTextReader.iBookName;
				charCount = iPercentPaint.breakText(iBookName, true, (float)leftSpaceWidth, null);

				iBookName = iBookName.substring(0, charCount);
    		}
    		else if ((Config$ReaderSec.iReadInfoConfig.iTopLeft >= 2 && Config$ReaderSec.iReadInfoConfig.iTopLeft <= 4) && Config$ReaderSec.iReadInfoConfig.iTopRight == 1)
    		{
    			int charCount;
    			int leftSpaceWidth = (int)iPercentPaint.measureText("国")*3;
    			leftSpaceWidth = iWidth - iMarginHorizontal*2 - leftSpaceWidth;

    			charCount = iPercentPaint.breakText(iChapterNameOrg, true, (float)leftSpaceWidth, null);
				iChapterName = iChapterNameOrg.substring(0, charCount);
    		}
    		return true;
    	}
    	return false;
    }

    /**
     * One auto-read step chosen by type: 0 wipe reveal, 1 continuous scroll, 2 timed page turn.
     * Returns false when the end of the book stops reading.
     */
    final boolean DoAutoReadOneFrame()
    {
		boolean Result = true;
		if (Config$ReaderSec.iAutoReadType == 0)
		{
			Result = UpdateAutoReadFrame0();
		}
		else if (Config$ReaderSec.iAutoReadType == 1)
		{
			Result = UpdateAutoReadFrame1(iAutoReadStep);
		}
		else if (Config$ReaderSec.iAutoReadType == 2)
		{
			Result = PageDown(true);
		}
		return Result;
    }

    private void DoDrawCustomCoverBackground(int aPageIndex)
    {
    	if (iBookHeadPageType == -1)
    	{
        	Random random = new Random();
        	// A value from 0 to 9999 modulo 2 picks one of the two layouts with near-equal chance.
        	iBookHeadPageType = random.nextInt(10000) % 2;

    	}

    	if (iBookHeadPageType == 0)
    	{
            DoDrawCustomFirstPage1(aPageIndex);
    	}
    	else
    	{
            DoDrawCustomFirstPage2(aPageIndex);
    	}
    }

    /**
     * Cover layout one: a bold title, a tinted author band, a framed cover image, a list of
     * details to its right and an intro box below. An index of -1 means the active page bitmap.
     */
    private void DoDrawCustomFirstPage1(int aPageIndex)
    {
    	if (aPageIndex == -1) aPageIndex = iActivePageIndex;

        final Canvas pageCanvas = iPageCanvas[aPageIndex];
    	if (pageCanvas == null) return;

        Context context = getContext();
    	int titleHeight, padding2;
    	final DisplayMetrics metrics = DeviceInfo.DefaultDisplayMetrics();
    	// Paddings and title height grow with the density bucket; low and medium share the
    	// smallest values, TV and high the middle ones.
    	switch (metrics.densityDpi)
    	{
    	case DisplayMetrics.DENSITY_LOW:
    	case DisplayMetrics.DENSITY_MEDIUM:
    		padding2 = GeneralUtil.dip2px(context, 10.0f);
    		titleHeight = GeneralUtil.dip2px(getContext(), 60);
    		break;
    	case DisplayMetrics.DENSITY_TV:
    	case DisplayMetrics.DENSITY_HIGH:
    		padding2 = GeneralUtil.dip2px(context, 15.0f);
    		titleHeight = GeneralUtil.dip2px(getContext(), 80);
    		break;
    	default:
    		padding2 = GeneralUtil.dip2px(context, 20.0f);
    		titleHeight = GeneralUtil.dip2px(getContext(), 90.0f);
    		break;
    	}

    	final int padding = GeneralUtil.dip2px(context, 15.0f);
        NinePatchDrawable nd9;
        Rect paintRect = new Rect();

        // Everything up to the restore is clipped. Later clipRect calls with REPLACE switch
        // between the whole page and a rect narrowed by half a padding on the right, so title and
        // author text stop short of the edge.
        pageCanvas.save();
        pageCanvas.clipRect(iCanvasRect);

        if (iBgBitmapDrawable != null)
        {
        	iBgBitmapDrawable.setBounds(iCanvasRect);
        	iBgBitmapDrawable.draw(pageCanvas);
        }
        else if (iBgBitmap != null)
        {
        	pageCanvas.drawBitmap(iBgBitmap, null, iCanvasRect, null);
        }
        else
        	pageCanvas.drawColor(iBgColor);

        BookMeta.MBookSimpleInfo bookInfo = iTextReader.GetCurrentBookInfo();

        final TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        Rect clipRect = new Rect(iCanvasRect);
        clipRect.right -= padding/2;	//留出边沿edge给标题

        pageCanvas.clipRect(clipRect, Region.Op.REPLACE);
        //绘制标题
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(GeneralUtil.dip2px(context, 35.0f));
        textPaint.setColor(iTextColor);
        Paint.FontMetrics textFm = textPaint.getFontMetrics();

        float textHeight = textFm.bottom - textFm.top;
        float textXPos;
        textXPos = (float)padding;
        // Vertical centring: baseline = band height - (band height - text height)/2 - font bottom,
        // offset by the band top. E.g. band 180, text 80, bottom 20 gives 110.
        float textYPos = (titleHeight - textHeight) / 2;
        int titlePos = (int)(titleHeight - textYPos - textFm.bottom + clipRect.top);
        pageCanvas.drawText(bookInfo.iName, textXPos, titlePos, textPaint);

        pageCanvas.clipRect(iCanvasRect, Region.Op.REPLACE);
        int infoHeight = GeneralUtil.dip2px(getContext(), 40.67f);
        paintRect.set(0, titleHeight, iCanvasRect.right, titleHeight + infoHeight);
        // Translucent tint for the author band; the two colour stops are equal, so the gradient is
        // a flat fill.
        int gradientColors[] = Config$ReaderSec.iNightmode ? new int[]{0x33003168, 0x33003168} : new int[]{0x338C0000, 0x338C0000};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setBounds(paintRect);
        gd.draw(pageCanvas);

        //绘制作者
        pageCanvas.clipRect(clipRect, Region.Op.REPLACE);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(GeneralUtil.dip2px(context, 25.0f));
        textPaint.setTextSkewX(-0.25f);
        textFm = textPaint.getFontMetrics();

        textHeight = textFm.bottom - textFm.top;
        textXPos = (float)padding;
        textYPos = (infoHeight - textHeight) / 2;
        titlePos = (int)(infoHeight - textYPos - textFm.bottom + paintRect.top);
        pageCanvas.drawText(String.format("作者: %s", bookInfo.iAuthor), textXPos, titlePos, textPaint);

        final int coverTop = paintRect.bottom + padding2;
        final int coverWidth = GeneralUtil.dip2px(context, 117.3f);
        final int coverHeight = GeneralUtil.dip2px(context, 176.0f);
        int[] pixels = new int[1];
        // A non-zero pixels[0] is taken as a cache hit; otherwise the thumbnail is decoded from
        // its local cover-cache path (for http and https links) or from the path itself, and the
        // shared default thumb is used if that fails.
        Bitmap bmpCover = ImageStore.Instance().GetBitmapFromCache(bookInfo.iThumb, pixels);
        BitmapDrawable coverDrawable;
        //封面图
        if (pixels[0] != 0)
        {
        	coverDrawable = new BitmapDrawable(bmpCover);
        }
        else
        {
        	bmpCover = null;
			if (bookInfo.iThumb != null)
			{
				if (bookInfo.iThumb.startsWith("http://") || bookInfo.iThumb.startsWith("https://"))
				{
					String fn = ImageStore.Instance().GetLocalSavePath(bookInfo.iThumb, ImageStore.iLocalCachePathCover);
					bmpCover = GeneralUtil.decodeFile(fn, -1, -1);
				}
				else
				{
					bmpCover = GeneralUtil.decodeFile(bookInfo.iThumb, -1, -1);
				}
			}
			if (bmpCover == null)
				bmpCover = CommonResource.Instance().iDefThumb;
			coverDrawable = new BitmapDrawable(bmpCover);
        }

		if (Config$ReaderSec.iNightmode)
		{
			nd9 = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.shu_jia_bian_night);
		}
		else
		{
			nd9 = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.shu_jia_bian);
		}
		// Frame rect, saved for IsClickInBookCover and then inset 3 px so the frame shows around
		// the image.
		paintRect.set(padding, coverTop, coverWidth + padding, coverHeight + coverTop);
		if (iBookCoverRect == null)
			iBookCoverRect = new Rect(paintRect);
		else
			iBookCoverRect.set(paintRect);

		nd9.setBounds(paintRect);
		nd9.draw(pageCanvas);
		paintRect.inset(3, 3);
		coverDrawable.setBounds(paintRect);
		coverDrawable.draw(pageCanvas);

		//如果当前简要信息则推出下载完美版标识
		if (IsSimpleBookInfo(bookInfo))
		{
			Rect tgsRect = new Rect(paintRect);
			final int tgsHeight = GeneralUtil.dip2px(context, 30.0f);
			tgsRect.top = tgsRect.bottom - tgsHeight;
			textPaint.setColor(Config$ReaderSec.iNightmode ? 0x66002C5E : 0x995E0000);
			pageCanvas.drawRect(tgsRect, textPaint);
			textPaint.setTextSkewX(0);
			textPaint.setTextSize(GeneralUtil.dip2px(context, 16.0f));
			textPaint.setColor(Color.WHITE);
			textFm = textPaint.getFontMetrics();
			textHeight = textFm.bottom - textFm.top;
			textYPos = (tgsRect.height() - textHeight) / 2;
			titlePos = (int)(tgsRect.height() - textYPos - textFm.bottom + tgsRect.top);
			textPaint.setTextAlign(Paint.Align.CENTER);
			pageCanvas.drawText("下载完美扉页", tgsRect.left + tgsRect.width() / 2, titlePos, textPaint);
			textPaint.setColor(iTextColor);
			textPaint.setTextAlign(Paint.Align.LEFT);
		}

		// Night mode dims the cover image with a half-transparent black rect.
		if (Config$ReaderSec.iNightmode)
		{
			textPaint.setColor(0x7f000000);
			pageCanvas.drawRect(paintRect, textPaint);
			textPaint.setColor(iTextColor);
		}
		final int detailLineSep = GeneralUtil.dip2px(context, 5.0f);
		final int detailTextSize = GeneralUtil.dip2px(context, 20.0f);
		final int subTitleSep = GeneralUtil.dip2px(context, 35.0f);
        if (Config$ReaderSec.iNightmode)
			nd9 = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.separator_night);
        else
			nd9 = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.separator);
		// Each detail row draws a separator a few pixels below its baseline; rows are subTitleSep
		// apart.
		final int detailBgHeight = nd9.getIntrinsicHeight() + detailLineSep;

		textPaint.setTextSkewX(0);
		textPaint.setTextSize(detailTextSize);
		textXPos = paintRect.right + padding;

		int labelXPos = (int)textXPos;
		textYPos = paintRect.top + detailTextSize;
		pageCanvas.drawText(String.format("类型: %s", bookInfo.iCategory), labelXPos, textYPos, textPaint);
		Rect detailRect = new Rect();
		detailRect.set((int)textXPos, (int)textYPos+detailLineSep, iCanvasRect.right - padding, (int)textYPos+detailBgHeight);
		nd9.setBounds(detailRect);
		nd9.draw(pageCanvas);

		textYPos += subTitleSep;
		pageCanvas.drawText(String.format("状态: %s", bookInfo.iStatus), labelXPos, textYPos, textPaint);
		detailRect.set((int)textXPos, (int)textYPos+detailLineSep, iCanvasRect.right - padding, (int)textYPos+detailBgHeight);
		nd9.setBounds(detailRect);
		nd9.draw(pageCanvas);

		textYPos += subTitleSep;
		pageCanvas.drawText(String.format("字数: %s", bookInfo.iWordCount), labelXPos, textYPos, textPaint);
		detailRect.set((int)textXPos, (int)textYPos+detailLineSep, iCanvasRect.right - padding, (int)textYPos+detailBgHeight);
		nd9.setBounds(detailRect);
		nd9.draw(pageCanvas);

		textYPos += subTitleSep;
		pageCanvas.drawText(String.format("章节: %d章", bookInfo.iCharpterCount), labelXPos, textYPos, textPaint);
		detailRect.set((int)textXPos, (int)textYPos+detailLineSep, iCanvasRect.right - padding, (int)textYPos+detailBgHeight);
		nd9.setBounds(detailRect);
		nd9.draw(pageCanvas);

		// Formats starting with "在线" are printed as they are, all others are prefixed with "本地".
		if (bookInfo.iFormat.startsWith("在线"))
		{
			textYPos += subTitleSep;
			pageCanvas.drawText(String.format("格式: %s", bookInfo.iFormat), labelXPos, textYPos, textPaint);
			detailRect.set((int)textXPos, (int)textYPos+detailLineSep, iCanvasRect.right - padding, (int)textYPos+detailBgHeight);
			nd9.setBounds(detailRect);
			nd9.draw(pageCanvas);
		}
		else
		{
			textYPos += subTitleSep;
			pageCanvas.drawText(String.format("格式: 本地%s", bookInfo.iFormat), labelXPos, textYPos, textPaint);
			detailRect.set((int)textXPos, (int)textYPos+detailLineSep, iCanvasRect.right - padding, (int)textYPos+detailBgHeight);
			nd9.setBounds(detailRect);
			nd9.draw(pageCanvas);
		}

		// intro area below the cover
		textYPos = paintRect.bottom + padding2;
		textXPos = (float)padding;

		// Intro box from just below the cover to one padding above the page bottom, across the
		// page width less paddings.
		paintRect.bottom = (iCanvasRect.bottom - padding);
		paintRect.top = (int)textYPos;
		nd9 = (NinePatchDrawable)context.getResources().getDrawable(Config$ReaderSec.iNightmode ? R.drawable.intro_box_bg_night : R.drawable.intro_box_bg);
		paintRect.left = (int)textXPos;
		paintRect.right = iCanvasRect.right - padding;
		nd9.setBounds(paintRect);
		nd9.draw(pageCanvas);

		// AlignedTextView lays out the intro within the box; the translate below moves the origin
		// to the box, and the closing restore undoes it.
		AlignedTextView alignLabel = new AlignedTextView(getContext(), textPaint, paintRect.width(), paintRect.height());
		alignLabel.setLineSpacing(GeneralUtil.dip2px(context, 8.0f));
		alignLabel.setDrawBoundPadding((int)textXPos, (int)textXPos, (int)textXPos, 0);
		if (StringUtil.isNotBlank(bookInfo.iIntro))
		{
			alignLabel.setTextColor(iTextColor);
			alignLabel.setBigCharCount(3);
			alignLabel.setTextAndLayout(String.format("简介:\n%s", bookInfo.iIntro));
		}
		else
		{
			// Without an intro a promotional placeholder is shown, with red shifted by 60 (20 at
			// night) modulo 255, e.g. black text gives rgb(60, 0, 0).
			int redIncrement = Config$ReaderSec.iNightmode ? 20 : 60;
			alignLabel.setTextColor(Color.rgb((Color.red(iTextColor)+redIncrement)%255,
					Color.green(iTextColor), Color.blue(iTextColor)));
			alignLabel.setBigCharCount(5);
			alignLabel.setTextAndLayout("完美扉页:\n您想拥有更真实美观的电子书阅读体验吗？阅读星隆重推出“完美扉页”功能，不管您是阅读本地书籍还是在线书籍，一键智能适配高清封面、书籍类型、最新章节、连载状态等，赶紧来试试吧！！！");
		}
		pageCanvas.translate((int)textXPos, (int)textYPos);
		alignLabel.onDraw(pageCanvas);

        pageCanvas.restore();

        // Drawn after the restore because the strip lies right of iCanvasRect, which would
        // otherwise clip it away.
        if (iPageEdgeRefreshFlag[aPageIndex])
        {
        	DoDrawPageEdge(pageCanvas);
        	iPageEdgeRefreshFlag[aPageIndex] = false;
        }
    }

	/**
	 * Scroll mode without a page-turn animation repaints by pixel offset; every other case
	 * repaints one fixed page.
	 */
	private void DoDrawInBackground()
	{
		if(Config$ReaderSec.iReadMode==1 && iScrollPage == false)
		{
			DoDrawTextContentForFling(true);
		}
		else
		{
			DoDrawPageContentInBackground();
		}
	}

	/**
	 * Cover layout two: a tinted left column with title and author set vertically one glyph per
	 * row, the framed cover to its right, plain detail rows beside it, then an intro heading and
	 * the intro text.
	 */
	private void DoDrawCustomFirstPage2(int aIndex)
	{
		if(aIndex==-1)
			aIndex = iActivePageIndex;
		final Canvas canvas = iPageCanvas[aIndex];
		if(canvas==null)
			return;

		Context lContext = getContext();
		int iPadding;
		int iRightPadding;
		int lWidthPerPage;
		// Paddings and column width scale with the density bucket, as in layout one.
		switch(DeviceInfo.DefaultDisplayMetrics().densityDpi){
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
				iPadding = GeneralUtil.dip2px(lContext,10.0f);
				iRightPadding = GeneralUtil.dip2px(lContext,10.0f);
				lWidthPerPage = GeneralUtil.dip2px(getContext(),60);
				break;
			case DisplayMetrics.DENSITY_TV:
			case DisplayMetrics.DENSITY_HIGH:
				iPadding = GeneralUtil.dip2px(lContext,15.0f);
				iRightPadding = GeneralUtil.dip2px(lContext,15.0f);
				lWidthPerPage = GeneralUtil.dip2px(getContext(),70);
				break;
			default:
				iPadding = GeneralUtil.dip2px(lContext,20.0f);
				iRightPadding = GeneralUtil.dip2px(lContext,20.0f);
				lWidthPerPage = GeneralUtil.dip2px(getContext(),80.0f);
				break;
		}
		int iDrawPlusGap = GeneralUtil.dip2px(lContext, 15.0f);
		canvas.save();
		canvas.clipRect(iCanvasRect);
		if(iBgBitmapDrawable!=null)//先绘制背景
		{
			iBgBitmapDrawable.setBounds(iCanvasRect);
			iBgBitmapDrawable.draw(canvas);
		}
		else if(iBgBitmap != null)
		{
			canvas.drawBitmap(iBgBitmap, null, iCanvasRect,null);
		}
		else {
			canvas.drawColor(iBgColor);
		}
		BookMeta.MBookSimpleInfo lBookInfo = iTextReader.GetCurrentBookInfo();
		Rect lDrawRect = new Rect();

		TextPaint lDrawPaint = new TextPaint();
		lDrawPaint.setAntiAlias(true);

		lDrawRect.set(0, 0, lWidthPerPage, iCanvasRect.bottom);
		int[] lLeftColors = Config$ReaderSec.iNightmode?new int[]{0x33003168,0x33003168}:new int[]{0x338C0000,0x338C0000};
		GradientDrawable lLeftDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lLeftColors);
		lLeftDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		lLeftDrawable.setBounds(lDrawRect);
		lLeftDrawable.draw(canvas);

		lDrawPaint.setFakeBoldText(true);
		lDrawPaint.setTextSize(GeneralUtil.dip2px(lContext,35));
		lDrawPaint.setColor(iTextColor);
		lDrawPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics lFontMetrics = lDrawPaint.getFontMetrics();
		int lPerTextHeight = (int)Math.ceil(lFontMetrics.descent - lFontMetrics.ascent);
		// DrawVertText returns the Y after the last glyph, so the author, prefixed with " | ",
		// continues in the same column below the title.
		float ly = DrawVertText(lBookInfo.iName,canvas,lDrawPaint,lPerTextHeight,lWidthPerPage/2,iPadding+lPerTextHeight);
		lDrawPaint.setFakeBoldText(false);
		if(lBookInfo.iAuthor !=null && lBookInfo.iAuthor.length()>0) {
			lDrawPaint.setTextSize(GeneralUtil.dip2px(lContext, 25));
			lFontMetrics = lDrawPaint.getFontMetrics();
			lPerTextHeight = (int) Math.ceil(lFontMetrics.descent - lFontMetrics.ascent);
			String lAuthor = String.format(" | %s", lBookInfo.iAuthor);
			DrawVertText(lAuthor, canvas, lDrawPaint, lPerTextHeight, lWidthPerPage / 2, ly);
		}
		lDrawPaint.setTextAlign(Paint.Align.LEFT);
		// The cover sits two paddings from the top and one right padding beyond the column.
		final int lTopGap = 2*iPadding;
		final int lLeftGap = lWidthPerPage+iRightPadding;
		int lWidthPerPage2=GeneralUtil.dip2px(getContext(),117.3f);
		int lHeightPerPage2=GeneralUtil.dip2px(getContext(),176);
		NinePatchDrawable lDrawable;
		if(Config$ReaderSec.iNightmode)
			lDrawable = (NinePatchDrawable)(lContext.getResources().getDrawable(R.drawable.shu_jia_bian_night));
		else
			lDrawable = (NinePatchDrawable)(lContext.getResources().getDrawable(R.drawable.shu_jia_bian));
		lDrawRect.set(lLeftGap, lTopGap, lLeftGap+lWidthPerPage2, lTopGap+lHeightPerPage2);
		// Saved for IsClickInBookCover before the 3 px inset below.
		if(iBookCoverRect == null) {
			iBookCoverRect = new Rect(lDrawRect);
		}
		else
			iBookCoverRect.set(lDrawRect);
		lDrawable.setBounds(lDrawRect);
		lDrawable.draw(canvas);

		Bitmap lBookCoverBmp = null;
		int[] lSizes = new int[1];
		lBookCoverBmp = ImageStore.Instance().GetBitmapFromCache(lBookInfo.iThumb, lSizes);
		BitmapDrawable lBookCoverDrawable;
		// Same fallback as layout one: decoded local file, else the shared default thumb.
		if(lSizes[0]==0)
		{
			// 缓存中没有时从本地文件读取封面,失败则用默认封面
			Bitmap bmp = null;
			if(lBookInfo.iThumb!=null)
			{
				if(lBookInfo.iThumb.startsWith("http://")||lBookInfo.iThumb.startsWith("https://"))
					bmp = GeneralUtil.decodeFile(ImageStore.Instance().GetLocalSavePath(lBookInfo.iThumb,ImageStore.iLocalCachePathCover), -1, -1);
				else
					bmp = GeneralUtil.decodeFile(lBookInfo.iThumb, -1, -1);
			}
			if(bmp == null){
				lBookCoverBmp = CommonResource.Instance().iDefThumb;
			}
			else{
				lBookCoverBmp = bmp;
			}
			lBookCoverDrawable = new BitmapDrawable(lBookCoverBmp);
		}
		else
		{
			lBookCoverDrawable = new BitmapDrawable(lBookCoverBmp);

		}
		lDrawRect.inset(3,3);
		lBookCoverDrawable.setBounds(lDrawRect);
		lBookCoverDrawable.draw(canvas);

		if(IsSimpleBookInfo(lBookInfo))
		{
			Rect lTipRect = new Rect(lDrawRect);
			lTipRect.top = lTipRect.bottom - GeneralUtil.dip2px(lContext,30);
			lDrawPaint.setColor(Config$ReaderSec.iNightmode?0x66002C5E:0x995E0000);
			canvas.drawRect(lTipRect,lDrawPaint);
			lDrawPaint.setTextSkewX(0.0f);
			lDrawPaint.setTextSize(GeneralUtil.dip2px(lContext,16));
			lDrawPaint.setColor(Color.WHITE);
			lFontMetrics = lDrawPaint.getFontMetrics();
			float lTextSize = lFontMetrics.bottom-lFontMetrics.top;
			int lHeight = (int)(lTipRect.height()-(lTipRect.height()-lTextSize)/2-lFontMetrics.bottom+lTipRect.top);
			lDrawPaint.setTextAlign(Paint.Align.CENTER);
			String lText = "下载完美扉页";
			canvas.drawText(lText,lTipRect.left + lTipRect.width()/2,lHeight, lDrawPaint);
			lDrawPaint.setColor(iTextColor);
			lDrawPaint.setTextAlign(Paint.Align.LEFT);
		}
		if(Config$ReaderSec.iNightmode)
		{
			lDrawPaint.setColor(0x7f000000);
			canvas.drawRect(lDrawRect, lDrawPaint);
			lDrawPaint.setColor(iTextColor);
		}

		iDrawPlusGap = GeneralUtil.dip2px(lContext, 5.0f);
		int fontSize = GeneralUtil.dip2px(lContext,20);
		int lLineHeight = GeneralUtil.dip2px(lContext,35);

		NinePatchDrawable lDrawable1;
		if(Config$ReaderSec.iNightmode)
			lDrawable1 = (NinePatchDrawable)(lContext.getResources().getDrawable(R.drawable.separator_night));
		else
			lDrawable1 = (NinePatchDrawable)(lContext.getResources().getDrawable(R.drawable.separator));
		int lSeparatorHeight = lDrawable1.getIntrinsicHeight();
		int iDrawBorderHeight = iDrawPlusGap+lSeparatorHeight;

		lDrawPaint.setTextSkewX(0.0f);
		lDrawPaint.setTextSize(fontSize);

		// 封面右侧的书籍信息,每行下方绘制分隔线
		final int lLeftDrawPixelByRatio = lDrawRect.right+iRightPadding;
		// First detail baseline lies one font size below the cover top; the others follow
		// lLineHeight apart.
		int lTextY = fontSize+lDrawRect.top;
		canvas.drawText(String.format("%s", lBookInfo.iCategory),lLeftDrawPixelByRatio, lTextY, lDrawPaint);
		Rect lLineRect = new Rect();
		lLineRect.set(lLeftDrawPixelByRatio,lTextY+iDrawPlusGap,iCanvasRect.right-iRightPadding,lTextY+iDrawBorderHeight);
		lDrawable1.setBounds(lLineRect);
		lDrawable1.draw(canvas);

		lTextY += lLineHeight;
		canvas.drawText(String.format("%s", lBookInfo.iStatus),lLeftDrawPixelByRatio, lTextY, lDrawPaint);
		lLineRect.set(lLeftDrawPixelByRatio,lTextY+iDrawPlusGap,iCanvasRect.right-iRightPadding,lTextY+iDrawBorderHeight);
		lDrawable1.setBounds(lLineRect);
		lDrawable1.draw(canvas);

		lTextY += lLineHeight;
		canvas.drawText(String.format("%s", lBookInfo.iWordCount),lLeftDrawPixelByRatio, lTextY, lDrawPaint);
		lLineRect.set(lLeftDrawPixelByRatio,lTextY+iDrawPlusGap,iCanvasRect.right-iRightPadding,lTextY+iDrawBorderHeight);
		lDrawable1.setBounds(lLineRect);
		lDrawable1.draw(canvas);

		lTextY += lLineHeight;
		canvas.drawText(String.format("%d章", lBookInfo.iCharpterCount),lLeftDrawPixelByRatio, lTextY, lDrawPaint);
		lLineRect.set(lLeftDrawPixelByRatio,lTextY+iDrawPlusGap,iCanvasRect.right-iRightPadding,lTextY+iDrawBorderHeight);
		lDrawable1.setBounds(lLineRect);
		lDrawable1.draw(canvas);

		lTextY += lLineHeight;
		if(lBookInfo.iFormat.startsWith("在线"))
			canvas.drawText(String.format("%s", lBookInfo.iFormat),lLeftDrawPixelByRatio, lTextY, lDrawPaint);
		else
			canvas.drawText(String.format("本地%s", lBookInfo.iFormat),lLeftDrawPixelByRatio, lTextY, lDrawPaint);
		lLineRect.set(lLeftDrawPixelByRatio,iDrawPlusGap+lTextY,iCanvasRect.right-iRightPadding,lTextY+iDrawBorderHeight);
		lDrawable1.setBounds(lLineRect);
		lDrawable1.draw(canvas);

		// 封面下方的简介标题
		int lIntroTop = (int) (lDrawRect.bottom+iPadding*1.5f);
		// Separator above the intro heading; it ends five right paddings from the edge, shorter
		// than the one below it.
		lLineRect.set(lLeftGap,lIntroTop,iCanvasRect.right-iRightPadding*5,lIntroTop+lSeparatorHeight);
		lDrawable1.setBounds(lLineRect);
		lDrawable1.draw(canvas);

		lDrawPaint.setTextSize(GeneralUtil.dip2px(lContext, 26));
		lFontMetrics = lDrawPaint.getFontMetrics();
		// Heading baseline centred in a band two paddings high: band - (band - text height)/2 -
		// font bottom.
		float lHeight2 = iPadding*2-(iPadding*2-(lFontMetrics.bottom-lFontMetrics.top))/2.0f-lFontMetrics.bottom;
		if(StringUtil.isNotBlank(lBookInfo.iIntro))
			canvas.drawText("内容简介", lLeftGap, lHeight2+lIntroTop, lDrawPaint);
		else
			canvas.drawText("完美扉页", lLeftGap, lHeight2+lIntroTop, lDrawPaint);
		int lBorderline = lIntroTop+iPadding*2;
		lLineRect.set(lLeftGap,lBorderline,iCanvasRect.right-iRightPadding,lBorderline+lSeparatorHeight);
		lDrawable1.setBounds(lLineRect);
		lDrawable1.draw(canvas);

		lDrawPaint.setTextSize(GeneralUtil.dip2px(lContext,20));
		int lTextTop = lBorderline+iPadding;
		lDrawRect.set(lLeftGap, lTextTop,iCanvasRect.right-iRightPadding, iCanvasRect.bottom-iPadding);
		AlignedTextView lTextView = new AlignedTextView(getContext(), lDrawPaint, lDrawRect.width(), lDrawRect.height());
		lTextView.setLineSpacing(GeneralUtil.dip2px(lContext, 14));
		lTextView.setDrawBoundPadding(0, 0, 0, 0);
		if(StringUtil.isNotBlank(lBookInfo.iIntro)) {
			lTextView.setTextColor(iTextColor);
			lTextView.setTextAndLayout(lBookInfo.iIntro);
		}
		else
		{
			// Placeholder colour with red shifted by 60 (20 at night) modulo 255, as in layout
			// one.
			int lRed = Config$ReaderSec.iNightmode?20:60,lDestRed = ((Color.red(iTextColor)+lRed)%255);
			int lDestColor = Color.rgb(lDestRed, Color.green(iTextColor), Color.blue(iTextColor));
			lTextView.setTextColor(lDestColor);
			lTextView.setTextAndLayout("您想拥有更真实美观的电子书阅读体验吗？阅读星隆重推出“完美扉页”功能，不管您是阅读本地书籍还是在线书籍，一键智能适配高清封面、书籍类型、最新章节、连载状态等，赶紧来试试吧！！！");
		}
		// Origin moved to the text area so AlignedTextView draws there; the restore right after
		// undoes it.
		canvas.translate(lLeftGap, lTextTop);
		lTextView.onDraw(canvas);
		canvas.restore();
		if(iPageEdgeRefreshFlag[aIndex])
		{
			DoDrawPageEdge(canvas);
			iPageEdgeRefreshFlag[aIndex] = false;
		}
	}

	/**
	 * Paints the background plus a hint that the loaded content ended. Online read types 4 and 5
	 * say release to load the next or previous chapter, other types say the book's end or start
	 * was reached. Placement follows read mode, gesture type and direction.
	 */
	private void DoDrawLoadMoreInBackground(int aIndex)
	{
		if(aIndex==-1)
			aIndex = iActivePageIndex;
		final Canvas canvas = iPageCanvas[aIndex];
		if(canvas==null)
			return;
		canvas.save();
		canvas.clipRect(iCanvasRect);
		if(iBgBitmapDrawable!=null)//先绘制背景
		{
			iBgBitmapDrawable.setBounds(iCanvasRect);
			iBgBitmapDrawable.draw(canvas);
		}
		else if(iBgBitmap != null)
		{
			canvas.drawBitmap(iBgBitmap, null, iCanvasRect,null);
		}
		else {
			canvas.drawColor(iBgColor);
		}
		// Restored before the hint so the text is not clipped to iCanvasRect.
		canvas.restore();
		String lText;
		int lReadType = iTextReader.GetReadType();
		// Paint comes from TextLayout and is shared, so only its colour and, in scroll mode, its
		// alignment are changed.
		if(lReadType == 5 || lReadType == 4)
		{
			if(iPageDown)
				lText = "松开加载下一章";
			else
				lText = "松开加载上一章";
		}
		else
		{
			if(iPageDown)
				lText = "已到本书末尾";
			else
				lText = "已到本书开头";
		}
		TextPaint lDrawPaint = iTextLayout.GetTextPaint((byte)0);
		lDrawPaint.setColor(iPercentTextColor);

		// Page mode writes the hint vertically, one character per row, stepping by font height +
		// 2.
		if(Config$ReaderSec.iReadMode == 0) {
			if(Config$ReaderSec.iGestureType == 0) {
				// Cover-slide gestures put the column near the right edge, starting half the
				// text's measured width above mid-height.
				float lx = iWidth - Config$ReaderSec.iFontHeight-10;
				float ly = iHeight/2-lDrawPaint.measureText(lText)/2;
				for(int i = 0; i < lText.length();++i) {
					canvas.drawText(lText, i, i + 1, lx, ly, lDrawPaint);
					ly += Config$ReaderSec.iFontHeight + 2;
				}
			}
			else if(Config$ReaderSec.iGestureType == 2) {
				float lx,ly;
				if(iPageDown) {
					lx= 10;
				}
				else {
					lx= iWidth - Config$ReaderSec.iFontHeight-10;
				}
				ly = iHeight/2-lDrawPaint.measureText(lText)/2;
				for(int i = 0; i < lText.length();++i) {
					canvas.drawText(lText, i, i + 1, lx, ly, lDrawPaint);
					ly += Config$ReaderSec.iFontHeight + 2;
				}
			}
			else if(Config$ReaderSec.iGestureType == 1) {
				float lx,ly;
				if(iPageDown) {
					lx = iWidth - Config$ReaderSec.iFontHeight-10;
				}
				else {
					lx = 10;
				}
				// Curl gestures put the column near the bottom, with its start at the text's
				// measured width + 20 above the bottom.
				ly = iHeight-lDrawPaint.measureText(lText)-20;
				for(int i = 0; i < lText.length();++i) {
					canvas.drawText(lText, i, i + 1, lx, ly, lDrawPaint);
					ly += Config$ReaderSec.iFontHeight + 2;
				}
			}
		}
		else if(Config$ReaderSec.iReadMode == 1) {
			// Scroll mode centres the hint at the bottom when moving down and at the top when
			// moving up; the shared paint's alignment is restored afterwards.
			Paint.Align lAlign = lDrawPaint.getTextAlign();
			lDrawPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(lText, iWidth/2, iPageDown?iHeight-Config$ReaderSec.iFontHeight/3-10:Config$ReaderSec.iFontHeight+10,lDrawPaint);
			lDrawPaint.setTextAlign(lAlign);
		}
		if(iPageEdgeRefreshFlag[aIndex])
		{
			DoDrawPageEdge(canvas);
			iPageEdgeRefreshFlag[aIndex] = false;
		}
	}

	/**
	 * 12 px shadow fading from half-black to clear along the moving page edge, horizontal or
	 * vertical; it is skipped while the edge sits at or beyond either screen side.
	 */
	private void DoDrawPageBorderShadow(Canvas aCanvas,int aOffset,boolean aHorizental)
	{
		if(aHorizental)
		{
			if(aOffset>0 && aOffset<iWidth)
			{
				if(iAnimBorderDrawable == null)
				{
					int[] lColors = {0x7f000000,0x00000000};
					iAnimBorderDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lColors);
					iAnimBorderDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				}
				// The shadow starts at the edge and extends 12 px to the right, over the page
				// underneath.
				iAnimBorderDrawable.setBounds(aOffset,0,aOffset+KEdgeShadowWidth,iHeight);
				iAnimBorderDrawable.draw(aCanvas);
			}
		}
		else
		{
			if(aOffset>0 && aOffset<iHeight )
			{
				if(iAnimBottomBorderDrawable == null)
				{
					int[] lColors = {0x7f000000,0x00000000};
					iAnimBottomBorderDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, lColors);
					iAnimBottomBorderDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				}
				iAnimBottomBorderDrawable.setBounds(0,aOffset,iWidth,aOffset+KEdgeShadowWidth);
				iAnimBottomBorderDrawable.draw(aCanvas);
			}
		}
	}
	
	/**
	 * Paged renderer into the active bitmap: background, line tops from CalcExtraLineSpace, each
	 * line drawn by type with selection and underline, then chapter name, bars and edge strip.
	 * Relies on iCurrPageInfo.iStartLineIndex being valid.
	 */
	private void DoDrawPageContentInBackground() 
	{
		Canvas canvas = iPageCanvas[iActivePageIndex];
		float X = 0;
		if(canvas == null)
			return;
		
		canvas.save();
		canvas.clipRect(iCanvasRect);
		
		if(iBgBitmapDrawable != null)
		{
			iBgBitmapDrawable.setBounds(iCanvasRect);
			iBgBitmapDrawable.draw(canvas);
		}
		else if(iBgBitmap != null)
		{
			canvas.drawBitmap(iBgBitmap, null, iCanvasRect, null); 
		}
		else 
		{
			canvas.drawColor(iBgColor); 
		}
		canvas.restore();	
		
		// No content: only the bars and the edge strip are drawn.
		if(iTextLayout.iLines.isEmpty())
		{
			DoDrawReadInfo(canvas);
			if(iPageEdgeRefreshFlag[iActivePageIndex])
			{
				DoDrawPageEdge(canvas);
				iPageEdgeRefreshFlag[iActivePageIndex] = false;
			}
			return;
		}
			
		TextLayout.LineInfo lineinfo;
		boolean doSelected = false;
		RectF selectRect = null;
		// The selection rect starts as a zero-height strip at the text top and is reshaped line by
		// line below.
		if(iSelectStart != -1 && iSelectEnd != -1)
		{		
			selectRect = new RectF();
			selectRect.left = iMarginHorizontal;
			selectRect.top = iTitleBarHeight + iMarginTop;
			selectRect.right = iWidth - iMarginHorizontal;
			selectRect.bottom = selectRect.top;
			doSelected = true;			
		}
		
		// CalcExtraLineSpace fills iTop for every line on the page, so it must run before the loop
		// reads lineinfo.iTop.
		int pageBreakLineIndex = -1, lastLineIndex = CalcExtraLineSpace(iTitleBarHeight + iMarginTop),
			firstLineIndex = iCurrPageInfo.iStartLineIndex;
		if(lastLineIndex == -1)
			return;
		
		int selectingStartLine = -1, selectingEndLine = -1;
		if(doSelected)
		{
			selectingStartLine = iCurrPageInfo.iStartLineIndex + iSelectStartLine;
			selectingEndLine = iCurrPageInfo.iStartLineIndex + iSelectEndLine;
		}
		
		TextPaint paint = iTextLayout.GetTextPaint((byte) 0);
		PathEffect effect = null;
		boolean underlineFlag = false;
		
		float underLineSpace = paint.descent();
		// Half of what remains of the line space after half the descent (or 4 px when the descent
		// is 8 or less), e.g. line space 12 and descent 10 give 3.5.
		float underlineYOffset = (iLineSpace - (underLineSpace > 8 ? underLineSpace/2 : 4))/2;
		RectF BgRect = new RectF(0, iTitleBarHeight + iMarginTop, iWidth, iTitleBarHeight + iMarginTop);
		int i;
		for(i = firstLineIndex; i <= lastLineIndex; i++)
		{
			underlineFlag = false;
			effect = null;
			
			lineinfo = iTextLayout.iLines.get(i);
			X = iMarginHorizontal;
			
			// Remembers the top line's band phase for ProcessIntervalColor.
			if(i == iCurrPageInfo.iStartLineIndex)
			{
				iLineIsIntervalBgColor = lineinfo.iIntervalColor;
			}
			
			// Records the first page-break line, or the line just before an internal anchor, for
			// UpdateChapterName.
			if(pageBreakLineIndex == -1)
			{
				if(lineinfo.IsPageBreak())
					pageBreakLineIndex = i;
				else if(lineinfo.IsInternalAnchor() && i > iCurrPageInfo.iStartLineIndex)
					pageBreakLineIndex = i - 1;
			}
			
			// Type 39 is drawn as a 2 px rule through the middle of the line box, as wide as the
			// line plus half a margin, in the bar colour; the stroke width is put back because the
			// paint is shared.
			if(lineinfo.iType == 39)
			{
				float aspace = lineinfo.iTop + lineinfo.iHeight;
				
				paint = iTextLayout.GetTextPaint((byte) 0);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(iPercentTextColor);
	            paint.setStrokeCap(Paint.Cap.ROUND);
	            paint.setStyle(Paint.Style.STROKE);
	            float defaultStroke =paint.getStrokeWidth();
	            paint.setStrokeWidth(2);
	            iPath.rewind();
	            iPath.moveTo(X,lineinfo.iTop+lineinfo.iHeight/2);
	            iPath.lineTo(X+lineinfo.iWidth+iMarginHorizontal/2,lineinfo.iTop+lineinfo.iHeight/2);
	            canvas.drawPath(iPath,paint);
	            paint.setStrokeWidth(defaultStroke);
	            
	            if(doSelected)
	            {
	            	aspace += lineinfo.iCrlfLine ? iParaSpace : iLineSpace;
	            	selectRect.bottom = aspace;
	            }
			}
			else if(lineinfo.iType == 10)
			{
				// Zero-height images are skipped. Others are scaled to the line height (or
				// squeezed height) keeping aspect ratio and centred in the line width.
				if(lineinfo.iHeight > 0)
				{
					if(iMatrix == null)
					{
						iMatrix = new Matrix();
					}
					else
					{
						iMatrix.reset();
					}
					Bitmap bmp = null;
					float fx = X + lineinfo.iLeft, fy = lineinfo.iTop, height = lineinfo.iHeight;

					if(i == iCurrPageInfo.iAdjustLineIndex)
						height = iCurrPageInfo.iAdjustHeight; 
					
					if((bmp = lineinfo.GetBitmap()) != null)
					{
						float actualWidth = bmp.getWidth();
						float actualHeight = bmp.getHeight();
						// E.g. a 400x300 bitmap in a 150 px high, 600 px wide line: scale 0.5,
						// width 200, shifted right by (600 - 200)/2 = 100.
						float scale = height / actualHeight;
						float awidth = actualWidth * scale;
						
						fx += (lineinfo.iWidth - awidth)/2;
						
						iMatrix.postScale(scale, scale);
						iMatrix.postTranslate(fx, fy);
						canvas.drawBitmap(bmp, iMatrix, null);
					}
					
		            if(doSelected)
		            {
		            	float aspace = lineinfo.iTop + lineinfo.iHeight;
		            	aspace += lineinfo.iCrlfLine ? iParaSpace : iLineSpace;
		            	selectRect.bottom = aspace;
		            }
		            
				}
			}
			else
			{			
				paint = iTextLayout.GetTextPaint(lineinfo.iType);
				iUnderLineSpace = (int)paint.descent();
	            paint.setStrokeCap(Paint.Cap.ROUND);
	            
	            // Hyperlinks always get a solid underline; otherwise styles 1 to 4 underline with
	            // their effect, and style 4 has none, so its line is solid.
	            if(lineinfo.IsHyperLink())
	            {
	            	underlineFlag = true;
	            	iPath.rewind();
	            }
				else if(iUnderLineType > 0 && iUnderLineType < 5)
				{
					underlineFlag = true;
					iPath.rewind();
					if(iUnderLineType == 1)
					{
						effect = iDotUnderLineEffects;
					}
					if(iUnderLineType == 2)
					{
						effect = iDashUnderLineEffects;
					}
					else if(iUnderLineType == 3)
					{
						effect = iDotDashUnderLineEffects;
					}
				}

            
				paint.setStyle(Paint.Style.FILL);				
				
				// The text baseline is the bottom of the line box.
				float topspace = lineinfo.iTop, bottomspace = topspace + lineinfo.iHeight;
				
				// underline type 5 fills alternating line backgrounds
				if(iUnderLineType == 5)	
				{
					// Underline type 5: the band runs from where the previous band ended down to
					// just below this line's descent, but never starts more than one line plus its
					// gaps above; it is filled only for flagged non-title lines.
					BgRect.bottom = bottomspace + underLineSpace + underlineYOffset + iExtraLineSpace/3;
					if(BgRect.top < BgRect.bottom - lineinfo.iHeight - iLineSpace - iExtraLineSpace)
						BgRect.top = BgRect.bottom - lineinfo.iHeight - iLineSpace - iExtraLineSpace;
					if(lineinfo.iIntervalColor&&!TextLayout.isTextTitle(lineinfo.iType))
					{
						paint.setColor(iIntervalBgColor);
						canvas.drawRect(BgRect, paint);
					}
					// The next band starts where this one ended, so bands tile without gaps.
					BgRect.top = BgRect.bottom;

				}
	            
	            // Selection painting has three cases (start line, middle lines, end line); lines
	            // outside the selection draw normally.
	            if(doSelected)
	            {					
	            	if(i == selectingStartLine)
	            	{
	            		selectRect.top = lineinfo.iTop;
	            		selectRect.bottom = bottomspace + iUnderLineSpace + 2;
	            						
	            		// The code reads iTextPos[k] as the x offset where character k starts, so
	            		// iTextPos[n] is the right edge of character n-1; buildTextPositions
	            		// supplies x,y pairs for drawPosText.
	            		float[] textpos = iTextLayout.buildTextPositions(lineinfo, X, bottomspace);
	            		selectRect.left = X + lineinfo.iTextPos[iSelectStart];
	            		
	            		// On the start line the highlight runs to the last character before
	            		// trailing spaces, or to iSelectEnd when the selection ends on this line
	            		// too.
	            		int selectEnd = lineinfo.iCharCount - 1 - lineinfo.iEndSpCount;
	        			if(selectingStartLine == selectingEndLine)
	        				selectEnd = iSelectEnd;
	        			
	        			selectRect.right = X + lineinfo.iTextPos[selectEnd + 1];
	        			
	        			
		            	paint.setColor(0XFF006AB4);
	        			canvas.drawRect(selectRect, paint);
	            		
				        if(lineinfo.IsHyperLink())
				            paint.setColor(iHyperLinkColor);
			            else
			            	paint.setColor(iTextColor);
				        
			            // The line is drawn in three pieces: text before the selection in the
			            // normal colour, the selected part in light blue over the dark blue rect,
			            // then the rest in the normal colour.
			            canvas.drawPosText(lineinfo.iLineText.substring(0, iSelectStart), textpos, paint);
			            
			            if(underlineFlag)
			            {
			            	paint.setPathEffect(effect);
			                paint.setStyle(Paint.Style.STROKE);
			                
			            	iPath.moveTo(X + lineinfo.iTextPos[lineinfo.iHeadSpCount],
				                    bottomspace + iUnderLineSpace);	 
			                iPath.lineTo(X + lineinfo.iTextPos[iSelectStart],
				                    bottomspace + iUnderLineSpace);

				            canvas.drawPath(iPath, paint);
				            
				            paint.setPathEffect(null);
					        paint.setStyle(Paint.Style.FILL);
			            }
		            	
            			paint.setColor(0XFFE0EDFF);	
            			// Shifts the x,y pairs so the array starts at the first selected
            			// character: two floats per character, e.g. iSelectStart 3 copies from
            			// index 6.
            			System.arraycopy(textpos, iSelectStart*2, textpos, 0, lineinfo.iCharCount*2);
	            		canvas.drawPosText(lineinfo.iLineText.substring(iSelectStart, selectEnd + 1), textpos, paint);

			            if(underlineFlag)
			            {
			            	paint.setPathEffect(effect);

				            paint.setStyle(Paint.Style.STROKE);
				            iPath.rewind();
				            iPath.moveTo(X + lineinfo.iTextPos[iSelectStart],
				                    bottomspace + iUnderLineSpace);
				            iPath.lineTo(X + lineinfo.iTextPos[selectEnd + 1],
				                    bottomspace + iUnderLineSpace);

				            canvas.drawPath(iPath, paint);

				            paint.setPathEffect(null);
			            }
	            		
			            if(lineinfo.IsHyperLink())
			            	paint.setColor(iHyperLinkColor);
			            else
			            	paint.setColor(iTextColor);
	            		System.arraycopy(textpos, (selectEnd + 1 - iSelectStart)*2, textpos, 0, lineinfo.iCharCount*2);
			            canvas.drawPosText(lineinfo.iLineText.substring(selectEnd + 1), textpos, paint);
			            
			            if(underlineFlag)
			            {
			            	paint.setPathEffect(effect);
			                paint.setStyle(Paint.Style.STROKE);
			                iPath.rewind();
			                iPath.moveTo(X + lineinfo.iTextPos[selectEnd + 1],
				                     bottomspace + iUnderLineSpace);
			                iPath.lineTo(X + lineinfo.iTextPos[lineinfo.iCharCount - lineinfo.iEndSpCount],
				                     bottomspace + iUnderLineSpace);

				            canvas.drawPath(iPath, paint);

			                paint.setPathEffect(null);
			            }
	            		
	            	}
	            	else if(i > selectingStartLine && i < selectingEndLine)
	            	{	
	            		// Middle lines start their rect one pixel above the previous rect's
	            		// bottom, so the highlight is continuous, and cover the whole non-space
	            		// text.
	            		selectRect.top = selectRect.bottom - 1;
	            		selectRect.bottom = bottomspace + iUnderLineSpace + 2;
	            		
	            		float[] textpos = iTextLayout.buildTextPositions(lineinfo, X, bottomspace);
	            		selectRect.left = X + lineinfo.iTextPos[lineinfo.iHeadSpCount];
	            		selectRect.right = X + lineinfo.iTextPos[lineinfo.iCharCount - lineinfo.iEndSpCount];
	            		paint.setColor(0XFF006AB4);
	            		canvas.drawRect(selectRect, paint);
	            		
	            		paint.setColor(0XFFE0EDFF);	
	            		canvas.drawPosText(lineinfo.iLineText, textpos, paint);
	            		if(underlineFlag)
			            {
			            	paint.setPathEffect(effect);
			                paint.setStyle(Paint.Style.STROKE);
			                iPath.moveTo(X + lineinfo.iTextPos[lineinfo.iHeadSpCount],
				                    bottomspace + iUnderLineSpace);
			                iPath.lineTo(X + lineinfo.iTextPos[lineinfo.iCharCount - lineinfo.iEndSpCount],
				                    bottomspace + iUnderLineSpace);
				            canvas.drawPath(iPath, paint);
	
				            paint.setPathEffect(null);
			            }
	            	}
	            	else if(i == selectingEndLine)
	            	{	            		

	            		// The end line is highlighted from its first non-space character through
	            		// iSelectEnd.
	            		selectRect.top = selectRect.bottom - 1;
	            		selectRect.bottom = bottomspace + iUnderLineSpace + 2;
	            		
	            		float[] textpos = iTextLayout.buildTextPositions(lineinfo, X, bottomspace);
	            		selectRect.left = X + lineinfo.iTextPos[lineinfo.iHeadSpCount];
	            		selectRect.right = X + lineinfo.iTextPos[iSelectEnd + 1];
	            		paint.setColor(0XFF006AB4);
	            		canvas.drawRect(selectRect, paint);
	            		
	            		paint.setColor(0XFFE0EDFF);	
	            		canvas.drawPosText(lineinfo.iLineText.substring(0, iSelectEnd + 1), textpos, paint);
	            		
	            		if(underlineFlag)
			            {
			            	paint.setPathEffect(effect);
			                paint.setStyle(Paint.Style.STROKE);
			                iPath.moveTo(X + lineinfo.iTextPos[lineinfo.iHeadSpCount],
				                    bottomspace + iUnderLineSpace);
			                iPath.lineTo(X + lineinfo.iTextPos[iSelectEnd + 1],
				                    bottomspace + iUnderLineSpace);
				            canvas.drawPath(iPath, paint);

				            paint.setPathEffect(null);
				            paint.setStyle(Paint.Style.FILL);
			            }
	            		
			            if(lineinfo.IsHyperLink())
			            	paint.setColor(iHyperLinkColor);
			            else
			            	paint.setColor(iTextColor);
	            		System.arraycopy(textpos, (iSelectEnd + 1)*2, textpos, 0, lineinfo.iCharCount*2);
	            		canvas.drawPosText(lineinfo.iLineText.substring(iSelectEnd + 1), textpos, paint);	            		
			            if(underlineFlag)
			            {
			            	paint.setPathEffect(effect);			              
			                paint.setStyle(Paint.Style.STROKE);
			                iPath.rewind();
			                iPath.moveTo(X + lineinfo.iTextPos[iSelectEnd + 1],
				                     bottomspace + iUnderLineSpace);
			                iPath.lineTo(X + lineinfo.iTextPos[lineinfo.iCharCount - lineinfo.iEndSpCount],
				                     bottomspace + iUnderLineSpace);
				            canvas.drawPath(iPath, paint);
			                paint.setPathEffect(null);
			            }
	            	}
	            	else
	            	{
	            		// Lines on the page but outside the selection.
	            		if(lineinfo.IsHyperLink())
				            paint.setColor(iHyperLinkColor);
			            else
			            	paint.setColor(iTextColor);
	            		float[] textpos = iTextLayout.buildTextPositions(lineinfo, X, bottomspace);
	            		canvas.drawPosText(lineinfo.iLineText, textpos, paint);
	            		if(underlineFlag)
			            {
	            			paint.setPathEffect(effect);			              
			                paint.setStyle(Paint.Style.STROKE);
			                iPath.moveTo(X + lineinfo.iTextPos[lineinfo.iHeadSpCount],
				                    bottomspace + iUnderLineSpace);
			                iPath.lineTo(X + lineinfo.iTextPos[lineinfo.iCharCount - lineinfo.iEndSpCount],
				                    bottomspace + iUnderLineSpace);
				            canvas.drawPath(iPath, paint);
	
				            paint.setPathEffect(null);
			            }
	            	}
	            }
	            else
	            {	            	
	            	// No selection: plain text plus any underline.
	            	if(lineinfo.IsHyperLink())
			            paint.setColor(iHyperLinkColor);
		            else
		            	paint.setColor(iTextColor);
            		float[] textpos = iTextLayout.buildTextPositions(lineinfo, X, bottomspace);
            		canvas.drawPosText(lineinfo.iLineText, textpos, paint);

		            if(underlineFlag)
		            {
		            	paint.setPathEffect(effect);
		                paint.setStyle(Paint.Style.STROKE);
		                iPath.moveTo(X + lineinfo.iTextPos[lineinfo.iHeadSpCount],
			                    bottomspace + iUnderLineSpace);	 
                        iPath.lineTo(X + lineinfo.iTextPos[lineinfo.iCharCount - lineinfo.iEndSpCount],
			                    bottomspace + iUnderLineSpace);
                        
			            canvas.drawPath(iPath, paint);	
			            
			            paint.setPathEffect(null);
		            }		
	            }
			}
		}
		
		// No break on the page, but the line right after it opens an internal anchor: the page's
		// last line counts as the break.
		if(pageBreakLineIndex == -1 && i < iTextLayout.iLines.size() 
				&& iTextLayout.iLines.get(i).IsInternalAnchor())
		{
			pageBreakLineIndex = i - 1;
		}
		
		// i is one past the last drawn line; the host is asked to recompute the percent only when
		// that changes.
		if(iVisibleEndLineIndex != i)
		{
			iVisibleEndLineIndex = i;
			iTextReader.UpdateReadPercent(Double.NEGATIVE_INFINITY);
		}

		UpdateChapterName(pageBreakLineIndex);					
		TextLayout.SaveDisplayImgCache();
		
		DoDrawReadInfo(canvas);
		if(iPageEdgeRefreshFlag[iActivePageIndex])
		{
			DoDrawPageEdge(canvas);
			iPageEdgeRefreshFlag[iActivePageIndex] = false;
		}
	}

	// Draws three stacked page slices, each a little shorter than the previous, with a shadow on their left side
	private void DoDrawPageEdge(Canvas canvas){
		 // Slot 2 of iPageEdgeRefreshFlag belongs to the cached strip, not to a page bitmap.
		 if (Config$ReaderSec.iPageEdgeOn) {
			 int pageIndex = 2;
			 boolean refresh = iPageEdgeRefreshFlag[pageIndex];
			 // A new strip size (edge width or height changed) recreates the bitmap and forces it
			 // to be repainted.
			 if (iPageEdgeBitmap == null || 
					 iPageEdgeBitmap.getWidth() != iPageEdgeWidth ||
					 iPageEdgeBitmap.getHeight() != iHeight) {
				if (iPageEdgeBitmap != null) {
					iPageEdgeBitmap.recycle();
				}
				iPageEdgeBitmap = Bitmap.createBitmap(iPageEdgeWidth, iHeight, Bitmap.Config.RGB_565);
				if (iPageEdgeCanvas == null) {
					iPageEdgeCanvas = new Canvas(iPageEdgeBitmap);
				} else {
					iPageEdgeCanvas.setBitmap(iPageEdgeBitmap);
				}
				refresh = true;
			 }
			 if (refresh) {
				 iPageEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, Config$ReaderSec.iNightmode?new int[]{0xff000000,0}:new int[]{0x7f000000,0});
				 iPageEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				 // With a background image, three slices copy the image's rightmost columns. Each
				 // slice is a little shorter at top and bottom than the one before and has a 4, 3
				 // or 2 px shadow on its left.
				 if (iBgBitmap != null) {
					 int segmentHeight = GeneralUtil.dip2px(getContext(),1.5f);
					 int segmentWidth1 = iPageEdgeWidth/3;
					 Rect backgroundRect = new Rect(iBgBitmap.getWidth()-segmentWidth1-1,0,iBgBitmap.getWidth(),iBgBitmap.getHeight());
					 Rect pageEdgeRect = new Rect(0,segmentHeight,segmentWidth1+1,iHeight-segmentHeight);
					 iPageEdgeCanvas.drawBitmap(iBgBitmap, backgroundRect, pageEdgeRect, null);
					 iPageEdgeShadow.setBounds(pageEdgeRect.left, pageEdgeRect.top, pageEdgeRect.left + 4, pageEdgeRect.bottom);
					 iPageEdgeShadow.draw(iPageEdgeCanvas);
					 
					 // Slice widths: an edge width of 21 gives slices 8, 7 and 6 px, the last
					 // taking whatever remains.
					 pageEdgeRect.offset(pageEdgeRect.width(), 0);
					 pageEdgeRect.top += segmentHeight;
					 pageEdgeRect.bottom -= segmentHeight;
					 
					 pageEdgeRect.right = pageEdgeRect.left+segmentWidth1;
					 backgroundRect.left = backgroundRect.right - segmentWidth1;
					 iPageEdgeCanvas.drawBitmap(iBgBitmap, backgroundRect, pageEdgeRect, null);
					 iPageEdgeShadow.setBounds(pageEdgeRect.left, pageEdgeRect.top, pageEdgeRect.left + 3, pageEdgeRect.bottom);
					 iPageEdgeShadow.draw(iPageEdgeCanvas);
					 
					 pageEdgeRect.offset(pageEdgeRect.width(), 0);
					 // The third slice shrinks by one pixel less than the others, but by at least
					 // 1.
					 pageEdgeRect.top += (segmentHeight>1?(segmentHeight-1):1);
					 pageEdgeRect.bottom -= (segmentHeight>1?(segmentHeight-1):1);
					 
					 pageEdgeRect.right = iPageEdgeWidth;
					 backgroundRect.left = backgroundRect.right - pageEdgeRect.width();
					 iPageEdgeCanvas.drawBitmap(iBgBitmap, backgroundRect, pageEdgeRect, null);
					 iPageEdgeShadow.setBounds(pageEdgeRect.left, pageEdgeRect.top, pageEdgeRect.left + 2, pageEdgeRect.bottom);
					 iPageEdgeShadow.draw(iPageEdgeCanvas);
				 } else {
					 // Plain-colour background: the same three slices filled with iBgColor.
					 int segmentHeight = GeneralUtil.dip2px(getContext(),1.5f);
					 int segmentWidth1 = iPageEdgeWidth/3;
					 Rect pageEdgeRect = new Rect(0,segmentHeight,segmentWidth1+1,iHeight-segmentHeight);
					 iPageEdgeCanvas.save();
					 iPageEdgeCanvas.clipRect(pageEdgeRect);
					 iPageEdgeCanvas.drawColor(iBgColor);
					 iPageEdgeCanvas.restore();
					 iPageEdgeShadow.setBounds(pageEdgeRect.left, pageEdgeRect.top, pageEdgeRect.left + 4, pageEdgeRect.bottom);
					 iPageEdgeShadow.draw(iPageEdgeCanvas);
					 
					 pageEdgeRect.offset(pageEdgeRect.width(), 0);
					 pageEdgeRect.top += segmentHeight;
					 pageEdgeRect.bottom -= segmentHeight;
					 
					 pageEdgeRect.right = pageEdgeRect.left+segmentWidth1;
					 iPageEdgeCanvas.save();
					 iPageEdgeCanvas.clipRect(pageEdgeRect);
					 iPageEdgeCanvas.drawColor(iBgColor);
					 iPageEdgeCanvas.restore();
					 iPageEdgeShadow.setBounds(pageEdgeRect.left, pageEdgeRect.top, pageEdgeRect.left + 3, pageEdgeRect.bottom);
					 iPageEdgeShadow.draw(iPageEdgeCanvas);
					 
					 pageEdgeRect.offset(pageEdgeRect.width(), 0);
					 pageEdgeRect.top += (segmentHeight>1?(segmentHeight-1):1);
					 pageEdgeRect.bottom -= (segmentHeight>1?(segmentHeight-1):1);
					 
					 pageEdgeRect.right = iPageEdgeWidth;
					 iPageEdgeCanvas.save();
					 iPageEdgeCanvas.clipRect(pageEdgeRect);
					 iPageEdgeCanvas.drawColor(iBgColor);
					 iPageEdgeCanvas.restore();
					 iPageEdgeShadow.setBounds(pageEdgeRect.left, pageEdgeRect.top, pageEdgeRect.left + 2, pageEdgeRect.bottom);
					 iPageEdgeShadow.draw(iPageEdgeCanvas);
				 }
				 iPageEdgeRefreshFlag[pageIndex] = false;
			 }
			 // Copies the strip into the columns from iWidth to iOldWidth.
			 Rect dstRect = new Rect(iWidth,0,iOldWidth,iHeight);
			 canvas.drawBitmap(iPageEdgeBitmap, null, dstRect, null);
		 }
	}
	
	/**
	 * Repaints only the bars on the active bitmap, clipping to the union of the top and bottom bar
	 * areas; nothing is done on the cover or when neither bar shows a changing item.
	 */
	private void DoDrawPercentBarBackground(){
		if (iBookBegin) {
			return;
		}
		Canvas canvas = iPageCanvas[iActivePageIndex];
		if (canvas != null && NeedUpdatePercentBar()) {
			canvas.save();
	    	// Bottom bar first, then UNION with the top bar, so one background pass covers both.
	    	canvas.clipRect(0, iHeight - iPercentBarHeight, iWidth, iHeight);
	    	canvas.clipRect(0, 0, iWidth, iTitleBarHeight,Region.Op.UNION);
			if (iBgBitmapDrawable != null) {
				iBgBitmapDrawable.setBounds(iCanvasRect);
				iBgBitmapDrawable.draw(canvas);
			} else if (iBgBitmap != null) {
				canvas.drawBitmap(iBgBitmap, null, iCanvasRect, null);
			} else {
				canvas.drawColor(iBgColor);
			}
			DoDrawReadInfo(canvas);
			canvas.restore();
		}
	}

	// Slot values: 0 book name, 1 chapter name, 2 battery, 3 date, 4 percent
	private void DoDrawReadInfo(Canvas canvas) {
		// The shared paint may still hold a path effect or stroke style from the battery outline;
		// they are reset first.
		iPercentPaint.setPathEffect(null);
		iPercentPaint.setStyle(Paint.Style.FILL);
		if (iTitleBarHeight>0) {
			// An emptied rect means its position is stale; the layout uses the bar height without
			// the hidden-bar collapse.
			if (iTopBatteryRect.isEmpty()) {
				iPercentPaint.setTextSize(iPercentFontSize);
				Paint.FontMetrics fontMetrics = iPercentPaint.getFontMetrics();
				final float TextHeight = fontMetrics.bottom - fontMetrics.top;
				iTextYPosTop = iOldTitleBarHeight - (iOldTitleBarHeight - TextHeight) / 2.0f - fontMetrics.bottom;
				// The battery body is centred in the bar 2 px low and twice as wide as high. The
				// nub is half its height and a tenth of its width and sticks out on the right,
				// e.g. body 40x20 gives a 4x10 nub.
				iTopBatteryRect.top = (iOldTitleBarHeight - iBatteryRectHeight)/2+2;
				iTopBatteryRect.bottom = iTopBatteryRect.top + iBatteryRectHeight;
				iTopBatteryRect.left = iMarginHorizontal+1;
				iTopBatteryRect.right = iTopBatteryRect.left + iBatteryRectHeight*2;
				
				// Nub: copy of the body, inset vertically by a quarter height, shifted right by a
				// tenth width, then its left moved to the body's right edge.
				iTopBatteryHeadRect.set(iTopBatteryRect);
				iTopBatteryHeadRect.inset(0, iTopBatteryRect.height()/4);
				iTopBatteryHeadRect.offset(iTopBatteryRect.width()/10, 0);
				iTopBatteryHeadRect.left = iTopBatteryRect.right;
			}
			iPercentPaint.setColor(iPercentTextColor);
			iPercentPaint.setTextSize(iPercentFontSize);
			iPercentPaint.setTextAlign(Paint.Align.LEFT);
			switch (Config$ReaderSec.iReadInfoConfig.iTopLeft) {
			case 0:
				canvas.drawText(iBookName, iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			case 1:
				canvas.drawText(iChapterName, iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			case 2:
				iTopBatteryRect.offsetTo(iMarginHorizontal+1, iTopBatteryRect.top);
				iTopBatteryHeadRect.offsetTo(iTopBatteryRect.right, iTopBatteryHeadRect.top);
				iPercentPaint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(iTopBatteryHeadRect, iPercentPaint);
				canvas.drawRect(iTopBatteryRect, iPercentPaint);
				iPercentPaint.setStyle(Paint.Style.FILL);
				iPercentPaint.setTextAlign(Paint.Align.CENTER);
				iPercentPaint.setTextSize(iBatteryFontSize);
				// The charge number is centred in the body at the smaller battery font, its
				// baseline raised by a third of the font-size gap (6/3 = 2 px).
				canvas.drawText(String.valueOf(iBatteryInfo), 
						(iTopBatteryRect.left+iTopBatteryRect.right)/2-1, 
						iTextYPosTop+1-(iPercentFontSize-iBatteryFontSize)/3, iPercentPaint);
				break;
			case 3:
				canvas.drawText(iCurDateStr, iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			case 4:
				canvas.drawText(iPercentSb.toString(), iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			}
			
			iPercentPaint.setTextSize(iPercentFontSize);
			iPercentPaint.setTextAlign(Paint.Align.RIGHT);
			switch (Config$ReaderSec.iReadInfoConfig.iTopRight) {
			case 0:
				canvas.drawText(iBookName, iWidth-iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			case 1:
				canvas.drawText(iChapterName, iWidth-iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			case 2:
				// Right slot: the body is placed so body and nub end at the right margin.
				iTopBatteryRect.offsetTo(iWidth-iMarginHorizontal-iTopBatteryRect.width()-iTopBatteryHeadRect.width(), iTopBatteryRect.top);
				iTopBatteryHeadRect.offsetTo(iTopBatteryRect.right, iTopBatteryHeadRect.top);
				iPercentPaint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(iTopBatteryHeadRect, iPercentPaint);
				canvas.drawRect(iTopBatteryRect, iPercentPaint);
				iPercentPaint.setStyle(Paint.Style.FILL);
				iPercentPaint.setTextAlign(Paint.Align.CENTER);
				iPercentPaint.setTextSize(iBatteryFontSize);
				canvas.drawText(String.valueOf(iBatteryInfo), 
						(iTopBatteryRect.left + iTopBatteryRect.right) / 2 - 1, 
						iTextYPosTop + 1 - (iPercentFontSize - iBatteryFontSize) / 3, iPercentPaint);
				break;
			case 3:
				canvas.drawText(iCurDateStr, iWidth-iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			case 4:
				canvas.drawText(iPercentSb.toString(), iWidth-iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			}
		}
		
		// The bottom bar has no book or chapter slots; codes 2 to 4 are drawn, anything else
		// leaves the slot empty.
		if (iPercentBarHeight>0) {
			if (iBottomBatteryRect.isEmpty()) {
				iBottomBatteryRect.top = iHeight-iOldPercentBarHeight+(iOldPercentBarHeight-iBatteryRectHeight)/2+2;
				iBottomBatteryRect.bottom = iBottomBatteryRect.top + iBatteryRectHeight;
				iBottomBatteryRect.left = iMarginHorizontal+1;
				iBottomBatteryRect.right = iBottomBatteryRect.left + iBatteryRectHeight*2;
				
				iBottomBatteryHeadRect.set(iBottomBatteryRect);
				iBottomBatteryHeadRect.inset(0, iBottomBatteryRect.height()/4);
				iBottomBatteryHeadRect.offset(iBottomBatteryRect.width()/10, 0);
				iBottomBatteryHeadRect.left = iBottomBatteryRect.right;
				// Bottom baseline: battery body centre plus half the font size.
				iTextYPos = iBottomBatteryRect.centerY()+iPercentFontSize/2;
			}
			iPercentPaint.setColor(iPercentTextColor);
			iPercentPaint.setTextSize(iPercentFontSize);
			iPercentPaint.setTextAlign(Paint.Align.LEFT);
			switch (Config$ReaderSec.iReadInfoConfig.iBottomLeft) {
			case 2:
				iBottomBatteryRect.offsetTo(iMarginHorizontal+1, iBottomBatteryRect.top);
				iBottomBatteryHeadRect.offsetTo(iBottomBatteryRect.right, iBottomBatteryHeadRect.top);
				iPercentPaint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(iBottomBatteryHeadRect, iPercentPaint);
				canvas.drawRect(iBottomBatteryRect, iPercentPaint);
				iPercentPaint.setStyle(Paint.Style.FILL);
				iPercentPaint.setTextAlign(Paint.Align.CENTER);
				iPercentPaint.setTextSize(iBatteryFontSize);
				canvas.drawText(String.valueOf(iBatteryInfo), 
						(iBottomBatteryRect.left+iBottomBatteryRect.right)/2-1,
						iTextYPos -(iPercentFontSize-iBatteryFontSize)/2-iBatteryFontSize/10, iPercentPaint);
				break;
			case 3:
				canvas.drawText(iCurDateStr, iMarginHorizontal, iTextYPos, iPercentPaint);
				break;
			case 4:
				canvas.drawText(iPercentSb.toString(), iMarginHorizontal, iTextYPos, iPercentPaint);
				break;
			}
			
			iPercentPaint.setTextSize(iPercentFontSize);
			iPercentPaint.setTextAlign(Paint.Align.CENTER);
			// During timed auto reading the middle slot shows the countdown instead of its
			// configured item.
			if (iAutoReading && Config$ReaderSec.iAutoReadType == 2) {
				iPercentPaint.setColor(iAutoCountTextColor);
				canvas.drawText(String.format("倒计时: %02d", iTimeCount), iWidth/2, iTextYPos, iPercentPaint);
				iPercentPaint.setColor(iPercentTextColor);
			} else {
				switch (Config$ReaderSec.iReadInfoConfig.iBottomMiddle) {
				case 2:
					// Middle slot: body and nub centred horizontally.
					iBottomBatteryRect.offsetTo((iWidth-iBottomBatteryRect.width()-iBottomBatteryHeadRect.width())/2, iBottomBatteryRect.top);
					iBottomBatteryHeadRect.offsetTo(iBottomBatteryRect.right, iBottomBatteryHeadRect.top);
					iPercentPaint.setStyle(Paint.Style.STROKE);
					canvas.drawRect(iBottomBatteryHeadRect, iPercentPaint);
					canvas.drawRect(iBottomBatteryRect, iPercentPaint);
					iPercentPaint.setStyle(Paint.Style.FILL);
					iPercentPaint.setTextAlign(Paint.Align.CENTER);
					iPercentPaint.setTextSize(iBatteryFontSize);
					canvas.drawText(String.valueOf(iBatteryInfo), 
							(iBottomBatteryRect.left+iBottomBatteryRect.right)/2-1,
							iTextYPos -(iPercentFontSize-iBatteryFontSize)/2-iBatteryFontSize/10, iPercentPaint);
					break;
				case 3:
					canvas.drawText(iCurDateStr, iWidth/2, iTextYPos, iPercentPaint);
					break;
				case 4:
					canvas.drawText(iPercentSb.toString(), iWidth/2, iTextYPos, iPercentPaint);
					break;
				}
			}
			
			
			iPercentPaint.setTextSize(iPercentFontSize);
			iPercentPaint.setTextAlign(Paint.Align.RIGHT);
			switch (Config$ReaderSec.iReadInfoConfig.iBottomRight) {
			case 2:
				iBottomBatteryRect.offsetTo(iWidth-iMarginHorizontal-iBottomBatteryRect.width()-iBottomBatteryHeadRect.width(), iBottomBatteryRect.top);
				iBottomBatteryHeadRect.offsetTo(iBottomBatteryRect.right, iBottomBatteryHeadRect.top);
				iPercentPaint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(iBottomBatteryHeadRect, iPercentPaint);
				canvas.drawRect(iBottomBatteryRect, iPercentPaint);
				iPercentPaint.setStyle(Paint.Style.FILL);
				iPercentPaint.setTextAlign(Paint.Align.CENTER);
				iPercentPaint.setTextSize(iBatteryFontSize);
				canvas.drawText(String.valueOf(iBatteryInfo), 
						(iBottomBatteryRect.left+iBottomBatteryRect.right)/2-1,
						iTextYPos -(iPercentFontSize-iBatteryFontSize)/2-iBatteryFontSize/10, iPercentPaint);
				break;
			case 3:
				canvas.drawText(iCurDateStr, iWidth-iMarginHorizontal, iTextYPos, iPercentPaint);
				break;
			case 4:
				canvas.drawText(iPercentSb.toString(), iWidth-iMarginHorizontal, iTextYPos, iPercentPaint);
				break;
			}
		}
		// The font size is restored because battery text shrank the shared paint.
		iPercentPaint.setTextSize(iPercentFontSize);
	}

    /**
     * Scroll-mode renderer. With aDrawCache true it paints the active bitmap; with false it paints
     * straight to the surface and sets iDrawCache to false. It consumes iScrollDYOffset first,
     * then lays lines down from iStartPos until the bottom, setting each iTop and the page's end
     * index.
     */
    private void DoDrawTextContentForFling( boolean aDrawCache )
    {
        Canvas tempCanvas;
        // A false flag means the frame must be posted through the holder at the end.
        if (aDrawCache)
            tempCanvas = iPageCanvas[iActivePageIndex];
        else
            tempCanvas = iHolder.lockCanvas();
        if (tempCanvas == null)
            return;

        tempCanvas.save();
        tempCanvas.clipRect(iCanvasRect);
        if( iBgBitmapDrawable != null)
        {
            iBgBitmapDrawable.setBounds(iCanvasRect);
            iBgBitmapDrawable.draw(tempCanvas);
        }
        else if (iBgBitmap != null)//自定义背景图
        {
            tempCanvas.drawBitmap(iBgBitmap, null, iCanvasRect, null);//铺底
        }
        else//使用当前背景色
        {
            tempCanvas.drawColor(iBgColor);
        }
        tempCanvas.restore();

        if (!iTextLayout.iLines.isEmpty())
        {
            //选中区域的矩形,用于反色显示
            int tempSelStart = -1, tempSelEnd = -1;
            RectF tempSelArea = null;
            if (iSelectStart != -1 && iSelectEnd != -1)
            {
                // 只有两个选中点均不为-1时,才绘制选中区域
                //反色矩阵仅需要bottom,其它属性决定在每一行选择时进行计算
                tempSelArea = new RectF();
                tempSelArea.left = iMarginHorizontal;
                tempSelArea.top = iMarginTop + iTitleBarHeight;
                tempSelArea.right = iWidth - iMarginHorizontal;
                tempSelArea.bottom = tempSelArea.top;
            }

            // Taken before the loop so all lines on this frame use the same padding.
            float tempExtraLineSpace = iExtraLineSpace;

            tempCanvas.save();
            // Clipped to the text area so lines that are only partly visible at top and bottom are
            // cut cleanly.
            tempCanvas.clipRect(0, iMarginTop + iTitleBarHeight, iWidth, iHeight - iPercentBarHeight - iMarginBottom);
            {
                // Must run before the top line is read: it may change
                // iCurrPageInfo.iStartLineIndex and iStartPos.
                CalcFirstLineIndexByDYOffset();
                float tempDrawStartPos = iStartPos;
                // Pixel scrolling breaks page alignment, so saved previous pages no longer apply.
                if (!iPrePageStack.isEmpty())
                {
                    iPrePageStack.clear();
                }

                //选中的起止行(绝对行号)
                if (tempSelArea != null)
                {
                    tempSelStart = iSelectStartLine + iCurrPageInfo.iStartLineIndex;
                    tempSelEnd = iSelectEndLine + iCurrPageInfo.iStartLineIndex;
                }

                int tempPageBreakIndex = -1;
                //每一行的x = iMarginHorizontal;
                float tempDrawY;
                float tempDrawX = iMarginHorizontal;
                //显示时除了要考虑缓冲的行也要考虑绘图的初始位置偏移
                float tempDrawOffsetY = iMarginTop + iTitleBarHeight + tempDrawStartPos;
                //超过此限说明是下一页的内容,跳出循环
                int tempPageHeightLimit = iHeight - iPercentBarHeight - iMarginBottom;

                int tempStartLineIndex = iCurrPageInfo.iStartLineIndex;
                int tempEndLineIndex = iTextLayout.iLines.size();
                TextPaint tempStringPaint = iTextLayout.GetTextPaint((byte) 0);
                float tempDescent = tempStringPaint.descent();
                // Underline offset: half of the line space minus half the descent (or 4 when the
                // descent is 8 or less).
                float tempFontBaseLineOffset = tempDescent > 8 ? tempDescent / 2 : 4;
                tempFontBaseLineOffset = (((float) iLineSpace) - tempFontBaseLineOffset) / 2;
                float tempIntervalBgTop = iMarginTop + iTitleBarHeight;
                RectF tempRectangle = new RectF(0, tempIntervalBgTop, iWidth, tempIntervalBgTop + 0);
                // Stops at the end of the lines or when the next line's top passes the bottom of
                // the text area.
                while (tempStartLineIndex < tempEndLineIndex &&
                        tempDrawOffsetY < tempPageHeightLimit)
                {
                    // 是否绘制下划线
                    boolean tempCustomUnderLine = false;

                    // 每行从左边距开始
                    tempDrawX = iMarginHorizontal;

                    LineInfo tempLineInfo = iTextLayout.iLines.get(tempStartLineIndex);
                    // Tops are written back so DoClick and PageDown can read this frame's
                    // geometry.
                    tempLineInfo.iTop = tempDrawOffsetY;

                    if (tempStartLineIndex == iCurrPageInfo.iStartLineIndex)
                    {
                        iLineIsIntervalBgColor = tempLineInfo.iIntervalColor;
                    }

                    if (tempPageBreakIndex == -1)
                    {
                        if (tempLineInfo.IsPageBreak())
                        {
                            tempPageBreakIndex = tempStartLineIndex;
                        }
                        else if (tempLineInfo.IsInternalAnchor() && tempStartLineIndex > iCurrPageInfo.iStartLineIndex)
                        {
                            tempPageBreakIndex = tempStartLineIndex - 1;
                        }
                    }

                    if (tempLineInfo.iType == 39)
                    {
                        // Rules and images advance the Y by their height right away; the gap is
                        // added after the branch.
                        tempDrawOffsetY += tempLineInfo.iHeight;
                        TextPaint tempPaint = iTextLayout.GetTextPaint((byte) 0);
                        tempPaint.setColor(iPercentTextColor);
                        tempPaint.setStyle(Paint.Style.STROKE);
                        float tempStrokeSize = tempPaint.getStrokeWidth();
                        tempPaint.setStrokeWidth(2.0f);
                        iPath.rewind();
                        iPath.moveTo(tempDrawX, tempLineInfo.iTop + tempLineInfo.iHeight / 2.0f);
                        iPath.lineTo(tempDrawX + tempLineInfo.iWidth + (iMarginHorizontal / 2), tempLineInfo.iTop + tempLineInfo.iHeight / 2.0f);
                        tempCanvas.drawPath(iPath, tempPaint);
                        tempPaint.setStrokeWidth(tempStrokeSize);
                        if (tempSelArea != null)
                        {
                            tempSelArea.bottom = tempDrawOffsetY + (tempLineInfo.iCrlfLine ? iParaSpace : iLineSpace);
                        }
                    } else if (tempLineInfo.iType == 10)
                    {
                        if (tempLineInfo.iHeight > 0)
                        {
                            if (iMatrix == null)
                            {
                                iMatrix = new Matrix();
                            }
                            else
                            {
                                iMatrix.reset();
                            }
                            tempDrawX += tempLineInfo.iLeft;
                            float tempImgHeight = tempLineInfo.iHeight;
                            if (tempStartLineIndex == iCurrPageInfo.iAdjustLineIndex)
                            {
                                tempImgHeight = iCurrPageInfo.iAdjustHeight;//强行缩放高度
                            }
                            Bitmap tempBitmap = tempLineInfo.GetBitmap();
                            if (tempBitmap != null)
                            {
                                float tempZoomInPer = tempImgHeight / tempBitmap.getHeight();
                                float tempSize = tempBitmap.getWidth() * tempZoomInPer;
                                tempDrawX += ((tempLineInfo.iWidth - tempSize) / 2);
                                iMatrix.postScale(tempZoomInPer, tempZoomInPer);
                                tempDrawY = tempDrawOffsetY;
                                iMatrix.postTranslate(tempDrawX, tempDrawY);
                                tempCanvas.drawBitmap(tempBitmap, iMatrix, null);
                            }
                            tempDrawOffsetY += tempLineInfo.iHeight;
                            if (tempSelArea != null)
                            {
                                tempSelArea.bottom = tempDrawOffsetY + (tempLineInfo.iCrlfLine ? iParaSpace : iLineSpace);
                            }
                        }
                    } else
                    {
                        PathEffect tempUnderline = null;
                        TextPaint tempStringPaint2 = iTextLayout.GetTextPaint(tempLineInfo.iType);
                        iUnderLineSpace = (int) tempStringPaint2.descent();
                        // 下划线使用圆头
                        tempStringPaint2.setStrokeCap(Paint.Cap.ROUND);

                        if (tempLineInfo.IsHyperLink())
                        {
                            // Auto underline for Hyper Link
                            tempCustomUnderLine = true;
                            iPath.rewind();
                        } else if (iUnderLineType > 0 && iUnderLineType < 5)
                        {
                            tempCustomUnderLine = true;
                            iPath.rewind();
                            if (iUnderLineType == 1)
                                tempUnderline = iDotUnderLineEffects;
                            if (iUnderLineType == 2)
                                tempUnderline = iDashUnderLineEffects;
                            else if (iUnderLineType == 3)
                                tempUnderline = iDotDashUnderLineEffects;
                        }
                        tempStringPaint2.setStyle(Paint.Style.FILL);

                        // Advanced before drawing so the text baseline sits at the bottom of the
                        // line box.
                        tempDrawOffsetY += tempLineInfo.iHeight;
                        float tempTeHeight = tempDrawOffsetY;
                        if (iUnderLineType == 5)
                        {
                            tempRectangle.top = tempIntervalBgTop;
                            // Same band rule as the paged renderer: the band ends a little below
                            // the descent and starts at most one line plus its gaps above.
                            tempRectangle.bottom = tempTeHeight + tempDescent + tempFontBaseLineOffset + tempExtraLineSpace / 3;
                            //背景顶部不超过一行高度
                            if (tempRectangle.top < tempRectangle.bottom - tempLineInfo.iHeight - iLineSpace - tempExtraLineSpace)
                                tempRectangle.top = tempRectangle.bottom - tempLineInfo.iHeight - iLineSpace - tempExtraLineSpace;
                            if (tempLineInfo.iIntervalColor && !TextLayout.isTextTitle(tempLineInfo.iType))
                            {
                                tempStringPaint2.setColor(iIntervalBgColor);
                                tempCanvas.drawRect(tempRectangle, tempStringPaint2);
                            }
                            // The next band starts where this one ends.
                            tempIntervalBgTop = tempRectangle.bottom;
                            tempRectangle.top = tempIntervalBgTop;
                        }


                        String tempTeString;

                        if (tempSelArea != null)
                        {
                            if (tempStartLineIndex == tempSelStart)
                            {
                                tempSelArea.top = tempLineInfo.iTop;
                                tempSelArea.bottom = tempTeHeight + iUnderLineSpace + 2;

                                float[] tempPositionY = iTextLayout.buildTextPositions(tempLineInfo, tempDrawX, tempTeHeight);

                                tempSelArea.left = tempDrawX + tempLineInfo.iTextPos[iSelectStart];
                                int tempEndSelCharIndex = tempLineInfo.iCharCount - 1 - tempLineInfo.iEndSpCount;
                                if (tempSelStart == tempSelEnd)
                                    tempEndSelCharIndex = iSelectEnd;
                                tempSelArea.right = tempDrawX + tempLineInfo.iTextPos[tempEndSelCharIndex + 1];
                                tempStringPaint2.setColor(0xFF006AB4);
                                tempCanvas.drawRect(tempSelArea, tempStringPaint2);

                                // recover paint color will help draw string which is covered
                                if (tempLineInfo.IsHyperLink())
                                    tempStringPaint2.setColor(iHyperLinkColor);
                                else
                                    tempStringPaint2.setColor(iTextColor);
                                tempTeString = tempLineInfo.iLineText.substring(0, iSelectStart);
                                tempCanvas.drawPosText(tempTeString, tempPositionY, tempStringPaint2);
                                if (tempCustomUnderLine)
                                {
                                    tempStringPaint2.setPathEffect(tempUnderline);
                                    tempStringPaint2.setStyle(Paint.Style.STROKE);
                                    iPath.moveTo(tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iHeadSpCount], tempTeHeight + iUnderLineSpace);
                                    iPath.lineTo(tempDrawX + tempLineInfo.iTextPos[iSelectStart], tempTeHeight + iUnderLineSpace);
                                    tempCanvas.drawPath(iPath, tempStringPaint2);
                                    tempStringPaint2.setPathEffect(null);
                                    tempStringPaint2.setStyle(Paint.Style.FILL);
                                }

                                tempStringPaint2.setColor(0xFFE0EDFF);
                                // Shifts the x,y pairs to the first selected character, two floats
                                // per character.
                                System.arraycopy(tempPositionY, iSelectStart * 2, tempPositionY, 0, tempLineInfo.iCharCount * 2);
                                tempTeString = tempLineInfo.iLineText.substring(iSelectStart, tempEndSelCharIndex + 1);
                                tempCanvas.drawPosText(tempTeString, tempPositionY, tempStringPaint2);

                                if (tempCustomUnderLine)
                                {
                                    tempStringPaint2.setPathEffect(tempUnderline);
                                    tempStringPaint2.setStyle(Paint.Style.STROKE);
                                    iPath.rewind();
                                    iPath.moveTo(tempDrawX + tempLineInfo.iTextPos[iSelectStart], tempTeHeight + iUnderLineSpace);
                                    iPath.lineTo(tempDrawX + tempLineInfo.iTextPos[tempEndSelCharIndex + 1], tempTeHeight + iUnderLineSpace);
                                    tempCanvas.drawPath(iPath, tempStringPaint2);
                                    tempStringPaint2.setPathEffect(null);
                                    tempStringPaint2.setStyle(Paint.Style.FILL);
                                }

                                // recover paint color will help draw string which is covered
                                if (tempLineInfo.IsHyperLink())
                                    tempStringPaint2.setColor(iHyperLinkColor);
                                else
                                    tempStringPaint2.setColor(iTextColor);
                                System.arraycopy(tempPositionY, (tempEndSelCharIndex + 1 - iSelectStart) * 2, tempPositionY, 0, tempLineInfo.iCharCount * 2);
                                tempTeString = tempLineInfo.iLineText.substring(tempEndSelCharIndex + 1);
                                tempCanvas.drawPosText(tempTeString, tempPositionY, tempStringPaint2);
                                if (tempCustomUnderLine)
                                {
                                    tempStringPaint2.setPathEffect(tempUnderline);
                                    tempStringPaint2.setStyle(Paint.Style.STROKE);
                                    iPath.rewind();
                                    iPath.moveTo(tempDrawX + tempLineInfo.iTextPos[tempEndSelCharIndex + 1], tempTeHeight + iUnderLineSpace);
                                    iPath.lineTo(tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iCharCount - tempLineInfo.iEndSpCount], tempTeHeight + iUnderLineSpace);
                                    tempCanvas.drawPath(iPath, tempStringPaint2);
                                    tempStringPaint2.setPathEffect(null);
                                }
                            } else if (tempStartLineIndex > tempSelStart && tempStartLineIndex < tempSelEnd)
                            {
                                tempSelArea.top = tempSelArea.bottom - 1;
                                tempSelArea.bottom = tempTeHeight + iUnderLineSpace + 2;
                                float[] tempPositionY = iTextLayout.buildTextPositions(tempLineInfo, tempDrawX, tempTeHeight);
                                tempSelArea.left = tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iHeadSpCount];
                                tempSelArea.right = tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iCharCount - tempLineInfo.iEndSpCount];
                                tempStringPaint2.setColor(0xFF006AB4);
                                tempCanvas.drawRect(tempSelArea, tempStringPaint2);
                                tempStringPaint2.setColor(0xFFE0EDFF);
                                tempCanvas.drawPosText(tempLineInfo.iLineText, tempPositionY, tempStringPaint2);
                                if (tempCustomUnderLine)
                                {
                                    tempStringPaint2.setPathEffect(tempUnderline);
                                    tempStringPaint2.setStyle(Paint.Style.STROKE);
                                    iPath.moveTo(tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iHeadSpCount], tempTeHeight + iUnderLineSpace);
                                    iPath.lineTo(tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iCharCount - tempLineInfo.iEndSpCount], tempTeHeight + iUnderLineSpace);
                                    tempCanvas.drawPath(iPath, tempStringPaint2);
                                    tempStringPaint2.setPathEffect(null);
                                }
                            } else if (tempStartLineIndex == tempSelEnd)
                            {
                                tempSelArea.top = tempSelArea.bottom - 1;
                                tempSelArea.bottom = tempTeHeight + iUnderLineSpace + 2;
                                float[] tempPositionY = iTextLayout.buildTextPositions(tempLineInfo, tempDrawX, tempTeHeight);
                                tempSelArea.left = tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iHeadSpCount];
                                tempSelArea.right = tempDrawX + tempLineInfo.iTextPos[iSelectEnd + 1];
                                tempStringPaint2.setColor(0xFF006AB4);
                                tempCanvas.drawRect(tempSelArea, tempStringPaint2);

                                tempStringPaint2.setColor(0xFFE0EDFF);
                                tempTeString = tempLineInfo.iLineText.substring(0, iSelectEnd + 1);
                                tempCanvas.drawPosText(tempTeString, tempPositionY, tempStringPaint2);
                                if (tempCustomUnderLine)
                                {
                                    tempStringPaint2.setPathEffect(tempUnderline);
                                    tempStringPaint2.setStyle(Paint.Style.STROKE);
                                    iPath.moveTo(tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iHeadSpCount], tempTeHeight + iUnderLineSpace);
                                    iPath.lineTo(tempDrawX + tempLineInfo.iTextPos[iSelectEnd + 1], tempTeHeight + iUnderLineSpace);
                                    tempCanvas.drawPath(iPath, tempStringPaint2);
                                    tempStringPaint2.setPathEffect(null);
                                    tempStringPaint2.setStyle(Paint.Style.FILL);
                                }

                                if (tempLineInfo.IsHyperLink())
                                    tempStringPaint2.setColor(iHyperLinkColor);
                                else
                                    tempStringPaint2.setColor(iTextColor);
                                System.arraycopy(tempPositionY, (iSelectEnd + 1) * 2, tempPositionY, 0, tempLineInfo.iCharCount * 2);
                                tempTeString = tempLineInfo.iLineText.substring(iSelectEnd + 1);
                                tempCanvas.drawPosText(tempTeString, tempPositionY, tempStringPaint2);
                                if (tempCustomUnderLine)
                                {
                                    tempStringPaint2.setPathEffect(tempUnderline);
                                    tempStringPaint2.setStyle(Paint.Style.STROKE);
                                    iPath.rewind();
                                    iPath.moveTo(tempDrawX + tempLineInfo.iTextPos[iSelectEnd + 1], tempTeHeight + iUnderLineSpace);
                                    iPath.lineTo(tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iCharCount - tempLineInfo.iEndSpCount], tempTeHeight + iUnderLineSpace);
                                    tempCanvas.drawPath(iPath, tempStringPaint2);
                                    tempStringPaint2.setPathEffect(null);
                                }

                            } else
                            {
                                if (tempLineInfo.IsHyperLink())
                                    tempStringPaint2.setColor(iHyperLinkColor);
                                else
                                    tempStringPaint2.setColor(iTextColor);
                                float[] tempPositionY = iTextLayout.buildTextPositions(tempLineInfo, tempDrawX, tempTeHeight);
                                tempCanvas.drawPosText(tempLineInfo.iLineText, tempPositionY, tempStringPaint2);

                                if (tempCustomUnderLine)
                                {
                                    tempStringPaint2.setPathEffect(tempUnderline);
                                    tempStringPaint2.setStyle(Paint.Style.STROKE);
                                    iPath.moveTo(tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iHeadSpCount], tempTeHeight + iUnderLineSpace);
                                    iPath.lineTo(tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iCharCount - tempLineInfo.iEndSpCount], tempTeHeight + iUnderLineSpace);
                                    tempCanvas.drawPath(iPath, tempStringPaint2);
                                    tempStringPaint2.setPathEffect(null);
                                }
                            }
                        } else
                        {
                            if (tempLineInfo.IsHyperLink())
                                tempStringPaint2.setColor(iHyperLinkColor);
                            else
                                tempStringPaint2.setColor(iTextColor);
                            float[] tempPositionY = iTextLayout.buildTextPositions(tempLineInfo, tempDrawX, tempTeHeight);
                            tempCanvas.drawPosText(tempLineInfo.iLineText, tempPositionY, tempStringPaint2);
                            if (tempCustomUnderLine)
                            {
                                tempStringPaint2.setPathEffect(tempUnderline);
                                tempStringPaint2.setStyle(Paint.Style.STROKE);
                                iPath.moveTo(tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iHeadSpCount], tempTeHeight + iUnderLineSpace);
                                iPath.lineTo(tempDrawX + tempLineInfo.iTextPos[tempLineInfo.iCharCount - tempLineInfo.iEndSpCount], tempTeHeight + iUnderLineSpace);
                                tempCanvas.drawPath(iPath, tempStringPaint2);
                                tempStringPaint2.setPathEffect(null);
                            }
                        }
                    }

                    // Gap after the line: page space after a page break, paragraph or line space,
                    // plus the extra padding.
                    tempDrawOffsetY += (tempLineInfo.IsPageBreak() ? iPageSpace : 0) + (tempLineInfo.iCrlfLine ? iParaSpace : iLineSpace) + tempExtraLineSpace;
                    tempStartLineIndex++;
                }
                tempCanvas.restore();
                // The loop counter is now one past the last line drawn, so the last line is one
                // before it.
                iCurrPageInfo.iEndLineIndex = tempStartLineIndex - 1;
                // As in the paged renderer, a line opening an internal anchor right after the
                // screen makes the last drawn line the break.
                if (tempPageBreakIndex == -1)
                {
                    if (tempStartLineIndex < tempEndLineIndex)
                    {
                        if (iTextLayout.iLines.get(tempStartLineIndex).IsInternalAnchor())
                        {
                            tempPageBreakIndex = tempStartLineIndex - 1;
                        }
                    }
                }

                // The host's percent is updated only for cached paints; direct frames still move
                // iVisibleEndLineIndex.
                if( aDrawCache && iVisibleEndLineIndex != tempStartLineIndex)
                {
                    iVisibleEndLineIndex = tempStartLineIndex;
                    iTextReader.UpdateReadPercent(Double.NEGATIVE_INFINITY);
                }
                iVisibleEndLineIndex = tempStartLineIndex;
                this.UpdateChapterName(tempPageBreakIndex);
                TextLayout.SaveDisplayImgCache();
            }
        }

        DoDrawReadInfo(tempCanvas);

        // A direct frame always needs the edge strip because the surface keeps no earlier strip; a
        // cached page draws it only when flagged.
        if (!aDrawCache)
        {
            DoDrawPageEdge(tempCanvas);
        } else if (iPageEdgeRefreshFlag[iActivePageIndex])
        {
            DoDrawPageEdge(tempCanvas);
            iPageEdgeRefreshFlag[iActivePageIndex] = false;
        }

        // Posts the direct frame and records that the page bitmap is now behind the screen.
        if (!aDrawCache)
        {
            iHolder.unlockCanvasAndPost(tempCanvas);
            iDrawCache = false;
        }
    }
	
	/**
	 * One drag frame, built from the offset of the finger (or the Scroller) from mTouch:
	 * horizontal in page mode, vertical in scroll mode. computeScroll also calls it to finish
	 * released drags and cover animations.
	 */
	final void DoGesturePageAnim(int aX,int aY)
	{
		Canvas canvas = iHolder.lockCanvas();
		if (canvas != null)
		{
			if(Config$ReaderSec.iReadMode == 0)
			{
				if(Config$ReaderSec.iGestureType == 1)
					iTrueBookAnim.DoDrawOneFrame(canvas, aX, aY);
				else if(Config$ReaderSec.iGestureType == 0)
				{
					// Cover slide, dragging from the right: the old page, shifted left by the
					// drag, covers the part left of its edge and the new page shows beyond it.
					// Offsets above 0 are clamped.
					if(iDragFromRight)
					{
						float offset = aX-mTouch.x;
						if(offset > 0)
						{
							offset = 0;
						}
						canvas.save();
						// XOR with the page-sized clip leaves only the area right of the moving
						// edge.
						canvas.clipRect(0, 0, iWidth+offset, iHeight, Op.XOR);
						canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
						canvas.clipRect(0, 0, iWidth+offset, iHeight, Op.REPLACE);
						canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], (int)offset, 0, null);
						canvas.restore();
						DoDrawPageBorderShadow(canvas, iWidth+(int)offset, true);					
					}
					else
					{
						// Dragging from the left: the previous page slides in over the old one,
						// e.g. width 720 and offset 200 place it at x = -520 with 200 px visible.
						float offset = aX-mTouch.x;
						if(offset < 0)
						{
							offset = 0;
						}
						canvas.save();
						canvas.clipRect(0, 0, offset, iHeight, Op.XOR);
						canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], 0, 0, null);
						canvas.clipRect(0, 0, offset, iHeight, Op.REPLACE);
						canvas.drawBitmap(iPageBitmap[iActivePageIndex], (int)-(iWidth - offset), 0, null);
						canvas.restore();
						DoDrawPageBorderShadow(canvas, (int)offset, true);
					}
				}
				else
				{				
					// Push slide: both pages move together, the new one starting right after the
					// old one's right edge.
					if(iDragFromRight)
					{
						float offset = aX-mTouch.x;
						if(offset > 0)
						{
							offset = 0;
						}
						canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], offset, 0, null);
						canvas.drawBitmap(iPageBitmap[iActivePageIndex], offset+iWidth, 0, null);
					}
					else
					{
						float offset = aX-mTouch.x;
						if(offset < 0)
							offset = 0;
						// Once the drag passes the full width only the new page is visible.
						if(offset >= iWidth)
						{
							canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
						}
						else
						{
							canvas.drawBitmap(iPageBitmap[iActivePageIndex], -(iWidth - offset), 0, null);
							canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], offset, 0, null);
						}
					}
				}
			}
			else if(Config$ReaderSec.iReadMode == 1)
			{
				// Vertical versions for scroll mode: moving up shifts the active page up by the
				// drag above the old page; moving down shows the old page sliding in from the top.
				float offset = aY-mTouch.y;
				if(iDragFromRight)
				{
					if(offset > 0)
					{
						offset = 0;
					}
					canvas.save();
					canvas.clipRect(0, 0, iWidth, iHeight+offset, Op.XOR);
					canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], 0, 0, null);
					canvas.clipRect(0, 0, iWidth, iHeight+offset, Op.REPLACE);
					canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, offset, null);					
					canvas.restore();					
				}
				else
				{
					if(offset < 0)
						offset = 0;
					canvas.save();
					canvas.clipRect(0, 0, iWidth, offset, Op.XOR);
					canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
					canvas.clipRect(0, 0, iWidth, offset, Op.REPLACE);					
					canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], 0, -(iHeight - offset), null);					
					canvas.restore();					
				}
			}
			iHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * One frame of a Scroller-driven turn; aX and aY are the Scroller values. Types: 0 cover
	 * slide, 1 curl, 2 push slide, 3 cross-fade, 4 vertical cover. In page mode the gesture type
	 * overrides the chosen animation.
	 */
	private void DoPageAnim(int aX,int aY)
	{
		int pageAnimType = Config$ReaderSec.iPageAnimType;
		// Gesture type 1 forces the curl, 2 the push slide and 0 the cover slide.
		if(Config$ReaderSec.iReadMode == 0)
		{
			if(Config$ReaderSec.iGestureType == 1)
				pageAnimType = 1;
			else if(Config$ReaderSec.iGestureType == 2)
				pageAnimType = 2;
			else if(Config$ReaderSec.iGestureType == 0)
				pageAnimType = 0;
		}
		Canvas canvas = iHolder.lockCanvas();
		if (canvas != null)
		{
			switch(pageAnimType)
			{
			case 0:
				// Forward turn: the old page slides left by aX over the new page. FlipAnim runs aX
				// to width + 12 so the shadow leaves the screen too.
				if(iPageDown)
				{
					canvas.save();
					canvas.clipRect(0, 0, iWidth-aX, iHeight, Op.XOR);
					canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
					canvas.clipRect(0, 0, iWidth-aX, iHeight, Op.REPLACE);
					canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], -aX, 0, null);
					canvas.restore();
					DoDrawPageBorderShadow(canvas, iWidth-aX, true);
				}
				else
				{
					// Backward turn: the new page slides in from the left over the old page.
					canvas.save();
					canvas.clipRect(0, 0, aX, iHeight, Op.XOR);
					canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], 0, 0, null);
					canvas.clipRect(0, 0, aX, iHeight, Op.REPLACE);
					canvas.drawBitmap(iPageBitmap[iActivePageIndex], aX-iWidth, 0, null);
					canvas.restore();
					DoDrawPageBorderShadow(canvas, aX, true);
				}
				break;
			case 1:
				iTrueBookAnim.DoDrawOneFrame(canvas, aX, aY);
				break;
			case 2:
				// Push slide: both pages move left together; backward, the new page enters from
				// the left.
				if(iPageDown)
				{
					canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], -aX, 0, null);
					canvas.drawBitmap(iPageBitmap[iActivePageIndex], iWidth-aX, 0, null);
				}
				else
				{
					if(aX >= iWidth)
						canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
					else
					{
						canvas.drawBitmap(iPageBitmap[iActivePageIndex], aX-iWidth, 0, null);
						canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], aX, 0, null);
					}
				}
				break;
			case 3:
				// Cross-fade: FlipAnim runs aX from 0 to 255, so the old page's alpha falls from
				// 255 to 0 over the new page.
				if(iFadingPaint == null) iFadingPaint=new TextPaint(iTextLayout.iPaint);
				iFadingPaint.setAlpha(255-aX);
				canvas.drawColor(0xFFFFFFFF);
				canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
				canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], 0, 0, iFadingPaint);
				break;
			case 4:
				// Vertical cover: the same as type 0, using aY and the height.
				if(iPageDown)
				{
					canvas.save();
					canvas.clipRect(0, 0, iWidth, iHeight-aY, Op.XOR);
					canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
					canvas.clipRect(0, 0, iWidth, iHeight-aY, Op.REPLACE);
					canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], 0, -aY, null);
					canvas.restore();
					DoDrawPageBorderShadow(canvas, iHeight-aY, false);
				}
				else
				{
					canvas.save();
					canvas.clipRect(0, 0, iWidth, aY, Op.XOR);
					canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], 0, 0, null);
					canvas.clipRect(0, 0, iWidth, aY, Op.REPLACE);
					canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, aY-iHeight, null);
					canvas.restore();
					DoDrawPageBorderShadow(canvas, aY, false);
				}
				break;
			default:
				break;
			}
			iHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * Draws each character on its own row, aLineSpace apart, and returns the Y after the last row,
	 * e.g. three characters from 100 with step 50 return 250.
	 */
	private float DrawVertText(String aText,Canvas aC,Paint aPaint,float aLineSpace, float aXOffset,float aYOffset)
	{
		int len = aText.length();
		float YOffset = aYOffset;
		for(int ii=0;ii<len;ii++)
		{
			aC.drawText(String.valueOf(aText.charAt(ii)), aXOffset, YOffset, aPaint);
			YOffset += aLineSpace;
		}
		return YOffset;
	}
	
	/**
	 * Skipped while the end-of-content hint is shown. A null name becomes empty, the full name is
	 * kept in iChapterNameOrg, and CalcTitleBarXyPos cuts the displayed copies.
	 */
	private void ExtractChapterName()
	{
		if(!iPageEof)
		{
			String chapterName = iTextReader.GetCurChapterName(iChapterPos);
			if(chapterName != null)
				iChapterName = chapterName;
			else
				iChapterName = "";
			iChapterNameOrg = iChapterName;
			CalcTitleBarXyPos();
		}
	}
	
	/**
	 * True when fewer than three pages' worth of lines remain past the visible end, e.g. 1000
	 * lines, end 950, 19 per page: 50 < 57.
	 */
	public boolean BottomLinePosPercent()
	{
		return (iTextLayout.iLines.size()-iVisibleEndLineIndex) < (iPageLinesCount*3);
	}
	
	/**
	 * Starts a turn animation; computeScroll then draws the frames. Any running Scroller is cut
	 * short first.
	 */
	private void FlipAnim()
	{
		iScroller.abortAnimation();
		// Both indexes equal means the page was repainted in place, so it is just shown.
		if(iOldActivePageIndex == iActivePageIndex)
		{
			FlipNoAnim();
			return;
		}
		int pageAnimType = Config$ReaderSec.iPageAnimType;
		if(Config$ReaderSec.iReadMode == 0)
		{
			if(Config$ReaderSec.iGestureType == 1)
				pageAnimType = 1;
			else if(Config$ReaderSec.iGestureType == 2)
				pageAnimType = 2;
			else if(Config$ReaderSec.iGestureType == 0)
				pageAnimType = 0;
		}
		switch(pageAnimType)
		{
		case 0:
			iAnimReason = 2;
			// The forward slide runs 12 px further, the shadow width, so the shadow also leaves
			// the screen.
			if(iPageDown)
				iScroller.startScroll(0, 0,iWidth+12, 0, Config$ReaderSec.iAnimTime);
			else
				iScroller.startScroll(0, 0,iWidth, 0, Config$ReaderSec.iAnimTime);
			invalidate();
			break;
		case 1:
			iAnimReason = 2;
			// The curl starts from a point 80 px in from the bottom-right corner (forward) or
			// bottom-left corner (backward), 150 px above the bottom.
			if(iPageDown)
			{
				iTrueBookAnim.TurnPageTrueBook(iWidth-80, iHeight-150);
				invalidate();
			}
			else
			{
				iTrueBookAnim.TurnPageTrueBook(80, iHeight-150);
				invalidate();
			}
			break;
		case 2:
			iAnimReason = 2;
			iScroller.startScroll(0, 0,iWidth, 0, Config$ReaderSec.iAnimTime);
			invalidate();
			break;
		case 3:
			iAnimReason = 2;
			// Cross-fade runs the Scroller's X from 0 to 255, which DoPageAnim uses as the amount
			// of fade.
			iScroller.startScroll(0, 0, 255, 0, Config$ReaderSec.iAnimTime);
			invalidate();
			break;
		case 4:
			iAnimReason = 2;
			if(iPageDown)
				iScroller.startScroll(0, 0, 0, iHeight+12, Config$ReaderSec.iAnimTime);
			else
				iScroller.startScroll(0, 0, 0, iHeight, Config$ReaderSec.iAnimTime);
			invalidate();
			break;
		default:
			FlipNoAnim();
			break;
		}
	}
	
	/**
	 * Walks backward from aEndIndex adding line heights and the gaps below them until the visible
	 * height is exceeded, and returns the first line of the page that ends at aEndIndex.
	 * aLineIndexOut[0] becomes -1 when the page end cannot be kept, so the caller lays the page
	 * forward from the start.
	 */
	private int GetPrePageLineIndex(int aEndIndex,boolean aNextScreen,int[] aLineIndexOut)
	{
		// With real page feed, a layout break above the end limits the backward walk.
		boolean needCallBack = Config$ReaderSec.iCharpterNewBegin && Config$ReaderSec.iReadMode != 1;
		int lineIndex = aEndIndex;
		int totalHeight = iHeight - iMarginTop - iMarginBottom -iPercentBarHeight -iTitleBarHeight;
		float vOffset = 0;
		TextLayout.LineInfo lineInfo;
		while(lineIndex >= 0)
		{
			lineInfo = iTextLayout.iLines.get(lineIndex);
			if(lineIndex != aEndIndex)
			{						
				// Reaching such a break stops the walk, so the returned page starts just after the
				// break line.
				if(lineInfo.IsPageBreakWithLayout()) 
				{
					if(needCallBack)
					{
						if(aLineIndexOut != null)
						{
							aLineIndexOut[0] = -1;
						}
						break;
					}
					vOffset += iPageSpace;//分页增加
				}
				else if(lineInfo.IsPageBreak())
				{
					vOffset += iPageSpace;//分页增加
				}
				if(lineInfo.iCrlfLine)
					vOffset += iParaSpace;//段落增加
				else
					vOffset += iLineSpace;//单行增加
			}
			// E.g. visible 700, 40 px lines with 10 px gaps: 40 + 13 x 50 = 690 fits, the next
			// line makes 740, so the page holds 14 lines.
			vOffset += lineInfo.iHeight;
			if(vOffset > totalHeight)
			{
				// An image overflowing by less than a third (in next-screen mode) is kept and the
				// index returned points at it; otherwise it is dropped and the page end is
				// released.
				if(lineInfo.iType == 10)
				{
					if(aNextScreen && ((vOffset-totalHeight) < (lineInfo.iHeight*0.33f)))
					{
						lineIndex--;
					}
					else
					{
						if(aLineIndexOut != null)
							aLineIndexOut[0] = -1;
					}
				}
				break;
			}
			lineIndex--;
		}
		if(lineIndex < 0)
		{
			if(aLineIndexOut != null)
			{
				aLineIndexOut[0] = -1;
			}
		}
		return (lineIndex+1);
	}

	/**
	 * Online read types are at the start only when the content manager's first visible position is
	 * 0; local books use iPageBegin.
	 */
	private boolean IsBookBegin()
	{
		int readType = iTextReader.GetReadType();
		if(readType == 4 || readType == 5)
		{
			OnlineContentsManager onlineMgr = OnlineContentsManager.GetInstance();
			return onlineMgr.GetVisibleFirstPos() == 0;
		}
		return iPageBegin; 
	}
	
	/**
	 * True when the top bar holds a changing item (battery, date or percent) or the bottom bar has
	 * any slot not set to 5; otherwise repainting the bars is skipped.
	 */
	private boolean NeedUpdatePercentBar()
	{
		return (Config$ReaderSec.iTopReadInfo && ((Config$ReaderSec.iReadInfoConfig.iTopLeft>=2 && Config$ReaderSec.iReadInfoConfig.iTopLeft<=4) ||
				(Config$ReaderSec.iReadInfoConfig.iTopRight>=2 && Config$ReaderSec.iReadInfoConfig.iTopRight<=4))) ||
				(Config$ReaderSec.iBottomReadInfo && (Config$ReaderSec.iReadInfoConfig.iBottomLeft!=5 ||
				Config$ReaderSec.iReadInfoConfig.iBottomMiddle!=5 ||
				Config$ReaderSec.iReadInfoConfig.iBottomRight!=5));
	}

	/**
	 * Turns the shown page into the old one and toggles the active index between 0 and 1.
	 */
	private void SwitchPageIndex()
	{
		iOldActivePageIndex = iActivePageIndex;
		iActivePageIndex = ++iActivePageIndex%2;
	}
	
	/**
	 * Wipe frame for auto-read type 0: the new page is revealed from the top down to
	 * iAutoReadYOffset over the old page, with a 20 px shadow at the boundary. At full height the
	 * offset resets and PrepareNextPage paints the following page, whose result is returned.
	 */
	private boolean UpdateAutoReadFrame0()
	{
		boolean res = true;
		Canvas canvas = iHolder.lockCanvas();
		if (canvas != null)
		{
			canvas.save();
			iAutoReadYOffset += iAutoReadStep;
			if(iAnimBottomBorderDrawable == null)
			{
				iAnimBottomBorderDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, 
						new int[]{0x60575756, 0x00FFFFFF});
				iAnimBottomBorderDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			}
			// The shadow fades from grey to clear just below the boundary.
			iAnimBottomBorderDrawable.setBounds(0, (int)iAutoReadYOffset, iWidth, (int)iAutoReadYOffset+20);
			iClipRect.bottom = (int)iAutoReadYOffset;
			
			// XOR leaves the unrevealed lower area for the old page; REPLACE then limits the new
			// page to the revealed band.
			canvas.clipRect(iClipRect, Op.XOR);
			canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], 0, 0, null);
			canvas.clipRect(iClipRect, Op.REPLACE);
			canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
			canvas.restore();
			iAnimBottomBorderDrawable.draw(canvas);
			iHolder.unlockCanvasAndPost(canvas);
			iDrawCache = false;
			// Drawn straight to the surface, so iDrawCache is set to false above.
			if(iAutoReadYOffset-iHeight >= 0)
			{
				iAutoReadYOffset = 0;
				res = PrepareNextPage(true);
			}
		}
		return res;
	}
	
	/**
	 * Re-reads the chapter name when the page-break index changes; Integer.MIN_VALUE forces it.
	 * Going forward it re-reads when the previous page had a break; going back, when the new page
	 * has one.
	 */
	private void UpdateChapterName(int aCurEndLineIndex)
	{
		if(iPageBreakLineIndex == Integer.MIN_VALUE)
			ExtractChapterName();
		else if(iPageBreakLineIndex != aCurEndLineIndex)
		{			
			if(iPageDown)
			{
				if(aCurEndLineIndex == -1)
				{
					if(iPageBreakLineIndex != -1)
						ExtractChapterName();
				}
				else
				{
					if(iPageBreakLineIndex != -1)
						ExtractChapterName();
				}						
			}
			else
			{
				if(aCurEndLineIndex != -1)
					ExtractChapterName();
			}
		}
		iPageBreakLineIndex = aCurEndLineIndex;
	}
	
	/**
	 * Repaints the bars on the active bitmap and shows it.
	 */
	final void UpdatePercentBar()
	{
		DoDrawPercentBarBackground();
		FlipNoAnim();
	}
	
	private void initialize()
	{
		// The view does not draw itself in onDraw; frames reach the screen only through the
		// holder.
		setWillNotDraw(true);
		iScroller = new Scroller(getContext());
		SwitchPageEdge(false);
		iTrueBookAnim = new TrueBookAnim(this);
		iHolder = getHolder(); 
		iHolder.addCallback(this);  
		iHolder.setFormat(PixelFormat.RGB_565);
		iPageBitmap = new Bitmap[2];
		iPageCanvas = new Canvas[2];
	
		iTime.setToNow();
		iCurDateStr = iTime.format("%H:%M");
		// The layout is created before the bar heights are set, so later setters resize it with
		// SetVisibleWidth.
		iTextLayout = new TextLayout(iWidth - iMarginHorizontal*2, 
				iHeight - iMarginTop - iMarginBottom -iPercentBarHeight-iTitleBarHeight);
		
		iPercentPaint  = new TextPaint();
	    iPercentPaint.setAntiAlias(true);
	    iPercentPaint.setTypeface(null);
	}
	
	/**
	 * Adds paragraph data to the layout, passing its result through.
	 */
	public long AppendParaInfos(Object aCookie,int aAlignType,String aDebugStr)
	{
		return iTextLayout.AppendParaInfos(aCookie,aAlignType,aDebugStr);
	}

	/**
	 * True after the first surfaceChanged, when the page bitmaps exist.
	 */
	public boolean CanLayoutAndDraw()
	{
		return iSurfaceInited;
	}
	
	/**
	 * Clears the selection and releases the page end so it is laid out again; page mode also
	 * re-aligns the top line.
	 */
	public void ClearSelection()
	{
		iSelectStart = iSelectEnd = -1;
		iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
		if(Config$ReaderSec.iReadMode != 1)
			iScrollDYOffset = iStartPos = 0;
		DrawAndInvalidateNoAnim();
	}
	
	/**
	 * Packs layout settings into one long a byte apart: top + bottom margins at 0, horizontal
	 * margin at 8, line space at 16, paragraph space at 24, char distance + 50 at 32, font size at
	 * 40 and orientation at 48. True when it equals the stored value from GetLayoutParam.
	 */
	public boolean CompareLayoutParam(long aLayoutParam)
	{		
		long curLayoutParam = 0;	
		curLayoutParam += iMarginTop+iMarginBottom;
		curLayoutParam += ((long)iMarginHorizontal<<8);
		curLayoutParam += ((long)iLineSpace<<16);
		curLayoutParam += ((long)iParaSpace<<24);
		// Char distance is offset by 50 so values down to -50 stay non-negative in their field.
		curLayoutParam += ((Config$ReaderSec.iCharDistance+50L)<<32);
		curLayoutParam += (((long)iTextLayout.iFontSize)<<40);
		curLayoutParam += (((long)getResources().getConfiguration().orientation)<<48);
		return (aLayoutParam == curLayoutParam);
	}
	
	/**
	 * Percent text as drawn in the bars.
	 */
	public String CurrentPercent()
	{
		return iPercentSb.toString();
	}
	
	public void DisableDrawCoverFlag()
	{
		iBookBegin = false;
	}
	
	/**
	 * Creates the timer Handler once; each message's what is the auto-read type, and each handled
	 * tick posts the next one after that type's delay unless reading is paused. Then it starts the
	 * chosen type or reports completion right away.
	 */
	public void DoAutoRead()
	{
	    if( iTimerHandler == null )
	    {
	        iTimerHandler = new Handler()
	        {            
                public void  handleMessage(android.os.Message  msg)
                {
                	// Type 0 adds 2 per tick and turns the page once the count passes the view
                	// height, e.g. after 401 ticks on an 800 px view.
                	if( msg.what == 0 ) 
                	{                		
                		iTimeCount += 2;
                		if( iTimeCount > iHeight )
                		{
                			iTimeCount = 0;
                			if( PageDown(true) == false )
                			{
                			    iTextReader.OnAutoReadCompleted();
                			    return;
                			}
                		}
                		FlipAnim();
                	}
                	else if( msg.what == 1 )
                	{
                		// Type 1 scrolls continuously; each full screen scrolled turns the page
                		// and keeps the remainder.
                		iAutoReadYOffset += iAutoReadStep;
                		if( iAutoReadYOffset >= iHeight )
                		{
                			// E.g. height 800 and offset 803: one screen counted, offset left at
                			// 3.
                			iTimeCount += (int)iAutoReadYOffset/iHeight;
                			iAutoReadYOffset = iAutoReadYOffset%iHeight;
                		    iClipRect.set( 0, 0, iWidth, (int)iAutoReadYOffset );                		
                		    if( PageDown(true) == false )
                		    {
                		    	// End of book: the current page is redrawn and shown with
                		    	// Config$ReaderSec.iBlockColor drawn over it, and the host is told
                		    	// reading is over.
                		    	DoDrawInBackground();
                		    	Canvas aCanvas = iHolder.lockCanvas();
                				if( aCanvas != null )
                				{    
                				    aCanvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
                					aCanvas.drawColor( Config$ReaderSec.iBlockColor	);
                					iHolder.unlockCanvasAndPost(aCanvas);
                				}   
                				iTextReader.OnAutoReadCompleted();
                			    return;
                		    }
                		}
                		else
                		    iClipRect.set( 0, 0, iWidth, (int)iAutoReadYOffset );                		
                		FlipAnim();
                	}
                	else if( msg.what == 2 )
                	{
                		// A tick comes every iAutoReadDelay[2] ms; iTimeCount adds them up, so a page
                		// turns once every iAutoReadDelay[2] seconds (PageDown draws the turn).
                		iTimeCount += Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType];
                		if( iTimeCount >= Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType]*1000 )
                		{
                			iTimeCount = 0;                			
                			if( PageDown(true) == false )
                			{
                			    iTextReader.OnAutoReadCompleted();
                			    return;
                			}
                		}
                	}
                	// The loop continues by rescheduling itself, so removing the pending message
                	// stops it.
                	if( !iAutoReadingPaused )
                	     iTimerHandler.sendEmptyMessageDelayed( Config$ReaderSec.iAutoReadType,Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] );
                }                
	        };
	    }
		// Type 0 needs the next page ready in the other bitmap before the first wipe; a failure
		// there means the book already ended.
		if( Config$ReaderSec.iAutoReadType == 0 )
		{
			iScrollPage = true;
			if( PrepareNextPage(true) )
			{
			    // Step from the delay, e.g. delay 10 gives (130 - 10)/120 x 2 = 2.0 px per tick.
			    // The first tick comes after 400 ms.
			    iAutoReadStep = (130-(float)Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType])/120f*2;
			    iAutoReadYOffset = 0;
			    iAutoReading = true;
			    iAutoReadingPaused = false;
				iClipRect.set( 0, 0, iWidth, (int)iAutoReadYOffset );
				iTimerHandler.sendEmptyMessageDelayed( Config$ReaderSec.iAutoReadType, 400 );
			}
			else
				iTextReader.OnAutoReadCompleted();
		}
		else if( Config$ReaderSec.iAutoReadType == 1 )
		{					
			if( IsEndOfBook() == false )
			{
				iAutoReadStep = (130-(float)Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType])/120f*2;
				iScrollPage = false;
				iAutoReading = true;
				iAutoReadingPaused = false;
				iAutoReadYOffset = 0;
				iTimerHandler.sendEmptyMessageDelayed( Config$ReaderSec.iAutoReadType, 400 );
			}
			else
				iTextReader.OnAutoReadCompleted();
		}
		else if( Config$ReaderSec.iAutoReadType == 2 )
		{			
			if( IsEndOfBook() == false )
			{
				iScrollPage = false;			
				iAutoReading = true;
				iAutoReadingPaused = false;
				iAutoReadYOffset = 0;
				// The timed type sends its first tick at once, with the counter primed at the
				// delay + 1.
				iTimeCount = Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType]+1;
				iTimerHandler.sendEmptyMessage( Config$ReaderSec.iAutoReadType );
			}
			else
				iTextReader.OnAutoReadCompleted();
		}
	}
	
	/**
	 * The timer Handler must exist, so DoAutoRead has to have run before this.
	 */
	public void DoPauseAutoRead()
	{
		iAutoReadingPaused = true;
		iTimerHandler.removeMessages( Config$ReaderSec.iAutoReadType );
	}
	
	/**
	 * Restarts the tick loop after one delay; like pausing, it needs the Handler from DoAutoRead.
	 */
	public void DoResumeAutoRead()
	{
		iAutoReadingPaused = false;
		iTimerHandler.sendEmptyMessageDelayed( Config$ReaderSec.iAutoReadType, Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] );
	}
	
	/**
	 * Returns whether auto reading was running; if it was, the page is re-aligned to its top line
	 * and repainted into the cache.
	 */
	public boolean DoStopAutoRead()
	{
		boolean aResult = iAutoReading;
		if( iAutoReading )
		{
		    iAutoReading = false;
		    iAutoReadingPaused = false;
		    iTimerHandler.removeMessages( Config$ReaderSec.iAutoReadType );
		    iScrollDYOffset = 0;
		    iStartPos = 0;
			iCurrPageInfo.SetPageInfo( iCurrPageInfo.iStartLineIndex, -1 );
	        iDrawCache = true;		    
		    DrawAndInvalidateNoAnim();
		}
		return aResult;
	}

	/**
	 * Hit-tests lines from the page's first line up to the visible end. Link lines post the
	 * internal or external link message; a tap within 50 dp of the top posts the read-info
	 * settings message. Returns true when the tap was used.
	 */
	public boolean DoClick( MotionEvent e )
	{
		boolean aHyperLink = false;
		int aLineCount = iTextLayout.iLines.size();
		if( aLineCount  > 0 )
		{
			float aX = e.getX(), aY = e.getY();
			LineInfo ln = null;
			int aTextBottom = iHeight-iMarginBottom-iPercentBarHeight;			
			RectF aRect = new RectF(iMarginHorizontal, iTitleBarHeight+iMarginTop, iWidth-iMarginHorizontal, iTitleBarHeight+iMarginTop );
			// Uses the iTop values from the last paint, so it only holds for the page currently
			// shown.
			for( int i = iCurrPageInfo.iStartLineIndex; i<aLineCount && i < iVisibleEndLineIndex; i++ )
			{				
				ln = iTextLayout.iLines.get(i);
				// Each row starts where the previous one ended, so rows tile down the page with no
				// gaps.
				aRect.top = aRect.bottom;
				aRect.left = iMarginHorizontal+ln.iTextPos[ln.iHeadSpCount];
				aRect.right = iMarginHorizontal+ln.iTextPos[ln.iCharCount-ln.iEndSpCount];
				// Row bottom is the line bottom plus half its gap, capped at the text bottom;
				// horizontally it covers only the non-space text.
				aRect.bottom = ln.iTop + ln.iHeight + ((ln.iCrlfLine)? iParaSpace:iLineSpace)/2;
                if( aRect.bottom > aTextBottom )
                	aRect.bottom = aTextBottom;
				if( aRect.contains(aX, aY) ) 
				{
					if( ln.IsHyperLink() )
						aHyperLink = true;
					break;
				}
			}
			if( aHyperLink )
			{
				if( ln.GetInternalHyperLink() != null )
				{
				    iNotifyHandler.removeMessages(KMsg_GotoInternalHyperLink);
				    iNotifyHandler.obtainMessage( KMsg_GotoInternalHyperLink, ln.GetInternalHyperLink() ).sendToTarget();
				    return true;
				}
				else if( ln.GetExternalHyperLink() != null )
				{
					iNotifyHandler.removeMessages(KMsg_GotoExternalHyperLink);
					iNotifyHandler.obtainMessage( KMsg_GotoExternalHyperLink, ln.GetExternalHyperLink() ).sendToTarget();
					return true;
				}
			}
			// Taps off links in the top 50 dp open the read-info settings.
			if( aY < GeneralUtil.dip2px(getContext(), 50) )
			{
				iNotifyHandler.removeMessages(KMsg_ReadinfoSetting);
				iNotifyHandler.obtainMessage( KMsg_ReadinfoSetting).sendToTarget();
				return true;
			}
			else 
			    return false;
		}
		return false;
	}

	/**
	 * Release handling in scroll mode. On the cover, a drag longer than two font heights is
	 * animated to completion up or down and a short one settles at once; on a load-more page, the
	 * load is triggered when the drag exceeded a font height + 10.
	 */
	public void DoStopScroll(MotionEvent e)
	{
		if( iBookBegin )
		{
			if( iFirstMoveEvent )
			{
				float aYOffset = e.getY()-mTouch.y;
				// Two font heights is the threshold between a deliberate drag and a jitter.
				if( Math.abs(aYOffset) > Config$ReaderSec.iFontHeight*2 )
				{
					if( aYOffset > 0  ) //下拉翻回上一页
					{
						iScrollPage = false;
					    iAnimReason = 3;
						iDragFromRight = false;	
						// Finger moved down: the rest of the way is animated with the cover-drag
						// reason 3, and computeScroll swaps the bitmap index when it ends.
						iScroller.startScroll(0, (int)e.getY(),0, (int)(iHeight-aYOffset), Config$ReaderSec.iAnimTime);
						this.invalidate();	
					}
					else
					{
						//页面完全翻走
	            		iBookBegin = false;
	            		iPageEof = false;
	            		iPageBegin = false;
	            		iScrollPage = false;
						iAnimReason = 3;
						iDragFromRight = true;
						// Finger moved up: the cover is left and animated away upward.
						iScroller.startScroll(0,(int)e.getY(), 0, (int)-(iHeight+aYOffset), Config$ReaderSec.iAnimTime);
						this.invalidate();
					}
				}
				else
				{
					// A short drag keeps the cover only when the finger moved up.
					iBookBegin = (aYOffset < 0);
					if( !iBookBegin )
						iPageBegin = iPageEof = false;
				    FlipNoAnim();
				}
			}
		}
		else if( iPageEof || iPageBegin )
		     RestoreOldPageAnimForLoadmore( Math.abs(mTouch.y-e.getY()) > Config$ReaderSec.iFontHeight+10 );
	}
	
	/**
	 * Scroll-mode fling. The Scroller's Y range is the distance left to scroll: forward from 0 up
	 * to the content below the page, backward from the distance to the book top down to 0.
	 * computeScroll turns Y changes into scroll deltas.
	 */
	public void DoFling( float velocityY, MotionEvent e )
	{
		if( iBookBegin )
		{
			DoStopScroll(e);
			return;
		}
		
		iScrollPage = false;
		if( velocityY < 0 ) //向上滑动
		{			
			iPageBegin = false;
			
			if( iPageEof )
			{				
				RestoreOldPageAnimForLoadmore( false );
				return;
			}
			else
			{
			    iPageDown = true;
				iOldScrollYOffset = 0f;
			}
			float aHeight = iHeight-iTitleBarHeight-iMarginTop-iMarginBottom-iPercentBarHeight;
			// Remaining distance = content height from the top line to the end + iStartPos -
			// (visible height - bottom reserve); 0 or less means the last screen is shown.
			float aCurrHeight = CalcScrollYOffset( iCurrPageInfo.iStartLineIndex, iTextLayout.iLines.size() )+iStartPos-(aHeight-iPageBottomSpace);
			if( aCurrHeight <= 0 ) return; //最末页
			iAnimReason = 1;
		    // Negative velocity means the finger moved up, so Y increases as content moves
		    // forward.
		    iScroller.fling(0,(int)iOldScrollYOffset, 0, (int)-velocityY, 0, 0, (int)iOldScrollYOffset, (int)aCurrHeight );
		}            
		else
		{
			iPageEof = false;
			if( iPageBegin ) 
			{	
				RestoreOldPageAnimForLoadmore( false );
				return;
			}
			else
			{
				iPageDown = false;
	            iAnimReason = 1;
			    // Distance from the book top to the current top line; 0 or less means already at
			    // the top.
			    iOldScrollYOffset = CalcScrollYOffset( 0, iCurrPageInfo.iStartLineIndex )-iStartPos;
			    if( iOldScrollYOffset <= 0 ) return; //第一页
			}
            iScroller.fling(0, (int)iOldScrollYOffset, 0, (int)-velocityY, 0, 0, 0, (int)iOldScrollYOffset );
		}
	    invalidate();
	}
		
	/**
	 * Scroll-mode drag step. A positive distanceY means content moves forward. On the cover, or at
	 * either loaded end, it draws drag frames towards the other bitmap; otherwise it repaints by
	 * the delta and shows it.
	 */
	public void DoScroll(float distanceY, MotionEvent e)
	{		
		if( distanceY > 0 ) //向下滑动
		{
			if( iBookBegin )
			{
				if( !iFirstMoveEvent )
				{
					 iFirstMoveEvent = true;
					 iDragFromRight = true;
				}
				DoGesturePageAnim( (int)e.getX(), (int)e.getY() );
				return;
			}
			
			// The begin state is kept only while the finger stays below its starting point.
			if( iPageBegin )
				iPageBegin = ( e.getY()-mTouch.y >= 0 );
            if( iPageEof || iPageBegin )
            {            	
            	DoGesturePageAnim( (int)e.getX(), (int)e.getY() );
            	return;
            }
         	iScrollListener.scrollChanged( Integer.MIN_VALUE, 1, 0, 0 );   
         	iPageDown = true;
         	//最后一行是否已完整显示
            LineInfo ln = iTextLayout.iLines.get(iTextLayout.iLines.size()-1);
			// Every line drawn and the last one fully above the bottom reserve: enter the end
			// state and paint the hint into the other bitmap.
			if( iVisibleEndLineIndex >= iTextLayout.iLines.size() )
			{
		     // 最末页上滑
			 if( ln.iTop+ln.iHeight <= iHeight-iPercentBarHeight-iMarginBottom-iPageBottomSpace)
			 {
	     		iDragFromRight = true;
	     		iPageEof = true;
           		mTouch.x = e.getX();   
   	            mTouch.y = e.getY();
	            // Ensures the hint goes into the bitmap not on screen.
	            if( iOldActivePageIndex == iActivePageIndex )
                   iOldActivePageIndex = (++iOldActivePageIndex)%2;
            	DoDrawLoadMoreInBackground( iOldActivePageIndex );
	     		return;
			 }
			}
		}
		else  //向上拖动||| flip back
		{
			if( iBookBegin )
			{
				if( iFirstMoveEvent )
					DoGesturePageAnim( (int)e.getX(), (int)e.getY() );
				return;
			}
            if( iPageEof ) iPageEof = e.getY()-mTouch.y<=0;					
			if( iPageBegin || iPageEof)
			{
     			DoGesturePageAnim( (int)e.getX(), (int)e.getY() );
     			return;
			}
		    iScrollListener.scrollChanged( Integer.MIN_VALUE, 0,0, 1 );
	        iPageDown = false;
			// At the book's first line with no part above the top: enter the begin state and paint
			// the cover or the hint into the other bitmap.
			if( iCurrPageInfo.iStartLineIndex <= 0 && iStartPos >= 0 )
			{
				iFirstMoveEvent = true;
				iDragFromRight = false;	
				iPageBegin = true;
           		mTouch.x = e.getX();   
   	            mTouch.y = e.getY();
	            if( iOldActivePageIndex == iActivePageIndex )
                   iOldActivePageIndex = (++iOldActivePageIndex)%2;
                iBookBegin = IsBookBegin();
                if( iBookBegin ) 
                	DoDrawCustomCoverBackground( iOldActivePageIndex );
                else
                	DoDrawLoadMoreInBackground( iOldActivePageIndex );
				return;
			}
		}
		
		// Normal scroll: the delta is consumed by the next paint.
		iScrollDYOffset = distanceY;
		iScrollPage = false;		
		DoDrawTextContentForFling(true);
		FlipNoAnim(); 
	}
	
	/**
	 * Only the timed type acts: the counter is reset and the page is turned forward or back,
	 * ending auto reading if that fails.
	 */
	public void DoSkipOneFrame( boolean aPageDown )
	{
		if( Config$ReaderSec.iAutoReadType == 0 )
		{
			
		}
		else if( Config$ReaderSec.iAutoReadType == 1 )
		{					

		}
		else if( Config$ReaderSec.iAutoReadType == 2 )
		{
            iTimeCount = Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType];
            boolean aSuccess = aPageDown?PageDown(true):PageUp(true);
            if( !aSuccess )
                iTextReader.OnAutoReadCompleted();
		}
	}
	
	/**
	 * Returns true only if a fling or animation was running and got stopped.
	 */
	public boolean DoStopFling()
	{
		boolean aResult = false;
		if( iScroller.isFinished() == false )
		{
		    iScroller.abortAnimation();
			aResult = true;
		}
		return aResult;
	}
	

    /**
     * Scroll mode (iReadMode 2) passes only down events and moveless releases on to the gesture
     * handler, so only taps turn pages; gesture type 1 hands every event to the curl animation.
     */
    public boolean DoTouchEvent(MotionEvent event)
    {	
    	boolean aResult;
    	
    	// Moves set iFirstMoveEvent, which makes the following release count as a drag and be
    	// ignored.
    	if( Config$ReaderSec.iReadMode==2 )
    	{
    		int aAction = event.getAction();
    		if( aAction == MotionEvent.ACTION_DOWN )
	        	 iFirstMoveEvent = false;
			else if( aAction == MotionEvent.ACTION_MOVE )
			{
	        	 iFirstMoveEvent = true;
	        	 return true;
			}
			else if( aAction == MotionEvent.ACTION_UP && iFirstMoveEvent )
				 return true;
    		aResult = DoTouchEventGesture( event );    		        
    	}
		else
		{
    	    aResult = (Config$ReaderSec.iGestureType == 1)?iTrueBookAnim.DoTouchEvent(event):DoTouchEventGesture( event );
		}
    	return aResult;
    	
    }
    
	/**
	 * Page-mode gestures: down records the touch and stops animations, the first move picks a
	 * direction and prepares the target page, moves draw drag frames, and release either turns by
	 * tap zone or finishes or cancels the drag. Always returns true.
	 */
	public boolean DoTouchEventGesture(MotionEvent event)
	{           
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:    
            	iFirstMoveEvent = false;
                iScroller.abortAnimation(); //停止滚屏
            	mTouch.x = event.getX();	//记下第一个手指的坐标(因必从单指放下开始)
                mTouch.y = event.getY();
            	// A turn still animating is finished at once by repainting, so the new drag starts
            	// from a settled page.
            	if( iAnimReason == 2 )   //如果之前正在动画
                {
            		DrawAndInvalidateNoAnim();
            		iAnimReason = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            	// Direction is decided once per drag, from the first move.
            	if( !iFirstMoveEvent )
              {
                iHasNextPage = true;
        	    iBookBeginOld = iBookBegin;
        	    // Moving left of the down point goes forward and paints the next page; moving
        	    // right paints the previous one, which may not exist.
        	    iDragFromRight = event.getX() < mTouch.x;  
        	    iFirstMoveEvent = true;
        	    if( iDragFromRight )//下一页
	        		PrepareNextPage(false);
        	    else
        		    iHasNextPage = PreparePrevPage();
              }
		      // Drag frames are drawn only when a target page exists.
		      if( iHasNextPage )
			     DoGesturePageAnim( (int)event.getX(), (int)event.getY() );
		      break;
            case MotionEvent.ACTION_UP:
              if( !iFirstMoveEvent )
              {
		          // Tap without moving; iMovePageAction zones: 1 right half forward, left back; 2
		          // lower half forward, upper back; 3 lower-right quadrant forward, upper-left
		          // back; 4 lower-left forward, upper-right back; 5 anywhere forward.
		          if( Config$ReaderSec.iMovePageAction == 1 )
	        	  {
		        	 if( mTouch.x > iWidth/2 )
	                     PageDown(true);
		        	 else
         			     PageUp(true);
		          } 
		          else if( Config$ReaderSec.iMovePageAction == 2 )
		          {
		        	 if( mTouch.y > iHeight/2 )
	                     PageDown(true);
		        	 else
        			     PageUp(true);		        	  
		          }
		          else if( Config$ReaderSec.iMovePageAction == 3 )
		          {
		        	  if( mTouch.y > iHeight/2 && mTouch.x>iWidth/2 )
		                     PageDown(true);
		        	  else if( mTouch.y < iHeight/2 && mTouch.x<iWidth/2 )
		     			 PageUp(true);
		          }
		          else if( Config$ReaderSec.iMovePageAction == 4 )
		          {
		        	  if( mTouch.y > iHeight/2 && mTouch.x<iWidth/2 )
		                     PageDown(true);
		        	  else if( mTouch.y < iHeight/2 && mTouch.x>iWidth/2 )
		     			 PageUp(true);		        	  
		          }
		          else if( Config$ReaderSec.iMovePageAction == 5 )
		          {
		        	  PageDown(true);
		          }
              }
              else
              {
		          if( !iHasNextPage ) break;
                  iFirstMoveEvent =  false;
           	      if( iDragFromRight )//下翻\下一页/Down-Page	        	    
           	      {           	    	
        		      if( iPageEof == false )
        		      {
           		          // A forward drag longer than a tenth of the width commits the turn, e.g.
           		          // 72 px on a 720 px screen; otherwise the old page is restored.
           		          if( mTouch.x - event.getX() > iWidth/10 )  //开始翻页动画	
        		          {
        		        	  iScrollPage = false;
           		    	      iScrollDYOffset = 0;
           		    	      iStartPos = 0;
        		        	  iAnimReason = 2;
        		        	  // The Scroller starts at the finger and covers the rest, e.g. 200 px
        		        	  // dragged on 720: -(720 - 200 + 12) = -532, the extra 12 px for the
        		        	  // shadow in cover slides.
        		        	  if( Config$ReaderSec.iGestureType == 0 )
        		        	      iScroller.startScroll( (int)event.getX(), 0, -(int)(iWidth+(event.getX()-mTouch.x)+12.0f), 0, Config$ReaderSec.iAnimTime);
        		        	  else
        		        	      iScroller.startScroll( (int)event.getX(), 0, -(int)(iWidth+(event.getX()-mTouch.x)), 0, Config$ReaderSec.iAnimTime);
            		    	  invalidate();
          		          }
          		          else
          		          {
   	                          // A cancelled drag returns to the cover if it began there, otherwise
   	                          // to the page shown before.
   	                          if( iBookBeginOld ) RestoreToBookBegin(true);
   	                          else RestoreOldPageAnim( !iDragFromRight );
          		          }
        		      }
        		      else    //最后一页了不翻了。直接恢复上一个放中间的页面
        		      {
        		    	  RestoreOldPageAnimForLoadmore( Math.abs(mTouch.x - event.getX()) > Config$ReaderSec.iFontHeight+10 );
        		      }
           	      }
           	      else    //上一页
           	      {
           	    	  // At a chapter start the hint page is released, loading the previous chapter
           	    	  // if the drag was long enough.
           	    	  if( iPageBegin && !iBookBegin ) //章节开头，恢复
    	        		  RestoreOldPageAnimForLoadmore( Math.abs(mTouch.x - event.getX()) > Config$ReaderSec.iFontHeight+10 );
           	    	  else if( event.getX() - mTouch.x > iWidth/10 )  //翻页动画
        		      {
        		    	  iScrollPage = false;
           		    	  iScrollDYOffset = 0;
           		    	  iStartPos = 0;
    	        		  iAnimReason = 2;
           		    	  // Backward commit: the remaining distance plus 1 px, e.g. 200 dragged on
           		    	  // 720 gives 521.
           		    	  iScroller.startScroll( (int)event.getX(), 0, (int)(iWidth-(event.getX()-mTouch.x)+1.0f), 0, Config$ReaderSec.iAnimTime);
            		      invalidate();
        		      }
        		      else
        		      {
        		    	  if( iBookBegin ) RestoreToBookBegin(false);
        		    	  else RestoreOldPageAnim( !iDragFromRight );
        		      }
           	      }
              }
             break;
        }
		return true;
	}
	
    /**
     * Repaints the active bitmap, then animates from the old bitmap if the index changed.
     */
    public void DrawAndInvalidate()
    {
    	DoDrawInBackground();
    	FlipAnim();
    }    

  
    /**
     * Old and active index are made equal first, so FlipAnim just shows the page without
     * animating.
     */
    public void DrawAndInvalidateNoAnim()
    {
    	iOldActivePageIndex = iActivePageIndex;
    	// On the cover: the text page is painted into the current bitmap, then the cover into the
    	// other one, which is shown. A later drag away from the cover finds the text page ready.
    	if( iBookBegin )
    	{
    		iScrollPage = true;
    		DoDrawInBackground();
	        iActivePageIndex = (++iActivePageIndex)%2;
    		DoDrawCustomCoverBackground(-1);
		    FlipNoAnim();    		
    	}
    	else
    		DrawAndInvalidate();
    }    

    /**
     * Clears all lines and repaints, leaving only background and bars.
     */
    public void DrawEmptyView()
    {
    	iTextLayout.iLines.clear();
    	DrawAndInvalidateNoAnim();
    }

    public void EnableDrawCoverFlag()
    {
    	iBookBegin = true;
    }

    /**
     * Shows the active bitmap on the surface; does nothing if the surface cannot be locked.
     */
    public void FlipNoAnim()
    {
    	Canvas aCanvas = iHolder.lockCanvas();
    	if( aCanvas != null )
    	{
    		aCanvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
    		iHolder.unlockCanvasAndPost(aCanvas);
    	}
    }

	/**
	 * For the timed type the delay itself, in seconds; for the other types 120 minus the delay, so
	 * a shorter delay reads as a higher value.
	 */
	public int GetAutoReadSpeed()
	{
		return (Config$ReaderSec.iAutoReadType==2)?Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType]:120-Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType];
	}

	/**
	 * Last visible line, index end - 1 clamped to the line count; null when nothing is shown.
	 */
	public LineInfo GetBottomLineInfo()
	{
		LineInfo ln = null;
		if( iTextLayout.iLines.size() > 0 && iVisibleEndLineIndex > 0 )
		{
			int aIndex = iVisibleEndLineIndex-1;
			int aLineCount = iTextLayout.iLines.size();
			if( aIndex >= aLineCount )
				aIndex = aLineCount-1;
			ln = iTextLayout.iLines.get(aIndex);
		}
		return ln;
	}

	/**
	 * Paragraph-ending lines are followed by a newline, so the snippet keeps its breaks.
	 */
	public String GetCurrentBookmarkText()
	{
		StringBuilder aText = new StringBuilder();
		//最多取当前页开头的6行
		int aEndLine = iCurrPageInfo.iStartLineIndex+5;
		if( aEndLine > iVisibleEndLineIndex-1 )
			aEndLine = iVisibleEndLineIndex-1;
		for( int i = iCurrPageInfo.iStartLineIndex; i <= aEndLine; i++ )
		{
			LineInfo ln = iTextLayout.iLines.get(i);
			aText.append(ln.iLineText);
			if( ln.iCrlfLine )
				aText.append('\n');
		}
		return aText.toString();
	}

	public String GetCurrentCharpterName()
	{
		return iChapterNameOrg;
	}
	public Map GetCurrentContentForIBE(int[] coors)
	{
		String title="";
		int sline=iCurrPageInfo.iStartLineIndex-1;
		// The loop body is empty; it only moves sline back to the break line or to -1.
		for(;sline>=0 && !iTextLayout.iLines.get(sline).IsPageBreak();--sline);
		int end=iTextLayout.iLines.size();
		for(int i=sline<end?sline+1:end;i<end;++i)
		{
			TextLayout.LineInfo line=iTextLayout.iLines.get(i);
			if(!TextLayout.isTextTitle(line.iType))
				break;
			title+=line.iLineText;
		}
		 Map retmap=new HashMap();
		 retmap.put("name", title);
		 
		 return retmap;
	}
	
	/**
	 * Same packing as CompareLayoutParam; storing this value and comparing later tells whether a
	 * relayout is needed.
	 */
	public long GetLayoutParam()
	{
		return iMarginTop+iMarginBottom+((long)iMarginHorizontal<<8)+((long)iLineSpace<<16)+((long)iParaSpace<<24)+((long)(50+Config$ReaderSec.iCharDistance)<<32)+((long)iTextLayout.iFontSize<<40)+((long)(getResources().getConfiguration().orientation)<<48);
	}
	/**
	 * Reallocates both page bitmaps at the full width, including the edge strip, and points the
	 * canvases at them. It then saves the top line's character offset for surfaceChanged to
	 * relocate to.
	 */
	public void OnConfigurationChanged()
	{
		if(iPageBitmap[0] != null)
			iPageBitmap[0].recycle();
		iPageBitmap[0] = Bitmap.createBitmap(iOldWidth, iHeight, Bitmap.Config.RGB_565);
		if(iPageBitmap[1] != null)
			iPageBitmap[1].recycle();
		iPageBitmap[1] = Bitmap.createBitmap(iOldWidth, iHeight, Bitmap.Config.RGB_565);
		if(iPageCanvas[0] == null)
			iPageCanvas[0] = new Canvas(iPageBitmap[0]);
		else
			iPageCanvas[0].setBitmap(iPageBitmap[0]);
		if(iPageCanvas[1] == null)
			iPageCanvas[1] = new Canvas(iPageBitmap[1]);
		else
			iPageCanvas[1].setBitmap(iPageBitmap[1]);
		System.gc();
		// Taken after reallocation but before relayout, while line indexes still match the old
		// layout.
		TextLayout.LineInfo info = GetTopLineInfo();
		if(info != null)
			iTopCharPos = info.iStartPos;
	}

	
	public long InsertParaInfos(Object book, int position, String filename)
	{
		return iTextLayout.InsertParaInfos(book, position, filename);
	}
	
	/**
	 * iBookCoverRect exists only after a cover was drawn.
	 */
	public boolean IsClickInBookCover(int x, int y)
	{
		return iBookCoverRect.contains(x, y);
	}

	/**
	 * Absolute character offset of the selection start: start position of the start line plus the
	 * in-line index; -1 without a selection.
	 */
	public int GetSelectTextBeginPos()
	{
		return iSelectStartLine>=0 && iSelectStart >=0? iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex+iSelectStartLine).iStartPos+iSelectStart : -1;
	}
	public int GetSelectTextEndPos()
	{
		return iSelectEndLine>=0 && iSelectEnd>=0? iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex+iSelectEndLine).iStartPos+iSelectEnd : -1;
	}
	/**
	 * Puts the endpoints in order (swapping the stored fields), then joins the selected text line
	 * by line; image and rule lines are skipped and paragraph ends become newlines.
	 */
	public String GetSelectionText()
	{
		if(iSelectStart == -1 || iSelectEnd == -1)
			return "";
		// Swaps only when the end is on an earlier line, or on the same line before the start.
		if(iSelectEndLine <= iSelectStartLine)
			if(iSelectEndLine == iSelectStartLine)//in the same line
			{
				if(iSelectEnd < iSelectStart)
				{
					int temp = iSelectEnd;
					iSelectEnd = iSelectStart;
					iSelectStart = temp;
				}
			}
			else//end line is before start line: swap them
			{
				int temp = iSelectEndLine;
				iSelectEndLine = iSelectStartLine;
				iSelectStartLine = temp;
				temp = iSelectEnd;
				iSelectEnd = iSelectStart;
				iSelectStart = temp;
			}
		StringBuilder temp = new StringBuilder();
		for(int i = iSelectStartLine; i <= iSelectEndLine; i++)
		{
			TextLayout.LineInfo line = iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex + i);
			// Types 10 (image) and 39 (rule) have no selectable text.
			if(line.iType == 10 || line.iType == 39)
				continue;
			if(i == iSelectStartLine)
			{
				boolean onlyOneLine = false;
				int end = line.iCharCount - 1;
				if(iSelectStartLine == iSelectEndLine)
				{
					onlyOneLine = true;
					end = iSelectEnd;
				}
				temp.append(line.iLineText.substring(iSelectStart, end + 1));
				if(!onlyOneLine && line.iCrlfLine)
					temp.append('\n');
			}
			else if(i > iSelectStartLine && i < iSelectEndLine)
			{
				temp.append(line.iLineText);
				if(line.iCrlfLine)
					temp.append('\n');
			}
			else if(i == iSelectEndLine)
				temp.append(line.iLineText.substring(0, iSelectEnd + 1));
		}
		// A trailing paragraph newline is dropped so the result ends with text.
		if(temp.length() > 0 && temp.charAt(temp.length() - 1) == '\n')
			temp = temp.deleteCharAt(temp.length() - 1);
		return temp.toString();
	}
	/**
	 * Null when the start index is out of range, e.g. with no content.
	 */
	public TextLayout.LineInfo GetTopLineInfo()
	{
		if(iCurrPageInfo.iStartLineIndex < 0 || iCurrPageInfo.iStartLineIndex >= iTextLayout.iLines.size())
			return null;
		return iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
	}
	public int GetPageBeginPos()
	{
		TextLayout.LineInfo line = iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
		return line.iStartPos;
	}
	public void InitScrollCharPos(int iTopCharpos)
	{
		iTopCharPos = iTopCharpos;
	}
	public boolean IsFlingFinished()
	{
		return iScroller.isFinished();
	}
	
	/**
	 * Any blank field among thumb, intro, author, category or word count counts as simple info;
	 * the covers then add the download badge.
	 */
	public boolean IsSimpleBookInfo (com.fenneLin.bookstore.BookMeta.MBookSimpleInfo info)
    {
    	return StringUtil.isBlank(info.iThumb) || StringUtil.isBlank(info.iIntro) || StringUtil.isBlank(info.iAuthor)
           || StringUtil.isBlank(info.iCategory) || StringUtil.isBlank(info.iWordCount);
    }
	
	public boolean IsAutoReadPaused()
    {
    	return iAutoReading && iAutoReadingPaused;
    }

	/**
	 * Forward turn. From the cover it shows the text page already in the other bitmap. Otherwise
	 * the next page starts at the visible end, adjusted for the reserve-line setting and cut
	 * lines, and the current page is pushed for PageUp. Returns false at the end of the book.
	 */
	public boolean PageDown(boolean anim)
	{
		boolean ret = true;
		// Leaving the cover: the text page was painted into the other bitmap when the cover was
		// shown, so only the index changes.
		if(iBookBegin)
		{
			iPageEof = iPageBegin = iBookBegin = false;
			iOldActivePageIndex = iActivePageIndex;
			iActivePageIndex = (iActivePageIndex + 1) % 2;
			iPageDown = true;
			iScrollPage = true;
			if(anim)
				FlipAnim();
			else
				FlipNoAnim();
		}
		else
		{
			iPageEof = iPageBegin = iBookBegin = false;
			iScrollListener.scrollChanged(Integer.MIN_VALUE, 1, 0, 0);
			TextLayout.LineInfo line = null;
			int endline = iVisibleEndLineIndex;
			//the last line of the book is only partly visible
			boolean lastLineCut = false;
			// Nothing drawn: treated as the end.
			if(endline <= 0)
				iPageEof = true;
			else if(endline >= iTextLayout.iLines.size())
			{
				// All lines drawn: a last line cut at the bottom opens the next page, otherwise
				// the book ended.
				line = iTextLayout.iLines.get(endline - 1);
				if(line.iTop + line.iHeight > iHeight - iMarginBottom - iPercentBarHeight)
				{
					endline--;
					lastLineCut = true;
				}
				else
					iPageEof = true;
			}
			// The host is told the end was reached and no turn happens.
			if(iPageEof)
			{
				iTextReader.BookBeginOrEndNotify(true, false);
				iPageEof = false;
				ret = false;
			}
			else
			{
				if(!lastLineCut)
					line = iTextLayout.iLines.get(endline - 1);
				// The last frame went straight to the surface; the current page is repainted so
				// the old bitmap shows it during the turn.
				if(!iDrawCache)
				{
					iDrawCache = true;
					DoDrawTextContentForFling(true);
				}
				if(!lastLineCut)
				{
					// Reserve line: the current last line is repeated as the next first line,
					// except for images and, with real page feed, chapter break lines in page
					// mode. In scroll mode an image cut by less than a third is not repeated.
					if(Config$ReaderSec.iReserveLine)
					{
						endline--;
						if(Config$ReaderSec.iReadMode != 1)
						{
							if(line.iType == 10)
								endline++;
							else if(Config$ReaderSec.iCharpterNewBegin && line.IsPageBreakWithLayout())
								endline++;
						}
						else if(line.iType == 10 && line.iTop + line.iHeight - (iHeight - iMarginBottom - iPercentBarHeight) < line.iHeight * 0.33F)
							endline++;
					}
					else if(Config$ReaderSec.iReadMode == 1 && !iScrollPage)
					{
						// Scroll mode without a paged turn: a line cut at the bottom (for images,
						// cut by more than a third) opens the next page.
						if(line.iType == 10 && line.iTop + line.iHeight - (iHeight - iMarginBottom - iPercentBarHeight) > line.iHeight * 0.33F)
							endline--;
						else if(line.iTop + line.iHeight > iHeight - iMarginBottom - iPercentBarHeight)
							endline--;
					}
				}
				// Only page mode and paged turns push, because scroll positions do not line up
				// with pages.
				if(Config$ReaderSec.iReadMode != 1 || iScrollPage)
					iPrePageStack.push(iCurrPageInfo.clone());
				// End left at -1 so the renderer lays the new page forward from its start.
				iCurrPageInfo.SetPageInfo(endline, -1);
				iScrollDYOffset = 0.0F;
				iStartPos = 0.0F;
				iScrollPage = true;
				iOldActivePageIndex = iActivePageIndex;
				iActivePageIndex = (iActivePageIndex + 1) % 2;
				iPageDown = true;
				if(anim)
					DrawAndInvalidate();
				else
					DrawAndInvalidateNoAnim();
			}
		}
		return ret;
	}

	/**
	 * Backward turn. At the book start it shows the cover if there is one, or tells the host.
	 * Otherwise it pops the saved previous page, or computes one backward from the current top
	 * line. Returns true only when a previous text page is shown.
	 */
	public boolean PageUp(boolean anim)
	{
		boolean ret = false;
		if(!iBookBegin)
		{
			iPageBegin = false;
			iScrollListener.scrollChanged(Integer.MIN_VALUE, 0, 0, 1);
			TextLayout.LineInfo line = null;
			//the first line of the book is only partly visible
			boolean firstLineCut = false;
			// No content counts as being at the start.
			if(iTextLayout.iLines.size() <= 0)
				iPageBegin = true;
			else if(iCurrPageInfo.iStartLineIndex <= 0)
			{
				line = iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
				if(line.iTop < iMarginTop + iTitleBarHeight)
					firstLineCut = true;
				else
					iPageBegin = true;
			}
			if(iPageBegin)
			{
				iBookBegin = IsBookBegin();
				if(iBookBegin)
				{
					iOldActivePageIndex = iActivePageIndex;
					iActivePageIndex = (iActivePageIndex + 1) % 2;
					iPageDown = false;
					iScrollPage = true;
					DoDrawCustomCoverBackground(-1);
					if(anim)
						FlipAnim();
					else
						FlipNoAnim();
				}
				else
				{
					iTextReader.BookBeginOrEndNotify(false, false);
					iPageBegin = false;
				}
			}
			else
			{
				if(!firstLineCut)
					line = iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
				// Saved so a cancelled backward drag can restore this page.
				iNextPageInfo.assign(iCurrPageInfo);
				if(!firstLineCut)
				{
					// A page pushed by a forward turn is reused exactly.
					if(!iPrePageStack.isEmpty())
						iCurrPageInfo = (TextLayout.PageInfo)iPrePageStack.pop();
					else
					{
						int startline = iCurrPageInfo.iStartLineIndex;
						// Reserve line: the previous page ends at the current top line, repeating
						// it, except for images and chapter breaks, where it ends one line
						// earlier.
						if(Config$ReaderSec.iReserveLine)
						{
							if(Config$ReaderSec.iReadMode != 1)
							{
								if(line.iType == 10)
									startline--;
								else
								{
									TextLayout.LineInfo prevline = iTextLayout.iLines.get(startline - 1);
									if(Config$ReaderSec.iCharpterNewBegin && prevline.IsPageBreakWithLayout())
										startline--;
								}
							}
							else if(line.iType == 10 && iMarginTop + iTitleBarHeight - line.iTop < line.iHeight * 0.33F)
								startline--;
						}
						else
						{
							// Without a reserve line the previous page ends just above the current
							// top line, unless that line was cut at the top in scroll mode.
							startline--;
							if(Config$ReaderSec.iReadMode == 1 && !iScrollPage)
							{
								if(line.iType == 10 && iMarginTop + iTitleBarHeight - line.iTop > line.iHeight * 0.33F)
									startline++;
								else if(line.iTop < iMarginTop + iTitleBarHeight)
									startline++;
							}
						}
						int[] endline = {startline};
						// The end is fixed where possible; GetPrePageLineIndex releases it (-1)
						// when it cannot be kept.
						int prestart = GetPrePageLineIndex(startline, true, endline);
						if(prestart < 0)
						{
							endline[0] = -1;
							prestart = 0;
						}
						iCurrPageInfo.SetPageInfo(prestart, endline[0]);
					}
				}
				else
					iCurrPageInfo.SetPageInfo(0, -1);
				iScrollDYOffset = 0.0F;
				iStartPos = 0.0F;
				iScrollPage = true;
				iOldActivePageIndex = iActivePageIndex;
				iActivePageIndex = (iActivePageIndex + 1) % 2;
				iPageDown = false;
				if(anim)
					DrawAndInvalidate();
				else
					DrawAndInvalidateNoAnim();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * false shows the cover and true the text page; both repaint the active bitmap and show it.
	 */
	public void PastToBookBegin(boolean paint)
	{
		if(!paint)
		{
			iBookBegin = iBookBeginOld = true;
			DoDrawCustomCoverBackground(-1);
		}
		else
		{
			iBookBegin = iBookBeginOld = false;
			DoDrawInBackground();
		}
		FlipNoAnim();
	}
	
	/**
	 * True once one past the last drawn line reaches the line count.
	 */
	public boolean IsBottomMost()
	{
		int maxcount = iTextLayout.iLines.size();
		
		return iVisibleEndLineIndex >= maxcount;
	}	
    /**
     * Same test as IsBottomMost.
     */
    public boolean IsEndOfBook()
    {
    	return iVisibleEndLineIndex >= iTextLayout.iLines.size();
    }
    

	public boolean IsTopMost()
	{
		return iCurrPageInfo.iStartLineIndex <= 0;
	}
		
	public boolean IsValidPage()
    {
    	return iTextLayout.iLines != null && iTextLayout.iLines.size() > 0;
    }
	public void HighlightTextSelectForSearch(int start, int len)
	{
		int offset = 0;
		Iterator itr = iTextLayout.iLines.iterator();
		int linescount = 0;
		boolean found = false;
		while(itr.hasNext())
		{
			TextLayout.LineInfo line = (TextLayout.LineInfo)itr.next();
			if(start < line.iStartPos + line.iCharCount)
			{
				found = true;
				break;
			}
			++linescount;
		}
		if(!found)
			linescount = 0;
		iSelectStart = iSelectStartLine = -1;
		int count = iTextLayout.iLines.size();
		iSelectStartLine = linescount;
		for(; linescount < count; linescount++)
		{
			TextLayout.LineInfo line = iTextLayout.iLines.get(linescount);
			if(linescount == iSelectStartLine)
			{
				int currlen = line.iCharCount;
				iSelectStart = start - line.iStartPos;
				// 15 + 10 > 20, so 5 characters are counted on this line and the search continues.
				if(iSelectStart + len <= currlen)
				{
					iSelectEnd = iSelectStart + len - 1;
					iSelectEndLine = iSelectStartLine;
					break;
				}
				else
					offset += currlen - iSelectStart;
			}
			else
			{
				if(start + len <= line.iStartPos + line.iCharCount)
				{
					iSelectEndLine = linescount;
					iSelectEnd = len - offset - 1;
					break;
				}
				else
					offset += line.iCharCount;				
			}
		}
		// Relative to the page, as the renderers and GetSelectionText expect.
		iSelectStartLine -= iCurrPageInfo.iStartLineIndex;
		iSelectEndLine -= iCurrPageInfo.iStartLineIndex;
		DrawAndInvalidateNoAnim();	
	}

	public String GetText()
	{
		return TextLayout.GetText(iTextLayout.iParaInfos);
	}
	public boolean IsAutoReading()
    {
    	return iAutoReading;
    }
    
    /**
     * Paints the next page into the other bitmap without showing it; drags and auto reading use
     * it. With aNeedCalc the reserve-line setting is ignored and only scroll mode drops a cut last
     * line. Returns false at the end.
     */
    public boolean PrepareNextPage(boolean aNeedCalc)
    {    	
    	boolean ret = true;
    	
    	// On the cover the text page is already painted, so only the index moves.
    	if (iBookBegin){//当前在封面
    		iPageEof = false;
    		iPageBegin = false;
    		iBookBegin = false;
    		
            iOldActivePageIndex = iActivePageIndex;
            iActivePageIndex = (iActivePageIndex + 1) % 2;
            iPageDown = true;
    	} else{
    		iPageEof = false;
    		iPageBegin = false;
    		iBookBegin = false;

    		int index = 0;//下一页的起始行
    		boolean backed = false;//已回退一行
    		boolean tobookend = false;//是否到尽头了

    		iScrollListener.scrollChanged(Integer.MIN_VALUE, 1, 0, 0);
    		LineInfo  line = null;
    		index = iVisibleEndLineIndex;
    		// Same end test as PageDown: nothing drawn, or all drawn and the last line fully
    		// visible.
    		if (index <= 0){
    			tobookend = true;
    		} else if (index >= iTextLayout.iLines.size()){
    			line = iTextLayout.iLines.get(index-1);
    			if ((line.iTop + line.iHeight > iHeight - iMarginBottom - iPercentBarHeight)){//仍然越界则回退一行，否则已到尽头
    				index -= 1;
    				backed = true;
    			} else{
    				tobookend = true;
    			}
    		}

    		// At the end a manual drag gets the load-more hint in the other bitmap; auto reading
    		// just gets false.
    		if (tobookend){
    			ret = false;

    			iPageEof = true;
    			if (!iAutoReading){
    				iOldActivePageIndex = iActivePageIndex;
    				iActivePageIndex = (iActivePageIndex + 1) % 2;
    				iPageDown = true;
    				DoDrawLoadMoreInBackground(-1);
    			}
    		} else{
    			if (!backed){
    				line = iTextLayout.iLines.get(index-1);
    			}

    			if (!backed){
    				// Auto reading: in scroll mode a cut last line (an image cut by more than a
    				// third) moves to the next page; page mode starts right at the visible end.
    				if (aNeedCalc){
    					if (Config$ReaderSec.iReadMode == 1){
    						if ((line.iType == 10 && ((line.iTop + line.iHeight) - (iHeight - iMarginBottom - iPercentBarHeight)) > (line.iHeight*0.33f))){
    							index -= 1;
    						} else if ((line.iTop+line.iHeight > iHeight-iMarginBottom-iPercentBarHeight)){
    							index -= 1;
    						}
    					}
    				} else{
    					// Manual drags apply the reserve-line rules of PageDown.
    					if (Config$ReaderSec.iReserveLine){
    						index -= 1;//要回退一行
    						if (Config$ReaderSec.iReadMode == 1){
    							if ((line.iType == 10 && ((line.iTop + line.iHeight) - (iHeight - iMarginBottom - iPercentBarHeight)) < (line.iHeight*0.33f))){//回退的前提下再进一行
    								index+=1;
    							}
    						} else{
    							if (line.iType == 10){
    								index+=1;
    							} else if (Config$ReaderSec.iCharpterNewBegin){//回退的前提下再进一行
    								if (line.IsPageBreakWithLayout()){
    									index+=1;
    								}
    							}
    						}
    					} else{
    						if (Config$ReaderSec.iReadMode == 1){
    							if ((line.iType == 10 && ((line.iTop + line.iHeight) - (iHeight - iMarginBottom - iPercentBarHeight)) > (line.iHeight*0.33f))){
    								index -= 1;
    							} else if ((line.iTop+line.iHeight > iHeight-iMarginBottom-iPercentBarHeight)){
    								index -= 1;
    							}
    						}
    					}
    				}
    			}

    			// Scroll-mode pages are not saved.
    			if (Config$ReaderSec.iReadMode != 1){
    				iPrePageStack.push(iCurrPageInfo.clone());	
    			} 
    			iCurrPageInfo.SetPageInfo(index, -1);
        		iScrollDYOffset = 0;
        		iStartPos = iScrollDYOffset;
        		
        		iOldActivePageIndex = iActivePageIndex;
                iActivePageIndex = (iActivePageIndex + 1) % 2;
                iPageDown = true;
    			
    			DoDrawInBackground();
    		} 		
    	}
    	return ret;
    }

    /**
     * Paints the previous page, or the cover or hint at the start, into the other bitmap without
     * showing it. Returns false only when already on the cover.
     */
    public boolean PreparePrevPage()
    {
    	boolean ret = true;
    	if (iBookBegin){
			ret = false;//当前就在封面上，不处理
		} else{
			iPageBegin = false;
			iScrollListener.scrollChanged(Integer.MIN_VALUE, 0, 0, 1);
			LineInfo  line = null;
			
    		int index = 0;//前一页的startline
    		boolean showpart = false;//首行未完全显示
    		boolean tobookbegin = false;
    		
	    	if (iTextLayout.iLines.size() <= 0){
	    		iPageBegin = true;
        		tobookbegin = true;
        	} else if (iCurrPageInfo.iStartLineIndex <= 0){
        		line = iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
        		if (line.iTop < iMarginTop + iTitleBarHeight){//展示不完全
        			showpart = true;
        		} else{
        			iPageBegin = true;
        			tobookbegin = true;
        		}
        	}
	    	
        	// The other bitmap gets the cover or the load-more hint so the drag shows it.
        	if (tobookbegin){
        		iOldActivePageIndex = iActivePageIndex;
                iActivePageIndex = (iActivePageIndex + 1) % 2;
                iPageDown = false;
                
        		iBookBegin = IsBookBegin();
        	
        		if (iBookBegin)
        			DoDrawCustomCoverBackground(-1);
        		else
        			DoDrawLoadMoreInBackground(-1);
        		
        	} else{
        		if (!showpart)
        			line = iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
        		
        		iNextPageInfo.assign(iCurrPageInfo);
        		if (!showpart){
        			// Same choice as PageUp: a saved page, or one computed backward.
        			if (!iPrePageStack.isEmpty()){
        				iCurrPageInfo = (PageInfo)iPrePageStack.pop();
        			} else{
        				index = iCurrPageInfo.iStartLineIndex;
        				
        				if (Config$ReaderSec.iReserveLine){
        					if (Config$ReaderSec.iReadMode != 1){
        						if (line.iType != 10){
        							LineInfo  pline = iTextLayout.iLines.get(index-1);
        							if (Config$ReaderSec.iCharpterNewBegin){
        								if (pline.IsPageBreakWithLayout()){
        									index-=1;
        								}
        							}
        						} else{
        							index-=1;
        						}
        					} else{
        						if ((line.iType == 10 && (iMarginTop+iTitleBarHeight - line.iTop) < (line.iHeight*0.33f))){
        							index-=1;
        						} 
        					}
        					
        				} else{
        					index-=1;
        					if (Config$ReaderSec.iReadMode == 1){
        						if ((line.iType == 10 && (iMarginTop+iTitleBarHeight - line.iTop) > (line.iHeight*0.33f))){
        							index+=1;
        						} else if ((line.iTop < iMarginTop + iTitleBarHeight)){
        							index+=1;
        						}
        					} 
        				}

        				// Seeded with the intended end; GetPrePageLineIndex may set it to -1.
        				int[] prepageend = {index};
        				int preindex = GetPrePageLineIndex(index, true, prepageend);
        				if (preindex < 0){
        					prepageend[0] = -1;
        					preindex = 0;
        				}
        				iCurrPageInfo.SetPageInfo(preindex, prepageend[0]);
        			}
        		} else{
        			iCurrPageInfo.SetPageInfo(0, -1);
        		}
        		iOldActivePageIndex = iActivePageIndex;
                iActivePageIndex = (iActivePageIndex + 1) % 2;
                iPageDown = false;
                
        		DoDrawInBackground();
        		
        	}
        }
    	return ret;
    }

    /**
     * Frees the layout and both page bitmaps; no drawing may follow.
     */
    public void Recycle()
    {
        iTextLayout.Recycle();
        
        Bitmap pagebmp[];
        int k = (pagebmp = iPageBitmap).length;
        for(int j = 0; j < k; j++)
        {
            Bitmap b = pagebmp[j];
            if(b != null && !b.isRecycled())
                b.recycle();
        }
        iBgBitmap = null;
    }
    
    /**
     * 直接定位到某个内容
     */
    public void RelayoutAndFocusDraw(int pos){
    	
    	// Margins and line breaks are recomputed before positions are searched, as line indexes
    	// change.
    	UpdateHorizontalMargin();  
    	iTextLayout.RequestLayout();
    	CalcIndexAndOffsetOfLastPage();
    	
    	int sindex = 0;
    	boolean found = false;
    	// The page starts at the first line whose end passes pos, or at 0 if none does.
    	for (LineInfo line: iTextLayout.iLines){
    		if (pos < line.iStartPos + line.iCharCount){
    			found = true;
    			break;
    		}
    		else sindex++;
    	}
    	if (!found)
    		sindex = 0;
	
    	// Page end left open and saved pages dropped, since their indexes belong to the old
    	// layout.
    	iCurrPageInfo.SetPageInfo(sindex, -1);
    	iPrePageStack.clear();
    	
    	ProcessIntervalColor();
        iScrollDYOffset = 0;
        iStartPos = (int)iScrollDYOffset;
        // Forces the chapter name to be read again on the next paint.
        iPageBreakLineIndex= Integer.MIN_VALUE;
        iChapterNameOrg = "";
        
        iPageEof = false;
        iPageBegin = false;
        DrawAndInvalidateNoAnim();
    }
    
    /**
     * 直接定位到某个锚点
     */
    public void RelayoutAndFocusDraw(String tag){
    	
    	// Same relayout as the offset version, followed by an anchor search.
    	UpdateHorizontalMargin();
    	iTextLayout.RequestLayout();
    	CalcIndexAndOffsetOfLastPage();
    	
    	int sindex = 0;
    	boolean found = false;
    	//找实际的行索引
    	for (LineInfo line: iTextLayout.iLines){   		
			if (line.IsInternalAnchor()){//内部锚点目标在这里
				for (Object atg: line.iExtraParam.GetAnchor()){
					if (((String) atg).endsWith(tag)){
						found = true;
						break;
					}
				}
				if (found)
					break;
			}
			sindex++;
	    }
		if (!found)
			sindex = 0;
		if (sindex < 0)
			sindex = 0;
		
    	
    	iCurrPageInfo.SetPageInfo(sindex, -1);
    	iPrePageStack.clear();
    	
    	ProcessIntervalColor();
        iScrollDYOffset = 0;
        iStartPos = (int)iScrollDYOffset;
        iPageBreakLineIndex= Integer.MIN_VALUE;
        iChapterNameOrg = "";
        
        iPageEof = false;
        iPageBegin = false;
        
        DrawAndInvalidateNoAnim();
    }
    
    /**
     * 重新布局并定位到某个内容，不绘制
     */
    public void RelayoutAndReLocate(int pos){
    	
    	// Relayout only: nothing is drawn, and the page is moved only if a line containing pos
    	// exists.
    	UpdateHorizontalMargin();
    	iTextLayout.RequestLayout();
    	CalcIndexAndOffsetOfLastPage();
    	
    	int sindex = 0;
    	// When pos lies beyond every line the page info and stack are left as they were.
    	for (LineInfo line: iTextLayout.iLines){
    		if (pos < line.iStartPos + line.iCharCount){
    			iCurrPageInfo.SetPageInfo(sindex >= 0 ? sindex : 0, -1);
    			iPrePageStack.clear();
    			iScrollDYOffset = 0;
    			break;
    		}
    		else sindex++;
    	}
    	
    	ProcessIntervalColor();
        iPageBreakLineIndex= Integer.MIN_VALUE;
        iChapterNameOrg = "";
        
    }
    /**
     * 刷新当前位置。前提是pos最好在当前页内
     */
    public void RelayoutAndReLocateForRead(int pos){
    	// Relayout for a position on the current page, without drawing.
    	UpdateHorizontalMargin();
    	iTextLayout.RequestLayout();
    	CalcIndexAndOffsetOfLastPage();
    	
    	int sindex = 0;
    	boolean found = false;
    	for (LineInfo line: iTextLayout.iLines){
    		if (pos < line.iStartPos + line.iCharCount){
    			found = true;
    			break;
    		}
    		else sindex++;
    	}
    	if (!found)
    		sindex = 0;
    	if (sindex < 0)
			sindex = 0;
    	
    	// Shifts the visible end by the same amount as the start, keeping the page span.
    	iVisibleEndLineIndex += sindex - iCurrPageInfo.iStartLineIndex;//保持相对位置
    	iCurrPageInfo.SetPageInfo(sindex, -1);
    	iPrePageStack.clear();
    	
    	
    	ProcessIntervalColor();
        iScrollDYOffset = 0;
        iPageBreakLineIndex= Integer.MIN_VALUE;
        iChapterNameOrg = "";
        
        iPageEof = false;
        iPageBegin = false;
    }
    
    public void RemoveHeadSection(int num){
    	iTextLayout.RemoveHeadSection(num);
    }
    
    public void RemoveTailSection(int num){
    	iTextLayout.RemoveTailSection(num);
    }
    
    /**
     * Re-applies the line band pattern from the current page's top, keeping the captured phase.
     */
    public void ProcessIntervalColor(){
    	iTextLayout.ProcessIntervalColor(iUnderLineType == 5, iCurrPageInfo.iStartLineIndex, iLineIsIntervalBgColor);
    }
    
    /**
     * Emptied rects are laid out again by the next DoDrawReadInfo.
     */
    public void ResetPercentBarXy(){
    	iTopBatteryRect.setEmpty();
    	iBottomBatteryRect.setEmpty();
    }
    
    /**
     * Undoes a drag released short of a turn and repaints. Callers pass !iDragFromRight, so a
     * cancelled forward drag pops the page pushed by PrepareNextPage, and a cancelled backward
     * drag pushes the previous page and restores the one saved in iNextPageInfo.
     */
    public void RestoreOldPageAnim(boolean aNext){
    	iScrollListener.OnRestoreOldPage();
    
    	// Forward drag cancelled: back to the page that was shown.
    	if (!aNext){
    		if (!iPrePageStack.isEmpty()){
    			iCurrPageInfo = (PageInfo)iPrePageStack.pop();
    		}
    		iPageDown = false;
    	} else{
    		// Backward drag cancelled: the previous page is kept on the stack and the saved page
    		// comes back.
    		iPrePageStack.push(iCurrPageInfo.clone());
    		iCurrPageInfo.assign(iNextPageInfo);
    		iPageDown = true;
    	}
    	iOldActivePageIndex = iActivePageIndex;
    	iActivePageIndex = (iActivePageIndex + 1) % 2;
    	
    	//背景更新
        DoDrawInBackground();
        FlipNoAnim();
        
    }
    
    /**
     * Leaves the load-more state and repaints the current page.
     */
    public void RestoreOldPageAnimForLoadmore(boolean aNext){
    	iPageEof = false;
    	iPageBegin = false;
    	
    	DoDrawInBackground();
        FlipNoAnim();
    
    	// A long enough drag asks the host to load more in the direction of iPageDown.
    	if (aNext)
    		iTextReader.BookBeginOrEndNotify(iPageDown, true);
    }
    
    /**
     * Returns to the cover (true) or the text page (false) after a cancelled drag, painting into
     * the other bitmap and showing it.
     */
    public void RestoreToBookBegin(boolean aDraw){
    	iOldActivePageIndex = iActivePageIndex;
  	  	iActivePageIndex = (iActivePageIndex + 1) % 2;
    	if (aDraw){
  		  	iBookBegin = true;
  		  	iBookBeginOld = true;
  		  	DoDrawCustomCoverBackground(-1);
	    } else{
	  		iBookBegin = false;
	  		iBookBeginOld = false;
	    	DoDrawInBackground();
	    }
	    FlipNoAnim();
    }
    
    /**
     * Clears only the character indexes; the line fields stay, but the renderers check only the
     * indexes.
     */
    public void ResetSelection(){
    	iSelectStart = -1;
    	iSelectEnd = -1;
    }
    
    public long SetParaInfos(Object infolist, int posindex, String pname){
		return iTextLayout.SetParaInfos(infolist, posindex, pname);
    }
    
    /**
     * 设置setFakeBoldText
     */
    public void SetFakeBoldText(boolean fake){
    	// Set on the main paint only.
    	iTextLayout.iPaint.setFakeBoldText(fake);
    }
    
    /**
     * 是否设置阴影
     */
    public void SetFontShadow(boolean enableorNot, int col){
		// A shadow radius of 0 removes the shadow layer, which is how turning shadows off works.
		if (enableorNot){
			iTextLayout.iPaint.setShadowLayer(Config$ReaderSec.iFontShadowRadius, Config$ReaderSec.iFontShadowXOffset, Config$ReaderSec.iFontShadowYOffset, col);
			iTextLayout.iHPaint.setShadowLayer(Config$ReaderSec.iFontShadowRadius, Config$ReaderSec.iFontShadowXOffset, Config$ReaderSec.iFontShadowYOffset, col);
		} else{
			iTextLayout.iPaint.setShadowLayer(0, 2, 2, col);
			iTextLayout.iHPaint.setShadowLayer(0, 2, 2, col);	
		}
    }
    
    
    public void SetAntiAlias(boolean antialias){
    	iTextLayout.iPaint.setAntiAlias(antialias);
    	iTextLayout.iHPaint.setAntiAlias(antialias);
    }
   
    /**
     * With needlayout the page capacity and last scroll position are recomputed and the page is
     * laid out again from its current top line.
     */
    public void SetBottomMargin(int margin, boolean needlayout){
    	iMarginBottom = margin;
    	if (needlayout){
    		UpdatePageLineCount();
    		CalcIndexAndOffsetOfLastPage();
    		iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
    		iPrePageStack.clear();
    	}
    }
    
    /**
     * Paragraph gap = line space x rate, truncated, e.g. 10 x 1.5 = 15.
     */
    public void SetParaSpace(float space, boolean needlayout){
    	iParaSpaceRate = space;
    	iParaSpace = (int)(iLineSpace*iParaSpaceRate);
    	if (needlayout){
        	CalcIndexAndOffsetOfLastPage();
    		iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
    		iPrePageStack.clear();
    	}
    }
    
    public void SetChangeSizeType(int type){
    	iChangeSizeType = type;
    }
    
    /**
     * Switching to a plain colour drops any background image.
     */
    public void SetBackgroundColor(int colour)
    {
    	iBgBitmapDrawable = null;
        if(iBgBitmap != null)
        {
            iBgBitmap = null;
            System.gc();
        }
        iBgColor = colour;
        int red = Color.red(colour), green = Color.green(colour), blue = Color.blue(colour);
        // Band colour: each channel minus 50, floored at 0, at alpha 0x40, e.g. (250,240,230)
        // gives (200,190,180).
        iIntervalBgColor = Color.argb(0x40, red < 50?0:red-50, green < 50?0:green-50, blue < 50?0:blue-50);
        iPageEdgeRefreshFlag[0] = true;
        iPageEdgeRefreshFlag[1] = true;
        iPageEdgeRefreshFlag[2] = true;
    } 
    
    /**
     * Tiled images draw through a repeating drawable; others are stretched to the page.
     */
    public void SetBackgroundImage(Bitmap bmp, boolean tile)
    {
        iBgBitmap = bmp;
        if(tile)
        {
            iBgBitmapDrawable = new BitmapDrawable(iBgBitmap);
            iBgBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else
        {
            iBgBitmapDrawable = null;
        }
        // The band colour is taken from the image's centre pixel, darkened as for plain colours.
        int colour = iBgBitmap.getPixel(bmp.getWidth()/2, bmp.getHeight()/2);
        int red = Color.red(colour), green = Color.green(colour), blue = Color.blue(colour);
        iIntervalBgColor = Color.argb(0x40, red<50?0:red-50, green<50?0:green-50, blue<50?0:blue-50);
        iPageEdgeRefreshFlag[0] = true;
        iPageEdgeRefreshFlag[1] = true;
        iPageEdgeRefreshFlag[2] = true;
        System.gc();
        
    }
    
    
    /**
     * Changing the line space changes the paragraph space, the line capacity and the last scroll
     * position, and the page is laid out again.
     */
    public void SetLineSpace(int size)
    {
        iLineSpace = size;
        iParaSpace = (int)(iLineSpace*iParaSpaceRate);
        UpdatePageLineCount();
        CalcIndexAndOffsetOfLastPage();
        iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
		iPrePageStack.clear();
    }
    
    /**
     * DoClick posts link and settings messages to this Handler, so it must be set first.
     */
    public void SetNotifyHandler(Handler notifier){
    	iNotifyHandler = notifier;
    }
    
    /**
     * Required before paging or scrolling, which notify it without checking.
     */
    public void SetOnScrollChangedListener(OnScrollChangedListener scrollListener){
    	iScrollListener = scrollListener;
    }
    
    /**
     * Rounds half-up to two decimals, e.g. 12.3456 becomes "12.35%".
     */
    public void SetPercent(double percent){
    	iPercent = percent;
    	try {
    		// new BigDecimal throws for NaN or infinity; the exception is swallowed and the
    		// previous text stays.
    		BigDecimal b = new BigDecimal(iPercent);
    		BigDecimal per = b.setScale(2, BigDecimal.ROUND_HALF_UP);
    		iPercentSb.setLength(0);
    		iPercentSb.append(per.toString());
    		iPercentSb.append('%');
        } catch (Exception e) {   
        }
    }
	
	/**
	 * Info font size drives both bar heights (1.6 x size, e.g. 20 gives 32), the battery digits
	 * (size - 6) and the battery body (size - 4).
	 */
	public void SetReadInfoTextSize(int size, boolean needRelayout)
	{
		iPercentFontSize = size;
		iBatteryFontSize = size - 6;
		iBatteryRectHeight = size - 4;
		// Bar heights are computed even when a bar is hidden and remembered as the old heights for
		// turning it back on.
		iPercentBarHeight = (int)((float) iPercentFontSize * 1.6f);
		iTitleBarHeight = (int) ((float) iPercentFontSize * 1.6f);
		
		iTopBatteryRect.setEmpty();
		iBottomBatteryRect.setEmpty();
		iOldPercentBarHeight = iPercentBarHeight;
		iOldTitleBarHeight = iTitleBarHeight;
		
		// Hidden bars take no height.
		if (!Config$ReaderSec.iTopReadInfo)
		{
			iTitleBarHeight = 0;
		}
		if (!Config$ReaderSec.iBottomReadInfo)
		{
			iPercentBarHeight = 0;
		}
		
		iPercentPaint.setTextSize(iPercentFontSize);
		
		if(iTextLayout.iLines != null && iTextLayout.iLines.size() > 0)
		{
			this.CalcTitleBarXyPos();
		}
		
		// The layout's visible area shrinks by the bar heights just set.
		iTextLayout.SetVisibleWidth(iWidth - iMarginHorizontal * 2, 
				iHeight - iMarginTop - iMarginBottom - iPercentBarHeight - iTitleBarHeight);

		if(needRelayout)
		{
			UpdatePageLineCount();
			CalcIndexAndOffsetOfLastPage();
			iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
	
			iPrePageStack.clear();
		}
	}

	public void SetRemoveErrBreak(boolean on)
	{
		iTextLayout.SetRemoveErrBreak(on);
	}
	
	/**
	 * Horizontal text scale on both paints; init rebuilds the layout's font size table.
	 */
	public void SetScaleX(float scale, boolean init)
	{
		iTextLayout.iPaint.setTextScaleX(scale);
		iTextLayout.iHPaint.setTextScaleX(scale);
		
		if(init)
		{
			iTextLayout.InitFontSizeTable();
		}
	}
	
	/**
	 * Moves the Scroller's end Y to 0, shortening the fling in progress.
	 */
	public void SetScrollerZero()
	{
		iScroller.setFinalY(0);
	}

	/**
	 * Derives the info colours from the text colour.
	 */
	public void SetTextColor(int color)
	{
		iTextColor = color;
		
		int Red = Color.red(iTextColor);
		int Green = Color.green(iTextColor);
		int Blue = Color.blue(iTextColor);
		
		// Countdown colour: red + 100 modulo 256, e.g. black gives (100,0,0).
		int Red2 = (Red + 100)%256;
		iAutoCountTextColor = Color.argb(0xff, Red2, Green, Blue);
		
		Red = Color.red(iTextColor);
		Green = Color.green(iTextColor);
		Blue = Color.blue(iTextColor);
		
		iPercentTextColor = Color.argb(176, Red, Green, Blue);
		
		// Bar colour is the text colour at alpha 176; links use it with blue + 100 modulo 255,
		// e.g. black gives (0,0,100).
		Blue = (Blue + 100)%255;
		iHyperLinkColor = Color.argb(176, Red, Green, Blue);
	}
	
	/**
	 * Italic as a -0.25 horizontal skew on both paints.
	 */
	public void SetTextItalic(boolean italic)
	{
		if (italic)
		{
			iTextLayout.iPaint.setTextSkewX(-0.25f);
			iTextLayout.iHPaint.setTextSkewX(-0.25f);
		}
		else
		{
			iTextLayout.iPaint.setTextSkewX(0);
			iTextLayout.iHPaint.setTextSkewX(0);
		}
	}
	
	/**
	 * Order matters: the layout's font size is set first, because the bottom reserve, line
	 * capacity and page-break space read it.
	 */
	public void SetTextSize(int fontSize)
	{
		iTextLayout.SetFontSize(fontSize); 
		
		// Visible underline styles (1-4) keep 4 px more below the last line.
		if(iUnderLineType == 0 || iUnderLineType == 5)
			iPageBottomSpace = iTextLayout.GetTextPaint((byte)0).descent();	
		else
			iPageBottomSpace = iTextLayout.GetTextPaint((byte)0).descent() + 4;
		
		UpdatePageLineCount();
		// Page-break space = one font size plus one line space, e.g. 30 + 10 = 40.
		iPageSpace = (iTextLayout.iFontSize + iLineSpace) * 1;
	}
	
	public void SetTopMargin(int margin, boolean relayout)
	{
		iMarginTop = margin;
		
		if(relayout)
		{
			UpdatePageLineCount();
			CalcIndexAndOffsetOfLastPage();
			iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
			
			iPrePageStack.clear();
		}
	}
	
	/**
	 * Loads a font file, or restores the default for a null or empty path. Returns false when
	 * loading throws; the layout's typeface is then left as it was.
	 */
	public boolean SetTypeface(String path, boolean init)
	{
		boolean succeed = true;
		
		if(path != null && path.length() > 0)
		{
			try
			{
				Typeface typeface = Typeface.createFromFile(path);
				
				iTextLayout.SetTypeface(typeface);
				if(init)
					iTextLayout.InitFontSizeTable();
				
			}catch(Exception e)
			{
				succeed = false;
			}
			
		}
		else //恢复默认字体
		{
			iTextLayout.SetTypeface(null);
			if(init)
				iTextLayout.InitFontSizeTable();
		}
		
		return succeed;
	}
	
	/**
	 * Recomputes the last scroll position after the style change.
	 */
	public void SetUnderlineType(int type)
	{
		iUnderLineType = type;
		
		CalcIndexAndOffsetOfLastPage();
	}
	
	/**
	 * Adjusts the delay of the current auto-read type and returns false when its limit was already
	 * reached.
	 */
	public boolean SpeedAutoRead(boolean isAdd)
	{
		boolean reachLimit = true;
		
		if(isAdd)
		{
			// Timed type: the delay in seconds ranges from 3 to 60 in steps of 1.
			if(Config$ReaderSec.iAutoReadType == 2){
				if(Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] < 60){
					Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] ++;
				}else{
					reachLimit = false;
				}
			}else{
				// Scrolling types: the delay ranges from 0 to 120 in steps of 2, and the step per
				// tick is recomputed, e.g. delay 8 gives (130 - 8)/120 x 2, about 2.03 px.
				if(Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] > 0)
				{
					Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] -= 2;
					
					if(Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] < 0)
						Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] = 0;
					
					iAutoReadStep = (125 + 5 - Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType]) / 120.0f * 2.0f;
				}else
				{
					reachLimit = false;
				}
			}
		}
		else //减速
		{
			if(Config$ReaderSec.iAutoReadType == 2){
				if(Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] > 3){
					Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] --;
				}else{
					reachLimit = false;
				}
			}else{
				if(Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] < 120)
				{
					Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] += 2;
					
					if(Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] > 120)
						Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType] = 120;
					
					iAutoReadStep = (125 + 5 - Config$ReaderSec.iAutoReadDelay[Config$ReaderSec.iAutoReadType]) / 120.0f * 2.0f;
				}else
				{
					reachLimit = false;
				}
			}
		}
		
		return reachLimit;
	}
	
	/**
	 * Moves auto reading by hand: type 0 shifts the wipe line within 0 and the height, type 1
	 * scrolls the content.
	 */
	public void SpeedAutoreadByOffset(float offset)
	{
		if(Config$ReaderSec.iAutoReadType == 0){
			iAutoReadYOffset += offset;
			if(iAutoReadYOffset < 0)	iAutoReadYOffset = 0;
			else if (iAutoReadYOffset >  iHeight)	iAutoReadYOffset = iHeight;
		}else if(Config$ReaderSec.iAutoReadType == 1){
			iAutoReadYOffset -= offset;
			iScrollDYOffset -= offset;
		}
	}
	
	/**
	 * Turning the bottom bar off gives its height to text, drops its battery layout and lays the
	 * page out again; turning it on goes through UpdateBottomReadInfo.
	 */
	public void SwitchBottomReadInfo()
	{
		if(Config$ReaderSec.iBottomReadInfo)
		{
			UpdateBottomReadInfo();
		}else
		{
			iPercentBarHeight = 0;
			UpdatePageLineCount();
			
			iBottomBatteryRect.setEmpty();
			
			CalcIndexAndOffsetOfLastPage();
			
			iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
			iPrePageStack.clear();
			
			DrawAndInvalidateNoAnim();
		}
	}
	
	/**
	 * needChange toggles the setting. The strip width comes from the density bucket, iWidth is
	 * recomputed from the full width, and every edge flag is set so the strip is redrawn
	 * everywhere.
	 */
	public void SwitchPageEdge(boolean needChange)
	{
		if(needChange)
		{
			Config$ReaderSec.iPageEdgeOn = !Config$ReaderSec.iPageEdgeOn;
		}
		
		if(Config$ReaderSec.iPageEdgeOn)
		{
			// TV and higher buckets use 21 px.
			switch(DeviceInfo.DefaultDisplayMetrics().densityDpi)
			{
			case DisplayMetrics.DENSITY_LOW:
				iPageEdgeWidth = 12;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				iPageEdgeWidth = 15;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				iPageEdgeWidth = 18;
				break;
			default:
				iPageEdgeWidth = 21;
				break;
			}
		}else
		{
			iPageEdgeWidth = 0;
		}
		// iOldWidth must already hold the full width, which is why surfaceChanged sets it first.
		iWidth = iOldWidth - iPageEdgeWidth;
		
		iCanvasRect.set(0, 0, iWidth, iHeight);
		
		iPageEdgeRefreshFlag[0] = true;
		iPageEdgeRefreshFlag[1] = true;
		iPageEdgeRefreshFlag[2] = true;
	}
	
	/**
	 * Re-aligns the page to its top line and repaints in the new mode; isPageUpDown also turns
	 * paged animation off.
	 */
	public void SwitchReadMode(boolean isPageUpDown)
	{
		 iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
	      iScrollDYOffset = 0.0f;
	      iStartPos = 0.0f;
	      iPrePageStack.clear();
	      iDrawCache = true;
	      if(isPageUpDown) iScrollPage = false;
	      DrawAndInvalidateNoAnim();
	}
	
	/**
	 * Mirror of SwitchBottomReadInfo for the title bar.
	 */
	public void SwitchTopReadInfo()
	{
		if(Config$ReaderSec.iTopReadInfo)
		{
			UpdateTopReadInfo();
		}else
		{
			iTitleBarHeight = 0;
			UpdatePageLineCount();
			
			iTopBatteryRect.setEmpty();
			
			CalcIndexAndOffsetOfLastPage();
			
			iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
			iPrePageStack.clear();
			
			DrawAndInvalidateNoAnim();
		}
	}
	
	/**
	 * True while the top line is within the first two pages' worth of lines.
	 */
	public boolean TopLinePosPercent()
	{
		return iCurrPageInfo.iStartLineIndex < (iPageLinesCount * 2);
	}
	
	/**
	 * True when the point lies in a central box: the middle quarter of the height and the middle
	 * third of the width, e.g. y 480-800 and x 240-480 on 720x1280.
	 */
	public boolean TouchEventIsInPercentBar(int x, int y)
	{
		boolean xRet = false;
       	boolean yRet = false;
       	if((y >= iHeight / 2 - iHeight/4/2))
       	  	{
       	  		if(y <= iHeight / 2 + iHeight/4/2)
       	  			yRet = true;
       	  	}
       	 if((x >= iWidth/3))
         	{
         		if(x <= iWidth * 2 / 3)
         		    xRet = true;
         	}
       	
       	return (xRet && yRet);
	}
	
	/**
	 * Continuous-scroll frame, drawn straight to the surface. Every full screen scrolled updates
	 * the percent and listener, and stops at the end of the book by returning false.
	 */
	public boolean UpdateAutoReadFrame1(float offset)
	{
		iAutoReadYOffset += offset;
		
		// The offset counts pixels within the current screen and resets after each screen.
		if(iAutoReadYOffset >= iHeight)
		{
			iAutoReadYOffset = 0;
			
			//通知界面信息显示组件更新百分比
			iTextReader.UpdateReadPercent(Double.NEGATIVE_INFINITY);
			iScrollListener.scrollChanged(Integer.MIN_VALUE, 1, 0, 0);
			
			if(IsEndOfBook())
			{
				return false;
			}
		}
		
		iPageDown = true;
		iScrollDYOffset += offset;
		
		// Direct frame; this also consumes the delta just added.
		DoDrawTextContentForFling(false);
	
		return true;
	}
	
	/**
	 * Repaints the bars only when nothing is animating, auto reading or being dragged, so a turn
	 * in progress is not overwritten.
	 */
	public void UpdateBatteryInfo(int info)
	{
		iBatteryInfo = info;
		
		if((iScroller.isFinished()) && !iAutoReading && !iFirstMoveEvent)
		{
			DoDrawPercentBarBackground();
			
			FlipNoAnim();
		}
	}
	
	/**
	 * The bottom bar collapses to 0 height when all three slots are empty (5) and regains its
	 * remembered height otherwise; a relayout happens only when the height actually changes.
	 */
	public void UpdateBottomReadInfo()
	{
		if(Config$ReaderSec.iBottomReadInfo)
		{
			boolean needRelayout = true;
			
			// Any slot showing something needs the bar.
			if(Config$ReaderSec.iReadInfoConfig.iBottomLeft != 5 
				|| Config$ReaderSec.iReadInfoConfig.iBottomMiddle != 5
				|| Config$ReaderSec.iReadInfoConfig.iBottomRight != 5)
			{
				if(iPercentBarHeight <= 0)
				{
					iPercentBarHeight = iOldPercentBarHeight;
				}else
				{
					needRelayout = false;
				}
			}
			else
			{
				if(iPercentBarHeight > 0)
				{
					iPercentBarHeight = 0;
				}else
				{
					needRelayout = false;
				}
			}
			
			if(needRelayout)
			{
				UpdatePageLineCount();
				
				iBottomBatteryRect.setEmpty();
				CalcIndexAndOffsetOfLastPage();
				iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
				iPrePageStack.clear();
			}
			
			DrawAndInvalidateNoAnim();
		}
	}
	
	/**
	 * Forces the chapter name to be read again and repaints.
	 */
	public void UpdateChapterName()
	{
		iPageBreakLineIndex = Integer.MIN_VALUE;
		
		DrawAndInvalidateNoAnim();
	}
	
	/**
	 * Margin -1 means automatic: the leftover after fitting whole wide characters is split evenly.
	 * E.g. width 720, char 32, distance 2: (720 + 2) mod 34 = 8, so 4 px each side, leaving 21
	 * characters in 712 px.
	 */
	public void UpdateHorizontalMargin()
	{
		if(Config$ReaderSec.iHorizontalMargin == -1)
		{
			iMarginHorizontal = (int)((iWidth + Config$ReaderSec.iCharDistance) % (iTextLayout.iChsCharWidth + Config$ReaderSec.iCharDistance) / 2f);
		}else
		{
			iMarginHorizontal = Config$ReaderSec.iHorizontalMargin;
		}
		
		iTextLayout.SetVisibleWidth(iWidth - iMarginHorizontal * 2, 
									iHeight - iMarginTop - iMarginBottom - iPercentBarHeight - iTitleBarHeight);
		
	}
	
	/**
	 * Lines per page estimate: (visible height + line space) / (font size + line space), e.g. (800
	 * - 16 + 10)/(30 + 10) = 19.
	 */
	public void UpdatePageLineCount()
	{
		iPageLinesCount = (iHeight + iLineSpace - iMarginTop - iMarginBottom - iPercentBarHeight - iTitleBarHeight) / (iTextLayout.iFontSize + iLineSpace);
	}
	
	/**
	 * Same idle check as UpdateBatteryInfo. If a direct frame left the cache behind, the whole
	 * page is repainted rather than just the bars.
	 */
	public void UpdatePercent(double percent)
	{
		SetPercent(percent);
		
		if((iScroller.isFinished()) && !iAutoReading && !iFirstMoveEvent)
		{
			if(!iDrawCache)
			{
				iDrawCache = true;
				DoDrawTextContentForFling(true);
			}
			else
			{
				DoDrawPercentBarBackground();
			}
			
			FlipNoAnim();
		}
	}
	
	/**
	 * Clock text as hours:minutes, repainted only when idle.
	 */
	public void UpdateTime()
	{
		iTime.setToNow();
		iCurDateStr = iTime.format("%H:%M");
		
		if((iScroller.isFinished())  && !iAutoReading && !iFirstMoveEvent)
		{
			DoDrawPercentBarBackground();
			
			FlipNoAnim();
		}
	}
	
	/**
	 * Mirror of UpdateBottomReadInfo: the title bar collapses when both slots are empty, and names
	 * are re-cut to the new layout.
	 */
	public void UpdateTopReadInfo()
	{
		if(Config$ReaderSec.iTopReadInfo)
		{
			boolean needRelayout = true;
			if(Config$ReaderSec.iReadInfoConfig.iTopLeft != 5 || Config$ReaderSec.iReadInfoConfig.iTopRight != 5)
			{
				if(iTitleBarHeight <= 0)
				{
					iTitleBarHeight = iOldTitleBarHeight;
				}else
				{
					needRelayout = false;
				}
			}else
			{
				if(iTitleBarHeight > 0)
				{
					iTitleBarHeight = 0;
				}else
				{
					needRelayout = false;
				}
			}
			
			if(needRelayout)
			{
				UpdatePageLineCount();
			
				iTopBatteryRect.setEmpty();
				CalcIndexAndOffsetOfLastPage();
				iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
				iPrePageStack.clear();
			}
			
			CalcTitleBarXyPos();
			DrawAndInvalidateNoAnim();
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Runs each frame while the Scroller is active and turns its values into frames: paged turns
	 * through DoPageAnim, drags and cover moves through DoGesturePageAnim, flings as scroll
	 * deltas. When the Scroller stops, it finishes up by the value of iAnimReason.
	 */
	@Override
	public void computeScroll() 
	{
		super.computeScroll();
		
		// No bitmaps exist before the first surfaceChanged.
		if(!iSurfaceInited) return;
		
		// A running Scroller with no reason set (0) draws nothing.
		if (iScroller.computeScrollOffset()&&iAnimReason!=0) 
		{
			// Paged turns started by FlipAnim or a committed drag.
			if(iScrollPage)
			{
				int currX = iScroller.getCurrX();
				int currY = iScroller.getCurrY();
			
				invalidate();
				DoPageAnim(currX, currY);
			}else
			{
				if(Config$ReaderSec.iReadMode == 0)
				{
					int currX = iScroller.getCurrX();
					int currY = iScroller.getCurrY();
				
					invalidate();
					
					DoGesturePageAnim(currX, currY);
				}else
				{
					if(iAnimReason==3)
					{
						int currX = iScroller.getCurrX();
						int currY = iScroller.getCurrY();
						invalidate();
						DoGesturePageAnim(currX, currY); 
					}
					else
					{
						// Fling: the change in Scroller Y since the last frame becomes the scroll
						// delta, and the frame is drawn straight to the surface.
						float currY = iScroller.getCurrY();
						
						iScrollDYOffset = currY - iOldScrollYOffset;	
						
						invalidate();
						DoDrawTextContentForFling(false);
						
						iOldScrollYOffset = currY;	
					}
				}
			}
			
			
		} else 
		{
			// A fling ended: the listener is told the direction, and resetting the visible end
			// forces a percent update on the full repaint.
			if(iAnimReason==1)
			{
				if(iPageDown )
				{
					iScrollListener.scrollChanged(0, 1, 0, 0);	
				}
				else
				{
					iScrollListener.scrollChanged(0, 0, 0, 1);
				}
				
				iVisibleEndLineIndex = -1;
				
				DrawAndInvalidateNoAnim();
			}
			else if(iAnimReason==3)
			{
				// The cover drag animation ended, so the page it moved to becomes the active one.
				SwitchPageIndex();
			}
			
			iAnimReason = 0;
		}
	}
	
	/**
	 * Bitmap of the page currently shown.
	 */
	public Bitmap getCurrentBitmap()
	{
		return iPageBitmap[iActivePageIndex];
	}
	
	/**
	 * On the first call or a width change the view is fully rebuilt, except that once set up, a
	 * width change equal to the navigation bar width is ignored. A height-only change is applied
	 * unless it equals the navigation bar height, which iChangeSizeType -1 overrides; otherwise it
	 * just repaints.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			/*  if width == iOldWidth && height != iHeight
                then the surface should cause from visibility change of the navigation bar !
                
                if width != iOldWidth and height != iHeight 
                then the surface should cause from visibility change of status bar and the navigation bar ,too! */
			if(!iSurfaceInited || iOldWidth != width)
			{
				// Navigation bar appearing or hiding on the side: the layout is kept.
				if(CanHideSystemUi() && iSurfaceInited){
					if((iOldWidth -width) == GeneralUtil.getNavigationBarWidth(this.getContext()))
						return ;
				}
				// Height first, so the line count and bar positions use it.
				iHeight = height;
				UpdatePageLineCount();	
				ResetPercentBarXy();
				
				iWidth = width;
				iOldWidth = iWidth;
				
				// Recomputes iWidth from the new full width, minus the edge strip.
				SwitchPageEdge(false);
				
				// Allocates bitmaps at the new size and saves the top character offset for
				// relocation below.
				OnConfigurationChanged();
				
				iTextLayout.SetVisibleWidth(iWidth - iMarginHorizontal * 2, 
						iHeight - iMarginTop - iMarginBottom - iPercentBarHeight - iTitleBarHeight);
				
			
				// First setup has no saved position, so the page is just painted.
				if(iTopCharPos == Integer.MIN_VALUE)
				{
					DrawAndInvalidateNoAnim();
				}else
				{
					RelayoutAndFocusDraw(iTopCharPos);
					iTopCharPos = Integer.MIN_VALUE;
					
				}
				iSurfaceInited = true;
			
			}
			else
			{
				if(height != iHeight)
				{
					// Height changes that are only the navigation bar showing or hiding are
					// ignored unless a resize is forced.
					if(!CanHideSystemUi() ||(iHeight - height) != GeneralUtil.getNavigationBarHeight(this.getContext()) || iChangeSizeType == -1){
							iHeight = height;
							UpdatePageLineCount();
							
							ResetPercentBarXy();
							
							SwitchPageEdge(false);
					
							OnConfigurationChanged();
			
							CalcIndexAndOffsetOfLastPage();
			
							iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
			
							iPrePageStack.clear(); 	
	
							DrawAndInvalidateNoAnim();	 
							iChangeSizeType = 0;
					     }
				}
				else
				{
					DrawAndInvalidateNoAnim();
				}			
			}
	}
}
