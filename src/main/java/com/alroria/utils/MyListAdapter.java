/*
 * Adapter that shows each string as a padded TextView row. A click on a row is passed to the
 * listener with that row's position.
 */
package com.alroria.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** 文字列表 (MyPopupWindow 的内容), 点击一行告诉 onItemClickListener */
public class MyListAdapter extends BaseAdapter {
	/**
	 * click gets the row position and the row view.
	 */
	public interface onItemClickListener {
		void click(int position, View v);
	}

	private final Context context;
	private final List<String> items;
	private onItemClickListener listener;

	public MyListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The row position serves as its id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; otherwise a new row is made.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		row.setPadding(20, 20, 20, 20);
		row.setText(items.get(position));
		// The click handler is set again on every bind, so a recycled row reports its current
		// position. The listener is read at click time, so one set after the rows were built still
		// applies.
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.click(position, v);
				}
			}
		});
		return row;
	}
}
