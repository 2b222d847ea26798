/*
 * Shows a paged, pull-to-refresh list of preferential shops. onCreate, the refresh and load-more
 * callbacks, and a tap on the no-data text all call getPreferential, which hands a fetch of the
 * current page to TaskUtil. The fetch parses the JSON reply into Shop objects and posts them, or
 * an error, to handler. handler appends the shops to listShop, redraws through createList and
 * always ends the list's refresh and load-more states. page and totalPage are shared between the
 * callbacks and the fetch.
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

import com.garnetor.adapter.ShopListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Shop;
import com.garnetor.tools.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialShop extends Activity implements RefreshListView.IRefreshListViewListener {
	
	private ProgressDialog progressDialog = null;
	
	private LinearLayout btnBack;
	private TextView tvTitle;

	private RefreshListView lvShop;
	private TextView tvNoData;
	
	/**
	 * page is the 1-based page to request next. totalPage is only set by a successfully parsed
	 * reply, so it stays 0 until one arrives and load-more before that just shows the last-page
	 * toast.
	 */
	private int page;
	private int totalPage;
	/**
	 * The adapter is built on this same list instance, so after addAll a notifyDataSetChanged is
	 * enough to show the new rows.
	 */
	private List<Shop> listShop = new ArrayList<Shop>();
	private ShopListAdapter adapter;
	private Handler mHandler;
	
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferential_shop);
		initData();
		
		initTitleBar();
		initView();
		// progressDialog is created in initView, so this call must come after it.
		progressDialog.show();
		getPreferential();
	}

	private void initData() {
		page = 1;
		mHandler = new Handler();
	}
	
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("优惠活动");		
	}

	private void initView() {
		lvShop = (RefreshListView) findViewById(R.id.preferentialShop_lvShop);
		lvShop.setPullLoadEnable(true);
		lvShop.setPullRefreshEnable(true);
		lvShop.setRefreshListViewListener(this);
		
		tvNoData = (TextView) findViewById(R.id.preferentialShop_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.preferentialShop_tvNoData:
				progressDialog.show();
				getPreferential();
				break;
			default:
				break;
			}
		}
	};
	
	private void getPreferential() {
		// The Runnable reads page when it runs, so whatever the callbacks last set is what gets
		// fetched.
		TaskUtil.submit(new getPreferentialThread());
	}
	
	class getPreferentialThread implements Runnable {
		@Override
		public void run() {
			getPreferentialList(page);
		}
	}
	
	private void getPreferentialList(int m) {
		String queryResult = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(this, R.string.get_life_preferential, m), this);
		// A null or empty reply is treated as a load error (message 120), not as an empty list.
		if (queryResult==null || queryResult.equalsIgnoreCase("")) {
			Message m1 = handler.obtainMessage(120);
			handler.sendMessage(m1);
		} else {
			try {
				JSONObject jsonOject = new JSONObject(queryResult);
				totalPage = jsonOject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonOject.getJSONArray("ShopList");
				// Shops go into a separate list handed over in the message, so listShop is changed
				// only from the handler and the posted refresh runnable.
				List<Shop> parsed = new ArrayList<Shop>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Shop shop = new Shop();
					shop.setShopId(jsonArray.getJSONObject(i).getString("id"));
					shop.setShopName(jsonArray.getJSONObject(i).getString("ShopName"));
					shop.setMobile(jsonArray.getJSONObject(i).getString("Mobile"));
					shop.setTel(jsonArray.getJSONObject(i).getString("Tel"));
					shop.setAddress(jsonArray.getJSONObject(i).getString("AddRess"));
					shop.setClassId(jsonArray.getJSONObject(i).getString("ClassID"));
					shop.setContent(jsonArray.getJSONObject(i).getString("Content"));
					shop.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					shop.setPostIP(jsonArray.getJSONObject(i).getString("PostIP"));
					// getInt and getBoolean throw on a missing key or wrong type, so one bad field
					// drops the whole page and shows the load-error view.
					shop.setIsLock(jsonArray.getJSONObject(i).getInt("IsLock"));
					shop.setUserID(jsonArray.getJSONObject(i).getString("UserID"));
					shop.setClick(jsonArray.getJSONObject(i).getString("Click"));
					shop.setPicUrl(jsonArray.getJSONObject(i).getString("Pic"));
					shop.setIsRec(jsonArray.getJSONObject(i).getBoolean("IsRec"));
					shop.setQQ(jsonArray.getJSONObject(i).getString("QQ"));
					shop.setBusinessHours(jsonArray.getJSONObject(i).getString("YYTime"));
					shop.setDiscount(jsonArray.getJSONObject(i).getString("Discount"));
					shop.setStyle(jsonArray.getJSONObject(i).getString("Style"));
					shop.setUsuallyPay(jsonArray.getJSONObject(i).getString("XiaoFei"));
					parsed.add(shop);
				}
				Message m1 = handler.obtainMessage(110, parsed);
				handler.sendMessage(m1);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void createList() {
		// An empty result on a first page shows the no-data text in place of the list.
		if (listShop==null || listShop.size()<=0)
			noData();
		else {
			tvNoData.setVisibility(View.GONE);
			lvShop.setVisibility(View.VISIBLE);
			// Later pages only notify the existing adapter. Page 1 builds a new adapter and stamps
			// the refresh time, which covers both the first load and a pull-to-refresh.
			if(page>1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ShopListAdapter(PreferentialShop.this, listShop);
				lvShop.setAdapter(adapter);
				onLoad();
			}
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
		// After a 1000 ms delay the refresh goes back to page 1 and clears listShop, notifying the
		// adapter first so old rows are gone before the new fetch appends.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listShop.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getPreferential();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with page 2 and totalPage 3, page becomes 3 and is fetched. At page 3
				// the toast shows and the footer stops without a request.
				if(page < totalPage){
					page = page + 1;
					getPreferential();
				} else {
					UIUtil.toastShow(PreferentialShop.this, getString(R.string.refresh_listview_footer_last_page));
            	    lvShop.stopLoadMore();
				}
			}
		}, 1000);
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 110 carries the parsed shops to append, and 120 switches to the load-error view.
			if (110 == msg.what) {
				listShop.addAll((List<Shop>) msg.obj);
				createList();
			}
			else if (120 == msg.what)
				dataLoadErr();
			// These run for every message, so the spinner and the list's loading states always
			// end, whatever the result.
			lvShop.stopRefresh();
			lvShop.stopLoadMore();
			progressDialog.dismiss();
		}
	};
}
