/*
 * Changes the user's OA password. A tap on submit runs isOK over the three fields, and only if
 * every check passes does it show the spinner and submit a Runnable through TaskUtil. The Runnable
 * sends the URI-encoded old and re-entered passwords in a GET request built from a string
 * resource. It posts 100 for success, 120 with the server's message, or 101 for any other failure.
 * The handler dismisses the spinner and shows a toast, and on success it also sets RESULT_CODE_OK
 * and finishes.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifaOAPassword extends Activity {
	
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etRePassword;
	private Button btnSubmit;
	private ProgressDialog progressDialog = null;				//数据加载提示对话框
	private ReqBakColation reqBakColation = new ReqBakColation();	//Http请求设置
	
	/**
	 * Runs on the main thread; the spinner is dismissed first so that every outcome clears it,
	 * including codes that match no branch.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			
			if(100 == msg.what){
				UIUtil.toastShow(ModifaOAPassword.this, "修改成功,请重新登录OA");
				// The starting activity receives this code through onActivityResult and can act on
				// the successful change.
				setResult(PersistenceKey.RESULT_CODE_OK);
				finish();
			}else if(101 == msg.what){
				UIUtil.toastShow(ModifaOAPassword.this, "修改失败");
			}else if(120 == msg.what){
				// msg.obj is the server's Msg string posted by getModifyPassword.
				UIUtil.toastShow(ModifaOAPassword.this, msg.obj.toString());
			}
		};
	};
	
	View.OnClickListener viewClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.modifyOAPassword_btnSubmit:
				if(isOK()){
					modifyPassword();
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.modifa_oa_password);
		
		initView();
	}
	
	private void initView(){
		
		etOldPassword = (EditText)findViewById(R.id.modifyOAPassword_etOldPassword);
		etNewPassword = (EditText)findViewById(R.id.modifyOAPassword_etNewPassword);
		etRePassword = (EditText)findViewById(R.id.modifyOAPassword_etRePassword);
		btnSubmit = (Button)findViewById(R.id.modifyOAPassword_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	/**
	 * 修改OA密码
	 */
	private void modifyPassword(){
		progressDialog.show();
		TaskUtil.submit(new ModifyPasswordThread());
	}
	
	class ModifyPasswordThread implements Runnable{

		@Override
		public void run() {
			getModifyPassword();
		}
		
	}
	
	private void getModifyPassword(){
		// The new password is taken from etRePassword, which isOK has already required to equal
		// etNewPassword; Uri.encode escapes characters such as spaces or & so they cannot split
		// the query.
		String str = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_modiry_oa_password, android.net.Uri.encode(etOldPassword.getText().toString()), android.net.Uri.encode(etRePassword.getText().toString())), this);
		// A null or empty response is reported as the generic failure 101.
		if(str != null && !str.equalsIgnoreCase("")){
			try {
				JSONObject jsonObj = new JSONObject(str);
				// Only a code of exactly 200 counts as success. Any other code shows the server's
				// Msg, and if Msg is missing, getString throws and the result becomes 101.
				if(jsonObj.getInt("Errcode1") == 200){
					Message m = handler.obtainMessage(100);
					handler.sendMessage(m);
				}else{
					Message m = handler.obtainMessage(120, jsonObj.getString("Msg"));
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(101);
				handler.sendMessage(m);
			}
		}else{
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		}
	}
	
	private boolean isOK(){
		boolean flag = false;
		// The checks run in order, and only the first one that fails is toasted, so each tap
		// reports a single problem.
		if(StringUtil.trimSpace(etOldPassword.getText().toString()).equals("")){
			UIUtil.toastShow(this, "请填写当前密码");
		}else if(StringUtil.trimSpace(etNewPassword.getText().toString()).equals("")){
			UIUtil.toastShow(this, "请设置新密码");
		}else if(StringUtil.trimSpace(etRePassword.getText().toString()).equals("")){
			UIUtil.toastShow(this, "请再输一次密码");
		}else if(etNewPassword.getText().toString().length()<6 || etRePassword.getText().toString().length()<6){
			UIUtil.toastShow(this, "密码必须大于5位");
		}else if(!etNewPassword.getText().toString().equals(etRePassword.getText().toString())){
			UIUtil.toastShow(this, "两次输入的密码不一致");
		}else{
			flag = true;
		}
		return flag;
	}
}
