/*
 * Runs the screen that lists pending invitation and notification messages and lets the user accept
 * or refuse them. onCreate opens the local greenDAO database and takes one of two paths. If a
 * "type" extra is present, it forwards that URL to MainActivity.workhandler and closes. Otherwise
 * it lists stored messages and parses the text of a tapped row to pick a popup: joinDialog,
 * addDialog or createDialog. Each popup registers a one-shot receiver, clears the shared Datum
 * reply fields and sends a JSON command through Utils.send, then hands a TimerTask to Utils.later;
 * that task reads whatever the receiver wrote into Datum and deletes the handled message by its
 * date. The popups share popupWindow, ok, no, tv, permission_name and the selection string gnames,
 * so only one popup can be live at a time.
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
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.Friend;
import cn.lorvolix.FriendDao;
import cn.lorvolix.Message;
import cn.lorvolix.MessageDao;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.Utils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the agree layout; the database handles, Datum flags and the three reply
 * receivers live for the whole screen and are released in onDestroy.
 */
public class IsArgeeActivity extends Activity {
	private TextView mFriendName;
	String friname;
	/**
	 * Writable handle opened in onCreate; the raw SQL helpers and the greenDAO DAOs below all go
	 * through this same database.
	 */
	private SQLiteDatabase db;
	private DaoSession daoSession;
	private MessageDao messageDao;
	FriendDao friendDao;
	private DaoMaster daoMaster;
	List<Message> list;
	socketConn appUtil;
	String account;
	String str;
	private ArrayAdapter<String> gadapter;
	List Namelist;
	/**
	 * Friend-group names produced by selG; both the addDialog spinner adapter and
	 * SpinnerSelectedListener1 index into it, so the two stay in the same order.
	 */
	String groupname[];
	Spinner permission_name;
	/**
	 * Single popup slot reused by all three dialog methods; each one dismisses the previous popup
	 * before building a new one, and every button handler closes whatever this field holds at
	 * click time.
	 */
	public PopupWindow popupWindow;
	Button ok;
	Button no;
	/**
	 * Permission labels for the work-group spinner, chosen in onCreate from
	 * Datum.getMap_permission(); SpinnerSelectedListener indexes this array by position.
	 */
	String[] g_names;
	/**
	 * Current spinner selection, written by both spinner listeners and read by the confirm buttons
	 * of addDialog and createDialog.
	 */
	String gnames = "";
	TextView tv;
	Friend friend;
	/**
	 * Kept in fields so listenJoinWG, listenAddF, listenAddQ and onDestroy can unregister the
	 * current instance before replacing or releasing it.
	 */
	private MyBroadcastReceiver mRec;
	private MyBroadcastReceiver1 mRec1;
	private MyBroadcastReceiver2 mRec2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.agree);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 获取可写数据库
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"zhyg.db", null);
		// The DevOpenHelper opens or creates zhyg.db; the DaoMaster, session and DAOs built next
		// all wrap this one db object.
		db = helper.getWritableDatabase();
		// 获取DaoMaster
		daoMaster = new DaoMaster(db);
		// 获取Session
		daoSession = daoMaster.newSession();
		// 获取Dao
		messageDao = daoSession.getMessageDao();
		friendDao = daoSession.getFriendDao();
		// Datum's room value is 5 while this screen is showing; every finish() call in this class
		// is preceded by Datum.setRoom(0).
		Datum.setRoom(5);

		Intent in = getIntent();
		String name = in.getStringExtra("name");
		friname = name;
		// A non-empty "type" extra holds a URL; in that case the screen acts only as a relay and
		// never builds its list.
		String type = in.getStringExtra("type");
		// 通知栏跳转类型 完整信息
		if (type != null && !"".equals(type)) {
			android.os.Message msg = new android.os.Message();
			appUtil = (socketConn) getApplication();
			account = appUtil.getAccount();
			// Appends the login as a query parameter; for example "page?a=1" becomes
			// "page?a=1&U_LoginID=" followed by the account.
			type += "&U_LoginID=" + account;
			Datum.setRoom(0);
			JSONObject taskobj = null;
			try {
				taskobj = new JSONObject();
				taskobj.put("url", type);
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// What code 3 with a {"url": ...} object is the request form MainActivity.workhandler
			// receives; finish() follows immediately, so nothing else in onCreate runs on this
			// path.
			msg.what = 3;
			msg.obj = taskobj;
			MainActivity.workhandler.sendMessage(msg);
			finish();
		} else {
			Namelist = new ArrayList();
			// A lower permission string unlocks more labels: "1" gives four, "2" three, "3" two,
			// and any other value only ptcy. createDialog maps these labels back to codes: jtgly
			// is 1, bgscy 2, bmgly 3, ptcy 4.
			if (Datum.getMap_permission().equals("1")) {
				g_names = new String[] {
						getResources().getString(R.string.ptcy),
						getResources().getString(R.string.bmgly),
						getResources().getString(R.string.bgscy),
						getResources().getString(R.string.jtgly) };
			} else if (Datum.getMap_permission().equals("2")) {
				g_names = new String[] {
						getResources().getString(R.string.ptcy),
						getResources().getString(R.string.bmgly),
						getResources().getString(R.string.bgscy) };
			} else if (Datum.getMap_permission().equals("3")) {
				g_names = new String[] {
						getResources().getString(R.string.ptcy),
						getResources().getString(R.string.bmgly) };
			} else {
				g_names = new String[] { getResources().getString(
						R.string.ptcy) };
			}
			appUtil = (socketConn) getApplication();
			account = appUtil.getAccount();
			ExitApplication.getInstance().addActivity(this);
			// Must run before any addDialog, because that dialog's spinner adapter is built over
			// the groupname array filled here.
			selG();
			// Registers one receiver per reply action, each guarded by the C2D_MESSAGE permission.
			// Each receiver unregisters itself after its first broadcast, so the listen helpers
			// register a fresh one before every send.
			IntentFilter it = new IntentFilter();
			it.addAction("com.zhyg.client.joinWG");
			mRec = new MyBroadcastReceiver();
			this.registerReceiver(mRec, it, Manifest.permission.C2D_MESSAGE, null);
			IntentFilter it1 = new IntentFilter();
			it1.addAction("com.zhyg.client.addF_B");
			mRec1 = new MyBroadcastReceiver1();
			this.registerReceiver(mRec1, it1, Manifest.permission.C2D_MESSAGE, null);
			IntentFilter it2 = new IntentFilter();
			it2.addAction("com.zhyg.client.addQ_B");
			mRec2 = new MyBroadcastReceiver2();
			this.registerReceiver(mRec2, it2, Manifest.permission.C2D_MESSAGE, null);
			mFriendName = (TextView) findViewById(R.id.chat_name);
			mFriendName.setText(name);
			
			// Loads every message in which the account and the fixed id "11111111" appear on
			// either side, newest first.
			list = getMsg(account, "11111111");
			ListView lv = (ListView) findViewById(R.id.xxlistview);
			// The visible columns are time_tv and info_tv only; uri and type ride along in each
			// row map so the click handler can read them back.
			String from[] = { "time_tv", "info_tv" };
			int to[] = { R.id.time_tv, R.id.info_tv };
			ArrayList<Map<String, Object>> arr = new ArrayList<Map<String, Object>>();
			if (list.size() > 0) {
				for (Message entity : list) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("time_tv", entity.getDate());
					map.put("info_tv", entity.getMessage());
					map.put("uri", entity.getIsMsgtype_img());
					map.put("type", entity.getMsgtype());
					arr.add(map);
				}
			}
			SimpleAdapter sa = new SimpleAdapter(this, arr,
					R.layout.rent_agree, from, to);
			lv.setAdapter(sa);
			lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter hands back the HashMap built above for that row, so the four
					// keys read next are always present, though their values may be null.
					HashMap<String, Object> map = (HashMap<String, Object>) parent
							.getItemAtPosition(position);

					String msg = (String) map.get("info_tv");
					String time = (String) map.get("time_tv");
					String type = (String) map.get("type");
					String uri = (String) map.get("uri");
					android.os.Message message = new android.os.Message();
					// 添加好友
					if (type.equals("11")) {
						String name = msg.substring(msg.indexOf("：") + 1,
								msg.lastIndexOf("["));
						String number = msg.substring(msg.indexOf("[") + 1,
								msg.lastIndexOf("]"));
						addDialog(name, number, time);
					}
					// 加入群
					else if (type.equals("12")) {
						String name = msg.substring(msg.indexOf(":") + 1,
								msg.lastIndexOf("邀"));

						String gname = msg.substring(msg.indexOf("入") + 1,
								msg.lastIndexOf("["));
						String number = msg.substring(msg.indexOf("[") + 1,
								msg.lastIndexOf("]"));
						// selQ returns true only when the group id is not yet in fri_herd for this
						// account, so the dialog opens only for groups not yet joined.
						boolean t = selQ(number);
						if (t) {
							joinDialog(name, number, time, gname);
						} else {
							Utils.showMsg(getApplicationContext(),
									getResources().getString(R.string.yzgq));
						}
					}
					// 打开通知链接
					else if (type.equals("9") || type.equals("10")
							|| type.equals("14")) {
						uri = uri + "&U_LoginID=" + account;
						// 查询所有
						QueryBuilder<Message> qb = messageDao.queryBuilder();
						// 删除此条数据
						DeleteQuery<Message> bd = qb.where(
								MessageDao.Properties.Date.eq(time))
								.buildDelete();
						bd.executeDeleteWithoutDetachingEntities();
						Datum.setRoom(0);
						JSONObject taskobj = null;
						try {
							taskobj = new JSONObject();
							taskobj.put("url", uri);
						} catch (JSONException e) {

							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						message.what = 3;
						message.obj = taskobj;
						MainActivity.workhandler.sendMessage(message);
						finish();
					}
					// 加入工作组
					else if (type.equals("13")) {
						String name = msg.split("\\[")[0];
						String number = msg.substring(msg.indexOf("[") + 1,
								msg.lastIndexOf("]"));
						String gname = msg.substring(msg.indexOf("入") + 1,
								msg.lastIndexOf("组"));
						// selGid writes the group id into Datum, and createDialog reads it on the
						// next line; if no row matches, Datum keeps its earlier id.
						selGid(gname);
						createDialog(name, number, gname, time, Datum.getGid());
					}
				}
			});
		}

	}

	// 入群邀请应答
	public void joinDialog(final String name, final String id,
			final String time, String qname) {
		// Shows a yes/no popup for a group invitation. Yes sends addQ_B with isArgee "1" and the
		// group id; no sends isArgee "0" with qid "-1". In both cases the reply is checked later
		// by a TimerTask.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(
				R.layout.agree_permission, null, true);
		LinearLayout linearlayout = (LinearLayout) menuView
				.findViewById(R.id.ll_btn);
		ok = (Button) menuView.findViewById(R.id.ok);
		no = (Button) menuView.findViewById(R.id.no);
		ok.setText(getResources().getString(R.string.y));
		no.setText(getResources().getString(R.string.n));
		ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// toJson turns each value into a string; Datum.getEnd() is appended after the JSON
				// text.
				String sendMsgs = toJson("cmd", "addQ_B", "id", account,
						"name", Datum.getUsername(), "isArgee", "1", "qid", id)
						+ Datum.getEnd();
				try {
					// The order matters: the reply field is cleared first so the task can tell "no
					// reply" from an old one, and the receiver is registered before sending so a
					// fast reply is not missed.
					Datum.setAddGcmd_response(null);
					listenAddQ();
					Utils.send(appUtil, sendMsgs);
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.zzfwfwq));
					// Runs after Utils.later and reads the fields MyBroadcastReceiver2 set through
					// getResult2. A null cmd shows the fwqljsb toast; a cmd other than addQ_B does
					// nothing. On addQ_B, result "1" requests the group list, 401, 409, 410 and
					// 416 show their toasts, and in all addQ_B cases the invitation row is deleted
					// by date.
					final TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (Datum.getAddGcmd_response() != null) {
								if (Datum.getAddGcmd_response()
										.equals("addQ_B")) {
									if (Datum.getAddgroup_response().equals(
											"1")) {
										String sendMsgs = "{\"cmd\":\"QList\",\"id\":\""
												+ account + "\"}" + Datum.getEnd();
										Utils.send(appUtil, sendMsgs);
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.ycl));
									} else if (Datum.getAddgroup_response()
											.equals("401")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.fwqcw));
									} else if (Datum.getAddgroup_response()
											.equals("409")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.qmycz));
									} else if (Datum.getAddgroup_response()
											.equals("410")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.slsx));
									} else if (Datum.getAddgroup_response()
											.equals("416")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.gqyjs));
									}
									QueryBuilder<Message> qb = messageDao
											.queryBuilder();
									DeleteQuery<Message> bd = qb
											.where(MessageDao.Properties.Date
													.eq(time)).buildDelete();
									bd.executeDeleteWithoutDetachingEntities();
								}
							} else {
								Utils.showMsg(
										getApplicationContext(),
										getResources().getString(
												R.string.fwqljsb));
							}

						}
					};
					Utils.later(IsArgeeActivity.this, task, 3000);
				} catch (Exception e1) {
					e1.printStackTrace();
					Utils.showMsg(
							getApplicationContext(),
							getResources().getString(R.string.yfwqljsb));
				}
				// The popup closes whether or not sending succeeded.
				popupWindow.dismiss();
			}
		});
		no.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A refusal carries qid "-1" instead of the group id.
				String sendMsgs = toJson("cmd", "addQ_B", "id", account,
						"name", Datum.getUsername(), "isArgee", "0", "qid", "-1")
						+ Datum.getEnd();
				try {
					Datum.setAddGcmd_response(null);
					listenAddQ();
					Utils.send(appUtil, sendMsgs);
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.zzfwfwq));
					final TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (Datum.getAddGcmd_response() != null) {
								if (Datum.getAddGcmd_response()
										.equals("addQ_B")) {
									// A refusal reply is handled like an acceptance, except that
									// "1" only shows a toast and does not refresh the group list.
									if (Datum.getAddgroup_response().equals(
											"1")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.ycl));
									} else if (Datum.getAddgroup_response()
											.equals("401")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.fwqcw));
									} else if (Datum.getAddgroup_response()
											.equals("409")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.qmycz));
									} else if (Datum.getAddgroup_response()
											.equals("410")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.slsx));
									} else if (Datum.getAddgroup_response()
											.equals("416")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.gqyjs));
									}
									QueryBuilder<Message> qb = messageDao
											.queryBuilder();
									DeleteQuery<Message> bd = qb
											.where(MessageDao.Properties.Date
													.eq(time)).buildDelete();
									bd.executeDeleteWithoutDetachingEntities();
								}
							} else {
								Utils.showMsg(
										getApplicationContext(),
										getResources().getString(
												R.string.fwqljsb));
							}
						}
					};
					Utils.later(IsArgeeActivity.this, task, 3000);
				} catch (Exception e1) {
					e1.printStackTrace();
					Utils.showMsg(
							getApplicationContext(),
							getResources().getString(R.string.yfwqljsb));

				}
				popupWindow.dismiss();
			}
		});

		// The Menu key closes the popup; the listener returns true for every key, so all key
		// events reaching this layout are consumed.
		linearlayout.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				}
				return true;
			}

		});

		// The popup is focusable; a new instance replaces the field each time, which is why the
		// earlier popup was dismissed first.
		popupWindow = new PopupWindow(menuView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		View contentPanel = getWindow().getDecorView();

		// On API level 24 only, the popup is offset 50 pixels right and a third of the screen
		// height down; a screen 1920 pixels high gives a y offset of 640. Other levels centre it
		// with no offset.
		if (android.os.Build.VERSION.SDK_INT == 24) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int height = metric.heightPixels;
			popupWindow.showAtLocation(contentPanel, Gravity.CENTER, 50,
					height / 3);
		} else {
			popupWindow.showAtLocation(contentPanel, Gravity.CENTER, 0, 0);
		}
		popupWindow.update();
	}

	// 查询好友的所有分组
	public void selG() {
		// Rebuilds the list from scratch each call, so repeated calls do not duplicate entries.
		Namelist.clear();
		String sql = "select _group from fri_group where user_id='" + account
				+ "'";
		Cursor c = db.rawQuery(sql, null);
		boolean t;
		int temp = 0;
		try {
			while (c.moveToNext()) {
				String _group = c.getString(c.getColumnIndex("_group"));
				if (_group.equals(getResources().getString(R.string.wfzhy))) {
					t = true;
				} else {
					t = false;
				}
				if (t) {
					Namelist.add(getResources().getString(R.string.wfzhy));
				} else {
					Namelist.add(_group);
				}
				temp = 1;
			}
		} finally {
			c.close();
		}
		// When the account has no group rows, the single wfzhy entry is used, so groupname is
		// never empty and the spinner always has a choice.
		if (temp == 0) {
			Namelist.add(getResources().getString(R.string.wfzhy));
		}
		groupname = new String[Namelist.size()];
		for (int i = 0; i < Namelist.size(); i++) {
			groupname[i] = Namelist.get(i).toString();
		}
	}

	// 查询好友分组的id
	public void selGroup(String name) {
		// When several rows match, the last one read sets Datum's group id; when none match, the
		// previous id is left in place.
		String sql = "select groupid from fri_group where user_id=? and _group=?";
		Cursor c = db.rawQuery(sql,
				new String[] { String.valueOf(account), String.valueOf(name) });
		try {
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("groupid"));
				Datum.setGroupid(id);
			}
		} finally {
			c.close();
		}
	}

	// 加好友应答
	public void addDialog(final String name, final String id, final String time) {
		// Two-stage popup for a friend request. The first yes reveals the group spinner and turns
		// the buttons into confirm and cancel; the first no sends a refusal at once. A
		// second-stage cancel closes the popup without sending anything.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(
				R.layout.agree_permission, null, true);
		LinearLayout linearlayout = (LinearLayout) menuView
				.findViewById(R.id.ll_btn);
		no = (Button) menuView.findViewById(R.id.no);
		ok = (Button) menuView.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.y));
		no.setText(getResources().getString(R.string.n));
		tv = (TextView) menuView.findViewById(R.id.tv);
		permission_name = (Spinner) menuView.findViewById(R.id.permission_name);
		tv.setVisibility(View.GONE);
		permission_name.setVisibility(View.GONE);
		// Built over groupname from selG; the spinner stays hidden until the first yes.
		gadapter = new ArrayAdapter(this, R.drawable.simple_spinner_item,
				groupname);
		gadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		permission_name.setAdapter(gadapter);
		permission_name.setOnItemSelectedListener(new SpinnerSelectedListener1());
		ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Instead of sending, the first yes swaps in new click listeners on the same
				// buttons, so the next click on them runs the second stage.
				tv.setVisibility(View.VISIBLE);
				tv.setText(getResources().getString(R.string.xzhyfz));
				permission_name.setVisibility(View.VISIBLE);
				ok.setText(getResources().getString(R.string.qd));
				no.setText(getResources().getString(R.string.qx));
				ok.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// selF returns false, after showing its own toast, when the friend id
						// already exists; in that case nothing is sent and the popup just closes.
						boolean t = selF(name, id);
						// 判断好友是否存在
						if (t) {
							// Looks up the id of the chosen group, then forces "0" for the wfzhy
							// entry, which may have no row in fri_group; this order lets the
							// override win.
							selGroup(gnames);
							if (gnames.equals(getResources().getString(
									R.string.wfzhy))) {
								Datum.setGroupid("0");
							}
							String sendMsgs = toJson("cmd", "addF_B", "id",
									account, "frid", id, "friname", name,
									"isArgee", "1", "groupid",
									Datum.getGroupid(), "groupname", gnames)
									+ Datum.getEnd();
							try {
								Datum.setAddGcmd_response(null);
								listenAddF();
								Utils.send(appUtil, sendMsgs);
								Utils.showMsg(getApplicationContext(),
										getResources().getString(
												R.string.zzfwfwq));
								final TimerTask task = new TimerTask() {
									@Override
									public void run() {
										// Reads the fields MyBroadcastReceiver1 set. On result "1"
										// the friend is stored locally through addFriend and the
										// friend list is requested again; 401 and 407 show toasts.
										// Any addF_B reply deletes the request row by date.
										if (Datum.getAddGcmd_response() != null) {
											if (Datum.getAddGcmd_response()
													.equals("addF_B")) {
												if (Datum
														.getAddgroup_response()
														.equals("1")) {
													addFriend(id, name, gnames);
													String sendMsgs = "{\"cmd\":\"FList\",\"id\":\""
															+ account + "\"}" + Datum.getEnd();
													Utils.send(appUtil, sendMsgs);
													Utils.showMsg(
																	getApplicationContext(),
																	getResources()
																			.getString(
																					R.string.ycl));
												} else if (Datum
														.getAddgroup_response()
														.equals("401")) {
													Utils.showMsg(
																	getApplicationContext(),
																	getResources()
																			.getString(
																					R.string.fwqcw));
												} else if (Datum
														.getAddgroup_response()
														.equals("407")) {
													Utils.showMsg(
																	getApplicationContext(),
																	getResources()
																			.getString(R.string.hyycz));
												}
												QueryBuilder<Message> qb = messageDao
														.queryBuilder();
												DeleteQuery<Message> bd = qb
														.where(MessageDao.Properties.Date
																.eq(time))
														.buildDelete();
												bd.executeDeleteWithoutDetachingEntities();
											}
										} else {
											Utils.showMsg(
													getApplicationContext(),
													getResources()
															.getString(
																	R.string.fwqljsb));
										}
									}
								};
								Utils.later(IsArgeeActivity.this, task, 3000);
							} catch (Exception e1) {
								e1.printStackTrace();
								Utils.showMsg(
										getApplicationContext(),
										getResources().getString(
												R.string.yfwqljsb));
							}
						}
						popupWindow.dismiss();
					}
				});

				no.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			}
		});

		no.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// A refusal sends "-1" for both the group id and the group name.
				String sendMsgs = toJson("cmd", "addF_B", "id", account,
						"frid", id, "friname", name, "isArgee", "0",
						"groupid", "-1", "groupname", "-1") + Datum.getEnd();
				try {
					Datum.setAddGcmd_response(null);
					listenAddF();
					Utils.send(appUtil, sendMsgs);
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.zzfwfwq));
					final TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (Datum.getAddGcmd_response() != null) {
								if (Datum.getAddGcmd_response().equals("addF_B")) {
									if (Datum.getAddgroup_response().equals("1")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.ycl));
									} else if (Datum.getAddgroup_response()
											.equals("401")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.fwqcw));
									} else if (Datum.getAddgroup_response()
											.equals("407")) {
										Utils.showMsg(
												getApplicationContext(),
												getResources().getString(
														R.string.hyycz));
									}
									QueryBuilder<Message> qb = messageDao
											.queryBuilder();
									DeleteQuery<Message> bd = qb
											.where(MessageDao.Properties.Date
													.eq(time)).buildDelete();
									bd.executeDeleteWithoutDetachingEntities();
								}
							} else {
								Utils.showMsg(
										getApplicationContext(),
										getResources().getString(
												R.string.fwqljsb));
							}

						}
					};
					Utils.later(IsArgeeActivity.this, task, 3000);
				} catch (Exception e1) {
					e1.printStackTrace();
					Utils.showMsg(
							getApplicationContext(),
							getResources().getString(R.string.yfwqljsb));

				}
				popupWindow.dismiss();
			}
		});

		linearlayout.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				}
				return true;
			}

		});

		popupWindow = new PopupWindow(menuView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		View contentPanel = getWindow().getDecorView();
		if (android.os.Build.VERSION.SDK_INT == 24) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int height = metric.heightPixels;
			popupWindow.showAtLocation(contentPanel, Gravity.CENTER, 50,
					height / 3);
		} else {
			popupWindow.showAtLocation(contentPanel, Gravity.CENTER, 0, 0);
		}
		popupWindow.update();
	}

	// 添加好友
	public void addFriend(String id, String name, String group) {
		// Inserts the friend row only if its id is not already among this account's friend_id
		// values. For a duplicate, it shows the hyycz toast and inserts nothing.
		Friend friend = new Friend(account, id, name, group);
		Cursor c = db
				.rawQuery(
						"SELECT user_id,friend_id from friend where user_id='"
								+ account + "'", null);
		try {
			if (c == null) {
				friendDao.insert(friend);
			} else {
				int biaozhi = 0;
				while (c.moveToNext()) {
					String friend_id = c.getString(c.getColumnIndex("friend_id"));
					if (id.equals(friend_id)) {
						Utils.showMsg(
								getApplicationContext(),
								getResources().getString(
										R.string.hyycz));
						biaozhi = 1;
						break;
					}
				}
				if (biaozhi == 0) {
					friendDao.insert(friend);
				}
			}
		} finally {
			c.close();
		}
	}

	// 查群列表 如果存在则是已加 不存在则是未加返回true false
	public boolean selQ(String id) {
		// Returns true when id is absent from this account's herd_id values. With stored ids 7 and
		// 88, selQ("88") returns false and selQ("5") returns true.
		String sql = "select herd_id from fri_herd where user_id='" + account
				+ "'";
		Cursor c = db.rawQuery(sql, null);
		boolean t = true;
		try {
			while (c.moveToNext()) {

				String herd_id = c.getString(c.getColumnIndex("herd_id"));

				if (herd_id.equals(id)) {
					t = false;
					break;
				}
			}
		} finally {
			c.close();
		}
		return t;
	}

	// 查询好友是否存在不存存在返回true 否则false
	public boolean selF(String n, String m) {
		// Counts friend rows with this friend_id for any user_id. A count of 0 returns true; any
		// other count shows the hyycz toast and returns false.
		String sql = "select count(*) as count from friend where friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(m) });
		boolean t = true;
		try {
			if (c == null) {
				t = true;
			} else {
				while (c.moveToNext()) {
					int count = c.getInt(c.getColumnIndex("count"));
					if (count == 0) {
						t = true;
					} else {
						t = false;
						Utils.showMsg(getApplicationContext(),
								getResources().getString(R.string.hyycz));
					}
				}
			}
		} finally {
			c.close();
		}
		return t;
	}

	// 查询工作组id
	public void selGid(String name) {
		// Only rows with isMember '0' qualify. When several match, the last Gid read is kept in
		// Datum; when none match, Datum's earlier Gid is left unchanged.
		String sql = "select Gid from work_group where gname=? and isMember='0'";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(name) });
		try {
			while (c.moveToNext()) {
				int gid = c.getInt(c.getColumnIndex("Gid"));
				Datum.setGid(gid);
			}
		} finally {
			c.close();
		}
	}

	// 按键值对顺序生成JSON文本
	private static String toJson(Object... pairs) {
		// Reads the arguments as key/value pairs; a trailing key without a value is dropped.
		// Values pass through String.valueOf, so toJson("a", 1, "b") yields {"a":"1"} and a null
		// value becomes the text "null".
		JSONObject obj = new JSONObject();
		try {
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				obj.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	// 查询管理组id
	public void selMGid(String name) {
		// Same lookup as selGid but against manage_group; the result also goes into Datum's Gid.
		String sql = "select Gid from manage_group where gname=? and isMember='0'";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(name) });
		try {
			while (c.moveToNext()) {
				int gid = c.getInt(c.getColumnIndex("Gid"));
				Datum.setGid(gid);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Each receiver reads the extra named after its action, passes it to its getResult method,
	 * then unregisters itself, so it handles exactly one broadcast per registration.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("joinWG");
			str.trim();
			getResult(str);
			IsArgeeActivity.this.unregisterReceiver(this);
		}
	}

	public class MyBroadcastReceiver1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("addF_B");
			str.trim();
			getResult1(str);
			IsArgeeActivity.this.unregisterReceiver(this);
		}
	}

	public class MyBroadcastReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("addQ_B");
			str.trim();
			getResult2(str);
			IsArgeeActivity.this.unregisterReceiver(this);
		}
	}

	/**
	 * Same pattern for the joinMG extra, feeding getResult3.
	 */
	public class MyBroadcastReceiver3 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("joinMG");
			str.trim();
			getResult3(str);
			IsArgeeActivity.this.unregisterReceiver(this);
		}
	}

	// 解析应答结果
	private void getResult(String result) {
		try {
			JSONObject json_data = new JSONObject(result);
			String sendmsgcmd_response = json_data.getString("cmd");
			result = json_data.getString("result");
			Datum.setAddGcmd_response(sendmsgcmd_response);
			Datum.setAddgroup_response(result);
		} catch (JSONException e) {

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parsing as getResult, used for addF_B replies.
	 */
	private void getResult1(String result) {
		try {
			JSONObject json_data = new JSONObject(result);
			String sendmsgcmd_response = json_data.getString("cmd");
			result = json_data.getString("result");
			Datum.setAddGcmd_response(sendmsgcmd_response);
			Datum.setAddgroup_response(result);
		} catch (JSONException e) {

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parsing as getResult, used for addQ_B replies.
	 */
	private void getResult2(String result) {
		try {
			JSONObject json_data = new JSONObject(result);
			String sendmsgcmd_response = json_data.getString("cmd");
			result = json_data.getString("result");
			Datum.setAddGcmd_response(sendmsgcmd_response);
			Datum.setAddgroup_response(result);
		} catch (JSONException e) {

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parsing as getResult, used for joinMG replies.
	 */
	private void getResult3(String result) {
		try {
			JSONObject json_data = new JSONObject(result);
			String sendmsgcmd_response = json_data.getString("cmd");
			result = json_data.getString("result");
			Datum.setAddGcmd_response(sendmsgcmd_response);
			Datum.setAddgroup_response(result);
		} catch (JSONException e) {

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void createDialog(final String name, final String id,
			final String gname, final String time, final int gid) {
		// Two-stage popup for a work-group invitation. The first yes reveals the permission
		// spinner; the confirm button then sends joinWG with the group id and a permission code.
		// The first no sends a refusal; a second-stage cancel only closes the popup.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(
				R.layout.agree_permission, null, true);
		LinearLayout linearlayout = (LinearLayout) menuView
				.findViewById(R.id.ll_btn);
		ok = (Button) menuView.findViewById(R.id.ok);
		no = (Button) menuView.findViewById(R.id.no);
		ok.setText(getResources().getString(R.string.y));
		no.setText(getResources().getString(R.string.n));
		tv = (TextView) menuView.findViewById(R.id.tv);
		permission_name = (Spinner) menuView.findViewById(R.id.permission_name);
		tv.setVisibility(View.GONE);
		permission_name.setVisibility(View.GONE);
		// Built over g_names, so the choices offered depend on the permission level read in
		// onCreate.
		gadapter = new ArrayAdapter(this, R.drawable.simple_spinner_item,
				g_names);
		gadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		permission_name.setAdapter(gadapter);
		permission_name.setOnItemSelectedListener(new SpinnerSelectedListener());
		ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				tv.setVisibility(View.VISIBLE);
				permission_name.setVisibility(View.VISIBLE);
				ok.setText(getResources().getString(R.string.qd));
				no.setText(getResources().getString(R.string.qx));
				ok.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// p is left as "" when gnames matches none of the four labels, for example
						// when it still holds a friend-group name chosen in addDialog.
						String p = "";
						// 判断权限
						if (gnames.equals(getResources().getString(R.string.jtgly))) {
							p = "1";
						} else if (gnames.equals(getResources().getString(
								R.string.bgscy))) {
							p = "2";
						} else if (gnames.equals(getResources().getString(
								R.string.bmgly))) {
							p = "3";
						} else if (gnames.equals(getResources().getString(R.string.ptcy))) {
							p = "4";
						}
						// The gid passed in from onCreate is sent as a string, next to the
						// inviter's id and name.
						String sendMsgs = toJson("cmd", "joinWG", "id",
								account, "gid", String.valueOf(gid), "uid",
								id, "uname", name, "isArgee", "1",
								"permission", p)
								+ Datum.getEnd();
						try {
							Datum.setAddGcmd_response(null);
							listenJoinWG();
							Utils.send(appUtil, sendMsgs);
							Utils.showMsg(getApplicationContext(),
									getResources().getString(R.string.zzfwfwq));
							final TimerTask task = new TimerTask() {
								@Override
								public void run() {
									// Reads the fields MyBroadcastReceiver set. On a joinWG reply,
									// result "1", 401 and 415 show their toasts and the invitation
									// row is deleted by date; a null cmd shows the fwqljsb toast.
									if (Datum.getAddGcmd_response() != null) {
										if (Datum.getAddGcmd_response().equals(
												"joinWG")) {
											if (Datum.getAddgroup_response()
													.equals("1")) {
												Utils.showMsg(
														getApplicationContext(),
														getResources()
																.getString(
																		R.string.ycl));
											} else if (Datum
													.getAddgroup_response()
													.equals("401")) {
												Utils.showMsg(
														getApplicationContext(),
														getResources()
																.getString(
																		R.string.fwqcw));
											} else if (Datum
													.getAddgroup_response()
													.equals("415")) {
												Utils.showMsg(
														getApplicationContext(),
														getResources()
																.getString(
																		R.string.cyycz));
											}
											QueryBuilder<Message> qb = messageDao
													.queryBuilder();
											DeleteQuery<Message> bd = qb
													.where(MessageDao.Properties.Date
															.eq(time))
													.buildDelete();
											bd.executeDeleteWithoutDetachingEntities();
										}
									} else {
										Utils.showMsg(
												getApplicationContext(),
												getResources().getString(
														R.string.fwqljsb));
									}
								}
							};
							Utils.later(IsArgeeActivity.this, task, 3000);
						} catch (Exception e1) {
							e1.printStackTrace();
							Utils.showMsg(
									getApplicationContext(),
									getResources().getString(
											R.string.yfwqljsb));
						}
						popupWindow.dismiss();
					}
				});

				no.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			}
		});

		no.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The refusal carries permission "-1" and no gid key.
				String sendMsgs = toJson("cmd", "joinWG", "id", account,
						"uid", id, "uname", name, "isArgee", "0",
						"permission", "-1") + Datum.getEnd();
				try {
					Datum.setAddGcmd_response(null);
					listenJoinWG();
					Utils.send(appUtil, sendMsgs);
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.zzfwfwq));
					final TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (Datum.getAddGcmd_response() != null) {
								if (Datum.getAddGcmd_response().equals("joinWG")) {
									if (Datum.getAddgroup_response().equals("1")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.ycl));
									} else if (Datum.getAddgroup_response()
											.equals("401")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.fwqcw));
									} else if (Datum.getAddgroup_response()
											.equals("415")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(
														R.string.cyycz));
									}
									QueryBuilder<Message> qb = messageDao
											.queryBuilder();
									DeleteQuery<Message> bd = qb
											.where(MessageDao.Properties.Date
													.eq(time)).buildDelete();
									bd.executeDeleteWithoutDetachingEntities();
								}
							} else {
								Utils.showMsg(
										getApplicationContext(),
										getResources().getString(
												R.string.fwqljsb));
							}
						}
					};
					Utils.later(IsArgeeActivity.this, task, 3000);
				} catch (Exception e1) {
					e1.printStackTrace();
					Utils.showMsg(
							getApplicationContext(),
							getResources().getString(R.string.yfwqljsb));

				}
				popupWindow.dismiss();
			}
		});

		linearlayout.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				}
				return true;
			}

		});

		popupWindow = new PopupWindow(menuView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		View contentPanel = getWindow().getDecorView();

		if (android.os.Build.VERSION.SDK_INT == 24) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int height = metric.heightPixels;
			popupWindow.showAtLocation(contentPanel, Gravity.CENTER, 50,
					height / 3);
		} else {
			popupWindow.showAtLocation(contentPanel, Gravity.CENTER, 0, 0);
		}

		popupWindow.update();
	}

	/**
	 * Handles clicks by view id; only btn_back does anything, resetting the room flag before
	 * closing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Datum.setRoom(0);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化聊天信息
	 */
	public List<Message> getMsg(String fid, String uid) {
		// Both ids are matched against both columns, so messages in either direction are returned,
		// newest first by the date text. Rows whose text contains "_voice_" are shown with the
		// yyxx label instead of their content.
		List<Message> list = new ArrayList<Message>();
		list.clear();
		Cursor c = db
				.rawQuery(
						"select fromUser,date,message,isComMeg,isMsgtype_img,Msgtype from message where (fromUser='"
								+ fid
								+ "' or toUser='"
								+ fid
								+ "') and (fromUser='"
								+ uid
								+ "' or toUser='"
								+ uid
								+ "') ORDER BY date DESC ", null);
		try {
			while (c.moveToNext()) {
				String fromUser = c.getString(c.getColumnIndex("fromUser"));
				String date = c.getString(c.getColumnIndex("date"));
				String message = c.getString(c.getColumnIndex("message"));
				int isComMeg = c.getInt(c.getColumnIndex("isComMeg"));
				String isMsgtype_img = c.getString(c
						.getColumnIndex("isMsgtype_img"));
				String isMsgtype = c.getString(c.getColumnIndex("Msgtype"));
				// The sender and receiver fields of each entry are set by whether the row came
				// from fid.
				if (fromUser.equals(fid)) {
					if (message.indexOf("_voice_") >= 0) {
						Message entity = new Message("me", Datum.getUname(),
								date, getResources().getString(R.string.yyxx),
								isComMeg, 0, isMsgtype_img, isMsgtype);
						list.add(entity);
					} else {
						Message entity = new Message("me", Datum.getUname(),
								date, message, isComMeg, 0, isMsgtype_img,
								isMsgtype);
						list.add(entity);
					}
				} else {
					if (message.indexOf("_voice_") >= 0) {
						Message entity = new Message("me", Datum.getUname(),
								date, getResources().getString(R.string.yyxx),
								isComMeg, 0, isMsgtype_img, isMsgtype);
						list.add(entity);
					} else {
						Message entity = new Message(Datum.getUname(), "me",
								date, message, isComMeg, 0, isMsgtype_img,
								isMsgtype);
						list.add(entity);
					}
				}
				// Marks every message between the two ids with isReadmsg '0'. This sits inside the
				// loop, so it runs once per row and not at all when there are no rows;
				// Datum.setTemp(0) behaves the same way.
				db.execSQL("update message set isReadmsg='0' where (fromUser='"
						+ fid + "' or toUser='" + fid
						+ "') and (fromUser='" + uid + "' or toUser='" + uid
						+ "')");
				Datum.setTemp(0);
			}
		} finally {
			c.close();
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so the Activity's default key
		// handling never runs here. The Back key is handled by resetting the room flag and
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Datum.setRoom(0);
			this.finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// A receiver may already have unregistered itself after its one broadcast, so each
		// unregister call goes through the quiet helper.
		unregisterQuietly(mRec);
		unregisterQuietly(mRec1);
		unregisterQuietly(mRec2);
		super.onDestroy();
	}

	/**
	 * Unregistering a receiver that is no longer registered throws IllegalArgumentException; it is
	 * swallowed here so onDestroy and the listen helpers can call this without checking first.
	 */
	private void unregisterQuietly(BroadcastReceiver r) {
		if (r != null) {
			try {
				unregisterReceiver(r);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * Swaps in a fresh joinWG receiver so exactly one is live; it must run before Utils.send so
	 * the reply broadcast has a listener.
	 */
	private void listenJoinWG() {
		unregisterQuietly(mRec);
		mRec = new MyBroadcastReceiver();
		registerReceiver(mRec, new IntentFilter("com.zhyg.client.joinWG"), Manifest.permission.C2D_MESSAGE, null);
	}

	/**
	 * Same swap for the addF_B reply receiver used by addDialog.
	 */
	private void listenAddF() {
		unregisterQuietly(mRec1);
		mRec1 = new MyBroadcastReceiver1();
		registerReceiver(mRec1, new IntentFilter("com.zhyg.client.addF_B"), Manifest.permission.C2D_MESSAGE, null);
	}

	/**
	 * Same swap for the addQ_B reply receiver used by joinDialog.
	 */
	private void listenAddQ() {
		unregisterQuietly(mRec2);
		mRec2 = new MyBroadcastReceiver2();
		registerReceiver(mRec2, new IntentFilter("com.zhyg.client.addQ_B"), Manifest.permission.C2D_MESSAGE, null);
	}

	/**
	 * Same exit path as the back button: reset the room flag, then finish.
	 */
	public void chat_back(View v) {
		Datum.setRoom(0);
		this.finish();

	}

	/**
	 * Maps a spinner position in createDialog to its g_names label; the positions match because
	 * the adapter was built from the same array.
	 */
	class SpinnerSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			gnames = g_names[position];
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Maps a spinner position in addDialog to its groupname entry; it writes the same gnames field
	 * as SpinnerSelectedListener.
	 */
	class SpinnerSelectedListener1 implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			gnames = groupname[position];
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
