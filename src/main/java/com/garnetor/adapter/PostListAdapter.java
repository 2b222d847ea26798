/*
 * Renders OABlog posts as rows with the same item_oa_blog layout and fields as the blog list:
 * title, author, comment and click counts, last replier, and post and reply dates. Rows are
 * recycled through a ViewHolder kept in each view's tag. A tap on a row starts OABlogDetail with
 * the post id and author name as extras.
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

public class PostListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OABlog> list;
	private Context mContext;

	public PostListAdapter(Context context, List<OABlog> list) {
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
		// Only a newly inflated row needs its views looked up and its holder attached; a recycled
		// row gets its holder back from getTag. All fields are rebound below, so no text from an
		// earlier post remains.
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
		// The comment count comes first, then clicks: 5 comments and 40 clicks show as 5/40.
		holder.tvBrowse.setText(list.get(position).getComments() + "/"
				+ list.get(position).getClick());
		holder.tvReplyPeople.setText(list.get(position).getComUserName());
		holder.tvPostTime.setText(getTime(list.get(position).getPostTime()));
		holder.tvReplyTime.setText(getTime(list.get(position).getCommentTime()));

		// The listener is set on every bind, so a recycled row opens the post that is now at this
		// position.
		holder.rltItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,OABlogDetail.class);
				// getId() is turned into a string before it goes into the Intent.
				intent.putExtra("id",list.get(position).getId()+"");
				intent.putExtra("userName",list.get(position).getEmployeeName());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Treats the digits from StringUtil.screeningDigital as epoch milliseconds and keeps only the
	 * date in the default time zone; for instance, 86400000 is 1970-01-02 in UTC. An empty or
	 * non-numeric result throws NumberFormatException.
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
