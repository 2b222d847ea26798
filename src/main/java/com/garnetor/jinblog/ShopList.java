/*
 * Lists the shops of one category page by page in a pull-to-refresh list, taking the category id
 * and name from the "id" and "name" Intent extras. getFood shows a spinner and hands TaskUtil a
 * Runnable that calls getShopList for the current page. getShopList builds the URL, reads the
 * reply and parses a JSON object with TotalPageCount and a ShopList array into Shop objects. It
 * posts them to handler as message 110, or sends 120 on an empty reply or a parse failure. handler
 * appends the rows to listShop and builds or refreshes the adapter; onRefresh resets to page 1,
 * and onLoadMore advances page while it is below totalPage.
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

public class ShopList extends Activity implements RefreshListView.IRefreshListViewListener{

	private LinearLayout btnBack;
	private TextView tvTitle;

	private RefreshListView lvShop;
	private TextView tvNoData;

	/**
	 * The page number is 1-based and shared by the worker and the pull callbacks; createList
	 * treats page 1 as a fresh list and any higher page as an append.
	 */
	private int page;
	/**
	 * mHandler only delays the pull callbacks; the handler field below carries load results.
	 */
	private Handler mHandler;

	private ProgressDialog progressDialog = null;

	private String sid;
	/**
	 * Handed to the adapter on page 1 and then grown in place, so it holds every page loaded since
	 * the last refresh.
	 */
	private List<Shop> listShop = new ArrayList<Shop>();
	private ReqBakColation reqBakColation = new ReqBakColation();
	private ShopListAdapter adapter;
	/**
	 * Set from TotalPageCount on each successful parse and 0 until then, so an onLoadMore before
	 * the first success shows the last-page toast (1 < 0 is false).
	 */
	private int totalPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list);
		initData();
		initTitleBar();
		initView();

		getFood();
	}

	private void initView() {
		lvShop = (RefreshListView) findViewById(R.id.shopList_lvShop);
		
		// Both gestures are enabled; the list reports them to onRefresh and onLoadMore through
		// this activity.
		lvShop.setPullLoadEnable(true);
		lvShop.setPullRefreshEnable(true);
		lvShop.setRefreshListViewListener(this);
		
		tvNoData = (TextView) findViewById(R.id.shopList_tvNoData);
		// The empty/error text also works as a retry button that reloads the current page.
		tvNoData.setOnClickListener(viewClick);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(getIntent().getStringExtra("name") + "店铺列表");
	}
	private void initData() {
		page = 1;
		mHandler = new Handler();
		getSID();
	}

	private void getSID() {
		sid = getIntent().getStringExtra("id");
		// A missing id and an empty id are both rejected.
		if (sid == null || sid.equals("")) {
			UIUtil.toastShow(ShopList.this, "参数获取错误");
			this.finish();
		}
	}

	private void getFood() {
		progressDialog.show();
		TaskUtil.submit(new getFoodThread());
	}

	private void getShopList(int page) {
		// The format resource receives page first, then sid.
		String url = ApiUtil.formatUrl(this, R.string.get_shop_list, page, sid);
		String response = reqBakColation.readContentFromGet(url, this);

		// A null or empty body is reported as message 120, the same code as a parse failure.
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonOject = new JSONObject(response);
				totalPage = jsonOject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonOject.getJSONArray("ShopList");
				// Shops collect in a local list that is sent only after the whole array parses, so
				// one bad entry (a missing key, or a non-integer IsLock) discards the page and
				// sends 120 instead.
				List<Shop> rows = new ArrayList<Shop>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Shop shop = new Shop();
					shop.setShopId(jsonArray.getJSONObject(i).getString("id"));
					shop.setShopName(jsonArray.getJSONObject(i).getString(
							"ShopName"));
					shop.setMobile(jsonArray.getJSONObject(i).getString(
							"Mobile"));
					shop.setTel(jsonArray.getJSONObject(i).getString(
							"Tel"));
					shop.setAddress(jsonArray.getJSONObject(i).getString(
							"AddRess"));
					shop.setClassId(jsonArray.getJSONObject(i).getString(
							"ClassID"));
					shop.setContent(jsonArray.getJSONObject(i).getString(
							"Content"));
					shop.setPostTime(jsonArray.getJSONObject(i).getString(
							"PostTime"));
					shop.setPostIP(jsonArray.getJSONObject(i).getString(
							"PostIP"));
					shop.setIsLock(jsonArray.getJSONObject(i).getInt(
							"IsLock"));
					shop.setUserID(jsonArray.getJSONObject(i).getString(
							"UserID"));
					shop.setClick(jsonArray.getJSONObject(i).getString(
							"Click"));
					shop.setPicUrl(jsonArray.getJSONObject(i).getString(
							"Pic"));
					shop.setIsRec(jsonArray.getJSONObject(i).getBoolean(
							"IsRec"));
					shop.setQQ(jsonArray.getJSONObject(i).getString(
							"QQ"));
					shop.setBusinessHours(jsonArray.getJSONObject(i)
							.getString("YYTime"));
					shop.setDiscount(jsonArray.getJSONObject(i).getString(
							"Discount"));
					shop.setStyle(jsonArray.getJSONObject(i).getString(
							"Style"));
					shop.setUsuallyPay(jsonArray.getJSONObject(i).getString(
							"XiaoFei"));
					// Entries are appended on the main thread, so page 2 extends page 1's list;
					// onRefresh clears it before reloading page 1.
					rows.add(shop);
				}
				// rows rides in msg.obj to handler, which was created with the activity and so
				// handles its messages on the main thread.
				Message message = handler.obtainMessage(110, rows);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				Message message = handler.obtainMessage(120);
				handler.sendMessage(message);
			}

		} else {
			Message message = handler.obtainMessage(120);
			handler.sendMessage(message);
		}
	}

	/**
	 * Every message, success or failure, stops the refresh and load-more indicators and dismisses
	 * the spinner, so none stays on screen after a failed request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				// The cast matches the rows list sent with code 110.
				listShop.addAll((List<Shop>) msg.obj);
				createList();
			} else if (120 == msg.what){
				dataLoadErr();
			}
			lvShop.stopRefresh();
			lvShop.stopLoadMore();
			progressDialog.dismiss();
		}
	};
	
	private void createList() {
		if (listShop != null && listShop.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvShop.setVisibility(View.VISIBLE);
			// On later pages the adapter already wraps listShop, so notifying it is enough; page 1
			// builds a new adapter and stamps the refresh time.
			if (page > 1) {
				adapter.notifyDataSetChanged();// 刷新ListView显示
			} else {
				adapter = new ShopListAdapter(ShopList.this, listShop);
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
	
	/**
	 * ListView中没有数据时调用这个方法
	 */
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvShop.setVisibility(View.GONE);
	}

	/**
	 * ListView加载错误时调用这个方法
	 */
	private void dataLoadErr() {
		// Used for code 120 on any page, so it replaces the whole list with the error text.
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvShop.setVisibility(View.GONE);
	}
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				ShopList.this.finish();
				break;
			case R.id.shopList_tvNoData:
				getFood();
				break;
			}
		}
	};

	class getFoodThread implements Runnable {

		@Override
		public void run() {
			getShopList(page);
		}
	}

	/**
	 * 下拉刷新接口
	 */
	@Override
	public void onRefresh() {
		// After the 1000 ms delay on mHandler (main thread), the list is cleared and the adapter
		// notified at once so it no longer shows the removed rows; page 1 then reloads and gets a
		// new adapter.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listShop.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getFood();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with totalPage 3, a load-more from page 1 or 2 advances to 2 or 3; at
				// page 3 the last-page toast shows and loading stops without a request.
				if (page < totalPage) {
					page++;
					getFood();
				}else {
					UIUtil.toastShow(ShopList.this, getString(R.string.refresh_listview_footer_last_page));
					lvShop.stopLoadMore();
				}
			}
		}, 1000);
	}

}
