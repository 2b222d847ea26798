/*
 * Acts as the OA menu for one company: it reads cid and cName from the intent and routes every
 * button through one click listener that opens a feature screen. Only My OA receives cid and cName
 * and is started for a result. When a started-for-result screen comes back with
 * PersistenceKey.RESULT_CODE_OK, this menu reopens OALogin for the same company and closes itself.
 * The other screens open with no extras.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garnetor.dbutils.UIUtil;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

public class OAMainActivity extends Activity {

	private int cid;
	private String cName;
	private Button btnPublicFile;
	private Button btnOAForum;
	private Button btnMailList;
	private Button btnApprovalDoc;
	private Button btnMessageManagement;
	private Button btnCustomerManagement;
	private Button btnMyOA;
	private Button btnUploadFile;
	private Button btnAuthorityManagement;
	private ImageView ivPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_main_activity);
		initData();
		initView();
	}

	/**
	 * Any result of 211 sends the user back to OALogin, because requestCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reopening OALogin with the same cid and cName makes the user sign in again to the same
		// company. finish() drops this menu from the back stack so it is not shown again after
		// that login.
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {
			Intent intent = new Intent(OAMainActivity.this, OALogin.class);
			intent.putExtra("cid", cid);
			intent.putExtra("cName", cName);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Dispatches on the view id. A click whose id has no case, such as the authority-management
	 * button, falls through the switch and does nothing.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.oaMainActivity_btnPublicFile:
				// 公共文件
				Intent intent0 = new Intent(OAMainActivity.this, PublicFile.class);
				startActivity(intent0);
				break;
			case R.id.oaMainActivity_btnOAForum:
				// OA论坛
				Intent intent1 = new Intent(OAMainActivity.this, OAForum.class);
				startActivity(intent1);
				break;
			case R.id.oaMainActivity_btnMailList:
				// 通讯录
				Intent intent2 = new Intent(OAMainActivity.this, AddressBook.class);
				startActivity(intent2);
				break;
			case R.id.oaMainActivity_btnApprovalDoc:
				// 审批单据
				Intent intent3 = new Intent(OAMainActivity.this, DocumentAudit.class);
				startActivity(intent3);
				break;
			case R.id.oaMainActivity_btnMessageManagement:
				// 消息管理
				Intent intent4 = new Intent(OAMainActivity.this, MessageManagr.class);
				startActivity(intent4);
				break;
			case R.id.oaMainActivity_btnCustomerManagement:
				// 客户管理
				Intent intent5 = new Intent(OAMainActivity.this, CustomerManagement.class);
				startActivity(intent5);
				break;
			case R.id.oaMainActivity_btnMyOA:
				// 我的OA
				Intent intent6 = new Intent(OAMainActivity.this, MyOA.class);
				intent6.putExtra("cid", cid);
				intent6.putExtra("cName", cName);
				// Started for a result so that onActivityResult can send the user back to login
				// when MyOA returns RESULT_CODE_OK.
				startActivityForResult(intent6, PersistenceKey.REQUEST_CODE_1);
				break;
			case R.id.oaMainActivity_btnUploadFile:
				// 上传文件
				Intent intent7 = new Intent(OAMainActivity.this, UploadFile.class);
				startActivity(intent7);
				break;
			}
		}
	};

	private void initData() {
		cid = getIntent().getIntExtra("cid", -1);
		cName = getIntent().getStringExtra("cName");

		if (cid == -1) {
			UIUtil.toastShow(this, "参数获取失败");
			// finish() does not stop onCreate, so initView still runs and wires the buttons after
			// this toast.
			finish();
		}
	}

	private void initView() {
		btnPublicFile = (Button) this.findViewById(R.id.oaMainActivity_btnPublicFile);
		btnPublicFile.setOnClickListener(viewClick);
		btnOAForum = (Button) this.findViewById(R.id.oaMainActivity_btnOAForum);
		btnOAForum.setOnClickListener(viewClick);
		btnMailList = (Button) this.findViewById(R.id.oaMainActivity_btnMailList);
		btnMailList.setOnClickListener(viewClick);
		btnApprovalDoc = (Button) this.findViewById(R.id.oaMainActivity_btnApprovalDoc);
		btnApprovalDoc.setOnClickListener(viewClick);
		btnMessageManagement = (Button) this.findViewById(R.id.oaMainActivity_btnMessageManagement);
		btnMessageManagement.setOnClickListener(viewClick);
		btnCustomerManagement = (Button) this.findViewById(R.id.oaMainActivity_btnCustomerManagement);
		btnCustomerManagement.setOnClickListener(viewClick);
		btnMyOA = (Button) this.findViewById(R.id.oaMainActivity_btnMyOA);
		btnMyOA.setOnClickListener(viewClick);
		btnUploadFile = (Button) this.findViewById(R.id.oaMainActivity_btnUploadFile);
		btnUploadFile.setOnClickListener(viewClick);
		// This button gets the shared listener, but the switch has no case for its id, so clicking
		// it has no effect.
		btnAuthorityManagement = (Button) this.findViewById(R.id.oaMainActivity_btnAuthorityManagement);
		btnAuthorityManagement.setOnClickListener(viewClick);
		// The photo view is looked up, but no image is set on it in this class.
		ivPhoto = (ImageView) this.findViewById(R.id.oaMainActivity_ivPhoto);
	}
}
