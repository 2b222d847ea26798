/*
 * Loads the sender and partner ids from intent extras, then initData fills ChatmDataArrays from
 * stored profiles and private history. While the activity is resumed, receiver catches
 * "com.jinblog.broadcast" and hands the XML payload to Chat_handler. Chat_handler parses it with
 * PULLParser and appends the partner's messages. For type 8 confirmations it instead echoes the
 * typed text through send(). onClick broadcasts an XML TransferObject on "com.jinblogui.broadcast"
 * and saves it to history. The input box is cleared only later, by send(), when the confirmation
 * comes back.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garnetor.adapter.ChatMsgViewAdapter;
import com.garnetor.common.DateTimeUtil;
import com.garnetor.common.InputStreamUtils;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.DateUtils;
import com.garnetor.entity.ChatMsgEntity;
import com.garnetor.entity.ChatUserRecord;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.JcMessageMain;
import com.garnetor.entity.UserInfo;
import com.garnetor.tools.PULLParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 私信聊天窗口：显示历史记录，接收广播转来的新消息，并发送私信。
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	/**
	 * Static and reassigned by initView and Chat_handler, so the most recently created instance
	 * owns it.
	 */
	private static ListView ChatmListView;
	private static ChatMsgViewAdapter ChatmAdapter;
	private List<ChatMsgEntity> ChatmDataArrays = new ArrayList<ChatMsgEntity>();

	/** 当前登录用户id */
	private int UserId;

	/** 接收用户id */
	private int ToUserID;

	/** 当前登录用户名 */
	private String UserName;

	/** 聊天对象头像地址 */
	private String ToUserHeadPic;

	/** 聊天对象用户名 */
	private String ToUserName;

	/** 当前登录用户头像地址 */
	private String UserHeadPic;
	
	/**
	 * Post time taken from a type 8 confirmation; send() falls back to the local date when it is
	 * null or empty.
	 */
	private  String SendTime;

	/** 返回按钮 */
	private Button mBtnBack;

	/** 发送按钮 */
	private Button mBtnSend;

	private EditText mEditTextContent;
	private Boolean mIsBound = false;

	/**
	 * Set in onCreate and used as the adapter context inside Chat_handler.
	 */
	private static ChatActivity instance = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		instance = this;
		// getExtras() must be non-null here; missing ids default to 0.
		int localgetToUID = getIntent().getExtras().getInt(
			"intent.jinchat.touserid.key", 0);
		int localgetUID = getIntent().getExtras().getInt(
			"intent.jinchat.userid.key", 0);
		this.UserId = localgetUID;
		this.ToUserID = localgetToUID;
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("chat", "register the broadcast receiver...");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jinblog.broadcast");

		// Registered here and unregistered in onPause, so incoming messages are handled only while
		// visible. The pairing must stay balanced, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * 接收服务转发过来的聊天消息
	 * 
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.jinblog.broadcast".equals(intent.getAction())) {
				// 从intent中获取应答的消息
				String localMsg = intent.getStringExtra("msg");
				Log.i("Chat接收到服务的值", localMsg);
				// The payload is wrapped in a Bundle under "msg", the key Chat_handler reads back.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", localMsg);
				message.setData(bundle);
				Chat_handler.sendMessage(message);

			}

		}
	};

	/**
	 * 解析接收到的消息并刷新聊天列表
	 * 
	 */
	private Handler Chat_handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// Any parse or UI exception is caught and logged. Entries added before the failure
			// stay in the list.
			try {
				String temp = message.getData().getString("msg");
				Log.i("ChatActivity", "已经获得的字符串：" + temp);
				InputStream localInStream = InputStreamUtils
					.StringTOInputStream(temp);
				PULLParser localparser = new PULLParser();
				List<JcMessageMain> localChatMsgList = localparser
					.JcMsgListParse(localInStream);

				for (int i = 0; i <localChatMsgList.size(); i++) {
					if (localChatMsgList.get(i).getMsgType()!=-1) {
						// Only messages whose ToUserId matches this conversation's partner are
						// used; entries of type -1 and other conversations are skipped.
						if(localChatMsgList.get(i).getToUserId()==ToUserID){
						if (localChatMsgList.get(i).getMsgType() == 8) {
							// 服务器确认已发送的消息，显示本地输入的内容
							String localSendTime = localChatMsgList.get(i)
								.getPostTime();
							SendTime = DateTimeUtil.strToDateTime(localSendTime);
							// The echoed text comes from the input box, not from the payload, so
							// it relies on the user's text still being there.
							send();
						} else {
							// Any other type is shown as incoming (msgType true), with the
							// partner's picture and the message's ToUserName.
							ChatMsgEntity entity = new ChatMsgEntity();
							String localdate = localChatMsgList.get(i)
								.getPostTime();
							localdate= DateTimeUtil.strToDateTime(localdate);
							entity.setDate(localdate);
							entity.setName(localChatMsgList.get(i)
								.getToUserName());
							entity.setHeadPic(ToUserHeadPic);
							entity.setMsgType(true);
							entity.setText(localChatMsgList.get(i).getMessage());
							ChatmDataArrays.add(entity);
							
						}
						}
					}
				}
				// A fresh adapter over the whole list is bound after every broadcast.
				ChatmAdapter = new ChatMsgViewAdapter(instance, ChatmDataArrays);
				ChatmAdapter.notifyDataSetChanged();
				ChatmListView.setAdapter(ChatmAdapter);
			} catch (Exception e) {
				Log.i("ChatActivity", "接收信息adapter异常：" + e);
			}
		}
	};

	public void initView() {
		ChatmListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
	}

	public void initData() {
		DBChatManager localDB = new DBChatManager(getApplicationContext());
		UserInfo localUInfo = localDB.queryUserInfo();
		JcContactEntity toUserInfo=localDB.queryFriendInfo(ToUserID);
		List<ChatUserRecord> localChatList = localDB.queryPrivate(ToUserID);
		UserName = localUInfo.getUserName();
		// Head pictures are local file paths built by appending the stored picture name to the
		// app's image folder.
		UserHeadPic = "/data/data/com.garnetor.jinblog/images/head/y0/"
			+ localUInfo.getPicHeadName();
		// When no friend record or no name is found, the partner's name and picture come from the
		// greeting-user record instead.
		if(toUserInfo==null||toUserInfo.getContactName()==""||toUserInfo.getContactName()==null){
			JcContactEntity greetingUserInfo=localDB.queryGreetingUserInfo(ToUserID);
			ToUserName = greetingUserInfo.getContactName();
			ToUserHeadPic = "/data/data/com.garnetor.jinblog/images/head/y0/"
				+ greetingUserInfo.getContactHeadName();
		}else{
			ToUserName = toUserInfo.getContactName();
			ToUserHeadPic = "/data/data/com.garnetor.jinblog/images/head/y0/"
				+ toUserInfo.getContactHeadName();
		}
		int listsize = localChatList.size();
		for (int i = 0; i < listsize; i++) {
			Date localDate = localChatList.get(i).PostTime;

			String localstrDate = DateUtils.dateToStr(localDate);

			String setname = localChatList.get(i).ToUserName;
			String headPic = ToUserHeadPic;
			// IsReceive false marks messages this user sent: they get the user's own name and
			// picture. Received ones keep the record's ToUserName and the partner's picture.
			if (!localChatList.get(i).IsReceive) {
				setname = UserName;
				headPic = UserHeadPic;
			}
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(localstrDate);
			entity.setName(setname);
			entity.setHeadPic(headPic);
			entity.setMsgType(localChatList.get(i).IsReceive);
			entity.setText(localChatList.get(i).Message);
			ChatmDataArrays.add(entity);
		}
		ChatmAdapter = new ChatMsgViewAdapter(this, ChatmDataArrays);
		ChatmListView.setAdapter(ChatmAdapter);
		
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send:
				// 获得输入的信息
				String contString = mEditTextContent.getText().toString();
				// Empty input sends nothing.
				if (!contString.equals("")) {// 不为空
					// 服务器请求时的标识标示
					String msg = "<?xml version=\"1.0\"?><TransferObject xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><UserId>"
						+ this.UserId
						+ "</UserId><ToUserId>"
						+ this.ToUserID
						+ "</ToUserId><Message>"
						+ TextUtils.htmlEncode(contString)
						+ "</Message><IsPrivateChat>true</IsPrivateChat><PostTime>" + FriendGreeting.currentPostTime() + "</PostTime><ToUserHeadPic></ToUserHeadPic><ToUserName></ToUserName><MsgType>1</MsgType></TransferObject>";
					
					// send msg to server
					Intent localIntent = new Intent("com.jinblogui.broadcast");
					// The message text is escaped with TextUtils.htmlEncode so characters like <
					// or & cannot break the XML. This action differs from the
					// "com.jinblog.broadcast" action that receiver listens on.
					localIntent.putExtra("msg", msg);
					this.sendBroadcast(localIntent);
					// 写入历史记录
					DBChatManager localDB = new DBChatManager(
						getApplicationContext());
					ChatUserRecord localchatinfo = new ChatUserRecord();
					// Stored with IsReceive false, so initData later shows it as the user's own
					// message. The input box is not cleared here.
					localchatinfo.IsRead = false;
					localchatinfo.IsVoice = false;
					localchatinfo.Message = contString;
					localchatinfo.PostTime = new Date(System.currentTimeMillis());
					localchatinfo.ToUserID=this.ToUserID;
					localchatinfo.ToUserName=this.ToUserName;
					localchatinfo.UserID=this.UserId;
					localchatinfo.VoiceDir ="";
					localchatinfo.IsReceive=false;
					localDB.addPrivateChat(localchatinfo);
				}
				break;

			case R.id.btn_back:
				finish();
				break;
		}
	}

	private void send() {
		// Reads the box again; if it was emptied before the confirmation arrived, nothing is
		// appended.
		String contString = mEditTextContent.getText().toString();
		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate((SendTime==""||SendTime==null)?DateTimeUtil.getLocalDate():SendTime);
			entity.setName(UserName);
			entity.setMsgType(false);
			entity.setText(contString);
			entity.setHeadPic(UserHeadPic);
			ChatmDataArrays.add(entity);
			ChatmAdapter.notifyDataSetChanged();
			mEditTextContent.setText("");
			// Scrolls to the newest entry.
			ChatmListView.setSelection(ChatmListView.getCount() - 1);
		}
	}

	/**
	 * Opens the partner's contact page with the same extra keys and closes this chat.
	 */
	public void head_contactinfo(View v) {
		int localcontactid=ToUserID;
		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinchat.userid.key", UserId);
		localIntent.putExtra("intent.jinchat.touserid.key", localcontactid);
		localIntent.setClass(this, ContactInfo.class);
		startActivity(localIntent);
		finish();
	}
	
	/**
	 * Only ACTION_DOWN is checked, and the event is always passed on to super, so normal touch
	 * handling still happens.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
        //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件输入法的时候）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
  //根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom) {
                //不隐藏
                return false;
            } else {
                //隐藏
                return true;
            }
        }
        // With no focused view, or a focus that is not an EditText, the keyboard is never hidden.
        return false;
    }
    //获取InputMethodManager，隐藏软键盘
    private void hideSoftInput(IBinder token) {
        // A view not attached to a window has a null token, so nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
