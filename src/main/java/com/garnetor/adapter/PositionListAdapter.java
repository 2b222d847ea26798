/*
 * Supplies position names for a drop-down list in the shared item_position_list row. getPosition
 * turns a position id back into its index in the list, for example to preselect an entry.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.Position;
import com.garnetor.jinblog.R;

import java.util.List;

/**
 * 职位下拉框（JoinCompany、ModifyOAInfo）。
 */
public class PositionListAdapter extends BaseAdapter {

	/**
	 * The caller's list by reference; getPosition and getView read it directly.
	 */
	private List<Position> list;
	private LayoutInflater mInflater;

	public PositionListAdapter(Context context, List<Position> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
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

	/** 该职位ID在列表中的位置，没有时为 -1 */
	public int getPosition(int id) {
		// A linear scan that returns the first match. For example, ids 2, 7, 7 looked up with 7
		// give 1, and id 4 gives -1.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPositionId() == id) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Dropdown and closed views both come through here; recycled rows only have their text
			// replaced.
			convertView = mInflater.inflate(R.layout.item_position_list, null);
		}
		((TextView) convertView.findViewById(R.id.itemPositionList_tvName)).setText(list.get(position).getPositionName());
		return convertView;
	}
}
