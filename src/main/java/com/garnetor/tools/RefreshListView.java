/*
 * Pull-to-refresh and load-more both come from onTouchEvent. While the first row is visible, each
 * move resizes a header that starts at zero height. On release, a header taller than pullHeight
 * stays open at pullHeight and fires onRefresh; otherwise it collapses. Upward travel while the
 * last row is visible adds up in footerPull, and on release it takes the same startLoadMore path
 * as a footer tap. The refreshing and loading flags block repeat callbacks until the owner clears
 * them with stopRefresh or stopLoadMore. The footer only enters the list inside setAdapter.
 */
package com.garnetor.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and load-more: pulling the top of the list down past a
 * threshold and letting go calls onRefresh; tapping the footer, or pulling up at the end of the
 * list, calls onLoadMore. The owner calls stopRefresh / stopLoadMore when the data is in.
 */
public class RefreshListView extends ListView {
	public interface IRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Raw finger travel is divided by this before it changes the header, so a 90 px drag grows the
	 * header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private IRefreshListViewListener listener;
	private LinearLayout headerView;
	private TextView tvHeaderHint;
	private TextView tvHeaderTime;
	private TextView footerView;
	/**
	 * Set to 60 dp, so 120 px at density 2. It is the refresh threshold, the height the header
	 * holds while refreshing, and the footer pull threshold; a quarter of it pads the footer.
	 */
	private int pullHeight;
	/**
	 * -1 means no gesture is being tracked; it is reset on every action other than down and move.
	 */
	private float lastY = -1;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	/**
	 * Upward travel in divided units, summed over one gesture only while the last row is visible;
	 * cleared on down and on release.
	 */
	private int footerPull = 0;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		pullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// headerView sits inside its own LinearLayout wrapper, so its layout params are
		// LinearLayout.LayoutParams, which setHeaderHeight relies on. It starts at height 0,
		// hidden.
		LinearLayout header = new LinearLayout(context);
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		tvHeaderHint = new TextView(context);
		tvHeaderHint.setText("下拉刷新");
		tvHeaderTime = new TextView(context);
		tvHeaderTime.setTextSize(12);
		headerView.addView(tvHeaderHint);
		headerView.addView(tvHeaderTime);
		header.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// false makes the header row unselectable, so taps on it do not count as item clicks.
		addHeaderView(header, null, false);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, pullHeight / 4, 0, pullHeight / 4);
		footerView.setText("查看更多");
		footerView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The count check adds the footer once even when setAdapter is called again. It is added
		// before super.setAdapter so the list wraps the new adapter with it.
		if (getFooterViewsCount() == 0) {
			addFooterView(footerView, null, false);
			footerView.setVisibility(pullLoadEnable ? VISIBLE : GONE);
		}
		super.setAdapter(adapter);
	}

	public void setRefreshListViewListener(IRefreshListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// Disabling collapses a header that may be open from a pull.
		if (!enable)
			setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		tvHeaderTime.setText("最后更新：" + time);
	}

	/**
	 * After onRefresh the owner must call this; until then refreshing stays true and every pull is
	 * ignored.
	 */
	public void stopRefresh() {
		refreshing = false;
		tvHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerView.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// This guard makes a footer tap and a pull-up during one load fire onLoadMore only once.
		if (!pullLoadEnable || loading)
			return;
		loading = true;
		footerView.setText("正在加载...");
		if (listener != null)
			listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used because the list's own coordinates shift as the header grows.
			lastY = ev.getRawY();
			footerPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1)
				lastY = ev.getRawY();
			// Example: the finger moves from 300 to 390, so deltaY is 90 / 1.8 = 50.
			float deltaY = (ev.getRawY() - lastY) / OFFSET_RADIO;
			lastY = ev.getRawY();
			int height = headerView.getLayoutParams().height;
			// An open header (height > 0) also follows upward moves, shrinking back toward 0
			// before the list scrolls.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || height > 0)) {
				height = Math.max(0, height + (int) deltaY);
				setHeaderHeight(height);
				// With pullHeight 120, a height of 121 shows the release hint and 120 still shows
				// the pull hint.
				tvHeaderHint.setText(height > pullHeight ? "松开刷新数据" : "下拉刷新");
				// Selecting row 0 keeps the list pinned to the top while the header resizes.
				// Returning true keeps ListView from scrolling on the same move.
				setSelection(0);
				return true;
			}
			// An upward move has a negative deltaY, so subtracting adds its size. A 240 px pull up
			// gives deltaY −133.3, truncated to −133, so footerPull becomes 133.
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0)
				footerPull -= (int) deltaY;
			break;
		// This branch handles up, cancel and every other action.
		default:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && headerView.getLayoutParams().height > pullHeight) {
				refreshing = true;
				tvHeaderHint.setText("正在刷新...");
				setHeaderHeight(pullHeight);
				if (listener != null)
					listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// The footer check runs after the header branch, so one release can start both a
			// refresh and a load.
			if (footerPull > pullHeight)
				startLoadMore();
			footerPull = 0;
			break;
		}
		// Moves that were not consumed above still reach ListView's normal scrolling.
		return super.onTouchEvent(ev);
	}
}
