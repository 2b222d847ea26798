/*
 * Lists friends to forward a message to, grouped by letter, with the same header and side-index
 * rules as the contact list. A letter header shows only on the first row of each run of equal
 * letters. getPositionForSection adds one for a header row above the contacts. Tapping a row's
 * container starts ForwardDialog for a result with REQUEST_CODE_1, passing the contact's name as
 * toUserId and its head as toUserHead. The reply reaches the hosting Activity, not this adapter.
 */
package com.garnetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.jinblog.ForwardDialog;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

import java.util.List;

/**
 * 转发时选择好友的列表: letter headers, head, name and sign; a tap asks ForwardDialog to send the
 * message to that friend.
 */
public class GroupForwardListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * The caller's list by reference; both getView and the index lookup read it on every call.
	 */
	private List<JcContactEntity> list;
	private Context mContext;

	public GroupForwardListAdapter(Context mContext, List<JcContactEntity> list) {
		this.mContext = mContext;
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
	public View getView(int position, View view, ViewGroup parent) {
		// The holder caches the five child views, including the clickable container, so lookups
		// happen only on inflation.
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.select_forward_list_item, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.contact_letter_catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.contact_name);
			viewHolder.tvSign = (TextView) view.findViewById(R.id.contact_sign);
			viewHolder.ivHead = (ImageView) view.findViewById(R.id.contact_avatar);
			viewHolder.lltItem = (LinearLayout) view.findViewById(R.id.contact_lltItem);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Declared final so the click listener below captures this exact contact, not a later list
		// read.
		final JcContactEntity mContent = list.get(position);
		// For example, letters A, B, B show headers on rows 0 and 1 and hide it on row 2. The
		// explicit GONE matters because a recycled row may still be showing a header.
		if (position == 0 || !mContent.getLetter().equals(list.get(position - 1).getLetter())) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getLetter());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getContactName());
		viewHolder.tvSign.setText(mContent.getContactSign());
		Common.setImageView(viewHolder.ivHead, mContent.getContactHead(), R.drawable.default_avatar);
		// The listener is replaced on every bind, so a recycled row forwards to the contact it
		// currently shows.
		viewHolder.lltItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext is cast to Activity for startActivityForResult, so this adapter needs
				// an Activity host. toUserId is filled from getContactName().
				Intent intent = new Intent(mContext, ForwardDialog.class);
				intent.putExtra("toUserId", mContent.getContactName());
				intent.putExtra("toUserHead", mContent.getContactHead());
				((Activity) mContext).startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
			}
		});
		return view;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// '!' is the top of the list; row i sits at i + 1 below the search header.
		if (section == '!') {
			return 0;
		}
		// Returns the first row whose upper-cased first letter equals the section char. For
		// example, section 'C' with letters A, B, c returns 3.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getLetter().toUpperCase().charAt(0) == section) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Holds the row's views; lltItem is the container that receives clicks.
	 */
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvSign;
		ImageView ivHead;
		LinearLayout lltItem;
	}
}
