/*
 * Draws an index strip of '!' plus A to Z and maps a touch's Y position to one of those letters.
 * While the finger is down or moving, the floating TextView shows the letter and the list jumps to
 * that section. The letter is passed as a char code to the adapter's SectionIndexer, unwrapping a
 * header wrapper first. Lifting the finger hides the floating text. setListView and setTextView
 * are optional; without them the strip only draws.
 */
package com.garnetor.jinblog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母索引条：按住某个字母时列表跳到该字母的第一个联系人， 并在浮动的TextView里显示该字母
 */
public class SideBar extends View {
	/** '!' 表示列表顶部 */
	private char[] letters = "!ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private ListView list;
	private TextView mDialogText;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		list = listView;
	}

	public void setTextView(TextView textView) {
		mDialogText = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// With a height of 540 and 27 letters, y = 100 gives 100*27/540 = 5, which is 'E'.
		// Math.max guards against a height of 0.
		int idx = (int) (event.getY() * letters.length / Math.max(getHeight(), 1));
		// Clamps touches that slide above or below the strip to the first or last letter.
		idx = Math.max(0, Math.min(letters.length - 1, idx));
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mDialogText != null) {
				mDialogText.setVisibility(View.VISIBLE);
				mDialogText.setText(label(letters[idx]));
			}
			SectionIndexer indexer = getIndexer();
			if (indexer != null) {
				// The char widens to its code as the section number, so 'E' is passed as 69. A
				// result of -1 leaves the list where it is.
				int position = indexer.getPositionForSection(letters[idx]);
				if (position != -1) {
					list.setSelection(position);
				}
			}
		} else if (mDialogText != null) {
			mDialogText.setVisibility(View.INVISIBLE);
		}
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

	/** 列表有头部时 getAdapter() 返回的是包装后的适配器 */
	private SectionIndexer getIndexer() {
		if (list == null) {
			return null;
		}
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private String label(char c) {
		return c == '!' ? "↑" : String.valueOf(c);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// At a height of 540 each letter gets 20 px. The text is 16 px tall, and its baseline sits
		// 4 px above the bottom of its slot.
		float itemHeight = getHeight() / (float) letters.length;
		paint.setColor(Color.rgb(0x55, 0x55, 0x55));
		paint.setTextSize(itemHeight * 0.8f);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(label(letters[i]), getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
		super.onDraw(canvas);
	}
}
