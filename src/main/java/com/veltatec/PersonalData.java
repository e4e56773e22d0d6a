/*
 * Shows the logged-in user's profile. sel loads it from a join of user and user_info, and falls
 * back to the user table alone when the join returns no rows. onCreate then fills an empty OS name
 * or password from Datum and an empty phone number with the account before setting the text views.
 * The avatar is read from external storage only when the joined profile exists. The edit button
 * hands off to ChangePersonal and closes this screen.
 */
package com.veltatec;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvolix.DaoMaster;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.ExitApplication;

/**
 *
 * 用户资料类
 *
 */

public class PersonalData extends Activity {
	private TextView xm;
	private TextView ylh;


	private TextView textView2;
	private TextView sr;
	private TextView textView4;
	private TextView textView5;
	private TextView os;
	private SQLiteDatabase db;// 数据库
	private socketConn appUtil;
	private TextView ospwd;
	String account;
	String touxiang = "";
	String name = "";
	String yunliaohao = "";
	String sex = "";
	String birthday = "";
	String workplace = "";
	String tel = "";
	String osname = "";
	String os_pwd = "";
	private ImageView tx;
	/**
	 * Set only when the join in sel returns at least one row.
	 */
	boolean hasStoredProfile = false;//判断是否有本地资料.
	String u_name = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		tx = (ImageView) findViewById(R.id.tx);
		xm = (TextView) findViewById(R.id.xm);
		ylh = (TextView) findViewById(R.id.ylh);
		textView2 = (TextView) findViewById(R.id.textView2);
		sr = (TextView) findViewById(R.id.sr);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		os = (TextView) findViewById(R.id.os);
		ospwd = (TextView) findViewById(R.id.ospwd);

		appUtil = (socketConn) getApplication();

		account = appUtil.getAccount();

		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"zhyg.db", null);
		db = helper.getWritableDatabase();
		Datum.setRoom(5);
		ExitApplication.getInstance().addActivity(this);
		sel();
		// These fallbacks must run after sel, because sel overwrites the same fields, possibly
		// with null.
		if(osname == null || osname.equals("")){
			osname = Datum.getOsusername();
		}
		if(os_pwd == null || os_pwd.equals("")){
			os_pwd = Datum.getOspwd();
		}
		if(tel == null || tel.equals("")){
			tel = account;
		}
		if(hasStoredProfile){//取得本地配置资料
			//这里直接获取存储卡上的图片.
			String myJpgPath = Environment.getExternalStorageDirectory()+"/cloudchat/headimg.jpg";
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 decodes at half width and half height, e.g. a 400x400 image becomes
			// 200x200.
			options.inSampleSize = 2;//为图片的实际缩放倍数.
			Bitmap bm = BitmapFactory.decodeFile(myJpgPath, options);
			tx.setImageBitmap(bm);// 头像
			xm.setText(getResources().getString(R.string.x_m) + name);
			ylh.setText(getResources().getString(R.string.ylh) + account);
			textView2.setText(sex);
			sr.setText(birthday);
			textView4.setText(workplace);
			textView5.setText(tel);
			os.setText(osname);
			ospwd.setText(os_pwd);
		}
		else {
			// Reads the user's name from the user table; if several rows match, the last one wins.
			Cursor cc = db.rawQuery("select name from user where id=?", new String[] { String.valueOf(account) });
			try {
				while (cc.moveToNext()) {
					u_name = cc.getString(cc.getColumnIndex("name"));

				}
			} finally {
				cc.close();
			}

			xm.setText(getResources().getString(R.string.x_m) + u_name);
			ylh.setText(getResources().getString(R.string.ylh) + account);
			textView2.setText(sex);
			sr.setText(birthday);
			textView4.setText(workplace);
			textView5.setText(tel);
			os.setText(osname);
			ospwd.setText(os_pwd);
		}

	}

	/**
	 * 返回键.
	 * 
	 * @param v
	 */
	public void btn_back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The database is closed before super.onDestroy.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	/**
	 * 获得个人详细信息内容
	 */
	public void sel() {
		// Each matching row overwrites the fields, so with several rows the last one's values
		// remain.
		String sql = "select user.id,user_info.name,user_info.touxiang,sex,birthday,workplace,tel,user_info.osname,user.ospwd from user join user_info on user.id=user_info.id where user.id=?";

		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account) });

		// With no joined row, only the name, OS name and OS password are loaded. The other fields
		// keep their defaults and hasStoredProfile stays false.
		if (c.getCount()==0){
			c.close();
			Cursor cc = db.rawQuery("select name,osname,luntname,ospwd from user where id=?", new String[] { String.valueOf(account) });
			try {
				while (cc.moveToNext()) {
					u_name = cc.getString(cc.getColumnIndex("name"));
					osname = cc.getString(cc.getColumnIndex("osname"));
					os_pwd = cc.getString(cc.getColumnIndex("ospwd"));

				}
			} finally {
				cc.close();
			}

		}
		else {
			try {
				while (c.moveToNext()) {
					touxiang = c.getString(c.getColumnIndex("touxiang"));
					name = c.getString(c.getColumnIndex("name"));
					sex = c.getString(c.getColumnIndex("sex"));
					birthday = c.getString(c.getColumnIndex("birthday"));
					workplace = c.getString(c.getColumnIndex("workplace"));
					tel = c.getString(c.getColumnIndex("tel"));
					osname = c.getString(c.getColumnIndex("osname"));
					os_pwd = c.getString(c.getColumnIndex("ospwd"));
					hasStoredProfile = true;
				}
			} finally {
				c.close();
			}
		}

	}

	// 修改资料按钮方法
	public void btn_xiugai(View v) {
		Intent intent = new Intent();
		intent.setClass(PersonalData.this, ChangePersonal.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press goes through btn_back and is consumed. Repeated back events and all
		// other keys go to the superclass.
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			btn_back(null);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
