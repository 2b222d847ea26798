package com.garnetor.dbutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens jinblogdata.db, the database that MainJinChat copies from the raw resource jinblogdata,
 * at the same path as that copy. The database stays open for the life of the process, so cursors
 * handed out stay readable.
 */
public class DbHelper {
	private static final String DB_PATH = "data/data/com.garnetor.jinblog/databases/jinblogdata.db";
	private static SQLiteDatabase db;

	private static synchronized SQLiteDatabase getDb() {
		if (db == null || !db.isOpen())
			db = SQLiteDatabase.openDatabase(new File(DB_PATH).getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READWRITE);
		return db;
	}

	public Cursor RawQuery(String sql, String[] args) {
		return getDb().rawQuery(sql, args);
	}

	public void ExecSQL(String sql) {
		getDb().execSQL(sql);
	}
}
