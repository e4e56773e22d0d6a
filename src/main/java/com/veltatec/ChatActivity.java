/*
 * Runs a one-to-one chat screen: it loads stored history from the local SQLite database through
 * the DAO session, shows it in a list with pull-down paging, and sends text, voice, image and file
 * messages as hand-built JSON strings passed to Utils.send with the application object. Incoming
 * server pushes arrive as broadcasts, and each receiver parses its JSON and stores rows in the
 * matching table. Each receiver then posts a numbered message to the static handler, which
 * registers a fresh receiver of the same kind and may raise a notification. The static Datum
 * holder carries most shared state between these steps: the current friend id, the room flag that
 * gates all receivers, the fields of the last parsed message, and the upload settings read by
 * PhotoUpload. onCreate must run upRegister and initView before any broadcast or click is handled,
 * because later code reads the handler, tb_auto and mFriendName without null checks.
 */
package com.veltatec;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.FriendDao;
import cn.lorvolix.GroupMessageDao;
import cn.lorvolix.MessageDao;
import cn.lorvolix.OtherGroups;
import cn.lorvolix.OtherGroupsDao;
import cn.lorvolix.ZuMessageDao;

import com.alroria.adapter.ChatMsgViewAdapter;
import com.alroria.adapter.QunChatMsgViewAdapter;
import com.alroria.datum.Datum;
import com.alroria.facedemo.adapter.Expressions;
import com.alroria.facedemo.adapter.FacePagerAdapter;
import com.alroria.facedemo.adapter.MessagePlusAdapter;
import com.alroria.facedemo.adapter.MessagePlusEndity;
import com.alroria.internet.PhotoUpload;
import com.alroria.internet.socketConn;
import com.alroria.pop.ChatAgreePop;
import com.alroria.pop.WaittingPop;
import com.alroria.refresh.MMPullDownView;
import com.alroria.refresh.OnListViewBottomListener;
import com.alroria.refresh.OnListViewTopListener;
import com.alroria.refresh.OnRefreshAdapterDataListener;
import com.alroria.utils.AlertDialog;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.FileSizeUtil;
import com.alroria.utils.Notifications;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;
import com.alroria.voice.MyRecorder;
import com.alroria.voice.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list below is read back at runtime by initPermissions through getAnnotation. Only the
 * entries not yet granted are requested, so adding a permission here is enough to have it asked
 * for when the screen opens.
 */
@ChatActivity.QueryPermission(permission = {
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.ACCESS_COARSE_LOCATION,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.CAMERA,
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.READ_PHONE_STATE
})
public class ChatActivity extends Activity implements OnClickListener {
	private EditText mEditTextContent;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	// Backs mAdapter and is kept oldest-first. Live sends and receives append to it, and addData
	// clears and refills it from the database on each pull-down.
	private List<cn.lorvolix.Message> mDataArray = new ArrayList<cn.lorvolix.Message>();
	private Button mBtnSend;
	private TextView mFriendName;
	private Button mBtnBack;
	private LinearLayout ll_yuyin;
	private LinearLayout ll_fasong;
	// Static, so the last opened chat's "name" extra survives for right_btn, which cuts a friend
	// id out of it.
	static String friname;
	private Button btn_yuyin;
	// fname comes from the "fname" extra. When it is null, onCreate and initView take the title
	// and the friend id from friname instead.
	String fname;
	String fid;
	String frid;
	private ImageButton voiceBtn;
	private ImageButton keyboardBtn;
	private ImageButton biaoqingBtn;
	private ImageButton biaoqingfocuseBtn;
	private LinearLayout page_select;

	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ViewPager vp_face;
	private LinearLayout layout_point;
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;
	private View view;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	ImageButton faceBtn = null;
	ImageButton chatting_plus_btn = null;
	private ArrayList<GridView> grids;
	private String[] expressionImageNames;
	private int[] expressionImages;
	private String[] expressionImageNames1;
	private int[] expressionImages1;
	private String[] expressionImageNames2;
	private int[] expressionImages2;
	private ArrayList<ImageView> pointViews;
	// Set in onCreate before initViewPager runs, because the expression adapters and image spans
	// are built with this context.
	private static Context mCon;
	// Static and public: the receivers and getResult methods post numbered messages to it.
	// upRegister creates it in onCreate, and a receiver checks hasMessages on it to decide whether
	// to unregister itself.
	public static Handler handler;
	String str;

	private MyRecorder recorder; // 录音程序
	String voiceFileName = ""; // 录音文件名字（因为写文件是在SDcard中，所以必须有名字）

	// 录音状态
	private static int MAX_TIME = 0; // 录音最长时间
	private static int MIN_TIME = 1; // 录音最短时间
	private static int RECORD_NO = 0; // 不在录音
	private static int RECORD_ING = 1; // 正在录音
	private static int RECORD_ED = 2; // 完成录音
	// Static and shared by the touch handler on the UI thread and by ImageThread, whose loop runs
	// only while this equals RECORD_ING.
	private static int RECORD_STATE = 0; // 录音的状态

	// Reset to 0 by ImageThread at the start of each recording and raised by 0.2 every 200 ms, so
	// it tracks seconds held. It is compared with MIN_TIME when the button is released.
	private static float recordTime = 0.0f; // 录音的时间
	private static double voiceValue = 0.0; // 麦克风获取的音量值

	private Dialog dialog; // 录音时显示Dialog
	private ImageButton dialog_image; // Dialog的麦克风

	// Set true when AutoVoice starts playback and cleared by the completion listener or by a stop.
	// While true, AutoVoice stops the current playback instead of starting another.
	private static boolean playState = false; // 播放状态
	private MediaPlayer media; // 播放器
	private ProgressBar bar;
	private Thread timeThread;
	private Thread barThread;
	// Resolved once when the class loads. SavePicInLocal writes its single output file here.
	private static File PHOTO_DIR = Environment.getExternalStorageDirectory(); // 照相机拍照得到的图片的存放目录

	// Each inner list is one page of the plus panel. onFinishInflate builds exactly one page, so
	// current stays 0 in normal use.
	List<List<MessagePlusEndity>> function_list = null; // 底部功能条目的数据

	private List<MessagePlusAdapter> functionAdapter_list = null; // 每个页面item
																	// 的数据

	private int current = 0; // 用来显示现在是底部第几个条目
	private SharedPreferences preferences;

	// ------------图片上传------------
	String account;
	private String send_img; // 图像名字
	private String send_type; // 类型
	ImageButton right;
	// The Application instance cast to socketConn. Every outgoing command is sent through it with
	// Utils.send, and its getAccount result becomes account.
	socketConn appUtil;
	private String str_img;
	public ToggleButton tb_auto;
	// Static reference to the most recently created instance, assigned first thing in onCreate.
	public static ChatActivity chatActivity = null;
	/* 请求识别码 */
	private static final int CODE_GALLERY_REQUEST = 1;
	// Request codes for the gallery pick (1) and the camera capture (2). onActivityResult also
	// handles 3 for the crop result and 1000 for the file picker.
	private static final int CODE_CAMERA_REQUEST = 2;
	// The three upload endpoints differ only in their trailing type parameter. The matching send
	// path stores one of them through Datum.setActionUrl just before PhotoUpload.sendByte runs.
	private String actionUrl_img = "http://chat-server.example/app/upload.php?action=file&username=userfileupload&pwd=UPLOAD_PASSWORD&type=img";
	private String actionUrl_voice = "http://chat-server.example/app/upload.php?action=file&username=userfileupload&pwd=UPLOAD_PASSWORD&type=voice";
	private String actionUrl_file = "http://chat-server.example/app/upload.php?action=file&username=userfileupload&pwd=UPLOAD_PASSWORD&type=file";
	private String down_img = "http://chat-server.example/app/src/img";
	private String down_voice = "http://chat-server.example/app/src/voice";

	// Threshold for pull-down paging: onScroll allows top refresh only once the list, header
	// included, holds at least this many rows.
	private int dataCount = 40;
	String contString; // 发送的聊天信息
	// Counts pull-down loads. addData asks getMsg for refreshTime + 1 pages of 15 rows, so the
	// first pull loads 30 and the second loads 45.
	private int refreshTime = 0;
	// Directory for cropped photos. startPhotoZoom creates it and writes <timestamp>.jpg into it,
	// and sendImg uploads that same file.
	private String sel_img = Environment.getExternalStorageDirectory()
			+ "/cloudchat/myphoto/"; // 头像转换后的保存路径
	// Directory holding recorded .amr files, their .zip copies and downloaded voice zips.
	// AutoVoice unzips into it and plays from it.
	private String sel_voice = Environment.getExternalStorageDirectory()
			+ "/cloudchat/myvoice/"; // 语音转换后的保存路径
	// Kept as the string "0" or "1". selectAuto() fills it from the friend table, and the toggle
	// click flips it before the server confirms.
	public String autokg = ""; // 自动播放语音开关
	// Static file URI string of the crop output. startPhotoZoom builds it, and it is turned into
	// imageUri.
	private static String IMAGE_FILE_LOCATION;
	AlertDialog ad = null;
	private String type_img = "img"; // 接收到的图片类型
	private String type_file = "file"; // 接收到的文件类型
	private String type_voice = "voice"; // 接收到的语音类型
	private String TAG = "ChatClient";
	// -------------消息通知--------------
	Vibrator vibrator; // 震动服务
	private Uri imageUri;
	// False while the screen is in the foreground (onResume) and true after onStop. The handler
	// raises system notifications only when it is true.
	private boolean bl_show = false;
	// Reset to false by tcqz after every send path. Position 3 of the plus panel toggles it.
	private boolean bl_qz = false; // 强制发送信息

	private String qz_wz = "2"; // 强制发送信息标识

	// Infixes placed between the account and the file name when building upload URIs; the qz_
	// variants are used while bl_qz is set.
	private String qz_img = "_img2_";

	private String qz_voice = "_voice2_";

	private String qz_file = "_file2_";

	private String wz = "1";

	private String img = "_img_";

	private String voice = "_voice_";

	private String file = "_file_";

	// Type codes carried in the JSON "type" field and stored in Msgtype. Each bl_qz variant is the
	// plain code plus one, and the receive paths compare Datum.getType against these pairs to
	// decide whether to download a voice clip or an image.
	private String typewz = "1";

	private String typeqzwz = "2";

	private String typevoice = "3";

	private String typeqzvoice = "4";

	private String typeimg = "5";

	private String typeqzimg = "6";

	private String typefile = "7";

	private String typeqzfile = "8";

	private int yyport = 19999;
	private int spport = 19999;
	private MessageDao messageDao;
	private OtherGroupsDao othergroupsDao;
	private GroupMessageDao groupmessageDao;
	private ZuMessageDao zumessageDao;
	// Holds the entity most recently inserted by one of the addMessage overloads.
	private cn.lorvolix.Message message;
	// Raw page returned by getMsg. initData fills it, and addData clears it and replaces it with a
	// larger page.
	List<cn.lorvolix.Message> list;
	FriendDao friendDao;
	private DaoSession daoSession;
	private DaoMaster daoMaster;
	private SQLiteDatabase db;
	// Called by MMPullDownView when the user pulls past the top. addData reloads a larger window
	// and returns how many rows were added, and the list is then re-anchored so the previously top
	// row stays in view.
	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {
		@Override
		public void refreshData() {
			// Made unclickable during the reload. getIsListViewToBottom sets it clickable again
			// once it measures the list without error.
			mListView.setClickable(false);
			int onLoadDataCount = addData();
			// 刷新Adapter数据.
			if (onLoadDataCount > 0) {
				// Example: 15 rows shown, and the reload yields 30, so 15 are new. Selecting
				// position 16 (the header occupies position 0) with an offset of the header height
				// plus the pull view height keeps the old first message where it was.
				mAdapter.notifyDataSetChanged();
				mListView.setSelectionFromTop(onLoadDataCount + 1,
						listViewHeadView.getHeight()
								+ mmPullDownView.getTopViewHeight());
			} else {
				// Nothing new was loaded, so the list moves to the first message just below the
				// header.
				mListView.setSelectionFromTop(1,
						mmPullDownView.getTopViewHeight());
			}
		}

	};

	// MMPullDownView asks this before it starts a pull. A null child at that index counts as not
	// at the top.
	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {
		@Override
		public boolean getIsListViewToTop() {
			// The first visible position is used directly as a child index.
			View topListView = mListView.getChildAt(mListView
					.getFirstVisiblePosition());
			// 判断ListView是否到达顶部.
			if (topListView != null && topListView.getTop() == 0) {
				return true;
			}
			return false;
		}
	};

	// Reports the bottom when the last child's lower edge fits inside the list and the last
	// visible position is the adapter's final entry; the adapter count includes the header.
	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {
		@Override
		public boolean getIsListViewToBottom() {
			boolean input = false;
			try {
				// With no children, getChildAt(-1) returns null and the call throws. The catch
				// below logs it, and the method returns false.
				input = mListView.getChildAt(
						mListView.getChildCount() - 1).getBottom() <= mListView
						.getHeight()
						&& mListView.getLastVisiblePosition() == mListView
								.getAdapter().getCount() - 1;
				// Re-enables clicks that refreshData turned off. This runs only when the
				// measurement above succeeded.
				mListView.setClickable(true);
			} catch (Exception e) {
				Log.e(TAG, "--" + e.toString() + "--");
			}
			return input;
		}
	};

	// Keeps pull-down paging closed until enough rows are loaded, and starts the pull view's top
	// scroll when scrolling settles at the top.
	private AbsListView.OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mmPullDownView != null) {
				// Example: 39 messages plus the header give a count of 40, which is not below
				// dataCount, so top refresh is allowed. With 38 messages it stays off.
				if (mListView.getCount() < dataCount) {
					mmPullDownView.setIsCloseTopAllowRefersh(false);
				} else {
					mmPullDownView.setIsCloseTopAllowRefersh(true);
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 0 is AbsListView.SCROLL_STATE_IDLE, so the top check runs only after a fling or drag
			// has finished.
			if (scrollState == 0) {
				View topListView = mListView.getChildAt(mListView
						.getFirstVisiblePosition());
				// 判断ListView是否到达顶部.
				if (topListView != null && topListView.getTop() == 0) {
					mmPullDownView.startTopScroll();
				}
			}
		}
	};

	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Returning false leaves every touch to the list's own scrolling and click handling.
			return false;
		}
	};
	private MMPullDownView mmPullDownView;
	private View listViewHeadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and swallowed, so the steps after the failing one
		// do not run and the activity stays open with whatever was set up before it.
		try {
			// Assigned before anything else so code reached from the later setup steps can find
			// this instance through the static field.
			chatActivity = this;
			setContentView(R.layout.chat);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// getResult3 writes the "cxhq" flag into these preferences.
			preferences = getSharedPreferences("zhygtext",
					Context.MODE_MULTI_PROCESS);
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// The application object must be a socketConn. account is read once here and embedded
			// in every command and table name built later.
			appUtil = (socketConn) getApplication();
			account = appUtil.getAccount();
			ExitApplication.getInstance().addActivity(this);
			// Room 1 marks this screen as open. Every receiver ignores broadcasts unless it is 1,
			// and the back paths set it to 0.
			Datum.setRoom(1);
			// Requests the annotation's permissions that are still missing. The result comes back
			// in onRequestPermissionsResult, which may recreate the activity.
			initPermissions(ChatActivity.this);
			/* 获得Intent对象 */
			Intent getMain_data = getIntent();
			/* 取得朋友名字 */
			friname = getMain_data.getStringExtra("name");

			// The same launch intent read a second time; "fname" and "fid" are present when the
			// chat is opened from a friend entry.
			Intent getChild_data = getIntent();
			fname = getChild_data.getStringExtra("fname");
			fid = getChild_data.getStringExtra("fid");

			// Opens or creates zhyg.db. The raw SQL in this class and all DAO objects below share
			// this one writable database.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
					"zhyg.db", null);
			db = helper.getWritableDatabase();
			daoMaster = new DaoMaster(db);
			daoSession = daoMaster.newSession();
			messageDao = daoSession.getMessageDao();
			friendDao = daoSession.getFriendDao();
			groupmessageDao = daoSession.getGroupMessageDao();
			zumessageDao = daoSession.getZuMessageDao();
			othergroupsDao = daoSession.getOtherGroupsDao();
			// Without fname, the friend id comes either from the name itself or from the "friid"
			// extra.
			if (fname == null) {
				// The name text is tested for the R.string.msr resource text.
				if (friname.indexOf(getResources().getString(R.string.msr)) >= 0) {
					// 通知里陌生人的名字是 "陌生人 " + id, 去掉空格
					String friId = friname.subSequence(3, friname.length())
							.toString().trim();
					// The first three characters are dropped and the rest trimmed, so a
					// three-character prefix, a space and 1001 yield 1001.
					Datum.setFrid(friId);
				} else {
					fid = getMain_data.getStringExtra("friid");
					Datum.setFrid(fid);
				}

			} else {

				/* 存入好友帐号 */
				Datum.setFrid(fid);
			}

			// Receivers are registered before upRegister creates the handler. This ordering holds
			// because broadcasts reach onReceive on the main thread only after onCreate has
			// returned.
			RegisterReceiver();
			upRegister();
			// Must run before selectAuto and initData, which read tb_auto and mFriendName;
			// selectAuto must also precede initData, which applies autokg to the toggle.
			initView();// 初始化view
			selectAuto();
			initData();// 初始化数据
			// Fills function_list, which Init_functionViewPager reads the first time the plus
			// button is pressed.
			onFinishInflate();
			mCon = ChatActivity.this;
			ll_fasong = (LinearLayout) findViewById(R.id.ll_fasong);
			ll_yuyin = (LinearLayout) findViewById(R.id.ll_yuyin);
			page_select = (LinearLayout) findViewById(R.id.page_select);
			page0 = (ImageView) findViewById(R.id.page0_select);
			page1 = (ImageView) findViewById(R.id.page1_select);
			page2 = (ImageView) findViewById(R.id.page2_select);
			// Looked up again with the same id initView used, so this is the same ListView.
			mListView = (ListView) findViewById(R.id.listview);
			btn_yuyin = (Button) findViewById(R.id.btn_yuyin);
			// The six expression arrays must be assigned before initViewPager, which indexes 24
			// entries from the first pair straight away.
			expressionImages = Expressions.expressionImgs;
			expressionImageNames = Expressions.expressionImgNames;
			expressionImages1 = Expressions.expressionImgs1;
			expressionImageNames1 = Expressions.expressionImgNames1;
			expressionImages2 = Expressions.expressionImgs2;
			expressionImageNames2 = Expressions.expressionImgNames2;
			viewPager = (ViewPager) this.findViewById(R.id.viewpager);
			voiceBtn = (ImageButton) findViewById(R.id.chatting_voice_btn);
			voiceBtn.setOnClickListener(this);

			keyboardBtn = (ImageButton) findViewById(R.id.chatting_keyboard_btn);
			keyboardBtn.setOnClickListener(this);

			biaoqingBtn = (ImageButton) findViewById(R.id.chatting_biaoqing_btn);
			biaoqingBtn.setOnClickListener(this);

			biaoqingfocuseBtn = (ImageButton) findViewById(R.id.chatting_biaoqing_focuse_btn);
			biaoqingfocuseBtn.setOnClickListener(this);

			mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
			// Needs viewPager and mCon set above, and the expression arrays assigned.
			initViewPager();
			// Stores the device id in Datum when READ_PHONE_STATE is already granted. Every upload
			// URI built later starts with that value.
			readImei();

			// Press-and-hold recording: ACTION_DOWN starts the recorder and the level thread, and
			// ACTION_UP stops them and either rejects a short clip or zips and sends it.
			btn_yuyin.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// Checked on every touch, because the permission may be granted or revoked
					// while the screen is open.
					if (Utils.checkPermission(
							"android.permission.RECORD_AUDIO", ChatActivity.this)) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// A second DOWN while RECORD_ING is ignored, so only one recorder
								// and one ImageThread exist at a time.
								if (RECORD_STATE != RECORD_ING) {

									// The name must contain "_", because send and addMessage split
									// it there to rebuild the message time.
									voiceFileName = TDate.getDate1();
									recorder = new MyRecorder(voiceFileName);

									// Set before myThread starts, because ImageThread's loop exits
									// as soon as the state is anything else.
									RECORD_STATE = RECORD_ING;
									showVoiceDialog();
									recorder.start();
									myThread();
								}

								break;

							// Any state change away from RECORD_ING also ends ImageThread's loop
							// on its next check.
							case MotionEvent.ACTION_UP:
								if (RECORD_STATE == RECORD_ING) {
									RECORD_STATE = RECORD_ED;
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}

									recorder.stop();

									voiceValue = 0.0;
									// Example: released after four 200 ms ticks, recordTime is
									// about 0.8, which is below MIN_TIME of 1, so a warning shows
									// and nothing is sent.
									if (recordTime < MIN_TIME) {
										showWarnToast();
										btn_yuyin
												.setText(getResources().getString(
														R.string.azly));
										// Set back to RECORD_NO so the next press starts a new
										// recording. On the success path the state stays
										// RECORD_ED, which the DOWN check also accepts.
										RECORD_STATE = RECORD_NO;
									} else {
										btn_yuyin
												.setText(getResources().getString(
														R.string.azly));
										// The player only receives the recorded file as its data
										// source and is released below without being prepared or
										// started.
										MediaPlayer mp = new MediaPlayer();
										File file = new File(Environment
												.getExternalStorageDirectory(),
												"cloudchat/myvoice/" + voiceFileName
														+ ".amr");
										try {
											// Compresses <name>.amr into <name>.zip in sel_voice.
											// If zipping throws IOException, send is skipped and
											// the trace is printed.
											ZipUtil.zip(
													sel_voice + voiceFileName
															+ ".amr",
													sel_voice + voiceFileName
															+ ".zip");
											double voicesize = FileSizeUtil
													.getFileOrFilesSize(
															sel_voice
																	+ voiceFileName
																	+ ".zip", FileSizeUtil.SIZETYPE_KB);
											// A zip of 0 KB means nothing usable was recorded, so
											// the R.string.lyqx message is shown instead of
											// sending.
											if (voicesize > 0) {
												send(voiceFileName);// 发送语音
											} else {
												Utils.showMsg(
														ChatActivity.this,
														getResources()
																.getString(
																		R.string.lyqx));
											}

										} catch (IOException e) {
											e.printStackTrace();
										}

										try {
											mp.setDataSource(file.getAbsolutePath());

										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (SecurityException e) {
											e.printStackTrace();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
										mp.release();
									}
								}
								break;
						}
					} else {

						// Created only while ad is null. The positive button sets it back to null,
						// so repeated touches do not stack more instances before the first is
						// answered.
						if (ad == null) {
							ad = new AlertDialog(ChatActivity.this);
							ad.setMessage(getResources().getString(
									R.string.lyqx));
							ad.setPositiveButton(
									getResources().getString(R.string.qd),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											ad.dismiss();
											ad = null;
										}
									});
						}
					}
					// The touch is never consumed, so the button still gets its normal
					// pressed-state handling.
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// Builds three grid pages for the expression pager. Only the first grid gets an adapter
		// here; the second and third are filled by GuidePageChangeListener when their page is
		// selected.
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Each page shows 24 expressions, so every expression array must hold at least 24 entries.
		for (int i = 0; i < 24; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		// 生成适配器，数组===》ImageView
		SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bitmap bitmap = null;
				// The modulo keeps the image index inside the array, but the name arrays below are
				// indexed by position directly.
				bitmap = BitmapFactory.decodeResource(getResources(),
						expressionImages[position % expressionImages.length]);
				ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
				// 编辑框设置数据
				SpannableString spannableString = new SpannableString(
						expressionImageNames[position].substring(1,
								expressionImageNames[position].length() - 1));
				// Example: a name "[ab]" becomes the text "ab", and the span covers 0 to 2 (length
				// 4 minus 2), so the image replaces exactly that inserted text.
				spannableString.setSpan(imageSpan, 0,
						expressionImageNames[position].length() - 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// append keeps earlier text and spans in the box, so several expressions can be
				// queued in one message.
				mEditTextContent.append(spannableString);
				System.out.println("edit的内容 = " + spannableString);
			}
		});
		grids.add(gView1);

		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);

		grids.add(gView2);

		gView3 = (GridView) inflater.inflate(R.layout.grid3, null);

		grids.add(gView3);
		System.out.println("GridView的长度 = " + grids.size());
		// 填充ViewPager的数据适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			// instantiateItem returns the grid itself as the page key, so identity comparison is
			// enough here.
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));

			}

			// Uses the View-based overloads: pages are added to and removed from the pager
			// directly, and the grids in the list are reused.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	// Updates the page dots and lazily wires the second and third grids; a new adapter and click
	// listener are built each time page 1 or 2 is selected.
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			System.out.println("页面滚动" + arg0);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			System.out.println("换页了" + arg0);

		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
				case 0:
					page0.setImageDrawable(getResources().getDrawable(
							R.drawable.page_focused));
					page1.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					break;
				case 1:
					page1.setImageDrawable(getResources().getDrawable(
							R.drawable.page_focused));
					page0.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					page2.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					// Same construction as page 0 but with the second array pair, so clicking
					// inserts that set's names and images.
					List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < 24; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", expressionImages1[i]);
						listItems.add(listItem);
					}
					// 生成适配器，数组===》ImageView
					SimpleAdapter simpleAdapter = new SimpleAdapter(mCon,
							listItems, R.layout.singleexpression,
							new String[] { "image" }, new int[] { R.id.image });
					gView2.setAdapter(simpleAdapter);
					gView2.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							Bitmap bitmap = null;
							bitmap = BitmapFactory
									.decodeResource(
											getResources(),
											expressionImages1[position
													% expressionImages1.length]);
							ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
							// 编辑框设置数据
							SpannableString spannableString = new SpannableString(
									expressionImageNames1[position].substring(1,
											expressionImageNames1[position]
													.length() - 1));
							spannableString
									.setSpan(
											imageSpan,
											0,
											expressionImageNames1[position]
													.length() - 2,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							mEditTextContent.append(spannableString);
							System.out.println("edit的内容 = " + spannableString);
						}
					});

					break;
				case 2:
					page2.setImageDrawable(getResources().getDrawable(
							R.drawable.page_focused));
					page1.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					page0.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < 24; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", expressionImages2[i]);
						listItems1.add(listItem);
					}
					// 生成适配器，数组===》ImageView
					SimpleAdapter simpleAdapter1 = new SimpleAdapter(mCon,
							listItems1, R.layout.singleexpression,
							new String[] { "image" }, new int[] { R.id.image });
					gView3.setAdapter(simpleAdapter1);
					gView3.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							Bitmap bitmap = null;
							bitmap = BitmapFactory
									.decodeResource(
											getResources(),
											expressionImages2[position
													% expressionImages2.length]);
							ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
							// 编辑框设置数据
							SpannableString spannableString = new SpannableString(
									expressionImageNames2[position].substring(1,
											expressionImageNames2[position]
													.length() - 1));
							spannableString
									.setSpan(
											imageSpan,
											0,
											expressionImageNames2[position]
													.length() - 2,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							mEditTextContent.append(spannableString);
							System.out.println("edit的内容 = " + spannableString);
						}
					});
					break;

			}

		}

	}

	// Finds the header and input views, sets the title from fname or friname, and decides which of
	// the add-friend button and the auto-play toggle to show.
	public void initView() {
		right = (ImageButton) findViewById(R.id.right_btn);
		tb_auto = (ToggleButton) findViewById(R.id.tb_auto);
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);

		view = findViewById(R.id.ll_facechoose);
		chatting_plus_btn = (ImageButton) findViewById(R.id.chatting_plus_btn);
		chatting_plus_btn.setOnClickListener(this);

		mFriendName = (TextView) findViewById(R.id.chat_name);

		if (fname == null) {
			mFriendName.setText(friname);
		} else {

			mFriendName.setText(fname);

		}
		// Three cases: a title containing the R.string.msr text shows only the add-friend button;
		// chatting with one's own account shows neither; any other friend shows only the toggle.
		if (mFriendName.getText().toString()
				.indexOf(getResources().getString(R.string.msr)) >= 0) {
			right.setVisibility(View.VISIBLE);
			tb_auto.setVisibility(View.GONE);
		} else {
			// account comes from appUtil in onCreate and Datum.getFrid was set just before
			// initView, so both must be ready here.
			if (account.equals(Datum.getFrid())) {
				tb_auto.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
			} else {
				tb_auto.setVisibility(View.VISIBLE);
				right.setVisibility(View.GONE);
			}
		}
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
	}

	// Applies autokg to the toggle, wires the toggle to the server, and, for a one-to-one chat,
	// loads the first page of history and sets up pull-down paging.
	public void initData() {
		// Any value other than "0" or "1" leaves the toggle as the layout set it. selectAuto()
		// turns null or empty into "0" beforehand.
		if (autokg.equals("0")) {
			tb_auto.setChecked(false);
		} else if (autokg.equals("1")) {
			tb_auto.setChecked(true);
		}
		tb_auto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// autokg changes locally before the server answers. The friend row is updated only
				// when the delayed check below sees a "1" reply.
				if (tb_auto.isChecked()) {
					autokg = "1";
				} else {
					autokg = "0";
				}
				// 发送开关修改数据
				String sendMsgs = "{\"cmd\":\"autoplay\",\"id\":\""
						+ account
						+ "\",\"fid\":\""
						+ Datum.getFrid()
						+ "\",\"auto\":\""
						+ autokg
						+ "\"}";
				// A send failure lands in the catch, which shows R.string.yfwqljsb and schedules
				// no check.
				try {
					Utils.send(appUtil, sendMsgs);
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.sqzfwq),
							Toast.LENGTH_SHORT).show();
					// Runs 3000 ms later through Utils.later and reads the reply fields that
					// getResult6 or getResult7 wrote into Datum in the meantime.
					TimerTask task = new TimerTask() {
						public void run() {
							// A null command reply means nothing came back in time, and
							// R.string.fwqljsb is shown.
							if (!(Datum.getAddfricmd_response() == null)) {
								if (Datum.getAddfricmd_response().equals(
										"autoplay")) {
									if (Datum.getAddfri_response().equals("1")) {
										Toast.makeText(
												getApplicationContext(),
												getResources().getString(
														R.string.xgcg),
												Toast.LENGTH_SHORT).show();
										updateAuto(autokg);
									} else if (Datum.getAddfri_response()
											.equals("401")) {
										Toast.makeText(
												getApplicationContext(),
												getResources().getString(
														R.string.fwqcw),
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.fwqljsb),
										Toast.LENGTH_SHORT).show();
							}

						}
					};
					Utils.later(ChatActivity.this, task, 3000);

				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.yfwqljsb),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		if (!mFriendName.getText().equals("群聊")) {
			// Page count 1 asks getMsg for the newest 15 rows of this conversation.
			list = getMsg(account, Datum.getFrid(), 1);
			if (list.size() > 0) {
				for (cn.lorvolix.Message entity : list) {
					// Rows with an empty sender are treated as sent by this account.
					if (entity.getFromUser().equals("")) {
						entity.setFromUser(account);
					}
					mDataArray.add(entity);
				} // 将数据调换顺序，降序读取。

				// getMsg returns newest first (ORDER BY date DESC); reversing puts the oldest at
				// the top and the newest at the bottom.
				Collections.reverse(mDataArray);
			}
			mAdapter = new ChatMsgViewAdapter(this, mDataArray);
			// The header is added before setAdapter, which older platform versions require.
			listViewHeadView = getLayoutInflater().inflate(
					R.layout.chatting_list_header, null);
			mListView.addHeaderView(listViewHeadView);
			mListView.setAdapter(mAdapter); // 加载数据库消息
			// Jumps to the last message now, and the posted runnable repeats the jump after the
			// first layout, when the row heights are known.
			mListView.setSelection(mAdapter.getCount() - 1);
			mListView.setOnScrollListener(mOnScrollListener);
			// In normal transcript mode the list scrolls to new rows only when it is already at
			// the bottom, so reading older messages is not interrupted.
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			mListView.setOnTouchListener(mOnTouchListener);
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(mListView.getCount());
				}
			});

			this.registerForContextMenu(mListView);
			mmPullDownView = (MMPullDownView) findViewById(R.id.chatting_pull_down_view);

			// 初始化元素
			mmPullDownView.setTopViewInitialize(true);
			// Top refresh starts closed; onScroll opens it once the list reaches dataCount rows.
			mmPullDownView.setIsCloseTopAllowRefersh(false);
			mmPullDownView.setHasbottomViewWithoutscroll(false);
			mmPullDownView
					.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
			mmPullDownView.setOnListViewTopListener(mOnListViewTopListener);
			mmPullDownView
					.setOnListViewBottomListener(mOnListViewBottomListener);

		}
	}

	// Reloads the conversation with one more page than last time, rebuilds the adapter, and
	// returns how many rows the list gained.
	public int addData() {
		refreshTime++;
		// Measured before the clear, so the return value is the growth from the reload. Rows
		// appended live since the last load count toward oldCount as well.
		int oldCount = mDataArray.size();
		list.clear();
		mDataArray.clear();

		// Example: the first pull makes refreshTime 1, so the limit is (1 + 1) * 15 = 30 rows.
		list = getMsg(account, Datum.getFrid(), refreshTime + 1);
		if (list.size() > 0) {
			for (cn.lorvolix.Message entity : list) {
				if (entity.getFromUser().equals("")) {
					entity.setFromUser(account);
				}

				mDataArray.add(entity);
			} // 将数据调换顺序，降序读取。

			Collections.reverse(mDataArray);
		}
		// A fresh adapter is built and set; refreshData's notifyDataSetChanged then acts on this
		// new one.
		mAdapter = new ChatMsgViewAdapter(this, mDataArray);
		// setAdapter keeps header views, so one is added only if the list has none.
		if (mListView.getHeaderViewsCount() == 0) {
			listViewHeadView = getLayoutInflater().inflate(
					R.layout.chatting_list_header, null);
			mListView.addHeaderView(listViewHeadView);
		}
		mListView.setAdapter(mAdapter); // 加载数据库消息
		// Zero or a negative value makes refreshData skip the notify and reset to the first
		// message.
		return mDataArray.size() - oldCount;
	}

	// Builds the single page of plus-panel items. The order of icons and names must match the
	// position checks in functionOnItemClickListener: 0 picture, 1 file, 2 camera, 3 bl_qz toggle,
	// 4 video, 5 voice.
	protected void onFinishInflate() {
		// 初始化底部 function_list的 内容
		function_list = new ArrayList<List<MessagePlusEndity>>();
		List<MessagePlusEndity> list = new ArrayList<MessagePlusEndity>();
		int[] icons = { R.drawable.chat_tool_photo,
				R.drawable.chat_tool_send_file, R.drawable.chat_tool_camera,
				R.drawable.qiangzhi, R.drawable.chat_tool_video, R.drawable.chat_tool_voice };
		String[] names = { getResources().getString(R.string.tp),
				getResources().getString(R.string.wj),
				getResources().getString(R.string.pz),
				getResources().getString(R.string.qz),
				getResources().getString(R.string.spdh),
				getResources().getString(R.string.yydh) };
		for (int i = 0; i < icons.length; i++) {
			MessagePlusEndity item = new MessagePlusEndity();
			item.icon = icons[i];
			item.name = names[i];
			// position records the item's index on its page.
			item.position = i;
			list.add(item);
		}
		// function_list是 List<List<MessagePlusEndity>>，匹配传入MessagePlusAdapter的数据
		function_list.add(list);

	}

	/**
	 * 填充分页点 Init_Point ()
	 */
	public void Init_Point() {
		// One dot per page of pageViews. Example: pages [blank, grid, blank] give three dots, with
		// the first and last hidden and the middle one drawn selected.
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		// Cleared first because Init_Point runs on every plus-button press and would otherwise add
		// a new set of dots each time.
		layout_point.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(mCon);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);
		}
	}

	/**
	 * 填充数据 Init_functionData ()
	 */
	private void Init_functionData() {
		// Opens on item 1, the first real page, since item 0 is a blank edge page.
		vp_face.setAdapter(new FacePagerAdapter(pageViews));
		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Maps pager position to the function_list index: position 1 becomes current 0.
				current = position - 1;
				// 描绘分页点
				draw_Point(position);
				// 如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
				if (position == pointViews.size() - 1 || position == 0) {
					// Landing on a blank edge page bounces back. Example: with three pages,
					// swiping to 2 calls setCurrentItem(1), which fires this callback again with
					// position 1.
					if (position == 0) {
						vp_face.setCurrentItem(position + 1);// 第二屏 会再次实现该回调方法实现跳转.
						pointViews.get(1).setBackgroundResource(R.drawable.d1);
					} else {
						vp_face.setCurrentItem(position - 1);// 倒数第二屏
						pointViews.get(position - 1).setBackgroundResource(
								R.drawable.d2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 描绘分页点 draw_Point
	 */
	public void draw_Point(int index) {
		// Starts at 1 because dot 0 belongs to the hidden leading page.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * 填充底部功能页面
	 */
	public void Init_functionViewPager() {
		// Layout of pageViews is blank, one grid per function_list page, blank. The blanks give
		// the bounce logic in Init_functionData a page to land on at each end.
		pageViews = new ArrayList<View>(); // 你可以理解成viewpager的数据就是从这个地方来的
		View nullview = new View(mCon);
		// 设置透明背景
		nullview.setBackgroundColor(getResources().getColor(R.color.touming));
		pageViews.add(nullview);

		// 中间添加底部功能控件(gridview)，点击事件相应也在这里
		functionAdapter_list = new ArrayList<MessagePlusAdapter>();
		// function_list must be filled by onFinishInflate first; onCreate does that before any
		// click can arrive.
		for (int i = 0; i < function_list.size(); i++) {
			GridView gridView = new GridView(mCon);
			MessagePlusAdapter adapter = new MessagePlusAdapter(mCon,
					function_list.get(i)); // function_list是在onFinishInflate中初始化的
			gridView.setAdapter(adapter);
			functionAdapter_list.add(adapter);
			gridView.setOnItemClickListener(functionOnItemClickListener); // 设置item的监听事件
			// With four columns, the six items form a row of four and a row of two.
			gridView.setNumColumns(4); // 列数
			gridView.setBackgroundColor(getResources().getColor(
					R.color.touming));
			gridView.setHorizontalSpacing(1); // 水平间隔
			gridView.setVerticalSpacing(1); // 垂直间隔
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(5, 0, 5, 0);
			gridView.setSelector(new ColorDrawable(getResources().getColor(
					R.color.touming)));
			gridView.setLayoutParams(new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			gridView.setGravity(Gravity.CENTER);

			pageViews.add(gridView); // gridview和pageviews关联起来
		}

		View nullview1 = new View(mCon);
		// 设置透明背景
		nullview1.setBackgroundColor(getResources().getColor(R.color.touming));
		pageViews.add(nullview1);
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks on the send, back, emoji, voice, keyboard and plus buttons.
		switch (v.getId()) {
			case R.id.btn_send:
				send();
				break;
			case R.id.btn_back:
				// Room 0 makes every receiver ignore later broadcasts. The friend id is cleared
				// after finish, matching onKeyDown.
				Datum.setRoom(0);
				ChatActivity.this.finish();
				Datum.setFrid("");
				break;
			// Shows the emoji pager and closes the plus panel; the focused button variant then
			// toggles it back.
			case R.id.chatting_biaoqing_btn: // 点击了表情按钮
				view.setVisibility(View.GONE);
				biaoqingBtn.setVisibility(View.GONE);
				biaoqingfocuseBtn.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				page_select.setVisibility(View.VISIBLE);
				break;
			case R.id.chatting_biaoqing_focuse_btn: // 点击了表情按钮
				view.setVisibility(View.GONE);
				biaoqingBtn.setVisibility(View.VISIBLE);
				biaoqingfocuseBtn.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				break;
			// 点击语音按钮
			case R.id.chatting_voice_btn:
				// Switches the input bar to the hold-to-record row and closes both panels.
				view.setVisibility(View.GONE);
				biaoqingBtn.setVisibility(View.VISIBLE);
				biaoqingfocuseBtn.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				// 语音隐藏
				voiceBtn.setVisibility(View.GONE);
				keyboardBtn.setVisibility(View.VISIBLE);
				// -------------------------
				ll_fasong.setVisibility(View.GONE);
				ll_yuyin.setVisibility(View.VISIBLE);
				break;
			// 点击键盘按钮
			case R.id.chatting_keyboard_btn:
				// Switches back to the text row and restores the voice button.
				view.setVisibility(View.GONE);
				biaoqingBtn.setVisibility(View.VISIBLE);
				biaoqingfocuseBtn.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				// 语音显示
				voiceBtn.setVisibility(View.VISIBLE);
				keyboardBtn.setVisibility(View.GONE);
				// -------------------------
				ll_fasong.setVisibility(View.VISIBLE);
				ll_yuyin.setVisibility(View.GONE);
				break;

			// 点击了增加按钮
			case R.id.chatting_plus_btn:
				// 表情隐藏
				biaoqingBtn.setVisibility(View.VISIBLE);
				// Closes the emoji pager before the plus panel opens, so only one panel is visible
				// at a time.
				biaoqingfocuseBtn.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				// Order matters: Init_Point reads pageViews.size, and Init_functionData uses both
				// pageViews and pointViews. All three are rebuilt on every press.
				Init_functionViewPager(); // 这里主要实现bottom_footer_viewpager 的填充
				Init_Point(); // 填充分页点
				Init_functionData(); // 分页点设置在bottom_footer_viewpager 的背景中.
				// The same button opens and closes the panel.
				if (view.getVisibility() == View.GONE) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}

				break;
			default:
				break;
		}
	}

	private void barUpdate() {
		barThread = new Thread(BarUpdateThread);
		barThread.start();

	}

	// Polls every 100 ms and posts 0x12, so the progress bar follows media's position. The loop
	// ends once the bar's progress exceeds its maximum.
	private Runnable BarUpdateThread = new Runnable() {

		// Created while the activity is constructed on the main thread, so handleMessage runs
		// there and may touch the bar.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0x12) {
					bar.setProgress(media.getCurrentPosition());
					System.out.println(bar.getProgress());

				}

			}
		};

		public void run() {
			bar.getProgress();
			while (bar.getProgress() <= bar.getMax()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0x12);
			}

		}

	};

	private void myThread() {
		timeThread = new Thread(ImageThread);
		timeThread.start();
	}

	// Samples the microphone level every 200 ms while recording, and posts 0x10 to update the
	// button text and dialog image, or 0x11 once a time limit is reached.
	private Runnable ImageThread = new Runnable() { // 线程

		// Created at field initialisation on the main thread, so the view updates posted from run
		// execute there.
		Handler handler = new Handler() { // 在将handler作为一个内部类的声明。在内部类里可以直接使用主线程的控件

			public void handleMessage(Message msg) { // 重载信息接受和处理方法

				switch (msg.what) {
					case 0x10: // 正在录音时
						btn_yuyin.setText(getResources().getString(
								R.string.zzly));
						setDialogImage();// 传入音量改变图片

						break;

					// Stops recording the same way ACTION_UP does, but does not zip or send the
					// clip.
					case 0x11: // 录音到了最大值，结束录音
						if (RECORD_STATE == RECORD_ING) {
							RECORD_STATE = RECORD_ED;
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

							recorder.stop();

							voiceValue = 0.0;
							// 判断录音时间是否够最小值
							if (recordTime < 1.0) {
								// Only a clip below one second is rejected here; a longer one
								// keeps RECORD_ED and is not sent from this path.
								showWarnToast();
								btn_yuyin.setText(getResources().getString(
										R.string.azly));
								RECORD_STATE = RECORD_NO;
							}
						}
						break;
					default:
						break;
				}
			}
		};

		public void run() {
			recordTime = 0.0f;
			// The UI thread changes RECORD_STATE, which ends this loop; it is a plain static field
			// read on every pass.
			while (RECORD_STATE == RECORD_ING) {
				// MAX_TIME is 0, so the limit branch never runs and recording lasts until the
				// button is released.
				if (recordTime >= MAX_TIME && MAX_TIME != 0) {
					handler.sendEmptyMessage(0x11);
				} else {
					try {
						Thread.sleep(200); // 线程暂停200毫秒
						// Five ticks make roughly one second, the MIN_TIME threshold checked on
						// release.
						recordTime += 0.2;// 时间计时器
						// Checked again after the sleep because ACTION_UP may have stopped the
						// recorder in the meantime.
						if (RECORD_STATE == RECORD_ING) {
							voiceValue = recorder.getAmplitude(); // 获得最大的震幅
							handler.sendEmptyMessage(0x10);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

	};

	// -------------接收消息-----------------------------
	public void RegisterReceiver() {

		// Registers ten single-action receivers and one receiver for two call actions. Each
		// receiver reads its own extra and hands it to the matching getResult method.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zhyg.client.sendMsg");
		MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
		registerReceiver(myBroadcastReceiver, intentFilter);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.zhyg.client.msg");
		MyBroadcastReceiver2 myBroadcastReceiver2 = new MyBroadcastReceiver2();
		registerReceiver(myBroadcastReceiver2, intentFilter2);

		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction("com.zhyg.client.sys");
		MyBroadcastReceiver3 myBroadcastReceiver3 = new MyBroadcastReceiver3();
		registerReceiver(myBroadcastReceiver3, intentFilter3);

		IntentFilter intentFilter4 = new IntentFilter();
		intentFilter4.addAction("com.zhyg.client.Hmsg");
		MyBroadcastReceiver4 myBroadcastReceiver4 = new MyBroadcastReceiver4();
		registerReceiver(myBroadcastReceiver4, intentFilter4);
		// -----------------------------------

		IntentFilter intentFilter5 = new IntentFilter();
		intentFilter5.addAction("com.zhyg.client.Gmsg");
		MyBroadcastReceiver5 myBroadcastReceiver5 = new MyBroadcastReceiver5();
		registerReceiver(myBroadcastReceiver5, intentFilter5);

		IntentFilter intentFilter6 = new IntentFilter();
		intentFilter6.addAction("com.zhyg.client.addfriend");
		MyBroadcastReceiver6 myBroadcastReceiver6 = new MyBroadcastReceiver6();
		registerReceiver(myBroadcastReceiver6, intentFilter6);

		IntentFilter intentFilter7 = new IntentFilter();
		intentFilter7.addAction("com.zhyg.client.autoplay");
		MyBroadcastReceiver7 myBroadcastReceiver7 = new MyBroadcastReceiver7();
		registerReceiver(myBroadcastReceiver7, intentFilter7);

		IntentFilter intentFilter8 = new IntentFilter();
		intentFilter8.addAction("com.zhyg.client.Amsg");
		MyBroadcastReceiver8 myBroadcastReceiver8 = new MyBroadcastReceiver8();
		registerReceiver(myBroadcastReceiver8, intentFilter8);

		IntentFilter intentFilter9 = new IntentFilter();
		intentFilter9.addAction("com.zhyg.client.startvideo");
		MyBroadcastReceiver9 myBroadcastReceiver9 = new MyBroadcastReceiver9();
		registerReceiver(myBroadcastReceiver9, intentFilter9);

		IntentFilter intentFilter10 = new IntentFilter();
		intentFilter10.addAction("com.zhyg.client.startvoice");
		MyBroadcastReceiver10 myBroadcastReceiver10 = new MyBroadcastReceiver10();
		registerReceiver(myBroadcastReceiver10, intentFilter10);

		// 来电 (服务器推送 video / voice)
		IntentFilter intentFilter11 = new IntentFilter();
		// One receiver covers both call pushes; the action's suffix picks the extra key and the
		// call type.
		intentFilter11.addAction("com.zhyg.client.video");
		intentFilter11.addAction("com.zhyg.client.voice");
		registerReceiver(new MyBroadcastReceiver11(), intentFilter11);
	}

	// 本界面注册的接收器, 关闭时全部注销 (否则再次打开后每条消息处理两次)
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	// Every registration in this activity passes through here, including re-registrations from the
	// handler. Each is recorded for onDestroy, and senders are required to hold the app's
	// C2D_MESSAGE permission.
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		return super.registerReceiver(receiver, filter, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
	}

	// Keeps the tracking list in step when a receiver unregisters itself after handling a
	// broadcast.
	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		receivers.remove(receiver);
		super.unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		// Iterates over a copy because unregisterReceiver removes entries from receivers.
		for (BroadcastReceiver r : new ArrayList<BroadcastReceiver>(receivers)) {
			unregisterReceiver(r);
		}
		super.onDestroy();
	}

	// Handles send acknowledgements. After getResult posts message 1, hasMessages(1) is true, so
	// this instance unregisters and the handler registers a fresh one. If getResult returned early
	// on bad JSON, nothing is queued and this instance stays registered.
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("sendMsg");
			str.trim();
			if (Datum.getRoom() == 1) {
				getResult(str);
				if (handler.hasMessages(1)) {
					ChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	// Handles direct messages through getResult2 and code 2. The handler re-registers the receiver
	// and, while the screen is stopped, notifies with the sender's friend name.
	public class MyBroadcastReceiver2 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("msg");
			str.trim();
			if (Datum.getRoom() == 1) {
				getResult2(str);
				if (handler.hasMessages(2)) {
					ChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	// Handles system messages through getResult3 and code 3; the notification uses the
	// R.string.xtxx title.
	public class MyBroadcastReceiver3 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("sys");
			str.trim();
			if (Datum.getRoom() == 1) {
				getResult3(str);
				if (handler.hasMessages(3)) {
					ChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	// Handles "Hmsg" pushes through getResult4 and code 4, whose rows go into a per-name table.
	public class MyBroadcastReceiver4 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Hmsg");
			str.trim();
			if (Datum.getRoom() == 1) {
				getResult4(str);
				if (handler.hasMessages(4)) {
					ChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	// Handles group pushes through getResult5 and code 5; the notification carries the group table
	// name set there.
	public class MyBroadcastReceiver5 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Gmsg");
			str.trim();
			if (Datum.getRoom() == 1) {
				getResult5(str);
				if (handler.hasMessages(5)) {
					ChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	// Handles add-friend replies; getResult6 only records cmd and result in Datum for the delayed
	// check in right_btn.
	public class MyBroadcastReceiver6 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("addfriend");
			str.trim();
			if (Datum.getRoom() == 1) {
				getResult6(str);
				if (handler.hasMessages(6)) {
					ChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	// Handles auto-play replies; getResult7 writes the same Datum fields that the toggle's delayed
	// check in initData reads.
	public class MyBroadcastReceiver7 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("autoplay");
			str.trim();
			if (Datum.getRoom() == 1) {
				getResult7(str);
				if (handler.hasMessages(7)) {
					ChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	// Handles "Amsg" pushes through getResult8, which stores rows in othermessage.
	public class MyBroadcastReceiver8 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Amsg");
			str.trim();
			if (Datum.getRoom() == 1) {
				getResult8(str);
				if (handler.hasMessages(8)) {
					ChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	// Handles the reply to a video call request sent from plus-panel position 4.
	public class MyBroadcastReceiver9 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("startvideo");
			str.trim();
			if (Datum.getRoom() == 1) {
				getResult9(str);
				if (handler.hasMessages(9)) {
					ChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	// Handles the reply to a voice call request sent from plus-panel position 5.
	public class MyBroadcastReceiver10 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("startvoice");
			str.trim();
			if (Datum.getRoom() == 1) {
				getResult10(str);
				if (handler.hasMessages(10)) {
					ChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	// 来电: 弹出接听框 ChatAgreePop (接听或拒绝)
	public class MyBroadcastReceiver11 extends BroadcastReceiver {

		/**
		 * This receiver never unregisters itself and is not re-registered by the handler. It stays
		 * registered until onDestroy.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Example: the action com.zhyg.client.video yields "video", which is both the extra
			// key and the type passed to ChatAgreePop.
			String type = intent.getAction().substring("com.zhyg.client.".length());
			try {
				// All six fields read below are required; a missing one throws JSONException,
				// which is printed, and no dialog opens.
				JSONObject call = new JSONObject(intent.getStringExtra(type));
				if (Datum.getRoom() == 1) {
					ChatAgreePop.openPop(ChatActivity.this, account, appUtil, type, call.getString("fromU"), call.getString("time"),
							call.getString("address"), call.getString("port"), call.getString("fromName"), call.getString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public void upRegister() {
		// Created on the main thread during onCreate. Each case registers a new receiver of the
		// kind that just unregistered itself, so every broadcast type keeps exactly one live
		// receiver between messages.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Cases 2, 3, 4, 5 and 8 may also notify; 1, 6, 7, 9 and 10 only re-register.
				switch (msg.what) {
					case 1:
						IntentFilter intentFilter = new IntentFilter();
						intentFilter.addAction("com.zhyg.client.sendMsg");
						MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
						registerReceiver(myBroadcastReceiver, intentFilter);
						break;
					case 2:
						// The notification shows the last record of the batch, because the Datum
						// fields hold whichever record getResult2 parsed last.
						if (bl_show) {
							Notifications.showNotifications(ChatActivity.this,
									Datum.getMess(),
									selectFromU(Datum.getUser()), ""
											+ TDate.getDate(Datum.getTimes()),
									2, account, getIntent(),
									Datum.getMess_img(), Datum.getUser());
						}
						IntentFilter intentFilter2 = new IntentFilter();
						intentFilter2.addAction("com.zhyg.client.msg");
						MyBroadcastReceiver2 myBroadcastReceiver2 = new MyBroadcastReceiver2();
						registerReceiver(myBroadcastReceiver2, intentFilter2);
						break;
					case 3:
						if (bl_show) {
							// The sender argument is the same fixed id that addMessage3 stores as
							// fromUser for system rows.
							Notifications.showNotifications(
									ChatActivity.this,
									Datum.getMess(),
									getResources().getString(R.string.xtxx),
									"" + TDate.getDate(Datum.getTimes()), 1,
									account, getIntent(),
									Datum.getMess_img(), "11111111");
						}
						IntentFilter intentFilter3 = new IntentFilter();
						intentFilter3.addAction("com.zhyg.client.sys");
						MyBroadcastReceiver3 myBroadcastReceiver3 = new MyBroadcastReceiver3();
						registerReceiver(myBroadcastReceiver3, intentFilter3);
						break;
					case 4:
						if (bl_show) {
							Notifications.showNotifications(
									ChatActivity.this, Datum.getMess(),
									Datum.getMsg_toHerd_response(),
									""
											+ TDate.getDate(Datum.getTimes()),
									3, account, getIntent(),
									Datum.getMess_img(),
									"----有问题-------------");
						}
						IntentFilter intentFilter4 = new IntentFilter();
						intentFilter4.addAction("com.zhyg.client.Hmsg");
						MyBroadcastReceiver4 myBroadcastReceiver4 = new MyBroadcastReceiver4();
						registerReceiver(myBroadcastReceiver4, intentFilter4);
						break;
					case 5:
						if (bl_show) {
							Notifications.showNotifications(
									ChatActivity.this, Datum.getMess(),
									Datum.getMsg_toG_response(), ""
											+ TDate.getDate(Datum.getTimes()),
									4, account, getIntent(),
									Datum.getMess_img(),
									Datum.getGrouptablename());
						}
						IntentFilter intentFilter5 = new IntentFilter();
						intentFilter5.addAction("com.zhyg.client.Gmsg");
						MyBroadcastReceiver5 myBroadcastReceiver5 = new MyBroadcastReceiver5();
						registerReceiver(myBroadcastReceiver5, intentFilter5);
						break;
					case 6:
						IntentFilter intentFilter6 = new IntentFilter();
						intentFilter6.addAction("com.zhyg.client.addfriend");
						MyBroadcastReceiver6 myBroadcastReceiver6 = new MyBroadcastReceiver6();
						registerReceiver(myBroadcastReceiver6, intentFilter6);
						break;
					case 7:
						IntentFilter intentFilter7 = new IntentFilter();
						intentFilter7.addAction("com.zhyg.client.autoplay");
						MyBroadcastReceiver7 myBroadcastReceiver7 = new MyBroadcastReceiver7();
						registerReceiver(myBroadcastReceiver7, intentFilter7);
						break;
					case 8:
						if (bl_show) {
							Notifications.showNotifications(
									ChatActivity.this,
									Datum.getMess(),
									getResources().getString(R.string.allp)
											.toString(), ""
											+ TDate.getDate(Datum.getTimes()),
									5, account, getIntent(),
									Datum.getMess_img(), "");
						}
						IntentFilter intentFilter8 = new IntentFilter();
						intentFilter8.addAction("com.zhyg.client.Amsg");
						MyBroadcastReceiver8 myBroadcastReceiver8 = new MyBroadcastReceiver8();
						registerReceiver(myBroadcastReceiver8, intentFilter8);
						break;
					case 9:
						IntentFilter intentFilter9 = new IntentFilter();
						intentFilter9.addAction("com.zhyg.client.startvideo");
						MyBroadcastReceiver9 myBroadcastReceiver9 = new MyBroadcastReceiver9();
						registerReceiver(myBroadcastReceiver9, intentFilter9);
						break;
					case 10:
						IntentFilter intentFilter10 = new IntentFilter();
						intentFilter10.addAction("com.zhyg.client.startvoice");
						MyBroadcastReceiver10 myBroadcastReceiver10 = new MyBroadcastReceiver10();
						registerReceiver(myBroadcastReceiver10, intentFilter10);
						break;
				}
			}
		};
	}

	// Reads the "toUs" status list and adds a failure row to the list for every entry other than
	// "1"; then posts 1 so the receiver is swapped for a fresh one.
	private void getResult(String str) {
		try {
			JSONObject json_data = null;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e3) {
				// Malformed JSON returns before posting, so the current receiver stays registered.
				return;
			}
			try {
				JSONArray messages = json_data.getJSONArray("toUs");
				String msg_toUs_response = null;
				// Only even indices are read as statuses. Example: ["1","x","0","y"] checks "1"
				// (nothing shown) and "0" (a failure row).
				for (int i = 0; i < messages.length(); i += 2) {
					msg_toUs_response = messages.getString(i);
					Datum.setMsg_toUs_response(msg_toUs_response);
					if (Datum.getMsg_toUs_response().equals("1")) {

					} else {
						cn.lorvolix.Message entity = new cn.lorvolix.Message();
						entity.setDate(TDate.getDate());
						entity.setMessage(getResources().getString(R.string.fssb));
						entity.setIsComMeg(0);
						entity.setMsgtype(typewz); // 按文字行显示
						mDataArray.add(entity);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mDataArray.size() - 1);
					}
				}
				// Reached only when "toUs" exists; a missing array lands in the empty catch and
				// nothing is posted.
				Message msg1 = ChatActivity.handler.obtainMessage(1);
				ChatActivity.handler.sendMessage(msg1);

			} catch (JSONException e) {
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// Parses "msgs" as a flat array of five-field records: sender, text, timestamp, type and file
	// name. Each record is handled when its fifth field arrives, and the record goes to the open
	// chat or to the notice path depending on the sender.
	private void getResult2(String str) {
		try {
			JSONObject json_data = null;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e3) {
				return;
			}
			try {
				String getmsgcmd_response = json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i++) {
					// Example: 10 entries form two records, handled at i = 4 and i = 9. With 7
					// entries, the last two fields reach Datum but never form a handled record.
					if (i % 5 == 0) {
						String fromU = messages.getString(i);
						Datum.setUser(fromU);
					} else if (i % 5 == 1) {
						String mess = messages.getString(i);
						Datum.setMess(mess);
					} else if (i % 5 == 2) {
						String times = messages.getString(i);
						// The server sends a timestamp, and the converted value is what gets shown
						// and stored.
						Datum.setTimes(TDate.TimeStamp2Date(times));
					} else if (i % 5 == 3) {
						String type = messages.getString(i);
						Datum.setType(type);
					} else if (i % 5 == 4) {
						String mess_img = messages.getString(i);
						Datum.setMess_img(mess_img);
					}
					if (i % 5 == 4) {
						// A sender equal to the open chat's friend is shown in the list at once
						// and stored through addMessage1.
						if (Datum.getUser().equals(Datum.getFrid())) {
							// Sets Datum's Uname, which becomes the row's display name.
							getFname(Datum.getUser());
							if (Datum.getType().equals(typevoice)
									|| Datum.getType().equals(typeqzvoice)) {
								// Copied into a final local, because the download thread may start
								// after Datum already holds the next record's values.
								final String voiceName = Datum.getMess_img();
								new Thread() {
									public void run() {
										Utils.download(type_voice,
												voiceName);
									}
								}.start();
								cn.lorvolix.Message entity = new cn.lorvolix.Message();
								entity.setFromUser(Datum.getUname());
								entity.setImg(R.drawable.f9);
								entity.setDate(Datum.getTimes());
								entity.setMessage(getResources().getString(R.string.yyxx));
								entity.setIsComMeg(1);
								entity.setIsMsgtype_img(Datum.getMess_img());
								entity.setMsgtype(Datum.getType());
								mDataArray.add(entity);
								mAdapter.notifyDataSetChanged();
								mListView.setSelection(mDataArray.size() - 1);
								// addMessage1 reads send_img and send_type, so they are set before
								// it runs.
								setSend_img(Datum.getMess_img());
								setSend_type(Datum.getType());
								addMessage1();
								// In the open chat, incoming voice always goes to AutoVoice. For
								// other senders this depends on the friend's auto setting.
								AutoVoice(Datum.getTimes(),
										Datum.getMess_img());
							} else if (Datum.getType().equals(typeimg)
									|| Datum.getType().equals(typeqzimg)) {
								setSend_img(Datum.getMess_img());
								setSend_type(Datum.getType());
								final String imgName = getSend_img();
								new Thread() {
									public void run() {
										Utils.download(type_img,
												imgName);
									}
								}.start();
								cn.lorvolix.Message entity = new cn.lorvolix.Message();
								entity.setFromUser(Datum.getUname());
								entity.setImg(R.drawable.f9);
								entity.setDate(Datum.getTimes());
								entity.setMessage(Datum.getMess());
								entity.setIsComMeg(1);
								entity.setIsMsgtype_img(Datum.getMess_img());
								entity.setMsgtype(Datum.getType());
								mDataArray.add(entity);
								// 通知ListView时间信息更新
								mAdapter.notifyDataSetChanged();
								mListView.setSelection(mDataArray.size() - 1);
								addMessage1();
							} else if (Datum.getType().equals(typewz)
									|| Datum.getType().equals(typeqzwz)) {
								setSend_img(Datum.getMess_img());
								setSend_type(Datum.getType());
								cn.lorvolix.Message entity = new cn.lorvolix.Message();
								entity.setFromUser(Datum.getUname());
								entity.setImg(R.drawable.f9);
								entity.setDate(Datum.getTimes());
								entity.setMessage(Datum.getMess());
								entity.setIsComMeg(1);
								entity.setIsMsgtype_img(Datum.getMess_img());
								entity.setMsgtype(Datum.getType());
								mDataArray.add(entity);
								// 通知ListView时间信息更新
								mAdapter.notifyDataSetChanged();
								mListView.setSelection(mDataArray.size() - 1);
								addMessage1();
							} else {
								setSend_img(Datum.getMess_img());
								setSend_type(Datum.getType());
								cn.lorvolix.Message entity = new cn.lorvolix.Message();
								entity.setFromUser(Datum.getUname());
								entity.setImg(R.drawable.f9);
								entity.setDate(Datum.getTimes());
								entity.setMessage(Datum.getMess());
								entity.setIsComMeg(1);
								entity.setIsMsgtype_img(Datum.getMess_img());
								entity.setMsgtype(Datum.getType());
								mDataArray.add(entity);
								// 通知ListView时间信息更新
								mAdapter.notifyDataSetChanged();
								mListView.setSelection(mDataArray.size() - 1);
								addMessage1();
							}
						} else {
							// Other senders: the message is stored through addMessage2 and
							// announced in a message, and the list is not touched.
							if (Datum.getType().equals(typevoice)
									|| Datum.getType().equals(typeqzvoice)) {
								final String voiceName = Datum.getMess_img();
								new Thread() {
									public void run() {
										Utils.download(type_voice,
												voiceName);
									}
								}.start();
								// The stored and displayed text becomes the R.string.yyxx label
								// instead of the server's text.
								Datum.setMess(getResources().getString(R.string.yyxx));
								if (selectAuto(Datum.getUser()) == 1) { // 判断是否需要自动播放
									AutoVoice(Datum.getTimes(),
											Datum.getMess_img());
								}
							} else if (Datum.getType().equals(typeimg)
									|| Datum.getType().equals(typeqzimg)) {
								setSend_img(Datum.getMess_img());
								setSend_type(Datum.getType());
								final String imgName = getSend_img();
								new Thread() {
									public void run() {
										Utils.download(type_img,
												imgName);
									}
								}.start();

							}
							setSend_img(Datum.getMess_img());
							setSend_type(Datum.getType());
							addMessage2();
							Utils.showMsg(ChatActivity.this,
									getResources().getString(R.string.xxx)
											+ selectName(Datum.getUser()) + ":"
											+ Datum.getMess());

						}
					}
				}
				// The alarm and vibration run once per broadcast after the loop, even when the
				// array is empty.
				Utils.startAlarm(ChatActivity.this);
				vibrator.vibrate(1000);
				Message msg1 = ChatActivity.handler.obtainMessage(2);
				ChatActivity.handler.sendMessage(msg1);
				Datum.setGetmsgcmd_response(getmsgcmd_response);
			} catch (JSONException e3) {
			}
		} catch (ParseException e3) {
			e3.printStackTrace();
		} catch (Exception e3) {

			e3.printStackTrace();
		}
	}

	// Parses system messages as four-field records: text, timestamp, type and file name. Each
	// complete record is stored through addMessage3 under a fixed sender id.
	private void getResult3(String str) {
		try {
			JSONObject json_data = null;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i++) {
					if (i % 4 == 0) {
						String mess = messages.getString(i);
						Datum.setMess(mess);
					} else if (i % 4 == 1) {
						String times = messages.getString(i);
						Datum.setTimes(TDate.TimeStamp2Date(times));
					} else if (i % 4 == 2) {
						String type = messages.getString(i);
						Datum.setType(type);
						// Types 9, 10 and 14 set the "cxhq" preference to "1".
						if (type.equals("9") || type.equals("10")
								|| type.equals("14")) {
							preferences.edit().putString("cxhq", "1").commit();
						}
						setSend_type(type);
					} else if (i % 4 == 3) {
						String type = messages.getString(i);
						Datum.setMess_img(type);
						setSend_img(type);
					}
					if (i % 4 == 3) {
						addMessage3();
					}
				}
				// Shown once after the loop, so only the last record's text appears.
				Utils.showMsg(ChatActivity.this,
						getResources().getString(R.string.xxxxt) + Datum.getMess());
				Utils.startAlarm(ChatActivity.this);
				vibrator.vibrate(1000);
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg1 = ChatActivity.handler.obtainMessage(3);
				ChatActivity.handler.sendMessage(msg1);
			} catch (JSONException e) {
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	// Parses records for a named set from the top-level "Herd" field. Each record is stored in a
	// table derived from that name and announced with its own alarm and vibration.
	private void getResult4(String str) {
		try {
			JSONObject json_data = null;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e3) {
				return;
			}
			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				// Stored before the loop because addMessage6 builds the table name from it.
				String msg_toHerd_response = json_data.getString("Herd");
				Datum.setMsg_toHerd_response(msg_toHerd_response);
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i++) {
					if (i % 5 == 0) {
						String fromU = messages.getString(i);
						Datum.setUser(fromU);
					} else if (i % 5 == 1) {
						String mess = messages.getString(i);
						Datum.setMess(mess);
					} else if (i % 5 == 2) {
						String times = messages.getString(i);
						Datum.setTimes(TDate.TimeStamp2Date(times));
					} else if (i % 5 == 3) {
						String type = messages.getString(i);
						Datum.setType(type);
						setSend_type(type);
					} else if (i % 5 == 4) {
						String mess_img = messages.getString(i);
						Datum.setMess_img(mess_img);
						setSend_img(Datum.getMess_img());
					}
					if (i % 5 == 4) {
						if (Datum.getType().equals(typevoice)
								|| Datum.getType().equals(typeqzvoice)) {
							final String voiceName = Datum.getMess_img();
							new Thread() {
								public void run() {
									Utils.download(type_voice,
											voiceName);
								}
							}.start();
							Datum.setMess(getResources().getString(R.string.yyxx));
							if (selectAuto(Datum.getUser()) == 1) {
								AutoVoice(Datum.getTimes(),
										Datum.getMess_img());
							}

						} else if (Datum.getType().equals(typeimg)
								|| Datum.getType().equals(typeqzimg)) {

							final String imgName = getSend_img();
							new Thread() {
								public void run() {
									Utils.download(type_img,
											imgName);
								}
							}.start();

						}
						// Writes into q_<account>_<Herd>, creating the table first if it does not
						// exist.
						addMessage6();
						Utils.showMsg(ChatActivity.this,
								getResources().getString(R.string.xxxxq)
										+ Datum.getMsg_toHerd_response() + ":"
										+ Datum.getMess());

						Utils.startAlarm(ChatActivity.this);
						vibrator.vibrate(1000);
					}
				}
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg1 = ChatActivity.handler.obtainMessage(4);
				ChatActivity.handler.sendMessage(msg1);
			} catch (JSONException e3) {
			}
		} catch (ParseException e3) {
			e3.printStackTrace();
		} catch (Exception e3) {

			e3.printStackTrace();
		}
	}

	// Parses group messages. Groupid, Group and grouptype are read once; each five-field record is
	// downloaded if needed, its group is recorded in other_group, and the row is stored in the
	// table chosen by grouptype.
	private void getResult5(String str) {
		try {
			JSONObject json_data = null;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e3) {
				return;
			}
			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				String groupid = json_data.getString("Groupid");
				Datum.setGroupid(groupid);
				String msg_toG_response = json_data.getString("Group");
				Datum.setMsg_toG_response(msg_toG_response);
				// All three top-level fields are required; a missing one lands in the empty catch
				// before any record is read, and nothing is posted.
				String grouptype = json_data.getString("grouptype");

				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i++) {
					if (i % 5 == 0) {
						String fromU = messages.getString(i);
						Datum.setUser(fromU);
						selectP(fromU);
					} else if (i % 5 == 1) {
						String mess = messages.getString(i);
						Datum.setMess(mess);
					} else if (i % 5 == 2) {
						String times = messages.getString(i);
						Datum.setTimes(TDate.TimeStamp2Date(times));
					} else if (i % 5 == 3) {
						String type = messages.getString(i);
						Datum.setType(type);
						setSend_type(type);
					} else if (i % 5 == 4) {
						String mess_img = messages.getString(i);
						Datum.setMess_img(mess_img);
						setSend_img(Datum.getMess_img());
					}
					if (i % 5 == 4) {
						if (Datum.getType().equals(typevoice)
								|| Datum.getType().equals(typeqzvoice)) {
							final String voiceName = Datum.getMess_img();
							new Thread() {
								public void run() {
									Utils.download(type_voice,
											voiceName);
								}
							}.start();
							Datum.setMess(getResources().getString(R.string.yyxx));
						} else if (Datum.getType().equals(typeimg)
								|| Datum.getType().equals(typeqzimg)) {

							final String imgName = getSend_img();
							new Thread() {
								public void run() {
									Utils.download(type_img,
											imgName);
								}
							}.start();

						}
						// 判断群组种类，有z，mz，wz = 群组名_我的id_群Id

						if (grouptype.equals("g")) {
							// Example: account 100, group id 7 and grouptype g give the table
							// z_100_7. wg gives wz_100_7 and mg gives mz_100_7.
							Datum.setGrouptablename("z_" + account + "_"
									+ groupid);
							addOtherGroup(account, Datum.getMsg_toG_response(),
									Datum.getGroupid(), "z_" + account + "_"
											+ groupid);
						} else if (grouptype.equals("wg")) {
							Datum.setGrouptablename("wz_" + account + "_"
									+ groupid);
							addOtherGroup(account, Datum.getMsg_toG_response(),
									Datum.getGroupid(), "wz_" + account + "_"
											+ groupid);
						} else if (grouptype.equals("mg")) {
							Datum.setGrouptablename("mz_" + account + "_"
									+ groupid);
							addOtherGroup(account, Datum.getMsg_toG_response(),
									Datum.getGroupid(), "mz_" + account + "_"
											+ groupid);
						}

						// Recomputes the same table name from groupid and grouptype and inserts
						// the row there.
						addMessage7(groupid, grouptype);
						Utils.showMsg(ChatActivity.this,
								getResources().getString(R.string.xxxxz)
										+ Datum.getMsg_toG_response() + ":"
										+ Datum.getMess());

						Utils.startAlarm(ChatActivity.this);
						vibrator.vibrate(1000);
					}

				}
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg1 = ChatActivity.handler.obtainMessage(5);
				ChatActivity.handler.sendMessage(msg1);
			} catch (JSONException e3) {
			}
		} catch (ParseException e3) {
			e3.printStackTrace();
		} catch (Exception e3) {

			e3.printStackTrace();
		}

	}

	// Inserts a group row only if this user has no other_group row with the same group name. The
	// match is by name, not by group id.
	private void addOtherGroup(String id, String groupname, String groupid,
			String tb) {
		boolean temp = false;
		OtherGroups group = new OtherGroups(id, groupname, groupid, tb);
		String str = "select _group from other_group where user_id=?";
		Cursor c = db.rawQuery(str, new String[] { String.valueOf(id) });
		try {
			// Stops at the first match; when no row matches, temp stays false and the insert runs.
			while (c.moveToNext()) {
				String _group = c.getString(c.getColumnIndex("_group"));
				if (_group.equals(groupname)) {
					temp = true;
					break;
				} else {
					temp = false;

				}
			}
			if (temp == false) {
				// 插入其他群组数据
				othergroupsDao.insert(group);
			}
		} finally {
			// Closed in finally, so an exception from the insert does not leak the cursor.
			if (c != null) {
				c.close();
			}
		}

	}

	// Stores the reply's cmd and result in Datum. The delayed TimerTask in right_btn reads them
	// about 3000 ms after sending.
	private void getResult6(String str) {
		try {
			JSONObject json_data = new JSONObject(str);
			String cmd_response = json_data.getString("cmd");
			String addfri_response = json_data.getString("result");
			Datum.setAddfricmd_response(cmd_response);
			Datum.setAddfri_response(addfri_response);
			Message msg1 = ChatActivity.handler.obtainMessage(6);
			ChatActivity.handler.sendMessage(msg1);
		} catch (JSONException e) {
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// Writes the same two Datum fields as getResult6, so whichever reply arrived last is what a
	// pending delayed check sees.
	private void getResult7(String str) {
		try {
			JSONObject json_data = new JSONObject(str);
			String cmd_response = json_data.getString("cmd");
			String addfri_response = json_data.getString("result");
			Datum.setAddfricmd_response(cmd_response);
			Datum.setAddfri_response(addfri_response);
			Message msg1 = ChatActivity.handler.obtainMessage(7);
			ChatActivity.handler.sendMessage(msg1);
		} catch (JSONException e) {
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// Parses five-field records into othermessage through addMessage5. Voice clips are downloaded
	// and auto-played when the sender's friend row has auto set to 1.
	private void getResult8(String str) {
		try {
			JSONObject json_data = null;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e3) {
				return;
			}
			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i++) {
					if (i % 5 == 0) {
						String fromU = messages.getString(i);
						Datum.setUser(fromU);
					} else if (i % 5 == 1) {
						String mess = messages.getString(i);
						Datum.setMess(mess);
					} else if (i % 5 == 2) {
						String times = messages.getString(i);
						Datum.setTimes(TDate.TimeStamp2Date(times));
					} else if (i % 5 == 3) {
						String type = messages.getString(i);
						Datum.setType(type);
					} else if (i % 5 == 4) {
						String mess_img = messages.getString(i);
						Datum.setMess_img(mess_img);
					}
					if (i % 5 == 4) {
						setSend_img(Datum.getMess_img());
						setSend_type(Datum.getType());
						if (Datum.getType().equals(typevoice)
								|| Datum.getType().equals(typeqzvoice)) {
							final String voiceName = Datum.getMess_img();
							new Thread() {
								public void run() {
									Utils.download(type_voice,
											voiceName);
								}
							}.start();

							if (selectAuto(Datum.getUser()) == 1) {
								AutoVoice(Datum.getTimes(),
										Datum.getMess_img());
							}

						} else if (Datum.getType().equals(typeimg)
								|| Datum.getType().equals(typeqzimg)) {

							final String imgName = getSend_img();
							new Thread() {
								public void run() {
									Utils.download(type_img,
											imgName);
								}
							}.start();

						}
						addMessage5();
					}
				}
				// Shown once after the loop with the last record's text.
				Utils.showMsg(ChatActivity.this, getResources().getString(R.string.xqnxx)
						+ Datum.getMess());
				Utils.startAlarm(ChatActivity.this);
				vibrator.vibrate(1000);
				Message msg1 = ChatActivity.handler.obtainMessage(8);
				ChatActivity.handler.sendMessage(msg1);

			} catch (JSONException e3) {
			}
		} catch (ParseException e3) {
			e3.printStackTrace();
		} catch (Exception e3) {

			e3.printStackTrace();
		}
	}

	// Handles the video-call reply. Codes 401, 418 and 421 show their messages, and any other code
	// shows nothing. On "1" the call id and peer go into Datum and VideoActivity starts.
	private void getResult9(String str) {
		try {
			JSONObject json_data = null;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				// Both fields are required even for error codes; a missing id skips the message,
				// and nothing is posted, so the receiver stays registered.
				String result = json_data.getString("result");
				String id = json_data.getString("id"); // 获取通话id
				if (result.equals("401")) {
					Utils.showMsg(ChatActivity.this, getResources()
							.getString(R.string.fwqcw));
				} else if (result.equals("418")) {
					Utils.showMsg(ChatActivity.this, getResources()
							.getString(R.string.dfbzx));
				} else if (result.equals("421")) {
					Utils.showMsg(ChatActivity.this, getResources()
							.getString(R.string.dfthz));
				} else if (result.equals("1")) {
					Utils.showMsg(ChatActivity.this, getResources()
							.getString(R.string.successful));
					// The session id, peer and Vv are set before the call screen starts, since
					// they are handed over through Datum.
					Datum.setSession(id);
					Datum.setFromU(Datum.getFrid()); // 对方号码 (媒体帧的对方字段)
					Datum.setVv(1); // 视频
					Intent intent = new Intent(ChatActivity.this, VideoActivity.class);
					startActivity(intent);
				}
				Message msg1 = ChatActivity.handler.obtainMessage(9);
				ChatActivity.handler.sendMessage(msg1);

			} catch (JSONException e3) {
			}
		} catch (ParseException e3) {
			e3.printStackTrace();
		} catch (Exception e3) {

			e3.printStackTrace();
		}
	}

	// Same reply handling as getResult9, but success marks Vv as 2 and opens the waiting dialog
	// instead of a new activity.
	private void getResult10(String str) {
		try {
			JSONObject json_data = null;
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				String result = json_data.getString("result");
				String id = json_data.getString("id"); // 获取通话id
				if (result.equals("401")) {
					Utils.showMsg(ChatActivity.this, getResources()
							.getString(R.string.fwqcw));
				} else if (result.equals("418")) {
					Utils.showMsg(ChatActivity.this, getResources()
							.getString(R.string.dfbzx));
				} else if (result.equals("421")) {
					Utils.showMsg(ChatActivity.this, getResources()
							.getString(R.string.dfthz));
				} else if (result.equals("1")) {
					Utils.showMsg(ChatActivity.this, getResources()
							.getString(R.string.successful));
					Datum.setSession(id);
					Datum.setFromU(Datum.getFrid()); // 对方号码 (媒体帧的对方字段)
					Datum.setVv(2); // 语音
					// The friend id is passed wrapped in double quotes, so 1001 arrives as "1001"
					// including the quotes.
					WaittingPop.openPop(ChatActivity.this, account, appUtil,
							"\"" + Datum.getFrid() + "\"", mFriendName
									.getText().toString());

				}

				Message msg1 = ChatActivity.handler.obtainMessage(10);
				ChatActivity.handler.sendMessage(msg1);

			} catch (JSONException e3) {
			}
		} catch (ParseException e3) {
			e3.printStackTrace();
		} catch (Exception e3) {

			e3.printStackTrace();
		}
	}

	// Positional insert into othermessage; the two literal 1s fill the fourth and fifth columns,
	// so the placeholders must follow that table's column order.
	private void addMessage5() {
		String IM_img = getSend_img();
		String sql = "insert into othermessage values (?,?,?,1, 1,?,?)";
		db.execSQL(sql, new Object[] { String.valueOf(Datum.getUser()),
				String.valueOf(Datum.getTimes()),
				String.valueOf(Datum.getMess()), String.valueOf(IM_img),
				String.valueOf(Datum.getType()) });
	}

	// Stores an outgoing row dated now. The file field and type come from send_img and send_type,
	// so callers set those first.
	private void addMessage() {
		String IM_img = getSend_img();
		message = new cn.lorvolix.Message(account, Datum.getFrid(),
				TDate.getDate(), contString, 0, 0, IM_img, getSend_type());
		messageDao.insert(message);
	}

	// The voice file name must contain "_". Example: "A_B-C-D" yields the date "A B:C:D", the time
	// at which recording began.
	private void addMessage(String voiceFileName, String type, String uri) {

		String[] ds = voiceFileName.split("_"); // 时间
		String ti = ds[1];
		String dd = ds[0] + " " + ti.replace("-", ":");
		message = new cn.lorvolix.Message(account, Datum.getFrid(), dd,
				voiceFileName + ".zip", 0, 0, uri, type);
		messageDao.insert(message);
	}

	// Incoming row from the open chat's friend, passing 1 and 0 as the two flag arguments.
	private void addMessage1() {
		String IM_img = getSend_img();
		message = new cn.lorvolix.Message(Datum.getFrid(), account,
				Datum.getTimes(), Datum.getMess(), 1, 0, IM_img, getSend_type());
		messageDao.insert(message);
	}

	// Incoming row from a sender other than the open friend, passing 1 and 1 as the two flag
	// arguments.
	private void addMessage2() {
		String IM_img = getSend_img();
		message = new cn.lorvolix.Message(Datum.getUser().toString(), account,
				Datum.getTimes(), Datum.getMess(), 1, 1, IM_img, getSend_type());
		messageDao.insert(message);
	}

	// System row stored under the same fixed sender id that the handler passes for system
	// notifications.
	private void addMessage3() {
		String IM_img = getSend_img();
		message = new cn.lorvolix.Message("11111111", account,
				Datum.getTimes(), Datum.getMess(), 1, 1, IM_img, getSend_type());
		messageDao.insert(message);
	}

	private void addMessage6() {
		// Example: account 100 and the name ab give q_100_ab.
		String tbname = "q_" + account + "_" + Datum.getMsg_toHerd_response();
		// 先建表 (表不存在时)
		GroupMessageDao.TABLENAME = tbname;
		// TABLENAME is a static field, so it is set before createTable, which then creates this
		// table only if it does not exist yet.
		GroupMessageDao.createTable(db, true);
		String IM_img = getSend_img();

		// The table name is quoted, because it embeds server-provided text that may contain spaces
		// or quotes.
		String sql = "insert into " + quoteIdentifier(tbname)
				+ " values (?,?,?,1, 1,?,?)";
		db.execSQL(sql, new Object[] { String.valueOf(Datum.getUser()),
				String.valueOf(Datum.getTimes()),
				String.valueOf(Datum.getMess()), String.valueOf(IM_img),
				String.valueOf(Datum.getType()) });

	}

	// Builds the table name from the group type exactly as getResult5 does, creates the table if
	// needed, and inserts an eight-column row that starts with the group id.
	private void addMessage7(String id, String type) {
		String tbname = "";
		// 判断群组种类，有z，mz，wz = 群组名_我的id_群Id
		if (type.equals("wg")) {
			tbname = "wz_" + account + "_" + id;
		} else if (type.equals("g")) {
			tbname = "z_" + account + "_" + id;
		} else if (type.equals("mg")) {
			tbname = "mz_" + account + "_" + id;
		}

		ZuMessageDao.TABLENAME = tbname;
		ZuMessageDao.createTable(db, true);
		String IM_img = getSend_img();

		String sql = "insert into " + quoteIdentifier(tbname)
				+ " values (?,?,?,?,1, 1, ?,?)";
		db.execSQL(sql, new Object[] { String.valueOf(Datum.getGroupid()),
				String.valueOf(Datum.getUser()),
				String.valueOf(Datum.getTimes()),
				String.valueOf(Datum.getMess()), String.valueOf(IM_img),
				String.valueOf(Datum.getType()) });

	}

	// Doubles embedded quotes and wraps the name; a"b becomes "a""b".
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	// 自动播放语音

	public void AutoVoice(final String time, final String msg) {

		// Runs 3000 ms later on the calling thread's looper, which gives the download started by
		// the caller time to finish. If nothing is playing and the zip is present, it unzips and
		// plays; otherwise it stops any current playback.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				String[] ds = time.split(" "); // 时间
				String ti = ds[1];
				// Rebuilds the recorded name from the message time, the reverse of send: "A B:C:D"
				// becomes "A_B-C-D", and the played file is sel_voice plus that name plus ".amr".
				String fileName = ds[0] + "_" + ti.replace(":", "-");
				// Playback starts only when nothing is playing and
				// QunChatMsgViewAdapter.isInFolder reports msg in sel_voice; otherwise the else
				// branch stops playback.
				if (!playState && QunChatMsgViewAdapter.isInFolder(sel_voice, msg)) {
					try {
						File file = new File(sel_voice + msg);
						double voicesize = FileSizeUtil.getFileOrFilesSize(
								sel_voice + msg, FileSizeUtil.SIZETYPE_KB);
						// A zip under 1 KB is taken as incomplete, so it is downloaded again and
						// not unzipped. Playback below then uses whatever .amr is already there.
						if (voicesize < 1) {
							new Thread() {
								public void run() {
									Utils.download(type_voice, msg);
								}
							}.start();
						} else {
							try {
								ZipUtil.unzip(sel_voice + msg,
										Environment
												.getExternalStorageDirectory()
												+ "/cloudchat/myvoice");
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The previous player is released first, so only one MediaPlayer is held.
					if (media != null) {
						media.release();
					}
					media = new MediaPlayer();
					try {

						File file = new File(sel_voice + fileName + ".amr");
						media.setDataSource(file.getAbsolutePath());
						media.prepare();
						media.start();
						playState = true;

						// 添加了监听播放停止的方法
						media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							// Clears playState when playback ends, so the next AutoVoice call
							// plays instead of stopping.
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (playState) {
									playState = false;
								}
							}
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 如果正在播放则停止播放
					if (media != null && media.isPlaying()) {
						// Reached when a clip is playing or the zip is missing; either way
						// playState ends up false.
						media.stop();
						playState = false;
					} else {
						playState = false;
					}
				}
			}
		}, 3000);

	}

	// Returns this account's name for the friend; the last matching row wins. Without a match it
	// returns the R.string.msr text, a space and the id.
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

	// Sends a recorded clip. It builds the upload name, sends the sendMsg command, stores and
	// shows the row, then uploads the zip. A failure adds a failure row, and bl_qz is cleared
	// either way.
	private void send(String voiceFileName) {

		// Same split as addMessage: the name must contain "_", and the part after it turns dashes
		// into colons to form the message time.
		String[] ds = voiceFileName.split("_"); // 时间
		String ti = ds[1];
		String dd = ds[0] + " " + ti.replace("-", ":");
		String type;
		String uri;
		if (bl_qz) {
			type = typeqzvoice;
			Datum.setFile_type("voice2");
			// The uri is the device id, "_", the account, the voice infix, the recording name and
			// ".zip"; the bl_qz branch uses the qz_voice infix.
			uri = Datum.getImei() + "_" + account + qz_voice + voiceFileName
					+ ".zip";
		} else {
			type = typevoice;
			Datum.setFile_type("voice");
			uri = Datum.getImei() + "_" + account + voice + voiceFileName
					+ ".zip";
		}
		cn.lorvolix.Message entity = new cn.lorvolix.Message();
		// "me" marks the row as the user's own; getMsg maps stored own rows to "me" as well.
		entity.setFromUser("me");
		entity.setImg(R.drawable.f9);
		entity.setDate(dd);
		entity.setMessage(getResources().getString(R.string.yyxx));
		entity.setIsComMeg(0);
		entity.setIsMsgtype_img(uri);
		entity.setMsgtype(type);

		// mFriendName.getText returns a CharSequence and is compared here with the String "群聊".
		if (!mFriendName.getText().equals("群聊")) {
			// The file name is concatenated into the JSON without quoting; names from
			// TDate.getDate1 are expected to hold no quote characters.
			String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\""
					+ account
					+ "\",\"toUs\":[\""
					+ Datum.getFrid()
					+ "\"],\"msg\":\""
					+ voiceFileName
					+ ".zip"
					+ "\",\"time\":\""
					+ TDate.getDate(dd)
					+ "\"" + ",\"type\":\"" + type + "\"" + ",\"uri\":\""
					+ uri + "\"}" + Datum.getEnd();
			try {
				Utils.send(appUtil, sendMsgs);
				// Stored and shown only after Utils.send returns without throwing.
				addMessage(voiceFileName, type, uri);
				mDataArray.add(entity);
				mEditTextContent.setText("");
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mDataArray.size() - 1);
				// PhotoUpload takes its settings from Datum, so the endpoint, the tfile mode and
				// the file path are set just before sendByte.
				Datum.setActionUrl(actionUrl_voice);
				Datum.setTfile("o_c");
				Datum.setUploadFile_ulf(sel_voice + voiceFileName + ".zip");
				PhotoUpload pul = new PhotoUpload();
				pul.sendByte();
			} catch (Exception e1) {
				e1.printStackTrace();
				Utils.showMsg(getApplicationContext(),
						getResources().getString(R.string.yfwqljsb));
				cn.lorvolix.Message entity1 = new cn.lorvolix.Message();
				entity1.setDate(TDate.getDate());
				entity1.setMessage(getResources().getString(R.string.fssb));
				entity1.setIsComMeg(0);
				mDataArray.add(entity1);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mDataArray.size() - 1);
			}

		}
		// Clears bl_qz even when the chat is 群聊 and nothing was sent.
		tcqz();

	}

	// Sets the current friend id from a friend name; the last matching row wins, and with no match
	// Datum's id is left unchanged.
	public void getName(String name) {
		String sql = "select friend_id from friend where user_id=? and friend_name=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account),
				String.valueOf(name) });
		try {
			while (c.moveToNext()) {
				String friend_id = c.getString(c.getColumnIndex("friend_id"));
				Datum.setFrid(friend_id);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}

	// 添加陌生人为好友
	public void right_btn(View v) {
		// Drops the first three characters of friname, as onCreate does, to get the id to add.
		String friId = friname.subSequence(3, friname.length()).toString().trim();
		// The user's name is escaped with JSONObject.quote, while the ids are concatenated as they
		// are.
		String sendMsgs = "{\"cmd\":\"addF\",\"id\":\""
				+ account
				+ "\",\"name\":"
				+ JSONObject.quote(Datum.getUsername())
				+ ",\"frid\":\""
				+ friId
				+ "\",\"time\":\""
				+ TDate.getDate(TDate.getDate())
				+ "\"}" + Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.hysq),
					Toast.LENGTH_SHORT).show();
			// Checked about 3000 ms later against the cmd and result that getResult6 stored; codes
			// other than 1, 401, 407 and 408 show nothing.
			TimerTask task = new TimerTask() {
				public void run() {
					if (Datum.getAddfricmd_response() != null) {
						if (Datum.getAddfricmd_response().equals("addF")) {
							if (Datum.getAddfri_response().equals("1")) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.sqytj),
										Toast.LENGTH_SHORT).show();
							} else if (Datum.getAddfri_response().equals("401")) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.fwqcw),
										Toast.LENGTH_SHORT).show();
							} else if (Datum.getAddfri_response().equals("407")) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.hyycz),
										Toast.LENGTH_SHORT).show();
							} else if (Datum.getAddfri_response().equals("408")) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.zhbcz),
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.fwqljsb),
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			Utils.later(ChatActivity.this, task, 3000);
		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.yfwqljsb),
					Toast.LENGTH_SHORT).show();
		}
	}

	// send_img and send_type are scratch fields shared between the send and receive paths and the
	// addMessage methods, which read them at insert time.
	public String getSend_img() {
		return send_img;
	}

	public void setSend_type(String type) {
		send_type = type;
	}

	public String getSend_type() {
		return send_type;
	}

	public void setSend_img(String imgName) {
		send_img = imgName;
	}

	public String getStr_img() {
		return str_img;
	}

	public void setStr_img(String str_img) {
		this.str_img = str_img;
	}

	// Static accessor for the context stored in onCreate; it stays null until the first onCreate
	// runs.
	public static Context getmCon() {
		return mCon;
	}

	public static String getIMAGE_FILE_LOCATION() {
		return IMAGE_FILE_LOCATION;
	}

	public static void setIMAGE_FILE_LOCATION(String iMAGE_FILE_LOCATION) {
		IMAGE_FILE_LOCATION = iMAGE_FILE_LOCATION;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	/**
	 * 检查所需权限
	 */
	public static void initPermissions(Activity targetAC) {
		// Reads QueryPermission from the runtime class, collects every listed permission not yet
		// granted, and requests them together under code 1. With no annotation or nothing missing,
		// no request is made.
		try {
			if ((targetAC == null) || !(targetAC instanceof Activity))
				return;
			// getAnnotation can see the annotation only because it is declared with RUNTIME
			// retention.
			QueryPermission annotation = targetAC.getClass().getAnnotation(QueryPermission.class);
			if (annotation == null)
				return;

			String permissions[] = annotation.permission();

			ArrayList<String> requests = new ArrayList<String>();
			for (String s : permissions) {
				int result = ContextCompat.checkSelfPermission(targetAC, s);
				if (result != PackageManager.PERMISSION_GRANTED)
					requests.add(s);
			}
			String permissionArr[] = new String[requests.size()];
			requests.toArray(permissionArr);
			if (permissionArr.length > 0)
				ActivityCompat.requestPermissions(targetAC, permissionArr, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// For the first denied permission, it offers to close the screen or recreate it; recreating
	// runs onCreate and therefore initPermissions again.
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Limits the result to one dialog even if several permissions were denied.
		boolean isDialogShow = false;
		for (int i = 0; i < permissions.length; i++) {
			if ((grantResults[i] != PackageManager.PERMISSION_GRANTED) && !isDialogShow) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(String.format(getResources().getString(R.string.permission).toString(), permissions[i]))
						.setTitle(getResources().getString(R.string.notifyTitle))
						.setNegativeButton(getResources().getString(R.string.qx), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ChatActivity.this.finish();
							}
						}).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ChatActivity.this.recreate();
					}
				});
				android.support.v7.app.AlertDialog alert = builder.create();
				alert.show();
				isDialogShow = true;
			}
		}
		// Runs whatever the outcome, so the device id is picked up as soon as READ_PHONE_STATE is
		// granted.
		readImei();
	}

	private void readImei() {
		// Without the permission, Datum keeps its previous device id, and upload URIs are built
		// with that value.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			String szImei = telephonyManager.getDeviceId();
			Datum.setImei(szImei);
		}
	}

	// Allowed on types and methods; initPermissions reads it only from the activity's class.
	@Target({ElementType.METHOD, ElementType.TYPE})
	@Retention(RetentionPolicy.RUNTIME)
	public @interface QueryPermission {
		public String[] permission();
	}

	// Builds a centred toast from an icon and the R.string.sjtd text; it is shown when a recording
	// is too short.
	void showWarnToast() {
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		// 定义一个ImageView
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.icon_chat_talk_no); // 图标
		// 定义一个TextView
		TextView mTv = new TextView(this);
		mTv.setText(getResources().getString(R.string.sjtd));
		mTv.setTextSize(14);
		mTv.setTextColor(getResources().getColor(R.color.white));
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);// 设置Gravity属性，让toast显示居中
		linearLayout.setBackgroundResource(R.drawable.record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// Picks one of five images from the last amplitude. Example: 5000 falls between 200 and 8000,
	// giving image 02. The exact values 200, 8000, 17000 and 28000 match no branch and leave the
	// image unchanged.
	void setDialogImage() {// 修改Dialog界面麦克风图片的大小，达到与用户说话音量大小对应
		if (voiceValue < 200.0) {
			dialog_image.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 200.0 && voiceValue < 8000.0) {
			dialog_image.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 8000.0 && voiceValue < 17000.0) {
			dialog_image.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 17000.0 && voiceValue < 28000.0) {
			dialog_image.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 28000.0) {
			dialog_image.setImageResource(R.drawable.record_animate_05);
		}
	}

	// A new dialog is built for each recording; dialog_image must be set here before ImageThread's
	// 0x10 updates call setDialogImage.
	private void showVoiceDialog() {
		dialog = new Dialog(this, R.style.DialogStyle);
		// requestWindowFeature has to come before setContentView, as the platform requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.talk_layout);
		dialog_image = (ImageButton) dialog.findViewById(R.id.talk_log);
		dialog.show();
	}

	// Sends the typed text. Empty or whitespace-only input shows R.string.srbhf instead; otherwise
	// the command is sent and the row is stored on success, and the row is always shown.
	private void send() {
		contString = mEditTextContent.getText().toString();
		String t = TDate.getDate();
		// "   " matches \s* and is rejected along with the empty string.
		if (contString.length() > 0 && !contString.matches("\\s*")) {
			cn.lorvolix.Message entity = new cn.lorvolix.Message();
			entity.setFromUser("me");
			entity.setImg(R.drawable.f9);
			entity.setDate(t);
			entity.setMessage(contString);
			entity.setIsComMeg(0);
			String type;
			if (bl_qz) {
				type = typeqzwz;
			} else {
				type = typewz;
			}
			entity.setIsMsgtype_img("");
			entity.setMsgtype(type);
			// The text is escaped with JSONObject.quote, so quotes and newlines in the message
			// keep the JSON valid.
			String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\""
					+ account
					+ "\",\"toUs\":[\""
					+ Datum.getFrid()
					+ "\"],\"msg\":"
					+ JSONObject.quote(contString)
					+ ",\"time\":\""
					+ TDate.getDate(t)
					+ "\"" + ",\"type\":\"" + type + "\"" + ",\"uri\":\"" + ""
					+ "\"}" + Datum.getEnd();
			try {
				Utils.send(appUtil, sendMsgs);
				// send_type is set to typewz before addMessage stores the row, even when the JSON
				// above carried typeqzwz.
				setSend_type(typewz);
				addMessage();

			} catch (Exception e1) {
				e1.printStackTrace();
				Utils.showMsg(getApplicationContext(), getResources()
						.getString(R.string.yfwqljsb));

				// The failure row is added first, and the message row is still appended after the
				// try, so a failed send shows both.
				cn.lorvolix.Message entity1 = new cn.lorvolix.Message();
				entity1.setDate(TDate.getDate());
				entity1.setMessage(getResources().getString(R.string.fssb));
				entity1.setIsComMeg(0);
				mDataArray.add(entity1);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mDataArray.size() - 1);
			}

			mDataArray.add(entity);
			mEditTextContent.setText("");
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
		} else {
			Utils.showMsg(ChatActivity.this, getResources().getString(R.string.srbhf));

		}
		tcqz();
	}

	// Sends the cropped photo. Its name comes from str_img, which startPhotoZoom set, and the
	// caption is the current edit-box text.
	private void sendImg() {
		contString = mEditTextContent.getText().toString();
		String type;
		String imguri;
		if (bl_qz) {
			type = typeqzimg;

			Datum.setFile_type("img2");
			// The uri is the device id, "_", the account, the image infix, the timestamp name and
			// ".jpg"; the bl_qz branch uses qz_img.
			imguri = Datum.getImei() + "_" + account + qz_img + getStr_img()
					+ ".jpg";
		} else {
			type = typeimg;
			Datum.setFile_type("img");
			imguri = Datum.getImei() + "_" + account + img + getStr_img()
					+ ".jpg";
		}
		String t = TDate.getDate();
		cn.lorvolix.Message entity = new cn.lorvolix.Message();
		entity.setFromUser("me");
		entity.setImg(R.drawable.f9);
		entity.setDate(t);
		entity.setMessage(contString);
		entity.setIsComMeg(0);
		entity.setIsMsgtype_img(imguri);
		// addMessage reads these values, so they are set before the send below.
		setSend_img(imguri);
		entity.setMsgtype(type);
		setSend_type(type);
		String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\""
				+ account
				+ "\",\"toUs\":[\""
				+ Datum.getFrid()
				+ "\"],\"msg\":"
				+ JSONObject.quote(contString)
				+ ",\"time\":\""
				+ TDate.getDate(t)
				+ "\"" + ",\"type\":\"" + type + "\"" + ",\"uri\":\"" + imguri
				+ "\"}" + Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
			addMessage();
			mDataArray.add(entity);
			mEditTextContent.setText("");
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
			Datum.setActionUrl(actionUrl_img);
			Datum.setTfile("o_c");
			// Uploads the file the crop wrote to sel_img, the same path startPhotoZoom gave as
			// crop output.
			Datum.setUploadFile_ulf(sel_img + getStr_img() + ".jpg");
			PhotoUpload pul = new PhotoUpload();
			pul.sendByte();
		} catch (Exception e1) {
			e1.printStackTrace();
			Utils.showMsg(getApplicationContext(),
					getResources().getString(R.string.yfwqljsb));

			cn.lorvolix.Message entity1 = new cn.lorvolix.Message();
			entity1.setDate(TDate.getDate());
			entity1.setMessage(getResources().getString(R.string.fssb));
			entity1.setIsComMeg(0);
			mDataArray.add(entity1);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
		}
		tcqz();
	}

	// Sends a chosen file. The name and folder come from Datum's filename and file_add, and the
	// uri embeds the file name with the file infix.
	private void sendFile() {
		contString = Datum.getFilename();
		String type;
		String fileuri;
		if (bl_qz) {
			type = typeqzfile;

			Datum.setFile_type("file2");
			fileuri = Datum.getImei() + "_" + account + qz_file
					+ Datum.getFilename();
		} else {
			type = typefile;
			Datum.setFile_type("file");
			fileuri = Datum.getImei() + "_" + account + file
					+ Datum.getFilename();
		}
		String t = TDate.getDate();
		cn.lorvolix.Message entity = new cn.lorvolix.Message();
		entity.setFromUser("me");
		entity.setImg(R.drawable.f9);
		entity.setDate(t);
		entity.setMessage(contString);
		entity.setIsComMeg(0);
		// The row stores the folder followed by "/_file_" rather than the file name, and
		// addMessage saves the same value.
		entity.setIsMsgtype_img(Datum.getFile_add() + "/" + "_file_");
		setSend_img(Datum.getFile_add() + "/" + "_file_");
		entity.setMsgtype(type);
		setSend_type(type);
		String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\""
				+ account
				+ "\",\"toUs\":[\""
				+ Datum.getFrid()
				+ "\"],\"msg\":"
				+ JSONObject.quote(contString)
				+ ",\"time\":\""
				+ TDate.getDate(t)
				+ "\"" + ",\"type\":\"" + type + "\"" + ",\"uri\":\""
				+ fileuri + "\"}" + Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
			addMessage();
			mDataArray.add(entity);
			mEditTextContent.setText("");
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
			// 上传的时候使用全部url
			Datum.setActionUrl(actionUrl_file);
			// File uploads use mode "c", while voice and image use "o_c", together with the full
			// path below.
			Datum.setTfile("c");
			Datum.setUploadFile_ulf(Datum.getFile_add() + "/"
					+ Datum.getFilename());
			PhotoUpload pul = new PhotoUpload();
			pul.sendByte();
		} catch (Exception e1) {
			e1.printStackTrace();
			Utils.showMsg(getApplicationContext(),
					getResources().getString(R.string.yfwqljsb));

			cn.lorvolix.Message entity1 = new cn.lorvolix.Message();
			entity1.setDate(TDate.getDate());
			entity1.setMessage(getResources().getString(R.string.fssb));
			entity1.setIsComMeg(0);
			mDataArray.add(entity1);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
		}
		tcqz();
	}

	// Loads the open friend's auto setting as text; the last matching row wins, and null or empty
	// becomes "0".
	public void selectAuto() {
		String sql = "select auto from friend where friend_id=?";
		Cursor c = db.rawQuery(sql,
				new String[] { String.valueOf(Datum.getFrid()) });
		while (c.moveToNext()) {
			autokg = c.getString(c.getColumnIndex("auto"));
		}
		c.close();
		if (autokg == null || autokg.equals("")) {
			autokg = "0";
		}

	}

	// Writes the confirmed setting to every friend row with this friend id, whatever the owning
	// account.
	public void updateAuto(String auto) {
		String sql = "update friend set auto=? where friend_id=?";
		db.execSQL(sql, new Object[] { String.valueOf(auto),
				String.valueOf(Datum.getFrid()) });

	}

	// Integer form for any sender id; a missing row or a null value gives 0, so auto-play stays
	// off.
	public int selectAuto(String id) {
		int auto = 0;
		String sql = "select auto from friend where friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			auto = c.getInt(c.getColumnIndex("auto"));
		}
		c.close();
		return auto;
	}

	// 查询好友姓名
	public String selectName(String id) {
		// Looks the name up by friend id only. Without a row the result is the R.string.msr text
		// alone, with no id appended.
		String name = "";
		String sql = "select friend_name from friend where friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			name = c.getString(c.getColumnIndex("friend_name"));
		}
		c.close();
		if (name == null || name.equals("")) {
			name = getResources().getString(R.string.msr);
		}
		return name;
	}

	// Returns the permission of the last matching work_group member row, or 0 when the id is not a
	// member.
	public int selectP(String id) {
		int per = 0;
		String sql = "select permission from work_group where member_id=? and isMember='1'";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			per = c.getInt(c.getColumnIndex("permission"));
		}
		c.close();
		return per;
	}

	// Returns up to count × 15 rows of the conversation between id and to, newest first, each
	// mapped to "me" or the other side's display name. Voice rows get the R.string.yyxx label.
	public List<cn.lorvolix.Message> getMsg(String id, String to, int count) {
		List<cn.lorvolix.Message> list = new ArrayList<cn.lorvolix.Message>();
		list.clear();
		// Both OR pairs take the same values, so a row qualifies when either side is id and either
		// side is to.
		String[] args = { String.valueOf(id), String.valueOf(id),
				String.valueOf(to), String.valueOf(to) };
		// Example: count 3 gives "limit 45". Ordering is by the stored date text, so dates must
		// sort correctly as text.
		String sql = "select fromUser,toUser,date,message,isComMeg,isMsgtype_img,Msgtype from message where (fromUser=? or toUser=?) and (fromUser=? or toUser=?) ORDER BY date DESC limit "
				+ count * 15;
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				String fromUser = c.getString(c.getColumnIndex("fromUser"));
				String toUser = c.getString(c.getColumnIndex("toUser"));
				String date = c.getString(c.getColumnIndex("date"));
				String message = c.getString(c.getColumnIndex("message"));
				int isComMeg = c.getInt(c.getColumnIndex("isComMeg"));
				String type = c.getString(c.getColumnIndex("Msgtype"));
				String isMsgtype_img = c.getString(c
						.getColumnIndex("isMsgtype_img"));
				// Rows sent by this account become "me" to the friend, and the friend's name is
				// looked up from toUser.
				if (fromUser.equals(id)) {
					getFname(toUser);
					if (type.equals(typevoice) || type.equals(typeqzvoice)) {
						cn.lorvolix.Message entity = new cn.lorvolix.Message("me",
								Datum.getUname(), date,
								getResources().getString(R.string.yyxx), isComMeg,
								0, isMsgtype_img, type);
						list.add(entity);
					} else {
						cn.lorvolix.Message entity = new cn.lorvolix.Message("me",
								Datum.getUname(), date, message, isComMeg, 0,
								isMsgtype_img, type);
						list.add(entity);
					}

				} else {
					// Rows from neither side are skipped, such as a row from id to id when to
					// differs.
					if (!fromUser.equals(to)) {
						continue;
					}
					getFname(fromUser);
					if (type.equals(typevoice) || type.equals(typeqzvoice)) {
						cn.lorvolix.Message entity = new cn.lorvolix.Message(
								Datum.getUname(), "me", date,
								getResources().getString(R.string.yyxx), isComMeg,
								0, isMsgtype_img, type);
						list.add(entity);
					} else {
						cn.lorvolix.Message entity = new cn.lorvolix.Message(
								Datum.getUname(), "me", date, message, isComMeg,
								0, isMsgtype_img, type);
						list.add(entity);
					}

				}
				// Marks the whole conversation with isReadmsg '0'; the statement runs once for
				// each returned row.
				db.execSQL("update message set isReadmsg='0' where (fromUser=? or toUser=?) and (fromUser=? or toUser=?)",
						args);
				Datum.setTemp(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// Callers reverse this list to show the oldest row first.
		return list;
	}

	// Sets Datum's Uname to the friend's name, or to the R.string.msr text followed by the id when
	// no friend row exists or its name is empty.
	public void getFname(String id) {
		// Cleared first so a name from an earlier lookup cannot leak into this one.
		Datum.setUname("");
		String sql = "select friend_id,friend_name from friend where user_id=? and friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account),
				String.valueOf(id) });
		try {
			while (c.moveToNext()) {
				String friendid = c.getString(c.getColumnIndex("friend_id"));
				if (!id.equals(friendid)) {
					Datum.setUname(getResources().getString(R.string.msr) + id);
				} else {
					String name = c.getString(c.getColumnIndex("friend_name"));
					Datum.setUname(name);
				}
			}
			if (Datum.getUname() == null || Datum.getUname().equals("")) {
				Datum.setUname(getResources().getString(R.string.msr) + id);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// Routes results: a gallery pick or a camera shot goes to cropping, and the crop result goes
	// to setPicToView. A file pick is recognised by request 1000 with result 1001, not RESULT_OK.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CODE_GALLERY_REQUEST:
					startPhotoZoom(intent.getData());
					break;
				case CODE_CAMERA_REQUEST:
					// Reads the temp.jpg that camera() asked the capture activity to write.
					File tempFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/temp.jpg");
					startPhotoZoom(Uri.fromFile(tempFile));
					break;
				// 3 is the request code used by startPhotoZoom.
				case 3: // 图片裁剪返回
					if (intent != null) {
						setPicToView(intent);

					}
					break;
			}
			super.onActivityResult(requestCode, resultCode, intent);
		} else {
			// The file picker reports success with result code 1001, so this check sits in the
			// non-OK branch.
			if (requestCode == 1000) {
				if (resultCode == 1001) {
					sendFile();
				}
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	// Opens the system crop activity for a square 300×300 image written to
	// sel_img/<timestamp>.jpg. The timestamp name is kept in str_img for sendImg.
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "ture");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		// A second-resolution timestamp, so two crops within the same second write the same file.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		// format.format(date)当前时间除去空白
		setStr_img(format.format(date));
		setIMAGE_FILE_LOCATION("file://" + sel_img + getStr_img() + ".jpg");// 裁剪后图片路径
		// 文件夹不存在创建文件夹
		File destDir = new File(sel_img);
		// Creates the output folder, because the crop activity writes into it.
		destDir.mkdirs();
		setImageUri(Uri.parse(getIMAGE_FILE_LOCATION()));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// Request 3 returns through onActivityResult to setPicToView.
		startActivityForResult(intent, 3);
	}

	public void setPicToView(Intent picdata) {
		/* 取得剪裁后的图片 */
		if (getImageUri() != null) {
			// Reads the crop output from imageUri rather than from the returned intent, since
			// "return-data" was false.
			Bitmap photo = decodeUriAsBitmap(imageUri);
			// A crop that produced no file stops here, and nothing is sent.
			if (photo == null) {
				return;
			}
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(photo);
			// 发送图片
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.toByteArray();
			// Saves a copy first, then sends the cropped file from sel_img.
			SavePicInLocal(photo); // 保存本地
			sendImg(); // 发送图片到服务器

		}

	}

	// Returns null on any failure, and the stream is closed in finally either way.
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	// 将图片保存到手机本地
	public void SavePicInLocal(Bitmap bitmap) {
		// Writes PNG-compressed bytes to PHOTO_DIR under a constant name, so each call overwrites
		// the previous copy. Each stream is closed separately, so one failed close does not skip
		// the others.
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();
			String picName = "tempchat" + 0 + ".jpg";
			File file = new File(PHOTO_DIR, picName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(byteArray);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
					baos = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (bos != null) {
					bos.close();
					bos = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
					fos = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// True only when external storage is mounted for read and write.
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// Opens the gallery picker; the chosen URI returns under code 1 and goes to startPhotoZoom.
	public void photo() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, CODE_GALLERY_REQUEST);
	}

	// Opens and releases the camera once to fail early when it is unavailable, then starts a
	// capture that writes temp.jpg in external storage.
	public void camera() {
		try {
			Camera mCamera = Camera.open();
			// get Camera parameters
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
			mCamera.release();
			File PHOTO_DIR = Environment.getExternalStorageDirectory();
			String mPath01 = "temp.jpg";
			File theFile = new File(PHOTO_DIR, mPath01);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(theFile));
			// The result arrives under code 2 and is read from the same temp.jpg path.
			startActivityForResult(intent, CODE_CAMERA_REQUEST);
		} catch (Exception e) {
			Utils.showMsg(ChatActivity.this, getResources().getString(R.string.photo));
			e.printStackTrace();
		}
	}

	// Called at the end of every send path, so bl_qz applies to a single message.
	public void tcqz() {
		bl_qz = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "-----onResume-----");
		// Notifications are suppressed while the screen is visible.
		bl_show = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "-----onPause-----");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "-----onStop-----");

		// After onStop, broadcasts handled here also raise system notifications.
		bl_show = true;
	}

	// Back leaves the chat the same way as btn_back, resetting the room and the friend id.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键关闭聊天页面
			Datum.setRoom(0);
			ChatActivity.this.finish();
			Datum.setFrid("");
		}
		// Returns false without calling super; back closes the screen only through the explicit
		// finish above.
		return false;
	}

	// A listener set here replaces the built-in actions of the plus panel.
	public void setFunctionClickListener(FunctionClickListener listener) {
		mFunctionClickListener = listener;
	}

	public static interface FunctionClickListener {
		public void onClick(MessagePlusEndity params);
	}

	// 当点击底部gridview i条目的时候
	FunctionClickListener mFunctionClickListener = null;
	// Gets the tapped item from the current page and hands it to the external listener if one is
	// set; otherwise it dispatches on the position.
	AdapterView.OnItemClickListener functionOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
			// current is the page index set by Init_functionData, 0 for the single page.
			MessagePlusEndity item = function_list.get(current).get(position);
			if (mFunctionClickListener != null) {
				mFunctionClickListener.onClick(item);
			} else {

				// position 从0开始：0 图片，1 文件，2 拍照，3 强制发送，4 视频通话，5 语音通话
				if (position == 0) {
					photo();
				} else if (position == 1) {
					// Opens FileManager under request 1000; onActivityResult sends the file when
					// the result is 1001.
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, FileManager.class);
					ChatActivity.this.startActivityForResult(intent, 1000);
				} else if (position == 2) {
					try {
						camera();
					} catch (Exception e) {
						Utils.showMsg(ChatActivity.this, getResources().getString(R.string.photo));
						e.printStackTrace();
					}

				} else if (position == 3) {
					// Closes the panel and toggles bl_qz; the next send uses it and then clears
					// it.
					view.setVisibility(View.GONE);
					if (bl_qz) {
						tcqz();
						Utils.showMsg(ChatActivity.this, getResources().getString(R.string.tcqz));
					} else {
						bl_qz = true;

						Utils.showMsg(ChatActivity.this, getResources().getString(R.string.jrqz));
					}
				} else if (position == 4 || position == 5) {
					// 请求通话, 服务器的回复由 getResult9 (视频) / getResult10 (语音) 处理
					Utils.send(appUtil, "{\"cmd\":\"start" + (position == 4 ? "video" : "voice") + "\",\"id\":\"" + account
							+ "\",\"toU\":[\"" + Datum.getFrid() + "\"]}" + Datum.getEnd());
				}
			}
		}
	};
}
