/*
 * Shows foods with a minus and plus stepper for the quantity to buy, inside the AfternoonFoodList
 * activity that must be the context. A new row is inflated on every getView call, so no views are
 * reused. Each tap changes the Food entity, updates the count text and reports the new count to
 * the activity. Plus also reports the count by food id.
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
import com.garnetor.jinblog.AfternoonFoodList;
import com.garnetor.jinblog.R;

import java.util.List;

public class AfternoonFoodListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<Food> list;
	public AfternoonFoodList ac;
	private Context mContext;
	public AfternoonFoodListAdapter(Context context, List<Food> list)
	{
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		// The context is cast to AfternoonFoodList, so any other context throws
		// ClassCastException.
		ac = (AfternoonFoodList)context;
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
		// The holder is final so the click listeners below can update tvNum; convertView is
		// ignored and a new row is inflated each time.
		final ViewHolder holder = new ViewHolder();
		View bView = mInflater.inflate(R.layout.item_afternoon_food_list, null);
		holder.tvFoodName = (TextView) bView.findViewById(R.id.itemAfternoonFoodList_tvFoodName);
		holder.tvPrice = (TextView) bView.findViewById(R.id.itemAfternoonFoodList_tvPrice);
		holder.ivChecked = (ImageView) bView.findViewById(R.id.itemAfternoonFoodList_ivChecked);
		holder.ivImg = (ImageView) bView.findViewById(R.id.itemAfternoonFoodList_ivImg);
		holder.lltItem = (RelativeLayout) bView.findViewById(R.id.itemAfternoonFoodList_lltItem);
		holder.btnReduction =  (Button) bView.findViewById(R.id.itemAfternoonFoodList_btnReduction);
		holder.tvNum =  (TextView) bView.findViewById(R.id.itemAfternoonFoodList_tvNum);
		holder.btnAdd =  (Button) bView.findViewById(R.id.itemAfternoonFoodList_btnAdd);
		bView.setTag(holder);
		Common.setImageView(holder.ivImg, list.get(position).getImgUrl());
		holder.tvFoodName.setText(list.get(position).getFoodName());
		holder.tvPrice.setText("单价：" + list.get(position).getPrice()+"元");
		holder.tvNum.setText(list.get(position).getBuyNum() + "");
		
		
		// The check mark is shown only when at least one unit is in the cart.
		if(list.get(position).getBuyNum() > 0)
		{
			holder.ivChecked.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.ivChecked.setVisibility(View.GONE);
		}
		// The minus button state is decided from the count at bind time: a count of 0 or less
		// disables it.
		if(list.get(position).getBuyNum() <= 0)
		{
			holder.btnReduction.setEnabled(false);
		}
		else
		{
			holder.btnReduction.setEnabled(true);
		}
		holder.btnReduction.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Example: a count of 3 becomes 2, is stored on the Food, shown in tvNum and
				// passed to the activity with the row position.
				tempNum = list.get(position).getBuyNum()-1;
				list.get(position).setBuyNum(tempNum);
				holder.tvNum.setText(tempNum + "");
				ac.setItemBuyNum(position, tempNum);
			}
		});
		holder.btnAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Example: a count of 0 becomes 1. The activity is told the count both by position
				// and by food id through setAllFoodListBuyNum.
				tempNum = list.get(position).getBuyNum()+1;
				list.get(position).setBuyNum(tempNum);
				holder.tvNum.setText(tempNum + "");
				ac.setItemBuyNum(position,tempNum);
				ac.setAllFoodListBuyNum(list.get(position).getFoodId(), tempNum);
			}
		});
		return bView;
	}
	/**
	 * Shared scratch value that each listener writes just before it reads it.
	 */
	private int tempNum = 0;
	public class ViewHolder
	{
		public TextView tvFoodName;
		public TextView tvPrice;
		public ImageView ivChecked;
		public ImageView ivImg;
		public RelativeLayout lltItem;
		public Button btnReduction;
		public TextView tvNum;
		public Button btnAdd;
	}
}
