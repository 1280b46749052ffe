/*
 * Shows ready-made wait dialogs and a bottom-anchored popup list built directly on
 * android.app.Dialog. The two ShowNoResWaitDlg overloads build the same centered, fixed-size wait
 * dialog, optionally set a tip and a cancel listener, and show it before returning it.
 * UpdateWaitDlgTip later changes the tip on such a dialog by looking up the same view id.
 * makeHorizontalPopAlertDialog fills a ListView through CommonAdapter and LocalPopupListHolderView
 * and shows the dialog near the screen bottom.
 */
package com.fenneLin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.fenneLin.R;
import com.fenneLin.adapter.CommonAdapter;
import com.fenneLin.adapter.LocalPopupListHolderView;
import com.fenneLin.adapter.LocalPopupListHolderView$OnItemClickListener;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.views.PathTextRelativeLayout;

import java.util.List;

public class DialogPool {
	/**
	 * 显示等待框
	 * */
	public static Dialog ShowNoResWaitDlg(Context p,Object ...LoopRunArray)
	{
		Dialog waitdlg = new Dialog(p,R.style.waitting_dlg); 
				waitdlg.setCanceledOnTouchOutside(false);
		waitdlg.setContentView(R.layout.waittingdlg_content);
		// Only the first extra argument is read, and only when it is a
		// DialogInterface.OnCancelListener. Otherwise no cancel listener is set.
		if (LoopRunArray!=null&&LoopRunArray.length>0&&LoopRunArray[0]!=null&&LoopRunArray[0] instanceof DialogInterface.OnCancelListener) {
			waitdlg.setOnCancelListener((DialogInterface.OnCancelListener)LoopRunArray[0]);
		}
		// The cast requires waittingdlg_content to hold a PathTextRelativeLayout with this id.
		PathTextRelativeLayout waiting = (PathTextRelativeLayout) waitdlg.findViewById(R.id.earthview_globalitem_waittingview);
		Window w = waitdlg.getWindow();
		w.setBackgroundDrawableResource(R.drawable.share_show);
		waiting.SetTextColor(0xff7A4B01);
		// Width and height come from dimension resources, so the window size does not follow its
		// content.
		w.setLayout(p.getResources().getDimensionPixelSize(R.dimen.dimen_length_100dp), p.getResources().getDimensionPixelSize(R.dimen.dimen_length_95dp));
		w.setGravity(Gravity.CENTER);
		waitdlg.show();
        return waitdlg;
	}
	/**
	 * Same as the overload above, but also sets tip as the wait view's tip text before showing.
	 */
	public static Dialog ShowNoResWaitDlg(Context p,String tip, Object ...LoopRunArray) {
	    Dialog waitdlg = new Dialog(p,R.style.waitting_dlg);
	    waitdlg.setCanceledOnTouchOutside(false);
	    waitdlg.setContentView(R.layout.waittingdlg_content);
	    if (LoopRunArray!=null&&LoopRunArray.length>0&&LoopRunArray[0]!=null&&LoopRunArray[0] instanceof DialogInterface.OnCancelListener) {
	    	waitdlg.setOnCancelListener((DialogInterface.OnCancelListener)LoopRunArray[0]);
	    }
	    PathTextRelativeLayout waiting = (PathTextRelativeLayout) waitdlg.findViewById(R.id.earthview_globalitem_waittingview);
	    waiting.SetTipText(tip);
	    Window w = waitdlg.getWindow();
	    w.setBackgroundDrawableResource(R.drawable.share_show);
	    waiting.SetTextColor(0xff7A4B01);
	    w.setLayout(p.getResources().getDimensionPixelSize(R.dimen.dimen_length_100dp), p.getResources().getDimensionPixelSize(R.dimen.dimen_length_95dp));
	    w.setGravity(Gravity.CENTER);
	    waitdlg.show();
	    return waitdlg;
	}
	public static void UpdateWaitDlgTip(Dialog d,String tip,String commont) {
		PathTextRelativeLayout waiting = (PathTextRelativeLayout) d.findViewById(R.id.earthview_globalitem_waittingview);
		// Does nothing when d's content has no view with the wait-view id.
		if (waiting != null){
		waiting.UpdateTipText(tip,commont);
		}
	}
	
	public static Dialog makeHorizontalPopAlertDialog(Context cx,List datalt,boolean nCenter,
			LocalPopupListHolderView$OnItemClickListener onItemClickListener){
		Dialog popAlert = new Dialog(cx, R.style.custom_dialog_theme_alpha_holo_light);
		Window w = popAlert.getWindow();
		w.getDecorView().setBackgroundResource(R.drawable.pop_alert);
		popAlert.setCanceledOnTouchOutside(true);
		popAlert.setContentView(R.layout.local_docsovrfsh_dlg_all);
		ListView pop_dlg_list = (ListView)popAlert.findViewById(R.id.pop_dlg_list);
		LocalPopupListHolderView dtholder = new LocalPopupListHolderView(cx, datalt);
		dtholder.setOnItemClickListener(onItemClickListener);
		CommonAdapter adapter = new CommonAdapter(dtholder,R.layout.simple_spinner_dropdown_item);
		pop_dlg_list.setAdapter(adapter);
		WindowManager.LayoutParams wmlp = w.getAttributes();
		// nCenter selects a 160dp width; otherwise the width is 300dp. Both are converted to
		// pixels by GeneralUtil.dip2px.
		if(nCenter){
			wmlp.width = GeneralUtil.dip2px(cx, 160);
		}else{
			wmlp.width = GeneralUtil.dip2px(cx, 300);
		}
		
		// With BOTTOM gravity, y offsets the window up from the bottom edge, so the popup sits
		// 93dp above it.
		wmlp.gravity = Gravity.BOTTOM;
		wmlp.y = GeneralUtil.dip2px(cx, 93);
		w.setAttributes(wmlp);
		popAlert.show();
		return popAlert;
	}
	
}
