package com.fenneLin.views;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region.Op;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.TextPaint;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.config.Config;
import com.fenneLin.read.OnlineContentsManager;
import com.fenneLin.read.TextLayout;

public class PageTextView extends SurfaceView implements SurfaceHolder.Callback
{
	private SurfaceHolder iHolder;  
	Bitmap[] iPageBitmap;
	private Canvas[] iPageCanvas;
	public int iWidth;
	public int iHeight;
	private Rect iClipRect = new Rect();
	
	public int iMarginHorizontal = 12;
	public int iMarginTop = 6;
	public int iMarginBottom = 10;
	private int iLineSpace;
	private int iParaSpace;
	private int iPageSpace;
	private int iPercentBarHeight;
	
	private TextLayout iTextLayout;
	int iActivePageIndex = 0;
	int iOldActivePageIndex = 0;
	private TextLayout.PageInfo iCurrPageInfo = new TextLayout.PageInfo();
	private int iVisibleEndLineIndex = -1;
	public int iPageLinesCount;
	public boolean iPageBegin;
	public boolean iPageEof;
	public boolean iBookBegin;
	
	private TextPaint iPercentPaint;   
	private StringBuilder iPercentSb = new StringBuilder(10);
	private Time iTime = new Time();
	private String iCurDateStr;

	private String iChapterNameOrg = "";
	private String iChapterName = "";
	TextReader iTextReader;
	private int[] iChapterPos = new int[2];
	/**
	 * Integer.MIN_VALUE marks that no page-break index has been recorded yet.
	 */
	private int iPageBreakLineIndex = Integer.MIN_VALUE;
	private boolean iPageDown = true;
	
	TrueBookAnim iTrueBookAnim;
	Scroller iScroller;
	private TextPaint iFadingPaint;
	GradientDrawable iAnimBottomBorderDrawable;
	private float iAutoReadStep;
	private float iAutoReadYOffset;
	private boolean iDrawCache = true;
	private boolean iSurfaceInited = false;

	int iAnimReason;
	
	float iScrollDYOffset;
	float iStartPos;
	boolean iDragFromRight;
	PointF mTouch = new PointF();
	
	final void DoGesturePageAnim(int aX,int aY)
	{
		Canvas canvas = iHolder.lockCanvas();
		if (canvas != null)
		{
			if(Config.ReaderSec.iReadMode == 0)
			{
				if(Config.ReaderSec.iGestureType == 1)
					iTrueBookAnim.DoDrawOneFrame(canvas, aX, aY);
				else if(Config.ReaderSec.iGestureType == 0)
				{
					if(iDragFromRight)
					{
						// A drag from the right can only move the page left, so a positive offset
						// is clamped to 0.
						float offset = aX-mTouch.x;
						if(offset > 0)
						{
							offset = 0;
						}
						canvas.save();
						// XOR draws the new page outside the strip that is still covered. REPLACE
						// then draws the old page inside that strip, shifted by the finger offset.
						canvas.clipRect(0, 0, iWidth+offset, iHeight, Op.XOR);
						canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
						canvas.clipRect(0, 0, iWidth+offset, iHeight, Op.REPLACE);
						canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], (int)offset, 0, null);
						canvas.restore();
						DoDrawPageBorderShadow(canvas, iWidth+(int)offset, true);					
					}
					else
					{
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
						// Once the finger has passed the full width, only the incoming page is
						// visible.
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
			else if(Config.ReaderSec.iReadMode == 1)
			{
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
	
	private void DoPageAnim(int aX,int aY)
	{
		// In read mode 0 the gesture type decides the animation and overrides the configured one.
		int pageAnimType = Config.ReaderSec.iPageAnimType;
		if(Config.ReaderSec.iReadMode == 0)
		{
			if(Config.ReaderSec.iGestureType == 1)
				pageAnimType = 1;
			else if(Config.ReaderSec.iGestureType == 2)
				pageAnimType = 2;
			else if(Config.ReaderSec.iGestureType == 0)
				pageAnimType = 0;
		}
		Canvas canvas = iHolder.lockCanvas();
		if (canvas != null)
		{
			switch(pageAnimType)
			{
			case 0:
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
				if(iFadingPaint == null) iFadingPaint=new TextPaint(iTextLayout.iPaint);
				iFadingPaint.setAlpha(255-aX);
				canvas.drawColor(0xFFFFFFFF);
				canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
				canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], 0, 0, iFadingPaint);
				break;
			case 4:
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
	 * Draws one character per step, moving down by aLineSpace. Returns the y just below the last
	 * character.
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
	
	private void ExtractChapterName()
	{
		// Skipped at end of file; a null chapter name becomes an empty string.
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
	
	public boolean BottomLinePosPercent()
	{
		// True when fewer than three pages of lines remain after the visible end, e.g. 100 lines,
		// end 80, 10 per page: 20 < 30.
		return (iTextLayout.iLines.size()-iVisibleEndLineIndex) < (iPageLinesCount*3);
	}
	
	private void FlipAnim()
	{
		iScroller.abortAnimation();
		// Both indexes equal means no second page was prepared, so the frame is drawn without
		// animation.
		if(iOldActivePageIndex == iActivePageIndex)
		{
			FlipNoAnim();
			return;
		}
		int pageAnimType = Config.ReaderSec.iPageAnimType;
		if(Config.ReaderSec.iReadMode == 0)
		{
			if(Config.ReaderSec.iGestureType == 1)
				pageAnimType = 1;
			else if(Config.ReaderSec.iGestureType == 2)
				pageAnimType = 2;
			else if(Config.ReaderSec.iGestureType == 0)
				pageAnimType = 0;
		}
		switch(pageAnimType)
		{
		case 0:
			iAnimReason = 2;
			// Paging down scrolls 12 px past the width, so the final frame puts the page edge at x
			// = -12.
			if(iPageDown)
				iScroller.startScroll(0, 0,iWidth+12, 0, Config.ReaderSec.iAnimTime);
			else
				iScroller.startScroll(0, 0,iWidth, 0, Config.ReaderSec.iAnimTime);
			invalidate();
			break;
		case 1:
			iAnimReason = 2;
			if(iPageDown)
			{
				// The curl starts 80 px in from the side the page turns from and 150 px above the
				// bottom.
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
			iScroller.startScroll(0, 0,iWidth, 0, Config.ReaderSec.iAnimTime);
			invalidate();
			break;
		case 3:
			iAnimReason = 2;
			// Scrolls from 0 to 255 so that aX can serve directly as alpha. The old page fades out
			// as 255 - aX.
			iScroller.startScroll(0, 0, 255, 0, Config.ReaderSec.iAnimTime);
			invalidate();
			break;
		case 4:
			iAnimReason = 2;
			if(iPageDown)
				iScroller.startScroll(0, 0, 0, iHeight+12, Config.ReaderSec.iAnimTime);
			else
				iScroller.startScroll(0, 0, 0, iHeight, Config.ReaderSec.iAnimTime);
			invalidate();
			break;
		default:
			FlipNoAnim();
			break;
		}
	}
	
	private int GetPrePageLineIndex(int aEndIndex,boolean aNextScreen,int[] aLineIndexOut)
	{
		boolean needCallBack = Config.ReaderSec.iCharpterNewBegin && Config.ReaderSec.iReadMode != 1;
		int lineIndex = aEndIndex;
		// Text area height, e.g. 800 - 6 - 10 - 20 - 30 = 734 px.
		int totalHeight = iHeight - iMarginTop - iMarginBottom -iPercentBarHeight -iTitleBarHeight;
		float vOffset = 0;
		TextLayout.LineInfo lineInfo;
		while(lineIndex >= 0)
		{
			lineInfo = iTextLayout.iLines.get(lineIndex);
			if(lineIndex != aEndIndex)
			{						
				if(lineInfo.IsPageBreakWithLayout()) 
				{
					// With chapter-new-begin on and outside read mode 1, a layout page break ends
					// the walk, so the page starts just after that line.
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
			vOffset += lineInfo.iHeight;
			if(vOffset > totalHeight)
			{
				// A type 10 line that overflows by less than a third of its height still goes on
				// the page when aNextScreen is set: height 30, overflow 9 < 9.9.
				if(lineInfo.iType == 10)
				{
					if(aNextScreen && ((vOffset-totalHeight) < (lineInfo.iHeight*0.33f)))
					{
						// This step is undone by the +1 below, so the overflowing line itself is
						// returned as the first line.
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

	private boolean IsBookBegin()
	{
		int readType = iTextReader.GetReadType();
		// For read types 4 and 5 the book begins when the online contents manager's first visible
		// position is 0.
		if(readType == 4 || readType == 5)
		{
			OnlineContentsManager onlineMgr = OnlineContentsManager.GetInstance();
			return onlineMgr.GetVisibleFirstPos() == 0;
		}
		return iPageBegin; 
	}
	
	private boolean NeedUpdatePercentBar()
	{
		// Needed when a top slot shows value 2 to 4 or any bottom slot is not 5.
		return (Config.ReaderSec.iTopReadInfo && ((Config.ReaderSec.iReadInfoConfig.iTopLeft>=2 && Config.ReaderSec.iReadInfoConfig.iTopLeft<=4) ||
				(Config.ReaderSec.iReadInfoConfig.iTopRight>=2 && Config.ReaderSec.iReadInfoConfig.iTopRight<=4))) ||
				(Config.ReaderSec.iBottomReadInfo && (Config.ReaderSec.iReadInfoConfig.iBottomLeft!=5 ||
				Config.ReaderSec.iReadInfoConfig.iBottomMiddle!=5 ||
				Config.ReaderSec.iReadInfoConfig.iBottomRight!=5));
	}

	private void SwitchPageIndex()
	{
		iOldActivePageIndex = iActivePageIndex;
		// Toggles between the two page buffers: 0 becomes 1 and 1 becomes 2 % 2 = 0. The old index
		// keeps the buffer shown before the switch.
		iActivePageIndex = ++iActivePageIndex%2;
	}
	
	/**
	 * Auto-read: the new page is revealed from the top, one step per frame. A 20 px gradient is
	 * drawn at the boundary.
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
			iAnimBottomBorderDrawable.setBounds(0, (int)iAutoReadYOffset, iWidth, (int)iAutoReadYOffset+20);
			iClipRect.bottom = (int)iAutoReadYOffset;
			
			// Old page below the boundary, new page above it.
			canvas.clipRect(iClipRect, Op.XOR);
			canvas.drawBitmap(iPageBitmap[iOldActivePageIndex], 0, 0, null);
			canvas.clipRect(iClipRect, Op.REPLACE);
			canvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
			canvas.restore();
			iAnimBottomBorderDrawable.draw(canvas);
			iHolder.unlockCanvasAndPost(canvas);
			iDrawCache = false;
			// Once the boundary reaches the bottom, the offset restarts at 0 and the next page is
			// prepared. The result is then that call's result.
			if(iAutoReadYOffset-iHeight >= 0)
			{
				iAutoReadYOffset = 0;
				res = PrepareNextPage(true);
			}
		}
		return res;
	}
	
	/**
	 * Re-reads the chapter name only when the page-break line index changed since the last call.
	 * Integer.MIN_VALUE means no earlier call.
	 */
	private void UpdateChapterName(int aCurEndLineIndex)
	{
		if(iPageBreakLineIndex == Integer.MIN_VALUE)
			ExtractChapterName();
		else if(iPageBreakLineIndex != aCurEndLineIndex)
		{			
			// Paging down re-reads unless the previous index was -1. Paging up re-reads unless the
			// current one is -1.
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
	
	final void UpdatePercentBar()
	{
		DoDrawPercentBarBackground();
		FlipNoAnim();
	}
	
	private int iSelectStart = -1;
	private int iSelectEnd = -1;
	
	private int iTitleBarHeight;
	
	private void initialize()
	{
		setWillNotDraw(true);
		iScroller = new Scroller(getContext());
		SwitchPageEdge(false);
		iTrueBookAnim = new TrueBookAnim(this);
		iHolder = getHolder(); 
		iHolder.addCallback(this);  
		// The page surface uses 16-bit RGB_565 pixels.
		iHolder.setFormat(PixelFormat.RGB_565);
		iPageBitmap = new Bitmap[2];
		iPageCanvas = new Canvas[2];
	
		iTime.setToNow();
		iCurDateStr = iTime.format("%H:%M");
		// Text area is the width minus both side margins, and the height minus top and bottom
		// margins and both bars.
		iTextLayout = new TextLayout(iWidth - iMarginHorizontal*2, 
				iHeight - iMarginTop - iMarginBottom -iPercentBarHeight-iTitleBarHeight);
		
		iPercentPaint  = new TextPaint();
	    iPercentPaint.setAntiAlias(true);
	    iPercentPaint.setTypeface(null);
	}
	
	public long AppendParaInfos(Object aCookie,int aAlignType,String aDebugStr)
	{
		return iTextLayout.AppendParaInfos(aCookie,aAlignType,aDebugStr);
	}

	public boolean CanLayoutAndDraw()
	{
		return iSurfaceInited;
	}
	
	public void ClearSelection()
	{
		iSelectStart = iSelectEnd = -1;
		// Keeps the start line and resets the end index to -1. The scroll offsets are kept in read
		// mode 1.
		iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
		if(Config.ReaderSec.iReadMode != 1)
			iScrollDYOffset = iStartPos = 0;
		DrawAndInvalidateNoAnim();
	}
	
	public boolean CompareLayoutParam(long aLayoutParam)
	{		
		long curLayoutParam = 0;	
		curLayoutParam += iMarginTop+iMarginBottom;
		curLayoutParam += ((long)iMarginHorizontal<<8);
		curLayoutParam += ((long)iLineSpace<<16);
		curLayoutParam += ((long)iParaSpace<<24);
		// Adding 50 keeps char distances down to -50 non-negative. Each value gets an 8-bit slot,
		// and values of 256 or more spill into the next slot. Only equality is tested, e.g.
		// margins 16 and horizontal 12 give 16 + 12*256 = 3088.
		curLayoutParam += ((Config.ReaderSec.iCharDistance+50L)<<32);
		curLayoutParam += (((long)iTextLayout.iFontSize)<<40);
		curLayoutParam += (((long)getResources().getConfiguration().orientation)<<48);
		return (aLayoutParam == curLayoutParam);
	}
	
	public String CurrentPercent()
	{
		return iPercentSb.toString();
	}
	
	public void DisableDrawCoverFlag()
	{
		iBookBegin = false;
	}
	
}
