/*
 * Runs a group chat screen. It loads the open group's history from a local SQLite table, sends
 * text, voice, picture and file messages over the socket held by the Application object plus a
 * separate file upload, and parses eight kinds of pushed JSON that arrive as broadcasts. onCreate
 * opens the database first; select() then turns the display name into the table name kept in
 * names, and getMsg, the add* inserts and selid all use it. Incoming data is passed through static
 * Datum values and the send_img/send_type fields, so each parser sets them before it calls an
 * insert. After parsing, each receiver posts a code to the static handler, which registers a fresh
 * receiver and shows a notification while the screen is stopped.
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
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.ViewGroup;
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

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.FriendDao;
import cn.lorvolix.GroupMessage;
import cn.lorvolix.GroupMessageDao;
import cn.lorvolix.Herd;
import cn.lorvolix.HerdDao;
import cn.lorvolix.MessageDao;
import cn.lorvolix.OtherGroups;
import cn.lorvolix.OtherGroupsDao;
import cn.lorvolix.ZuMessageDao;

import com.alroria.adapter.QunChatMsgViewAdapter;
import com.alroria.datum.Datum;
import com.alroria.facedemo.adapter.Expressions;
import com.alroria.facedemo.adapter.FacePagerAdapter;
import com.alroria.facedemo.adapter.MessagePlusAdapter;
import com.alroria.facedemo.adapter.MessagePlusEndity;
import com.alroria.internet.PhotoUpload;
import com.alroria.internet.socketConn;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initPermissions reads this list at runtime through getAnnotation and requests every entry not
 * yet granted, so adding a permission here is enough to have it asked for when the screen starts.
 */
@QunChatActivity.QueryPermission(permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE})
public class QunChatActivity extends Activity implements OnClickListener {
	// ImageThread sends message 16, which ends the recording, once recordTime reaches this value;
	// the loop also tests MAX_TIME != 0, so 0 turns the limit off.
	private static int MAX_TIME = 0; // 最长录制时间，单位秒，0为无时间限制
	// On release, a recording whose recordTime is below this many seconds is dropped with the
	// warning toast instead of being zipped and sent.
	private static int MIN_TIME = 1; // 最短录制时间，单位秒，0为无时间限制，建议设为1

	// RECORD_NO, RECORD_ING and RECORD_ED are the three values RECORD_STATE takes; the touch
	// handler and ImageThread both test it, and ImageThread's loop runs only while it equals
	// RECORD_ING.
	private static int RECORD_NO = 0; // 不在录音
	private static int RECORD_ING = 1; // 正在录音
	private static int RECORD_ED = 2; // 完成录音

	// Static, so the recording state is shared by every instance of this screen rather than kept
	// per instance.
	private static int RECORD_STATE = 0; // 录音的状态

	// ImageThread resets this to 0 when it starts and adds 0.2 on each 200 ms tick, so holding the
	// button for one second brings it to about 1.0.
	private static float recordTime = 0.0f; // 录音的时间
	// Latest amplitude read from the recorder on each tick; setDialogImage picks a microphone
	// frame from it, and release sets it back to 0.
	private static double voiceValue = 0.0; // 麦克风获取的音量值

	// True while the MediaPlayer started by AutoVoice is playing; AutoVoice only starts a clip
	// when it is false, and its completion listener clears it.
	private static boolean playState = false; // 播放状态

	// Opened with MODE_MULTI_PROCESS; getResult3 writes the "cxhq" key here for three of the
	// system message types.
	private SharedPreferences preferences;

	// A new recorder is made for each press, named after the timestamp held in d.
	private MyRecorder recorder; // 录音类

	// The one player AutoVoice uses; it is released before a new one is created for the next clip.
	private MediaPlayer media;

	// 显示语音图标按钮
	private ImageButton voiceBtn;
	// 显示键盘图标
	private ImageButton keyboardBtn;
	// Shown in place of biaoqingBtn while the expression pager is open; tapping it closes the
	// pager and brings biaoqingBtn back.
	private ImageButton biaoqingfocuseBtn;
	// 按住说话按钮
	private Button btn_yuyin;
	private ImageButton biaoqingBtn; // 表情按钮

	// 显示表情区域
	private View view;
	// Hosts the three expression grids that initViewPager builds; GuidePageChangeListener moves
	// the page dots when it pages.
	private ViewPager viewPager; // viewpager

	// 底部翻页小圆点
	private ImageView page0;
	// page0 to page2 are the dots under the expression pager; the page shown gets page_focused and
	// the others page_unfocused.
	private ImageView page1;
	private ImageView page2;

	// 短信的实体类--聊天类型
	private cn.lorvolix.Message message;

	// ll_fasong is the text input row and ll_yuyin the hold-to-talk row; the voice and keyboard
	// buttons swap which one is visible.
	private LinearLayout ll_fasong;
	private LinearLayout ll_yuyin;

	// 显示表情的区域
	private LinearLayout page_select;

	// The pager adapter in initViewPager returns these grids by position, so the order in this
	// list is the page order.
	private ArrayList<GridView> grids;// 表情的GridView
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;

	// showVoiceDialog creates a new dialog on each press; release, or message 16 from ImageThread,
	// dismisses it.
	private Dialog dialog; // 长按说话对话框
	private ImageButton dialog_image; // 麦克风动画

	// BarUpdateThread sets this bar from the player's current position every 100 ms.
	private ProgressBar bar; // 播放音频

	// 表情的id和名字
	private int[] expressionImages;
	// Each name array runs parallel to the image array before it: index i of a names array labels
	// index i of the matching images array.
	private String[] expressionImageNames;
	private int[] expressionImages1;
	private String[] expressionImageNames1;
	private int[] expressionImages2;
	private String[] expressionImageNames2;

	// Header row at list position 0; refreshData adds one to its target position and adds this
	// view's height to the offset because of it.
	private View listViewHeadView;
	private ListView mListView;

	private QunChatMsgViewAdapter mAdapter;
	// The rows the adapter shows, oldest first: the load methods reverse getMsg's newest-first
	// result, and the send and receive paths append at the end.
	private List<GroupMessage> mDataArray = new ArrayList<GroupMessage>();

	private Button mBtnSend;
	private Button mBtnBack;
	private EditText mEditTextContent;

	// Holds the chat's display name at first; select() replaces it with the matching fri_herd
	// tablename, which getMsg and the own-message inserts then use as their SQLite table.
	String names;

	private TextView mFriendName;

	private DaoMaster daoMaster;

	private DaoSession daoSession;

	// One writable database shared by the raw SQL in this class and every DAO taken from
	// daoSession.
	private SQLiteDatabase db;
	private MessageDao messageDao;
	private ZuMessageDao zumessageDao;
	private FriendDao friendDao;
	private OtherGroupsDao othergroupsDao;
	private GroupMessageDao groupmessageDao;
	private HerdDao herdDao;

	// Built from the names extra only when the screen is opened without a "name" extra.
	String title_name;
	// Timestamp from TDate.getDate1 taken when a press starts; it names the .amr and .zip files
	// and is split apart again by send(String) and addMessage(String, String, String).
	String d = "";
	public String da;
	String n;
	int unmsg;
	private MMPullDownView mmPullDownView;

	// Friend ids found by getNames, one per member name; cleared when the user leaves the screen.
	List Frilist;

	ImageButton right_btn;

	// 表情
	private Context mCon;
	private ViewPager vp_face;
	private LinearLayout layout_point;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;
	// Pages of plus-panel items; onFinishInflate fills one page of four, and each page becomes one
	// grid in Init_functionViewPager.
	List<List<MessagePlusEndity>> function_list = null;
	private List<MessagePlusAdapter> functionAdapter_list = null;
	// Index into function_list of the plus page on screen: the pager position minus one, because a
	// blank page sits at position 0.
	private int current = 0;

	// 聊天功能
	ImageButton faceBtn = null;
	ImageButton chatting_plus_btn = null;
	// When set through setFunctionClickListener, plus-panel taps go to this callback instead of
	// the built-in photo, file, camera and bl_qz actions.
	FunctionClickListener mFunctionClickListener = null;
	public interface FunctionClickListener {
		void onClick(MessagePlusEndity item);
	}

	// Static and assigned in upRegister; every getResult method posts its own code from 1 to 8
	// here after parsing.
	public static Handler handler;

	// Upload endpoints, one per payload kind; sendImg, sendFile and send(String) each put the
	// matching one into Datum just before starting the upload.
	private String actionUrl_img = "http://files.example/app/upload.php?action=file&username=userfileupload&pwd=YOUR_PASSWORD&type=img";
	private String actionUrl_voice = "http://files.example/app/upload.php?action=file&username=userfileupload&pwd=YOUR_PASSWORD&type=voice";
	private String actionUrl_file = "http://files.example/app/upload.php?action=file&username=userfileupload&pwd=YOUR_PASSWORD&type=file";

	private String down_img = "http://files.example/app/src/img";
	private String down_voice = "http://files.example/app/src/voice";

	// Static reference set to the most recently created instance in onCreate.
	public static QunChatActivity qunchatActivity;
	// The Application cast to socketConn; it supplies the account and is handed to Utils.send for
	// every outgoing message.
	socketConn appUtil;

	Vibrator vibrator;

	String account;
	String frid;
	String friname;
	String name = "";

	String[] frinames;
	// onScroll compares the list's item count with this: below 40, pull-down loading is switched
	// off.
	private int dataCount = 40;
	// Count of completed pull-down loads; addData adds one and asks getMsg for refreshTime + 1
	// pages of 15 rows.
	private int refreshTime = 0;
	// Local folders for cropped pictures and recordings; upload paths and AutoVoice's playback
	// paths are built on them.
	private String sel_img = Environment.getExternalStorageDirectory() + "/cloudchat/myphoto/";
	private String sel_voice = Environment.getExternalStorageDirectory() + "/cloudchat/myvoice/";

	// Dialog built when the recording permission is missing; it is built only while null and set
	// back to null when its button is pressed.
	AlertDialog ad = null;

	private String type_file = "file";
	private String type_img = "img";
	private String type_voice = "voice";
	private String TAG = "ChatClient";

	// Set to true in onStop and false in onResume; the handler posts system notifications only
	// while it is true.
	private boolean bl_show = false;


	// 枪指模式
	private boolean bl_qz = false;
	// Values used while bl_qz is set: text type "2" and the _img2_, _voice2_ and _file2_ infixes
	// in upload names.
	private String qz_wz = "2";
	private String qz_img = "_img2_";
	private String qz_voice = "_voice2_";
	private String qz_file = "_file2_";

	// Values used while bl_qz is clear: text type "1" and the _img_, _voice_ and _file_ infixes.
	private String wz = "1";
	private String img = "_img_";
	private String voice = "_voice_";
	private String file = "_file_";

	// Type codes sent in the "type" field and stored in the Msgtype column; the pairs 1/2, 3/4,
	// 5/6 and 7/8 cover text, voice, image and file, the second of each pair being the bl_qz form.
	// Codes 9 and 10 are only checked in getResult3.
	private String typewz = "1";
	private String typeqzwz = "2";
	private String typevoice = "3";
	private String typeqzvoice = "4";
	private String typeimg = "5";
	private String typeqzimg = "6";
	private String typefile = "7";
	private String typeqzfile = "8";
	private String typewztz = "9";
	private String typelytz = "10";

	// send_img and send_type carry the uri and type code of the message being sent or stored; the
	// add* inserts read them through their getters, so every caller sets them first.
	private String send_img;// 发送消息的类型图片
	private String send_type;// 发送消息的类型类型
	// Base name of the cropped picture: startPhotoZoom sets it to a yyyyMMddHHmmss timestamp, and
	// sendImg reuses it for the upload name and the local path.
	private String str_img;// 文件名的名字
	int temp = 1;

	// External storage root; SavePicInLocal writes its copy of the picture here.
	private static File PHOTO_DIR = Environment.getExternalStorageDirectory();

	// 下拉加载更多历史消息
	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

		// Runs when the pull-down view asks for older rows: addData reloads with one more page and
		// returns how many rows were added. With 15 rows shown, addData loads 30 and returns 15,
		// so position 16 (15 plus the header) is put at the top and the row that was first stays
		// in place.
		@Override
		public void refreshData() {
			// Clicks stay off until getIsListViewToBottom turns them back on.
			mListView.setClickable(false);
			// 添加更多数据
			int onLoadDataCount = addData();
			if (onLoadDataCount > 0) {
				mAdapter.notifyDataSetChanged();
				mListView.setSelectionFromTop(onLoadDataCount + 1,
						listViewHeadView.getHeight()
								+ mmPullDownView.getTopViewHeight());
			} else {
				// Nothing older was found, so the first real row, just under the header, goes back
				// to the top.
				mListView.setSelectionFromTop(1,
						mmPullDownView.getTopViewHeight());
			}
		}

	};

	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {
		// Reports the list as scrolled to its top when the child at the first visible position
		// exists and its top edge is at 0.
		@Override
		public boolean getIsListViewToTop() {
			View topListView = mListView.getChildAt(mListView
					.getFirstVisiblePosition());
			if (topListView != null && topListView.getTop() == 0) {
				return true;
			}
			return false;
		}
	};

	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {
		// Reports the bottom when the last child's bottom fits inside the list's height and the
		// last visible position is the adapter's last item.
		@Override
		public boolean getIsListViewToBottom() {
			boolean bl = false;
			try {
				if (mListView
						.getChildAt(
								mListView.getChildCount() - 1)
						.getBottom() <= (mListView.getHeight())
						&& mListView.getLastVisiblePosition() == (mListView
								.getAdapter().getCount() - 1)) {
					bl = true;
				} else {
					bl = false;
				}
				// Turns clicks back on after refreshData switched them off.
				mListView.setClickable(true);
			} catch (Exception e) {
				// An empty list gives a null child here; the exception is logged and false is
				// returned.
				Log.e(TAG, "--" + e.toString() + "--");
			}
			return bl;
		}
	};

	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When a scroll comes to rest with the top row flush at 0, the pull-down view starts
			// its own top scroll.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				View topView = mListView.getChildAt(mListView
						.getFirstVisiblePosition());
				if (topView != null && topView.getTop() == 0) {
					mmPullDownView.startTopScroll();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// getCount includes the header, so 15 messages give 16, which is below 40 and keeps
			// pull-down loading off.
			if (mmPullDownView != null) {
				if (mListView.getCount() < dataCount) {
					// 当ListView总数量少于dataCount时关闭向下滚动刷新功能
					mmPullDownView.setIsCloseTopAllowRefersh(false);
				} else {
					mmPullDownView.setIsCloseTopAllowRefersh(true);
				}
			}
		}
	};

	private View.OnTouchListener mOnTouchListener = new OnTouchListener() {
		// Returning false leaves every touch to the ListView's own handling.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	String str;

	// imageUri is where the crop activity writes its result; IMAGE_FILE_LOCATION is the same
	// location as a static string.
	private Uri imageUri;
	private static String IMAGE_FILE_LOCATION;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView is called.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_chat);

		qunchatActivity = this;
		// Activity启动的时候不会自动弹出输入法 ，但是当点击输入框时，输入法自动弹出
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The same preference file getResult3 writes to.
		preferences = getSharedPreferences("zhygtext", Context.MODE_MULTI_PROCESS);
		vibrator = (Vibrator) getSystemService(QunChatActivity.this.VIBRATOR_SERVICE);
		// The Application object must be a socketConn; the account and every Utils.send call
		// depend on it.
		appUtil = ((socketConn) this.getApplication());

		account = appUtil.getAccount();

		Frilist = new ArrayList();

		// Opened either with a "names" array and no "name", which builds the title below, or with
		// a "name" extra.
		frinames = getIntent().getStringArrayExtra("names");
		friname = getIntent().getStringExtra("name");
		// Room 3 marks this screen; every receiver below acts only while Datum.getRoom() returns
		// 3, and leaving the screen sets 0.
		Datum.setRoom(3);

		ExitApplication.getInstance().addActivity(this);
		// Asks for any permission listed in the class annotation that has not been granted.
		initPermissions(QunChatActivity.this);

		// The database and DAOs must exist before initView, because initView calls select(), which
		// queries fri_herd.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"zhyg.db", null); // 相当于建表
		db = helper.getWritableDatabase(); // 获得数据库
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		messageDao = daoSession.getMessageDao();
		zumessageDao = daoSession.getZuMessageDao();
		friendDao = daoSession.getFriendDao();
		othergroupsDao = daoSession.getOtherGroupsDao();
		groupmessageDao = daoSession.getGroupMessageDao();
		herdDao = daoSession.getHerdDao();

		// 通过其他方式进入群聊
		if (friname == null) {
			// Joins the member names with underscores: ["A", "B", "C"] gives "A_B_C".
			for (int i = 0; i < frinames.length; i++) {
				if (i == 0) {
					title_name = frinames[i] + "_";
				} else {
					if (i + 1 < frinames.length) {
						title_name = title_name + frinames[i] + "_";
					} else
						title_name = title_name + frinames[i];
				}
			}
			Datum.setTitle_name(title_name);
			// Resolves each member name to a friend id and stores the ids in Datum.
			getNames(frinames);
		}
		// Receivers are registered before the views exist; their work is gated by the room check.
		RegisterReceiver();// 动态注册广播接收者
		upRegister();
		// initView resolves names to a table name and initData reads that table, so this order is
		// required.
		initView();
		initData();

		onFinishInflate();
		// initViewPager and the plus-panel builders create views from mCon, so it is set before
		// either runs.
		mCon = this;

		ll_fasong = (LinearLayout) findViewById(R.id.ll_zfasong);
		ll_yuyin = (LinearLayout) findViewById(R.id.ll_zyuyin);
		page_select = (LinearLayout) findViewById(R.id.page_zselect);
		page0 = (ImageView) findViewById(R.id.page0_zselect);
		page1 = (ImageView) findViewById(R.id.page1_zselect);
		page2 = (ImageView) findViewById(R.id.page2_zselect);
		btn_yuyin = (Button) findViewById(R.id.btn_zyuyin);
		mListView = (ListView) findViewById(R.id.mlistview);

		// 表情
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		expressionImages1 = Expressions.expressionImgs1;
		expressionImageNames1 = Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImageNames2 = Expressions.expressionImgNames2;

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		voiceBtn = (ImageButton) findViewById(R.id.chatting_voice_btn);
		voiceBtn.setOnClickListener(this);
		keyboardBtn = (ImageButton) findViewById(R.id.chatting_keyboard_btn);
		keyboardBtn.setOnClickListener(this);
		biaoqingBtn = (ImageButton) findViewById(R.id.chatting_biaoqing_btn);
		biaoqingBtn.setOnClickListener(this);

		biaoqingfocuseBtn = (ImageButton) findViewById(R.id.chatting_biaoqing_focuse_btn);
		biaoqingfocuseBtn.setOnClickListener(this);

		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		// 表情

		initViewPager();

		// 获取用户imei
		readImei();

		// 长按说话
		btn_yuyin.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The permission is checked on every touch, so a grant given later takes effect
				// without reopening the screen.
				if (Utils.checkPermission(Manifest.permission.RECORD_AUDIO,QunChatActivity.this)) {
					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// A second press during a recording is ignored, so only one recorder
							// and one tick thread run at a time.
							if (RECORD_STATE != RECORD_ING) {
								// The same timestamp names the recorder's file and later the zip
								// and the message, so it is taken once per press.
								d = TDate.getDate1();
								recorder = new MyRecorder(d);
								RECORD_STATE = RECORD_ING;
								showVoiceDialog();
								recorder.start();
								// Starts ImageThread, which counts time and animates the dialog
								// while the button is held.
								myThread();
							}
							break;
						case MotionEvent.ACTION_UP:
							// A release without a recording in progress does nothing.
							if (RECORD_STATE == RECORD_ING) {
								// The state changes before recorder.stop(), so ImageThread's loop
								// ends on its next check.
								RECORD_STATE = RECORD_ED;
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								recorder.stop();

								voiceValue = 0.0;
								// Under one second: the toast is shown, the button text is reset
								// and the state returns to RECORD_NO, so nothing is sent.
								if (recordTime < MIN_TIME) {
									showWarnToast();
									btn_yuyin.setText(getResources().getString(R.string.azly));
									RECORD_STATE = RECORD_NO;
								} else {
									btn_yuyin.setText(getResources().getString(R.string.azly));
									MediaPlayer player = new MediaPlayer();
									File file = new File(Environment.getExternalStorageDirectory(),"cloudchat/myvoice/" + d + ".amr");

									try {
										// The .amr file is zipped next to itself, and only a zip
										// whose size reads above 0 KB is sent; otherwise the
										// permission message is shown.
										ZipUtil.zip(sel_voice + d+ ".amr", sel_voice + d + ".zip");
										if (FileSizeUtil.getFileOrFilesSize(sel_voice + d + ".zip", FileSizeUtil.SIZETYPE_KB) > 0) {
											send(d);
										} else {
											Utils.showMsg(QunChatActivity.this, getResources().getString(R.string.lyqx));
										}
									} catch (IOException e1) {
										e1.printStackTrace();
									} catch (Exception e1) {
										e1.printStackTrace();
									}

									try {
										player.setDataSource(file
												.getAbsolutePath());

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
									player.release();
								}
							}
							break;
					}
				} else {
					// The dialog is built only while ad is null; its button dismisses it and
					// clears ad so a later denial builds a new one.
					if (ad == null) {
						ad = new AlertDialog(QunChatActivity.this);
						ad.setMessage(getResources().getString(R.string.lyqx));
						ad.setPositiveButton(getResources().getString(R.string.qd), new OnClickListener() {
							@Override
							public void onClick(View v) {
								ad.dismiss();
								ad = null;
							}
						});
					}
				}
				// Returning false lets the button run its usual touch handling too.
				return false;
			}
		});

	}

	// 初始化控件
	public void initView() {
		right_btn = (ImageButton) findViewById(R.id.right_btn);
		// The right-hand title button is hidden on this screen.
		right_btn.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.mlistview);
		// 信息按钮
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		// 返回按钮
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		// 表情 包括 图标 viewpager
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		view = findViewById(R.id.ll_facechoose);

		// 加号
		chatting_plus_btn = (ImageButton) findViewById(R.id.chatting_plus_btn);
		chatting_plus_btn.setOnClickListener(this);

		// 群名字
		mFriendName = (TextView) findViewById(R.id.chat_name);
		if (frinames != null) {
			if (frinames.length == 1) {
				mFriendName.setText(frinames[0]);
			} else if (frinames.length > 1) {
				mFriendName.setText(friname);
				names = mFriendName.getText().toString();
			}
		} else {
			mFriendName.setText(friname);
			names = mFriendName.getText().toString();
		}

		// EditText
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		// 查询message对应的表名
		select(names);
		name = mFriendName.getText().toString();
	}

	// 查询群的编号 tablename
	public void select(String n) {
		// Scans every fri_herd row of the account and keeps the tablename of the last row whose
		// herd equals n. If none match, names keeps its display-name value.
		String sql = "select tablename,herd from fri_herd where user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account) });
		try {
			while (c.moveToNext()) {
				String tablename = c.getString(c.getColumnIndex("tablename"));
				String herd = c
						.getString(c.getColumnIndex("herd"));
				if (herd.equals(n)) {
					names = tablename;
				}
			}
		} finally {
			c.close();
		}
	}

	// 查询群的编号 herd_id
	public void selid(String name) {
		// Sets Datum's herd_id to the id of the account's fri_herd row whose tablename equals
		// name. With no match Datum keeps its earlier value, which then goes out as "toHerd";
		// every send path calls this first.
		String sql = "select tablename,herd_id from fri_herd where user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account) });
		try {
			while (c.moveToNext()) {
				String tablename = c.getString(c.getColumnIndex("tablename"));
				String herd_id = c
						.getString(c.getColumnIndex("herd_id"));
				if (tablename.equals(name)) {
					Datum.setHerd_id(herd_id);
				}
			}
		} finally {
			c.close();
		}
	}

	// 初始化query数据
	List<GroupMessage> list;

	// Loads the first page: getMsg(1) returns up to 15 rows newest first, rows with an empty
	// sender get the account, and the array is reversed so the newest message is last.
	public void initData() {

		list = getMsg(1);
		if (list.size() > 0) {
			for (GroupMessage entity : list) {
				if (entity.getFromUser().equals("")) {
					entity.setFromUser(account);
				}
				mDataArray.add(entity);
			}

			Collections.reverse(mDataArray);
		}

		// The adapter and the pull-down listeners share mDataArray, so later appends only need
		// notifyDataSetChanged.
		mAdapter = new QunChatMsgViewAdapter(this, mDataArray);

		listViewHeadView = getLayoutInflater().inflate(
				R.layout.chatting_list_header, null);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(listViewHeadView);
		mListView.setAdapter(mAdapter);
		// 一进聊天页面就调到最后一条
		mListView.setSelection(mAdapter.getCount() - 1);
		// 下拉刷新
		mListView.setOnScrollListener(mOnScrollListener);
		// listview更新完毕后依旧保持最后一行显示
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		mListView.setOnTouchListener(mOnTouchListener);
		// Posting runs the selection after the first layout, when the rows have been measured.
		mListView.post(new Runnable() {

			public void run() {
				// 选择listview最后一项
				mListView.setSelection(mListView.getCount());
			}
		});
		this.registerForContextMenu(mListView);
		// 下拉刷新控件
		mmPullDownView = (MMPullDownView) findViewById(R.id.gchatting_pull_down_view);
		// Pull-down loading starts switched off; onScroll turns it on once the list holds at least
		// dataCount items.
		mmPullDownView.setTopViewInitialize(true);
		mmPullDownView.setIsCloseTopAllowRefersh(false);
		mmPullDownView.setHasbottomViewWithoutscroll(false);
		mmPullDownView
				.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
		mmPullDownView.setOnListViewTopListener(mOnListViewTopListener);
		mmPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);

	}

	// 下拉刷新
	public int addData() {

		refreshTime += 1;
		int oldCount = mDataArray.size();
		list.clear();
		mDataArray.clear();
		list = getMsg(refreshTime + 1);
		if (list.size() > 0) {
			for (GroupMessage entity : list) {
				if (entity.getFromUser().equals("")) {
					entity.setFromUser(account);
				}
				mDataArray.add(entity);
			}
			Collections.reverse(mDataArray);
		}

		mAdapter = new QunChatMsgViewAdapter(this, mDataArray);

		// The header is added only if the list has none, so repeated loads do not stack headers.
		if (mListView.getHeaderViewsCount() == 0) {
			listViewHeadView = getLayoutInflater().inflate(
					R.layout.chatting_list_header, null);
			mListView.addHeaderView(listViewHeadView);
		}
		mListView.setAdapter(mAdapter);
		return mDataArray.size() - oldCount;
	}

	// Builds the single plus-panel page of four items. Their order matters: the item click handler
	// dispatches on position 0 to 3 as photo, file, camera and bl_qz.
	protected void onFinishInflate() {
		function_list = new ArrayList<List<MessagePlusEndity>>();
		List<MessagePlusEndity> list = new ArrayList<MessagePlusEndity>();
		int[] a = null;
		String[] str = null;
		a = new int[] { R.drawable.chat_tool_photo,
				R.drawable.chat_tool_send_file, R.drawable.chat_tool_camera,
				R.drawable.qiangzhi };
		str = new String[] { getResources().getString(R.string.tp),
				getResources().getString(R.string.wj),
				getResources().getString(R.string.pz),
				getResources().getString(R.string.qz) };
		for (int i = 0; i < a.length; i++) {
			MessagePlusEndity item = new MessagePlusEndity();
			item.icon = a[i];
			item.name = str[i];
			item.position = i;
			list.add(item);
		}
		function_list.add(list);
	}

	// 表情的部分
	// 底部初始化表情
	public void Init_Point() {

		pointViews = new ArrayList<ImageView>();

		ImageView imageView;
		layout_point.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(mCon);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			// 第一个和最有一个是透明界面
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			// 选中第一页
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);

		}
	}

	// Sets pageViews as the pager content and starts on page 1, the first real page; current is
	// its index in function_list.
	private void Init_functionData() {
		vp_face.setAdapter(new FacePagerAdapter(pageViews));
		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The blank page at 0 shifts pager positions by one, so pager page 1 is
				// function_list page 0.
				current = arg0 - 1;
				// 描绘分页点
				draw_Point(arg0);
				// 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						vp_face.setCurrentItem(arg0 + 1);// 第二屏会再跳转到第三屏，舍去
						pointViews.get(1)
								.setBackgroundResource(R.drawable.d1);
					} else {
						vp_face.setCurrentItem(arg0 - 1);// 倒数第二屏会再跳转到倒数第三屏,舍去
						pointViews.get(arg0 - 1).setBackgroundResource(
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

	// Starts at 1 because dot 0 belongs to the hidden blank page; the dot matching index turns d2
	// and the rest d1.
	public void draw_Point(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	// Builds the pager content as a blank page, one four-column grid per function_list page, then
	// a second blank page; with one page this gives three views.
	public void Init_functionViewPager() {
		pageViews = new ArrayList<View>();

		View nullview = new View(mCon);
		nullview.setBackgroundColor(getResources().getColor(R.color.touming));
		pageViews.add(nullview);
		// 中间添加表情页

		functionAdapter_list = new ArrayList<MessagePlusAdapter>();

		for (int i = 0; i < function_list.size(); i++) {
			GridView gridView = new GridView(mCon);

			MessagePlusAdapter adapter = new MessagePlusAdapter(mCon,
					function_list.get(i));

			gridView.setAdapter(adapter);

			functionAdapter_list.add(adapter);

			gridView.setOnItemClickListener(functionOnItemClickListener);

			gridView.setNumColumns(4);
			gridView.setBackgroundColor(getResources().getColor(
					R.color.touming));
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(5, 0, 5, 0);
			gridView.setSelector(new ColorDrawable(getResources().getColor(
					R.color.touming)));
			gridView.setLayoutParams(new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT));
			gridView.setGravity(Gravity.CENTER);
			pageViews.add(gridView);
		}

		// 添加一页透明的空界面，用于滑动
		View nullview1 = new View(mCon);
		nullview.setBackgroundColor(getResources().getColor(R.color.touming));
		pageViews.add(nullview1);
	}

	// Passes the tapped item to mFunctionClickListener when one is set; otherwise runs the
	// built-in action for positions 0 to 3.
	AdapterView.OnItemClickListener functionOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// current picks the plus page and arg2 the item on it.
			MessagePlusEndity item = function_list.get(current).get(arg2);
			if (mFunctionClickListener != null) {
				mFunctionClickListener.onClick(item);
			} else {
				// 图片
				if (arg2 == 0) {
					photo();
				}
				// 文件
				else if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(QunChatActivity.this, FileManager.class);
					// 获取跳转页面传回的数据 ，requestCode：请求码 ；resultCode：结果码
					startActivityForResult(intent, 1000);

				}
				// 拍照
				else if (arg2 == 2) {
					camera();
				}
				// 枪指
				else if (arg2 == 3) {
					// The panel closes, and the item flips bl_qz: off through tcqz if it was on,
					// otherwise on.
					view.setVisibility(View.GONE);
					if (bl_qz) {
						tcqz();
						Utils.showMsg(QunChatActivity.this, getResources().getString(R.string.tcqz));
					} else {
						bl_qz = true;
						Utils.showMsg(QunChatActivity.this, getResources().getString(R.string.jrqz));
					}
				}
			}
		}
	};

	private Thread timeThread = null; // 录音线程
	private Thread barThread = null; // 播放现程

	/** 播放音频 */
	private Runnable BarUpdateThread = new Runnable() {
		// Created while the activity object is built on the main thread, so its messages run on
		// the UI thread. run() posts what 18 every 100 ms, and each one copies the player's
		// position into the bar.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 18:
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
				handler.sendEmptyMessage(18);
			}
		}
	};

	/** 录音线程 */
	private Runnable ImageThread = new Runnable() {
		// Created on the main thread as well, so button, dialog and recorder changes run on the UI
		// thread. Message 17 updates the label and microphone frame; 16 ends a recording that
		// reached MAX_TIME.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 17:
						btn_yuyin.setText(getResources().getString(R.string.zzly));
						setDialogImage();
						break;
					// Same stop sequence as releasing the button; a recording shorter than one
					// second is reset with the warning toast.
					case 16:
						if (RECORD_STATE == RECORD_ING) {
							RECORD_STATE = RECORD_ED;
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							recorder.stop();

							voiceValue = 0.0;
							if (recordTime < 1.0) {
								showWarnToast();
								btn_yuyin.setText(getResources().getString(R.string.azly));
								RECORD_STATE = RECORD_NO;
							}
						}
						break;
				}
			}
		};
		// Ticks every 200 ms while the state stays RECORD_ING, adding 0.2 to recordTime and
		// sampling amplitude only if the state still holds after the sleep.
		public void run() {
			recordTime = 0.0f;
			while (RECORD_STATE == RECORD_ING) {
				// Since MAX_TIME is 0 this branch is not taken, so recordings end only on release.
				if (recordTime >= MAX_TIME && MAX_TIME != 0) {
					handler.sendEmptyMessage(16);
				} else {
					try {
						Thread.sleep(200);
						recordTime += 0.2;
						if (RECORD_STATE == RECORD_ING) {
							voiceValue = recorder.getAmplitude();
							handler.sendEmptyMessage(17);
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

	// Dispatches clicks from the buttons this class registered; each input-area case sets the
	// visibility of every related view so the panels never overlap.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving resets the room so the receivers stop acting, then clears the current friend id
		// and the member id list.
		case R.id.btn_back:
			Datum.setRoom(0);
			finish();
			Datum.setFrid("");
			Frilist.clear();
			break;
		// 语音
		case R.id.chatting_voice_btn:
			// Switches to hold-to-talk: panels close, the keyboard button replaces the voice
			// button and the talk row replaces the text row.
			view.setVisibility(View.GONE);
			biaoqingBtn.setVisibility(View.VISIBLE);
			biaoqingfocuseBtn.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
			voiceBtn.setVisibility(View.GONE);
			keyboardBtn.setVisibility(View.VISIBLE);
			ll_fasong.setVisibility(View.GONE);
			ll_yuyin.setVisibility(View.VISIBLE);

			break;
		// 键盘
		case R.id.chatting_keyboard_btn:
			// Back to typing: the reverse of the voice case.
			view.setVisibility(View.GONE);
			biaoqingBtn.setVisibility(View.VISIBLE);
			biaoqingfocuseBtn.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
			voiceBtn.setVisibility(View.VISIBLE);
			keyboardBtn.setVisibility(View.GONE);
			ll_fasong.setVisibility(View.VISIBLE);
			ll_yuyin.setVisibility(View.GONE);
			break;

		// 表情图标
		case R.id.chatting_biaoqing_btn:
			// 显示表情的viewpager
			view.setVisibility(View.GONE);
			// Opens the expression pager and its dots; biaoqingfocuseBtn replaces biaoqingBtn so
			// the next tap closes it.
			biaoqingBtn.setVisibility(View.GONE);
			biaoqingfocuseBtn.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			page_select.setVisibility(View.VISIBLE);
			break;
		// 表情获取焦点
		case R.id.chatting_biaoqing_focuse_btn:
			// Closes the expression pager and shows biaoqingBtn again.
			view.setVisibility(View.GONE);
			biaoqingBtn.setVisibility(View.VISIBLE);
			biaoqingfocuseBtn.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
			break;
		// 添加文件功能区域
		case R.id.chatting_plus_btn:
			// Closes the expression pager, rebuilds the plus pages, dots and adapter in that
			// order, because dots and adapter both read pageViews, then toggles the plus panel.
			biaoqingBtn.setVisibility(View.VISIBLE);
			biaoqingfocuseBtn.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
			// 加载功能区域
			Init_functionViewPager();
			Init_Point();
			Init_functionData();

			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			break;
		// 发送按钮
		case R.id.btn_send:
			// Sends the text in the input field.
			send();// 发送文本信息
			break;
		}
	}

	// 文本数据发送的地方
	String contString;

	/** 发送文本信息 */
	private void send() {
		// 查询herd_id
		selid(names);

		// Text path: selid fills Datum's herd id first, then the text is checked, stored in the
		// names table, sent and shown. The row is stored before the network send, so it is kept
		// even when the send throws.
		contString = mEditTextContent.getText().toString();
		String t = "" + TDate.getDate();// 获取时间
		String type;// 消息的类型
		
		// Rejects empty or whitespace-only text: "   " matches \s* and shows the hint instead.
		if (contString.length() > 0 && !contString.matches("\\s*")) {
			GroupMessage entity = new GroupMessage();
			entity.setFromUser("me");
			entity.setImg(R.drawable.f9);
			entity.setDate(t);
			entity.setMessage(contString);
			entity.setIsComMeg(0);
			// 枪指
			if (bl_qz) {
				// Picks type "2" while bl_qz is set and "1" otherwise.
				type = qz_wz;
				entity.setIsMsgtype_img("");
			} else {
				type = wz;
				entity.setIsMsgtype_img("");
			}
			entity.setMsgtype(type);
			// Only msg goes through JSONObject.quote, which adds the quotes and escapes the text;
			// the other fields are plain concatenation, and Datum.getEnd() is appended after the
			// closing brace.
			String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account
					+ "\",\"toHerd\":\"" + Datum.getHerd_id() + "\",\"msg\":"
					+ JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t)
					+ "\",\"type\":\"" + type + "\",\"uri\":\"" + "\"}"
					+ Datum.getEnd();
			setSend_type(typewz);
			// addMessage4 reads contString and send_type, both set just above.
			addMessage4();

			try {
				// The row is appended and the field cleared only if Utils.send returns normally.
				Utils.send(appUtil, sendMsgs);
				mDataArray.add(entity);
				mEditTextContent.setText("");
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mDataArray.size() - 1);
			} catch (Exception e) {
				// On failure a local row holding the fssb string is appended instead of the
				// message.
				GroupMessage entity1 = new GroupMessage();
				entity1.setDate(TDate.getDate());
				entity1.setMessage(getResources().getString(R.string.fssb));
				entity1.setIsComMeg(0);
				mDataArray.add(entity1);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mDataArray.size() - 1);
			}
		} else {
			// 如果没有数据的话提示信息
			Utils.showMsg(this, getResources().getString(R.string.srbhf));
		}
		// 发送之后将枪指状态还原为体正
		tcqz();
	}

	// 图片发送的地方
	private void sendImg() {
		// 查询herd_id
		selid(names);
		// Picture path, run after the crop: builds the upload name, sends the message, stores and
		// shows the row, then uploads the cropped file. The text field's content goes out as the
		// caption.
		contString = mEditTextContent.getText().toString();
		// 决定使用枪正或枪弯
		String type; // 消息类型
		String uri; // 文件名
		// Upload name is imei_account + infix + str_img + ".jpg"; for imei "X", account "100" and
		// str_img "S" this gives "X_100_img_S.jpg", or "X_100_img2_S.jpg" under bl_qz.
		if (bl_qz) {
			type = typeqzimg;
			Datum.setFile_type("img2");
			uri = Datum.getImei() + "_" + account + qz_img + getStr_img()
					+ ".jpg";
		} else {
			type = typeimg;
			Datum.setFile_type("img");
			uri = Datum.getImei() + "_" + account + img + getStr_img() + ".jpg";
		}

		String t = "" + TDate.getDate();// 获取时间
		GroupMessage entity = new GroupMessage();
		entity.setFromUser("me");
		entity.setImg(R.drawable.f9);
		entity.setDate(t);
		entity.setMessage(contString);
		entity.setIsComMeg(0);
		entity.setIsMsgtype_img(uri);
		setSend_img(uri);
		entity.setMsgtype(type);
		setSend_type(type);
		// Same layout as the text message, with uri carrying the upload name so receivers know
		// which file to fetch.
		String sendMsgs1 = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account
				+ "\",\"toHerd\":\"" + Datum.getHerd_id() + "\",\"msg\":"
				+ JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t)
				+ "\",\"type\": \"" + type + "\",\"uri\":\"" + uri + "\"}"
				+ Datum.getEnd();
		
		try {
			// Storing, showing and uploading all sit inside the try, so a failed send skips them
			// and shows the failure row.
			Utils.send(appUtil, sendMsgs1);
			addMessage4();
			mDataArray.add(entity);
			mEditTextContent.setText("");
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
			
			// 添加文件上传网络请求
			Datum.setActionUrl(actionUrl_img);
			// PhotoUpload is created with no arguments here; the endpoint, the tfile code and the
			// local file path are placed in Datum just before sendByte runs.
			Datum.setTfile("o_q");
			Datum.setUploadFile_ulf(sel_img + getStr_img() + ".jpg");
			PhotoUpload pul = new PhotoUpload();
			pul.sendByte();
		} catch (Exception e) {
			GroupMessage entity1 = new GroupMessage();
			entity1.setDate(TDate.getDate());
			entity1.setMessage(getResources().getString(R.string.fssb));
			entity1.setIsComMeg(0);
			mDataArray.add(entity1);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
		}
		// 发送之后将枪指状态还原为体正
		tcqz();
	}

	// 文件发送的地方
	private void sendFile() {
		// 查询herd_id
		selid(names);
		// File path, run when FileManager returns result 1001: the chosen file name from Datum is
		// the message text and its folder comes from Datum.getFile_add().
		contString = Datum.getFilename();
		// 决定使用枪正或枪弯
		String type; // 消息类型
		String uri; // 文件名
		// Upload name is imei_account + "_file_" or "_file2_" + the file name.
		if (bl_qz) {
			type = typeqzfile;
			Datum.setFile_type("file2");
			uri = Datum.getImei() + "_" + account + qz_file
					+ Datum.getFilename();
		} else {
			type = typefile;
			Datum.setFile_type("file");
			uri = Datum.getImei() + "_" + account + file + Datum.getFilename();
		}

		String t = "" + TDate.getDate();// 获取时间
		GroupMessage entity = new GroupMessage();
		entity.setFromUser("me");
		entity.setImg(R.drawable.f9);
		entity.setDate(t);
		entity.setMessage(contString);
		entity.setIsComMeg(0);
		// The stored row keeps the local folder plus "/_file_" rather than the upload name.
		entity.setIsMsgtype_img(Datum.getFile_add() + "/_file_");
		setSend_img(Datum.getFile_add() + "/_file_");
		entity.setMsgtype(type);
		setSend_type(type);
		String sendMsgs1 = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account
				+ "\",\"toHerd\":\"" + Datum.getHerd_id() + "\",\"msg\":"
				+ JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t)
				+ "\",\"type\": \"" + type + "\",\"uri\":\"" + uri + "\"}"
				+ Datum.getEnd();
		try {
			// As in sendImg, the local row and the upload happen only after the send returns
			// normally.
			Utils.send(appUtil, sendMsgs1);
			addMessage4();
			mDataArray.add(entity);
			mEditTextContent.setText("");
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);

			// 添加文件上传网络请求
			Datum.setActionUrl(actionUrl_file);
			// The local source is the chosen folder plus "/" plus the file name.
			Datum.setTfile("q");
			Datum.setUploadFile_ulf(Datum.getFile_add() + "/"
					+ Datum.getFilename());
			PhotoUpload pul = new PhotoUpload();
			pul.sendByte();

		} catch (Exception e) {
			GroupMessage entity1 = new GroupMessage();
			entity1.setDate(TDate.getDate());
			entity1.setMessage(getResources().getString(R.string.fssb));
			entity1.setIsComMeg(0);
			mDataArray.add(entity1);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
		}
		// 发送之后将枪指状态还原为体正
		tcqz();
	}

	// 音频发送的地方
	private void send(String d) {

		// Voice path, called after a release with the recording timestamp: builds the upload name
		// from d, stores the row, sends, shows it and uploads the zip.
		String ti;
		String dd;
		
		// 查询herd_id
		selid(names);

		// d has the form day_time with dashes in the time; the time part 10-05-30 becomes 10:05:30
		// and is joined to the day with a space.
		String[] ds = d.split("_");
		ti = ds[1];
		dd = ds[0] + " " + ti.replace("-", ":");
		String uri; // 文件名
		String type; // 消息类型

		// 决定枪正或枪弯
		if (bl_qz) {
			// Upload name is imei_account + "_voice_" or "_voice2_" + d + ".zip".
			type = typeqzvoice;
			Datum.setFile_type("voice2");
			uri = Datum.getImei() + "_" + account + qz_voice + d + ".zip";
		} else {
			type = typevoice;
			Datum.setFile_type("voice");
			uri = Datum.getImei() + "_" + account + voice + d + ".zip";
		}

		GroupMessage entity = new GroupMessage();
		entity.setFromUser("me");
		entity.setImg(R.drawable.f9);
		entity.setDate(dd);
		entity.setMessage(getResources().getString(R.string.yyxx));
		entity.setIsComMeg(0);
		entity.setIsMsgtype_img(uri);
		entity.setMsgtype(type);
		// For voice the msg field is the zip file name, not text, and the shown row uses the yyxx
		// string as its text.
		String sendMsgs1 = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account
				+ "\",\"toHerd\":\"" + Datum.getHerd_id() + "\",\"msg\":\""
				+ d + ".zip\",\"time\":\"" + TDate.getDate(dd)
				+ "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}"
				+ Datum.getEnd();
		// 添加到sqlist
		addMessage(d, uri, type);
		// The row was already stored by addMessage before this try, so it stays even if the send
		// fails.
		try {
			Utils.send(appUtil, sendMsgs1);
			mDataArray.add(entity);
			mEditTextContent.setText("");
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
			// 添加文件上传网络请求
			Datum.setActionUrl(actionUrl_voice);
			Datum.setTfile("o_q");
			Datum.setUploadFile_ulf(sel_voice + d + ".zip");
			PhotoUpload pul = new PhotoUpload();
			pul.sendByte();
		} catch (Exception e) {
			GroupMessage entity1 = new GroupMessage();
			entity1.setDate(TDate.getDate());
			entity1.setMessage(getResources().getString(R.string.fssb));
			entity1.setIsComMeg(0);
			mDataArray.add(entity1);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
		}
		// 发送之后将枪指状态还原为体正
		tcqz();
	}

	/** 注册广播接收器 */
	public void RegisterReceiver() {
		// Registers one receiver per pushed action; each receiver class reads an extra of its own
		// name, "sendMsg", "createQ", "msg", "sys", "Hmsg", "Gmsg", "QList" or "Amsg", and passes
		// it to its getResult method.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zhyg.client.sendMsg");
		// 2、动态注册
		this.registerReceiver(new MyBroadcastReceiver(), intentFilter);

		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.zhyg.client.createQ");
		this.registerReceiver(new MyBroadcastReceiver1(), intentFilter1);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.zhyg.client.msg");
		this.registerReceiver(new MyBroadcastReceiver2(), intentFilter2);

		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction("com.zhyg.client.sys");
		this.registerReceiver(new MyBroadcastReceiver3(), intentFilter3);

		IntentFilter intentFilter4 = new IntentFilter();
		intentFilter4.addAction("com.zhyg.client.Hmsg");
		this.registerReceiver(new MyBroadcastReceiver4(), intentFilter4);

		IntentFilter intentFilter5 = new IntentFilter();
		intentFilter5.addAction("com.zhyg.client.Gmsg");
		this.registerReceiver(new MyBroadcastReceiver5(), intentFilter5);

		IntentFilter intentFilter6 = new IntentFilter();
		intentFilter6.addAction("com.zhyg.client.QList");
		this.registerReceiver(new MyBroadcastReceiver6(), intentFilter6);

		IntentFilter intentFilter7 = new IntentFilter();
		intentFilter7.addAction("com.zhyg.client.Amsg");
		this.registerReceiver(new MyBroadcastReceiver7(), intentFilter7);
	}

	// 重新绑定信息
	public void upRegister() {
		// Handles the codes 1 to 8 posted by the getResult methods. Each case registers a new
		// receiver for the same action, and cases 3 to 6 and 8 also post a notification while
		// bl_show is true, so alerts appear only while the screen is stopped.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Codes 1, 2 and 7 only register their receiver again, with no notification.
				case 1:
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("com.zhyg.client.sendMsg");
					// 2、动态注册
					QunChatActivity.this.registerReceiver(
							new MyBroadcastReceiver(), intentFilter);
					break;
				case 2:
					IntentFilter intentFilter1 = new IntentFilter();
					intentFilter1.addAction("com.zhyg.client.createQ");
					QunChatActivity.this.registerReceiver(
							new MyBroadcastReceiver1(), intentFilter1);
					break;
				case 3:
					// 私人信息
					if (bl_show) {
						// Code 3, from getResult2: the notification title is the sender's friend
						// name, or the msr string plus the id when unknown.
						Notifications.showNotifications(QunChatActivity.this,
								Datum.getMess(), selectFromU(Datum.getUser()),
								"" + TDate.getDate(Datum.getTimes()), 2,
								account, getIntent(), Datum.getMess_img(),
								Datum.getUser());
					}
					IntentFilter intentFilter2 = new IntentFilter();
					intentFilter2.addAction("com.zhyg.client.msg");
					QunChatActivity.this.registerReceiver(
							new MyBroadcastReceiver2(), intentFilter2);
					break;
				case 4:
					// 系统信息
					if (bl_show) {
						Notifications.showNotifications(QunChatActivity.this,
								Datum.getMess(),
								getResources().getString(R.string.xtxx), ""
										+ TDate.getDate(Datum.getTimes()), 1,
								account, getIntent(), Datum.getMess_img(),
								"11111111");
					}
					IntentFilter intentFilter3 = new IntentFilter();
					intentFilter3.addAction("com.zhyg.client.sys");
					QunChatActivity.this.registerReceiver(
							new MyBroadcastReceiver3(), intentFilter3);
					break;
				case 5:
					// 群聊问题
					if (bl_show) {
						Notifications.showNotifications(QunChatActivity.this,
								Datum.getMess(), Datum.getMsg_toHerd_response(),
								"" + TDate.getDate(Datum.getTimes()), 3,
								account, getIntent(), Datum.getMess_img(), "----有问题-------------");
					}
					IntentFilter intentFilter4 = new IntentFilter();
					intentFilter4.addAction("com.zhyg.client.Hmsg");
					QunChatActivity.this.registerReceiver(
							new MyBroadcastReceiver4(), intentFilter4);
					break;
				case 6:
					// 群组消息
					if (bl_show) {
						Notifications.showNotifications(QunChatActivity.this,
								Datum.getMess(), Datum.getMsg_toG_response(),
								"" + TDate.getDate(Datum.getTimes()), 4,
								account, getIntent(), Datum.getMess_img(),
								Datum.getGrouptablename());
					}
					IntentFilter intentFilter5 = new IntentFilter();
					intentFilter5.addAction("com.zhyg.client.Gmsg");
					QunChatActivity.this.registerReceiver(
							new MyBroadcastReceiver5(), intentFilter5);
					break;
				case 7:
					IntentFilter intentFilter6 = new IntentFilter();
					intentFilter6.addAction("com.zhyg.client.QList");
					QunChatActivity.this.registerReceiver(
							new MyBroadcastReceiver6(), intentFilter6);
					break;
				case 8:
					// 群成员信息
					
					if (bl_show) {
						Notifications.showNotifications(QunChatActivity.this,
								Datum.getMess(),getResources().getString(R.string.allp),
								"" + TDate.getDate(Datum.getTimes()), 5, // 课程消息打开课程聊天
								account, getIntent(), Datum.getMess_img(),"");
					}
					IntentFilter intentFilter7 = new IntentFilter();
					intentFilter7.addAction("com.zhyg.client.Amsg");
					QunChatActivity.this.registerReceiver(
							new MyBroadcastReceiver7(), intentFilter7);
					break;

				}
			}
		};

	}

	/** 得到JSON内容中的值 */
	private void getResult(String str) {
		// Reads the "toHerd" array of a send reply and stores "cmd" in Datum. An unparseable
		// string returns silently, and a missing key is swallowed by the inner catch, so handler
		// code 1 is not posted then.
		JSONObject json_data;
		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				// 将接收到的json数据解析
				String sendmsgcmd_response = json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("toHerd");
				// Steps by two, so only even positions are read as status values.
				for (int i = 0; i < messages.length(); i += 2) {
					String msg_toHerd_response = messages.getString(i);
					Datum.setMsg_toHerd_response(msg_toHerd_response);
					// 获取发送消息时的信息
					if (!Datum.getMsg_toHerd_response().equals("1")) {
						// Any status other than "1" appends a local failure row.
						GroupMessage entity = new GroupMessage();
						entity.setDate(TDate.getDate());
						entity.setMessage(getResources().getString(R.string.fssb));
						entity.setIsComMeg(0);
						mDataArray.add(entity);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mDataArray.size() - 1);
					}

				}
				Datum.setSendmsgcmd_response(sendmsgcmd_response);
				Message msg1 = new Message();
				msg1.what = 1;
				handler.sendMessage(msg1);
			} catch (JSONException e) {

			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 得到JSON内容中的值 */
	private void getResult1(String str) {
		// Stores the "cmd" and "result" of a create-group reply in Datum and posts code 2.
		JSONObject json_data;
		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				// 将接收到的json数据解析
				String addQcmd_response = json_data.getString("cmd");
				String addqun_response = json_data.getString("result");
				Datum.setAddQcmd_response(addQcmd_response);
				Datum.setAddqun_response(addqun_response);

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

	/** 得到JSON内容中的值 */
	private void getResult2(String str) {
		// Reads the flat "msgs" array in records of five: sender, text, timestamp, type,
		// attachment name. Fields go into Datum as they arrive and a record is handled when index
		// % 5 == 4, so ten entries give two records handled at indexes 4 and 9.
		JSONObject json_data;
		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				String getmsgcmd_response = json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				int i = 0;
				while (i < messages.length()) {
					// Each field goes to Datum at once, and the later fields overwrite the earlier
					// record's values.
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

					// At the fifth field the record is complete, so it is handled here.
					if (i % 5 == 4) {
						// 判断消息类型
						if (Datum.getType().equals(typevoice)
								|| Datum.getType().equals(typeqzvoice)) {
							// The name is copied into a final local before the download thread
							// starts, so the next record's write to Datum cannot change it.
							final String voiceName = Datum.getMess_img();
							new Thread() {
								public void run() {
									Utils.download(type_voice,
											voiceName);
								};
							}.start();
							// For voice the stored and shown text becomes the yyxx string instead
							// of the zip name.
							Datum.setMess(getResources().getString(R.string.yyxx));
							// Auto-play happens only when the sender's friend row has auto = 1;
							// selectAuto returns 0 when there is no row.
							if (selectAuto(Datum.getUser()) == 1) {
								AutoVoice(Datum.getTimes(), Datum.getMess_img());
							}
						} else if (Datum.getType().equals(typeimg)
								|| Datum.getType().equals(typeqzimg)) {
							final String imgName = getSend_img();
							new Thread() {
								public void run() {
									Utils.download(type_img, imgName);
								};
							}.start();
						}
						// Stores the record with addMessage2, which reads the send_img and
						// send_type set while parsing, then toasts the sender's name and text.
						addMessage2();
						Utils.showMsg(QunChatActivity.this, getResources().getString(R.string.xxx) + selectName(Datum.getUser()) + ":"
								+ Datum.getMess());
					}
					i++;
				}
				Datum.setGetmsgcmd_response(getmsgcmd_response);
				// Sound, a one-second vibration and code 3 happen once per broadcast, not once per
				// record.
				Utils.startAlarm(QunChatActivity.this);
				vibrator.vibrate(1000);
				Message msg1 = new Message();
				msg1.what = 3;
				handler.sendMessage(msg1);
			} catch (JSONException e) {

			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 得到JSON内容中的值 */
	private void getResult3(String str) {
		// Reads the "msgs" array in records of four: text, timestamp, type, attachment name. Each
		// complete record is stored by addMessage3, and one toast shows the last text.
		JSONObject json_data;
		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				int i = 0;
				while (i < messages.length()) {
					if (i % 4 == 0) {
						String mess = messages.getString(i);
						Datum.setMess(mess);
					} else if (i % 4 == 1) {
						String times = messages.getString(i);
						Datum.setTimes(TDate.TimeStamp2Date(times));
					} else if (i % 4 == 2) {
						String type = messages.getString(i);
						Datum.setType(type);
						setSend_type(type);
						// Types "9", "10" and "14" set the "cxhq" preference to "1".
						if (type.equals(typewztz) || type.equals(typelytz)
								|| type.equals("14")) {
							preferences.edit().putString("cxhq", "1").commit();
						}
					} else {
						String type = messages.getString(i);
						Datum.setMess_img(type);
						setSend_img(type);
					}
					// Index % 4 == 3 is the last field, so the record is complete here.
					if (i % 4 == 3) {
						addMessage3();
					}
					i++;
				}
				Utils.showMsg(QunChatActivity.this, getResources().getString(R.string.xxxxt) + Datum.getMess());
				Utils.startAlarm(QunChatActivity.this);
				vibrator.vibrate(1000);
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg1 = new Message();
				msg1.what = 4;
				handler.sendMessage(msg1);
			} catch (JSONException e) {

			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 得到JSON内容中的值 */
	private void getResult4(String str) {
		// Handles messages for a named herd from "Herd", in records of five. Records for the herd
		// on screen are shown and stored in its table; the others go to that herd's own table with
		// a toast.
		JSONObject json_data;
		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				String msg_toHerd_response = json_data.getString("Herd");
				Datum.setMsg_toHerd_response(msg_toHerd_response);
				JSONArray messages = json_data.getJSONArray("msgs");
				int i = 0;
				while (i < messages.length()) {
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
						// name holds the title text, so this compares the herd with the chat that
						// is open.
						if (Datum.getMsg_toHerd_response().equals(name)) {
							// Sets Datum's uname, which becomes the row's sender label below.
							getFname(Datum.getUser());
							if (Datum.getType().equals(typevoice)
									|| Datum.getType().equals(typeqzvoice)) {
								final String voiceName = Datum.getMess_img();
								new Thread() {
									public void run() {
										Utils.download(type_voice,
												voiceName);
									};
								}.start();

								// Incoming rows use isComMeg 1, so the adapter can tell them from
								// the user's own rows, which use 0.
								GroupMessage entity = new GroupMessage();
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

								setSend_img(Datum.getMess_img());
								setSend_type(Datum.getType());
								addMessage5();
								// Voice for the open chat is queued for playback without the
								// selectAuto check used for other herds.
								AutoVoice(Datum.getTimes(), Datum.getMess_img());
							} else {
								setSend_img(Datum.getMess_img());
								if (Datum.getType().equals(typeimg)
										|| Datum.getType().equals(typeqzimg)) {
									final String imgName = getSend_img();
									new Thread() {
										public void run() {
											Utils.download(type_img,
													imgName);
										};
									}.start();
								}

								GroupMessage entity = new GroupMessage();
								entity.setFromUser(Datum.getUname());
								entity.setImg(R.drawable.f9);
								entity.setDate(Datum.getTimes());
								entity.setMessage(Datum.getMess());
								entity.setIsComMeg(1);
								entity.setIsMsgtype_img(Datum.getMess_img());
								entity.setMsgtype(Datum.getType());
								mDataArray.add(entity);
								mAdapter.notifyDataSetChanged();
								mListView.setSelection(mDataArray.size() - 1);
								addMessage5();
							}
						} else {
							// send_img and send_type are set before addMessage6, which reads them.
							setSend_img(Datum.getMess_img());
							setSend_type(Datum.getType());
							// 判断消息类型
							if (Datum.getType().equals(typevoice)
									|| Datum.getType().equals(typeqzvoice)) {
								final String voiceName = Datum.getMess_img();
								new Thread() {
									public void run() {
										Utils.download(type_voice,
												voiceName);
									};
								}.start();
								Datum.setMess(getResources().getString(R.string.yyxx));
								if (selectAuto(Datum.getUser()) == 1) {
									AutoVoice(Datum.getTimes(), Datum.getMess_img());
								}
							} else {
								setSend_img(Datum.getMess_img());
								setSend_type(Datum.getType());
								if (Datum.getType().equals(typeimg)
										|| Datum.getType().equals(typeqzimg)) {
									final String imgName = getSend_img();
									new Thread() {
										public void run() {
											Utils.download(type_img,
													imgName);
										};
									}.start();
								}
							}
							// Creates the herd's table if needed, adds a fri_herd row if missing,
							// then stores the record there.
							addMessage6();
							Utils.showMsg(QunChatActivity.this, getResources().getString(R.string.xxxxq)
									+ Datum.getMsg_toHerd_response() + ":" + Datum.getMess());
						}
					}
					i++;
				}
				Utils.startAlarm(QunChatActivity.this);
				vibrator.vibrate(1000);
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg1 = new Message();
				msg1.what = 5;
				handler.sendMessage(msg1);
			} catch (JSONException e) {

			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 得到JSON内容中的值 */
	private void getResult5(String str) {
		// Handles group pushes with "Groupid", "Group" and "grouptype", in records of five. Each
		// record records the group once in other_group and is stored in a table named from
		// grouptype, account and groupid.
		JSONObject json_data;
		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				String groupid = json_data.getString("Groupid");
				Datum.setGroupid(groupid);
				String msg_toG_response = json_data.getString("Group");
				Datum.setMsg_toG_response(msg_toG_response);
				String grouptype = json_data.getString("grouptype");
				JSONArray messages = json_data.getJSONArray("msgs");
				int i = 0;
				while (i < messages.length()) {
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
								};
							}.start();

							Datum.setMess(getResources().getString(R.string.yyxx));
						} else if (Datum.getType().equals(typeimg)
								|| Datum.getType().equals(typeqzimg)) {

							final String imgName = getSend_img();
							new Thread() {
								public void run() {
									Utils.download(type_img, imgName);
								};
							}.start();

						}

						// The prefix follows grouptype: "wg" gives "wz_", "g" gives "z_" and "mg"
						// gives "mz_", so account "100" and group "7" of type "g" give "z_100_7".
						if (grouptype.equals("wg")) {
							Datum.setGrouptablename("wz_" + account + "_"
									+ groupid);
							addOtherGroup(account, Datum.getMsg_toG_response(),
									Datum.getGroupid(), "wz_" + account + "_"
											+ groupid);
						} else if (grouptype.equals("g")) {
							Datum.setGrouptablename("z_" + account + "_"
									+ groupid);
							addOtherGroup(account, Datum.getMsg_toG_response(),
									Datum.getGroupid(), "z_" + account + "_"
											+ groupid);
						} else if (grouptype.equals("mg")) {
							Datum.setGrouptablename("mz_" + account + "_"
									+ groupid);
							addOtherGroup(account, Datum.getMsg_toG_response(),
									Datum.getGroupid(), "mz_" + account + "_"
											+ groupid);
						}
						// Creates the table when missing and inserts the record; addMessage7 works
						// out the same table name again from id and type.
						addMessage7(groupid, grouptype);
						Utils.showMsg(QunChatActivity.this, getResources()
								.getString(R.string.xxxxz)
								+ Datum.getMsg_toG_response() + ":"
								+ Datum.getMess());
					}
					i++;
				}
	            Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Utils.startAlarm(QunChatActivity.this);
				vibrator.vibrate(1000);
				Message msg1 = new Message();
				msg1.what = 6;
				handler.sendMessage(msg1);
			} catch (JSONException e) {

			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 得到JSON内容中的值 */
	private void getResult6(String str) {
		// Replaces the local list of Q groups: every Herd row is deleted, then each "QLists" entry
		// is inserted through addQ, which also creates its message table.
		JSONObject json_data;
		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				json_data.getString("cmd");
				// deleteAll runs before the array is read, so a reply without "QLists" leaves the
				// table empty.
				herdDao.deleteAll();
				JSONArray messages = json_data.getJSONArray("QLists");
				for (int i = 0; i < messages.length(); i++) {
					String qid = messages.getJSONObject(i).getString("Qid");
					Datum.setQid(qid);
					String qname = messages.getJSONObject(i).getString("Qname");
					Datum.setQname(qname);
					// addQ reads the Qid and Qname just stored in Datum, so the order of these
					// calls matters.
					addQ();
				}

				Message msg1 = new Message();
				msg1.what = 7;
				handler.sendMessage(msg1);
			} catch (JSONException e) {

			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 得到JSON内容中的值 */
	private void getResult7(String str) {
		// Reads records of five like getResult2, stores each complete one in othermessage through
		// addMessage, and posts code 8.
		JSONObject json_data;
		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				return;
			}
			try {
				json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				int i = 0;
				while (i < messages.length()) {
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
						// 判断消息类型
						if (Datum.getType().equals(typevoice)
								|| Datum.getType().equals(typeqzvoice)) {
							final String voiceName = Datum.getMess_img();
							new Thread() {
								public void run() {
									Utils.download(type_voice,
											voiceName);
								};
							}.start();
							if (selectAuto(Datum.getUser()) == 1) {
								AutoVoice(Datum.getTimes(), Datum.getMess_img());
							}
						} else if (Datum.getType().equals(typeimg)
								|| Datum.getType().equals(typeqzimg)) {
							final String imgName = getSend_img();
							new Thread() {
								public void run() {
									Utils.download(type_img, imgName);
								};
							}.start();
						}
						// The plain addMessage() takes its values from Datum and getSend_img,
						// which are set just above.
						addMessage();
					}
					i++;
				}
				// One toast per broadcast, showing the last record's text.
				Utils.showMsg(QunChatActivity.this, getResources().getString(R.string.xqnxx) + Datum.getMess());
				Utils.startAlarm(QunChatActivity.this);
				vibrator.vibrate(1000);
				Message msg1 = new Message();
				msg1.what = 8;
				handler.sendMessage(msg1);
			} catch (JSONException e) {

			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 自动播放 */
	public void AutoVoice(final String time, final String msg) {

		// Waits three seconds on a main-thread Handler, leaving time for the background download
		// of msg, then plays the matching .amr file; if a clip is already playing, it stops that
		// clip instead.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String ti;
				String quan;
				// Reverses the conversion in send: "day 10:05:30" becomes "day_10-05-30", the base
				// name the unzipped .amr carries.
				String[] ds = time.split(" ");
				ti = ds[1];
				quan = ds[0] + "_" + ti.replace(":", "-");
				// Plays only when nothing is playing and the zip is in the voice folder; otherwise
				// the else branch stops any current clip.
				if (!playState && QunChatMsgViewAdapter.isInFolder(sel_voice, msg)) {
					File f1 = null;
					double size1 = 0;
					try {
						f1 = new File(sel_voice + msg);
						size1 = FileSizeUtil.getFileOrFilesSize(sel_voice
								+ msg, FileSizeUtil.SIZETYPE_KB);
						// A zip under 1 KB is fetched again in the background; a larger one is
						// unpacked into the voice folder.
						if (size1 < 1) {
							new Thread() {
								public void run() {
									Utils.download(type_voice, msg);
								};
							}.start();
						} else {
							try {
								ZipUtil.unzip(sel_voice + msg,
										Environment.getExternalStorageDirectory()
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

					// The previous player is released before a new one replaces it.
					if (media != null) {
						media.release();
					}
					media = new MediaPlayer();
					File file;
					try {
						file = new File(sel_voice + quan + ".amr");
						media.setDataSource(file.getAbsolutePath());
						media.prepare();
						media.start();
						playState = true;
						// The listener clears playState when the clip ends, so the next AutoVoice
						// call can play again.
						media.setOnCompletionListener(new OnCompletionListener() {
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
					if (media != null && media.isPlaying()) {
						media.stop();
						playState = false;
					} else {
						playState = false;
					}
				}
			}
		}, 3000);
	}

	/** 添加其他组 */
	private void addOtherGroup(String id, String groupname, String groupid,
			String tb) {
		// Inserts an other_group row for the user unless one with the same group name exists; the
		// match is by name, not by group id.
		String _group;
		String str;
		OtherGroups group = new OtherGroups(id, groupname, groupid, tb);
		str = "select _group from other_group where user_id=?";
		Cursor c = db.rawQuery(str, new String[] { String.valueOf(id) });
		int temp = 0;
		try {
			while (c.moveToNext()) {
				_group = c.getString(c.getColumnIndex("_group"));
				if (_group.equals(groupname)) {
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

	/** 添加Q到herd */
	public void addQ() {
		// Adds a Herd row and creates its message table unless the account already has a fri_herd
		// row with this Qid. Qname "Team" under account "100" gives table "q_100_Team".
		Herd entity = new Herd(account, Datum.getQname(), Datum.getQid(), "q_"
				+ account + "_" + Datum.getQname());
		String sql;
		// 查询
		sql = "select herd_id from fri_herd where user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account) });
		int temp = 0;
		try {
			while (c.moveToNext()) {
				String herd_id = c
						.getString(c.getColumnIndex("herd_id"));
				if (herd_id.equals(Datum.getQid())) {
					temp = 1;
				}
			}
			if (temp == 0) {
				herdDao.insert(entity);
				// 创建群的表名
				groupmessageDao.TABLENAME = "q_" + account + "_"
						+ Datum.getQname();
				// The DAO's table name is switched first so createTable builds the herd's table;
				// passing true creates it only when missing.
				groupmessageDao.createTable(db, true);
			}
		} finally {
			c.close();
		}
	}

	/** 通过姓名获得ID */
	public void getId(String name) {
		// Stores the friend_id of the last row matching the name, or "" when none does, in Datum.
		String sql = "select friend_id from friend where user_id=? and friend_name=?";
		String id = "";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(name) });
		try {
			while (c.moveToNext()) {
				id = c.getString(c.getColumnIndex("friend_id"));
			}
		} finally {
			c.close();
		}
		Datum.setId(id);
	}

	/** 群成员合集获得成员Id */
	public void getNames(String[] name) {
		// Looks up one friend id per member name in order, stores them in Datum as an array, and
		// also sets Datum's frid when there is exactly one.
		String frid1 = "";

		String fri_id[];
		for (int i = 0; i < name.length; i++) {
			Cursor c = db.rawQuery("SELECT friend_id from friend where user_id= ? and friend_name=?",
					new String[] { String.valueOf(account), String.valueOf(name[i]) });
			try {
				while (c.moveToNext()) {
					frid1 = c.getString(c.getColumnIndex("friend_id"));
				}
				Frilist.add(frid1);
			} finally {
				c.close();
			}

		}

		if (Frilist.size() == 1) {
			for (int i = 0; i < Frilist.size(); i++) {
				frid = Frilist.get(0).toString();
				Datum.setFrid(frid);
			}

		}
		fri_id = new String[Frilist.size()];

		for (int i = 0; i < Frilist.size(); i++) {
			fri_id[i] = Frilist.get(i).toString();
		}
		Datum.setIds(fri_id);
	}

	/** 通过昵称查询ID */
	public void getName(String name) {
		// Sets Datum's frid from every match in turn, so the last row wins; no match leaves Datum
		// unchanged. Unlike getId, it does not filter by account.
		String sql = "SELECT friend_id from friend where friend_name=?";
		String friend_id = "";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(name) });
		try {
			while (c.moveToNext()) {
				friend_id = c
						.getString(c.getColumnIndex("friend_id"));
				Datum.setFrid(friend_id);
			}
		} finally {
			c.close();
		}
	}

	/** 插入其他消息表 */
	private void addMessage() {
		// Writes a pushed record to othermessage; the two literal 1s fill the fourth and fifth
		// columns.
		String sql;
		String IM_img = getSend_img();
		sql = "insert into othermessage values (?,?,?,1, 1,?,?)";

		db.execSQL(sql, new Object[] { Datum.getUser(), Datum.getTimes(),
				Datum.getMess(), IM_img, Datum.getType() });
	}

	/** 插入私人消息表 */
	private void addMessage2() {
		// Stores a pushed message as a Message entity, with the sender as the first value and the
		// account as the second.
		String IM_img = getSend_img();
		message = new cn.lorvolix.Message(Datum.getUser().toString(), account,
				Datum.getTimes(), Datum.getMess(), 1, 1, IM_img,
				getSend_type());
		messageDao.insert(message);
	}

	/** 插入系统消息表 */
	private void addMessage3() {
		// Same entity as addMessage2, but with the fixed sender "11111111" used for system
		// records.
		message = new cn.lorvolix.Message("11111111", account, Datum.getTimes(),
				Datum.getMess(), 1, 1, getSend_img(), getSend_type());
		messageDao.insert(message);
	}

	/** 插入朋友消息 */
	private void addMessage4() {
		// Own text, picture and file rows: account, current time, contString, then 0 and 0, the
		// uri and the type, in the names table.
		String sql;
		String IM_img = getSend_img();
		sql = "insert into " + quoteIdentifier(names) + " values (?,?,?,0, 0, ?,?)";

		db.execSQL(sql, new Object[] { account, TDate.getDate(), contString,
				IM_img, getSend_type() });
	}

	/** 插入朋友消息 */
	private void addMessage(String d, String uri, String type) {
		// Own voice row: the date comes from d in the same way as in send(String), and the text is
		// the zip name.
		String sql;
		String ti;
		String quan;

		String[] ds = d.split("_");
		ti = ds[1];
		quan = ds[0] + " " + ti.replace("-", ":");
		sql = "insert into " + quoteIdentifier(names) + " values (?,?,?,0, 0,?,?)";
		db.execSQL(sql, new Object[] { account, quan, d + ".zip", uri, type });

	}

	/** 插入群问题 */
	private void addMessage5() {
		// Incoming row for the herd on screen, with literals 1 and 0, written into names.
		String sql;
		String IM_img = getSend_img();
		sql = "insert into " + quoteIdentifier(names) + " values (?,?,?,1, 0,?,?)";

		db.execSQL(sql, new Object[] { Datum.getUser(), Datum.getTimes(),
				Datum.getMess(), IM_img, Datum.getType() });
	}

	/** 插入群问题回复 */
	private void addMessage6() {
		// Incoming row for another herd; the DAO's table name is pointed at that herd's table so
		// createTable creates it when it is missing.
		String sql;
		groupmessageDao.TABLENAME = "q_" + account + "_"
				+ Datum.getMsg_toHerd_response();
		groupmessageDao.createTable(db, true);

		// Adds a fri_herd row for the herd when none has that name, so the herd can be opened
		// later.
		addHerd1(Datum.getMsg_toHerd_response());
		String IM_img = getSend_img();
		sql = "insert into "
				+ quoteIdentifier("q_" + account + "_" + Datum.getMsg_toHerd_response())
				+ " values (?,?,?, 1, 1,?,?)";

		db.execSQL(sql, new Object[] { Datum.getUser(), Datum.getTimes(),
				Datum.getMess(), IM_img, Datum.getType() });
	}

	/** 插入群任务 */
	private void addMessage7(String id, String type) {
		// Table name from type and id, as in getResult5; the DAO's table name is set so
		// createTable makes it when it is missing.
		String sql;
		String IM_img = getSend_img();
		String tbname = "";
		if (type.equals("wg")) {

			tbname = "wz_" + account + "_" + id;
		} else if (type.equals("g")) {

			tbname = "z_" + account + "_" + id;
		} else if (type.equals("mg")) {

			tbname = "mz_" + account + "_" + id;
		}
		zumessageDao.TABLENAME = tbname;
		zumessageDao.createTable(db, true);
		sql = "insert into " + quoteIdentifier(tbname) + " values (?,?,?,?,1,1, ?,?)";

		db.execSQL(sql, new Object[] { Datum.getGroupid(), Datum.getUser(),
				Datum.getTimes(), Datum.getMess(), IM_img, Datum.getType() });
	}

	/** 表名加引号 */
	private static String quoteIdentifier(String name) {
		// Wraps a table name in double quotes and doubles any quote inside, so a"b becomes "a""b";
		// a null name becomes "null".
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/** 查询朋友姓名 */
	public String selectFromU(String user) {
		// Returns the last matching friend name, or the msr string, a space and the id when there
		// is none.
		String name = "";
		String sql = "select friend_name from friend where user_id=? and friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(user) });
		while (c.moveToNext()) {
			name = c.getString(c.getColumnIndex("friend_name"));
		}
		c.close();
		if (name.equals("")) {
			name = getResources().getString(R.string.msr) + " " + user;
		}
		return name;
	}

	/** 添加群问题 */
	public void addHerd1(String herdname) {
		// Inserts a Herd row named herdname with table "q_<account>_<herdname>" unless the account
		// already has one with that herd name.
		Herd entity = new Herd(account, herdname, "q_" + account + "_"
				+ herdname);
		String sql;
		sql = "select herd from fri_herd where user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account) });
		int temp = 0;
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

	/** 显示消息 */
	public List<GroupMessage> getMsg(int count) {
		// Reads up to count * 15 rows of the names table, newest first; callers reverse the
		// result.
		List<GroupMessage> list = new ArrayList<GroupMessage>();

		// The limit is appended directly, so count 2 gives "limit 30".
		Cursor c = db
				.rawQuery(
						"select fromUser,date,message,isComMeg,isMsgtype_img,Msgtype from "
								+ quoteIdentifier(names) + " ORDER BY date DESC limit " + count
								* 15, null);
		try {
			while (c.moveToNext()) {
				String fromUser = c.getString(c.getColumnIndex("fromUser"));
				String date = c.getString(c.getColumnIndex("date"));
				String message = c.getString(c.getColumnIndex("message"));
				int isComMeg = c.getInt(c.getColumnIndex("isComMeg"));
				String isMsgtype_img = c.getString(c
						.getColumnIndex("isMsgtype_img"));
				String type = c.getString(c.getColumnIndex("Msgtype"));
				// 获取自己信息
				if (fromUser.equals(account)) {
					// Own rows show the sender "me"; voice rows of either type show the yyxx
					// string in place of the stored zip name.
					if (type.equals(typevoice) || type.equals(typeqzvoice)) {
						GroupMessage entity = new GroupMessage("me", date,
								getResources().getString(R.string.yyxx),
								isComMeg, 0, isMsgtype_img, type);
						list.add(entity);
					} else {
						GroupMessage entity = new GroupMessage("me", date,
								message, isComMeg, 0, isMsgtype_img, type);
						list.add(entity);
					}
				} else {
					// Other senders are labelled with the name getFname puts in Datum.
					getFname(fromUser);
					if (type.equals(typevoice) || type.equals(typeqzvoice)) {
						GroupMessage entity = new GroupMessage(Datum.getUname(),
								date, getResources().getString(R.string.yyxx),
								isComMeg, 0, isMsgtype_img, type);
						list.add(entity);
					} else {
						GroupMessage entity = new GroupMessage(Datum.getUname(),
								date, message, isComMeg, 0, isMsgtype_img, type);
						list.add(entity);
					}
				}
				// Runs once for each row read, setting isReadmsg to 0 across the whole table and
				// clearing Datum's temp2.
				db.execSQL("update " + quoteIdentifier(names) + " set isReadmsg=0");
				Datum.setTemp2(0);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 查询朋友姓名 */
	public void getFname(String id) {
		// Sets Datum's uname to the friend's name, or to a fixed prefix plus the id when no friend
		// row matches.
		Datum.setUname("");
		String sql = "select friend_id,friend_name from friend where user_id=? and friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(id) });
		try {
			while (c.moveToNext()) {
				String friendid = c.getString(c.getColumnIndex("friend_id"));
				String name;
				if (!id.equals(friendid)) {
					Datum.setUname("陌生人" + id);
				} else {
					name = c.getString(c.getColumnIndex("friend_name"));
					Datum.setUname(name);
				}
			}
			if (Datum.getUname() == null || Datum.getUname() == "") {
				Datum.setUname("陌生人" + id);
			}
		} finally {
			c.close();
		}
	}

	/** 通过成员ID查询成员权限 */
	public int selectP(String id) {
		String sql;
		// Returns the permission of the last work_group row where the id is a member, or 0.
		int per = 0;
		sql = "select permission from work_group where member_id=? and isMember='1'";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			per = c.getInt(c.getColumnIndex("permission"));
		}
		c.close();
		return per;
	}

	/** 通过好友ID查询自动播放权限 */
	public int selectAuto(String id) {
		String sql;
		// Returns the friend's auto flag, or 0 when the friend is unknown, which turns auto-play
		// off.
		int auto = 0;
		sql = "select auto from friend where friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			auto = c.getInt(c.getColumnIndex("auto"));
		}
		c.close();
		return auto;
	}

	/** 查询用户名称 */
	public String selectName(String id) {
		String sql;
		// Returns the friend's name, or the msr string when no name is found.
		String name = "";
		sql = "select friend_name from friend where friend_id=?";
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

	/** 聊天对话框 */
	private void showVoiceDialog() {
		// Shows a full-screen, title-less dialog with the microphone image that setDialogImage
		// animates.
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.talk_layout);
		dialog_image = (ImageButton) dialog.findViewById(R.id.talk_log);
		dialog.show();
	}

	/** 显示录音时间太短提示 */
	void showWarnToast() {
		// Builds the too-short toast from an icon and the sjtd text inside a padded vertical
		// layout, centred on screen.
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		// 自定义一个图像视图
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.icon_chat_talk_no);

		// 定义一个显示提示信息的TextView
		TextView mTv = new TextView(this);
		mTv.setText(getResources().getString(R.string.sjtd));
		mTv.setTextSize(14);
		mTv.setTextColor(getResources().getColor(R.color.white));

		// 将提示图像和提示消息放入到布局当中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);

		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 麦克风动画 */
	void setDialogImage() {
		// Maps the amplitude to five frames: below 200, up to 8000, up to 17000, up to 28000, and
		// above that.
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

	/** 执行音频播放 */
	private void barUpdate() {
		// Starts BarUpdateThread in a new thread.
		barThread = new Thread(BarUpdateThread);
		barThread.start();
	}

	/** 执行语音留言 */
	private void myThread() {
		// Starts a new tick thread for each recording; the previous one ends when the state leaves
		// RECORD_ING.
		timeThread = new Thread(ImageThread);
		timeThread.start();
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does what the back button does in onClick: room 0, finish, then clear the friend id
		// and the member list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Datum.setRoom(0);
			finish();

			Datum.setFrid("");
			Frilist.clear();
		}
		return false;
	}

	/** 添加监听器 */
	public void setFunctionClickListener(FunctionClickListener l) {
		// Replaces the built-in plus-panel actions with l.
		mFunctionClickListener = l;
	}

	/** 退出枪指模式 */
	public void tcqz() {
		// Clears bl_qz; every send path calls it at the end, so the mode lasts for one message.
		bl_qz = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is a gallery pick, 2 a camera shot and 3 the crop; all three need RESULT_OK,
		// and the first two lead into the crop.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					// The picked picture's uri goes to the cropper.
					startPhotoZoom(data.getData());
					break;
				case 2:
					// The camera wrote to temp.jpg at the storage root, the file named in
					// camera().
					File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
					startPhotoZoom(Uri.fromFile(temp));
					break;
				case 3:
					if (data != null) {
						// The cropped file is then read from imageUri rather than from data.
						setPicToView(data);
					}
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			// FileManager answers with 1001 rather than RESULT_OK, so the file case sits in this
			// branch.
			if (requestCode == 1000 && resultCode == 1001) {
				// 文件发送的地方
				sendFile();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 裁剪选择的图片 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 300x300 crop written to a new timestamped file in sel_img; str_img and
		// imageUri are set here for setPicToView and sendImg to read.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "ture");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 得到的图片的宽高剪切的图片的质量
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// 设置是否将数据保留在Bitmap中返回
		intent.putExtra("return-data", false);

		// yyyyMMddHHmmss gives one file name per second, so two crops within the same second share
		// a name.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		setStr_img(format.format(date));

		// The folder is created first so the cropper can write into it.
		File destDir = new File(sel_img);
		destDir.mkdirs();

		setIMAGE_FILE_LOCATION("file://" + sel_img + getStr_img() + ".jpg");
		setImageUri(Uri.parse(getIMAGE_FILE_LOCATION()));

		// EXTRA_OUTPUT together with return-data false makes the cropper write the file instead of
		// returning a bitmap.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 3);
	}

	/** 将图片保存到本地 */
	public void setPicToView(Intent picdata) {
		// Reads the cropped file back, saves a local copy and sends the picture; if it cannot be
		// decoded, nothing is sent.
		if (getImageUri() != null) {
			// 转换
			Bitmap photo = decodeUriAsBitmap(getImageUri());
			if (photo == null) {
				return;
			}
			new BitmapDrawable(photo);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.toByteArray();
			// The copy is written before sendImg, which uploads the crop output under str_img.
			SavePicInLocal(photo);
			sendImg();
		}
	}

	// Returns the decoded bitmap, or null when the stream cannot be opened or decoded; the stream
	// is closed either way.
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

	/** 将图片保存到本地 */
	public void SavePicInLocal(Bitmap bmp) {
		// Writes the bitmap as PNG bytes into tempchat0.jpg at the storage root, replacing the
		// previous copy; each stream is closed on its own, so one failed close does not skip the
		// rest.
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();
			String picName = "tempchat" + "0" + ".jpg";
			File file = new File(PHOTO_DIR, picName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(byteArray);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 选择照片上传 */
	public void photo() {
		// Opens the gallery picker for images; the result comes back as request 1.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 1);
	}

	/** 选择拍照 */
	public void camera() {
		try {
			// Opening and releasing the camera first checks that it can be opened; if not, the
			// photo message is shown and no capture starts.
			Camera mCamera = Camera.open();
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
			mCamera.release();

			File PHOTO_DIR = Environment.getExternalStorageDirectory();
			// The capture is written to temp.jpg, which request 2 hands to the cropper.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(PHOTO_DIR, "temp.jpg")));
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			Utils.showMsg(QunChatActivity.this, getResources().getString(R.string.photo));
			e.printStackTrace();
		}

	}

	// True only when external storage reports MEDIA_MOUNTED.
	public static boolean hasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "-----onResume-----");
		// Visible again, so the handler stops posting notifications.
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
		// Not visible, so pushed messages also raise notifications.
		bl_show = true;
	}

	// 本界面注册的接收器, 关闭时全部注销
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Every receiver is recorded so onDestroy can unregister it, including those the handler
		// registers again later.
		receivers.add(receiver);
		// Registered with the app's C2D_MESSAGE permission, so only senders holding that
		// permission reach these receivers.
		return super.registerReceiver(receiver, filter, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		// Removing from the list keeps it matching what is registered, since receivers also
		// unregister themselves.
		receivers.remove(receiver);
		super.unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		// Iterates over a copy because unregisterReceiver removes from receivers during the loop.
		for (BroadcastReceiver r : new ArrayList<BroadcastReceiver>(receivers)) {
			unregisterReceiver(r);
		}
		super.onDestroy();
	}

	public String getSend_img() {
		return send_img;
	}

	public void setSend_img(String send_img) {
		this.send_img = send_img;
	}

	public void setSend_type(String sendtype) {
		this.send_type = sendtype;
	}

	public String getSend_type() {
		return send_type;
	}

	public String getStr_img() {
		return str_img;
	}

	public void setStr_img(String str_img) {
		this.str_img = str_img;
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

	// 功能权限说明注解类，其持有一个权限数组参数
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface QueryPermission {
		// The permissions initPermissions asks for, read from the annotation at runtime.
		String[] permission();
	}
	// 统一调起权限申请
	public static void initPermissions(Activity targetAC) {
		// Reads QueryPermission from the activity's class, gathers the entries not yet granted and
		// requests them together with request code 1; it does nothing when the annotation is
		// absent or all are granted.
		try {
			if (targetAC != null && targetAC instanceof Activity) {
				QueryPermission annotation = targetAC.getClass().getAnnotation(QueryPermission.class);
				if (annotation != null) {
					String[] permissions = annotation.permission();
					ArrayList<String> requests = new ArrayList<>();
					for (String s : permissions) {
						int result = ContextCompat.checkSelfPermission(targetAC, s);
						if (result != PackageManager.PERMISSION_GRANTED) {
							requests.add(s);
						}
					}
					String[] permissionArr = new String[requests.size()];
					requests.toArray(permissionArr);
					// 判断集合
					if (permissionArr.length > 0) {
						ActivityCompat.requestPermissions(targetAC, permissionArr, 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 权限管理回调
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Shows one dialog for the first denied permission only; Cancel closes the screen and
		// Confirm recreates it, which asks again through onCreate.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean isDialogShow = false;
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				if (!isDialogShow) {
					android.support.v7.app.AlertDialog.Builder builder  = new android.support.v7.app.AlertDialog.Builder(this);
					android.support.v7.app.AlertDialog alert = builder.setMessage(String.format(getResources().getString(R.string.permission).toString(), permissions[i]))
							.setTitle(getResources().getString(R.string.notifyTitle))
							.setNegativeButton(getResources().getString(R.string.qx), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							recreate();
						}
					}).create();
					alert.show();
					isDialogShow = true;
				}
			}
		}
		// Reads the device id again in case READ_PHONE_STATE was just granted.
		readImei();
	}

	private void readImei() {
		// Without READ_PHONE_STATE, Datum's imei keeps its earlier value, which then prefixes
		// upload names.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			Datum.setImei(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		}
	}

	/** 注册广播1 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Passes the "sendMsg" extra to getResult while room 3 is active, then unregisters itself
		 * if code 1 is still queued; the handler's case 1 registers a replacement.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("sendMsg");
			str.trim();
			// In any other room the broadcast is ignored and the receiver stays registered.
			if (Datum.getRoom() == 3) {
				getResult(str);
				if (handler.hasMessages(1)) {
					QunChatActivity.this.unregisterReceiver(this);
				}
			}

		}
	}

	/** 注册广播2 */
	public class MyBroadcastReceiver1 extends BroadcastReceiver {

		/**
		 * Same pattern for "createQ": getResult1, then code 2.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("createQ");
			str.trim();
			if (Datum.getRoom() == 3) {
				getResult1(str);
				if (handler.hasMessages(2)) {
					QunChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	/** 注册广播3 */
	public class MyBroadcastReceiver2 extends BroadcastReceiver {

		/**
		 * Same pattern for "msg": getResult2, then code 3.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("msg");
			str.trim();
			if (Datum.getRoom() == 3) {
				getResult2(str);
				if (handler.hasMessages(3)) {
					QunChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	/** 注册广播4 */
	public class MyBroadcastReceiver3 extends BroadcastReceiver {

		/**
		 * Same pattern for "sys": getResult3, then code 4.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("sys");
			str.trim();

			if (Datum.getRoom() == 3) {
				getResult3(str);
				if (handler.hasMessages(4)) {
					QunChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	/** 注册广播5 */
	public class MyBroadcastReceiver4 extends BroadcastReceiver {

		/**
		 * Same pattern for "Hmsg": getResult4, then code 5.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Hmsg");
			str.trim();
			Log.e("case", "--------Q---0---");
			if (Datum.getRoom() == 3) {
				Log.e("case", "--------Q---1---");
				getResult4(str);
				if (handler.hasMessages(5)) {
					QunChatActivity.this.unregisterReceiver(this);
				}
			}
		}

	}

	/** 注册广播6 */
	public class MyBroadcastReceiver5 extends BroadcastReceiver {

		/**
		 * Same pattern for "Gmsg": getResult5, then code 6.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Gmsg");
			str.trim();

			if (Datum.getRoom() == 3) {
				getResult5(str);
				if (handler.hasMessages(6)) {
					QunChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	/** 注册广播7 */
	public class MyBroadcastReceiver6 extends BroadcastReceiver {

		/**
		 * Same pattern for "QList": getResult6, then code 7.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("QList");
			str.trim();

			if (Datum.getRoom() == 3) {
				getResult6(str);
				if (handler.hasMessages(7)) {
					QunChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	/** 注册广播8 */
	public class MyBroadcastReceiver7 extends BroadcastReceiver {

		/**
		 * Same pattern for "Amsg": getResult7, then code 8.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Amsg");
			str.trim();
			if (Datum.getRoom() == 3) {
				getResult7(str);
				if (handler.hasMessages(8)) {
					QunChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	/** 表情页切换事件 */
	class GuidePageChangeListener implements OnPageChangeListener {
		/**
		 * Moves the focus dot and fills grids two and three the first time each is shown, and
		 * again on every later visit, since initViewPager leaves them empty.
		 */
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
			// Page 0's grid was filled in initViewPager, so this case only moves the dots.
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
				// Fills the grid with the first 24 images, four rows of six.
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 4 * 6; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems.add(listItem);
				}
				SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems,
						R.layout.singleexpression, new String[] { "image" },
						new int[] { R.id.image });
				gView2.setAdapter(simpleAdapter);
				// 点表情表情在EditText上能显识对应的文字
				gView2.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A tap appends the expression's name with its first and last characters
						// removed, drawn as the image. A five-character name gives three
						// characters, and the span covers all of them.
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages1[arg2
										% expressionImages1.length]);
						ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
						// 编辑框设置数据
						SpannableString spannableString = new SpannableString(
								expressionImageNames1[arg2].substring(1,
										expressionImageNames1[arg2].length() - 1));
						// The span length is the name length minus 2, matching the trimmed text.
						spannableString.setSpan(imageSpan, 0,
								expressionImageNames1[arg2].length() - 2,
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
				for (int i = 0; i < 4 * 6; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems1.add(listItem);
				}
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(mCon,
						listItems1, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView3.setAdapter(simpleAdapter1);
				// 点表情表情在EditText上能显识对应的文字
				gView3.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages2[arg2
										% expressionImages2.length]);
						ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
						// 编辑框设置数据
						SpannableString spannableString = new SpannableString(
								expressionImageNames2[arg2].substring(1,
										expressionImageNames2[arg2].length() - 1));
						spannableString.setSpan(imageSpan, 0,
								expressionImageNames2[arg2].length() - 2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mEditTextContent.append(spannableString);
						System.out.println("edit的内容 = " + spannableString);
					}
				});
				break;
			}
		}
	}

	/** 初始化表情分页 */
	private void initViewPager() {
		// Builds the three expression grids and the pager. Only the first grid is filled here; the
		// other two are filled by GuidePageChangeListener when their page is selected.
		LayoutInflater inflater = LayoutInflater.from(this);
		// 生界面的GridView引用
		grids = new ArrayList<GridView>();
		// 24 items from expressionImages, with the same tap handling as the other pages.
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 4 * 6; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		// 生成适配器的Item 和动态数组对应的元素
		SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		// 添加Item到网格中
		gView1.setAdapter(simpleAdapter);
		// 点表情表情在EditText上能显识对应的文字
		gView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(getResources(),
						expressionImages[arg2 % expressionImages.length]);
				ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
				// 编辑框设置数据
				SpannableString spannableString = new SpannableString(
						expressionImageNames[arg2].substring(1,
								expressionImageNames[arg2].length() - 1));
				spannableString.setSpan(imageSpan, 0,
						expressionImageNames[arg2].length() - 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mEditTextContent.append(spannableString);
				System.out.println("edit的内容 = " + spannableString);
			}
		});
		grids.add(gView1);

		// 生第二的GridView引用
		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		// Grids two and three are inflated empty from their own layouts.
		grids.add(gView2);
		// 生第三的GridView引用
		gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
		grids.add(gView3);
		// 设置ViewPager适配器
		System.out.println("GridView的长度 = " + grids.size());
		// A pager adapter over the grids list: each page view is the grid itself, added on
		// instantiate and removed on destroy.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The object returned by instantiateItem is the view, so identity comparison is
				// enough.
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

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
}
