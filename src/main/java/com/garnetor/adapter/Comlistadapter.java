/*
 * Shows a name-only list for a single-choice dialog whose elements are a mix of department
 * (OAdeparment) and position (OAPosition) objects. Every row uses the same layout.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.OAPosition;
import com.garnetor.entity.OAdeparment;
import com.garnetor.jinblog.R;

import java.util.List;

/**
 * 单选对话框的列表：条目为 OAdeparment（部门）或 OAPosition（职位），每行显示名称。
 */
public class Comlistadapter extends BaseAdapter {

	/**
	 * Each element must be an OAdeparment or an OAPosition; getView casts anything else to
	 * OAPosition.
	 */
	private List<Object> list;
	private LayoutInflater mInflater;

	public Comlistadapter(Context context, List<Object> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is cached, so the name view is looked up again on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.com_listadapter_item, null);
		}
		Object item = list.get(position);
		// instanceof picks the getter, and every other element is cast to OAPosition. A null
		// element therefore throws NullPointerException, and an element of any other type throws
		// ClassCastException.
		String name = item instanceof OAdeparment ? ((OAdeparment) item).getName() : ((OAPosition) item).getName();
		((TextView) convertView.findViewById(R.id.comListadapterItem_tvName)).setText(name);
		return convertView;
	}
}
