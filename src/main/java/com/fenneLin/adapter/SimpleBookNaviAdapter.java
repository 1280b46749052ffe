package com.fenneLin.adapter;

import com.fenneLin.R;
import com.fenneLin.views.Navi_BookWithDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of books, one Navi_BookWithDetail row each.
 */
public class SimpleBookNaviAdapter extends CommonAdapter {
	public SimpleBookNaviAdapter(ViewHolderModel aHolder) {
		super(aHolder, R.layout.navi_book_with_detail);
	}

	/** the rows for a whole list of books; their alternate backgrounds start again */
	public static List MakeSuitableListData(List aBooks) {
		Navi_BookWithDetail.ResetIntroIndex();
		return new ArrayList(aBooks);
	}
}
