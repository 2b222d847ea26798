/*
 * Lets the user choose who may see a blog post from four options and returns the choice to the
 * calling screen with result code 11. On creation a background task fetches the user's friend list
 * while a spinner shows, and handler1 dismisses the spinner on the UI thread. Public and private
 * return at once. The two "selected" options open BlogUserAdd with the fetched list, then relay
 * its picked ids together with this screen's resultsetlected and state when it returns.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.tools.JasonParser;

import java.io.Serializable;
import java.util.List;

public class BlogRight extends Activity {
	private ImageView iv_rightpublic;
	private ImageView iv_rightprivate;
	private ImageView iv_rightselectedcan;
	private ImageView iv_rightselectednot;
	private String Userlist;
	/**
	 * Sent back as "state": 0 for the "selected can" option and 1 for "selected not"; public and
	 * private return whatever it last held, which is 0 on a fresh screen.
	 */
	private int state;
	/**
	 * Index of the tick image that Setselect shows: 0 public, 1 private, 2 selected can, 3
	 * selected not.
	 */
	private int setlected=0;
	/**
	 * Value returned as "resultsetlected": 0 for public, 2 for private and 1 for either
	 * friend-picking option, so it does not follow setlected's numbering.
	 */
	private int resultsetlected=0;
	private List<JcContactEntity> contactList;
	private ReqBakColation reqBakColation = new ReqBakColation();
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blogright);
		initview();
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The friend list has to arrive before a "selected" option is tapped, because those
		// options pass contactList straight into BlogUserAdd.
		getFriend();
	}

	private void initview() {

		RelativeLayout btn_public = (RelativeLayout) findViewById(R.id.rl_rightpublic);
		btn_public.setOnClickListener(viewclick);

		RelativeLayout btn_private = (RelativeLayout) findViewById(R.id.rl_rightprivate);
		btn_private.setOnClickListener(viewclick);

		RelativeLayout btn_rightselectedcan = (RelativeLayout) findViewById(R.id.rl_rightselectedcan);
		btn_rightselectedcan.setOnClickListener(viewclick);

		RelativeLayout btn_rightselectednot = (RelativeLayout) findViewById(R.id.rl_rightselectednot);
		btn_rightselectednot.setOnClickListener(viewclick);

		iv_rightpublic = (ImageView) findViewById(R.id.iv_rightpublic);
		iv_rightprivate = (ImageView) findViewById(R.id.iv_rightprivate);
		iv_rightselectedcan = (ImageView) findViewById(R.id.iv_rightselectedcan);
		iv_rightselectednot = (ImageView) findViewById(R.id.iv_rightselectednot);
	}
	private void getFriend() {
		progressDialog.setMessage("正在获取数据...");
		// The task runs off the UI thread because readContentFromGet does a network read; the
		// dialog shown next stays up until handler1 receives either outcome.
		TaskUtil.submit(new getFriendThread());
		progressDialog.show();
	}
	class getFriendThread implements Runnable {
		public void run() {
			getFriendList();
		}
	}
	private void getFriendList() {
		String resURL = "http://news.app.example/wap/"
				+ "ChatHandler.ashx?rpage=friendlist&uid="
				+ Common.USER.getId();
		String response = reqBakColation.readContentFromGet(resURL,this);
		if (response == null || response.equalsIgnoreCase("") ) {
			Message m = handler1.obtainMessage(101);
			handler1.sendMessage(m);
		} else {
			contactList = JasonParser.parseJsonContactList(resURL);
			Message m = handler1.obtainMessage(110);
			handler1.sendMessage(m);
		}
	}
	/**
	 * Created on the UI thread as a field, so messages posted from the background task are handled
	 * there; every code, including 110, ends by dismissing the spinner.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				UIUtil.toastShow(BlogRight.this, "好友列表获取失败");
				break;
			case 110:
				break;
			default:
				break;
			}
			progressDialog.dismiss();
		}
	};
	View.OnClickListener viewclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			switch (v.getId()) {
				case R.id.rl_rightpublic:
					setlected = 0;
					resultsetlected=0;
					intent.putExtra("friendidlist", "");
					intent.putExtra("resultsetlected", resultsetlected);
					intent.putExtra("state", state);
					setResult(11, intent);
					finish();
					break;
				case R.id.rl_rightprivate:
					setlected = 1;
					resultsetlected=2;
					intent.putExtra("friendidlist", "");
					intent.putExtra("resultsetlected", resultsetlected);
					intent.putExtra("state", state);
					setResult(11, intent);
					finish();
					break;
				case R.id.rl_rightselectedcan:
					setlected = 2;
					resultsetlected=1;
					state=0;
					intent.putExtra("friendList", (Serializable) contactList);
					intent.setClass(BlogRight.this, BlogUserAdd.class);
					// Request code 101 is matched in onActivityResult, which then closes this
					// screen as well.
					startActivityForResult(intent, 101);
					break;
				case R.id.rl_rightselectednot:
					setlected = 3;
					resultsetlected=1;
					state=1;
					intent.putExtra("friendList", (Serializable) contactList);
					intent.setClass(BlogRight.this, BlogUserAdd.class);
					startActivityForResult(intent, 101);
					break;
			}
			// Runs after every branch, so the tick moves even when finish has just been called for
			// public or private.
			Setselect();
		}
	};

	private void Setselect() {
		switch (setlected) {
			case 0:
				iv_rightpublic.setVisibility(View.VISIBLE);
				iv_rightprivate.setVisibility(View.GONE);
				iv_rightselectedcan.setVisibility(View.GONE);
				iv_rightselectednot.setVisibility(View.GONE);
				break;
			case 1:
				iv_rightpublic.setVisibility(View.GONE);
				iv_rightprivate.setVisibility(View.VISIBLE);
				iv_rightselectedcan.setVisibility(View.GONE);
				iv_rightselectednot.setVisibility(View.GONE);
				break;
			case 2:
				iv_rightpublic.setVisibility(View.GONE);
				iv_rightprivate.setVisibility(View.GONE);
				iv_rightselectedcan.setVisibility(View.VISIBLE);
				iv_rightselectednot.setVisibility(View.GONE);
				break;
			case 3:
				iv_rightpublic.setVisibility(View.GONE);
				iv_rightprivate.setVisibility(View.GONE);
				iv_rightselectedcan.setVisibility(View.GONE);
				iv_rightselectednot.setVisibility(View.VISIBLE);
				break;

		}

	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, such as the picker's back button, skips copying the result, but finish
		// below still runs, so this screen closes without setting a result.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case 101:
					String friendidlist = data.getStringExtra("friendidlist");
					// The picker's own intent, which already holds its "friendidlist", is reused
					// as the result, so the caller gets the ids, the choice and the state
					// together.
					data.putExtra("resultsetlected", resultsetlected);
					data.putExtra("state", state);
					setResult(11, data);
					break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	
}
