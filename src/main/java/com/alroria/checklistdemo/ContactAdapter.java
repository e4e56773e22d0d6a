/*
 * Loads every friend row stored for the signed-in account from the local database, once, in the
 * constructor, and serves those rows to a list with one check box each. Selection lives in
 * checkedMap, keyed by row position, and every row starts unchecked. getView only reads that map,
 * so whoever toggles a box must update the map for the box to stay correct once row views are
 * recycled.
 */
package com.alroria.checklistdemo;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alroria.internet.socketConn;
import com.veltatec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.lorvolix.DaoMaster;

/**
 * FuXuanActivity's friend list: the signed-in account's friends from the local friend table. Each
 * row's map holds "id" (the row's number, the key of getCheckedMap), "name", "ids" (the friend's
 * account) and "touxiang"; each row is a RelativeLayout whose second child holds its check box.
 */
public class ContactAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Maps each loaded row position to its checked state; every position in data gets an entry.
	 */
	private final Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

	public ContactAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The application object must be a socketConn, because its account is the user_id the
		// friend query filters on.
		String account = ((socketConn) context.getApplicationContext()).getAccount();
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "zhyg.db", null);
		try {
		Cursor c = helper.getReadableDatabase()
				.rawQuery("select friend_name, friend_id from friend where user_id=?", new String[] { account });
		try {
		while (c.moveToNext()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			// data.size() before the add equals this row's index, so "id", the checkedMap key and
			// the position in data all match; for example, the third row gets 2.
			row.put("id", data.size());
			row.put("name", c.getString(0));
			row.put("ids", c.getString(1));
			// Every row gets the same touxiang value, because the query reads no picture column.
			row.put("touxiang", "f9");
			checkedMap.put(data.size(), false);
			data.add(row);
		}
		} finally {
			// The cursor is closed even when reading throws, and it closes before the helper that
			// opened the database.
			c.close();
		}
		} finally {
			helper.close();
		}
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public Map<Integer, Boolean> getCheckedMap() {
		return checkedMap;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are. The check box is set only from checkedMap, and a
		// missing entry counts as unchecked.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.contact_item, parent, false);
		((TextView) row.findViewById(R.id.contact_name)).setText((String) data.get(position).get("name"));
		((CheckBox) row.findViewById(R.id.contact_check)).setChecked(Boolean.TRUE.equals(checkedMap.get(position)));
		return row;
	}
}
