/*
 * Lets the signed-in user rename or delete one group, picked by the name in the "qunname" extra,
 * or open FuXuanActivity instead. onCreate turns that name into a herd_id stored in Datum. Rename
 * and delete each send a JSON command over the application's socket and schedule a delayed check.
 * Replies arrive as broadcasts whose receivers copy the reply's cmd and result into Datum, where
 * the delayed check reads them. Only on result "1" are the local fri_herd data and the group's
 * message table changed, so Datum's static fields are the state shared by sender, receivers and
 * checks.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.GroupMessageDao;
import cn.lorvolix.Herd;
import cn.lorvolix.HerdDao;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.Utils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QunChange extends Activity {
	/**
	 * Account of the signed-in user, read from the application in onCreate; used as user_id in the
	 * fri_herd selects and inside message table names.
	 */
	String account;
	/**
	 * Last raw reply taken from either broadcast; both receivers overwrite it.
	 */
	String receivedMsg;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	/** 数据库操作*/
	private SQLiteDatabase db;
	/** 群数据库操作*/
	private HerdDao herdDao;
	
	socketConn appUtil;
	/**
	 * Group name from the launching Intent; if the extra is absent it is null, and selid then
	 * matches no row.
	 */
	private String qun_name;
	Button bianji_ok;
	Button bianji_no;
	Button add_ok;
	Button add_no;
	EditText bianji_name;
	EditText add_name;
	/**
	 * Rename popup, kept so createDialogBianji can dismiss an earlier one and the button and key
	 * handlers can close it.
	 */
	public PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qun_change);
		
		// Opens zhyg.db through greenDAO's dev helper; the same raw db serves both the
		// hand-written SQL below and the HerdDao.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(QunChange.this, "zhyg.db", null);
		db = helper.getWritableDatabase();		
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		herdDao = daoSession.getHerdDao();
		
		appUtil = (socketConn)getApplication();
		account = appUtil.getAccount();
		Intent intent =getIntent();
		qun_name = intent.getStringExtra("qunname");
		
		// Must run after account is set, since the lookup filters by it; the herd_id it stores in
		// Datum is what del and the rename dialog send.
		selid(qun_name);
		
		Datum.setRoom(5);
		
		//改群广播接收
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.zhyg.client.changeQ");
		MyBroadcastReceiver2 myBroadcastReceiver2 = new MyBroadcastReceiver2();  
		// Senders must hold this app's C2D_MESSAGE permission; each receiver is registered on
		// every onCreate and unregisters itself after its first broadcast.
		registerReceiver(myBroadcastReceiver2, intentFilter2, Manifest.permission.C2D_MESSAGE, null);
		
		//删群广播接收
		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction("com.zhyg.client.delQ");
		MyBroadcastReceiver3 myBroadcastReceiver3 = new MyBroadcastReceiver3();  
		registerReceiver(myBroadcastReceiver3, intentFilter3, Manifest.permission.C2D_MESSAGE, null);
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Handles the server's rename reply: passes the "changeQ" extra to getResult2, then
	 * unregisters, so only the first reply per registration is taken.
	 */
	public class MyBroadcastReceiver2 extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	receivedMsg = intent.getStringExtra("changeQ");
            receivedMsg.trim();
            getResult2(receivedMsg);
            unregisterReceiver(this);
        }  
    }
	
	/**
	 * Same pattern for the delete reply, using the "delQ" extra and getResult3.
	 */
	public class MyBroadcastReceiver3 extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	receivedMsg = intent.getStringExtra("delQ");
            receivedMsg.trim();
            getResult3(receivedMsg);
            unregisterReceiver(this);
        }  
    }
	
	/**
	 * Scans all the user's groups and writes to Datum the herd_id of every row whose herd equals
	 * name, so with duplicate names the last row read wins; with no match Datum keeps its earlier
	 * herd_id.
	 */
	public void selid(String name){
		String sql="select herd,herd_id from fri_herd where user_id=?";
		Cursor c=db.rawQuery(sql, new String[]{String.valueOf(account)});
		try {
			while(c.moveToNext()){
				String herd=c.getString(c.getColumnIndex("herd"));
				String herd_id=c.getString(c.getColumnIndex("herd_id"));
				if (herd.equals(name)) {
					Datum.setHerd_id(herd_id);
				}
			}
		}finally{
			c.close();
		}
	}
	
	/**
	 * Parses a reply such as {"cmd":"changeQ","result":"1"} for the rename check; a malformed
	 * reply or missing key throws JSONException before either setter runs, so Datum keeps its
	 * previous values.
	 */
	private void getResult2(String data) {

		try {
			JSONObject json_data = new JSONObject(data);
			String changeQcmd_response = json_data.getString("cmd");
			String changeQ_response = json_data.getString("result");
			Datum.setChangeQcmd_response(changeQcmd_response);
			Datum.setChangeQ_response(changeQ_response);
		} catch (JSONException e) {
		} catch (ParseException e) { 
			e.printStackTrace(); 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Same as getResult2, but stores the delete reply for the delete check.
	 */
	private void getResult3(String data) {

		try {
			JSONObject json_data = new JSONObject(data);
			String delQcmd_response = json_data.getString("cmd");
			String delqun_response = json_data.getString("result");
			Datum.setDelQcmd_response(delQcmd_response);
			Datum.setDelqun_response(delqun_response);
		} catch (JSONException e) {
		} catch (ParseException e) { 
			e.printStackTrace(); 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
	}
	
	public void bianji(View v){
		createDialogBianji();
	}

	/**
	 * Leaves for FuXuanActivity; finish removes this screen from the back stack.
	 */
	public void add_q(View v){
		Intent intent = new Intent();
		intent.setClass(QunChange.this, FuXuanActivity.class);
	    startActivity(intent);
	    finish();
	}
	
	public void del(View v){
		// Request built by concatenation: account 1001 and herd_id 7 give
		// {"cmd":"delQ","id":"1001","qun":"7"} followed by Datum's end marker.
		String sendMsgs = "{\"cmd\":\"delQ\",\"id\":\""+ account+
							"\",\"qun\":\"" + Datum.getHerd_id() + "\"}"+ Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
			
			Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));

			// The reply is read after the delay, not awaited: the task sees whatever the delete
			// receiver last put in Datum. A null cmd is reported as a connection failure, and a
			// cmd other than delQ shows nothing.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if(Datum.getDelQcmd_response() != null){
						if (Datum.getDelQcmd_response().equals("delQ")) {
							if (Datum.getDelqun_response().equals("1")) {
								Utils.showMsg(getApplicationContext(), getResources().getString(R.string.sccg));
								// Local cleanup runs only if Datum's herd_id is among this user's
								// groups.
								String sql="select herd_id from fri_herd where user_id=?";
								Cursor c=db.rawQuery(sql, new String[]{String.valueOf(account)});
								try {
									while(c.moveToNext()){
										String herd_id=c.getString(c.getColumnIndex("herd_id"));
										if (herd_id.equals(Datum.getHerd_id())) {
											Datum.setTitle_name(qun_name);
											QueryBuilder<Herd> qb = herdDao.queryBuilder();
											// Deletes the Herd rows by herd_id through greenDAO,
											// then drops the message table named
											// q_<account>_<group name>, the scheme updateQ also
											// renames to.
											DeleteQuery<Herd> bd = qb.where(HerdDao.Properties.herd_id.eq(Datum.getHerd_id())).buildDelete();
											bd.executeDeleteWithoutDetachingEntities();
											//删除消息
											GroupMessageDao.dropTable(db, true,"q_"+account+"_"+qun_name);
										}
									}
								}finally{
									c.close();
								}
							} else if(Datum.getDelqun_response().equals("401")){
								Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
							} else if(Datum.getDelqun_response().equals("412")){
								Utils.showMsg(getApplicationContext(), getResources().getString(R.string.mqx));
							}
						} 
					} else {
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqljsb));
					}
				}  
			};  
			Utils.later(QunChange.this, task, 3000);
			
			// The screen finishes right after scheduling, so the delayed task runs after it is
			// gone and uses only db, Datum and the application context.
			Datum.setCur(2);
			finish();
		} catch (Exception e1) {
			e1.printStackTrace();
			// Any failure while sending or scheduling lands here; finish is then skipped and the
			// screen stays open.
			Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
		}
	}
	
	/**
	 * Shows the rename popup prefilled with the current name, cursor at its end. Confirming
	 * validates with sel, sends changeQ and schedules a check like del's; cancelling just closes
	 * the screen.
	 */
	public void createDialogBianji() {
		if (popupWindow != null) { 
			popupWindow.dismiss(); 
		} 
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.qun_bianji, null, true); // 加载popupWindow的布局文件
		LinearLayout linearlayout = (LinearLayout)menuView.findViewById(R.id.ll_btn);

		bianji_name = (EditText)menuView.findViewById(R.id.bianji_name);
		bianji_name.setText(qun_name);
		bianji_name.setSelection(bianji_name.getText().length()); 
		
		bianji_ok = (Button) menuView.findViewById(R.id.bianji_ok);
		bianji_no = (Button) menuView.findViewById(R.id.bianji_no);

		bianji_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When sel returns false (name unchanged, or the account has no groups) nothing is
				// sent and the popup stays open.
				if (sel(qun_name, bianji_name.getText().toString())) {
					String sendMsgs = "{\"cmd\":\"changeQ\",\"id\":\""+ account+
							"\",\"qun\":\"" + Datum.getHerd_id() + "\",\"new_qun\":\"" + bianji_name.getText().toString()+ "\"}"+ Datum.getEnd();
					try {
						Utils.send(appUtil, sendMsgs);
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));

						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								if(Datum.getChangeQcmd_response() != null){
									if (Datum.getChangeQcmd_response().equals("changeQ")) {
										if (Datum.getChangeQ_response().equals("1")) {
											// On success the local row and message table are
											// renamed, then QList asks the server for the group
											// list again.
											Utils.showMsg(getApplicationContext(), getResources().getString(R.string.cmmcg));
											
											//修改群名更新数据库
											updateQ(account, Datum.getHerd_id(), bianji_name.getText().toString());
											//重新获取群列表
							     			String sendMsgs = "{\"cmd\":\"QList\",\"id\":\""+ account + "\"}"+ Datum.getEnd();
												Utils.send(appUtil, sendMsgs);
										} else if(Datum.getChangeQ_response().equals("401")){
											Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
										} else if (Datum.getChangeQ_response().equals("412")) {
											Utils.showMsg(getApplicationContext(), getResources().getString(R.string.mqx));
										} else if(Datum.getChangeQ_response().equals("413")){
											Utils.showMsg(getApplicationContext(), getResources().getString(R.string.qmct));
										}
									} 
								} else {
									Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqljsb));
								}
							}  
						};  
						Utils.later(QunChange.this, task, 3000);
					} catch (Exception e1) {
						e1.printStackTrace();
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
					}
					// These steps run right after sending, not after the reply, so the screen
					// closes whether or not the rename later succeeds.
					popupWindow.dismiss();
					Datum.setRoom(0);
					Datum.setCur(2);  
					finish();
				}
			}
		});
		bianji_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				finish();
				Datum.setRoom(0);
				Datum.setCur(2);
			}
		});
		
		// Returns true for every key, so the popup layout consumes all keys it gets; only MENU
		// acts, by closing the popup.
		linearlayout.setOnKeyListener(new View.OnKeyListener() {
			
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
		
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation); // 动画效果
		 View decorView = getWindow().getDecorView();
		 // Only on API 24 is the popup shifted from centre by a sixth of the width and a quarter
		 // of the height, e.g. 180 and 480 px on a 1080x1920 screen; other versions centre it
		 // exactly.
		 if (Build.VERSION.SDK_INT == 24) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int height=metric.heightPixels;
			int width=metric.widthPixels;
			popupWindow.showAtLocation(decorView,
                    Gravity.CENTER, width/6, height/4);
		} else {
			popupWindow.showAtLocation(decorView,
                    Gravity.CENTER, 0, 0);
		}
        popupWindow.update();
	}
	/**
	 * Returns false, after the qmct message, once a stored name equals both name and newname, e.g.
	 * groups A,B with A renamed to A. Renaming A to C returns true. With no rows the loop never
	 * runs, so it returns false without a message.
	 */
	public boolean sel(String name,String newname){
		boolean temp=false;
		String sql="select herd from fri_herd where user_id=?";
		Cursor c=db.rawQuery(sql, new String[]{String.valueOf(account)});
		try {
			while(c.moveToNext()){
				String herd=c.getString(c.getColumnIndex("herd"));
				if (herd.equals(name)&&herd.equals(newname)){
					temp=false;
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.qmct));
					return temp;
				}else{
					temp=true;
				}
			}
			return temp;
		}finally{
			c.close();
		}
		 
	}
	/**
	 * For each matching row, first renames the message table to q_<id>_<qunname> (id 1001, name
	 * Team gives q_1001_Team), then compares names. fri_herd is updated only if no row already
	 * carries qunname.
	 */
	public void updateQ(String id,String qid,String qunname){
		int temp=0;
		String sql="select herd,tablename from fri_herd where user_id=? and herd_id=?";
		Cursor c=db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(qid)});
		try {
			while(c.moveToNext()){
				String herdname=c.getString(c.getColumnIndex("herd"));
				String tablename=c.getString(c.getColumnIndex("tablename"));
				// Table names can't be bound as parameters, so both are quoted with
				// quoteIdentifier instead.
				String sql1="alter table "+quoteIdentifier(tablename)+ " rename to "+quoteIdentifier("q_"+id+"_"+qunname);
				db.execSQL(sql1);
				if (herdname.equals(qunname)) {
					temp=1;
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.qmct));
					break;
				}
			}
			if(temp==0){
				String sq="update fri_herd set herd=?,tablename=? where herd_id=?";
				// This update matches on herd_id only, not on user_id.
				db.execSQL(sq, new Object[]{String.valueOf(qunname), "q_"+id+"_"+qunname, String.valueOf(qid)});
			}
		}finally{
			c.close();
		}
		 
	}
	
	/**
	 * Wraps name in double quotes and doubles any embedded quote, the SQL way of quoting
	 * identifiers: a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
