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
import com.fenneLin.read.TextLayout.LineInfo;
import com.fenneLin.read.TextLayout.PageInfo;
import java.util.Stack;

/**
 * 自定义View,用于显示文档文本
 */
public class PageTextView extends SurfaceView implements SurfaceHolder.Callback
{
    Bitmap iBgBitmap;
    private BitmapDrawable iBgBitmapDrawable;

    private float iExtraLineSpace;

    private int iTextColor = 0xff000000;
    private int iBgColor = 0xffffffff;
    private int iIntervalBgColor = 0xb0c4c4c4;
    private int iHyperLinkColor;

    private int iUnderLineType = 0;
    private int iPercentBarHeight;

    private int iUnderLineSpace, iPercentTextColor;
    private boolean iLineIsIntervalBgColor;

    private Path iPath = new Path();//全局变量,使用之前先重置

    private PathEffect iDashUnderLineEffects = new DashPathEffect(new float[] { 8, 5, 8, 5 }, 1);
    private PathEffect iDotUnderLineEffects = new DashPathEffect(new float[] { 2, 5, 2, 5 }, 1);
    private PathEffect iDotDashUnderLineEffects = new DashPathEffect(new float[] { 2, 5, 20, 5, 2 }, 1);

    private boolean[] iPageEdgeRefreshFlag = new boolean[3];

    private SurfaceHolder iHolder;
    private Rect iCanvasRect = new Rect();

    private int iTitleBarHeight;
    float iStartPos;//当前显示的首行悬空高度

    int iActivePageIndex = 0;
    private Canvas[] iPageCanvas;
    private Matrix iMatrix = null;

    private TextLayout iTextLayout;
    private PageInfo iCurrPageInfo = new PageInfo();
    private Stack iPrePageStack = new Stack();

    private int iParaSpace;
    private int iLineSpace;
    private int iPageSpace;

    public int iWidth, iHeight;

    public int iMarginHorizontal = 12;
    public int iMarginTop = 6;
    public int iMarginBottom = 10;

    TextReader iTextReader;

    private int iVisibleEndLineIndex = -1;
    private boolean iDrawCache = true;

    private int iSelectStart = -1;
    private int iSelectStartLine = -1;
    private int iSelectEnd = -1;
    private int iSelectEndLine = -1;

    /**
     * Draws the page starting at iCurrPageInfo.iStartLineIndex, shifted by iStartPos. With
     * aDrawCache, it draws into iPageCanvas[iActivePageIndex]. Otherwise it draws on the locked
     * surface and posts it at the end. As side effects it sets each drawn line's iTop,
     * iCurrPageInfo.iEndLineIndex, iVisibleEndLineIndex and iLineIsIntervalBgColor, and empties
     * iPrePageStack.
     */
    private void DoDrawTextContentForFling( boolean aDrawCache )
    {
        Canvas tempCanvas;
        if (aDrawCache)
            tempCanvas = iPageCanvas[iActivePageIndex];
        else
            tempCanvas = iHolder.lockCanvas();
        // lockCanvas yields null while the surface is unavailable. Returning here also avoids
        // unlockCanvasAndPost without a locked canvas.
        if (tempCanvas == null)
            return;

        // The background clip is restored before the text clip, so the two regions do not
        // intersect.
        tempCanvas.save();
        tempCanvas.clipRect(iCanvasRect);
        // Background priority: drawable, then the bitmap stretched to iCanvasRect, then the plain
        // color.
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
            // The selection is drawn only when both ends are set. tempSelArea.bottom starts at the
            // text top and is carried line to line, so each following selected line's rectangle
            // starts one pixel above the previous bottom and leaves no gap.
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

            float tempExtraLineSpace = iExtraLineSpace;

            tempCanvas.save();
            // Clips to the area between the title bar plus top margin and the percent bar plus
            // bottom margin. The first line can start above this area by iStartPos, and the last
            // can extend below it.
            tempCanvas.clipRect(0, iMarginTop + iTitleBarHeight, iWidth, iHeight - iPercentBarHeight - iMarginBottom);
            {
                // iStartPos and iCurrPageInfo are read only after this call.
                CalcFirstLineIndexByDYOffset();
                float tempDrawStartPos = iStartPos;
                if (!iPrePageStack.isEmpty())
                {
                    iPrePageStack.clear();
                }

                //选中的起止行(绝对行号)
                if (tempSelArea != null)
                {
                    // iSelectStartLine and iSelectEndLine are relative to the page's first line.
                    // Adding iStartLineIndex makes them comparable with the absolute loop index.
                    // iSelectStart and iSelectEnd are character indices within those lines.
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
                // Vertical tuning for the interval background band. Example with iLineSpace 20:
                // descent 10 gives 5, then (20 - 5) / 2 = 7.5. A descent of 6 falls back to 4,
                // giving (20 - 4) / 2 = 8.
                float tempFontBaseLineOffset = tempDescent > 8 ? tempDescent / 2 : 4;
                tempFontBaseLineOffset = (((float) iLineSpace) - tempFontBaseLineOffset) / 2;
                float tempIntervalBgTop = iMarginTop + iTitleBarHeight;
                RectF tempRectangle = new RectF(0, tempIntervalBgTop, iWidth, tempIntervalBgTop + 0);
                // The loop stops after the last line or once the next line's top reaches the
                // limit. The last drawn line may cross the limit and is cut by the clip.
                while (tempStartLineIndex < tempEndLineIndex &&
                        tempDrawOffsetY < tempPageHeightLimit)
                {
                    // 是否绘制下划线
                    boolean tempCustomUnderLine = false;

                    // 每行从左边距开始
                    tempDrawX = iMarginHorizontal;

                    LineInfo tempLineInfo = (LineInfo) iTextLayout.iLines.get(tempStartLineIndex);
                    tempLineInfo.iTop = tempDrawOffsetY;

                    if (tempStartLineIndex == iCurrPageInfo.iStartLineIndex)
                    {
                        iLineIsIntervalBgColor = tempLineInfo.iIntervalColor;
                    }

                    // Only the first page break or internal anchor on the page is kept, and it
                    // decides the chapter passed to UpdateChapterName. An anchor marks the line
                    // before it. An anchor on the page's first line is ignored, because that would
                    // point before the page. -1 means none found.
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

                    // Type 39 is drawn as a 2px stroke at mid-height using the type-0 paint. The
                    // stroke width is restored because the paint is shared. Text lines set style
                    // and color again before drawing.
                    if (tempLineInfo.iType == 39)
                    {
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
                        // Zero-height lines of type 10 draw nothing and advance only by the
                        // spacing added after the line.
                        if (tempLineInfo.iHeight > 0)
                        {
                            // postScale and postTranslate accumulate, so the reused matrix must be
                            // reset for each bitmap.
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
                            // On the page's adjust line the bitmap is scaled to iAdjustHeight, but
                            // the offset still advances by iHeight.
                            if (tempStartLineIndex == iCurrPageInfo.iAdjustLineIndex)
                            {
                                tempImgHeight = iCurrPageInfo.iAdjustHeight;//强行缩放高度
                            }
                            Bitmap tempBitmap = tempLineInfo.GetBitmap();
                            if (tempBitmap != null)
                            {
                                // Uniform scale to the target height, then centered in the line
                                // width. A 200x100 bitmap at height 50 scales by 0.5 to 100 wide;
                                // in a 300-wide line, x moves by 100.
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
                        // The underline sits this line's paint descent below the y passed as
                        // tempTeHeight.
                        iUnderLineSpace = (int) tempStringPaint2.descent();
                        // 下划线使用圆头
                        tempStringPaint2.setStrokeCap(Paint.Cap.ROUND);

                        // Hyperlinks are always underlined, solid, because their effect stays null
                        // whatever iUnderLineType is.
                        if (tempLineInfo.IsHyperLink())
                        {
                            // Auto underline for Hyper Link
                            tempCustomUnderLine = true;
                            iPath.rewind();
                        } else if (iUnderLineType > 0 && iUnderLineType < 5)
                        {
                            tempCustomUnderLine = true;
                            iPath.rewind();
                            // Type 1 is dotted, 2 dashed, 3 dot-dash, and 4 solid (null effect).
                            // Type 5 draws the interval background instead of an underline.
                            if (iUnderLineType == 1)
                                tempUnderline = iDotUnderLineEffects;
                            if (iUnderLineType == 2)
                                tempUnderline = iDashUnderLineEffects;
                            else if (iUnderLineType == 3)
                                tempUnderline = iDotDashUnderLineEffects;
                        }
                        tempStringPaint2.setStyle(Paint.Style.FILL);

                        tempDrawOffsetY += tempLineInfo.iHeight;
                        float tempTeHeight = tempDrawOffsetY;
                        if (iUnderLineType == 5)
                        {
                            tempRectangle.top = tempIntervalBgTop;
                            // The band runs from the previous band's bottom to just below this
                            // line. Its top is clamped to at most one line plus spacing above its
                            // bottom, so the first band does not stretch up from the top margin.
                            tempRectangle.bottom = tempTeHeight + tempDescent + tempFontBaseLineOffset + tempExtraLineSpace / 3;
                            //背景顶部不超过一行高度
                            if (tempRectangle.top < tempRectangle.bottom - tempLineInfo.iHeight - iLineSpace - tempExtraLineSpace)
                                tempRectangle.top = tempRectangle.bottom - tempLineInfo.iHeight - iLineSpace - tempExtraLineSpace;
                            if (tempLineInfo.iIntervalColor && !TextLayout.isTextTitle(tempLineInfo.iType))
                            {
                                tempStringPaint2.setColor(iIntervalBgColor);
                                tempCanvas.drawRect(tempRectangle, tempStringPaint2);
                            }
                            // The band chain advances on every text line, even ones not filled, so
                            // filled bands stay contiguous with the lines between them.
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

                                // iTextPos is indexed up to iCharCount - iEndSpCount, so it must
                                // hold at least iCharCount + 1 x offsets, where entry i is the
                                // left edge of character i.
                                tempSelArea.left = tempDrawX + tempLineInfo.iTextPos[iSelectStart];
                                // By default the selection on this line ends at the last character
                                // before the trailing spaces. For example, iCharCount 10 and
                                // iEndSpCount 2 give index 7, and iTextPos[8] is its right edge.
                                // If the selection also ends on this line, it stops at iSelectEnd
                                // instead.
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
                                // The underline is split to match the text segments. This first
                                // piece runs from the first non-leading-space character to the
                                // selection start.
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
                                // The positions hold one x,y pair per character, and drawPosText
                                // reads from index 0. Shifting by iSelectStart * 2 floats lines
                                // the selected run's first character up with the start of the
                                // array.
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
                                // This second shift is relative to the already shifted array, so
                                // its offset is the length of the selected run, not an absolute
                                // index. With iSelectStart 3 and tempEndSelCharIndex 6, the first
                                // shift drops 6 floats and this one drops (7 - 3) * 2 = 8 more, so
                                // 14 floats (7 characters) are skipped in total.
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
                                // A line fully inside the selection is highlighted from its first
                                // non-leading-space character to just before its trailing spaces.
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
                                // On the selection's last line, the highlight ends after character
                                // iSelectEnd and the rest is drawn in the normal color.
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

                    // Each line is followed by paragraph or line spacing plus iExtraLineSpace. A
                    // page-break line also adds iPageSpace.
                    tempDrawOffsetY += (tempLineInfo.IsPageBreak() ? iPageSpace : 0) + (tempLineInfo.iCrlfLine ? iParaSpace : iLineSpace) + tempExtraLineSpace;
                    tempStartLineIndex++;
                }
                tempCanvas.restore();
                // This is the last line begun above the limit. If no line was drawn, it is one
                // before the start line.
                iCurrPageInfo.iEndLineIndex = tempStartLineIndex - 1;
                // With no break found on the page, an anchor on the first line after the page
                // still marks this page's last line as the chapter boundary.
                if (tempPageBreakIndex == -1)
                {
                    if (tempStartLineIndex < tempEndLineIndex)
                    {
                        if (((LineInfo) iTextLayout.iLines.get(tempStartLineIndex)).IsInternalAnchor())
                        {
                            tempPageBreakIndex = tempStartLineIndex - 1;
                        }
                    }
                }

                // The read percent is refreshed only when a cached draw changes the visible end
                // line. Direct surface draws never trigger it.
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

        // Direct surface draws always draw the page edge. Cached pages draw it only while that
        // page's refresh flag is set, then clear the flag.
        if (!aDrawCache)
        {
            DoDrawPageEdge(tempCanvas);
        } else if (iPageEdgeRefreshFlag[iActivePageIndex])
        {
            DoDrawPageEdge(tempCanvas);
            iPageEdgeRefreshFlag[iActivePageIndex] = false;
        }

        if (!aDrawCache)
        {
            iHolder.unlockCanvasAndPost(tempCanvas);
            iDrawCache = false;
        }
    }

}
