/*
 * Menu screen of the OA message section. onCreate inflates the layout, sets the title bar text and
 * binds the back button and three rows to one shared click listener. That listener switches on the
 * view id: back finishes the activity, and each row starts GroupList, SendMessage or MessageList
 * through an explicit Intent that carries no extras.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinblog.R;

/**
 * OA模块--主页面
 */
public class MessageManagr extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private RelativeLayout rltCheckGroup;
	private RelativeLayout rltSendMessage;
	private RelativeLayout rltMessageList;
	
	/**
	 * Shared by all four clickable views; an id that matches no case falls to default and does
	 * nothing.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			Intent itent = null;
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				// Closes this screen and returns to whichever activity started it.
				finish();
				break;
			case R.id.messageManager_rltCheckGroup:
				itent = new Intent(MessageManagr.this, GroupList.class);
				startActivity(itent);
				break;
			case R.id.messageManager_rltSendMessage:
				itent = new Intent(MessageManagr.this, SendMessage.class);
				startActivity(itent);
				break;
			case R.id.messageManager_rltMessageList:
				itent = new Intent(MessageManagr.this, MessageList.class);
				startActivity(itent);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_managr);
		initTitleBar();
		initView();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("消息管理");
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		// Each id must exist in the message_managr layout; otherwise findViewById returns null and
		// setOnClickListener throws a NullPointerException.
		rltCheckGroup = (RelativeLayout)findViewById(R.id.messageManager_rltCheckGroup);
		rltCheckGroup.setOnClickListener(viewClick);
		rltSendMessage = (RelativeLayout)findViewById(R.id.messageManager_rltSendMessage);
		rltSendMessage.setOnClickListener(viewClick);
		rltMessageList = (RelativeLayout)findViewById(R.id.messageManager_rltMessageList);
		rltMessageList.setOnClickListener(viewClick);
	}
}
