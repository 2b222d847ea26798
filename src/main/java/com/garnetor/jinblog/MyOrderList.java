/*
 * Shows the signed-in user's orders page by page in a pull-to-refresh list, and lets a refund be
 * requested for an order. Network work runs on TaskUtil. getMyOrderList parses one page and posts
 * it to handler, which appends it on the main thread and redraws through createList.
 * getChargebacks posts its outcome to handler1, which on success restarts from page 1. The page,
 * totalPage and listOrder fields are shared by the refresh, load-more and refund paths, and each
 * load shows the progress dialog, which handler dismisses.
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

import com.garnetor.adapter.MyOrderListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Food;
import com.garnetor.entity.Order;
import com.garnetor.tools.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderList extends Activity implements RefreshListView.IRefreshListViewListener{
	private LinearLayout btnBack;// 返回按钮
	private TextView tvTitle;// 标题
	private RefreshListView lvOrder;// 列表
	private TextView tvNoData;// 无数据
	private List<Order> listOrder;// 订单列表
	private MyOrderListAdapter adapter;// 列表数据
	/**
	 * Next page to fetch, starting at 1. Page 1 means a fresh list and a new adapter in
	 * createList.
	 */
	private int page;// 页码
	/**
	 * Set from TotalPageCount on each successful load; onLoadMore compares page against it.
	 */
	private int totalPage;// 总页数
	/**
	 * Only delays refresh and load-more by one second on the main thread.
	 */
	private Handler mHandler;

	private ProgressDialog progressDialog = null;//弹出加载框
	private ReqBakColation reqBakColation = new ReqBakColation();// 封装请求
	
	 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list);// 设置视图
		
		initData();// 初始化数据
		
		initTitleBar();// 初始化标题栏
		
		initView();// 初始化视图
		
		getMyOrder();// 获取我的订单
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		listOrder = new ArrayList<Order>();
		page = 1;
		mHandler = new Handler();
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("我的订单");
	}
	/**
	 * 初始化视图
	 */
	private void initView(){
		lvOrder = (RefreshListView)findViewById(R.id.myOrderList_lvOrder);
		lvOrder.setPullLoadEnable(true);// 加载更多
		lvOrder.setPullRefreshEnable(true);// 下拉刷新
		lvOrder.setRefreshListViewListener(this);
		
		tvNoData = (TextView)findViewById(R.id.myOrderList_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);    //设置风格为圆形进度条
        progressDialog.setMessage("正在加载...");
	}
	/**
	 * Shows the spinner, then fetches the page held in the page field off the main thread; handler
	 * dismisses the spinner when the result arrives.
	 */
	private void getMyOrder(){
		progressDialog.show();
		TaskUtil.submit(new getMyOrderThread());
	}
	
	/**
	 * Receives page results: 110 carries a parsed list to append, and 120 means empty content or
	 * bad JSON. For any message it also stops the refresh and load-more animations and dismisses
	 * the spinner, so an unknown code still ends the loading state.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(110 == (msg.what))// 获取订单数据
			{
				// Appending rather than replacing is what makes load-more work. Refresh and refund
				// clear listOrder before fetching page 1, so rows are not duplicated.
				listOrder.addAll((List<Order>) msg.obj);
				createList();
			}
			else if(120 == (msg.what))// 订单数据获取失败
			{
				dataLoadErr();
			}
			 lvOrder.stopRefresh();
			 lvOrder.stopLoadMore();
			 progressDialog.dismiss();
		}
	};
	
	/**
	 * Receives refund results: 110 carries the server's success message, 120 its failure message,
	 * and 101 means an empty reply or unparseable JSON.
	 */
	Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(110 == (msg.what))//退款成功
			{
				UIUtil.toastShow(MyOrderList.this, msg.obj.toString());
				// After a refund the list reloads from page 1. The spinner stays up because
				// getMyOrder shows it again and handler dismisses it.
				page = 1;
				listOrder.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getMyOrder();
			}
			else if(120 == (msg.what))// 退款失败
			{
				UIUtil.toastShow(MyOrderList.this,msg.obj.toString());
				progressDialog.dismiss();
			}
			else if(101 == (msg.what))//请求参数失败
			{
				UIUtil.toastShow(MyOrderList.this, "请求参数失败");
				progressDialog.dismiss();
			}
		}
	};
	
	class getMyOrderThread implements Runnable{

		@Override
		public void run() {
			getMyOrderList(page);
		}
		
	}
	/**
	 * Runs off the main thread. Parsed orders are sent with 110 for handler to append, posted only
	 * after every row has been parsed. This parameter hides the page field.
	 */
	private void getMyOrderList(int page){
		// Builds the request from the get_my_order string template with the page, plus the id and
		// getRePassword of Common.USER.
		String url = ApiUtil.formatUrl(this, R.string.get_my_order, page, Common.USER.getId(), Common.USER.getRePassword());
		String content = reqBakColation.readContentFromGet(url, this);
		// Null and empty content are both reported as 120, the same code used for a JSON error.
		if(content != null && !content.equalsIgnoreCase("")){
			try {
				JSONObject jsonOject = new JSONObject(content);
				// totalPage is written here on the worker thread and read later by onLoadMore on
				// the main thread.
				totalPage = jsonOject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonOject.getJSONArray("TableList");
				List<Order> listNew = new ArrayList<Order>();
				
				for(int i=0;i<jsonArray.length();i++){
					Order order = new Order();
					order.setTradeNO(jsonArray.getJSONObject(i).getString("Trade_no"));
					order.setPayMethod(jsonArray.getJSONObject(i).getInt("Paymethod"));
					order.setWl(jsonArray.getJSONObject(i).getInt("Wl"));
					order.setPayState(jsonArray.getJSONObject(i).getInt("Paystate"));
					order.setIsFrom(jsonArray.getJSONObject(i).getInt("Isfrom"));
					order.setShopName(jsonArray.getJSONObject(i).getString("Shopname"));
					order.setId(jsonArray.getJSONObject(i).getString("id"));
					order.setEnterUserId(jsonArray.getJSONObject(i).getString("EnterUserId"));
					order.setCustmerName (jsonArray.getJSONObject(i).getString("CustmerName"));
					order.setMobile (jsonArray.getJSONObject(i).getString("Mobile"));
					order.setAddress (jsonArray.getJSONObject(i).getString("Address"));
					order.setOrderTime (jsonArray.getJSONObject(i).getString("OrderTime"));
					order.setPostTime  (jsonArray.getJSONObject(i).getString("PostTime"));
					order.setState (jsonArray.getJSONObject(i).getString("State"));
					order.setTableId (jsonArray.getJSONObject(i).getString("TableId"));
					order.setOrderPrice (jsonArray.getJSONObject(i).getString("OrderPrice"));
					order.setFoodListIds (jsonArray.getJSONObject(i).getString("FoodListIds"));
					order.setTotalPrice (jsonArray.getJSONObject(i).getString("TotalPrice"));
					order.setModifyTime (jsonArray.getJSONObject(i).getString("ModifyTime"));
					order.setOrderNum(jsonArray.getJSONObject(i).getString("OrderNum"));
					order.setPeopleNum(jsonArray.getJSONObject(i).getString("PeopleNUM"));
					order.setShopId(jsonArray.getJSONObject(i).getString("ShopId"));
					order.setOrderUserId(jsonArray.getJSONObject(i).getString("OrderUserId"));
					JSONArray goodArray = jsonArray.getJSONObject(i).getJSONArray("Goodslist");
					List<Food>listTemp = new ArrayList<Food>();
					for(int j=0;j<goodArray.length();j++)
					{
						Food food = new Food();
						food.setFoodName(goodArray.getJSONObject(j).getString("Foodname"));
						food.setImgUrl(goodArray.getJSONObject(j).getString("Foodpic"));
						food.setPrice(goodArray.getJSONObject(j).getString("Price"));
						food.setPayState(goodArray.getJSONObject(j).getInt("Paystate"));
						// The boolean IsTaoChan is stored as 1 for true and 0 for false.
						food.setIsPackage(goodArray.getJSONObject(j).getBoolean("IsTaoChan")? 1:0);
						food.setBuyNum(goodArray.getJSONObject(j).getInt("FoodNUM"));
						food.setShopId(goodArray.getJSONObject(j).getString("ShopId"));
						food.setFoodId(goodArray.getJSONObject(j).getInt("id"));
						listTemp.add(food);
					}
					order.setGoodsList(listTemp);// 传递列表数据
					listNew.add(order);// 更新数据
					}
				// A JSONException on any row skips this send. A page with one bad row therefore
				// adds nothing, and the screen shows the load-error text instead.
				Message m = handler.obtainMessage(110, listNew);
				handler.sendMessage(m);
			}catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		}else{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	class ChargebacksThread implements Runnable{
		String orderNum = null;
		public ChargebacksThread(String orderNum) {
			this.orderNum = orderNum;
		}
		@Override
		public void run() {
			getChargebacks(orderNum);
		}
	}
	
	/**
	 * 退款
	 * @param orderNum
	 */
	public void chargebacks(String orderNum) {
		// Shows the spinner and runs getChargebacks on TaskUtil; the reply reaches handler1.
		progressDialog.show();
		TaskUtil.submit(new ChargebacksThread(orderNum));
	}
	
	
	private void getChargebacks(String orderNum){
		String url = ApiUtil.formatUrl(this, R.string.get_chargebacks, orderNum,Common.USER.getUserName(),Common.USER.getRePassword());
		String content = reqBakColation.readContentFromGet(url, this);
		if(content != null && !content.equalsIgnoreCase("")){
			try {
				JSONObject jsonOject = new JSONObject(content);
				int state = jsonOject.getInt("ErrCode");
				String msg = jsonOject.getString("Msg");
				// ErrCode 0 is the only success value. Any other code goes to handler1 as 120,
				// together with its Msg.
				if (state == 0){
					Message m = handler1.obtainMessage(110,msg);
					handler1.sendMessage(m);
				}else{
					Message m = handler1.obtainMessage(120,msg);
					handler1.sendMessage(m);
				}
			}catch (JSONException e) {
				e.printStackTrace();
				handler1.sendMessage(handler1.obtainMessage(101));
			}
		}else{
			Message m = handler1.obtainMessage(101);
			handler1.sendMessage(m);
		}
	}
	
	/**
	 * 刷新列表
	 */
	private void createList(){
		// For a page above 1, the adapter built for page 1 already holds listOrder, so notifying
		// it shows the appended rows. For page 1, a new adapter is made and the refresh time is
		// stamped.
		if(listOrder!=null && listOrder.size()>0){
			tvNoData.setVisibility(View.GONE);
			lvOrder.setVisibility(View.VISIBLE);
			if(page>1){
				adapter.notifyDataSetChanged();// 刷新数据
			}else{
				// 创建适配器
				adapter = new MyOrderListAdapter(this, listOrder);
				lvOrder.setAdapter(adapter);
				onLoad();
			}
		}else{
			// An empty page 1 shows the no-data text; tapping that text calls getMyOrder again
			// through viewClick.
			noData();
		}
	}
	/**
	 * 刷新时间
	 */
	private void onLoad() {
		lvOrder.setRefreshTime(Common.getTimeString());
	}
	
	/**
	 * 无数据
	 */
	private void noData(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvOrder.setVisibility(View.GONE);
	}
	/**
	 * 数据加载失败
	 */
	private void dataLoadErr(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvOrder.setVisibility(View.GONE);
	}
	/**
	 * 控件单击事件
	 */
	View.OnClickListener viewClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.titleBar_btnBack:
				finish();// 退出页面
				break;
			// The no-data or load-error text acts as a retry button that reloads the current page.
			case R.id.myOrderList_tvNoData:
				getMyOrder();
				break;
			}
		}
		
	};
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting page before the clear and the fetch makes createList build a new
				// adapter for the fresh first page.
				page = 1;
				listOrder.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getMyOrder();
			}
		}, 1000);
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with totalPage 3, page 2 becomes 3 and loads. At page 3 the last-page
				// toast shows and the footer is stopped here, because no request runs that would
				// stop it through handler.
				if(page<totalPage){
					page++;
					getMyOrder();
				}else{
					UIUtil.toastShow(MyOrderList.this, getString(R.string.refresh_listview_footer_last_page));
					lvOrder.stopLoadMore();// 停止加载更多
				}
			}
		}, 1000);
	}
}
