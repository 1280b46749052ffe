/*
 * Handler that runs a Worker's messages on the looper it was created on, sending QUIT to
 * quit(Message) and everything else to work.
 */
package com.fenneLin.action;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class Worker$MyWorkHandler extends Handler 
	{
		/**
		 * Held weakly so that a queued message does not keep the worker alive; once the worker is
		 * collected, messages are dropped.
		 */
		private WeakReference mWorker;
	    /**
	     * Tells quit(Message) whether to stop this looper; it is true only when the handler was
	     * created from run.
	     */
	    boolean isThreadWorkHandler;
	    public Worker$MyWorkHandler(boolean isThreadWorkHandler,Worker worker)
	    {
	    	this.isThreadWorkHandler=isThreadWorkHandler;
	    	this.mWorker = new WeakReference(worker);
	    }
	    @Override
	    public void dispatchMessage(Message msg) 
	    {
	    	super.dispatchMessage(msg);
	    }
	    @Override
	    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
	    	return super.sendMessageAtTime(msg, uptimeMillis);
	    }
	    @Override
	    public void handleMessage(Message msg) 
	    {
	    	Worker worker = (Worker) mWorker.get();
	    	if(worker!=null)
	    		switch(msg.what)
	    		{
	    		case Worker.QUIT:
	    			worker.quit(msg);
	    			break;
	    		default:
	    			worker.work(msg);
	    			break;
	    		}
	    }
	}
