/*
 * Builds feed rows from MainAllEntity items: user name, summary, post time, an avatar and a
 * content image. Each image resolves to a saved local file when one exists, or else to an address
 * on the entity's server area. Images load through ImageLoaderTask: a cached drawable shows at
 * once, and a later callback fills the view only if the view's tag still holds the same address.
 * Tapping a row opens MainAllInfoActivity, for a result when a FriendsGroundActivity was supplied.
 * A comment runnable and handler share commentList, mListView and myHandler; the runnable fills
 * the list and posts 1 or 2, and the handler attaches a FGCommentAdapter on 1.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.common.DataValidityUtil;
import com.garnetor.entity.InfoComment;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.jinblog.FriendsGroundActivity;
import com.garnetor.jinblog.MainAllInfoActivity;
import com.garnetor.jinblog.R;
import com.garnetor.tools.ImageLoaderTask;
import com.garnetor.tools.ImageSaveTask;
import com.garnetor.tools.JasonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendsGroundAdapter extends BaseAdapter {

	private Context ctx;

	private LayoutInflater mInflater;

	/**
	 * Overwritten on each getView, so it points to the comment layout of the most recently bound
	 * row, not to any fixed item; mListView below works the same way.
	 */
	private LinearLayout mLinearLayout;

	private ListView mListView;

	private List<MainAllEntity> coll;

	/**
	 * Replaced by the comment runnable with the parsed result, and read by the handler when
	 * message 1 arrives.
	 */
	private List<InfoComment> commentList = new ArrayList<InfoComment>();

	private FGCommentAdapter mAdapter;

	private Handler myHandler;

	/**
	 * When non-null, row taps start the detail screen through this activity with
	 * startActivityForResult and request code 120. When null, they start it through ctx.
	 */
	private FriendsGroundActivity nactivity = null;

	public FriendsGroundAdapter(Context context, List<MainAllEntity> coll)
	{
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Use this constructor when the caller needs a result back from the detail screen.
	 */
	public FriendsGroundAdapter(Context context, List<MainAllEntity> coll,
			FriendsGroundActivity activity)
	{
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(ctx);

		nactivity = activity;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public Object getItem(int position)
	{
		return null;
	}

	public int getCount()
	{
		return coll.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		MainAllEntity maininfo = coll.get(position);

		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.friends_ground_item, null);

			viewHolder = new ViewHolder();

			viewHolder.ivHeadImage = (ImageView) convertView
					.findViewById(R.id.friends_ground_item_headimage);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.friends_ground_item_username);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.friends_ground_item_content);
			viewHolder.ivContentImage = (ImageView) convertView
					.findViewById(R.id.friends_ground_item_contentimage);
			viewHolder.ivContentComment = (ImageView) convertView
					.findViewById(R.id.friends_ground_item_comment);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.friends_ground_item_time);
			viewHolder.llComment = (LinearLayout) convertView
					.findViewById(R.id.friends_ground_item_comment_layout);
			viewHolder.lvComment = (ListView) convertView
					.findViewById(R.id.friends_ground_comment_listview);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		mLinearLayout = viewHolder.llComment;
		mListView = viewHolder.lvComment;

		// The comment area is hidden on every bind, so a recycled row never shows the comment area
		// of the item it held before.
		mLinearLayout.setVisibility(View.GONE);

		String server = maininfo.getServerArea();
		String summary = maininfo.getSummary();
		summary = DataValidityUtil.strCutFilter(0, summary);
		String title = maininfo.getTitle();
		title = DataValidityUtil.strCutFilter(12, title);
		viewHolder.tvUserName.setText(maininfo.getUserName());
		viewHolder.tvContent.setText(summary);
		viewHolder.tvTime.setText(maininfo.getPostTime());

		String userPic = maininfo.getUserPic();
		String fileName = DataValidityUtil.CutImageName(userPic);
		String filePath = "/data/data/com.garnetor.jinblog/images/head/y0/"
				+ fileName;
		boolean ImageExists = ImageSaveTask.fileIsExists(filePath);
		if (ImageExists)
		{
			userPic = filePath;
		}
		else
		{
			if (userPic.indexOf("http://") < 0)
			{
				userPic = server + maininfo.getUserPic();
			}
		}
		final ImageView localImageView = viewHolder.ivHeadImage;
		final String headImageUrl = userPic;
		// The tag records which address this view now wants. A recycled view gets a new tag, so a
		// late callback for the old address is ignored.
		localImageView.setTag(headImageUrl);

		ImageLoaderTask localimageload = new ImageLoaderTask();

		Drawable cacheImage = localimageload.loadDrawable(userPic,
				new ImageLoaderTask.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable)
					{
						if (headImageUrl.equals(localImageView.getTag()))
						{
							localImageView.setImageDrawable(imageDrawable);
						}
					}
				});

		// A cached drawable shows at once; otherwise the default avatar stands in until the
		// callback arrives.
		if (cacheImage != null)
		{
			localImageView.setImageDrawable(cacheImage);
		}
		else
		{
			viewHolder.ivHeadImage.setImageResource(R.drawable.default_avatar);
		}

		// Resolved the same way as the avatar, but against the general images folder, with a
		// loading icon as the placeholder.
		String contentImage = maininfo.getContentImage();
		fileName = DataValidityUtil.CutImageName(contentImage);
		filePath = "/data/data/com.garnetor.jinblog/images/" + fileName;
		ImageExists = ImageSaveTask.fileIsExists(filePath);
		if (ImageExists)
		{
			contentImage = filePath;
		}
		else
		{
			if (contentImage.indexOf("http://") < 0)
			{
				contentImage = server + maininfo.getContentImage();
			}
		}
		final ImageView localImageView1 = viewHolder.ivContentImage;
		final String contentImageUrl = contentImage;
		localImageView1.setTag(contentImageUrl);

		ImageLoaderTask localimageload1 = new ImageLoaderTask();

		Drawable cacheImage1 = localimageload1.loadDrawable(contentImage,
				new ImageLoaderTask.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable)
					{
						if (contentImageUrl.equals(localImageView1.getTag()))
						{
							localImageView1.setImageDrawable(imageDrawable);
						}
					}
				});

		if (cacheImage1 != null)
		{
			localImageView1.setImageDrawable(cacheImage1);
		}
		else
		{
			viewHolder.ivContentImage.setImageResource(R.drawable.news_loading_icon);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent localIntent = new Intent();
				// Reads coll at click time, so the extras match the item at this position when
				// tapped. The entity is passed whole, as Serializable, under "coll".
				int id = coll.get(position).getInfoId();
				String ss = coll.get(position).getContentType();
				localIntent.putExtra("intent.jinblog.infoid.key", id);
				localIntent.putExtra("intent.jinblog.infotype.key", ss);
				localIntent.putExtra("coll", (Serializable) coll.get(position));
				localIntent.setClass(ctx, MainAllInfoActivity.class);
				if (nactivity == null)
				{
					ctx.startActivity(localIntent);
				}
				else
				{
					nactivity.startActivityForResult(localIntent, 120);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder
	{
		public ImageView ivHeadImage;// 头像

		public ImageView ivContentImage;// 内容图片

		public ImageView ivContentComment;// 评论图片

		public TextView tvUserName;// 用户名

		public TextView tvContent;// 内容

		public TextView tvTime;// 时间

		public LinearLayout llComment;// 评论布局

		public ListView lvComment; // 评论列表
	}

	/**
	 * Created with no arguments, so it handles messages on the thread whose looper was current
	 * when it was built. Message 1 installs a comment adapter only when the list is non-empty, and
	 * message 2 only prints.
	 */
	private class FGCommentHandler extends Handler {
		public FGCommentHandler() {

		}

		public void dispatchMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:

				if (commentList.size() > 0)
				{

					mAdapter = new FGCommentAdapter(ctx, commentList);
					// mListView is whichever row was bound last, so the comments appear in that
					// row's list.
					mListView.setAdapter(mAdapter);
				}
				break;

			case 2:

				System.out.println("\ufffd\ufffd\ufffde\ufffd\ufffd!");
				break;

			default:
				System.out.println("nothing to do");
			}
		}
	}

	private class FGCommentRunnable implements Runnable {
		private int InfoID;

		FGCommentRunnable(int infoID)
		{
			this.InfoID = infoID;
		}

		/**
		 * Fetches page 1 of comments for InfoID, replaces commentList with the parsed result and
		 * signals 1. Any exception prints its trace and signals 2 instead.
		 */
		public void run()
		{
			try
			{

				String address = "http://wap.news-portal.example/js/page/LoadCommentAndPaging.ashx?action=pageOrlazy&page=1&count=0&bid="
						+ this.InfoID;
				commentList = JasonParser.parseJsonInfoCommentList(address);
				myHandler.sendEmptyMessage(1);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				myHandler.sendEmptyMessage(2);
			}
		}
	}

}
