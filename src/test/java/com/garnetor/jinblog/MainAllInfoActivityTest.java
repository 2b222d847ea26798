/*
 * Exercises the item detail activity using data made through FeedsFixture: content, title and
 * comments reach the page through the "news" JavaScript interface, comments page in fives, a
 * comment can be posted, the font button stores and applies a size, and an image opens in the
 * viewer. open() stores the entity in the local database and then starts the activity with its id,
 * type and the entity as extras. Other tests show news refuses comments, commenting needs a login,
 * a first comment arrives by refresh, and a discount gets its own title.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FeedsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnetor.common.ZoomableImageView;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.entity.UserInfo;
import com.garnetor.tools.HttpUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An item's detail page: content from the server, comments with paging, posting, font size, images. */
@RunWith(RobolectricTestRunner.class)
public class MainAllInfoActivityTest {

	static MainAllInfoActivity open(MainAllEntity e) {
		// The entity is stored locally before the activity starts; the loaded content is later
		// read back from the same table.
		new DBChatManager(RuntimeEnvironment.getApplication()).addMainInfo(e);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainAllInfoActivity.class)
				.putExtra("intent.jinblog.infoid.key", e.getInfoId()).putExtra("intent.jinblog.infotype.key", e.getContentType())
				.putExtra("coll", e);
		return Robolectric.buildActivity(MainAllInfoActivity.class, i).setup().get();
	}

	/**
	 * The page's scripts read title, content and comments through the interface registered as
	 * "news".
	 */
	static MainAllInfoActivity.JavaScriptInterface bridge(MainAllInfoActivity act) {
		return (MainAllInfoActivity.JavaScriptInterface) shadowOf((WebView) act.findViewById(R.id.main_info_webview_content))
				.getJavascriptInterface("news");
	}

	@Test
	public void showsABlogItsCommentsAndTakesAComment() throws Exception {
		UserInfo me = login(RuntimeEnvironment.getApplication());
		int bid = writeBlog(me, "江边散步", 0);
		// Six comments: page 1 shows five and load more brings the sixth.
		for (int i = 1; i <= 6; i++) comment(me, bid, "第" + i + "条");
		MainAllInfoActivity act = open(entity(bid, me.getUserId(), "blog", "江边散步"));
		MainAllInfoActivity.JavaScriptInterface js = bridge(act);
		// Both the comment adapter and the content must arrive, since they load separately.
		waitFor(() -> act.commentListAdapter != null && js.getInfoContent().contains("江边散步的内容"));
		assertEquals("江边散步", js.getInfoTitle());
		assertTrue(js.getInfoComments().contains("第1条"));
		assertEquals(5, act.commentListAdapter.getCount());
		more(act.findViewById(R.id.main_info_comentlist_lv));
		waitFor(() -> act.commentListAdapter.getCount() == 6);
		assertEquals("江边散步的内容", new DBChatManager(act).queryMainInfo(bid, "blog").getContent());

		act.findViewById(R.id.font_size_add).performClick();
		// One press of the font button stores 24 under FONT_SIZE_KEY and pushes it to the page
		// with a javascript: URL.
		assertEquals(24, act.getSharedPreferences("host", 0).getInt("FONT_SIZE_KEY", 0));
		assertEquals("javascript:setTextSize(24)", shadowOf((WebView) act.findViewById(R.id.main_info_webview_content)).getLastLoadedUrl());

		act.findViewById(R.id.comment).performClick();
		((EditText) act.findViewById(R.id.et_mainall_sendcommmet)).setText("测试评论一条");
		act.findViewById(R.id.btn_mainall_sendcomment).performClick();
		// The count goes from 6 to 7 without a wait, so the new comment is added to the list at
		// once.
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(7, act.commentListAdapter.getCount());
		// With five per page, page 2 holds the sixth comment and then the new one at index 1.
		JSONArray page2 = new JSONArray(HttpUtil.connServerForResult(HOST + "/js/page/LoadCommentAndPaging.ashx?action=pageOrlazy&count=0&bid=" + bid + "&page=2"));
		assertEquals("测试评论一条", page2.getJSONObject(1).getString("Content"));

		androidImageContent();
		js.openImage(HOST + "/images/blog/c0/lijiang.png");
		Intent img = shadowOf(act).getNextStartedActivity();
		assertEquals(ShowWebImageActivity.class.getName(), img.getComponent().getClassName());
		ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, img).setup().get();
		ZoomableImageView iv = viewer.findViewById(R.id.show_webimage_imageview);
		// The viewer loads the image in the background, so the wait holds until a bitmap is set.
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
	}

	/** An item shown with no comments takes the first ones that a pull-down refresh brings. */
	@Test
	public void aRefreshBringsTheFirstComments() throws Exception {
		UserInfo me = login(RuntimeEnvironment.getApplication());
		int bid = writeBlog(me, "还没有评论", 0);
		MainAllInfoActivity act = open(entity(bid, me.getUserId(), "blog", "还没有评论"));
		View none = act.findViewById(R.id.rl_main_all_info_nocomment);
		// With no comments the no-comment view is shown.
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		// The comment is added after the page loaded, so only the refresh can bring it.
		comment(me, bid, "第一条评论");
		refresh(act.findViewById(R.id.main_info_comentlist_lv));
		waitFor(() -> act.commentListAdapter != null && act.commentListAdapter.getCount() == 1);
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void newsTakesNoComment() throws Exception {
		login(RuntimeEnvironment.getApplication());
		MainAllInfoActivity act = open(entity(202, 0, "news", "桂林国际山水文化旅游节开幕"));
		waitFor(() -> act.commentListAdapter != null);
		act.findViewById(R.id.comment).performClick();
		((EditText) act.findViewById(R.id.et_mainall_sendcommmet)).setText("新闻评论");
		act.findViewById(R.id.btn_mainall_sendcomment).performClick();
		assertEquals("新闻暂不支持评论", ShadowToast.getTextOfLatestToast());
		// The count stays at 1, so the refused comment was not added.
		assertEquals(1, act.commentListAdapter.getCount());
	}

	@Test
	public void commentNeedsALogin() throws Exception {
		// No login is made in this test, so posting is refused with the login toast.
		MainAllInfoActivity act = open(entity(102, 1003, "blog", "柳州螺蛳粉"));
		act.findViewById(R.id.comment).performClick();
		((EditText) act.findViewById(R.id.et_mainall_sendcommmet)).setText("没登录的评论");
		act.findViewById(R.id.btn_mainall_sendcomment).performClick();
		assertEquals(act.getString(R.string.txt_title_login_useless), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsADiscount() throws Exception {
		MainAllInfoActivity act = open(entity(301, 0, "discount", "奶茶店第二杯半价"));
		MainAllInfoActivity.JavaScriptInterface js = bridge(act);
		waitFor(() -> js.getInfoContent().contains("五月每周三"));
		assertEquals("奶茶店第二杯半价", js.getInfoTitle());
		// A discount item sets the page title from its own resource string.
		assertEquals(act.getString(R.string.txt_showinfo_title_discount), ((TextView) act.findViewById(R.id.tv_main_all_info_title)).getText().toString());
	}
}
