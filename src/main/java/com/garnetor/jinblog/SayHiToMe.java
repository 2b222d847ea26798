/*
 * Lists users who sent the current user a friend greeting and lets the user reply to them.
 * getMyFriend shows the spinner and queues MyFriendList on TaskUtil. The parsed list comes back
 * through handler, which rebuilds the ListView and clears the cached new-friend entries for the
 * user. getResponseFriend queues ResponseFriend and records the reply state and friend name, which
 * handler1 and sendWord read when the server answers. A successful reply reloads the list. Both
 * workers use what code 110 for success and 120 for failure, and each handler dismisses the shared
 * spinner.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.SayHiToMeListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.UserInfo;
import com.garnetor.service.CO;
import com.garnetor.service.SE;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟我打招呼界面
 * 
 */
public class SayHiToMe extends Activity {
	private Button btnBack;// 返回按钮
	private ListView lvFriends;// 好友列表View
	private TextView tvNoData;//无数据提示框
	private ProgressDialog progressDialog = null; // 提示条
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Replaced as a whole by handler on each load; createList builds the adapter from it.
	 */
	private List<UserInfo> listFriend=new ArrayList<UserInfo>();
	private SayHiToMeListAdapter adapter;//跟我打招呼列表适配器
	/**
	 * Set by getResponseFriend and read by sendWord and handler1; it holds only the most recent
	 * reply.
	 */
	private String toUserName="";//好友昵称
	private int state=-1;//回复状态
	/**
	 * 110 carries the new List<UserInfo> in msg.obj. After the list is shown, the ChatCache
	 * new-friend entries for the logged-in user name are deleted. 120 shows the load-error text in
	 * place of the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				listFriend = (List<UserInfo>) msg.obj;
				createList();
				ChatCache chatCache=new ChatCache();
				chatCache.delAddFriend(Common.USER.getUserName());
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			progressDialog.dismiss();
		}
	};
	/**
	 * Handles ResponseFriend results. On 110, a reply state of 0 also sends the ReAddFriend chat
	 * message, and any other state skips the chat. Every successful reply then calls
	 * CO.getInstance().sendMessage(1), shows a toast and reloads the list.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				if(state==0){
					sendWord();
				}
				CO.getInstance().sendMessage(1);
				UIUtil.toastShow(SayHiToMe.this, "回复发送成功");
				getMyFriend();
			} else if (120 == msg.what) {
				UIUtil.toastShow(SayHiToMe.this, "回复发送失败");
			}
			progressDialog.dismiss();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.say_hi_to_me);
		initView();
		getMyFriend();
	}
	/**
	 * 初始化控制页面
	 */
	private void initView() {
		btnBack = (Button) findViewById(R.id.friends_greeting_cancle_btn);
		btnBack.setOnClickListener(viewClick);
		lvFriends=(ListView)findViewById(R.id.sayHiToMe_lvFriends);	
		
    	tvNoData = (TextView) findViewById(R.id.sayHiToMe_tvNoData);
    	// Tapping the no-data or error text retries the load.
    	tvNoData.setOnClickListener(viewClick);
    	
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setMessage("正在加载...");
	}
	/**
	 * 控制事件
	 */
	View.OnClickListener viewClick = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.friends_greeting_cancle_btn:// 返回
				finish();
				break;
			case R.id.sayHiToMe_tvNoData:// 加载数据
				getMyFriend();
				break;
			default:
				break;
			}
		}
	};
	private void getMyFriend() {
		progressDialog.show();// 显示进度条
		TaskUtil.submit(new getMyFriendThread());
	}
	class getMyFriendThread implements Runnable {
		@Override
		public void run() {
			MyFriendList();
		}
	}
	/**
	 * 获取跟我打招呼的列表
	 */
	private void MyFriendList() {
		// A new list each load, handed to the main thread, so each load replaces the list.
		List<UserInfo> loaded = new ArrayList<UserInfo>();
		// 获取打招呼信息
		String url = ApiUtil.formatUrl(this,
				R.string.get_say_hello_to_me,
				Common.USER.getId(),
				Common.USER.getRePassword());
		// Runs on the worker with a URL built from the user id and re-password in Common.USER.
		// Errcode1 200 fills the list from Datalist. Any other code still posts 110 with an empty
		// list, which createList shows as no data. A null or empty body, or a JSON error, posts
		// 120.
		String response = reqBakColation.readContentFromGet(url, this);
		if (response == null || response.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		} else {
			try {
				JSONObject jsonOject = new JSONObject(response);
				if(jsonOject.getInt("Errcode1")==200){
					ChatCache chatCache=new ChatCache();
					// User names that have a pending new-friend entry; isRead uses them to flag
					// list entries as unread.
					List<String> listNew=chatCache.getNewFriend(Common.USER.getUserName());
					//解析好友列表
					JSONArray array = jsonOject.getJSONArray("Datalist");
					for (int i = 0; i < array.length(); i++) {
						UserInfo userInfo=new UserInfo();
						// A missing key in any entry throws JSONException, so the whole load
						// reports 120 rather than a partial list.
						userInfo.setUserId(array.getJSONObject(i).getInt("FriendID"));
						userInfo.setUserName(array.getJSONObject(i).getString("UserName"));
						userInfo.setMessage(array.getJSONObject(i).getString("Descript"));
						userInfo.setPicHead(array.getJSONObject(i).getString("TrueName"));
						userInfo.setIsRead(isRead(listNew, userInfo.getUserName()));	
						loaded.add(userInfo);
					}
				}
				Message m = handler.obtainMessage(110, loaded);
				handler.sendMessage(m);
				return;
			} catch (JSONException e) {				
				e.printStackTrace();
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
		}
	}
	/**
	 * Returns false when friendName appears in listNew and true otherwise. For example, listNew
	 * [a, b] with name b gives false, so that entry is unread. An empty listNew marks every entry
	 * as read. Matching uses exact, case-sensitive equals.
	 */
	private boolean isRead(List<String> listNew,String friendName){
		for(int i=0;i<listNew.size();i++){
			if(listNew.get(i).equals(friendName)){
				return  false;
			}
		}
		return true;
	}	
	/**
	 * 创建列表
	 */
	private void createList() {
		// A null or empty list shows the no-data text. Otherwise a new adapter replaces any
		// earlier one, because each load brings the whole list.
		if(listFriend==null||listFriend.size()<=0){//无数据
			noData();
			return;
		}		
		tvNoData.setVisibility(View.GONE);
		lvFriends.setVisibility(View.VISIBLE);
		adapter=new SayHiToMeListAdapter(this,listFriend);
		lvFriends.setAdapter(adapter);
	}
	private void noData(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvFriends.setVisibility(View.GONE);
	}
	private void dataLoadErr(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvFriends.setVisibility(View.GONE);
	}
	/**
	 * Shows the spinner, queues the reply request, and records friendName and state for handler1
	 * and sendWord. The worker gets its own copies of state and friendId through the task
	 * constructor.
	 */
	public void getResponseFriend(int state,int friendId,String friendName) {
		progressDialog.show();// 显示进度条
		TaskUtil.submit(new getResponseFriendThread(state, friendId));
		toUserName=friendName;
		this.state=state;
	}
	class getResponseFriendThread implements Runnable {
		/**
		 * Kept per task, so each request uses the values passed to its own getResponseFriend call
		 * even if another reply changes the activity fields.
		 */
		int state;//回复状态
		int friendId;//好友标识
		public getResponseFriendThread(int state, int friendId) {
			this.state=state;
			this.friendId=friendId;
		}
		@Override
		public void run() {
			ResponseFriend(state, friendId);
		}
	}
	/**
	 * 回复添加好友请求
	 */
	private void ResponseFriend(int state,int friendId) {
		// get_add_friend_response takes the friend id, own id, reply state and re-password, in
		// that order. Unlike the greeting send, only Errcode1 200 counts as success here.
		String url = ApiUtil.formatUrl(this,
				R.string.get_add_friend_response,
				friendId,
				Common.USER.getId(),
				state,
				Common.USER.getRePassword());
		String response = reqBakColation.readContentFromGet(url, this);
		if (response == null || response.equalsIgnoreCase("")) {
			Message m = handler1.obtainMessage(120);
			handler1.sendMessage(m);
		} else {
			try {
				JSONObject jsonOject = new JSONObject(response);
				if(jsonOject.getInt("Errcode1")==200){
					Message m = handler1.obtainMessage(110);
					handler1.sendMessage(m);
				}else {
					Message m = handler1.obtainMessage(120);
					handler1.sendMessage(m);
				}
			} catch (JSONException e) {				
				e.printStackTrace();
				Message m = handler1.obtainMessage(120);
				handler1.sendMessage(m);
			}
		}
	}
	/**
	 * Sends the fixed ReAddFriend JSON text to toUserName followed by CHECK_YU, over the shared
	 * XMPP connection. The address is set in SE just before use and cleared afterwards even on
	 * failure. Errors only show a toast.
	 */
	private void sendWord(){		
		try {
			SE.getInstance().setCu(toUserName+ReqBakColation.CHECK_YU);
			String cu=SE.getInstance().getCu();
			XMPPConnection con = SE.getInstance().getCon();			
			Chat chat = con.getChatManager().createChat(cu, null);			
			String text="{\"Type\":\"ReAddFriend\",\"Message\":\"同意添加好友\"}";
			chat.sendMessage(text);
		}catch (Exception err) {			
			err.printStackTrace();
			UIUtil.toastShow(SayHiToMe.this, "发送信息失败");				
		}
		SE.getInstance().setCu(null);		
	}
}
