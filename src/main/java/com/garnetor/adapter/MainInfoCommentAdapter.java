/*
 * Turns a list of InfoComment objects into list rows that show the commenter's name followed by a
 * colon, and the comment body rendered from HTML. A ViewHolder kept in each row's tag lets
 * recycled rows reuse their looked-up TextViews. Images inside the HTML are fetched by an
 * ImageGetter that normalises each source with DataValidityUtil.URLFormat, downloads it and sizes
 * it to its natural dimensions.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.common.DataValidityUtil;
import com.garnetor.entity.InfoComment;
import com.garnetor.jinblog.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class MainInfoCommentAdapter extends BaseAdapter {
	
	private List<InfoComment> coll;

	private LayoutInflater mInflater;

	private Context ctx;
	
	public MainInfoCommentAdapter(Context context, List<InfoComment> coll) {
		this.ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * getView reads coll directly, so nothing in this class relies on the fixed id and null item
	 * returned here.
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public int getCount() {
		return coll.size();
	}

	static class ViewHolder {
		
		public TextView tvUserName;
		
		public TextView tvContent;
		
	}
	
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		InfoComment comminfo = coll.get(position); 
		ViewHolder viewHolder = null;
		
		// Only a freshly inflated row looks up its TextViews; a recycled convertView reuses the
		// holder saved in its tag.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.main_all_info_comment_item, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.main_all_comment_item_username);
			
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.main_all_comment_item_cotent);
			
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		
		String comment = comminfo.getContent();
		
		// Html.fromHtml calls this getter once per img tag while it parses, so each download runs
		// on the thread calling getView and delays that row until it finishes.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				
				Drawable drawable = null;
				
				source = DataValidityUtil.URLFormat(source);
				
				URL url;
				
				try {
					
					url = new URL(source);
					
					InputStream is = url.openStream();
					// The finally block closes the stream even when decoding throws.
					try {
						drawable = Drawable.createFromStream(is, "");
					} finally {
						is.close();
					}
				} catch (Exception e) {
					
					// Any failure, such as a malformed URL or an I/O error, yields the still-null
					// drawable.
					return drawable;
				}
				
				if (drawable == null) {
					return null;
				}
				// A new Drawable has zero bounds, so without this the image span would take no
				// space and show nothing.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				
				return drawable;
			}
		};
		
		viewHolder.tvUserName.setText(comminfo.getUserName() + ":");
		viewHolder.tvContent.setText(Html.fromHtml(comment, imgGetter, null));

		return convertView;
	}

}
