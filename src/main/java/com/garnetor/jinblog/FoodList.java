/*
 * Shows a paged, pull-to-load list of dishes for the shop whose id arrives in the "id" extra, and
 * lets the user pick quantities and submit an order. getFood shows a spinner and runs getFoodList
 * on a worker via TaskUtil; the worker parses one page and posts it to handler, which appends it
 * to listFood and builds or refreshes the adapter. Quantity changes go through setItemBuyNum,
 * which recomputes the totals shown at the bottom. Submitting hands the chosen items to an order
 * screen, and an OK result from it also closes this list.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.adapter.FoodListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Food;
import com.garnetor.tools.RefreshListView;
import com.garnetor.common.PersistenceKey;

import java.math.BigDecimal;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodList extends Activity implements RefreshListView.IRefreshListViewListener{
	private TextView tvTitle;
	private LinearLayout btnBack;
	
	private Handler mHandler;
	private ProgressDialog progressDialog = null;
	private List<Food> listFood = new ArrayList<Food>();
	
	private Button btnSubmit;
	private FoodListAdapter adapter;
	private TextView tvNoData,tvAllNum,tvAllMoney;
	private RefreshListView lvBlog;
	/**
	 * page is the 1-based page last requested and is read by the worker when it runs; totalPage is
	 * written by the worker from each response and read by onLoadMore.
	 */
	private int page,totalPage;
	
	private String sid;
	private ReqBakColation reqBakColation = new ReqBakColation();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_list);
		
		// initData must run first to set page and sid, and initView must come before getFood
		// because getFood shows the progressDialog that initView creates.
		initData();
		initTitleBar();
		initView();
		getFood();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both order screens are started with REQUEST_CODE_1, so a completed order closes this
		// menu too.
		if(requestCode == PersistenceKey.REQUEST_CODE_1 && resultCode == PersistenceKey.RESULT_CODE_OK){
			finish();			
		}
	}

	private void initView(){
		lvBlog = (RefreshListView)findViewById(R.id.foodList_lvBlog);
		lvBlog.setPullLoadEnable(true);
		// Pull-to-refresh is enabled, but onRefresh only stops the indicator and does not reload.
		lvBlog.setPullRefreshEnable(true);
		lvBlog.setRefreshListViewListener(this);
		tvNoData = (TextView)findViewById(R.id.foodList_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		tvAllNum = (TextView)findViewById(R.id.foodList_tvAllNum);
		tvAllMoney = (TextView)findViewById(R.id.foodList_tvAllMoney);
		btnSubmit = (Button)findViewById(R.id.foodList_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(getIntent().getStringExtra("name")+"菜单");
	}
	private void initData(){
		page =1;
		mHandler = new Handler();
		getSID();
	}
	private void getSID(){
		sid = getIntent().getStringExtra("id");
		if(sid == null || sid.equals("")){
			UIUtil.toastShow(FoodList.this, "参数获取错误");
			finish();
		}
	}
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may touch views. what 110 means success and 120 failure; msg.obj is appended
	 * before branching, so items parsed before a failure still join listFood. The spinner and both
	 * list indicators are stopped in either case.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if(msg.obj != null){
				listFood.addAll((List<Food>)msg.obj);
			}
			if(110 == msg.what){
				createList();
			}else if(120 == msg.what){
				dataLoadErr();
			}
			lvBlog.stopRefresh();
			lvBlog.stopLoadMore();
			progressDialog.dismiss();
		}
	};
	/**
	 * Reads the page field when it runs, not when it is submitted, so page must be set before
	 * getFood is called.
	 */
	class getFoodThread implements Runnable{
		public void run() {
			getFoodList(page);			
		}
	}
	private void getFood(){
		progressDialog.show();
		TaskUtil.submit(new getFoodThread()); 		
	}
	/**
	 * Runs on a worker thread and reports back through handler. Parsed items are passed to
	 * handler, which appends them to listFood, so pages accumulate. A missing field fails the
	 * whole page with 120, but items parsed before it stay in the list.
	 */
	private void getFoodList(int page){
		// The request URL is formatted from the get_food_list string with sid and the page number.
		String req = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_food_list,sid,page), this);
		List<Food> listTemp = new ArrayList<Food>();
		// A null or empty response sends 120 with no items.
		if(req!=null&& !req.equalsIgnoreCase("")){
			try {
				JSONObject jsonOject = new JSONObject(req);
				// totalPage is updated before the items are parsed, so a page that fails later
				// still updates the page count.
				totalPage = jsonOject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonOject.getJSONArray("FoodList");
				for (int i = 0; i < jsonArray.length(); i++) {
					Food food = new Food();
					food.setFoodId(jsonArray.getJSONObject(i).getInt("FoodId"));
					food.setBuyNum(jsonArray.getJSONObject(i).getInt("BuyNumber"));
					food.setFoodName(jsonArray.getJSONObject(i).getString("Name"));
					food.setPrice(jsonArray.getJSONObject(i).getString("Price"));
					food.setUnitId(jsonArray.getJSONObject(i).getString("UnitId"));
					food.setImgUrl(jsonArray.getJSONObject(i).getString("Pic"));
					food.setDiscount(jsonArray.getJSONObject(i).getDouble("Discount"));
					food.setclassId(jsonArray.getJSONObject(i).getInt("ClassId"));
					// The boolean IsTaoChan is stored as 1 for true and 0 for false.
					food.setIsPackage(jsonArray.getJSONObject(i).getBoolean("IsTaoChan")==true?1:0);
					food.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					food.setIsSellOut(jsonArray.getJSONObject(i).getBoolean("IsSellOut"));
					food.setShopId(jsonArray.getJSONObject(i).getString("ShopId"));
					listTemp.add(food);
				}		
				Message m = handler.obtainMessage(110, listTemp);
				handler.sendMessage(m);
			} catch (JSONException e) {
				Message m = handler.obtainMessage(120, listTemp);
				handler.sendMessage(m); 
				e.printStackTrace();
			}
		}else{ 
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	/**
	 * Page 1 creates the adapter over listFood itself; later pages only append to that same list,
	 * so notifyDataSetChanged is enough. For example, page 2 adding 10 items to 10 makes the
	 * adapter show 20. An empty listFood shows the no-data text instead.
	 */
	private void createList(){
		if(listFood!=null && listFood.size()>0){ 
			tvNoData.setVisibility(View.GONE);
			lvBlog.setVisibility(View.VISIBLE);
			if(page > 1){
				adapter.notifyDataSetChanged();				
			}else{
				adapter = new FoodListAdapter(FoodList.this ,listFood);
				lvBlog.setAdapter(adapter);
				onLoad();
			}
		}else{
			noData();			
		}	
	}
	private void onLoad() {		
		lvBlog.setRefreshTime(Common.getTimeString());
	}
	private void noData(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvBlog.setVisibility(View.GONE);			
	}
	private void dataLoadErr(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvBlog.setVisibility(View.GONE);	
	}
	/**
	 * Running totals over all loaded items, rebuilt from scratch by countNum after every change.
	 */
	private int allNum = 0;
	private double allMoney = 0;
	
	/**
	 * position indexes listFood directly, so it must refer to an item that is already loaded.
	 */
	public void setItemBuyNum(int position,int num){
		listFood.get(position).setBuyNum(num);
		countNum();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Sums price × count in BigDecimal to avoid double rounding drift. Items with a count of 0 or
	 * less are skipped. Example: price "12.5" × 2 and price "3" × 1 give allNum 3 and allMoney
	 * 28.0. A price string that is not numeric makes Double.parseDouble throw.
	 */
	private void countNum(){
		allNum = 0;
		BigDecimal sum = BigDecimal.ZERO;
		for(int i=0;i<listFood.size();i++){
			if(listFood.get(i).getBuyNum()>0){
				allNum += listFood.get(i).getBuyNum();
				sum = sum.add(BigDecimal.valueOf(Double.parseDouble(listFood.get(i).getPrice())).multiply(BigDecimal.valueOf(listFood.get(i).getBuyNum())));
			}
		}
		allMoney = sum.doubleValue();
		tvAllMoney.setText(allMoney+"");
		tvAllNum.setText(allNum+"");
	}
	/**
	 * Returns the same Food objects as listFood, filtered to a count above 0, in list order.
	 */
	private List<Food> getBuyFoodList(){
		List<Food> listTemp = new ArrayList<Food>();
		for(int i=0;i<listFood.size();i++){
			if(listFood.get(i).getBuyNum()>0){
				listTemp.add(listFood.get(i));
			}
		}
		return listTemp;
	}
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent = null;
			switch(view.getId()){
			case R.id.titleBar_btnBack:
				finish();
				break;
			// Tapping the no-data or error text retries the current page.
			case R.id.foodList_tvNoData:
				getFood();
				break;
			case R.id.foodList_btnSubmit:
				List<Food> listFoodCheck = getBuyFoodList();
				if(listFoodCheck.size()>0){
					// Shop id "13" goes to OrderForm without a shop id; every other shop goes to
					// OrderForm2, which also gets shopId.
					if(sid.equals("13")){
						intent = new Intent(FoodList.this , OrderForm.class);
						intent.putExtra("listFood", (Serializable)listFoodCheck);
						startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
					}else{
						intent = new Intent(FoodList.this , OrderForm2.class);
						intent.putExtra("shopId", sid);
						intent.putExtra("listFood", (Serializable)listFoodCheck);
						startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
					}
				}else{
					UIUtil.toastShow(FoodList.this, "您还没有点菜哟");
				}
				break;
			}
			
		}
	};
	public void onRefresh() {
		lvBlog.stopRefresh();
	}
	public void onLoadMore() {
		// Runs after 1000 ms on the main thread. With page 1 and totalPage 3, page becomes 2 and
		// that page is fetched; once page reaches totalPage, the user gets a last-page toast
		// instead.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (page < totalPage) {
					page++;
					getFood();
				} else {
					UIUtil.toastShow(FoodList.this, getString(R.string.refresh_listview_footer_last_page));
					lvBlog.stopLoadMore();
				}
			}
		}, 1000);
	}	
}
