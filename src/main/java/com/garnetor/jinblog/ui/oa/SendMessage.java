/*
 * Form for sending a notice to a chosen department. On start it reads the user's company and
 * department from `Common.USER` and loads the company's departments on a worker. Through
 * `handler2` it fills the spinner and preselects the user's own department, or toasts and closes
 * on failure. Send validates the form, posts title, content and department id on a worker, and
 * `handler` reports the result, closing only on success.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnetor.adapter.DepartmentListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Department;
import com.garnetor.jinblog.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群发通知
 */

public class SendMessage extends Activity {
	private LinearLayout btnBack;
	private TextView tvTitle;
	private Spinner spDepartment;
	private EditText etTitle;
	private EditText etContent;
	private Button btnSend;
	private List<Department> listDepartment = new ArrayList<Department>();
	
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Starts as the user's own department and changes with each spinner choice. It is sent as
	 * "depID", and `isOK()` rejects values of 0 or below.
	 */
	private int departmentId = -1;
	private int companyId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message);
		
		initData();
		initTitleBar();
		initView();
		requestDepartment();
	}
	
	private void initData() {
		companyId = Common.USER.getOAUserInfo().getCompanyId();
		departmentId = Common.USER.getOAUserInfo().getDepartmentId();
		// `finish()` does not return from `onCreate`, so the title bar, views and department
		// request are still set up after this toast.
		if (companyId == -1) {
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		}
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("群发通知");
	}
	
	private void initView() {
		etTitle = (EditText) findViewById(R.id.sendMessage_etTitle);
		etContent = (EditText) findViewById(R.id.sendMessage_etContent);
		btnSend = (Button) findViewById(R.id.sendMessage_btnSend);
		btnSend.setOnClickListener(viewClick);
		spDepartment = (Spinner) findViewById(R.id.sendMessage_spDepartment);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	View.OnClickListener viewClick = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.sendMessage_btnSend:
				if(isOK()){
					submitMessage();
				}
				break;
			}
				
		}
	};
	
	private void requestDepartment() {
		progressDialog.show();
		TaskUtil.submit(new requestDepartmentThread());
	}
	
	class requestDepartmentThread implements Runnable {
		public void run() {
			getDepartment();
		}
	}
	
	private void getDepartment() {
		String url = ApiUtil.formatUrl(this, R.string.get_department, companyId);
		String str = reqBakColation.readContentFromGet(url, this);
		if (str != null && !str.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(str);
				// Only "Errcode1" equal to 200 counts as success. Any other code, a parse error or
				// an empty response sends 101.
				int eCode1 = jsonObj.getInt("Errcode1");
				if (eCode1 == 200) {
					JSONArray departmentArray = jsonObj.getJSONArray("Datalists");
					for (int i = 0; i < departmentArray.length(); i++) {
						Department department = new Department();
						department.setCompanyId(departmentArray.getJSONObject(i).getInt("CompanyID"));
						department.setDepartmentId(departmentArray.getJSONObject(i).getInt("Dept_id"));
						department.setDepartmentName(departmentArray.getJSONObject(i).getString("Name"));
						listDepartment.add(department);
					}
					jsonObj.optJSONArray("Datalist");
					
					Message m = handler2.obtainMessage(100);
					handler2.sendMessage(m);
				}else {
					Message m = handler2.obtainMessage(101);
					handler2.sendMessage(m);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler2.obtainMessage(101);
				handler2.sendMessage(m);
			}
			
		}else {
			Message m = handler2.obtainMessage(101);
			handler2.sendMessage(m);
		}
	}
	
	/**
	 * Main-thread handler for the department load: 100 fills the spinner, and 101 toasts and
	 * closes because no department can be chosen.
	 */
	Handler handler2 = new Handler(){
		public void handleMessage(Message msg){
			if (100 == msg.what) {
				initSpinner();
			}else if(101 == msg.what){
				UIUtil.toastShow(SendMessage.this, "部门职位信息获取失败");
				finish();
			}
			progressDialog.dismiss();
		}
	};
	
	private void initSpinner() {
		DepartmentListAdapter departmentAdapter = new DepartmentListAdapter(this, listDepartment);
		spDepartment.setAdapter(departmentAdapter);
		spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions map directly to `listDepartment`, since the adapter is built
				// from the same list.
				departmentId = listDepartment.get(position).getDepartmentId();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//默认显示自己所在部门
		int index = departmentAdapter.getPosition(Common.USER.getOAUserInfo().getDepartmentId());
		// `getPosition` is given a department id, and -1 means the user's department is not in the
		// loaded list, so the selection is left alone.
		if (index != -1) {
			spDepartment.setSelection(index, true);
		}
	}
	
	//提交群发通知
	public void submitMessage() {
		// The dialog text stays "正在提交..." for any later show on this screen.
		progressDialog.setMessage("正在提交...");
		progressDialog.show();
		TaskUtil.submit(new submitMessageThread());
	}

	class submitMessageThread implements Runnable {
		public void run() {
			postSubmitMessage();
		}
	}

	// 发送群发通知
	private void postSubmitMessage() {
		String str = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(this, R.string.get_send_message),
				getPostParameters(), this);
		if (str != null && !str.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(str);
				int errCode1 = jsonObj.getInt("Errcode1");
				if (errCode1 == 200) {
					Message m = handler.obtainMessage(110, str);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(120);
					handler.sendMessage(m);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	/**
	 * Main-thread handler for the send result. It hides the spinner first. Success toasts and
	 * closes, while failure only toasts, leaving the form filled for another try.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (110 == msg.what) {
				UIUtil.toastShow(SendMessage.this, "发送成功");
				finish();
			} else if (120 == msg.what) {
				UIUtil.toastShow(SendMessage.this, "发送失败");
			}
		}
	};

	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		parameters.add(new BasicNameValuePair("title", etTitle.getText()
				.toString()));
		parameters.add(new BasicNameValuePair("content", etContent.getText()
				.toString()));
		// Sent as a decimal string, for example 12 becomes "12".
		parameters.add(new BasicNameValuePair("depID", departmentId + ""));

		return parameters;
	}
	
	// 验证数据
	private boolean isOK() {
		// Checks run in order (department, title, content), and only the first failure is toasted.
		// Whitespace-only text counts as empty.
		boolean is = false;
		if (departmentId <= 0) {
			UIUtil.toastShow(this, "请选择部门");
		} else if (StringUtil.trimSpace(etTitle.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "标题不能为空");
		} else if (StringUtil.trimSpace(etContent.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "内容不能为空");
		} else {
			is = true;
		}
		return is;
	}
}
