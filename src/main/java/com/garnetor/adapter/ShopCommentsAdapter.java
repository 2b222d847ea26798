/*
 * Feeds a list view with shop comments: each row shows the user name, post time and content of the
 * ShopComment at its position, read straight from the list passed to the constructor. The adapter
 * holds that list by reference, so a caller that changes it must call notifyDataSetChanged for the
 * rows to follow.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.ShopComment;
import com.garnetor.jinblog.R;

import java.util.List;

/**
 * 店铺评论列表（ShopComments）：评论人、时间和内容。
 */
public class ShopCommentsAdapter extends BaseAdapter {

	private List<ShopComment> list;
	private LayoutInflater mInflater;

	public ShopCommentsAdapter(Context context, List<ShopComment> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a null convertView inflates a new row; a recycled row is reused, and all three
			// text views are set on every call so no old text stays.
			convertView = mInflater.inflate(R.layout.item_shop_comments_list, null);
		}
		ShopComment comment = list.get(position);
		((TextView) convertView.findViewById(R.id.itemShopCommentsList_tvCommUser)).setText(comment.getUserName());
		((TextView) convertView.findViewById(R.id.itemShopCommentsList_tvCommTime)).setText(comment.getPostTime());
		((TextView) convertView.findViewById(R.id.itemShopCommentsList_tvCommContent)).setText(comment.getContent());
		return convertView;
	}
}
