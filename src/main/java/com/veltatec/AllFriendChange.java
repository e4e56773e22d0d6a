/*
 * Shows actions for one friend whose name and id come in the launching intent: open a private
 * chat, dial the id as a phone number, or remove the friend. Removal sends a delF request through
 * the shared socketConn. A broadcast receiver stores the reply's cmd and result in Datum. A
 * delayed TimerTask reads them and, on success, deletes the friend row and the chat history from
 * the local "zhyg.db" database. The friend id is kept in Datum, and the buttons and the delayed
 * task read it from there.
 */
package com.veltatec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.Friend;
import cn.lorvolix.FriendDao;
import cn.lorvolix.MessageDao;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.Utils;


import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AllFriendChange extends Activity {
	String response;
	socketConn appUtil; // 创建socketConn对象，用来与服务器进行网络交互
	String account; // 用户账号
	private Button tel;
	private FriendDao friendDao;
	private DaoSession daoSession;
	private MessageDao messageDao;
	private DaoMaster daoMaster;
	private SQLiteDatabase db; // 创建数据库
	EditText move_name;
	/**
	 * Friend display name from the intent; used by talk and by the lookup in updateF.
	 */
	private String friname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_change);
	//显示数据库
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "zhyg.db", null);
        db = helper.getWritableDatabase();
        
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        friendDao = daoSession.getFriendDao();
        messageDao=daoSession.getMessageDao();
        
        
        appUtil = (socketConn) getApplication(); // app全局相关类
		account = appUtil.getAccount(); // 获取账号
		
		Datum.setRoom(5);
		// 点击图标进入好友相信信息后的全部信息
		Intent getAll_data = getIntent();
		friname=getAll_data.getStringExtra("friname");
		String friid = getAll_data.getStringExtra("friid");
		// talk, del, tel and the delayed delete all read the id back through Datum.getFrid().
		Datum.setFrid(friid);
		
		//广播的建立，接受解除朋友请求的广播
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.zhyg.client.removefriend");
		// The receiver instance is not kept; it unregisters itself after its first reply.
		registerReceiver(new MyBroadcastReceiver1(), intentFilter1, Manifest.permission.C2D_MESSAGE, null);
		ExitApplication.getInstance().addActivity(this);
		
		// 允许访问地图时显示拨号按钮
		tel = (Button) findViewById(R.id.tel);
		
		// The dial button keeps the visibility set in the layout unless the map permission flag is
		// "1".
		if(Datum.getMap_permission().equals("1"))
		{
			tel.setVisibility(View.VISIBLE);
		}
	}

	// 解除好友请求结果处理函数
	private void getResult1(String jsonStr) {
		try {
			JSONObject json_data = new JSONObject(jsonStr);
			String delfricmd_response = json_data.getString("cmd");
			String delfri_response = json_data.getString("result");
			Datum.setDelfricmd_response(delfricmd_response);
			Datum.setDelfri_response(delfri_response);
		} catch (JSONException e) {
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 私聊按钮
	public void talk(View v) {
		Datum.setRoom(1);// 给定私聊标志

		Intent intent = new Intent();// 发送私聊标
		intent.putExtra("name", friname);// 聊天对象姓名
		intent.putExtra("friid", Datum.getFrid());// 聊天对象帐号
		intent.setClass(AllFriendChange.this, ChatActivity.class);
		startActivity(intent);
		finish();
	}

	// 删除按钮
	public void del(View v) {

			try {
				JSONObject msg = new JSONObject();
				msg.put("cmd", "delF");
				msg.put("id", String.valueOf(account));
				msg.put("frid", String.valueOf(Datum.getFrid()));
				String sendMsgs = msg.toString() + Datum.getEnd();
				// Cleared so that only a reply to this request can produce "1".
				Datum.setDelfri_response("");
				Utils.send(appUtil, sendMsgs);
				Utils.showMsg(getApplicationContext(),getResources().getString(R.string.zzfwfwq));
				// On result "1" it removes the friend row and the messages locally; "401" and a
				// null cmd show an error; other results do nothing.
				TimerTask task = new TimerTask(){ 
					public void run() { 

							if (Datum.getDelfricmd_response() != null) {
								if (Datum.getDelfricmd_response()
										.equals("delF")) {
									if (Datum.getDelfri_response().equals(
											"1")) {
										delF();
										delM(Datum.getFrid());
										Utils.showMsg(getApplicationContext(),getResources().getString(R.string.sccg));//删除成功
										} else if (Datum.getDelfri_response().equals("401")) {
										Utils.showMsg(getApplicationContext(),getResources().getString(R.string.fwqcw));
									}
								}
							} else {
								Utils.showMsg(getApplicationContext(),getResources().getString(R.string.fwqcw));
							}
						}
				}; 
				Utils.later(AllFriendChange.this, task, 3000);
				// The screen closes without waiting for the reply; the scheduled task is what
				// applies the result.
				Datum.setCur(0);
				finish();
			}catch (Exception e1) {
				e1.printStackTrace();
				Utils.showMsg(getApplicationContext(),getResources().getString(R.string.yfwqljsb));
			}
				
	}

	// 拨打电话按钮
	public void tel(View v) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		// The friend id is used as the number, e.g. id 12345 gives "tel:12345"; ACTION_DIAL fills
		// in the dialer but does not place the call.
		intent.setData(Uri.parse("tel:" + Datum.getFrid()));
		startActivity(intent);
		finish();
	}

	// 广播接收器
	public class MyBroadcastReceiver1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			response = intent.getStringExtra("removefriend");
			response.trim();
			getResult1(response);

			unregisterReceiver(this);
		}

	}

	// 删除好友关系
	public void delF() {

		// Deletes only the row keyed by this user and the friend id, so the friend stays in other
		// users' lists.
		db.execSQL("delete from friend where user_id=? and friend_id=?",
				new Object[] { account, Datum.getFrid() });
	}

	// 删除聊天记录
	public void delM(String fri_id) {
		// Reads every message between the user and the friend, and for each row found runs one
		// delete that covers both directions. Example with account "A" and friend "B": rows A→B
		// and B→A both match, the first iteration deletes both kinds, and later iterations remove
		// nothing more.
		String sql = "select fromUser,toUser from message where (fromUser=? or toUser=?)" +
				" and (fromUser=? or toUser=?)" +
				" ORDER BY date DESC ";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(account),
				String.valueOf(fri_id), String.valueOf(fri_id) });
		try {
			while (c.moveToNext()) {
				String fromUser = c.getString(c.getColumnIndex("fromUser"));
				String toUser   = c.getString(c.getColumnIndex("toUser"));
				if ((fromUser.equals(account) || toUser.equals(account)) && (fromUser.equals(fri_id)||toUser.equals(fri_id))) {
					db.execSQL("delete from message where (fromUser=? and toUser=?) or (fromUser=? and toUser=?)",
							new Object[] { account, fri_id, fri_id, account });
				}
			}

		} finally {
			c.close();
		}
	}

	// 得到这个好友是不是被移到了用户想移到的哪个分组中
	public void updateF(String groupname) {
		// Builds a Friend from the account, friend name and target group, and calls
		// friendDao.update only when no row for this user and friend name had a _group equal to
		// move_name's text.
		int temp=0;
		Friend friend = new Friend(account, friname, groupname);
		String sql = "select _group from friend where user_id=? and friend_name=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(friname) });
		try {
			while (c.moveToNext()) {
				String _group = c.getString(c
						.getColumnIndex("_group"));

				if (_group.equals(move_name.getText())) {// 移到了用户想移到的哪个分组中
					temp = 1;
					break;
				} 
			}
			if(temp==0)
			{
				friendDao.update(friend);
			}
		} finally {
			c.close();
		}
	}
	// 返回按钮
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Any touch that no view consumed ends the screen, so a tap on empty space works as
			// the return.
			finish();
			return true;
	    }
}
