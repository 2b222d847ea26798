/*
 * Binds contact entries into selectable rows for picking new group members. Each row gets a letter
 * header above the first row of each run of equal letters, a checkbox showing the entry's
 * selection, and a disabled state for entries already in the group. Tapping an enabled row flips
 * the selection flag on the entry at the same index in the hosting GroupAddFriend activity's
 * contactList and updates the checkbox to match. getPositionForSection maps an index character to
 * a row by scanning the entries' letters.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.GroupAddFriend;

import java.util.List;

public class GroupAddFriendListAdapter extends BaseAdapter implements
		SectionIndexer {
	private List<JcContactEntity> list = null;
	private Context mContext;
	private GroupAddFriend act;

	public GroupAddFriendListAdapter(Context mContext,
			List<JcContactEntity> list) {
		this.mContext = mContext;
		this.list = list;
		// The context must be a GroupAddFriend, or this cast throws ClassCastException; row click
		// handlers reach the activity's contactList through this reference.
		act = (GroupAddFriend) mContext;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Keeps the position in a final local so the anonymous click listener below can capture
		// it.
		final int p = position;
		// Only views that are not recycled are inflated and searched for children; the holder
		// stored as the tag saves those lookups when a view is reused.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.select_friend_list_item, null);
			viewHolder.tvTitle = (TextView) view
					.findViewById(R.id.contact_name);
			viewHolder.tvLetter = (TextView) view
					.findViewById(R.id.contact_letter_catalog);
			viewHolder.ivHead = (ImageView) view
					.findViewById(R.id.contact_avatar);
			viewHolder.tvSign = (TextView) view
					.findViewById(R.id.contact_sign);
			viewHolder.cbxSelect = (CheckBox) view.findViewById(R.id.contact_cbx);
			viewHolder.lltItem = (LinearLayout) view.findViewById(R.id.contact_lltItem);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		JcContactEntity mContent = list.get(position);

		// A header shows when the row's letter differs from the previous row's, so the list must
		// be sorted by letter for each letter to head one block. For example, letters A, A, B show
		// headers on rows 0 and 2 only; getLetter must not return null here.
		if (position == 0) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getLetter());
		} else {
			// 获取上一个charCatalog
			String lastCatalog = list.get(position - 1).getLetter();
			if (mContent.getLetter().equals(lastCatalog)) {
				viewHolder.tvLetter.setVisibility(View.GONE);
			} else {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getLetter());
			}
		}
		
		// Checkbox state is set on every bind because a recycled view may still hold another row's
		// state.
		if(list.get(position).getIsSelect()){
			viewHolder.cbxSelect.setChecked(true);
		}else{
			viewHolder.cbxSelect.setChecked(false);
		}
		
		// Existing group members are forced checked whatever their isSelect flag, and their row
		// layout is disabled so its click listener does not fire.
		if(list.get(position).getIsGroupUser()){
			viewHolder.cbxSelect.setChecked(true);
			viewHolder.cbxSelect.setEnabled(false);
			viewHolder.lltItem.setEnabled(false);
		}else{
			viewHolder.cbxSelect.setEnabled(true);
			viewHolder.lltItem.setEnabled(true);
		}
		
		final CheckBox cbx = viewHolder.cbxSelect;
		
		// A new listener replaces the old one on each bind, so a recycled view always toggles the
		// current position.
		viewHolder.lltItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read and written on the activity's contactList entry at index p,
				// while later binds read getIsSelect from this adapter's own list.
				if(act.contactList.get(p).getIsSelect()){
					act.contactList.get(p).setIsSelect(false);
					cbx.setChecked(false);
				}else{
					act.contactList.get(p).setIsSelect(true);
					cbx.setChecked(true);
				}
			}
		});

			viewHolder.tvTitle.setText(list.get(position).getContactName());
			viewHolder.tvSign.setText(list.get(position).getContactSign());
			Common.setImageView(viewHolder.ivHead,
					list.get(position).getContactHead(),
					R.drawable.default_avatar);

		return view;
	}

	/**
	 * Caches the row's child views so a recycled view can be rebound without findViewById.
	 */
	final static class ViewHolder {
		CheckBox cbxSelect;
		
		TextView tvLetter;
		TextView tvTitle;
		TextView tvSign;
		ImageView ivHead;
		private LinearLayout lltItem;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// The '!' section maps to row 0. Any other section returns one past the first entry whose
		// uppercased first letter equals it, so a first 'B' entry at index 3 returns 4; -1 means
		// no entry matched. An empty letter makes charAt(0) throw.
		if(section ==(int) '!'){
			return 0;
		}else{
			for (int i = 0; i < getCount(); i++) {
				JcContactEntity mContent = this.list.get(i);
				String sortStr = mContent.getLetter();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i+1;
				}
			}
		}
		return -1;
	}
}
