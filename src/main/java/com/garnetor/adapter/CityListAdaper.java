/*
 * Lists City names, and a tap reports the chosen city to the CityList screen passed to the
 * constructor. A row whose parent id is 0 calls updatearea with the city id twice. A row with any
 * other parent calls postcity with the parent id and the city id.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.entity.City;
import com.garnetor.jinblog.CityList;
import com.garnetor.jinblog.R;

import java.util.List;

public class CityListAdaper extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<City> list;
	private Context mContext;
	private CityList Citylist;

	public CityListAdaper(CityList citylist, Context context, List<City> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		this.Citylist = citylist;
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
		// Each call inflates a fresh row and ignores the recycled view, so the holder serves only
		// this bind.
		ViewHolder holder = new ViewHolder();
		view = mInflater.inflate(R.layout.item_city_list, null);
		holder.tvCityName = (TextView) view.findViewById(R.id.itemCityList_tvCiteName);
		holder.btncity = (RelativeLayout) view.findViewById(R.id.btncity);
		view.setTag(holder);

		holder.tvCityName.setText(list.get(position).getCityname());
		holder.btncity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int parentid = list.get(position).getPraentid();
				int cid = list.get(position).getCityid();
				// Example: city 5 with parent 0 gives updatearea(5, 5); city 12 with parent 5
				// gives postcity(5, 12). The ids are read at tap time from the list.
				if (parentid == 0) {
					Citylist.updatearea(cid, cid);
				} else {
					Citylist.postcity(parentid, cid);
				}
			}
		});

		return view;
	}

	public class ViewHolder {
		public TextView tvCityName;
		public RelativeLayout btncity;
	}
}
