/*
 * Two rule checks. The first parses a friend list from JSON and sorts it with PinyinComparator, so
 * names are grouped under the upper-case first letter of their pinyin. The second creates an empty
 * version-1 chat database and opens it through DBChatManager, then checks that a friend request
 * can be stored and read back.
 */
package com.garnetor.jinblog;

import static org.junit.Assert.*;

import com.garnetor.common.PinyinComparator;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.tools.JasonParser;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friend list's order: by the first letter of the name's pinyin, then by name. */
@RunWith(RobolectricTestRunner.class)
public class FriendsRulesTest {

	@Test
	public void sortsByPinyinLetter() {
		CoreFixture.startMain();
		String json = "[{\"UserId\":1,\"UserName\":\"张三\",\"HeadPic\":\"\",\"Sign\":\"\",\"Remark\":\"\"},"
				+ "{\"UserId\":2,\"UserName\":\"李四\",\"HeadPic\":\"\",\"Sign\":\"\",\"Remark\":\"\"},"
				+ "{\"UserId\":3,\"UserName\":\"bob\",\"HeadPic\":\"\",\"Sign\":\"\",\"Remark\":\"\"},"
				+ "{\"UserId\":4,\"UserName\":\"阿明\",\"HeadPic\":\"\",\"Sign\":\"\",\"Remark\":\"\"},"
				+ "{\"UserId\":5,\"UserName\":\"Anna\",\"HeadPic\":\"\",\"Sign\":\"\",\"Remark\":\"\"}]";
		// The parser gives each entity a letter taken from its name, which the expected string
		// below prints before each name.
		List<JcContactEntity> list = JasonParser.parseJsonToFriendList(json);
		Collections.sort(list, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (JcContactEntity c : list)
			order.append(c.getLetter()).append(c.getContactName()).append(' ');
		// Worked order: "Anna" and "阿明" both fall under A, with Anna first; "bob" gets an
		// upper-case B; "李四" gets L; "张三" gets Z.
		assertEquals("AAnna A阿明 Bbob L李四 Z张三 ", order.toString());
	}

	/** A chat database of version 1 gets the friend-request table whole on upgrade, so requests are kept. */
	@Test
	public void anUpgradedDatabaseKeepsFriendRequests() {
		android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		// Deletes the file first so an earlier run cannot leave tables behind.
		ctx.deleteDatabase("ngjbjinchat.db");
		android.database.sqlite.SQLiteDatabase v1 = ctx.openOrCreateDatabase("ngjbjinchat.db", 0, null);
		// An empty database marked version 1, so any friend-request table in it must come from the
		// upgrade.
		v1.setVersion(1);
		v1.close();
		com.garnetor.entity.AddFriendMsgInfo r = new com.garnetor.entity.AddFriendMsgInfo();
		r.setUserID(11); r.setfID(7); r.setCurrentuserID(7);
		r.setContactName("张三"); r.setContactSex("男"); r.setContactHeadName("h.jpg");
		r.setContactHead("http://wap.portal.example/h.jpg"); r.setContactSign(""); r.setContactArea("");
		r.setPosttime("2013-10-16 15:19"); r.setIsdone(0);
		com.garnetor.dbutils.DBChatManager db = new com.garnetor.dbutils.DBChatManager(ctx);
		db.addaddFriendmsgInfo(r);
		// Getting one row back shows the table exists and kept the insert.
		assertEquals(1, db.queryaddFriendmsgList(10, 7).size());
	}
}
