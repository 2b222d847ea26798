/*
 * Lets the user search companies by keyword and page through the results in a pull-to-refresh
 * list. Each request runs on a TaskUtil worker, which builds the URL from the `page` field and the
 * current keyword and parses the JSON into Company objects. It then posts message 110 (with the
 * list) or 120 (failure) to `handler` on the main thread. The handler appends to the shared
 * `listCompany` and redraws. A search or a refresh resets `page` to 1 and clears the list first,
 * while load-more only advances `page` while it is below `totalPage`.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnetor.adapter.CompanyListAdapter;
import com.garnetor.common.Common;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Company;
import com.garnetor.jinblog.R;
import com.garnetor.tools.RefreshListView;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索公司
 */

public class SearchCompany extends Activity implements RefreshListView.IRefreshListViewListener{
	private EditText etKeyWord;
	private ImageButton iBtnSearch;
	private RefreshListView lvCompany;
	private TextView tvNoData;

	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	private CompanyListAdapter adapter;
	private List<Company> listCompany = new ArrayList<Company>();
	
	/**
	 * 1-based page number. It is read by the worker when the request runs, so it must be set
	 * before `getCompanys()` is called.
	 */
	private int page;
	/**
	 * Written by the worker from "TotalPageCount" and compared in `onLoadMore` to decide whether
	 * another page exists.
	 */
	private int totalPage;
	/**
	 * Plain main-thread handler, used only to delay refresh and load-more by one second.
	 */
	private Handler mHandler;
	private String keyWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_company);
		
		initView();
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes an OK result from a child screen straight back to this screen's caller and closes
		// the search as well.
		if (resultCode == PersistenceKey.RESULT_CODE_OK) {
			setResult(PersistenceKey.RESULT_CODE_OK, data);
			finish();
		}
	}

	/**
	 * Built during construction on the main thread, so `handleMessage` runs on the UI thread and
	 * may touch views and `listCompany`. Whatever the outcome, it ends the refresh/load-more
	 * animations and hides the spinner.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if (110 == msg.what) {
				@SuppressWarnings("unchecked")
				List<Company> newCompanys = (List<Company>) msg.obj;
				// Appends rather than replaces, so later pages accumulate below earlier ones.
				// Callers clear the list before asking for page 1.
				listCompany.addAll(newCompanys);
				createList();
			}else if(120 == msg.what){
				dataLoadErr();
			}
			lvCompany.stopRefresh();
			lvCompany.stopLoadMore();
			progressDialog.dismiss();
		}
	};
	
	private void initData() {
		page = 1;
		mHandler = new Handler();
	}

	private void initView() {
		iBtnSearch = (ImageButton) findViewById(R.id.searchCompany_iBtnSearch);
		iBtnSearch.setOnClickListener(viewClick);
		
		etKeyWord = (EditText) findViewById(R.id.searchCompany_etKeyWord);
		lvCompany = (RefreshListView) findViewById(R.id.searchCompany_lvCompany);
		lvCompany.setPullLoadEnable(true);
		lvCompany.setPullRefreshEnable(true);
		lvCompany.setRefreshListViewListener(this);
		tvNoData = (TextView) findViewById(R.id.searchCompany_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	
	View.OnClickListener viewClick = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
			case R.id.searchCompany_iBtnSearch:
				// A blank or whitespace-only keyword only shows a toast. Otherwise the list is
				// emptied and the adapter told at once, so stale rows vanish before the new
				// results arrive.
				if (!StringUtil.trimSpace(etKeyWord.getText().toString()).equals("")) {
					page = 1;
					listCompany.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					getCompanys();
				}else {
					UIUtil.toastShow(SearchCompany.this, "请输入关键字");
				}
				break;
			case R.id.searchCompany_tvNoData:
				// Retry from the no-data/error text re-requests the current `page` without
				// clearing the list.
				getCompanys();
				break;
			
			}
		}
	};
	
	

	// 获取公司列表
	private void getCompanys() {
		progressDialog.show();
		TaskUtil.submit(new getCompanyThread());
	}

	class getCompanyThread implements Runnable {
		public void run() {
			getCompanysList(page);
		}
	}
	
	private void getCompanysList(int page) {
		// The keyword is read from the box at request time and URI-encoded. Text edited after a
		// search is therefore used for later pages too.
		String searchUrl = ApiUtil.formatUrl(this, R.string.get_select_company, android.net.Uri.encode(etKeyWord.getText().toString()), page);
		String str = reqBakColation.readContentFromGet(searchUrl, this);
		if (str != null && !str.equalsIgnoreCase("")) {
			try {
				JSONObject jsonOject = new JSONObject(str);
				// A missing key or wrong type throws JSONException, which is reported as message
				// 120, the same as an empty response.
				totalPage = jsonOject.getInt("TotalPageCount");
				JSONArray companyArray = jsonOject.getJSONArray("CompanyList");
				List<Company> newCompanys = new ArrayList<Company>();
				for (int i = 0; i < companyArray.length(); i++) {
					Company company = new Company();
					company.setCompanyName(companyArray.getJSONObject(i)
							.getString("CompanyName"));
					company.setId(companyArray.getJSONObject(i).getInt("ID"));
					company.setLogo(companyArray.getJSONObject(i).getString("Logo"));
					newCompanys.add(company);
				}
				Message m = handler.obtainMessage(110, newCompanys);
				handler.sendMessage(m);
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
	
	private void createList(){
			if (lvCompany != null && listCompany.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				lvCompany.setVisibility(View.VISIBLE);
				// For pages after the first, the adapter already wraps `listCompany`, so a notify
				// is enough. Page 1 gets a fresh adapter and a new refresh timestamp.
				if(page > 1){
					adapter.notifyDataSetChanged();
				}else{
					adapter = new CompanyListAdapter(this, listCompany);
					lvCompany.setAdapter(adapter);
					onLoad();
				}
				
			} else {
				// An empty accumulated list, for example a page-1 search with no matches, shows
				// the no-data text instead of the list.
				noData();
			}
	}
	
	private void onLoad(){
		lvCompany.setRefreshTime(Common.getTimeString());
	}
	
	private void noData() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvCompany.setVisibility(View.GONE);
	}

	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvCompany.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Same reset as a new search: page 1, empty list, then request.
				page = 1;
				listCompany.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getCompanys();
			}
		}, 1000);
	
		
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with `totalPage` 3, page 2 becomes 3 and is fetched. At page 3 the
				// toast appears and the footer stops, because no request is made and `handler`
				// will not stop it.
				if(page < totalPage){
					page = page + 1;
					getCompanys();
				}else{
					UIUtil.toastShow(SearchCompany.this, getString(R.string.refresh_listview_footer_last_page));
					lvCompany.stopLoadMore();//停止加载
				}
			}
		}, 1000);
		
		
	}
}
