/*
 * Shows one approval document passed in the "doc" intent extra. When the document's state is 3
 * (not yet reviewed), the user can approve or reject it with an opinion. onCreate reads doc first,
 * then fills the title bar, views and text fields from it. A pass or reject click sets pass to 1
 * or 2 and calls requestSubmit, which shows the spinner and hands postSubmit to TaskUtil.
 * postSubmit posts the decision and reports 100 or 101 to handler2, which toasts the outcome and
 * finishes the activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.ApprovalDoc;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalByMeDoc extends Activity {

	private TextView tvTitle;// titleBar的标题
	private LinearLayout btnBack;// titleBar的返回按钮
	private TextView tvUserName;
	private TextView tvPostTime;
	private TextView tvState;
	private TextView tvTitle2;
	private TextView tvContent;
	private Button btnPass;
	private Button btnNotThrough;
	private LinearLayout lltApproval;
	private EditText etOpinion;

	/**
	 * Set once in initData and read by every other method. If the extra is missing, the first
	 * access in initTitleBar fails.
	 */
	private ApprovalDoc doc;
	/**
	 * 1 approves and 2 rejects, matching the state codes 1 and 2 in getStateName. The click
	 * handler sets it just before requestSubmit.
	 */
	private int pass;

	private ProgressDialog progressDialog = null;// 进度条
	private ReqBakColation reqBakColation = new ReqBakColation();// 数据通讯类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_by_me_doc);

		initData();

		initTitleBar();
		initView();
		setValue();
	}

	/**
	 * Activity数据
	 */
	private void initData() {
		doc = (ApprovalDoc) getIntent().getSerializableExtra("doc");
	}

	/**
	 * titleBar的设置
	 */
	private void initTitleBar() {
		// 返回按钮
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		// 标题
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		// 申请人 + 标题
		tvTitle.setText(doc.getAppleyUserName() + "  "
				+ doc.getTitle());
	}

	/**
	 * 设置界面的视图
	 */
	private void initView() {
		tvUserName = (TextView) findViewById(R.id.approvalByMeDoc_tvUserName);
		tvPostTime = (TextView) findViewById(R.id.approvalByMeDoc_tvPostTime);
		tvState = (TextView) findViewById(R.id.approvalByMeDoc_tvState);
		tvTitle2 = (TextView) findViewById(R.id.approvalByMeDoc_tvTitle2);
		tvContent = (TextView) findViewById(R.id.approvalByMeDoc_tvContent);
		btnPass = (Button) findViewById(R.id.approvalByMeDoc_btnPass);
		btnPass.setOnClickListener(viewClick);
		btnNotThrough = (Button) findViewById(R.id.approvalByMeDoc_btnNotThrough);
		btnNotThrough.setOnClickListener(viewClick);
		etOpinion = (EditText) findViewById(R.id.approvalByMeDoc_etOpinion);
		lltApproval = (LinearLayout) findViewById(R.id.approvalByMeDoc_lltApproval);

		// The approve/reject panel is offered only for state 3, which getStateName labels as not
		// yet reviewed.
		if (doc.getState() == 3) {
			lltApproval.setVisibility(View.VISIBLE);
		} else {
			lltApproval.setVisibility(View.GONE);
		}

		// 进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}

	private void setValue() {
		tvUserName.setText("提交人："
				+ doc.getAppleyUserName());
		tvPostTime.setText("提交时间：" + getTime(doc.getPostTime()));
		tvState.setText("状态：" + getStateName(doc.getState()));
		tvTitle2.setText(doc.getTitle());
		tvContent.setText(doc.getContent());
	}

	/**
	 * 获得文件最后状态名称
	 * 
	 * @param state
	 * @return
	 */
	private String getStateName(int state) {
		String s;
		switch (state) {
		case 1:
			s = "审核通过";
			break;
		case 2:
			s = "审核不通过";
			break;
		case 3:
			s = "未审核";
			break;
		default:
			s = "状态未知";
			break;
		}
		return s;
	}

	/**
	 * The string returned by screeningDigital must be digits that Long.parseLong accepts, read as
	 * milliseconds since the epoch. Anything else throws NumberFormatException out of setValue.
	 * The text is formatted in the device's default time zone.
	 */
	private String getTime(String str) {
		String tempStr = str;
		tempStr = StringUtil.screeningDigital(tempStr);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(Long.parseLong(tempStr));
		String strDate = formatter.format(curDate);

		return strDate;
	}
	
	private void requestSubmit(){
		progressDialog.show();
		TaskUtil.submit(new requestSubmitThread());
	}

	/**
	 * Anything other than JSON with Errcode1 200 is reported as 101: a null or empty response,
	 * another code, or unparseable text.
	 */
	private void postSubmit() {
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(
				this, R.string.post_approval_doc), getPostParameters(), this);

		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonOject = new JSONObject(response);
				if (jsonOject.getInt("Errcode1") == 200) {
					Message m = handler2.obtainMessage(100);
					handler2.sendMessage(m);
				} else {
					Message m = handler2.obtainMessage(101);
					handler2.sendMessage(m);
				}
			} catch (JSONException e) {
				Message m = handler2.obtainMessage(101);
				handler2.sendMessage(m);
				e.printStackTrace();
			}
		} else {
			Message m = handler2.obtainMessage(101);
			handler2.sendMessage(m);
		}
	}

	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// Values are sent as strings, for example "1" for approve. "fid" carries the document's
		// flow id.
		parameters.add(new BasicNameValuePair("pass",pass+""));
		parameters.add(new BasicNameValuePair("fid",doc.getFlowId()+""));
		// The opinion is sent as typed and may be empty.
		parameters.add(new BasicNameValuePair("context",etOpinion.getText().toString()));
		
		return parameters;
	}

	/**
	 * 提交更新处理
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				UIUtil.toastShow(ApprovalByMeDoc.this, "审批成功");
				// The result code is set only on success. A failed submit still finishes the
				// activity, but without this code.
				setResult(PersistenceKey.RESULT_CODE_OK);
			} else if (101 == msg.what) {
				UIUtil.toastShow(ApprovalByMeDoc.this, "审批失败");
			}
			progressDialog.dismiss();
			// The activity finishes on both outcomes, so a failed submit cannot be retried from
			// this screen.
			ApprovalByMeDoc.this.finish();
		}
	};	
	
	/**
	 * 提交审批的线程
	 * 
	 */
	class requestSubmitThread implements Runnable {
		@Override
		public void run() {
			postSubmit();
		}
	}
	
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				ApprovalByMeDoc.this.finish();
				break;
			case R.id.approvalByMeDoc_btnPass:
				pass=1;
				requestSubmit();
				break;
			case R.id.approvalByMeDoc_btnNotThrough:
				pass=2;
				requestSubmit();
				break;
			default:
				break;
			}
		}
	};

}
