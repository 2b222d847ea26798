/*
 * Shows one Notice passed as the serializable "notice" extra: its title in the title bar and page,
 * the sender, the post date and the content. onCreate reads the notice first because initTitleBar
 * and initValue both read from it, then finds the views before filling them. The back button in
 * the title bar closes the screen.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.dbutils.StringUtil;
import com.garnetor.entity.Notice;
import com.garnetor.jinblog.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetail extends Activity {
	private LinearLayout btnBack;
	private TextView tvTitle;
	private TextView tvUserName;
	private TextView tvPostTime;
	private TextView tvClickNum;
	private TextView tvTitle2;
	private TextView tvContent;
	
	private Notice notice = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		
		initData();
		initTitleBar();
		initView();
		initValue();
	}
	
	
	
	
	private void initData() {
		notice = (Notice) getIntent().getSerializableExtra("notice");
	}
	
	
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(notice.getTitle());
	}
	
	
	private void initView() {
		tvUserName = (TextView) findViewById(R.id.messageDetail_tvUserName);
		tvPostTime = (TextView) findViewById(R.id.messageDetail_tvPostTime);
		tvClickNum = (TextView) findViewById(R.id.messageDetail_tvClickNum);
		tvTitle2 = (TextView) findViewById(R.id.messageDetail_tvTitle2);
		tvContent = (TextView) findViewById(R.id.messageDetail_tvContent);
	}
	
	
	private void initValue() {
		tvUserName.setText("发送者：" + notice.getUserName());
		// The raw post time goes through getTime to become a yyyy.MM.dd date.
		tvPostTime.setText("时间：" + getTime(notice.getPostTime()));
		tvClickNum.setText("浏览：");
		tvTitle2.setText(notice.getTitle());
		tvContent.setText(notice.getContent());
	}
	
	
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			default:
				break;
			}
		}
		
	};
	
	
	/**
	 * Keeps what StringUtil.screeningDigital returns from the raw string, parses it as
	 * milliseconds since the epoch and formats it with the device's default time zone; an empty or
	 * over-long result makes Long.parseLong throw NumberFormatException.
	 */
	private String getTime(String str) {
		String tempStr = str;
		tempStr = StringUtil.screeningDigital(tempStr);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date(Long.parseLong(tempStr));
		return formatter.format(curDate);
	}
}
