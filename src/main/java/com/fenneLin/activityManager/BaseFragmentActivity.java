/*
 * FragmentActivity counterpart of BaseActivity, with the same resource loading, title and
 * fullscreen setup, stack registration, plugin-routed launches and transition bookkeeping, but no
 * hit testing or callback forwarding. Fragment launches are also sent through the plugin loader.
 */
package com.fenneLin.activityManager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.fenneLin.config.Config$SystemSec;
import com.fenneLin.dynamicload.DLBasePluginFragmentActivity;
import com.fenneLin.dynamicload.internal.DLIntent;

public class BaseFragmentActivity extends DLBasePluginFragmentActivity
{
	private boolean iOverridePendingTransition=false;
	
	public void SwitchFullScreen(boolean onoff) 
	{
		// Flips the same global setting that BaseActivity uses, so both screen types stay in step.
		if(onoff)
		{
			Config$SystemSec.iAppFullscreen=!Config$SystemSec.iAppFullscreen;
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();  
		if(Config$SystemSec.iAppFullscreen)
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
		else
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(params);  
	}
	public void UpdateSkin()
	{
		
	} 
	//if finish is called by our activity we will animate override,here we choose have done,never again
	public void finish()
	{
		super.finish();
		// Adds the close animation only when no transition was set since the last pause or resume
		// and the style is nonzero.
		if(iOverridePendingTransition == false)
		{
			if(Config$SystemSec.iActivityAnimStyle!=0)
				overridePendingTransition(Config$SystemSec.iActivityCloseEnterAnim,Config$SystemSec.iActivityCloseExitAnim);
		}
	}
	public void finish(int enterAnim, int exitAnim)
	{
		super.finish();
		overridePendingTransition(enterAnim,exitAnim);
	}
	public void onCreate(Bundle savedInstanceState)
	{
		// Shares BaseActivity's static initializer, so whichever type opens first loads resources
		// once.
		BaseActivity.InitResources();
		super.onCreate(savedInstanceState);
		that.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SwitchFullScreen(false);
		ActivityStack.getActivityStack().pushActivity(this);
	}
	public void onDestroy()
	{
		iOverridePendingTransition=false;
		super.onDestroy();
		// Pops only when not finishing, because a finishing activity was already removed in
		// onPause; this covers destruction for other reasons, such as a configuration change.
		if(!isFinishing())
		{
			ActivityStack.getActivityStack().popActivity(this);
		}
	}
	public void onPause() 
	{
		iOverridePendingTransition=false;
		super.onPause();
		// Removes the entry early so the screen below is on top before it resumes.
		if(isFinishing())
		{
			ActivityStack.getActivityStack().popActivity(this);
		}
	}
	public void onResume()
	{
		iOverridePendingTransition=false;
		super.onResume();
	}
	public void overridePendingTransition(int enterAnim, int exitAnim)
	{
		super.overridePendingTransition(enterAnim,exitAnim);
		iOverridePendingTransition=true;
	}
	/********************************************************************
	 * 
	 * 动态加载的startActivity和startActivityForResult时会调用下面方法
	 * 
	 *********************************************************************/
	public void startActivity(Intent intent)
	{
        // A DLIntent takes the framework path; any other intent is wrapped for the plugin
        // launcher, with the open animation when the style is nonzero.
        if (intent instanceof DLIntent)
        {
            super.startActivity(intent);
        }
        else
        {
        	startPluginActivity(new DLIntent(intent));
			if(Config$SystemSec.iActivityAnimStyle!=0)
				overridePendingTransition(Config$SystemSec.iActivityOpenEnterAnim,Config$SystemSec.iActivityOpenExitAnim);
        }
    }
	public void startActivity(Intent intent, int enterAnim, int exitAnim)
	{
        startPluginActivity(new DLIntent(intent));
        overridePendingTransition(enterAnim, exitAnim);
    }
	public void startActivityForResult(Intent intent, int requestCode)
	{
        if (intent instanceof DLIntent)
        {
            super.startActivityForResult(intent, requestCode);
        }
        else
        {
        	startPluginActivityForResult(new DLIntent(intent), requestCode);
			if(Config$SystemSec.iActivityAnimStyle!=0)
				overridePendingTransition(Config$SystemSec.iActivityOpenEnterAnim,Config$SystemSec.iActivityOpenExitAnim);
        }
    }
	public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim)
	{
        startPluginActivityForResult(new DLIntent(intent), requestCode);
        overridePendingTransition(enterAnim, exitAnim);
    }
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode)
	{
        // Fragment launches for a result go through the plugin launcher with the given
        // requestCode, followed by the open animation when the style is nonzero.
        startPluginActivityForResult(new DLIntent(intent), requestCode);
        if(Config$SystemSec.iActivityAnimStyle!=0)
        	overridePendingTransition(Config$SystemSec.iActivityOpenEnterAnim,Config$SystemSec.iActivityOpenExitAnim);
	}
}
