package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.adapter.DataHolderView;
import com.fenneLin.adapter.SimpleBookNaviAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;

import java.util.List;

/**
 * The rankings: one tab per ranking of the server, the chosen one's books page by page. The
 * ranking named like the extra "default_intent_key2" (a category) is chosen first.
 */
public class Cmcc_BsRankingBooks extends BookstoreCmccBase implements PullToRefreshListView.OnRefreshListener {
	private PullToRefreshListView iListView;
	private NetRequestEmptyView iEmptyView;
	private LinearLayout iTypesLl;
	private BookMeta.MCmccRankingInfo iCurRanking;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_bsrankingbooks);
		((TextView) findViewById(R.id.mydownload_vip)).setText("排行榜");
		iTypesLl = (LinearLayout) findViewById(R.id.ranking_types_ll);
		iListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_list);
		iListView.setDivider(CommonResource.Instance().GetDrawable(CommonResource.KIndex_ListDivider));
		iListView.setonRefreshListener(this);
		iEmptyView = (NetRequestEmptyView) findViewById(R.id.empty);
		iEmptyView.SetClickListener(this);
		iListView.setEmptyView(iEmptyView);
		initActivityEnd();
		iToolbarRightBtn.setVisibility(View.INVISIBLE);
		CmccBookstore.GetInstance().GetRankingLists(this, 0);
	}

	private void ShowRanking(BookMeta.MCmccRankingInfo aRanking) {
		iCurRanking = aRanking;
		for (int i = 0; i < iTypesLl.getChildCount(); i++)
			((TextView) iTypesLl.getChildAt(i)).setTextColor(CommonResource.Instance().iSkinColors[iTypesLl.getChildAt(i).getTag() == aRanking ? 4 : 3]);
		iListView.setAdapter(null);
		CmccBookstore.GetInstance().GetBookListByRankingType(aRanking.iId, aRanking.iParentType, true, this);
	}

	@Override
	public boolean OnNewDataArrived(int aReqId, int aErrCode, Object aData, Object... aArrParam) {
		iListView.onRefreshComplete();
		if (aErrCode != 0) {
			ShowRequestError(iEmptyView, aErrCode);
		} else if (aReqId == CmccBookstore.KRequestId_RankingList) {
			String aCategory = getIntent().getStringExtra("default_intent_key2");
			BookMeta.MCmccRankingInfo aChosen = null;
			boolean aFound = false;
			for (Object aObj : (List) aData) {
				BookMeta.MCmccRankingInfo aRanking = (BookMeta.MCmccRankingInfo) aObj;
				TextView aTypeTv = new TextView(that);
				aTypeTv.setPadding(GeneralUtil.dip2px(8), GeneralUtil.dip2px(6), GeneralUtil.dip2px(8), GeneralUtil.dip2px(6));
				aTypeTv.setText(aRanking.iName);
				aTypeTv.setTag(aRanking);
				aTypeTv.setOnClickListener(this);
				iTypesLl.addView(aTypeTv);
				if (!aFound && ((aFound = aCategory != null && (aCategory.equals(aRanking.iName) || aCategory.equals(aRanking.iParentName))) || aChosen == null))
					aChosen = aRanking;
			}
			if (aChosen != null)
				ShowRanking(aChosen);
		} else {
			SimpleBookNaviAdapter aAdapter = (SimpleBookNaviAdapter) iListView.getInnerAdapter();
			if (aAdapter == null) {
				iListView.setAdapter(new SimpleBookNaviAdapter(new DataHolderView(that, SimpleBookNaviAdapter.MakeSuitableListData((List) aData))));
			} else {
				aAdapter.iHolder.list.addAll((List) aData);
				aAdapter.notifyDataSetChanged();
			}
		}
		return true;
	}

	@Override
	public boolean onViewClick(View v) {
		if (!super.onViewClick(v)) {
			if (v.getTag() instanceof BookMeta.MCmccRankingInfo)
				ShowRanking((BookMeta.MCmccRankingInfo) v.getTag());
			else if (v == iEmptyView && iCurRanking != null)
				ShowRanking(iCurRanking);
			else if (v == iEmptyView)
				CmccBookstore.GetInstance().GetRankingLists(this, 0);
		}
		return true;
	}

	public void onRefresh(int aSource) {
		CmccBookstore.GetInstance().GetBookListByRankingType(iCurRanking.iId, iCurRanking.iParentType, false, this);
	}
}
