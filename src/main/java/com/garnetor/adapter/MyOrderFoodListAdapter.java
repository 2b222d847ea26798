/*
 * Binds a list of Food items to rows of an order-detail list, showing each item's image, name,
 * quantity, unit price and a computed line total. getView inflates and fills a fresh row on each
 * call, and totalPrice derives the total from the item's quantity and its string price.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.Food;
import com.garnetor.jinblog.MainActivity;
import com.garnetor.jinblog.R;

import java.math.BigDecimal;
import java.util.List;

public class MyOrderFoodListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Food> list;
	private Context mContext;
	private MainActivity ac;

	public MyOrderFoodListAdapter(Context context, List<Food> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and builds a new holder, so convertView is ignored and the
		// tag set below is not read back in this class.
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.item_my_order_food_list, null);

		holder.ivImg = (ImageView) view
				.findViewById(R.id.itemMyOrderFoodList_ivImg);
		holder.tvFoodName = (TextView) view
				.findViewById(R.id.itemMyOrderFoodList_tvFoodName);
		holder.tvFoodNum = (TextView) view
				.findViewById(R.id.itemMyOrderFoodList_tvFoodNum);
		holder.tvPrice = (TextView) view
				.findViewById(R.id.itemMyOrderFoodList_tvPrice);
		holder.tvAllPrice = (TextView) view
				.findViewById(R.id.itemMyOrderFoodList_tvAllPrice);
		holder.lltItem = (RelativeLayout) view
				.findViewById(R.id.itemMyOrderFoodList_lltItem);

		view.setTag(holder);

		Common.setImageView(holder.ivImg, list.get(position).getImgUrl());
		holder.tvFoodName.setText(list.get(position).getFoodName());
		holder.tvFoodNum.setText("数量：" + list.get(position).getBuyNum());
		holder.tvPrice.setText("单价：" + list.get(position).getPrice() + "元");
		// The total is printed as a double string, so a quantity of 2 at price "3" reads as 6.0
		// rather than 6.
		holder.tvAllPrice.setText("总价："
				+ totalPrice(list.get(position).getBuyNum(), list.get(position)
						.getPrice()) + "元");

		holder.lltItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return view;
	}

	/**
	 * Multiplies the unit price by the quantity through BigDecimal so the product is exact before
	 * it becomes a double: price "0.1" with 3 gives 0.3, where plain double arithmetic would give
	 * 0.30000000000000004. A price that is null or not a number makes Double.parseDouble throw.
	 */
	private String totalPrice(int number, String price) {
		double totalPrice = BigDecimal.valueOf(Double.parseDouble(price)).multiply(BigDecimal.valueOf(number)).doubleValue();

		return totalPrice + "";
	}

	public class ViewHolder {

		public ImageView ivImg;

		public TextView tvFoodName;

		public TextView tvFoodNum;

		public TextView tvPrice;

		public TextView tvAllPrice;

		public RelativeLayout lltItem;

	}
}
