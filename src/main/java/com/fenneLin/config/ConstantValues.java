/*
 * Holds the app-wide constants in one interface: gesture, error and online-reading codes,
 * file-format ids, default colors, preference and intent keys, shelf names, UI flag bits, and two
 * enums whose constants name reader and system settings. Interface fields are implicitly public
 * static final. The int and String ones here are compile-time constants, so classes that read them
 * get the values inlined when compiled and must be recompiled after a value changes. Nothing here
 * holds state or runs code.
 */
package com.fenneLin.config;

/** 常用常量信息存放中心*/
public interface ConstantValues {

	/**
	 * The gesture codes are not in declaration order (push is 0, flip is 1), so compare them by
	 * name rather than by position.
	 */
	int KGestureFlipBook = 1;	// 简单的左右翻页
	int KGesturePushH = 0;		// 左右推拉翻页
	int KGestureSlideH = 2;		// 左右摇动翻页
	int KGestureStop = 3;		// 暂停
	int KGestureEnd = 4;		// 退出
	
	int KErrNone = 0;
	
	int KErrCodeBase = -1000;
	/**
	 * Cancel is -999, one above the base, while general, syntax and not-found run downward as
	 * -1001, -1002 and -1003; all differ from KErrNone, which is 0.
	 */
	int KErrCodeCancel = KErrCodeBase + 1;
	int KErrCodeGeneral = KErrCodeBase - 1;
	int KErrCodeSyntax = KErrCodeBase - 2;
	int KErrCodeNotFound = KErrCodeBase - 3;
	
	int KOnline_NONE = 0;		// 在线书籍不能在线阅读
	int KOnline_CMCC = 1;		// 在线书籍只能中国移动流量下在线阅读，号码有为13,15,18开头
	int KOnline_CNET = 2;		// 在线书籍能在任何网络下阅读，只是小于3g流量算省流量
	int KOnline_OPEN = 3;		// 在线书籍能在任何网络下阅读，更新等统一免流量
	
	String KTxtContentsKey = "contents";	// txt电子书保存目录字符串key
	boolean KUseTestServer = false;							// 是否使用测试服务器	
	String KBaseUrl = "http://api.reader.example";				//在线服务器
				
	/** 文件类型*/
	int FILE_FORMAT_UMDT = 0;	// umd文本
	int FILE_FORMAT_UMDC = 1;	// umd图片
	int FILE_FORMAT_TXT = 2;	// 普通txt,包括lnk快捷方式
	int FILE_FORMAT_EPUB = 3;	// EPUB格式
	int FILE_FORMAT_IBE = 4;	// ibe格式
	int FILE_FORMAT_IBE_C = 5;	// ibe格式，单独的章节
	int FILE_FORMAT_DM189 = 6;	// dm189小说网格式

	/**
	 * Negative ids mark shelf entries that are not ordinary files, so a sign check separates them
	 * from the real formats 0 to 6 above.
	 */
	int FILE_FORMAT_ImportBook = -2;		// 导入书籍的类型
	int FILE_FORMAT_FakeBook = -1;			// 只显示为书名方便查找,没有其他信息
	int FILE_FORMAT_Dm189Book = -3;		// 189小说网的书籍
	
	/**
	 * 8192 bytes, half of KUmdSectionCharSize (16 * 1024 = 16384).
	 */
	int KDefaultReadSize = 8192;			// 默认读文件的大小 8K
	int KMinBookFileSize = 50;				// 有效的书籍最小大小，目前设为50B	
	int KMinCharSize = 800;					// 要算走读取字符的数量,超过此阈值才进行统计
					
	/** 缺省宏值定义*/
	int KDefTagTextColor = 0xFFFFFFFF;
	int KDefTagTextColorNight = 0xFF9B9B9B;
	int KDefBtnTextColor = 0xFFFFFFFF;
	int KDefBtnTextColorNight = 0xFFC4C4C4;
	int KDefDlgTextColor = 0xFF4C4C4C;
	int KDefDlgTextColorNight = 0xFF4C4C4C;	
	int KDefDlgBtnTextColor = 0xFF000000;
	int KDefDlgBoldTextColor = 0xFF000000;
	int KDefDlgBoldTextColorNight = 0xFF6C6C6C;	
	int KDefDlgBtnTextColorNight = 0xFF4C4C4C;	
	
	/**
	 *  目录完结时阈值
	 *  */
	int KNextFileSecPercent = 95;
	
	/**
	 * The two thresholds mirror each other: 5 is 100 - 95, so the start and end margins are
	 * equally wide.
	 */
	int KPrevFileSecPercent = 5;
	
	/** 阅读信息显示位置*/
	int KReadinfoBookName = 0;
	int KReadinfoChapterName = 1;
	int KReadinfoBattery = 2;
	
	int KReserveVisibleWidht = 4;	// 保留可见的字节数
	/** 阅读信息配置*/
	int KReadInfoTime = 3;
	/**
	 * Time, percent and none continue the slot numbering above at 3, 4 and 5;
	 * KReserveVisibleWidht, declared between the groups, is a separate value that also equals 4.
	 */
	int KReadInfoPercent = 4;
	int KReadInfoNone = 5;
	
	/** 页面阅读动画*/
	int KReadmodeFlipPage = 0;		// 翻页
	int KReadmodeSmoothScroll = 1;	// 平滑滚动
	int KReadmodeClickPage = 2;	// 前后键翻页	
	/**
	 * KReadmodeEnd is one past the last mode, so a valid mode satisfies 0 <= mode < 3; a new mode
	 * goes before it and raises it.
	 */
	int KReadmodeEnd = 3;	// 用于边界检查
	
	// 页面翻页动画效果
	int KPageAninRollHori = 0;		// 左右推拉
	int KPageAninAngle = 1;			// 角落翻页
	int KPageAninTranslation = 2;	// 平移
	int KPageAninFadeIn = 3;		// 淡入
	int KPageAninRoll = 4;
	int KPageAninOff = 5;			// 关闭 ，需要判断一个序号 
	/**
	 * KPageAninEnd bounds the effects the same way: 0 to 5, including off, are valid.
	 */
	int KPageAninEnd = 6;			// 用于边界检查
	
	/** 阅读界面*/
	int KReadVersion = 2;				// 阅读界面版本号
	
	String KUmdCartoonFile = "umdcartoon.jpg";		// umd漫画临时保存的文件	
	
	int KUmdSectionCharSize = 16 * 1024;			// umd每篇章节平均字数
	
	String KDEBUGTITLE = "<iBook_debug>";	/* 调试信息前缀，方便LOG.E等类型查找错误信息TAG*/
	/**
	 *  用户配置相关
	 */
	String KPrefKey_Usertoken = "syspref_usertoken_v4";		// 必须附加的自定义令牌id
	String KPrefKey_UserPinCode = "syspref_pincode";		// 上次登录用的验证码

	/**
	 *  Intent参数key
	 */
	String KParamKey_BookInfo = "bookinfo";		// 发送书籍信息
	
	String KConfig_TransferSearchKey = "transfersearchkey";			// 搜索栏当前关键字
	String KConfig_Key_SplashPath = "splash_path";					// 闪屏图片地址
	String KConfig_Key_SplashTime = "splashtime";					// 闪屏图片显示时间
	String KConfig_Key_SaveTraffic = "savetraffic";					// 节约流量模式
	String KConfig_Key_ReadGestureTip = "read_gesture_tip_v3";					// 阅读手势模式
	String KConfig_Key_GestureUseTip = "first_gesture_tip_v2";					// 阅读手势模式
	
	String BOOKSHELF_HISTORY = "历史阅读";
// 兼容老版本书架名称
	String LOCAL_SHELFT_NAME_NEW = "本地书架";
	String LOCAL_SHELFT_NAME_OLD = "最近阅读";
	
	//无缝分类个性化书架
	String DM189_SHELFT_NAME = "最爱动漫";
	
	String WEB_SHELFT_NAME_NEW = "网络书架";
	String WEB_SHELFT_NAME_OLD = "精品原创";
	
	/**
	 * Each flag is a distinct single bit (0x2, 0x4, 0x100, 0x200, 0x400, 0x1000), so any set can
	 * be combined with bitwise OR, e.g. 0x400 | 0x100 | 0x4 = 0x504.
	 */
	int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x1000;
	int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x00000400;
	int SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x00000100;
	int SYSTEM_UI_FLAG_FULLSCREEN = 0x00000004;
	int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x00000200;
	int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002;
	
	String DEFAULT_INTENT_KEY = "default_intent_key";
	String DEFAULT_INTENT_KEY2 = "default_intent_key2";
    String DEFAULT_INTENT_KEY3 = "default_intent_key3";
    String DEFAULT_INTENT_KEY4 = "default_intent_key4";
    String DEFAULT_INTENT_KEY5 = "default_intent_key5";
	
	int DENSITY_XXXHIGH = 640;
	int DENSITY_XXHIGH = 480;
	int DENSITY_XHIGH = 320;
	int DENSITY_TV = 213;
	
	int KHeadEmphasisBgColor = 0x99748538;
	
	String START_TIME_KEY = "syspref_autoswitchstarttime";
	String END_TIME_KEY = "syspref_autoswitchendtime";
	/**
	 * The default start and end times are strings in hour:minute form.
	 */
	String START_TIME_DEFAULT = "08:00";
	String END_TIME_DEFAULT = "21:00";
	
	String SWITCH_DAY_KEY = "syspref_autoswitchdayskin";
	String SWITCH_NIGHT_KEY = "syspref_autoswitchnightskin";

	int KTextPressColor = 0xFFFFFFFF;// 文本点击颜色
	int KTextPressColorNight = 0xFFD4CA94;// 文本点击颜色
	
	int KGridItemColorSelected = 0xFFD66921;

	/**
	 *
	 *  阅读器配置
	 */
	enum STATIC_READER_SEC_KEYS {
		/**
		 * These constants are named like preference keys; reordering or renaming them changes
		 * ordinal() and name(), which matters wherever either is stored, so new keys belong at the
		 * end.
		 */
		srdpref_reserveline,
		srdpref_charpternewbegin,				// sectionNewBegin，废弃
		srdpref_prginded,						// prgIndent，废弃
		srdpref_removeerrbreak_v2,				// 移除错误的断行在panel处理
		srdpref_onelinebreak,					// oneLineBreak，废弃
		srdpref_infobarclickable,
		srdpref_pageanimon,
		srdpref_filterspline,					// 章节间有一道粗红线
		srdpref_topreadinfo,					// 顶部阅读信息
		srdpref_bottomreadinfo,					// 底部阅读信息
		srdpref_keepscreenon,					// 常亮开关
		srdpref_directtoread,					// 刚打开书直接进行阅读开关
		srdpref_keyboardlighton,				// 键盘背光
		srdpref_gravity,						// 重力开关
		srdpref_layoutorientation,				// 反转左右手布局
		srdpref_layoutrotation,					// 布局旋转
		srdpref_rotationorientation,			// 是否跟随系统旋转
		srdpref_edgeregionwidth_2,				// 手势左右边缘宽度
		srdpref_respfirststep,					// 第一步教程完成后将对应配置置1表示完成
		srdpref_lastbookshelfindex,
		srdpref_resttime,						// 护眼时间，小时数，废弃，直接使用systemSec中的配置当前值
		srdpref_layoutpanelastindex,			// 最后一页记录
		srdpref_autoreaddelay,					// 自动阅读延迟时间
		srdpref_autoreadtype,
		srdpref_idleexitmode2,					// 阅读，废弃
		
		srdpref_readmode2,
		srdpref_gesturetype,
		srdpref_pageedgeon,		
		srdpref_movepageaction,
		srdpref_volumepageaction,
		srdpref_deftts,
		srdpref_xunfeittsvoicename,
		srdpref_booknamestyle,
		srdpref_booknamescope,
		srdpref_bookpercentstyle,
		srdpref_bookdefaultcoverstyle,
		srdpref_pageanimtime,	// 页面动画切换时间
		srdpref_readinfoconfig
	}

	/**
	*
	*  系统配置所有键值
	*  外部此描述用于key = value形式保存配置到表
	*/
	enum SYSTEM_SEC_KEYS {
		/**
		 * systemSec names the section itself and each later constant names a key inside it; the
		 * same ordinal and name caveat as the reader keys applies.
		 */
		systemSec,						// 系统配置所在节
		syspref_booksorttype,			// 书架排序方式
		syspref_bookshelfviewtype,		// 书架显示方式
		syspref_beginsearchpath,		// 上次搜索路径
		syspref_appfullscreen,			// 界面全屏模式
		syspref_toolbarvisible,			// toolbar是否可见
		syspref_bookascend,				// 书籍是否正序排序	
		syspref_wifisyncpath,			// 上次wifi同步路径
		syspref_activityanimstyle,
		
		/** 资源管理相关*/
		syspref_yunfilefolderordertype,	// 云端文件夹排序类型
		syspref_yunsorttype,			// 云端文件排序类型
		syspref_yunsortascend,			//  云端文件是否正序排序
	}
}
