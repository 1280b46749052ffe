/*
 * Shows a pull-to-refresh list of book boards. When the intent carries a non-zero book id, the
 * list holds the boards linked to that book; otherwise it holds a general board list. onCreate
 * reads the intent and the network setting, wires up the list and its empty view, then asks
 * CmccBookstore for the first batch. Replies come back through OnNewDataArrived, which appends
 * rows via PrepareListView and adds a one-time count header when the reply carries a count.
 * Pulling the list asks for more rows, and tapping a row opens Activity_BookSet with that board's
 * fields.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.R;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.adapter.CommonAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.Config;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.Tracer;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;

import java.util.List;

public class Cmcc_BsReadingList extends BookstoreCmccBase implements
		PullToRefreshListView.OnRefreshListener {
	PullToRefreshListView iListView;
	private NetRequestEmptyView iEmptyView;
	/**
	 * Zero means no specific book, so GetBoardsData falls back to the general board list.
	 */
	private long iBookId = 0;
	private int iBookStore;
	private String iBookName;
	private TextView iHeadTipTv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bs_cmcc_reading_list);

		// With traffic saving on (the default), only network states 1 and 3 count as Wi-Fi; with
		// it off, every network is treated as Wi-Fi. LocalListHolderView later attaches this flag
		// to each thumbnail.
		boolean vTraffic = Config.GetBoolean("savetraffic", true);
		if (vTraffic == true) {
			int vNetState = GeneralUtil.GetNetworkState();
			boolean vIsWifi = (vNetState == 1 || vNetState == 3);
			PluginUtilImpl.getInstance().iIsWifiNetwork = vIsWifi;
			Tracer.Log("Cmcc_BsReadingList vIsWifi = "
					+ PluginUtilImpl.getInstance().iIsWifiNetwork);
		}else {
			PluginUtilImpl.getInstance().iIsWifiNetwork = true;
		}
		// If the caller sets none, the book id defaults to 0, which selects the general list, and
		// the store defaults to 1.
		iBookId = getIntent().getLongExtra("default_intent_key", 0);
		iBookStore = getIntent().getIntExtra("default_intent_key2", 1);
		iBookName = getIntent().getStringExtra("default_intent_key3");
		
		TextView vTitle = (TextView) findViewById(R.id.toolbar_text1);
		// The title depends only on whether a book name was passed, not on the book id.
		if (iBookName != null) {
			vTitle.setText("关联书单");
		}else {
			vTitle.setText("精选书单");
		}

		iListView = (PullToRefreshListView) findViewById(R.id.bsrl_booklist);
		iListView.setSelector(CommonResource.Instance().GetDrawable(
				32, false));
		iListView.setonRefreshListener(this);
		iListView.setOnItemClickListener(iOnItemClickListener);

		iEmptyView = (NetRequestEmptyView) findViewById(R.id.bsrl_emptyview);
		iEmptyView.SetClickListener(this);
		iListView.setEmptyView(iEmptyView);

		initActivityEnd();
		iToolbarRightBtn.setVisibility(View.INVISIBLE);

		// True requests from the start rather than appending to rows already shown.
		GetBoardsData(true);
	}

	/**
	 * A non-zero book id chooses the offset-based per-book request; otherwise the general board
	 * list is requested with the same refresh flag.
	 */
	private void GetBoardsData(boolean vRefresh) {
		if (iBookId != 0) {
			GetBoardsDataByBookId(vRefresh);
		} else {
			CmccBookstore.GetInstance().GetBoardsLists(this, vRefresh);
		}
	}

	/**
	 * Paging is by offset. A refresh starts at 0; otherwise the offset is the number of boards
	 * already held, so 20 loaded rows request from offset 20.
	 */
	private void GetBoardsDataByBookId(boolean vRefresh) {
		int vOffset = 0;
		if (!vRefresh) {
			CommonAdapter vAdapter = (CommonAdapter) iListView.getInnerAdapter();
			if (vAdapter != null) {
				vOffset = vAdapter.iHolder.list.size();
			}
		}
		CmccBookstore.GetInstance().GetUserBoardsLists(iBookId, iBookStore,
				vOffset, this);
	}

	/**
	 * Built only once, so the count and book name shown come from the first reply carrying a
	 * count, and later replies do not change it. For example, a count of 3 and book name X give
	 * text saying 3 lists contain 《X》. The header is added as non-selectable, so item positions
	 * must be shifted by getHeaderViewsCount.
	 */
	private void AddListHeader(int vCount) {
		if (iHeadTipTv == null) {
			iHeadTipTv = new TextView(that);
			iHeadTipTv.setText(String.format("共有（%d）个书单包含《%s》",
					vCount, iBookName));
			iHeadTipTv.setTextSize(16);
			iHeadTipTv.setSingleLine();
			iHeadTipTv.setGravity(Gravity.CENTER);
			iHeadTipTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
			iHeadTipTv.setBackgroundResource(R.drawable.skin1_bg_chapter_rec_msg);
			int vPadding = GeneralUtil.dip2px(4);
			int vPaddingTopBt = GeneralUtil.dip2px(8);
			iHeadTipTv.setPadding(vPadding, vPaddingTopBt, vPadding, vPaddingTopBt);
			AbsListView.LayoutParams vLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			iHeadTipTv.setLayoutParams(vLp);
			iListView.addHeaderView(iHeadTipTv, null, false);
		}
	}
	
	/**
	 * An empty batch changes nothing. An existing adapter gets the rows appended to its holder
	 * list; otherwise the batch becomes the list of a new CommonAdapter backed by
	 * LocalListHolderView.
	 */
	private void PrepareListView(List vList) {
		if (vList.size() > 0) {
			CommonAdapter vAdapter = (CommonAdapter) iListView
					.getInnerAdapter();
			if (vAdapter != null) {
				vAdapter.iHolder.list.addAll(vList);
				vAdapter.notifyDataSetChanged();
			} else {
				LocalListHolderView vHolder = new LocalListHolderView(this, that,
						vList);
				CommonAdapter vCmccAdapter = new CommonAdapter(vHolder,
						R.layout.bsrl_book_board_listitem1);
				iListView.setAdapter(vCmccAdapter);
			}
		}
	}

	/**
	 * A pull passes false, so it never restarts from zero; the book-linked path loads from the
	 * next offset.
	 */
	@Override
	public void onRefresh(int vRefreshType) {
		GetBoardsData(false);
	}

	/**
	 * Returns null for null or empty input; otherwise splits on runs of whitespace. For example,
	 * "a  b c" gives three tags, while a leading space yields an empty first element.
	 */
	public static String[] SplitStr2Tag(String vStr) {
		if (vStr == null || TextUtils.isEmpty(vStr))
			return null;
		return vStr.split("\\s+");
	}
	
	/**
	 * The pull indicator is stopped first for every outcome. Integer.MIN_VALUE means no more data
	 * and any other non-zero code means failure. When rows are already shown (empty view hidden) a
	 * toast reports it; otherwise the empty view switches to state 0 for no data or 2 for failure.
	 * On success a null payload is ignored, and an optional first argument is the header count.
	 */
	@Override
	public boolean OnNewDataArrived(int vServiceType, int vResultCode,
			Object iVarObj, Object... vVarArgs) {
		iListView.onRefreshComplete();
		if (vResultCode != 0) {
			if (vResultCode == Integer.MIN_VALUE) {
				if (iEmptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(that, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				} else {
					iEmptyView.SwitchLoadingState(0);
				}
			} else {
				if (iEmptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(that, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				} else {
					iEmptyView.SwitchLoadingState(2);
				}
			}
		} else {
			if (iVarObj != null) {
				if (vVarArgs.length > 0) {
					AddListHeader((Integer)vVarArgs[0]);
				}
				PrepareListView((List) iVarObj);
			}
		}
		return true;
	}

	private AdapterView.OnItemClickListener iOnItemClickListener = new AdapterView.OnItemClickListener() {

		// The position less the header rows is the index into the adapter list.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			CommonAdapter vAdapter = (CommonAdapter) iListView.getInnerAdapter();
			if (vAdapter != null) {
				BookMeta.MCmccBoardInfo vBoard = (BookMeta.MCmccBoardInfo) vAdapter.iHolder.list
						.get(arg2 - iListView.getHeaderViewsCount());
				// The board's id, name, recommendation text, count and type travel to
				// Activity_BookSet under the five default intent keys.
				Bundle vBundle = new Bundle();
				vBundle.putInt("default_intent_key", vBoard.iId);
				vBundle.putString("default_intent_key2", vBoard.iName);
				vBundle.putString("default_intent_key3", vBoard.iRecMsg);
				vBundle.putInt("default_intent_key4", vBoard.iCount);
				vBundle.putInt("default_intent_key5", vBoard.iType);
				ActivityStack.getActivityStack().SwitchActivity(Activity_BookSet.class,
						vBundle);
			}
		}
	};

	/**
	 * The base class handles the click first. Otherwise a tap on the empty view retries from the
	 * start as a refresh.
	 */
	@Override
	public boolean onViewClick(View v) {
		if (!super.onViewClick(v)) {
			if (v == iToolbarRightBtn) {
				ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGoSearch.class);
			} else if (v == iEmptyView) {
				GetBoardsData(true);
			}
		}
		return true;
	}

}
