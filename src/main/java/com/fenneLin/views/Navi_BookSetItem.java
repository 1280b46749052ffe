/*
 * Shows one store category entry made of a heading label and a name. Child views are found after
 * inflation and styled once; SetNaviData reapplies the skin only when the global skin hash differs
 * from the one last seen, then tags the view with the record and shows its name. The heading's
 * background colour is set separately by the caller through SetHeadBgColor.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

public class Navi_BookSetItem extends RelativeLayout{
	
	/*
	 * 显示书城里面的分类信息
	 */
	private TextView iNameTv,iHeadTv;
	/**
	 * Hash of the skin in effect at construction or at the last restyle.
	 */
	private int iLastSkinHashValue;
	protected ColorStateList iColorList;

	public Navi_BookSetItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iLastSkinHashValue=CommonResource.iCurSkinHashValue;
	}
	
	public Navi_BookSetItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		iLastSkinHashValue=CommonResource.iCurSkinHashValue;
	}

	public Navi_BookSetItem(Context context) {
		super(context);
		iLastSkinHashValue=CommonResource.iCurSkinHashValue;
	}
	
	public void SetHeadBgColor(int color)
	{
		iHeadTv.setBackgroundColor(color);
	}
	
	/**
	 * bookInfo must not be null, because it is dereferenced without a check. On a skin change this
	 * call restyles the views before binding the book.
	 */
	public void SetNaviData(MBookSimpleInfo bookInfo)
	{
		if(CommonResource.iCurSkinHashValue!=iLastSkinHashValue)
		{
			iLastSkinHashValue=CommonResource.iCurSkinHashValue;
			UpdateSkin();
		}
		this.setTag(R.id.JX_BOOKITEM_OBJ, bookInfo);
		iNameTv.setText(bookInfo.iName);
	}
	
	/**
	 * Applies colour index 10 to the name, white to the heading text, and the list selector
	 * background. Padding of 10dp horizontally and 8dp vertically is set after the background,
	 * because a background drawable that carries its own padding can replace the view's padding.
	 */
	public void UpdateSkin()
	{
		iColorList = GeneralUtil.createColorSelector(
				CommonResource.Instance().iSkinColors[10], 0xffffffff);
		iHeadTv.setTextColor(0xffffffff);
		iNameTv.setTextColor(CommonResource.Instance().iSkinColors[10]);
		this.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector, false));
		int paddingLeft=GeneralUtil.dip2px(10);
		int paddingV=GeneralUtil.dip2px(8);
		this.setPadding(paddingLeft, paddingV, paddingLeft, paddingV);
	}
	
	/**
	 * SetHeadBgColor and SetNaviData use these views, so both require inflation to have finished.
	 */
	private void InitView()
	{
		iHeadTv=(TextView) findViewById(R.id.typename);
		iNameTv=(TextView) findViewById(R.id.name);
		UpdateSkin();
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		InitView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		return ret;
	}

}
