/*
 * Serves as the settings menu reached from the main screen: each button handler opens another
 * screen and closes this one, and a touch that reaches the activity itself also closes it. The OA
 * button is the only asynchronous path. It shows a spinner, posts the stored user id and name on a
 * background task, and sends a what code to the main-thread handler. The handler dismisses the
 * spinner and opens the OA list (server 200) or the OA registration screen (300), or toasts a
 * failure. The user id and name are read once in onCreate and reused by the request parameters.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.jinblog.ui.oa.OAList;
import com.garnetor.jinblog.ui.oa.OARegister;
import com.garnetor.dbutils.TaskUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTopSettingDialog extends Activity{
	
	/**
	 * Read from the local user record in onCreate; sent as UserID for the OA check and passed to
	 * the blog screen.
	 */
	private int UserId;
	private String UserName;
	private ProgressDialog progressDialog = null;
	private int totalPage;
	private boolean IsInOA=true;
	private ReqBakColation reqBakColation = new ReqBakColation();
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.main_top_right_setting);
	    // Each queryUserInfo call reads the stored user; a null result throws a
	    // NullPointerException here.
	    DBChatManager localUDB = new DBChatManager(getApplicationContext());
	    int localgetUID = localUDB.queryUserInfo().getUserId();
		UserId=localgetUID;
		UserName = localUDB.queryUserInfo().getUserName();
	}  

	
	@Override  
	public boolean onTouchEvent(MotionEvent event){  
	    finish();  
	    return true;  
	}  
	public void setting_btn_myinfo(View v){
		Intent intent=new Intent(MainTopSettingDialog.this,MyInfoActivity.class);
		startActivity(intent);
		finish();
	}
	public void setting_btn_mycard(View v){		
		Intent intent=new Intent(MainTopSettingDialog.this,MyCardActivity.class);
		startActivity(intent);
		finish();		
	}
	
	/**
	 * The spinner is kept in a field because the handler dismisses it once the background check
	 * reports back.
	 */
	public void setting_btn_myOA(View v){
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		// The network call runs off the main thread; its result comes back only through handler
		// messages.
		TaskUtil.execute(new MyRunnable());
	}
	public class MyRunnable implements Runnable{
		@Override
		public void run() {
			getUserIsInUser();
		}
	}
	public void setting_btn_myblog(View v){
		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinchat.ftype.key", "my");
		localIntent.putExtra("intent.jinchat.userid.key", UserId);
		localIntent.setClass(MainTopSettingDialog.this, FriendsGroundActivity.class);
		startActivity(localIntent);
		finish();
	}
	
	public void btn_MyOrderList(View v){
		Intent intent=new Intent(MainTopSettingDialog.this,MyOrderList.class);
		startActivity(intent);
		finish();
	}
	public void setting_btn_about(View v){
		Intent intent=new Intent(MainTopSettingDialog.this,AboutActivity.class);
		startActivity(intent);
		finish();
	}
	public void setting_btn_cleardata(View v){
		Intent localIntent = new Intent();
		// The extra value "clear" here and "exit" in exit_settings are the only difference between
		// the two launches of ExitFromSettings.
		localIntent.putExtra("intent.jinchat.exit.key", "clear");
		localIntent.setClass(MainTopSettingDialog.this, ExitFromSettings.class);
		startActivity(localIntent);
		finish();
	}
	public void exit_settings(View v){
		Intent localIntent = new Intent();
		localIntent.putExtra("intent.jinchat.exit.key", "exit");
		localIntent.setClass(MainTopSettingDialog.this, ExitFromSettings.class);
		startActivity(localIntent);
		finish();
	}
	public void setting_btn_cj(View v){
		Intent localIntent = new Intent();
		localIntent.setClass(MainTopSettingDialog.this, zhuanpan.class);
		startActivity(localIntent);
		finish();
	}
    /**
     * Runs on the background thread. Errcode1 200 maps to message 110 with the server Msg and 300
     * maps to 111. Any other code, a parse error, or a null or empty response maps to 101.
     */
    private void getUserIsInUser(){
		
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(this,R.string.post_UserIsInOAUser),getPostParameters(),this);
		if(response !=null && !response.equalsIgnoreCase("")){
			try {
				JSONObject jsonOject = new JSONObject(response);
				// A missing Errcode1 or Msg key throws JSONException and ends in the 101 branch.
				if(jsonOject.getInt("Errcode1") == 200){
					IsInOA=true;
					Message m = handler.obtainMessage(110,jsonOject.getString("Msg"));
					handler.sendMessage(m);
				}else if(jsonOject.getInt("Errcode1") == 300){
					IsInOA=false;
					Message m = handler.obtainMessage(111,jsonOject.getString("Msg"));
					handler.sendMessage(m);
				}else{
					Message m = handler.obtainMessage(101,jsonOject.getString("Msg"));
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(101);
				handler.sendMessage(m);
			}
		}else {
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		}
	}
    /**
     * Built as a field with the no-argument constructor, so it is bound to the looper of the
     * thread creating the activity and handleMessage runs on the UI thread, where starting
     * activities is allowed.
     */
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Dismissing first closes the spinner for every code, including 101, where the
    		// activity stays open for another try.
    		progressDialog.dismiss();
    		if(110==msg.what){
    			UIUtil.toastShow(MainTopSettingDialog.this, msg.obj.toString());
    			Intent intent=new Intent(MainTopSettingDialog.this,OAList.class);
    			startActivity(intent);
    			finish();
    			
    		}else if(111==msg.what){
    			UIUtil.toastShow(MainTopSettingDialog.this, "获取成功");
    			Intent intent=new Intent(MainTopSettingDialog.this,OARegister.class);
    			startActivity(intent);
    			finish();
    		}else if(101==msg.what){
    			UIUtil.toastShow(MainTopSettingDialog.this, "获取失败");
    			progressDialog.dismiss();
    		}
    		
    	};
    };
    /**
     * UserId is turned into text by concatenation, e.g. 42 becomes "42".
     */
    private List<NameValuePair> getPostParameters(){
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("UserID",UserId+""));
		parameters.add(new BasicNameValuePair("UserName",UserName));
		return parameters;
	}
}
