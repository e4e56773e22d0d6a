/*
 * Shows the members of a group passed in through the launching Intent, and lets the user send a
 * snapshot on/off setting for the group or for one member to the server over the app-wide socket.
 * A toggle change first checks the user's rights in the local manage_group table through selG,
 * then sends a JSON command with Utils.send and schedules a check three seconds later. Server
 * replies arrive as broadcasts, and the receivers parse them into the shared Datum fields that the
 * delayed task then reads. The result shown therefore depends on a reply being stored before that
 * delay ends, and each receiver unregisters itself after handling one reply.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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

public class MembersActivity extends Activity {
	
	/**
	 * The Application object cast to socketConn; it supplies the logged-in account and is the
	 * channel passed to Utils.send.
	 */
	socketConn appUtil;
	String account;
	FriendDao friendDao;
	boolean isFriend = false;
	String title;
	/**
	 * Group id from the Intent, or -1 when none was passed; it shapes the title and is compared
	 * with g_f_id in selG.
	 */
	int id;
	private SQLiteDatabase db;
	private DaoSession daoSession;
	private DaoMaster daoMaster;
	String str;
	public ToggleButton zu_photo;
	String kg;
	String name;
	String[] names;
	public String type="";
	/**
	 * ids and kgs run parallel to names by index; kgs holds "1" or "0" per member and is
	 * overwritten in place when a member toggle is clicked.
	 */
	String [] ids;
	String [] kgs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.members);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//创建数据库
		 DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "zhyg.db", null);
		 // One writable database serves both the DAO session and the raw queries in selG and
		 // selectF; onDestroy closes it.
		 db = helper.getWritableDatabase();
		 daoMaster = new DaoMaster(db);
		 daoSession = daoMaster.newSession();
		 friendDao = daoSession.getFriendDao();
		//获取全局socket
		 appUtil = (socketConn)getApplication();
		//获取登陆者ID
		 account = appUtil.getAccount();
		 //注册通信广播。
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zhyg.client.addfriend");
			MyBroadcastReceiver receiver = new MyBroadcastReceiver();
			// Passing C2D_MESSAGE here means only senders holding that permission can deliver this
			// broadcast to the receiver.
			registerReceiver(receiver, filter, Manifest.permission.C2D_MESSAGE, null);
	    //注册通信广播。
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction("com.zhyg.client.snapshot");
			MyBroadcastReceiver1 receiver1 = new MyBroadcastReceiver1();
			registerReceiver(receiver1, filter1, Manifest.permission.C2D_MESSAGE, null);
		ExitApplication.getInstance().addActivity(this); 
		//获取传过来的值
		Intent getdata = this.getIntent();
		name=getdata.getStringExtra("name");
		id=getdata.getIntExtra("id", -1);
		kg=getdata.getStringExtra("kg");
		names=getdata.getStringArrayExtra("names");
		ids=getdata.getStringArrayExtra("ids");
		kgs=getdata.getStringArrayExtra("kgs");
		type=getdata.getStringExtra("type");
		TextView tv= (TextView) findViewById(R.id.tv_name);
		zu_photo = (ToggleButton) findViewById(R.id.zu_photo);
		// With no id the title is just the name; otherwise the id follows after six spaces, e.g.
		// "Team A      12".
		if(id==-1){
			tv.setText(name);
		}else{
			tv.setText(name+"      "+id);
		}
		// Only for type "mz" is the group toggle's checked state taken from kg: "1" checks it, "0"
		// unchecks it, and any other value leaves it unchanged. kg must be non-null in that case.
		if(type.equals("mz")){
			zu_photo.setVisibility(View.GONE);
			if(kg.equals("1")){
				zu_photo.setChecked(true);
			}else if(kg.equals("0")){
				zu_photo.setChecked(false);
			}
		}else{
			zu_photo.setVisibility(View.GONE);
		}
		// The new checked state becomes kg before it is sent, so the request always carries the
		// state the user just chose.
		zu_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(zu_photo.isChecked()){
						kg="1";
					}else{
						kg="0";
					}
					sendMsg(id,kg);
			}
		});
		ListView list = (ListView) findViewById(R.id.mem);
		ArrayList<Map<String, Object>> arr1 = new ArrayList<Map<String, Object>>();
		// One row map per name; when type is "mz", kgs must have at least as many entries as
		// names.
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("head_address_iv", (R.drawable.f9));
			map1.put("title_address_tv", names[i]);
			if(type.equals("mz")){
				if(kgs[i].equals("1")){
					map1.put("mem_photo", true);
				}else{
					map1.put("mem_photo", false);
				}
			}
			arr1.add(map1);
		}
		// Keys here map by position to the view ids in the int array that follows.
		String[] s1 = { "head_address_iv", "title_address_tv","mem_photo"};
		SimpleAdapter sa1 = new MemSimpleAdapter(MembersActivity.this, arr1,
				R.layout.member_kongjian, s1, new int[] { R.id.head_address_iv,
						R.id.title_address_tv,R.id.mem_photo });
		list.setAdapter(sa1);
		
		ExitApplication.getInstance().addActivity(this);
		
	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View layout, int position,
					long id) {
			}
		});
		 
	}
	/**
	 * For example, account "1001", gid 12 and kg "1" produce
	 * {"cmd":"snapshot","id":"1001","gid":"12","snapshot":"1"} followed by the terminator from
	 * Datum.getEnd().
	 */
	public void sendMsg(final int gid,final String kg){
		boolean t=selG();
		if(t){
			String sendMsgs = "{\"cmd\":\"snapshot\",\"id\":\""+account+"\",\"gid\":\""+gid+"\",\"snapshot\":\""+kg+"\"}"+Datum.getEnd();
			try {
				Utils.send(appUtil, sendMsgs);
				Utils.showMsg(getApplicationContext(), getResources().getString(R.string.sqzfwq));
				// Runs 3000 ms after sending and reads whatever reply the snapshot receiver has
				// stored in Datum. A null cmd is shown as a connection failure; a snapshot cmd
				// with result "1" calls updateKG and "401" shows a server error. Any other cmd or
				// result shows nothing.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						if(Datum.getAddfricmd_response()!=null){
						if(Datum.getAddfricmd_response().equals("snapshot")){
							if(Datum.getAddfri_response().equals("1")){
								updateKG(gid,kg);
							}else if(Datum.getAddfri_response().equals("401")){
								Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
							}
						}
						}else{
							Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
						}
						}//此处注意要写这句话，执行机制才够完整	
					};
				Utils.later(MembersActivity.this, task, 3000);
			} catch (Exception e1) {
				e1.printStackTrace();
				Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
			}
		}else{
			Utils.showMsg(getApplicationContext(), getResources().getString(R.string.qxbz));
		}
	}
	public void updateKG(int gid, String photokg){
	}
	

	/**
	 * Considers rows where both userid and member_id equal the logged-in account and isMember is
	 * '1'. Permission 1 or 2 grants rights outright; permission 3 grants them only when g_f_id
	 * equals this screen's id. The loop stops at the first granting row, and no rows yields false.
	 */
	public boolean selG(){
		boolean t=false;
		String sql="select permission,g_f_id from manage_group where userid=? and member_id=? and isMember='1'";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(account)});
		try {
			while(!t&&c.moveToNext()){
				int g_f_id=c.getInt(c.getColumnIndex("g_f_id"));
				int permission=c.getInt(c.getColumnIndex("permission"));
				if(permission==1||permission==2){
					t=true;
				}else if(permission==3){
					if(g_f_id==id){
						t=true;
					}else{
						t=false;
					}
				}else{
					t=false;
				}
			}
		} finally {
			c.close();
		}
		
		return t;
	}
	
	/**
	 * Binds each member row and tags its toggle with the row position, so the click handler can
	 * find the matching index in kgs and ids.
	 */
	private class MemSimpleAdapter extends SimpleAdapter {
		public MemSimpleAdapter(Context context,
				ArrayList<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to){
			super(context, data, resource, from, to);
		}		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			final ToggleButton mem_photo = (ToggleButton) v
					.findViewById(R.id.mem_photo);
			// The tag is set again on every call because recycled row views can come back for a
			// different position.
			mem_photo.setTag(position);
			if(id!=-1&&!type.equals("wz")){
				mem_photo.setVisibility(View.GONE);
			}else{
				mem_photo.setVisibility(View.GONE);
			}
			mem_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mem_photo.isChecked()){
						// kgs is updated before sending, so it holds the requested state even
						// before the server has replied.
						kgs[Integer.parseInt(v.getTag().toString())]="1";
					}else{
						kgs[Integer.parseInt(v.getTag().toString())]="0";
					}
					// The member id at this index must parse as an int; a non-numeric entry throws
					// NumberFormatException here.
					sendMsg(Integer.parseInt(ids[Integer.parseInt(v.getTag().toString())]), kgs[Integer.parseInt(v.getTag().toString())]);
				}
			});

			return v;
		}
	}
	
	/**
	 * Scans every friend row of the current user for a friend_id equal to the given id, stores the
	 * outcome in isFriend and returns it; duplicate matches give the same result.
	 */
	public boolean selectF(String id){
		int t=0;
		String sql="select friend_id from friend where user_id=?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account)});
		try {
			while(c.moveToNext()){
				String friend_id=c.getString(c.getColumnIndex("friend_id"));
				if(friend_id.equals(id)){
					t=1;
				}
			}
		} finally {
			c.close();
		}
		if(t==0){
			isFriend=false;
		}else if(t==1){
			isFriend=true;
		}
		return isFriend;
	}

	
	public class MyBroadcastReceiver extends BroadcastReceiver{
	  @Override
	    public void onReceive(Context context, Intent intent) {
		  // The reply JSON arrives in the "addfriend" extra; the receiver unregisters itself after
		  // the first reply.
		  str=intent.getStringExtra("addfriend");
		  str.trim();
				 getResult(str);
		   unregisterReceiver(this);
	    }
	}
	
	public class MyBroadcastReceiver1 extends BroadcastReceiver{
		  @Override
		    public void onReceive(Context context, Intent intent) {
			  str=intent.getStringExtra("snapshot");
			  str.trim();
			  getResult1(str);
			   unregisterReceiver(this);
		    }
		}

	/**
	 * Copies "cmd" and "result" into Datum for the delayed check. Malformed JSON or a missing key
	 * is swallowed, leaving the earlier Datum values in place.
	 */
	private void getResult(String str){
		try{
			JSONObject json_data = new JSONObject(str);
			String cmd_response = json_data.getString("cmd");
			String addfri_response = json_data.getString("result");
			Datum.setAddfricmd_response(cmd_response);
			Datum.setAddfri_response(addfri_response);
		}catch(JSONException e) {
		} catch (ParseException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void getResult1(String str){
		try{
			JSONObject json_data = new JSONObject(str);
			String cmd_response = json_data.getString("cmd");
			String addfri_response = json_data.getString("result");
			Datum.setAddfricmd_response(cmd_response);
			Datum.setAddfri_response(addfri_response);
			//注册通信广播。
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction("com.zhyg.client.snapshot");
			MyBroadcastReceiver1 receiver1 = new MyBroadcastReceiver1();
			// The handling receiver unregisters itself, so a fresh one is registered here to catch
			// the reply to the next toggle.
			registerReceiver(receiver1, filter1, Manifest.permission.C2D_MESSAGE, null);
		}catch(JSONException e) {
		} catch (ParseException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Confirmation dialog: the positive button calls add_ok with the id, and the negative button
	 * only dismisses.
	 */
	private void showAddAlert(final String id){
    	Dialog alertDialog = new AlertDialog.Builder(this).
			setTitle(getResources().getString(R.string.tjhy)).
			setMessage(getResources().getString(R.string.add_con)).
			setIcon(R.drawable.find_more_friend_addfriend_icon).
			setPositiveButton(getResources().getString(R.string.qd), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					add_ok(id);
				}
				}).
			setNegativeButton(getResources().getString(R.string.qx), new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	            }  
	        }).  
	        create(); // 创建对话框 
        alertDialog.show(); // 显示对话框
    }
	public void add_ok(String id){
		// The request carries the account, the stored username, the target id as frid, and the
		// current time formatted by TDate.
		String sendMsgs = "{\"cmd\":\"addF\",\"id\":\""+account+"\",\"name\":\""+Datum.getUsername()+"\",\"frid\":\""+id+"\",\"time\":\""+TDate.getDate(TDate.getDate())+"\"}"+Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
			Utils.showMsg(getApplicationContext(), getResources().getString(R.string.sqzfwq));
			// After 3000 ms, an addF reply maps "1" to request sent, "401" to server error, and
			// "407" and "408" to their own messages; a null cmd is shown as a connection failure.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if(Datum.getAddfricmd_response()!=null){
					if(Datum.getAddfricmd_response().equals("addF")){
						if(Datum.getAddfri_response().equals("1")){
							Utils.showMsg(getApplicationContext(), getResources().getString(R.string.sqytj));
						}else if(Datum.getAddfri_response().equals("401")){
								Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
						}else if(Datum.getAddfri_response().equals("407")){
								Utils.showMsg(getApplicationContext(), getResources().getString(R.string.hyycz));
						}else if(Datum.getAddfri_response().equals("408")){
								Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zhbcz));
						}
					}
					}else{
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqljsb));
					}
					}//此处注意要写这句话，执行机制才够完整	
				};
			Utils.later(MembersActivity.this, task, 3000);
			//注册通信广播。
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zhyg.client.addfriend");
			MyBroadcastReceiver receiver = new MyBroadcastReceiver();
			// A receiver is registered so the addF reply can be stored in Datum before the delayed
			// check reads it.
			registerReceiver(receiver, filter, Manifest.permission.C2D_MESSAGE, null);
		} catch (Exception e1) {
			e1.printStackTrace();
			Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. The method returns false for every key, reporting the event
		// as not handled here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
    }
	
	
	
	/**
	 * Its single View parameter is the form Android requires for a click handler named in a
	 * layout.
	 */
	public void chat_back(View v){
		finish();
	}
}
