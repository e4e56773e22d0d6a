/*
 * Activity for a shared chat screen. It loads stored rows from the othermessage table in pages of
 * 15 and shows them in a pull-to-refresh list. It sends text with emoji spans, cropped photos,
 * picked files and held-button voice clips through the socketConn application object, then writes
 * each sent item to the local SQLite database. Seven broadcast receivers take JSON strings; a
 * matching getResult method parses each one, stores rows in per-kind tables and posts a code to
 * the static handler, which registers a replacement receiver and may raise a notification.
 * Cross-screen state goes through Datum's static setters, and Datum.setRoom(4) marks this screen
 * as the one that handles incoming broadcasts.
 */
package com.veltatec;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.FriendDao;
import cn.lorvolix.GroupMessageDao;
import cn.lorvolix.Herd;
import cn.lorvolix.HerdDao;
import cn.lorvolix.MessageDao;
import cn.lorvolix.OtherGroups;
import cn.lorvolix.OtherGroupsDao;
import cn.lorvolix.OtherMessage;
import cn.lorvolix.OtherMessageDao;
import cn.lorvolix.ZuMessageDao;

import com.alroria.adapter.OtherChatMsgViewAdapter;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runtime-retained list of permissions that initPermissions reads from the activity's class
 * through reflection, requesting whichever ones are not yet granted.
 */
@OtherChatActivity.QueryPermission(permission={Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE})

public class OtherChatActivity extends Activity implements OnClickListener {

	// Adapter over mDataArray; addData replaces it with a new instance on every pull-down, so keep
	// no reference to an old one.
	private OtherChatMsgViewAdapter mAdapter;
	// Static, so the handler built by the most recently created instance is the one every receiver
	// and getResult method posts to; codes 1 to 7 each re-register one receiver kind.
	public static  Handler handler;
	private ListView mListView;
	private Button mBtnSend;
	private Button mBtnBack;
	private EditText mEditTextContent;

	// Rows shown in the list, oldest first after the reverse in initData and addData; sent and
	// received entries are appended at the end and then selected.
	private List<OtherMessage> mDataArray = new ArrayList<OtherMessage>();

	private Context mCon;
	// 语音有关
	private Button btn_yuyin;

	private LinearLayout ll_yuyin;
	private LinearLayout ll_fasong;

	private ProgressBar bar;
	private Thread barThread;
	private MediaPlayer media;
	// Every receiver registered by this activity is kept here so onDestroy can unregister all of
	// them, including those already removed by themselves.
	private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private TextView mFriendName;
	// Own account id from the application object; used as the sender in outgoing JSON and inside
	// per-group table names such as q_<account>_<herd>.
	String account;

	private MessageDao messageDao;
	private ZuMessageDao zumessageDao;
	
	private HerdDao herdDao;

	private OtherGroupsDao othergroupsDao;
	OtherMessageDao othermessageDao;
	GroupMessageDao groupmessageDao;
	FriendDao friendDao;

	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;

	private cn.lorvolix.Message message;

	// Last page returned by getMsg; addData clears it and replaces it with a larger page.
	List<OtherMessage> list;


	int temp = 1;
	// Base name of the current recording, taken from TDate.getDate1 on touch down; send(String)
	// and addMessage split it on "_" and turn "-" in the time part into ":".
	String d = "";
	int unmsg;

	private GridView gView1;
	private GridView gView2;
	private GridView gView3;

	// Builds the three-page emoji pager; only the first grid gets its images and click handler
	// here, while the second and third are filled when GuidePageChangeListener sees page 1 or 2
	// selected.
	private void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(OtherChatActivity.this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Reads exactly the first 24 entries, so expressionImages must hold at least 24 images or
		// the loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 24; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The image is picked with a modulo of the array length, but the name is indexed
				// directly, so expressionImageNames must be at least as long as the grid.
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(getResources(),
						expressionImages[arg2 % expressionImages.length]);
				ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
				// Drops the first and last character of the emoji name and covers the remaining
				// length-2 characters with the image span; a six-character name gives four
				// characters, spanned from 0 to 4.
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

		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		grids.add(gView2);
		
		gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
		grids.add(gView3);
		
		
		System.out.println("GridView的长度 = " + grids.size());
		// Pages are the prebuilt GridViews themselves, so instantiateItem returns the grid and
		// isViewFromObject can compare by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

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

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);

		// The listener updates the page dots and lazily fills grids two and three.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private Dialog dialog;
	private ImageButton dialog_image;
	private MyRecorder recorder;
	// With MAX_TIME at 0, ImageThread never takes its time-limit branch and a recording lasts
	// until the button is released.
	private static int MAX_TIME = 0;// // 最长录制时间，单位：秒，0为无时间限制
	// A release with recordTime below this value is rejected with showWarnToast and nothing is
	// sent.
	private static int MIN_TIME = 1;// 最短录制时间，单位：秒，0为无时间限制，建议设为1
	private static int RECORD_NO = 0; // 不在录音
	private static int RECORD_ING = 1; // 正在录音
	private static int RECORD_ED = 2; // 完成录音
	// Static recording state shared by the touch listener and ImageThread: ING on touch down, ED
	// on release, back to NO when the clip is too short.
	private static int RECORD_STATE = 0; // 录音的状态
	// Grows by 0.2 for each 200 ms tick of ImageThread, so a hold of five ticks gives about 1.0
	// second.
	private static float recordTime = 0.0f; // 录音的时间
	// Latest amplitude sampled from the recorder; setDialogImage maps it to one of five level
	// images, and it is zeroed when recording stops.
	private static double voiceValue = 0.0; // 麦克风获取的音量值
	String str;
	// Root of external storage; SavePicInLocal writes its copy of the cropped picture here.
	private static File PHOTO_DIR = Environment.getExternalStorageDirectory();

	private ViewPager viewPager;
	private ArrayList<GridView> grids;
	// Parallel arrays per emoji page: names[i] is the text inserted for images[i], one pair for
	// each of the three grids.
	private String[] expressionImageNames;
	private int[] expressionImages;
	private String[] expressionImageNames1;
	private int[] expressionImages1;
	private String[] expressionImageNames2;
	private int[] expressionImages2;
	//表情部分
	private LinearLayout layout_point;
	private View view;
	ImageButton faceBtn = null;
	// 表情切换的各种按钮
	private ImageButton biaoqingBtn;// 表情按钮
	private ImageButton biaoqingfocuseBtn;// 表情选中的按钮
	private ImageButton voiceBtn;// 语音输入按钮
	private ImageButton keyboardBtn;// 键盘输入按钮
	// Row of page-indicator dots for the emoji pager, shown and hidden together with viewPager.
	private LinearLayout page_select;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	// Pager inside the plus panel; its pages are rebuilt by Init_functionViewPager each time the
	// plus button is pressed.
	private ViewPager vp_face;

	socketConn appUtil;
	String contString;
	private SharedPreferences preferences;

	public String da;
	Vibrator vibrator;

	// Order matters: the database and DAOs must exist before initData calls getMsg, and the emoji
	// arrays and mCon must be set before initViewPager builds its SimpleAdapter.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.group_chat);// 加载布局
		// Static reference to the latest instance, reachable by other code through
		// otherchatActivity.
		otherchatActivity = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Multi-process preferences; getResult3 writes the cxhq flag here for some system message
		// types.
		preferences = getSharedPreferences("zhygtext", MODE_MULTI_PROCESS);
		// 获取震动服务
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		appUtil = (socketConn) getApplication();// 要先获得Application
		account = appUtil.getAccount();
		// Receivers act only while the room is 4; the back button and back key reset it to 0.
		Datum.setRoom(4);
		ExitApplication.getInstance().addActivity(this);
		// 安全性保护请求权限
		initPermissions(this);


		// Opens zhyg.db once; the DAOs and all raw SQL in this class share the same db handle.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"zhyg.db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();

		messageDao = daoSession.getMessageDao();
		zumessageDao = daoSession.getZuMessageDao();
		friendDao = daoSession.getFriendDao();
		othergroupsDao = daoSession.getOtherGroupsDao();
		othermessageDao = daoSession.getOtherMessageDao();
		groupmessageDao = daoSession.getGroupMessageDao();
		herdDao=daoSession.getHerdDao();
		// 广播注册方法
		RegisterReceiver();
		upRegister();
		initView();// 初始化界面
		initData();// 初始化要显示的数据
		onFinishInflate();
		mCon = this;
		
		ll_fasong = (LinearLayout) findViewById(R.id.ll_zfasong);
		ll_yuyin = (LinearLayout) findViewById(R.id.ll_zyuyin);
		page_select = (LinearLayout) findViewById(R.id.page_zselect);
		page0 = (ImageView) findViewById(R.id.page0_zselect);
		page1 = (ImageView) findViewById(R.id.page1_zselect);
		page2 = (ImageView) findViewById(R.id.page2_zselect);
		btn_yuyin = (Button) findViewById(R.id.btn_zyuyin);
		mListView = (ListView) findViewById(R.id.mlistview);
		// Emoji arrays must be loaded before initViewPager, which reads them to build the first
		// grid.
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;

		expressionImages1 = Expressions.expressionImgs1;
		expressionImageNames1= Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImageNames2= Expressions.expressionImgNames2;
		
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
		
		initViewPager();

		// 语音输入
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			Datum.setImei(((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
					.getDeviceId());
		}
		
		// Press-and-hold recording: down starts MyRecorder and the amplitude thread, up stops it
		// and either rejects or zips and sends the clip; returning false lets the button keep its
		// default touch handling.
		btn_yuyin.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without RECORD_AUDIO permission, an alert is built only while ad is null, so
				// repeated touches do not stack dialogs; its button clears ad again.
				if(Utils.checkPermission(Manifest.permission.RECORD_AUDIO, OtherChatActivity.this)) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Ignores a second down while already recording, so only one recorder and
						// one ImageThread run at a time.
						if (RECORD_STATE != RECORD_ING) {
							d = TDate.getDate1();
							recorder = new MyRecorder(d);
							RECORD_STATE = RECORD_ING;
							showVoiceDialog();
							recorder.start();

							myThread();
						}
						break;
					case MotionEvent.ACTION_UP:
						// Acts only on a recording in progress, so an up without a matching down
						// does nothing.
						if (RECORD_STATE == RECORD_ING) {
							RECORD_STATE = RECORD_ED;
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							recorder.stop();
							voiceValue = 0.0;
							// Short clip path, for example a release after three ticks with
							// recordTime near 0.6: warn, reset the label and return the state to
							// NO without sending.
							if (recordTime < MIN_TIME) {
								showWarnToast();
								btn_yuyin.setText(getResources().getString(R.string.azly));
								RECORD_STATE = RECORD_NO;
							} else {
								btn_yuyin.setText(getResources().getString(R.string.azly));

								MediaPlayer player = new MediaPlayer();

								File file = new File(Environment
										.getExternalStorageDirectory(),
										"cloudchat/myvoice/" + d + ".amr");
								try {
									// The .amr recording is zipped beside itself in sel_voice;
									// only a zip larger than 0 KB is sent, and an empty one shows
									// the lyqx message instead.
									ZipUtil.zip(sel_voice + d + ".amr", sel_voice + d + ".zip");
									double size = FileSizeUtil.getFileOrFilesSize(sel_voice + d + ".zip", FileSizeUtil.SIZETYPE_KB);
									if (size>0) {
										send(d);
									} else {
										Utils.showMsg(OtherChatActivity.this, getResources().getString(R.string.lyqx));
									}

								} catch (IOException e1) {
									e1.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
								try {

									player.setDataSource(file.getAbsolutePath());
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
								player.release();

							}

						}
						break;
					}
				} else if(ad == null){
					ad = new AlertDialog(OtherChatActivity.this);
					ad.setMessage(getResources().getString(R.string.lyqx));
					ad.setPositiveButton(getResources().getString(R.string.qd), new OnClickListener() {
						@Override
						public void onClick(View v) {
							ad.dismiss();
							ad = null;
						}
					});
				}
				return false;
			}
		});
	}// End of onCreate

	// Looks up the send, back and plus buttons and the face panel views, hides right_btn and sets
	// the title from resources.
	public void initView() {
		// 主要是获取按钮，注册事件
		right_btn = (ImageButton) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.mlistview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		vp_face= (ViewPager) findViewById(R.id.vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		view= findViewById(R.id.ll_facechoose);
		chatting_plus_btn = (ImageButton) findViewById(R.id.chatting_plus_btn);
		chatting_plus_btn.setOnClickListener(this);

		// 获取联系人名字然后放进title里
		mFriendName = (TextView) findViewById(R.id.chat_name);
		mFriendName.setText(getResources().getString(R.string.allp));

		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		// name takes whatever text the title holds after it is set above.
		name = mFriendName.getText().toString();
	}

	String name = "";

	// First load shows up to 15 rows: getMsg(1) returns them newest first and the reverse puts the
	// oldest at the top.
	public void initData() {
		list = getMsg(1);
		if (list.size()>0) {
			Iterator<OtherMessage> it = list.iterator();
			while (it.hasNext()) {
				OtherMessage otherMessage = it
						.next();
				
				// Rows whose sender came back empty are shown as the own account.
				if (otherMessage.getFromUser().equals("")) {
					otherMessage.setFromUser(account);
				}
				mDataArray.add(otherMessage);
			}
			Collections.reverse(mDataArray);
		
		}
		
		mAdapter = new OtherChatMsgViewAdapter(OtherChatActivity.this, mDataArray);
		listViewHeadView = getLayoutInflater().inflate(
				R.layout.chatting_list_header, null);
		// The header is added before setAdapter, as older ListView versions require, and it
		// occupies list position 0.
		mListView.addHeaderView(listViewHeadView);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mAdapter.getCount() - 1);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		mListView.setOnTouchListener(mOnTouchListener);
		// The earlier setSelection runs before layout, so selection of the last row is posted
		// again to run after the list has measured its items.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setSelection(mListView.getCount());
			}
		});

		registerForContextMenu(mListView);

		// 添加下拉刷新动作
		mmPullDownView = (MMPullDownView) findViewById(R.id.gchatting_pull_down_view);
		mmPullDownView.setTopViewInitialize(true);
		mmPullDownView.setIsCloseTopAllowRefersh(false);
		mmPullDownView.setHasbottomViewWithoutscroll(false);
		mmPullDownView
				.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
		mmPullDownView.setOnListViewTopListener(mOnListViewTopListener);
		mmPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);
	}

	// Reloads a bigger page from scratch instead of appending: the first pull raises refreshTime
	// to 1 and calls getMsg(2) for up to 30 rows, and the return is the growth, such as 30 minus
	// 15 = 15, or 0 once history runs out.
	public int addData() {
		refreshTime = refreshTime + 1;
		int oldCount = mDataArray.size();
		list.clear();
		// mDataArray is the list the old adapter points to, so it is cleared before a new adapter
		// is built over it.
		mDataArray.clear();
		
		list = getMsg(refreshTime+1);
		if (list.size()>0) {
			Iterator<OtherMessage> it = list.iterator();
			while (it.hasNext()) {
				OtherMessage otherMessage = it
						.next();
				
				if (otherMessage.getFromUser().equals("")) {
					otherMessage.setFromUser(account);
				}
				mDataArray.add(otherMessage);
			}
			Collections.reverse(mDataArray);
		}
		mAdapter = new OtherChatMsgViewAdapter(OtherChatActivity.this, mDataArray);

		// Adds the header again only if the list lost it, so repeated pulls keep a single header.
		if (mListView.getHeaderViewsCount() == 0) {
			listViewHeadView = getLayoutInflater().inflate(
					R.layout.chatting_list_header, null);
			mListView.addHeaderView(listViewHeadView);
		}
		mListView.setAdapter(mAdapter);

		return mDataArray.size() - oldCount;
	}
	
	
	// Despite the View-style name, it is called from onCreate and builds one page of four
	// plus-panel entries whose position (0 to 3) drives functionOnItemClickListener.
	protected void onFinishInflate() {

		function_list = new ArrayList<List<MessagePlusEndity>>();
		List<MessagePlusEndity> list = new ArrayList<MessagePlusEndity>();
		int icons[] = new int[] { R.drawable.chat_tool_photo,
				R.drawable.chat_tool_send_file, R.drawable.chat_tool_camera,
				R.drawable.qiangzhi };
		String names[] = new String[] { getResources().getString(R.string.tp),getResources().getString(R.string.wj),
				getResources().getString(R.string.pz), getResources().getString(R.string.qz) };
		for (int i = 0; i < icons.length; i++) {
			MessagePlusEndity item = new MessagePlusEndity();
			item.icon = icons[i];
			item.name = names[i];
			item.position = i;
			list.add(item);
		}
		function_list.add(list);
	}
	
	// The plus pager has a blank page at each end; it starts on page 1 and current is the
	// function_list index, which is the page number minus 1.
	private void Init_functionData() {

		vp_face.setAdapter(new FacePagerAdapter(pageViews));
		vp_face.setCurrentItem(1);
		current = 0;

		vp_face.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				current = arg0 - 1;

				draw_Point(arg0);

				// Bounces off the blank edge pages: with three pages (blank, grid, blank), landing
				// on 0 or 2 jumps back to 1, which fires this callback again for page 1.
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						vp_face.setCurrentItem(arg0 + 1);// 第二屏 会再次实现该回调方法实现跳转.
						pointViews.get(1).setBackgroundResource(
								R.drawable.d1);
					} else {
						vp_face.setCurrentItem(arg0 - 1);// 倒数第二屏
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
	
	// Marks the dot at index as selected and every other dot from 1 upward as normal; dot 0 is
	// never changed because it is hidden.
	public void draw_Point(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				this.pointViews.get(i).setBackgroundResource(
						R.drawable.d2);
			} else {
				this.pointViews.get(i).setBackgroundResource(
						R.drawable.d1);
			}
		}
	}

	// One 8 by 8 dot per page with 10 px side margins; the dots for the two blank edge pages are
	// hidden and dot 1 starts selected.
	public void Init_Point() {

		pointViews = new ArrayList<ImageView>();
		layout_point.removeAllViews();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(mCon);
			imageView.setBackgroundResource(R.drawable.d1);
			LayoutParams layoutParams = new LayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
	
	
	// Builds the page list as a blank view, one 4-column grid per entry of function_list, then a
	// second blank view; it runs on every plus press, discarding earlier pages.
	public void Init_functionViewPager() {
		View convertView;
		pageViews = new ArrayList<View>();
		convertView = new View(mCon);
		convertView.setBackgroundColor(OtherChatActivity.this.getResources().getColor(
				R.color.touming));
		pageViews.add(convertView);

		functionAdapter_list = new ArrayList<MessagePlusAdapter>();

		for (int i = 0; i < function_list.size(); i++) {
			GridView grid = new GridView(mCon);
			MessagePlusAdapter adapter = new MessagePlusAdapter(
					mCon, function_list.get(i));
			grid.setAdapter(adapter);
			functionAdapter_list.add(adapter);
			grid.setOnItemClickListener(functionOnItemClickListener);
			grid.setNumColumns(4);
			grid.setBackgroundColor(OtherChatActivity.this.getResources().getColor(
					R.color.touming));
			grid.setHorizontalSpacing(1);
			grid.setVerticalSpacing(1);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setCacheColorHint(0);

			grid.setPadding(5, 0, 5, 0);
			grid.setSelector(new ColorDrawable(getResources().getColor(
					R.color.touming)));
			grid.setLayoutParams(new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			grid.setGravity(Gravity.CENTER);
			pageViews.add(grid);
		}
		View lastView = new View(mCon);
		convertView.setBackgroundColor(OtherChatActivity.this.getResources().getColor(
				R.color.touming));
		pageViews.add(lastView);
	}

	
	// Plus-panel clicks go to mFunctionClickListener when one is set; otherwise position 0 opens
	// the gallery, 1 opens FileManager with request 1000, 2 opens the camera and 3 toggles bl_qz.
	AdapterView.OnItemClickListener functionOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			MessagePlusEndity item = function_list.get(current).get(arg2);
			if (mFunctionClickListener != null) {
				mFunctionClickListener.onClick(item);
			} else {
				if (arg2 == 0) {
					photo();
				} else if (arg2 == 1) {
					Intent in = new Intent();
					in.setClass(OtherChatActivity.this, FileManager.class);
					// FileManager answers with result code 1001, which onActivityResult turns into
					// sendFile.
					startActivityForResult(in, 1000);
				} else if (arg2 == 2) {
					camera();
				} else if (arg2 == 3) {
					view.setVisibility(View.GONE);
					// Every send method ends with tcqz, so bl_qz, once turned on here, applies to
					// the next sent message only.
					if (bl_qz) {
						tcqz();
						Utils.showMsg(OtherChatActivity.this,
								getResources().getString(R.string.tcqz));
					} else {
						bl_qz = true;
						Utils.showMsg(OtherChatActivity.this,
								getResources().getString(R.string.jrqz));
					}
				}
			}
		}
	};
	
	
	
	// After a load that grew the list, selecting position count+1 keeps the previously first row
	// in view, the +1 skipping the header: 15 new rows put row 16 at the top.
	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

		@Override
		public void refreshData() {
			// Clicks stay off until the bottom listener runs again and turns them back on.
			mListView.setClickable(false);
			int onLoadDataCount = addData();
			if (onLoadDataCount > 0) {
				mAdapter.notifyDataSetChanged();
				mListView.setSelectionFromTop(onLoadDataCount + 1, listViewHeadView.getHeight() + mmPullDownView.getTopViewHeight());
			} else {
				mListView.setSelectionFromTop(1, mmPullDownView.getTopViewHeight());
			}
		}
	};

	// Reports the top when the child at the first visible position's index exists and starts at y
	// = 0; at position 0 that child is the header.
	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

		@Override
		public boolean getIsListViewToTop() {

			View topListView = mListView.getChildAt(mListView.getFirstVisiblePosition());
			if (topListView != null && topListView.getTop() == 0) {
				return true;
			}
			return false;
		}
	};

	// Bottom means the last child ends within the list height and the last visible position is the
	// adapter's last index; any exception, such as no children yet, is logged and reported as
	// false.
	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {

		@Override
		public boolean getIsListViewToBottom() {
			boolean bl = false;
			try {
				if (mListView.getChildAt(mListView.getChildCount() - 1).getBottom() <= mListView.getHeight() && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1) {
					bl = true;
				} else {
					bl = false;
				}
				mListView.setClickable(true);
			} catch (Exception e) {
				Log.e(TAG, "--" + e.toString() + "--");

			}
			return bl;
		}
	};

	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops with the top view flush at 0, the pull-down view begins its top
			// scroll.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				View topView = mListView.getChildAt(mListView.getFirstVisiblePosition());
					if (topView != null && topView.getTop() == 0)
							mmPullDownView.startTopScroll();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mmPullDownView != null) {
				// Closing the top is allowed to refresh only once the list holds at least
				// dataCount (40) items; a first page of 15 rows plus the header gives 16, so it
				// stays off.
				if(mListView.getCount() < dataCount){
					mmPullDownView.setIsCloseTopAllowRefersh(false);
				}else{
					mmPullDownView.setIsCloseTopAllowRefersh(true);
				}
			}
		}
	};

	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	// Each case sets the full visibility of the face, emoji, voice and text panels, so only one
	// input mode shows at a time.
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Datum.setRoom(0);
			finish();
			// Datum's room is reset before finish, so broadcasts that arrive after this are
			// ignored by this screen's receivers.
			Datum.setFrid("");
			break;
		case R.id.chatting_voice_btn:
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
		case R.id.chatting_keyboard_btn:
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
		case R.id.chatting_biaoqing_btn:
			view.setVisibility(View.GONE);
			biaoqingBtn.setVisibility(View.GONE);
			biaoqingfocuseBtn.setVisibility(View.VISIBLE);

			viewPager.setVisibility(View.VISIBLE);
			page_select.setVisibility(View.VISIBLE);

			break;
		case R.id.chatting_biaoqing_focuse_btn:
			view.setVisibility(View.GONE);
			biaoqingBtn.setVisibility(View.VISIBLE);
			biaoqingfocuseBtn.setVisibility(View.GONE);

			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);

			break;
		case R.id.chatting_plus_btn:

			biaoqingBtn.setVisibility(View.VISIBLE);
			biaoqingfocuseBtn.setVisibility(View.GONE);

			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
			// 在此添加更多按钮
			Init_functionViewPager();
			Init_Point();
			Init_functionData();

			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}

			break;
		case R.id.btn_send:
			send();
			break;
		}
	}


	// Sends text only when it is not all whitespace; empty or blank input shows srbhf and still
	// clears bl_qz through tcqz.
	private void send() {
		contString = mEditTextContent.getText().toString();
		String t = TDate.getDate();
		if (contString.length() > 0 && !contString.matches("\\s*")) {
			OtherMessage entity = new OtherMessage();
			entity.setFromUser("me");
			entity.setImg(R.drawable.f9);
			entity.setDate(t);
			entity.setMessage(contString);
			entity.setIsComMeg(0);

			String type = "";
			if (bl_qz) {
				type = typeqzwz;
			} else {
				type = typewz;
			}
			entity.setIsMsgtype_img("");
			entity.setMsgtype(type);

			// JSON is built by concatenation; only the message is escaped with JSONObject.quote,
			// while account and type go in unescaped, toA holds the literal "toA", and
			// Datum.getEnd() is appended after the closing brace.
			String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account
					+ "\",\"toA\":[\"" + "toA" + "\"],\"msg\":" + JSONObject.quote(contString)
					+ ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\""
					+ type + "\"" + ",\"uri\":\"\"}" + Datum.getEnd();
			// send_type must be set before addMessage4, which reads it; the row is stored before
			// sending, so it is kept even when Utils.send throws.
			setSend_type(type);
			addMessage4();
			try {
				Utils.send(appUtil, sendMsgs);

				mEditTextContent.setText("");
				mDataArray.add(entity);
				mAdapter.notifyDataSetChanged();
				
				mListView.setSelection(mDataArray.size() - 1);
			} catch (Exception e) {
				OtherMessage entity1 = new OtherMessage();
				entity1.setDate(TDate.getDate());
				entity1.setMessage(getResources().getString(R.string.fssb));
				entity1.setIsComMeg(0);
				mDataArray.add(entity1);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mDataArray.size() - 1);
			}
		} else {
			Utils.showMsg(this, getResources().getString(R.string.srbhf));
		}
		tcqz();
	}
	
	// Sends the cropped photo named by str_img; the uri is <imei>_<account> plus the img or qz_img
	// infix plus str_img.jpg, so startPhotoZoom must have run first.
	private void sendImg() {
		contString = mEditTextContent.getText().toString();
		String type = "";
		String uri = "";

		if (bl_qz) {
			type = typeqzimg;
			Datum.setFile_type("img2");
			uri = Datum.getImei() + "_" + account + qz_img + getStr_img()+ ".jpg";
		} else {
			type = typeimg;
			Datum.setFile_type("img");
			uri = Datum.getImei() + "_" + account + img + getStr_img()+ ".jpg";
		}
		String t = TDate.getDate();
		OtherMessage entity = new OtherMessage();
		entity.setFromUser("me");
		entity.setImg(R.drawable.f9);
		entity.setDate(t);
		entity.setMessage(contString);
		entity.setIsComMeg(0);

		entity.setIsMsgtype_img(uri);
		entity.setMsgtype(type);
		setSend_img(uri);
		setSend_type(type);

		String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\""
				+ ",\"toA\":[\"" + "toA" + "\"]" + ",\"msg\":" + JSONObject.quote(contString)
				+ ",\"time\":\"" + TDate.getDate(t) + "\""
				+ ",\"type\":\"" + type + "\"" + ",\"uri\":\"" + uri + "\"}"
				+ Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
			// Unlike text, the row is stored only after Utils.send returns without throwing.
			addMessage4();
			mDataArray.add(entity);
			mEditTextContent.setText("");
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);

			// The upload target, tag and local file path are placed in Datum before
			// PhotoUpload.sendByte is called.
			Datum.setActionUrl(actionUrl_img);
			Datum.setTfile("o_a");
			Datum.setUploadFile_ulf(sel_img + getStr_img()+ ".jpg");
			PhotoUpload pul = new PhotoUpload();
			pul.sendByte();
		} catch (Exception e) {
			OtherMessage entity1 = new OtherMessage();
			entity1.setDate(TDate.getDate());
			entity1.setMessage(getResources().getString(R.string.fssb));
			entity1.setIsComMeg(0);
			mDataArray.add(entity1);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
		}
		tcqz();
	}
	
	// Sends the file whose name Datum holds; the list entry's image field points at the file's
	// folder with the _file_ marker, while the uri uses the file or qz_file infix.
	private void sendFile() {
		contString = Datum.getFilename();
		String type = "";
		String uri = "";
		if (bl_qz) {
			type = typeqzfile;
			Datum.setFile_type("file2");
			uri = Datum.getImei() + "_" + account + qz_file + Datum.getFilename();
		} else {
			type = typefile;
			Datum.setFile_type("file");
			uri = Datum.getImei() + "_" + account + file + Datum.getFilename();
		}
		String t = TDate.getDate();
		OtherMessage entity = new OtherMessage();
		entity.setFromUser("me");
		entity.setImg(R.drawable.f9);
		entity.setDate(t);
		entity.setMessage(contString);
		entity.setIsComMeg(0);
		entity.setIsMsgtype_img(Datum.getFile_add() + "/" + "_file_");
		entity.setMsgtype(type);
		setSend_img(Datum.getFile_add() + "/" + "_file_");
		setSend_type(type);
		String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\""
				+ ",\"toA\":[\"" + "toA" + "\"]" + ",\"msg\":" + JSONObject.quote(contString)
				+ ",\"time\":\"" + TDate.getDate(t) + "\""
				+ ",\"type\":\"" + type + "\"" + ",\"uri\":\"" + uri + "\"}"
				+ Datum.getEnd();
		try {
			Utils.send(appUtil, sendMsgs);
			addMessage4();
			mDataArray.add(entity);
			mEditTextContent.setText("");
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
			Datum.setActionUrl(actionUrl_file);
			Datum.setTfile("a");
			// Uploads the full local path: Datum's folder, a slash and the file name.
			Datum.setUploadFile_ulf(Datum.getFile_add() + "/"
					+ Datum.getFilename());
			PhotoUpload pul = new PhotoUpload();
			pul.sendByte();
		} catch (Exception e) {
			OtherMessage entity1 = new OtherMessage();
			entity1.setDate(TDate.getDate());
			entity1.setMessage(getResources().getString(R.string.fssb));
			entity1.setIsComMeg(0);
			mDataArray.add(entity1);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
		}

		tcqz();
	}
	

	// The recording name must contain "_": with d = "D_12-05-09", dd becomes "D 12:05:09"; a name
	// without "_" throws ArrayIndexOutOfBoundsException at ds[1].
	private void send(String d) {
		String[] ds = d.split("_");
		String ti = ds[1];
		String dd = ds[0] + " " + ti.replace("-", ":");
		String type = "";
		String uri = "";
		if (bl_qz) {
			type = typeqzvoice;
			Datum.setFile_type("voice2");
			uri = Datum.getImei() + "_" + account + qz_voice + d+".zip";
		} else {
			type = typevoice;
			Datum.setFile_type("voice");
			uri = Datum.getImei() + "_" + account + voice + d+".zip";
		}
		OtherMessage entity = new OtherMessage();
		entity.setFromUser("me");
		entity.setImg(R.drawable.f9);
		entity.setDate(dd);
		entity.setMessage(getResources().getString(R.string.yyxx));
		entity.setIsComMeg(0);
		entity.setIsMsgtype_img(uri);
		entity.setMsgtype(type);

		// The msg field carries the zip name d.zip unescaped, and the uri adds the voice or
		// qz_voice infix.
		String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\""
				+ ",\"toA\":[\"" + "toA" + "\"]" + ",\"msg\":\"" + d+".zip"
				+ "\"" + ",\"time\":\"" + TDate.getDate(dd) + "\""
				+ ",\"type\":\"" + type + "\"" + ",\"uri\":\"" + uri + "\"}"
				+ Datum.getEnd();
		// The voice row is saved before sending, so it is stored even if Utils.send throws.
		addMessage(d,type,uri);
		try {

			Utils.send(appUtil, sendMsgs);

			mDataArray.add(entity);
			mEditTextContent.setText("");
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);

			Datum.setActionUrl(actionUrl_voice);
			Datum.setTfile("o_a");
			Datum.setUploadFile_ulf(sel_voice + d + ".zip");
			PhotoUpload pul = new PhotoUpload();
			pul.sendByte();
		} catch (Exception e) {
			OtherMessage entity1 = new OtherMessage();
			entity1.setDate(TDate.getDate());
			entity1.setMessage(getResources().getString(R.string.fssb));
			entity1.setIsComMeg(0);
			mDataArray.add(entity1);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mDataArray.size() - 1);
		}
		tcqz();

	}
	

	// Registers one receiver per action, each accepting broadcasts only from senders holding the
	// app's C2D_MESSAGE permission, and records each in receivers for onDestroy.
	public void RegisterReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zhyg.client.sendMsg");
		MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
		this.registerReceiver(myBroadcastReceiver, intentFilter, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
		receivers.add(myBroadcastReceiver);

		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.zhyg.client.createQ");
		MyBroadcastReceiver1 myBroadcastReceiver1 = new MyBroadcastReceiver1();
		this.registerReceiver(myBroadcastReceiver1, intentFilter1, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
		receivers.add(myBroadcastReceiver1);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.zhyg.client.msg");
		MyBroadcastReceiver2 myBroadcastReceiver2 = new MyBroadcastReceiver2();
		this.registerReceiver(myBroadcastReceiver2, intentFilter2, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
		receivers.add(myBroadcastReceiver2);

		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction("com.zhyg.client.sys");
		MyBroadcastReceiver3 myBroadcastReceiver3 = new MyBroadcastReceiver3();
		this.registerReceiver(myBroadcastReceiver3, intentFilter3, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
		receivers.add(myBroadcastReceiver3);

		IntentFilter intentFilter4 = new IntentFilter();
		intentFilter4.addAction("com.zhyg.client.Hmsg");
		MyBroadcastReceiver4 myBroadcastReceiver4 = new MyBroadcastReceiver4();
		this.registerReceiver(myBroadcastReceiver4, intentFilter4, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
		receivers.add(myBroadcastReceiver4);

		IntentFilter intentFilter5 = new IntentFilter();
		intentFilter5.addAction("com.zhyg.client.Gmsg");
		MyBroadcastReceiver5 myBroadcastReceiver5 = new MyBroadcastReceiver5();
		this.registerReceiver(myBroadcastReceiver5, intentFilter5, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
		receivers.add(myBroadcastReceiver5);

		IntentFilter intentFilter6 = new IntentFilter();
		intentFilter6.addAction("com.zhyg.client.Amsg");
		MyBroadcastReceiver6 myBroadcastReceiver6 = new MyBroadcastReceiver6();
		this.registerReceiver(myBroadcastReceiver6, intentFilter6, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
		receivers.add(myBroadcastReceiver6);
	}

	// Codes 1 to 7 each register a fresh receiver of the matching kind after the previous one
	// unregistered itself; codes 3 to 7 also show a notification while bl_show is true, which
	// holds from onStop to the next onResume.
	public void upRegister() {
		handler = new Handler() {
			// 要做的事情
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("com.zhyg.client.sendMsg");
					MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
					OtherChatActivity.this.registerReceiver(myBroadcastReceiver, intentFilter, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
					receivers.add(myBroadcastReceiver);

					break;
				case 2:
					IntentFilter intentFilter1 = new IntentFilter();
					intentFilter1.addAction("com.zhyg.client.createQ");
					MyBroadcastReceiver1 myBroadcastReceiver1 = new MyBroadcastReceiver1();
					OtherChatActivity.this.registerReceiver(myBroadcastReceiver1,
							intentFilter1, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
					receivers.add(myBroadcastReceiver1);

					break;
				case 3:
					if (bl_show) {
						Notifications.showNotifications(OtherChatActivity.this, Datum.getMess(),
								selectFromU(Datum.getUser()), TDate
										.getDate(Datum.getTimes()) + "", 2,
								account, getIntent(), Datum.getMess_img(),
								Datum.getUser());
					}
					IntentFilter intentFilter2 = new IntentFilter();
					intentFilter2.addAction("com.zhyg.client.msg");
					MyBroadcastReceiver2 myBroadcastReceiver2 = new MyBroadcastReceiver2();
					OtherChatActivity.this.registerReceiver(myBroadcastReceiver2,
							intentFilter2, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
					receivers.add(myBroadcastReceiver2);

					break;
				case 4:
					if (bl_show) {
						Notifications.showNotifications(OtherChatActivity.this, Datum.getMess(),
								getResources().getString(R.string.xtxx), TDate.getDate(Datum
										.getTimes()) + "", 1,
								account, getIntent(), Datum.getMess_img(),
								"11111111");
					}
					IntentFilter intentFilter3 = new IntentFilter();
					intentFilter3.addAction("com.zhyg.client.sys");
					MyBroadcastReceiver3 myBroadcastReceiver3 = new MyBroadcastReceiver3();
					OtherChatActivity.this.registerReceiver(myBroadcastReceiver3,
							intentFilter3, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
					receivers.add(myBroadcastReceiver3);

					break;
				case 5:
					if (bl_show) {
						Notifications.showNotifications(OtherChatActivity.this, Datum.getMess(),
								Datum.getMsg_toHerd_response(), TDate
										.getDate(Datum.getTimes()) + "", 3,
								account, getIntent(), Datum.getMess_img(),
								"----有问题-------------");
					}
					IntentFilter intentFilter4 = new IntentFilter();
					intentFilter4.addAction("com.zhyg.client.Hmsg");
					MyBroadcastReceiver4 myBroadcastReceiver4 = new MyBroadcastReceiver4();
					OtherChatActivity.this.registerReceiver(myBroadcastReceiver4,
							intentFilter4, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
					receivers.add(myBroadcastReceiver4);

					break;
				case 6:
					if (bl_show) {
						Notifications.showNotifications(OtherChatActivity.this, Datum.getMess(),
								Datum.getMsg_toG_response(), TDate
										.getDate(Datum.getTimes()) + "", 4,
								account, getIntent(), Datum.getMess_img(),
								Datum.getGrouptablename());
					}
					IntentFilter intentFilter5 = new IntentFilter();
					intentFilter5.addAction("com.zhyg.client.Gmsg");
					MyBroadcastReceiver5 myBroadcastReceiver5 = new MyBroadcastReceiver5();
					OtherChatActivity.this.registerReceiver(myBroadcastReceiver5,
							intentFilter5, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
					receivers.add(myBroadcastReceiver5);

					break;
				case 7:
					if (bl_show) {
						Notifications.showNotifications(OtherChatActivity.this, Datum.getMess(),
								getResources().getString(R.string.allp), TDate
										.getDate(Datum.getTimes()) + "", 5,
								account, getIntent(), Datum.getMess_img(), "");
					}
					IntentFilter intentFilter6 = new IntentFilter();
					intentFilter6.addAction("com.zhyg.client.Amsg");
					MyBroadcastReceiver6 myBroadcastReceiver6 = new MyBroadcastReceiver6();
					OtherChatActivity.this.registerReceiver(myBroadcastReceiver6,
							intentFilter6, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
					receivers.add(myBroadcastReceiver6);

					break;
				}
			}
		};
	}

	// Handles sendMsg broadcasts only while Datum's room is 4.
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("sendMsg");
			str.trim();
			if (Datum.getRoom() == 4) {
				getResult(str);
				// getResult posts code 1 on this same main thread, so the message is still queued
				// here and the receiver removes itself; the handler then registers a replacement.
				// If parsing failed, nothing was posted and this receiver stays.
				if (handler.hasMessages(1)) {
					OtherChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	public class MyBroadcastReceiver1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("createQ");
			str.trim();
			if (Datum.getRoom() == 4) {
				getResult1(str);
				if (handler.hasMessages(2)) {
					OtherChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	public class MyBroadcastReceiver2 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("msg");
			str.trim();
			if (Datum.getRoom() == 4) {
				getResult2(str);
				// Unlike the other receivers, this one always removes itself; on bad JSON,
				// getResult2 has already registered a replacement, and otherwise the queued code 3
				// registers one.
				OtherChatActivity.this.unregisterReceiver(this);
			}
		}
	}

	public class MyBroadcastReceiver3 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("sys");
			str.trim();
			if (Datum.getRoom() == 4) {
				getResult3(str);
				if (handler.hasMessages(4)) {
					OtherChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	public class MyBroadcastReceiver4 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Hmsg");
			str.trim();
			Log.e("case", "--------Q---0---");
			if (Datum.getRoom() == 4) {
				Log.e("case", "--------Q---1---");
				getResult4(str);
				if (handler.hasMessages(5)) {
					OtherChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	public class MyBroadcastReceiver5 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Gmsg");
			str.trim();
			if (Datum.getRoom() == 4) {
				getResult5(str);
				if (handler.hasMessages(6)) {
					OtherChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	public class MyBroadcastReceiver6 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			str = intent.getStringExtra("Amsg");
			str.trim();
			Log.e("case", "--------Q---0---");
			if (Datum.getRoom() == 4) {
				Log.e("case", "--------Q---1---");
				getResult6(str);
				if (handler.hasMessages(7)) {
					OtherChatActivity.this.unregisterReceiver(this);
				}
			}
		}
	}

	// Checks send acknowledgements: only even indexes of toA are read, and each value other than
	// "1" adds an fssb entry. With ["1","x","0","y"], index 0 passes and index 2 adds one failure
	// row.
	private void getResult(String str) {

		JSONObject json_data = null;

		try {

			try {
				json_data = new JSONObject(str);
			} catch (JSONException e) {
				// Unparseable input returns without posting, so the receiver that called this
				// stays registered.
				return;
			}

			try {
				String sendmsgcmd_response = json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("toA");
				for (int i = 0; i < messages.length(); i = i + 2) {

					String msg_toHerd_response = messages.getString(i);
					Datum.setMsg_toHerd_response(msg_toHerd_response);
					if (!Datum.getMsg_toHerd_response().equals("1")) {
						OtherMessage entity1 = new OtherMessage();
						entity1.setDate(TDate.getDate());
						entity1.setMessage(getResources().getString(R.string.fssb));
						entity1.setIsComMeg(0);
						mDataArray.add(entity1);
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

		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stores the cmd and result of a createQ reply in Datum and posts code 2; a JSON error is
	// swallowed without posting.
	private void getResult1(String str) {

		JSONObject json_data = null;

		try {
			json_data = new JSONObject(str);
			String addQcmd_response = json_data.getString("cmd");
			String addqun_response = json_data.getString("result");

			Datum.setAddQcmd_response(addQcmd_response);
			Datum.setAddqun_response(addqun_response);

			Message msg1 = new Message();
			msg1.what = 2;
			handler.sendMessage(msg1);
		} catch (JSONException e) {
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Private messages arrive as a flat msgs array in groups of five (sender, text, time, type,
	// file name); each group is handled at i % 5 == 4, so 10 entries give two messages and a
	// trailing partial group is dropped.
	private void getResult2(String str) {

		JSONObject json_data = null;

		try {

			try {
				json_data = new JSONObject(str);
			} catch (JSONException e3) {
				// Parse failure re-registers a msg receiver before returning, because the calling
				// receiver unregisters itself unconditionally.
				registerMsgReceiver();
				return;
			}

			try {
				String getmsgcmd_response = json_data.getString("cmd");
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
						setSend_img(Datum.getMess_img());
					}

					if (i % 5 == 4) {

						// Voice files are fetched on a background thread, the shown text becomes
						// yyxx, and the clip plays automatically when the sender's auto flag is 1.
						if (Datum.getType().equals(typevoice)||Datum.getType().equals(typeqzvoice)) {
							final String voiceName = Datum.getMess_img();
							new Thread() {

								public void run() {

									Utils.download(type_voice, voiceName);

								}

							}.start();
							Datum.setMess(getResources().getString(R.string.yyxx));
							if (selectAuto(Datum.getUser())==1) {
								AutoVoice(Datum.getTimes(), Datum.getMess_img());
							}
						} else if (Datum.getType().equals(typeimg)||Datum.getType().equals(typeqzimg)) {
							// getSend_img was set from this group's file name at i % 5 == 4, so
							// the download uses the current message's image.
							final String imgName = getSend_img();
							new Thread() {

								public void run() {

									Utils.download(type_img, imgName);

								}

							}.start();
						}
						// These messages are stored in the message table and announced by toast;
						// they are not added to this screen's list.
						addMessage2();
				
						Utils.showMsg(OtherChatActivity.this, getResources().getString(R.string.xxx)
								+ selectName(Datum.getUser()) + ":" + Datum.getMess());
					}

				}

				Datum.setGetmsgcmd_response(getmsgcmd_response);
				
				Utils.startAlarm(this);
				
				vibrator.vibrate(1000);
				
				Message msg1 = new Message();
				msg1.what = 3;
				handler.sendMessage(msg1);
			} catch (JSONException e3) {
				registerMsgReceiver();
			}

		} catch (ParseException e3) {
			e3.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	private void registerMsgReceiver() {
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.zhyg.client.msg");
		MyBroadcastReceiver2 myBroadcastReceiver2 = new MyBroadcastReceiver2();
		registerReceiver(myBroadcastReceiver2, intentFilter2, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
		receivers.add(myBroadcastReceiver2);
	}

	// System messages come in groups of four (text, time, type, file name) and are stored under a
	// fixed sender id by addMessage3 at each group's fourth field.
	private void getResult3(String str) {

		JSONObject json_data = null;

		try {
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
						// Types "9", "10" and "14" set the cxhq preference to "1", which other
						// code reads.
						if (type.equals("9")||type.equals("10")||type.equals("14")){
							preferences.edit().putString("cxhq","1").commit();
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

				Utils.showMsg(this, getResources().getString(R.string.xxxxt) + Datum.getMess());
				
				Utils.startAlarm(this);
				
				vibrator.vibrate(1000);
				
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Message msg1 = new Message();
				msg1.what = 4;
				handler.sendMessage(msg1);

			} catch (JSONException e) {
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Messages for a herd named by the Herd field, in groups of five like getResult2, stored by
	// addMessage6 in that herd's own table.
	private void getResult4(String str) {
		JSONObject json_data = null;
		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e3) {
				return;
			}

			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				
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

					} else if (i % 5 == 4) {
						String mess_img = messages.getString(i);
						Datum.setMess_img(mess_img);
						setSend_img(Datum.getMess_img());
					}

					if (i % 5 == 4) {

						if (Datum.getType().equals(typevoice)||Datum.getType().equals(typeqzvoice)) {
							final String voiceName = Datum.getMess_img();
							new Thread() {

								public void run() {
									Utils.download(type_voice, voiceName);
								}

							}.start();
							Datum.setMess(getResources().getString(R.string.yyxx));
							if (selectAuto(Datum.getUser())==1) {
								AutoVoice(Datum.getTimes(), Datum.getMess_img());
							}
						} else if (Datum.getType().equals(typeimg)||Datum.getType().equals(typeqzimg)) {
							final String imgName = getSend_img();
							new Thread() {

								public void run() {
									Utils.download(type_img, imgName);
								}

							}.start();
						}

						addMessage6();

						Utils.showMsg(this, getResources().getString(R.string.xxxxq)
								+ Datum.getMsg_toHerd_response() + ":" + Datum.getMess());
					}

				}
				
				Utils.startAlarm(this);
				
				vibrator.vibrate(1000);
				
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);

				Message msg1 = new Message();
				msg1.what = 5;
				handler.sendMessage(msg1);
			} catch (JSONException e3) {
			}

		} catch (ParseException e3) {
			e3.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	// Group messages carry Groupid, Group and grouptype; each group of five is stored by
	// addMessage7 in a table named from grouptype, account and group id.
	private void getResult5(String str) {
		JSONObject json_data = null;
		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e3) {
				return;
			}

			try {
				String getsysmsgcmd_response = json_data.getString("cmd");
				String groupid = json_data.getString("Groupid");// 群ID
				Datum.setGroupid(groupid);
				String msg_toG_response = json_data.getString("Group");// 昵称
				Datum.setMsg_toG_response(msg_toG_response);
				String grouptype = json_data.getString("grouptype");// 群类型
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

					} else if (i % 5 == 4) {
						String mess_img = messages.getString(i);
						Datum.setMess_img(mess_img);
						setSend_img(Datum.getMess_img());
					}

					if (i % 5 == 4) {
						// Voice and image are detected here by the infix in the file name rather
						// than by the type code.
						if (Datum.getMess_img().indexOf(voice)>=0||Datum.getMess_img().indexOf(qz_voice)>=0) {
							final String voiceName = Datum.getMess_img();
							new Thread() {

								public void run() {
									Utils.download(type_voice, voiceName);
								}

							}.start();
							Datum.setMess(getResources().getString(R.string.yyxx));
						} else if (Datum.getMess_img().indexOf(img)>=0||Datum.getMess_img().indexOf(qz_img)>=0) {
							final String imgName = getSend_img();
							new Thread() {

								public void run() {
									Utils.download(type_img, imgName);
								}

							}.start();
						}

						// wg, g and mg select the wz_, z_ and mz_ table prefixes; the group is
						// also listed in other_group by addOtherGroup unless its name is already
						// there.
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
						addMessage7(groupid, grouptype);
						Utils.showMsg(this, getResources().getString(R.string.xxxxz)
								+ Datum.getMsg_toG_response() + ":"
								+ Datum.getMess());
					}

				}
				Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
				Utils.startAlarm(this);
				
				vibrator.vibrate(1000);
				
				Message msg1 = new Message();
				msg1.what = 6;
				handler.sendMessage(msg1);
			} catch (JSONException e3) {
			}

		} catch (ParseException e3) {
			e3.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	// Messages for this screen: each group of five becomes an incoming list row whose sender name
	// comes from getFname, and addMessage5 stores it in othermessage.
	private void getResult6(String str) {

		JSONObject json_data = null;

		try {
			try {
				json_data = new JSONObject(str);
			} catch (JSONException e3) {
				return;
			}

			try {

				json_data.getString("cmd");
				JSONArray messages = json_data.getJSONArray("msgs");
				for (int i = 0; i < messages.length(); i++) {
					if (i % 5 == 0) {
						String fromU = messages.getString(i);
						Datum.setUser(fromU);

					} else if (i % 5 == 1) {
						Datum.setMess(messages.getString(i));

					} else if (i % 5 == 2) {
						Datum.setTimes(TDate.TimeStamp2Date(messages
								.getString(i)));

					} else if (i % 5 == 3) {

						Datum.setType(messages.getString(i));

					} else if (i % 5 == 4) {
						Datum.setMess_img(messages.getString(i));
						setSend_img(Datum.getMess_img());
					}

					if (i % 5 == 4) {
						getFname(Datum.getUser());

						setSend_img(Datum.getMess_img());
						if (Datum.getType().equals(typevoice)||Datum.getType().equals(typeqzvoice)) {
							final String voiceName = Datum.getMess_img();
							new Thread() {

								public void run() {
									Utils.download(type_voice, voiceName);
								}

							}.start();
							Datum.setMess(getResources().getString(R.string.yyxx));
							if (selectAuto(Datum.getUser())==1) {
								AutoVoice(Datum.getTimes(), Datum.getMess_img());
							}
							// Voice rows show the yyxx text in place of the received text; image
							// and other rows keep the received text.
							OtherMessage entity = new OtherMessage();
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
						} else if (Datum.getType().equals(typeimg)||Datum.getType().equals(typeqzimg)) {
							final String imgName = getSend_img();
							new Thread() {

								public void run() {
									Utils.download(type_img, imgName);
								}

							}.start();
							OtherMessage entity = new OtherMessage();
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
						}else {
							OtherMessage entity = new OtherMessage();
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
						}

						addMessage5();
					}

				}
				Utils.startAlarm(this);
				
				vibrator.vibrate(1000);
				Message msg1 = new Message();
				msg1.what = 7;
				handler.sendMessage(msg1);
			} catch (JSONException e3) {

			}

		} catch (ParseException e3) {
			e3.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	// Runs after 3000 ms on the calling thread's looper; it turns "date HH:MM:SS" back into
	// date_HH-MM-SS, the reverse of send(String), to find the unzipped .amr file.
	public void AutoVoice(final String time, final String msg) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] ds = time.split(" ");
				String ti = ds[1];
				String d = ds[0] + "_" + ti.replace(":", "-");
				// Acts as a toggle: if a clip is already marked playing, it is stopped and nothing
				// new starts.
				if (playState) {

					if (media != null && media.isPlaying()) {
						media.stop();
						playState = false;
					} else {
						playState = false;
					}
				} else if (QunChatMsgViewAdapter.isInFolder(sel_voice, msg)) {
					try {
						File file1 = new File(sel_voice + msg);
						double size = FileSizeUtil.getFileOrFilesSize(sel_voice + msg, FileSizeUtil.SIZETYPE_KB);
						// A zip under 1 KB is treated as incomplete and downloaded again in the
						// background; otherwise it is unzipped into the voice folder before
						// playing.
						if (size < 1) {
							new Thread() {

								public void run() {
									Utils.download(type_voice, msg);
								}

							}.start();
						} else {
							try {
								ZipUtil.unzip(sel_voice + msg, Environment.getExternalStorageDirectory() + "/cloudchat/myvoice");
							} catch (IOException e) {
								e.printStackTrace();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// The previous player is released before a new one is created, so only one
					// MediaPlayer is held in media.
					if (media != null) {
						media.release();
					}
					media = new MediaPlayer();
					try {
		
						File file = new File(sel_voice + d + ".amr");
						media.setDataSource(file.getAbsolutePath());
						media.prepare();
						media.start();
						playState = true;
						media.setOnCompletionListener(new OnCompletionListener() {

							public void onCompletion(MediaPlayer mp) {
								if (playState) {

									playState = false;
								}
							}
						});
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (SecurityException e1) {
						e1.printStackTrace();
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}, 3000);
	}

	// Inserts the group unless the user already has a group row with the same name; duplicates are
	// judged by name, not by id.
	private void addOtherGroup(String user, String name, String herd,
			String table) {

		int temp = 0;
		OtherGroups othergroups = new OtherGroups(user, name, herd, table);

		String str = "select _group from other_group where user_id=?";
		Cursor c = db.rawQuery(str, new String[] { String.valueOf(user) });
		try {
			while (c.moveToNext()) {
				String _group = c.getString(c.getColumnIndex(c
						.getColumnName(0)));
				if (_group.equals(name)) {
					temp = 1;
					break;
				}
			}

			if (temp == 0) {
				othergroupsDao.insert(othergroups);
			}

		} finally {
			c.close();
		}

	}

	// Stores in Datum the friend_id of the last friend with that name for the own account, or an
	// empty id when none matches.
	public void getId(String from) {
		String id = "";
		String sql = "select friend_id from friend where user_id=? and friend_name=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(from) });
		try {
			while (c.moveToNext()) {
				String friend_id = c.getString(c.getColumnIndex(c
						.getColumnName(0)));
				id = friend_id;
			}
		} finally {
			c.close();
		}
		Datum.setId(id);
	}

	// Sets Datum's frid to each matching friend_id in turn, so the last row wins; with no match
	// the previous value stays.
	public void getName(String id) {

		Cursor c = db.rawQuery("SELECT friend_id from friend where friend_name=?",
				new String[] { String.valueOf(id) });
		try {
			while (c.moveToNext()) {
				String friend_id = c.getString(c.getColumnIndex(c
						.getColumnName(0)));

				Datum.setFrid(friend_id);

			}
		} finally {
			c.close();
		}
	}
	/**
	 * 保存单聊消息
	 */
	private void addMessage2() {
		// Relies on getResult2 having set Datum's user, times and text and the send_img field for
		// the current message just before this call.
		String IM_img = getSend_img();

		message = new cn.lorvolix.Message(Datum.getUser().toString(), account,
				Datum.getTimes(), Datum.getMess(), 1, 1, IM_img,
				getSend_type());
		messageDao.insert(message);

	}

	/**
	 * 保存系统消息
	 */
	private void addMessage3() {

		// System rows use the fixed sender id 11111111 and take their type from send_type, which
		// getResult3 sets.
		message = new cn.lorvolix.Message("11111111", account, Datum.getTimes(),
				Datum.getMess(), 1, 1, getSend_img(), getSend_type());

		messageDao.insert(message);

	}

	/**
	 * 保存发送的单聊信息
	 */
	private void addMessage4() {

		String IM_img = getSend_img();
		// Positional insert, so the seven values must match the othermessage column order; the two
		// literal zeros fill the fourth and fifth columns.
		String sql = "insert into othermessage values (?,?,?,0, 0, ?,?)";
		db.execSQL(sql, new Object[] { String.valueOf(account), TDate.getDate(),
				String.valueOf(contString), String.valueOf(IM_img), String.valueOf(getSend_type()) });
	}

	/**
	 * 保存发送的语音信息数据库
	 */
	private void addMessage(String d, String type, String uri) {
		// Same date_time split as send(String), so d must contain "_".
		String[] ds = d.split("_");
		String ti = ds[1];
		String dd = ds[0] + " " + ti.replace("-", ":");
		String sql = "insert into othermessage values (?,?,?,0, 0,?,?)";
		db.execSQL(sql, new Object[] { String.valueOf(account), dd, d + ".zip",
				String.valueOf(uri), String.valueOf(type) });
	}
	
	/**
	 * 保存多聊消息
	 */
	private void addMessage5() {
		String IM_img = getSend_img();
		// Received rows differ from sent ones only by the literal 1 in the fourth column.
		String sql = "insert into othermessage values (?,?,?,1, 0,?,?)";
		db.execSQL(sql, new Object[] { String.valueOf(Datum.getUser()), String.valueOf(Datum.getTimes()),
				String.valueOf(Datum.getMess()), String.valueOf(IM_img), String.valueOf(Datum.getType()) });
	}
	
	/**
	 * 保存群聊消息
	 */
	private void addMessage6() {

		// TABLENAME is static, so pointing it at q_<account>_<herd> changes the table for every
		// later use of GroupMessageDao; createTable is called with true after that.
		GroupMessageDao.TABLENAME = "q_" + account + "_"
				+ Datum.getMsg_toHerd_response();
		GroupMessageDao.createTable(db, true);
		addHerd1(Datum.getMsg_toHerd_response());
		String IM_img = getSend_img();
		// The table name is quoted with quoteIdentifier because it holds received text, and the
		// row values are bound as parameters.
		String sql = "insert into " + quoteIdentifier("q_" + account + "_"
				+ Datum.getMsg_toHerd_response()) + " values (?,?,?,1, 1,?,?)";
		db.execSQL(sql, new Object[] { String.valueOf(Datum.getUser()), String.valueOf(Datum.getTimes()),
				String.valueOf(Datum.getMess()), String.valueOf(IM_img), String.valueOf(Datum.getType()) });

	}
	/**
	 * 保存群聊消息
	 */
	private void addMessage7(String groupid, String groupType) {

		String IM_img = getSend_img();
		String tbname = "";
		if (groupType.equals("wg")) {
			tbname = "wz_" + account + "_" + groupid;
		} else if (groupType.equals("g")) {
			tbname = "z_" + account + "_" + groupid;
		} else if (groupType.equals("mg")) {
			tbname = "mz_" + account + "_" + groupid;
		}
		// The table name stays empty when groupType is none of wg, g or mg.
		ZuMessageDao.TABLENAME = tbname;
		ZuMessageDao.createTable(db, true);
		String sql = "insert into " + quoteIdentifier(tbname) + " values (?,?,?,?,1,1, ?,?)";
		db.execSQL(sql, new Object[] { String.valueOf(Datum.getGroupid()), String.valueOf(Datum.getUser()),
				String.valueOf(Datum.getTimes()), String.valueOf(Datum.getMess()), String.valueOf(IM_img),
				String.valueOf(Datum.getType()) });

	}

	// Quotes a string as an SQLite identifier by wrapping it in double quotes and doubling inner
	// ones: a"b becomes "a""b", and null becomes "null" in quotes.
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * 通过接到的ID查对应的名字
	 * 
	 */
	public String selectFromU(String fromU) {

		// Returns the friend name for fromU under the own account; with no match it returns the
		// msr string, a space and the id.
		String from = "";
		String sql = "select friend_name from friend where user_id=? and friend_id=?";

		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(fromU) });
		while (c.moveToNext()) {
			from = c.getString(c.getColumnIndex("friend_name"));
		}
		c.close();
		if (from.equals("")) {
			from = getResources().getString(R.string.msr)+" "+fromU;
		}
		return from;

	}

	/**
	 * 接收到群信息保存分组名
	 * 
	 */
	public void addHerd1(String herd) {

		// Adds the herd with table name q_<account>_<herd> only when the account has no herd row
		// with the same name.
		int temp = 0;
		Herd herds=new Herd(account, herd, "q_" + account + "_" + herd);
		String sql = "select herd from fri_herd where user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account) });
		try {
			while (c.moveToNext()) {
				String h = c.getString(c.getColumnIndex(c
						.getColumnName(0)));
				if (h.equals(herd)) {
					temp = 1;
				}
			}
		} finally {
			c.close();
		}
		if (temp == 0) {
			herdDao.insert(herds);
		}
	}

	/**
	 * 获取单聊的消息
	 * 
	 */
	public List<OtherMessage> getMsg(int i) {
		// Loads the newest i*15 rows by date; ORDER BY compares stored text, which sorts by time
		// only when every date has the same fixed-width, largest-unit-first layout.
		List<OtherMessage> AL = new ArrayList<OtherMessage>();
		Cursor c = db.rawQuery("select fromUser,date,message,isComMeg,isMsgtype_img,Msgtype from othermessage ORDER BY date DESC limit "+i*15, null);
		try {
			while (c.moveToNext()) {
				String fromUser = c.getString(c.getColumnIndex(c
						.getColumnName(0)));
				String date = c.getString(c.getColumnIndex(c
						.getColumnName(1)));
				String message = c.getString(c.getColumnIndex(c
						.getColumnName(2)));
				int isComMeg = c.getInt(c.getColumnIndex(c.getColumnName(3)));
				String isMsgtype_img = c.getString(c
						.getColumnIndex(c.getColumnName(4)));
				String type = c.getString(c
						.getColumnIndex(c.getColumnName(5)));

				// Own rows are labelled "me"; other senders are resolved through getFname into
				// Datum's uname, and voice rows show the yyxx text.
				if (fromUser.equals(account)) {
					if (type.equals(typevoice)||type.equals(typeqzvoice)) {
						OtherMessage entity = new OtherMessage("me", date, getResources().getString(R.string.yyxx),
								isComMeg, 0, isMsgtype_img, type);
						AL.add(entity);
					} else {
						OtherMessage entity = new OtherMessage("me", date, message,
								isComMeg, 0, isMsgtype_img, type);
						AL.add(entity);
					}
				} else {
					getFname(fromUser);
					if (type.equals(typevoice)||type.equals(typeqzvoice)) {
						OtherMessage entity = new OtherMessage(Datum.getUname(), date,
								getResources().getString(R.string.yyxx), isComMeg, 0,
								isMsgtype_img, type);
						AL.add(entity);
					} else {
						OtherMessage entity = new OtherMessage(Datum.getUname(), date,
								message, isComMeg, 0, isMsgtype_img, type);
						AL.add(entity);
					}
				}
				// For each row read, every row is marked with isReadmsg 0 and Datum's temp3 is
				// zeroed; when the table is empty neither happens.
				db.execSQL("update othermessage set isReadmsg=0");
				Datum.setTemp3(0);
			}
		} finally {
			c.close();
		}

		return AL;
	}
	

	// Clears Datum's uname, then sets it from the friend row for user_id under the own account,
	// falling back to a fixed prefix followed by the id.
	public void getFname(String user_id) {
		Datum.setUname("");
		String sql = "select friend_id,friend_name from friend where user_id=? and friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(user_id) });
		try {
			while (c.moveToNext()) {
				String friendid = c.getString(c.getColumnIndex(c
						.getColumnName(0)));
				if (!user_id.equals(friendid)) {
					Datum.setUname("陌生人"+user_id);
				} else {
					String name = c.getString(c.getColumnIndex(c
							.getColumnName(1)));
					Datum.setUname(name);
				}
			}
			if (Datum.getUname()==null||Datum.getUname()=="") {
				Datum.setUname("陌生人"+user_id);
			}
		} finally {
			c.close();
		}
	}
	
	/**
	 * 获取原权限数据
	 * 
	 */
	public int selectP(String id) {
		// Returns the permission of the last matching member row in work_group, or 0 when there is
		// none.
		int per = 0;
		String sql = "select permission from work_group where member_id=? and isMember='1'";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			per = c.getInt(c.getColumnIndex("permission"));
		}
		c.close();

		return per;
		
	}
	
	/**
	 * 获取是否自动播放语音
	 * 
	 */
	public int selectAuto(String id) {
		// Returns the friend's auto flag, 0 when the friend is unknown; callers play voice
		// automatically only on 1.
		int auto = 0;
		String sql = "select auto from friend where friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			auto = c.getInt(c.getColumnIndex("auto"));
		}
		c.close();

		return auto;
		
	}
	
	/*
	 * 通过ID找对应的群成员
	 */
	public String selectName(String id) {
		// Name lookup across all friend rows regardless of account, falling back to the msr string
		// when none matches.
		String name="";
		String sql = "select friend_name from friend where friend_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			name = c.getString(c.getColumnIndex("friend_name"));
		}
		c.close();
		if (name==null||name.equals("")) {
			name=getResources().getString(R.string.msr);
		}

		return name;
		
	}
	
	/**
	 * 录音时显示Dialog
	 */
	private void showVoiceDialog() {
		// Full-screen dialog shown while recording; dialog_image is the view that setDialogImage
		// swaps.
		dialog = new Dialog(OtherChatActivity.this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.talk_layout);
		dialog_image = (ImageButton) dialog.findViewById(R.id.talk_log);
		dialog.show();
	}
	
	
	/**
	 * 录音时间太短时Toast显示
	 */
	void showWarnToast() {
		// Custom toast with an icon and the sjtd text, centred on screen, used when a recording is
		// shorter than the minimum.
		Toast toast = new Toast(OtherChatActivity.this);
		LinearLayout linearLayout = new LinearLayout(OtherChatActivity.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		// 定义一个ImageView
		ImageView imageView = new ImageView(OtherChatActivity.this);
		imageView.setImageResource(R.drawable.icon_chat_talk_no);// 图标

		TextView mTv = new TextView(OtherChatActivity.this);
		mTv.setText(getResources().getString(R.string.sjtd));
		mTv.setTextSize(14);
		mTv.setTextColor(getResources().getColor(R.color.white));

		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);

		linearLayout.setBackgroundResource(R.drawable.record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 录音时设置Dialog图片
	 */
	void setDialogImage() {
		// Maps amplitude to five images, for example 5000 gives record_animate_02; the exact
		// values 200, 8000, 17000 and 28000 match no branch and keep the previous image.
		if (voiceValue < 200.0) {
			dialog_image.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 200.0 && voiceValue < 8000) {
			dialog_image.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 8000 && voiceValue < 17000) {
			dialog_image.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 17000 && voiceValue < 28000) {
			dialog_image.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 28000) {
			dialog_image.setImageResource(R.drawable.record_animate_05);
		}
	}

	private void barUpdate() {
		barThread = new Thread(BarUpdateThread);
		barThread.start();
	}

	private Thread timeThread;

	private void myThread() {

		timeThread = new Thread(ImageThread);
		timeThread.start();
	}

	// Every 100 ms, while progress is not above max, posts code 18 to its own handler, which sets
	// the bar to the player's current position.
	private Runnable BarUpdateThread = new Runnable() {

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

		// Created when this Runnable field is initialised with the activity, on the main thread,
		// so progress updates run on the UI thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 18) {
					bar.setProgress(media.getCurrentPosition());
					System.out.println(bar.getProgress());
				}
			}
		};
	};

	// 录音Thread
	private Runnable ImageThread = new Runnable() {

		// While recording, every 200 ms adds 0.2 s, samples the recorder amplitude and posts code
		// 17 to refresh the button text and level image.
		public void run() {

			recordTime = 0.0f;
			while (RECORD_STATE == RECORD_ING) {
				// With MAX_TIME 0 this limit branch never runs; with a nonzero limit it would post
				// 16 on each loop pass until the handler stops the recording.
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
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Created on the main thread at field initialisation, so recorder stops and view updates
		// from the worker run on the UI thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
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

				case 17:
					btn_yuyin.setText(getResources().getString(R.string.zzly));
					setDialogImage();
					break;
				}
			}
		};
	};
	
	// Back resets the room and frid after finish; returning false for every key keeps the default
	// key handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Datum.setRoom(0);
			finish();
			Datum.setFrid("");
			break;

		default:
			break;
		}
		return false;
	}
	
	// Hook that, when set, receives plus-panel clicks instead of the built-in gallery, file,
	// camera and toggle actions.
	public interface FunctionClickListener {
		void onClick(MessagePlusEndity item);
	};
	public void setFunctionClickListener(FunctionClickListener listener) {
		mFunctionClickListener = listener;
	}
	
	// On pages 1 and 2 a new adapter and click handler are built every time the page is selected,
	// each from its own image and name arrays.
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
			// Page 0 needs no adapter here because initViewPager already filled the first grid.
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

				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems.add(listItem);
				}
				SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems,
						R.layout.singleexpression, new String[] { "image" },
						new int[] { R.id.image });
				gView2.setAdapter(simpleAdapter);
				gView2.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages1[arg2
										% expressionImages1.length]);
						ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames1[arg2].substring(1,
										expressionImageNames1[arg2].length() - 1));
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
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems1.add(listItem);
				}
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(mCon, listItems1,
						R.layout.singleexpression, new String[] { "image" },
						new int[] { R.id.image });
				gView3.setAdapter(simpleAdapter1);
				gView3.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages2[arg2
										% expressionImages2.length]);
						ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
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

			default:
				break;
			}

		}
	}

	// Header view at list position 0; refreshData adds 1 to positions to account for it.
	private View listViewHeadView;

	private MMPullDownView mmPullDownView;

	// Number of pull-downs so far; addData loads (refreshTime+1)*15 rows.
	private int refreshTime = 0;
	// List size at which closing the top is allowed to refresh, checked in onScroll.
	private int dataCount = 40;

	public static OtherChatActivity otherchatActivity;

	// Folder for cropped photos; startPhotoZoom creates it and sendImg uploads str_img.jpg from
	// it.
	private String sel_img = Environment.getExternalStorageDirectory()
			+ "/cloudchat/myphoto/";

	ImageButton chatting_plus_btn = null;
	ImageButton right_btn;
	// Upload endpoints for images, voice and files, handed to Datum.setActionUrl by the matching
	// send method.
	private String actionUrl_img = "http://upload.example/app/upload.php?action=file&username=userfileupload&pwd=YOUR_UPLOAD_PASSWORD&type=img";
	private String actionUrl_voice = "http://upload.example/app/upload.php?action=file&username=userfileupload&pwd=YOUR_UPLOAD_PASSWORD&type=voice";

	private String actionUrl_file = "http://upload.example/app/upload.php?action=file&username=userfileupload&pwd=YOUR_UPLOAD_PASSWORD&type=file";
	private String down_img = "http://upload.example/app/src/img";
	private String down_voice = "http://upload.example/app/src/voice";

	String n;
	// Pages of plus-panel entries, indexed by current and then by grid position.
	List<List<MessagePlusEndity>> function_list = null;
	private List<MessagePlusAdapter> functionAdapter_list = null;
	FunctionClickListener mFunctionClickListener = null;
	private ArrayList<View> pageViews;
	private int current = 0;
	private ArrayList<ImageView> pointViews;

	private Uri imageUri;

	private static String IMAGE_FILE_LOCATION;

	private String str_img;

	public static String getIMAGE_FILE_LOCATION() {
		return IMAGE_FILE_LOCATION;
	}

	public static void setIMAGE_FILE_LOCATION(String IMAGE_FILE_LOCATION) {
		OtherChatActivity.IMAGE_FILE_LOCATION = IMAGE_FILE_LOCATION;
	}

	// Shared scratch fields: send methods and getResult methods set them and the addMessage
	// methods read them, so they must be set before the matching store call.
	private String send_img;

	private String send_type;

	public void setSend_type(String send_type) {
		this.send_type = send_type;
	}

	public String getSend_type() {
		return send_type;
	}

	public String getSend_img() {
		return send_img;
	}

	public void setSend_img(String send_img) {
		this.send_img = send_img;
	}

	public String getStr_img() {
		return str_img;
	}

	public void setStr_img(String str_img) {
		this.str_img = str_img;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	// Same folder as the cloudchat/myvoice path used on touch up; it holds recordings, their zips
	// and downloaded clips.
	private String sel_voice = Environment.getExternalStorageDirectory()
			+ "/cloudchat/myvoice/";

	// Static so playback state is shared across instances; onDestroy and the completion listener
	// set it back to false.
	private static boolean playState = false;

	// Permission prompt for recording, built only while null.
	AlertDialog ad = null;// 录音权限提示框

	private String type_file = "file";
	private String type_img = "img";
	private String type_voice = "voice";
	private String TAG="智慧云谷";
	// False while the screen is resumed and true after onStop; the handler raises notifications
	// only while it is true.
	private boolean bl_show = false;
	//取证有关
	private boolean bl_qz = false;
	private String qz_wz = "2";
	// Evaluates to _img2_, _voice2_ and _file2_; the plain variants below give _img_, _voice_ and
	// _file_, and getResult5 also uses them to spot voice and image files.
	private String qz_img = "_"+type_img+qz_wz+"_";
	private String qz_voice = "_"+type_voice+qz_wz+"_";
	private String qz_file = "_"+type_file+qz_wz+"_";
	//正常有关
	private String wz = "1";
	private String img = "_"+type_img+"_";
	private String voice = "_"+type_voice+"_";
	private String file = "_"+type_file+"_";
	//消息类型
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

	// Reads the QueryPermission annotation from the runtime class and requests, with request code
	// 1, only permissions not yet granted; no request is made when all are granted, and any
	// exception is logged.
	public static void initPermissions(Activity targetAC) {
		try{
			if(targetAC != null && targetAC instanceof Activity) {
				QueryPermission annotation = targetAC.getClass().getAnnotation(QueryPermission.class);
				if (annotation != null) {
					String[] permissions = annotation.permission();
					ArrayList<String> requestPermissions=new ArrayList<>();
					for (String s : permissions) {
						int result = ContextCompat.checkSelfPermission(targetAC, s);
						if (result!=PackageManager.PERMISSION_GRANTED) {
							requestPermissions.add(s);
						}
					}
					String[] parames = new String[requestPermissions.size()];
					requestPermissions.toArray(parames);//将请求的结果保存到parames中
					if (parames.length>0) {
						ActivityCompat.requestPermissions(targetAC,parames,1);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	// RUNTIME retention is what lets getAnnotation in initPermissions see the list.
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD,ElementType.TYPE})
	public @interface QueryPermission{
		String[] permission();
	}

	// Shows one dialog for the first denied permission only; cancel finishes the activity and
	// confirm recreates it, which runs onCreate and the permission request again.
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean isDialogShow = false;
		for (int i=0;i<permissions.length;i++){
			if (grantResults[i]!=PackageManager.PERMISSION_GRANTED&&!isDialogShow){
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(String.format(getResources().getString(R.string.permission).toString(),permissions[i]))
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
				});
				android.support.v7.app.AlertDialog alert = builder.create();
				alert.show();
				isDialogShow = true;
			}
		}
	}

	public void tcqz() {
		bl_qz=false;
	}

	// Switches on resultCode first: RESULT_OK routes gallery (1) and camera (2) results to
	// cropping and crop results (3) to setPicToView, and 1001 from request 1000 sends the chosen
	// file.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 回调
		switch (resultCode) {
		case Activity.RESULT_OK: // -1 成功

			switch (requestCode) {
			case 1: // 直接从相册中取

				startPhotoZoom(data.getData());

				break;
			case 2: // 直接照相

				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				// The camera wrote temp.jpg at the storage root, the path camera() passed as
				// EXTRA_OUTPUT.
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 3: // 取得裁剪后的图片

				if (data != null) {
					setPicToView(data);
				}
				break;
			}
			break;
		case 1001:
			if (requestCode == 1000) {
				sendFile();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * 功能 图片剪裁
	 * 
	 * @param uri
	 * @return void
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop activity for a 1:1, 300 by 300 image written to a file rather than
		// returned in the intent, then waits for request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		// 设置剪裁

		intent.putExtra("crop", "ture");

		intent.putExtra("aspectX", 1);

		intent.putExtra("aspectY", 1);

		// outputX,outputY 剪裁图片的宽高

		intent.putExtra("outputX", 300);

		intent.putExtra("outputY", 300);

		// return-data为true时,直接返回bitmap，可能会很占内存，不建议,

		// 而适应MediaStore.EXTRA_OUTPUT ，这里指定了 save the output to a file;

		intent.putExtra("return-data", false);

		// 按时间生成图片
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		// The timestamp becomes str_img, which sendImg later uses for both the uri and the upload
		// path, so it must not change before the crop result arrives.
		setStr_img(format.format(date));
		// 保存Jpg格式
		File destDir = new File(sel_img);
		destDir.mkdirs();

		setIMAGE_FILE_LOCATION("file://" + sel_img + getStr_img() + ".jpg");

		setImageUri(Uri.parse(getIMAGE_FILE_LOCATION()));

		intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 图片格式

		startActivityForResult(intent, 3);

	}

	/**
	 * 
	 * 功能:保存裁剪之后的图片
	 * 
	 * @param picdata
	 * @return void
	 */

	public void setPicToView(Intent picdata) {

		// Reads the crop result from imageUri rather than from the intent, saves a copy with
		// SavePicInLocal, then sends it; a failed decode stops before sending.
		if (getImageUri() != null) {

			Bitmap photo = decodeUriAsBitmap(getImageUri());
			if (photo == null) {
				return;
			}

			BitmapDrawable drawable = new BitmapDrawable(photo);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bs = baos.toByteArray();

			SavePicInLocal(photo);

			sendImg();

		}

	}

	// Returns null on any open or decode failure; the stream is closed in finally whenever it was
	// opened.
	private Bitmap decodeUriAsBitmap(Uri uri) {
		InputStream in = null;

		Bitmap bitmap = null;

		try {

			bitmap = BitmapFactory.decodeStream(in = getContentResolver()

			.openInputStream(uri));

		} catch (FileNotFoundException e) {

			e.printStackTrace();

			return null;
		}catch (Exception e) {

			e.printStackTrace();

			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;

	}
	// Writes PNG-encoded bytes to tempchat0.jpg at the storage root, replacing the previous copy
	// each time; errors are only logged.
	public void SavePicInLocal(Bitmap bitmap) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		try {
			 
		baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] byteArray = baos.toByteArray();
		String picName = "tempchat0.jpg";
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

	// 调用系统相册
	public void photo() {
		// Gallery pick returns under request 1, whose data URI goes to startPhotoZoom.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 1);
	}

	// 调用系统相机
	public void camera() {
		// Opening and releasing the camera first probes that it is available; any failure shows
		// the photo message and skips the capture intent.
		try {
			// 调用系统相机
			android.hardware.Camera mCamera = Camera.open();
			android.hardware.Camera.Parameters mParameters;
			mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters); // 这里的mCamera为已初始化的Camera对象
			mCamera.release();

			File PHOTO_DIR = Environment.getExternalStorageDirectory(); // 照片全路径
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(PHOTO_DIR, "temp.jpg")));
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			Utils.showMsg(this, getResources().getString(R.string.photo));
			e.printStackTrace();
		}
	}

	// True only when external storage state is MEDIA_MOUNTED.
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Receivers that already removed themselves throw IllegalArgumentException on a second
		// unregister, which is ignored here so all the others still get removed.
		for (BroadcastReceiver receiver : receivers) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// 已注销
			}
		}
		receivers.clear();
		if (media != null) {
			media.release();
		}
		playState = false;
		super.onDestroy();
	}

	// Clears bl_show so handler cases stop raising notifications while the chat is on screen.
	protected void onResume() {

		super.onResume();
		Log.e(TAG, "-----onResume-----");
		bl_show = false;
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		Log.e(TAG, "-----onPause-----");
	}
	
	// Sets bl_show so broadcasts handled while the chat is hidden raise notifications.
	@Override
	protected void onStop() {
		
		super.onStop();
		Log.e(TAG, "-----onStop-----");
		bl_show = true;
		
	}

}
