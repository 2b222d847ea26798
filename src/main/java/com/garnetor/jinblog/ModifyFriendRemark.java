/*
 * Lets the user edit the remark for one friend, whose id arrives in the "fid" extra. Submit
 * validates the text and id, then hands the POST to a background task. It immediately returns the
 * typed remark to the caller with result code 110 and finishes. The background request later
 * reports through the handler, which toasts only on failure. Cancel just finishes.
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

public class ModifyFriendRemark extends Activity {
	

	private Button btnSubmit;
	private Button btnCancel;
	private EditText etmysign;
	/**
	 * Friend id from the launching intent; the default 0 means it was absent and blocks
	 * submission.
	 */
	private int fid;
	private UserInfo userinfo;
	private DBChatManager localUDB;
	private int UserID;
	
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendremark);
		initview();
		InitDate();
		
		
	}
	private void InitDate(){
		localUDB = new DBChatManager(getApplicationContext());
		userinfo=localUDB.queryUserInfo();
		// UserID is loaded from the local record, but the request parameters take the id from
		// Common.USER instead.
		UserID=userinfo.getUserId();
		fid=getIntent().getIntExtra("fid",0);
	}
	
	private void initview(){
		
		etmysign=(EditText)findViewById(R.id.et_my_remark);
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
				ModifyFriendRemark.this.finish();
				break;
			case R.id.sign_new_right_btn:
				// IsOK already shows its own toast for each failing case, so a rejected submit
				// shows two toasts in a row.
				if(IsOK()){
					submitSign();
				}else{
					UIUtil.toastShow(ModifyFriendRemark.this, "请输入好友备注");
				}
				
				break;
			
			
			}
			
		}
	};
	
	/**
	 * The result is set and the activity finished without waiting for the request, so the caller
	 * receives the new remark even if the server later rejects it.
	 */
	public void submitSign(){
		TaskUtil.submit(new subimtmysign());
		Intent intent = new Intent() ;
		intent.putExtra("remark",etmysign.getText().toString());
		setResult(110, intent);
		this.finish();
	}
	public class subimtmysign implements Runnable{

		@Override
		public void run() {
			getSign();
		}
		
	}
	/**
	 * Background-thread request. Errcode1 200 sends 100, and any other code sends 101 with the
	 * server Msg. A JSON parse failure or a null or empty response sends 120.
	 */
	private void getSign(){
		
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this,R.string.post_friendremark),getPostParameters(),this);
		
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
    		// Success (100) shows nothing, since the remark was already handed back to the caller.
    		if(100 != msg.what){
    			if(101 == msg.what){
    				UIUtil.toastShow(ModifyFriendRemark.this, msg.obj.toString());
    			}else if(120 == msg.what){
    				UIUtil.toastShow(ModifyFriendRemark.this, "服务器返回的数据解析错误");
    			}
    		}
    	};
    };
    /**
     * Credentials come from Common.USER, and the remark is read from the field at request time, on
     * the background thread.
     */
    private List<NameValuePair> getPostParameters(){
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		parameters.add(new BasicNameValuePair("fid",fid+""));
		parameters.add(new BasicNameValuePair("UserID",Common.USER.getId()));
		parameters.add(new BasicNameValuePair("pwd",Common.USER.getRePassword()));
		parameters.add(new BasicNameValuePair("remark",etmysign.getText().toString()));
		
		return parameters;
	}
    /**
     * Trimmed text must be non-empty and fid non-zero, e.g. "   " fails with the remark prompt and
     * a launch without "fid" fails with the parameter error.
     */
    private boolean IsOK(){
		
		boolean result = false;
		if(StringUtil.trimSpace(etmysign.getText().toString()).length() <=0){
			UIUtil.toastShow(this, "请输入备注");
		}else if(fid==0){
			UIUtil.toastShow(this, "参数错误");
		}else {
			result = true;
		}
		return result;
	} 
}
