package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.dialog.DialogPool;

/**
 * Base of the bookstore fragments: the host's toolbar buttons, the click dispatch to onViewClick
 * and the network wait dialog, whose cancel drops the running request as in BaseActivity.
 */
public class BookstoreBaseFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnCancelListener
{
	protected ImageView iToolbarLeftBtn,iToolbarRightBtn;
	protected Dialog iDlgHandle;

	/** called by the host each time its window gains focus */
	public void ActivityFocused()
	{
	}
	public void onClick(View v)
	{
		onViewClick(v);
	}
	public boolean onViewClick(View v)
	{
		return false;
	}
	protected void ShowNetWaitDlg(String aTip)
	{
		iDlgHandle = DialogPool.ShowNoResWaitDlg(iActivity, aTip, this);
	}
	public void onCancel(DialogInterface dialog)
	{
		iDlgHandle = null;
		CmccBookstore.GetInstance().cancelCurrentRequest();
	}
}
