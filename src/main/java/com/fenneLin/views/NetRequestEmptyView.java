package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.utils.CommonResource;

/**
 * Stands for an empty list: loading (1), no data (0) or failed, tap to retry (2).
 */
public class NetRequestEmptyView extends LinearLayout {
	private TextView iTipTv;
	private String iInitTip = "正在加载数据";

	public NetRequestEmptyView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		setGravity(Gravity.CENTER);
		iTipTv = new TextView(aContext);
		iTipTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iTipTv.setText(iInitTip);
		addView(iTipTv);
	}

	public void SetInitTipText(String aText) {
		iInitTip = aText;
		iTipTv.setText(aText);
	}

	public void SetClickListener(OnClickListener aListener) {
		setOnClickListener(aListener);
	}

	public void SwitchLoadingState(int aState) {
		iTipTv.setText(aState == 0 ? "~没有数据~" : aState == 2 ? "获取数据失败，点击重试" : iInitTip);
	}
}
