/*
 * Base screen that registers itself with ActivityStack, sends ordinary launches through the plugin
 * loader and applies the configured open and close transitions. onCreate loads shared resources,
 * hides the title, applies the global fullscreen setting and pushes the activity; onPause or
 * onDestroy pops it again. iOverridePendingTransition records whether a transition was set since
 * the last lifecycle callback, so finish does not add a second one. Custom callbacks are passed
 * one level down the stack, and a static flag keeps them from travelling further.
 */
package com.fenneLin.activityManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.Config;
import com.fenneLin.config.Config$SystemSec;
import com.fenneLin.dynamicload.DLBasePluginActivity;
import com.fenneLin.dynamicload.internal.DLIntent;
import com.fenneLin.utils.CommonResource;

public class BaseActivity extends DLBasePluginActivity implements DialogInterface.OnCancelListener, IActivityBase
{
	//防止回调在前后Activity之间重复传递
	private static boolean iControlRet=false;
	/**
	 * Set by every overridePendingTransition call and cleared in onPause, onResume and onDestroy.
	 */
	private boolean iOverridePendingTransition=false;
	/**
	 * Reused across hit tests; initActivity clears it so the next test allocates a new one.
	 */
	private Rect iRect;
	protected boolean IsInsideEvent(MotionEvent event)
	{
		// Truncates the event's float coordinates to ints and tests them against the decor view's
		// drawing rect; false when the window has no decor view.
		boolean ret=false;
		View view=getWindow().getDecorView();
		if(view!=null)
		{
			if(iRect==null)
			{
				iRect=new Rect();
			}
			view.getDrawingRect(iRect);
			ret=iRect.contains((int)event.getX(),(int)event.getY());
		}
		return ret;
	}
	public void SwitchFullScreen(boolean onoff) 
	{
		// Passing true flips the shared global setting, which affects every later screen; false
		// only reapplies the current value. With the setting false, SwitchFullScreen(true) sets it
		// true and adds FLAG_FULLSCREEN.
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
		// The close animation is added only when no transition was set since the last pause or
		// resume and the configured style is nonzero.
		if(iOverridePendingTransition == false)
		{
			if(Config$SystemSec.iActivityAnimStyle!=0)
				overridePendingTransition(Config$SystemSec.iActivityCloseEnterAnim,Config$SystemSec.iActivityCloseExitAnim);
		}
	}
	public void finish(int enterAnim, int exitAnim)
	{
		super.finish();
		// The given animations always apply, and through the override below they also set the
		// flag.
		overridePendingTransition(enterAnim,exitAnim);
	}
	public void initActivity()
	{
		iRect=null;
	}
	/**
	 * The skin and the settings, loaded by whichever screen the host starts first.
	 */
	public static void InitResources()
	{
		// The null check on CommonResource lets only the first screen load them; Config.Parse runs
		// after the resources exist.
		if(CommonResource.Instance()==null)
		{
			CommonResource.InitResources();
			Config.Parse();
		}
	}
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling a dialog aborts the bookstore's pending request.
		CmccBookstore.GetInstance().cancelCurrentRequest();
	}
	public void onCreate(Bundle savedInstanceState)
	{
		// Resources are loaded before the base class's onCreate runs.
		InitResources();
		super.onCreate(savedInstanceState);
		// The no-title request is made here because Android accepts it only before content is
		// added.
		that.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SwitchFullScreen(false);
		ActivityStack.getActivityStack().pushActivity(this);
		initActivity();
	}
	public void onCustomCallback(int evcode)
	{
		// Passes the event to preActivity, the second entry from the top. With [A,B] and B calling
		// onCustomCallback(5), the flag is set, A receives 5, sees the flag and forwards nothing,
		// and then the flag is reset.
		if(iControlRet==false)
		{
			Activity act = ActivityStack.getActivityStack().preActivity();
			if(act!=null)
			{
				if(iControlRet==false)
				{
					if(act instanceof BaseActivity)
					{
						iControlRet = true;
						((BaseActivity)act).onCustomCallback(evcode);
						iControlRet = false;
					}
				}
			}
		}
	}
	/**
	 * This overload forwards nothing.
	 */
	public void onCustomCallback(int evcode, int result)
	{
	}
	public void onCustomCallback(Bundle datas)
	{
		if(iControlRet==false)
		{
			Activity act = ActivityStack.getActivityStack().preActivity();
			if(act!=null)
			{
				if(iControlRet==false)
				{
					if(act instanceof BaseActivity)
					{
						iControlRet = true;
						((BaseActivity)act).onCustomCallback(datas);
						iControlRet = false;
					}
				}
			}
		}
	}
	public void onDestroy()
	{
		iOverridePendingTransition=false;
		// The guard is needed because popping the last entry nulls the stack; onPause may already
		// have removed this activity.
		if(!ActivityStack.ActivityStackEmpty())
			ActivityStack.getActivityStack().popActivity(this);
		super.onDestroy();
	}
	public void onPause() 
	{
		iOverridePendingTransition=false;
		super.onPause();
		// Pops as soon as finishing is known, so the screen below is back on top before it
		// resumes.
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
	public void onTransferBackData(int code,Bundle datas)
	{
		
	}
	public void overridePendingTransition(int enterAnim, int exitAnim)
	{
		super.overridePendingTransition(enterAnim,exitAnim);
		// Marks that a transition is set, so finish skips its default close animation.
		iOverridePendingTransition=true;
	}
	protected void setKeyboardVisible(boolean shown)
	{
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(shown)
		{
			// With no focused view, showing toggles the keyboard, and hiding uses the decor view's
			// window token.
			if(getCurrentFocus()==null)
		    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		    else
		    	imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		}
		else
		{
			if(getCurrentFocus()==null)
		    	imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			else
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}
	/********************************************************************
	 * 
	 * 动态加载的startActivity和startActivityForResult时会调用下面方法
	 * 
	 *********************************************************************/
	public void startActivity(Intent intent)
	{
        // A DLIntent goes to the framework path; any other intent is wrapped and sent through the
        // plugin launcher, with the open animation when the style is nonzero.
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
        // Always wraps and takes the plugin path, and applies the given animations
        // unconditionally.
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
}
