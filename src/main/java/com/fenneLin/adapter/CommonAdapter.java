package com.fenneLin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter over iHolder.list: each row is the given layout, filled by the holder.
 */
public class CommonAdapter extends BaseAdapter {
	public ViewHolderModel iHolder;
	private int iLayoutId;

	public CommonAdapter(ViewHolderModel aHolder, int aLayoutId) {
		iHolder = aHolder;
		iLayoutId = aLayoutId;
	}

	public int getCount() {
		return iHolder.list != null ? iHolder.list.size() : 0;
	}

	public Object getItem(int aPos) {
		return iHolder.list.get(aPos);
	}

	public long getItemId(int aPos) {
		return aPos;
	}

	public View getView(int aPos, View aView, ViewGroup aParent) {
		if (aView == null) {
			aView = LayoutInflater.from(iHolder.iContext).inflate(iLayoutId, aParent, false);
			aView.setTag(iHolder.InitViewHoler(aView, aPos));
		}
		((ViewHolderModel) aView.getTag()).SetViewHolerValues(aPos, iHolder.list.get(aPos));
		return aView;
	}
}
