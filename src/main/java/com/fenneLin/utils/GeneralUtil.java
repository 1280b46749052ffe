/*
 * Static helpers for an Android book-reading app, grouped around network checks, date text, book
 * file naming, toasts, bitmap decoding, JSON book records and screen measurements. The network
 * checks ask the ConnectivityManager of the application context from PluginUtilImpl about the
 * active network. The cover, bookmark and cover-save paths share one naming scheme: book name, a
 * "_cover_" or "_bookmark_" marker, then the book's extension, where ".ibe" books take their
 * parent folder's name instead. FormatDateTime(long) depends on shared state: InitFormatDateTime
 * must run first to set the reference time it subtracts from. The bitmap decoders retry up to
 * three times after an OutOfMemoryError and return null on any other failure.
 */
package com.fenneLin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.AlignmentSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GeneralUtil {

	/**
	 * Image extensions tried in this order by getCoverPath, so a ".jpeg" cover wins over a ".jpg"
	 * one with the same base name.
	 */
	private static String[] KImageExt = {".jpeg",".jpg",".png",".gif"};
	
	//检测是否是CTWAP代理wap上网
	public static boolean ApnIsCtwap() {
		
		// Only a non-WiFi mobile network whose APN extra info reads "ctwap" in any letter case
		// counts; a missing service, no active network or an unavailable one all give false.
		Context aContext = PluginUtilImpl.getInstance().getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager)aContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		
		if (networkInfo == null) 
			return false;
		
		if (!networkInfo.isAvailable()) 
			return false;
	
		int nTypeA = networkInfo.getType();
		if (ConnectivityManager.TYPE_MOBILE == nTypeA) {
			String apn = networkInfo.getExtraInfo();
			return apn != null && apn.equalsIgnoreCase("ctwap");
		}
				
		return false;
	}
	//byte 转 hex pwd
	private static String bytes2Hex(byte[] input) {
		// Each byte becomes two lowercase hex digits: 0x30 is '0' and 0x57 + 10 is 'a', so byte
		// 0xAB gives high 10 → 'a' and low 11 → 'b', producing "ab".
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < input.length; i ++) {
			 int buffer = input[i] & 0xff;
		     int high = buffer >>> 4;
		     int low =  buffer & 0xf;
		     result.append((char)(high + (high<10? 0x30 : 0x57)));
		     result.append((char)(low + (low<10? 0x30 : 0x57)));
		}
		return result.toString();
	}
	//加密 pwd
	public static String EncodePwd(String source) {
		// Empty input gives "" rather than a digest; a null source throws from length().
		if (source.length() <= 0) {
			return "";
		}
		
		MessageDigest msd = null;
		try {
			msd = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {			
			e.printStackTrace();
			return "";
		}
		// getBytes() uses the platform default charset, so the same text can hash differently
		// where that charset differs; SHA-1 gives 20 bytes, i.e. 40 hex characters.
		msd.update(source.getBytes());
		byte[] bStr = msd.digest();
		
		return bytes2Hex(bStr);
	}

	public static void InitFormatDateTime() {
		// Stores the reference time that FormatDateTime(long) measures against; until this runs
		// gCurMilliseconds stays 0.
		Time ti = new Time();
		ti.setToNow();
		gCurMilliseconds = ti.toMillis(true);
	}
	
	public static String FormatDateTime(String dateStr) {
		
		try {		
			Date nowTime = new Date();
			// Formatting then parsing "now" through the date-only pattern drops the time of day,
			// giving midnight today, so the subtraction below counts whole calendar days.
			Date nowDate = df_ymd.parse(df_ymd.format(nowTime));
			// The pattern reads only the leading "yyyy-MM-dd" part; dateStr is expected to look
			// like "yyyy-MM-dd HH:mm:ss", and a string that fails to parse or is too short for the
			// substrings ends in the catch and returns "".
			Date dateTime = df_ymd.parse(dateStr);
			
			// 86400000 ms is one day; a time from yesterday evening still gives interval 1 because
			// both sides are midnights. Zero or a future date shows only "HH:mm" (characters
			// 11–15), 1 adds "yesterday", 2 adds "the day before yesterday", larger gaps show the
			// date plus the space after it (characters 0–10).
			long interval = (nowDate.getTime() - dateTime.getTime())/(86400000);
			if (interval <= 0) {
				return dateStr.substring(11,16);
			}
			else if (interval <= 1) {
				return dateStr.substring(11,16) + " 昨天";
			}
			else if (interval <= 2) {
				return dateStr.substring(11,16) + " 前天";
			}
			else {
				return dateStr.substring(0,11); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String FormatDateTime(long datatime) {

		// These locals hide the static constants of the same names declared further down.
		final long  KUnitMinute = 60*1000;
		final long  KUnitHour = 60*KUnitMinute;
		final long  KUnitDay = 24*KUnitHour;
		final long  KUnitMonth = 30*KUnitDay;
		
				
		// Elapsed time against the value set by InitFormatDateTime, not the live clock. Example: a
		// span of 5,400,000 ms is under a day, so 5400000 / 3600000 = 1 gives "1 hour ago"; two
		// minutes or less, including negative spans, gives "just now", and 30 days or more always
		// gives "one month ago".
		long span = gCurMilliseconds - datatime;
		
		if (span <= 2*KUnitMinute) {
			return "刚刚";
		} else if (span < KUnitHour) {
			// "分钟前"
			return String.format("%d分钟前", span/KUnitMinute);
		} else if (span < KUnitDay) {
			// 小时前
			return String.format("%d小时前", span/KUnitHour);
		} else if (span < KUnitMonth) {
			// 天前
			return String.format("%d天前", span/KUnitDay);
		} else {
			// 月前
			return "一月前";
		}		
	}
	
	public static void RefreshHScrollBarVisibleType(View v) {
		
		if (v != null) {
			
			// Config value 1 hides the horizontal scroll bar, 2 shows it with fading, and anything
			// else, including no stored value (default 3), shows it without fading; a non-numeric
			// stored value throws NumberFormatException from parseInt.
			int nType = 3;
			
			String szConfig = Config.GetString("syspref_hscrollbar_showtype", null);
			if (szConfig != null) {
				nType = Integer.parseInt(szConfig);
			}
			
			if (nType == 1) {
				v.setHorizontalScrollBarEnabled(false);
			} else if (nType == 2) {
				v.setHorizontalScrollBarEnabled(true);
				try {
					// setScrollbarFadingEnabled is looked up by reflection and any failure is
					// ignored, leaving only the enabled flag set above.
					Method m = v.getClass().getMethod("setScrollbarFadingEnabled", new Class[]{boolean.class});
					m.invoke(v, true);
				} catch (Exception e) {
				}
			} else {
				v.setHorizontalScrollBarEnabled(true);
				try {
					Method m = v.getClass().getMethod("setScrollbarFadingEnabled", new Class[]{boolean.class});
					m.invoke(v, false);
				} catch (Exception e) {
				}
			}
		}
	}
	
	public static String getCoverPath(String bookPath) {
		
		// Returns "" when no SD card is available or when no candidate file exists.
		if (DeviceInfo.Instance().iSdCardAvailble) {
			
			StringBuilder szCoverName = new StringBuilder(256);
			
			FileNameParser parser = new FileNameParser(bookPath);
			
			// Base path is SD card root + app root folder + "/bookcover/", matching
			// GetCoverSavePath and SaveBookCover so covers saved there are found here.
			szCoverName.append(DeviceInfo.iSdcardPath).append(PluginUtilImpl.getInstance().iRootIbook).append("/bookcover/");
			
			// ".ibe" books are named after their parent folder, others after their own file name;
			// if Ext() gives "txt" and Name() gives "novel", the first candidate is
			// ".../bookcover/novel_cover_txt.jpeg".
			if (parser.Ext().equalsIgnoreCase("ibe")) {
				szCoverName.append(FileNameParser.GetParentPathSimpleName(bookPath));
			} else {
				
				szCoverName.append(parser.Name());
			}	
			szCoverName.append("_cover_").append(parser.Ext());
			
			String szCoverWithoutExt = szCoverName.toString();
			
			for (String ext : KImageExt) {
				String szCover = szCoverWithoutExt+ext;
				if (new File(szCover).exists()) {
					return szCover;
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Same naming rule as the cover and bookmark paths: ".ibe" books take the parent folder's
	 * name, everything else the parser's name.
	 */
	public static String GetRealBookName(String szBooKPath) {
		
		FileNameParser parser = new FileNameParser(szBooKPath);
		
		if (parser.Ext().equalsIgnoreCase("ibe")) {
			return FileNameParser.GetParentPathSimpleName(szBooKPath);
		} else {
			return parser.Name();
		}	
	}
	
	/**
	 * Returns only a file name with no directory, e.g. "<name>_bookmark_<ext>.json"; the caller
	 * decides where it lives.
	 */
	public static String GetBookmarkSavePath(String path) {
		
		FileNameParser parser = new FileNameParser(path);
		StringBuilder szSave = new StringBuilder(256);
		
		if (parser.Ext().equalsIgnoreCase("ibe")) {
			
			szSave.append(FileNameParser.GetParentPathSimpleName(path));
			szSave.append("_bookmark_");
			szSave.append(parser.Ext()).append(".json");
			
			return szSave.toString();
			
		} else {
			
			szSave.append(parser.Name()).append("_bookmark_").append(parser.Ext()).append(".json");
			
			return szSave.toString();
		}	
	}
		
	/**
	 * Unlike getCoverPath this neither checks the SD card nor looks at existing files; szExt is
	 * appended as given, so it must include its leading dot, and null falls back to ".jpg".
	 */
	public static String GetCoverSavePath(String bookPath, String szExt) {
				
		StringBuilder szCoverName = new StringBuilder(256);
		
		szCoverName.append(DeviceInfo.iSdcardPath).append(PluginUtilImpl.getInstance().iRootIbook).append("/bookcover/");
		
		FileNameParser parser = new FileNameParser(bookPath);			
		if (parser.Ext().equalsIgnoreCase("ibe")) {
			szCoverName.append(FileNameParser.GetParentPathSimpleName(bookPath));
		} else {	
			szCoverName.append(parser.Name());
		}
		szCoverName.append("_cover_");
		szCoverName.append(parser.Ext());
		
		if (szExt != null) {
			szCoverName.append(szExt);
		} else {
			szCoverName.append(".jpg");
		}
		
		return szCoverName.toString();
	}
	
	/**
	 * Returns the cover path on success or when a cover file already exists there (it is never
	 * overwritten), and null when there is no SD card, no bitmap, or writing fails.
	 */
	public static String SaveBookCover(String szBookPath, Bitmap icon) {
		
		if (DeviceInfo.Instance().iSdCardAvailble == false) return null;
		if (icon == null) return null;
		
		StringBuilder szCoverPath = new StringBuilder(256);
		szCoverPath.append(DeviceInfo.iSdcardPath).append(PluginUtilImpl.getInstance().iRootIbook).append("/bookcover/");
		
		File tmp = new File(szCoverPath.toString());
		// Creates the bookcover folder on first use so the FileOutputStream below can open the
		// file.
		if (!tmp.exists()) tmp.mkdirs();
		
		// The extension part comes from FileNameParser.GetFileExt here, whereas the other path
		// builders use parser.Ext().
		szCoverPath.append(GetRealBookName(szBookPath)).append("_cover_").append(FileNameParser.GetFileExt(szBookPath)).append(".jpg");
		
		File f = new File(szCoverPath.toString());			
		if (f.exists()) {
			return szCoverPath.toString();
		} else {

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
				// JPEG at quality 100; compress reports false when encoding fails, which is turned
				// into a null result.
				boolean bResult = icon.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// Clearing out after a successful close keeps the finally block from closing the
				// stream a second time.
				out = null;
				
				if (bResult) return szCoverPath.toString();
				else return null;				
			} catch (FileNotFoundException e) {			
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	public static void ShowToast(Context ctx, String toastText, int duration) {
		
		// The alignment span covers the whole text so every line of a multi-line toast is
		// centered.
		final SpannableString s = new SpannableString(toastText);		
		
		//居中
        s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, toastText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		
		final Toast toast = Toast.makeText(ctx, s, duration);
		
		toast.show();				
	}
	
	public static void ShowToast(Context ctx, String toastText, int duration, int textAlign, int toastGravity) {
		
		final Toast toast = Toast.makeText(ctx, toastText, duration);
		
		// A negative toastGravity or textAlign means "leave the default"; any other value is
		// passed straight to setGravity.
		if( toastGravity >= 0)
			toast.setGravity(toastGravity, 0, 0);		
		
		// Assumes the toast's default view is a LinearLayout whose first child is the message
		// TextView; any other layout throws ClassCastException here or on the next line.
		LinearLayout toastLayout = (LinearLayout)toast.getView();			
		TextView message = (TextView)toastLayout.getChildAt(0);
		// Adds 20% extra line spacing (multiplier 1.2) to the message text.
		message.setLineSpacing(0, (float) 1.2);
		
		
		if(textAlign >= 0)
			message.setGravity(textAlign);
		
		toast.show();				
	}
	
	public static int getScreenWidth(Context context) {
		// Width in pixels from the application context's metrics, so it follows the current
		// orientation.
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();

		return dm.widthPixels;
	}
	
	/**
	 * 网络状态：0 无网络, 1 wifi, 2 2G, 3 其他移动网络
	 */
	public static int GetNetworkState() {
		// Only WiFi is reported as 1; every other available type is treated as mobile and classed
		// by subtype, so a non-mobile, non-WiFi network also lands in 3.
		ConnectivityManager connectivityManager = (ConnectivityManager) PluginUtilImpl.getInstance().getApplicationContext()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return 0;
		}
	
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
	
		if ((networkinfo == null) || (!networkinfo.isAvailable())) {
			return 0;
		} else {
			int nType = networkinfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else {
				int subType = networkinfo.getSubtype();
				// GPRS, CDMA and EDGE subtypes count as 2G; all other subtypes, including unknown
				// ones, count as faster mobile.
				if (TelephonyManager.NETWORK_TYPE_GPRS == subType
					|| TelephonyManager.NETWORK_TYPE_CDMA == subType
							|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
					return 2;
				} else {
					return 3;
				}
			}
		}
	}
	
	/**
	 * Returns the APN extra info only on a mobile connection, which may itself be null; WiFi, no
	 * network and any other type give "other".
	 */
	public static String GetApnName() {
		ConnectivityManager connectivityManager = (ConnectivityManager) PluginUtilImpl.getInstance().getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return "other";
		}

		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

		if ((networkinfo == null) || (!networkinfo.isAvailable()))
		{
			return "other";
		} 
		else {
			int type = networkinfo.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				return "other";
			} else if (type == ConnectivityManager.TYPE_MOBILE) {
				return networkinfo.getExtraInfo();
			}
		}

		return "other";
	}
	
	/**
	 * Gives true in exactly the cases where GetNetworkState returns 2.
	 */
	public static boolean Is2GNetworkState() {
		ConnectivityManager connectivityManager = (ConnectivityManager) PluginUtilImpl.getInstance().getApplicationContext()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
	
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		
		if ((networkinfo == null) || (!networkinfo.isAvailable())) {
			return false;
		} else {
			int ntype = networkinfo.getType();
			if ( ntype == ConnectivityManager.TYPE_WIFI) {
				return false;
			} else {
				int subType = networkinfo.getSubtype();
				if (TelephonyManager.NETWORK_TYPE_GPRS == subType
					|| TelephonyManager.NETWORK_TYPE_CDMA == subType
							|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static BookMeta.MBookSimpleInfo Json2BookInfo(String jsonstr) {
		// Fields are filled with optLong/optInt/optString, so a missing key yields 0 or "" rather
		// than an error. If jsonstr is not valid JSON the constructor throws, the error is
		// printed, and the freshly created object is returned unfilled. Keys match those written
		// by BookInfo2Json, so the two round-trip.
		final BookMeta.MBookSimpleInfo bookinfo = new BookMeta.MBookSimpleInfo();
		
		
		try {
			JSONObject jsobj = new JSONObject(jsonstr);
			bookinfo.iOrgId = jsobj.optLong("iOrgId");
			bookinfo.iId = jsobj.optLong("iId");
			bookinfo.iName = jsobj.optString("iName");
			bookinfo.iSubName = jsobj.optString("iSubName");
			bookinfo.iAuthor = jsobj.optString("iAuthor");
			bookinfo.iThumb = jsobj.optString("iThumb");
			bookinfo.iUrl = jsobj.optString("iUrl");
			bookinfo.iIntro = jsobj.optString("iIntro");
			bookinfo.iCategoryId = jsobj.optLong("iCategoryId");
			bookinfo.iCategory = jsobj.optString("iCategory");
			bookinfo.iStatus = jsobj.optString("iStatus");
			bookinfo.iClick = jsobj.optLong("iClick");
			bookinfo.iCharpterCount = jsobj.optInt("iCharpterCount");
			bookinfo.iFormat = jsobj.optString("iFormat");
			bookinfo.iWordCount = jsobj.optString("iWordCount");
			bookinfo.iBigCover = jsobj.optString("iBigCover");
			bookinfo.iSource = jsobj.optString("iSource");
			bookinfo.iEncryptKey = jsobj.optString("iEncryptKey");
			bookinfo.iScore = jsobj.optLong("iScore");
			bookinfo.iBookStore = jsobj.optInt("iBookStore");
			bookinfo.iTimeStamp = jsobj.optLong("iTimeStamp");
			bookinfo.iKeyTag = jsobj.optString("iKeyTag");
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return bookinfo;
	}
	
	/**
	 * Map values must already have specific types: "bookid" a digit String, "uniform_id" a Long,
	 * "charptercount" an Integer. A null in the two boxed entries throws NullPointerException on
	 * unboxing and a wrong type throws ClassCastException. Fields not listed here keep whatever
	 * the caller's object held.
	 */
	public static void MakeBookInfo(BookMeta.MBookSimpleInfo bookinfo, Map map) {
		bookinfo.iName = (String) map.get("file_name");
		bookinfo.iId = Long.parseLong((String) map.get("bookid"));
		bookinfo.iOrgId = (Long) map.get("uniform_id");
		bookinfo.iCharpterCount = (Integer) map.get("charptercount");
		bookinfo.iThumb = (String) map.get("cover_path");
		bookinfo.iAuthor = (String) map.get("author");
		bookinfo.iIntro = (String) map.get("intro");
		bookinfo.iCategory = (String) map.get("category");
		bookinfo.iStatus = (String) map.get("status");
		bookinfo.iWordCount = (String) map.get("wordcount");
		bookinfo.iEncryptKey = (String) map.get("encrypt_key");
	}
	
	public static String BookInfo2Json(BookMeta.MBookSimpleInfo bookinfo) {
		
		
		// "{}" is returned if building the object fails; with org.json a null String field is not
		// written as a key at all, since put with a null value removes the mapping.
		String result = "{}";
		
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("iOrgId", bookinfo.iOrgId);
			jsobj.put("iId", bookinfo.iId);
			jsobj.put("iName", bookinfo.iName);
			jsobj.put("iSubName", bookinfo.iSubName);
			jsobj.put("iAuthor", bookinfo.iAuthor);
			jsobj.put("iThumb", bookinfo.iThumb);
			jsobj.put("iUrl", bookinfo.iUrl);
			jsobj.put("iIntro", bookinfo.iIntro);
			jsobj.put("iCategoryId", bookinfo.iCategoryId);
			jsobj.put("iCategory", bookinfo.iCategory);			
			jsobj.put("iStatus", bookinfo.iStatus);			
			jsobj.put("iClick", bookinfo.iClick);
			jsobj.put("iCharpterCount", bookinfo.iCharpterCount);
			jsobj.put("iFormat", bookinfo.iFormat);
			jsobj.put("iWordCount", bookinfo.iWordCount);
			jsobj.put("iBigCover", bookinfo.iBigCover);
			jsobj.put("iSource", bookinfo.iSource);
			jsobj.put("iEncryptKey", bookinfo.iEncryptKey);
			jsobj.put("iScore", bookinfo.iScore);
			jsobj.put("iBookStore", bookinfo.iBookStore);
			jsobj.put("iTimeStamp", bookinfo.iTimeStamp);
			jsobj.put("iKeyTag", bookinfo.iKeyTag);
			
			result = jsobj.toString();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	public static ColorStateList createColorSelector(int aPressedColor) {
		
		 // ColorStateList uses the first state set that matches: a pressed view gets the fixed
		 // constant color, an unpressed view that is not focused gets aPressedColor, and a view
		 // that is focused but not pressed matches neither entry.
		 int[][] states = new int[][] {
				 new int[] { android.R.attr.state_pressed},
				 new int[] {-android.R.attr.state_focused},
		    };
		    int[] colors = new int[] {0xffd66921, aPressedColor
		    };
		    ColorStateList myList = new ColorStateList(states, colors);
		    
		    return myList;
		
	}
	
	public static ColorStateList createColorSelector(int aUnPressedColor, int aPressedColor) {
		
		 // Two complementary entries: any non-pressed state gets aUnPressedColor, pressed gets
		 // aPressedColor.
		 int[][] states = new int[][] {
				 new int[] {-android.R.attr.state_pressed},
				 new int[] { android.R.attr.state_pressed}
		    };
		    int[] colors = new int[] {aUnPressedColor, aPressedColor
		    };
		    ColorStateList myList = new ColorStateList(states, colors);
		    	    
		    return myList;		
	}
	
	public static Bitmap decodeFile(String szBitmapPath, int aW, int aH) {
		
		Bitmap bm = null;		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Two-pass decode: first read only the image bounds, then decode with a sample size that
		// fits the target box. A non-positive width or height skips the bounds pass and decodes at
		// full size.
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		
		if (!(aW > 0 && aH > 0)) {
			options.inJustDecodeBounds = false;
		}
		
		int t = 0;
		while (t < 3) {
			t++;
			try {
				if (options.inJustDecodeBounds) {
					bm = BitmapFactory.decodeFile(szBitmapPath, options);
					// Example: a 1200×1600 image into 300×400 gives ceil(4) and ceil(4), so
					// inSampleSize 4; into 300×300 a 1000×500 image gives ceil(3.33)=4 and
					// ceil(1.67)=2, and the larger, 4, is used so both sides fit. An unreadable
					// file leaves the sizes non-positive, which the clamp to 1 covers.
					int ratioW = (int)Math.ceil(options.outWidth/(float)aW);
					int ratioH = (int)Math.ceil(options.outHeight/(float)aH);
					options.inSampleSize = Math.max(ratioW, ratioH);
					options.inSampleSize = Math.max(options.inSampleSize, 1);
					
					// Cleared before the real decode, so a retry after an OutOfMemoryError skips
					// the bounds pass and reuses the sample size already computed.
					options.inJustDecodeBounds = false;
				}
				bm = BitmapFactory.decodeFile(szBitmapPath, options);
				break;
			} catch (OutOfMemoryError e) {
				Tracer.Log("decodeFile2 oom = "+e.getMessage());
				try {
					if (bm != null) bm.recycle();
					bm = null;
					System.gc();
					Thread.sleep(100);
					continue;
				} catch (Exception e2) {
					e2.printStackTrace();
					continue;
				}
			} catch (Exception e) {
				Tracer.Log("decodeFile2 err = "+e.getMessage());
				try {
					if (bm != null) bm.recycle();
				} catch (Exception e2) {
					
				}
				bm = null;
			}
			
			// Reached only after a non-OOM exception, so such errors end the method at once with
			// null instead of retrying.
			return bm;
		}
		
		return bm;
	}
	
	/**
	 * Same retry scheme as the sized overload, but the caller's options are used unchanged, so any
	 * inJustDecodeBounds or inSampleSize set by the caller applies to every attempt.
	 */
	public static Bitmap decodeFile(String szBitmapPath, BitmapFactory.Options opts) {
		
		Bitmap bm = null;
		
		int t = 0;
		while (t < 3) {
			t++;
			try {				
				bm = BitmapFactory.decodeFile(szBitmapPath, opts);	
				break;
			} catch (OutOfMemoryError e) {
				Tracer.Log("decodeFile oom = "+e.getMessage());
				try {
					if (bm != null) bm.recycle();
					bm = null;
					System.gc();
					Thread.sleep(100);
					continue;
				} catch (Exception e2) {
					e2.printStackTrace();
					continue;
				}				
			} catch (Exception e) {
				Tracer.Log("decodeFile err = "+e.getMessage());
				try {
					if (bm != null) bm.recycle();
				} catch (Exception e2) {
					
				}
				bm = null;
			}
			
			return bm;
		}
			
		return bm;
	}
	
	/**
	 * Resource twin of decodeFile(String, int, int): same bounds pass, sample-size rule, three OOM
	 * retries and null on other errors.
	 */
	public static Bitmap decodeResource(Resources res, int resId, int aW, int aH) {
		
		Bitmap bm = null;		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		
		if (!(aW > 0 && aH > 0)) {
			options.inJustDecodeBounds = false;
		}
		
		int t = 0;
		while (t < 3) {
			t++;
			try {
				if (options.inJustDecodeBounds) {
					bm = BitmapFactory.decodeResource(res, resId, options);
					int ratioW = (int)Math.ceil(options.outWidth/(float)aW);
					int ratioH = (int)Math.ceil(options.outHeight/(float)aH);
					options.inSampleSize = Math.max(ratioW, ratioH);
					options.inSampleSize = Math.max(options.inSampleSize, 1);
					
					options.inJustDecodeBounds = false;
				}
				bm = BitmapFactory.decodeResource(res, resId, options);
				break;
			} catch (OutOfMemoryError e) {
				Tracer.Log("decodeResource2 oom = "+e.getMessage());
				try {
					if (bm != null) bm.recycle();
					bm = null;
					System.gc();
					Thread.sleep(100);
					continue;
				} catch (Exception e2) {
					e2.printStackTrace();
					continue;
				}
			} catch (Exception e) {
				Tracer.Log("decodeResource2 err = "+e.getMessage());
				try {
					if (bm != null) bm.recycle();
				} catch (Exception e2) {
					
				}
				bm = null;
			}
			
			return bm;
		}
		
		return bm;
	}
	
	/**
	 * Resource twin of decodeFile(String, Options), using the caller's options on each attempt.
	 */
	public static Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options opts) {
		
		Bitmap bm = null;
		
		int t = 0;
		while (t < 3) {
			t++;
			try {				
				bm = BitmapFactory.decodeResource(res, resId, opts);	
				break;
			} catch (OutOfMemoryError e) {
				Tracer.Log("decodeResource oom = "+e.getMessage());
				try {
					if (bm != null) bm.recycle();
					bm = null;
					System.gc();
					Thread.sleep(100);
					continue;
				} catch (Exception e2) {
					e2.printStackTrace();
					continue;
				}				
			} catch (Exception e) {
				Tracer.Log("decodeResource err = "+e.getMessage());
				try {
					if (bm != null) bm.recycle();
				} catch (Exception e2) {
					
				}
				bm = null;
			}
			
			return bm;
		}
			
		return bm;
	}
		
	/**
	 * A single attempt only: unlike the other decoders, an OutOfMemoryError is not retried, it
	 * just triggers a GC and yields null.
	 */
	public static Bitmap decodeStream(InputStream is, BitmapFactory.Options opts) {
		
		Bitmap bm = null;
		
		try {
			bm = BitmapFactory.decodeStream(is, null, opts);
		} catch (OutOfMemoryError e) {
			Tracer.Log("decodeStream oom = "+e.getMessage());
			try {
				if (bm != null) bm.recycle();
			} catch (Exception e2) {
			
			}
			bm = null;
			System.gc();
		} catch (Exception e) {
			Tracer.Log("decodeStream err = "+e.getMessage());
			try {
				if (bm != null) bm.recycle();
			} catch (Exception e2) {
			
			}
			bm = null;
		}
		
		return bm;
	}
	
	/**
	 * Matches every character outside ASCII letters, digits, underscore, dot and hyphen, so "my
	 * book(1).txt" becomes "mybook1.txt".
	 */
	private static Pattern patAlias = Pattern.compile("[^a-zA-Z0-9_.-]");
	
	public static String filterInvalidCharAndCh(String path) {
		
		Matcher mat = patAlias.matcher(path);
		String ret = mat.replaceAll("");
		
		return ret.trim();
	}
	
	private static final long KUnitDay = 60*60*24*1000l;
	private static final long KUnitMinute = 60000;
	private static final long KUnitHour = 60000l*60;
	private static final long KUnitMonth = 3600000l *24l*30l;
	
	/**
	 * Reference time written by InitFormatDateTime and read by FormatDateTime(long); shared by all
	 * callers.
	 */
	private static long gCurMilliseconds = 0;
	
	/**
	 * Date-only pattern used by FormatDateTime(String) both to truncate "now" to midnight and to
	 * read the leading date of its input.
	 */
	static DateFormat df_ymd = new SimpleDateFormat("yyyy-MM-dd");
	
	public static int getStatusBarHeight(Context aContext) { 
		 int height = 0; 
		 
				
					try {
						// Reads the internal R$dimen class by reflection to get the resource id of
						// status_bar_height, then resolves it in pixels; any failure leaves the
						// result 0.
						Class<?> c = Class.forName("com.android.internal.R$dimen");
						Object obj = c.newInstance(); 
						Field field = c.getField("status_bar_height"); 
						int x = Integer.parseInt(field.get(obj).toString()); 
						height = aContext.getResources().getDimensionPixelSize(x); 
					} catch (Exception e) { 
						e.printStackTrace(); 
					} 
				return height; 
	} 
	
	
	public static void WriteLogMessage(String filePath, String message, boolean appand) {
	
		FileOutputStream fos = null;
		try {
			// filePath is taken relative to the SD card root.
			File path = new File(DeviceInfo.iSdcardPath + "/" + filePath);
			if (!path.exists()) {
				path.createNewFile();
			} else if (path.length() > 512*1024) {
				appand = false;
			}
			
			fos = new FileOutputStream(path, appand); // 如果为true，那么字节将写入文件的末尾而不是开头
			
			Time ti = new Time();
			ti.setToNow();
			// Each entry is one line: local time as "YYYY-MM-DD HH:MM:SS", a colon and three
			// spaces, the message, then a newline.
			fos.write(ti.format("%Y-%m-%d %H:%M:%S").getBytes());
			fos.write(":   ".getBytes());
			fos.write(message.getBytes());	
			fos.write("\n".getBytes());
			fos.close();
			fos = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	public static Bitmap view2Bitmap(View view)  
    {  
            // Clearing focus and pressed state keeps those highlights out of the captured image.
            view.clearFocus();  
            view.setPressed(false);  
  
            // 能够将图像缓存保存下来  
            boolean willNotCache = view.willNotCacheDrawing();  
            view.setWillNotCacheDrawing(false);  
            int color = view.getDrawingCacheBackgroundColor();  

            // Captures on a transparent (0) background; an existing cache built with a different
            // background is destroyed first so the rebuild uses the new one.
            view.setDrawingCacheBackgroundColor(0);  
            if (color != 0)  
            {  
                    view.destroyDrawingCache();  
            }  
            view.buildDrawingCache();  
            // A null cache yields null with the view's caching flags left changed.
            Bitmap cacheBitmap = view.getDrawingCache();  
            if (cacheBitmap == null)  
            {  
                    return null;  
            }  
  
            // Creates a copy of this bitmap  
            Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);  
  
            // view还原  
            view.destroyDrawingCache();  
            view.setWillNotCacheDrawing(willNotCache);  
            view.setDrawingCacheBackgroundColor(color);  
  
            return bitmap;  
    } 

	public static float getResDimen(int aResId) {
		
		float ret = 0;
		
		try {
			// Dimension in pixels from PluginUtilImpl's resources; a missing id or any other
			// failure gives 0.
			ret = PluginUtilImpl.getInstance().getResources().getDimension(aResId);
		} catch (Exception e) {
			
		}
		
		return ret;
	}
	
	
	public static int getNavigationBarWidth(Context context) {
		// Looks up the system dimen by name; getIdentifier returns 0 when the platform has none,
		// which maps to a width of 0.
		int id = context.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
		if (id > 0) {
			return context.getResources().getDimensionPixelSize(id);
		}
		return 0;
	}

	
	public static int getNavigationBarHeight(Context context) {
		// In landscape the landscape-specific system dimen is used; if the name is not defined the
		// result is 0.
		int id = context.getResources().getIdentifier(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "navigation_bar_height_landscape" : "navigation_bar_height", "dimen", "android");

		if (id > 0) {
			return context.getResources().getDimensionPixelSize(id);
		}

		return 0;
	}
	
	/**
	 * appView is a package name; the lookup throwing NameNotFoundException is the only signal of
	 * "not installed".
	 */
	public static boolean CheckAppIsInstalled(Context ctx, String appView) {
	    try {
	        ctx.getPackageManager().getApplicationInfo(appView, 0 );
	    } catch( PackageManager.NameNotFoundException e ) {
	        return false;
	    }
	    return true;
	}
	
	public static long GeneratePageSessionId() {
		
	    long nRet = System.currentTimeMillis();
	    
	    SecureRandom srand = new SecureRandom();
	    // The random part is appended as decimal digits without padding, so milliseconds 123 with
	    // random 45 give 12345; a 13-digit clock plus at most 5 random digits stays within the 19
	    // digits a long holds.
	    nRet = Long.parseLong(nRet+""+Math.abs(srand.nextInt(100000)));

	    return nRet;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
              bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // Corner radius is half the width, so a square bitmap becomes a circle and a wider one
        // gets fully rounded ends; a 100 px wide image gets radius 50.
        final float roundPx = bitmap.getWidth()/2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source image only where the rounded rectangle was painted, leaving the
        // corners transparent in the ARGB_8888 output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
	}

	public static int dip2px(float dpValue) {
		
		  // Uses PluginUtilImpl's display metrics; the cast truncates, so 10 dp at density 1.33
		  // gives 13.3 and then 13.
		  return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, PluginUtilImpl.getInstance().getResources().getDisplayMetrics());
	}

	public static int dip2px(Context contex, float dpValue) {
		
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, contex.getResources().getDisplayMetrics());
	}
	
    public static int sp2px(Context aContext, float aSp)
    {
          // COMPLEX_UNIT_SP uses the scaled density, which includes the user's font size setting,
          // and the result is truncated like dip2px.
          return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, aSp, aContext.getResources().getDisplayMetrics());
    }
    
      public static String GetMapScoreText (float aScore) 
      {
              // Thresholds are checked from the top, so a score of 3.9 gives "worth a look"; 5 and
              // above is "must-read masterpiece", 4 "really like", 2 "passes the time", and
              // anything below 2, including negatives, "waste of life".
              if (aScore >= 5) 
                      return "必看神作";
              else if (aScore >= 4) 
                      return "非常喜欢";
              else if (aScore >= 3) 
                      return "值得一看";
              else if (aScore >= 2) 
                      return "打发时间";
              return "浪费生命";
      }
      
}
