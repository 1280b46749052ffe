/*
 * Holds app-wide settings in static fields. loadConfig fills them from SettingStore string entries
 * and falls back to built-in defaults when an entry is missing or empty. Numeric and boolean
 * entries are parsed directly. JSON entries build the recommendation list, the channel weights,
 * two title lists, the shared PrimeMessage and a carrier exchange table. pickWeightedChannel draws
 * from the weights that loadConfig sets up, so it returns its fixed fallback until loadConfig has
 * run. loadCmccParams merges a cached cmcc_params.json, a newer JSON in SettingStore and packaged
 * assets, then splits the result into the register and month-pay arrays.
 */
package com.fenneLin.cache;

import android.content.Context;
import android.content.res.AssetManager;

import com.fenneLin.settings.SettingStore;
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

public class AppConfig {
	public static String registerSuccessText;
	public static String blankText = "";
	public static String extraText = "";
	public static int forceBooksNumber;
	public static int bannerShowIndex;
	public static String qqNumber;
	public static String onlineTelNumber;
	public static String onlineQqNumber;
	public static String unicomSmsNumber;
	public static String cmccSmsNumber;
	public static String cnetSmsNumber;
	public static boolean nocmccSmsRegEnable = false;
	/**
	 * One instance shared by every reader. loadConfig overwrites its fields in place only when
	 * called with source 0, and optional keys missing from the JSON get the same defaults
	 * PrimeMessage starts with.
	 */
	public static PrimeMessage primeMessage = new PrimeMessage();
	public static String noticeText;
	public static int batchDownTipCount = 10;
	public static int limitFreePageCount = 10000;
	public static int batchDownChapterCount = 2;
	public static int batchDownChapterCountTmp = 20;
	
	public static boolean batchDownFlag = false;
	public static int batchDownDelay;
	public static boolean bgBatchDownPayTip = true;
	public static boolean downSmallCover = true;
	public static int checkBookUpdateInterval = 60;
	public static boolean enableOpenSearch = true;
	
	public static String appTag = "ibook";
	public static String extraTag = "";
	
	/**
	 * Null until loadConfig runs, which makes pickWeightedChannel return its fallback.
	 */
	public static List<ChannelWeight> channelWeights;
	/**
	 * Picks a channel id at random, with odds proportional to its weight. For example, with
	 * weights 30 and 70, need runs 0..99 and values 30..99 pass the first sum of 30, so the second
	 * id wins 70 of 100 draws. A null list or a weight total of zero makes the lookup throw, and
	 * the catch then returns the fixed fallback id.
	 */
	public static String pickWeightedChannel()
	{
		try
		{
			int total = 0;
			for (ChannelWeight cw : channelWeights)
				total += cw.weight;
			
			// need is drawn from 0 to total - 1. The first channel whose running weight sum
			// exceeds need wins. With the default weights 100, 0, 0, need is at most 99 and the
			// first sum is 100, so M2040009 is always returned.
			int need = new Random().nextInt(total);
			int sum = 0;
			for (ChannelWeight cw : channelWeights)
			{
				sum += cw.weight;
				if (need < sum)
				{
					return cw.channelId;
				}
			}
		}catch (Exception e) {
		}
		
		return "M2040009";
	}
	
	public static int updateCountPerDay = 2;
	public static boolean showType3Items = false;
	
	public static List bookstoreTitles;
	public static List bookVaneTitles;
	
	/**
	 * Each item is a Map with keys type, name, desc, url and stick, built by loadConfig. It is
	 * null after a JSON error.
	 */
	public static List recommendList;
	
	/**
	 * Holds the raw json_recapp array. It is left unchanged when that entry is missing or does not
	 * parse.
	 */
	public static JSONArray recAppArray;
	
	/**
	 * Seeded with one entry by the static block below.
	 */
	public static List prefixList = new ArrayList();
	public static boolean defaultFlag = true;
	static
	{
		prefixList.add("91");
	}
	
	public static JSONObject cmccExchange;
	/**
	 * Reads each setting from SettingStore and overwrites the matching static field. A missing or
	 * empty entry resets the field to its default, so repeated calls follow the current store.
	 * Integer.parseInt runs unguarded, so a non-numeric count throws NumberFormatException out of
	 * this method and every setting after it keeps its earlier value. Boolean.parseBoolean turns
	 * anything except a case-insensitive "true" into false.
	 */
	public static void loadConfig(Context mContext, int source)
	{		
		String temp = SettingStore.getString("msg");
		if (temp != null && temp.length() > 0)
		{
			noticeText = temp;
		}else{
			noticeText = "精品原创频道上线，高品质在线阅读体验";
		}
		
		if (source == 0)
		{
			temp = SettingStore.getString("json_primemsg");
			if (temp != null && temp.length() > 0)
			{
				try{
					// getInt and getString throw on a missing or mistyped msgtype, msg or url. The
					// exception is only logged, so fields assigned before the failure keep their
					// new values and the rest keep their old ones.
					JSONObject obj = new JSONObject(temp);
					primeMessage.msgType = obj.getInt("msgtype");
					primeMessage.message = obj.getString("msg");
					primeMessage.url = obj.getString("url");
					
					primeMessage.title = obj.optString("title", "公告栏");
					primeMessage.bookstoreTab = obj.optInt("bookstore", 1);
					primeMessage.msgType2 = obj.optInt("msgtype_2", 5);
					primeMessage.title2 = obj.optString("title_2", "换换皮肤 换种心情");
					primeMessage.url2 = obj.optString("url_2", "com.fenneLin.activityComm.ExtraReader");
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		temp = SettingStore.getString("batchdowncharptercount");
		if (temp != null && temp.length() > 0)
		{
			batchDownChapterCount = Integer.parseInt(temp);
		}else{
			batchDownChapterCount = 2;
		}
		
		temp = SettingStore.getString("batchdowncharptercount_tmp");
		if (temp != null && temp.length() > 0)
		{
			batchDownChapterCountTmp = Integer.parseInt(temp);
		}else{
			batchDownChapterCountTmp = 20;
		}
		
		temp = SettingStore.getString("batchdowntipcount");
		if (temp != null && temp.length() > 0)
		{
			batchDownTipCount = Integer.parseInt(temp);
		}else{
			batchDownTipCount = 10;
		}
		
		temp = SettingStore.getString("limit_freepage_count");
		if (temp != null && temp.length() > 0)
		{
			limitFreePageCount = Integer.parseInt(temp);
		}else{
			limitFreePageCount = 10000;
		}
		
		temp = SettingStore.getString("qq");
		if (temp != null && temp.length() > 0)
		{
			qqNumber = temp;
		}else{
			qqNumber = "100000001";
		}
		
		temp = SettingStore.getString("onlineqq");
		if (temp != null && temp.length() > 0)
		{
			onlineQqNumber = temp;
		}else{
			onlineQqNumber = "100000002";
		}
		
		temp = SettingStore.getString("onlinetel");
		if (temp != null && temp.length() > 0)
		{
			onlineTelNumber = temp;
		}else{
			onlineTelNumber = "0000-00000000";
		}
		
		temp = SettingStore.getString("readrecjsonstr_sdk");
		if (temp == null || temp.length() <= 0)
		{
			temp = "[{\"type\":2, \"name\":\"为我推荐\", \"desc\":\"下应用，赚积分，看书不求人\", \"url\":\"com.fenneLin.activityComm.RecommendForMe\"},"
					+ "{\"type\":2, \"name\":\"今日限免\", \"desc\":\"下应用，赚积分，看书不求人\", \"url\":\"com.fenneLin.activityComm.Cmcc_BsDiscount\"}]";
		}
		// A JSON error anywhere sets the whole list to null, but a valid empty array leaves
		// recommendList as an earlier call left it.
		try {
			JSONArray array = new JSONArray(temp);
			int length = array.length();
			if (length > 0)
			{
				recommendList = new ArrayList(length);
				for (int i = 0; i < length; i++) {
					JSONObject obj = array.getJSONObject(i);
					int type = obj.getInt("type");
					// Type 3 entries are kept only if showType3Items is set before this call. With
					// the default false, an array of types 2, 3, 2 yields a two-item list.
					if (type == 3 && !showType3Items)
					{
						continue;
					}
					Map item = new HashMap();
					item.put("type", type);
					item.put("name", obj.getString("name"));
					// desc and stick are optional and become an empty string and 0. type, name and
					// url are required, and a missing one fails the whole list.
					item.put("desc", obj.optString("desc"));
					item.put("url", obj.getString("url"));
					item.put("stick", obj.optInt("stick"));
					recommendList.add(item);
				}
			}
		} catch (JSONException e) {
			recommendList = null;
		}
		
		// An empty channelinfo entry keeps the list from the previous call, if there was one.
		temp = SettingStore.getString("channelinfo");
		if (temp != null && temp.length() > 0)
		{
			try{
				JSONArray array = new JSONArray(temp);
				int length = array.length();
				channelWeights = new ArrayList(length);
				for (int i = 0; i < length; i++) {
					JSONObject obj = array.getJSONObject(i);
					ChannelWeight cw = new ChannelWeight();
					// Missing keys default per entry to the fallback channel id and weight 30, so
					// [{}] yields that single channel with weight 30.
					cw.channelId = obj.optString("channelid", "M2040009");
					cw.weight = obj.optInt("weight", 30);
					// The list is rebuilt on each call. A failure partway through the array
					// keeps the entries parsed so far.
					if (channelWeights == null)
					{
						channelWeights = new ArrayList(length);
					}
					channelWeights.add(cw);
				}
				
			}catch (Exception e) {
			}
		}
		
		// An empty array, or a failure on the first element, ends up here and installs the
		// defaults whose effect is traced in pickWeightedChannel.
		if (channelWeights == null || channelWeights.size() <= 0)
		{
			channelWeights = new ArrayList();
			ChannelWeight cw = new ChannelWeight();
			cw.channelId = "M2040009";
			cw.weight = 100;
			channelWeights.add(cw);
			
			cw = new ChannelWeight();
			cw.channelId = "M3540011";
			cw.weight = 0;
			channelWeights.add(cw);
			
			cw = new ChannelWeight();
			cw.channelId = "M3570022";
			cw.weight = 0;
			channelWeights.add(cw);
		}
		
		temp = SettingStore.getString("bookstoretitle");
		if (temp != null && temp.length() > 0)
		{
			try{
				JSONArray array = new JSONArray(temp);
				int length = array.length();
				bookstoreTitles = new ArrayList();
				for (int i = 0; i < length; i++) {
					String title = array.getString(i);
					// Titles replace any list from an earlier call. Defaults apply only if
					// nothing was collected.
					if (bookstoreTitles == null)
					{
						bookstoreTitles = new ArrayList();
					}
					bookstoreTitles.add(title);
				}
			}catch (Exception e) {
			}
		}
		if (bookstoreTitles == null || bookstoreTitles.size() <= 0)
		{
			bookstoreTitles = new ArrayList();
			bookstoreTitles.add("书友互助　兴趣阅读");
			bookstoreTitles.add("做任务 赚积分 免费看好书");
			bookstoreTitles.add("写书评 勤分享 做阅读达人");
		}
		
		// Unlike bookstoreTitles, this list is replaced only once a first element is read, so an
		// empty array keeps the titles from an earlier call.
		temp = SettingStore.getString("bookvanetitle");
		if (temp != null && temp.length() > 0)
		{
			try{
				JSONArray array = new JSONArray(temp);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					String title = array.getString(i);
					// Titles replace any list from an earlier call. Defaults apply only if
					// nothing was collected.
					if (i == 0)
					{
						bookVaneTitles = new ArrayList();
					}
					bookVaneTitles.add(title);
				}
			}catch (Exception e) {
			}
		}
		if (bookVaneTitles == null || bookVaneTitles.size() <= 0)
		{
			bookVaneTitles = new ArrayList();
			bookVaneTitles.add("阅读风向　把握流行");
			bookVaneTitles.add("做任务 赚积分 免费看好书");
			bookVaneTitles.add("全网精品 尽在阅读风向标");
		}
		
		temp = SettingStore.getString("json_recapp");
		if (temp != null && temp.length() > 0)
		{
			try{
				recAppArray = new JSONArray(temp);
				
			}catch (Exception e) {
			}
		}
		
		temp = SettingStore.getString("primemsg_internal");
		if (temp != null && temp.length() > 0)
		{
			// This value is stored on the PrimeMessage class, so it applies to every instance.
			PrimeMessage.displayInterval = Integer.parseInt(temp);
		}else{
			PrimeMessage.displayInterval = 30;
		}
		
		temp = SettingStore.getString("batchdowndelay");
		if (temp != null && temp.length() > 0)
		{
			batchDownDelay = Integer.parseInt(temp);
		}else{
			batchDownDelay = 500;
		}
		
		temp = SettingStore.getString("unicsmsnumber");
		if (temp != null && temp.length() > 0)
		{
			unicomSmsNumber = temp;
		}else{
			unicomSmsNumber = "106554814018";
		}
		temp = SettingStore.getString("cmccsmsnumber");
		if (temp != null && temp.length() > 0)
		{
			cmccSmsNumber = temp;
		}else{
			cmccSmsNumber = "106580808";
		}
		temp = SettingStore.getString("cnetsmsnumber");
		if (temp != null && temp.length() > 0)
		{
			cnetSmsNumber = temp;
		}else{
			cnetSmsNumber = "10690195808";
		}
		temp = SettingStore.getString("bgbatchdownpaytip");
		if (temp != null && temp.length() > 0)
		{
			bgBatchDownPayTip = Boolean.parseBoolean(temp);
		}else{
			bgBatchDownPayTip = true;
		}
		temp = SettingStore.getString("nocmcc_smsreg_enable");
		if (temp != null && temp.length() > 0)
		{
			nocmccSmsRegEnable = Boolean.parseBoolean(temp);
		}else{
			nocmccSmsRegEnable = false;
		}
		temp = SettingStore.getString("downsmallcover");
		if (temp != null && temp.length() > 0)
		{
			downSmallCover = Boolean.parseBoolean(temp);
		}else{
			downSmallCover = true;
		}
		
		temp = SettingStore.getString("updatecountpday");
		if (temp != null && temp.length() > 0)
		{
			updateCountPerDay = Integer.parseInt(temp);
		}else{
			updateCountPerDay = 2;
		}
		
		temp = SettingStore.getString("forcebooksnumber");
		if (temp != null && temp.length() > 0)
		{
			forceBooksNumber = Integer.parseInt(temp);
		}else{
			forceBooksNumber = 8;
		}
		
		temp = SettingStore.getString("bannershowindex");
		if (temp != null && temp.length() > 0)
		{
			bannerShowIndex = Integer.parseInt(temp);
		}else{
			bannerShowIndex = 0;
		}
		
		temp = SettingStore.getString("checkbookupdateinternal");
		if (temp != null && temp.length() > 0)
		{
			checkBookUpdateInterval = Integer.parseInt(temp);
		}else{
			checkBookUpdateInterval = 60;
		}
		temp = SettingStore.getString("enableopensearch");
		if (temp != null && temp.length() > 0)
		{
			enableOpenSearch = Boolean.parseBoolean(temp);
		}else{
			enableOpenSearch = true;
		}
		
		
		temp = SettingStore.getString("cmccexchange");
		if (temp == null || temp.length() <= 0)temp = "{\"5\": {\"prestr\": \"QDDD\",\"smsto\": \"10658080\"},\"2\": {\"prestr\": \"QDDC\",\"smsto\": \"10658080\"},\"1\": {\"prestr\": \"QDDB\",\"smsto\": \"10658080\"}}";
		// The built-in default is used only when the entry is empty. A stored value that fails to
		// parse is only logged, which leaves cmccExchange as it was, or null on the first call.
		try {
			cmccExchange = new JSONObject(temp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static String[] monthPayOrderLines = null;
	public static String[] monthPayOrderResults = null;
	//注册页内容，跟据网络参数
	public static String[] prepareRegisterLines = null;
	public static String[] registerPostKeys = null;
	public static String[] refreshVcodePostKeys = null;
	
	/**
	 * Builds the register and month-pay arrays from four text values. Each value comes from
	 * packaged defaults, the cached cmcc_params.json or the parser_core JSON in SettingStore,
	 * chosen by version, and the merged set is written back to the cache. Modes other than 2 load
	 * once and then return. Mode 2 runs only when parser_ver is newer than the cached version,
	 * even if nothing was loaded yet. Exceptions are swallowed, so a failure leaves whatever
	 * arrays were already set.
	 */
	public static void loadCmccParams(Context mContext, int mode)
	{
		if (mode == 1 && prepareRegisterLines != null)
		{
			return;
		}
		String str = null;
		
		String cmccphase_tag = null;
		cmccphase_tag = SettingStore.getString("parser_ver");
		str = "cmcc_params.json";
		
		int ver = 0;
		// parser_ver holds the newest version on offer. An empty value or the text "null" counts
		// as 0.
		if (cmccphase_tag.length() > 0 && !cmccphase_tag.equalsIgnoreCase("null"))
		{
			ver = Integer.parseInt(cmccphase_tag);
		}
		
		String cmccParams = ReaderStorage.readFileText(PluginUtilImpl.getInstance().getApplicationContext(), str);
		JSONObject cmccParamsJson = null;
		// A missing cache file counts as an empty object with version 0. A file that does not
		// parse ends the call with nothing loaded.
		if (cmccParams != null)
		{
			try {
				cmccParamsJson = new JSONObject(cmccParams);
			} catch (Exception e) {
				return ;
			}
		}else{
			cmccParamsJson = new JSONObject();
		}
		
		int version = cmccParamsJson.optInt("version", 0);
		// For example, a cached version of 20 with parser_ver 25 continues in mode 2, while
		// parser_ver 20 returns at once.
		if (mode == 2)
		{
			if (ver <= version)
				return;
		}else if (prepareRegisterLines != null)
		{
			return;
		}
		
		//内置参数版本
		int builtinVer = 20;
		
		try {
			
			String prepareregister_value = null;
			String monthPayOrder = null;
			String monthPayOrderResult = null;
			String registerPostKey = null;
			
			boolean valueUpdate = false;
			// A cache older than the built-in version is discarded and ver is forced to 20, even
			// when parser_ver is higher. With no cache file and parser_ver 30, version 20 is
			// written, and a later mode 2 call then sees 30 > 20 and loads parser_core.
			if (builtinVer > version)
			{
				cmccParamsJson = new JSONObject();
				
				ver = builtinVer;
			}
			else if (ver > version)
			{
				// If parser_core fails to parse, the cached JSON is kept but is still rewritten
				// below under the newer ver.
				try {
					String value = SettingStore.getString("parser_core");
					cmccParamsJson = new JSONObject(value);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			{
				// optString with a null fallback yields null for a missing key. Each missing value
				// is filled from an asset file or a literal, and valueUpdate is set so the merged
				// set gets saved.
				prepareregister_value = cmccParamsJson.optString("prepareregister_key", null);
				if (prepareregister_value == null)//使用内置参数
				{
					AssetManager assetManager = PluginUtilImpl.getInstance().getAssets();
					 InputStream  prepareregisterStream = assetManager.open("prepareregister_tag.json");
					 // The buffer is sized from available(), and the bytes are decoded with the
					 // platform default charset.
					 int availableLen   = prepareregisterStream.available();
					 
	                 byte []  prepareregister  =  new byte [availableLen]; 
	                 while (prepareregisterStream.read(prepareregister) != -1){}
	                 prepareregisterStream.close();
	                 prepareregister_value = new String(prepareregister);
	                 valueUpdate = true;
				}
				
				registerPostKey = cmccParamsJson.optString("registerinfo_key", null);
				if (registerPostKey == null)//使用内置参数
				{
					AssetManager assetManager = PluginUtilImpl.getInstance().getAssets();
					 InputStream  prepareregisterStream = assetManager.open("registerinfo_tag.json");
					 int availableLen   = prepareregisterStream.available();
					 
	                 byte []  prepareregister  =  new byte [availableLen]; 
	                 while (prepareregisterStream.read(prepareregister) != -1){}
	                 prepareregisterStream.close();
	                 registerPostKey = new String(prepareregister);
	                 valueUpdate = true;
				}
				
				monthPayOrder = cmccParamsJson.optString("monthpayorder_key", null);
				if (monthPayOrder == null)//使用内置参数
				{
					monthPayOrder = "orderurl\nb:资费\nb:href=\"\ne:\"\n\nend";
					valueUpdate = true;
				}
				
				monthPayOrderResult = cmccParamsJson.optString("monthpayorderresult_tag", null);
				if (monthPayOrderResult == null)//使用内置参数
				{
					monthPayOrderResult = "{\"ordersuccess\": \"您已订购\",\"chargetag\":\"书券充值\",\"cancelordersuccess\":\"包月已成功取消\"}";
					valueUpdate = true;
				}
				
				// Writing back stores the merged values with ver, so the next call's version check
				// compares against them.
				if (valueUpdate || ver > version)
				{
					cmccParamsJson.put("version", ver);
					cmccParamsJson.put("prepareregister_key", prepareregister_value);
					cmccParamsJson.put("registerinfo_key", registerPostKey);
					cmccParamsJson.put("monthpayorder_key", monthPayOrder);
					cmccParamsJson.put("monthpayorderresult_tag", monthPayOrderResult);
					ReaderStorage.writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), str, cmccParamsJson.toString());
				}
			}
			
			// Set before the parsing below, so even if that parsing fails, later calls in modes
			// other than 2 treat the parameters as loaded.
			prepareRegisterLines = prepareregister_value.split("\n");
			
			try {
				JSONObject registerJson = new JSONObject(registerPostKey);
				registerSuccessText = registerJson.optString("registersuccess_key", "注册成功");
				// Exactly six register keys and two refresh keys are read. A shorter array makes
				// getString throw, which leaves the later slots null and skips the rest of this
				// block.
				registerPostKeys = new String[6];
				JSONArray array = registerJson.getJSONArray("register_post_key");
				for (int i = 0; i < registerPostKeys.length; i++) {
					registerPostKeys[i] = array.getString(i); 
				}
				refreshVcodePostKeys = new String[2];
				array = registerJson.getJSONArray("refresh_vcode_post_key");
				for (int i = 0; i < refreshVcodePostKeys.length; i++) {
					refreshVcodePostKeys[i] = array.getString(i); 
				}
			} catch (Exception e) {
			}
			
			// The built-in text splits into six lines, and the fifth is empty.
			monthPayOrderLines = monthPayOrder.split("\n");
			try {
				JSONObject monthPayOrderResultJson = new JSONObject(monthPayOrderResult);
				// Slots 0, 1 and 2 hold the ordersuccess, chargetag and cancelordersuccess values,
				// and each falls back to its built-in text.
				monthPayOrderResults = new String[3];
				monthPayOrderResults[0] = monthPayOrderResultJson.optString("ordersuccess", "您已订购");
				monthPayOrderResults[1] = monthPayOrderResultJson.optString("chargetag", "书券充值");
				monthPayOrderResults[2] = monthPayOrderResultJson.optString("cancelordersuccess", "包月已成功取消");
			} catch (Exception e) {
			}
			
		} catch (Exception e) {
		}
	}
}
