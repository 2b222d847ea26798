/*
 * Lists OA address book entries, with each row showing employee name, department and duty
 * together, and mobile number. Child views are cached in a ViewHolder stored as the row's tag.
 * Tapping the row container opens OAAddressDetail with the whole OAAddressBook object as the
 * address extra.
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

import com.garnetor.entity.OAAddressBook;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.OAAddressDetail;

import java.util.List;

/**
 * OA通讯录列表：每行显示姓名、部门职位和手机，点击打开 OAAddressDetail（extra "address"）。
 */
public class OAAddressListAdapter extends BaseAdapter {

	/**
	 * Caches the three text views and the clickable container, so findViewById runs only on first
	 * inflation.
	 */
	public class ViewHolder {
		public TextView tvName, tvDepartment, tvMobile;
		public RelativeLayout rltItem;
	}

	/**
	 * The caller's list by reference; the click handler reads it at click time.
	 */
	private List<OAAddressBook> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public OAAddressListAdapter(Context context, List<OAAddressBook> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_oa_address, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.itemOaAdress_tvName);
			holder.tvDepartment = (TextView) convertView.findViewById(R.id.itemOaAdress_tvDepartment);
			holder.tvMobile = (TextView) convertView.findViewById(R.id.itemOaAdress_tvMobile);
			holder.rltItem = (RelativeLayout) convertView.findViewById(R.id.itemOaAdress_rltItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OAAddressBook address = list.get(position);
		holder.tvName.setText(address.getEmployeeName());
		// Department name and duty are joined with one space. For example, Sales and Manager give
		// "Sales Manager". A null part prints as the text null through string concatenation.
		holder.tvDepartment.setText(address.getDepartmentname() + " " + address.getDuty());
		holder.tvMobile.setText(address.getMobile());
		// The listener is reassigned on every bind, so recycled rows open the entry they currently
		// show. The object is passed as an extra, so it must be a type putExtra accepts.
		holder.rltItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OAAddressDetail.class);
				intent.putExtra("address", list.get(position));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
