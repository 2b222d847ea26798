package com.garnetor.tools;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home feed's and comment lists' name for RefreshListView: the same pull-down refresh and
 * load-more list, with its listener under the name IXListViewListener.
 */
public class PullListView extends RefreshListView {
	public interface IXListViewListener extends IRefreshListViewListener {
	}

	public PullListView(Context context) {
		super(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener l) {
		setRefreshListViewListener(l);
	}
}
