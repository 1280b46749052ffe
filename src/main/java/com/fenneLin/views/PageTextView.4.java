package com.fenneLin.views;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.read.TextLayout;

public class PageTextView extends SurfaceView implements SurfaceHolder.Callback
{
	private int iTextColor = 0xFF000000;
	private int iHyperLinkColor;
	private int iPercentTextColor;
	private int iBgColor = 0xFFFFFFFF;
	private int iIntervalBgColor = 0xB0C4C4C4;
	
	public int iMarginHorizontal = 12;
	public int iMarginTop = 6;
	private int iLineSpace;
	private int iUnderLineSpace;
	private int iUnderLineType = 0;
	private boolean iLineIsIntervalBgColor = false;
	
	private Path iPath = new Path();
	private PathEffect iDashUnderLineEffects = new DashPathEffect(new float[]{8, 5, 8, 5}, 1);
	private PathEffect iDotUnderLineEffects = new DashPathEffect(new float[]{2, 5, 2, 5}, 1);
	private PathEffect iDotDashUnderLineEffects = new DashPathEffect(new float[]{2, 5, 20, 5, 2}, 1);

	
	private boolean[] iPageEdgeRefreshFlag = new boolean[3];	
	private Rect iCanvasRect = new Rect();
	private Canvas[] iPageCanvas;
	int iActivePageIndex = 0;
	private Matrix iMatrix = null;	
	private TextLayout.PageInfo iCurrPageInfo = new TextLayout.PageInfo();

	private int iVisibleEndLineIndex = -1;
	private int iSelectStart = -1;
	private int iSelectStartLine = -1;
	private int iSelectEnd = -1;
	private int iSelectEndLine = -1;

	public int iWidth;
	public int iHeight;
		
	Bitmap iBgBitmap;
	private BitmapDrawable iBgBitmapDrawable;	
	
	private TextLayout iTextLayout;
	TextReader iTextReader;
	private int iTitleBarHeight;
	private int iParaSpace;
	private float iExtraLineSpace;
	
	/**
	 * Renders the current page into the off-screen canvas of the active page buffer. It draws the
	 * background, the visible lines with selection and underline styling, the read info, and the
	 * page edge when one is pending.
	 */
	private void DoDrawPageContentInBackground() 
	{
		Canvas canvas = iPageCanvas[iActivePageIndex];
		float X = 0;
		if(canvas == null)
			return;
		
		canvas.save();
		canvas.clipRect(iCanvasRect);
		
		// A background drawable takes precedence over a bitmap, which takes precedence over the
		// plain colour. Clipping applies only to the background and is undone before text is
		// drawn.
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
		
		// An empty layout still gets the background, read info and any pending page edge.
		if(iTextLayout.iLines.isEmpty())
		{
			DoDrawReadInfo(canvas);
			// The page edge is drawn once per buffer and then cleared until something sets the
			// flag again.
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
		if(iSelectStart != -1 && iSelectEnd != -1)
		{		
			selectRect = new RectF();
			selectRect.left = iMarginHorizontal;
			selectRect.top = iTitleBarHeight + iMarginTop;
			selectRect.right = iWidth - iMarginHorizontal;
			selectRect.bottom = selectRect.top;
			doSelected = true;			
		}
		
		// A result of -1 ends drawing after the background, without read info or the page edge.
		int pageBreakLineIndex = -1, lastLineIndex = CalcExtraLineSpace(iTitleBarHeight + iMarginTop),
			firstLineIndex = iCurrPageInfo.iStartLineIndex;
		if(lastLineIndex == -1)
			return;
		
		int selectingStartLine = -1, selectingEndLine = -1;
		if(doSelected)
		{
			// iSelectStartLine and iSelectEndLine count from the first line of the page; adding
			// iStartLineIndex makes them comparable with the absolute loop index i.
			selectingStartLine = iCurrPageInfo.iStartLineIndex + iSelectStartLine;
			selectingEndLine = iCurrPageInfo.iStartLineIndex + iSelectEndLine;
		}
		
		TextPaint paint = iTextLayout.GetTextPaint((byte) 0);
		PathEffect effect = null;
		boolean underlineFlag = false;
		
		float underLineSpace = paint.descent();
		// Descents above 8 px lift the underline by half the descent, otherwise by 4 px. With
		// iLineSpace 12 and descent 10 the offset is (12 - 5) / 2 = 3.5; with descent 6 it is (12
		// - 4) / 2 = 4.
		float underlineYOffset = (iLineSpace - (underLineSpace > 8 ? underLineSpace/2 : 4))/2;
		RectF BgRect = new RectF(0, iTitleBarHeight + iMarginTop, iWidth, iTitleBarHeight + iMarginTop);
		int i;
		for(i = firstLineIndex; i <= lastLineIndex; i++)
		{
			underlineFlag = false;
			effect = null;
			
			lineinfo = iTextLayout.iLines.get(i);
			X = iMarginHorizontal;
			
			// The interval-colour state is taken from the page's first line so that shading
			// continues from the previous page.
			if(i == iCurrPageInfo.iStartLineIndex)
			{
				iLineIsIntervalBgColor = lineinfo.iIntervalColor;
			}
			
			// Only the first break on the page is kept: either a page-break line, or the line
			// before an internal anchor that is not the page's first line.
			if(pageBreakLineIndex == -1)
			{
				if(lineinfo.IsPageBreak())
					pageBreakLineIndex = i;
				else if(lineinfo.IsInternalAnchor() && i > iCurrPageInfo.iStartLineIndex)
					pageBreakLineIndex = i - 1;
			}
			
			if(lineinfo.iType == 39)
			{
				float aspace = lineinfo.iTop + lineinfo.iHeight;
				
				paint = iTextLayout.GetTextPaint((byte) 0);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(iPercentTextColor);
	            paint.setStrokeCap(Paint.Cap.ROUND);
	            paint.setStyle(Paint.Style.STROKE);
	            // The stroke width is restored after the rule because the paint is shared with
	            // later text lines.
	            float defaultStroke =paint.getStrokeWidth();
	            paint.setStrokeWidth(2);
	            iPath.rewind();
	            iPath.moveTo(X,lineinfo.iTop+lineinfo.iHeight/2);
	            // The rule runs through the vertical middle of the line and extends half a
	            // horizontal margin past the line width.
	            iPath.lineTo(X+lineinfo.iWidth+iMarginHorizontal/2,lineinfo.iTop+lineinfo.iHeight/2);
	            canvas.drawPath(iPath,paint);
	            paint.setStrokeWidth(defaultStroke);
	            
	            if(doSelected)
	            {
	            	// Image and rule lines push the selection bottom past their line or paragraph
	            	// gap, so the next selected text row starts its rectangle from there.
	            	aspace += lineinfo.iCrlfLine ? iParaSpace : iLineSpace;
	            	selectRect.bottom = aspace;
	            }
			}
			else if(lineinfo.iType == 10)
			{
				if(lineinfo.iHeight > 0)
				{
					if(iMatrix == null)
					{
						iMatrix = new Matrix();
					}
					else
					{
						// The matrix is reused across image lines, so it must be reset before the
						// new scale and translate are posted.
						iMatrix.reset();
					}
					Bitmap bmp = null;
					float fx = X + lineinfo.iLeft, fy = lineinfo.iTop, height = lineinfo.iHeight;

					// The adjusted line of the page is drawn with iAdjustHeight instead of its own
					// height.
					if(i == iCurrPageInfo.iAdjustLineIndex)
						height = iCurrPageInfo.iAdjustHeight; 
					
					if((bmp = lineinfo.GetBitmap()) != null)
					{
						float actualWidth = bmp.getWidth();
						float actualHeight = bmp.getHeight();
						// The bitmap is scaled to the line height and centred horizontally. A
						// 200x100 bitmap at height 50 gets scale 0.5 and width 100, so in a
						// 300-wide line it is shifted right by 100.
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
	            
	            // Hyperlinks always get a solid underline, whatever iUnderLineType is.
	            if(lineinfo.IsHyperLink())
	            {
	            	underlineFlag = true;
	            	iPath.rewind();
	            }
				else if(iUnderLineType > 0 && iUnderLineType < 5)
				{
					// Types 1 to 3 pick dotted, dashed or dot-dash underlines; type 4 keeps a null
					// effect and draws a solid line.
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

            
				// Earlier lines, such as the rule line, may leave the shared paint in STROKE
				// style, so text lines reset it to FILL.
				paint.setStyle(Paint.Style.FILL);				
				
				float topspace = lineinfo.iTop, bottomspace = topspace + lineinfo.iHeight;
				
				// underline type 5 fills alternating line backgrounds
				if(iUnderLineType == 5)	
				{
					BgRect.bottom = bottomspace + underLineSpace + underlineYOffset + iExtraLineSpace/3;
					// The band top carries over from the previous line's bottom and is clamped so
					// one band is at most line height plus line space plus extra space tall.
					if(BgRect.top < BgRect.bottom - lineinfo.iHeight - iLineSpace - iExtraLineSpace)
						BgRect.top = BgRect.bottom - lineinfo.iHeight - iLineSpace - iExtraLineSpace;
					// Title lines are never shaded, even when flagged for the interval colour.
					if(lineinfo.iIntervalColor&&!TextLayout.isTextTitle(lineinfo.iType))
					{
						paint.setColor(iIntervalBgColor);
						canvas.drawRect(BgRect, paint);
					}
					BgRect.top = BgRect.bottom;

				}
	            
	            if(doSelected)
	            {					
	            	if(i == selectingStartLine)
	            	{
	            		selectRect.top = lineinfo.iTop;
	            		selectRect.bottom = bottomspace + iUnderLineSpace + 2;
	            						
	            		float[] textpos = iTextLayout.buildTextPositions(lineinfo, X, bottomspace);
	            		selectRect.left = X + lineinfo.iTextPos[iSelectStart];
	            		
	            		// When the selection continues onto later lines, the highlight runs to the
	            		// last character before the trailing spaces; on a single-line selection it
	            		// stops at iSelectEnd.
	            		int selectEnd = lineinfo.iCharCount - 1 - lineinfo.iEndSpCount;
	        			if(selectingStartLine == selectingEndLine)
	        				selectEnd = iSelectEnd;
	        			
	        			// iTextPos[k] is the left x of character k, so index selectEnd + 1 gives
	        			// the right edge of the last selected character.
	        			selectRect.right = X + lineinfo.iTextPos[selectEnd + 1];
	        			
	        			
		            	// The blue highlight rectangle goes under the selected text, which is
		            	// redrawn in a light colour for contrast.
		            	paint.setColor(0XFF006AB4);
	        			canvas.drawRect(selectRect, paint);
	            		
				        if(lineinfo.IsHyperLink())
				            paint.setColor(iHyperLinkColor);
			            else
			            	paint.setColor(iTextColor);
				        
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
            			// textpos holds x,y pairs per character, so shifting by iSelectStart*2
            			// floats makes the selected substring start at index 0 of the array that
            			// drawPosText reads.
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
	            		// One pixel of overlap with the previous row's rectangle leaves no gap
	            		// between highlighted rows.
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
		
		// After the loop, i is the first line not drawn. If that line is an internal anchor, the
		// page ends just before it, so the chapter lookup uses the last drawn line.
		if(pageBreakLineIndex == -1 && i < iTextLayout.iLines.size() 
				&& iTextLayout.iLines.get(i).IsInternalAnchor())
		{
			pageBreakLineIndex = i - 1;
		}
		
		// The reader is notified only when the first undrawn line changes, so redrawing the same
		// page does not repeat the update.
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
}
