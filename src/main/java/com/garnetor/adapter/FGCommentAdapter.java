/*
 * Shows InfoComment rows. Each row shows the commenter's name followed by a fixed suffix, and the
 * comment body with its HTML turned into plain text and then passed through strCutFilter. Views
 * are recycled through a ViewHolder held in the row's tag.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.common.DataValidityUtil;
import com.garnetor.entity.InfoComment;
import com.garnetor.jinblog.R;

import java.util.List;

public class FGCommentAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater mInflater;
	private List<InfoComment> coll;

	public FGCommentAdapter(Context context, List<InfoComment> coll)
	{
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Returns 0 for every row, and getItem returns null, so callers reach comments only through
	 * the list handed to the constructor.
	 */
	public long getItemId(int position)
	{
		return 0;
	}

	public Object getItem(int position)
	{
		return null;
	}

	public int getCount()
	{
		return coll.size();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		InfoComment maininfo = coll.get(position);

		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.friends_ground_comment,
					null);

			viewHolder = new ViewHolder();

			viewHolder.tvUserAction = (TextView) convertView
					.findViewById(R.id.fg_comment_user_action);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.fg_comment_content);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String content = maininfo.getContent();
		// Markup is removed first, so strCutFilter works on the visible text only.
		content = DataValidityUtil.Html2Text(content);
		content = DataValidityUtil.strCutFilter(0, content);

		viewHolder.tvUserAction.setText(maininfo.getUserName() + "\ufffd\ufffd");
		viewHolder.tvContent.setText(content);

		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder
	{

		public TextView tvUserAction;

		public TextView tvContent;
	}

}
