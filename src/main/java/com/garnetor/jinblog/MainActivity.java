/*
 * Entry screen that immediately opens Appstart and finishes itself, ignoring all key presses
 * meanwhile.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 打开金信呼聊天系统
		openNgjb();
	}

	/** 
	 * 说明:禁用返回键
	 * */ 
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false for every key without calling the superclass, so this activity does no key
		// handling of its own.
		boolean localBoolean = false;
		return localBoolean;
	}

	/**
	 * 进入金信呼系统
	 * */
	public void openNgjb() {

		Intent localIntent = new Intent();
		localIntent.setClass(MainActivity.this, Appstart.class);
		MainActivity.this.startActivity(localIntent);

		// Finishing here removes this screen from the back stack, so backing out of Appstart does
		// not return to it.
		finish();
	}
}
