/*
 * Lists Food items with an image, name, unit price and a purchase count that the user changes with
 * add and reduce buttons. Each tap updates the Food in the shared list and the row's count text.
 * It then reports the new count to the hosting FoodList activity through setItemBuyNum. The
 * constructor casts its context to that activity, so the adapter only works inside a FoodList.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.Food;
import com.garnetor.jinblog.FoodList;
import com.garnetor.jinblog.R;

import java.util.List;

public class FoodListAdapter extends BaseAdapter {

	public class ViewHolder {
		public TextView tvFoodName, tvPrice, tvNum;

		public ImageView ivImg, ivChecked;

		public Button btnReduction, btnAdd;

		public RelativeLayout lltItem;
	}

	private List<Food> list;

	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * The hosting activity, cast from the constructor's context. A context of any other class
	 * makes the constructor throw ClassCastException.
	 */
	public FoodList ac = null;

	/**
	 * Scratch value shared by every row's buttons. Each click recomputes it from its own item
	 * before use, so one row's tap does not carry over to another.
	 */
	private int tempNum = 0;

	public FoodListAdapter(Context context, List<Food> list)
	{
		mInflater = LayoutInflater.from(context);
		this.list = list;
		ac = (FoodList) context;
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Every call inflates a fresh row and holder and ignores convertView, so nothing is
		// recycled between positions.
		final ViewHolder holder = new ViewHolder();
		View view =null;

		view = mInflater.inflate(R.layout.item_food_list,
					null);

		holder.tvFoodName = (TextView) view
				.findViewById(R.id.itemFoodList_tvFoodName);
		holder.tvPrice = (TextView) view
				.findViewById(R.id.itemFoodList_tvPrice);

		holder.ivChecked = (ImageView) view
					.findViewById(R.id.itemFoodList_ivChecked);
		holder.ivImg = (ImageView) view
					.findViewById(R.id.itemFoodList_ivImg);
		holder.lltItem = (RelativeLayout) view
					.findViewById(R.id.itemFoodList_lltItem);

		holder.btnReduction = (Button) view
					.findViewById(R.id.itemFoodList_btnReduction);
		holder.tvNum = (TextView) view
					.findViewById(R.id.itemFoodList_tvNum);
		holder.btnAdd = (Button) view
					.findViewById(R.id.itemFoodList_btnAdd);

		view.setTag(holder);

		Common.setImageView(holder.ivImg, list.get(position).getImgUrl());

		holder.tvFoodName.setText(list.get(position).getFoodName());
		holder.tvPrice
				.setText("单价：" + list.get(position).getPrice() + "元");
		holder.tvNum.setText(list.get(position).getBuyNum() + "");
		// The checked mark and the reduce button's enabled state come from the count at bind time.
		// The click handlers change only the number text, so these two refresh when the row is
		// bound again.
		if (list.get(position).getBuyNum() > 0)
		{
			holder.ivChecked.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.ivChecked.setVisibility(View.GONE);
		}

		if (list.get(position).getBuyNum() <= 0)
		{
			holder.btnReduction.setEnabled(false);
		}
		else
		{
			holder.btnReduction.setEnabled(true);
		}

		holder.btnReduction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{

				// Example: a count of 2 becomes 1, and the item, the text and the activity all
				// receive 1.
				tempNum = list.get(position).getBuyNum() - 1;

				list.get(position).setBuyNum(tempNum);

				holder.tvNum.setText(tempNum + "");

				ac.setItemBuyNum(position, tempNum);
			}
		});

		holder.btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{

				// Example: a count of 0 becomes 1, and the same value goes to the item, the text
				// and the activity.
				tempNum = list.get(position).getBuyNum() + 1;

				list.get(position).setBuyNum(tempNum);

				holder.tvNum.setText(tempNum + "");

				ac.setItemBuyNum(position, tempNum);

			}
		});

		return view;
	}
}
