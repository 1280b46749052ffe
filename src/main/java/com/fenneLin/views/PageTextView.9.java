package com.fenneLin.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.config.Config;
import com.fenneLin.read.TextLayout;
import com.fenneLin.utils.StringUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PageTextView extends SurfaceView implements SurfaceHolder.Callback {

	public int iMarginHorizontal = 12;
	public int iMarginTop = 6;
	public int iMarginBottom = 10;
	private int iTitleBarHeight, iPercentBarHeight, iParaSpace, iLineSpace;
	
	Bitmap[] iPageBitmap;
	private Canvas[] iPageCanvas;
	int iOldActivePageIndex = 0, iActivePageIndex = 0;
	public int iOldWidth;
	public int iHeight;
	private TextLayout iTextLayout;
	private TextLayout.PageInfo iCurrPageInfo = new TextLayout.PageInfo(), iNextPageInfo = new TextLayout.PageInfo();
	private java.util.Stack iPrePageStack = new java.util.Stack();
	private int iVisibleEndLineIndex = -1;
	private int iTopCharPos = Integer.MIN_VALUE;
	private boolean iAutoReading, iAutoReadingPaused;
	boolean iScrollPage = false;
	private boolean iDrawCache = true;
	public boolean iPageBegin, iPageEof, iBookBegin, iBookBeginOld;
	TextReader iTextReader;
	private int iSelectStart = -1,  iSelectStartLine = -1, iSelectEnd = -1, iSelectEndLine = -1;
	private boolean iPageDown = true;//direction of the last page turn
	private Rect iBookCoverRect;
	private OnScrollChangedListener iScrollListener;
	Scroller iScroller;
	float iStartPos,iScrollDYOffset;
	public Map GetCurrentContentForIBE(int[] coors)
	{
		String title="";
		int sline=iCurrPageInfo.iStartLineIndex-1;
		// Walks back from the line before this page to the nearest page-break line, ending at -1
		// if there is none.
		for(;sline>=0 && !((TextLayout.LineInfo)iTextLayout.iLines.get(sline)).IsPageBreak();--sline);
		int end=iTextLayout.iLines.size();
		// Title lines follow the break; collecting stops at the first non-title line, and the name
		// is empty if there is none.
		for(int i=sline<end?sline+1:end;i<end;++i)
		{
			TextLayout.LineInfo line=(TextLayout.LineInfo)iTextLayout.iLines.get(i);
			if(!TextLayout.isTextTitle(line.iType))
				break;
			title+=line.iLineText;
		}
		 Map retmap=new HashMap();
		 retmap.put("name", title);
		 
		 return retmap;
	}
	
	public long GetLayoutParam()
	{
		// Packs the layout settings into one key, one byte per field: top+bottom margins in bits
		// 0-7, horizontal margin at 8, line space at 16, paragraph space at 24, 50+char distance
		// at 32, font size at 40, orientation at 48. A field above 255 spills into the next one.
		// Only the sum of top and bottom margins is kept, so 6/10 and 10/6 give the same key.
		// Example: margins 6+10 give 16, and horizontal 12 adds 12<<8 = 3072.
		return iMarginTop+iMarginBottom+((long)iMarginHorizontal<<8)+((long)iLineSpace<<16)+((long)iParaSpace<<24)+((long)(50+Config.ReaderSec.iCharDistance)<<32)+((long)iTextLayout.iFontSize<<40)+((long)(getResources().getConfiguration().orientation)<<48);
	}
	public void OnConfigurationChanged()
	{
		// Old bitmaps are recycled before new ones at the current size; the canvases are rebound
		// to them.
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
		// Keeps the top char position so the same text can be found again after relayout.
		TextLayout.LineInfo info = GetTopLineInfo();
		if(info != null)
			iTopCharPos = info.iStartPos;
	}

	
	public long InsertParaInfos(Object book, int position, String filename)
	{
		return iTextLayout.InsertParaInfos(book, position, filename);
	}
	
	public boolean IsClickInBookCover(int x, int y)
	{
		return iBookCoverRect.contains(x, y);
	}

	public int GetSelectTextBeginPos()
	{
		return iSelectStartLine>=0 && iSelectStart >=0? ((TextLayout.LineInfo)iTextLayout.iLines.get(iSelectStartLine)).iStartPos+iSelectStart : -1;
	}
	public int GetSelectTextEndPos()
	{
		return iSelectEndLine>=0 && iSelectEnd>=0? ((TextLayout.LineInfo)iTextLayout.iLines.get(iSelectEndLine)).iStartPos+iSelectEnd : -1;
	}
	public String GetSelectionText()
	{
		if(iSelectStart == -1 || iSelectEnd == -1)
			return "";
		// Orders the ends so start comes first; the swap is written back to the fields.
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
			TextLayout.LineInfo line = (TextLayout.LineInfo)iTextLayout.iLines.get(i);
			// Lines of type 10 or 39 add no text.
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
				// iSelectEnd is inclusive, so the substring end is +1.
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
		// A newline after the last selected line is dropped.
		if(temp.length() > 0 && temp.charAt(temp.length() - 1) == '\n')
			temp = temp.deleteCharAt(temp.length() - 1);
		return temp.toString();
	}
	public TextLayout.LineInfo GetTopLineInfo()
	{
		// Returns null when the page start is outside the laid-out lines.
		if(iCurrPageInfo.iStartLineIndex < 0 || iCurrPageInfo.iStartLineIndex >= iTextLayout.iLines.size())
			return null;
		return ((TextLayout.LineInfo)iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex));
	}
	public int GetPageBeginPos()
	{
		TextLayout.LineInfo line = ((TextLayout.LineInfo)iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex));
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
	
	public boolean IsSimpleBookInfo (com.fenneLin.bookstore.BookMeta.MBookSimpleInfo info)
    {
    	return StringUtil.isBlank(info.iThumb) || StringUtil.isBlank(info.iIntro) || StringUtil.isBlank(info.iAuthor)
           || StringUtil.isBlank(info.iCategory) || StringUtil.isBlank(info.iWordCount);
    }
	
	public boolean IsAutoReadPaused()
    {
    	return iAutoReading && iAutoReadingPaused;
    }

	public boolean PageDown(boolean anim)
	{
		boolean ret = true;
		// From the cover, flip straight to the laid-out text page without moving the layout.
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
			// No visible end line means nothing is laid out, so this counts as end of book.
			if(endline <= 0)
				iPageEof = true;
			else if(endline >= iTextLayout.iLines.size())
			{
				line = (TextLayout.LineInfo)iTextLayout.iLines.get(endline - 1);
				if(line.iTop + line.iHeight > iHeight - iMarginBottom - iPercentBarHeight)
				{
					endline--;
					lastLineCut = true;
				}
				else
					iPageEof = true;
			}
			if(iPageEof)
			{
				iTextReader.BookBeginOrEndNotify(true, false);
				iPageEof = false;
				ret = false;
			}
			else
			{
				if(!lastLineCut)
					line = (TextLayout.LineInfo)iTextLayout.iLines.get(endline - 1);
				if(!iDrawCache)
				{
					iDrawCache = true;
					DoDrawTextContentForFling(true);
				}
				if(!lastLineCut)
				{
					// Reserve-line mode repeats the last visible line at the top of the next page,
					// except after a type 10 line or a chapter break. In read mode 1, a type 10
					// line overflowing by under a third of its height is not repeated.
					if(Config.ReaderSec.iReserveLine)
					{
						endline--;
						if(Config.ReaderSec.iReadMode != 1)
						{
							if(line.iType == 10)
								endline++;
							else if(Config.ReaderSec.iCharpterNewBegin && line.IsPageBreakWithLayout())
								endline++;
						}
						else if(line.iType == 10 && line.iTop + line.iHeight - (iHeight - iMarginBottom - iPercentBarHeight) < line.iHeight * 0.33F)
							endline++;
					}
					else if(Config.ReaderSec.iReadMode == 1 && !iScrollPage)
					{
						if(line.iType == 10 && line.iTop + line.iHeight - (iHeight - iMarginBottom - iPercentBarHeight) > line.iHeight * 0.33F)
							endline--;
						else if(line.iTop + line.iHeight > iHeight - iMarginBottom - iPercentBarHeight)
							endline--;
					}
				}
				// PageUp pops these saved pages; in read mode 1 a page is pushed only while
				// iScrollPage is set.
				if(Config.ReaderSec.iReadMode != 1 || iScrollPage)
					iPrePageStack.push(iCurrPageInfo.clone());
				iCurrPageInfo.SetPageInfo(endline, -1);
				iScrollDYOffset = 0.0F;
				iStartPos = 0.0F;
				iScrollPage = true;
				iOldActivePageIndex = iActivePageIndex;
				// The two page bitmaps alternate, so index 0 and 1 swap on every turn.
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
			if(iTextLayout.iLines.size() <= 0)
				iPageBegin = true;
			else if(iCurrPageInfo.iStartLineIndex <= 0)
			{
				line = (TextLayout.LineInfo)iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
				if(line.iTop < iMarginTop + iTitleBarHeight)
					firstLineCut = true;
				else
					iPageBegin = true;
			}
			if(iPageBegin)
			{
				// At the first text page, show the cover if the book has one, else tell the
				// reader.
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
					line = (TextLayout.LineInfo)iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
				iNextPageInfo.assign(iCurrPageInfo);
				if(!firstLineCut)
				{
					if(!iPrePageStack.isEmpty())
						iCurrPageInfo = (TextLayout.PageInfo)iPrePageStack.pop();
					else
					{
						int startline = iCurrPageInfo.iStartLineIndex;
						if(Config.ReaderSec.iReserveLine)
						{
							if(Config.ReaderSec.iReadMode != 1)
							{
								if(line.iType == 10)
									startline--;
								else
								{
									TextLayout.LineInfo prevline = (TextLayout.LineInfo)iTextLayout.iLines.get(startline - 1);
									if(Config.ReaderSec.iCharpterNewBegin && prevline.IsPageBreakWithLayout())
										startline--;
								}
							}
							else if(line.iType == 10 && iMarginTop + iTitleBarHeight - line.iTop < line.iHeight * 0.33F)
								startline--;
						}
						else
						{
							startline--;
							if(Config.ReaderSec.iReadMode == 1 && !iScrollPage)
							{
								if(line.iType == 10 && iMarginTop + iTitleBarHeight - line.iTop > line.iHeight * 0.33F)
									startline++;
								else if(line.iTop < iMarginTop + iTitleBarHeight)
									startline++;
							}
						}
						int[] endline = {startline};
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

	public void PastToBookBegin(boolean paint)
	{
		if(!paint)
		{
			// Without paint the cover is shown; with paint the text page is drawn.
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
	
	public boolean IsBottomMost()
	{
		int maxcount = iTextLayout.iLines.size();
		
		int bottomcount = maxcount;
		return iVisibleEndLineIndex >= bottomcount;
	}	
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
			TextLayout.LineInfo line = (TextLayout.LineInfo)iTextLayout.iLines.get(linescount);
			if(linescount == iSelectStartLine)
			{
				int currlen = line.iCharCount;
				iSelectStart = start - line.iStartPos;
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
					// Chars already taken from earlier lines are subtracted. Example: 3 chars left
					// on the first line and len 5 end the selection at index 1 of this line.
					iSelectEnd = len - offset - 1;
					break;
				}
				else
					offset += line.iCharCount;				
			}
		}
		// The stored line indices become relative to the current page's first line.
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

}
