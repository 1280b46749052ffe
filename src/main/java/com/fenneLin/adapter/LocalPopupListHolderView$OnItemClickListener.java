package com.fenneLin.adapter;

/**
 * Told which row of a LocalPopupListHolderView list was tapped, with that row's item.
 */
public interface LocalPopupListHolderView$OnItemClickListener {
	void onItemClick(int aPosition, Object aItem);
}
