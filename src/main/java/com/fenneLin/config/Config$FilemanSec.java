package com.fenneLin.config;

/**
 * File manager settings, static and shared by the whole process; saved in the filemanSec section.
 */
public class Config$FilemanSec 
{
	public static String sLastDir;
	public static String iUserInitDir;
	public static int iFileFolderOrderType;
	public static int iSortType;
	public static boolean iSortAscend;
	public static boolean iToolbarVisible;
	public static boolean iHideFilesVisible;
	public static boolean iLockStartDirectory;
	public static int iViewType;
	public static int iBackAction;
	public static int iSysBackupType;
	public static int iShakeFuncType;
	public static int iShakeFuncSens;
}
