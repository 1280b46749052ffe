/*
 * Stand-in server (stubs/, not product code) for every outside host the program names: one HTTP server on the JDK's
 * com.sun.net.httpserver, reached as an HTTP PROXY (the program keeps its absolute URLs; http.proxyHost/proxyPort =
 * 127.0.0.1:<port> point it here), routing by host, then path. Replies are computed from the request and data.txt
 * (folder stubs/stub/server under the working folder, or system property stub.dir).
 * start(0) -> port (0 = any free; sets nothing global), stop(); main: java -cp OUT stub.server.StubServer [port]
 * Test hooks: setBalance(phone, points), receiveSms(from, text), addChapter(bid, name, price, text),
 * received(path) = parameters of each statistics/log request, lastVerifyCode().
 * Rules: lists take offset/count (count capped at setting pagemax = 4) and answer "count" = items here, "offset" =
 * next offset; unknown book/group/path: 404. Session = cookie JSESSIONID from a login. A paid chapter (price > 0)
 * gives the login reply without a session, the order reply with one until bought; ordering pays from the balance
 * (0 unless setBalance gave one), else the recharge reply. "book" = {bid,id,name,author,cover_url,smallCoverLogo,
 * bigCoverLogo,introduction,status,click_count,current_chapter,category,word_count,sub_title,bookstore}.
 * api.novelhub.example (catalogue):
 *  /client_books/get_choice_navigation_part?book_count=  {choiceNavigation:[{id,name,style (Navi_N),count,
 *     promotion_words,bookJsons:[book]}]}        /client_books/get_custom_categories  {categories:[{..,sub_categories}]}
 *  /client_books/get_custom_category_book?category_id=, query_by_author?author=, get_rec?type=, get_ranking?type=,
 *     query_by_bookName?book_name=   {count,offset,books:[book]}     /client_books/get_ranking_types  {types:[..]}
 *  /client_books/hot_keyword?type=0|1 (authors)  {count,offset,keywords:[{keyword}]}
 *  /client_books/online_parameters?update_version=  {update_version,key:{parameter_value}}; {} if up to date
 *  /books/get_bootstrap_recommend?count=  {contents:[book+format,contents:"<chapter list JSON>&<title\ntext>"]}
 *  /books/get_album, /books/user/album/list?bid= (albums holding it, +total)  {offset,albums:[{id,name,remarks,tags,
 *     count,cover_url}]}     /books/get_album_detail?album_id=  {album_id,name,count,collections,description,offset,books}
 *  /books/synthesize_recommend?fetchType=1&recommendId= a topic's books {id,name,style,recommendWords,books}; other fetchType
 *     [{id,name,style,recommendWords,books:[book | {type 1 (album) id,name,remarks,count} | {type 2 (banner) bid,id,name,
 *     ad_type,ad_url,banner_url,bookstore}]}]: the topics in their style, then the partners (cp) in style 10; fetchAll=1 all
 *     entries, else the first count
 *  /books/cpbooks?fetchType=0|1&recommendId=, /books/activities?fetchType=0|1&activityId=  [items] | {books,activity}
 *  /books/activity/covers ["url"]   /book/extra?&bid=|id= {data:{tags,category,authorCount,albumCount}}
 *  /book/chapterCount GET bid=|id= or POST bid=1,2&id=3  [{id,bid,bookstore,chapterCount}]
 * wap.cmread.com (CMCC WAP):
 *  /r/{bid}/{cid}/index.htm  {name,content:"<p>..</p>" (a_2 markup)} | login {loginSubmitUrl (with bid,cid),usernameField
 *     msisdn,passwordField password,rememberField remember,errorMsg?,smsTo,ltSmsto,dxSmsto,cmccRm,cmccContent,noCmccRm,
 *     noCmccContent} | order {orderUrl:"/r/p/order.jsp?bid=&amp;cid=&amp;vt=9",orderMsg,showName}
 *  /r/p/order.jsp?bid=&cid=  text (bought or paid now) | {buyMsg} | login
 *  /r/p/catalogdata.jsp?bid=&page=&orderType=asc|desc&pageSize=  {totalSize:"1,234",chapterList:[{chapterName,cid,feeType}]}
 *  /r/p/viewdata.jsp?bid=  {showName,category,author,desc,wordSize,clickValue,chapterSize,bigCoverLogo,status,readList}
 *     (unknown book: {error}, which the client reports offline)
 *  /r/p/SearchInterface.jsp?st=&kw=&page= (from 1), POST /iread/wml/l/doSearch.jsp;jsessionid=.. kw,st (unpaged: all)
 *     {SearchResultTotalSize,SearchResultList:[{BookId,BookName,..}]}; st 1 name, 2 author, else also category, intro
 *  POST /sso/login?bid=&cid=[&redirect_uri=] msisdn,password: wrong -> login with errorMsg; right -> session cookie and
 *     the asked chapter's reply (or an HTML page)    /sso/smsautoLogin?rm=&redirect_uri=  {} until receiveSms got rm
 *  /r/p/LogOutInterface.jsp   /r/p/BuyTicketInterface.jsp?bt= {postUrl:"/r/p/recharge.jsp?.."} (HTML, balance)
 *  /iread/wml/l/reg_allRegist.jsp  HTML page scraped by assets prepareregister_tag.json (div.err, form action, img src)
 *  /iread/wml/p/vcode.jsp?sid=  GET the code as PNG, POST refresh=1 new code + page
 *  POST /iread/wml/l/reg_submit.jsp?sid= msisdn,password,password2,vcode,act=register  "注册成功" | page with error
 *  any host /..cover_file/{bid}/..  the book's cover PNG
 * api.reader.example (publisher): /book/detail?bid= {success,data:{..,encryptKey: Base64 of the 8 key bytes}};
 *  /book/chapters?bid=&page.page=&order=1 asc|0&page.size= {success,data:{totalCount,content:[{name,id,url,fee}]}}
 *  /book/chapter?bid=&cid= {success:true,data:{name,content}} (text bytes encrypted as utils/Encryptor.encrypt, as
 *     ISO-8859-1 chars) | {success:false,code:2} login | code 1 {type 1,btn1,btn2,msg,price,rechargeTip,orderUrl}
 *  /book/order?bid=&cid= text | code 1 {type 2,..,rechargeUrl} (/pay/recharge.html)   /books/book_albums?bid=
 *  /books/query_by_author?author=  /books/get_banner_book?banner_type=  /books/book_recommends?bid=
 *  /publish_books/query?key=&type=  {total,offset,count,books}
 * api.bookreader.example (statistics, recorded): POST /client_books/batch_read_log {status:0}, POST /log/cmcc_vcode
 *  {success:true}, GET /book/offline, /client_books/query_keyword, /books/mp/cmccsubscribe {status:0}
 * api.readerapp.example: /update/checkupdate.json?vercode= {need_update,newest_info:{version,path}}; /update/{file} zip
 * api.bookres.example, static.bookres.example (plain requests only: no CONNECT tunnels here):
 *  /appres/queryResList.json?typeid=&page= (from 0)&pagesize=  {appResList:[..]}   /resource/statistic?resource_id=
 *  /res-web/theme|thumb/{id}.png images, /res-web/font/{id}.ttf the font file {id}.ttf here (a copy of DejaVu Sans Mono)
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler
{
	static class Book { long iId; int iStore, iCatId; String iName, iAuthor, iWords, iCover, iKey, iIntro; boolean iFinished; long iClicks; List<Chapter> iChapters = new ArrayList<>(); }
	static class Chapter { Book iBook; int iCid, iPrice; String iName; String[] iParas; }
	static class Group { String iKind, iName, iExtra, iDesc; int iId; String[] iEntries; List<Book> iBooks = new ArrayList<>(); }
	static class J { final String iS; J(String aS) { iS = aS; } }
	static class Reply { int iCode = 200; String iType, iCookie; byte[] iBody; }
	static class Req
	{
		String iHost, iPath, iPhone, iToken; boolean iPost; Map<String, String> iP = new HashMap<>();
		String P(String aKey) { return iP.get(aKey); }
		int I(String aKey, int aDef) { try { return Integer.parseInt(iP.get(aKey).trim()); } catch (Exception e) { return aDef; } }
	}

	private static final String KWap = "http://wap.cmread.com", KRes = "https://static.bookres.example/res-web";
	private static final Random iRandom = new Random();
	private static HttpServer iServer;
	private static File iDir;
	private static Map<String, String> iSettings, iParams, iSessions, iSmsRms, iVcodes;
	private static Map<Long, Book> iBooks;
	private static Map<Integer, Chapter> iChapters;
	private static Map<Integer, String[]> iCategories;
	private static Map<String, String[]> iUsers;
	private static Map<String, Integer> iBalances;
	private static Map<String, List<Map<String, String>>> iReceived;
	private static List<Group> iGroups;
	private static List<String[]> iRes;
	private static List<String> iKeywords;
	private static Set<String> iBought;
	private static String[] iVersion;
	private static String iLastVcode;
	private static int iSeq;

	public static synchronized int start(int aPort) throws Exception
	{
		Load();
		iServer = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
		iServer.createContext("/", new StubServer());
		iServer.start();
		return iServer.getAddress().getPort();
	}

	// stops without the class lock, which a request in flight waits for
	public static void stop()
	{
		HttpServer aServer;
		synchronized (StubServer.class)
		{
			aServer = iServer;
			iServer = null;
		}
		if (aServer != null)
			aServer.stop(0);
	}

	public static void main(String[] aArgs) throws Exception
	{
		System.out.println(start(aArgs.length > 0 ? Integer.parseInt(aArgs[0]) : 0));
	}

	// ---- test hooks ----
	public static synchronized void setBalance(String aPhone, int aPoints) { iBalances.put(aPhone, aPoints); }

	// an SMS reaching the SMS login gateway: a text holding a login reply's rm logs its sender in (a new account if needed)
	public static synchronized void receiveSms(String aFrom, String aText)
	{
		for (Map.Entry<String, String> e : iSmsRms.entrySet())
			if (aText.contains(e.getKey()))
			{
				e.setValue(aFrom);
				iUsers.putIfAbsent(aFrom, new String[]{"sms" + iRandom.nextInt(1000000), aFrom});
			}
	}

	public static synchronized void addChapter(long aBid, String aName, int aPrice, String aText)
	{
		Book b = iBooks.get(aBid);
		AddChapter(b, (int)aBid*100+b.iChapters.size()+1, aPrice, aName, aText);
	}

	public static synchronized List<Map<String, String>> received(String aPath) { return new ArrayList<>(iReceived.getOrDefault(aPath, List.of())); }

	public static synchronized String lastVerifyCode() { return iLastVcode; }

	// ---- data ----
	private static void Load() throws Exception
	{
		iDir = new File(System.getProperty("stub.dir", "stubs/stub/server"));
		iSettings = new HashMap<>(); iParams = new LinkedHashMap<>(); iSessions = new HashMap<>(); iSmsRms = new HashMap<>();
		iVcodes = new HashMap<>(); iBooks = new LinkedHashMap<>(); iChapters = new HashMap<>(); iCategories = new LinkedHashMap<>();
		iUsers = new HashMap<>(); iBalances = new HashMap<>(); iReceived = new HashMap<>(); iGroups = new ArrayList<>();
		iRes = new ArrayList<>(); iKeywords = new ArrayList<>(); iBought = new HashSet<>();
		for (String line : Files.readAllLines(new File(iDir, "data.txt").toPath(), UTF_8))
		{
			String[] f = line.split("\\|", -1);
			switch (line.startsWith("#") ? "" : f[0])
			{
			case "setting": iSettings.put(f[1], f[2]); break;
			case "param": iParams.put(f[1], f[2]); break;
			case "keyword": iKeywords.add(f[1]); break;
			case "user": iUsers.put(f[1], new String[]{f[2], f[3]}); break;
			case "category": iCategories.put(Integer.valueOf(f[1]), f); break;
			case "version": iVersion = f; break;
			case "res": iRes.add(f); break;
			case "book":
				Book b = new Book();
				b.iId = Long.parseLong(f[1]); b.iStore = Integer.parseInt(f[2]); b.iName = f[3]; b.iAuthor = f[4];
				b.iCatId = Integer.parseInt(f[5]); b.iFinished = f[6].equals("1"); b.iWords = f[7];
				b.iClicks = Long.parseLong(f[8]); b.iCover = f[9]; b.iKey = f[10]; b.iIntro = f[11];
				iBooks.put(b.iId, b);
				break;
			case "chapter":
				AddChapter(iBooks.get(Long.parseLong(f[1])), Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4], f[5]);
				break;
			case "group":
				Group g = new Group();
				g.iKind = f[1]; g.iId = Integer.parseInt(f[2]); g.iName = f[3]; g.iExtra = f[4]; g.iDesc = f[5];
				g.iEntries = f[6].split(",");
				for (String id : g.iEntries)
					if (id.matches("\\d+"))
						g.iBooks.add(iBooks.get(Long.parseLong(id)));
				iGroups.add(g);
				break;
			}
		}
	}

	private static void AddChapter(Book aBook, int aCid, int aPrice, String aName, String aText)
	{
		Chapter c = new Chapter();
		c.iBook = aBook; c.iCid = aCid; c.iPrice = aPrice; c.iName = aName; c.iParas = aText.split("¶");
		aBook.iChapters.add(c);
		iChapters.put(aCid, c);
	}

	private static List<Group> Groups(String aKind) { return iGroups.stream().filter(g -> g.iKind.equals(aKind)).collect(Collectors.toList()); }

	private static Group FindGroup(String aKind, int aId) { return Groups(aKind).stream().filter(g -> g.iId == aId).findFirst().orElse(null); }

	private static List<Group> AlbumsOf(long aBid) { return Groups("album").stream().filter(g -> g.iBooks.contains(iBooks.get(aBid))).collect(Collectors.toList()); }

	private static String CatName(Book aBook) { return iCategories.getOrDefault(aBook.iCatId, new String[]{"", "", "其他", "0", "0"})[2]; }

	// books of a bookstore (0 = any) matching a keyword: type 1 name, 2 author, else name, author, category or intro
	private static List<Book> Match(int aStore, String aKey, int aType)
	{
		String k = aKey == null ? "" : aKey.trim().toLowerCase();
		return iBooks.values().stream().filter(b -> (aStore == 0 || b.iStore == aStore) && k.length() > 0 && (aType == 1 ? b.iName
				: aType == 2 ? b.iAuthor : b.iName + " " + b.iAuthor + " " + CatName(b) + " " + b.iIntro).toLowerCase().contains(k)).collect(Collectors.toList());
	}

	private static List<Book> Like(Book aBook, int aStore)
	{
		return iBooks.values().stream().filter(b -> b != aBook && (aStore == 0 || b.iStore == aStore)
				&& (b.iCatId == aBook.iCatId || b.iAuthor.equals(aBook.iAuthor))).collect(Collectors.toList());
	}

	private static Chapter FindChapter(long aBid, int aCid)
	{
		Chapter c = iChapters.get(aCid);
		return c != null && c.iBook.iId == aBid ? c : null;
	}

	private static String Small(Book aBook) { return KWap + "/iread/cover_file/" + aBook.iId + "/" + aBook.iId + "_75100.jpg"; }

	private static String Big(Book aBook) { return "http://read.10086.cn/cover_file/" + aBook.iId + "/" + aBook.iId + "_180240.jpg"; }

	private static int Max() { return Integer.parseInt(iSettings.get("pagemax")); }

	private static <T> List<T> Page(List<T> aAll, int aOffset, int aCount)
	{
		int from = Math.max(0, Math.min(aOffset, aAll.size()));
		return new ArrayList<>(aAll.subList(from, Math.min(aAll.size(), from + Math.max(0, aCount))));
	}

	private static <T> List<T> Page(List<T> aAll, Req aReq) { return Page(aAll, aReq.I("offset", 0), Math.min(aReq.I("count", Max()), Max())); }

	// ---- JSON ----
	private static J O(Object... aKv)
	{
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < aKv.length; i += 2)
			if (aKv[i+1] != null)
				sb.append(sb.length() > 1 ? "," : "").append(Q((String)aKv[i])).append(':').append(V(aKv[i+1]));
		return new J(sb.append('}').toString());
	}

	private static String V(Object aV)
	{
		if (aV instanceof J)
			return ((J)aV).iS;
		if (aV instanceof Number || aV instanceof Boolean)
			return aV.toString();
		if (aV instanceof Collection)
			return ((Collection<?>)aV).stream().map(StubServer::V).collect(Collectors.joining(",", "[", "]"));
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(aV).toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int)c) : "" + c);
		return sb.append('"').toString();
	}

	private static String Q(String aS) { return V(aS); }

	private static J BookJ(Book aBook, Object... aMore)
	{
		List<Object> kv = new ArrayList<>(List.of("bid", aBook.iId, "id", aBook.iId, "name", aBook.iName, "author", aBook.iAuthor,
				"cover_url", Small(aBook), "smallCoverLogo", Small(aBook), "bigCoverLogo", Big(aBook), "introduction", aBook.iIntro,
				"status", aBook.iFinished ? "完本" : "连载", "click_count", aBook.iClicks, "current_chapter", aBook.iChapters.size(),
				"category", CatName(aBook), "word_count", aBook.iWords, "sub_title", aBook.iIntro.split("[。！？]")[0], "bookstore", aBook.iStore));
		kv.addAll(List.of(aMore));
		return O(kv.toArray());
	}

	private static List<J> BooksJ(List<Book> aBooks) { return aBooks.stream().map(b -> BookJ(b)).collect(Collectors.toList()); }

	// a page of books: {"count":books here,"offset":next offset,"books":[..], more pairs}
	private static J BookPage(List<Book> aAll, Req aReq, Object... aMore)
	{
		List<Book> page = Page(aAll, aReq);
		List<Object> kv = new ArrayList<>(List.of("count", page.size(), "offset", aReq.I("offset", 0) + page.size(), "books", BooksJ(page)));
		kv.addAll(List.of(aMore));
		return O(kv.toArray());
	}

	private static J Albums(List<Group> aAll, Req aReq)
	{
		List<Group> page = Page(aAll, aReq);
		return O("total", aAll.size(), "offset", aReq.I("offset", 0) + page.size(), "albums", page.stream().map(g -> O("id", g.iId,
				"name", g.iName, "remarks", g.iDesc, "tags", g.iExtra, "count", g.iBooks.size(), "cover_url", Big(g.iBooks.get(0)))).collect(Collectors.toList()));
	}

	// fetch type 1: one group's page {books, activity}; other types: [every group with its first count books]
	private static J GroupsJ(String aKind, int aFetchType, int aId, Req aReq)
	{
		Group one = FindGroup(aKind, aId);
		if (aFetchType == 1)
			return one == null ? null : O("books", BooksJ(Page(one.iBooks, aReq)), "activity", O("name", one.iName, "description", one.iDesc));
		return new J(V(Groups(aKind).stream().map(g -> ItemJ(g, Page(g.iBooks, 0, aReq.I("count", 99)))).collect(Collectors.toList())));
	}

	private static J ItemJ(Group aGroup, List<Book> aBooks)
	{
		return O("id", aGroup.iId, "name", aGroup.iName, "style", 0, "description", aGroup.iDesc, "recommendWords", aGroup.iDesc, "books", BooksJ(aBooks));
	}

	// an entry of a topic: a book id, a<album id> a book set, b<book id> a banner of that book
	private static J EntryJ(String aEntry)
	{
		Group album = aEntry.startsWith("a") ? FindGroup("album", Integer.parseInt(aEntry.substring(1))) : null;
		Book b = iBooks.get(Long.parseLong(aEntry.replaceAll("\\D", "")));
		return album != null ? O("type", 1, "id", album.iId, "name", album.iName, "remarks", album.iDesc, "count", album.iBooks.size())
				: aEntry.startsWith("b") ? O("type", 2, "bid", b.iId, "id", b.iId, "name", b.iName, "ad_type", 0, "ad_url", "", "banner_url", Big(b),
				"bookstore", b.iStore) : BookJ(b);
	}

	// ---- HTTP ----
	@Override
	public void handle(HttpExchange aEx)
	{
		Reply r;
		try
		{
			synchronized (StubServer.class)
			{
				r = Route(Parse(aEx));
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			r = Reply(500, "text/plain", e.toString().getBytes(UTF_8));
		}
		if (r == null)
			r = Reply(404, "text/plain", "Not Found".getBytes(UTF_8));
		try
		{
			aEx.getResponseHeaders().set("Content-Type", r.iType);
			if (r.iCookie != null)
				aEx.getResponseHeaders().add("Set-Cookie", r.iCookie);
			aEx.sendResponseHeaders(r.iCode, r.iBody.length == 0 ? -1 : r.iBody.length);
			aEx.getResponseBody().write(r.iBody);
		}catch(Exception e){e.printStackTrace();}
		aEx.close();
	}

	private static Req Parse(HttpExchange aEx) throws Exception
	{
		Req req = new Req();
		URI uri = aEx.getRequestURI();
		req.iHost = uri.getHost() != null ? uri.getHost() : String.valueOf(aEx.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		req.iPath = uri.getPath().replaceAll(";.*", "");
		req.iPost = aEx.getRequestMethod().equalsIgnoreCase("POST");
		String body = new String(aEx.getRequestBody().readAllBytes(), UTF_8);
		for (String pair : ((uri.getRawQuery() == null ? "" : uri.getRawQuery()) + (req.iPost ? "&" + body : "")).split("&"))
			if (pair.length() > 0)
				req.iP.put(Decode(pair.replaceAll("=.*", "")), pair.contains("=") ? Decode(pair.substring(pair.indexOf('=') + 1)) : "");
		Matcher m = Pattern.compile("JSESSIONID=(\\w+)").matcher(String.valueOf(aEx.getRequestHeaders().getFirst("Cookie")));
		if (m.find())
			req.iPhone = iSessions.get(req.iToken = m.group(1));
		return req;
	}

	private static String Decode(String aS)
	{
		try { return URLDecoder.decode(aS, "UTF-8"); } catch (Exception e) { return aS; }
	}

	private static Reply Reply(int aCode, String aType, byte[] aBody)
	{
		Reply r = new Reply();
		r.iCode = aCode; r.iType = aType; r.iBody = aBody;
		return r;
	}

	private static Reply Json(J aJson) { return aJson == null ? null : Reply(200, "application/json;charset=UTF-8", aJson.iS.getBytes(UTF_8)); }

	private static Reply Html(String aBody)
	{
		return Reply(200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"/><title>中国移动手机阅读</title></head><body>"
				+ aBody + "</body></html>").getBytes(UTF_8));
	}

	private static String H(String aS) { return aS.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	private static Reply Route(Req aReq) throws Exception
	{
		Matcher m = Pattern.compile("/cover_file/(\\d+)/").matcher(aReq.iPath);
		if (m.find())
		{
			Book b = iBooks.get(Long.parseLong(m.group(1)));
			return b == null ? null : Reply(200, "image/png", Files.readAllBytes(new File(iDir, b.iCover).toPath()));
		}
		switch (aReq.iHost)
		{
		case "api.novelhub.example": return Catalogue(aReq);
		case "wap.cmread.com": return Wap(aReq);
		case "api.reader.example": return Publisher(aReq);
		case "api.bookreader.example": return Statistics(aReq);
		case "api.readerapp.example": return Update(aReq);
		case "api.bookres.example": case "static.bookres.example": return ResStore(aReq);
		}
		return null;
	}

	// ---- catalogue ----
	private static Reply Catalogue(Req aReq)
	{
		Book book = iBooks.get((long)aReq.I("bid", aReq.I("id", -1)));
		int type = aReq.I("type", -1), fetch = aReq.I("fetchType", 0);
		switch (aReq.iPath)
		{
		case "/client_books/get_choice_navigation_part":
			return Json(O("choiceNavigation", Groups("section").stream().map(g -> O("id", g.iId, "name", g.iName, "style", Integer.valueOf(g.iExtra),
					"count", g.iBooks.size(), "promotion_words", g.iDesc, "bookJsons", BooksJ(Page(g.iBooks, 0, aReq.I("book_count", 99)))))
					.collect(Collectors.toList())));
		case "/client_books/get_custom_categories":
			List<J> cats = new ArrayList<>();
			for (String[] c : iCategories.values())
				if (c[4].equals("0"))
					cats.add(O("id", Integer.valueOf(c[1]), "name", c[2], "type", Integer.valueOf(c[3]), "sub_categories", iCategories.values().stream()
							.filter(s -> s[4].equals(c[1])).map(s -> O("id", Integer.valueOf(s[1]), "name", s[2], "type", Integer.valueOf(s[3]))).collect(Collectors.toList())));
			return Json(O("categories", cats));
		case "/client_books/get_custom_category_book":
			String cat = String.valueOf(aReq.P("category_id"));
			return Json(BookPage(iBooks.values().stream().filter(b -> cat.equals("" + b.iCatId) || cat.equals(iCategories.get(b.iCatId)[4]))
					.collect(Collectors.toList()), aReq));
		case "/client_books/query_by_author":
			return Json(BookPage(Match(0, aReq.P("author"), 2), aReq));
		case "/client_books/get_rec":
		case "/client_books/get_ranking":
			Group g = FindGroup(aReq.iPath.endsWith("rec") ? "rec" : "ranking", type);
			return g == null ? null : Json(BookPage(g.iBooks, aReq));
		case "/client_books/get_ranking_types":
			return Json(O("types", Groups("ranking").stream().map(r -> O("id", r.iId, "name", r.iName, "type", Integer.valueOf(r.iExtra),
					"typeName", r.iDesc)).collect(Collectors.toList())));
		case "/client_books/hot_keyword":
			List<String> words = aReq.I("type", 0) == 1 ? iBooks.values().stream().map(b -> b.iAuthor).distinct().collect(Collectors.toList()) : iKeywords;
			List<String> kws = Page(words, aReq);
			return Json(O("count", kws.size(), "offset", aReq.I("offset", 0) + kws.size(), "keywords", kws.stream().map(w -> O("keyword", w))
					.collect(Collectors.toList())));
		case "/client_books/query_by_bookName":
			List<Book> named = Match(0, aReq.P("book_name"), 1);
			return Json(O("count", named.size(), "offset", named.size(), "books", BooksJ(named)));
		case "/client_books/online_parameters":
			String version = iParams.get("update_version");
			if (version.equals(aReq.P("update_version")))
				return Json(O());
			List<Object> kv = new ArrayList<>();
			for (Map.Entry<String, String> e : iParams.entrySet())
				kv.addAll(List.of(e.getKey(), e.getKey().equals("update_version") ? (Object)Integer.valueOf(version) : O("parameter_value", e.getValue())));
			return Json(O(kv.toArray()));
		case "/books/get_bootstrap_recommend":
			List<J> contents = new ArrayList<>();
			for (Book b : Page(FindGroup("force", 1).iBooks, 0, aReq.I("count", 8)))
			{
				Chapter first = b.iChapters.get(0);
				if (Access(first, null, false) != 0)
					continue;
				contents.add(BookJ(b, "format", "0", "contents", V(O("contents", b.iChapters.stream().map(c -> O("name", c.iName, "cid", c.iCid))
						.collect(Collectors.toList()))) + "&" + first.iName + "\n" + String.join("\n", first.iParas)));
			}
			return Json(O("contents", contents));
		case "/books/get_album":
			return Json(Albums(Groups("album"), aReq));
		case "/books/user/album/list":
			return Json(Albums(AlbumsOf(aReq.I("bid", -1)), aReq));
		case "/books/get_album_detail":
			Group album = FindGroup("album", aReq.I("album_id", -1));
			if (album == null)
				return null;
			List<Book> page = Page(album.iBooks, aReq);
			return Json(O("album_id", album.iId, "name", album.iName, "count", album.iBooks.size(), "collections", 0, "description", album.iDesc,
					"offset", aReq.I("offset", 0) + page.size(), "books", BooksJ(page)));
		case "/books/synthesize_recommend":
			Group topic = FindGroup("topic", aReq.I("recommendId", -1));
			if (fetch == 1)
				return topic == null ? null : Json(ItemJ(topic, Page(topic.iBooks, aReq)));
			return Json(new J(V(Stream.concat(Groups("topic").stream(), Groups("cp").stream()).map(t -> O("id", t.iId, "name", t.iName,
					"style", t.iKind.equals("cp") ? 10 : Integer.valueOf(t.iExtra), "recommendWords", t.iDesc, "books", Page(Arrays.asList(t.iEntries), 0,
					aReq.I("fetchAll", 0) == 1 ? 99 : aReq.I("count", 99)).stream().map(StubServer::EntryJ).collect(Collectors.toList())))
					.collect(Collectors.toList()))));
		case "/books/cpbooks":
			return Json(GroupsJ("cp", fetch, aReq.I("recommendId", -1), aReq));
		case "/books/activities":
			return Json(GroupsJ("activity", fetch, aReq.I("activityId", -1), aReq));
		case "/books/activity/covers":
			return Json(new J(V(Groups("activity").stream().flatMap(a -> a.iBooks.stream()).map(StubServer::Big).collect(Collectors.toList()))));
		case "/book/extra":
			return book == null ? null : Json(O("data", O("tags", CatName(book) + "," + (book.iFinished ? "完本" : "连载"), "category", CatName(book),
					"authorCount", Match(0, book.iAuthor, 2).size() - 1, "albumCount", AlbumsOf(book.iId).size())));
		case "/book/chapterCount":
			List<J> counts = new ArrayList<>();
			for (String id : (aReq.P("bid") + "," + aReq.P("id")).split(","))
			{
				Book b = id.matches("\\d+") ? iBooks.get(Long.parseLong(id)) : null;
				if (b != null)
					counts.add(O("id", b.iId, "bid", b.iId, "bookstore", b.iStore, "chapterCount", b.iChapters.size()));
			}
			return Json(new J(V(counts)));
		}
		return null;
	}

	// ---- CMCC WAP ----
	// 0 = the text, 1 = login needed, 2 = order needed, 3 = recharge needed; an order pays from the balance
	private static int Access(Chapter aChapter, String aPhone, boolean aOrder)
	{
		if (aChapter.iPrice == 0 || iBought.contains(aPhone + "/" + aChapter.iCid))
			return 0;
		if (aPhone == null)
			return 1;
		int have = iBalances.getOrDefault(aPhone, 0);
		if (!aOrder || have < aChapter.iPrice)
			return aOrder ? 3 : 2;
		iBalances.put(aPhone, have - aChapter.iPrice);
		iBought.add(aPhone + "/" + aChapter.iCid);
		return 0;
	}

	private static String PriceMsg(Chapter aChapter, String aPhone)
	{
		return "&quot;" + aChapter.iName + "&quot;需" + aChapter.iPrice + "阅点，您的余额为" + iBalances.getOrDefault(aPhone, 0) + "阅点";
	}

	private static Reply CmccChapter(Chapter aChapter, String aPhone, boolean aOrder)
	{
		switch (Access(aChapter, aPhone, aOrder))
		{
		case 0:
			return Json(O("name", aChapter.iName, "content", Arrays.stream(aChapter.iParas).map(p -> "<p>" + H(p) + "</p>").collect(Collectors.joining())));
		case 1:
			return Json(LoginJ(aChapter, null));
		case 2:
			return Json(O("orderUrl", "/r/p/order.jsp?bid=" + aChapter.iBook.iId + "&amp;cid=" + aChapter.iCid + "&amp;vt=9",
					"orderMsg", "订购" + PriceMsg(aChapter, aPhone), "showName", iUsers.get(aPhone)[1]));
		}
		return Json(O("buyMsg", "余额不足：" + PriceMsg(aChapter, aPhone) + "，请先充值"));
	}

	private static J LoginJ(Chapter aChapter, String aError)
	{
		String rm = "rm" + (++iSeq) + iRandom.nextInt(1000);
		iSmsRms.put(rm, "");
		return O("loginSubmitUrl", KWap + "/sso/login?vt=9" + (aChapter == null ? "" : "&bid=" + aChapter.iBook.iId + "&cid=" + aChapter.iCid),
				"usernameField", "msisdn", "passwordField", "password", "rememberField", "remember", "errorMsg", aError,
				"smsTo", iSettings.get("smsto"), "ltSmsto", iSettings.get("ltsmsto"), "dxSmsto", iSettings.get("dxsmsto"),
				"cmccRm", rm, "cmccContent", "DL" + rm, "noCmccRm", rm, "noCmccContent", "DL" + rm);
	}

	// the chapter a login was asked for: redirect_uri's /r/{bid}/{cid}/, else the bid and cid parameters
	private static Chapter Target(Req aReq)
	{
		Matcher m = Pattern.compile("/r/(\\d+)/(\\d+)/").matcher(String.valueOf(aReq.P("redirect_uri")));
		return m.find() ? FindChapter(Long.parseLong(m.group(1)), Integer.parseInt(m.group(2))) : FindChapter(aReq.I("bid", -1), aReq.I("cid", -1));
	}

	private static Reply LoggedIn(Req aReq, String aPhone)
	{
		String token = Long.toHexString(iRandom.nextLong() & Long.MAX_VALUE) + (++iSeq);
		iSessions.put(token, aPhone);
		Chapter c = Target(aReq);
		Reply r = c != null ? CmccChapter(c, aPhone, false) : Html("<p>登录成功</p>");
		r.iCookie = "JSESSIONID=" + token + "; Path=/";
		return r;
	}

	private static Reply Balance(String aPhone)
	{
		return Html("<h3>书券充值</h3><p>" + (aPhone == null ? "请先登录" : "账号" + aPhone + "，当前余额" + iBalances.getOrDefault(aPhone, 0) + "阅点")
				+ "</p><p>请通过话费或充值卡充值。</p>");
	}

	private static Reply Wap(Req aReq) throws Exception
	{
		Matcher m = Pattern.compile("/r/(\\d+)/(\\d+)/index\\.htm").matcher(aReq.iPath);
		Chapter chapter = m.matches() ? FindChapter(Long.parseLong(m.group(1)), Integer.parseInt(m.group(2))) : FindChapter(aReq.I("bid", -1), aReq.I("cid", -1));
		if (m.matches())
			return chapter == null ? null : CmccChapter(chapter, aReq.iPhone, false);
		Book book = iBooks.get((long)aReq.I("bid", -1));
		String sid = aReq.P("sid"), phone = aReq.P("msisdn");
		switch (aReq.iPath)
		{
		case "/r/p/order.jsp":
			return chapter == null ? null : CmccChapter(chapter, aReq.iPhone, true);
		case "/r/p/catalogdata.jsp":
			if (book == null)
				return null;
			List<Chapter> all = new ArrayList<>(book.iChapters);
			if ("desc".equals(aReq.P("orderType")))
				Collections.reverse(all);
			int size = aReq.I("pageSize", 10);
			return Json(O("totalSize", String.format(Locale.ROOT, "%,d", all.size()), "chapterList", Page(all, (aReq.I("page", 1) - 1) * size, size)
					.stream().map(c -> O("chapterName", c.iName, "cid", "" + c.iCid, "feeType", c.iPrice > 0 ? "1" : "0")).collect(Collectors.toList())));
		case "/r/p/viewdata.jsp":
			if (book == null)
				return Json(O("error", "该书已下架"));
			return Json(O("showName", book.iName, "category", CatName(book), "author", book.iAuthor, "desc", book.iIntro, "wordSize", book.iWords,
					"clickValue", "" + book.iClicks, "chapterSize", "" + book.iChapters.size(), "bigCoverLogo", Big(book).replaceAll("^http://[^/]*", ""),
					"status", book.iFinished ? "1" : "0", "readList", Like(book, 1).stream().map(b -> O("bid", "" + b.iId, "showName", b.iName))
					.collect(Collectors.toList())));
		case "/r/p/SearchInterface.jsp":
		case "/iread/wml/l/doSearch.jsp":
			List<Book> found = Match(1, aReq.P("kw"), aReq.I("st", 3));
			return Json(O("SearchResultTotalSize", "" + found.size(), "SearchResultList", Page(found, (aReq.I("page", 1) - 1) * Max(), aReq.iPost ? found.size() : Max()).stream()
					.map(b -> O("BookId", "" + b.iId, "BookName", b.iName, "BookCategory", CatName(b), "BookAuthor", b.iAuthor, "BookBrief", b.iIntro,
					"BookChapterTotalSize", String.format(Locale.ROOT, "%,d", b.iChapters.size()), "BookCoverLogo", Small(b).substring(KWap.length()),
					"BookStatus", b.iFinished ? "完本" : "连载")).collect(Collectors.toList())));
		case "/sso/login":
			String[] user = iUsers.get(phone);
			if (user == null || !user[0].equals(aReq.P("password")))
				return Json(LoginJ(Target(aReq), user == null ? "该手机号尚未注册" : "密码错误，请重新输入"));
			return LoggedIn(aReq, phone);
		case "/sso/smsautoLogin":
			String from = iSmsRms.getOrDefault(String.valueOf(aReq.P("rm")), "");
			if (from.length() == 0)
				return Json(O());
			iSmsRms.remove(aReq.P("rm"));
			return LoggedIn(aReq, from);
		case "/r/p/LogOutInterface.jsp":
			iSessions.remove(aReq.iToken);
			Reply out = Json(O("result", "0"));
			out.iCookie = "JSESSIONID=; Max-Age=0; Path=/";
			return out;
		case "/r/p/BuyTicketInterface.jsp":
			return Json(O("postUrl", "/r/p/recharge.jsp?bt=" + aReq.I("bt", 0) + "&vt=9"));
		case "/r/p/recharge.jsp":
			return Balance(aReq.iPhone);
		case "/iread/wml/l/reg_allRegist.jsp":
			return RegisterPage("" + (++iSeq), null);
		case "/iread/wml/p/vcode.jsp":
			if (!iVcodes.containsKey(sid))
				return null;
			return aReq.iPost && "1".equals(aReq.P("refresh")) ? RegisterPage(sid, null) : Reply(200, "image/png", DrawCode(iVcodes.get(sid)));
		case "/iread/wml/l/reg_submit.jsp":
			String pw = String.valueOf(aReq.P("password"));
			String error = !iVcodes.containsKey(sid) || !"register".equals(aReq.P("act")) ? "请求已过期，请重新注册"
					: !iVcodes.get(sid).equals(aReq.P("vcode")) ? "验证码错误"
					: !String.valueOf(phone).matches("1\\d{10}") ? "请输入正确的手机号"
					: pw.length() < 6 ? "密码至少6位"
					: !pw.equals(aReq.P("password2")) ? "两次输入的密码不一致"
					: iUsers.containsKey(phone) ? "该手机号已注册" : null;
			if (error != null)
				return RegisterPage(sid == null ? "" + (++iSeq) : sid, error);
			iUsers.put(phone, new String[]{pw, phone});
			iVcodes.remove(sid);
			return Html("<p>注册成功，请使用手机号" + phone + "登录。</p>");
		}
		return null;
	}

	private static Reply RegisterPage(String aSid, String aError)
	{
		iLastVcode = String.format("%04d", iRandom.nextInt(10000));
		iVcodes.put(aSid, iLastVcode);
		return Html("<h3>手机号注册</h3>" + (aError == null ? "" : "<div class=\"err\">" + H(aError) + "</div>")
				+ "<form action=\"/iread/wml/l/reg_submit.jsp?sid=" + aSid + "&amp;vt=1\" method=\"post\">"
				+ "<p>手机号：<input type=\"text\" name=\"msisdn\"/></p><p>密码：<input type=\"password\" name=\"password\"/></p>"
				+ "<p>确认密码：<input type=\"password\" name=\"password2\"/></p><p>验证码：<input type=\"text\" name=\"vcode\"/>"
				+ "<img src=\"../p/vcode.jsp?sid=" + aSid + "&amp;r=" + (++iSeq) + "\"/></p>"
				+ "<input type=\"hidden\" name=\"act\" value=\"register\"/><input type=\"submit\" value=\"注册\"/></form>");
	}

	// the code's digits drawn as seven-segment figures (no font needed)
	private static byte[] DrawCode(String aCode) throws Exception
	{
		int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		int[][] segs = {{2, 0, 8, 2}, {10, 2, 2, 9}, {10, 13, 2, 9}, {2, 22, 8, 2}, {0, 13, 2, 9}, {0, 2, 2, 9}, {2, 11, 8, 2}};
		BufferedImage img = new BufferedImage(aCode.length() * 18 + 6, 32, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(new Color(0x203060));
		for (int i = 0; i < aCode.length(); i++)
			for (int s = 0; s < 7; s++)
				if ((digits[aCode.charAt(i) - '0'] >> s & 1) != 0)
					g.fillRect(6 + i * 18 + segs[s][0], 4 + segs[s][1], segs[s][2], segs[s][3]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- publisher ----
	private static Reply Publisher(Req aReq)
	{
		Book book = iBooks.get((long)aReq.I("bid", -1));
		Chapter c = FindChapter(aReq.I("bid", -1), aReq.I("cid", -1));
		switch (aReq.iPath)
		{
		case "/book/detail":
			if (book == null || book.iStore != 3)
				return Json(O("success", false, "code", 3));
			return Json(O("success", true, "data", O("bid", book.iId, "id", book.iId, "showName", book.iName, "category", CatName(book),
					"author", book.iAuthor, "desc", book.iIntro, "wordSize", book.iWords, "clickValue", "" + book.iClicks,
					"chapterSize", "" + book.iChapters.size(), "bigCoverLogo", Big(book), "cp", "海上出版社", "encryptKey", Base64.getEncoder().encodeToString(Key(book)),
					"format", "0", "status", book.iFinished ? "1" : "0", "price", "" + book.iChapters.get(book.iChapters.size() - 1).iPrice,
					"readList", Like(book, 3).stream().map(b -> O("bid", b.iId, "id", b.iId, "showName", b.iName)).collect(Collectors.toList()))));
		case "/book/chapters":
			if (book == null)
				return null;
			List<Chapter> all = new ArrayList<>(book.iChapters);
			if ("0".equals(aReq.P("order")))
				Collections.reverse(all);
			int size = aReq.I("page.size", 10);
			return Json(O("success", true, "data", O("totalCount", all.size(), "content", Page(all, (aReq.I("page.page", 1) - 1) * size, size).stream()
					.map(ch -> O("name", ch.iName, "id", ch.iCid, "url", "http://api.reader.example/book/chapter?bid=" + book.iId + "&cid=" + ch.iCid,
					"fee", ch.iPrice > 0)).collect(Collectors.toList()))));
		case "/book/chapter":
		case "/book/order":
			if (c == null)
				return null;
			int access = Access(c, aReq.iPhone, aReq.iPath.equals("/book/order"));
			String msg = PriceMsg(c, aReq.iPhone).replace("&quot;", "\"");
			return Json(access == 0 ? O("success", true, "data", O("name", c.iName, "content", Encrypt(String.join("\n", c.iParas), Key(c.iBook))))
					: access == 1 ? O("success", false, "code", 2, "data", O("msg", "请先登录"))
					: access == 2 ? O("success", false, "code", 1, "data", O("type", 1, "btn1", "确认订购", "btn2", "取消", "msg", "订购" + msg, "price", c.iPrice,
							"rechargeTip", "余额" + iBalances.getOrDefault(aReq.iPhone, 0) + "阅点",
							"orderUrl", "http://api.reader.example/book/order?bid=" + c.iBook.iId + "&cid=" + c.iCid))
					: O("success", false, "code", 1, "data", O("type", 2, "btn1", "去充值", "btn2", "取消", "msg", "余额不足：" + msg, "price", c.iPrice,
							"rechargeUrl", "http://api.reader.example/pay/recharge.html")));
		case "/pay/recharge.html":
			return Balance(aReq.iPhone);
		case "/books/book_albums":
			return Json(Albums(AlbumsOf(aReq.I("bid", -1)), aReq));
		case "/books/query_by_author":
			return Json(BookPage(Match(0, aReq.P("author"), 2), aReq));
		case "/books/get_banner_book":
			Group banner = FindGroup("banner", aReq.I("banner_type", 0));
			List<J> banners = banner == null ? List.of() : banner.iBooks.stream().map(b -> O("bid", b.iId, "id", b.iId, "bannerId", banner.iId,
					"name", b.iName, "ad_url", "", "ad_type", 0, "banner_url", Big(b), "cover_url", Small(b), "description", b.iIntro,
					"words", banner.iName, "bookstore", b.iStore)).collect(Collectors.toList());
			return Json(O("count", banners.size(), "banners", banners));
		case "/books/book_recommends":
			return book == null ? null : Json(O("bid", book.iId, "bookstore", book.iStore, "author", book.iAuthor, "books", BooksJ(Like(book, 0))));
		case "/publish_books/query":
			List<Book> found = Match(3, aReq.P("key"), aReq.I("type", 3));
			return Json(BookPage(found, aReq, "total", found.size()));
		}
		return null;
	}

	private static byte[] Key(Book aBook)
	{
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++)
			key[i] = (byte)(aBook.iKey.charAt(i) - '0');
		return key;
	}

	// as utils/Encryptor.encrypt(byte[], byte[]): add key[i % 8]; a sum of 127 or more becomes 127, sum-127
	private static String Encrypt(String aText, byte[] aKey)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] src = aText.getBytes(UTF_8);
		for (int i = 0; i < src.length; i++)
		{
			int sum = src[i] + aKey[i % 8];
			if (sum >= 127)
				out.write(127);
			out.write(sum >= 127 ? sum - 127 : sum);
		}
		return new String(out.toByteArray(), ISO_8859_1);
	}

	// ---- statistics, update, resource store ----
	private static Reply Statistics(Req aReq)
	{
		if (!aReq.iPath.matches("/log/cmcc_vcode|/client_books/batch_read_log|/book/offline|/client_books/query_keyword|/books/mp/cmccsubscribe|/resource/statistic"))
			return null;
		iReceived.computeIfAbsent(aReq.iPath, k -> new ArrayList<>()).add(new HashMap<>(aReq.iP));
		return Json(aReq.iPath.equals("/log/cmcc_vcode") ? O("success", true) : O("status", 0));
	}

	private static Reply Update(Req aReq) throws Exception
	{
		int newest = Integer.parseInt(iVersion[1]);
		if (aReq.iPath.equals("/update/checkupdate.json"))
			return Json(O("need_update", newest > aReq.I("vercode", 0), "newest_info", O("version", newest, "path", "http://api.readerapp.example/update/" + iVersion[2])));
		if (!aReq.iPath.equals("/update/" + iVersion[2]))
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(("versionCode=" + newest + "\n").getBytes(UTF_8));
		zip.close();
		return Reply(200, "application/vnd.android.package-archive", out.toByteArray());
	}

	private static byte[] ResFile(String[] aRes, String aKind) throws Exception
	{
		return Files.readAllBytes(new File(iDir, aKind.equals("font") ? aRes[1] + ".ttf" : aRes[7]).toPath());
	}

	private static Reply ResStore(Req aReq) throws Exception
	{
		Matcher m = Pattern.compile("/res-web/(font|theme|thumb)/(\\d+)\\.\\w+").matcher(aReq.iPath);
		for (String[] r : iRes)
			if (m.matches() && r[1].equals(m.group(2)))
				return Reply(200, m.group(1).equals("font") ? "application/octet-stream" : "image/png", ResFile(r, m.group(1)));
		if (aReq.iPath.equals("/resource/statistic"))
		{
			iRes.stream().filter(r -> r[1].equals(aReq.P("resource_id"))).forEach(r -> r[6] = "" + (Integer.parseInt(r[6]) + 1));
			return Statistics(aReq);
		}
		if (!aReq.iPath.equals("/appres/queryResList.json"))
			return null;
		List<String[]> ofType = iRes.stream().filter(r -> r[2].equals(aReq.P("typeid"))).collect(Collectors.toList());
		int size = aReq.I("pagesize", 10);
		List<J> items = new ArrayList<>();
		for (String[] r : Page(ofType, aReq.I("page", 0) * size, size))
		{
			String kind = r[2].equals("2") ? "font" : "theme", url = "/" + kind + "/" + r[1] + (kind.equals("font") ? ".ttf" : ".png");
			items.add(O("id", Integer.valueOf(r[1]), "resType", Integer.valueOf(r[2]), "downloadCount", Integer.valueOf(r[6]), "resUrl", url,
					"resName", r[3], "resFileSize", ResFile(r, kind).length, "resUrlOutter", KRes + url, "ownerNickname", r[4],
					"mobileThumbnailUrl", "/thumb/" + r[1] + ".png", "origThumbnailUrl", "/thumb/" + r[1] + ".png",
					"gmtCreate", LocalDate.parse(r[8]).toEpochDay() * 86400000L, "themeFontColor", r[5]));
		}
		return Json(O("appResList", items));
	}
}
