/*
 * Adapts the picked-friend list that FuXuanActivity passes in into tiles for a strip. The list is
 * held by reference, not copied, so each getCount and getView call reads whatever the list holds
 * at that moment. An entry whose touxiang is "none" is drawn as a blank, faded placeholder.
 */
package com.alroria.checklistdemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltatec.FuXuanActivity;
import com.veltatec.R;

import java.util.ArrayList;

/** FuXuanActivity's strip of picked friends: one tile per pick showing the name; the "default" item is an empty slot. */
public class CheckedImgAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * The caller's own list object; changes to it show after the adapter is refreshed.
	 */
	private final ArrayList<FuXuanActivity.CheckedImg> list;

	public CheckedImgAdapter(Context context, ArrayList<FuXuanActivity.CheckedImg> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given. The checked_img layout's root must be a TextView
		// or this cast fails.
		TextView tile = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.checked_img, parent, false));
		FuXuanActivity.CheckedImg img = list.get(position);
		// A "none" touxiang marks the empty slot: it gets no text and 30% opacity, while a real
		// pick shows its name at full opacity.
		tile.setText("none".equals(img.touxiang) ? "" : img.name);
		tile.setAlpha("none".equals(img.touxiang) ? 0.3f : 1f);
		return tile;
	}
}
