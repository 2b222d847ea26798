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
		List<JcContactEntity> list = JasonParser.parseJsonToFriendList(json);
		Collections.sort(list, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (JcContactEntity c : list)
			order.append(c.getLetter()).append(c.getContactName()).append(' ');
		assertEquals("AAnna A阿明 Bbob L李四 Z张三 ", order.toString());
	}
}
