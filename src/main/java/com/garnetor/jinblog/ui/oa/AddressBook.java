/*
 * Shows a paged, searchable address list with pull-to-refresh and load-more, and opens
 * WriteOAAddress to add entries. Every load goes through getAddress, which shows the spinner and
 * submits getAddressThread to TaskUtil. That task's getAddressList fetches the page held in page,
 * filtered by strkey, parses the rows and posts the outcome to handler. handler appends the rows
 * to listAddress and redraws the list, or shows the error text, and in every case stops the list
 * indicators and closes the spinner. Refresh, a non-empty search and a RESULT_CODE_OK return from
 * a child each reset page to 1 and clear the list before loading.
 */
package com.garnetor.jinblog.ui.oa;

import android.annotation.SuppressLint;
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

import com.garnetor.adapter.OAAddressListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.OAAddressBook;
import com.garnetor.jinblog.R;
import com.garnetor.tools.RefreshListView;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBook extends Activity implements
		RefreshListView.IRefreshListViewListener {

	private TextView tvTitle;// titleBar的标题
	private LinearLayout btnBack;// titleBar的返回按钮
	private EditText keys;// 搜索关键字
	private Button btnSearch;// 搜索按钮
	private TextView tvNoData;// 没有数据提示
	private Button btnAddAdress;// 添加通讯录按钮
	private RefreshListView lvaddress;// 通讯录列表

	private Handler mHandler;// 刷新页面的
	private OAAddressListAdapter adapter;// 通讯录列表适配器
	private ProgressDialog progressDialog;// 进度条
	private ReqBakColation reqBakColation = new ReqBakColation();// 数据通讯类

	/**
	 * Current page, starting at 1. getAddressThread reads it when the task runs, so it must be set
	 * before getAddress is called.
	 */
	private int page;// 通讯录列表页数
	/**
	 * Taken from TotalPageCount of the last response with Errcode1 200. It stays 0 until such a
	 * response arrives, so a load-more before then goes straight to the last-page toast.
	 */
	private int totalPage;// Address列表总页数
	/**
	 * Sent with every request, including refresh and load-more, until a new search overwrites it.
	 */
	private String strkey;// 搜索关键字
	/**
	 * The adapter is built over this same list. It is changed only in handler and the click and
	 * refresh callbacks, and each change is followed by a notify or an adapter rebuild.
	 */
	private List<OAAddressBook> listAddress = new ArrayList<OAAddressBook>();// 通讯录实体列表字段

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_address_book);

		// This must run before getAddress, because the request reads page and strkey.
		initData();// 数据

		initTitleBar();
		initView();
		getAddress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 211: WriteOAAddress saved the card, so reload from page 1.
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {
			page = 1;
			// Clearing and notifying first keeps the adapter from showing stale rows while page 1
			// loads.
			listAddress.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getAddress();
		}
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
		tvTitle.setText("OA通讯录");
	}

	/**
	 * 设置界面界面的视图
	 */
	private void initView() {
		// 带刷新的listView
		lvaddress = (RefreshListView) findViewById(R.id.oaaddress_lvaddressbook);
		lvaddress.setPullLoadEnable(true);
		lvaddress.setPullRefreshEnable(true);
		lvaddress.setRefreshListViewListener(this);
		// 没有数据时的提示
		tvNoData = (TextView) findViewById(R.id.oaaddress_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		// 添加通讯录信息
		btnAddAdress = (Button) findViewById(R.id.oa_address_btnaddaddress);
		btnAddAdress.setOnClickListener(viewClick);
		// 搜索关键字
		keys = (EditText) findViewById(R.id.oa_et_seach);
		// 搜索按钮
		btnSearch = (Button) findViewById(R.id.oa_head_btnSearch);
		btnSearch.setOnClickListener(viewClick);

		// 进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}

	/**
	 * 初始话数据的方法
	 */
	private void initData() {
		page = 1;
		strkey = "";
		mHandler = new Handler();
	}

	/**
	 * Every load starts here. The spinner is dismissed only in handler, once a result message
	 * arrives.
	 */
	private void getAddress() {
		progressDialog.show();
		TaskUtil.submit(new getAddressThread());
	}

	/**
	 * 获取通讯录数据
	 */
	private void getAddressList(int page) {
		// Called from getAddressThread. It changes no views and reports only through handler, with
		// exactly one message per call: 110 with the parsed rows, 101 with the server's Msg when
		// Errcode1 is not 200, or 120 when the response is null, empty or not valid JSON. The
		// parameter shadows the field page.
		String response = reqBakColation.readContentFromGet(ApiUtil
				.formatUrl(this, R.string.get_oa_addressbook, page, strkey),
				this);

		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonOject = new JSONObject(response);
				if (jsonOject.getInt("Errcode1") == 200) {
					// 获取总页数
					totalPage = jsonOject.getInt("TotalPageCount");

					// 获取
					JSONArray jsonArray = jsonOject.getJSONArray("Datalist");
					// Rows are collected locally, so listAddress is changed only in handler. If
					// any row lacks a key, a JSONException is thrown and the whole page is
					// reported as 120.
					List<OAAddressBook> rows = new ArrayList<OAAddressBook>();
					for (int i = 0; i < jsonArray.length(); i++) {
						OAAddressBook oaAddress = new OAAddressBook();
						oaAddress.setEmployeeName(jsonArray.getJSONObject(i)
								.getString("EmployeeName"));
						oaAddress.setId(jsonArray.getJSONObject(i)
								.getInt("id"));
						oaAddress.setUserid(jsonArray.getJSONObject(i)
								.getInt("UserId"));
						oaAddress.setAddress(jsonArray.getJSONObject(i)
								.getString("Address"));
						oaAddress.setUsername(jsonArray.getJSONObject(i)
								.getString("Username"));
						oaAddress.setDepartmentname(jsonArray.getJSONObject(i)
								.getString("Departmentname"));
						oaAddress.setDepartmentid(jsonArray.getJSONObject(i)
								.getInt("DepartmentId"));
						oaAddress.setCompanyid(jsonArray.getJSONObject(i)
								.getInt("Companyid"));
						oaAddress.setEmployeeid(jsonArray.getJSONObject(i)
								.getInt("employeeid"));
						oaAddress.setDuty(jsonArray.getJSONObject(i).getString(
								"Duty"));
						oaAddress.setMobile(jsonArray.getJSONObject(i)
								.getString("Mobile"));
						oaAddress.setSmallclever(jsonArray.getJSONObject(i)
								.getString("Smallclever"));
						oaAddress.setWorktelephone(jsonArray.getJSONObject(i)
								.getString("Worktelephone"));
						oaAddress.setExtension(jsonArray.getJSONObject(i)
								.getString("Extension"));
						oaAddress.setFax(jsonArray.getJSONObject(i).getString(
								"Fax"));
						oaAddress.setEmail(jsonArray.getJSONObject(i).getString(
								"Email"));

						oaAddress.setQq(jsonArray.getJSONObject(i).getString(
								"QQ"));
						oaAddress.setMsn(jsonArray.getJSONObject(i).getString(
								"MSN"));
						oaAddress.setAddress(jsonArray.getJSONObject(i)
								.getString("Address"));
						oaAddress.setRemark(jsonArray.getJSONObject(i)
								.getString("Remark"));
						oaAddress.setSex(jsonArray.getJSONObject(i).getString(
								"Sex"));
						
						rows.add(oaAddress);

					}

					Message m = handler.obtainMessage(110, rows);
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(101,
							jsonOject.getString("Msg"));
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
	 * 展示通讯录列表
	 */
	private void createList() {
		if (listAddress != null && listAddress.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvaddress.setVisibility(View.VISIBLE);

			// From page 2 on, the adapter already wraps listAddress, so a notify shows the
			// appended rows. Page 1 rebuilds the adapter and stamps the refresh time, which later
			// pages do not update.
			if (page > 1) {
				adapter.notifyDataSetChanged();

			} else {
				adapter = new OAAddressListAdapter(this, listAddress);
				lvaddress.setAdapter(adapter);
				
				onLoad();
			}
		} else {
			// An empty list after a load, for example a search with no matches, shows the no-data
			// text, which can be clicked to retry.
			noData();
		}
	}

	private void onLoad() {
		lvaddress.setRefreshTime(Common.getTimeString());
	}

	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvaddress.setVisibility(View.GONE);
	}

	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvaddress.setVisibility(View.GONE);
	}

	/**
	 * 处理消息的更新UI
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				// msg.obj is the rows list built in getAddressList. This is the only place where
				// listAddress grows.
				listAddress.addAll((List<OAAddressBook>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			} else if (101 == msg.what) {
				dataLoadErr();
				UIUtil.toastShow(AddressBook.this, msg.obj.toString());
			}
			// This runs for every message code, so the pull indicators and spinner never stay open
			// after a load.
			lvaddress.stopRefresh();
			lvaddress.stopLoadMore();

			progressDialog.dismiss();
		}
	};

	/**
	 * 获取数据的线程
	 * 
	 */
	class getAddressThread implements Runnable {
		@Override
		public void run() {
			// page is read when the task runs, not when it is submitted.
			getAddressList(page);
		}
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				AddressBook.this.finish();
				break;
			case R.id.oaaddress_tvNoData:
				// Retries the current page without resetting page or strkey.
				getAddress();
				break;
			case R.id.oa_head_btnSearch:
				// strkey is overwritten before the emptiness check. After an empty search, later
				// refreshes and load-mores therefore send an empty keyword.
				strkey = keys.getText().toString();
				if (strkey.isEmpty() || strkey.equalsIgnoreCase("")) {
					UIUtil.toastShow(AddressBook.this, "请输入搜索关键字！");
					
				} else {
					page = 1;
					listAddress.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					getAddress();
				}
				break;
			case R.id.oa_address_btnaddaddress:
				Intent intent = new Intent(AddressBook.this,WriteOAAddress.class);
				// onActivityResult reloads the list when the child returns RESULT_CODE_OK.
				startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// The reset and reload run 1000 ms later through mHandler, so the pull header stays
		// visible about a second before the request starts.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				listAddress.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getAddress();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with totalPage 3, page 2 becomes 3 and loads. At page 3 the last-page
				// toast shows and the footer is stopped here, because no message will reach
				// handler to stop it.
				if (page < totalPage) {
					page++;
					getAddress();
				} else {
					UIUtil.toastShow(AddressBook.this, AddressBook.this
							.getString(R.string.refresh_listview_footer_last_page));
					lvaddress.stopLoadMore();
				}
			}
		}, 1000);

	}

	
}
