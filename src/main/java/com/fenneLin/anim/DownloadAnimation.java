/*
 * Animates a view that moves by a stored offset, turns once around the Z axis and shrinks from
 * full size to nothing, all about the view centre. The offset comes from setAnimationView, which
 * measures two views on screen, or else from defaults picked in initialize; applyTransformation
 * scales it by progress on each frame.
 */
package com.fenneLin.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DownloadAnimation extends Animation{
    private float mFromX = 1.0f;
    private float mToX = 0.0f;
    
    private float mFromY = 1.0f;
    private float mToY = 0.0f;
    


	private float mPivotX;
    private float mPivotY;

    private float fromDegrees = 0;
    private float toDegrees = 360;
    
	private float translateDistanceX ;
	private float translateDistanceY ;
	private float translateDistanceZ ;
	
	/**
	 * Set by setAnimationView so that initialize keeps the measured offset instead of its
	 * defaults.
	 */
	private boolean isSetDistance = false;
	private View mtartgetView;
	   public DownloadAnimation(View view){
            mtartgetView = view;  
       }  
    

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float sx = 1.0f;
        float sy = 1.0f;

        Matrix matrix = t.getMatrix();
        
		//初始角度+（结束角度-初始角度）*当前时间百分比
		float degress = fromDegrees+(toDegrees-fromDegrees)*interpolatedTime;
		Camera m_Camera = new Camera();
		m_Camera.save();
		//对matrix的操作是作用于graphic的
		//translate moves the origin and rotate changes the axis of the coordinate system
		//用介于0和1之间的值乘以平移的相对值，
		//这样在进行动画的时候，我们的图片才是动的，而不是直接设置了距离
		m_Camera.translate(translateDistanceX*interpolatedTime, 
		translateDistanceY*interpolatedTime, translateDistanceZ*interpolatedTime);
		//在Z轴上进行旋转，旋转角度是degress度
		m_Camera.rotateZ(degress);
		//调用getMatrix把相机的变换写入matrix
		m_Camera.getMatrix(matrix);
		m_Camera.restore();
		
		
        // At progress 0.5 the scale is 1 + (0 - 1) * 0.5 = 0.5 and the angle is 180 degrees.
        if (mFromX != 1.0f || mToX != 1.0f) {
            sx = mFromX + ((mToX - mFromX) * interpolatedTime);
        }
        if (mFromY != 1.0f || mToY != 1.0f) {
            sy = mFromY + ((mToY - mFromY) * interpolatedTime);
        }

        // Both pivots stay zero in this class, so scaling runs about the origin, which the
        // translations below place at the view centre.
        if (mPivotX == 0 && mPivotY == 0) {
            matrix.preScale(sx, sy);
        } else {
            matrix.preScale(sx, sy, mPivotX, mPivotY);
        }

        mtartgetView.invalidate();  
        //下面两个函数如果没有，那么动画会使这个view向活动区域(左上角)靠拢  
        matrix.preTranslate(-(mtartgetView.getWidth()/2), -(mtartgetView.getHeight()/2));
        matrix.postTranslate(mtartgetView.getWidth()/2, mtartgetView.getHeight()/2);
    }
    
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        if(!isSetDistance){
	     	// Defaults: the parent's full width, half the view height plus 70, and 100 along Z in
	     	// landscape or 150 in portrait.
	     	this.translateDistanceX = parentWidth;
	     	this.translateDistanceY = height/2 + 70;
	     	if(parentWidth>parentHeight){
	     		this.translateDistanceZ = 100;
	     	}else{
		     	this.translateDistanceZ = 150;
	     	}
        }
    }
    
    public void setAnimationView(View start,View end){
    	if(start!=null && end!=null){
    	 	isSetDistance = true;
    	 	int[] startLocation = new int[2];
     		start.getLocationOnScreen(startLocation);
     		int[] endLocation = new int[2];
     		
     		int height = end.getHeight();
 			
     		end.getLocationOnScreen(endLocation);
 			this.translateDistanceX = endLocation[0] - startLocation[0];
 			// Camera Y points up, opposite to screen Y, hence the negation; the end view's half
 			// height is then added in the direction of travel, e.g. start y 800, end y 100, height
 			// 40 gives 700 + 20 = 720.
 			this.translateDistanceY = -(endLocation[1]  - startLocation[1]);
 			if(translateDistanceY>0){
 				translateDistanceY = translateDistanceY + height/2;
 			}else{
 				translateDistanceY = translateDistanceY - height/2;
 			}
    	}
    	
    }
}
