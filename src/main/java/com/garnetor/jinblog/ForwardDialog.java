/*
 * A confirmation dialog that forwards the shared Common.chatUserMsg to one user over the XMPP
 * connection held by SE. initData stores the target address in SE's current-user field, and
 * sendMessage reads it back, sends a JSON body with Type and Message, and then clears it. On
 * success the message is also saved to the local chat cache, RESULT_CODE_OK is returned and the
 * dialog closes. On failure a toast is shown and the dialog stays open.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.service.SE;
import com.garnetor.common.PersistenceKey;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardDialog extends Activity {
	private TextView tvToUserName;
	private ImageView ivHeadImg;
	private Button  btnCancel,btnSend;
	
	private String userName,toUserName,toUserHead;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward_dialog);
		
		initData();
		initView();
	}
	private void initData(){
		userName = Common.USER.getUserName();
		// The "toUserId" extra is used as the user name; it is shown in the dialog and saved as
		// the recipient id.
		toUserName = getIntent().getStringExtra("toUserId"); 
		toUserHead = getIntent().getStringExtra("toUserHead"); 
		if(userName==null || userName.equals("") || toUserName ==null || toUserName.equals("")){
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		}else {
			// The target is the user name joined with ReqBakColation.CHECK_YU; sendMessage depends
			// on this value being set first.
			SE.getInstance().setCu(toUserName+com.garnetor.common.ReqBakColation.CHECK_YU);	
		}
	}
	private void initView(){
		ivHeadImg = (ImageView)findViewById(R.id.forwardDialog_ivHeadImg);	
		Common.setImageView(ivHeadImg, toUserHead, R.drawable.default_avatar);
		tvToUserName = (TextView)findViewById(R.id.forwardDialog_tvToUserName);
		tvToUserName.setText(toUserName);
		btnCancel = (Button)findViewById(R.id.forwardDialog_btnCancel);
		btnCancel.setOnClickListener(viewClick);
		btnSend = (Button)findViewById(R.id.forwardDialog_btnSend);
		btnSend.setOnClickListener(viewClick);		
	}
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View view) {
			 switch(view.getId()){
			 case R.id.forwardDialog_btnCancel:
				 finish();
				 break;
			 case R.id.forwardDialog_btnSend:
				 sendMessage();
				 break;
			 }
		}
	};
	private void sendMessage() {
		String message = "";
		try {
			String cu = SE.getInstance().getCu();
			XMPPConnection con = SE.getInstance().getCon();
			// The chat is created with no message listener, since this dialog only sends.
			Chat chat = con.getChatManager().createChat(cu, null);
			// JSONObject.quote escapes both values. Example: type "room_Chat" and message "hi"
			// become {"Type":"Chat","Message":"hi"}.
			message = "{\"Type\":" + JSONObject.quote(changeType(Common.chatUserMsg.getType())) + ",\"Message\":" + JSONObject.quote(Common.chatUserMsg.getMessage()) + "}";
			
			chat.sendMessage(message);

		} catch (Exception err) {
			err.printStackTrace();
			UIUtil.toastShow(this, "发送信息失败");
			// Returning here leaves SE's current-user field set, so pressing send again retries to
			// the same target.
			return;
		}
		SE.getInstance().setCu(null);
		// The sent JSON is parsed back so the local record holds exactly the Type and Message that
		// went out.
		appMess(message, true);
		UIUtil.toastShow(this, "发送成功");
		setResult(PersistenceKey.RESULT_CODE_OK);
		finish();

	}
	/**
	 * Calls StringUtil.containsAny with the fixed room type names as the first argument; a type
	 * matching neither is returned unchanged.
	 */
	private String changeType(String oType){
		if(StringUtil.containsAny("room_Chat", oType)){
			oType="Chat";
		}else if(StringUtil.containsAny("room_Img", oType)){
			oType="Img";
			
		}
		return oType;
	}
	
	public void appMess(String mess, boolean isMe) {
		try {
			ChatCache chatCache = new ChatCache();
			ChatUserMsg chatUserMsg = new ChatUserMsg();
			JSONObject obj = new JSONObject(mess);
			chatUserMsg.setType(obj.getString("Type"));
			chatUserMsg.setMessage(obj.getString("Message"));
			chatUserMsg.setUserId(Common.USER.getUserName());
			chatUserMsg.setToUserId(toUserName);
			// Stored as sent and already read, since the current user wrote it.
			chatUserMsg.setIsSend(1);
			chatUserMsg.setIsRead(1);
			chatUserMsg.setTime(Common.getTimeNow());
			chatCache.setChat(chatUserMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
