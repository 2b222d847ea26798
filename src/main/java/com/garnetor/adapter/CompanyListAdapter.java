/*
 * Lists Company entries with their name and logo inside the SearchCompany activity, and a tap
 * opens JoinCompany for that company. The screen is started for a result through the activity with
 * PersistenceKey.REQUEST_CODE_1. Its result therefore returns to SearchCompany's onActivityResult
 * with that request code.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.Company;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.JoinCompany;
import com.garnetor.jinblog.ui.oa.SearchCompany;
import com.garnetor.common.PersistenceKey;

import java.util.List;

public class CompanyListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Company> list;
	private Context mContext;
	/**
	 * Cast from the constructor's context, so the adapter must be created with a SearchCompany;
	 * any other Context throws ClassCastException in the constructor.
	 */
	private SearchCompany act;

	public CompanyListAdapter(Context context, List<Company> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		this.act = (SearchCompany) context;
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the view tag. Text, logo and listener are set on
		// every bind, so a reused row never keeps the previous company.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_company_list, null);
			holder.tvCompanyName = (TextView) view.findViewById(R.id.itemCompanyList_tvCompanyName);
			holder.ivLogo = (ImageView) view.findViewById(R.id.itemCompanyList_ivLogo);
			holder.rltItem = (RelativeLayout) view.findViewById(R.id.itemCompanyList_rltItem);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tvCompanyName.setText(list.get(position).getCompanyName());
		Common.setImageView(holder.ivLogo, list.get(position).getLogo(), R.drawable.btn_speak_selector);
		// The listener is replaced on each bind, so the captured position matches the company now
		// shown; its id and name are read from the list when the tap happens.
		holder.rltItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, JoinCompany.class);
				intent.putExtra("companyId", list.get(position).getId());
				intent.putExtra("companyName", list.get(position).getCompanyName());
				act.startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
			}
		});

		return view;
	}

	public class ViewHolder {
		public TextView tvCompanyName;
		public ImageView ivLogo;
		public RelativeLayout rltItem;
	}
}
