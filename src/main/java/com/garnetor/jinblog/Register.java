/*
 * Registers a new account from a form and then signs the user in. A tap on register runs isOK,
 * copies the fields into the shared Common.USER and posts them from a TaskUtil task. If the reply
 * contains the success text, loginCheck logs in over HTTP, replaces the local user record, syncs
 * friends into DBChatManager and logs in to XMPP through the SE connection. The credentials are
 * then saved and handler shows a toast, finishes, and may open MainJinChat using the uInfo that
 * loginCheck filled. Gender comes from the two buttons and lives only on Common.USER.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.UserInfo;
import com.garnetor.service.SE;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.JasonParser;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class Register extends Activity {
	
	/**
	 * loginOpenfire returns SUCCESS_LOGIN_MESSAGE or ERROR_LOGIN_MESSAGE.
	 */
	private static final int EMPTY_LOGIN_MESSAGE = 2;
	private static final int SUCCESS_LOGIN_MESSAGE = 1;
	private static final int ERROR_LOGIN_MESSAGE = 3;
	
	private ProgressDialog progressDialog = null;
	
	private LinearLayout btnBack;
	private TextView tvTitle;

	private EditText etUserName;
	private EditText etPwd;
	private EditText etRePwd;
	private EditText etEmail;
	private EditText etPhone;
	private Button btnMale;
	private Button btnFemale;
	private Button btnRegister;
	/**
	 * Filled by loginCheck during the background post and read by handler on success to put the
	 * user id and name into the MainJinChat intent.
	 */
	private UserInfo uInfo;
	
	private ReqBakColation reqBakColation = new ReqBakColation();   
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("账号注册");		
	}

	private void initView() {
		etUserName = (EditText) findViewById(R.id.register_etUserName);
		etPwd = (EditText) findViewById(R.id.register_etPwd);
		etRePwd = (EditText) findViewById(R.id.register_etRePwd);
		etEmail = (EditText) findViewById(R.id.register_etEmail);
		etPhone = (EditText) findViewById(R.id.register_etPhone);
		btnMale = (Button) findViewById(R.id.register_btnMale);
		btnMale.setOnClickListener(viewClick);
		btnFemale = (Button) findViewById(R.id.register_btnFemale);
		btnFemale.setOnClickListener(viewClick);
		btnRegister = (Button) findViewById(R.id.register_btnRegister);
		btnRegister.setOnClickListener(viewClick);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在注册...");
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.register_btnMale:
				btnMale.setBackgroundResource(R.drawable.pic_colore_grey_dark);
				btnFemale.setBackgroundResource(R.drawable.btn_grey_selector);
				// Common.USER is shared static state, so a gender chosen earlier still counts
				// here. "0" is sent to the server as man and anything else as woman.
				Common.USER.setGender("0");
				break;
			case R.id.register_btnFemale:
				btnMale.setBackgroundResource(R.drawable.btn_grey_selector);
				btnFemale.setBackgroundResource(R.drawable.pic_colore_grey_dark);
				Common.USER.setGender("1");
				break;
			case R.id.register_btnRegister:
				// Nothing is copied or sent unless every check passes. isOK shows a toast for the
				// first field that fails.
				if (isOK()) {
					setUser();
					register();
				}
				break;
			default:
				break;
			}
		} 
	};
	
	Handler handler = new Handler() { 
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what){
				UIUtil.toastShow(Register.this, "注册成功");
				// The result code is set before finishing so the calling activity can see the
				// registration succeeded.
				Register.this.setResult(PersistenceKey.RESULT_CODE_OK);
				Register.this.finish();
				// MainJinChat opens only when Common.IS_To_Default is set. The flag is set back to
				// true afterwards, so a false value affects only one registration.
				if (Common.IS_To_Default) {
					Intent intent = new Intent();
					intent.putExtra("intent.jinchat.userid.key", uInfo
							.getUserId());
					intent.putExtra("intent.jinchat.username.key", uInfo
							.getUserName());
					intent.setClass(Register.this, MainJinChat.class);
					startActivity(intent);
				}
				Common.IS_To_Default = true;
			} else if (101 == msg.what) {
				// 101 carries the server's own reply text, which is shown as the error.
				UIUtil.toastShow(Register.this, msg.obj.toString());
			} else if (120 == msg.what)
				UIUtil.toastShow(Register.this, "注册失败");
			// The dialog is dismissed for every message, whatever the outcome.
			progressDialog.dismiss();
		} 
	};
	
	private boolean isOK() {
		boolean isOK = false;
		// The checks run in this order and stop at the first failure. Empty-field checks use
		// StringUtil.trimSpace, so a name made only of spaces counts as empty.
		if (StringUtil.trimSpace(etUserName.getText().toString()).equals(""))
			UIUtil.toastShow(Register.this, "请填写账号");
		else if (StringUtil.trimSpace(etPwd.getText().toString()).equals(""))
			UIUtil.toastShow(Register.this, "请设置密码");
		else if (StringUtil.trimSpace(etRePwd.getText().toString()).equals(""))
			UIUtil.toastShow(Register.this, "请再输一次密码");
		else if (etPwd.getText().toString().length() < 6
				|| etRePwd.getText().toString().length() < 6)
			UIUtil.toastShow(Register.this, "密码必须大于5位");
		else if (!etPwd.getText().toString().equals(
				etRePwd.getText().toString()))
			UIUtil.toastShow(Register.this, "两次输入的密码不一致");
		else if (StringUtil.trimSpace(etEmail.getText().toString()).equals(""))
			UIUtil.toastShow(Register.this, "请填写电子邮箱");
		else if (!StringUtil.isEmail(etEmail.getText().toString()))
			UIUtil.toastShow(Register.this, "请填写正确的邮箱地址");
		else if (!StringUtil.isPhoneNum(etPhone.getText().toString()))
			UIUtil.toastShow(Register.this, "请填写正确的手机号");
		else if (Common.USER.getGender() == null
				|| Common.USER.getGender().equals(""))
			UIUtil.toastShow(Register.this, "请选择性别");
		else
			isOK = true;
		return isOK;
	}
	
	/**
	 * getPostParameters reads these Common.USER fields, so this must run before register.
	 */
	private void setUser() {
		Common.USER.setUserName(etUserName.getText().toString());
		Common.USER.setPassword(etPwd.getText().toString());
		Common.USER.setRePassword(etRePwd.getText().toString());
		Common.USER.setEmail(etEmail.getText().toString());
		Common.USER.setPhone(etPhone.getText().toString());
	}
	
	public void register() {
		progressDialog.show();
		TaskUtil.submit(new registerThread());
	}
	
	/**
	 * Logs in on the connection from the SE singleton with resource "jinBlog" and announces an
	 * available presence only if it is authenticated.
	 */
	public int loginOpenfire(String openfireUser,String openfirePwd){
		try {
			int res = 0;
			XMPPConnection con = SE.getInstance().getCon(ReqBakColation.CHECK_URL, ReqBakColation.CHECK_PORT);
	        con.login(openfireUser, openfirePwd,"jinBlog");
	        if(con.isAuthenticated()){
	        	Presence presence = new Presence(Presence.Type.available);
	            con.sendPacket(presence);
	            res = SUCCESS_LOGIN_MESSAGE;
	        }else{
	            res = ERROR_LOGIN_MESSAGE;
	        }
	        return res;
	        
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Any exception gives 3, the same value as ERROR_LOGIN_MESSAGE.
		return 3;
	}
	
	public int loginCheck(String txtUname,String txtUpw){
		int res = 0;
		// Both values are passed through Uri.encode so spaces and symbols do not break the query
		// string.
		String formaturl = String.format("http://news.portal.example/js/page/ajax.aspx?action=JinBlogLogin1&username=%1$s&password=%2$s",android.net.Uri.encode(txtUname),android.net.Uri.encode(txtUpw));
		String resHttpURL = HttpUtil.connServerForResult(formaturl);
		uInfo = JasonParser.parseJsonUserInfo(resHttpURL);
		
		// Login counts as successful only if the parsed user id is positive and the message
		// contains the success text.
		if (uInfo.getUserId()>0 && uInfo.getMessage().indexOf("成功")>=0) {
			int uid = uInfo.getUserId();
			String resURL = "http://wap.portal.example/wap/blog/discount/getdiscountlist.ashx?spage=userinfo&userid="+uid;
			JcContactEntity contactInfo = JasonParser.parseJsonContactInfo(resURL);
			//填充用户资料
			uInfo.setPicHeadName(contactInfo.getContactHeadName());
			uInfo.setPicHead(contactInfo.getContactHead());
			uInfo.setSex(contactInfo.getContactSex());
			uInfo.setSign(contactInfo.getContactSign());
			uInfo.setPicTheme(contactInfo.getTheme());
			
			//清除本地旧的用户资料
			DBChatManager localDB = new DBChatManager(getApplicationContext());
			// Any local user record is deleted before the new one is added, so the table holds
			// only the current user.
			int localcount = localDB.GetUserInfoCount();
			if (localcount>0) {
				localDB.deleteUserInfo();
			}
			//登录成功保存在本地数据库
			localDB.addUserInfo(uInfo);
			
			//加载好友列表
			String resfURL = "http://wap.portal.example/wap/ChatHandler.ashx?rpage=friendlist&uid="+uid;
			List<JcContactEntity> contactList = JasonParser.parseJsonContactList(resfURL);
			// A friend already stored with a positive id is updated only when its head value
			// differs. An unknown friend has its full profile fetched, is tagged with this user's
			// id and is added.
			for (JcContactEntity info : contactList) {
				int localuid = info.getContactId();
				JcContactEntity localinfo = localDB.queryFriendInfo(localuid);
				if (localinfo != null && localinfo.getContactId()>0){
					//判断头像是否更新
					if (!info.getContactHead().equals(localinfo.getContactHead())) {
						localDB.UpdateFriendInfo(info);
					}
				} else {
					String contactURL = "http://wap.portal.example/wap/blog/discount/getdiscountlist.ashx?spage=userinfo&userid="+localuid;
					localinfo = JasonParser.parseJsonContactInfo(contactURL);
					localinfo.setLocalUserID(uid);
					localDB.addFriendsInfo(localinfo);
				}
			}
			// On success the result is whatever the XMPP login returns.
			return loginOpenfire(uInfo.getUserName(),uInfo.getVector()); 
		} else {
			// On failure the result is 0 if either input was empty, otherwise 1.
			if ("".equals(txtUname) || "".equals(txtUpw)) {
				res = 0;
			} else {
				res = 1;
			}
		}
		return res;
	}
	
	class registerThread implements Runnable {
		@Override
		public void run() {
			postRegister();
		}
	}
	
	private void postRegister() {
		// This runs from the TaskUtil task and reports back only through handler messages: 120 for
		// no reply, 110 for success, 101 for any other reply.
		String postResult = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(this, R.string.post_register),
				getPostParameters(), this);
		if (postResult==null || postResult.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		} else if (StringUtil.containsAny(postResult, "注册成功")) {
			// The login, the credential save and the must-login flag all finish before 110 is
			// sent, so uInfo is filled by the time handler reads it.
			loginCheck(etUserName.getText().toString(),etPwd.getText().toString());
			Common.saveUser(Register.this, etUserName.getText().toString(),
					etPwd.getText().toString());
			Common.setIsMustLoginAsTrue();
			Message m = handler.obtainMessage(110);
			handler.sendMessage(m);
		} else {
			Message m = handler.obtainMessage(101, postResult);
			handler.sendMessage(m);
		}
	}

	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("UserName", Common.USER
				.getUserName()));
		parameters.add(new BasicNameValuePair("PassWord", Common.USER
				.getPassword()));
		parameters.add(new BasicNameValuePair("RePassWord", Common.USER
				.getRePassword()));
		parameters.add(new BasicNameValuePair("tel", Common.USER.getPhone()));
		parameters.add(new BasicNameValuePair("Email", Common.USER.getEmail()));
		// Gender "0" is sent as "man" and any other value as "woman". isOK guarantees a value is
		// present.
		if (Common.USER.getGender().equals("0"))
			parameters.add(new BasicNameValuePair("Sex", "man"));
		else
			parameters.add(new BasicNameValuePair("Sex", "woman"));
		return parameters;
	}
	
	private String getUniqueId() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId();
		tmSerial = "";
		androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The Android ID's hash forms the high 64 bits, and the device ID's hash shifted left 32
		// and OR'd with the serial's hash forms the low 64 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}
}
