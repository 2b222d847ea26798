/*
 * Lists files waiting to be uploaded, showing each file name next to a delete button. The button
 * forwards the row's index to the hosting UploadFile screen through delItemFile, so the adapter
 * only works inside that Activity.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.entity.MyFile;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.UploadFile;

import java.util.List;

/**
 * 待上传文件列表（UploadFile）：文件名和删除按钮，删除调用 UploadFile.delItemFile。
 */
public class FileListAdapter extends BaseAdapter {

	/**
	 * The same list the host holds, by reference, so an index passed to delItemFile refers to that
	 * list.
	 */
	private List<MyFile> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public FileListAdapter(Context context, List<MyFile> list) {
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
			// Inflated once per row and then recycled; the file name and button listener are reset
			// on every bind.
			convertView = mInflater.inflate(R.layout.item_file_list, null);
		}
		((TextView) convertView.findViewById(R.id.itemFileList_tvFileName)).setText(list.get(position).getFileName());
		// The listener is rebound with the current position each time. mContext is cast to
		// UploadFile, so any other host throws ClassCastException on click.
		convertView.findViewById(R.id.itemFileList_btnDel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((UploadFile) mContext).delItemFile(position);
			}
		});
		return convertView;
	}
}
