package com.fenneLin.activityComm;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.netdata.MDataUpdateNotify;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.views.NetRequestEmptyView;

/**
 * Base of the bookstore list screens: the toolbar's back (left) and search (right) buttons, and
 * the request observer.
 */
public class BookstoreCmccBase extends BaseActivity implements View.OnClickListener, MDataUpdateNotify {
	protected ImageView iToolbarLeftBtn;
	protected ImageView iToolbarRightBtn;

	/** called once the content view is set */
	protected void initActivityEnd() {
		iToolbarLeftBtn = (ImageView) findViewById(R.id.toolbar_leftbtn);
		iToolbarRightBtn = (ImageView) findViewById(R.id.toolbar_rightbtn);
		iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Toolbar_Press_Selector_Left));
		iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Toolbar_Back));
		iToolbarRightBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Toolbar_Press_Selector_Right));
		iToolbarRightBtn.setImageDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Toolbar_SearchBook));
		iToolbarLeftBtn.setOnClickListener(this);
		iToolbarRightBtn.setOnClickListener(this);
		UpdateSkin();
	}

	public void onClick(View v) {
		onViewClick(v);
	}

	/** true when the click is handled here: the back button closes the screen */
	public boolean onViewClick(View v) {
		if (v == iToolbarLeftBtn) {
			finish();
			return true;
		}
		return false;
	}

	/** a failed or ended request: the empty view's state, or a toast over a filled list */
	protected void ShowRequestError(NetRequestEmptyView aEmptyView, int aErrCode) {
		if (aEmptyView.getVisibility() == View.VISIBLE)
			aEmptyView.SwitchLoadingState(aErrCode == Integer.MIN_VALUE ? 0 : 2);
		else
			Toast.makeText(that, aErrCode == Integer.MIN_VALUE ? "~没有更多数据~" : "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
	}

	public boolean OnNewDataArrived(int aReqId, int aErrCode, Object aData, Object... aArrParam) {
		return false;
	}
}
