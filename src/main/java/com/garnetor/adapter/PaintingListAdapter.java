/*
 * Backs a grid of picture slots for the WriteOABlog screen. A slot with an empty local path acts
 * as an add-picture button, and any other slot shows its image file with a checked overlay. Taps
 * go to the hosting WriteOABlog, which opens its dialog for the add slot or records the new
 * checked state through setCheckImg.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnetor.dbutils.FileUtil;
import com.garnetor.entity.Painting;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.WriteOABlog;

import java.util.List;

public class PaintingListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Painting> list;
	private Context mContext;
	private WriteOABlog writeOABlog;

	public PaintingListAdapter(Context context, List<Painting> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		// The context must be a WriteOABlog, or this cast throws ClassCastException.
		writeOABlog = (WriteOABlog) context;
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
		// Declared final so the click listener below can reach ivChecked.
		final ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.item_gv_painting, null);

		holder.ivImg = (ImageView) view
				.findViewById(R.id.itemGvPainting_ivImg);
		holder.ivChecked = (ImageView) view
				.findViewById(R.id.itemGvPainting_ivChecked);

		view.setTag(holder);

		if (list.get(position).getLocalUrl().equals("")) {
			holder.ivImg.setBackgroundResource(R.drawable.btn_add_pic);
		} else {
			Bitmap bitmap = FileUtil.getLoacalBitmap(list.get(position)
					.getLocalUrl());
			// If the file cannot be decoded into a bitmap, the launcher icon is shown in its
			// place.
			if (bitmap == null) {
				holder.ivImg.setImageResource(R.drawable.ic_launcher);
			} else {
				holder.ivImg.setImageBitmap(bitmap);
			}
			if (list.get(position).getIsChecked()) {
				holder.ivChecked.setVisibility(View.VISIBLE);
			} else {
				holder.ivChecked.setVisibility(View.GONE);
			}
		}

		holder.ivImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list.get(position).getLocalUrl().equals("")) {
					writeOABlog.showDialog();
				} else {
					// The overlay is flipped at once. The next tap reads getIsChecked again, so
					// the overlay only flips back if setCheckImg updates this Painting.
					if (list.get(position).getIsChecked()) {
						holder.ivChecked.setVisibility(View.GONE);
						writeOABlog.setCheckImg(position, false);
					} else {
						holder.ivChecked.setVisibility(View.VISIBLE);
						writeOABlog.setCheckImg(position, true);
					}
				}
			}
		});

		return view;
	}

	public class ViewHolder {

		public ImageView ivImg;

		public ImageView ivChecked;

	}
}
