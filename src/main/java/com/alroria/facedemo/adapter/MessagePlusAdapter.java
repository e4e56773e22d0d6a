/*
 * Builds each grid cell in code: a vertical, centered LinearLayout with the item's icon, 48 dp
 * square, above its name. convertView is ignored, so every call creates new views.
 */
package com.alroria.facedemo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** "+" 面板 GridView 的适配器: 每项一个图标和名称 */
public class MessagePlusAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * The caller's list, read on each call. Each item's icon must be a drawable resource id.
	 */
	private final List<MessagePlusEndity> items;

	public MessagePlusAdapter(Context context, List<MessagePlusEndity> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MessagePlusEndity item = items.get(position);
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		// Converts 48 dp to pixels; at density 2.0 this gives 96 px, and the int cast truncates.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		ImageView icon = new ImageView(context);
		icon.setImageResource(item.icon);
		cell.addView(icon, new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(context);
		name.setText(item.name);
		name.setGravity(Gravity.CENTER);
		cell.addView(name);
		return cell;
	}
}
