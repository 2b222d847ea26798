/*
 * Lists the foods of an order as rows of name, unit price, quantity and line price, with
 * alternating row backgrounds. getView fills a freshly inflated row on each call, and getPrice
 * computes each line price from the quantity and the string unit price.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.entity.Food;
import com.garnetor.jinblog.MainActivity;
import com.garnetor.jinblog.R;

import java.math.BigDecimal;
import java.util.List;

public class OrderFoodListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Food> list;
	private Context mContext;
	private MainActivity ac;

	public OrderFoodListAdapter(Context context, List<Food> list) {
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
		ViewHolder holder = new ViewHolder();
		// Inflates a new row on each call; convertView is not reused, and the tagged holder is not
		// read back.
		View view = mInflater.inflate(R.layout.item_order_food_list, null);

		holder.tvName = (TextView) view
				.findViewById(R.id.itemOrderFoodList_tvName);
		holder.tvUnitPrice = (TextView) view
				.findViewById(R.id.itemOrderFoodList_tvUnitPrice);
		holder.tvNum = (TextView) view
				.findViewById(R.id.itemOrderFoodList_tvNum);
		holder.tvPrice = (TextView) view
				.findViewById(R.id.itemOrderFoodList_tvPrice);
		holder.lltItem = (LinearLayout) view
				.findViewById(R.id.itemOrderFoodList_lltItem);

		view.setTag(holder);

		holder.tvName.setText(list.get(position).getFoodName());
		holder.tvUnitPrice.setText(list.get(position).getPrice());
		// Appending "" turns the int into text; passing the bare int to setText would be read as a
		// string resource id.
		holder.tvNum.setText(list.get(position).getBuyNum() + "");
		holder.tvPrice.setText(getPrice(list.get(position).getBuyNum() , list.get(position).getPrice()));
		
		// Even positions (0, 2, ...) get main_grey_light and odd ones get main_grey_dark, which
		// stripes the list.
		if(position%2 ==0){
			holder.lltItem.setBackgroundResource(R.color.main_grey_light);
		}else{
			holder.lltItem.setBackgroundResource(R.color.main_grey_dark);
		}

		return view;
	}

	/**
	 * BigDecimal keeps the product exact before it becomes a double, so "0.1" times 3 shows 0.3.
	 * The result is a double string, so "5" times 2 shows 10.0. A null or non-numeric unit price
	 * makes Double.parseDouble throw.
	 */
	private String getPrice(int num,String unitPrice) {
		double price = BigDecimal.valueOf(Double.parseDouble(unitPrice)).multiply(BigDecimal.valueOf(num)).doubleValue();

		return price + "";
	}

	public class ViewHolder {

		public TextView tvName;

		public TextView tvUnitPrice;

		public TextView tvNum;

		public TextView tvPrice;

		public LinearLayout lltItem;
	}
}
