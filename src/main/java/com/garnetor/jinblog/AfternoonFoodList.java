/*
 * Shows a shop's afternoon-tea menu as two linked lists, with food kinds on one side and the foods
 * of the selected kind on the other, and totals what the user picks. onCreate reads the shop id
 * from the intent, then getKind loads the kinds on a worker through TaskUtil. handler1 receives
 * them on the UI thread and only then starts getFood, whose result handler stores in listFood and
 * filters into listTemp. listTemp holds the same Food objects as listFood, so counts set through
 * the visible list feed the kind badges and the totals. Submit passes every food with a positive
 * count to an order screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.AfternoonFoodKindListAdapter;
import com.garnetor.adapter.AfternoonFoodListAdapter;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.AfternoonFoodKind;
import com.garnetor.entity.Food;
import com.garnetor.common.PersistenceKey;

import java.math.BigDecimal;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfternoonFoodList extends Activity {
	private TextView tvTitle,tvNoData,tvNoKindData,tvAllNum,tvAllMoney;
	private LinearLayout btnBack;
	private Button btnSubmit;
	
	private ListView lvBlog,lvKind;
	private ProgressDialog progressDialog = null;
	private AfternoonFoodListAdapter adapter;
	private AfternoonFoodKindListAdapter adapterKind;
	/**
	 * Every food of the shop, as last loaded; it is the source for filtering, kind counts, totals
	 * and the submitted order.
	 */
	private List<Food> listFood = new ArrayList<Food>();
	/**
	 * Foods of the selected kind only; screeningList rebuilds it and adapter shows it, so
	 * positions passed to setItemBuyNum index into this list.
	 */
	private List<Food> listTemp = new ArrayList<Food>();
	private List<AfternoonFoodKind> listKind = new ArrayList<AfternoonFoodKind>();
	private ReqBakColation reqBakColation = new ReqBakColation();
	
	private String sid;
	private int allNum = 0;
	private double allMoney = 0;
	/**
	 * Index into listKind of the selected kind; it starts at 0, matching the kind that getKindList
	 * marks selected.
	 */
	private int positionKind = 0;
	
	private Handler mHandler;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.afternoon_food_list);
		initData();
		initTitleBar();
		initView();
		getKind();
	}
	/**
	 * Closes this menu as well when the order screen started from submit reports success for
	 * REQUEST_CODE_1.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == PersistenceKey.REQUEST_CODE_1 && resultCode == PersistenceKey.RESULT_CODE_OK){
			finish();
		}
	}
	private void initView() {
		lvBlog = (ListView) findViewById(R.id.afternoonFoodList_lvBlog);
		lvKind = (ListView) findViewById(R.id.afternoonFoodList_lvKind);
		tvNoKindData = (TextView) findViewById(R.id.afternoonFoodList_tvNoKindData);
		tvNoKindData.setOnClickListener(viewClick);
		tvNoData = (TextView) findViewById(R.id.afternoonFoodList_tvNoData);
		tvNoData.setOnClickListener(viewClick);
		tvAllNum = (TextView) findViewById(R.id.afternoonFoodList_tvAllNum);
		tvAllMoney = (TextView) findViewById(R.id.afternoonFoodList_tvAllMoney);
		btnSubmit = (Button) findViewById(R.id.afternoonFoodList_btnSubmit);
		btnSubmit.setOnClickListener(viewClick);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}
	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText(getIntent().getStringExtra("name")+"菜单");
	}
	private void initData() {
		mHandler = new Handler();
		getSID();
	}
	/**
	 * 获得商店ID
	 */
	private void getSID(){
		sid = getIntent().getStringExtra("id");
		// A missing or empty shop id shows a toast and finishes the activity.
		if(sid == null || sid.equals("")){
			UIUtil.toastShow(this, "参数获取错误");
			finish();
		}
	}
	/**
	 * 获得食品分类列表线程
	 */
	private void getKind(){
		// handler1 dismisses the dialog, and getFood shows it again when kinds load, so it stays
		// up across both requests.
		progressDialog.show();
		TaskUtil.submit(new getKindThread());
	}
	/**
	 * Created as a field on the main thread, so results sent from the worker are applied to views
	 * on the UI thread; 110 carries the kind list and 120 marks a failed or unparsable response.
	 * Foods are requested only after kinds succeed, because screeningList needs listKind to pick a
	 * class id.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (110 == msg.what) {
				listKind = (List<AfternoonFoodKind>) msg.obj;
				createKindList();
				getFood();
			} else if(120 == msg.what){
				dataKindLoadErr();
			}
		}
	};
	/**
	 * 获得食品分类列表
	 */
	private void getKindList(){
		List<AfternoonFoodKind> kinds = new ArrayList<AfternoonFoodKind>();
		String response = reqBakColation.readContentFromGet(
			ApiUtil.formatUrl(
				this, 
				R.string.get_afternoon_tea_kind
			), this
		);
		JSONArray jsonArray;
		AfternoonFoodKind kind;
		// A null or empty response is handled as a load error (message 120), the same as malformed
		// JSON.
		if (response != null
				&& !response.equalsIgnoreCase("")) {
			try {
				jsonArray = new JSONObject(response).getJSONArray("ClassList");
				for(int i=0;i<jsonArray.length();i++){
					kind = new AfternoonFoodKind();
					kind.setFaterId(jsonArray.getJSONObject(i).getInt("FatherId"));
					kind.setIsUpDate(jsonArray.getJSONObject(i).getInt("Isupdate"));
					kind.setId(jsonArray.getJSONObject(i).getInt("id"));
					kind.setClassName(jsonArray.getJSONObject(i).getString("ClassName"));
					kind.setShopId(jsonArray.getJSONObject(i).getInt("ShopId"));
					kind.setClassId(jsonArray.getJSONObject(i).getInt("ClassId"));
					// Counts start at zero; kindNum later fills them from the foods' buy numbers.
					kind.setNum(0);
					// The first kind starts selected, consistent with positionKind being 0.
					if(i==0){
						kind.setIsSelect(true);
					}else{
						kind.setIsSelect(false);
					}
					kinds.add(kind);
				}
//				设置成功
				Message m = handler1.obtainMessage(110, kinds);
				handler1.sendMessage(m);
			} catch (JSONException e) {
				Message m = handler1.obtainMessage(120);
				handler1.sendMessage(m);
				e.printStackTrace();
			}
		} else {
			Message m = handler1.obtainMessage(120);
			handler1.sendMessage(m);
		}
	}
	/**
	 * 构造食品分类列表
	 */
	private void createKindList() {
		if (listKind != null && listKind.size() > 0) {
			tvNoKindData.setVisibility(View.GONE);
			lvKind.setVisibility(View.VISIBLE);
			adapterKind = new AfternoonFoodKindListAdapter(this, listKind);
			lvKind.setAdapter(adapterKind);
		} else {
			noKindData();
		}
	}
	private void noKindData(){
		tvNoKindData.setVisibility(View.VISIBLE);
		tvNoKindData.setText(R.string.tv_no_data);
		lvKind.setVisibility(View.GONE);
	}
	private void dataKindLoadErr(){
		tvNoKindData.setVisibility(View.VISIBLE);
		tvNoKindData.setText(R.string.tv_load_err);
		lvKind.setVisibility(View.GONE);
	}
	private void getFood(){
		progressDialog.show();
		TaskUtil.submit(new getFoodThread());
	}
	/**
	 * 获得所有食品数据线程
	 */
	class getFoodThread implements Runnable{
		@Override
		public void run() {
			getFoodList();
		}
	}
	/**
	 * 获得食品数据
	 */
	private void getFoodList(){
		List<Food> list = new ArrayList<Food>();
		String response = reqBakColation.readContentFromGet(
			ApiUtil.formatUrl(
				this, 
				R.string.get_afternoon_tea_food
			), this
		);
		JSONArray jsonArray;
		Food food;
		if (response != null
				&& !response.equalsIgnoreCase("")) {
			try {
				jsonArray = new JSONObject(response).getJSONArray("FoodList");
				for(int i=0;i<jsonArray.length();i++){
					food = new Food();
					food.setFoodId(jsonArray.getJSONObject(i).getInt("FoodId"));
					// getBuyFoodList selects by this count, so a positive BuyNumber from the
					// server puts the food in the order even before the user changes anything.
					food.setBuyNum(jsonArray.getJSONObject(i).getInt("BuyNumber"));
					food.setFoodName(jsonArray.getJSONObject(i).getString("Name"));
					food.setPrice(jsonArray.getJSONObject(i).getString("Price"));
					food.setUnitId(jsonArray.getJSONObject(i).getString("UnitId"));
					food.setImgUrl(jsonArray.getJSONObject(i).getString("Pic"));
					food.setDiscount(jsonArray.getJSONObject(i).getDouble("Discount"));
					food.setclassId(jsonArray.getJSONObject(i).getInt("ClassId"));
					// The server's boolean is stored as 1 or 0.
					food.setIsPackage(jsonArray.getJSONObject(i).getBoolean("IsTaoChan") == true ? 1 : 0);
					food.setPostTime(jsonArray.getJSONObject(i).getString("PostTime"));
					food.setIsSellOut(jsonArray.getJSONObject(i).getBoolean("IsSellOut"));
					food.setShopId(jsonArray.getJSONObject(i).getString("ShopId"));
					list.add(food);
				}
//				设置成功
				Message m = handler.obtainMessage(110, list);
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
	/**
	 * Marks only the kind at position as selected and redraws the kind list. It does not rebuild
	 * listTemp, so screeningList and createList must follow for the food list to switch kinds.
	 */
	public void setKindSelect(int position){
		positionKind = position;
		for(int i=0;i<listKind.size();i++){
			listKind.get(i).setIsSelect(false);
		}
		listKind.get(positionKind).setIsSelect(true);
		adapterKind.notifyDataSetChanged();
	}
	/**
	 * Copies into listTemp the foods whose class id equals the selected kind's, and leaves
	 * listTemp empty when there are no kinds. For example, a kind with ClassId 5 and foods of
	 * class 5, 7 and 5 keeps the first and third foods.
	 */
	public void screeningList(){
		listTemp.clear();
		if(listKind.size() == 0){
			return;
		}
		int classId = listKind.get(positionKind).getClassId();
		for(int i=0;i<listFood.size();i++){
			if(listFood.get(i).getClassId() == classId){
				listTemp.add(listFood.get(i));
			}
		}
	}
	/**
	 * Unlike handler1, this handler dismisses the dialog after updating the views, on both success
	 * and failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (110 == msg.what) {
				listFood = (List<Food>) msg.obj;
				screeningList();
				createList();
			} else if(120 == msg.what){
				dataLoadErr();
			}
			progressDialog.dismiss();
		}
	};
	/**
	 * Builds a new adapter over listTemp on each call; an empty selection shows the no-data text
	 * instead.
	 */
	public void createList() {
		if (listTemp != null && listTemp.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvBlog.setVisibility(View.VISIBLE);
			adapter = new AfternoonFoodListAdapter(this, listTemp);
			lvBlog.setAdapter(adapter);
		} else {
			noData();
		}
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
	View.OnClickListener viewClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			List<Food> listFoodCheck = null;
			switch(view.getId()){
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.afternoonFoodList_btnSubmit:
				listFoodCheck = getBuyFoodList();
				// The order goes ahead only when at least one food, across all kinds, has a
				// positive count.
				if(listFoodCheck.size() > 0){
					// Shop id "13" opens OrderForm without a shopId extra; every other shop opens
					// OrderForm2 with it.
					if(sid.equals("13")){
						Intent intent = new Intent(AfternoonFoodList.this,OrderForm.class);
						intent.putExtra("listFood",(Serializable)listFoodCheck);
						startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
					}else{
						Intent intent = new Intent(AfternoonFoodList.this,OrderForm2.class);
						intent.putExtra("shopId",sid);
						intent.putExtra("listFood",(Serializable)listFoodCheck);
						startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
					}
				}else{
					UIUtil.toastShow(AfternoonFoodList.this, "您还没有点菜哟");
				}
				break;
			// Tapping the empty or error text reloads from the kinds, which then reload the foods.
			case R.id.afternoonFoodList_tvNoKindData:
				getKind();
				break;
			case R.id.afternoonFoodList_tvNoData:
				getKind();
				break;
			}
		}
	};
	/**
	 * position indexes listTemp. Its items are the same objects as in listFood, so kindNum and
	 * countNum see the new count without copying it back. This relies on adapterKind and adapter
	 * already existing.
	 */
	public void setItemBuyNum(int position,int num){
		listTemp.get(position).setBuyNum(num);
		kindNum();
		countNum();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Sets the count on the first food in listFood with that id; an unknown id changes nothing.
	 */
	public void setAllFoodListBuyNum(int foodId,int num){
		for(int i=0;i<listFood.size();i++){
			if(listFood.get(i).getFoodId() == foodId){
				listFood.get(i).setBuyNum(num);
				break;
			}
		}
	}
	/**
	 * Sums buy numbers per kind by class id, so foods of class 5 with counts 2 and 1 give that
	 * kind 3. Foods that match no kind are counted under none.
	 */
	private void kindNum(){
		for(int j=0;j<listKind.size();j++){
			int num = 0;
			for(int i=0;i<listFood.size();i++){
				if(listKind.get(j).getClassId() == listFood.get(i).getClassId()){
					num += listFood.get(i).getBuyNum();
				}
			}
			listKind.get(j).setNum(num);
		}
		adapterKind.notifyDataSetChanged();
	}
	/**
	 * Totals the count, and the price times the count, over all foods with a positive count,
	 * summing in BigDecimal. For example, price "12.5"×2 plus "3"×1 gives 28.0 and a count of 3. A
	 * price string that is not a number throws NumberFormatException out of this method.
	 */
	private void countNum(){
		allNum = 0;
		BigDecimal sum = BigDecimal.ZERO;
		for(int i=0;i<listFood.size();i++){
			if(listFood.get(i).getBuyNum() > 0){
				allNum += listFood.get(i).getBuyNum();
				sum = sum.add(BigDecimal.valueOf(Double.parseDouble(listFood.get(i).getPrice())).multiply(BigDecimal.valueOf(listFood.get(i).getBuyNum())));
			}
		}
		allMoney = sum.doubleValue();
		tvAllMoney.setText(allMoney+"");
		tvAllNum.setText(allNum+"");
	}
	/**
	 * Collects foods with a positive count from all kinds, not just the shown one; the local list
	 * shadows the field listTemp.
	 */
	private List<Food> getBuyFoodList(){
		List<Food> listTemp = new ArrayList<Food>();
		for(int i=0;i<listFood.size();i++){
			if(listFood.get(i).getBuyNum() > 0){
				listTemp.add(listFood.get(i));
			}
		}
		return listTemp;
	}
	class getKindThread implements Runnable{
		@Override
		public void run() {
			getKindList();
		}
	}
}
