package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list inside a scrolling page: it measures all its rows and leaves scrolling to the page.
 */
public class InnerNotScrollListView extends ListView {
	public InnerNotScrollListView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	@Override
	protected void onMeasure(int aWidthSpec, int aHeightSpec) {
		super.onMeasure(aWidthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
