/*
 * Fragment base that stores its host activity and forwards animated launches to that host, which
 * must be a BaseFragmentActivity for the casts below to succeed.
 */
package com.fenneLin.activityManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

public class BaseFragment extends Fragment{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Captured once at creation, so it holds the activity the fragment was first attached to.
		iActivity = getActivity();
	}
	/**
	 * Returning false means the key is not consumed, so the host handles it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//有的fragment自己处理有的向上提交事件
		return false;
	}
	public Activity iActivity;
	protected View iRootView;
	public void UpdateSkin()
	{
		
	} 

	/**
	 * Both overloads throw ClassCastException if the host is not a BaseFragmentActivity.
	 */
	public void startActivity(Intent intent, int enterAnim, int exitAnim)
	{
		((BaseFragmentActivity)getActivity()).startActivity(intent, enterAnim, exitAnim);
	}
	public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim)
	{
		((BaseFragmentActivity)getActivity()).startActivityForResult(intent, requestCode, enterAnim, exitAnim);
	}
}
