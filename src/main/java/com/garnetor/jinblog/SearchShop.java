/*
 * Searches shops by the keyword and position passed in the intent and shows them in a paged list
 * with pull-to-refresh. onCreate converts the coordinates, sets page to 1 and calls searchBlog,
 * which shows the spinner and queues postSearchBlog on TaskUtil. The worker posts the form from
 * getPostParameters, stores TotalPageCount, and hands each parsed page to handler as 110, or sends
 * 120 on failure. handler appends the page to listShop, and createList builds the adapter on page
 * 1 or notifies it on later pages. onRefresh resets the page and the list, and onLoadMore advances
 * the page only while it is below totalPage.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商家主控类
 */
public class SearchShop extends Activity implements RefreshListView.IRefreshListViewListener {
	private LinearLayout btnBack;
	private TextView tvTitle;
	private RefreshListView lvShop;
	private TextView tvNoData;// 无数据提示框
	
	private ShopListAdapter adapter;//商家信息列表适配器
	/**
	 * Used only to delay refresh and load-more work by one second; created in initData.
	 */
	private Handler mHandler;//异步任务
	private double longitude=0;// 经度
	private double latitude=0;// 纬度
	private String keyWord="";// 输入关键字
	/**
	 * Starts at 1 and is sent with every request.
	 */
	private int page;//页数
	/**
	 * Overwritten by each successful response and used by onLoadMore as the paging bound; it is 0
	 * until the first success.
	 */
	private int totalPage;//总页数
	/**
	 * Accumulates every loaded page; only onRefresh clears it.
	 */
	private List<Shop> listShop = new ArrayList<Shop>();//商家信息列表
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	private ProgressDialog progressDialog = null; // 提示条
	/**
	 * 110 appends rather than replaces, so pages stack up in load order. On any outcome, including
	 * 120, both list indicators are stopped and the spinner is dismissed. An error shows the
	 * load-error text and hides the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				listShop.addAll((List<Shop>) msg.obj);
				createList();
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			lvShop.stopRefresh();//数据加载结束后，停止刷新
			lvShop.stopLoadMore();//数据加载结束后，停止加载
			progressDialog.dismiss();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list);
		initData();
		initTitleBar();
		initView();
		searchBlog();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Missing extras default to 0, which getPostParameters sends as empty coordinates.
		longitude = getIntent().getDoubleExtra("longitude", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);		
		// 经纬度只换算一次，翻页和刷新时沿用
		llConversion();
		keyWord = getIntent().getStringExtra("keyWord");
		page=1;
		mHandler = new Handler();
	}
	/**
	 * 初始化标题栏控件
	 */
	private void initTitleBar(){
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(keyWord+"_\u6434\u6945\u6475\u93bc\u6ec5\u50a8\u7f01\u64b4\u7049");
	}
	/**
	 * 初始化主界面控件
	 */
	private void initView() {
    	lvShop=(RefreshListView)findViewById(R.id.shopList_lvShop);
    	// Both pull gestures call back into onRefresh and onLoadMore through the listener set
    	// below.
    	lvShop.setPullLoadEnable(true);//加载
    	lvShop.setPullRefreshEnable(true);//刷新
    	lvShop.setRefreshListViewListener(this);
    	tvNoData = (TextView) findViewById(R.id.shopList_tvNoData);
    	tvNoData.setOnClickListener(viewClick);
    	
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setMessage("\u59dd\uff45\u6e6a\u93bc\u6ec5\u50a8...");
	}	
    /**
	 * 页面触发事件
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:// 返回按钮
				finish();
				break;
			case R.id.shopList_tvNoData:// 加载数据
				searchBlog();
				break;
			default:
				break;
			}
		}
	};
	public void searchBlog() {
		progressDialog.show();// 显示进度条
		TaskUtil.submit(new searchBlogThread());
	}
	class searchBlogThread implements Runnable {
		@Override
		public void run() {
			postSearchBlog();
		}
	}
	/**
	 * 提交搜索条件
	 */
	private void postSearchBlog() {
		// Runs on the worker. TotalPageCount is read before the list, and the parsed shops go into
		// a new newShops list that handler appends. A null or empty body posts 120. A missing or
		// mistyped key, such as IsLock read as int or IsRec read as boolean, throws JSONException
		// and the whole page posts 120.
		String url = ApiUtil.formatUrl(this, R.string.post_search_shop);
		List<NameValuePair> parameters = getPostParameters();
		String response = reqBakColation.readContentFromPost(url, parameters,this);
		if (response == null || response.equalsIgnoreCase("")) {
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}else{		
			try{
				JSONObject jsonOject = new JSONObject(response);
				// Stays stored even if ShopList is then missing and the page fails.
				totalPage=jsonOject.getInt("TotalPageCount");
				//解析列表
				JSONArray jsonArray = jsonOject.getJSONArray("ShopList");
				List<Shop> newShops = new ArrayList<Shop>();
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
					
					newShops.add(shop);
				}
				Message m = handler.obtainMessage(110, newShops);
				handler.sendMessage(m);
				return;				
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(120));
			}
		}
	}
	/**
	 * 获得提交的搜索条件
	 */
	private List<NameValuePair> getPostParameters(){
		// Builds the form from the current page, the coordinates and the keyword. rpage is fixed
		// to shoplist5km, and the category, discount and recommendation fields are always sent as
		// 0.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("rpage", "shoplist5km"));
		parameters.add(new BasicNameValuePair("page", page+""));
	
		// If either coordinate is 0, both are sent empty. For example, longitude 116.397 with
		// latitude 0 gives empty Longitude and Latitude. Otherwise both go out as Java double
		// text, such as 116.397.
		if(longitude==0||latitude==0){
			parameters.add(new BasicNameValuePair("Longitude", ""));
			parameters.add(new BasicNameValuePair("Latitude", ""));
		}else{
			parameters.add(new BasicNameValuePair("Longitude", longitude+""));
			parameters.add(new BasicNameValuePair("Latitude", latitude+""));
		}
		parameters.add(new BasicNameValuePair("key", keyWord));
		parameters.add(new BasicNameValuePair("cid", 0+""));
		parameters.add(new BasicNameValuePair("zhekoufuhao", 0+""));
		parameters.add(new BasicNameValuePair("zhekou", 0+""));
		parameters.add(new BasicNameValuePair("discountfuhao", 0+""));
		parameters.add(new BasicNameValuePair("discount", 0+""));
		parameters.add(new BasicNameValuePair("isrec", 0+""));
		return parameters;
	}
	/**
	 * Divides both coordinates by 1,000,000 in place, so 116397000 becomes 116.397 and 0 stays 0.
	 * It runs once in initData; calling it again would divide again.
	 */
	private void llConversion(){
		longitude=longitude/1e6;
		latitude=latitude/1e6;
	}
	/**
	 * 根据数据列表创建列表
	 */
	private void createList() {
		// An empty listShop shows no data. On page 1 a new adapter is set over listShop and the
		// refresh time is updated. On later pages the adapter from an earlier page, which holds
		// the same listShop object, is notified about the appended rows.
		if(listShop==null||listShop.size()<=0){//无数据
			noData();
			return;
		}		
		tvNoData.setVisibility(View.GONE);
		lvShop.setVisibility(View.VISIBLE);
		if(page>1){
			adapter.notifyDataSetChanged();
		}else{
			adapter=new ShopListAdapter(this,listShop);
			lvShop.setAdapter(adapter);	
			onLoad();
		}
	}
	private void onLoad() {		
		lvShop.setRefreshTime(Common.getTimeString());//设置刷新时间为系统当前时间
    }
	private void noData(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvShop.setVisibility(View.GONE);
	}
	private void dataLoadErr(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvShop.setVisibility(View.GONE);
	}

	/**
	 * After one second, page goes back to 1 and listShop is cleared, and any adapter is notified
	 * so the old rows disappear. The new search then builds a fresh adapter because page is 1.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listShop.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				searchBlog();
			}
		}, 1000);
	}

	/**
	 * After one second, the next page is requested only while page is below totalPage. For
	 * example, at page 3 with totalPage 3 it shows the last-page toast and stops the footer
	 * instead. Before any successful response totalPage is 0, so no further page is requested.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(page<totalPage){
					page++;
					searchBlog();
				}else{
					UIUtil.toastShow(SearchShop.this, getString(R.string.refresh_listview_footer_last_page));	
					lvShop.stopLoadMore();
				}				
			}
		}, 1000);
	}
}
