/*
 * Moves the header through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING by changing
 * its top padding. The constructor measures the header once and hides it behind a negative padding
 * equal to its height. Touch moves pull it into view, and changeHeaderViewByState sets the fixed
 * look for refreshing or hidden. firstItemIndex is static, so every MyListView reads the same
 * value.
 */
package com.oblarel.wed.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header as row 0, so item positions start at 1. The list's
 * scroll listener keeps firstItemIndex up to date; a pull starts only while row 0 is the first
 * visible row. Pulled past the header's height and released, the list shows "正在刷新..." and
 * calls the OnRefreshListener; onRefreshComplete hides the header again.
 */
public class MyListView extends ListView {
	public static int firstItemIndex;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** A pull moves the header by a third of the finger's way. */
	private static final int RATIO = 3;

	private final LinearLayout headView;
	private final TextView tipsTextView;
	private final ProgressBar progressBar;
	private final int headContentHeight;
	private int state = DONE;
	private boolean isRecorded;
	private int startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		tipsTextView = new TextView(context);
		tipsTextView.setText("下拉刷新");
		tipsTextView.setPadding(10, 20, 10, 20);
		headView.addView(progressBar);
		headView.addView(tipsTextView);
		// Measuring with unspecified specs before any layout gives the natural height, which is
		// used both as the hidden offset and as the release threshold.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header, so it can't be selected or clicked as a row.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0) {
				isRecorded = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began while the list was scrolled down starts counting from the first
			// move seen once row 0 is at the top.
			if (!isRecorded && firstItemIndex == 0) {
				isRecorded = true;
				startY = y;
			}
			if (isRecorded && state != REFRESHING) {
				// Example: with a 60 px header, a 240 px drag gives offset 80, which is past 60,
				// so the state becomes release-to-refresh and the top padding is 20.
				int offset = (y - startY) / RATIO;
				if (offset > 0) {
					state = offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					headView.setPadding(0, offset - headContentHeight, 0, 0);
					tipsTextView.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
				} else if (state != DONE) {
					state = DONE;
					changeHeaderViewByState();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release below the threshold just hides the header, while during a refresh nothing
			// changes until onRefreshComplete.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecorded = false;
			break;
		}
		// The event always reaches ListView, so normal scrolling and clicks still work during a
		// pull.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
		} else {
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
		}
	}
}
