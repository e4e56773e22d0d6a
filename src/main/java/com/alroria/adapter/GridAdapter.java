/*
 * Builds the cells of a grid, each an icon with a caption. The constructor works out one shared
 * row size from the grid's width, and getView reuses cells through a tag that holds their image
 * and text views. The same position indexes both the caption array and the drawable array.
 */
package com.alroria.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltatec.R;

public class GridAdapter extends BaseAdapter {
	private String TAG = "智慧云谷";
	private LayoutInflater inflater;
	private GridView gv;
	AbsListView.LayoutParams params;
	private int[] img;
	private String[] name;
	private Context mContext;

	public GridAdapter(Context connt, int[] res, String[] result, GridView g) {
		try {
			img = res;
			name = result;
			this.mContext = connt;
			this.gv = g;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each row is a third of the grid's current width, so the grid must already be
			// measured: a width of 900 gives rows 300 px high, and a width of 0 gives 0.
			int w = gv.getWidth() / 3;
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
		} catch (Exception e) {
			Log.e(TAG, "-GridAdapter--" + e.toString() + "---");
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		// The count follows the captions, so the drawable array needs at least as many entries.
		return name.length;
	}

	@Override
	public Object getItem(int position) {
		return name[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ItemViewTag viewTag;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gv_kongjian, parent, false);
				// construct an item tag
				viewTag = new ItemViewTag(
						(ImageView) convertView.findViewById(R.id.iv_img),
						(TextView) convertView.findViewById(R.id.tv_title));
				convertView.setTag(viewTag);

			} else {
				viewTag = (ItemViewTag) convertView.getTag();
			}

			viewTag.tv_title.setText(name[position]);
			// The image's minimum size is a ninth of the grid width, e.g. 900 px gives 100 px.
			int w = gv.getWidth() / 3 / 3;
			viewTag.iv_img.setMinimumHeight(w);
			viewTag.iv_img.setMinimumWidth(w);

			viewTag.iv_img.setImageDrawable(mContext.getResources()
					.getDrawable(img[position]));
			// Every cell shares the one params object built in the constructor.
			convertView.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "-getView--" + e.toString() + "---");
			throw new RuntimeException(e);
		}
		return convertView;
	}

	class ItemViewTag {

		protected TextView tv_title;
		protected ImageView iv_img;

		public ItemViewTag(ImageView iv_img, TextView tv_title) {
			this.tv_title = tv_title;
			this.iv_img = iv_img;
		}

	}

}
