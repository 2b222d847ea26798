/*
 * Shows company categories fetched from the server in a grid and hands the one the user taps back
 * to the calling activity. onCreate builds the views and starts a load. GetKind requests the
 * category list through TaskUtil, parses the JSON into the parallel texts and images arrays, and
 * reports to handler with code 110 (success), 101 (server error with its message) or 120 (empty
 * reply or bad JSON). handleMessage then fills the grid or shows the retry text. A tap ends the
 * activity with RESULT_OK and the chosen ID and name.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.CompanyClass;
import com.garnetor.jinblog.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OACompanyClassGridview  extends Activity {
	private TextView tvNoData;
	private int totalPage;//总页数
	private String[] texts = null;//分类名称数组。
	private int[] images=null;//对应分类名称的ID数组。
	private GridView gridview;//一个网格视图。
	private ReqBakColation reqBakColation = new ReqBakColation();
	private ProgressDialog  progressDialog = null; 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_company_class_gridview);
		initView();
		getdate();//获取信息
	}

	
	private void initView() {
		gridview=(GridView) findViewById(R.id.gridview);
		this.tvNoData = (TextView) findViewById(R.id.oaacmpclass_tvNoData);
		this.tvNoData.setOnClickListener(viewClick);
		progressDialog = new ProgressDialog(this);  
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		progressDialog.setMessage("正在加载..."); 

	}
	 /**
	  * Called for touches that no child view consumed, such as a touch outside the grid's items;
	  * any such touch closes the activity without calling setResult, so the caller gets the
	  * default cancelled result.
	  */
	 public boolean onTouchEvent(MotionEvent event) {   
         this.finish();   
         return true;   
     }  
	/**
	 * Only tvNoData uses this listener, so tapping the failure text reruns the whole load.
	 */
	View.OnClickListener viewClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.oaacmpclass_tvNoData:
				getdate();
				break;
			}
		}
	};
	
	

	/**
	 * The spinner shown here is dismissed in handleMessage for every message code; each branch of
	 * GetKind ends by sending one message, which is what closes it.
	 */
	private void getdate() {
		progressDialog.show(); 
		TaskUtil.submit(new getdateThread());
		
	}
	class getdateThread implements Runnable{
		@Override
		public void run() {
			GetKind();
		}
	};
	//获取分类
	private void GetKind() {
		// Called from the runnable given to TaskUtil.submit; views are only touched later, in
		// handleMessage on the main thread.
		String result = reqBakColation.readContentFromGet(ApiUtil.formatUrl(this, R.string.get_oa_companyclass), this);
		if(null!=result&&!result.equalsIgnoreCase("")){
			JSONObject jsonOject;
			try {
				jsonOject = new JSONObject(result);
				// An ErrCode of 0 means success here; any other code sends 101 with the server's
				// Msg text, and a missing key throws JSONException, which ends as 120.
				int Code = jsonOject.getInt("ErrCode");
				if(Code==0){
					totalPage = jsonOject.getInt("TotalPageCount");
					JSONArray jsonArray = jsonOject.getJSONArray("OACompanyClassList");
					// Both arrays are sized from the same JSON array, so texts[i] and images[i]
					// describe one category, and createList relies on that alignment.
					images=new int[jsonArray.length()];
					texts=new String[jsonArray.length()];
					for(int i=0;i<jsonArray.length();i++){
						CompanyClass oacompayclass=new CompanyClass();
						// Each entry must carry ID, Name, CompanyID and parentID; one missing or
						// non-numeric value throws, and the whole load reports 120.
						images[i]=jsonArray.getJSONObject(i).getInt("ID");
						texts[i]=jsonArray.getJSONObject(i).getString("Name");
						oacompayclass.setId(jsonArray.getJSONObject(i).getInt("ID"));
						oacompayclass.setCompanyid(jsonArray.getJSONObject(i).getInt("CompanyID"));
						oacompayclass.setName(jsonArray.getJSONObject(i).getString("Name"));
						oacompayclass.setParentid(jsonArray.getJSONObject(i).getInt("parentID"));
					}
					Message m = handler.obtainMessage(110);  
					handler.sendMessage(m); 
				}else{
					Message m = handler.obtainMessage(101,jsonOject.getString("Msg"));  
					handler.sendMessage(m); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(120);  
				handler.sendMessage(m);
			}
		}else{
			Message m = handler.obtainMessage(120);  
			handler.sendMessage(m);
		}
	}
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may update views; the spinner is dismissed whatever the code.
	 */
	Handler handler = new Handler() { 
		@Override
		public void handleMessage(final Message msg) {  
			if(110==msg.what){
				createList();
			}else if(120==msg.what){
				dataLoadErr();
			}else if(101 == msg.what){
				dataLoadErr();
				UIUtil.toastShow(OACompanyClassGridview.this, msg.obj.toString());
			}
			progressDialog.dismiss(); 
		}  
	}; 
	//提示加载失败
	private void dataLoadErr() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_load_err);
		gridview.setVisibility(View.GONE);
	}
	/**
	  * 动态生成Item */
	private void createList() {
		// Hides the failure text left by an earlier attempt before the grid is shown again.
		tvNoData.setVisibility(View.GONE);
		gridview.setVisibility(View.VISIBLE);
		//生成动态数组，加入数据
		ArrayList<HashMap<String,Object>> lstImageItem= new ArrayList<HashMap<String,Object>>();
		// Example: images=[5,9] and texts=["A","B"] give the maps {id=5, itemText=A} and {id=9,
		// itemText=B}; only itemText is bound to the item layout, while id rides along for the
		// click handler.
		for(int i=0;i<texts.length;i++)
		{
			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("id", images[i]);
			map.put("itemText",texts[i]);//分类名称作为ItemText
			
			lstImageItem.add(map);
		} 
		//生成适配器的Item和动态数组对应的元素
		SimpleAdapter saImageItems= new SimpleAdapter
		(
			this, 
			lstImageItem,//数据来源 
			R.layout.oa_item_company_class_gridview,//子项的XML文件实现
			//动态数组与ImageItem对应的子项        
			new String[] {"itemText"}, 
			//子项XML文件里面的TextView ID
			new int[] { R.id.itemText}
		);
		//添加并且显示
		gridview.setAdapter(saImageItems);
		//添加消息处理
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	//当GridItem被点击时，返回所选分类的ID和名称
	class ItemClickListener implements AdapterView.OnItemClickListener
	{	
		@Override
		public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened 
			View view,//The view within the AdapterView that was clicked 
			int position,//The position of the view in the adapter 
			long rowid//The row id of the item that was clicked 
		) {
			//在本例中position=rowid
			HashMap<String, Object> itemMap=(HashMap<String, Object>) parent.getItemAtPosition(position);
			String name=(String) itemMap.get("itemText");
			Intent intent = new Intent();
			// SimpleAdapter returns the row's map, whose id is the Integer put in createList;
			// joining it to "" and parsing turns it back into an int extra.
			intent.putExtra("ID", Integer.parseInt("" + itemMap.get("id")));
			intent.putExtra("Name", name);
			// The caller reads the ID and Name extras from this result, and finishing here is what
			// delivers it.
			OACompanyClassGridview.this.setResult(Activity.RESULT_OK, intent);
			OACompanyClassGridview.this.finish();
		}	
	}
}
