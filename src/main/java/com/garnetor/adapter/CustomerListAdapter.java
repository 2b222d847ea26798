/*
 * Lists customers by name in the shared item_position_list row. Tapping a row opens CustomerInfo
 * with the whole Customer object as the customer extra, started for a result with REQUEST_CODE_1.
 * The reply arrives in the hosting Activity's onActivityResult, not in this adapter.
 */
package com.garnetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.Customer;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.CustomerInfo;
import com.garnetor.common.PersistenceKey;

import java.util.List;

/**
 * 客户列表（CustomerList）：点击打开 CustomerInfo（customer），修改成功时 CustomerInfo 以 211 返回。
 */
public class CustomerListAdapter extends BaseAdapter {

	/**
	 * The caller's list by reference; the click handler reads the element at click time.
	 */
	private List<Customer> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public CustomerListAdapter(Context context, List<Customer> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_position_list, null);
		}
		((TextView) convertView.findViewById(R.id.itemPositionList_tvName)).setText(list.get(position).getCustomerName());
		// A fresh listener is set on every bind with the current position, so recycled rows never
		// act on the customer they showed earlier.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext is cast to Activity for startActivityForResult, so this adapter must be
				// built with an Activity context. Another Context type throws ClassCastException
				// on click.
				Intent intent = new Intent(mContext, CustomerInfo.class);
				// The Customer object goes into the intent as an extra, so it must be of a type
				// putExtra accepts, such as Serializable or Parcelable.
				intent.putExtra("customer", list.get(position));
				((Activity) mContext).startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
			}
		});
		return convertView;
	}
}
