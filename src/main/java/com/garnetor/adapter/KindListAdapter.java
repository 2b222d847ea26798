/*
 * Lets the user pick a customer kind: rows show kind names in the shared item_position_list
 * layout. A tap puts the chosen CustomerKind into the kind extra, sets RESULT_CODE_OK on the
 * hosting Activity and finishes it, so the result goes back to whoever started that Activity.
 * KindListAdapter1 inherits this behaviour unchanged.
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

import com.garnetor.entity.CustomerKind;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

import java.util.List;

/**
 * 客户类型选择（KindList / KindList1）：点击把所选类型（extra "kind"）以 211 返回。
 */
public class KindListAdapter extends BaseAdapter {

	/**
	 * The caller's list by reference; the click handler reads the element at click time.
	 */
	private List<CustomerKind> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public KindListAdapter(Context context, List<CustomerKind> list) {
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
		((TextView) convertView.findViewById(R.id.itemPositionList_tvName)).setText(list.get(position).getCName());
		// A new listener is set on every bind for this row's position, so recycled rows return the
		// kind they currently show.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The whole CustomerKind object is sent as an extra, so it must be a type putExtra
				// accepts. The Activity casts below require mContext to be an Activity.
				intent.putExtra("kind", list.get(position));
				((Activity) mContext).setResult(PersistenceKey.RESULT_CODE_OK, intent);
				((Activity) mContext).finish();
			}
		});
		return convertView;
	}
}
