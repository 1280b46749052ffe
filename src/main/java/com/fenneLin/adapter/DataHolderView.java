package com.fenneLin.adapter;

import android.content.Context;
import android.view.View;

import com.fenneLin.views.MNaviBookFragment;

import java.util.List;

/**
 * Rows that are book views themselves (Navi_BookWithDetail): each binds its item by position.
 */
public class DataHolderView extends ViewHolderModel {
	private MNaviBookFragment iRow;

	public DataHolderView(Context aContext, List aList) {
		super(aContext, aList);
	}

	@Override
	public ViewHolderModel InitViewHoler(View aView, int aPos) {
		DataHolderView aHolder = new DataHolderView(null, null);
		aHolder.iRow = (MNaviBookFragment) aView;
		return aHolder;
	}

	@Override
	public void SetViewHolerValues(int aPos, Object aData) {
		iRow.SetNaviData(aPos, aData);
	}
}
