/*
 * Fetches pages of downloadable font and theme resources from a remote JSON service and hands the
 * parsed items to an observer for each request. GetResource files the observer under the request
 * id. It then builds a GET URL from that category's current page index, a page size chosen by
 * screen density and the app version code, and sends it asynchronously with this object as
 * callback. onComplete takes the observer back out, passes HTTP failures straight through, and
 * otherwise lets ParseResourceData build ResMeta$MResInfo items, notify the observer and advance
 * the page index. GetInstance creates one shared instance lazily, and Destroy discards it.
 */
package com.fenneLin.resstore;

import android.text.format.Time;
import android.util.DisplayMetrics;

import com.fenneLin.http.CustomHttpRequest;
import com.fenneLin.http.CustomHttpRequest.METHOD;
import com.fenneLin.http.IHttpCallback;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IbookResstore implements IHttpCallback {
	public static final int KRequestIdRes_ttf = 2; //字体
	public static final int KRequestIdRes_theme = 3;//精简皮肤
	public static final String KBaseUrl = "https://api.bookres.example";
	public static final String KBaseDataUrl = "https://static.bookres.example/res-web";
    private static IbookResstore iInstance;//单一实例
    
    /**
     * Holds only the most recent request id; every GetResource call overwrites it.
     */
    private int iRequestId;//请求项Id
    IbookResstore$MGetResParam iResTtfParam = new IbookResstore$MGetResParam();//字体请求数据
    IbookResstore$MGetResParam iResThemeParam = new IbookResstore$MGetResParam();//皮肤请求数据
    /**
     * Observer of the response being handled; onComplete sets it and ParseResourceData reads it.
     */
    private IbookResstore$MDataUpdateNotify iObserver;
    private int iPageSize;//每页数量
    
    //各个ID对应界面对应的请求数据
    private HashMap iObserverMap = new HashMap(); 

	/**
	 * Clears waiting observers and drops the instance. A later GetInstance starts fresh with page
	 * indexes at 0. Responses still in flight find no observer and are only logged.
	 */
	public static void Destroy(){
    	if(iInstance != null){
    		iInstance.iObserverMap.clear();
			iInstance = null;
    	}
    }
	
	public static IbookResstore GetInstance(){
		if(iInstance == null){
			iInstance = new IbookResstore();
	    }
		return iInstance;
	}
    
    
    /**
     * Page size follows screen density: low gives 10, medium 15, and high or any other density 20.
     */
    public IbookResstore(){
    	switch (DeviceInfo.DefaultDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			iPageSize = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			iPageSize = 15;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			iPageSize = 20;
			break;
		default:
			iPageSize = 20;
			break;
		}
    }

    public void GetResource(int aRequestId,IbookResstore$MDataUpdateNotify aObserver) {
        iRequestId = aRequestId;
        // Any observer still waiting on the same id is replaced, so only the latest caller gets
        // the response. A second response for that id finds nothing and is logged.
        iObserverMap.remove(iRequestId);
        iObserverMap.put(iRequestId,aObserver);
    	StringBuilder iSBuilder = new StringBuilder(KBaseUrl);
    	iSBuilder.append(IbookResstore$MGetResParam.KRequestUrl);
    	iSBuilder.append("?version=1&");
    	iSBuilder.append("typeid=");
    	iSBuilder.append(aRequestId);//category_id分类
    	iSBuilder.append("&page=");
    	// For an id other than the two categories, no number follows page=.
    	if(aRequestId == KRequestIdRes_ttf){
    		iSBuilder.append(iResTtfParam.iPageIndex);
    	}else if(aRequestId == KRequestIdRes_theme){
    		iSBuilder.append(iResThemeParam.iPageIndex);
    	}
    	iSBuilder.append("&pagesize=");
    	iSBuilder.append(iPageSize);
    	iSBuilder.append("&devicetype=");
        iSBuilder.append(0);
    	iSBuilder.append("&vercode=");
    	int iVerNo = PluginUtilImpl.getInstance().iVersionCode;
    	iSBuilder.append(iVerNo);
    	// This object is passed as the callback, so the result arrives in onComplete.
    	SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, iSBuilder.toString(), CustomHttpRequest.METHOD.METHOD_GET,this,aRequestId), true);
    }

	@Override
	public void onComplete(int aReqId, int aErrCode, Object aData,
			Object aArrParam) {
        // Removing the entry delivers each response to its observer at most once.
        iObserver = (IbookResstore$MDataUpdateNotify)iObserverMap.remove(aReqId);
		if(iObserver == null){
			Tracer.Log("Invalid request: " + aReqId);
		}else if(aErrCode != 200){//非200的错误处理
			iObserver.OnNewDataArrived(aReqId, aErrCode, null, aArrParam);
		}else{
			// aErrCode is reused for the parse result. An unknown id keeps 0 and the observer is
			// never notified.
			aErrCode = 0;
			switch (aReqId) {
			case KRequestIdRes_ttf:
			case KRequestIdRes_theme:
				aErrCode = ParseResourceData(aReqId,(String)aData,aArrParam);
				break;
			default:
				break;
			}
			// Success is reported inside ParseResourceData, so only failures are reported here.
			if(aErrCode != 0 && iObserver != null)
				iObserver.OnNewDataArrived(aReqId, aErrCode, null, aArrParam);
		}
	}

	@Override
	public void onUpdate(int aReqId, int aDataLen, int aCompress) {
	}

    //解析资源网站请求到的JSON格式数据,成功返回0
   private int ParseResourceData(int aReqId,String aData,Object aArrParam){
   	// Returns -1 for empty text, bad JSON, a missing key or an error object, Integer.MIN_VALUE for
   	// an empty resource array, and 0 after notifying.
   	int aErrCode = -1;
   	if(aData != null && aData.length()>0){
   		try{
   		 	JSONObject aObj = new JSONObject(aData);
   			// Only a JSON object under message counts as an error; optJSONObject returns null for
   			// a plain string there.
   			if(aObj.optJSONObject(IbookResstore$MResponseMetaKey.KErrMsg) == null){
   				JSONArray aResList = aObj.getJSONArray(IbookResstore$MResponseMetaKey.KResList);
   				if(aResList != null){
   					int aCnt = aResList.length();
       				if(aCnt>0){//数据条数
       					// On HD screens an item uses the hd fields when hdResUrl is non-empty, and
       					// otherwise falls back to the normal fields.
       					boolean isHd = DeviceInfo.IsHdDisplay();
       					List aDataList = new ArrayList(aCnt);
       					for(int i=0;i<aCnt;i++){
       						ResMeta$MResInfo aResInfo = new ResMeta$MResInfo();
       						JSONObject aItem = aResList.getJSONObject(i);
       						aResInfo.iId = aItem.getInt("id");//数据id
       						aResInfo.iType = aItem.getInt("resType");
       						aResInfo.iDownCount = aItem.getInt("downloadCount");
       						if(isHd){//高清屏加载高清资源
	       						String aUrl = aItem.optString("hdResUrl");
	       						if(aUrl.length()>0){
	       							// Resource and thumbnail paths are relative and get
	       							// KBaseDataUrl prefixed; the outer URLs are stored as given.
	       							aResInfo.iDownUrl = KBaseDataUrl+aUrl;
	       							aResInfo.iName = aItem.getString("resName");
	       							aResInfo.iSize = aItem.optLong("hdResFileSize", 0);
	       							aResInfo.iOutDownUrl = aItem.getString("hdResUrlOutter");
	       							aResInfo.iIsXhdpi = true;
	       						}else{
	       							aResInfo.iDownUrl = KBaseDataUrl+aItem.getString("resUrl");
	       							aResInfo.iName = aItem.getString("resName");
	       							aResInfo.iSize = aItem.optLong("resFileSize", 0);
	       							aResInfo.iOutDownUrl = aItem.getString("resUrlOutter");
	       							aResInfo.iIsXhdpi = false;
	       						}
	       					}else{
	       						aResInfo.iDownUrl = KBaseDataUrl+aItem.getString("resUrl");
	   							aResInfo.iName = aItem.getString("resName");
	   							aResInfo.iSize = aItem.optLong("resFileSize", 0);
	   							aResInfo.iOutDownUrl = aItem.getString("resUrlOutter");
	   							aResInfo.iIsXhdpi = false;
	       					}
       						aResInfo.iAuthor = aItem.getString("ownerNickname");
       						aResInfo.iThumb = KBaseDataUrl+aItem.getString("mobileThumbnailUrl");
       						aResInfo.iThumbWeb = KBaseDataUrl+aItem.getString("origThumbnailUrl");
       						
       						Time aLocalTime = new Time();  
       						// gmtCreate is taken as epoch milliseconds and formatted in the local
       						// time zone; a missing value gives 0, the epoch date.
       						aLocalTime.set(aItem.optLong("gmtCreate"));
       						aResInfo.iCreateTime = aLocalTime.format("%Y-%m-%d");//转换为当地时区的格式数据
       						try {
       							// Parsed as hex and made opaque: "ff0000" gives 0xffff0000 and the
       							// default "0" gives 0xff000000. Unparseable text leaves the field
       							// at 0.
       							aResInfo.iThemeColor = 0xff000000|Integer.parseInt(aItem.optString("themeFontColor","0"),16);
       						}catch (Exception e){}
       						aDataList.add(aResInfo);
       					}
       					// The observer runs before the index advances, so calling GetResource from
       					// inside the callback requests the same page again.
       					if(iObserver != null)
	           				iObserver.OnNewDataArrived(aReqId, 0, aDataList, aArrParam);
	           			// The page advances only after every item parsed, so a failed page is
	           			// retried at the same index.
	           			if(aReqId == KRequestIdRes_ttf)
	       	         	iResTtfParam.iPageIndex++;
		    	    	else if(aReqId == KRequestIdRes_theme)
		    	    	iResThemeParam.iPageIndex++;
       					return 0;
       	         	}
       			}
   				//没有数据
   				aErrCode = Integer.MIN_VALUE;
   			}
   		}catch (JSONException e){
   			// A missing required key or wrong type in any item lands here, and the whole page is
   			// discarded.
   			e.printStackTrace();
   		}
   	}
   	return aErrCode;
   }
   
   //统计下载次数
   public static void ReportDownCount(int aResId){
	   // Statistics request with id -1 and no callback, not awaited; resource 42 gives KBaseUrl +
	   // "/resource/statistic?resource_id=42".
	   StringBuilder aSBuilder = new StringBuilder(KBaseUrl);
	   aSBuilder.append("/resource/statistic?resource_id=");
	   aSBuilder.append(aResId);
	   SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(-1, aSBuilder.toString(), CustomHttpRequest.METHOD.METHOD_GET,null), false);
   }
}
