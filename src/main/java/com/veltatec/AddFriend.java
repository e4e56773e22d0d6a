/*
 * Sends an add-friend request for the account typed into the input box and reports the server's
 * answer after a delay. The request goes out through the application-wide socketConn. The reply
 * arrives as a broadcast, and its receiver parses it into shared Datum fields. A delayed TimerTask
 * then reads those fields to choose the message to show. The receiver removes itself after one
 * reply, so the button handler registers a new one whenever mRec is null. Touches outside a
 * focused EditText hide the soft keyboard.
 */
package com.veltatec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ParseException;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.lorvolix.User;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriend extends Activity {
	private EditText friendid; // 用于接收添加好友帐号信息
	String response; // 接收网络响应中的字符串信息
	socketConn appUtil; // 创建socketConn对象，用来与服务器进行网络交互
	String account; // 用户账号
	String user_id; // 用户标识
	String friend_id; // 好友标识
    User user;
	/**
	 * Null whenever no receiver is registered; onReceive and addfriend_btn keep it in step so
	 * onDestroy unregisters only a live one.
	 */
	private MyBroadcastReceiver mRec;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriend);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 好友帐号输入框
		friendid = (EditText) findViewById(R.id.hyzh);

		// 给定当前好友列表不可用的变量
		Datum.setRoom(5);

		// 广播的创建
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zhyg.client.addfriend");
		mRec = new MyBroadcastReceiver();
		// Only broadcasts from senders holding the app's C2D_MESSAGE permission reach this
		// receiver.
		registerReceiver(mRec, intentFilter, Manifest.permission.C2D_MESSAGE, null);
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Copies the reply's "cmd" and "result" strings into Datum for the delayed check; on malformed
	 * JSON or a missing key the JSONException is dropped and Datum keeps its earlier values.
	 */
	private void getResult(String jsonStr) {
		try {
			JSONObject json_data = new JSONObject(jsonStr);
			String cmd_response = json_data.getString("cmd");
			String addfri_response = json_data.getString("result");
			Datum.setAddfricmd_response(cmd_response);
			Datum.setAddfri_response(addfri_response);
		} catch (JSONException e) {
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addfriend_btn(View v) {

		appUtil = (socketConn) getApplication(); // 获得全局变量
		account = appUtil.getAccount(); // 获得用户id

	//判断输入的id是否为空
		if (friendid.getText().toString().equals(null) ||!(friendid.getText().toString() != null) || friendid.getText().toString().equals("") ) {
			Utils.showMsg(getApplicationContext(),getResources().getString(R.string.zhbnwk));
		} else {
			
			try {
				JSONObject msg = new JSONObject();
				msg.put("cmd", "addF");
				msg.put("id", String.valueOf(account));
				msg.put("name", String.valueOf(Datum.getUsername()));
				msg.put("frid", friendid.getText().toString());
				msg.put("time", String.valueOf(TDate.getDate(TDate.getDate())));
				final String sendMsgs = msg.toString() + Datum.getEnd();
				// Clearing the result first means a "1" left from an earlier request is not read
				// as the answer to this one.
				Datum.setAddfri_response("");
				Utils.send(appUtil, sendMsgs);//发送数据
				Utils.showMsg(getApplicationContext(),getResources().getString(R.string.sqzfwq));//弹出提示
	
				// Runs once after the delay. Result "1" closes the screen and sets the room flag
				// back to 0; "401", "407" and "408" each show their own message; any other result
				// leaves the screen as it is.
				TimerTask task = new TimerTask() {
					public void run() {
						
						
						if (Datum.getAddfricmd_response() != null) {
							if (Datum.getAddfricmd_response().equals("addF")) {
								if (Datum.getAddfri_response().equals("1")) {
									Utils.showMsg(getApplicationContext(),getResources().getString(R.string.sqytj));
									finish();
									Datum.setRoom(0);
								} else if (Datum.getAddfri_response().equals(
										"401")) {
									Utils.showMsg(getApplicationContext(),getResources().getString(R.string.fwqcw));
								} else if (Datum.getAddfri_response().equals(
										"407")) {
									Utils.showMsg(getApplicationContext(),getResources().getString(R.string.hyycz));
								} else if (Datum.getAddfri_response().equals(
										"408")) {
									Utils.showMsg(getApplicationContext(),getResources().getString(R.string.zhbcz));
								}
							}
						} else {
							// A null cmd is reported as a connection failure.
							Utils.showMsg(getApplicationContext(),getResources().getString(R.string.yfwqljsb));
						}
					}
				};

				Utils.later(AddFriend.this, task, 3000);
				// 广播的创建
				if (mRec == null) {
					// The previous receiver unregistered itself after its single reply, so a
					// second tap needs a fresh one.
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("com.zhyg.client.addfriend");
					mRec = new MyBroadcastReceiver();
					registerReceiver(mRec, intentFilter, Manifest.permission.C2D_MESSAGE, null);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				Utils.showMsg(getApplicationContext(),getResources().getString(R.string.yfwqljsb));
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRec != null) {
			unregisterReceiver(mRec);
		}
	}

	// 取消按钮
	public void qx_btn(View v) {
		// 给定当前好友列表可用的变量
		Datum.setRoom(0);
		finish();
	}

	// 广播接收器

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			response = intent.getStringExtra("addfriend");
			response.trim();
			getResult(response);

			unregisterReceiver(this);
			// Clearing the field tells onDestroy and addfriend_btn that nothing is registered any
			// more.
			mRec = null;
		}

	}


	// 输入法收回键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN checks the keyboard; the other events go straight to the window and
		// then to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * rectangle in window coordinates. Example: a box at left 40, top 200, 300 wide and 80 high
	 * spans x 40–340 and y 200–280, so a touch at (100, 250) gives false and one at (100, 300)
	 * gives true. The comparisons are strict, so a touch exactly on an edge counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
