/*
 * Splash screen that decides where a launch goes. onCreate creates the storage folders, starts a
 * background fetch of version.xml, asks for the permissions named in the class annotation, opens
 * the local user database, then calls login two seconds later. login opens Login unless the
 * remember flags are set and a stored account exists. In that case jump sends a logout over the
 * socket, and HttpGet, httpGetTime and SelectFun ask the HTTP server to count matching active
 * users. A nonzero count saves the user locally and opens MainActivity; a zero count, a status
 * other than "1000" or a failed request opens Login.
 */
package com.veltatec;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initPermissions reads this list by reflection at runtime, so adding or removing a permission
 * here changes what is requested.
 */
@WelComeActivity.QueryPermission(permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE})
public class WelComeActivity extends AppCompatActivity {
	// Preference file holding username, password and the ISCHECK and AUTO_ISCHECK flags read by
	// login.
	private SharedPreferences sp;// 存储用户名、密码

	// First argument to Utils.download in AppUpdate.
	private String type_update = "update";

	private String TAG = "WelcomeApp";

	// Stays null until jump casts the Application to socketConn, so SelectFun, Login_fun and
	// MyBroadcastReceiver depend on jump having run first.
	private socketConn appUtil;
	// Filled from preferences by login, then used by jump, the count query, Login_fun and addUser.
	private String account = "";// 用于登录
	private String password = "";
	// Retry timer. Every cancel also sets it to null, and Login_fun schedules only while it is
	// non-null, so no retry is scheduled after a cancel.
	Timer timer = new Timer();
	TimerTask task;
	// Retry counter for the timer task; from 3 onward the task sends the user to Login instead of
	// calling jump.
	private int count = 0;

	// Opened in onCreate and closed in onDestroy; addUser queries it directly as well as through
	// userDao.
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private UserDao userDao;

	private static final OkHttpClient client = new OkHttpClient();
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	// Built once when the activity is created, from socketConn.SqlHost and SqlPort; httpGetTime
	// requests path /t here before each query.
	private String url_getTime = "http://" + socketConn.SqlHost + ":" + socketConn.SqlPort + "/t";

	// Handles the server's reply to the login command sent by Login_fun.
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String str = intent.getStringExtra("login");
			str.trim();

			// Unregisters before handling, so each registration handles at most one broadcast.
			unregisterReceiver(this);// 反注册广播

			// Stores cmd and result in Datum. On unparsable input Datum keeps the empty values set
			// by jump, which lands in the final else branch.
			getResult(str);// 服务器返回的消息

			// Stops the pending retry task so it cannot fire after a reply has arrived.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			// Result "1" is success; 401, 404, 405 and 406 each show their own message and go to
			// Login. Any other result shows nothing and stays here.
			if (Datum.getLogincmd_response().equals("login")) {// 用户名密码发送成功后服务器返回的状态

				if (Datum.getLogin_response().equals("1")) {// 登录成功状态

					// Credentials are saved only while the remember option is set.
					if (sp.getBoolean("ISCHECK", false)) {// 记住密码
						SharedPreferences.Editor editor = sp.edit();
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
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
					jumpLogin();

				} else if (Datum.getLogin_response().equals("404")) {
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yhyzx));
					jumpLogin();

				} else if (Datum.getLogin_response().equals("405")) {
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zhhmmcw));
					jumpLogin();

				} else if (Datum.getLogin_response().equals("406")) {
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yhbcz));
					jumpLogin();

				}

			} else {
				Utils.showMsg(getApplicationContext(), getResources().getString(R.string.ljcs));
				jump();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);
		// mkdirs creates missing parents and returns false if the folder exists; the result is
		// ignored. If storage permission is not yet granted, onRequestPermissionsResult runs
		// createDirs again after the grant.
		File destDir = new File(Environment.getExternalStorageDirectory() + "/cloudchat/myphoto/");
		destDir.mkdirs();

		destDir = new File(Environment.getExternalStorageDirectory() + "/cloudchat/myvoice/");
		destDir.mkdirs();

		destDir = new File(Environment.getExternalStorageDirectory() + "/cloudchat/myfile/");
		destDir.mkdirs();

		destDir = new File(Environment.getExternalStorageDirectory() + "/cloudchat/update/");
		destDir.mkdirs();
		// Runs on its own thread; it runs again once storage permission is granted.
		AppUpdate();// 取服务器上的 version.xml, 主界面的版本更新(UpdateManager)读它

		destDir = new File(Environment.getExternalStorageDirectory() + "/cloudchat/log/");
		destDir.mkdirs();

		destDir = new File(Environment.getExternalStorageDirectory() + "/cloudchat/attachment/");
		destDir.mkdirs();

		initPermissions(WelComeActivity.this);

		// Terminator appended to every socket message built in jump and Login_fun; it must be set
		// before the delayed login runs.
		Datum.setEnd("\0\r\n");// 封包结束标签
		ExitApplication.getInstance().addActivity(this);

		sp = getSharedPreferences("zhygtext", MODE_MULTI_PROCESS);

		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "zhyg.db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		userDao = daoSession.getUserDao();

		// The Handler belongs to the main thread, so login and its jump run on the UI thread two
		// seconds after creation.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				login();

			}
		}, 2000);
	}

	// Outcomes: ISCHECK off goes to Login. ISCHECK and AUTO_ISCHECK on with a non-empty account
	// goes to jump. Any other combination goes to Login.
	public void login() {
		if (sp.getBoolean("ISCHECK", false)) {
			try {
				account = sp.getString("username", "");
				if (null == account) {
					account = "";
				}
				password = sp.getString("password", "");
				if (null == password) {
					password = "";
				}

				if (sp.getBoolean("AUTO_ISCHECK", false)) {

					if (account != null && !account.equals("")) {
						jump();
					} else {
						jumpLogin();
					}
				} else {
					jumpLogin();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			jumpLogin();
		}
	}

	// Waits three seconds before opening Login. Together with the two-second delay in onCreate,
	// the splash shows for about five seconds.
	private void jumpLogin() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(WelComeActivity.this, Login.class);
				startActivity(intent);
				finish();
			}
		}, 3000);

	}

	// Clears the stored responses so stale values from an earlier attempt are not read as a fresh
	// reply. It also forces AUTO_ISCHECK on for later launches.
	public void jump() {

		Datum.setLogincmd_response("");
		Datum.setLogin_response("");
		sp.edit().putBoolean("AUTO_ISCHECK", true).commit();

		try {
			Log.e(TAG, "--" + socketConn.socketServer.isAlive() + "--");
			socketConn.startReader();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Datum.setId(account);
		Datum.setPassWord(password);
		appUtil = (socketConn) getApplication();
		// For account u1 this sends {"cmd":"logout","id":"u1"} followed by the terminator.
		String sendMsgs = "{\"cmd\":\"logout\",\"id\":\"" + account + "\"}" + Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
			// Sleeps on the calling thread, which is the UI thread when called from login.
			Thread.sleep(300);

		} catch (Exception e) {
			e.printStackTrace();
			Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
			finish();
		}

		HttpGet();


	}

	// The query counts active rows whose login id matches and whose password equals the MD5 of the
	// MD5 of the entered password. A result of 0 therefore means no valid match.
	private void HttpGet() {
		try {
			String sql = "select count(1) as count from user where U_LoginID='" + account
					+ "' and U_Password= '"+ Encode.getEncode("MD5",Encode.getEncode("MD5", password))+"' and U_StateID='1'";

			String postBody = "{\"cmd\": \"executeQ\",\"data\":\"" + sql + "\",\"columns\":\"count\",\"type\":\"app_query\"}";
			// Any exception here is only printed, and the activity stays on the splash.
			httpGetTime(postBody);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// First fetches /t, then passes its JSON and the query to Utils.encryptData4SQLPost, and posts
	// the result through SelectFun. Both callbacks run on OkHttp's background thread.
	public void httpGetTime(final String data) throws Exception {
		Request request = new Request.Builder().url(url_getTime).build();
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				startActivity(new Intent(WelComeActivity.this, Login.class));
				finish();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				// A non-2xx reply takes the same path as a network failure: open Login and finish.
				if (!response.isSuccessful()) {
					onFailure(call, new IOException("Unexpected code " + response));
					return;
				}
				ResponseBody resBody = response.body();
				try {
					JSONObject object = new JSONObject(resBody.string());
					String getBody = Utils.encryptData4SQLPost(object, data);
					SelectFun(getBody);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// The reply body is Base64 text that decodes to JSON. Status "1000" means success, and
	// rows[0][0] holds the count. For example, a body decoding to {"status":"1000","rows":[["0"]]}
	// gives check "0".
	private void SelectFun(final String postbody) {
		Request request = new Request.Builder().url("http://" + socketConn.SqlHost + ":" + socketConn.SqlPort).addHeader("Connection", "close").post(RequestBody.create(JSON, postbody)).build();
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				startActivity(new Intent(WelComeActivity.this, Login.class));
				finish();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					onFailure(call, new IOException("Unexpcted code " + response));
					return;
				}
				try {
					ResponseBody resBody = response.body();
					String str_body = new String(resBody.bytes());
					String str_body1 = new String(Base64.decode(str_body, Base64.DEFAULT));
					JSONObject object = new JSONObject(str_body1);
					if (object.get("status").toString().equals("1000")) {
						String check = object.getJSONArray("rows").getJSONArray(0).get(0).toString();
						// The zero case goes through hd so the message and the Login start run on
						// the main thread.
						if (check.equals("0")) {
							Message message = new Message();
							message.what = 1;
							hd.sendMessage(message);
						} else {
							appUtil.setAccount(account);
							appUtil.setPwd(password);
							Datum.setUser_num(account);
							addUser();
							goHome();
						}
					} else {
						startActivity(new Intent(WelComeActivity.this, Login.class));
					}
					// finish runs in every branch that gets this far, including the zero case,
					// where hd starts Login afterwards.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "-post请求数据出错：" + e + "-");
					// Errors while decoding or reading rows are routed to onFailure, which opens
					// Login.
					onFailure(call, new IOException(e));
				}
			}
		});
	}

	// Created on the main thread, so handleMessage runs there; only what == 1 is handled.
	public Handler hd = new Handler() {
		String sendMsgs = "";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zhhmmcw));
					Intent intent = new Intent(WelComeActivity.this, Login.class);
					startActivity(intent);
					break;
			}
		}
	};

	// Registers a receiver for the reply, guarded by the C2D_MESSAGE permission, then sends the
	// login command with the double-MD5 password. It then schedules a retry after five seconds.
	private void Login_fun() {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zhyg.client.login");
		registerReceiver(new MyBroadcastReceiver(), intentFilter, com.veltatec.Manifest.permission.C2D_MESSAGE, null);

		String sendMsgs = "{\"cmd\":\"login\",\"object\":{\"id\":\"" + account + "\",\"password\":\"" + Encode.getEncode("MD5", Encode.getEncode("MD5", password)) + "\"}}" + Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
		} catch (Exception e1) {
			Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqljsb));
		}

		// 定时器
		task = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer thread. Looper.prepare lets jumpLogin's new Handler()
				// work there, and Looper.loop then keeps that thread serving it.
				Looper.prepare();
				Utils.showMsg(getApplicationContext(), getResources().getString(R.string.ljcs));
				if (count >= 3) {
					jumpLogin();
				} else {
					jump();
					count++;
				}

				Looper.loop();
			}
		};
		// Replaces the timer only while it is non-null, so after any cancel this task is never
		// scheduled.
		if (timer != null) {
			timer = null;
			timer = new Timer();
			timer.schedule(task, 5000);

		}
	}

	// Scans every stored id. A new account is inserted; an existing one has its password, the
	// remember flag '1' and login date updated.
	public void addUser() {
		User user = new User(account, password, "1", TDate.getDate());
		Cursor c = db.rawQuery("select id from user", null);
		int biaozhi = 0;
		try {
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("id"));
				if (account.equals(id)) {
					biaozhi = 1;
					break;
				}
			}
			if (biaozhi == 0) {
				userDao.insert(user);
			} else {// 查询到有相同用户名则对其进行更新操作
				db.execSQL("update user set id=?,password=?,isrem='1',login_date=? where id=?", new Object[]{account, password, TDate.getDate(), account});
			}
		} finally {
			// Closing in finally releases the cursor even when insert or update throws.
			c.close();
		}
	}

	// Cancels any retry first so it cannot reopen this flow after MainActivity starts.
	private void goHome() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		Datum.setRoom(0);

		Intent re = new Intent(this,MainActivity.class);
		startActivity(re);
		finish();
	}

	// Stops the retry timer and closes the database when the activity goes away.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (db != null) {
			db.close();
		}
	}

	// Any parse error leaves Datum's previous cmd and result unchanged.
	private void getResult(String str) {
		try {
			JSONObject json_data = new JSONObject(str);
			String cmd_response = json_data.getString("cmd");
			String login_response = json_data.getString("result");

			Datum.setLogincmd_response(cmd_response);
			Datum.setLogin_response(login_response);
		}

		catch (JSONException e) {
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Downloads on a new thread so onCreate and the permission callback do not block.
	public void AppUpdate() {
		new Thread() {
			@Override
			public void run() {
				Utils.download(type_update, "version.xml");

			}

		}.start();
	}

	// Same six folders that onCreate creates, used after storage permission is granted.
	private void createDirs() {
		String[] names = {"myphoto", "myvoice", "myfile", "update", "log", "attachment"};
		for (String name : names) {
			new File(Environment.getExternalStorageDirectory() + "/cloudchat/" + name + "/").mkdirs();
		}
	}

	// RUNTIME retention is required, or getAnnotation in initPermissions would return null.
	@Target({ElementType.METHOD, ElementType.TYPE})
	@Retention(RetentionPolicy.RUNTIME)
	public @interface QueryPermission {
		String[] permission();
	}

	// Reads the annotation from the runtime class of the activity passed in and collects only the
	// permissions not yet granted. It requests them with code 1, and makes no request when all are
	// granted. Exceptions are printed and ignored.
	public static void initPermissions(Activity targetAC) {
		try {
			if (targetAC!=null&&targetAC instanceof Activity){
				Class clazz = targetAC.getClass();
				WelComeActivity.QueryPermission annotation = (WelComeActivity.QueryPermission) clazz.getAnnotation(WelComeActivity.QueryPermission.class);
				if (annotation!= null){
					String[] permissions = annotation.permission();
					ArrayList<String> requests = new ArrayList<>();
					for (int i=0;i<  permissions.length;i++){
						String item = permissions[i];
						int result = ContextCompat.checkSelfPermission(targetAC, item);
						if (result != PackageManager.PERMISSION_GRANTED){
							requests.add(item);
						}
					}
					String[] permissionArr = new String[requests.size()];
					requests.toArray(permissionArr);
					if (permissionArr.length> 0){
						ActivityCompat.requestPermissions(targetAC, permissionArr,1);
					}
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	// The request code is not checked. Granting storage creates the folders and restarts the
	// update fetch. The first denied permission shows one dialog, where Cancel finishes the
	// activity and Confirm calls recreate. recreate reruns onCreate, which asks again and
	// schedules login again.
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean isDialogShow = false;

		for (int i=0;i<permissions.length;i++){
			if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i]==PackageManager.PERMISSION_GRANTED){
				createDirs();
				AppUpdate();
			}
			if (grantResults[i]!=PackageManager.PERMISSION_GRANTED&&!isDialogShow){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(String.format(getResources().getString(R.string.permission).toString(), permissions[i]))
						.setTitle(getResources().getString(R.string.notifyTitle))
						.setNegativeButton(getResources().getString(R.string.qx), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								recreate();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				isDialogShow = true;
			}
		}
	}
}
