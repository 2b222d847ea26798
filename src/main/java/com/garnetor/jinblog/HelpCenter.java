/*
 * Shows a paged help list fetched from the server, with pull to refresh and pull to load more.
 * requestHelpList runs getHelpList on a pool thread for the current page; that method parses the
 * JSON, records the total page count and posts the rows, or an error, to handler on the main
 * thread. handler appends the rows and builds or refreshes the adapter, or it shows the error
 * text; either way it then stops the list indicators and the progress dialog. Refresh resets page
 * and listHelper, and load more advances page until totalPage is reached.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.adapter.HelpListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Helper;
import com.garnetor.tools.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpCenter extends Activity implements RefreshListView.IRefreshListViewListener {

	private LinearLayout btnBack;
	private TextView tvTitle, tvNoData;
	private RefreshListView lvShop;
	/**
	 * Runs the one-second delayed refresh and load-more steps on the main thread; server results
	 * go through handler instead.
	 */
	private Handler mHandler;

	private HelpListAdapter adapter;

	/**
	 * page is the next page to request and is read by the worker when it runs; totalPage comes
	 * from the last response and bounds onLoadMore.
	 */
	private int page, totalPage;

	private ProgressDialog progressDialog = null;

	private List<Helper> listHelper = new ArrayList<Helper>();

	private ReqBakColation reqBakColation = new ReqBakColation();

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;

			// Tapping the no-data or error text retries the current page with the progress dialog
			// shown.
			case R.id.helpCenter_tvNoData:
				progressDialog.show();
				requestHelpList();
				break;
			default:
				break;
			}
		}

	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 110 carries a parsed page and code 120 a failed or empty response; for either
			// code, and for any other, the indicators stop and the dialog closes.
			if (110 == msg.what) {
				listHelper.addAll((List<Helper>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			lvShop.stopRefresh();
			lvShop.stopLoadMore();
			progressDialog.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center);
		// initView must run before the dialog is shown, since it creates progressDialog.
		initData();
		initTitleBar();
		initView();
		progressDialog.show();
		requestHelpList();
	}

	private void initData() {
		page = 1;
		mHandler = new Handler();
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("帮助中心");
	}

	private void initView() {
		lvShop = (RefreshListView) findViewById(R.id.helpCenter_lvShop);
		lvShop.setPullLoadEnable(true);
		lvShop.setPullRefreshEnable(true);
		lvShop.setRefreshListViewListener(this);

		tvNoData = (TextView) findViewById(R.id.helpCenter_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}

	private void requestHelpList() {
		TaskUtil.submit(new getHelpListThread());
	}

	/**
	 * Runs on a worker thread; the handler appends the parsed rows to listHelper. Refresh clears the list beforehand, so
	 * page 1 is not duplicated.
	 */
	private void getHelpList(int page) {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(
				this, R.string.get_life_helper, page), this);
		// A null or empty response is reported as an error (120) without any parsing.
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonOject = new JSONObject(response);
				// Every row field is required: a missing key throws JSONException, and the whole
				// page becomes an error.
				totalPage = jsonOject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonOject.getJSONArray("TableList");
				List<Helper> rows = new ArrayList<Helper>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Helper shop = new Helper();
					shop.setId(jsonArray.getJSONObject(i).getInt("id"));
					shop.setTitle(jsonArray.getJSONObject(i).getString("title"));
					shop.setContent(jsonArray.getJSONObject(i).getString("Content"));
					shop.setPostTime(jsonArray.getJSONObject(i).getString(
							"PostTime"));
					rows.add(shop);
				}
				// Rows are handed over as the message object and are appended only on the main
				// thread.
				Message m = handler.obtainMessage(110, rows);
				handler.sendMessage(m);
				return;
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

	private void createList() {
		// An empty list after a successful load shows the no-data text instead of the list.
		if (listHelper != null && listHelper.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvShop.setVisibility(View.VISIBLE);
			// Later pages reuse the adapter already wrapping listHelper; page 1, including after a
			// refresh, builds a new adapter and stamps the refresh time.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new HelpListAdapter(this, listHelper);
				lvShop.setAdapter(adapter);
				onLoad();
			}
		} else {
			noData();
		}
	}

	private void onLoad() {
		lvShop.setRefreshTime(Common.getTimeString());
	}

	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvShop.setVisibility(View.GONE);
	}

	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvShop.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resetting page to 1 makes createList build a fresh adapter when the new rows
				// arrive.
				page = 1;
				listHelper.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				requestHelpList();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// With totalPage 3, pulls at pages 1 and 2 request pages 2 and 3; at page 3 a
				// last-page toast appears and only the load-more indicator stops.
				if (page < totalPage) {
					page++;
					requestHelpList();
				} else {
					UIUtil.toastShow(HelpCenter.this,
							getString(R.string.refresh_listview_footer_last_page));
					lvShop.stopLoadMore();
				}

			}
		}, 1000);

	}

	class getHelpListThread implements Runnable {

		@Override
		public void run() {
			// Reads page when the task runs, not when it was submitted.
			getHelpList(page);
		}

	}
}
