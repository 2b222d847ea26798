/*
 * Collects a greeting and sends a friend request to the user named in the launching intent, both
 * as an XMPP chat message and as an HTTP call. onCreate reads the intent extras and a stored
 * preference first, because the send click builds the chat address and the URL from them. Pressing
 * send runs sendWord on the main thread. getSendHello then shows the spinner and queues
 * getSendHelloThread on TaskUtil. The worker reports back to handler with what code 110 or 120,
 * and the handler closes the screen on 110 and dismisses the spinner in every case.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.service.SE;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请加好友信息页面
 * 
 */
public class SayHello extends Activity {
	private Button btnBack;
	private Button btnSend;
	private EditText etSayHello;	
	/**
	 * Both ids default to -1 when the extra is absent, and initData treats -1 as missing.
	 */
	private int userId;
	private int toUserId;
	private ProgressDialog progressDialog = null; // 提示条
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Read from the "host" preferences under SERVER_VECTOR_KEY and sent as the last URL argument;
	 * initData requires it to be non-empty.
	 */
	private String password = "";// 验证
	private String toUserName = "";//好友昵称
	/**
	 * Created on the main thread, so results posted from the worker are handled there. 110 shows a
	 * success toast and finishes, while 120 shows a failure toast and leaves the screen open so
	 * the user can send again. Any code dismisses the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				UIUtil.toastShow(SayHello.this, "发送成功");
				finish();
			} else if (120 == msg.what) {
				UIUtil.toastShow(SayHello.this, "发送失败");
			}
			progressDialog.dismiss();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_greeting);
		initData();
		initView();
	}
	private void initData() {
		userId = getIntent().getIntExtra("userId", -1);
		toUserId = getIntent().getIntExtra("toUserId", -1);
		toUserName = getIntent().getStringExtra("toUserName");
		
		// Mode 0 is MODE_PRIVATE. The empty default makes a missing key fail the check below.
		password = this.getSharedPreferences("host", 0).getString("SERVER_VECTOR_KEY", "");
		
		// The chat address kept in SE is the nickname followed by ReqBakColation.CHECK_YU;
		// sendWord reads it back from SE.
		if(userId!=-1 && toUserId!=-1 && !password.equals("") ){
			SE.getInstance().setCu(toUserName+ReqBakColation.CHECK_YU);
		} else {
			UIUtil.toastShow(SayHello.this, "参数获取失败");
			// finish only schedules the close, so onCreate still goes on to run initView.
			finish();
		}
	}
	private void initView() {
		btnBack = (Button) findViewById(R.id.friends_greeting_cancle_btn);
		btnBack.setOnClickListener(viewClick);
		btnSend = (Button) findViewById(R.id.friends_greeting_right_btn);
		btnSend.setOnClickListener(viewClick);
		etSayHello = (EditText) findViewById(R.id.et_friends_greet_info);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setMessage("正在加载...");
	}
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.friends_greeting_cancle_btn:// 返回
				finish();
				break;
			// The chat message is sent first, on the main thread, and then the HTTP request is
			// queued; a chat failure only shows a toast and does not stop the request.
			case R.id.friends_greeting_right_btn:// 发送招呼			
				sendWord();				
				getSendHello();
				break;
			default:
				break;
			}
		}
	};
	private void getSendHello() {
		progressDialog.show();// 显示进度条
		TaskUtil.submit(new getSendHelloThread());
	}

	class getSendHelloThread implements Runnable {
		@Override
		public void run() {
			getCommentsList();
		}
	}
	/**
	 * Runs on the TaskUtil worker and posts outcomes to handler instead of touching the UI. The
	 * values fill R.string.get_say_hello in this order: target id, own id, encoded greeting,
	 * password. A null or empty body, a JSON error, or an unaccepted Errcode1 all yield 120.
	 */
	private void getCommentsList() {
		String url = ApiUtil.formatUrl(this,
				R.string.get_say_hello,
				toUserId,
				userId,
				Uri.encode(etSayHello.getText().toString()), // 招呼语作为地址参数，需转义
				password);
		String response = reqBakColation.readContentFromGet(url, this);
		if (response == null || response.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		} else {
			try {
				JSONObject jsonObj = new JSONObject(response);
				// Errcode1 200 and 500 both count as success. For example, {"Errcode1":500} gives
				// 110, while 404 gives 120. A missing Errcode1 throws JSONException and is handled
				// by the catch.
				if (jsonObj.getInt("Errcode1")==200||jsonObj.getInt("Errcode1")==500) {
					Message m = handler.obtainMessage(110);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(120);
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
				e.printStackTrace();
			}
		}
    }
    
	/**
	 * Opens a chat to the address set in initData over the shared XMPP connection and sends a JSON
	 * text with Type AddFriend and the greeting. Any exception, including a null connection, is
	 * caught and shown as a toast.
	 */
	private void sendWord(){		
		try {
			String cu=SE.getInstance().getCu();
			XMPPConnection con = SE.getInstance().getCon();			
			Chat chat = con.getChatManager().createChat(cu, null);			
			// 用户输入需转义，避免破坏消息的 JSON 结构
			String text="{\"Type\":\"AddFriend\",\"Message\":"+JSONObject.quote(etSayHello.getText().toString())+"}";
			chat.sendMessage(text);
		}catch (Exception err) {			
			err.printStackTrace();
			UIUtil.toastShow(SayHello.this, "发送信息失败");				
		}
		// Runs whether or not the send failed, so the stored chat address lasts for one send only.
		SE.getInstance().setCu(null);		
	}
}
