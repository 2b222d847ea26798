/*
 * Keeps the app's local SQLite cache through DBChatHelper: feed and activity items, default JSON
 * per page, the user's profile, friends, greeting users, friend requests, and private and group
 * chat messages. Most methods build a helper from the stored context, open a writable database,
 * run one statement, copy any rows into new entity objects and close everything before returning,
 * so no database handle or other state is kept between calls. Every execSQL write runs inside a
 * transaction that commits only after the statement returns. addDefaultInfo calls
 * IsExitdefaultjsonbypage first and then inserts or updates. The chat list and count methods go
 * through the two cursor-returning methods, which fill their cursor before closing the database
 * and leave closing the cursor to the caller.
 */
package com.garnetor.dbutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnetor.entity.ActiveAllEntity;
import com.garnetor.entity.AddFriendMsgInfo;
import com.garnetor.entity.ChatGroupRecord;
import com.garnetor.entity.ChatUserRecord;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no database handle as a field, so each call below opens and closes its own database and
 * nothing opened by one method is reused by another.
 */
public class DBChatManager {
	/**
	 * Used only to construct DBChatHelper instances; it is set once in the constructor and nothing
	 * in this class reassigns it.
	 */
	private Context context;

	public DBChatManager(Context context) {
		this.context = context;
	}

	// 默认数据：已存在则更新，否则插入
	public void addDefaultInfo(int page, String json) {

		// The existence check opens and closes the database on its own before this method opens it
		// again, so the check and the insert below run as two separate steps, not inside one
		// transaction.
		Boolean isexit = IsExitdefaultjsonbypage(page);
		// A page with no row gets a new one, and a page that already has a row is rewritten
		// through UpdateDefaultInfo, so calling this twice for page 3 inserts once and then only
		// updates.
		if (isexit == false) {
			DBChatHelper helper = new DBChatHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// No column list is given, so the values fill the table's columns in order: the
				// leading null takes the first column, the page the second and the JSON text the
				// third.
				db.execSQL("INSERT INTO defautlinfo VALUES(null, ?, ?)",
						new Object[] { page, json });
				// Marking the transaction successful is what makes endTransaction commit; if
				// execSQL throws, this line is skipped and endTransaction in the finally block
				// rolls the insert back.
				db.setTransactionSuccessful();

			} finally {
				db.endTransaction();
			}
			db.close();
			helper.close();
		} else {
			// The number of rows changed, returned by UpdateDefaultInfo, is discarded here.
			UpdateDefaultInfo(page, json);
		}

	}

	/**
	 * Rewrites only the Content column of rows whose page matches and returns how many rows
	 * changed, which is 0 when the page has no row yet.
	 */
	public int UpdateDefaultInfo(int page, String json) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Content", json);

		int res = db.update("defautlinfo", values, "page=? ",
				new String[] { String.valueOf(page) });
		db.close();
		helper.close();

		return res;
	}

	/**
	 * Returns the Content of the page's row, or an empty string when no row exists; if several
	 * rows share the page, each loop pass overwrites json, so the last row read wins.
	 */
	public String querydefaultjsonbypage(int page) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		String json = "";
		String wheresql = " page=%1$s ";
		// %1$s inserts the page number as text, so page 3 yields " page=3 "; the leading space is
		// required because the literal it is appended to ends in "where" with no space.
		wheresql = String.format(wheresql, page);
		Cursor c = db.rawQuery("SELECT * from defautlinfo where" + wheresql,
				null);
		while (c.moveToNext()) {
			json = c.getString(c.getColumnIndex("Content"));
		}
		// The cursor has been read to the end before the database closes, so closing the cursor
		// last only releases its own resources.
		db.close();
		helper.close();
		c.close();
		return json;

	}

	/**
	 * Reports whether any defautlinfo row exists for the page, using the same query text as
	 * querydefaultjsonbypage; the returned Boolean is never null because it starts as false.
	 */
	public Boolean IsExitdefaultjsonbypage(int page) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Boolean Isexit = false;
		String wheresql = " page=%1$s ";
		wheresql = String.format(wheresql, page);
		Cursor c = db.rawQuery("SELECT * from defautlinfo where" + wheresql,
				null);
		// Any row sets the flag, and the loop walks the whole result even after the first match,
		// so one or several matching rows give the same true.
		while (c.moveToNext()) {
			Isexit = true;
		}
		db.close();
		helper.close();
		c.close();
		return Isexit;

	}

	// 首页数据

	public void addMainInfo(MainAllEntity info) {
		// Inserts the item as a new row without looking up an existing one, so each call adds a
		// row even for an InfoID and ContentType pair already stored.
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Values bind by position after the leading null, 15 in all; getServion fills the
			// column the readers load as Version and getStrnum the one they load as Strnun, so the
			// array order must match the maininfo column order.
			db.execSQL(
					"INSERT INTO maininfo VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)",
					new Object[] { info.getInfoId(),
							info.getUserId(), info.getUserName(),
							info.getUserPic(), info.getPostTime(),
							info.getClicks(), info.getComments(),
							info.getTitle(), info.getSummary(),
							info.getContent(), info.getContentImage(),
							info.getContentType(), info.getServerArea(), info
									.getServion(), info.getStrnum() });
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}

	// 首页查询显示详细
	public MainAllEntity queryMainInfo(int infoid, String ContentType) {
		// Looks up one item by InfoID and ContentType and returns a new MainAllEntity; with no
		// match every field keeps the entity's defaults, and with several matches the last row
		// read overwrites the earlier ones.
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		MainAllEntity info = new MainAllEntity();
		String wheresql = " InfoID=%1$s and ContentType=? ";
		// InfoID is formatted into the SQL text while ContentType is bound as a parameter, so
		// infoid 42 gives " InfoID=42 and ContentType=? ".
		wheresql = String.format(wheresql, infoid);
		Cursor c = db.rawQuery("SELECT * from maininfo where" + wheresql,
				new String[] { String.valueOf(ContentType) });
		while (c.moveToNext()) {
			info.setInfoId(c.getInt(c.getColumnIndex("InfoID")));
			info.setUserId(c.getInt(c.getColumnIndex("UserID")));
			info.setUserName(c.getString(c.getColumnIndex("UserName")));
			info.setUserPic(c.getString(c.getColumnIndex("UserPic")));
			info.setPostTime(c.getString(c.getColumnIndex("PostTime")));
			info.setClicks(c.getString(c.getColumnIndex("Clicks")));
			info.setComments(c.getInt(c.getColumnIndex("Comments")));
			info.setTitle(c.getString(c.getColumnIndex("Title")));
			info.setSummary(c.getString(c.getColumnIndex("Summary")));
			info.setContent(c.getString(c.getColumnIndex("Content")));
			info.setContentImage(c.getString(c.getColumnIndex("ContentImage")));
			info.setContentType(c.getString(c.getColumnIndex("ContentType")));
			info.setServerArea(c.getString(c.getColumnIndex("ServerArea")));
			// The entity's Servion property is loaded from the Version column, the counterpart of
			// getServion in addMainInfo.
			info.setServion(c.getInt(c.getColumnIndex("Version")));
			info.setStrnum(c.getString(c.getColumnIndex("Strnun")));

		}
		db.close();
		helper.close();
		c.close();

		return info;
	}

	public List<MainAllEntity> queryMainInfoList(String where) {
		// The where argument is pasted in verbatim after "where ", so it must be a complete SQL
		// condition such as "UserID=5"; an empty string leaves the statement without a condition
		// and makes the query fail.
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<MainAllEntity> mainList = new ArrayList<MainAllEntity>();
		// limit 0,10 means offset 0 and at most 10 rows, so this method only ever returns the ten
		// items with the greatest PostTime values.
		Cursor c = db.rawQuery("SELECT * from maininfo where " + where
				+ " order by PostTime desc limit 0,10", null);
		while (c.moveToNext()) {
			MainAllEntity info = new MainAllEntity();
			info.setInfoId(c.getInt(c.getColumnIndex("InfoID")));
			info.setUserId(c.getInt(c.getColumnIndex("UserID")));
			info.setUserName(c.getString(c.getColumnIndex("UserName")));
			info.setUserPic(c.getString(c.getColumnIndex("UserPic")));
			info.setPostTime(c.getString(c.getColumnIndex("PostTime")));
			info.setClicks(c.getString(c.getColumnIndex("Clicks")));
			info.setComments(c.getInt(c.getColumnIndex("Comments")));
			info.setTitle(c.getString(c.getColumnIndex("Title")));
			info.setSummary(c.getString(c.getColumnIndex("Summary")));
			info.setContent(c.getString(c.getColumnIndex("Content")));
			info.setContentImage(c.getString(c.getColumnIndex("ContentImage")));
			info.setContentType(c.getString(c.getColumnIndex("ContentType")));
			info.setServerArea(c.getString(c.getColumnIndex("ServerArea")));
			info.setServion(c.getInt(c.getColumnIndex("Version")));
			info.setStrnum(c.getString(c.getColumnIndex("Strnun")));
			mainList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return mainList;
	}

	public List<MainAllEntity> queryMainInfoListByPage(String where, int page) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<MainAllEntity> mainList = new ArrayList<MainAllEntity>();
		// 每页8条
		int startnum = (page - 1) * 8;

		// As in queryMainInfoList, where is inserted unchanged and must be a complete condition; a
		// page past the last row yields an empty list.
		Cursor c = db.rawQuery("SELECT * from maininfo where " + where
				+ " order by PostTime desc limit " + startnum
				+ ",8", null);
		while (c.moveToNext()) {
			MainAllEntity info = new MainAllEntity();
			info.setInfoId(c.getInt(c.getColumnIndex("InfoID")));
			info.setUserId(c.getInt(c.getColumnIndex("UserID")));
			info.setUserName(c.getString(c.getColumnIndex("UserName")));
			info.setUserPic(c.getString(c.getColumnIndex("UserPic")));
			info.setPostTime(c.getString(c.getColumnIndex("PostTime")));
			info.setClicks(c.getString(c.getColumnIndex("Clicks")));
			info.setComments(c.getInt(c.getColumnIndex("Comments")));
			info.setTitle(c.getString(c.getColumnIndex("Title")));
			info.setSummary(c.getString(c.getColumnIndex("Summary")));
			info.setContent(c.getString(c.getColumnIndex("Content")));
			info.setContentImage(c.getString(c.getColumnIndex("ContentImage")));
			info.setContentType(c.getString(c.getColumnIndex("ContentType")));
			info.setServerArea(c.getString(c.getColumnIndex("ServerArea")));
			info.setServion(c.getInt(c.getColumnIndex("Version")));
			info.setStrnum(c.getString(c.getColumnIndex("Strnun")));
			mainList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return mainList;
	}

	public int UpdateMainAllInfo(MainAllEntity info) {
		// Refreshes seven display columns of the item identified by InfoID and ContentType and
		// leaves UserID, UserName, PostTime, ServerArea, Version and Strnun as stored; returns the
		// number of rows changed, 0 when the item is not cached.
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("UserPic", info.getUserPic());
		values.put("Clicks", info.getClicks());
		values.put("Comments", info.getComments());
		values.put("Title", info.getTitle());
		values.put("Summary", info.getSummary());
		values.put("Content", info.getContent());
		values.put("ContentImage", info.getContentImage());

		// Both keys are bound as strings; if duplicate rows exist for the same pair, all of them
		// are updated and counted in the result.
		int res = db.update("maininfo", values, "InfoID=? and ContentType=?",
				new String[] { String.valueOf(info.getInfoId()),info.getContentType() });
		db.close();
		helper.close();

		return res;

	}

	public void deleteMainAllInfo(MainAllEntity info) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// InfoID is concatenated into the statement and ContentType is bound, so every row
			// matching both values is removed in one transaction.
			db.execSQL("DELETE FROM maininfo where InfoID="+info.getInfoId()+" and ContentType=?",
					new Object[] { String.valueOf(info.getContentType()) });
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}

	public void deleteMainAllBlogInfo(String conenttype) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Removes every cached item of the given ContentType, whatever its InfoID.
			db.execSQL("DELETE FROM maininfo where  ContentType=?",
					new Object[] { String.valueOf(conenttype) });
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}
	public void deleteMainAllInfoforstrnum(MainAllEntity info) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Targets only rows with InfoID 0 and tells them apart by ContentType and Strnun; a
			// row with a nonzero InfoID is never deleted here, even when its Strnun matches.
			db.execSQL("DELETE FROM maininfo where InfoID=0 and ContentType=? and Strnun=?",
					new Object[] { String.valueOf(info.getContentType()), String.valueOf(info.getStrnum()) });
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}


	// 用户基本信息表
	public void addUserInfo(UserInfo info) {
		// 保存用户信息
		DBChatHelper helper = new DBChatHelper(context);
		// Appends a profile row and leaves existing rows in place, so after two calls on an empty
		// table GetUserInfoCount reports 2 until deleteUserInfo clears it.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Eight values bind by position after the leading null, in the userinfo column order:
			// UserID, UserName, Sex, PicHeadName, PicHead, Sign, Area, PicTheme.
			db.execSQL(
					"INSERT INTO userinfo VALUES(null, ?, ?, ?, ?, ?, ?, ?,?)",
					new Object[] { info.getUserId(), info.getUserName(),
							info.getSex(), info.getPicHeadName(),
							info.getPicHead(), info.getSign(), info.getArea(),
							info.getPicTheme() });
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}

	public UserInfo queryUserInfo() {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// No user id filter is applied: the returned UserInfo carries the fields of the last
		// userinfo row the cursor yields, or defaults when the table is empty.
		UserInfo uinfo = new UserInfo();
		Cursor c = db.rawQuery("SELECT * from userinfo", null);
		while (c.moveToNext()) {
			uinfo.setUserId(c.getInt(c.getColumnIndex("UserID")));
			uinfo.setUserName(c.getString(c.getColumnIndex("UserName")));
			uinfo.setArea(c.getString(c.getColumnIndex("Area")));
			uinfo.setPicHeadName(c.getString(c.getColumnIndex("PicHeadName")));
			uinfo.setPicHead(c.getString(c.getColumnIndex("PicHead")));
			uinfo.setSex(c.getString(c.getColumnIndex("Sex")));
			uinfo.setSign(c.getString(c.getColumnIndex("Sign")));
			uinfo.setPicTheme(c.getString(c.getColumnIndex("PicTheme")));
		}
		db.close();
		helper.close();
		c.close();

		return uinfo;

	}

	// 跟新用户性别、签名和地区
	public int UpdateUserSignAndSex(UserInfo info) {
		// Changes Sex, Sign and Area on rows whose UserID matches and returns how many changed, 0
		// when no row has that id.
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("Sex", info.getSex());
		values.put("Sign", info.getSign());
		values.put("Area", info.getArea());
		int res = db.update("userinfo", values, "UserID=?",
				new String[] { String.valueOf(info.getUserId()) });
		db.close();
		helper.close();

		return res;

	}

	public int UpdateUserInfo(UserInfo info) {
		// Only PicTheme changes; the other profile columns stay as stored, and the return value is
		// the number of rows matched by UserID.
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("PicTheme", info.getPicTheme());

		int res = db.update("userinfo", values, "UserID=?",
				new String[] { String.valueOf(info.getUserId()) });
		db.close();
		helper.close();

		return res;

	}

	public int UpdateUserHeadpic(String userid, String picname) {
		// The id arrives as a String and is bound as is; only PicHeadName changes, while PicHead
		// is left unchanged.
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// 跟新用户头像
		ContentValues values = new ContentValues();
		values.put("PicHeadName", picname);
		int res = db.update("userinfo", values, "UserID=?",
				new String[] { String.valueOf(userid) });
		db.close();
		helper.close();

		return res;

	}

	public int GetUserInfoCount() {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Counts rows by stepping through a full SELECT rather than a COUNT query; an empty table
		// gives 0.
		int result = 0;
		Cursor c = db.rawQuery("SELECT * from userinfo", null);
		while (c.moveToNext()) {

			result++;
		}
		db.close();
		helper.close();
		c.close();
		return result;
	}

	// 清空用户表表信息
	public void deleteUserInfo() {
		// Deletes every profile row in one transaction; if the statement throws, the transaction
		// ends without commit and the rows remain.
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM userinfo");
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}

	// 联系人表
	public void addFriendsInfo(JcContactEntity info) {
		DBChatHelper helper = new DBChatHelper(context);
		// Appends a contact row without checking for duplicates; queryIsExistsFriend can report
		// whether the contact is already stored for a LocalUserID.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Nine values bind by position, the last two being the owning LocalUserID and the
			// state that the filtered queries require to be 0.
			db.execSQL(
					"INSERT INTO friends VALUES(null, ?, ?, ?, ?, ?, ?, ?,?,?)",
					new Object[] { info.getContactId(), info.getContactName(),
							info.getContactSex(), info.getContactHeadName(),
							info.getContactHead(), info.getContactSign(),
							info.getContactArea(), info.getLocalUserID(),
							info.getState() });
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}

	// 清空联系人表信息
	public void deleteFriendList() {
		DBChatHelper helper = new DBChatHelper(context);
		// Clears the friends table for every local user, not only one LocalUserID.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM friends");
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}

	// 查询好友联系人列表
	public List<JcContactEntity> queryFriendsList() {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<JcContactEntity> friendsList = new ArrayList<JcContactEntity>();
		// Maps every friends row, of every LocalUserID and state, into a JcContactEntity whose
		// contact id comes from the row's UserID column.
		Cursor c = db.rawQuery("SELECT * from friends", null);
		while (c.moveToNext()) {
			JcContactEntity info = new JcContactEntity();
			info.setContactId(c.getInt(c.getColumnIndex("UserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c.getString(c
					.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setLocalUserID(c.getInt(c.getColumnIndex("LocalUserID")));
			info.setState(c.getInt(c.getColumnIndex("state")));
			friendsList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return friendsList;

	}

	public List<JcContactEntity> queryFriendsList(int count) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<JcContactEntity> friendsList = new ArrayList<JcContactEntity>();
		// count is appended as the LIMIT, so 20 returns at most 20 rows; with no ORDER BY, which
		// rows come first is left to SQLite.
		Cursor c = db.rawQuery("SELECT * from friends limit " + count + " ",
				null);
		while (c.moveToNext()) {
			JcContactEntity info = new JcContactEntity();
			info.setContactId(c.getInt(c.getColumnIndex("UserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c.getString(c
					.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setLocalUserID(c.getInt(c.getColumnIndex("LocalUserID")));
			info.setState(c.getInt(c.getColumnIndex("state")));
			friendsList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return friendsList;

	}

	public List<JcContactEntity> queryFriendsList(int count, int localuserid) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<JcContactEntity> friendsList = new ArrayList<JcContactEntity>();
		// Keeps only rows owned by localuserid with state 0, capped at count; both numbers are
		// concatenated into the SQL text.
		Cursor c = db.rawQuery("SELECT * from friends where LocalUserID="
				+ localuserid + " and state=0 limit " + count + " ", null);
		while (c.moveToNext()) {
			JcContactEntity info = new JcContactEntity();
			info.setContactId(c.getInt(c.getColumnIndex("UserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c.getString(c
					.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setLocalUserID(c.getInt(c.getColumnIndex("LocalUserID")));
			info.setState(c.getInt(c.getColumnIndex("state")));
			friendsList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return friendsList;

	}

	public JcContactEntity queryFriendInfo(int fid) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches on UserID alone, so if the same contact is stored under several LocalUserID
		// values the last row read fills the entity; no match returns an entity with default
		// fields.
		Cursor c = db.rawQuery("SELECT * from friends where UserID=" + fid,
				null);
		JcContactEntity info = new JcContactEntity();
		while (c.moveToNext()) {

			info.setContactId(c.getInt(c.getColumnIndex("UserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c.getString(c
					.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setLocalUserID(c.getInt(c.getColumnIndex("LocalUserID")));
			info.setState(c.getInt(c.getColumnIndex("state")));

		}
		db.close();
		helper.close();
		c.close();

		return info;

	}

	public int queryIsExistsFriend(int fid, int LocalUserID) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * from friends where UserID=" + fid
				+ " and LocalUserID=" + LocalUserID, null);
		// getCount runs the query before the database closes and gives the matching row count, so
		// 0 means the contact is absent for this local user and 2 or more means duplicate rows.
		int count = c.getCount();
		db.close();
		helper.close();
		c.close();
		return count;

	}

	// 跟新联系人用户
	public int UpdateFriendInfo(JcContactEntity info) {
		// Updates the two avatar columns on every friends row whose UserID equals the contact id,
		// across all local users, and returns how many rows changed.
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// 跟新用户头像
		ContentValues values = new ContentValues();
		values.put("PicHeadName", info.getContactHeadName());
		values.put("PicHead", info.getContactHead());

		int res = db.update("friends", values, "UserID=?",
				new String[] { String.valueOf(info.getContactId()) });
		db.close();
		helper.close();

		return res;

	}

	// 问候用户表
	public void addGreetingUserInfo(JcContactEntity info) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The greeting table gets seven contact fields and, unlike friends, no LocalUserID or
			// state.
			db.execSQL("INSERT INTO usergreeting VALUES(null, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { info.getContactId(), info.getContactName(),
							info.getContactSex(), info.getContactHeadName(),
							info.getContactHead(), info.getContactSign(),
							info.getContactArea() });
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}

	// 查询问候用户联系人列表
	public List<JcContactEntity> queryGreetingUserList() {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<JcContactEntity> friendsList = new ArrayList<JcContactEntity>();
		// Maps every usergreeting row; LocalUserID and state are not read because the greeting
		// insert stores neither.
		Cursor c = db.rawQuery("SELECT * from usergreeting", null);
		while (c.moveToNext()) {
			JcContactEntity info = new JcContactEntity();
			info.setContactId(c.getInt(c.getColumnIndex("UserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c.getString(c
					.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			friendsList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return friendsList;

	}

	public JcContactEntity queryGreetingUserInfo(int fid) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches on UserID; several matches leave the last row's values, and no match returns a
		// default entity.
		Cursor c = db.rawQuery("SELECT * from usergreeting where UserID=" + fid,
				null);
		JcContactEntity info = new JcContactEntity();
		while (c.moveToNext()) {

			info.setContactId(c.getInt(c.getColumnIndex("UserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c.getString(c
					.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));

		}
		db.close();
		helper.close();
		c.close();

		return info;

	}

	// 跟新问候用户
	public int UpdateGreetingUserInfo(JcContactEntity info) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// 跟新用户头像
		ContentValues values = new ContentValues();
		values.put("PicHeadName", info.getContactHeadName());
		values.put("PicHead", info.getContactHead());

		// Updates only PicHeadName and PicHead on greeting rows with this UserID and returns the
		// count changed.
		int res = db.update("usergreeting", values, "UserID=?",
				new String[] { String.valueOf(info.getContactId()) });
		db.close();
		helper.close();

		return res;

	}

	// 新群聊
	public void addGroupChat(ChatGroupRecord info) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// PostTime goes through DateUtils.dateToStr and IsRead and IsVoice are stored as 1 or
			// 0; queryGroup turns the flags back into booleans with != 0 and parses PostTime with
			// the yyyy-MM-dd HH:mm:ss pattern.
			db.execSQL(
					"INSERT INTO groupchatmsg VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] {info.VoiceDir,info.UserID,info.GroupId,DateUtils.dateToStr(info.PostTime),info.IsRead?1:0,info.IsVoice?1:0,info.Message,info.GroupName,info.IsReceive});
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}

	// 新单聊
	public void addPrivateChat(ChatUserRecord info) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Same layout as the group insert, with ToUserID and ToUserName in the places where
			// the group row has GroupId and GroupName.
			db.execSQL(
					"INSERT INTO userchatmsg VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] {info.VoiceDir,info.UserID,info.ToUserID,DateUtils.dateToStr(info.PostTime),info.IsRead?1:0,info.IsVoice?1:0,info.Message,info.ToUserName,info.IsReceive});
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}
	

	public List<ChatUserRecord> queryPrivate(int UserId){
		// The cursor comes from queryPrivateChatCursor, whose database is already closed, so these
		// rows are read from data the cursor loaded before that close; this method owns the cursor
		// and closes it. The list holds at most 10 messages, oldest first.
		List<ChatUserRecord> info = new ArrayList<ChatUserRecord>();
		Cursor c = queryPrivateChatCursor(UserId);
		while(c.moveToNext()){
			ChatUserRecord chatinfo = new ChatUserRecord();
			// Flags were stored as 1 or 0 by addPrivateChat, so any nonzero value reads as true.
			chatinfo.IsRead = c.getInt(c.getColumnIndex("IsRead")) != 0;
			chatinfo.IsVoice = c.getInt(c.getColumnIndex("IsVoice")) != 0;
			chatinfo.UserID = c.getInt(c.getColumnIndex("UserID"));
			chatinfo.ToUserID = c.getInt(c.getColumnIndex("ToUserID"));
			chatinfo.VoiceDir = c.getString(c.getColumnIndex("VoiceDir"));
			chatinfo.Message = c.getString(c.getColumnIndex("Message"));
			// PostTime text is parsed back into a date with the same pattern queryGroup uses.
			chatinfo.PostTime = DateUtils.strToDate(c.getString(c.getColumnIndex("PostTime")), "yyyy-MM-dd HH:mm:ss");
			chatinfo.ToUserName = c.getString(c.getColumnIndex("ToUserName"));
			chatinfo.IsReceive = c.getInt(c.getColumnIndex("IsReceive"))!=0;
			info.add(chatinfo);
		}
		c.close();
		return info;
	}
	
	public List<ChatUserRecord> queryLastPrivate(int UserId) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<ChatUserRecord> chatList = new ArrayList<ChatUserRecord>();
		// Gives one row per ToUserID among messages whose UserID matches. With SELECT * and group
		// by, SQLite picks which message of each group supplies the columns; the extra
		// count(distinct ToUserID) column is at most 1 per group and is never read. Groups are
		// then sorted newest first by that row's PostTime; posttime and PostTime name the same
		// column because SQLite column names ignore case.
		Cursor c = db.rawQuery("SELECT *, count(distinct ToUserID) FROM userchatmsg WHERE UserID="+UserId+" group by ToUserID order by posttime desc", null);
		while (c.moveToNext()) {
			ChatUserRecord chatinfo = new ChatUserRecord();
			
			chatinfo.IsRead = c.getInt(c.getColumnIndex("IsRead")) != 0;
			chatinfo.IsVoice = c.getInt(c.getColumnIndex("IsVoice")) != 0;
			chatinfo.UserID = c.getInt(c.getColumnIndex("UserID"));
			chatinfo.ToUserID = c.getInt(c.getColumnIndex("ToUserID"));
			chatinfo.VoiceDir = c.getString(c.getColumnIndex("VoiceDir"));
			chatinfo.Message = c.getString(c.getColumnIndex("Message"));
			chatinfo.PostTime = DateUtils.strToDate(c.getString(c.getColumnIndex("PostTime")), "yyyy-MM-dd HH:mm:ss");
			chatinfo.ToUserName = c.getString(c.getColumnIndex("ToUserName"));
			chatinfo.IsReceive = c.getInt(c.getColumnIndex("IsReceive")) != 0;
			chatList.add(chatinfo);
		}
		db.close();
		helper.close();
		c.close();
		return chatList;

	}
	
	public List<ChatUserRecord> queryLastPrivate(int UserId,String keys) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<ChatUserRecord> chatList = new ArrayList<ChatUserRecord>();
		// Same grouping, limited to messages whose text starts with keys: "hi" is bound as "hi%",
		// and SQLite's LIKE ignores ASCII case by default, so "Hi there" also matches.
		Cursor c = db.rawQuery("SELECT * FROM userchatmsg WHERE Message like ? and UserID="+UserId+" group by ToUserID order by posttime desc", new String[] {keys+ "%"});
		while (c.moveToNext()) {
			ChatUserRecord chatinfo = new ChatUserRecord();
			
			chatinfo.IsRead = c.getInt(c.getColumnIndex("IsRead")) != 0;
			chatinfo.IsVoice = c.getInt(c.getColumnIndex("IsVoice")) != 0;
			chatinfo.UserID = c.getInt(c.getColumnIndex("UserID"));
			chatinfo.ToUserID = c.getInt(c.getColumnIndex("ToUserID"));
			chatinfo.VoiceDir = c.getString(c.getColumnIndex("VoiceDir"));
			chatinfo.Message = c.getString(c.getColumnIndex("Message"));
			chatinfo.PostTime = DateUtils.strToDate(c.getString(c.getColumnIndex("PostTime")), "yyyy-MM-dd HH:mm:ss");
			chatinfo.ToUserName = c.getString(c.getColumnIndex("ToUserName"));
			chatinfo.IsReceive = c.getInt(c.getColumnIndex("IsReceive")) != 0;
			chatList.add(chatinfo);
		}
		db.close();
		helper.close();
		c.close();
		return chatList;

	}
	
	// 按用户名前缀检索当前用户的好友
	public List<JcContactEntity> queryfirendlist(int UserId,String keys) {
		List<JcContactEntity> friendsList = new ArrayList<JcContactEntity>();
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// keys gets a trailing %, so "Li" matches names beginning with Li, and any % or _ inside
		// keys act as wildcards; only state 0 rows of this LocalUserID are returned.
		Cursor c = db.rawQuery("SELECT * FROM friends WHERE  LocalUserID="+UserId+" and state=0 and UserName like ?  ", new String[] {keys+ "%"});
		while (c.moveToNext()) {
			JcContactEntity info = new JcContactEntity();
			info.setContactId(c.getInt(c.getColumnIndex("UserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c.getString(c
					.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setLocalUserID(c.getInt(c.getColumnIndex("LocalUserID")));
			info.setState(c.getInt(c.getColumnIndex("state")));
			friendsList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return friendsList;

	}
	
	
	public List<ChatGroupRecord> queryGroup(int GroupId){
		// Follows the same pattern as queryPrivate over queryGroupChatCursor, which has no limit
		// or ORDER BY, so every stored message of the group is returned in the order SQLite
		// yields.
		List<ChatGroupRecord> info = new ArrayList<ChatGroupRecord>();
		Cursor c = queryGroupChatCursor(GroupId);
		while(c.moveToNext()){
			ChatGroupRecord chatinfo = new ChatGroupRecord();
			chatinfo.IsRead = c.getInt(c.getColumnIndex("IsRead")) != 0;
			chatinfo.IsVoice = c.getInt(c.getColumnIndex("IsVoice")) != 0;
			chatinfo.UserID = c.getInt(c.getColumnIndex("UserID"));
			chatinfo.GroupId = c.getInt(c.getColumnIndex("GroupId"));
			chatinfo.VoiceDir = c.getString(c.getColumnIndex("VoiceDir"));
			chatinfo.Message = c.getString(c.getColumnIndex("Message"));
			chatinfo.PostTime = DateUtils.strToDate(c.getString(c.getColumnIndex("PostTime")), "yyyy-MM-dd HH:mm:ss");
			chatinfo.GroupName = c.getString(c.getColumnIndex("GroupName"));
			chatinfo.IsReceive = c.getInt(c.getColumnIndex("IsReceive"))!=0;
			info.add(chatinfo);
		}
		c.close();
		return info;
	}
	
	public Cursor queryPrivateChatCursor(int UserId){
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The inner query takes the 10 newest messages whose ToUserID equals UserId and the outer
		// one re-sorts them oldest first, so with 25 stored messages only the last 10 by PostTime
		// come back, in ascending order. The caller owns the returned cursor and has to close it.
		Cursor c = db.rawQuery("SELECT * FROM (SELECT * FROM userchatmsg WHERE ToUserID = "+UserId+" order by PostTime desc limit 0,10) order by posttime asc", null);
		c.getCount();// fills the cursor before the database closes
		db.close();
		helper.close();
		return c;
	}
	
	public int GetPrivateChatCount(int UserId){
		int count=0;
		// Counts by walking the cursor, so the result is capped by the inner limit: 25 stored
		// messages still give 10.
		Cursor c=queryPrivateChatCursor(UserId);
		while(c.moveToNext()){
			count+=1;
		}
		c.close();
		return count;
	}
	
	public Cursor queryGroupChatCursor(int GroupId){
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Selects every message of the group with no limit; as with the private cursor, the caller
		// closes the returned cursor.
		Cursor c = db.rawQuery("SELECT * FROM groupchatmsg WHERE GroupId = "+GroupId, null);
		c.getCount();// fills the cursor before the database closes
		db.close();
		helper.close();
		return c;
	}
	
	public int GetGroupChatCount(int GroupId){
		int count = 0;
		// Counts all stored messages of the group, since queryGroupChatCursor applies no limit.
		Cursor c=queryGroupChatCursor(GroupId);
		while(c.moveToNext()){
			count+=1;
		}
		c.close();
		return count;
	}
	
	public void addaddFriendmsgInfo(AddFriendMsgInfo info) {
		// 保存申请信息
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Stores one friend request with eleven values after the leading null; the last one,
			// isdone, is the handling state that UpdateaddFriendmsgstateInfo later changes by row
			// _id.
			db.execSQL("INSERT INTO addfriendmsg VALUES(null, ?, ?, ?, ?, ?, ?,?,?,?,?,?)",
					new Object[] { info.getUserID(), info.getfID(),
							info.getCurrentuserID(),info.getContactName(),
							info.getContactSex(), info.getContactHeadName(),
							info.getContactHead(), info.getContactSign(),
							info.getContactArea(), info.getPosttime(),info.getIsdone() });
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();
	}
	
	public List<AddFriendMsgInfo> queryaddFriendmsgList() {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<AddFriendMsgInfo> friendsList = new ArrayList<AddFriendMsgInfo>();
		// Returns requests for every current user, in table order.
		Cursor c = db.rawQuery("SELECT * from addfriendmsg", null);
		while (c.moveToNext()) {
			AddFriendMsgInfo info = new AddFriendMsgInfo();
			info.setUserID(c.getInt(c.getColumnIndex("UserID")));
			info.setfID(c.getInt(c.getColumnIndex("fID")));
			info.setCurrentuserID(c.getInt(c.getColumnIndex("CurrentuserID")));
			// The contact id is filled from the row's _id, not from UserID or fID, so it is the
			// key UpdateaddFriendmsgstateInfo expects.
			info.setContactId(c.getInt(c.getColumnIndex("_id")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c
					.getString(c.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setPosttime(c.getString(c.getColumnIndex("Posttime")));
			info.setIsdone(c.getInt(c.getColumnIndex("isdone")));
			friendsList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return friendsList;

	}
	
	public List<AddFriendMsgInfo> queryaddFriendmsgListforCurrenuserid(int currentuserid) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<AddFriendMsgInfo> friendsList = new ArrayList<AddFriendMsgInfo>();
		// Only requests whose CurrentuserID matches are returned; the id is concatenated into the
		// SQL text.
		Cursor c = db.rawQuery("SELECT * from addfriendmsg where CurrentuserID="+currentuserid, null);
		while (c.moveToNext()) {
			AddFriendMsgInfo info = new AddFriendMsgInfo();
			info.setUserID(c.getInt(c.getColumnIndex("UserID")));
			info.setfID(c.getInt(c.getColumnIndex("fID")));
			info.setCurrentuserID(c.getInt(c.getColumnIndex("CurrentuserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c
					.getString(c.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setPosttime(c.getString(c.getColumnIndex("Posttime")));
			info.setIsdone(c.getInt(c.getColumnIndex("isdone")));
			info.setContactId(c.getInt(c.getColumnIndex("_id")));
			friendsList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return friendsList;

	}

	public List<AddFriendMsgInfo> queryaddFriendmsgList(int count,int currentuserid ) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<AddFriendMsgInfo> friendsList = new ArrayList<AddFriendMsgInfo>();
		// Requests for one current user, capped at count rows, with no ORDER BY.
		Cursor c = db.rawQuery("SELECT *  "
				+ " from addfriendmsg where CurrentuserID=" + currentuserid
				+ "  limit " + count + " ", null);
		while (c.moveToNext()) {
			AddFriendMsgInfo info = new AddFriendMsgInfo();
			info.setUserID(c.getInt(c.getColumnIndex("UserID")));
			info.setfID(c.getInt(c.getColumnIndex("fID")));
			info.setCurrentuserID(c.getInt(c.getColumnIndex("CurrentuserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c
					.getString(c.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setPosttime(c.getString(c.getColumnIndex("Posttime")));
			info.setIsdone(c.getInt(c.getColumnIndex("isdone")));
			info.setContactId(c.getInt(c.getColumnIndex("_id")));
			friendsList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return friendsList;

	}
	public List<AddFriendMsgInfo> queryaddFriendmsgListBypage(String where, int page) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		List<AddFriendMsgInfo> friendsList = new ArrayList<AddFriendMsgInfo>();
		
		// 每页8条
		int startnum = (page - 1) * 8;

		// where is inserted verbatim and must be a complete condition, for example
		// "CurrentuserID=7".
		Cursor c = db.rawQuery("SELECT * from addfriendmsg where " + where
				+ " order by _id desc limit " + startnum
				+ ",8", null);
		while (c.moveToNext()) {
			AddFriendMsgInfo info = new AddFriendMsgInfo();
			info.setUserID(c.getInt(c.getColumnIndex("UserID")));
			info.setfID(c.getInt(c.getColumnIndex("fID")));
			info.setCurrentuserID(c.getInt(c.getColumnIndex("CurrentuserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c
					.getString(c.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setPosttime(c.getString(c.getColumnIndex("Posttime")));
			info.setIsdone(c.getInt(c.getColumnIndex("isdone")));
			info.setContactId(c.getInt(c.getColumnIndex("_id")));
			friendsList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return friendsList;

	}
	
	public AddFriendMsgInfo queryaddFriendmsgInfo(int fid) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Looks up by fID; several matches leave the last row's values and no match returns a
		// default entity.
		Cursor c = db.rawQuery("SELECT * from addfriendmsg where fID=" + fid,
				null);
		AddFriendMsgInfo info = new AddFriendMsgInfo();
		while (c.moveToNext()) {

			info.setUserID(c.getInt(c.getColumnIndex("UserID")));
			info.setfID(c.getInt(c.getColumnIndex("fID")));
			info.setCurrentuserID(c.getInt(c.getColumnIndex("CurrentuserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c.getString(c
					.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setPosttime(c.getString(c.getColumnIndex("Posttime")));
			info.setIsdone(c.getInt(c.getColumnIndex("isdone")));
			info.setContactId(c.getInt(c.getColumnIndex("_id")));

		}
		db.close();
		helper.close();
		c.close();

		return info;

	}
	
	
	public AddFriendMsgInfo queryaddFriendmsgInfo(String strwhere) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// strwhere is appended directly after the table name, so it must carry its own where
		// keyword, for example " where fID=5"; an empty string matches every row and the last one
		// read fills the entity.
		Cursor c = db.rawQuery("SELECT * from addfriendmsg " + strwhere, null);
		AddFriendMsgInfo info = new AddFriendMsgInfo();
		while (c.moveToNext()) {

			info.setUserID(c.getInt(c.getColumnIndex("UserID")));
			info.setfID(c.getInt(c.getColumnIndex("fID")));
			info.setCurrentuserID(c.getInt(c.getColumnIndex("CurrentuserID")));
			info.setContactName(c.getString(c.getColumnIndex("UserName")));
			info.setContactArea(c.getString(c.getColumnIndex("Area")));
			info.setContactHeadName(c.getString(c
					.getColumnIndex("PicHeadName")));
			info.setContactHead(c.getString(c.getColumnIndex("PicHead")));
			info.setContactSex(c.getString(c.getColumnIndex("Sex")));
			info.setContactSign(c.getString(c.getColumnIndex("Sign")));
			info.setPosttime(c.getString(c.getColumnIndex("Posttime")));
			info.setIsdone(c.getInt(c.getColumnIndex("isdone")));
			info.setContactId(c.getInt(c.getColumnIndex("_id")));

		}
		db.close();
		helper.close();
		c.close();

		return info;

	}
	
	public int queryIsExitsaddFriendmsg(String strwhere) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * from addfriendmsg " + strwhere, null);
		// Uses the same strwhere convention and returns the number of matching rows, 0 when none.
		int count = c.getCount();

		db.close();
		helper.close();
		c.close();

		return count;

	}
	
	public int UpdateaddFriendmsgInfo(AddFriendMsgInfo info) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// 跟新用户头像
		ContentValues values = new ContentValues();
		values.put("PicHeadName", info.getContactHeadName());
		values.put("PicHead", info.getContactHead());

		// The entity's contact id is compared with the UserID column; only the two avatar columns
		// change, and the number of rows changed is returned.
		int res = db.update("addfriendmsg", values, "UserID=?",
				new String[] { String.valueOf(info.getContactId()) });
		db.close();
		helper.close();
		return res;

	}
	
	
	// 跟新申请处理状态
	public int UpdateaddFriendmsgstateInfo(int ID,int isdone) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// isdone is written exactly as given on the row whose _id equals ID; the contact id filled
		// by the request queries is that _id, so it can be passed straight here.
		values.put("isdone", isdone);
		
		int res = db.update("addfriendmsg", values, "_id=?",
				new String[] { String.valueOf(ID) });
		db.close();
		helper.close();

		return res;

	}
	
	
	
	

	// 活动首页数据

	public void addActiveInfo(ActiveAllEntity info) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Binds 19 values after the leading null: the first thirteen mirror the maininfo
			// insert up to getServerArea, followed by getStartTime, getEndTime, getBaomingTime,
			// getAddRess, getIsChecks and getPersionNumber. No existing row is checked, so
			// repeated calls add repeated rows.
			db.execSQL(
					"INSERT INTO Activeinfo VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?)",
					new Object[] { info.getInfoId(),info.getUserId(), info.getUserName(),
							info.getUserPic(), info.getPostTime(),
							info.getClicks(), info.getComments(),
							info.getTitle(), info.getSummary(),
							info.getContent(), info.getContentImage(),
							info.getContentType(), info.getServerArea(), info.getStartTime(),info.getEndTime(),
							info.getBaomingTime(), info.getAddRess(), info.getIsChecks(),info.getPersionNumber() });
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();

	}

	// 活动首页查询显示详细
	public ActiveAllEntity queryActiveInfo(int infoid, String ContentType) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		ActiveAllEntity info = new ActiveAllEntity();
		String wheresql = " InfoID=%1$s and ContentType=? ";
		// InfoID is formatted into the SQL while ContentType is bound; several matches leave the
		// last row's values, and no match returns a default ActiveAllEntity.
		wheresql = String.format(wheresql, infoid);
		Cursor c = db.rawQuery("SELECT * from Activeinfo where" + wheresql,
				new String[] { String.valueOf(ContentType) });
		while (c.moveToNext()) {
			info.setInfoId(c.getInt(c.getColumnIndex("InfoID")));
			info.setUserId(c.getInt(c.getColumnIndex("UserID")));
			info.setUserName(c.getString(c.getColumnIndex("UserName")));
			info.setUserPic(c.getString(c.getColumnIndex("UserPic")));
			info.setPostTime(c.getString(c.getColumnIndex("PostTime")));
			info.setClicks(c.getString(c.getColumnIndex("Clicks")));
			info.setComments(c.getInt(c.getColumnIndex("Comments")));
			info.setTitle(c.getString(c.getColumnIndex("Title")));
			info.setSummary(c.getString(c.getColumnIndex("Summary")));
			info.setContent(c.getString(c.getColumnIndex("Content")));
			info.setContentImage(c.getString(c.getColumnIndex("ContentImage")));
			info.setContentType(c.getString(c.getColumnIndex("ContentType")));
			info.setServerArea(c.getString(c.getColumnIndex("ServerArea")));
			info.setStartTime(c.getString(c.getColumnIndex("StartTime")));
			info.setEndTime(c.getString(c.getColumnIndex("endTime")));
			info.setBaomingTime(c.getString(c.getColumnIndex("baomingTime")));
			info.setAddRess(c.getString(c.getColumnIndex("AddRess")));
			info.setIsChecks(c.getInt(c.getColumnIndex("IsChecks")));
			info.setPersionNumber(c.getInt(c.getColumnIndex("PersionNumber")));

		}
		db.close();
		helper.close();
		c.close();

		return info;
	}

	public List<ActiveAllEntity> queryActiveInfoList(String where) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<ActiveAllEntity> ActiveList = new ArrayList<ActiveAllEntity>();
		// where must be a complete SQL condition; at most the ten rows with the greatest PostTime
		// are returned.
		Cursor c = db.rawQuery("SELECT * from Activeinfo where " + where
				+ " order by PostTime desc limit 0,10", null);
		while (c.moveToNext()) {
			ActiveAllEntity info = new ActiveAllEntity();
			info.setInfoId(c.getInt(c.getColumnIndex("InfoID")));
			info.setUserId(c.getInt(c.getColumnIndex("UserID")));
			info.setUserName(c.getString(c.getColumnIndex("UserName")));
			info.setUserPic(c.getString(c.getColumnIndex("UserPic")));
			info.setPostTime(c.getString(c.getColumnIndex("PostTime")));
			info.setClicks(c.getString(c.getColumnIndex("Clicks")));
			info.setComments(c.getInt(c.getColumnIndex("Comments")));
			info.setTitle(c.getString(c.getColumnIndex("Title")));
			info.setSummary(c.getString(c.getColumnIndex("Summary")));
			info.setContent(c.getString(c.getColumnIndex("Content")));
			info.setContentImage(c.getString(c.getColumnIndex("ContentImage")));
			info.setContentType(c.getString(c.getColumnIndex("ContentType")));
			info.setServerArea(c.getString(c.getColumnIndex("ServerArea")));
			info.setStartTime(c.getString(c.getColumnIndex("StartTime")));
			info.setEndTime(c.getString(c.getColumnIndex("endTime")));
			info.setBaomingTime(c.getString(c.getColumnIndex("baomingTime")));
			info.setAddRess(c.getString(c.getColumnIndex("AddRess")));
			info.setIsChecks(c.getInt(c.getColumnIndex("IsChecks")));
			info.setPersionNumber(c.getInt(c.getColumnIndex("PersionNumber")));
			ActiveList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return ActiveList;
	}

	public List<ActiveAllEntity> queryActiveInfoListByPage(String where, int page) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<ActiveAllEntity> ActiveList = new ArrayList<ActiveAllEntity>();
		// 每页8条
		int startnum = (page - 1) * 8;

		Cursor c = db.rawQuery("SELECT * from Activeinfo where " + where
				+ " order by PostTime desc limit " + startnum
				+ ",8", null);
		while (c.moveToNext()) {
			ActiveAllEntity info = new ActiveAllEntity();
			info.setInfoId(c.getInt(c.getColumnIndex("InfoID")));
			info.setUserId(c.getInt(c.getColumnIndex("UserID")));
			info.setUserName(c.getString(c.getColumnIndex("UserName")));
			info.setUserPic(c.getString(c.getColumnIndex("UserPic")));
			info.setPostTime(c.getString(c.getColumnIndex("PostTime")));
			info.setClicks(c.getString(c.getColumnIndex("Clicks")));
			info.setComments(c.getInt(c.getColumnIndex("Comments")));
			info.setTitle(c.getString(c.getColumnIndex("Title")));
			info.setSummary(c.getString(c.getColumnIndex("Summary")));
			info.setContent(c.getString(c.getColumnIndex("Content")));
			info.setContentImage(c.getString(c.getColumnIndex("ContentImage")));
			info.setContentType(c.getString(c.getColumnIndex("ContentType")));
			info.setServerArea(c.getString(c.getColumnIndex("ServerArea")));
			info.setStartTime(c.getString(c.getColumnIndex("StartTime")));
			info.setEndTime(c.getString(c.getColumnIndex("endTime")));
			info.setBaomingTime(c.getString(c.getColumnIndex("baomingTime")));
			info.setAddRess(c.getString(c.getColumnIndex("AddRess")));
			info.setIsChecks(c.getInt(c.getColumnIndex("IsChecks")));
			info.setPersionNumber(c.getInt(c.getColumnIndex("PersionNumber")));
			ActiveList.add(info);
		}
		db.close();
		helper.close();
		c.close();
		return ActiveList;
	}

	public int UpdateActiveAllInfo(ActiveAllEntity info) {
		DBChatHelper helper = new DBChatHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Changes the same seven columns as UpdateMainAllInfo, keyed by InfoID and ContentType;
		// StartTime, endTime, baomingTime, AddRess, IsChecks and PersionNumber are not changed
		// here.
		ContentValues values = new ContentValues();
		values.put("UserPic", info.getUserPic());
		values.put("Clicks", info.getClicks());
		values.put("Comments", info.getComments());
		values.put("Title", info.getTitle());
		values.put("Summary", info.getSummary());
		values.put("Content", info.getContent());
		values.put("ContentImage", info.getContentImage());
		// Returns the number of Activeinfo rows changed, 0 when the item is not stored.
		int res = db.update("Activeinfo", values, "InfoID=? and ContentType=?",
				new String[] { String.valueOf(info.getInfoId()), info.getContentType() });
		db.close();
		helper.close();

		return res;

	}

}
