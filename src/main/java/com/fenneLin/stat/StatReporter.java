/*
 * Sends cached statistics and a few one-off queries to the api.reader.example server through the
 * shared RequestQueue. For uploads, this object is the callback: each request id selects in
 * onComplete how the matching StatCacheDao table is cleared once the server confirms. Verify-code
 * and page-view uploads then call themselves again, draining the cache batch by batch until the
 * DAO returns no data.
 */
package com.fenneLin.stat;

import com.fenneLin.activityComm.ToastHelper;
import com.fenneLin.net.DownloadRequest;
import com.fenneLin.net.DownloadCallback;
import com.fenneLin.net.HttpMethod;
import com.fenneLin.net.RequestQueue;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.StringUtil;
import com.fenneLin.utils.Tracer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatReporter implements DownloadCallback{


	static private StringBuilder shortUrlBuilder = new StringBuilder(128);
	/**
	 * Shared across calls. searchKeyword resets it to length 0 before building each URL.
	 */
	static private StringBuilder queryUrlBuilder = new StringBuilder(512);
	static private StatReporter instance;

	/**
	 * Lazily creates one shared instance; there is no locking around the null check.
	 */
	static public StatReporter getInstance() {
		if (instance == null) {
			instance = new StatReporter();
		}
		return instance;
	}

	/**
	 * Queued without a callback, so the response is not handled here.
	 */
	static public void requestOfflineBook(int bid) {
		RequestQueue.getInstance().addRequest(new DownloadRequest(2147483644, "http://api.reader.example/book/offline?bid=" + bid, HttpMethod.METHOD_GET,
				null), false);
	}

	static public void searchKeyword(int type, String keyword) {
		queryUrlBuilder.setLength(0);
		queryUrlBuilder.append("http://api.reader.example");
		queryUrlBuilder.append("/client_books/query_keyword?");
		queryUrlBuilder.append("query_type=").append(type);
		queryUrlBuilder.append("&keyword=").append(encodeQueryValue(keyword));
		queryUrlBuilder.append("&need_books=0");
		RequestQueue.getInstance().addRequest(new DownloadRequest(2147483645, queryUrlBuilder.toString(), HttpMethod.METHOD_GET, null), false);
	}

	/**
	 * Encodes for a URL query as UTF-8. null stays null, and if the encoding is unsupported the
	 * raw value is returned.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Request id 1 tells onComplete to clear the chapter clicks when the server's JSON status is
	 * 0. Nothing is sent when the cache is empty.
	 */
	public void uploadReadLog() {
		String data = StatCacheDao.getChapterClicksJson();
		if (data != null && data.length() > 0) {
			StringBuilder builder = new StringBuilder("http://api.reader.example");
			builder.append("/client_books/batch_read_log");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imei", PluginUtilImpl.getInstance().iDeviceImei);
			params.put("data", data);
			try {
				DownloadRequest request = new DownloadRequest(1, builder.toString(),
						HttpMethod.METHOD_POST, this);
				request.setParams(params);
				RequestQueue.getInstance().addRequest(request, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Sends at most 20 of the oldest rows. Returns true only when a request was queued, so false
	 * means the cache is drained.
	 */
	public boolean uploadVerifyCodeLog() {
		String data = StatCacheDao.getVerifyCodeErrorsJson(20);
		boolean hasData = false;
		if (!StringUtil.isBlank(data)) {
			StringBuilder builder = new StringBuilder("http://api.reader.example");
			builder.append("/log/cmcc_vcode");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("data", data);
			try {
				DownloadRequest request = new DownloadRequest(2, builder.toString(), HttpMethod.METHOD_POST,
						this);
				request.setParams(params);
				RequestQueue.getInstance().addRequest(request, false);
				hasData = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return hasData;
		
	}
	
	
	/**
	 * Request id 3 uploads the oldest non-current session. Nothing is sent while only the current
	 * session has rows.
	 */
	public void uploadPageViews() {
		String data = StatCacheDao.getPagesJson();
		if (!StringUtil.isBlank(data)) {
			StringBuilder builder = new StringBuilder("http://api.reader.example");
			builder.append("/log/page_view");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("data", data);
			try {
				DownloadRequest request = new DownloadRequest(3, builder.toString(), HttpMethod.METHOD_POST,
						this);
				request.setParams(params);
				RequestQueue.getInstance().addRequest(request, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onUpdate(int id, int offset, int total) {
	}

	/**
	 * Only HTTP 200 responses are handled, and what must be the response body as a String.
	 */
	@Override
	public void onComplete(int id, int status, Object what, Object obj) {
		if (status == 200) {
			switch (id) {
			case 1: {
				try {
					JSONObject object = new JSONObject((String) what);
					if (object.getInt("status") == 0) {
						StatCacheDao.clearChapterClicks();
					}
				} catch (Exception e) {
				}
			}
				break;
			case 2:
				try {
					JSONObject object = new JSONObject((String) what);
					if (object.getBoolean("success")) { // 上传成功清理
						StatCacheDao.deleteVerifyCodeErrors(20);
						// Repeats the delete-20 and upload-20 cycle until uploadVerifyCodeLog
						// finds no data.
						uploadVerifyCodeLog(); // 如果有更多，继续上送
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				case 3: 
					try {
						JSONObject object = new JSONObject((String) what);
						if (object.getBoolean("success")) {
							// 仅清除上一个Session的PV，防止丢失
							StatCacheDao.clearPreviousSessionPages();
							// Continues with the next older session; this stops once only the
							// current session remains.
							uploadPageViews();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			// On success it clears the credits cache and shows a five-second toast with
			// data.redeemedPoints. On failure it clears the cache only when code is 1.
			case 2147483643: {
				try {
					Tracer.Log("积分报告 = " + (String)what);
					JSONObject object = new JSONObject((String) what);
					if (object.getBoolean("success")) {
						StatCacheDao.clearUserCredits();
						JSONObject jsonObject = object.getJSONObject("data");
						int points = jsonObject.getInt("redeemedPoints");
						ToastHelper.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "闲时阅读任务积分提醒",
								String.format("恭喜您完成本次任务，您成功获得（%d）积分，请至个人中心查看并兑换", points), 5000).show();
					} else {
						int code = object.getInt("code");
						if (code == 1) {
							StatCacheDao.clearUserCredits();
						}
					}
				} catch (Exception e) {
				}
			}
				break;
			}
		}
	}

}
