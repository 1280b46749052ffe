package com.fenneLin.config;

import android.content.Context;

import com.fenneLin.action.PreUpdateManager;
import com.fenneLin.config.DataMeta.MChannelInfo;
import com.fenneLin.utils.PluginUtilImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holders for server-tunable settings. Each is reloaded from online parameters, and a
 * missing or empty value falls back to a built-in default.
 */
public class OnlineParams {
	/**
	 * Filled from json_primemsg. KPrimeMsgInternal comes from primemsg_internal, with 30 as the
	 * default.
	 */
	public static class PrimeMsg{
		public static int KPrimeMsgInternal = 30;
		public int msgType;
		public String msg;
		public String title;
		public String url;
		public int msgType2;
		public String title2;
		public String url2;
		
		public int bookstore;
		public boolean isTemp;
		public String tmpTitle;
		public String tmpMsg;
	}public static PrimeMsg KPrimeMsg = new PrimeMsg();
	
	public static String KAdMsg;
	public static int iBatchDownDelay;
	public static boolean iSupportTask = false;
	public static List iSupportTaskArray = new ArrayList();;
	//参数初始化会进行添加
	public static String KUnicSmsNumber;
	public static String KCmccSmsNumber;
	public static String KCnetSmsNumber;
	public static int KMaxUpdateCountPDay = 2;
	
	static 
	{
		iSupportTaskArray.add("91");
	}
	
	public static int iBatchDownTipCount = 10;
	public static int iBatchDownCharpterCount = 2;//随配置更新
	public static int iBatchDownCharpterCountTmp = 20;
	public static int iForceBooksNumber;
	public static int iWelfareBooksNumber;	
	public static boolean iUmengErrReport = false;
	public static int iLimitFreePageCount = 10000;
	
	public static JSONArray iRecAppsInfoArray;
	public static int iBannerShowIndex;
	public static String iQaqq;
	public static String iOnlineTel;
	public static String iQaqqOnline;
	public static String iXunfeiApkUrl;
	public static String iPrivilegeMsg = "";
	public static boolean iBgBatchDownPayTip = true;
	public static boolean iShowSmsRegForNoCmcc = false;//显示短信注册按钮
	public static boolean iDownSmallCover = true;
	public static int iCheckBookUpdateInternal = 60;
	public static boolean iEnableOpenSearch = true;
	public static boolean iFreeSearchBar;//是否开启免费搜索栏
	public static boolean iEnableShareForGift = true;
	public static String iWxShareMsg;//赠送朋友的微信分享信息
	public static JSONObject iCmccExchageJsObj;
	public static List<MChannelInfo> iChannelInfoList;
	public static List iReadRecList;
	public static String iSuperPinCode = "";
	public static List iBookStoreTitleList;
	public static List iBookVaneTitleList;
	public static List iTaskList;
	public static List iPrivilegeChannelKeys;
	public static boolean iHaiciSplitDataLocalUrl;
	public static String KChannelKeyPrefix = "";
	public static String KChannelKey = "ibook";
	
	public static String[] KPrepareRegisterKeyItems = null;
	public static String KRegisterSuccessTag;
	public static String[] KRegisterPostItems = null;
	public static String[] KRefreshVcodePostItems = null;
	public static String[] KMonthPayOrderKeyItems = null;
	public static String[] KMonthPayOrderResultTag = null;

	//按权重随机选择渠道
	public static String GetRandomCmccChannelId(){
		// This id is returned when the list is null or the weights sum to zero or less, since
		// nextInt throws for a non-positive bound and the catch swallows it.
		String channelId = "M2040009";
		try{
			int random = 0;
			
			int weightTotal = 0;
			for(MChannelInfo info : iChannelInfoList){
				weightTotal += info.iWeight;
			}
			
			Random randomSeed = new Random();
			// randomIndex lies in 0..weightTotal-1 and is matched against the running sum of
			// weights. With the built-in weights 100, 0, 0, every draw is at most 99, so the first
			// channel is always picked.
			int randomIndex = randomSeed.nextInt(weightTotal);
			
			for(MChannelInfo info : iChannelInfoList){
				random += info.iWeight;
				if(randomIndex < random){
					return info.iChannelId;
				}
			}
		}catch(Exception e){
		}
		return channelId;
	}
	
	/**
	 * A non-numeric value for an integer parameter throws NumberFormatException out of this
	 * method, so parameters read after it keep their earlier values.
	 */
	public static void ParseParamsDelay(Context context, int type)
	{
		String ad_msg = PreUpdateManager.GetOnlineParams("msg");
		if(ad_msg != null && ad_msg.length() > 0)
			KAdMsg = ad_msg;
		else {
			KAdMsg = "精品原创频道上线，高品质在线阅读体验";
		}
		
		// Only type 0 reloads the prime message.
		if(type == 0)
		{
			String primemsg_json = PreUpdateManager.GetOnlineParams("json_primemsg");
			if(primemsg_json != null && primemsg_json.length() > 0)
			{
				try
				{
					// msgtype, msg and url are required. If one is missing, the exception is
					// logged; fields assigned before it take the new values and the rest keep the
					// old ones.
					JSONObject jsobj = new JSONObject(primemsg_json);
					KPrimeMsg.msgType = jsobj.getInt("msgtype");
					KPrimeMsg.msg = jsobj.getString("msg");
					KPrimeMsg.url = jsobj.getString("url");
					KPrimeMsg.title = jsobj.optString("title", "公告栏");
					KPrimeMsg.bookstore = jsobj.optInt("bookstore", 1);					
					KPrimeMsg.msgType2 = jsobj.optInt("msgtype_2", 5);	
					KPrimeMsg.title2 = jsobj.optString("title_2", "换换皮肤 换种心情");	
					KPrimeMsg.url2 = jsobj.optString("url_2", "com.fenneLin.activityComm.ExtraReader");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		String batchdowncharptercount_str = PreUpdateManager.GetOnlineParams("batchdowncharptercount");
		if(batchdowncharptercount_str != null && batchdowncharptercount_str.length() > 0)
		{
			iBatchDownCharpterCount = Integer.parseInt(batchdowncharptercount_str);
		}
		else
			iBatchDownCharpterCount = 2;
		
		batchdowncharptercount_str = PreUpdateManager.GetOnlineParams("batchdowncharptercount_tmp");
		if(batchdowncharptercount_str != null && batchdowncharptercount_str.length() > 0)
		{
			iBatchDownCharpterCountTmp = Integer.parseInt(batchdowncharptercount_str);
		}
		else
			iBatchDownCharpterCountTmp = 20;		
		
		String batchdowntipcount_str = PreUpdateManager.GetOnlineParams("batchdowntipcount");
		if(batchdowntipcount_str != null && batchdowntipcount_str.length() > 0)
		{
			iBatchDownTipCount = Integer.parseInt(batchdowntipcount_str);
		}
		else
			iBatchDownTipCount = 10;
		
		String limit_freepage_count_str = PreUpdateManager.GetOnlineParams("limit_freepage_count");
		if(limit_freepage_count_str != null && limit_freepage_count_str.length() > 0)
		{
			iLimitFreePageCount = Integer.parseInt(limit_freepage_count_str);
		}
		else
			iLimitFreePageCount = 10000;				

		String qq_str = PreUpdateManager.GetOnlineParams("qq");
		if(qq_str != null && qq_str.length() > 0)
			iQaqq = qq_str;
		else
			iQaqq = "100000001";
		
		String onlineqq_str = PreUpdateManager.GetOnlineParams("onlineqq");
		if(onlineqq_str != null && onlineqq_str.length() > 0)
			iQaqqOnline = onlineqq_str;
		else
			iQaqqOnline = "100000002";
		
		String onlinetel_str = PreUpdateManager.GetOnlineParams("onlinetel");
		if(onlinetel_str != null && onlinetel_str.length() > 0)
			iOnlineTel = onlinetel_str;
		else
			iOnlineTel = "0000-00000000";
		
		// Used when readrecjsonstr_sdk is not set online.
		String readrecjsonstr_sdk = "[{\"type\":2, \"name\":\"为我推荐\", \"desc\":\"下应用，赚积分，看书不求人\", \"url\":\"com.fenneLin.activityComm.RecommendForMe\"},{\"type\":2, \"name\":\"今日限免\", \"desc\":\"下应用，赚积分，看书不求人\", \"url\":\"com.fenneLin.activityComm.Cmcc_BsDiscount\"}]";
		String readrecjsonstr = PreUpdateManager.GetOnlineParams("readrecjsonstr_sdk");
		if(readrecjsonstr != null && readrecjsonstr.length() > 0)
			readrecjsonstr_sdk = readrecjsonstr;
		
		try {
			JSONArray readRecJsArr = new JSONArray(readrecjsonstr_sdk);
			int length = readRecJsArr.length();
			// An empty array leaves iReadRecList as it was. A parse error sets it to null,
			// dropping entries already added.
			if(length > 0)
			{
				iReadRecList = new ArrayList(length);
				for(int i = 0; i < length; ++i)
				{
					JSONObject readrec = readRecJsArr.getJSONObject(i);
					int recType = readrec.getInt("type");
					// Type 3 entries are kept only when iSupportTask is on.
					if(recType == 3 && !iSupportTask)
						continue;
					
					Map<String, Object> RecMap= new HashMap<String, Object>();
					RecMap.put("type", recType);
					RecMap.put("name", readrec.getString("name"));
					RecMap.put("desc", readrec.optString("desc"));
					RecMap.put("url", readrec.getString("url"));
					RecMap.put("stick", readrec.optInt("stick"));
					iReadRecList.add(RecMap);
				}
			}
		} catch (JSONException e) {
			iReadRecList = null;
		}		
		
		String channelinfo_str = PreUpdateManager.GetOnlineParams("channelinfo");
		if(channelinfo_str != null && channelinfo_str.length() > 0)
		{
			try{
				JSONArray channelArray = new JSONArray(channelinfo_str);				
				int length = channelArray.length();
				for(int i = 0; i < length; ++i)
				{
					JSONObject jsobj = channelArray.getJSONObject(i);
					MChannelInfo channelInfo = new DataMeta.MChannelInfo();
					channelInfo.iChannelId = jsobj.optString("channelid", "M2040009");
					channelInfo.iWeight = jsobj.optInt("weight", 30);
					
					// A new list is started at the first parsed entry, so a repeat call replaces the
					// channels already present. A missing channelid or weight becomes M2040009
					// or 30.
					if(i == 0)
						iChannelInfoList = new ArrayList<DataMeta.MChannelInfo>(length);
					
					iChannelInfoList.add(channelInfo);
				}
			}catch(Exception e){				
			}
		}
		// With no usable entries, the defaults give all the weight to the first channel and 0 to
		// the other two.
		if(iChannelInfoList == null || iChannelInfoList.size() <= 0)
		{
			iChannelInfoList = new ArrayList<MChannelInfo>();
			MChannelInfo iChannelInfo = new MChannelInfo();
			iChannelInfo.iChannelId = "M2040009";
			iChannelInfo.iWeight = 100;
			iChannelInfoList.add(iChannelInfo);
			
			iChannelInfo = new MChannelInfo();
			iChannelInfo.iChannelId = "M3540011";
			iChannelInfo.iWeight = 0;
			iChannelInfoList.add(iChannelInfo);
			
			iChannelInfo = new MChannelInfo();
			iChannelInfo.iChannelId = "M3570022";
			iChannelInfo.iWeight = 0;
			iChannelInfoList.add(iChannelInfo);
		}
		
		String bookstoretitle_str = PreUpdateManager.GetOnlineParams("bookstoretitle");
		if(bookstoretitle_str != null && bookstoretitle_str.length() > 0)
		{
			try{
				JSONArray bookstoretitleArray = new JSONArray(bookstoretitle_str);				
				int length = bookstoretitleArray.length();
				for(int i = 0; i < length; ++i)
				{
					String title = bookstoretitleArray.getString(i);
					// A new list is started at the first title, so a repeat call replaces the
					// titles already present.
					if(i == 0)
						iBookStoreTitleList = new ArrayList();
					
					iBookStoreTitleList.add(title);
				}
			}catch(Exception e){				
			}
		}
		if(iBookStoreTitleList == null || iBookStoreTitleList.size() <= 0)
		{
			iBookStoreTitleList = new ArrayList();
			iBookStoreTitleList.add("书友互助\u3000兴趣阅读");
			iBookStoreTitleList.add("做任务 赚积分 免费看好书");
			iBookStoreTitleList.add("写书评 勤分享 做阅读达人");
		}
		
		String bookvanetitle_str = PreUpdateManager.GetOnlineParams("bookvanetitle");
		if(bookvanetitle_str != null && bookvanetitle_str.length() > 0)
		{
			try{
				JSONArray bookvanetitleArray = new JSONArray(bookvanetitle_str);				
				int length = bookvanetitleArray.length();
				for(int i = 0; i < length; ++i)
				{
					String title = bookvanetitleArray.getString(i);
					if(i == 0)
						iBookVaneTitleList = new ArrayList();
					
					iBookVaneTitleList.add(title);
				}
			}catch(Exception e){				
			}
		}
		if(iBookVaneTitleList == null || iBookVaneTitleList.size() <= 0)
		{
			iBookVaneTitleList = new ArrayList();
			iBookVaneTitleList.add("阅读风向\u3000把握流行");
			iBookVaneTitleList.add("做任务 赚积分 免费看好书");
			iBookVaneTitleList.add("全网精品 尽在阅读风向标");
		}
		
		String recapp = PreUpdateManager.GetOnlineParams("json_recapp");
		if(recapp != null && recapp.length() > 0)
		{
			try {
				// On a parse error the previous array is kept.
				iRecAppsInfoArray = new JSONArray(recapp);
			} catch (Exception e) {}
		}
		
		String primemsg_internal = PreUpdateManager.GetOnlineParams("primemsg_internal");
		if(primemsg_internal != null && primemsg_internal.length() > 0)
		{
			PrimeMsg.KPrimeMsgInternal = Integer.parseInt(primemsg_internal);
		}
		else
			PrimeMsg.KPrimeMsgInternal = 30;
		
		String batchdowndelay_str = PreUpdateManager.GetOnlineParams("batchdowndelay");
		if(batchdowndelay_str != null && batchdowndelay_str.length() > 0)
		{
			iBatchDownDelay = Integer.parseInt(batchdowndelay_str);
		}
		else
			iBatchDownDelay = 500;
		
		String unicsmsnumber = PreUpdateManager.GetOnlineParams("unicsmsnumber");
		if(unicsmsnumber != null && unicsmsnumber.length() > 0)
		{
			KUnicSmsNumber = unicsmsnumber;
		}
		else
			KUnicSmsNumber = "106554814018";
		
		String cmccsmsnumber = PreUpdateManager.GetOnlineParams("cmccsmsnumber");
		if(cmccsmsnumber != null && cmccsmsnumber.length() > 0)
		{
			KCmccSmsNumber = cmccsmsnumber;
		}
		else
			KCmccSmsNumber = "106580808";		
		
		String cnetsmsnumber = PreUpdateManager.GetOnlineParams("cnetsmsnumber");
		if(cnetsmsnumber != null && cnetsmsnumber.length() > 0)
		{
			KCnetSmsNumber = cnetsmsnumber;
		}
		else
			KCnetSmsNumber = "10690195808";

		String bgbatchdownpaytip_str = PreUpdateManager.GetOnlineParams("bgbatchdownpaytip");
		if(bgbatchdownpaytip_str != null && bgbatchdownpaytip_str.length() > 0)
		{
			iBgBatchDownPayTip = Boolean.parseBoolean(bgbatchdownpaytip_str);
		}
		else
			iBgBatchDownPayTip = true;		
		
		String nocmcc_smsreg_enable = PreUpdateManager.GetOnlineParams("nocmcc_smsreg_enable");
		if(nocmcc_smsreg_enable != null && nocmcc_smsreg_enable.length() > 0)
		{
			iShowSmsRegForNoCmcc = Boolean.parseBoolean(nocmcc_smsreg_enable);
		}
		else
			iShowSmsRegForNoCmcc = false;
		
		String downsmallcover_enable = PreUpdateManager.GetOnlineParams("downsmallcover");
		if(downsmallcover_enable != null && downsmallcover_enable.length() > 0)
		{
			iDownSmallCover = Boolean.parseBoolean(downsmallcover_enable);
		}
		else
			iDownSmallCover = true;
		
		String updatecountpday_str = PreUpdateManager.GetOnlineParams("updatecountpday");
		if(updatecountpday_str != null && updatecountpday_str.length() > 0)
		{
			KMaxUpdateCountPDay = Integer.parseInt(updatecountpday_str);
		}
		else
			KMaxUpdateCountPDay = 2;		
	
		String forcebooksnumber_str = PreUpdateManager.GetOnlineParams("forcebooksnumber");
		if(forcebooksnumber_str != null && forcebooksnumber_str.length() > 0)
		{
			iForceBooksNumber = Integer.parseInt(forcebooksnumber_str);
		}
		else
			iForceBooksNumber = 8;		
		
		String bannershowindex_str = PreUpdateManager.GetOnlineParams("bannershowindex");
		if(bannershowindex_str != null && bannershowindex_str.length() > 0)
		{
			iBannerShowIndex = Integer.parseInt(bannershowindex_str);
		}
		else
			iBannerShowIndex = 0;			
		
		String check_bookupdate_internal_str = PreUpdateManager.GetOnlineParams("checkbookupdateinternal");
		if(check_bookupdate_internal_str != null && check_bookupdate_internal_str.length() > 0)
		{
			iCheckBookUpdateInternal = Integer.parseInt(check_bookupdate_internal_str);
		}
		else
			iCheckBookUpdateInternal = 60;		

		String enableopensearch_str = PreUpdateManager.GetOnlineParams("enableopensearch");
		if(enableopensearch_str != null && enableopensearch_str.length() > 0)
		{
			iEnableOpenSearch = Boolean.parseBoolean(enableopensearch_str);
		}
		else
			iEnableOpenSearch = true;
		
		String cmcc_exchange_str = PreUpdateManager.GetOnlineParams("cmccexchange");
		if(cmcc_exchange_str == null || cmcc_exchange_str.length() <= 0)
		{
			cmcc_exchange_str = "{\"5\": {\"prestr\": \"QDDD\",\"smsto\": \"10658080\"},\"2\": {\"prestr\": \"QDDC\",\"smsto\": \"10658080\"},\"1\": {\"prestr\": \"QDDB\",\"smsto\": \"10658080\"}}";
		}
		
		// If parsing fails, iCmccExchageJsObj keeps its earlier value.
		try {
			iCmccExchageJsObj = new JSONObject(cmcc_exchange_str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void PrepareCmccParams(Context context, int type)
	{
		// Type 1 returns once the register items exist. Type 2 goes on only when the online
		// parser_ver is newer than the saved one. Any other type loads only on the first call.
		if(type == 1 && KPrepareRegisterKeyItems != null)
			return;
		
		String parseVerStr = PreUpdateManager.GetOnlineParams("parser_ver");
		int parse_ver = 0;
		// An empty value or the literal text "null" counts as version 0.
		if(parseVerStr.length() > 0 && !parseVerStr.equalsIgnoreCase("null"))
			parse_ver = Integer.parseInt(parseVerStr);
		
		JSONObject cmcc_params = null;
		String cmcc_params_str = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(), "cmcc_params.json");
		// A cache file that is not valid JSON ends the call with nothing set. A missing file
		// starts from an empty object.
		if(cmcc_params_str != null)
		{
			try {
				cmcc_params = new JSONObject(cmcc_params_str);
			} catch (Exception e) {
				return;
			}
		}
		else
			cmcc_params = new JSONObject();
		
		int saved_ver = cmcc_params.optInt("version", 0);
		if(type == 2)
		{
			if(parse_ver <= saved_ver)
				return;
		}	
		else
		{
			if(KPrepareRegisterKeyItems != null)
				return;
		}
		
		String prepareRegisterKeyStr = null, registerInfoKeyStr = null, monthPayOrderKeyStr = null, MonthPayOrderResultTag = null;	
		
		// 20 is the lowest cache version accepted. A lower saved version makes the branch below
		// rebuild from built-in defaults and store version 20. For example, saved 0 with online
		// parser_ver 25 writes version 20 and ignores parser_core this time; a later type 2 call
		// then sees 25 > 20 and loads it.
		int aes_key = 20;
		
		//本地缓存版本过低时丢弃缓存，改用内置默认参数
		if(aes_key > saved_ver)
		{
			cmcc_params = new JSONObject();
			parse_ver = aes_key;
		}
		else if(parse_ver > saved_ver)
		{
			try{
				// If parser_core is not valid JSON, the saved parameters stay in use but are still
				// written back under the new version. That version is then not fetched again until
				// parser_ver rises.
				String cmcc_parser_core = PreUpdateManager.GetOnlineParams("parser_core");
				cmcc_params = new JSONObject(cmcc_parser_core);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		try
		{
			boolean re_save = false;
			prepareRegisterKeyStr = cmcc_params.optString("prepareregister_key", null);
			if(prepareRegisterKeyStr == null)
			{
				// Each missing key falls back to a bundled asset or built-in text and sets
				// re_save, so the completed set is written to cmcc_params.json.
				InputStream in = PluginUtilImpl.getInstance().getAssets().open("prepareregister_tag.json");
				byte[] str_bytes = new byte[in.available()];
				int offset = 0, n;
				while(offset < str_bytes.length && (n = in.read(str_bytes, offset, str_bytes.length - offset)) > 0) offset += n;
				in.close();
				prepareRegisterKeyStr = new String(str_bytes);
				re_save = true;
			}
			
			registerInfoKeyStr = cmcc_params.optString("registerinfo_key", null);
			if(registerInfoKeyStr == null)
			{
				InputStream in = PluginUtilImpl.getInstance().getAssets().open("registerinfo_tag.json");
				byte[] str_bytes = new byte[in.available()];
				int offset = 0, n;
				while(offset < str_bytes.length && (n = in.read(str_bytes, offset, str_bytes.length - offset)) > 0) offset += n;
				in.close();
				registerInfoKeyStr = new String(str_bytes);
				re_save = true;
			}
			
			monthPayOrderKeyStr = cmcc_params.optString("monthpayorder_key", null);
			if(monthPayOrderKeyStr == null)
			{
				// Split on newlines, this gives six items: "orderurl", "b:资费", "b:href=\"",
				// "e:\"", an empty item, then "end".
				monthPayOrderKeyStr = "orderurl\nb:" + "资费" + "\nb:href=\"\ne:\"\n";
				monthPayOrderKeyStr += "\nend";
				re_save = true;
			}
			
			MonthPayOrderResultTag = cmcc_params.optString("monthpayorderresult_tag", null);
			if(MonthPayOrderResultTag == null)
			{
				MonthPayOrderResultTag = "{\"ordersuccess\": \"您已订购\",\"chargetag\":\"书券充值\",\"cancelordersuccess\":\"包月已成功取消\"}";
				re_save = true;
			}
			
			// The stored version is parse_ver, which may be the forced 20 from above.
			if(re_save || parse_ver > saved_ver)
			{
				cmcc_params.put("version", parse_ver);
				cmcc_params.put("prepareregister_key", prepareRegisterKeyStr);
				cmcc_params.put("registerinfo_key", registerInfoKeyStr);
				cmcc_params.put("monthpayorder_key", monthPayOrderKeyStr);
				cmcc_params.put("monthpayorderresult_tag", MonthPayOrderResultTag);
				Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(), "cmcc_params.json", cmcc_params.toString());
			}
		}
		catch(Exception e)
		{
			// A failure here leaves every K field from an earlier call untouched, since they are
			// only assigned below.
			return;
		}
				
		KPrepareRegisterKeyItems = prepareRegisterKeyStr.split("\n");
		
		try {
			JSONObject resultJson = new JSONObject(registerInfoKeyStr);
			KRegisterSuccessTag = resultJson.optString("registersuccess_key", "注册成功");
			
			// The array is assigned before it is filled. Fewer than six entries in
			// register_post_key leave the remaining slots null, and refresh_vcode_post_key
			// likewise needs two.
			KRegisterPostItems = new String[6];
			JSONArray registerKeysArray = resultJson.getJSONArray("register_post_key");
			for(int i = 0; i < 6; ++i)
			{
				KRegisterPostItems[i] = registerKeysArray.getString(i);
			}
			
			KRefreshVcodePostItems = new String[2];
			registerKeysArray = resultJson.getJSONArray("refresh_vcode_post_key");
			for(int i = 0; i < 2; ++i)
			{
				KRefreshVcodePostItems[i] = registerKeysArray.getString(i);
			}
		} catch (Exception e) {}		
		
		KMonthPayOrderKeyItems = monthPayOrderKeyStr.split("\n");
		
		try {
			JSONObject resultTagObj = new JSONObject(MonthPayOrderResultTag);
			// Readers go by index: 0 is order success, 1 the charge tag, 2 cancel success.
			KMonthPayOrderResultTag = new String[3];
			KMonthPayOrderResultTag[0] = resultTagObj.optString("ordersuccess", "您已订购");
			KMonthPayOrderResultTag[1] = resultTagObj.optString("chargetag", "书券充值");
			KMonthPayOrderResultTag[2] = resultTagObj.optString("cancelordersuccess", "包月已成功取消");
		} catch (Exception e) {}
	}
}
