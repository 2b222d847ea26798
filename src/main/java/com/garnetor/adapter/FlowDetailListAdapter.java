/*
 * Renders an approval flow as a vertical list of Monolayer steps. The first row names the
 * applicant's department, and the last row names its first leader's department with the next-step
 * arrow hidden. Every middle row lists the leaders who may approve that step, joined by
 * getContent. Rows reuse views through a ViewHolder tag.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.entity.Leader;
import com.garnetor.entity.Monolayer;
import com.garnetor.jinblog.R;

import java.util.List;

public class FlowDetailListAdapter extends BaseAdapter{

	public class ViewHolder {
		public TextView tvContent;
		public ImageView ivNext;
	}
	private List<Monolayer> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public FlowDetailListAdapter(Context context,List<Monolayer> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_flow_detail_list, null); 

			holder.tvContent = (TextView) convertView.findViewById(R.id.itemFlowDetail_tvContent);
			holder.ivNext = (ImageView) convertView.findViewById(R.id.itemFlowDetail_ivNext);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String content = "";
		// Position 0 is tested before the last position, so a one-step list shows only the
		// applicant row, with the arrow visible. The first and last rows read get(0), so their
		// step must hold at least one leader.
		if(position==0){
			content  = "申请人："+list.get(position).getListLeaders().get(0).getDepartmentName();
			holder.ivNext.setVisibility(View.VISIBLE);
		}else if(position+1==list.size()){
			content  =list.get(position).getListLeaders().get(0).getDepartmentName();
			holder.ivNext.setVisibility(View.INVISIBLE);
		}else{
			holder.ivNext.setVisibility(View.VISIBLE);
			content  = getContent(list.get(position).getListLeaders());
		}

		holder.tvContent.setText(content);
		return convertView;
	}
	/**
	 * Joins leaders as alternatives, one per line, then ends with "审批". With leaders (Finance,
	 * Head) and (HR, Manager) the text is "由 FinanceHead", a newline, " 或者 HRManager", a newline,
	 * then "审批". An empty list gives just "审批".
	 */
	private String getContent(List<Leader> list){
		String temp = "";
		for(int i=0;i<list.size();i++){
			if(i==0){
				temp+="由 ";
			}else{
				temp+=" 或者 ";
			}
			temp+=(list.get(i).getDepartmentName());
			temp+=list.get(i).getPosition();
			temp+="\n";
		}
		temp+="审批";
		return temp;
	}

}
