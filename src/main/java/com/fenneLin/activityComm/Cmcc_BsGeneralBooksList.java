/*
 * Shows one list of bookstore books, chosen by a request type, numeric key and display name taken
 * from the launching intent. onCreate and onNewIntent read these, set the header text and load
 * with refresh true; pulls and taps on the empty view load again with refresh false.
 * GetBookListData sends the matching CmccBookstore request with this activity as listener, and
 * replies come back through OnNewDataArrived. Non-empty results are appended to iOrgBooksInfoList,
 * from which the adapter's whole list is rebuilt.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.adapter.DataHolderView;
import com.fenneLin.adapter.SimpleBookNaviAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.bookstore.CmccBookstore$MGetGeneralBookListParam;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class Cmcc_BsGeneralBooksList extends BookstoreCmccBase implements OnRefreshListener {
	public static final int KBookOrg_Tag = 1;
	public static final int KBookOrg_Search = 2;
	public static final int KBookOrg_HotAuthor = 3;
	public static final int KBookOrg_Category = 4;
	public static final int KBookOrg_Board = 5;
	public static final int KBookOrg_Privilege = 6;
	public static final int KBookOrg_Topic_QuanZi = 7;
	//KBookOrg_CP时 iBookTypeKey代表的是品牌id
	public static final int KBookOrg_CP = 8;
	
	public static final String KBookExtraInfo = "booktypekey";
	public static final String KBookExtraName = "booktypename";
	public static final String KBookOrgType = "bookorgtype";
	/**
	 * Holds one of the KBookOrg_ values and picks both the request and the header label; a value
	 * outside 1 to 8 gets the topic header but sends no request.
	 */
	int iRequestType;
	String iBookTypeName;
	int iBookTypeKey;
	PullToRefreshListView iListView;
	private NetRequestEmptyView iEmptyView;
	/**
	 * Raw books gathered across pages. It stays null until the first non-empty reply and is reset
	 * to null on refresh; its size is the offset for topic and CP paging.
	 */
	private List iOrgBooksInfoList;
	/**
	 * With aIsRefresh true the shown list and the gathered books are cleared first, so the next
	 * reply starts a fresh list. With false the request continues after what is already shown.
	 */
	private void GetBookListData(boolean aIsRefresh) {
		SimpleBookNaviAdapter adapter=(SimpleBookNaviAdapter) iListView.getInnerAdapter();
		if (adapter!=null&&aIsRefresh) {
			adapter.iHolder.list.clear();
			iOrgBooksInfoList=null;
			adapter.notifyDataSetChanged();
		}
		if (iRequestType==KBookOrg_Category) {
			CmccBookstore.GetInstance().GetSubCategoryBooks(iBookTypeKey, aIsRefresh,this);
		}
		else if (iRequestType==KBookOrg_Board) {
			CmccBookstore.GetInstance().GetBoardBookList(iBookTypeKey, aIsRefresh,this);
		}
		else if (iRequestType==KBookOrg_Tag||iRequestType==KBookOrg_Search) {
			// Tag and search both look books up by name, not by key. The reply is not paged: it holds
			// every match, so once books are shown a pull has no more to fetch.
			if (!aIsRefresh&&iOrgBooksInfoList!=null)
				OnNewDataArrived(CmccBookstore.KRequestId_BookListBySearch, Integer.MIN_VALUE, null);
			else
				CmccBookstore.GetInstance().GetBookListBySearch(iBookTypeName,3, this);
		}
		else if (iRequestType==KBookOrg_HotAuthor) {
			CmccBookstore.GetInstance().GetBooksByAuthor(iBookTypeName, aIsRefresh, this);
		}
		else if (iRequestType==KBookOrg_Privilege) {
			CmccBookstore.GetInstance().GetPrivilegeBookList(iBookTypeKey, aIsRefresh, this);
		}
		else if (iRequestType==KBookOrg_Topic_QuanZi) {
			// The offset is the count already gathered: with 20 books shown, the next request asks
			// for books from offset 20.
			int offset=0;
			if (iOrgBooksInfoList!=null) {
				offset=iOrgBooksInfoList.size();
			}
			CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(iBookTypeKey, true, offset, 0, this);
		}
		else if (iRequestType==KBookOrg_CP) {
			int offset=0;
			if (iOrgBooksInfoList!=null) {
				offset=iOrgBooksInfoList.size();
			}
			CmccBookstore.GetInstance().GetCpCategoryAndBooks(1, iBookTypeKey, offset, this);
		}
	}
	/**
	 * A null or empty page is ignored, so the list stays as it was. Otherwise the page is appended
	 * and the adapter's data is rebuilt from the full list through MakeSuitableListData. The
	 * adapter is created on the first non-empty page.
	 */
	private void PrepareListView(List aBooklist) {
		if (aBooklist!=null&&aBooklist.size()>0) {
			if (iOrgBooksInfoList==null) {
				iOrgBooksInfoList=new ArrayList();
			}
			iOrgBooksInfoList.addAll(aBooklist);
			List list=SimpleBookNaviAdapter.MakeSuitableListData(iOrgBooksInfoList);
			SimpleBookNaviAdapter adapter=(SimpleBookNaviAdapter) iListView.getInnerAdapter();
			if (adapter!=null) {
				adapter.iHolder.list=list;
				adapter.notifyDataSetChanged();
			}
			else {
				DataHolderView holder=new DataHolderView(that, list);
				adapter=new SimpleBookNaviAdapter(holder);
				iListView.setAdapter(adapter);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookstore_generalbooklist);
		Bundle bd=getIntent().getExtras();
		// The extras bundle must be present. A missing int key reads as 0, which matches no
		// request type.
		iRequestType=bd.getInt(KBookOrgType);
		iBookTypeName=bd.getString(KBookExtraName);
		iBookTypeKey=bd.getInt(KBookExtraInfo);
	    iListView=(PullToRefreshListView) findViewById(R.id.pulltorefresh_list);
		iListView.setDivider(CommonResource.Instance().GetDrawable(CommonResource.KIndex_ListDivider));
		iListView.setonRefreshListener(this);
		iEmptyView=(NetRequestEmptyView) findViewById(R.id.empty);
		// Taps on the empty view reach onViewClick, which retries the load.
		iEmptyView.SetClickListener(this);
		iListView.setEmptyView(iEmptyView);
		TextView tv=(TextView) findViewById(R.id.mydownload_vip);
		if (iRequestType==KBookOrg_Category) {
			tv.setText("分类: "+iBookTypeName);
		}
		else if (iRequestType==KBookOrg_Board) {
			tv.setText("书单: "+iBookTypeName);
		}
		else if (iRequestType==KBookOrg_Tag||iRequestType==KBookOrg_Search) {
			tv.setText("标签: "+iBookTypeName);
		}
		else if(iRequestType==KBookOrg_HotAuthor){
			tv.setText(String.format("\"%s\"的全部作品", iBookTypeName));
		}
		else if (iRequestType==KBookOrg_Privilege) {
			tv.setText("特权书单");
		}
		else if (iRequestType==KBookOrg_CP) {
			tv.setText("品牌: "+iBookTypeName);
		}
		else {
			tv.setText("专题: "+iBookTypeName);
		}
		
		initActivityEnd();
		// Hides the right toolbar button.
		iToolbarRightBtn.setVisibility(View.INVISIBLE);
		GetBookListData(true);
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bd=intent.getExtras();
		iRequestType=bd.getInt(KBookOrgType);
		iBookTypeName=bd.getString(KBookExtraName);
		iBookTypeKey=bd.getInt(KBookExtraInfo);
		TextView tv=(TextView) findViewById(R.id.mydownload_vip);
		if (iRequestType==KBookOrg_Category) {
			tv.setText("分类: "+iBookTypeName);
		}
		else if (iRequestType==KBookOrg_Board) {
			tv.setText("书单: "+iBookTypeName);
		}
		else if (iRequestType==KBookOrg_Tag||iRequestType==KBookOrg_Search) {
			tv.setText("标签: "+iBookTypeName);
		}
		else if(iRequestType==KBookOrg_HotAuthor){
			tv.setText(String.format("\"%s\"的全部作品", iBookTypeName));
		}
		else if (iRequestType==KBookOrg_Privilege) {
			tv.setText("特权书单");
		}
		else if (iRequestType==KBookOrg_CP) {
			tv.setText("品牌: "+iBookTypeName);
		}
		else {
			tv.setText("专题: "+iBookTypeName);
		}
		// The activity is reused for the new intent, so it reloads with refresh true to drop the
		// previous list.
		GetBookListData(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Reset runs only when the activity is finishing, not on an ordinary pause.
		if (this.isFinishing()) {
			CmccBookstore$MGetGeneralBookListParam.Reset();
		}
	}
	@Override
	public boolean OnNewDataArrived(int aResId, int aResultType, Object aData,
			Object... aParams) {
		// Stops the pull indicator on every reply, failures included.
		iListView.onRefreshComplete();
		// A nonzero result is either MIN_VALUE, meaning no more data, or a failure. While the
		// empty view is showing, it displays the state itself; otherwise a toast reports it.
		if (aResultType!=0) {
			// Integer.MIN_VALUE: 没有更多数据
			if (aResultType==Integer.MIN_VALUE) {
				if (iEmptyView.getVisibility()!=View.VISIBLE) {
					Toast.makeText(that, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}
				else {
					iEmptyView.SwitchLoadingState(0);
				}
			}
			else {
				if (iEmptyView.getVisibility()!=View.VISIBLE) {
					Toast.makeText(that, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				}
				else {
					iEmptyView.SwitchLoadingState(2);
				}
			}
			return true;
		}
		if (aData!=null) {
			// Board replies wrap their books in MCmccBoardInfo, while the others pass the list
			// directly. A successful reply with null data leaves the list unchanged.
			PrepareListView(aData instanceof BookMeta.MCmccBoardInfo ? ((BookMeta.MCmccBoardInfo) aData).iBookList : (List) aData);
		}
		return true;
	}
	@Override
	public boolean onViewClick(View v) {
		if (super.onViewClick(v)) {
			return true;
		}
		if (v==iEmptyView) {
			// Retries without clearing, so any books already gathered stay.
			GetBookListData(false);
		}
		return true;
	}
	@Override
	public void onRefresh(int aSource) {
		// A pull fetches the next page rather than reloading from the start.
		GetBookListData(false);
	}
}
