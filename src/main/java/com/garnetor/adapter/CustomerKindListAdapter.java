/*
 * Lists customer kinds by name using the shared item_position_list row layout. Tapping a row opens
 * the CustomerList screen for that kind, passing its id as kindId and its name as kindName.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.CustomerKind;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.CustomerList;

import java.util.List;

/**
 * 客户类型列表（CustomerManagement）：点击打开该类型的 CustomerList（kindId、kindName）。
 */
public class CustomerKindListAdapter extends BaseAdapter {

	private List<CustomerKind> list;
	/**
	 * Used to build and start the intent on click; it is the context given to the constructor.
	 */
	private Context mContext;
	private LayoutInflater mInflater;

	public CustomerKindListAdapter(Context context, List<CustomerKind> list) {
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
			// A row is inflated only when none is recycled; the name text is then overwritten on
			// each bind.
			convertView = mInflater.inflate(R.layout.item_position_list, null);
		}
		((TextView) convertView.findViewById(R.id.itemPositionList_tvName)).setText(list.get(position).getCName());
		// The listener is replaced on every bind and captures this call's final position. A
		// recycled row therefore opens the kind it now shows, read from the list at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CustomerList.class);
				// If the list changes without notifyDataSetChanged, the captured position may read
				// a different element or fall out of range.
				intent.putExtra("kindId", list.get(position).getId());
				intent.putExtra("kindName", list.get(position).getCName());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
