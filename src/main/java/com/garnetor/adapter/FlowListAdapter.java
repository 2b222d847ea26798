/*
 * Lists approval flows by name, each row with a select button and a details button, using a cached
 * ViewHolder. Select returns the flow id to the Activity's caller under RESULT_CODE_OK and closes
 * the screen. Details opens FlowDetail with the whole Flow object as the flow extra. Both handlers
 * read the list at click time by the position captured on that bind.
 */
package com.garnetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garnetor.entity.Flow;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.FlowDetail;
import com.garnetor.common.PersistenceKey;

import java.util.List;

/**
 * 审批流程列表（FlowList）："选择"把流程 id 以 211 返回给 WriteApplication，"详情"打开 FlowDetail（extra "flow"）。
 */
public class FlowListAdapter extends BaseAdapter {

	/**
	 * Caches the row's name view and both buttons so findViewById runs only when the row is first
	 * inflated.
	 */
	public class ViewHolder {
		public TextView tvName;
		public Button btnSelect, btnDetails;
	}

	/**
	 * The caller's list by reference; the click handlers read it when a click happens.
	 */
	private List<Flow> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public FlowListAdapter(Context context, List<Flow> list) {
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
			convertView = mInflater.inflate(R.layout.item_flow_list, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.itemFlowList_tvName);
			holder.btnSelect = (Button) convertView.findViewById(R.id.itemFlowList_btnSelect);
			holder.btnDetails = (Button) convertView.findViewById(R.id.itemFlowList_btnDetails);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text and both listeners are reassigned on every bind, so a recycled row acts on the flow
		// it now shows.
		holder.tvName.setText(list.get(position).getName());
		// The result intent carries only the flow id under id. The cast requires mContext to be an
		// Activity, whose finish() then returns the result to its caller.
		holder.btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", list.get(position).getId());
				((Activity) mContext).setResult(PersistenceKey.RESULT_CODE_OK, intent);
				((Activity) mContext).finish();
			}
		});
		holder.btnDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Flow object goes in as an extra, so it must be a type putExtra accepts, such
				// as Serializable or Parcelable.
				Intent intent = new Intent(mContext, FlowDetail.class);
				intent.putExtra("flow", list.get(position));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
