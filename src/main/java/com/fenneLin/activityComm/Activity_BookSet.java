package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.adapter.DataHolderView;
import com.fenneLin.adapter.SimpleBookNaviAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;

/**
 * A book set (album): its books page by page, the album id and name in the extras
 * "default_intent_key" and "default_intent_key2", its description above the books.
 */
public class Activity_BookSet extends BookstoreCmccBase implements PullToRefreshListView.OnRefreshListener {
	private int iBoardId;
	private PullToRefreshListView iListView;
	private NetRequestEmptyView iEmptyView;
	private TextView iDescTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookstore_generalbooklist);
		iBoardId = getIntent().getIntExtra("default_intent_key", 0);
		((TextView) findViewById(R.id.mydownload_vip)).setText("书单: " + getIntent().getStringExtra("default_intent_key2"));
		iListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_list);
		iListView.setDivider(CommonResource.Instance().GetDrawable(CommonResource.KIndex_ListDivider));
		iListView.setonRefreshListener(this);
		iDescTv = new TextView(that);
		iDescTv.setPadding(GeneralUtil.dip2px(10), GeneralUtil.dip2px(8), GeneralUtil.dip2px(10), GeneralUtil.dip2px(8));
		iDescTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iDescTv.setText(getIntent().getStringExtra("default_intent_key3"));
		iListView.addHeaderView(iDescTv);
		iEmptyView = (NetRequestEmptyView) findViewById(R.id.empty);
		iEmptyView.SetClickListener(this);
		iListView.setEmptyView(iEmptyView);
		initActivityEnd();
		iToolbarRightBtn.setVisibility(View.INVISIBLE);
		CmccBookstore.GetInstance().GetBoardBookList(iBoardId, true, this);
	}

	@Override
	public boolean OnNewDataArrived(int aReqId, int aErrCode, Object aData, Object... aArrParam) {
		iListView.onRefreshComplete();
		if (aErrCode != 0) {
			ShowRequestError(iEmptyView, aErrCode);
			return true;
		}
		BookMeta.MCmccBoardInfo aBoard = (BookMeta.MCmccBoardInfo) aData;
		if (aBoard.iRecMsg != null)
			iDescTv.setText(aBoard.iRecMsg);
		SimpleBookNaviAdapter aAdapter = (SimpleBookNaviAdapter) iListView.getInnerAdapter();
		if (aAdapter == null) {
			iListView.setAdapter(new SimpleBookNaviAdapter(new DataHolderView(that, SimpleBookNaviAdapter.MakeSuitableListData(aBoard.iBookList))));
		} else {
			aAdapter.iHolder.list.addAll(aBoard.iBookList);
			aAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public boolean onViewClick(View v) {
		if (!super.onViewClick(v) && v == iEmptyView)
			CmccBookstore.GetInstance().GetBoardBookList(iBoardId, false, this);
		return true;
	}

	public void onRefresh(int aSource) {
		CmccBookstore.GetInstance().GetBoardBookList(iBoardId, false, this);
	}
}
