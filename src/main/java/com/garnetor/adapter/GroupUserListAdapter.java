/*
 * Renders GroupSetting's member grid, where entries with getKind() 1 and 2 are add and remove
 * controls rather than users. The activity's isDel flag is shared state between them. Kind 2
 * toggles it, while kind 1 clears it or, when it is already off, opens GroupAddFriend with the
 * activity's contactList. While isDel is set, ordinary members other than the current user show a
 * delete icon, and tapping such a member calls act.delGroupUser. Each change to isDel is followed
 * by notifyDataSetChanged, so every row rebinds with the new icon visibility.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.GroupUser;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.GroupAddFriend;
import com.garnetor.jinblog.ui.oa.GroupSetting;
import com.garnetor.common.PersistenceKey;

import java.io.Serializable;
import java.util.List;

public class GroupUserListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GroupUser> list;
	private Context mContext;
	private GroupSetting act;
	public GroupUserListAdapter(Context context,List<GroupUser> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext=context;
		// The context must be a GroupSetting, or this cast throws ClassCastException; isDel,
		// contactList and the delete call are all reached through it.
		act = (GroupSetting) context;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}
 
	@Override
	public Object getItem(int position) {
		return (Object) list.get( position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	     
	        if (convertView == null) {
	            holder=new ViewHolder();    
	            convertView = mInflater.inflate(R.layout.item_group_users_list, null);
	            holder.ivPhoto=(ImageView)convertView.findViewById(R.id.itemArtistList_ivPhoto);
	            holder.tvName=(TextView)convertView.findViewById(R.id.itemArtistList_tvName);
	            holder.ivDel=(ImageView)convertView.findViewById(R.id.itemArtistList_ivDel);
	            convertView.setTag(holder);
	        }else {     
	            holder = (ViewHolder)convertView.getTag();
	        }
	        
	        // Kind selects the fallback drawable: a plus icon for 1, a minus icon for 2, and the
	        // avatar shadow otherwise. The photo URL is passed in all three cases.
	        if(list.get(position).getKind()==1){
	        	Common.setImageView(holder.ivPhoto, list.get(position).getPhotoUrl(),R.drawable.smiley_add_btn_nor);
	        }else if(list.get(position).getKind()==2){
	        	Common.setImageView(holder.ivPhoto, list.get(position).getPhotoUrl(),R.drawable.smiley_minus_btn_nor);
	        }else{
	        	Common.setImageView(holder.ivPhoto, list.get(position).getPhotoUrl(),R.drawable.mini_avatar_shadow);
	        }
	        // The delete icon needs delete mode on, a non-control entry, and a user id that,
	        // turned into a string, differs from Common.USER.getId(), so the current user never
	        // gets a delete icon on their own entry.
	        if(act.isDel&&list.get(position).getKind()!=1&&list.get(position).getKind()!=2&&(!Common.USER.getId().equals(list.get(position).getUserId()+""))){
	        	holder.ivDel.setVisibility(View.VISIBLE);
	        }else{
	        	holder.ivDel.setVisibility(View.GONE);
	        }
	        
	        holder.tvName.setText(list.get(position).getUserName());
	        final ViewHolder viewHolder=holder;
	        // Name and photo taps both go to itemClick with this row's holder, which itemClick
	        // needs to check the delete icon.
	        holder.tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClick(viewHolder,list.get(position));
				}
			});
	        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClick(viewHolder,list.get(position));
				}
			});
	        
		return convertView;
	}
	private void itemClick(ViewHolder viewHolder,GroupUser groupUser){
		if(groupUser.getKind()==1){
			if(act.isDel){
				act.isDel = false;
				notifyDataSetChanged();
			}else{
				// setIsGroupUser runs before contactList is packed, so its effect on the list
				// travels in the extras. The Serializable cast throws ClassCastException if the
				// list type is not serializable.
				act.setIsGroupUser();
				Intent intent = new Intent(act,GroupAddFriend.class);
				intent.putExtra("friendList", (Serializable)act.contactList);
				intent.putExtra("groupId", act.groupId);
				intent.putExtra("isHost", act.isHost);
				act.startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
			}
		}else if(groupUser.getKind()==2){
			// Flips delete mode, then rebinds every row so delete icons appear or vanish together.
			act.isDel=act.isDel?false:true;
			notifyDataSetChanged();
		}else{
			// A member tap deletes only if the icon is currently visible, i.e. the row was last
			// bound in delete mode for a deletable member.
			if(viewHolder.ivDel.getVisibility()==View.VISIBLE){
				act.delGroupUser(groupUser.getUserId(),groupUser.getUserName());
			}
		}
	}
	public class ViewHolder {
		public ImageView ivPhoto;
		public TextView tvName;
		public ImageView ivDel;
	}
}
