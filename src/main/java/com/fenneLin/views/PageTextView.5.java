package com.fenneLin.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.fenneLin.config.Config;
import com.fenneLin.utils.GeneralUtil;

/**
 * Reader page surface; this part paints the page-edge strip, the top title bar and the bottom
 * percent bar.
 */
public class PageTextView extends SurfaceView implements SurfaceHolder.Callback{
	
	Bitmap iBgBitmap;
	private BitmapDrawable iBgBitmapDrawable;
	/**
	 * The value -1 is 0xFFFFFFFF, opaque white.
	 */
	private int iBgColor = -1;
	private int iPercentBarHeight;
	private int iOldPercentBarHeight;
	private int iTitleBarHeight;
	private int iOldTitleBarHeight;
	
	private TextPaint iPercentPaint;
	private int iPercentFontSize;
	private int iBatteryFontSize;
	private int iBatteryRectHeight;
	private int iPercentTextColor;
	private int iAutoCountTextColor;
	private boolean iAutoReading;
	int iTimeCount;
	public boolean iBookBegin;
	/**
	 * Indexed by iActivePageIndex; a null entry makes DoDrawPercentBarBackground do nothing.
	 */
	private Canvas[] iPageCanvas;
	int iActivePageIndex = 0;
	private Rect iCanvasRect = new Rect();
	private GradientDrawable iPageEdgeShadow;
	private Bitmap iPageEdgeBitmap;
	private Canvas iPageEdgeCanvas;
	/**
	 * These are per-slot refresh flags, and DoDrawPageEdge uses only slot 2.
	 */
	private boolean[] iPageEdgeRefreshFlag = new boolean[3];
	public int iPageEdgeWidth;
	public int iWidth;
	public int iOldWidth;
	public int iHeight;

	// Draws three stacked page slices, each a little shorter than the previous, with a shadow on their left side
	private void DoDrawPageEdge(Canvas canvas){
		 if (Config.ReaderSec.iPageEdgeOn) {
			 int pageIndex = 2;
			 // Only slot 2 of the refresh flags is read and cleared here.
			 boolean refresh = iPageEdgeRefreshFlag[pageIndex];
			 // The edge bitmap is rebuilt when it is missing or no longer iPageEdgeWidth by
			 // iHeight. The old one is recycled first and the canvas is re-pointed rather than
			 // recreated. A rebuild forces a redraw because the new pixels hold no slices yet.
			 if (iPageEdgeBitmap == null || 
					 iPageEdgeBitmap.getWidth() != iPageEdgeWidth ||
					 iPageEdgeBitmap.getHeight() != iHeight) {
				if (iPageEdgeBitmap != null) {
					iPageEdgeBitmap.recycle();
				}
				// RGB_565 has no alpha, so the bands above and below the shorter slices stay
				// opaque when the strip is drawn.
				iPageEdgeBitmap = Bitmap.createBitmap(iPageEdgeWidth, iHeight, Bitmap.Config.RGB_565);
				if (iPageEdgeCanvas == null) {
					iPageEdgeCanvas = new Canvas(iPageEdgeBitmap);
				} else {
					iPageEdgeCanvas.setBitmap(iPageEdgeBitmap);
				}
				refresh = true;
			 }
			 if (refresh) {
				 // The shadow is rebuilt on every refresh so a night-mode switch takes effect. It
				 // is opaque black in night mode and half-alpha black otherwise, fading to
				 // transparent rightwards.
				 iPageEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, Config.ReaderSec.iNightmode?new int[]{0xff000000,0}:new int[]{0x7f000000,0});
				 iPageEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				 if (iBgBitmap != null) {
					 // Example with iPageEdgeWidth 30, segmentHeight 3 and iHeight 800: the slices
					 // span x 0-11, 11-21 and 21-30, and y 3-797, 6-794 and 8-792. The third inset
					 // is segmentHeight-1, never less than 1.
					 int segmentHeight = GeneralUtil.dip2px(getContext(),1.5f);
					 int segmentWidth1 = iPageEdgeWidth/3;
					 // Each slice copies the rightmost strip of the background bitmap, so the edge
					 // continues the page texture. This first source strip is segmentWidth1+1 wide
					 // to match the first slice.
					 Rect backgroundRect = new Rect(iBgBitmap.getWidth()-segmentWidth1-1,0,iBgBitmap.getWidth(),iBgBitmap.getHeight());
					 Rect pageEdgeRect = new Rect(0,segmentHeight,segmentWidth1+1,iHeight-segmentHeight);
					 iPageEdgeCanvas.drawBitmap(iBgBitmap, backgroundRect, pageEdgeRect, null);
					 // Shadow bands narrow from 4 to 3 to 2 pixels across the three slices.
					 iPageEdgeShadow.setBounds(pageEdgeRect.left, pageEdgeRect.top, pageEdgeRect.left + 4, pageEdgeRect.bottom);
					 iPageEdgeShadow.draw(iPageEdgeCanvas);
					 
					 pageEdgeRect.offset(pageEdgeRect.width(), 0);
					 pageEdgeRect.top += segmentHeight;
					 pageEdgeRect.bottom -= segmentHeight;
					 
					 pageEdgeRect.right = pageEdgeRect.left+segmentWidth1;
					 backgroundRect.left = backgroundRect.right - segmentWidth1;
					 iPageEdgeCanvas.drawBitmap(iBgBitmap, backgroundRect, pageEdgeRect, null);
					 iPageEdgeShadow.setBounds(pageEdgeRect.left, pageEdgeRect.top, pageEdgeRect.left + 3, pageEdgeRect.bottom);
					 iPageEdgeShadow.draw(iPageEdgeCanvas);
					 
					 pageEdgeRect.offset(pageEdgeRect.width(), 0);
					 pageEdgeRect.top += (segmentHeight>1?(segmentHeight-1):1);
					 pageEdgeRect.bottom -= (segmentHeight>1?(segmentHeight-1):1);
					 
					 pageEdgeRect.right = iPageEdgeWidth;
					 backgroundRect.left = backgroundRect.right - pageEdgeRect.width();
					 iPageEdgeCanvas.drawBitmap(iBgBitmap, backgroundRect, pageEdgeRect, null);
					 iPageEdgeShadow.setBounds(pageEdgeRect.left, pageEdgeRect.top, pageEdgeRect.left + 2, pageEdgeRect.bottom);
					 iPageEdgeShadow.draw(iPageEdgeCanvas);
				 } else {
					 int segmentHeight = GeneralUtil.dip2px(getContext(),1.5f);
					 int segmentWidth1 = iPageEdgeWidth/3;
					 Rect pageEdgeRect = new Rect(0,segmentHeight,segmentWidth1+1,iHeight-segmentHeight);
					 // The clip limits the fill to this slice, and restore drops it before the
					 // next slice.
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
			 // The edge fills the strip between iWidth and iOldWidth, scaled if that strip is not
			 // iPageEdgeWidth wide.
			 Rect dstRect = new Rect(iWidth,0,iOldWidth,iHeight);
			 canvas.drawBitmap(iPageEdgeBitmap, null, dstRect, null);
		 }
	}
	
	/**
	 * Repaints only the status bands of the active page canvas, and does nothing while iBookBegin
	 * is set. The background comes from the drawable, else the bitmap scaled to iCanvasRect, else
	 * solid iBgColor.
	 */
	private void DoDrawPercentBarBackground(){
		if (iBookBegin) {
			return;
		}
		Canvas canvas = iPageCanvas[iActivePageIndex];
		if (canvas != null && NeedUpdatePercentBar()) {
			canvas.save();
	    	// Intersecting with the bottom bar and then uniting the title bar limits repainting to
	    	// those two bands, so the page text between them is kept.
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
			// Restoring after DoDrawReadInfo keeps the band clip out of later drawing on this page
			// canvas.
			canvas.restore();
		}
	}

	private float iTextYPos;
	private float iTextYPosTop = 0.0f;
	public int iMarginHorizontal = 12;
	private String iChapterName = "";
	private String iBookName = "";
	private String iCurDateStr;
	private StringBuilder iPercentSb = new StringBuilder(10);
	private int iBatteryInfo = 100; 
	private Rect iTopBatteryRect = new Rect();
	private Rect iTopBatteryHeadRect = new Rect();
	private Rect iBottomBatteryRect = new Rect();
	private Rect iBottomBatteryHeadRect = new Rect();

	// Slot values: 0 book name, 1 chapter name, 2 battery, 3 date, 4 percent
	private void DoDrawReadInfo(Canvas canvas) {
		// The paint is shared, so any stroke style or path effect left by earlier drawing is
		// cleared first.
		iPercentPaint.setPathEffect(null);
		iPercentPaint.setStyle(Paint.Style.FILL);
		if (iTitleBarHeight>0) {
			// Layout is cached: it is computed only while this rect is empty, and it uses
			// iOldTitleBarHeight rather than the current height. The rect must be emptied for font
			// or bar-size changes to show.
			if (iTopBatteryRect.isEmpty()) {
				iPercentPaint.setTextSize(iPercentFontSize);
				Paint.FontMetrics fontMetrics = iPercentPaint.getFontMetrics();
				final float TextHeight = fontMetrics.bottom - fontMetrics.top;
				// Centres the text box in the bar. With a bar of 40, top -22 and bottom 6, the
				// text height is 28 and the baseline is 40-6-6 = 28, so the glyphs span 6 to 34.
				iTextYPosTop = iOldTitleBarHeight - (iOldTitleBarHeight - TextHeight) / 2.0f - fontMetrics.bottom;
				// With a bar of 40 and iBatteryRectHeight 12, the body spans y 16-28 (centred,
				// then 2 lower) and is 24 wide.
				iTopBatteryRect.top = (iOldTitleBarHeight - iBatteryRectHeight)/2+2;
				iTopBatteryRect.bottom = iTopBatteryRect.top + iBatteryRectHeight;
				iTopBatteryRect.left = iMarginHorizontal+1;
				iTopBatteryRect.right = iTopBatteryRect.left + iBatteryRectHeight*2;
				
				// The head takes the middle half of the body's height and is width/10 wide, placed
				// right of the body. For a 24x12 body it is 2 px wide and spans y 19-25.
				iTopBatteryHeadRect.set(iTopBatteryRect);
				iTopBatteryHeadRect.inset(0, iTopBatteryRect.height()/4);
				iTopBatteryHeadRect.offset(iTopBatteryRect.width()/10, 0);
				iTopBatteryHeadRect.left = iTopBatteryRect.right;
			}
			iPercentPaint.setColor(iPercentTextColor);
			iPercentPaint.setTextSize(iPercentFontSize);
			iPercentPaint.setTextAlign(Paint.Align.LEFT);
			switch (Config.ReaderSec.iReadInfoConfig.iTopLeft) {
			case 0:
				canvas.drawText(iBookName, iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			case 1:
				canvas.drawText(iChapterName, iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			case 2:
				// Both top slots share these rects, so each draw moves them, and the head always
				// follows the body.
				iTopBatteryRect.offsetTo(iMarginHorizontal+1, iTopBatteryRect.top);
				iTopBatteryHeadRect.offsetTo(iTopBatteryRect.right, iTopBatteryHeadRect.top);
				iPercentPaint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(iTopBatteryHeadRect, iPercentPaint);
				canvas.drawRect(iTopBatteryRect, iPercentPaint);
				iPercentPaint.setStyle(Paint.Style.FILL);
				iPercentPaint.setTextAlign(Paint.Align.CENTER);
				iPercentPaint.setTextSize(iBatteryFontSize);
				// This uses integer division: with fonts 24 and 15 the number is lifted by 3,
				// giving a baseline of iTextYPosTop-2.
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
			
			// The battery case leaves a smaller size and CENTER alignment, so size and alignment
			// are reset before each slot.
			iPercentPaint.setTextSize(iPercentFontSize);
			iPercentPaint.setTextAlign(Paint.Align.RIGHT);
			switch (Config.ReaderSec.iReadInfoConfig.iTopRight) {
			case 0:
				canvas.drawText(iBookName, iWidth-iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			case 1:
				canvas.drawText(iChapterName, iWidth-iMarginHorizontal, iTextYPosTop, iPercentPaint);
				break;
			case 2:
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
		
		if (iPercentBarHeight>0) {
			if (iBottomBatteryRect.isEmpty()) {
				// With iHeight 800, a bar of 40, battery 12 and font 24, the body spans y 776-788,
				// centerY is 782 and iTextYPos is 794. iTextYPos is cached along with the rect.
				iBottomBatteryRect.top = iHeight-iOldPercentBarHeight+(iOldPercentBarHeight-iBatteryRectHeight)/2+2;
				iBottomBatteryRect.bottom = iBottomBatteryRect.top + iBatteryRectHeight;
				iBottomBatteryRect.left = iMarginHorizontal+1;
				iBottomBatteryRect.right = iBottomBatteryRect.left + iBatteryRectHeight*2;
				
				iBottomBatteryHeadRect.set(iBottomBatteryRect);
				iBottomBatteryHeadRect.inset(0, iBottomBatteryRect.height()/4);
				iBottomBatteryHeadRect.offset(iBottomBatteryRect.width()/10, 0);
				iBottomBatteryHeadRect.left = iBottomBatteryRect.right;
				iTextYPos = iBottomBatteryRect.centerY()+iPercentFontSize/2;
			}
			iPercentPaint.setColor(iPercentTextColor);
			iPercentPaint.setTextSize(iPercentFontSize);
			iPercentPaint.setTextAlign(Paint.Align.LEFT);
			// Bottom slots draw only values 2 to 4; values 0 and 1 leave the slot blank.
			switch (Config.ReaderSec.iReadInfoConfig.iBottomLeft) {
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
			// During type-2 auto reading, the countdown replaces the bottom-middle slot in its own
			// colour, and the colour is restored afterwards.
			if (iAutoReading && Config.ReaderSec.iAutoReadType == 2) {
				iPercentPaint.setColor(iAutoCountTextColor);
				canvas.drawText(String.format("倒计时: %02d", iTimeCount), iWidth/2, iTextYPos, iPercentPaint);
				iPercentPaint.setColor(iPercentTextColor);
			} else {
				switch (Config.ReaderSec.iReadInfoConfig.iBottomMiddle) {
				case 2:
					// Centres body plus head across the full width, ignoring the margins.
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
			switch (Config.ReaderSec.iReadInfoConfig.iBottomRight) {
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
		// Leaves the shared paint at the percent font size for the next caller.
		iPercentPaint.setTextSize(iPercentFontSize);
	}
}
