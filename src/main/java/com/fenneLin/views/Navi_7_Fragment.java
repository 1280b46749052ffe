/*
 * Shows up to KNaviFirstCount_v4 entries as banner images, two to a row, inside the navi_first_ll
 * container. On the first call, SetNaviData trims the list and DoLayoutOtherBooks builds the rows.
 * Later calls go to DoUpdateOtherBooks, which reuses the same rows and image views. Only entries
 * whose category id marks them as banners are shown. Each row's height comes from the screen
 * width, the number of banners in the row and the last banner's score, and it is recomputed on
 * configuration changes.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.GeneralUtil;

import java.util.List;

public class Navi_7_Fragment extends MNaviFragmentAbstract implements View.OnClickListener,MNaviFragment
{
	
	/**
	 * Holds one horizontal row per pair of entry slots; it is set in InitView, so InitView must
	 * run before any method here reads it.
	 */
	private LinearLayout iFirstSegLl;
	
	public Navi_7_Fragment(Context context) 
	{
        super(context);
    }
	
	public Navi_7_Fragment(Context context, AttributeSet attrs)
	{
        super(context, attrs);
    }
	
	public Navi_7_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
    }

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		// Runs after inflation so findViewById can reach the XML children.
		InitView();
	}
	
	
	@SuppressWarnings("rawtypes")
	private void DoLayoutOtherBooks(List bookArray)
    {
		int bookCount = bookArray.size();
		if(bookCount <= 0)return;
		Activity context = (Activity)getContext();
		int space = GeneralUtil.dip2px(getContext(), KNaviItemYMargin * 2);
		for (int i = 0; i < KNaviFirstCount_v4; i++) 
		{
			if(i % 2 == 0)
			{
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				int bannerCount = 0;
				// imgRatio is the height-to-width ratio; the last banner in the row sets it, and it stays
				// 0.5 if the row has none.
				float imgRatio = 0.5f;
				for (int j = 0; j < 2; j++) 
				{
					AutoNightImageView iv = new AutoNightImageView(context);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setPadding(0, 0, 0, 0);
					iv.setOnClickListener(this);
					if(i + j < bookCount)
					{
						BookMeta.MBookSimpleInfo tempobj = (BookMeta.MBookSimpleInfo)bookArray.get(i+j);
						// A category id of Integer.MAX_VALUE - 1 marks a banner entry
						if(tempobj.iCategoryId == Integer.MAX_VALUE - 1)
						{
							++bannerCount;
							imgRatio = tempobj.iScore;
							iv.setTag(R.id.l2_data, tempobj);
							if(tempobj.iBigCover != null && tempobj.iBigCover.length() > 0)
			            	{
			            		iv.setTag(R.id.l1_data, tempobj.iBigCover);
			            		ImageStore.Instance().SetImageViewBitmap(iv,false);
			            	}
						}
						else
						{
							iv.setVisibility(View.GONE);
						}
					}
					else
					{
						iv.setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.weight = 1;
					// The 6 dp gap goes only before the second image, and only when the first is
					// shown, so a lone banner spans the row with no gap.
					if(j >= 1 && ll.getChildAt(0).getVisibility() == View.VISIBLE)
					{
						lp.leftMargin = GeneralUtil.dip2px(getContext(), 6.0f);
					}
					ll.addView(iv,lp);
				}
				if(bannerCount > 0)
				{
					// widthPixels / bannerCount is integer division done before the float
					// multiply: with 1081 px and two banners, 1081 / 2 = 540, and 540 times a 0.5
					// score gives 270 px. Every view in the row gets this height, hidden ones
					// included.
					int height = (int) (DeviceInfo.DefaultDisplayMetrics().widthPixels / bannerCount * imgRatio);
					for (int j = 0; j < ll.getChildCount(); j++) 
					{
						LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams)ll.getChildAt(j).getLayoutParams();
						tp.height = height;
					}
				}
				LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// i / 2 is the row index, so only rows after the first that hold a banner get the
				// vertical gap.
				if(i / 2 > 0 && bannerCount > 0)
					ll_lp.topMargin = space;
				iFirstSegLl.addView(ll,ll_lp);
			}
		}
    }
	
	private void DoUpdateBannerLayoutForConfigurationChanged()
	{
		if(iFirstSegLl.getChildCount() <= 0)
			return;
		for (int i = 0; i < KNaviFirstCount_v4 / 2; i++) 
		{
			LinearLayout ll = (LinearLayout)iFirstSegLl.getChildAt(i);
			int count = ll.getChildCount();
			int bannerCount = 0;
			float imgRatio = 0.5f;
			for (int j = 0; j < count; j++) 
			{
				AutoNightImageView iv = (AutoNightImageView) ll.getChildAt(j);
				// Hidden views are skipped, so only shown banners count toward the width split and
				// the ratio.
				if(iv.getVisibility() != View.VISIBLE)
					continue;
				imgRatio = ((BookMeta.MBookSimpleInfo)iv.getTag(R.id.l2_data)).iScore;
				bannerCount++;
			}
			if(bannerCount > 0)
			{
				// The full width is used, as in DoLayoutOtherBooks, so with a 1080 px width,
				// two banners and score 0.5 the height is (1080 / 2) * 0.5 = 270 px.
				int height = (int) (DeviceInfo.DefaultDisplayMetrics().widthPixels / bannerCount * imgRatio);
				for (int j = 0; j < ll.getChildCount(); j++) 
				{
					LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams)ll.getChildAt(j).getLayoutParams();
					tp.height = height;
				}
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void DoUpdateOtherBooks(List bkarray)
    {
		int bookCount = bkarray != null ? bkarray.size() : 0;
		int space = GeneralUtil.dip2px(getContext(), KNaviItemYMargin * 2);
		for (int i = 0; i < KNaviFirstCount_v4 / 2; i++) 
		{
			LinearLayout ll = (LinearLayout)iFirstSegLl.getChildAt(i);
			int bannerCount = 0;
			float imgRatio = 0.5f;
			for (int j = 0; j < 2; j++) 
			{
				AutoNightImageView iv = (AutoNightImageView) ll.getChildAt(j);
				if(i * 2 +j >= bookCount)
				{
					iv.setVisibility(View.GONE);
				}
				else
				{
					BookMeta.MBookSimpleInfo tempobj= (BookMeta.MBookSimpleInfo)bkarray.get(i*2+j);
					if(tempobj.iCategoryId == Integer.MAX_VALUE - 1)
					{
						++bannerCount;
						imgRatio = tempobj.iScore;
						// A view hidden by an earlier fill must be switched back on here.
						iv.setVisibility(View.VISIBLE);
						iv.setTag(R.id.l2_data, tempobj);
						if(tempobj.iBigCover != null && tempobj.iBigCover.length() > 0)
						{
							iv.setTag(R.id.l1_data, tempobj.iBigCover);
							ImageStore.Instance().SetImageViewBitmap(iv,false);
			            }
					}
					else
					{
						iv.setVisibility(View.GONE);
					}
				}
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
				lp.weight = 1;
				if(j >= 1 && ll.getChildAt(0).getVisibility() == View.VISIBLE)
				{
					lp.leftMargin = GeneralUtil.dip2px(getContext(), 6.0f);
				}
				else
				{
					// The layout params are reused from the last fill, so a gap left from before
					// is cleared when the first view is now hidden.
					lp.leftMargin = 0;
				}
			}
			if(bannerCount > 0)
			{
				ll.setVisibility(View.VISIBLE);
				int height = (int) (DeviceInfo.DefaultDisplayMetrics().widthPixels / bannerCount * imgRatio);
				for (int j = 0; j < ll.getChildCount(); j++) 
				{
					LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams)ll.getChildAt(j).getLayoutParams();
					tp.height = height;
				}
			}
			// Fresh params replace the row's old ones, so a top gap from an earlier fill is
			// dropped when this row now has no banner.
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(i > 0 && bannerCount > 0)
				ll_lp.topMargin = space;
			ll.setLayoutParams(ll_lp);
		}
    }

	protected void InitView()
	{
		super.InitView();
		iFirstSegLl = (LinearLayout)(findViewById(R.id.navi_first_ll));
		UpdateSkin();
	}
	
	@SuppressWarnings("rawtypes")
	public void SetNaviData(String title,int type,List bookArray,String tips)
	{
		int filled_count = 0;
		if(bookArray == null || (filled_count = bookArray.size()) <= 0)
			return;
		// After a skin change a redraw happens before this call's data is applied.
		if(CommonResource.iCurSkinHashValue != iLastSkinHashValue)
		{
			iLastSkinHashValue = CommonResource.iCurSkinHashValue;
			UpdateSkin();
		}
		filled_count = KNaviFirstCount_v4 <= filled_count ? KNaviFirstCount_v4 : filled_count;
		List bannerBooks = bookArray.subList(0, filled_count);
      	
      	// An empty container means the rows were never built, so they are created; after that they
      	// are only refilled.
      	if(iFirstSegLl.getChildCount() <= 0)
  			DoLayoutOtherBooks(bannerBooks);
  		else
  			DoUpdateOtherBooks(bannerBooks);
	}
	
	public void SetNaviType(int type)
	{
		super.SetNaviType(type);
	}
	
	public void UpdateSkin()
	{
		if(iFirstSegLl.getChildCount() > 0)
		{
			for (int i = 0; i < KNaviFirstCount_v4 / 2; i++) 
			{
				LinearLayout ll = (LinearLayout)iFirstSegLl.getChildAt(i);
				int count = ll.getChildCount();
				for (int j = 0; j < count; j++) 
				{
					AutoNightImageView iv = (AutoNightImageView) ll.getChildAt(j);
					iv.invalidate();
				}
			}
		}
	}

	public void onClick(View v) 
	{
		BookMeta.MBookSimpleInfo tempobj= (BookMeta.MBookSimpleInfo)v.getTag(R.id.l2_data);
		HandleBannerClick(getContext(),tempobj);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Only the heights change here; the rows and their entries stay as they were.
		DoUpdateBannerLayoutForConfigurationChanged();
	}

}
