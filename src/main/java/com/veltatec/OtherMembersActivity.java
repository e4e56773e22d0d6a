/*
 * Shows a list of members passed in through intent extras. Tapping a member who is already in the
 * local friend table opens a chat; tapping anyone else offers to send a friend request. The screen
 * can also send a snapshot on/off command for a group. Commands are JSON strings sent through the
 * application's socket connection. Replies arrive as broadcasts, whose handlers store the cmd and
 * result values in Datum. A TimerTask scheduled 3000 later reads those Datum values and shows the
 * outcome. The database opened in onCreate serves the permission and friend queries and is closed
 * in onDestroy.
 */
package com.veltatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.FriendDao;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherMembersActivity extends Activity {


	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	/**
	 * Account of the logged-in user, taken from the application object. It is the parameter of
	 * every local query and the "id" field of every outgoing command.
	 */
	String account;
	socketConn appUtil;
	/**
	 * Payload of the most recent broadcast handled by either receiver.
	 */
	String str;
	private MyBroadcastReceiver mRec;
	FriendDao friendDao;
	String name;
	/**
	 * Group number from the intent, or -1 when the extra is absent. It is shown in the title, sent
	 * by the top switch, and compared with g_f_id in selG.
	 */
	int id;
	String kg;//开关.
	/**
	 * names, ids and kgs are parallel arrays indexed by list position. ids must be at least as
	 * long as names, and so must kgs when type is "mz".
	 */
	String[] names;
	String[] kgs;
	String[] ids;
	public ToggleButton zu_photo;
	boolean isFriend = false;
	/**
	 * Must be present in the intent, because onCreate calls equals on it without a null check.
	 * "mz" is the only value given special handling.
	 */
	public String type="";//聊天室类型.

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.members);
		// 始终隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The helper opens or creates the database. The DaoSession supplies friendDao, while the
		// raw queries below go through db directly.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "zhyg.db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		friendDao = daoSession.getFriendDao();

		// The Application object is cast to socketConn, which supplies both the account and the
		// connection used by Utils.send.
		appUtil = (socketConn) getApplication();
		account = appUtil.getAccount();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zhyg.client.addfriend");
		mRec = new MyBroadcastReceiver();
		// Kept in mRec so that add_ok and onDestroy can tell whether it is still registered. The
		// permission argument limits delivery to senders that hold it.
		registerReceiver(mRec, intentFilter, Manifest.permission.C2D_MESSAGE, null);
		
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.zhyg.client.snapshot");
		// Not kept in a field; each instance unregisters itself after its first broadcast.
		registerReceiver(new MyBroadcastReceiver1(),intentFilter1, Manifest.permission.C2D_MESSAGE, null);

		ExitApplication.getInstance().addActivity(this);
		// 得到接收值
		Intent getdata = getIntent();
		name = getdata.getStringExtra("name");
		id = getdata.getIntExtra("id", -1);
		kg = getdata.getStringExtra("kg");
		names = getdata.getStringArrayExtra("names");
		ids = getdata.getStringArrayExtra("ids");
		kgs = getdata.getStringArrayExtra("kgs");
		type = getdata.getStringExtra("type");
		TextView tv = (TextView) findViewById(R.id.tv_name);
		zu_photo = (ToggleButton) findViewById(R.id.zu_photo);
		// -1 is the default passed to getIntExtra, so this branch means a group number was
		// supplied.
		if (id != -1) {// 微聊群组，名字和群号
			tv.setText(name + "      " + id);
		} else {// 名字
			tv.setText(name);
		}
		// For "mz", kg "1" checks the switch and "0" unchecks it; any other value leaves the
		// switch in its layout state. kg must be non-null here.
		if(type.equals("mz")){//名字
			zu_photo.setVisibility(View.GONE);
			if (kg.equals("1")) {
				zu_photo.setChecked(true);
			} else if (kg.equals("0")) {
				zu_photo.setChecked(false);
			}
		}else{//群组
			zu_photo.setVisibility(View.GONE);
		}
		
		// The new checked state becomes "1" or "0" and is sent for the group in id. sendMsg still
		// checks permission before anything is sent.
		zu_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zu_photo.isChecked()) {//开关.
					kg = "1";
				} else {
					kg = "0";//群快照.
				}
				sendMsg(id, kg);
			}
		});
		ListView list = (ListView) findViewById(R.id.mem);

		// 创建ArrayList对象,同时把该对象作为ListView控件的数据源
		ArrayList<Map<String, Object>> arr1 = new ArrayList<Map<String, Object>>();
		// 使用for循环向ArrayList添加每个成员的记录
		for (int i = 0; i < names.length; i++) {
			// 创建一个Map对象
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("head_address_iv", R.drawable.f9);
			// The row title joins the member name and its account with spaces, e.g. "Li
			// 1002".
			map1.put("title_address_tv", names[i] + "       " + ids[i]);
			// The mem_photo value is only added for "mz" rows, as a Boolean built from kgs[i].
			if(type.equals("mz")){//类型，名字还是群组.
				if (kgs[i].equals("1")) {//开关.1开0关.
					map1.put("mem_photo", true);
				} else {
					map1.put("mem_photo", false);
				}
			}
			// 将该Map对象作为一项添加到ArrayList集合中
			arr1.add(map1);
		}
		// 声明一个String数组,作为SimpleAdapter构造器第四个参数的值
		String[] s1 = { "head_address_iv", "title_address_tv", "mem_photo"};
		// Each view id matches the key at the same index of s1.
		int[] t1 = { R.id.head_address_iv, R.id.title_address_tv,R.id.mem_photo};
		MemSimpleAdapter sa1 = new MemSimpleAdapter(this, arr1,
				R.layout.member_kongjian, s1, t1);
		list.setAdapter(sa1);
		
		ExitApplication.getInstance().addActivity(this);
		// 聊天列表点击事件.
		// 为ListView的列表项的单击事件绑定事件监听器
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position为单击项的位置,以0开始计算
				// 取第position项成员的名字和帐号
				String[] a = { names[position], ids[position] };
				// a[1] is the member's account. A friend opens ChatActivity with room 1 set in
				// Datum and closes this screen; a non-friend gets the add dialog.
				if (selectF(a[1])) {
					Datum.setRoom(1);
					Intent intent = new Intent();// 新建意图用于跳转
					intent.putExtra("name", a[0]);
					intent.putExtra("friid", a[1]);// ChatActivity 由 friid 得到好友帐号
					intent.setClass(OtherMembersActivity.this, ChatActivity.class);
					startActivity(intent);
					finish();
				} else {
					showAddAlert(a[1]);
				}
			}
		});

	}

	/**
	 * Extends SimpleAdapter's binding with a click handler on each row's toggle that sends that
	 * member's switch state.
	 */
	private class MemSimpleAdapter extends SimpleAdapter {

		public MemSimpleAdapter(Context context, ArrayList<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// 根据在ArrayList里面添加的HashMap中映射的关系，去找到HashMap中与name关联的控件。
			final ToggleButton mem_photo = (ToggleButton) v.findViewById(R.id.mem_photo);
			// The tag carries the row index into the click handler, so a recycled view reports the
			// position it is currently bound to.
			mem_photo.setTag(position);
			if(id==-1||type.equals("wz")){//个人不显示，群组不显示
				mem_photo.setVisibility(View.GONE);
			}else{//其余情况也不显示
				mem_photo.setVisibility(View.GONE);
			}
			// Stores the new state in kgs at the tagged index, then sends it with ids at that
			// index parsed as an int. That entry must be numeric, or parseInt throws.
			mem_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mem_photo.isChecked()) {//开关.
						kgs[(Integer) v.getTag()] = "1";
					}else{
						kgs[(Integer) v.getTag()] = "0";
					}
					sendMsg(Integer.parseInt(ids[(Integer) v.getTag()]),kgs[(Integer) v.getTag()]);
				}
			});
			return v;
		}

	}

	/**
	 * 发送快照开关命令.
	 */
	public void sendMsg(final int gid,final String kg) {

		// Without permission only a message is shown and no command is sent.
		if (selG()) {
			// With account "u1", gid 7 and kg "1", this builds
			// {"cmd":"snapshot","id":"u1","gid":"7","snapshot":"1"} followed by Datum.getEnd().
			String sendMsgs = "{\"cmd\":\"snapshot\",\"id\":\"" + account
					+ "\",\"gid\":\"" + gid + "\",\"snapshot\":\""
					+ kg + "\"}" + Datum.getEnd();
			try {
				Utils.send(appUtil,sendMsgs);
				Utils.showMsg(getApplicationContext(),getResources().getString(R.string.sqzfwq));
				// Runs once after the delay and reads whatever the snapshot receiver has stored.
				// Result "1" calls updateKG and "401" shows an error; any other result shows
				// nothing. A null cmd shows the connection message.
				TimerTask task = new TimerTask() {// 定时器线程，接收命令返回结果
					@Override
					public void run() {
						if (Datum.getAddfricmd_response() != null) {
							if (Datum.getAddfricmd_response().equals(
									"snapshot")) {
								if (Datum.getAddfri_response().equals("1")) {
									updateKG(gid,kg);
								} else if (Datum
										.getAddfri_response().equals(
												"401")) {
									Utils.showMsg(getApplicationContext(),getResources().getString(R.string.fwqcw));
								}
							}
						} else {
							Utils.showMsg(getApplicationContext(),getResources().getString(R.string.yfwqljsb));
						}
					}
				};
				Utils.later(OtherMembersActivity.this, task, 3000);
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showMsg(getApplicationContext(),getResources().getString(R.string.yfwqljsb));
			}
		} else {
			Utils.showMsg(getApplicationContext(),getResources().getString(R.string.qxbz));
		}
	
	}


	/**
	 * 快照权限更改.
	 *
	 * @param gid 群ID.
	 */
	public void updateKG(int gid,String photokg) {
	}

	/**
	 * 是否拥有权限.
	 * 
	 * @return如果拥有权限范围true，如果无权限范围false.
	 */
	public boolean selG() {
		// Grants permission from manage_group rows where the account is both userid and member_id
		// and isMember is '1'. The loop stops at the first row that grants.
		boolean t = false;
		String sql = "select permission,g_f_id from manage_group where userid=?"
				+ " and member_id=?"
				+ " and isMember='1'";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(account) });
		try {
			while (!t && c.moveToNext()) {
				int g_f_id = c.getInt(c.getColumnIndex("g_f_id"));
				int permission = c.getInt(c.getColumnIndex("permission"));
				// Permission 1 or 2 grants for any group, and 3 grants only for the group in id.
				// With id 5, rows (3, 12) then (1, 5) give false and then true.
				if (permission == 1 || permission == 2) {//如果是超级用户或者系统管理员
					t = true;
				} else if (permission == 3) {//如果是群主
					if (g_f_id == id) {
						t = true;
					} else {
						t = false;
					}
				} else {
					t = false;
				}
			}
		} finally {
			c.close();
		}
		return t;
	}

	/**
	 * 添加好友回应，解析
	 * 
	 * @param str
	 */
	private void getResult(String str) {
		try {
				// Both "cmd" and "result" must exist. Otherwise the JSONException is swallowed and
				// Datum keeps its previous values.
				JSONObject json_data = new JSONObject(str);
				String cmd_response = json_data.getString("cmd");
				String addfri_response = json_data.getString("result");
				Datum.setAddfricmd_response(cmd_response);
				Datum.setAddfri_response(addfri_response);
		} catch (JSONException e) {
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * 解析快照广播.
	 */
	private void getResult1(String str) {
		try {
				JSONObject json_data = new JSONObject(str);
				String cmd_response = json_data.getString("cmd");
				String addfri_response = json_data.getString("result");
				Datum.setAddfricmd_response(cmd_response);
				Datum.setAddfri_response(addfri_response);
				// Registers a fresh snapshot receiver, because the one that just fired unregisters
				// itself. This only happens when both fields parsed.
				IntentFilter intentFilter1 = new IntentFilter();
				intentFilter1.addAction("com.zhyg.client.snapshot");
				registerReceiver(new MyBroadcastReceiver1(),intentFilter1, Manifest.permission.C2D_MESSAGE, null);
		} catch (JSONException e) {
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	public class MyBroadcastReceiver1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("snapshot");
			str.trim();
			getResult1(str);
			// Unregistering after one broadcast means each registration handles exactly one reply.
			unregisterReceiver(this); // 不需要时注销
		}
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("addfriend");
			str.trim();
			getResult(str);
			unregisterReceiver(this); // 不需要时注销
			// Setting mRec to null makes add_ok register a new receiver and keeps onDestroy from
			// unregistering this one again.
			mRec = null;
		}
	}

	/**
	 * 查看是否有此人是好友.
	 * 
	 * @param id
	 *            好友id.
	 * @return
	 */
	public boolean selectF(String id) {
		// Scans every friend_id stored for the account and sets t to 1 on an exact string match.
		// The answer is also kept in isFriend.
		int t = 0;
		String sql = "select friend_id from friend where user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account) });
		try {
			while (c.moveToNext()) {
				String friend_id = c.getString(c.getColumnIndex("friend_id"));
				if (friend_id.equals(id)) {
					t = 1;
				}
			}
		} finally {
			c.close();
		}
		if (t == 0) {
			// 不是好友
			isFriend = false;
		} else if (t == 1) {
			// 是好友
			isFriend = true;
		}
		return isFriend;
	}

	private void showAddAlert(final String id) {
		// The positive button sends the request through add_ok. The negative button only lets the
		// dialog close.
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.tjhy))
				.setMessage(getResources().getString(R.string.add_con))
				.setIcon(R.drawable.find_more_friend_addfriend_icon)
				.setPositiveButton(getResources().getString(R.string.qd),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								add_ok(id);
							}
						}).setNegativeButton(getResources().getString(R.string.qx),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();

		alertDialog.show();
	}

	public void add_ok(String id) {
		// The username goes through JSONObject.quote, so quotes inside it are escaped; account,
		// frid and time are inserted as they are.
		String sendMsgs = "{\"cmd\":\"addF\",\"id\":\"" + account
				+ "\",\"name\":" + JSONObject.quote(Datum.getUsername()) + ",\"frid\":\""
				+ id + "\",\"time\":\""
				+ TDate.getDate(TDate.getDate()) + "\"}" + Datum.getEnd();
		try {
			// An empty result matches none of the codes the task checks, so a result left over
			// from an earlier command is not reported for this one.
			Datum.setAddfri_response("");
			Utils.send(appUtil,sendMsgs);
			Utils.showMsg(getApplicationContext(),getResources().getString(R.string.sqzfwq));
			// Result codes 1, 401, 407 and 408 each map to their own message, provided the stored
			// cmd is "addF". A null cmd shows the connection failure message.
			TimerTask task = new TimerTask() {// 定时器线程，接收命令返回结果
				@Override
				public void run() {
					if (Datum.getAddfricmd_response() != null) {
						if (Datum.getAddfricmd_response().equals("addF")) {
							if (Datum.getAddfri_response().equals("1")) {
								Utils.showMsg(getApplicationContext(),getResources().getString(R.string.sqytj));
							} else if (Datum.getAddfri_response().equals("401")) {
								Utils.showMsg(getApplicationContext(),getResources().getString(R.string.fwqcw));
							} else if (Datum.getAddfri_response().equals("407")) {
								Utils.showMsg(getApplicationContext(),getResources().getString(R.string.hyycz));
							} else if (Datum.getAddfri_response().equals("408")) {
								Utils.showMsg(getApplicationContext(),getResources().getString(R.string.zhbcz));
							}
						}
					} else {
						Utils.showMsg(getApplicationContext(),getResources().getString(R.string.fwqljsb));
					}
				}
			};
			Utils.later(OtherMembersActivity.this, task, 3000);
			// Re-registers the add-friend receiver if the last one unregistered itself after a
			// reply, so the reply to this request is parsed.
			if (mRec == null) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.zhyg.client.addfriend");
				mRec = new MyBroadcastReceiver();
				registerReceiver(mRec, intentFilter, Manifest.permission.C2D_MESSAGE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showMsg(getApplicationContext(),getResources().getString(R.string.yfwqljsb));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only unregisters mRec while it is still registered.
		if (mRec != null) {
			unregisterReceiver(mRec);
		}
		if (db != null) {
			db.close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Every key event is reported as unhandled, including back after finish has been called.
		return false;
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void chat_back(View v) {
		finish();
	}
}
