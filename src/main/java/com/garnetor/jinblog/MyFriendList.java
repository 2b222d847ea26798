/*
 * Shows the user's friend list and lets them search it and delete friends. On start a cached JSON
 * copy is parsed and shown at once if one exists; otherwise a spinner shows. In both cases a
 * background fetch then replaces the cache and the list. Worker threads never touch views: they
 * post code 110 (success) or 101 (failure) to handlers on the main thread. Deleting a friend sends
 * a server request on a worker, clears local chat history, sends an XMPP notice, and refetches the
 * list when the server answers.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.ContactListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.PinyinComparator;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.service.SE;
import com.garnetor.tools.JasonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;

public class MyFriendList extends Activity {

	private ListView mListView2;
	/**
	 * Entries currently shown; adapter position p maps to index p - 1 because the search header
	 * occupies position 0.
	 */
	private List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();
	/**
	 * Full list from the last parse of cache or server; written on a worker thread and read on the
	 * main thread once message 110 arrives.
	 */
	private List<JcContactEntity> tempListAll = new ArrayList<JcContactEntity>();
	/**
	 * Set in initView; used as the Context for adapters and toasts.
	 */
	public static MyFriendList instance = null;
	private int UserId;
	private WindowManager mWindowManager;
	private SideBar indexBar;
	/**
	 * Floating index letter added to the window in initView and removed in onDestroy.
	 */
	private TextView mDialogText;
	private View head;
	private EditText searchfriend;
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	private ChatCache chatCache = new ChatCache();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_main);
		// Order matters: initView creates progressDialog, which getFriendFromDB may show.
		initData();
		initView();
		getFriendFromDB();

	}

	private void getFriendFromDB() {
		// A cache hit fills the list immediately but still falls through to getFriend, so the
		// server copy replaces it.
		if (chatCache.haveFriendData(Common.USER.getId())) {
			String responsestring = chatCache.getFrendList(Common.USER.getId());
			tempListAll = JasonParser.parseJsonToFriendList(responsestring);
			// Queued rather than called directly, so createList runs after onCreate returns and
			// views are ready.
			Message m = handler.obtainMessage(110);
			handler.sendMessage(m);
		} else {
			progressDialog.show();
		}
		getFriend();
	}

	/**
	 * Built on the main thread, so handleMessage runs there; both codes end by dismissing the
	 * spinner.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				// contactList now refers to the same list object as tempListAll, so the sort in
				// createList reorders both.
				contactList = tempListAll;
				createList();
			} else if (101 == msg.what) {
				UIUtil.toastShow(MyFriendList.instance, "列表获取失败");
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	
	private void createList() {
		Collections.sort(contactList, new PinyinComparator());
		ContactListAdapter adapter = new ContactListAdapter(
				MyFriendList.instance, contactList);
		mListView2.setAdapter(adapter);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the search header
				if (position < 1) {
					return;
				}
				// The header shifts positions by one, e.g. tapping the first friend gives position
				// 1 and reads contactList.get(0).
				int localcontactid = (contactList.get(position - 1))
						.getContactId();
				Intent localIntent = new Intent();
				localIntent.putExtra("intent.jinchat.userid.key", UserId);
				localIntent.putExtra("intent.jinchat.touserid.key",
						localcontactid);
				localIntent.putExtra("isFriend", 1);
				localIntent
						.putExtra("friendPhoto", contactList.get(position - 1)
								.getContactHead());

				localIntent.setClass(MyFriendList.this, ContactInfo.class);
				MyFriendList.this.startActivity(localIntent);
				// Finishing removes this list from the back stack once ContactInfo opens.
				MyFriendList.this.finish();

			}
		});
		mListView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Returning false for the header leaves the long press unconsumed; true consumes
				// it for a real entry.
				if (position < 1) {
					return false;
				}
				dialog(position - 1);
				return true;
			}
		});
		indexBar.setListView(mListView2);
	}

	// 长按删除好友事件
	protected void dialog(int position) {
		// position here is already header-adjusted and indexes contactList directly.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除 " + contactList.get(position).getContactName()
				+ " 吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Server deletion runs on a worker, so the local chat removal and XMPP notice
				// below go ahead without waiting for its result.
				delFriend((contactList.get(position).getContactId()));
				delFriendFromDB(contactList.get(position).getContactName());
				// Stores the recipient address (name plus the CHECK_YU suffix), which sendWord
				// reads and then clears.
				SE.getInstance().setCu(
						contactList.get(position).getContactName()
								+ ReqBakColation.CHECK_YU);
				// 发送openfire消息
				sendWord();
				dialog.dismiss();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	private void initData() {
		Bundle localBundle = getIntent().getExtras();
		// UserId stays 0 when the extra is absent.
		int localgetUID = localBundle.getInt("intent.jinchat.userid.key", 0);
		this.UserId = localgetUID;
	}

	private void initView() {
		instance = this;
		mListView2 = (ListView) findViewById(R.id.contact_list);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.contact_list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// 搜索框
		head = LayoutInflater.from(this)
				.inflate(R.layout.contact_head, null);
		searchfriend = (EditText) head.findViewById(R.id.editText1);
		// Each edit rebuilds the adapter from the filtered list and rebinds the SideBar.
		searchfriend.addTextChangedListener(new TextWatcher() {

			public String keys;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				keys = searchfriend.getText().toString();
				// A blank or whitespace-only query restores the full list.
				if (keys == null || "".equals(keys.trim())) {
					contactList = tempListAll;
				} else{
					contactList = selectList(keys, tempListAll);
				}

				Collections.sort(contactList, new PinyinComparator());

				ContactListAdapter adapter = new ContactListAdapter(
						MyFriendList.instance, contactList);
				mListView2.setAdapter(adapter);
				indexBar.setListView(mListView2);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListView2.addHeaderView(head);
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The overlay can't be touched or focused, so taps pass through to the list beneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在刷新...");
	}

	private List<JcContactEntity> selectList(String keyWord,
			List<JcContactEntity> listAll) {
		// Linear scan that keeps input order; a new list is returned, so filtered results never
		// alias tempListAll.
		List<JcContactEntity> tempList = new ArrayList<JcContactEntity>();
		for (int i = 0 ; i < listAll.size() ; i++){
			if(StringUtil.containsAny(listAll.get(i).getContactName(), keyWord)){
				tempList.add(listAll.get(i));
			}
		}
		return tempList;
	}

	public void btn_go_back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes the overlay that initView added directly to the WindowManager.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	private void getFriend() {
		progressDialog.setMessage("正在获取数据...");
		TaskUtil.submit(new getFriendThread());
	}

	class getFriendThread implements Runnable {

		public getFriendThread() {
		}

		public void run() {
			getFriendList();
		}

	}

	/**
	 * Runs on a TaskUtil worker. A null or empty response posts 101; otherwise it parses, caches
	 * the raw JSON and posts 110.
	 */
	private void getFriendList() {
		String resURL = "http://news.chatsite.example/wap/ChatHandler.ashx?rpage=friendlist&uid="
				+ UserId;
		String response = reqBakColation.readContentFromGet(resURL, this);
		if (response == null || response.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		} else {
			// Assigned on the worker; the main thread reads it only when it handles the 110 posted
			// below.
			tempListAll = JasonParser.parseJsonToFriendList(response);
			chatCache.setFriendList(Common.USER.getId(), response);
			Message m = handler.obtainMessage(110);
			handler.sendMessage(m);
		}
	}

	/**
	 * 发送openfire消息
	 */
	private void sendWord() {
		// Any failure to get the connection or to send is caught and shown as a toast.
		try {
			String cu = SE.getInstance().getCu();
			XMPPConnection con = SE.getInstance().getCon();
			Chat chat = con.getChatManager().createChat(cu, null);
			// JSON payload of type DelFriend carrying the current user's name.
			String message = "{\"Type\":\"DelFriend\",\"Message\":\""
					+ Common.USER.getUserName() + "\"}";
			chat.sendMessage(message);
		} catch (Exception err) {
			err.printStackTrace();
			UIUtil.toastShow(this, "发送信息失败");
		}
		// Cleared even after a failure.
		SE.getInstance().setCu(null);
	}

	private void delFriendFromDB(String toUserName) {
		// Local instance that shadows the field.
		ChatCache chatCache = new ChatCache();
		chatCache.delSomeBodyChat(Common.USER.getUserName(), toUserName);
	}

	/*************** 删除好友 ***************/
	private void delFriend(int i) {
		TaskUtil.submit(new DelFriendThread(i));
	}

	class DelFriendThread implements Runnable {
		private int friendId;

		public DelFriendThread(int i) {
			this.friendId = i;
		}

		public void run() {
			getDelFriend(friendId);
		}

	}

	/**
	 * Runs on a worker. The response body isn't inspected, so any non-empty reply counts as
	 * success (110).
	 */
	private void getDelFriend(int i) {
		String url = ApiUtil.formatUrl(this, R.string.get_del_friend,
				this.UserId, Common.USER.getRePassword(), i);
		String response = reqBakColation.readContentFromGet(url, this);
		if (response == null || response.equalsIgnoreCase("")) {
			Message m = handler1.obtainMessage(101);
			handler1.sendMessage(m);
		} else {
			Message m = handler1.obtainMessage(110);
			handler1.sendMessage(m);
		}
	}

	/**
	 * On success it shows the spinner and refetches, so the deleted friend leaves the list; 101
	 * only shows a toast.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				progressDialog.show();
				getFriend();
				UIUtil.toastShow(MyFriendList.instance, "删除成功");
			} else if (101 == msg.what) {
				UIUtil.toastShow(MyFriendList.instance, "删除失败");
			}

		}
	};
}
