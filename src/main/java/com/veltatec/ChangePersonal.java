/*
 * Requests go out through Utils.send and answers come back as broadcasts to one receiver. A
 * userinfo answer fills the seven fields in KEYS order. A successful change_userInfo answer writes
 * the fields to the local tables and then leaves the screen. The receiver and the database are
 * both opened in onCreate and released in onDestroy.
 */
package com.veltatec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cn.lorvolix.DaoMaster;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.AdnNameLengthFilter;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.Utils;

import org.json.JSONObject;

/**
 * 修改个人资料: PersonalData 的"修改资料"打开. 先向服务器取本账号的资料 (userinfo) 填入,
 * 保存时发 change_userInfo; 服务器答 1 后存入本地 user_info / user 表并回到 PersonalData
 */
public class ChangePersonal extends Activity {
	/**
	 * The KEYS order must match the ids array in onCreate and the indexes in save: 0 name, 4 tel,
	 * 5 osname, 6 ospwd.
	 */
	private static final String[] KEYS = { "name", "sex", "birthday", "workplace", "tel", "osname", "ospwd" };
	private final EditText[] fields = new EditText[KEYS.length];
	private socketConn appUtil;
	private String account;
	private SQLiteDatabase db;
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_personal);
		int[] ids = { R.id.c_name, R.id.c_sex, R.id.c_birthday, R.id.c_workplace, R.id.c_tel, R.id.c_osname, R.id.c_ospwd };
		for (int i = 0; i < ids.length; i++) {
			fields[i] = (EditText) findViewById(ids[i]);
		}
		// 电话: 最多 11 位
		fields[4].setFilters(new InputFilter[] { new AdnNameLengthFilter() });
		appUtil = (socketConn) getApplication();
		account = appUtil.getAccount();
		// The database stays open for the life of the screen and is closed in onDestroy.
		db = new DaoMaster.DevOpenHelper(this, "zhyg.db", null).getWritableDatabase();
		Datum.setRoom(5);
		ExitApplication.getInstance().addActivity(this);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// Actions are told apart by suffix. Every action that does not end in userinfo
					// is treated as a change_userInfo answer.
					if (intent.getAction().endsWith("userinfo")) {
						JSONObject info = new JSONObject(intent.getStringExtra("userinfo"));
						// The fields are filled only when result is "1". A missing key gives an
						// empty field.
						if (info.optString("result").equals("1")) {
							for (int i = 0; i < KEYS.length; i++) {
								fields[i].setText(info.optString(KEYS[i]));
							}
						}
					} else if (new JSONObject(intent.getStringExtra("change_userInfo")).optString("result").equals("1")) {
						// The database is written before btn_back finishes the screen, because
						// onDestroy closes db.
						save();
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.xgcg));
						btn_back(null);
					} else {
						// Any result other than "1" for a change shows the server error message
						// and leaves the fields as they are.
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.zhyg.client.userinfo");
		filter.addAction("com.zhyg.client.change_userInfo");
		// Only senders that hold the app's C2D_MESSAGE permission reach this receiver.
		registerReceiver(receiver, filter, Manifest.permission.C2D_MESSAGE, null);
		// The request is sent after the receiver is registered, so the answer cannot arrive before
		// there is a receiver for it.
		Utils.send(appUtil, "{\"cmd\":\"userinfo\",\"id\":\"" + account + "\"}" + Datum.getEnd());
	}

	/** 保存: 把各栏发给服务器 */
	public void btn_save(View v) {
		try {
			JSONObject msg = new JSONObject();
			msg.put("cmd", "change_userInfo");
			msg.put("id", account);
			for (int i = 0; i < KEYS.length; i++) {
				// Values are trimmed, the same way save stores them.
				msg.put(KEYS[i], value(i));
			}
			Utils.send(appUtil, msg.toString() + Datum.getEnd());
			// This message only says the request went out. Success is known when the
			// change_userInfo answer arrives.
			Utils.showMsg(getApplicationContext(), getResources().getString(R.string.sqzfwq));
		} catch (Exception e) {
			e.printStackTrace();
			// Reached when building the JSON fails. No request has been sent in that case.
			Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
		}
	}

	/** 返回个人资料页 */
	public void btn_back(View v) {
		// Opens a new PersonalData screen and finishes this one, which leads to onDestroy.
		startActivity(new Intent(this, PersonalData.class));
		finish();
	}

	/** 服务器已保存: 本地的资料 (PersonalData 读 user_info 与 user) 随之更新 */
	private void save() {
		// insert or replace deletes a conflicting row and inserts a new one. The coalesce
		// subqueries copy touxiang and luntname from the old row, or use '' when none exists, so
		// those columns are kept.
		db.execSQL("insert or replace into user_info (id,name,sex,birthday,workplace,tel,touxiang,osname,ospwd,luntname)"
				+ " values (?,?,?,?,?,?,coalesce((select touxiang from user_info where id=?),''),?,?,"
				+ "coalesce((select luntname from user_info where id=?),''))",
				new Object[] { account, value(0), value(1), value(2), value(3), value(4), account, value(5), value(6), account });
		// Only name, osname and ospwd are copied into the user row for this id. If there is no
		// such row, nothing changes.
		db.execSQL("update user set name=?,osname=?,ospwd=? where id=?", new Object[] { value(0), value(5), value(6), account });
	}

	private String value(int i) {
		return fields[i].getText().toString().trim();
	}

	@Override
	protected void onDestroy() {
		// The receiver is removed before db is closed, so no late answer can write to a closed
		// database.
		unregisterReceiver(receiver);
		db.close();
		super.onDestroy();
	}
}
