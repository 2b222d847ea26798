/*
 * Binds a list of Comments into rows showing the commenter's user name, post time and content.
 * Rows are inflated once and then recycled. No holder is kept, so each bind performs three
 * findViewById lookups.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.Comments;
import com.garnetor.jinblog.R;

import java.util.List;

/**
 * 帖子评论列表（OABlogDetail）：评论人、时间和内容。
 */
public class CommentsListAdapter extends BaseAdapter {

	/**
	 * The caller's list, kept by reference, so changes to it show after notifyDataSetChanged.
	 */
	private List<Comments> list;
	private LayoutInflater mInflater;

	public CommentsListAdapter(Context context, List<Comments> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list has none to recycle.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comments_list, null);
		}
		// All three fields are reassigned on every bind, so a recycled row never keeps the
		// previous comment's text.
		Comments comments = list.get(position);
		((TextView) convertView.findViewById(R.id.itemCommentsList_tvCommUser)).setText(comments.getUserName());
		((TextView) convertView.findViewById(R.id.itemCommentsList_tvCommTime)).setText(comments.getPostTime());
		((TextView) convertView.findViewById(R.id.itemCommentsList_tvCommContent)).setText(comments.getContent());
		return convertView;
	}
}
