/*
 * Shows the groups of the logged-in user, first from the local ChatCache copy and then from the
 * server. onCreate registers this activity with SE, marks new groups as read, and shows the cached
 * list at once if there is one (otherwise a progress dialog), then always starts a server fetch on
 * a TaskUtil task. The worker fills listGrouptemp and caches the raw response. handler then copies
 * that list into listGroup and rebuilds the adapter. A successful return from CreateGroup triggers
 * a new fetch, and leaving the screen by either back path clears the SE registration.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnetor.adapter.GroupListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Group;
import com.garnetor.jinblog.R;
import com.garnetor.service.SE;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录-群列表
 */
public class GroupList extends Activity {

	private ListView lvGroupList;
	private ProgressDialog progressDialog = null;
	private GroupListAdapter adapter;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * The list bound to the adapter; it is replaced by a new list after each successful fetch and
	 * never refilled in place.
	 */
	private List<Group> listGroup = new ArrayList<Group>();
	/**
	 * Filled by the worker thread during a fetch; getGroupList clears it before each new fetch
	 * starts.
	 */
	private List<Group> listGrouptemp = new ArrayList<Group>();
	private ChatCache chatCache = new ChatCache();

	private LinearLayout lltBack;
	private Button btnCreateGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.droup_list);
		// initView has to run before getGroupFromDB, which may show progressDialog.
		initView();
		initData();
		getGroupFromDB();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts here; only the result code decides whether the list is fetched
		// again.
		if (PersistenceKey.RESULT_CODE_OK == resultCode) {
			getGroupList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the first createList the adapter is null, so nothing happens.
		refershList();
	}

	/**
	 * 清除信息提示
	 */
	private void initData() {
		SE.getInstance().setGroupList(this);
		chatCache.setNewGroupRead(Common.USER.getUserName());
	}

	/**
	 * 从本地加载群列表后从服务器获取群最新列表
	 */
	private void getGroupFromDB() {
		// With cached data the user sees groups at once and no dialog. Without it the spinner
		// stays until handler gets the server reply.
		if (chatCache.haveFriendData(Common.USER.getId())) {
			listGroup = analyticalJson(chatCache.getGroupList(Common.USER
					.getId()));
			createList();
		} else {
			progressDialog.show();
		}
		getGroupList();
	}

	/**
	 * 刷新群列表
	 */
	public void refershList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化页面与组件设置事件监听
	 */
	private void initView() {
		lltBack = (LinearLayout) findViewById(R.id.groupList_lltBack);
		lltBack.setOnClickListener(viewClick);
		btnCreateGroup = (Button) findViewById(R.id.groupList_btnCreateGroup);
		btnCreateGroup.setOnClickListener(viewClick);

		lvGroupList = (ListView) findViewById(R.id.groupList_lvGroupList);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * 生产群列表
	 */
	private void createList() {
		adapter = new GroupListAdapter(GroupList.this, listGroup);
		lvGroupList.setAdapter(adapter);
	}

	/**
	 * 从服务器获取群信息
	 */
	public void getGroupList() {
		listGrouptemp.clear();
		TaskUtil.submit(new getGroupListThread());
	}

	class getGroupListThread implements Runnable {
		@Override
		public void run() {
			postGetGroupList();
		}
	}

	private void postGetGroupList() {
		String response = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(this, R.string.post_group_list),
				getPostParameters(), this);
		if (response != null && !response.equalsIgnoreCase("")) {

			try {

				JSONObject obj = new JSONObject(response);
				int code = obj.getInt("Errcode1");

				if (code == 200) {
					// The raw response is stored before it is parsed, so analyticalJson can read
					// the same format back from the cache on the next start.
					chatCache.setGroupList(Common.USER.getId(), response);
					JSONArray array = obj.getJSONArray("Datalist");
					for (int i = 0; i < array.length(); i++) {
						Group group = new Group();
						group.setGroupId(array.getJSONObject(i).getString("ID"));
						group.setGroupName(array.getJSONObject(i).getString(
								"Name"));
						group.setIsHost(array.getJSONObject(i).getInt("Ishost"));
						listGrouptemp.add(group);
					}
					Message m = handler.obtainMessage(110);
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
	 * 组装获取群列表的请求参数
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
		return parameters;
	}

	/**
	 * 类型转义
	 * 
	 * @param response
	 */
	public static List<Group> analyticalJson(String response) {
		List<Group> list = new ArrayList<Group>();
		if (response != null && !response.equals("")) {
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.getJSONArray("Datalist");
				for (int i = 0; i < array.length(); i++) {
					Group group = new Group();
					group.setGroupId(array.getJSONObject(i).getString("ID"));
					group.setGroupName(array.getJSONObject(i)
							.getString("Name"));
					group.setIsHost(array.getJSONObject(i).getInt("Ishost"));
					list.add(group);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for both results, even when the cached path never showed the dialog.
			progressDialog.dismiss();
			if (110 == msg.what) {
				// 复制一份，避免再次刷新时清空正在显示的列表
				listGroup = new ArrayList<Group>(listGrouptemp);
				createList();
			} else if (120 == msg.what) {
				UIUtil.toastShow(GroupList.this, "获取群失败");
			}
		}
	};

	/**
	 * 点击
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.groupList_lltBack:
				// Clears the SE registration made in initData so it does not keep pointing at a
				// finished screen; onKeyDown does the same for the hardware back key.
				SE.getInstance().setGroupList(null);
				finish();
				break;
			case R.id.groupList_btnCreateGroup:
				Intent intent = new Intent(GroupList.this, CreateGroup.class);
				// When CreateGroup returns PersistenceKey.RESULT_CODE_OK, onActivityResult fetches
				// the list again.
				startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SE.getInstance().setGroupList(null);
			finish();
			// Returning false after finish() means the back key is not passed on to the default
			// handling.
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
