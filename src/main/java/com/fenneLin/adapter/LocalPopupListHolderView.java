package com.fenneLin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of DialogPool's pop-up list: each item is shown as text, and a tap on a row goes to the
 * listener given to the list's holder.
 */
public class LocalPopupListHolderView extends ViewHolderModel implements View.OnClickListener {
	private LocalPopupListHolderView$OnItemClickListener iListener;
	private LocalPopupListHolderView iOwner;
	private TextView iTextTv;
	private int iPos;

	public LocalPopupListHolderView(Context aContext, List aList) {
		super(aContext, aList);
	}

	public void setOnItemClickListener(LocalPopupListHolderView$OnItemClickListener aListener) {
		iListener = aListener;
	}

	public ViewHolderModel InitViewHoler(View aView, int aPos) {
		LocalPopupListHolderView aHolder = new LocalPopupListHolderView(iContext, list);
		aHolder.iOwner = this;
		aHolder.iTextTv = (TextView) aView.findViewById(android.R.id.text1);
		aView.setOnClickListener(aHolder);
		return aHolder;
	}

	public void SetViewHolerValues(int aPos, Object aData) {
		iPos = aPos;
		iTextTv.setText(String.valueOf(aData));
	}

	public void onClick(View aView) {
		if (iOwner.iListener != null)
			iOwner.iListener.onItemClick(iPos, list.get(iPos));
	}
}
