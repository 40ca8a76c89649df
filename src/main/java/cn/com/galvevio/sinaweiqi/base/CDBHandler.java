/*
 * Keeps the saved account and the settings in one SQLite key-value table, reached through a single
 * shared helper built on the home's application context. get returns the stored text or a default,
 * and put inserts a key or overwrites it. closeDB closes the helper and drops the instance, so the
 * next getInstance opens a new one.
 */
package cn.com.galvevio.sinaweiqi.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.galvevio.sinaweiqi.COroBaduk;

/**
 * The app's local database: the saved account and the settings, as key and value.
 */
public class CDBHandler extends SQLiteOpenHelper {

	static CDBHandler _instance = null;

	CDBHandler(Context context) {
		super(context, "sinaweiqi.db", null, 1);
	}

	public static synchronized CDBHandler getInstance() {
		if (_instance == null) {
			// COroBaduk.onCreate must have run first, because the context comes from the root
			// activity.
			_instance = new CDBHandler(COroBaduk.__getRootActivity().getApplicationContext());
		}
		return _instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public String get(String key, String def) {
		Cursor c = getReadableDatabase().rawQuery("SELECT value FROM settings WHERE key = ?", new String[] {key});
		try {
			return c.moveToFirst() ? c.getString(0) : def;
		} finally {
			c.close();
		}
	}

	public void put(String key, String value) {
		ContentValues v = new ContentValues();
		v.put("key", key);
		v.put("value", value);
		// With CONFLICT_REPLACE there is one row per key, and writing an existing key replaces its
		// value.
		getWritableDatabase().insertWithOnConflict("settings", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void closeDB() {
		close();
		_instance = null;
	}
}
