/*
 * At most once every 7 days, requests the forced-recommendation book list from the bookstore and
 * pre-downloads any cover thumbnails missing from the image cache. iDownForceCoverMap holds the
 * pending cover URLs, each mapped to an ImageView the UI may attach through AddDownForceCoverView
 * so that a finished cover is drawn at once. IsDownForceCover lets the UI ask whether a URL is
 * still pending. The UI handler gets message 1 when the last pending cover completes, or right
 * away if none were needed.
 */
package com.fenneLin.action;

import android.os.Message;
import android.text.format.Time;
import android.widget.ImageView;

import com.fenneLin.R;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.Config;
import com.fenneLin.http.CustomHttpRequest;
import com.fenneLin.http.CustomHttpRequest.METHOD;
import com.fenneLin.http.IHttpCallback;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.netdata.MDataUpdateNotify;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FetchForceRecBooksWorker extends Worker implements IHttpCallback, MDataUpdateNotify{
	private boolean iDownForceCover = false;
	private HashMap iDownForceCoverMap;
	private void _UpdateForceRecBooks(){
		// The default of -7 lets the first run pass the test; with the last fetch on day 100, day
		// 105 gives 5 and is skipped, while day 107 fetches.
		int lastforcerecday = Config.GetInt("lastforcerecday", -7);
		Time curTime = new Time();
		curTime.setToNow();
		if((Time.getJulianDay(curTime.toMillis(false), curTime.gmtoff)-lastforcerecday) >= 7){
			CmccBookstore.GetInstance().GetForceRecBooks_v2(this);
		}
	}

	private void sendMessage(){
		Message msg = Message.obtain();
		msg.what = 1;
		uiHandler.sendMessage(msg);
	}
	
	public void AddDownForceCoverView(String url, ImageView iv){
		// The view replaces the URL's placeholder so the cover's completion can draw into it.
		iDownForceCoverMap.put(url, iv);
	}
	
	public boolean IsDownForceCover(String url){
		return (iDownForceCover && iDownForceCoverMap.containsKey(url));
	}
	
	@Override
	public boolean OnNewDataArrived(int dataType, int errorCode, Object data, Object... myData) {
		 boolean result = false;
		 if (dataType == CmccBookstore.KRequestId_ForceRecBooks) {
			 if (errorCode == 0) {
				 Time curTime = new Time();
				 curTime.setToNow();
				 // The day is recorded when the list arrives, not when the covers finish.
				 Config.PutInt("lastforcerecday", Time.getJulianDay(curTime.toMillis(false), curTime.gmtoff));
				 List<BookMeta.MBookSimpleInfo> forcerecbooklist = (List<BookMeta.MBookSimpleInfo>)data;
				 iDownForceCoverMap = new HashMap();
				 for(int i = 0;i < forcerecbooklist.size();i++){
					 BookMeta.MBookSimpleInfo bookinfo = forcerecbooklist.get(i);
					 // Ids from 10000 upward mark cover downloads in onComplete, and the thumbnail
					 // URL passed as myData is the map key used to find the entry.
					 CustomHttpRequest request = new CustomHttpRequest(
							 10000+i, 
							 bookinfo.iThumb, 
							 CustomHttpRequest.METHOD.METHOD_GET, 
							 this, 
							 bookinfo.iThumb
							 );
					 String filename = ImageStore.Instance().GetLocalSavePath(bookinfo.iThumb, ImageStore.iLocalCachePathCover);
					 // Covers already cached are neither downloaded nor tracked.
					 if(!(new File(filename)).exists()){
						 request.setSaveFilename(filename);
						 SingleHttpClient.Instance().doMutiAsyncRequest(request);
						 iDownForceCoverMap.put(bookinfo.iThumb, null);
					 }
				 }
				 if(iDownForceCoverMap.size() > 0){
					 iDownForceCover = true;
				 }else{
					 iDownForceCover = false;
					 sendMessage();
				 }
			 }
			// Handled for this data type whether or not it succeeded.
			result = true;
		} 
		return result;
	}

	public void UpdateForceRecBooks(){
		_UpdateForceRecBooks();
	}
	
	@Override
	protected void work(Message msg) {
		_UpdateForceRecBooks();
	}
	
	@Override
	public void onComplete(int which, int error, Object data, Object myData) {
		if(which >= 10000){
			String url = (String)myData;
			// The entry is removed whether or not the download succeeded, so failures still count
			// as finished.
			Object viewobj = iDownForceCoverMap.remove(url);
			if(viewobj != null){
				if(viewobj instanceof ImageView){
					ImageView imageview = (ImageView)viewobj;
					String tagurl = (String)imageview.getTag(R.id.tag_ext_url);
					// The view's tag must still name this URL, so a view now showing another book
					// is left alone.
					if(url.equalsIgnoreCase(tagurl)){
						ImageStore.Instance().SetImageViewLocalBitmap(imageview);
					}
				}
			}
			if(iDownForceCoverMap.size() <= 0){
				sendMessage();
				iDownForceCover = false;
			}
		}
	}

	@Override
	public void onUpdate(int which, int updateKey, int updateValue) {
		
	}
}
