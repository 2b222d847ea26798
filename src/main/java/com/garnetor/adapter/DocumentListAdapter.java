/*
 * Binds a list of ApprovalDoc items into rows that show each title and, on tap, open that document
 * in one of two screens. The isApprovalByMe flag given at construction picks the screen for every
 * row. When it is true, the approval screen is started for a result so the hosting activity hears
 * back; otherwise the read-only content screen opens. Rows reuse inflated views through a
 * ViewHolder kept as the view's tag.
 */
package com.garnetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.entity.ApprovalDoc;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.ApprovalByMeDoc;
import com.garnetor.jinblog.ui.oa.DocContent;
import com.garnetor.common.PersistenceKey;

import java.io.Serializable;
import java.util.List;

public class DocumentListAdapter extends BaseAdapter{

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView tvDocumentName,tvIsPass;
		public RelativeLayout rltItem;
	}
	private List<ApprovalDoc> list;
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean isApprovalByMe;//是否为我当前审批 流程

	/**
	 * context must be an Activity when isApprovalByMe is true, because the click path casts it to
	 * start an activity for a result.
	 */
	public DocumentListAdapter(Context context,List<ApprovalDoc> list,boolean isApprovalByMe) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
		this.isApprovalByMe = isApprovalByMe;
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_document_list, null); 

			holder.tvDocumentName = (TextView) convertView.findViewById(R.id.itemDocumentList_tvName);
			holder.tvIsPass = (TextView) convertView.findViewById(R.id.itemDocumentList_tvIsPass);
			holder.rltItem = (RelativeLayout) convertView.findViewById(R.id.itemDocumentList_rltItem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvDocumentName.setText(list.get(position).getTitle());
		// The listener is replaced on every bind, so a recycled row always opens the document at
		// its current position, not the one it showed before.
		holder.rltItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(isApprovalByMe){//如果为我当前审批的 公文则跳转到 公文审批页面 否则到Activity
					Intent intent = new Intent(mContext,ApprovalByMeDoc.class);
					// The cast to Serializable requires ApprovalDoc to implement it; both target
					// screens receive the document under the "doc" key.
					intent.putExtra("doc",(Serializable)list.get(position));
					((Activity) mContext).startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
				}else{
					Intent intent = new Intent(mContext,DocContent.class);
					intent.putExtra("doc",(Serializable)list.get(position));
					mContext.startActivity(intent);
				}


			}
		});
		return convertView;
	}

}
