/*
 * Shows one titled section built from three consecutive slices of a single book list. The first
 * slice becomes banner images laid out two per row, the second becomes detail items, and the third
 * becomes book set entries. SetNaviData cuts iBooks into these slices in order and reapplies the
 * skin when the global skin hash has changed. For each segment it builds views on the first call
 * and refills them on later calls. Banner heights come from the screen width and the banners'
 * iScore and are recomputed on configuration changes. onClick tells the clicked view's kind by
 * identity and class, then opens a list, detail or book set screen, or passes banners to
 * HandleBannerClick.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.activityComm.Activity_BookSet;
import com.fenneLin.activityComm.Cmcc_BsGeneralBooksList;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.imageloader.CoverImageLoader;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class Navi_8_Fragment extends MNaviFragmentAbstract implements View.OnClickListener {
	private TextView iTitleTv;
	private UnderlineTextView iMoreTv;
	private LinearLayout iFirstSegLl;
	/**
	 * Once built, holds exactly KNaviSecondCount_v5 Navi_BookDetailItem children, so
	 * DoUpdateOtherBooks can index them directly.
	 */
	private LinearLayout iSecondItemFl;
	public Navi_8_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Navi_8_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_8_Fragment(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		InitView();
	}

	/**
	 * Builds rows of two image slots. A slot whose book is not a banner, or that lies past the
	 * list end, is GONE, so the other banner takes the whole row.
	 */
	private void DoLayoutFirstSegBooks(List<BookMeta.MBookSimpleInfo> iCurShowBooks){
		int len = iCurShowBooks.size();
		if(len > 0){
			Activity cAct = (Activity)getContext();
			for(int j = 0; j < KNaviFirstCount_v5; j++){
				if(j % 2 == 0){
					LinearLayout mLinear = new LinearLayout(cAct);
					mLinear.setOrientation(LinearLayout.HORIZONTAL);
					// Counts the visible banners in the row. The row's height is computed from
					// this count and from the iScore of the last banner seen, which acts as the
					// height-to-width ratio.
					int shownImgCount = 0;
					float imgRatio = 0.5f;
					for(int k = 0; k < 2; k++){
						AutoNightImageView mImg = new AutoNightImageView(cAct);
						mImg.setScaleType(ImageView.ScaleType.FIT_XY);
						mImg.setPadding(0,0,0,0);
						mImg.setOnClickListener(this);
						if(j + k < len){
							BookMeta.MBookSimpleInfo mInfo = iCurShowBooks.get(j + k);
							// only banner entries are shown in the first segment
							if(mInfo.iCategoryId == 2147483646L){
								shownImgCount++;
								imgRatio = mInfo.iScore;
								mImg.setTag(R.id.LAYOUT_2, mInfo);
								if(mInfo.iBigCover != null && mInfo.iBigCover.length() > 0){
									mImg.setTag(R.id.tag_ext_url, mInfo.iBigCover);
									// A banner without iBigCover stays visible and sized but loads
									// nothing.
									CoverImageLoader.getInstance().displayImage(mImg, false);
								}
							}
							else{
								mImg.setVisibility(View.GONE);
							}
						}
						else{
							mImg.setVisibility(View.GONE);
						}
						LinearLayout.LayoutParams lparam1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						lparam1.weight = 1.0f;
						// The 6 dp gap goes on the second image only when the first is visible, so
						// a lone banner gets no gap.
						if(k == 1 && mLinear.getChildAt(0).getVisibility() == View.VISIBLE){
							lparam1.leftMargin = GeneralUtil.dip2px(getContext(), 6.0f);
						}
						mLinear.addView(mImg, lparam1);
					}
					if(shownImgCount > 0){
						DisplayMetrics mDm = DeviceInfo.DefaultDisplayMetrics();
						// On a display 1080 px wide, where 18 dp is 54 px, two banners with iScore
						// 0.5 get (1026/2)*0.5 = 256 px after integer division and truncation; a
						// single banner gets 513 px.
						int iImgHeight = (int)((mDm.widthPixels - GeneralUtil.dip2px(getContext(),18.0f))/shownImgCount*imgRatio);
						for(int k = 0; k < mLinear.getChildCount(); k++){
							if(mLinear.getChildAt(k).getVisibility() == View.VISIBLE)
								((LinearLayout.LayoutParams)mLinear.getChildAt(k).getLayoutParams()).height = iImgHeight;
						}
					}
					LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					iFirstSegLl.addView(mLinear, lparam);
				}
			}
		}
	}

	/**
	 * Refills the banner slots in place, keeping the heights set at layout or configuration time.
	 * A non-banner entry inside the list is GONE, while a slot beyond the list is INVISIBLE and
	 * keeps its space.
	 */
	private void DoUpdateFirstSegBooks(List<BookMeta.MBookSimpleInfo> iCurShowBooks){
		int len = iCurShowBooks != null?iCurShowBooks.size():0;
		for(int j = 0; j < (KNaviFirstCount_v5/2); j++){
			LinearLayout mLinear = (LinearLayout)iFirstSegLl.getChildAt(j);
			int cc = mLinear.getChildCount();
			for(int k = 0; k < cc; k++){
				AutoNightImageView mImg = (AutoNightImageView)mLinear.getChildAt(k);
				if(j*2 + k < len && iCurShowBooks.get(j*2 + k).iCategoryId == 2147483646L){
					mImg.setVisibility(View.VISIBLE);
					BookMeta.MBookSimpleInfo mInfo = iCurShowBooks.get(j*2 + k);
					mImg.setTag(R.id.LAYOUT_2, mInfo);
					if(mInfo.iBigCover != null && mInfo.iBigCover.length() > 0){
						mImg.setTag(R.id.tag_ext_url, mInfo.iBigCover);
						CoverImageLoader.getInstance().displayImage(mImg, false);
					}
				}
				else if(j*2 + k < len){
					mImg.setVisibility(View.GONE);
				}
				else{
					mImg.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Always creates KNaviSecondCount_v5 items, leaving the unused ones GONE, so later updates
	 * find a fixed number of children. row advances together with j, so the two are equal here.
	 */
	private void DoLayoutOtherBooks(List<BookMeta.MBookSimpleInfo> iCurShowBooks){
		int len = iCurShowBooks.size();
		if(len > 0){
			int row = 0;
			for(int j = 0; j < KNaviSecondCount_v5; j++){
				View mTmpView = null;
				if(j < len){
					mTmpView = NewSecondItem(iCurShowBooks.get(row++));
				}
				else{
					mTmpView = NewSecondItem(null);
					mTmpView.setVisibility(View.GONE);
				}
				iSecondItemFl.addView(mTmpView);
			}
		}
	}

	private void DoUpdateOtherBooks(List<BookMeta.MBookSimpleInfo> iCurShowBooks){
		int len = iCurShowBooks != null?iCurShowBooks.size():0;
		for(int j = 0; j < KNaviSecondCount_v5; j++){
			Navi_BookDetailItem mItem = (Navi_BookDetailItem)iSecondItemFl.getChildAt(j);
			if(j < len){
				mItem.setVisibility(View.VISIBLE);
				mItem.SetNaviData(iCurShowBooks.get(j));
			}
			else{
				mItem.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inflates a detail item and sets its head, description, tail and indicator from inherited
	 * fields before giving it the book. A null book yields a GONE item. The cast requires
	 * iExtParam to be a String or null.
	 */
	private RelativeLayout NewSecondItem(BookMeta.MBookSimpleInfo iBookInfoEx){
		RelativeLayout mBookLayout = (RelativeLayout)((Activity)getContext()).getLayoutInflater().inflate(R.layout.navi_8_item_detail_layout, null);
		Navi_BookDetailItem mDetailItem = (Navi_BookDetailItem)mBookLayout;
		mDetailItem.SetHeadDrawable(iHeadBmp);
		mDetailItem.SetHeadDesc((String)iExtParam, iEmphasisBgColor);
		mDetailItem.SetTailClicked(true);
		mDetailItem.SetTailType(1);
		mDetailItem.SetIndDrawable(iSingleHeadDrawable);
		mDetailItem.setOnClickListener(this);
		mDetailItem.SetNaviData(iBookInfoEx);
		if(null != iBookInfoEx)
			mDetailItem.setVisibility(View.VISIBLE);
		else{
			mDetailItem.setVisibility(View.GONE);
		}
		return mDetailItem;
	}

	@Override
	protected void onConfigurationChanged(
			Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The display width can change with the configuration, for example on rotation, so the
		// banner heights are recomputed.
		DoUpdateBannerLayoutForConfigurationChanged();
	}

	/**
	 * Uses the same height formula as DoLayoutFirstSegBooks, reading each visible banner's iScore
	 * back from its LAYOUT_2 tag. Every image is given that tag before it is made visible.
	 */
	private void DoUpdateBannerLayoutForConfigurationChanged(){
		if(iFirstSegLl.getChildCount() <= 0)
			return;
		int totalLine = KNaviFirstCount_v5 / 2;
		for(int i = 0; i < totalLine; i++){
			LinearLayout mLinear = (LinearLayout)iFirstSegLl.getChildAt(i);
			int cc = mLinear.getChildCount();
			int shownImgCount = 0;
			float imgRatio = 0.5f;
			for(int k = 0; k < cc; k++){
				AutoNightImageView mImg = (AutoNightImageView)mLinear.getChildAt(k);
				if(mImg.getVisibility() == View.VISIBLE){
					// When both images are visible, the second one's iScore decides the ratio.
					imgRatio = ((BookMeta.MBookSimpleInfo)mImg.getTag(R.id.LAYOUT_2)).iScore;
					shownImgCount++;
				}
			}
			if(shownImgCount > 0){
				DisplayMetrics mDm = DeviceInfo.DefaultDisplayMetrics();
				int iImgHeight = (int)((mDm.widthPixels - GeneralUtil.dip2px(getContext(),18.0f))/shownImgCount*imgRatio);
				for(int k = 0; k < cc; k++){
					if(mLinear.getChildAt(k).getVisibility() == View.VISIBLE)
						((LinearLayout.LayoutParams)mLinear.getChildAt(k).getLayoutParams()).height = iImgHeight;
				}
			}
		}
	}

	protected void InitView(){
		super.InitView();
		iTitleTv = (TextView)findViewById(R.id.item_title);
		iMoreTv = (UnderlineTextView)findViewById(R.id.item_more);
		iMoreTv.SetUnderline(false);
		iMoreTv.setClickable(true);
		iMoreTv.setOnClickListener(this);
		iFirstSegLl = (LinearLayout)findViewById(R.id.item_first_seg_layout);
		iSecondItemFl = (LinearLayout)findViewById(R.id.item_second_seg_layout);
		// iThirdItemLl is an inherited field. It is assigned here before UpdateSkin runs.
		iThirdItemLl = (LinearLayout)findViewById(R.id.item_third_seg_layout);
		UpdateSkin();
	}

	public void SetNaviData(String iTitle, int iTypeKey, List<BookMeta.MBookSimpleInfo> iBooks, String iExtPath){
		if(iBooks == null)
			return;
		int len = iBooks.size();
		if(len <= 0){
			return;
		}
		// On a skin change the skin is reapplied before this call's data is shown.
		if(CommonResource.iCurSkinHashValue != iLastSkinHashValue){
			iLastSkinHashValue = CommonResource.iCurSkinHashValue;
			UpdateSkin();
		}
		iTitleTv.setText(iTitle);
		iMoreTv.setTag(iTypeKey);
		// With KNaviFirstCount_v5 = 4, KNaviSecondCount_v5 = 3, KNaviThirdCount = 6 and 10 books,
		// the slices are 0–4, 4–7 and 7–10. The first slice consumes its full count even when some
		// of its entries are not banners and end up hidden.
		int ss = 0;
		int ee = ss + KNaviFirstCount_v5;
		if(ee > len)
			ee = len;
		List<BookMeta.MBookSimpleInfo> iCurShowBooks = iBooks.subList(ss, ee);
		if(iFirstSegLl.getChildCount() <= 0){
			DoLayoutFirstSegBooks(iCurShowBooks);
		}
		else{
			DoUpdateFirstSegBooks(iCurShowBooks);
		}
		// Each slice starts where the previous one ended, so no book appears in two segments.
		ss = ee;
		ee = ss + KNaviSecondCount_v5;
		if(ee > len)
			ee = len;
		iCurShowBooks = iBooks.subList(ss, ee);
		if(iSecondItemFl.getChildCount() <= 0){
			DoLayoutOtherBooks(iCurShowBooks);
		}
		else{
			DoUpdateOtherBooks(iCurShowBooks);
		}

		ss = ee;
		ee = ss + KNaviThirdCount;
		if(ee > len)
			ee = len;
		// When the earlier slices have used up the list, null is passed on to the book set
		// methods.
		iCurShowBooks = null;
		if(ss < len){
			// Copied into an ArrayList, because removing from the subList view would also remove
			// entries from iBooks. Removal runs backwards so that indexes not yet visited stay
			// valid.
			iCurShowBooks = new ArrayList<BookMeta.MBookSimpleInfo>(iBooks.subList(ss, ee));
			// keep only book set entries in the third segment
			for(int j = iCurShowBooks.size() - 1; j >= 0; j--){
				BookMeta.MBookSimpleInfo mInfo = iCurShowBooks.get(j);
				if(mInfo.iCategoryId != 2147483647L){
					iCurShowBooks.remove(j);
				}
			}
		}
		// The third segment is built once with this view as click listener and refilled on later
		// calls.
		if(iThirdItemLl.getChildCount() <= 0){
			LayoutBookSet(iCurShowBooks, this);
		}
		else{
			UpdateBookSet(iCurShowBooks);
		}
	}

	public void SetNaviType(int iType){
		super.SetNaviType(iType);
	}

	/**
	 * When called from InitView no children exist yet, so only the backgrounds and header colors
	 * change. Later calls also invalidate the banners and let each detail item restyle itself.
	 */
	public void UpdateSkin(){
		super.UpdateSkin();
		iFirstSegLl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		iSecondItemFl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		if(null != iThirdItemLl)
			iThirdItemLl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		iTitleTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		iMoreTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		if(iFirstSegLl.getChildCount() > 0){
			int lineCount = KNaviFirstCount_v5 / 2;
			for(int j = 0; j < lineCount; j++){
				LinearLayout mLinear = (LinearLayout)iFirstSegLl.getChildAt(j);
				int cc = mLinear.getChildCount();
				for(int k = 0; k < cc; k++){
					AutoNightImageView mImg = (AutoNightImageView)mLinear.getChildAt(k);
					mImg.invalidate();
				}
			}
		}
		int itemCount = iSecondItemFl.getChildCount();
		for(int j = 0; j < itemCount; j++){
			Navi_BookDetailItem mItem = (Navi_BookDetailItem)iSecondItemFl.getChildAt(j);
			mItem.UpdateSkin();
		}
	}

	@Override
	public void onClick(View v) {
		// iMoreTv is itself an UnderlineTextView, so it must be tested before the instanceof check
		// below.
		if(v == iMoreTv){
			if(iMoreTv.getTag() == null)
				return;
			Bundle mNaviParams = new Bundle();
			mNaviParams.putInt("bookorgtype", Cmcc_BsGeneralBooksList.KBookOrg_Topic_QuanZi);
			mNaviParams.putString("booktypename", iTitleTv.getText().toString());
			mNaviParams.putInt("booktypekey", (Integer)iMoreTv.getTag());
			ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGeneralBooksList.class, mNaviParams);
		}
		else if(v instanceof UnderlineTextView){
			String booktypename = ((UnderlineTextView)v).getText().toString();
			Bundle mNaviParams = new Bundle();
			mNaviParams.putInt("bookorgtype", Cmcc_BsGeneralBooksList.KBookOrg_HotAuthor);
			mNaviParams.putString("booktypename", booktypename);
			Intent mIntent =  new Intent(getContext(), Cmcc_BsGeneralBooksList.class);
			mIntent.putExtras(mNaviParams);
			ActivityStack.getActivityStack().SwitchActivity(mIntent);
		}
		else if(v instanceof AutoNightImageView){
			BookMeta.MBookSimpleInfo mInfo = (BookMeta.MBookSimpleInfo)v.getTag(R.id.LAYOUT_2);
			HandleBannerClick(this.getContext(), mInfo, (Integer)iMoreTv.getTag());
		}
		else if(v instanceof Navi_BookSetItem){
			BookMeta.MBookSimpleInfo mInfo = (BookMeta.MBookSimpleInfo)v.getTag(R.id.JX_BOOKITEM_OBJ);
			Bundle mNaviParams = new Bundle();
			mNaviParams.putInt("default_intent_key", (int)mInfo.iId);
			mNaviParams.putString("default_intent_key2", mInfo.iName);
			// Banner entries link by their own iOrgId with type 0. All others link by the
			// section's type key with type 1.
			mNaviParams.putLong("key_link_id", mInfo.iCategoryId == 2147483646L?mInfo.iOrgId:(Integer)iMoreTv.getTag());
			mNaviParams.putInt("key_link_type", mInfo.iCategoryId == 2147483646L?0:1);
			ActivityStack.getActivityStack().SwitchActivity(Activity_BookSet.class, mNaviParams);

		}
		else{
			// The remaining clicks come from detail items. Book set entries among them are
			// ignored, and the others open the detail screen with the book serialized as JSON.
			BookMeta.MBookSimpleInfo mInfo = (BookMeta.MBookSimpleInfo)v.getTag(R.id.JX_BOOKITEM_OBJ);
			if(mInfo.iCategoryId != 2147483647L){
				Bundle mNaviParams = new Bundle();
				mNaviParams.putString("bookinfo", GeneralUtil.BookInfo2Json(mInfo));
				mNaviParams.putLong("key_link_id", mInfo.iCategoryId == 2147483646L?mInfo.iOrgId:(Integer)iMoreTv.getTag());
				mNaviParams.putInt("key_link_type", mInfo.iCategoryId == 2147483646L?0:1);
				ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, mNaviParams);
			}
		}
	}


}
