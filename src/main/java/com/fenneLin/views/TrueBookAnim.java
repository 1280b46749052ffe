package com.fenneLin.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;

import com.fenneLin.config.Config$ReaderSec;

/**
 * 仿真翻页: 右边的页角(下角或上角)被拉到触点, 纸页沿触点与页角连线的中垂线折起.
 * 折起的部分翻到背面, 露出下面一页; 书脊在左边, 折线不越过书脊.
 * 下翻时折起的是旧页(iOldActivePageIndex), 上翻时是拿回来的新页(iActivePageIndex).
 */
public class TrueBookAnim {
	private static final int KShadowWidth = 30;
	
	private PageTextView iView;
	private int iCornerY;
	private Matrix iMatrix = new Matrix();
	private Paint iBackPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private GradientDrawable iFoldShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x66000000, 0x00000000});
	private GradientDrawable iBackShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x44000000, 0x00000000});
	
	public TrueBookAnim(PageTextView aView) {
		iView = aView;
		// 纸背: 正面的字透过来, 淡成灰色
		iBackPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
				0.3f, 0, 0, 0, 170,
				0, 0.3f, 0, 0, 170,
				0, 0, 0.3f, 0, 170,
				0, 0, 0, 1, 0})));
	}
	
	/** 自动翻一页: 从(aX,aY)把页角拉过书脊(下翻), 或拉回页角处(上翻) */
	public void TurnPageTrueBook(int aX, int aY) {
		iView.iDragFromRight = aX > iView.iWidth / 2;
		iCornerY = aY > iView.iHeight / 2 ? iView.iHeight : 0;
		int aEndX = iView.iDragFromRight ? -iView.iWidth : iView.iWidth;
		iView.iScroller.startScroll(aX, aY, aEndX - aX, iCornerY - aY, Config$ReaderSec.iAnimTime);
	}
	
	public boolean DoTouchEvent(MotionEvent aEvent) {
		PageTextView v = iView;
		if (aEvent.getAction() == MotionEvent.ACTION_DOWN)
			iCornerY = aEvent.getY() > v.iHeight / 2 ? v.iHeight : 0;
		// 按下, 拖动, 点击翻页同普通手势; 拖动后松手时页角要沿两个方向走, 在这里处理
		if (aEvent.getAction() != MotionEvent.ACTION_UP || !v.iFirstMoveEvent || !v.iHasNextPage)
			return v.DoTouchEventGesture(aEvent);
		float x = aEvent.getX(), y = aEvent.getY();
		boolean aLoadMore = Math.abs(v.mTouch.x - x) > Config$ReaderSec.iFontHeight + 10;
		v.iFirstMoveEvent = false;
		if (v.iDragFromRight) {
			if (v.iPageEof)
				v.RestoreOldPageAnimForLoadmore(aLoadMore);
			else if (v.mTouch.x - x > v.iWidth / 10)
				StartTurn(x, y, -v.iWidth);
			else if (v.iBookBeginOld)
				v.RestoreToBookBegin(true);
			else
				v.RestoreOldPageAnim(false);
		} else {
			if (v.iPageBegin && !v.iBookBegin)
				v.RestoreOldPageAnimForLoadmore(aLoadMore);
			else if (x - v.mTouch.x > v.iWidth / 10)
				StartTurn(x, y, v.iWidth);
			else if (v.iBookBegin)
				v.RestoreToBookBegin(false);
			else
				v.RestoreOldPageAnim(true);
		}
		return true;
	}
	
	private void StartTurn(float aX, float aY, int aEndX) {
		iView.iScrollPage = false;
		iView.iScrollDYOffset = 0;
		iView.iStartPos = 0;
		iView.iAnimReason = 2;
		iView.iScroller.startScroll((int) aX, (int) aY, aEndX - (int) aX, iCornerY - (int) aY, Config$ReaderSec.iAnimTime);
		iView.invalidate();
	}
	
	/** 画一帧: 页角在(aX,aY) */
	public void DoDrawOneFrame(Canvas aCanvas, int aX, int aY) {
		int w = iView.iWidth, h = iView.iHeight;
		Bitmap aTurning = iView.iPageBitmap[iView.iDragFromRight ? iView.iOldActivePageIndex : iView.iActivePageIndex];
		Bitmap aUnder = iView.iPageBitmap[iView.iDragFromRight ? iView.iActivePageIndex : iView.iOldActivePageIndex];
		float cx = w, cy = iCornerY;
		float ux = aX - cx, uy = aY - cy;
		if (ux > -1) {
			// 页角还在原处: 整页平放
			aCanvas.drawBitmap(aTurning, 0, 0, null);
			return;
		}
		// 折线与页角所在边(y=cy)交于 cx+ux/2+uy*uy/(2*ux); 越过书脊(x<0)时把触点沿页角方向拉回
		float aEdgeX = ux / 2 + uy * uy / (2 * ux);
		if (cx + aEdgeX < 0) {
			float s = -cx / aEdgeX;
			ux *= s;
			uy *= s;
		}
		float mx = cx + ux / 2, my = cy + uy / 2;
		float aLen = (float) Math.hypot(ux, uy);
		// n: 折线的法向, 指向页角一侧
		float nx = -ux / aLen, ny = -uy / aLen;
		Path aFlat = ClipPage(w, h, mx, my, -nx, -ny);
		Path aLifted = ClipPage(w, h, mx, my, nx, ny);
		
		// 未折起的部分
		aCanvas.save();
		aCanvas.clipPath(aFlat);
		aCanvas.drawBitmap(aTurning, 0, 0, null);
		aCanvas.restore();
		
		// 露出的下一页, 折线处有翻起纸页的投影
		float aShadow = Math.min(KShadowWidth, aLen / 4);
		float aDiag = (float) Math.hypot(w, h);
		float aAngle = (float) Math.toDegrees(Math.atan2(ny, nx));
		aCanvas.save();
		aCanvas.clipPath(aLifted);
		aCanvas.drawBitmap(aUnder, 0, 0, null);
		aCanvas.translate(mx, my);
		aCanvas.rotate(aAngle);
		iFoldShadow.setBounds(0, (int) -aDiag, (int) aShadow, (int) aDiag);
		iFoldShadow.draw(aCanvas);
		aCanvas.restore();
		
		// 纸背: 折起部分关于折线的镜像
		float d = 2 * (mx * nx + my * ny);
		iMatrix.setValues(new float[]{
				1 - 2 * nx * nx, -2 * nx * ny, d * nx,
				-2 * nx * ny, 1 - 2 * ny * ny, d * ny,
				0, 0, 1});
		Path aBack = new Path();
		aLifted.transform(iMatrix, aBack);
		aCanvas.save();
		aCanvas.clipPath(aBack);
		aCanvas.save();
		aCanvas.concat(iMatrix);
		aCanvas.drawBitmap(aTurning, 0, 0, iBackPaint);
		aCanvas.restore();
		aCanvas.translate(mx, my);
		aCanvas.rotate(aAngle);
		iBackShadow.setBounds((int) -aShadow, (int) -aDiag, 0, (int) aDiag);
		iBackShadow.draw(aCanvas);
		aCanvas.restore();
	}
	
	/** 页面矩形在半平面 (X-M)·n >= 0 内的部分 */
	private static Path ClipPage(int w, int h, float mx, float my, float nx, float ny) {
		float[] aXs = {0, w, w, 0};
		float[] aYs = {0, 0, h, h};
		Path aPath = new Path();
		boolean aFirst = true;
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			float di = (aXs[i] - mx) * nx + (aYs[i] - my) * ny;
			float dj = (aXs[j] - mx) * nx + (aYs[j] - my) * ny;
			if (di >= 0) {
				if (aFirst)
					aPath.moveTo(aXs[i], aYs[i]);
				else
					aPath.lineTo(aXs[i], aYs[i]);
				aFirst = false;
			}
			if ((di >= 0) != (dj >= 0)) {
				float t = di / (di - dj);
				float x = aXs[i] + t * (aXs[j] - aXs[i]), y = aYs[i] + t * (aYs[j] - aYs[i]);
				if (aFirst)
					aPath.moveTo(x, y);
				else
					aPath.lineTo(x, y);
				aFirst = false;
			}
		}
		aPath.close();
		return aPath;
	}
}
