/*
 * Sends usage statistics to the api server as asynchronous SingleHttpClient requests. The three
 * static GET reports pass no callback, so their outcome is never seen. The instance methods read
 * queued rows from StatisticsData and POST them as a "data" form field, with this object as the
 * callback. onComplete clears the matching queue only after a 200 response that also reports
 * success. The verify-code queue is sent in batches of 20, and each successful batch triggers the
 * next post.
 */
package com.fenneLin.statistics;

import android.text.format.Time;

import com.fenneLin.activityComm.ToastHelper;
import com.fenneLin.http.CustomHttpRequest;
import com.fenneLin.http.CustomHttpRequest.METHOD;
import com.fenneLin.http.IHttpCallback;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.utils.Encryptor;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.StringUtil;
import com.fenneLin.utils.Tracer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the IHttpCallback for its own POST reports; onComplete tells them apart by the request
 * id.
 */
public class StatisticsReport implements IHttpCallback{
	public static final String KBaseUrl									= "http://api.bookreader.example";
	
	/**
	 * Request ids passed to CustomHttpRequest come back to onComplete as reason. Of these, only
	 * the user-credits id has a case there.
	 */
	private static final int KReqeust_StatisticsReport					= 0x7FFFFFFE;
	private static final int KReqeust_SearchReport						= 0x7FFFFFFD;
	private static final int KReqeust_ReportUserCredits					= 0x7FFFFFFB;
	private static final int KReqeust_ReportCmccBookPkgOrderState		= 0x7FFFFFFA;
	private static final int KReqeust_CmccBookOfflineReport						= 0x7FFFFFFC;
	
	/**
	 * These also serve as request ids for the chapter-click and verify-code posts, and onComplete
	 * switches on them.
	 */
	private static final int KReport_Cmcc_CharpterOrder					= 1;
	private static final int KReport_Cmcc_VerifyCodeAndError			= 2;
	
	/**
	 * Created on the first Instance() call and returned by every later call.
	 */
	private static StatisticsReport iInstance;
	
	private static StringBuilder iStrBuf = new StringBuilder(128);
	/**
	 * Shared static buffer used only by YL_ReportSearchKey to build its URL.
	 */
	private static StringBuilder gRequestStrBuf = new StringBuilder(512);
	
	public static StatisticsReport Instance()
	{
		if (iInstance == null)
		{
			iInstance = new StatisticsReport();
		}
		return iInstance;
	}	
	
	/**
	 * Passes a null callback, so the server reply is ignored.
	 */
	public static void YL_ReportCmccBookOffline(int nBookId)
	{
		StringBuilder builder = new StringBuilder(KBaseUrl);
		builder.append("/book/offline?").append("bid=");
		builder.append(nBookId);
		
		CustomHttpRequest request = new CustomHttpRequest(KReqeust_CmccBookOfflineReport,builder.toString()
				, METHOD.METHOD_GET,null);
		SingleHttpClient.Instance().doAsyncRequest(request, false);
	}
	
	/**
	 * Sends both values as given, e.g. pkgId 7 and state 1 give
	 * /books/mp/cmccsubscribe?pkg=7&subscribed=1.
	 */
	public static void YL_ReportCmccBookPkgOrderState(int pkgId, int orderState)
	{
		StringBuilder builder = new StringBuilder(KBaseUrl);
		builder.append("/books/mp/cmccsubscribe?").append("pkg=");
		builder.append(pkgId);
		builder.append("&subscribed=");
		builder.append(orderState);
		
		CustomHttpRequest request = new CustomHttpRequest(KReqeust_ReportCmccBookPkgOrderState, builder.toString(), METHOD.METHOD_GET, null);
		SingleHttpClient.Instance().doAsyncRequest(request, false);
	}
	
	public static void YL_ReportSearchKey(int keyType, String key)
	{
		// Resets the shared buffer so that text from the previous search URL does not carry over.
		gRequestStrBuf.setLength(0);
		gRequestStrBuf.append(KBaseUrl);
		gRequestStrBuf.append("/client_books/query_keyword?");	
		gRequestStrBuf.append("query_type=");
		gRequestStrBuf.append(keyType);
		gRequestStrBuf.append("&keyword=");
		// The keyword is URL-encoded as UTF-8, e.g. "a b" becomes "a+b".
		gRequestStrBuf.append(encodeParam(key));
		gRequestStrBuf.append("&need_books=0");//不要书籍列表
		CustomHttpRequest request = new CustomHttpRequest(KReqeust_SearchReport, gRequestStrBuf.toString(), METHOD.METHOD_GET, null);
		SingleHttpClient.Instance().doAsyncRequest(request, false);
	}
	
	/**
	 * Returns null for null input. If UTF-8 is unsupported, it returns the value unencoded.
	 */
	private static String encodeParam(String value)
	{
		if (value == null)
		{
			return null;
		}
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}
	
	/**
	 * Posts every queued click in one request and does nothing when GetChapterClick returns null.
	 * The rows stay queued until onComplete sees status 0.
	 */
	public void YL_ReportCmccBookCharpterOrder()
	{
		String strClicksArray = StatisticsData.GetChapterClick();
		if (strClicksArray != null && strClicksArray.length() > 0)
		{
			StringBuilder builder = new StringBuilder(KBaseUrl);
			builder.append("/client_books/batch_read_log");
			
			Map<String, String> params = new HashMap<String, String>();
			// Sends the device value iDeviceImei next to the click array.
			params.put("imei", PluginUtilImpl.getInstance().iDeviceImei);
			params.put("data", strClicksArray);
			
			try
			{
				CustomHttpRequest request = new CustomHttpRequest(KReport_Cmcc_CharpterOrder, builder.toString(), METHOD.METHOD_POST, this);
				request.setPostData(params);
				SingleHttpClient.Instance().doAsyncRequest(request, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true once a batch is handed to the client. Returns false when there is nothing to
	 * send or building the request throws.
	 */
	public boolean YL_ReportCmccVerifyCodeAndError()
	{
		boolean retFlag = false;
		// The batch size 20 must match RemoveVerifyCodeAndError(20) in onComplete, so the rows
		// deleted are the ones that were sent.
		String array = StatisticsData.GetVerifyCodeAndError(20);
		if(!StringUtil.isBlank(array))
		{
			StringBuilder builder = new StringBuilder(KBaseUrl);
			builder.append("/log/cmcc_vcode");
			Map<String, String> params = new HashMap<String, String>();
			params.put("data", array);
			try
			{
				CustomHttpRequest request = new CustomHttpRequest(KReport_Cmcc_VerifyCodeAndError, builder.toString(), METHOD.METHOD_POST, this);
				request.setPostData(params);
				SingleHttpClient.Instance().doAsyncRequest(request, false);
				retFlag = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return retFlag;
	}
	
	/**
	 * Encrypts a record and queues it before sending. If a post fails, the record stays queued,
	 * and the next call sends it together with the new one.
	 */
	public void YL_ReportUserCredits(int uid,int credits)
	{
		Time now = new Time();
		now.setToNow();
		// Time.toMillis gives the current time in milliseconds since the epoch.
		String curtimeStr = String.valueOf(now.toMillis(true));
		// The plaintext is four comma-separated fields, e.g. uid 42 and credits 10 give
		// "42,10,<millis>,<iDeviceImei>".
		StringBuilder appKey = new StringBuilder()
						.append(uid).append(",")
						.append(credits).append(",")
						.append(curtimeStr).append(",")
						.append(PluginUtilImpl.getInstance().iDeviceImei);
		
		try 
		{
			byte[] rawKey = Encryptor.decodeKey("ENCRYPTION_KEY_PLACEHOLDER");
			byte[] result = Encryptor.encrypt(appKey.toString().getBytes("UTF-8"), rawKey);
			// The encrypted bytes are turned into a String as UTF-8 so they fit the text column.
			StatisticsData.CacheUserCredits(new String(result, "UTF-8"));
			
			// Reads the whole queue back, including the record just added, and posts it as one
			// array.
			String userCreditsArray = StatisticsData.GetUserCredits();
			Map<String, String> params = new HashMap<String, String>();
			params.put("data", userCreditsArray);
			
			StringBuilder str = new StringBuilder(KBaseUrl);
			str.append("/redeem/report");
			CustomHttpRequest request = new CustomHttpRequest(KReqeust_ReportUserCredits, str.toString(), METHOD.METHOD_POST, this);
			request.setPostData(params);
			SingleHttpClient.Instance().doAsyncRequest(request, false);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Upload progress is not used.
	 */
	@Override
	public void onUpdate(int reason, int curSize, int totalSize) 
	{
	
	}

	@Override
	public void onComplete(int reason, int result, Object content, Object self) 
	{
		// Any status other than 200 leaves every queue untouched, so its rows are sent again on a
		// later report.
		if(result == 200)
		{
			switch(reason)
			{
			// A reply with status 0 clears the entire click table. A parse failure leaves the rows
			// queued.
			case KReport_Cmcc_CharpterOrder:
				try 
				{
					String strContent = (String)content;
					JSONObject json = new JSONObject(strContent);
					if (json.getInt("status") == 0)
					{
						StatisticsData.RemoveChapterClick();
					}
				}
				catch (Exception e)
				{

				}
				break;
			// On success, deletes the 20 oldest events and posts the next batch. The chain stops
			// when the queue is empty or a reply lacks success.
			case KReport_Cmcc_VerifyCodeAndError:
				try
				{
					JSONObject json = new JSONObject((String)content);
					boolean b = json.getBoolean("success");
					if(b)
					{
						StatisticsData.RemoveVerifyCodeAndError(20);
						YL_ReportCmccVerifyCodeAndError();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			// On success, clears the queue, reads data.redeemedPoints and shows it in a toast
			// lasting 5000. On failure, code 1 also clears the queue, while other codes keep the
			// records for the next call.
			case KReqeust_ReportUserCredits:
				try 
				{
					Tracer.Log("积分报告 = " + (String)content);
					JSONObject json = new JSONObject((String)content);
					boolean res = json.getBoolean("success");
					if(res)
					{
						StatisticsData.RemoveUserCredits();
						JSONObject data = json.getJSONObject("data");
						int credits = data.getInt("redeemedPoints");
						ToastHelper.makeText(PluginUtilImpl.getInstance().getApplicationContext(), 
								"阅读星任务积分提醒", 
								String.format("恭喜您完成本次任务，您成功获得（%d）积分，请至个人中心查看并兑换", credits), 5000).show();
					}
					else
					{
						int code = json.getInt("code");
						if(code == 1)
						{
							StatisticsData.RemoveUserCredits();
						}
					}
				} 
				catch (Exception e){}
				break;
			}
		}
	}
}
