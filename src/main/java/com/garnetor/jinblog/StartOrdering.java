/*
 * Loads the list of business kinds into a grid and offers a keyword search. onCreate sets up the
 * views, then getBusiness shows a spinner and hands TaskUtil a Runnable. getBusinessList fetches a
 * JSON array of kinds, adds each one to listBusiness and reports to handler with 110 on success,
 * 101 on a parse error or 120 on an empty reply. The search button starts SearchShop with the
 * keyword and, when a network location is known, scaled coordinates.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.adapter.BusinessListAdapter;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.BusinessKind;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StartOrdering extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;

	private GridView gridView;
	private TextView tvNoData;
	private EditText etKeyWord;

	private ProgressDialog progressDialog = null;

	private ReqBakColation reqBakColation = new ReqBakColation();
	private BusinessListAdapter adapter;
	/**
	 * This list is never cleared, so each load appends to what earlier loads left; it is filled by
	 * the worker and read by the adapter after message 110.
	 */
	private  List<BusinessKind> listBusiness = new ArrayList<BusinessKind>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_ordering);
		initTitleBar();
		initView();

		getBusiness();
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("开始订餐");
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.startOrdering_gv);

		tvNoData = (TextView) findViewById(R.id.startOrdering_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		etKeyWord = (EditText) findViewById(R.id.startOrdering_etKeyWord);
		findViewById(R.id.startOrdering_btnSearch).setOnClickListener(viewClick);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在获取数据...");
	}

	private void getBusiness() {
		progressDialog.show();
		TaskUtil.submit(new getBusinessThread());
	}

	class getBusinessThread implements Runnable {

		@Override
		public void run() {
			getBusinessList();
		}
	}

	private void getBusinessList() {
		String url = ApiUtil.formatUrl(this, R.string.get_business_kind_list);
		String response = reqBakColation.readContentFromGet(url, this);

		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				// Each element needs string fields id, Img and Name; a missing one throws
				// JSONException part way through, and the items added before it stay in
				// listBusiness.
				for (int i = 0; i < jsonArray.length(); i++) {
					BusinessKind news = new BusinessKind();
					news.setId(jsonArray.getJSONObject(i).getString(
							"id"));
					news.setImgUrl(jsonArray.getJSONObject(i).getString(
							"Img"));
					news.setName(jsonArray.getJSONObject(i).getString(
							"Name"));
					listBusiness.add(news);
				}
				Message message = handler.obtainMessage(110);
				handler.sendMessage(message);
			} catch (JSONException e) {
				// A parse failure (101) only shows a toast, leaving the grid and the retry text as
				// they were.
				Message message = handler.obtainMessage(101);
				handler.sendMessage(message);
				e.printStackTrace();
			}
		} else {
			Message message = handler.obtainMessage(120);
			handler.sendMessage(message);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 120 means no body: the retry text is shown with the load-error message.
			if (110 == msg.what) {
				createList();
			}else if (120 == msg.what){
				dataLoadErr();
			}else if (101 == msg.what){
				UIUtil.toastShow(StartOrdering.this, "返回内容解析失败");
			}
			// The spinner is dismissed for every code.
			progressDialog.dismiss();
		}
	};
	
	private void createList() {
		if (listBusiness != null && listBusiness.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			// A new adapter is built on each success instead of notifying an old one.
			adapter = new BusinessListAdapter(StartOrdering.this, listBusiness);
			gridView.setAdapter(adapter);
		} else {
			noData();
		}
	}
	
	/**
	 * 数据为空时调用
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		gridView.setVisibility(View.GONE);
	}

	/**
	 * 数据加载失败时调用
	 */
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		gridView.setVisibility(View.GONE);
	}

	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				StartOrdering.this.finish();
				break;
			case R.id.startOrdering_tvNoData:
				getBusiness();
				break;
			case R.id.startOrdering_btnSearch:
				// 搜索店铺：关键字，有最近位置时带上经纬度（百万分之一度）
				Intent intent = new Intent(StartOrdering.this, SearchShop.class);
				intent.putExtra("keyWord", etKeyWord.getText().toString());
				// Only the network provider's cached fix is read and no location request is made,
				// so the result may be old or null.
				Location location = ((LocationManager) getSystemService(LOCATION_SERVICE))
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					// The coordinates go out as doubles, e.g. longitude 116.4 is sent as
					// 116400000.0; with no fix, SearchShop gets no coordinate extras at all.
					intent.putExtra("longitude", location.getLongitude() * 1e6);
					intent.putExtra("latitude", location.getLatitude() * 1e6);
				}
				startActivity(intent);
				break;
			}
		}
	};
}
