/*
 * Shows book search results in a bottom-anchored window that is shorter than the screen by the
 * caller's toolbar height. It merges two sources: an open search through YdxBookstore, when
 * OnlineParams enables it, and the CmccBookstore search. Open-search rows always come first; Cmcc
 * rows that arrive before the open search is exhausted wait in iCmccBookList and are flushed
 * behind them. DoSearchBooks sends requests, and OnNewDataArrived routes replies by service type
 * into PrepareOpenListView or PrepareCmccListView. The shared counters iOpenBookCount, iPage and
 * iTotalSearchCount track progress, a pull loads the next page, and a touch outside the window
 * closes it.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.R;
import com.fenneLin.adapter.DataHolderView;
import com.fenneLin.adapter.SimpleBookNaviAdapter;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.bookstore.YdxBookstore;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动书城，搜索结果显示
 */
public class Cmcc_BsSearchResult extends BookstoreCmccBase implements PullToRefreshListView.OnRefreshListener  {
	PullToRefreshListView iListView;
	TextView iHeadTitleTv;
	String iSearchKeyword; // 搜索的关键字
	int iSearchType; // 搜索类型
	/**
	 * Last Cmcc page received; it only advances on a successful next-page reply.
	 */
	int iPage = 1;
	/**
	 * Sum of the open-search total and the first Cmcc page's total, shown in the header.
	 */
	int iTotalSearchCount = 0;
	boolean iRequestNextPage; // 请求下一页/刷新地一页
	private NetRequestEmptyView iEmptyView;
	/**
	 * Cmcc rows held back until the open search has delivered all its results.
	 */
	List iCmccBookList = new ArrayList();
	
	/**
	 * Once known, this is the open-search total; it is 0 when open search is disabled or its first
	 * request failed.
	 */
	int iOpenBookCount = -1; // -1 未开始请求开放搜索
	List iOpenBookList = new ArrayList(); // 开放搜索结果
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		iSearchType = getIntent().getIntExtra("default_intent_key", 1);
		iSearchKeyword = getIntent().getStringExtra("default_intent_key2");
		// The window height is the screen height minus this value. For example, a 1920 px screen
		// and a 160 px toolbar give 1760 px, anchored at the bottom with a light dim.
		int vToolbarHeight = getIntent().getIntExtra("default_intent_key3", 0);
		
		Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.1f;
        lp.height = this.getResources().getDisplayMetrics().heightPixels - vToolbarHeight;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
		
		setContentView(R.layout.activity_bs_sresult);

		iHeadTitleTv = (TextView) findViewById(R.id.bsrl_searchhead_title);
		iHeadTitleTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		
		iListView = (PullToRefreshListView) findViewById(R.id.bsrl_booklist);
		iListView.setDivider(CommonResource.Instance().GetDrawable(
				17));
		iListView.setonRefreshListener(this);
		
		iEmptyView = (NetRequestEmptyView) findViewById(R.id.bsrl_emptyview);
		iEmptyView.SetInitTipText("正在搜索书籍");
		iEmptyView.SetClickListener(this);
		iListView.setEmptyView(iEmptyView);

		UpdateSkin();
		// Starts with the first page; no open-search request has been made yet, so both sources
		// are queried.
		DoSearchBooks(false);
	}
	
	@Override
	public void UpdateSkin() {
		getWindow().getDecorView().setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Clientbg));
	}

	/**
	 * The open search is queried while it still has results, meaning it has not started or fewer
	 * rows have arrived than its total. vNext is true only on that first call. After the first
	 * call the method returns early, so later pulls page the open search alone until it is
	 * exhausted. Disabling open search sets its count to 0 so Cmcc rows go straight to the list.
	 * The Cmcc page requested is iPage, or iPage + 1 for a next-page pull.
	 */
	private void DoSearchBooks(boolean vRequestNextPage) {
		if (OnlineParams.iEnableOpenSearch) {
			if (iOpenBookCount == -1 || iOpenBookList.size() < iOpenBookCount) {
				boolean vNext = false;
				if (iOpenBookCount == -1) {
					vNext = true;
				}
				YdxBookstore.GetInstance().SearchBookList(iSearchKeyword, iSearchType, vNext, this);
				if (iOpenBookCount != -1) {
					return;
				}
			}
		}else {
			iOpenBookCount = 0;
		}
		iRequestNextPage = vRequestNextPage;
		int vPage = iPage;
		if (iRequestNextPage) {
			vPage += 1;
		}
		CmccBookstore.GetInstance().Json_GetBookListBySearch(iSearchKeyword, iSearchType, vPage, this);
	}
	
	@Override
	public boolean OnNewDataArrived(int vServiceType, int vResultCode,
			Object iVarObj, Object... vVarArgs) {
		// Every reply ends the pull indicator, whichever source it comes from.
		iListView.onRefreshComplete();
		if (vServiceType == YdxBookstore.KRequestId_SearchBookList) {
			if (vResultCode == 0) {
				// The total arrives once, with the first successful open-search reply.
				if (iOpenBookCount == -1) {
					iOpenBookCount = (Integer) vVarArgs[0];
					iTotalSearchCount += iOpenBookCount;
				}
				PrepareOpenListView((List) iVarObj);
			}else {
				// A failed first request counts as zero open results, so Cmcc rows are no longer
				// held back.
				if (iOpenBookCount == -1) {
					iOpenBookCount = 0;
				}
			}
			// Once the open search is exhausted, buffered Cmcc rows are flushed. They are copied
			// first because the buffer is cleared before the rows are handed on, and
			// PrepareCmccListView now appends them because open search is complete.
			if (iOpenBookList.size() >= iOpenBookCount && iCmccBookList.size() > 0) {
				List vBuffered = new ArrayList(iCmccBookList);
				iCmccBookList.clear();
				PrepareCmccListView(vBuffered);
			}
		} else if (vServiceType == CmccBookstore.KRequestId_BookListBySearch) {
			// MIN_VALUE means no results. With nothing found at all the window closes; otherwise
			// the no-more toast appears only when the open search is also exhausted.
			if (vResultCode == Integer.MIN_VALUE) {
				if (iTotalSearchCount <= 0) {
					Toast.makeText(that, "找不到相关书籍", Toast.LENGTH_SHORT).show();
					finish();
				}else {
					if (iOpenBookCount != -1 && iOpenBookList.size() >= iOpenBookCount) 
						Toast.makeText(that, "没有更多书籍", Toast.LENGTH_SHORT).show();
				}
			} else if (vResultCode != 0) {
				if (iEmptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(that, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				}else {
					iEmptyView.SwitchLoadingState(2);
				}
			}else {
				// Only the first page's reply adds the Cmcc total, so paging does not count it
				// twice. If a next-page request fails, iPage stays put and the next pull asks for
				// the same page again.
				if (iRequestNextPage) {
					++iPage;
				} else {
					iTotalSearchCount += (Integer) vVarArgs[0];
				}
				PrepareCmccListView((List) iVarObj);
			}
		}
		return true;
	}
	
	/**
	 * Appends open-search rows and refreshes the header. If this batch completes the open search,
	 * buffered Cmcc rows are appended after it. Without an adapter, the batch list itself becomes
	 * the adapter's list.
	 */
	private void PrepareOpenListView(List vList) {
		if (vList != null &&vList.size() > 0) {
			iOpenBookList.addAll(vList);
			iHeadTitleTv.setText(String.format("共搜索到【%d】本相关书籍", iTotalSearchCount));
			SimpleBookNaviAdapter vAdapter = (SimpleBookNaviAdapter) iListView
					.getInnerAdapter();
			if (vAdapter != null) {
				List vAdapterList = vAdapter.iHolder.list;
				vAdapterList.addAll(vList);
				if (iOpenBookList.size() >= iOpenBookCount) {
					vAdapterList.addAll(iCmccBookList);
					iCmccBookList.clear();
				}
				vAdapter.notifyDataSetChanged();
			} else {
				if (iOpenBookList.size() >= iOpenBookCount) {
					vList.addAll(iCmccBookList);
					iCmccBookList.clear();
				}
				DataHolderView vHolder = new DataHolderView(that, vList);
				SimpleBookNaviAdapter vOpenAdapter = new SimpleBookNaviAdapter(vHolder);
				iListView.setAdapter(vOpenAdapter);
			}
		}
	}

	/**
	 * Buffers rows while the open search is pending or unstarted; otherwise appends them to the
	 * existing adapter or creates one.
	 */
	private void PrepareCmccListView(List vList) {
		if (vList != null && vList.size() > 0) {
			iHeadTitleTv.setText(String.format("共搜索到【%d】本相关书籍", iTotalSearchCount));
			if (iOpenBookCount == -1 || iOpenBookList.size() < iOpenBookCount) {
				iCmccBookList.addAll(vList);
			} else {
				SimpleBookNaviAdapter vAdapter = (SimpleBookNaviAdapter) iListView
						.getInnerAdapter();
				if (vAdapter != null) {
					List vAdapterList = vAdapter.iHolder.list;
					vAdapterList.addAll(vList);
					vAdapter.notifyDataSetChanged();
				} else {
					DataHolderView vHolder = new DataHolderView(that, vList);
					SimpleBookNaviAdapter vCmccAdapter = new SimpleBookNaviAdapter(vHolder);
					iListView.setAdapter(vCmccAdapter);
				}
			}
		}
	}
	
	@Override
	public void onRefresh(int vRefreshType) {
		DoSearchBooks(true);
	}

	@Override
	public boolean onViewClick(View v) {
		if(!super.onViewClick(v)) {
			if (v == iEmptyView) {
				DoSearchBooks(false);
			}
		}
		return true;
	}
	
	/**
	 * A press that IsInsideEvent does not place inside the window dismisses the activity, like a
	 * popup.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		  if (event.getAction() == MotionEvent.ACTION_DOWN) {
			  if (!IsInsideEvent(event)) {
					finish();
					return false;
				}
		  }
		return super.onTouchEvent(event);
	}

}
