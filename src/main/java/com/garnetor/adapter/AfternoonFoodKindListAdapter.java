/*
 * Shows food categories as a selectable list inside the AfternoonFoodList activity, which must be
 * the context passed in. Each row's background marks whether its kind is selected, and a count
 * badge appears only for a positive number. Tapping a kind that is not selected passes the
 * position to the activity and then asks it to filter and rebuild its lists.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.entity.AfternoonFoodKind;
import com.garnetor.jinblog.AfternoonFoodList;
import com.garnetor.jinblog.R;

import java.util.List;

public class AfternoonFoodKindListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<AfternoonFoodKind> list;
	private Context mContext;
	public AfternoonFoodKindListAdapter(Context context, List<AfternoonFoodKind> list)
	{
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
		// Casting the context means this adapter only works when it is built with an
		// AfternoonFoodList activity; any other context throws ClassCastException.
		act = (AfternoonFoodList)mContext;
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
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_afternoon_food_kind_list, null);
			holder.tvKind = (TextView) convertView.findViewById(R.id.itemAfternoonFoodKindList_tvKind);
			holder.tvNum =  (TextView) convertView.findViewById(R.id.itemAfternoonFoodKindList_tvNum);
			holder.lltItem =  (RelativeLayout) convertView.findViewById(R.id.itemAfternoonFoodKindList_rltItem);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The background is set on every bind, so a recycled row never keeps the highlight of an
		// earlier kind.
		if(list.get(position).getIsSelect())
		{
			holder.lltItem.setBackgroundResource(R.color.main_grey_light);
		}else
		{
			holder.lltItem.setBackgroundResource(R.drawable.bg_list_kind_item);
		}
		// A badge is shown only when the count is 1 or more; 0 or a negative count hides it.
		if(list.get(position).getNum() > 0)
		{
			holder.tvNum.setVisibility(View.VISIBLE);
			holder.tvNum.setText(list.get(position).getNum()+"");
		} else
		{
			holder.tvNum.setVisibility(View.GONE);
		}
		holder.tvKind.setText(list.get(position).getClassName());
		
		holder.lltItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((RelativeLayout)v).setBackgroundResource(R.color.main_grey_light);
				// Only a change of selection reaches the activity: first the new position is set,
				// then screeningList and createList run in that order.
				if(!list.get(position).getIsSelect())
				{
					act.setKindSelect(position);
					act.screeningList();
					act.createList();
				}
			}
		});
		return convertView;
	}
	/**
	 * The activity that receives selection changes, set in the constructor.
	 */
	private AfternoonFoodList act;
	public class ViewHolder
	{
		public TextView tvKind;
		public TextView tvNum;
		public RelativeLayout lltItem;
	}
}
