package com.garnetor.dbutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the game's database, whose table user keeps the uid and pwd the web page passes on.
 * DBGameManager inserts by position, so the columns stay in the order id, pwd, uid.
 */
public class DBGameHelper extends SQLiteOpenHelper {

	// 版本号
	private static final int DATABASE_VERSION = 1;
	// 数据库名
	private static final String DATABASE_NAME = "ngjbgame.db";

	public DBGameHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, pwd VARCHAR, uid INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
