/*
 * Lists the customers of one kind, whose kindId and kindName arrive in the starting intent.
 * getCustomer fetches and parses the list on a TaskUtil background task and posts 110 or 120 to
 * handler, which on the main thread shows the list, an empty-state text or a load-error text. That
 * same text view is clickable and retries the load. A child screen returning RESULT_CODE_OK closes
 * this list as well.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.CustomerListAdapter;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.Customer;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerList extends Activity
{
	private LinearLayout btnBack;
	private TextView tvTitle;
	
	private ListView lvCustomer;
	private TextView tvNoData;
	
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	/**
	 * -1 is the value used when the intent has no kindId.
	 */
	private int kindId;
	private List<Customer> listCustomer = new ArrayList<Customer>();
	private CustomerListAdapter adapter;
	
	private String kindName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_list);
		// initData runs first so kindName is set before initTitleBar writes it into the title.
		initData();
		initTitleBar();
		initView();
		requestCustomer();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == PersistenceKey.RESULT_CODE_OK)
		{
			finish();
		}
	}

	private void initTitleBar()
	{
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);

		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(kindName);
	}
	
	private void initData()
	{
		kindId = getIntent().getIntExtra("kindId", -1);
		// A missing kindId shows a toast and finishes the screen.
		if(kindId == -1)
		{
			UIUtil.toastShow(this, "参数获取失败");
			finish();
		}
		else
		{
			kindName = getIntent().getStringExtra("kindName");
		}
	}
	
	private void initView()
	{
		lvCustomer = (ListView)findViewById(R.id.customerList_lvCustomer);
		tvNoData = (TextView)findViewById(R.id.customerList_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The message is set once here because every load on this screen uses the same text.
		progressDialog.setMessage("正在加载...");
	}
	
	private void requestCustomer()
	{
		progressDialog.show();
		TaskUtil.submit(new CustomerThread());
	}
	
	class CustomerThread implements Runnable
	{
		@Override
		public void run()
		{
			getCustomer();
		}
	}
	
	/**
	 * Runs on the background task. The list is cleared first so a retry does not append
	 * duplicates.
	 */
	private void getCustomer()
	{
		listCustomer.clear();
		// The request URL is built from the get_customer_list string resource and kindId.
		String response = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_customer_list, kindId), this);
		if((response != null) && (!response.equalsIgnoreCase("")))
		{
			//请求成功,解析并加载
			try
			{
				JSONObject jsonOject = new JSONObject(response);
				// Any other Errcode1 still reaches the 110 message with an empty list, so handler
				// shows the no-data text rather than the error text;
				// {"Errcode1":200,"Datalist":[]} ends the same way.
				if(jsonOject.getInt("Errcode1") == 200)
				{
					JSONArray array = jsonOject.getJSONArray("Datalist");
					// Each entry must carry every field read below; a missing one throws
					// JSONException, which sends 120 and shows the error text even if earlier
					// entries were already added.
					for(int i = 0; i < array.length(); i ++)
					{
						Customer customer = new Customer();
						customer.setCustomerName(array.getJSONObject(i).getString("CustomerName"));
						customer.setCustomerId(array.getJSONObject(i).getInt("ID"));
						customer.setCustomerKind(array.getJSONObject(i).getString("CustomerClassName"));
						customer.setCustomerKindId(array.getJSONObject(i).getInt("CustomerClass"));
						customer.setPhone(array.getJSONObject(i).getString("tel"));
						customer.setCustomerExplain(array.getJSONObject(i).getString("Introduction"));
						customer.setCustomerAddress(array.getJSONObject(i).getString("Address"));
						customer.setCustomerLogo(array.getJSONObject(i).getString("Logo"));
						customer.setCustomerHead(array.getJSONObject(i).getString("HeadUser"));
						customer.setCustomerEmail(array.getJSONObject(i).getString("Email"));
						customer.setPostTime(array.getJSONObject(i).getString("posttime"));
						listCustomer.add(customer);
					}
				}
				Message m = handler.obtainMessage(110);
				handler.sendMessage(m);
			} catch (JSONException e)
			{
				e.printStackTrace();
				Message m = handler.obtainMessage(120);
				handler.sendMessage(m);
			}
		}
		else
		{
			Message m = handler.obtainMessage(120);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * 加载获取客户列表
	 */
	private void createList()
	{
		// A new adapter is built on each successful load.
		if((listCustomer != null) && (listCustomer.size() > 0))
		{
			tvNoData.setVisibility(View.GONE);
			lvCustomer.setVisibility(View.VISIBLE);
			adapter = new CustomerListAdapter(this, listCustomer);
			lvCustomer.setAdapter(adapter);
		}
		else
		{
			noData();
		}
	}
	
	/**
	 * noData and dataLoadErr share tvNoData and differ only in text; both hide the list and leave
	 * the text tappable for a retry.
	 */
	private void noData()
	{
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvCustomer.setVisibility(View.GONE);
	}
	
	private void dataLoadErr()
	{
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		lvCustomer.setVisibility(View.GONE);
	}
	
	/**
	 * Runs on the main thread; the dialog is dismissed for every message.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(110 == msg.what)
			{
				createList();
			}
			else if(120 == msg.what)
			{
				dataLoadErr();
			}
			progressDialog.dismiss();
		}
	};
	
	View.OnClickListener viewClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.titleBar_btnBack:
					finish();
					break;
				case R.id.customerList_tvNoData:
					// Shows the dialog again and repeats the whole load.
					requestCustomer();
					break;
			}
		}
	};
}
