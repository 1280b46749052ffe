package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenneLin.activity.R;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.bookstore.BookMeta$MBookSimpleInfo;
import com.fenneLin.config.Config$ReaderSec;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.read.TextLayout;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.StringUtil;

public class PageTextView extends SurfaceView implements SurfaceHolder.Callback{
	public int iWidth;
	public int iHeight;

	private Rect iCanvasRect = new Rect();
	int iActivePageIndex = 0;
	boolean iScrollPage = false;

	private int iTextColor = Color.BLACK;
	private int iBgColor = Color.WHITE;
	private int iPercentTextColor;

	private TextLayout iTextLayout;

	GradientDrawable iAnimBorderDrawable;
	GradientDrawable iAnimBottomBorderDrawable;

	Bitmap iBgBitmap;

	TextReader iTextReader;
	private BitmapDrawable iBgBitmapDrawable;

	private Rect iBookCoverRect;

	private boolean iPageDown = true;

	private Canvas[] iPageCanvas;
	private boolean []iPageEdgeRefreshFlag = new boolean[3];//仿真需要绘制的查分界限

	private void DoDrawInBackground()
	{
		// Read mode 1 without page scrolling takes the fling drawing path. Everything else redraws
		// the page content.
		if(Config$ReaderSec.iReadMode==1 && iScrollPage == false)
		{
			DoDrawTextContentForFling(true);
		}
		else
		{
			DoDrawPageContentInBackground();
		}
	}

	private void DoDrawCustomFirstPage2(int aIndex)
	{
		// An index of -1 means the active page. Any other index must be a valid slot of
		// iPageCanvas and iPageEdgeRefreshFlag.
		if(aIndex==-1)
			aIndex = iActivePageIndex;
		final Canvas canvas = iPageCanvas[aIndex];
		if(canvas==null)
			return;

		Context lContext = getContext();
		int iPadding;
		int iRightPadding;
		int lWidthPerPage;
		// Low and medium densities get the smallest paddings and left band, TV and high densities
		// get medium ones, and all other densities get the largest.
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
		BookMeta$MBookSimpleInfo lBookInfo = iTextReader.GetCurrentBookInfo();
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
		// DrawVertText's result is used as the start y for the author, so the author continues in
		// the same vertical column below the title.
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
		final int lTopGap = 2*iPadding;
		// Everything on the right starts past the colored left band plus one padding.
		final int lLeftGap = lWidthPerPage+iRightPadding;
		int lWidthPerPage2=GeneralUtil.dip2px(getContext(),117.3f);
		int lHeightPerPage2=GeneralUtil.dip2px(getContext(),176);
		NinePatchDrawable lDrawable;
		if(Config$ReaderSec.iNightmode)
			lDrawable = (NinePatchDrawable)(lContext.getResources().getDrawable(R.drawable.shu_jia_bian_night));
		else
			lDrawable = (NinePatchDrawable)(lContext.getResources().getDrawable(R.drawable.shu_jia_bian));
		lDrawRect.set(lLeftGap, lTopGap, lLeftGap+lWidthPerPage2, lTopGap+lHeightPerPage2);
		// Cover bounds are kept in a field after drawing. The same Rect is reused after the first
		// call.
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
		// A size of 0 is treated as a cache miss.
		if(lSizes[0]==0)
		{
			// 缓存中没有时从本地文件读取封面,失败则用默认封面
			Bitmap bmp = null;
			if(lBookInfo.iThumb!=null)
			{
				// For http(s) thumbnails, the locally cached cover file is decoded. Any other
				// value is decoded as a file path, and the default thumb is used if decoding gives
				// null.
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
		// Insetting by 3 px keeps the frame drawn just before visible around the cover.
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
			// Simplifies to top + (height + textSize) / 2 - fontBottom, the baseline that centers
			// the text's line box vertically inside the tip strip.
			int lHeight = (int)(lTipRect.height()-(lTipRect.height()-lTextSize)/2-lFontMetrics.bottom+lTipRect.top);
			lDrawPaint.setTextAlign(Paint.Align.CENTER);
			String lText = "下载完美扉页";
			canvas.drawText(lText,lTipRect.left + lTipRect.width()/2,lHeight, lDrawPaint);
			lDrawPaint.setColor(iTextColor);
			lDrawPaint.setTextAlign(Paint.Align.LEFT);
		}
		// In night mode, a half-transparent black layer dims the cover and its tip strip.
		if(Config$ReaderSec.iNightmode)
		{
			lDrawPaint.setColor(0x7f000000);
			canvas.drawRect(lDrawRect, lDrawPaint);
			lDrawPaint.setColor(iTextColor);
		}

		// From here on, the gap between a text baseline and its separator is 5 dp.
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
		// The first baseline sits one font size below the cover top. Each later line moves down by
		// lLineHeight.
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
		// iFormat must be non-null. Values starting with "在线" are shown as they are, and all
		// others get the "本地" prefix.
		if(lBookInfo.iFormat.startsWith("在线"))
			canvas.drawText(String.format("%s", lBookInfo.iFormat),lLeftDrawPixelByRatio, lTextY, lDrawPaint);
		else
			canvas.drawText(String.format("本地%s", lBookInfo.iFormat),lLeftDrawPixelByRatio, lTextY, lDrawPaint);
		lLineRect.set(lLeftDrawPixelByRatio,iDrawPlusGap+lTextY,iCanvasRect.right-iRightPadding,lTextY+iDrawBorderHeight);
		lDrawable1.setBounds(lLineRect);
		lDrawable1.draw(canvas);

		// 封面下方的简介标题
		int lIntroTop = (int) (lDrawRect.bottom+iPadding*1.5f);
		// This separator stops 5 * iRightPadding short of the right edge, so it is shorter than
		// the others.
		lLineRect.set(lLeftGap,lIntroTop,iCanvasRect.right-iRightPadding*5,lIntroTop+lSeparatorHeight);
		lDrawable1.setBounds(lLineRect);
		lDrawable1.draw(canvas);

		lDrawPaint.setTextSize(GeneralUtil.dip2px(lContext, 26));
		lFontMetrics = lDrawPaint.getFontMetrics();
		// Same centering as the tip strip, applied to a band 2 * iPadding tall that starts at
		// lIntroTop.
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
			// Adds 20 (night) or 60 to the red channel and wraps modulo 255, so the placeholder
			// text gets a tint that differs from the normal text color. Example: red 0 plus 60
			// gives 60; red 230 plus 60 gives 290 % 255 = 35.
			int lRed = Config$ReaderSec.iNightmode?20:60,lDestRed = ((Color.red(iTextColor)+lRed)%255);
			int lDestColor = Color.rgb(lDestRed, Color.green(iTextColor), Color.blue(iTextColor));
			lTextView.setTextColor(lDestColor);
			lTextView.setTextAndLayout("您想拥有更真实美观的电子书阅读体验吗？阅读星隆重推出“完美扉页”功能，不管您是阅读本地书籍还是在线书籍，一键智能适配高清封面、书籍类型、最新章节、连载状态等，赶紧来试试吧！！！");
		}
		// The text view draws from its own origin, so the canvas is shifted to the intro box's
		// top-left corner.
		canvas.translate(lLeftGap, lTextTop);
		lTextView.onDraw(canvas);
		// This restore also undoes the translate, so the page edge below is drawn without the clip
		// or offset.
		canvas.restore();
		// Flags are kept per page canvas and cleared once the edge is drawn, so the edge is drawn
		// again only after the flag is set once more.
		if(iPageEdgeRefreshFlag[aIndex])
		{
			DoDrawPageEdge(canvas);
			iPageEdgeRefreshFlag[aIndex] = false;
		}
	}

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
		// The restore comes right after the background, so the hint text below is not clipped to
		// iCanvasRect.
		canvas.restore();
		String lText;
		int lReadType = iTextReader.GetReadType();
		// Read types 4 and 5 show a "release to load chapter" hint. Other types report the start
		// or end of the book.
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

		if(Config$ReaderSec.iReadMode == 0) {
			if(Config$ReaderSec.iGestureType == 0) {
				// Draws one character per step down the right edge. It starts half the string's
				// measured width above the middle, so the column is roughly centered.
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
				// Places the column so that it ends about 20 px above the bottom edge.
				ly = iHeight-lDrawPaint.measureText(lText)-20;
				for(int i = 0; i < lText.length();++i) {
					canvas.drawText(lText, i, i + 1, lx, ly, lDrawPaint);
					ly += Config$ReaderSec.iFontHeight + 2;
				}
			}
		}
		else if(Config$ReaderSec.iReadMode == 1) {
			// The paint comes from iTextLayout, so its alignment is saved and put back to keep
			// this change out of later text drawing.
			Paint.Align lAlign = lDrawPaint.getTextAlign();
			lDrawPaint.setTextAlign(Paint.Align.CENTER);
			// The baseline sits near the bottom when paging down and near the top otherwise.
			canvas.drawText(lText, iWidth/2, iPageDown?iHeight-Config$ReaderSec.iFontHeight/3-10:Config$ReaderSec.iFontHeight+10,lDrawPaint);
			lDrawPaint.setTextAlign(lAlign);
		}
		if(iPageEdgeRefreshFlag[aIndex])
		{
			DoDrawPageEdge(canvas);
			iPageEdgeRefreshFlag[aIndex] = false;
		}
	}

	private void DoDrawPageBorderShadow(Canvas aCanvas,int aOffset,boolean aHorizental)
	{
		if(aHorizental)
		{
			// The shadow is drawn only while the offset lies strictly inside the view. It is a 12
			// px band that fades from half-transparent black to clear.
			if(aOffset>0 && aOffset<iWidth)
			{
				// Created on first use and reused on later frames.
				if(iAnimBorderDrawable == null)
				{
					int[] lColors = {0x7f000000,0x00000000};
					iAnimBorderDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lColors);
					iAnimBorderDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				}
				iAnimBorderDrawable.setBounds(aOffset,0,aOffset+12,iHeight);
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
				iAnimBottomBorderDrawable.setBounds(0,aOffset,iWidth,aOffset+12);
				iAnimBottomBorderDrawable.draw(aCanvas);
			}
		}
	}

}
