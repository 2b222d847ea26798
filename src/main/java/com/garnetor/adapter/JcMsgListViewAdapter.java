package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.entity.MyTime;
import com.garnetor.jinblog.GroupChat;
import com.garnetor.jinblog.MainJinChat;
import com.garnetor.jinblog.OpenFireChat;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * List adapter for the chat conversation list. Each row is either a group chat or a one-to-one
 * chat, showing its latest message, a relative time and an unread badge.
 */
public class JcMsgListViewAdapter extends BaseAdapter {

	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private static final String TAG = JcMsgListViewAdapter.class.getSimpleName();

	private List<ChatUserMsg> coll;

	private LayoutInflater mInflater;

	private Context ctx;

	private MyTime nowTime;

	private MainJinChat act;

	/**
	 * The context must be a MainJinChat activity, or the cast throws ClassCastException. nowTime
	 * is kept as the fixed reference point for every row's time label.
	 */
	public JcMsgListViewAdapter(Context context, List<ChatUserMsg> coll, MyTime nowTime) {
		ctx = context;
		act = (MainJinChat) ctx;
		this.coll = coll;
		mInflater = LayoutInflater.from(ctx);
		this.nowTime = nowTime;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 2;
	}

	static class ViewHolder {

		public RelativeLayout rlMessageItem;

		public TextView tvSendTime;

		public TextView tvUserName;

		public TextView tvContent;

		public ImageView ivHeadView;

		public TextView tvChatNum;

	}

	/**
	 * Rows are recycled, so every field is rewritten on each bind, not only on inflation. This
	 * includes badge visibility and the click listener.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.main_tab_jclist_items, null);

			viewHolder = new ViewHolder();

			viewHolder.rlMessageItem = (RelativeLayout) convertView
					.findViewById(R.id.jcmessage_listitem_rl);

			viewHolder.tvSendTime = (TextView) convertView
					.findViewById(R.id.jinchat_main_time);

			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.jinchat_main_username);

			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.jinchat_main_content);

			viewHolder.ivHeadView = (ImageView) convertView
					.findViewById(R.id.jinchat_main_head);

			viewHolder.tvChatNum = (TextView) convertView
					.findViewById(R.id.jinchat_main_tvDoc);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		viewHolder.tvSendTime.setText(getTime(coll.get(position).getTime()));
		viewHolder.tvContent.setText(getMessage(coll.get(position)));
		// A group id above zero marks a group conversation. Zero or less is treated as a
		// one-to-one chat keyed by the peer's user id.
		if (coll.get(position).getGroupId() > 0) {
			viewHolder.tvUserName.setText(coll.get(position).getGroup().getGroupName());
			Common.setImageView(viewHolder.ivHeadView, coll.get(position).getToUserHead(),
					R.drawable.tab_find_frd_normal);
			ChatCache cc = new ChatCache();
			int chatnum = cc.getGroupUnReadNum(coll.get(position).getUserId(), coll.get(position).getGroupId()+"");
			// The badge is hidden explicitly on zero because a recycled row may still show an
			// earlier row's count.
			if (chatnum == 0) {
				viewHolder.tvChatNum.setVisibility(View.GONE);
			} else {
				viewHolder.tvChatNum.setText(chatnum+"");
				viewHolder.tvChatNum.setVisibility(View.VISIBLE);
			}
		} else {
			Common.setImageView(viewHolder.ivHeadView, coll.get(position).getToUserHead(),
					R.drawable.default_avatar);
			viewHolder.tvUserName.setText(coll.get(position).getToUserId());
			ChatCache cc = new ChatCache();
			int chatnum = cc.getUnReadNum(coll.get(position).getUserId(), coll.get(position).getToUserId());
			if (chatnum == 0) {
				viewHolder.tvChatNum.setVisibility(View.GONE);
			} else {
				viewHolder.tvChatNum.setText(chatnum+"");
				viewHolder.tvChatNum.setVisibility(View.VISIBLE);
			}
		}

		// The listener captures this bind's position, so it is replaced every time the row is
		// reused.
		viewHolder.rlMessageItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (coll.get(position).getGroupId() > 0) {
					Intent intent = new Intent(act, GroupChat.class);
					// The group id is held as a string on the group object and must be numeric, or
					// parseInt throws before the activity starts.
					intent.putExtra("groupId", Integer.parseInt(coll.get(position).getGroup().getGroupId()));
					intent.putExtra("groupName", coll.get(position).getGroup().getGroupName());
					intent.putExtra("isHost", coll.get(position).getGroup().getIsHost());
					// Group chat is opened for a result with request code 201. One-to-one chat is
					// started without a result.
					act.startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
				} else {
					Intent localIntent = new Intent(ctx, OpenFireChat.class);
					localIntent.putExtra("toUser", coll.get(position).getToUserId());
					localIntent.putExtra("toUserHead", coll.get(position).getToUserHead());
					ctx.startActivity(localIntent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Image and voice messages, in both direct and room form, show a fixed label instead of their
	 * payload. Every other type shows the message text as is. getType() must not be null.
	 */
	private String getMessage(ChatUserMsg cum) {
		String ret = cum.getMessage();
		if (cum.getType().equals("Img") || cum.getType().equals("room_Img")) {
			ret = "[图片]";
		} else if (cum.getType().equals("Sound") || cum.getType().equals("room_Sound")) {
			ret = "[语音]";
		}
		return ret;
	}

	/**
	 * 对时间格式化
	 * 
	 * @param stringTime 毫秒时间戳字符串
	 * @return 格式化后的时间
	 */
	private String getTime(String stringTime) {
		MyTime historyTime = new MyTime();
		historyTime.setYrar(getUnitTime(stringTime, "yyyy"));
		historyTime.setMonth(getUnitTime(stringTime, "MM"));
		historyTime.setDay(getUnitTime(stringTime, "dd"));
		historyTime.setHour(getUnitTime(stringTime, "HH"));
		historyTime.setMinute(getUnitTime(stringTime, "mm"));
		return comparison(nowTime, historyTime);
	}

	/**
	 * 获得时间单位
	 * 
	 * @param strTime
	 *            毫秒时间戳字符串
	 * @param Unit
	 *            ：例如：yyyy
	 * @return int类型的时间单位
	 */
	private int getUnitTime(String strTime, String Unit) {
		String tempStr = strTime;
		// The pattern is applied in the default time zone, so "HH" yields the local hour. A string
		// that is not a plain long makes parseLong throw NumberFormatException.
		SimpleDateFormat formatter = new SimpleDateFormat(Unit);
		Date curDate = new Date(Long.parseLong(tempStr));
		return Integer.parseInt(formatter.format(curDate));
	}

	/**
	 * 返回格式化时间
	 * 
	 * @param nowTime
	 * @param historyTime
	 * @return 格式化后的时间
	 */
	private String comparison(MyTime nowTime, MyTime historyTime) {
		// The coarsest differing unit decides the label. A different year gives the full date, and
		// a different month gives month and day. Within the same month, 1 day back gives
		// yesterday, 2 to 7 days back give a weekday, and anything else gives month and day. The
		// same day gives a period label with the time.
		String result;
		// 判断年份
		if ((nowTime.getYrar() - historyTime.getYrar()) != 0) {
			result = historyTime.getYrar() + "年" + historyTime.getMonth() + "月"
					+ historyTime.getDay() + "日";
		} else {// 年份相等
			if ((nowTime.getMonth() - historyTime.getMonth()) != 0) {
				result = historyTime.getMonth() + "月" + historyTime.getDay()
						+ "日";
			} else {// 月份相等
				if ((nowTime.getDay() - historyTime.getDay()) != 0) {
					int SubtractionDay = nowTime.getDay()
							- historyTime.getDay();
					// A negative difference, where the message is later than nowTime, falls
					// through to the month-and-day label.
					if (SubtractionDay >= 2 && SubtractionDay <= 7) {
						result = getWeek(SubtractionDay);
					} else {
						if (SubtractionDay == 1) {
							result = "昨天";
						} else {
							result = nowTime.getMonth() + "月"
									+ historyTime.getDay() + "日";
						}
					}
				} else {// 天相等
					// Periods run 5 to 11 morning, 12 to 18 afternoon, 19 to 23 evening, and 0 to
					// 4 early morning. The hour stays 24-hour, so 15:30 becomes "下午15:30".
					if ((historyTime.getHour() >= 5)
							&& (historyTime.getHour() < 12)) {
						result = "上午" + historyTime.getHour() + ":"
								+ historyTime.getMinute();
					} else if ((historyTime.getHour() >= 12)
							&& (historyTime.getHour() < 19)) {
						result = "下午" + historyTime.getHour() + ":"
								+ historyTime.getMinute();
					} else if ((historyTime.getHour() >= 19)
							&& (historyTime.getHour() < 24)) {
						result = "晚上" + historyTime.getHour() + ":"
								+ historyTime.getMinute();
					} else {
						result = "凌晨" + historyTime.getHour() + ":"
								+ historyTime.getMinute();
					}
				}
			}
		}
		return result;
	}

	/**
	 * 根据当前时间获得周
	 * 
	 * @param i 距今的天数
	 * @return 星期名称
	 */
	private String getWeek(int i) {
		// The weekday is counted back from the device's current day, not from nowTime.
		Calendar rightNow = Calendar.getInstance();
		int right_day = rightNow.get(Calendar.DAY_OF_WEEK);
		String result = null;
		// 向前推 i 天，结果落在 1（周日）到 7（周六）之间
		int week = (right_day - i + 6) % 7 + 1;
		if (week == 2) {
			result = "周一";
		} else if (week == 3) {
			result = "周二";
		} else if (week == 4) {
			result = "周三";
		} else if (week == 5) {
			result = "周四";
		} else if (week == 6) {
			result = "周五";
		} else if (week == 7) {
			result = "周六";
		} else if (week == 1) {
			result = "周日";
		}
		return result;
	}

}
