/*
 * Content provider that owns one SQLite database file and serves insert, query, update and delete
 * on its tables through content Uris. The Uri path picks the table: uriMatcher maps it to a code,
 * and each operation switches on that code to a table name. The inner helper creates the tables on
 * first open and rebuilds them when DATA_VERSION rises. onCreate opens the writable database once
 * and stores it in db, and every later call uses that handle.
 */
package solvimex.sql;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class LocalDBManager extends ContentProvider
{
	/**
	 * Owns the schema. Its CREATE strings build on the outer class's static table names, so
	 * renaming a table changes both the schema and the Uris.
	 */
	public class ContentSqlLite extends SQLiteOpenHelper
	{
		//行ID 也就是 rowID
		public final String create_readstatetable = "CREATE TABLE "
				+ downtable +"( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"name VARCHAR(80) , "
				+"readstate INTEGER DEFAULT 0, "
				+"downloaddata VARCHAR(50), "
				+"uploaddata VARCHAR(50) "
				+")";
		public final String create_infotable = "CREATE TABLE "
			+ infotable +"( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+"name VARCHAR(30) , "
			+"mailurl VARCHAR(50) "
			+")";
		public final String create_mailtable = "CREATE TABLE "
			+ mailtable +"( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+"name VARCHAR(30) , "
			+"fasongren VARCHAR(30) , "
			+"shoujianren VARCHAR(500) , "
			+"chaosong VARCHAR(500) , "
			+"misong VARCHAR(500) , "
			+"zhuti VARCHAR(500) , "
			+"zhengwen VARCHAR(500) , "
			+"zhuangtai VARCHAR(50) , "
			+"chuangjianshijian VARCHAR(50) , "
			+"mailurl VARCHAR(50) "
			+")";
		public final String create_inboxtable = "CREATE TABLE "
			+ inboxtable +"( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+"name VARCHAR(30) , "
			+"fasongren VARCHAR(30) , "
			+"shoujianren VARCHAR(500) , "
			+"chaosong VARCHAR(500) , "
			+"misong VARCHAR(500) , "
			+"zhuti VARCHAR(500) , "
			+"zhengwen VARCHAR(500) , "
			+"zhuangtai VARCHAR(50) , "
			+"chuangjianshijian VARCHAR(50) , "
			+"mailurl VARCHAR(50) "
			+")";
		public ContentSqlLite(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version)
		{
			super(context, name, factory, version);
		}
		/**
		 * Runs only when the database file does not exist yet, and creates the download, info and
		 * mail tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(create_readstatetable);
			db.execSQL(create_infotable);
			db.execSQL(create_mailtable);
		}
		/**
		 * Runs when DATA_VERSION is higher than the version stored in the file. Dropping before
		 * onCreate is needed because CREATE TABLE fails on an existing table, and all rows in
		 * these three tables are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{

			// drop the old tables so onCreate can rebuild them
			db.execSQL("DROP TABLE IF EXISTS " + downtable);
			db.execSQL("DROP TABLE IF EXISTS " + infotable);
			db.execSQL("DROP TABLE IF EXISTS " + mailtable);
			onCreate(db);
			
		}

	}

	public static final String mailtable = "mailtable";
	/**
	 * The *_ver values serve as UriMatcher codes, not as schema versions; the switches below test
	 * the literals 1, 2 and 3, which equal downtable_ver, infotable_ver and mailtable_ver.
	 */
	public static final int mailtable_ver = 3;
	public static final String inboxtable = "inboxtable";
	public static final int inboxtable_ver = 4;
	public static final String infotable = "infotable";
	public static final int infotable_ver = 2;
	public static final String downtable = "downloadtable";
	public static final int downtable_ver = 1;
	

	public static final String BASE_URL = "solvimex.sql";

	/**
	 * Passed to the helper as the database version; raising it triggers onUpgrade the next time
	 * the database is opened.
	 */
	public static int DATA_VERSION = 2;

	public static final Uri DownTableUri = Uri.parse("content://" + BASE_URL
			+ "/" + downtable);
	public static final Uri InfoTableUri = Uri.parse("content://" + BASE_URL
			+ "/" + infotable);
	public static final Uri MailTableUri = Uri.parse("content://" + BASE_URL
			+ "/" + mailtable);
	public static final Uri InboxTableUri = Uri.parse("content://" + BASE_URL
			+ "/" + inboxtable);

	/**
	 * Set once in onCreate and shared by all four data methods.
	 */
	public SQLiteDatabase db;

	public static final String DATABASE_NAME = "ZjWapOa.db";

	public static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static
	{
		uriMatcher.addURI(BASE_URL, downtable, downtable_ver);
		uriMatcher.addURI(BASE_URL, infotable, infotable_ver);
		uriMatcher.addURI(BASE_URL, mailtable, mailtable_ver);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		String table = "";
		// An unmatched Uri gives UriMatcher.NO_MATCH, so no case runs and table keeps its initial
		// value.
		switch (uriMatcher.match(uri))
		{
		case 1:
			table = downtable;
			break;
		case 2:
			table = infotable;
			break;
		case 3:
			table = mailtable;
			break;
		}
		return db.delete(table, selection, selectionArgs);

	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri retUri = null;
		String table = "";
		switch (uriMatcher.match(uri))
		{
		case 1:
			table = downtable;
			break;
		case 2:
			table = infotable;
			break;
		case 3:
			table = mailtable;
			break;
		}
		if (table != null)
		{
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id produces a
			// Uri; otherwise null is returned.
			long rowID = db.insert(table, null, values);
			if (rowID>0)
			{
				retUri = ContentUris.withAppendedId(uri, rowID);
			}
		}
		return retUri;
	}

	@Override
	public boolean onCreate()
	{
		// getWritableDatabase creates or upgrades the file here, at provider start, instead of on
		// the first request.
		ContentSqlLite conn = new ContentSqlLite(getContext(), DATABASE_NAME, null,
				DATA_VERSION);
		db = conn.getWritableDatabase();

		return db != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		String table = null;
		switch (uriMatcher.match(uri))
		{
		case 1:
			table = downtable;
			break;
		case 2:
			table = infotable;
			break;
		case 3:
			table = mailtable;
			break;
		}
		Cursor cs = db.query(table, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Ties the cursor to this Uri so that observers of the cursor are told when a change
		// notification is sent for it.
		cs.setNotificationUri(getContext().getContentResolver(), uri);
		//注册警觉

		return cs;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		String table = null;
		switch (uriMatcher.match(uri))
		{
		case 1:
			table = downtable;
			break;
		case 2:
			table = infotable;
			break;
		case 3:
			table = mailtable;
			break;
		}
		// Returns the number of rows changed.
		return db.update(table, values, selection, selectionArgs);
	}

}
