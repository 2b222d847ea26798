/*
 * Fills each row of an order list with the shop name, order number, total price, two formatted
 * timestamps and a payment-state line, and wires two actions per row. Tapping the row opens
 * MyOrderDetails with the order's goods list. The cancel button hands the order number to the
 * hosting MyOrderList activity's chargebacks method. The constructor casts the context to
 * MyOrderList, so the adapter can only be built from that activity, and getTime turns the
 * timestamp strings into readable dates.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.dbutils.StringUtil;
import com.garnetor.entity.Order;
import com.garnetor.jinblog.MyOrderDetails;
import com.garnetor.jinblog.MyOrderList;
import com.garnetor.jinblog.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Order> list;
	private Context mContext;
	private MyOrderList act;

	public MyOrderListAdapter(Context context, List<Order> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
		// Throws ClassCastException if the context is not a MyOrderList; the cancel handler relies
		// on this reference.
		act = (MyOrderList) context;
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
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call rather than reusing convertView, so the holder here
		// only groups the row's views locally.
		View view = mInflater.inflate(R.layout.item_my_order_list, null);

		holder.tvShopName = (TextView) view
				.findViewById(R.id.itemMyOrderList_tvShopName);
		holder.tvOrderNum = (TextView) view
				.findViewById(R.id.itemMyOrderList_tvOrderNum);
		holder.tvTotalPriice = (TextView) view
				.findViewById(R.id.itemMyOrderList_tvTotalPrice);
		holder.lltItem = (LinearLayout) view
				.findViewById(R.id.itemMyOrderList_lltItem);
		holder.tvOrderTime = (TextView) view
				.findViewById(R.id.itemMyOrderList_tvOrderTime);
		holder.tvPostTime = (TextView) view
				.findViewById(R.id.itemMyOrderList_tvPostTime);
		holder.tvState = (TextView) view
				.findViewById(R.id.itemMyOrderList_tvState);
		holder.btnCancel = (Button) view
				.findViewById(R.id.itemMyOrderList_btnCancel);

		view.setTag(holder);

		holder.tvShopName.setText("店名：" + list.get(position).getShopName());
		holder.tvOrderNum.setText("订单号：" + list.get(position).getOrderNum());
		holder.tvTotalPriice
				.setText("总价：" + list.get(position).getTotalPrice() + "元");
		holder.tvOrderTime.setText("预约时间："
				+ getTime(list.get(position).getOrderTime()));
		holder.tvPostTime.setText("订单提交时间："
				+ getTime(list.get(position).getPostTime()));

		// The cancel button is shown for states 0 and 1 and hidden for 2 and 3. Any other value
		// leaves the state text and the button as the layout defines them.
		if (list.get(position).getPayState() == 0) {
			holder.tvState.setText("订单状态：下单成功但没有付款");
			holder.btnCancel.setVisibility(View.VISIBLE);
		} else if (list.get(position).getPayState() == 1) {
			holder.tvState.setText("订单状态：已经付款但商家没发货");
			holder.btnCancel.setVisibility(View.VISIBLE);
		} else if (list.get(position).getPayState() == 2) {
			holder.tvState.setText("订单状态：商家已经发货但没签收");
			holder.btnCancel.setVisibility(View.GONE);
		} else if (list.get(position).getPayState() == 3) {
			holder.tvState.setText("订单状态：交易完成");
			holder.btnCancel.setVisibility(View.GONE);
		}

		holder.lltItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyOrderDetails.class);
				// The goods list is cast to Serializable at run time so it can travel in the
				// Intent; a list type that does not implement it throws ClassCastException.
				intent.putExtra("listFood",
						(Serializable) list.get(position).getGoodsList());
				mContext.startActivity(intent);
			}
		});

		holder.btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				act.chargebacks(list.get(position).getOrderNum());
			}
		});

		return view;
	}

	/**
	 * Reads the digits that StringUtil.screeningDigital returns as epoch milliseconds and formats
	 * them in the device's default time zone, so 86400000 becomes 1970年01月02日   08:00:00 on a
	 * UTC+8 device. An empty or non-numeric result makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private String getTime(String str) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日   HH:mm:ss");

		str = StringUtil.screeningDigital(str);

		Date curDate = new Date(Long.parseLong(str));// 获取时间戳
		String timeStr = formatter.format(curDate);

		return timeStr;
	}

	public class ViewHolder {
		public TextView tvShopName;

		public TextView tvOrderNum;

		public TextView tvTotalPriice;

		public LinearLayout lltItem;

		public TextView tvOrderTime;

		public TextView tvPostTime;

		public TextView tvState;

		public Button btnCancel;

	}
}
