package com.fenneLin.http;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A request thread of SingleHttpClient: runs its queued requests one after another until it takes
 * the stop request (id CustomHttpRequest.KStopThreadRequestId).
 */
public class SingleHttpClient$RequestThread extends Thread {
	private final SingleHttpClient iClient;
	final LinkedBlockingDeque iQueue = new LinkedBlockingDeque();
	volatile CustomHttpRequest iCurrent;

	SingleHttpClient$RequestThread(SingleHttpClient aClient) {
		iClient = aClient;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (true) {
				CustomHttpRequest aRequest = (CustomHttpRequest) iQueue.take();
				if (aRequest.getRequestId() == CustomHttpRequest.KStopThreadRequestId)
					break;
				iCurrent = aRequest;
				iClient.Execute(aRequest);
				iCurrent = null;
			}
		} catch (InterruptedException e) {
		}
	}
}
