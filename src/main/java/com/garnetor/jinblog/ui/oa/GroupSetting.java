/*
 * Shows the members of one chat group in a grid and lets the user add members, remove them, or
 * leave the group. onCreate reads the group from the Intent, fills the grid and starts a
 * friend-list download. Each network call runs on a worker through TaskUtil and posts a Message
 * back to its own Handler, with what 110 for success and 101 or 120 for failure, so the UI changes
 * on the main thread. The handlers share listGroupUser, progressDialog, tempUserName and
 * delMessage. The screen closes with a result Intent built in back(), or through a successful
 * exit.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.adapter.GroupUserListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.PersistenceKey;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.entity.GroupUser;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.jinblog.R;
import com.garnetor.service.SE;
import com.garnetor.tools.JasonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSetting extends Activity {
	private LinearLayout btnBack;
	private TextView tvTitle;
	private GridView gvUsers;
	private Button btnExit;
	GroupUserListAdapter adapter;
	private ReqBakColation reqBakColation = new ReqBakColation();
	ProgressDialog progressDialog = null;
	/**
	 * Replaced on the friend-list worker thread; setIsGroupUser marks which of these contacts are
	 * already in the group.
	 */
	public List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();// 好友列表
	/**
	 * Name of the member whose delete request is pending; handler2 reads it when the reply
	 * arrives, so it holds only the latest request's name.
	 */
	private String tempUserName ="";
	public int groupId;
	/**
	 * 1 means the current user hosts the group, which adds the second placeholder tile and the
	 * quit_room broadcast; -1 when the extra is missing.
	 */
	public int isHost;
	/**
	 * Deleted names joined with "、", each followed by one, e.g. "A、B、"; back() trims the last
	 * separator and adds the suffix.
	 */
	private String delMessage ="";
	private String addMessage ="";
	/**
	 * Returned to the caller under "delName" so it can match removed users by name.
	 */
	private List<String> delUserNames = new ArrayList<String>();
	public boolean isDel = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before createList because it supplies listGroupUser, and initView
		// before getFriend because it creates progressDialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting);
		initData();
		initTitleBar();
		initView();
		createList();
		getFriend();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the chosen names; the join notice is broadcast to the current members
		// before the list reloads from the server.
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {
			addMessage=data.getStringExtra("friendsName");
			addMessage=addMessage +" 加入该群";
			sendDelMessage(addMessage);
			getGroupUser();
		}

	}

	private void initData() {
		// The caller's list is used directly, and addUser appends placeholder tiles to it.
		listGroupUser = (List<GroupUser>) getIntent().getSerializableExtra("groupUser");
		groupId = getIntent().getIntExtra("groupId", -1);
		isHost = getIntent().getIntExtra("isHost", -1);
		// Calling finish() does not end onCreate, so the remaining setup steps still run with
		// groupId -1.
		if (groupId == -1) {
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		}
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("群设置");
	}

	private void initView() {
		btnExit = (Button) findViewById(R.id.groupSetting_btnExit);
		btnExit.setOnClickListener(viewClick);
		gvUsers = (GridView) findViewById(R.id.groupSetting_gvUsers);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * Appends a kind 1 tile always and a kind 2 tile only for the host, e.g. 3 members give 5
	 * tiles for the host. It runs again after each refresh, which clears the list first, so the
	 * tiles are not duplicated.
	 */
	private void createList() {
		addUser(1);
		if (isHost == 1) {
			addUser(2);
		}
		adapter = new GroupUserListAdapter(this, listGroupUser);
		gvUsers.setAdapter(adapter);
	}

	private void addUser(int kind) {
		// Ids of -1 and an empty name mark a tile that is not a real member; real members get kind
		// 0 in postGetGroupUser.
		GroupUser groupUser = new GroupUser();
		groupUser.setUserId(-1);
		groupUser.setEmployeeId(-1);
		groupUser.setUserName("");
		groupUser.setKind(kind);
		listGroupUser.add(groupUser);
	}

	private void getFriend() {
		// handler1 dismisses the dialog whether the download succeeds or fails.
		progressDialog.setMessage("正在获取数据...");
		TaskUtil.submit(new getFriendThread());
		progressDialog.show();
	}

	class getFriendThread implements Runnable {

		@Override
		public void run() {
			getFriendList();
		}
	}

	private void getFriendList() {
		String resURL = "http://chat.example/wap/ChatHandler.ashx?rpage=friendlist&uid=" + Common.USER.getId();
		String response = reqBakColation.readContentFromGet(resURL, this);
		// A null or empty reply counts as failure and is reported with code 101.
		if (response != null && !response.equalsIgnoreCase("")) {
			contactList = JasonParser.parseJsonContactList(resURL);
			Message m = handler1.obtainMessage(110);
			handler1.sendMessage(m);
		} else {
			Message m = handler1.obtainMessage(101);
			handler1.sendMessage(m);
		}
	}

	Handler handler1 = new Handler() {

		public void handleMessage(final Message msg) {
			if (110 == msg.what) {
			} else if (101 == msg.what) {
				UIUtil.toastShow(GroupSetting.this, "好友列表获取失败");
			}
			progressDialog.dismiss();
		}
	};

	private void getGroupUser() {
		progressDialog.setMessage("正在获取数据...");
		progressDialog.show();
		TaskUtil.submit(new GetGroupUserThread());
	}

	class GetGroupUserThread implements Runnable {
		public void run() {
			postGetGroupUser();
		}
	}

	/**
	 * Runs on a worker thread and builds a fresh list, leaving listGroupUser to be changed only by
	 * handler on the main thread. Errcode1 200 means success; any other code, a parse error or an
	 * empty reply sends 120.
	 */
	private void postGetGroupUser() {
		List<GroupUser> newList = new ArrayList<GroupUser>();
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_group_user_list), getPostParameters(), this);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj != null && obj.getInt("Errcode1") == 200) {
					JSONArray array = obj.getJSONArray("Datalist");
					for (int i = 0; i < array.length(); i++) {
						GroupUser groupUser = new GroupUser();
						groupUser.setUserId(array.getJSONObject(i).getInt("UserID"));
						groupUser.setEmployeeId(array.getJSONObject(i).getInt("EmployeeID"));
						groupUser.setUserName(array.getJSONObject(i).getString("Name"));
						groupUser.setPhotoUrl(array.getJSONObject(i).getString("Headpic"));
						groupUser.setKind(0);
						newList.add(groupUser);
					}
					Message m = handler.obtainMessage(110, newList);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(120);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(final Message msg) {
			// On success the contents are replaced in place and the tiles rebuilt; on failure the
			// screen closes.
			progressDialog.dismiss();
			if (110 == msg.what) {
				listGroupUser.clear();
				listGroupUser.addAll((List<GroupUser>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				UIUtil.toastShow(GroupSetting.this, "群成员获取失败");
				GroupSetting.this.finish();
			}
		}
	};

	/**
	 * Credentials from Common.USER plus the group id; getPostParameters2 and getPostParameters3
	 * add ExitUserID to the same four fields.
	 */
	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("UserID", Common.USER.getId()));
		parameters.add(new BasicNameValuePair("UserName", Common.USER.getUserName()));
		parameters.add(new BasicNameValuePair("PassWord", Common.USER.getRePassword()));
		parameters.add(new BasicNameValuePair("Gid", groupId + ""));
		return parameters;
	}

	/**
	 * Only one delete should be pending at a time, since tempUserName and the dialog are shared.
	 */
	public void delGroupUser(int eitUserID, String userName) {
		tempUserName = userName;
		progressDialog.setMessage("正在删除" + userName + "...");
		progressDialog.show();
		TaskUtil.submit(new DelGroupUserThread(eitUserID));
	}

	class DelGroupUserThread implements Runnable {
		int eitUserID;

		public DelGroupUserThread(int eitUserID) {
			this.eitUserID = eitUserID;
		}

		public void run() {
			postDelGroupUser(eitUserID);
		}
	}

	private void postDelGroupUser(int eitUserID) {
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_del_friend_from_group), getPostParameters2(eitUserID), this);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj != null && obj.getInt("Errcode1") == 200) {
					Message m = handler2.obtainMessage(110, response);
					handler2.sendMessage(m);
				} else {
					Message m = handler2.obtainMessage(120);
					handler2.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler2.obtainMessage(120);
				handler2.sendMessage(m);
			}
		} else {
			Message m = handler2.obtainMessage(120);
			handler2.sendMessage(m);
		}
	}

	Handler handler2 = new Handler() {

		public void handleMessage(final Message msg) {
			progressDialog.dismiss();
			// A successful delete records the name and reloads the members, e.g. removing A then B
			// leaves delMessage "A、B、". A failure closes the screen, dropping names gathered so
			// far.
			if (110 == msg.what) {
				UIUtil.toastShow(GroupSetting.this, "群成员删除成功");
				delMessage += tempUserName + "、";
				delUserNames.add(tempUserName);
				getGroupUser();
			} else if (120 == msg.what) {
				UIUtil.toastShow(GroupSetting.this, "群成员删除失败");
				GroupSetting.this.finish();
			}
		}
	};

	private List<NameValuePair> getPostParameters2(int eitUserID) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("UserID", Common.USER.getId()));
		parameters.add(new BasicNameValuePair("UserName", Common.USER.getUserName()));
		parameters.add(new BasicNameValuePair("PassWord", Common.USER.getRePassword()));
		parameters.add(new BasicNameValuePair("Gid", groupId + ""));
		parameters.add(new BasicNameValuePair("ExitUserID", eitUserID + ""));
		return parameters;
	}

	/**
	 * The argument is sent as ExitUserID by getPostParameters3, while Gid still comes from the
	 * groupId field.
	 */
	public void exitGroup(int groupID) {
		progressDialog.setMessage("正在删除并退出...");
		progressDialog.show();
		TaskUtil.submit(new ExitGroupThread(groupID));
	}

	class ExitGroupThread implements Runnable {
		int groupID;

		public ExitGroupThread(int groupID) {
			this.groupID = groupID;
		}

		public void run() {
			postExitGroup(groupID);
		}
	}

	private void postExitGroup(int groupID) {
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this, R.string.post_exit_group), getPostParameters3(groupID), this);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj != null && obj.getInt("Errcode1") == 200) {
					Message m = handler3.obtainMessage(110, response);
					handler3.sendMessage(m);
				} else {
					Message m = handler3.obtainMessage(120);
					handler3.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler3.obtainMessage(120);
				handler3.sendMessage(m);
			}
		} else {
			Message m = handler3.obtainMessage(120);
			handler3.sendMessage(m);
		}
	}

	Handler handler3 = new Handler() {

		public void handleMessage(final Message msg) {
			progressDialog.dismiss();
			// sendQuitRoomMessage loops over listGroupUser, so it must run before the list is
			// cleared. RESULT_CODE_TEMP lets the caller tell a completed exit from a normal return
			// through back().
			if (110 == msg.what) {
				sendQuitRoomMessage();
				listGroupUser.clear();
				UIUtil.toastShow(GroupSetting.this, "删除并退出成功");
				setResult(PersistenceKey.RESULT_CODE_TEMP);
				GroupSetting.this.finish();
			} else if (120 == msg.what) {
				UIUtil.toastShow(GroupSetting.this, "删除并退出失败");
			}
		}
	};

	private List<NameValuePair> getPostParameters3(int eitUserID) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("UserID", Common.USER.getId()));
		parameters.add(new BasicNameValuePair("UserName", Common.USER.getUserName()));
		parameters.add(new BasicNameValuePair("PassWord", Common.USER.getRePassword()));
		parameters.add(new BasicNameValuePair("Gid", groupId + ""));
		parameters.add(new BasicNameValuePair("ExitUserID", eitUserID + ""));
		return parameters;
	}

	/**
	 * Shared by the title-bar back button and the exit button.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				GroupSetting.this.back();
				break;
			case R.id.groupSetting_btnExit:
				exitGroup(groupId);
				break;

			default:
				break;
			}
		}
	};

	private List<GroupUser> listGroupUser;

	/**
	 * A contact is marked true and the scan stops on the first member whose user id equals its
	 * contact id. Each mismatch before that sets false, so unmatched contacts end false, but an
	 * empty member list leaves every flag unchanged.
	 */
	public void setIsGroupUser() {
		for (int i = 0; i < contactList.size(); i++) {
			for (int j = 0; j < listGroupUser.size(); j++) {
				if (contactList.get(i).getContactId() == listGroupUser.get(j).getUserId()) {
					contactList.get(i).setIsGroupUser(true);
					break;
				} else {
					contactList.get(i).setIsGroupUser(false);
				}
			}
		}
	}

	// 获取物理键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() has already called finish(), so the key is not passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GroupSetting.this.back();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Trimming only when something was deleted keeps an empty delMessage empty for the caller.
		if (!delMessage.equals("")) {
			delMessage = StringUtil.trimLastChar(delMessage);
			delMessage += " 已退出群";
		}

		Intent intent = new Intent();
		// The cast holds for the ArrayList supplied by initData or the Intent; the caller reads
		// the list with its placeholder tiles still in it.
		intent.putExtra("listGroupUser", (Serializable) listGroupUser);
		intent.putExtra("delMessage", delMessage);
		intent.putExtra("delName", (Serializable) delUserNames);
		setResult(PersistenceKey.RESULT_CODE_OK, intent);
		finish();
	}

	/** 发送删除群成员消息 */
	private void sendDelMessage(String messageName) {
		try {
			JSONObject messageObj = new JSONObject();
			messageObj.put("Type", "room_Del");
			messageObj.put("GroupId", String.valueOf(groupId));
			messageObj.put("Message", messageName);
			String message = messageObj.toString();
			for (int i = 0; i < listGroupUser.size(); i++) {
				sendChatMessage(message, listGroupUser.get(i).getUserName());
			}
			appMess(message, true);
		} catch (Exception err) {
			err.printStackTrace();
			UIUtil.toastShow(this, "发送信息出错");
		}
	}

	/** 退出群消息 */
	private void sendQuitRoomMessage() {
		// Copied into a local that shadows the field; only a host (value 1) broadcasts quit_room.
		int isHost = this.isHost;
		try {
			if (isHost == 1) {
				// Built by hand with the same Type, GroupId and Message keys that appMess parses,
				// with an empty Message.
				String message = "{\"Type\":\"quit_room\",\"GroupId\":\"" + groupId + "\",\"Message\":\"\"}";
				for (int i = 0; i < listGroupUser.size(); i++) {
					sendChatMessage(message, listGroupUser.get(i).getUserName());
				}
				appMess(message, true);
			}
		} catch (Exception err) {
			err.printStackTrace();
			UIUtil.toastShow(this, "发送信息出错");
		}

	}

	/** 发送消息 */
	private void sendChatMessage(String message, String toUser) throws Exception {
		// Entries whose name equals the current user are skipped, so the sender does not message
		// itself.
		if (!Common.USER.getUserName().equals(toUser)) {
			// The recipient address is set on the shared SE instance and read back before the chat
			// is created.
			SE.getInstance().setCu(toUser + ReqBakColation.CHECK_YU);
			String cu = SE.getInstance().getCu();
			XMPPConnection con = SE.getInstance().getCon();
			Chat chat = con.getChatManager().createChat(cu, null);
			chat.sendMessage(message);
		}
	}

	/**
	 * Parses the JSON it was given to read Type and Message, then stores the message for the group
	 * as sent and read, with an empty recipient. A parse error is printed and nothing is stored;
	 * the isMe argument is not read.
	 */
	public void appMess(String mess, boolean isMe) {
		try {
			ChatCache chatCache = new ChatCache();
			ChatUserMsg chatUserMsg = new ChatUserMsg();
			JSONObject obj = new JSONObject(mess);
			chatUserMsg.setType(obj.getString("Type"));
			chatUserMsg.setMessage(obj.getString("Message"));
			chatUserMsg.setUserId(Common.USER.getUserName());
			chatUserMsg.setToUserId("");
			chatUserMsg.setIsSend(1);
			chatUserMsg.setIsRead(1);
			chatUserMsg.setTime(Common.getTimeNow());
			chatUserMsg.setGroupId(groupId);
			chatCache.setGroupChat(chatUserMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
