package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.bookstore.BookMeta$MBookSimpleInfo;
import com.fenneLin.config.Config$ReaderSec;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.StringUtil;
import java.util.Random;

/**
 * SurfaceView that draws reading pages into per-page canvases; iPageCanvas and
 * iPageEdgeRefreshFlag are indexed by the same page index, and the flag array holds three slots.
 */
public class PageTextView extends SurfaceView implements SurfaceHolder.Callback{
    TextReader iTextReader;

    private int iTitleBarHeight;

    private float iChapterWidth;
    private Canvas[] iPageCanvas;
    private boolean[] iPageEdgeRefreshFlag = new boolean[3];
    private Rect iCanvasRect = new Rect();
    private BitmapDrawable iBgBitmapDrawable;
    Bitmap iBgBitmap;
    /**
     * -1 as an ARGB int is opaque white, used when neither a background drawable nor a bitmap is
     * set.
     */
    private int iBgColor = -1;	//背景颜色
    private int iTextColor = Color.BLACK;	//字体颜色

    public int iWidth; //绘图宽度
    public int iMarginHorizontal = 12;

    private int iBookHeadPageType = -1;//首页类型
    private Rect iBookCoverRect;	//书籍封面区域

	private float iAutoReadStep;
    private String iChapterNameOrg="";
    private String iChapterName = "";
    private String iBookName = "";

	private TextPaint iPercentPaint;


	int iActivePageIndex = 0;


    private boolean CanHideSystemUi()
    {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    			&& GeneralUtil.getNavigationBarHeight(getContext()) > 0;
    }

    /**
     * Truncates the book name and chapter name to fit the top info bar for the configured
     * left/right slots. Returns false and leaves both names unchanged when there is no title bar.
     * Returns true even when no slot combination matches.
     */
    private boolean CalcTitleBarXyPos()
    {
    	if (iTitleBarHeight > 0)
    	{
    		// In these slots 0 selects the book name (iBookName) and 1 the chapter name
    		// (iChapterNameOrg), as the strings each branch truncates show.
    		if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 0 && Config$ReaderSec.iReadInfoConfig.iTopRight == 1)
    		{
    			int charCount;
    			// The 30 px taken from the width keeps a gap between the left and right items.
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2 - 30;

    			iBookName = iTextReader.iBookName;
    			iChapterWidth = iPercentPaint.measureText(iChapterNameOrg);
    			float bookNameWidth = iPercentPaint.measureText(iBookName);
    			// Both names do not fit. If the chapter alone fills the width, the book name is
    			// dropped and the chapter gets all of it. Otherwise the book name is cut to what
    			// the chapter leaves. E.g. width 720, margin 12 gives 666; chapter 500 and book
    			// 200 leave 166 for the book name.
    			if ((float)(leftSpaceWidth - bookNameWidth) < iChapterWidth)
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
    				// Both fit, so the chapter gets everything the book name does not use.
    				iChapterWidth = leftSpaceWidth - bookNameWidth;
    			}

				charCount = iPercentPaint.breakText(iChapterNameOrg, true, (float)iChapterWidth, null);
				iChapterName = iChapterNameOrg.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 1 && Config$ReaderSec.iReadInfoConfig.iTopRight == 0)
    		{
    			int charCount;
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2 - 30;

    			iBookName = iTextReader.iBookName;
    			iChapterWidth = iPercentPaint.measureText(iChapterNameOrg);
    			float bookNameWidth = iPercentPaint.measureText(iBookName);
    			if ((float)(leftSpaceWidth - bookNameWidth) < iChapterWidth)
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

				charCount = iPercentPaint.breakText(iChapterNameOrg, true, (float)iChapterWidth, null);
				iChapterName = iChapterNameOrg.substring(0, charCount);
    		}
    		else if (Config$ReaderSec.iReadInfoConfig.iTopLeft == 0 && Config$ReaderSec.iReadInfoConfig.iTopRight == 0)
    		{
    			int charCount;
    			iBookName = iTextReader.iBookName;
    			int leftSpaceWidth = iWidth - iMarginHorizontal*2 - 30;
				// Integer halving happens before the cast, so an odd width loses half a pixel.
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
    			// Three widths of a CJK glyph are reserved for the other slot's value (2..4). The
    			// cast applies before the multiply, so the truncated width is tripled.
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
    		// Reached even when no branch matched; the names then keep their previous values.
    		return true;
    	}
    	return false;
    }

    /**
     * Auto-read type 0 and 1 update a scroll frame and 2 turns a page. Any other type does nothing
     * and reports true.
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
        	// Picks layout 0 or 1 once. The result is kept, so later redraws of the head page use
        	// the same layout.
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

    private void DoDrawCustomFirstPage1(int aPageIndex)
    {
    	// -1 means the active page. The index must also fit iPageEdgeRefreshFlag.
    	if (aPageIndex == -1) aPageIndex = iActivePageIndex;

        final Canvas pageCanvas = iPageCanvas[aPageIndex];
    	if (pageCanvas == null) return;

        Context context = getContext();
    	int titleHeight, padding2;
    	final DisplayMetrics metrics = DeviceInfo.DefaultDisplayMetrics();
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

        // Balanced by restore() below, which also undoes the REPLACE clips and the translate used
        // for the intro text.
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

        BookMeta$MBookSimpleInfo bookInfo = iTextReader.GetCurrentBookInfo();

        final TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        Rect clipRect = new Rect(iCanvasRect);
        // Title and author are clipped half a padding short of the right edge, leaving that strip
        // for the page edge.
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
        // Vertical centering inside the title band. E.g. band 90, text height 40, bottom 8: offset
        // 25, baseline 90-25-8 = 57 below the clip top.
        float textYPos = (titleHeight - textHeight) / 2;
        int titlePos = (int)(titleHeight - textYPos - textFm.bottom + clipRect.top);
        pageCanvas.drawText(bookInfo.iName, textXPos, titlePos, textPaint);

        // The tinted info band uses the full canvas clip so it spans the edge strip too.
        pageCanvas.clipRect(iCanvasRect, Region.Op.REPLACE);
        int infoHeight = GeneralUtil.dip2px(getContext(), 40.67f);
        paintRect.set(0, titleHeight, iCanvasRect.right, titleHeight + infoHeight);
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
        // Only a nonzero pixels[0] from the cache lookup uses the returned bitmap. Otherwise the
        // cover is decoded from the saved copy of a remote URL, or from iThumb as a file path, and
        // falls back to the default thumbnail.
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
			nd9 = (NinePatchDrawable)context.getResources().getDrawable(2130837577);
		}
		else
		{
			nd9 = (NinePatchDrawable)context.getResources().getDrawable(2130837576);
		}
		// The cover area is stored in iBookCoverRect and updated in place after the first
		// allocation.
		paintRect.set(padding, coverTop, coverWidth + padding, coverHeight + coverTop);
		if (iBookCoverRect == null)
			iBookCoverRect = new Rect(paintRect);
		else
			iBookCoverRect.set(paintRect);

		nd9.setBounds(paintRect);
		nd9.draw(pageCanvas);
		// The 3 px inset leaves the nine-patch frame visible around the cover.
		paintRect.inset(3, 3);
		coverDrawable.setBounds(paintRect);
		coverDrawable.draw(pageCanvas);

		//如果当前简要信息则推出下载完美版标识
		if (IsSimpleBookInfo(bookInfo))
		{
			// Draws a 30 dp band over the bottom of the cover for brief book info. Color, skew and
			// alignment are reset afterwards because the same paint draws the detail rows.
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

		if (Config$ReaderSec.iNightmode)
		{
			// Alpha 0x7f dims the cover to about half in night mode.
			textPaint.setColor(0x7f000000);
			pageCanvas.drawRect(paintRect, textPaint);
			textPaint.setColor(iTextColor);
		}
		final int detailLineSep = GeneralUtil.dip2px(context, 5.0f);
		final int detailTextSize = GeneralUtil.dip2px(context, 20.0f);
		final int subTitleSep = GeneralUtil.dip2px(context, 35.0f);
        if (Config$ReaderSec.iNightmode)
			nd9 = (NinePatchDrawable)context.getResources().getDrawable(2130837635);
        else
			nd9 = (NinePatchDrawable)context.getResources().getDrawable(2130837634);
		// Each row background runs from detailLineSep below the baseline to one intrinsic height
		// further. Rows are spaced subTitleSep apart.
		final int detailBgHeight = nd9.getIntrinsicHeight() + detailLineSep;

		textPaint.setTextSkewX(0);
		textPaint.setTextSize(detailTextSize);
		textXPos = paintRect.right + padding;

		int labelXPos = (int)textXPos;
		// The first label's baseline sits one text size below the cover top, so it lines up with
		// the cover.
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

		// A format starting with "在线" is shown as is. Any other format gets the "本地" prefix.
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

		paintRect.bottom = (iCanvasRect.bottom - padding);
		paintRect.top = (int)textYPos;
		nd9 = (NinePatchDrawable)context.getResources().getDrawable(Config$ReaderSec.iNightmode ? 2130837637 : 2130837636);
		paintRect.left = (int)textXPos;
		paintRect.right = iCanvasRect.right - padding;
		nd9.setBounds(paintRect);
		nd9.draw(pageCanvas);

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
			int alphaIncrement = Config$ReaderSec.iNightmode ? 20 : 60;
			// Shifts only the red channel to mark the placeholder text. The modulo wraps, e.g. red
			// 230 + 60 = 290 becomes 35.
			alignLabel.setTextColor(Color.rgb((Color.red(iTextColor)+alphaIncrement)%255,
					Color.green(iTextColor), Color.blue(iTextColor)));
			alignLabel.setBigCharCount(5);
			alignLabel.setTextAndLayout("完美扉页:\n您想拥有更真实美观的电子书阅读体验吗？阅读星隆重推出“完美扉页”功能，不管您是阅读本地书籍还是在线书籍，一键智能适配高清封面、书籍类型、最新章节、连载状态等，赶紧来试试吧！！！");
		}
		// AlignedTextView draws at the origin, so the canvas is moved to the box's top-left first.
		pageCanvas.translate((int)textXPos, (int)textYPos);
		alignLabel.onDraw(pageCanvas);

        pageCanvas.restore();

        // The edge is drawn after restore(), so it is unclipped and untranslated. The flag is
        // cleared so later redraws skip it until it is set again.
        if (iPageEdgeRefreshFlag[aPageIndex])
        {
        	DoDrawPageEdge(pageCanvas);
        	iPageEdgeRefreshFlag[aPageIndex] = false;
        }
    }
}
