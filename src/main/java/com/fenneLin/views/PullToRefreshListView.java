package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenneLin.utils.GeneralUtil;

/**
 * A list that asks its listener for more rows when it is pulled up past its last row; the
 * listener calls onRefreshComplete when the rows have come.
 */
public class PullToRefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh(int source);
	}

	private OnRefreshListener iRefreshListener;
	private boolean iRefreshing;
	private float iDownY;

	public PullToRefreshListView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void setonRefreshListener(OnRefreshListener aListener) {
		iRefreshListener = aListener;
	}

	public void onRefreshComplete() {
		iRefreshing = false;
	}

	/** the adapter given to setAdapter, without the wrapper that header views add */
	public ListAdapter getInnerAdapter() {
		ListAdapter aAdapter = getAdapter();
		return aAdapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) aAdapter).getWrappedAdapter() : aAdapter;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent aEvent) {
		if (aEvent.getAction() == MotionEvent.ACTION_DOWN) {
			iDownY = aEvent.getY();
		} else if (aEvent.getAction() == MotionEvent.ACTION_UP && !iRefreshing && iRefreshListener != null
				&& getLastVisiblePosition() == getCount() - 1 && iDownY - aEvent.getY() > GeneralUtil.dip2px(getContext(), 50)) {
			iRefreshing = true;
			iRefreshListener.onRefresh(1);
		}
		return super.dispatchTouchEvent(aEvent);
	}
}
