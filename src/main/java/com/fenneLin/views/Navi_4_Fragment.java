/*
 * Shows a navigation section with a featured first book in a fixed header (cover, name, author,
 * intro), followed by a list of book detail items and a book-set area. SetNaviData binds books[0]
 * to the header views. Starting at index KNaviFirstCount, it then takes up to KNaviSecondCount
 * detail books and up to KNaviThirdCount candidates filtered to book-set entries. Each list area
 * is built on the first call and rebound on later calls. InitView runs from onFinishInflate and
 * must bind the fields before UpdateSkin, SetNaviType or SetNaviData use them. onClick routes taps
 * by view identity, type, id and the JX_BOOKITEM_OBJ tag.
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
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.imageloader.CoverImageLoader;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class Navi_4_Fragment extends MNaviFragmentAbstract implements View.OnClickListener {
	private ImageView iFirstItem_CoverIv; 		  //第一个
    private TextView iFirstItem_NameTv;
    /**
     * The author label is clickable; onClick sends its text as the key for an author book list.
     */
    private UnderlineTextView iFirstItem_AuthorTv;	
    /**
     * Shows the first book's intro, with iExtParam put in front of it when that is set.
     */
    private AlignedTextView iFirstItem_IntroTv;
    private TextView iTitleTv;							  //标题
	private UnderlineTextView iMoreTv;					  //更多
	
	
	private LinearLayout iSecondItemFl;          		  //其它
	
	/**
	 * Header container whose JX_BOOKITEM_OBJ tag holds the featured book; onClick recognises it by
	 * its id.
	 */
	private View iFirstItemRl;
    

	
	public Navi_4_Fragment(Context cxt) {
		super(cxt);
	}
	
    public Navi_4_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Navi_4_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
	
	/**
	 * When the list is non-empty this always adds KNaviSecondCount children, hiding the ones
	 * without a book, so DoUpdateOtherBooks finds a child at each index. An empty list adds
	 * nothing, and a later call lays out again.
	 */
	private void DoLayoutOtherBooks(List books)
	{
		int itemCount_v2 = books.size();
		if(itemCount_v2 > 0)
		{
		   	for(int i = 0; i < KNaviSecondCount; ++i)
			{
	       		View one2;
				if(i < itemCount_v2){
					one2 = NewSecondItem((BookMeta.MBookSimpleInfo)books.get(i));
        		}
        		else{
					one2 = NewSecondItem(null);one2.setVisibility(View.GONE);
        		}
        		iSecondItemFl.addView(one2);
	        }
    	}    	
    }
	
	/**
	 * Rebinds the fixed set of children by position. Null counts as zero books, which hides every
	 * child.
	 */
	private void DoUpdateOtherBooks(List books)
	{
	    int count_v2 = 0;
		if(books != null){
			count_v2 = books.size();
		}
		for(int i = 0; i < KNaviSecondCount; i++) {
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
	 * The tail type is 1 here. iExtParam is cast to String, so it must be a String or null. A null
	 * book yields a GONE placeholder.
	 */
	private RelativeLayout NewSecondItem(BookMeta.MBookSimpleInfo book)
	{
		Activity activity = (Activity)this.getContext();
		Navi_BookDetailItem bookDetailItem = (Navi_BookDetailItem)activity.getLayoutInflater().inflate(R.layout.navi_book_detail_item, null);
		bookDetailItem.SetHeadDrawable(iHeadBmp);
		bookDetailItem.SetHeadDesc((String) iExtParam,iEmphasisBgColor);
		bookDetailItem.SetTailClicked(true);
		bookDetailItem.SetTailType(1);
		bookDetailItem.SetIndDrawable(iSingleHeadDrawable);
		bookDetailItem.setOnClickListener(this);
		bookDetailItem.SetNaviData(book);
		if(book != null){
			bookDetailItem.setVisibility(View.VISIBLE);
		}
		else{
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
		bookDetailItem_v2.SetTailType(1);
		bookDetailItem_v2.SetIndDrawable(iSingleHeadDrawable);
		bookDetailItem_v2.setOnClickListener(this);
		bookDetailItem_v2.SetNaviData(book, book2);
		
		return bookDetailItem_v2;	
	}

	/**
	 * Looks up the header, title and list views and routes header, author and "more" taps to
	 * onClick. iThirdItemLl is bound before UpdateSkin, which checks it for null.
	 */
	@Override
	protected void InitView()
	{
		super.InitView();
		iFirstItemRl = this.findViewById(R.id.first_item_rl);
		iFirstItemRl.setOnClickListener(this);
		
		iTitleTv = (TextView)this.findViewById(R.id.type_tv);
		iMoreTv = (UnderlineTextView)this.findViewById(R.id.more_tv);
		iMoreTv.SetUnderline(false);
		iMoreTv.setClickable(true);
		iMoreTv.setOnClickListener(this);
		
		iFirstItem_CoverIv = (ImageView)this.findViewById(R.id.first_cover_iv);
		iFirstItem_NameTv = (TextView)this.findViewById(R.id.first_name_tv);
		iFirstItem_AuthorTv = (UnderlineTextView)this.findViewById(R.id.first_author_tv);
		iFirstItem_AuthorTv.SetUnderline(false);
		iFirstItem_AuthorTv.setOnClickListener(this);
		
		iFirstItem_IntroTv = (AlignedTextView)this.findViewById(R.id.first_intro_tv);
		iFirstItem_IntroTv.setBigCharCountAndSize(6, 4);
		
		iSecondItemFl = (LinearLayout)this.findViewById(R.id.tag_flowlayout);
		
	    iThirdItemLl = (LinearLayout)this.findViewById(R.id.book_set);
		
		UpdateSkin();
	}

	/**
	 * Child lookups need a finished inflation, so InitView runs here rather than in the
	 * constructors.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		InitView();
	}
	
	/**
	 * Re-skins the containers, the header text colors and any detail children already built.
	 * Before the first data the child loop runs zero times.
	 */
	@Override
	public void UpdateSkin()
	{
		super.UpdateSkin();
		iFirstItem_IntroTv.setBigCharTextColor(0xff | (0xffffffff));
		iFirstItemRl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		
		iSecondItemFl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		if(iThirdItemLl != null){
			iThirdItemLl.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		}
		
		
		// The dip values are converted to pixels and applied only to the header container.
		int padding = GeneralUtil.dip2px(6.0f);
		int ypadding = GeneralUtil.dip2px(8.0f);
		iFirstItemRl.setPadding(padding, ypadding, padding, ypadding);
		
		iTitleTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		iMoreTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		
		iFirstItem_NameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		iFirstItem_IntroTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		
		int itemCount = iSecondItemFl.getChildCount();
		
		for(int i = 0; i < itemCount; ++i)
		{
			Navi_BookDetailItem one = (Navi_BookDetailItem)iSecondItemFl.getChildAt(i);
			one.UpdateSkin();
		}
	}

	/**
	 * A null or empty list leaves the header, title and lists unchanged.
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
					
					BookMeta.MBookSimpleInfo book = (BookMeta.MBookSimpleInfo)books.get(0);
					iFirstItemRl.setTag(R.id.JX_BOOKITEM_OBJ, book);
					// The name falls back from iSubName to iName when iSubName is null or empty. The cover key below
					// likewise falls back from iBigCover to iThumb.
					if(book.iSubName != null && book.iSubName.length() > 0){
						iFirstItem_NameTv.setText(book.iSubName);
					}
					else{
						iFirstItem_NameTv.setText(book.iName);
					}				
				
					iFirstItem_AuthorTv.setText(book.iAuthor);
				
				    // Plain string concatenation, so the prefix is joined directly to the intro
				    // with no separator.
				    if(iExtParam != null){
				    	iFirstItem_IntroTv.setText(iExtParam + book.iIntro);
					}
				    else{
				    	iFirstItem_IntroTv.setText(book.iIntro);
					}
					if(book.iBigCover != null && book.iBigCover.length() > 0){
						iFirstItem_CoverIv.setTag(R.id.tag_ext_url,book.iBigCover);
					}
					else{
						iFirstItem_CoverIv.setTag(R.id.tag_ext_url,book.iThumb);
					}
				
					CoverImageLoader.getInstance().displayImage(iFirstItem_CoverIv, true);
				
	    			// The detail slice is clamped to the list size. If KNaviFirstCount were 1 and
	    			// KNaviSecondCount 4, then 3 books would give the slice [1,3). The book-set
	    			// step would then start at 3, which equals count, and would get null.
	    			int fromIndex = KNaviFirstCount;
	    			int toIndex = fromIndex+KNaviSecondCount > count ? count : fromIndex+KNaviSecondCount;
	    			
					List segBooks = books.subList(fromIndex,toIndex);
	    			// segBooks is a subList view, so any reordering done here changes the caller's
	    			// list in that range.
	    			ReArrangeListData(segBooks);
	    			
	    			if(iSecondItemFl.getChildCount() <= 0){
	    				DoLayoutOtherBooks(segBooks);
	    			}
	    			else{
	    				DoUpdateOtherBooks(segBooks);
	    			}
					
	    			//其它：只保留书单
	    			fromIndex = toIndex;
	    			toIndex = fromIndex+KNaviThirdCount > count ? count : fromIndex+KNaviThirdCount;
	    			if(fromIndex < count){
	    				segBooks = new ArrayList(books.subList(fromIndex,toIndex));
	    				// Walks backwards so removals do not shift unchecked indexes. The slice is a
	    				// copy, so the caller's books list keeps every element.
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
					// The book-set area is built once with this view as its click listener, then
					// rebound on later calls.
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

	/**
	 * Runs after super so the intro view picks up the iEmphasisBgColor value that super left
	 * behind.
	 */
	@Override
	public void SetNaviType(int naviType)
	{
		super.SetNaviType(naviType);
		
		iFirstItem_IntroTv.setEmphasisBgColor(iEmphasisBgColor);
	}

	@Override
	public void onClick(View v)
	{
	    // iMoreTv and the author label are both UnderlineTextViews, so iMoreTv must be matched
	    // first. The author label then falls into the next branch and opens the author's book
	    // list. A tap on "more" before any data has set its tag is ignored.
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
	        	Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", Cmcc_BsGeneralBooksList.KBookOrg_HotAuthor);
			bundle.putString("booktypename",str);
	        	Intent intent = new Intent(this.getContext(),Cmcc_BsGeneralBooksList.class);
	        	intent.putExtras(bundle);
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
		else if(v.getId() == R.id.first_item_rl){
			BookMeta.MBookSimpleInfo book = (BookMeta.MBookSimpleInfo)v.getTag(R.id.JX_BOOKITEM_OBJ);
			
			Bundle bundle = new Bundle();
			bundle.putString("bookinfo",GeneralUtil.BookInfo2Json(book));
			bundle.putLong("key_link_id", ((Integer) iMoreTv.getTag()).intValue());
			bundle.putInt("key_link_type", 1);
			ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, bundle);
		}
		else{
			BookMeta.MBookSimpleInfo book = (BookMeta.MBookSimpleInfo)v.getTag(R.id.JX_BOOKITEM_OBJ);
			
			if(book != null){
				// Entries whose iCategoryId equals Integer.MAX_VALUE ignore taps here.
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
