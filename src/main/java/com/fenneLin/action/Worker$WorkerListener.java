/*
 * Callbacks a Worker fires once its handler is set up and once it quits.
 */
package com.fenneLin.action;

public interface Worker$WorkerListener
	{
		void onWorkerIsReady();
		void onWorkerIsQuit();
	}
