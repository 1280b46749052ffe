package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Body of DialogPool's waiting dialog: a spinner with a tip line under it, centred in the layout.
 */
public class PathTextRelativeLayout extends RelativeLayout
{
	private TextView iTipTv;

	public PathTextRelativeLayout(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		LinearLayout aBox = new LinearLayout(aContext);
		aBox.setOrientation(LinearLayout.VERTICAL);
		aBox.setGravity(Gravity.CENTER_HORIZONTAL);
		aBox.addView(new ProgressBar(aContext));
		iTipTv = new TextView(aContext);
		iTipTv.setGravity(Gravity.CENTER);
		aBox.addView(iTipTv);
		RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		aParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(aBox, aParams);
	}

	public void SetTextColor(int aColor)
	{
		iTipTv.setTextColor(aColor);
	}

	public void SetTipText(String aTip)
	{
		iTipTv.setText(aTip);
	}

	/**
	 * The comment, e.g. a countdown such as "(25)", goes on the line below the tip.
	 */
	public void UpdateTipText(String aTip, String aComment)
	{
		iTipTv.setText(aComment == null ? aTip : aTip + "\n" + aComment);
	}
}
