/*
 * Periodically fetches the online parameter set over HTTP, stores each parameter's value in
 * private shared preferences and serves reads from them. A LOOP_SYNC message on the work handler
 * triggers a GET request. onComplete parses and persists the reply, updates the shared
 * prime-message fields in OnlineParams, and schedules the next LOOP_SYNC after the configured
 * interval. When the prime message changes, it posts what 2 with the message type to the UI
 * handler. The loop-control calls do nothing until startAttachToMainThread has made the worker
 * ready.
 */
package com.fenneLin.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.fenneLin.config.OnlineParams;
import com.fenneLin.config.OnlineParams.PrimeMsg;
import com.fenneLin.http.CustomHttpRequest;
import com.fenneLin.http.CustomHttpRequest.METHOD;
import com.fenneLin.http.IHttpCallback;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;

import java.util.Iterator;

import org.json.JSONObject;

public class UpdateOnlineParamsWorker extends Worker implements IHttpCallback
{
	public static final String KBaseUrl="http://api.novelhub.example";
	private static final String Onlie_Params_Config = "fennelin_online_params_config";
	public static final int KRequestId_OnlineParams = 1;
	private final int LOOP_SYNC = 1;
	/**
	 * True while a request is in flight; it blocks a second request and is cleared in onComplete
	 * whatever the response code.
	 */
	private boolean iSyncDoing = false;
	private SharedPreferences iSp=null;
	private void LoopUpdate(final boolean first)
	{
		if(isReady)
		{
			Message msg = Message.obtain();
			msg.what = LOOP_SYNC;
			if(first)
			{
				// KPrimeMsgInternal is read as minutes: for example, 5 gives 5*1000*60 = 300,000
				// ms before the next sync.
				workHandler.sendMessageDelayed(msg, (PrimeMsg.KPrimeMsgInternal*1000)*60);
			}
			else 
			{
				workHandler.sendMessage(msg);
			}
		}
	}
	public void ReLoopUpdate()
	{
		if(isReady)
		{
			// Drops the pending delayed sync so that only the immediate one is queued.
			workHandler.removeMessages(LOOP_SYNC);
			LoopUpdate(false);
		}
	}
	public void StopLoopUpdate()
	{
		if(isReady)
		{
			workHandler.removeMessages(LOOP_SYNC);
		}
	}
	public UpdateOnlineParamsWorker()
	{
		// Opens the preferences at construction, so GetOnlineParams can read them before any sync.
		iSp = PluginUtilImpl.getInstance().getApplicationContext().getSharedPreferences(Onlie_Params_Config,Context.MODE_PRIVATE);
	}
	@Override
	public void quit() 
	{
		if(isReady)
		{
			workHandler.removeMessages(LOOP_SYNC);
			super.quit();
		}
	}

	@Override
	public void onComplete(final int taskId,final int responseCode,final Object resData,final Object extra) 
	{
		if(taskId==KRequestId_OnlineParams)
		{
			iSyncDoing = false;
			// Non-200 or null replies skip parsing but still reach the reschedule below, which
			// keeps the loop going.
			if(responseCode==200&&resData!=null)
			{
				String strResult = (String) resData;
				JSONObject onlineParams = ParseOnlineParams(strResult);
				if(onlineParams!=null)
				{
					OnlineParams.ParseParamsDelay(PluginUtilImpl.getInstance().getApplicationContext(), 1);
					OnlineParams.PrepareCmccParams(PluginUtilImpl.getInstance().getApplicationContext(), 2);
					if(onlineParams!=null)
					{
						try {
							String strPrimeMsg = onlineParams.optString("json_primemsg","");
							if(strPrimeMsg!=null&&strPrimeMsg.length()>0)
							{
								JSONObject jPrimeMsg = new JSONObject(strPrimeMsg);
								String strPrimeMsg_Body = jPrimeMsg.optString("parameter_value","");
								if(strPrimeMsg_Body!=null&&strPrimeMsg_Body.length()>0)
								{
									JSONObject jPrimeMsgBody = new JSONObject(strPrimeMsg_Body);
									int msgtype_2 = jPrimeMsgBody.optInt("msgtype_2",-1);
									if(msgtype_2!=-1){
										OnlineParams.KPrimeMsg.msgType2 = msgtype_2;
									}
									String title_2 = jPrimeMsgBody.optString("title_2", null);
									if(title_2 != null){
										OnlineParams.KPrimeMsg.title2 = title_2;
									}
									
									String url_2 = jPrimeMsgBody.optString("url_2",null);
									if(url_2 != null){
										OnlineParams.KPrimeMsg.url2 = url_2;
									}
									
									// getInt and getString throw when msgtype, msg or url is
									// missing. The catch then skips the update and the
									// notification, although the optional _2 fields above have
									// already been applied.
									final int msgType = jPrimeMsgBody.getInt("msgtype");
									final String msg = jPrimeMsgBody.getString("msg");
									// Notifies only on a change: the same type with the same text,
									// ignoring case, posts nothing, so a repeated poll does not
									// announce the message again.
									if(msgType!=OnlineParams.KPrimeMsg.msgType||!msg.equalsIgnoreCase(OnlineParams.KPrimeMsg.msg))
									{
										OnlineParams.KPrimeMsg.msgType = msgType;
										OnlineParams.KPrimeMsg.msg = msg;
										OnlineParams.KPrimeMsg.url = jPrimeMsgBody.getString("url");
										OnlineParams.KPrimeMsg.title = jPrimeMsgBody.optString("title", "公告栏");
										OnlineParams.KPrimeMsg.bookstore = jPrimeMsgBody.optInt("bookstore", 1);
										sendMessage(OnlineParams.KPrimeMsg.msgType);
									}
								}
							}							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			LoopUpdate(true);
		}
	}

	@Override
	public void onUpdate(int updateType, int size, int state) 
	{

	}
	private void AsynUpdateOnlineParams()
	{
		if(!iSyncDoing&&GeneralUtil.GetNetworkState()!=0)
		{
            // Sends the version stored by the last successful parse, or 0 when none is stored.
            int version = iSp.getInt("update_version", 0);
			SingleHttpClient.Instance().doMutiAsyncRequest(new CustomHttpRequest(KRequestId_OnlineParams,KBaseUrl+
					"/client_books/online_parameters?type=0&update_version="+version,CustomHttpRequest.METHOD.METHOD_GET,this));
			iSyncDoing = true;
		}
		else if(!iSyncDoing) LoopUpdate(true);
	}
	@Override
	protected void work(Message message) 
	{
		switch(message.what)
		{
		case LOOP_SYNC:
			AsynUpdateOnlineParams();
			break;
		}
	}
	private JSONObject ParseOnlineParams(String json){
		JSONObject json_parmas = null;
		try{
			JSONObject all_params = new JSONObject(json);
			// An empty object yields null without touching the preferences.
			if(all_params.length() > 0){
				int update_version = all_params.getInt("update_version");
				Iterator keys = all_params.keys();
				 SharedPreferences.Editor editor = iSp.edit();
                 // The clear and every put are only staged on the editor until the commit below. A
                 // missing update_version or a value that is not an object throws first and leaves
                 // the old preferences intact.
                 editor.clear();
				while(keys.hasNext()){
					String key = (String) keys.next();
					if(key.equalsIgnoreCase("update_version")){
						continue;
					}
					JSONObject tmp_obj = all_params.getJSONObject(key);
					// Stores the nested parameter_value, or an empty string when it is absent.
					editor.putString(key,tmp_obj.optString("parameter_value",""));
				}
				editor.putInt("update_version",update_version).commit();
				return all_params;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return json_parmas;
	}
	
	private void sendMessage(int msgtype) {
		Message msg = Message.obtain();
		// what 2 equals PreUpdateManager.KTASK_ONLINEPARAMS, which forwards arg1 to observers.
		msg.what = 2;
		msg.arg1 = msgtype;
		uiHandler.sendMessage(msg);
	}
	
	public String GetOnlineParams(String param)
	{
        // Returns an empty string when the key is absent.
        return iSp.getString(param, "");
	}
	
	public void ShowLocalMessage(final String tmpMsg,final String tmpTitle){
		// Marks a temporary local message in the shared fields and posts type 1 without any
		// network round trip.
		OnlineParams.KPrimeMsg.isTemp = true;
		OnlineParams.KPrimeMsg.tmpTitle = tmpTitle;
		OnlineParams.KPrimeMsg.tmpMsg   = tmpMsg;
		sendMessage(1);
	}
}
