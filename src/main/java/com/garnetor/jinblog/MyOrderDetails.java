/*
 * Displays the dishes of one order. The food list arrives as a serializable intent extra, and
 * onCreate reads it, wires up the title bar and views, then either binds it to a
 * MyOrderFoodListAdapter or shows the no-data text. initData and initView must both run before
 * createList, because createList uses listFood and both views.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.adapter.MyOrderFoodListAdapter;
import com.garnetor.entity.Food;

import java.util.List;

public class MyOrderDetails extends Activity{
	private LinearLayout btnBack;// 返回按钮
	private TextView tvTitle;// 标题
	private ListView lvFood;// 列表
	private TextView tvNoData;// 无数据
	private List<Food> listFood;// 菜品列表
	private MyOrderFoodListAdapter adapter;// 列表数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_details);// 设置视图
		
		initData();// 初始化数据
		
		initTitleBar();// 初始化标题栏
		
		initView();// 初始化视图
		
		createList();// 刷新列表
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		Intent intent = getIntent();
		// The cast is unchecked, and an absent extra leaves the list null, which createList treats
		// the same as an empty list.
		listFood = (List<Food>)intent.getSerializableExtra("listFood");
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		btnBack = (LinearLayout)findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		
		tvTitle = (TextView)findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("我的订单详情");
	}
	/**
	 * 初始化视图
	 */
	private void initView(){
		lvFood = (ListView)findViewById(R.id.myOrderDetails_lvFood);
		tvNoData = (TextView)findViewById(R.id.myOrderDetails_tvNoData);
		tvNoData.setOnClickListener(viewClick);
	}
	/**
	 * 刷新列表
	 */
	private void createList(){
		// Null and empty both fall through to noData, which hides the list view and shows the
		// no-data text.
		if(listFood!=null && listFood.size()>0){
			tvNoData.setVisibility(View.GONE);
			lvFood.setVisibility(View.VISIBLE);
			// 创建适配器
			adapter = new MyOrderFoodListAdapter(this, listFood);
			lvFood.setAdapter(adapter);
		}else{
			noData();
		}
	}
	/**
	 * 无数据
	 */
	private void noData(){
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(R.string.tv_no_data);
		lvFood.setVisibility(View.GONE);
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
			}
		}
		
	};
}
