package com.fenneLin.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.config.Config.ReaderSec;
import com.fenneLin.read.TextLayout;
import com.fenneLin.read.TextLayout.LineInfo;
import com.fenneLin.read.TextLayout.PageInfo;
import com.fenneLin.utils.GeneralUtil;

public class PageTextView extends SurfaceView implements SurfaceHolder.Callback
{
	TrueBookAnim     iTrueBookAnim;
    private Rect          iClipRect = new Rect();
    public  int           iMarginHorizontal = 12;
    public  int           iMarginTop = 6;
    public  int           iMarginBottom = 10;
    
    Bitmap[] iPageBitmap;
    int iTimeCount;                  //自动滚屏的控制延时
    float iStartPos;                 //滚屏Dest/翻页动画的起始坐标
    
    int   iActivePageIndex = 0;
    int   iOldActivePageIndex = 0;
    private PageInfo    iCurrPageInfo = new PageInfo();
    private int	  iVisibleEndLineIndex = -1;

    boolean  iFirstMoveEvent; //是否第一次手势滑动
    boolean  iDragFromRight;  //是否从右侧滑动
    public boolean  iBookBegin;      //书开始的位置	
    public boolean  iBookBeginOld;
    public boolean  iPageBegin;    //开始章节出Load更多    
    public boolean  iPageEof;
    boolean  iHasNextPage;
    boolean  iScrollPage = false; //是否纯Scroll的翻页动画，不带特效
    int iAnimReason;  //动画的原因, 0无动画， 1惯性滚屏，2/3动画翻页
    public  int  iWidth,iHeight;
 
    TextReader iTextReader;
    private Handler iNotifyHandler = null;
    
    private SurfaceHolder iHolder;
    private boolean   iDrawCache = true;
	Scroller    iScroller;
	PointF      mTouch = new PointF();	
    private String iChapterNameOrg = ""; 
    private Handler iTimerHandler;
    private float   iAutoReadStep;
    private float   iAutoReadYOffset;
    private boolean iAutoReading;
    private boolean iAutoReadingPaused;
	
	public void DoAutoRead()
	{
	    if( iTimerHandler == null )
	    {
	        iTimerHandler = new Handler()
	        {            
                public void  handleMessage(android.os.Message  msg)
                {
                	if( msg.what == 0 ) 
                	{                		
                		// Type 0 advances 2 per tick and turns the page once the count passes
                		// iHeight. With iHeight 800 that takes 401 ticks.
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
                		iAutoReadYOffset += iAutoReadStep;
                		if( iAutoReadYOffset >= iHeight )
                		{
                			// The cast binds before the division, so this is integer division that
                			// counts how many whole page heights were crossed. The offset then
                			// wraps into 0..iHeight-1. With iHeight 800 and an offset of 805,
                			// iTimeCount gains 1 and the offset becomes 5.
                			iTimeCount += (int)iAutoReadYOffset/iHeight;
                			iAutoReadYOffset = iAutoReadYOffset%iHeight;
                		    iClipRect.set( 0, 0, iWidth, (int)iAutoReadYOffset );                		
                		    if( PageDown(true) == false )
                		    {
                		    	DoDrawInBackground();
                		    	Canvas aCanvas = iHolder.lockCanvas();
                				if( aCanvas != null )
                				{    
                				    aCanvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
                					aCanvas.drawColor( ReaderSec.iBlockColor	);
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
                		// The threshold uses integer arithmetic, multiplying before dividing. A
                		// delay of 40 gives 40*50/4+8000 = 8500.
                		if( iTimeCount > ReaderSec.iAutoReadDelay[ReaderSec.iAutoReadType]*50/4+8000 )
                			iTimeCount = 0;
                		if( iTimeCount > ReaderSec.iAutoReadDelay[ReaderSec.iAutoReadType]*50/4+8000 || iDrawCache )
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
                	// Each tick schedules the next one, so pausing ends the chain. The message
                	// "what" equals iAutoReadType, so the type must not change between start and
                	// stop, or removeMessages will not cancel the queued tick.
                	if( !iAutoReadingPaused )
                	     iTimerHandler.sendEmptyMessageDelayed( ReaderSec.iAutoReadType,ReaderSec.iAutoReadDelay[ReaderSec.iAutoReadType] );
                }                
	        };
	    }
		if( ReaderSec.iAutoReadType == 0 )
		{
			iScrollPage = true;
			if( PrepareNextPage(true) )
			{
			    // A larger delay gives a smaller step per tick. A delay of 10 gives (130-10)/120*2
			    // = 2.0 px, 70 gives 1.0 px, and 130 gives 0, so the page stops moving.
			    iAutoReadStep = (130-(float)ReaderSec.iAutoReadDelay[ReaderSec.iAutoReadType])/120f*2;
			    iAutoReadYOffset = 0;
			    iAutoReading = true;
			    iAutoReadingPaused = false;
				iClipRect.set( 0, 0, iWidth, (int)iAutoReadYOffset );
				// The first tick waits 400 ms.
				iTimerHandler.sendEmptyMessageDelayed( ReaderSec.iAutoReadType, 400 );
			}
			else
				iTextReader.OnAutoReadCompleted();
		}
		else if( ReaderSec.iAutoReadType == 1 )
		{					
			if( IsEndOfBook() == false )
			{
				iAutoReadStep = (130-(float)ReaderSec.iAutoReadDelay[ReaderSec.iAutoReadType])/120f*2;
				iScrollPage = false;
				iAutoReading = true;
				iAutoReadingPaused = false;
				iAutoReadYOffset = 0;
				iTimerHandler.sendEmptyMessageDelayed( ReaderSec.iAutoReadType, 400 );
			}
			else
				iTextReader.OnAutoReadCompleted();
		}
		else if( ReaderSec.iAutoReadType == 2 )
		{			
			if( IsEndOfBook() == false )
			{
				iScrollPage = false;			
				iAutoReading = true;
				iAutoReadingPaused = false;
				iAutoReadYOffset = 0;
				iTimeCount = ReaderSec.iAutoReadDelay[ReaderSec.iAutoReadType]+1;
				// Type 2 dispatches its first tick immediately.
				iTimerHandler.sendEmptyMessage( ReaderSec.iAutoReadType );
			}
			else
				iTextReader.OnAutoReadCompleted();
		}
	}
	
	/**
	 * Requires DoAutoRead to have run once, because iTimerHandler is created only there.
	 */
	public void DoPauseAutoRead()
	{
		iAutoReadingPaused = true;
		iTimerHandler.removeMessages( ReaderSec.iAutoReadType );
	}
	
	public void DoResumeAutoRead()
	{
		iAutoReadingPaused = false;
		iTimerHandler.sendEmptyMessageDelayed( ReaderSec.iAutoReadType, ReaderSec.iAutoReadDelay[ReaderSec.iAutoReadType] );
	}
	
	public boolean DoStopAutoRead()
	{
		// Reports whether auto reading was running. Stopping clears scroll offsets and redraws the
		// current page without animation.
		boolean aResult = iAutoReading;
		if( iAutoReading )
		{
		    iAutoReading = false;
		    iAutoReadingPaused = false;
		    iTimerHandler.removeMessages( ReaderSec.iAutoReadType );
		    iScrollDYOffset = 0;
		    iStartPos = 0;
			iCurrPageInfo.SetPageInfo( iCurrPageInfo.iStartLineIndex, -1 );
	        iDrawCache = true;		    
		    DrawAndInvalidateNoAnim();
		}
		return aResult;
	}
    
    private int          iLineSpace;
    private int          iParaSpace;
    private float        iPageBottomSpace;
    private int          iPercentBarHeight;
    private int          iTitleBarHeight;
    private TextLayout   iTextLayout;
	private OnScrollChangedListener iScrollListener;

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
			// iVisibleEndLineIndex is exclusive. Each line's hit box starts where the previous one
			// ended and reaches halfway into the following line or paragraph gap.
			for( int i = iCurrPageInfo.iStartLineIndex; i<aLineCount && i < iVisibleEndLineIndex; i++ )
			{				
				ln = iTextLayout.iLines.get(i);
				aRect.top = aRect.bottom;
				// Leading and trailing spaces are excluded from the horizontal hit area.
				aRect.left = iMarginHorizontal+ln.iTextPos[ln.iHeadSpCount];
				aRect.right = iMarginHorizontal+ln.iTextPos[ln.iCharCount-ln.iEndSpCount];
				aRect.bottom = ln.iTop + ln.iHeight + ((ln.iCrlfLine)? iParaSpace:iLineSpace)/2;
                // Boxes are clipped so taps on the percent bar never match a line.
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
				// An internal link takes priority over an external one on the same line.
				if( ln.GetInternalHyperLink() != null )
				{
				    // Dropping any pending message first keeps at most one queued link request per
				    // kind.
				    iNotifyHandler.removeMessages(50001);
				    iNotifyHandler.obtainMessage( 50001, ln.GetInternalHyperLink() ).sendToTarget();
				    return true;
				}
				else if( ln.GetExternalHyperLink() != null )
				{
					iNotifyHandler.removeMessages(50002);
					iNotifyHandler.obtainMessage( 50002, ln.GetExternalHyperLink() ).sendToTarget();
					return true;
				}
			}
			// The top 50dp strip counts only when no link was hit. An empty layout always returns
			// false.
			if( aY < GeneralUtil.dip2px(getContext(), 50) )
			{
				iNotifyHandler.removeMessages(50003);
				iNotifyHandler.obtainMessage( 50003).sendToTarget();
				return true;
			}
			else 
			    return false;
		}
		return false;
	}

	float    iScrollDYOffset;             //当前纵向滚屏/动画的距离
	private float iOldScrollYOffset;
	private boolean  iPageDown = true;	

	public void DoStopScroll(MotionEvent e)
	{
		if( iBookBegin )
		{
			if( iFirstMoveEvent )
			{
				float aYOffset = e.getY()-mTouch.y;
				// The drag must exceed two font heights to leave or return to the cover. Shorter
				// drags snap back without animation.
				if( Math.abs(aYOffset) > ReaderSec.iFontHeight*2 )
				{
					if( aYOffset > 0  ) //下拉翻回上一页
					{
						iScrollPage = false;
					    iAnimReason = 3;
						iDragFromRight = false;	
						iScroller.startScroll(0, (int)e.getY(),0, (int)(iHeight-aYOffset), ReaderSec.iAnimTime);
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
						iScroller.startScroll(0,(int)e.getY(), 0, (int)-(iHeight+aYOffset), ReaderSec.iAnimTime);
						this.invalidate();
					}
				}
				else
				{
					// A short upward drag keeps the cover. A downward one clears the begin and end
					// flags.
					iBookBegin = (aYOffset < 0);
					if( !iBookBegin )
						iPageBegin = iPageEof = false;
				    FlipNoAnim();
				}
			}
		}
		else if( iPageEof || iPageBegin )
		     RestoreOldPageAnimForLoadmore( Math.abs(mTouch.y-e.getY()) > ReaderSec.iFontHeight+10 );
	}
	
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
			// The remaining scrollable height is all lines from the page start minus one visible
			// page. A value of zero or less means the last page, so no fling happens.
			float aCurrHeight = CalcScrollYOffset( iCurrPageInfo.iStartLineIndex, iTextLayout.iLines.size() )+iStartPos-(aHeight-iPageBottomSpace);
			if( aCurrHeight <= 0 ) return; //最末页
			iAnimReason = 1;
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
			    // The distance already scrolled from the book start. A value of zero or less means
			    // the first page, which has nothing above it to fling back to.
			    iOldScrollYOffset = CalcScrollYOffset( 0, iCurrPageInfo.iStartLineIndex )-iStartPos;
			    if( iOldScrollYOffset <= 0 ) return; //第一页
			}
            iScroller.fling(0, (int)iOldScrollYOffset, 0, (int)-velocityY, 0, 0, 0, (int)iOldScrollYOffset );
		}
	    invalidate();
	}
		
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
			if( iVisibleEndLineIndex >= iTextLayout.iLines.size() )
			{
		     // 最末页上滑
			 if( ln.iTop+ln.iHeight <= iHeight-iPercentBarHeight-iMarginBottom-iPageBottomSpace)
			 {
	     		iDragFromRight = true;
	     		iPageEof = true;
           		mTouch.x = e.getX();   
   	            mTouch.y = e.getY();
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
            // Load-more at the end stays active only while the finger is at or above the
            // touch-down point.
            if( iPageEof ) iPageEof = e.getY()-mTouch.y<=0;					
			if( iPageBegin || iPageEof)
			{
     			DoGesturePageAnim( (int)e.getX(), (int)e.getY() );
     			return;
			}
		    iScrollListener.scrollChanged( Integer.MIN_VALUE, 0,0, 1 );
	        iPageDown = false;
			// Pulling down at the very top of the first line shows the cover at book start, or the
			// load-more page otherwise.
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
		
		iScrollDYOffset = distanceY;
		iScrollPage = false;		
		DoDrawTextContentForFling(true);
		FlipNoAnim(); 
	}
	
	public void DoSkipOneFrame( boolean aPageDown )
	{
		if( ReaderSec.iAutoReadType == 0 )
		{
			
		}
		else if( ReaderSec.iAutoReadType == 1 )
		{					

		}
		else if( ReaderSec.iAutoReadType == 2 )
		{
            // In type 2 a skip resets the wait counter before turning the page. Types 0 and 1
            // ignore it.
            iTimeCount = ReaderSec.iAutoReadDelay[ReaderSec.iAutoReadType];
            boolean aSuccess = aPageDown?PageDown(true):PageUp(true);
            if( !aSuccess )
                iTextReader.OnAutoReadCompleted();
		}
	}
	
	public boolean DoStopFling()
	{
		boolean aResult = false;
		// Returns true only when a scroll or fling was actually cut short.
		if( iScroller.isFinished() == false )
		{
		    iScroller.abortAnimation();
			aResult = true;
		}
		return aResult;
	}
	

    public boolean DoTouchEvent(MotionEvent event)
    {	
    	boolean aResult;
    	
    	// In mode 2 every move is swallowed, and so is the UP that follows a move, so only taps
    	// reach the gesture handler.
    	if( ReaderSec.iReadMode==2 )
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
    	    aResult = (ReaderSec.iGestureType == 1)?iTrueBookAnim.DoTouchEvent(event):DoTouchEventGesture( event );
		}
    	return aResult;
    	
    }
    
	public boolean DoTouchEventGesture(MotionEvent event)
	{           
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:    
            	iFirstMoveEvent = false;
                iScroller.abortAnimation(); //停止滚屏
            	mTouch.x = event.getX();	//记下第一个手指的坐标(因必从单指放下开始)
                mTouch.y = event.getY();
            	// A page-flip animation still running is finished at once, so the new gesture
            	// starts from a settled page.
            	if( iAnimReason == 2 )   //如果之前正在动画
                {
            		DrawAndInvalidateNoAnim();
            		iAnimReason = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            	if( !iFirstMoveEvent )
              {
                iHasNextPage = true;
        	    iBookBeginOld = iBookBegin;
        	    // Direction is fixed on the first move only, by comparing with the touch-down x.
        	    // Later moves do not change it.
        	    iDragFromRight = event.getX() < mTouch.x;  
        	    iFirstMoveEvent = true;
        	    if( iDragFromRight )//下一页
	        		PrepareNextPage(false);
        	    else
        		    iHasNextPage = PreparePrevPage();
              }
		      if( iHasNextPage )
			     DoGesturePageAnim( (int)event.getX(), (int)event.getY() );
		      break;
            case MotionEvent.ACTION_UP:
              if( !iFirstMoveEvent )
              {
		          if( ReaderSec.iMovePageAction == 1 )
	        	  {
		        	 // Tap zones: 1 splits left/right, 2 splits top/bottom, 3 and 4 use opposite
		        	 // diagonal quadrants, and 5 always goes forward. In modes 3 and 4 the other
		        	 // quadrants and the exact midlines do nothing.
		        	 if( mTouch.x > iWidth/2 )
	                     PageDown(true);
		        	 else
         			     PageUp(true);
		          } 
		          else if( ReaderSec.iMovePageAction == 2 )
		          {
		        	 if( mTouch.y > iHeight/2 )
	                     PageDown(true);
		        	 else
        			     PageUp(true);		        	  
		          }
		          else if( ReaderSec.iMovePageAction == 3 )
		          {
		        	  if( mTouch.y > iHeight/2 && mTouch.x>iWidth/2 )
		                     PageDown(true);
		        	  else if( mTouch.y < iHeight/2 && mTouch.x<iWidth/2 )
		     			 PageUp(true);
		          }
		          else if( ReaderSec.iMovePageAction == 4 )
		          {
		        	  if( mTouch.y > iHeight/2 && mTouch.x<iWidth/2 )
		                     PageDown(true);
		        	  else if( mTouch.y < iHeight/2 && mTouch.x>iWidth/2 )
		     			 PageUp(true);		        	  
		          }
		          else if( ReaderSec.iMovePageAction == 5 )
		          {
		        	  PageDown(true);
		          }
              }
              else
              {
		          // A drag that found no previous page ends without animation.
		          if( !iHasNextPage ) break;
                  iFirstMoveEvent =  false;
           	      if( iDragFromRight )//下翻\下一页/Down-Page	        	    
           	      {           	    	
        		      if( iPageEof == false )
        		      {
           		          // The drag must exceed a tenth of the width to commit the flip, for
           		          // example 72 px at width 720. Shorter drags restore the page.
           		          if( mTouch.x - event.getX() > iWidth/10 )  //开始翻页动画	
        		          {
        		        	  iScrollPage = false;
           		    	      iScrollDYOffset = 0;
           		    	      iStartPos = 0;
        		        	  iAnimReason = 2;
        		        	  if( ReaderSec.iGestureType == 0 )
        		        	      iScroller.startScroll( (int)event.getX(), 0, -(int)(iWidth+(event.getX()-mTouch.x)+12.0f), 0, ReaderSec.iAnimTime);
        		        	  else
        		        	      iScroller.startScroll( (int)event.getX(), 0, -(int)(iWidth+(event.getX()-mTouch.x)), 0, ReaderSec.iAnimTime);
            		    	  invalidate();
          		          }
          		          else
          		          {
   	                          if( iBookBeginOld ) RestoreToBookBegin(true);
   	                          else RestoreOldPageAnim( !iDragFromRight );
          		          }
        		      }
        		      else    //最后一页了不翻了。直接恢复上一个放中间的页面
        		      {
        		    	  RestoreOldPageAnimForLoadmore( Math.abs(mTouch.x - event.getX()) > ReaderSec.iFontHeight+10 );
        		      }
           	      }
           	      else    //上一页
           	      {
           	    	  if( iPageBegin && !iBookBegin ) //章节开头，恢复
    	        		  RestoreOldPageAnimForLoadmore( Math.abs(mTouch.x - event.getX()) > ReaderSec.iFontHeight+10 );
           	    	  else if( event.getX() - mTouch.x > iWidth/10 )  //翻页动画
        		      {
        		    	  iScrollPage = false;
           		    	  iScrollDYOffset = 0;
           		    	  iStartPos = 0;
    	        		  iAnimReason = 2;
           		    	  // The end position is downX+iWidth+1, independent of the release point.
           		    	  iScroller.startScroll( (int)event.getX(), 0, (int)(iWidth-(event.getX()-mTouch.x)+1.0f), 0, ReaderSec.iAnimTime);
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
	
    public void DrawAndInvalidate()
    {
    	DoDrawInBackground();
    	FlipAnim();
    }    

  
    public void DrawAndInvalidateNoAnim()
    {
    	iOldActivePageIndex = iActivePageIndex;
    	if( iBookBegin )
    	{
    		iScrollPage = true;
    		DoDrawInBackground();
	        // The active index flips after the text is drawn, so the cover buffer becomes the one
	        // shown.
	        iActivePageIndex = (++iActivePageIndex)%2;
    		DoDrawCustomCoverBackground(-1);
		    FlipNoAnim();    		
    	}
    	else
    		DrawAndInvalidate();
    }    

    public void DrawEmptyView()
    {
    	iTextLayout.iLines.clear();
    	DrawAndInvalidateNoAnim();
    }

    public void EnableDrawCoverFlag()
    {
    	iBookBegin = true;
    }

    public void FlipNoAnim()
    {
    	Canvas aCanvas = iHolder.lockCanvas();
    	if( aCanvas != null )
    	{
    		aCanvas.drawBitmap(iPageBitmap[iActivePageIndex], 0, 0, null);
    		iHolder.unlockCanvasAndPost(aCanvas);
    	}
    }

	public int GetAutoReadSpeed()
	{
		// For types 0 and 1 the speed is 120 minus the delay, so a larger delay means slower. For
		// type 2 the delay itself is returned.
		return (ReaderSec.iAutoReadType==2)?ReaderSec.iAutoReadDelay[ReaderSec.iAutoReadType]:120-ReaderSec.iAutoReadDelay[ReaderSec.iAutoReadType];
	}

	public LineInfo GetBottomLineInfo()
	{
		LineInfo ln = null;
		if( iTextLayout.iLines.size() > 0 && iVisibleEndLineIndex > 0 )
		{
			// The exclusive end index is turned into the last visible line and clamped to the
			// layout size.
			int aIndex = iVisibleEndLineIndex-1;
			int aLineCount = iTextLayout.iLines.size();
			if( aIndex >= aLineCount )
				aIndex = aLineCount-1;
			ln = iTextLayout.iLines.get(aIndex);
		}
		return ln;
	}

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
}
