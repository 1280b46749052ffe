/*
 * Keeps the reader's settings and library records in three stores: one JSON settings file in
 * app-private storage, several smaller JSON files (themes, fonts, download tasks, chapter lists,
 * banners), and the Books, BookMarks and BookShelves tables reached through BooksDatabase. Parse
 * loads the settings file into the static fields of Config$ReaderSec, Config$FilemanSec and
 * Config$SystemSec, and uses PrepareDefaultProp when the file is missing or has the wrong version.
 * Save writes the same fields back under the same enum-derived key names, so the two methods must
 * change together. Every JSON file is read with ReadText and written with WriteText. The theme
 * style list is applied by both Parse and PrepareDefaultProp and is rewritten by Save. The
 * SharedPreferences helpers are a separate key-value store, opened when the class loads.
 */
package com.fenneLin.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.file.FileRelatedUtil;
import com.fenneLin.meta.ClassMeta$MBookshelfSaveData;
import com.fenneLin.read.ReadParam$BookMark;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.DeviceUtil;
import com.fenneLin.utils.FileNameParser;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.StringUtil;
import com.fenneLin.utils.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and no instance is ever built. Settings live in the static fields of the
 * Config$ holder classes, and everything else lives in files or in the database.
 */
public class Config
{
	/**
	 * Seeded once from the clock when the class loads and used only by RandomColorfulCover, so
	 * every cover colour index in this class comes from this one generator.
	 */
	private static Random gRandom = new Random(System.currentTimeMillis());
	/**
	 * Public and mutable: Parse and Save both read this name. Changing it before Parse redirects
	 * both the load and every later save to another private file.
	 */
	public static String configFileName = "ibookconfig.json";
	/**
	 * Initialised when Config is first touched, so PluginUtilImpl must already return a usable
	 * application context at that moment. If the context is not ready, class initialisation fails
	 * and every later use of Config fails with it.
	 */
	public static SharedPreferences gGlobalPref = PreferenceManager.getDefaultSharedPreferences(PluginUtilImpl.getInstance().getApplicationContext());
	
	/**
	 * Does the same check as ContainKey: it reports whether the default SharedPreferences holds
	 * the key, whatever type was stored under it.
	 */
	public static boolean PrefContainKey(String k)
	{
		return gGlobalPref.contains(k);
	}
	/**
	 * Each Put helper opens its own editor and calls commit(), which writes to disk synchronously
	 * on the calling thread. The boolean that commit returns is ignored, so a failed write goes
	 * unnoticed by callers.
	 */
	public static void PutBoolean(String k,boolean v)
	{
		SharedPreferences.Editor editor = gGlobalPref.edit();
		editor.putBoolean(k, v);
		editor.commit();
	}
	public static void PutInt(String k,int v)
	{
		SharedPreferences.Editor editor = gGlobalPref.edit();
		editor.putInt(k, v);
		editor.commit();
	}
	public static void PutLong(String k,long v)
	{
		SharedPreferences.Editor editor = gGlobalPref.edit();
		editor.putLong(k, v);
		editor.commit();
	}
	public static void PutString(String k,String v)
	{
		SharedPreferences.Editor editor = gGlobalPref.edit();
		editor.putString(k, v);
		editor.commit();
	}
	public static boolean GetBoolean(String k,boolean dv)
	{
		return gGlobalPref.getBoolean(k, dv);
	}
	public static int GetInt(String k,int dv)
	{
		return gGlobalPref.getInt(k, dv);
	}
	/**
	 * The default is taken as an int and widened to long, so a fallback outside the int range
	 * cannot be passed through this helper.
	 */
	public static long GetLong(String k,int dv)
	{
		return gGlobalPref.getLong(k, dv);
	}
	public static String GetString(String k,String dv)
	{
		return gGlobalPref.getString(k, dv);
	}
	/**
	 * Removes one key with its own synchronous commit. A key that is not present is simply ignored
	 * by SharedPreferences.
	 */
	public static void RemoveKey(String k)
	{
		SharedPreferences.Editor editor = gGlobalPref.edit();
		editor.remove(k);
		editor.commit();
	}
	/**
	 * Batches all removals into one editor and a single commit, so either the whole set is written
	 * or none of it. A null array does nothing, and null or absent names in the array are passed
	 * to remove as they are.
	 */
	public static void RemoveString(String k[])
	{
		if(k!=null)
		{
			SharedPreferences.Editor editor = gGlobalPref.edit();
			for(String v:k)
			{
				editor.remove(v);
			}
			editor.commit();
		}
	}
	/**
	 * Returns a boxed Integer default for three reader keys, chosen by screen density: 120, 160
	 * and 240 dpi have their own rows, and every other density (such as 213, 320 or 480) uses the
	 * default branch. A key that is not one of the three ordinals returns null. Callers here cast
	 * the result to Integer and unbox it, so passing another key there would throw a
	 * NullPointerException. Example: density 240 with rd_lineheight.ordinal() gives 12, and
	 * density 480 with rd_fontheight.ordinal() gives 46.
	 */
	public static Object GenerateDefaultParam(int key)
	{
		switch(DeviceInfo.DefaultDisplayMetrics().densityDpi)
		{
		// Each case block returns from inside its if-chain. The break after the block is reached
		// only when the key matched none of the three ordinals, which then falls to return null.
		case 240: {
			if(key==ConstantValues$READER_SEC_KEYS.rd_fontheight.ordinal())
				return 33;
			else if(key==ConstantValues$READER_SEC_KEYS.rd_lineheight.ordinal())
				return 12;
			else if(key==ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.ordinal())
				return 23;
		}
		break;
		case 120: {
			if(key==ConstantValues$READER_SEC_KEYS.rd_fontheight.ordinal())
				return 17;
			else if(key==ConstantValues$READER_SEC_KEYS.rd_lineheight.ordinal())
				return 8;
			else if(key==ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.ordinal())
				return 13;
		}
		break;
		case 160: {
			if(key==ConstantValues$READER_SEC_KEYS.rd_fontheight.ordinal())
				return 20;
			else if(key==ConstantValues$READER_SEC_KEYS.rd_lineheight.ordinal())
				return 10;
			else if(key==ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.ordinal())
				return 15;
		}
		break;
		default: {
			if(key==ConstantValues$READER_SEC_KEYS.rd_fontheight.ordinal())
				return 46;
			else if(key==ConstantValues$READER_SEC_KEYS.rd_lineheight.ordinal())
				return 15;
			else if(key==ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.ordinal())
				return 33;
		}
		break;
		}
		return null;
	}
	/**
	 * Builds the four built-in reading themes as a JSON array text, writes it to readtheme.json as
	 * a side effect, and returns the same text so callers can parse it without reading the file
	 * again. Text and background colours are packed with Color.argb at full alpha.
	 */
	private static String InitReadTheme()
	{
		StringBuilder sb = new StringBuilder();
		// Only the first object carries the "version_14" key. GetReadThemes only tests whether
		// that substring appears anywhere in the file, so a single occurrence marks the whole file
		// as the current format.
		sb.append("[{\"version_14\":1,\"textcolor\":")
			.append(Color.argb(255,0x1a,0x1a,0x1a))
			.append(",\"usebgcolor\":false,\"bgimage\":\"read_bg1\",\"sys\":true,\"name\":\"羊皮纸\"},");
		sb.append("{\"textcolor\":")
			.append(Color.argb(255,0x34,0x34,0x34))
			.append(",\"usebgcolor\":false,\"bgimage\":\"read_bg2\", \"sys\":true,\"name\":\"护眼绿\"},");
		// The last two themes set usebgcolor true and give a bgcolor, while the first two use a
		// bgimage drawable name instead. GetReadThemes reads either bgcolor or bgimage depending
		// on this flag, so the pair must stay consistent.
		sb.append("{\"textcolor\":")
			.append(Color.argb(255,0xdc,0xe6,0xee))
			.append(",\"usebgcolor\":true,")
			.append("\"bgcolor\":")
			.append(Color.argb(255, 0x39,0x65,0x8c))
			.append(",\"sys\":true,\"name\":\"星空蓝\"},");
		sb.append("{\"textcolor\":")
			.append(Color.argb(255,0x3e,0x40,0x3f))
			.append(",\"usebgcolor\":true,")
			.append("\"bgcolor\":")
			.append(Color.argb(255,11,12,16))
			.append(",\"sys\":true,\"name\":\"默认\"}]");
		String str = sb.toString();
		// Writing here replaces readtheme.json completely, including any user themes.
		// GetReadThemes relies on this and afterwards writes its merged list over this file.
		WriteText(PluginUtilImpl.getInstance().getApplicationContext(), "readtheme.json", str);
		return str;
	}
	/**
	 * Serialises the file-manager, system and reader sections into one JSON object whose keys are
	 * enum name() strings, writes it to configFileName, and then saves the theme style list. A
	 * JSONException on any put skips the write, so the settings file keeps its previous content.
	 */
	public static void Save()
	{
		try
		{
			JSONObject jo = new JSONObject();
			{
				JSONObject filemanSecJo = new JSONObject();
				// The file-manager section. Parse reads each of these keys back with its own
				// fallback value, so a key renamed here must also be renamed there.
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_lastdir.name(), Config$FilemanSec.sLastDir);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_userinitdir.name(), Config$FilemanSec.iUserInitDir);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_filefolderordertype.name(), Config$FilemanSec.iFileFolderOrderType);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_sorttype.name(), Config$FilemanSec.iSortType);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_sortascend.name(), Config$FilemanSec.iSortAscend);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_toolbarvisible.name(), Config$FilemanSec.iToolbarVisible);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_hidefilesvisible.name(), Config$FilemanSec.iHideFilesVisible);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_lockstart.name(), Config$FilemanSec.iLockStartDirectory);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_backaction3.name(), Config$FilemanSec.iBackAction);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_sysbackuptype.name(), Config$FilemanSec.iSysBackupType);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_shakefunctype.name(), Config$FilemanSec.iShakeFuncType);
				filemanSecJo.put(ConstantValues$FILEMAN_SEC_KEYS.fm_shakefuncsens.name(), Config$FilemanSec.iShakeFuncSens);
				jo.put(ConstantValues$FILEMAN_SEC_KEYS.filemanSec.name(), filemanSecJo);
			}
			{
				JSONObject sysSecJo = new JSONObject();
				// The system section uses the keys of ConstantValues.SYSTEM_SEC_KEYS. Parse reads
				// it last, after the reader and file-manager sections.
				sysSecJo.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_booksorttype.name(), Config$SystemSec.iSortType);
				sysSecJo.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_bookshelfviewtype.name(), Config$SystemSec.iBookshelfViewType);
				sysSecJo.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_beginsearchpath.name(), Config$SystemSec.iBeginSearchPath);
				sysSecJo.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_appfullscreen.name(), Config$SystemSec.iAppFullscreen);
				sysSecJo.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_toolbarvisible.name(), Config$SystemSec.iToolbarVisible);
				sysSecJo.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_bookascend.name(), Config$SystemSec.iSortAscend);
				sysSecJo.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_wifisyncpath.name(), Config$SystemSec.iWifiSyncPath);
				sysSecJo.put(ConstantValues.SYSTEM_SEC_KEYS.syspref_activityanimstyle.name(), Config$SystemSec.iActivityAnimStyle);
				jo.put(ConstantValues.SYSTEM_SEC_KEYS.systemSec.name(), sysSecJo);
			}
			{
				JSONObject rdSecJo = new JSONObject();
				// Parse accepts the file only when its text contains this key name and the stored
				// value equals 2. Any other value makes Parse discard the sections and reset to
				// defaults.
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_version.name(), Config$ReaderSec.iVersion);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_nightmode.name(), Config$ReaderSec.iNightmode);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontunderline.name(), Config$ReaderSec.iFontunderline);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontitalic.name(), Config$ReaderSec.iFontItalic);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontantialias.name(), Config$ReaderSec.iFontAntiAlias);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontshadow.name(), Config$ReaderSec.iFontShadow);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontshadowxoffset.name(), Config$ReaderSec.iFontShadowXOffset);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontshadowyoffset.name(), Config$ReaderSec.iFontShadowYOffset);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontshadowradius.name(), Config$ReaderSec.iFontShadowRadius);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontbold.name(), Config$ReaderSec.iFontBold);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontheight.name(), Config$ReaderSec.iFontHeight);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.name(), Config$ReaderSec.iReadInfoFontHeight);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_lineheight.name(), Config$ReaderSec.iLineSpace);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_paraspacerate.name(), Config$ReaderSec.iParaSpaceRate);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_chardistance.name(), Config$ReaderSec.iCharDistance);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_pagetopmargin.name(), Config$ReaderSec.iPageTopMargin);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_pagebottommargin.name(), Config$ReaderSec.iPageBottomMargin);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_pageanim.name(), Config$ReaderSec.iPageAnimType);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontshadowcolor.name(), Config$ReaderSec.iFontShadowColor);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_textcolor.name(), Config$ReaderSec.iTextColor);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_bgcolor.name(), Config$ReaderSec.iBgColor);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_nighttextcolor.name(), Config$ReaderSec.iNightTextColor);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_nightbgcolor.name(), Config$ReaderSec.iNightBgColor);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_brightness2.name(), Config$ReaderSec.iBrightness);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_autobrightness.name(), Config$ReaderSec.iAutoBrightness);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsidlequit.name(), Config$ReaderSec.iTtsIdleQuit);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsidlequitalways.name(), Config$ReaderSec.iTtsIdleQuitAlways);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsidleexitmode.name(), Config$ReaderSec.iTtsIdleExitMode);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsidleexittype.name(), Config$ReaderSec.iTtsIdleExitType);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsidleexittime.name(), Config$ReaderSec.iTtsIdleExitTime);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsautostop.name(), Config$ReaderSec.iTtsAutoStopWhenUnplug);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsautoresume.name(), Config$ReaderSec.iTtsAutoResumeWhenHangup);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsfloatbtnhide.name(), Config$ReaderSec.iTtsFloatBtnHide);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_defaultremarkcolor.name(), Config$ReaderSec.iDefaultRemarkColor);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsfilterenable.name(), Config$ReaderSec.iTtsFilterEnable);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsfilterchars.name(), Config$ReaderSec.iTtsFilterChars);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsspeakrate.name(), Config$ReaderSec.iTtsSpeakRate);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_xunfeittsspeakrate.name(), Config$ReaderSec.iXunfeiTtsSpeakRate);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_ttsfloatbtnpos.name(), Config$ReaderSec.iTtsFloatBtnPos);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_nightbrightness2.name(), Config$ReaderSec.iNightBrightness);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontscalex.name(), Config$ReaderSec.iFontScaleX);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_horizontalmargin.name(), Config$ReaderSec.iHorizontalMargin);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fullscreen.name(), Config$ReaderSec.iFullScreen);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_useimgbg.name(), Config$ReaderSec.iUseImgBg);
				// The image path keys are written only while the matching image flag is on. When
				// they are absent, Parse falls back to "read_bg1" for day and null for night.
				if(Config$ReaderSec.iUseImgBg)
					rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_readbgimg.name(), Config$ReaderSec.iReadBgImgPath);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_nightuseimgbg.name(), Config$ReaderSec.iNightUseImgBg);
				if(Config$ReaderSec.iNightUseImgBg)
					rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_nightreadbgimg.name(), Config$ReaderSec.iNightReadBgImgPath);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_fontname.name(),Config$ReaderSec.iFontName);
				rdSecJo.put(ConstantValues$READER_SEC_KEYS.rd_themestyletype.name(), Config$ReaderSec.iThemeStyleType);
				// The static reader keys share the readerSec object with the READER_SEC_KEYS keys,
				// so names from the two enums must not collide or one value would overwrite the
				// other.
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_filterspline.name(), Config$ReaderSec.iFilterSpLine);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_topreadinfo.name(), Config$ReaderSec.iTopReadInfo);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_bottomreadinfo.name(), Config$ReaderSec.iBottomReadInfo);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_gravity.name(), Config$ReaderSec.iGravity);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_layoutorientation.name(), Config$ReaderSec.iLayoutOrientation);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_layoutrotation.name(), Config$ReaderSec.iLayoutRotation);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_rotationorientation.name(),
						Config$ReaderSec.iRotationOrientation);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_keepscreenon.name(), Config$ReaderSec.iKeepScreenOn);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_directtoread.name(), Config$ReaderSec.iDirectToRead);
				// iKeyboardLightOff is stored under srdpref_keyboardlighton, and Parse reads the
				// same key back into the same field, so the pairing stays symmetric.
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_keyboardlighton.name(), Config$ReaderSec.iKeyboardLightOff);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_readmode2.name(), Config$ReaderSec.iReadMode);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_gesturetype.name(), Config$ReaderSec.iGestureType);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_pageedgeon.name(), Config$ReaderSec.iPageEdgeOn);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_movepageaction.name(), Config$ReaderSec.iMovePageAction);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_volumepageaction.name(), Config$ReaderSec.iVolumePageAction);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_deftts.name(), Config$ReaderSec.iDefTts);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_xunfeittsvoicename.name(), Config$ReaderSec.iXunfeiTtsVoiceName);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_booknamestyle.name(), Config$ReaderSec.iBooknameStyle);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_booknamescope.name(), Config$ReaderSec.iBooknameScope);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_bookpercentstyle.name(), Config$ReaderSec.iBookPercentStyle);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_bookdefaultcoverstyle.name(), Config$ReaderSec.iBookDefaultCoverStyle);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_pageanimtime.name(), Config$ReaderSec.iAnimTime);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_reserveline.name(), Config$ReaderSec.iReserveLine);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_charpternewbegin.name(), Config$ReaderSec.iCharpterNewBegin);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_prginded.name(), Config$ReaderSec.iPrgInded);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_infobarclickable.name(), Config$ReaderSec.iInfobarClickable);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_lastbookshelfindex.name(), Config$ReaderSec.iLastBookshelfIndex);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_resttime.name(), Config$ReaderSec.iReadRestTime);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_layoutpanelastindex.name(), Config$ReaderSec.iLayoutPaneLastIndex);
				
				// The three auto-read delays are stored under the enum name with the index
				// appended, such as "srdpref_autoreaddelay0". The array must therefore have at
				// least three elements.
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_autoreaddelay.name()+0, Config$ReaderSec.iAutoReadDelay[0]);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_autoreaddelay.name()+1, Config$ReaderSec.iAutoReadDelay[1]);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_autoreaddelay.name()+2, Config$ReaderSec.iAutoReadDelay[2]);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_autoreadtype.name(), Config$ReaderSec.iAutoReadType);
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_idleexitmode2.name(), Config$ReaderSec.iIdleExitMode);
				
				// iReadInfoConfig is stored as the string its GetValue returns. Parse restores it
				// by passing that string to SetValue on the existing object.
				rdSecJo.put(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_readinfoconfig.name(), Config$ReaderSec.iReadInfoConfig.GetValue());
				jo.put(ConstantValues$READER_SEC_KEYS.readerSec.name(), rdSecJo);
			}
			// The settings text is written before the theme list. If SaveThemeStyleItems fails
			// afterwards, the settings file is still updated.
			String sValue = jo.toString();
			WriteText(PluginUtilImpl.getInstance().getApplicationContext(), configFileName, sValue);
			// SaveThemeStyleItems returns early for a null or empty list, so themestyle.json is
			// left unchanged when no items were loaded.
			SaveThemeStyleItems(Config$ReaderSec.iThemeStyleItems);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Resets groups of settings selected by bits: 1 sets font and page layout basics, 2 sets
	 * colours, brightness, speech, reading behaviour and the current theme, 4 sets the file
	 * manager, and 8 sets the system section. Each bit is tested separately and the blocks run in
	 * that order. Parse passes 15 to reset everything and 7 on a version mismatch, which leaves
	 * the system fields as they were.
	 */
	public static void PrepareDefaultProp(int flag)
	{
		if((flag&1)>0)
		{
			Config$ReaderSec.iVersion=2;
			Config$ReaderSec.iFontItalic = false;
			Config$ReaderSec.iFontunderline = 0;
			Config$ReaderSec.iFontAntiAlias = true;
			Config$ReaderSec.iFontBold = false;
			// The page animation default depends on DeviceUtil.IsMeizuDevice(): 0 when it returns
			// true, otherwise 1. Parse applies the same rule when the key is missing.
			if(DeviceUtil.IsMeizuDevice()) Config$ReaderSec.iPageAnimType = 0;
			else Config$ReaderSec.iPageAnimType = 1;
			
			Config$ReaderSec.iCharDistance=0;
			Config$ReaderSec.iPageTopMargin = 6;
			Config$ReaderSec.iPageBottomMargin = 10;
			// These per-density font and line heights repeat the rd_fontheight and rd_lineheight
			// values of GenerateDefaultParam. For example, 120 dpi gives 17 and 8 in both places,
			// so the two tables should be changed together.
			switch(DeviceInfo.DefaultDisplayMetrics().densityDpi)
			{
			case 160: {
				Config$ReaderSec.iFontHeight = 20;
				Config$ReaderSec.iLineSpace = 10;
			}
			break;
			case 120: {
				Config$ReaderSec.iFontHeight = 17;
				Config$ReaderSec.iLineSpace = 8;
			}
			break;
			case 240: {
				Config$ReaderSec.iFontHeight = 33;
				Config$ReaderSec.iLineSpace = 12;
			}
			break;
			default: {
				Config$ReaderSec.iFontHeight = 46;
				Config$ReaderSec.iLineSpace = 15;
			}
			break;
			}
			Config$ReaderSec.iParaSpaceRate = 18;
		}
		// When bit 2 is set together with bit 1, the theme loop at the end of this block
		// overwrites the font height, spacing and margins that bit 1 just set, so the theme values
		// win.
		if((flag&2)>0)
		{
			// Night mode is cleared first, so the shadow choice further down always takes the day
			// shadow values during this call.
			Config$ReaderSec.iNightmode = false;
			Config$ReaderSec.iTextColor = -12435134;
			Config$ReaderSec.iBgColor = -2169865;
			Config$ReaderSec.iNightTextColor = -12697537;
			Config$ReaderSec.iNightBgColor = -16053232;
			Config$ReaderSec.iBrightness = 70;
			Config$ReaderSec.iAutoBrightness = true;
			
			Config$ReaderSec.iTtsIdleQuit = false;
			Config$ReaderSec.iTtsIdleQuitAlways = true;
			Config$ReaderSec.iTtsIdleExitMode = 0;
			Config$ReaderSec.iTtsIdleExitType = 0;
			Config$ReaderSec.iTtsIdleExitTime = "";
			Config$ReaderSec.iTtsAutoStopWhenUnplug = true;
			Config$ReaderSec.iTtsAutoResumeWhenHangup = true;
			Config$ReaderSec.iTtsFloatBtnHide = false;
			Config$ReaderSec.iDefaultRemarkColor = 0;
			Config$ReaderSec.iTtsFilterEnable = false;
			Config$ReaderSec.iTtsFilterChars = "";
			Config$ReaderSec.iTtsSpeakRate = 1.0f;
			Config$ReaderSec.iXunfeiTtsSpeakRate = 50;
			// The floating button position is kept as the text "-1.0f,-1.0f". Parse uses the same
			// text as its fallback, so both places must change together.
			Config$ReaderSec.iTtsFloatBtnPos = "-1.0f,-1.0f";
			
			Config$ReaderSec.iNightBrightness = 30;
			Config$ReaderSec.iFontScaleX = 100;
			Config$ReaderSec.iHorizontalMargin = 12;
			Config$ReaderSec.iReserveLine = false;
			Config$ReaderSec.iCharpterNewBegin = true;
			Config$ReaderSec.iPrgInded = true;
			Config$ReaderSec.iInfobarClickable = true;
			Config$ReaderSec.iFilterSpLine = true;
			Config$ReaderSec.iTopReadInfo = true;
			Config$ReaderSec.iBottomReadInfo = true;
			Config$ReaderSec.iReadMode = 0;
			if(DeviceUtil.IsMeizuDevice())
				Config$ReaderSec.iGestureType = 0;
			else
				Config$ReaderSec.iGestureType = 1;
			Config$ReaderSec.iPageEdgeOn = true;
			Config$ReaderSec.iMovePageAction = 1;
			Config$ReaderSec.iVolumePageAction = 2;
			Config$ReaderSec.iDefTts = 1;
			Config$ReaderSec.iXunfeiTtsVoiceName = null;
			Config$ReaderSec.iBooknameStyle = 0;
			Config$ReaderSec.iBooknameScope = false;
			Config$ReaderSec.iBookPercentStyle = 0;
			Config$ReaderSec.iBookDefaultCoverStyle = 1;
			Config$ReaderSec.iAnimTime = 800;
			Config$ReaderSec.iLastBookshelfIndex = 0;
			Config$ReaderSec.iReadRestTime = 60;
			Config$ReaderSec.iLayoutPaneLastIndex = 0;
			
			Config$ReaderSec.iAutoReadDelay[0] = 30;
			Config$ReaderSec.iAutoReadDelay[1] = 10;
			Config$ReaderSec.iAutoReadDelay[2] = 10;
			Config$ReaderSec.iAutoReadType = 0;
			Config$ReaderSec.iIdleExitMode = 0;
			Config$ReaderSec.iKeepScreenOn = true;
			Config$ReaderSec.iDirectToRead = false;
			Config$ReaderSec.iKeyboardLightOff = true;
			Config$ReaderSec.iGravity = false;
			Config$ReaderSec.iLayoutOrientation = 0;
			Config$ReaderSec.iLayoutRotation = 0;
			Config$ReaderSec.iRotationOrientation = 0;
			
			// These image background defaults hold only if no theme item has type 0. A matching
			// item replaces them a few lines below.
			Config$ReaderSec.iUseImgBg = true;	
			Config$ReaderSec.iFullScreen = true;
			Config$ReaderSec.iReadBgImgPath = "read_bg1";
			Config$ReaderSec.iNightUseImgBg = false;
			Config$ReaderSec.iNightReadBgImgPath = null;		
			
			Config$ReaderSec.iFontName = "";
			// Replaces the object with a fresh default. Parse instead calls SetValue on the
			// existing object, so iReadInfoConfig must already be non-null when Parse reads a
			// version 2 file.
			Config$ReaderSec.iReadInfoConfig = Config$ReadInfoConfig.DefaultReadInfoSetting();
			Config$ReaderSec.iThemeStyleType = 0;
			// Cleared so that the field stays null when no theme item of type 0 exists.
			Config$ReaderSec.iCurrThemeStyle=null;
			// GetThemeStyleItems never returns null: it parses themestyle.json, copies a density
			// asset into it, or falls back to PrepareDefaultThemeStyleItems. The loop below is
			// therefore safe from a null list.
			Config$ReaderSec.iThemeStyleItems=GetThemeStyleItems();
			// The first item whose iType equals iThemeStyleType wins, and the break stops the
			// search. Its fields become the live font, spacing, padding and colour settings.
			for(Config$ThemeStyleItem item:(List<Config$ThemeStyleItem>)Config$ReaderSec.iThemeStyleItems)
			{
				if(item.iType==Config$ReaderSec.iThemeStyleType)
				{
					Config$ReaderSec.iCurrThemeStyle=item;
					Config$ReaderSec.iTextColor = item.iTextColor;
					Config$ReaderSec.iUseImgBg = item.iUseImgbg;
					Config$ReaderSec.iReadBgImgPath = item.iImgbgPath;
					Config$ReaderSec.iBgColor = item.iBgColor;
					
					Config$ReaderSec.iNightTextColor = item.iNightTextColor;
					Config$ReaderSec.iNightUseImgBg = item.iNightUseImgbg;
					Config$ReaderSec.iNightReadBgImgPath = item.iNightImgbgPath;
					Config$ReaderSec.iNightBgColor = item.iNightBgColor;
					
					Config$ReaderSec.iFontName = item.iFontPath;
					Config$ReaderSec.iFontHeight = item.iTextSize;
					Config$ReaderSec.iReadInfoFontHeight = item.iReadInfoTextSize;
					Config$ReaderSec.iCharDistance = item.iWordSpace;
					Config$ReaderSec.iLineSpace = item.iLineSpace;
					Config$ReaderSec.iParaSpaceRate = item.iParaSpaceRate;
					
					// Only the left padding is copied, into the single horizontal margin. The
					// item's iRightPadding is not copied into Config$ReaderSec here.
					Config$ReaderSec.iHorizontalMargin = item.iLeftPadding;
					Config$ReaderSec.iPageTopMargin = item.iTopPadding;
					Config$ReaderSec.iPageBottomMargin = item.iBottomPadding;
					Config$ReaderSec.iFontunderline = item.iUnderLine;
					Config$ReaderSec.iFontScaleX = item.iFontScalex;
					// Copies only one of the item's two shadow sets, chosen by the current night
					// mode. The other set stays only in the item.
					if(Config$ReaderSec.iNightmode)
					{
						Config$ReaderSec.iFontShadow = item.iNightFontShadow;
						Config$ReaderSec.iFontShadowColor = item.iNightFontShadowColor;
						Config$ReaderSec.iFontShadowXOffset = item.iNightFontShadowXOffset;
						Config$ReaderSec.iFontShadowYOffset = item.iNightFontShadowYOffset;
						Config$ReaderSec.iFontShadowRadius = item.iNightFontShadowRadius;
					}
					else
					{
						Config$ReaderSec.iFontShadow = item.iFontShadow;
						Config$ReaderSec.iFontShadowColor = item.iFontShadowColor;
						Config$ReaderSec.iFontShadowXOffset = item.iFontShadowXOffset;
						Config$ReaderSec.iFontShadowYOffset = item.iFontShadowYOffset;
						Config$ReaderSec.iFontShadowRadius = item.iFontShadowRadius;
					}
					Config$ReaderSec.iFontBold = item.iFontBold;
					Config$ReaderSec.iFontAntiAlias = item.iFontSmooth;
					break;
				}
			}
		}
		if((flag&4)>0)
		{
			// Start paths default to the storage root plus a slash. For example, an iSdcardPath of
			// "/mnt/sdcard" gives "/mnt/sdcard/".
			Config$FilemanSec.sLastDir = DeviceInfo.iSdcardPath+"/";
			Config$FilemanSec.iUserInitDir = DeviceInfo.iSdcardPath+"/";
			Config$FilemanSec.iFileFolderOrderType = 0;
			Config$FilemanSec.iSortType = 0;
			Config$FilemanSec.iSortAscend = true;
			Config$FilemanSec.iToolbarVisible = true;
			Config$FilemanSec.iHideFilesVisible = false;
			Config$FilemanSec.iLockStartDirectory = false;
			Config$FilemanSec.iViewType = 0;
			Config$FilemanSec.iBackAction = 2;
			Config$FilemanSec.iSysBackupType = 2;
			
			Config$FilemanSec.iShakeFuncType = 2;
			Config$FilemanSec.iShakeFuncSens = 86;
		}
		// System section defaults. Parse applies these same values as fallbacks when individual
		// keys are missing.
		if((flag&8)>0)
		{
			Config$SystemSec.iSortType = 0;
			Config$SystemSec.iSortAscend = false;
			Config$SystemSec.iBookshelfViewType = 1;
			Config$SystemSec.iBeginSearchPath = DeviceInfo.iSdcardPath+"/";
			Config$SystemSec.iAppFullscreen = true;
			Config$SystemSec.iToolbarVisible = true;
			Config$SystemSec.iWifiSyncPath = DeviceInfo.iSdcardPath+"/";
			
			Config$SystemSec.iActivityAnimStyle = 0;
		}
	}
	/**
	 * Clears bookData and fills it with one map per book on the shelf given as the first extra
	 * argument, or shelf -1 when none is passed. A scalar subquery adds the content of one
	 * BookMarks row of each book; SQLite takes the first row when there are several. Rows come out
	 * pinned first (top descending) and then most recently read. The result is true only when at
	 * least one book was found.
	 */
	public static boolean getBookshelfDataById(List bookData,int ...params)
	{
		bookData.clear();
		boolean result = false;
		int[] bookshelfId = new int[] {-1};
		int shelfid = -1;
		if(params.length>0) shelfid=params[0];
		// shelfid is an int concatenated into the SQL, so the query text always holds a plain
		// number there.
		BooksDatabase$CursorWrapper cr =BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
		.query("SELECT *, (SELECT B.[content] FROM BookMarks AS B WHERE B.[book_id]="
		+"A.[id]) AS content FROM Books AS A WHERE bookshelf_id = "+shelfid+" ORDER BY top DESC, last_read DESC",null);
		while(cr.moveToNext())
		{
			bookData.add(PrepareMapFromJson(cr,true,bookshelfId));
		}
		cr.close();
		if(bookData.size()>0) result = true;
		return result;
	}
	/**
	 * Loads the resume bookmark, the BookMarks row with last_read = 1, of a book into rpBookMark.
	 * Fields are assigned only when such a row exists, so callers should fill in defaults
	 * beforehand. The result is true for any positive iBookId, whether a row was found or the
	 * query failed, and false only when iBookId is 0 or negative.
	 */
	public static boolean GetLastReadInfo(long iBookId,ReadParam$BookMark rpBookMark)
	{
		boolean result = false;
		if(iBookId>0)
		{
			try
			{
				BooksDatabase$CursorWrapper bdcw = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
				.query("SELECT id, pos, offset, percent, target_encode, content_pattern, remove_err_break, filesize FROM BookMarks WHERE last_read = 1 AND book_id = "+iBookId, null);
				if(bdcw.moveToNext()) 
				{
					rpBookMark.iId = bdcw.getLong(0);
					rpBookMark.iBookId = iBookId;	
					rpBookMark.iPos = bdcw.getInt(1);
					rpBookMark.iOffset =  bdcw.getInt(2);
					rpBookMark.iPercent = bdcw.getDouble(3);
					rpBookMark.iTargetEncode = bdcw.getInt(4);
					rpBookMark.iContentPattern = bdcw.getInt(5);
					// remove_err_break is stored as an integer: 0 maps to false and any other
					// value to true. SaveLastReadInfo writes it as 1 or 0.
					rpBookMark.iRemoveErrBreak = bdcw.getInt(6)==0?false:true; 
					rpBookMark.iFileSize = bdcw.getLong(7);
				}
				bdcw.close();
			}
			catch(Exception e) {e.printStackTrace();}
			result = true;
		}
		return result;
	}
	/**
	 * Keeps one resume row (last_read = 1) per book. It looks for an existing row and updates it
	 * with the new position plus a timestamp, or inserts a new row when none exists. Inserted rows
	 * get no time value from this method. Any error is printed and swallowed.
	 */
	public static void SaveLastReadInfo(long iBookId,ReadParam$BookMark rpBookMark)
	{
		try
		{
			long iOldData = -1;
			BooksDatabase$CursorWrapper cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
			.query("SELECT id FROM BookMarks WHERE last_read = 1 AND book_id = "+iBookId, null);
			// When several resume rows exist, the first id returned is used. iOldData stays -1
			// when there are none, and an id of 0 or less counts as absent and leads to an insert.
			if(cr.moveToNext()) iOldData = cr.getLong(0);
			cr.close();
			ContentValues bmcv = new ContentValues();
			bmcv.put("book_id", iBookId);
			bmcv.put("pos",rpBookMark.iPos);
			bmcv.put("offset",rpBookMark.iOffset);
			bmcv.put("percent",rpBookMark.iPercent);
			bmcv.put("target_encode",rpBookMark.iTargetEncode);
			bmcv.put("content_pattern",rpBookMark.iContentPattern);
			bmcv.put("remove_err_break",rpBookMark.iRemoveErrBreak?1:0);
			// The bookmark's iName goes into content. The bookshelf queries read that column back
			// through their subquery and show it as "content".
			bmcv.put("content",rpBookMark.iName);
			bmcv.put("last_read", 1);
			bmcv.put("filesize", rpBookMark.iFileSize);
			if(iOldData>0)
			{
				Time time = new Time();
				time.setToNow();
				// android.text.format.Time formats with strftime-style fields in local time,
				// giving text shaped as year-month-day hour:minute:second.
				bmcv.put("time",time.format("%Y-%m-%d %H:%M:%S"));
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
				.update("BookMarks", bmcv, "id = ?", new String[]{""+iOldData});
			}
			else
			{
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
				.insert("BookMarks", bmcv);
			}	
		}
		catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * Despite the parameter name, this checks a SharedPreferences key, exactly like
	 * PrefContainKey. It does not look for a file.
	 */
	public static boolean ContainKey(String filename)
	{
		return gGlobalPref.contains(filename);
	}
	/**
	 * Reads a whole file from the app's private files directory and decodes the bytes with the
	 * platform default charset, the same charset WriteText uses through getBytes. It returns null
	 * when the file cannot be opened or read, and also when the file is empty, so callers treat
	 * null as "no data".
	 */
	public static String ReadText(Context context,String filename)
	{
		String result = null;
		FileInputStream in = null;
		try
		{
			in = context.openFileInput(filename);
			// available() stands in for the file length here. For a freshly opened local
			// FileInputStream it gives the number of bytes left to read.
			int iLen = in.available();
			if(iLen>0)
			{
				byte[] buffer=new byte[iLen];
				int offset = 0, n;
				while(offset<iLen&&(n=in.read(buffer, offset, iLen-offset))>0) offset += n;
				result = new String(buffer);
			}
		}
		catch(Exception e)
		{
			// a missing or unreadable file yields null
		}
		finally
		{
			if(in!=null)
			{
				try {in.close();}
				catch(IOException err) {err.printStackTrace();}
			}
		}
		return result;
	}
	/**
	 * Writes the text to filename + ".bak" and then renames that file onto filename, so the target
	 * keeps its old content while the new text is being written. The rename runs only if the whole
	 * text was written; if opening or writing the temp stream fails, the target file keeps its
	 * content.
	 */
	public static void WriteText(Context context,String filename,String v)
	{
		FileOutputStream out = null;
		String tmpName = filename + ".bak";
		boolean written = false;
		try
		{
			// MODE_PRIVATE truncates any leftover .bak file from an earlier failed write before
			// the new text goes in.
			out = context.openFileOutput(tmpName, Context.MODE_PRIVATE);
			out.write(v.getBytes());
			out.flush();
			written = true;
		}
		catch(Exception e) {e.printStackTrace();}
		finally
		{
			if(out!=null)
			{
				try {
					out.close();
					File oFile = context.getFileStreamPath(tmpName);
					File nFile = context.getFileStreamPath(filename);
					// Creating the target first means that, if the rename then fails, a file still
					// exists at filename (empty when it was new). ReadText turns an empty file
					// into null.
					if(!nFile.exists()) nFile.createNewFile();
					if(written&&oFile.renameTo(nFile)) oFile.delete();
				}
				catch(IOException err) {err.printStackTrace();}
			}
		}
	}
	/**
	 * Deletes a file from the app's private files directory. A missing file is ignored, because
	 * Context.deleteFile just returns false.
	 */
	private static void DeleteFile(String filename)
	{
		PluginUtilImpl.getInstance().getApplicationContext().deleteFile(filename);
	}
	/**
	 * downloadtask.json holds a JSON array of strings. The four task methods are static
	 * synchronized, so they lock on Config.class and their read-modify-write cycles cannot
	 * interleave with each other. A missing file starts as an empty array. Entries are appended
	 * without a duplicate check, so callers wanting unique entries should call ContainDownloadTask
	 * first.
	 */
	public static synchronized void AddDownloadTask(String book)
	{
		try
		{
			String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"downloadtask.json");
			if(dataStr==null) dataStr = "[]";
			JSONArray ja = new JSONArray(dataStr);
			ja.put(book);
			Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
					"downloadtask.json",ja.toString());
		}
		catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * Drops the whole task list at once. The next AddDownloadTask then starts again from an empty
	 * array.
	 */
	public static synchronized void DeleteDownloadTask()
	{
		DeleteFile("downloadtask.json");
	}
	/**
	 * Compares entries case-insensitively and returns at the first match. A missing or unparsable
	 * file, or a non-string entry, gives false.
	 */
	public static synchronized boolean ContainDownloadTask(String book)
	{
		boolean ret = false;
		try
		{
			String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"downloadtask.json");
			if(dataStr!=null)
			{
				JSONArray ja = new JSONArray(dataStr);
				for(int i=0;i<ja.length();i++)
				{
					if(ja.getString(i).equalsIgnoreCase(book))
					{
						return true;
					}
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
		return ret;
	}
	/**
	 * Rebuilds the array without every entry equal to book ignoring case, so duplicate entries all
	 * go at once. When the file is missing, nothing is written.
	 */
	public static synchronized void RemoveDownloadTask(String book)
	{
		try
		{
			String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"downloadtask.json");
			if(dataStr!=null)
			{
				JSONArray ja = new JSONArray(dataStr);
				JSONArray nja = new JSONArray();
				String xs;
				for(int i=0;i<ja.length();i++)
				{
					xs = ja.getString(i);
					if(!xs.equalsIgnoreCase(book))
					{
						nja.put(xs);
					}
				}
				Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
						"downloadtask.json",nja.toString());	
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * Returns the theme style list, never null. If themestyle.json is missing or blank, a
	 * density-specific asset is first copied into it. The text must be an object with a "themes"
	 * array; each missing key in an item takes a fallback value. An empty array, unparsable text,
	 * or any error while building the items replaces the whole result with
	 * PrepareDefaultThemeStyleItems.
	 */
	public static List GetThemeStyleItems()
	{
		List<Config$ThemeStyleItem> result;
		String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"themestyle.json");
		if(dataStr==null||dataStr.trim().length()<1)
		{
			InputStream in = null;
			FileOutputStream out = null;
			try
			{
				String urlstr;
				// Density picks the asset: 213 and 240 use hdpi, 120 and 160 use mdpi, 320 uses
				// xhdpi, and everything else, such as 480, uses xxhdpi. GenerateDefaultParam maps
				// 213 to its default branch instead.
				switch(DeviceInfo.DefaultDisplayMetrics().densityDpi)
				{
				case 240:
				case 213:
				{
					urlstr = "themestyle_hdpi.json";
				}
				break;
				case 160:
				case 120:
					urlstr = "themestyle_mdpi.json";
					break;
				case 320:
					urlstr = "themestyle_xhdpi.json";
					break;
				default:
					urlstr = "themestyle_xxhdpi.json";
					break;
				}
				in = PluginUtilImpl.getInstance().getAssets().open(urlstr);
				// The asset copy is written directly with openFileOutput rather than through
				// WriteText. Later updates of this file come from SaveThemeStyleItems, which does
				// use WriteText.
				out = PluginUtilImpl.getInstance().getApplicationContext().openFileOutput("themestyle.json",Context.MODE_PRIVATE);
				int iLen = in.available();
				// An empty asset leaves dataStr null and an empty themestyle.json. ReadText
				// returns null for it, so the next call tries the copy again.
				if(iLen>0)
				{
					byte[] buffer=new byte[iLen];
					int offset = 0;
					int n;
					while(offset<iLen&&(n=in.read(buffer, offset, iLen-offset))>0) offset += n;
					out.write(buffer);
					out.flush();
					dataStr = new String(buffer);
				}
			}
			catch(Exception e)
			{
				// falls back to the built-in defaults below
			}
			finally
			{
				try
				{
					if(in!=null) in.close();
					if(out!=null) out.close();
				}
				catch(Exception e) {e.printStackTrace();}
			}
		}
		try
		{
			if(dataStr!=null&&dataStr.trim().length()>0)
			{
				JSONObject root = new JSONObject(dataStr);
				// This layout matches what SaveThemeStyleItems writes, so a saved list reads back
				// in the same form.
				JSONArray datas  = root.optJSONArray("themes");
				if(datas!=null&&datas.length()>0)
				{
					result = new ArrayList<Config$ThemeStyleItem>();
					JSONObject itemJo;
					Config$ThemeStyleItem item;
					for(int i=0;i<datas.length();i++)
					{
						item = new Config$ThemeStyleItem();
						// optJSONObject returns null for an entry that is not an object. The
						// optString call below then throws, and the outer catch replaces the whole
						// list with the built-in defaults.
						itemJo = datas.optJSONObject(i);
						item.iName = itemJo.optString("name", "默认");
						item.iType = itemJo.optInt("type", 0);
						item.iReadBg = itemJo.optString("readbg", "羊皮纸");
						item.iTextColor = itemJo.optInt("textcolor", -12435134);
						item.iUseImgbg = itemJo.optBoolean("useimgbg", false);
						item.iImgbgPath = itemJo.optString("imgbgpath", "read_bg1");
						item.iBgColor = itemJo.optInt("bgcolor", -2169865);
						item.iNightReadBg = itemJo.optString("nightreadbg", "默认");
						item.iNightTextColor = itemJo.optInt("nighttextcolor", 0xFF3E403F);
						item.iNightUseImgbg = itemJo.optBoolean("nightuseimgbg", false);
						item.iNightImgbgPath = itemJo.optString("nightimgbgpath", "");
						item.iNightBgColor = itemJo.optInt("nightbgcolor", -16053232);
						item.iReadFont = itemJo.optString("readfont", "默认字体");
						item.iFontPath = itemJo.optString("fontpath", "");
						// Sizes missing from the item fall back to the density defaults. For
						// example, at 480 dpi textsize becomes 46, readinfotextsize 33 and
						// linespace 15.
						item.iTextSize = itemJo.optInt("textsize",(Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_fontheight.ordinal()));
						item.iReadInfoTextSize = itemJo.optInt("readinfotextsize",
								(Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.ordinal()));
						item.iWordSpace = itemJo.optInt("wordspace", 5);
						item.iLineSpace = itemJo.optInt("linespace",(Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_lineheight.ordinal()));
						item.iParaSpaceRate = itemJo.optInt("paraspacerate", 18);
						item.iTopPadding = itemJo.optInt("toppadding", 26);
						item.iBottomPadding = itemJo.optInt("bottompadding", 30);
						item.iLeftPadding = itemJo.optInt("leftpadding", 24);
						item.iRightPadding = itemJo.optInt("rightpadding", 24);
						item.iUnderLine = itemJo.optInt("underline", 0);
						item.iFontScalex = itemJo.optInt("fontscalex", 100);
						item.iFontShadow = itemJo.optBoolean("fontshadow", false);
						item.iFontShadowColor = itemJo.optInt("fontshadowcolor", 0xFFE6E6E6);
						item.iFontShadowXOffset = itemJo.optInt("fontshadowx", 3);
						item.iFontShadowYOffset = itemJo.optInt("fontshadowy", 1);
						item.iFontShadowRadius = itemJo.optInt("fontshadowr", 1);
						item.iNightFontShadow = itemJo.optBoolean("nightfontshadow", false);
						item.iNightFontShadowColor = itemJo.optInt("nightfontshadowcolor", 0xFF000000);
						item.iNightFontShadowXOffset = itemJo.optInt("nightfontshadowx", 3);
						item.iNightFontShadowYOffset = itemJo.optInt("nightfontshadowy", 1);
						item.iNightFontShadowRadius = itemJo.optInt("nightfontshadowr", 1);
						item.iFontBold = itemJo.optBoolean("fontbold", false);
						item.iFontSmooth = itemJo.optBoolean("fontsmooth", true);
						result.add(item);
					}
				}
				else result = PrepareDefaultThemeStyleItems();
			}
			else result = PrepareDefaultThemeStyleItems();
		}
		catch(Exception e) {e.printStackTrace();result = PrepareDefaultThemeStyleItems();}
		return result;
	}
	/**
	 * readttf.json is an array of {name, path} objects. On first use it is created with one
	 * default entry whose path is empty. The method returns maps with name, path and type 0,
	 * skipping entries that are not objects, and returns null on any JSON error. An entry named
	 * "默认" is renamed to "默认字体" and the file is written back, so the rename happens only once.
	 */
	public static List GetReadTtfs()
	{
		String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"readttf.json");
		List<HashMap<String,Object>> resultList=null;
		try
		{
			JSONArray ja = null;
			boolean update = false;
			if(dataStr==null) 
			{
				ja = new JSONArray();
				JSONObject jo = new JSONObject();
				jo.put("name", "默认字体");
				jo.put("path", "");
				ja.put(jo);
				Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
						"readttf.json",ja.toString());
			}
			else ja = new JSONArray(dataStr);
			if(ja!=null&&ja.length()>0)
			{
				resultList=  new ArrayList<HashMap<String,Object>>();
				HashMap<String,Object> o;
				JSONObject jo;
				String name;
				for(int i = 0;i<ja.length();i++)
				{
					jo = ja.optJSONObject(i);
					if(jo==null) continue;
					o = new HashMap<String,Object>();
					// getString throws when name or path is missing. The JSONException is caught
					// below and turns the whole result into null.
					name = jo.getString("name");
					if(name.equalsIgnoreCase("默认"))
					{
						name="默认字体";
						jo.put("name", name);
						update = true;
					}
					o.put("name", name);
					o.put("path", jo.getString("path"));
					o.put("type", 0);
					resultList.add(o);
				}
				if(update)
				{
					Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
							"readttf.json",ja.toString());
				}
			}
		}
		catch(JSONException e) {e.printStackTrace();resultList = null;}
		return resultList;
	}
	/**
	 * Adds a font unless an entry with the same path already exists, compared ignoring case; in
	 * that case it returns true without writing. A missing file is seeded with a default entry
	 * named "默认", which GetReadTtfs later renames. The result is false only on a JSON error, in
	 * which case nothing is written.
	 */
	public static boolean AddReadTtfs(String name,String path)
	{
		boolean result = true;
		String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"readttf.json");
		try
		{
			JSONArray ja;
			if(dataStr==null)
			{
				ja = new JSONArray();
				JSONObject jo = new JSONObject();
				jo.put("name", "默认");
				jo.put("path", "");
				ja.put(jo);
			}
			else
			{
				ja = new JSONArray(dataStr);
				JSONObject jo;
				String name_;
				int i=0;
				for(i=0;i<ja.length();i++)
				{
					jo = ja.getJSONObject(i);
					name_ = jo.getString("path");
					if(name_.equalsIgnoreCase(path))
					{
						Tracer.Log("ttf is already exist");
						return true;
					}
				}
			}
			JSONObject jo = new JSONObject();
			jo.put("name", name);
			jo.put("path", path);
			ja.put(jo);
			Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
					"readttf.json",ja.toString());
		}
		catch(JSONException e)
		{
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Removes the entry at position pos by copying every other entry into a new array. A pos
	 * outside the range rewrites the same list. The result is true whenever the file existed, even
	 * if parsing failed, and false only when the file is missing.
	 */
	public static boolean DeleteReadTtfs(int pos)
	{
		boolean result = false;
		String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"readttf.json");
		if(dataStr!=null)
		{
			try
			{
				JSONArray ja,jan;
				jan = new JSONArray();
				ja = new JSONArray(dataStr);
				for(int i=0;i<ja.length();i++)
				{
					if(i!=pos)
					{
						jan.put(ja.getJSONObject(i));
					}
				}
				Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
						"readttf.json",jan.toString());
			}
			catch(JSONException e) {e.printStackTrace();}
			result = true;
		}
		return result;
	}
	/**
	 * Writes {"version":1,"themes":[...]} to themestyle.json. Each key here must match the key
	 * GetThemeStyleItems reads, or that field falls back to its default on the next load. A null
	 * or empty list writes nothing, and errors are printed and swallowed.
	 */
	public static void SaveThemeStyleItems(List data)
	{
		try
		{
			if(data==null||data.size()<1) return;
			JSONObject rootJo = new JSONObject();
			rootJo.put("version", 1);
			JSONArray itemJa = new JSONArray();
			JSONObject itemJo;
			for(Config$ThemeStyleItem item:(List<Config$ThemeStyleItem>)data)
			{
				itemJo = new JSONObject();
				itemJo.put("name", item.iName);
				itemJo.put("type", item.iType);
				itemJo.put("readbg", item.iReadBg);
				itemJo.put("textcolor", item.iTextColor);
				itemJo.put("useimgbg", item.iUseImgbg);
				itemJo.put("imgbgpath", item.iImgbgPath);
				itemJo.put("bgcolor", item.iBgColor);
				itemJo.put("nightreadbg", item.iNightReadBg);
				itemJo.put("nighttextcolor", item.iNightTextColor);
				itemJo.put("nightuseimgbg", item.iNightUseImgbg);
				itemJo.put("nightimgbgpath", item.iNightImgbgPath);
				itemJo.put("nightbgcolor", item.iNightBgColor);
				itemJo.put("readfont", item.iReadFont);
				itemJo.put("fontpath", item.iFontPath);
				itemJo.put("textsize", item.iTextSize);
				itemJo.put("readinfotextsize", item.iReadInfoTextSize);
				itemJo.put("wordspace", item.iWordSpace);
				itemJo.put("linespace", item.iLineSpace);
				itemJo.put("paraspacerate", item.iParaSpaceRate);
				itemJo.put("toppadding", item.iTopPadding);
				itemJo.put("bottompadding", item.iBottomPadding);
				itemJo.put("leftpadding", item.iLeftPadding);
				itemJo.put("rightpadding", item.iRightPadding);
				itemJo.put("underline", item.iUnderLine);
				itemJo.put("fontscalex", item.iFontScalex);
				itemJo.put("fontshadow", item.iFontShadow);
				itemJo.put("fontshadowcolor", item.iFontShadowColor);
				itemJo.put("fontshadowx", item.iFontShadowXOffset);
				itemJo.put("fontshadowy", item.iFontShadowYOffset);
				itemJo.put("fontshadowr", item.iFontShadowRadius);
				itemJo.put("nightfontshadow", item.iNightFontShadow);
				itemJo.put("nightfontshadowcolor", item.iNightFontShadowColor);
				itemJo.put("nightfontshadowx", item.iNightFontShadowXOffset);
				itemJo.put("nightfontshadowy", item.iNightFontShadowYOffset);
				itemJo.put("nightfontshadowr", item.iNightFontShadowRadius);
				itemJo.put("fontbold", item.iFontBold);
				itemJo.put("fontsmooth", item.iFontSmooth);
				itemJa.put(itemJo);
			}
			rootJo.put("themes", itemJa);
			WriteText(PluginUtilImpl.getInstance().getApplicationContext(),"themestyle.json", rootJo.toString());
		}
		catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * Stores the caller's text in navigationpartdata.json exactly as given, without checking that
	 * it is valid JSON.
	 */
	public static void SaveNavigationPartData(String data)
	{
		Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
				"navigationpartdata.json",data);
	}
	/**
	 * payload must hold DataMeta.MRecBanner items. The JSON keys are the field names, and
	 * GetGloabRecBooksData reads them back.
	 */
	public static void SaveGloabRecBooksData(List payload)
	{
		try
		{
			JSONArray recJa = new JSONArray();
			JSONObject jo; 
			// Each element is cast to DataMeta.MRecBanner. Any other element type throws a
			// ClassCastException, which the catch swallows, and nothing is written.
			for(DataMeta.MRecBanner rb:(List<DataMeta.MRecBanner>)payload)
			{
				jo = new JSONObject();
				jo.put("iAdType", rb.iAdType);
				jo.put("iSubType", rb.iSubType);
				jo.put("iId", rb.iId);
				jo.put("iOrgId", rb.iOrgId);
				jo.put("iName", rb.iName);
				jo.put("iBookCoverUrl", rb.iBookCoverUrl);
				jo.put("iBannerUrl", rb.iBannerUrl);
				jo.put("iAdUrl", rb.iAdUrl);
				jo.put("iRecWord", rb.iRecWord);
				jo.put("iRecDesc", rb.iRecDesc);
				jo.put("iBookStore", rb.iBookStore);
				recJa.put(jo);
			}
			Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
					"banner_rankingbooksdata.json",recJa.toString());
		}
		catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * Rebuilds the banner list from banner_rankingbooksdata.json. It returns null when the file is
	 * missing or unparsable, and an empty list for "[]". Missing keys read as 0 or as the empty
	 * string, through the org.json opt defaults.
	 */
	public static List GetGloabRecBooksData()
	{
		List result = null;
		try
		{
			String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"banner_rankingbooksdata.json");
			if(dataStr!=null)
			{
				result = new ArrayList<DataMeta.MRecBanner>();
				JSONArray recJa = new JSONArray(dataStr);
				JSONObject jo;
				DataMeta.MRecBanner rb;
				for(int i=0;i<recJa.length();i++)
				{
					jo=recJa.getJSONObject(i);
					rb = new DataMeta.MRecBanner();
					rb.iAdType = jo.optInt("iAdType");
					rb.iSubType = jo.optInt("iSubType");
					rb.iId = jo.optLong("iId");
					rb.iOrgId = jo.optLong("iOrgId");
					rb.iName=jo.optString("iName");
					rb.iBookCoverUrl = jo.optString("iBookCoverUrl");
					rb.iBannerUrl = jo.optString("iBannerUrl");
					rb.iAdUrl = jo.optString("iAdUrl");
					rb.iRecWord = jo.optString("iRecWord");
					rb.iRecDesc = jo.optString("iRecDesc");
					rb.iBookStore = jo.optInt("iBookStore");
					result.add(rb);
				}
			}
		}
		catch(Exception e) {e.printStackTrace();result = null;}
		return result;
	}
	/**
	 * Builds the same file name as SaveOnlineContents and GetOnlineContents: filename plus
	 * "_ibe_c1o2n3tent", then "_cnet.json" for type 2, "_open.json" for type 3, and ".json"
	 * otherwise. For example, "abc" with type 3 becomes "abc_ibe_c1o2n3tent_open.json". The three
	 * methods must keep this rule identical.
	 */
	private static void DeleteOnlineContents(String filename,int type)
	{
		filename+="_ibe_c1o2n3tent";
		if(type==2)
			filename+="_cnet.json";
		else if(type==3)
			filename+="_open.json";
		else filename+=".json";
		PluginUtilImpl.getInstance().getApplicationContext().deleteFile(filename);
	}
	/**
	 * Does nothing for a null or empty path. With delsrc set, a path ending in "ibe" removes the
	 * whole folder returned by FileNameParser.GetPath, and any other path removes only that file.
	 * Separately, when CheckFileType returns 4, the cached chapter list named after the parent
	 * folder is deleted for the given type.
	 */
	public static void DeleteReadInfoAndSrcFile(String fullfilename,int type,boolean delsrc)
	{
		if(!TextUtils.isEmpty(fullfilename))
		{
			if(delsrc)
			{
				if(fullfilename.endsWith("ibe"))
					FileRelatedUtil.DeleteFolder(FileNameParser.GetPath(fullfilename));
				else
					new File(fullfilename).delete();
			}
			if(FileRelatedUtil.CheckFileType(fullfilename)==4)
				DeleteOnlineContents(FileNameParser.GetParentPathSimpleName(fullfilename), type);
		}
	}
	/**
	 * With bookmarkId 0 or less, deletes every ordinary bookmark (last_read = 0) of the book whose
	 * file_path equals fullfilename, keeping the resume row. Otherwise it deletes that one row by
	 * id, whatever its kind. Single quotes are doubled for the SQL literal, and a null path
	 * becomes the text "null". The result is false only when an exception was thrown.
	 */
	public static boolean DeleteBookmark(String fullfilename,long bookmarkId)
	{
		boolean ret = true;
		try
		{
			if(bookmarkId<=0)
			{
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
				.execSQL("DELETE FROM BookMarks WHERE book_id = "
						+"(SELECT id FROM Books WHERE file_path = '"
						+String.valueOf(fullfilename).replace("'", "''")+"') AND last_read = 0");
			}
			else
			{
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
				.execSQL("DELETE FROM BookMarks WHERE id = "+bookmarkId);
			}
		}
		catch(Exception e)
		{
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Same rule as the path-based overload, but the book is given by its id, so no path lookup is
	 * needed.
	 */
	public static boolean DeleteBookmark(long bookId,long bookmarkId)
	{
		boolean ret = true;
		try
		{
			if(bookmarkId<=0)
			{
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
				.execSQL("DELETE FROM BookMarks WHERE book_id = "+bookId+" AND last_read = 0");
			}
			else
			{
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
				.execSQL("DELETE FROM BookMarks WHERE id = "+bookmarkId);
			}
		}
		catch(Exception e)
		{
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Deletes the book's bookmarks and then the book row inside one transaction, so either both
	 * deletions apply or neither does. Files are removed only after the transaction body
	 * completed, and a failure while removing files does not change the returned value.
	 */
	public static boolean DeleteReadRecord(long id,String fullfilename,int type,boolean delsrc)
	{
		boolean ret = true;
		SQLiteDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).getDatabase();
		db.beginTransaction();
		try
		{
			db.execSQL("DELETE FROM BookMarks WHERE book_id = "+id);
			db.execSQL("DELETE FROM Books WHERE id = "+id);
			db.setTransactionSuccessful();
		}catch(Exception e)
		{
			ret = false;
			e.printStackTrace();
		}
		finally{db.endTransaction();}
		if(ret)
			try{DeleteReadInfoAndSrcFile(fullfilename, type, delsrc);}catch(Exception e){e.printStackTrace();}
		return ret;
	}
	/**
	 * Replaces the chapter-list file for the book with {contents, bookid, count, type}. Types 1
	 * and 3 store parentname, type 2 leaves it out, and any other type writes an empty contents
	 * array. Entries must be BookMeta.MBookContent objects.
	 */
	public static void SaveOnlineContents(String filename,List contents
			,int allCount,Object bookId,int bookType,int type)
	{
		filename+="_ibe_c1o2n3tent";
		if(type==2)
			filename+="_cnet.json";
		else if(type==3)
			filename+="_open.json";
		else filename+=".json";
		try
		{
			JSONObject jo = new JSONObject();
			// jo has just been created, so optJSONArray finds nothing and a new array is used. The
			// file is therefore replaced, never merged with earlier content.
			JSONArray ja = jo.optJSONArray("contents");
			if(ja==null) ja = new JSONArray();
			if(type==1||type==3)
			{
				JSONObject coJo;
				BookMeta.MBookContent content;
				int q=contents.size();
				for(int i=0;i<q;i++)
				{
					content = (BookMeta.MBookContent)contents.get(i);
					coJo = new JSONObject();
					coJo.put("name", content.iName);
					coJo.put("parentname", content.iParentName);
					coJo.put("url", content.iUrl);
					coJo.put("price", content.iPrice);
					coJo.put("charpternum", content.iCharpterNum);
					coJo.put("charpterid", content.iCharpterId);
					ja.put(coJo);
				}
			}
			else if(type==2)
			{
				JSONObject coJo;
				BookMeta.MBookContent content;
				int q=contents.size();
				for(int i=0;i<q;i++)
				{
					content = (BookMeta.MBookContent)contents.get(i);
					coJo = new JSONObject();
					coJo.put("name", content.iName);
					coJo.put("url", content.iUrl);
					coJo.put("price", content.iPrice);
					coJo.put("charpternum", content.iCharpterNum);
					coJo.put("charpterid", content.iCharpterId);
					ja.put(coJo);
				}
			}
			// Optional header fields are left out when bookId is null, allCount is 0 or less, or
			// bookType is negative. GetOnlineContents then reads 0, null and -1 for them.
			if(bookId!=null) jo.put("bookid", bookId);
			if(allCount>0) jo.put("count", allCount);
			if(bookType>=0) jo.put("type", bookType);
			jo.put("contents", ja);
			Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
					filename,jo.toString());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			Log.d("<iBook_debug>", "SaveTxtContents exception:"+e.getMessage());
		}
	}
	/**
	 * Reads back the file SaveOnlineContents wrote. It returns null when the file is missing,
	 * holds no entries, or fails to parse. metas must have at least three slots: [0] gets count (0
	 * if absent), [1] the raw bookid (possibly null) and [2] type (-1 if absent). metas is filled
	 * only when the list is non-empty.
	 */
	public static List GetOnlineContents(String filename,int type,Object[] metas)
	{
		List<BookMeta.MBookContent> result = null;
		filename+="_ibe_c1o2n3tent";
		if(type==2)
			filename+="_cnet.json";
		else if(type==3)
			filename+="_open.json";
		else filename+=".json";
		String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),
				filename);
		if(dataStr==null) return result;
		try
		{
			JSONObject jo = new JSONObject(dataStr);
			JSONArray ja = jo.optJSONArray("contents");
			if(ja!=null&&ja.length()>0)
			{
				result = new ArrayList<BookMeta.MBookContent>(ja.length());
				JSONObject coJo;
				BookMeta.MBookContent content;
				boolean rewriteChapternum = false;
				for(int i=0;i<ja.length();i++)
				{
					coJo = ja.getJSONObject(i);
					content = new BookMeta.MBookContent();
					content.iName = coJo.getString("name");
					content.iParentName = coJo.optString("parentname");
					content.iUrl = coJo.optString("url");
					content.iPrice = coJo.optString("price");
					if(type==1)
					{
						// For type 1, an entry without charpternum gets its position in the array;
						// for example, the third entry becomes 2. That is then written back. For
						// other types getInt requires the key, and a missing one makes the whole
						// result null.
						if((content.iCharpterNum=coJo.optInt("charpternum",-1))==-1)
						{
							coJo.put("charpternum", i);
							content.iCharpterNum = i;
							rewriteChapternum=true;
						}
					}
					else content.iCharpterNum = coJo.getInt("charpternum");
					content.iCharpterId = coJo.optInt("charpterid",-1);
					result.add(content);
				}
				metas[0] = jo.optInt("count");
				metas[1] = jo.opt("bookid");
				metas[2] = jo.optInt("type",-1);
				// the whole object is written back so the file can still be parsed next time
				if(rewriteChapternum)
					Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
										filename,jo.toString());
			}
		}
		catch(JSONException e) {e.printStackTrace();result = null;}
		return result;
	}
	/**
	 * Turns the cursor's current row into a map whose keys the bookshelf code and
	 * UpdateReadRecord(Map, String[]) share. Every column is read through an opt method with a
	 * fallback value. hasContent adds "content" with a placeholder when that column is empty, and
	 * bookshelfId[0], when given, receives the row's shelf.
	 */
	private static Map PrepareMapFromJson(BooksDatabase$CursorWrapper cr,boolean hasContent,int[] bookshelfId)
	{
		Map bookMap = new HashMap();
		int ck = cr.getColumnIndex("id");
		bookMap.put("uniqueid", cr.optLong(ck, -1));
		ck = cr.getColumnIndex("hasSyn");
		// hasSyn is stored as an integer: 0 maps to false and anything else to true.
		bookMap.put("hasSyn", cr.optInt(ck, 0)==0?false:true);
		ck = cr.getColumnIndex("file_type");
		int filetype = cr.optInt(ck,100);
		// file_type_raw keeps the number as stored. Types 4 and 5 are handled throughout this
		// class as folder-based books, looked up by folder path instead of file name.
		bookMap.put("file_type_raw", filetype);
		ck = cr.getColumnIndex("record_id");
		long rid = cr.optLong(ck,0);
		ck = cr.getColumnIndex("update_version");
		int uver = cr.optInt(ck,0);
		bookMap.put("record_id", rid);
		bookMap.put("update_version", uver);
		String fileFullName = cr.optString(cr.getColumnIndex("file_path"), "");
		FileNameParser fnp = new FileNameParser(fileFullName);
		ck = cr.getColumnIndex("book_name");
		String bookName = cr.optString(ck, "");
		// A stored book_name wins. Otherwise types 4 and 5 show the parent folder's simple name,
		// and other types show FileNameParser.Name() of the path.
		if(bookName.length()>0)
			bookMap.put("file_name",bookName);
		else bookMap.put("file_name",filetype==4||filetype==5?FileNameParser.GetParentPathSimpleName(fileFullName):fnp.Name());
		bookMap.put("file_fullname",fileFullName);
		ck = cr.getColumnIndex("last_read");
		bookMap.put("last_read",cr.optString(ck, ""));
		bookMap.put("check_type",0);
		int charptercount = cr.optInt(cr.getColumnIndex("chapter_count"),0);
		bookMap.put("charptercount", charptercount);
		int currentchapter = cr.optInt(cr.getColumnIndex("current_chapter"),0);
		bookMap.put("current_chapter", currentchapter);
		String mapsize = cr.optString(cr.getColumnIndex("mapsize"),"");
		bookMap.put("mapsize", mapsize);
		ck = cr.getColumnIndex("read_percentage");
		double percent = cr.optDouble(ck,0);
		bookMap.put("read_percentage_raw",percent);
		// The display percentage is rounded half-up to two decimals, while the raw double is kept
		// under read_percentage_raw for UpdateReadRecord. Example: 12.5 with chapter 3 of 40 on a
		// type 4 book gives "12.50%  [3/40章]"; a plain file shows mapsize in the brackets instead.
		BigDecimal bd = new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP);
		if(filetype==4||filetype==5)
		{
			if(charptercount>0&&currentchapter>0)
				bookMap.put("read_percentage",bd.toString()+"%  ["+currentchapter+"/"+charptercount+"章]");
			else bookMap.put("read_percentage",bd.toString()+"%  ["+charptercount+"章]");
		}
		else bookMap.put("read_percentage",bd.toString()+"%  ["+mapsize+"]");	
		ck = cr.getColumnIndex("cover_path");
		bookMap.put("cover_path",cr.optString(ck, ""));
		ck = cr.getColumnIndex("cover_type");
		bookMap.put("cover_type",cr.optInt(ck,1));
		ck = cr.getColumnIndex("bid");
		bookMap.put("bookid",cr.optString(ck,"-1"));
		ck = cr.getColumnIndex("uniform_id");
		bookMap.put("uniform_id",cr.optLong(ck,-1));
		ck = cr.getColumnIndex("onlinetype");
		bookMap.put("onlinetype",cr.optInt(ck,0));
		ck = cr.getColumnIndex("havenew");
		bookMap.put("havenew",cr.optInt(ck,0)==0?false:true);
		ck = cr.getColumnIndex("colorful_cover");
		// When the column is empty, a new random index from 0 to 8 is drawn every time the map is
		// built, so the colour can differ between loads until a value is stored.
		bookMap.put("colorfulcover", cr.optInt(ck,Config.RandomColorfulCover()));
		
		// A missing shelf defaults to Integer.MAX_VALUE, and MAX_VALUE - 1 is folded into
		// MAX_VALUE. Only books on that shelf keep their stored top value; every other shelf
		// reports 0.
		int shelf = cr.optInt(cr.getColumnIndex("bookshelf_id"),Integer.MAX_VALUE);
		if(shelf==Integer.MAX_VALUE-1) shelf = Integer.MAX_VALUE;
		if(shelf==Integer.MAX_VALUE)
			bookMap.put("top", cr.optInt(cr.getColumnIndex("top"),0));
		else bookMap.put("top", 0);
		if(bookshelfId!=null)
			bookshelfId[0]=shelf;
		ck = cr.getColumnIndex("author");
		bookMap.put("author", cr.optString(ck, ""));
		ck = cr.getColumnIndex("category");
		bookMap.put("category", cr.optString(ck, ""));
		ck = cr.getColumnIndex("status");
		bookMap.put("status", cr.optString(ck, ""));
		ck = cr.getColumnIndex("wordcount");
		bookMap.put("wordcount", cr.optString(ck, ""));
		ck = cr.getColumnIndex("intro");
		// intro is put only when the column is non-null, so readers of the map must handle an
		// absent key.
		String intro = cr.optString(ck,null);
		if(intro!=null)
			bookMap.put("intro", intro);
		if(hasContent)
		{
			ck = cr.getColumnIndex("content");
			bookMap.put("content", cr.optString(ck,"您还未开始阅读本书~~"));
		}
		ck = cr.getColumnIndex("encrypt_key");
		bookMap.put("encrypt_key", cr.optString(ck, ""));
		return bookMap;
	}
	/**
	 * Clears the list and reloads every shelf ordered by idx, then makes sure a shelf with id
	 * Integer.MAX_VALUE exists. An empty table gets one such shelf at idx 0. Otherwise, when it is
	 * absent, it is inserted at the front with an idx one below the first shelf's; for example, a
	 * first idx of 0 gives -1, so ORDER BY idx keeps it first on the next load.
	 */
	public static void getAllBookshelfs(List bookshelfs)
	{
		bookshelfs.clear();
		boolean hasloc = false;
		Config$BookshelfItem item;
		BooksDatabase$CursorWrapper cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
		.query("SELECT id, name, visible, idx FROM BookShelves ORDER BY idx",null);
		while(cr.moveToNext())
		{
			item = new Config$BookshelfItem();
			item.iId = cr.getInt(0);
			item.iName = cr.optString(1, "");
			// A null visible column counts as visible, because the fallback is 1.
			item.iVisible = cr.optInt(2,1) !=0;
			item.iIndex = cr.getInt(3);
			if(item.iId==Integer.MAX_VALUE)
				hasloc = true;
			bookshelfs.add(item);
		}
		cr.close();
		if(bookshelfs.size()<=0)
		{
			List cv = new ArrayList();
			item = new Config$BookshelfItem();
			item.iName = "最近阅读";
			item.iId = Integer.MAX_VALUE;
			bookshelfs.add(item);
			ContentValues iv = new ContentValues();
			iv.put("id", item.iId);
			iv.put("name",item.iName);
			iv.put("visible",item.iVisible);
			iv.put("idx",0);
			cv.add(iv);
			BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
			.batchInsert("BookShelves", cv);
		}
		else if(!hasloc)
		{
			item = new Config$BookshelfItem();
			item.iName = "网络书架";
			item.iId = Integer.MAX_VALUE;
			bookshelfs.add(0,item);
			ContentValues iv = new ContentValues();
			iv.put("id", item.iId);
			iv.put("name",item.iName);
			iv.put("visible",item.iVisible);
			iv.put("idx",((Config$BookshelfItem)bookshelfs.get(1)).iIndex-1);
			BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
			.insert("BookShelves", iv);
		}
	}
	/**
	 * Returns the ordinary bookmarks (last_read = 0) of a book as Config's BookMark objects. It
	 * returns null, never an empty list, when there are none or when the query fails.
	 */
	public static List getBookmarkData(long bookId)
	{
		List result = null;
		try
		{
			BooksDatabase$CursorWrapper cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
			.query("SELECT id, percent, content, pos, offset, chapter_name, time FROM BookMarks WHERE last_read = 0 AND book_id = "+bookId, null);
			if(cr.getCount()>0)
			{
				result = new ArrayList();
				ReadParam$BookMark bm;
				while(cr.moveToNext())
				{
					bm = new ReadParam$BookMark();
					bm.iBookId = bookId;
					bm.iId = cr.getLong(0);
					bm.iPercent=cr.getDouble(1);
					bm.iName = cr.optString(2,"");
					bm.iPos = cr.getInt(3);
					bm.iOffset = cr.getInt(4);
					bm.iCharpterName = cr.optString(5, null);
					bm.iTimeStr = cr.optString(6, null);
					result.add(bm);
				}
			}
			cr.close();
		}
		catch(Exception e) {e.printStackTrace();result = null;}
		return result;
	}
	/**
	 * bookshelf must already hold Config$BookshelfItem objects, for example from getAllBookshelfs.
	 * Each book is appended to the iItems of the shelf with the same id, and books on an unknown
	 * shelf go to the first shelf. Existing iItems are not cleared, so a second call adds every
	 * book again.
	 */
	public static void getBookshelfAllData(List bookshelf)
	{
		try
		{
			int[] bookshelfId = new int[] {-1};
			BooksDatabase$CursorWrapper cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
			.query("SELECT *, (SELECT B.[content] FROM BookMarks AS B WHERE B.[book_id]="
			+"A.[id]) AS content FROM Books AS A ORDER BY top DESC, last_read DESC",null);
			Map bookMap;
			List<Map> books;
			while(cr.moveToNext())
			{
				bookMap = PrepareMapFromJson(cr,true,bookshelfId);
				books=FindBookshelfListByIndex(bookshelf, bookshelfId[0]);
				books.add(bookMap);
			}
			cr.close();
		}
		catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * Types 4 and 5 match books whose file_path starts with the folder path; other types match
	 * paths ending in the file's name and extension, so the same name in another folder finds the
	 * same record. Only the first row is used, and -1 is returned when nothing matches or an error
	 * occurs.
	 */
	public static long getBookIdByFilePath(String fullfilename,int filetype,int[] bookshelfid)
	{
		long result = -1;
		try
		{
			BooksDatabase$CursorWrapper cr;
			if(filetype==4||filetype==5)
			{
				String filePath = FileNameParser.GetPath(fullfilename);
				cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
					.query("SELECT id, hasSyn FROM Books WHERE file_path LIKE '"+String.valueOf(filePath).replace("'", "''")+"%'", null);			
			}
			else
			{
				String fileName = new FileNameParser(fullfilename).NameAndExt();
				cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
				.query("SELECT id, hasSyn FROM Books WHERE file_path LIKE '%"+String.valueOf(fileName).replace("'", "''")+"'", null);
			}
			if(cr!=null)
			{
				if(cr.moveToNext()) 
				{
					result = cr.optLong(0, -1);
					if(bookshelfid!=null)
					{
						bookshelfid[0] = cr.getInt(1);
					}
				}
				cr.close();
			}
		}
		catch(Exception e) {e.printStackTrace();}
		return result;
	}
	/**
	 * Uses the same path matching as getBookIdByFilePath but returns the whole row as a map
	 * without the content key. It returns null when nothing matches or the query fails.
	 */
	public static Map getBookInfoByFilePath(String fullfilename,int filetype)
	{
		Map result = null;
		BooksDatabase$CursorWrapper cr;
		if(filetype==4||filetype==5)
		{
			try
			{
				String filePath = FileNameParser.GetPath(fullfilename);
				cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
					.query("SELECT * FROM Books WHERE file_path LIKE '"+String.valueOf(filePath).replace("'", "''")+"%'", null);			
			}
			catch(Exception e) {e.printStackTrace();return result;}		
		}
		else
		{
			try
			{
				String fileName = new FileNameParser(fullfilename).NameAndExt();
				cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
					.query("SELECT * FROM Books WHERE file_path LIKE '%"+String.valueOf(fileName).replace("'", "''")+"'", null);
			}		
			catch(Exception e) {e.printStackTrace();return result;}
		}
		try
		{
			if(cr!=null)
			{
				if(cr.moveToNext()) 
					result = PrepareMapFromJson(cr,false,null);
				cr.close();
			}
		}
		catch(Exception e) {e.printStackTrace();}
		return result;
	}
	/**
	 * Result layout: [0] shelf id of the row (-10 when never set, -1 after an exception), [1]
	 * stays -1, and [2] the book id. A bookId of 0 or less, or an id with no row, hands the work
	 * to the path-based private overload. A found row is refreshed with the new path, name,
	 * progress and a last_read timestamp.
	 */
	public static long[] AddReadRecord(long bookId,ClassMeta$MBookshelfSaveData bssd,BookMeta.MBookSimpleInfo bsi)
	{
		if(bookId<=0)
		{
			return AddReadRecord(bssd,bsi);
		}
		long[] result = new long[]{-10,-1,-1};
		try
		{
			boolean findBook = false;
			result[2]=bookId;
			BooksDatabase$CursorWrapper cr;
			cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
					.query("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE id = "+bookId, null);
			String coverPath = null;
			if(cr.moveToNext()) 
			{
				findBook = true;
				result[0] = cr.getInt(1);
				coverPath = cr.optString(3, "");
			}
			cr.close();
			if(!findBook)
			{
				result = AddReadRecord(bssd,bsi);
			}
			else
			{				
				ContentValues cv = new ContentValues();
				cv.put("file_path",bssd.iFileName);
				cv.put("book_name",bsi.iName);
				// Format type 4 is never written into an existing row, so such a book keeps its
				// stored file_type.
				if(bssd.iFileFormatType!=4)
				{
					cv.put("file_type",bssd.iFileFormatType);
				}
				Time now = new Time();
				now.setToNow();
				cv.put("last_read",now.format("%Y-%m-%d %H:%M:%S"));
				cv.put("read_percentage",bssd.iPercent);
				cv.put("chapter_count",bsi.iCharpterCount);
				cv.put("current_chapter", bssd.iCurrentChapter);
				cv.put("mapsize", bssd.iMapSize);
				// iForceSave overwrites the stored metadata and cover. It also sets coverPath, so
				// the empty-cover fallback below does not replace that thumbnail.
				if(bssd.iForceSave)
				{
					cv.put("author", bsi.iAuthor);
					cv.put("category", bsi.iCategory);
					cv.put("status", bsi.iStatus);
					cv.put("wordcount", bsi.iWordCount);
					cv.put("intro", bsi.iIntro!=null?bsi.iIntro:"");
					cv.put("cover_path", bsi.iThumb);
					cv.put("cover_type", 1);
					coverPath = bsi.iThumb;
				}
				// Fills in a cover only when none is stored: the book's thumbnail if there is one,
				// otherwise the path from GeneralUtil.getCoverPath.
				if(coverPath==null||coverPath.length()<=0)
				{
					if(bsi.iThumb!=null&&bsi.iThumb.length()>0)
					{
						cv.put("cover_path", bsi.iThumb);
					}
					else
					{
						cv.put("cover_path", GeneralUtil.getCoverPath(bssd.iFileName));
					}
				}
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("Books", cv, "id = ?", new String[]{String.valueOf(bookId)});
			}
		}catch(Exception e) {result[0] = -1;e.printStackTrace();}
		return result;
	}
	/**
	 * In this overload extra[0] is read as the Integer shelf id and extra[3] as the Integer page
	 * count, as in the private overload's layout. When the call falls through to the private
	 * overload, the same extra array is passed on unchanged.
	 */
	public static long[] AddReadRecord(long bookId,String fullfilename,String bookName,int fileType,double percentage,String mapsize
			,String coverPath,boolean updateBookshelfId,boolean updateCoverPath,Object ...extra)
	{
		if(bookId<=0)
		{
			return AddReadRecord(fullfilename,bookName,fileType,percentage,mapsize,
					coverPath,updateBookshelfId,updateCoverPath,extra);
		}
		long[] result = new long[]{-10,-1,-1};
		int bookshelfId = -1;
		int allPages=-1;
		if(extra.length>=1)
			bookshelfId = (Integer) extra[0];
		// With fewer than four extras, allPages stays -1 and chapter_count is left untouched in
		// the update.
		if(extra.length>=4)
			allPages=(Integer)extra[3];
		try
		{
			result[2]=bookId;
			BooksDatabase$CursorWrapper cr;
			cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
					.query("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE id = "+bookId, null);
			boolean findBook = false;
			String old_coverPath = null;
			if(cr.moveToNext()) 
			{
				findBook = true;
				result[0] = cr.getInt(1);
				old_coverPath = cr.optString(3, "");
			}
			cr.close();
			if(!findBook)
			{
				result = AddReadRecord(fullfilename,bookName,fileType,percentage,mapsize,
						coverPath,updateBookshelfId,updateCoverPath,extra);
			}
			else
			{				
				ContentValues cv = new ContentValues();
				cv.put("file_path",fullfilename);
				cv.put("book_name",bookName);
				if(fileType!=4)
				{
					cv.put("file_type",fileType);
				}
				Time now = new Time();
				now.setToNow();
				cv.put("last_read",now.format("%Y-%m-%d %H:%M:%S"));
				cv.put("read_percentage",percentage);
				// chapter_count is only overwritten with a positive count.
				if(allPages>0) cv.put("chapter_count",allPages);
				if(old_coverPath==null||old_coverPath.length()<=0)
				{
					if(coverPath!=null&&coverPath.length()>0)
					{
						cv.put("cover_path", coverPath);
					}
					else
					{
						cv.put("cover_path", GeneralUtil.getCoverPath(fullfilename));
					}
				}
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("Books", cv, "id = ?", new String[]{String.valueOf(bookId)});
			}
		}catch(Exception e) {result[0] = -1;e.printStackTrace();}
		return result;
	}
	/**
	 * extra layout: [0] Integer shelf, [1] book id object stored as text, [2] Long uniform id, [3]
	 * Integer page count, [4] Integer online type. These casts run before the try block, so a
	 * wrong type throws a ClassCastException out of this method. The book is looked up by path,
	 * then either inserted, refreshed, or returned unchanged.
	 */
	private static long[] AddReadRecord(String fullfilename,String bookName,int fileType,double percentage,String mapsize
			,String coverPath,boolean updateBookshelfId,boolean updateCoverPath,Object ...extra)
	{
		long[] result = new long[]{-10,-1,-1};
		int bookshelfId = -1;
		Object bookidObj = null;
		long uniform_id = -1;
		int allPages = -1;
		int onlinetype = 0;
		if(extra.length>=1)
			bookshelfId = (Integer) extra[0];
		if(extra.length>=2)
			bookidObj = extra[1];
		if(extra.length>=3)
			uniform_id = (Long)extra[2];
		if(extra.length>=4)
			allPages = (Integer)extra[3];
		if(extra.length>=5)
			onlinetype = (Integer) extra[4];	
		try
		{
			boolean findBook = false;
			BooksDatabase$CursorWrapper cr;
			String loc_FileName;
			// Folder-based types 4 and 5 are looked up by folder prefix. For other types the name
			// and extension are used, and an empty bookName is replaced with FileNameParser.Name()
			// of the path.
			if(fileType==4||fileType==5)
				loc_FileName="";
			else
			{
				if(bookName==null||bookName.length()<=0)
				{
					FileNameParser fnp = new FileNameParser(fullfilename);
					bookName = fnp.Name();
					loc_FileName = fnp.NameAndExt();
				}
				else loc_FileName = new FileNameParser(fullfilename).NameAndExt();
			}
			String old_coverPath = null;
			if(fileType==4||fileType==5)
			{
				String filePath = FileNameParser.GetPath(fullfilename);
				cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
					.query("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE file_path LIKE '"+String.valueOf(filePath).replace("'", "''")+"%'", null);
			}
			else
			{
				cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
						.query("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE file_path LIKE '%"
								+String.valueOf(loc_FileName).replace("'", "''")+"'", null);
			}
			if(cr.moveToNext()) 
			{
				findBook = true;
				result[2] = cr.getLong(0);
				result[0] = cr.getInt(1);
				old_coverPath = cr.optString(3, "");
				// an existing record is only refreshed when asked to
				if(!updateBookshelfId)
				{
					cr.close();
					return result;
				}
			}
			cr.close();
			if(!findBook)
			{
				int defaultShelfId;
				// The shelf for a new row is the given one unless it is -1 or Integer.MIN_VALUE.
				// In that case shelf 0 is used if it exists, otherwise Integer.MAX_VALUE.
				if(bookshelfId!=-1&&bookshelfId!=Integer.MIN_VALUE)
					defaultShelfId = bookshelfId;
				else
				{
					cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
					.query("SELECT id FROM BookShelves WHERE id = 0", null);
					boolean exsits = false;
					if(cr.moveToNext()) exsits=true;
					cr.close();
					if(exsits)
						defaultShelfId = 0;
					else defaultShelfId = Integer.MAX_VALUE;
				}
				ContentValues cv = new ContentValues();
				if(result[1]==-1)
				{
					// result[0] is set only when the shelf was defaulted. With an explicit shelf
					// it keeps its -10 start value while bookshelf_id still gets the given shelf.
					if(bookshelfId==Integer.MIN_VALUE||bookshelfId==-1)
					{
						bookshelfId = defaultShelfId;
						result[0] = bookshelfId;
					}
					cv.put("bookshelf_id", bookshelfId);
				}
				cv.put("file_type", fileType);
				cv.put("file_path", fullfilename);
				cv.put("book_name", bookName);
				cv.put("mapsize", mapsize);
				cv.put("read_percentage",percentage);
				if(bookidObj!=null) 
					cv.put("bid", String.valueOf(bookidObj));
				cv.put("uniform_id", uniform_id);
				cv.put("chapter_count",allPages);
				cv.put("onlinetype", onlinetype);
				// A new row gets a random colour index from 0 to 8, so PrepareMapFromJson finds a
				// stored value for it later.
				cv.put("colorful_cover", Config.RandomColorfulCover());
				if(coverPath!=null&&coverPath.length()>0)
				{
					cv.put("cover_path", coverPath);
				}
				else
				{
					cv.put("cover_path", GeneralUtil.getCoverPath(fullfilename));
				}
				// result[2] receives whatever BooksDatabase.insert returns for the new row.
				long insertRet=BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
				.insert("Books", cv);
				result[2]=insertRet;
			}
			else
			{				
				// Refreshing a found row uses the same rules as the id-based overload: format type
				// 4 is not written, and a cover is filled in only when none is stored.
				ContentValues cv = new ContentValues();
				cv.put("file_path",fullfilename);
				cv.put("book_name",bookName);
				if(fileType!=4)
					cv.put("file_type",fileType);
				Time now = new Time();
				now.setToNow();
				cv.put("last_read",now.format("%Y-%m-%d %H:%M:%S"));
				cv.put("read_percentage",percentage);
				if(allPages>0) cv.put("chapter_count",allPages);
				if(old_coverPath==null||old_coverPath.length()<=0)
				{
					if(coverPath!=null&&coverPath.length()>0)
					{
						cv.put("cover_path", coverPath);
					}
					else
					{
						cv.put("cover_path", GeneralUtil.getCoverPath(fullfilename));
					}
				}
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("Books", cv, "id = ?", new String[]{""+result[2]});
			}
		}catch(Exception e) {result[0] = -1;e.printStackTrace();}
		return result;
	}
	/**
	 * Same flow as the other private overload, with the inputs taken from bssd and bsi;
	 * bssd.iFromOpened plays the role of updateBookshelfId. When bsi.iName is empty it is
	 * overwritten with the file name, so the caller's object changes.
	 */
	private static long[] AddReadRecord(ClassMeta$MBookshelfSaveData bssd,BookMeta.MBookSimpleInfo bsi)
	{
		long[] result = new long[]{-10,-1,-1};
		int bookshelfId = bssd.iBookshelfId;
		int allPages = bsi.iCharpterCount;
		int onlinetype = bssd.iOnlineType;	
		try
		{
			boolean findBook = false;
			BooksDatabase$CursorWrapper cr;
			String loc_FileName;
			if(bssd.iFileFormatType==4||bssd.iFileFormatType==5)
				loc_FileName="";
			else
			{
				if(bsi.iName==null||bsi.iName.length()<=0)
				{
					FileNameParser fnp = new FileNameParser(bssd.iFileName);
					bsi.iName = fnp.Name();
					loc_FileName = fnp.NameAndExt();
				}
				else loc_FileName = new FileNameParser(bssd.iFileName).NameAndExt();
			}
			String old_coverPath = null;
			if(bssd.iFileFormatType==4||bssd.iFileFormatType==5)
			{
				String filePath = FileNameParser.GetPath(bssd.iFileName);
				cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
					.query("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE file_path LIKE '"+String.valueOf(filePath).replace("'", "''")+"%'", null);
			}
			else
			{
				cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
						.query("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE file_path LIKE '%"
								+String.valueOf(loc_FileName).replace("'", "''")+"'", null);
			}
			if(cr.moveToNext()) 
			{
				findBook = true;
				result[2] = cr.getLong(0);
				result[0] = cr.getInt(1);
				old_coverPath = cr.optString(3, "");
				// an existing record is only refreshed when the book was opened
				if(!bssd.iFromOpened)
				{
					cr.close();
					return result;
				}
			}
			cr.close();
			if(!findBook)
			{
				int defaultShelfId;
				if(bookshelfId!=-1&&bookshelfId!=Integer.MIN_VALUE)
					defaultShelfId = bookshelfId;
				else
				{
					cr = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
					.query("SELECT id FROM BookShelves WHERE id = 0", null);
					boolean exsits = false;
					if(cr.moveToNext()) exsits=true;
					cr.close();
					if(exsits)
						defaultShelfId = 0;
					else defaultShelfId = Integer.MAX_VALUE;
				}
				ContentValues cv = new ContentValues();
				if(result[1]==-1)
				{
					if(bookshelfId==Integer.MIN_VALUE||bookshelfId==-1)
					{
						bookshelfId = defaultShelfId;
						result[0] = bookshelfId;
					}
					cv.put("bookshelf_id", bookshelfId);
				}
				cv.put("file_type", bssd.iFileFormatType);
				cv.put("file_path", bssd.iFileName);
				cv.put("book_name", bsi.iName);
				cv.put("mapsize", bssd.iMapSize);
				cv.put("read_percentage",bssd.iPercent);
				cv.put("chapter_count",allPages);
				cv.put("current_chapter", bssd.iCurrentChapter);
				cv.put("onlinetype", onlinetype);
				cv.put("colorful_cover", Config.RandomColorfulCover());
				// bid is stored as the text of bsi.iId, matching the string form that
				// PrepareMapFromJson reads back under "bookid".
				cv.put("bid", String.valueOf(bsi.iId));
				cv.put("uniform_id", bsi.iOrgId);
				cv.put("author", bsi.iAuthor);
				cv.put("category", bsi.iCategory);
				cv.put("status", bsi.iStatus);
				cv.put("wordcount", bsi.iWordCount);
				cv.put("intro", bsi.iIntro);
				if(bsi.iThumb!=null&&bsi.iThumb.length()>0)
				{
					cv.put("cover_path", bsi.iThumb);
				}
				else
				{
					cv.put("cover_path", GeneralUtil.getCoverPath(bssd.iFileName));
				}
				cv.put("encrypt_key", bsi.iEncryptKey);
				result[2]=BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("Books", cv);
			}
			else
			{				
				ContentValues cv = new ContentValues();
				cv.put("file_path",bssd.iFileName);
				cv.put("book_name",bsi.iName);
				if(bssd.iFileFormatType!=4)
					cv.put("file_type",bssd.iFileFormatType);
				Time now = new Time();
				now.setToNow();
				cv.put("last_read",now.format("%Y-%m-%d %H:%M:%S"));
				cv.put("read_percentage",bssd.iPercent);
				cv.put("chapter_count",allPages);
				cv.put("current_chapter", bssd.iCurrentChapter);
				if(bssd.iForceSave)
				{
					cv.put("author", bsi.iAuthor);
					cv.put("category", bsi.iCategory);
					cv.put("status", bsi.iStatus);
					cv.put("wordcount", bsi.iWordCount);
					cv.put("intro", bsi.iIntro);
					cv.put("cover_path", bsi.iThumb);
					cv.put("cover_type", 1);
					old_coverPath=bsi.iThumb;
				}
				if(old_coverPath==null||old_coverPath.length()<=0)
				{
					if(bsi.iThumb!=null&&bsi.iThumb.length()>0)
						cv.put("cover_path", bsi.iThumb);
					else
						cv.put("cover_path", GeneralUtil.getCoverPath(bssd.iFileName));
				}
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("Books", cv, "id = ?", new String[]{""+result[2]});
			}
		}catch(Exception e) {result[0] = -1;e.printStackTrace();}
		return result;
	}
	/**
	 * Sets the pin value that the bookshelf queries sort on with ORDER BY top DESC.
	 * PrepareMapFromJson reports it only for books on the Integer.MAX_VALUE shelf.
	 */
	public static void UpdateReadRecord(long bookid,int top)
	{
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("top", top);
			BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
			.update("Books", cv, "id = ?", new String[]{String.valueOf(bookid)});
		}
		catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * cover_type is always written, while cover_path is written only when non-null, so passing
	 * null changes the type and keeps the stored path.
	 */
	public static void UpdateReadRecord(long bookid,int cover_type,String cover_path)
	{
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("cover_type", cover_type);
			if(cover_path!=null)
				cv.put("cover_path", cover_path);
			BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
			.update("Books", cv, "id = ?", new String[]{String.valueOf(bookid)});
		}
		catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * Writes back selected map values, named by their map keys, to their columns:
	 * read_percentage_raw goes to read_percentage, charptercount to chapter_count, havenew to 0 or
	 * 1, and update_version and record_id as they are. Unknown names are ignored. uniqueid must
	 * hold a Long, and every value must have the type cast here, or the exception is printed and
	 * nothing is updated.
	 */
	public static void UpdateReadRecord(Map bookshelfData,String[] values)
	{
		try
		{
			long uniqueid=(Long)bookshelfData.get("uniqueid");
			ContentValues cv = new ContentValues();
			for(String v:values)
			{
				if(v.equals("read_percentage_raw"))
				{
					cv.put("read_percentage", (Double)bookshelfData.get(v));
				}
				else if(v.equals("charptercount"))
				{
					cv.put("chapter_count", (Integer)bookshelfData.get(v));
				}	
				else if(v.equals("havenew"))
				{
					cv.put("havenew", ((Boolean)bookshelfData.get(v))?1:0);
				}
				else if(v.equals("update_version"))
				{
					cv.put("update_version", (Integer)bookshelfData.get(v));
				}
				else if(v.equals("record_id"))
				{
					cv.put("record_id", (Long)bookshelfData.get(v));
				}
			}
			BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
			.update("Books", cv, "id = ?", new String[]{String.valueOf(uniqueid)});
		}
		catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Matches shelves by iId, not by position. With no match it returns the first shelf's list, so
	 * the list must not be empty, or get(0) throws.
	 */
	private static List FindBookshelfListByIndex(List bookshelf,int index)
	{
		for(int i=0;i<bookshelf.size();i++)
		{
			Config$BookshelfItem bookshelfItem = (Config$BookshelfItem)bookshelf.get(i);
			if(bookshelfItem.iId==index)
				return bookshelfItem.iItems;
		}
		return ((Config$BookshelfItem)bookshelf.get(0)).iItems;
	}
	/**
	 * nextInt(9) gives one of nine values, 0 through 8.
	 */
	public static int RandomColorfulCover()
	{
		return gRandom.nextInt(9);
	}
	/**
	 * Returns the reading themes as maps with textcolor, sys, usebgcolor, then bgcolor or bgimage,
	 * and name. It returns null on a JSON error. A readtheme.json without the "version_14" marker
	 * is migrated first: the leading user entries (sys false) are kept, the built-in themes from
	 * InitReadTheme are appended, and the result is saved. A missing or blank file is replaced by
	 * the built-ins.
	 */
	public static List GetReadThemes()
	{
		List resultList=null;
		try
		{
			String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"readtheme.json");
			if(dataStr!=null&&!dataStr.contains("\"version_14\""))
			{
				JSONArray ja = new JSONArray(dataStr);
				if(ja!=null&&ja.length()>0)
				{
					JSONArray userJa = new JSONArray();
					int l = ja.length(),i=0;
					JSONObject jo;
					for(i=0;i<l;i++)
					{
						jo = ja.optJSONObject(i);
						// A missing sys flag counts as built-in, and the first built-in entry ends
						// the copy. User themes are therefore kept only while they come before
						// every built-in one, which is the order AddCustomTheme produces.
						if(jo.optBoolean("sys", true))
							break;
						userJa.put(jo);
					}
					ja = userJa;
					JSONArray tja = new JSONArray(InitReadTheme());
					for(i=0;i<tja.length();i++)
						ja.put(tja.getJSONObject(i));
					dataStr = ja.toString();
					Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),"readtheme.json", dataStr);
				}
				else {dataStr = null;}
			}
			if(StringUtil.isBlank(dataStr))
			{
				dataStr = InitReadTheme();
			}
			
			JSONArray ja = new JSONArray(dataStr);
			resultList=new ArrayList();
			for(int i=0;i<ja.length();i++)
			{
				JSONObject jo = ja.optJSONObject(i);
				if(jo==null) continue;
				Map item = new HashMap();
				// getInt and getBoolean throw when textcolor or usebgcolor is missing, and the
				// catch then makes the whole result null.
				item.put("textcolor", jo.getInt("textcolor"));
				boolean sys = jo.optBoolean("sys", true);
				item.put("sys", sys);
				boolean usebgcolor = jo.getBoolean("usebgcolor");
				item.put("usebgcolor", usebgcolor);
				if(usebgcolor)
				{
					item.put("bgcolor", jo.getInt("bgcolor"));
				}
				else
				{
					String imageName = jo.getString("bgimage");
					// A bgimage containing '/' is treated as a file path and skipped if that file
					// does not exist. Any other value must name a drawable in the plugin's
					// resources, and an identifier of 0 skips it. Skipped entries shift list
					// positions away from the file positions that DeleteCustomTheme takes.
					if(imageName.indexOf('/')!=-1)
					{
						if(!new File(imageName).exists()) continue;
					}
					else if(PluginUtilImpl.getInstance().getResources().getIdentifier(imageName, "drawable", PluginUtilImpl.getInstance().iPackageName)==0) continue;
					item.put("bgimage", imageName);
				}
				item.put("name", jo.optString("name", ""));				
				resultList.add(item);
			}
		}
		catch(JSONException e) {e.printStackTrace();resultList = null;}
		return resultList;
	}
	/**
	 * Removes the entry at a position in the file's array, built-in or not, by copying all other
	 * entries. An out-of-range index rewrites the same list. The result is true when the rewrite
	 * ran and false on a JSON error.
	 */
	public static boolean DeleteCustomTheme(int index)
	{
		boolean ret = false;
		String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"readtheme.json");
		try
		{
			JSONArray ja = new JSONArray(dataStr);
			JSONArray naja = new JSONArray();
			for(int i=0;i<ja.length();i++)
				if(i!=index)
					naja.put(ja.getJSONObject(i));
			Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
					"readtheme.json",naja.toString());
			ret = true;
		}
		catch(JSONException e) {e.printStackTrace();}
		return ret;
	}
	/**
	 * Puts the new theme, marked sys false, in front of all existing entries, so user themes lead
	 * the array as GetReadThemes' migration expects. A missing file is first filled by
	 * InitReadTheme, so the "version_14" marker is still in the text that is written.
	 */
	public static boolean AddCustomTheme(int textColor,boolean usebgcolor
			,int bgColor,String imgName,String themeName,boolean...sys)
	{
		boolean ret = false;
		String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(),"readtheme.json");
		try
		{
			if(dataStr==null) dataStr = InitReadTheme();
			JSONArray ja = new JSONArray(dataStr);
			JSONArray naja = new JSONArray();
			JSONObject jo = new JSONObject();
			jo.put("sys",false);
			jo.put("textcolor", textColor);
			jo.put("usebgcolor", usebgcolor);
			if(themeName!=null)
				jo.put("name", themeName);
			if(usebgcolor) jo.put("bgcolor", bgColor);
			else jo.put("bgimage", imgName);
			naja.put(jo);
			for(int i=0;i<ja.length();i++)
				naja.put(ja.getJSONObject(i));
			Config.WriteText(PluginUtilImpl.getInstance().getApplicationContext(),
					"readtheme.json",naja.toString());
			ret = true;
		}
		catch(JSONException e) {e.printStackTrace();}
		return ret;
	}
	public static List PrepareDefaultThemeStyleItems()
	{
		List<Config$ThemeStyleItem> drawThemeStyleItems = new ArrayList<Config$ThemeStyleItem>();
		//类型0
		Config$ThemeStyleItem drawThemeStyleItem = new Config$ThemeStyleItem();
		drawThemeStyleItem.iName="默认";
		drawThemeStyleItem.iType=0;
		drawThemeStyleItem.iReadBg="羊皮纸";
		drawThemeStyleItem.iTextColor=0xFF1a1a1a;
		drawThemeStyleItem.iUseImgbg=true;
		drawThemeStyleItem.iImgbgPath="read_bg1";
		drawThemeStyleItem.iBgColor=-2169865;
		drawThemeStyleItem.iNightReadBg="默认";
		drawThemeStyleItem.iNightTextColor=-12697537;
		drawThemeStyleItem.iNightUseImgbg=false;
		drawThemeStyleItem.iNightImgbgPath="";
		drawThemeStyleItem.iNightBgColor=-16053232;
		drawThemeStyleItem.iReadFont="默认字体";
		drawThemeStyleItem.iFontPath="";
		drawThemeStyleItem.iTextSize = (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_fontheight.ordinal());
		drawThemeStyleItem.iReadInfoTextSize = (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.ordinal());
		drawThemeStyleItem.iWordSpace=0;
		drawThemeStyleItem.iLineSpace= (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_lineheight.ordinal());
		drawThemeStyleItem.iParaSpaceRate=18;
		drawThemeStyleItem.iTopPadding=26;
		drawThemeStyleItem.iBottomPadding=30;
		drawThemeStyleItem.iLeftPadding=24;
		drawThemeStyleItem.iRightPadding=24;
		drawThemeStyleItem.iUnderLine=0;
		drawThemeStyleItem.iFontScalex=100;
		drawThemeStyleItem.iFontShadow=false;
		drawThemeStyleItem.iFontShadowColor=0xFFE6E6E6;
		drawThemeStyleItem.iFontShadowXOffset=3;
		drawThemeStyleItem.iFontShadowYOffset=1;
		drawThemeStyleItem.iFontShadowRadius=1;
		drawThemeStyleItem.iNightFontShadow=false;
		drawThemeStyleItem.iNightFontShadowColor=0xFF000000;
		drawThemeStyleItem.iNightFontShadowXOffset=3;
		drawThemeStyleItem.iNightFontShadowYOffset=1;
		drawThemeStyleItem.iNightFontShadowRadius=1;
		drawThemeStyleItem.iFontBold=false;
		drawThemeStyleItem.iFontSmooth = true;
		drawThemeStyleItems.add(drawThemeStyleItem);
		//类型1
		drawThemeStyleItem = new Config$ThemeStyleItem();
		drawThemeStyleItem.iName="紧凑";
		drawThemeStyleItem.iType=1;
		drawThemeStyleItem.iReadBg="羊皮纸";
		drawThemeStyleItem.iTextColor=0xFF1a1a1a;
		drawThemeStyleItem.iUseImgbg=true;
		drawThemeStyleItem.iImgbgPath="read_bg1";
		drawThemeStyleItem.iBgColor=-2169865;
		drawThemeStyleItem.iNightReadBg="默认";
		drawThemeStyleItem.iNightTextColor=-12697537;
		drawThemeStyleItem.iNightUseImgbg=false;
		drawThemeStyleItem.iNightImgbgPath="";
		drawThemeStyleItem.iNightBgColor=-16053232;
		drawThemeStyleItem.iReadFont="默认字体";
		drawThemeStyleItem.iFontPath="";
		drawThemeStyleItem.iTextSize =  (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_fontheight.ordinal())-2;
		drawThemeStyleItem.iReadInfoTextSize =  (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.ordinal())-2;
		drawThemeStyleItem.iWordSpace=-2;
		drawThemeStyleItem.iLineSpace= (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_lineheight.ordinal())-4;
		drawThemeStyleItem.iParaSpaceRate=18;
		drawThemeStyleItem.iTopPadding=16;
		drawThemeStyleItem.iBottomPadding=20;
		drawThemeStyleItem.iLeftPadding=12;
		drawThemeStyleItem.iRightPadding=12;
		drawThemeStyleItem.iUnderLine=0;
		drawThemeStyleItem.iFontScalex=100;
		drawThemeStyleItem.iFontShadow=false;
		drawThemeStyleItem.iFontShadowColor=0xFFE6E6E6;
		drawThemeStyleItem.iFontShadowXOffset=3;
		drawThemeStyleItem.iFontShadowYOffset=1;
		drawThemeStyleItem.iFontShadowRadius=1;
		drawThemeStyleItem.iNightFontShadow=false;
		drawThemeStyleItem.iNightFontShadowColor=0xFF000000;
		drawThemeStyleItem.iNightFontShadowXOffset=3;
		drawThemeStyleItem.iNightFontShadowYOffset=1;
		drawThemeStyleItem.iNightFontShadowRadius=1;
		drawThemeStyleItem.iFontBold=false;
		drawThemeStyleItem.iFontSmooth = true;
		drawThemeStyleItems.add(drawThemeStyleItem);
		//类型2
		drawThemeStyleItem = new Config$ThemeStyleItem();
		drawThemeStyleItem.iName="简约";
		drawThemeStyleItem.iType=2;
		drawThemeStyleItem.iReadBg="羊皮纸";
		drawThemeStyleItem.iTextColor=0xFF1a1a1a;
		drawThemeStyleItem.iUseImgbg=true;
		drawThemeStyleItem.iImgbgPath="read_bg1";
		drawThemeStyleItem.iBgColor=-2169865;
		drawThemeStyleItem.iNightReadBg="默认";
		drawThemeStyleItem.iNightTextColor=-12697537;
		drawThemeStyleItem.iNightUseImgbg=false;
		drawThemeStyleItem.iNightImgbgPath="";
		drawThemeStyleItem.iNightBgColor=-16053232;
		drawThemeStyleItem.iReadFont="默认字体";
		drawThemeStyleItem.iFontPath="";
		drawThemeStyleItem.iTextSize = (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_fontheight.ordinal());
		drawThemeStyleItem.iReadInfoTextSize = (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.ordinal());
		drawThemeStyleItem.iWordSpace=5;
		drawThemeStyleItem.iLineSpace= (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_lineheight.ordinal()) + 6;
		drawThemeStyleItem.iParaSpaceRate=18;
		drawThemeStyleItem.iTopPadding=26;
		drawThemeStyleItem.iBottomPadding=30;
		drawThemeStyleItem.iLeftPadding=30;
		drawThemeStyleItem.iRightPadding=30;
		drawThemeStyleItem.iUnderLine=0;
		drawThemeStyleItem.iFontScalex=100;
		drawThemeStyleItem.iFontShadow=false;
		drawThemeStyleItem.iFontShadowColor=0xFFE6E6E6;
		drawThemeStyleItem.iFontShadowXOffset=3;
		drawThemeStyleItem.iFontShadowYOffset=1;
		drawThemeStyleItem.iFontShadowRadius=1;
		drawThemeStyleItem.iNightFontShadow=false;
		drawThemeStyleItem.iNightFontShadowColor=0xFF000000;
		drawThemeStyleItem.iNightFontShadowXOffset=3;
		drawThemeStyleItem.iNightFontShadowYOffset=1;
		drawThemeStyleItem.iNightFontShadowRadius=1;
		drawThemeStyleItem.iFontBold=false;
		drawThemeStyleItem.iFontSmooth = true;
		drawThemeStyleItems.add(drawThemeStyleItem);
		//类型3
		drawThemeStyleItem = new Config$ThemeStyleItem();
		drawThemeStyleItem.iName="清爽";
		drawThemeStyleItem.iType=3;
		drawThemeStyleItem.iReadBg="羊皮纸";
		drawThemeStyleItem.iTextColor=0xFF1a1a1a;
		drawThemeStyleItem.iUseImgbg=true;
		drawThemeStyleItem.iImgbgPath="read_bg1";
		drawThemeStyleItem.iBgColor=-2169865;
		drawThemeStyleItem.iNightReadBg="默认";
		drawThemeStyleItem.iNightTextColor=-12697537;
		drawThemeStyleItem.iNightUseImgbg=false;
		drawThemeStyleItem.iNightImgbgPath="";
		drawThemeStyleItem.iNightBgColor=-16053232;
		drawThemeStyleItem.iReadFont="默认字体";
		drawThemeStyleItem.iFontPath="";
		drawThemeStyleItem.iTextSize = (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_fontheight.ordinal()) + 5;
		drawThemeStyleItem.iReadInfoTextSize = (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.ordinal()) + 5;
		drawThemeStyleItem.iWordSpace=5;
		drawThemeStyleItem.iLineSpace= (Integer) Config.GenerateDefaultParam(ConstantValues$READER_SEC_KEYS.rd_lineheight.ordinal()) + 4;
		drawThemeStyleItem.iParaSpaceRate=18;
		drawThemeStyleItem.iTopPadding=24;
		drawThemeStyleItem.iBottomPadding=26;
		drawThemeStyleItem.iLeftPadding=26;
		drawThemeStyleItem.iRightPadding=26;
		drawThemeStyleItem.iUnderLine=0;
		drawThemeStyleItem.iFontScalex=100;
		drawThemeStyleItem.iFontShadow=false;
		drawThemeStyleItem.iFontShadowColor=0xFFE6E6E6;
		drawThemeStyleItem.iFontShadowXOffset=3;
		drawThemeStyleItem.iFontShadowYOffset=1;
		drawThemeStyleItem.iFontShadowRadius=1;
		drawThemeStyleItem.iNightFontShadow=false;
		drawThemeStyleItem.iNightFontShadowColor=0xFF000000;
		drawThemeStyleItem.iNightFontShadowXOffset=3;
		drawThemeStyleItem.iNightFontShadowYOffset=1;
		drawThemeStyleItem.iNightFontShadowRadius=1;
		drawThemeStyleItem.iFontBold=false;
		drawThemeStyleItem.iFontSmooth = true;
		drawThemeStyleItems.add(drawThemeStyleItem);
		return drawThemeStyleItems;
	}
	
	/**
	 * Loads the settings file into the static holders. A missing file, or text without the
	 * rd_version key name, resets every group with PrepareDefaultProp(15) and writes nothing; Save
	 * must be called to persist those values. A stored version other than 2 resets the reader and
	 * file-manager groups instead. Each key falls back to its own default. A missing section
	 * object throws a JSONException, which is caught, leaving fields from later sections
	 * unchanged.
	 */
	public static void Parse()
	{
		String dataStr = Config.ReadText(PluginUtilImpl.getInstance().getApplicationContext(), configFileName);
		// The substring test rejects an empty or foreign file before any JSON parsing is
		// attempted.
		if(dataStr!=null&&dataStr.length()>0&&dataStr.contains(ConstantValues$READER_SEC_KEYS.rd_version.name()))
		{
			try
			{
				JSONObject jo = new JSONObject(dataStr);
				JSONObject subJo;
				
				subJo = jo.getJSONObject(ConstantValues$READER_SEC_KEYS.readerSec.name());
				Config$ReaderSec.iVersion = subJo.getInt(ConstantValues$READER_SEC_KEYS.rd_version.name());
				if(Config$ReaderSec.iVersion!=2)
				{
					// Flag 7 resets the reader and file-manager groups but not the system group,
					// whose fields keep whatever values they held before this call.
					PrepareDefaultProp(7);	
				}
				else
				{
					Config$ReaderSec.iNightmode = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_nightmode.name(), false);
					Config$ReaderSec.iFontunderline = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_fontunderline.name(),0);
					Config$ReaderSec.iFontItalic = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_fontitalic.name(), false);
					Config$ReaderSec.iFontAntiAlias = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_fontantialias.name(),true);
					Config$ReaderSec.iFontShadow = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_fontshadow.name(),false);
					Config$ReaderSec.iFontShadowXOffset = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_fontshadowxoffset.name(),3);
					Config$ReaderSec.iFontShadowYOffset = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_fontshadowyoffset.name(),1);
					Config$ReaderSec.iFontShadowRadius = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_fontshadowradius.name(),1);
					Config$ReaderSec.iFontBold = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_fontbold.name(), false);
					// A missing font height reads as -1, but the matching theme item below
					// overwrites it, so -1 survives only when no item has the stored theme type.
					Config$ReaderSec.iFontHeight = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_fontheight.name(),-1);
					Config$ReaderSec.iReadInfoFontHeight = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_readinfofontheight.name(),-1);
					Config$ReaderSec.iParaSpaceRate = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_paraspacerate.name(),18);
					Config$ReaderSec.iCharDistance = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_chardistance.name(),0);
					Config$ReaderSec.iPageTopMargin = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_pagetopmargin.name(),6);
					Config$ReaderSec.iPageBottomMargin = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_pagebottommargin.name(),10);
					Config$ReaderSec.iPageAnimType = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_pageanim.name(),DeviceUtil.IsMeizuDevice()?0:1);
					Config$ReaderSec.iFontShadowColor = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_fontshadowcolor.name(),0xFFE6E6E6);
					Config$ReaderSec.iTextColor = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_textcolor.name(),-12435134);
					Config$ReaderSec.iBgColor = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_bgcolor.name(),-1049);
					Config$ReaderSec.iNightTextColor = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_nighttextcolor.name(),-12697537);
					Config$ReaderSec.iNightBgColor = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_nightbgcolor.name(),-16053232);
					Config$ReaderSec.iBrightness = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_brightness2.name(),70);
					Config$ReaderSec.iAutoBrightness = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_autobrightness.name(), true);
					
					Config$ReaderSec.iTtsIdleQuit = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_ttsidlequit.name(), false);
					Config$ReaderSec.iTtsIdleQuitAlways = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_ttsidlequitalways.name(), true);
					Config$ReaderSec.iTtsIdleExitMode = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_ttsidleexitmode.name(), 0);
					Config$ReaderSec.iTtsIdleExitType = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_ttsidleexittype.name(), 0);
					Config$ReaderSec.iTtsIdleExitTime = subJo.optString(ConstantValues$READER_SEC_KEYS.rd_ttsidleexittime.name(), "");
					Config$ReaderSec.iTtsAutoStopWhenUnplug = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_ttsautostop.name(), true);
					Config$ReaderSec.iTtsAutoResumeWhenHangup = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_ttsautoresume.name(), true);
					Config$ReaderSec.iTtsFloatBtnHide = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_ttsfloatbtnhide.name(), false);
					Config$ReaderSec.iDefaultRemarkColor = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_defaultremarkcolor.name(), 0);
					
					Config$ReaderSec.iTtsFilterEnable = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_ttsfilterenable.name(),false);
					Config$ReaderSec.iTtsFilterChars = subJo.optString(ConstantValues$READER_SEC_KEYS.rd_ttsfilterchars.name(),"");
					Config$ReaderSec.iTtsSpeakRate=(float) subJo.optDouble(ConstantValues$READER_SEC_KEYS.rd_ttsspeakrate.name(),1.0f);
					Config$ReaderSec.iXunfeiTtsSpeakRate = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_xunfeittsspeakrate.name(), 50);
					Config$ReaderSec.iTtsFloatBtnPos = subJo.optString(ConstantValues$READER_SEC_KEYS.rd_ttsfloatbtnpos.name(),"-1.0f,-1.0f");
					
					Config$ReaderSec.iNightBrightness = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_nightbrightness2.name(),30);
					Config$ReaderSec.iFontScaleX = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_fontscalex.name(),100);
					Config$ReaderSec.iHorizontalMargin = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_horizontalmargin.name(),12);
					Config$ReaderSec.iUseImgBg = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_useimgbg.name(),true);
					Config$ReaderSec.iFullScreen = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_fullscreen.name(),true);
					Config$ReaderSec.iReadBgImgPath = subJo.optString(ConstantValues$READER_SEC_KEYS.rd_readbgimg.name(), "read_bg1");
					Config$ReaderSec.iNightUseImgBg = subJo.optBoolean(ConstantValues$READER_SEC_KEYS.rd_nightuseimgbg.name(),false);
					Config$ReaderSec.iNightReadBgImgPath = subJo.optString(ConstantValues$READER_SEC_KEYS.rd_nightreadbgimg.name(), null);
					Config$ReaderSec.iFontName = subJo.optString(ConstantValues$READER_SEC_KEYS.rd_fontname.name(),"");
					Config$ReaderSec.iThemeStyleType = subJo.optInt(ConstantValues$READER_SEC_KEYS.rd_themestyletype.name(),0);
					// A stored theme type of 3 is loaded as 0, so the fourth built-in style is not
					// restored from the settings file.
					if(Config$ReaderSec.iThemeStyleType==3)
						Config$ReaderSec.iThemeStyleType=0;
					Config$ReaderSec.iFilterSpLine = subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_filterspline.name(), true);
					Config$ReaderSec.iTopReadInfo = subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_topreadinfo.name(), true);
					Config$ReaderSec.iBottomReadInfo = subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_bottomreadinfo.name(), true);
					Config$ReaderSec.iKeepScreenOn=subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_keepscreenon.name(),true);
					Config$ReaderSec.iDirectToRead=subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_directtoread.name(),false);
					Config$ReaderSec.iKeyboardLightOff=subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_keyboardlighton.name(),true);
					Config$ReaderSec.iGravity=subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_gravity.name(),false);
					Config$ReaderSec.iLayoutOrientation=subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_layoutorientation.name(),0);
					Config$ReaderSec.iLayoutRotation=subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_layoutrotation.name(),0);
					Config$ReaderSec.iRotationOrientation=subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_rotationorientation.name(),0);
					
					Config$ReaderSec.iReadMode = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_readmode2.name(),0);
					Config$ReaderSec.iGestureType = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_gesturetype.name(),DeviceUtil.IsMeizuDevice()?0:1);
					// A stored gesture type of 3 is loaded as 1, and a book-name style of 2 or
					// more is loaded as 0 a few lines below.
					if(Config$ReaderSec.iGestureType==3)
						Config$ReaderSec.iGestureType=1;
					Config$ReaderSec.iPageEdgeOn = subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_pageedgeon.name(),true);
					Config$ReaderSec.iMovePageAction= subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_movepageaction.name(), 1);
					Config$ReaderSec.iVolumePageAction= subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_volumepageaction.name(), 2);
					Config$ReaderSec.iDefTts = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_deftts.name(),1);
					Config$ReaderSec.iXunfeiTtsVoiceName = subJo.optString(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_xunfeittsvoicename.name(),null);
					Config$ReaderSec.iBooknameStyle = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_booknamestyle.name(),0);
					if(Config$ReaderSec.iBooknameStyle>=2)
						Config$ReaderSec.iBooknameStyle = 0;
					Config$ReaderSec.iBooknameScope = subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_booknamescope.name(),false);
					Config$ReaderSec.iBookPercentStyle = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_bookpercentstyle.name(),0);
					Config$ReaderSec.iBookDefaultCoverStyle = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_bookdefaultcoverstyle.name(),1);
					Config$ReaderSec.iAnimTime = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_pageanimtime.name(),800);
					Config$ReaderSec.iReserveLine = subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_reserveline.name(),false);
					Config$ReaderSec.iCharpterNewBegin = subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_charpternewbegin.name(), true);
					Config$ReaderSec.iPrgInded = subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_prginded.name(), true);
					Config$ReaderSec.iInfobarClickable = subJo.optBoolean(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_infobarclickable.name(), false);	
					Config$ReaderSec.iLastBookshelfIndex = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_lastbookshelfindex.name(),0);
					Config$ReaderSec.iReadRestTime = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_resttime.name(), 60);
					Config$ReaderSec.iLayoutPaneLastIndex = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_layoutpanelastindex.name(), 0);
					Config$ReaderSec.iAutoReadDelay[0] = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_autoreaddelay.name()+0, 30);
					Config$ReaderSec.iAutoReadDelay[1] = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_autoreaddelay.name()+1, 10);
					Config$ReaderSec.iAutoReadDelay[2] = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_autoreaddelay.name()+2, 10);
					Config$ReaderSec.iAutoReadType = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_autoreadtype.name(), 0);
					Config$ReaderSec.iIdleExitMode = subJo.optInt(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_idleexitmode2.name(), 0);
					// SetValue receives the empty string when the key is missing, so the existing
					// object decides what an empty setting means.
					Config$ReaderSec.iReadInfoConfig.SetValue(subJo.optString(ConstantValues.STATIC_READER_SEC_KEYS.srdpref_readinfoconfig.name(), ""));
					
					// The matching theme item overwrites the colour, font, spacing, margin and
					// shadow values just read from the file. Those per-key values matter only when
					// no item has the stored type.
					Config$ReaderSec.iThemeStyleItems=GetThemeStyleItems();
					for(Config$ThemeStyleItem item:(List<Config$ThemeStyleItem>)Config$ReaderSec.iThemeStyleItems)
					{
						if(item.iType==Config$ReaderSec.iThemeStyleType)
						{
							Config$ReaderSec.iCurrThemeStyle=item;
							Config$ReaderSec.iTextColor = item.iTextColor;
							Config$ReaderSec.iUseImgBg = item.iUseImgbg;
							Config$ReaderSec.iReadBgImgPath = item.iImgbgPath;
							Config$ReaderSec.iBgColor = item.iBgColor;
							
							Config$ReaderSec.iNightTextColor = item.iNightTextColor;
							Config$ReaderSec.iNightUseImgBg = item.iNightUseImgbg;
							Config$ReaderSec.iNightReadBgImgPath = item.iNightImgbgPath;
							Config$ReaderSec.iNightBgColor = item.iNightBgColor;
							
							Config$ReaderSec.iFontName = item.iFontPath;
							Config$ReaderSec.iFontHeight = item.iTextSize;
							Config$ReaderSec.iReadInfoFontHeight = item.iReadInfoTextSize;
							Config$ReaderSec.iCharDistance = item.iWordSpace;
							Config$ReaderSec.iLineSpace = item.iLineSpace;
							Config$ReaderSec.iParaSpaceRate = item.iParaSpaceRate;
							Config$ReaderSec.iHorizontalMargin = item.iLeftPadding;
							Config$ReaderSec.iPageTopMargin = item.iTopPadding;
							Config$ReaderSec.iPageBottomMargin = item.iBottomPadding;
							Config$ReaderSec.iFontunderline = item.iUnderLine;
							Config$ReaderSec.iFontScaleX = item.iFontScalex;
							if(Config$ReaderSec.iNightmode)
							{
								Config$ReaderSec.iFontShadow = item.iNightFontShadow;
								Config$ReaderSec.iFontShadowColor = item.iNightFontShadowColor;
								Config$ReaderSec.iFontShadowXOffset = item.iNightFontShadowXOffset;
								Config$ReaderSec.iFontShadowYOffset = item.iNightFontShadowYOffset;
								Config$ReaderSec.iFontShadowRadius = item.iNightFontShadowRadius;
							}
							else
							{
								Config$ReaderSec.iFontShadow = item.iFontShadow;
								Config$ReaderSec.iFontShadowColor = item.iFontShadowColor;
								Config$ReaderSec.iFontShadowXOffset = item.iFontShadowXOffset;
								Config$ReaderSec.iFontShadowYOffset = item.iFontShadowYOffset;
								Config$ReaderSec.iFontShadowRadius = item.iFontShadowRadius;
							}
							Config$ReaderSec.iFontBold = item.iFontBold;
							Config$ReaderSec.iFontAntiAlias = item.iFontSmooth;
							break;
						}
					}
					
					// getJSONObject throws when filemanSec is absent. The catch then skips both
					// this section and the system section, while the reader fields already read
					// keep their new values.
					subJo = jo.getJSONObject(ConstantValues$FILEMAN_SEC_KEYS.filemanSec.name());
					Config$FilemanSec.sLastDir = subJo.optString(ConstantValues$FILEMAN_SEC_KEYS.fm_lastdir.name(),DeviceInfo.iSdcardPath+"/");
					Config$FilemanSec.iUserInitDir = subJo.optString(ConstantValues$FILEMAN_SEC_KEYS.fm_userinitdir.name(),DeviceInfo.iSdcardPath+"/");
					Config$FilemanSec.iFileFolderOrderType = subJo.optInt(ConstantValues$FILEMAN_SEC_KEYS.fm_filefolderordertype.name(),0);
					Config$FilemanSec.iSortType = subJo.optInt(ConstantValues$FILEMAN_SEC_KEYS.fm_sorttype.name(),0);
					Config$FilemanSec.iSortAscend = subJo.optBoolean(ConstantValues$FILEMAN_SEC_KEYS.fm_sortascend.name(),true);
					Config$FilemanSec.iToolbarVisible = subJo.optBoolean(ConstantValues$FILEMAN_SEC_KEYS.fm_toolbarvisible.name(),true);
					Config$FilemanSec.iHideFilesVisible = subJo.optBoolean(ConstantValues$FILEMAN_SEC_KEYS.fm_hidefilesvisible.name(),false);
					Config$FilemanSec.iLockStartDirectory = subJo.optBoolean(ConstantValues$FILEMAN_SEC_KEYS.fm_lockstart.name(),false);
					Config$FilemanSec.iBackAction = subJo.optInt(ConstantValues$FILEMAN_SEC_KEYS.fm_backaction3.name(), 2);
					Config$FilemanSec.iSysBackupType = subJo.optInt(ConstantValues$FILEMAN_SEC_KEYS.fm_sysbackuptype.name(), 2);
					
					Config$FilemanSec.iShakeFuncType = subJo.optInt(ConstantValues$FILEMAN_SEC_KEYS.fm_shakefunctype.name(), 2);
					Config$FilemanSec.iShakeFuncSens = subJo.optInt(ConstantValues$FILEMAN_SEC_KEYS.fm_shakefuncsens.name(), 12);
					
					// Read last. A missing system section leaves these fields unchanged, with the
					// other two sections already loaded.
					subJo = jo.getJSONObject(ConstantValues.SYSTEM_SEC_KEYS.systemSec.name());
					Config$SystemSec.iSortType = subJo.optInt(ConstantValues.SYSTEM_SEC_KEYS.syspref_booksorttype.name(),0);
					Config$SystemSec.iBookshelfViewType = subJo.optInt(ConstantValues.SYSTEM_SEC_KEYS.syspref_bookshelfviewtype.name(),1);
					Config$SystemSec.iBeginSearchPath = subJo.optString(ConstantValues.SYSTEM_SEC_KEYS.syspref_beginsearchpath.name(),DeviceInfo.iSdcardPath+"/");
					Config$SystemSec.iAppFullscreen = subJo.optBoolean(ConstantValues.SYSTEM_SEC_KEYS.syspref_appfullscreen.name(),true);
					Config$SystemSec.iToolbarVisible = subJo.optBoolean(ConstantValues.SYSTEM_SEC_KEYS.syspref_toolbarvisible.name(),true);
					Config$SystemSec.iSortAscend = subJo.optBoolean(ConstantValues.SYSTEM_SEC_KEYS.syspref_bookascend.name(), false);
					Config$SystemSec.iWifiSyncPath = subJo.optString(ConstantValues.SYSTEM_SEC_KEYS.syspref_wifisyncpath.name(),DeviceInfo.iSdcardPath+"/");
					Config$SystemSec.iActivityAnimStyle = subJo.optInt(ConstantValues.SYSTEM_SEC_KEYS.syspref_activityanimstyle.name(), 0);
				}
			}
			catch(JSONException e) {e.printStackTrace();}
		}
		else 
		{
			// No readable versioned settings file: all four groups get their defaults, including a
			// fresh theme list from GetThemeStyleItems.
			PrepareDefaultProp(15);		
		}	
	}
}
