/*
 * A ListView with a text header for pull-to-refresh and a text footer for load-more, driven by
 * flags the caller sets. onTouchEvent tracks a pull from the top and calls refresh once the pull
 * passes PULL_DISTANCE; a footer click, or idling at the bottom when auto load is on, calls
 * loadMore. mRefreshing and mLoading block repeat calls until the owner calls onRefreshComplete or
 * onLoadMoreComplete, and loading is refused while a refresh runs. Refresh and load-more act only
 * after setCanRefresh(true) and setCanLoadMore(true).
 */
package com.garnetor.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 好友请求列表：下拉刷新、点击或滚动到底部加载更多
 */
public class AddFriendMsgView extends ListView implements AbsListView.OnScrollListener {
	/** 下拉超过这个距离（像素）松开即刷新 */
	private static final int PULL_DISTANCE = 80;

	private TextView mHeadView;
	private TextView mFootView;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean mCanRefresh = false;
	private boolean mCanLoadMore = false;
	private boolean mIsAutoLoadMore = false;
	private boolean mIsMoveToFirstItemAfterRefresh = false;
	private boolean mIsDoRefreshOnUIChanged = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private float mStartY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public AddFriendMsgView(Context context) {
		super(context);
		init(context);
	}

	public AddFriendMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeadView = newTipView(context, "下拉刷新");
		// Added as not selectable, so the header is not treated as a data item for list selection
		// or item clicks.
		addHeaderView(mHeadView, null, false);
		mFootView = newTipView(context, "加载更多");
		mFootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFootView, null, false);
		setOnScrollListener(this);
	}

	private TextView newTipView(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		tv.setText(text);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public boolean isCanRefresh() {
		return mCanRefresh;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
		mHeadView.setVisibility(canRefresh ? View.VISIBLE : View.GONE);
	}

	public boolean isCanLoadMore() {
		return mCanLoadMore;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		mFootView.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public boolean isAutoLoadMore() {
		return mIsAutoLoadMore;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mIsAutoLoadMore = autoLoadMore;
	}

	public boolean isMoveToFirstItemAfterRefresh() {
		return mIsMoveToFirstItemAfterRefresh;
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirst) {
		mIsMoveToFirstItemAfterRefresh = moveToFirst;
	}

	public boolean isDoRefreshOnUIChanged() {
		return mIsDoRefreshOnUIChanged;
	}

	public void setDoRefreshOnUIChanged(boolean doRefresh) {
		mIsDoRefreshOnUIChanged = doRefresh;
	}

	/** 界面显示出来后自动刷新一次 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIsDoRefreshOnUIChanged) {
			// Posted so that the refresh runs after attachment finishes; it happens once per
			// attach.
			post(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	}

	private void refresh() {
		if (!mCanRefresh || mRefreshing || mRefreshListener == null) {
			return;
		}
		mRefreshing = true;
		mHeadView.setText("正在刷新...");
		mRefreshListener.onRefresh();
	}

	private void loadMore() {
		// Refused while a refresh is running, so the two requests never overlap.
		if (!mCanLoadMore || mLoading || mRefreshing || mLoadMoreListener == null) {
			return;
		}
		mLoading = true;
		mFootView.setText("正在加载...");
		mLoadMoreListener.onLoadMore();
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeadView.setText("下拉刷新");
		if (mIsMoveToFirstItemAfterRefresh) {
			// Position 0 is the header row.
			setSelection(0);
		}
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		mFootView.setText("加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the gesture starts with position 0, the header, in view;
			// -1 means no pull is being tracked.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY >= 0 && !mRefreshing) {
				mHeadView.setText(ev.getY() - mStartY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// For example, down at y=100 and up at y=200 gives 100 > 80, so refresh runs; up at
			// y=150 only resets the header text.
			if (mStartY >= 0 && ev.getY() - mStartY > PULL_DISTANCE) {
				refresh();
			} else if (!mRefreshing) {
				mHeadView.setText("下拉刷新");
			}
			mStartY = -1;
			break;
		}
		// The list still handles every event, so scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mIsAutoLoadMore && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1 && getCount() > 2) {
			loadMore();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
