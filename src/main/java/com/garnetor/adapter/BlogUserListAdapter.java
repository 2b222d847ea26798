/*
 * Binds a list of GroupUser entries to rows that show a photo and a name, and turns taps on those
 * rows into actions on the host BlogUserSet activity. The adapter shares that activity's isDel
 * flag. Entries of kind 2 toggle delete mode. Kind 1 either leaves delete mode or opens
 * BlogUserAdd for a result. Each change calls notifyDataSetChanged, so getView reapplies the
 * delete icon's visibility.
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
import com.garnetor.jinblog.BlogUserAdd;
import com.garnetor.jinblog.BlogUserSet;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

import java.io.Serializable;
import java.util.List;

public class BlogUserListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<GroupUser> list;
	private Context mContext;
	/**
	 * Cast from the constructor's context, so the adapter only works when it is created from a
	 * BlogUserSet activity; any other Context throws ClassCastException there.
	 */
	private BlogUserSet act;

	public BlogUserListAdapter(Context context, List<GroupUser> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		this.act = (BlogUserSet) context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// Reuses the recycled row and its ViewHolder when one is passed in, so every view below is
		// reset on each bind, not only when the row is inflated.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_group_users_list, null);
			holder.ivPhoto = (ImageView) view.findViewById(R.id.itemArtistList_ivPhoto);
			holder.tvName = (TextView) view.findViewById(R.id.itemArtistList_tvName);
			holder.ivDel = (ImageView) view.findViewById(R.id.itemArtistList_ivDel);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list.get(position).getKind() == 1) {
			Common.setImageView(holder.ivPhoto, list.get(position).getPhotoUrl(), R.drawable.smiley_add_btn_nor);
		} else if (list.get(position).getKind() == 2) {
			Common.setImageView(holder.ivPhoto, list.get(position).getPhotoUrl(), R.drawable.smiley_minus_btn_nor);
		} else {
			Common.setImageView(holder.ivPhoto, list.get(position).getPhotoUrl(), R.drawable.mini_avatar_shadow);
		}

		// The delete icon shows only in delete mode, only on ordinary members, and never on the
		// signed-in user's own row. The id is compared as text: a userId of 42 becomes "42" and
		// matches only when Common.USER.getId() is "42".
		if (act.isDel && list.get(position).getKind() != 1 && list.get(position).getKind() != 2 && !Common.USER.getId()
				.equals(list.get(position).getUserId() + "")) {
			holder.ivDel.setVisibility(View.VISIBLE);
		} else {
			holder.ivDel.setVisibility(View.GONE);
		}

		holder.tvName.setText(list.get(position).getUserName());

		// The listeners are set again on every bind, so the position they capture belongs to the
		// row now shown and not to the one a recycled view last held.
		holder.tvName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				itemClick(holder, list.get(position));

			}
		});

		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClick(holder, list.get(position));

			}
		});

		return view;
	}

	private void itemClick(ViewHolder holder, GroupUser groupUser) {
		if (groupUser.getKind() == 1) {
			// While delete mode is on, a tap on the kind 1 row only switches delete mode off and
			// redraws; it does not open the add screen.
			if (act.isDel) {
				act.isDel = false;
				notifyDataSetChanged();
				return;
			}
			// Prepares the activity, then hands its contact list, group id and host flag to
			// BlogUserAdd; the result returns under REQUEST_CODE_1.
			act.setIsGroupUser();
			Intent intent = new Intent(act, BlogUserAdd.class);
			intent.putExtra("friendList", (Serializable) act.contactList);
			intent.putExtra("groupId", act.groupId);
			intent.putExtra("isHost", act.isHost);
			act.startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
		} else if (groupUser.getKind() == 2) {
			act.isDel = !act.isDel;
			notifyDataSetChanged();
		} else {
			holder.ivDel.getVisibility();
		}
	}

	public class ViewHolder {
		public ImageView ivPhoto, ivDel;
		public TextView tvName;
	}
}
