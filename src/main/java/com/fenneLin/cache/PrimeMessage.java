/*
 * Holds one notice plus a second entry in msgType2, title2 and url2, whose defaults match those
 * that AppConfig.loadConfig uses for missing keys.
 */
package com.fenneLin.cache;

public class PrimeMessage {
	public int msgType = 0;
	public String message = defaultNotice;
	public String url = "";
	public String title = "公告栏";
	public int bookstoreTab = 1;
	public int msgType2 = 5;
	public String title2 = "换换皮肤 换种心情";
	public String url2 = "com.fenneLin.activityComm.ExtraReader";
	
	/**
	 * Shared by every instance. loadConfig sets it from primemsg_internal, or to 30 when that
	 * entry is empty.
	 */
	public static int displayInterval = 30;
	
	public static String defaultNotice = "公告栏板块将及时向您展示各种书友交流、促销限免、热门头条和闲时阅读内部重要信息，请务必仔细阅读";
	
	public boolean enabled;
	public String actionName;
	public String actionTag;
}
