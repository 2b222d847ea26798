/*
 * Adapts a list of OABlog posts to rows showing the title, author, comment and click counts, last
 * replier, and post and reply dates. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag. Tapping a row opens OABlogDetail with the post's id and author name, and getTime
 * turns each timestamp string into a yyyy-MM-dd date.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.dbutils.StringUtil;
import com.garnetor.entity.OABlog;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.OABlogDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OABlogListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OABlog> list;
	private Context mContext;

	public OABlogListAdapter(Context context, List<OABlog> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;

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
		// A recycled row already holds its ViewHolder in the tag, so view lookups happen only when
		// a row is first inflated. Every field is rebound below, so a recycled row never keeps the
		// previous post's text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_oa_blog, null);

			holder.tvTheme = (TextView) convertView
					.findViewById(R.id.itemOaBlog_tvTheme);
			holder.tvAuthor = (TextView) convertView
					.findViewById(R.id.itemOaBlog_tvAuthor);
			holder.tvBrowse = (TextView) convertView
					.findViewById(R.id.itemOaBlog_tvBrowse);
			holder.tvReplyPeople = (TextView) convertView
					.findViewById(R.id.itemOaBlog_tvReplyPeople);
			holder.rltItem = (RelativeLayout) convertView
					.findViewById(R.id.itemOaBlog_rltItem);
			holder.tvPostTime = (TextView) convertView
					.findViewById(R.id.itemOaBlog_tvPostTime);
			holder.tvReplyTime = (TextView) convertView
					.findViewById(R.id.itemOaBlog_tvReplyTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvTheme.setText(list.get(position).getTitle());
		holder.tvAuthor.setText(list.get(position).getEmployeeName());
		// Shows comments over clicks; for example, 3 comments and 120 clicks display as 3/120.
		holder.tvBrowse.setText(list.get(position).getComments() + "/"
				+ list.get(position).getClick());
		holder.tvReplyPeople.setText(list.get(position).getComUserName());
		holder.tvPostTime.setText(getTime(list.get(position).getPostTime()));
		holder.tvReplyTime.setText(getTime(list.get(position).getCommentTime()));

		// The listener is replaced on each bind, so a recycled row opens the post at its current
		// position, not the one it showed before.
		holder.rltItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,OABlogDetail.class);
				// The id is sent as a string extra, not a number.
				intent.putExtra("id",list.get(position).getId()+"");
				intent.putExtra("userName",list.get(position).getEmployeeName());
				mContext.startActivity(intent);
			}
		});
		
		
		return convertView;
	}

	/**
	 * Reads the digits from StringUtil.screeningDigital as epoch milliseconds and formats only the
	 * date in the device time zone, so 0 shows as 1970-01-01 in UTC. An empty or non-numeric
	 * result throws NumberFormatException.
	 */
	private String getTime(String str) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");

		str = StringUtil.screeningDigital(str);

		Date curDate = new Date(Long.parseLong(str));// 获取时间戳
		String timeStr = formatter.format(curDate);

		return timeStr;
	}

	public class ViewHolder {

		public TextView tvTheme;

		public TextView tvAuthor;

		public TextView tvBrowse;

		public TextView tvReplyPeople;

		public RelativeLayout rltItem;

		public TextView tvPostTime;

		public TextView tvReplyTime;

	}
}
