/*
 * Shows a titled navigation section in three stacked areas: a top row of cover items, a list of
 * book detail items, and a book-set area. SetNaviData cuts the incoming list in order into up to
 * KNaviFirstCount_v2 top books, then up to KNaviSecondCount_v2 detail books, then up to
 * KNaviThirdCount candidates filtered to book-set entries. Each area builds its children on the
 * first call and rebinds the existing ones on later calls. InitView runs from onFinishInflate and
 * must bind the view fields before UpdateSkin or SetNaviData use them. All taps go to onClick,
 * which picks an activity from the view's type and its JX_BOOKITEM_OBJ tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_BookSet;
import com.fenneLin.activityComm.Cmcc_BsGeneralBooksList;
import com.fenneLin.activityComm.Cmcc_BsRankingBooks;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.imageloader.CoverImageLoader;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class  Navi_2_Fragment extends MNaviFragmentAbstract implements View.OnClickListener {
	
    private TextView iTitleTv;                            //顶部标题
	/**
	 * Besides opening the full list, this label carries the section's typeKey as an Integer tag,
	 * which onClick reads for the list key and for key_link_id.
	 */
	private UnderlineTextView iMoreTv;         			  //“更多”
	
	private LinearLayout iTopRecLl;               //顶行推荐
	/**
	 * After the first layout this holds KNaviSecondCount_v2 children, all of type
	 * Navi_BookDetailItem, and both DoUpdateOtherBooks and UpdateSkin cast each child to that
	 * type.
	 */
	private LinearLayout iSecondItemFl;                   //内容列表
	
	public Navi_2_Fragment(Context cxt) {
        super(cxt);
    }
	
    public Navi_2_Fragment(Context cxt,AttributeSet attr) {
        super(cxt,attr);
    }
    
    public Navi_2_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Builds one top-row item per book and appends it after any existing children. Each
     * item gets its own layout params, because inflating with a null parent leaves it without any.
     */
    private void DoLayoutFirstSegBooks(List books)
    {
    	int itemCount = books.size();
    	if(itemCount > 0)
    	{
        	// The margin is converted from dip to pixels once and shared by every item in the row.
        	int yMargin = GeneralUtil.dip2px(this.getContext(),KNaviItemYMargin);
        	for(int i = 0; i < itemCount; ++i)
       		{
        		LinearLayout one = NewFirstSegItem((BookMeta.MBookSimpleInfo)books.get(i));
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        		lp.bottomMargin=yMargin;
        		
        		// Every item gets the same weight, so the row's spare space along its orientation
        		// is split equally between items.
        		lp.weight = 1.0f;

        		iTopRecLl.addView(one,lp);
        	}
    	}
    }
    
    /**
     * When the list is non-empty this always adds KNaviSecondCount_v2 children, padding with
     * hidden placeholders, so DoUpdateOtherBooks later finds a child at every index. For example,
     * with 2 books and a count of 5, children 0-1 show books and children 2-4 are GONE. An empty
     * list adds nothing, so the next SetNaviData call still sees zero children and lays out again.
     */
    private void DoLayoutOtherBooks(List books)
    {
	    int itemCount_v2 = books.size();
	    if(itemCount_v2 > 0)
	    {
	    	for(int i = 0; i < KNaviSecondCount_v2; ++i)
			{
				RelativeLayout one2;
				
				if(i < itemCount_v2){
	        		one2 = NewSecondItem((BookMeta.MBookSimpleInfo)books.get(i));
				}
				else{
					// A null book yields a GONE placeholder that a later update can fill.
					one2 = NewSecondItem(null);
				}
				iSecondItemFl.addView(one2);
			}
    	}
    }
    
    /**
     * Rebinds the existing top-row children by position. Books past the last child get new
     * children, and children beyond the list keep their previous book.
     */
    private void DoUpdateFirstSegBooks(List books)
    {
    	// A null list counts as zero books, so no child is touched.
    	int count = 0;
	    if(books != null){
	    	count = books.size();
	    }
	    	
    	for(int i = 0; i < count; ++i)
    	{
    		LinearLayout one = (LinearLayout)iTopRecLl.getChildAt(i);
    		if(one == null){
    			// When there are more books than existing children, the rest of the slice is built
    			// as new children and the loop stops. With 3 children and 5 books, indexes 0-2 are
    			// rebound and books 3-4 are appended.
    			DoLayoutFirstSegBooks(books.subList(i, count));
    			break;
    		}
    		BookMeta.MBookSimpleInfo book = (BookMeta.MBookSimpleInfo)books.get(i);
    		one.setTag(R.id.JX_BOOKITEM_OBJ,book);
    		
    		ImageView aniv = (ImageView)one.getChildAt(0);
    		// displayImage receives only the view, so the new cover key is put on the view's tag
    		// first.
    		aniv.setTag(R.id.tag_ext_url,book.iBigCover);
    		CoverImageLoader.getInstance().displayImage(aniv, true);
    		
    		TextView tv = (TextView)one.getChildAt(1);
    		tv.setText(book.iName);
    		
    		tv = (TextView)one.getChildAt(2);
    		tv.setText(book.iCategory);
    	}
    }
    
    /**
     * The children built by DoLayoutOtherBooks are reused by position. Indexes past the list are
     * hidden rather than removed, so the child count stays fixed.
     */
    private void DoUpdateOtherBooks(List books)
    {
	    int count_v2 = 0;
	    if(books != null){
	    	count_v2 = books.size();
	    }
	    	
		for(int i = 0; i < KNaviSecondCount_v2; i++) {
			Navi_BookDetailItem one = (Navi_BookDetailItem)iSecondItemFl.getChildAt(i);
			if(i < count_v2){
				one.setVisibility(View.VISIBLE);
				one.SetNaviData((BookMeta.MBookSimpleInfo)books.get(i));
	       	} else {
				one.setVisibility(View.GONE);
	       	}
		}
	}
	
	/**
	 * The Context must be an Activity, or the cast fails. Child order in the inflated item is
	 * cover, then iName text, then iCategory text; DoUpdateFirstSegBooks and UpdateSkin use the same indexes.
	 */
	private LinearLayout NewFirstSegItem(BookMeta.MBookSimpleInfo book)
	{
		Activity activity = (Activity)this.getContext();
		LinearLayout bookDetailItem = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.navi_book_item, null);
		AutoNightImageView  aniv = (AutoNightImageView)bookDetailItem.getChildAt(0);
		
		bookDetailItem.setTag(R.id.JX_BOOKITEM_OBJ,book);
		bookDetailItem.setOnClickListener(this);
		
		aniv.setTag(R.id.tag_ext_url,book.iBigCover);
		CoverImageLoader.getInstance().displayImage(aniv, true);
		
		TextView textView = (TextView) bookDetailItem.getChildAt(1);
		textView.setTextColor(CommonResource.Instance().iSkinColors[2]);
		textView.setText(book.iName);
		
		TextView textView_v2 = (TextView) bookDetailItem.getChildAt(2);
		textView_v2.setTextColor(CommonResource.Instance().iSkinColors[3]);
		textView_v2.setText(book.iCategory);
		
		return bookDetailItem;
	}
	
	/**
	 * The tail type is 0 here. iExtParam is cast to String, so it must be a String or null. A null
	 * book gives a GONE item that serves as a placeholder.
	 */
	private RelativeLayout NewSecondItem(BookMeta.MBookSimpleInfo book)
	{
		Activity activity = (Activity)this.getContext();
		Navi_BookDetailItem bookDetailItem = (Navi_BookDetailItem)activity.getLayoutInflater().inflate(R.layout.navi_book_detail_item, null);
		bookDetailItem.SetHeadDrawable(iHeadBmp);
		bookDetailItem.SetHeadDesc((String) iExtParam,iEmphasisBgColor);
		bookDetailItem.SetTailClicked(true);
		bookDetailItem.SetTailType(0);
		bookDetailItem.SetIndDrawable(iSingleHeadDrawable);
		bookDetailItem.setOnClickListener(this);
		bookDetailItem.SetNaviData(book);
		if(book != null){
			bookDetailItem.setVisibility(View.VISIBLE);
		}
	    else {
			bookDetailItem.setVisibility(View.GONE);
	    }
		return bookDetailItem;
	}
	
	/**
	 * Builds a two-book variant item with the same head, tail and click setup as NewSecondItem.
	 */
	private View NewSecondItem_v2(BookMeta.MBookSimpleInfo book, BookMeta.MBookSimpleInfo book2)
	{
		Activity activity = (Activity)this.getContext();
		Navi_BookDetailItem_v2 bookDetailItem_v2 = (Navi_BookDetailItem_v2)activity.getLayoutInflater().inflate(R.layout.navi_book_detail_item_v2, null);
		bookDetailItem_v2.SetHeadDrawable(iHeadBmp);
		bookDetailItem_v2.SetHeadDesc((String) iExtParam,iEmphasisBgColor);
		bookDetailItem_v2.SetTailClicked(true);
		bookDetailItem_v2.SetTailType(0);
		bookDetailItem_v2.SetIndDrawable(iSingleHeadDrawable);
		bookDetailItem_v2.setOnClickListener(this);
		bookDetailItem_v2.SetNaviData(book, book2);
		
		return bookDetailItem_v2;
	}

	/**
	 * iThirdItemLl is looked up here before UpdateSkin, which checks it for null. UpdateSkin runs
	 * last, so colors and padding are in place before any data arrives.
	 */
	@Override
	protected void InitView()
	{
		super.InitView();
		iTitleTv = (TextView)this.findViewById(R.id.type_tv);
		iMoreTv = (UnderlineTextView)this.findViewById(R.id.more_tv);
		iMoreTv.SetUnderline(false);
		iMoreTv.setClickable(true);
		iMoreTv.setOnClickListener(this);
		
		iSecondItemFl = (LinearLayout)this.findViewById(R.id.tag_flowlayout);
		
		iThirdItemLl = (LinearLayout)this.findViewById(R.id.book_set);
		iTopRecLl = (LinearLayout)this.findViewById(R.id.first_seg_ll);
		
		UpdateSkin();
	}

	/**
	 * Child views exist only once inflation finishes, which is why the lookups run here rather
	 * than in the constructors.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		InitView();
	}
	
	/**
	 * Reapplies backgrounds and text colors from CommonResource to the containers and to any
	 * children already built. Before the first data the child loops run zero times. Top-row text
	 * indexes 1 and 2 follow the child order that NewFirstSegItem builds.
	 */
	@Override
	public void UpdateSkin()
	{
		super.UpdateSkin();
		
		iTopRecLl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		iSecondItemFl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		if(iThirdItemLl != null){
			iThirdItemLl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		}
		
		// Both values are converted from dip to pixels and apply only to the top row.
		int padding = GeneralUtil.dip2px(2.0f);
		int ypadding = GeneralUtil.dip2px(8.0f);
		iTopRecLl.setPadding(padding, ypadding, padding, ypadding);
		
		iTitleTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		iMoreTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		
		int itemCount = iTopRecLl.getChildCount();
		for(int i = 0; i < itemCount; ++i)
		{
			LinearLayout one = (LinearLayout)iTopRecLl.getChildAt(i);
			TextView tv = (TextView)one.getChildAt(1);
			tv.setTextColor(CommonResource.Instance().iSkinColors[2]);
			tv = (TextView)one.getChildAt(2);
			tv.setTextColor(CommonResource.Instance().iSkinColors[3]);	
		}
		
		itemCount = iSecondItemFl.getChildCount();
		for(int i = 0; i < itemCount; ++i)
		{
			Navi_BookDetailItem one = (Navi_BookDetailItem)iSecondItemFl.getChildAt(i);
			one.UpdateSkin();
		}
	}

	/**
	 * A null or empty list leaves everything unchanged, including the title and the "more" tag.
	 */
	@Override
	public void SetNaviData(String title,int typeKey,List books,String IntroductionPrefix)
	{
		if(books != null){
			int count = books.size();
			if(count > 0){
			
	    		// A skin change re-skins first; title and books are then applied on the same call.
	    		if(CommonResource.iCurSkinHashValue != iLastSkinHashValue){
					iLastSkinHashValue = CommonResource.iCurSkinHashValue;
					
					UpdateSkin();
					
				}
				{
					
					iTitleTv.setText(title);
					iMoreTv.setTag(typeKey);
					
					int fromIndex = 0;
					// The end index is clamped to the list size so subList stays in range. For
					// example, with segment sizes of 3, 4 and 2 and 8 books, the slices are [0,3),
					// [3,7) and [7,8).
					int toIndex = fromIndex+KNaviFirstCount_v2 > count ? count : fromIndex+KNaviFirstCount_v2;
					List segBooks = books.subList(fromIndex,toIndex);
	    			// No children yet means a first build; otherwise the existing row is rebound
	    			// in place.
	    			if(iTopRecLl.getChildCount() <= 0){
	    				DoLayoutFirstSegBooks(segBooks);
	    			}else{
	    				DoUpdateFirstSegBooks(segBooks);
	    			}
					
	    			fromIndex = toIndex;
					toIndex = fromIndex+KNaviSecondCount_v2 > count ? count : fromIndex+KNaviSecondCount_v2;
					segBooks = books.subList(fromIndex,toIndex);
					// segBooks is a subList view, so any reordering done here also reorders the
					// caller's list in that range.
					ReArrangeListData(segBooks);
					
					if(iSecondItemFl.getChildCount() <= 0){
						DoLayoutOtherBooks(segBooks);
		        	}
					else{
						DoUpdateOtherBooks(segBooks);
					}
					
					//其它：只保留书单
					fromIndex = toIndex;
					// If the first two segments already used every book, fromIndex equals count
					// and the book-set area receives null.
					toIndex = fromIndex+KNaviThirdCount > count ? count : fromIndex+KNaviThirdCount;
					
	    			if(fromIndex < count){
	    				segBooks = new ArrayList(books.subList(fromIndex,toIndex));
						// Walks backwards so removals do not shift indexes still to be checked.
						// The slice is a copy, so the caller's books list keeps every element.
						for(int i = segBooks.size()-1; i >= 0; --i)
	    				{
							// Only entries whose iCategoryId equals Integer.MAX_VALUE stay in the book-set
							// slice.
							if(((BookMeta.MBookSimpleInfo)segBooks.get(i)).iCategoryId != 2147483647L){
								segBooks.remove(i);
							}
	    				}
	    			}
					else{
						segBooks = null;
					}
					
	    			// The book-set area follows the same build-once, rebind-afterwards pattern,
	    			// with this view as its click listener.
	    			if(iThirdItemLl.getChildCount() <= 0){
	    				LayoutBookSet(segBooks,this);
	    			}
					else{
	    				UpdateBookSet(segBooks);
	    			}
				}
			}
		}
	}

	@Override
	public void SetNaviType(int naviType)
	{
		super.SetNaviType(naviType);
	}

	@Override
	public void onClick(View v)
	{
	    // iMoreTv is itself an UnderlineTextView, so it has to be tested before the instanceof
	    // UnderlineTextView branch below. It has no tag until SetNaviData has run with data, so a
	    // tap before then is ignored.
	    if(v == iMoreTv){
			if(iMoreTv.getTag() == null)
				return;
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", Cmcc_BsGeneralBooksList.KBookOrg_Topic_QuanZi);
			bundle.putString("booktypename", iTitleTv.getText().toString());
			bundle.putInt("booktypekey", (Integer) iMoreTv.getTag());
			ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGeneralBooksList.class, bundle);
		}
		else if(v instanceof UnderlineTextView){
	        	String str = ((UnderlineTextView)v).getText().toString();
	        	Intent intent = new Intent(this.getContext(), Cmcc_BsRankingBooks.class);
	        	intent.putExtra("default_intent_key", true);
	        	intent.putExtra("default_intent_key2", str);
	        	ActivityStack.getActivityStack().SwitchActivity(intent);
		}
	    else if(v instanceof Navi_BookSetItem){
			BookMeta.MBookSimpleInfo book = (BookMeta.MBookSimpleInfo)v.getTag(R.id.JX_BOOKITEM_OBJ);
	    	Bundle bundle = new Bundle();
			bundle.putInt("default_intent_key",(int)book.iId);
			bundle.putString("default_intent_key2", book.iName);
			bundle.putLong("key_link_id", ((Integer) iMoreTv.getTag()).intValue());
			bundle.putInt("key_link_type", 1);
			ActivityStack.getActivityStack().SwitchActivity(Activity_BookSet.class, bundle);
		}
		else{
			BookMeta.MBookSimpleInfo book = (BookMeta.MBookSimpleInfo)v.getTag(R.id.JX_BOOKITEM_OBJ);
			
			if(book != null){
				// Entries whose iCategoryId equals Integer.MAX_VALUE do nothing here. A view with no book
				// tag is ignored as well.
				if(book.iCategoryId == 2147483647L){
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("bookinfo",GeneralUtil.BookInfo2Json(book));
				bundle.putLong("key_link_id", ((Integer) iMoreTv.getTag()).intValue());
				bundle.putInt("key_link_type", 1);
				ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, bundle);
			}
		}
	}

}
