package com.fenneLin.views;

/**
 * A book row of a list (Navi_BookWithDetail, Navi_BookWithCover), bound by position.
 */
public interface MNaviBookFragment {
	void SetNaviData(int index, Object data);
}
