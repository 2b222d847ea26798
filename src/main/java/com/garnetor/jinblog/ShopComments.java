/*
 * Shows a shop's comments page by page from the server, with pull-to-refresh and load-more, and
 * lets the user post a comment when the server allows it. Each network call is submitted through
 * TaskUtil and reports back by message: handler2 toggles the write area, handler1 handles a post's
 * outcome, and handler merges loaded pages into listComments. The field page is the shared cursor.
 * It is raised before a load-more, reset to 1 by refresh, and lowered again when a later page
 * fails, while totalPage from the last successful response caps it. onCreate reads the shop id
 * first because every request uses it.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.adapter.ShopCommentsAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.ShopComment;
import com.garnetor.tools.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopComments extends Activity implements RefreshListView.IRefreshListViewListener {
	private LinearLayout btnBack; // 返回按钮
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation(); // 定义网络请求对象
	private TextView tvTitle;
	private Button btnSubmit;
	private EditText etInputComm; // 评论输入框
	private RefreshListView lvComm; // 店铺评论列表
	private String sid;
	/**
	 * page starts at 1; totalPage stays 0 until a page loads, which makes load-more report the
	 * last page.
	 */
	private int page, totalPage;
	private TextView tvNoData; // 无数据和数据读取时提示文本
	private ShopCommentsAdapter adapter; // 店铺评论适配器
	private RelativeLayout rltWriteComm;
	private List<ShopComment> listComments = new ArrayList<ShopComment>(); // 定义列表对象
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_comments);
		initData();
		initTitleBar();
		initView();
		ifComm();
		getComments();
	}

	private void initData() {
		page = 1;
		sid = getIntent().getStringExtra("shopId");
		mHandler = new Handler();
		// Only a toast is shown; the screen keeps going and later requests are sent with the
		// missing id.
		if (sid == null || sid.equals("")) {
			UIUtil.toastShow(this, "参数获取失败");
		}
	}

	/** 标题栏的初始化 **/
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("店铺评论");

	}
	
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 100 shows the comment input row; every other code, including the 101 sent on errors,
			// hides it.
			if (100 == msg.what) {
				rltWriteComm.setVisibility(View.VISIBLE);
			} else {
				rltWriteComm.setVisibility(View.GONE);
			}
		}
	};
	
	/** 页面控件的初始化 **/
	private void initView() {
		btnSubmit = (Button) findViewById(R.id.shopComments_btnSubmit); // 发表评论按钮
		btnSubmit.setOnClickListener(viewClick);
		etInputComm = (EditText) findViewById(R.id.shopComments_etInputComm);
		lvComm = (RefreshListView) findViewById(R.id.shopComments_lvComm); // 店铺评论列表
		lvComm.setPullLoadEnable(true);
		lvComm.setPullRefreshEnable(true);
		lvComm.setRefreshListViewListener(this);
		tvNoData = (TextView) findViewById(R.id.shopComments_tvNoData);
		rltWriteComm = (RelativeLayout) findViewById(R.id.shopComments_rltWriteComm);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	class ifCommThread implements Runnable {
		public void run() {
			getIfComm();
		}
	}

	/*** 是否可以发表评论 ***/
	private void ifComm() {
		TaskUtil.submit(new ifCommThread());
	}
	
	private void getIfComm() {
		String response = reqBakColation.readContentFromGet(
				ApiUtil.formatUrl(this, R.string.get_if_can_comments, sid,
						Common.USER.getId(), Common.USER.getRePassword()), this);
		// Only the exact response "3" allows commenting; null or any other text hides the input.
		if (response != null && response.equals("3")) { // 返回值为3，可以评论
			Message m = handler2.obtainMessage(100);
			handler2.sendMessage(m);
		} else {
			Message m = handler2.obtainMessage(101);
			handler2.sendMessage(m);
		}
	}

	/** 提交评论 **/
	private void submitComm() {
		progressDialog.show(); // 显示进度框
		TaskUtil.submit(new submitCommThread());
	}

	class submitCommThread implements Runnable {
		public void run() {
			getSubmitShopComm();
		}
	}

	/** 封装提交评论参数 **/
	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("sid", sid));
		parameters.add(new BasicNameValuePair("uid", Common.USER.getId()));
		// Sends the text untrimmed, although isOK only checks the trimmed form for emptiness.
		parameters.add(new BasicNameValuePair("comm", etInputComm.getText()
				.toString()));
		// The star rating is always sent as "0".
		parameters.add(new BasicNameValuePair("star", "0"));
		return parameters;
	}

	/** 提交店铺评论 **/
	private void getSubmitShopComm() {
		String response = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(this, R.string.post_submit_shop_comments),
				getPostParameters(), this);
		if (response != null && !response.equals("")) {
			try {
				JSONObject jsonOject = new JSONObject(response);
				// 返回 0：执行成功
				if (jsonOject.getInt("ErrCode") == 0) {
					Message m = handler1.obtainMessage(100);
					handler1.sendMessage(m);
				} else {
					Message m = handler1.obtainMessage(101);
					handler1.sendMessage(m);
				}
			} catch (JSONException e) {
				Message m = handler1.obtainMessage(120);
				handler1.sendMessage(m);
				e.printStackTrace();
			}
		} else {
			Message m = handler1.obtainMessage(101);
			handler1.sendMessage(m);
		}
	}
	/** 加载评论数据 **/
	private void getComments() {
		progressDialog.show(); // 显示进度框
		TaskUtil.submit(new getCommentsThread());
	}
	
	class getCommentsThread implements Runnable {
		public void run() {
			getCommentsList(page);
		}
	}

	/** 加载评论数据 **/
	private void getCommentsList(int page) {
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(
				this, R.string.get_shop_comments, sid, page), this);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonOject = new JSONObject(response);
				// Updated on every successful page, so onLoadMore always compares against the
				// latest count from the server.
				totalPage = jsonOject.getInt("TotalPageCount");
				JSONArray jsonArray = jsonOject.getJSONArray("CommList");
				// Items are collected here and appended to listComments on the main thread.
				// refresh() clears it first, so pages after 1 accumulate. A missing key throws and
				// reports 120, and none of this page's items are added.
				List<ShopComment> loaded = new ArrayList<ShopComment>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ShopComment shopComments = new ShopComment();
					shopComments.setId(jsonArray.getJSONObject(i).getString(
							"id"));
					shopComments.setPId(jsonArray.getJSONObject(i).getString(
							"PID"));
					shopComments.setUserId(jsonArray.getJSONObject(i)
							.getString("UserID"));
					shopComments.setPostTime(jsonArray.getJSONObject(i)
							.getString("PostTime"));
					shopComments.setPostIP(jsonArray.getJSONObject(i)
							.getString("PostIP"));
					// Islock is read as a JSON boolean; a string value there throws and is
					// reported as 120.
					shopComments.setIsLock(jsonArray.getJSONObject(i)
							.getBoolean("Islock"));
					shopComments.setCommid(jsonArray.getJSONObject(i)
							.getString("commid"));
					shopComments.setCType(jsonArray.getJSONObject(i).getString(
							"cType"));
					shopComments.setShopId(jsonArray.getJSONObject(i)
							.getString("ShopID"));
					shopComments.setContent(jsonArray.getJSONObject(i)
							.getString("Content"));
					shopComments.setUserName(jsonArray.getJSONObject(i)
							.getString("UserName"));
					loaded.add(shopComments);
				}
				// The parsed items travel in msg.obj so the shared listComments is only modified
				// on the handler's side.
				Message m = handler.obtainMessage(110, loaded);
				handler.sendMessage(m);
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

	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) { // 成功
				UIUtil.toastShow(ShopComments.this, "评论成功");
				etInputComm.setText("");
				// After a successful post, the permission check is repeated and the list reloads
				// from page 1 so the new comment can appear.
				ifComm();
				refresh();
			} else if (101 == msg.what) {
				UIUtil.toastShow(ShopComments.this, "评论失败");

			} else if (120 == msg.what) {
				UIUtil.toastShow(ShopComments.this, "服务器返回的数据解析错误");
			}
			// Dismissed for every outcome, pairing with the show in submitComm.
			progressDialog.dismiss();
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) { // 成功
				// Appends rather than replaces; refresh has already cleared the list before page
				// 1, so for example pages 1 and 2 of 10 items each leave 20 entries.
				listComments.addAll((List<ShopComment>) msg.obj);
				createCommentsList();
			} else if (120 == msg.what) {
				if (page > 1) {
					// Rolls the cursor back so the next load-more requests the same failed page
					// again; for example page 3 failing leaves page at 2.
					page--;
					UIUtil.toastShow(ShopComments.this, getString(R.string.tv_load_err));
				} else {
					dataLoadErr();
				}
			}
			// Both indicators are stopped on every message, whichever gesture started the load.
			lvComm.stopRefresh();
			lvComm.stopLoadMore();
			progressDialog.dismiss();
		}
	};

	/*** 创建评论列表 ***/
	private void createCommentsList() {
		if (listComments != null && listComments.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvComm.setVisibility(View.VISIBLE);
			// For later pages the adapter built for page 1 already wraps listComments, so a notify
			// is enough to show the appended items.
			if (page > 1) {
				adapter.notifyDataSetChanged();
			} else {
				// The adapter is given listComments itself, which is why later addAll calls become
				// visible without a new adapter.
				adapter = new ShopCommentsAdapter(this, listComments);
				lvComm.setAdapter(adapter);
				onLoad();
			}
		} else {
			// Reached when the first page comes back with an empty CommList.
			noData();
		}
	}

	/** 更新刷新时间 **/
	private void onLoad() {
		lvComm.setRefreshTime(Common.getTimeString());
	}

	/** 当前无数据 **/
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvComm.setVisibility(View.GONE);
	}

	/** 数据读取错误 **/
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvComm.setVisibility(View.GONE);
	}

	/** 页面控件点击事件触发 **/
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.shopComments_btnSubmit: // 发表评价
				if (isOK()) {
					submitComm();
				}
				break;
			default:
				break;
			}
		}
	};

	/*** 验证输入数据 ***/
	private boolean isOK() {
		boolean validate = true; // 默认通过验证
		String content = StringUtil.trimSpace(etInputComm.getText().toString());
		// Whitespace-only input is rejected, so nothing is posted.
		if (content.equals("")) {
			validate = false;
			UIUtil.toastShow(this, "请输入评论内容");
		}
		return validate;
	}

	@Override
	public void onRefresh() {
		// The reload is delayed by 1000 ms on mHandler before refresh runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
			}

		}, 1000);
	}

	/*** 刷新列表 ***/
	private void refresh() {
		page = 1;
		// Clearing and notifying before the reload keeps items from the old list off screen while
		// page 1 loads.
		listComments.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getComments();
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// For example, with totalPage 3: pages 1 and 2 each advance the cursor, while page
				// 3 shows the last-page toast and just stops the footer.
				if (page < totalPage) {
					page++;
					getComments();
				} else {

					UIUtil.toastShow(
							ShopComments.this,
							getString(R.string.refresh_listview_footer_last_page));
					lvComm.stopLoadMore();
				}
			}
		}, 1000);
	}
}
