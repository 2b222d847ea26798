/*
 * Lists help articles by title. Tapping a row's item container opens an AlertDialog showing that
 * article's title and its content rendered as HTML. The dialog is built anew on every click, with
 * a single OK button.
 */
package com.garnetor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.Helper;
import com.garnetor.jinblog.R;

import java.util.List;

/**
 * 帮助中心列表（HelpCenter）：显示标题，点击一项弹出该文章的内容。
 */
public class HelpListAdapter extends BaseAdapter {

	/**
	 * The caller's list by reference; the dialog reads title and content from it at click time.
	 */
	private List<Helper> list;
	private LayoutInflater mInflater;
	private Context mContext;

	public HelpListAdapter(Context context, List<Helper> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_helpe_list, null);
		}
		((TextView) convertView.findViewById(R.id.itemHelpList_tvTitle)).setText(list.get(position).getTitle());
		// The click target is the itemHelpList_lltItem container, not the whole row. Its listener
		// is reset on every bind with the current position.
		convertView.findViewById(R.id.itemHelpList_lltItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Html.fromHtml turns the content string into styled text. The OK button has a
				// null listener, so a tap only dismisses the dialog.
				new AlertDialog.Builder(mContext).setTitle(list.get(position).getTitle())
						.setMessage(Html.fromHtml(list.get(position).getContent()))
						.setPositiveButton("确定", null).show();
			}
		});
		return convertView;
	}
}
