package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.KeyEvent;

import com.fenneLin.activityManager.BaseFragmentActivity;

/**
 * Host of the online chapter list (Online_BookContentsManager), opened from the reader with the
 * extras "curindex" (current chapter number), "simplefilename" (the book's name in
 * OnlineContentsManager) and "filename" (the book file; its folder holds the chapter files).
 */
public class Online_BookContentsActivity extends BaseFragmentActivity
{
	private Online_BookContentsManager iContentsFragment;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_bookcontents_host);
		iContentsFragment = new Online_BookContentsManager(this);
		getSupportFragmentManager().beginTransaction().add(R.id.online_contents_container, iContentsFragment).commit();
	}
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			iContentsFragment.ActivityFocused();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return iContentsFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
