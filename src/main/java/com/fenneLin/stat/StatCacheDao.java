/*
 * Reads and writes the local stat cache tables through the CacheDatabase singleton, and turns
 * cached rows into JSON array strings that StatReporter uploads. Page visits are inserted once and
 * later given an out time by row id. Upload and delete for page views both pick the same batch:
 * the oldest session other than the current one. Verify-code errors are read and deleted in
 * matching oldest-first slices. Every method catches and prints its own exceptions, so callers see
 * only a null result or no effect.
 */
package com.fenneLin.stat;

import android.content.ContentValues;

import org.json.JSONObject;

import com.fenneLin.db.CacheCursor;
import com.fenneLin.db.CacheDatabase;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;

public class StatCacheDao {


	/**
	 * Made once per class load. It marks the running session, whose page rows are never selected
	 * for upload or deletion below.
	 */
	public static long sessionId;
	static {
		sessionId = GeneralUtil.GeneratePageSessionId();
	}

	/**
	 * Writes a new PagesClickCache row with in_time and out_time both set to now, so a page that
	 * is never updated still has a zero-length stay.
	 */
	public static void savePageClick(PageSource pageSource){
		try {
			PageNode pageNode = pageSource.getPageNode();
			if(pageNode != null && pageNode.valid){
				ContentValues cv = new ContentValues();
				cv.put("session_id", pageNode.sessionId);
				cv.put("origin_page_name", pageNode.originPageName);
				cv.put("origin_page_id", pageNode.originPageId);
				cv.put("page_name", pageNode.pageName);
				cv.put("page_id", pageNode.pageId);
				long time = System.currentTimeMillis();
				cv.put("in_time", time);
				cv.put("out_time", time);
				// Zero or negative ids are left out, so the column keeps whatever the table gives
				// it, and getPagesJson then omits the field.
				if(pageNode.contentId > 0){
					cv.put("content_id", pageNode.contentId);
				}
				if(pageNode.linkerId > 0){
					cv.put("linker_id", pageNode.linkerId);
					cv.put("linker_type", pageNode.linkerType);
				}
				// insert returns the new row id, which updatePageOutTime needs. Calling
				// updatePageOutTime without this step leaves rowId at 0.
				pageNode.rowId = CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("PagesClickCache", cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must follow savePageClick for the same node. It rewrites out_time, and content and linker
	 * ids if they were set after the insert.
	 */
	public static void updatePageOutTime(PageSource pageSource){
		try {
			PageNode pageNode = pageSource.getPageNode();
			if(pageNode != null && pageNode.valid){
				ContentValues cv = new ContentValues();
				long time = System.currentTimeMillis();
				cv.put("out_time", time);
				if(pageNode.contentId > 0){
					cv.put("content_id", pageNode.contentId);
				}
				if(pageNode.linkerId > 0){
					cv.put("linker_id", pageNode.linkerId);
					cv.put("linker_type", pageNode.linkerType);
				}
				// The match is on the id saved in pageNode.rowId, so updates for a node never
				// saved look for id 0.
				CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("PagesClickCache", cv, "id = ?", new String[]{String.valueOf(pageNode.rowId)});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 删除最早一个非当前会话的页面记录
	public static void clearPreviousSessionPages(){
		try {
			// The subquery takes the session of the lowest-id row not in the current session.
			// Example: rows 1–3 in session A, 4–5 in B, 6 in the current session; session A's rows
			// 1–3 go, and a later call removes B.
			CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).execSQL("DELETE FROM PagesClickCache WHERE session_id = (SELECT session_id FROM PagesClickCache WHERE session_id != " 
					+ sessionId + " ORDER BY id ASC LIMIT 0,1)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same subquery as clearPreviousSessionPages, so the uploaded batch is exactly the
	 * one deleted after a successful upload. Returns null when no older session exists.
	 */
	public static String getPagesJson(){
		String result = null;
		try {
			CacheCursor c = CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery(
					"SELECT * FROM PagesClickCache WHERE session_id = (SELECT session_id FROM PagesClickCache WHERE session_id != ? ORDER BY id ASC LIMIT 0, 1)", new String[]{String.valueOf(sessionId)});
			int count = c.getCount();
			if (count > 0) {
				boolean first = true;
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("[");
				while (c.moveToNext()) {
					if (!first) {
						stringBuilder.append(",");
					} else {
						first = false;
					}
					
					stringBuilder.append("{");
					// The second argument is the fallback value used when the column is absent or
					// null.
					long sessionId = c.getLong(c.getColumnIndex("session_id"), 0L);
					stringBuilder.append("\"sessionId\":").append(sessionId);
					long originId = c.getLong(c.getColumnIndex("origin_page_id"), 0L);
					stringBuilder.append(",\"originId\":").append(originId);
					String originName = c.getString(c.getColumnIndex("origin_page_name"), "");
					stringBuilder.append(",\"originName\":\"").append(originName).append("\"");
					long id = c.getLong(c.getColumnIndex("page_id"), 0L);
					stringBuilder.append(",\"id\":").append(id);
					String name = c.getString(c.getColumnIndex("page_name"), "");
					stringBuilder.append(",\"name\":\"").append(name).append("\"");
					long inTime = c.getLong(c.getColumnIndex("in_time"), 0L);
					stringBuilder.append(",\"inTime\":").append(inTime);
					long outTime = c.getLong(c.getColumnIndex("out_time"), 0L);
					stringBuilder.append(",\"outTime\":").append(outTime);
					long contentId = c.getLong(c.getColumnIndex("content_id"), 0L);
					// Only positive ids are written, matching how savePageClick stores them.
					if(contentId > 0){
						stringBuilder.append(",\"contentId\":").append(contentId);
					}
					long linkerId = c.getLong(c.getColumnIndex("linker_id"), 0L);
					if(linkerId > 0){
						stringBuilder.append(",\"linkerId\":").append(linkerId);
						int linkerType = c.getInt(c.getColumnIndex("linker_type"), 0);
						stringBuilder.append(",\"linkerType\":").append(linkerType);
					}
					stringBuilder.append("}");
				}
				stringBuilder.append("]");
				result = stringBuilder.toString();
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Appends one chapter-read row. The whole table is sent by getChapterClicksJson and emptied by
	 * clearChapterClicks.
	 */
	public static void saveChapterClick(int bid, int freeType, int chapterId, String iUserId, String iUserPhone) {
		try {
			// 创建ContentValues对象
			ContentValues cv = new ContentValues();
			cv.put("bid", bid);
			cv.put("freetype", freeType);
			cv.put("chapterId", chapterId);
			cv.put("username", iUserId);
			cv.put("userphone", iUserPhone);
			CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("ChapterClickCache", cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row, including any added after the last JSON snapshot was taken.
	 */
	public static void clearChapterClicks() {
		try {
			CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).execSQL("DELETE FROM ChapterClickCache");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Columns are read by position, so indexes 0–4 must follow the SELECT order. Returns null for
	 * an empty table.
	 */
	public static String getChapterClicksJson() {
		String result = null;
		try {
			CacheCursor c = CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery(
					"SELECT bid, freetype, chapterId, username, userphone FROM ChapterClickCache", null);
			int count = c.getCount();
			if (count > 0) {
				boolean first = true;
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("[");
				while (c.moveToNext()) {
					if (first == false) {
						stringBuilder.append(",");
					} else {
						first = false;
					}
					stringBuilder.append("{");
					int bid = c.getInt(0);
					stringBuilder.append("\"bid\":").append(bid);
					int type = c.getInt(1);
					stringBuilder.append(",\"type\":").append(type);
					int chapterId = c.getInt(2);
					stringBuilder.append(",\"chapterId\":").append(chapterId);
					// JSONObject.quote adds the surrounding quotes and escapes the string; a null
					// value becomes an empty string first.
					String iUserId = c.getString(3, "");
					stringBuilder.append(",\"username\":").append(JSONObject.quote(iUserId));
					String iUserPhone = c.getString(4, "");
					stringBuilder.append(",\"userphone\":").append(JSONObject.quote(iUserPhone));
					stringBuilder.append("}");
				}
				stringBuilder.append("]");
				result = stringBuilder.toString();
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * time is stored in seconds, not milliseconds.
	 */
	public static void saveVerifyCodeError(String iUserId, int result, int tryTimes, String chargeChannel, String errorPage) {
		try {
			// 创建ContentValues对象
			ContentValues cv = new ContentValues();
			cv.put("username", iUserId);
			cv.put("result", result);
			cv.put("trytimes", tryTimes);
			cv.put("cmccchannel", chargeChannel);
			cv.put("extra", errorPage);
			cv.put("time", System.currentTimeMillis() / 1000);
			CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("VerifyCodeAndErrorCache", cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * count <= 0 empties the table. Otherwise it deletes the count lowest ids, e.g. count 20
	 * removes ids 1–20 when they exist. This is the same slice getVerifyCodeErrorsJson(20)
	 * returns.
	 */
	public static void deleteVerifyCodeErrors(int count) {
		try {
			if (count <= 0) {
				CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).execSQL("DELETE FROM VerifyCodeAndErrorCache");
			} else {
				CacheDatabase.getInstance(PluginUtilImpl.getInstance()
						.getApplicationContext())
						.execSQL("DELETE FROM VerifyCodeAndErrorCache WHERE id IN (SELECT id FROM VerifyCodeAndErrorCache ORDER BY id ASC LIMIT 0, "+count+")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the oldest count rows by id, or all of them when count <= 0. Column 0 (id) is selected
	 * but not written to the JSON.
	 */
	public static String getVerifyCodeErrorsJson(int count) {
		String result = null;
		try {
			CacheCursor c = null;
			if (count <= 0) {
				c = CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext())
						.rawQuery("SELECT id, username, result, trytimes, cmccchannel, time, extra FROM VerifyCodeAndErrorCache ORDER BY id ASC",
								null);
			} else {
				c = CacheDatabase.getInstance(PluginUtilImpl.getInstance()
						.getApplicationContext())
						.rawQuery("SELECT id, username, result, trytimes, cmccchannel, time, extra FROM VerifyCodeAndErrorCache ORDER BY id ASC LIMIT 0," + count,
								null);
			}
			// count is reused to hold the number of rows actually returned, which may be fewer
			// than requested.
			count = c.getCount();
			if (count > 0) {
				boolean first = true;
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("[");
				while (c.moveToNext()) {
					if (first == false) {
						stringBuilder.append(",");
					} else {
						first = false;
					}
					stringBuilder.append("{");
					String iUserId = c.getString(1, "");
					stringBuilder.append("\"username\":").append(JSONObject.quote(iUserId));
					int errorCode = c.getInt(2);
					stringBuilder.append(",\"result\":").append(errorCode);
					int tryTimes = c.getInt(3);
					stringBuilder.append(",\"tryTimes\":").append(tryTimes);
					String chargeChannel = c.getString(4, "");
					stringBuilder.append(",\"chargeChannel\":").append(JSONObject.quote(chargeChannel));
					long time = c.getLong(5);
					stringBuilder.append(",\"time\":").append(time);
					String errorPage = c.getString(6, "");
					stringBuilder.append(",\"errorPage\":").append(JSONObject.quote(errorPage));
					stringBuilder.append("}");
				}
				stringBuilder.append("]");
				result = stringBuilder.toString();

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	/**
	 * Empties UserCreditsCache. Called from StatReporter after a credits response.
	 */
	public static void clearUserCredits() {
		try {
			CacheDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).execSQL("DELETE FROM UserCreditsCache");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
