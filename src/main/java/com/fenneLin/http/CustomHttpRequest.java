/*
 * Describes one HTTP GET or POST call for Apache HttpClient and carries its progress and result.
 * The main constructor normalizes the URL, builds an HttpGet or HttpPost and stamps default and
 * device-info headers on it. Callers may then add headers, parameters, a Range offset or one POST
 * body before the HttpRequestBase from getRequestMethod() is executed. Status code and response
 * body are kept in an internal table, and cancel flags record whether the request was stopped.
 */
package com.fenneLin.http;

import android.os.Build;
import android.text.format.Time;

import com.fenneLin.config.OnlineParams;
import com.fenneLin.utils.PluginUtilImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

public class CustomHttpRequest {
	/**
	 * Equals Integer.MAX_VALUE, so it never collides with the default id of -1.
	 */
	public static final int KStopThreadRequestId = 0x7FFFFFFF;
	private int iRequestId = -1;
	private METHOD iMethod = null;
	private String iRequestUrl;
	private boolean iIsCancel = false;
	/**
	 * Set only by doCancelFlag, never by doCancel.
	 */
	private boolean iIsfrushLast = false;
	private boolean iIsSetPostData = false;
	private int iCompeleteSize = 0;
	/**
	 * Stays -1 until setTotalSize is called.
	 */
	private int iTotalSize = -1;
	private IHttpCallback iCallback = null;
	private boolean iFixSaveFileType = false;

	private String iSaveFilename = null;
	public Object iExtOutParam = null;
	/**
	 * Holds the status code and body under fixed string keys; it stays null with the id-only
	 * constructor, so the response setters then do nothing.
	 */
	private Hashtable iResponseMap = null;

	protected HttpRequestBase iRequestMethod = null;

	/**
	 * Leaves the URL, method and request object null, so header, cancel and body calls become
	 * no-ops.
	 */
	public CustomHttpRequest(int aRequestId) {
		iRequestId = aRequestId;
	}

	public CustomHttpRequest(int requestId, String url, METHOD method,
			IHttpCallback callBack) {
		if (!url.startsWith("http://") && !url.startsWith("https://"))// 非https
		{
			url = "http://" + url;
		}
		iFixSaveFileType = false;
		iRequestId = requestId;
		// Stored before spaces are escaped, so getUrl returns the unescaped form.
		iRequestUrl = url;
		iMethod = method;
		iCallback = callBack;
		// Only spaces are escaped, for example "a b.png" becomes "a%20b.png"; other illegal
		// characters reach HttpGet/HttpPost unchanged.
		url = url.replaceAll(" ", "%20");
		// With a null method neither branch runs and iRequestMethod stays null.
		if (iMethod == METHOD.METHOD_GET) {
			iRequestMethod = new HttpGet(url);
		} else if (iMethod == METHOD.METHOD_POST) {
			iRequestMethod = new HttpPost(url);
		}

		iResponseMap = new Hashtable();
		// Must run after iRequestMethod is built, since it writes its headers onto that object.
		setDefaultHeader();
	}

	public CustomHttpRequest(int requestId, String url, METHOD method,
			IHttpCallback callBack, Object extOutParam) {
		this(requestId, url, method, callBack);
		iExtOutParam = extOutParam;
	}

	public CustomHttpRequest(int request_id, String url, IHttpCallback callBack) {
		this(request_id, url, METHOD.METHOD_GET, callBack);
	}

	public CustomHttpRequest(String url, IHttpCallback callBack) {
		this(-1, url, METHOD.METHOD_GET, callBack);
	}

	/**
	 * Null data is ignored; otherwise the request must be POST with no body yet. Keys and values
	 * are cast to String, so other types throw ClassCastException. Pairs are form-encoded in
	 * UTF-8.
	 */
	public void setPostData(Map data) throws Exception {
		if (data != null) {
			if (iMethod == METHOD.METHOD_POST && !iIsSetPostData) {
				List nameValuePairs = new ArrayList();

				Set entries = data.entrySet();

				for (Iterator it = entries.iterator(); it.hasNext(); ) {
					Map.Entry pair = (Map.Entry) it.next();
					nameValuePairs.add(new BasicNameValuePair(((String) pair.getKey()), ((String) pair.getValue())));
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");

				((HttpPost) iRequestMethod).setEntity(entity);
				iIsSetPostData = true;
			} else {
				throw new Exception(
						"the method should be METHOD.METHOD_POST or is already set post data");
			}
		}
	}

	/**
	 * The POST check comes before the null check, so null data throws on a GET but is silently
	 * ignored on a POST, leaving the body still unset.
	 */
	public void setPostData(byte[] data) throws Exception {
		if (iMethod == METHOD.METHOD_POST && !iIsSetPostData) {
			// 未设置
			if (data != null) {
				ByteArrayEntity entity = new ByteArrayEntity(data);
				((HttpPost) iRequestMethod).setEntity(entity);
				iIsSetPostData = true;
			}
		} else {
			throw new Exception(
					"the method should be METHOD.METHOD_POST or is already set post data");
		}
	}

	/**
	 * Builds the current time in milliseconds followed by ten dashes, for example
	 * "1000----------".
	 */
	private String getBoundary() {
		return new StringBuilder(String.valueOf(System.currentTimeMillis())).append("----------").toString();
	}

	/**
	 * Aborting stops a transfer in progress; without a request object nothing is flagged.
	 */
	public void doCancel() {
		if (iRequestMethod != null) {
			iIsCancel = true;
			iRequestMethod.abort(); // 停止当前请求
		}
	}

	public int getRequestId() {
		return iRequestId;
	}

	public void setRequestId(int requestId) {
		iRequestId = requestId;
	}

	public IHttpCallback getHttpCallback() {
		return iCallback;
	}

	public String getUrl() {
		return iRequestUrl;
	}

	public METHOD getMethod() {
		return iMethod;
	}

	public void setHttpCallback(IHttpCallback callback) {
		iCallback = callback;
	}

	public boolean isCancel() {
		return iIsCancel;
	}

	public boolean isFrushLast() {
		return iIsfrushLast;
	}

	public HttpRequestBase getRequestMethod() {
		return iRequestMethod;
	}

	/**
	 * Returns null when no body was stored or the table is absent.
	 */
	public Object getResponseBody() {
		if (iResponseMap != null && iResponseMap.containsKey("body_obj")) {
			return iResponseMap.get("body_obj");
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public void setResponseBody(Object body) {
		if (iResponseMap != null) {
			iResponseMap.put("body_obj", body);
		}
	}

	public int getHttpStatusCode() {
		int statusCode = -1;
		if (iResponseMap != null && iResponseMap.containsKey("status_code")) {
			// The value was autoboxed by setHttpStatusCode, so the cast unboxes an Integer.
			statusCode = (Integer) iResponseMap.get("status_code");
		}
		return statusCode;
	}

	@SuppressWarnings("unchecked")
	public void setHttpStatusCode(int statusCode) {
		if (iResponseMap != null) {
			iResponseMap.put("status_code", statusCode);
		}
	}

	/**
	 * setHeader replaces any header of the same name, so this can override the defaults.
	 */
	public void addHeaderField(String name, String value) {
		if (iRequestMethod != null) {
			iRequestMethod.setHeader(name, value);
		}
	}

	public void addHttpParams(String name, Object params) {
		if (iRequestMethod != null) {
			iRequestMethod.getParams().setParameter(name, params);
		}
	}

	/**
	 * With isContinue, a size of 1024 sends "Range: bytes=1024-", asking for the rest from byte
	 * 1024 on. This needs a request object, unlike the other setters.
	 */
	public void setCompeleteSize(int size, boolean isContinue) {
		this.iCompeleteSize = size;
		if (isContinue) {
			iRequestMethod.setHeader("Range", "bytes=" + iCompeleteSize + "-");
		}
	}

	public int getCompeleteSize() {
		return iCompeleteSize;
	}

	public void setTotalSize(int size) {
		iTotalSize = size;
	}

	public int getTotalSize() {
		return iTotalSize;
	}

	public void setSaveFilename(String filename) {
		iSaveFilename = filename;
	}

	public String getSaveFilename() {
		return iSaveFilename;
	}

	public boolean isFixSaveFileType() {
		return iFixSaveFileType;
	}

	public void setFixSaveFileType(boolean iFixSaveFileType) {
		this.iFixSaveFileType = iFixSaveFileType;
	}

	/**
	 * Only sets the flags and does not abort, leaving the caller to check isCancel and
	 * isFrushLast.
	 */
	public void doCancelFlag() {
		if (iRequestMethod != null) {
			iIsCancel = true;
			iIsfrushLast = true;
		}
	}

	/**
	 * Unlike the constructor, this adds no scheme and escapes no spaces, and URI.create throws
	 * IllegalArgumentException on such input.
	 */
	public void setUrl(String url) {
		iRequestUrl = url;
		iRequestMethod.setURI(URI.create(iRequestUrl));
	}

	protected void setDefaultHeader() {
		if (iRequestMethod != null) {
			// 使用gzip
			iRequestMethod.setHeader("Accept-Encoding", "gzip, deflate");
			// 语言支持
			iRequestMethod.setHeader("Accept-Language",
					"en-us,zh-cn,zh-tw,en-gb,en;q=0.7,*;q=0.3");
			// 字符编码
			iRequestMethod
					.setHeader("Accept-Charset",
							"big5,gb2312,gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
			// 允许传输的内容格式
			iRequestMethod
					.setHeader("Accept",
							"text/html,application/xml;q=0.9,application/xhtml+xml,text/xml;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

			// Device and build details come from the PluginUtilImpl singleton and Build.
			iRequestMethod.setHeader("info-imei", PluginUtilImpl.getInstance().iDeviceImei);
			iRequestMethod.setHeader("info-channel", OnlineParams.KChannelKey);
			iRequestMethod.setHeader("info-version", String.valueOf(PluginUtilImpl.getInstance().iVersionCode));
			iRequestMethod.setHeader("info-subversion", String.valueOf(PluginUtilImpl.getInstance().iSubVersionCode));
			iRequestMethod.setHeader("info-model", android.os.Build.MODEL);
			iRequestMethod.setHeader("info-os", android.os.Build.VERSION.RELEASE);
			iRequestMethod.setHeader("info-platform", "android");
			iRequestMethod.setHeader("info-dt", "sdk_phone");
			// Local time in milliseconds; the same string feeds both info-time and info-vcode.
			Time time=new Time();
			time.setToNow();
			String timestamp=String.valueOf(time.toMillis(true));
			iRequestMethod.setHeader("info-time",timestamp);
			//MD5加密（时间戳+版本号码）
			String vcode = MD5.encode(timestamp+PluginUtilImpl.getInstance().iVersionCode);
			iRequestMethod.setHeader("info-vcode",vcode);
			// The user id header is always "0".
			String uid=String.valueOf(0);
			iRequestMethod.setHeader("info-userid",uid);
		}
	}

	/**
	 * Each constant carries an int code, 0 for GET and 1 for POST, read through getValue.
	 */
	public static enum METHOD {
		METHOD_GET(0), METHOD_POST(1);

		private final int value;

		private METHOD(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
}
