/*
 * Lazily creates one shared manager that starts four background workers on demand and fans their
 * results out to observers registered per task ID. The workers cover forced recommendations,
 * online parameters, book-update checks and client-update checks. Each public static method
 * forwards to sInstance. The Update, Check and GetOnlineParams calls create the instance when it
 * is absent, while the other calls do nothing when it or the relevant worker is missing. Workers
 * post Messages to mUiHandler whose what equals a KTASK_ constant, and onUpdate delivers each one
 * to that ID's observer set. Destroy quits every worker and drops the instance, and with it all
 * registered observers.
 */
package com.fenneLin.action;

import android.os.Message;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PreUpdateManager extends TAction implements IAction$UiObserverCallBack
{
	/**
	 * Set by the first Update, Check or GetOnlineParams call and cleared by Destroy; every static
	 * method goes through it.
	 */
	private static PreUpdateManager sInstance=null;
	public static final int KTASK_FORCEREC=1;//检查强推信息
	public static final int KTASK_ONLINEPARAMS=2;//更新在线参数
	public static final int KTASK_CHECKBOOKUPDATE=3;//书籍更新检测
	public static final int KTASK_CHECKUPDATE=4;//检查是否有新版本
	
	private FetchForceRecBooksWorker iFFRBWorker=null;//获取强推序列任务
	private UpdateOnlineParamsWorker iUOPWorker=null;//从服务端，周期性的更新在线参数
	private CheckBookUpdateWorker iCBUWorker=null;//获取书籍更新列表信息
	private CheckUpdateWorker iCUWorker=null;//检查客户端更新信息
	/**
	 * Maps a boxed Integer task ID to a HashSet of observers; because it is a set, re-adding the
	 * same observer is a no-op, so repeated UpdateX(obs) calls notify it only once.
	 */
	private Map iObservers=new HashMap();//更新观察者列表
	private PreUpdateManager()
	{
		// Routes every Message handled by the inherited mUiHandler into onUpdate; the handler
		// keeps this callback only weakly, so sInstance is what keeps it reachable.
		super.setUiObserverCallBack(this);
	}
	/**
	 * Quits the workers before nulling sInstance, because the Destroy helpers reach the workers
	 * through sInstance and would do nothing afterwards.
	 */
	public static void Destroy()
	{
		DestroyFetchForceRecBooksWorker();
		DestroyOnlineParamsWorker();
		DestroyCheckBookUpdateWorker();
		DestroyCheckUpdateWorker();
		sInstance=null;
	}
	public static void RestartUpdateOnlineParams()
	{
		if(sInstance!=null&&sInstance.iUOPWorker!=null)
		{
			sInstance.iUOPWorker.ReLoopUpdate();
		}
	}
	
	public static void StopUpdateOnlineParams()
	{
		if(sInstance!=null&&sInstance.iUOPWorker!=null)
		{
			sInstance.iUOPWorker.StopLoopUpdate();
		}
	}
	
	public static void ShowLocalMessage(final String tmpMsg,final String tmpTitle){
		if(sInstance!=null&&sInstance.iUOPWorker!=null)
		{
			sInstance.iUOPWorker.ShowLocalMessage(tmpMsg, tmpTitle);
		}
	}
	
	public static void DestroyFetchForceRecBooksWorker()
	{
		if(sInstance!=null&&sInstance.iFFRBWorker!=null)
		{
			sInstance.iFFRBWorker.quit();
			sInstance.iFFRBWorker=null;
		}
	}
	public static void DestroyOnlineParamsWorker()
	{
		if(sInstance!=null&&sInstance.iUOPWorker!=null)
		{
			sInstance.iUOPWorker.quit();
			sInstance.iUOPWorker=null;
		}
	}
	public static void DestroyCheckBookUpdateWorker()
	{
		if(sInstance!=null&&sInstance.iCBUWorker!=null)
		{
			sInstance.iCBUWorker.quit();
			sInstance.iCBUWorker=null;
		}
	}
	public static void DestroyCheckUpdateWorker()
	{
		if(sInstance!=null&&sInstance.iCUWorker!=null)
		{
			sInstance.iCUWorker.quit();
			sInstance.iCUWorker=null;
		}
	}
	public static boolean IsDownForceCover(final String url)
	{
		if(sInstance!=null&&sInstance.iFFRBWorker!=null)
		{
			return sInstance.iFFRBWorker.IsDownForceCover(url);
		}
		return false;
	}
	/**
	 * Silently ignored before the first Update, Check or GetOnlineParams call creates the
	 * instance.
	 */
	public static void AddUpdateObserver(final int taskID,final PreUpdateManager$MPreUpateObserver obs)
	{
		if(sInstance!=null)
		{
			sInstance._AddUpdateObserver(taskID, obs);
		}
	}
	public static void RemoveUpdateObserver(final PreUpdateManager$MPreUpateObserver obs)
	{
		if(sInstance!=null)
		{
			sInstance._RemoveUpdateObserver(obs);
		}
	}
	public static void AddDownForceCoverView(final String url,final ImageView cover)
	{
		if(sInstance!=null&&sInstance.iFFRBWorker!=null)
		{
			sInstance.iFFRBWorker.AddDownForceCoverView(url, cover);
		}
	}
	public static void UpdateForceRecBooks(final PreUpdateManager$MPreUpateObserver obs)
	{
		if(sInstance==null)
		{
			sInstance=new PreUpdateManager();
		}
		sInstance._UpdateForceRecBooks(obs);
	}
	public static void UpdateOnlineParams(final PreUpdateManager$MPreUpateObserver obs)
	{
		if(sInstance==null)
		{
			sInstance=new PreUpdateManager();
		}
		sInstance._UpdateOnlineParams(obs);
	}
	public static void CheckBookUpdate(final PreUpdateManager$MPreUpateObserver obs)
	{
		if(sInstance==null)
		{
			sInstance=new PreUpdateManager();
		}
		sInstance._CheckBookUpdate(obs);
	}
	public static void CheckUpdate(final PreUpdateManager$MPreUpateObserver obs)
	{
		if(sInstance==null)
		{
			sInstance=new PreUpdateManager();
		}
		sInstance._CheckUpdate(obs);
	}
	public static String GetOnlineParams(final String param)
	{
		if(sInstance==null)
		{
			sInstance=new PreUpdateManager();
		}
		return sInstance._GetOnlineParams(param);
	}
	
	private void _AddUpdateObserver(final int taskID,final PreUpdateManager$MPreUpateObserver obs)
	{
		// A null observer is skipped, so callers can start a task without listening.
		if(obs!=null)
		{
			HashSet obsArray=(HashSet) iObservers.get(taskID);
			if(obsArray==null)
			{
				obsArray = new HashSet();
				obsArray.add(obs);
				iObservers.put(taskID, obsArray);
			}
			else 
			{
				obsArray.add(obs);
			}
		}
	}
	/**
	 * Removes the observer from every task's set; sets left empty stay in the map.
	 */
	private void _RemoveUpdateObserver(final PreUpdateManager$MPreUpateObserver obs)
	{
		Set keys = iObservers.keySet();
		Iterator iter = keys.iterator();
		while(iter.hasNext())
		{
			Integer key = (Integer) iter.next();
			HashSet obsArray=(HashSet) iObservers.get(key);
			obsArray.remove(obs);
		}
	}
	private void _UpdateForceRecBooks(final PreUpdateManager$MPreUpateObserver obs)
	{
		_AddUpdateObserver(KTASK_FORCEREC, obs);
		// The worker is created and bound to the calling thread's looper only once; later calls
		// reuse it and just trigger another fetch.
		if(iFFRBWorker==null)
		{
			iFFRBWorker=new FetchForceRecBooksWorker();
			iFFRBWorker.setUiHandler(mUiHandler);
			iFFRBWorker.startAttachToMainThread();
		}
		iFFRBWorker.UpdateForceRecBooks();
	}
	private void _UpdateOnlineParams(final PreUpdateManager$MPreUpateObserver obs)
	{
		_AddUpdateObserver(KTASK_ONLINEPARAMS, obs);
		if(iUOPWorker==null)
		{
			iUOPWorker=new UpdateOnlineParamsWorker();
			iUOPWorker.setUiHandler(mUiHandler);
			iUOPWorker.startAttachToMainThread();
		}
		// Cancels any pending scheduled sync and queues one immediately.
		iUOPWorker.ReLoopUpdate();
	}
	private String _GetOnlineParams(final String param)
	{
		// Starting the worker here is enough to read values, because it loads the stored
		// preferences in its constructor, before any sync finishes.
		if(iUOPWorker==null)
		{
			iUOPWorker=new UpdateOnlineParamsWorker();
			iUOPWorker.setUiHandler(mUiHandler);
			iUOPWorker.startAttachToMainThread();
		}
		return iUOPWorker.GetOnlineParams(param);
	}
	private void _CheckBookUpdate(final PreUpdateManager$MPreUpateObserver obs)
	{
		_AddUpdateObserver(KTASK_CHECKBOOKUPDATE, obs);
		if(iCBUWorker==null)
		{
			iCBUWorker=new CheckBookUpdateWorker();
			iCBUWorker.setUiHandler(mUiHandler);
			iCBUWorker.startAttachToMainThread();
		}
		iCBUWorker.CheckBookUpdate();
	}
	private void _CheckUpdate(final PreUpdateManager$MPreUpateObserver obs)
	{
		_AddUpdateObserver(KTASK_CHECKUPDATE, obs);
		if(iCUWorker==null)
		{
			iCUWorker=new CheckUpdateWorker();
			iCUWorker.setUiHandler(mUiHandler);
			iCUWorker.startAttachToMainThread();
		}
		iCUWorker.check_update();
	}
	@Override
	public void onUpdate(Message msg) 
	{
		// msg.what is the task ID a worker posted. For example, UpdateOnlineParamsWorker posts
		// what 2 with the prime message type in arg1, which reaches KTASK_ONLINEPARAMS observers
		// as args[0]. Other what values are ignored.
		switch (msg.what) 
		{
		case KTASK_FORCEREC:
			{
				HashSet obsArray = (HashSet) iObservers.get(KTASK_FORCEREC);
				if(obsArray!=null)
				{
					Iterator iter = obsArray.iterator();
					while(iter.hasNext())
					{
						PreUpdateManager$MPreUpateObserver obs = (PreUpdateManager$MPreUpateObserver)iter.next();
						// Force-rec observers receive only the task ID, with no extra arguments.
						obs.OnUpdateNotify(KTASK_FORCEREC);
					}
				}
			}
			break;
		case KTASK_ONLINEPARAMS:
			{
				HashSet obsArray = (HashSet) iObservers.get(KTASK_ONLINEPARAMS);
				if(obsArray!=null)
				{
					Iterator iter = obsArray.iterator();
					while(iter.hasNext())
					{
						PreUpdateManager$MPreUpateObserver obs = (PreUpdateManager$MPreUpateObserver)iter.next();
						obs.OnUpdateNotify(KTASK_ONLINEPARAMS, msg.arg1);
					}
				}
			}
			break;
		case KTASK_CHECKBOOKUPDATE:
			{
				HashSet obsArray = (HashSet) iObservers.get(KTASK_CHECKBOOKUPDATE);
				if(obsArray!=null)
				{
					Iterator iter = obsArray.iterator();
					while(iter.hasNext())
					{
						PreUpdateManager$MPreUpateObserver obs = (PreUpdateManager$MPreUpateObserver)iter.next();
						// The book-update payload travels in msg.obj and is passed on without a
						// cast.
						obs.OnUpdateNotify(KTASK_CHECKBOOKUPDATE, msg.obj);
					}
				}
			}
			break;
		}
	}
}
