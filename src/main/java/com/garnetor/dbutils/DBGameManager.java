/*
 * Stores and reads user records of pwd and uid through a writable database obtained from
 * DBGameHelper. The constructor opens the database at once, and every method uses that one handle.
 * After closeDB ends the handle, the other methods can no longer run.
 */
package com.garnetor.dbutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;

public class DBGameManager {

	private DBGameHelper helper;
	private SQLiteDatabase db;

	public DBGameManager(Context context) {
		helper = new DBGameHelper(context);
		db = helper.getWritableDatabase();
	}

	/*
	 * add user information
	 */
	public void add(Hashtable<String, String> info) {
		// The insert commits only if setTransactionSuccessful is reached. A missing or non-numeric
		// uid makes parseInt throw; endTransaction then rolls the transaction back and the
		// exception reaches the caller.
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL("INSERT INTO user VALUES(null, ?, ?)",
					new Object[] { info.get("pwd"),
							Integer.parseInt(info.get("uid")) });
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/*
	 * update user information
	 */
	public void updateUserInfo(Hashtable<String, String> info) {
		ContentValues cv = new ContentValues();
		cv.put("pwd", info.get("pwd"));
		// Changes pwd only on rows whose uid equals the given text. If no row matches, nothing
		// changes.
		db.update("user", cv, "uid = ?", new String[] { info.get("uid") });
	}

	/*
	 * query user information
	 */
	public Hashtable<String, String> query() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		Cursor c = queryTheCursor();
		// Reads only the first row. With an empty table, the returned map is empty.
		if (c.moveToNext()) {
			info.put("uid",	c.getString(c.getColumnIndex("uid")));
			info.put("pwd",	c.getString(c.getColumnIndex("pwd")));
		}
		c.close();
		return info;
	}

	// 查询user表所有数据
	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it, as query and GetUserCount do.
		Cursor c = db.rawQuery("SELECT * FROM user", null);
		return c;
	}

	/*
	 * get user record count
	 */
	public int GetUserCount() {
		int count = 0;
		Cursor c = queryTheCursor();
		// Counts by stepping through every row, so the result equals the number of rows in user.
		while (c.moveToNext()) {
			count++;
		}
		c.close();
		return count;
	}

	/*
	 * close db
	 */
	public void closeDB() {
		db.close();
	}
}
