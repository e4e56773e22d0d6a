/*
 * Lays out all of the adapter's items in one row, building a fresh child for every item on each
 * layout pass. It then shifts the whole row left so the item chosen by setSelection ends inside
 * the view. A data change or a new adapter only requests a layout, and onLayout does the rebuild.
 * A tap on a child goes through performItemClick with that item's position and id.
 */
package com.alroria.checklistdemo;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays its adapter's views out in one row, left to right (FuXuanActivity's
 * strip of picked friends). setSelection scrolls the row so that item is in view; a tap on an item
 * goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int selection;
	/**
	 * Both a change and an invalidation simply request a layout, which rebuilds every child from
	 * the adapter.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering keeps the old adapter's later changes from laying out this view again.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Children are added in item order from index 0, so the selection position is also the
		// child index.
		return getChildAt(selection);
	}

	@Override
	public void setSelection(int position) {
		selection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children are rebuilt from scratch with a null convertView, so no view survives from one
		// pass to the next.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount(), height = bottom - top, x = 0, shift = 0;
		for (int i = 0; i < count; i++) {
			final int position = i;
			View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, adapter.getItemId(position));
				}
			});
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A child without layout params gets a square the height of this view.
			addViewInLayout(child, -1, params != null ? params : new ViewGroup.LayoutParams(height, height), true);
			// Width is unbounded, so each child takes its natural width; height is capped at this
			// view's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			x += child.getMeasuredWidth();
			// shift follows the running width up to and including the selected item. For example,
			// with items 100 px wide, a 250 px view and selection 3, x reaches 400 and shift
			// becomes 150. Items after the selection leave shift unchanged.
			if (i <= selection) {
				shift = Math.max(0, x - (right - left)); // the selected item's right edge stays in view
			}
		}
		// The second pass places children edge to edge, starting at -shift and aligned to the top.
		x = -shift;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
