/*
 * A menu screen for approval documents with no data of its own. One listener routes each tap by
 * view id: back finishes the activity, the two rows open ApprovalDocument and WantApprovalList,
 * and the send button opens WriteApplication. Each target is started with an empty Intent, so
 * those screens get no extras from here.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.jinblog.R;

/**
 * OA->审批文件
 *
 */
public class DocumentAudit extends Activity {
	
	private LinearLayout btnBack;
	private TextView tvTitle;
	
	private RelativeLayout rltApplicationForApproval; //申请审批按钮
	private RelativeLayout rltApproveFoeMe; //要我审批按钮
	private Button btnSend; //我要发送按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_audit);
		
		initTitleBar();
		// All four clickable views, including the title bar's back button, share the single
		// viewClick listener, so they must be registered before any tap can be routed.
		initView();
	}
	
	
	/* 初始化title */
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("审批文件");

	}
	
	
	/* 初始化主View */
	private void initView(){
		rltApplicationForApproval = (RelativeLayout)findViewById(R.id.documentAudit_rltApplicationForApproval);
		rltApplicationForApproval.setOnClickListener(viewClick);
		rltApproveFoeMe = (RelativeLayout)findViewById(R.id.documentAudit_rltApproveFoeMe);
		rltApproveFoeMe.setOnClickListener(viewClick);
		btnSend = (Button)findViewById(R.id.documentAudit_btnSend);
		btnSend.setOnClickListener(viewClick);
	}
	
	/**
	 * The braces around each case give every branch its own scope, so the same local name intent
	 * can be declared in three cases.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				DocumentAudit.this.finish();
				break;
			case R.id.documentAudit_rltApplicationForApproval: {
				Intent intent = new Intent(DocumentAudit.this, ApprovalDocument.class);
				startActivity(intent);
				break;
			}
			case R.id.documentAudit_rltApproveFoeMe: {
				Intent intent = new Intent(DocumentAudit.this, WantApprovalList.class);
				startActivity(intent);
				break;
			}
			case R.id.documentAudit_btnSend: {
				Intent intent = new Intent(DocumentAudit.this, WriteApplication.class);
				startActivity(intent);
				break;
			}
			default:
				break;
			}			
		}
	};
	

}
