/*
 * Watches vertical drags over its children and takes over the gesture when the list reports it is
 * at the top while dragging down, or, if enabled, at the bottom while dragging up. Once it has
 * taken over, releasing farther below the press point than the top view's height loads older data
 * through startTopScroll. pulling and downY carry one gesture's state from the intercept handler
 * to onTouchEvent. Loading can only happen after setTopViewInitialize(true) has added the bar.
 */
package com.alroria.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 包住聊天 ListView 的下拉加载容器: 列表在顶部时向下拉过顶部视图的高度再松手, 或滚动停在顶部
 * (startTopScroll), 就显示顶部的进度条并调用 OnRefreshAdapterDataListener.refreshData() 加载更早的消息。
 * setIsCloseTopAllowRefersh(true) 关闭顶部加载 (已无更多数据)。
 */
public class MMPullDownView extends LinearLayout {
	private final ProgressBar topView;
	private final int topViewHeight;
	private final int touchSlop;
	private boolean isCloseTopAllowRefersh;
	private boolean hasbottomViewWithoutscroll;
	private OnRefreshAdapterDataListener refreshListener;
	private OnListViewTopListener topListener;
	private OnListViewBottomListener bottomListener;
	private float downY;
	private boolean pulling;

	public MMPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 48 dp in pixels, used both as the bar's height and as the pull distance needed to load.
		topViewHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		// Drags shorter than the system touch slop stay with the child list.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		topView = new ProgressBar(context);
		topView.setVisibility(GONE);
	}

	/** true: 在列表上方放置顶部的加载视图 */
	public void setTopViewInitialize(boolean initialize) {
		if (initialize && topView.getParent() == null) {
			addView(topView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, topViewHeight));
		} else if (!initialize && topView.getParent() != null) {
			removeView(topView);
		}
	}

	public void setIsCloseTopAllowRefersh(boolean close) {
		isCloseTopAllowRefersh = close;
	}

	/** true: 列表在底部时上拉也被本视图接住 (列表不再滚动) */
	public void setHasbottomViewWithoutscroll(boolean has) {
		hasbottomViewWithoutscroll = has;
	}

	public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener l) {
		refreshListener = l;
	}

	public void setOnListViewTopListener(OnListViewTopListener l) {
		topListener = l;
	}

	public void setOnListViewBottomListener(OnListViewBottomListener l) {
		bottomListener = l;
	}

	public int getTopViewHeight() {
		// Returns 0 while the bar is not added, so callers can offset by this value in either
		// case.
		return topView.getParent() == null ? 0 : topViewHeight;
	}

	/** 滚动停在顶部时加载更早的数据 */
	public void startTopScroll() {
		// Loading is skipped when closed, when no listener is set, or when the bar is not in the
		// layout.
		if (isCloseTopAllowRefersh || refreshListener == null || topView.getParent() == null) {
			return;
		}
		topView.setVisibility(VISIBLE);
		refreshListener.refreshData();
		// The bar is hidden on a later turn of the message loop, after refreshData has returned.
		post(new Runnable() {
			public void run() {
				topView.setVisibility(GONE);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new press resets the gesture, so a finished pull does not keep intercepting.
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			// A downward drag beyond the slop while the list is at its top starts a pull; for
			// example, a slop of 16 px and a dy of 20 px.
			if (dy > touchSlop && topListener != null && topListener.getIsListViewToTop()) {
				pulling = true;
			} else if (-dy > touchSlop && hasbottomViewWithoutscroll && bottomListener != null
					&& bottomListener.getIsListViewToBottom()) {
				pulling = true;
			}
		}
		// Once this returns true, the child receives a cancel and the rest of the gesture goes to
		// onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events that are not part of a pull get the normal LinearLayout handling.
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			pulling = false;
			// Only downward distance counts: at density 2 the release must be more than 96 px
			// below the press. An upward pull at the bottom is consumed but never loads anything.
			if (ev.getY() - downY > topViewHeight) {
				startTopScroll();
			}
		}
		return true;
	}
}
