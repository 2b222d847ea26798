/*
 * Lists Notice items as rows with sender, post date and title, reusing each row's child views
 * through a ViewHolder kept in its tag. Tapping a row's layout opens MessageDetail with that
 * notice as a Serializable extra. getTime turns the post time string into a yyyy.MM.dd date after
 * passing it through StringUtil.screeningDigital.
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

import com.garnetor.dbutils.StringUtil;
import com.garnetor.entity.Notice;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.MessageDetail;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	public MessageListAdapter(Context context, List<Notice> list) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
	}

	private LayoutInflater mInflater;

	private List<Notice> list;
	private Context mContext;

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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its views; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message_list, null);
			holder.tvSendUser = (TextView) convertView.findViewById(R.id.itemMessageList_tvSendUser);
			holder.tvTime = (TextView) convertView.findViewById(R.id.itemMessageList_tvTime);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.itemMessageList_tvTitle);
			holder.rltItem = (RelativeLayout) convertView.findViewById(R.id.itemMessageList_rltItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSendUser.setText(list.get(position).getUserName());
		holder.tvTime.setText(getTime(list.get(position).getPostTime()));
		holder.tvTitle.setText(list.get(position).getTitle());
		// A new listener is attached on every bind so its captured position always matches the row
		// currently shown.
		holder.rltItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MessageDetail.class);
				intent.putExtra("notice",(Serializable)list.get(position));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	
	/**
	 * 将含毫秒时间戳的字符串格式化为日期
	 * 
	 * @param time
	 *            含毫秒时间戳的字符串
	 * @return yyyy.MM.dd 格式的日期
	 */
	private String getTime(String time) {
		String tempStr = time;
		// The result must parse as a long: an empty or non-numeric string makes Long.parseLong
		// throw NumberFormatException.
		tempStr=StringUtil.screeningDigital(tempStr);
		// The formatter uses the device's default time zone, so one timestamp can give different
		// dates; for example "0" gives 1970.01.01 in UTC.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date(Long.parseLong(tempStr));
		return formatter.format(curDate);
	}

	/**
	 * Holds a row's child views so recycled rows avoid repeated findViewById calls.
	 */
	public class ViewHolder {
		public TextView tvSendUser;
		public TextView tvTime;
		public TextView tvTitle;
		public RelativeLayout rltItem;
	}

}
