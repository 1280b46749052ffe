package com.fenneLin.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.config.Config;
import com.fenneLin.read.TextLayout;
import com.fenneLin.read.TextLayout.LineInfo;
import com.fenneLin.read.TextLayout.PageInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Stack;

public class PageTextView extends SurfaceView implements SurfaceHolder.Callback
{
    TextReader iTextReader;
    private OnScrollChangedListener iScrollListener;
    private Handler iNotifyHandler;
    private TextLayout iTextLayout;
    
    Bitmap[] iPageBitmap;//翻书效果放图片对象。两页交替显示
    
    public int iMarginTop = 6;
    public int iMarginBottom = 10;
    public int iHeight;
    public int iChangeSizeType;
    
    private int iPercentBarHeight;
    private int iTitleBarHeight;
    private int iLineSpace, iParaSpace;
    private float iParaSpaceRate;
    private int iBgColor = Color.WHITE;
    private int iIntervalBgColor = 0xB0C4C4C4;//背景底色
    
    private int iUnderLineType = 0;
    private boolean iLineIsIntervalBgColor = false;//标记当前行是否需要底色
    private boolean[] iPageEdgeRefreshFlag = new boolean[3];
    
    Bitmap iBgBitmap;
    private BitmapDrawable iBgBitmapDrawable;
    
    private boolean iAutoReading;
    public boolean iBookBegin;
    public boolean iBookBeginOld;
    public boolean iPageBegin;
    public boolean iPageEof;
    private boolean iPageDown = true;
    float iScrollDYOffset;
    float iStartPos;
    private String iChapterNameOrg = "";
    
    int iActivePageIndex = 0;//指向当前页的索引，0/1交替显示
    int iOldActivePageIndex = 0;//切换前的页索引
    private PageInfo iCurrPageInfo = new PageInfo();//当前页信息
    private PageInfo iNextPageInfo = new PageInfo();//取PrevPage时，备份当前页
    private Stack  iPrePageStack = new Stack();//历史页信息
    
    private int iVisibleEndLineIndex = -1;//当前页可见行的结束索引
    private int iPageBreakLineIndex = Integer.MIN_VALUE;
    
    private int iSelectStart = -1, iSelectEnd = -1;
    private StringBuilder iPercentSb = new StringBuilder(10);
    private double iPercent;//阅读进度
    private Rect iTopBatteryRect = new Rect();
    private Rect iBottomBatteryRect = new Rect();
    
    public boolean PrepareNextPage(boolean aNeedCalc)
    {    	
    	boolean ret = true;
    	
    	if (iBookBegin){//当前在封面
    		iPageEof = false;
    		iPageBegin = false;
    		iBookBegin = false;
    		
            iOldActivePageIndex = iActivePageIndex;
            // Two bitmaps alternate, 0 and 1. The page is always flipped before drawing, so the
            // new page goes into the bitmap that is not on screen, and the old index is kept for
            // the transition.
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
    		// The initial value -1, or 0, means no line was shown, which counts as the end of the
    		// book.
    		if (index <= 0){
    			tobookend = true;
    		} else if (index >= iTextLayout.iLines.size()){
    			line = (LineInfo)iTextLayout.iLines.get(index-1);
    			if ((line.iTop + line.iHeight > iHeight - iMarginBottom - iPercentBarHeight)){//仍然越界则回退一行，否则已到尽头
    				index -= 1;
    				backed = true;
    			} else{
    				tobookend = true;
    			}
    		}

    		if (tobookend){
    			ret = false;

    			iPageEof = true;
    			// While auto reading, nothing is flipped or drawn at the end of the book; the
    			// caller only gets false.
    			if (!iAutoReading){
    				iOldActivePageIndex = iActivePageIndex;
    				iActivePageIndex = (iActivePageIndex + 1) % 2;
    				iPageDown = true;
    				DoDrawLoadMoreInBackground(-1);
    			}
    		} else{
    			if (!backed){
    				line = (LineInfo)iTextLayout.iLines.get(index-1);
    			}

    			if (!backed){
    				if (aNeedCalc){
    					if (Config.ReaderSec.iReadMode == 1){
    						// A type-10 line that runs past the text bottom (iHeight -
    						// iMarginBottom - iPercentBarHeight) by more than a third of its
    						// height starts the next page. For example, with height 30, bottom 500
    						// and line bottom 512, the overflow of 12 exceeds 9.9, so the line is
    						// repeated.
    						if ((line.iType == 10 && ((line.iTop + line.iHeight) - (iHeight - iMarginBottom - iPercentBarHeight)) > (line.iHeight*0.33f))){
    							index -= 1;
    						} else if ((line.iTop+line.iHeight > iHeight-iMarginBottom-iPercentBarHeight)){
    							index -= 1;
    						}
    					}
    				} else{
    					// With iReserveLine on, the last visible line is repeated as the first
    					// line of the next page.
    					if (Config.ReaderSec.iReserveLine){
    						index -= 1;//要回退一行
    						if (Config.ReaderSec.iReadMode == 1){
    							if ((line.iType == 10 && ((line.iTop + line.iHeight) - (iHeight - iMarginBottom - iPercentBarHeight)) < (line.iHeight*0.33f))){//回退的前提下再进一行
    								index+=1;
    							}
    						} else{
    							if (line.iType == 10){
    								index+=1;
    							} else if (Config.ReaderSec.iCharpterNewBegin){//回退的前提下再进一行
    								if (line.IsPageBreakWithLayout()){
    									index+=1;
    								}
    							}
    						}
    					} else{
    						if (Config.ReaderSec.iReadMode == 1){
    							if ((line.iType == 10 && ((line.iTop + line.iHeight) - (iHeight - iMarginBottom - iPercentBarHeight)) > (line.iHeight*0.33f))){
    								index -= 1;
    							} else if ((line.iTop+line.iHeight > iHeight-iMarginBottom-iPercentBarHeight)){
    								index -= 1;
    							}
    						}
    					}
    				}
    			}

    			// Read mode 1 keeps no history, so in that mode PreparePrevPage always recomputes
    			// the previous start instead of popping.
    			if (Config.ReaderSec.iReadMode != 1){
    				// This is a clone because SetPageInfo below changes iCurrPageInfo in place,
    				// and pushing the same object would change the stored entry too.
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
        		line = (LineInfo)iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
        		if (line.iTop < iMarginTop + iTitleBarHeight){//展示不完全
        			showpart = true;
        		} else{
        			iPageBegin = true;
        			tobookbegin = true;
        		}
        	}
	    	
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
        			line = (LineInfo)iTextLayout.iLines.get(iCurrPageInfo.iStartLineIndex);
        		
        		// This backup lets RestoreOldPageAnim(true) bring back the page that was current
        		// before this step.
        		iNextPageInfo.assign(iCurrPageInfo);
        		if (!showpart){
        			if (!iPrePageStack.isEmpty()){
        				iCurrPageInfo = (PageInfo)iPrePageStack.pop();
        			} else{
        				index = iCurrPageInfo.iStartLineIndex;
        				
        				if (Config.ReaderSec.iReserveLine){
        					if (Config.ReaderSec.iReadMode != 1){
        						if (line.iType != 10){
        							// index is at least 1 here, because a start of 0 or less
        							// either ends in tobookbegin or sets showpart, so index-1 is
        							// valid.
        							LineInfo  pline = (LineInfo)iTextLayout.iLines.get(index-1);
        							if (Config.ReaderSec.iCharpterNewBegin){
        								if (pline.IsPageBreakWithLayout()){
        									index-=1;
        								}
        							}
        						} else{
        							index-=1;
        						}
        					} else{
        						// A type-10 first line that is cut off at the top by less than a
        						// third of its height is moved back onto the previous page.
        						if ((line.iType == 10 && (iMarginTop+iTitleBarHeight - line.iTop) < (line.iHeight*0.33f))){
        							index-=1;
        						} 
        					}
        					
        				} else{
        					index-=1;
        					if (Config.ReaderSec.iReadMode == 1){
        						if ((line.iType == 10 && (iMarginTop+iTitleBarHeight - line.iTop) > (line.iHeight*0.33f))){
        							index+=1;
        						} else if ((line.iTop < iMarginTop + iTitleBarHeight)){
        							index+=1;
        						}
        					} 
        				}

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

    public void Recycle()
    {
        iTextLayout.Recycle();
        
        Bitmap pagebmp[];
        // iPageBitmap must not be null here, but null entries and already recycled entries are
        // skipped.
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
    	
    	// Margins are set before layout, and layout runs before the last-page calculation, because
    	// each step uses the result of the one before.
    	UpdateHorizontalMargin();  
    	iTextLayout.RequestLayout();
    	CalcIndexAndOffsetOfLastPage();
    	
    	int sindex = 0;
    	boolean found = false;
    	for (LineInfo line: (ArrayList<LineInfo>) iTextLayout.iLines){
    		if (pos < line.iStartPos + line.iCharCount){
    			found = true;
    			break;
    		}
    		else sindex++;
    	}
    	if (!found)
    		sindex = 0;
	
    	iCurrPageInfo.SetPageInfo(sindex, -1);
    	// History is cleared because relayout makes the stored line indices invalid.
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
     * 直接定位到某个锚点
     */
    public void RelayoutAndFocusDraw(String tag){
    	
    	UpdateHorizontalMargin();
    	iTextLayout.RequestLayout();
    	CalcIndexAndOffsetOfLastPage();
    	
    	int sindex = 0;
    	boolean found = false;
    	//找实际的行索引
    	for (LineInfo line: (ArrayList<LineInfo>) iTextLayout.iLines){   		
			if (line.IsInternalAnchor()){//内部锚点目标在这里
				for (Object atg: line.iExtraParam.GetAnchor()){
					// The anchor matches on a suffix, so the first line holding an anchor that
					// ends with tag is chosen.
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
    	
    	UpdateHorizontalMargin();
    	iTextLayout.RequestLayout();
    	CalcIndexAndOffsetOfLastPage();
    	
    	int sindex = 0;
    	for (LineInfo line: (ArrayList<LineInfo>) iTextLayout.iLines){
    		if (pos < line.iStartPos + line.iCharCount){
    			// If no line holds pos, the page info, the history and the scroll offset all stay
    			// unchanged.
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
    	UpdateHorizontalMargin();
    	iTextLayout.RequestLayout();
    	CalcIndexAndOffsetOfLastPage();
    	
    	int sindex = 0;
    	boolean found = false;
    	for (LineInfo line: (ArrayList<LineInfo>) iTextLayout.iLines){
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
    	
    	// The visible end moves by the same amount as the start. For example, a start moving from
    	// 40 to 43 moves the end from 60 to 63, so PrepareNextPage gets a usable index before the
    	// next redraw.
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
    
    public void ProcessIntervalColor(){
    	iTextLayout.ProcessIntervalColor(iUnderLineType == 5, iCurrPageInfo.iStartLineIndex, iLineIsIntervalBgColor);
    }
    
    public void ResetPercentBarXy(){
    	iTopBatteryRect.setEmpty();
    	iBottomBatteryRect.setEmpty();
    }
    
    public void RestoreOldPageAnim(boolean aNext){
    	iScrollListener.OnRestoreOldPage();
    
    	if (!aNext){
    		// Going back to the previous page takes the top of the history. If the history is
    		// empty, the current page stays.
    		if (!iPrePageStack.isEmpty()){
    			iCurrPageInfo = (PageInfo)iPrePageStack.pop();
    		}
    		iPageDown = false;
    	} else{
    		iPrePageStack.push(iCurrPageInfo.clone());
    		// The contents are copied into the existing object after its clone has been pushed, so
    		// the history entry stays separate.
    		iCurrPageInfo.assign(iNextPageInfo);
    		iPageDown = true;
    	}
    	iOldActivePageIndex = iActivePageIndex;
    	iActivePageIndex = (iActivePageIndex + 1) % 2;
    	
    	//背景更新
        DoDrawInBackground();
        FlipNoAnim();
        
    }
    
    public void RestoreOldPageAnimForLoadmore(boolean aNext){
    	iPageEof = false;
    	iPageBegin = false;
    	
    	DoDrawInBackground();
        FlipNoAnim();
    
    	if (aNext)
    		iTextReader.BookBeginOrEndNotify(iPageDown, true);
    }
    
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
    	iTextLayout.iPaint.setFakeBoldText(fake);
    }
    
    /**
     * 是否设置阴影
     */
    public void SetFontShadow(boolean enableorNot, int col){
		if (enableorNot){
			iTextLayout.iPaint.setShadowLayer(Config.ReaderSec.iFontShadowRadius, Config.ReaderSec.iFontShadowXOffset, Config.ReaderSec.iFontShadowYOffset, col);
			iTextLayout.iHPaint.setShadowLayer(Config.ReaderSec.iFontShadowRadius, Config.ReaderSec.iFontShadowXOffset, Config.ReaderSec.iFontShadowYOffset, col);
		} else{
			// A shadow radius of 0 removes the shadow layer, so the offsets given here have no
			// effect.
			iTextLayout.iPaint.setShadowLayer(0, 2, 2, col);
			iTextLayout.iHPaint.setShadowLayer(0, 2, 2, col);	
		}
    }
    
    
    public void SetAntiAlias(boolean antialias){
    	iTextLayout.iPaint.setAntiAlias(antialias);
    	iTextLayout.iHPaint.setAntiAlias(antialias);
    }
   
    public void SetBottomMargin(int margin, boolean needlayout){
    	iMarginBottom = margin;
    	if (needlayout){
    		UpdatePageLineCount();
    		CalcIndexAndOffsetOfLastPage();
    		// The start line is kept and the end is reset to -1. History is cleared because page
    		// boundaries move when the bottom margin changes.
    		iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
    		iPrePageStack.clear();
    	}
    }
    
    public void SetParaSpace(float space, boolean needlayout){
    	iParaSpaceRate = space;
    	// The paragraph space is the line space times the rate, truncated. For example, 10 × 1.5
    	// gives 15, and 7 × 1.5 = 10.5 gives 10.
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
        // Each channel is darkened by 50, with a floor of 0, at alpha 0x40. For example, white
        // becomes 0x40CDCDCD and a red channel of 30 becomes 0.
        iIntervalBgColor = Color.argb(0x40, red < 50?0:red-50, green < 50?0:green-50, blue < 50?0:blue-50);
        // All three edge flags are set so every page edge is redrawn with the new colour.
        iPageEdgeRefreshFlag[0] = true;
        iPageEdgeRefreshFlag[1] = true;
        iPageEdgeRefreshFlag[2] = true;
    } 
    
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
        // The interval colour is taken from the pixel at the centre of the image.
        int colour = iBgBitmap.getPixel(bmp.getWidth()/2, bmp.getHeight()/2);
        int red = Color.red(colour), green = Color.green(colour), blue = Color.blue(colour);
        iIntervalBgColor = Color.argb(0x40, red<50?0:red-50, green<50?0:green-50, blue<50?0:blue-50);
        iPageEdgeRefreshFlag[0] = true;
        iPageEdgeRefreshFlag[1] = true;
        iPageEdgeRefreshFlag[2] = true;
        System.gc();
        
    }
    
    
    public void SetLineSpace(int size)
    {
        iLineSpace = size;
        iParaSpace = (int)(iLineSpace*iParaSpaceRate);
        UpdatePageLineCount();
        CalcIndexAndOffsetOfLastPage();
        iCurrPageInfo.SetPageInfo(iCurrPageInfo.iStartLineIndex, -1);
		iPrePageStack.clear();
    }
    
    public void SetNotifyHandler(Handler notifier){
    	iNotifyHandler = notifier;
    }
    
    public void SetOnScrollChangedListener(OnScrollChangedListener scrollListener){
    	iScrollListener = scrollListener;
    }
    
    public void SetPercent(double percent){
    	iPercent = percent;
    	try {
    		BigDecimal b = new BigDecimal(iPercent);
    		// The value is rounded to two places with half up, so 33.3333 shows as "33.33%". NaN
    		// or infinity makes BigDecimal throw, and because the exception comes before
    		// setLength, the previous text is kept.
    		BigDecimal per = b.setScale(2, BigDecimal.ROUND_HALF_UP);
    		iPercentSb.setLength(0);
    		iPercentSb.append(per.toString());
    		iPercentSb.append('%');
        } catch (Exception e) {   
        }
    }


}
