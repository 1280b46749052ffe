/*
 * Lays out two book rows side by side and forwards configuration calls to both, except the head
 * description and drawables, which reach only the left row. SetNaviData binds both rows, then
 * hides the whole pair when the first book is missing and adjusts the right row when the second is
 * missing. The right row's left margin is recomputed after each bind and on each configuration
 * change, from the orientation and the left row's tail type. Child rows are found after inflation,
 * so every method here needs onFinishInflate to have run.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.StringUtil;

public class Navi_BookDetailItem_v2 extends
		LinearLayout {
	
	/*
	 * 一行并排显示两本书的信息
	 */
	
	Navi_BookDetailItem iLeftItem;
	Navi_BookDetailItem iRightItem;

	public Navi_BookDetailItem_v2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Navi_BookDetailItem_v2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_BookDetailItem_v2(Context context) {
		super(context);
	}
	
	/**
	 * Landscape uses a fixed 200dp gap; in portrait the gap is 30dp when the left row shows click
	 * counts (tail type 2) and 60dp otherwise. The existing LayoutParams object is changed in
	 * place.
	 */
	private void ReLayout()
	{
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			((LayoutParams) iRightItem.getLayoutParams()).leftMargin=GeneralUtil.dip2px(200);
		else
			((LayoutParams) iRightItem.getLayoutParams()).leftMargin=GeneralUtil.dip2px(iLeftItem.GetTailType()==2?30:60);
		
	}
	
	public void SetHeadDesc(String headDesc,int headDescBgColor)
	{
		iLeftItem.SetHeadDesc(headDesc, headDescBgColor);
	}
	
	public void SetHeadDrawable(Drawable drawable)
	{
		iLeftItem.SetHeadDrawable(drawable);
	}
	
	public void SetIndDrawable(Drawable drawable)
	{
		iLeftItem.SetIndDrawable(drawable);
	}
	
	public void SetNaviData(MBookSimpleInfo bookInfo1,MBookSimpleInfo bookInfo2)
	{
		// Both rows are bound even when a record is null; the row's SetNaviData returns early on
		// null and keeps its previous content.
		iLeftItem.SetNaviData(bookInfo1);
		iRightItem.SetNaviData(bookInfo2);
		if(bookInfo1==null)
			setVisibility(View.GONE);
		else
		{
			setVisibility(View.VISIBLE);
			if(bookInfo2==null)
			{
				// If the left book has an intro, the right slot collapses (GONE); otherwise it
				// stays INVISIBLE and keeps its space, with its intro hidden first so that space
				// does not include an intro block.
				if(StringUtil.isNotBlank(bookInfo1.iIntro))
					iRightItem.setVisibility(View.GONE);
				else
				{
					iRightItem.SetIntroGone();
					iRightItem.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				iRightItem.setVisibility(View.VISIBLE);
			}
		}
		ReLayout();
	}
	
	public void SetTailClicked(boolean enabled)
	{
		iLeftItem.SetTailClicked(enabled);
		iRightItem.SetTailClicked(enabled);
	}
	
	public void SetTailType(int tailType)
	{
		iLeftItem.SetTailType(tailType);
		iRightItem.SetTailType(tailType);
	}
	
	public void UpdateSkin()
	{
		iLeftItem.UpdateSkin();
		iRightItem.UpdateSkin();
	}
	
	private void InitView()
	{
		iLeftItem=(Navi_BookDetailItem) findViewById(R.id.leftdetail);
		iRightItem=(Navi_BookDetailItem) findViewById(R.id.rightdetail);
		UpdateSkin();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ReLayout();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		// Both rows get the same listener; each row carries its own record as a tag, so the
		// listener can tell from the view passed in which book was tapped.
		super.setOnClickListener(l);
		iLeftItem.setOnClickListener(l);
		iRightItem.setOnClickListener(l);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		InitView();
	}

}
