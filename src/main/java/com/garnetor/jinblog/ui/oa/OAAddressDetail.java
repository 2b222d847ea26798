/*
 * Shows the contact details of one address-book entry that arrives as an OAAddressBook in the
 * launching Intent under "address". onCreate calls initData, initTitleBar, initView and
 * getuserinfo in that order. initView must come before getuserinfo, because getuserinfo writes
 * into the views and the progress dialog that initView creates. When no entry is passed, initData
 * posts 101 so the handler closes the page, and getuserinfo returns early. The phone icon dials
 * the contact's mobile number, and the add-friend button opens SayHello for the contact;
 * MyRunnable and getcontext can reload part of the entry by id and report back through the same
 * handler.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.OAAddressBook;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.SayHello;

import org.json.JSONException;
import org.json.JSONObject;

public class OAAddressDetail  extends Activity {

	private Button btnAddfriend ;
	private LinearLayout btnBack;
	private TextView tvTitle;
	/**
	 * Created in initView, so it is null before that call.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Replaced in initData by the Intent extra, which is null when the extra is absent; every
	 * later use reads this field.
	 */
	private OAAddressBook AddressContent = new OAAddressBook();
	private ReqBakColation reqBakColation = new ReqBakColation();
	private ImageView IVHead ;
	private ImageView IVPhone ;
	private String password = "";
	private TextView tvtel;
	private TextView UserName;
	private TextView deparment;
	private TextView sex;
	private TextView dute;
	private TextView QQ;
	private TextView email;
	private TextView Worktelephone;
	private TextView Extension;
	private TextView Fax;
	private TextView MSN;
	private TextView Address;
	private TextView Remark;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_address_activity);
	
		initData();
		initTitleBar();
		initView();
		getuserinfo();			
	}
	private void initData() {
		AddressContent = (OAAddressBook) getIntent().getSerializableExtra("address");
		if(AddressContent==null){		
			// Posting the message instead of calling finish directly lets onCreate run to its end;
			// the handler is bound to the main thread and handles 101 only after onCreate returns.
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		}

	}
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("添加客户");

	}

	private void getuserinfo() {		
		// 没有传入联系人时由 handler 关闭页面
		if (AddressContent == null) {
			// Without this return every getter call below would throw on the null entry.
			return;
		}
		// Shown and dismissed within the same main-thread call, since all fields come from the
		// already loaded entry.
		progressDialog.show();
		tvtel.setText(AddressContent.getMobile());	
		UserName.setText(AddressContent.getEmployeeName());
		deparment.setText(AddressContent.getDepartmentname());
		sex.setText(AddressContent.getSex());
		dute.setText(AddressContent.getDuty());
		QQ.setText(AddressContent.getQq());
		email.setText(AddressContent.getEmail());
		Worktelephone.setText(AddressContent.getWorktelephone());
		Extension.setText(AddressContent.getExtension());
		Fax.setText(AddressContent.getFax());
		MSN.setText(AddressContent.getMsn());
		Address.setText(AddressContent.getAddress());
		Remark.setText(AddressContent.getRemark());
	
		progressDialog.dismiss();
	}

	private TextView setText(String string) {
		return null;
	}
	private void getcontext() {
		String url;		

		// The detail URL is built from a string resource and the entry's numeric id.
		url = ApiUtil.formatUrl(OAAddressDetail.this,
				R.string.get_oa_address_detail,AddressContent.getId());
		String str = reqBakColation.readContentFromGet(url, this);
		// A null or empty response counts as a failure and posts 101, which closes the page.
		if (str != null && (!str.equalsIgnoreCase(""))) {			
			try {
				// All six keys are required; any missing key throws, the exception is only printed
				// and no message is posted, so the screen keeps its current values.
				JSONObject jsonObj = new JSONObject(str).getJSONObject("Datalist");
				AddressContent.setUsername(jsonObj.getString("Username"));
				AddressContent.setDuty(jsonObj.getString("Duty"));
				AddressContent.setDepartmentname(jsonObj
						.getString("Departmentname"));
				AddressContent.setEmployeeName(jsonObj.getString("EmployeeName"));
				AddressContent.setSex(jsonObj.getString("Sex"));
				AddressContent.setMobile(jsonObj.getString("Mobile"));
				
				Message m = handler.obtainMessage(100);
				handler.sendMessage(m);
				
			} catch (JSONException e) {
				e.printStackTrace();

			}
	
		} else {
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		}	
	}
	
	/**
	 * Created during field initialisation on the main thread, so its handlers run on the UI
	 * thread. Code 100 copies the refreshed fields into the views, 101 closes the page and 120
	 * reports a bad id.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
					tvtel.setText(AddressContent.getMobile());	
					// Shows the username field, whereas getuserinfo fills the same view with the
					// employee name.
					UserName.setText(AddressContent.getUsername());
					deparment.setText(AddressContent.getDepartmentname());
					sex.setText(AddressContent.getSex());
					dute.setText(AddressContent.getDuty());	
					
				
			} else if (101 == msg.what) {
				finish();
				progressDialog.dismiss();
			} else if (120 == msg.what) {
				UIUtil.toastShow(OAAddressDetail.this, "ID获取有误");
				progressDialog.dismiss();
			}
		}
	};


		

	
	public class MyRunnable implements Runnable {
		@Override
		public void run() {
			// An id of 0 is treated as missing; the request is skipped and 120 posts a toast.
			if (AddressContent.getId() == 0) {
				Message m = handler.obtainMessage(120); // id有问题
				handler.sendMessage(m);
			} else {
				getcontext();
			}
		}
	}
	private void initView() {
		IVHead =(ImageView)findViewById(R.id.iv_address_head);
		tvtel =(TextView)findViewById(R.id.tv_tel);
		UserName =(TextView)findViewById(R.id.tv_UserName);
		deparment =(TextView)findViewById(R.id.tv_depar);
		sex =(TextView)findViewById(R.id.tv_sex);
		dute =(TextView)findViewById(R.id.tv_dute);
		QQ =(TextView)findViewById(R.id.tv_QQ);
		email =(TextView)findViewById(R.id.tv_email);
		Worktelephone =(TextView)findViewById(R.id.tv_Worktelephone);
		Extension =(TextView)findViewById(R.id.tv_Extension);
		Fax =(TextView)findViewById(R.id.tv_Fax);
		MSN =(TextView)findViewById(R.id.tv_MSN);
		Address =(TextView)findViewById(R.id.tv_Address);
		Remark =(TextView)findViewById(R.id.tv_Remark);
		
		IVPhone =(ImageView)findViewById(R.id.iv_address_tel);
		IVPhone.setOnClickListener(viewClick);
		btnAddfriend =(Button)findViewById(R.id.oa_btn_addfriend);
		btnAddfriend.setOnClickListener(viewClick);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
		progressDialog.setMessage("正在加载...");
	}
//事件监听
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack: // 后退
				finish();
				break;
			case R.id.iv_address_tel://拨打电话
				
				// Dials only when a mobile number is present; ACTION_CALL places the call directly
				// and needs the CALL_PHONE permission.
				if(AddressContent.getMobile() !=null && !AddressContent.getMobile().equals("")){
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + AddressContent.getMobile()));  
					startActivity(intent); 
				}					
				
				break;
			case R.id.oa_btn_addfriend:
				//打招呼
				
				//发送的参数：
				DBChatManager localUDB = new DBChatManager(getApplicationContext());
				//当前登录人
				int toUserId = localUDB.queryUserInfo().getUserId();
				//招呼id
				int userId = AddressContent.getUserid();
				
				// The local toUserId holds the logged-in user's id and goes out as "userId", while
				// the contact's user id goes out as "toUserId", along with the contact's username.
				Intent i = new Intent(OAAddressDetail.this,SayHello.class);
				i.putExtra("userId", toUserId);
				i.putExtra("toUserId", userId);
				i.putExtra("toUserName", AddressContent.getUsername());
				startActivity(i);
				
				break;
			default:
				break;
					
			}
		}
	};
}
