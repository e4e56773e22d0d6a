/*
 * Shows the file picker's entries, one row per File, with a folder or document icon; the entry
 * equal to the parent folder reads "..". Rows are recycled through a ViewHolder cached in each
 * view's tag. The open marker shows only for directories, and INVISIBLE keeps its space so the
 * names line up.
 */
package com.alroria.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltatec.R;

import java.io.File;
import java.util.List;

/** 文件选择器的列表: 文件夹与文件, 第一行可为上一级 ("..") */
public class FileAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<File> files;
	/**
	 * Each entry is compared with equals, so the parent must itself be in files to appear as the
	 * ".." row.
	 */
	private final File parent;

	/** parent: 上一级文件夹 (显示为 ".."), 没有则为 null */
	public FileAdapter(Context context, List<File> files, File parent) {
		inflater = LayoutInflater.from(context);
		this.files = files;
		this.parent = parent;
	}

	public int getCount() {
		return files.size();
	}

	public Object getItem(int position) {
		return files.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup group) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null root drops the layout root's own layout_ attributes, so the
			// list applies default params.
			convertView = inflater.inflate(R.layout.file_item, null);
			holder = new ViewHolder();
			holder.img = convertView.findViewById(R.id.file_img);
			holder.text = convertView.findViewById(R.id.file_name);
			holder.fileopen = convertView.findViewById(R.id.file_open);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder that was set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		File f = files.get(position);
		// With a null parent, equals is false for every file, so every row shows its name.
		holder.text.setText(f.equals(parent) ? ".." : f.getName());
		// A path that is not an existing directory gets the document icon and no open marker.
		holder.img.setImageResource(f.isDirectory() ? R.drawable.file_folder : R.drawable.file_doc);
		holder.fileopen.setVisibility(f.isDirectory() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
