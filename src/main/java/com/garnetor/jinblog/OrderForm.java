/*
 * Takes the food list passed in the "listFood" intent extra, lists it, and lets the user fill in
 * name, phone, remarks and address on an editable page (sv1). A confirmation page (sv2) then shows
 * those details and the total, and submitting posts the order to the server. onCreate must run
 * initTitleBar, initView and initData in that order, because initData uses the progress dialog and
 * list view that initView creates. Two Runnables run network calls through TaskUtil and post
 * result codes 100, 101 or 120 to two Handlers, which update the views and dismiss the shared
 * progress dialog.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnetor.adapter.OrderFoodListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Food;
import com.garnetor.tools.MListView;
import com.garnetor.common.PersistenceKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单
 */
public class OrderForm extends Activity {

	/** UI */
	// 标题
	private LinearLayout btnBack;
	private TextView tvTitle;
	// 初始状态
	private Button btnNext;
	private Button btnSubmit;
	/**
	 * sv1 holds the editable form and sv2 the confirmation page; the back key and back button go
	 * from sv2 to sv1, or finish the activity when sv1 is showing.
	 */
	private ScrollView sv1;
	private ScrollView sv2;
	private EditText etName;
	private EditText etPhone;
	private EditText etRemarks;
	private EditText etAddress;
	private MListView lvFood;
	// 确认页
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvRemark;
	private TextView tvAddress;
	private TextView tvMoney;

	/** Data */
	private String userName;
	private String mobile;
	private String addr;
	private int allNum;
	private double allMoney;
	private List<Food> listTemp = new ArrayList<Food>();
	private OrderFoodListAdapter adapter;
	/**
	 * Built by appending, so getFlist must run only once per activity, or entries would repeat.
	 */
	private String flist = "";
	private ReqBakColation reqBakColation = new ReqBakColation();
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_form);

		initTitleBar();

		// Must come before initData, which shows progressDialog and fills lvFood, both created
		// here.
		initView();

		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			if (sv1.getVisibility() == View.VISIBLE) {
				finish();
			} else {
				sv1.setVisibility(View.VISIBLE);
				sv2.setVisibility(View.GONE);
			}
		}
		// Every key, back included, returns false without calling super.onKeyDown.
		return false;
	}

	private void initData() {
		// A null or empty list toasts and finishes, so the methods after this can rely on at least
		// one item.
		listTemp = (List<Food>) getIntent().getSerializableExtra("listFood");
		if (listTemp != null && listTemp.size() > 0) {
			// Asynchronous: the totals, flist and list adapter are built at once while the fetch
			// runs.
			getBuyInfo();
			getFlist();
			createList();

		} else {
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		}
	}

	private void countNum() {
		allNum = 0;
		// Sums price × buyNum in BigDecimal. Prices are strings parsed with Double.parseDouble, so
		// a non-numeric price throws. Example: "12.5" × 2 plus "3" × 1 gives allNum 3 and allMoney
		// 28.0.
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < listTemp.size(); i++) {
			allNum += listTemp.get(i).getBuyNum();
			sum = sum.add(BigDecimal.valueOf(
					Double.parseDouble(listTemp.get(i).getPrice())).multiply(
					BigDecimal.valueOf(listTemp.get(i).getBuyNum())));
		}
		allMoney = sum.doubleValue();
	}

	private void getFlist() {
		// The totals (countNum) and flist are both built on the UI thread before any button can be used.
		new getFlistThread().run();
	}

	/** 拼接菜品列表: 菜品ID,数量,是否打包|... */
	class getFlistThread implements Runnable {
		/**
		 * Called directly, not started on a thread, so countNum and flist are ready before
		 * createList runs.
		 */
		public void run() {
			countNum();
			for (int i = 0; i < listTemp.size(); i++) {
				// Example: foods (id 5, 2 bought, package 0) and (id 9, 1 bought, package 1) give
				// "5,2,0|9,1,1|".
				flist += listTemp.get(i).getFoodId()
						+ ","
						+ listTemp.get(i).getBuyNum()
						+ ","
						+ listTemp.get(i).getIsPackage()
						+ "|";
			}
			// Drops the trailing "|". initData ensures the list is not empty; an empty flist would
			// make substring(0, -1) throw.
			flist = flist.substring(0, flist.length() - 1);
		}
	}

	private void createList() {
		adapter = new OrderFoodListAdapter(this, listTemp);
		lvFood.setAdapter(adapter);
	}

	/** 初始化标题栏 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("提交订单");
	}

	private void initView() {
		btnNext = (Button) findViewById(R.id.orderForm_btnNext);
		btnNext.setOnClickListener(viewClick);
		btnSubmit = (Button) findViewById(R.id.orderForm_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		sv1 = (ScrollView) findViewById(R.id.orderForm_sv1);
		sv2 = (ScrollView) findViewById(R.id.orderForm_sv2);
		etName = (EditText) findViewById(R.id.orderForm_etName);
		etPhone = (EditText) findViewById(R.id.orderForm_etPhone);
		etRemarks = (EditText) findViewById(R.id.orderForm_etRemarks);
		etAddress = (EditText) findViewById(R.id.orderForm_etAddress);
		lvFood = (MListView) findViewById(R.id.orderForm_lvFood);

		tvName = (TextView) findViewById(R.id.orderForm_tvName);
		tvPhone = (TextView) findViewById(R.id.orderForm_tvPhone);
		tvRemark = (TextView) findViewById(R.id.orderForm_tvRemark);
		tvAddress = (TextView) findViewById(R.id.orderForm_tvAddress);
		tvMoney = (TextView) findViewById(R.id.orderForm_tvMoney);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@SuppressWarnings("static-access")
	private boolean isOK() {
		boolean OK = false;
		// Checks name, then phone, then address, each trimmed, and toasts only the first blank
		// one. Remarks are optional.
		if (StringUtil.trimSpace(etName.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请输入姓名");
		} else if (StringUtil.trimSpace(etPhone.getText().toString()).equals("")) {
			UIUtil.toastShow(this, "请输入电话号码");
		} else if (StringUtil.trimSpace(etAddress.getText().toString()).equals(
				"")) {
			UIUtil.toastShow(this, "请输入地址");
		} else {
			OK = true;
		}
		return OK;
	}

	private void setInfo() {
		tvName.setText(etName.getText().toString());
		tvPhone.setText(etPhone.getText().toString());
		// A blank remark is shown as "无", and that shown text is what getPostParameters sends as
		// comm.
		if (StringUtil.trimSpace(etRemarks.getText().toString()).equals("")) {
			tvRemark.setText("无");
		} else {
			tvRemark.setText(etRemarks.getText().toString());
		}
		tvAddress.setText(etAddress.getText().toString());
		// The double is concatenated as is, e.g. 28.0 shows as "28.0元".
		tvMoney.setText(allMoney + "元");
	}

	/** 点击事件监听器 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			// Same page-switching logic as onKeyDown.
			case R.id.titleBar_btnBack:
				if (sv1.getVisibility() == View.VISIBLE) {
					finish();
				} else {
					sv1.setVisibility(View.VISIBLE);
					sv2.setVisibility(View.GONE);
				}
				break;
			case R.id.orderForm_btnNext:
				if (isOK()) {
					// A stored user id of 0 or less counts as not logged in. Login opens with
					// Common.IS_To_Default cleared, and this page stays on sv1, so the user taps
					// Next again afterwards.
					if(IsLogin()<=0 ){
						Common.IS_To_Default=false;
						intent = new Intent(OrderForm.this,Login.class);
						OrderForm.this.startActivity(intent);
					}else{
						sv1.setVisibility(View.GONE);
						sv2.setVisibility(View.VISIBLE);
						setInfo();						
					}

				}
				break;
			case R.id.orderForm_btnSubmit:
				// Sends the values shown on the confirmation page, not the EditTexts.
				submitOrder();
				break;
			default:
				break;
			}
		}
	};
	Handler handlerInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 100 fills the form from the fetched fields, and 120 reports a failed fetch or parse.
			// 101 (no stored info) only dismisses the dialog and leaves the fields as they are.
			if (100 == msg.what) {
				etName.setText(userName);
				etPhone.setText(mobile);
				etAddress.setText(addr);
			} else if (120 == msg.what) {
				UIUtil.toastShow(OrderForm.this, "返回内容解析失败");
			}
			progressDialog.dismiss();
		}
	};

	private void getBuyInfo() {
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
		TaskUtil.submit(new getInfoThread());
	}

	class getInfoThread implements Runnable {
		public void run() {
			getInfo();
		}
	}

	private void getInfo() {
		// Runs on a TaskUtil worker thread, so it only stores fields and posts messages;
		// handlerInfo applies them on the UI thread.
		String jsonString = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(this, R.string.get_buy_info, Common.USER
						.getId()), this);
		if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
			try {
				JSONObject jsonOject = new JSONObject(jsonString);
				// ID 0 means the server holds no buyer info for this user.
				if (jsonOject.getInt("ID") != 0) {
					// Written before the message is sent, so handlerInfo reads them after they are
					// set.
					userName = jsonOject.getString("UserName");
					addr = jsonOject.getString("Addr");
					mobile = jsonOject.getString("Mobile");
					Message m = handlerInfo.obtainMessage(100);
					handlerInfo.sendMessage(m);

				} else {
					Message m = handlerInfo.obtainMessage(101);
					handlerInfo.sendMessage(m);
				}
			} catch (JSONException e) {
				Message m = handlerInfo.obtainMessage(120);
				handlerInfo.sendMessage(m);
				e.printStackTrace();
			}
		} else {
			Message m = handlerInfo.obtainMessage(120);
			handlerInfo.sendMessage(m);
		}
	}

	public void submitOrder() {
		progressDialog.setMessage("正在提交订单");
		progressDialog.show();
		TaskUtil.submit(new submitOrderThread());
	}

	class submitOrderThread implements Runnable {
		public void run() {
			getOrder();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 100 shows the success dialog, 101 toasts the server's Msg text, and 120 covers an
			// empty reply or a JSON error.
			if (100 == msg.what) {
				dialogShow();
			} else if (101 == msg.what) {
				UIUtil.toastShow(OrderForm.this, msg.obj.toString());
			} else if (120 == msg.what) {
				UIUtil.toastShow(OrderForm.this, "服务器返回的数据解析错误");
			}
			progressDialog.dismiss();
		}
	};

	private void getOrder() {
		// Blocking POST on the worker thread started by submitOrder.
		String json = reqBakColation.readContentFromPost(ApiUtil.formatUrl(
				OrderForm.this, R.string.post_order_form), getPostParameters(),
				this);
		if (json != null && !json.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// Only ErrCode 0 counts as success; any other code carries a Msg that is passed as
				// msg.obj.
				if (jsonObject.getInt("ErrCode") == 0) {
					Message m = handler.obtainMessage(100);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(101, jsonObject
							.getString("Msg"));
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
				e.printStackTrace();
			}
		} else {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}

	private List<NameValuePair> getPostParameters() {
		// Reads tvName, tvPhone, tvRemark and tvAddress, so it relies on setInfo having filled the
		// confirmation page. It also relies on flist having been built by getFlist.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("uid", Common.USER.getId()));
		parameters.add(new BasicNameValuePair("pwd", Common.USER
				.getRePassword()));
		// pnum, tid, sid and oprice are sent as fixed strings.
		parameters.add(new BasicNameValuePair("pnum", "1"));
		parameters.add(new BasicNameValuePair("tid", "0"));
		parameters.add(new BasicNameValuePair("sid", "13"));
		parameters.add(new BasicNameValuePair("oprice", "0"));
		// Date and time come from Common at the moment of submission.
		parameters.add(new BasicNameValuePair("orderdate", Common
				.getDateString()));
		parameters.add(new BasicNameValuePair("ordertime", Common
				.getTimeString()));
		parameters.add(new BasicNameValuePair("mobile", tvPhone.getText()
				.toString()));
		parameters.add(new BasicNameValuePair("comm", tvRemark.getText()
				.toString()));
		parameters.add(new BasicNameValuePair("cusname", tvName.getText()
				.toString()));
		parameters.add(new BasicNameValuePair("flist", flist));
		parameters.add(new BasicNameValuePair("addr", tvAddress.getText()
				.toString()));
		return parameters;
	}

	private int IsLogin() {
		@SuppressWarnings("static-access")
		DBChatManager localUDB = new DBChatManager(getApplicationContext());
		// Opens a new DBChatManager on each call and returns the stored user's id.
		return localUDB.queryUserInfo().getUserId();
	}

	private void dialogShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("恭喜您下单成功");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Set before finish, so an activity that started this one for a result receives
				// RESULT_CODE_OK.
				setResult(PersistenceKey.RESULT_CODE_OK);
				OrderForm.this.finish();
			}
		});
		builder.create().show();
	}
}
