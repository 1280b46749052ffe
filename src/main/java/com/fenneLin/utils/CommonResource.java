/*
 * Loads and holds the plugin UI's skin resources: drawables, bitmaps, an eleven-entry color array
 * and two toolbar animations, each picked by a numeric slot index. InitResources builds the one
 * shared instance. First it picks the density-specific table of skin file names and the skin name.
 * Then PrepareSkinColors fills the main background drawables and the colors from host parameters,
 * a colors.xml in the skin folder, or the plugin's own resources. GetDrawable and GetBitmap map a
 * slot index through two parallel tables: built-in resource ids, and file names under the skin
 * folder. Results sit in soft-reference caches keyed by index. Destroy drops the instance so a
 * later InitResources rebuilds everything.
 */
package com.fenneLin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Singleton resource holder; every method except the static ones assumes InitResources has run,
 * because the skin name, density tables and skin path are only set there.
 */
public class CommonResource 
{
	/**
	 * Slot indices shared by KInnerResId and the three KOuterResId tables: each constant is the
	 * array position of its entry, so a new slot must be added at the same position in all four
	 * tables.
	 */
	public final static int KIndex_Titlebg = 0; 
	public final static int KIndex_Clientbg = 1;
	public final static int KIndex_BottomTabbg = 2;
	public final static int KIndex_Bookshelf_bg = 3;
	public final static int KIndex_Modelist_img = 4;
	public final static int KIndex_Modegrid_img = 5;
	public final static int KIndex_DefThumb = 6;
	public final static int KIndex_Coverbg = 7;
	
	/**
	 * Indices 9, 10 and 38 have no constant; the tables keep placeholder entries there so later
	 * constants still line up with their array positions.
	 */
	public final static int KIndex_BottomTabSelector = 8;
	public final static int KIndex_Download = 11;
	public final static int KIndex_Reader_box = 12;
	public final static int KIndex_Coverconner = 13;
	public final static int KIndex_ToolbarParentSelector2 = 14;
	public final static int KIndex_CovernameBg = 15;
	public final static int KIndex_FtpEntry = 16;
	public final static int KIndex_ListDivider = 17;
	public final static int KIndex_MenuMore = 18;
	public final static int KIndex_TextIndBg = 19;
	public final static int KIndex_TextIndFg = 20;
	public static final int KIndex_BookThumbBg = 21;
	public static final int KIndex_ClientLeftEdge = 22;
	public static final int KIndex_ClientRightEdge = 23;
	public static final int KIndex_BookshelfLeftEdge = 24;
	public static final int KIndex_BookshelfRightEdge = 25;
	public static final int KIndex_CoverNoConner = 26;
	public static final int KIndex_CovernameBgHori = 27;
	public static final int KIndex_ToolbarBg = 28;
	public static final int KIndex_ToolbarParentSelector = 29;
	public static final int KIndex_ToolbarChildSelector = 30;
	public static final int KIndex_Coverconner2 = 31;
	public static final int KIndex_Listselector = 32;
	
	public static final int KIndex_Toolbar_Press_Selector_Left = 33;
	public static final int KIndex_Toolbar_Press_Selector_Right = 34;
	
	public static final int KIndex_Toolbar_Back = 35;
	public static final int KIndex_Toolbar_Tool = 36;
	public static final int KIndex_Toolbar_Apprec = 37;
	public static final int KIndex_Toolbar_Down = 39;
	public static final int KIndex_Toolbar_SearchBook = 40;
	public static final int KIndex_Toolbar_Bookshelf = 41;
	public static final int KIndex_Toolbar_Modifyorder = 42;
	public static final int KIndex_Toolbar_NewBookshelf = 43;
	public static final int KIndex_Toolbar_NewFolder = 44;
	public static final int KIndex_Toolbar_Deleteall = 45;
	public static final int KIndex_Toolbar_Scan = 46;
	public static final int KIndex_Toolbar_Backward = 47;
	public static final int KIndex_Toolbar_BatchDown = 48;
	public static final int KIndex_Toolbar_Help = 49;
	public static final int KIndex_Toolbar_Refresh = 50;
	public static final int KIndex_Toolbar_Unzip = 51;
	public static final int KIndex_Toolbar_Edit = 52;
	public static final int KIndex_Toolbar_ViewHistory = 53;
	public static final int KIndex_Toolbar_Last = 54;
	public static final int KIndex_Sidebar_Itembg = 55;
	public static final int KIndex_Listselector_With_Defbg = 56;
	public static final int KIndex_Bookrec_Segbg = 57;
	public static final int KIndex_Bar_Bookshelf = 58;
	public static final int KIndex_Bar_Quanzi = 59;
	public static final int KIndex_Bar_Vane = 60;
	
	public final static String KDefSkinName = "reservename"; //name of the built-in default skin
	/**
	 * Skin folder name chosen by the caller; it is read only when InitResources creates the
	 * instance, so it must be set before that call or after Destroy.
	 */
	public static String KCustomSkinName = null;
	/**
	 * Absolute path of the app files directory with a trailing slash; a custom skin's files are
	 * read from this path plus the skin name plus "/" plus the table file name.
	 */
	private static String KAbsSkinPath; 

	//built-in drawable for each KIndex_ slot, 0 when there is none
	private final static int[] KInnerResId = new int[]
			{
		/* KIndex_Titlebg */  2130837735,
		/* KIndex_Clientbg */  2130837572,
		/* KIndex_BottomTabbg */ 2130837560,
		/* KIndex_Bookshelf_bg */ 2130837554, 
		/* KIndex_Modelist_img */ 0,  
		/* KIndex_Modegrid_img */ 0,
		/* KIndex_DefThumb */ R.drawable.def_thumb,
		/* KIndex_Coverbg */ R.drawable.def_thumb,
		/* KIndex_BottomTabSelector */ 2130837720,
		/* no */0,
		/* no */0,
		/* KIndex_Download */0,
		/* KIndex_Reader_box */0,
		/* KIndex_Coverconner */ 2130837574,
		/* KIndex_ToolbarParentSelector2 */0,
		/* KIndex_CovernameBg */ 0,
		/* KIndex_FtpEntry */ 0,
		/* KIndex_ListDivider */ 2130837580,
		/* KIndex_MenuMore */ 0,
		/* KIndex_TextIndBg */ 2130837728,
		/* KIndex_TextIndFg */ 2130837729,
		/* KIndex_BookThumbBg */ 2130837557,
		/* KIndex_ClientLeftEdge */ 0,
		/* KIndex_ClientRightEdge */ 0,
		/* KIndex_BookshelfLeftEdge */ 2130837555,
		/* KIndex_BookshelfRightEdge */ 2130837556,
		/* KIndex_CoverNoConner */ 2130837575,
		/* KIndex_CovernameBgHori */ 0,
		/* KIndex_ToolbarBg */ 0,
		/* KIndex_ToolbarParentSelector */ 0, 
		/* KIndex_ToolbarChildSelector */ 0,
		/* KIndex_Coverconner2 */ 0,
		/* KIndex_Listselector */ 2130837641,
		/* KIndex_Toolbar_Press_Selector_Left */ 2130837618,
		/* KIndex_Toolbar_Press_Selector_Right */ 2130837618,
		/* KIndex_Toolbar_Back */ 2130837746,
		/* KIndex_Toolbar_Tool */ 0,
		/* KIndex_Toolbar_Apprec */ 0,
		/* no */0,
		/* KIndex_Toolbar_Down */ 0,
		/* KIndex_Toolbar_SearchBook */ 2130837752,
		/* KIndex_Toolbar_Bookshelf */ 2130837749,
		/* KIndex_Toolbar_Modifyorder */ 0,
		/* KIndex_Toolbar_NewBookshelf */ 0,
		/* KIndex_Toolbar_NewFolder */ 0,
		/* KIndex_Toolbar_Deleteall */ 2130837750,
		/* KIndex_Toolbar_Scan */ 0,
		/* KIndex_Toolbar_Backward */ 2130837747,
		/* KIndex_Toolbar_BatchDown */ 2130837748,
		/* KIndex_Toolbar_Help */ 0,
		/* KIndex_Toolbar_Refresh */ 0,
		/* KIndex_Toolbar_Unzip */ 0,
		/* KIndex_Toolbar_Edit */ 0,
		/* KIndex_Toolbar_ViewHistory */ 0,
		/* KIndex_Toolbar_Last */ 0,
		/* KIndex_Sidebar_Itembg */ 2130837708,
		/* KIndex_Listselector_With_Defbg */ 2130837642,
		/* KIndex_Bookrec_Segbg */ 2130837551,
		/* KIndex_Bar_Bookshelf */ 0,
		/* KIndex_Bar_Quanzi*/ 0,
		/* KIndex_Bar_Vane*/ 0
	};
	
	private int iSkinDpi;//0: normal, 1: xhdpi, 2: xxhdpi
	//skin file names for each KIndex_ slot
	private final static String[] KOuterResIdNomal = new String[]
			{
		/* KIndex_Titlebg */  "titlebg",
		/* KIndex_Clientbg */  "clientbg",
		/* KIndex_BottomTabbg */ "bottomtabbg",
		/*KIndex_Bookshelf_bg*/"bookshelf_bg",
		/* KIndex_Modelist_img */ "mode_list_v2",
		/* KIndex_Modegrid_img */ "mode_grid_v2",
		/* KIndex_DefThumb */ "def_thumb",
		/* KIndex_Coverbg */ "def_thumb",
		/* KIndex_BottomTabSelector */ "",
		/* no */"",
		/* no */"",
		/* KIndex_Download */"toolbar_down",
		/* KIndex_Reader_box */"",
		/* KIndex_Coverconner */ "cover_conner",
		/* KIndex_ToolbarParentSelector2 */"",
		/* KIndex_CovernameBg */ "cove_name_bg",
		/* KIndex_FtpEntry */ "",
		/* KIndex_ListDivider */ "divider",
		/* KIndex_MenuMore */ "menu_more",
		/* KIndex_TextIndBg */ "text_ind_bg",
		/* KIndex_TextIndFg */ "text_ind_focused",
		/* KIndex_BookThumbBg */ "bookthumb_bg",
		/* KIndex_ClientLeftEdge */ "clientedge_left",
		/* KIndex_ClientRightEdge */ "clientedge_right",
		/* KIndex_BookshelfLeftEdge */ "bookshelf_leftedge",
		/* KIndex_BookshelfRightEdge */ "bookshelf_rightedge",
		/* KIndex_CoverNoConner */ "cover_noconner",
		/* KIndex_CovernameBgHori */ "cove_name_bg_hori",
		/* KIndex_ToolbarBg */ "vertical_toolbarbg",
		/* KIndex_ToolbarParentSelector */ "",
		/* KIndex_ToolbarChildSelector */ "",
		/* KIndex_Coverconner2 */ "cover_conner_2",
		/* KIndex_Listselector */ "",
		/* KIndex_Toolbar_Press_Selector_Left */ "",
		/* KIndex_Toolbar_Press_Selector_Right */ "",
		/* KIndex_Toolbar_Back */ "toolbar_back",
		/* KIndex_Toolbar_Tool */ "toolbar_tool",
		/* KIndex_Toolbar_Apprec */ "toolbar_apprec",
		/* no */"",
		/* KIndex_Toolbar_Down */ "toolbar_down_v2",
		/* KIndex_Toolbar_SearchBook */ "toolbar_searchbook",
		/* KIndex_Toolbar_Bookshelf */ "toolbar_bookshelf",
		/* KIndex_Toolbar_Modifyorder */ "toolbar_modifyorder",
		/* KIndex_Toolbar_NewBookshelf */ "toolbar_newbookshelf",
		/* KIndex_Toolbar_NewFolder */ "toolbar_newfolder",
		/* KIndex_Toolbar_Deleteall */ "toolbar_deleteall",
		/* KIndex_Toolbar_Scan */ "toolbar_scan",
		/* KIndex_Toolbar_Backward */ "toolbar_backward",
		/* KIndex_Toolbar_BatchDown */ "toolbar_batchdown",
		/* KIndex_Toolbar_Help */ "toolbar_help",
		/* KIndex_Toolbar_Refresh */ "toolbar_refresh",
		/* KIndex_Toolbar_Unzip */ "toolbar_unzip",
		/* KIndex_Toolbar_Edit */ "toolbar_edit",
		/* KIndex_Toolbar_ViewHistory */ "toolbar_viewhistory",
		/* KIndex_Toolbar_Last */ "",
		/* KIndex_Sidebar_Itembg */ "sidebar_itembg",
		/* KIndex_Listselector_With_Defbg */ "",
		/* KIndex_Bookrec_Segbg */ "bookrec_segbg",
		/* KIndex_Bar_Bookshelf*/"bar_bookshelf_grid",
		/* KIndex_Bar_Quanzi*/"bar_yueduquan",
		/* KIndex_Bar_Vane */ "bar_vane"
	};
	
	/**
	 * Same slots as the normal table, for xhdpi screens; only entries starting with "x_" are
	 * treated as xhdpi artwork when decoding, and the rest share the unprefixed names of the
	 * normal table.
	 */
	private final static String[] KOuterResIdXH = new String[]
			{
		/* KIndex_Titlebg */  "x_titlebg",
		/* KIndex_Clientbg */  "x_clientbg",
		/* KIndex_BottomTabbg */ "x_bottomtabbg",
		/*KIndex_Bookshelf_bg*/"x_bookshelf_bg",
		/* KIndex_Modelist_img */ "mode_list_v2",
		/* KIndex_Modegrid_img */ "mode_grid_v2",
		/* KIndex_DefThumb */ "def_thumb",
		/* KIndex_Coverbg */ "def_thumb",
		/* KIndex_BottomTabSelector */ "",
		/* no */"",
		/* no */"",
		/* KIndex_Download */"toolbar_down",
		/* KIndex_Reader_box */"",
		/* KIndex_Coverconner */ "x_cover_conner",
		/* KIndex_ToolbarParentSelector2 */"",
		/* KIndex_CovernameBg */ "cove_name_bg",
		/* KIndex_FtpEntry */ "",
		/* KIndex_ListDivider */ "divider",
		/* KIndex_MenuMore */ "x_menu_more",
		/* KIndex_TextIndBg */ "text_ind_bg",
		/* KIndex_TextIndFg */ "text_ind_focused",
		/* KIndex_BookThumbBg */ "bookthumb_bg",
		/* KIndex_ClientLeftEdge */ "clientedge_left",
		/* KIndex_ClientRightEdge */ "clientedge_right",
		/* KIndex_BookshelfLeftEdge */ "x_bookshelf_leftedge",
		/* KIndex_BookshelfRightEdge */ "x_bookshelf_rightedge",
		/* KIndex_CoverNoConner */ "x_cover_noconner",
		/* KIndex_CovernameBgHori */ "cove_name_bg_hori",
		/* KIndex_ToolbarBg */ "vertical_toolbarbg",
		/* KIndex_ToolbarParentSelector */ "",
		/* KIndex_ToolbarChildSelector */ "",
		/* KIndex_Coverconner2 */ "x_cover_conner_2",
		/* KIndex_Listselector */ "",
		/* KIndex_Toolbar_Press_Selector_Left */ "",
		/* KIndex_Toolbar_Press_Selector_Right */ "",
		/* KIndex_Toolbar_Back */ "toolbar_back",
		/* KIndex_Toolbar_Tool */ "toolbar_tool",
		/* KIndex_Toolbar_Apprec */ "toolbar_apprec",
		/* no */"",
		/* KIndex_Toolbar_Down */ "toolbar_down_v2",
		/* KIndex_Toolbar_SearchBook */ "toolbar_searchbook",
		/* KIndex_Toolbar_Bookshelf */ "toolbar_bookshelf",
		/* KIndex_Toolbar_Modifyorder */ "toolbar_modifyorder",
		/* KIndex_Toolbar_NewBookshelf */ "toolbar_newbookshelf",
		/* KIndex_Toolbar_NewFolder */ "toolbar_newfolder",
		/* KIndex_Toolbar_Deleteall */ "toolbar_deleteall",
		/* KIndex_Toolbar_Scan */ "toolbar_scan",
		/* KIndex_Toolbar_Backward */ "toolbar_backward",
		/* KIndex_Toolbar_BatchDown */ "toolbar_batchdown",
		/* KIndex_Toolbar_Help */ "toolbar_help",
		/* KIndex_Toolbar_Refresh */ "toolbar_refresh",
		/* KIndex_Toolbar_Unzip */ "toolbar_unzip",
		/* KIndex_Toolbar_Edit */ "toolbar_edit",
		/* KIndex_Toolbar_ViewHistory */ "toolbar_viewhistory",
		/* KIndex_Toolbar_Last */ "",
		/* KIndex_Sidebar_Itembg */ "sidebar_itembg",
		/* KIndex_Listselector_With_Defbg */ "",
		/* KIndex_Bookrec_Segbg */ "bookrec_segbg",
		/* KIndex_Bar_Bookshelf*/"bar_bookshelf_grid",
		/* KIndex_Bar_Quanzi*/ "bar_yueduquan",
		/* KIndex_Bar_Vane */ "bar_vane"
	};
	
	/**
	 * Table for xxhdpi screens; entries starting with "xx_" are decoded as xxhdpi artwork, and
	 * other names are shared with the lower-density tables and decoded at high density.
	 */
	private final static String[] KOuterResIdXXH = new String[]
			{
		/* KIndex_Titlebg */  "xx_titlebg",
		/* KIndex_Clientbg */  "xx_clientbg",
		/* KIndex_BottomTabbg */ "xx_bottomtabbg",
		/*KIndex_Bookshelf_bg*/"xx_bookshelf_bg",
		/* KIndex_Modelist_img */ "mode_list_v2",
		/* KIndex_Modegrid_img */ "mode_grid_v2",
		/* KIndex_DefThumb */ "def_thumb",
		/* KIndex_Coverbg */ "def_thumb",
		/* KIndex_BottomTabSelector */ "",
		/* no */"",
		/* no */"",
		/* KIndex_Download */"toolbar_down",
		/* KIndex_Reader_box */"",
		/* KIndex_Coverconner */ "xx_cover_conner",
		/* KIndex_ToolbarParentSelector2 */"",
		/* KIndex_CovernameBg */ "cove_name_bg",
		/* KIndex_FtpEntry */ "",
		/* KIndex_ListDivider */ "divider",
		/* KIndex_MenuMore */ "xx_menu_more",
		/* KIndex_TextIndBg */ "text_ind_bg",
		/* KIndex_TextIndFg */ "text_ind_focused",
		/* KIndex_BookThumbBg */ "bookthumb_bg",
		/* KIndex_ClientLeftEdge */ "clientedge_left",
		/* KIndex_ClientRightEdge */ "clientedge_right",
		/* KIndex_BookshelfLeftEdge */ "xx_bookshelf_leftedge",
		/* KIndex_BookshelfRightEdge */ "xx_bookshelf_rightedge",
		/* KIndex_CoverNoConner */ "xx_cover_noconner",
		/* KIndex_CovernameBgHori */ "cove_name_bg_hori",
		/* KIndex_ToolbarBg */ "vertical_toolbarbg",
		/* KIndex_ToolbarParentSelector */ "",
		/* KIndex_ToolbarChildSelector */ "",
		/* KIndex_Coverconner2 */ "xx_cover_conner_2",
		/* KIndex_Listselector */ "",
		/* KIndex_Toolbar_Press_Selector_Left */ "",
		/* KIndex_Toolbar_Press_Selector_Right */ "",
		/* KIndex_Toolbar_Back */ "toolbar_back",
		/* KIndex_Toolbar_Tool */ "toolbar_tool",
		/* KIndex_Toolbar_Apprec */ "toolbar_apprec",
		/* no */"",
		/* KIndex_Toolbar_Down */ "toolbar_down_v2",
		/* KIndex_Toolbar_SearchBook */ "toolbar_searchbook",
		/* KIndex_Toolbar_Bookshelf */ "toolbar_bookshelf",
		/* KIndex_Toolbar_Modifyorder */ "toolbar_modifyorder",
		/* KIndex_Toolbar_NewBookshelf */ "toolbar_newbookshelf",
		/* KIndex_Toolbar_NewFolder */ "toolbar_newfolder",
		/* KIndex_Toolbar_Deleteall */ "toolbar_deleteall",
		/* KIndex_Toolbar_Scan */ "toolbar_scan",
		/* KIndex_Toolbar_Backward */ "toolbar_backward",
		/* KIndex_Toolbar_BatchDown */ "toolbar_batchdown",
		/* KIndex_Toolbar_Help */ "toolbar_help",
		/* KIndex_Toolbar_Refresh */ "toolbar_refresh",
		/* KIndex_Toolbar_Unzip */ "toolbar_unzip",
		/* KIndex_Toolbar_Edit */ "toolbar_edit",
		/* KIndex_Toolbar_ViewHistory */ "toolbar_viewhistory",
		/* KIndex_Toolbar_Last */ "",
		/* KIndex_Sidebar_Itembg */ "sidebar_itembg",
		/* KIndex_Listselector_With_Defbg */ "",
		/* KIndex_Bookrec_Segbg */ "bookrec_segbg",
		/* KIndex_Bar_Bookshelf*/"bar_bookshelf_grid",
		/* KIndex_Bar_Quanzi*/ "bar_yueduquan",
		/* KIndex_Bar_Vane */ "bar_vane"
	};
	/**
	 * The file-name table in use, set once in InitResourcesInner to one of the three tables by
	 * screen density; it stays null until then.
	 */
	private  String[] KOuterResId = null;
	
	/**
	 * The one shared instance; null before InitResources and after Destroy.
	 */
	private static CommonResource iInstance = null;
	
	
	/**
	 * Name of the active skin folder; equal to KDefSkinName, ignoring case, selects built-in
	 * resources throughout.
	 */
	public String iCurSkinName;
	public Drawable iClientBgDrawable;
	public Drawable iTitleBgDrawable;
	public Drawable iBottomTabBgDrawable;
	public Drawable iBookshelfBgDrawable;
	public Drawable iBookshelfLeftEdgeDrawable;
	public Drawable iBookshelfRightEdgeDrawable;
	public Bitmap iDefThumb;
	
	/**
	 * Resolved skin colors by position: 0 title, 1 button, 2 list text, 3 list subtext, 4 list
	 * focus, 5 grid text, 6 book name, 7 toolbar parent, 8 toolbar child, 9 book percent, 10 link
	 * text.
	 */
	public int[] iSkinColors = new int[11];
	public String iLastSkinName;
	public static int iCurSkinHashValue;
	
	public Animation iLayoutOutFromLeftAnim;
	public Animation iLayoutOutFromRightAnim;
	public Animation iLayoutInFromLeftAnim;
	public Animation iLayoutInFromRightAnim;
	public Animation iToolbarOutToUpAnim;
	public Animation iToolbarOutToBottomAnim;
	public Animation iToolbarInFromUpAnim;
	public Animation iToolbarInFromBottomAnim;
	
	public int iToolbarTextColor;
	public int iHighlightColor;
	/**
	 * Caches from the slot index as a string to a SoftReference, so the garbage collector may
	 * clear entries and callers then get a freshly loaded object.
	 */
	private HashMap iCachedDrawableArray = new HashMap();
	private HashMap iCachedBitmapArray = new HashMap();
	
	/**
	 * After this, Instance() returns null and the next InitResources rebuilds everything using the
	 * default skin unless KCustomSkinName is set again.
	 */
	public static void Destroy()
	{
		KCustomSkinName = null;
		iInstance = null;
	}
	
	/**
	 * Returns the def_thumb drawable from the plugin resources for any index.
	 */
	public static Drawable GetLocalColorfulCover(int aIndex)
	{
		return PluginUtilImpl.getInstance().getResources().getDrawable(R.drawable.def_thumb); 
	}
	
	/**
	 * Used for the toolbar-icon and mode-image fallbacks in GetDrawable; throws if resId is not a
	 * valid drawable id, which the caller catches.
	 */
	private Drawable GetTitlebarDrawable(Resources resource, int resId)
	{
		return resource.getDrawable(resId);
	}
	
	/**
	 * Lazily creates the instance once; repeated calls do nothing and it always returns 0.
	 */
	public static int InitResources()
	{
		if (null == iInstance)
		{
			// The skin path must be set before InitResourcesInner and PrepareSkinColors, which
			// build file paths from it.
			KAbsSkinPath = PluginUtilImpl.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/";
			iInstance = new CommonResource();
			// Order matters: PrepareSkinColors reads iCurSkinName, iSkinDpi and KOuterResId, which
			// InitResourcesInner sets.
			iInstance.InitResourcesInner();
			iInstance.PrepareSkinColors();
		}
		return 0;
	}
	
	/**
	 * Picks the density bucket and file table, fixes the skin name, decodes the default thumbnail
	 * and loads the two toolbar animations.
	 */
	private void InitResourcesInner()
	{
		// Thresholds use the platform density constants; for example a 480 dpi screen gets bucket
		// 2, 320 to 479 dpi gets 1, and anything lower gets 0.
		final int layoutDpi = DeviceInfo.DefaultDisplayMetrics().densityDpi;
		if (layoutDpi >= DisplayMetrics.DENSITY_XXHIGH)
		{
			iSkinDpi = 2;
			KOuterResId = KOuterResIdXXH;
		}
		else if (layoutDpi >= DisplayMetrics.DENSITY_XHIGH)
		{
			iSkinDpi = 1;
			KOuterResId = KOuterResIdXH;
		}
		else 
		{
			iSkinDpi = 0;
			KOuterResId = KOuterResIdNomal;
		}
		// The skin name is fixed here for the lifetime of the instance; later changes to
		// KCustomSkinName take effect only after Destroy and InitResources.
		iCurSkinName = (KCustomSkinName != null) ? KCustomSkinName : KDefSkinName;
		iDefThumb = GeneralUtil.decodeResource(PluginUtilImpl.getInstance().getResources(), R.drawable.def_thumb, -1, -1);
		iToolbarInFromUpAnim=AnimationUtils.loadAnimation(PluginUtilImpl.getInstance().getContext(),R.anim.toolbarinfromup);
		iToolbarInFromBottomAnim=AnimationUtils.loadAnimation(PluginUtilImpl.getInstance().getContext(),R.anim.toolbarinfrombottom);
	}
	
	public static CommonResource Instance()
	{
		return iInstance;
	}
	
	/**
	 * Resolves the six shared background drawables, then the color array. A host parameter of the
	 * right type wins, then skin files, then built-in resources.
	 */
	private void PrepareSkinColors()
	{
		//host-provided drawables and colors are only used from debug version 4 on
		int debugVersion = PluginUtilImpl.getInstance().getApplicationContext().getSharedPreferences("ibook_plugin_config", Context.MODE_PRIVATE)
				.getInt("debug_version", 0);
		XmlPullParser xParser;
		// getParam results are used only when they are a Drawable; any other type or null falls
		// through to loading the slot.
		Object param=(debugVersion<4)?null:PluginUtil.getParam("key_clientbg");
		if(param instanceof Drawable)
			iClientBgDrawable = (Drawable)param;
		else{
			// The client background goes through GetBitmap rather than GetDrawable, because
			// GetDrawable returns iClientBgDrawable for this slot, which is still null at this
			// point.
			Bitmap temp = GetBitmap(KIndex_Clientbg, false);
			iClientBgDrawable = new NineTileBitmapDrawable(PluginUtilImpl.getInstance().getResources(), temp, true);
		}
		
		param=(debugVersion<4)?null:PluginUtil.getParam("key_titlebg");
		// GetDrawable's shortcut for this slot only fires when iTitleBgDrawable is non-null, so
		// during this first call it loads the resource normally; passing false keeps the result
		// out of the drawable cache.
		iTitleBgDrawable = (param instanceof Drawable)?(Drawable)param:GetDrawable(KIndex_Titlebg, false);
		
		param=(debugVersion<4)?null:PluginUtil.getParam("key_bottomtabbg");
		iBottomTabBgDrawable = (param instanceof Drawable)?(Drawable)param:GetDrawable(KIndex_BottomTabbg, false);
		
		param=(debugVersion<4)?null:PluginUtil.getParam("key_bookshelfbg");
		iBookshelfBgDrawable = (param instanceof Drawable)?(Drawable)param:GetDrawable(KIndex_Bookshelf_bg, false);
		
		param=(debugVersion<4)?null:PluginUtil.getParam("key_bookshelfleftedge");
		iBookshelfLeftEdgeDrawable = (param instanceof Drawable)?(Drawable)param:GetDrawable(KIndex_BookshelfLeftEdge, false);
		
		param=(debugVersion<4)?null:PluginUtil.getParam("key_bookshelfrightedge");
		iBookshelfRightEdgeDrawable = (param instanceof Drawable)?(Drawable)param:GetDrawable(KIndex_BookshelfRightEdge, false);
		
		// These two colors always come from plugin resources, whatever the skin.
		iHighlightColor = PluginUtilImpl.getInstance().getResources().getColor(R.color.highlight);
		iToolbarTextColor = PluginUtilImpl.getInstance().getResources().getColor(R.color.toolbartext);
		// A custom skin reads colors.xml from its folder; the default skin takes every color
		// straight from resources in the else branch.
		if (!iCurSkinName.equalsIgnoreCase(KDefSkinName))
		{
			// Zero marks a color as not yet set, so the array is cleared before parsing and any
			// entry still zero afterwards gets the built-in value.
			for (int i = 0; i < iSkinColors.length; i++)
			{
				iSkinColors[i] = 0;
			}
			xParser = Xml.newPullParser();
			FileInputStream colorsStream = null;
			try 
			{
				// Path is the skin path plus skin name plus "/colors.xml"; a missing file throws,
				// is caught below, and leaves every entry at zero for the fallback.
				colorsStream = new FileInputStream(KAbsSkinPath + iCurSkinName + "/" + "colors.xml");
				xParser.setInput(colorsStream, "UTF-8");
				// Walks all parse events until the end of the document; only color start tags are
				// acted on, and a later element with the same name overwrites an earlier one.
				for (int eType = xParser.getEventType(); eType != XmlPullParser.END_DOCUMENT; eType = xParser.next())
				{
					switch (eType)
					{
						case XmlPullParser.START_TAG:
						{
							String tagName = xParser.getName();
							if (tagName.equals("color"))
							{
								// A color element without a name attribute gives null here, and
								// the resulting exception ends parsing; colors read before it are
								// kept.
								String temp = xParser.getAttributeValue(null, "name");
								if (temp.equalsIgnoreCase("TitleColor"))
								{
									String skinTemp = xParser.nextText();
									// The text is expected as "#" plus hex digits; the leading
									// character is dropped and the rest parsed as a long, then
									// truncated to int. The title color is forced opaque, e.g.
									// "#336699" becomes 0xFF336699.
									iSkinColors[0] = (Long.valueOf(skinTemp.substring(1), 16).intValue()) | 0xFF000000;
								}
								else if (temp.equalsIgnoreCase("ButtonColor"))
								{
									String skinTemp = xParser.nextText();
									// Unlike the title, these entries keep the alpha given in the
									// text, e.g. "#80FF0000" becomes 0x80FF0000, and six-digit
									// text yields alpha 0.
									iSkinColors[1] = (Long.valueOf(skinTemp.substring(1), 16).intValue());
								}
								else if (temp.equalsIgnoreCase("listitem_text_color"))
								{
									String skinTemp = xParser.nextText();
									iSkinColors[2] = (Long.valueOf(skinTemp.substring(1), 16).intValue());
								}
								else if (temp.equalsIgnoreCase("listitem_subtext_color"))
								{
									String skinTemp = xParser.nextText();
									iSkinColors[3] = (Long.valueOf(skinTemp.substring(1), 16).intValue());
								}
								else if (temp.equalsIgnoreCase("listitem_focus_color_v2"))
								{
									String skinTemp = xParser.nextText();
									iSkinColors[4] = (Long.valueOf(skinTemp.substring(1), 16).intValue());
								}
								else if (temp.equalsIgnoreCase("griditem_text_color"))
								{
									String skinTemp = xParser.nextText();
									iSkinColors[5] = (Long.valueOf(skinTemp.substring(1), 16).intValue());
								}
								else if (temp.equalsIgnoreCase("bookname_color"))
								{
									String skinTemp = xParser.nextText();
									iSkinColors[6] = (Long.valueOf(skinTemp.substring(1), 16).intValue());
								}
								else if (temp.equalsIgnoreCase("toolbar_parentcolor"))
								{
									String skinTemp = xParser.nextText();
									iSkinColors[7] = (Long.valueOf(skinTemp.substring(1), 16).intValue());
								}
								else if (temp.equalsIgnoreCase("toolbar_childcolor"))
								{
									String skinTemp = xParser.nextText();
									iSkinColors[8] = (Long.valueOf(skinTemp.substring(1), 16).intValue());
								}
								else if (temp.equalsIgnoreCase("bookpercent_color"))
								{
									String skinTemp = xParser.nextText();
									iSkinColors[9] = (Long.valueOf(skinTemp.substring(1), 16).intValue());
								}
								else if (temp.equalsIgnoreCase("linktext_color"))
								{
									String skinTemp = xParser.nextText();
									iSkinColors[10] = (Long.valueOf(skinTemp.substring(1), 16).intValue());
								}
							}
							break;
						}
							
						default:
							break;
					}
				}
			} 
			catch (Exception e) 
			{
				;//ignore
			}
			finally
			{
				if (colorsStream != null)
				{
					try
					{
						colorsStream.close();
					}
					catch (Exception e) {}
				}
			}
			// Fills every entry still zero with its resource default; a skin color that parses to
			// exactly 0 is also replaced this way.
			Resources res = PluginUtilImpl.getInstance().getResources();
			int colorLength = iSkinColors.length;
			for (int i = 0; i < colorLength; i++)
			{
				if (iSkinColors[i] == 0)
				{
					switch (i)
					{
						case 0:
							iSkinColors[i] = res.getColor(R.color.titlecolor);
							break;
						case 1:
							iSkinColors[i] = res.getColor(R.color.buttoncolor);
							break;
						case 2:
							iSkinColors[i] = res.getColor(R.color.listitem_textcolor);
							break;
						case 3:
							iSkinColors[i] = res.getColor(R.color.listitem_subtextcolor);
							break;
						case 4:
							iSkinColors[i] = res.getColor(R.color.listitem_focuscolor);
							break;
						case 5:
							iSkinColors[i] = res.getColor(R.color.griditem_textcolor);
							break;
						case 6:
							iSkinColors[i] = res.getColor(R.color.bookname_textcolor);
							break;
						case 7:
							iSkinColors[i] = res.getColor(R.color.toolbarparent_color);
							break;
						case 8:
							iSkinColors[i] = res.getColor(R.color.toolbarchild_color);
							break;
						case 9:
							iSkinColors[i] = res.getColor(R.color.bookpercent_color);
							break;
						case 10:
							iSkinColors[i] = res.getColor(R.color.linktext_color);
							break;
							
						// Not reached for the eleven entries, since cases 0 to 10 cover the whole
						// array.
						default:
							iSkinColors[i] = Color.BLACK;
					}
				}
			}
		}
		else
		{
			// Default skin: all eleven colors come straight from the plugin resources.
			Resources res = PluginUtilImpl.getInstance().getResources();
			
			iSkinColors[0] = res.getColor(R.color.titlecolor);
			iSkinColors[1] = res.getColor(R.color.buttoncolor);
			iSkinColors[2] = res.getColor(R.color.listitem_textcolor);
			iSkinColors[3] = res.getColor(R.color.listitem_subtextcolor);
			iSkinColors[4] = res.getColor(R.color.listitem_focuscolor);
			iSkinColors[5] = res.getColor(R.color.griditem_textcolor);
			iSkinColors[6] = res.getColor(R.color.bookname_textcolor);
			iSkinColors[7] = res.getColor(R.color.toolbarparent_color);
			iSkinColors[8] = res.getColor(R.color.toolbarchild_color);
			iSkinColors[9] = res.getColor(R.color.bookpercent_color);
			iSkinColors[10] = res.getColor(R.color.linktext_color);
		}
		// Below debug version 4 the host color overrides are skipped entirely.
		if(debugVersion<4){
			return;
		}
		// Host overrides are applied last, so they win over both skin files and resources. Only
		// entries 0, 2, 3, 4, 5 and 10 can be overridden, and only by an Integer value.
		param=PluginUtil.getParam("key_titlecolor");
		if(param instanceof Integer)
			iSkinColors[0] = (Integer)param;
		
		param=PluginUtil.getParam("key_listitem_text_color");
		if(param instanceof Integer)
			iSkinColors[2] = (Integer)param;
		
		param=PluginUtil.getParam("key_listitem_subtext_color");
		if(param instanceof Integer)
			iSkinColors[3] = (Integer)param;
		
		param=PluginUtil.getParam("key_listitem_focus_color_v2");
		if(param instanceof Integer)
			iSkinColors[4] = (Integer)param;
		
		param=PluginUtil.getParam("key_tabcolor");
		if(param instanceof Integer)
			iSkinColors[5] = (Integer)param;
		
		param=PluginUtil.getParam("key_linktext_color");
		if(param instanceof Integer)
			iSkinColors[10] = (Integer)param;
	}
	
	/**
	 * Returns the drawable for a slot, or null when nothing loads. The optional flag enables the
	 * soft cache and defaults to true. A custom skin is decoded from files, with built-in
	 * fallbacks.
	 */
	public Drawable GetDrawable(int aIndex, boolean... aUseCache)
	{
		// The client background is returned as prepared, even when null, so this slot never
		// reaches the loaders below.
		if(aIndex==KIndex_Clientbg)
			return iClientBgDrawable;
		// The other preloaded backgrounds short-circuit only when set, which lets
		// PrepareSkinColors load them through this method while the fields are still null.
		if(aIndex==KIndex_Titlebg&&iTitleBgDrawable!=null)
			return iTitleBgDrawable;
		if(aIndex==KIndex_BottomTabbg&&iBottomTabBgDrawable!=null)
			return iBottomTabBgDrawable;
		if(aIndex==KIndex_Bookshelf_bg&&iBookshelfBgDrawable!=null)
			return iBookshelfBgDrawable;
		if(aIndex==KIndex_BookshelfLeftEdge&&iBookshelfLeftEdgeDrawable!=null)
			return iBookshelfLeftEdgeDrawable;
		if(aIndex==KIndex_BookshelfRightEdge&&iBookshelfRightEdgeDrawable!=null)
			return iBookshelfRightEdgeDrawable;
		// With no flag passed, caching is on; GetBitmap defaults the other way.
		boolean tUseCache = true;
		if (aUseCache.length > 0)
		{
			tUseCache = aUseCache[0];
		}
		// Cache key is the index alone, so both cached and uncached calls for a slot share one
		// entry once stored.
		String tKey = String.valueOf(aIndex);
		if (tUseCache && iCachedDrawableArray.containsKey(tKey)) 
		{
			SoftReference tRef = (SoftReference) (iCachedDrawableArray.get(tKey));
			Drawable tDraw = (Drawable) tRef.get();
			if (tDraw != null) 
			{
				return tDraw;
			}
			else
			{
				// The soft reference was cleared by the garbage collector; the dead entry is
				// dropped and the drawable reloaded below.
				iCachedDrawableArray.remove(tKey);
			}
		}
		Drawable ret = null;
		Resources res = PluginUtilImpl.getInstance().getResources();
		// Default skin: every slot maps straight to its built-in id. A zero id makes getDrawable
		// throw, which is swallowed and leaves ret null.
		if(iCurSkinName.equalsIgnoreCase(KDefSkinName))
		{
			try
			{
				// Indices beyond the table also throw here and are swallowed, giving null.
				ret = res.getDrawable(KInnerResId[aIndex]);
			}catch (Exception e) {}
		}
		else
		{
			StateListDrawable tTempDrawable;
			// The slots from here through the press selectors build StateListDrawables from skin
			// nine-patch files. Each falls back to the built-in id when its main file fails to
			// load.
			if (aIndex == KIndex_BottomTabSelector)
			{
				Drawable normalDrawable = NinePatchUtils.decodeDrawableFile(res, 
						KAbsSkinPath + iCurSkinName + "/" + "active_round_whitebg", iSkinDpi, true);
				if (normalDrawable != null)
				{
					tTempDrawable = new StateListDrawable();
					ret = (Drawable)tTempDrawable;
					// States are matched in the order added: pressed shows the round background,
					// and otherwise selected shows the tab image. A tab neither pressed nor
					// selected matches no state.
					tTempDrawable.addState(new int[]
							{
								android.R.attr.state_pressed
							},
							normalDrawable);
					
					Drawable focusedDrawable = NinePatchUtils.decodeDrawableFile(res, 
							KAbsSkinPath + iCurSkinName + "/" + "tab_selected", iSkinDpi, true);
					// The second image is added even if its decode returned null; only the first
					// file decides between skin and fallback.
					tTempDrawable.addState(new int[]
							{
								-android.R.attr.state_pressed,
								android.R.attr.state_selected	
							},
							focusedDrawable);
				}
				else
				{
					try
					{
						ret = res.getDrawable(KInnerResId[aIndex]);
					}catch (Exception e) {}
				}
			}
			else if (aIndex == KIndex_ToolbarParentSelector)
			{
				// Not-pressed shows the group background and pressed shows the pressed image; the
				// built-in fallback for this slot is id 0, so a missing skin file ends with null.
				Drawable normalDrawable = NinePatchUtils.decodeDrawableFile(res, 
						KAbsSkinPath + iCurSkinName + "/" + "toolbar_groupbg", iSkinDpi, true);
				if (normalDrawable != null)
				{
					tTempDrawable = new StateListDrawable();
					ret = (Drawable)tTempDrawable;
					tTempDrawable.addState(new int[]
							{
								-android.R.attr.state_pressed
								
							},
							normalDrawable);
					
					// The same pressed image file is shared by both parent selectors.
					Drawable focusedDrawable = NinePatchUtils.decodeDrawableFile(res, 
							KAbsSkinPath + iCurSkinName + "/" + "toolbar_group_press", iSkinDpi, true);
					tTempDrawable.addState(new int[]
							{
								android.R.attr.state_pressed
							},
							focusedDrawable);
				}
				else
				{
					try
					{
						ret = res.getDrawable(KInnerResId[aIndex]);
					}catch (Exception e) {}
				}
			}
			else if (aIndex == KIndex_ToolbarParentSelector2)
			{
				// Tries toolbar_groupbg2 first, then toolbar_groupbg in the else branch, then the
				// built-in entry, which is 0 for this slot and so gives null.
				Drawable normalDrawable = NinePatchUtils.decodeDrawableFile(res, 
						KAbsSkinPath + iCurSkinName + "/" + "toolbar_groupbg2", iSkinDpi, true);
				if (normalDrawable != null)
				{
					tTempDrawable = new StateListDrawable();
					ret = (Drawable)tTempDrawable;
					tTempDrawable.addState(new int[]
							{
								-android.R.attr.state_pressed
								
							},
							normalDrawable);
					
					Drawable focusedDrawable = NinePatchUtils.decodeDrawableFile(res, 
							KAbsSkinPath + iCurSkinName + "/" + "toolbar_group_press", iSkinDpi, true);
					tTempDrawable.addState(new int[]
							{
								android.R.attr.state_pressed
							},
							focusedDrawable);
				}
				else
				{
					// Second try reuses the plain parent background with the same pressed image.
					normalDrawable = NinePatchUtils.decodeDrawableFile(res, 
							KAbsSkinPath + iCurSkinName + "/" + "toolbar_groupbg", iSkinDpi, true);
					if (normalDrawable != null)
					{
						tTempDrawable = new StateListDrawable();
						ret = (Drawable)tTempDrawable;
						tTempDrawable.addState(new int[]
								{
									-android.R.attr.state_pressed
									
								},
								normalDrawable);
						Drawable focusedDrawable = NinePatchUtils.decodeDrawableFile(res, 
								KAbsSkinPath + iCurSkinName + "/" + "toolbar_group_press", iSkinDpi, true);
						tTempDrawable.addState(new int[]
								{
									android.R.attr.state_pressed
								},
								focusedDrawable);
					}
					else
					{
						try
						{
							ret = res.getDrawable(KInnerResId[aIndex]);
						}catch (Exception e) {}
					}
				}
			}
			else if (aIndex == KIndex_ToolbarChildSelector)
			{
				// Child rows mirror the parent selector with their own background and pressed
				// files.
				Drawable normalDrawable = NinePatchUtils.decodeDrawableFile(res, 
						KAbsSkinPath + iCurSkinName + "/" + "toolbar_childbg", iSkinDpi, true);
				if (normalDrawable != null)
				{
					tTempDrawable = new StateListDrawable();
					ret = (Drawable)tTempDrawable;
					tTempDrawable.addState(new int[]
							{
								-android.R.attr.state_pressed
							},
							normalDrawable);
					
					Drawable focusedDrawable = NinePatchUtils.decodeDrawableFile(res, 
							KAbsSkinPath + iCurSkinName + "/" + "toolbar_child_press", iSkinDpi, true);
					tTempDrawable.addState(new int[]
							{
								android.R.attr.state_pressed
							},
							focusedDrawable);
				}
				else
				{
					try
					{
						ret = res.getDrawable(KInnerResId[aIndex]);
					}catch (Exception e) {}
				}
			}
			else if (aIndex == KIndex_Listselector)
			{
				// Only a pressed state is added, so the selector draws nothing when not pressed.
				Drawable focusedDrawable = NinePatchUtils.decodeDrawableFile(res, 
						KAbsSkinPath + iCurSkinName + "/" + "listpressed", iSkinDpi, true);
				if (focusedDrawable != null)
				{
					tTempDrawable = new StateListDrawable();
					ret = (Drawable)tTempDrawable;
					// The trailing comma in the state array is legal Java and adds no element.
					tTempDrawable.addState(new int[]
							{
								android.R.attr.state_pressed,
							},
							focusedDrawable);
				}
				else
				{
					try
					{
						ret = res.getDrawable(KInnerResId[aIndex]);
					}catch (Exception e) {}
				}
			}else if(aIndex==KIndex_Listselector_With_Defbg){
				// Same pressed file as the plain list selector, but with a fixed color as the
				// not-pressed background.
				Drawable focusedDrawable = NinePatchUtils.decodeDrawableFile(res, 
						KAbsSkinPath + iCurSkinName + "/" + "listpressed", iSkinDpi, true);
				if (focusedDrawable != null)
				{
					tTempDrawable = new StateListDrawable();
					ret = (Drawable)tTempDrawable;
					// Not-pressed is listed first, but the two states are mutually exclusive, so
					// their order does not change which one matches.
					Drawable normalDrawable = new ColorDrawable(0x1A6C7B91);
					tTempDrawable.addState(new int[]
							{
								-android.R.attr.state_pressed,
							},
							normalDrawable);
					tTempDrawable.addState(new int[]
							{
								android.R.attr.state_pressed,
							},
							focusedDrawable);
				}
				else
				{
					try
					{
						ret = res.getDrawable(KInnerResId[aIndex]);
					}catch (Exception e) {}
				}
			}
			else if(aIndex==KIndex_Toolbar_Press_Selector_Left)
			{
				// Left and right press selectors differ only in file; both share one built-in
				// fallback id.
				Drawable focusedDrawable = NinePatchUtils.decodeDrawableFile(res, 
						KAbsSkinPath + iCurSkinName + "/" + "toolbar_round_left_press", iSkinDpi, true);
				if (focusedDrawable != null)
				{
					tTempDrawable = new StateListDrawable();
					ret = (Drawable)tTempDrawable;
					tTempDrawable.addState(new int[]
							{
								android.R.attr.state_pressed,
							},
							focusedDrawable);
				}
				else
				{
					try
					{
						ret = res.getDrawable(KInnerResId[aIndex]);
					}catch (Exception e) {}
				}
			}
			else if(aIndex==KIndex_Toolbar_Press_Selector_Right)
			{
				Drawable focusedDrawable = NinePatchUtils.decodeDrawableFile(res, 
						KAbsSkinPath + iCurSkinName + "/" + "toolbar_round_right_press", iSkinDpi, true);
				if (focusedDrawable != null)
				{
					tTempDrawable = new StateListDrawable();
					ret = (Drawable)tTempDrawable;
					tTempDrawable.addState(new int[]
							{
								android.R.attr.state_pressed,
							},
							focusedDrawable);
				}
				else
				{
					try
					{
						ret = res.getDrawable(KInnerResId[aIndex]);
					}catch (Exception e) {}
				}
			}
			else
			{
				// needDensity is passed to NinePatchUtils with the file path; it is true only when
				// the table entry carries the prefix of the current bucket, or always on normal
				// density.
				boolean needDensity = false;
				// Example: on xxhdpi, "xx_titlebg" gives true while shared names like "def_thumb"
				// give false.
				if(iSkinDpi==2 )
				{
					if(!iCurSkinName.equalsIgnoreCase(KDefSkinName)){
						if(KOuterResId[aIndex].startsWith("xx_"))
							needDensity = true;
					}else
						needDensity = true;
				}	
				else if(iSkinDpi==1 )
				{
					if(!iCurSkinName.equalsIgnoreCase(KDefSkinName)){
						if(KOuterResId[aIndex].startsWith("x_"))
							needDensity = true;
					}else
						needDensity = true;
				}
				else
					needDensity = true;
				// Decodes the slot's file name from the density table under the skin folder.
				ret = NinePatchUtils.decodeDrawableFile(res, 
						KAbsSkinPath + iCurSkinName + "/" + KOuterResId[aIndex], iSkinDpi, needDensity);
				// Fallback chain when the skin file is missing: a related skin file or special
				// built-in lookup first, then the slot's own built-in id.
				if(ret==null){
					// aIndex is reassigned here, so the later built-in fallback uses the
					// CovernameBg entry while the cache key still holds the original index.
					if(aIndex==KIndex_CovernameBgHori){
						aIndex = KIndex_CovernameBg;
						ret = NinePatchUtils.decodeDrawableFile(res, 
								KAbsSkinPath + iCurSkinName + "/" + KOuterResId[aIndex], iSkinDpi, needDensity);
					}else if(aIndex>=KIndex_Toolbar_Back&&aIndex<KIndex_Toolbar_Last
							|| aIndex==KIndex_Modelist_img||aIndex==KIndex_Modegrid_img){
						// Covers toolbar icons 35 to 53 and the two mode images; ids of 0 throw
						// and are swallowed.
						try
						{
							ret = GetTitlebarDrawable(res, KInnerResId[aIndex]);
						}catch (Exception e) {}
					}
					// Bar slots 58 to 60 on a custom skin try the resource id one above the table
					// entry.
					if(aIndex>= KIndex_Bar_Bookshelf&&aIndex<=KIndex_Bar_Vane){
						if(!iCurSkinName.equalsIgnoreCase(KDefSkinName)){
							try
							{
								// With a table entry of 0 this asks for id 1, which normally
								// throws and is swallowed.
								ret = res.getDrawable(KInnerResId[aIndex]+1);
							}catch (Exception e) {}
						}
					}
					// Last resort for every fallback path: the slot's own built-in id, still null
					// if that is 0.
					if(ret==null){
						try
						{
							ret = res.getDrawable(KInnerResId[aIndex]);
						}catch (Exception e) {}
					}
				}
			}
		}
		// Failed loads are not cached, so each later call retries the files.
		if (tUseCache && ret != null) 
		{
			iCachedDrawableArray.put(tKey, new SoftReference(ret));
		}
		return ret;
	}
	
	/**
	 * Returns the bitmap for a slot, or null when nothing decodes. Caching is off unless true is
	 * passed.
	 */
	public Bitmap GetBitmap(int aIndex, boolean... aUseCache)
	{
		boolean tUseCache = false;
		if (aUseCache.length > 0)
		{
			tUseCache = aUseCache[0];
		}
		String tKey = String.valueOf(aIndex);
		// Same soft-cache handling as GetDrawable, in its own map.
		if (tUseCache && iCachedBitmapArray.containsKey(tKey)) 
		{
			SoftReference tRef = (SoftReference) (iCachedBitmapArray.get(tKey));
			Bitmap tBp = (Bitmap) tRef.get();
			if (tBp != null) 
			{
				return tBp;
			}
			else
			{
				iCachedBitmapArray.remove(tKey);
			}
		}
		Bitmap ret = null;
		Resources res = PluginUtilImpl.getInstance().getResources();
		// Default skin decodes only non-zero built-in ids; a zero entry returns null without an
		// attempt.
		if (iCurSkinName.equalsIgnoreCase(KDefSkinName))
		{
			// Indices past the table end throw ArrayIndexOutOfBoundsException here rather than
			// returning null.
			if (KInnerResId[aIndex] != 0)
			{
				ret = GeneralUtil.decodeResource(res, KInnerResId[aIndex], -1, -1);
			}
		}
		else
		{
			// inDensity names the density the artwork was drawn for, so BitmapFactory can scale it
			// to the screen density.
			BitmapFactory.Options opt = new BitmapFactory.Options(); 
			// Prefixed files are decoded at their bucket density, others at high density. For
			// example, on a 480 dpi screen an unprefixed file is scaled from 240 to 480, doubling
			// its size.
			if(iSkinDpi==2 ){
				if(!iCurSkinName.equalsIgnoreCase(KDefSkinName)){
					if(KOuterResId[aIndex].startsWith("xx_"))
						opt.inDensity = DisplayMetrics.DENSITY_XXHIGH;
					else
						opt.inDensity = DisplayMetrics.DENSITY_HIGH;
				}else
					opt.inDensity = DisplayMetrics.DENSITY_XXHIGH;
			} else if(iSkinDpi==1 ){
				if(!iCurSkinName.equalsIgnoreCase(KDefSkinName)){
					if(KOuterResId[aIndex].startsWith("x_"))
						opt.inDensity = DisplayMetrics.DENSITY_XHIGH;
					else
						opt.inDensity = DisplayMetrics.DENSITY_HIGH;
				}else
					opt.inDensity = DisplayMetrics.DENSITY_XHIGH;
			}
			else{
				opt.inDensity = DisplayMetrics.DENSITY_HIGH;
			}
			// Target is the actual display density, which may differ from the bucket thresholds,
			// e.g. 420 dpi falls into bucket 1.
			opt.inTargetDensity = res.getDisplayMetrics().densityDpi;
			String path = KAbsSkinPath + iCurSkinName + "/" + KOuterResId[aIndex];
			// Tries the PNG first and then a JPG of the same base name.
			ret = GeneralUtil.decodeFile(path + ".png",opt);
			if(ret == null) ret = GeneralUtil.decodeFile(path + ".jpg",opt);
			// The bookshelf edges never fall back to built-in images on a custom skin, so they
			// stay null when the skin lacks them; other slots use their built-in id with the same
			// density options.
			if(aIndex!= KIndex_BookshelfLeftEdge&&aIndex!=KIndex_BookshelfRightEdge&&ret==null&&(KInnerResId[aIndex] != 0))
			{
				ret = GeneralUtil.decodeResource(res, KInnerResId[aIndex], opt);
			}
		}
		// Only successful decodes are cached, and only when the caller asked for caching.
		if (tUseCache && ret != null) 
		{
			iCachedBitmapArray.put(tKey, new SoftReference(ret));
		}
		return ret;
	}
	
}
