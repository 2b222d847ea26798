/*
 * Lists the user's groups with each group's name and unread message count, and opens GroupChat
 * when a group row is tapped. The constructor casts the context to GroupList. That activity starts
 * the chat with startActivityForResult and REQUEST_CODE_1, so the chat screen's result returns to
 * the list. Unread counts are read from ChatCache each time a row is bound.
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

import com.garnetor.common.Common;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.entity.Group;
import com.garnetor.jinblog.GroupChat;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.GroupList;
import com.garnetor.common.PersistenceKey;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Group> list;
	private Context mContext;
	private GroupList act;
	public GroupListAdapter(Context context,List<Group> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext=context;
		act = (GroupList) mContext;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}
 
	@Override
	public Object getItem(int position) {
		return (Object) list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	     
	        // A new view is inflated only when none is recycled; otherwise the holder cached in
	        // its tag is reused.
	        if (convertView == null) {
	            holder=new ViewHolder();    
	            convertView = mInflater.inflate(R.layout.item_group_list, null);
	            holder.tvGroupName=(TextView)convertView.findViewById(R.id.itemGroupList_tvName);
	            holder.tvNum=(TextView)convertView.findViewById(R.id.itemGroupList_tvNum);
	            holder.lltItem=(RelativeLayout)convertView.findViewById(R.id.itemGroupList_rltItem);
	            convertView.setTag(holder);
	        }else {     
	            holder = (ViewHolder)convertView.getTag();
	        }
	        holder.tvGroupName.setText(list.get(position).getGroupName());
	        
	        // Queries a new ChatCache on every bind using Common.USER's user name and the group
	        // id. A count of 0 hides the label; otherwise 3, for example, shows "您有3条消息未读".
	        ChatCache chatCache = new ChatCache();
			int num = chatCache.getGroupUnReadNum(Common.USER.getUserName() , list.get(position).getGroupId());
			if(num==0){
				holder.tvNum.setVisibility(View.GONE);
			}else{
				holder.tvNum.setText("您有" + num
						+ "条消息未读");
				 holder.tvNum.setVisibility(View.VISIBLE);  
			}
	        
	        // A fresh listener is set on each bind so a recycled row opens the group at its
	        // current position.
	        holder.lltItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act,GroupChat.class);
					// The group id is stored as a string but sent as an int; Integer.parseInt
					// throws NumberFormatException if it is not a decimal integer.
					intent.putExtra("groupId", Integer.parseInt(list.get(position).getGroupId()));
					intent.putExtra("groupName", list.get(position).getGroupName());
					intent.putExtra("isHost", list.get(position).getIsHost());
					act.startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
				}
			});
	        
		return convertView;
	}
	public class ViewHolder {
		public TextView tvGroupName;
		public TextView tvNum;
		public RelativeLayout lltItem;
	}
}
