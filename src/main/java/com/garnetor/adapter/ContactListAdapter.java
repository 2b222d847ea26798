/*
 * Lists JcContactEntity contacts grouped by letter, showing head, name and sign. A letter header
 * appears only on the first row of each run of equal letters. Through SectionIndexer it also maps
 * a side-index letter to a list position, adding one for the header row above the contacts. Each
 * letter gets exactly one header only when the list is ordered by letter, because both the header
 * check and the index lookup compare neighbouring or first-matching letters.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.jinblog.R;

import java.util.List;

/**
 * 联系人列表（按字母分组），好友列表、查找、摇一摇共用，不依赖具体的Activity
 */
public class ContactListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * The caller's list, kept by reference; getView and getPositionForSection both read it on
	 * every call.
	 */
	private List<JcContactEntity> list = null;
	private Context mContext;

	public ContactListAdapter(Context mContext, List<JcContactEntity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// The holder caches the four child views, so findViewById runs only when a row is first
		// inflated.
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_list_item, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.contact_letter_catalog);
			viewHolder.ivHead = (ImageView) view.findViewById(R.id.contact_avatar);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.contact_name);
			viewHolder.tvSign = (TextView) view.findViewById(R.id.contact_sign);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		JcContactEntity mContent = list.get(position);
		// 与上一行字母不同时显示字母标题
		String letter = mContent.getLetter();
		// Row 0 always gets a header. For example, letters A, A, B show headers on rows 0 and 2
		// only. The else branch hides the header explicitly because a recycled row may still show
		// one.
		if (position == 0 || !letter.equals(list.get(position - 1).getLetter())) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(letter);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getContactName());
		viewHolder.tvSign.setText(mContent.getContactSign());
		// The head image and default_avatar are handed to Common.setImageView on every bind, so
		// recycled rows are re-imaged.
		Common.setImageView(viewHolder.ivHead, mContent.getContactHead(), R.drawable.default_avatar);
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		ImageView ivHead;
		TextView tvTitle;
		TextView tvSign;
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * 返回该字母第一个联系人在ListView中的位置（列表头部占第0行）， 没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// The '!' entry stands for the top of the index and maps to row 0, above every contact.
		if (section == '!') {
			return 0;
		}
		for (int i = 0; i < getCount(); i++) {
			String l = list.get(i).getLetter();
			// Compares the upper-cased first character of each letter with the section char code.
			// For example, section 'B' with letters A, A, b matches at i = 2 and returns 3,
			// because of the header offset.
			if (l.toUpperCase().charAt(0) == section) {
				return i + 1;
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}
}
