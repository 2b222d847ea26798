/*
 * Lets the user type a greeting to another user and, on submit, runs a background task that builds
 * an XML chat message, broadcasts it and stores the other user as a friend in the local database.
 * onCreate reads both user ids from intent extras. btn_greeting opens a loading screen, creates
 * the Handler on the UI thread and queues GreetMyRunnable through TaskUtil. The runnable reads the
 * shared contString and ids, then posts a result message to that Handler, which closes the loading
 * screen and shows a dialog whose button finishes the activity.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.tools.JasonParser;
import com.garnetor.dbutils.TaskUtil;

/**
 * @ClassName: FriendGreeting 
 * @Description: 添加好友打招呼功能
 */
public class FriendGreeting extends Activity{
	private EditText etGreetInfo;
	/** 对方用户ID **/
	private int ToUserID;	
	/** 此用户ID **/
	private int UserId;
	/** 打招呼内容  **/
	private String contString;
	
	private Handler greetingHandler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_greeting);
		
		// Both ids default to 0 when the key is absent, but the intent must carry an extras bundle
		// at all.
		int localgetToUID = getIntent().getExtras().getInt("intent.jinchat.touserid.key", 0);
		int localgetUID = getIntent().getExtras().getInt("intent.jinchat.userid.key", 0);
		UserId = localgetUID;
		ToUserID = localgetToUID;
		
		etGreetInfo = (EditText)findViewById(R.id.et_friends_greet_info);
	}

	/**
	 * 弹出对话框 （显示添加是否成功）
	 * 
	 * @param title 标题
	 * @param mess 信息
	 */
	private void showDialog(String title, String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();		//关闭 好友打招呼界面
					}
				}).show();
		
	}
	
	/**
	 * 添加这个用户为好友
	 * 从网站获取对方信息后在本地数据库添加为好友
	 */
	private void addfriend(){
		DBChatManager localDB = new DBChatManager(getApplicationContext());
		String contactURL = "http://wap.blogsite.example/wap/blog/discount/getdiscountlist.ashx?spage=userinfo&userid="+ToUserID;
		JcContactEntity localinfo = JasonParser.parseJsonContactInfo(contactURL);
		// The fetched contact is tagged with this user's id and state 0 before it is written
		// locally.
		localinfo.setLocalUserID(UserId);
		localinfo.setState(0);
		localDB.addFriendsInfo(localinfo);
	}
	
	/**
	 * 提交添加好友请求
	 * @param v
	 */
	public void btn_greeting(View v){
		contString = etGreetInfo.getText().toString();
		// An empty greeting does nothing: no loading screen and no task. Text made only of spaces
		// still passes.
		if(!contString.equals("")){
			Intent localIntent = new Intent();
			localIntent.putExtra("intent.jinchat.dialoginfo.key", "loading");
			localIntent.setClass(FriendGreeting.this, InfoLoadingDialog.class);
			startActivity(localIntent);
			
			// Created here on the UI thread so that the worker's message is handled on the UI
			// thread, where dialogs may be shown.
			greetingHandler = new GreetHandler();
			
			TaskUtil.execute(new GreetMyRunnable());
		}
	}
	
	/**
	 * 返回 上一个界面
	 * @param v
	 */
	public void btn_go_back(View v){
		finish();
	}
	
	/**
	 * 当前时间（带时区偏移，如 +08:00）
	 */
	static String currentPostTime() {
		String base = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
		// Inserts a colon before the last two characters of the offset, so "...123+0800" becomes
		// "...123+08:00".
		return base.substring(0, base.length() - 2) + ":" + base.substring(base.length() - 2);
	}
	
	private class GreetHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			InfoLoadingDialog.instance.finish();
			// All spaces are stripped from the text before it is shown.
			String temp = msg.getData().getString("msg").replace(" ", "");
			showDialog("提示信息", temp);
		}
	}
	
	//实现Runnable接口创建的内部类
	private  class GreetMyRunnable implements Runnable{
		public void run(){
			try {
				// Waits half a second before doing the work; an interrupt is only logged and the
				// work goes on.
				Thread.sleep(500l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//打招呼内容中的XML特殊字符需转义
			String safeContent = contString.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			//1.提交系统消息
			String msg = "<?xml version=\"1.0\"?><TransferObject xmlns:xsi=\"http://www.w3.org/2001/" +
					"XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
					"<UserId>"+UserId+"</UserId><ToUserId>"+ToUserID+"</ToUserId><Message>"+safeContent+"</Message>" +
					"<IsPrivateChat>true</IsPrivateChat><PostTime>"+currentPostTime()+"</PostTime>" +
					"<ToUserHeadPic></ToUserHeadPic><ToUserName></ToUserName><MsgType>5</MsgType></TransferObject>";
			// The XML above uses the escaped greeting. Replacing & first keeps the &lt; and &gt;
			// produced afterwards from being escaped a second time.
			Intent localIntent2 = new Intent("com.jinblogui.broadcast"); 
			localIntent2.putExtra("msg", msg);
			sendBroadcast(localIntent2);
			
			//2.添加好友（本地数据库操作添加）
			addfriend();
			
			// The success text is fixed and is posted once the broadcast and the local insert have
			// returned.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", "发送成功，等待对方回应");
			message.setData(bundle);
			greetingHandler.sendMessage(message);
			
		}
		
	}
}
