/*
 * Keeps three pending-statistics queues as tables in the shared BooksDatabase: chapter clicks,
 * verify-code and error events, and user-credit text records. Each queue has three methods. A
 * Cache method inserts one row. A Get method reads rows and builds a JSON array string. A Remove
 * method deletes rows. Every method catches its exceptions and prints the stack trace. A caller
 * therefore sees only a null result or a row that was never written, never an exception.
 */
package com.fenneLin.statistics;

import android.content.ContentValues;

import org.json.JSONObject;

import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.BooksDatabase$CursorWrapper;
import com.fenneLin.utils.PluginUtilImpl;

public class StatisticsData
{
	/**
	 * Stores one click as a row. The ft argument goes into the freetype column and is emitted
	 * later under the key "type". A failed insert is printed and dropped.
	 */
	public static void CacheChapterClick(int bid, int ft, int chapterId,String userName)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("bid", bid);
			values.put("freetype", ft);
			values.put("chapterId", chapterId);
			values.put("username", userName);
			BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("ChapterClickCache", values);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every row in the click table. That includes any row inserted after GetChapterClick
	 * built its payload.
	 */
	public static void RemoveChapterClick()
	{
		try
		{	
			BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).execSQL("DELETE FROM ChapterClickCache");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null, not "[]", when the table is empty. It also returns null when the query throws.
	 */
	public static String GetChapterClick()
	{
		String retString = null;
		try
		{
			BooksDatabase$CursorWrapper cursor = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).query("SELECT bid, freetype, chapterId, username FROM ChapterClickCache", null);
			// For example, rows (5,1,10,"a") and (6,0,11,"b") give
			// [{"bid":5,"type":1,"chapterId":10,"username":"a"},{"bid":6,"type":0,"chapterId":11,"username":"b"}].
			if(cursor.getCount() > 0)
			{
				boolean isfirst = true;
				StringBuilder builder = new StringBuilder();
				builder.append("[");
				while(cursor.moveToNext())
				{
					// A comma goes before every object except the first, which keeps the array
					// well formed.
					if(!isfirst)
					{
						builder.append(",");
					}
					builder.append("{");
					builder.append("\"bid\":").append(cursor.getInt(0));
					builder.append(",\"type\":").append(cursor.getInt(1));
					builder.append(",\"chapterId\":").append(cursor.getInt(2));
					// JSONObject.quote adds the surrounding quotes and escapes special characters,
					// so a username cannot break the JSON.
					builder.append(",\"username\":").append(JSONObject.quote(cursor.optString(3, "")));
					builder.append("}");
					isfirst = false;
				}
				builder.append("]");
				retString = builder.toString();
			}
			cursor.close();	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retString;
	}
	
	/**
	 * Adds one event row stamped with the current time in whole seconds, e.g. 12345678 ms becomes
	 * 12345. The errorPage argument is stored in the extra column.
	 */
	public static void CacheVerifyCodeAndError(String userName, int result, int tryTimes, String cmccChannel, String errorPage)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("username", userName);
			values.put("result", result);
			values.put("trytimes", tryTimes);
			values.put("cmccchannel", cmccChannel);
			values.put("extra", errorPage);
			values.put("time", System.currentTimeMillis() / 1000);
			BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("VerifyCodeAndErrorCache", values);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Deletes the oldest nCount entries, or all entries when nCount <= 0
	public static void RemoveVerifyCodeAndError(int nCount)
	{
		try
		{
			// Zero or a negative count clears the whole table.
			if(nCount <= 0)
			{
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).execSQL("DELETE FROM VerifyCodeAndErrorCache");
			}
			else
			{
				// The subquery uses the same ascending-id order and LIMIT as
				// GetVerifyCodeAndError(nCount). It therefore deletes the rows that call returned,
				// provided none were removed in between. For example, ids 3 through 30 with nCount
				// 20 delete ids 3 through 22.
				BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).execSQL("DELETE FROM VerifyCodeAndErrorCache WHERE id IN " +
						"(SELECT id FROM VerifyCodeAndErrorCache ORDER BY id ASC LIMIT 0, " + nCount + ")");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static String GetVerifyCodeAndError(int nCount)
	{
		String retString = null;
		try
		{
			// A count of zero or less reads every row. A positive count reads at most that many
			// rows with the lowest ids, e.g. 20 gives a batch of up to 20 events.
			BooksDatabase$CursorWrapper cursor = nCount <= 0 ? BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).query(
					"SELECT id, username, result, trytimes, cmccchannel, time, extra FROM VerifyCodeAndErrorCache ORDER BY id ASC", null
					) : BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).query(
				"SELECT id, username, result, trytimes, cmccchannel, time, extra FROM VerifyCodeAndErrorCache ORDER BY id ASC LIMIT 0," + nCount, null
			);
			if(cursor.getCount() > 0)
			{
				boolean isFirst = true;
				StringBuilder builder = new StringBuilder();
				builder.append("[");
				while(cursor.moveToNext())
				{
					if(!isFirst)
					{
						builder.append(",");
					}
					builder.append("{");
					// Column 0 (id) is selected but not emitted. The cmccchannel column is emitted
					// as "chargeChannel" and extra is emitted as "errorPage".
					builder.append("\"username\":").append(JSONObject.quote(cursor.optString(1, "")));
					builder.append(",\"result\":").append(cursor.getInt(2));
					builder.append(",\"tryTimes\":").append(cursor.getInt(3));
					builder.append(",\"chargeChannel\":").append(JSONObject.quote(cursor.optString(4, "")));
					// The time is read as a long, matching the seconds value stored by
					// CacheVerifyCodeAndError.
					builder.append(",\"time\":").append(cursor.getLong(5));
					builder.append(",\"errorPage\":").append(JSONObject.quote(cursor.optString(6, "")));
					builder.append("}");
					isFirst = false;
				}
				builder.append("]");
				retString = builder.toString();
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return retString;
	}
	
	/**
	 * Stores the text as given. GetUserCredits later places it between quote marks as one array
	 * element.
	 */
	public static void CacheUserCredits(String userCredit)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("text", userCredit);
			BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("UserCreditsCache", values);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void RemoveUserCredits()
	{
		try
		{	
			BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).execSQL("DELETE FROM UserCreditsCache");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Builds an array of strings, e.g. rows x and y give ["x","y"]. Returns null when the table is
	 * empty or the query fails.
	 */
	public static String GetUserCredits()
	{
		String retString = null;
		try
		{
			BooksDatabase$CursorWrapper cursor = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).query("SELECT text FROM UserCreditsCache", null);
			if(cursor.getCount() > 0)
			{
				boolean isfirst = true;
				StringBuilder builder = new StringBuilder();
				builder.append("[");
				while(cursor.moveToNext())
				{
					if(!isfirst)
					{
						builder.append(",");
					}
					builder.append("\"");
					// The text is appended as-is between the quote marks, with no quoting by
					// JSONObject.quote.
					builder.append(cursor.optString(0, ""));
					builder.append("\"");
					isfirst = false;
				}
				builder.append("]");
				retString = builder.toString();
			}
			cursor.close();	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retString;
	}
	
}
