/*
 * Builds HTTP requests for two book back ends (the KBaseUrl API and the KCmccBaseUrl site), sends
 * them through the shared SingleHttpClient with this object as callback, and turns the JSON or
 * page-text replies into book, chapter, board, ranking and category objects for observers. Each
 * request method first files its MDataUpdateNotify in iObserverMap under a numeric request id.
 * onComplete later removes that observer, parks it in iObserver and switches on the id to pick a
 * parser, which answers through OnNewDataArrived. Paging offsets sit in static or instance holder
 * fields that request methods read and parsers advance from each reply. The ordering, login and
 * charge steps keep server replies in the static MCmccTempParam fields, so later calls depend on
 * an earlier reply having filled them.
 */
package com.fenneLin.bookstore;

import static com.fenneLin.http.CustomHttpRequest.METHOD.METHOD_GET;
import static com.fenneLin.http.CustomHttpRequest.METHOD.METHOD_POST;

import a.a.a.a.a.a.a_2;

import android.util.DisplayMetrics;

import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.http.CustomHttpRequest;
import com.fenneLin.http.IHttpCallback;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.http.URLEncoderHZ;
import com.fenneLin.meta.ClassMeta$MBookshelfSaveData;
import com.fenneLin.netdata.MDataUpdateNotify;
import com.fenneLin.statistics.StatisticsData;
import com.fenneLin.statistics.StatisticsReport;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.StringUtil;
import com.fenneLin.utils.Tracer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线书列表获取与解析
 */
public class CmccBookstore implements IHttpCallback
{
	/**
	 * Lazily created singleton returned by GetInstance; Destroy sets it back to null so the next
	 * GetInstance builds a fresh object with empty observers and new page sizes.
	 */
	private static CmccBookstore iInstance = null;
	
	/**
	 * Root of the JSON API used by the list, category, board, ranking and update-info requests;
	 * paths are appended to it with StringBuilder.
	 */
	public final static String KBaseUrl = "http://api.novelhub.example";
	/**
	 * Fixed POST target for GetBookListBySearch; the form fields kw and st travel in the body, not
	 * in this string.
	 */
	public final static String KCmccBaseSearchUrl = "http://wap.cmread.com/iread/wml/l/doSearch.jsp;jsessionid=0EFFD66B7A0C76B677E8D2049EBBD2CB?ot=1&searchurl=%2Firead%2Fwml%2Fp%2Fsearch.jsp%3Bjsessionid%3D0EFFD66B7A0C76B677E8D2049EBBD2CB%3Fnid%3D351232197%26amp%3Bbid%3D%26amp%3Bcid%3D&pg=94382&lab=53641&vt=1"; 
	/**
	 * Prefix for chapter, catalogue, detail, login, order and charge URLs, and for relative paths
	 * found in replies, which usually start with a slash.
	 */
	public final static String KCmccBaseUrl = "http://wap.cmread.com";
	/**
	 * Host prefix used only when building high-definition cover URLs, in GeneralHdCoverUrl and in
	 * Json_ParseBookDetailData.
	 */
	public final static String KCmccBaseUrlWeb = "http://read.10086.cn";
	
	/**
	 * Request ids serve both as keys of iObserverMap and as case labels in onComplete, so each
	 * must stay distinct: a shared value would let one request's observer receive another
	 * request's reply and send it to the wrong parser.
	 */
	public final static int KRequestId_BookList = 1;
	public final static int KRequestId_BookDetail = 5;
	public final static int KRequestId_CharpterDetail = 6;
	public final static int KRequestId_CharpterList = 7;
	public final static int KRequestId_CharpterDetailByOrder = 8;
	public final static int KRequestId_ParseOrder = 9;
	public final static int KRequestId_BookListByRankingType = 10;
	public final static int KRequestId_BookListBySearch = 11;
	public final static int KRequestId_BookListBySearchNextPage = 12;
	public final static int KRequestId_CharpterListDesc =13;
	public final static int KRequestId_RankingList =14;
	public final static int KRequestId_BoardList = 15;
	public final static int KRequestId_BoardBookList = 16;
	public final static int KRequestId_QueryBookUpdateInfo = 17;
	public final static int KRequestId_AutoQueryBookUpdateInfo = 18;
	public final static int KRequestId_HotBookList = 20;
	public final static int KRequestId_FreeBookList = 25;
	public final static int KRequestId_QueryBookByName = 26;
	public final static int KRequestId_QuerySmsRegResult = 27;
	public final static int KRequestId_CustomRecBookList = 28;
	public final static int KRequestId_BookPgkInfo = 29;
	public final static int KRequestId_VisitVerifyCode = 30;
	public final static int KRequestId_CharpterDetailByOrder_v2 = 31;
	public final static int KRequestId_GetBookRelativeInfo = 203;
	public final static int KRequestId_GetBookStoreCovers = 204;
	
	//在线Id专用的id
	public final static int KRequestId_Inner_SearchNextPage = 200;
	public final static int KRequestId_Inner_ContinueRead = 201;
	public final static int KRequestId_LoginUrl = 202;
	
	//登录注销Id
	public final static int KRequestId_LoginOut = 301;
	public final static int KRequestId_Login = 302;
	
	//注册Id
	public final static int KRequestId_PrepareRegister = 303;
	public final static int KRequestId_Register = 304;
	public final static int KRequestId_RegisterVcode = 305;
	
	//充值Id
	public final static int KRequestId_PrepareCharge = 306;
	public final static int KRequestId_SubmitCharge = 307;
	public final static int KRequestId_PrepareLoginToCmcc = 308;
		
	//强迫推荐书籍
	public final static int KRequestId_ForceRecBooks = 404;
	//热门关键字
	public final static int KRequestId_HotKeywords = 405;
	//热门作者
	public final static int KRequestId_HotAuthors = 406;
	//自定义书籍分类
	public final static int KRequestId_CustomBookCategory = 407;
	//自定义子分类书籍
	public final static int KRequestId_CustomSubCategoryBooks = 408;
	//按作者搜索书籍
	public final static int KRequestId_BooksByAuthor = 409;
	//书城福利
	public final static int KRequestId_WelfareBooks = 410;
	//获取官方特权书籍
	public final static int KRequestId_PrivilegeBookList = 411;
	//获取自定义推荐分类列表
	public final static int KRequestId_SynthesizeRecommendCategory = 412;
	//获取自定义推荐分类书籍
	public final static int KRequestId_SynthesizeRecommendBookList = 413;
	//获取官方限时折扣分类
	public final static int KRequestId_DiscountBookCategory = 414;
	//获取官方限时折扣书籍
	public final static int KRequestId_DiscountBookList = 415;
	//获取合作方分类与书籍
	public final static int KRequestId_CpCategory = 416;
		
	//获取合作方独家书籍
	public final static int KRequestId_CpBookList = 417;
	//获取包月列表
	public final static int KRequestId_MonthPayList = 418;
	//获取包月详情
	public final static int KRequestId_MonthPayBookList = 419;
	//下单
	public final static int KRequestId_DoOrderBookPkg = 420;
	
	//获取用户书单列表
	public final static int KRequestId_UserBoardListByBookId = 500;
	
	public final static int KRequestId_NavigationPart = 400;
	public final static int KRequestId_NavigationTitle = 401;
	public final static int KRequestId_NavigationBooklist = 402;
	public final static int KRequestId_SameBooks = 403;
	
	//获取推荐banner
	public final static int KRequestId_RecBanner = 50;
	public final static int KRequestId_RecBannerMax = 100;
		
	/**
	 * Maps a boxed request id to the single waiting MDataUpdateNotify. Request methods usually
	 * remove and then put, so the newest caller wins; if two requests of the same id are in
	 * flight, the first reply takes that observer and the second reply finds none and is only
	 * logged.
	 */
	private HashMap iObserverMap = new HashMap();
	/**
	 * Scratch copy of the id being sent by the current request method; onComplete never reads it
	 * and works from the id handed back by the HTTP client.
	 */
	private int iRequestId;
	
	//书列表数据参数
	CmccBookstore$MGetBookListParam iBookListParam = new CmccBookstore$MGetBookListParam();
	//书单列表数据参数
	CmccBookstore$MGetBoardListParam iBoardListParam = new CmccBookstore$MGetBoardListParam();
	//热门书籍列表数据参数
	CmccBookstore$MGetHotBookListParam iHotBookListParam = new CmccBookstore$MGetHotBookListParam();
	//免费书籍列表数据参数
	CmccBookstore$MGetFreeBookListParam iFreeBookListParam = new CmccBookstore$MGetFreeBookListParam();
	
	/**
	 * One buffer reused for every parsed chapter. The very StringBuilder instance goes to
	 * observers inside a one-element list, so its text is replaced by the next chapter or login
	 * parse and must be read or copied before then.
	 */
	private StringBuilder iSharedContent = null;
	
	/**
	 * Entries asked for per page by most list requests; set once in the constructor from screen
	 * density.
	 */
	private int iPageSize;
	/**
	 * Smaller page size used by GetHotKeywords and GetCustomRecBookList.
	 */
	private int iSearchPageSize;
	/**
	 * Observer of the reply currently being handled, set by onComplete from iObserverMap; parsers
	 * and the retry paths (verify code, hot keywords, custom recommendations) read it to report or
	 * to register themselves again.
	 */
	private MDataUpdateNotify iObserver;
	
	public static String iLastRequestUrl;
	
	/**
	 * Picks page sizes once, from the density bucket; for example a 160 dpi screen gets 15 and 10,
	 * while any bucket other than low, medium or high, such as 320 dpi, takes the default 20 and
	 * 15.
	 */
	public CmccBookstore()
	{
		//按屏幕密度决定每页请求的条目数
		switch (DeviceInfo.DefaultDisplayMetrics().densityDpi)
		{
		case DisplayMetrics.DENSITY_LOW:
			iPageSize = 10;
			iSearchPageSize = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			iPageSize = 15;
			iSearchPageSize = 10;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			iPageSize = 20;
			iSearchPageSize = 12;
			break;
		default:
			iPageSize = 20;
			iSearchPageSize = 15;
			break;
		}
	}
	
	/**
	 * Builds the instance on first use and returns the same object afterwards until Destroy clears
	 * it.
	 */
	public static CmccBookstore GetInstance()
	{
		if (iInstance == null)
		{
			iInstance = new CmccBookstore();
		}
		return iInstance;
	}
	
	/**
	 * Saves cookies before dropping the instance, then empties the observer map, so replies still
	 * in flight for the old object find no observer in onComplete and are only logged.
	 */
	public static void Destroy()
	{
		if (iInstance != null)
		{
			SingleHttpClient.Instance().SaveCookie();
			iInstance.iObserverMap.clear();
			iInstance = null;
		}
	}
	
	/**
	 * Turns a cover URL ending in the 180240.jpg form into the 75100.jpg form on the KCmccBaseUrl
	 * host. Empty or null input returns an empty string, while a non-empty input lacking
	 * "/cover_file" or the 180240.jpg suffix returns null. Example: "x/cover_file/a/b180240.jpg"
	 * keeps "/cover_file/a/b", appends 75100.jpg, URL-encodes it and prefixes the base plus
	 * "/iread".
	 */
	public static String GeneralNormalCoverUrl(String aCoverUrl)
	{
		String coverUrl = "";
		if (aCoverUrl != null && aCoverUrl.length() > 0)
		{
			// From here null marks "not convertible", which differs from the empty string returned
			// for empty input.
			coverUrl = null;
			int start = aCoverUrl.indexOf("/cover_file");
			if (start != -1)
			{
				int end = aCoverUrl.lastIndexOf("180240.jpg");
				if (end != -1)
					coverUrl = KCmccBaseUrl+"/iread"+URLEncoderHZ.encode(aCoverUrl.substring(start, end)+"75100.jpg", "UTF-8");
			}			
		}		
		return coverUrl;
	}
	
	/**
	 * Reverse of GeneralNormalCoverUrl: a path from "/cover_file" up to the last 75100.jpg is
	 * rebuilt with the 180240.jpg suffix on the KCmccBaseUrlWeb host. Any other non-empty URL is
	 * returned URL-encoded but otherwise unchanged, so only empty or null input gives an empty
	 * string.
	 */
	public static String GeneralHdCoverUrl(String aCoverUrl)
	{
		String coverUrl = "";
		if (aCoverUrl != null && aCoverUrl.length() > 0)
		{
			coverUrl = null;
			int start = aCoverUrl.indexOf("/cover_file");
			if (start != -1)
			{
				int end = aCoverUrl.lastIndexOf("75100.jpg");
				if (end != -1)
					coverUrl = KCmccBaseUrlWeb+URLEncoderHZ.encode(aCoverUrl.substring(start, end)+"180240.jpg", "UTF-8");
			}
			// Fallback for URLs that either lack "/cover_file" or lack the 75100.jpg suffix,
			// including ones that already end in 180240.jpg.
			if (coverUrl == null)
				coverUrl = URLEncoderHZ.encode(aCoverUrl, "UTF-8");
		}
		return coverUrl;
	}
	
	/**
	 * True only for non-empty strings ending with the 180240.jpg suffix; null and empty give
	 * false.
	 */
	public static boolean IsHdCoverUrl(String aCoverUrl)
	{
		boolean ret = false;
		if (aCoverUrl != null && aCoverUrl.length() > 0)
		{
			ret = aCoverUrl.endsWith("180240.jpg");
		}
		return ret;
	}
	
	/**
	 * Fills iSharedContent with the optional chapter title on its own line followed by the body
	 * text the a_2 instance yields from aData. The body is appended only when a(aData, false)
	 * returns true; any exception becomes a RuntimeException, which reaches the caller.
	 */
	private void FilterCharpterDataToBuffer(final String aData, final String aCharpterName)
	{
		// The capacity comes from the first chapter's length only; later chapters reuse the
		// buffer, which grows as needed.
		if (iSharedContent == null)
			iSharedContent = new StringBuilder(aData.length());
		// Clearing first keeps earlier chapter text out of the new result even though the same
		// builder object is reused.
		iSharedContent.setLength(0);
		
		//加上章节名字
		if (aCharpterName != null)
		{
			iSharedContent.append(aCharpterName);
			iSharedContent.append('\n');
		}
		try
		{
			a_2 parser = new a_2();
			if (parser.a(aData, false))
				iSharedContent.append(parser.b());
		}catch(Exception ee){throw new RuntimeException(ee);}
	}
	
	//强制推荐书籍
	public void GetForceRecBooks_v2(MDataUpdateNotify aObserver)
	{
		// The count comes from OnlineParams.iForceBooksNumber, and the reply is handled by
		// ParseForceRecBooksData, which also writes chapter files and shelf records. This is the
		// only request here sent with doMutiAsyncRequest rather than doAsyncRequest.
		iRequestId = KRequestId_ForceRecBooks;
		// Removing before putting leaves exactly one observer for this id; the same two-step
		// pattern appears in most request methods below.
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/books/get_bootstrap_recommend?type=0");
		sb.append("&count=").append(OnlineParams.iForceBooksNumber);
		
		SingleHttpClient.Instance().doMutiAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this));
	}
	
	//热门关键字
	public void GetHotKeywords(final int aRequestId, MDataUpdateNotify aObserver)
	{		
		// aRequestId is expected to be KRequestId_HotKeywords or KRequestId_HotAuthors; authors
		// map to slot 1 of the static offset array and everything else to slot 0, so the two lists
		// page independently.
		iRequestId = aRequestId;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		//"type": 关键字类型 0: 热搜关键字  1: 作者
		int type = (iRequestId == KRequestId_HotAuthors?1:0);
		//起始书籍下标
		int beginOffset = CmccBookstore$MGetHotKeywordsParam.iBeginOffset[type];
		//每页请求数量
		int beginSize = iSearchPageSize;
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/client_books/hot_keyword?time=1");
		sb.append("&type=");
		sb.append(type);
		sb.append("&offset=");
		sb.append(beginOffset);		
		sb.append("&count=");
		sb.append(beginSize);
		
		// The slot number rides along as the request extra so ParseHotKeywordsData updates the
		// same offset slot it was read from.
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this, Integer.valueOf(type)), false);
	}
	
	//自定义书籍分类
	public void GetCustomBookCategory(MDataUpdateNotify aObserver, final int aFetchType)
	{
		// aFetchType is passed straight into the query; the category tree in the reply is parsed
		// by ParseCustomBookCategoryData.
		iRequestId = KRequestId_CustomBookCategory;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, KBaseUrl+"/client_books/get_custom_categories?fetch_type="+aFetchType, METHOD_GET, this), false);
	}
	
	//自定义子分类书籍
	public void GetSubCategoryBooks(final int aCategoryId, boolean aIsRefresh, MDataUpdateNotify aObserver)
	{
		// The offset lives in the static MGetGeneralBookListParam holder, shared with author
		// search, board books and ranking books, so switching between those lists without a
		// refresh continues from the other list's offset; ParseSubCategoryBooksData stores the
		// next offset from the reply.
		iRequestId = KRequestId_CustomSubCategoryBooks;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/client_books/get_custom_category_book?");
		sb.append("category_id=");
		sb.append(aCategoryId);
		
		//重置偏移值
		if (aIsRefresh){
			CmccBookstore$MGetGeneralBookListParam.iBeginOffset = 0;
		}
		
		sb.append("&offset=");
		sb.append(CmccBookstore$MGetGeneralBookListParam.iBeginOffset);		
		sb.append("&count=");
		sb.append(iPageSize);
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this), false);
	}
	
	//按作者搜索书籍
	public void GetBooksByAuthor(final String aAuthor, boolean aIsRefresh, MDataUpdateNotify aObserver)
	{
		// The author goes through the one-argument URLEncoder.encode, which uses the platform
		// default charset; the offset is the shared general holder, reset to 0 on refresh and
		// advanced by ParseAuthorBooksData.
		iRequestId = KRequestId_BooksByAuthor;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/client_books/query_by_author?");
		sb.append("author=");
		sb.append(URLEncoder.encode(aAuthor));
		
		//重置偏移值
		if (aIsRefresh){
			CmccBookstore$MGetGeneralBookListParam.iBeginOffset = 0;
		}
		
		sb.append("&offset=");
		sb.append(CmccBookstore$MGetGeneralBookListParam.iBeginOffset);		
		sb.append("&count=");
		sb.append(iPageSize);
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this), false);
	}
	
	//特权书籍列表
	public void GetPrivilegeBookList(final int aType, boolean aIsRefresh, MDataUpdateNotify aObserver)
	{
		// Privilege books keep their own static offset holder, so paging them leaves the shared
		// general offset untouched; ParsePrivilegeBookListData writes the next offset back into
		// it.
		iRequestId = KRequestId_PrivilegeBookList;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		//重置偏移值
		if (aIsRefresh){
			CmccBookstore$MGetPrivilegeBookListParam.iBeginOffset = 0;
		}
		int beginOffset = CmccBookstore$MGetPrivilegeBookListParam.iBeginOffset;
		//每页请求数量
		int beginSize = iPageSize;
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/client_books/get_rec?type=");
		sb.append(aType);		
		sb.append("&offset=");
		sb.append(beginOffset);		
		sb.append("&count=");
		sb.append(beginSize);		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this), false);
	}
	
	/**
	 * Runs the verify-code branch of ordering when the stored order reply carries verifyCodePicUrl
	 * and returns true once a request is sent; without that key, or on any exception such as a
	 * missing answerList, it returns false so the caller uses the plain order URL. While the visit
	 * counter is below 3 it downloads the code image; after that it calls the first answer's
	 * submit URL.
	 */
	private boolean Json_GetCharpterDetailByOrderWithVerifyCode(final boolean aIsCache, 
			final int aCurRetryCount, MDataUpdateNotify aObserver)
	{
		try
		{
			StringBuilder sb = new StringBuilder(KCmccBaseUrl);
			if (CmccBookstore$MCmccTempParam.GOrderParam.has("verifyCodePicUrl"))
			{
				//验证码图片访问不足3次时，先下载验证码图片
				if (CmccBookstore$MCmccTempParam.GOrderParam.optInt("hasvisitverifycode", 0) < 3)
				{
					iRequestId = KRequestId_VisitVerifyCode;
					iObserverMap.remove(Integer.valueOf(iRequestId));
					iObserverMap.put(iRequestId, aObserver);
					
					// Replies carry the URL with HTML-escaped ampersands, which must be turned
					// back into plain "&" before the request can be sent.
					String aRequestUrl = KCmccBaseUrl + CmccBookstore$MCmccTempParam.GOrderParam.getString("verifyCodePicUrl");
					aRequestUrl = aRequestUrl.replaceAll("&amp;", "&");

					// Every download overwrites the same vercode.jpg under the app root on
					// external storage.
					String fname = DeviceInfo.iSdcardPath+PluginUtilImpl.getInstance().iRootIbook+"/vercode/"+"vercode.jpg";
					// The extras {cache flag, retry count} are read back in that order by
					// Json_ParseVerifyCodeData to repeat the order call.
					CustomHttpRequest request = new CustomHttpRequest(iRequestId, aRequestUrl, 
							METHOD_GET, this, new Object[]{Boolean.valueOf(aIsCache),aCurRetryCount});
					request.setSaveFilename(fname);
					
					SingleHttpClient.Instance().doAsyncRequest(request, false);
				}
				else
				{
					//跳转验证码解锁网址
					iRequestId = KRequestId_CharpterDetailByOrder_v2;
					iObserverMap.remove(Integer.valueOf(iRequestId));
					iObserverMap.put(iRequestId, aObserver);
					
					// Only the first answer entry and its submitUrl1 are used.
					JSONArray array = CmccBookstore$MCmccTempParam.GOrderParam.getJSONArray("answerList");
					String answerUrl = array.getJSONObject(0).getString("submitUrl1");					
					
					answerUrl = answerUrl.replaceAll("&amp;", "&");
					sb.append(answerUrl);
					
					// A random channel is added only when the URL has no cm parameter, so an
					// existing one is kept.
					if (sb.indexOf("&cm=") == -1)
					{
						sb.append("&cm="+OnlineParams.GetRandomCmccChannelId());
					}
					
					// Reads the channel value between "&cm=" and the next "&"; for
					// "...&cm=ABC&x=1" this yields "ABC", and with no later "&" the rest of the
					// URL is taken.
					int begin = sb.indexOf("&cm=")+4;
					int end = sb.indexOf("&", begin);
					String cmchannel = (end == -1 ? sb.substring(begin):sb.substring(begin, end));
					// Extras are {cache flag, channel, retry count}; Json_ParseCharpterData reads
					// index 1 and 2 for its statistics calls and onComplete reads index 0 as the
					// flag.
					CustomHttpRequest request = new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, 
							this, new Object[]{Boolean.valueOf(aIsCache),cmchannel,aCurRetryCount});
					
					SingleHttpClient.Instance().doAsyncRequest(request, false);
				}
				// True for both branches once a request is under way, telling
				// Json_GetCharpterDetailByOrder not to send its own.
				return true;
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();		
		}
		return false;
	}
	
	//订购后获取章节内容
	public void Json_GetCharpterDetailByOrder(final boolean aIsCache, final int aCurRetryCount, MDataUpdateNotify aObserver)
	{
		// Sends the order request after a chapter reply asked for ordering, using the orderUrl
		// saved in MCmccTempParam.GOrderParam; Json_ParseCharpterData stores that value with its
		// ampersands already unescaped. Any exception is swallowed, in which case no request goes
		// out and the observer stays registered until a later request of the same id replaces it.
		try
		{
			//需要验证码时走验证码流程
			if (Json_GetCharpterDetailByOrderWithVerifyCode(aIsCache, aCurRetryCount, aObserver))
			{
				return;
			}
			
			// Reached only when the verify-code branch sent nothing.
			iRequestId = KRequestId_CharpterDetailByOrder;
			iObserverMap.remove(Integer.valueOf(iRequestId));
			iObserverMap.put(iRequestId, aObserver);
			
			StringBuilder sb = new StringBuilder(KCmccBaseUrl);
			sb.append(CmccBookstore$MCmccTempParam.GOrderParam.getString("orderUrl"));
			if (sb.indexOf("&cm=") == -1)
			{
				sb.append("&cm="+OnlineParams.GetRandomCmccChannelId());
			}
			
			// Same channel extraction as the verify-code branch, so statistics get the channel
			// actually sent.
			int begin = sb.indexOf("&cm=")+4;
			int end = sb.indexOf("&", begin);
			String cmchannel = (end == -1 ? sb.substring(begin):sb.substring(begin, end));
			CustomHttpRequest request = new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this, new Object[]{Boolean.valueOf(aIsCache), cmchannel,aCurRetryCount});
			
			SingleHttpClient.Instance().doAsyncRequest(request, false);
		}catch(Exception ee){}
	}
	
	//获取章节内容
	public void Json_GetCharpterDetail(final int aBookId, final int aCharpterId, final String aCharpterName, 
			final boolean aIsCache, final MDataUpdateNotify aObserver)
	{
		// Unlike most requests this one refuses to start while an observer for the same id is
		// still waiting, so a second chapter request during a pending one is dropped rather than
		// queued or replacing the first.
		iRequestId = KRequestId_CharpterDetail;
		if (iObserverMap.containsKey(iRequestId))
		{
			//有网络请求后台同类任务还没有结束，直接返回
			Tracer.Log("Json_GetCharpterDetail:后台同类任务还没有结束");
			return;
		}
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		// Name and URL are kept in static fields so later order and login steps can refer to the
		// chapter last asked for.
		CmccBookstore$MCmccTempParam.GLastOrderCharpterName = aCharpterName;
		//随机一个channel参数
		String cmchannel = OnlineParams.GetRandomCmccChannelId();
		// The book id and chapter id become path segments under "/r/", followed by vt=9 and the
		// random channel.
		CmccBookstore$MCmccTempParam.GLastOrderCharpterUrl = KCmccBaseUrl+"/r/"+aBookId+"/"+aCharpterId+"/index.htm?vt=9"+"&cm="+cmchannel;
		
		// Extras are {cache flag, channel, retry 0}; the retry count starts at zero for a plain
		// chapter fetch.
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, 
				CmccBookstore$MCmccTempParam.GLastOrderCharpterUrl, METHOD_GET, this, 
				new Object[]{Boolean.valueOf(aIsCache),cmchannel,Integer.valueOf(0)}), false);
	}
	
	//获取章节列表
	public void Json_GetCharpterList(final int aBookId, final int aCharpterOffset, final boolean aIsCache, 
			boolean aAscending, MDataUpdateNotify aObserver)
	{
		// Same pending-request guard as Json_GetCharpterDetail: a second catalogue request is
		// ignored until the first reply has been handled.
		iRequestId = KRequestId_CharpterList;
		if (iObserverMap.containsKey(iRequestId))
		{
			//有网络请求后台同类任务还没有结束，直接返回
			Tracer.Log("Json_GetCharpterList:后台同类任务还没有结束");
			return;
		}
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KCmccBaseUrl);
		sb.append("/r/p/catalogdata.jsp?vt=9");
		sb.append("&bid=");
		sb.append(aBookId);
		
		//按每页10章换算页码
		int curPage = aCharpterOffset/10+1;
		sb.append("&page=");
		sb.append(curPage);
		
		if (aAscending)
			sb.append("&orderType=asc");
		else
			sb.append("&orderType=desc");
		sb.append("&pageSize=10");
		
		// Json_ParseCharpterListData reads iPageId from this object to rebuild the offset, and
		// onComplete reads iBackground as the flag it reports.
		CustomHttpRequest request = new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this,
				new CmccBookstore$MRequestCharpterListExtData(this, aIsCache, curPage));
		
		SingleHttpClient.Instance().doAsyncRequest(request, false);
	}
	
	//获取书籍详情
	public void Json_GetBookDetail(final int aBookId, MDataUpdateNotify aObserver)
	{
		// The book id is kept as the request extra so a failed parse can report that book through
		// StatisticsReport.
		iRequestId = KRequestId_BookDetail;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		String cmchannel = OnlineParams.GetRandomCmccChannelId();
		CustomHttpRequest request = new CustomHttpRequest(iRequestId, 
				KCmccBaseUrl+"/r/p/viewdata.jsp?vt=9&bid="+aBookId+"&cm="+cmchannel, 
				METHOD_GET, this, Integer.valueOf(aBookId));
		
		SingleHttpClient.Instance().doAsyncRequest(request, false);
	}
	
	//解析json格式的章节列表
	public static boolean Json_ParseBookContent(final int aBeginOffset, final JSONObject aJsonObj, List aBookContent)
	{	
		// Appends one MBookContent per chapterList entry, numbered from aBeginOffset, with the
		// price label set only when feeType is 0. Returns false on the first malformed entry, but
		// entries added before it stay in aBookContent.
		try
		{
			JSONArray chapterList = aJsonObj.getJSONArray("chapterList");
			int count = chapterList.length();
			for (int i = 0; i < count; i++)
			{
				JSONObject charpterobj = chapterList.getJSONObject(i);
				BookMeta.MBookContent bc = new BookMeta.MBookContent();
				bc.iCharpterNum = aBeginOffset+i;
				bc.iName = charpterobj.getString("chapterName");
				bc.iCharpterId = Integer.parseInt(charpterobj.getString("cid"));
				if (Integer.parseInt(charpterobj.getString("feeType"))==0)
					bc.iPrice = "(免费)";
				else
					bc.iPrice = "";
				aBookContent.add(bc);
			}			
		}catch(Exception ee)
		{
			return false;
		}
		return true;
	}
		
	/**
	 * Falls back to the fixed default when no order reply has been stored or when its showName is
	 * missing or empty.
	 */
	public static String GetCurrentUserName()
	{
		String aName = "novelhub";
		if (CmccBookstore$MCmccTempParam.GOrderParam != null)
		{
			aName = CmccBookstore$MCmccTempParam.GOrderParam.optString("showName");
			if (aName.length() <= 0)
				aName = "novelhub";
		}
		return aName;
	}
	
	/**
	 * Classifies a chapter or order reply by its first non-empty field in the order content,
	 * loginSubmitUrl, orderUrl, buyMsg, and reports every case under KRequestId_CharpterDetail
	 * whichever id was sent. Content gives status 0 with the shared buffer; login gives MIN_VALUE;
	 * ordering gives MAX_VALUE with 1 when a verify code is needed, else 0; charging gives
	 * MAX_VALUE-1. Anything else is logged, counted with statistics code 2 and returns -1, which
	 * onComplete turns into an error callback.
	 */
	private int Json_ParseCharpterData(int aRequestId, String aMsg, Object aObj, boolean aReport)
	{
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		// aObj is always the three-element extras array built by the chapter and order requests:
		// {cache flag, channel, retry count}.
		Object[] extobjs = (Object[])aObj;
		try
		{
			JSONObject jsonobj = new JSONObject(aMsg);
			String tmpmsg = jsonobj.optString("content");
			if (tmpmsg.length() > 0)
			{
				// A successful verify-code order is counted with statistics code 0 before the
				// content is delivered.
				if (KRequestId_CharpterDetailByOrder_v2 == aRequestId)
					StatisticsData.CacheVerifyCodeAndError(SingleHttpClient.Instance().GetUserPhone(),0,(Integer)extobjs[2],(String)extobjs[1],"");
				FilterCharpterDataToBuffer(tmpmsg, jsonobj.getString("name"));
				List aFilterContent = new ArrayList(1);
				aFilterContent.add(iSharedContent);
				if (iObserver != null)
				{
					// aReport is true only for the two order ids, as chosen in onComplete.
					iObserver.OnNewDataArrived(KRequestId_CharpterDetail, 0, aFilterContent, extobjs[0], aReport);
				}				
				return 0;
			}
			// Because content is checked first, a reply carrying both content and a login URL is
			// treated as content.
			if (jsonobj.optString("loginSubmitUrl").length() > 0)
			{
				//处理登录流程
				CmccBookstore$MCmccTempParam.GLoginParam = jsonobj;
				if (iObserver != null)
				{
					iObserver.OnNewDataArrived(KRequestId_CharpterDetail, Integer.MIN_VALUE, null, extobjs[0]);
				}					
				return 0;				
			}
			if (jsonobj.optString("orderUrl").length() > 0)
			{
				//处理订购流程
				CmccBookstore$MCmccTempParam.GOrderParam = jsonobj;
				String value = CmccBookstore$MCmccTempParam.GOrderParam.optString("orderMsg");
				// Unescaping before storing back means later readers get a display-ready message
				// and a usable URL.
				value = value.replaceAll("&quot;", "\"");
				CmccBookstore$MCmccTempParam.GOrderParam.put("orderMsg", value);
				
				value = CmccBookstore$MCmccTempParam.GOrderParam.optString("orderUrl");
				value = value.replaceAll("&amp;", "&");
				CmccBookstore$MCmccTempParam.GOrderParam.put("orderUrl", value);
				
				// Verify-code orders report 1 and plain ones 0. A retry count of 20 or more (the
				// count is supplied by the caller) is also cached as statistics code 1, yet the
				// observer is still told so it can decide what to do.
				if (CmccBookstore$MCmccTempParam.GOrderParam.has("verifyCodePicUrl"))
				{
					//重试次数达到20次时上报验证码失败
					if (((Integer)extobjs[2]) >= 20)
					{
						StatisticsData.CacheVerifyCodeAndError(SingleHttpClient.Instance().GetUserPhone(),1,((Integer)extobjs[2]),(String)extobjs[1],"verify code retry fail");
					}
					iObserver.OnNewDataArrived(KRequestId_CharpterDetail, Integer.MAX_VALUE, 1, extobjs[0]);					
				}
				else
				{
					iObserver.OnNewDataArrived(KRequestId_CharpterDetail, Integer.MAX_VALUE, 0, extobjs[0]);						
				}
				return 0;
			}
			if (jsonobj.optString("buyMsg").length() > 0)
			{
				//处理充值流程
				Tracer.Log("charge data = "+aMsg);
				// Kept for the charge flow, with buyMsg unescaped in place like orderMsg above.
				CmccBookstore$MCmccTempParam.GChargeFeeParam = jsonobj;
				
				String value = CmccBookstore$MCmccTempParam.GChargeFeeParam.optString("buyMsg");
				value = value.replaceAll("&quot;", "\"");
				CmccBookstore$MCmccTempParam.GChargeFeeParam.put("buyMsg", value);
						
				if (iObserver != null)
				{
					iObserver.OnNewDataArrived(KRequestId_CharpterDetail, Integer.MAX_VALUE-1, null, extobjs[0]);						
				}
				return 0;
			}
		}catch(Exception ee){}
		// Reached for unrecognised replies and for any exception in the branches above; the raw
		// reply is appended to a log file before reporting.
		GeneralUtil.WriteLogMessage("ydx_dl_log.txt", "\n Json_ParseCharpterData err data is return \n"+aMsg, true);
		StatisticsData.CacheVerifyCodeAndError(SingleHttpClient.Instance().GetUserPhone(),2,(Integer)extobjs[2],(String)extobjs[1],aMsg);
		return -1;
	}
	
	//解析章节列表
	private int Json_ParseCharpterListData(int aRequestId, String aMsg, Object aObj)
	{
		// Rebuilds the page's starting chapter number as (page-1)*10, parses totalSize with
		// thousands separators removed ("1,234" gives 1234), and sends the detail object with the
		// background flag and offset. Any failure, including a partial chapter list, returns -1.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		try
		{
			CmccBookstore$MRequestCharpterListExtData extobj = (CmccBookstore$MRequestCharpterListExtData)aObj;
			int mOffset = (extobj.iPageId-1)*10;
			
			JSONObject jsonobj = new JSONObject(aMsg);						
			
			aMsg = jsonobj.getString("totalSize");
			aMsg = aMsg.replaceAll(",", "");
			BookMeta.MCmccBookDetailInfo aBookInfo = new BookMeta.MCmccBookDetailInfo();
			aBookInfo.iCharpterCountStr = aMsg;
			aBookInfo.iCharpterCount = Integer.parseInt(aBookInfo.iCharpterCountStr);
			aBookInfo.iContentList = new ArrayList();			
			if (Json_ParseBookContent(mOffset, jsonobj, aBookInfo.iContentList))
			{
				iObserver.OnNewDataArrived(aRequestId, 0, aBookInfo, extobj.iBackground, mOffset);
				return 0;
			}				
		}catch(Exception ee){}
		
		return -1;
	}
	
	//解析登录返回数据
	private int Json_ParseLoginResponseData(int aRequestId, String aMsg)
	{
		// Sorts a login or SMS-login reply the way Json_ParseCharpterData does, but reports under
		// KRequestId_Login: content gives MAX_VALUE with the shared buffer, ordering gives status
		// 0 with 1 or 0 for verify code, charging gives MAX_VALUE-1. It then checks monthly-plan
		// URLs and finally the login form. Past the empty check it always returns 0, so onComplete
		// never sends a second error callback.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		String tmMsg = aMsg;
		try
		{
			JSONObject jsonobj = new JSONObject(tmMsg);
			String tmpmsg = jsonobj.optString("content");
			if (tmpmsg.length() > 0)
			{
				FilterCharpterDataToBuffer(tmpmsg, jsonobj.getString("name"));
				List aFilterContent = new ArrayList(1);
				aFilterContent.add(iSharedContent);
				
				iObserver.OnNewDataArrived(KRequestId_Login, Integer.MAX_VALUE, aFilterContent);
				return 0;
			}
			if (jsonobj.optString("orderUrl").length() > 0)
			{
				//处理订购流程
				CmccBookstore$MCmccTempParam.GOrderParam = jsonobj;
				String value = CmccBookstore$MCmccTempParam.GOrderParam.optString("orderMsg");
				value = value.replaceAll("&quot;", "\"");
				CmccBookstore$MCmccTempParam.GOrderParam.put("orderMsg", value);
				
				value = CmccBookstore$MCmccTempParam.GOrderParam.optString("orderUrl");
				value = value.replaceAll("&amp;", "&");
				CmccBookstore$MCmccTempParam.GOrderParam.put("orderUrl", value);
				
				if (CmccBookstore$MCmccTempParam.GOrderParam.has("verifyCodePicUrl"))
				{
					iObserver.OnNewDataArrived(KRequestId_Login, 0, 1);					
				}
				else
				{
					iObserver.OnNewDataArrived(KRequestId_Login, 0, 0);						
				}
				return 0;
			}
			if (jsonobj.optString("buyMsg").length() > 0)
			{
				//处理充值流程
				Tracer.Log("charge data = "+aMsg);
				CmccBookstore$MCmccTempParam.GChargeFeeParam = jsonobj;
				
				String value = CmccBookstore$MCmccTempParam.GChargeFeeParam.optString("buyMsg");
				value = value.replaceAll("&quot;", "\"");
				CmccBookstore$MCmccTempParam.GChargeFeeParam.put("buyMsg", value);
						
				if (iObserver != null)
				{
					iObserver.OnNewDataArrived(KRequestId_Login, Integer.MAX_VALUE-1, null);						
				}
				return 0;
			}
			//包月确认地址，没有时取包月取消地址
			String monthNodeUrl = jsonobj.optString("NodeMonthConfirmUrl");
			// 0 means a confirm URL was found, 1 means only a cancel URL was found, -2 means
			// neither.
			int iError = 0;
			if (monthNodeUrl.length() <= 0)
			{
				iError = 1;
				monthNodeUrl = jsonobj.optString("NodeMonthCancelUrl");
				if (monthNodeUrl.length() <= 0)
					iError = -2;
			}
			
			String url = monthNodeUrl;
			// Relative URLs get the base prefix; "/a?x=1&amp;y=2" becomes the base followed by
			// "/a?x=1&y=2". Absolute URLs only lose their escapes.
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = KCmccBaseUrl+url.replaceAll("&amp;", "&");
			else
				url = url.replaceAll("&amp;", "&");
			// With neither URL the built string is just the base host, so it is not reported and
			// the login-form check runs instead.
			if (iError != -2)
			{
				String message = jsonobj.optString("NodeMonthDesc", "");
				iObserver.OnNewDataArrived(KRequestId_Login, iError, url, message);					
				return 0;
			}			
			
			//其他错误直接返回
			if (jsonobj.optString("loginSubmitUrl").length() > 0)
			{
				String errmsg = jsonobj.optString("errorMsg");
				Tracer.Log("登录失败  = "+errmsg);
				
				if (errmsg != null && errmsg.length() > 0)
					tmMsg = errmsg;
				else
					tmMsg = "登录服务异常，请重试";
				
				//暂存登录参数
				CmccBookstore$MCmccTempParam.GLoginParam = jsonobj;
				
				if (iObserver != null)
				{
					iObserver.OnNewDataArrived(KRequestId_Login, 
							Integer.MIN_VALUE, tmMsg);					
				}
				return 0;
			}
			else if (aRequestId == KRequestId_QuerySmsRegResult)
			{
				iObserver.OnNewDataArrived(aRequestId, 0, null);
			}			
			else
				iObserver.OnNewDataArrived(aRequestId, 0x7FFFFFFD, null);
		}catch(Exception ee)
		{
			// Parse errors take the same fallback as an unrecognised reply, so the observer is
			// always answered.
			if (aRequestId == KRequestId_QuerySmsRegResult)
			{
				iObserver.OnNewDataArrived(aRequestId, 0, null);
			}
			else
				iObserver.OnNewDataArrived(aRequestId, 0x7FFFFFFD, null);
		}
		return 0;
	}
	
	//登录cmcc
	public void Json_LogionToCmcc(String aUserName, String aPw, MDataUpdateNotify aObserver, String... aRedirectUri)
	{
		// Needs MCmccTempParam.GLoginParam from an earlier reply that showed a login form, since
		// the field names and the submit URL come from it. Without it the exception is printed,
		// nothing is sent and the observer stays registered.
		iRequestId = KRequestId_Login;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		try
		{			
			Map<String, String> postData = new HashMap<String, String>();
			
			String name = CmccBookstore$MCmccTempParam.GLoginParam.getString("usernameField");
			String pw = CmccBookstore$MCmccTempParam.GLoginParam.getString("passwordField");
			String isauto = CmccBookstore$MCmccTempParam.GLoginParam.getString("rememberField");
			postData.put(name, aUserName);
			postData.put(pw, aPw);
			// The remember-me field is always posted as "on".
			postData.put(isauto, "on");
			
			String gotourl = CmccBookstore$MCmccTempParam.GLoginParam.getString("loginSubmitUrl");
											
			// An optional redirect is appended exactly as given, as a redirect_uri parameter.
			if (aRedirectUri.length > 0)
			{
				gotourl += "&redirect_uri="+aRedirectUri[0];	
			}			
			
			CustomHttpRequest request = new CustomHttpRequest(iRequestId, gotourl, METHOD_POST, this);
			request.setPostData(postData);
			SingleHttpClient.Instance().doAsyncRequest(request, false);
		}catch(Exception ee){ee.printStackTrace();}
	}
	
	/**
	 * Both values are inserted into the query as given; the reply goes through
	 * Json_ParseLoginResponseData, which reports status 0 when nothing it knows is found.
	 */
	public void Json_ListenSmsRegResult(final String aLastReq, final String aRedirectUrl, MDataUpdateNotify aObserver)
	{
		iRequestId = KRequestId_QuerySmsRegResult;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		String gotourl = String.format("http://wap.cmread.com/sso/smsautoLogin?rm=%s&redirect_uri=%s", aLastReq, aRedirectUrl);
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, gotourl, METHOD_GET, this), false);			
	}
	
	/**
	 * No observer is registered, so onComplete finds none for KRequestId_LoginOut and clears
	 * cookies there; that branch is what completes logging out.
	 */
	public void Json_CmccLoginOff()
	{
		StringBuilder url = new StringBuilder(KCmccBaseUrl);
		url.append("/r/p/LogOutInterface.jsp?vt=9");
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(KRequestId_LoginOut, url.toString(), METHOD_GET, this), false);
	}
		
	/**
	 * Fills a detail object from required fields, so any missing one makes the whole parse fail;
	 * in that case the book id extra is reported as offline and -1 is returned. Related-book lists
	 * become a header row (view type 0, not clickable) followed by one row per book (view type 1),
	 * with the "read" section before the "ordered" section.
	 */
	private int Json_ParseBookDetailData(int aRequestId, String aMsg, Object aObj)
	{
		int ret = 0;
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		try
		 {
			 BookMeta.MCmccBookDetailInfo aBookInfo = new BookMeta.MCmccBookDetailInfo();
			 
			 JSONObject jsonobj = new JSONObject(aMsg);			
			 
			 aBookInfo.iBookStore = 1;
			 aBookInfo.iName = jsonobj.getString("showName");
			 aBookInfo.iCategory = jsonobj.getString("category");
			 aBookInfo.iAuthor = jsonobj.getString("author");
			 aBookInfo.iIntro = jsonobj.getString("desc");
			 aBookInfo.iWordCount = jsonobj.getString("wordSize");
			 aBookInfo.iClickCount = jsonobj.getString("clickValue");
			 aBookInfo.iCharpterCountStr = jsonobj.getString("chapterSize");
			 aBookInfo.iCharpterCount = Integer.parseInt(aBookInfo.iCharpterCountStr);
			 
			 //用大图封面
			 aMsg = jsonobj.getString("bigCoverLogo");
			 // A big cover under "/cover_file/" is rebased onto the web host; any other value is
			 // treated as a path on KCmccBaseUrl.
			 int index = aMsg.indexOf("/cover_file/");
			 if (index != -1)
				 aBookInfo.iThumb = KCmccBaseUrlWeb+aMsg.substring(index);
			 else
				 aBookInfo.iThumb = KCmccBaseUrl+aMsg;
			 aMsg = jsonobj.getString("status");
			 // Status "1" is labelled as completed, any other value as still being serialised.
			 if (aMsg.equalsIgnoreCase("1"))
				 aBookInfo.iStatus = "完本";
			 else
				 aBookInfo.iStatus = "连载";
			 aBookInfo.iSameReadlist = new ArrayList();
			 JSONArray samereadcontent = jsonobj.optJSONArray("readList");
			 if (samereadcontent != null)
			 {
				 int count = samereadcontent.length();
				 BookMeta.MBookSimpleInfo tbook = new BookMeta.MBookSimpleInfo();
				 tbook.setViewType(0);
				 tbook.setClickable(false);
				 tbook.iName = "阅读过此书的读者还读过";
				 aBookInfo.iSameReadlist.add(tbook);
				 for (int i = 0; i < count; i++)
				 {
					 tbook = new BookMeta.MBookSimpleInfo();
					 JSONObject tjsobj = samereadcontent.getJSONObject(i);
					 tbook.iId = Integer.parseInt(tjsobj.getString("bid"));
					 tbook.iName = tjsobj.getString("showName");
					 tbook.setViewType(1);
					 aBookInfo.iSameReadlist.add(tbook);
				 }
			 }
			 samereadcontent = jsonobj.optJSONArray("orderList");
			 if (samereadcontent != null)
			 {
				 int count = samereadcontent.length();
				 BookMeta.MBookSimpleInfo tbook = new BookMeta.MBookSimpleInfo();
				 tbook.setViewType(0);
				 tbook.setClickable(false);
				 tbook.iName = "订购过此书的读者还订购过";
				 aBookInfo.iSameReadlist.add(tbook);
				 for (int i = 0; i < count; i++)
				 {
					 tbook = new BookMeta.MBookSimpleInfo();
					 JSONObject tjsobj = samereadcontent.getJSONObject(i);
					 tbook.iId = Integer.parseInt(tjsobj.getString("bid"));
					 tbook.iName = tjsobj.getString("showName");
					 tbook.setViewType(1);					 
					 aBookInfo.iSameReadlist.add(tbook);
				 }
			 }
			 				
			 if (iObserver != null)
				 iObserver.OnNewDataArrived(aRequestId, 0, aBookInfo);
		 }
		 catch(Exception ee)
		 {
			 if (aObj != null)
				 StatisticsReport.YL_ReportCmccBookOffline((Integer)aObj);
			 ret = -1;
		 }
		 return ret;
	}
	
	/**
	 * Builds the result list only when both SearchResultTotalSize and the array are positive;
	 * otherwise the observer gets MIN_VALUE with a null list. The total count is always passed
	 * along so callers can page. Any malformed entry drops the whole result and returns -1.
	 */
	private int Json_ParseSearchResultData(int aRequestId, String aMsg)
	{
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int ret = 0;
		try
		{
			String tmMsg = aMsg;
			JSONObject jsonobj = new JSONObject(tmMsg);
			int allcount = Integer.parseInt(jsonobj.getString("SearchResultTotalSize"));
			List ret1 = null;
			if (allcount > 0)
			{
				JSONArray content = jsonobj.getJSONArray("SearchResultList");
				int fetchcount = content.length();
				if (fetchcount > 0)
				{
					ret1 = new ArrayList(fetchcount);
					for (int i = 0 ; i < fetchcount; i++)
					{
						tmMsg = ((JSONObject)content.get(i)).getString("BookId");
						BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
						book.iId = Integer.parseInt(tmMsg);
						book.iName = ((JSONObject)content.get(i)).getString("BookName");
						book.iCategory = ((JSONObject)content.get(i)).getString("BookCategory");
						book.iAuthor = ((JSONObject)content.get(i)).getString("BookAuthor");
						book.iIntro = ((JSONObject)content.get(i)).getString("BookBrief");
						// Chapter counts may contain thousands separators, removed before parsing.
						book.iCharpterCount = Integer.parseInt(((JSONObject)content.get(i)).getString("BookChapterTotalSize").replaceAll(",", ""));
						book.iThumb = KCmccBaseUrl+((JSONObject)content.get(i)).getString("BookCoverLogo");
						book.iStatus = ((JSONObject)content.get(i)).getString("BookStatus");
						book.iBookStore = 1;
						ret1.add(book);
					}
				}
			}
			if (iObserver!=null)
			{
				iObserver.OnNewDataArrived(aRequestId, (ret1!=null?0:Integer.MIN_VALUE), ret1, Integer.valueOf(allcount));
			}
		}catch(Exception ee){ret = -1;}
		return ret;
	}
	
	//准备注册，获取注册页面
	public void PrepareCmccRegister(MDataUpdateNotify aObserver)
	{
		// Opens the registration page with a fixed channel; the page text is scraped by
		// ParsePrepareRegisterData using the key items from OnlineParams.
		iRequestId = KRequestId_PrepareRegister;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder reqUrl = new StringBuilder("http://wap.cmread.com/iread/wml/l/reg_allRegist.jsp?pg=123&lab=409926&vt=1");
		reqUrl.append('&');
		reqUrl.append("cm=M2040009");		
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, reqUrl.toString(), METHOD_GET, this), false);
	}
	
	//按指令列表从网页文本中提取数据
	public static Map ParseData(int aRequestId, String aMsg, String[] aItems)
	{
		// Scrapes named values from page text with a list of commands. An item without ':' names
		// the next value; an empty item ends a group and saves the text from begin to end
		// inclusive (to the end of the text when begin > end), then cuts the text after it. An
		// item "head:text[<or>]text" searches for the first alternative found: 'l' in the head
		// searches backwards, "(n)" limits the window to n characters, a leading 'e' moves end,
		// otherwise begin moves, and 'r' keeps the match inside the value. Returns null only for
		// empty input.
		if (aMsg==null || aMsg.length() <= 0)
			return null;
		String tmpMsg = aMsg;
		Map ret = new HashMap();
		// Only the two registration ids have default items; the key list must follow page order,
		// because each capture cuts away the text before it.
		if (aItems == null)
		{
			switch(aRequestId)
			{
			case KRequestId_PrepareRegister:
			case KRequestId_RegisterVcode:
				aItems = OnlineParams.KPrepareRegisterKeyItems;
				break;
			default:break;
			}
		}
		
		int begin = 0;
		int end = 0;
		String item = "";
		String keyword;
		boolean jumpover = false;
		
		int count = aItems.length;
		for (int i = 0; i < count; i++)
		{
			keyword = aItems[i];
			
			String[] splits = SplitCmd(keyword);
			if (splits.length == 1)
			{
				//此情况为获取目标
				if (splits[0].length() > 0)
				{
					item = splits[0];
				}
				else if (jumpover)
				{
					jumpover = false;
					begin = end = 0;
					continue;
				}
				else if (begin == 0 && end == 0)
				{
					continue;
				}
				else
				{	
					// Example: text `<a href="/x">` with items "k", `s:href="`, `e:"` and "" gives
					// begin 9 after the match and end 10 just before the closing quote at 11, so k
					// maps to "/x".
					String target = begin>end?tmpMsg.substring(begin):tmpMsg.substring(begin, end+1);
					ret.put(item, target);
					// The kept text starts right after end, so the next group searches only what
					// follows this value.
					end++;
					tmpMsg = tmpMsg.substring(end);
					begin = end = 0;
				}
			}
			else
			{
				//不为获得目标，则或者是过滤条件，或者是获得条件
				boolean isvalid = splits[0].indexOf('l') != -1 ? false : true;
				int more = 0;
				int kwindex = -1;
				int maxcount = 0;
				
				// A head such as "s(40)" sets more to 40; a head without parentheses leaves it 0.
				int tmpindex = splits[0].indexOf('(');
				if (tmpindex != -1)
				{
					int tmpend = splits[0].indexOf(')');
					more = Integer.parseInt(splits[0].substring(tmpindex+1, tmpend));
				}
				
				if (isvalid)
				{
					// Alternatives are tried in order and the first one found wins.
					String[] testtm = splits[1].split("\\[<or>\\]");
					int testcount = testtm.length;
					for (int j = 0; j < testcount; j++)
					{					
						kwindex = -1;
						maxcount = 0;
						if (more > 0)
						{
							//查找范围限定在begin之后more个字符内
							int tmpend = Math.min(begin+more, tmpMsg.length());
							kwindex = tmpMsg.substring(0, tmpend).indexOf(testtm[j], begin);
						}
						else if (end > 0)
						{							
							kwindex = tmpMsg.substring(0, end).indexOf(testtm[j], begin);
						}
						else
						{
							kwindex = tmpMsg.indexOf(testtm[j], begin);
						}
						if (kwindex != -1)
						{
							maxcount = testtm[j].length();
							// A forward match past an already set end is rejected, but the loop
							// still stops and later alternatives are not tried.
							if (end != 0 && kwindex > end)
							{
								kwindex = -1;
							}
							break;
						}
					}
				}
				else
				{
					String[] testtm = splits[1].split("\\[<or>\\]");
					int testcount = testtm.length;
					for (int j = 0; j < testcount; j++)
					{
						kwindex = -1;
						maxcount = 0;
						if (more > 0)
						{
							//查找范围限定在end之前more个字符内
							int tmpbegin = Math.max(end-more, 0);
							kwindex = tmpMsg.substring(tmpbegin, end+1).lastIndexOf(testtm[j]);
							if (kwindex != -1)
							{
								maxcount = testtm[j].length();
								kwindex += tmpbegin;
								break;
							}
						}
						else
						{
							// Without a window the last occurrence at or before end is taken.
							kwindex = tmpMsg.lastIndexOf(testtm[j], end);
							if (kwindex != -1)
							{
								maxcount = testtm[j].length();
								break;
							}
						}						
					}
				}
				if (kwindex == -1)
				{
					// On a miss, 'f' stops and returns what was collected so far, and 'o' makes
					// the step optional.
					if (splits[0].indexOf('f') != -1)
						return ret;
					else if (splits[0].indexOf('o') != -1)
						continue;
					else
					{
						// A required miss skips ahead to the next empty item; i-- makes the loop's
						// i++ land on it, where jumpover resets positions without saving.
						while (i < count-1)
						{
							if (aItems[i].length() <= 0)
								break;
							i++;
						}
						i--;
						jumpover = true;
					}						
				}
				else
				{
					if (splits[0].charAt(0) == 'e')
					{
						// Without 'r' end stops just before the match; with it end includes the
						// whole match.
						end = kwindex-1;
						if (splits[0].indexOf('r') != -1)
							end += maxcount;
					}						
					else if (splits[0].indexOf('r') == -1)
						begin = kwindex+maxcount;				
					else
						begin = kwindex;
				}
			}
		}		
		return ret;
	}
	
	//按第一个':'把指令拆分为指令头与参数
	private static String[] SplitCmd(String aCmd)
	{
		// Splits only at the first colon, so search texts may contain colons; an item with no
		// colon stays a single element, which ParseData treats as a name or group end.
		int index = aCmd.indexOf(':');
		if (index != -1)
			return new String[]{aCmd.substring(0, index), aCmd.substring(index+1)};
		return new String[]{aCmd};
	}
	
	//解析注册平台信息
	private int ParsePrepareRegisterData(int aRequestId, String aMsg)
	{	
		// Turns the scraped vcode_url, submit_url and err_msg into a list in that order, skipping
		// missing ones, so positions shift when one is absent. The observer is told only when at
		// least two are present; otherwise it returns 0 without any callback.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		
		Map map = ParseData(aRequestId, aMsg, null);
		if (map == null)
			return -1;
		
		//解析web数据
		List list = new ArrayList(3);
		String url = (String)map.get("vcode_url");
		if (url != null)
		{
			// A "../" style address is resolved under "/iread/wml": "../img?a=1&amp;b=2" becomes
			// the base plus "/iread/wml/img?a=1&b=2".
			if (url.startsWith(".."))
			{
				url = KCmccBaseUrl+"/iread/wml"+url.substring(2).replaceAll("&amp;", "&");
			}
			else
			{
				url = KCmccBaseUrl+url.replaceAll("&amp;", "&");
			}
			list.add(url);
		}
			
		url = (String)map.get("submit_url");
		if (url != null)
			list.add(KCmccBaseUrl+url.replaceAll("&amp;", "&"));
		
		url = (String)map.get("err_msg");
		if (url != null)
			list.add(url);
		
		if (list.size() >= 2 && iObserver != null)
			iObserver.OnNewDataArrived(aRequestId, 0, list);
		return 0;
	}
	
	//解析注册流程
	private int ParseRegisterData(int aRequestId, String aMsg)
	{
		// Success is detected only by the presence of OnlineParams.KRegisterSuccessTag in the page
		// text.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		
		if (aMsg.indexOf(OnlineParams.KRegisterSuccessTag) != -1)
		{
			//解析注册成功，通知观察者
			if (iObserver != null)
				iObserver.OnNewDataArrived(aRequestId, 0, null);
		}
		else
		{
			//注册失败，重新解析注册页面
			ParsePrepareRegisterData(KRequestId_PrepareRegister, aMsg);
		}
		return 0;
	}
	
	//验证码图片请求结束后记录访问次数并继续订购
	private void Json_ParseVerifyCodeData(int aRequestId, int aErrorCode, Object aObj)
	{
		// Called for every verify-code image reply, whatever its status. A 200 sets the counter to
		// 3 so the next order call goes straight to the answer URL; any other status adds one. It
		// then repeats the order call with the stored cache flag and retry count and re-registers
		// iObserver.
		try
		{
			if (aErrorCode == 200)
			{
				CmccBookstore$MCmccTempParam.GOrderParam.put("hasvisitverifycode", 3);
			}
			else
			{
				int visitCount = CmccBookstore$MCmccTempParam.GOrderParam.optInt("hasvisitverifycode", 0);
				CmccBookstore$MCmccTempParam.GOrderParam.put("hasvisitverifycode", visitCount+1);
			}
		}catch(Exception ee){ee.printStackTrace();}
		Object[] extobjs = (Object[])aObj;
		Json_GetCharpterDetailByOrder((Boolean)extobjs[0], (Integer)extobjs[1], iObserver);
	}
	
	//解析书单列表
	private int ParseBoardsListsData(int aRequestId, String aMsg)
	{
		// Lists boards and stores the reply's offset in iBoardListParam for the next
		// GetBoardsLists; missing remarks or tags default to "(无)". An empty album array returns
		// MIN_VALUE, which onComplete reports as no more data; any parse error gives -1.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int ret = 0;
		
		try
		{
			JSONObject jsonobj = new JSONObject(aMsg);
			
			int beginOffset = jsonobj.getInt("offset");
			JSONArray array = jsonobj.getJSONArray("albums");
			int count = array.length();
			if (count > 0)
			{
				List aBookList = new ArrayList(count);
				for (int i = 0; i < count; i++)
				{
					BookMeta.MCmccBoardInfo abook = new BookMeta.MCmccBoardInfo();
					JSONObject json = array.getJSONObject(i);
					abook.iId = json.getInt("id");
					abook.iName = json.getString("name");
					abook.iRecMsg = json.optString("remarks", "(无)");
					abook.iTag = json.optString("tags", "(无)");
					abook.iCount = json.getInt("count");
					abook.iVisit = json.optInt("visit");
					abook.iType = json.optInt("type");
					abook.iCollections = json.optInt("collected");
					abook.iThumb = URLEncoderHZ.encode(json.getString("cover_url"), "UTF-8");
					aBookList.add(abook);
				}
				// Only a non-empty page moves the stored offset, so an empty reply leaves it where
				// it was.
				iBoardListParam.iBeginOffset = beginOffset;
				if (iObserver != null)
					iObserver.OnNewDataArrived(aRequestId, 0, aBookList);
			}
			else
				ret = Integer.MIN_VALUE;			
		}catch(Exception ee){ee.printStackTrace();ret = -1;}
		return ret;
	}
	
	//解析用户书单列表
	private int ParseUserBoardsListsData(int aRequestId, String aMsg)
	{	
		// Same album fields as ParseBoardsListsData, but no offset is stored, since
		// GetUserBoardsLists takes its offset from the caller; the total from the reply, 0 when
		// absent, goes to the observer.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int ret = 0;
		
		try
		{
			JSONObject jsonobj = new JSONObject(aMsg);
			
			//先解析总数量
			int totalCount = jsonobj.optInt("total");
			JSONArray array = jsonobj.getJSONArray("albums");
			int count = array.length();
			if (count > 0)
			{
				List aBookList = new ArrayList(count);
				for (int i = 0; i < count; i++)
				{
					BookMeta.MCmccBoardInfo abook = new BookMeta.MCmccBoardInfo();
					JSONObject json = array.getJSONObject(i);
					abook.iId = json.getInt("id");
					abook.iName = json.getString("name");
					abook.iRecMsg = json.optString("remarks", "(无)");
					abook.iTag = json.optString("tags", "(无)");
					abook.iCount = json.getInt("count");
					abook.iVisit = json.optInt("visit");
					abook.iType = json.optInt("type");
					abook.iCollections = json.optInt("collected");
					abook.iThumb = URLEncoderHZ.encode(json.optString("cover_url"), "UTF-8");
					aBookList.add(abook);
				}
				iObserver.OnNewDataArrived(aRequestId, 0, aBookList, totalCount);
			}
			else
				ret = Integer.MIN_VALUE;
		}catch(Exception ee){ee.printStackTrace();ret = -1;}
		return ret;
	}
	
	//解析书单详情及其书籍
	private int ParseBoardBookListData(int aRequestId, String aMsg)
	{	
		// Reports one board with its header fields and its book list, and stores the reply's
		// offset in the shared general holder. The list comes from ParseBasicInfoBooks, which
		// returns null on any bad entry, so the board can arrive with status 0 and a null list.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int ret = 0;
		
		try
		{			
			JSONObject jsonobj = new JSONObject(aMsg);
			
			JSONArray array = jsonobj.getJSONArray("books");			
			int count = array.length();
			if (count > 0)
			{
				BookMeta.MCmccBoardInfo aBoard = new BookMeta.MCmccBoardInfo();
				aBoard.iId = jsonobj.getInt("album_id");
				aBoard.iName = jsonobj.getString("name");
				aBoard.iCount = jsonobj.getInt("count");
				aBoard.iCollections = jsonobj.getInt("collections");
				aBoard.iRecMsg = jsonobj.optString("description", null);
				aBoard.iBookList = ParseBasicInfoBooks(array);
				
				CmccBookstore$MGetGeneralBookListParam.iBeginOffset = jsonobj.getInt("offset");
				iObserver.OnNewDataArrived(aRequestId, 0, aBoard);
			}
			else
				ret = Integer.MIN_VALUE;
		}catch(Exception ee){ret = -1;}
		return ret;
	}
	
	//解析书籍相关信息
	private int ParseBookRelativeInfoData(int aRequestId, String aMsg)
	{
		// Delivers an array of {authorCount, albumCount, category, tags}. On any error it calls
		// the observer with -1 itself and still returns 0, so onComplete does not send a second
		// error.
		int ret = 0;
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		
		try
		{
			JSONObject jsonobj = new JSONObject(aMsg);
			JSONObject jobj = jsonobj.getJSONObject("data");
			
			//标签
			String tags = jobj.getString("tags");
			//类别
			String category = jobj.getString("category");					
			int otherauthorcount = jobj.getInt("authorCount");
			int similarcount = jobj.getInt("albumCount");
			
			Object[] ret1 = new Object[4];
			ret1[0] = Integer.valueOf(otherauthorcount);
			ret1[1] = Integer.valueOf(similarcount);
			ret1[2] = category;
			ret1[3] = tags;
			
			iObserver.OnNewDataArrived(aRequestId, 0, ret1);
		}catch(Exception ee){iObserver.OnNewDataArrived(aRequestId, -1, null);}
		return ret;
	}
	
	//解析书库封面列表
	private int ParseBookStoreCovers(int aRequestId, String aMsg)
	{
		// Expects a top-level JSON array and keeps each entry as a string, with "" for null
		// entries; an empty array still reports status 0 with an empty list.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int ret = 0;
		
		try
		{
			List covers = new ArrayList();
			JSONArray array = new JSONArray(aMsg);
			for (int i = 0; i < array.length(); i++)
			{
				covers.add(array.optString(i, ""));
			}
			if (iObserver != null)
				iObserver.OnNewDataArrived(aRequestId, 0, covers);
		}catch(Exception ee){ee.printStackTrace();ret = -1;}
		return ret;
	}
	
	//解析排行榜书籍
	private int ParseBookListByRankingTypeData(int aRequestId, String aMsg, Object aObj)
	{
		// Stores the next offset in the shared general holder and passes the request's refresh
		// flag (the Boolean extra) back to the observer. Zero books gives MIN_VALUE and a parse
		// error gives -1.
		int ret = -1;
		if (aMsg != null && aMsg.length() > 0)
		{
			Object[] ret1 = ParseBasicBookData(aMsg);
			if (ret1 != null)
			{
				int count = (Integer)ret1[0];
				if (count <= 0)
					ret = Integer.MIN_VALUE;
				else
				{
					CmccBookstore$MGetGeneralBookListParam.iBeginOffset = (Integer)ret1[1];
					if (iObserver != null)
					{
						iObserver.OnNewDataArrived(aRequestId, 0, ret1[2], aObj);					
					}
					ret = 0;
				}
			}
		}
		return ret;
	}
	
	//解析按书名查询的书籍
	private int ParseBookByQueryData(int aRequestId, String aMsg)
	{
		// Uses the high-definition cover variant and stores no offset, since name queries are not
		// paged.
		int ret = -1;
		if (aMsg != null && aMsg.length() > 0)
		{
			Object[] ret1 = ParseBasicBookDataForHdImg(aMsg);
			if (ret1 != null)
			{
				int count = (Integer)ret1[0];
				if (count <= 0)
					ret = Integer.MIN_VALUE;
				else
				{
					if (iObserver != null)
					{
						iObserver.OnNewDataArrived(aRequestId, 0, ret1[2]);					
					}
					ret = 0;
				}
			}
		}
		return ret;
	}
	
	//解析按作者搜索的书籍
	private int ParseAuthorBooksData(int aRequestId, String aMsg)
	{
		// Same handling as the ranking parser but without the extra flag; the next offset goes
		// into the shared general holder.
		int ret = -1;
		if (aMsg != null && aMsg.length() > 0)
		{
			Object[] ret1 = ParseBasicBookData(aMsg);
			if (ret1 != null)
			{
				int count = (Integer)ret1[0];
				if (count <= 0)
					ret = Integer.MIN_VALUE;
				else
				{
					CmccBookstore$MGetGeneralBookListParam.iBeginOffset = (Integer)ret1[1];
					if (iObserver != null)
					{
						iObserver.OnNewDataArrived(aRequestId, 0, ret1[2]);					
					}
					ret = 0;
				}
			}
		}
		return ret;
	}
	
	//解析自定义子分类书籍
	private int ParseSubCategoryBooksData(int aRequestId, String aMsg)
	{
		// Identical to the author parser; both write the same shared offset.
		int ret = -1;
		if (aMsg != null && aMsg.length() > 0)
		{
			Object[] ret1 = ParseBasicBookData(aMsg);
			if (ret1 != null)
			{
				int count = (Integer)ret1[0];
				if (count <= 0)
					ret = Integer.MIN_VALUE;
				else
				{
					CmccBookstore$MGetGeneralBookListParam.iBeginOffset = (Integer)ret1[1];
					if (iObserver != null)
					{
						iObserver.OnNewDataArrived(aRequestId, 0, ret1[2]);					
					}
					ret = 0;
				}
			}
		}
		return ret;
	}
	
	//解析特权书籍列表
	private int ParsePrivilegeBookListData(int aRequestId, String aMsg)
	{
		// Same as the parsers above except that the offset goes into the privilege holder.
		int ret = -1;
		if (aMsg != null && aMsg.length() > 0)
		{
			Object[] ret1 = ParseBasicBookData(aMsg);
			if (ret1 != null)
			{
				int count = (Integer)ret1[0];
				if (count <= 0)
					ret = Integer.MIN_VALUE;
				else
				{
					CmccBookstore$MGetPrivilegeBookListParam.iBeginOffset = (Integer)ret1[1];
					if (iObserver != null)
					{
						iObserver.OnNewDataArrived(aRequestId, 0, ret1[2]);					
					}
					ret = 0;
				}
			}
		}
		return ret;
	}
	
	//解析书籍列表，封面使用高清图
	private Object[] ParseBasicBookDataForHdImg(String aMsg, String... aElements)
	{
		// Returns {count, offset, list}, or null on any parse error; when count is 0 or less, only
		// the first element is set. Optional arguments override the count, offset and array keys
		// and name a have-read array. Exactly count entries are read, so an array shorter than
		// count fails the whole parse. Covers go through GeneralHdCoverUrl and introduction is
		// optional.
		Object[] ret = null;
		String defaultCount = "count";
		String defaultOffset = "offset";
		String defaultArray = "books";
		String haveTag;
		if (aElements.length > 0)
			defaultCount= aElements[0];
		if (aElements.length > 1)
			defaultOffset= aElements[1];
		if (aElements.length > 2)
			defaultArray= aElements[2];
		if (aElements.length > 3)
			haveTag = aElements[3];
		else
			haveTag = "";
		
		try
		{
			JSONObject jsonobj = new JSONObject(aMsg);
			
			int count = jsonobj.getInt(defaultCount);
			ret = new Object[3];
			ret[0] = Integer.valueOf(count);
			if (count > 0)
			{
				ret[1] = Integer.valueOf(jsonobj.getInt(defaultOffset));
				
				JSONArray array = jsonobj.getJSONArray(defaultArray);
				
				List aBookList = new ArrayList(count);
				// The "recommend_infos" array gets an unclickable header row first, so the list is
				// one longer than count.
				if ("recommend_infos".equals(defaultArray)) {
					BookMeta.MBookSimpleInfo tbook = new BookMeta.MBookSimpleInfo();
					tbook.setViewType(0);
					tbook.setClickable(false);
					tbook.iName = "同类书籍推荐";
					aBookList.add(tbook);
				}
				
				for (int i = 0; i < count; i++)
				{
					BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
					JSONObject json = array.getJSONObject(i);
					book.iId = json.getLong("bid");
					book.iOrgId = json.optLong("id", 0);
					book.iName = json.getString("name");
					book.iAuthor = json.getString("author");					
					book.iThumb = GeneralHdCoverUrl(json.optString("cover_url"));
					book.iIntro = json.optString("introduction");
					book.iStatus = json.getString("status");					
					book.iClick = json.getLong("click_count");					
					book.iCharpterCount = json.getInt("current_chapter");
					book.iCategory = json.optString("category");
					book.iWordCount = json.optString("word_count");
					book.iSubName = json.optString("sub_title");
					book.iBookStore = json.optInt("bookstore", 1);
					book.setViewType(1);
					aBookList.add(book);
				}
				
				// The have-read section adds a header row and then have_read_count entries; that
				// count must not exceed the named array's length.
				if (!StringUtil.isBlank(haveTag)) {
					BookMeta.MBookSimpleInfo tbook = new BookMeta.MBookSimpleInfo();
					tbook.setViewType(0);
					tbook.setClickable(false);
					tbook.iName = "阅读过此书的读者还读过";
					aBookList.add(tbook);
					
					JSONArray samereadcontent = jsonobj.getJSONArray(haveTag);
					int havereadcount = jsonobj.getInt("have_read_count");
					for (int i = 0; i < havereadcount; i++)
					{
						BookMeta.MBookSimpleInfo tb = new BookMeta.MBookSimpleInfo();
						JSONObject json = samereadcontent.getJSONObject(i);
						tb.iId = json.getLong("bid");
						tb.iOrgId = json.optLong("id", 0);
						tb.iName = json.getString("name");	
						tb.iAuthor = json.getString("author");
						tb.iThumb = URLEncoderHZ.encode(json.getString("cover_url"), "UTF-8");
						tb.iIntro = json.getString("introduction");
						tb.iStatus = json.getString("status");					
						tb.iClick = json.getLong("click_count");					
						tb.iCharpterCount = json.getInt("current_chapter");
						tb.iCategory = json.optString("category");
						tb.iWordCount = json.optString("word_count");
						tb.iSubName = json.optString("sub_title");
						tb.iBookStore = json.optInt("bookstore", 1);
						tb.setViewType(1);
						aBookList.add(tb);
					}
				}
				ret[2] = aBookList;
				
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	//解析书籍列表
	private Object[] ParseBasicBookData(String aMsg, String... aElements)
	{
		// Same contract as ParseBasicBookDataForHdCover except that covers are only URL-encoded,
		// introduction is required for every entry, and have-read ids are read with getInt.
		Object[] ret = null;
		String defaultCount = "count";
		String defaultOffset = "offset";
		String defaultArray = "books";
		String haveTag;
		if (aElements.length > 0)
			defaultCount= aElements[0];
		if (aElements.length > 1)
			defaultOffset= aElements[1];
		if (aElements.length > 2)
			defaultArray= aElements[2];
		if (aElements.length > 3)
			haveTag = aElements[3];
		else
			haveTag = "";
		
		try
		{
			JSONObject jsonobj = new JSONObject(aMsg);
			
			int count = jsonobj.getInt(defaultCount);
			ret = new Object[3];
			ret[0] = Integer.valueOf(count);
			if (count > 0)
			{
				ret[1] = Integer.valueOf(jsonobj.getInt(defaultOffset));
				
				JSONArray array = jsonobj.getJSONArray(defaultArray);
				
				List aBookList = new ArrayList(count);
				if ("recommend_infos".equals(defaultArray)) {
					BookMeta.MBookSimpleInfo tbook = new BookMeta.MBookSimpleInfo();
					tbook.setViewType(0);
					tbook.setClickable(false);
					tbook.iName = "同类书籍推荐";
					aBookList.add(tbook);
				}
				
				for (int i = 0; i < count; i++)
				{
					BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
					JSONObject json = array.getJSONObject(i);
					book.iId = json.getLong("bid");
					book.iOrgId = json.optLong("id", 0);
					book.iName = json.getString("name");
					book.iAuthor = json.getString("author");					
					book.iThumb = URLEncoderHZ.encode(json.getString("cover_url"), "UTF-8");
					book.iIntro = json.getString("introduction");
					book.iStatus = json.getString("status");					
					book.iClick = json.getLong("click_count");					
					book.iCharpterCount = json.getInt("current_chapter");
					book.iCategory = json.optString("category");
					book.iWordCount = json.optString("word_count");
					book.iSubName = json.optString("sub_title");
					book.iBookStore = json.optInt("bookstore", 1);
					book.setViewType(1);
					aBookList.add(book);
				}
				
				if (!StringUtil.isBlank(haveTag)) {
					BookMeta.MBookSimpleInfo tbook = new BookMeta.MBookSimpleInfo();
					tbook.setViewType(0);
					tbook.setClickable(false);
					tbook.iName = "阅读过此书的读者还读过";
					aBookList.add(tbook);
					
					JSONArray samereadcontent = jsonobj.getJSONArray(haveTag);
					int havereadcount = jsonobj.getInt("have_read_count");
					for (int i = 0; i < havereadcount; i++)
					{
						BookMeta.MBookSimpleInfo tb = new BookMeta.MBookSimpleInfo();
						JSONObject json = samereadcontent.getJSONObject(i);
						tb.iId = json.getInt("bid");
						tb.iOrgId = json.optLong("id", 0);
						tb.iName = json.getString("name");	
						tb.iAuthor = json.getString("author");
						tb.iThumb = URLEncoderHZ.encode(json.getString("cover_url"), "UTF-8");
						tb.iIntro = json.getString("introduction");
						tb.iStatus = json.getString("status");					
						tb.iClick = json.getLong("click_count");					
						tb.iCharpterCount = json.getInt("current_chapter");
						tb.iCategory = json.optString("category");
						tb.iWordCount = json.optString("word_count");
						tb.iSubName = json.optString("sub_title");
						tb.iBookStore = json.optInt("bookstore", 1);
						tb.setViewType(1);
						aBookList.add(tb);
					}
				}
				ret[2] = aBookList;
				
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	//解析强制推荐书籍，并把章节目录与内容缓存到本地书架
	private List ParseBasicBookData2(String aMsg)
	{
		// Parses recommended books and, for each, saves the chapter list, writes the first content
		// to a file and adds a shelf record. A book enters the returned list only when
		// Config.AddReadRecord gives an id other than -1, so the list holds only books placed on
		// the shelf. A failure within one book skips it silently; a malformed top level returns
		// whatever was collected.
		List aBookList = new ArrayList();
		 try
		 {
			 JSONObject jsonobj = new JSONObject(aMsg);
			 
			 JSONArray array = jsonobj.getJSONArray("contents");
			 int count = array.length();
			 for (int i = 0; i < count; i++)
			 {
				 BookMeta.MBookSimpleInfo abook = new BookMeta.MBookSimpleInfo();
				 JSONObject json = array.getJSONObject(i);
				 abook.iId = json.getLong("bid");
				 abook.iOrgId = json.optLong("id", 0);
				 abook.iBookStore = json.optInt("bookstore", 1);
				 abook.iName = json.getString("name");
				 abook.iAuthor = json.getString("author");
				 abook.iThumb = GeneralHdCoverUrl(json.optString("cover_url"));
				 abook.iIntro = json.getString("introduction");
				 abook.iStatus = json.getString("status");					
				 abook.iClick = json.getLong("click_count");					
				 abook.iCharpterCount = json.getInt("current_chapter");
				 abook.iCategory = json.optString("category");
				 abook.iSubName = json.optString("sub_title");
				 abook.iWordCount = json.optString("word_count");
				 abook.iEncryptKey = json.optString("encryptKey");
				 abook.iSource = json.optString("cp");
				 
				 // Format "0" is labelled txt and every other value epub.
				 int format = Integer.parseInt(json.getString("format"));
				 if (format == 0)
				 {
					 abook.iFormat = "txt";
				 }
				 else
				 {
					 abook.iFormat = "epub";
				 }
				 
				//书城类型3且为epub格式时不生成本地缓存
				if (abook.iBookStore != 3 || format != 1) {
					//章节目录与首章内容以'&'分隔
					String contents = json.optString("contents");
					
					// The contents string holds a JSON chapter list, then '&', then the text saved
					// to 0.ibe; a string without '&' caches nothing and the book is not returned.
					if (contents.length() > 0)
					{
						try {
							//先找到第一个token的位置
							int index = contents.indexOf('&');
							if (index != -1)
							{
								// Replaces '*', '/' and '?' with '_' so the name can be used as a
								// directory.
								String gFilename = abook.iName.replaceAll("[*\\/?]", "_");
								// Shelf type 5 is used when the status contains "连", otherwise 4.
								int type = abook.iStatus.contains("连") ? 5 : 4;
								
								JSONObject jb = new JSONObject(contents.substring(0, index));
								JSONArray ca = jb.getJSONArray("contents");
								int newcount = ca.length();
								List chars = new ArrayList(newcount);
								for (int j = 0; j < newcount; j++) {
									BookMeta.MBookContent mb = new BookMeta.MBookContent();
									JSONObject ct = ca.getJSONObject(j);
									mb.iCharpterNum = j;
									mb.iPrice = "(免费)";
									mb.iName = ct.getString("name");
									mb.iCharpterId = ct.getInt("cid");
									chars.add(mb);
								}
								Config.SaveOnlineContents(gFilename, chars, abook.iCharpterCount, abook.iId, type, abook.iBookStore);
								
								String fname;
								 // Bookstore 3 files go under OnlineC, in a per-source folder when
								 // a source is given; others go under OnlineA.
								 if (abook.iBookStore == 3) {
									fname = DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook
											 + "/Books/OnlineC/";
									 //按来源分目录
									 if (StringUtil.isNotBlank(abook.iSource)) {
										 fname += abook.iSource +"/";
									 }
									 fname += gFilename+"/0.ibe";
								 } else {
									fname = DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook
												 + "/Books/OnlineA/"+gFilename+"/0.ibe";
								 }
								File f = new File(fname);
								
								// Parent folders are created first so the file can be opened even
								// for a new book.
								f.getParentFile().mkdirs();
								
								if (!f.exists())
									f.createNewFile();
								FileOutputStream fos = new FileOutputStream(f);
								try {
									// The bytes use the platform default charset; the stream is
									// closed in finally even when the write fails.
									fos.write(contents.substring(index+1).getBytes());
									fos.flush();
								} finally {
									fos.close();
								}
								//往书架插入数据
								ClassMeta$MBookshelfSaveData bsd = new ClassMeta$MBookshelfSaveData();
								bsd.iQuitSave = false;
								bsd.iFromOpened = false;
								// Integer.MAX_VALUE is passed as the shelf id, together with file
								// path, type and zero progress.
								bsd.iBookshelfId = Integer.MAX_VALUE;
								bsd.iFileFormatType = type;
								bsd.iFileName = fname;
								bsd.iPercent = 0;	
								bsd.iOnlineType = abook.iBookStore;
								bsd.iMapSize = "在线阅读";
								long bid[] = Config.AddReadRecord(-1L, bsd, abook);
								if (bid[0] != -1)
									aBookList.add(abook);
							}
						} catch (Exception e) {
						}
					}
				}
			 }
		 }catch(Exception ee) {ee.printStackTrace();}
		 return aBookList;	
	}

	//解析推荐分类数据
	public static List ParseBasicRecommendDataCore(int aBookCollectionType, String aMsg)
	{
		// Type 0 expects an array of sections, each becoming a navigation item with its books; it
		// stops at the first section without "books" but keeps those before it. Any other type
		// expects one object whose "books" and optional "activity" make a single item, and returns
		// null when "books" is missing. Any parse error returns null.
		List aRecommendList = null;
		try
		{
			JSONArray jsonobj = null;
			List plist = new ArrayList();
			if (aBookCollectionType != 0)
			{ 
				//内容格式，只有一个对象是数据
				JSONObject bookobj = new JSONObject(aMsg);
				jsonobj = bookobj.optJSONArray("books");
				if (jsonobj == null)
				{
					//服务器数据异常
					return aRecommendList;
				}
				BookMeta.MCmccNaviItemInfo aNavi = new BookMeta.MCmccNaviItemInfo();
				aNavi.iBookList = new ArrayList();
				int bcount = jsonobj.length();
				for (int i = 0; i < bcount; i++)
				{
					JSONObject tobj = jsonobj.getJSONObject(i);
					BookMeta.MBookSimpleInfo abook = new BookMeta.MBookSimpleInfo();
					ParseBasicInfoBooks(tobj, abook);
					aNavi.iBookList.add(abook);
				}
				JSONObject acobj = bookobj.optJSONObject("activity");
				if (acobj != null)
				{
					aNavi.iName = acobj.optString("name", null);
					aNavi.iRecMsg = acobj.optString("description", null);
				}
				plist.add(aNavi);
			}
			else
			{
				jsonobj = new JSONArray(aMsg);
				int count = jsonobj.length();
				for (int i = 0; i < count; i++)
				{
					JSONObject tmobj = jsonobj.getJSONObject(i);
					JSONArray bookobj = tmobj.optJSONArray("books");
					if (bookobj == null)
					{
						//服务器数据异常
						break;
					}
					
					BookMeta.MCmccNaviItemInfo aNavi = new BookMeta.MCmccNaviItemInfo();
					aNavi.iName = tmobj.optString("name", "");
					aNavi.iId = tmobj.optInt("id", 0);
					aNavi.iLayoutType = tmobj.optInt("style", 0);
					aNavi.iRecMsg = tmobj.optString("description", null);
					// An explicit description wins; recommendWords is used only when no
					// description is present.
					if (aNavi.iRecMsg == null)
						aNavi.iRecMsg = tmobj.optString("recommendWords", "");
							
					int bcount = bookobj.length();
					if (bcount > 0)
					{
						aNavi.iBookList = new ArrayList();
						for (int k = 0; k < bcount; k++)
						{
							JSONObject tobj = bookobj.getJSONObject(k);
							BookMeta.MBookSimpleInfo abook = new BookMeta.MBookSimpleInfo();
							ParseBasicInfoBooks(tobj, abook);
							aNavi.iBookList.add(abook);
						}
					}
					plist.add(aNavi);
				}
			}
			aRecommendList = plist;
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return aRecommendList;
	}
	
	//统一解析书籍基本信息
	private static void ParseBasicInfoBooks(JSONObject json, BookMeta.MBookSimpleInfo abook)
			throws JSONException
	{
		// Fills one book from required ids, names, covers, status, click and chapter counts; a
		// missing one throws to the caller. The score defaults to 4 when absent.
		abook.iOrgId = json.optLong("id");
		abook.iId = json.getLong("bid");
		abook.iName = json.getString("name");
		abook.iAuthor = json.getString("author");
		abook.iThumb = URLEncoderHZ.encode(json.getString("smallCoverLogo"), "UTF-8");
		abook.iBigCover = URLEncoderHZ.encode(json.getString("bigCoverLogo"), "UTF-8");
		abook.iIntro = json.optString("introduction");
		abook.iStatus = json.getString("status");					
		abook.iClick = json.getLong("click_count");					
		abook.iCharpterCount = json.getInt("current_chapter");
		abook.iCategory = json.optString("category");
		abook.iWordCount = json.optString("word_count");
		abook.iSubName = json.optString("sub_title");
		abook.iBookStore = json.optInt("bookstore", 1);
		//默认4分
		abook.iScore = (float)json.optDouble("score", 4);
		abook.setViewType(1);
	}
	
	//统一解析书籍基本信息
	private List ParseBasicInfoBooks(JSONArray array)
	{
		// Returns null both for an empty array and for any malformed entry, so callers cannot tell
		// the two apart; introduction is required here, unlike the single-object variant.
		List aBookList = null;
		 try
		 {
			 int count = array.length();
			 if (count > 0)
			 {
				 aBookList = new ArrayList(count);
				 for (int i = 0; i < count; i++)
				 {
					 BookMeta.MBookSimpleInfo abook = new BookMeta.MBookSimpleInfo();
					 JSONObject json = array.getJSONObject(i);
					 abook.iOrgId = json.optLong("id");
					 abook.iId = json.getLong("bid");
					 abook.iName = json.getString("name");
					 abook.iAuthor = json.getString("author");
					 abook.iThumb = URLEncoderHZ.encode(json.getString("smallCoverLogo"), "UTF-8");
					 abook.iBigCover = URLEncoderHZ.encode(json.getString("bigCoverLogo"), "UTF-8");
					 abook.iIntro = json.getString("introduction");
					 abook.iStatus = json.getString("status");					
					 abook.iClick = json.getLong("click_count");					
					 abook.iCharpterCount = json.getInt("current_chapter");
					 abook.iCategory = json.optString("category");
					 abook.iWordCount = json.optString("word_count");
					 abook.iSubName = json.optString("sub_title");
					 abook.iBookStore = json.optInt("bookstore", 1);
					 //默认4分
					 abook.iScore = (float)json.optDouble("score", 4);
					 abook.setViewType(1);
					 aBookList.add(abook);
				 }			 
			 }			 		 
		 }catch(Exception ee){aBookList = null;}
		 return aBookList;	
	}
	
	//获取书单的书籍列表
	public void GetBoardBookList(int aBoardId, boolean aRefresh, MDataUpdateNotify aObserver)
	{
		// Pages a board's books through the shared general offset, reset to 0 on refresh and
		// advanced by ParseBoardBookListData.
		iRequestId = KRequestId_BoardBookList;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/books/get_album_detail?");
		sb.append("album_id=");
		sb.append(aBoardId);
		sb.append("&");
		if (aRefresh)
		{
			CmccBookstore$MGetGeneralBookListParam.iBeginOffset = 0;
		}
		sb.append("offset=");
		sb.append(CmccBookstore$MGetGeneralBookListParam.iBeginOffset);				
		
		sb.append("&");
		sb.append("count=");
		sb.append(iPageSize);
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this), false);
	}
	
	//获取书单列表
	public void GetBoardsLists(MDataUpdateNotify aObserver, boolean aRefresh)
	{
		// Uses the instance offset in iBoardListParam, reset on refresh and moved by
		// ParseBoardsListsData.
		iRequestId = KRequestId_BoardList;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/books/get_album?");
		sb.append("offset=");
		if (aRefresh)
			iBoardListParam.iBeginOffset = 0;
		sb.append(iBoardListParam.iBeginOffset);		
		sb.append("&");
		sb.append("count=");
		sb.append(iPageSize);
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this), false);
	}
	
	//获取用户书单列表
	public void GetUserBoardsLists(long bookId, int bookstore, int offset, MDataUpdateNotify aObserver)
	{
		// The caller supplies the offset, so nothing is stored between pages.
		iRequestId = KRequestId_UserBoardListByBookId;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		StringBuilder sb = new StringBuilder();
		sb.append(KBaseUrl).append("/books/user/album/list?")
				.append("bid=").append(bookId).append("&")
				.append("bookstore=").append(bookstore).append("&")
				.append("offset=").append(offset).append("&")
				.append("count=").append(iPageSize);
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this), false);
	}
	
	//书城排行榜
	public void GetRankingLists(MDataUpdateNotify aObserver, int showAd)
	{
		// showAd is sent as fetch_type; ParseRankingListsData turns the reply into ranking
		// entries.
		iRequestId = KRequestId_RankingList;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/client_books/get_ranking_types?fetch_type=").append(showAd);
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this), false);
	}
	
	//解析排行榜类型
	private int ParseRankingListsData(int aRequestId, String aMsg)
	{
		// Each ranking entry needs id, name and type; an empty array still reports status 0 with
		// an empty list.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int ret = 0;
		
		try
		{
			JSONArray array = new JSONObject(aMsg).getJSONArray("types");
			int count = array.length();
			List rankings = new ArrayList(count);
			for (int i = 0; i < count; i++)
			{
				BookMeta.MCmccRankingInfo ranking = new BookMeta.MCmccRankingInfo();
				JSONObject json = array.getJSONObject(i);
				ranking.iId = json.getInt("id");
				ranking.iName = json.getString("name");
				ranking.iParentType = json.getInt("type");
				ranking.iParentName = json.optString("typeName");
				rankings.add(ranking);
			}
			if (iObserver != null)
				iObserver.OnNewDataArrived(aRequestId, 0, rankings);
		}catch(Exception ee){ee.printStackTrace();ret = -1;}
		return ret;
	}
	
	//按排行榜类型获取书籍
	public void GetBookListByRankingType(final int aRankingType, final int aBookCount, boolean aRefresh, MDataUpdateNotify aObserver)
	{
		// aBookCount is sent as the standard parameter, the page size comes from iPageSize and the
		// offset from the shared general holder; the refresh flag goes along as the extra so the
		// observer learns whether to replace or append.
		iRequestId = KRequestId_BookListByRankingType;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/client_books/get_ranking?");
		sb.append("type=");
		sb.append(aRankingType);
		
		sb.append("&");
		sb.append("standard=");
		sb.append(aBookCount);
		
		if (aRefresh)
			CmccBookstore$MGetGeneralBookListParam.iBeginOffset = 0;
		sb.append("&");
		sb.append("offset=");
		sb.append(CmccBookstore$MGetGeneralBookListParam.iBeginOffset);		

		sb.append("&");
		sb.append("count=");
		sb.append(iPageSize);
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this, Boolean.valueOf(aRefresh)), false);
	}
	
	//在线基本配置信息
	public void GetNavigationPart(int aType, boolean aHasCount, MDataUpdateNotify aObserver)
	{
		// book_count is added only when aHasCount is set; ParseNavigationPartData parses the reply
		// and then caches it.
		iRequestId = KRequestId_NavigationPart;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/client_books/get_choice_navigation_part?version=1");
		sb.append("&choice_type=");
		sb.append(aType);
		if (aHasCount)
		{
			sb.append("&book_count=");
			sb.append(iPageSize);
		}
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), 
				METHOD_GET, this), false);
	}
	
	//按关键字搜索书籍
	public void GetBookListBySearch(String aKeyWords, int aType, MDataUpdateNotify aObserver)
	{
		// Posts the keyword and type to the fixed search URL; it shares its id with
		// Json_GetBookListBySearch, so only the latest of the two observers is kept.
		iRequestId = KRequestId_BookListBySearch;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		//开始搜图书
		CustomHttpRequest cr = new CustomHttpRequest(iRequestId,  
				KCmccBaseSearchUrl, METHOD_POST, this);
		
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("kw", aKeyWords);
		postData.put("st", String.valueOf(aType));
		try
		{
			cr.setPostData(postData);
			SingleHttpClient.Instance().doAsyncRequest(cr, false);
		}catch(Exception ee){ee.printStackTrace();}
	}
	
	//按关键字分页搜索图书
	public void Json_GetBookListBySearch(String aKeyWords, int aType, int aPage, MDataUpdateNotify aObserver)
	{
		// GET form of the search with the page number in the query; the keyword is encoded with
		// the default-charset URLEncoder.
		iRequestId = KRequestId_BookListBySearch;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		aKeyWords = URLEncoder.encode(aKeyWords);
		StringBuilder sb = new StringBuilder();
		sb.append("http://wap.cmread.com/r/p/SearchInterface.jsp?vt=9").append("&ot=1").append("&it=1").append("&ssr=8").append("&st=").append(aType).append("&kw=").append(aKeyWords).append("&page=").append(aPage);
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this), false);
	}
	
	//按书名查询书籍
	public void GetBookByName(String aName, MDataUpdateNotify aObserver)
	{
		// URLEncoder writes spaces as '+', which are turned into %20, so "a b" is sent as "a%20b".
		iRequestId = KRequestId_QueryBookByName;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		String bookname = URLEncoder.encode(aName).replaceAll("\\+", "%20");
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/client_books/query_by_bookName?");
		sb.append("book_name=");
		sb.append(bookname);
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, 
				sb.toString(), METHOD_GET, this), false);
	}
	
	/**
	 * Reads a top-level array of update records with optional fields; an empty array still reports
	 * status 0 with an empty list, and a parse error returns -1.
	 */
	private int ParseBookUpdateInfoData(int aRequestId, String aMsg)
	{
		int ret = -1;
		if (aMsg != null && aMsg.length() > 0)
		{
			try
			{
				List alist = new ArrayList();
				
				JSONArray jsonobj = new JSONArray(aMsg);
				if (jsonobj.length() > 0)
				{
					for (int i = 0; i < jsonobj.length(); i++)
					{
						JSONObject tmpjsonobj = jsonobj.getJSONObject(i);
						BookMeta.MBookSimpleInfo abook = new BookMeta.MBookSimpleInfo();
						abook.iOrgId = tmpjsonobj.optLong("id");
						abook.iId = tmpjsonobj.optLong("bid");
						abook.iBookStore = tmpjsonobj.optInt("bookstore", 1);
						abook.iCharpterCount = tmpjsonobj.optInt("chapterCount");
						alist.add(abook);
					}				
				}
				
				if (iObserver != null)
				{
					iObserver.OnNewDataArrived(aRequestId, 0, alist);					
				}
				ret = 0;
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}			
		}
		return ret;
	}
	
	//批量查询书籍章节更新信息
	public void AutoQueryBookUpdateInfo(HashMap postMap, MDataUpdateNotify aObserver)
	{
		// postMap is sent as the POST body as is; the reply shares ParseBookUpdateInfoData with
		// the single-book query.
		iRequestId = KRequestId_AutoQueryBookUpdateInfo;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		try
		{
			StringBuilder sb = new StringBuilder(KBaseUrl);
			sb.append("/book/chapterCount");
			
			CustomHttpRequest request = new CustomHttpRequest(iRequestId, 
					sb.toString(), METHOD_POST, this);
			request.setPostData(postMap);
			SingleHttpClient.Instance().doAsyncRequest(request, false);
		}catch(Exception ee){ee.printStackTrace();}
	}
	
	//按照指定书籍id刷新书籍更新信息
	public void QueryBookUpdateInfo(String id, String bid, MDataUpdateNotify aObserver)
	{
		// A non-blank id is preferred; otherwise the bid is sent.
		iRequestId = KRequestId_QueryBookUpdateInfo;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/book/chapterCount?");
		if (StringUtil.isNotBlank(id)) {
			sb.append("id=").append(id);
		} else {
			sb.append("bid=").append(bid);
		}
		CustomHttpRequest request = new CustomHttpRequest(iRequestId,
				sb.toString(), METHOD_GET, this);
		
		SingleHttpClient.Instance().doAsyncRequest(request, false);
	}
	
	/**
	 * Delivers the charge page address built from the base and the reply's postUrl; a missing
	 * postUrl returns -1.
	 */
	private int Json_ParseSubmitChargeData(int aRequestId, String aMsg)
	{
		int ret = 0;
		if (aMsg==null || aMsg.length() <= 0)
			return -1;		
		String tmpMsg = aMsg;
		Tracer.Log("aData = "+aMsg);
		try
		{
			JSONObject jsonobj = new JSONObject(tmpMsg);		
			
			tmpMsg = jsonobj.getString("postUrl");
			iObserver.OnNewDataArrived(aRequestId, 0, KCmccBaseUrl+tmpMsg);
		}catch(Exception ee){ret = -1;}
		return ret;
	}
	
	//提交充值流程
	public void Json_SubmitCmccCharge(int aType, MDataUpdateNotify aObserver)
	{
		// aType goes into the bt query parameter; Json_ParseSubmitChargeData handles the reply.
		iRequestId = KRequestId_SubmitCharge;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);		
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, KCmccBaseUrl+"/r/p/BuyTicketInterface.jsp?vt=9&bt="+aType
				, METHOD_GET, this), false);
	}
	
	//书籍相关信息
	public void GetBookRelativeInfo(long bookId, boolean byGlobalId, MDataUpdateNotify aObserver)
	{
		// byGlobalId picks the bid parameter, otherwise id; the reply is parsed by
		// ParseBookRelativeInfoData.
		iRequestId = KRequestId_GetBookRelativeInfo;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);		
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/book/extra?");
		if (byGlobalId) {
			sb.append("&bid=");
		} else {
			sb.append("&id=");
		}
		sb.append(bookId);
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this), false);		
	}
	
	//书库封面信息
	public void GetBookStoreCovers(MDataUpdateNotify aObserver)
	{
		// The reply is a plain array of cover strings, handled by ParseBookStoreCovers.
		iRequestId = KRequestId_GetBookStoreCovers;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);		
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/books/activity/covers");
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this), false);		
	}
	
	//解析自定义书籍分类
	private int ParseCustomBookCategoryData(int aRequestId, String aMsg)
	{
		// Builds a two-level category tree: each top category may get sub-categories, but only
		// when the sub_categories array exists and is non-empty.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		
		try
		{
			JSONArray array = new JSONObject(aMsg).getJSONArray("categories");
			int count = array.length();
			List categories = new ArrayList(count);
			for (int i = 0; i < count; i++)
			{
				BookMeta.MCategoryInfo category = new BookMeta.MCategoryInfo();
				JSONObject json = array.getJSONObject(i);
				category.iCid = json.getInt("id");
				category.iName = json.getString("name");
				category.iType = json.getInt("type");
				JSONArray subarray = json.optJSONArray("sub_categories");
				if (subarray != null)
				{
					int subcount = subarray.length();
					if (subcount > 0)
					{
						category.iSubCategoryList = new ArrayList(subcount);
						for (int j = 0; j < subcount; j++)
						{
							BookMeta.MCategoryInfo subcategory = new BookMeta.MCategoryInfo();
							JSONObject subjson = subarray.getJSONObject(j);
							subcategory.iCid = subjson.getInt("id");
							subcategory.iName = subjson.getString("name");
							subcategory.iType = subjson.getInt("type");
							category.iSubCategoryList.add(subcategory);
						}
					}
				}
				categories.add(category);
			}
			if (iObserver != null)
				iObserver.OnNewDataArrived(aRequestId, 0, categories);
		}catch(Exception ee){return -1;}
		return 0;
	}
	
	//解析强制推荐书籍
	private int ParseForceRecBooksData(int aRequestId, String aMsg)
	{
		// Succeeds only when ParseBasicBookData2 saved at least one book; otherwise -1 reaches
		// onComplete and becomes an error callback.
		int ret = -1;
		if (aMsg != null && aMsg.length() > 0)
		{
			List books = ParseBasicBookData2(aMsg);
			if (books.size() > 0)
			{
				if (iObserver != null)
					iObserver.OnNewDataArrived(aRequestId, 0, books);
				ret = 0;
			}
		}
		return ret;
	}
		
	/**
	 * A non-empty page stores the server's offset for its type and delivers the keywords. With no
	 * keywords, a stored offset of 0 means the list is empty and gives MIN_VALUE; a non-zero
	 * offset means the end was reached, so the offset goes back to 0 and the same request is sent
	 * again. For example, offset 30 with count 0 leads to a new request at offset 0, and 0 is
	 * returned so no error is reported.
	 */
	private int ParseHotKeywordsData(int aRequestId, String aMsg, Object aObj)
	{
		int ret = 0;
		if (aMsg==null || aMsg.length() <= 0)
			return -1;	
		
		// The extra is the 0 or 1 slot set by GetHotKeywords.
		int type = (Integer)aObj;
		try
		{
			 JSONObject jsonobj = new JSONObject(aMsg);
			 
			 int count = jsonobj.getInt("count");
			 if (count > 0)
			 {
				 CmccBookstore$MGetHotKeywordsParam.iBeginOffset[type] = jsonobj.getInt("offset");
				 JSONArray hotkeywords = jsonobj.getJSONArray("keywords");
				 count = hotkeywords.length();
				 List keywords = new ArrayList(count);
				 for (int i = 0; i < count; i++)
				 {
					BookMeta.MTagInfo atag = new BookMeta.MTagInfo();
					JSONObject json = hotkeywords.getJSONObject(i);
					atag.iName = json.getString("keyword");
					keywords.add(atag);
				 }				 
				 if (iObserver != null)
				 {
					iObserver.OnNewDataArrived(aRequestId, 0, keywords);					
				 }
			 }
			 else if (CmccBookstore$MGetHotKeywordsParam.iBeginOffset[type] == 0)
			 {
				ret = Integer.MIN_VALUE;
			 }
			 else
			 {
				//已取完，从头重新获取
				CmccBookstore$MGetHotKeywordsParam.iBeginOffset[type] = 0;
				GetHotKeywords(aRequestId, iObserver);				
			 }
				
			} catch (Exception ee)
			{
				ee.printStackTrace();
				ret = -1;
			}
		return ret;
	}
	
	/**
	 * Stores the next offset in iBookListParam. When a page is empty, recommendation type 17
	 * starts again from the beginning with a refresh request; other types report MIN_VALUE.
	 */
	private int ParseCustomRecBookListData(int aRequestId, String aMsg, Object aObj)
	{
		int ret = -1;
		if (aMsg != null && aMsg.length() > 0)
		{
			Object[] ret1 = ParseBasicBookData(aMsg);
			if (ret1 != null)
			{
				int count = (Integer)ret1[0];
				if (count <= 0)
				{
					//类型17的推荐取完后从头重新拉取
					int mRequestId = (Integer)aObj;
					if (mRequestId == 17)
					{
						GetCustomRecBookList(mRequestId, true, iObserver);
						ret = 0;
					}
					else
					{
						ret = Integer.MIN_VALUE;
					}
				}
				else
				{
					iBookListParam.iGeneralBeginOffset = (Integer)ret1[1];
					if (iObserver != null)
						iObserver.OnNewDataArrived(aRequestId, 0, ret1[2]);					
					ret = 0;
				}
			}
		}
		return ret;
	}
	
	//获取精选推荐列表
	public void GetCustomRecBookList(int aRequestId, boolean aRefresh, MDataUpdateNotify aObserver)
	{
		// Here aRequestId is the recommendation type written to the query, not a key of
		// iObserverMap; it also rides along as the extra so the parser can decide whether to
		// restart. Pages use iSearchPageSize.
		iRequestId = KRequestId_CustomRecBookList;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
				
		StringBuilder sb = new StringBuilder(KBaseUrl);
		
		sb.append("/client_books/get_rec?");
		sb.append("title_type=1&");
		sb.append("type=").append(aRequestId);
		sb.append("&version=1");
		sb.append("&");
		sb.append("offset=");
		
		if (aRefresh)
			iBookListParam.iGeneralBeginOffset = 0;		
		sb.append(iBookListParam.iGeneralBeginOffset);		
		
		sb.append("&");
		sb.append("count=");		
		sb.append(iSearchPageSize);
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this, Integer.valueOf(aRequestId)), false);
	}
	
	//获取官方限时折扣分类
	public void GetDiscountCategoryAndBooks(final int aFetchType, final int aActivityId, final int aOffset, final boolean aIsAppend, MDataUpdateNotify aObserver)
	{
		// Fetch type 1 asks for one activity's books under the list id; any other value asks for
		// categories. The fetch type also goes along as the extra, where ParseDiscountData uses it
		// to pick single-object or array parsing.
		if (aFetchType == 1)
			iRequestId = KRequestId_DiscountBookList;
		else
			iRequestId = KRequestId_DiscountBookCategory;
		if (iObserverMap.containsKey(iRequestId))
			iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		
		sb.append("/books/activities?");
		sb.append("fetchType=").append(aFetchType);
		if (aFetchType == 1) //获取列表
		{
			sb.append("&activityId=").append(aActivityId);
		} 
		
		sb.append("&offset=").append(aOffset);
		sb.append("&count=").append(iPageSize);
		if (aIsAppend)
			sb.append("&fetchDetail=1");
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, 
				sb.toString(), METHOD_GET, this, Integer.valueOf(aFetchType)), false);
	}
	
	//获取自定义推荐分类列表
	public void GetSynthesizeRecommendCategoryAndBooks(final int aRecommendId, final int aClasses, 
			boolean aDefaultCount, final int aFetchCount, final boolean aIntro, 
			MDataUpdateNotify aObserver, int... aOtherTypeCount)
	{
		// Unlike the other requests, a pending request of this id is cancelled before the new
		// observer is stored. An aRecommendId of -1 asks for the class list (fetchType 2); other
		// values ask for one type (fetchType 0). The intro flag becomes the extra, which the
		// parser uses as showSinNavi.
		iRequestId = KRequestId_SynthesizeRecommendCategory;
		if (iObserverMap.containsKey(iRequestId))
		{
			iObserverMap.remove(Integer.valueOf(iRequestId));
			SingleHttpClient.Instance().cancelRequest(iRequestId);
		}
		iObserverMap.put(iRequestId, aObserver);
				
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/books/synthesize_recommend?");
		if (aRecommendId == -1) //获取列表
		{
			sb.append("fetchType=2");
			sb.append("&class=").append(aClasses);
			sb.append("&fetchAll=").append((aDefaultCount?1:0));
		} else
		{
			sb.append("fetchType=0");
			sb.append("&type=").append(aRecommendId);
			sb.append("&fetchAll=").append((aDefaultCount?1:0));
		}
		
		sb.append("&count=").append(aFetchCount);
		sb.append("&fetchIntro=").append((aIntro?1:0));
		if (aOtherTypeCount.length > 0)
		{
			sb.append("&typeCount=").append(aOtherTypeCount[0]);
		}
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), METHOD_GET, this, Boolean.valueOf(aIntro)), false);
	}
	
	//获取自定义推荐分类书籍
	public void GetSynthesizeRecommendBookList(final int aType, boolean aIntro, final int aOffset, final int aCount, MDataUpdateNotify aObserver)
	{
		// A count of 0 or less falls back to iPageSize; the extras {intro flag, type} let the
		// parser echo the type back as classId.
		iRequestId = KRequestId_SynthesizeRecommendBookList;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
				
		StringBuilder sb = new StringBuilder(KBaseUrl);
		
		sb.append("/books/synthesize_recommend?");
		sb.append("fetchType=1");
		sb.append("&recommendId=").append(aType);
		sb.append("&offset=").append(aOffset);				
		int count = aCount;
		if (count <= 0)
			count = iPageSize;
		sb.append("&count=").append(count);	
		sb.append("&fetchIntro=").append((aIntro?1:0));
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, sb.toString(), 
				METHOD_GET, this, new Object[]{Boolean.valueOf(aIntro),Integer.valueOf(aType)}), false);
	}
	
	/**
	 * With fetch type 0 the whole list of navigation items is delivered; otherwise the first
	 * item's books are delivered directly. A list with no books gives MIN_VALUE, and a parse
	 * failure or an empty list returns -1 for onComplete to report.
	 */
	private int ParseCpData(int aRequestId, String aMsg, Object aObj)
	{
		int ret = 0;
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int bcount = 0;
		List aListInfo = null;
		int mShowSinNavi = aObj != null?(Integer)aObj:0;
				
		aListInfo = ParseBasicRecommendDataCore(mShowSinNavi, aMsg);
		if (aListInfo != null && aListInfo.size() > 0)
		{
			if (mShowSinNavi == 0)
				bcount = aListInfo.size();
			else
			{
				BookMeta.MCmccNaviItemInfo aNavi = (BookMeta.MCmccNaviItemInfo)aListInfo.get(0);
				aListInfo = aNavi.iBookList;
				bcount = aNavi.iBookList!=null?aNavi.iBookList.size():0;
			}
			if (bcount > 0)
				iObserver.OnNewDataArrived(aRequestId, 0, aListInfo);
			else
				iObserver.OnNewDataArrived(aRequestId, Integer.MIN_VALUE, null);
		}
		else
		{
			ret = -1;
		}
		return ret;
	}

	/**
	 * Same as ParseCpData, except that for a single activity the activity's description is passed
	 * as an extra argument.
	 */
	private int ParseDiscountData(int aRequestId, String aMsg, Object aObj)
	{
		int ret = 0;
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int bcount = 0;
		List aListInfo = null;
		int mShowSinNavi = aObj != null?(Integer)aObj:0;
				
		aListInfo = ParseBasicRecommendDataCore(mShowSinNavi, aMsg);
		if (aListInfo != null && aListInfo.size() > 0)
		{
			if (mShowSinNavi == 0)
				bcount = aListInfo.size();
			else
			{
				BookMeta.MCmccNaviItemInfo aNavi = (BookMeta.MCmccNaviItemInfo)aListInfo.get(0);
				aListInfo = aNavi.iBookList;
				bcount = aNavi.iBookList!=null?aNavi.iBookList.size():0;
				if (bcount > 0)
					iObserver.OnNewDataArrived(aRequestId, 0, aListInfo, aNavi.iRecMsg);
				else
					iObserver.OnNewDataArrived(aRequestId, Integer.MIN_VALUE, null);
				return ret;
			}
			if (bcount > 0)
				iObserver.OnNewDataArrived(aRequestId, 0, aListInfo);
			else
				iObserver.OnNewDataArrived(aRequestId, Integer.MIN_VALUE, null);
		}
		else
		{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Passes the section and catalogue lists filled by the core parser as two extra arguments; an
	 * empty item list gives MIN_VALUE and a parse failure -1.
	 */
	private int ParseSynthesizeRecommendCategory(int aRequestId, String aMsg, Object aObj)
	{
		int ret = 0;
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int bcount = 0;
		boolean showSinNavi = aObj != null?(Boolean)aObj:false;		
		
		Object[] objs = new Object[2];
		List aListInfo = ParseSynthesizeRecommendCategoryCore(0, showSinNavi, aMsg, objs);
		if (aListInfo != null)
		{
			bcount = aListInfo.size();
			if (iObserver != null)
				iObserver.OnNewDataArrived(aRequestId, (bcount <= 0?Integer.MIN_VALUE:0), aListInfo, objs[0], objs[1]);
		}
		else
		{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * The reply is a single object (core type 2); only its first item's books are delivered, with
	 * the class id from the extras echoed back even when the list is empty.
	 */
	private int ParseSynthesizeRecommendBookList(int aRequestId, String aMsg, Object aObj)
	{
		int ret = 0;
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int bcount = 0;
		boolean showSinNavi = false;		
		int classId = 0;
		
		if (aObj != null)
		{
			Object[] objs = (Object[])aObj;
			showSinNavi = (Boolean)objs[0];
			classId = (Integer)objs[1];
		}
		List aListInfo = ParseSynthesizeRecommendCategoryCore(2, showSinNavi, aMsg, null);
		if (aListInfo != null && aListInfo.size() > 0)
		{
			//只处理单条
			BookMeta.MCmccNaviItemInfo aNavi = (BookMeta.MCmccNaviItemInfo) aListInfo.get(0);
			aListInfo = aNavi.iBookList;
			bcount = aNavi.iBookList!=null?aNavi.iBookList.size():0;
			if (bcount > 0)
				iObserver.OnNewDataArrived(aRequestId, 0, aListInfo, classId);
			else
				iObserver.OnNewDataArrived(aRequestId, Integer.MIN_VALUE, null, classId);
		}
		else
		{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Type 0 reads an array of sections: it collects name, id and description maps, takes
	 * recommendations from the first section that has them, and stops at the first section without
	 * "recommends". When no section qualifies, the top-level array itself is used. Any other type
	 * wraps a single object. Each book entry's "type" picks its shape, and ret receives {sections,
	 * catalogs} only on success.
	 */
	public static List ParseSynthesizeRecommendCategoryCore(int type, boolean showSinNavi,
			String aMsg, Object[] ret)
	{
		List aListInfo = null;
		List sections = null;
		List catalogs = null;
		try
		{
			//推荐条目数组
			JSONArray jsonobj = null;
			List plist = new ArrayList();
			if (type == 0)
			{
				JSONArray sectionarray = new JSONArray(aMsg);
				for (int i = 0; i < sectionarray.length(); i++) {
					JSONObject json = sectionarray.getJSONObject(i);
					if (json.optJSONArray("recommends") == null)
						break;
					
					String sname = json.optString("name", "");
					int sid = json.optInt("id", 0);
					String sdesc = json.optString("description", "");
					
					Map smap = new HashMap();
					smap.put("name", sname);
					smap.put("id", sid);
					smap.put("desc", sdesc);
					
					if (sections == null) {
						sections = new ArrayList();
					}
					sections.add(smap);
					
					//取第一个分区的推荐条目
					if (jsonobj == null) {
						jsonobj = json.optJSONArray("recommends");
					}
					
					JSONArray catalog = json.optJSONArray("catalog");
					// A new catalogue list is made for every section that has one, so only the
					// last such section's catalogue survives; its first map holds catalogName and
					// the rest hold id and name.
					if (catalog != null) {
						catalogs = new ArrayList();
						
						Map cmap = new HashMap();
						cmap.put("name", json.optString("catalogName"));
						catalogs.add(cmap);
						
						int catalogCount = catalog.length();
						for (int j = 0; j < catalogCount; j++) {
							JSONObject catalogItem = catalog.getJSONObject(j);
							Map catalogMap = new HashMap();
							catalogMap.put("id", catalogItem.optInt("id"));
							catalogMap.put("name", catalogItem.optString("name"));
							catalogs.add(catalogMap);
						}
					}
				}
				if (jsonobj == null)
					jsonobj = sectionarray;
			}
			else
			{
				JSONObject single = new JSONObject(aMsg);
				jsonobj = new JSONArray();
				jsonobj.put(0, single);
			}
			if (jsonobj != null)
			{
				for (int i = 0; i < jsonobj.length(); i++)
				{
					JSONObject tmpjsonobj = jsonobj.getJSONObject(i);
					BookMeta.MCmccNaviItemInfo aNavi = new BookMeta.MCmccNaviItemInfo();
					aNavi.iName = tmpjsonobj.optString("name", "");
					aNavi.iId = tmpjsonobj.getInt("id");
					aNavi.iLayoutType = tmpjsonobj.optInt("style", 0);
					aNavi.iRecMsg = tmpjsonobj.optString("recommendWords");
					
					JSONArray bookobj = tmpjsonobj.optJSONArray("books");
					if (bookobj != null)
					{
						aNavi.iBookList = new ArrayList();
						for (int k = 0; k < bookobj.length(); k++)
						{
							JSONObject tobj = bookobj.getJSONObject(k);
							BookMeta.MBookSimpleInfo abook = new BookMeta.MBookSimpleInfo();
							int t_type = tobj.optInt("type", 0);
							// Type 0 is a full book; unless showSinNavi is set, its introduction
							// is replaced by long_sub_title.
							if (t_type == 0) {
								ParseBasicInfoBooks(tobj, abook);
								if (!showSinNavi)
									abook.iIntro = tobj.optString("long_sub_title");
							} else if (t_type == 1) {
								// Type 1 is a board-like entry marked with iCategoryId =
								// MAX_VALUE, with its item count stored as the chapter count.
								abook.iId = tobj.getInt("id");
								abook.iName = tobj.getString("name");
								abook.iIntro = tobj.optString("remarks");
								abook.iCharpterCount = tobj.getInt("count");
								abook.iCategoryId = Integer.MAX_VALUE;
							} else if (t_type == 2) {
								// Type 2 is a banner entry marked with MAX_VALUE-1, whose view
								// type comes from ad_type and whose scale (0.5 when absent) is
								// stored in iScore; any other type is added as a blank book.
								abook.iId = tobj.getLong("bid");
								abook.iOrgId = tobj.optLong("id", 0);
								abook.iName = tobj.getString("name");
								abook.iCategoryId = Integer.MAX_VALUE-1;
								abook.viewType = tobj.getInt("ad_type");
								abook.iBigCover = tobj.getString("banner_url");
								abook.iUrl = tobj.optString("ad_url");
								abook.iBookStore = tobj.optInt("bookstore", 1);
								abook.iScore = (float) tobj.optDouble("scale", 0.5d);
							}
							aNavi.iBookList.add(abook);
						}
					}
					plist.add(aNavi);
				}
			}
			aListInfo = plist;
			if (ret != null)
			{
				ret[0] = sections;
				ret[1] = catalogs;
			}
		}catch(Exception ee){aListInfo = null;ee.printStackTrace();}
		return aListInfo;
	}
	
	//获取合作方分类与书籍
	public void GetCpCategoryAndBooks(final int aFetchType, final int aRecommendId, final int aOffset, MDataUpdateNotify aObserver)
	{
		// Fetch type 1 asks for one recommendation's books at page size with intros; other values
		// ask for all categories, 7 books each. The fetch type is passed as the extra for
		// ParseCpData.
		if (aFetchType == 1)
			iRequestId = KRequestId_CpBookList;
		else
			iRequestId = KRequestId_CpCategory;
		if (iObserverMap.containsKey(iRequestId))
			iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		StringBuilder sb = new StringBuilder(KBaseUrl);
		
		sb.append("/books/cpbooks?");
		sb.append("fetchType=").append(aFetchType);
		if (aFetchType == 1) //获取列表
		{
			sb.append("&recommendId=").append(aRecommendId);
			sb.append("&fetchIntro=").append(1);
			sb.append("&count=").append(iPageSize);
		} else 
		{
			sb.append("&fetchAll=").append(1);	
			sb.append("&count=").append(7);
		}
		sb.append("&offset=").append(aOffset);
		
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, 
				sb.toString(), METHOD_GET, this, Integer.valueOf(aFetchType)), false);
	}
	
	//解析导航数据并缓存
	private int ParseNavigationPartData(int aRequestId, String aMsg)
	{	
		// The raw reply is saved with Config only after a successful parse, so the cached copy can
		// later be parsed again with ParseNavigationPartDataCore.
		if (aMsg==null || aMsg.length() <= 0)
			return -1;
		int ret = 0;
		
		List ret1 = ParseNavigationPartDataCore(aMsg, true);		
		if (ret1 == null)
			ret = -1;
		else
		{
			if (iObserver != null)
				iObserver.OnNewDataArrived(aRequestId, 0, ret1);
			Config.SaveNavigationPartData(aMsg);
		}
		return ret;
	}
	
	//解析导航数据
	public static List ParseNavigationPartDataCore(String aMsg, boolean aHdCover)
	{
		// Each navigation item needs id, name, count and promotion_words; book lists are filled
		// only when bookJsons has entries. aHdCover chooses between GeneralHdCoverUrl and plain
		// URL encoding for covers. Any error returns null.
		List ret = null;
		if (aMsg==null || aMsg.length() <= 0)
			return null;
		try
		{
			JSONObject jsonobj = new JSONObject(aMsg);
			
			JSONArray typearray = jsonobj.getJSONArray("choiceNavigation");
			int count = typearray.length();
			List aList = new ArrayList(count);
			for (int i = 0; i < count; i++)
			{
				BookMeta.MCmccNaviItemInfo navi = new BookMeta.MCmccNaviItemInfo();
				JSONObject tjobject = typearray.getJSONObject(i);
				navi.iId = tjobject.getInt("id");
				navi.iName = tjobject.getString("name");
				navi.iCount = tjobject.getInt("count");
				navi.iRecMsg = tjobject.getString("promotion_words");
				navi.iCategory = tjobject.optString("ori_pub");
				navi.iLayoutType = tjobject.optInt("style", 0);
				JSONArray bookarray = tjobject.optJSONArray("bookJsons");
				if (bookarray != null)
				{
					int bcount = bookarray.length();
					if (bcount > 0)
					{
						navi.iBookList = new ArrayList(bcount);
						for (int j = 0; j < bcount; j++)
						{
							BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
							JSONObject bookobj = bookarray.getJSONObject(j);
							book.iId = bookobj.getInt("bid");
							book.iOrgId = bookobj.optLong("id", 0);
							book.iName = bookobj.getString("name");						
							book.iAuthor = bookobj.getString("author");
							if (aHdCover)
								book.iThumb = GeneralHdCoverUrl(bookobj.optString("cover_url"));
							else
								book.iThumb = URLEncoderHZ.encode(bookobj.optString("cover_url"), "UTF-8");
							book.iIntro = bookobj.getString("introduction");
							book.iStatus = bookobj.getString("status");					
							book.iClick = bookobj.getLong("click_count");					
							book.iCharpterCount = bookobj.getInt("current_chapter");
							book.iCategory = bookobj.optString("category");
							book.iSubName = bookobj.optString("sub_title");
							book.iBookStore = bookobj.optInt("bookstore", 1);
							navi.iBookList.add(book);
						}
					}
				}
				aList.add(navi);
			}
			ret = aList;
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return ret;
	}
		
	//刷新注册验证码
	public void RefreshRegisterVcode(String aVcodeUrl, MDataUpdateNotify aObserver)
	{
		// Posts the single field pair defined in OnlineParams to the code URL; the reply is
		// scraped again like the registration page.
		iRequestId = KRequestId_RegisterVcode;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		Map<String,String> postData = new HashMap<String,String>();
		
		postData.put(OnlineParams.KRefreshVcodePostItems[0], OnlineParams.KRefreshVcodePostItems[1]);
		
		try
		{			
			CustomHttpRequest req = new CustomHttpRequest(iRequestId, aVcodeUrl, METHOD_POST, this);
			req.setPostData(postData);
			SingleHttpClient.Instance().doAsyncRequest(req, false);
		}catch(Exception ee){ee.printStackTrace();}
	}
	
	//提交注册流程
	public void RegisterToCmcc(String aActiviedUrl, String aUname, String aPw, String aVcode, MDataUpdateNotify aObserver)
	{
		// The password fills both password fields, and items 4 and 5 form a fixed name and value
		// pair; field names come from OnlineParams.
		iRequestId = KRequestId_Register;
		iObserverMap.remove(Integer.valueOf(iRequestId));
		iObserverMap.put(iRequestId, aObserver);
		
		Map<String,String> postData = new HashMap<String,String>();
		
		postData.put(OnlineParams.KRegisterPostItems[0], aUname);
		postData.put(OnlineParams.KRegisterPostItems[1], aPw);
		postData.put(OnlineParams.KRegisterPostItems[2], aPw);
		postData.put(OnlineParams.KRegisterPostItems[3], aVcode);
		postData.put(OnlineParams.KRegisterPostItems[4], OnlineParams.KRegisterPostItems[5]);
		
		try
		{			
			CustomHttpRequest req = new CustomHttpRequest(iRequestId, aActiviedUrl, METHOD_POST, this);
			req.setPostData(postData);
			SingleHttpClient.Instance().doAsyncRequest(req, false);
		}catch(Exception ee){ee.printStackTrace();}
	}
		
	/**
	 * Cancels through the HTTP client only; the observer stays in iObserverMap until a later
	 * request of the same id replaces it.
	 */
	public void cancelCurrentRequest() {
		SingleHttpClient.Instance().cancelCurrentRequest();
	}
	
	public void cancelRequest(int requestId) {
		SingleHttpClient.Instance().cancelRequest(requestId);
	}
	
	/**
	 * Single entry point for every finished request. It takes the observer for the id out of the
	 * map, so each registration answers at most once, and drops replies that have none. Non-200
	 * statuses go to the observer with the flag and null data; 200 replies go to the parser for
	 * the id, and a non-zero parser result is reported as that code with null data.
	 */
	@Override
	public void onComplete(int aReqId, int aErrorCode, Object aData, final Object aObj)
	{
		int ret = 0;
		iObserver = (MDataUpdateNotify)iObserverMap.remove(Integer.valueOf(aReqId));
		
		if (iObserver == null)
		{
			Tracer.Log("Invalid request: "+aReqId);
			// Logout never registers an observer, so this is where its cookies get cleared.
			if (aReqId == KRequestId_LoginOut)
			{
				SingleHttpClient.Instance().ClearCookies();
			}
			return;
		}
		
		//检查是否为图片验证码读取状态
		if (KRequestId_VisitVerifyCode == aReqId)
		{
			Json_ParseVerifyCodeData(aReqId, aErrorCode, aObj);
			return;
		}
		
		//章节请求失败时也按成功时的方式报告后台标志
		Object aFlag = aObj;
		// Chapter requests carry an extras array whose first element is the cache flag, and
		// catalogue requests carry the background flag in their data object; other requests pass
		// their extra unchanged.
		if (aReqId == KRequestId_CharpterDetail || aReqId == KRequestId_CharpterDetailByOrder || aReqId == KRequestId_CharpterDetailByOrder_v2)
			aFlag = ((Object[])aObj)[0];
		else if (aObj instanceof CmccBookstore$MRequestCharpterListExtData)
			aFlag = Boolean.valueOf(((CmccBookstore$MRequestCharpterListExtData)aObj).iBackground);
		if (aErrorCode != 200)
		{
			iObserver.OnNewDataArrived(aReqId, aErrorCode, null, aFlag);
			return;
		}
		
		switch(aReqId)
		{
		case KRequestId_BookDetail:
			ret = Json_ParseBookDetailData(aReqId, (String)aData, aObj);			
			break;			
		case KRequestId_CharpterDetail:
		case KRequestId_CharpterDetailByOrder:
		case KRequestId_CharpterDetailByOrder_v2:
			// The last argument marks order replies so the observer's report flag is set only for
			// them.
			ret = Json_ParseCharpterData(aReqId, (String)aData, aObj,(KRequestId_CharpterDetailByOrder==aReqId||KRequestId_CharpterDetailByOrder_v2==aReqId));			
			break;
		case KRequestId_CharpterList:
		case KRequestId_CharpterListDesc:
			ret = Json_ParseCharpterListData(aReqId, (String)aData, aObj);
			break;			
		case KRequestId_Login:
		case KRequestId_QuerySmsRegResult:
			ret = Json_ParseLoginResponseData(aReqId, (String)aData);
			break;
		case KRequestId_SubmitCharge:
			ret = Json_ParseSubmitChargeData(aReqId, (String)aData);
			break;
		case KRequestId_BookListBySearch:
		case KRequestId_BookListBySearchNextPage:
			ret = Json_ParseSearchResultData(aReqId, (String)aData);
			break;
		case KRequestId_BookListByRankingType:
			ret = ParseBookListByRankingTypeData(aReqId, (String)aData, aObj);
			break;
		case KRequestId_RankingList:
			ret = ParseRankingListsData(aReqId, (String)aData);
			break;
		case KRequestId_BoardList:
			ret = ParseBoardsListsData(aReqId, (String)aData);
			break;
		case KRequestId_UserBoardListByBookId:
			ret = ParseUserBoardsListsData(aReqId, (String)aData);
			break;
		case KRequestId_BoardBookList:
			ret = ParseBoardBookListData(aReqId, (String)aData);
			break;
		case KRequestId_GetBookRelativeInfo:
			ret = ParseBookRelativeInfoData(aReqId, (String)aData);
			break;
		case KRequestId_GetBookStoreCovers:
			ret = ParseBookStoreCovers(aReqId, (String)aData);
			break;
		case KRequestId_NavigationPart:
			ret = ParseNavigationPartData(aReqId, (String)aData);
			break;
		case KRequestId_QueryBookByName:
			ret = ParseBookByQueryData(aReqId, (String)aData);
			break;
		case KRequestId_QueryBookUpdateInfo:
		case KRequestId_AutoQueryBookUpdateInfo:
			ret = ParseBookUpdateInfoData(aReqId, (String)aData);
			break;
		case KRequestId_PrepareRegister:
		case KRequestId_RegisterVcode:
			ret = ParsePrepareRegisterData(aReqId, (String)aData);
			break;
		case KRequestId_Register:
			ret = ParseRegisterData(aReqId, (String)aData);
			break;
		case KRequestId_ForceRecBooks:			
			ret = ParseForceRecBooksData(aReqId, (String)aData);
			break;
		case KRequestId_CustomRecBookList:
			ret = ParseCustomRecBookListData(aReqId, (String)aData, aObj);
			break;
		case KRequestId_CustomBookCategory:
			ret = ParseCustomBookCategoryData(aReqId, (String)aData);
			break;
		case KRequestId_HotAuthors:
		case KRequestId_HotKeywords:
			ret = ParseHotKeywordsData(aReqId, (String)aData, aObj);
			break;
		case KRequestId_CustomSubCategoryBooks:
			ret = ParseSubCategoryBooksData(aReqId, (String)aData);
			break;
		case KRequestId_BooksByAuthor:
			ret = ParseAuthorBooksData(aReqId, (String)aData);
			break;
		case KRequestId_PrivilegeBookList:
			ret = ParsePrivilegeBookListData(aReqId, (String)aData);
			break;
		case KRequestId_SynthesizeRecommendCategory:
			ret = ParseSynthesizeRecommendCategory(aReqId, (String)aData, aObj);
			break;
		case KRequestId_SynthesizeRecommendBookList:
			ret = ParseSynthesizeRecommendBookList(aReqId, (String)aData, aObj);
			break;
		case KRequestId_DiscountBookCategory:
		case KRequestId_DiscountBookList:
			ret = ParseDiscountData(aReqId, (String)aData, aObj);
			break;
		case KRequestId_CpCategory:
		case KRequestId_CpBookList:
			ret = ParseCpData(aReqId, (String)aData, aObj);
			break;
		// Ids without a parser produce no callback here, since ret stays 0.
		default:			
			break;
		}
		
		// Covers -1 and MIN_VALUE results from parsers that did not answer the observer
		// themselves.
		if (ret != 0 && iObserver != null)
			iObserver.OnNewDataArrived(aReqId, ret, null, aFlag);
	}

	/**
	 * Progress updates are ignored.
	 */
	@Override
	public void onUpdate(int aReqId, int aRecvSize, int aMaxSize)
	{
		
	}
}
