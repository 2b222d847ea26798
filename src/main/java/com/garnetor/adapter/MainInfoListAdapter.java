/*
 * Binds MainAllEntity items into feed rows showing user name, filtered title and summary, comment
 * count, a type flag, an avatar and a content image. The content type picks a branch: "blog" rows
 * resolve and load an avatar and open ContactInfo when the header is tapped, while "news" and
 * every other type show a fixed icon and disable the header. Both images share one pattern: show a
 * placeholder, tag the ImageView with the wanted path, apply any drawable ImageLoaderTask returns
 * at once, and let its callback apply a later image only if the tag still matches. Tapping a row
 * starts MainAllInfoActivity with the item's id, type and the entity itself.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.common.DataValidityUtil;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.jinblog.ContactInfo;
import com.garnetor.jinblog.MainAllInfoActivity;
import com.garnetor.jinblog.R;
import com.garnetor.tools.ImageLoaderTask;
import com.garnetor.tools.ImageSaveTask;

import java.io.Serializable;
import java.util.List;

public class MainInfoListAdapter extends BaseAdapter {
	
	private List<MainAllEntity> coll;

	private LayoutInflater mInflater;

	private Context ctx;

	public MainInfoListAdapter(Context context, List<MainAllEntity> coll) {
		this.ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * getView and its click handlers read coll directly, so nothing here uses these fixed values.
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
		
		public ImageView ivContentType;
		
		public RelativeLayout rlHeadInfo;
		
		public ImageView ivHeadImage;
		
		public TextView tvUserName;
		
		public TextView tvTitle;
		
		public TextView tvContent;
		
		public ImageView ivContentImage;
		
		public TextView tvComnum;
		
	}
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		MainAllEntity maininfo = coll.get(position);
		
		ViewHolder viewHolder = null;
		
		// Only a new row looks up its child views; recycled rows reuse the holder in their tag.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.main_all_list_item, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.rlHeadInfo = (RelativeLayout) convertView
					.findViewById(R.id.main_alllist_item_rluinfo);
			
			viewHolder.ivHeadImage = (ImageView) convertView 
					.findViewById(R.id.main_alllist_item_headimage); 
			
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.main_alllist_item_username);
			
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.main_alllist_item_title);
			
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.main_alllist_item_content);
			
			viewHolder.ivContentImage = (ImageView) convertView 
					.findViewById(R.id.main_alllist_item_contentimage);
			
			viewHolder.ivContentType = (ImageView) convertView 
					.findViewById(R.id.main_alllist_item_type); 
			
			viewHolder.tvComnum = (TextView) convertView
					.findViewById(R.id.main_alllist_item_comnum);
			
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		
		// server prefixes relative image paths for both the avatar and the content image, so a
		// swap made in the blog branch also changes the content image URL below.
		String server = maininfo.getServerArea();
		
		String userPic = maininfo.getUserPic();
		// The avatar is first sought in a local head folder under the file name
		// DataValidityUtil.CutImageName extracts from the picture path.
		String fileName = DataValidityUtil.CutImageName(userPic);
		String filePath = "/data/data/com.garnetor.jinblog/images/head/y0/"+fileName;
		
		String summary = DataValidityUtil.strCutFilter(0,maininfo.getSummary());
		String title = DataValidityUtil.strCutFilter(12, maininfo.getTitle());
		
		viewHolder.tvUserName.setText(maininfo.getUserName());
		viewHolder.tvTitle.setText(title);
		viewHolder.tvContent.setText(summary); 
		// The count is followed by the character 评, e.g. 5 comments shows "5评".
		viewHolder.tvComnum.setText(maininfo.getComments() + "评");
		
		// Only the exact strings "blog" and "news" are matched; any other value falls into the
		// last branch.
		if (maininfo.getContentType().equals("blog")) {
			
			viewHolder.ivContentType.setImageResource(R.drawable.flag_icon_blog);

			if (server.equals("http://wap.portal.example")) {
				
				server = "http://jy.portal.example";
			}
			
			boolean ImageExists = ImageSaveTask.fileIsExists(filePath);
			if (ImageExists) {
				userPic = filePath;
			} else {
				if(userPic.indexOf("http://") < 0){
					userPic = server + maininfo.getUserPic();  
				}
			}

			// 先显示默认头像，再用缓存或加载到的图像替换
			viewHolder.ivHeadImage.setImageResource(R.drawable.default_avatar);
			final ImageView localImageView = viewHolder.ivHeadImage;
			final String headImageUrl = userPic;
			// A recycled row may be rebound before a download finishes, so the callback compares
			// this tag to its own URL and drops images meant for an earlier row.
			localImageView.setTag(headImageUrl);
			ImageLoaderTask localimageload = new ImageLoaderTask();
			// A non-null return is shown immediately; the callback covers images delivered later.
			Drawable cacheImage = localimageload.loadDrawable(userPic,
			new ImageLoaderTask.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable) {
					if (headImageUrl.equals(localImageView.getTag())) {
						localImageView.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cacheImage != null) {
				localImageView.setImageDrawable(cacheImage);
			}

			// The listener is set on every blog bind because the other branches clear it on shared
			// recycled views.
			viewHolder.rlHeadInfo.setOnClickListener(new View.OnClickListener() {
	 			
	 			public void onClick(View v) {

	 				Intent localIntent = new Intent();

	 				// With no logged-in id the sender id stays 0; a non-numeric id makes parseInt
	 				// throw NumberFormatException.
	 				int UserId = 0;
					if(Common.USER.getId()!=null){
						UserId = Integer.parseInt(Common.USER.getId());
					}
					
					System.out.println("com.garnetor.common.Common.USER.getId()="+UserId);

	 				// The target user is read from coll at click time, not at bind time.
	 				int ToUserId = coll.get(position).getUserId();

	 				localIntent.putExtra("intent.jinchat.userid.key",
	 						UserId);
	 				localIntent.putExtra("intent.jinchat.touserid.key",
	 						ToUserId);

	 				localIntent.setClass(ctx, ContactInfo.class);

	 				ctx.startActivity(localIntent);
	 			}
	 		});

		} else if (maininfo.getContentType().equals("news")) {

			viewHolder.ivContentType.setImageResource(R.drawable.flag_icon_news);
			viewHolder.ivHeadImage.setImageResource(R.drawable.hdjwww_logo);
			// Clearing the tag makes any pending avatar callback from this view's earlier blog
			// binding fail its match, so the logo is not overwritten.
			viewHolder.ivHeadImage.setTag(null);
			// Removing the listener and clickability stops a recycled blog row's handler from
			// firing here.
			viewHolder.rlHeadInfo.setOnClickListener(null);
			viewHolder.rlHeadInfo.setClickable(false);

		} else {

			viewHolder.ivContentType.setImageResource(R.drawable.flag_icon_discount);
			viewHolder.ivHeadImage.setImageResource(R.drawable.default_avatar);
			viewHolder.ivHeadImage.setTag(null);
			viewHolder.rlHeadInfo.setOnClickListener(null);
			viewHolder.rlHeadInfo.setClickable(false);

		}
		
		// Every content type resolves its content image the same way, local file first, using the
		// images folder rather than the head folder.
		String contentImage = maininfo.getContentImage();
		String fileName1 = DataValidityUtil.CutImageName(contentImage);
		String filePath1 = "/data/data/com.garnetor.jinblog/images/"+fileName1;
		
		boolean ImageExists1 = ImageSaveTask.fileIsExists(filePath1);
		if (ImageExists1) {
			contentImage = filePath1;
		} else {
			if(contentImage.indexOf("http://") < 0){
				contentImage = server + maininfo.getContentImage();
			}
		}
		// 先显示加载占位图，再用缓存或加载到的图像替换
		viewHolder.ivContentImage.setImageResource(R.drawable.news_loading_icon);
		final ImageView localImageView1 = viewHolder.ivContentImage;
		final String contentImageUrl = contentImage;
		localImageView1.setTag(contentImageUrl);
		ImageLoaderTask localimageload1 = new ImageLoaderTask();
		Drawable cacheImage1 = localimageload1.loadDrawable(contentImage,
		new ImageLoaderTask.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				if (contentImageUrl.equals(localImageView1.getTag())) {
					localImageView1.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cacheImage1 != null) {
			localImageView1.setImageDrawable(cacheImage1);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {

 				Intent localIntent = new Intent();

 				int infoid = coll.get(position).getInfoId();

 				String type = coll.get(position).getContentType();

 				localIntent.putExtra("intent.jinblog.infoid.key", infoid);
 				localIntent.putExtra("intent.jinblog.infotype.key", type);
 				// The cast needs MainAllEntity to be Serializable; otherwise a ClassCastException
 				// is thrown when the row is tapped.
 				localIntent.putExtra("coll",(Serializable)coll.get(position));
 				
 				localIntent.setClass(ctx, MainAllInfoActivity.class);

 				ctx.startActivity(localIntent);
 			}
 		});
		
		return convertView;
	}


}
