/*
 * Shows one approval document passed in the intent extra "doc": the submitter, the formatted post
 * time, a state label, the title and the body. The submitter name comes from the current OA user
 * in Common.USER, not from the document. The flow button opens SeeApproval with the document id as
 * "fId".
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.entity.ApprovalDoc;
import com.garnetor.jinblog.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 审批文件内容
 *
 */
public class DocContent extends Activity {
	
	private LinearLayout btnBack;
	private TextView tvTitle;
	
	private TextView tvUserName;
	private TextView tvPostTime;
	private TextView tvState;
	private TextView tvTitle2;
	private TextView tvContent;
	private Button btnSeeFlow;
	
	private ApprovalDoc doc; //审批文件
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_content);
		
		// initData must run first because initTitleBar and setValue both read doc.
		initData();
		initTitleBar();
		initView();
		setValue();
	}
	
	
	/* 获取数据 */
	private void initData(){
		doc = (ApprovalDoc)getIntent().getSerializableExtra("doc");
	}

	
	/* 初始化title */
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(Common.USER.getOAUserInfo().getOaUserName() + "  " + doc.getTitle());
	}
	
		
	/* 初始化主View */
	private void initView(){
		tvUserName = (TextView)findViewById(R.id.docContent_tvUserName);
		tvPostTime = (TextView)findViewById(R.id.docContent_tvPostTime);
		tvState = (TextView)findViewById(R.id.docContent_tvState);
		tvTitle2 = (TextView)findViewById(R.id.docContent_tvTitle2);
		tvContent = (TextView)findViewById(R.id.docContent_tvContent);
		btnSeeFlow = (Button)findViewById(R.id.docContent_btnSeeFlow);
		btnSeeFlow.setOnClickListener(viewClick);
	}
	
	
	/* 为控件赋值 */
	private void setValue(){
		tvUserName.setText("提交人：" + Common.USER.getOAUserInfo().getOaUserName());
		tvPostTime.setText("提交时间：" + getTime(doc.getPostTime()));
		tvState.setText("状态：" + getStateName(doc.getState()));
		tvTitle2.setText(doc.getTitle());
		tvContent.setText(doc.getContent());
	}
	
	
	
	/* 设置状态名 */
	private String getStateName(int state){
		String s = "";
		switch (state) {
		case 1:
			s = "审核通过";
			break;
		case 2:	
			s = "审核不通过";
			break;
		case 3:
			s = "未审核";
			break;
		default:
			s = "状态未知";
			break;
		}
		
		return s;
	}
	
	
	/* 获取时间 */
	private String getTime(String str){
		String tempStr = str;
		tempStr = StringUtil.screeningDigital(tempStr);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(Long.parseLong(tempStr));
		
		return formatter.format(curDate);
	}
	
	
	/* 设置点击监听器 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				DocContent.this.finish();
				break;
			case R.id.docContent_btnSeeFlow:
				Intent intent = new Intent(DocContent.this, SeeApproval.class);
				// SeeApproval receives only the document id and not the whole document.
				intent.putExtra("fId", doc.getId()); //fId用于获取流程
				startActivity(intent);
				break;
			default:
				break;
			}		
		}
	};
	
}
