/*
 * Runs the app's background messaging service: when a saved account with auto-login exists, a loop
 * thread logs in over the shared socket connection, sends an alive heartbeat every 45 seconds and
 * reconnects after two missed replies, while a location trace uploads a userLoc frame after each
 * real-time fix. Server data arrives as broadcasts. Each of nine one-shot receivers unregisters
 * itself, and a getResult method parses the JSON, stores the messages in zhyg.db (fixed tables or
 * per-herd and per-group tables created on demand), starts voice and image downloads, posts a
 * notification, and sends a handler code that registers a fresh receiver. The main-thread handler
 * also restarts the companion LocalCastielService when it is not running, and it drives the socket
 * teardown and restart. The account, the in-progress record fields and the badge counters are
 * instance fields shared by all these paths, and Datum carries the heartbeat reply, the current
 * room and the address between them.
 */
package com.alroria.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ParseException;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.GroupMessageDao;
import cn.lorvolix.Herd;
import cn.lorvolix.HerdDao;
import cn.lorvolix.MessageDao;
import cn.lorvolix.OtherGroups;
import cn.lorvolix.OtherGroupsDao;
import cn.lorvolix.ZuMessageDao;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.LocationMode;
import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.Trace;
import com.baidu.trace.TraceLocation;
import com.google.gson.JsonObject;
import com.alroria.datum.Datum;
import com.alroria.interfaces.JsInterface;
import com.alroria.internet.socketConn;
import com.alroria.map.util.DateUtils;
import com.alroria.map.util.PowerReceiver;
import com.alroria.utils.Encode;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;
import com.veltatec.Manifest;
import com.veltatec.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知服务类
 */
public class AlarmService extends Service {   
	/**
	 * Loop guard for the connection thread started in onCreate. onDestroy sets it, and the loop
	 * sees the change only after its current heartbeat and 45-second sleep have finished.
	 */
	private boolean threadDisable = false;
	// 通知栏消息
    NotificationManager mNotificationManager;
    /**
     * Rebuilt on every call by both showNotifications overloads. LongShow uses its own local
     * builder instead.
     */
    NotificationCompat.Builder mBuilder;
	// 应用连接对象
	socketConn appUtil;
	// 本地服务广播变量
	MyServiceConnection myServiceConnection;
	// 注册地址广播变量
	boolean mUpdatesRequested = false;
	
	// 心跳接收的返回数据
	public static Handler handler;
	
	// 需要显示的地址
	public String url_task = "alarm?shebeiid=";
	public String url = "";
	// 需要显示到通知栏的用户名称
	public String account = "";
	// 需要显示到通知栏的名称
	public String title = "";
	// 需要显示到通知栏的文字
	public String show = "";
	// 显示到通知栏的图片
	public int icon = -1;
	// 读保存的数据
	public String shebeiid = "";
	/**
	 * Saved plain password read in onCreate. sendLogin hashes it with MD5 twice before it is sent,
	 * and an empty value keeps the service from connecting at all.
	 */
	public String password = "";
	// 心跳结尾符
	public String end = "\0"  + "\r\n";
	// 是否注册接收广播
	public int flag = 1;
	// 接收返回数据的字符串
	public String str = "";
	
	// 本地文件图片缓存
	private static String local_url = Environment.getExternalStorageDirectory() + "/cloudchat/sign_in/";
	/**
	 * Directory paths under external storage, fixed when the service object is constructed.
	 */
	private String sel_file = Environment.getExternalStorageDirectory() + "/cloudchat/myfile/";
	private String sel_img = Environment.getExternalStorageDirectory() + "/cloudchat/myphoto/";
	private String sel_voice = Environment.getExternalStorageDirectory() + "/cloudchat/myvoice/";
	/**
	 * Base directory that alarm joins with the attachment file name.
	 */
	public String local = Environment.getExternalStorageDirectory() + "/Veltatec/";
	// 下载的服务器地址
	private String down_img = new String("http://files.example/app/src/img");
	private String down_voice = new String("http://files.example/app/src/voice");
	
	// 接收消息参数
	public String fromU = "";
	/**
	 * Working fields for the record being assembled by getResult2, 4, 5 and 6 (getResult3 uses
	 * mess, times, type and mess_img). The flat array fills them one element at a time, so until
	 * the last element of a group arrives they hold a mix of the current record and the previous
	 * one.
	 */
	public String mess  = "";
	public String times = "";
	public String type  = "";
	public String mess_img = "";

	/**
	 * Badge counters passed to setNumber. sum_system counts type-1 notifications and sum_simple
	 * counts every other type; each call to showNotifications raises one of them by one.
	 */
	public int sum_simple = 0;
	public int sum_system = 0;
	
	// 切换标记
	public boolean bl_open = false;
	// 心跳变量
	int count = 0;
	
	// 采集对象  
	public LBSTraceClient client = null;
	// 鹰眼service ID  
	public int serviceId = 125854;
	// 设备标识
	private String entityName = "";
	// 轨迹服务类型（0 : 不上传位置数据，所有位置数据均不上传； 1 : 只上传系统判断有效的位置数据， 过滤无效位置数据； 2 : 上传所有位置数据）  
	private int traceType = 2;
	// 鹰眼轨迹服务  
	public Trace trace = null;
	// 实时定位任务句柄
	protected OnEntityListener entityListener = null;
	// 开启轨迹监听器，用于接收startTrace回调  
	protected OnStartTraceListener startTraceListener = null;
	// 停止轨迹监听器，用于接收stopTrace回调  
	protected OnStopTraceListener stopTraceListener = null;
	// 是否定位
	protected boolean isTraceStart = false;
	// 实时采集刷新线程  
	protected RefreshThread refreshThread = null;
	// 轨迹采集间隔（单位 : 秒） 
	private int gatherInterval = 5;
	// 位置上传周期（单位 : 秒）
	private int packInterval = 15;
	// 电源管理广播接收器
	private PowerReceiver powerReceiver = new PowerReceiver();
	// 电源管理 
	public PowerManager.WakeLock wakeLock = null;
	// 电源管理 
	protected PowerManager pm = null;
		
	// 经纬度以及上传的时间
	public String latitude = "";
	/**
	 * Last fix parsed in onReceiveLocation and sent by updateLocation.
	 */
	public String longitude = "";
	public String time = "";
	/**
	 * Comes from the yonghuming preference and is sent as the username of each userLoc frame.
	 */
	public String username = "";
	public String address1 = "";
	
	/**
	 * Opened with MODE_MULTI_PROCESS under the name the login data is read from. getResult3 also
	 * writes the cxhq flag here.
	 */
	private SharedPreferences preferences;


	/**
	 * 接收返回参数标记
	 */
	private String TAG = "消息服务";
	/**
	 * type_img and type_voice name the download kind passed to Utils.download. The numeric strings
	 * below are the message type codes compared with each record's type field.
	 */
	private String type_file = "file";
	private String type_img = "img";
	private String type_voice = "voice";
	private String typewz = "1";
	private String typeqzwz = "2";
	/**
	 * Codes 3 and 4 mark voice records and codes 5 and 6 mark image records. Only these four codes
	 * start a background download before the record is stored.
	 */
	private String typevoice = "3";
	private String typeqzvoice = "4";
	private String typeimg = "5";
	private String typeqzimg = "6";
	
	/**
	 * The DAOs and the session come from the zhyg.db helper opened in onCreate. db is static and
	 * is also used directly for raw queries and for the per-herd and per-group tables created at
	 * runtime.
	 */
	private MessageDao messageDao;
	private HerdDao herdDao;
	private OtherGroupsDao othergroupsDao;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	public static SQLiteDatabase db;

	// 建立定位成功标志
	private boolean mInProgress;


	/**
	 * Loads the saved account and opens the database. Then, only when account, password and the
	 * auto-login flag are all present, it starts the connection loop, the foreground notification
	 * and location tracking. The handler is built last and is assigned whether or not login
	 * happens.
	 */
	@Override public void onCreate() {
		super.onCreate();
		mInProgress = false;
		mUpdatesRequested = false;
		// 本地服务
		myServiceConnection = new MyServiceConnection();
		
		appUtil = (socketConn) getApplication();
		title = getResources().getString(R.string.biaoti);
		show = getResources().getString(R.string.show);
		icon = R.drawable.noicon;
		
		preferences = getSharedPreferences("zhygtext", Context.MODE_MULTI_PROCESS);
		account = preferences.getString("username", "");
		password = preferences.getString("password", "");
		username = preferences.getString("yonghuming", "");
		// ISCHECK defaults to false, so without a saved choice the service never auto-connects.
		boolean bl_autologin = preferences.getBoolean("ISCHECK", false);

		// Started before the login check, so the reader runs even when auto-login is off.
		socketConn.startReader();

			// 打开或创建名为"zhyg.db"的数据库
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AlarmService.this, "zhyg.db", null);
		// getWritableDatabase creates zhyg.db on first use. The same handle is kept in the static
		// db field for raw SQL and for dynamic table creation.
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		messageDao = daoSession.getMessageDao();
		herdDao = daoSession.getHerdDao();
		othergroupsDao = daoSession.getOtherGroupsDao();

			// 设置一个线程连接服务器
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
						// The first pass registers all nine receivers and logs in. After that,
						// every pass sends a heartbeat, sleeps 45 s and posts what 0 so the
						// handler can check the companion service. Exceptions are printed and the
						// loop goes on.
						while (!threadDisable) {
							Log.e(TAG, "--account-" + account + "---");
							Log.e(TAG, "flag--*" + flag + "*---");
								// flag starts at 1 and is set to -1 after the first pass, so
								// receivers are registered once per service instance. Later
								// reconnects go through handler cases 7 and 8, not through this
								// branch.
								if (flag == 1) {
									Log.e(TAG, "----注册广播----");
									// 注册广播
									RegisterReceiver();
								// 发送登录参数
								sendLogin();
								flag = -1;
							}
							try {
								// 发送心跳
								heartbeat();
								// With the 300 ms wait inside heartbeat, one pass takes just over
								// 45 s. Two missed replies therefore mean about 90 s without an
								// answer before case 7 reconnects.
								Thread.sleep(45000);
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
				}
			});

			// An empty account, an empty password or auto-login turned off leaves the service
			// idle: no loop thread, no foreground notification and no tracking.
			if (account.equals("") || password.equals("") || !bl_autologin) {

			} else {
				// 开启线程台
				thread.start();
				// 后台显示应用
				LongShow();
				// 以登录账号为设备标识开启鹰眼轨迹与实时定位 (定位结果经 updateLocation 上传)
				entityName = account;
				openYingYan();
			}


		// 解释接收到后台的数据
				handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The what codes: 0 checks the companion service, 1 handles an alarm batch,
					// and 7 and 8 reconnect. Codes 2–6, 9 and 11–13 each register a fresh receiver
					// for the action whose receiver unregistered itself while handling a
					// broadcast. The Handler is created on the main thread, so these cases run on
					// the same looper as the receivers.
					switch (msg.what) {
						case 0:
							Utils.toast(" ", AlarmService.this);
							// 判断另一个服务是否存活
							boolean bl = Utils.isServiceWork(AlarmService.this, "com.alroria.server.LocalCastielService");
							Log.e(TAG, "--AlarmService判断另一个是否存活--" + bl +"--");
							// 如果没有存活则启动并绑定本地服务
							if (!bl) {
								startService(new Intent(AlarmService.this, LocalCastielService.class));
								// 连接远程服务 
								bindService(new Intent(AlarmService.this, LocalCastielService.class), myServiceConnection, Context.BIND_IMPORTANT);
							}
							break;
							
						case 1:
							// msg.obj must be a JSONObject whose msg field holds a JSON array
							// string of flat triples: Base64 text, time and image path. The loop
							// steps by 3, so a trailing incomplete triple makes getString(i + 1)
							// throw, and the catch ends the batch.
							JSONObject json = (JSONObject) msg.obj;
							try {
								JSONArray jsonarray = new JSONArray(json.getString("msg"));
								for (int i = 0; i < jsonarray.length(); i = i + 3) {
									String message = jsonarray.getString(i).toString();
									// Flag 0 is Base64.DEFAULT. The decoded bytes become a String
									// in the platform default charset, and a record that decodes
									// to an empty string is skipped.
									String message1 = new String(Base64.decode(message, 0));
									if (!message1.equals("")) {
										String time = jsonarray.getString(i + 1).toString();
										String url = jsonarray.getString(i + 2).toString();
										// An empty path or the literal text null falls back to the
										// plain notification. Example: the path a/b/c.jpg gives
										// filename c.jpg and down_url a/b/c.jpg/src/image/a/b/.
										if (url != null && !url.equals("") && !url.equals(null) && !url.equals("null")) {
											String down_url = url + "/src/image/" + url.substring(0, url.lastIndexOf("/") + 1);
											String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
											alarm(message1, down_url, filename, time);
										} else {
											showNotifications(message1);
										}
									}
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							break;
							
						case 2:
							// 注册接收广播
							IntentFilter intentFilter2 = new IntentFilter();
							intentFilter2.addAction("com.zhyg.client.msg");
							AlarmService.this.registerReceiver(new MyBroadcastReceiver2(), intentFilter2, Manifest.permission.C2D_MESSAGE, null);
							break;

						case 3:
							// 注册接收广播
							IntentFilter intentFilter3 = new IntentFilter();
							intentFilter3.addAction("com.zhyg.client.sys");
							AlarmService.this.registerReceiver(new MyBroadcastReceiver3(), intentFilter3, Manifest.permission.C2D_MESSAGE, null);
							break;

						case 4:
							// 注册接收广播
							IntentFilter intentFilter4 = new IntentFilter();
							intentFilter4.addAction("com.zhyg.client.Hmsg");
							AlarmService.this.registerReceiver(new MyBroadcastReceiver4(), intentFilter4, Manifest.permission.C2D_MESSAGE, null);
							break;

						case 5:
							// 注册接收广播
							IntentFilter intentFilter5 = new IntentFilter();
							intentFilter5.addAction("com.zhyg.client.Gmsg");
							AlarmService.this.registerReceiver(new MyBroadcastReceiver5(), intentFilter5, Manifest.permission.C2D_MESSAGE, null);
							break;

						case 6:
							// 注册接收广播
							IntentFilter intentFilter = new IntentFilter();
							intentFilter.addAction("com.zhyg.client.alive");
							AlarmService.this.registerReceiver(new MyBroadcastReceiver(), intentFilter, Manifest.permission.C2D_MESSAGE, null);
							break;

						case 7:
							// Resets the missed-reply counter so the heartbeats after the
							// reconnect start from zero. The socket teardown runs on its own
							// thread and then posts case 8 so the restart happens back on the main
							// looper.
							count = 0;
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									if (appUtil.socket != null) {
										try {
											appUtil.socket.close();
											appUtil.socket = null;
										} catch (Exception e) {
										e.printStackTrace();
										}
									}
									// bl_run is cleared before socketServer is interrupted, and
									// case 8 sets it again before starting a new thread on
									// socketServer, so the flag and the thread are switched
									// together.
									appUtil.bl_run = false;
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										Log.e(TAG, "--InterruptedException---"+e+"-----");
										e.printStackTrace();
									} catch (Exception e) {
										Log.e(TAG, "case 8--Exception---"+e+"-----");
									}
									appUtil.socketServer.interrupt();
									
									Message msg = new Message();
									msg.what = 8;
									handler.sendMessage(msg);
								}
							}).start();
							break;
							
						case 8:
							// 开始重新打开接收的服务
							try {
								// socketServer is handed to a fresh Thread as a Runnable on each
								// restart. After a 100 ms head start, sendLogin repeats the
								// logout, login and unread requests. Both this sleep and
								// sendLogin's two 200 ms pauses block the main looper.
								appUtil.bl_run = true;
								new Thread(appUtil.socketServer).start();
								Thread.sleep(100);
								// 发送登录注册的参数
								sendLogin();
							} catch (InterruptedException e) {
								Log.e(TAG, "--InterruptedException---"+e+"-----");
								e.printStackTrace();
							} catch (Exception e) {
								Log.e(TAG, "case 8--Exception---"+e+"-----");
							}
							break;
							
						case 9:
							// 注册接收广播
							IntentFilter intentFilter6 = new IntentFilter();
							intentFilter6.addAction("com.zhyg.client.Amsg");
							AlarmService.this.registerReceiver(new MyBroadcastReceiver6(), intentFilter6, Manifest.permission.C2D_MESSAGE, null);
							break;

						case 11:
							// 注册接收广播
							IntentFilter intentFilter7 = new IntentFilter();
							intentFilter7.addAction("com.zhyg.client.unReadMsg");
							AlarmService.this.registerReceiver(new MyBroadcastReceiver7(), intentFilter7, Manifest.permission.C2D_MESSAGE, null);
							break;

						case 12:
							// 注册接收广播
							IntentFilter intentFilter8 = new IntentFilter();
							intentFilter8.addAction("com.zhyg.client.unReadMsgQ");
							AlarmService.this.registerReceiver(new MyBroadcastReceiver8(), intentFilter8, Manifest.permission.C2D_MESSAGE, null);
							break;

						case 13:
							// 注册接收广播
							IntentFilter intentFilter9 = new IntentFilter();
							intentFilter9.addAction("com.zhyg.client.unReadMsgZ");
							AlarmService.this.registerReceiver(new MyBroadcastReceiver9(), intentFilter9, Manifest.permission.C2D_MESSAGE, null);
							break;
							
						default:
							break;
					}
				}
			};

		}

		// 心跳 每45秒发一次心跳  
		private void heartbeat() {
			try {
				// Each beat sends an alive frame, waits 300 ms, then checks whether getResult
				// stored a reply in the meantime. A reply is consumed by resetting it to empty and
				// clears the miss counter. Otherwise count grows, and two consecutive misses post
				// case 7; for example, no reply on beats 5 and 6 triggers the reconnect on beat 6.
				String command = "{\"cmd\":\"alive\",\"id\":\""+account+"\",\"result\":\"1\"}" +end;
				Utils.send(appUtil, command);
				Log.e(TAG, "--command--" + command + "---");
				
				Thread.currentThread();
				Thread.sleep(300);
				// 判断返回的数据是否正确
				if ("" != Datum.getAlive() && Datum.getAlive() != null && !"".equals(Datum.getAlive())) {
					Datum.setAlive("");
					count = 0;
				} else {
					count ++;
				}
				if (count >= 2) {
					Message msg = new Message();
					msg.what = 7;
					handler.sendMessage(msg);
				}
					
				Log.e(TAG, "-------count-------" + count);
			} catch (Exception e) {
				Log.e(TAG, "----45789--");
				// An exception while sending or sleeping marks the connection down and asks
				// socketConn to reconnect. count is not changed on this path.
				appUtil.setConnected(false);
				appUtil.reconnect();
			}
		}

	/**
	 * 打开鹰眼定位服务
	 */  
	public void openYingYan() {
		// 建立定位对象
		client = new LBSTraceClient(getApplicationContext());
		// 建立service对象
		trace = new Trace(getApplicationContext(), serviceId, entityName, traceType); 
		// 设置定位模式 
		client.setLocationMode(LocationMode.High_Accuracy);
		// 采集监听 
		initOnEntityListener();
		// 开启采集
		startRefreshThread(true);
		// 设备位置记录、追踪监听
		initListener();
		// 配置采集间隔
		setInterval();
		// 配置协议服务类型
		setRequestType();
		// 开启轨迹服务
		startTrace();
	 // 定义一个电源管理对象 
    if (pm == null) {
      // Fetched once from the application context and kept for later calls.
      pm = (PowerManager) appUtil.getSystemService(Context.POWER_SERVICE);
    }
    
		// 定义 Wake Lock ，防止在 GPS 运行期间手机休眠 
		if (null == wakeLock) {
			// The partial wake lock is created once and kept in the public field. This method does
			// not acquire it.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload");
		}
		
		// 注册广播接收器，监听电源按键广播  
    IntentFilter filter = new IntentFilter();
    // Screen on/off and the trace library's GPS status action go to PowerReceiver. The receiver is
    // registered on the application context, so onDestroy unregisters it there too whenever client
    // is non-null.
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction("com.baidu.trace.action.GPS_STATUS");
    appUtil.registerReceiver(powerReceiver, filter);
	}
	
	/**
	 * 开启轨迹服务
	 */
	private void startTrace() {
		// 通过轨迹服务客户端client开启轨迹服务
		client.startTrace(trace, startTraceListener);
		// 开启服务
		if (!MonitorService.isRunning) {
			// client.startTrace receives startTraceListener, so initListener must run before this,
			// as it does in openYingYan. MonitorService's static flags are set before it is
			// started, so a second call to startTrace does not start it again.
			MonitorService.isCheck = true;
			MonitorService.isRunning = true;
			startMonitorService();
		}
	}
	  
	/** 
	 * 开启电源管理服务
	 */   
	public void startMonitorService() {
		Intent serviceIntent = new Intent(appUtil, MonitorService.class);
		appUtil.startService(serviceIntent);
	}
	
	/**
	 * 发送登录参数
	 */
	public void sendLogin() {
		// 退出所有的登录
		String sendMsgs = "{\"cmd\":\"logout\",\"id\":\"" + account + "\"}" + end;
		try {
			Utils.send(appUtil, sendMsgs);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 10;
		}
		
		try {
			// Spaces the logout, login and unread frames 200 ms apart. The pauses block whichever
			// thread calls sendLogin: the connection loop on first login, or the main looper in
			// case 8.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 发送登录验证
		String sendMsgs1 = "{\"cmd\":\"login\",\"object\":{\"id\":\"" + account + "\",\"password\":\"" + 
				Encode.getEncode("MD5", Encode.getEncode("MD5", password)) + "\"}}" +end;
		// The password is sent as the MD5 of its MD5, and the same value goes into the unRead
		// request below. Each frame ends with the NUL plus CRLF terminator held in end.
		try {
			Utils.send(appUtil, sendMsgs1);
	  } catch (Exception e) {
	  	Message msg = new Message();
	  	msg.what = 10;
	  }
		
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 上传服务，请求未阅读消息
		sendMsgs = "{\"cmd\":\"unRead\",\"id\":\"" + account + "\",\"password\":\"" + 
				 Encode.getEncode("MD5", Encode.getEncode("MD5", password)) + "\"}" +end;
		try {
			Utils.send(appUtil, sendMsgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 注册广播接收器
	public void RegisterReceiver() {
		// 注册接收广播
		IntentFilter intentFilter = new IntentFilter();
		// Each receiver is registered with the app's C2D_MESSAGE permission required of the
		// broadcaster and with a null scheduler, so onReceive runs on the main thread. Action to
		// re-register code: alive 6, msg 2, sys 3, Hmsg 4, Gmsg 5, Amsg 9, unReadMsg 11,
		// unReadMsgQ 12, unReadMsgZ 13. Calling this twice would register duplicates, which the
		// flag in the loop prevents.
		intentFilter.addAction("com.zhyg.client.alive");
		AlarmService.this.registerReceiver(new MyBroadcastReceiver(), intentFilter, Manifest.permission.C2D_MESSAGE, null);
		
		// 注册接收广播
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.zhyg.client.msg");
		AlarmService.this.registerReceiver(new MyBroadcastReceiver2(), intentFilter2, Manifest.permission.C2D_MESSAGE, null);
		
		// 注册接收广播
		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction("com.zhyg.client.sys");
		AlarmService.this.registerReceiver(new MyBroadcastReceiver3(), intentFilter3, Manifest.permission.C2D_MESSAGE, null);
		
		// 注册接收广播
		IntentFilter intentFilter4 = new IntentFilter();
		intentFilter4.addAction("com.zhyg.client.Hmsg");
		AlarmService.this.registerReceiver(new MyBroadcastReceiver4(), intentFilter4, Manifest.permission.C2D_MESSAGE, null);
		
		// 注册接收广播5
		IntentFilter intentFilter5 = new IntentFilter();
		intentFilter5.addAction("com.zhyg.client.Gmsg");
		AlarmService.this.registerReceiver(new MyBroadcastReceiver5(), intentFilter5, Manifest.permission.C2D_MESSAGE, null);
		
		// 注册接收广播6
		IntentFilter intentFilter6 = new IntentFilter();
		intentFilter6.addAction("com.zhyg.client.Amsg");
		AlarmService.this.registerReceiver(new MyBroadcastReceiver6(), intentFilter6, Manifest.permission.C2D_MESSAGE, null);
		
		// 注册接收广播7
		IntentFilter intentFilter7 = new IntentFilter();
		intentFilter7.addAction("com.zhyg.client.unReadMsg");
		AlarmService.this.registerReceiver(new MyBroadcastReceiver7(), intentFilter7, Manifest.permission.C2D_MESSAGE, null);
		
		// 注册接收广播8
		IntentFilter intentFilter8 = new IntentFilter();
		intentFilter8.addAction("com.zhyg.client.unReadMsgQ");
		AlarmService.this.registerReceiver(new MyBroadcastReceiver8(), intentFilter8, Manifest.permission.C2D_MESSAGE, null);

		// 注册接收广播9
		IntentFilter intentFilter9 = new IntentFilter();
		intentFilter9.addAction("com.zhyg.client.unReadMsgZ");
		AlarmService.this.registerReceiver(new MyBroadcastReceiver9(), intentFilter9, Manifest.permission.C2D_MESSAGE, null);
	}

	/**
	 * 接收心跳参数内容
	 * @param str
	 */
	private void getResult(String str) {
		try {
			// Expects an object with cmd and result. cmd must be present, but its value is not
			// used. When either key is absent, the JSONException is swallowed, so no reply is
			// stored and case 6 is not posted.
			JSONObject json_data = new JSONObject(str);
			json_data.getString("cmd");
			String alive_response = json_data.getString("result");
			Log.e(TAG, "心跳--" + str + "--");
			// heartbeat reads this value after its 300 ms wait. Case 6 then registers a new
			// receiver for the next alive reply.
			Datum.setAlive(alive_response);
			Message msg1 = new Message();
			msg1.what = 6;
			handler.sendMessage(msg1);
		} catch (JSONException e) {

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 接收正确的服务数据后发出通知栏消息
	 * @param msg
	 * @param title
	 * @param time
	 * @param type
	 * @param msgtype
	 * @param fid
	 */
	public void showNotifications(String msg, String title, String time, int type, String msgtype, String fid) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(getBaseContext());
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(msg);
		mBuilder.setContentIntent(getDefaultIntent(Notification.FLAG_AUTO_CANCEL, account, msgtype, type, title, fid));
		// Type 1 posts under notification id 1. Every other type (2 to 5) shares id 2, so a new
		// chat, herd, group or other message replaces the previous one in the shade while its
		// badge number rises by one.
		if (type == 1) {
			Log.e(TAG, "-type1--" + type + "----");
			sum_system ++;
			mBuilder.setNumber(sum_system);
		} else {
			Log.e(TAG, "-type2--" + type + "----");
			sum_simple ++;
			mBuilder.setNumber(sum_simple);
		}
		Log.e(TAG, "-type--" + type + "----");
		Log.e(TAG, "-msgtype--" + msgtype + "----");
		Log.e(TAG, "-fid--" + fid + "----");
		Log.e(TAG, "-title--" + title + "----");
		Log.e(TAG, "-sum_system--" + sum_system + "----");
		Log.e(TAG, "-sum_simple--" + sum_simple + "----");
		
		mBuilder.setTicker(title);
		// time is Unix seconds as a string, and appending 000 makes milliseconds: 1500000000
		// becomes 1500000000000. A non-numeric time throws NumberFormatException, which the
		// calling getResult method catches.
		mBuilder.setWhen(Long.parseLong(time + "000"));
		mBuilder.setOngoing(false);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setSmallIcon(icon);
		Notification notification = mBuilder.build();
		// Assigning flags replaces whatever the builder set with FLAG_AUTO_CANCEL alone.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (type == 1) {
			mNotificationManager.notify(1, notification);
		} else {
			mNotificationManager.notify(2, notification);
		}
	}
	
	/**
	 * 设置启动通知栏消息
	 * @param flags
	 * @param account
	 * @param msgtype
	 * @param type
	 * @param name
	 * @param fid
	 * @return
	 */
	public PendingIntent getDefaultIntent(int flags, String account, String msgtype, int type, String name, String fid) {
		Log.e(TAG, "-type--" + type + "----");
		Log.e(TAG, "-msgtype--" + msgtype + "----");
		Log.e(TAG, "-fid--" + fid + "----");
		Log.e(TAG, "-title--" + name + "----");
		PendingIntent pendingIntent = null;
		try {
			// MainActivity is resolved by name from the package name at runtime. If that class
			// cannot be found, the exception is printed and null is returned, and the notification
			// then has no tap action.
			Intent intent = new Intent(AlarmService.this, Class.forName(getPackageName() + ".MainActivity"));
			// SINGLE_TOP reuses MainActivity when it is already on top, and the extras are then
			// delivered through onNewIntent.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("login_account", account);
			intent.putExtra("msgtype", msgtype);
			intent.putExtra("type", type);
			intent.putExtra("name", name);
			intent.putExtra("fid", fid);
			// Request code 1 or 2 matches the notification id. FLAG_UPDATE_CURRENT overwrites the
			// extras of the existing PendingIntent with that code, so a tap opens the latest
			// message of that kind.
			if (type == 1) {
				pendingIntent = PendingIntent.getActivity(getBaseContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pendingIntent = PendingIntent.getActivity(getBaseContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pendingIntent;
	}
	
	/**
	 * 接收消息的参数
	 * @param str
	 */
	private void getResult2(String str) {
		try {
			try {
				Log.e(TAG, "--" + str + "--");
				JSONObject json_data = new JSONObject(str);
				String getmsgcmd_response = json_data.getString("cmd");
				// msgs is a flat array read in groups of five: sender, text, time, type and
				// attachment path. A record is acted on only when its fifth element is read, so 12
				// elements give two records and the last two are ignored.
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i ++) {
					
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
						// Copied into a final local because the download thread can run after the
						// loop has already overwritten mess_img with the next record.
						final String img = mess_img;
						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread(){
								public void run() {
									// 存储服务器的语音
									Utils.download(type_voice, img);
								}
							}.start();
						} else if (type.equals(typeimg) || type.equals(typeqzimg)) {
							new Thread(){
								public void run() {
									// 存储服务器的图片
									Utils.download(type_img, img);
								}
							}.start();
						}
						// The title is the friend's saved name from selectFromU. The attachment
						// path goes in the msgtype slot and the sender goes in fid.
						showNotifications(mess, selectFromU(fromU), times, 2, mess_img, fromU);
						cn.lorvolix.Message message = new cn.lorvolix.Message(fromU, account, TDate.TimeStamp2Date(times), mess, 
								1, 1, mess_img, type);
						messageDao.insert(message);
					}
				}
				// Posted after the whole array is handled. Case 2 then registers a new msg
				// receiver in place of the one that unregistered itself before calling this
				// method.
				Datum.setGetmsgcmd_response(getmsgcmd_response);
				Message msg1 = new Message();
				msg1.what = 2;
				handler.sendMessage(msg1);
			} catch (JSONException e) {

			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取好友的名称
	 * @param user
	 * @return
	 */
	public String selectFromU(String user) {
		String name = "";
		// Parameterised query on the friend table for this account. When several rows match, the
		// last one read wins. When none match, the result is the msr string, a space and the id,
		// for example msr followed by u42.
		String sql = "select friend_name from friend where user_id=? and friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { account, user });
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
	 * 获取系统消息
	 * @param str
	 */
	private void getResult3(String str) {
		Log.e(TAG, "--" + str + "--");
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e1) {
				return;
			}
			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				// Groups of four here: text, time, type and attachment. For example, 8 elements
				// give two system messages, each shown as notification type 1 and stored with the
				// fixed sender id 11111111.
				for (int i = 0; i < messages.length(); i ++) {
					if (i % 4 == 0) {
						mess = messages.getString(i);
					} else if (i % 4 == 1) {
					  times = messages.getString(i);
					} else if (i % 4 == 2) {
					  type = messages.getString(i);
					  // Types 9, 10 and 14 set the preference cxhq to 1 through commit, which
					  // writes synchronously. Nothing in this method clears it.
					  if (type.equals("9") || type.equals("10") || type.equals("14")) {
						  preferences.edit().putString("cxhq", "1").commit();
					  }
					} else {
					  mess_img = messages.getString(i);
					}
					
					if (i % 4 == 3) {
						showNotifications(mess, getResources().getString(R.string.xtxx), times,
								1, mess_img, "11111111");
						cn.lorvolix.Message message = new cn.lorvolix.Message("11111111", account, TDate.TimeStamp2Date(times), mess, 
								1, 1, mess_img, type);
						messageDao.insert(message);
					}
				}
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg1 = new Message();
				msg1.what = 3;
				handler.sendMessage(msg1);
			} catch (JSONException e1) {

			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 获取问题发送的参数
	 * @param str
	 */
	private void getResult4(String str) {
		Log.e(TAG, "--" + str + "--");
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e2) {
				return;
			}
			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				// Herd names the herd the whole batch belongs to. Each record goes into the
				// per-account table q_<account>_<herd>; for example, account u1 and herd sales
				// give q_u1_sales.
				String msg_toHerd_response = json_data.getString("Herd");
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i ++) {
					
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
						if(type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread(){
								public void run() {
									// 存储服务器的语音
									Utils.download(type_voice, img);
								}
							}.start();
						} else if (type.equals(typeimg) || type.equals(typeqzimg)) {
							new Thread(){
								public void run() {
									// 存储服务器的图片
									Utils.download(type_img, img);
								}
							}.start();
						}
						showNotifications(mess, msg_toHerd_response, times, 3, mess_img, "----有问题-------------");
						// TABLENAME is a static field, so this value stays set after the call.
						// createTable with true creates the table only if it does not exist yet.
						GroupMessageDao.TABLENAME = "q_" + account + "_" + msg_toHerd_response;
						GroupMessageDao.createTable(db, true);
						
						// Records the herd in fri_herd the first time it is seen, using the same
						// table name.
						addHerd1(msg_toHerd_response, "q_" + account + "_" + msg_toHerd_response);
						// A table name cannot be a bound parameter, so it is quoted with
						// quoteIdentifier while the row values are bound. The two literal 1
						// columns sit between the text and the attachment.
						String sql = "insert into " + quoteIdentifier("q_" + account + "_" + msg_toHerd_response) + " values (?,?,?,1,1,?,?)";
						db.execSQL(sql, new Object[] { fromU, TDate.TimeStamp2Date(times), mess, mess_img, type });
					}
				}
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg1 = new Message();
				msg1.what = 4;
				handler.sendMessage(msg1);
			} catch (JSONException e2) {

			}
		} catch (ParseException e2) {
			e2.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * 添加分组名称
	 * @param herdname
	 * @param tb
	 */ 
	public void addHerd1(String herdname, String tb) {
		int temp = 0;
	  Herd entity = new Herd(account, herdname, tb);
		// Reads every herd of the account and inserts the new entry only when no existing name
		// equals herdname, so repeated batches for one herd leave a single row. The cursor is
		// closed in finally even if reading a row throws.
		String sql = "select herd from fri_herd where user_id=?";
   	Cursor c = db.rawQuery(sql, new String[] { account });
   		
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
	 * 获取回复消息
	 * @param str
	 */
	private void getResult5(String str) {
		Log.e(TAG, "--" + str + "--");
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e2) {
				return;
			}
			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				// Besides msgs, the object must carry Groupid, Group (the display name) and
				// grouptype. If any of them is absent, the JSONException is swallowed and the
				// whole batch is dropped before any record is handled.
				String groupid = json_data.getString("Groupid");
				String msg_toG_response = json_data.getString("Group");
				String grouptype = json_data.getString("grouptype");
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i ++) {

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
							new Thread(){
								public void run() {
									// 存储服务器的语音
									Utils.download(type_voice, img);
								}
							}.start();
						} else if (type.equals(typeimg) || type.equals(typeqzimg)) {
							new Thread(){
								public void run() {
									// 存储服务器的图片
									Utils.download(type_img, img);
								}
							}.start();
						}
						String tname = "";
						// grouptype picks the table prefix: wg gives wz_, g gives z_ and mg gives
						// mz_. For example, account u1, group 42 and type g give z_u1_42. Any
						// other grouptype stores nothing and leaves tname empty, but the
						// notification below is still shown.
						if (grouptype.equals("wg")) {
							tname = "wz_" + account + "_" + groupid;
							addOtherGroup(account, msg_toG_response, groupid, tname);
							addMessage7(tname, mess_img, fromU, TDate.TimeStamp2Date(times), mess, groupid, type);
						} else if (grouptype.equals("g")) {
							tname = "z_" + account + "_" + groupid;
							addOtherGroup(account, msg_toG_response, groupid, tname);
							addMessage7(tname, mess_img, fromU, TDate.TimeStamp2Date(times), mess, groupid, type);
						} else if (grouptype.equals("mg")) {
							tname = "mz_" + account + "_" + groupid;
							addOtherGroup(account, msg_toG_response, groupid, tname);
							addMessage7(tname, mess_img, fromU, TDate.TimeStamp2Date(times), mess, groupid, type);			
						}
						
						// Type 4 shares notification id 2 with direct messages, and the table name
						// travels as fid.
						showNotifications(mess, msg_toG_response, times, 4, mess_img, tname);

					}
				}
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg1 = new Message();
				msg1.what = 5;
				handler.sendMessage(msg1);
			} catch (JSONException e2) {

			}
		} catch (ParseException e2) {
			e2.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * 接收用户发的全部消息
	 * @param str
	 */
	private void getResult6(String str) {
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e1) {
				return;
			}
			try {
				json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i ++) {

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
							new Thread(){
								public void run() {
									// 存储服务器的语音
									Utils.download(type_voice, img);
								}
							}.start();
						} else if (type.equals(typeimg) || type.equals(typeqzimg)) {
							new Thread(){
								public void run() {
									// 存储服务器的图片
									Utils.download(type_img, img);
								}
							}.start();
						}
						showNotifications(mess, getResources().getString(R.string.allp)
								, times, 5, mess_img, "");
						// Stored in the fixed othermessage table with literal 1 and 0 in the
						// middle columns, unlike the 1, 1 used for herd tables.
						String sql = "insert into " + "othermessage" + " values (?,?,?,1, 0,?,?)";
						db.execSQL(sql, new Object[] { fromU, TDate.TimeStamp2Date(times), mess, mess_img, type });
					}
				}
				
				// what 9 re-registers the Amsg receiver. MyBroadcastReceiver6 unregisters itself
				// after this method returns, and this message is handled later on the same looper,
				// so the new registration comes after the old one is removed.
				Message msg1 = new Message();
				msg1.what = 9;
				handler.sendMessage(msg1);
			} catch (JSONException e1) {

			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 处理未接收的消息
	 * @param str
	 */
	private void getResult7(String str) {
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e1) {
				return;
			}
			try {
				// Unread messages arrive nested rather than flat: fromUsers holds objects with
				// fromUser and msgs, and each msgs entry is an object with msg, time, type and
				// uri. Locals are used here instead of the shared record fields.
				JSONArray fromusers = json_data.getJSONArray("fromUsers");
				for (int i = 0; i < fromusers.length(); i ++) {
					String fromuser = fromusers.getJSONObject(i).getString("fromUser");
					JSONArray msgs = fromusers.getJSONObject(i).getJSONArray("msgs");
					for (int j = 0; j < msgs.length(); j ++) {
						
						String msg = msgs.getJSONObject(j).getString("msg");
						String time = msgs.getJSONObject(j).getString("time");
						String type = msgs.getJSONObject(j).getString("type");
						String uri = msgs.getJSONObject(j).getString("uri");
						
						// The anonymous threads reference uri, so it must stay effectively final.
						// It is declared once per entry and never reassigned.
						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread(){
								public void run() {
									// 存储服务器的语音
									Utils.download(type_voice, uri);
								}
							}.start();
						} else if (type.equals(typeimg) || type.equals(typeqzimg)) {
							new Thread(){
								public void run() {
									// 存储服务器的图片
									Utils.download(type_img, uri);
								}
							}.start();
						}
						
						// Each unread entry posts its own notification, so the badge on id 2 rises
						// by the number of entries.
						showNotifications(msg, selectFromU(fromuser), time, 2, uri, fromuser);

						cn.lorvolix.Message message = new cn.lorvolix.Message(fromuser,account,TDate.TimeStamp2Date(time),msg,
								1,1, uri, type);
						messageDao.insert(message);
					}
				}

				// what 11 makes the handler register a fresh unReadMsg receiver.
				Message msg1 = new Message();
				msg1.what = 11;
				handler.sendMessage(msg1);
			} catch (JSONException e1) {

			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 系统未接收的消息
	 * @param str
	 */
	private void getResult8(String str) {
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e1) {
				return;
			}
			try {
				// from names the herd for the whole batch, as Herd does in getResult4, and storage
				// goes to the same q_<account>_<herd> table.
				String from_response = json_data.getString("from");
				JSONArray fromusers = json_data.getJSONArray("fromUsers");
				for (int i = 0; i < fromusers.length(); i ++) {
					String fromuser = fromusers.getJSONObject(i).getString("fromUser");
					JSONArray msgs = fromusers.getJSONObject(i).getJSONArray("msgs");
					for (int j = 0; j < msgs.length(); j ++) {
						
						String msg = msgs.getJSONObject(j).getString("msg");
						String time = msgs.getJSONObject(j).getString("time");
						String type = msgs.getJSONObject(j).getString("type");
						String uri = msgs.getJSONObject(j).getString("uri");
						
						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread(){
								public void run() {
									// 存储服务器的语音
									Utils.download(type_voice, uri);
								}
							}.start();
						} else if (type.equals(typeimg) || type.equals(typeqzimg)) {
							new Thread(){
								public void run() {
									// 存储服务器的图片
									Utils.download(type_img, uri);
								}
							}.start();
						}
						// Here the type code goes in the msgtype slot, where getResult4 passes the
						// attachment path.
						showNotifications(msg, from_response, time, 3, type, "----有问题-------------");
						GroupMessageDao.TABLENAME = "q_" + account + "_" + from_response;
						GroupMessageDao.createTable(db, true);
						
						addHerd1(from_response, "q_" + account + "_" + from_response);
						String sql = "insert into " + quoteIdentifier("q_" + account + "_" + from_response) + " values (?,?,?,1,1,?,?)";
						db.execSQL(sql, new Object[] { fromuser, TDate.TimeStamp2Date(time), msg, uri, type });
					}
				}
				
				// what 12 makes the handler register a fresh unReadMsgQ receiver.
				Message msg1 = new Message();
				msg1.what = 12;
				handler.sendMessage(msg1);
			} catch (JSONException e1) {

			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 回复的未接收消息
	 * @param str
	 */
	private void getResult9(String str) {
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e1) {
				return;
			}
			try {
				// from and fromid give the group's display name and id. The table naming by
				// grouptype is the same as in getResult5.
				String from_response = json_data.getString("from");
				String fromid_response = json_data.getString("fromid");
				String grouptype = json_data.getString("grouptype");
				JSONArray fromusers = json_data.getJSONArray("fromUsers");
				for (int i = 0; i < fromusers.length(); i ++) {
					
					// The current sender is kept in Datum and read back for every message of that
					// sender in the inner loop.
					Datum.setFromuser(fromusers.getJSONObject(i).getString("fromUser"));
					JSONArray msgs = fromusers.getJSONObject(i).getJSONArray("msgs");
					for (int j = 0; j < msgs.length(); j ++) {
						
						String msg = msgs.getJSONObject(j).getString("msg");
						String time = msgs.getJSONObject(j).getString("time");
						String type = msgs.getJSONObject(j).getString("type");
						String uri = msgs.getJSONObject(j).getString("uri");
						
						if (type.equals(typevoice) || type.equals(typeqzvoice)) {
							new Thread(){
								public void run() {
									// 存储服务器的语音
									Utils.download(type_voice, uri);
								}
							}.start();
						} else if (type.equals(typeimg) || type.equals(typeqzimg)) {
							new Thread(){
								public void run() {
									// 存储服务器的图片
									Utils.download(type_img, uri);
								}
							}.start();
						}
						String tname = "";
						if (grouptype.equals("wg")) {
							tname = "wz_" + account + "_" + fromid_response;
							addOtherGroup(account, from_response, fromid_response, tname);
							addMessage7(tname, uri, Datum.getFromuser(), TDate.TimeStamp2Date(time), msg, fromid_response, type);
						} else if (grouptype.equals("g")) {
							tname = "z_" + account + "_" + fromid_response;
							addOtherGroup(account, from_response, fromid_response, tname);
							addMessage7(tname, uri, Datum.getFromuser(), TDate.TimeStamp2Date(time), msg, fromid_response, type);
						} else if (grouptype.equals("mg")) {
							tname = "mz_" + account + "_" + fromid_response;
							addOtherGroup(account, from_response, fromid_response, tname);
							addMessage7(tname, uri, Datum.getFromuser(), TDate.TimeStamp2Date(time), msg, fromid_response, type);	
						}
						showNotifications(msg, from_response, time, 4, uri, tname);
				  
					}
				}
				// what 13 makes the handler register a fresh unReadMsgZ receiver.
				Message msg1 = new Message();
				msg1.what = 13;
				handler.sendMessage(msg1);
			} catch (JSONException e1) {

			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/** 
	 * 将群组信息存放到数据库
	 * @param name
	 * @param IM_img
	 * @param fromU
	 * @param times
	 * @param mess
	 * @param gid
	 * @param type
	 */
	private void addMessage7(String name, String IM_img, String fromU,
			String times, String mess, String gid, String type) {
		
		// ZuMessageDao's static TABLENAME is pointed at this group's table before createTable,
		// which creates the table only if it is absent. Row order: group id, sender, time, text,
		// two literal 1 columns, attachment and type.
		ZuMessageDao.TABLENAME = name;
		ZuMessageDao.createTable(db, true);
		String sql = "insert into " + quoteIdentifier(name) + " values (?,?,?,?,1,1, ?,?)";
		db.execSQL(sql, new Object[] { gid, fromU, times, mess, IM_img, type });
	}

	/**
	 * 将表名作为 SQL 标识符引用
	 * @param name
	 * @return
	 */
	private static String quoteIdentifier(String name) {
		// Wraps the name in double quotes and doubles any embedded quote, the SQL rule for quoted
		// identifiers. For example, q_u1_a"b becomes "q_u1_a""b", so the whole string is read as
		// one table name.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * 添加组的信息
	 * @param id
	 * @param groupname
	 * @param groupid
	 * @param tb
	 */
	private void addOtherGroup(String id, String groupname, String groupid, String tb) {
		int temp = 0 ;
		OtherGroups group = new OtherGroups(id, groupname, groupid, tb);
		// Scans the account's rows in other_group and inserts the group only when its table name
		// is not listed yet. The loop stops at the first match.
		String str = "select tablename from other_group where user_id=?";
		Cursor c = db.rawQuery(str, new String[] { id });
		try {
			String tablename = "";
			while (c.moveToNext()) {
			tablename = c.getString(c.getColumnIndex("tablename"));
			if(tablename.equals(tb)) {
				temp = 1 ;
				break;
			}
			}
			if (temp == 0) {
				othergroupsDao.insert(group);
			}
		} finally{
			c.close();
		}

	}
	
	// 定义一个刷新线程，实时定位  
	protected class RefreshThread extends Thread {
		/**
		 * Checked on each pass of the loop. startRefreshThread sets it to false to stop the
		 * thread, which ends after its current sleep of up to gatherInterval seconds.
		 */
		protected boolean refresh = true;
		@Override
		public void run() {
			// Gives this thread a message queue before queryRealtimeLoc is first called on it.
			Looper.prepare();
			while (refresh) {
				queryRealtimeLoc();
				try {
					// With gatherInterval at 5, one real-time query is made about every 5000 ms
					// plus the time the query itself takes.
					Thread.sleep(gatherInterval * 1000);
				} catch (InterruptedException e) {
					System.out.println("线程休眠失败");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 停止后处理完已投递的消息即结束线程
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	/**
	 * 开启实时定位
	 * @param isStart
	 */
	public void startRefreshThread(boolean isStart) {
		// openYingYan calls this after initOnEntityListener, because the thread's first pass hands
		// entityListener to the client straight away.
		if (refreshThread == null) {
			refreshThread = new RefreshThread();
		}
		refreshThread.refresh = isStart;
		if (isStart) {
			if (!refreshThread.isAlive()) {
				refreshThread.start();
			}
		} else {
			// Dropping the reference makes the next start call build a new thread, since a Thread
			// object can be started only once.
			refreshThread = null;
		}
	}

	/** 
	 * 开启实时定位 
	 */
	private void queryRealtimeLoc() {
		// Results come back through entityListener, whose onReceiveLocation parses and uploads the
		// position.
		client.queryRealtimeLoc(serviceId, entityListener);
	}
		
	/**  
	 * 设置采集周期
	 */  
	private void setInterval() {
		// Gathers every 5 s and packs every 15 s, both in seconds as the field comments state.
		client.setInterval(gatherInterval, packInterval);
	}

	/** 
	 * 配置协议服务类型
	 */
	protected void setRequestType() {
		int type = 0;
		client.setProtocolType(type);
	}
		
	/** 
	 * 设备位置记录、追踪监听 
	 */ 
	private void initListener() {
		// 轨迹监听器
		initOnStartTraceListener();
		// 停止轨迹监听器
		initOnStopTraceListener();
	}
	
	 /** 
   * 初始化开启轨迹监听器
   */
	private void initOnStartTraceListener() {
		// 初始化开启轨迹监听器
		startTraceListener = new OnStartTraceListener() {
		
			// 开启轨迹定位回调接口
			public void onTraceCallback(int arg0, String arg1) {
				// Result codes 0, 10006, 10008 and 10009 are all treated as a started trace. Any
				// other code leaves isTraceStart unchanged.
				if (0 == arg0 || 10006 == arg0 || 10008 == arg0 || 10009 == arg0) {
					isTraceStart = true;
				}
			}
			
			// 轨迹服务推送接口（用于接收服务端推送消息，如打包回传的轨迹点）
			public void onTracePushCallback(byte arg0, String arg1) {
				try {
					try {
					// Only push types 3 and 4 are parsed. Bad JSON or an absent key throws
					// JSONException, which is caught and ignored.
					if (3 == arg0 || 4 == arg0) {
						JSONObject dataJson = new JSONObject(arg1);
						if (null != dataJson) {
							dataJson.getString("monitored_person");
							int action = dataJson.getInt("action");
							if (action == 1) {
								
							}
							
							int time = dataJson.getInt("time");
							DateUtils.getDate(time);
							dataJson.getLong("fence_id");
						}
					}
					} catch (JSONException e) {
						
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
   * 初始化停止轨迹服务监听器 
   */
  private void initOnStopTraceListener(){
  	// 初始化停止轨迹服务监听器  
      stopTraceListener = new OnStopTraceListener(){
      	// 轨迹服务停止成功
      	public void onStopTraceSuccess(){
      		// On success the refresh thread is stopped and the client released. On failure only
      		// the refresh thread is stopped and the client is kept.
      		isTraceStart = false;
      		Log.e(TAG, "-onStopTraceSuccess----startRefreshThread(false)----");
					// 关闭实时定位
      		startRefreshThread(false);
      		// 释放client
					client.onDestroy();
      	}
      	
      	// 轨迹服务停止失败  
      	public void onStopTraceFailed(int arg0 ,String arg1) {
					Log.e(TAG, "-onStopTraceFailed----startRefreshThread(false)----");
					// 关闭实时定位
      		startRefreshThread(false);
      	}
      };
  }
  
  
  /** 
   * 采集实时位置监听 
   */
  private void initOnEntityListener() {
      // 初始化实时采集监听器  
      entityListener = new OnEntityListener(){
      	// 查询实时定位失败回调
          public void onRequestFailedCallback(String arg0) {
          };
          
          // 添加实时定位成功回调
          public void onAddEntityCallback(String arg0) {
          };
          
    	  	// 查询实时分页回调
          public void onQueryEntityListCallback(String message) {
    	  		System.out.println("entityList回调消息 : " + message);
          };
          
          // 单次实时定位回调
          public void onReceiveLocation(final TraceLocation location) {
      		String str = location.toString();
      		
    			// Coordinates are cut out of location.toString() between fixed markers, so this
    			// depends on that text format. From ...latitude=39.9, longitude=116.4,
    			// coordType... the substrings are latitude=39.9 and longitude=116.4, and splitting
    			// on = leaves 39.9 and 116.4. If a marker is absent, indexOf returns -1 and
    			// substring throws.
    			String temp_latitude = str.substring(str.indexOf("latitude="), str.indexOf(", longitude"));
    			String temp_longitude = str.substring(str.indexOf("longitude="), str.indexOf(", coordType"));
    			// The time runs from time= up to the first ] in the string.
    			String temp_time = str.substring(str.indexOf("time="), str.indexOf("]"));
    			
    			latitude = temp_latitude.split("=")[1];
    			longitude = temp_longitude.split("=")[1];
    			time = temp_time.split("=")[1];
    			
    			// Convert.getAddress receives the parsed doubles. Its result is kept in Datum so
    			// that updateLocation can send it.
    			String add = Convert.getAddress(Double.parseDouble(latitude), Double.parseDouble(longitude), AlarmService.this);
    			Log.e(TAG, "位置转换：" + add);
    			Datum.setAddress(add);
    			
    			Log.e(TAG, "-service-latitude-" + latitude + "--");
    			Log.e(TAG, "-service-longitude-" + longitude + "--");
    			Log.e(TAG, "-service-time-" + time + "--");
    			// Each fix delivered to this callback sends one userLoc frame.
    			updateLocation();
          }
      };
  }

  /**
   * 上传更新的坐标地址
   */
	public void updateLocation() {
		// Builds the userLoc frame with Gson; string concatenation uses the JsonObject's JSON text
		// before end is appended. lat and lng are sent as the strings parsed in onReceiveLocation,
		// and time comes from TDate, not from the location fix.
		JsonObject jsonloc1 = new JsonObject();
		jsonloc1.addProperty("cmd", "userLoc");
		jsonloc1.addProperty("account", account);
		jsonloc1.addProperty("username", username);
		jsonloc1.addProperty("lat", latitude);
		jsonloc1.addProperty("lng", longitude);
		jsonloc1.addProperty("type", "b161");
		jsonloc1.addProperty("time", "" + TDate.getDate(TDate.getDate()));
		jsonloc1.addProperty("permission", 1);
		jsonloc1.addProperty("companyID", 1);
		jsonloc1.addProperty("add", Datum.getAddress());
		
		try {
				Utils.send(appUtil, jsonloc1 + end);
		} catch (Exception e1) {
				e1.printStackTrace();
		}
	}
  
  /**
   * 如果收到消息，系统如果开启应用先显示并更新数据源
   * @param msg
   * @param down_url
   * @param filename
   * @param time
   */
	public void alarm(String msg, String down_url, final String filename, String time) {

		// Hands the text and the local file path, the local directory plus filename such as
		// .../Veltatec/c.jpg, to JsInterface for display.
		JsInterface jsinterface = new JsInterface(getBaseContext());
		jsinterface.showNotifications(msg, local + filename);

		new Thread(){
			public void run() {
			}
		}.start();
	}
	
	/**
	 * 显示简单的通知栏消息
	 * @param msg
	 */
	public void showNotifications(String msg) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(getBaseContext());
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(msg);
		// The title and ticker are the biaoti and show strings loaded in onCreate.
		mBuilder.setContentIntent(getDefaultIntent(PendingIntent.FLAG_UPDATE_CURRENT));
		mBuilder.setNumber(0);
		mBuilder.setTicker(show);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setOngoing(false);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setSmallIcon(icon);
		Notification notification = mBuilder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The id is the current time in milliseconds cast to int, which keeps its low 32 bits.
		// Each call therefore normally posts a separate notification instead of replacing an
		// earlier one.
		mNotificationManager.notify((int) System.currentTimeMillis(), notification);
	}
	
	/**
	 * 改变通知栏消息的状态
	 * @param flags
	 * @return
	 */
	public PendingIntent getDefaultIntent(int flags) {
		PendingIntent pendingIntent = null;
		try {
			Intent intent = new Intent(AlarmService.this, Class.forName(getPackageName() + ".MainActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("login_account", account);
			// Uses request code 1, the same code as the type-1 intents in the six-argument
			// overload. PendingIntent matching ignores extras, so when flags is
			// FLAG_UPDATE_CURRENT, as both callers here pass, the extras of whichever intent is
			// built last are the ones delivered.
			pendingIntent = PendingIntent.getActivity(getBaseContext(), 1, intent, flags);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pendingIntent;
	}
	
	/** 
	 * 判断GPS是否开启，网络定位是否开启 
	 * @return true : 打开 / false : 关闭 
	 */ 
	@SuppressWarnings("unused")
	private boolean isGpsEnable() {
		LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		boolean isOpenGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isOpenNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either the GPS or the network location provider is enabled.
		return isOpenGPS || isOpenNetwork;
	}
	
	// 服务启动与停止 
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command binds the companion service again with the same connection object.
		super.onStartCommand(intent, flags, startId);
		// 连接远程服务 
		bindService(new Intent(AlarmService.this, LocalCastielService.class), myServiceConnection, Context.BIND_IMPORTANT);
		// 服务启动的判断
		if (!mInProgress) {
			if (mInProgress) {

			} else {
				mInProgress = true;
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed. onCreate then
		// runs again and reads the saved login from preferences.
		return START_STICKY;
	}

	/**
	 * 摧毁时关闭服务
	 */
	public void onDestroy() {
		Log.e(TAG, "--service---onDestroy--");
		// Lets the connection loop exit at its next check, after its current sleep.
		threadDisable = true;
		mInProgress = false;
		// openYingYan 开启的实时定位、鹰眼 client 与注册在 app 上的电源广播随服务释放, 重启时再开启
		startRefreshThread(false);
		// client is non-null only after openYingYan ran, which is also when powerReceiver was
		// registered, so the two are released together.
		if (client != null) {
			client.onDestroy();
			appUtil.unregisterReceiver(powerReceiver);
		}
		super.onDestroy();
	}

	/**
   * 后台运行提示栏
   */
	public void LongShow() {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
            getBaseContext());
		// The title is the run string, and a tap opens MainActivity through the single-argument
		// getDefaultIntent.
		mBuilder.setContentTitle(getResources().getString(R.string.run));
		mBuilder.setContentIntent(getDefaultIntent(PendingIntent.FLAG_UPDATE_CURRENT));
		mBuilder.setNumber(0);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setOngoing(true);
    mBuilder.setSmallIcon(R.drawable.noicon);
    Notification notification = mBuilder.build();
    notification.flags = Notification.FLAG_SHOW_LIGHTS;
    // Keeps the service in the foreground with this ongoing notification. The id is the
    // millisecond clock cast to int.
    startForeground((int) System.currentTimeMillis(), notification);

	}
	
  /**
   * 静态绑定服务不使用
   */
	public IBinder onBind(Intent intent) {
		// Returning null gives any bind request to this service no interface.
		return null;
	}

	/**
	 * 远程服务连接监听
	 */
	class MyServiceConnection implements ServiceConnection {
		@Override public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			Log.e(TAG, "远程服务连接成功");
		}
		
		@Override public void onServiceDisconnected(ComponentName arg0) {
			// When the companion service disconnects, it is started and bound again with this same
			// connection, so the pairing is restored after each disconnect.
			Log.e(TAG, "AlarmService远程服务被干掉");
			// 直接绑定本地服务
			startService(new Intent(AlarmService.this, LocalCastielService.class));
			// 连接远程服务   
			bindService(new Intent(AlarmService.this, LocalCastielService.class), myServiceConnection, Context.BIND_IMPORTANT);
		}
	}

	/**
	 * 停止服务
	 * @param v
	 */
	public void stopUpdates(View v) {
		mUpdatesRequested = false;
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread. The receiver removes itself first, and getResult posts case
			// 6 to register a fresh one for the next reply.
			String str = intent.getStringExtra("alive");
			str.trim();
			unregisterReceiver(MyBroadcastReceiver.this);
			// 心跳回复与前台界面无关, 总要记下, 否则有界面打开时每两次心跳就断线重连
			getResult(str);
		}
	}
	
	/** 推送的消息 (2-6): 主界面 (room 0) 或没有界面 (room -1) 时由本服务存储并通知, 其他界面在各自的 room 处理 */
	public class MyBroadcastReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// str is a shared field overwritten by whichever of receivers 2 to 9 fires last. It is
			// read again only by the getResult call right below.
			str = intent.getStringExtra("msg");
			str.trim();
			// 只在处理时注销, getResult2 处理完再注册 (同 6-9); 先注销而不处理会让此类消息再也收不到
			if (Datum.getRoom() <= 0) {
				unregisterReceiver(MyBroadcastReceiver2.this);
				getResult2(str);
			}
		}
	}

	public class MyBroadcastReceiver3 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same pattern as the msg receiver, with case 3 posted by getResult3 to register the
			// next sys receiver.
			str = intent.getStringExtra("sys");
			str.trim();
			// 只在处理时注销, getResult3 处理完再注册 (同 6-9); 先注销而不处理会让此类消息再也收不到
			if (Datum.getRoom() <= 0) {
				unregisterReceiver(MyBroadcastReceiver3.this);
				getResult3(str);
			}
		}
	}
	
	public class MyBroadcastReceiver4 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same pattern, with case 4 posted by getResult4 for the next Hmsg receiver.
			str = intent.getStringExtra("Hmsg");
			str.trim();
			// 只在处理时注销, getResult4 处理完再注册 (同 6-9); 先注销而不处理会让此类消息再也收不到
			if (Datum.getRoom() <= 0) {
				unregisterReceiver(MyBroadcastReceiver4.this);
				getResult4(str);
			}
		}
	}

	public class MyBroadcastReceiver5 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same pattern, with case 5 posted by getResult5 for the next Gmsg receiver.
			str = intent.getStringExtra("Gmsg");
			str.trim();
			// 只在处理时注销, getResult5 处理完再注册 (同 6-9); 先注销而不处理会让此类消息再也收不到
			if (Datum.getRoom() <= 0) {
				unregisterReceiver(MyBroadcastReceiver5.this);
				getResult5(str);
			}
		}
	}
	
	public class MyBroadcastReceiver6 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Amsg");
			str.trim();
			// When another screen holds the room (room > 0), the broadcast is ignored and this
			// receiver stays registered. Otherwise getResult6 runs first and the receiver is
			// removed afterwards. The case 9 message it posts is handled only after this method
			// returns, so the fresh receiver is registered after this one is gone.
			if (Datum.getRoom() <= 0) {
				getResult6(str);
				unregisterReceiver(MyBroadcastReceiver6.this);
			}
		}
	}
	
	public class MyBroadcastReceiver7 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("unReadMsg");
			str.trim();
			// Same order as the Amsg receiver: handle, then unregister. The case 11 posted by
			// getResult7 registers the replacement.
			if (Datum.getRoom() <= 0) {
				getResult7(str);
				unregisterReceiver(MyBroadcastReceiver7.this);
			}
		}
	}
	
	public class MyBroadcastReceiver8 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("unReadMsgQ");
			str.trim();
			// Handle, then unregister. The case 12 posted by getResult8 registers the replacement
			// for unReadMsgQ.
			if (Datum.getRoom() <= 0) {
				getResult8(str);
				unregisterReceiver(MyBroadcastReceiver8.this);
			}
		}
	}
	
	public class MyBroadcastReceiver9 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("unReadMsgZ");
			str.trim();
			// Handle, then unregister. The case 13 posted by getResult9 registers the replacement
			// for unReadMsgZ.
			if (Datum.getRoom() <= 0) {
				getResult9(str);
				unregisterReceiver(MyBroadcastReceiver9.this);
			}
		}
	}
}
