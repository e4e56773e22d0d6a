/*
 * Lets the user pick contacts from a checkable list, mirrors each pick in a horizontal strip, and
 * then either opens a one-to-one chat or asks the server to create a group. Selected names and
 * server ids are kept in two parallel lists and copied into Datum's static setters after every
 * change. For a group, the confirm button sends a createQ JSON over the socket. The broadcast
 * receiver stores the server's reply in Datum. A task run 3 seconds later reads that reply,
 * records the group in the fri_herd table and opens QunChatActivity, so the reply must arrive
 * within that delay to be seen.
 */
package com.veltatec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.FriendDao;
import cn.lorvolix.GroupMessageDao;
import cn.lorvolix.Herd;
import cn.lorvolix.HerdDao;

import com.alroria.checklistdemo.CheckedImgAdapter;
import com.alroria.checklistdemo.ContactAdapter;
import com.alroria.checklistdemo.HorizontalListView;
import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FuXuanActivity extends Activity implements AdapterView.OnItemClickListener {
	List<String> Frilist;
	String str;
	/**
	 * Receiver for createQ replies; set to null once it has unregistered itself, so onDestroy and
	 * the confirm handler can tell whether it is still registered.
	 */
	private MyBroadcastReceiver1 mRec;
	/**
	 * Group-name dialog; a new one is built on every createDialogBianji call, and any earlier one
	 * is dismissed first.
	 */
	public PopupWindow popupWindow;
	int count = 0;
	private String account;
	private ListView lvContact;
	private ContactAdapter adapter;
	/**
	 * Selected display names, in selection order, kept parallel to Idlists; removal is by value,
	 * so only the first equal entry goes.
	 */
	List<String> Namelists;
	List<String> Idlists;
	private HorizontalListView checkedContack;
	/**
	 * Backing list of the strip; a "default" placeholder entry sits at the end while fewer than
	 * maxCount real picks are shown.
	 */
	private ArrayList<CheckedImg> checkedList;
	private CheckedImgAdapter checkedAdapter;
	String frid;
	/**
	 * Set by selHerd to one more than the stored group count and used to number the suggested
	 * group name.
	 */
	private int coun = 0;
	String qname = "";

	/**
	 * Seeds the placeholder; it must run before the strip adapter is built so the strip starts
	 * with one item.
	 */
	private void initCheckedList() {
		CheckedImg img = new CheckedImg();
		img.id = "default";
		img.name = "default";
		img.ids = "default";
		img.touxiang = "none";
		checkedList.add(img);
	}

	/**
	 * If no entry has this name, the lookup returns -1 and remove(-1) throws
	 * IndexOutOfBoundsException. If the list drops to 4 with no placeholder, one is appended: 5
	 * real picks minus one gives 4, plus the placeholder gives 5.
	 */
	private void removeByName(String _name) {
		checkedList.remove(findCheckedPositionByName(_name));
		// 当移除后，item少于4个，且没有默认的图片的
		if (checkedList.size() == 4) {
			if (findCheckedPositionByName("default") == -1) {
				CheckedImg img = new CheckedImg();
				img.id = "default";
				img.name = "default";
				img.ids = "default";
				img.touxiang = "none";
				checkedList.add(img);
			}
		}
	}

	/**
	 * While the size is below maxCount, the new entry is inserted before the last item so the
	 * placeholder stays last. Trace: [default] becomes [A, default]. With four picks plus the
	 * placeholder (size 5), E is appended, giving size 6, and the placeholder is removed, leaving
	 * [A,B,C,D,E]. Later picks are simply appended.
	 */
	private void addToCheckedList(String _name, String _id, String _touxiang, String _ids) {
		CheckedImg newImg = new CheckedImg();
		newImg.ids = _ids;
		newImg.name = _name;
		newImg.id = _id;
		newImg.touxiang = _touxiang;
		if (checkedList.size() < maxCount) {
			checkedList.add(checkedList.size() - 1, newImg);
		} else {
			checkedList.add(newImg);
		}
		if (checkedList.size() == (maxCount + 1)) {
			if (findCheckedPositionByName("default") != -1) {
				checkedList.remove(findCheckedPositionByName("default"));
			}
		} else if (checkedList.size() == (maxCount - 1)) {
			if (findCheckedPositionByName("default") == -1) {
				CheckedImg img = new CheckedImg();
				img.id = "default";
				img.name = "default";
				img.ids = "default";
				img.touxiang = "none";
				checkedList.add(img);
			}
		}
	}

	private int countChecked = 0;
	/**
	 * Strip size at which the placeholder is dropped.
	 */
	private int maxCount = 5;
	private socketConn appUtil;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	FriendDao friendDao;
	GroupMessageDao groupmessageDao;
	private HerdDao herdDao;

	/**
	 * One strip entry: id is the contact-list key parsed as an integer into the checked map, ids
	 * is the server id sent in requests, touxiang is the avatar value.
	 */
	public static class CheckedImg {
		public String touxiang;
		public String id;
		public String name;
		public String ids;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the title feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contactlist);
		lvContact = (ListView) findViewById(R.id.ListView_catalog);// 获得文件包中的布局文件
		adapter = new ContactAdapter(this);// 适配器绑定数据和视图控件
		lvContact.setAdapter(adapter);
		lvContact.setOnItemClickListener(this);
		Namelists = new ArrayList<String>();
		Idlists = new ArrayList<String>();
		checkedContack = (HorizontalListView) findViewById(R.id.imgList);
		checkedList = new ArrayList<CheckedImg>();
		initCheckedList();
		checkedAdapter = new CheckedImgAdapter(FuXuanActivity.this, checkedList);
		checkedContack.setAdapter(checkedAdapter);
		// Tapping the placeholder only refreshes the strip. Tapping a real entry unchecks it in
		// the contact list, removes it from the strip and both lists, and republishes the arrays
		// so fri_talk sees the change.
		checkedContack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckedImg img = checkedList.get(position);
				Map<Integer, Boolean> checkedMap = adapter.getCheckedMap();
				if (!img.id.equals("default")) {
					checkedMap.put(Integer.parseInt(img.id), false);
					adapter.notifyDataSetChanged();
					removeByName(img.name);
					Namelists.remove(img.name);
					Idlists.remove(img.ids);
					frinames = Namelists.toArray(new String[0]);
					friids = Idlists.toArray(new String[0]);
					Datum.setNames(frinames);
					Datum.setQ_ids(friids);
				}
				checkedAdapter.notifyDataSetChanged();
			}
		});
		// Requires the application object to be a socketConn; the shared connection and account
		// come from it.
		appUtil = (socketConn) getApplication();
		account = appUtil.getAccount();
		Datum.setRoom(5);
		ExitApplication.getInstance().addActivity(this);
		// Requests the group list as soon as the screen opens; a send failure only shows a
		// message.
		String sendMsgs = "{\"cmd\":\"QList\"," + "\"id\":\"" + account + "\"}" + Datum.getEnd();
		try {
			Utils.send(appUtil,sendMsgs);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showMsg(getApplicationContext(),getResources().getString(R.string.yfwqljsb));
		}
		Frilist = new ArrayList<String>();
		// The db handle is used directly by the raw queries in selHerd and addHerd, alongside the
		// DAOs.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "zhyg.db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		daoSession.getMessageDao();
		daoSession.getZuMessageDao();
		friendDao = daoSession.getFriendDao();
		daoSession.getGroupMessageDao();
		herdDao = daoSession.getHerdDao();
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.zhyg.client.createQ");
		mRec = new MyBroadcastReceiver1();
		// With the permission argument, only senders holding that permission can deliver the
		// createQ broadcast.
		registerReceiver(mRec, intentFilter1, Manifest.permission.C2D_MESSAGE, null);
	}

	/**
	 * Linear scan returning the index of the first matching name, or -1; a null name throws
	 * because equals is called on it.
	 */
	private int findCheckedPositionByName(String name) {
		int i = -1;
		for (CheckedImg m : checkedList) {
			i++;
			if (name.equals(m.name))
				return i;
		}
		return -1;
	}

	String[] frinames;
	String[] friids;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayList<HashMap<String, Object>> list = adapter.getData();
		Map<Integer, Boolean> checkedMap = adapter.getCheckedMap();
		HashMap<String, Object> map = (HashMap<String, Object>) list.get(position);
		RelativeLayout layout1 = (RelativeLayout) view;
		LinearLayout layout2 = (LinearLayout) layout1.getChildAt(1);
		String _id = "" + map.get("id");
		String _name = "" + map.get("name");
		String _ids = "" + map.get("ids");
		String _touxiang = "" + map.get("touxiang");
		CheckBox ckb = (CheckBox) layout2.getChildAt(0);
		// 当前是否选中
		if (ckb.isChecked()) {
			checkedMap.put(Integer.parseInt(_id), false);
			removeByName(_name);
			checkedAdapter.notifyDataSetChanged();
			Namelists.remove(_name);
			Idlists.remove(_ids);
		} else {
			checkedContack.setSelection(adapter.getCount() - 1);
			checkedMap.put(Integer.parseInt(_id), true);
			addToCheckedList(_name, _id, _touxiang, _ids);
			checkedAdapter.notifyDataSetChanged();
			checkedContack.setSelection(checkedAdapter.getCount() - 1);
			Namelists.add(_name);
			Idlists.add(_ids);
		}
		adapter.notifyDataSetChanged();
		String[] names = new String[Namelists.size()];
		String[] ids = new String[Idlists.size()];
		// Rebuilds the arrays from both lists by the same index, so Idlists must be at least as
		// long as Namelists.
		for (int i = 0; i < Namelists.size(); i++) {
			names[i] = Namelists.get(i).toString();
			ids[i] = Idlists.get(i).toString();
		}
		Datum.setNames(names);
		Datum.setQ_ids(ids);
		frinames = Datum.getNames();
		friids = Datum.getQ_ids();
	}

	/**
	 * Stores the reply's cmd and result in Datum for the delayed check in createDialogBianji; any
	 * parse failure is only logged and leaves the earlier Datum values in place.
	 */
	private void getResult1(String str2) {
		String result = str2;
		try {
			JSONObject json_data = new JSONObject(result);
			String addQcmd_response = json_data.getString("cmd");
			String addqun_response = json_data.getString("result"); // 1是成功
			Datum.setAddQcmd_response(addQcmd_response);
			Datum.setAddqun_response(addqun_response);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断分组小于10
	public boolean selHerd() {
		// count(*) yields one row, so ta is true when the account has fewer than 10 groups. Three
		// stored groups, for example, give coun 4 and a suggested name ending in " 4".
		boolean ta = false;
		String sql = "select count(*) as count from fri_herd where user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account) });
		try {
			while (c.moveToNext()) {
				int count = c.getInt(c.getColumnIndex("count"));
				coun = count + 1;
				if (count < 10) {
					ta = true;
				} else {
					ta = false;
				}
			}

		} finally {
			c.close();
		}
		return ta;
	}

	// 加入表herd中
	public void addHerd(String herdname, String tb) { // 参数是群名，群聊天表名
		// Scans the account's stored group names. Only when none equals herdname is the message
		// table created and the Herd row inserted, so creating the same name twice adds no second
		// row.
		int temp = 0;
		Herd entity = new Herd(account, herdname, tb);
		String sql = "select herd from fri_herd where user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account) });
		try {
			while (c.moveToNext()) {
				String herd = c.getString(c.getColumnIndex("herd"));
				// 判断群名herdname是否已经存在，已经存在的话不添加
				if (herd.equals(herdname)) {
					temp = 1;
				}
			}
		} finally {
			c.close();
		}
		if (temp == 0) { // 不存在此群的情况，创建群聊天表并加入herd表
			// The static TABLENAME is assigned before createTable so that the table gets the name
			// tb; the static keeps that value afterwards.
			GroupMessageDao.TABLENAME = tb;
			GroupMessageDao.createTable(db, true);
			herdDao.insert(entity);
		}
	}

	EditText bianji_name;
	Button bianji_ok;
	Button bianji_no;

	public void fri_talk(View v) {
		// Null means no pick was ever made, so the screen closes. Exactly one pick opens
		// ChatActivity with that friend. Any other array length opens the group-name dialog.
		if (frinames == null) {
			Datum.setRoom(0);
			finish();
		} else if (frinames.length == 1) {
			Datum.setRoom(1);
			Intent intent = new Intent();
			intent.putExtra("fname", frinames[0]);
			intent.putExtra("fid", friids[0]);
			intent.setClass(FuXuanActivity.this, ChatActivity.class);
			startActivity(intent);
			finish();
		} else {
			createDialogBianji();
		}
	}

	public void createDialogBianji() {

		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// Run before the dialog is built, so coun is current for the suggested name and temp fixes
		// whether the 10-group limit allows creation.
		final boolean temp = selHerd();
		ViewGroup menuView = (ViewGroup) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.qun_bianji, null, true);
		LinearLayout linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_btn);
		bianji_name = (EditText) menuView.findViewById(R.id.bianji_name);
		bianji_name.setText(getResources().getString(R.string.qun) + " " + coun);

		bianji_name.setSelection(bianji_name.getText().length());
		bianji_ok = (Button) menuView.findViewById(R.id.bianji_ok);
		bianji_no = (Button) menuView.findViewById(R.id.bianji_no);

		bianji_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] ids = Datum.getQ_ids();
				if (temp) {
					// Spaces become underscores; qname is also embedded in the table name passed
					// to addHerd.
					qname = bianji_name.getText().toString().replaceAll(" ", "_");
					// JSON is assembled by hand; quote escapes each value. The member array starts
					// with the own account, then each selected id, with commas only between ids.
					// For example, ids ["7","9"] give member:[acc,"7","9"] with acc quoted.
					String sendMsgs = "{\"cmd\":\"createQ\"," + "\"id\":" + JSONObject.quote(account) + "," + "\"qun\":" + JSONObject.quote(qname) + "," +
					"\"time\":\"" + TDate.getDate(TDate.getDate()) + "\"," + "\"member\":[" + JSONObject.quote(account) + ",";
					for (int i = 0; i < ids.length; i++) {
						if (i + 1 < ids.length)
							sendMsgs += JSONObject.quote(ids[i]) + ",";
						else
							sendMsgs += JSONObject.quote(ids[i]);
					}
					sendMsgs += "]}" + Datum.getEnd();
					try {
						// Clears the stored result before sending so the delayed check cannot read
						// an earlier attempt's "1"; if no reply arrives, the empty string matches
						// no branch and nothing is shown.
						Datum.setAddqun_response("");
						// Re-registers because the receiver unregisters itself after each reply.
						if (mRec == null) {
							mRec = new MyBroadcastReceiver1();
							registerReceiver(mRec, new IntentFilter("com.zhyg.client.createQ"), Manifest.permission.C2D_MESSAGE, null);
						}
						Utils.send(appUtil,sendMsgs);
						Utils.showMsg(getApplicationContext(),getResources().getString(R.string.sqzfwq));
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								// 3秒后检查创群结果
								if (Datum.getAddQcmd_response() != null) {
									if (Datum.getAddQcmd_response().equals("createQ")) {
										if (Datum.getAddqun_response().equals("1")) {
											String sendMsgs = "{\"cmd\":\"QList\"," + "\"id\":\"" + account + "\"}" + Datum.getEnd();
											Utils.send(appUtil,sendMsgs);
											// The table name joins account and group name; account
											// u1 and group Team_A give q_u1_Team_A.
											addHerd(qname, "q_" + account + "_" + qname);
											Datum.setRoom(3);
											Intent intent = new Intent();
											intent.putExtra("names", frinames);
											intent.putExtra("name", qname);
											intent.setClass(FuXuanActivity.this, QunChatActivity.class);
											startActivity(intent);
											finish();
										} else if (Datum.getAddqun_response().equals("401")) {
											Utils.showMsg(getApplicationContext(),getResources().getString(R.string.fwqcw));

										} else if (Datum.getAddqun_response().equals("409")) {
											Utils.showMsg(getApplicationContext(),getResources().getString(R.string.qmycz));

										} else if (Datum.getAddqun_response().equals("410")) {
											Utils.showMsg(getApplicationContext(),getResources().getString(R.string.slsx));

										} else if (Datum.getAddqun_response().equals("416")) {
											Utils.showMsg(getApplicationContext(),getResources().getString(R.string.gqyjs));

										}
									}
								} else {
									Utils.showMsg(getApplicationContext(),getResources().getString(R.string.fwqljsb));

								}
							}
						};
						Utils.later(FuXuanActivity.this, task, 3000);
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showMsg(getApplicationContext(),getResources().getString(R.string.yfwqljsb));
					}

				} else {
					Utils.showMsg(getApplicationContext(),getResources().getString(R.string.slsx));
				}
				// Runs on both paths, so the dialog also closes after the group-limit message.
				popupWindow.dismiss();
			}
		});
		bianji_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		linearlayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				}
				// Returning true consumes every key on this layout; only the menu key also closes
				// the dialog.
				return true;
			}
		});
		// 创建PopupWindow
		popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// 在中间显示
		View decorView = getWindow().getDecorView();
		// Only on API level 24 the dialog is offset from centre by a sixth of the width and a
		// quarter of the height; a 1080x1920 screen gives offsets of 180 and 480.
		if(Build.VERSION.SDK_INT==24){
            DisplayMetrics metric = new DisplayMetrics();
            FuXuanActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int height = metric.heightPixels;  // 屏幕高度（像素）
            int width = metric.widthPixels;  // 屏幕宽度（像素）
            popupWindow.showAtLocation(decorView, Gravity.CENTER, width / 6, height / 4);
        }else{
        	popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        }
		popupWindow.update();
	}

	public class MyBroadcastReceiver1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing createQ extra makes str null, and the next line then throws. After one
			// reply the receiver unregisters itself and clears mRec, so onDestroy does not
			// unregister it a second time, which would throw IllegalArgumentException.
			str = intent.getStringExtra("createQ");
			str.trim();
			getResult1(str);
			unregisterReceiver(this);
			mRec = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only while the receiver has not already removed itself.
		if (mRec != null) {
			unregisterReceiver(mRec);
		}
	}

	/**
	 * Back button handler: resets the room value to 0 and closes without sending anything.
	 */
	public void fuxuan_back(View v) {
		Datum.setRoom(0);
		finish();
	}
}
