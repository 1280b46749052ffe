package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

import java.util.List;

/**
 * Base of the bookstore home sections Navi_2..Navi_10: how many books each part of a section
 * takes, the skin values the parts share, and the book-set rows (Navi_BookSetItem).
 */
public abstract class MNaviFragmentAbstract extends LinearLayout implements MNaviFragment {
	public static final int KNaviItemYMargin = 8;
	public static final int KNaviFirstCount = 1;
	public static final int KNaviSecondCount = 4;
	public static final int KNaviThirdCount = 5;
	public static final int KNaviFirstCount_v2 = 3;
	public static final int KNaviSecondCount_v2 = 4;
	public static final int KNaviFirstCount_v3 = 6;
	public static final int KNaviFirstCount_v4 = 4;
	public static final int KNaviFirstCount_v5 = 4;
	public static final int KNaviSecondCount_v5 = 3;

	protected LinearLayout iThirdItemLl;
	protected Drawable iHeadBmp;
	protected Drawable iSingleHeadDrawable;
	protected Object iExtParam;
	protected int iEmphasisBgColor;
	protected int iLastSkinHashValue = CommonResource.iCurSkinHashValue;
	private OnClickListener iBookSetListener;

	public MNaviFragmentAbstract(Context aContext) {
		super(aContext);
	}

	public MNaviFragmentAbstract(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public MNaviFragmentAbstract(Context aContext, AttributeSet aAttrs, int aDefStyle) {
		super(aContext, aAttrs, aDefStyle);
	}

	protected void InitView() {
	}

	public void UpdateSkin() {
		iEmphasisBgColor = CommonResource.Instance().iSkinColors[4];
	}

	public void SetNaviType(int aType) {
	}

	public void SetNaviData(String aTitle, int aTypeKey, List<BookMeta.MBookSimpleInfo> aBooks, String aExt) {
	}

	public void SetNaviData(List aNaviItems) {
	}

	protected void LayoutBookSet(List aBooks, OnClickListener aListener) {
		iBookSetListener = aListener;
		UpdateBookSet(aBooks);
	}

	/** one Navi_BookSetItem per book set, rows past the list GONE, the area GONE when empty */
	protected void UpdateBookSet(List aBooks) {
		int aCount = aBooks != null ? aBooks.size() : 0;
		for (int i = iThirdItemLl.getChildCount(); i < aCount; i++) {
			Navi_BookSetItem aItem = (Navi_BookSetItem) LayoutInflater.from(getContext()).inflate(R.layout.navi_book_set_item, null);
			aItem.SetHeadBgColor(iEmphasisBgColor);
			aItem.setOnClickListener(iBookSetListener);
			iThirdItemLl.addView(aItem);
		}
		for (int i = 0; i < iThirdItemLl.getChildCount(); i++) {
			iThirdItemLl.getChildAt(i).setVisibility(i < aCount ? VISIBLE : GONE);
			if (i < aCount)
				((Navi_BookSetItem) iThirdItemLl.getChildAt(i)).SetNaviData((BookMeta.MBookSimpleInfo) aBooks.get(i));
		}
		iThirdItemLl.setVisibility(aCount > 0 ? VISIBLE : GONE);
	}

	/** the detail rows keep the order the server gave */
	protected void ReArrangeListData(List aBooks) {
	}

	public static String MapClickCount(long aClicks, boolean aWithUnit) {
		String aCount = aClicks >= 10000 ? String.format("%.1f万", aClicks / 10000f) : String.valueOf(aClicks);
		return aWithUnit ? aCount + "人气" : aCount;
	}

	/** a banner opens its book, linked to the banner */
	protected void HandleBannerClick(Context aContext, BookMeta.MBookSimpleInfo aBanner, int... aSectionId) {
		Bundle aBundle = new Bundle();
		aBundle.putString("bookinfo", GeneralUtil.BookInfo2Json(aBanner));
		aBundle.putLong("key_link_id", aBanner.iOrgId);
		aBundle.putInt("key_link_type", 0);
		ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, aBundle);
	}
}
