/*
 * Lets the user sign in to the OA module of the company whose id (cid) came in the launching
 * intent. onCreate reads the extras and the locally stored user name, then wires the login button
 * and prepares a spinner dialog. On click, a non-blank password starts a background GET with user
 * id, user name, password and cid. The JSON reply is parsed on that worker, and the result goes
 * back to the main-thread handler as a message code. On success the parsed OAUserInfo is stored on
 * Common.USER and OAMainActivity opens with the same cid and cName.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.OAUserInfo;
import com.garnetor.jinblog.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OA登录
 * 
 */
public class OALogin extends Activity {

	/**
	 * Company name from the "cName" extra; it is not used here except to pass it on to
	 * OAMainActivity after a successful login.
	 */
	private String cName;
	/**
	 * Company id from the "cid" extra, or -1 when the extra is absent; it is the last argument of
	 * the login URL.
	 */
	private int cid;
	private Button btnLogin;
	private EditText etPassword;
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Read from the local database in initData and URL-encoded into the login request next to the
	 * password.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_login);
		initData();
		initView();
	}

	/**
	 * Created on the main thread, so handleMessage runs there even though postOALogin sends from a
	 * worker. The dialog is dismissed first for every code: 110 is success, 101 carries the
	 * server's "Msg" text in obj, and 120 covers an empty reply or unparsable JSON.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (110 == msg.what) {
				UIUtil.toastShow(OALogin.this, "登录成功");
				Intent intent = new Intent(OALogin.this, OAMainActivity.class);
				intent.putExtra("cid", cid);
				intent.putExtra("cName", cName);
				startActivity(intent);
				// Finishing removes the login form, so Back from OAMainActivity does not return to
				// it.
				finish();
			} else if (101 == msg.what) {
				UIUtil.toastShow(OALogin.this, msg.obj.toString());
			} else if (120 == msg.what) {
				UIUtil.toastShow(OALogin.this, "登录失败");
			}
		}
	};

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.oaLogin_btnLogin:
				// isOK shows its own toast for a blank password, so a failed check needs no
				// further handling here.
				if (isOK())
					oaLogin();
				break;
			}
		}
	};

	private void initData() {
		cid = getIntent().getIntExtra("cid", -1);
		cName = getIntent().getStringExtra("cName");

		DBChatManager localUDB = new DBChatManager(getApplicationContext());
		userName = localUDB.queryUserInfo().getUserName();
		if (cid == -1) {
			UIUtil.toastShow(this, "参数获取失败");
			// finish() only schedules teardown, so onCreate still goes on to initView after this
			// toast.
			finish();
		}
	}

	private void initView() {
		btnLogin = (Button) this.findViewById(R.id.oaLogin_btnLogin);
		btnLogin.setOnClickListener(viewClick);
		etPassword = (EditText) this.findViewById(R.id.oaLogin_etPassword);
		// 加载ProgressDialog进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		progressDialog.setMessage("正在登录...");
	}

	public void oaLogin() {
		// The dialog is shown on the main thread before the task is queued; whichever code the
		// handler receives, it dismisses the dialog.
		progressDialog.show();
		TaskUtil.submit(new OALoginThread());
	}

	class OALoginThread implements Runnable {
		@Override
		public void run() {
			postOALogin();
		}
	}

	private void postOALogin() {
		// Runs on the worker thread and reads the EditText there. Uri.encode keeps spaces or '&'
		// in the name or password from splitting the query string. The argument order must match
		// the placeholders of the get_oa_login string resource.
		String strRet = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_oa_login, Common.USER.getId(), android.net.Uri.encode(userName), android.net.Uri.encode(etPassword.getText().toString()),cid), this);

		// A null or empty body is reported as the generic failure 120.
		if (strRet == null || strRet.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		} else {

			try {
				JSONObject jsonObj = new JSONObject(strRet);
				int state = jsonObj.getInt("Errcode1");
				// An Errcode1 of 0 means success for this call, while the public-file screens
				// treat 200 as success.
				if (state == 0) {
					OAUserInfo oAUserInfo = new OAUserInfo();
					JSONObject oaInfoObj = jsonObj.getJSONObject("Datalist");
					oAUserInfo.setCompanyId(oaInfoObj.getInt("CompanyID"));
					// Keys must match the reply exactly. A missing key makes getInt or getString
					// throw JSONException, which ends in the 120 branch, and no OAUserInfo is
					// stored.
					oAUserInfo.setDepartmentId(oaInfoObj.getInt("DeparmentiD"));
					oAUserInfo.setOaUserGender(oaInfoObj.getInt("Sex"));
					oAUserInfo.setOaUserId(oaInfoObj.getInt("ID"));
					oAUserInfo.setOaUserName(oaInfoObj.getString("EmployeeName"));
					oAUserInfo.setPositionId(oaInfoObj.getInt("Positionid"));
					oAUserInfo.setOaPhotoURL(oaInfoObj.getString("Portrait"));
					oAUserInfo.setHid(oaInfoObj.getInt("HID"));
					// Stored before the success message is sent, so it is already set when
					// OAMainActivity starts.
					Common.USER.setOAUserInfo(oAUserInfo);
					Message m = handler.obtainMessage(110, strRet);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(101, jsonObj.getString("Msg"));
					handler.sendMessage(m);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
		}
	}

	// 调用API参数
	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("Uid", Common.USER.getId()));
		postParameters.add(new BasicNameValuePair("UserName", userName));
		postParameters.add(new BasicNameValuePair("password", etPassword.getText().toString()));
		postParameters.add(new BasicNameValuePair("Cid", cid + ""));
		return postParameters;
	}

	/**
	 * 验证输入信息
	 * 
	 * @return
	 */
	private boolean isOK() {
		// Only the password is checked, and it is trimmed first, so input made only of spaces
		// counts as empty.
		boolean isOK = true;

		if (StringUtil.trimSpace(etPassword.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请输入密码");
			isOK = false;
		}

		return isOK;
	}
}
