/*
 * Renders an approval route with the same row layout as the flow detail list. Middle rows report
 * each reviewer's name and review state instead of the possible approvers. The first row names the
 * applicant's department, and the last row shows its first leader's department with the next arrow
 * hidden. Middle rows come from getContent, which uses getStateName for the status text.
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

public class FlowToListAdapter extends BaseAdapter{

	public class ViewHolder {
		public TextView tvContent;
		public ImageView ivNext;
	}
	private List<Monolayer> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public FlowToListAdapter(Context context,List<Monolayer> list) {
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
		// Position 0 wins over the last-position test, so a single step shows as the applicant
		// row. The first and last rows read get(0) and need at least one leader in their step.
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
	 * Writes one line per check user under each leader: department, position, the user's name
	 * between spaces, then the state text. The newline after the final line is cut off. Example:
	 * one leader with users A (state 1) and B (state 3) gives two lines, the first ending in "
	 * 审核通过" and the second in " 未审核".
	 */
	private String getContent(List<Leader> list){
		String temp = "";
		for(int i=0;i<list.size();i++){
			for(int j=0;j<list.get(i).getListCheckUser().size();j++){
				temp+=list.get(i).getDepartmentName();
				temp+=list.get(i).getPosition();
				temp+=" "+list.get(i).getListCheckUser().get(j).getUserName()+" ";
				temp+=getStateName(list.get(i).getListCheckUser().get(j).getState());
				temp+="\n";
			}
		}
		// no check users: nothing to trim
		if(temp.length()==0){
			return temp;
		}
		return temp.substring(0, temp.length()-1);
	}
	/**
	 * Maps 1 to approved, 2 to rejected, 3 to not yet reviewed, and any other value to unknown.
	 * Each text starts with a space that separates it from what precedes it.
	 */
	private String getStateName(int state){
		String temp = "";
		switch(state){
		case 1:temp = " 审核通过";break;
		case 2:temp = " 审核不通过";break;
		case 3:temp = " 未审核";break;
		default:temp = " 状态未知";
		}
		return temp;
	}

}
