/*
 * Shows one group, whose name and id come from the launching intent, and lets the user open its
 * chat, rename it, delete it, or create a new group or work group. Each action first reads the
 * local SQLite tables (work_group, friend, fri_group, other_group) to choose a branch and check
 * permission. It then sends a JSON command through Utils.send and schedules a TimerTask 3000 ms
 * later. That task reads the reply which one of six self-unregistering broadcast receivers has
 * parsed into the static Datum fields, and on success updates local tables and asks for a fresh
 * list. sel must run before talk, bianji and del, because it sets temp and the Datum group fields
 * they branch on.
 */
package com.veltatec;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.Group;
import cn.lorvolix.GroupDao;
import cn.lorvolix.OtherGroups;
import cn.lorvolix.OtherGroupsDao;
import cn.lorvolix.WorkGroup;
import cn.lorvolix.WorkGroupDao;
import cn.lorvolix.ZuMessageDao;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.Utils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChange extends Activity {
	/**
	 * account is read from the application object in onCreate and filters every query and fills
	 * every outgoing command. str holds the latest raw broadcast payload, overwritten by whichever
	 * receiver fires.
	 */
	String account, str;
	socketConn appUtil;
	/**
	 * Set only by sel. true selects the work_group branch in talk, bianji and del, and false
	 * selects the friend-group branch.
	 */
	boolean temp = false;
	private SQLiteDatabase db;
	private DaoSession daoSession;
	private DaoMaster daoMaster;
	private ZuMessageDao zumessageDao;
	private OtherGroupsDao othergroupsDao;
	private GroupDao groupDao;
	private WorkGroupDao workgroupDao;
	Button add_g, add_wg,bianji_ok,bianji_no;
	EditText add_name,bianji_name;
	/**
	 * WGnamelist is rebuilt by selW_G and copied into names, which backs the spinner adapter in
	 * createDialogAddW_G.
	 */
	List w_mlist, WGnamelist;
	// 下拉框中显示的工作组名称
	String[] names;
	/**
	 * Spinner choice copied from names by SpinnerSelectedListener and read by selWG when the
	 * work-group dialog is confirmed. It stays the empty string until the spinner reports a
	 * selection.
	 */
	String name = "";
	/**
	 * count is only ever incremented, by selF and selM, so talk reads it as "at least one match so
	 * far". tt is only ever assigned 1, by add or selGP, and the add_wg button requires it.
	 */
	int count = 0, tt = 0;
	/**
	 * Copied from the "groupname" and "groupid" intent extras. group_id also seeds Datum's Herd_id
	 * and, through sel, Datum's Gid.
	 */
	private String group_name,group_id;
	Dialog dialogAdd;
	private ArrayAdapter<String> adapter;
	private Spinner grankname;
	/**
	 * One popup is shared by createDialog, createDialogBianji, changeDialogBianji and
	 * createDialogAdd. Each dismisses the previous one before building its own.
	 */
	public PopupWindow popupWindow;
	Button add_ok,add_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_change);
		// Keeps the keyboard hidden when the screen opens. Popups that contain text fields bring
		// it up only when tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 通过DaoMaster的内部类DevOpenHelper得到一个SQLiteOpenHelper对象。
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "zhyg.db",null);
		// Every DAO and raw query in this activity uses this single writable handle to "zhyg.db".
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		groupDao = daoSession.getGroupDao();
		workgroupDao = daoSession.getWorkGroupDao();
		othergroupsDao = daoSession.getOtherGroupsDao();
	
		// The application object must be a socketConn. It supplies the account and is the
		// connection passed to every Utils.send call.
		appUtil = (socketConn) getApplication();
		account = appUtil.getAccount();
		
		// Room is 5 while this screen is open. The exits set it to 0, or to 2 just before the chat
		// screen starts.
		Datum.setRoom(5);
		ExitApplication.getInstance().addActivity(this);
		Intent getGroup_data = getIntent();
		group_name=getGroup_data.getStringExtra("groupname");
		group_id=getGroup_data.getStringExtra("groupid");
		// Herd_id mirrors group_id. The friend-group delete and rename paths read Herd_id rather
		// than the field.
		Datum.setHerd_id(group_id);
		
		
		// Created here so selW_G can clear and refill WGnamelist at any later point.
		WGnamelist = new ArrayList();
		w_mlist = new ArrayList();

		// 注册广播接收器1
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.zhyg.client.addgroup");
		MyBroadcastReceiver1 receiver1 = new MyBroadcastReceiver1();
		// The C2D_MESSAGE permission argument limits delivery to senders that hold that
		// permission. Each action name matches the extra key its receiver reads.
		this.registerReceiver(receiver1, filter1, Manifest.permission.C2D_MESSAGE, null);

		// 注册广播接收器2
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.zhyg.client.changeGroup");
		MyBroadcastReceiver2 receiver2 = new MyBroadcastReceiver2();
		// This receiver and receiver 4 both write the same Datum change fields. The rename tasks
		// tell the two replies apart by the cmd value.
		this.registerReceiver(receiver2, filter2, Manifest.permission.C2D_MESSAGE, null);

		// 注册广播接收器3
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("com.zhyg.client.removegroup");
		MyBroadcastReceiver3 receiver3 = new MyBroadcastReceiver3();
		// This receiver and receiver 5 share the Datum delete fields. del's tasks expect cmd
		// "delG" or "delW_G".
		this.registerReceiver(receiver3, filter3, Manifest.permission.C2D_MESSAGE, null);
		
		// 注册广播接收器4
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("com.zhyg.client.changeW_G");
		MyBroadcastReceiver4 receiver4 = new MyBroadcastReceiver4();
		// Replies to the work-group rename sent by changeDialogBianji.
		this.registerReceiver(receiver4, filter4, Manifest.permission.C2D_MESSAGE, null);
		
		// 注册广播接收器5
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("com.zhyg.client.delW_G");
		MyBroadcastReceiver5 receiver5 = new MyBroadcastReceiver5();
		// Replies to the work-group delete sent by del.
		this.registerReceiver(receiver5, filter5, Manifest.permission.C2D_MESSAGE, null);
		
		// 注册广播接收器6
		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("com.zhyg.client.addW_G");
		MyBroadcastReceiver6 receiver6 = new MyBroadcastReceiver6();
		// Replies to the work-group creation sent by createDialogAddW_G, stored in the same add
		// fields as receiver 1.
		this.registerReceiver(receiver6, filter6, Manifest.permission.C2D_MESSAGE, null);
	}

	// 第一个广播接收器
	public class MyBroadcastReceiver1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the "addgroup" reply. The parsed result is read later by the addG timer task
			// in createDialogAdd.
			str = intent.getStringExtra("addgroup");
			str.trim();
			getResult1(str);

			// Because the receiver removes itself after one delivery, each instance of this screen
			// handles at most one reply of this kind.
			unregisterReceiver(this);
			// activity通过这一句取消广播的注册,如果没有这一句,再次进入页面会引起重复注册after onDestroy()
		}
	}

	// 第二个广播接收器
	public class MyBroadcastReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the "changeGroup" reply that createDialogBianji's task waits for.
			str = intent.getStringExtra("changeGroup");
			str.trim();
			getResult2(str);

			unregisterReceiver(this);
			// activity通过这一句取消广播的注册,如果没有这一句,再次进入页面会引起重复注册after onDestroy()
		}
	}

	// 第三个广播接收器
	public class MyBroadcastReceiver3 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the "removegroup" reply that the friend-group task in del waits for.
			str = intent.getStringExtra("removegroup");
			str.trim();
			getResult3(str);

			unregisterReceiver(this);
			// activity通过这一句取消广播的注册,如果没有这一句,再次进入页面会引起重复注册after onDestroy()
		}
	}
	
	// 第四个广播接收器
	public class MyBroadcastReceiver4 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the "changeW_G" reply that changeDialogBianji's task waits for.
			str = intent.getStringExtra("changeW_G");
			str.trim();
			getResult4(str);

			unregisterReceiver(this);
			// activity通过这一句取消广播的注册,如果没有这一句,再次进入页面会引起重复注册after onDestroy()
		}
	}
	// 第五个广播接收器
		public class MyBroadcastReceiver5 extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Handles the "delW_G" reply that the work-group task in del waits for.
				str = intent.getStringExtra("delW_G");
				str.trim();
				getResult5(str);

				unregisterReceiver(this);
				// activity通过这一句取消广播的注册,如果没有这一句,再次进入页面会引起重复注册after onDestroy()
			}
		}

	// 第六个广播接收器
	public class MyBroadcastReceiver6 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the "addW_G" reply that createDialogAddW_G's task waits for.
			str = intent.getStringExtra("addW_G");
			str.trim();
			getResult6(str);

			unregisterReceiver(this);
			// activity通过这一句取消广播的注册,如果没有这一句,再次进入页面会引起重复注册after onDestroy()
		}
	}

	// 获取返回值
	private void getResult1(String str) {

		// Expects a JSON object with string fields "cmd" and "result", both stored in Datum. For
		// example, {"cmd":"addG","result":"1"} leads the addG task to its success branch. If
		// parsing throws a JSONException, nothing is stored and the earlier values remain for the
		// task to see.
		try {
			JSONObject json_data = new JSONObject(str);
			String addGcmd_response = json_data.getString("cmd");
			String addgroup_response = json_data.getString("result");
			Datum.setAddGcmd_response(addGcmd_response);
			Datum.setAddgroup_response(addgroup_response);

		} catch (JSONException e) {

		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取返回值
		private void getResult2(String str) {

			// For example, {"cmd":"changeG","result":"413"} makes the rename task show the zmct
			// message, and "401" shows fwqcw.
			try {
				JSONObject json_data = new JSONObject(str);
				String changeGcmd_response = json_data.getString("cmd");
				String changeG_response = json_data.getString("result");
				Datum.setChangeGcmd_response(changeGcmd_response);
				Datum.setChangeG_response(changeG_response);
			} catch (JSONException e) {

			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 获取返回值
		private void getResult3(String str) {

			// Writes the same delete slots as getResult5. The task that runs later checks cmd to
			// know which delete the reply belongs to.
			try {
				JSONObject json_data = new JSONObject(str);
				String delGcmd_response = json_data.getString("cmd");
				String delgroup_response = json_data.getString("result");
				Datum.setDelGcmd_response(delGcmd_response);
				Datum.setDelgroup_response(delgroup_response);
			} catch (JSONException e) {

			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 获取返回值
				private void getResult4(String str) {

					// Same parsing as getResult2. The changeW_G task accepts the result only when
					// cmd is "changeW_G".
					try {
						JSONObject json_data = new JSONObject(str);
						String changeGcmd_response = json_data.getString("cmd");
						String changeG_response = json_data.getString("result");
						Datum.setChangeGcmd_response(changeGcmd_response);
						Datum.setChangeG_response(changeG_response);
					} catch (JSONException e) {

					} catch (ParseException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 获取返回值
				private void getResult5(String str) {

					// Same parsing as getResult3. The work-group branch of del accepts it only
					// when cmd is "delW_G".
					try {
						JSONObject json_data = new JSONObject(str);
						String delGcmd_response = json_data.getString("cmd");
						String delgroup_response = json_data.getString("result");
						Datum.setDelGcmd_response(delGcmd_response);
						Datum.setDelgroup_response(delgroup_response);
					} catch (JSONException e) {

					} catch (ParseException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 获取返回值
				private void getResult6(String str) {

					// Same parsing as getResult1. The createDialogAddW_G task accepts it only when
					// cmd is "addW_G".
					try {
						JSONObject json_data = new JSONObject(str);
						String addGcmd_response = json_data.getString("cmd");
						String addgroup_response = json_data.getString("result");
						Datum.setAddGcmd_response(addGcmd_response);
						Datum.setAddgroup_response(addgroup_response);
					} catch (JSONException e) {

					} catch (ParseException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	// 进入聊天室
	public void talk(View v) {
		// sel runs first so temp and Datum's Gid, G_f_id, Grank and IsMember describe this group
		// before any check below.
		sel(group_name);
		if (temp) {
			// A row with G_f_id -1 and Grank 1 needs permission "1" or "2" from selP(account), or
			// the account 88888888. Any other work-group row goes through the selM membership
			// count and then selG.
			if (Datum.getG_f_id() == -1 && Datum.getGrank() == 1) {
				//判断是否有权限进入聊天室
				if (selP(account)||account.equals("88888888")) {
					// The static TABLENAME is assigned before createTable, so the DAO addresses
					// "wz_<account>_<group_id>". The true flag is greenDAO's if-not-exists switch,
					// so entering an existing chat keeps its messages.
					zumessageDao = daoSession.getZuMessageDao();
					ZuMessageDao.TABLENAME = "wz_" + account + "_" + group_id;
					ZuMessageDao.createTable(db, true);
					// Records the chat in other_group once per user and group id. The id passed is
					// Datum's Gid, which sel parsed from group_id, so "12" becomes 12 and then
					// "12" again.
					addOtherGroup(account, group_name, Datum.getGid()+"");
					// Room 2 is set just before the chat screen starts. Every other exit path sets
					// 0.
					Datum.setRoom(2);
					Intent intent = new Intent();
					intent.putExtra("name", group_name);
					intent.putExtra("tablename", "wz_" + account + "_"
							+ group_id);
					intent.setClass(GroupChange.this, ZuChatActivity.class);
					startActivity(intent);
				}else {
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.mqx));
				}
				
			} else {
				// Afterwards count is above zero when at least one work_group row of this account
				// has g_f_id equal to Gid and isMember "1".
				selM(group_name,Datum.getGid(),Datum.getIsMember());
				if (count > 0) {
					// selG then grants access on a matching own-membership row, or on a map
					// permission of "1" or "2".
					if (selG(account, group_name)) {
						zumessageDao = daoSession.getZuMessageDao();
						ZuMessageDao.TABLENAME = "wz_" + account + "_" + group_id;
						ZuMessageDao.createTable(db, true);
						addOtherGroup(account, group_name, Datum.getGid()+"");
						Datum.setRoom(2);
						Intent intent = new Intent();
						intent.putExtra("name", group_name);
						intent.putExtra("tablename", "wz_" + account + "_"
								+ group_id);
						intent.setClass(GroupChange.this, ZuChatActivity.class);
						startActivity(intent);
					}else{
						Utils.showMsg(getApplicationContext(), getResources()
								.getString(R.string.mqx));
					}

				} else {
					// The message is the wcy text, then the numeric Gid, then the gs text.
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.wcy)
							+ Datum.getGid()
							+ getResources().getString(R.string.gs));
				}
			}
		} else {
			// Friend-group branch: access needs at least one friend row whose _group equals the
			// group name, and the chat table uses the "z_" prefix instead of "wz_".
			selF(group_name,account);
			if (count > 0) {
				ZuMessageDao.TABLENAME = "z_" + account + "_" + group_id;
				ZuMessageDao.createTable(db, true);
				Datum.setRoom(2);
				Intent intent = new Intent();
				intent.putExtra("name", group_name);
				intent.putExtra("tablename", "z_" + account + "_" + group_id);
				intent.setClass(GroupChange.this, ZuChatActivity.class);
				startActivity(intent);
				GroupChange.this.finish();
			} else {
				Utils.showMsg(getApplicationContext(), getResources()
						.getString(R.string.mcy));
			}
		}
		// Every path through talk ends the activity, including the denial messages.
		GroupChange.this.finish();
	}

	/**
	 * The lookup and the stored table name use the field group_id, while the entity's group id
	 * comes from the groupid argument.
	 */
	private void addOtherGroup(String id, String groupname, String groupid) {
		int temp = 0;
		OtherGroups group = new OtherGroups(id, groupname, groupid, "wz_" + id + "_" + group_id);
		String str = "select _group from other_group where user_id=? and groupid=?";
		Cursor c = db.rawQuery(str, new String[] { String.valueOf(id), String.valueOf(group_id) });
		try {
		// 已存在记录则不再插入
		if (c.moveToNext()) {
			c.getString(c
					.getColumnIndex("_group"));
			temp = 1;
		}
		if (temp == 0) {
			othergroupsDao.insert(group);
		}}finally{
			// The cursor closes in finally, even if the insert throws.
			c.close();
		}
	}

	// 读取群
	public boolean selG(String id, String name) {
		// Returns true once any row passes, and later rows never reset it. With no rows at all the
		// result is false, even when the map permission is "1" or "2".
		boolean t = false;
		// Requiring userid and member_id to both equal id restricts the scan to the user's own
		// membership rows.
		String sql = "select g_f_id from work_group where userid='" + id
				+ "' and member_id='" + id + "'";
		Cursor c = db.rawQuery(sql, null);
		try {
		while (c.moveToNext()) {
			int g_f_id = c.getInt(c
					.getColumnIndex("g_f_id"));
			if (g_f_id == Datum.getGid()||Datum.getMap_permission().equals("1")||Datum.getMap_permission().equals("2")) {
				t = true;
			}
		}}finally{
			c.close();
		}
		return t;
	}

	// 读取友
	public void selF(String name, String id) {
		// Rows are filtered by the account field, and name is compared in Java with equals, so
		// case and spacing must match exactly.
		String sql = "select _group from friend where user_id='" + account + "'";
		Cursor c = db.rawQuery(sql, null);
		try {
		while (c.moveToNext()) {
			String _group = c.getString(c
					.getColumnIndex("_group"));
			if (_group.equals(name)) {
				// Each match adds one, and the field is not cleared here, so repeated calls keep
				// adding to earlier totals.
				count++;
			}
		}}finally{
			c.close();
		}
	}
	// 编辑
	public void bianji(View v){
		// Work-group names are edited through changeDialogBianji, which sends changeW_G. Friend
		// groups use createDialogBianji, which sends changeG, except the group named by
		// R.string.wfzhy, which is refused.
		sel(group_name);
		if(temp){
			if(selP(account,group_name)){
				changeDialogBianji();
				
			}else{
				Utils.showMsg(getApplicationContext(), getResources()
						.getString(R.string.mqx));
			}
		}else{
			if(group_name.equals(getResources().getString(R.string.wfzhy))){
				Utils.showMsg(getApplicationContext(), getResources()
						.getString(R.string.mqx));
			}else{
				createDialogBianji();
			}
			
		}
	}
	/**
	 * True when any of the user's own rows with isMember "1" has permission "1" or "2". No rows
	 * gives false.
	 */
	public boolean selP(String id){
		boolean t = false;
		String sql = "select permission from work_group where userid='" + id
				+ "' and member_id='" + id + "' and isMember='1'";
		Cursor c = db.rawQuery(sql, null);
		try {
		while (c.moveToNext()) {
			String p = c.getString(c
					.getColumnIndex("permission"));
			if(p.equals("1")||p.equals("2")){
				t=true;
			}
		}}finally{
			c.close();
		}
		return t;
	}
	/**
	 * True when some own member row has permission "1", or "3" together with g_f_id equal to
	 * Datum's Gid, or when id is 88888888 and at least one row exists. For example, a row with
	 * permission "3" and g_f_id 7 passes when Gid is 7 and fails when Gid is 8.
	 */
	public boolean selP(String id,String name){
		boolean t = false;
		String sql = "select permission,g_f_id from work_group where userid='" + id
				+ "' and member_id='" + id + "' and isMember='1'";
		Cursor c = db.rawQuery(sql, null);
		try {
		while (c.moveToNext()) {
			String p = c.getString(c
					.getColumnIndex("permission"));
			int g_f_id=c.getInt(c
					.getColumnIndex("g_f_id"));
			if(p.equals("1")||(p.equals("3")&&g_f_id==Datum.getGid())||id.equals("88888888")){
				t=true;
			}
		}}finally{
			c.close();
		}
		return t;
	}
	
	/**
	 * With g_f_id -1 the result is always true. Otherwise it is false exactly when some row whose
	 * g_f_id column equals gid has isMember "0". For example, a group with G_f_id 2 and one such
	 * row under it cannot be deleted and gets the jzsc message.
	 */
	public boolean selGM(String id,String name,int gid,int g_f_id) {
		boolean t = true;
		String sql = "select isMember from work_group where userid='" + id
				+ "' and g_f_id='" + gid + "'";
		Cursor c = db.rawQuery(sql, null);
		try {
		while (c.moveToNext()) {
			if (c.getString(c
					.getColumnIndex("isMember")).equals("0")&&g_f_id!=-1) {
				t=false;
			}else{
				if(g_f_id==-1){
					t=true;
				}
			}
		}}finally{
			c.close();
		}
		return t;
	}
	/**
	 * Counts the account's rows under gid that have isMember "1", adding to the shared count field
	 * that talk tests.
	 */
	public void selM(String name,int gid,String ismember) {
		String sql = "select isMember from work_group where userid='" + account
				+ "' and g_f_id='" + gid + "'";
		Cursor c = db.rawQuery(sql, null);
		try {
		while (c.moveToNext()) {
			if (c.getString(c
					.getColumnIndex("isMember")).equals("1")) {
				count++;
			}
		}}finally{
			c.close();
		}
	}

	// 读取组
	public void sel(String name) {
		// temp is cleared first, so a lookup that finds no row leaves it false even after an
		// earlier match.
		temp = false;
		String sql = "select g_f_id,grank,isMember from work_group where userid=? and gname=? and Gid=?";
		// Parameterised on account, name and group_id, so all three must match one work_group row.
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(name), String.valueOf(group_id) });
		try {
		while (c.moveToNext()) {
			int g_f_id=c.getInt(c.getColumnIndex("g_f_id"));
			int grank=c.getInt(c.getColumnIndex("grank"));
			String isMember=c.getString(c.getColumnIndex("isMember"));
			temp=true;
			// Reached only when a row exists. When no row matches, the Datum fields keep whatever
			// values an earlier call left.
			Datum.setGid(Integer.parseInt(group_id));
			Datum.setG_f_id(g_f_id);
			Datum.setGrank(grank);
			Datum.setIsMember(isMember);
		}}finally{
			c.close();
		}
	}
	/**
	 * The account 88888888 skips the permission query. tt, once 1, stays 1 for this screen's
	 * lifetime.
	 */
	public void add(View v) {
		if(account.equals("88888888")){
			tt = 1;
		}else{
			selGP(account);
		}
		createDialog();
	}
	// 判断是否有添加工作组的权限
	public void selGP(String id) {

		// Any member row of id with permission "1" enables adding work groups. The query does not
		// filter on userid.
		String sql = "select permission from work_group where isMember='1' and member_id='" + id
				+ "'";
		Cursor c = db.rawQuery(sql, null);
		try {
		while (c.moveToNext()) {
			if (c.getString(c
					.getColumnIndex("permission")).equals("1")) {
				tt=1;
			}
		}}finally{
			c.close();
		}
	}
	/**
	 * Shows a popup with two choices: a new work group, which is gated by tt, or a new group,
	 * which has no gate. The confirm and cancel buttons of the shared layout are hidden here.
	 */
	public void createDialog() {
		// 一些关闭popupWindow的逻辑
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// 获取自定义布局文件的视图
		ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.create_wgroup,null, true);
		LinearLayout linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_btn);
		add_wg = (Button) menuView.findViewById(R.id.add_wg);
		add_g = (Button) menuView.findViewById(R.id.add_g);
		add_ok=(Button) menuView.findViewById(R.id.add_ok);
		add_no=(Button) menuView.findViewById(R.id.add_no);
		add_ok.setVisibility(View.GONE);
		add_no.setVisibility(View.GONE);
		add_wg.setVisibility(View.VISIBLE);
		add_g.setVisibility(View.VISIBLE);
		add_wg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selP(account,null);
				if (tt == 1) {
					// selW_G must come before createDialogAddW_G, because the dialog's adapter is
					// built from the names array it fills.
					selW_G();
					popupWindow.dismiss();
					createDialogAddW_G();
					dialogAdd.show();
				} else {
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.mqx));
				}
				// Room returns to 0 whether or not permission was granted.
				Datum.setRoom(0);
			}
		});
		add_g.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before createDialogAdd builds a new one into the same
				// field.
				popupWindow.dismiss();
				createDialogAdd();
				Datum.setRoom(0);
			}
		});
		// 退出popupWindow
		linearlayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		// 使其聚集
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置显示隐藏动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// 用作显示位置的父视图
		View decorView = getWindow().getDecorView();
		// 这里是位置显示方式,在屏幕的中间
		if (android.os.Build.VERSION.SDK_INT == 24) {
			// Only on API level 24 is the popup offset from the centre, by a sixth of the screen
			// width and a quarter of the height. A 1080x1920 screen gives offsets of 180 and 480.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;
			int screenWidth = dm.widthPixels;
			popupWindow.showAtLocation(decorView, Gravity.CENTER, screenWidth / 6, screenHeight / 4);
		} else {
			popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
		}
		// Applies the settings above to the popup that is already showing.
		popupWindow.update();
	}

	//读取所有用户所在的工作组
	public void selW_G() {
		// Collects names of the account's rows with isMember "0", and notes whether any row's Gid
		// string equals group_id.
		WGnamelist.clear();
		String sql = "select gname,isMember,Gid from work_group where userid='" + account + "'";
		boolean bl=false;
		Cursor c = db.rawQuery(sql, null);
		try {
		while (c.moveToNext()) {
			String gname = c.getString(c.getColumnIndex("gname"));
			String isMember = c.getString(c.getColumnIndex("isMember"));
			String Gid = c.getString(c.getColumnIndex("Gid"));
			if (isMember.equals("0")) {
				WGnamelist.add(gname);
			}
			if (Gid.equals(group_id)) {
				bl = true;
			}
		}
			// Takes the current group's name out of the collected names, so it can be added back
			// at the front.
			for (int i = 0; i < WGnamelist.size(); i++) {
				if (WGnamelist.get(i).toString().equals(group_name)) {
					WGnamelist.remove(i);
				}
			}
			// Only the account 88888888 gets the R.string.dj entry. selWG treats that entry as a
			// request for a top-level work group.
			if (account.equals("88888888")) {
				WGnamelist.add(getResources().getString(R.string.dj));
			}
			if (bl == true) {
				// For example, rows A and B with isMember "0" plus the current group C give the
				// list [A, B], then [C, A, B], so names is {C, A, B}.
				WGnamelist.add(0, group_name);// 当前组排在第一个 (下面的 names[0]), 其余可选的组随后
			}
			// names is sized to the final list and holds the same entries in the same order.
			names = new String[WGnamelist.size()];
			if(bl==true){
				for(int i = 0; i < WGnamelist.size(); i++){
					if(i==0){
						names[i]=group_name;
					}else{
						names[i]=WGnamelist.get(i).toString();
					}
				}
			}else{
				for (int i = 0; i < WGnamelist.size(); i++) {
					names[i] = WGnamelist.get(i).toString();
				}
			}
		}finally{
			// The list work runs inside the try, so the cursor closes even if it throws.
			c.close();
		}
	}
	 
	
	//删除组
	public void del(View v) {
		// sel decides the branch. The work-group branch needs both selGM and selP(account,
		// group_name) to pass.
		sel(group_name);
		// 删除群
		if (temp) {
			// 判断是否有权限删除群
			if (selGM(account, group_name,Datum.getGid(),Datum.getG_f_id())) {
				if(selP(account,group_name)){
					// Title_name is fixed before sending, so the delayed task drops the matching
					// "wz_" chat table.
					Datum.setTitle_name("wz_" + account + "_" + Datum.getGid());
					// For example, account "u1", Gid 5 and G_f_id -1 produce
					// {"cmd":"delW_G","id":"u1","gid":"5","g_f_id":"-1"}, followed by whatever
					// Datum.getEnd() returns.
					String sendMsgs = "{\"cmd\":" + "\"delW_G\"," + "\"id\":" + "\""
							+ account + "\"," + "\"gid\":" + "\"" + Datum.getGid() + "\","
							+ "\"g_f_id\":" + "\"" + Datum.getG_f_id() + "\"}" + Datum.getEnd();
					try {
						Utils.send(appUtil, sendMsgs);
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								// A null cmd means no delete reply has been stored, and that shows
								// fwqcw. A stored cmd of another kind is ignored without a
								// message.
								if (Datum.getDelGcmd_response() != null) {
									if (Datum.getDelGcmd_response().equals("delW_G")) {
										if (Datum.getDelgroup_response().equals("1")) {
											// The deleted group's children move up to its parent.
											// For Gid 5 with G_f_id 2 and Grank 2, every row of
											// this account with g_f_id 5 gets g_f_id 2 and grank
											// 2.
											db.execSQL("update work_group set g_f_id='" + Datum.getG_f_id() + "',grank='" + Datum.getGrank() + "' where userid='" + account + "' and g_f_id='" + Datum.getGid() + "'");
											// Asks the server for the work-group list again after
											// the local rows change.
											String sendMsgs = "{\"cmd\":" + "\"GList\"," + "\"id\":" + "\""+ account+ "\"}" + Datum.getEnd();
											Utils.send(appUtil, sendMsgs);
											QueryBuilder<WorkGroup> qb = workgroupDao.queryBuilder();
											// Removes the deleted group's own work_group rows,
											// matched by Gid alone.
											DeleteQuery<WorkGroup> bd = qb.where(WorkGroupDao.Properties.Gid.eq(Datum.getGid())).buildDelete();
											bd.executeDeleteWithoutDetachingEntities();
											String sql = "select groupid from other_group where user_id='" +account + "'";
											Cursor c = db.rawQuery(sql, null);
											try {
												while(c.moveToNext()){
													String groupid=c.getString(c.getColumnIndex("groupid"));
													if(groupid.equals(Datum.getGid()+"")){
														QueryBuilder<OtherGroups> qb1 = othergroupsDao.queryBuilder();
														// The other_group delete is keyed only by groupid,
														// so it removes that group's rows for every user id.
														DeleteQuery<OtherGroups> bd1 = qb1.where(OtherGroupsDao.Properties.groupid.eq(Datum.getGid())).buildDelete();
														bd1.executeDeleteWithoutDetachingEntities();
													}
												}
											} finally {
												c.close();
											}
											Utils.showMsg(getApplicationContext(), getResources().getString(R.string.sccg));
											//删除此表
											ZuMessageDao.dropTable1(db, true, Datum.getTitle_name());
										} else if (Datum.getDelgroup_response().equals("401")) {
											Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
										}
									}
								} else {
									Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
								}
							}
						};
						// The task runs 3000 ms later, after finish has already been called, and
						// uses the db, DAOs and appUtil this instance still holds.
						Utils.later(GroupChange.this, task, 3000);
						// Cur is set to 1 on each path that sends a command and closes the screen,
						// and also on cancel.
						Datum.setCur(1);
						finish();
					} catch (Exception e) {

						e.printStackTrace();
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
					}
				}else{
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.mqx));
				}
			} else {
				Utils.showMsg(getApplicationContext(), getResources().getString(R.string.jzsc));
			}
		} else {
			// For friend groups the chat table is "z_<account>_<Herd_id>".
			Datum.setTitle_name("z_" + account + "_"+ Datum.getHerd_id() );
			// 删除组
			// 判断是否有权限删除组
			if (group_name.equals(getResources().getString(R.string.wfzhy))) {
				Utils.showMsg(getApplicationContext(), getResources().getString(R.string.mqx));
			} else {
				// For example, {"cmd":"delG","id":"u1","group":"12"}, where "12" is the Herd_id
				// taken from the intent.
				String sendMsgs = "{\"cmd\":" + "\"delG\"," + "\"id\":" + "\""
						+ account + "\"," + "\"group\":" + "\"" + Datum.getHerd_id() + "\"}" + Datum.getEnd();
				try {
					Utils.send(appUtil, sendMsgs);
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (Datum.getDelGcmd_response() != null) {
								if (Datum.getDelGcmd_response().equals("delG")) {
									if (Datum.getDelgroup_response().equals("1")) {
										// Removes the fri_group entry, then the other_group entry,
										// for Herd_id, and then drops the "z_" chat table.
										String sql = "select groupid from fri_group where user_id='"+account+"'";
										Cursor c = db.rawQuery(sql, null);
										try{
										while(c.moveToNext()){
											String groupid=c.getString(c.getColumnIndex("groupid"));
											if(groupid.equals(Datum.getHerd_id())){
												QueryBuilder<Group> qb = groupDao.queryBuilder();
												DeleteQuery<Group> bd = qb.where(GroupDao.Properties.groupid.eq(Datum.getHerd_id())).buildDelete();
												bd.executeDeleteWithoutDetachingEntities();
											}
										}} finally {
											c.close();
										}
										String sql1 = "select groupid from other_group where user_id='"+account+"'";
										Cursor c1 = db.rawQuery(sql1, null);
										try{
										while(c1.moveToNext()){
											String groupid=c1.getString(c1.getColumnIndex("groupid"));
											if(groupid.equals(Datum.getHerd_id())){
												QueryBuilder<OtherGroups> qb = othergroupsDao.queryBuilder();
												DeleteQuery<OtherGroups> bd = qb.where(OtherGroupsDao.Properties.groupid.eq(Datum.getHerd_id())).buildDelete();
												bd.executeDeleteWithoutDetachingEntities();
											}
										}
										} finally {
											c1.close();
										}
										Utils.showMsg(getApplicationContext(), getResources().getString(R.string.scyd));
										// 删除此表
										Datum.setTitle_name("z_" + account + "_"+ Datum.getHerd_id() );
										ZuMessageDao.dropTable1(db, true, Datum.getTitle_name());
										// Asks for the friend list again once local cleanup is
										// done.
										String sendMsgs = "{\"cmd\":" + "\"FList\","+ "\"id\":" + "\"" + account + "\"}" + Datum.getEnd();
										Utils.send(appUtil, sendMsgs);
									} else if (Datum.getDelgroup_response().equals("401")) {
										Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
									}
								}
							} else {
								// With no reply stored, this branch shows fwqljsb, while the
								// work-group branch shows fwqcw.
								Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqljsb));
							}
						}
					};
					Utils.later(GroupChange.this, task, 3000);
					Datum.setCur(1);
					finish();
				} catch (Exception e) {

					e.printStackTrace();
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
				}
			}
		}
	}


	/**
	 * Edits a friend group's name. The field starts with the current name and the cursor at its
	 * end.
	 */
	public void createDialogBianji() {
		// 一些关闭popupWindow的逻辑
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// 获取自定义布局文件的视图
		ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_bianji,null, true);
		LinearLayout linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_btn);
		bianji_name = (EditText)menuView.findViewById(R.id.bianji_name);
		bianji_name.setText(group_name);
		bianji_name.setSelection(bianji_name.getText().length());
		bianji_ok = (Button) menuView.findViewById(R.id.bianji_ok);
		bianji_no = (Button) menuView.findViewById(R.id.bianji_no);
		bianji_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, {"cmd":"changeG","id":"u1","group":"12","newGroup":"Team"}. The new
				// name is read from the field again when the task runs.
				String sendMsgs = "{\"cmd\":"+ "\"changeG\"," + "\"id\":" + "\""+ account + "\","
									+ "\"group\":" + "\""+ Datum.getHerd_id() + "\","
									+ "\"newGroup\":" + "\""+ bianji_name.getText().toString() + "\"}" + Datum.getEnd();
				try {
					Utils.send(appUtil, sendMsgs);
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (Datum.getChangeGcmd_response() != null) {
								if (Datum.getChangeGcmd_response().equals("changeG")) {
									// On success the local name changes in fri_group, then
									// other_group, then friend.
									if (Datum.getChangeG_response().equals("1")) {
										String sendMsgs = "{\"cmd\":"+ "\"FList\"," + "\"id\":" + "\""+ account + "\"}" + Datum.getEnd();
										Utils.send(appUtil, sendMsgs);
										Utils.showMsg(getApplicationContext(),
												getResources().getString(R.string.cmmcg));

										// 改变本地数据库中的组名
										updateG(account, bianji_name.getText().toString());

										updateO_G(account, bianji_name.getText().toString());

										// friend rows are matched on the old group_name, which
										// this screen still holds.
										updateF(account, group_name, bianji_name.getText().toString());
									} else if (Datum.getChangeG_response().equals("401")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(R.string.fwqcw));
									} else if (Datum.getChangeG_response().equals("413")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(R.string.zmct));
									}
								}
							} else {
								Utils.showMsg(getApplicationContext(),
										getResources().getString(R.string.fwqljsb));
							}
						}
					};
					Utils.later(GroupChange.this, task, 3000);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showMsg(getApplicationContext(),
							getResources().getString(R.string.yfwqljsb));
				}
				// The screen closes straight after scheduling. The task still reads bianji_name
				// through the reference the activity keeps.
				popupWindow.dismiss();
				Datum.setRoom(0);
				Datum.setCur(1);
				finish();
			}
		});
		// Cancel closes both the popup and the screen.
		bianji_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				GroupChange.this.finish();
				Datum.setCur(1);
				Datum.setRoom(0);
			}
		});

		// 退出popupWindow
		linearlayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 使其聚集
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置显示隐藏动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// 用作显示位置的父视图
		View decorView = getWindow().getDecorView();
		// 这里是位置显示方式,在屏幕的中间
		if (android.os.Build.VERSION.SDK_INT == 24) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;
			int screenWidth = dm.widthPixels;
			popupWindow.showAtLocation(decorView, Gravity.CENTER,
					screenWidth / 6, screenHeight / 4);
		} else {
			popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
		}
		popupWindow.update();
	}
	/**
	 * Work-group version of the rename popup. It sends changeW_G with Datum's Gid instead of the
	 * Herd_id.
	 */
	public void changeDialogBianji(){
		// 一些关闭popupWindow的逻辑
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// 获取自定义布局文件的视图
		ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_bianji,null, true);
		LinearLayout linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_btn);
		bianji_name = (EditText)menuView.findViewById(R.id.bianji_name);
		bianji_name.setText(group_name);
		bianji_name.setSelection(bianji_name.getText().length());
		bianji_ok = (Button) menuView.findViewById(R.id.bianji_ok);
		bianji_no = (Button) menuView.findViewById(R.id.bianji_no);
		bianji_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendMsgs = "{\"cmd\":"+ "\"changeW_G\"," + "\"id\":" + "\""+ account + "\","
									+ "\"gid\":" + "\""+ Datum.getGid() + "\","
									+ "\"gname\":" + "\""+ bianji_name.getText().toString() + "\"}" + Datum.getEnd();
				try {
					Utils.send(appUtil, sendMsgs);
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (Datum.getChangeGcmd_response() != null) {
								if (Datum.getChangeGcmd_response().equals("changeW_G")) {
									if (Datum.getChangeG_response().equals("1")) {
										String sendMsgs = "{\"cmd\":"+ "\"GList\"," + "\"id\":" + "\""+ account + "\"}" + Datum.getEnd();
										Utils.send(appUtil, sendMsgs);
										Utils.showMsg(getApplicationContext(),getResources().getString(R.string.cmmcg));
										// Renames the work_group row by Gid and the other_group
										// entry whose table name is "wz_<account>_<Gid>".
										db.execSQL("update work_group set gname=? where userid=? and Gid=?", new Object[] { bianji_name.getText().toString(), account, String.valueOf(Datum.getGid()) });
										db.execSQL("update other_group set _group=? where groupid=? and tablename=?", new Object[] { bianji_name.getText().toString(), String.valueOf(Datum.getGid()), "wz_" + account + "_" + Datum.getGid() });
									} else if (Datum.getChangeG_response().equals("401")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(R.string.fwqcw));
									} else if (Datum.getChangeG_response().equals("413")) {
										Utils.showMsg(getApplicationContext(),
												getResources().getString(R.string.zmct));
									}
								}
							} else {
								Utils.showMsg(getApplicationContext(),
										getResources().getString(R.string.yfwqljsb));
							}
						}
					};
					Utils.later(GroupChange.this, task, 3000);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showMsg(getApplicationContext(),
							getResources().getString(R.string.yfwqljsb));
				}
				// Clearing the cmd right after sending means that, if no reply arrives within 3000
				// ms, the task sees "" rather than null and shows nothing.
				Datum.setChangeGcmd_response("");
				popupWindow.dismiss();
				Datum.setRoom(0);
				Datum.setCur(1);
				finish();
			}
		});
		bianji_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				GroupChange.this.finish();
				Datum.setRoom(0);
				Datum.setCur(1);
			}
		});

		// 退出popupWindow
		linearlayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 使其聚集
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置显示隐藏动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// 用作显示位置的父视图
		View decorView = getWindow().getDecorView();
		// 这里是位置显示方式,在屏幕的中间
		if (android.os.Build.VERSION.SDK_INT == 24) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;
			int screenWidth = dm.widthPixels;
			popupWindow.showAtLocation(decorView, Gravity.CENTER,
					screenWidth / 6, screenHeight / 4);
		} else {
			popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
		}
		popupWindow.update();
	}
	// 新建
	public void createDialogAdd() {
		// 一些关闭popupWindow的逻辑
		if (popupWindow != null) {
			popupWindow.dismiss();
		} 
		// 获取自定义布局文件的视图
		ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_add,null, true);
		LinearLayout linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_btn);	
		add_name = (EditText) menuView.findViewById(R.id.add_name);
		add_ok=(Button) menuView.findViewById(R.id.add_ok);
		add_no=(Button) menuView.findViewById(R.id.add_no);
		add_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!add_name.getText().toString().equals("")){
					// For example, {"cmd":"addG","id":"u1","group":"Team"}.
					String sendMsgs = "{\"cmd\":" + "\"addG\"," + "\"id\":"
							+ "\"" + account + "\"," + "\"group\":" + "\""
							+ add_name.getText().toString() + "\"}" + Datum.getEnd();
					try {
						Utils.send(appUtil, sendMsgs);
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								if (Datum.getAddGcmd_response() != null) {
									if (Datum.getAddGcmd_response().equals("addG")) {
										// On success the list is refreshed and addGroup stores the
										// name in fri_group, unless the account already has that
										// name.
										if (Datum.getAddgroup_response().equals("1")) {
											Utils.showMsg(getApplicationContext(),
													getResources().getString(R.string.tjcg));
											String sendMsgs = "{\"cmd\":"+ "\"FList\","+ "\"id\":" + "\"" + account + "\"}" + Datum.getEnd();
											Utils.send(appUtil, sendMsgs);
											// 存进fri_group表中
											addGroup(account, add_name.getText().toString());
											// 组的消息表 (z_/wz_<账号>_<组号>) 在 talk 打开聊天时建立: 此时还不知道新组的组号
											zumessageDao = daoSession.getZuMessageDao();
										} else if (Datum.getAddgroup_response().equals("401")) {
											Utils.showMsg(getApplicationContext(),
													getResources().getString(R.string.fwqcw));
										} else if (Datum.getAddgroup_response().equals("413")) {
											Utils.showMsg(getApplicationContext(),
													getResources().getString(R.string.zmct));
										}
									}
								} else {
									Utils.showMsg(getApplicationContext(),
											getResources().getString(R.string.yfwqljsb));
								}
							}
						};
						Utils.later(GroupChange.this, task, 3000);
					} catch (Exception e) {

						e.printStackTrace();
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
					}
					// Popup and screen close whether the send succeeded or threw.
					popupWindow.dismiss();
					Datum.setRoom(0);
					Datum.setCur(1);
					finish();
				}else{
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.notnull));	
				}
			}
		});
		add_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				GroupChange.this.finish();
				Datum.setRoom(0);
				Datum.setCur(1);
			}
		});

		// 退出popupWindow
		linearlayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 使其聚集
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置显示隐藏动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// 用作显示位置的父视图
		View decorView = getWindow().getDecorView();
		// 这里是位置显示方式,在屏幕的中间
		if (android.os.Build.VERSION.SDK_INT == 24) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;
			int screenWidth = dm.widthPixels;
			popupWindow.showAtLocation(decorView, Gravity.CENTER,
					screenWidth / 6, screenHeight / 4);
		} else {
			popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
		}	
		popupWindow.update();
	}
	// 新建
	public void createDialogAddW_G() {
		// Uses a Dialog rather than the shared popup. The add_wg handler shows it after this
		// method returns.
		View viewBianji = getLayoutInflater().inflate(R.layout.addworkgroup, null);
		dialogAdd = new Dialog(GroupChange.this, R.style.toumingdialog);
		dialogAdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAdd.setContentView(viewBianji);
		grankname = (Spinner) viewBianji.findViewById(R.id.grank_name);
		add_name = (EditText) viewBianji.findViewById(R.id.add_name);
		// names must already be filled by selW_G, since the adapter is built over that array.
		adapter = new ArrayAdapter<String>(GroupChange.this,
				R.drawable.simple_spinner_item, names);
		// 下拉时的选项样
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 填充数据
		grankname.setAdapter(adapter);
		grankname.setOnItemSelectedListener(new SpinnerSelectedListener());
		grankname.setVisibility(View.VISIBLE);
		add_ok = (Button) viewBianji.findViewById(R.id.add_ok);
		add_no = (Button) viewBianji.findViewById(R.id.add_no);
		add_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (add_name.getText().toString().equals("")) {
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.notnull));
				} else {
					// selWG(name) sets Datum's Gid and Grank to describe the new group's place. A
					// false result shows djjd and sends nothing.
					if (selWG(name)) {
						// The account 88888888 creating a top-level group sends root_id "root".
						// Otherwise selGrank supplies the numeric Root_id.
						if (account.equals("88888888")&& Datum.getGrank() == 1&& Datum.getGid() == -1) {
							String sendMsgs = "{\"cmd\":" + "\"addW_G\","+ "\"id\":" + "\""+ account + "\","+ "\"gname\":" + "\""+ add_name.getText().toString()+ "\","+ "\"grank\":" + "\""+ Datum.getGrank() + "\","+ "\"g_f_id\":" + "\""+ Datum.getGid() + "\","+ "\"isEnd\":" + "\"1\"," + "\"isMember\":"+ "\"0\"," + "\"root_id\":" + "\"root\"}"+ Datum.getEnd();
							try {
								Utils.send(appUtil, sendMsgs);
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showMsg(
										getApplicationContext(),
										getResources().getString(
												R.string.yfwqljsb));
							}
						} else {
							selGrank(account);
							// For example, parent A with Gid 5 and grank 2 leads selWG to set Gid
							// 5 and Grank 3. The command then carries
							// "grank":"3","g_f_id":"5","isEnd":"1","isMember":"0".
							String sendMsgs = "{\"cmd\":" + "\"addW_G\","+ "\"id\":" + "\""+ account + "\","+ "\"gname\":" + "\""+ add_name.getText().toString()+ "\","+ "\"grank\":" + "\""+ Datum.getGrank() + "\","+ "\"g_f_id\":" + "\""+ Datum.getGid() + "\","+ "\"isEnd\":" + "\"1\"," + "\"isMember\":"+ "\"0\"," + "\"root_id\":" + "\""+ Datum.getRoot_id()+ "\"}"+ Datum.getEnd();
							try {
								Utils.send(appUtil, sendMsgs);
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showMsg(
										getApplicationContext(),
										getResources().getString(
												R.string.yfwqljsb));
							}
						}
						// This message appears after either send, even one that just reported a
						// failure.
						Utils.showMsg(getApplicationContext(),
								getResources().getString(R.string.zzfwfwq));
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								if (Datum.getAddGcmd_response() != null) {
									if (Datum.getAddGcmd_response().equals("addW_G")) {
										if (Datum.getAddgroup_response().equals("1")) {
											Utils.showMsg(getApplicationContext(),getResources().getString(R.string.tjcg));
											// 存进work_group表中
											addWGroup(account, add_name.getText().toString(),Datum.getGrank(), Datum.getGid());
											String sendMsgs = "{\"cmd\":"+ "\"GList\"," + "\"id\":" + "\"" + account + "\"}" + Datum.getEnd();
											Utils.send(appUtil, sendMsgs);
											// 组的消息表 (z_/wz_<账号>_<组号>) 在 talk 打开聊天时建立: 此时还不知道新组的组号
											zumessageDao = daoSession.getZuMessageDao();
										} else if (Datum.getAddgroup_response().equals("401")) {
											Utils.showMsg(getApplicationContext(),
													getResources().getString(R.string.fwqcw));
										} else if (Datum.getAddgroup_response().equals("413")) {
											Utils.showMsg(getApplicationContext(),
													getResources().getString(R.string.zmct));
										}
									}
								} else {
									Utils.showMsg(getApplicationContext(),
											getResources().getString(R.string.yfwqljsb));
								}
							}
						};
						Utils.later(GroupChange.this, task, 3000);
						dialogAdd.dismiss();
						Datum.setRoom(0);
						Datum.setCur(1);
						finish();
					} else {
						Utils.showMsg(getApplicationContext(),
								getResources().getString(R.string.djjd));
					}
				}
			}
		});

		// Cancel closes the dialog and the screen.
		add_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAdd.dismiss();
				GroupChange.this.finish();
				Datum.setRoom(0);
				Datum.setCur(1);
			}
		});
	}
	/**
	 * The R.string.dj entry means top level, with Gid -1 and Grank 1. Any other name is looked up
	 * in the account's work_group rows. The local count hides the field of the same name.
	 */
	public boolean selWG(String n) {
		boolean g = false;
		int count = 0;
		if (n.equals(getResources().getString(R.string.dj))) {
			if (account.equals("88888888")) {
				g = true;
				Datum.setGid(-1);
				Datum.setGrank(1);
			} else {
				// Any row with grank 1 blocks a new top-level group. For example, grank values {2,
				// 3} return true, while {1, 2} return false.
				String sql = "select grank from work_group where userid='"
						+ account + "'";
				Cursor c = db.rawQuery(sql, null);
				try {
				while (c.moveToNext()) {
					int grank = c.getInt(c
							.getColumnIndex("grank"));
					if (grank == 1) {
						g = false;
						count=1;
					} else {
						Datum.setGid(-1);
						Datum.setGrank(1);
					}
				} }finally {
					c.close();
				}
				if(count==0){
					g = true;
					Datum.setGid(-1);
					Datum.setGrank(1);
				}
			}
		} else {
			// Each row with isMember "0" sets the parent Gid and a Grank one level deeper, and the
			// last such row wins.
			String sql = "select Gid,grank,isEnd,gname,isMember from work_group where userid=? and gname=?";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), n });
			try {
			while (c.moveToNext()) {
				int gid = c.getInt(c.getColumnIndex("Gid"));
				int grank = c
						.getInt(c.getColumnIndex("grank"));
				String isEnd = c.getString(c
						.getColumnIndex("isEnd"));
				String gname = c
						.getString(c.getColumnIndex("gname"));
				String isMember = c.getString(c
						.getColumnIndex("isMember"));
				if (isMember.equals("0")) {
					Datum.setGid(gid);
					Datum.setGrank(grank + 1);
					Datum.setIsEnd(isEnd);
					Datum.setGname(gname);
				}
			}}finally {
				c.close();
			}
			// Returns true even when no row matched, leaving Datum's earlier values in place.
			g = true;
		}
		return g;
	}
	/**
	 * Root_id comes from a row with grank 1 and g_f_id -1, the last one found. Permission and
	 * Uname come from the user's own member row.
	 */
	public void selGrank(String id) {
		String sql = "select grank,g_f_id,Gid,member_id,gname,permission,isMember from work_group where userid='"
				+ id + "'";
		Cursor c = db.rawQuery(sql, null);
		try {
		while (c.moveToNext()) {
			int grank = c.getInt(c
					.getColumnIndex("grank"));
			int g_f_id = c.getInt(c
					.getColumnIndex("g_f_id"));
			int root_id = c.getInt(c
					.getColumnIndex("Gid"));
			String memberid = c.getString(c
					.getColumnIndex("member_id"));
			String uname = c.getString(c
					.getColumnIndex("gname"));
			String permission = c.getString(c
					.getColumnIndex("permission"));
			String isMember = c.getString(c
					.getColumnIndex("isMember"));
			if (grank == 1 && g_f_id == -1) {
				Datum.setRoot_id(root_id);
			}
			if (memberid.equals(id) && isMember.equals("1")) {
				Datum.setPermission(permission);
				Datum.setUname(uname);
			}
		}}finally{
			c.close();
		}
	}
	// 为组类加入数
	public void addGroup(String id, String groupname) {
		int temp = 0;
		Group group = new Group(id, groupname);
		String str = "select _group from fri_group where user_id='" + id
				+ "'";
		Cursor c = db.rawQuery(str, null);
		try {
		while (c.moveToNext()) {
			String _group = c.getString(c
					.getColumnIndex("_group"));
			if (_group.equals(groupname)) {
				temp = 1;
			}
		}
		if (temp == 0) {
			groupDao.insert(group);
		}}finally {
			c.close();
		}
	}

	// 为工作组类加入数据
	public void addWGroup(String id, String gname, int grank, int g_f_id) {
		int temp = 0;
		WorkGroup wg = new WorkGroup(id, gname, grank, g_f_id, "1", "0", "0");
		String str = "select gname from work_group where userid='" + id + "'";
		Cursor c = db.rawQuery(str, null);
		try {
		while (c.moveToNext()) {
			String g = c.getString(c
					.getColumnIndex("gname"));
			if (g.equals(gname)) {
				temp = 1;
			}
		}
		if (temp == 0) {
			workgroupDao.insert(wg);
		}}finally {
			c.close();
		}

	}

	// 改变本地数据库中的组名-1
	public void updateG(String id, String newgroupname) {
		// Matches on Herd_id, which mirrors the group id from the intent.
		db.execSQL("update fri_group set _group=? where user_id=? and groupid=?", new Object[] { newgroupname, id, String.valueOf(Datum.getHerd_id()) });
	}

	// 改变本地数据库中的组名-2
	public void updateO_G(String id, String newgroupname) {
		// Only the other_group row whose table name is "z_<id>_<Herd_id>" is renamed, so a "wz_"
		// entry with the same group id keeps its name.
		db.execSQL("update other_group set _group=? where groupid=? and tablename=?", new Object[] { newgroupname, String.valueOf(Datum.getHerd_id()), "z_" + id + "_" + Datum.getHerd_id() });
	}

	// 改变本地数据库中的组名-3
	public void updateF(String id, String groupname, String newgroupname) {
		// Moves every friend row of this user from the old group name to the new one.
		db.execSQL("update friend set _group=? where user_id=? and _group=?", new Object[] { newgroupname, id, String.valueOf(groupname) });
	}

	/**
	 * Copies the chosen entry of names into name. When nothing is selected, name keeps its last
	 * value.
	 */
	class SpinnerSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			name = names[arg2];
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	// 触摸屏幕关闭页面
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches here closes the screen, after setting Room back to 0.
		Datum.setRoom(0);
		finish();
		return true;
	}

	// 捕获back键
	public void onBackPressed() {
		// Back closes the screen with Room 0, the same as a touch outside.
		Datum.setRoom(0);
		finish();
	}

	// 点击文本框外空白处，关闭软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a down event the keyboard hides when the touch lands outside the focused text field,
		// and the event then goes through normal dispatch.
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
		// 窗口未处理的事件交给onTouchEvent
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * The bounds test uses strict inequalities, so the edge counts as outside. A field at (100,
	 * 200) of size 300x80 counts a touch as inside only when 100 < x < 400 and 200 < y < 280.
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
		// No focus, or focus on something other than an EditText, keeps the keyboard as it is.
		return false;
	}
}
