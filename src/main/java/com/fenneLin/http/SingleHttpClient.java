package com.fenneLin.http;

import android.content.SharedPreferences;
import android.os.Handler;

import com.fenneLin.config.Config;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.Tracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The one HTTP client: runs each CustomHttpRequest off the main thread with one cookie store
 * (gzip replies are unpacked), writes the body to the request's save path when one is set, and
 * calls the request's callback on the main thread with (id, HTTP status or -1, body or path, ext).
 * A cancelled request gets no callback. Requests go through the JVM's http.proxyHost/http.proxyPort
 * when set (https ones too, as plain requests to that proxy).
 */
public class SingleHttpClient {
	private static SingleHttpClient iInstance;
	private final Handler iHandler = new Handler();
	private final CookieStore iCookieStore = new BasicCookieStore();
	private final HttpClient iClient;
	private final SingleHttpClient$RequestThread iRequestThread;
	private final List iMutiRequests = new ArrayList();

	public static synchronized SingleHttpClient Instance() {
		if (iInstance == null)
			iInstance = new SingleHttpClient();
		return iInstance;
	}

	private SingleHttpClient() {
		PoolingHttpClientConnectionManager aManager = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new SecureSocketFactory()).build());
		aManager.setDefaultMaxPerRoute(8);
		iClient = HttpClientBuilder.create().setConnectionManager(aManager).setDefaultCookieStore(iCookieStore)
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(20000).setSocketTimeout(30000).build())
				.setRoutePlanner(new HttpRoutePlanner() {
					@Override
					public HttpRoute determineRoute(HttpHost aTarget, HttpRequest aRequest, HttpContext aContext) {
						String aProxyHost = System.getProperty("http.proxyHost");
						if (aProxyHost == null || aProxyHost.length() == 0)
							return new HttpRoute(aTarget);
						HttpHost aProxy = new HttpHost(aProxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
						return new HttpRoute(aTarget, null, aProxy, false);
					}
				}).build();
		LoadCookies();
		iRequestThread = CustomCreateRequestThread();
	}

	/** TLS over the plain socket, the host name checked in the handshake (the host's own Apache classes lack httpclient's SSL factory). */
	private static class SecureSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket connectSocket(int aTimeout, Socket aSocket, HttpHost aHost, InetSocketAddress aRemote, InetSocketAddress aLocal, HttpContext aContext) throws IOException {
			return createLayeredSocket(super.connectSocket(aTimeout, aSocket, aHost, aRemote, aLocal, aContext), aHost.getHostName(), aRemote.getPort(), aContext);
		}

		@Override
		public Socket createLayeredSocket(Socket aSocket, String aTarget, int aPort, HttpContext aContext) throws IOException {
			SSLSocket aSecure = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(aSocket, aTarget, aPort, true);
			SSLParameters aParams = aSecure.getSSLParameters();
			aParams.setEndpointIdentificationAlgorithm("HTTPS");
			aSecure.setSSLParameters(aParams);
			aSecure.startHandshake();
			return aSecure;
		}
	}

	/** Queues the request on the main request thread; aFirst puts it before those waiting. */
	public void doAsyncRequest(CustomHttpRequest aRequest, boolean aFirst) {
		CustomSendAsyncRequest(iRequestThread, aRequest, aFirst);
	}

	/** Runs the request at once on a thread of its own, beside the queued ones. */
	public void doMutiAsyncRequest(final CustomHttpRequest aRequest) {
		synchronized (iMutiRequests) {
			iMutiRequests.add(aRequest);
		}
		new Thread() {
			@Override
			public void run() {
				Execute(aRequest);
				synchronized (iMutiRequests) {
					iMutiRequests.remove(aRequest);
				}
			}
		}.start();
	}

	public SingleHttpClient$RequestThread CustomCreateRequestThread() {
		SingleHttpClient$RequestThread aThread = new SingleHttpClient$RequestThread(this);
		aThread.start();
		return aThread;
	}

	public void CustomSendAsyncRequest(SingleHttpClient$RequestThread aThread, CustomHttpRequest aRequest, boolean aFirst) {
		if (aFirst)
			aThread.iQueue.addFirst(aRequest);
		else
			aThread.iQueue.addLast(aRequest);
	}

	/** Drops the thread's waiting and running requests and ends it. */
	public void CustomStopRequestThread(SingleHttpClient$RequestThread aThread) {
		for (Iterator it = aThread.iQueue.iterator(); it.hasNext(); )
			((CustomHttpRequest) it.next()).doCancel();
		CustomHttpRequest aCurrent = aThread.iCurrent;
		if (aCurrent != null)
			aCurrent.doCancel();
		aThread.iQueue.addLast(new CustomHttpRequest(CustomHttpRequest.KStopThreadRequestId));
	}

	/** Cancels every waiting or running request with this id. */
	public void cancelRequest(int aRequestId) {
		for (Iterator it = iRequestThread.iQueue.iterator(); it.hasNext(); ) {
			CustomHttpRequest aRequest = (CustomHttpRequest) it.next();
			if (aRequest.getRequestId() == aRequestId)
				aRequest.doCancel();
		}
		CustomHttpRequest aCurrent = iRequestThread.iCurrent;
		if (aCurrent != null && aCurrent.getRequestId() == aRequestId)
			aCurrent.doCancel();
		synchronized (iMutiRequests) {
			for (int i = 0; i < iMutiRequests.size(); i++) {
				CustomHttpRequest aRequest = (CustomHttpRequest) iMutiRequests.get(i);
				if (aRequest.getRequestId() == aRequestId)
					aRequest.doCancel();
			}
		}
	}

	/** Cancels the request the main request thread is running. */
	public void cancelCurrentRequest() {
		CustomHttpRequest aCurrent = iRequestThread.iCurrent;
		if (aCurrent != null)
			aCurrent.doCancel();
	}

	void Execute(final CustomHttpRequest aRequest) {
		if (aRequest.isCancel())
			return;
		int aStatus = -1;
		Object aData = null;
		try {
			HttpResponse aResponse = iClient.execute(aRequest.getRequestMethod());
			aStatus = aResponse.getStatusLine().getStatusCode();
			HttpEntity aEntity = aResponse.getEntity();
			String aSavePath = aRequest.getSaveFilename();
			if (aEntity != null && aSavePath != null && aStatus / 100 == 2) {
				File aFile = new File(aSavePath);
				if (aFile.getParentFile() != null)
					aFile.getParentFile().mkdirs();
				FileOutputStream aOut;
				try {
					aOut = new FileOutputStream(aFile);
				} catch (FileNotFoundException e) {
					EntityUtils.consumeQuietly(aEntity);
					throw e;
				}
				try {
					aEntity.writeTo(aOut);
				} finally {
					aOut.close();
				}
				aData = aSavePath;
			} else if (aEntity != null) {
				aData = EntityUtils.toString(aEntity, "UTF-8");
			}
		} catch (Exception e) {
			// a body that could not be read or saved whole is a failure, and no part of it stays
			if (aStatus / 100 == 2 && aRequest.getSaveFilename() != null)
				new File(aRequest.getSaveFilename()).delete();
			aStatus = -1;
			Tracer.Log("http " + aRequest.getUrl() + ": " + e);
		}
		final int aCode = aStatus;
		final Object aResult = aData;
		iHandler.post(new Runnable() {
			@Override
			public void run() {
				IHttpCallback aCallback = aRequest.getHttpCallback();
				if (aCallback != null && !aRequest.isCancel())
					aCallback.onComplete(aRequest.getRequestId(), aCode, aResult, aRequest.iExtOutParam);
			}
		});
	}

	private SharedPreferences CookiePrefs() {
		return PluginUtilImpl.getInstance().getApplicationContext().getSharedPreferences("http_cookies", 0);
	}

	/** Keeps the cookies for the next start, one "name\tvalue\tdomain\tpath\texpiry" line each. */
	public void SaveCookie() {
		StringBuilder aLines = new StringBuilder();
		for (Iterator it = iCookieStore.getCookies().iterator(); it.hasNext(); ) {
			Cookie aCookie = (Cookie) it.next();
			aLines.append(aCookie.getName()).append('\t').append(aCookie.getValue()).append('\t').append(aCookie.getDomain())
					.append('\t').append(aCookie.getPath()).append('\t')
					.append(aCookie.getExpiryDate() == null ? 0 : aCookie.getExpiryDate().getTime()).append('\n');
		}
		CookiePrefs().edit().putString("cookies", aLines.toString()).commit();
	}

	private void LoadCookies() {
		String[] aLines = CookiePrefs().getString("cookies", "").split("\n");
		for (int i = 0; i < aLines.length; i++) {
			String[] aParts = aLines[i].split("\t", -1);
			if (aParts.length == 5) {
				BasicClientCookie aCookie = new BasicClientCookie(aParts[0], aParts[1]);
				aCookie.setDomain(aParts[2]);
				aCookie.setPath(aParts[3]);
				long aExpiry = Long.parseLong(aParts[4]);
				if (aExpiry != 0)
					aCookie.setExpiryDate(new Date(aExpiry));
				iCookieStore.addCookie(aCookie);
			}
		}
	}

	/** Ends the session: forgets all cookies, kept ones too. */
	public void ClearCookies() {
		iCookieStore.clear();
		CookiePrefs().edit().remove("cookies").commit();
	}

	/** The phone number the user logs in with (Cmcc_Login keeps it as "cmcc_number"). */
	public String GetUserPhone() {
		return Config.GetString("cmcc_number", "");
	}
}
