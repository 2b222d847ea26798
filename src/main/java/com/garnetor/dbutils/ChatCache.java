/*
 * Keeps a local SQLite store of one-to-one chat messages, group chat messages and cached
 * friend-list and group-list JSON, and sends every read and write through its DbHelper. Each
 * method builds its SQL by concatenating strings. Free text passes through escape before it goes
 * inside single quotes, and ids for the FriendList and GroupList tables pass through numeric.
 * Readers step through a Cursor, turn the rows into ChatUserMsg objects or counts, and close the
 * cursor before returning. The JSON getters return null until a row for that user exists, and
 * setFriendList or setGroupList creates that row.
 */
package com.garnetor.dbutils;

import android.database.Cursor;

import com.garnetor.entity.ChatUserMsg;

import java.util.ArrayList;
import java.util.List;

public class ChatCache {
	/**
	 * Each ChatCache builds its own DbHelper, and every query and statement below goes through
	 * this one instance.
	 */
	private DbHelper dbHelper = new DbHelper();

	// Doubles single quotes so free text can sit inside a quoted SQL literal
	private static String escape(String value) {
		// Each single quote is doubled, so "it's" becomes "it''s" and the literal 'it''s' reads
		// back as it's. A null value stays null, and string concatenation then writes it out as
		// the letters null.
		return value == null ? null : value.replace("'", "''");
	}

	// Renders an id as a numeric SQL literal
	private static String numeric(String value) {
		// Parsing through Long drops surrounding spaces and prints the number again, so " 42 "
		// becomes 42. Text that is not a whole number within long range throws
		// NumberFormatException before any SQL runs. Null becomes the unquoted SQL null, which an
		// = comparison never matches.
		return value == null ? "null" : Long.toString(Long.parseLong(value.trim()));
	}

	public List<ChatUserMsg> getChat(String userId, String toUserId) {
		List<ChatUserMsg> poiDatas = new ArrayList<ChatUserMsg>();

		// LIKE with no % or _ compares the whole value, and SQLite compares ASCII letters
		// case-insensitively. There is no ORDER BY, so rows arrive in whatever order SQLite
		// returns them.
		Cursor c = dbHelper.RawQuery("select * from Chat where userId like '"
				+ escape(userId) + "' and toUserId like '" + escape(toUserId) + "'", null);

		// A null cursor or an empty result skips the loop, so the caller gets an empty list, never
		// null.
		if (c != null && c.moveToFirst()) {
			do {
				// The one-to-one mapping fills the seven columns that setChat writes and leaves
				// groupId unset.
				ChatUserMsg data = new ChatUserMsg();
				data.setUserId(c.getString(c.getColumnIndex("userId")));
				data.setToUserId(c.getString(c.getColumnIndex("toUserId")));
				data.setIsSend(c.getInt(c.getColumnIndex("isSend")));
				data.setType(c.getString(c.getColumnIndex("type")));
				data.setMessage(c.getString(c.getColumnIndex("message")));
				data.setIsRead(c.getInt(c.getColumnIndex("isRead")));
				data.setTime(c.getString(c.getColumnIndex("time")));
				poiDatas.add(data);
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}

		return poiDatas;
	}

	/**
	 * Yields one row per toUserId: with max(time), SQLite takes the other columns from the newest
	 * row of each group.
	 */
	public List<ChatUserMsg> getLastChatPeople(String userId) {
		List<ChatUserMsg> poiDatas = new ArrayList<ChatUserMsg>();

		// The inner select keeps this user's rows by exact match, then the outer GROUP BY folds
		// them into one row per toUserId. "Newest" here means the largest stored time value under
		// SQLite's comparison.
		Cursor c = dbHelper
				.RawQuery(
						"select *, max(time) from (select * from Chat where userId = '"
								+ escape(userId) + "') group by toUserId", null);

		if (c != null && c.moveToFirst()) {
			do {
				ChatUserMsg data = new ChatUserMsg();
				data.setUserId(c.getString(c.getColumnIndex("userId")));
				data.setToUserId(c.getString(c.getColumnIndex("toUserId")));
				data.setIsSend(c.getInt(c.getColumnIndex("isSend")));
				data.setType(c.getString(c.getColumnIndex("type")));
				data.setMessage(c.getString(c.getColumnIndex("message")));
				data.setIsRead(c.getInt(c.getColumnIndex("isRead")));
				data.setTime(c.getString(c.getColumnIndex("time")));
				poiDatas.add(data);
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}

		return poiDatas;
	}

	public int getUnReadNum(String userId, String toUserId) {
		int count = 0;

		// Matches userId and toUserId exactly with = rather than LIKE and counts only rows with
		// isRead 0. The moveToFirst guard keeps the result at 0 for a null or empty cursor.
		Cursor c = dbHelper.RawQuery("select * from Chat where userId = '"
				+ escape(userId) + "' and toUserId = '" + escape(toUserId)
				+ "' and isRead = 0", null);

		if (c != null && c.moveToFirst()) {
			count = c.getCount();
		}

		if (c != null) {
			c.close();
		}

		return count;
	}

	public void setRead(String userId, String toUserId) {
		// Touches only rows still at isRead=0. Any row that the exact match in getUnReadNum would
		// count also matches this LIKE, so getUnReadNum returns 0 for the same pair afterwards.
		dbHelper.ExecSQL("update Chat set isRead=1 where userId like '"
				+ escape(userId) + "' and toUserId like '" + escape(toUserId)
				+ "' and isRead=0");
	}

	public void setChat(ChatUserMsg chatdata) {
		// The column list fixes the order of the values. isSend and isRead go in as quoted numbers
		// such as '1', and the four text fields pass through escape.
		dbHelper.ExecSQL("insert into Chat ('userId','toUserId','isSend','type','message','isRead','time') "
				+ "values('" + escape(chatdata.getUserId()) + "','"
				+ escape(chatdata.getToUserId()) + "','" + chatdata.getIsSend() + "','"
				+ escape(chatdata.getType()) + "','" + escape(chatdata.getMessage()) + "','"
				+ chatdata.getIsRead() + "','" + escape(chatdata.getTime()) + "')");
	}

	public void delAddFriend(String myUserName) {

		// Removes only this user's AddFriend rows, the same set haveNewFriend counts, so
		// haveNewFriend returns 0 afterwards.
		dbHelper.ExecSQL("DELETE FROM Chat where userId like '" + escape(myUserName)
				+ "' and type like 'AddFriend'");

	}

	public void delSomeBodyChat(String userId, String toUserId) {
		dbHelper.ExecSQL("DELETE FROM Chat where userId like '" + escape(userId)
				+ "' and toUserId like '" + escape(toUserId) + "'");
	}

	public int haveNewFriend(String myUserName) {

		Cursor c = dbHelper.RawQuery(
				"select * from Chat where userId like '" + escape(myUserName)
						+ "' and type like 'AddFriend'", null);

		// Returns how many AddFriend rows exist, not a yes or no. The value 0 covers both a null
		// cursor and no matches.
		if (c != null && c.getCount() > 0) {
			int count = c.getCount();
			c.close();
			return count;

		} else {
			if (c != null) {
				c.close();
			}
			return 0;
		}

	}

	public List<String> getNewFriend(String myUserName) {
		// Selects every Chat row of the user whatever its type, so a toUserId is listed once per
		// stored message and can repeat.
		Cursor c = dbHelper.RawQuery("select * from Chat where userId like '"
				+ escape(myUserName) + "'", null);
		List<String> friendlist = new ArrayList<String>();
		if (c != null && c.moveToFirst()) {
			do {
				String friendName = c.getString(c.getColumnIndex("toUserId"));
				friendlist.add(friendName);
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}

		return friendlist;
	}

	public void setGroupChat(ChatUserMsg chatdata) {
		// Follows the same layout as setChat but writes into GroupChat, with the message's groupId
		// added as an eighth quoted value.
		dbHelper.ExecSQL("insert into GroupChat ('userId','toUserId','isSend','type','message','isRead','time','groupId') "
				+ "values('" + escape(chatdata.getUserId()) + "','"
				+ escape(chatdata.getToUserId()) + "','" + chatdata.getIsSend() + "','"
				+ escape(chatdata.getType()) + "','" + escape(chatdata.getMessage()) + "','"
				+ chatdata.getIsRead() + "','" + escape(chatdata.getTime()) + "','"
				+ chatdata.getGroupId() + "')");

	}

	public List<ChatUserMsg> getGroupChat(String mycurrentUser, int currentGroup) {
		List<ChatUserMsg> poiDatas = new ArrayList<ChatUserMsg>();

		// groupId is compared as quoted text, so a currentGroup of 7 becomes groupId = '7'. userId
		// is matched with LIKE as in getChat.
		Cursor c = dbHelper.RawQuery("select * from GroupChat where userId like '"
				+ escape(mycurrentUser) + "' and groupId = '" + currentGroup + "'", null);

		if (c.moveToFirst()) {
			do {
				ChatUserMsg data = new ChatUserMsg();
				data.setUserId(c.getString(c.getColumnIndex("userId")));
				data.setToUserId(c.getString(c.getColumnIndex("toUserId")));
				data.setIsSend(c.getInt(c.getColumnIndex("isSend")));
				data.setType(c.getString(c.getColumnIndex("type")));
				data.setMessage(c.getString(c.getColumnIndex("message")));
				data.setIsRead(c.getInt(c.getColumnIndex("isRead")));
				data.setTime(c.getString(c.getColumnIndex("time")));
				// Group rows also carry groupId, which the one-to-one readers never set.
				data.setGroupId(c.getInt(c.getColumnIndex("groupId")));
				poiDatas.add(data);
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}

		return poiDatas;
	}

	public void setGroupRead(String userId, int currentGroup) {
		dbHelper.ExecSQL("update GroupChat set isRead=1 where userId like '"
				+ escape(userId) + "' and groupId = '" + currentGroup + "' and isRead=0");
	}

	// 设置创建群的消息为已经阅读
	public void setNewGroupRead(String userId) {
		// Equivalent to setGroupRead(userId, -1): the fixed group id -1 limits the update to that
		// group's unread rows.
		dbHelper.ExecSQL("update GroupChat set isRead=1 where userId like '"
				+ escape(userId) + "' and groupId = '-1' and isRead=0");
	}

	public boolean haveNewGroupMsg(String mycurrentUser) {

		Cursor c = dbHelper.RawQuery("select * from GroupChat where userId like '"
				+ escape(mycurrentUser) + "' and isRead = 0", null);

		// Returns true when the user has at least one unread GroupChat row in any group. The
		// result depends only on getCount.
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					ChatUserMsg data = new ChatUserMsg();
					data.setUserId(c.getString(c.getColumnIndex("userId")));
					data.setToUserId(c.getString(c.getColumnIndex("toUserId")));
					data.setIsSend(c.getInt(c.getColumnIndex("isSend")));
					data.setType(c.getString(c.getColumnIndex("type")));
					data.setMessage(c.getString(c.getColumnIndex("message")));
					data.setIsRead(c.getInt(c.getColumnIndex("isRead")));
					data.setTime(c.getString(c.getColumnIndex("time")));
					data.setGroupId(c.getInt(c.getColumnIndex("groupId")));
				} while (c.moveToNext());
			}
			c.close();
			return true;
		}
		if (c != null) {
			c.close();
		}
		return false;
	}

	public int getGroupUnReadNum(String userId, String groupId) {
		int count = 0;

		// groupId arrives here as a String and goes through escape, whereas the other group
		// methods take an int.
		Cursor c = dbHelper.RawQuery("select * from GroupChat where userId = '"
				+ escape(userId) + "' and groupId = '" + escape(groupId) + "' and isRead = 0",
				null);

		if (c != null && c.moveToFirst()) {
			count = c.getCount();
		}

		if (c != null) {
			c.close();
		}

		return count;
	}

	public void setFriendList(String userid, String jsonString) {

		Cursor c = dbHelper.RawQuery("select * from FriendList where userId = "
				+ numeric(userid), null);

		// Performs an upsert by hand: if a row for the user exists, its json is replaced,
		// otherwise one row is inserted. Repeated calls therefore keep a single row per userId.
		if (c != null && c.getCount() > 0) {
			dbHelper.ExecSQL("update FriendList set json='" + escape(jsonString)
					+ "' where userId = " + numeric(userid));
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
			dbHelper.ExecSQL("insert into FriendList ('userId','json') "
					+ "values(" + numeric(userid) + ",'" + escape(jsonString) + "')");
		}

	}

	public boolean haveFriendData(String userid) {
		boolean result = false;

		Cursor c = dbHelper.RawQuery("select * from FriendList where userId = "
				+ numeric(userid), null);

		// True when at least one FriendList row exists for the id. An id that is not a number
		// throws in numeric instead of returning false.
		if (c != null && c.getCount() > 0) {
			result = true;
		}

		if (c != null) {
			c.close();
		}

		return result;
	}

	public String getFrendList(String userid) {
		String json = null;

		Cursor c = dbHelper.RawQuery("select * from FriendList where userId = "
				+ numeric(userid), null);

		// Reads json from the first row only, and returns null when the user has no row.
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			json = c.getString(c.getColumnIndex("json"));
		}

		if (c != null) {
			c.close();
		}

		return json;
	}

	/**
	 * Returns one row per groupId, the newest, as in getLastChatPeople.
	 */
	public List<ChatUserMsg> getLastGroupPeople(String userId) {
		List<ChatUserMsg> poiDatas = new ArrayList<ChatUserMsg>();

		Cursor c = dbHelper
				.RawQuery(
						"select *, max(time) from (select * from GroupChat where userId = '"
								+ escape(userId) + "') group by groupId", null);

		if (c != null && c.moveToFirst()) {
			do {
				ChatUserMsg data = new ChatUserMsg();
				data.setUserId(c.getString(c.getColumnIndex("userId")));
				data.setToUserId(c.getString(c.getColumnIndex("toUserId")));
				data.setIsSend(c.getInt(c.getColumnIndex("isSend")));
				data.setType(c.getString(c.getColumnIndex("type")));
				data.setMessage(c.getString(c.getColumnIndex("message")));
				data.setIsRead(c.getInt(c.getColumnIndex("isRead")));
				data.setTime(c.getString(c.getColumnIndex("time")));
				// groupId is the grouping key of the query above, so each returned message belongs
				// to a different group.
				data.setGroupId(c.getInt(c.getColumnIndex("groupId")));
				poiDatas.add(data);
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}

		return poiDatas;
	}

	public void setGroupList(String userid, String jsonString) {

		Cursor c = dbHelper.RawQuery("select * from GroupList where userId = "
				+ numeric(userid), null);

		// Performs the same select-then-update-or-insert as setFriendList, against GroupList.
		if (c != null && c.getCount() > 0) {
			dbHelper.ExecSQL("update GroupList set json='" + escape(jsonString)
					+ "' where userId = " + numeric(userid));
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
			dbHelper.ExecSQL("insert into GroupList ('userId','json') "
					+ "values(" + numeric(userid) + ",'" + escape(jsonString) + "')");
		}

	}

	public boolean haveGroupData(String userid) {
		boolean result = false;

		Cursor c = dbHelper.RawQuery("select * from GroupList where userId = "
				+ numeric(userid), null);

		// True when a GroupList row exists for the id, mirroring haveFriendData.
		if (c != null && c.getCount() > 0) {
			result = true;
		}

		if (c != null) {
			c.close();
		}

		return result;
	}

	public String getGroupList(String userid) {
		String json = null;

		Cursor c = dbHelper.RawQuery("select * from GroupList where userId = "
				+ numeric(userid), null);

		// Returns the first row's json, or null when no GroupList row exists.
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			json = c.getString(c.getColumnIndex("json"));
		}

		if (c != null) {
			c.close();
		}

		return json;
	}

	public void delSomeGroupChat(String userId, int groupId) {
		// Deletes all of the user's rows in one group. Passing -1 removes the rows that
		// setNewGroupRead marks.
		dbHelper.ExecSQL("DELETE FROM GroupChat where userId like '" + escape(userId)
				+ "' and groupId = '" + groupId + "'");
	}

}
