/*
 * Lists the user's companies by name. Tapping a row's itemOAList_rltItem container opens OALogin
 * for that company, passing its id as cid and its name as cName.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.Company;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.OALogin;

import java.util.List;

/**
 * 我的OA列表（OAList）：点击公司进入该公司的OA登录。
 */
public class MyOAListAdapter extends BaseAdapter {

	/**
	 * The caller's list by reference; clicks read the company at click time.
	 */
	private List<Company> list;
	private LayoutInflater mInflater;
	private Context mContext;

	public MyOAListAdapter(Context context, List<Company> list) {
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
			// A row is inflated only when none is recycled; name and listener are reset on each
			// bind.
			convertView = mInflater.inflate(R.layout.item_oa_list, null);
		}
		((TextView) convertView.findViewById(R.id.itemOAList_tvCompanyName)).setText(list.get(position).getCompanyName());
		// The listener is replaced on every bind with the current position, so a recycled row
		// opens the company it now shows.
		convertView.findViewById(R.id.itemOAList_rltItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OALogin.class);
				intent.putExtra("cid", list.get(position).getId());
				intent.putExtra("cName", list.get(position).getCompanyName());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
