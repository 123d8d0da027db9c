package com.daltanex.xunyi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates xunyi.db's users table. DBHelper reads its columns by position, so their order is that
 * of getUserById: id, uid, openid, token, token_expire, user_name, email, password, mobile,
 * avatar, is_current, personal_bg.
 */
public class SqliteHelper extends SQLiteOpenHelper {

	public SqliteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DBHelper reads these columns by position, so a new column goes at the end, or every
		// position after it shifts.
		db.execSQL("CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
				+ " openid TEXT, token TEXT, token_expire TEXT, user_name TEXT, email TEXT, password TEXT,"
				+ " mobile TEXT, avatar TEXT, is_current INTEGER, personal_bg TEXT)");
	}

	/**
	 * The table holds only login state, so an upgrade starts it anew.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change lands here, and every stored login is lost.
		db.execSQL("DROP TABLE IF EXISTS users");
		onCreate(db);
	}
}
