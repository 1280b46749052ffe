/*
 * Process-wide static settings for bookshelf sorting and view type, app fullscreen and toolbar,
 * the Wi-Fi sync path and activity animations. Sorting starts descending because iSortAscend is
 * false, and the string fields start null.
 */
package com.fenneLin.config;

public class Config$SystemSec 
{
	public static int iSortType = 0;
	public static boolean iSortAscend = false;
	public static int iBookshelfViewType = 1;	
	public static String iBeginSearchPath = null;
	
//个性化配置
	public static boolean iAppFullscreen = true;	
	public static boolean iToolbarVisible = true;
	
	//wifi同步相关配置
	public static String iWifiSyncPath = null;
	
	public static int iActivityAnimStyle = 0;
	public static int iActivityOpenEnterAnim = 0;
	public static int iActivityOpenExitAnim = 0;
	public static int iActivityCloseEnterAnim = 0;
	public static int iActivityCloseExitAnim = 0;
}
