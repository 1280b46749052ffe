/*
 * Loads cover bitmaps into ImageViews, keyed by the URL string held in each view's tag_ext_url
 * tag. displayImage checks a soft-reference memory cache first, then a local source: an absolute
 * file path, a "res_" resource id, or a hashed cache file for http/https URLs. If none of these
 * yields a bitmap, it hands the view and URL to a single lazily started DownloadThread. One shared
 * instance comes from getInstance, and release tears it down through shutdown2. pendingRunnables
 * links each view to a Runnable posted on mainHandler, so that a later successful load can cancel
 * it.
 */
package com.fenneLin.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.fenneLin.R;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.http.MD5;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.FileNameParser;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;

import java.io.File;
import java.net.ProxySelector;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class CoverImageLoader {
	/**
	 * Built by initHttpClient in the constructor, so it is non-null for every instance; shutdown2
	 * dereferences it without a check.
	 */
	AbstractHttpClient httpClient = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the loader, and
	 * removeCallbacks can only cancel Runnables posted through this same handler.
	 */
	Handler mainHandler = new Handler();
	/**
	 * Keyed by view, with at most one pending Runnable per view; the entry is removed when
	 * displayImage shows a bitmap or when SetBitmapRunnable runs.
	 */
	HashMap<ImageView, Runnable>pendingRunnables = new HashMap<ImageView, Runnable>();
	/**
	 * Keys are the tag strings themselves (URL, path or "res_" id). Because values are
	 * SoftReferences, a present key can still yield null after the GC reclaims the bitmap, so
	 * readers must check both.
	 */
	HashMap<String, SoftReference<Bitmap>>bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	private static CoverImageLoader instance = null;
	/**
	 * Created on the first download request and reused for every later one.
	 */
	private DownloadThread downloadThread;
	/**
	 * Default directory for downloaded covers when a view has no tag_ext_cachedir tag; it ends in
	 * "/" because buildCachePath appends the file name directly.
	 */
	private String netCoverPath = DeviceInfo.iSdcardPath+PluginUtilImpl.getInstance().iRootIbook+"/netbookcover/";
	public static String coverPath;
	/**
	 * Shown or returned on cache misses; it stays null if CommonResource was not initialised when
	 * the loader was built.
	 */
	private Bitmap defaultThumb;
	/**
	 * Lazily creates the loader; later calls return the same object until release clears it.
	 */
	public static CoverImageLoader getInstance() {
		if (instance == null)
			instance = new CoverImageLoader();
		return instance;
	}
	
	/**
	 * After release, the next getInstance builds a fresh loader with a new HTTP client and an
	 * empty cache.
	 */
	public static void release() {
		if (instance != null) {
			instance.shutdown2();
			instance = null;
		}
	}
	
	String pendingUrl;
	/**
	 * Both cover directories are created up front so that cache files can be written into them
	 * later.
	 */
	private CoverImageLoader() {
		coverPath = DeviceInfo.iSdcardPath+PluginUtilImpl.getInstance().iRootIbook+"/bookcover/";
		if (CommonResource.Instance()!=null)
			defaultThumb = CommonResource.Instance().iDefThumb;
		new File(netCoverPath).mkdirs();
		new File(coverPath).mkdirs();
		initHttpClient();
	}
	
	/**
	 * Uses a thread-safe pooled connection manager so the client can be shared across threads.
	 * Redirects are handled by RedirectHandler, which is given this loader, and routes follow the
	 * default ProxySelector so system proxies apply.
	 */
	private void initHttpClient() {
		HttpParams params = new BasicHttpParams();
		params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 (Linux; U;"
        		+"Android 2.3.5"
        		+";zh-cn;P331Build/GRJ22) AppleWebKit/533.1 (KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
        
        // This 10 s value limits how long a request waits for a pooled connection; the 60 s values
        // below are the socket connect and read timeouts.
        ConnManagerParams.setTimeout(params, 10000L); 
        ConnManagerParams.setMaxTotalConnections(params, 100);
        ConnPerRoute connPerRoute = new ConnPerRouteBean(100);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", createSslSocketFactory(), 443));
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        cm.closeIdleConnections(30, TimeUnit.SECONDS);
        httpClient = new DefaultHttpClient(cm, params);
        httpClient.setRedirectHandler(new RedirectHandler(this));
        httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
	}
	private SSLSocketFactory createSslSocketFactory() {
		// system trust store with hostname verification
	    return SSLSocketFactory.getSocketFactory();
	}
	
	/*
	 * 从缓存中获取图片
	 * result[0] ==  1 表示找到真实存在的图片
	 * result[0] == 0 表示未找到
	 */
	public Bitmap getCachedBitmapWithFallback(String url, String fallbackUrl, int[] result) {
		// The fallback key is consulted only when url has no entry at all. For example, if url
		// maps to a reclaimed reference, the method returns null with result 0 and never looks at
		// fallbackUrl. defaultThumb is returned only when neither key is present.
		Bitmap retBm;
		SoftReference<Bitmap>ref;
		ref=bitmapCache.get(url);
		if (ref!=null) {
			retBm=ref.get();
			if (result!=null) {
				result[0]=retBm!=null?1:0;
			}
		} else {
			ref=bitmapCache.get(fallbackUrl);
			if (ref!=null) {
				retBm=ref.get();
				if (result!=null) {
					result[0]=retBm!=null?1:0;
				}
			} else {
				retBm=defaultThumb;
				if (result!=null) {
					result[0]=0;
				}
			}
		}
		return retBm;
	}
	
	/**
	 * A present entry whose bitmap was reclaimed returns null rather than defaultThumb, and the
	 * stale entry is left in the map.
	 */
	public Bitmap getCachedBitmap(String url, int[] result) {
		Bitmap retBm;
		SoftReference<Bitmap>ref;
		ref=bitmapCache.get(url);
		if (ref!=null) {
			retBm=ref.get();
			if (result!=null) {
				result[0]=retBm!=null?1:0;
			}
		} else {
			retBm=defaultThumb;
			if (result!=null) {
				result[0]=0;
			}
		}
		return retBm;
	}

	/**
	 * The path is the directory followed by the MD5 of the whole URL, plus the extension from
	 * FileNameParser when that is at most four characters. cacheDir must therefore end with a
	 * separator.
	 */
	public String buildCachePath(String url, String cacheDir) {
		String retS;
		retS = cacheDir==null?netCoverPath:cacheDir;
		retS += MD5.encode(url);
		String name = FileNameParser.GetName(url);
		if (name!=null) {
			String ext = FileNameParser.GetFileExt2(name);
			if (ext.length()<=4)
				retS += ext;
		}
		return retS;
	}
	
	/*
	 * 加载图片入口
	 */
	public void displayImage(ImageView view, boolean setDefaultImage, Object... args) {
		// An optional Boolean in args[0] set to false skips reading the memory cache, though a
		// bitmap decoded here is still stored in it.
		Bitmap bm = null;
		String url;
		boolean fromMemory = true;
		String cachePath = null;
		if (args.length > 0) {
			fromMemory = (Boolean) args[0];
		}
		// The caller must set tag_ext_url before calling. A null URL skips every loading branch
		// and at most shows the default image.
		url = (String) view.getTag(R.id.tag_ext_url);
		// 内存中是否缓存过
		if (fromMemory && bitmapCache.containsKey(url)) {
			bm = bitmapCache.get(url).get();
			if (bm!=null) {
				Object obj;
				obj = view.getTag(R.id.tag_ext_hook);
				ImageLoadListener ll = obj!=null&&obj instanceof ImageLoadListener?(ImageLoadListener)obj:null;
				// The listener receives the hashed cache path derived from the URL, even on a
				// memory hit.
				cachePath = buildCachePath(url, (String) view.getTag(R.id.tag_ext_cachedir));
				if(ll!=null) ll.ImageLoadNotify(view, true, cachePath);
				view.setImageBitmap(bm);
				// Cancels any Runnable still queued for this view so it cannot later replace the
				// bitmap shown now.
				Runnable pendingRunnable = pendingRunnables.remove(view);
				if (pendingRunnable!=null) mainHandler.removeCallbacks(pendingRunnable);
				return ;
			} else {
				bitmapCache.remove(url);
			}
		}
		// sdcard是否缓存
		if (url!=null && url.startsWith("/")) {
			bm = GeneralUtil.decodeFile(url, -1, -1);
		} else if (url!=null && url.startsWith("res_")) {
			int resId = Integer.parseInt(url.substring(4));
			bm = GeneralUtil.decodeResource(PluginUtilImpl.getInstance().getResources(), resId, -1, -1);
		} else if (url!=null && (url.startsWith("http://") || url.startsWith("https://"))) {
			cachePath = buildCachePath(url, (String) view.getTag(R.id.tag_ext_cachedir));
			bm = GeneralUtil.decodeFile(cachePath, -1, -1);
		}
		if (bm!=null) {
			bitmapCache.put(url, new SoftReference<Bitmap>(bm));
			Object obj;
			obj = view.getTag(R.id.tag_ext_hook);
			ImageLoadListener ll = obj!=null&&obj instanceof ImageLoadListener?(ImageLoadListener)obj:null;
			// cachePath is null here for file-path and resource keys, since only the http/https
			// branch sets it.
			if(ll!=null) ll.ImageLoadNotify(view, true, cachePath);
			view.setImageBitmap(bm);
			Runnable pendingRunnable = pendingRunnables.remove(view);
			if (pendingRunnable!=null) mainHandler.removeCallbacks(pendingRunnable);
		} else {
			if (setDefaultImage && defaultThumb!=null) {
				view.setImageBitmap(defaultThumb);
			}
			if (url!=null && (url.startsWith("http://")||url.startsWith("https://"))) {
				// The first task goes to the thread's constructor; later tasks are queued with
				// addTask.
				if (downloadThread==null) {
					downloadThread = new DownloadThread(this, view, url);
					downloadThread.start();
				} else
					downloadThread.addTask(view, url);
			}
		}
	}
	
	/**
	 * This is a synchronous counterpart of displayImage: it never notifies a listener or starts a
	 * download, and it returns true only if a bitmap was set on the view.
	 */
	public boolean tryShowCached(ImageView view) {
		Bitmap bm = null;
		String url, filename;
		url = (String) view.getTag(R.id.tag_ext_url);
		if (bitmapCache.containsKey(url)) {
			bm = bitmapCache.get(url).get();
			if (bm!=null) {
				view.setImageBitmap(bm);
				return true;
			} else {
				bitmapCache.remove(url);
			}
		}
		if (url!=null && url.startsWith("/")) {
			bm = GeneralUtil.decodeFile(url, -1, -1);
		} else if (url!=null && url.startsWith("res_")) {
			int resId = Integer.parseInt(url.substring(4));
			bm = GeneralUtil.decodeResource(PluginUtilImpl.getInstance().getResources(), resId, -1, -1);
		} else if (url!=null && (url.startsWith("http://") || url.startsWith("https://"))) {
			filename = buildCachePath(url, (String) view.getTag(R.id.tag_ext_cachedir));
			bm = GeneralUtil.decodeFile(filename, -1, -1);
			// When small covers are enabled and an HD URL has no cached file, the method retries
			// with the normal-size URL. It swaps the tag temporarily and restores it, so the view
			// stays keyed to the original URL; the retry caches under the normal URL.
			if (bm==null&&OnlineParams.iDownSmallCover) {
		    	if (CmccBookstore.IsHdCoverUrl(url)){
		    		String newUrl = CmccBookstore.GeneralNormalCoverUrl(url);
		    		view.setTag(R.id.tag_ext_url, newUrl);
		    		boolean ret = tryShowCached(view);
		    		view.setTag(R.id.tag_ext_url, url);	
		    		return ret;
		    	}
			}
		}
		if (bm!=null) {
			bitmapCache.put(url, new SoftReference<Bitmap>(bm));
			view.setImageBitmap(bm);
			return true;
		}
		return false;
	}

	/**
	 * The connection manager is shut down first, then the download thread is stopped and the
	 * memory cache is emptied. The HTTP client cannot be used afterwards.
	 */
	public void shutdown2() {
		this.httpClient.getConnectionManager().shutdown();
		if (downloadThread!=null)
			downloadThread.quit();
		if (defaultThumb!=null)
			defaultThumb = null;
		if (bitmapCache!=null)
			bitmapCache.clear();
	}
}
