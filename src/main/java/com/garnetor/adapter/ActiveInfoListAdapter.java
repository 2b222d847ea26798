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

import com.garnetor.common.DataValidityUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.ActiveAllEntity;
import com.garnetor.jinblog.ActiveAllInfoActivity;
import com.garnetor.jinblog.ContactInfo;
import com.garnetor.jinblog.R;
import com.garnetor.tools.ImageLoaderTask;
import com.garnetor.tools.ImageSaveTask;

import java.util.List;

public class ActiveInfoListAdapter extends BaseAdapter {
	private List<ActiveAllEntity> coll;
	private Context ctx;
	private LayoutInflater mInflater;

	/**
	 * ActiveInfoListAdapter构造函数
	 * 
	 * @param context
	 * @param coll
	 */
	public ActiveInfoListAdapter(Context context, List<ActiveAllEntity> coll) {
		ctx = context;
		// The given list is kept by reference, so the row count and each row's content follow
		// whatever is in that list when the ListView next asks.
		this.coll = coll;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a new row is inflated; recycled rows reuse the
		// holder stored in the view's tag.
		ViewHolder viewHolder = null;
		ActiveAllEntity Activeinfo = coll.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.active_all_list_item, null);
			viewHolder = new ViewHolder();
			/** 使用自定义的控件 **/
			viewHolder.rlHeadInfo = (RelativeLayout)convertView.findViewById(R.id.active_alllist_item_rluinfo);
			viewHolder.ivHeadImage = (ImageView) convertView.findViewById(R.id.active_alllist_item_headimage);
			viewHolder.tvUserName= (TextView) convertView.findViewById(R.id.active_alllist_item_username);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.active_alllist_item_title);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.active_alllist_item_content);
			viewHolder.ivContentImage = (ImageView) convertView.findViewById(R.id.active_alllist_item_contentimage);
			viewHolder.ivContentType = (ImageView) convertView.findViewById(R.id.active_alllist_item_type);
			viewHolder.tvComnum= (TextView) convertView.findViewById(R.id.active_alllist_item_comnum);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String server = Activeinfo.getServerArea();
		String userPic = Activeinfo.getUserPic();
		String userPicName = DataValidityUtil.CutImageName(userPic);
		// Local cache location for the avatar, built from the image name that DataValidityUtil
		// extracts from the stored avatar path.
		String userPicPath = "/data/data/com.garnetor.jinblog/images/head/y0/" + userPicName;
		String summary = DataValidityUtil.strCutFilter(0, Activeinfo.getSummary());
		String title = DataValidityUtil.strCutFilter(12, Activeinfo.getTitle());
		viewHolder.tvUserName.setText(Activeinfo.getUserName());
		viewHolder.tvTitle.setText(title);
		viewHolder.tvContent.setText(summary);
		viewHolder.tvComnum.setText(Activeinfo.getComments() + "\ufffd\ufffd");
		
		if (Activeinfo.getContentType().equals("blog")) {
			viewHolder.ivContentType.setImageResource(R.drawable.flag_icon_active);
			if (server.equals("http://wap.portal.example")) {
				// Blog avatars and content images are fetched from a replacement host when the
				// entity names this particular server; server stays rewritten for the content
				// image further down.
				server = "http://jy.portal.example";
			}
			String userPicImagePath = userPic;
			boolean ImageExists = ImageSaveTask.fileIsExists(userPicPath);
			if (ImageExists) {
				userPicImagePath = userPicPath;
			} else if (userPic.indexOf("http://") < 0) {// 判断图像是否带有服务器URL
				userPicImagePath = server + Activeinfo.getUserPic();
			}
			final ImageView localImageView = viewHolder.ivHeadImage;
			final String headImagePath = userPicImagePath;
			// The tag is overwritten on every bind, so a callback started for an earlier row that
			// used this view compares unequal and is ignored.
			localImageView.setTag(headImagePath);
			// The placeholder hides the avatar left on a recycled view until a new drawable
			// arrives.
			localImageView.setImageResource(R.drawable.default_avatar);
			ImageLoaderTask localimageload = new ImageLoaderTask();
			// loadDrawable may return a drawable at once. Otherwise the callback sets it later on
			// the view captured here, if that view is still bound to the same image path.
			Drawable cacheImage = localimageload.loadDrawable(userPicImagePath, new ImageLoaderTask.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					if (headImagePath.equals(localImageView.getTag())) {
						localImageView.setImageDrawable(imageDrawable);
					}
				}
			});

			// A drawable returned at once is shown now; otherwise the callback sets it later.
			if (cacheImage != null) {
				localImageView.setImageDrawable(cacheImage);
			}
			
			// The user id is read from DBChatManager when the avatar is tapped, not when the row
			// is bound.
			final DBChatManager localUDB = new DBChatManager(ctx);
			viewHolder.rlHeadInfo.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent localIntent = new Intent();
					int UserId = localUDB.queryUserInfo().getUserId();
					// The contact id comes from the list entry at the captured position at the
					// moment of the tap.
					int ToUserId = coll.get(position).getUserId();
					localIntent.putExtra("intent.jinchat.userid.key", UserId);
					localIntent.putExtra("intent.jinchat.touserid.key",ToUserId);
					localIntent.setClass(ctx, ContactInfo.class);
					ctx.startActivity(localIntent);
				}
			});
			
			
		} else if (Activeinfo.getContentType().equals("news")) {
			viewHolder.ivContentType.setImageResource(R.drawable.flag_icon_news);
			// A null tag makes any pending avatar callback fail its equality check, and removing
			// the listener stops a recycled blog row from still opening ContactInfo.
			viewHolder.ivHeadImage.setTag(null);
			viewHolder.ivHeadImage.setImageResource(R.drawable.hdjwww_logo);
			viewHolder.rlHeadInfo.setOnClickListener(null);
			viewHolder.rlHeadInfo.setClickable(false);
		} else {
			viewHolder.ivContentType.setImageResource(R.drawable.flag_icon_discount);
			// Other types clear the avatar completely instead of showing the logo.
			viewHolder.ivHeadImage.setTag(null);
			viewHolder.ivHeadImage.setImageDrawable(null);
			viewHolder.rlHeadInfo.setOnClickListener(null);
			viewHolder.rlHeadInfo.setClickable(false);
		}
		String contentImage = Activeinfo.getContentImage();
		String contentImageName = DataValidityUtil.CutImageName(contentImage);
		// Content images are cached one directory above the head images.
		String contentImagePath = "/data/data/com.garnetor.jinblog/images/" + contentImageName;

		String contentImageImagePath = contentImage;
		// Same local-file-or-server choice as for the avatar. For non-blog rows the server value
		// is the unchanged one from the entity.
		boolean ImageExists = ImageSaveTask.fileIsExists(contentImagePath);
		if (ImageExists) {
			contentImageImagePath = contentImagePath;
		} else if (contentImage.indexOf("http://") < 0) {// 判断图像是否带有服务器URL
			contentImageImagePath = server + Activeinfo.getContentImage();
		}
		final ImageView localImageView1 = viewHolder.ivContentImage;
		final String contentPath = contentImageImagePath;
		localImageView1.setTag(contentPath);
		// Loading icon shown until the content image is set from cache or from the callback.
		localImageView1.setImageResource(R.drawable.news_loading_icon);
		ImageLoaderTask localimageload1 = new ImageLoaderTask();
		Drawable cacheImage1 = localimageload1.loadDrawable(contentImageImagePath, new ImageLoaderTask.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				if (contentPath.equals(localImageView1.getTag())) {
					localImageView1.setImageDrawable(imageDrawable);
				}
			}

		});

		if (cacheImage1 != null) {
			localImageView1.setImageDrawable(cacheImage1);
		}

		// A fresh listener is set on each bind, replacing the one for whatever position this view
		// showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent();
				int infoid = coll.get(position).getInfoId();
				// The content type goes along with the id so that the detail screen gets both
				// values.
				String type = coll.get(position).getContentType();
				
				localIntent.putExtra("intent.jinblog.infoid.key", infoid);
				localIntent.putExtra("intent.jinblog.infotype.key", type);
				
				localIntent.setClass(ctx, ActiveAllInfoActivity.class);
				ctx.startActivity(localIntent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so that they are looked up once per inflated row.
	 */
	static class ViewHolder {
		public RelativeLayout  rlHeadInfo;
		public ImageView ivHeadImage;
		public TextView tvUserName;
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvComnum;
		public ImageView ivContentImage;
		public ImageView ivContentType;
	}
}
