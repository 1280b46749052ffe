/*
 * Downloads an online book's chapters one at a time in the background and saves each as a local
 * .ibe file, reporting progress to a UI Handler. BeginBatchDown fixes the chapter range and starts
 * DoBeginBatchDown. That method skips chapters already on disk, fetches a catalog page when a
 * chapter's metadata is missing from the list, and otherwise requests the chapter page. onComplete
 * routes each HTTP reply by request key to a parser, and outcomes end in NotifyComplete. There a
 * non-negative reason schedules the next step, while a negative reason ends the task, shows a
 * toast and clears the static singleton.
 */
package com.fenneLin.http;

import a.a.a.a.a.a.a_2;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.bookstore.CmccBookstore$MCmccTempParam;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.read.OnlineContentsManager;
import com.fenneLin.statistics.StatisticsData;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.Tracer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BatchDownManager implements IHttpCallback {
	private Object iBookId;
	private Handler iNotifyHander;
	private int iOnlineType;
	private int iTotalCount;
	/**
	 * Counts chapters saved or found on disk; handler messages carry it as arg1, with iToDownCount
	 * as arg2.
	 */
	private int iDownedCount = 0;
	private int iToDownCount;
	private StringBuilder iSharedContent;
	private String iBookBasePath;
	private List iBookContentsList;
	private boolean iPayConfirmed = false;
	/**
	 * Created per batch in BeginBatchDown; every request of the batch is queued on it, and it is
	 * stopped when the task ends.
	 */
	private SingleHttpClient$RequestThread iRequestThread;
	/**
	 * Consecutive failures on the current chapter; while it is nonzero, DoBeginBatchDown retries
	 * the same chapter instead of advancing.
	 */
	private int iBgDownErr;
	private int iBgRequestCharpter;
	/**
	 * Exclusive upper bound: chapters are processed while iBgRequestCharpter is below it.
	 */
	private int iMaxChapterIndex;
	/**
	 * Request key of the last request sent: 6 chapter page, 7 catalog page, 8 order; onComplete
	 * switches on the same values.
	 */
	private int iRequestId;
	private Handler iTaskDelayHandler = new Handler();
	private static BatchDownManager iInstance;
	/**
	 * After a task ends and iInstance is cleared, the next call builds a fresh instance whose
	 * counters start again from zero.
	 */
	public static BatchDownManager Instance() {
		return iInstance == null ? iInstance = new BatchDownManager() : iInstance;
	}

	/**
	 * True before any task starts, or once a negative NotifyComplete or SafeStopDownTask has
	 * dropped the instance.
	 */
	public static boolean TaskIsCompleted() {
		return iInstance == null;
	}
	/**
	 * Dropping the instance also makes late onComplete calls on the old object do nothing, because
	 * they check the static iInstance.
	 */
	public static void SafeStopDownTask() {
		if (iInstance != null) {
			iInstance.StopDownTask();
			iInstance = null;
		}
	}
	public void SetHandler(Handler aHandler) {
		iNotifyHander = aHandler;
	}
	/**
	 * With a book id, the handler is replaced only if the running task is online type 1 for the
	 * same Integer id; a null id replaces it unconditionally.
	 */
	private void SetHandler(Handler aHandler, Object aBookId) {
		if (aBookId != null) {
			if (iOnlineType == 1 && ((Integer) iBookId).intValue() == ((Integer) aBookId).intValue())
				iNotifyHander = aHandler;
		} else {
			iNotifyHander = aHandler;
		}
	}

	public static void SetSafeHandler(Handler aHandler, Object aBookId) {
		if (iInstance != null)
			iInstance.SetHandler(aHandler, aBookId);
	}
	
	/**
	 * Must precede BeginBatchDown: iTotalCount bounds the range and iBookBasePath prefixes every
	 * chapter file name.
	 */
	public void SetBookInfo(Object aBookId, int aTotalCount, int aOnlineType, String aBookBasePath) {
		iBookId = aBookId;
		iOnlineType = aOnlineType;
		iTotalCount = aTotalCount;
		iBookBasePath = aBookBasePath;
	}

	/**
	 * The list must be non-empty, because its first entry's iCharpterNum is the start chapter; it
	 * is copied so that catalog refreshes replace only this copy.
	 */
	public void BeginBatchDown(List aContentList, int aDownCount) {
		iToDownCount = aDownCount;
		iBookContentsList = new ArrayList();
		iBookContentsList.addAll(aContentList);
		int mFirstCh = ((BookMeta.MBookContent) iBookContentsList.get(0)).iCharpterNum;
		// One below the start, because DoBeginBatchDown increments before use.
		iBgRequestCharpter = mFirstCh - 1;
		// With -1 the range runs to the end: first 5, total 12 gives bound 12 and 7 chapters.
		if (aDownCount == -1) {
			iMaxChapterIndex = iTotalCount;
			iToDownCount = iTotalCount - mFirstCh;
		}
		else {
			// First 5, count 10, total 12: bound 15 is clamped to 12 and the count becomes 7,
			// covering chapters 5 to 11.
			iMaxChapterIndex = mFirstCh + aDownCount;
			if (iMaxChapterIndex > iTotalCount) {
				iMaxChapterIndex = iTotalCount;
				iToDownCount = iTotalCount - mFirstCh;
			}
		}
		if (iNotifyHander != null) {
			// A what-1 progress message is sent with zero done, so the UI can show the total
			// before the first reply.
			Message mMsg = iNotifyHander.obtainMessage(1, iDownedCount, iToDownCount);
			iNotifyHander.sendMessage(mMsg);
		}
		iRequestThread = SingleHttpClient.Instance().CustomCreateRequestThread();
		DoBeginBatchDown();
	}

	final void DoBeginBatchDown() {
		boolean mNeedGetChContent = false;
		// Advances only when the previous attempt did not fail, so a failed chapter is tried
		// again.
		if (iBgDownErr == 0)
			iBgRequestCharpter++;
		else if (iBgDownErr >= 3) {
			iBgDownErr = 0;				
			NotifyComplete(Integer.MIN_VALUE);
			return;
		}
		if (iBgRequestCharpter < iMaxChapterIndex) {
			Tracer.Log("2 bg check = "+iBgRequestCharpter);
			String mFilePath = iBookBasePath + iBgRequestCharpter + ".ibe";
			File mIbeFile = new File(mFilePath);
			// A chapter already cached counts as downloaded; reason 2 moves on at once, without
			// the delay.
			if (mIbeFile.exists())
				NotifyComplete(2);
			else {
				BookMeta.MBookContent mCharpter = GetContentByNum(iBgRequestCharpter);
				if (mCharpter != null) {
					mNeedGetChContent = true;
				} else {
					// Fetches the catalog page that holds the chapter; its reply reloads the list
					// and then requests the chapter.
					if (iOnlineType == 1)
						Json_CmccGetCharpterList(iBgRequestCharpter);
				}
			}
		} else {
			// Range exhausted: reason -1 ends the task with the completion toast.
			NotifyComplete(-1);
		}
		if (mNeedGetChContent) {
			BookMeta.MBookContent mCharpter = GetContentByNum(iBgRequestCharpter);
			if (mCharpter != null) {
				if (iOnlineType == 1)
					Json_CmccGetCharpterDetail((Integer) iBookId, mCharpter.iCharpterId, mCharpter.iName);
			}
		}
	}

	/**
	 * Called after a catalog page has replaced the list, so the lookup sees the fresh entries.
	 */
	private void CmccContinueGetCharpterContentBackground() {
		BookMeta.MBookContent mCharpter = GetContentByNum(iBgRequestCharpter);
		if (mCharpter != null) {
			if (iOnlineType == 1)
				Json_CmccGetCharpterDetail((Integer) iBookId, mCharpter.iCharpterId, mCharpter.iName);
		}
	}

	/**
	 * Fills the reused builder with an optional title line plus the parsed body; setLength(0)
	 * clears the previous chapter. Parser exceptions are rethrown unchecked, and the caller's
	 * catch turns them into reason 1.
	 */
	private void FilterCharpterDataToBuffer(String aData, String aTitle) {
		if (iSharedContent == null) {
			iSharedContent = new StringBuilder(aData.length());
		}
		iSharedContent.setLength(0);

		if (aTitle != null) {
			iSharedContent.append(aTitle);
			iSharedContent.append('\n');
		}
		try {
			a_2 mParser = new a_2();
			// The body is appended only if a(...) returns true; otherwise the buffer holds just
			// the title.
			if (mParser.a(aData, false)) {
				iSharedContent.append(mParser.b());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Answer to the what-2 order prompt. Once true it stays set for the rest of the batch, so
	 * later paid chapters are ordered without another prompt. False ends the task with -4, which
	 * shows no toast.
	 */
	public void DoPayConfirmed(boolean aIsConfirmd, String aOrderUrl) {
		iPayConfirmed = aIsConfirmd;
		Tracer.Log("iPayConfirmed = " + iPayConfirmed);
		if (iPayConfirmed)
			Json_CmccGetCharpterDetailByOrder(aOrderUrl);
		else
			NotifyComplete(-4);
	}

	/**
	 * Handles a key 6 or 8 reply. Content means the chapter is saved. An orderUrl means a purchase
	 * is needed. A login URL means -2, a buyMsg means -3, and anything else, including bad JSON or
	 * a missing name, counts as failure 1.
	 */
	private void Json_CmccParseCharpterData(String aJson, boolean aIsPayed, Object aParam) {
		String mResult = null;
		if (aJson == null || aJson.length() <= 0) {
			NotifyComplete(1);
			return;
		}
		try {
			JSONObject mJson = new JSONObject(aJson);
			String mContent = mJson.optString("content");
			if (mContent.length() > 0) {
				FilterCharpterDataToBuffer(mContent, mJson.getString("name"));
				// Chapter 7 is written to the base path plus "7.ibe"; a null result from the save
				// counts as failure 1.
				mResult = OnlineContentsManager.SaveCharpterContent(iBookBasePath + iBgRequestCharpter + ".ibe", iSharedContent);
				if(mResult != null){
					iBgDownErr = 0;
					// The paid flag is true only for replies to an order request (key 8).
					StatisticsData.CacheChapterClick((Integer) iBookId, aIsPayed ? 1 : 0, iBgRequestCharpter, SingleHttpClient.Instance().GetUserPhone());
				}
				NotifyComplete(mResult != null ? 0 : 1);
			} else {
				String mCharpterUrl = mJson.optString("orderUrl");
				if (mCharpterUrl.length() > 0) {
					// The UI reads these four entries by position: message, order URL, button
					// label, display name.
					List mOrderInfo = new ArrayList(4);
					String mOrderMsg = mJson.optString("orderMsg");
					// HTML entities from the JSON are turned back into plain characters before
					// use.
					mOrderMsg = mOrderMsg.replaceAll("&quot;", "\"");
					mOrderInfo.add(mOrderMsg);
					mCharpterUrl = mCharpterUrl.replaceAll("&amp;", "&");
					mOrderInfo.add(mCharpterUrl);
					mOrderInfo.add("确认订购");
					String mShowName = mJson.optString("showName");
					mOrderInfo.add(mShowName);
					// Prompts only when the remote pay-tip flag is on, payment is not yet
					// confirmed and a handler can show it; otherwise the order is requested
					// directly. While the prompt is shown, no next step is scheduled until
					// DoPayConfirmed is called.
					if (OnlineParams.iBgBatchDownPayTip && !iPayConfirmed) {
						if (iNotifyHander != null) {
							Message mMsg = iNotifyHander.obtainMessage(2, mOrderInfo);
							iNotifyHander.sendMessage(mMsg);
						}
						else
							Json_CmccGetCharpterDetailByOrder(mCharpterUrl);
					} else
						Json_CmccGetCharpterDetailByOrder(mCharpterUrl);
				} else {
					String mLoginSubmitUrl = mJson.optString("loginSubmitUrl");
					if (mLoginSubmitUrl != null && mLoginSubmitUrl.length() > 0) {
						iBgDownErr = 0;
						NotifyComplete(-2);
					} else if (mJson.optString("buyMsg").length() > 0) {
						NotifyComplete(-3);
					} else {
						NotifyComplete(1);
					}
				}
			}
		} catch (Exception e) {
			NotifyComplete(1);
		}
	}
	/**
	 * The random channel id goes into the cm query parameter and is also passed as the request's
	 * parameter object.
	 */
	public void Json_CmccGetCharpterDetail(int aBookId, int aContentId, String aContentName) {
		iRequestId = 6;
		CmccBookstore$MCmccTempParam.GLastOrderCharpterName = aContentName;
		String mChannelId = OnlineParams.GetRandomCmccChannelId();
		StringBuilder mCharpterUrl = new StringBuilder();
		mCharpterUrl.append("http://wap.cmread.com/");
		mCharpterUrl.append("r/").append(aBookId).append("/");
		mCharpterUrl.append(aContentId).append("/");
		mCharpterUrl.append("index.htm");
		mCharpterUrl.append("?vt=9");
		mCharpterUrl.append("&cm=").append(mChannelId);
		SingleHttpClient.Instance().CustomSendAsyncRequest(iRequestThread, new CustomHttpRequest(iRequestId, mCharpterUrl.toString(), CustomHttpRequest.METHOD.METHOD_GET,
				BatchDownManager.this, mChannelId), false);
	}
	/**
	 * aOrderUrl is a path relative to the host; a cm parameter is added only if the URL lacks one.
	 */
	public void Json_CmccGetCharpterDetailByOrder(String aOrderUrl) {
		iRequestId = 8;
		StringBuilder mCharpterUrl = new StringBuilder();
		mCharpterUrl.append("http://wap.cmread.com");
		mCharpterUrl.append(aOrderUrl);
		if (mCharpterUrl.indexOf("&cm=") == -1)
			mCharpterUrl.append("&cm=" + OnlineParams.GetRandomCmccChannelId());
		// For "...&cm=abc&x=1" this yields "abc"; when cm is the last parameter, the id runs to
		// the end of the URL.
		int mStartIndex = mCharpterUrl.indexOf("&cm=") + 4;
		int mEndIndex = mCharpterUrl.indexOf("&", mStartIndex);
		String mChannelId = mEndIndex == -1 ? mCharpterUrl.substring(mStartIndex) : mCharpterUrl.substring(mStartIndex, mEndIndex);
		SingleHttpClient.Instance().CustomSendAsyncRequest(iRequestThread, new CustomHttpRequest(iRequestId, mCharpterUrl.toString(), CustomHttpRequest.METHOD.METHOD_GET,
				BatchDownManager.this, mChannelId), false);
	}
	/**
	 * aParam is the page number sent by Json_CmccGetCharpterList; page 3 gives offset 20. On
	 * success the list holds only that page's entries. False makes onComplete end the task at
	 * once, without retrying.
	 */
	private boolean Json_CmccParseCharpterListData(String aJson, Object aParam) {
		boolean mResult = false;
		try {
			JSONObject mJson = new JSONObject(aJson);
			int mStartIndex = 10 * ((Integer) aParam - 1);
			List mContentList = new ArrayList();
			mResult = CmccBookstore.Json_ParseBookContent(mStartIndex, mJson, mContentList);
			if (mResult) {
				iBookContentsList.clear();
				iBookContentsList.addAll(mContentList);
				CmccContinueGetCharpterContentBackground();
			}
		} catch (Exception e) {
			mResult = false;
		}
		return mResult;
	}
	public void Json_CmccGetCharpterList(int aCharpterIndex) {
		iRequestId = 7;
		String mCmccBookId = String.valueOf(iBookId);
		// Chapter 23 maps to page 3; the page size of 10 must match the 10 used by the parser.
		int mPageIndex = aCharpterIndex / 10 + 1;
		StringBuilder mQueryCharpterUrl = new StringBuilder();
		mQueryCharpterUrl.append("http://wap.cmread.com");
		mQueryCharpterUrl.append("/r/p/catalogdata.jsp?vt=9");
		mQueryCharpterUrl.append("&bid=").append(mCmccBookId);
		mQueryCharpterUrl.append("&page=").append(mPageIndex);
		mQueryCharpterUrl.append("&orderType=asc&pageSize=10");

		SingleHttpClient.Instance().CustomSendAsyncRequest(iRequestThread, new CustomHttpRequest(iRequestId, mQueryCharpterUrl.toString(),
				CustomHttpRequest.METHOD.METHOD_GET, BatchDownManager.this, Integer.valueOf(mPageIndex)), false);
	}
	/**
	 * Cancels pending delayed steps and the request thread, but leaves iInstance set;
	 * SafeStopDownTask clears it.
	 */
	private void StopDownTask() {
		iTaskDelayHandler.removeCallbacksAndMessages(null);
		SingleHttpClient.Instance().CustomStopRequestThread(iRequestThread);
	}

	/**
	 * Linear search by chapter number; null when no list is set or no entry matches.
	 */
	private BookMeta.MBookContent GetContentByNum(int aContentNum) {
		if (iBookContentsList != null) {
			int mContentNum = iBookContentsList.size();
			for (int i = 0; i < mContentNum; i++) {
				BookMeta.MBookContent mCharpter = (BookMeta.MBookContent) iBookContentsList.get(i);
				if (aContentNum == mCharpter.iCharpterNum)
					return mCharpter;
			}
		}

		return null;
	}

	/**
	 * Byte-level progress of a single request is not tracked.
	 */
	@Override
	public void onUpdate(int aKey, int aCurrentSize, int aTotalSize) {
	}

	@Override
	public void onComplete(int aKey, int aStatus, Object aData, Object aParam) {
		if (iInstance != null) {
			// Any non-200 status counts as failure 1, so the same chapter is retried after the
			// delay.
			if (aStatus != 200) {
				NotifyComplete(1);
				return;
			}
			switch (aKey) {
			case 7:
				boolean mIsOK = Json_CmccParseCharpterListData((String) aData, aParam);
				if (!mIsOK) {
					NotifyComplete(Integer.MIN_VALUE);
				}
				break;
			case 6:
			case 8:
				Json_CmccParseCharpterData((String) aData, aKey == 8, aParam);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reason codes: 0 chapter saved, 2 already on disk, 1 failure to retry; negative codes end the
	 * task (-1 done, -2 not logged in, -3 buy message, -4 payment declined, Integer.MIN_VALUE
	 * error).
	 */
	private void NotifyComplete(int aReason) {
		Tracer.Log("aReason = "+aReason);
		if (aReason < 0) {
			if (iNotifyHander != null) {
				// The final what-0 message carries the counts reached.
				Message mMsg = iNotifyHander.obtainMessage(0, iDownedCount, iToDownCount);
				iNotifyHander.sendMessage(mMsg);
			}
			if (aReason == -1) {
				Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "后台批量下载全部完成", Toast.LENGTH_SHORT).show();
			} else if (aReason == -4) {
				// payment not confirmed: stop without a toast
			} else if (aReason == -2) {
				Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "后台批量下载已停止：您还未登录", Toast.LENGTH_LONG).show();
			} else if (aReason == -3) {
				Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "后台批量下载已停止：当前账号余额不足", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "后台批量下载已停止：网络或服务异常", Toast.LENGTH_SHORT).show();
			}
			// Clearing the instance makes TaskIsCompleted true and causes later replies to be
			// ignored.
			SingleHttpClient.Instance().CustomStopRequestThread(iRequestThread);
			iInstance = null;
		} else {
			if (aReason == 0 || aReason == 2) {
				iDownedCount++;
				if (iNotifyHander != null) {
					Message mMsg = iNotifyHander.obtainMessage(1, iDownedCount, iToDownCount);
					iNotifyHander.sendMessage(mMsg);
				}
			} else if (aReason == 1){
				iBgDownErr++;
				Tracer.Log("iBgDownErr = " + iBgDownErr);
			}
			// A cached chapter continues at once; a saved chapter or a failure waits
			// OnlineParams.iBatchDownDelay milliseconds before the next step.
			if (aReason == 2)
				DoBeginBatchDown();
			else
				iTaskDelayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DoBeginBatchDown();
					}
				}, OnlineParams.iBatchDownDelay);
		}
	}
	
}
