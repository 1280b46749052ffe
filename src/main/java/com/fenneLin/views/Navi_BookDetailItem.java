/*
 * Binds one book record to a list row made of a name line, a tail label and an optional intro
 * block under a divider. Child views are located once after inflation and styled then; SetNaviData
 * reapplies the skin only when the global skin hash differs from the one seen last. The tail type,
 * head description and colour, head drawable and tail-click flag must be set before SetNaviData,
 * because it reads them to decide what the name, tail and intro show. The bound record is stored
 * as the row's tag so that click handlers can retrieve it.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityComm.BookStore;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

public class Navi_BookDetailItem extends RelativeLayout{
	
	
	/*
	 * 显示一本书的具体信息，书名和详细等
	 */
	
	private TextView iNameTv;
	private UnderlineTextView iTailTv;
	private AlignedTextView iIntroAtv;
	/**
	 * Skin hash captured at construction and at each restyle; a mismatch with
	 * CommonResource.iCurSkinHashValue makes the next bind call UpdateSkin.
	 */
	private int iLastSkinHashValue;
	private String iHeadDesc;
	private Drawable iHeadDrawable,iHeadBmp;
	private int iHeadDescBgColor;
	/**
	 * Selects the tail content: 0 shows the category, 1 the author, and 2 the formatted click
	 * count, which also prefixes the name with a category label; any other value leaves the tail
	 * text untouched.
	 */
	private int iTailType;
	private View iHoriLine;
	/**
	 * Picks the tail colour, and setOnClickListener reads it to decide whether the tail view also
	 * gets the listener, so SetTailClicked must run before the listener is attached.
	 */
	private boolean iTailClicked;
	
	public int GetTailType()
	{
		return iTailType;
	}
	
	protected ColorStateList iColorList;

	public Navi_BookDetailItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iLastSkinHashValue=CommonResource.iCurSkinHashValue;
	}
	
	public Navi_BookDetailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		iLastSkinHashValue=CommonResource.iCurSkinHashValue;
	}

	public Navi_BookDetailItem(Context context) {
		super(context);
		iLastSkinHashValue=CommonResource.iCurSkinHashValue;
	}
	
	
	public void SetHeadDesc(String headDesc,int headDescBgColor)
	{
		iHeadDesc=headDesc;
		iHeadDescBgColor=headDescBgColor;
	}
	
	public void SetHeadDrawable(Drawable drawable)
	{
		iHeadBmp=drawable;
	}
	
	public void SetIndDrawable(Drawable drawable)
	{
		iHeadDrawable=drawable;
	}
	
	/**
	 * A later SetNaviData with a non-empty intro makes the intro and divider visible again.
	 */
	public void SetIntroGone()
	{
		iHoriLine.setVisibility(View.GONE);
		iIntroAtv.setVisibility(View.GONE);
	}
	
	public void SetNaviData(MBookSimpleInfo bookInfo)
	{
		if(bookInfo==null)
			return;
		// When the skin has changed since the last bind, this call restyles the views first and
		// then binds the book data as usual.
		if(CommonResource.iCurSkinHashValue!=iLastSkinHashValue)
		{
			iLastSkinHashValue=CommonResource.iCurSkinHashValue;
			UpdateSkin();
		}
		int viewType=bookInfo.getViewType();
		this.setTag(R.id.JX_BOOKITEM_OBJ, bookInfo);
		if (bookInfo.iIntro!=null && bookInfo.iIntro.length() > 0)
		{
			iHoriLine.setVisibility(View.VISIBLE);
			iIntroAtv.setVisibility(View.VISIBLE);
			// The emphasised-heading form is used only for records whose view type is
			// Integer.MAX_VALUE and only after SetHeadDesc has supplied text; the heading's length
			// is passed as the emphasised character count, so a 4-character heading gives
			// setBigCharCountAndSize(4, 4) and the text heading+intro.
			if(viewType==Integer.MAX_VALUE && iHeadDesc!=null)
			{
				iIntroAtv.setHeadDrawable(null);
				iIntroAtv.setEmphasisBgColor(iHeadDescBgColor);
				iIntroAtv.setBigCharCountAndSize(iHeadDesc.length(), 4);
				iIntroAtv.setText(iHeadDesc+bookInfo.iIntro);
			}
			else
			{
				// Clears any emphasis that an earlier bind of this view may have left, and shows
				// the drawable from SetHeadDrawable instead.
				iIntroAtv.setBigCharCountAndSize(0, 0);
				iIntroAtv.setHeadDrawable(iHeadBmp);
				iIntroAtv.setText(bookInfo.iIntro);
			}
		}
		else
		{
			iHoriLine.setVisibility(View.GONE);
			iIntroAtv.setVisibility(View.GONE);
		}
		// The name colour is reset on every bind, even without a skin change.
		iNameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		// A non-empty subtitle takes the place of the name.
		if(bookInfo.iSubName!=null && bookInfo.iSubName.length()>0)
		{
			if(iTailType==2)
			{
				// A category missing from the map falls back to a fixed label; with a map entry
				// "Fantasy" and subtitle "Vol 2" the name reads "Fantasy | Vol 2".
				String catName=BookStore.iBookCatNameMap.containsKey(bookInfo.iCategory)?BookStore.iBookCatNameMap.get(bookInfo.iCategory):"综合";
				iNameTv.setText(String.format("%s | %s", catName,bookInfo.iSubName));
			}
			else
			{
				iNameTv.setText(bookInfo.iSubName);
			}
		}
		else
		{
			if(iTailType==2)
			{
				String catName=BookStore.iBookCatNameMap.containsKey(bookInfo.iCategory)?BookStore.iBookCatNameMap.get(bookInfo.iCategory):"综合";
				iNameTv.setText(String.format("%s | %s", catName,bookInfo.iName));
			}
			else
			{
				iNameTv.setText(bookInfo.iName);
			}
		}
		if(iTailType==0)
		{
			iTailTv.setText(bookInfo.iCategory);
		}
		else if(iTailType==1)
		{
			iTailTv.setText(bookInfo.iAuthor);
		}
		else if(iTailType==2)
		{
			iTailTv.setText(MNaviFragmentAbstract.MapClickCount(bookInfo.iClick, false));
		}
		
	}
	
	public void SetTailClicked(boolean enabled)
	{
		iTailClicked=enabled;
		// Skin colour index 10 marks a clickable tail and index 3 a plain one; UpdateSkin makes
		// the same choice.
		if(iTailClicked)
			iTailTv.setTextColor(CommonResource.Instance().iSkinColors[10]);
		else
			iTailTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
	}
	
	public void SetTailType(int tailType)
	{
		this.iTailType=tailType;
	}
	
	/**
	 * Reapplies every skin-dependent style: the list selector background, 10dp horizontal and 8dp
	 * vertical padding, the divider drawable, and text colours (name index 2, intro 3, tail 10 or
	 * 3). It needs InitView to have located the child views.
	 */
	public void UpdateSkin()
	{
		iIntroAtv.setBigCharTextColor(0xFFFFFFFF);
		iColorList = GeneralUtil.createColorSelector(
				CommonResource.Instance().iSkinColors[2], 0xffffffff);
		this.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector, false));
		int paddingLeft=GeneralUtil.dip2px(10);
		int paddingV=GeneralUtil.dip2px(8);
		this.setPadding(paddingLeft, paddingV, paddingLeft, paddingV);
		iHoriLine.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_ListDivider, false));
		iTailTv.setTextColor(CommonResource.Instance().iSkinColors[iTailClicked?10:3]);
		iIntroAtv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iNameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
	}
	
	/**
	 * Runs from onFinishInflate, so every setter that touches a child view requires inflation to
	 * have finished.
	 */
	private void InitView()
	{	
		iHoriLine=findViewById(R.id.horizontal_line);
		iNameTv=(TextView) findViewById(R.id.name);
		iTailTv=(UnderlineTextView) findViewById(R.id.bookcatname);
		iTailTv.SetUnderline(false);
		iIntroAtv=(AlignedTextView) findViewById(R.id.intro);
		UpdateSkin();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		super.setOnClickListener(l);
		// The tail gets the listener only if tail clicks are enabled at this moment.
		if(iTailClicked)
			iTailTv.setOnClickListener(l);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		InitView();
	}
	
}
