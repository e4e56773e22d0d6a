/*
 * Runs the login check behind a loading screen, using the account, password and remember flag
 * passed in the launching intent. It first sends a logout command over the application's socket
 * connection. It then fetches a JSON object from the /t endpoint and passes it, together with a
 * count query, to Utils.encryptData4SQLPost. The result is POSTed, and the Base64-encoded reply
 * decides the outcome. A zero count shows an error through the handler. A non-zero count stores
 * the credentials, upserts the local user row and opens MainActivity. HTTP failures post
 * connFailed to the UI thread, which shows a message and finishes the activity.
 */
package com.veltatec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.User;
import cn.lorvolix.UserDao;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.Encode;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {
	private socketConn appUtil;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private UserDao userDao;
	/**
	 * Filled from the intent extras "Account", "Password" and "IsRem"; isrem is stored unchanged
	 * in the local user row.
	 */
	private String account, password, isrem;
	boolean isFirstIn = false;
	private static final int LENGTH_SHORT = 0;
	/**
	 * The boolean "ISCHECK" in this file decides whether username and password are written back
	 * after a successful login.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * One static client is shared by every instance, so all calls use the same connection pool and
	 * dispatcher.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	String id;
	private String TAG = "智慧云谷";
	String loginResult;
	String loginTag;
	Timer timer;
	/**
	 * Built once per instance from socketConn.SqlHost and SqlPort; the reply body must parse as a
	 * JSON object in httpGetTime.
	 */
	private String url_getTime = "http://" + socketConn.SqlHost + ":" + socketConn.SqlPort + "/t";
	String lat, lon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		// Opens or creates zhyg.db; the same writable database serves both the greenDAO session
		// and the raw queries in addUser.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"zhyg.db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		userDao = daoSession.getUserDao();
		Intent getLogin_data = getIntent();
		account = getLogin_data.getStringExtra("Account");
		password = getLogin_data.getStringExtra("Password");
		isrem = getLogin_data.getStringExtra("IsRem");
		preferences = getSharedPreferences("zhygtext",
				Context.MODE_MULTI_PROCESS);
		editor = preferences.edit();
		Datum.setId(account);
		Datum.setPassWord(password);
		// The manifest must declare socketConn as the Application class, or this cast throws
		// ClassCastException.
		appUtil = (socketConn) getApplication();
		// Every socket message here ends with Datum.getEnd(); the 300 ms sleep on the UI thread
		// spaces the logout from the query that follows.
		String sendMsgs = "{\"cmd\":\"logout\",\"id\":\"" + account + "\"}"
				+ Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
			Thread.sleep(300);
		} catch (Exception e1) {
			e1.printStackTrace();
			Utils.showMsg(getApplicationContext(),
					getResources().getString(R.string.yfwqljsb));
			finish();
		}
		ExitApplication.getInstance().addActivity(this);
		HttpGet();
	}

	private void HttpGet() {
		// The password is hashed twice, MD5 of the MD5 hex, so the query only counts rows whose
		// stored hash was produced the same way and whose U_StateID is 1.
		try {
			String sql = "select count(1) as count from user where U_LoginID='"
					+ account
					+ "' and U_Password= '"
					+ Encode.getEncode("MD5", Encode.getEncode("MD5", password))
					+ "' and U_StateID='1'";
			String body = "{\"cmd\": \"executeQ\",\"data\":\""
					+ sql
					+ "\",\"columns\":\"count\",\"type\":\"app_query\"}";
			// Exceptions from building the body are only printed, so the screen stays on loading.
			httpGetTime(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取服务器时间，加密查询数据后发送post请求
	 * 
	 * @param data 查询数据
	 * @throws Exception
	 */
	public void httpGetTime(final String data) throws Exception {
		Request request = new Request.Builder().url(url_getTime).build();
		// Callbacks run on an OkHttp worker thread, so UI work is posted with runOnUiThread or the
		// handler.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// 请求失败时
				e.printStackTrace();
				runOnUiThread(connFailed);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.isSuccessful()) {
					ResponseBody resBody = response.body();
					try {
						// The body can be read only once; the time object and the query are
						// combined, and only then is SelectFun chained, so the time request always
						// comes first.
						JSONObject object = new JSONObject(resBody.string());
						String getBody = Utils.encryptData4SQLPost(object,
								data);
						SelectFun(getBody);
						Log.e(TAG, "查询语句：" + data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Non-2xx replies reuse the failure path, so the user sees the same message
					// and the activity closes.
					onFailure(call, new IOException("Unexpected code " + response));
				}
			}
		});
	}

	// 连接服务器失败, 回到登录界面
	private final Runnable connFailed = new Runnable() {
		public void run() {
			Utils.showMsg(getApplicationContext(), getResources()
					.getString(R.string.fwqljsb));
			finish();
		}
	};

	private void SelectFun(String postbody) {
		// Posts to the host root with Connection: close, so the server is asked not to keep the
		// socket alive.
		final Request request = new Request.Builder()
				.url("http://" + socketConn.SqlHost + ":"
						+ socketConn.SqlPort)
				.addHeader("Connection", "close")
				.post(RequestBody.create(JSON, postbody)).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// 请求失败时
				e.printStackTrace();
				runOnUiThread(connFailed);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.isSuccessful()) {
					try {
						ResponseBody resBody = response.body();
						String str_body = new String(resBody.bytes());
						// The reply is Base64 text; decoding it gives JSON with "status" and
						// "rows".
						String str_body1 = new String(Base64.decode(str_body,
								Base64.DEFAULT));
						JSONObject object = new JSONObject(str_body1);
						// Example: {"status":"1000","rows":[["0"]]} sends what=1 to hd, and a
						// count of "1" takes the success path; any other status only reaches
						// finish().
						if (object.get("status").toString().equals("1000")) {
							if (object.getJSONArray("rows").getJSONArray(0)
									.get(0).toString().equals("0")) {
								Message message = new Message();
								message.what = 1;
								// hd was created on the main thread, so the toast runs there.
								hd.sendMessage(message);
							} else {
								if (preferences
										.getBoolean("ISCHECK", false)) {
									// This local editor shadows the field of the same name.
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("username",
											account);
									editor.putString("password",
											password);
									editor.commit();
								}
								appUtil.setAccount(account);
								appUtil.setPwd(password);
								Datum.setUser_num(account);
								addUser();
								goHome();
							}
						}
						// Runs after either branch, so after a wrong-password toast the activity
						// closes.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "-post请求数据出错：" + e + "-");
					}
				} else {
					onFailure(call, new IOException("Unexpcted code " + response));
				}
			}
		});
	}

	private void Login_fun() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zhyg.client.login");
		registerReceiver(new MyBroadcastReceiver(), intentFilter, Manifest.permission.C2D_MESSAGE, null);
		String sendMsgs = "{\"cmd\":\"login\",\"object\":{\"id\":\"" + account
				+ "\",\"password\":\""
				+ Encode.getEncode("MD5", Encode.getEncode("MD5", password))
				+ "\"}}" + Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
		} catch (Exception e1) {
			Utils.showMsg(getApplicationContext(),
					getResources().getString(R.string.fwqljsb));
		}

		TimerTask task = new TimerTask() {
			public void run() {
				Utils.showMsg(getApplicationContext(), getResources()
						.getString(R.string.ljcs));
				finish();
			}
		};
		timer = Utils.later(LoadingActivity.this, task, 5000);
	}

	// 读写数据库
	public void addUser() {
		User user = new User(account, password, isrem, TDate.getDate());
		Cursor c = db.rawQuery("select id from user", null);
		int biaozhi = 0;
		try {
			while (c.moveToNext()) {
				id = c.getString(c.getColumnIndex("id"));
				if (account.equals(id)) {
					biaozhi = 1;
					break;
				}
			}
			if (biaozhi == 0) {
				userDao.insert(user);
			} else {
				db.execSQL("update user set id=?,password=?,isrem=?,login_date=? where id=?",
						new Object[] { account, password, isrem,
								TDate.getDate(), account });
			}
		} finally {
			c.close();
		}
	}

	private void goHome() {
		// Resets the room index to 0 before entering the main screen.
		Datum.setRoom(0);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Only what=1 is handled; other codes are ignored.
	 */
	public Handler hd = new Handler() {
		String sendMsgs = "";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 账号或密码错误
				Utils.showMsg(getApplicationContext(), getResources()
						.getString(R.string.zhhmmcw));
				break;
			}
		}
	};

	/**
	 * Copies "cmd" and "result" into Datum; malformed JSON is swallowed, leaving whatever values
	 * Datum already held.
	 */
	private void getResult(String responseJson) {
		try {
			JSONObject json_data = new JSONObject(responseJson);
			String cmd_response = json_data.getString("cmd");
			String login_response = json_data.getString("result");
			Datum.setLogincmd_response(cmd_response);
			Datum.setLogin_response(login_response);
		} catch (JSONException e) {

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loginResult = intent.getStringExtra("login");
			loginResult.trim();
			loginTag = "login`|`1\n";
			unregisterReceiver(this);
			getResult(loginResult);
			timer.cancel();
			if (Datum.getLogincmd_response().equals("login")) {
				if (Datum.getLogin_response().equals("1")) {
					if (preferences.getBoolean("ISCHECK", false)) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("username", account);
						editor.putString("password", password);
						editor.commit();
					}
					appUtil.setAccount(account);
					appUtil.setPwd(password);
					Datum.setUser_num(account);
					addUser();
					goHome();
				} else if (Datum.getLogin_response().equals("401")) {
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.fwqcw));
				} else if (Datum.getLogin_response().equals("404")) {
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.yhyzx));
				} else if (Datum.getLogin_response().equals("405")) {
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.zhhmmcw));
				} else if (Datum.getLogin_response().equals("406")) {
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.yhbcz));
				}
			} else {
				Utils.showMsg(getApplicationContext(),
						getResources().getString(R.string.ljcs));
				finish();
			}
			// Clearing both values keeps a later reply from being read against stale ones; the
			// activity then finishes after 2000 ms.
			Datum.setLogincmd_response("");
			Datum.setLogin_response("");
			TimerTask task = new TimerTask() {
				public void run() {
					finish();
				}
			};
			Utils.later(LoadingActivity.this, task, 2000);
		}
	}
}
