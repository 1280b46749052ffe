/*
 * Shows a list of books as inflated cover items stacked in this layout. The first SetNaviData
 * inflates one child per book; later calls reuse the existing children by position and update each
 * child's tag and cover image. Tapping a child reads its tagged record, serialises it to JSON and
 * opens the book detail activity through the activity stack.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.utils.GeneralUtil;

import java.util.List;

public class Navi_BookWithCover extends
		LinearLayout implements View.OnClickListener,MNaviBookFragment {

	/*
	 * 以封面列表展示一组书的信息
	 */
	
	public Navi_BookWithCover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Navi_BookWithCover(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_BookWithCover(Context context) {
		super(context);
	}

	/**
	 * Each child gets MATCH_PARENT width, equal weight and an 8dp bottom gap. An empty list adds
	 * no children, so the next SetNaviData takes this path again.
	 */
	private void DoLayoutOtherBooks(List<MBookSimpleInfo> otherBooks) {
			int num = otherBooks.size();
			if (num > 0) 
			{
				int gap = GeneralUtil.dip2px(getContext(), 8);
				for (int i = 0; i < num; ++i) {
						LinearLayout childView = NewSecondItem(otherBooks.get(i));
						LayoutParams childlp0 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
						childlp0.bottomMargin = gap;
						childlp0.weight=1f;
						addView(childView, childlp0);
				}
			}
	}
	
	/**
	 * Rebinds the first num children in order without changing the child count, so children beyond
	 * the list keep their old book and image; a null list updates nothing.
	 */
	private void DoUpdateOtherBooks(List<MBookSimpleInfo> otherBooks) {
		int num=otherBooks!=null?otherBooks.size():0;
		for(int i=0;i<num;i++){
					LinearLayout childView = (LinearLayout)getChildAt(i);
					MBookSimpleInfo moreBook = otherBooks.get(i);
						childView.setTag(R.id.JX_BOOKITEM_OBJ, moreBook);
						ImageView iv = (ImageView) childView.getChildAt(0);
						iv.setTag(R.id.JX_IMAGE_ID, moreBook.iBigCover);
						ImageStore.Instance().SetImageViewBitmap(iv, true);	//更新图片
					}
	}
	
	private void InitView()
	{
		UpdateSkin();
	}
	
	/**
	 * The context must be an Activity, since its layout inflater is used, and the inflated item's
	 * first child must be the cover ImageView.
	 */
	private LinearLayout NewSecondItem(MBookSimpleInfo bookInfo) {
		LinearLayout mItem = (LinearLayout) ((Activity) getContext())
				.getLayoutInflater().inflate(R.layout.bs_otherbook_item, null);
		ImageView cover=(ImageView) mItem.getChildAt(0);
		mItem.setTag(R.id.JX_BOOKITEM_OBJ, bookInfo);
		mItem.setOnClickListener(this);
		cover.setTag(R.id.JX_IMAGE_ID, bookInfo.iBigCover);
		ImageStore.Instance().SetImageViewBitmap(cover, true);
		return mItem;
	}
	
	private void UpdateSkin()
	{
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void SetNaviData(int index,Object data) {
		List<MBookSimpleInfo> otherBooks=(List<MBookSimpleInfo>) data;
		// A layout that already has children is treated as built and is only rebound.
		if(getChildCount()<=0)
			DoLayoutOtherBooks(otherBooks);
		else
			DoUpdateOtherBooks(otherBooks);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Reads the record that NewSecondItem or DoUpdateOtherBooks tagged on the tapped child.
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
