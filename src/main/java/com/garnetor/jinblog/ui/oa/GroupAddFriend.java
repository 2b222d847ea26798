/*
 * Shows the friend list passed in by the previous screen so the user can pick people to add to a
 * group, then posts the choice to the server. onCreate reads the intent extras into tempListAll,
 * builds the views, and shows a sorted adapter. Typing in the search header swaps contactList for
 * a filtered, re-sorted list. The submit button collects the selected ids, checks them, and posts
 * them on a TaskUtil task. The task reports back through handler with code 110 or 120, and on 110
 * the screen returns the joined names with PersistenceKey.RESULT_CODE_OK.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.GroupAddFriendListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.PinyinComparator;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.SideBar;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录-群-增加成员
 */
public class GroupAddFriend extends Activity {

	private EditText searchfriend;
	private ListView mListView2;
	private ProgressDialog progressDialog = null;
	private View head;
	private SideBar indexBar;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	/**
	 * The list currently bound to the adapter: either the same object as tempListAll or a filtered
	 * copy holding the same entity objects, so selection flags set through either one stay on the
	 * entities.
	 */
	public List<JcContactEntity> contactList = new ArrayList<JcContactEntity>();
	private List<JcContactEntity> tempListAll = new ArrayList<JcContactEntity>();
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Ids of the checked contacts joined by "|", rebuilt by getFriendIds on every submit click;
	 * empty when nothing is checked.
	 */
	private String friendsId;
	private String friendsName;
	/**
	 * -1 when the intent did not supply it; initData then finishes the screen and isOK refuses to
	 * submit.
	 */
	private int groupId;
	private int isHost;

	private Button btnSubmit;
	private LinearLayout lltBack;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_add_friend);
		// initData runs first so contactList is filled before createList binds it. Its finish()
		// call does not stop the following setup steps.
		initData();
		initTitleBar();
		initView();
		createList();
	}

	@Override
	protected void onDestroy() {
		if (mWindowManager != null && mDialogText != null) {
			// mDialogText was added straight to the window manager in initView, so it has to be
			// removed here explicitly.
			mWindowManager.removeView(mDialogText);
		}
		super.onDestroy();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mListView2 = (ListView) findViewById(R.id.contact_list);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.contact_list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		head = LayoutInflater.from(this).inflate(R.layout.contact_head, null);
		searchfriend = (EditText) head.findViewById(R.id.editText1);
		searchfriend.addTextChangedListener(new TextWatcher() {

			// Holds the last search text; only this listener reads it.
			public String keys;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				keys = searchfriend.getText().toString();
				if (keys == null || "".equals(keys.trim())) {
					// A blank or whitespace-only query shows the full list again, so sorting below
					// also sorts tempListAll in place.
					contactList = tempListAll;
				} else {
					contactList = selectList(keys, tempListAll);
				}
				Collections.sort(contactList, new PinyinComparator());
				// A new adapter is built on every keystroke, and the SideBar is pointed at the
				// list again so its index matches the new rows.
				GroupAddFriendListAdapter adapter = new GroupAddFriendListAdapter(
						GroupAddFriend.this, contactList);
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
		// The search box lives in a list header, added here before createList sets the first
		// adapter.
		mListView2.addHeaderView(head);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The letter popup is a separate overlay window that cannot be touched or focused, so taps
		// pass through to the list below. The SideBar is given it to show the current index
		// letter.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}

	/**
	 * 获取上一个Activity传递的数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		// The cast is unchecked: the caller must pass a serializable List of JcContactEntity under
		// "friendList".
		tempListAll = (List<JcContactEntity>) getIntent().getSerializableExtra(
				"friendList");
		contactList = tempListAll;
		groupId = getIntent().getIntExtra("groupId", -1);
		isHost = getIntent().getIntExtra("isHost", -1);
		if (groupId == -1) {
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {

		lltBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		lltBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("添加群成员");
		btnSubmit = (Button) findViewById(R.id.titleBar_btnNext);
		btnSubmit.setOnClickListener(viewClick);
	}

	/**
	 * 模糊查询好友
	 * 
	 * @param keyWord
	 * @param listAll
	 * @return
	 */
	private List<JcContactEntity> selectList(String keyWord,
			List<JcContactEntity> listAll) {
		List<JcContactEntity> tempList = new ArrayList<JcContactEntity>();
		for (int i = 0; i < listAll.size(); i++) {
			// Keeps every contact whose name matches keyWord according to StringUtil.containsAny,
			// in the original order; an empty listAll gives an empty result.
			if (StringUtil.containsAny(listAll.get(i).getContactName(), keyWord)) {
				tempList.add(listAll.get(i));
			}
		}
		return tempList;
	}

	/**
	 * 对好友列表排序
	 */
	private void createList() {
		Collections.sort(contactList, new PinyinComparator());
		GroupAddFriendListAdapter adapter = new GroupAddFriendListAdapter(this,
				contactList);
		mListView2.setAdapter(adapter);
		indexBar.setListView(mListView2);
	}

	/**
	 * 获取选择的好友列表中的IDS
	 */
	private void getFriendIds() {
		// Reads only contactList, the list currently shown, so a contact filtered out by the
		// search box is not included. For checked ids 3 and 7 the loop builds "3|7|", which is
		// then passed to StringUtil.trimLastChar.
		friendsId = "";
		for (int i = 0; i < contactList.size(); i++) {
			if (contactList.get(i).getIsSelect()) {
				friendsId = friendsId + contactList.get(i).getContactId() + "|";
			}
		}
		if (!friendsId.equals(""))
			friendsId = StringUtil.trimLastChar(friendsId);
	}

	/**
	 * 获取选择的好友列表中的名称
	 */
	private void getFriendNames() {
		// Same pattern as getFriendIds with "、" as separator; it is called only after the server
		// accepts the request.
		friendsName = "";
		for (int i = 0; i < contactList.size(); i++) {
			if (contactList.get(i).getIsSelect()) {
				friendsName = friendsName + contactList.get(i).getContactName()
						+ "、";
			}
		}
		if (!friendsName.equals(""))
			friendsName = StringUtil.trimLastChar(friendsName);
	}

	private void groupAddUser() {

		progressDialog.setMessage("正在添加...");
		progressDialog.show();
		// The network call runs off the UI thread; the dialog stays open until handler receives a
		// result message.
		TaskUtil.submit(new GroupAddUserThread());
	}

	private void postGroupAddUser() {
		String response = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(this, R.string.post_add_friend_to_group),
				getPostParameters(), this);
		// Only a non-empty body with Errcode1 equal to 200 counts as success. A missing Errcode1
		// field throws JSONException, and that path sends 120 like any other failure.
		if (response != null && !response.equalsIgnoreCase("")) {

			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.getInt("Errcode1");
				if (code == 200) {
					Message m = handler.obtainMessage(110, response);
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

	/**
	 * 组装添加群成员的请求参数
	 * 
	 * @return
	 */
	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters
				.add(new BasicNameValuePair("UserID", Common.USER.getId()));
		parameters.add(new BasicNameValuePair("UserName", Common.USER
				.getUserName()));
		parameters.add(new BasicNameValuePair("PassWord", Common.USER
				.getRePassword()));
		parameters.add(new BasicNameValuePair("Gid", groupId + ""));
		// friendsId must already be filled by getFriendIds, which the click handler calls right
		// before isOK.
		parameters.add(new BasicNameValuePair("UserList", friendsId));
		return parameters;
	}

	/**
	 * 校验提交参数
	 */
	private boolean isOK() {
		// The checks run in order, so an empty selection is reported even when groupId is also -1.
		if (friendsId.equals("")) {
			UIUtil.toastShow(this, "请至少选择一位好友");
		} else if (groupId == -1) {
			UIUtil.toastShow(this, "群ID获取失败");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread even
	 * though the messages come from the worker task.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭进度条
			progressDialog.dismiss();
			// 判断
			if (110 == msg.what) {
				UIUtil.toastShow(GroupAddFriend.this, "添加成功");

				getFriendNames();

				// 结果数据
				Intent intent = new Intent();
				intent.putExtra("friendsName", friendsName);
				// Returns the joined names of the added members to the activity that started this
				// one for a result.
				setResult(PersistenceKey.RESULT_CODE_OK, intent);

				finish();
			} else if (120 == msg.what) {
				UIUtil.toastShow(GroupAddFriend.this, "添加失败");
			}
		}
	};

	class GroupAddUserThread implements Runnable {
		@Override
		public void run() {
			postGroupAddUser();
		}
	}

	/**
	 * 组件事件
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.titleBar_btnNext:
				// getFriendIds must run before isOK, because isOK reads friendsId.
				getFriendIds();
				if (isOK()) {
					groupAddUser();
				}
				break;
			default:
				break;
			}
		}
	};

}
