/*
 * Every test starts from CoreFixture.reset and runs activities against the fixture's server.
 * Accounts are created through the Register form or the fixture, and logins go through
 * CoreFixture.login. Results are checked in the local database (DBChatManager), shared preferences
 * and the chat connection from SE. waitFor polls until asynchronous work shows a toast or reaches
 * a state.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.CoreFixture.next;
import static com.garnetor.jinblog.CoreFixture.startMain;
import static com.garnetor.jinblog.CoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.garnetor.dbutils.DBChatManager;
import com.garnetor.service.SE;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and log in; then Register's checks and a failed login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		CoreFixture.reset();
	}

	@Test
	public void registerMakesTheAccountLogsInAndOpensTheMainScreen() throws Exception {
		MainJinChat main = startMain().get();
		// Pressing the register entry finishes the main screen and starts Register, which next
		// then builds.
		CoreFixture.press(main.findViewById(R.id.tabpager), "注册新账号");
		assertTrue(main.isFinishing());
		Register reg = next(main, Register.class).get();
		// nanoTime modulo 10^8 in base 36 adds up to six characters, so each run registers a name
		// of its own.
		String name = "reg" + Long.toString(System.nanoTime() % 100000000L, 36);
		fill(reg, name, "pw123456", "pw123456", "reg@mail.example", "13800000010");
		reg.findViewById(R.id.register_btnMale).performClick();
		reg.findViewById(R.id.register_btnRegister).performClick();
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(reg.isFinishing());
		assertTrue(CoreFixture.account(name).getInt("UserId") > 0);
		assertEquals(name, new DBChatManager(reg).queryUserInfo().getUserName());
		// No stored preference may equal the typed password.
		assertFalse(reg.getSharedPreferences("user", 0).getAll().containsValue("pw123456")); // no password at rest
		assertTrue(SE.getInstance().getCon().isAuthenticated());
		MainJinChat again = next(reg, MainJinChat.class).get();
		assertNotNull(again.findViewById(R.id.et_jcmain_search)); // the chat page, logged in
	}

	@Test
	public void registerChecksTheForm() {
		Register reg = Robolectric.buildActivity(Register.class).setup().get();
		// Each row holds the five field values, then the expected toast. The rows follow the order
		// of Register's checks, and each row fixes the last row's fault so the next check is
		// reached.
		String[][] cases = {
				{ "", "", "", "", "", "请填写账号" },
				{ "someone", "12345", "12345", "", "", "密码必须大于5位" },
				{ "someone", "123456", "1234567", "", "", "两次输入的密码不一致" },
				{ "someone", "123456", "123456", "", "", "请填写电子邮箱" },
				{ "someone", "123456", "123456", "a@b", "", "请填写正确的邮箱地址" },
				{ "someone", "123456", "123456", "a@b.example", "1380000", "请填写正确的手机号" },
				{ "someone", "123456", "123456", "a@b.example", "13800000011", "请选择性别" } };
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2], c[3], c[4]);
			reg.findViewById(R.id.register_btnRegister).performClick();
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void loginStoresProfileAndFriendsLogsInToChatAndOpensTheMainScreen() throws Exception {
		String name = CoreFixture.newAccount();
		String friend = CoreFixture.newAccount();
		JSONObject me = CoreFixture.account(name), fr = CoreFixture.account(friend);
		// A hello from me, then the friend's response with state=0, set up the friendship that the
		// login sync is expected to store.
		CoreFixture.get("http://wap.portal.example/api/get_say_hello?fid=" + fr.getInt("UserId") + "&uid=" + me.getInt("UserId") + "&msg=hi&pwd=" + me.getString("Password"));
		CoreFixture.get("http://wap.portal.example/api/get_add_friend_response?fid=" + me.getInt("UserId") + "&uid=" + fr.getInt("UserId") + "&state=0&pwd=" + fr.getString("Password"));
		LoadingActivity loading = CoreFixture.login(name, CoreFixture.PASSWORD);
		DBChatManager db = new DBChatManager(RuntimeEnvironment.getApplication());
		assertEquals(me.getInt("UserId"), db.queryUserInfo().getUserId());
		assertEquals(friend, db.queryFriendInfo(fr.getInt("UserId")).getContactName());
		assertTrue(SE.getInstance().getCon().getUser().startsWith(name + "@"));
		// The stored key is the server's Password field for the account, not the typed password.
		assertEquals(me.getString("Password"), loading.getSharedPreferences("host", 0).getString("SERVER_VECTOR_KEY", ""));
		assertTrue(Login.instance.isFinishing());
		next(loading, MainJinChat.class);
	}

	@Test
	public void wrongPasswordShowsTheErrorDialog() throws Exception {
		String name = CoreFixture.newAccount();
		CoreFixture.login(name, "wrong-password");
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("登录失败", shadowOf(error).getTitle().toString());
		// UserId 0 from queryUserInfo means no user was stored after the failed login.
		assertEquals(0, new DBChatManager(RuntimeEnvironment.getApplication()).queryUserInfo().getUserId());
	}

	@Test
	public void aPasswordWithAPlusLogsIn() throws Exception {
		String name = "pls" + Long.toString(System.nanoTime() % 100000000L, 36);
		// The password is sent URL-encoded with %2B so the server stores a literal plus; logging
		// in with the raw "+" must still match it.
		FriendsFixture.post("http://wap.portal.example/api/post_register",
				"UserName=" + name + "&PassWord=pw%2B12345&RePassWord=pw%2B12345&tel=13800000012&Email=a@b.example&Sex=man");
		CoreFixture.login(name, "pw+12345");
		assertEquals(name, new DBChatManager(RuntimeEnvironment.getApplication()).queryUserInfo().getUserName());
	}

	/**
	 * Fills the five fields in this fixed order, so v needs at least five values.
	 */
	private static void fill(Register reg, String... v) {
		int[] ids = { R.id.register_etUserName, R.id.register_etPwd, R.id.register_etRePwd, R.id.register_etEmail, R.id.register_etPhone };
		for (int i = 0; i < ids.length; i++)
			((EditText) reg.findViewById(ids[i])).setText(v[i]);
	}
}
