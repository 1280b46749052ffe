/*
 * Fetches paged lists of downloadable resources from a web service and hands the parsed results to
 * a listener kept for each request type. loadList stores the caller's listener under the request
 * type and queues a GET whose request id is that type. The queue later calls onComplete, which
 * takes the listener back out and, for types 2 and 3, has parseResponse turn the JSON into
 * ResMeta.MResInfo items. One shared instance is reached through getInstance and discarded by
 * release.
 */
package com.fenneLin.resstore;

import android.text.format.Time;

import com.fenneLin.net.DownloadCallback;
import com.fenneLin.net.DownloadRequest;
import com.fenneLin.net.HttpMethod;
import com.fenneLin.net.RequestQueue;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppResStore implements DownloadCallback
{
	/**
	 * Created lazily by getInstance and cleared by release.
	 */
	private static AppResStore instance;
	
	/**
	 * Maps the request type (boxed int) to its pending ResDataListener; a new loadList for the
	 * same type replaces the old entry, and onComplete removes it.
	 */
	private HashMap listeners = new HashMap();
	private int pageSize;
	/**
	 * Next page to request for types 2 and 3; each advances only after a non-empty list is parsed,
	 * so an empty or failed response asks for the same page again.
	 */
	PageCounter pagesType2 = new PageCounter();
	PageCounter pagesType3 = new PageCounter();
	
	private int resType;
	
	public AppResStore()
	{
		// Lower-density screens get smaller pages: 120 dpi asks for 10 items, 160 for 15, anything
		// else for 20.
		switch (DeviceInfo.DefaultDisplayMetrics().densityDpi) {
		case 120:
			pageSize = 10;
			break;
		case 160:
			pageSize = 15;
			break;
		case 240:
			pageSize = 20;
			break;
		default:
			pageSize = 20;
			break;
		}
	}
	
	public static AppResStore getInstance()
	{
		if(instance != null)
			return instance;
		instance = new AppResStore();
		return instance;
	}
	
	/**
	 * Uses id -1 and a null callback, so no result is delivered to anyone.
	 */
	public static void sendStatistic(int resId){
		StringBuilder url = new StringBuilder("http://api.reader.example/resource/statistic");
		url.append("?resource_id=");
		url.append(resId);
		DownloadRequest req = new DownloadRequest(-1, url.toString(), HttpMethod.METHOD_GET, null);
		RequestQueue.getInstance().addRequest(req, false);
	}
	
	/**
	 * After release the next getInstance builds a fresh store, so page counters restart at 0 and
	 * pending listeners are dropped.
	 */
	public static void release()
	{
		if(instance != null){
			instance.listeners.clear();
			instance = null;
		}
	}
	
	public void loadList(int reqType, ResDataListener listener)
	{
		resType = reqType;
		listeners.remove(resType);
		listeners.put(resType, listener);
		
		StringBuilder url = new StringBuilder("http://api.reader.example");
		url.append("/appres/queryResList.json");
		url.append("?version=1&");
		url.append("typeid=");
		url.append(reqType);
		url.append("&page=");
		// Only types 2 and 3 have a page counter; any other type sends an empty page value.
		if(reqType == 2)
			url.append(this.pagesType2.pageIndex);
		else if(reqType == 3)
			url.append(this.pagesType3.pageIndex);
		url.append("&pagesize=");
		url.append(pageSize);
		url.append("&devicetype=");
		url.append(0);
		url.append("&vercode=");
		url.append(PluginUtilImpl.getInstance().iVersionCode);
		
		// The request id and the cookie are both the type, which is how onComplete finds the
		// listener and chooses the parser.
		DownloadRequest req = new DownloadRequest(resType, url.toString(),
				HttpMethod.METHOD_GET, this, reqType);
		RequestQueue.getInstance().addRequest(req, true);
	}
	
	// Returns 0 on success, -1 on an empty, error or unparsable response, Integer.MIN_VALUE on an empty list
	private int parseResponse(int type, String result, Object cookie)
	{
		if(result == null || result.length() <= 0)
			return -1;
		try {
			JSONObject resp = new JSONObject(result);
			JSONObject err = resp.optJSONObject("message");
			if(err != null)// error
			{
				return -1;
			}
			else// success
			{
				// getJSONArray throws JSONException when the key is missing, which lands in the
				// catch and yields -1; a missing required field in any item does the same and
				// discards the whole page.
				JSONArray items = resp.getJSONArray("appResList");
				if(items == null)
					return Integer.MIN_VALUE;
				int length = items.length();
				if(length <= 0)
					return Integer.MIN_VALUE;
				List list = new ArrayList(length);
				boolean showHd = DeviceInfo.IsHdDisplay();
				for (int i = 0; i < length; i++) {
					ResMeta.MResInfo info = new ResMeta.MResInfo();
					JSONObject item = items.getJSONObject(i);
					info.id = item.getInt("id");
					info.resType = item.getInt("resType");
					info.downloadCount = item.getInt("downloadCount");
					// HD fields are used only on an HD display and only when the item has a
					// non-empty hdResUrl; otherwise the standard URL, size and outer URL are
					// taken.
					if(!showHd)
					{
						info.resUrl = "http://static.reader.example/web" + item.getString("resUrl");
						info.resName = item.getString("resName");
						info.fileSize = item.optLong("resFileSize", 0L);
						info.outerResUrl = item.getString("resUrlOutter");
						info.isHd = false;
					}
					else /*hd skin*/
					{
						String hdResUrl = item.optString("hdResUrl");
						if(hdResUrl == null || hdResUrl.length() <= 0){// no hd res
							info.resUrl = "http://static.reader.example/web" + item.getString("resUrl");
							info.resName = item.getString("resName");
							info.fileSize = item.optLong("resFileSize", 0L);
							info.outerResUrl = item.getString("resUrlOutter");
							info.isHd = false;
						} else {
							info.resUrl = "http://static.reader.example/web" + hdResUrl;
							info.resName = item.getString("resName");
							info.fileSize = item.optLong("hdResFileSize", 0L);
							info.outerResUrl = item.getString("hdResUrlOutter");
							info.isHd = true;
						}
					}
					info.ownerNickname = item.getString("ownerNickname");
					info.thumbnailUrl = "http://static.reader.example/web" + item.getString("mobileThumbnailUrl");
					info.origThumbnailUrl = "http://static.reader.example/web" + item.getString("origThumbnailUrl");
					
					Time time = new Time();
					// gmtCreate is taken as milliseconds; a missing value gives 0, the epoch.
					time.set(item.optLong("gmtCreate"));
					info.createDate = time.format("%Y-%m-%d");
					try {
						// The color is hex text; OR-ing 0xff000000 forces full opacity, so
						// "ff0000" becomes 0xffff0000. Unparsable text leaves fontColor unchanged.
						info.fontColor = Integer.parseInt(item.optString("themeFontColor", "0"), 16) | 0xff000000;
					} catch (Exception e) {}
					list.add(info);
				}
				// Reads the listener field that onComplete sets just before calling this method.
				if(listener != null)
					listener.OnNewDataArrived(type, 0, list, cookie);
				if(type == 2)
					pagesType2.pageIndex++;
				else if(type == 3)
					pagesType3.pageIndex++;
				return 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	@Override
	public void onUpdate(int id, int soFar, int total) 
	{
	}
	
	/**
	 * Set by onComplete before it calls parseResponse, which reads it to deliver the parsed list.
	 */
	private ResDataListener listener;
	@Override
	public void onComplete(int id, int error, Object result, Object cookie) 
	{
		listener = (ResDataListener)listeners.remove(id);
		if(listener == null)
			Tracer.Log("Invalid request: " + id);
		else
		{
			// 200 counts as success; any other value is passed to the listener as its errCode with
			// null data.
			if(error == 200)
			{
				int errcode = 0;
				// Only ids 2 and 3 are parsed; for any other id errcode stays 0 and the listener
				// is not called.
				switch (id) {
				case 2:
				case 3:
					errcode = parseResponse(id, (String)result, cookie);
					break;
				}
				// A non-zero result (-1 or Integer.MIN_VALUE) is reported with null data; on 0,
				// parseResponse has already delivered the list.
				if(errcode != 0)
				{
					if(listener != null)
						listener.OnNewDataArrived(id, errcode, null, cookie);
				}
			}
			else
				listener.OnNewDataArrived(id, error, null, cookie);
		}
	}
}
