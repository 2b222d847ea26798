/*
 * Screen for composing an approval application that is sent against a chosen flow. On creation it
 * builds the views and fetches the flow list on a background task, filling listFlow and reporting
 * to handler1, which closes the screen on failure. The flow button hands listFlow to FlowList for
 * a result, and onActivityResult stores the picked id in flowId. The send button validates with
 * isOK, then posts the title, flow id and content in the background, and handler finishes the
 * screen with RESULT_CODE_OK on success.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Flow;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写申请
 */
public class WriteApplication extends Activity {

	private LinearLayout btnBack;// 标题返回按钮
	private TextView tvTitle;// 标题
	private TextView tvUserName;
	private EditText etTitle;
	private EditText etContent;
	private Button btnSend;
	private Button btnGetFlow;

	// 显示数据提示框
	private ProgressDialog progressDialog = null;
	/**
	 * Filled by getFlowListList on a worker thread and passed whole to FlowList as the "flowList"
	 * extra; it stays empty until the fetch succeeds.
	 */
	private List<Flow> listFlow = new ArrayList<Flow>();
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * -1 means no flow chosen yet, and isOK blocks submission while it holds -1; a result lacking
	 * an "id" extra also yields -1.
	 */
	private int flowId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_application);
		// initView must run before requestFlowList, because requestFlowList shows the
		// progressDialog that initView creates.
		initTitleBar();
		initView();
		requestFlowList();
	}

	/** activity间返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only RESULT_CODE_OK replaces flowId, so a cancelled pick
		// keeps the earlier choice.
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {
			flowId = data.getIntExtra("id", -1);
		}
	}

	/** 初始化标题 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("发表审批文件");
	}

	/** 初始化控件 */
	private void initView() {
		tvUserName = (TextView) findViewById(R.id.writeApplication_tvUserName);
		tvUserName.setText(Common.USER.getOAUserInfo().getOaUserName());
		etTitle = (EditText) findViewById(R.id.writeApplication_etTitle);
		etContent = (EditText) findViewById(R.id.writeApplication_etContent);
		btnSend = (Button) findViewById(R.id.writeApplication_btnSend);
		btnSend.setOnClickListener(viewClick);
		btnGetFlow = (Button) findViewById(R.id.writeApplication_btnGetFlow);
		btnGetFlow.setOnClickListener(viewClick);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}

	/**
	 * Checks run in order (flow, title, content), and only the first failing one is toasted; a
	 * field counts as empty when StringUtil.trimSpace of its text equals "".
	 */
	private boolean isOK() {
		boolean result = false;
		if (flowId == -1) {
			UIUtil.toastShow(this, "请选择流程");
		} else if (StringUtil.trimSpace(etTitle.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请填写标题");
		} else if (StringUtil.trimSpace(etContent.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请填写内容");
		} else {
			result = true;
		}
		return result;
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.writeApplication_btnGetFlow:
				Intent intent = new Intent();
				intent.setClass(WriteApplication.this, FlowList.class);
				// The ArrayList instance implements Serializable, so this cast succeeds.
				intent.putExtra("flowList", (Serializable) listFlow);
				WriteApplication.this.startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
				break;
			case R.id.writeApplication_btnSend:
				if (isOK()) {
					submitApplication();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Created as a field initializer during activity construction, so it is bound to the main
	 * thread's looper and may touch views; 110 means submitted and 120 means failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, so the spinner never outlives a submit attempt.
			progressDialog.dismiss();
			if (110 == msg.what) {
				UIUtil.toastShow(WriteApplication.this, "提交成功");
				setResult(PersistenceKey.RESULT_CODE_OK);
				finish();
			} else if (120 == msg.what) {
				UIUtil.toastShow(WriteApplication.this, "提交失败");
				return;
			}
		}
	};

	/** 提交请求 */
	public void submitApplication() {
		progressDialog.setMessage("正在提交...");
		progressDialog.show();
		// The request blocks, so it runs off the UI thread and reports back only through handler.
		TaskUtil.submit(new submitApplicationThread());
	}

	class submitApplicationThread implements Runnable {
		public void run() {
			postSubmitApplication();
		}
	}

	/** 提交申请 */
	private void postSubmitApplication() {
		String str = reqBakColation.readContentFromPost(ApiUtil.formatUrl(WriteApplication.this, R.string.post_send_application),
				getPostParameters(), WriteApplication.this);
		if (str != null && !str.equalsIgnoreCase("")) {
			try {
				JSONObject jsonRootObject = new JSONObject(str);
				// Success requires "Errcode1" to equal 200; a missing or non-integer value throws
				// JSONException and is treated as failure.
				int errcode = jsonRootObject.getInt("Errcode1");
				if (errcode == 200) {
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

	/** 提交申请请求参数 */
	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("CName", etTitle.getText().toString()));
		// Sent as decimal text; for example, flowId 7 becomes "7".
		parameters.add(new BasicNameValuePair("FlowId", flowId + ""));
		parameters.add(new BasicNameValuePair("context", etContent.getText().toString()));
		return parameters;
	}

	/** 获取流程列表 */
	private void requestFlowList() {
		// Shows the loading message set in initView; submitApplication later switches the message
		// for the submit.
		progressDialog.show();
		TaskUtil.submit(new getFlowListThread());
	}

	class getFlowListThread implements Runnable {
		public void run() {
			getFlowListList();
		}
	}

	/** 获取流程列表 */
	private void getFlowListList() {
		String str = reqBakColation.readContentFromGet(ApiUtil.formatUrl(WriteApplication.this, R.string.get_flow_list),
				WriteApplication.this);
		if (str != null && !str.equalsIgnoreCase("")) {
			try {
				JSONObject jsonRootObject = new JSONObject(str);
				// A missing "Datalist" throws JSONException and is reported as 120; if a later
				// element lacks "id" or "Name", the flows parsed before it stay in listFlow.
				JSONArray jsonArray = jsonRootObject.getJSONArray("Datalist");
				for (int i = 0; i < jsonArray.length(); i++) {
					Flow flow = new Flow();
					flow.setId(jsonArray.getJSONObject(i).getInt("id"));
					flow.setName(jsonArray.getJSONObject(i).getString("Name"));
					listFlow.add(flow);
				}
				// Posted only after every entry has been added.
				Message m = handler1.obtainMessage(110);
				handler1.sendMessage(m);
			} catch (JSONException e) {
				Message m = handler1.obtainMessage(120);
				handler1.sendMessage(m);
				e.printStackTrace();
			}
		} else {
			Message m = handler1.obtainMessage(120);
			handler1.sendMessage(m);
		}
	}

	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success only needs the spinner dismissed; on failure the screen finishes, because no
			// flow could be chosen.
			if (110 == msg.what) {
			} else if (120 == msg.what) {
				UIUtil.toastShow(WriteApplication.this, "流程列表获取失败");
				finish();
			}
			// Runs after finish() too, so the dialog is dismissed in both outcomes.
			progressDialog.dismiss();
		}
	};
}
