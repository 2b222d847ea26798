/*
 * Backs a chat list from a caller-supplied list of ChatMsgEntity, using a left or a right row
 * layout depending on each message's getMsgType flag. getItemViewType and getViewTypeCount tell
 * the list there are two kinds of row. Because of that, a recycled row passed to getView always
 * comes from the same layout as the message it will show. getView then fills a cached ViewHolder
 * with date, name, text and head image.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.ChatMsgEntity;
import com.garnetor.jinblog.R;

import java.util.List;

/**
 * 聊天记录列表: received messages on the left, sent ones on the right, each with time, name, head
 * and text.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored as given, so later changes to it appear once the caller calls
	 * notifyDataSetChanged.
	 */
	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		// A true flag maps to type 0 (left layout) and false to type 1 (right). This must stay
		// consistent with the layout chosen in getView, or a recycled row of the wrong side would
		// be reused.
		return coll.get(position).getMsgType() ? 0 : 1;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// The layout is picked only when a new row is inflated; a reused row keeps its side,
			// which is correct only because of the view type above.
			convertView = mInflater.inflate(entity.getMsgType() ? R.layout.chatting_item_msg_text_left
					: R.layout.chatting_item_msg_text_right, null);
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four views are set on every bind, so nothing from a recycled row's earlier message
		// remains.
		holder.tvSendTime.setText(entity.getDate());
		holder.tvUserName.setText(entity.getName());
		holder.tvContent.setText(entity.getText());
		Common.setImageView(holder.ivHead, entity.getHeadPic(), R.drawable.mini_avatar_shadow);
		return convertView;
	}

	static class ViewHolder {
		TextView tvSendTime;
		TextView tvUserName;
		TextView tvContent;
		ImageView ivHead;
	}
}
