/*
 * Shows edit, delete and cancel choices for one blog post, named by the user and blog ids in the
 * launching intent. Edit passes both ids on to NewBlogActivity and closes. Delete asks for
 * confirmation, then runs deleteblog on a TaskUtil task, which POSTs the ids and user fields and
 * turns the reply into a message for handler. The handler runs on the main thread, shows a toast,
 * returns result code 100 with the outcome code, and closes the activity.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.UserInfo;
import com.garnetor.dbutils.TaskUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAllInfoEditDialog extends Activity {
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	private int BlogID;
	
	private int UserID;
	
	private String ServerHost;
	
	private ProgressDialog progressDialog = null;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_all_info_edit_dialog);
		
		// A missing key gives 0. The intent must carry an extras bundle, because getExtras()
		// returns null otherwise and this line throws.
		UserID=getIntent().getExtras().getInt("intent.jinblog.userid.key",0);
		BlogID=getIntent().getExtras().getInt("intent.jinblog.blogid.key",0);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	/**
	 * Any touch that reaches the activity, not a child view, closes it without setting a result.
	 */
	public boolean onTouchEvent(MotionEvent event){
		
		finish();
		
		return true;
	}
	
	/**
	 * Finishing right after the launch means the back button from the editor skips this menu.
	 */
	public void btn_blogedit(View v)
	{
		Intent localIntent=new Intent();
		localIntent.putExtra("intent.jinblog.userid.key", UserID);
		localIntent.putExtra("intent.jinblog.blogid.key", BlogID);
		localIntent.setClass(this, NewBlogActivity.class);
		
		this.startActivity(localIntent);
		finish();
	}
	

	/**
	 * deleteblog waits on a network POST, so the positive button hands it to TaskUtil instead of
	 * calling it in the click callback. Nothing is sent if the user declines.
	 */
	public void btn_blogdel(View v)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("确定要删除该博客吗？");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示信息")
				.setMessage(sb.toString())
				.setPositiveButton(R.string.btn_exit_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TaskUtil.execute(new Runnable() {
									@Override
									public void run() {
										
										deleteblog();
									}
								});
							}
						}).setNegativeButton(R.string.btn_exit_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	public void btn_cancel(View v)
	{
		finish();
	}
	
	/**
	 * bid is the blog id from the intent. UserName and UserID come from the user row that
	 * DBChatManager.queryUserInfo returns. PassWord holds the SERVER_VECTOR_KEY value from the
	 * "host" preferences, or its default.
	 */
	private List<NameValuePair> getPostParameters() {
		
		DBChatManager localDB=new DBChatManager(this.getApplicationContext());
		UserInfo uInfo=localDB.queryUserInfo();
		SharedPreferences sp = this.getSharedPreferences("host",Context.MODE_PRIVATE);
		String localVector=sp.getString("SERVER_VECTOR_KEY", "http://wap.hostsite.example");
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("bid", BlogID+""));
		parameters.add(new BasicNameValuePair("UserName", uInfo.getUserName()));
		parameters.add(new BasicNameValuePair("PassWord", localVector));
		parameters.add(new BasicNameValuePair("UserID", uInfo.getUserId()+""));
		return parameters;

	}

	/**
	 * Runs on a worker thread and touches no views. It reports only by sending code 110, 101 or
	 * 120 to handler, and a null or empty response counts as 120.
	 */
	public void deleteblog() {

		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(
				this, R.string.post_delete_my_blog), getPostParameters(), this);

		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonOject = new JSONObject(response);
				int state = jsonOject.getInt("Errcode1");
				String mess = jsonOject.getString("Msg");
				// Errcode1 of 200 means success (110). Any other code forwards the server's Msg
				// text as 101. A body that is not valid JSON, or lacks either key, counts as no
				// reply (120).
				if (state == 200) {
					Message m = handler.obtainMessage(110);
					handler.sendMessage(m);
				} else {
					
					Message m = handler.obtainMessage(101, mess);
					handler.sendMessage(m);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}

	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there even
	 * though deleteblog posts from a worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				UIUtil.toastShow(MainAllInfoEditDialog.this, "删除成功");
			} else if (120 == msg.what) {
				
				UIUtil.toastShow(MainAllInfoEditDialog.this, "删除失败");
				
			}else if (101 == msg.what) {
				UIUtil.toastShow(MainAllInfoEditDialog.this, msg.obj.toString());
			}
			// Every outcome returns a result, failures included. For example, Errcode1 404 with
			// some Msg text toasts that text and returns state 101.
			Intent intent = new Intent();
			intent.putExtra("state", msg.what);
			setResult(100, intent);
			finish();
		}

	};
}
