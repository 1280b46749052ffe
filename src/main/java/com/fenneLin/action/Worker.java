/*
 * Base for message-driven tasks: a subclass implements work, messages go to workHandler, and quit
 * tears that handler down. A worker either runs as a Runnable on its own thread with a fresh
 * looper, or attaches to the calling thread's looper through startAttachToMainThread.
 */
package com.fenneLin.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class Worker implements Runnable
{
	/**
	 * Any message whose what equals QUIT is treated as a shutdown, so subclass message codes must
	 * use other values.
	 */
	public static final int QUIT=-53616; 
	private Worker$WorkerListener mWorkerListener;
	protected Worker$MyWorkHandler workHandler;
	protected boolean isReady = false;
	protected Handler uiHandler;
	public Worker(Handler uiHandler)
	{
		this.uiHandler = uiHandler;
	}
	public Worker(){
		
	}
	private void setupWorkHandler(boolean bAsyn)
	{
		workHandler = new Worker$MyWorkHandler(bAsyn,this);
		isReady = true;
		if(mWorkerListener!=null)
		{
			mWorkerListener.onWorkerIsReady();
		}
	}
	@Override
	public void run() 
	{
		// On a new thread, prepare gives the handler a looper, and loop blocks until quit stops
		// it.
		Looper.prepare();
		setupWorkHandler(true);		
		Looper.loop();
	}
	public void startAttachToMainThread()
	{
		setupWorkHandler(false);
	}	
	/**
	 * Posts QUIT instead of tearing down at once, so messages already queued run first; it needs a
	 * prior start, because workHandler is null before one.
	 */
	public void quit()
	{
		Message message=Message.obtain();
    	message.what=QUIT;
		workHandler.sendMessage(message);
	}
	protected void quit(Message msg)
	{
		if(workHandler.isThreadWorkHandler)
		{
			Looper.myLooper().quit();	
		}
		// After this point, isReady is false and the subclasses' loop calls do nothing.
		isReady=false;
		workHandler=null;
		if(mWorkerListener!=null)
		{
			mWorkerListener.onWorkerIsQuit();
		}
	}
	protected abstract void work(Message message);
	public void setmWorkerListener(Worker$WorkerListener mWorkerListener) {
		this.mWorkerListener = mWorkerListener;
	}
	

	public Worker$WorkerListener getmWorkerListener() {
		return mWorkerListener;
	}

	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}
}
