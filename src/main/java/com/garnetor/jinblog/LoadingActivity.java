/*
 * Performs login off the UI thread and reports the outcome back to it. onCreate reads the
 * credentials passed by Login, then TaskUtil runs loginRunnable, whose loginCheck validates them
 * over HTTP, stores the user's profile and friend list in the local chat database and finally
 * signs in to the XMPP server. The resulting code goes to loginHandler, which on success saves the
 * user into GlobalApp, shared preferences and Common, may open MainJinChat, and finishes both this
 * screen and Login; on failure it shows an error over Login. uInfo is written by the worker and
 * read by the handler.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.UserInfo;
import com.garnetor.service.CO;
import com.garnetor.service.SE;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.JasonParser;
import com.garnetor.dbutils.TaskUtil;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 类说明： 1.登陆时显示 2.获取连接Openfire，成功后，直接连接聊天服务器 3.加载好友列表和头像等
 */
public class LoadingActivity extends Activity {

	/**
	 * 登陆成功
	 */
	private static final int SUCCESS_LOGIN_MESSAGE = 1;
	/**
	 * 账号/密码不能为空
	 */
	private static final int EMPTY_LOGIN_MESSAGE = 2;
	/**
	 * 账号/密码不正确
	 */
	private static final int ERROR_LOGIN_MESSAGE = 3;
	/**
	 * 无法连接聊天服务器
	 */
	private static final int CONNECT_ERROR_LOGIN_MESSAGE = 4;
	/**
	 * 用户名称
	 */
	private String txtUname;
	/**
	 * 密码
	 */
	private String txtUpw;
	/**
	 * 登陆处理程序
	 */
	private Handler loginHandler;
	/**
	 * 当前登陆用户的信息
	 */
	private UserInfo uInfo;

	/**
	 * Preference key for the last version code seen by startNextActivity.
	 */
	public String VERSION_KEY = "lastVersionKey";
	/**
	 * Package whose installed version code startNextActivity reads.
	 */
	public static final String PACKAGE_NAME = "com.garnetor.jinchat";

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_loading);

		//关闭金信息聊天系统
		MainJinChat.instance.finish();
		
		// Keys must match those Login puts in the intent; getExtras returns null when no extras
		// were passed.
		txtUname = this.getIntent().getExtras()
				.getString("intent.jinchat.txtuname.key");
		txtUpw = getIntent().getExtras().getString(
				"intent.jinchat.txtupw.key");
		((TextView) findViewById(R.id.loadin_text))
				.setText(R.string.txt_login_loading);

		// Created on the UI thread before the task starts, so the worker's message always has a
		// handler and is processed on the UI thread.
		loginHandler = new loginHandler();
		TaskUtil.execute(new loginRunnable());
	}

	/**
	 * 用于处理登录结果的显示
	 */
	private class loginHandler extends Handler {
		/**
		 * Codes 1 to 4 come from loginCheck or loginRunnable; any other code just closes this
		 * screen.
		 */
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// 成功
			case SUCCESS_LOGIN_MESSAGE:
				// messageListener
				CO.getInstance().messListener();
				// uInfo was filled by loginCheck on the worker thread before the success code was
				// sent.
				int localUID = uInfo.getUserId();
				String localUName = uInfo.getUserName();
				GlobalApp gapp = (GlobalApp) getApplicationContext();

				//保存登陆用户名和用户id名到全局变量中
				gapp.setgetUserID(localUID);
				gapp.setgetUserName(localUName);

				// Mode 0 is private; the server credential saved here is also kept as the password
				// in Common.USER.
				SharedPreferences sp = getSharedPreferences("host", 0);

				// Openfire服务器认证码
				String localVector = uInfo.getVector();

				SharedPreferences.Editor editor = sp.edit();
				editor.putString("SERVER_VECTOR_KEY", localVector);
				editor.commit();

				Common.USER.setId(new StringBuilder(String.valueOf(localUID)).toString());
				Common.USER.setUserName(localUName);
				Common.USER.setRePassword(localVector);
				Common.setIsMustLoginAsTrue();

				// Success opens MainJinChat only while IS_To_Default is true; it is then reset to
				// true, so a false value skips the launch for one login only.
				if (Common.IS_To_Default) {

					Intent localIntent = new Intent();

					localIntent.putExtra("intent.jinchat.userid.key", localUID);
					localIntent.putExtra("intent.jinchat.username.key",
							localUName);
					localIntent.setClass(LoadingActivity.this,
							MainJinChat.class);
					LoadingActivity.this.startActivity(localIntent);
				}
				Common.IS_To_Default = true;
				finish();
				// Requires Login.instance to be set; this closes the login screen that sits behind
				// this one.
				Login.instance.finish();
				break;

			case EMPTY_LOGIN_MESSAGE:
				System.out.println("账号/密码不能为空!");
				showLoginError("登录错误", "今信帐号或者密码不能为空，\n请输入后再登录！");
				break;
			case ERROR_LOGIN_MESSAGE:
				System.out.println("账号/密码不正确!");
				showLoginError("登录失败", "帐号或者密码不正确，\n请检查后重新输入！");
				break;
			case CONNECT_ERROR_LOGIN_MESSAGE:
				System.out.println("无法连接聊天服务器!");
				showLoginError("登录失败", "无法连接聊天服务器，\n请检查网络后重试！");
				break;
			default:
				System.out.println("nothing to do");
				finish();
			}
		}
	}

	/**
	 * 关闭本页，在登录页弹出登录失败的提示
	 */
	private void showLoginError(String title, String message) {
		// This screen finishes first and the dialog is built on Login.instance, so it appears over
		// the login screen.
		finish();
		new AlertDialog.Builder(Login.instance)
				.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
				.setTitle(title)
				.setMessage(message).create()
				.show();
	}

	/**
	 * 
	 * 登陆业务过程
	 */
	private class loginRunnable implements Runnable {
		public void run() {
			try {
				int stateLogin = loginCheck();
				// 将登陆状态发送message到handler去对应的处理
				loginHandler.sendEmptyMessage(stateLogin);
			} catch (Exception ex) {
				// Any exception, such as a null parse result, is reported as wrong credentials.
				ex.printStackTrace();
				loginHandler.sendEmptyMessage(ERROR_LOGIN_MESSAGE);
			}
		}
	}

	public void startNextActivity(int uid) {

		try {

			PackageInfo info = getPackageManager().getPackageInfo(PACKAGE_NAME,
					0);

			int currentVersion = info.versionCode;

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			int lastVersion = prefs.getInt(VERSION_KEY, 0);

			// Example: on a first run nothing is stored, so lastVersion is 0 and an installed code
			// of 5 opens Whatsnew and saves 5; the next call sees 5 > 5 as false and opens
			// MainJinChat.
			if (currentVersion > lastVersion) {

				Intent intent = new Intent();

				intent.setClass(this, Whatsnew.class);
				intent.putExtra("intent.jinchat.userid.key", uid);
				startActivity(intent);
				finish();

				prefs.edit().putInt(VERSION_KEY, currentVersion).commit();
			} else {

				Intent intent = new Intent();

				intent.setClass(this, MainJinChat.class);
				intent.putExtra("intent.jinchat.userid.key", uid);
				startActivity(intent);
				finish();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is missing, nothing is started and this screen stays open.
			e.printStackTrace();
		}
	}

	/**
	 * 连接Openfire
	 */
	public int loginOpenfire(String userName, String password) {

		// The default 3 equals ERROR_LOGIN_MESSAGE and is returned when login completes without
		// authentication; 1 equals SUCCESS_LOGIN_MESSAGE, and any exception gives
		// CONNECT_ERROR_LOGIN_MESSAGE.
		int i = 3;

		try {
			XMPPConnection con = SE.getInstance().getCon(com.garnetor.common.ReqBakColation.CHECK_URL,
					com.garnetor.common.ReqBakColation.CHECK_PORT);

			// 登陆
			con.login(userName, password, "jinBlog");
			// 判断登陆是否成功
			if (con.isAuthenticated()) {
				// Marks the user as online once authenticated.
				Presence presence = new Presence(Presence.Type.available);

				con.sendPacket(presence);

				i = 1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			i = CONNECT_ERROR_LOGIN_MESSAGE;
		}
		return i;
	}

	/**
	 * 检查指定的用户名是否合法
	 * 
	 * @return 1表示连接Openfire成功，否则，失败
	 */
	public int loginCheck() {

		// 服务端检查用户名和密码是否正确
		String formaturl = String
				.format("http://news.portal.example/js/page/ajax.aspx?action=JinBlogLogin1&username=%1$s&password=%2$s",
						android.net.Uri.encode(txtUname), android.net.Uri.encode(txtUpw));

		// 返回的json字符串
		String resHttpURL = HttpUtil
				.connServerForResult(formaturl);

		// 获取用户信息
		uInfo = JasonParser.parseJsonUserInfo(resHttpURL);

		// 判断是否允许访问
		if (uInfo.getUserId() > 0
				&& uInfo.getMessage().indexOf("成功") >= 0) {

			// Reached only when the server returns a positive user id and a message containing 成功;
			// the user's details are then fetched and copied into uInfo.
			int uid = uInfo.getUserId();

			// 获得对应用户所对应的详细资料
			String resURL = "http://wap.portal.example/wap/blog/discount/getdiscountlist.ashx?spage=userinfo&userid="
					+ uid;

			JcContactEntity contactInfo = JasonParser
					.parseJsonContactInfo(resURL);

			uInfo.setPicHeadName(contactInfo.getContactHeadName());
			uInfo.setPicHead(contactInfo.getContactHead());
			uInfo.setSex(contactInfo.getContactSex());
			uInfo.setSign(contactInfo.getContactSign());
			uInfo.setPicTheme(contactInfo.getTheme());
			uInfo.setArea(contactInfo.getContactArea());

			// 将好友信息保存在聊天数据库中
			DBChatManager localDB = new DBChatManager(getApplicationContext());

			// 获得本地数据库用户信息的条数
			int localcount = localDB.GetUserInfoCount();

			// Only one user row is kept: any existing rows are removed before this user is added.
			if (localcount > 0) {

				// 清空本地数据库用户资料
				localDB.deleteUserInfo();
			}
			// 保存用户信息到聊天本地数据库中
			localDB.addUserInfo(uInfo);

			// 获得对应Blog好友列表
			String resfURL = "http://wap.portal.example/wap/ChatHandler.ashx?rpage=friendlist&uid="
					+ uid;

			List<JcContactEntity> contactList = JasonParser
					.parseJsonContactList(resfURL);

			// A friend missing locally (null or id of 0 or less) is inserted with full details,
			// tagged with this user's id; a friend already present is updated only when its head
			// picture value differs.
			for (JcContactEntity info : contactList) {

				int localuid = info.getContactId();
				// 检查是否有本地好友信息
				JcContactEntity localinfo = localDB.queryFriendInfo(localuid);

				if (localinfo == null || localinfo.getContactId() <= 0) {

					// 只添加服务器上不存在本地服务器的数据
					// 获得对应用户所对应的详细资料
					String contactURL = "http://wap.portal.example/wap/blog/discount/getdiscountlist.ashx?spage=userinfo&userid="
							+ localuid;

					localinfo = JasonParser
							.parseJsonContactInfo(contactURL);

					localinfo.setLocalUserID(uid);

					// 插入联系人
					localDB.addFriendsInfo(localinfo);
				} else {// 联系人已存在，检查头像是否已更新

					// getContactHead on the server entry must be non-null, or this throws and the
					// whole login is reported as wrong credentials.
					if (!info.getContactHead().equals(
							localinfo.getContactHead())) {

						// 更新头像
						localDB.UpdateFriendInfo(info);
					}
				}
			}
			// The XMPP result becomes the final code, so a user the server accepted can still get
			// 3 or 4.
			return loginOpenfire(uInfo.getUserName(), uInfo.getVector());

		} else if ("".equals(txtUname) || "".equals(txtUpw)) {
			// Checked only after the server rejects the credentials; an empty username or password
			// gives 2, anything else gives 3.
			return EMPTY_LOGIN_MESSAGE;

		} else {

			return ERROR_LOGIN_MESSAGE;
		}
	}
}
