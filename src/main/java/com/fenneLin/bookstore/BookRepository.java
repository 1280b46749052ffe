/*
 * Fetches book detail, chapter lists, chapter text, recommendations, author books, albums, banners
 * and publisher books over HTTP GET, and turns the JSON replies into model objects for a
 * DataListener. Each request method registers its listener in callbacks under a fixed request
 * code, builds a URL and queues a DownloadRequest with this object as the callback. When the queue
 * calls onComplete, the listener is taken out of callbacks, the code picks a parser, and the
 * parser delivers its result through OnNewDataArrived. A nonzero parser result is then reported to
 * the same listener. Paging offsets for albums, author books and publisher books live in static
 * counters that the parsers advance and the refresh or reset flags clear.
 */
package com.fenneLin.bookstore;

import android.util.DisplayMetrics;

import com.fenneLin.listener.DataListener;
import com.fenneLin.model.BannerInfo;
import com.fenneLin.network.DownloadCallback;
import com.fenneLin.network.DownloadRequest;
import com.fenneLin.network.HttpMethod;
import com.fenneLin.network.RequestQueue;
import com.fenneLin.network.UrlCodec;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.Encryptor;
import com.fenneLin.utils.Tracer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍仓库类, 提供书籍详情、章节、推荐、专辑等数据的请求与解析
 */
public class BookRepository implements DownloadCallback {

    /**
     * Maps a request code to the DataListener waiting for its reply. An entry present means a
     * request of that code is in flight: requestBanners, requestChapter and requestChapterList
     * refuse a duplicate while it exists, and onComplete removes it.
     */
    private HashMap callbacks;
    /**
     * Listener for the reply being handled; onComplete sets it before any parse method runs, and
     * every parser reports through it.
     */
    private DataListener listener;
    /**
     * Code of the request being built; each request method overwrites it before using it.
     */
    private int requestId;
    /**
     * Shared instance created lazily by getInstance.
     */
    private static BookRepository instance = null;
    // 书籍Cache
    BookCache bookCache;
    // 请求的一些附加变量
    RequestExtras extras;
    // 章节内容解析专用StringBuilder
    private StringBuilder textBuffer = null;
    // 用于自动分页获取数据
    /** 书籍分页大小*/
    private int pageSize;
    /** 目录分页页数*/
    private int pageCount;

    /**
     * Key text that requestChapter stores and parseChapter uses to decrypt chapter content.
     * Because it is static and overwritten per request, a reply is decrypted with the key of the
     * latest accepted chapter request.
     */
    private static String decryptKey = null;

    public BookRepository() {
        callbacks = new HashMap();
        bookCache = new BookCache();
        extras = new RequestExtras();

        //根据屏幕密度确定每次获取书籍数量 等
        switch (DeviceInfo.DefaultDisplayMetrics().densityDpi) {
            // pageSize becomes the count parameter of album, publisher and author requests.
            // Example: a high-density screen asks for 20 books per page, while any density not
            // listed here falls to the default of 20 and 15.
            case DisplayMetrics.DENSITY_HIGH:
                pageSize = 20;
                pageCount = 12;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                pageSize = 15;
                pageCount = 10;
                break;
            case DisplayMetrics.DENSITY_LOW:
                pageSize = 10;
                pageCount = 10;
                break;
            default:
                pageSize = 20;
                pageCount = 15;
                break;
        }

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BookRepository getInstance() {
        if (instance == null)
            instance = new BookRepository();
        return instance;
    }

    /**
     * Returns 0 after delivering one MYdxBookDetailInfo. Returns -1 for empty text, for success
     * false, or when any exception is thrown, such as a missing required key or a non-numeric
     * count. The exception is swallowed without a trace.
     */
    private int parseBookDetail(int request, String jstr) {
        if (null == jstr || jstr.length() <= 0) {
            return -1;
        }

        try {
            JSONObject jo = new JSONObject(jstr);
            boolean success = jo.getBoolean("success");
            if (success) {
                BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
                JSONObject data = jo.getJSONObject("data");
                //解析书籍详情
                info.bookstore = 3;
                info.bookId = data.optLong("bid", 0);
                // When the reply has no id, the book id is used as the id.
                info.id = data.optLong("id", info.bookId);
                info.name = data.getString("showName");
                info.category = data.getString("category");
                info.author = data.getString("author");
                info.introduction = data.getString("desc");
                info.wordCount = data.getString("wordSize");
                // These counts arrive as strings; parseInt throws on non-numeric text, which makes
                // the whole parse return -1.
                info.clickCount = Integer.parseInt(data.getString("clickValue"));
                info.chapterCount = Integer.parseInt(data.getString("chapterSize"));
                info.coverUrl = data.getString("bigCoverLogo");
                info.cp = data.optString("cp");
                info.encryptKey = data.optString("encryptKey");
                // Format "0" maps to txt, and any other number maps to epub.
                if (Integer.parseInt(data.getString("format")) == 0)
                    info.format = "txt";
                else
                    info.format = "epub";
                // Status "1" marks a finished book; any other value marks a serialized one.
                if (data.getString("status").equalsIgnoreCase("1"))
                    info.status = "完本";
                else
                    info.status = "连载";
                info.price = data.optString("price", "");
                info.orderUrl = data.optString("toOrderUrl", "");
                info.bookUrl = data.optString("bookUrl", "");
                //toOrderUrl 引导订阅链接
                //bookUrl 阅读链接
                //解析同类书籍推荐
                info.recommends = new ArrayList<>();

                // readList is optional. When it is present, recommends starts with one header
                // entry (view type 0, not clickable) and then holds one view-type-1 entry per
                // book, so 3 books give 4 entries.
                JSONArray booksArray = data.optJSONArray("readList");
                if (null != booksArray) {
                    BookMeta.MYdxBookDetailInfo tmp = new BookMeta.MYdxBookDetailInfo();
                    tmp.name = "同类书籍推荐";
                    tmp.setViewType(0);
                    tmp.setClickable(false);
                    info.recommends.add(tmp);
                    for (int i = 0; i < booksArray.length(); i++) {
                        JSONObject bookObj = booksArray.getJSONObject(i);
                        BookMeta.MYdxBookDetailInfo book = new BookMeta.MYdxBookDetailInfo();
                        book.name = bookObj.optString("showName", "");
                        book.bookId = bookObj.optLong("bid", 0);
                        book.id = bookObj.optLong("id", book.bookId);
                        book.setViewType(1);
                        info.recommends.add(book);
                    }
                }

                if (listener != null) {
                    listener.OnNewDataArrived(request, 0, info);
                }
                return 0;
            }
        } catch (Exception e) {
        }


        return -1;
    }

    /**
     * extras must be the ChapterPageRequest built by requestChapterList. The page number is turned
     * back into the index of the first chapter with pages of 10: page 3 gives requestStart 20, so
     * the items are indexed 20 to 29.
     */
    private int parseChapterPage(int request, String jstr, Object extras) {
        if (null == jstr || jstr.length() <= 0) {
            return -1;
        }
        try {
            JSONObject jo = new JSONObject(jstr);
            boolean success = jo.getBoolean("success");
            int requestStart = 0;
            if (success) {
                JSONObject data = jo.getJSONObject("data");
                ChapterPageRequest entry = (ChapterPageRequest) extras;
                requestStart = (entry.page - 1) * 10;
                BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
                info.chapterCount = data.getInt("totalCount");
                info.chapters = new ArrayList<>();

                // parseBookList returns false only on an exception. A missing or empty content
                // array still counts as success and delivers an empty chapter list.
                if (parseBookList(requestStart, data, info.chapters)) {
                    if (listener != null) {
                        listener.OnNewDataArrived(request, 0, info, entry.refresh, requestStart);
                    }
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * On success, writes the title, a newline and the decrypted content into textBuffer and
     * delivers it as a one-element list under code 100003. This holds even when the request was
     * 100013, which only sets fromImportPanel. On failure code 1, it fills the PurchaseInfo
     * statics and reports a special result code. Code 2 reports Integer.MIN_VALUE, and any other
     * code returns -1.
     */
    private int parseChapter(int request, String jstr, Object extras, boolean fromImportPanel) {
        if (null == jstr || jstr.length() <= 0) {
            return -1;
        }
        try {
            JSONObject jo = new JSONObject(jstr);
            boolean success = jo.getBoolean("success");
            if (success) {
                JSONObject data = jo.optJSONObject("data");
                if (null == data)
                    return -1;
                // textBuffer is reused. The delivered list holds this same StringBuilder, so the
                // next chapter reply overwrites text the listener already received unless the
                // listener copies it.
                if (textBuffer == null)
                    textBuffer = new StringBuilder();
                textBuffer.setLength(0);
                String title = data.optString("name", "");
                if (title.length() > 0) {
                    textBuffer.append(title);
                    textBuffer.append('\n');
                }
                String ctx = data.optString("content", "");
                String textJobs = null;
                // Reading the content as ISO-8859-1 maps each char to one byte before decryption
                // with the key decoded from decryptKey. The decrypted bytes are turned back into
                // text with the platform default charset.
                textJobs = new String(Encryptor.decrypt(ctx.getBytes("ISO-8859-1"), Encryptor.decodeKey(decryptKey)));
                textBuffer.append(textJobs);
                List result = new ArrayList(1);
                result.add(textBuffer);
                if (listener != null)
                    listener.OnNewDataArrived(100003, 0, result, extras, fromImportPanel);
            } else {
                //失败处理
                int code = jo.getInt("code");
                if (code == 1) {

                    JSONObject data = jo.optJSONObject("data");
                    int type = data.getInt("type");
                    // btn1, btn2 and msg are required; if one is missing, getString throws and the
                    // call returns -1 with PurchaseInfo partly updated.
                    PurchaseInfo.firstButtonText = data.getString("btn1");
                    PurchaseInfo.secondButtonText = data.getString("btn2");
                    PurchaseInfo.message = data.getString("msg");
                    PurchaseInfo.rechargeTip = data.optString("rechargeTip", "");
                    PurchaseInfo.price = data.optDouble("price", 0);

                    // Types 1 and 3 store orderUrl and report Integer.MAX_VALUE. Every other type
                    // stores rechargeUrl and reports 2147483646, which is MAX_VALUE minus one. The
                    // listener tells the two cases apart by these codes.
                    if (type == 1 || type == 3) {
                        //订阅
                        PurchaseInfo.orderUrl = data.getString("orderUrl");
                        if (listener != null)
                            listener.OnNewDataArrived(100003, Integer.MAX_VALUE, null, extras);
                    } else {
                        //需要充值
                        PurchaseInfo.rechargeUrl = data.getString("rechargeUrl");
                        if (listener != null)
                            listener.OnNewDataArrived(100003, 2147483646, null, extras);
                    }
                } else if (code == 2) {
                    // Code 2 reaches the listener as Integer.MIN_VALUE with no data, and the
                    // method still returns 0.
                    if (listener != null)
                        listener.OnNewDataArrived(100003, Integer.MIN_VALUE, null, extras);
                } else
                    return -1;
            }

        } catch (Exception e) {
            // Returning -1 makes onComplete report -1 to the listener with null data.
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Appends one BookChapterItem per element of content, indexed offset plus position. fee false
     * gets the "(免费)" label, and fee true gets an empty label. Any exception returns false, and
     * items added before the failure stay in container.
     */
    public static boolean parseBookList(int offset, JSONObject jo, List container) {

        try {

            JSONArray array = jo.optJSONArray("content");
            if (null != array && array.length() > 0) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject itemo = array.getJSONObject(i);
                    BookChapterItem item = new BookChapterItem();
                    item.index = offset + i;
                    item.title = itemo.getString("name");
                    item.id = itemo.getInt("id");
                    item.url = itemo.optString("url", "");
                    if (false == itemo.getBoolean("fee"))
                        item.feeLabel = "(免费)";
                    else
                        item.feeLabel = "";
                    container.add(item);

                }
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * No success flag is checked here. recommends stays null when books is missing or empty, and
     * the listener then gets null together with bid, store and author echoed from the reply
     * (defaults -1, 0 and "").
     */
    private int parseRecommends(int request, String jstr) {
        if (null == jstr || jstr.length() <= 0) {
            return -1;
        }

        try {
            List recommends = null;
            JSONObject jo = new JSONObject(jstr);
            long bid = jo.optLong("bid", -1);
            int store = jo.optInt("bookstore", 0);
            String author = jo.optString("author", "");
            JSONArray books = jo.optJSONArray("books");
            if (null != books && books.length() > 0) {
                recommends = new ArrayList();
                for (int i = 0; i < books.length(); ++i) {
                    JSONObject book = books.getJSONObject(i);
                    BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
                    info.id = book.optLong("id", -1);
                    info.bookId = book.optLong("bid", -1);
                    // A book without bookstore defaults to 1 here.
                    info.bookstore = book.optInt("bookstore", 1);
                    info.name = book.optString("name", "");
                    info.author = book.optString("author", "");
                    info.bigCoverUrl = book.optString("bigCoverLogo", "");
                    info.coverUrl = book.optString("smallCoverLogo", "");
                    info.introduction = book.optString("introduction", "");
                    info.status = book.optString("status", "");
                    info.clickCount = book.optLong("click_count", 0);
                    info.category = book.optString("category", "未知分类");
                    recommends.add(info);
                }
            }
            if (listener != null)
                listener.OnNewDataArrived(request, 0, recommends, bid, store, author);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * A count of 0 or less returns Integer.MIN_VALUE, which onComplete passes to the listener as
     * the result code. Otherwise the listener gets the book list, or null when books is empty, and
     * the server's offset is stored for the next page.
     */
    private int parseAuthorBooks(int request, String jstr) {
        if (null == jstr || jstr.length() <= 0) {
            return -1;
        }

        try {
            List result = null;
            JSONObject jo = new JSONObject(jstr);
            int count = jo.getInt("count");
            if (count <= 0)
                return Integer.MIN_VALUE;
            int offset = jo.getInt("offset");
            JSONArray books = jo.optJSONArray("books");
            if (null != books && books.length() > 0) {
                result = new ArrayList();
                for (int i = 0; i < books.length(); ++i) {
                    JSONObject book = books.getJSONObject(i);
                    BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
                    info.id = book.optLong("id", -1);
                    info.bookId = book.optLong("bid", -1);
                    info.bookstore = book.optInt("bookstore", 1);
                    info.name = book.optString("name", "");
                    info.author = book.optString("author", "");
                    info.bigCoverUrl = book.optString("bigCoverLogo", "");
                    info.coverUrl = book.optString("smallCoverLogo", "");
                    info.introduction = book.optString("introduction", "");
                    info.status = book.optString("status", "");
                    info.clickCount = book.optLong("click_count", 0);
                    info.category = book.optString("category", "未知分类");
                    info.wordCount = book.optString("word_count");
                    info.subTitle = book.optString("sub_title");
                    // current_chapter is required; if any book lacks it, the parse fails and
                    // returns -1.
                    info.chapterCount = book.getInt("current_chapter");
                    result.add(info);
                }
            }
            // The offset comes from the reply rather than being computed here; requestAuthorBooks
            // sends it back unless refresh resets it.
            AuthorPaging.offset = offset;
            if (listener != null)
                listener.OnNewDataArrived(request, 0, result);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * albums is required. An empty array returns Integer.MIN_VALUE and leaves AlbumPaging.offset
     * unchanged, so the next non-refresh request repeats the same offset.
     */
    private int parseAlbums(int request, String jstr) {
        if (null == jstr || jstr.length() <= 0) {
            return -1;
        }

        try {

            JSONObject jo = new JSONObject(jstr);
            int offset = jo.getInt("offset");
            JSONArray albums = jo.getJSONArray("albums");
            int count = albums.length();
            if (count > 0) {
                List result = new ArrayList(count);
                for (int i = 0; i < count; ++i) {
                    BookDetail detail = new BookDetail();
                    JSONObject album = albums.getJSONObject(i);
                    detail.id = album.getInt("id");
                    detail.name = album.getString("name");
                    detail.remarks = album.optString("remarks", "(无)");
                    detail.tags = album.optString("tags", "(无)");
                    detail.count = album.getInt("count");
                    // The cover URL is passed through UrlCodec with UTF-8 before it is stored.
                    detail.coverUrl = UrlCodec.encode(album.getString("cover_url"), "UTF-8");
                    result.add(detail);
                }
                AlbumPaging.offset = offset;
                if (listener != null)
                    listener.OnNewDataArrived(request, 0, result);
            } else
                return Integer.MIN_VALUE;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Loops count times as given by the reply, not by the array length. If banners has fewer
     * elements than count, getJSONObject throws and -1 is returned. A count of 0 or less returns
     * -1 instead of the MIN_VALUE that the other list parsers use.
     */
    private int parseBanners(int request, String jstr) {
        if (null == jstr || jstr.length() <= 0) {
            return -1;
        }

        try {
            JSONObject jo = new JSONObject(jstr);
            int count = jo.optInt("count", 0);
            if (count <= 0)
                return -1;
            JSONArray banners = jo.getJSONArray("banners");
            List result = new ArrayList(count);
            for (int i = 0; i < count; ++i) {
                BannerInfo info = new BannerInfo();
                JSONObject obj = banners.getJSONObject(i);
                info.bookId = obj.optLong("bid", 0);
                info.id = obj.optLong("id", 0);
                info.bannerId = obj.optLong("bannerId", 0);
                info.name = obj.optString("name");
                info.adUrl = obj.getString("ad_url");
                info.adType = obj.getInt("ad_type");
                info.subType = obj.optInt("subType", 0);
                info.bannerUrl = obj.getString("banner_url");
                info.coverUrl = obj.getString("cover_url");
                info.description = obj.optString("description");
                info.words = obj.optString("words");
                // A banner without bookstore defaults to 3.
                info.bookstore = obj.optInt("bookstore", 3);
                result.add(info);
            }
            listener.OnNewDataArrived(request, 0, result);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * A count of 0 or less returns Integer.MIN_VALUE. bid, introduction and status are required
     * for every book. The listener also gets total, and the reply's offset becomes the next
     * request's offset.
     */
    private int parsePublishBooks(int request, String jstr) {
        if (null == jstr || jstr.length() <= 0) {
            return -1;
        }

        try {
            JSONObject jo = new JSONObject(jstr);
            int total = jo.optInt("total", 0);
            int offset = jo.optInt("offset", 0);
            int count = jo.optInt("count", 0);
            if (count <= 0)
                return Integer.MIN_VALUE;
            List result = new ArrayList();
            JSONArray books = jo.optJSONArray("books");
            if (null != books && books.length() > 0) {
                for (int i = 0; i < books.length(); ++i) {
                    JSONObject obj = books.getJSONObject(i);
                    BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
                    info.bookId = obj.getLong("bid");
                    info.id = obj.optLong("id", info.bookId);
                    info.name = obj.optString("name", "");
                    info.author = obj.optString("author", "");
                    info.coverUrl = obj.optString("smallCoverLogo");
                    info.bigCoverUrl = obj.optString("bigCoverLogo");
                    info.introduction = obj.getString("introduction");
                    info.status = obj.getString("status");
                    info.bookstore = obj.optInt("bookstore", 3);
                    result.add(info);
                }
            }
            // requestPublishBooks reads PageFlag.count as the offset of the next page.
            PageFlag.count = offset;
            if (listener != null)
                listener.OnNewDataArrived(request, 0, result, total);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    // 发起请求，请求成功或失败调用OnNewDataArrived
    public void requestBanners(int type, DataListener l) {
        // Each banner type has its own code: type 7 gives 100057. onComplete parses codes from
        // 100050 to 100100, so types 0 to 50 reach parseBanners.
        requestId = 100050 + type;
        // While a banner request of the same type is in flight, the call is logged and dropped,
        // and the new listener is not registered.
        if (callbacks.containsKey(requestId)) {
            Tracer.Log("同类banner请求未完成");
            return;
        }
        callbacks.put(requestId, l);
        StringBuilder sb = new StringBuilder("http://api.reader.example");
        sb.append("/books/get_banner_book?");
        // A type of 0 or less sends no banner_type filter.
        if (type > 0) {
            sb.append("banner_type=").append(type).append('&');
        }
        // Banners are not paged; each request asks for the first 30.
        sb.append("offset=0&count=30");
        DownloadRequest req =
                new DownloadRequest(requestId, sb.toString(), HttpMethod.METHOD_GET, this);

        RequestQueue.getInstance().addRequest(req, false);
    }

    /**
     * Replaces any waiting listener for this code. The first reply for 100103 that arrives goes to
     * the newest listener; a later one finds no entry and is logged as invalid.
     */
    public void requestRecommends(long bid, int store, String author, DataListener l) {
        requestId = 100103;
        callbacks.remove(requestId);
        callbacks.put(requestId, l);
        // The single-argument URLEncoder.encode encodes the author with the platform default
        // charset.
        String url = "http://api.reader.example/books/book_recommends?bid=" + bid + "&bookstore=" +
                store + "&name=" + URLEncoder.encode(author) + "&count=30";
        DownloadRequest req =
                new DownloadRequest(requestId, url, HttpMethod.METHOD_GET, this);

        RequestQueue.getInstance().addRequest(req, false);
    }

    /**
     * decryptKey and the PurchaseInfo fields are set before the request is queued, so parseChapter
     * decrypts with this key and purchase handling sees this bid and cid. fromImportPanel rides
     * along as the request extra and returns to onComplete as req.
     */
    public void requestChapter(long bid, int cid, String btn1, boolean fromImportPanel, String decryptKey, DataListener l) {
        requestId = 100003;
        // Only one chapter request runs at a time. A second one is logged and dropped before its
        // key or PurchaseInfo values are stored.
        if (callbacks.containsKey(requestId)) {
            Tracer.Log("GetChapterDetail:后台同类任务还没有结束");
            return;
        }
        BookRepository.decryptKey = decryptKey;
        callbacks.remove(requestId);
        callbacks.put(requestId, l);
        PurchaseInfo.btn1 = btn1;
        PurchaseInfo.bookId = bid;
        PurchaseInfo.chapterId = cid;
        DownloadRequest req = new DownloadRequest(requestId, "http://api.reader.example/book/chapter?bid=" + bid + "&cid=" + cid, HttpMethod.METHOD_GET, this, fromImportPanel);
        RequestQueue.getInstance().addRequest(req, false);
    }

    /**
     * 专辑
     */
    public void requestAlbums(long bid, int store, boolean refresh, DataListener l) {
        requestId = 100105;
        callbacks.remove(requestId);
        callbacks.put(requestId, l);
        StringBuilder sb = new StringBuilder("http://api.reader.example").append("/books/book_albums?bid=").
                append(bid).append("&bookstore=").append(store).append("&offset=");
        if (refresh)
            AlbumPaging.offset = 0;
        sb.append(AlbumPaging.offset).append("&count=").
                append(pageSize);
        DownloadRequest req = new DownloadRequest(requestId, sb.toString(), HttpMethod.METHOD_GET, this);
        RequestQueue.getInstance().addRequest(req, false);
    }

    /**
     * 章节列表
     */
    public void requestChapterList(long bid, int offset, boolean refresh, boolean reverse, DataListener l) {
        requestId = 100002;
        if (callbacks.containsKey(requestId)) {
            Tracer.Log("GetChapterList:后台同类任务还没有结束");
            return;
        }
        callbacks.remove(requestId);
        callbacks.put(requestId, l);
        StringBuilder sb = new StringBuilder("http://api.reader.example");
        int page = offset / 10 + 1;
        sb.append("/book/chapters?bid=").
                append(bid).append("&page.page=").append(page);
        if (reverse)
            sb.append("&order=0");
        else
            sb.append("&order=1");
        sb.append("&page.size=10");
        // ChapterPageRequest carries refresh and the page number back to parseChapterPage as req.
        DownloadRequest req = new DownloadRequest(requestId, sb.toString(), HttpMethod.METHOD_GET, this, new ChapterPageRequest(this, refresh, page));
        RequestQueue.getInstance().addRequest(req, false);
    }

    /**
     * 书籍详情
     *
     * @param bid 书籍id
     * @param l   请求成功或失败的回调等
     */
    // 发起请求，请求成功或失败调用OnNewDataArrived
    public void requestBookDetail(long bid, DataListener l) {
        requestId = 100001;
        callbacks.remove(requestId);
        callbacks.put(requestId, l);
        DownloadRequest req =
                new DownloadRequest(requestId, "http://api.reader.example/book/detail?bid=" + bid, HttpMethod.METHOD_GET, this);

        RequestQueue.getInstance().addRequest(req, false);
    }

    // 发起请求，请求成功或失败调用OnNewDataArrived
    public void requestPublishBooks(String cp, int offered, boolean reset, DataListener l) {
        requestId = 100106;
        callbacks.remove(requestId);
        callbacks.put(requestId, l);

        StringBuilder sb = new StringBuilder("http://api.reader.example")
                .append("/publish_books/query?key=").
                        append(URLEncoder.encode(cp)).append("&type=").append(offered);
        if (reset)
            PageFlag.count = 0;
        sb.append("&offset=").append(PageFlag.count).append("&count=").
                append(pageSize);
        DownloadRequest req =
                new DownloadRequest(requestId, sb.toString(), HttpMethod.METHOD_GET, this);

        RequestQueue.getInstance().addRequest(req, false);
    }

    /**
     * 获取作者全部书籍
     *
     * @param author 作者姓名
     * @param l      请求成功或失败的回调等
     */
    // 发起请求，请求成功或失败调用OnNewDataArrived
    public void requestAuthorBooks(String author, boolean refresh, DataListener l) {
        requestId = 100104;
        callbacks.remove(requestId);
        callbacks.put(requestId, l);

        StringBuilder sb = new StringBuilder("http://api.reader.example").append("/books/query_by_author?").
                append("author=").append(URLEncoder.encode(author)).append("&offset=");
        if (refresh)
            AuthorPaging.offset = 0;
        sb.append(AuthorPaging.offset).append("&count=").append(pageSize);

        DownloadRequest req =
                new DownloadRequest(requestId, sb.toString(), HttpMethod.METHOD_GET, this);

        RequestQueue.getInstance().addRequest(req, false);
    }

    /**
     * Cancels everything on the shared RequestQueue; this method leaves callbacks unchanged.
     */
    public void cancelRequests() {
        RequestQueue.getInstance().cancelAll();
    }

    /**
     * Download progress is ignored.
     */
    @Override
    public void onUpdate(int total, int did, int progress) {
    }

    /**
     * req is the extra object given to the DownloadRequest, such as a ChapterPageRequest or the
     * fromImportPanel flag, and it is passed back to the parsers and listeners.
     */
    @Override
    public void onComplete(int requestId, int resultCode, Object concrete, Object req) {

        // Removing the entry before parsing frees this code, so a new request of the same kind can
        // be issued from inside the listener callback.
        listener = (DataListener) callbacks.remove(requestId);
        if (null == listener) {
            Tracer.Log("Invalid request: " + requestId);
            return;
        }

        int errorcode = 0;

        // Only HTTP 200 is parsed. Any other result code goes to the listener as it is, with null
        // data, and no parser runs.
        if (resultCode == 200) {
            switch (requestId) {
                case 100001:
                    errorcode = parseBookDetail(requestId, (String) concrete);
                    break;
                case 100002:
                    errorcode = parseChapterPage(requestId, (String) concrete, req);
                    break;
                case 100003:
                case 100013:
                    errorcode = parseChapter(requestId, (String) concrete, req, requestId == 100013);
                    break;
                case 100105:
                    errorcode = parseAlbums(requestId, (String) concrete);
                    break;
                case 100103:
                    errorcode = parseRecommends(requestId, (String) concrete);
                    break;
                case 100104:
                    errorcode = parseAuthorBooks(requestId, (String) concrete);
                    break;
                case 100106:
                    errorcode = parsePublishBooks(requestId, (String) concrete);
                    break;
                default:
                    // banner请求的id为100050加上banner类型
                    if (requestId >= 100050 && requestId <= 100100) {
                        errorcode = parseBanners(100050, (String) concrete);
                        // The request code is turned back into the base banner code, so any error
                        // report below uses 100050 whatever the banner type.
                        requestId = 100050;
                    }
                    break;
            }
        } else
            listener.OnNewDataArrived(requestId, resultCode, null, req);

        // Parsers report success themselves, so only nonzero results get here. Example:
        // parseAuthorBooks with count 0 gives Integer.MIN_VALUE with null data. The purchase
        // branches of parseChapter return 0, so their codes are not reported twice.
        if (errorcode != 0 && listener != null)
            listener.OnNewDataArrived(requestId, errorcode, null, req);
    }
}
