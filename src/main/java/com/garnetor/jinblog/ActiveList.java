/*
 * Shows a paged, pull-to-refresh list of activities fetched from a web endpoint. getActive shows
 * the progress dialog and hands a getActiveThread to TaskUtil, which runs getactiveList for the
 * current page. getactiveList parses the JSON, caches new entries through DBChatManager, and posts
 * message 110 carrying the rows, or 120 on failure. The handler appends rows and builds the list,
 * or shows the error text, then ends the refresh and load states and dismisses the dialog. page,
 * totalPage and ActiveAllList are shared across these steps.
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

import com.garnetor.adapter.ActiveInfoListAdapter;
import com.garnetor.common.Common;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.ActiveAllEntity;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveList extends Activity implements RefreshListView.IRefreshListViewListener {

	// 列表相关
	private RefreshListView lvActive;
	private Handler mHandler; // 用于延迟执行刷新和加载

	// 分页相关
	private int page; // 用来表示页数
	/**
	 * Set from PgCount on each successful response; it is 0 until then, so onLoadMore before the
	 * first reply takes the last-page branch.
	 */
	private int totalPage; // 总页数
	public ActiveInfoListAdapter ActiveListAdapter;

	// 其他
	private ProgressDialog progressDialog;
	private LinearLayout btnBack;
	private TextView tvNoData;
	private TextView tvTitle;
	private String ServerHost;

	public List<ActiveAllEntity> ActiveAllList = new ArrayList<ActiveAllEntity>();

	public ActiveList() {
		progressDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_all_list);
		// initView must run before getActive, because getActive shows the progressDialog that
		// initView creates; initData must precede any refresh, which posts through mHandler.
		initData();
		initTitleBar();
		initView();
		getActive(); // 加载列表
	}

	/**
	 * 初始化总体
	 * */
	private void initView() {
		lvActive = (RefreshListView) findViewById(R.id.activelist_listview);
		lvActive.setPullLoadEnable(true);
		lvActive.setPullRefreshEnable(true);
		lvActive.setRefreshListViewListener(this);

		tvNoData = (TextView) findViewById(R.id.activeList_tvNoData);
		tvNoData.setOnClickListener(viewClick);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("\u59dd\uff45\u6e6a\u9354\u72ba\u6d47...");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		page = 1;
		mHandler = new Handler();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);

		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("\u5a32\u8bf2\u59e9");
	}

	/**
	 * 生成列表
	 */
	private void createList() {
		if (ActiveAllList != null) {
			int listSize = ActiveAllList.size();
			if (listSize > 0) {
				tvNoData.setVisibility(View.GONE);
				lvActive.setVisibility(View.VISIBLE);
				// Page 1 means a first load or a refresh, so a new adapter is attached and the
				// refresh time is set; for later pages only notifyDataSetChanged is called.
				// Example: the first fetch on page 1 builds the adapter, and load-more to page 2
				// only notifies it.
				if (page > 1) {
					ActiveListAdapter.notifyDataSetChanged();
				} else {
					ActiveListAdapter = new ActiveInfoListAdapter(this,
							ActiveAllList);
					lvActive.setAdapter(ActiveListAdapter);
					onLoad();
				}
			} else {
				noData();
			}
		} else {
			noData();
		}
	}

	/**
	 * 更新刷新时间显示
	 * */
	private void onLoad() {
		lvActive.setRefreshTime(Common.getTimeString()); // 刷新时间
	}

	/**
	 * 读取数据出错提示
	 */
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvActive.setVisibility(View.GONE);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resets to page 1 and empties the list before fetching, so refreshed rows replace
				// the old ones instead of following them; the null check is there because the
				// adapter exists only after a non-empty first page.
				page = 1;
				ActiveAllList.clear();
				if (ActiveListAdapter != null)
					ActiveListAdapter.notifyDataSetChanged();
				getActive(); // 刷新数据
			}
		}, 1000); // 延迟1秒
	}

	/**
	 * 获取列表
	 */
	private void getActive() {
		progressDialog.show();
		TaskUtil.submit(new getActiveThread());//获取信息内容
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with page 2 and totalPage 3, page becomes 3 and is fetched; on the next
				// pull 3 < 3 fails, so the last-page toast shows and loading stops without a
				// request.
				if (page < totalPage) {
					page++;
					getActive();
				} else {
					UIUtil.toastShow(ActiveList.this,
							getString(R.string.refresh_listview_footer_last_page));
					lvActive.stopLoadMore();
				}
			}
		}, 1000); // 延迟1秒
	}

	/**
	 * 监听事件
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.activeList_tvNoData:
				// Tapping the no-data or error text retries with whatever page value is current.
				getActive();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取活动列表线程
	 */
	class getActiveThread implements Runnable {
		public void run() {
			// Reads page when run, not when submitted, so a change to page in between changes
			// which page is fetched.
			getactiveList(page);
		}
	}
	/**
	 * 活动列表
	 */
	public void getactiveList(int page){
		String resURL = "http://wap.app.example/wap/blog/mainalllist.ashx?action=GetActive&page="+page;
		String jsonstr=HttpUtil.connServerForResult(resURL);
		// A null or empty response goes straight to message 120, the same path as a parse failure.
		if (jsonstr != null && (!jsonstr.equalsIgnoreCase(""))) {
			try {
				JSONObject jsonObjs = new JSONObject(jsonstr);
				totalPage=jsonObjs.getInt("PgCount");
				JSONArray jsonArray = jsonObjs.getJSONArray("List");
				// One DBChatManager serves the whole page; an entry whose queried id is 0 is
				// treated as not yet cached, so each activity is inserted once and later fetches
				// never overwrite its cached copy.
				DBChatManager db = new DBChatManager(getApplicationContext());
				List<ActiveAllEntity> rows = new ArrayList<ActiveAllEntity>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonArray
							.opt(i);
					// getInt and getString throw when a key is missing or of the wrong type. That
					// jumps to the catch and reports 120, and rows parsed earlier in this loop are
					// dropped.
					int uid = jsonObj.getInt("UserId");
					int infoid = jsonObj.getInt("Id");
					int comments=jsonObj.getInt("Comments");
					String uname = jsonObj.getString("UserName");
					String head=jsonObj.getString("UserPic");
					String ptime = jsonObj.getString("PostTime");
					String clicks=jsonObj.getString("Click");
					String title = jsonObj.getString("Title");
					String summary = jsonObj.getString("Content");
					String cimage = jsonObj.getString("Pic");
					
					int IsChecks = jsonObj.getInt("IsChecks");
					int PersionNumber = jsonObj.getInt("PersionNumber");
					String StartTime =jsonObj.getString("StartTime");
					String EndTime =jsonObj.getString("EndTime");
					String BaomingTime =jsonObj.getString("BaoMingTime");
					String AddRess =jsonObj.getString("AddRess");
					
					String content="";
					String ctype = "active";
					ActiveAllEntity Info = new ActiveAllEntity();
					Info.setInfoId(infoid);
					Info.setUserId(uid);
					Info.setComments(comments);
					Info.setUserName(uname);
					Info.setClicks(clicks);
					Info.setUserPic(head);
					Info.setPostTime(ptime);
					Info.setTitle(title);
					Info.setSummary(summary);
					Info.setContent(content);
					Info.setContentImage(cimage);
					Info.setContentType(ctype);

					Info.setIsChecks(IsChecks);
					Info.setPersionNumber(PersionNumber);
					Info.setStartTime(StartTime);
					Info.setEndTime(EndTime);					
					Info.setBaomingTime(BaomingTime);
					Info.setAddRess(AddRess);
					rows.add(Info);
					// 缓存到本地，详情页从本地读取活动信息
					if (db.queryActiveInfo(infoid, ctype).getInfoId() == 0)
						db.addActiveInfo(Info);
				}
				
				// The whole page goes to the handler in one message; ActiveAllList itself is
				// changed only inside handleMessage.
				Message m=handler.obtainMessage(110, rows);
				handler.sendMessage(m);
			} catch (Exception e1) {
				e1.printStackTrace();
				// 解析失败时同样提示出错并关闭加载框
				Message m=handler.obtainMessage(120);
				handler.sendMessage(m);
			}
		} else {
			Message m=handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Created with the no-argument constructor in a field initializer, so it is bound to the
	 * Looper of the thread that constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				// Only the 110 message built in getactiveList carries an object, the
				// List<ActiveAllEntity> this cast expects.
				ActiveAllList.addAll((List<ActiveAllEntity>) msg.obj);
				createList(); // 生成列表
			} else if (120 == msg.what) {
				dataLoadErr();
			}
			
			// 结束刷新和加载状态
			lvActive.stopRefresh();
			lvActive.stopLoadMore();
			progressDialog.dismiss();
		}
	};
	
	/**
	 * 无数据显示
	 */
	private void noData() {
		// Differs from dataLoadErr only in the text shown; both hide the list and leave the
		// clickable text visible for a retry.
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvActive.setVisibility(View.GONE);
	}	

}
