/*
 * Builds GET requests against the book server, hands them to the shared async HTTP client with
 * itself as callback, and turns the JSON replies into book, chapter, album and banner objects for
 * the caller's observer. Each request method stores its observer in a map keyed by request id.
 * onComplete removes that entry, keeps it in iObserver and picks a parser by id. The parser calls
 * the observer on success and otherwise returns a nonzero code, which onComplete then reports.
 * Paged lists keep their offsets in static fields of the helper classes, which are reset on
 * refresh and updated from each reply, and chapter decryption uses the key stored by the last
 * accepted chapter detail request.
 */
package com.fenneLin.bookstore;

import android.util.DisplayMetrics;

import com.fenneLin.config.DataMeta;
import com.fenneLin.http.CustomHttpRequest;
import com.fenneLin.http.CustomHttpRequest.METHOD;
import com.fenneLin.http.IHttpCallback;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.http.URLEncoderHZ;
import com.fenneLin.netdata.MDataUpdateNotify;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.Encryptor;
import com.fenneLin.utils.Tracer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YdxBookstore implements IHttpCallback{
	/**
	 * Lazily created single instance. Destroy drops it and clears its pending observers, so
	 * replies still arriving at the old instance find no observer and are only logged.
	 */
	private static YdxBookstore iInstance;
	/**
	 * Observer of the reply being parsed, set by onComplete just before dispatch; the parse
	 * methods report through it rather than taking it as a parameter.
	 */
	private MDataUpdateNotify iObserver;
	/**
	 * Scratch field holding the id of the request being built; each request method sets it and
	 * then reads it back.
	 */
	private int iRequestId;
	public static final int KPaymentType_Alipay = 0;
	public static final int KPaymentType_CmccIap = 1;
	public static final int KPaymentType_WoplusIap = 2;
	public static final int KPaymentType_WostoreIap = 3;
	public static final int KPaymentType_Weixin = 4;
	/**
	 * Key for chapter decryption, static and overwritten by every GetCharpterDetail call that is
	 * not refused as a duplicate; the parser decodes whatever key is current when the reply
	 * arrives.
	 */
	private static String sEncryptKey = null;
	/*************Requests****************/
	public static final String KBaseUrl = "http://api.reader.example";
	/**
	 * Request ids pick both the observer slot and the parser chosen in onComplete; ids from
	 * RecBanner to RecBannerMax are reserved for banner types, which are added to RecBanner.
	 */
	public static final int KRequestId_Base = 100000;
	public static final int KRequestId_BookDetail = KRequestId_Base + 1;
	public static final int KRequestId_CharpterList = KRequestId_Base + 2;
	public static final int KRequestId_CharpterDetail = KRequestId_Base + 3;
	public static final int KRequestId_HotBookList = KRequestId_Base + 4;
	public static final int KRequestId_NavigationTitle = KRequestId_Base + 5;
	public static final int KRequestId_NavigationBooklist = KRequestId_Base + 6;
	public static final int KRequestId_CustomBookCategory = KRequestId_Base + 7;
	public static final int KRequestId_FreeBookList = KRequestId_Base + 8;
	public static final int KRequestId_CustomSubCategoryBooks = KRequestId_Base + 9;
	public static final int KRequestId_BooksByAuthor = KRequestId_Base + 10;
	public static final int KRequestId_RankingList = KRequestId_Base + 11;
	public static final int KRequestId_BookListByRankingType = KRequestId_Base + 12;
	public static final int KRequestId_CharpterDetailByOrder = KRequestId_Base + 13;
	public static final int KRequestId_BookDetailByOrder = KRequestId_Base + 14;
	public static final int KRequestId_AccountBalance = KRequestId_Base + 16;
	public static final int KRequestId_JDCharpterDetail = KRequestId_Base + 17;
	public static final int KRequestId_GetCurrentCoupon = KRequestId_Base + 18;
	public static final int KRequestId_GenerateOrder = KRequestId_Base + 20;
	public static final int KRequestId_CheckOrder = KRequestId_Base + 21;
	public static final int KRequestId_SynthesizeRecommendCategory = KRequestId_Base + 101;
	public static final int KRequestId_SynthesizeRecommendBookList = KRequestId_Base + 102;
	public static final int KRequestId_GetRecommendBooksForMe_v2 = KRequestId_Base + 103;
	public static final int KRequestId_GetBooksByAuthor_v2 = KRequestId_Base + 104;
	public static final int KRequestId_GetBookAlbums_v2 = KRequestId_Base + 105;
	public static final int KRequestId_SearchBookList = KRequestId_Base + 106;
	public static final int KRequestId_RecBanner = KRequestId_Base + 50; 
	public static final int KRequestId_RecBannerMax = KRequestId_Base + 100;
	/**
	 * Pending observers keyed by boxed request id, one slot per id, so a second request with the
	 * same id either replaces the stored observer or, for the guarded calls, is refused.
	 */
	private HashMap iObserverMap;
	/**
	 * Items per page for album and author lists, with iSearchPageSize used for search; both are
	 * chosen from screen density in the constructor.
	 */
	private int iPageSize;
	private int iSearchPageSize;
	
	public static void Destroy() {
		if(iInstance != null) {
			iInstance.iObserverMap.clear();
			iInstance = null;
		}
	}

	public static YdxBookstore GetInstance() {
		if(iInstance == null)
			iInstance = new YdxBookstore();
		return iInstance;
	}
	
	public YdxBookstore() {
		iObserverMap = new HashMap();
		iHotBookListParam = new YdxBookstore$MGetHotBookListParam();
		iFreeBookListParam = new YdxBookstore$MGetFreeBookListParam();
		// Smaller screens get smaller pages: low density gives 10 and 10, medium 15 and 10, high
		// 20 and 12, and any other density, including higher ones, 20 and 15.
		int densitydpi = DeviceInfo.DefaultDisplayMetrics().densityDpi;
		switch (densitydpi) {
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

	public void GetBookDetail(long bookId, MDataUpdateNotify notify) {
		iRequestId = KRequestId_BookDetail;
		// Unlike the chapter calls, this one does not refuse a pending request with the same id;
		// it replaces the stored observer.
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, notify);
		CustomHttpRequest req = new CustomHttpRequest(iRequestId, 
				KBaseUrl + "/book/detail?bid=" + bookId, 
				CustomHttpRequest.METHOD.METHOD_GET, this);
		SingleHttpClient.Instance().doAsyncRequest(req, false);
	}
	
	public void GetCharpterList(long bookId, int charpterIndex ,boolean background, boolean reverse, MDataUpdateNotify notify) {
		iRequestId = KRequestId_CharpterList;
		// Refuses while an earlier chapter list request is still waiting for its reply; the entry
		// is removed only in onComplete, so the next call is accepted after that.
		if(iObserverMap.containsKey(iRequestId)) {
			Tracer.Log("GetChapterList:后台同类任务还没有结束");
			return;
		}
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, notify);
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/book/chapters?bid=");
		sb.append(bookId);
		sb.append("&page.page=");
		// Chapters are fetched ten to a page with 1-based page numbers: chapter index 25 gives
		// page 25/10+1 = 3, which covers indices 20 to 29.
		int charpterPageIdx = charpterIndex/10+1;
		sb.append(charpterPageIdx);
		if(reverse)
			sb.append("&order=0");// 1 = 正序，0 = 逆序
		else 
			sb.append("&order=1");
		sb.append("&page.size=10");// size表示每页显示多少条记录
		// The page number travels with the request so ParseCharpterListData can recompute the
		// first chapter index of the page and pass on the background flag.
		CustomHttpRequest req = new CustomHttpRequest(iRequestId, 
				sb.toString(),
				CustomHttpRequest.METHOD.METHOD_GET, this, new YdxBookstore$MRequestCharpterListExtData(this, background, charpterPageIdx));
		SingleHttpClient.Instance().doAsyncRequest(req, false);
	}
	
	public void GetCharpterDetail(long bookId, int charpterId, String charpterName, boolean background, String encryptKey, MDataUpdateNotify notify) {
		iRequestId = KRequestId_CharpterDetail;
		// Same one-at-a-time rule as the chapter list; a refused call also leaves the decryption
		// key and temp params untouched.
		if(iObserverMap.containsKey(iRequestId)) {
			Tracer.Log("GetChapterDetail:后台同类任务还没有结束");
			return;
		}
		sEncryptKey = encryptKey;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, notify);
		// Records the requested book, chapter id and name in the shared temp params, where the
		// payment fields set by ParseCharpterDetailData also go.
		YdxBookstore$MYdxTempParam.GLastOrderCharpterName = charpterName;
		YdxBookstore$MYdxTempParam.GLastOrderBookId = bookId;
		YdxBookstore$MYdxTempParam.GLastOrderCharpterId = charpterId;
		// Here the extra argument is the background flag itself rather than an ext-data object.
		CustomHttpRequest req = new CustomHttpRequest(iRequestId, 
				KBaseUrl + "/book/chapter?bid=" + bookId + "&cid=" + charpterId,
				CustomHttpRequest.METHOD.METHOD_GET, this, background);
		SingleHttpClient.Instance().doAsyncRequest(req, false);
	}
	
	public void GetBookAlbums_v2(long bookId, int bookstore, boolean refresh, MDataUpdateNotify notify) {
		iRequestId = KRequestId_GetBookAlbums_v2;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, notify);
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/books/book_albums?bid=");
		sb.append(bookId);
		sb.append("&bookstore=");
		sb.append(bookstore);
		sb.append("&offset=");
		// With refresh the request starts at offset 0; otherwise it sends the offset stored from
		// the last parsed album reply.
		if(refresh) {
			YdxBookstore$MGetBookAlbums_v2.iBeginOffset = 0;
		}
		sb.append(YdxBookstore$MGetBookAlbums_v2.iBeginOffset);
		sb.append("&count=");
		sb.append(iPageSize);
		CustomHttpRequest req = new CustomHttpRequest(iRequestId, 
				sb.toString(),
				CustomHttpRequest.METHOD.METHOD_GET, this);
		SingleHttpClient.Instance().doAsyncRequest(req, false);
	}
	
	public void GetBooksByAuthor_v2(String author, boolean refresh, MDataUpdateNotify notify) {
		iRequestId = KRequestId_GetBooksByAuthor_v2;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, notify);
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/books/query_by_author?author=");
		// The author is percent-encoded with the one-argument URLEncoder.encode, which uses the
		// platform default charset.
		sb.append(URLEncoder.encode(author));
		sb.append("&offset=");
		if(refresh) {
			YdxBookstore$MGetBooksByAuthorParam_v2.iBeginOffset = 0;
		}
		sb.append(YdxBookstore$MGetBooksByAuthorParam_v2.iBeginOffset);
		sb.append("&count=");
		sb.append(iPageSize);
		CustomHttpRequest req = new CustomHttpRequest(iRequestId, 
				sb.toString(),
				CustomHttpRequest.METHOD.METHOD_GET, this);
		SingleHttpClient.Instance().doAsyncRequest(req, false);
	}
	
	public void GetRecBanner_v2(int bannerType, MDataUpdateNotify notify) {
		// 每种banner类型使用各自的请求id
		iRequestId = KRequestId_RecBanner + bannerType;
		// Each banner type may have one request outstanding: type 0 maps to id 100050 and type 3
		// to 100053.
		if(iObserverMap.containsKey(iRequestId)) {
			Tracer.Log("同类banner请求未完成");
			return;
		}
		// No remove before put, because the guard above has already shown the slot is empty.
		iObserverMap.put(iRequestId, notify);
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/books/get_banner_book?");
		// Type 0 or a negative type sends no banner_type parameter, so the query is just
		// offset=0&count=30.
		if(bannerType > 0) {
			sb.append("banner_type=");
			sb.append(bannerType);
			sb.append('&');
		}
		sb.append("offset=0&count=30");
		CustomHttpRequest req = new CustomHttpRequest(iRequestId, 
				sb.toString(),
				CustomHttpRequest.METHOD.METHOD_GET, this);
		SingleHttpClient.Instance().doAsyncRequest(req, false);
	}
	
	public void GetRecommendBooksForMe_v2(long bookId, int bookstore, String name, MDataUpdateNotify notify) {
		iRequestId = KRequestId_GetRecommendBooksForMe_v2;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, notify);
		// Recommendations are one unpaged request for 30 books, with the name percent-encoded like
		// the author above.
		String encodedName = URLEncoder.encode(name);
		CustomHttpRequest req = new CustomHttpRequest(iRequestId, 
				KBaseUrl + "/books/book_recommends?bid=" + bookId + "&bookstore=" + bookstore + "&name=" + encodedName + "&count=30",
				CustomHttpRequest.METHOD.METHOD_GET, this);
		SingleHttpClient.Instance().doAsyncRequest(req, false);
	}
	
	public void SearchBookList(String key, int payMode, boolean refresh, MDataUpdateNotify notify) {
		iRequestId = KRequestId_SearchBookList;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, notify);
		StringBuilder sb = new StringBuilder(KBaseUrl);
		sb.append("/publish_books/query?"+"key="+URLEncoder.encode(key));
		// Search sends the pay mode as the type parameter and uses the smaller search page size;
		// refresh zeroes the stored offset before it is appended.
		sb.append("&type=");
		sb.append(payMode);
		if(refresh) {
			YdxBookstore$MSearchBookList.iBeginOffset = 0;
		}
		sb.append("&offset=");
		sb.append(YdxBookstore$MSearchBookList.iBeginOffset);
		sb.append("&count=");
		sb.append(iSearchPageSize);
		CustomHttpRequest req = new CustomHttpRequest(iRequestId, 
				sb.toString(),
				CustomHttpRequest.METHOD.METHOD_GET, this);
		SingleHttpClient.Instance().doAsyncRequest(req, false);
	}
	
	YdxBookstore$MGetHotBookListParam iHotBookListParam;
	
	YdxBookstore$MGetFreeBookListParam iFreeBookListParam;
	
	/**
	 * Delegates to the shared client and leaves iObserverMap as it is.
	 */
	public void cancelCurrentRequest() {
		SingleHttpClient.Instance().cancelCurrentRequest();
	}

	/**
	 * Buffer reused for every chapter detail reply. It is cleared and refilled each time, and the
	 * list given to the observer holds this same object, so an observer that keeps the text must
	 * copy it before the next chapter detail reply is parsed.
	 */
	private StringBuilder iSharedContent = null;

	@Override
	public void onUpdate(int requestId, int partialData, int total) {
		
	}

	@Override
	public void onComplete(int requestId, int result, Object data, Object extra) {
		// Removing the observer frees the slot, which is what lets the guarded chapter and banner
		// calls accept a new request; ids with no stored observer are logged and dropped.
		iObserver = (MDataUpdateNotify)iObserverMap.remove(requestId);
		if(iObserver == null) {
			Tracer.Log("Invalid request: " + requestId);
			return;
		}else if(result != 200){
			iObserver.OnNewDataArrived(requestId, result, null, extra);
			return;
		}
		int error = 0;
		switch (requestId) {
		case KRequestId_BookDetail:
			error = ParseBookDetailData(requestId, (String) data);
			break;
		case KRequestId_CharpterList:
			error = ParseCharpterListData(requestId, (String)data, extra);
			break;
		case KRequestId_CharpterDetail:
		case KRequestId_CharpterDetailByOrder:
			// Both chapter detail ids share a parser; the flag tells it whether the reply came
			// from the ByOrder id.
			error = ParseCharpterDetailData(requestId, (String)data, extra, requestId == KRequestId_CharpterDetailByOrder);
			break;
			/************v2***************/
		case KRequestId_GetRecommendBooksForMe_v2:
			error = ParseRecommendBooksForMe_v2(requestId, (String) data);
			break;
		case KRequestId_GetBooksByAuthor_v2:
			error = ParseBooksByAuthor_v2(requestId, (String) data);
			break;
		case KRequestId_GetBookAlbums_v2:
			error = ParseBookAlbums_v2(requestId, (String) data);
			break;
/************查询***************/
		case KRequestId_SearchBookList:
			error = ParseSearchBookListData(requestId, (String) data);
			break;	
		default:
			// banner请求的id分布在RecBanner到RecBannerMax之间，统一按RecBanner上报
			if(requestId >= 100050 && requestId <= 100100) {
				error = ParseRecBannerData(KRequestId_RecBanner, (String) data);
				requestId = KRequestId_RecBanner;
			}
			break;
		}
		// Parsers notify the observer themselves on success, so only failure codes are reported
		// here, with null data: for example -1 for an unreadable reply and Integer.MIN_VALUE for
		// an empty page.
		if(error != 0 && iObserver != null) {
			iObserver.OnNewDataArrived(requestId, error, null, extra);
		}
	}

	/**
	 * Returns -1 for an empty body or any JSON failure, and Integer.MIN_VALUE when count is zero
	 * or missing. On success the observer gets the book list, possibly empty, with the total count
	 * as extra.
	 */
	private int ParseSearchBookListData(int requestId, String contents) {
		if(contents == null || contents.length()<=0) {
			return -1;
		}
		int error = 0;
		try {
			JSONObject result = new JSONObject(contents);
			int totalCount = result.optInt("total", 0);
			int offset = result.optInt("offset", 0);
			JSONArray booklist = null;
			int count = result.optInt("count", 0);
			if(count <= 0) {
				return Integer.MIN_VALUE;
			}
			List books = new ArrayList();//总的结果集合
			booklist = result.optJSONArray("books");
			if(!(booklist == null || booklist.length() <= 0)) {
				for(int i = 0; i < booklist.length(); i++) {
					JSONObject bookItem = booklist.getJSONObject(i);
					BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
					// bid, introduction and status are required, so one item lacking them fails
					// the page with -1; a missing id falls back to bid and a missing bookstore to
					// 3.
					book.iId = bookItem.getLong("bid");
					book.iOrgId = bookItem.optLong("id", book.iId);
					book.iName = bookItem.optString("name", "");
					book.iAuthor = bookItem.optString("author", "");
					book.iThumb = bookItem.optString("smallCoverLogo");
					book.iBigCover = bookItem.optString("bigCoverLogo");
					book.iIntro = bookItem.getString("introduction");
					book.iStatus = bookItem.getString("status");
					book.iBookStore = bookItem.optInt("bookstore", 3);
					books.add(book);				
				}
			}
			// The stored offset is the one the server reports for this page, and the next
			// non-refresh search sends it as is.
			YdxBookstore$MSearchBookList.iBeginOffset = offset;
			if(iObserver != null) {
				iObserver.OnNewDataArrived(requestId, error, books, totalCount);
			}		
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return error;
	}
	/**
	 * Never returns Integer.MIN_VALUE. With no books the observer still gets a null list, along
	 * with the bid, bookstore and author echoed in the reply (bid -1 and bookstore 0 if they are
	 * absent).
	 */
	private int ParseRecommendBooksForMe_v2(int requestId, String contents) {
		if(contents == null || contents.length()<=0) {
			return -1;
		}
		int error = 0;
		try {
			JSONObject jObj = new JSONObject(contents);
			List books = null;
			long bid = jObj.optLong("bid", -1);
			int bookstore = jObj.optInt("bookstore", 0);
			String author = jObj.optString("author", "");
			JSONArray readList = jObj.optJSONArray("books");
			if(readList != null && readList.length() > 0) {
				books = new ArrayList();
				for(int i = 0; i < readList.length(); ++i){
					JSONObject bookInfo = readList.getJSONObject(i);
					BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
					book.iOrgId =  bookInfo.optLong("id", -1);
					book.iId = bookInfo.optLong("bid", -1);// bid不存在，就是-1
					book.iBookStore = bookInfo.optInt("bookstore", 1);
					book.iName = bookInfo.optString("name", "");
					book.iAuthor = bookInfo.optString("author", "");
					book.iBigCover = bookInfo.optString("bigCoverLogo", "");
					book.iThumb = bookInfo.optString("smallCoverLogo", "");
					book.iIntro = bookInfo.optString("introduction", "");
					book.iStatus = bookInfo.optString("status", "");
					book.iClick = bookInfo.optLong("click_count", 0); // 没有就默认为0
					book.iCategory = bookInfo.optString("category", "未知分类");
					books.add(book);
				}
			}
			if(iObserver != null) {
				iObserver.OnNewDataArrived(requestId, error, books, bid, bookstore, author);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return error;
	}
	
	private int ParseBooksByAuthor_v2(int requestId, String contents) {
		if(contents == null || contents.length()<=0) {
			return -1;
		}
		int error = 0;
		try {
			JSONObject result = new JSONObject(contents);
			// Unlike in the search parser, count is required here, so a reply without it throws
			// and yields -1.
			int count = result.getInt("count");
			if(count<=0) {
				return Integer.MIN_VALUE;
			}
			int offset = result.getInt("offset");
			JSONArray booklist = null;
			List books = null;
			booklist = result.optJSONArray("books");
			// count may be positive while books is missing or empty; the observer then gets null
			// instead of a list.
			if(booklist != null && booklist.length() > 0) {
				books = new ArrayList();
				for(int i = 0; i < booklist.length(); i++) {
					JSONObject bookItem = booklist.getJSONObject(i);
					BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
					book.iOrgId = bookItem.optLong("id", -1);
					book.iId = bookItem.optLong("bid", -1);
					book.iBookStore = bookItem.optInt("bookstore", 1);
					book.iName = bookItem.optString("name", "");
					book.iAuthor = bookItem.optString("author", "");
					book.iBigCover = bookItem.optString("bigCoverLogo", "");
					book.iThumb = bookItem.optString("smallCoverLogo", "");
					book.iIntro = bookItem.optString("introduction", "");
					book.iStatus = bookItem.optString("status", "");
					book.iClick = bookItem.optLong("click_count", 0); // 没有就默认为0
					book.iCategory = bookItem.optString("category", "未知分类");
					book.iWordCount = bookItem.optString("word_count");
					book.iSubName = bookItem.optString("sub_title");// sub_title能有则有，无则不理
					// current_chapter is required for each book; one item lacking it fails the
					// page and leaves the stored offset unchanged.
					book.iCharpterCount = bookItem.getInt("current_chapter");
					books.add(book);
				}
			}
			YdxBookstore$MGetBooksByAuthorParam_v2.iBeginOffset = offset;
			if(iObserver != null) {
				iObserver.OnNewDataArrived(requestId, error, books);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return error;
	}
	
	private int ParseBookAlbums_v2(int requestId, String contents) {
		if(contents == null || contents.length()<=0) {
			return -1;
		}
		int error = 0;
		try {
			JSONObject result = new JSONObject(contents);
			// Emptiness is judged by the length of the albums array, not by a count field; offset
			// and albums are both required.
			int offset = result.getInt("offset");
			JSONArray albums = result.getJSONArray("albums");
			int count = albums.length();
			if(count<=0) {
				return Integer.MIN_VALUE;
			}
			List<BookMeta.MCmccBoardInfo> boards = new ArrayList<>(count);
			for(int i = 0; i < count; ++i) {
				BookMeta.MCmccBoardInfo cmccBoard = new BookMeta.MCmccBoardInfo();
				JSONObject item = albums.getJSONObject(i);
				cmccBoard.iId = item.getInt("id");
				cmccBoard.iName = item.getString("name");
				cmccBoard.iRecMsg = item.optString("remarks", "(无)");
				cmccBoard.iTag = item.optString("tags", "(无)");
				cmccBoard.iCount = item.getInt("count");
				// The cover URL goes through URLEncoderHZ with UTF-8 before it is stored.
				cmccBoard.iThumb = URLEncoderHZ.encode(item.getString("cover_url"), "UTF-8");
				boards.add(cmccBoard);
			}
			YdxBookstore$MGetBookAlbums_v2.iBeginOffset = offset;
			if(iObserver != null) {
				iObserver.OnNewDataArrived(requestId, error, boards);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return error;
	}
	
	private int ParseBookDetailData(int requestId, String contents) {
		// Starts at -1 and becomes 0 only when success is true, so a reply with success false is
		// reported by onComplete as -1; any exception also resets it to -1.
		int error = -1;
		if(contents != null && contents.length() > 0) {
			try {
				JSONObject jObj = new JSONObject(contents);
				if(jObj.getBoolean("success")) {
					error = 0;
					BookMeta.MYdxBookDetailInfo bookInfo = new BookMeta.MYdxBookDetailInfo();
					JSONObject item = jObj.getJSONObject("data");
					// Detail replies are always tagged bookstore 3. clickValue, chapterSize and
					// format arrive as strings and are parsed, so a non-numeric value fails the
					// whole detail.
					bookInfo.iBookStore = 3;
					bookInfo.iId = item.optLong("bid", 0);
					bookInfo.iOrgId = item.optLong("id", bookInfo.iId);;
					bookInfo.iName = item.getString("showName");
					bookInfo.iCategory = item.getString("category");
					bookInfo.iAuthor = item.getString("author");
					bookInfo.iIntro = item.getString("desc");
					bookInfo.iWordCount = item.getString("wordSize");
					bookInfo.iClick = Integer.parseInt(item.getString("clickValue"));
					bookInfo.iCharpterCount = Integer.parseInt(item.getString("chapterSize"));
					bookInfo.iThumb = item.getString("bigCoverLogo");
					bookInfo.iSource = item.optString("cp");
					bookInfo.iEncryptKey = item.optString("encryptKey");
					// format 0 means txt and any other number epub; status "1", compared ignoring
					// case, gets the finished label and anything else the serialising label.
					if(Integer.parseInt(item.getString("format")) == 0)
						bookInfo.iFormat = "txt";
					else
						bookInfo.iFormat = "epub";
					if(item.getString("status").equalsIgnoreCase("1"))
						bookInfo.iStatus = "完本";
					else
						bookInfo.iStatus = "连载";
					bookInfo.iPrice = item.optString("price", "");
					bookInfo.iOrderUrl = item.optString("toOrderUrl", "");
					bookInfo.iDownUrl = item.optString("bookUrl", "");
					bookInfo.iSameReadlist = new ArrayList();
					// When readList exists, the list starts with a non-clickable header item of
					// view type 0, followed by one view-type-1 item per similar book; without
					// readList it stays empty.
					JSONArray readlist = item.optJSONArray("readList");
					if(readlist != null) {
						BookMeta.MYdxBookDetailInfo similarBook = new BookMeta.MYdxBookDetailInfo();
						similarBook.iName = "同类书籍推荐";
						similarBook.setViewType(0);
						similarBook.setClickable(false);
						bookInfo.iSameReadlist.add(similarBook);
						for(int cnt = 0; cnt < readlist.length(); cnt++) {
							item = readlist.getJSONObject(cnt);
							similarBook = new BookMeta.MYdxBookDetailInfo();
							similarBook.iName = item.optString("showName", "");
							similarBook.iId = item.optLong("bid", 0);
							similarBook.iOrgId = item.optLong("id", similarBook.iId);
							similarBook.setViewType(1);
							bookInfo.iSameReadlist.add(similarBook);
						}
					}
					if(iObserver != null) {
						iObserver.OnNewDataArrived(requestId, error, bookInfo);
					}
				}
			} catch (Exception e) {
				error = -1;
			}
		}
		return error;
	}
	
	/**
	 * extData has to be the MRequestCharpterListExtData attached by GetCharpterList, since a
	 * failed cast is caught as -1; success false or a failed chapter parse also returns -1 without
	 * calling the observer.
	 */
	private int ParseCharpterListData(int requestId, String contents, Object extData) {
		int error = -1;
		if(contents != null && contents.length() > 0) {
			int totalCount = 0;
			try {
				JSONObject jObj = new JSONObject(contents);
				if(jObj.getBoolean("success")) {
					jObj = jObj.getJSONObject("data");
					YdxBookstore$MRequestCharpterListExtData rqcd = (YdxBookstore$MRequestCharpterListExtData)extData;
					// Page 3 gives beginIndex (3-1)*10 = 20, which undoes the page computation in
					// GetCharpterList.
					int beginIndex = (rqcd.iPageId-1)*10;// 每页10个章节
					List contentList = null;
					BookMeta.MYdxBookDetailInfo bookInfo = new BookMeta.MYdxBookDetailInfo();		
					totalCount = jObj.getInt("totalCount");
					bookInfo.iCharpterCount = totalCount;
					contentList = new ArrayList();
					// The observer gets the chapters in a detail object whose chapter count is the
					// server's total, plus the background flag and the first index so the caller
					// can place this page.
					if(ParseBookContent(beginIndex, jObj, contentList)) {
						bookInfo.iContentList = contentList;
						if(iObserver != null)
							iObserver.OnNewDataArrived(requestId, 0, bookInfo, rqcd.iBackground, beginIndex);
						error = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return error;
	}
	
	/**
	 * Appends one entry per element of the content array, numbered from beginIndex. A missing or
	 * empty array returns true with nothing added, while a bad element returns false and leaves
	 * the entries added before it in the list.
	 */
	public static boolean ParseBookContent(int beginIndex, JSONObject contents, List bookContent) {
		try {
			JSONArray charpters = contents.optJSONArray("content");
			if(charpters != null && charpters.length() > 0) {
				for(int index = 0; index < charpters.length(); ++index) {
					JSONObject item = charpters.getJSONObject(index);
					BookMeta.MBookContent charpter = new BookMeta.MBookContent();
					charpter.iCharpterNum = beginIndex + index;
					charpter.iName = item.getString("name");
					charpter.iCharpterId = item.getInt("id");
					charpter.iUrl = item.optString("url", "");
					boolean fee = item.getBoolean("fee");
					// When fee is false the price text is the free label; paid chapters get an
					// empty string.
					if(!fee) {
						charpter.iPrice = "(免费)";
					}else {
						charpter.iPrice = "";
					}
					bookContent.add(charpter);
				}
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Three outcomes reach the observer directly, all under KRequestId_CharpterDetail: the
	 * decrypted text with result 0, a payment prompt with Integer.MAX_VALUE or MAX_VALUE-1, and
	 * Integer.MIN_VALUE for code 2. In those cases 0 is returned so onComplete stays silent; other
	 * failures return -1.
	 */
	private int ParseCharpterDetailData(int requestId, String contents, Object extData, boolean defaultBackGround) {
		int error = 0;
		if(contents != null && contents.length() > 0) {
			try {
				JSONObject detail = new JSONObject(contents);
				if(detail.getBoolean("success")) {
					JSONObject charpter = detail.optJSONObject("data");
					if(charpter != null) {
						if(iSharedContent == null)
							iSharedContent = new StringBuilder();
						iSharedContent.setLength(0);
						String temp = charpter.optString("name", "");
						if(temp.length() > 0) {
							iSharedContent.append(charpter.optString("name", ""));
							iSharedContent.append('\n');
						}
						// 章节内容用书籍密钥解密
						String content = charpter.optString("content", "");
						// getBytes with ISO-8859-1 turns each char of the string into one byte,
						// and the decrypted bytes become text again in the platform default
						// charset; the key is the one stored by the latest accepted
						// GetCharpterDetail.
						String destContent = new String(Encryptor.decrypt(content.getBytes("ISO-8859-1"), 
								Encryptor.decodeKey(sEncryptKey)));
						iSharedContent.append(destContent);
						List textList = new ArrayList(1);
						textList.add(iSharedContent);
						if(iObserver != null) {
							// defaultBackGround, true for the ByOrder id, is passed after extData.
							iObserver.OnNewDataArrived(KRequestId_CharpterDetail, error, textList, extData, defaultBackGround);
						}
					} else {
						error = -1;
					}
				} else {
					int errorSem = detail.getInt("code");
					if (errorSem == 1) {
						JSONObject data = detail.optJSONObject("data");
						int payType = data.getInt("type");
	
						// btn1, btn2 and msg are required, so a reply missing any of them fails
						// with -1 and no payment prompt is sent.
						YdxBookstore$MYdxTempParam.GOrderBtn1 = data.getString("btn1");
						YdxBookstore$MYdxTempParam.GOrderBtn2 = data.getString("btn2");
						YdxBookstore$MYdxTempParam.GOrderMsg = data.getString("msg");
						YdxBookstore$MYdxTempParam.GRechargeTip = data.optString("rechargeTip", "");
						YdxBookstore$MYdxTempParam.GOrderPrice = data.optDouble("price", 0);
						int payResult;
						// Type 1 or 3 stores orderUrl and reports Integer.MAX_VALUE; any other
						// type stores rechargeUrl and reports Integer.MAX_VALUE-1.
						if (payType == 1 || payType == 3) {
							YdxBookstore$MYdxTempParam.GOrderChapterUrl = data.getString("orderUrl");
							payResult = Integer.MAX_VALUE;
						} else {
							YdxBookstore$MYdxTempParam.GRechargeUrl = data.getString("rechargeUrl");
							payResult = Integer.MAX_VALUE-1;
						}
						if (iObserver != null) {
							iObserver.OnNewDataArrived(KRequestId_CharpterDetail, payResult, null, extData);
						}	
					} else if(errorSem == 2) {
						if(iObserver != null) {
							iObserver.OnNewDataArrived(KRequestId_CharpterDetail, Integer.MIN_VALUE, null, extData);
						}	
					}else {
						error = -1;
					}
				}
			} catch (Exception e) {
				error = -1;
				e.printStackTrace();
			}
		}else {
			error = -1;
		}
		return error;
	}
	
	/**
	 * Reads exactly count entries from banners, so an array shorter than count throws and gives
	 * -1, and a zero or missing count returns -1 without reading the array. The requestId passed
	 * in is KRequestId_RecBanner whatever the banner type.
	 */
	private int ParseRecBannerData(int requestId, String contents) {
		int error = -1;
		if (contents != null && contents.length() > 0) {
			try {
				JSONObject bannerJo = new JSONObject(contents);
				int count = bannerJo.optInt("count", 0);
				if(count <= 0) {
					return error;
				}
				JSONArray bannerJa = bannerJo.getJSONArray("banners");
				List banners = new ArrayList(count);
				for(int i = 0; i < count; ++i) {
					DataMeta.MRecBanner banner = new DataMeta.MRecBanner();
					JSONObject bannerInfo = bannerJa.getJSONObject(i);
					// bid and id default to 0 and bookstore to 3, while ad_url, ad_type,
					// banner_url and cover_url are required.
					banner.iId = bannerInfo.optLong("bid", 0);
					banner.iOrgId = bannerInfo.optLong("id", 0);
					banner.iName = bannerInfo.optString("name");
					banner.iAdUrl = bannerInfo.getString("ad_url");
					banner.iAdType = bannerInfo.getInt("ad_type");
					banner.iSubType = bannerInfo.optInt("subType", 0);
					banner.iBannerUrl = bannerInfo.getString("banner_url");
					banner.iBookCoverUrl = bannerInfo.getString("cover_url");
					banner.iRecDesc = bannerInfo.optString("description");
					banner.iRecWord = bannerInfo.optString("words");
					banner.iBookStore = bannerInfo.optInt("bookstore", 3);
					banners.add(banner);
				}
				iObserver.OnNewDataArrived(requestId, 0, banners);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			error = 0;
		}
		return error;
	}
}
