/*
 * Lets the user pick an employee and a day, then sends a select_Location request over the app's
 * socket and waits for the reply as a broadcast. queding sets index and the receiver reads it, so
 * the reply is matched to the most recent pick. The receiver is registered in onCreate and removed
 * in onDestroy. It only accepts broadcasts from senders that hold the app's C2D_MESSAGE
 * permission.
 */
package com.alroria.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.Utils;
import com.veltatec.Manifest;
import com.veltatec.R;

/**
 * 按日期查看轨迹: 选员工 ("name"/"ids") 和日期, 向服务器查询该员工当日的位置 (select_Location),
 * 回复交给 GoogleMapActivity ("select", "index", "userName", "userPhone") 显示
 */
public class DateSelectActivity extends Activity {
	/**
	 * Parallel arrays from the starting intent: name[i] is the spinner label and ids[i] is the id
	 * sent for that person.
	 */
	private String[] name;
	private String[] ids;
	private Spinner spinner_name;
	private DatePicker date_picker;
	/**
	 * The spinner position of the last request.
	 */
	private int index;

	private BroadcastReceiver selectListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 选中的员工排在首位, 地图以首位为其标记
			String[] userName = name.clone();
			String[] userPhone = ids.clone();
			// For example, names [A,B,C] with index 2 become [C,B,A], while index 0 leaves the
			// order unchanged. The same swap is applied to the ids so each pair stays aligned.
			userName[0] = name[index];
			userName[index] = name[0];
			userPhone[0] = ids[index];
			userPhone[index] = ids[0];
			Intent map = new Intent(DateSelectActivity.this, GoogleMapActivity.class);
			map.putExtra("select", intent.getStringExtra("select_Location"));
			map.putExtra("index", index);
			map.putExtra("userName", userName);
			map.putExtra("userPhone", userPhone);
			startActivity(map);
			// Finishing leads to onDestroy, which unregisters this receiver.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_date);
		name = getIntent().getStringArrayExtra("name");
		ids = getIntent().getStringArrayExtra("ids");
		spinner_name = (Spinner) findViewById(R.id.spinner_name);
		date_picker = (DatePicker) findViewById(R.id.date_picker);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.drawable.simple_spinner_item, name);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_name.setAdapter(adapter);
		// Only broadcasts from senders holding this permission are delivered.
		registerReceiver(selectListener, new IntentFilter("com.zhyg.client.select_Location"), Manifest.permission.C2D_MESSAGE, null);
	}

	/** 确定: 查询所选员工所选日期的位置 */
	public void queding(View v) {
		index = spinner_name.getSelectedItemPosition();
		// DatePicker months count from 0, hence the +1. Month and day are zero-padded to two
		// digits, so month index 0 becomes "01" and day 5 becomes "05".
		String date = String.format("%d-%02d-%02d", date_picker.getYear(), date_picker.getMonth() + 1,
				date_picker.getDayOfMonth());
		socketConn appUtil = (socketConn) getApplication();
		// The JSON text is built by concatenation and followed by Datum.getEnd(). The reply
		// arrives later through the receiver above.
		Utils.send(appUtil, "{\"cmd\":\"select_Location\",\"xiashu_id\":\"" + ids[index] + "\",\"request_id\":\""
				+ appUtil.getAccount() + "\",\"date\":\"" + date + "\",\"permission\":\"" + Datum.getMap_permission()
				+ "\",\"companyid\":\"" + Datum.getRootid() + "\"}" + Datum.getEnd());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(selectListener);
	}
}
