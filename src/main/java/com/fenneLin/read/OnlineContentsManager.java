/*
 * Keeps a book's chapter catalogue, fetches missing chapters through CmccBookstore, caches each
 * one as an index-named .ibe file under the book path, and posts the results to a Handler as
 * Messages. StartParseFile sets the path, id, count and section arrays, and SetHandler must run
 * before any notification is sent. ReadSectionData records loaded chapters in iSectionIdArray and,
 * when no background fetch is running, starts a chain that downloads the chapters near the current
 * one. Network replies arrive in OnNewDataArrived, which saves content or handles ordering and
 * errors and then calls NotifyObserver. Each background completion calls
 * GetNextCharptersBackground again, so the chain moves on, retries a failing chapter, and stops
 * after three errors.
 */
package com.fenneLin.read;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.dialog.DialogPool;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.netdata.MDataUpdateNotify;
import com.fenneLin.statistics.StatisticsData;
import com.fenneLin.utils.DynArrayInt;
import com.fenneLin.utils.FileNameParser;
import com.fenneLin.utils.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnCancelListener and passes itself to DialogPool when it shows wait dialogs; it is
 * also the callback given to every CmccBookstore request made here.
 */
public class OnlineContentsManager implements DialogInterface.OnCancelListener, MDataUpdateNotify
{
	public static final int KMsg_Success = 20000;
	public static final int KMsg_Fail = 20001;
	public static final int KMsg_End = 20002;
	public static final int KMsg_BackgroundComplete = 20003;
	public static final int KMsg_First = 20004;
	public static final int KMsg_RedirectToLogin = 20005;
	public static final int KMsg_ConfirmOrder = 20006;
	public static final int KMsg_ConfirmRecharge = 20007;
	public static final int KMsg_AddToBookshelf = 20008;
	public static final int KMsg_PayCountTip = 8000;//批量下载的付费章节数达到提示数时通知
	
	public static final int KMsg_Success_JUMP = 10000;
	public static final int KMsg_Success_JUMP_Prev = 10001;
	public static final int KMsg_Success_JUMP_Next = 10002;
	
	public static final int KMsg_ErrNotify = 200030;//显示错误信息
	public static final int KMsg_LoginSuccess = 200031;//登陆成功
	
	public Object iBookId;
	public int iCharpterCount;//章节数量;
	public List iBookContentsList;
	public List iBgBookContentsList;
	/**
	 * Holds the batch count replaced by SetBatchDownCharpterCount so that Destroy can put it back;
	 * -1 means it was never changed.
	 */
	public int iBatchDownCharpterCountLast = -1;
	private String iBookBasePath;//章节目录
	private Context iContext;
	private Handler iHandler;
	private Dialog iDlgHandle;
	/**
	 * OnNewDataArrived ignores replies unless this is 1, and Json_GetCharpterDetail requests are
	 * sent only when it is 1.
	 */
	private int iOnlineType = 0;
	public String iBookName;//书名
	/**
	 * Counts consecutive unexplained background errors; while it is nonzero,
	 * GetNextCharptersBackground retries the same chapter, and at 3 it stops the chain.
	 */
	private int iBgDownErr = 0;
	/**
	 * Counts chapters saved after an order; when it reaches OnlineParams.iBatchDownTipCount,
	 * NotifyObserver sends KMsg_PayCountTip.
	 */
	private int iPayCount = 0;
	/**
	 * Counts order replies whose data is Integer 1; it is passed to each order resubmission, and
	 * retrying ends once it goes above 20.
	 */
	private int iDownErrByVerifyCode = 0;
	private boolean iCurrentCharpterFree;
	/**
	 * Set by a foreground reply with errorCode Integer.MAX_VALUE; after that, background replies
	 * with this code resubmit the order instead of reporting it.
	 */
	private boolean iFirstBilling;
	private int iLastPayMoneyType;
	private int iBgRequestingType = 0;//0 none 1.background 2.foreground
	
	/**
	 * Background and foreground target chapters; OnNewDataArrived names the saved file from these
	 * fields, not from the reply.
	 */
	private int iBgRequestCharpter = -1;
	private int iFgRequestCharpter = -1;
	
	/**
	 * Last chapter loaded by ReadSectionData and the centre of the background download window.
	 */
	private int iCurrentSectionIdx = -1;
	
	/**
	 * 0 for a direct jump, 1 for backward, 2 for forward; it is added to KMsg_Success_JUMP and
	 * reset to 0 once the message is sent.
	 */
	private int iRequestDirect = 0;
	
	/**
	 * Indexes of the loaded chapters, with the earliest at index 0; SwitchSearchEnv swaps this
	 * array with the search array and parks the other in the Bak fields.
	 */
	private DynArrayInt iSectionIdArray;
	private DynArrayInt iSearchSectionIdArray;
	private DynArrayInt iBakSectionIdArray;
	/**
	 * iSectionIdx is the last loaded chapter and iLastSectionIdx the first; both are -1 before any
	 * read.
	 */
	int iSectionIdx = -1;
    int iLastSectionIdx = -1;
    int iSearchSectionIdx;
    int iSearchLastSectionIdx;
    int iBakSectionIdx;
    int iBakLastSectionIdx;
    private boolean iInSearchState = false;
    private static OnlineContentsManager gInstance = null;
    
	/**
	 * Restores the batch count, clears the catalogue, drops the shared instance and destroys the
	 * CmccBookstore singleton, so the next GetInstance builds a manager with no book.
	 */
	public static void Destroy()
	{
		if (gInstance != null)
		{
			if (gInstance.iBatchDownCharpterCountLast > 0)
			{
				OnlineParams.iBatchDownCharpterCount = gInstance.iBatchDownCharpterCountLast;
			}
			if (gInstance.iBookContentsList != null)
			{
				gInstance.iBookContentsList.clear();
			}
			gInstance = null;
			CmccBookstore.Destroy();
		}
	}
	/**
	 * Creates the shared manager on first use; it has no book until StartParseFile runs.
	 */
	public static OnlineContentsManager GetInstance()
	{
		if (gInstance == null)
		{
			gInstance = new OnlineContentsManager();
		}
		return gInstance;
	}
	
	/**
	 * Turns internal events into Handler messages. For KMsg_BackgroundComplete, a non-null lParam
	 * is an error code and null means a chapter finished; the reader hears of either only when
	 * iBgRequestingType is 2, that is, when it asked for the chapter being fetched in the
	 * background.
	 */
	private void NotifyObserver(int wParam, Object lParam)
	{
		if (wParam == KMsg_BackgroundComplete)
		{// 后台下载完成
			if (lParam != null)
			{// 错误通知
				if (iBgRequestingType == 2)
				{
					Message msg = Message.obtain();
					int nType = (Integer)lParam;
					// Integer.MAX_VALUE maps to KMsg_ConfirmOrder, 2147483646 to
					// KMsg_ConfirmRecharge, and any other code, such as Integer.MIN_VALUE, to
					// KMsg_RedirectToLogin.
					if (nType == Integer.MAX_VALUE)
					{
						msg.what = KMsg_ConfirmOrder;
					}else if(nType == 2147483646){
						msg.what = KMsg_ConfirmRecharge;	
					}
					else
					{
						msg.what = KMsg_RedirectToLogin;
					}
					iHandler.sendMessage(msg);	
				}
				iBgRequestingType = 0;
			}
			else
			{// 下载结束
				if (iBgRequestingType == 2)
				{
					Message msg = Message.obtain();
					// Example: after a forward GetNextCharpter set iRequestDirect to 2, what
					// becomes 10002 (KMsg_Success_JUMP_Next), carrying the foreground chapter.
					msg.what = KMsg_Success_JUMP + iRequestDirect;
					iRequestDirect = 0;
					msg.obj = new OnlineContentsManager$MOutParams(iBookId, iCharpterCount, iFgRequestCharpter);
					iHandler.sendMessage(msg);
				}
				iBgRequestingType = 0;
				// Each finished chapter starts the next one, which keeps the background chain
				// going.
				GetNextCharptersBackground();
				if (iPayCount >= OnlineParams.iBatchDownTipCount)
				{
					// Integer.MIN_VALUE puts the count far below the tip count, so the tip is not
					// repeated.
					iPayCount = Integer.MIN_VALUE;
					Message msg = Message.obtain();
					msg.what = KMsg_PayCountTip;
					iHandler.sendMessage(msg);
				}
			}
		}
		else if (wParam == KMsg_Success_JUMP)
		{
			Message msg = Message.obtain();
			msg.what = KMsg_Success_JUMP + iRequestDirect;
			iRequestDirect = 0;
			msg.obj = new OnlineContentsManager$MOutParams(iBookId, iCharpterCount, lParam);
			iHandler.sendMessage(msg);
		}
		else
		{
			Message msg = Message.obtain();
			msg.what = wParam;
			msg.obj = new OnlineContentsManager$MOutParams(iBookId, iCharpterCount, lParam);
			iHandler.sendMessage(msg);
		}
	}
	/**
	 * Searches by chapter number rather than list position in the foreground or background
	 * catalogue; returns null when the list is null or lacks that number.
	 */
	private BookMeta.MBookContent GetContentByNum(int nNum, boolean bBackGround)
	{
		List pContentList = bBackGround ? iBgBookContentsList : iBookContentsList;
		if (pContentList != null)
		{
			BookMeta.MBookContent pContent;
			int nCount = pContentList.size();
			for (int i = 0; i < nCount; i++)
			{
				pContent = (BookMeta.MBookContent)pContentList.get(i);
				if (nNum == pContent.iCharpterNum)
				{
					return pContent;
				}
			}
		}
		return null;
	}
	/**
	 * Jumps to a chapter: if its file exists and bForce is false, it reports KMsg_Success_JUMP at
	 * once; otherwise it requests the chapter detail when the catalogue has the chapter, or first
	 * the catalogue page.
	 */
	public void GetCharpterByIndex(int nCharpterIndex, boolean bForce)
	{
		BookMeta.MBookContent pContent;
		boolean bExists = false;
		File fCharpterContent = new File(new StringBuilder(String.valueOf(iBookBasePath)).append(nCharpterIndex).append(".ibe").toString());
		bExists = fCharpterContent.exists();
		if (bForce || !bExists)
		{
			pContent = GetContentByNum(nCharpterIndex, false);
			if (pContent != null)
			{
				iCurrentCharpterFree = pContent.iPrice.length() > 0;
				iFgRequestCharpter = nCharpterIndex;
				if (iOnlineType == 1)
				{
					CmccBookstore.GetInstance().Json_GetCharpterDetail((Integer)iBookId, pContent.iCharpterId, pContent.iName, false, this);
					ShowNetWaitDlg("正在获取章节...");
				}
			}
			else
			{
				iFgRequestCharpter = nCharpterIndex;
				// The catalogue reply leads to ContinueGetCharpterContent, which reads the
				// iFgRequestCharpter set just above.
				CmccBookstore.GetInstance().Json_GetCharpterList((Integer)iBookId, nCharpterIndex, false, true, this);
				ShowNetWaitDlg("正在获取目录...");
			}
		}
		else
		{
			NotifyObserver(KMsg_Success_JUMP, nCharpterIndex);
		}
	}
	// 获取本地缓存的目录数据
	public List GetLocalBookContents()
	{
		if (iBookContentsList != null)
			return iBookContentsList;
		if (iBookName != null && iBookName.length() > 0)
		{
			Object info[] = new Object[3];
			List aLocalList = Config.GetOnlineContents(iBookName, iOnlineType, info);
			// With nothing cached the lists start empty, so an arriving catalogue fills them, and
			// null is still returned.
			iBookContentsList = aLocalList != null ? aLocalList : new ArrayList();
			if (aLocalList != null)
			{
				if (iBookId == null)
				{
					// The id and count come from the cache only when no book id was given to
					// StartParseFile.
					iCharpterCount = (Integer)info[0];
					iBookId = info[1];
				}
			}
			// A separate copy, so that background catalogue updates leave the foreground list
			// alone.
			iBgBookContentsList = new ArrayList(iBookContentsList.size());
			iBgBookContentsList.addAll(iBookContentsList);
			return aLocalList;
		}
		return null;
	}
	/**
	 * Resumes the pending foreground fetch after a catalogue arrives; it does nothing when the
	 * chapter file already holds data or the catalogue still lacks the chapter.
	 */
	public void ContinueGetCharpterContent()
	{
		
		File fCurrentCharpter = new File(new StringBuilder(String.valueOf(iBookBasePath)).append(iFgRequestCharpter).append(".ibe").toString());
		if (!fCurrentCharpter.exists() || fCurrentCharpter.length() <= 0)
		{
			BookMeta.MBookContent pContent = GetContentByNum(iFgRequestCharpter, false); 
			if (pContent != null)
			{
				iCurrentCharpterFree = pContent.iPrice.length() > 0;
				if (iOnlineType == 1)
				{
					CmccBookstore.GetInstance().Json_GetCharpterDetail((Integer)iBookId, pContent.iCharpterId, pContent.iName, false, this);
					ShowNetWaitDlg("正在获取章节...");
				}
			}
		}
	}
	/**
	 * Resubmits the pending chapter as an order in the foreground, passing along the verify-code
	 * error count.
	 */
	public void ContinueGetCharpterContentByOrder()
	{
		CmccBookstore.GetInstance().Json_GetCharpterDetailByOrder(false, iDownErrByVerifyCode, this);
		ShowNetWaitDlg("提交订购...");
	}
	/**
	 * Background variant, used after first billing when a background reply asks for an order.
	 */
	public void ContinueGetCharpterContentByOrderBackground()
	{
		CmccBookstore.GetInstance().Json_GetCharpterDetailByOrder(true, iDownErrByVerifyCode, this);
	}
	/**
	 * Called after a background catalogue reply, to request the chapter the chain was waiting for.
	 */
	private void ContinueGetCharpterContentBackground()
	{
		BookMeta.MBookContent pContent = GetContentByNum(iBgRequestCharpter, true); 
		if (pContent != null)
		{
			iCurrentCharpterFree = pContent.iPrice.length() > 0;
			if (iOnlineType == 1)	CmccBookstore.GetInstance().Json_GetCharpterDetail((Integer)iBookId, pContent.iCharpterId, pContent.iName, true, this);
		}
	}
	// 在当前章节前后各 iBatchDownCharpterCount 章范围内逐章后台下载
	public void GetNextCharptersBackground()
	{
		// Window example: current chapter 10, batch 3 and count 100 give nPrev 7 and nNext 13, so
		// chapters 8 to 12 are fetched; nNext is capped at the chapter count.
		int nNext = iCurrentSectionIdx + OnlineParams.iBatchDownCharpterCount;
		if (nNext > iCharpterCount)
		{
			nNext = iCharpterCount;
		}
		int nPrev = iCurrentSectionIdx - OnlineParams.iBatchDownCharpterCount;
		// The target advances only after a success; after an error the same chapter is retried,
		// and at three errors the chain stops and the count resets.
		if (iBgDownErr == 0)
		{
			iBgRequestCharpter++;
		}
		else
		{
			if (iBgDownErr >= 3)
			{
				iBgDownErr = 0;
				return;
			}
		}
		// A negative target completes at once, which calls back here and increments again; e.g.
		// reading chapter 0 sets -2, which steps to -1 and then to 0.
		if (iBgRequestCharpter < 0)
		{
			NotifyObserver(KMsg_BackgroundComplete, null);
		}
		else if (iBgRequestCharpter > nPrev && iBgRequestCharpter < nNext)
		{
			iBgRequestingType = 1;
			File fCharpterContent = new File(new StringBuilder(String.valueOf(iBookBasePath)).append(iBgRequestCharpter).append(".ibe").toString());
			// A chapter that is already cached counts as done, which moves on to the next one
			// without a network call.
			if (fCharpterContent.exists())
			{
				NotifyObserver(KMsg_BackgroundComplete, null);
				return;
			}
			BookMeta.MBookContent pContent = GetContentByNum(iBgRequestCharpter, true); 
			if (pContent != null)
			{
				iCurrentCharpterFree = pContent.iPrice.length() > 0;
				if (iOnlineType == 1)
				{
					CmccBookstore.GetInstance().Json_GetCharpterDetail((Integer)iBookId, pContent.iCharpterId, pContent.iName, true, this);
				}
			}
			else
			{
				// The chapter is missing from the background catalogue, so that page is fetched
				// first; its reply calls ContinueGetCharpterContentBackground.
				if (iOnlineType == 1) 
					CmccBookstore.GetInstance().Json_GetCharpterList((Integer)iBookId, iBgRequestCharpter, true, true, this);
			}
		}
		else
		{
			// Outside the window the chain ends, and a later ReadSectionData can start it again.
			iBgRequestingType = 0;
		}
	}
	/**
	 * Moves one chapter forward or back. A cached file gives KMsg_Success_JUMP, a step past the
	 * last chapter gives KMsg_End, and a step before chapter 0 gives KMsg_First; any other case
	 * fetches the chapter and records the direction for the success message.
	 */
	public void GetNextCharpter(int nIdx, boolean bForward)
	{
		int nNext;
		if (bForward)
		{
			nNext = nIdx + 1;
		}
		else
		{
			nNext = nIdx - 1;
			if (nNext < 0)
			{
				NotifyObserver(KMsg_First, null);
				return;
			}
		}
		File fCharpterContent = new File(new StringBuilder(String.valueOf(iBookBasePath)).append(nNext).append(".ibe").toString());
		if (!fCharpterContent.exists() || fCharpterContent.length() <= 0)
		{
			if (nNext >= iCharpterCount)
			{
				NotifyObserver(KMsg_End, null);
			}
			else
			{
				BookMeta.MBookContent pContent = GetContentByNum(nNext, false); 
				if (pContent != null)
				{
					iCurrentCharpterFree = pContent.iPrice.length() > 0;
					iRequestDirect = bForward ? 2: 1;
					iFgRequestCharpter = nNext;
					// No second request is sent here; the background-complete branch of
					// NotifyObserver delivers the jump when that download ends.
					if (iBgRequestingType == 1 && iBgRequestCharpter == iFgRequestCharpter)
					{
						// 后台正在下载该章节，完成后转为前台通知
						iBgRequestingType = 2;
					}
					else
					{
						if (iOnlineType == 1) CmccBookstore.GetInstance().Json_GetCharpterDetail((Integer)iBookId, pContent.iCharpterId, pContent.iName, false, this);
					}
					// The dialog is shown in both branches and closed by resetWaitDlg when the
					// reply arrives.
					ShowNetWaitDlg("正在获取章节...");
				}
				else
				{
					iFgRequestCharpter = nNext;
					if (iOnlineType == 1)
					{
						CmccBookstore.GetInstance().Json_GetCharpterList((Integer)iBookId, nNext, false, true, this);
						ShowNetWaitDlg("正在获取目录...");
					}
				}	
			}
		}
		else
		{
			NotifyObserver(KMsg_Success_JUMP, nNext);
		}
	}
	/**
	 * Callback for the CmccBookstore requests made here; replies are split by the background flag
	 * and then by data type.
	 */
	@Override
	public boolean OnNewDataArrived(int dataType, int errorCode,
			Object pDatas, Object... args)
	{
		// args[0] marks a background request and args[1] a request paid by order; missing or
		// non-Boolean arguments count as false.
		boolean bBackGround = args.length > 0 && (args[0] instanceof Boolean)? ((Boolean)args[0]).booleanValue() : false;
		boolean bByOrder = (args.length > 1) && (args[1] instanceof Boolean)? (Boolean)args[1] : false;
		
		Tracer.Log(">>>>>>>>>>>>>>>>vByOrder = "+ bByOrder);
		if (iOnlineType == 1)
		{
			if (bBackGround)
			{
				// dataType 6 is chapter content and 7 is the catalogue. errorCode 0 means
				// success.
				if (dataType == CmccBookstore.KRequestId_CharpterDetail)
				{// 章节内容
					if(errorCode == 0)
					{
						resetWaitDlg();
						iBgDownErr = 0;
						StatisticsData.CacheChapterClick((Integer)iBookId, bByOrder ? 1 : 0, iBgRequestCharpter, SingleHttpClient.Instance().GetUserPhone());
						iDownErrByVerifyCode = 0;
						Tracer.Log("后台下载成功： "+ iBgRequestCharpter);
						List pContents = (List)pDatas;
						StringBuilder pContent = (StringBuilder)pContents.get(0);
						String strDir = SaveCharpterContent(new StringBuilder(String.valueOf(iBookBasePath)).append(iBgRequestCharpter).append(".ibe").toString(), pContent);
						// The first list element holds the chapter text; a failed write sets the
						// state to idle and ends the chain.
						if (strDir != null)
						{
							if (bByOrder) iPayCount++;
							NotifyObserver(KMsg_BackgroundComplete, null);//继续后台下载
						}
						else
						{
							iBgRequestingType = 0;
						}
					}
					else if (errorCode == Integer.MAX_VALUE)
					{
						iBgDownErr = 0;
						if (iFirstBilling)
						{
							if (pDatas != null && (pDatas instanceof Integer) && ((Integer)pDatas == 1))
							{
								iDownErrByVerifyCode++;
							}
							if (iDownErrByVerifyCode <= 20)
								ContinueGetCharpterContentByOrderBackground();
							else
								iBgRequestingType = 0;
						}
						else
							NotifyObserver(KMsg_BackgroundComplete, errorCode);
					}
					else if ((errorCode == Integer.MIN_VALUE) || (errorCode == 2147483646))
					{
						// Login or recharge codes are reported and the chain stops.
						iBgDownErr = 0;
						NotifyObserver(KMsg_BackgroundComplete, errorCode);
						iBgRequestingType = 0;
					}
					else
					{
						// Other errors count toward the three-error limit and retry the same
						// chapter through the completion path.
						iBgDownErr++;
						if (iBgRequestingType == 2)
						{
							resetWaitDlg();
							NotifyObserver(KMsg_ErrNotify, "未知错误，请稍候重试");
						}
						iBgRequestingType = 0;
						NotifyObserver(KMsg_BackgroundComplete, null);//后台下载失败，继续尝试
					}
				}
				else if (dataType == CmccBookstore.KRequestId_CharpterList)
				{// 章节目录
					resetWaitDlg();
					if(errorCode == 0)
					{
						BookMeta.MCmccBookDetailInfo pBookDetailInfo = (BookMeta.MCmccBookDetailInfo)pDatas;
						if (pBookDetailInfo.iContentList != null)
						{
							// Only the background copy is replaced; ReadSectionData copies it to
							// the foreground list when a cached chapter is missing there.
							iBgBookContentsList.clear();
							iBgBookContentsList.addAll(pBookDetailInfo.iContentList);
							ContinueGetCharpterContentBackground();	
						}
					}
					else
					{						
						iBgRequestingType = 0;
					}
				}
			}
			else
			{
				// A failed foreground catalogue reply just closes the dialog; chapter detail
				// replies are handled below.
				if (errorCode != 0 && dataType != CmccBookstore.KRequestId_CharpterDetail)
				{
					resetWaitDlg();
				}
				else if (dataType == CmccBookstore.KRequestId_CharpterDetail)
				{
					if(errorCode == 0)
					{
						resetWaitDlg();
						StatisticsData.CacheChapterClick((Integer)iBookId, bByOrder ? 1 : 0, iFgRequestCharpter, SingleHttpClient.Instance().GetUserPhone());
						iDownErrByVerifyCode = 0;
						List pContents = (List)pDatas;
						StringBuilder pContent = (StringBuilder)pContents.get(0);
						String strDir = SaveCharpterContent(new StringBuilder(String.valueOf(iBookBasePath)).append(iFgRequestCharpter).append(".ibe").toString(), pContent);//章节加载完成 开始显示 文件到章节索引
						// If saving fails, nothing is sent, and the dialog is already closed.
						if (strDir != null)
						{
							if (bByOrder) iPayCount++;
							NotifyObserver(KMsg_Success_JUMP, iFgRequestCharpter);	
						}
					}
					else if (errorCode == Integer.MIN_VALUE)
					{///跳转到登陆界面
						resetWaitDlg();
						NotifyObserver(KMsg_RedirectToLogin, null);
					}
					else if (errorCode == Integer.MAX_VALUE)
					{
						iFirstBilling = true;
						if (pDatas != null && (pDatas instanceof Integer) && ((Integer)pDatas == 1))
						{
							iDownErrByVerifyCode++;
						}
						if (iDownErrByVerifyCode > 20)
						{
							resetWaitDlg();
							iDownErrByVerifyCode = 0;
							String message = "订购失败请重试";
							NotifyObserver(KMsg_ErrNotify, message);
						}	
						else if (iDownErrByVerifyCode > 1)
						{
							CmccBookstore.GetInstance().Json_GetCharpterDetailByOrder(false, iDownErrByVerifyCode, this);
						}
						else
						{
							resetWaitDlg();
							NotifyObserver(KMsg_ConfirmOrder, null);	
						}
					}
					else if (errorCode == 2147483646)
					{
						resetWaitDlg();
						NotifyObserver(KMsg_ConfirmRecharge, null);
					}
					else
					{
						resetWaitDlg();
						iDownErrByVerifyCode = 0;
						String message = "未知错误，请稍候重试";
						NotifyObserver(KMsg_ErrNotify, message);
					}
				}
				else if (dataType == CmccBookstore.KRequestId_CharpterList || dataType == 2007)
				{
					resetWaitDlg();
					if(errorCode == 0)
					{	
						BookMeta.MCmccBookDetailInfo pBookDetailInfo = (BookMeta.MCmccBookDetailInfo)pDatas;
						if (pBookDetailInfo.iContentList != null)
						{

							// Saves through Config, then refills the existing list object instead
							// of replacing it.
							Config.SaveOnlineContents(iBookName, pBookDetailInfo.iContentList, iCharpterCount, iBookId, -1, iOnlineType);
							iBookContentsList.clear();
							iBookContentsList.addAll(pBookDetailInfo.iContentList);
							if (dataType == CmccBookstore.KRequestId_CharpterList)
							{
								ContinueGetCharpterContent();
							}
						}
					}
				}
			
			}
		}
		// Returns true for every reply, whether it was handled or not.
		return true;	
	}
	/**
	 * Writes the text in the platform default charset over any earlier file, and returns the path,
	 * or null on failure.
	 */
	public static String SaveCharpterContent(String strFile, StringBuilder pContent)
	{
		try
		{
			File fContent = new File(strFile);
			fContent.getParentFile().mkdirs();
			if (!fContent.exists())
			{
				fContent.createNewFile();
			}
			FileOutputStream wContentFile = new FileOutputStream(fContent);
			try
			{
				wContentFile.write(pContent.toString().getBytes());	
				wContentFile.flush();
			}
			finally
			{
				wContentFile.close();
			}
		} catch (Exception e) {
			// a chapter written in part is not kept, so it is fetched again
			new File(strFile).delete();
			strFile = null;
		}
		return strFile;
	}
	/**
	 * Sizes the buffer from available() and reads until that many bytes arrive or the stream ends;
	 * an empty or unreadable file gives null. It decodes with the default charset, matching
	 * SaveCharpterContent.
	 */
	private String ReadCurrentCharpter(String strFile)
	{
		FileInputStream iInputSrc = null;
		String strContent = null;
		try
		{
			iInputSrc = new  FileInputStream(strFile);
			int nLength = iInputSrc.available();
			if (nLength > 0)
			{
				byte[] aBuffer = new byte[nLength];
				int nRead = 0, n;
				while (nRead < nLength && (n = iInputSrc.read(aBuffer, nRead, nLength - nRead)) > 0)
					nRead += n;
				strContent = new String(aBuffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (iInputSrc != null)
			{
				try {
					iInputSrc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strContent;
	}
	@Override
	public void onCancel(DialogInterface arg0)
	{
		resetWaitDlg();
		CmccBookstore.GetInstance().cancelCurrentRequest();
	}
	/**
	 * Returns whether a dialog was open; clearing the handle makes a second call return false.
	 */
	protected boolean resetWaitDlg()
	{
		if (iDlgHandle != null)
		{
			iDlgHandle.dismiss();
			iDlgHandle = null;
			return true;
		}
		return false;
	}
	
	private void ShowNetWaitDlg(String... strMsg)
	{
		// Without a Context no dialog is shown, and iDlgHandle keeps its value.
		if (iContext != null)
		{
			if (strMsg.length <= 0)
				iDlgHandle = DialogPool.ShowNoResWaitDlg(iContext, this);
			else
				iDlgHandle = DialogPool.ShowNoResWaitDlg(iContext, strMsg[0], new Object[]{this});		
		}
	}
	public void ResetSearchEnv()
	{
		iSearchSectionIdx = -1;
	    iSearchLastSectionIdx = -1;
	    iSearchSectionIdArray.removeAll();
	}
	/**
	 * Entering search saves the normal indexes and array in the Bak fields and loads the search
	 * ones; leaving stores the live values back as search state and restores the Bak ones. Calling
	 * again with the current state does nothing.
	 */
	public void SwitchSearchEnv(boolean bInSearchState)
	{		
		if (bInSearchState)
		{
			if (!iInSearchState)
			{
				iBakSectionIdx = iSectionIdx;
			    iBakLastSectionIdx = iLastSectionIdx;
				iBakSectionIdArray = iSectionIdArray;
				iSectionIdx = iSearchSectionIdx;
				iLastSectionIdx = iSearchLastSectionIdx;
				iSectionIdArray = iSearchSectionIdArray;
				iInSearchState = true;
			}
		}
		else
		{
			if (iInSearchState)
			{
				iSearchSectionIdx = iSectionIdx;
			    iSearchLastSectionIdx = iLastSectionIdx;
				iSearchSectionIdArray = iSectionIdArray;
				iSectionIdx = iBakSectionIdx;
				iLastSectionIdx = iBakLastSectionIdx;
				iSectionIdArray = iBakSectionIdArray;
				iInSearchState = false;
			}
		}
	}
	/**
	 * Within range, this returns the slot before the first entry greater than nPos; e.g. entries
	 * 3,4,5 and nPos 4 give 1, while nPos 5 or 2 gives -1. Past the last entry it returns nPos /
	 * 8192; e.g. 20000 gives 2.
	 */
	public int CalcSectionIndex(int nPos)
	{
		int nIndex;
		if (nPos <= iSectionIdArray.getLastInt())
		{
			int i = 0;
			nIndex = -1;
			for (; i < iSectionIdArray.getSize(); i++)
			{
				if (nPos < iSectionIdArray.getInt(i))
				{
					nIndex = i - 1;
					break;
				}
			}
		}
		else
		{
			nIndex = nPos / 8192;
		}
		return nIndex;
	}
	/**
	 * Clears both section arrays, all four indexes and the book id.
	 */
	private void Reset()
	{
		if (iSectionIdArray != null)
		{
			iSectionIdArray.removeAll();
		}
		if (iSearchSectionIdArray != null)
		{
			iSearchSectionIdArray.removeAll();
		}
		iSectionIdx = iLastSectionIdx = iSearchSectionIdx = iSearchLastSectionIdx = -1;
		iBookId = null;
	}
	/**
	 * True for a cached chapter file that holds data, the same test the read paths use before
	 * fetching.
	 */
	public boolean PeekSectionDataExist(int nIndex)
	{
		File fCharpterContent = new File(new StringBuilder(String.valueOf(iBookBasePath)).append(nIndex).append(".ibe").toString());
		return fCharpterContent.exists() && fCharpterContent.length() > 0;
	}
	/**
	 * Needs iBookContentsList to be set, as GetLocalBookContents does for a named book.
	 */
	public void UpdateBookContent(List pContentList)
	{
		Config.SaveOnlineContents(iBookName, pContentList, iCharpterCount, iBookId, -1, iOnlineType);
		iBookContentsList.clear();
		iBookContentsList.addAll(pContentList);
	}
	/**
	 * Loads the chapter after iSectionIdx (forward) or before iLastSectionIdx (backward) from its
	 * cached file. pStatus[0] receives the index on success, Integer.MIN_VALUE before chapter 0,
	 * Integer.MAX_VALUE past the last chapter, or -1 when the file is missing and must be fetched.
	 */
	public String ReadSectionData(boolean bForward, int[] pStatus)
	{
        int nHeadSectionIndex;
        String pSectionData;
        if (bForward)
        {
            nHeadSectionIndex = iSectionIdx + 1;
        }
        else
        {
            nHeadSectionIndex = iLastSectionIdx - 1;
            if (nHeadSectionIndex < 0)
            {
            	pStatus[0] = Integer.MIN_VALUE;
            	pSectionData = null;
            	return pSectionData;
            }
        }
        String strFile = new StringBuilder(String.valueOf(iBookBasePath)).append(nHeadSectionIndex).append(".ibe").toString();
        File fCharpterContent = new File(strFile);
        if (fCharpterContent.exists() && fCharpterContent.length() > 0)
        {
            // A chapter cached by the background chain may be missing from the foreground
            // catalogue; the background catalogue is copied over if it has the chapter, otherwise
            // the page is requested.
            if (GetContentByNum(nHeadSectionIndex, false) == null)
        	{
            	BookMeta.MBookContent pNewContent = GetContentByNum(nHeadSectionIndex, true);
        		if (pNewContent != null)
        		{
        			iBookContentsList.clear();
        			iBookContentsList.addAll(iBgBookContentsList);
        			Config.SaveOnlineContents(iBookName, iBookContentsList, iCharpterCount, iBookId, -1, iOnlineType);
        		}
        		else
        		{
        			Tracer.Log("文件存在，目录不存在，开始下载");
        			iFgRequestCharpter = nHeadSectionIndex;
        			CmccBookstore.GetInstance().Json_GetCharpterList((Integer)iBookId, nHeadSectionIndex, false, true, this);
        		}
        	}
            //在后面加入
            if (bForward)
            {
                // Example: loaded [4,5]; reading forward adds 6, giving [4,5,6] with iSectionIdx 6
                // and iLastSectionIdx 4.
                iSectionIdx = nHeadSectionIndex;
                iSectionIdArray.addInt(iSectionIdx);
                iLastSectionIdx = iSectionIdArray.getInt(0);
                
            }
            else
            {
                // Example: loaded [4,5]; reading backward adds 3, giving [3,4,5] with
                // iLastSectionIdx 3 and iSectionIdx 5.
                iLastSectionIdx = nHeadSectionIndex;
                //在前面插入
                iSectionIdArray.insertInt(iLastSectionIdx);
                iSectionIdx = iSectionIdArray.getLastInt();
            }
            iCurrentSectionIdx = nHeadSectionIndex;
            // A running chain is left alone; it picks its window from the iCurrentSectionIdx set
            // above.
            if (iBgRequestingType == 0)
            {
            	iBgRequestCharpter = nHeadSectionIndex - 2;//递增后从前一章开始下载
            	NotifyObserver(KMsg_BackgroundComplete, null);//开启后台下载
            }
            pSectionData = ReadCurrentCharpter(strFile);
            pStatus[0] = nHeadSectionIndex;//加载成功
	        return pSectionData;
        }
        else
        {
        	if (nHeadSectionIndex >= iCharpterCount)
        	{
        		pStatus[0] = Integer.MAX_VALUE;
        	}
        	else
        	{
        		pStatus[0] = -1;
        	}
        	pSectionData = null;
        	return pSectionData;
        }
        
	}
	/**
	 * Clears the loaded list and reads forward from nSectionIndex - 1; an index out of range
	 * returns null and leaves pStatus untouched.
	 */
	public Object ReadSectionData(int nSectionIndex, int[] pStatus)
	{
        String strData;
        strData = null;
        if ((nSectionIndex >= 0) && (nSectionIndex < iCharpterCount))
        {
        	iSectionIdArray.removeAll();
            iSectionIdx = nSectionIndex - 1;
            strData = ReadSectionData(true, pStatus);
        }
        return strData;
	}
	public int GetVisibleFirstPos()
	{
		return iSectionIdArray.getInt(0);
	}
	public int GetVisibleLastPos()
	{
		return iSectionIdArray.getLastInt();
	}
	public int GetMappedSectionId(int nIndex)
	{
		return iSectionIdArray.getInt(nIndex);
	}
	/**
	 * Gives the slot relative to the first loaded chapter; e.g. loaded 3 to 5 and index 4 give 1,
	 * and any index outside gives -1.
	 */
	public int InVisibleSection(int nIndex)
	{
		return (nIndex <= iSectionIdx && nIndex >= iLastSectionIdx) ? nIndex - iLastSectionIdx : -1;
	}
	/**
	 * Share of the book through the last loaded chapter; e.g. last chapter 9 of 20 gives 0.5.
	 */
	public double UpPercent()
	{
		return (double)(iSectionIdArray.getLastInt() + 1) / iCharpterCount;
	}
	/**
	 * Share of the book before the chapter in that slot; e.g. chapter 9 of 20 gives 0.45.
	 */
	public double BasePercent(int index)
	{
		return (double)(iSectionIdArray.getInt(index)) / iCharpterCount;
	}
    public void SetHandler(Handler pHandler)
    {
    	iHandler = pHandler;
    }
	/**
	 * Drops the earliest loaded chapter and moves iLastSectionIdx to the new first entry.
	 */
	public void RemoveHeadSectionIdArray()
    {
        iSectionIdArray.removeIndex(0);
        iLastSectionIdx = iSectionIdArray.getInt(0);
    }
    /**
     * Drops the latest loaded chapter and moves iSectionIdx to the new last entry.
     */
    public void RemoveTailSectionIdArray()
    {
        int nSize = iSectionIdArray.getSize();
        iSectionIdArray.removeIndex(nSize - 1);
        iSectionIdx = iSectionIdArray.getLastInt();
    }
	public DynArrayInt SectionByteArray()
	{
		return iSectionIdArray;
	}
	public void SetSectionByteArray(DynArrayInt pSectionIdArray)
	{
		iSectionIdArray = pSectionIdArray;
	}
	/**
	 * Each call overwrites the remembered value with the current global count before setting the
	 * new one.
	 */
	public void SetBatchDownCharpterCount(int nCount)
	{
		iBatchDownCharpterCountLast = OnlineParams.iBatchDownCharpterCount;
		OnlineParams.iBatchDownCharpterCount = nCount;
	}
	public String GetBookBasePath()
	{
		return iBookBasePath;
	}
	public int GetOnlineType()
	{
		return iOnlineType;
	}
	public void SetContext(Context pContext)
	{
		iContext = pContext;
	}
	public void SetOnlineType(int onlineType)
	{
		iOnlineType = onlineType;
	}
	/**
	 * The chapter directory is the path part of strFileName, and the book name is its parent
	 * folder's simple name. It then loads the cached catalogue, which can supply the id and count
	 * when bookId is null, and returns true.
	 */
	public boolean StartParseFile(String strFileName, int iMatchType, Object bookId, int charpterCount)
    {
		Reset();
		iBookId = bookId;
		iCharpterCount = charpterCount;
		iOnlineType = iMatchType;
        iBookName = FileNameParser.GetParentPathSimpleName(strFileName);
        iBookBasePath = new FileNameParser(strFileName).Path();
        if (iSectionIdArray == null)
        {
            iSectionIdArray = new DynArrayInt();
        }
        if (iSearchSectionIdArray == null)
        {
        	iSearchSectionIdArray = new DynArrayInt();
        }
        GetLocalBookContents();
        return true;
    }	
	public void SetBookInfo(String strName)
	{
		iBookName = strName;
	}
	/**
	 * Sets the name and chapter path the same way StartParseFile does, without resetting state or
	 * loading the catalogue.
	 */
	public void SetBookInfo2(String strFileName)
	{
		iBookName = FileNameParser.GetParentPathSimpleName(strFileName);
        iBookBasePath = new FileNameParser(strFileName).Path();
	}
}
