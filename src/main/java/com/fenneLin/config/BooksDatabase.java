/*
 * Owns the app's single SQLite file, book.db. The instance is created lazily, and the constructor
 * opens the file and migrates it to the current schema version. Migration is one fall-through
 * switch that starts at the stored version and runs every later upgrade step in one transaction,
 * then stamps the new version and vacuums. After that, callers go through synchronized insert,
 * replace, update, delete, raw query and batch helpers that share the one connection. Destroy
 * closes the connection and clears the instance, so the next getInstance reopens and rechecks the
 * schema.
 */
package com.fenneLin.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BooksDatabase {
	/**
	 * The schema version that migrate upgrades to. Adding a step means adding a case for the old
	 * value and raising this number to match.
	 */
	private static final int KCURRENTVERSION = 19;
	/**
	 * The shared instance, created in getInstance and cleared in Destroy. Both methods are
	 * synchronized on the class, so they cannot interleave.
	 */
	private static BooksDatabase sInstance = null;

	private final SQLiteDatabase iDatabase;

	/**
	 * Opened in private mode. migrate runs before the constructor returns, so no caller ever sees
	 * a database with an older schema.
	 */
	private BooksDatabase(Context context) {
		iDatabase = context.openOrCreateDatabase("book.db",
				Context.MODE_PRIVATE, null);
		migrate();
	}

	/**
	 * After this call, any instance a caller still holds has a closed connection. Later calls must
	 * fetch a fresh instance through getInstance.
	 */
	public static synchronized void Destroy() {
		if (sInstance != null) {
			sInstance.close();
			sInstance = null;
		}
	}

	private void close() {
		if (iDatabase != null)
			iDatabase.close();
	}

	/**
	 * Builds the base schema for a brand-new file, reached only from case 0 of migrate. The
	 * indexes at the end have no IF NOT EXISTS clause, so they would fail if the indexes already
	 * existed.
	 */
	private void createTables() {
		iDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS BookShelves("
						// 书架id
						+ "id INTEGER PRIMARY KEY,"
						// 书架名
						+ "name TEXT UNIQUE NOT NULL,"
						// 书架是否可见
						+ "visible INTEGER DEFAULT 1," + "idx INTEGER)");

		iDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS Books("
						// 书籍id
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						// 书籍id
						+ "bid TEXT,"
						// 书名
						+ "book_name TEXT,"
						// 书籍路径
						+ "file_path TEXT NOT NULL,"
						// 书架id
						+ "bookshelf_id INTEGER NOT NULL,"
						// 最后阅读时间
						+ "last_read DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')),"
						// 章节数
						+ "chapter_count INTEGER,"
						// 书籍状态
						+ "status TEXT,"
						// 阅读百分比
						+ "read_percentage DOUBLE,"
						// map大小
						+ "mapsize TEXT,"
						// 字数
						+ "wordcount TEXT,"
						// 封面路径
						+ "cover_path TEXT,"
						+ "cover_type INTEGER,"
						// 简介
						+ "intro TEXT,"
						// 线上书籍类型
						+ "onlinetype INTEGER,"
						+ "file_type INTEGER,"
						// 作者
						+ "author TEXT,"
						// 分类
						+ "category TEXT,"
						// 彩色封面id
						+ "colorful_cover INTEGER DEFAULT -1,"
						// 云端阅读记录id
						+ "record_id INTEGER,"
						// 版本
						+ "update_version INTEGER,"
						// 是否同步过
						+ "hasSyn INTEGER DEFAULT 0," 
						+ "havenew INTEGER DEFAULT 0" + ")");

		iDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS BookMarks("
						// 书签id
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						// 书籍id
						+ "book_id INTEGER,"
						// 阅读百分比
						+ "percent DOUBLE," + "content TEXT," + "pos INTEGER,"
						+ "offset INTEGER," + "chapter_name TEXT,"
						+ "target_encode INTEGER DEFAULT 0,"
						+ "time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')),"
						+ "content_pattern INTEGER,"
						+ "remove_err_break INTEGER DEFAULT 0,"
						+ "last_read INTEGER DEFAULT 0" + ")");
		
		iDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS WelfareBooks("
						// 书籍id
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "welfare_title TEXT,"
						+ "welfare_version INTEGER,"
						+ "bid INTEGER,"
						+ "book_name TEXT,"
						+ "contents TEXT,"
						+ "status TEXT,"
						+ "category TEXT," 
						+ "author TEXT," 
						+ "intro TEXT," 
						+ "sub_title TEXT," 
						+ "cover_url TEXT," 
						+ "chapter_count INTEGER," 
						+ "click_count INTEGER," 
						+ "wordcount TEXT," 
						+ "content_type INTEGER," 
						+ "valid_day INTEGER," 
						+ "valid_value TEXT" 
						+ ")");

		// These speed up ordering shelves and looking up books by shelf and bookmarks by book.
		iDatabase.execSQL("CREATE INDEX BookShelves_IdxIndex ON BookShelves (idx)");
		iDatabase.execSQL("CREATE INDEX Books_BookshelfIndex ON Books (bookshelf_id)");
		iDatabase.execSQL("CREATE INDEX BookMarks_BookIndex ON BookMarks (book_id)");
	}

	/**
	 * The method is already synchronized on the class, so the inner check and lock repeat what
	 * that lock ensures. The context is only used on the first call.
	 */
	public static synchronized BooksDatabase getInstance(Context context) {
		if (sInstance == null) {
			synchronized (BooksDatabase.class) {
				if (sInstance == null) {
					sInstance = new BooksDatabase(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * A stored version at or above 19 skips everything. A fresh file reports version 0.
	 */
	private void migrate() {
		int version = iDatabase.getVersion();
		if (version < KCURRENTVERSION) {
			iDatabase.beginTransaction();
			// The missing breaks are deliberate: each case falls through to all later steps. A
			// file at version 12 runs updateTables12 through updateTables18, then gets version 19.
			// A file at version 0 runs createTables plus all eighteen steps.
			switch (version) {
			case 0:
				createTables();
			case 1:
				updateTables1();
			case 2:
				updateTables2();
			case 3:
				updateTables3();
			case 4:
				updateTables4();
			case 5:
				updateTables5();
			case 6:
				updateTables6();
			case 7:
				updateTables7();
			case 8:
				updateTables8();
			case 9:
				updateTables9();
			case 10:
				updateTables10();
			case 11:
				updateTables11();
			case 12:
				updateTables12();
			case 13:
				updateTables13();
			case 14:
				updateTables14();
			case 15:
				updateTables15();
			case 16:
				updateTables16();
			case 17:
				updateTables17();
			case 18:
				updateTables18();
			}
			// The file is marked successful and stamped with the new version before the commit.
			// The version therefore changes only together with the schema changes.
			iDatabase.setTransactionSuccessful();
			iDatabase.setVersion(KCURRENTVERSION);
			iDatabase.endTransaction();
			// Runs after endTransaction, because SQLite cannot VACUUM inside a transaction.
			iDatabase.execSQL("VACUUM");
		}
	}

	/**
	 * Creates StatisticsCache, which step 2 drops again. A file coming from version 1 or lower
	 * therefore ends without that table.
	 */
	private void updateTables1() {
		iDatabase.execSQL("CREATE TABLE IF NOT EXISTS StatisticsCache("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type INTEGER NOT NULL,"
				+ "record TEXT,"
				+ "timestamp DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))"
				+ ")");
	}
	
	private void updateTables10() {
		iDatabase.execSQL("ALTER TABLE Books ADD COLUMN top INTEGER DEFAULT 0");
	}
	
	private void updateTables11() {
		iDatabase.execSQL("ALTER TABLE BookMarks ADD COLUMN filesize INTEGER DEFAULT 0");		
		iDatabase.execSQL("CREATE TABLE IF NOT EXISTS RechargeRecords("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid INTEGER,"
				+ "pay_type INTEGER,"
				+ "trade_no TEXT,"
				+ "trade_id TEXT,"
				+ "extra TEXT,"
				+ "retry_count INTEGER DEFAULT 0"
				+ ")");
	}
	
	/**
	 * Step 12 alters BookRemarks, which step 6 creates, so the two steps must stay in this order.
	 */
	private void updateTables12() {
		iDatabase.execSQL("ALTER TABLE BookRemarks ADD COLUMN layout_param INTEGER");
		iDatabase.execSQL("ALTER TABLE BookRemarks ADD COLUMN page_begin_pos INTEGER");
		iDatabase.execSQL("ALTER TABLE BookRemarks ADD COLUMN page_begin_offset INTEGER");
	}
	
	private void updateTables13() {
		iDatabase.execSQL("ALTER TABLE Books ADD COLUMN uniform_id INTEGER");
	}
	
	/**
	 * The content_id and uid pair must be unique. Inserting a duplicate pair fails, and replace
	 * would swap out the existing row.
	 */
	private void updateTables14() {
		iDatabase.execSQL("CREATE TABLE IF NOT EXISTS Dm189Records("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "content_id TEXT,"
				+ "contenttype INTEGER,"
				+ "setid TEXT,"
				+ "sortid INTEGER,"
				+ "sortcount INTEGER,"
				+ "viewtime INTEGER,"
				+ "playtime INTEGER,"
				+ "userid TEXT,"
				+ "createtime INTEGER,"
				+ "page INTEGER,"
				+ "is_free TEXT,"
				+ "title TEXT,"
				+ "uid TEXT,"
				+ "author TEXT,"
				+ "description TEXT,"
				+ "cover_s TEXT,"
				+ "cover_m TEXT,"
				+ "cover_l TEXT,"
				+ "CONSTRAINT record_Unique UNIQUE (content_id, uid)"
				+ ")");
	}
	
	/**
	 * Each ALTER adds one nullable column to WelfareBooks, which createTables makes.
	 */
	private void updateTables15() {
		iDatabase.execSQL("ALTER TABLE WelfareBooks ADD COLUMN uniform_id INTEGER");
		iDatabase.execSQL("ALTER TABLE WelfareBooks ADD COLUMN bookstore INTEGER");
		iDatabase.execSQL("ALTER TABLE WelfareBooks ADD COLUMN encrypt_key TEXT");
		iDatabase.execSQL("ALTER TABLE WelfareBooks ADD COLUMN cp TEXT");
		iDatabase.execSQL("ALTER TABLE WelfareBooks ADD COLUMN format TEXT");
	}
	
	private void updateTables16() {
		iDatabase.execSQL("CREATE TABLE IF NOT EXISTS UserCreditsCache("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "text TEXT"
				+ ")");
	}
	
	private void updateTables17() {
		iDatabase.execSQL("CREATE TABLE IF NOT EXISTS TaskCache("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "questId INTEGER UNIQUE,"
				+ "action TEXT,"
				+ "complete INTEGER DEFAULT 0,"
				+ "params0 TEXT,"
				+ "params1 TEXT,"
				+ "params2 TEXT,"
				+ "params3 TEXT,"
				+ "params4 TEXT"
				+ ")");
	}
	
	private void updateTables18() {
		iDatabase.execSQL("CREATE TABLE IF NOT EXISTS VerifyCodeAndErrorCache("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "username TEXT,"
				+ "result INTEGER,"
				+ "trytimes INTEGER,"
				+ "cmccchannel TEXT,"
				+ "time INTEGER,"
				+ "extra TEXT"
				+ ")");
	}
	
	/**
	 * Step 2 drops the table made in step 1 and adds separate read-record and read-time caches.
	 */
	private void updateTables2() {
		iDatabase.execSQL("DROP TABLE StatisticsCache");
		// 阅读记录
		iDatabase.execSQL("CREATE TABLE IF NOT EXISTS ReadRecordCache("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "unique_id INTEGER," + "book_name TEXT," + "category TEXT,"
				+ "status TEXT," + "complete INTEGER DEFAULT 0,"
				+ "uid INTEGER DEFAULT -1," + "source TEXT" + ")");

		iDatabase.execSQL("CREATE TABLE IF NOT EXISTS ReadTimeCache("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "begin_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')),"
				+ "end_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')),"
				+ "uid INTEGER DEFAULT -1," + "source TEXT" + ")");
	}
	
	private void updateTables3() {
		iDatabase.execSQL("ALTER TABLE Books ADD COLUMN current_chapter INTEGER");
	}
	
	private void updateTables4() {
		iDatabase.execSQL("CREATE TABLE IF NOT EXISTS ChapterClickCache(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"bid INTEGER,chapterId INTEGER,freetype INTEGER,username TEXT" +
				")");
	}
	
	private void updateTables5() {
		iDatabase.execSQL("ALTER TABLE BookMarks ADD COLUMN flag INTEGER DEFAULT 0");
	}
	
	private void updateTables6() {
		iDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookRemarks(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"book_id INTEGER," +
				"percent DOUBLE," +
				"chapter TEXT," +
				"content TEXT," +
				"comment TEXT," +
				"begin_pos INTEGER,begin_offset INTEGER," +
				"end_pos INTEGER,end_offset INTEGER," +
				"create_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
				"update_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))" +
				")");
	}
	
	private void updateTables7() {
		iDatabase.execSQL("ALTER TABLE BookRemarks ADD COLUMN color INTEGER DEFAULT 0");
	}
	
	/**
	 * These index BookRemarks, which step 6 creates, by book and by the start and end positions.
	 */
	private void updateTables8() {
		iDatabase.execSQL("CREATE INDEX BookRemarks_BookIndex ON BookRemarks (book_id)");
		iDatabase.execSQL("CREATE INDEX BookRemarks_beginposIndex ON BookRemarks (begin_pos)");
		iDatabase.execSQL("CREATE INDEX BookRemarks_endposIndex ON BookRemarks (end_pos)");
	}
	
	private void updateTables9() {
		iDatabase.execSQL("ALTER TABLE Books ADD COLUMN encrypt_key TEXT");
	}

	/**
	 * Inserts every ContentValues in one transaction and returns the new row ids in input order.
	 * SQLiteDatabase.insert returns -1 for a row that fails, and the loop still goes on. It
	 * returns null for a null or empty list, or when any exception rolls the batch back.
	 */
	public synchronized List batchInsert(String table, List valuesList) {
		if (valuesList != null && valuesList.size() > 0) {
			List ids = new ArrayList();
			iDatabase.beginTransaction();
			try {
				for (Object obj : valuesList) {
					// A list element that is not a ContentValues throws ClassCastException here.
					// That sends control to the catch, so the whole batch is rolled back.
					ids.add(iDatabase.insert(table, null, (ContentValues)obj));
				}
				iDatabase.setTransactionSuccessful();
				return ids;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				iDatabase.endTransaction();
			}
		}
		return null;
	}

	/**
	 * Same flow as batchInsert, but replace deletes any row that conflicts on a unique key and
	 * inserts the new one in its place.
	 */
	public synchronized List batchReplace(String table, List valuesList) {
		if (valuesList != null && valuesList.size() > 0) {
			List ids = new ArrayList();
			iDatabase.beginTransaction();
			try {
				for (Object obj : valuesList) {
					ids.add(iDatabase.replace(table, null, (ContentValues)obj));
				}
				iDatabase.setTransactionSuccessful();
				return ids;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				iDatabase.endTransaction();
			}
		}
		return null;
	}

	public synchronized int delete(String table, String whereClause,
			String[] whereArgs) {
		return iDatabase.delete(table, whereClause, whereArgs);
	}

	public synchronized void execSQL(String sql) {
		iDatabase.execSQL(sql);
	}

	/**
	 * Runs all statements in one transaction, so one failing statement rolls back all of them. The
	 * exception is printed and not rethrown, so the caller cannot tell that a rollback happened.
	 */
	public synchronized void execSQL(List sqls) {
		iDatabase.beginTransaction();
		try {
			for (String sql : (List<String>) sqls) {
				iDatabase.execSQL(sql);
			}
			iDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			iDatabase.endTransaction();
		}
	}

	/**
	 * Calls made directly on the returned object do not take this instance's lock.
	 */
	public SQLiteDatabase getDatabase() {
		return iDatabase;
	}

	public String getDatabasePath() {
		return iDatabase.getPath();
	}

	public synchronized long insert(String table, ContentValues initialValues) {
		return iDatabase.insert(table, null, initialValues);
	}

	/**
	 * The caller owns the returned wrapper and must close it. The SQL and its ? arguments are
	 * passed through unchanged.
	 */
	public synchronized BooksDatabase$CursorWrapper query(String sql, String[] selectionArgs) {
		return new BooksDatabase$CursorWrapper(iDatabase.rawQuery(sql, selectionArgs));
	}

	public synchronized long replace(String table, ContentValues initialValues) {
		return iDatabase.replace(table, null, initialValues);
	}

	public synchronized int update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		return iDatabase.update(table, values, whereClause, whereArgs);
	}
}
