/*
 * Shows one titled section of up to KNaviFirstCount_v3 books as rows of three cells, with a "more"
 * link above them. SetNaviData trims the list and reapplies the skin when the global skin hash has
 * changed. It then builds the rows on the first call and refills those same rows on later calls,
 * so the view tree is created once and reused. Each cell keeps its book under the R.id.LAYOUT_2
 * tag, and onClick reads it back to open either the book detail screen or the book set screen. The
 * "more" link carries the section's type key as its tag.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.activityComm.Activity_BookSet;
import com.fenneLin.activityComm.Cmcc_BsGeneralBooksList;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.imageloader.CoverImageLoader;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

import java.util.List;

public class Navi_6_Fragment extends MNaviFragmentAbstract implements View.OnClickListener {
	private TextView iTitleTv;
	private UnderlineTextView iMoreTv;
	/**
	 * Holds the row LinearLayouts. A child count of zero is what tells SetNaviData that the rows
	 * still have to be built.
	 */
	private LinearLayout iFirstSegLl;
	public Navi_6_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Navi_6_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_6_Fragment(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		InitView();
	}

	/**
	 * Builds the rows on first use: one horizontal row for every three slots, each row holding
	 * three equally weighted cells inflated from navi_6_item_layout and filled from the front of
	 * the list.
	 */
	private void DoLayoutOtherBooks(List<BookMeta.MBookSimpleInfo> iCurShowBooks){
		int len = iCurShowBooks.size();
		if(len > 0){
			Activity cAct = (Activity)getContext();
			// The row spacing is 1.2 times the item margin, so a margin of 10 dp gives 12 dp
			// between rows.
			final int mBottomMargin = GeneralUtil.dip2px(getContext(), KNaviItemYMargin*1.2f);
			// Only every third index starts a row, so j is the index of the row's first book and j
			// + k is the index of each cell; a count of 6 gives rows at j = 0 and j = 3.
			for(int j = 0; j < KNaviFirstCount_v3; j++){
				if(j % 3 == 0){
					LinearLayout mLinear = new LinearLayout(cAct);
					mLinear.setOrientation(LinearLayout.HORIZONTAL);
					// Stays true only if no cell in the row receives a book, and in that case the
					// whole row is collapsed.
					boolean hide_this_line = true;
					for(int k = 0; k < 3; k++){
						ViewGroup mGrp = (ViewGroup)cAct.getLayoutInflater().inflate(R.layout.navi_6_item_layout, null);
						mGrp.setOnClickListener(this);
						LinearLayout.LayoutParams lparam1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						lparam1.weight = 1.0f;
						mLinear.addView(mGrp, lparam1);
						// Cells past the end of the list are made INVISIBLE rather than GONE, so
						// they keep their width and the filled cells of a short row match the
						// width of cells in full rows. With 4 books, the second row shows book 3
						// and two blank cells.
						if(j + k < len){
							AutoNightImageView mImg = (AutoNightImageView)mGrp.getChildAt(0);
							TextView mTvTitle = (TextView)mGrp.getChildAt(1);
							TextView mTvTag = (TextView)mGrp.getChildAt(2);
							mTvTitle.setTextColor(CommonResource.Instance().iSkinColors[3]);
							BookMeta.MBookSimpleInfo mInfo = iCurShowBooks.get(j + k);
							mGrp.setTag(R.id.LAYOUT_2, mInfo);
							// A non-empty sub name is shown in place of the plain name.
							if(mInfo.iSubName != null && mInfo.iSubName.length() > 0){
								mTvTitle.setText(mInfo.iSubName);
							}
							else{
								mTvTitle.setText(mInfo.iName);
							}
							// book set entry
							if(mInfo.iCategoryId == 2147483647L){
								hide_this_line = false;
								mTvTag.setVisibility(View.VISIBLE);
								mTvTag.setText("\u5408\u8f91");
								mTvTag.setBackgroundColor(iEmphasisBgColor);
								mTvTag.setTextColor(Color.WHITE);
								mImg.setImageResource(R.drawable.pic_hejibg);
								// Book set entries show a fixed placeholder image and skip the
								// cover load below.
								continue;
							}
							else
								mTvTag.setVisibility(View.GONE);
							hide_this_line = false;
							// The big cover is preferred, and the thumbnail is used when it is
							// null or empty. displayImage receives only the view, so the URL has
							// to be set as its tag first.
							if(mInfo.iBigCover != null && mInfo.iBigCover.length() > 0){
								mImg.setTag(R.id.tag_ext_url, mInfo.iBigCover);
							}
							else{
								mImg.setTag(R.id.tag_ext_url, mInfo.iThumb);
							}
							CoverImageLoader.getInstance().displayImage(mImg, true);
						}
						else{
							mGrp.setVisibility(View.INVISIBLE);
						}
					}
					if(hide_this_line){
						mLinear.setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					lparam.bottomMargin = mBottomMargin;
					iFirstSegLl.addView(mLinear, lparam);
				}
			}
		}
	}

	/**
	 * Refills the rows built by DoLayoutOtherBooks without creating views, expecting
	 * KNaviFirstCount_v3/3 rows to exist. Each cell is made visible again before it is filled, and
	 * each row is shown or collapsed anew, because an earlier call may have hidden it.
	 */
	private void DoUpdateOtherBooks(List<BookMeta.MBookSimpleInfo> iCurShowBooks){
		// A null list counts as empty, which makes every cell INVISIBLE and every row GONE.
		int len = iCurShowBooks != null?iCurShowBooks.size():0;
		for(int j = 0; j < (KNaviFirstCount_v3/3); j++){
			LinearLayout mLinear = (LinearLayout)iFirstSegLl.getChildAt(j);
			int cc = mLinear.getChildCount();
			boolean hide_this_line = true;
			ViewGroup mGrp;
			for(int k = 0; k < cc; k++){
				mGrp = (ViewGroup)mLinear.getChildAt(k);
				if(j*3 + k < len){
					mGrp.setVisibility(View.VISIBLE);
					AutoNightImageView mImg = (AutoNightImageView)mGrp.getChildAt(0);
					TextView mTvTitle = (TextView)mGrp.getChildAt(1);
					TextView mTvTag = (TextView)mGrp.getChildAt(2);

					BookMeta.MBookSimpleInfo mInfo = iCurShowBooks.get(j*3 + k);
					mGrp.setTag(R.id.LAYOUT_2, mInfo);
					if(mInfo.iSubName != null && mInfo.iSubName.length() > 0){
						mTvTitle.setText(mInfo.iSubName);
					}
					else{
						mTvTitle.setText(mInfo.iName);
					}
					// book set entry
					if(mInfo.iCategoryId == 2147483647L){
						hide_this_line = false;
						mTvTag.setVisibility(View.VISIBLE);
						mTvTag.setText("\u5408\u8f91");
						mTvTag.setBackgroundColor(iEmphasisBgColor);
						mTvTag.setTextColor(Color.WHITE);
						mImg.setImageResource(R.drawable.pic_hejibg);
						continue;
					}
					else
						mTvTag.setVisibility(View.GONE);
					hide_this_line = false;
					if(mInfo.iBigCover != null && mInfo.iBigCover.length() > 0){
						mImg.setTag(R.id.tag_ext_url, mInfo.iBigCover);
					}
					else{
						mImg.setTag(R.id.tag_ext_url, mInfo.iThumb);
					}
					CoverImageLoader.getInstance().displayImage(mImg, true);
				}
				else{
					mGrp.setVisibility(View.INVISIBLE);
				}
			}
			if(hide_this_line){
				mLinear.setVisibility(View.GONE);
			}
			else{
				mLinear.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Looks up the header and the row container once inflation finishes. SetNaviData and
	 * UpdateSkin dereference these fields, so this must run first.
	 */
	protected void InitView(){
		super.InitView();
		iTitleTv = (TextView)findViewById(R.id.item_title);
		iMoreTv = (UnderlineTextView)findViewById(R.id.item_more);
		iMoreTv.SetUnderline(false);
		iMoreTv.setClickable(true);
		iMoreTv.setOnClickListener(this);
		iFirstSegLl = (LinearLayout)findViewById(R.id.item_first_seg_layout);
		UpdateSkin();
	}

	/**
	 * iExtPath is not used here. A null or empty list returns before the title, tag or rows
	 * change, so the previous content stays on screen.
	 */
	public void SetNaviData(String iTitle, int iTypeKey, List<BookMeta.MBookSimpleInfo> iBooks, String iExtPath){
		if(iBooks == null)
			return;
		int len = iBooks.size();
		if(len <= 0)
			return;
		// If the skin changed since the last call, the skin is reapplied before this call's data
		// is shown.
		if(CommonResource.iCurSkinHashValue != iLastSkinHashValue){
			iLastSkinHashValue = CommonResource.iCurSkinHashValue;
			UpdateSkin();
		}
		iTitleTv.setText(iTitle);
		iMoreTv.setTag(iTypeKey);
		// With 10 books and a count of 6 this takes subList(0, 6); with 4 books it takes
		// subList(0, 4).
		int ss = 0;
		int ee = ss + KNaviFirstCount_v3;
		if(ee > len){
			ee = len;
		}
		List<BookMeta.MBookSimpleInfo> iCurShowBooks = iBooks.subList(ss, ee);
		if(iFirstSegLl.getChildCount() <= 0){
			DoLayoutOtherBooks(iCurShowBooks);
		}
		else{
			DoUpdateOtherBooks(iCurShowBooks);
		}
	}

	public void SetNaviType(int iType){
		super.SetNaviType(iType);
	}

	/**
	 * Called once from InitView before any row exists, so the per-cell loop only runs on later
	 * skin changes.
	 */
	public void UpdateSkin(){
		super.UpdateSkin();
		iFirstSegLl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		if(null != iThirdItemLl)
			iThirdItemLl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		// Padding is set after the background, because setting a background drawable can replace
		// the view's padding with the drawable's own.
		final int mHorzPadding = GeneralUtil.dip2px(2.0f);
		final int mVertPadding = GeneralUtil.dip2px(8.0f);
		iFirstSegLl.setPadding(mHorzPadding, mVertPadding, mHorzPadding, mVertPadding);
		iTitleTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		iMoreTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		if(iFirstSegLl.getChildCount() > 0){
			int lineCount = KNaviFirstCount_v3 / 3;
			for(int j = 0; j < lineCount; j++){
				LinearLayout mLinear = (LinearLayout)iFirstSegLl.getChildAt(j);
				int cc = mLinear.getChildCount();
				for(int k = 0; k < cc; k++){
					ViewGroup mGrp = (ViewGroup)mLinear.getChildAt(k);
					AutoNightImageView mImg = (AutoNightImageView)mGrp.getChildAt(0);
					// Images are only invalidated, not reloaded. Book titles get skin color 3,
					// while the header uses color 4.
					mImg.invalidate();
					TextView mTvTitle = (TextView)mGrp.getChildAt(1);
					mTvTitle.setTextColor(CommonResource.Instance().iSkinColors[3]);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The type key is stored as this tag by SetNaviData; before the first SetNaviData the tag
		// is null and the click does nothing.
		if(v == iMoreTv){
			if(iMoreTv.getTag() == null)
				return;
			Bundle mNaviParams = new Bundle();
			mNaviParams.putInt("bookorgtype", Cmcc_BsGeneralBooksList.KBookOrg_Topic_QuanZi);
			mNaviParams.putString("booktypename", iTitleTv.getText().toString());
			mNaviParams.putInt("booktypekey", (Integer)iMoreTv.getTag());
			ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGeneralBooksList.class, mNaviParams);
		}
		else {
			// Any other view that reaches here is a grid cell carrying its book under LAYOUT_2.
			BookMeta.MBookSimpleInfo mInfo = (BookMeta.MBookSimpleInfo)v.getTag(R.id.LAYOUT_2);
			// Ordinary books open the detail screen with the book as JSON. Book set entries open
			// Activity_BookSet by iId.
			if(mInfo.iCategoryId != 2147483647L){
				Bundle mNaviParams = new Bundle();
				mNaviParams.putString("bookinfo", GeneralUtil.BookInfo2Json(mInfo));
				// The Integer type key is unboxed and widened to long for key_link_id.
				mNaviParams.putLong("key_link_id", (Integer)iMoreTv.getTag());
				mNaviParams.putInt("key_link_type", 1);
				ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, mNaviParams);
			}
			else{
				Bundle mNaviParams = new Bundle();
				mNaviParams.putInt("default_intent_key", (int)mInfo.iId);
				mNaviParams.putString("default_intent_key2", mInfo.iName);
				mNaviParams.putLong("key_link_id", (Integer)iMoreTv.getTag());
				mNaviParams.putInt("key_link_type", 1);
				ActivityStack.getActivityStack().SwitchActivity(Activity_BookSet.class, mNaviParams);
			}
		}
	}

}
