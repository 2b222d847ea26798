/*
 * Shows each BusinessKind name as a row, and a tap opens a listing screen for that kind. The kind
 * whose id is "8" opens AfternoonFoodList with the fixed id "13". Every other kind opens ShopList
 * with its own id. Both screens also receive the kind's name.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.entity.BusinessKind;
import com.garnetor.jinblog.AfternoonFoodList;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ShopList;

import java.util.List;

public class BusinessListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<BusinessKind> list;
	private Context mContext;

	public BusinessListAdapter(Context context, List<BusinessKind> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the recycled view is ignored, so the holder and
		// tag set here only serve this one bind.
		ViewHolder holder = new ViewHolder();
		view = mInflater.inflate(R.layout.item_business_kind_list, null);
		holder.tvTitle = (TextView) view.findViewById(R.id.itemBusinessKind_tvName);
		holder.rltItem  = (RelativeLayout) view.findViewById(R.id.itemBusinessKind_rltItem);
	
		view.setTag(holder);

		holder.tvTitle.setText(list.get(position).getName());
		holder.rltItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The id is compared as a string: "8" takes this branch and sends "13" onward,
					// while any other value, for example "5", reaches ShopList unchanged as "5".
					if (list.get(position).getId().equals("8")) {
						Intent intent = new Intent(mContext, AfternoonFoodList.class);
						intent.putExtra("id", "13");
						intent.putExtra("name", list.get(position).getName());
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, ShopList.class);
						intent.putExtra("id", list.get(position).getId());
						intent.putExtra("name", list.get(position).getName());
						mContext.startActivity(intent);
					}
			}
		});
		
		
		return view;
	}
	public class ViewHolder {
		public TextView tvTitle;
		public RelativeLayout rltItem;

	}
}
