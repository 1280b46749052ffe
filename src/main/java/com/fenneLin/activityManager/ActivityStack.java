/*
 * Keeps a process-wide record of open screens in launch order and uses its top entry to start,
 * finish or look up activities. BaseActivity and BaseFragmentActivity push themselves in onCreate
 * and pop themselves in onPause once finishing, so the top is normally the screen in front. The
 * Stack lives in a static field that the first pushActivity creates. When popActivity empties it,
 * plugin state is torn down and both static fields return to null, so the next push starts a fresh
 * record. Launches go through an activity's parent when it has one, so a child embedded in a group
 * starts screens from its container.
 */
package com.fenneLin.activityManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenneLin.config.Config$SystemSec;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.Tracer;

import java.util.Stack;

public class ActivityStack 
{
	/**
	 * Lazily created singleton; popActivity clears it together with the stack when the last entry
	 * leaves.
	 */
	private static ActivityStack instance;
	/**
	 * Raw Stack of Activity objects, bottom first; it is null before the first push and after the
	 * last pop, so the methods that read it assume at least one screen is registered.
	 */
	private static Stack activityStack;
	
	private ActivityStack(){}
	
	/**
	 * Reports whether the singleton exists, not how many entries the stack holds; it turns true
	 * again only after popActivity removes the final entry.
	 */
	public static boolean ActivityStackEmpty()
	{
		return instance==null;
	}
	
	public static ActivityStack getActivityStack()
	{
		if(instance==null)
		{
			//创建栈结构
			instance=new ActivityStack();
		}
		return instance;
	}
	/**
	 * Scans from top to bottom and returns the topmost entry whose runtime class equals cls
	 * exactly; subclasses do not match. With [A,B,C] and cls A, the loop checks C and then B, and
	 * stops at index 0 with A.
	 */
	public Activity FindActivity(Class cls)
	{
		Activity activity=null;
		if(activityStack.isEmpty()==false)
		{
			int i;
			for(i=activityStack.size()-1;i>=0;--i)
			{
				activity=(Activity)activityStack.get(i);
				if(activity.getClass().equals(cls))
				{
					break;
				}
			}
			// When nothing matched, i ends at -1 and activity still holds the bottom entry, so it
			// is discarded here.
			if(i<0)
				activity=null;
		}
		return activity;
	}
	public int GetActivityCount()
	{
		return activityStack.size();
	}
	//删除栈顶activity
	public void PopAndDestroy()
	{
		// Removes the top entry first and then finishes it.
		int size=activityStack.size();
		if(size>0)
		{
			Activity myActivity=(Activity)activityStack.lastElement();
	  		activityStack.remove(size-1);
			myActivity.finish();
		}
	}
	//从栈顶开始finish，直到遇到cls为止（cls本身无父窗口时也会被finish）
	public void PopAndDestroyToClass(Class cls)
	{
		int size=activityStack.size();
    	// Entries are not removed here; the index only walks down, and each finished activity
    	// leaves the stack through its own onPause. Children that have a parent are skipped and
    	// left to their container. Because finish runs before the class test, the match is
    	// finished too: with [A,B,C] and cls B, C and B finish and A stays.
    	while(size>0)
    	{
    		Activity activity=(Activity)activityStack.get(size-1);
    		if(activity==null)
    			break;
    		else if(null==activity.getParent())
    			activity.finish();
    		if(activity.getClass().equals(cls)==true)
    		{
    			break;
    		}
    		--size;
    	}
	}
	//pop to one activity,cls is in Group,so only finish the activity
	public void PopAndDestroyToClassUp(Class cls)
	{
		int size=activityStack.size();
    	while(size>0)
    	{
    		Activity activity=(Activity)activityStack.get(size-1);
    		if(activity==null)
    			break;
    		// Unlike the method above, this stops before finishing cls, and also stops at any
    		// child whose parent is cls, so that group survives.
    		if(activity.getClass().equals(cls)==true)
    		{
    			break;
    		}
    		else
    		{
    			Activity parent=activity.getParent();
    			if(parent!=null)
    			{
    				Tracer.Log("2 name = "+parent.getClass().getSimpleName());
    				if(parent.getClass().equals(cls))
    					break;
    			}
    			if(parent==null)
    			{
    				activity.finish();
    			}
    		}
    		--size;
    	}
	}
	//返回发起跳转的栈顶Activity对象
	public Activity SwitchActivity(Class cls)
	{
		// Launches from the top entry, or from its parent when it is embedded, and returns that
		// top entry so the finishOldOne overloads can close it; with an empty stack nothing starts
		// and null comes back.
		Activity ret=null;
		int size=activityStack.size();
    	if (size>0)
		{
			ret=(Activity)activityStack.lastElement();
			Intent myIntent=new Intent(ret,cls);
			if(ret.getParent()!=null)
				ret.getParent().startActivity(myIntent);
			else
				ret.startActivity(myIntent);
		}
    	return ret;
	}
	//返回发起跳转的栈顶Activity对象
	public Activity SwitchActivity(Class cls,int enterAnim, int exitAnim)
	{
		Activity ret=null;
		int size=activityStack.size();
    	if (size>0)
		{
			ret=(Activity)activityStack.lastElement();
			Intent myIntent=new Intent(ret,cls);
			// The transition is applied to the same activity that issued startActivity.
			if(ret.getParent()!=null)
			{
				ret.getParent().startActivity(myIntent);
				ret.getParent().overridePendingTransition(enterAnim, exitAnim);
			}
			else
			{
				ret.startActivity(myIntent);
				ret.overridePendingTransition(enterAnim, exitAnim);
			}
		}
    	return ret;
	}
	public void SwitchActivity(Intent intent)
	{
		int size=activityStack.size();
    	if (size>0)
		{
			Activity ret=(Activity)activityStack.lastElement();
			if(ret.getParent()!=null)
				ret.getParent().startActivity(intent);
			else
				ret.startActivity(intent);
		}
	}
	public void SwitchActivity(Intent intent,boolean finishOldOne)
	{
		int size=activityStack.size();
    	if (size>0)
		{
			Activity ret=(Activity)activityStack.lastElement();
			if(ret.getParent()!=null)
				ret.getParent().startActivity(intent);
			else
				ret.startActivity(intent);
			// The old screen is finished only after the new one has been requested.
			if(finishOldOne)
				ret.finish();
		}
	}
	//传递参数启动新界面
	public void SwitchActivity(Class cls,Bundle extra)
	{
		int size=activityStack.size();
    	if (size>0)
		{
			Activity ret=(Activity)activityStack.lastElement();
			Intent myIntent=new Intent(ret,cls);
			myIntent.putExtras(extra);
			if(ret.getParent()!=null)
				ret.getParent().startActivity(myIntent);
			else 
				ret.startActivity(myIntent);
		}
	}
	public void SwitchActivity(Class cls,Bundle extra, int enterAnim, int exitAnim)
	{
		int size=activityStack.size();
    	if (size>0)
		{
			Activity ret=(Activity)activityStack.lastElement();
			Intent myIntent=new Intent(ret,cls);
			myIntent.putExtras(extra);
			if(ret.getParent()!=null)
			{
				ret.getParent().startActivity(myIntent);
				ret.getParent().overridePendingTransition(enterAnim, exitAnim);
			}
			else 
			{
				ret.startActivity(myIntent);
				ret.overridePendingTransition(enterAnim, exitAnim);
			}
		}
	}
	public void SwitchActivity(Class cls,boolean finishOldOne)
	{
		// ret is null only when the stack was empty, in which case nothing was launched and
		// nothing is finished.
		Activity ret = SwitchActivity(cls);
		if(finishOldOne)
		{
			if(ret!=null)
			{
				ret.finish();
			}
		}
	}
	public void SwitchActivity(Class cls,boolean finishOldOne, int enterAnim, int exitAnim)
	{
		Activity ret = SwitchActivity(cls, enterAnim, exitAnim);
		if(finishOldOne)
		{
			if(ret!=null)
			{
				ret.finish();
			}
		}
	}
	public void SwitchActivityForResult(Activity curAct,Class cls,int requestCode,Bundle extra)
	{
		Activity associate=null;
		// With no curAct the top entry becomes the requester; an empty stack makes the call do
		// nothing.
		if(curAct==null)
		{
			int size= activityStack.size();
			if(size<=0)
				return;
			associate=(Activity)activityStack.lastElement();
		}
		else
		{
			associate=curAct;
		}
		Intent myIntent=new Intent(associate,cls);
		if(extra!=null)
			myIntent.putExtras(extra);
		// The result returns to associate itself, not to its parent.
		associate.startActivityForResult(myIntent, requestCode);
		// Only the parent's transition is overridden, and only when the configured style is
		// nonzero.
		if(associate.getParent()!=null && Config$SystemSec.iActivityAnimStyle!=0)
			associate.getParent().overridePendingTransition(Config$SystemSec.iActivityOpenEnterAnim, Config$SystemSec.iActivityOpenExitAnim);
	}
	public void SwitchActivityForResult(Activity curAct,Class cls,int requestCode,Bundle extra, int enterAnim, int exitAnim)
	{
		Activity associate=null;
		if(curAct==null)
		{
			int size= activityStack.size();
			if(size<=0)
				return;
			associate=(Activity)activityStack.lastElement();
		}
		else
		{
			associate=curAct;
		}
		Intent myIntent=new Intent(associate,cls);
		if(extra!=null)
			myIntent.putExtras(extra);
		associate.startActivityForResult(myIntent, requestCode);
		// Here the given animations always apply, to the parent if there is one and otherwise to
		// associate.
		if(associate.getParent()!=null)
			associate.getParent().overridePendingTransition(enterAnim, exitAnim);
		else
			associate.overridePendingTransition(enterAnim, exitAnim);
	}
	public void SwitchActivityForResult(Intent intent,int requestCode)
	{
		int size=activityStack.size();
    	if (size>0)
		{
			// The requester is always the top entry, with the same animation rule as the first
			// overload.
			Activity ret=(Activity)activityStack.lastElement();
			ret.startActivityForResult(intent,requestCode);
			if(ret.getParent()!=null && Config$SystemSec.iActivityAnimStyle!=0)
				ret.getParent().overridePendingTransition(Config$SystemSec.iActivityOpenEnterAnim, Config$SystemSec.iActivityOpenExitAnim);
		}
	}
	public Activity currentActivity()
	{
		if (activityStack.size()>0)
		{
			Activity currentActivity=(Activity)activityStack.lastElement();
			return currentActivity;
		}
		return null;
	}
	public void popActivity(Activity activity)
	{
		if (activity!=null)
		{
			// Removes the first matching entry; an activity not in the stack leaves it unchanged.
			activityStack.remove(activity);
			// Emptying the stack ends the session: plugin state is destroyed and both statics are
			// cleared, which is what ActivityStackEmpty reports.
			if(activityStack.size()<=0)
			{
				PluginUtilImpl.Destroy();
				activityStack = null;
				instance = null;
			}
		}
	}
	public void popAllActivityExceptOne(Class cls)
	{
		// Removes entries without finishing them. The null check is needed because popping the
		// last entry nulls the stack. It stops as soon as the top is cls; if cls is absent, every
		// entry is popped.
		while(true)
		{
			if(activityStack==null)
				break;
			Activity activity=currentActivity();
			if(activity==null)
				break;
			if(activity.getClass().equals(cls))
				return;
			popActivity(activity);
		}
	}
	public Activity preActivity()
	{
		Activity activity=null;
		// Always the second entry from the top, whichever activity asks; null when fewer than two
		// are registered.
		int siz=activityStack.size();
		if(siz>=2)
			activity=(Activity)activityStack.get(siz-2);
		return activity;
	}
	public Activity preActivity(BaseActivity act)
	{
		Activity preAct=null;
		if(activityStack.isEmpty()==false)
		{
			int index=activityStack.indexOf(act);
			// An index of 0 (act is the bottom) or -1 (act is absent) yields null.
			if(index>0)
			{
				preAct=(Activity)activityStack.get(index-1);
			}
		}
		return preAct;
	}
	public void pushActivity(Activity activity)
	{
		// The first push after start or after a teardown creates the stack.
		if(activityStack==null)
		{
			activityStack=new Stack();
		}
		activityStack.push(activity);
	}
	public Activity topActivity()
	{
		Activity activity=null;
		int siz=activityStack.size();
		if(siz>0)
			activity=(Activity)activityStack.get(siz-1);
		return activity;
	}
}
