/*
 * Adds a customer through a form. It also serves as the base for ModifyCutomerInfo. onCreate shows
 * a spinner and loads the customer-kind list on a TaskUtil thread. The button for choosing a kind
 * passes that list to a picker screen, and the picker's result sets kindId and the label.
 * Submitting checks the form, posts the fields on a TaskUtil thread, and reports through the
 * Handler. Every Handler message dismisses the spinner. getKindListClass, getSubmitUrl and
 * getPostParameters are the points a subclass overrides.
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

import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.CustomerKind;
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
 * 添加客户：填写企业名称、联系人、电话、邮箱、地址、说明，从客户类型列表（KindList）中选择类型后提交。
 */
public class AddCustomer extends Activity {

	protected TextView tvTitle;
	private LinearLayout btnBack;
	protected EditText etCompanyName, etName, etPhone, etEmail, etAddress, etExplain;
	protected TextView tvKind;
	private Button btnKind, btnSubmit;
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	private List<CustomerKind> listKind = new ArrayList<CustomerKind>();
	/**
	 * -1 means no kind chosen yet, and isOK refuses to submit while it stays -1.
	 */
	protected int kindId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_customer);
		initTitleBar();
		// initView must run before the spinner is shown, because it is what creates
		// progressDialog.
		initView();
		progressDialog.show();
		TaskUtil.submit(new Runnable() {
			public void run() {
				getKind();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// KindList / KindList1 返回所选的客户类型
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {
			CustomerKind kind = (CustomerKind) data.getSerializableExtra("kind");
			kindId = kind.getId();
			tvKind.setText(kind.getCName());
		}
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("添加客户");
	}

	private void initView() {
		etCompanyName = (EditText) findViewById(R.id.addCustomer_etCompanyName);
		etName = (EditText) findViewById(R.id.addCustomer_etName);
		etPhone = (EditText) findViewById(R.id.addCustomer_etPhone);
		etEmail = (EditText) findViewById(R.id.addCustomer_etEmail);
		etAddress = (EditText) findViewById(R.id.addCustomer_etAddress);
		etExplain = (EditText) findViewById(R.id.addCustomer_etExplain);
		tvKind = (TextView) findViewById(R.id.addCustomer_tvKind);
		btnKind = (Button) findViewById(R.id.addCustomer_btnKind);
		btnKind.setOnClickListener(viewClick);
		btnSubmit = (Button) findViewById(R.id.addCustomer_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}

	/** 客户类型列表，供选择类型 */
	private void getKind() {
		String json = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_customer_kind_list), this);
		try {
			// If parsing fails partway, the kinds added so far stay in listKind and the picker
			// gets a partial list.
			JSONArray array = new JSONObject(json).getJSONArray("Datalist");
			for (int i = 0; i < array.length(); i++) {
				CustomerKind customerKind = new CustomerKind();
				customerKind.setId(array.getJSONObject(i).getInt("ID"));
				customerKind.setCName(array.getJSONObject(i).getString("CName"));
				listKind.add(customerKind);
			}
			// Message 100 only dismisses the spinner.
			handler.sendEmptyMessage(100);
		} catch (Exception e) {
			handler.sendEmptyMessage(101);
		}
	}

	/** 选择客户类型的界面 */
	protected Class<?> getKindListClass() {
		return KindList.class;
	}

	/** 提交地址 */
	protected String getSubmitUrl() {
		return ApiUtil.formatUrl(this, R.string.get_add_customer);
	}

	protected List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("CustomerName", etCompanyName.getText().toString()));
		// The kind goes as its numeric id, for example "3", never as its name.
		parameters.add(new BasicNameValuePair("CustomerClass", kindId + ""));
		parameters.add(new BasicNameValuePair("HeadUser", etName.getText().toString()));
		parameters.add(new BasicNameValuePair("tel", etPhone.getText().toString()));
		parameters.add(new BasicNameValuePair("Email", etEmail.getText().toString()));
		parameters.add(new BasicNameValuePair("Address", etAddress.getText().toString()));
		parameters.add(new BasicNameValuePair("Introduction", etExplain.getText().toString()));
		return parameters;
	}

	private boolean isOK() {
		boolean result = false;
		// The company name and the kind are the only required fields. The contact, phone, email,
		// address and notes may be blank.
		if (StringUtil.trimSpace(etCompanyName.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请填写企业名称");
		} else if (kindId == -1) {
			UIUtil.toastShow(this, "请选择客户类型");
		} else {
			result = true;
		}
		return result;
	}

	private void submit() {
		String str = reqBakColation.readContentFromPost(getSubmitUrl(), getPostParameters(), this);
		try {
			// Only Errcode1 equal to 200 counts as success. Any other code, a missing key or an
			// unparsable response falls through to message 120.
			if (new JSONObject(str).getInt("Errcode1") == 200) {
				handler.sendEmptyMessage(110);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(120);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (101 == msg.what) {
				UIUtil.toastShow(AddCustomer.this, "客户类型获取失败");
			} else if (110 == msg.what) {
				UIUtil.toastShow(AddCustomer.this, "提交成功");
				setResult(PersistenceKey.RESULT_CODE_OK);
				finish();
			} else if (120 == msg.what) {
				UIUtil.toastShow(AddCustomer.this, "提交失败");
			}
		}
	};

	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.addCustomer_btnKind:
				Intent intent = new Intent(AddCustomer.this, getKindListClass());
				// The list is sent as a Serializable extra. If loading failed, it may be empty.
				intent.putExtra("kindList", (Serializable) listKind);
				startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
				break;
			case R.id.addCustomer_btnSubmit:
				if (isOK()) {
					// The same dialog is reused, so its message is changed from loading to
					// submitting.
					progressDialog.setMessage("正在提交...");
					progressDialog.show();
					TaskUtil.submit(new Runnable() {
						public void run() {
							submit();
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};
}
