/*
 * Shows a two-tab book recommendation panel. SetNaviData takes a list of navigation items, labels
 * up to two title views and lays out the books of the selected item. Each item's book list is
 * split in two: the first KNaviFirstCount_v2 books go into cover tiles in iFirstSegLl, which are
 * built once and then refreshed in place, and the rest go to the inner list through a
 * CommonAdapter backed by LocalListHolderView. Tapping a title switches iCurIndex and lays the
 * books out again; tapping a tile or row opens the book detail screen, and the more link opens the
 * full list for the current item. InitView runs from onFinishInflate and binds the views that
 * every later call uses, so it has to run before SetNaviData.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.activity.R;
import com.fenneLin.activityComm.BookStore;
import com.fenneLin.activityComm.Cmcc_BsGeneralBooksList;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.adapter.CommonAdapter;
import com.fenneLin.adapter.ViewHolderModel;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class Navi_10_Fragment extends MNaviFragmentAbstract implements OnClickListener, OnItemClickListener, MNaviFragment {

	private LinearLayout iFirstSegLl;
	private InnerNotScrollListView iInnerListView;
	private UnderlineTextView iMoreTv;
	/**
	 * Selected tab, used as an index into both iNaviItemList and iTitleTv; it is only ever set to
	 * 0 or 1 and is reset to 0 by every non-empty SetNaviData.
	 */
	private int iCurIndex = 0;
	private TextView[] iTitleTv;
	/**
	 * Holds MCmccNaviItemInfo entries and is replaced whole by SetNaviData; onClick and
	 * DoLayoutBooks read the entry at iCurIndex.
	 */
	private List iNaviItemList;
	/**
	 * Set in InitView to 16 for unselected titles and 18 for the selected one.
	 */
	private int iTextSize, iFocusTextSize;

	public Navi_10_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Navi_10_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_10_Fragment(Context context) {
		super(context);
	}

	/**
	 * Splits the current item's books at KNaviFirstCount_v2. For example, with a first count of 3
	 * and 5 books, the tiles get books 0 to 2 and the list gets 3 and 4; with 2 books, two tiles
	 * are filled, the third is hidden and the list is emptied. A null or empty book list returns
	 * early, so the previous tab's books stay on screen.
	 */
	private void DoLayoutBooks() {
		BookMeta.MCmccNaviItemInfo pNaviItemInfo = (BookMeta.MCmccNaviItemInfo) iNaviItemList.get(iCurIndex);
		if (pNaviItemInfo.iBookList != null) {
			int iSize = pNaviItemInfo.iBookList.size(), iFetchCount = 0;
			if (iSize > 0) {
				// Caps the tile count at the list size so the subList call stays in range.
				if ((iFetchCount += KNaviFirstCount_v2) > iSize)
					iFetchCount = iSize;
				List FstSegBookList = pNaviItemInfo.iBookList.subList(0, iFetchCount);
				// Tiles are inflated only on the first layout; after that the existing children
				// are reused, so the row must already hold KNaviFirstCount_v2 children.
				if (iFirstSegLl.getChildCount()<=0)
					DoLayoutFirstSegBooks(FstSegBookList);
				else 
					DoUpdateFirstSegBooks(FstSegBookList);
				
				// Books beyond the first segment go into the inner list; a tab with none empties it
				if (iSize > KNaviFirstCount_v2) {
					List SndSegBookList = pNaviItemInfo.iBookList.subList(KNaviFirstCount_v2, iSize);
					DoLayoutBooks(SndSegBookList);
				} else
					DoLayoutBooks(new ArrayList());
			}
		}
	}
	
	/**
	 * Reuses the existing adapter by swapping its holder's list and notifying it; only the first
	 * call creates the adapter with the row layout.
	 */
	private void DoLayoutBooks(List BookList) {
		CommonAdapter pAdapter = (CommonAdapter) iInnerListView.getAdapter();
		if (pAdapter != null) {
			LocalListHolderView pHolder = (LocalListHolderView) pAdapter.iHolder;
			pHolder.list = BookList;
			pAdapter.notifyDataSetChanged();
		} else {
			LocalListHolderView pHolderView = new LocalListHolderView(getContext(), BookList);
			pAdapter = new CommonAdapter(pHolderView, R.layout.ydx_cmcc_custom_book_item);
			iInnerListView.setAdapter(pAdapter);
		}

	}
	
	/**
	 * Always adds exactly KNaviFirstCount_v2 children, padding with invisible placeholders so that
	 * DoUpdateFirstSegBooks can later index every slot; an empty list adds nothing.
	 */
	private void DoLayoutFirstSegBooks(List BookList) {
		int iSize = BookList.size();
		if (iSize > 0) {
			for (int i=0; i<KNaviFirstCount_v2; i++) {
				LinearLayout pItem = null;
				if (i < iSize)
					pItem = NewSecondItem((BookMeta.MBookSimpleInfo) BookList.get(i));
				else 
					pItem = NewSecondItem(null);

				android.widget.LinearLayout.LayoutParams pLayoutParams = new android.widget.LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Weight 1 on every tile splits the row width evenly, and invisible placeholders
				// still take their share.
				pLayoutParams.weight = 1;
				iFirstSegLl.addView(pItem, pLayoutParams);
			}
		}
	}
	
	/**
	 * Placeholders that were created with no book get their tag, listener and cover here once they
	 * are filled. INVISIBLE rather than GONE keeps the width of empty slots.
	 */
	private void DoUpdateFirstSegBooks(List BookList) {
		int iSize = 0;
		if (BookList != null) {
			iSize = BookList.size();
		}
		for (int i=0; i<KNaviFirstCount_v2; i++) {
			LinearLayout pChildLl = (LinearLayout) iFirstSegLl.getChildAt(i);
			if (i < iSize){
				pChildLl.setVisibility(View.VISIBLE);
				BookMeta.MBookSimpleInfo pBookInfo = ((BookMeta.MBookSimpleInfo) BookList.get(i));
				pChildLl.setTag(R.id.ListItemEntity,  pBookInfo);
				pChildLl.setOnClickListener(this);
				// Child 0 of the tile layout is expected to be the cover ImageView; ImageStore
				// loads the image from the URL stored under BitmapUrl.
				ImageView pCoverImg = (ImageView) pChildLl.getChildAt(0);
				pCoverImg.setTag(R.id.BitmapUrl,  pBookInfo.iBigCover);
				ImageStore.Instance().SetImageViewBitmap(pCoverImg, true);
			}
			else 
				pChildLl.setVisibility(View.INVISIBLE);
		}
	} 
	
	/**
	 * Inflates one cover tile. A null book yields an invisible tile with no tag or listener, which
	 * keeps it out of the LinearLayout branch of onClick.
	 */
	private LinearLayout NewSecondItem(BookMeta.MBookSimpleInfo pBookInfo) {
		LinearLayout pSecondItem = (LinearLayout) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.ydx_cmcc_second_category_item2, null);
		ImageView pCoverImg = (ImageView) pSecondItem.getChildAt(0);
		if (pBookInfo != null) {
			pSecondItem.setTag(R.id.ListItemEntity, pBookInfo);
			pSecondItem.setOnClickListener(this);
			pCoverImg.setTag(R.id.BitmapUrl, pBookInfo.iBigCover);
			ImageStore.Instance().SetImageViewBitmap(pCoverImg, true);
		} else 
			pSecondItem.setVisibility(View.INVISIBLE);
		return pSecondItem;
	}
	
	/**
	 * Needs the child views to exist, so it is called from onFinishInflate. The title sizes are
	 * assigned before UpdateSkin, which applies them.
	 */
	protected void InitView() {
		iTextSize = 16;
		iFocusTextSize = 18;
		
		iTitleTv = new TextView[2];
		iTitleTv[0] = (TextView) findViewById(R.id.town_first_season);
		iTitleTv[0].setOnClickListener(this);
		iTitleTv[1] = (TextView) findViewById(R.id.town_second_season);
		iTitleTv[1].setOnClickListener(this);

		iMoreTv = (UnderlineTextView) findViewById(R.id.town_more_tv);
		iMoreTv.SetUnderline(false);
		iMoreTv.setClickable(true);
		iMoreTv.setOnClickListener(this);
		
		iFirstSegLl = (LinearLayout) findViewById(R.id.town_first_segment_ll);
		iInnerListView = (InnerNotScrollListView) findViewById(R.id.town_second_segment_lv);
		iInnerListView.setOnItemClickListener(this);
		
		UpdateSkin();
	}

	@Override
	public void SetNaviData(List NaviItemList) {
		if (NaviItemList != null) {
			int iSize = NaviItemList.size();			
			if (iSize > 0) {
				// After a skin change the skin is refreshed before the data is applied
				if (CommonResource.iCurSkinHashValue != iLastSkinHashValue) {
					iLastSkinHashValue = CommonResource.iCurSkinHashValue;
					UpdateSkin();
				}
				{
					// New data always reselects the first tab.
					iCurIndex = 0;
					iNaviItemList = NaviItemList;
					// Only two title slots exist, so items past the second never get a title; a
					// missing second item hides its title with GONE.
					for (int i=0; i<2; i++) {
						if (i < iSize) {
							BookMeta.MCmccNaviItemInfo pNaviItem = (BookMeta.MCmccNaviItemInfo)iNaviItemList.get(i);
							iTitleTv[i].setText(pNaviItem.iName);
							iTitleTv[i].setVisibility(View.VISIBLE);
						} else 
							iTitleTv[i].setVisibility(View.GONE);
						
						// Uses the same selected (skin color 4, focus size) and unselected (skin
						// color 10, normal size) styling as UpdateSkin and onClick.
						if (i == iCurIndex) {
							iTitleTv[i].setTextColor(CommonResource.Instance().iSkinColors[4]);
							iTitleTv[i].setTextSize(iFocusTextSize);
						} else {
							iTitleTv[i].setTextColor(CommonResource.Instance().iSkinColors[10]);
							iTitleTv[i].setTextSize(iTextSize);
						}
					}
					
					DoLayoutBooks();
				}

			}
		}
	}

	@Override
	public void SetNaviType(int iType) {
		super.SetNaviType(iType);
	}

	/**
	 * Reapplies skin resources: the segment background goes on the parent of iFirstSegLl, and the
	 * title styles are recomputed from iCurIndex.
	 */
	@Override
	public void UpdateSkin() {
		((View) iFirstSegLl.getParent()).setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		for (int i=0; i<iTitleTv.length; i++)
		{
			if (i == iCurIndex)
			{
				iTitleTv[i].setTextColor(CommonResource.Instance().iSkinColors[4]);
				iTitleTv[i].setTextSize(iFocusTextSize);
			}
			else 
			{
				iTitleTv[i].setTextColor(CommonResource.Instance().iSkinColors[10]);
				iTitleTv[i].setTextSize(iTextSize);
			}
		}
		iMoreTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		InitView();
	}

	@Override
	public void onClick(View v) {
		// The checks run in order: the more link first, then tiles (the only LinearLayouts given
		// this listener), and any other view is compared against the two titles.
		if (v == iMoreTv) {
			BookMeta.MCmccNaviItemInfo pNaviItem = (BookMeta.MCmccNaviItemInfo) iNaviItemList.get(iCurIndex);
			Bundle pBundle = new Bundle();
			// Opens the general list filtered by the current item's id and name, with the CP
			// organisation type.
			pBundle.putInt("bookorgtype", Cmcc_BsGeneralBooksList.KBookOrg_CP);
			pBundle.putString("booktypename", pNaviItem.iName);
			pBundle.putInt("booktypekey", pNaviItem.iId);
			ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGeneralBooksList.class, pBundle);
		} else if (v instanceof LinearLayout) {
			BookMeta.MBookSimpleInfo pBookInfo = (BookMeta.MBookSimpleInfo) v.getTag(R.id.ListItemEntity);
			// A book whose iCategoryId equals Integer.MAX_VALUE does not open the detail screen.
			if (pBookInfo.iCategoryId != Integer.MAX_VALUE) {
				Bundle pBundle = new Bundle();
				pBundle.putString("bookinfo", GeneralUtil.BookInfo2Json(pBookInfo));
				ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, pBundle);
			}
		} else {
			if (v == iTitleTv[0]) {
				// Tapping the title that is already selected does nothing. Otherwise the old title
				// is restyled, the new one is highlighted and the books are laid out for the new
				// index.
				if (iCurIndex != 0) {
					iTitleTv[iCurIndex].setTextColor(CommonResource.Instance().iSkinColors[10]);
					iTitleTv[iCurIndex].setTextSize(iTextSize);
					iCurIndex = 0;
					iTitleTv[iCurIndex].setTextColor(CommonResource.Instance().iSkinColors[4]);
					iTitleTv[iCurIndex].setTextSize(iFocusTextSize);
					DoLayoutBooks();
				}
			} else if (v == iTitleTv[1]) {
				if (iCurIndex != 1) {
					iTitleTv[iCurIndex].setTextColor(CommonResource.Instance().iSkinColors[10]);
					iTitleTv[iCurIndex].setTextSize(iTextSize);
					iCurIndex = 1;
					iTitleTv[iCurIndex].setTextColor(CommonResource.Instance().iSkinColors[4]);
					iTitleTv[iCurIndex].setTextSize(iFocusTextSize);
					DoLayoutBooks();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the holder's list, which holds only the second segment, so row 0 is
		// the book at KNaviFirstCount_v2 in the item's full list.
		CommonAdapter pAdapter = (CommonAdapter) iInnerListView.getAdapter();
		LocalListHolderView pHolderView = (LocalListHolderView) pAdapter.iHolder;
		BookMeta.MBookSimpleInfo pBookInfo = (BookMeta.MBookSimpleInfo) pHolderView.list.get(position);
		Bundle pBundle = new Bundle();
		pBundle.putString("bookinfo", GeneralUtil.BookInfo2Json(pBookInfo));
		ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, pBundle);
	}
	
	/**
	 * Plays two roles: the instance built with a list feeds the adapter, while instances built
	 * with no arguments hold the two text views of a single row.
	 */
	class LocalListHolderView extends ViewHolderModel {
		private TextView iBookNameTv, iDescTv;

		public LocalListHolderView(Context context, List list) {
			super(context, list);
		}

		@Override
		public ViewHolderModel InitViewHoler(View view, int position) {
			// Each new row holder also sets the row's selector background and its skin text
			// colors, so these are fixed when the holder is created.
			view.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector, false));
			LocalListHolderView pHolder = new LocalListHolderView();
			pHolder.iBookNameTv = (TextView) view.findViewById(R.id.ydx_cmcc_top11_bookname);
			pHolder.iBookNameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
			pHolder.iDescTv = (TextView) view.findViewById(R.id.book_short_desc_tv);
			pHolder.iDescTv.setTextColor(CommonResource.Instance().iSkinColors[3]);

			return pHolder;
		}

		@Override
		public void SetViewHolerValues(int position, Object o) {
			BookMeta.MBookSimpleInfo entity = (BookMeta.MBookSimpleInfo) o;
			// Row title is "category | subname", falling back to the book name when iSubName is
			// null or empty; a category missing from iBookCatNameMap shows the fixed fallback
			// label.
			if (null != entity.iSubName && entity.iSubName.length() > 0)
				iBookNameTv.setText(String.format("%s | %s", BookStore.iBookCatNameMap.containsKey(entity.iCategory)?BookStore.iBookCatNameMap.get(entity.iCategory):"综合",
						entity.iSubName));
			else
				iBookNameTv.setText(String.format("%s | %s", BookStore.iBookCatNameMap.containsKey(entity.iCategory)?BookStore.iBookCatNameMap.get(entity.iCategory):"综合",
						entity.iName));
			iDescTv.setText(entity.iAuthor);
		}

		/**
		 * Per-row holders pass nulls to the superclass because only the adapter-level instance
		 * carries the context and list.
		 */
		public LocalListHolderView() {
			super(null, null);
		}

	}

}
