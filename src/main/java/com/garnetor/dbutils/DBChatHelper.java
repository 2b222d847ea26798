/*
 * Defines the tables of a local SQLite database file: chat and group messages, user and friend
 * profiles, posted info, activities, friend requests and paged default content. Android calls
 * onCreate once when the file does not exist yet. It calls onUpgrade when the stored version is
 * below DATABASE_VERSION. Both run inside the helper's first getWritableDatabase or
 * getReadableDatabase call.
 */
package com.garnetor.dbutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBChatHelper extends SQLiteOpenHelper {

	// 版本号
	private static final int DATABASE_VERSION = 2;
	// 数据库名
	private static final String DATABASE_NAME = "ngjbjinchat.db";

	/**
	 * Passing null selects the default cursor factory. The file is opened or created only when a
	 * database is first requested from this helper.
	 */
	public DBChatHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);// 版本必须为1或1以上
	}

	/**
	 * Every statement uses IF NOT EXISTS, so running it against a file that already holds some of
	 * these tables adds only the missing ones. Existing columns are never altered.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS userchatmsg"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, VoiceDir VARCHAR, "
				+ "UserID INTEGER,ToUserID INTEGER,PostTime VARCHAR,IsRead "
				+ "INTEGER,IsVoice INTEGER,Message VARCHAR,ToUserName VARCHAR,IsReceive INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS groupchatmsg"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, VoiceDir VARCHAR, "
				+ "UserID INTEGER,GroupId INTEGER,PostTime VARCHAR,IsRead "
				+ "INTEGER,IsVoice INTEGER,Message VARCHAR,"
				+ "GroupName VARCHAR,IsReceive INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS userinfo"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, "
				+ "UserName VARCHAR, Sex VARCHAR, PicHeadName VARCHAR, " + "PicHead VARCHAR, Sign VARCHAR, Area "
				+ "VARCHAR, PicTheme VARCHAR)");

		db.execSQL("CREATE TABLE IF NOT EXISTS friends"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, "
				+ "UserName VARCHAR, Sex VARCHAR, PicHeadName VARCHAR, "
				+ "PicHead VARCHAR, Sign VARCHAR, Area VARCHAR, "
				+ "LocalUserID INTEGER, state INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS maininfo"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, InfoID INTEGER, "
				+ "UserID INTEGER, UserName VARCHAR, UserPic VARCHAR, "
				+ "PostTime VARCHAR, Clicks VARCHAR, Comments INTEGER, "
				+ "Title VARCHAR, Summary VARCHAR, Content VARCHAR, "
				+ "ContentImage VARCHAR, ContentType VARCHAR, ServerArea VARCHAR, "
				+ "Version INTEGER,Strnun VARCHAR)");

		db.execSQL("CREATE TABLE IF NOT EXISTS usergreeting"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, "
				+ "UserName VARCHAR, Sex VARCHAR, PicHeadName VARCHAR, "
				+ "PicHead VARCHAR, Sign VARCHAR, Area VARCHAR)");

		db.execSQL("CREATE TABLE IF NOT EXISTS addfriendmsg"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, "
				+ "fID INTEGER,CurrentuserID INTEGER,UserName VARCHAR, Sex VARCHAR, PicHeadName VARCHAR, "
				+ "PicHead VARCHAR, Sign VARCHAR, Area VARCHAR,Posttime VARCHAR, "
				+ "isdone INTEGER)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS activeinfo"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "InfoID INTEGER, UserID INTEGER, UserName VARCHAR, "
				+ "UserPic VARCHAR, PostTime VARCHAR, Clicks VARCHAR, "
				+ "Comments INTEGER, Title VARCHAR, Summary VARCHAR, "
				+ "Content VARCHAR, ContentImage VARCHAR, "
				+ "ContentType VARCHAR, ServerArea VARCHAR, "
				+ "StartTime VARCHAR, endTime VARCHAR, baomingTime VARCHAR,"
				+ "AddRess VARCHAR, IsChecks INTEGER, PersionNumber INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS defautlinfo"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "page INTEGER, Content VARCHAR )");
	}

	/**
	 * Only addfriendmsg is ensured here, with the same columns onCreate gives it. A database saved
	 * at an older version keeps its other tables and their data as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 db.execSQL(" CREATE TABLE IF NOT EXISTS addfriendmsg"
		 + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, fID INTEGER,CurrentuserID INTEGER,UserName VARCHAR, Sex VARCHAR, PicHeadName VARCHAR, "
		 + "PicHead VARCHAR, Sign VARCHAR, Area VARCHAR,Posttime VARCHAR, isdone INTEGER)");
	}

}
