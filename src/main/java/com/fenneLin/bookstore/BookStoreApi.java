/*
 * Sends the book store's HTTP requests and turns the JSON or page-text replies into book, chapter,
 * album, keyword and category objects for callers. Each fetch, post or login method stores the
 * caller's DataCallback in pendingCallbacks under a fixed request id, builds a URL, and submits a
 * DownloadTask with this object as listener. When DownloadManager calls onComplete, the callback
 * is taken out of the map, kept in the callback field, and the response is routed by request id to
 * a parser that reports through callback.OnNewDataArrived. Paging offsets (recState, albumState,
 * RankingOffset, RecOffset, KeywordOffsets) and the login, order and buy JSON in LoginState carry
 * state from one request to the next. A parser returns 0 once it has reported; any other value is
 * forwarded by onComplete as a status with null data.
 */
package com.fenneLin.bookstore;

import android.util.DisplayMetrics;

import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookMeta.MCmccBookDetailInfo;
import com.fenneLin.callback.DataCallback;
import com.fenneLin.cache.AppConfig;
import com.fenneLin.cache.ReaderStorage;
import com.fenneLin.download.DownloadRecord;
import com.fenneLin.net.DownloadListener;
import com.fenneLin.net.DownloadManager;
import com.fenneLin.net.DownloadTask;
import com.fenneLin.net.RequestMethod;
import com.fenneLin.net.UrlCoder;
import com.fenneLin.stats.ChargeStat;
import com.fenneLin.stats.StatLogger;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.StringUtil;
import com.fenneLin.utils.Tracer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the DownloadListener of every task it submits, so every reply comes back through
 * onComplete on this object; request ids are fixed integers, and the same id is used both to file
 * the callback and to pick the parser.
 */
public class BookStoreApi implements DownloadListener {
	
	/**
	 * Maps a boxed request id to the DataCallback waiting for it; onComplete removes the entry,
	 * and a new request under the same id replaces an unfinished one's callback because most
	 * senders remove and then put.
	 */
	private HashMap pendingCallbacks;
	/**
	 * Scratch value that each sender overwrites before filing its callback and building its task,
	 * so it is only meaningful inside the method that set it.
	 */
	private int requestId;
	/**
	 * Set by onComplete to the callback just removed from pendingCallbacks; every parser and
	 * onVerifyCodeResult reads this field, so they work only while a reply is being handled.
	 */
	private DataCallback callback;
	/**
	 * Paging cursor for fetchRecommend (request 28); parseBookPageWithIds stores the server's
	 * offset here and fetchRecommend resets it to 0 when noIntro is true.
	 */
	RecPageState recState = new RecPageState();
	/**
	 * Paging cursor for fetchAlbumList (request 15), written by parseAlbumList from the reply's
	 * "offset" field.
	 */
	AlbumPageState albumState = new AlbumPageState();
	RankPageState rankingState = new RankPageState();
	WordPageState wordState = new WordPageState();
	/**
	 * Reused by appendChapterContent for every chapter; the same builder is placed in the result
	 * lists of requests 6, 8, 31, 27 and 302, so its text is replaced when the next chapter is
	 * decoded.
	 */
	private StringBuilder contentBuffer = null;
	
	/**
	 * Created on first getInstance call and dropped by release.
	 */
	private static BookStoreApi instance;
	
	/**
	 * Number of items asked for per page by most list requests; set once from screen density in
	 * the constructor.
	 */
	private int pageSize;
	/**
	 * Smaller page size used by fetchRecommend and fetchHotKeywords.
	 */
	private int recPageSize;
	
	public BookStoreApi()
	{
		pendingCallbacks = new HashMap();
		// Denser screens fetch more items per page: low gives 10/10, medium 15/10, high 20/12, and
		// any other density value, including those above high, gives 20/15 for
		// pageSize/recPageSize.
		switch(DeviceInfo.DefaultDisplayMetrics().densityDpi)
		{
		case DisplayMetrics.DENSITY_LOW:
			pageSize = 10;
			recPageSize = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			pageSize = 15;
			recPageSize = 10;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			pageSize = 20;
			recPageSize = 12;
			break;
		default:
			pageSize = 20;
			recPageSize = 15;
			break;
		}
	}
	/**
	 * Lazily creates the shared instance; after release the next call builds a fresh one with new
	 * recState and albumState cursors.
	 */
	public static BookStoreApi getInstance()
	{
		if(instance == null)
			instance = new BookStoreApi();
		return instance;
	}
	// returns a list of BookGroup
	public static List parseBookList(int aFlag, String aData)
	{
		// Builds a list of BookGroup from one of two reply shapes chosen by aFlag; any JSON error,
		// such as a book entry missing a required fillBookInfo field, discards everything and
		// returns null.
		try
		{
			List books = new ArrayList();
			// A non-zero flag means a single object whose "books" array becomes one group, named
			// from the optional "activity" object; zero means a top-level array of group objects.
			if(aFlag != 0)
			{
				JSONObject json = new JSONObject(aData);
				JSONArray dbooks = json.optJSONArray("books");
				// Without a "books" array the single-object form yields null instead of an empty
				// list, which the dispatch methods treat as failure.
				if(dbooks == null)
					return null;
				BookGroup g = new BookGroup();
				g.books = new ArrayList(); 
				int bcount = dbooks.length();
				for(int j=0; j<bcount; ++j)
				{
					JSONObject book = dbooks.getJSONObject(j);
					BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
					fillBookInfo(book, bsi);
					g.books.add(bsi);
				}
				// Group name and description stay unset when there is no "activity" object.
				JSONObject jobj = json.optJSONObject("activity");
				if(jobj != null)
				{
					g.name = jobj.optString("name", null);
					g.description  = jobj.optString("description", null);
				}
				books.add(g);
			}
			else
			{
				// Walks the array in order and stops at the first group that has no "books" array,
				// so groups after it are never read.
				JSONArray jarray = new JSONArray(aData);
				for(int i=0; i<jarray.length(); ++i)
				{
					JSONObject group = jarray.getJSONObject(i);
					JSONArray groupBooks = group.optJSONArray("books");
					// A group whose "books" array is present but empty is still added, with its
					// books list left at BookGroup's default.
					if(groupBooks != null)
					{
						BookGroup g = new BookGroup();
						g.name = group.optString("name", "");
						g.id = group.optInt("id", 0);
						g.style = group.optInt("style", 0);
						g.description = group.optString("description", null);
						// The "description" key takes priority; "recommendWords" is used only when
						// "description" is absent, and "" when both are.
						if(g.description == null)
							g.description = group.optString("recommendWords", "");
						
						int bcount = groupBooks.length();
						if(bcount>0)
						{
							g.books = new ArrayList();
							for(int j=0; j<bcount; ++j)
							{
								JSONObject book = groupBooks.getJSONObject(j);
								BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
								fillBookInfo(book, bsi);
								g.books.add(bsi);
							}
						}
						books.add(g);
					}
					else break;
				}
			}
			return books;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Parses recommendation groups. With aFlag 0 the reply is an array whose leading groups carry
	 * "recommends"; their name, id and description go to outParams[0], and a "catalog" array goes
	 * to outParams[1]. With any other flag the reply is one group object. isAlias false replaces a
	 * type-0 book's intro with "long_sub_title". Returns null on any error, including a group
	 * without an integer "id".
	 */
	public static List parseRecommendList(int aFlag, boolean isAlias, String aData, Object[] outParams)
	{
		try
		{
			ArrayList groups = new ArrayList();
			List outGroupInfos = null;
			List catalogs = null;
			JSONArray groupArray = null;
			// Array form: header data is taken from groups that have "recommends", while the book
			// groups themselves come from the first "recommends" array found, or from the whole
			// array when none has one.
			if(aFlag == 0)
			{
				JSONArray jarray = new JSONArray(aData);
				for(int i=0; i<jarray.length(); ++i)
				{
					JSONObject group = jarray.getJSONObject(i);
					JSONArray dbooks = group.optJSONArray("recommends");
					// Header scanning stops at the first group without "recommends", as in
					// parseBookList.
					if(dbooks == null)
						break;
					String name = group.optString("name", "");
					int id = group.optInt("id", 0);
					String desc = group.optString("description", "");
					Map grouInfo = new HashMap();
					grouInfo.put("name", name);
					grouInfo.put("id", id);
					grouInfo.put("desc", desc);
					if(outGroupInfos == null)
						outGroupInfos = new ArrayList();
					outGroupInfos.add(grouInfo);
					// Only the first group's "recommends" array is kept as the source of book
					// groups; later ones add header info only.
					if(groupArray == null)
						groupArray = group.optJSONArray("recommends");
					JSONArray dcatalog = group.optJSONArray("catalog");
					if(dcatalog != null)
					{
						// A new catalog list is started for each group that has "catalog", so only
						// the last such group's catalog reaches outParams[1]; its first entry
						// holds just the catalog name, the rest hold id and name.
						catalogs = new ArrayList();
						Map catalogTitle = new HashMap();
						catalogTitle.put("name", group.optString("catalogName"));
						catalogs.add(catalogTitle);
						int catalogCount = dcatalog.length();
						for(int k=0; k<catalogCount; ++k)
						{
							JSONObject catalog = dcatalog.getJSONObject(k);
							Map catalogInfo = new HashMap();
							catalogInfo.put("id", catalog.optInt("id"));
							catalogInfo.put("name", catalog.optString("name"));
							catalogs.add(catalogInfo);
						}
					}
				}
				// Falls back to treating the top-level array itself as the group list when no
				// group had "recommends".
				if(groupArray == null)
					groupArray = jarray;
			}
			else
			{
				// Single-object form is wrapped in a one-element array so the loop below handles
				// both forms the same way.
				JSONObject ojson = new JSONObject(aData);
				groupArray = new JSONArray();
				groupArray.put(0, ojson);
			}
			if(groupArray != null)
			{
				for(int i=0; i<groupArray.length(); ++i)
				{
					JSONObject group = groupArray.getJSONObject(i);
					BookGroup g = new BookGroup();
					g.name = group.optString("name", "");
					// "id" is required here (getInt), unlike parseBookList, so a group without it
					// makes the whole call return null.
					g.id = group.getInt("id");
					g.style = group.optInt("style", 0);
					g.description = group.optString("recommendWords");
					JSONArray dbooks = group.optJSONArray("books");
					if(dbooks != null)
					{
						g.books = new ArrayList();
						for(int j=0; j<dbooks.length(); ++j)
						{
							JSONObject book = dbooks.getJSONObject(j);
							BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
							// Entry "type" selects the layout: 0, the default, is a full book; 1
							// and 2 are read from other keys and tagged with itemKind
							// Integer.MAX_VALUE and Integer.MAX_VALUE-1 so they can be told apart
							// from books; any other type is added as an empty MBookSimpleInfo.
							int type = book.optInt("type", 0);
							if(type == 0)
							{
								fillBookInfo(book, bsi);
								// Unless isAlias is set, the intro taken by fillBookInfo is
								// replaced by "long_sub_title", which becomes "" when that key is
								// absent.
								if(!isAlias)
									bsi.intro = book.optString("long_sub_title");
							}
							else if(type == 1)
							{
								// Type 1 entries take bid from "id" and store "count" in
								// chapterCount.
								bsi.bid = book.getInt("id");
								bsi.name = book.getString("name");
								bsi.intro = book.optString("remarks");
								bsi.chapterCount = book.getInt("count");
								bsi.itemKind = Integer.MAX_VALUE;
							}
							else if(type == 2)
							{
								// Type 2 entries require bid, name, ad_type and banner_url;
								// bookstore defaults to 1 and score comes from "scale", defaulting
								// to 0.5.
								bsi.bid = book.getLong("bid");
								bsi.id = book.optLong("bannerId", 0);
								bsi.name = book.getString("name");
								bsi.itemKind = Integer.MAX_VALUE-1;
								bsi.viewType = book.getInt("ad_type");
								bsi.bigCoverUrl = book.getString("banner_url");
								bsi.adUrl = book.optString("ad_url");
								bsi.bookstore = book.optInt("bookstore", 1);
								bsi.score = (float)book.optDouble("scale", 0.5);
							}
							g.books.add(bsi);
						}
					}
					groups.add(g);
				}
			}
			// When given, outParams needs at least two slots; both stay null for the single-object
			// form.
			if(outParams != null)
			{
				outParams[0] = outGroupInfos;
				outParams[1] = catalogs;
			}
			return groups;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses a "choiceNavigation" array into BookGroups, each with its own books; null or empty
	 * input and any missing required key (id, name, count, promotion_words, and per book bid,
	 * name, author, introduction, status, click_count, current_chapter) return null.
	 */
	public static List parseChoiceNavigation(String aData, boolean preferBigCover)
	{
		try
		{
			if(aData != null && aData.length()>0)
			{
				JSONObject json = new JSONObject(aData);
				JSONArray choiceNavigation = json.getJSONArray("choiceNavigation");
				int count = choiceNavigation.length();
				List out = new ArrayList(count);
				
				for(int i=0; i<count; ++i)
				{
					BookGroup g = new BookGroup();
					JSONObject cn = choiceNavigation.getJSONObject(i);
					g.id = cn.getInt("id");
					g.name = cn.getString("name");
					g.count = cn.getInt("count");
					g.description = cn.getString("promotion_words");
					g.oriPub = cn.optString("ori_pub");
					JSONArray bookJsons = cn.optJSONArray("bookJsons");
					if(bookJsons != null)
					{
						int BCount = bookJsons.length();
						if(BCount>0)
						{
							g.books = new ArrayList(BCount);
							for(int j=0; j<BCount; ++j)
							{
								BookMeta.MBookSimpleInfo bookInfo = new BookMeta.MBookSimpleInfo();
								JSONObject bookJson = bookJsons.getJSONObject(j);
								bookInfo.bid = bookJson.getInt("bid");
								bookInfo.id = bookJson.optLong("id", 0);
								bookInfo.name = bookJson.getString("name");
								bookInfo.author = bookJson.getString("author");
								// preferBigCover routes the cover through toThumbUrl, which
								// rewrites a small-cover name to the large one; otherwise the URL
								// is only encoded.
								if(preferBigCover)
									bookInfo.coverUrl = toThumbUrl(bookJson.optString("cover_url"));
								else bookInfo.coverUrl = UrlCoder.encode(bookJson.optString("cover_url"), "UTF-8");
								bookInfo.intro = bookJson.getString("introduction");
								bookInfo.status = bookJson.getString("status");
								bookInfo.clickCount = bookJson.getLong("click_count");
								bookInfo.chapterCount = bookJson.getInt("current_chapter");
								bookInfo.category = bookJson.optString("category");
								bookInfo.subTitle = bookJson.optString("sub_title");
								bookInfo.bookstore = bookJson.optInt("bookstore", 1);
								g.books.add(bookInfo);
							}
						}
					}
					out.add(g);
				}
				return out;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Converts an array of book objects with the same keys as fillBookInfo, except that
	 * "introduction" is required; returns null for a null or empty array and silently for any bad
	 * entry.
	 */
	private List parseBookArray(JSONArray aArray)
	{
		if(aArray != null)
		{
			int count = aArray.length();
			if(count>0)
			{
				try
				{
					List out = new ArrayList(count);
					for(int i=0; i<count; ++i)
					{
						BookMeta.MBookSimpleInfo bookInfo = new BookMeta.MBookSimpleInfo();
						JSONObject bookJson = aArray.getJSONObject(i);
						bookInfo.id = bookJson.optLong("id");
						bookInfo.bid = bookJson.getLong("bid");
						bookInfo.name = bookJson.getString("name");
						bookInfo.author = bookJson.getString("author");
						bookInfo.coverUrl = UrlCoder.encode(bookJson.getString("smallCoverLogo"), "UTF-8");
						bookInfo.bigCoverUrl = UrlCoder.encode(bookJson.getString("bigCoverLogo"), "UTF-8");
						bookInfo.intro = bookJson.getString("introduction");
						bookInfo.status = bookJson.getString("status");
						bookInfo.clickCount = bookJson.getLong("click_count");
						bookInfo.chapterCount = bookJson.getInt("current_chapter");
						bookInfo.category = bookJson.optString("category");
						bookInfo.wordCount = bookJson.optString("word_count");
						bookInfo.subTitle = bookJson.optString("sub_title");
						bookInfo.bookstore = bookJson.optInt("bookstore", 1);
						bookInfo.score = (float)bookJson.optDouble("score", 4);
						bookInfo.setViewType(1);
						out.add(bookInfo);
					}
					return out;
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	/**
	 * Extracts key/value pairs from a page by walking a list of pattern lines.
	 * A line without ':' names the next key (or, when empty, stores the current value);
	 * a line "flags(n):a[<or>]b" searches forward, or backward when the flags contain 'l'.
	 */
	public static Map parseDelimitedFields(int aFlag, String aData, String[] aRegex)
	{
		// Null or empty page text yields null rather than an empty map.
		if(aData == null || aData.length()<=0)
			return null;
		HashMap values = new HashMap();
		// With no patterns given, flags 303 and 305 use AppConfig.VCODE_FIELD_PATTERNS; other
		// flags leave aRegex null.
		if(aRegex == null)
		{
			switch(aFlag)
			{
			case 303:
			case 305:
				aRegex = AppConfig.VCODE_FIELD_PATTERNS;
				break;
			default:
				aRegex = null;
				break;
			}
		}
		// vStart is the index where the current value starts and vEnd the index of its last
		// character, both in the current data; 0 also means unset, and vNextMatch marks that a
		// failed search skipped to this key's closing line.
		int vStart = 0;
		int vEnd = 0;
		String key = "";
		boolean vNextMatch = false;
		int regexCount = aRegex.length;
		// data shrinks after each stored value, so later searches start past text already
		// consumed.
		String data = aData;
		for(int idx=0; idx<regexCount; ++idx)
		{
			// Each pattern line is split at its first ':' only; the flags are on the left and the
			// search text on the right.
			String[] arr = splitKeyValue(aRegex[idx]);
			// A line without ':' is control: non-empty text names the key for the following
			// searches, and an empty line ends that key's block.
			if(arr.length == 1)
			{
				if(arr[0].length()>0)
				{
					key = arr[0];
				}
				else if(vNextMatch)
				{
					// Closing line reached after a failed search: state is cleared and nothing is
					// stored for this key.
					vEnd = 0;
					vNextMatch = false;
					vStart = 0;
				}
				else if(vStart != 0 || vEnd != 0)
				{
					// Example: data `<a href="/x?y">` with "s:href=\"" sets vStart 9 and "e:\""
					// sets vEnd 12, so the empty line stores substring(9, 13) = "/x?y"; if no end
					// was found (vStart > vEnd) the value runs to the end of data.
					String value;
					if(vStart>vEnd)
					{
						value = data.substring(vStart);
					}
					else
					{
						value = data.substring(vStart, vEnd+1);
					}
					values.put(key, value);
					// Drops everything up to and including vEnd; in the example data becomes `">`,
					// and both positions are reset for the next key.
					vEnd++;
					data = data.substring(vEnd);
					vEnd = 0;
					vStart = 0;
				}
			}
			else if(arr.length>1)
			{
				// A flag string without 'l' searches forward from vStart; with 'l' it searches
				// backward from vEnd.
				boolean end = arr[0].indexOf('l') == -1;
				int vFound = arr[0].indexOf('(');
				int vSubIndex = 0;
				if(vFound != -1)
				{
					// "(n)" in the flags limits the search window to n characters: forward it ends
					// at vStart+n, backward it starts at vEnd-n; for example "e(5)" looks for the
					// end text only in the next five characters.
					vSubIndex = Integer.parseInt(arr[0].substring(vFound+1, arr[0].indexOf(')')));
				}
				int vMatchLen = 0;
				if(end)
				{
					// Alternatives are separated by the literal "[<or>]" and tried in order; the
					// first one found wins and its length is remembered.
					String[] enders = arr[1].split("\\[<or>\\]");
					int len = enders.length;
					for(int i=0; i<len; ++i)
					{
						String ender = enders[i];
						if(vSubIndex>0)
						{
							// The window is cut to data's length, so a window past the end just
							// searches to the end.
							int vLimit = Math.min(vStart+vSubIndex, data.length());
							vFound = data.substring(0, vLimit).indexOf(ender, vStart);
						}
						else if(vEnd>0)
						{
							vFound = data.substring(0, vEnd).indexOf(ender, vStart);
						}
						else
						{
							vFound = data.indexOf(ender, vStart);
						}
						if(vFound != -1)
						{
							vMatchLen = ender.length();
							// A match found beyond an already set end is treated as not found.
							if(vEnd != 0 && vFound>vEnd)
								vFound = -1;
							break;
						}
					}
				}
				else
				{
					// Backward search mirrors the forward loop over alternatives.
					String[] lasters = arr[1].split("\\[<or>\\]");
					int len2 = lasters.length;
					for(int i=0; i<len2; ++i)
					{
						String laster = lasters[i];
						if(vSubIndex>0)
						{
							int vFrom = Math.max(vEnd-vSubIndex, 0);
							// lastIndexOf runs on a substring, so vFrom is added back to turn the
							// result into an index in data; the window includes the character at
							// vEnd.
							vFound = data.substring(vFrom, vEnd+1).lastIndexOf(laster);
							if(vFound != -1)
							{
								vMatchLen = laster.length();
								vFound = vFound + vFrom;
								break;
							}
						}
						else
						{
							// Without a window, the search goes backward starting at vEnd; with
							// vEnd still 0 only position 0 can match.
							vFound = data.lastIndexOf(laster, vEnd);
							if(vFound != -1)
							{
								vMatchLen = laster.length();
								break;
							}
						}
					}
				}
				// On a miss the flags decide: 'f' ends parsing and returns what was collected so
				// far, 'o' marks the search as optional and leaves state unchanged, and anything
				// else abandons this key.
				if(vFound == -1)
				{
					// 'f' returns the values found so far; later keys in the pattern list are
					// never tried.
					if(arr[0].indexOf('f') != -1)
						return values;
					if(arr[0].indexOf('o') == -1)
					{
						// skip to the empty line that closes this key's patterns
						while(idx<regexCount-1 && aRegex[idx].length()>0)
							++idx;
						// Skips ahead to this key's empty closing line, then steps back one
						// because the for loop's ++idx lands on it; vNextMatch then makes that
						// line reset state instead of storing a value.
						--idx;
						vNextMatch = true;
					}
				}
				else if(arr[0].charAt(0) == 'e')
				{
					// Flags starting with 'e' set the value's last character just before the
					// match; with 'r' the matched text is kept as part of the value.
					vEnd = vFound-1;
					if(arr[0].indexOf('r') != -1)
						vEnd += vMatchLen;
				}
				else if(arr[0].indexOf('r') == -1)
				{
					// Other flags set the value's start just after the match, so the marker is
					// excluded.
					vStart = vFound+vMatchLen;
				}
				else 
				{
					// With 'r', the value starts at the match itself, so the marker is included.
					vStart = vFound;
				}
			}
		}
		return values;
	}
	/**
	 * Runs when the verify-code picture download (request 30) finishes, whatever its status.
	 */
	private void onVerifyCodeResult(int aFlag, int aResult, Object aPara)
	{
		try {
			// The "hasvisitverifycode" counter decides what requestVerifyCode does next: success
			// sets it to 3, which switches to the answer path (request 31); each failure adds one,
			// so after three failed downloads (0, 1, 2 then 3) the answer path is used as well.
			if(aResult == HttpURLConnection.HTTP_OK)
				LoginState.orderInfo.put("hasvisitverifycode", 3);
			else
			{
				int prepic = LoginState.orderInfo.optInt("hasvisitverifycode",0);
				LoginState.orderInfo.put("hasvisitverifycode", prepic+1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// paras is the {isNeedDelete, aIsIbs} array requestVerifyCode attached to task 30; the
		// order is retried with the callback onComplete just removed.
		Object[] paras = (Object[])aPara;
		fetchOrder(((Boolean)paras[0]).booleanValue(),(Integer)paras[1],callback);
	}
	/**
	 * Rebuilds contentBuffer as the optional title line followed by the decoded chapter text.
	 */
	private void appendChapterContent(String aUtf8Str, String aTitle)
	{
		if(contentBuffer==null)
			contentBuffer = new StringBuilder(aUtf8Str.length());
		else
			contentBuffer.setLength(0);
		// With a null title the buffer holds only the body text, with no leading newline.
		if(aTitle != null)
		{
			contentBuffer.append(aTitle);
			contentBuffer.append('\n');
		}
		// Text is appended only when ccp.a accepts the input; any exception is wrapped in a
		// RuntimeException, which the callers' catch(Exception) blocks still intercept.
		try
		{
			a.a.a.a.a.a.a_2 ccp= new a.a.a.a.a.a.a_2();
			if(ccp.a(aUtf8Str, false))
				contentBuffer.append(ccp.b());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
    /**
     * Appends one ChapterInfo per "chapterList" entry, numbered from aStartIndex; on any error it
     * returns false, but entries added before the error stay in aCpList.
     */
    public static boolean parseChapterList(int aStartIndex, JSONObject aData,List aCpList)
    {
    	try
    	{
    		JSONArray clist = aData.getJSONArray("chapterList");
    		int cCount = clist.length();
    		for(int j=0; j<cCount; ++j)
    		{
    			JSONObject ci = clist.getJSONObject(j);
    			ChapterInfo cp = new ChapterInfo();
    			cp.index =  aStartIndex+ j;
    			cp.name = ci.getString("chapterName");
    			cp.cid = Integer.parseInt(ci.getString("cid"));
    			// feeType "0" gets the "(免费)" tag ("free"); every other value gets an empty tag; a
    			// non-numeric feeType or cid throws and ends the parse.
    			if(Integer.parseInt(ci.getString("feeType")) == 0 )
    				cp.priceTag = "(免费)";
    			else
    				cp.priceTag = "";
    			aCpList.add(cp);
    		}
    		return true;
    	}
    	catch (Exception e) {
    	}
    	return false;
    }
    /**
     * True only for URLs ending in "180240.jpg", the same file-name suffix that toCoverUrl looks
     * for.
     */
    public static boolean isDefaultCover(String aUrl)
    {
    	if(aUrl != null && aUrl.length()>0)
    	{
    		if(aUrl.endsWith("180240.jpg"))
    			return true;
    	}
   		return false;
    }
    /**
     * Fills the standard book fields, throwing JSONException when bid, name, author,
     * smallCoverLogo, bigCoverLogo, status, click_count or current_chapter is missing; bookstore
     * defaults to 1, score to 4, and the view type is set to 1.
     */
    private static void fillBookInfo(JSONObject aBookInfo, MBookSimpleInfo aOutBookInfo) throws JSONException
    {
    	aOutBookInfo.id = aBookInfo.optLong("id");
		aOutBookInfo.bid = aBookInfo.getLong("bid");
		aOutBookInfo.name = aBookInfo.getString("name");
		aOutBookInfo.author = aBookInfo.getString("author");
		aOutBookInfo.coverUrl = UrlCoder.encode(aBookInfo.getString("smallCoverLogo"), "UTF-8");
		aOutBookInfo.bigCoverUrl = UrlCoder.encode(aBookInfo.getString("bigCoverLogo"), "UTF-8");
		aOutBookInfo.intro = aBookInfo.optString("introduction");
		aOutBookInfo.status = aBookInfo.getString("status");
		aOutBookInfo.clickCount = aBookInfo.getLong("click_count");
		aOutBookInfo.chapterCount = aBookInfo.getInt("current_chapter");
		aOutBookInfo.category = aBookInfo.optString("category");
		aOutBookInfo.wordCount = aBookInfo.optString("word_count");
		aOutBookInfo.subTitle = aBookInfo.optString("sub_title");
		aOutBookInfo.bookstore = aBookInfo.optInt("bookstore", 1);
		aOutBookInfo.score = (float)aBookInfo.optDouble("score", 4);
		aOutBookInfo.setViewType(1);
    }
    /**
     * Like parseBookPage, but covers go through toThumbUrl and "cover_url" and "introduction" are
     * optional; returns {count, offset, books}, with only the count set when it is 0 or less, and
     * null on any error.
     */
    private Object[] parseBookPageCover(String aData, String... aTags)
    {
    	String cntName = "count";
		String offsetName = "offset";
		String dataName = "books";
		String holdName = "";
		// Optional tags rename the JSON keys by position: count, offset, data array, then a second
		// "hold" array; omitted tags keep the defaults shown above.
		if(aTags.length>0)
			cntName = aTags[0];
		if(aTags.length>1)
			offsetName = aTags[1];
		if(aTags.length>2)
			dataName = aTags[2];
		if(aTags.length>3)
			holdName = aTags[3];
		// Slot 0 is the count, slot 1 the server offset and slot 2 the book list; slots 1 and 2
		// stay null when the count is 0 or less.
		Object[] result = new Object[3];
		try
		{
			JSONObject json = new JSONObject(aData);
			int BCount = json.getInt(cntName);
			result[0] = BCount;
			// The loop runs "count" times over the data array, so an array shorter than the count
			// throws and the whole result becomes null.
			if(BCount>0)
			{
				result[1] = json.getInt(offsetName);
				JSONArray dbooks = json.getJSONArray(dataName);
				ArrayList books = new ArrayList(BCount);
				// A data key of "recommend_infos" adds a non-clickable header item (view type 0)
				// with the title "similar books" before the books.
				if("recommend_infos".equals(dataName))
				{
					BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
					bsi.setViewType(0);
					bsi.setClickable(false);
					bsi.name = "同类书籍推荐";
					books.add(bsi);
				}
				// Each book needs bid, name, author, status, click_count and current_chapter; the
				// other fields are optional.
				for(int i=0; i<BCount; ++i)
				{
					BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
					JSONObject book = dbooks.getJSONObject(i);
					bsi.bid = book.getLong("bid");
					bsi.id = book.optLong("id", 0);
					bsi.name = book.getString("name");
					bsi.author = book.getString("author");
					bsi.coverUrl = toThumbUrl(book.optString("cover_url"));
					bsi.intro = book.optString("introduction");
					bsi.status = book.getString("status");
					bsi.clickCount = book.getLong("click_count");
					bsi.chapterCount = book.getInt("current_chapter");
					bsi.category = book.optString("category");
					bsi.wordCount = book.optString("word_count");
					bsi.subTitle = book.optString("sub_title");
					bsi.bookstore = book.optInt("bookstore", 1);
					bsi.setViewType(1);
					books.add(bsi);
				}
				// A non-blank hold key appends a second header and the books from that array, read
				// up to "have_read_count" entries.
				if(!StringUtil.isBlank(holdName))
				{
					BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
					bsi.setViewType(0);
					bsi.setClickable(false);
					bsi.name = "阅读过此书的读者还读过";
					books.add(bsi);
					JSONArray rbooks = json.getJSONArray(holdName);
					int readCount = json.getInt("have_read_count");
					for(int i=0; i<readCount; ++i)
					{
						BookMeta.MBookSimpleInfo bsi2 = new BookMeta.MBookSimpleInfo();
						JSONObject book = rbooks.getJSONObject(i);
						bsi2.bid = book.getLong("bid");
						bsi2.id = book.optLong("id", 0);
						bsi2.name = book.getString("name");
						bsi2.author = book.getString("author");
						bsi2.coverUrl = UrlCoder.encode(book.getString("cover_url"), "UTF-8");
						bsi2.intro = book.getString("introduction");
						bsi2.status = book.getString("status");
						bsi2.clickCount = book.getLong("click_count");
						bsi2.chapterCount = book.getInt("current_chapter");
						bsi2.category = book.optString("category");
						bsi2.wordCount = book.optString("word_count");
						bsi2.subTitle = book.optString("sub_title");
						bsi2.bookstore = book.optInt("bookstore", 1);
						bsi2.setViewType(1);
						books.add(bsi2);
					}
				}
				result[2] = books;
				return result;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any parse error replaces the partly filled array with null, so callers never see
			// half a page.
			result = null;
		}
		return result;
    }
    /**
     * Splits at the first ':' only, so text after it may contain colons: "e:a:b" gives {"e",
     * "a:b"}, and "key" gives {"key"}.
     */
    private static String[] splitKeyValue(String aLine)
	{
		int vPos = aLine.indexOf(':');
		String[] vRes = null;
		if(vPos != -1)
		{
			vRes= new String[2];
			vRes[0] = aLine.substring(0, vPos);
			vRes[1] = aLine.substring(vPos+1);
		}
		else
		{
			vRes= new String[1];
			vRes[0] = aLine;
		}
		return vRes;
	}
    /**
     * Same page layout as parseBookPageCover, but "cover_url" and "introduction" are required and
     * covers are only encoded; all callers shown pass no tags, so the default keys apply.
     */
    private Object[] parseBookPage(String aData, String... aTags)
    {
    	String cntName = "count";
		String offsetName = "offset";
		String dataName = "books";
		String holdName = "";
		if(aTags.length>0)
			cntName = aTags[0];
		if(aTags.length>1)
			offsetName = aTags[1];
		if(aTags.length>2)
			dataName = aTags[2];
		if(aTags.length>3)
			holdName = aTags[3];
		Object[] result = new Object[3];
		try
		{
			JSONObject json = new JSONObject(aData);
			int BCount = json.getInt(cntName);
			result[0] = BCount;
			if(BCount>0)
			{
				result[1] = json.getInt(offsetName);
				JSONArray dbooks = json.getJSONArray(dataName);
				ArrayList books = new ArrayList(BCount);
				if("recommend_infos".equals(dataName))
				{
					BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
					bsi.setViewType(0);
					bsi.setClickable(false);
					bsi.name = "同类书籍推荐";
					books.add(bsi);
				}
				for(int i=0; i<BCount; ++i)
				{
					BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
					JSONObject book = dbooks.getJSONObject(i);
					bsi.bid = book.getLong("bid");
					bsi.id = book.optLong("id", 0);
					bsi.name = book.getString("name");
					bsi.author = book.getString("author");
					bsi.coverUrl = UrlCoder.encode(book.getString("cover_url"), "UTF-8");
					bsi.intro = book.getString("introduction");
					bsi.status = book.getString("status");
					bsi.clickCount = book.getLong("click_count");
					bsi.chapterCount = book.getInt("current_chapter");
					bsi.category = book.optString("category");
					bsi.wordCount = book.optString("word_count");
					bsi.subTitle = book.optString("sub_title");
					bsi.bookstore = book.optInt("bookstore", 1);
					bsi.setViewType(1);
					books.add(bsi);
				}
				if(!StringUtil.isBlank(holdName))
				{
					BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
					bsi.setViewType(0);
					bsi.setClickable(false);
					bsi.name = "阅读过此书的读者还读过";
					books.add(bsi);
					JSONArray rbooks = json.getJSONArray(holdName);
					int readCount = json.getInt("have_read_count");
					for(int i=0; i<readCount; ++i)
					{
						BookMeta.MBookSimpleInfo bsi2 = new BookMeta.MBookSimpleInfo();
						JSONObject book = rbooks.getJSONObject(i);
						// Books in the second section take bid through getInt.
						bsi2.bid = book.getInt("bid");
						bsi2.id = book.optLong("id", 0);
						bsi2.name = book.getString("name");
						bsi2.author = book.getString("author");
						bsi2.coverUrl = UrlCoder.encode(book.getString("cover_url"), "UTF-8");
						bsi2.intro = book.getString("introduction");
						bsi2.status = book.getString("status");
						bsi2.clickCount = book.getLong("click_count");
						bsi2.chapterCount = book.getInt("current_chapter");
						bsi2.wordCount = book.optString("word_count");
						bsi2.category = book.optString("category");
						bsi2.subTitle = book.optString("sub_title");
						bsi2.bookstore = book.optInt("bookstore", 1);
						bsi2.setViewType(1);
						books.add(bsi2);
					}
				}
				result[2] = books;
				return result;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
    }
	/**
	 * Extracts a verify-code form with the default patterns for aFlag and reports [picture URL,
	 * submit URL, error message], skipping any that are missing; returns 0 whenever fields could
	 * be extracted, even if nothing was reported.
	 */
	private int parseVcodeForm(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		Map fields = parseDelimitedFields(aFlag, aData,null);
		if(fields != null)
		{
			ArrayList verifyPara = new ArrayList(3);
			String vcodeUrl = (String)fields.get("vcode_url");
			if(vcodeUrl != null)
			{
				// A picture path starting with ".." has those two characters replaced by a fixed
				// base path, so "../x?a&amp;b" becomes base + "/x?a&b"; other paths only get a
				// host prefix, and "&amp;" is unescaped in both.
				if(vcodeUrl.startsWith(".."))
				{
					verifyPara.add("http://wap.cmread.com/iread/wml"+vcodeUrl.substring(2).replaceAll("&amp;", "&"));
				}
				else
					verifyPara.add("http://wap.cmread.com"+vcodeUrl.replaceAll("&amp;", "&"));
			}
			String submitUrl = (String)fields.get("submit_url");
			if(submitUrl != null)
			{
				verifyPara.add("http://wap.cmread.com"+submitUrl.replaceAll("&amp;", "&"));
			}
			
			String errorMsg = (String)fields.get("err_msg");
			if(errorMsg != null)
				verifyPara.add(errorMsg);
			// Fewer than two entries, such as just an error message, produce no callback at all.
			if(verifyPara.size()>=2 && callback != null)
				callback.OnNewDataArrived(aFlag,0,verifyPara);
			// Success here only means the page was parsed; the callback may not have been called.
			return 0;
		}
		return -1;
	}
	/**
	 * Parses search results; a total of 0 or an empty list reports Integer.MIN_VALUE with null
	 * books and the total; any error returns -1 without a callback, and onComplete then reports
	 * -1.
	 */
	private int parseSearchResult(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		
		try
		{
			JSONObject json = new JSONObject(aData);
			// The total comes as a string, so a non-numeric value throws and the call returns -1.
			int bookTotal = Integer.parseInt(json.getString("SearchResultTotalSize"));
			List books = null;
			if(bookTotal > 0)
			{
				JSONArray dbooks = json.getJSONArray("SearchResultList");
				int bcount = dbooks.length();
				if(bcount>0)
				{
					books = new ArrayList(bcount);
					for(int i=0; i<bcount; ++i)
					{
						JSONObject book = dbooks.getJSONObject(i);
						BookMeta.MBookSimpleInfo bsi = new BookMeta.MBookSimpleInfo();
						
						bsi.bid = Integer.parseInt(book.getString("BookId"));
						bsi.name = book.getString("BookName");
						bsi.category = book.getString("BookCategory");
						bsi.author = book.getString("BookAuthor");
						bsi.intro = book.getString("BookBrief");
						// Chapter totals may contain thousands separators: "1,234" becomes 1234
						// before parsing.
						bsi.chapterCount = Integer.parseInt(book.getString("BookChapterTotalSize").replaceAll(",", ""));
						bsi.coverUrl = "http://wap.cmread.com" + book.getString("BookCoverLogo");
						bsi.status = book.getString("BookStatus");
						bsi.bookstore = 1;
						books.add(bsi);
					}
				}
			}
			// Books get bookstore 1 and a host-prefixed cover path; the total is passed as an
			// extra argument.
			if(callback != null)
				callback.OnNewDataArrived(aFlag, books!=null? 0: Integer.MIN_VALUE, books,bookTotal);
			return 0;
		} catch (Exception e) {
		}
		return -1;
	}
	/**
	 * Handles the form-submit reply (request 304): a page containing AppConfig.REDIRECT_FLAG
	 * counts as success with null data.
	 */
	private int handleLoginRedirect(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		if(aData.indexOf(AppConfig.REDIRECT_FLAG) != -1)
		{
			if(callback != null)
				callback.OnNewDataArrived(aFlag, 0,null);
		}
		else
		{
			// Any other page is parsed as a new verify-code form under flag 303, so the callback
			// sees 303 rather than 304.
			parseVcodeForm(303, aData);
		}
		return 0;
	}
	/**
	 * Reports a top-level JSON array as strings; non-string items are converted, and absent ones
	 * become "".
	 */
	private int parseStringArray(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		try
		{
			List strings = new ArrayList();
			JSONArray jarray = new JSONArray(aData);
			for(int i=0; i< jarray.length(); ++i)
			{
				strings.add(jarray.optString(i, ""));
			}
			if(callback != null)
				callback.OnNewDataArrived(aFlag, 0, strings);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Reads only id, bid, bookstore (default 1) and chapterCount; an empty array still reports an
	 * empty list with status 0.
	 */
	private int parseBookInfoList(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		try
		{
			List books = new ArrayList();
			JSONArray jarray = new JSONArray(aData);
			if(jarray.length()>0)
			{
				for(int i=0; i<jarray.length(); ++i)
				{
					JSONObject jobj = jarray.getJSONObject(i);
					MBookSimpleInfo bsi = new MBookSimpleInfo();
					bsi.id = jobj.optLong("id");
					bsi.bid = jobj.optLong("bid");
					bsi.bookstore = jobj.optInt("bookstore", 1);
					bsi.chapterCount = jobj.optInt("chapterCount");
					books.add(bsi);
				}
			}
			if(callback != null)
				callback.OnNewDataArrived(aFlag, 0, books);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Handles request 413; aPara is the {preferBigCover, diffid} array from
	 * fetchSynthesizeRecommendById, whose first element is passed as isAlias and whose second is
	 * returned to the callback as the extra argument.
	 */
	private int dispatchBookList(int aFlag, String aData,Object aPara)
	{
		if(aData == null || aData.length()<=0)
		{
			return -1;
		}
		int aFlag2 = 0;
		boolean isAlias = false;
		if(aPara != null)
		{
			Object[] paras = (Object[])aPara;
			isAlias = (Boolean)paras[0];
			aFlag2 = (Integer)paras[1];
		}
		// Flag 2 selects parseRecommendList's single-object form, so only one group is expected.
		List groups = parseRecommendList(2,isAlias,aData,null);
		if(groups != null && groups.size()>0)
		{
			// Only the first group's books are reported; an empty group reports Integer.MIN_VALUE
			// and still returns 0.
			BookGroup group = (BookGroup)groups.get(0);
			if(group.books != null && group.books.size()>0)
				callback.OnNewDataArrived(aFlag,0,group.books,aFlag2);
			else
				callback.OnNewDataArrived(aFlag,Integer.MIN_VALUE,null,aFlag2);
			return 0;
		}
		else
			return -1;
	}
	/**
	 * Handles request 412; aPara is the Boolean preferBigCover from fetchSynthesizeRecommend, or
	 * false when absent.
	 */
	private int dispatchRecBooks(int aFlag, String aData, Object aPara)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		// This value goes into parseRecommendList's isAlias slot, so false makes each type-0
		// book's intro come from "long_sub_title".
		boolean preferBigCover = aPara != null ? ((Boolean)aPara).booleanValue() : false;
		Object[] outParams = new Object[2];
		List groups = parseRecommendList(0, preferBigCover, aData, outParams);
		if(groups == null)
			return -1;
		// An empty group list reports Integer.MIN_VALUE but still returns 0; outParams carry the
		// group headers and the catalog list.
		if(callback != null)
			callback.OnNewDataArrived(aFlag, groups.size()<=0 ? Integer.MIN_VALUE : 0, groups, outParams[0], outParams[1]);
		return 0;
	}
	/**
	 * Handles activities (414, 415); aPara is the fetch interface from fetchActivities, 0 when
	 * absent.
	 */
	private int dispatchChapterList(int aFlag, String aData, Object aPara)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		int fetchType = aPara != null ? (Integer)aPara : 0;
		List groups = parseBookList(fetchType, aData);
		if(groups == null || groups.size()<=0)
			return -1;
		// 0 reports every group; any other value reports the single group's books plus its
		// description, or Integer.MIN_VALUE when it has none.
		if(fetchType == 0)
			callback.OnNewDataArrived(aFlag, 0, groups);
		else
		{
			BookGroup group = (BookGroup)groups.get(0);
			if(group.books != null && group.books.size()>0)
				callback.OnNewDataArrived(aFlag, 0, group.books, group.description);
			else
				callback.OnNewDataArrived(aFlag, Integer.MIN_VALUE, null);
		}
		return 0;
	}
	/**
	 * Same as dispatchChapterList for the CP book requests 416 and 417, but without the
	 * description argument.
	 */
	private int dispatchBookSublist(int aFlag, String aData, Object aPara)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		int fetchType = aPara != null ? (Integer)aPara : 0;
		List groups = parseBookList(fetchType, aData);
		if(groups == null || groups.size()<=0)
			return -1;
		if(fetchType == 0)
			callback.OnNewDataArrived(aFlag, 0, groups);
		else
		{
			BookGroup group = (BookGroup)groups.get(0);
			if(group.books != null && group.books.size()>0)
				callback.OnNewDataArrived(aFlag, 0, group.books);
			else
				callback.OnNewDataArrived(aFlag, Integer.MIN_VALUE, null);
		}
		return 0;
	}
	/**
	 * Handles chapter (6), order (8) and verify-answer (31) replies; the response is tested for
	 * content, login form, order page and buy page in that order, and all four report under flag
	 * 6.
	 */
	private int parseChargeResponse(int aFlag, String aData, Object aPara, boolean isOrder)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		// paras is {aNotFirstTry or isNeedDelete, cm, third value}; the third value is 0 for
		// chapter requests and aIsIbs for order requests, and the stat reports read it.
		Object[] paras = (Object[])aPara;
		try
		{
			JSONObject json = new JSONObject(aData);
			String content = json.optString("content");
			if(content.length()>0)
			{
				// Only a verify-answer reply (31) that yields content is reported to ChargeStat as
				// type 0.
				if(aFlag == 31)
					ChargeStat.report(DownloadManager.getInstance().getContext(), 0, ((Integer)paras[2]).intValue(), (String)paras[1], "");
				appendChapterContent(content, json.getString("name"));
				List contents = new ArrayList(1);
				contents.add(contentBuffer);
				if(callback != null)
					callback.OnNewDataArrived(6, 0, contents, paras[0], isOrder);
				return 0;
			}
			// A login form is saved for login() to read its field names, and the callback gets
			// Integer.MIN_VALUE.
			if(json.optString("loginSubmitUrl").length()>0)
			{
				LoginState.loginForm = json;
				if(callback != null)
					callback.OnNewDataArrived(6, Integer.MIN_VALUE, null, paras[0]);
				return 0;
			}
			if(json.optString("orderUrl").length()>0)
			{
				// Replacing orderInfo also drops the earlier "hasvisitverifycode" counter unless
				// the reply contains one, so picture retries start again from 0 for each new order
				// page.
				LoginState.orderInfo = json;
				String orderMsg = LoginState.orderInfo.optString("orderMsg").replaceAll("&quot;", "\"");
				LoginState.orderInfo.put("orderMsg", orderMsg);
				String orderUrl = LoginState.orderInfo.optString("orderUrl").replaceAll("&amp;", "&");
				LoginState.orderInfo.put("orderUrl", orderUrl);
				// Status Integer.MAX_VALUE means an order page; data 1 means a verify-code picture
				// must be shown first, and 0 means the order can be placed directly.
				if(LoginState.orderInfo.has("verifyCodePicUrl"))
				{
					// When the third parameter is 20 or more, a type 1 stat is reported before
					// asking again.
					if(((Integer)paras[2]).intValue() >= 20)
						ChargeStat.report(DownloadManager.getInstance().getContext(), 1, ((Integer)paras[2]).intValue(), (String)paras[1], "verify code retry fail");
					callback.OnNewDataArrived(6, Integer.MAX_VALUE, 1, paras[0]);
				}
				else
					callback.OnNewDataArrived(6, Integer.MAX_VALUE, 0, paras[0]);
				return 0;
			}
			// A buy page is saved with "&quot;" unescaped and reported as Integer.MAX_VALUE-1.
			if(json.optString("buyMsg").length()>0)
			{
				Tracer.Log("charge data = " + aData);
				LoginState.buyInfo = json;
				String buyMsg = LoginState.buyInfo.optString("buyMsg").replaceAll("&quot;", "\"");
				LoginState.buyInfo.put("buyMsg", buyMsg);
				if(callback != null)
					callback.OnNewDataArrived(6, Integer.MAX_VALUE-1, null, paras[0]);
				return 0;
			}
		}
		catch (Exception e) {
		}
		// Reached when no known key is present or parsing failed: the body is logged and reported
		// as type 2, URL-encoded, and -1 makes onComplete report failure too.
		GeneralUtil.WriteLogMessage("ydx_dl_log.txt", "\n Json_ParseCharpterData err data is return \n" + aData, true);
		ChargeStat.report(DownloadManager.getInstance().getContext(), 2, ((Integer)paras[2]).intValue(), (String)paras[1], URLEncoder.encode(aData));
		return -1;
	}
	/**
	 * Handles login (302) and SMS login (27) replies with the same content, order and buy branches
	 * as parseChargeResponse, but reporting under 302; it always returns 0 for non-empty input, so
	 * onComplete adds no failure report.
	 */
	private int parseLoginPage(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		// Starts at 1 so that a page with only a cancel URL keeps 1: confirm present gives 0,
		// cancel only gives 1, neither gives -2.
		int result = 1;
		try
		{
			JSONObject json = new JSONObject(aData);
			String content = json.optString("content");
			// Chapter content is reported with status Integer.MAX_VALUE, unlike
			// parseChargeResponse, which uses 0.
			if(content.length()>0)
			{
				appendChapterContent(content, json.getString("name"));
				List contents = new ArrayList(1);
				contents.add(contentBuffer);
				callback.OnNewDataArrived(302, Integer.MAX_VALUE, contents);
			}
			else if(json.optString("orderUrl").length()>0)
			{
				LoginState.orderInfo = json;
				String orderMsg = LoginState.orderInfo.optString("orderMsg").replaceAll("&quot;", "\"");
				LoginState.orderInfo.put("orderMsg", orderMsg);
				String orderUrl = LoginState.orderInfo.optString("orderUrl").replaceAll("&amp;", "&");
				LoginState.orderInfo.put("orderUrl", orderUrl);
				if(LoginState.orderInfo.has("verifyCodePicUrl"))
					callback.OnNewDataArrived(302, 0, 1);
				else
					callback.OnNewDataArrived(302, 0, 0);
			}
			else if(json.optString("buyMsg").length()>0)
			{
				Tracer.Log("charge data = " + aData);
				LoginState.buyInfo = json;
				String buyMsg = LoginState.buyInfo.optString("buyMsg").replaceAll("&quot;", "\"");
				LoginState.buyInfo.put("buyMsg", buyMsg);
				if(callback != null)
					callback.OnNewDataArrived(302, Integer.MAX_VALUE-1, null);
			}
			else
			{
				// 0: monthly subscription confirm, 1: cancel, -2: neither
				String monthUrl = json.optString("NodeMonthConfirmUrl");
				if(monthUrl.length()<=0)
				{
					monthUrl = json.optString("NodeMonthCancelUrl");
					if(monthUrl.length()<=0)
						result = -2;
				}
				else
					result = 0;
				// Relative URLs get the host prefix and absolute ones are kept; "&amp;" becomes
				// "&" in both cases.
				String fullUrl = !monthUrl.startsWith("http://") && !monthUrl.startsWith("https://")
						? "http://wap.cmread.com" + monthUrl.replaceAll("&amp;", "&") : monthUrl.replaceAll("&amp;", "&");
				// A monthly-subscription URL is reported with the 0/1 code, the full URL and the
				// optional description.
				if(result != -2)
				{
					String monthDesc = json.optString("NodeMonthDesc", "");
					callback.OnNewDataArrived(302, result, fullUrl, monthDesc);
				}
				else if(json.optString("loginSubmitUrl").length()>0)
				{
					// Login failure: a missing error message gets a default "please retry" text,
					// and the form is kept for the next login call.
					String errorMsg = json.optString("errorMsg");
					Tracer.Log("登录失败  = " + errorMsg);
					if(errorMsg == null || errorMsg.length()<=0)
						errorMsg = "登录服务异常，请重试";
					LoginState.loginForm = json;
					if(callback != null)
						callback.OnNewDataArrived(302, Integer.MIN_VALUE, errorMsg);
				}
				else if(aFlag == 27)
					callback.OnNewDataArrived(aFlag, 0, null);
				else
					callback.OnNewDataArrived(aFlag, Integer.MAX_VALUE-2, null);
			}
		}
		catch (Exception e) {
			// Parse errors use the same fallback as the last branch: 27 reports success with null
			// data, any other flag Integer.MAX_VALUE-2.
			if(aFlag == 27)
				callback.OnNewDataArrived(aFlag, 0, null);
			else
				callback.OnNewDataArrived(aFlag, Integer.MAX_VALUE-2, null);
		}
		return 0;
	}
	/**
	 * Reports the host-prefixed "postUrl"; a missing key returns -1, which onComplete forwards.
	 */
	private int parsePostUrl(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		Tracer.Log("aData = " + aData);
		try
		{
			String postUrl = new JSONObject(aData).getString("postUrl");
			callback.OnNewDataArrived(aFlag, 0, "http://wap.cmread.com" + postUrl);
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}
	/**
	 * Reports {authorCount, albumCount, category, tags} in that order; on any error it reports -1
	 * itself and returns 0, so no second report follows.
	 */
	private int parseTagsStats(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		try
		{
			JSONObject data = new JSONObject(aData).getJSONObject("data");
			String tags = data.getString("tags");
			String category = data.getString("category");
			int authorCount = data.getInt("authorCount");
			int albumCount = data.getInt("albumCount");
			Object[] stats = {authorCount, albumCount, category, tags};
			callback.OnNewDataArrived(aFlag, 0, stats);
		} catch (Exception e) {
			callback.OnNewDataArrived(aFlag, -1, null);
		}
		return 0;
	}
	/**
	 * The raw reply is cached only after it parsed, so a bad reply never replaces the cached
	 * navigation.
	 */
	private int parseChoicePage(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		List groups = parseChoiceNavigation(aData, true);
		if(groups == null)
			return -1;
		if(callback != null)
			callback.OnNewDataArrived(aFlag, 0, groups);
		ReaderStorage.cacheChoiceNavigation(aData);
		return 0;
	}
	/**
	 * Handles a chapter-list page; aPara is the ChapterPageArgs built by fetchChapterList.
	 */
	private int parseChapterListPage(int aFlag, String aData, Object aPara)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		try
		{
			ChapterPageArgs args = (ChapterPageArgs)aPara;
			// Pages hold 10 chapters, so page 3 starts at index 20, matching fetchChapterList's
			// aChapterID/10+1.
			int startIndex = (args.page - 1) * 10;
			JSONObject json = new JSONObject(aData);
			MCmccBookDetailInfo biDetail = new MCmccBookDetailInfo();
			// "totalSize" may contain commas: "1,024" becomes 1024.
			biDetail.chapterSize = json.getString("totalSize").replaceAll(",", "");
			biDetail.chapterCount = Integer.parseInt(biDetail.chapterSize);
			biDetail.chapters = new ArrayList();
			if(parseChapterList(startIndex, json, biDetail.chapters))
			{
				callback.OnNewDataArrived(aFlag, 0, biDetail, args.withContents, startIndex);
				return 0;
			}
		} catch (Exception e) {
		}
		return -1;
	}
	/**
	 * Parses two levels of categories; deeper "sub_categories" are not read, and any missing id,
	 * name or type fails the whole call.
	 */
	private int parseCategories(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
		{
			return -1;
		}
		try
		{
			JSONObject json = new JSONObject(aData);
			JSONArray jcategories = json.getJSONArray("categories");
			int categoryCount = jcategories.length();
			List categories = new ArrayList(categoryCount);
			for(int i=0; i< categoryCount; ++i)
			{
				CategoryInfo ci = new CategoryInfo();
				JSONObject jcata = jcategories.getJSONObject(i);
				ci.id = jcata.getInt("id");
				ci.name = jcata.getString("name");
				ci.type = jcata.getInt("type");
				JSONArray jsatas = jcata.optJSONArray("sub_categories");
				if(jsatas != null)
				{
					int subCataCount = jsatas.length();
					if(subCataCount>0)
					{
						ci.subCategories = new ArrayList(subCataCount);
						for(int j=0; j<subCataCount; ++j)
						{
							CategoryInfo subCi = new CategoryInfo();
							JSONObject jsubcata = jsatas.getJSONObject(j);
							subCi.id = jsubcata.getInt("id");
							subCi.name = jsubcata.getString("name");
							subCi.type = jsubcata.getInt("type");
							ci.subCategories.add(subCi);
						}
					}
				}
				categories.add(ci);
			}
			if(callback != null)
				callback.OnNewDataArrived(aFlag, 0, categories);
			return 0;
		} 
		catch (Exception e) {
		}
		return -1;
	}
	/**
	 * Handles request 408; a count of 0 or less returns Integer.MIN_VALUE, which onComplete
	 * reports as the end of the list.
	 */
	private int parseCustomCategoryBooks(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		Object[] books = parseBookPage(aData);
		if(books != null)
		{
			int BCount = (Integer)books[0];
			if(BCount<=0)
				return Integer.MIN_VALUE;
			else
			{
				// RankingOffset is shared by requests 10, 16, 408 and 409, so paging one of these
				// lists moves the cursor the others send.
				RankingOffset.offset = (int)(Integer)books[1];
				if(callback != null)
					callback.OnNewDataArrived(aFlag, 0, books[2]);
				return 0;
			}
		}
		return -1;
	}
	/**
	 * Same as parseCustomCategoryBooks, for author books (409).
	 */
	private int parseRankingBooks(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		Object[] books = parseBookPage(aData);
		if(books != null)
		{
			int BCount = (Integer)books[0];
			if(BCount<=0)
				return Integer.MIN_VALUE;
			else
			{
				RankingOffset.offset = (int)(Integer)books[1];
				if(callback != null)
					callback.OnNewDataArrived(aFlag, 0, books[2]);
				return 0;
			}
		}
		return -1;
	}
	/**
	 * Same pattern for request 411, but the offset goes to RecOffset, read by fetchRecBooksByType.
	 */
	private int parseRecBooks(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		Object[] books = parseBookPage(aData);
		if(books != null)
		{
			int BCount = (Integer)books[0];
			if(BCount<=0)
				return Integer.MIN_VALUE;
			else
			{
				RecOffset.offset = (int)(Integer)books[1];
				if(callback != null)
					callback.OnNewDataArrived(aFlag, 0, books[2]);
				return 0;
			}
		}
		return -1;
	}
	/**
	 * Handles request 28; aPara is the style fetchRecommend attached.
	 */
	private int parseBookPageWithIds(int aFlag, String aData, Object aPara)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		Object[] books = parseBookPage(aData);
		if(books != null)
		{
			int BCount = (Integer)books[0];
			if(BCount<=0)
			{
				int style = (Integer)aPara;
				// For style 17 an empty page starts again from offset 0 through fetchRecommend
				// instead of reporting the end; other styles return Integer.MIN_VALUE.
				if(style == 17)
				{
					fetchRecommend(style, true,callback);
					return 0;
				}
				return Integer.MIN_VALUE;
			}
			else
			{
				recState.offset = (int)(Integer)books[1];
				if(callback != null)
					callback.OnNewDataArrived(aFlag, 0, books[2]);
				return 0;
			}
		}
		return -1;
	}
	/**
	 * Handles book-name queries (26); there is no cursor to update, and covers go through
	 * toThumbUrl.
	 */
	private int parseBookPageResult(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		
		Object[] books = parseBookPageCover(aData);
		if(books != null)
		{
			int BCount = (Integer)books[0];
			if(BCount<=0)
				return Integer.MIN_VALUE;
			else
			{
				if(callback != null)
					callback.OnNewDataArrived(aFlag, 0, books[2]);
				return 0;
			}
		}
		return -1;
	}
	/**
	 * Handles request 404; only books that were stored locally by parseDownloadableBooks are
	 * reported, and an empty result returns -1.
	 */
	private int parseBookListContent(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		List books = parseDownloadableBooks(aData);
		if(books.size()>0)
		{
			if(callback != null)
				callback.OnNewDataArrived(aFlag, 0, books);
			return 0;
		}
		return -1;
	}
	/**
	 * Album pages store the reply's offset in albumState only after every album parsed; missing
	 * remarks or tags get a "(无)" ("none") placeholder.
	 */
	private int parseAlbumList(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		try
		{
			JSONObject json = new JSONObject(aData);
			int startIndex = json.getInt("offset");
			JSONArray jAlbums = json.getJSONArray("albums");
			int albumCount = jAlbums.length();
			if(albumCount <= 0)
				return Integer.MIN_VALUE;
			List albums = new ArrayList(albumCount);
			for(int i=0; i< albumCount; ++i)
			{
				AlbumInfo ai = new AlbumInfo();
				JSONObject jAlbum = jAlbums.getJSONObject(i);
				ai.id = jAlbum.getInt("id");
				ai.name = jAlbum.getString("name");
				ai.remarks = jAlbum.optString("remarks", "(无)");
				ai.tags = jAlbum.optString("tags", "(无)");
				ai.count = jAlbum.getInt("count");
				ai.visit = jAlbum.optInt("visit");
				ai.type = jAlbum.optInt("type");
				ai.collected = jAlbum.optInt("collected");
				ai.coverUrl = UrlCoder.encode(jAlbum.getString("cover_url"), "UTF-8");
				albums.add(ai);
			}
			albumState.offset = startIndex;
			if(callback != null)
				callback.OnNewDataArrived(aFlag, 0, albums);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Handles request 500; the caller supplies the offset, so no cursor is stored, and the "total"
	 * value (0 when absent) is passed as an extra argument.
	 */
	private int parseAlbumSearch(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		try
		{
			JSONObject json = new JSONObject(aData);
			int totalCount = json.optInt("total");
			JSONArray jAlbums = json.getJSONArray("albums");
			int albumCount = jAlbums.length();
			if(albumCount <= 0)
				return Integer.MIN_VALUE;
			List albums = new ArrayList(albumCount);
			for(int i=0; i< albumCount; ++i)
			{
				AlbumInfo ai = new AlbumInfo();
				JSONObject jAlbum = jAlbums.getJSONObject(i);
				ai.id = jAlbum.getInt("id");
				ai.name = jAlbum.getString("name");
				ai.remarks = jAlbum.optString("remarks", "(无)");
				ai.tags = jAlbum.optString("tags", "(无)");
				ai.count = jAlbum.getInt("count");
				ai.visit = jAlbum.optInt("visit");
				ai.type = jAlbum.optInt("type");
				ai.collected = jAlbum.optInt("collected");
				ai.coverUrl = UrlCoder.encode(jAlbum.optString("cover_url"), "UTF-8");
				albums.add(ai);
			}
			if(callback != null)
				callback.OnNewDataArrived(aFlag, 0, albums,totalCount);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Handles ranking pages (10); aPara is fetchRanking's restart flag and is passed back so the
	 * caller can tell a first page from a further one.
	 */
	private int parseRecommendPage(int aFlag, String aData, Object aPara)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		Object[] books = parseBookPage(aData);
		if(books != null)
		{
			int BCount = (Integer)books[0];
			if(BCount<=0)
				return Integer.MIN_VALUE;
			else
			{
				RankingOffset.offset = (int)(Integer)books[1];
				if(callback != null)
					callback.OnNewDataArrived(aFlag, 0, books[2],aPara);
				return 0;
			}
		}
		return -1;
	}
	/**
	 * Handles request 16; an empty "books" array returns Integer.MIN_VALUE before any album fields
	 * are read.
	 */
	private int parseAlbumDetail(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		try
		{
			JSONObject json = new JSONObject(aData);
			JSONArray books = json.getJSONArray("books");
			if(books.length()<=0)
				return Integer.MIN_VALUE;
			AlbumInfo ai = new AlbumInfo();
			ai.id = json.getInt("album_id");
			ai.name = json.getString("name");
			ai.count = json.getInt("count");
			ai.collected = json.getInt("collections");
			ai.remarks = json.optString("description", null);
			// parseBookArray returns null when any book is malformed, and the album is still
			// reported in that case.
			ai.books = parseBookArray(books);
			// Album detail paging shares RankingOffset with the ranking lists.
			RankingOffset.offset = json.getInt("offset");
			callback.OnNewDataArrived(aFlag, 0, ai);
			return 0;
		} catch (Exception e) {
			
		}
		return -1;
	}
	/**
	 * Handles keywords (405, 406); aPara is the type index (0 or 1) fetchHotKeywords attached,
	 * selecting a slot in KeywordOffsets.offsets.
	 */
	private int parseKeywordList(int aFlag, String aData, Object aPara)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		// The type index is read before the try, so a null aPara throws out of this method.
		int situation = (Integer)aPara;
		try
		{
			JSONObject json = new JSONObject(aData);
			int keywordCount = json.getInt("count");
			if(keywordCount>0)
			{
				// The server's offset is stored only when keywords came back.
				KeywordOffsets.offsets[situation] = json.getInt("offset");
				JSONArray keywords = json.getJSONArray("keywords");
				int Kcount = keywords.length();
				
				List keywordInfos = new ArrayList(Kcount);
				for(int i=0; i<Kcount; ++i)
				{
					KeywordInfo ki = new KeywordInfo();
					JSONObject keyword = keywords.getJSONObject(i);
					ki.keyword = keyword.getString("keyword");
					keywordInfos.add(ki);
				}
				if(callback != null)
					callback.OnNewDataArrived(aFlag, 0, keywordInfos);
				return 0;
			}
			// no more keywords: restart from the first page
			if(KeywordOffsets.offsets[situation] == 0)
				return Integer.MIN_VALUE;
			// Example: an empty reply at offset 30 resets to 0 and fetches again under the same
			// id; if that also comes back empty, the check above returns Integer.MIN_VALUE, so it
			// wraps at most once.
			KeywordOffsets.offsets[situation] = 0;
			fetchHotKeywords(aFlag, callback);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	/**
	 * Parses ranking types (14); "typeName" is optional, while id, name and type are required.
	 */
	private int parseTypeList(int aFlag, String aData)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		try
		{
			JSONObject json = new JSONObject(aData);
			JSONArray jTypes = json.getJSONArray("types");
			int typeCount = jTypes.length();
			List types = new ArrayList(typeCount);
			for(int i=0; i< typeCount; ++i)
			{
				TypeInfo ti = new TypeInfo();
				JSONObject jType = jTypes.getJSONObject(i);
				ti.id = jType.getInt("id");
				ti.name = jType.getString("name");
				ti.type = jType.getInt("type");
				ti.typeName = jType.optString("typeName");
				types.add(ti);
			}
			if(callback != null)
				callback.OnNewDataArrived(aFlag, 0, types);
			return 0;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Parses a book detail page (5); aPara is the book id from fetchBookViewData, and on failure
	 * that id is passed to StatLogger.record.
	 */
	private int parseBookDetail(int aFlag, String aData, Object aPara)
	{
		if(aData == null || aData.length()<=0)
			return -1;
		try {
			MCmccBookDetailInfo biDetail = new MCmccBookDetailInfo();
			JSONObject json = new JSONObject(aData);
			biDetail.bookstore = 1;
			biDetail.name = json.getString("showName");
			biDetail.category	= json.getString("category");
			biDetail.author = json.getString("author");
			biDetail.intro = json.getString("desc");
			biDetail.wordCount = json.getString("wordSize");
			biDetail.clickValue = json.getString("clickValue");
			biDetail.chapterSize = json.getString("chapterSize");
			// chapterSize must be a plain integer here; unlike the chapter list, commas are not
			// removed, so "1,024" fails the parse.
			biDetail.chapterCount = Integer.parseInt(biDetail.chapterSize);
			String coverLogo = json.getString("bigCoverLogo");
			// A cover path containing "/cover_file/" is rebased from that segment onto one host;
			// any other path is prefixed with the other host.
			int sPos = coverLogo.indexOf("/cover_file/");
			if(sPos != -1)
				biDetail.coverUrl = "http://read.10086.cn" + coverLogo.substring(sPos);
			else
				biDetail.coverUrl = "http://wap.cmread.com" + coverLogo;
			// Status "1" becomes "完本" (finished); any other value becomes "连载" (serialized).
			if(json.getString("status").equalsIgnoreCase("1"))
				biDetail.status = "完本";
			else
				biDetail.status = "连载";
			biDetail.relatedBooks = new ArrayList();
			
			// Each optional related list is preceded by a non-clickable header item (view type 0)
			// holding its title; related books carry only bid and name.
			JSONArray readLIst = json.optJSONArray("readList");
			if(readLIst !=  null)
			{
				int readListCount = readLIst.length();
				MBookSimpleInfo title = new MBookSimpleInfo();
				title.setViewType(0);
				title.setClickable(false);
				title.name = "阅读过此书的读者还读过";
				biDetail.relatedBooks.add(title);
				for(int i=0; i<readListCount; ++i)
				{
					MBookSimpleInfo relateBook = new MBookSimpleInfo();
					JSONObject jRelBook = readLIst.getJSONObject(i);
					relateBook.bid = Integer.parseInt(jRelBook.getString("bid"));
					relateBook.name = jRelBook.getString("showName");
					relateBook.setViewType(1);
					biDetail.relatedBooks.add(relateBook);
				}
			}
			JSONArray orderList = json.optJSONArray("orderList");
			if(orderList !=  null)
			{
				int orderListCount = orderList.length();
				MBookSimpleInfo title = new MBookSimpleInfo();
				title.setViewType(0);
				title.setClickable(false);
				title.name = "订购过此书的读者还订购过";
				biDetail.relatedBooks.add(title);
				for(int i=0; i<orderListCount; ++i)
				{
					MBookSimpleInfo relateBook = new MBookSimpleInfo();
					JSONObject jRelBook = orderList.getJSONObject(i);
					relateBook.bid = Integer.parseInt(jRelBook.getString("bid"));
					relateBook.name = jRelBook.getString("showName");
					relateBook.setViewType(1);
					biDetail.relatedBooks.add(relateBook);
				}
			}
			if(callback != null)
				callback.OnNewDataArrived(aFlag, 0, biDetail);
			return 0;
		} catch (Exception e) {
			if(aPara != null)
				StatLogger.record(((Integer)aPara).intValue());
		}
		return -1;
	}
	/**
	 * Stores bootstrap books locally and returns only the books ReaderStorage.addBook accepted; a
	 * malformed top-level reply returns the empty list, and any per-book error just skips that
	 * book.
	 */
	private List parseDownloadableBooks(String aData)
    {
    	ArrayList missList = new ArrayList();
    	try {
			JSONObject jBooks = new JSONObject(aData);
			JSONArray books= jBooks.getJSONArray("contents");
			int bCount = books.length();
			for(int i=0; i< bCount; ++i)
			{
				MBookSimpleInfo bsi = new MBookSimpleInfo();
				JSONObject book = books.getJSONObject(i);
				bsi.bid = book.getLong("bid");
				bsi.id = book.optLong("id", 0);
				bsi.bookstore = book.optInt("bookstore", 1);
				bsi.name = book.getString("name");
				bsi.author = book.getString("author");
				bsi.coverUrl = toThumbUrl(book.optString("cover_url"));
				bsi.intro = book.getString("introduction");
				bsi.status = book.getString("status");
				bsi.clickCount = book.getLong("click_count");
				bsi.chapterCount = book.getInt("current_chapter");
				bsi.category = book.optString("category");
				bsi.subTitle = book.optString("sub_title");
				bsi.wordCount = book.optString("word_count");
				bsi.encryptKey = book.optString("encryptKey");
				bsi.cp = book.optString("cp");
				// "format" is a numeric string; 0 means txt and anything else epub.
				int format = Integer.parseInt(book.getString("format"));
				bsi.format = format == 0 ? "txt": "epub";
				// Books from store 3 in format 1 are neither written nor returned.
				if(bsi.bookstore != 3 || format != 1)
				{
					// "contents" holds the chapter list json and the first chapter, separated by '&'
					String coverLogo = book.optString("contents");
					if(coverLogo.length()<=0)
						continue;
					try {
						// The inner "contents" string holds the chapter-list JSON, then the first
						// '&', then the chapter text; without a '&' the book is skipped.
						int SeperatePos =coverLogo.indexOf('&');
						if(SeperatePos == -1)
							continue;
								
						// '*', '/' and '?' in the book name become '_' so the name can serve as a
						// directory.
						String newPath = bsi.name.replaceAll("[*\\/?]", "_");
						// readType 4 is used unless the status contains "连" (serialized), which
						// gives 5.
						int readType = 4;
						if(bsi.status.contains("连"))
							readType = 5;
						JSONObject jsonContent = new JSONObject(coverLogo.substring(0, SeperatePos));
						JSONArray cpArray = jsonContent.getJSONArray("contents");
						int cpCount = cpArray.length();
						List cpList = new ArrayList(cpCount);
						for(int j=0; j<cpCount; j++)
						{
							JSONObject cpInfo = cpArray.getJSONObject(j);
							ChapterInfo cp = new ChapterInfo();
							cp.index = j;
							cp.priceTag = "(免费)";
							cp.name = cpInfo.getString("name");
							cp.cid = cpInfo.getInt("cid");
							cpList.add(cp);
						}
						String downloadPath;
						String booksDir;
						// Store 3 books go under OnlineC, inside a cp subfolder when cp is set;
						// all other books go under OnlineA, always in a file named 0.ibe.
						if(bsi.bookstore == 3)
						{
							booksDir = DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/Books/OnlineC/";
							downloadPath = booksDir;
							if(StringUtil.isNotBlank(bsi.cp))
								downloadPath += (bsi.cp+"/");
							downloadPath += (newPath+"/0.ibe");
						}
						else
						{
							booksDir = DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/Books/OnlineA/";
							downloadPath = booksDir + newPath+"/0.ibe";
						}
						File download = new File(downloadPath);
						// Resolved paths that leave the books folder, such as a cp value
						// containing "..", skip the book before anything is written.
						if(!isInsideDir(new File(booksDir), download.getParentFile()))
							continue;
						// The chapter list is saved before the text file is written, and the
						// download record is added afterwards.
						ReaderStorage.saveChapterList(newPath, cpList, bsi.chapterCount, Long.valueOf(bsi.bid), readType, bsi.bookstore);
						download.getParentFile().mkdirs();
						if(!download.exists())
							download.createNewFile();
						FileOutputStream fos = new FileOutputStream(download);
						try {
							// Writes the text after the separator in the platform default charset,
							// which is UTF-8 on Android, replacing any existing file.
							fos.write(coverLogo.substring(SeperatePos+1).getBytes());
							fos.flush();
						} finally {
							fos.close();
						}

						DownloadRecord task = new DownloadRecord();
						task.deleted = false;task.selected = false;
						task.sortOrder = Integer.MAX_VALUE;
						task.readType = readType;
						task.filePath = downloadPath;
						task.progress = 0.0;
						task.bookstore = bsi.bookstore;
						task.source = "在线阅读";
						long rets[] = ReaderStorage.addBook(-1L,task,bsi);
						// addBook's first result is -1 when the book was not added; only added
						// books go into the returned list.
						if(rets[0] != -1L)missList.add(bsi);
					}
					catch (Exception e) {
					}
				}
			}
			return missList;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return missList;
    }
	/**
	 * Compares canonical paths, so links and ".." are resolved first.
	 */
	private static boolean isInsideDir(File aBaseDir, File aDir) throws IOException
	{
		String base = aBaseDir.getCanonicalPath();
		String path = aDir.getCanonicalPath();
		// The separator is appended so a sibling such as "/Books/OnlineA2" does not match
		// "/Books/OnlineA"; the base directory itself is not counted as inside.
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	/**
	 * Maps a large cover URL to its small version: from "/cover_file" onward, the last
	 * "180240.jpg" becomes "75100.jpg" and a fixed prefix is added; null or empty input gives "",
	 * and a URL without both markers gives null.
	 */
	public static String toCoverUrl(String aCoverUrl)
    {
    	String coverUrl;
    	if(aCoverUrl != null && aCoverUrl.length()>0)
    	{
    		coverUrl = null;
    		int sPos = aCoverUrl.indexOf("/cover_file");
    		int ePos = -1;
			if(sPos != -1)
			{
				ePos = aCoverUrl.lastIndexOf("180240.jpg");
				if(ePos != -1)
					coverUrl = "http://wap.cmread.com/iread" + UrlCoder.encode(aCoverUrl.substring(sPos, ePos)+"75100.jpg", "UTF-8");
			}
   		}
    	else
    		coverUrl = "";
    	return coverUrl;
    }
	/**
	 * Reverse of toCoverUrl: a "/cover_file" path ending in "75100.jpg" is rebuilt with
	 * "180240.jpg" under another host; any other URL is only encoded, and null or empty gives "".
	 */
	public static String toThumbUrl(String aCoverUrl)
    {
    	String thumbUrl = null;
    	if(aCoverUrl != null && aCoverUrl.length()>0)
    	{
    		int sPos = aCoverUrl.indexOf("/cover_file");
    		int ePos = -1;
			if(sPos != -1)
			{
				ePos = aCoverUrl.lastIndexOf("75100.jpg");
				if(ePos != -1)
					thumbUrl = "http://read.10086.cn" + UrlCoder.encode(aCoverUrl.substring(sPos, ePos)+"180240.jpg", "UTF-8");
			}
			if(thumbUrl == null)
				thumbUrl = UrlCoder.encode(aCoverUrl, "UTF-8");
   		}
    	else
    		thumbUrl = "";
    	return thumbUrl;
    }
	/**
	 * Stops all downloads and forgets waiting callbacks; cursors held in RankingOffset, RecOffset
	 * and KeywordOffsets are static and survive into the next instance.
	 */
	public static void release()
	{
		if(instance != null)
		{
			DownloadManager.getInstance().stop();
			instance.pendingCallbacks.clear();
			instance = null;
		}
	}
	/**
	 * Empty string when no order page has been saved yet.
	 */
	public static String getShowName()
	{
		return LoginState.orderInfo != null ? LoginState.orderInfo.optString("showName") : "";
	}
	/**
	 * Returns true only when the saved order page asks for a verify code, after submitting either
	 * the picture download (30) or the answer request (31); when it returns false, fetchOrder
	 * sends the plain order request instead.
	 */
	private boolean requestVerifyCode(boolean isNeedDelete, int aIsIbs, DataCallback dataCallback)
	{
		try
		{
			StringBuilder contentUrl = new StringBuilder("http://wap.cmread.com");
			if(LoginState.orderInfo.has("verifyCodePicUrl"))
			{
				// Below 3 attempts the picture is downloaded to a fixed file under the sdcard
				// root, and onVerifyCodeResult adjusts the counter and calls fetchOrder again.
				if(LoginState.orderInfo.optInt("hasvisitverifycode", 0) < 3)
				{
					requestId = 30;
					pendingCallbacks.remove(requestId);
					pendingCallbacks.put(requestId, dataCallback);
					String picUrl = ("http://wap.cmread.com" + LoginState.orderInfo.getString("verifyCodePicUrl")).replaceAll("&amp;", "&");
					String savePath = DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/vercode/" + "vercode.jpg";
					DownloadTask task = new DownloadTask(30, picUrl, RequestMethod.METHOD_GET, this, new Object[]{isNeedDelete, aIsIbs});
					task.setSavePath(savePath);
					DownloadManager.getInstance().submit(task, false);
				}
				else
				{
					requestId = 31;
					pendingCallbacks.remove(requestId);
					pendingCallbacks.put(requestId, dataCallback);
					// Otherwise the first answer's submit URL is requested, with "&amp;"
					// unescaped.
					contentUrl.append(LoginState.orderInfo.getJSONArray("answerList").getJSONObject(0).getString("submitUrl1").replaceAll("&amp;", "&"));
					if(contentUrl.indexOf("&cm=") == -1)
						contentUrl.append("&cm=" + AppConfig.pickWeightedChannel());
					// A channel value is appended when the URL has none; the value is then cut out
					// between "&cm=" and the next '&' or the end, so "...&cm=abc&x=1" gives "abc",
					// which is passed on for stat reports.
					int sPos = contentUrl.indexOf("&cm=") + "&cm=".length();
					int ePos = contentUrl.indexOf("&", sPos);
					String cm = ePos==-1?contentUrl.substring(sPos):contentUrl.substring(sPos, ePos);
					DownloadManager.getInstance().submit(new DownloadTask(requestId, contentUrl.toString(), RequestMethod.METHOD_GET, this, new Object[]{isNeedDelete, cm, aIsIbs}), false);
				}
				return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 访问注册页
	 * @param dataCallback
	 */
	public void fetchRegisterPage(DataCallback dataCallback) {
		// The reply (303) is read by parseVcodeForm with the default patterns.
		requestId = 303;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		StringBuilder url = new StringBuilder("http://wap.cmread.com/iread/wml/l/reg_allRegist.jsp?pg=123&lab=409926&vt=1");
		url.append('&').append("cm=YOUR_CHANNEL_ID");
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this), false);
	}
	/**
	 * 获取排行榜类型列表
	 * @param dataCallback
	 */
	public void fetchRankingTypes(DataCallback dataCallback, int gender) {
		// Reply 14 goes to parseTypeList; gender is sent as fetch_type.
		requestId = 14;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		String url = "http://api.readerapp.example/client_books/get_ranking_types?fetch_type=" + gender;
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url, RequestMethod.METHOD_GET, this), false);
	}
	/**
	 * 自定义栏目
	 * @param dataCallback
	 */
	public void fetchCustomCategories(DataCallback dataCallback, int fetchType)
	{
		// Reply 407 is parsed by parseCategories.
		requestId = 407;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		String url = "http://api.readerapp.example/client_books/get_custom_categories?fetch_type="+fetchType;
		DownloadManager.getInstance().submit(new DownloadTask(requestId,url,RequestMethod.METHOD_GET,this), false);
	}
	/**
	 * 按推荐ID获取综合推荐
	 * @param dataCallback
	 */
	public void fetchSynthesizeRecommendById(int diffid,boolean preferBigCover,int aOffset,int aCount,DataCallback dataCallback)
	{
		// Reply 413 goes to dispatchBookList, which reads the {preferBigCover, diffid} parameter
		// array.
		requestId = 413;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		
		StringBuilder url = new StringBuilder("http://api.readerapp.example")
		.append("/books/synthesize_recommend?fetchType=1")
		.append("&recommendId=").append(diffid)
		.append("&offset=").append(aOffset)
		.append("&count=").append((aCount> 0) ? aCount : pageSize)
		.append("&fetchIntro=").append(preferBigCover ? 1 : 0);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this, new Object[]{preferBigCover,diffid}), false);
	}
	/**
	 * 综合的推荐 
	 * @param aId -1 时按 aRelationId 分类获取
	 * @param dataCallback
	 */
	public void fetchSynthesizeRecommend(int aId,int aRelationId,boolean withDetail,int aCount, boolean preferBigCover,DataCallback dataCallback,int... aSubCount)
	{
		// Unlike most senders, a still-pending request under 412 is also cancelled in
		// DownloadManager, not just replaced.
		requestId = 412;
		if(pendingCallbacks.containsKey(requestId))
		{
			pendingCallbacks.remove(requestId);
			DownloadManager.getInstance().cancel(requestId);
		}
		pendingCallbacks.put(requestId, dataCallback);
		StringBuilder url = new StringBuilder("http://api.readerapp.example")
		.append("/books/synthesize_recommend?");
		// aId -1 fetches by class (fetchType 2) using aRelationId; any other aId fetches by type
		// (fetchType 0).
		if(aId == -1)
		{
			url.append("fetchType=2").append("&class=").append(aRelationId)
			.append("&fetchAll=").append(withDetail?1:0);
		}
		else
		{
			url.append("fetchType=0").append("&type=").append(aId)
			.append("&fetchAll=").append(withDetail?1:0);
		}
		url.append("&count=").append(aCount)
		.append("&fetchIntro=").append(preferBigCover ? 1 : 0);
		// Only the first extra argument is used, as typeCount.
		if(aSubCount.length>0)
			url.append("&typeCount=").append(aSubCount[0]);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this, preferBigCover), false);
	}
	/**
	 * 获取排行榜列表
	 * 
	 * @param restart
	 *            Flag of whether start from the first page.
	 * @param dataCallback
	 *            The data callback.
	 */
	public void fetchRanking(int dateType, int sex, boolean restart, DataCallback dataCallback) {
		// Reply 10 goes to parseRecommendPage, which updates RankingOffset and returns restart to
		// the caller.
		requestId = 10;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);

		StringBuilder url = new StringBuilder("http://api.readerapp.example")
				.append("/client_books/get_ranking?").append("type=")
				.append(dateType).append("&standard=").append(sex);
		// restart clears the cursor shared with requests 16, 408 and 409; otherwise the offset
		// saved from the last reply is sent.
		if (restart)
			RankingOffset.offset = 0;

		url.append("&offset=").append(RankingOffset.offset).append("&count=").append(pageSize);
		DownloadManager.getInstance().submit(new DownloadTask(requestId,url.toString(),RequestMethod.METHOD_GET,this,restart), false);
	}

	/**
	 * 获取推荐列表
	 * 
	 * @param dataCallback
	 *            The data callback.
	 */
	public void fetchRecommend(int style, boolean noIntro, DataCallback dataCallback) {
		// Reply 28 goes to parseBookPageWithIds, which writes recState.offset and may call this
		// method again for style 17.
		requestId = 28;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);

		StringBuilder url = new StringBuilder("http://api.readerapp.example")
				.append("/client_books/get_rec?").append("title_type=1&")
				.append("type=").append(style).append("&version=1").append("&")
				.append("offset=");
		if (noIntro)
			recState.offset = 0;
		url.append(recState.offset).append("&").append("count=").append(recPageSize);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this, style), false);
	}
	
	/**
	 * 获取书单列表
	 * 
	 * @param dataCallback
	 *            The data callback.
	 */
	public void fetchAlbumList(DataCallback dataCallback, boolean restart) {
		// Reply 15 goes to parseAlbumList, which advances albumState.offset.
		requestId = 15;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);

		StringBuilder url = new StringBuilder("http://api.readerapp.example")
				.append("/books/get_album?").append("offset=");
		if (restart)
			albumState.offset = 0;
		url.append(albumState.offset).append("&").append("count=").append(pageSize);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this), false);
	}
	
	/**
	 * 相同作者的其他书籍
	 * 
	 * @param author
	 *            作者
	 * @param restart
	 *            Flag of whether start from the first page.
	 * @param dataCallback
	 *            The data callback.
	 */
	public void fetchAuthorBooks(String author, boolean restart, DataCallback dataCallback) {
		// Reply 409 goes to parseRankingBooks; the author name is URL-encoded.
		requestId = 409;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);

		StringBuilder url = new StringBuilder("http://api.readerapp.example")
				.append("/client_books/query_by_author?")
				.append("author=").append(URLEncoder.encode(author)).append("&offset=");

		if (restart)
			RankingOffset.offset = 0;

		url.append(RankingOffset.offset).append("&count=").append(pageSize);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this), false);
	}

	/**
	 * 获取书单内包含的书籍列表
	 * 
	 * @param albumId
	 *            书单ID
	 * @param restart
	 *            Flag of whether start from the first page.
	 * @param dataCallback
	 *            The data callback.
	 */
	public void fetchAlbumDetail(int albumId, boolean restart, DataCallback dataCallback) {
		// Reply 16 goes to parseAlbumDetail.
		requestId = 16;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);

		StringBuilder url = new StringBuilder("http://api.readerapp.example")
				.append("/books/get_album_detail?")
				.append("album_id=").append(albumId).append("&").append("offset=");
		if (restart)
			RankingOffset.offset = 0;
		url.append(RankingOffset.offset).append("&").append("count=").append(pageSize);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this), false);
	}
	public void  fetchBootstrapRecommend(DataCallback dataCallback) {
			// Reply 404 makes parseDownloadableBooks store books locally; the task is submitted
			// with DownloadManager's one-argument submit.
			requestId = 404;
			pendingCallbacks.remove(requestId);
			pendingCallbacks.put(requestId, dataCallback);

			StringBuilder url = new StringBuilder("http://api.readerapp.example")
			.append("/books/get_bootstrap_recommend?type=0")
			.append("&count=").append(AppConfig.BOOTSTRAP_REC_COUNT);
			DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this));
	}
	/**
	 * 取消所有请求
	 */
	public void cancelAll()
	{
		// Cancels downloads only; callbacks in pendingCallbacks are not touched here.
		DownloadManager.getInstance().cancelAll();
	}
	
	/**
	 * 获取分类下的书籍
	 * 
	 * @param categoryId
	 *            The category id.
	 * @param restart
	 *            Flag of whether start from the first page.
	 * @param dataCallback
	 *            The data callback.
	 */
	
	public void fetchCustomCategoryBooks(int categoryId, boolean restart, DataCallback dataCallback) {
		// Reply 408 goes to parseCustomCategoryBooks.
		requestId = 408;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);

		StringBuilder url = new StringBuilder("http://api.readerapp.example")
				.append("/client_books/get_custom_category_book?")
				.append("category_id=").append(categoryId);
		
		if (restart)
			RankingOffset.offset = 0;

		url.append("&offset=").append(RankingOffset.offset).append("&count=").append(pageSize);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this), false);
	}
	
	/**
	 * 书籍扩展信息
	 * 
	 * @param aBookID
	 *            The book id.
	 * @param dataCallback
	 *            The data callback.
	 */
	public void fetchBookExtra(long aBookID, boolean isCpBookId, DataCallback dataCallback) {
		// Reply 203 goes to parseTagsStats; isCpBookId chooses whether the value is sent as "bid"
		// or "id".
		requestId = 203;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);

		StringBuilder url = new StringBuilder("http://api.readerapp.example")
				.append("/book/extra?");
		if(isCpBookId)
			url.append("&bid=");
		else
			url.append("&id=");
		url.append(aBookID);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this), false);
	}
	
	/**
	 * 书籍详细信息
	 * 
	 * @param aBookID
	 *            The book id.
	 * @param dataCallback
	 *            The data callback.
	 */
	public void fetchBookViewData(int aBookID, DataCallback dataCallback) {
		// Reply 5 goes to parseBookDetail; the book id is attached so a failed parse can be
		// recorded.
		requestId = 5;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		String cm = AppConfig.pickWeightedChannel();
		DownloadTask task = new DownloadTask(requestId,"http://wap.cmread.com/r/p/viewdata.jsp?vt=9&bid="+aBookID+"&cm="+cm, RequestMethod.METHOD_GET, this, aBookID);
		DownloadManager.getInstance().submit(task, false);
	}
	

	/**
	 * 读取章节内容
	 * 
	 * @param aBookID
	 *            The book id.
	 * @param aPage
	 *            The chapter id.
	 * @param aReferer
	 *            The referer.
	 * @param dataCallback
	 *            The data callback.
	 */
	public void fetchChapterDetail(int aBookID, int aPage, String aReferer, boolean aNotFirstTry, DataCallback dataCallback) {
		// Reply 6 goes to parseChargeResponse; while one chapter request is pending, new ones are
		// dropped with only a log line.
		requestId = 6;
		if(pendingCallbacks.containsKey(requestId))
		{
			Tracer.Log("Json_GetCharpterDetail:后台同类任务还没有结束");
			return;
		}
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		// The referer and chapter URL are stored in LoginState for use outside this method.
		LoginState.referer = aReferer;
		String cm = AppConfig.pickWeightedChannel();
		LoginState.chapterUrl = "http://wap.cmread.com/r/"+aBookID+"/"+aPage+"/index.htm?vt=9&cm="+cm;
		// The third parameter 0 is what parseChargeResponse passes to its stat reports for chapter
		// requests.
		DownloadManager.getInstance().submit(new DownloadTask(requestId, LoginState.chapterUrl, RequestMethod.METHOD_GET, this, new Object[]{aNotFirstTry,cm,0}), false);
	}
	
	public void fetchChapterList(int aBookID, int aChapterID, boolean withContents,boolean asc,DataCallback dataCallback) {
		// Reply 7 goes to parseChapterListPage; like chapter detail, a second request is refused
		// while one is pending.
		requestId = 7;
		if(pendingCallbacks.containsKey(requestId))
		{
			Tracer.Log("Json_GetCharpterList:后台同类任务还没有结束");
			return;
		}
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		StringBuilder contentUrl = new StringBuilder("http://wap.cmread.com");
		// Pages are 10 chapters, so chapter ids 0 to 9 request page 1 and 23 requests page 3;
		// parseChapterListPage turns the page back into the first index.
		contentUrl.append("/r/p/catalogdata.jsp?vt=9").append("&bid=").append(aBookID).append("&page=")
		.append(aChapterID/10+1);
		if(asc)
			contentUrl.append("&orderType=asc");
		else
			contentUrl.append("&orderType=desc");
		contentUrl.append("&pageSize=10");
		DownloadTask task=new DownloadTask(requestId, contentUrl.toString(), RequestMethod.METHOD_GET, this, new ChapterPageArgs(this, withContents,aChapterID/10+1));
		DownloadManager.getInstance().submit(task, false);
	}
	
	/**
	 * 获取关键字
	 * 
	 * @param aNewRequestId
	 *            406 时获取 type=1 的关键字，否则 type=0。
	 * @param dataCallback
	 *            The data callback.
	 */
	public void fetchHotKeywords(int aNewRequestId, DataCallback dataCallback) {
		// Request id 406 asks for type 1 keywords and any other id for type 0; the type also
		// indexes KeywordOffsets.offsets and is attached for parseKeywordList.
		requestId = aNewRequestId;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		int type = (requestId==406) ? 1 : 0;
		int offset = KeywordOffsets.offsets[type];
		int count = recPageSize;
		DownloadManager.getInstance().submit(new DownloadTask(requestId, "http://api.readerapp.example/client_books/hot_keyword?time=1&type="+type+ "&offset="+offset+"&count="+count, RequestMethod.METHOD_GET, this, type), false);
	}
	
	/**
	 * 按类型获取推荐书籍
	 * 
	 * @param categoryId
	 *            The category id.
	 * @param noIntro
	 *            Flag of whether start from the first page.
	 * @param dataCallback
	 *            The data callback.
	 */
	public void fetchRecBooksByType(int categoryId, boolean noIntro, DataCallback dataCallback) {
		// Reply 411 goes to parseRecBooks; noIntro resets RecOffset to the first page.
		requestId = 411;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		
		if(noIntro)
			RecOffset.offset =0;
		
		int offset = RecOffset.offset;
		int count = pageSize;
		DownloadManager.getInstance().submit(new DownloadTask(requestId, "http://api.readerapp.example/client_books/get_rec?type="+categoryId + "&offset="+offset+"&count="+count, RequestMethod.METHOD_GET, this), false);
		
	}
	
	/**
	 * 根据关键词查询相关书名
	 * 
	 * @param query
	 *            The Keyword.
	 * @param dataCallback
	 *            The data callback.
	 */
	public void queryByBookName(String query, DataCallback dataCallback) {
		// Reply 26 goes to parseBookPageResult.
		requestId = 26;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		query = URLEncoder.encode(query);
		// URLEncoder writes spaces as '+', replaced here by "%20" so "a b" is sent as "a%20b"; a
		// literal '+' is already encoded as "%2B" and is not affected.
		query = query.replaceAll("\\+", "%20");
		DownloadTask task = new DownloadTask(requestId,"http://api.readerapp.example/client_books/query_by_bookName?book_name=" + query, RequestMethod.METHOD_GET, this);
		DownloadManager.getInstance().submit(task, false);
	}
	
	/**
	 * 搜索书籍或者作者
	 * 
	 * @param searchKey
	 *            Key words to search.
	 * @param searchType
	 *            Type of search.
	 * @param curPage
	 *            The page of result.
	 * @param aResponder
	 *            The data callback.
	 */
	public void searchBooks(String searchKey, int searchType, int curPage, DataCallback aResponder )
	{
		// Reply 11 goes to parseSearchResult; searchBooksPost uses the same id, so one replaces
		// the other's pending callback.
		requestId = 11;

		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, aResponder);
		searchKey = URLEncoder.encode(searchKey);
		StringBuilder url = new StringBuilder();
		url.append("http://wap.cmread.com/r/p/SearchInterface.jsp?vt=9").append("&ot=1").append("&it=1").append("&ssr=8").append("&st=").append(searchType).append("&kw=").append(searchKey).append("&page=").append(curPage);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this), false);
	}
	public void searchBooksPost(String keyword, int searchType, DataCallback dataCallback)
	{
		// POST variant of searchBooks; keyword and type are sent as form parameters and the reply
		// is also parsed by parseSearchResult.
		requestId = 11;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		DownloadTask task = new DownloadTask(requestId, "http://wap.cmread.com/iread/wml/l/doSearch.jsp;jsessionid=YOUR_SESSION_ID?ot=1&searchurl=%2Firead%2Fwml%2Fp%2Fsearch.jsp%3Bjsessionid%3DYOUR_SESSION_ID%3Fnid%3D351232197%26amp%3Bbid%3D%26amp%3Bcid%3D&pg=94382&lab=53641&vt=1", RequestMethod.METHOD_POST, this);
		Map params = new HashMap();
		params.put("kw", keyword);
		params.put("st", String.valueOf(searchType));
		try
		{
			task.setParams(params);
			DownloadManager.getInstance().submit(task, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void postVcodeForm(String aDescribe,DataCallback dataCallback)
	{
		// Posts the fixed parameter pair to the caller's URL; reply 305 is parsed like 303 by
		// parseVcodeForm.
		requestId = 305;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		Map params = new HashMap();
		params.put(AppConfig.VCODE_POST_PARAM[0], AppConfig.VCODE_POST_PARAM[1]);
		try
		{
			DownloadTask task = new DownloadTask(requestId,aDescribe, RequestMethod.METHOD_POST, this);
			task.setParams(params);
			DownloadManager.getInstance().submit(task, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void fetchChapterCount(String aId, String aBid, DataCallback dataCallback)
	{
		// Reply 17 goes to parseBookInfoList; a non-blank id takes priority over bid.
		requestId = 17;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		StringBuilder url = new StringBuilder("http://api.readerapp.example");
		url.append("/book/chapterCount?");
		if(StringUtil.isNotBlank(aId))
			url.append("id=").append(aId);
		else
			url.append("bid=").append(aBid);
		DownloadTask task = new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this);
		DownloadManager.getInstance().submit(task, false);
	}
	public void smsAutoLogin(String token,String referer, DataCallback dataCallback) {
		// Reply 27 goes to parseLoginPage, whose fallback reports success with null data for this
		// id.
		requestId = 27;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);

		String url = String.format( "http://wap.cmread.com/sso/smsautoLogin" + "?rm=%s&redirect_uri=%s", token,referer);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url, RequestMethod.METHOD_GET, this), false);
	}
	
	public void login(String aUser,String aPass,DataCallback dataCallback,String... aUrl)
	{
		// Field names and the submit URL come from the form parseChargeResponse or parseLoginPage
		// saved; without one, the exception is printed, nothing is sent, and the callback stays
		// filed under 302.
		requestId = 302;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		try
		{
			Map params = new HashMap();
			String vUserView = LoginState.loginForm.getString("usernameField");
			String vPasswdView = LoginState.loginForm.getString("passwordField");
			String vAutoLoginView = LoginState.loginForm.getString("rememberField");
			String vUserPhoneNumber = aUser;
			String vPassword = aPass;
			params.put(vUserView, vUserPhoneNumber);
			params.put(vPasswdView, vPassword);
			params.put(vAutoLoginView, "on");
			
			String loginSubmitUrl = LoginState.loginForm.getString("loginSubmitUrl");
			// An optional redirect target is appended to the submit URL.
			if(aUrl.length>0)
			{
				loginSubmitUrl += ("&redirect_uri="+aUrl[0]);
			}
			DownloadTask task = new DownloadTask(requestId, loginSubmitUrl, RequestMethod.METHOD_POST, this);
			task.setParams(params);
			DownloadManager.getInstance().submit(task, false);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void submitForm(String aUrl,String aVercode,String aSeq,String aNewUrl,DataCallback dataCallback)
	{
		// Reply 304 goes to handleLoginRedirect; aSeq is sent under two of the configured keys.
		requestId = 304;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		
		Map params = new HashMap();
		params.put(AppConfig.SUBMIT_FORM_KEYS[0], aVercode);
		params.put(AppConfig.SUBMIT_FORM_KEYS[1], aSeq);
		params.put(AppConfig.SUBMIT_FORM_KEYS[2], aSeq);
		params.put(AppConfig.SUBMIT_FORM_KEYS[3], aNewUrl);
		params.put(AppConfig.SUBMIT_FORM_KEYS[4], AppConfig.SUBMIT_FORM_KEYS[5]);
		try
		{
			DownloadTask task = new DownloadTask(requestId, aUrl, RequestMethod.METHOD_POST, this);
			task.setParams(params);
			DownloadManager.getInstance().submit(task, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void logout() {	
		// No callback is filed under 301, so onComplete finds none and resets the download session
		// instead.
		StringBuilder url = new StringBuilder("http://wap.cmread.com").append("/r/p/LogOutInterface.jsp?vt=9");
		DownloadManager.getInstance().submit(new DownloadTask(301, url.toString(), RequestMethod.METHOD_GET, this), false);
	}
	
	public void postChapterCount(HashMap aMissChapterCntList,DataCallback dataCallback)
	{
		// Posts the caller's map as form parameters; reply 18 goes to parseBookInfoList like 17.
		requestId = 18;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		try
		{
			StringBuilder url = new StringBuilder("http://api.readerapp.example").append("/book/chapterCount");
			DownloadTask task = new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_POST, this);
			task.setParams(aMissChapterCntList);
			DownloadManager.getInstance().submit(task, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void fetchOrder(boolean isNeedDelete, int aIsIbs, DataCallback dataCallback)
	{
		try
		{
			// The verify-code step comes first; only when none is required is the saved order URL
			// requested under 8.
			if(!requestVerifyCode(isNeedDelete, aIsIbs, dataCallback))
			{
				requestId = 8;
				pendingCallbacks.remove(requestId);
				pendingCallbacks.put(requestId, dataCallback);
				StringBuilder contentUrl = new StringBuilder("http://wap.cmread.com");
				contentUrl.append(LoginState.orderInfo.getString("orderUrl"));
				// The channel value is added and extracted the same way as in requestVerifyCode.
				if(contentUrl.indexOf("&cm=")== -1)
					contentUrl.append("&cm="+AppConfig.pickWeightedChannel());
				int sPos = contentUrl.indexOf("&cm=")+"&cm=".length();
				int ePos = contentUrl.indexOf("&", sPos);
				String cm = ePos==-1?contentUrl.substring(sPos):contentUrl.substring(sPos, ePos);
				DownloadManager.getInstance().submit(new DownloadTask(requestId, contentUrl.toString(), RequestMethod.METHOD_GET, this, new Object[]{isNeedDelete, cm, aIsIbs}), false);
			}
		}
		catch (Exception e) {
		}
	}
	public void fetchUserAlbums(long aBookId, int aType, int aOffset, DataCallback dataCallback)
	{
		// Reply 500 goes to parseAlbumSearch; the caller supplies the offset.
		requestId = 500;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		int count = pageSize;
		StringBuilder url = new StringBuilder("http://api.readerapp.example")
		.append("/books/user/album/list").append("?bid=")
		.append(aBookId).append("&bookstore=").append(aType).append("&offset=")
		.append(aOffset).append("&count=").append(count);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this), false);
	}
	public void fetchActivityCovers(DataCallback dataCallback)
	{
		// Reply 204 goes to parseStringArray.
		requestId = 204;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		
		StringBuilder url = new StringBuilder("http://api.readerapp.example")
		.append("/books/activity/covers");
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this), false);
	}
	public void fetchChoiceNavigation(int aChoiceType, boolean withBooks, DataCallback dataCallback)
	{
		// Reply 400 goes to parseChoicePage, which caches the raw reply; books per group are asked
		// for only when withBooks is set.
		requestId = 400;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		StringBuilder url = new StringBuilder("http://api.readerapp.example");
		url.append("/client_books/get_choice_navigation_part?version=1");
		url.append("&choice_type=").append(aChoiceType);
		if(withBooks)
			url.append("&book_count=").append(pageSize);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this), false);
	}
	public void fetchCpBooks(int aFetchInterface,int aActivityid,int aOffset,DataCallback dataCallback)
	{
		// Interface 1 (417) fetches one recommendation's books with pageSize; any other value
		// (416) fetches everything with a count of 7; either way the interface value is attached
		// for dispatchBookSublist.
		if(aFetchInterface == 1)
			requestId = 417;
		else
			requestId = 416;
		if(pendingCallbacks.containsKey(requestId))
			pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		
		StringBuilder url = new StringBuilder("http://api.readerapp.example");
		url.append("/books/cpbooks?").append("fetchType=")
		.append(aFetchInterface);
		if(aFetchInterface == 1)
		{
			url.append("&recommendId=").append(aActivityid)
			.append("&fetchIntro=1").append("&count=")
			.append(pageSize);
		}
		else
		{
			url.append("&fetchAll=1").append("&count=")
			.append(7);
		}
		url.append("&offset=").append(aOffset);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this,aFetchInterface), false);
	}
	public void fetchActivities(int aFetchInterface,int aActivityid,int aOffset,boolean aGetdetail,DataCallback dataCallback)
	{
		// Interface 1 (415) asks for one activity by id, any other value (414) for the list;
		// dispatchChapterList reads the attached interface value.
		if(aFetchInterface == 1)
			requestId = 415;
		else
			requestId = 414;
		if(pendingCallbacks.containsKey(requestId))
			pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		
		StringBuilder url = new StringBuilder("http://api.readerapp.example");
		url.append("/books/activities?").append("fetchType=")
		.append(aFetchInterface);
		if(aFetchInterface == 1)
		{
			url.append("&activityId=").append(aActivityid);
		}
		url.append("&offset=").append(aOffset).append("&count=").append(pageSize);
		if(aGetdetail)
			url.append("&fetchDetail=1");
		DownloadManager.getInstance().submit(new DownloadTask(requestId, url.toString(), RequestMethod.METHOD_GET, this,aFetchInterface), false);
	}
	public void fetchBuyTicket(int aType,DataCallback dataCallback)
	{
		// Reply 307 goes to parsePostUrl.
		requestId = 307;
		pendingCallbacks.remove(requestId);
		pendingCallbacks.put(requestId, dataCallback);
		DownloadManager.getInstance().submit(new DownloadTask(requestId, "http://wap.cmread.com/r/p/BuyTicketInterface.jsp?vt=9&bt="+aType, RequestMethod.METHOD_GET, this), false);
	}
	
	@Override
	public void onUpdate(int aRequestId, int aTotal, int aSucc) {
	}
	
	/**
	 * Progress updates are ignored; only completion is handled.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onComplete(int aRequestId, int aResponseCode, Object aData, Object aPara) {
		/* Get the pending callback correspond to this request. */
		callback = (DataCallback)pendingCallbacks.remove(aRequestId);
		
		// A reply with no waiting callback is ignored; for logout (301) the download session is
		// reset.
		if (callback == null)
		{
			Tracer.Log("Invalid request: " + aRequestId);
			if(aRequestId == 301)
				DownloadManager.getInstance().resetSession();
			return;
		}

		// The verify-code picture (30) is handled before the status check, so a failed download
		// still advances the counter and retries the order.
		if(aRequestId == 30)
		{
			onVerifyCodeResult(aRequestId, aResponseCode, aPara);
			return;
		}
		// Non-200 replies are reported with the HTTP code as status and the original task
		// parameter.
		if(aResponseCode != HttpURLConnection.HTTP_OK)//Httpstatus error
		{
			callback.OnNewDataArrived(aRequestId, aResponseCode, null,aPara);
			return ;
		}
		
		// Each id goes to the parser for its sender; ids with no case, such as 301 when a callback
		// was filed, report nothing.
		int result = 0;
		String data = (String)aData;
		switch (aRequestId) {
		case 5:
			result = parseBookDetail(aRequestId,data,aPara);
			break;
		case 6:
		case 8:
		case 31:
			result = parseChargeResponse(aRequestId,data,aPara,aRequestId == 8 || aRequestId == 31);
			break;
		case 7:
		case 13:
			result = parseChapterListPage(aRequestId, data,aPara);
			break;
		case 10:
			result = parseRecommendPage(aRequestId, data,aPara);
			break;
		case 11:
		case 12:
			result = parseSearchResult(aRequestId, data);
			break;
		case 14:
			result = parseTypeList(aRequestId, data);
			break;
		case 15:
			result = parseAlbumList(aRequestId, data);
			break;
		case 16:
			result = parseAlbumDetail(aRequestId, data);
			break;
		case 17:
		case 18:
			result = parseBookInfoList(aRequestId, data);
			break;
		case 26:
			result = parseBookPageResult(aRequestId, data);
			break;
		case 27:
		case 302:
			result = parseLoginPage(aRequestId, data);	
			break;
		case 28:
			result = parseBookPageWithIds(aRequestId, data,aPara);
			break;
		case 203:
			result = parseTagsStats(aRequestId, data);
			break;
		case 204:
			result = parseStringArray(aRequestId, data);
			break;
		case 303:
		case 305:
			result = parseVcodeForm(aRequestId, data);
			break;
		case 304:
			result = handleLoginRedirect(aRequestId, data);
			break;
		case 307:
			result = parsePostUrl(aRequestId, data);
			break;
		case 400:
			result = parseChoicePage(aRequestId, data);
			break;
		case 404:
			result = parseBookListContent(aRequestId, data);
			break;
		case 405:
		case 406:
			result = parseKeywordList(aRequestId, data,aPara);
			break;
		case 407:
			result = parseCategories(aRequestId, data);
			break;
		case 408:
			result = parseCustomCategoryBooks(aRequestId, data);
			break;
		case 409:
			result = parseRankingBooks(aRequestId, data);
			break;
		case 411:
			result = parseRecBooks(aRequestId, data);
			break;
		case 412:
			result = dispatchRecBooks(aRequestId, data,aPara);
			break;
		case 413:
			result = dispatchBookList(aRequestId, data,aPara);
			break;
		case 414:
		case 415:
			result = dispatchChapterList(aRequestId, data,aPara);
			break;
		case 416:
		case 417:
			result = dispatchBookSublist(aRequestId, data,aPara);
			break;
		case 500:
			result = parseAlbumSearch(aRequestId, data);
			break;
		default:
			result = 0;
			break;
		}
		// Any non-zero parser result, such as -1 for bad data or Integer.MIN_VALUE for an empty
		// page, is forwarded with null data.
		if(result != 0 && callback != null)
			callback.OnNewDataArrived(aRequestId, result,null,aPara);
	}
}
