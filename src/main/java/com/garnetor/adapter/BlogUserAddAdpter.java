/*
 * Lists contacts for the BlogUserAdd activity, which must be the context, with a letter header
 * above the first contact of each letter and a checkbox for selection. Users already in the group
 * are shown checked and cannot be changed. Tapping another row flips the selection flag in the
 * activity's contactList at that position and updates the checkbox. For the SectionIndexer side,
 * only getPositionForSection works from the data; the other two methods return fixed values.
 */
package com.garnetor.adapter;

import android.annotation.SuppressLint;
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
import com.garnetor.jinblog.BlogUserAdd;
import com.garnetor.jinblog.R;

import java.util.List;

@SuppressLint("DefaultLocale")
public class BlogUserAddAdpter extends BaseAdapter implements SectionIndexer {
	
	private Context mContext;

	private List<JcContactEntity> list = null;
	/** 返回字母的位置*/
	private SectionIndexer mIndexer;
	public BlogUserAddAdpter(Context mContext, List<JcContactEntity> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		// The context is cast to BlogUserAdd, so any other context throws ClassCastException.
		act = (BlogUserAdd)mContext;
	}
	private BlogUserAdd act;
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// New rows are inflated and their children looked up once; recycled rows reuse the holder
		// from the tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.select_friend_list_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.contact_name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.contact_letter_catalog);
			viewHolder.tvSign= (TextView) view.findViewById(R.id.contact_sign);
			viewHolder.ivHead = (ImageView) view.findViewById(R.id.contact_avatar);
			viewHolder.cbxSelect = (CheckBox) view.findViewById(R.id.contact_cbx);
			viewHolder.lltItem = (LinearLayout) view.findViewById(R.id.contact_lltItem);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		
		final JcContactEntity mContent = list.get(position);
		/* 根据position来获取当前的Catalog,并根据position获取之前一个Catalog,
		 * 如果当前位置等于该分类首字母的Char的位置,则认为是第一次出现*/
		if (position == 0) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getLetter());
		} else {
			// Example: letters A, A, B show a header at positions 0 and 2 and hide it at position
			// 1.
			String lastCatalog = list.get(position - 1).getLetter();
			if (mContent.getLetter().equals(lastCatalog)) {
				viewHolder.tvLetter.setVisibility(View.GONE);
			} else {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getLetter());
			}
		}
		// The checkbox first shows the entity's own selection flag.
		if(list.get(position).getIsSelect())
		{
			viewHolder.cbxSelect.setChecked(true);
		} else
		{
			viewHolder.cbxSelect.setChecked(false);
		}
		// Group users are always shown checked and disabled, whatever their flag says. Other rows
		// are enabled again, because a recycled view may have been disabled by an earlier group
		// user.
		if(list.get(position).getIsGroupUser())
		{
			viewHolder.cbxSelect.setChecked(true);
			viewHolder.cbxSelect.setEnabled(false);
			viewHolder.lltItem.setEnabled(false);
		} else
		{
			viewHolder.cbxSelect.setEnabled(true);
			viewHolder.lltItem.setEnabled(true);
		}
		// Captured so the row listener can update this row's checkbox directly.
		final CheckBox cbx = viewHolder.cbxSelect;
		viewHolder.lltItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The tap toggles the flag in the activity's contactList at this position, not in
				// this adapter's list reference, and mirrors the new state on the checkbox.
				if(act.contactList.get(position).getIsSelect())
				{
					act.contactList.get(position).setIsSelect(false);
					cbx.setChecked(false);
				}else
				{
					act.contactList.get(position).setIsSelect(true);
					cbx.setChecked(true);
				}
			}
		});
			
			
		viewHolder.tvTitle.setText(this.list.get(position).getContactName());
		viewHolder.tvSign.setText(this.list.get(position).getContactSign());
		
	    // The default avatar is used as the fallback image.
	    Common.setImageView(viewHolder.ivHead, this.list.get(position).getContactHead(), R.drawable.default_avatar);
		
		return view;

	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is inflated.
	 */
	final static class ViewHolder {
		TextView tvLetter;
		ImageView ivHead;
		TextView tvTitle;
		TextView tvSign;
		CheckBox cbxSelect;
		LinearLayout lltItem;
	}
	@Override
	public Object[] getSections() {
		return null;
	}
	@Override
	public int getPositionForSection(int section) {
        // 33 is a symbol in ASCII-table which goes just before the '0'.
        if (section == 33)
            return 0;
        // The first contact whose letter starts with the section character, compared in upper
        // case, decides the result, and i + 1 is returned. Example: letters "b", "c" with section
        // 'C' return 2. An empty letter string throws, and no match returns -1.
        for (int i = 0; i < getCount(); i++) {
            JcContactEntity mContent = list.get(i);
            String l = mContent.getLetter();
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section)
                return i + 1;
        }
        return -1;
	}
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
