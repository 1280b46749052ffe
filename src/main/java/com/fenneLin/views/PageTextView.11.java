package com.fenneLin.views;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.config.Config;
import com.fenneLin.read.TextLayout;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.GeneralUtil;
import java.util.Stack;

public class PageTextView extends SurfaceView implements SurfaceHolder.Callback
{
	public int						iWidth;
	public int						iHeight;
	public int						iOldWidth;
	public int						iMarginHorizontal = 12;
	public int						iMarginTop = 6;
	public int						iMarginBottom = 10;
	private int						iTextColor = 0xff000000;
	private int						iPercentTextColor;
	private int						iPercentFontSize;
	private int						iHyperLinkColor;
	private int						iAutoCountTextColor;

	private int						iBatteryFontSize;
	private int						iBatteryRectHeight;
	private String					iCurDateStr;

	public int						iPageEdgeWidth;
	private int						iPercentBarHeight;
	private int						iOldPercentBarHeight;
	private int 					iLineSpace;
	private int						iPageSpace;
	private int						iPageBreakLineIndex = Integer.MIN_VALUE;
	
	private int						iTitleBarHeight;
	private int						iOldTitleBarHeight;
	public  int						iPageLinesCount;
	
	private int						iUnderLineType = 0;
	private boolean[]				iPageEdgeRefreshFlag = new boolean[3];
	Bitmap[]						iPageBitmap;

	private Rect					iCanvasRect = new Rect();
	
	private TextLayout				iTextLayout;
	private TextPaint				iPercentPaint;
	
	private float					iOldScrollYOffset;
	private float					iAutoReadYOffset;
	private float					iAutoReadStep;
	private boolean					iAutoReading;
	
	private OnScrollChangedListener	iScrollListener;
	
	int								iActivePageIndex = 0;
	int								iAnimReason;
	
	float							iScrollDYOffset;
	private float					iPageBottomSpace;

	private TextLayout.PageInfo		iCurrPageInfo = new TextLayout.PageInfo();
	private Stack					iPrePageStack = new Stack();
	private int						iVisibleEndLineIndex = -1;

	
	private int						iTopCharPos = Integer.MIN_VALUE;
	
	boolean							iScrollPage = false;
	private boolean					iDrawCache = true;
	private boolean					iSurfaceInited = false;
	
	private int						iBatteryInfo = 100;
	private Rect					iTopBatteryRect = new Rect();
	private Rect					iBottomBatteryRect = new Rect();
	private Time					iTime = new Time();

	boolean							iFirstMoveEvent;
	
	private boolean					iPageDown = true;
	
	public int						iChangeSizeType ;
	
	TextReader						iTextReader;
	
	public void SetReadInfoTextSize(int size, boolean needRelayout)
	{
		iPercentFontSize = size;
		iBatteryFontSize = size - 6;
		iBatteryRectHeight = size - 4;
		// Both bars are 1.6 times the font size; size 20 gives 32.
		iPercentBarHeight = (int)((float) iPercentFontSize * 1.6f);
		iTitleBarHeight = (int) ((float) iPercentFontSize * 1.6f);
		
		iTopBatteryRect.setEmpty();
		iBottomBatteryRect.setEmpty();
		// Full bar heights are saved before the config flags zero them, so UpdateBottomReadInfo
		// and UpdateTopReadInfo can restore them.
		iOldPercentBarHeight = iPercentBarHeight;
		iOldTitleBarHeight = iTitleBarHeight;
		
		if (!Config.ReaderSec.iTopReadInfo)
		{
			iTitleBarHeight = 0;
		}
		if (!Config.ReaderSec.iBottomReadInfo)
		{
			iPercentBarHeight = 0;
		}
		
		iPercentPaint.setTextSize(iPercentFontSize);
		
		if(iTextLayout.iLines != null && iTextLayout.iLines.size() > 0)
		{
			this.CalcTitleBarXyPos();
		}
		
		iTextLayout.SetVisibleWidth(iWidth - iMarginHorizontal * 2, 
				iHeight - iMarginTop - iMarginBottom - iPercentBarHeight - iTitleBarHeight);

		if(needRelayout)
		{
			UpdatePageLineCount();
			CalcIndexAndOffsetOfLastPage();
			// After a relayout the current start line is kept, the end is set to -1 to be
			// recomputed, and the previous-page stack is cleared because its entries were built
			// for the old line count.
			iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
	
			iPrePageStack.clear();
		}
	}

	public void SetRemoveErrBreak(boolean on)
	{
		iTextLayout.SetRemoveErrBreak(on);
	}
	
	public void SetScaleX(float scale, boolean init)
	{
		// Both paints are scaled. The size table is rebuilt only when init is set.
		iTextLayout.iPaint.setTextScaleX(scale);
		iTextLayout.iHPaint.setTextScaleX(scale);
		
		if(init)
		{
			iTextLayout.InitFontSizeTable();
		}
	}
	
	public void SetScrollerZero()
	{
		iScroller.setFinalY(0);
	}

	public void SetTextColor(int color)
	{
		iTextColor = color;
		
		int Red = Color.red(iTextColor);
		int Green = Color.green(iTextColor);
		int Blue = Color.blue(iTextColor);
		
		// Red is shifted by 100, wrapping at 256, so black text gives red 100.
		int Red2 = (Red + 100)%256;
		iAutoCountTextColor = Color.argb(0xff, Red2, Green, Blue);
		
		Red = Color.red(iTextColor);
		Green = Color.green(iTextColor);
		Blue = Color.blue(iTextColor);
		
		iPercentTextColor = Color.argb(176, Red, Green, Blue);
		
		// Blue is shifted by 100 with %255 at alpha 176, so black text gives blue 100.
		Blue = (Blue + 100)%255;
		iHyperLinkColor = Color.argb(176, Red, Green, Blue);
	}
	
	public void SetTextItalic(boolean italic)
	{
		if (italic)
		{
			// A negative skew gives a faux italic, and both paints are kept in step.
			iTextLayout.iPaint.setTextSkewX(-0.25f);
			iTextLayout.iHPaint.setTextSkewX(-0.25f);
		}
		else
		{
			iTextLayout.iPaint.setTextSkewX(0);
			iTextLayout.iHPaint.setTextSkewX(0);
		}
	}
	
	public void SetTextSize(int fontSize)
	{
		iTextLayout.SetFontSize(fontSize); 
		
		// Underline types other than 0 and 5 reserve 4 extra pixels below the descent.
		if(iUnderLineType == 0 || iUnderLineType == 5)
			iPageBottomSpace = iTextLayout.GetTextPaint((byte)0).descent();	
		else
			iPageBottomSpace = iTextLayout.GetTextPaint((byte)0).descent() + 4;
		
		UpdatePageLineCount();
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
	
	public boolean SetTypeface(String path, boolean init)
	{
		boolean succeed = true;
		
		// A null or empty path restores the default typeface. A load that throws returns false.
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
	
	public void SetUnderlineType(int type)
	{
		iUnderLineType = type;
		
		CalcIndexAndOffsetOfLastPage();
	}
	
	public boolean SpeedAutoRead(boolean isAdd)
	{
		boolean reachLimit = true;
		
		if(isAdd)
		{
			if(Config.ReaderSec.iAutoReadType == 2){
				if(Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] < 60){
					Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] ++;
				}else{
					reachLimit = false;
				}
			}else{
				if(Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] > 0)
				{
					Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] -= 2;
					
					if(Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] < 0)
						Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] = 0;
					
					// A smaller delay means a faster step: step = (130 - delay) / 120 * 2. Delay 0
					// gives about 2.17 and delay 120 about 0.17. Type 2 works the other way,
					// raising its delay up to 60, and keeps no step. The method returns false once
					// the limit is reached.
					iAutoReadStep = (125 + 5 - Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType]) / 120.0f * 2.0f;
				}else
				{
					reachLimit = false;
				}
			}
		}
		else //减速
		{
			if(Config.ReaderSec.iAutoReadType == 2){
				if(Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] > 3){
					Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] --;
				}else{
					reachLimit = false;
				}
			}else{
				if(Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] < 120)
				{
					Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] += 2;
					
					if(Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] > 120)
						Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType] = 120;
					
					iAutoReadStep = (125 + 5 - Config.ReaderSec.iAutoReadDelay[Config.ReaderSec.iAutoReadType]) / 120.0f * 2.0f;
				}else
				{
					reachLimit = false;
				}
			}
		}
		
		return reachLimit;
	}
	
	public void SpeedAutoreadByOffset(float offset)
	{
		if(Config.ReaderSec.iAutoReadType == 0){
			iAutoReadYOffset += offset;
			// Type 0 clamps the offset to [0, iHeight]. Type 1 shifts both offsets the opposite
			// way without clamping.
			if(iAutoReadYOffset < 0)	iAutoReadYOffset = 0;
			else if (iAutoReadYOffset >  iHeight)	iAutoReadYOffset = iHeight;
		}else if(Config.ReaderSec.iAutoReadType == 1){
			iAutoReadYOffset -= offset;
			iScrollDYOffset -= offset;
		}
	}
	
	public void SwitchBottomReadInfo()
	{
		if(Config.ReaderSec.iBottomReadInfo)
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
	
	public void SwitchPageEdge(boolean needChange)
	{
		if(needChange)
		{
			Config.ReaderSec.iPageEdgeOn = !Config.ReaderSec.iPageEdgeOn;
		}
		
		if(Config.ReaderSec.iPageEdgeOn)
		{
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
		// The page edge is taken from iOldWidth, not iWidth, so repeated calls never shrink the
		// width twice. Densities above high get 21.
		iWidth = iOldWidth - iPageEdgeWidth;
		
		iCanvasRect.set(0, 0, iWidth, iHeight);
		
		// Every edge flag is set so each page redraws its edge.
		iPageEdgeRefreshFlag[0] = true;
		iPageEdgeRefreshFlag[1] = true;
		iPageEdgeRefreshFlag[2] = true;
	}
	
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
	
	public void SwitchTopReadInfo()
	{
		if(Config.ReaderSec.iTopReadInfo)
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
	
	public boolean TopLinePosPercent()
	{
		// This is true while the page starts within the first two pages' worth of lines.
		return iCurrPageInfo.iStartLineIndex < (iPageLinesCount * 2);
	}
	
	public boolean TouchEventIsInPercentBar(int x, int y)
	{
		boolean xRet = false;
       	boolean yRet = false;
       	// The hit area is the middle quarter of the height and the middle third of the width. With
       	// 800 by 480 that is y 300..500 and x 160..320.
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
	
	public boolean UpdateAutoReadFrame1(float offset)
	{
		iAutoReadYOffset += offset;
		
		// The offset wraps to 0 after a full screen height. That wrap reports one page turn, and
		// reaching the end of the book returns false.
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
		
		DoDrawTextContentForFling(false);
	
		return true;
	}
	
	public void UpdateBatteryInfo(int info)
	{
		iBatteryInfo = info;
		
		// Redraw only when no scroll animation, auto read or first move is in progress.
		if((iScroller.isFinished()) && !iAutoReading && !iFirstMoveEvent)
		{
			DoDrawPercentBarBackground();
			
			FlipNoAnim();
		}
	}
	
	public void UpdateBottomReadInfo()
	{
		if(Config.ReaderSec.iBottomReadInfo)
		{
			boolean needRelayout = true;
			
			// When every bottom slot is 5 the bar height drops to 0. Otherwise the saved height is
			// restored. A relayout happens only when the height actually changes.
			if(Config.ReaderSec.iReadInfoConfig.iBottomLeft != 5 
				|| Config.ReaderSec.iReadInfoConfig.iBottomMiddle != 5
				|| Config.ReaderSec.iReadInfoConfig.iBottomRight != 5)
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
	
	public void UpdateChapterName()
	{
		iPageBreakLineIndex = Integer.MIN_VALUE;
		
		DrawAndInvalidateNoAnim();
	}
	
	public void UpdateHorizontalMargin()
	{
		if(Config.ReaderSec.iHorizontalMargin == -1)
		{
			// An auto margin centres whole character cells: the width left over after fitting
			// cells of char width plus distance is split evenly. One distance is added because the
			// last character has no trailing gap. For example, width 480, char width 24 and
			// distance 2 give (482 % 26) / 2 = 7.
			iMarginHorizontal = (int)((iWidth + Config.ReaderSec.iCharDistance) % (iTextLayout.iChsCharWidth + Config.ReaderSec.iCharDistance) / 2f);
		}else
		{
			iMarginHorizontal = Config.ReaderSec.iHorizontalMargin;
		}
		
		iTextLayout.SetVisibleWidth(iWidth - iMarginHorizontal * 2, 
									iHeight - iMarginTop - iMarginBottom - iPercentBarHeight - iTitleBarHeight);
		
	}
	
	public void UpdatePageLineCount()
	{
		// Lines per page are the usable height plus one line space, divided by the line pitch. The
		// extra space is added because the last line needs no gap below it. For example, height
		// 800, margins 6 and 10, both bars 32, font 24 and space 8 give (800+8-6-10-32-32)/(24+8)
		// = 728/32 = 22, since integer division truncates.
		iPageLinesCount = (iHeight + iLineSpace - iMarginTop - iMarginBottom - iPercentBarHeight - iTitleBarHeight) / (iTextLayout.iFontSize + iLineSpace);
	}
	
	public void UpdatePercent(double percent)
	{
		SetPercent(percent);
		
		if((iScroller.isFinished()) && !iAutoReading && !iFirstMoveEvent)
		{
			// When the cache flag was off, the whole text is redrawn; otherwise only the percent
			// bar is.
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
	
	public void UpdateTopReadInfo()
	{
		if(Config.ReaderSec.iTopReadInfo)
		{
			boolean needRelayout = true;
			if(Config.ReaderSec.iReadInfoConfig.iTopLeft != 5 || Config.ReaderSec.iReadInfoConfig.iTopRight != 5)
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
	
	float      iStartPos;
	Scroller 	iScroller;
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void computeScroll() 
	{
		super.computeScroll();
		
		if(!iSurfaceInited) return;
		
		// iAnimReason 0 means no animation is pending, so leftover scroller motion is ignored.
		if (iScroller.computeScrollOffset()&&iAnimReason!=0) 
		{
			if(iScrollPage)
			{
				int currX = iScroller.getCurrX();
				int currY = iScroller.getCurrY();
			
				invalidate();
				DoPageAnim(currX, currY);
			}else
			{
				if(Config.ReaderSec.iReadMode == 0)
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
						float currY = iScroller.getCurrY();
						
						// The scroll delta is measured from the previous frame. iOldScrollYOffset
						// is updated only after drawing, so the next delta is relative to this
						// frame.
						iScrollDYOffset = currY - iOldScrollYOffset;	
						
						invalidate();
						DoDrawTextContentForFling(false);
						
						iOldScrollYOffset = currY;	
					}
				}
			}
			
			
		} else 
		{
			// When the scroller stops, reason 1 reports the page direction and redraws, and reason
			// 3 switches the active page. Resetting the reason to 0 makes this branch run once.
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
				
				// -1 marks the visible end line as unknown.
				iVisibleEndLineIndex = -1;
				
				DrawAndInvalidateNoAnim();
			}
			else if(iAnimReason==3)
			{
				SwitchPageIndex();
			}
			
			iAnimReason = 0;
		}
	}
	
	public Bitmap getCurrentBitmap()
	{
		return iPageBitmap[iActivePageIndex];
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			/*  if width == iOldWidth && height != iHeight
                then the surface should cause from visibility change of the navigation bar !
                
                if width != iOldWidth and height != iHeight 
                then the surface should cause from visibility change of status bar and the navigation bar ,too! */
			if(!iSurfaceInited || iOldWidth != width)
			{
				// When the width shrinks by exactly the navigation bar width, the change is
				// ignored, so toggling system UI does not relayout.
				if(CanHideSystemUi() && iSurfaceInited){
					if((iOldWidth -width) == GeneralUtil.getNavigationBarWidth(this.getContext()))
						return ;
				}
				// Height and line count are set before the width. iOldWidth must hold the full
				// surface width before SwitchPageEdge, which derives iWidth from it.
				iHeight = height;
				UpdatePageLineCount();	
				ResetPercentBarXy();
				
				iWidth = width;
				iOldWidth = iWidth;
				
				SwitchPageEdge(false);
				
				OnConfigurationChanged();
				
				iTextLayout.SetVisibleWidth(iWidth - iMarginHorizontal * 2, 
						iHeight - iMarginTop - iMarginBottom - iPercentBarHeight - iTitleBarHeight);
				
			
				// A pending top character position is restored by one relayout, then cleared back
				// to the MIN_VALUE sentinel.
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
					// A height loss equal to the navigation bar height is ignored, unless system
					// UI cannot hide or iChangeSizeType is -1, which forces a relayout. The flag
					// is reset to 0 afterwards.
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
