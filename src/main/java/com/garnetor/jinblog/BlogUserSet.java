/*
 * Shows a grid of blog-post users and loads the current user's friend list. onCreate sets up the
 * title bar, the grid and a spinner dialog, seeds the grid with two placeholder entries, then
 * starts the friend fetch. getFriend shows the dialog and submits getFriendThread to TaskUtil. Its
 * run does the HTTP GET and posts code 110 or 101 to handler1, which shows a toast on failure and
 * dismisses the dialog for either code. onActivityResult replaces the grid's users with the
 * friends passed back under "friend". contactList and listGroupUser are shared by the fetch,
 * setIsGroupUser and the adapter.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.adapter.BlogUserListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.GroupUser;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.tools.JasonParser;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.List;

public class BlogUserSet extends Activity{

	/**
	 * Performs the GET in getFriendList.
	 */
	private ReqBakColation reqBakColation = new ReqBakColation();

	/**
	 * Created in initView, so initView must run before getFriend, which sets its message and shows
	 * it.
	 */
	private ProgressDialog progressDialog = null;
	private BlogUserListAdapter adapter;
	private LinearLayout btnBack;
	private TextView tvTitle;

	private GridView gvUsers;
	/**
	 * Replaced as a whole by getFriendList and read by setIsGroupUser.
	 */
	public List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();
	/**
	 * Backing list of the grid adapter; createList appends two placeholder entries to whatever it
	 * already holds.
	 */
	private List<GroupUser> listGroupUser = new ArrayList<GroupUser>();
	

	public int groupId;
	public int isHost;


	public boolean isDel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting);

		// The order matters: initView finds gvUsers and creates the dialog, and createList and
		// getFriend both depend on them.
		initTitleBar();
		initView();
		createList();
		getFriend();
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("帖子用户设置");

	}

	private void initView() {
		gvUsers = (GridView) findViewById(R.id.groupSetting_gvUsers);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	}

	View.OnClickListener viewClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {

			default:
				break;
			}
		}
	};


	/**
	 * Appends placeholders of kind 1 and 2, then binds a new adapter. With 3 friends already in
	 * the list, the grid shows 5 entries. Each call adds two more placeholders unless the list is
	 * cleared first.
	 */
	private void createList() {
		addUser(1);
		addUser(2);
		adapter = new BlogUserListAdapter(this, listGroupUser);
		gvUsers.setAdapter(adapter);
	}


	/**
	 * For each contact, scans listGroupUser until a userId equals the contactId, sets the flag
	 * true and stops. Each earlier mismatch sets the flag false. Example: contact 7 against users
	 * [-1, 7] gives false, then true. If listGroupUser is empty, the flag is left untouched.
	 */
	public void setIsGroupUser() {
		for (int i = 0; i < contactList.size(); i++) {
			for (int j = 0; j < listGroupUser.size(); j++) {
				if (contactList.get(i).getContactId() == listGroupUser.get(j)
						.getUserId()) {
					contactList.get(i).setIsGroupUser(true);
					break;
				} else
					contactList.get(i).setIsGroupUser(false);
			}
		}
	}

	/**
	 * Placeholder entries carry user and employee ids of -1 and an empty name; only the kind
	 * differs.
	 */
	private void addUser(int kind) {
		GroupUser groupUser = new GroupUser();
		groupUser.setUserId(-1);
		groupUser.setEmployeeId(-1);
		groupUser.setUserName("");
		groupUser.setKind(kind);
		listGroupUser.add(groupUser);
	}

	private void getFriend() {
		progressDialog.setMessage("正在获取数据...");
		// The dialog is shown after submitting, and handler1 dismisses it when either result code
		// arrives.
		TaskUtil.submit(new getFriendThread());
		progressDialog.show();
	}

	class getFriendThread implements Runnable {

		public void run() {
			getFriendList();
		}
	}
	private void getFriendList() {
		String resURL = "http://news.chat.example/wap/ChatHandler.ashx?rpage=friendlist&uid="
				+ Common.USER.getId();
		String rsList = reqBakColation.readContentFromGet(resURL,
				BlogUserSet.this);
		// Only a non-null, non-empty response counts as success; otherwise code 101 is posted.
		if (rsList != null && !rsList.equalsIgnoreCase("")) {
			contactList = JasonParser.parseJsonContactList(resURL);
			// 正常获取数据
			Message m = handler1.obtainMessage(110);
			handler1.sendMessage(m);
		} else {
			// 获取数据失败
			Message m = handler1.obtainMessage(101);
			handler1.sendMessage(m);
		}
	}
	/**
	 * Created on the activity's thread, so handleMessage runs on the UI thread where the dialog
	 * and toast can be touched.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {

			} else if (101 == msg.what) {
				UIUtil.toastShow(BlogUserSet.this, "好友列表获取失败");
			}
			progressDialog.dismiss();
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the current user list unchanged.
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {
			listGroupUser.clear();

			// 取得传递过来的好友列表
			@SuppressWarnings("unchecked")
			List<JcContactEntity> contactLists = (List<JcContactEntity>) data
					.getSerializableExtra("friend");
			if (contactLists != null) {
				for (int i = 0; i < contactLists.size(); i++) {
					GroupUser u = new GroupUser();
					// Friend entries use kind 0 and employee id 0, which keeps them apart from the
					// placeholders' kinds 1 and 2 and ids of -1.
					u.setUserId(contactLists.get(i).getLocalUserID());
					u.setKind(0);
					u.setUserName(contactLists.get(i).getContactName());
					u.setPhotoUrl(contactLists.get(i).getContactHead());
					u.setEmployeeId(0);
					listGroupUser.add(u);
				}
				// Appends the two placeholders after the friends and rebinds the grid.
				createList();
			}
		}
	}


}
