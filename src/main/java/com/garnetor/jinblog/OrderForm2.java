/*
 * Runs a two-page order screen: a list of Food items and a shop id arrive in the launching Intent,
 * the first scroll view collects name, phone, date, time and remarks, and the second shows a
 * read-only summary before submission. On creation the item list is totalled and encoded into
 * flist, while a background task fetches the user's name and mobile to prefill the form. Next
 * validates the inputs, checks a locally stored user id and copies the inputs into the summary
 * views; Submit posts those summary values plus flist on a background task. Background results
 * return to the UI thread through Handler messages coded 100, 101 and 120, and each of them
 * dismisses the shared progress dialog.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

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
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderForm2 extends Activity {
	/**
	 * Shop id read from the "shopId" extra and posted as "sid"; initData closes the screen when it
	 * is null.
	 */
	private String sid;
	private LinearLayout btnBack;
	private TextView tvTitle;
	
	private Button btnNext;
	private Button btnSubmit;
	
	/**
	 * sv1 is the input page and sv2 the summary page; which one is visible is the only page state,
	 * and both back paths read it.
	 */
	private ScrollView sv1;
	private ScrollView sv2;

	private EditText etName;
	private EditText etPhone;
	private EditText etRemarks;

	/**
	 * Picker state for the date and time text; mMonth is zero-based like Calendar.MONTH, so the
	 * display adds one.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private Button btnDataCheck;
	private Button btnTimeCheck;

	private MListView lvFood;
	private OrderFoodListAdapter adapter;

	private TextView tvDate;
	private TextView tvTime;
	
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvDateSubmit;
	private TextView tvTimeSubmit;
	private TextView tvRemark;
	private TextView tvMoney;

	/**
	 * Items from the "listFood" extra; this one list feeds the totals, flist and the list adapter.
	 */
	private List<Food> listTemp = new ArrayList<Food>();
	
	/**
	 * Starts empty and gets appended to once per item, so building it a second time would add to
	 * the old content.
	 */
	private String flist = "";
	private double allMoney;
	private int allNum;
	
	private String userName;
	private String mobile;

	/**
	 * The SHOW_ values are message codes for dateandtimeHandler, and the _DIALOG_ID values are ids
	 * for showDialog and onCreateDialog.
	 */
	private final int SHOW_DATAPICK = 0;
	private final int DATE_DIALOG_ID = 1;
	private final int SHOW_TIMEPICK = 2;
	private final int TIME_DIALOG_ID = 3;
	
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * One dialog is shared by the prefill fetch and the order submission; every handler message
	 * dismisses it.
	 */
	private ProgressDialog progressDialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_form_2);
		// initView must run before initData, because initData writes to tvDate and tvTime and
		// shows progressDialog, all of which initView creates.
		initTitleBar();
		initView();
		initData();
	}
	
	/**
	 * Back on the summary page returns to the input page instead of closing. Returning false
	 * leaves the event unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(sv1.getVisibility() == View.VISIBLE){
				finish();
			}else{
				sv1.setVisibility(View.VISIBLE);
				sv2.setVisibility(View.GONE);
			}
		}
		return false;
	}
	
	/**
	 * Created on the UI thread, so getInfo's background results are applied to the EditTexts
	 * there. Code 101 (no account found) only dismisses the dialog and leaves the fields empty.
	 */
	Handler handlerInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				etName.setText(userName);
				etPhone.setText(mobile);
			} else if (120 == msg.what) {
				UIUtil.toastShow(OrderForm2.this, "返回内容解析失败");
			}
			progressDialog.dismiss();
		}
	};
	
	/**
	 * Results of getOrder: 100 shows the success dialog, 101 toasts the server's "Msg" text, and
	 * 120 covers an empty or unparsable response.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				dialogShow();
			} else if (101 == msg.what) {
				UIUtil.toastShow(OrderForm2.this, msg.obj.toString());
			} else if (120 == msg.what) {
				UIUtil.toastShow(OrderForm2.this, "服务器返回的数据解析错误");
			}
			progressDialog.dismiss();
		}
	};


	/**
	 * setDateTime and setTimeOfDay fill the date and time text; the fields are then read again
	 * from a fresh Calendar.
	 */
	private void initData() {

		setDateTime();
		setTimeOfDay();

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		this.listTemp = (List<Food>) getIntent().getSerializableExtra(
				"listFood");
		
		// With no items the screen is closed and no fetch or totalling runs. finish() only
		// schedules closing, so the sid check below still runs.
		if (listTemp != null && listTemp.size() > 0) {
			getBuyInfo();
			getFlist();
			createList();
		} else {
			UIUtil.toastShow(OrderForm2.this, "参数获取失败");
			finish();
		}
		sid = getIntent().getStringExtra("shopId");
		if(sid == null){
			UIUtil.toastShow(OrderForm2.this, "参数获取失败");
			finish();
		}
	}
	class getInfoThread implements Runnable {
		public void run() {
			getInfo();
		}
	}

	class submitOrderThread implements Runnable {
		public void run() {
			getOrder();
		}
	}
	
	/**
	 * Sums in BigDecimal to avoid adding up double rounding across items. Example: price "12.5"
	 * with buyNum 2 plus price "8" with buyNum 1 gives allNum 3 and allMoney 33.0. A price string
	 * that does not parse throws NumberFormatException.
	 */
	private void countNum(){
		allNum = 0;
		BigDecimal sum = BigDecimal.ZERO;
		for(int i=0;i<listTemp.size();i++){
			allNum += listTemp.get(i).getBuyNum();
			sum = sum.add(BigDecimal.valueOf(Double.parseDouble(listTemp.get(i).getPrice())).multiply(BigDecimal.valueOf(listTemp.get(i).getBuyNum())));
		}
		allMoney = sum.doubleValue();
	}
	
	private void getFlist() {
		// run() is called directly rather than submitted, so the list is encoded on the calling UI
		// thread before createList.
		new getFlistThread().run();
	}

	class getFlistThread implements Runnable {
		public void run() {
			countNum();
			// Builds "foodId,buyNum,isPackage|..." and drops the trailing separator
			for (int i = 0; i < listTemp.size(); i++) {
				flist += listTemp.get(i).getFoodId() + ","
						+ listTemp.get(i).getBuyNum() + ","+listTemp.get(i).getIsPackage() + "|";
			}
			// Removes the final "|"; for example, items 7 (2, package 0) and 9 (1, package 1) give
			// "7,2,0|9,1,1". This relies on listTemp being non-empty, which initData checks first.
			flist = flist.substring(0, flist.length() - 1);
		}
	}

	private void createList() {
		adapter = new OrderFoodListAdapter(this, listTemp);
		lvFood.setAdapter(adapter);
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) this.findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) this.findViewById(R.id.titleBar_tvTitle);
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
		tvDate = (TextView) findViewById(R.id.orderForm_tvDate);
		tvTime = (TextView) findViewById(R.id.orderForm_tvTime);

		btnDataCheck = (Button) findViewById(R.id.orderForm_btnDataCheck);
		btnDataCheck.setOnClickListener(viewClick);
		btnTimeCheck = (Button) findViewById(R.id.orderForm_btnTimeCheck);
		btnTimeCheck.setOnClickListener(viewClick);

		lvFood = (MListView) findViewById(R.id.orderForm_lvFood);

		tvName = (TextView) findViewById(R.id.orderForm_tvName);
		tvPhone = (TextView) findViewById(R.id.orderForm_tvPhone);
		tvRemark = (TextView) findViewById(R.id.orderForm_tvRemark);
		tvMoney = (TextView) findViewById(R.id.orderForm_tvMoney);
		tvDateSubmit = (TextView) findViewById(R.id.orderForm_tvDateSubmit);
		tvTimeSubmit = (TextView) findViewById(R.id.orderForm_tvTimeSubmit);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(0);
	}

	/**
	 * Returns false and toasts the first empty field, checking name before phone; text made only
	 * of spaces counts as empty.
	 */
	private boolean isOK() {
		boolean result = false;
		if(StringUtil.trimSpace(etName.getText().toString()).equals("")){
			UIUtil.toastShow(this, "请输入姓名");
		}else if(StringUtil.trimSpace(etPhone.getText().toString()).equals("")){
			UIUtil.toastShow(this, "请输入电话号码");
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Copies the inputs into the summary TextViews, which getPostParameters reads later, so Submit
	 * sends what was shown here. Blank remarks become "无".
	 */
	private void setInfo() {
		tvName.setText(etName.getText().toString());
		tvPhone.setText(etPhone.getText().toString());
		tvDateSubmit.setText(tvDate.getText().toString());
		tvTimeSubmit.setText(tvTime.getText().toString());
		if(StringUtil.trimSpace(etRemarks.getText().toString()).equals("")){
			tvRemark.setText("无");
		}else{
			tvRemark.setText(etRemarks.getText().toString());
		}
		tvMoney.setText(allMoney+"元");
	}
	
	
	private void getBuyInfo() {
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
		TaskUtil.submit(new getInfoThread());
	}

	/**
	 * Runs on a TaskUtil task and takes the user id from Common.USER. An "ID" of 0 means no
	 * record; an empty response is handled the same way as a JSON error.
	 */
	private void getInfo() {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(
				OrderForm2.this, R.string.get_buy_info, Common.USER.getId()),
				this);
		if (response != null && !response.equalsIgnoreCase("")) {
			JSONObject jsonOject;
			try {
				jsonOject = new JSONObject(response);
				if (jsonOject.getInt("ID") != 0) {
					userName = jsonOject.getString("UserName");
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
	

	/**
	 * Runs on a TaskUtil task; success is signalled by "ErrCode" equal to 0, and any other value
	 * forwards the "Msg" string.
	 */
	private void getOrder() {
		String response = reqBakColation.readContentFromPost(ApiUtil.formatUrl(
				OrderForm2.this, R.string.post_order_form_shop),
				getPostParameters(), this);
		if (response != null && !response.equalsIgnoreCase("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				if (jsonObject.getInt("ErrCode") == 0) {
					Message m = handler.obtainMessage(100);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(101,
							jsonObject.getString("Msg"));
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
	/**
	 * Runs on the submit task. Name, phone and remarks come from the summary views and date and
	 * time from the input views. oprice is allMoney times 0.3, so 100.0 is sent as "30.0".
	 */
	private List<NameValuePair> getPostParameters(){
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("uid",Common.USER.getId()));
		parameters.add(new BasicNameValuePair("pwd",Common.USER.getRePassword()));
		parameters.add(new BasicNameValuePair("pnum","1"));
		parameters.add(new BasicNameValuePair("tid",""+0));
		parameters.add(new BasicNameValuePair("sid",sid));
		parameters.add(new BasicNameValuePair("oprice",""+allMoney*0.3));
		parameters.add(new BasicNameValuePair("orderdate",tvDate.getText().toString()));
		parameters.add(new BasicNameValuePair("ordertime",tvTime.getText().toString()));
		parameters.add(new BasicNameValuePair("mobile",tvPhone.getText().toString()));
		parameters.add(new BasicNameValuePair("comm",tvRemark.getText().toString()));
		parameters.add(new BasicNameValuePair("cusname",tvName.getText().toString()));
		parameters.add(new BasicNameValuePair("flist",flist));
		return parameters;
	}
	
	private void dialogShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("恭喜您下单成功");
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Gives the calling activity PersistenceKey.RESULT_CODE_OK before the
						// screen closes.
						setResult(PersistenceKey.RESULT_CODE_OK);
						finish();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Reads the user id stored in the local DBChatManager database; the Next handler treats a
	 * value of 0 or less as not logged in.
	 */
	private int IsLogin() {
		DBChatManager localUDB = new DBChatManager(getApplicationContext());
		int localgetUID = localUDB.queryUserInfo().getUserId();
		localUDB.queryUserInfo().getUserName();
		return localgetUID;
	}

	private View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				if(sv1.getVisibility() == View.VISIBLE){
					finish();
				}else{
					sv1.setVisibility(View.VISIBLE);
					sv2.setVisibility(View.GONE);
				}
				break;
			case R.id.orderForm_btnNext:
				if (isOK()) {
					// Opens Login with Common.IS_To_Default cleared and stays on the input page,
					// so the user presses Next again after logging in.
					if (IsLogin() <= 0) {
						Common.IS_To_Default = false;

						Intent intent = new Intent(OrderForm2.this,
								Login.class);
						startActivity(intent);
					} else {
						sv1.setVisibility(View.GONE);
						sv2.setVisibility(View.VISIBLE);
						setInfo();
					}
				}
				break;
			case R.id.orderForm_btnSubmit:
				submitOrder();
				break;
			case R.id.orderForm_btnDataCheck:
				// Picker requests go through dateandtimeHandler, which then calls showDialog with
				// the matching dialog id.
				android.os.Message dm = new android.os.Message();
				dm.what = SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(dm);
				break;
			case R.id.orderForm_btnTimeCheck:
				android.os.Message tm = new android.os.Message();
				tm.what = SHOW_TIMEPICK;
				dateandtimeHandler.sendMessage(tm);
				break;
			}
		}
	};


	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	private void updateDateDisplay() {
		// Pads month and day to two digits: month index 2 and day 5 end in "/03/05".
		tvDate.setText(new StringBuilder().append(mYear).append("/").append(
				(mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append(
				"/").append((mDay < 10) ? "0" + mDay : mDay));
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}

	private void updateTimeDisplay() {
		// Only minutes are padded, so hour 9 minute 5 shows "9:05".
		tvTime.setText(new StringBuilder().append(mHour).append(":").append(
				(mMinute < 10) ? "0" + mMinute : mMinute));
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	/**
	 * Maps the click codes to dialog ids; codes without a case are ignored.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;

			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;

			}
		}
	};
}
