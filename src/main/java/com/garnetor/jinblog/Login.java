/*
 * Login screen whose button handlers pass the typed account and password to LoadingActivity, close
 * the screen, or open the password recovery page in a browser; the static instance lets
 * LoadingActivity finish this screen and show error dialogs over it.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 类说明
 * 1.用户登陆类
 * 2.用于校验用户和密码，及直接从金信呼进入聊天系统
 */
public class Login extends Activity {
	/**
	 * 帐号
	 */
	private EditText mUser;
	/**
	 * 密码
	 */
	private EditText mPassword;
    /**
     * Set in onCreate; LoadingActivity relies on it being non-null.
     */
    public static Login instance = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
        instance = this;

		mUser = (EditText) findViewById(R.id.login_user_edit);
		mPassword = (EditText) findViewById(R.id.login_passwd_edit);
	}

	/**
	 * 登陆系统
	 * @param v
	 */
	public void login_mainweixin(View v) {
		// 获取用户帐号
		String txtUname = mUser.getText().toString();
		String txtUpw = mPassword.getText().toString();

		Intent localIntent = new Intent();

		// Keys must match what LoadingActivity reads; the values are sent unchecked, even when
		// empty.
		localIntent.putExtra("intent.jinchat.txtuname.key",txtUname);
		localIntent.putExtra("intent.jinchat.txtupw.key",txtUpw);
		localIntent.setClass(Login.this, LoadingActivity.class);
		Login.this.startActivity(localIntent);
	}

	/**
	 * 退出
	 * @param v
	 */
	public void login_back(View v) {
		finish();
	}

	/**
	 * 密码找回
	 * @param v
	 */ 
	public void login_findpw(View v) { 
		Uri uri = Uri.parse("http://jy.portal.example/repwd.aspx");
		// ACTION_VIEW with a web URI lets the system choose a browser.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		startActivity(intent);
	}
}
