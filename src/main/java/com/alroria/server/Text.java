/*
 * Runs as a background Android service that turns message broadcasts into tray notifications and
 * rows in a local SQLite database. Eight one-shot BroadcastReceivers read a JSON string extra and
 * pass it to a matching getResult parser. Each parser shows notifications, starts attachment
 * downloads on new threads, stores rows through greenDAO or raw SQL, and then posts a what code to
 * the static handler. The handler answers that code by registering a fresh receiver of the same
 * kind, and it also takes alarm payloads under what 1. onCreate must run first, because it opens
 * the database, reads the stored account and creates the handler that every parser posts to.
 */
package com.alroria.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.GroupMessageDao;
import cn.lorvolix.Herd;
import cn.lorvolix.HerdDao;
import cn.lorvolix.MessageDao;
import cn.lorvolix.OtherGroups;
import cn.lorvolix.OtherGroupsDao;
import cn.lorvolix.ZuMessageDao;

import com.alroria.datum.Datum;
import com.alroria.interfaces.JsInterface;
import com.alroria.internet.socketConn;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;
import com.veltatec.Manifest;
import com.veltatec.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started-only service whose instance fields double as scratch space for the parsers, so the
 * parsing methods are not meant to run concurrently.
 */
public class Text extends Service {

	public String url_task = "alarm?shebeiid=";
	/**
	 * Base address put in front of "/src/image/" when an alarm carries an image path; while it is
	 * empty, the download URL begins with "/src/image/".
	 */
	public String url = "";
	socketConn appUtil;
	public String account = "";
	public String title = "";
	public String show = "";
	public int icon = -1; // 通知图标
	public String shebeiid = "";
	public String password = "";
	public String end = "\0\r\n";
	public int flag = 1;
	public String str = "";
	/**
	 * Directory on external storage; alarm passes local + filename to JsInterface as the image
	 * location.
	 */
	public String local = Environment.getExternalStorageDirectory()
			+ "/Veltatec/";
	/**
	 * Scratch fields filled element by element as the parsers walk a flat message array; one
	 * record's values sit here until its last element is read, and then the next record overwrites
	 * them.
	 */
	public String fromU = "";
	public String mess = "";
	public String times = "";
	public String type = "";
	public String mess_img = "";
	private SharedPreferences preferences;
	NotificationManager mNotificationManager;
	NotificationCompat.Builder mBuilder;
	/**
	 * Running counts shown as the notification number: sum_system grows on each type 1
	 * notification and sum_simple on every other type.
	 */
	public int sum_simple = 0;
	public int sum_system = 0;
	public boolean bl_open = false;
	protected PowerManager pm = null;
	public PowerManager.WakeLock wakeLock = null;
	public String time = "";
	public String username = "";
	public String address1 = "";
	/**
	 * Created in onCreate, and null before that; the parsers post their what codes here so their
	 * receivers are registered again.
	 */
	public static Handler handler = null;
	private MessageDao messageDao;
	private DaoSession daoSession;
	private DaoMaster daoMaster;

	/**
	 * Writable handle to zhyg.db, opened in onCreate and shared by greenDAO and by the raw SQL in
	 * the parsers and lookup helpers.
	 */
	public static SQLiteDatabase db;
	private HerdDao herdDao;
	private OtherGroupsDao othergroupsDao;
	private String TAG = "MsgService";
	/**
	 * Category names passed to Utils.download; type codes "3" and "4" select a voice download and
	 * "5" and "6" an image download.
	 */
	private String type_img = "img";
	private String type_voice = "voice";
	private String typevoice = "3";
	private String typeqzvoice = "4";
	private String typeimg = "5";
	private String typeqzimg = "6";

	@Override
	public void onCreate() {

		super.onCreate();
		// The application object must be a socketConn, or this cast throws ClassCastException and
		// the service fails to start.
		appUtil = (socketConn) getApplication();
		title = getResources().getString(R.string.biaoti);
		show = getResources().getString(R.string.show);
		icon = R.drawable.noicon;
		// MODE_MULTI_PROCESS makes the preferences reload from disk, so values written by another
		// process are seen when the account fields are read here.
		preferences = getSharedPreferences("zhygtext",
				Context.MODE_MULTI_PROCESS);
		account = preferences.getString("username", "");
		password = preferences.getString("password", "");
		username = preferences.getString("yonghuming", "");
		
		
		
		// Opens zhyg.db, creating it if needed, on the calling thread; the greenDAO session and
		// the three DAOs all share this one connection.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"zhyg.db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		messageDao = daoSession.getMessageDao();
		herdDao = daoSession.getHerdDao();
		othergroupsDao = daoSession.getOtherGroupsDao();

		

		// Runs on the main thread. what 1 carries an alarm JSON object in obj; each other handled
		// code registers a new receiver for the parser that posted it. Codes with no case are
		// ignored.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1: // 报警socket消息
					JSONObject json = (JSONObject) msg.obj;
					try {
						JSONArray jsonarray = new JSONArray(
								json.getString("msg"));
						// "msg" is a flat array read in steps of three: Base64 text, time, image
						// path. With six elements, i takes the values 0 and 3. If the length is
						// not a multiple of three, getString(i + 1) or (i + 2) throws, and the
						// catch below drops the rest of the array.
						for (int i = 0; i < jsonarray.length(); i = i + 3) {
							String message = jsonarray.getString(i).toString();
							// The bytes are turned into text with the platform default charset;
							// entries that decode to an empty string are skipped.
							String message1 = new String(Base64.decode(message,
									Base64.DEFAULT));
							if (!message1.equals("")) {
								String time = jsonarray.getString(i + 1)
										.toString();
								String url = jsonarray.getString(i + 2)
										.toString();
								// Treats a null value, an empty string and the literal text "null"
								// as "no image", and falls back to the plain alarm notification.
								if (url != null && !url.equals("")
										&& !url.equals(null)
										&& !url.equals("null")) {
									// Splits the path at its last slash. For "a/b/c.jpg", the
									// folder "a/b/" is added to url + "/src/image/" and filename
									// becomes "c.jpg". A path with no slash gives an empty folder,
									// and the whole path becomes the filename.
									String down_url = Text.this.url
											+ "/src/image/"
											+ url.substring(
													0,
													url.lastIndexOf("/")
															+ 1);
									String filename = url.substring(
											url.lastIndexOf("/") + 1,
											url.length());
									alarm(message1, down_url, filename, time);
								} else {
									showNotifications(message1);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;

				// Each receiver unregisters itself around parsing, so a fresh instance is
				// registered here. The permission argument means only broadcasters holding
				// C2D_MESSAGE are delivered, and the null scheduler runs onReceive on the main
				// thread.
				case 2: // 消息socket消息

					IntentFilter intentFilter2 = new IntentFilter();
					intentFilter2.addAction("com.zhyg.client.msg");
					Text.this.registerReceiver(new MyBroadcastReceiver2(),
							intentFilter2, Manifest.permission.C2D_MESSAGE, null); // 注册广播
					break;

				case 3: // 系统消息

					IntentFilter intentFilter3 = new IntentFilter();
					intentFilter3.addAction("com.zhyg.client.sys");
					Text.this.registerReceiver(new MyBroadcastReceiver3(),
							intentFilter3, Manifest.permission.C2D_MESSAGE, null); // 注册广播
					break;
				case 4: // 群消息

					IntentFilter intentFilter4 = new IntentFilter();
					intentFilter4.addAction("com.zhyg.client.Hmsg");
					Text.this.registerReceiver(new MyBroadcastReceiver4(),
							intentFilter4, Manifest.permission.C2D_MESSAGE, null); // 注册广播
					break;

				case 5: // 组消息

					IntentFilter intentFilter5 = new IntentFilter();
					intentFilter5.addAction("com.zhyg.client.Gmsg");
					Text.this.registerReceiver(new MyBroadcastReceiver5(),
							intentFilter5, Manifest.permission.C2D_MESSAGE, null); // 注册广播
					break;
				case 9: // 公共消息

					IntentFilter intentFilter6 = new IntentFilter();
					intentFilter6.addAction("com.zhyg.client.Amsg");
					Text.this.registerReceiver(new MyBroadcastReceiver6(),
							intentFilter6, Manifest.permission.C2D_MESSAGE, null); // 注册广播
					break;
				case 11: // 好友离线消息

					IntentFilter intentFilter7 = new IntentFilter();
					intentFilter7.addAction("com.zhyg.client.unReadMsg");
					Text.this.registerReceiver(new MyBroadcastReceiver7(),
							intentFilter7, Manifest.permission.C2D_MESSAGE, null); // 注册广播
					break;
				case 12: // 群离线消息

					IntentFilter intentFilter8 = new IntentFilter();
					intentFilter8.addAction("com.zhyg.client.unReadMsgQ");
					Text.this.registerReceiver(new MyBroadcastReceiver8(),
							intentFilter8, Manifest.permission.C2D_MESSAGE, null); // 注册广播
					break;

				case 13: // 组离线消息

					IntentFilter intentFilter9 = new IntentFilter();
					intentFilter9.addAction("com.zhyg.client.unReadMsgZ");
					Text.this.registerReceiver(new MyBroadcastReceiver9(),
							intentFilter9, Manifest.permission.C2D_MESSAGE, null); // 注册广播
					break;

				}
			};
		};

	}

	/**
	 * Registers one receiver per action. Every call adds new instances, so calling it while
	 * earlier ones are still registered makes each broadcast parse once per live instance, which
	 * duplicates rows and notifications.
	 */
	public void RegisterReceiver() {

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.zhyg.client.msg");
		this.registerReceiver(new MyBroadcastReceiver2(), intentFilter2, Manifest.permission.C2D_MESSAGE, null); // 注册广播

		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction("com.zhyg.client.sys");
		this.registerReceiver(new MyBroadcastReceiver3(), intentFilter3, Manifest.permission.C2D_MESSAGE, null); // 注册广播

		IntentFilter intentFilter4 = new IntentFilter();
		intentFilter4.addAction("com.zhyg.client.Hmsg");
		this.registerReceiver(new MyBroadcastReceiver4(), intentFilter4, Manifest.permission.C2D_MESSAGE, null); // 注册广播

		IntentFilter intentFilter5 = new IntentFilter();
		intentFilter5.addAction("com.zhyg.client.Gmsg");
		this.registerReceiver(new MyBroadcastReceiver5(), intentFilter5, Manifest.permission.C2D_MESSAGE, null); // 注册广播

		IntentFilter intentFilter6 = new IntentFilter();
		intentFilter6.addAction("com.zhyg.client.Amsg");
		this.registerReceiver(new MyBroadcastReceiver6(), intentFilter6, Manifest.permission.C2D_MESSAGE, null); // 注册广播

		IntentFilter intentFilter7 = new IntentFilter();
		intentFilter7.addAction("com.zhyg.client.unReadMsg");
		this.registerReceiver(new MyBroadcastReceiver7(), intentFilter7, Manifest.permission.C2D_MESSAGE, null); // 注册广播

		IntentFilter intentFilter8 = new IntentFilter();
		intentFilter8.addAction("com.zhyg.client.unReadMsgQ");
		this.registerReceiver(new MyBroadcastReceiver8(), intentFilter8, Manifest.permission.C2D_MESSAGE, null); // 注册广播

		IntentFilter intentFilter9 = new IntentFilter();
		intentFilter9.addAction("com.zhyg.client.unReadMsgZ");
		this.registerReceiver(new MyBroadcastReceiver9(), intentFilter9, Manifest.permission.C2D_MESSAGE, null); // 注册广播
	}

	/**
	 * Type 1 (system) uses notification id 1 and request code 1. Every other type shares id 2 and
	 * code 2, so a newer non-system message replaces the older one in the tray, and setNumber
	 * shows the running count. msgtype and fid reach MainActivity as extras.
	 */
	public void showNotifications(String msg, String title, String time,
			int type, String msgtype, String fid) {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this.getBaseContext());
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(msg);

		// 通知被点击跳转的进入APP页面
		mBuilder.setContentIntent(getDefaultIntent(
				Notification.FLAG_AUTO_CANCEL, Text.this.account, msgtype,
				type, title, fid));
		if (type == 1) {
			Log.e(TAG,"-type1--"+type+"----");
			// Counters only grow, so the number badge counts every notification this service
			// instance has posted for the category.
			sum_system = sum_system + 1;
			mBuilder.setNumber(sum_system);
		} else {
			Log.e(TAG,"-type2--"+type+"----");
			sum_simple = sum_simple + 1;
			mBuilder.setNumber(sum_simple);

		}
		Log.e(TAG,"-type--"+type+"----");
		Log.e(TAG,"-msgtype--"+msgtype+"----");
		Log.e(TAG,"-fid--"+fid+"----");
		Log.e(TAG,"-title--"+title+"----");
		Log.e(TAG,"-sum_system--"+sum_system+"----");
		Log.e(TAG,"-sum_simple--"+sum_simple+"----");

		mBuilder.setTicker(title);
		// time is Unix seconds as text; appending "000" gives milliseconds, so "1422868703"
		// becomes 1422868703000. An empty or non-numeric time throws NumberFormatException, which
		// the calling parser's catch-all absorbs, and that parse stops.
		mBuilder.setWhen(Long.parseLong(time + "000"));// 收到通知时间
		mBuilder.setOngoing(false);
		// The value -1 sets every default bit, so sound, vibration and lights all follow the
		// system defaults.
		mBuilder.setDefaults(-1);
		mBuilder.setSmallIcon(icon);
		Notification notification = mBuilder.build();
		// This assignment replaces any flags that build() set and leaves only auto-cancel, so
		// tapping the notification dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (type == 1) {
			mNotificationManager.notify(1, notification);
		} else {
			mNotificationManager.notify(2, notification);
		}
	}

	/**
	 * Looks MainActivity up by name under the app's package and opens it with SINGLE_TOP, so an
	 * existing top instance receives the intent instead of a new one starting. Request code 1 or 2
	 * matches the notification id, and FLAG_UPDATE_CURRENT rewrites the extras of the existing
	 * PendingIntent to those of the latest message. Returns null if the class cannot be loaded.
	 */
	public PendingIntent getDefaultIntent(int flags, String account,
			String msgtype, int type, String name, String fid) {
		PendingIntent pendingIntent = null;
		Log.e(TAG,"-type--"+type+"----");
		Log.e(TAG,"-msgtype--"+msgtype+"----");
		Log.e(TAG,"-fid--"+fid+"----");
		Log.e(TAG,"-title--"+name+"----");
		try {
			Intent intent = new Intent(this, Class.forName(getPackageName()
					+ ".MainActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("login_account", account);
			intent.putExtra("msgtype", msgtype);
			intent.putExtra("type", type);
			intent.putExtra("name", name);
			intent.putExtra("fid", fid);
			if (type == 1) {
				pendingIntent = PendingIntent.getActivity(
						this.getBaseContext(), 1, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pendingIntent = PendingIntent.getActivity(
						this.getBaseContext(), 2, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return pendingIntent;
	}

	/**
	 * Handles live friend messages: it notifies, stores each record through messageDao, then saves
	 * the cmd value and asks the handler to register a new MyBroadcastReceiver2.
	 */
	private void getResult2(String str) {

		try {
			try {
				Log.e(TAG, "--" + str + "--");
				JSONObject json_data = new JSONObject(str);
				String getmsgcmd_response = json_data.getString("cmd");
				// Every five entries of msgs form one record: sender, text, time in seconds, type
				// code, attachment path. A record is handled when i % 5 == 4, so ten entries give
				// records at i = 4 and i = 9, and a trailing partial record is never handled.
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i++) {
					if (i % 5 == 0) {
						fromU = messages.getString(i);
					} else if (i % 5 == 1) {
						mess = messages.getString(i);
					} else if (i % 5 == 2) {
						times = messages.getString(i);
					} else if (i % 5 == 3) {
						type = messages.getString(i);
					} else if (i % 5 == 4) {
						mess_img = messages.getString(i);

					}
					if (i % 5 == 4) {
						// Copied into a final local because the download thread runs later, when
						// mess_img may already hold the next record's path.
						final String img = mess_img;
						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_voice, img);
								}

							}.start();
						} else if (type.equals(typeimg)
								|| type.equals(typeqzimg)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_img, img);
								}

							}.start();
						}

						// The title is the sender's display name from the local friend table;
						// fromU goes along as fid.
						showNotifications(mess, selectFromU(fromU), times, 2,
								mess_img, fromU);

						// Stored against the logged-in account, with the time formatted by
						// TDate.TimeStamp2Date.
						cn.lorvolix.Message message = new cn.lorvolix.Message(fromU,
								account, TDate.TimeStamp2Date(times), mess, 1,
								1, mess_img, type);
						messageDao.insert(message);

					}
				}
				// Reached only after every record is stored; the what 2 post re-arms the live
				// friend-message receiver.
				Datum.setGetmsgcmd_response(getmsgcmd_response);
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);

			} catch (JSONException e) {
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Finds the display name of user for the current account. If several rows match, the last one
	 * read wins; if none match, the R.string.msr text plus a space and the id is returned.
	 */
	public String selectFromU(String user) {
		String name = "";
		String sql = "select friend_name from friend where user_id=? and friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account),
				String.valueOf(user) });
		while (c.moveToNext()) {
			name = c.getString(c.getColumnIndex("friend_name"));
		}
		c.close();
		if (name.equals("")) {
			name = getResources().getString(R.string.msr) + " " + user;
		}
		return name;
	}

	/**
	 * 系统消息
	 */
	private void getResult3(String str) {
		// {"cmd":"gsysmsg","msgs":[["a","1422868703","1",""],["b","1422860703","1",""],["1234356","12343","1",""]]}
		Log.e(TAG, "--" + str + "--");
		// Handles system messages. Bad JSON returns at once; any later JSONException is absorbed
		// by the empty catch.
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}

			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				// Every four entries form one record: text, time, type, attachment. A record
				// completes at i % 4 == 3, so eight entries give records at i = 3 and i = 7.
				for (int i = 0; i < messages.length(); i++) {
					if (i % 4 == 0) {
						mess = messages.getString(i);
					} else if (i % 4 == 1) {
						times = messages.getString(i);
					} else if (i % 4 == 2) {
						type = messages.getString(i);
						//更新首页群
						if(type.equals("9")||type.equals("10")||type.equals("14")){
						preferences.edit().putString("cxhq", "1").commit();
						}
					} else {
						mess_img = messages.getString(i);
					}
					if (i % 4 == 3) {

						// System messages use the fixed id "11111111" both as the notification fid
						// and as the stored sender, and type 1 gives them their own tray slot and
						// counter.
						showNotifications(mess, getResources().getString(R.string.xtxx), times, 1, mess_img,"11111111");
						cn.lorvolix.Message message = new cn.lorvolix.Message("11111111",
								account, TDate.TimeStamp2Date(times), mess, 1,
								1, mess_img, type);
						messageDao.insert(message);
					}
				}
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			} catch (JSONException e) {
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 群消息
	 */
	private void getResult4(String str) {
		// Handles messages for one herd: the top-level "Herd" names it, and every record goes to
		// that herd's own table.
		Log.e(TAG, "--" + str + "--");
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}

			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				// "Herd" is required; if it is missing, JSONException ends the parse before any
				// record is handled.
				String msg_toHerd_response = json_data.getString("Herd");
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i++) {
					if (i % 5 == 0) {
						fromU = messages.getString(i);
					} else if (i % 5 == 1) {
						mess = messages.getString(i);
					} else if (i % 5 == 2) {
						times = messages.getString(i);
					} else if (i % 5 == 3) {
						type = messages.getString(i);
					} else if (i % 5 == 4) {
						mess_img = messages.getString(i);
					}
					if (i % 5 == 4) {
						final String img = mess_img;
						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_voice, img);
								}

							}.start();
						} else if (type.equals(typeimg)
								|| type.equals(typeqzimg)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_img, img);
								}

							}.start();
						}
						// Type 3 shares notification id 2 with the other non-system types, and the
						// herd name is the title.
						showNotifications(mess, msg_toHerd_response, times, 3,
								mess_img, "----有问题-------------");

						
						// GroupMessageDao.TABLENAME is static, so it is pointed at this herd's
						// table before createTable, whose true argument creates it only if it does
						// not exist. Account "u1" and herd "h" give q_u1_h.
						GroupMessageDao.TABLENAME = "q_" + account + "_"
								+ msg_toHerd_response;
						GroupMessageDao.createTable(db, true);
						// Records the herd in fri_herd unless a row with that name already exists
						// for the account.
						addHerd1(msg_toHerd_response, "q_" + account + "_"
								+ msg_toHerd_response);
						// Positional insert of seven values: sender, formatted time, text, two
						// constant 1 flags, attachment, type. The column order must match the
						// table created above, and the name is quoted because it is built from
						// received text.
						String sql = "insert into "
								+ quoteIdentifier("q_" + account + "_"
										+ msg_toHerd_response)
								+ " values (?,?,?,1,1,?,?)";
						db.execSQL(sql, new Object[] { fromU,
								TDate.TimeStamp2Date(times), mess, mess_img,
								type });

					}
				}
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			} catch (JSONException e) {
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * Reads every fri_herd row of the account and inserts the herd only when no row has the same
	 * herd name; the check compares names, not the table name tb. The cursor is closed before the
	 * insert.
	 */
	public void addHerd1(String herdname, String tb) {
		int temp = 0;
		Herd entity = new Herd(account, herdname, tb);
		String sql = "select herd from fri_herd where user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account) });
		try {
			while (c.moveToNext()) {
				String herd = c.getString(c.getColumnIndex("herd"));
				if (herd.equals(herdname)) {
					temp = 1;
				}
			}
		} finally {
			c.close();
		}
		if (temp == 0) {
			herdDao.insert(entity);
		}
	}

	/**
	 * 组消息
	 */
	private void getResult5(String str) {
		// Handles group messages; "Groupid", "Group" and "grouptype" sit at the top level and
		// apply to every record in the payload.
		Log.e(TAG, "--" + str + "--");
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}

			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				String groupid = json_data.getString("Groupid");
				String msg_toG_response = json_data.getString("Group");
				String grouptype = json_data.getString("grouptype");
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i++) {

					if (i % 5 == 0) {
						fromU = messages.getString(i);
					} else if (i % 5 == 1) {
						mess = messages.getString(i);
					} else if (i % 5 == 2) {
						times = messages.getString(i);
					} else if (i % 5 == 3) {
						type = messages.getString(i);
					} else if (i % 5 == 4) {
						mess_img = messages.getString(i);
					}
					if (i % 5 == 4) {
						final String img = mess_img;
						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_voice, img);
								}

							}.start();
						} else if (type.equals(typeimg)
								|| type.equals(typeqzimg)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_img, img);
								}

							}.start();
						}

						String tname = "";
						// grouptype picks the table prefix: "wg" gives wz_, "g" gives z_ and "mg"
						// gives mz_, each followed by account and group id, for example z_u1_42.
						// Any other grouptype stores nothing, but the notification below is still
						// shown, with an empty fid.
						if (grouptype.equals("wg")) {
							tname = "wz_" + account + "_" + groupid;
							addOtherGroup(account, msg_toG_response, groupid,
									tname);
							addMessage7(tname, mess_img, fromU,
									TDate.TimeStamp2Date(times), mess, groupid,
									type);

						} else if (grouptype.equals("g")) {
							tname = "z_" + account + "_" + groupid;
							addOtherGroup(account, msg_toG_response, groupid,
									tname);
							addMessage7(tname, mess_img, fromU,
									TDate.TimeStamp2Date(times), mess, groupid,
									type);

						} else if (grouptype.equals("mg")) {
							tname = "mz_" + account + "_" + groupid;
							addOtherGroup(account, msg_toG_response, groupid,
									tname);
							addMessage7(tname, mess_img, fromU,
									TDate.TimeStamp2Date(times), mess, groupid,
									type);

						}
						// Type 4 notification, titled with the group name; the table name goes
						// along as fid.
						showNotifications(mess, msg_toG_response, times, 4,
								mess_img, tname);

					}
				}
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
			} catch (JSONException e) {
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * 公共消息
	 */
	private void getResult6(String str) {
		// Handles public messages, which use the same five-entry layout and all go into the shared
		// othermessage table.
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}

			try {
				// The cmd value is discarded, but getString still throws if the key is missing,
				// which ends the parse before any record is handled.
				json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i++) {
					if (i % 5 == 0) {
						fromU = messages.getString(i);
					} else if (i % 5 == 1) {
						mess = messages.getString(i);
					} else if (i % 5 == 2) {
						times = messages.getString(i);
					} else if (i % 5 == 3) {
						type = messages.getString(i);
					} else if (i % 5 == 4) {
						mess_img = messages.getString(i);
					}
					if (i % 5 == 4) {
						final String img = mess_img;
						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_voice, img);
								}

							}.start();
						} else if (type.equals(typeimg)
								|| type.equals(typeqzimg)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_img, img);
								}

							}.start();
						}
						// Titled with the R.string.allp text, sent with an empty fid and type 5.
						showNotifications(mess, getResources().getString(
								R.string.allp).toString(), times, 5, mess_img,
								"");

						// othermessage is not created here, so the table must already exist; the
						// constants 1 and 0 fill the two flag columns.
						String sql = "insert into othermessage values (?,?,?,1, 0,?,?)";
						db.execSQL(sql, new Object[] { fromU,
								TDate.TimeStamp2Date(times), mess, mess_img,
								type });

					}
				}
				// Nothing is saved to Datum here; the what 9 post only re-arms
				// MyBroadcastReceiver6.
				Message msg = new Message();
				msg.what = 9;
				handler.sendMessage(msg);

			} catch (JSONException e) {
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 好友离线消息
	 */
	private void getResult7(String str) {
		// {"cmd": "unreadmsg", "fromUsers": [{"fromUser": "a@b", "msgs": [{"msg":
		// "Test OfflineMsg", "time": "1419069103", "type":1,"uri":""}]}]}
		try {
			// Offline friend messages are nested instead of flat: fromUsers holds one object per
			// sender, and each has a msgs array of objects keyed msg, time, type and uri.
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}

			try {
				JSONArray fromusers = json_data.getJSONArray("fromUsers");
				for (int i = 0; i < fromusers.length(); i++) {
					String fromuser = fromusers.getJSONObject(i).getString(
							"fromUser");
					JSONArray msgs = fromusers.getJSONObject(i).getJSONArray(
							"msgs");
					for (int j = 0; j < msgs.length(); j++) {
						String msg = msgs.getJSONObject(j).getString("msg");
						String time = msgs.getJSONObject(j).getString("time");
						// These locals hide the fields with the same names, so this parser leaves
						// the shared scratch fields untouched.
						String type = msgs.getJSONObject(j).getString("type");
						final String uri = msgs.getJSONObject(j).getString(
								"uri");

						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_voice, uri);
								}

							}.start();
						} else if (type.equals(typeimg)
								|| type.equals(typeqzimg)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_img, uri);
								}

							}.start();
						}
						// Uses the same tray slot and counter as live friend messages, so only the
						// latest offline message stays visible.
						showNotifications(msg, selectFromU(fromuser), time, 2,
								uri, fromuser);
						cn.lorvolix.Message message = new cn.lorvolix.Message(fromuser,
								account, TDate.TimeStamp2Date(time), msg, 1, 1,
								uri, type);
						messageDao.insert(message);

					}

				}
				Message msg = new Message();
				msg.what = 11;
				handler.sendMessage(msg);
			} catch (JSONException e) {
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 群离线消息
	 */
	private void getResult8(String str) {
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}

			try {
				// "from" names the herd for every sender in the payload, so all rows go into one
				// q_<account>_<from> table.
				String from_response = json_data.getString("from");
				JSONArray fromusers = json_data.getJSONArray("fromUsers");
				for (int i = 0; i < fromusers.length(); i++) {
					String fromuser = fromusers.getJSONObject(i).getString(
							"fromUser");
					JSONArray msgs = fromusers.getJSONObject(i).getJSONArray(
							"msgs");
					for (int j = 0; j < msgs.length(); j++) {
						String msg = msgs.getJSONObject(j).getString("msg");
						String time = msgs.getJSONObject(j).getString("time");
						String type = msgs.getJSONObject(j).getString("type");
						final String uri = msgs.getJSONObject(j).getString(
								"uri");

						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_voice, uri);
								}

							}.start();
						} else if (type.equals(typeimg)
								|| type.equals(typeqzimg)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_img, uri);
								}

							}.start();
						}
						showNotifications(msg, from_response, time, 3, type,
								"----有问题-------------");

						// Same static table switch and create-if-missing step as for live herd
						// messages.
						GroupMessageDao.TABLENAME = "q_" + account + "_"
								+ from_response;
						GroupMessageDao.createTable(db, true);
						addHerd1(from_response, "q_" + account + "_"
								+ from_response);

						String sql = "insert into "
								+ quoteIdentifier("q_" + account + "_"
										+ from_response)
								+ " values (?,?,?,1,1,?,?)";
						db.execSQL(sql, new Object[] { fromuser,
								TDate.TimeStamp2Date(time), msg, uri, type });

					}

				}
				// Posted only after all senders are processed; what 12 re-arms
				// MyBroadcastReceiver8.
				Message msg = new Message();
				msg.what = 12;
				handler.sendMessage(msg);

			} catch (JSONException e) {
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 组离线消息
	 */
	private void getResult9(String str) {
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}

			try {
				// "from", "fromid" and "grouptype" apply to every sender, so all rows of the
				// payload go into one group table.
				String from_response = json_data.getString("from");
				String fromid_response = json_data.getString("fromid");
				String grouptype = json_data.getString("grouptype");
				JSONArray fromusers = json_data.getJSONArray("fromUsers");
				for (int i = 0; i < fromusers.length(); i++) {
					String fromuser = fromusers.getJSONObject(i).getString(
							"fromUser");
					// Each sender overwrites the previous one, so after the loop Datum holds the
					// payload's last sender.
					Datum.setFromuser(fromuser);
					JSONArray msgs = fromusers.getJSONObject(i).getJSONArray(
							"msgs");
					for (int j = 0; j < msgs.length(); j++) {
						String msg = msgs.getJSONObject(j).getString("msg");
						String time = msgs.getJSONObject(j).getString("time");
						String type = msgs.getJSONObject(j).getString("type");
						final String uri = msgs.getJSONObject(j).getString(
								"uri");

						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_voice, uri);
								}

							}.start();
						} else if (type.equals(typeimg)
								|| type.equals(typeqzimg)) {
							new Thread() {

								@Override
								public void run() {
									Utils.download(type_img, uri);
								}

							}.start();
						}

						// Stays empty for an unknown grouptype, in which case no row is written.
						String tname = "";

						if (grouptype.equals("wg")) {
							tname = "wz_" + account + "_" + fromid_response;
							addOtherGroup(account, from_response,
									fromid_response, tname);
							addMessage7(tname, uri, fromuser,
									TDate.TimeStamp2Date(time), msg,
									fromid_response, type);

						} else if (grouptype.equals("g")) {
							tname = "z_" + account + "_" + fromid_response;
							addOtherGroup(account, from_response,
									fromid_response, tname);
							addMessage7(tname, uri, fromuser,
									TDate.TimeStamp2Date(time), msg,
									fromid_response, type);

						} else if (grouptype.equals("mg")) {
							tname = "mz_" + account + "_" + fromid_response;
							addOtherGroup(account, from_response,
									fromid_response, tname);
							addMessage7(tname, uri, fromuser,
									TDate.TimeStamp2Date(time), msg,
									fromid_response, type);

						}

						showNotifications(msg, from_response, time, 4, uri,
								tname);

					}
				}
				// what 13 re-arms MyBroadcastReceiver9 once the whole payload has been handled.
				Message msg = new Message();
				msg.what = 13;
				handler.sendMessage(msg);

			} catch (JSONException e) {
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Creates the group table if needed and appends one row of eight values: group id, sender,
	 * formatted time, text, two constant 1 flags, attachment, type. ZuMessageDao.TABLENAME is
	 * static, so it is pointed at this table before createTable; the insert names the table
	 * explicitly.
	 */
	private void addMessage7(String name, String IM_img, String fromU,
			String times, String mess, String gid, String type) {
		ZuMessageDao.TABLENAME = name;
		ZuMessageDao.createTable(db, true);
		String sql = "insert into " + quoteIdentifier(name)
				+ " values (?,?,?,?,1,1, ?,?)";
		db.execSQL(sql, new Object[] { gid, fromU, times, mess, IM_img, type });
	}

	/**
	 * Wraps name in double quotes and doubles any quote inside it, so a"b becomes "a""b" and
	 * SQLite reads the whole string as one identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Adds tb to other_group for the user unless a row with the same table name exists. The scan
	 * stops at the first match, and the insert runs while the cursor is still open; finally closes
	 * the cursor afterwards.
	 */
	private void addOtherGroup(String id, String groupname, String groupid,
			String tb) {
		int temp = 0;
		OtherGroups group = new OtherGroups(id, groupname, groupid, tb);
		String str = "select tablename from other_group where user_id=?";
		Cursor c = db.rawQuery(str, new String[] { String.valueOf(id) });
		try {
			while (c.moveToNext()) {
				String tablename = c.getString(c.getColumnIndex("tablename"));
				if (tablename.equals(tb)) {
					temp = 1;
					break;
				}
			}
			if (temp == 0) {
				othergroupsDao.insert(group);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * 报警消息通知
	 */
	public void alarm(final String msg, final String down_url,
			final String filename, String time) {
		// The image location is resolved under the local external-storage directory, using the
		// file name taken from the alarm path.
		JsInterface jsinterface = new JsInterface(this.getBaseContext());
		jsinterface.showNotifications(msg, local + filename);
		new Thread() {

			@Override
			public void run() {
			}

		}.start();
	}

	/**
	 * Alarm notification without an image: it uses the title and show resources and the current
	 * time, with the number set to 0. The id is the current time in milliseconds cast to int, so
	 * alarms usually get separate tray entries instead of replacing each other.
	 */
	public void showNotifications(String msg) {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this.getBaseContext());
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(msg);

		// 通知被点击跳转的进入APP页面
		mBuilder.setContentIntent(getDefaultIntent(
				PendingIntent.FLAG_UPDATE_CURRENT));
		mBuilder.setNumber(0);

		mBuilder.setTicker(show);
		mBuilder.setWhen(System.currentTimeMillis());// 收到通知时间
		mBuilder.setOngoing(false);
		mBuilder.setDefaults(-1);
		mBuilder.setSmallIcon(icon);
		Notification notification = mBuilder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify((int) System.currentTimeMillis(),
				notification);
	}

	/**
	 * Tap action for alarm notifications: it opens MainActivity with only the account extra,
	 * request code 1 and the caller's flags. Returns null if the class cannot be loaded.
	 */
	public PendingIntent getDefaultIntent(int flags) {
		PendingIntent pendingIntent = null;
		try {
			Intent intent = new Intent(this, Class.forName(getPackageName()
					+ ".MainActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("login_account", account);
			pendingIntent = PendingIntent.getActivity(this.getBaseContext(),
					1, intent, flags);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return pendingIntent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients get no binder, so the service can only be started.
		return null;
	}

	/**
	 * Live friend messages arrive in the "msg" extra. The receiver unregisters itself before
	 * parsing, so each instance handles at most one broadcast, and it parses only while
	 * Datum.getRoom() is -1.
	 */
	public class MyBroadcastReceiver2 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("msg");
			str.trim();
			Text.this.unregisterReceiver(this);
			if (Datum.getRoom() == -1) {
				getResult2(str);
			}
		}
	}

	/**
	 * Same one-shot pattern for system messages in the "sys" extra; getResult3 posts what 3 to
	 * re-arm it.
	 */
	public class MyBroadcastReceiver3 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("sys");
			str.trim();
			Text.this.unregisterReceiver(this);
			if (Datum.getRoom() == -1) {
				getResult3(str);
			}
		}
	}

	/**
	 * Same one-shot pattern for herd messages in the "Hmsg" extra; getResult4 posts what 4 to
	 * re-arm it.
	 */
	public class MyBroadcastReceiver4 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Hmsg");
			str.trim();
			Text.this.unregisterReceiver(this);
			if (Datum.getRoom() == -1) {
				getResult4(str);
			}

		}
	}

	/**
	 * Same one-shot pattern for group messages in the "Gmsg" extra; getResult5 posts what 5 to
	 * re-arm it.
	 */
	public class MyBroadcastReceiver5 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Gmsg");
			str.trim();
			Text.this.unregisterReceiver(this);
			if (Datum.getRoom() == -1) {
				getResult5(str);
			}
		}
	}

	/**
	 * Unlike receivers 2 to 5, this one unregisters only after parsing, so while Datum.getRoom()
	 * is not -1 it ignores broadcasts and stays registered. handler.sendMessage only queues the
	 * post, so the unregister below runs before the handler registers a new instance.
	 */
	public class MyBroadcastReceiver6 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Amsg");
			str.trim();
			if (Datum.getRoom() == -1) {
				getResult6(str);
				Text.this.unregisterReceiver(this);
			}
		}
	}

	/**
	 * Offline receivers parse only when Datum.getRoom() is 0, and otherwise stay registered for
	 * the next broadcast.
	 */
	public class MyBroadcastReceiver7 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("unReadMsg");
			str.trim();
			if (Datum.getRoom() == 0) {
				getResult7(str);
				Text.this.unregisterReceiver(this);
			}
		}
	}

	/**
	 * Offline herd messages in the "unReadMsgQ" extra; getResult8 posts what 12, and the handler
	 * registers a new instance after this one unregisters.
	 */
	public class MyBroadcastReceiver8 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("unReadMsgQ");
			str.trim();
			if (Datum.getRoom() == 0) {
				getResult8(str);
				Text.this.unregisterReceiver(this);
			}
		}
	}

	/**
	 * Offline group messages in the "unReadMsgZ" extra; getResult9 posts what 13, and the handler
	 * registers a new instance after this one unregisters.
	 */
	public class MyBroadcastReceiver9 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("unReadMsgZ");
			str.trim();
			if (Datum.getRoom() == 0) {
				getResult9(str);
				Text.this.unregisterReceiver(this);
			}
		}
	}
}
