/*
 * Binds one book into a list row whose form depends on its position: within the first ten rows, a
 * book with an intro shows the intro under a divider with a quote drawable; other rows show a tail
 * label on alternating backgrounds. The alternation phase is a static shared by every instance.
 * The first tail-form row sets it, and it persists across lists until ResetIntroIndex clears it.
 * Skin colours are reapplied in SetNaviData only when the global skin hash has changed. Tapping
 * the row opens the detail activity with the tagged record as JSON.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityComm.BookStore;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

public class Navi_BookWithDetail extends
RelativeLayout implements View.OnClickListener,MNaviBookFragment {
	
	private TextView iNameTv;
	private UnderlineTextView iTailTv;
	private AlignedTextView iIntroAtv;
	private View iHoriLine;
	private int iLastSkinHashValue;
	/**
	 * -1 means unset; otherwise 0 or 1, the parity of row indices that get the default-background
	 * selector.
	 */
	private static int gWithIntroIndex=-1;
	
	private Drawable iHeadBmp;
	public static void ResetIntroIndex()
	{
		gWithIntroIndex=-1;
	}
	
	public Navi_BookWithDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iLastSkinHashValue=CommonResource.iCurSkinHashValue;
	}
	
	public Navi_BookWithDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		iLastSkinHashValue=CommonResource.iCurSkinHashValue;
	}

	public Navi_BookWithDetail(Context context) {
		super(context);
		iLastSkinHashValue=CommonResource.iCurSkinHashValue;
	}
	
	private void InitView()
	{
		this.setOnClickListener(this);
		iHeadBmp=getResources().getDrawable(R.drawable.bluequote);
		iNameTv=(TextView) findViewById(R.id.name);
		iTailTv=(UnderlineTextView) findViewById(R.id.bookcatname);
		iTailTv.SetUnderline(false);
		iIntroAtv=(AlignedTextView) findViewById(R.id.intro);
		iHoriLine=findViewById(R.id.horizontal_line);
		UpdateSkin(-1);
	}
	
	/**
	 * An index of -1 (as InitView passes) restyles colours only; a non-negative index also resets
	 * the background, using the same parity rule as SetNaviData.
	 */
	private void UpdateSkin(int index)
	{
		iIntroAtv.setBigCharTextColor(0xFFFFFFFF);
		iHoriLine.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_ListDivider, false));
		iTailTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iIntroAtv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iNameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		if(index>=0)
		{
			if(iIntroAtv.getVisibility()==View.VISIBLE)
				this.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector, false));
			else
			{
				// A row whose intro is hidden follows the shared parity, like a tail-form row.
				if(index%2==gWithIntroIndex)
					this.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector_With_Defbg, false));
				else
					this.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector, false));
			}
		}
	}

	
	@Override
	public void SetNaviData(int index,Object data) {
		// On a skin change this call restyles the views before binding the book.
		if(CommonResource.iCurSkinHashValue!=iLastSkinHashValue)
		{
			iLastSkinHashValue=CommonResource.iCurSkinHashValue;
			UpdateSkin(index);
		}
		MBookSimpleInfo bookInfo=(MBookSimpleInfo) data;
		int viewType=bookInfo.getViewType();
		this.setTag(R.id.JX_BOOKITEM_OBJ, bookInfo);
		// 前10项有简介时显示简介，其余只显示尾部信息并隔行换背景
		if(index<10 && bookInfo.iIntro!=null && bookInfo.iIntro.length()>0)
		{
			this.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector, false));
			iIntroAtv.setVisibility(View.VISIBLE);
			iHoriLine.setVisibility(View.VISIBLE);
			iIntroAtv.setBigCharCountAndSize(0,0);
			iIntroAtv.setHeadDrawable(iHeadBmp);
			iIntroAtv.setText(bookInfo.iIntro);
			iTailTv.setVisibility(View.GONE);
			iTailTv.setText(bookInfo.iAuthor);
		}
		else
		{
			 // Only the first tail-form row after a reset fixes the parity, so which rows are
			 // shaded depends on where that row fell: a first one at index 10 gives parity 0, and
			 // even indices get the default background.
			 if(gWithIntroIndex==-1)
				 gWithIntroIndex=index%2;
			if(index%2==gWithIntroIndex)
				this.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector_With_Defbg, false));
			else
				this.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector, false));
			iIntroAtv.setVisibility(View.GONE);
			iHoriLine.setVisibility(View.GONE);
			iTailTv.setVisibility(View.VISIBLE);
			// View type 1 shows the status cut to its first two characters, so a four-character
			// status shows two; other types show the mapped category name, or the raw category
			// when it is unmapped.
			if(viewType!=1)
			{
				String desc=BookStore.iBookCatNameMap.get(bookInfo.iCategory);
				if(desc==null)
					desc=bookInfo.iCategory;
				iTailTv.setText(desc);
			}
			else
			{
				String tailDesc=bookInfo.iStatus;
				if(tailDesc.length()>2)
					tailDesc=bookInfo.iStatus.substring(0,2);
				iTailTv.setText(tailDesc);
			}
		}
		// The arrow drawable is placed left of the name on every bind.
		iNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.type_arrow, 0, 0, 0);
		if(bookInfo.iSubName!=null && bookInfo.iSubName.length()>0)
			iNameTv.setText(bookInfo.iSubName);
		else
			iNameTv.setText(bookInfo.iName);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
				final MBookSimpleInfo bookInfo=(MBookSimpleInfo) v.getTag(R.id.JX_BOOKITEM_OBJ);
				Bundle bundle=new Bundle();
				bundle.putString("bookinfo", GeneralUtil.BookInfo2Json(bookInfo));
				Intent temp=new Intent(getContext(),Ydx_BsBookDetail_v2.class);
				temp.putExtras(bundle);
				ActivityStack.getActivityStack().SwitchActivity(temp);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		InitView();
	}

}
