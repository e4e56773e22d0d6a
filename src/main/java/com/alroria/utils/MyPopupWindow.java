/*
 * Popup that shows the strings in a white ListView through MyListAdapter, with a fixed width and a
 * height that wraps the list. The caller's item listener is wrapped so that the popup closes after
 * each pick.
 */
package com.alroria.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/** 下拉选择框: width 宽的列表, 选中一行后关闭 (mode: 调用方的样式号, 只有一种样式) */
public class MyPopupWindow extends PopupWindow {
	private final MyListAdapter adapter;

	public MyPopupWindow(Context context, int width, List<String> items, int mode) {
		super(context);
		adapter = new MyListAdapter(context, items);
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setBackgroundColor(Color.WHITE);
		setContentView(list);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with a non-null background, lets a tap outside or
		// the back key close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOnItemClickListener(final MyListAdapter.onItemClickListener listener) {
		// The wrapper calls the caller's listener first and then dismisses. A listener set
		// straight on the adapter would leave the popup open.
		adapter.setOnItemClickListener(new MyListAdapter.onItemClickListener() {
			public void click(int position, View v) {
				listener.click(position, v);
				dismiss();
			}
		});
	}
}
