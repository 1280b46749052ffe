/*
 * Persists reader state in three stores. Simple values go to SharedPreferences. Books, shelves and
 * bookmarks go to the SQLite tables Books, BookShelves and BookMarks, reached through
 * DatabaseHelper. Themes, fonts, chapter lists, banners and settings go to JSON files in
 * app-private storage. App files are read through readFileText, which returns null for a missing
 * file, and most writes go through writeFileAtomic, so each loader can fall back to built-in
 * defaults and often writes them out. Book rows become Maps in bookRowToMap, which the shelf
 * loaders and getBookByPath share. Settings move between the config file and the static
 * ReaderPrefs, FileManagerPrefs and SystemPrefs fields, and both settings loaders end by letting
 * the theme whose type equals themeStyleType override the appearance values.
 */
package com.fenneLin.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.fenneLin.book.BookFileInfo;
import com.fenneLin.bookmark.BookMark;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.ChapterInfo;
import com.fenneLin.file.FileUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderStorage {
	/**
	 * Name of the settings file in app-private storage. loadSettingsFromFile reads it and
	 * saveSettingsToFile replaces it through writeFileAtomic, so both always follow this one
	 * field.
	 */
	public static String configFileName = "ibookconfig.json";
	
	/**
	 * Resolved once, when the class is first loaded, so PluginUtilImpl must already return an
	 * application context by then. Every typed get and put helper below shares this single
	 * instance.
	 */
	public static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PluginUtilImpl.getInstance().getApplicationContext());
	
	/**
	 * Seeded with the current time and shared by every randomColorfulCover call, including the
	 * fallback calls made while mapping each book row.
	 */
	private static Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Returns defaultValue when the key is absent; the string and boolean getters below follow the
	 * same pattern.
	 */
	public static int getIntPref(String k, int defaultValue)
	{
		return prefs.getInt(k, defaultValue);
	}
	
	public static void putIntPref(String key, int val)
	{
		// Each put opens its own editor and commits it at once, so every call is one separate
		// synchronous write.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, val);
		// commit() writes synchronously, so the value is stored when this returns; the boolean it
		// reports is not passed on to the caller.
		editor.commit();
	}
	
	/**
	 * Returns defaultValue when the key is absent, including when defaultValue itself is null.
	 */
	public static String getStringPref(String k, String defaultValue)
	{
		return prefs.getString(k, defaultValue);
	}
	
	public static void putStringPref(String key, String val)
	{
		// Same single-key write pattern as putIntPref, committed synchronously.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val);
		editor.commit();
	}
	
	public static boolean getBoolPref(String k, boolean defaultValue)
	{
		return prefs.getBoolean(k, defaultValue);
	}
	
	public static void putBoolPref(String key, boolean val)
	{
		// Same single-key write pattern as putIntPref, committed synchronously.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSqlLiteral(String value)
	{
		// Null passes through unchanged; for example it's.txt becomes it''s.txt, which SQLite
		// reads back as a single quote inside the literal.
		return value == null ? null : value.replace("'", "''");
	}
	
    /**
     * Returns the id of the first Books row whose stored path matches path, or -1 when nothing
     * matches or the query throws. hasSyn may be null; otherwise slot 0 receives the row's hasSyn
     * column, and it is left untouched when no row matches.
     */
    public static long queryBookIdByPath(String path, int file_type, int[] hasSyn) 
    {
    	// Stays -1 unless a row is read, which is the value callers get on both the no-match and
    	// the exception path.
    	long bookId = -1;
    	try
    	{
    		DbCursor cursor = null;
    		// types 4 and 5 are stored by directory, the others by file name
        	if(file_type != 4 && file_type != 5)
        	{
        		// Suffix match on name plus extension only: a path ending in book.txt matches a
        		// stored path in any directory that ends in book.txt.
        		String file_name = new FileNameParser(path).NameAndExt();
            	cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT id, hasSyn FROM Books WHERE file_path LIKE '%" + escapeSqlLiteral(file_name) + "'", null);
        	}
        	else
        	{
            	// Prefix match on the directory from FileNameParser.GetPath followed by the
            	// wildcard, so any stored file beneath that directory matches.
            	cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT id, hasSyn FROM Books WHERE file_path LIKE '" + escapeSqlLiteral(FileNameParser.GetPath(path)) + "%'", null);
        	}
        	if(cursor != null)
        	{
        		// Only the first matching row is used; the query has no ORDER BY, so when several
        		// rows match, SQLite decides which one comes first.
        		if(cursor.moveToNext())
            	{
            		// -1 is the fallback passed to DbCursor for this column.
            		bookId = cursor.getLong(0, -1L);
            		if(hasSyn != null)
            			hasSyn[0] = cursor.getInt(1);
            	}
        		// The cursor is closed only on the normal path; an exception thrown between query
        		// and close goes straight to the catch.
        		cursor.close();
        	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return bookId;
    }
    
    /**
     * Returns the books list of the shelf whose id equals bookshelf_id. A book whose shelf is not
     * in lists lands in the first shelf's list, so lists must hold at least one BookShelf, since
     * get(0) throws on an empty list.
     */
    private static List findChapterList(List lists, int bookshelf_id)
    {
    	int size = lists.size();
    	for(int i=0;i<size;++i)
    	{
    		BookShelf shelf = (BookShelf)lists.get(i);
    		if(shelf.id == bookshelf_id)
    			return shelf.books;
    	}
    	return ((BookShelf)lists.get(0)).books;
    }
    
    /**
     * Turns the current row of a Books query into the Map that shelf lists hold. Columns are
     * looked up by name, so the selecting query decides what is present. Both list loaders select
     * every column and add a content column through a bookmark subquery, which include_content
     * reads. When ids is not null, slot 0 receives the row's shelf id after the adjustment below.
     */
    private static Map bookRowToMap(DbCursor cursor, boolean include_content, int ids[])
    {
    	Map map = new HashMap();
    	// uniqueid is the Books row id. updateBookFields reads it back as a Long, so it must stay
    	// a boxed long here.
    	map.put("uniqueid", cursor.getLong(cursor.getColumnIndex("id"), -1L));
    	// Integer flags stored as 0 or 1 are exposed as Boolean. updateBookFields converts havenew
    	// back to 1 or 0 when writing.
    	map.put("hasSyn", cursor.getInt(cursor.getColumnIndex("hasSyn"), 0) != 0);
    	int m_file_type = cursor.getInt(cursor.getColumnIndex("file_type"), 100);
    	// The raw type is kept beside the display fields because the type 4 and 5 checks below
    	// depend on it.
    	map.put("file_type_raw", m_file_type);
    	long record_id = cursor.getLong(cursor.getColumnIndex("record_id"), 0L);
    	int update_version = cursor.getInt(cursor.getColumnIndex("update_version"), 0);
    	map.put("record_id", record_id);
    	map.put("update_version", update_version);
    	// The full path is parsed once and then used for the name fallback and for file_fullname.
    	String file_path = cursor.getString(cursor.getColumnIndex("file_path"), "");
    	FileNameParser nameParser = new FileNameParser(file_path);
    	String file_name = cursor.getString(cursor.getColumnIndex("book_name"), "");
    	// A stored book_name wins. Otherwise the name comes from the path: the file name without
    	// extension for ordinary types, or the parent directory's simple name for types 4 and 5.
    	if(file_name.length() > 0)
    		map.put("file_name", file_name);
    	else
    		map.put("file_name", m_file_type != 4 && m_file_type != 5 ? nameParser.Name() : FileNameParser.GetParentPathSimpleName(file_path));
		map.put("file_fullname", file_path);
		map.put("last_read", cursor.getString(cursor.getColumnIndex("last_read"), ""));
		// check_type is always 0 when the map is built here.
		map.put("check_type", 0);
		int chapters = cursor.getInt(cursor.getColumnIndex("chapter_count"), 0);
		// The key keeps the charptercount spelling, and updateBookFields looks it up under the
		// same spelling, so both must change together.
		map.put("charptercount", chapters);
		int cur_chapter = cursor.getInt(cursor.getColumnIndex("current_chapter"), 0);
		map.put("current_chapter", cur_chapter);
		String mapsize = cursor.getString(cursor.getColumnIndex("mapsize"), "");
		map.put("mapsize", mapsize);
		// The unrounded value is kept under read_percentage_raw; updateBookFields writes that key
		// back to the read_percentage column.
		double read_percent = cursor.getDouble(cursor.getColumnIndex("read_percentage"), 0.0);
		map.put("read_percentage_raw", read_percent);
		// Rounded half-up to two places, so 12.3456 becomes 12.35. The double is converted
		// exactly, so a value such as 12.345, whose binary form lies just below, shows as 12.34.
		BigDecimal decBigDec = (new BigDecimal(read_percent)).setScale(2, BigDecimal.ROUND_HALF_UP);
		// Ordinary types show the percentage followed by mapsize in brackets. Types 4 and 5 show
		// chapter progress instead: 12.35 with current_chapter 3 of 20 gives 12.35% with [3/20 and
		// the chapter suffix]. Without a current chapter, only the total count is shown.
		if(m_file_type != 4 && m_file_type != 5)
			map.put("read_percentage", decBigDec.toString() + "%  [" + mapsize + "]");
		else if(chapters > 0 && cur_chapter > 0)
			map.put("read_percentage", decBigDec.toString() + "%  [" + cur_chapter + "/" + chapters + "章]");
		else
			map.put("read_percentage", decBigDec.toString() + "%  [" + chapters + "章]");
		// cover_path and cover_type come from the row as stored; saveBookInfo and updateBookCover
		// are the writers in this class.
		map.put("cover_path", cursor.getString(cursor.getColumnIndex("cover_path"), ""));
		map.put("cover_type", cursor.getInt(cursor.getColumnIndex("cover_type"), 1));
		// bid is stored as text, so bookid stays a String with "-1" as the fallback, while
		// uniform_id is read as a long.
		map.put("bookid", cursor.getString(cursor.getColumnIndex("bid"), "-1"));
		map.put("uniform_id", cursor.getLong(cursor.getColumnIndex("uniform_id"), -1L));
		map.put("onlinetype", cursor.getInt(cursor.getColumnIndex("onlinetype"), 0));
		map.put("havenew", cursor.getInt(cursor.getColumnIndex("havenew"), 0) != 0);
		// The fallback argument is evaluated for every row, so each mapped book advances the
		// shared Random even when the column holds a value.
		map.put("colorfulcover", cursor.getInt(cursor.getColumnIndex("colorful_cover"), ReaderStorage.randomColorfulCover()));
    	// Integer.MAX_VALUE is the shelf id that loadBookshelves guarantees. A stored 2147483646,
    	// one below it, is treated as that same shelf.
    	int bookshelfId = cursor.getInt(cursor.getColumnIndex("bookshelf_id"), Integer.MAX_VALUE);
    	if(bookshelfId == 2147483646)
    		bookshelfId = Integer.MAX_VALUE;
    	// The top ordering value is exposed only for books on that shelf; books on any other shelf
    	// report 0.
    	if(bookshelfId == Integer.MAX_VALUE)
    		map.put("top", cursor.getInt(cursor.getColumnIndex("top"), 0));
    	else
    		map.put("top", 0);
    	// ids is written after the adjustment, so callers see Integer.MAX_VALUE rather than
    	// 2147483646.
    	if(ids != null)
    		ids[0] = bookshelfId;
    	map.put("author", cursor.getString(cursor.getColumnIndex("author"), ""));
		map.put("category", cursor.getString(cursor.getColumnIndex("category"), ""));
		map.put("status", cursor.getString(cursor.getColumnIndex("status"), ""));
		map.put("wordcount", cursor.getString(cursor.getColumnIndex("wordcount"), ""));
		// intro is added only when the cursor yields a non-null value, so the key may be absent
		// from the map.
		String intro = cursor.getString(cursor.getColumnIndex("intro"), null);
		if(intro != null)
			map.put("intro", intro);
		if(include_content)
			map.put("content", cursor.getString(cursor.getColumnIndex("content"), "您还未开始阅读本书~~"));
		map.put("encrypt_key", cursor.getString(cursor.getColumnIndex("encrypt_key"), ""));
		return map;
    }
    
    /**
     * Fills bookList with one shelf's books, pinned ones first and then the most recently read,
     * and returns whether any were found. Called without a shelf argument, it queries shelf -1.
     * The list is cleared before the query, so earlier contents are lost even when the query then
     * throws.
     */
    public static boolean loadBooksInShelf(List bookList, int... bookshelf_id)
    {
    	bookList.clear();
    	int[] ids = {-1};
    	// Only the first vararg is used; any extra shelf ids are ignored.
    	int bookshelfId = bookshelf_id.length > 0 ? bookshelf_id[0] : -1;
    	// last_read holds text in the %Y-%m-%d %H:%M:%S form that saveBookInfo writes, so sorting
    	// it as text is also chronological. The correlated subquery attaches bookmark content for
    	// the book as the preview column.
    	DbCursor cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT *, (SELECT B.[content] FROM BookMarks AS B WHERE B.[book_id]=A.[id]) AS content FROM Books AS A WHERE bookshelf_id = " + bookshelfId + " ORDER BY top DESC, last_read DESC", null);
    	// ids is passed only to satisfy bookRowToMap; all rows here belong to one shelf.
    	while(cursor.moveToNext())
    	{
    		bookList.add(bookRowToMap(cursor, true, ids));
    	}
    	cursor.close();
    	// true means at least one row was mapped; an empty shelf returns false with bookList
    	// empty.
    	return bookList.size() > 0;
    }
    
    /**
     * Reads every shelf ordered by idx into shelves, which is cleared first. It then makes sure a
     * shelf with id Integer.MAX_VALUE exists, creating and persisting one when it is missing.
     */
    public static void loadBookshelves(List shelves)
    {
    	shelves.clear();
    	// Columns are read by position below, so the select order id, name, visible, idx must stay
    	// as written.
    	DbCursor cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT id, name, visible, idx FROM BookShelves ORDER BY idx", null);
    	boolean findNetBookshelf = false;
    	while(cursor.moveToNext())
    	{
    		BookShelf shelf = new BookShelf();
    		shelf.id = cursor.getInt(0);
    		shelf.name = cursor.getString(1, "");
    		// A missing visible value counts as visible through the fallback 1.
    		shelf.visible = cursor.getInt(2, 1) != 0;
    		shelf.index = cursor.getInt(3);
    		// Integer.MAX_VALUE marks the shelf that must always exist; finding it makes the
    		// insertion below unnecessary.
    		if(shelf.id == Integer.MAX_VALUE)
    			findNetBookshelf = true;
    		shelves.add(shelf);
    	}
    	cursor.close();
    	// Empty table: a single shelf with id Integer.MAX_VALUE and idx 0 is created, added and
    	// inserted, so the next call finds it.
    	if(shelves.size()<=0){
    		List inserts = new ArrayList();
    		BookShelf shelf = new BookShelf();
    		shelf.name = "最近阅读";
    		shelf.id = Integer.MAX_VALUE;
    		shelves.add(shelf);
    		
    		ContentValues value = new ContentValues();
    		value.put("id", shelf.id);
    		value.put("name", shelf.name);
    		value.put("visible", shelf.visible);
    		value.put("idx", 0);
    		inserts.add(value);
    		// insertAll takes a list even for this one row.
    		DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insertAll("BookShelves", inserts);
    	}
    	else if(!findNetBookshelf)
    	{
    		// Shelves exist but none has id Integer.MAX_VALUE: one is created and put in front of
    		// the list, under a different name from the one used for the empty case.
    		BookShelf shelf = new BookShelf();
    		shelf.name = "网络书架";
    		shelf.id = Integer.MAX_VALUE;
    		shelves.add(0, shelf);
    		ContentValues value = new ContentValues();
    		value.put("id", shelf.id);
    		value.put("name", shelf.name);
    		value.put("visible", shelf.visible);
    		// Its idx is one below the first loaded shelf's idx, for example -1 when that shelf
    		// has idx 0, so ORDER BY idx keeps it first on later loads.
    		value.put("idx", ((BookShelf)shelves.get(1)).index - 1);
    		DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("BookShelves", value);
    	}
    }
	
	/**
	 * Writes selected entries of a book map back to the row identified by uniqueid. Each name in
	 * fields is translated to its column, and names other than the five handled are ignored. A
	 * missing key or a wrong boxed type throws inside the try, and the whole update is then
	 * skipped with only a stack trace.
	 */
	public static void updateBookFields(Map bookInfoMap, String[] fields)
	{
		try {
			// uniqueid must be a Long, as bookRowToMap stores it; the unboxing throws for null.
			long bookId = (Long)bookInfoMap.get("uniqueid");
			ContentValues values = new ContentValues();
			for(int i=0;i<fields.length;i++)
			{
				// Map keys differ from column names for two fields: read_percentage_raw goes to
				// read_percentage and charptercount goes to chapter_count.
				if(fields[i].equals("read_percentage_raw"))
					values.put("read_percentage", (Double)bookInfoMap.get(fields[i]));
				else if(fields[i].equals("charptercount"))
					values.put("chapter_count", (Integer)bookInfoMap.get(fields[i]));
				else if(fields[i].equals("havenew"))
					values.put("havenew", (Boolean)bookInfoMap.get(fields[i]) ? 1 : 0);
				else if(fields[i].equals("update_version"))
					values.put("update_version", (Integer)bookInfoMap.get(fields[i]));
				else if(fields[i].equals("record_id"))
					values.put("record_id", (Long)bookInfoMap.get(fields[i]));
			}
			// With an empty fields array, values is empty when update is called.
			DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("Books", values, "id = ?", new String[]{String.valueOf(bookId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Looks up a book by path with the same suffix or directory matching as queryBookIdByPath.
     * Returns its map without bookmark content, or null when nothing matches or an error occurs.
     */
    public static Map getBookByPath(String file_path, int file_type)
    {
    	DbCursor cursor = null;
    	try {
	    	if(file_type != 4 && file_type != 5)
	    	{
	    		String file_name = new FileNameParser(file_path).NameAndExt();
	    		cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT * FROM Books WHERE file_path LIKE '%" + escapeSqlLiteral(file_name) + "'", null);
	    	}
	    	else
	    	{
	    		cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT * FROM Books WHERE file_path LIKE '" + escapeSqlLiteral(FileNameParser.GetPath(file_path)) + "%'", null);
	    	}
	    	// Stays null when the cursor has no row, which is the no-match result.
	    	Map bookInfoMap = null;
	    	if(cursor != null)
	    	{
	    		if(cursor.moveToNext()){
	    			// content is not requested because this query has no bookmark subquery.
	    			bookInfoMap = bookRowToMap(cursor, false, null);
	            }
	    		cursor.close();
	    	}
	    	return bookInfoMap;
    	}catch(Exception ex)
    	{
    		ex.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * Puts every book into its shelf's list within bookshelves, which must already hold the
     * shelves, typically from loadBookshelves. Lists are appended to, not cleared, so a second
     * call on the same shelves duplicates every book. Within each shelf, books keep the query's
     * pinned-then-recent order.
     */
    public static void loadAllBooks(List bookshelves)
    {
    	try
    	{
	    	int[] ids = {-1};
	    	// Same ordering and content subquery as loadBooksInShelf, but across all shelves.
	    	DbCursor cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT *, (SELECT B.[content] FROM BookMarks AS B WHERE B.[book_id]=A.[id]) AS content FROM Books AS A ORDER BY top DESC, last_read DESC", null);
	    	while(cursor.moveToNext())
	    	{
	    		Map bookInfoMap = bookRowToMap(cursor, true, ids);
	    		// ids[0] was just set by bookRowToMap, so the lookup uses this row's shelf id.
	    		List bookList = findChapterList(bookshelves, ids[0]);
	    		bookList.add(bookInfoMap);
	    	}
	    	cursor.close();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Adds a user theme, with sys false, at the front of readtheme.json and keeps every existing
     * entry after it. Only one of bgcolor or bgimage is stored, chosen by useBgColor. true means
     * the write was issued; writeFileAtomic reports no failure, so it does not prove the file
     * changed.
     */
    public static boolean addReadTheme(int textColor, boolean useBgColor, int bgColor, String imgBgName, String themeName, boolean... options)
    {
    	boolean result = false;
    	String content = readFileText(PluginUtilImpl.getInstance().getApplicationContext(), "readtheme.json");
    	try {
		    // No file yet: defaultReadThemesJson writes the defaults and returns them, so the new
		    // theme lands ahead of the four system themes.
		    if(content == null)
		    	content = defaultReadThemesJson();
			JSONArray jsonArray = new JSONArray(content);
			JSONArray array = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("sys", false);
			obj.put("textcolor", textColor);
			obj.put("usebgcolor", useBgColor);
			if(themeName != null)
				obj.put("name", themeName);
			if(useBgColor)
				obj.put("bgcolor", bgColor);
			else
				obj.put("bgimage", imgBgName);
			// The new entry goes first, so list positions of older themes shift by one, which
			// matters for later removeReadThemeAt calls.
			array.put(obj);
			for(int i=0;i<jsonArray.length();i++)
				array.put(jsonArray.getJSONObject(i));
			writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), "readtheme.json", array.toString());
			result = true;
	    } catch (JSONException e) {
			e.printStackTrace();
	    }
    	return result;
    }
    
    /**
     * Rewrites readtheme.json without the entry at index. An index outside 0 to length-1 keeps
     * every entry, yet the file is still rewritten and true returned.
     */
    public static boolean removeReadThemeAt(int index)
    {
    	boolean result = false;
    	String content = readFileText(PluginUtilImpl.getInstance().getApplicationContext(), "readtheme.json");
    	try {
			JSONArray jsonArray = new JSONArray(content);
			JSONArray array = new JSONArray();
			for(int i=0;i<jsonArray.length();i++)
			{
				if(i != index)
					array.put(jsonArray.getJSONObject(i));
			}
			writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), "readtheme.json", array.toString());
			result = true;
	    } catch (JSONException e) {
			e.printStackTrace();
	    }
    	return result;
    }
    
    /**
     * Returns the background themes as maps, migrating or creating readtheme.json as needed.
     * Entries whose background image can no longer be found are skipped, and null is returned when
     * the JSON cannot be parsed.
     */
    public static List loadReadThemes()
    {
    	List list = null;
    	try {
    		String content = readFileText(PluginUtilImpl.getInstance().getApplicationContext(), "readtheme.json");
    		// files without the version marker keep their user themes and get the current system themes appended
    	    if(content != null && !content.contains("\"version_14\""))
    	    {
    	    	// A file that is not a JSON array throws here and ends in the catch with a null
    	    	// result.
    	    	JSONArray jsonArray = new JSONArray(content);
    	    	if(jsonArray != null && jsonArray.length()>0)
    	    	{
    	    		JSONArray array = new JSONArray();
    	    		int len = jsonArray.length();
    	    		for(int i=0;i<len;i++)
    	    		{
    	    			JSONObject obj = jsonArray.optJSONObject(i);
    	    			// Copying stops at the first system entry. An entry without a sys key
    	    			// counts as system because of the true default.
    	    			if(obj.optBoolean("sys", true))
    	    				break;
    	    			array.put(obj);
    	    		}
    	    		array.length();
    	    		// defaultReadThemesJson also writes the file, but the merged content written
    	    		// just after it replaces that.
    	    		JSONArray defaults = new JSONArray(defaultReadThemesJson());
    	    		for(int i=0;i<defaults.length();i++)
    	    			array.put(defaults.getJSONObject(i));
    	    		content = array.toString();
    	    		// The rewritten file now starts its system part with the version marker, so
    	    		// this migration runs once per file.
    	    		writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), "readtheme.json", content);
    	    	}
    	    	else
    	    	{
    	    		// An empty array is treated like a missing file, so the defaults are used
    	    		// below.
    	    		content = null;
    	    	}
    	    }
    		// Blank also covers whitespace-only content; readFileText already returns null for a
    		// zero-length file.
    		if(StringUtil.isBlank(content))
    		    content = defaultReadThemesJson();
			// The list is built in file order, so user themes come before system ones after
			// migration.
			JSONArray jsonArray = new JSONArray(content);
			JSONObject obj;
			String name;
			list = new ArrayList();
			for(int i=0;i<jsonArray.length();i++)
			{
				obj = jsonArray.optJSONObject(i);
				if(obj == null)
					continue;
				Map map = new HashMap();
    			map.put("textcolor", obj.getInt("textcolor"));
    			// A missing sys key is reported as a system theme, matching the migration rule
    			// above.
    			map.put("sys", obj.optBoolean("sys", true));
    			// getBoolean and getInt throw for missing keys, so one malformed entry makes the
    			// whole method return null.
    			boolean useBgColor = obj.getBoolean("usebgcolor");
    			map.put("usebgcolor", useBgColor);
    			if(useBgColor)
    				map.put("bgcolor", obj.getInt("bgcolor"));
    			else{
	    			name = obj.getString("bgimage");
	    			// A name containing a slash is a file path and must exist on disk. Any other
	    			// name must resolve to a drawable resource in the plugin package, where
	    			// getIdentifier returns 0 when none exists. Failing themes are dropped from
	    			// the list but stay in the file.
	    			if((name.indexOf('/') != -1)?!new File(name).exists():(PluginUtilImpl.getInstance().getResources().getIdentifier(name, "drawable", PluginUtilImpl.getInstance().iPackageName) == 0))
	    				continue;
	    			map.put("bgimage", name);
    			}
    			// Themes without a name get an empty string rather than null.
    			map.put("name", obj.optString("name", ""));
    			list.add(map);
			}
			return list;
	    } catch (JSONException e) {
			e.printStackTrace();
			list = null;
	    }
    	return list;
    }
    
    /**
     * Builds the four system themes and writes them to readtheme.json as a side effect of every
     * call. The first entry carries the version_14 key that loadReadThemes checks for. Colors are
     * packed by Color.argb, so textcolor and bgcolor hold signed ints.
     */
    private static String defaultReadThemesJson()
    {
    	StringBuilder content = new StringBuilder();
		content.append("[{\"version_14\":1,\"textcolor\":").append(Color.argb(255, 52, 52, 52)).append(",\"usebgcolor\":false,\"bgimage\":\"read_bg2\", \"sys\":true,\"name\":\"护眼绿\"},");
		content.append("{\"textcolor\":").append(Color.argb(255, 26, 26, 26)).append(",\"usebgcolor\":false,\"bgimage\":\"read_bg1\",\"sys\":true,\"name\":\"羊皮纸\"},");
		content.append("{\"textcolor\":").append(Color.argb(255, 220, 230, 238)).append(",\"usebgcolor\":true,\"bgcolor\":").append(Color.argb(255, 57, 101, 140)).append(",\"sys\":true,\"name\":\"星空蓝\"},");
		content.append("{\"textcolor\":").append(Color.argb(255, 62, 64, 63)).append(",\"usebgcolor\":true,\"bgcolor\":").append(Color.argb(255, 11, 12, 16)).append(",\"sys\":true,\"name\":\"默认\"}]");
		String json = content.toString();
		writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), "readtheme.json", json);
		return json;
    }
    
    /**
     * Builds the cache file name for a book's chapter list from the file name and a type selector.
     * Types 2 and 3 get their own suffixes and every other value the plain one, so types 0 and 1
     * share a file.
     */
    private static String txtContentsFileName(String filename, int type)
    {
    	String base = filename + "_ibe_c1o2n3tent";
    	if(type == 2)
    		return base + "_cnet.json";
    	else if(type == 3)
    		return base + "_open.json";
    	else
    		return base + ".json";
    }
	
	private static void deleteTxtContents(String filename, int type)
	{
		String fileName = txtContentsFileName(filename, type);
		PluginUtilImpl.getInstance().getApplicationContext().deleteFile(fileName);
	}
	
	/**
	 * Reads the cached chapter list for filename and type. outInfo needs at least three slots and
	 * is filled only when a non-empty list is returned: [0] count (0 when absent), [1] bookid as
	 * stored, [2] type (-1 when absent). Returns null for a missing file, an empty contents array
	 * or any JSON error.
	 */
	public static List loadTxtContents(String filename, int type, Object[] outInfo)
	{
		String fileName = txtContentsFileName(filename, type);
		String content = readFileText(PluginUtilImpl.getInstance().getApplicationContext(), fileName);
		List list;
		if(content == null)
		{
			list = null;
		}
		else
		{
			try {
				// The file holds an object whose contents array carries the chapters, as
				// saveTxtContents writes it.
				JSONObject object = new JSONObject(content);
				JSONArray array = object.optJSONArray("contents");
				if(array != null && array.length() > 0)
				{
					int length = array.length();
					list = new ArrayList(length);
					boolean changed = false;
					for(int i=0;i<array.length();i++)
					{
						JSONObject jsonObject = array.getJSONObject(i);
						ChapterInfo chapter = new ChapterInfo();
						// name is required, so an entry without it fails the whole load with null.
						// The other string fields default to empty.
						chapter.name = jsonObject.getString("name");
						chapter.parentName = jsonObject.optString("parentname");
						chapter.url = jsonObject.optString("url");
						chapter.price = jsonObject.optString("price");
						// Type 1 tolerates entries without charpternum and numbers them by
						// position. Other types require it, and getInt throws, failing the load.
						if(type == 1)
						{
							int chapterNum = jsonObject.optInt("charpternum", -1);
							if(chapterNum == -1)
							{
								// older files lack chapter numbers; fill them in from the position
								jsonObject.put("charpternum", i);
								changed = true;
								chapterNum = i;
							}
							chapter.chapterNum = chapterNum;
						}
						else
							chapter.chapterNum = jsonObject.getInt("charpternum");
						// A missing chapter id becomes -1.
						chapter.chapterId = jsonObject.optInt("charpterid", -1);
						list.add(chapter);
					}
					// outInfo is written only after every entry parsed, so a failed load leaves it
					// untouched.
					outInfo[0] = object.optInt("count");
					outInfo[1] = object.opt("bookid");
					outInfo[2] = object.optInt("type", -1);
					// The file is rewritten only when chapter numbers were filled in, so later
					// loads read them directly.
					if(changed)
						writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), fileName, object.toString());
					return list;
				}
				list = null;
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Writes the chapter list for filename and type, replacing any previous file. Types 1 and 3
	 * store parentname, type 2 omits it, and any other type writes an empty contents array. count
	 * is stored only when positive and bookType only when non-negative, which loadTxtContents
	 * reads back as 0 and -1.
	 */
	public static void saveTxtContents(String filename, List chapters, int count, Object bookId, int bookType, int type)
	{
		String fileName = txtContentsFileName(filename, type);
		try {
			JSONObject object = new JSONObject();
			JSONArray array = object.optJSONArray("contents");
			if(array == null)
				array = new JSONArray();
			if(type == 1 || type == 3)
			{
				int size = chapters.size();
				for(int i=0;i<size;i++)
				{
					ChapterInfo chapter = (ChapterInfo)chapters.get(i);
					JSONObject obj = new JSONObject();
					obj.put("name", chapter.name);
					obj.put("parentname", chapter.parentName);
					obj.put("url", chapter.url);
					obj.put("price", chapter.price);
					obj.put("charpternum", chapter.chapterNum);
					obj.put("charpterid", chapter.chapterId);
					array.put(obj);
				}
			}
			else if(type == 2)
			{
				int size = chapters.size();
				for(int i=0;i<size;i++)
				{
					ChapterInfo chapter = (ChapterInfo)chapters.get(i);
					JSONObject obj = new JSONObject();
					obj.put("name", chapter.name);
					obj.put("url", chapter.url);
					obj.put("price", chapter.price);
					obj.put("charpternum", chapter.chapterNum);
					obj.put("charpterid", chapter.chapterId);
					array.put(obj);
				}
			}
			// bookId is stored as given, so loadTxtContents returns it with the same JSON type.
			if(bookId != null)
				object.put("bookid", bookId);
			if(count > 0)
				object.put("count", count);
			if(bookType >= 0)
				object.put("type", bookType);
			object.put("contents", array);
			// A JSONException is only printed and logged, leaving the previous file in place.
			writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), fileName, object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("<iBook_debug>", "SaveTxtContents exception:" + e.getMessage());
		}
	}
	
	/**
	 * Adds a row to BookMarks from mark's fields; errors are printed and otherwise ignored.
	 */
	public static void insertBookmark(BookMark mark)
	{
		try {
			ContentValues value = new ContentValues();
			value.put("book_id", mark.bookId);
			value.put("percent", mark.percent);
			value.put("pos", mark.pos);
			value.put("offset", mark.offset);
			value.put("content", mark.content);
			value.put("chapter_name", mark.chapterName);
			DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("BookMarks", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the top ordering value; bookRowToMap exposes it only for books on the Integer.MAX_VALUE
	 * shelf.
	 */
	public static void updateBookTop(long bookId, int top)
	{
		try {
			ContentValues values = new ContentValues();
			values.put("top", top);
			DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("Books", values, "id = ?", new String[]{String.valueOf(bookId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateBookCover(long bookId, int coverType, String coverPath)
	{
		try {
			ContentValues values = new ContentValues();
			values.put("cover_type", coverType);
			// With a null coverPath only cover_type changes, and the stored path is kept.
			if(coverPath != null)
				values.put("cover_path", coverPath);
			DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("Books", values, "id = ?", new String[]{String.valueOf(bookId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method keeps one progress row per book, marked last_read = 1, and creates or updates
	 * it. User bookmarks live in the same table with last_read = 0. The lookup takes the first
	 * such row, and only the update path stamps a time.
	 */
	public static void saveReadProgress(long bookId, BookMark mark)
	{
		try
    	{
	    	long bookmarkId = -1;
	    	DbCursor cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT id FROM BookMarks WHERE last_read = 1 AND book_id = " + bookId, null);
	    	if(cursor.moveToNext())
	    		bookmarkId = cursor.getLong(0);
	    	cursor.close();
	    	ContentValues value = new ContentValues();
	    	value.put("book_id", bookId);
	    	value.put("pos", mark.pos);
	    	value.put("offset", mark.offset);
	    	value.put("percent", mark.percent);
			value.put("target_encode", mark.targetEncode);
			value.put("content_pattern", mark.contentPattern);
			value.put("remove_err_break", mark.removeErrBreak?1:0);
			value.put("content", mark.content);
			value.put("last_read", 1);
			value.put("filesize", mark.fileSize);
	    	// An id of 0 or below means no progress row was found, so a new one is inserted.
	    	if(bookmarkId <=0)
	    		DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("BookMarks", value);
	    	else
	    	{
	    		Time time = new Time();
	    		time.setToNow();
	    		// The same text format as last_read in Books, so the value sorts chronologically
	    		// as text.
	    		value.put("time", time.format("%Y-%m-%d %H:%M:%S"));
	    		DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("BookMarks", value, "id = ?", new String[]{"" + bookmarkId});
	    	}
    	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * With bookmarkId of 0 or below, removes every user bookmark of the book and keeps its
	 * last_read = 1 progress row. Otherwise removes the single row with that id, whichever book it
	 * belongs to. Returns false only when execSQL throws.
	 */
	public static boolean deleteBookmarks(long bookId, long bookmarkId)
	{
		boolean result = false;
		try
		{
			if(bookmarkId <=0)
				DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).execSQL("DELETE FROM BookMarks WHERE book_id = " + bookId + " AND last_read = 0");
			else
				DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).execSQL("DELETE FROM BookMarks WHERE id = " + bookmarkId);
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Serializes the banner items into banner_rankingbooksdata.json and replaces the previous
	 * list. Each key here must match the one loadBanners reads.
	 */
	public static void saveBannerData(List bannerDataList)
	{
		try
		{
			String json;
			JSONArray jsonArray = new JSONArray();
			for(int i=0;i<bannerDataList.size();i++)
			{
				// Every element must be a BannerItem; a wrong type throws and the file is not
				// written.
				BannerItem data = (BannerItem)(bannerDataList.get(i));
				JSONObject obj = new JSONObject();
				obj.put("iAdType", data.adType);
				obj.put("iSubType", data.subType);
				obj.put("iId", data.id);
				obj.put("iOrgId", data.orgId);
				obj.put("iName", data.name);
				obj.put("iBookCoverUrl", data.bookCoverUrl);
				obj.put("iBannerUrl", data.bannerUrl);
				obj.put("iAdUrl", data.adUrl);
				obj.put("iRecWord", data.recWord);
				obj.put("iRecDesc", data.recDesc);
				obj.put("iBookStore", data.bookStore);
				jsonArray.put(obj);
			}
			json = jsonArray.toString();
			String filename = "banner_rankingbooksdata.json";
			writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), filename, json);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the string exactly as given; nothing in this class reads the file back.
	 */
	public static void saveNavigationData(String navigationData)
	{
		String filename = "navigationpartdata.json";
		writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), filename, navigationData);
	}
	
	/**
	 * Removes a book's files from storage; an empty or null path does nothing. A path ending in
	 * ibe deletes its containing directory rather than the file. Whatever deleteFile says, a path
	 * that FileUtil classifies as format 4 also loses its cached chapter list, named after the
	 * parent directory and selected by file_type.
	 */
	public static void deleteBookFiles(String path, int file_type, boolean deleteFile)
	{
		if(!TextUtils.isEmpty(path))
		{
			if(deleteFile)
			{
				if(path.endsWith("ibe"))
					FileUtil.deleteDirectory(FileNameParser.GetPath(path));
        		else
        			new File(path).delete();
			}
			// This step runs even when deleteFile is false, so the cached chapter list goes while
			// the book file stays.
			if(FileUtil.getBookFormat(path) == 4){
				deleteTxtContents(FileNameParser.GetParentPathSimpleName(path), file_type);
			}
		}
	}
	
	/**
	 * Deletes the book's bookmarks and its Books row in one transaction, so both go or neither
	 * does. Files are touched only after the commit succeeded, and failures there are printed
	 * without changing the returned value.
	 */
	public static boolean deleteBook(long bookId, String file_path, int file_type, boolean deleteFile)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).getDatabase();
        db.beginTransaction();
        boolean result = false;
        try {
            db.execSQL("DELETE FROM BookMarks WHERE book_id = " + bookId);
            db.execSQL("DELETE FROM Books WHERE id = " + bookId);
            db.setTransactionSuccessful();
            result = true;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        finally {
            // endTransaction rolls back unless setTransactionSuccessful was reached, and runs on
            // every path because it sits in finally.
            db.endTransaction();
        }
        // result is true only when the transaction was marked successful, so a failed database
        // delete never removes files.
        if(result)
        {
	        try {
	        	deleteBookFiles(file_path, file_type, deleteFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return result;
	}
	
	/**
	 * Returns the user bookmarks (last_read = 0) of a book, or null when it has none or the query
	 * fails. Callers must therefore check for null rather than an empty list.
	 */
	public static List loadBookmarks(long bookId)
    {
    	List result = null;
    	try
    	{
	    	DbCursor cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT id, percent, content, pos, offset, chapter_name, time FROM BookMarks WHERE last_read = 0 AND book_id = " + bookId, null);
	    	// An empty result leaves result null instead of creating an empty list.
	    	if(cursor.getCount() > 0)
	    	{
	    		result = new ArrayList();
		    	while(cursor.moveToNext())
		    	{
		    		BookMark mark = new BookMark();
		    		mark.bookId = bookId;
		    		mark.id = cursor.getLong(0);
		    		mark.percent = cursor.getDouble(1);
		    		mark.content = cursor.getString(2, "");
		    		mark.pos = cursor.getInt(3);
		    		mark.offset = cursor.getInt(4);
		    		mark.chapterName = cursor.getString(5, null);
		    		mark.time = cursor.getString(6, null);
					result.add(mark);
		    	}
	    	}
	    	cursor.close();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		result = null;
    	}
    	return result;
    }
	
	/**
	 * Fills mark with the book's progress row (last_read = 1). The result reflects only that
	 * bookId was positive: mark is left unchanged when no row exists.
	 */
	public static boolean loadBookmark(long bookId, BookMark mark)
    {
    	boolean result = false;
    	if(bookId > 0){
	    	try
	    	{
		    	DbCursor cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT id, pos, offset, percent, target_encode, content_pattern, remove_err_break, filesize FROM BookMarks WHERE last_read = 1 AND book_id = " + bookId, null);
			    if(cursor.moveToNext())
			    {
			    	mark.id = cursor.getLong(0);
			    	mark.bookId = bookId;
			    	mark.pos = cursor.getInt(1);
			    	mark.offset = cursor.getInt(2);
			    	mark.percent = cursor.getDouble(3);
			    	mark.targetEncode = cursor.getInt(4);
			    	mark.contentPattern = cursor.getInt(5);
			    	mark.removeErrBreak = cursor.getInt(6) != 0;
			    	mark.fileSize = cursor.getLong(7);
			    }
			    cursor.close();
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	result = true;
    	}
    	return result;
    }
	
	/**
	 * Reads the banner list saved by saveBannerData; missing keys take the opt defaults, 0 or
	 * empty. Returns null when the file is missing or cannot be parsed.
	 */
	public static List loadBanners()
    {
    	List result = null;
    	try
    	{
	    	String filename = "banner_rankingbooksdata.json";
	    	String content = readFileText(PluginUtilImpl.getInstance().getApplicationContext(), filename);
	     	if(content != null)
	     	{
	     		List bannerDataList = new ArrayList();
	     		JSONArray jsonArray = new JSONArray(content);
	     		for(int i=0;i<jsonArray.length();i++)
	     		{
	     			JSONObject jsonObject = jsonArray.getJSONObject(i);
	     			BannerItem data = new BannerItem();
	     			data.adType = jsonObject.optInt("iAdType");
	     			data.subType = jsonObject.optInt("iSubType");
	     			data.id = jsonObject.optLong("iId");
	     			data.orgId = jsonObject.optLong("iOrgId");
	     			data.name = jsonObject.optString("iName");
	     			data.bookCoverUrl = jsonObject.optString("iBookCoverUrl");
	     			data.bannerUrl = jsonObject.optString("iBannerUrl");
	     			data.adUrl = jsonObject.optString("iAdUrl");
	     			data.recWord = jsonObject.optString("iRecWord");
	     			data.recDesc = jsonObject.optString("iRecDesc");
	     			data.bookStore = jsonObject.optInt("iBookStore");
	     			bannerDataList.add(data);
	     		}
	     		return bannerDataList;
	     	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return result;
    }
	
	/**
	 * Loads all settings from the config file into the static pref holders. The file is used only
	 * if it mentions the rd_version key name and its reader section has version 2; otherwise
	 * defaults are applied. Then the selected theme overrides colors, font and spacing, and the
	 * file manager and system sections are read. A missing section throws, is printed, and leaves
	 * the values read so far in place.
	 */
	public static void loadSettingsFromFile()
    {
		String content = ReaderStorage.readFileText(PluginUtilImpl.getInstance().getApplicationContext(), ReaderStorage.configFileName);
     	// A file that does not contain the version key's name is treated as absent, and all four
     	// default groups are applied.
     	if(content != null && content.length() > 0 && content.contains(ReaderKey.rd_version.name()))
     	{
     		try {
     			JSONObject configObj = new JSONObject(content);
     			JSONObject readerObj = configObj.getJSONObject(ReaderKey.readerSec.name());
     			// getInt throws when the version is missing, so such a reader section ends in the
     			// catch with nothing applied.
     			ReaderPrefs.version = readerObj.getInt(ReaderKey.rd_version.name());
     			if(ReaderPrefs.version == 2)
     			{
     				ReaderPrefs.nightMode = readerObj.optBoolean(ReaderKey.rd_nightmode.name(), false);
	     			ReaderPrefs.fontUnderline = readerObj.optInt(ReaderKey.rd_fontunderline.name(), 0);
	     			ReaderPrefs.fontItalic = readerObj.optBoolean(ReaderKey.rd_fontitalic.name(), false);
	     			ReaderPrefs.fontAntiAlias = readerObj.optBoolean(ReaderKey.rd_fontantialias.name(), true);
	     			ReaderPrefs.fontShadow = readerObj.optBoolean(ReaderKey.rd_fontshadow.name(), false);
	     			ReaderPrefs.fontShadowXOffset = readerObj.optInt(ReaderKey.rd_fontshadowxoffset.name(), 3);
	     			ReaderPrefs.fontShadowYOffset = readerObj.optInt(ReaderKey.rd_fontshadowyoffset.name(), 1);
	     			ReaderPrefs.fontShadowRadius = readerObj.optInt(ReaderKey.rd_fontshadowradius.name(), 1);
	     			ReaderPrefs.fontBold = readerObj.optBoolean(ReaderKey.rd_fontbold.name(), false);
	     			// Sizes default to -1 here; the matching theme normally replaces them a few
	     			// steps later.
	     			ReaderPrefs.fontHeight = readerObj.optInt(ReaderKey.rd_fontheight.name(), -1);
	     			ReaderPrefs.readInfoFontHeight = readerObj.optInt(ReaderKey.rd_readinfofontheight.name(), -1);
	     			ReaderPrefs.paraSpaceRate = readerObj.optInt(ReaderKey.rd_paraspacerate.name(), 18);
	     			ReaderPrefs.charDistance = readerObj.optInt(ReaderKey.rd_chardistance.name(), 0);
	     			ReaderPrefs.pageTopMargin = readerObj.optInt(ReaderKey.rd_pagetopmargin.name(), 6);
	     			ReaderPrefs.pageBottomMargin = readerObj.optInt(ReaderKey.rd_pagebottommargin.name(), 10);
	     			// The default page animation depends on DeviceUtil's device check, as in
	     			// applyDefaultSettings.
	     			ReaderPrefs.pageAnim = readerObj.optInt(ReaderKey.rd_pageanim.name(), DeviceUtil.IsMeizuDevice() ? 0 : 1);
	     			ReaderPrefs.fontShadowColor = readerObj.optInt(ReaderKey.rd_fontshadowcolor.name(), -1644826);
	     			ReaderPrefs.textColor = readerObj.optInt(ReaderKey.rd_textcolor.name(), -12435134);
	     			ReaderPrefs.bgColor = readerObj.optInt(ReaderKey.rd_bgcolor.name(), -1049);
	     			ReaderPrefs.nightTextColor = readerObj.optInt(ReaderKey.rd_nighttextcolor.name(), -12697537);
	     			ReaderPrefs.nightBgColor = readerObj.optInt(ReaderKey.rd_nightbgcolor.name(), -16053232);
	     			ReaderPrefs.brightness = readerObj.optInt(ReaderKey.rd_brightness2.name(), 70);
	     			ReaderPrefs.autoBrightness = readerObj.optBoolean(ReaderKey.rd_autobrightness.name(), true);
	     			ReaderPrefs.ttsIdleQuit = readerObj.optBoolean(ReaderKey.rd_ttsidlequit.name(), false);
	     			ReaderPrefs.ttsIdleQuitAlways = readerObj.optBoolean(ReaderKey.rd_ttsidlequitalways.name(), true);
	     			ReaderPrefs.ttsIdleExitMode = readerObj.optInt(ReaderKey.rd_ttsidleexitmode.name(), 0);
	     			ReaderPrefs.ttsIdleExitType = readerObj.optInt(ReaderKey.rd_ttsidleexittype.name(), 0);
	     			ReaderPrefs.ttsIdleExitTime = readerObj.optString(ReaderKey.rd_ttsidleexittime.name(), "");
	     			ReaderPrefs.ttsAutoStop = readerObj.optBoolean(ReaderKey.rd_ttsautostop.name(), true);
	     			ReaderPrefs.ttsAutoResume = readerObj.optBoolean(ReaderKey.rd_ttsautoresume.name(), true);
	     			ReaderPrefs.ttsFloatBtnHide = readerObj.optBoolean(ReaderKey.rd_ttsfloatbtnhide.name(), false);
	     			ReaderPrefs.defaultRemarkColor = readerObj.optInt(ReaderKey.rd_defaultremarkcolor.name(), 0);
	     			ReaderPrefs.ttsFilterEnable = readerObj.optBoolean(ReaderKey.rd_ttsfilterenable.name(), false);
	     			ReaderPrefs.ttsFilterChars = readerObj.optString(ReaderKey.rd_ttsfilterchars.name(), "");
	     			ReaderPrefs.ttsSpeakRate = (float)readerObj.optDouble(ReaderKey.rd_ttsspeakrate.name(), 1.0);
	     			ReaderPrefs.xunfeiTtsSpeakRate = readerObj.optInt(ReaderKey.rd_xunfeittsspeakrate.name(), 50);
	     			ReaderPrefs.ttsFloatBtnPos = readerObj.optString(ReaderKey.rd_ttsfloatbtnpos.name(), "-1.0f,-1.0f");
	     			ReaderPrefs.nightBrightness = readerObj.optInt(ReaderKey.rd_nightbrightness2.name(), 30);
	     			ReaderPrefs.fontScaleX = readerObj.optInt(ReaderKey.rd_fontscalex.name(), 100);
	     			ReaderPrefs.horizontalMargin = readerObj.optInt(ReaderKey.rd_horizontalmargin.name(), 12);
	     			ReaderPrefs.useImgBg = readerObj.optBoolean(ReaderKey.rd_useimgbg.name(), true);
	     			ReaderPrefs.fullScreen = readerObj.optBoolean(ReaderKey.rd_fullscreen.name(), true);
	     			ReaderPrefs.readBgImg = readerObj.optString(ReaderKey.rd_readbgimg.name(), "read_bg1");
	     			ReaderPrefs.nightUseImgBg = readerObj.optBoolean(ReaderKey.rd_nightuseimgbg.name(), false);
	     			ReaderPrefs.nightReadBgImg = readerObj.optString(ReaderKey.rd_nightreadbgimg.name(), null);
	     			ReaderPrefs.fontName = readerObj.optString(ReaderKey.rd_fontname.name(), "");
	     			ReaderPrefs.themeStyleType = readerObj.optInt(ReaderKey.rd_themestyletype.name(), 0);
	     			// A stored style 3 is read as 0, so the theme lookup below selects the type 0
	     			// theme instead.
	     			if(ReaderPrefs.themeStyleType == 3)
	     				ReaderPrefs.themeStyleType = 0;
	     			ReaderPrefs.filterSpline = readerObj.optBoolean(SrdPrefKey.srdpref_filterspline.name(), true);
	     			ReaderPrefs.topReadInfo = readerObj.optBoolean(SrdPrefKey.srdpref_topreadinfo.name(), true);
	     			ReaderPrefs.bottomReadInfo = readerObj.optBoolean(SrdPrefKey.srdpref_bottomreadinfo.name(), true);
	     			ReaderPrefs.reserveLine = readerObj.optBoolean(SrdPrefKey.srdpref_reserveline.name(), false);
	     			ReaderPrefs.chapterNewBegin = readerObj.optBoolean(SrdPrefKey.srdpref_charpternewbegin.name(), true);
	     			ReaderPrefs.paragraphIndent = readerObj.optBoolean(SrdPrefKey.srdpref_prginded.name(), true);
	     			ReaderPrefs.infoBarClickable = readerObj.optBoolean(SrdPrefKey.srdpref_infobarclickable.name(), false);
	     			ReaderPrefs.keepScreenOn = readerObj.optBoolean(SrdPrefKey.srdpref_keepscreenon.name(), true);
	     			ReaderPrefs.directToRead = readerObj.optBoolean(SrdPrefKey.srdpref_directtoread.name(), false);
	     			ReaderPrefs.keyboardLightOn = readerObj.optBoolean(SrdPrefKey.srdpref_keyboardlighton.name(), true);
	     			ReaderPrefs.gravity = readerObj.optBoolean(SrdPrefKey.srdpref_gravity.name(), false);
	     			ReaderPrefs.layoutOrientation = readerObj.optInt(SrdPrefKey.srdpref_layoutorientation.name(), 0);
	     			ReaderPrefs.layoutRotation = readerObj.optInt(SrdPrefKey.srdpref_layoutrotation.name(), 0);
	     			ReaderPrefs.rotationOrientation = readerObj.optInt(SrdPrefKey.srdpref_rotationorientation.name(), 0);
	     			ReaderPrefs.readMode = readerObj.optInt(SrdPrefKey.srdpref_readmode2.name(), 0);
	     			ReaderPrefs.gestureType = readerObj.optInt(SrdPrefKey.srdpref_gesturetype.name(), DeviceUtil.IsMeizuDevice() ? 0 : 1);
	     			// Gesture type 3 is mapped to 1. In the same way, a bookNameStyle of 2 or more
	     			// is reset to 0 below.
	     			if(ReaderPrefs.gestureType == 3)
	     				ReaderPrefs.gestureType = 1;
	     			ReaderPrefs.pageEdgeOn = readerObj.optBoolean(SrdPrefKey.srdpref_pageedgeon.name(), true);
	     			ReaderPrefs.movePageAction = readerObj.optInt(SrdPrefKey.srdpref_movepageaction.name(), 1);
	     			ReaderPrefs.volumePageAction = readerObj.optInt(SrdPrefKey.srdpref_volumepageaction.name(), 2);
	     			ReaderPrefs.defaultTts = readerObj.optInt(SrdPrefKey.srdpref_deftts.name(), 1);
	     			ReaderPrefs.xunfeiTtsVoiceName = readerObj.optString(SrdPrefKey.srdpref_xunfeittsvoicename.name(), null);
	     			ReaderPrefs.bookNameStyle = readerObj.optInt(SrdPrefKey.srdpref_booknamestyle.name(), 0);
	     			if(ReaderPrefs.bookNameStyle >= 2)
	     				ReaderPrefs.bookNameStyle = 0;
	     			ReaderPrefs.bookNameScope = readerObj.optBoolean(SrdPrefKey.srdpref_booknamescope.name(), false);
	     			ReaderPrefs.bookPercentStyle = readerObj.optInt(SrdPrefKey.srdpref_bookpercentstyle.name(), 0);
	     			ReaderPrefs.bookDefaultCoverStyle = readerObj.optInt(SrdPrefKey.srdpref_bookdefaultcoverstyle.name(), 1);
	     			ReaderPrefs.pageAnimTime = readerObj.optInt(SrdPrefKey.srdpref_pageanimtime.name(), 800);
	     			ReaderPrefs.autoReadType = readerObj.optInt(SrdPrefKey.srdpref_autoreadtype.name(), 0);
	     			ReaderPrefs.lastBookshelfIndex = readerObj.optInt(SrdPrefKey.srdpref_lastbookshelfindex.name(), 0);
	     			ReaderPrefs.restTime = readerObj.optInt(SrdPrefKey.srdpref_resttime.name(), 60);
	     			ReaderPrefs.layoutPanelLastIndex = readerObj.optInt(SrdPrefKey.srdpref_layoutpanelastindex.name(), 0);
	     			ReaderPrefs.idleExitMode = readerObj.optInt(SrdPrefKey.srdpref_idleexitmode2.name(), 0);
	     			// The three delays are stored under the key name with the index appended, for
	     			// example srdpref_autoreaddelay0, then 1 and 2.
	     			ReaderPrefs.autoReadDelay[0] = readerObj.optInt(SrdPrefKey.srdpref_autoreaddelay.name() + 0, 30);
	     			ReaderPrefs.autoReadDelay[1] = readerObj.optInt(SrdPrefKey.srdpref_autoreaddelay.name() + 1, 10);
	     			ReaderPrefs.autoReadDelay[2] = readerObj.optInt(SrdPrefKey.srdpref_autoreaddelay.name() + 2, 10);
	     			ReaderPrefs.readInfoConfig.parse(readerObj.optString(SrdPrefKey.srdpref_readinfoconfig.name(), ""));
	     			// Themes are loaded after the individual values, so the loop below can
	     			// override them.
	     			ReaderPrefs.themes = ReaderStorage.loadThemes();
     			
	     			// the selected theme overrides the individually stored appearance values
	     			Iterator<ReadTheme> itTheme = ReaderPrefs.themes.iterator();
	     			while(itTheme.hasNext())
	     			{
	     				ReadTheme theme = itTheme.next();
	     				if(theme.type != ReaderPrefs.themeStyleType)
	     					continue;
	     				// Only the first theme whose type equals themeStyleType is applied. If
	     				// none matches, currentTheme is not set here and the stored values remain.
	     				ReaderPrefs.currentTheme = theme;
	    				ReaderPrefs.textColor = theme.textColor;
	    				ReaderPrefs.useImgBg = theme.useImgBg;
	    				ReaderPrefs.readBgImg = theme.imgBgPath;
	    				ReaderPrefs.bgColor = theme.bgColor;
	    				ReaderPrefs.nightTextColor = theme.nightTextColor;
	    				ReaderPrefs.nightUseImgBg = theme.nightUseImgBg;
	    				ReaderPrefs.nightReadBgImg = theme.nightImgBgPath;
	    				ReaderPrefs.nightBgColor = theme.nightBgColor;
	    				ReaderPrefs.fontName = theme.fontPath;
	    				ReaderPrefs.fontHeight = theme.textSize;
	    				ReaderPrefs.readInfoFontHeight = theme.readInfoTextSize;
	    				ReaderPrefs.charDistance = theme.wordSpace;
	    				ReaderPrefs.lineHeight = theme.lineSpace;
	    				ReaderPrefs.paraSpaceRate = theme.paraSpaceRate;
	    				ReaderPrefs.horizontalMargin = theme.leftPadding;
	    				ReaderPrefs.pageTopMargin = theme.topPadding;
	    				ReaderPrefs.pageBottomMargin = theme.bottomPadding;
	    				ReaderPrefs.fontUnderline = theme.underline;
	    				ReaderPrefs.fontScaleX = theme.fontScaleX;
	    				// Shadow values come from the day or night half of the theme, chosen by
	    				// nightMode as loaded above.
	    				if(ReaderPrefs.nightMode)
	    				{
		    				ReaderPrefs.fontShadow = theme.nightFontShadow;
		    				ReaderPrefs.fontShadowColor = theme.nightFontShadowColor;
			    			ReaderPrefs.fontShadowXOffset = theme.nightFontShadowX;
			    			ReaderPrefs.fontShadowYOffset = theme.nightFontShadowY;
			    			ReaderPrefs.fontShadowRadius = theme.nightFontShadowR;
	    				}
	    				else
	    				{
		    				ReaderPrefs.fontShadow = theme.fontShadow;
		    				ReaderPrefs.fontShadowColor = theme.fontShadowColor;
			    			ReaderPrefs.fontShadowXOffset = theme.fontShadowX;
			    			ReaderPrefs.fontShadowYOffset = theme.fontShadowY;
			    			ReaderPrefs.fontShadowRadius = theme.fontShadowR;
	    				}
	    				ReaderPrefs.fontBold = theme.fontBold;
	    				ReaderPrefs.fontAntiAlias = theme.fontSmooth;
	    				break;
	     			}
	     			
	     			// getJSONObject throws when the section is missing, so the reader values above
	     			// stay applied but the file manager and system groups keep their previous
	     			// values.
	     			JSONObject filemanObj = configObj.getJSONObject(FileManagerKey.filemanSec.name());
	     			// Directory defaults append a slash to the sdcard path that DeviceInfo
	     			// reports.
	     			FileManagerPrefs.lastDir = filemanObj.optString(FileManagerKey.fm_lastdir.name(), DeviceInfo.iSdcardPath + "/");
	     			FileManagerPrefs.userInitDir = filemanObj.optString(FileManagerKey.fm_userinitdir.name(), DeviceInfo.iSdcardPath + "/");
	     			FileManagerPrefs.fileFolderOrderType = filemanObj.optInt(FileManagerKey.fm_filefolderordertype.name(), 0);
	     			FileManagerPrefs.sortType = filemanObj.optInt(FileManagerKey.fm_sorttype.name(), 0);
	     			FileManagerPrefs.sortAscend = filemanObj.optBoolean(FileManagerKey.fm_sortascend.name(), true);
	     			FileManagerPrefs.toolbarVisible = filemanObj.optBoolean(FileManagerKey.fm_toolbarvisible.name(), true);
	     			FileManagerPrefs.hiddenFilesVisible = filemanObj.optBoolean(FileManagerKey.fm_hidefilesvisible.name(), false);
	     			FileManagerPrefs.lockStart = filemanObj.optBoolean(FileManagerKey.fm_lockstart.name(), false);
	     			FileManagerPrefs.backAction = filemanObj.optInt(FileManagerKey.fm_backaction3.name(), 2);
	     			FileManagerPrefs.sysBackupType = filemanObj.optInt(FileManagerKey.fm_sysbackuptype.name(), 2);
	     			FileManagerPrefs.shakeFuncType = filemanObj.optInt(FileManagerKey.fm_shakefunctype.name(), 2);
	     			FileManagerPrefs.shakeFuncSens = filemanObj.optInt(FileManagerKey.fm_shakefuncsens.name(), 12);
	     			
	     			JSONObject sysObj = configObj.getJSONObject(SystemKey.systemSec.name());
	     			SystemPrefs.bookSortType = sysObj.optInt(SystemKey.syspref_booksorttype.name(), 0);
	     			SystemPrefs.bookshelfViewType = sysObj.optInt(SystemKey.syspref_bookshelfviewtype.name(), 1);
	     			SystemPrefs.beginSearchPath = sysObj.optString(SystemKey.syspref_beginsearchpath.name(), DeviceInfo.iSdcardPath + "/");
	     			SystemPrefs.appFullScreen = sysObj.optBoolean(SystemKey.syspref_appfullscreen.name(), true);
	     			SystemPrefs.toolbarVisible = sysObj.optBoolean(SystemKey.syspref_toolbarvisible.name(), true);
	     			SystemPrefs.bookAscend = sysObj.optBoolean(SystemKey.syspref_bookascend.name(), false);
	     			SystemPrefs.wifiSyncPath = sysObj.optString(SystemKey.syspref_wifisyncpath.name(), DeviceInfo.iSdcardPath + "/");
	     			SystemPrefs.activityAnimStyle = sysObj.optInt(SystemKey.syspref_activityanimstyle.name(), 0);
	     			// Returning here skips the default handling below; reaching the next statement
	     			// means the version was not 2.
	     			return;
     			}
     			// unknown config version: reset reader, display and file manager settings
     			applyDefaultSettings(7);
     		} catch (JSONException e) {
     			e.printStackTrace();
     		}
     	}
     	else
     	{
     		applyDefaultSettings(15);
     	}
    }
	
	// mask bits: 1 = layout, 2 = reader display, 4 = file manager, 8 = system
	public static void applyDefaultSettings(int mask)
	{
		if((mask & 1) > 0)
		{
			ReaderPrefs.version = 2;
			ReaderPrefs.fontItalic = false;
			ReaderPrefs.fontUnderline = 0;
			ReaderPrefs.fontAntiAlias = true;
			ReaderPrefs.fontBold = false;
			if(DeviceUtil.IsMeizuDevice())
				ReaderPrefs.pageAnim = 0;
			else
				ReaderPrefs.pageAnim = 1;
			ReaderPrefs.charDistance = 0;
			ReaderPrefs.pageTopMargin = 6;
			ReaderPrefs.pageBottomMargin = 10;
			// Density picks font and line size: 120 dpi gives 17 and 8, 160 gives 20 and 10, 240
			// gives 33 and 12, and any other density, for example 320, gives 46 and 15.
			// getDefaultReadSize holds the same table.
			switch(DeviceInfo.DefaultDisplayMetrics().densityDpi)
			{
				case 120:
					ReaderPrefs.fontHeight = 17;
					ReaderPrefs.lineHeight = 8;
					break;
				case 160:
					ReaderPrefs.fontHeight = 20;
					ReaderPrefs.lineHeight = 10;
					break;
				case 240:
					ReaderPrefs.fontHeight = 33;
					ReaderPrefs.lineHeight = 12;
					break;
				default:
					ReaderPrefs.fontHeight = 46;
					ReaderPrefs.lineHeight = 15;
					break;
			}
			ReaderPrefs.paraSpaceRate = 18;
		}
		if((mask & 2) > 0)
		{
			ReaderPrefs.nightMode = false;
			ReaderPrefs.textColor = -12435134;
			ReaderPrefs.bgColor = -2169865;
			ReaderPrefs.nightTextColor = -12697537;
			ReaderPrefs.nightBgColor = -16053232;
			ReaderPrefs.brightness = 70;
			ReaderPrefs.autoBrightness = true;
			ReaderPrefs.ttsIdleQuit = false;
			ReaderPrefs.ttsIdleQuitAlways = true;
			ReaderPrefs.ttsIdleExitMode = 0;
			ReaderPrefs.ttsIdleExitType = 0;
			ReaderPrefs.ttsIdleExitTime = "";
			ReaderPrefs.ttsAutoStop = true;
			ReaderPrefs.ttsAutoResume = true;
			ReaderPrefs.ttsFloatBtnHide = false;
			ReaderPrefs.defaultRemarkColor = 0;
			ReaderPrefs.ttsFilterEnable = false;
			ReaderPrefs.ttsFilterChars = "";
			ReaderPrefs.ttsSpeakRate = 1.0F;
			ReaderPrefs.xunfeiTtsSpeakRate = 50;
			ReaderPrefs.ttsFloatBtnPos = "-1.0f,-1.0f";
			ReaderPrefs.nightBrightness = 30;
			ReaderPrefs.fontScaleX = 100;
			ReaderPrefs.horizontalMargin = 12;
			ReaderPrefs.reserveLine = false;
			ReaderPrefs.chapterNewBegin = true;
			ReaderPrefs.paragraphIndent = true;
			ReaderPrefs.infoBarClickable = true;
			ReaderPrefs.filterSpline = true;
			ReaderPrefs.topReadInfo = true;
			ReaderPrefs.bottomReadInfo = true;
			ReaderPrefs.readMode = 0;
			if(DeviceUtil.IsMeizuDevice())
				ReaderPrefs.gestureType = 0;
			else
				ReaderPrefs.gestureType = 1;
			ReaderPrefs.pageEdgeOn = true;
			ReaderPrefs.movePageAction = 1;
			ReaderPrefs.volumePageAction = 2;
			ReaderPrefs.defaultTts = 1;
			ReaderPrefs.xunfeiTtsVoiceName = null;
			ReaderPrefs.bookNameStyle = 0;
			ReaderPrefs.bookNameScope = false;
			ReaderPrefs.bookPercentStyle = 0;
			ReaderPrefs.bookDefaultCoverStyle = 1;
			ReaderPrefs.pageAnimTime = 800;
			ReaderPrefs.lastBookshelfIndex = 0;
			ReaderPrefs.restTime = 60;
			ReaderPrefs.layoutPanelLastIndex = 0;
			ReaderPrefs.autoReadDelay[0] = 30;
			ReaderPrefs.autoReadDelay[1] = 10;
			ReaderPrefs.autoReadDelay[2] = 10;
			ReaderPrefs.autoReadType = 0;
			ReaderPrefs.idleExitMode = 0;
			ReaderPrefs.keepScreenOn = true;
			ReaderPrefs.directToRead = false;
			ReaderPrefs.keyboardLightOn = true;
			ReaderPrefs.gravity = false;
			ReaderPrefs.layoutOrientation = 0;
			ReaderPrefs.layoutRotation = 0;
			ReaderPrefs.rotationOrientation = 0;
			ReaderPrefs.useImgBg = true;
			ReaderPrefs.fullScreen = true;
			ReaderPrefs.readBgImg = "read_bg1";
			ReaderPrefs.nightUseImgBg = false;
			ReaderPrefs.nightReadBgImg = null;
			ReaderPrefs.fontName = "";
			ReaderPrefs.readInfoConfig = ReadInfoConfig.createDefault();
			ReaderPrefs.themeStyleType = 0;
			ReaderPrefs.currentTheme = null;
			// themeStyleType was set to 0 just above, so the loop picks the type 0 theme;
			// currentTheme stays null if the list has none.
			ReaderPrefs.themes = loadThemes();
			Iterator<ReadTheme> itTheme = ReaderPrefs.themes.iterator();
			while(itTheme.hasNext())
			{
				ReadTheme theme = itTheme.next();
				if(theme.type != ReaderPrefs.themeStyleType)
					continue;
				ReaderPrefs.currentTheme = theme;
				ReaderPrefs.textColor = theme.textColor;
				ReaderPrefs.useImgBg = theme.useImgBg;
				ReaderPrefs.readBgImg = theme.imgBgPath;
				ReaderPrefs.bgColor = theme.bgColor;
				ReaderPrefs.nightTextColor = theme.nightTextColor;
				ReaderPrefs.nightUseImgBg = theme.nightUseImgBg;
				ReaderPrefs.nightReadBgImg = theme.nightImgBgPath;
				ReaderPrefs.nightBgColor = theme.nightBgColor;
				ReaderPrefs.fontName = theme.fontPath;
				ReaderPrefs.fontHeight = theme.textSize;
				ReaderPrefs.readInfoFontHeight = theme.readInfoTextSize;
				ReaderPrefs.charDistance = theme.wordSpace;
				ReaderPrefs.lineHeight = theme.lineSpace;
				ReaderPrefs.paraSpaceRate = theme.paraSpaceRate;
				ReaderPrefs.horizontalMargin = theme.leftPadding;
				ReaderPrefs.pageTopMargin = theme.topPadding;
				ReaderPrefs.pageBottomMargin = theme.bottomPadding;
				ReaderPrefs.fontUnderline = theme.underline;
				ReaderPrefs.fontScaleX = theme.fontScaleX;
				if(ReaderPrefs.nightMode)
				{
					ReaderPrefs.fontShadow = theme.nightFontShadow;
					ReaderPrefs.fontShadowColor = theme.nightFontShadowColor;
					ReaderPrefs.fontShadowXOffset = theme.nightFontShadowX;
					ReaderPrefs.fontShadowYOffset = theme.nightFontShadowY;
					ReaderPrefs.fontShadowRadius = theme.nightFontShadowR;
				}
				else
				{
					ReaderPrefs.fontShadow = theme.fontShadow;
					ReaderPrefs.fontShadowColor = theme.fontShadowColor;
					ReaderPrefs.fontShadowXOffset = theme.fontShadowX;
					ReaderPrefs.fontShadowYOffset = theme.fontShadowY;
					ReaderPrefs.fontShadowRadius = theme.fontShadowR;
				}
				ReaderPrefs.fontBold = theme.fontBold;
				ReaderPrefs.fontAntiAlias = theme.fontSmooth;
				break;
			}
		}
		// The file manager group shares no state with the reader groups and can be reset on its
		// own with mask 4.
		if((mask & 4) > 0)
		{
			FileManagerPrefs.lastDir = DeviceInfo.iSdcardPath + "/";
			FileManagerPrefs.userInitDir = DeviceInfo.iSdcardPath + "/";
			FileManagerPrefs.fileFolderOrderType = 0;
			FileManagerPrefs.sortType = 0;
			FileManagerPrefs.sortAscend = true;
			FileManagerPrefs.toolbarVisible = true;
			FileManagerPrefs.hiddenFilesVisible = false;
			FileManagerPrefs.lockStart = false;
			FileManagerPrefs.displayMode = 0;
			FileManagerPrefs.backAction = 2;
			FileManagerPrefs.sysBackupType = 2;
			FileManagerPrefs.shakeFuncType = 2;
			FileManagerPrefs.shakeFuncSens = 86;
		}
		if((mask & 8) > 0)
		{
			SystemPrefs.bookSortType = 0;
			SystemPrefs.bookAscend = false;
			SystemPrefs.bookshelfViewType = 1;
			SystemPrefs.beginSearchPath = DeviceInfo.iSdcardPath + "/";
			SystemPrefs.appFullScreen = false;
			SystemPrefs.toolbarVisible = true;
			SystemPrefs.wifiSyncPath = DeviceInfo.iSdcardPath + "/";
			SystemPrefs.activityAnimStyle = 0;
		}
	}
	
	/**
	 * Writes the three settings groups into one JSON object, replaces the config file, and then
	 * saves the themes. Key names must match those loadSettingsFromFile reads.
	 */
	public static void saveSettingsToFile()
	{
		try
		{
			JSONObject configObj = new JSONObject();
			
			JSONObject filemanObj = new JSONObject();
			filemanObj.put(FileManagerKey.fm_lastdir.name(), FileManagerPrefs.lastDir);
			filemanObj.put(FileManagerKey.fm_userinitdir.name(), FileManagerPrefs.userInitDir);
			filemanObj.put(FileManagerKey.fm_filefolderordertype.name(), FileManagerPrefs.fileFolderOrderType);
			filemanObj.put(FileManagerKey.fm_sorttype.name(), FileManagerPrefs.sortType);
			filemanObj.put(FileManagerKey.fm_sortascend.name(), FileManagerPrefs.sortAscend);
			filemanObj.put(FileManagerKey.fm_toolbarvisible.name(), FileManagerPrefs.toolbarVisible);
			filemanObj.put(FileManagerKey.fm_hidefilesvisible.name(), FileManagerPrefs.hiddenFilesVisible);
			filemanObj.put(FileManagerKey.fm_lockstart.name(), FileManagerPrefs.lockStart);
			filemanObj.put(FileManagerKey.fm_backaction3.name(), FileManagerPrefs.backAction);
			filemanObj.put(FileManagerKey.fm_sysbackuptype.name(), FileManagerPrefs.sysBackupType);
			filemanObj.put(FileManagerKey.fm_shakefunctype.name(), FileManagerPrefs.shakeFuncType);
			filemanObj.put(FileManagerKey.fm_shakefuncsens.name(), FileManagerPrefs.shakeFuncSens);
			configObj.put(FileManagerKey.filemanSec.name(), filemanObj);
			
			JSONObject sysObj = new JSONObject();
			sysObj.put(SystemKey.syspref_booksorttype.name(), SystemPrefs.bookSortType);
			sysObj.put(SystemKey.syspref_bookshelfviewtype.name(), SystemPrefs.bookshelfViewType);
			sysObj.put(SystemKey.syspref_beginsearchpath.name(), SystemPrefs.beginSearchPath);
			sysObj.put(SystemKey.syspref_appfullscreen.name(), SystemPrefs.appFullScreen);
			sysObj.put(SystemKey.syspref_toolbarvisible.name(), SystemPrefs.toolbarVisible);
			sysObj.put(SystemKey.syspref_bookascend.name(), SystemPrefs.bookAscend);
			sysObj.put(SystemKey.syspref_wifisyncpath.name(), SystemPrefs.wifiSyncPath);
			sysObj.put(SystemKey.syspref_activityanimstyle.name(), SystemPrefs.activityAnimStyle);
			configObj.put(SystemKey.systemSec.name(), sysObj);
			
			JSONObject readerObj = new JSONObject();
			// The version stored here is the value loadSettingsFromFile requires to be 2 before
			// reading the rest.
			readerObj.put(ReaderKey.rd_version.name(), ReaderPrefs.version);
			readerObj.put(ReaderKey.rd_nightmode.name(), ReaderPrefs.nightMode);
			readerObj.put(ReaderKey.rd_fontunderline.name(), ReaderPrefs.fontUnderline);
			readerObj.put(ReaderKey.rd_fontitalic.name(), ReaderPrefs.fontItalic);
			readerObj.put(ReaderKey.rd_fontantialias.name(), ReaderPrefs.fontAntiAlias);
			readerObj.put(ReaderKey.rd_fontshadow.name(), ReaderPrefs.fontShadow);
			readerObj.put(ReaderKey.rd_fontshadowxoffset.name(), ReaderPrefs.fontShadowXOffset);
			readerObj.put(ReaderKey.rd_fontshadowyoffset.name(), ReaderPrefs.fontShadowYOffset);
			readerObj.put(ReaderKey.rd_fontshadowradius.name(), ReaderPrefs.fontShadowRadius);
			readerObj.put(ReaderKey.rd_fontbold.name(), ReaderPrefs.fontBold);
			readerObj.put(ReaderKey.rd_fontheight.name(), ReaderPrefs.fontHeight);
			readerObj.put(ReaderKey.rd_readinfofontheight.name(), ReaderPrefs.readInfoFontHeight);
			readerObj.put(ReaderKey.rd_lineheight.name(), ReaderPrefs.lineHeight);
			readerObj.put(ReaderKey.rd_paraspacerate.name(), ReaderPrefs.paraSpaceRate);
			readerObj.put(ReaderKey.rd_chardistance.name(), ReaderPrefs.charDistance);
			readerObj.put(ReaderKey.rd_pagetopmargin.name(), ReaderPrefs.pageTopMargin);
			readerObj.put(ReaderKey.rd_pagebottommargin.name(), ReaderPrefs.pageBottomMargin);
			readerObj.put(ReaderKey.rd_pageanim.name(), ReaderPrefs.pageAnim);
			readerObj.put(ReaderKey.rd_fontshadowcolor.name(), ReaderPrefs.fontShadowColor);
			readerObj.put(ReaderKey.rd_textcolor.name(), ReaderPrefs.textColor);
			readerObj.put(ReaderKey.rd_bgcolor.name(), ReaderPrefs.bgColor);
			readerObj.put(ReaderKey.rd_nighttextcolor.name(), ReaderPrefs.nightTextColor);
			readerObj.put(ReaderKey.rd_nightbgcolor.name(), ReaderPrefs.nightBgColor);
			readerObj.put(ReaderKey.rd_brightness2.name(), ReaderPrefs.brightness);
			readerObj.put(ReaderKey.rd_autobrightness.name(), ReaderPrefs.autoBrightness);
			readerObj.put(ReaderKey.rd_ttsidlequit.name(), ReaderPrefs.ttsIdleQuit);
			readerObj.put(ReaderKey.rd_ttsidlequitalways.name(), ReaderPrefs.ttsIdleQuitAlways);
			readerObj.put(ReaderKey.rd_ttsidleexitmode.name(), ReaderPrefs.ttsIdleExitMode);
			readerObj.put(ReaderKey.rd_ttsidleexittype.name(), ReaderPrefs.ttsIdleExitType);
			readerObj.put(ReaderKey.rd_ttsidleexittime.name(), ReaderPrefs.ttsIdleExitTime);
			readerObj.put(ReaderKey.rd_ttsautostop.name(), ReaderPrefs.ttsAutoStop);
			readerObj.put(ReaderKey.rd_ttsautoresume.name(), ReaderPrefs.ttsAutoResume);
			readerObj.put(ReaderKey.rd_ttsfloatbtnhide.name(), ReaderPrefs.ttsFloatBtnHide);
			readerObj.put(ReaderKey.rd_defaultremarkcolor.name(), ReaderPrefs.defaultRemarkColor);
			readerObj.put(ReaderKey.rd_ttsfilterenable.name(), ReaderPrefs.ttsFilterEnable);
			readerObj.put(ReaderKey.rd_ttsfilterchars.name(), ReaderPrefs.ttsFilterChars);
			readerObj.put(ReaderKey.rd_ttsspeakrate.name(), ReaderPrefs.ttsSpeakRate);
			readerObj.put(ReaderKey.rd_xunfeittsspeakrate.name(), ReaderPrefs.xunfeiTtsSpeakRate);
			readerObj.put(ReaderKey.rd_ttsfloatbtnpos.name(), ReaderPrefs.ttsFloatBtnPos);
			readerObj.put(ReaderKey.rd_nightbrightness2.name(), ReaderPrefs.nightBrightness);
			readerObj.put(ReaderKey.rd_fontscalex.name(), ReaderPrefs.fontScaleX);
			readerObj.put(ReaderKey.rd_horizontalmargin.name(), ReaderPrefs.horizontalMargin);
			readerObj.put(ReaderKey.rd_fullscreen.name(), ReaderPrefs.fullScreen);
			readerObj.put(ReaderKey.rd_useimgbg.name(), ReaderPrefs.useImgBg);
			// The image name is written only while an image background is on. When it is off the
			// key is absent, and loading falls back to read_bg1.
			if(ReaderPrefs.useImgBg)
				readerObj.put(ReaderKey.rd_readbgimg.name(), ReaderPrefs.readBgImg);
			readerObj.put(ReaderKey.rd_nightuseimgbg.name(), ReaderPrefs.nightUseImgBg);
			// Same rule for the night image, whose fallback on load is null.
			if(ReaderPrefs.nightUseImgBg)
				readerObj.put(ReaderKey.rd_nightreadbgimg.name(), ReaderPrefs.nightReadBgImg);
			readerObj.put(ReaderKey.rd_fontname.name(), ReaderPrefs.fontName);
			readerObj.put(ReaderKey.rd_themestyletype.name(), ReaderPrefs.themeStyleType);
			readerObj.put(SrdPrefKey.srdpref_filterspline.name(), ReaderPrefs.filterSpline);
			readerObj.put(SrdPrefKey.srdpref_topreadinfo.name(), ReaderPrefs.topReadInfo);
			readerObj.put(SrdPrefKey.srdpref_bottomreadinfo.name(), ReaderPrefs.bottomReadInfo);
			readerObj.put(SrdPrefKey.srdpref_gravity.name(), ReaderPrefs.gravity);
			readerObj.put(SrdPrefKey.srdpref_layoutorientation.name(), ReaderPrefs.layoutOrientation);
			readerObj.put(SrdPrefKey.srdpref_layoutrotation.name(), ReaderPrefs.layoutRotation);
			readerObj.put(SrdPrefKey.srdpref_rotationorientation.name(), ReaderPrefs.rotationOrientation);
			readerObj.put(SrdPrefKey.srdpref_keepscreenon.name(), ReaderPrefs.keepScreenOn);
			readerObj.put(SrdPrefKey.srdpref_directtoread.name(), ReaderPrefs.directToRead);
			readerObj.put(SrdPrefKey.srdpref_keyboardlighton.name(), ReaderPrefs.keyboardLightOn);
			readerObj.put(SrdPrefKey.srdpref_readmode2.name(), ReaderPrefs.readMode);
			readerObj.put(SrdPrefKey.srdpref_gesturetype.name(), ReaderPrefs.gestureType);
			readerObj.put(SrdPrefKey.srdpref_pageedgeon.name(), ReaderPrefs.pageEdgeOn);
			readerObj.put(SrdPrefKey.srdpref_movepageaction.name(), ReaderPrefs.movePageAction);
			readerObj.put(SrdPrefKey.srdpref_volumepageaction.name(), ReaderPrefs.volumePageAction);
			readerObj.put(SrdPrefKey.srdpref_deftts.name(), ReaderPrefs.defaultTts);
			readerObj.put(SrdPrefKey.srdpref_xunfeittsvoicename.name(), ReaderPrefs.xunfeiTtsVoiceName);
			readerObj.put(SrdPrefKey.srdpref_booknamestyle.name(), ReaderPrefs.bookNameStyle);
			readerObj.put(SrdPrefKey.srdpref_booknamescope.name(), ReaderPrefs.bookNameScope);
			readerObj.put(SrdPrefKey.srdpref_bookpercentstyle.name(), ReaderPrefs.bookPercentStyle);
			readerObj.put(SrdPrefKey.srdpref_bookdefaultcoverstyle.name(), ReaderPrefs.bookDefaultCoverStyle);
			readerObj.put(SrdPrefKey.srdpref_pageanimtime.name(), ReaderPrefs.pageAnimTime);
			readerObj.put(SrdPrefKey.srdpref_reserveline.name(), ReaderPrefs.reserveLine);
			readerObj.put(SrdPrefKey.srdpref_charpternewbegin.name(), ReaderPrefs.chapterNewBegin);
			readerObj.put(SrdPrefKey.srdpref_prginded.name(), ReaderPrefs.paragraphIndent);
			readerObj.put(SrdPrefKey.srdpref_infobarclickable.name(), ReaderPrefs.infoBarClickable);
			readerObj.put(SrdPrefKey.srdpref_lastbookshelfindex.name(), ReaderPrefs.lastBookshelfIndex);
			readerObj.put(SrdPrefKey.srdpref_resttime.name(), ReaderPrefs.restTime);
			readerObj.put(SrdPrefKey.srdpref_layoutpanelastindex.name(), ReaderPrefs.layoutPanelLastIndex);
			// Index-suffixed keys, matching the three reads in loadSettingsFromFile.
			readerObj.put(SrdPrefKey.srdpref_autoreaddelay.name() + 0, ReaderPrefs.autoReadDelay[0]);
			readerObj.put(SrdPrefKey.srdpref_autoreaddelay.name() + 1, ReaderPrefs.autoReadDelay[1]);
			readerObj.put(SrdPrefKey.srdpref_autoreaddelay.name() + 2, ReaderPrefs.autoReadDelay[2]);
			readerObj.put(SrdPrefKey.srdpref_autoreadtype.name(), ReaderPrefs.autoReadType);
			readerObj.put(SrdPrefKey.srdpref_idleexitmode2.name(), ReaderPrefs.idleExitMode);
			readerObj.put(SrdPrefKey.srdpref_readinfoconfig.name(), ReaderPrefs.readInfoConfig.toConfigString());
			configObj.put(ReaderKey.readerSec.name(), readerObj);
			
			String json = configObj.toString();
			
			// The config is written before the themes. If the theme list is null or empty,
			// saveThemes returns early and themestyle.json keeps its previous content.
			ReaderStorage.writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), ReaderStorage.configFileName, json);
			ReaderStorage.saveThemes(ReaderPrefs.themes);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes all themes into themestyle.json as an object with version 1 and a themes array. A
	 * null or empty list leaves the file untouched. Each key must match one that loadThemes reads.
	 */
	public static void saveThemes(List themes)
	{
		if(themes == null || themes.size()<=0)
			return;
		try {
			JSONObject themesObj = new JSONObject();
			themesObj.put("version", 1);
			JSONArray arrayList = new JSONArray();
			Iterator<ReadTheme> itTheme = themes.iterator();
			while(itTheme.hasNext())
			{
				ReadTheme theme = itTheme.next();
				JSONObject obj = new JSONObject();
				obj.put("name", theme.name);
				obj.put("type", theme.type);
				obj.put("readbg", theme.readBg);
				obj.put("textcolor", theme.textColor);
				obj.put("useimgbg", theme.useImgBg);
				obj.put("imgbgpath", theme.imgBgPath);
				obj.put("bgcolor", theme.bgColor);
				obj.put("nightreadbg", theme.nightReadBg);
				obj.put("nighttextcolor", theme.nightTextColor);
				obj.put("nightuseimgbg", theme.nightUseImgBg);
				obj.put("nightimgbgpath", theme.nightImgBgPath);
				obj.put("nightbgcolor", theme.nightBgColor);
				obj.put("readfont", theme.readFont);
				obj.put("fontpath", theme.fontPath);
				obj.put("textsize", theme.textSize);
				obj.put("readinfotextsize", theme.readInfoTextSize);
				obj.put("wordspace", theme.wordSpace);
				obj.put("linespace", theme.lineSpace);
				obj.put("paraspacerate", theme.paraSpaceRate);
				obj.put("toppadding", theme.topPadding);
				obj.put("bottompadding", theme.bottomPadding);
				obj.put("leftpadding", theme.leftPadding);
				obj.put("rightpadding", theme.rightPadding);
				obj.put("underline", theme.underline);
				obj.put("fontscalex", theme.fontScaleX);
				obj.put("fontshadow", theme.fontShadow);
				obj.put("fontshadowcolor", theme.fontShadowColor);
				obj.put("fontshadowx", theme.fontShadowX);
				obj.put("fontshadowy", theme.fontShadowY);
				obj.put("fontshadowr", theme.fontShadowR);
				obj.put("nightfontshadow", theme.nightFontShadow);
				obj.put("nightfontshadowcolor", theme.nightFontShadowColor);
				obj.put("nightfontshadowx", theme.nightFontShadowX);
				obj.put("nightfontshadowy", theme.nightFontShadowY);
				obj.put("nightfontshadowr", theme.nightFontShadowR);
				obj.put("fontbold", theme.fontBold);
				obj.put("fontsmooth", theme.fontSmooth);
				arrayList.put(obj);
			}
			themesObj.put("themes", arrayList);
			String json = themesObj.toString();
			
			ReaderStorage.writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), "themestyle.json", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the four built-in themes, types 0 to 3, used when no themestyle.json content can be
	 * parsed. They share colors and shadows and differ in sizes and padding derived from the
	 * density defaults. At 160 dpi the text sizes are 20, 18, 20 and 25, and the line spaces 10,
	 * 6, 16 and 14.
	 */
	public static List createDefaultThemes()
	{
		List set = new ArrayList();
		ReadTheme theme = new ReadTheme();
		
		theme.name = "默认";
		theme.type = 0;
		theme.readBg = "羊皮纸";
		theme.textColor = -15066598;
		theme.useImgBg = true;
		theme.imgBgPath = "read_bg1";
		theme.bgColor = -2169865;
		theme.nightReadBg = "默认";
		theme.nightTextColor = -12697537;
		theme.nightUseImgBg = false;
		theme.nightImgBgPath = "";
		theme.nightBgColor = -16053232;
		theme.readFont = "默认字体";
		theme.fontPath = "";
		// For the three keys used here getDefaultReadSize returns an Integer, so the cast and
		// unboxing hold; any other key would yield null.
		theme.textSize = (Integer)getDefaultReadSize(ReaderKey.rd_fontheight.ordinal());
		theme.readInfoTextSize = (Integer)getDefaultReadSize(ReaderKey.rd_readinfofontheight.ordinal());
		theme.wordSpace = 0;
		theme.lineSpace = (Integer)getDefaultReadSize(ReaderKey.rd_lineheight.ordinal());
		theme.paraSpaceRate = 18;
		theme.topPadding = 26;
		theme.bottomPadding = 30;
		theme.leftPadding = 24;
		theme.rightPadding = 24;
		theme.underline = 0;
		theme.fontScaleX = 100;
		theme.fontShadow = false;
		theme.fontShadowColor = -1644826;
		theme.fontShadowX = 3;
		theme.fontShadowY = 1;
		theme.fontShadowR = 1;
		theme.nightFontShadow = false;
		theme.nightFontShadowColor = -16777216;
		theme.nightFontShadowX = 3;
		theme.nightFontShadowY = 1;
		theme.nightFontShadowR = 1;
		theme.fontBold = false;
		theme.fontSmooth = true;
		set.add(theme);
		
		theme = new ReadTheme();
		theme.name = "紧凑";
		theme.type = 1;
		theme.readBg = "羊皮纸";
		theme.textColor = -15066598;
		theme.useImgBg = true;
		theme.imgBgPath = "read_bg1";
		theme.bgColor = -2169865;
		theme.nightReadBg = "默认";
		theme.nightTextColor = -12697537;
		theme.nightUseImgBg = false;
		theme.nightImgBgPath = "";
		theme.nightBgColor = -16053232;
		theme.readFont = "默认字体";
		theme.fontPath = "";
		theme.textSize = (Integer)getDefaultReadSize(ReaderKey.rd_fontheight.ordinal()) - 2;
		theme.readInfoTextSize = (Integer)getDefaultReadSize(ReaderKey.rd_readinfofontheight.ordinal()) - 2;
		theme.wordSpace = -2;
		theme.lineSpace = (Integer)getDefaultReadSize(ReaderKey.rd_lineheight.ordinal()) - 4;
		theme.paraSpaceRate = 18;
		theme.topPadding = 16;
		theme.bottomPadding = 20;
		theme.leftPadding = 12;
		theme.rightPadding = 12;
		theme.underline = 0;
		theme.fontScaleX = 100;
		theme.fontShadow = false;
		theme.fontShadowColor = -1644826;
		theme.fontShadowX = 3;
		theme.fontShadowY = 1;
		theme.fontShadowR = 1;
		theme.nightFontShadow = false;
		theme.nightFontShadowColor = -16777216;
		theme.nightFontShadowX = 3;
		theme.nightFontShadowY = 1;
		theme.nightFontShadowR = 1;
		theme.fontBold = false;
		theme.fontSmooth = true;
		set.add(theme);
		
		theme = new ReadTheme();
		theme.name = "简约";
		theme.type = 2;
		theme.readBg = "羊皮纸";
		theme.textColor = -15066598;
		theme.useImgBg = true;
		theme.imgBgPath = "read_bg1";
		theme.bgColor = -2169865;
		theme.nightReadBg = "默认";
		theme.nightTextColor = -12697537;
		theme.nightUseImgBg = false;
		theme.nightImgBgPath = "";
		theme.nightBgColor = -16053232;
		theme.readFont = "默认字体";
		theme.fontPath = "";
		theme.textSize = (Integer)getDefaultReadSize(ReaderKey.rd_fontheight.ordinal());
		theme.readInfoTextSize = (Integer)getDefaultReadSize(ReaderKey.rd_readinfofontheight.ordinal());
		theme.wordSpace = 5;
		theme.lineSpace = (Integer)getDefaultReadSize(ReaderKey.rd_lineheight.ordinal()) + 6;
		theme.paraSpaceRate = 18;
		theme.topPadding = 26;
		theme.bottomPadding = 30;
		theme.leftPadding = 30;
		theme.rightPadding = 30;
		theme.underline = 0;
		theme.fontScaleX = 100;
		theme.fontShadow = false;
		theme.fontShadowColor = -1644826;
		theme.fontShadowX = 3;
		theme.fontShadowY = 1;
		theme.fontShadowR = 1;
		theme.nightFontShadow = false;
		theme.nightFontShadowColor = -16777216;
		theme.nightFontShadowX = 3;
		theme.nightFontShadowY = 1;
		theme.nightFontShadowR = 1;
		theme.fontBold = false;
		theme.fontSmooth = true;
		set.add(theme);
		
		theme = new ReadTheme();
		theme.name = "清爽";
		theme.type = 3;
		theme.readBg = "羊皮纸";
		theme.textColor = -15066598;
		theme.useImgBg = true;
		theme.imgBgPath = "read_bg1";
		theme.bgColor = -2169865;
		theme.nightReadBg = "默认";
		theme.nightTextColor = -12697537;
		theme.nightUseImgBg = false;
		theme.nightImgBgPath = "";
		theme.nightBgColor = -16053232;
		theme.readFont = "默认字体";
		theme.fontPath = "";
		theme.textSize = (Integer)getDefaultReadSize(ReaderKey.rd_fontheight.ordinal()) + 5;
		theme.readInfoTextSize = (Integer)getDefaultReadSize(ReaderKey.rd_readinfofontheight.ordinal()) + 5;
		theme.wordSpace = 5;
		theme.lineSpace = (Integer)getDefaultReadSize(ReaderKey.rd_lineheight.ordinal()) + 4;
		theme.paraSpaceRate = 18;
		theme.topPadding = 24;
		theme.bottomPadding = 26;
		theme.leftPadding = 26;
		theme.rightPadding = 26;
		theme.underline = 0;
		theme.fontScaleX = 100;
		theme.fontShadow = false;
		theme.fontShadowColor = -1644826;
		theme.fontShadowX = 3;
		theme.fontShadowY = 1;
		theme.fontShadowR = 1;
		theme.nightFontShadow = false;
		theme.nightFontShadowColor = -16777216;
		theme.nightFontShadowX = 3;
		theme.nightFontShadowY = 1;
		theme.nightFontShadowR = 1;
		theme.fontBold = false;
		theme.fontSmooth = true;
		set.add(theme);
		
		return set;
	}
	
	/**
	 * Returns the density-based default for font height, line height or read-info font height,
	 * identified by ReaderKey ordinal. Any other id returns null. An unlisted density uses the
	 * last branch, so 320 dpi gives 46, 15 and 33.
	 */
	public static Object getDefaultReadSize(int help_id)
	{
		Integer value = null;
		switch(DeviceInfo.DefaultDisplayMetrics().densityDpi)
		{
			case 120:
				if(help_id == ReaderKey.rd_fontheight.ordinal())
					value = 17;
				else if(help_id == ReaderKey.rd_lineheight.ordinal())
					value = 8;
				else if(help_id == ReaderKey.rd_readinfofontheight.ordinal())
					value = 13;
				break;
				
			case 160:
				if(help_id == ReaderKey.rd_fontheight.ordinal())
					value = 20;
				else if(help_id == ReaderKey.rd_lineheight.ordinal())
					value = 10;
				else if(help_id == ReaderKey.rd_readinfofontheight.ordinal())
					value = 15;
				break;
				
			case 240:
				if(help_id == ReaderKey.rd_fontheight.ordinal())
					value = 33;
				else if(help_id == ReaderKey.rd_lineheight.ordinal())
					value = 12;
				else if(help_id == ReaderKey.rd_readinfofontheight.ordinal())
					value = 23;
				break;
				
			default:
				if(help_id == ReaderKey.rd_fontheight.ordinal())
					value = 46;
				else if(help_id == ReaderKey.rd_lineheight.ordinal())
					value = 15;
				else if(help_id == ReaderKey.rd_readinfofontheight.ordinal())
					value = 33;
				break;
		}
		return value;
	}
	
	// result: [0] bookshelf id (-1 on error), [1] unused, [2] row id of the book
	public static long[] saveBookInfo(long bookId, BookFileInfo bookInfo, BookMeta.MBookSimpleInfo simpleInfo)
	{
		// A positive bookId re-reads and updates that row in place. A non-positive id, or an id
		// with no row, goes through insertOrUpdateBook, which matches by path instead.
		String coverPath = null;
		boolean found = true;
		long[] result;
		if(bookId <= 0)
		{
			result = insertOrUpdateBook(bookInfo, simpleInfo);
		}
		else
		{
			// -10 in slot 0 is a placeholder. It is replaced by the row's shelf id when found, by
			// insertOrUpdateBook's result when not, and by -1 on an exception.
			result = new long[]{-10L, -1L, -1L};
			try {
				result[2] = bookId;
				DbCursor cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE id = " + bookId, null);
				if(cursor.moveToNext())
				{
					result[0] = cursor.getInt(1);
					cursor.getInt(2);
					coverPath = cursor.getString(3, "");
				}
				else
					found = false;
				cursor.close();
				if(!found)
				{
					result = insertOrUpdateBook(bookInfo, simpleInfo);
				}
				else
				{
					ContentValues values = new ContentValues();
					values.put("file_path", bookInfo.filePath);
					values.put("book_name", simpleInfo.bookName);
					// A type 4 save never overwrites the stored file_type, so a row first saved
					// with another type keeps it.
					if(bookInfo.fileType != 4)
						values.put("file_type", bookInfo.fileType);
					Time time = new Time();
					time.setToNow();
					values.put("last_read", time.format("%Y-%m-%d %H:%M:%S"));
					values.put("read_percentage", bookInfo.readPercentage);
					values.put("chapter_count", simpleInfo.chapterCount);
					values.put("current_chapter", bookInfo.currentChapter);
					values.put("mapsize", bookInfo.mapSize);
					// refreshMeta replaces the metadata and sets cover_type 1. Otherwise the
					// stored cover path is kept unless it is empty, in which case it is filled
					// from coverUrl or from GeneralUtil.getCoverPath. A refresh with an empty
					// coverUrl makes coverPath empty, so the fallback then overwrites cover_path
					// with the generated path.
					if(bookInfo.refreshMeta)
					{
						values.put("author", simpleInfo.author);
						values.put("category", simpleInfo.category);
						values.put("status", simpleInfo.status);
						values.put("wordcount", simpleInfo.wordCount);
						values.put("intro", simpleInfo.intro != null ? simpleInfo.intro : "");
						values.put("cover_path", simpleInfo.coverUrl);
						values.put("cover_type", 1);
						coverPath = simpleInfo.coverUrl;
					}
					if(coverPath == null || coverPath.length() <= 0)
					{
						if(simpleInfo.coverUrl != null && simpleInfo.coverUrl.length() > 0)
							values.put("cover_path", simpleInfo.coverUrl);
						else
							values.put("cover_path", GeneralUtil.getCoverPath(bookInfo.filePath));
					}
					DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("Books", values, "id = ?", new String[]{String.valueOf(bookId)});
				}
			} catch (Exception e) {
				result[0] = -1L;
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Finds a book by path match and updates it, or inserts a new row when none matches. An empty
	 * simpleInfo.bookName is replaced, in the caller's object, by the file name without extension.
	 * When a row exists and updateExisting is false, it returns that row's shelf and id without
	 * writing. Slot 2 gets the matched or inserted id, and slot 0 gets -1 on error.
	 */
	private static long[] insertOrUpdateBook(BookFileInfo bookInfo, BookMeta.MBookSimpleInfo simpleInfo)
	{
		String coverPath = null;
		long[] result = {-10L, -1L, -1L};
		int requestedShelfId = bookInfo.bookshelfId;
		int chapterCount = simpleInfo.chapterCount;
		int onlineType = bookInfo.onlineType;
		try {
			String file_name_like;
			// For types 4 and 5 the name pattern stays empty, because those books are matched by
			// directory below.
			if(bookInfo.fileType != 4 && bookInfo.fileType != 5)
			{
				if(simpleInfo.bookName != null && simpleInfo.bookName.length() > 0)
					file_name_like = new FileNameParser(bookInfo.filePath).NameAndExt();
				else
				{
					FileNameParser parser = new FileNameParser(bookInfo.filePath);
					simpleInfo.bookName = parser.Name();
					file_name_like = parser.NameAndExt();
				}
			}
			else
				file_name_like = "";
			long bookId = -1L;
			DbCursor cursor;
			if(bookInfo.fileType != 4 && bookInfo.fileType != 5)
				cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE file_path LIKE '%" + escapeSqlLiteral(file_name_like) + "'", null);
			else
				cursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE file_path LIKE '" + escapeSqlLiteral(FileNameParser.GetPath(bookInfo.filePath)) + "%'", null);
			boolean exists;
			if(cursor.moveToNext())
			{
				bookId = cursor.getLong(0);
				result[2] = bookId;
				result[0] = cursor.getInt(1);
				cursor.getInt(2);
				coverPath = cursor.getString(3, "");
				// Without updateExisting, a match is reported as is: slot 0 holds its shelf, slot
				// 2 its id, and nothing is written.
				if(!bookInfo.updateExisting)
				{
					cursor.close();
					return result;
				}
				exists = true;
			}
			else
				exists = false;
			cursor.close();
			if(!exists)
			{
				int bookshelf_id;
				// Shelf for a new book: the requested one unless it is -1 or Integer.MIN_VALUE.
				// Otherwise shelf 0 when it exists, and else Integer.MAX_VALUE, the shelf
				// loadBookshelves guarantees.
				if(requestedShelfId != -1 && requestedShelfId != Integer.MIN_VALUE)
					bookshelf_id = requestedShelfId;
				else
				{
					DbCursor shelfCursor = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).rawQuery("SELECT id FROM BookShelves WHERE id = 0", null);
					boolean hasShelfZero = shelfCursor.moveToNext();
					shelfCursor.close();
					bookshelf_id = hasShelfZero ? 0 : Integer.MAX_VALUE;
				}
				ContentValues value = new ContentValues();
				if(result[1] == -1L)
				{
					// Slot 0 receives the shelf only when it was chosen by fallback; with a
					// requested shelf it keeps the -10 placeholder.
					if(requestedShelfId != Integer.MIN_VALUE && requestedShelfId != -1)
						bookshelf_id = requestedShelfId;
					else
						result[0] = bookshelf_id;
					value.put("bookshelf_id", bookshelf_id);
				}
				value.put("file_type", bookInfo.fileType);
				value.put("file_path", bookInfo.filePath);
				value.put("book_name", simpleInfo.bookName);
				value.put("mapsize", bookInfo.mapSize);
				value.put("read_percentage", bookInfo.readPercentage);
				value.put("chapter_count", chapterCount);
				value.put("current_chapter", bookInfo.currentChapter);
				value.put("onlinetype", onlineType);
				// Each new book gets a random colorful_cover value from 0 to 8.
				value.put("colorful_cover", ReaderStorage.randomColorfulCover());
				value.put("bid", String.valueOf(simpleInfo.bookId));
				value.put("uniform_id", simpleInfo.uniformId);
				value.put("author", simpleInfo.author);
				value.put("category", simpleInfo.category);
				value.put("status", simpleInfo.status);
				value.put("wordcount", simpleInfo.wordCount);
				value.put("intro", simpleInfo.intro);
				// A non-empty coverUrl is stored as the cover; otherwise GeneralUtil derives a
				// path from the book file.
				if(simpleInfo.coverUrl != null && simpleInfo.coverUrl.length() > 0)
					value.put("cover_path", simpleInfo.coverUrl);
				else
					value.put("cover_path", GeneralUtil.getCoverPath(bookInfo.filePath));
				value.put("encrypt_key", simpleInfo.encryptKey);
				// The value returned by insert becomes slot 2 of the result below.
				bookId = DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).insert("Books", value);
			}
			else
			{
				// Updates a matched row with the same rules as saveBookInfo: file_type is kept for
				// type 4, last_read gets the current time, and the cover is refreshed, or filled
				// only when empty.
				ContentValues value = new ContentValues();
				value.put("file_path", bookInfo.filePath);
				value.put("book_name", simpleInfo.bookName);
				if(bookInfo.fileType != 4)
					value.put("file_type", bookInfo.fileType);
				Time time = new Time();
				time.setToNow();
				value.put("last_read", time.format("%Y-%m-%d %H:%M:%S"));
				value.put("read_percentage", bookInfo.readPercentage);
				value.put("chapter_count", chapterCount);
				value.put("current_chapter", bookInfo.currentChapter);
				if(bookInfo.refreshMeta)
				{
					value.put("author", simpleInfo.author);
					value.put("category", simpleInfo.category);
					value.put("status", simpleInfo.status);
					value.put("wordcount", simpleInfo.wordCount);
					value.put("intro", simpleInfo.intro);
					value.put("cover_path", simpleInfo.coverUrl);
					value.put("cover_type", 1);
					coverPath = simpleInfo.coverUrl;
				}
				if(coverPath == null || coverPath.length() <= 0)
				{
					if(simpleInfo.coverUrl != null && simpleInfo.coverUrl.length() > 0)
						value.put("cover_path", simpleInfo.coverUrl);
					else
						value.put("cover_path", GeneralUtil.getCoverPath(bookInfo.filePath));
				}
				DatabaseHelper.getInstance(PluginUtilImpl.getInstance().getApplicationContext()).update("Books", value, "id = ?", new String[]{"" + bookId});
			}
			// Set on both paths, so the caller always gets the matched or inserted id here.
			result[2] = bookId;
		} catch (Exception e) {
			result[0] = -1L;
			e.printStackTrace();
		}
		return result;
	}
    
    /**
     * Returns 0 to 8 inclusive from the shared time-seeded Random.
     */
    public static int randomColorfulCover()
    {
    	return random.nextInt(9);
    }
	
	/**
	 * Returns the fonts in readttf.json as maps with name, path and type 0, creating the file with
	 * a single default entry when it is missing. An entry carrying the short default label that
	 * addTtfFont seeds, compared ignoring case, is renamed to the full label and the file
	 * rewritten once. Returns null for an empty array or invalid JSON.
	 */
	public static List loadFontList()
	{
		List list = null;
		
		try {
			boolean renamedDefault = false;
			String content = readFileText(PluginUtilImpl.getInstance().getApplicationContext(), "readttf.json");
			JSONArray array = null;
			if(content == null)
			{
				array = new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("name", "默认字体");
				obj.put("path", "");
				array.put(obj);
				
				writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), "readttf.json", array.toString());
			}
			else
				array = new JSONArray(content);
			// A file holding an empty array gives a null result rather than an empty list.
			if(array != null && array.length() > 0)
			{
				list = new ArrayList();
				for(int i=0;i<array.length();i++)
				{
					JSONObject obj = array.optJSONObject(i);
					if(obj != null)
					{
						Map map = new HashMap();
						// getString throws for an entry without name or path, and the whole method
						// then returns null.
						String name = obj.getString("name");
						if(name.equalsIgnoreCase("默认"))
						{
							obj.put("name", "默认字体");
							renamedDefault = true;
							name = "默认字体";
						}
						map.put("name", name);
						map.put("path", obj.getString("path"));
						map.put("type", 0);
						list.add(map);
					}
				}
				// The rename is saved only when at least one entry changed, so ordinary loads do
				// not rewrite the file.
				if(renamedDefault){
					writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), "readttf.json", array.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Rewrites readttf.json without the entry at index. Returns true whenever the file existed and
	 * false only when it is missing. An out-of-range index keeps every entry.
	 */
	public static boolean removeFontAt(int index)
    {
    	boolean result = false;
    	String content = readFileText(PluginUtilImpl.getInstance().getApplicationContext(), "readttf.json");
    	if(content != null)
    	{
    		result = true;
	    	try {
				JSONArray jsonArray = new JSONArray();
				JSONArray originArray = new JSONArray(content);
				for(int i=0;i<originArray.length();i++)
				{
					if(i != index)
						jsonArray.put(originArray.getJSONObject(i));
				}
				writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), "readttf.json", jsonArray.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return result;
    }
    
    /**
     * Appends a font unless one with the same path, ignoring case, already exists; then nothing is
     * written and true is still returned. A missing file starts with the short default entry,
     * which loadFontList later renames. false comes only from a JSON error.
     */
    public static boolean addTtfFont(String name, String path)
    {
    	boolean result = true;
    	try {
    		JSONArray array;
    		String content = readFileText(PluginUtilImpl.getInstance().getApplicationContext(), "readttf.json");
    		if(content != null)
    		{
		    	array = new JSONArray(content);
		    	int len = array.length();
	    		for(int i=0;i<len;i++)
		    	{
		    		JSONObject obj = array.getJSONObject(i);
		    		// Paths are compared case-insensitively, so two paths that differ only in
		    		// letter case count as the same font.
		    		if(obj.getString("path").equalsIgnoreCase(path))
	    			{
		    			Tracer.Log("ttf is already exist");
		    			return result;
	    			}
		    	}
    		}
    		else
    		{
    			array = new JSONArray();
    			JSONObject obj = new JSONObject();
				obj.put("name", "默认");
				obj.put("path", "");
    			array.put(obj);
    		}
    		JSONObject obj = new JSONObject();
			obj.put("name", name);
			obj.put("path", path);
			array.put(obj);
			
			writeFileAtomic(PluginUtilImpl.getInstance().getApplicationContext(), "readttf.json", array.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
    	return result;
    }
	
	/**
	 * Returns the layout themes from themestyle.json. When the file is missing or blank, a
	 * density-specific asset is first copied there. If that copy fails, or the content lacks a
	 * non-empty themes array, the built-in createDefaultThemes list is returned without being
	 * saved.
	 */
	public static List loadThemes()
	{
		String content = readFileText(PluginUtilImpl.getInstance().getApplicationContext(), "themestyle.json");
		if(content == null || content.trim().length()<=0)
		{
			// no saved themes yet: copy the density specific asset into app storage
			InputStream is = null;
			FileOutputStream op = null;
		    try {
		    	String file;
		    	// Densities 120 and 160 use the mdpi file, 213 and 240 hdpi, 320 xhdpi, and every
		    	// other value, for example 480, the xxhdpi file.
		    	switch(DeviceInfo.DefaultDisplayMetrics().densityDpi)
		    	{
		    		case 120:
		    		case 160:
		    			file = "themestyle_mdpi.json";
		    			break;
		    		case 213:
		    			file = "themestyle_hdpi.json";
		    			break;
		    		case 240:
		    			file = "themestyle_hdpi.json";
		    			break;
		    		case 320:
		    			file = "themestyle_xhdpi.json";
		    			break;
	    			default:
	    				file = "themestyle_xxhdpi.json";
	    				break;
		    	}
		    	is = PluginUtilImpl.getInstance().getAssets().open(file);
		    	// This write bypasses writeFileAtomic and goes straight to the target file.
		    	op = PluginUtilImpl.getInstance().getApplicationContext().openFileOutput("themestyle.json", Context.MODE_PRIVATE);
		    	// available() is taken as the asset's full size. The loop reads until that many
		    	// bytes arrive or the stream ends, and the whole buffer is written and decoded
		    	// with the platform charset.
		    	int len = is.available();
		    	if(len>0)
		    	{
		    		byte[] buf = new byte[len];
		    		int lmRead = 0;
		    		int n;
		    		while(lmRead < len && (n = is.read(buf, lmRead, len - lmRead)) != -1){
		    			lmRead += n;
		    		}
		    		op.write(buf);
		    		op.flush();
		    		content = new String(buf);
		    	}
			} catch (Exception e) {
			}
		    finally{
		    	try {
		    		if(is != null)
		    			is.close();
		    		if(op != null)
		    			op.close();
		    	} catch (Exception e) {
		    		e.printStackTrace();
				}
		    }
		}
	    List list;
		try {
			if(content != null && content.trim().length()>0)
			{
				// The saved form is an object wrapping a themes array, as saveThemes writes it; a
				// bare array throws here and leads to the defaults.
				JSONArray jsonArray = new JSONObject(content).optJSONArray("themes");
				
				if(jsonArray != null && jsonArray.length() > 0)
				{
					list = new ArrayList();
					for(int i=0;i<jsonArray.length();i++)
					{
						ReadTheme theme = new ReadTheme();
						JSONObject obj = jsonArray.optJSONObject(i);
						// Every field falls back to a default when absent, so a theme file with
						// partial entries still loads.
						theme.name = obj.optString("name", "默认");
						theme.type = obj.optInt("type", 0);
						theme.readBg = obj.optString("readbg", "羊皮纸");
						theme.textColor = obj.optInt("textcolor", -12435134);
						theme.useImgBg = obj.optBoolean("useimgbg", false);
						theme.imgBgPath = obj.optString("imgbgpath", "read_bg1");
						theme.bgColor = obj.optInt("bgcolor", -2169865);
						theme.nightReadBg = obj.optString("nightreadbg", "默认");
						theme.nightTextColor = obj.optInt("nighttextcolor", -12697537);
						theme.nightUseImgBg = obj.optBoolean("nightuseimgbg", false);
						theme.nightImgBgPath = obj.optString("nightimgbgpath", "");
						theme.nightBgColor = obj.optInt("nightbgcolor", -16053232);
						theme.readFont = obj.optString("readfont", "默认字体");
						theme.fontPath = obj.optString("fontpath", "");
						// Missing sizes fall back to the density table, so such a theme still
						// scales with the screen.
						theme.textSize = obj.optInt("textsize", (Integer)getDefaultReadSize(ReaderKey.rd_fontheight.ordinal()));
						theme.readInfoTextSize = obj.optInt("readinfotextsize", (Integer)getDefaultReadSize(ReaderKey.rd_readinfofontheight.ordinal()));
						theme.wordSpace = obj.optInt("wordspace", 5);
						theme.lineSpace = obj.optInt("linespace", (Integer)getDefaultReadSize(ReaderKey.rd_lineheight.ordinal()));
						theme.paraSpaceRate = obj.optInt("paraspacerate", 18);
						theme.topPadding = obj.optInt("toppadding", 26);
						theme.bottomPadding = obj.optInt("bottompadding", 30);
						theme.leftPadding = obj.optInt("leftpadding", 24);
						theme.rightPadding = obj.optInt("rightpadding", 24);
						theme.underline = obj.optInt("underline", 0);
						theme.fontScaleX = obj.optInt("fontscalex", 100);
						theme.fontShadow = obj.optBoolean("fontshadow", false);
						theme.fontShadowColor = obj.optInt("fontshadowcolor", -1644826);
						theme.fontShadowX = obj.optInt("fontshadowx", 3);
						theme.fontShadowY = obj.optInt("fontshadowy", 1);
						theme.fontShadowR = obj.optInt("fontshadowr", 1);
						theme.nightFontShadow = obj.optBoolean("nightfontshadow", false);
						theme.nightFontShadowColor = obj.optInt("nightfontshadowcolor", -16777216);
						theme.nightFontShadowX = obj.optInt("nightfontshadowx", 3);
						theme.nightFontShadowY = obj.optInt("nightfontshadowy", 1);
						theme.nightFontShadowR = obj.optInt("nightfontshadowr", 1);
						theme.fontBold = obj.optBoolean("fontbold", false);
						theme.fontSmooth = obj.optBoolean("fontsmooth", true);
						list.add(theme);
					}
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when parsing fails or the themes array is absent or empty.
		list = createDefaultThemes();
		return list;
	}

    /**
     * Returns the text of a file in app-private storage, decoded with the platform charset, or
     * null when it is missing, empty or unreadable. writeFileAtomic encodes with the same default
     * charset, so text round-trips between the two.
     */
    public static String readFileText(Context context, String fileName)
    {
    	String result = null;
    	FileInputStream stream = null;
    	try
    	{
    		stream = context.openFileInput(fileName);
    		// For a file stream available() reports the bytes left, which serves as the full
    		// length; a zero-length file therefore also yields null.
    		int len = stream.available();
    		if(len>0)
    		{
	    		byte[] buf = new byte[len];
	    		int lmRead = 0, n;
	    		while(lmRead < len && (n = stream.read(buf, lmRead, len - lmRead)) != -1)
	    			lmRead += n;
				result = new String(buf);
    		}
    	}
    	catch(Exception e)
    	{
    		// a missing or unreadable file yields null
    	}
    	finally{
	    	try {
	    		if(stream != null)
	    			stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return result;
    }
    
    // writes to a ".bak" file first and then renames it over the target
    public static void writeFileAtomic(Context context, String fileName, String content)
    {
    	FileOutputStream stream = null;
    	String bakName = fileName + ".bak";
    	boolean written = false;
    	try
    	{
    		// MODE_PRIVATE truncates any .bak left by an earlier run, so stale bytes never mix
    		// with the new content.
    		stream = context.openFileOutput(bakName, Context.MODE_PRIVATE);
    		// getBytes uses the platform charset, matching the decoding in readFileText.
    		stream.write(content.getBytes());
    		stream.flush();
    		written = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally{
	    	try {
				// The rename runs only when the .bak file was opened and fully written. Otherwise
				// the target keeps its old content.
				if(stream != null)
					stream.close();
				if(written){
					File mybak = context.getFileStreamPath(bakName);
					File orig = context.getFileStreamPath(fileName);
					// The target is created when missing before renameTo. If renameTo fails, the
					// .bak stays on disk and the target keeps its old text.
					if(!orig.exists())
						orig.createNewFile();
					if(mybak.renameTo(orig))
						mybak.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
}
