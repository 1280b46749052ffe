/*
 * A book panel with three segments: cover rows at the top, a fixed number of detail rows, and a
 * book-set section. SetNaviData cuts the given list into those segments. On the first call it
 * builds the child views, and on later calls it refreshes the views already there. InitView runs
 * from onFinishInflate and looks up the containers, so it must come before SetNaviData.
 * SetNaviData calls UpdateSkin only when the shared skin hash has changed, and onClick sends each
 * kind of tapped view to its own screen.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activity.R;
import com.fenneLin.activityComm.Activity_BookSet;
import com.fenneLin.activityComm.Cmcc_BsGeneralBooksList;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class Navi_3_Fragment extends MNaviFragmentAbstract implements OnClickListener,MNaviFragment {
	public Navi_3_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Navi_3_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_3_Fragment(Context context) {
		super(context);
	}

	// view
	private TextView iTitleTv;
	private UnderlineTextView iMoreTv;
	private LinearLayout iTopRecLl;

	/**
	 * Holds the second-segment rows; DoUpdateOtherBooks casts every child to Navi_BookDetailItem
	 * by index.
	 */
	private LinearLayout iOtherItemFl;

	// util
	private void DoLayoutFirstSegBooks(List<MBookSimpleInfo> lBooks) {
		// An empty list adds no rows. Each row is appended, so passing only the tail of a list
		// extends the rows already there.
		int lCount = lBooks.size();
		if (lCount > 0) {
			int lYMargin = GeneralUtil.dip2px(getContext(), KNaviItemYMargin);
			for (int i = 0; i < lCount; i++) {
				LinearLayout lRec = NewFirstSegItem(lBooks.get(i));
				LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Weight 1 with MATCH_PARENT width shares the space evenly among the rows, and the
				// bottom margin spaces them apart.
				lLp.weight = 1;
				lLp.bottomMargin = lYMargin;
				iTopRecLl.addView(lRec, lLp);
			}
		}
	}

	/**
	 * Builds KNaviSecondCount_v2 rows whenever there is at least one book. Slots past the end of
	 * the list get a null book and are created GONE, so DoUpdateOtherBooks can later reach every
	 * slot by index.
	 */
	private void DoLayoutOtherBooks(List<MBookSimpleInfo> lBooks) {
		int lCount = lBooks.size();
		if (lCount > 0) {
		    for (int i = 0; i < KNaviSecondCount_v2; i++) {
		        RelativeLayout lRec = i < lCount ? NewSecondItem(lBooks.get(i)):NewSecondItem(null);
				iOtherItemFl.addView(lRec);
			}
		}
	}
    
	/**
	 * Reuses rows made by DoLayoutFirstSegBooks and lays out any rows still missing. Child
	 * 0 is the cover, 1 the name and 2 the third text.
	 */
	private void DoUpdateFirstSegBooks(List<MBookSimpleInfo> lBooks) {
		int lCount = lBooks != null ? lBooks.size() : 0;
		int lChildCount = iTopRecLl.getChildCount();
		if (lCount > lChildCount) {
			// Builds only the missing rows; the loop below then fills every row, including the new
			// ones.
			DoLayoutFirstSegBooks(lBooks.subList(lChildCount, lCount));
		}
		for (int i = 0; i < lCount; i++) {
			LinearLayout lRec = (LinearLayout) iTopRecLl.getChildAt(i);
			MBookSimpleInfo lData = lBooks.get(i);
			lRec.setTag(R.id.JX_BOOKITEM_OBJ, lData);
			
			ImageView lIv = (ImageView) lRec.getChildAt(0);
			lIv.setTag(R.id.img_url, lData.iBigCover);
			ImageStore.Instance().SetImageViewBitmap(lIv, true);
			
			TextView lTv = (TextView) lRec.getChildAt(1);
			lTv.setText(lData.iName);
			
			lTv = (TextView) lRec.getChildAt(2);
			lTv.setText(MapClickCount(lData.iClick, true));
		}
	}

	private void DoUpdateOtherBooks(List<MBookSimpleInfo> lBooks) {
		int lCount = lBooks != null ? lBooks.size() : 0;
				// Walks every slot, not just the books, so slots past the list are hidden rather
				// than left showing old data.
				int count = KNaviSecondCount_v2;
				for (int i = 0; i < count; i++) {
					Navi_BookDetailItem lRec = (Navi_BookDetailItem) iOtherItemFl.getChildAt(i);
					if (i < lCount) {
					    lRec.setVisibility(VISIBLE);
						lRec.SetNaviData(lBooks.get(i));
					} else {
						lRec.setVisibility(GONE);
					}
				}
		
	}

	/**
	 * The context must be an Activity for its inflater. The JX_BOOKITEM_OBJ tag is what onClick reads to
	 * open the book.
	 */
	private LinearLayout NewFirstSegItem(MBookSimpleInfo lBook) {
		LinearLayout lRet = (LinearLayout) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.navi_book_item, null);
		ImageView lIv = (AutoNightImageView) lRet.getChildAt(0);
		lRet.setTag(R.id.JX_BOOKITEM_OBJ, lBook);
		lRet.setOnClickListener(this);
		lIv.setTag(R.id.img_url, lBook.iBigCover);
		ImageStore.Instance().SetImageViewBitmap(lIv, true);
		
		TextView lTv = (TextView) lRet.getChildAt(1);
		// Colour indices 2 and 3 match the ones UpdateSkin applies, so new rows and recoloured
		// rows look the same.
		lTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		lTv.setText(lBook.iName);
		
		lTv = (TextView) lRet.getChildAt(2);
		lTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		lTv.setText(MapClickCount(lBook.iClick, true));
		return lRet;
	}
	
	/**
	 * A null book yields a row that is configured but GONE. iExtParam is cast to String for the
	 * head text.
	 */
	private RelativeLayout NewSecondItem(MBookSimpleInfo lBook) {
	    Navi_BookDetailItem lRet = (Navi_BookDetailItem) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.navi_book_detail_item, null);
	    lRet.SetHeadDrawable(iHeadBmp);
	    lRet.SetHeadDesc((String) iExtParam, iEmphasisBgColor);
	    lRet.SetTailClicked(false);
	    lRet.SetTailType(2);
	    lRet.SetIndDrawable(iSingleHeadDrawable);
	    lRet.setOnClickListener(this);
	    lRet.SetNaviData(lBook);
	    
	    if (lBook != null) {
	        lRet.setVisibility(VISIBLE);
	    } else {
	        lRet.setVisibility(GONE);
	    }
	    return lRet;
	}
	
	/**
	 * Uses the same head, tail and indicator setup as NewSecondItem, but puts two books in one row
	 * and leaves visibility unchanged.
	 */
	private View NewSecondItem_v2(MBookSimpleInfo lBook1, MBookSimpleInfo lBook2){
		Navi_BookDetailItem_v2 lRet = (Navi_BookDetailItem_v2) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.navi_book_detail_item_v2, null);
		lRet.SetHeadDrawable(iHeadBmp);
		lRet.SetHeadDesc((String)iExtParam,iEmphasisBgColor);
		lRet.SetTailClicked(false);
		lRet.SetTailType(2);
		lRet.SetIndDrawable(iSingleHeadDrawable);
		lRet.setOnClickListener(this);
		lRet.SetNaviData(lBook1,lBook2);
		return lRet;
	}
	
	/**
	 * UpdateSkin runs last because it uses iTopRecLl, iOtherItemFl, iTitleTv and iMoreTv, which
	 * are only set by the lookups above it.
	 */
	protected void InitView() {
		super.InitView();
		iTitleTv = (TextView) findViewById(R.id.type_tv);
		iMoreTv = (UnderlineTextView) findViewById(R.id.more_tv);
		iMoreTv.SetUnderline(false);
		iMoreTv.setClickable(true);
		iMoreTv.setOnClickListener(this);

		iTopRecLl = (LinearLayout) findViewById(R.id.first_seg_ll);
		iOtherItemFl = (LinearLayout) findViewById(R.id.tag_flowlayout);

		iThirdItemLl = (LinearLayout) findViewById(R.id.book_set);
		
		UpdateSkin();
	}

	public void SetNaviData(String aName ,int aType, List<MBookSimpleInfo> aBooks, String aExt) {
		// A null or empty list returns without changing the title, the tag or any row.
		if (aBooks == null) {
			return;
		}
		int lCount = aBooks.size();
		if (lCount > 0) {
			// When the skin has changed since the last call, this call repaints first and then
			// shows the name, type and books passed in.
			if (CommonResource.iCurSkinHashValue != iLastSkinHashValue) {
				iLastSkinHashValue = CommonResource.iCurSkinHashValue;
				UpdateSkin();
			}
			{
				iTitleTv.setText(aName);
				
				// The type is boxed into an Integer, which onClick reads back to open the matching
				// list.
				iMoreTv.setTag(aType);
				
				// Each segment end is clamped to lCount. For example, with 3 books and a first
				// segment longer than 3, lEnd becomes 3, and the second and third slices are
				// empty.
				int lStart = 0;
				int lEnd = lStart + KNaviFirstCount_v2;
				lEnd = lEnd > lCount ? lCount : lEnd;
				List<MBookSimpleInfo> lSublist = aBooks.subList(lStart, lEnd);
				if (iTopRecLl.getChildCount() <= 0) {
					DoLayoutFirstSegBooks(lSublist);
				} else {
					DoUpdateFirstSegBooks(lSublist);
				}

				
				// subList returns a view, not a copy, so anything ReArrangeListData does to the
				// order also changes aBooks. When lStart equals lEnd the slice is empty but valid.
				lStart = lEnd;
				lEnd = lStart + KNaviSecondCount_v2;
				lEnd  = lEnd > lCount ? lCount : lEnd;
				lSublist = aBooks.subList(lStart, lEnd);
				
				ReArrangeListData(lSublist);
				
				if (iOtherItemFl.getChildCount() <= 0) {
					DoLayoutOtherBooks(lSublist);
				} else {
					DoUpdateOtherBooks(lSublist);
				}
				
				// When the first two segments use up every book, lStart is not below lCount, and
				// lSublist stays null for LayoutBookSet or UpdateBookSet.
				lStart = lEnd;
				lEnd = lStart + KNaviThirdCount;
				lEnd = lEnd > lCount ? lCount : lEnd;
				lSublist = null;
				if (lStart < lCount) {
					lSublist = new ArrayList<MBookSimpleInfo>(aBooks.subList(lStart, lEnd));
					// only book sets stay in the third segment
					for (int i = lSublist.size()-1; i >= 0; i--) {
						// The loop runs backwards so that remove(i) never shifts a book not yet
						// checked. The slice is a copy, so aBooks keeps every book.
						MBookSimpleInfo lBook = lSublist.get(i);
						// A book in the 0x7FFFFFFFL category is also ignored by the last branch of
						// onClick.
						if (lBook.iCategoryId != 0x7FFFFFFFL) {
							lSublist.remove(i);
						}
					}
				}
				if (iThirdItemLl.getChildCount() <= 0) {
					LayoutBookSet(lSublist,this);
				} else {
					UpdateBookSet(lSublist);
				}
			}
		}

	}

	public void SetNaviType(int aFromWhich) {
		super.SetNaviType(aFromWhich);
	}
	
	public void UpdateSkin() {
		super.UpdateSkin();
		iTopRecLl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		iOtherItemFl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		// findViewById returns null when the layout has no book_set view, hence the check; the
		// other two containers are used without one.
		if (iThirdItemLl != null) {
			iThirdItemLl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		}
        // Only the top segment gets this 2dp horizontal and 8dp vertical padding.
        int lHorzPadding = GeneralUtil.dip2px(2);
        int lVertPadding = GeneralUtil.dip2px(8);
		iTopRecLl.setPadding(lHorzPadding, lVertPadding, lHorzPadding, lVertPadding);
		
		iTitleTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		iMoreTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		
		// Recolours the name (child 1) and the click text (child 2) of rows that already exist,
		// with the same indices NewFirstSegItem uses.
		int lCount = iTopRecLl.getChildCount();
		for (int i = 0; i < lCount; i++) {
			LinearLayout lRec = (LinearLayout) iTopRecLl.getChildAt(i);
			TextView lTv = (TextView) lRec.getChildAt(1);
			lTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
			lTv = (TextView) lRec.getChildAt(2);
			lTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		}
		
		lCount = iOtherItemFl.getChildCount();
		for (int i = 0; i < lCount; i++) {
		    // Detail rows apply the skin themselves.
		    Navi_BookDetailItem lRec = (Navi_BookDetailItem) iOtherItemFl.getChildAt(i);
		    lRec.UpdateSkin();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == iMoreTv) {
			// The tag stays null until SetNaviData has run with at least one book, so a tap before
			// then does nothing.
			if(iMoreTv.getTag() == null)
				return;
			Bundle lBundle = new Bundle();
			lBundle.putInt("bookorgtype", Cmcc_BsGeneralBooksList.KBookOrg_Topic_QuanZi);
			lBundle.putString("booktypename", iTitleTv.getText().toString());
			lBundle.putInt("booktypekey", (Integer) iMoreTv.getTag());
			ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGeneralBooksList.class, lBundle);
		} else if (v instanceof Navi_BookSetItem) {
			// Unlike the last branch, this one does not check the tag for null before reading the
			// id and name.
			MBookSimpleInfo lBook = (MBookSimpleInfo) v.getTag(R.id.JX_BOOKITEM_OBJ);

			Bundle lBundle = new Bundle();
			// The id is narrowed to int before it goes into the Bundle.
			lBundle.putInt("default_intent_key", (int)lBook.iId);
			lBundle.putString("default_intent_key2", lBook.iName);
			ActivityStack.getActivityStack().SwitchActivity(Activity_BookSet.class, lBundle);
		} else {
			MBookSimpleInfo lBook = (MBookSimpleInfo) v.getTag(R.id.JX_BOOKITEM_OBJ);
			// Rows with no book tag and book-set entries are ignored. Any other book is sent to
			// the detail screen as JSON.
			if (lBook != null && lBook.iCategoryId != 0x7FFFFFFFL) {
                Bundle lBundle = new Bundle();

                lBundle.putString("bookinfo", GeneralUtil.BookInfo2Json(lBook));
                ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, lBundle);
			}
		}
	}

	/**
	 * Calls InitView only after the children are inflated, so findViewById can find them.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		InitView();
	}


}
