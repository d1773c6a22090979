package solvimex.Ulit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared SQLite database (ecmoa.db) for the download records, contacts and user lists. The
 * callers create their own tables, except downloadmanage (created here with the _id column that
 * the download-manager cursor adapter needs).
 */
public class DataBaseManager {
	private static final String DB_NAME = "ecmoa.db";
	private static DataBaseManager instance;
	private SQLiteDatabase db;

	private DataBaseManager(Context context) {
		db = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE downloadmanage(_id INTEGER PRIMARY KEY AUTOINCREMENT, appcode TEXT, user TEXT, filepath1 TEXT, filepath2 TEXT, filename TEXT, updatetime TEXT, filesize TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static synchronized DataBaseManager getInstance(Context context) {
		if (instance == null || !instance.db.isOpen()) {
			instance = new DataBaseManager(context);
		}
		return instance;
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public boolean isTableExist(String table) {
		Cursor cursor = db.rawQuery(
				"select count(*) from sqlite_master where type='table' and name=?",
				new String[] { table });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public long insertData(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public int updataData(String table, ContentValues values, String where,
			String[] whereArgs) {
		return db.update(table, values, where, whereArgs);
	}

	public int deleteData(String table, String where, String[] whereArgs) {
		return db.delete(table, where, whereArgs);
	}

	public void updateDataBySql(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	/** The rows on their first one (DownLoadManageActivity reads the first row before moving). */
	public Cursor queryData2Cursor(String sql, String[] args) {
		Cursor cursor = db.rawQuery(sql, args);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * One new object of prototype's class per row; each column is passed as a String to the
	 * setter named after it (column "fileName" to setFileName). Columns without such a setter are
	 * skipped.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> queryData2Object(String sql, String[] args, T prototype)
			throws Exception {
		List<T> list = new ArrayList<T>();
		Class<?> cls = prototype.getClass();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			String[] columns = cursor.getColumnNames();
			Method[] setters = new Method[columns.length];
			for (int i = 0; i < columns.length; i++) {
				String name = "set" + Character.toUpperCase(columns[i].charAt(0))
						+ columns[i].substring(1);
				try {
					setters[i] = cls.getMethod(name, String.class);
				} catch (NoSuchMethodException e) {
					setters[i] = null;
				}
			}
			while (cursor.moveToNext()) {
				T obj = (T) cls.getDeclaredConstructor().newInstance();
				for (int i = 0; i < columns.length; i++) {
					if (setters[i] != null) {
						setters[i].invoke(obj, cursor.getString(i));
					}
				}
				list.add(obj);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
