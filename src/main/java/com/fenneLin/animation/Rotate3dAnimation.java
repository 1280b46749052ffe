/*
 * Animates a view by spinning it about the Z axis while it slides in 3D and changes scale,
 * building each frame's matrix with a Camera. The framework calls initialize with the view and
 * parent sizes, which sets the translation targets. It then calls applyTransformation once per
 * frame with the interpolated time. Every value moves linearly from its start at time 0 to its end
 * at time 1, and the view given to the constructor is invalidated on each frame.
 */
package com.fenneLin.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation{
	private View shaderView;
	public Rotate3dAnimation(View shaderView) {
		this.shaderView = shaderView;
	}
	  
	 
	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	    	final Matrix matrix = t.getMatrix();
	        // With the default range of 0 to 360, time 0.5 gives 180 degrees.
	        final float degrees = rotateFrom + (rotateTo -rotateFrom)* interpolatedTime;
	        final Camera camera = new Camera();
	        camera.save();
	    
	        // The offsets grow from zero to the values set in initialize, so at time 0.5 a
	        // parentWidth of 800 moves the camera 400 along X.
	        camera.translate(translateX* interpolatedTime, translateY* interpolatedTime, translateZ* interpolatedTime);
	        camera.rotateZ(degrees);
	        camera.getMatrix(matrix);
	        camera.restore();
	        
	        // With the defaults From 1 and To 0, time 0.25 gives a scale of 0.75. The shortcut
	        // returns exactly 1 only when both ends are 1.
	        float sx=(scaleXFrom == 1.0f && scaleXTo == 1.0f)?1.0f:scaleXFrom + ((scaleXTo - scaleXFrom) * interpolatedTime);
	        float sy=(scaleYFrom == 1.0f && scaleYTo == 1.0f)?1.0f:scaleYFrom + ((scaleYTo - scaleYFrom) * interpolatedTime);
	        // Both pivots start at zero, so unless they are set the scale is taken about the
	        // matrix origin.
	        if (pivotX == 0 && pivotY == 0)
	        {
	            matrix.preScale(sx, sy);
	        }
	        else
	        {
	            matrix.preScale(sx, sy, pivotX, pivotY);
	        }
	        shaderView.invalidate();

	        // Transform around the center of the view
	        matrix.preTranslate(-shaderView.getWidth()/2, -shaderView.getHeight()/2);
	        matrix.postTranslate(shaderView.getWidth()/2, shaderView.getHeight()/2);
	    
	    }
	    
	    private float rotateFrom = 0;
	    private float rotateTo = 360;
	    private float translateX;
	    private float translateY;
	    private float translateZ;
	    private float scaleXFrom=1.0f;
	    private float scaleXTo = 0;

	    private float scaleYFrom=1.0f;
	    private float scaleYTo = 0;
	    private float pivotX;
	    private float pivotY;
	    private boolean initialized = false;
	    
	    /**
	     * The Y target is half the view's own height plus 70, in the same units as the sizes
	     * passed in.
	     */
	    @Override
	    public void initialize(int width, int height, int parentWidth, int parentHeight) {
	        super.initialize(width, height, parentWidth, parentHeight);
	        if (!initialized)
	        {
	            this.translateX = parentWidth;
	            this.translateY = height / 2+70;
	            // Less depth when the parent is wider than tall
	            if(parentWidth>parentHeight){
	            	translateZ=100;
	            }else{
	            	translateZ=150;
	            }
	        }
	    }
}
