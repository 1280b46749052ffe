/*
 * Process-wide reader settings held as public static fields, with no accessors and no locking.
 * They cover font, spacing, day and night colours and backgrounds, brightness, info bars, page
 * layout and animation, auto-read timing, gestures, themes and text-to-speech. Fields without an
 * initializer start at Java defaults (0, false or null) until other code assigns them. Any read
 * before loading therefore sees those values, and any change is seen by all code at once.
 */
package com.fenneLin.config;

import java.util.List;

public class Config$ReaderSec 
{	
	//阅读器配置版本
	public static int iVersion;

	//字体配置
	public static String iFontName;
	public static int iFontScaleX;
	public static boolean iFontBold;
	public static boolean iFontItalic;
	public static int iFontunderline;
	public static int iFontHeight;
	//是否抗锯齿
	public static boolean iFontAntiAlias;	
	//是否阴影效果
	public static boolean iFontShadow;
	public static int iFontShadowXOffset;
	public static int iFontShadowYOffset;
	public static int iFontShadowColor;
	public static int iFontShadowRadius;
	
	//显示间距
	public static int iHorizontalMargin;
	public static int iLineSpace;
	public static int iParaSpaceRate;
	public static int iCharDistance; 
	
	//书籍默认封面样式
	public static int iBookDefaultCoverStyle;
	
	//阅读界面配置
	//背景配置
	public static boolean iUseImgBg;
	public static boolean iNightUseImgBg;
	public static int iRotationOrientation;
	public static boolean iNightmode;
	public static int iTextColor;
	public static int iBgColor;
	public static int iNightTextColor;
	public static int iNightBgColor;
	public static int iDefaultRemarkColor;
	//自动阅读结束时盖在页面上的半透明颜色
	public static int iBlockColor = 0x80000000;
	public static String iReadBgImgPath;
	public static String iNightReadBgImgPath;
	public static boolean iGravity;//默认false为屏幕朝上为0度
	public static boolean iKeepScreenOn;
	public static boolean iFullScreen;
	public static int iReadInfoFontHeight;
	//是否显示上边栏 
	public static boolean iTopReadInfo;
	public static boolean iBottomReadInfo;
	/**
	 * Filled in when the class loads, so it is non-null from the first read, with slots 0 to 4 in
	 * order.
	 */
	public static Config$ReadInfoConfig iReadInfoConfig = Config$ReadInfoConfig.DefaultReadInfoSetting();	
	//书籍名称样式及书籍进度样式
	public static int iBooknameStyle;
	public static int iBookPercentStyle;
	public static boolean iBooknameScope;
	//阅读模式
	public static int iReadMode=0;
	//阅读亮度
	public static int iBrightness;
	public static int iNightBrightness;
	//是否跟随系统来调节亮度
	public static boolean iAutoBrightness;
	//章节另起一行
	public static boolean iCharpterNewBegin;
	public static boolean iPrgInded;
	public static boolean iReserveLine;
	public static boolean iDirectToRead;
	public static boolean iFilterSpLine;
	//拖动动画执行时间
	public static int iAnimTime;
	//0 自动阅读间隔 1 智能阅读最少间隔 2 智能阅读最多间隔 秒
	public static int[] iAutoReadDelay = new int[]{30,10,10};
	public static int iGestureType;
	public static int iMovePageAction;
	public static int iVolumePageAction;
	public static int iAutoReadType;
	//页面边距
	public static int iPageTopMargin;
	public static int iPageBottomMargin;
	public static int iPageAnimType;	
	public static boolean iPageEdgeOn;
	/**
	 * 布局方向
	 */
	public static int iLayoutOrientation;
	public static int iLayoutRotation;
	/**
	 * 上次所打开的面板编号
	 */
	public static int iLayoutPaneLastIndex;		
	
	public static boolean iInfobarClickable;
	public static int iReadRestTime;
	public static int iLastBookshelfIndex;
	public static int iIdleExitMode;
	
	/**
	 * A raw List that stays null until assigned. The declaration does not fix its element type.
	 */
	public static List iThemeStyleItems;		
	
	public static boolean iKeyboardLightOff;
	
	/**
	 * Null until assigned. The int below starts at 0.
	 */
	public static Config$ThemeStyleItem iCurrThemeStyle;
	public static int iThemeStyleType = 0;
	
	public static boolean iTtsAutoResumeWhenHangup;
	public static boolean iTtsAutoStopWhenUnplug;
	public static boolean iTtsFloatBtnHide;
	/**
	 * These strings stay null until set. Code that reads them must handle null.
	 */
	public static String iTtsFloatBtnPos = null;
	public static int iTtsIdleExitMode = 0;
	public static String iTtsIdleExitTime = null;
	public static int iTtsIdleExitType = 0;
	public static boolean iTtsIdleQuit;
	public static boolean iTtsIdleQuitAlways = false;
	//灵犀tts
	public static int iDefTts = 0;
	//科大讯飞tts
	public static int iXunfeiTtsSpeakRate;
	public static String iXunfeiTtsVoiceName;
	/**
	 * A float that defaults to 0.0f. The integer field above is a separate rate.
	 */
	public static float iTtsSpeakRate;
	public static boolean iTtsFilterEnable;
	public static String iTtsFilterChars = null;
}
