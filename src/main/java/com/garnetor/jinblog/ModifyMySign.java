/*
 * Edits the current user's personal signature, prefilled from the local user record. Submit
 * validates non-blank text, queues a background POST and immediately returns the text to the
 * caller with result code 110 before finishing. The background task writes the new signature into
 * the local database whatever the server answers. It then reports failures through the main-thread
 * handler as toasts.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMySign extends Activity{
	

	private Button btnSubmit;
	private Button btnCancel;
	private EditText etmysign;
	private UserInfo userinfo;
	private DBChatManager localUDB;
	private int UserID;
	
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sign);
		initview();
		// InitDate must follow initview because it writes the stored signature into etmysign,
		// which initview looks up.
		InitDate();
		
		
	}
	private void InitDate(){
		localUDB = new DBChatManager(getApplicationContext());
		userinfo=localUDB.queryUserInfo();
		UserID=userinfo.getUserId();
		etmysign.setText(userinfo.getSign());
	}
	
	private void initview(){
		
		etmysign=(EditText)findViewById(R.id.et_my_sign);
        btnSubmit=(Button)findViewById(R.id.sign_new_right_btn);
        btnSubmit.setOnClickListener(viewClick);
        btnCancel=(Button)findViewById(R.id.setting_myinf_reback_btn);
        btnCancel.setOnClickListener(viewClick);
	}
	
View.OnClickListener viewClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.setting_myinf_reback_btn:
				ModifyMySign.this.finish();
				break;
			case R.id.sign_new_right_btn:
				if(IsOK()){
					submitSign();
				}else{
					UIUtil.toastShow(ModifyMySign.this, "请输入我的个性签名");
				}
				
				break;
			
			
			}
			
		}
	};
	
	/**
	 * Returns the text under "sign" without waiting for the server, so the caller gets the new
	 * signature even if the request later fails.
	 */
	public void submitSign(){
		TaskUtil.submit(new subimtmysign());
		Intent intent = new Intent() ;
		intent.putExtra("sign",etmysign.getText().toString());
		setResult(110, intent);
		this.finish();
		
	}
	public class subimtmysign implements Runnable{

		@Override
		public void run() {
			getSign();
		}
		
	}
	private void getSign(){
		
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this,R.string.post_mysign),getPostParameters(),this);
		// The local record is updated before the response is checked, so a null, empty or error
		// response still leaves the new signature stored locally.
		userinfo.setSign(etmysign.getText().toString());
		localUDB.UpdateUserSignAndSex(userinfo);
	
		// Errcode1 200 sends 100, and other codes send 101 with the server Msg. An unparsable,
		// null or empty body sends 120.
		if(response !=null && !response.equalsIgnoreCase("")){
			try {
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.getInt("Errcode1") == 200){
					Message m = handler.obtainMessage(100);
					handler.sendMessage(m);
				}else{
					Message m = handler.obtainMessage(101,jsonObject.getString("Msg"));
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
			
		}else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Success (100) is silent; only 101 and 120 produce a toast.
    		if(100 != msg.what){
    			if(101 == msg.what){
    				UIUtil.toastShow(ModifyMySign.this, msg.obj.toString());
    			}else if(120 == msg.what){
    				UIUtil.toastShow(ModifyMySign.this, "服务器返回的数据解析错误");
    			}
    		}
    	};
    };
    private List<NameValuePair> getPostParameters(){
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
	
		parameters.add(new BasicNameValuePair("UserID",Common.USER.getId()));
		// The password key here is "PassWord", unlike "pwd" in the friend remark form.
		parameters.add(new BasicNameValuePair("PassWord",Common.USER.getRePassword()));
		parameters.add(new BasicNameValuePair("sign",etmysign.getText().toString()));
		
		return parameters;
	}
    private boolean IsOK(){
		
		boolean result = false;
		// Whitespace-only input counts as empty after trimSpace, e.g. "  " is rejected.
		if(StringUtil.trimSpace(etmysign.getText().toString()).length() <=0){
			UIUtil.toastShow(this, "请输入签名");
		}else {
			result = true;
		}
		return result;
	} 
}
