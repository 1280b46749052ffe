package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneLin.utils.GeneralUtil;

/**
 * Shows a list of tags as small labels, left to right, going on to a new line when a line is full.
 */
public class DynamicTagLayout extends ViewGroup {
	private int iTextColor = 0xFF666666;
	private int iSpace;

	public DynamicTagLayout(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		iSpace = GeneralUtil.dip2px(aContext, 6);
	}

	public void SetTextColor(int aColor) {
		iTextColor = aColor;
		for (int i = 0; i < getChildCount(); i++)
			((TextView) getChildAt(i)).setTextColor(aColor);
	}

	/** one label per tag; null or none leaves the layout empty */
	public void SetTags(String[] aTags) {
		removeAllViews();
		for (int i = 0; aTags != null && i < aTags.length; i++) {
			if (aTags[i].length() == 0)
				continue;
			TextView aTag = new TextView(getContext());
			aTag.setText(aTags[i]);
			aTag.setTextColor(iTextColor);
			aTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			aTag.setSingleLine();
			aTag.setPadding(iSpace, iSpace / 3, iSpace, iSpace / 3);
			aTag.setBackgroundColor(0x1F808080);
			addView(aTag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int aWidthSpec, int aHeightSpec) {
		int aMaxWidth = MeasureSpec.getMode(aWidthSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(aWidthSpec) - getPaddingLeft() - getPaddingRight();
		int aX = 0, aY = 0, aLineHeight = 0, aWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View aChild = getChildAt(i);
			aChild.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (aX > 0 && aX + aChild.getMeasuredWidth() > aMaxWidth) {
				aX = 0;
				aY += aLineHeight + iSpace;
				aLineHeight = 0;
			}
			aX += aChild.getMeasuredWidth() + iSpace;
			aWidth = Math.max(aWidth, aX - iSpace);
			aLineHeight = Math.max(aLineHeight, aChild.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(aWidth + getPaddingLeft() + getPaddingRight(), aWidthSpec),
				resolveSize(aY + aLineHeight + getPaddingTop() + getPaddingBottom(), aHeightSpec));
	}

	@Override
	protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
		int aMaxX = aRight - aLeft - getPaddingRight();
		int aX = getPaddingLeft(), aY = getPaddingTop(), aLineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View aChild = getChildAt(i);
			if (aX > getPaddingLeft() && aX + aChild.getMeasuredWidth() > aMaxX) {
				aX = getPaddingLeft();
				aY += aLineHeight + iSpace;
				aLineHeight = 0;
			}
			aChild.layout(aX, aY, aX + aChild.getMeasuredWidth(), aY + aChild.getMeasuredHeight());
			aX += aChild.getMeasuredWidth() + iSpace;
			aLineHeight = Math.max(aLineHeight, aChild.getMeasuredHeight());
		}
	}
}
