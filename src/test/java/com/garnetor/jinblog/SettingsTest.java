/*
 * Covers the main screen's menus and exit paths, using CoreFixture to create and log in accounts
 * and to click views by their text. The menu test checks that a logged-out settings click goes to
 * Login, that each menu entry starts its screen and finishes the menu, and that the OA entry
 * starts one of two screens. The other tests check the menu-key popup, the version and download QR
 * code on the About screen, and the exit, clear-data and log-out screens against the local DB, the
 * chat cache and the chat connection.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.CoreFixture.click;
import static com.garnetor.jinblog.CoreFixture.next;
import static com.garnetor.jinblog.CoreFixture.startMain;
import static com.garnetor.jinblog.CoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.jinblog.ui.oa.OAList;
import com.garnetor.jinblog.ui.oa.OARegister;
import com.garnetor.service.SE;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings and chat menus, About, log out / clear data / exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() {
		CoreFixture.reset();
	}

	@Test
	public void settingsMenuEntriesOpenTheirScreens() throws Exception {
		MainJinChat out = startMain().get();
		// With nobody logged in, the settings button starts Login instead of the menu.
		click(out, "设置");
		assertEquals(Login.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		LoadingActivity loading = CoreFixture.login(CoreFixture.newAccount(), CoreFixture.PASSWORD);
		MainJinChat main = next(loading, MainJinChat.class).get();
		click(main, "设置");
		// The settings button and the chat page's menu both open MainTopSettingDialog.
		next(main, MainTopSettingDialog.class);
		CoreFixture.press(main.findViewById(R.id.tabpager), "菜单"); // the chat page's top-right menu
		next(main, MainTopSettingDialog.class);
		String[] entries = { "个人信息", "我的名片", "我的博客", "我的订单", "幸运抽奖", "关于金博", "清除数据", "退出登录" };
		// entries and screens are parallel arrays; clearing data and logging out both start
		// ExitFromSettings, which the last test drives with the extra set to clear or to exit.
		Class<?>[] screens = { MyInfoActivity.class, MyCardActivity.class, FriendsGroundActivity.class, MyOrderList.class,
				zhuanpan.class, AboutActivity.class, ExitFromSettings.class, ExitFromSettings.class };
		for (int i = 0; i < entries.length; i++) {
			// A new menu is built for each entry because a click finishes the menu it was made on.
			MainTopSettingDialog menu = Robolectric.buildActivity(MainTopSettingDialog.class).setup().get();
			click(menu, entries[i]);
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertTrue(menu.isFinishing());
		}
		MainTopSettingDialog menu = Robolectric.buildActivity(MainTopSettingDialog.class).setup().get();
		click(menu, "我的OA");
		// The OA entry starts its screen later, so the test polls until a start is queued; either
		// OAList or OARegister is accepted.
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		String oa = shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
		assertTrue(oa, oa.equals(OAList.class.getName()) || oa.equals(OARegister.class.getName()));
	}

	@Test
	public void menuKeyOpensTheMenuWhoseCloseEntryOpensExit() {
		MainJinChat main = startMain().get();
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key shows a PopupWindow, which the application shadow returns as the latest
		// one.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The close entry must start Exit and dismiss the popup.
		menu.getContentView().findViewById(R.id.menu_close_btn).performClick();
		assertEquals(Exit.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu.isShowing());
	}

	@Test
	public void aboutShowsVersionAndDownloadQrCode() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_setting_aboutus_version_content)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.setting_mycard_sweepimg)).getDrawable()).getBitmap();
		// Reads every pixel into one int array, row after row, for ZXing to binarize and decode;
		// for example, a 200x200 bitmap gives 40000 ints.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		assertEquals("http://news.app.example/web/appdownload.aspx", text);
	}

	@Test
	public void logOutClearDataAndExit() throws Exception {
		String name = CoreFixture.newAccount();
		LoadingActivity loading = CoreFixture.login(name, CoreFixture.PASSWORD);
		MainJinChat main = next(loading, MainJinChat.class).get();
		DBChatManager db = new DBChatManager(RuntimeEnvironment.getApplication());
		// Back opens Exit; its "yes" closes the main screen and keeps the user
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Exit exit = next(main, Exit.class).get();
		assertEquals("确定要退出金博吗？", ((TextView) exit.findViewById(R.id.txt_exitinfo)).getText().toString());
		click(exit, "确定");
		assertTrue(main.isFinishing());
		// Exit keeps the logged-in user's record in the local DB.
		assertEquals(name, db.queryUserInfo().getUserName());
		// clear data: the cached chat goes
		ChatUserMsg msg = new ChatUserMsg();
		msg.setUserId(name);
		msg.setToUserId("someone");
		msg.setType("Chat");
		msg.setMessage("hello");
		msg.setTime(Common.getTimeNow());
		new ChatCache().setChat(msg);
		// One cached message to someone gives one recent-chat entry for name; clearing data must
		// bring that count to zero.
		assertEquals(1, new ChatCache().getLastChatPeople(name).size());
		ExitFromSettings clear = Robolectric.buildActivity(ExitFromSettings.class,
				new Intent().putExtra("intent.jinchat.exit.key", "clear")).setup().get();
		click(clear, "清空数据");
		assertEquals("清除数据完成！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new ChatCache().getLastChatPeople(name).size());
		// log out: user removed, chat disconnected, main screen closed
		MainJinChat main2 = startMain().get();
		// The connection is fetched before logging out so that its state can still be checked
		// afterwards.
		XMPPConnection con = SE.getInstance().getCon();
		assertTrue(con.isAuthenticated());
		ExitFromSettings logout = Robolectric.buildActivity(ExitFromSettings.class,
				new Intent().putExtra("intent.jinchat.exit.key", "exit")).setup().get();
		click(logout, "确定");
		// After log out the stored user reads back with id 0, the chat connection is closed and
		// the main screen is finishing.
		assertEquals(0, db.queryUserInfo().getUserId());
		assertFalse(con.isConnected());
		assertTrue(main2.isFinishing());
	}
}
