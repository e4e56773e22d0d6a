/*
 * Runs the chat screen for one conversation whose local SQLite table name arrives in the
 * "tablename" extra. The first underscore-separated token of that name ("z", "wz" or "mz") decides
 * which rank and permission lookups run, which JSON destination key an outgoing message uses
 * ("toG", "toWG" or "toMG"), and how sender names are resolved. Outgoing text, image, file and
 * voice messages are built as JSON strings, written through Utils.send, shown in mDataArray and
 * stored in per-group tables. Six broadcast receivers parse incoming payloads into the static
 * Datum fields. They store, show, download or auto-play what arrives, then post to the static
 * handler, which registers a fresh receiver of the same kind. Many steps pass values through Datum
 * and the send_img/send_type fields rather than through parameters, so the order of setter calls
 * before each addMessage call matters.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import cn.lorvolix.GroupMessageDao;
import cn.lorvolix.Herd;
import cn.lorvolix.HerdDao;
import cn.lorvolix.MessageDao;
import cn.lorvolix.OtherGroups;
import cn.lorvolix.OtherGroupsDao;
import cn.lorvolix.ZuMessage;
import cn.lorvolix.ZuMessageDao;

import com.alroria.adapter.QunChatMsgViewAdapter;
import com.alroria.adapter.ZuChatMsgViewAdapter;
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
 * Group chat
 */
@ZuChatActivity.QueryPermission(permission = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE,
})

public class ZuChatActivity extends Activity implements View.OnClickListener {
    // Pull-down container around the message list; its refresh callback loads older history
    // through addData, and the scroll listener decides when that refresh is allowed.
    private MMPullDownView mmPullDownView;
    // Text of the outgoing message being handled; addMessage4 stores this field rather than taking
    // the text as a parameter, so each send path assigns it first.
    String contString;
    Vibrator vibrator;
    int unmsg;
    // Three emoticon pages, each an image array plus a name array aligned by index; onCreate
    // copies them from Expressions before initViewPager reads them.
    private String[] expressionImageNames, expressionImageNames1, expressionImageNames2;
    private int[] expressionImages, expressionImages1, expressionImages2;
    String frid;
    public String da;
    String n;
    private ImageButton biaoqingBtn;
    private ImageButton keyboardBtn;
    private Button btn_yuyin;
    private ImageButton biaoqingfocuseBtn;
    private ImageButton voiceBtn;
    private ViewPager viewPager;
    private ViewPager vp_face;
    private EditText mEditTextContent;
    int temp = 1;
    String friname;
    String frinames;
    // Base name of the current recording, taken from TDate.getDate1; send(String) and addMessage
    // split it on "_" and expect a date part followed by a time part.
    String voiceFileName = "";
    // Static handler created in upRegister; each getResultN posts its own what code here, and each
    // receiver checks hasMessages for that code to decide whether to unregister itself.
    public static Handler handler;
    // Raw payload of the latest broadcast, overwritten by whichever receiver fires next.
    String str;
    int count = 0;

    // Static reference to the most recently created instance; onDestroy compares it with this so
    // an older instance being destroyed does not clear messages meant for a newer one's handler.
    public static ZuChatActivity zuchatActivity;
    private LinearLayout ll_fasong, ll_yuyin, page_select;
    private ImageView page0, page1, page2;
    private GridView gView1, gView2, gView3;
    private ArrayList<GridView> grids;
    // Recorder for the current push-to-talk press; a new one is created on each ACTION_DOWN with
    // voiceFileName as its name.
    private MyRecorder recorder;
    // Player used by AutoVoice; any previous instance is released before a new one is assigned.
    private MediaPlayer media;
    private ProgressBar bar;
    private Thread tt;
    private Thread time;
    private ImageButton dialog_image;
    private Dialog dialog;

    private OtherGroupsDao othergroupsDao;
    private GroupMessageDao groupmessageDao;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    // Writable handle to zhyg.db shared by the DAOs and by every raw query and insert in this
    // class.
    private SQLiteDatabase db;
    private MessageDao messageDao;
    private cn.lorvolix.Message message;
    private HerdDao herdDao;
    private ZuMessageDao zumessageDao;
    private FriendDao friendDao;
    // Member or friend ids gathered by getIds and getWIds; neither clears it, so each call appends
    // to what earlier calls left.
    List ids;
    // These four lists are filled together by select (and the first two by selectF), so the same
    // index refers to the same member in each.
    List w_mlist;
    List w_m_idlist;
    List w_m_kglist;
    List w_gidlist;
    // tablename split on "_"; index 0 selects the branch everywhere and index 2 is parsed as the
    // group id, so a name with fewer than three parts fails in onCreate.
    public String[] table, gids;
    // Name of the local table this screen reads from; getMsg quotes it before building its query.
    public String tablename = "";
    // Preferences opened in onCreate; getResult3 writes the "cxhq" key here.
    private SharedPreferences preferences;

    // A value of 0 turns off the automatic stop in ImageThread, because that check also requires
    // MAX_TIME != 0.
    private static int MAX_TIME = 0;
    // Minimum recording length in seconds; a press shorter than this is discarded on ACTION_UP.
    private static int MIN_TIME = 1;
    private static int RECORD_NO = 0;
    private static int RECORD_ING = 1;
    private static int RECORD_ED = 2;
    // Static recording state (RECORD_NO, RECORD_ING or RECORD_ED) read by the touch listener and
    // by ImageThread's background loop.
    private static int RECORD_STATE = 0;
    // Seconds recorded so far; ImageThread adds 0.2 on each 200 ms tick.
    private static float recordTime = 0.0f;
    // Latest amplitude from the recorder; setDialogImage maps it to one of five level images.
    private static double voiceValue = 0.0;
    // True while AutoVoice's player is playing; cleared by its completion listener or when a later
    // AutoVoice call finds it busy.
    private static boolean playState = false;
    // External storage root where SavePicInLocal writes tempchat0.jpg.
    private static File PHOTO_DIR = Environment.getExternalStorageDirectory();
    private LinearLayout layout_point;
    // One dot per page of the "+" panel, built by Init_Point and recoloured by draw_Point.
    private ArrayList<ImageView> pointViews;
    private ArrayList<View> pageViews;

    // Friend ids gathered by getNames across calls; cleared when the screen is left with the back
    // button or back key.
    List Frilist;
    // Application object cast to socketConn; it supplies the account and is the target Utils.send
    // writes to.
    socketConn appUtil;
    String account;
    String[] id;
    // Notice dialog shown when recording permission is missing; kept while non-null so it is built
    // only once.
    AlertDialog ad = null;
    ImageButton right_btn;

    /**
     * send message(image)
     */
    private static String IMAGE_FILE_LOCATION;
    private Uri imageUri;
    // Scratch attachment value shared by the send and receive paths; addMessage2, 3, 4, 5 and 6
    // read it instead of taking a parameter.
    private String send_img;
    // Scratch message type read by addMessage2, addMessage3 and addMessage4; set just before those
    // calls.
    private String send_type;
    // Folder for cropped photos; startPhotoZoom writes there, and sendImg uploads str_img + ".jpg"
    // from it.
    private String sel_img = Environment.getExternalStorageDirectory() + "/cloudchat/myphoto/";
    // Folder for recordings and their zip archives used by the recorder, send(String) and
    // AutoVoice.
    private String sel_voice = Environment.getExternalStorageDirectory() + "/cloudchat/myvoice/";
    private String str_img;
    // Upload endpoints, one per attachment kind, handed to PhotoUpload through Datum.setActionUrl.
    private String actionUrl_img = "http://upload.example/app/upload.php?action=file&username=userfileupload&pwd=UPLOAD_PASSWORD&type=img";
    private String actionUrl_voice = "http://upload.example/app/upload.php?action=file&username=userfileupload&pwd=UPLOAD_PASSWORD&type=voice";
    private String actionUrl_file = "http://upload.example/app/upload.php?action=file&username=userfileupload&pwd=UPLOAD_PASSWORD&type=file";
    private String down_img = "http://upload.example/app/src/img";
    private String down_voice = "http://upload.example/app/src/voice";

    // Kind names passed to Utils.download to say whether a voice or an image is fetched.
    private String type_file = "file";
    private String type_img = "img";
    private String type_voice = "voice";


    private String TAG = "GroupChat";

    // The pull-down refresh stays disabled until the list holds this many rows, header included.
    private int dataCount = 40;
    // Number of extra history pages loaded; addData asks getMsg for refreshTime + 1 pages of 15
    // rows.
    private int refreshTime = 0;
    private View listViewHeadView;
    private Button mBtnBack;
    ImageButton faceBtn = null;
    private TextView mFriendName;
    private ListView mListView;
    private Button mBtnSend;
    List<ZuMessage> list;
    // Backing list of the adapter, oldest message first; every send and receive path appends here
    // and then calls notifyDataSetChanged.
    private List<ZuMessage> mDataArray = new ArrayList<ZuMessage>();
    private ZuChatMsgViewAdapter mAdapter;
    private int isCome = 0;
    // Every receiver currently registered; track adds to it, a receiver removes itself after
    // handing off, and onDestroy unregisters whatever remains.
    private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    ImageButton chatting_plus_btn = null;

    // Handles the com.zhyg.client.Amsg action. It acts only while Datum.getRoom() is 2, which
    // onCreate sets and the back handlers reset to 0. A missing "Amsg" extra leaves str null and
    // the trim call throws.
    public class MyBroadcastReceiver6 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("Amsg");
            str.trim();
            if (Datum.getRoom() == 2) {
                getResult6(str);
                // getResult6 posts what 6 on the main thread, and this callback also runs there,
                // so the message is still queued. The receiver unregisters itself and the handler
                // then registers a replacement. If parsing failed before the post, the receiver
                // stays registered.
                if (handler.hasMessages(6)) {
                    unregisterReceiver(this);
                    receivers.remove(this);
                }
            }
        }

    }

    // Handles com.zhyg.client.Gmsg through getResult5. It uses the same room check and the same
    // hand-off as the Amsg receiver, keyed on what 5.
    public class MyBroadcastReceiver5 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("Gmsg");
            str.trim();
            if (Datum.getRoom() == 2) {
                getResult5(str);
                if (handler.hasMessages(5)) {
                    unregisterReceiver(this);
                    receivers.remove(this);
                }
            }
        }

    }

    // Handles com.zhyg.client.Hmsg through getResult4. It uses the same room check and the same
    // hand-off, keyed on what 4.
    public class MyBroadcastReceiver4 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("Hmsg");
            str.trim();
            Log.e("case", "------Z---0---");
            if (Datum.getRoom() == 2) {
                Log.e("case", "-------Z--1-----");
                getResult4(str);
                if (handler.hasMessages(4)) {
                    unregisterReceiver(this);
                    receivers.remove(this);
                }
            }
        }
    }

    // Handles com.zhyg.client.sys through getResult3. It uses the same room check and the same
    // hand-off, keyed on what 3.
    public class MyBroadcastReceiver3 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("sys");
            str.trim();
            if (Datum.getRoom() == 2) {
                getResult3(str);
                if (handler.hasMessages(3)) {
                    unregisterReceiver(this);
                    receivers.remove(this);
                }
            }
        }

    }

    // Handles com.zhyg.client.msg through getResult2. It uses the same room check and the same
    // hand-off, keyed on what 2.
    public class MyBroadcastReceiver2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("msg");
            str.trim();
            if (Datum.getRoom() == 2) {
                getResult2(str);
                if (handler.hasMessages(2)) {
                    unregisterReceiver(this);
                    receivers.remove(this);
                }
            }
        }

    }

    // Handles com.zhyg.client.sendMsg, the server's reply to messages sent from this screen,
    // through getResult. It hands off on what 1.
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("sendMsg");
            str.trim();
            if (Datum.getRoom() == 2) {
                getResult(str);
                if (handler.hasMessages(1)) {
                    unregisterReceiver(this);
                    receivers.remove(this);
                }
            }
        }

    }

    // Setup order matters here. The database must be open before the sel* lookups, and
    // Datum.setGid must run before selGid and selMGid read it. initView must run before initData
    // uses mListView. onFinishInflate must run before the "+" panel is built. mCon must be set
    // before initViewPager creates adapters with it.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title has to happen before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_chat);
        zuchatActivity = this;
        // Keeps the soft keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // MODE_MULTI_PROCESS makes the platform re-read the file on each getSharedPreferences
        // call, so other processes' writes are seen.
        preferences = getSharedPreferences("zhygtext", android.content.Context.MODE_MULTI_PROCESS);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        appUtil = (socketConn) getApplication();
        account = appUtil.getAccount();//取得发送者用户名
        // Fresh lists per instance; Frilist and ids only grow until explicitly cleared.
        Frilist = new ArrayList();
        ids = new ArrayList();
        w_mlist = new ArrayList();
        w_m_idlist = new ArrayList();
        w_m_kglist = new ArrayList();
        w_gidlist = new ArrayList();

        //Permission(Android6.0+)
        initPermissions(this);

        // Every DAO below comes from one session over this single database file.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "zhyg.db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        messageDao = daoSession.getMessageDao();
        friendDao = daoSession.getFriendDao();
        groupmessageDao = daoSession.getGroupMessageDao();
        herdDao = daoSession.getHerdDao();
        othergroupsDao = daoSession.getOtherGroupsDao();

        // Room 2 is the value every receiver checks before it handles a broadcast.
        Datum.setRoom(2);

        ExitApplication.getInstance().addActivity(this);
        Intent getZu_data = getIntent();
        frinames = getZu_data.getStringExtra("name");
        tablename = getZu_data.getStringExtra("tablename");
        // For example, "wz_alice_17" gives ["wz", "alice", "17"], so the gid becomes 17; a
        // non-numeric third part throws NumberFormatException.
        table = tablename.split("_");
        Datum.setTitle_name(frinames);
        // The title and gid go into static Datum because the send methods and the receive handlers
        // read them from there.
        Datum.setGid(Integer.parseInt(table[2]));
        // For "z" the herd id is the third part kept as text. For "wz" and "mz" the rank, the root
        // group id and the user's permission are read from work_group or manage_group
        // respectively.
        if (table[0].equals("z")) {
            Datum.setHerd_id(table[2]);
        } else if (table[0].equals("wz")) {
            selGid();
            selGroup(account);//拿 到群主root_id
            selGrank(account);//拿到用户的权限
        } else if (table[0].equals("mz")) {
            selMGid();
            selMGroup(account);//拿 到群主root_id
            selMGrank(account);//拿到用户的权限
        }

        // Broadcasts to these receivers are delivered on the main thread only after onCreate
        // returns, by which time upRegister has created handler.
        RegisterReceiver();
        upRegister();

        // initView binds the buttons and list, and initData then loads the first page of history
        // into them.
        initView();
        initData();

        // Builds only the item list of the "+" panel; its pages and dots are built on each click
        // of the plus button.
        onFinishInflate();
        // Context used by the adapters and views built later.
        mCon = this;
        ll_fasong = (LinearLayout) findViewById(R.id.ll_zfasong);
        ll_yuyin = (LinearLayout) findViewById(R.id.ll_zyuyin);
        page_select = (LinearLayout) findViewById(R.id.page_zselect);
        page0 = (ImageView) findViewById(R.id.page0_zselect);
        page1 = (ImageView) findViewById(R.id.page1_zselect);
        page2 = (ImageView) findViewById(R.id.page2_zselect);

        btn_yuyin = (Button) findViewById(R.id.btn_zyuyin);
        // Same id as in initView, so this rebinds the same list.
        mListView = (ListView) findViewById(R.id.mlistview);

        // Must run before initViewPager, which indexes these arrays while building the first grid.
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
        initViewPager();

        // Stores the device id in Datum when phone-state permission is granted; the id prefixes
        // every uploaded file name.
        readImei();

        // Push-to-talk: pressing starts a recording and its level thread, and releasing stops it
        // and sends it if long enough. Events are handled only when RECORD_AUDIO is granted.
        btn_yuyin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Utils.checkPermission(Manifest.permission.RECORD_AUDIO, ZuChatActivity.this)) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // RECORD_STATE is static, so a second ACTION_DOWN during a recording
                            // is ignored rather than starting another recorder.
                            if (RECORD_STATE != RECORD_ING) {
                                // The timestamp name later becomes the .amr file, the .zip archive
                                // and the upload name.
                                voiceFileName = TDate.getDate1();
                                recorder = new MyRecorder(voiceFileName);
                                // The state is set before myThread starts, because ImageThread's
                                // loop runs only while the state is RECORD_ING.
                                RECORD_STATE = RECORD_ING;
                                showVoiceDialog();
                                recorder.start();
                                myThread();
                            }
                            break;
                        // Changing the state away from RECORD_ING ends ImageThread's loop on its
                        // next check.
                        case MotionEvent.ACTION_UP:
                            if (RECORD_STATE == RECORD_ING) {
                                RECORD_STATE = RECORD_ED;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // The recorder must be stopped before the file is zipped.
                                recorder.stop();
                                voiceValue = 0.0;
                                // For example, a release after three 200 ms ticks leaves
                                // recordTime at 0.6, below MIN_TIME of 1, so the recording is
                                // dropped and the state returns to RECORD_NO.
                                if (recordTime < MIN_TIME) {
                                    showWarnToast();
                                    btn_yuyin.setText(getResources().getString(R.string.azly));
                                    RECORD_STATE = RECORD_NO;
                                } else {
                                    btn_yuyin.setText(getResources().getString(R.string.azly));
                                    MediaPlayer player = new MediaPlayer();
                                    // Points at the .amr file the recorder wrote under
                                    // cloudchat/myvoice.
                                    File file = new File(Environment.getExternalStorageDirectory(), "cloudchat/myvoice/" + voiceFileName + ".amr");
                                    try {
                                        // Sends the zipped file. It is sent only when FileSizeUtil
                                        // reports a size above 0 KB; otherwise the lyqx message is
                                        // shown. Zip and send errors are printed and swallowed.
                                        ZipUtil.zip(sel_voice + voiceFileName + ".amr", sel_voice + voiceFileName + ".zip");
                                        double voice = FileSizeUtil.getFileOrFilesSize(sel_voice + voiceFileName + ".zip", FileSizeUtil.SIZETYPE_KB);
                                        if (voice > 0.0) {
                                            send(voiceFileName);
                                        } else {
                                            Utils.showMsg(ZuChatActivity.this,
                                                    getResources().getString(R.string.lyqx));
                                        }
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    } catch (Exception e) {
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
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    player.release();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // The dialog is built only while ad is null, and its positive button clears ad
                    // so the next denied press can build it again.
                    if (ad == null){
                        ad = new AlertDialog(ZuChatActivity.this);
                        ad.setMessage(getResources().getString(R.string.lyqx));
                        ad.setPositiveButton(getResources().getString(R.string.qd), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ad.dismiss();
                                ad = null;
                            }
                        });
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling,
                // such as its pressed state, still runs.
                return false;
            }
        });
    }

    /**
     * func:初始化控件
     */
    public void initView() {
        // chat head view
        right_btn = (ImageButton) findViewById(R.id.right_btn);
        // Binds the header, list, send, back and "+" controls. The right button is hidden for "z"
        // conversations, and the title shows the name from the intent.
        if (table[0].equals("z")) {
            right_btn.setVisibility(View.GONE);
        }
        mListView = (ListView) findViewById(R.id.mlistview);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        vp_face = (ViewPager) findViewById(R.id.vp_contains);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        // The "+" panel container; the click handlers toggle its visibility.
        view = findViewById(R.id.ll_facechoose);
        chatting_plus_btn = (ImageButton) findViewById(R.id.chatting_plus_btn);
        chatting_plus_btn.setOnClickListener(this);
        mFriendName = (TextView) findViewById(R.id.chat_name);
        mFriendName.setText(frinames);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
    }

    /**
     * func:初始化数据
     */
    public void initData() {
        // getMsg(1) returns up to 15 rows, newest first. Rows with an empty sender are attributed
        // to the account. The list is then reversed so the oldest appears at the top.
        list = getMsg(1);
        if (list.size() > 0) {
            for (ZuMessage entity : list) {
                if (entity.getFromUser() == null || entity.getFromUser().equals("")) {
                    entity.setFromUser(account);
                }
                mDataArray.add(entity);
            }
            Collections.reverse(mDataArray);
        }
        // Adapter over mDataArray; later appends only need notifyDataSetChanged.
        mAdapter = new ZuChatMsgViewAdapter(this, mDataArray);
        listViewHeadView = getLayoutInflater().inflate(R.layout.chatting_list_header, null);
        // The header is added before setAdapter, which older platform versions require.
        mListView.addHeaderView(listViewHeadView);
        mListView.setAdapter(mAdapter);
        // Jumps to the last row now, and the posted runnable repeats the jump after layout, when
        // the final count including the header is known.
        mListView.setSelection(mAdapter.getCount() - 1);
        mListView.setOnScrollListener(mOnScrollListener);
        // TRANSCRIPT_MODE_NORMAL scrolls to new rows only when the list is already at the bottom.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mListView.setOnTouchListener(mOnTouchListener);
        mListView.post(new Runnable() {

            @Override
            public void run() {
                mListView.setSelection(mListView.getCount());
            }
        });
        registerForContextMenu(mListView);

        // Configures the pull-down view: no refresh on close at first (onScroll enables it later),
        // no bottom view, and the three callbacks below.
        mmPullDownView = (MMPullDownView) findViewById(R.id.gchatting_pull_down_view);
        mmPullDownView.setTopViewInitialize(true);
        mmPullDownView.setIsCloseTopAllowRefersh(false);
        mmPullDownView.setHasbottomViewWithoutscroll(false);
        mmPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
        mmPullDownView.setOnListViewTopListener(mOnListViewTopListener);
        mmPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);
    }

    // Called by the pull-down view to load an older page. Clicks are disabled until the bottom
    // listener re-enables them. The old top row stays in place: if 15 rows were shown and addData
    // returns 15, position 16 is selected because the header is position 0 and the new rows fill 1
    // to 15.
    private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

        @Override
        public void refreshData() {
            mListView.setClickable(false);

            int onLoadDataCount = addData();
            if (onLoadDataCount > 0) {
                mAdapter.notifyDataSetChanged();

                mListView.setSelectionFromTop(onLoadDataCount + 1, (listViewHeadView.getHeight() + mmPullDownView.getTopViewHeight()));
            } else {
                // No older rows: selects the first message just under the header.
                mListView.setSelectionFromTop(1, mmPullDownView.getTopViewHeight());
            }
        }

    };

    // Reports the top only when the child at the first visible index exists and its top edge is at
    // 0. At the very top that index is 0, the header.
    private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

        @Override
        public boolean getIsListViewToTop() {
            View view = mListView.getChildAt(mListView.getFirstVisiblePosition());
            return view != null && view.getTop() == 0;
        }

    };

    // Reports the bottom when the last child's bottom fits inside the list and the last visible
    // position is the adapter's final index. Any exception, such as no children yet, is logged and
    // reads as not at the bottom. Clicks disabled by a refresh are re-enabled here.
    private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {

        @Override
        public boolean getIsListViewToBottom() {
            boolean isBottom = false;
            try {
                if (mListView.getChildAt(mListView.getChildCount() - 1).getBottom() <= mListView.getHeight()
                        && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1) {
                    isBottom = true;
                }
                mListView.setClickable(true);
            } catch (Exception e) {
                Log.e(TAG, "--" + e.toString() + "--");

            }

            return isBottom;
        }

    };

    // When scrolling stops with the first child flush at the top, the pull-down view starts its
    // top scroll.
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {

                View firstView = mListView.getChildAt(mListView.getFirstVisiblePosition());
                if (firstView != null && firstView.getTop() == 0) {
                    mmPullDownView.startTopScroll();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (mmPullDownView != null) {
                // getCount includes the header, so with 15 messages the count is 16, below 40, and
                // the refresh stays off.
                if (mListView.getCount() < dataCount) {
                    mmPullDownView.setIsCloseTopAllowRefersh(false);
                } else {
                    mmPullDownView.setIsCloseTopAllowRefersh(true);
                }
            }

        }

    };

    // Returns false so the list keeps its normal touch handling.
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

    };

    /**
     * func:加载更多消息
     */
    public int addData() {
        // Loads one more page. After increment, refreshTime 1 asks for getMsg(2), that is 30 rows.
        // With 15 rows shown before, it returns 15; with only 20 stored, it returns 5; with none
        // older, it returns 0.
        refreshTime++;
        int oldCount = mDataArray.size();
        list.clear();
        // Both lists are rebuilt from the database instead of prepending only the older rows.
        mDataArray.clear();

        list = getMsg(refreshTime + 1);
        if (list.size() > 0) {
            for (ZuMessage entity : list) {
                // Unlike initData this has no null check, so a null sender would throw here.
                if (entity.getFromUser().equals("")) {
                    entity.setFromUser(account);
                }
                mDataArray.add(entity);
            }
            Collections.reverse(mDataArray);
        }
        // A new adapter replaces the field, so later notifyDataSetChanged calls reach the list's
        // current adapter.
        mAdapter = new ZuChatMsgViewAdapter(this, mDataArray);
        // The header is re-added only if the list has none, so repeated pulls do not stack
        // headers.
        if (mListView.getHeaderViewsCount() == 0) {
            listViewHeadView = getLayoutInflater().inflate(R.layout.chatting_list_header, null);
            mListView.addHeaderView(listViewHeadView);
        }

        mListView.setAdapter(mAdapter);
        // Rows gained, used by the refresh callback to keep the old top row in view.
        return mDataArray.size() - oldCount;
    }

    // Pages of "+" panel items; onFinishInflate builds one page of four.
    List<List<MessagePlusEndity>> function_list = null;
    private List<MessagePlusAdapter> functionAdapter_list = null;
    private Context mCon;
    // Index into function_list of the visible page; it is the pager position minus 1 because
    // position 0 is a blank pad page.
    private int current = 0;
    // The "+" panel container, bound in initView.
    private View view;
    // Set by selectF; right() opens the member screen for "z" conversations only when it is true.
    boolean hasGroupMembers = false;

    /**
     * 构建“+”面板的功能项
     */
    protected void onFinishInflate() {
        // Icons and titles are aligned by index, and each item's position equals its index.
        // functionOnItemClickListener switches on that position: 0 picks a photo, 1 opens
        // FileManager, 2 starts the camera, 3 toggles bl_qz.
        function_list = new ArrayList<List<MessagePlusEndity>>();
        List<MessagePlusEndity> list = new ArrayList<MessagePlusEndity>();
        // 初始化功能项
        int[] icons = {R.drawable.chat_tool_photo, R.drawable.chat_tool_send_file,
                R.drawable.chat_tool_camera, R.drawable.qiangzhi};
        String[] titles = {getResources().getString(R.string.tp), getResources().getString(R.string.wj), getResources().getString(R.string.pz),
                getResources().getString(R.string.qz)};

        for (int i = 0; i < icons.length; i++) {
            MessagePlusEndity item = new MessagePlusEndity();
            item.icon = icons[i];
            item.name = titles[i];
            item.position = i;
            list.add(item);
        }
        function_list.add(list);
    }

    private void Init_View() {
        vp_face = (ViewPager) findViewById(R.id.vp_contains);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        LayoutInflater mInflater = (LayoutInflater) mCon.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = findViewById(R.id.ll_facechoose);

        chatting_plus_btn = (ImageButton) findViewById(R.id.chatting_plus_btn);
        chatting_plus_btn.setOnClickListener(this);
    }

    /**
     * 初始化点
     */
    public void Init_Point() {
        // One dot per page in pageViews. The first and last dots are hidden because those pages
        // are blank pads, and dot 1 starts highlighted. With three pages (pad, grid, pad), only
        // the middle dot shows.
        pointViews = new ArrayList<ImageView>();

        layout_point.removeAllViews();

        for (int i = 0; i < pageViews.size(); i++) {
            ImageView mImageView = new ImageView(mCon);
            mImageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            // These margins and sizes are in pixels, since LayoutParams takes raw pixel values.
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            layout_point.addView(mImageView, layoutParams);

            if (i == 0 || i == pageViews.size() - 1) {
                mImageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                mImageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(mImageView);
        }
    }

    /**
     * 填充数据
     */
    private void Init_functionData() {
        // Starts on page 1, the first real page, which is why current starts at 0.
        vp_face.setAdapter(new FacePagerAdapter(pageViews));
        vp_face.setCurrentItem(1);
        current = 0;

        vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int arg0) {
                // Keeps current one behind the pager position so it indexes function_list.
                current = arg0 - 1;
                // 描绘分页点
                draw_Point(arg0);
                // 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    // Landing on a pad page bounces to its neighbour, and that setCurrentItem
                    // triggers this callback again with a real page. With three pages, reaching
                    // page 2 briefly sets current to 1, then moves back to page 1 and sets current
                    // to 0.
                    if (arg0 == 0) {
                        vp_face.setCurrentItem(arg0 + 1);// 第二屏 会再次实现该回调方法实现跳转.
                        pointViews.get(1).setBackgroundResource(R.drawable.d1);
                    } else {
                        vp_face.setCurrentItem(arg0 - 1);// 倒数第二屏
                        pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.d2);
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
     * 绘制分页点
     *
     * @param index 当前页
     */
    public void draw_Point(int index) {
        // Starts at 1 because dot 0 belongs to the hidden leading pad page.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    // Rebuilt on every plus click: a blank page, one four-column GridView per function_list page,
    // and a trailing blank page. Init_Point and Init_functionData must follow, since they read
    // pageViews.
    public void Init_functionViewPager() {
        pageViews = new ArrayList<View>();
        View nullview = new View(mCon);
        nullview.setBackgroundColor(getResources().getColor(R.color.touming));
        pageViews.add(nullview);

        functionAdapter_list = new ArrayList<MessagePlusAdapter>();
        for (int i = 0; i < function_list.size(); i++) {
            GridView view = new GridView(mCon);
            MessagePlusAdapter adapter = new MessagePlusAdapter(mCon,
                    function_list.get(i));
            view.setAdapter(adapter);
            functionAdapter_list.add(adapter);
            // Every grid shares one listener, which maps clicks through current and the item
            // position.
            view.setOnItemClickListener(functionOnItemClickListener);
            // Four columns fit the four items of a page in one row.
            view.setNumColumns(4);

            view.setBackgroundColor(getResources().getColor(R.color.touming));
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // A cache colour hint of 0 is transparent, so scrolling draws no coloured background
            // behind items.
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            // Transparent selector, so pressed items show no highlight.
            view.setSelector(new ColorDrawable(getResources().getColor(
                    R.color.touming)));
            view.setLayoutParams(new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);

            pageViews.add(view);
        }

        // Trailing pad page, giving the last real page a neighbour to bounce back from.
        View nullview1 = new View(mCon);
        nullview.setBackgroundColor(getResources().getColor(R.color.touming));
        pageViews.add(nullview1);
    }

    // Emoticon pager of three grids. Only the first grid gets its adapter here; the second and
    // third are filled when their page is selected in GuidePageChangeListener.
    private void initViewPager() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        grids = new ArrayList<GridView>();
        gView1 = (GridView) mInflater.inflate(R.layout.grid1, null);
        // 生成24个表情
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // Each page shows 24 images, so each image array must hold at least 24 entries.
        for (int i = 0; i < 24; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", expressionImages[i]);
            listItems.add(listItem);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems, R.layout.singleexpression,
                new String[]{"image"}, new int[]{R.id.image});
        gView1.setAdapter(simpleAdapter);
        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Bitmap bitmap = null;
                bitmap = BitmapFactory.decodeResource(getResources(),
                        expressionImages[arg2 % expressionImages.length]);
                ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
                // The name's first and last characters are dropped and the image span covers the
                // rest. A six-character name yields four characters with the span over 0 to 4,
                // which is length minus 2, so the whole inserted text is drawn as the image.
                String str = expressionImageNames[arg2];
                SpannableString spannableString = new SpannableString(str.substring(1, str.length() - 1));
                spannableString.setSpan(imageSpan, 0, str.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEditTextContent.append(spannableString);
                System.out.println("edit的内容 = " + spannableString);

            }
        });
        grids.add(gView1);

        gView2 = (GridView) mInflater.inflate(R.layout.grid2, null);
        grids.add(gView2);

        gView3 = (GridView) mInflater.inflate(R.layout.grid3, null);
        grids.add(gView3);

        System.out.println("GridView的长度 = " + grids.size());
        // 填充ViewPager的数据适配器
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            // Identity comparison works because instantiateItem returns the grid view itself.
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return grids.size();
            }

            // Uses the View-container overloads of PagerAdapter, removing or adding the grid at
            // that position.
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
        // Page changes update the dot images and fill the later grids.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    // Updates the three page indicators and, on pages 1 and 2, builds a fresh 24-item adapter and
    // click listener for that grid each time it is selected. Clicks append an image span the same
    // way as on the first grid.
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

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

                    // 生成24个表情
                    List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 24; i++) {
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        listItem.put("image", expressionImages1[i]);
                        listItems1.add(listItem);
                    }
                    SimpleAdapter simpleAdapter1 = new SimpleAdapter(mCon, listItems1,
                            R.layout.singleexpression, new String[]{"image"},
                            new int[]{R.id.image});
                    gView2.setAdapter(simpleAdapter1);
                    gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                            Bitmap bitmap = null;
                            bitmap = BitmapFactory.decodeResource(
                                    getResources(),
                                    expressionImages1[arg2 % expressionImages1.length]);
                            ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
                            String str = expressionImageNames1[arg2];
                            SpannableString spannableString = new SpannableString(
                                    str.substring(1, str.length() - 1));
                            spannableString.setSpan(imageSpan, 0,
                                    str.length() - 2,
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

                    // 生成24个表情
                    List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 24; i++) {
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        listItem.put("image", expressionImages2[i]);
                        listItems2.add(listItem);
                    }
                    SimpleAdapter simpleAdapter2 = new SimpleAdapter(mCon, listItems2,
                            R.layout.singleexpression, new String[]{"image"},
                            new int[]{R.id.image});
                    gView3.setAdapter(simpleAdapter2);
                    gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                            Bitmap bitmap = null;
                            bitmap = BitmapFactory.decodeResource(
                                    getResources(),
                                    expressionImages2[arg2 % expressionImages2.length]);
                            ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
                            String str = expressionImageNames2[arg2];
                            SpannableString spannableString = new SpannableString(
                                    str.substring(1, str.length() - 1));
                            spannableString.setSpan(imageSpan, 0,
                                    str.length() - 2,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mEditTextContent.append(spannableString);
                            System.out.println("edit的内容 = " + spannableString);
                        }
                    });
                    break;
            }

        }

    }

    // bl_show is true while the screen is stopped and makes the handler post notifications. bl_qz
    // selects the "2" variants for the next message only, because every send method ends with
    // tcqz.
    private boolean bl_show = false;
    private boolean bl_qz = false;
    private String qz_wz = "2";
    // Name infixes for uploaded files. With bl_qz set, an image name is device id + "_" + account
    // + "_img2_" + timestamp + ".jpg", otherwise it uses "_img_".
    private String qz_img = "_img" + qz_wz + "_";
    private String qz_voice = "_voice" + qz_wz + "_";
    private String qz_file = "_file" + qz_wz + "_";
    private String wz = "1";
    private String img = "_img_";
    private String voice = "_voice_";
    private String file = "_file_";


    // Wire values for the JSON "type" field. For 1 to 8, the odd value is the plain form and the
    // even value the bl_qz form, paired as text, voice, image and file.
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

    // Maps a "+" panel click to an action by position. If a FunctionClickListener was set, it gets
    // every click instead.
    AdapterView.OnItemClickListener functionOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

            // function_list.get(current) must exist; current comes from the page listener, so it
            // stays valid only while the pager sits on a real page.
            MessagePlusEndity item = function_list.get(current).get(arg2);
            if (mFunctionClickListener != null) {
                mFunctionClickListener.onClick(item);
            } else {
                if (arg2 == 0) {
                    photo();
                } else if (arg2 == 1) {
                    Intent intent = new Intent();
                    intent.setClass(ZuChatActivity.this, FileManager.class);
                    // Request code 1000 pairs with result code 1001 in onActivityResult, which
                    // then calls sendFile.
                    startActivityForResult(intent, 1000);
                } else if (arg2 == 2) {
                    camera();
                } else if (arg2 == 3) {
                    view.setVisibility(view.GONE);
                    // Item 3 hides the panel and toggles bl_qz. Because the send methods clear it,
                    // turning it on affects only the next message.
                    if (bl_qz) {
                        tcqz();
                        Utils.showMsg(ZuChatActivity.this, getResources().getString(R.string.tcqz));
                    } else {
                        bl_qz = true;
                        Utils.showMsg(ZuChatActivity.this, getResources().getString(R.string.jrqz));
                    }
                }
            }
        }
    };

    /**
     * 单击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Routes clicks. Back leaves the screen, voice and keyboard swap the input row, the two
        // emoticon buttons show or hide the emoticon pager, plus rebuilds and toggles the function
        // panel, and send sends the typed text.
        switch (v.getId()) {
            // Room 0 makes the receivers ignore broadcasts from now on. Frid and Frilist are reset
            // for the next screen.
            case R.id.btn_back:
                Datum.setRoom(0);
                finish();
                Datum.setFrid("");
                Frilist.clear();
                break;
            // Voice mode: hides the panels and text row and shows the record row (ll_yuyin) and
            // the keyboard button.
            case R.id.chatting_voice_btn:
                view.setVisibility(view.GONE);
                biaoqingBtn.setVisibility(biaoqingBtn.VISIBLE);
                biaoqingfocuseBtn.setVisibility(biaoqingfocuseBtn.GONE);
                viewPager.setVisibility(viewPager.GONE);
                page_select.setVisibility(page_select.GONE);
                voiceBtn.setVisibility(voiceBtn.GONE);
                keyboardBtn.setVisibility(keyboardBtn.VISIBLE);
                ll_fasong.setVisibility(ll_fasong.GONE);
                ll_yuyin.setVisibility(ll_yuyin.VISIBLE);

                break;
            // Keyboard mode: reverses the voice-mode swap.
            case R.id.chatting_keyboard_btn:
                view.setVisibility(view.GONE);
                biaoqingBtn.setVisibility(biaoqingBtn.VISIBLE);
                biaoqingfocuseBtn.setVisibility(biaoqingfocuseBtn.GONE);
                viewPager.setVisibility(viewPager.GONE);
                page_select.setVisibility(page_select.GONE);
                voiceBtn.setVisibility(voiceBtn.VISIBLE);
                keyboardBtn.setVisibility(keyboardBtn.GONE);
                ll_fasong.setVisibility(ll_fasong.VISIBLE);
                ll_yuyin.setVisibility(ll_yuyin.GONE);

                break;
            // Shows the emoticon pager and its indicator and swaps to the focused icon; the "+"
            // panel is hidden.
            case R.id.chatting_biaoqing_btn:
                view.setVisibility(view.GONE);
                biaoqingBtn.setVisibility(biaoqingBtn.GONE);
                biaoqingfocuseBtn.setVisibility(biaoqingfocuseBtn.VISIBLE);
                viewPager.setVisibility(viewPager.VISIBLE);
                page_select.setVisibility(page_select.VISIBLE);
                break;
            case R.id.chatting_biaoqing_focuse_btn:
                view.setVisibility(view.GONE);
                biaoqingBtn.setVisibility(biaoqingBtn.VISIBLE);
                biaoqingfocuseBtn.setVisibility(biaoqingfocuseBtn.GONE);
                viewPager.setVisibility(viewPager.GONE);
                page_select.setVisibility(page_select.GONE);

                break;
            // Pages, dots and the page listener are rebuilt in this order on every click, because
            // Init_functionData's listener reads pointViews and Init_Point reads pageViews.
            case R.id.chatting_plus_btn:
                biaoqingBtn.setVisibility(biaoqingBtn.VISIBLE);
                biaoqingfocuseBtn.setVisibility(biaoqingfocuseBtn.GONE);
                viewPager.setVisibility(viewPager.GONE);
                page_select.setVisibility(page_select.GONE);

                // 描点
                Init_functionViewPager();

                Init_Point();
                // 填充数据
                Init_functionData();

                // Toggles the panel: the first click shows it and the next hides it.
                if (view.getVisibility() == view.GONE) {
                    view.setVisibility(view.VISIBLE);
                } else {
                    view.setVisibility(view.GONE);
                }

                break;
            case R.id.btn_send:
                send();
                break;
            default:
                break;
        }
    }

    // Sends the typed text. The type is "2" when bl_qz is set, else "1". Empty or whitespace-only
    // text is rejected. For "wz", a user whose grank is 1 also needs permission "1" or "2". tcqz
    // runs at the end whether or not anything was sent.
    private void send() {
        contString = mEditTextContent.getText().toString();
        String type;
        if (bl_qz) {
            type = typeqzwz;
        } else {
            type = typewz;
        }

        String t = TDate.getDate();
        // matches needs the whole string to match, so "   " matches \s* and is rejected, while "
        // a" is sent.
        if (contString.length() > 0 && !contString.matches("\\s*")) {
            if (table[0].equals("wz")) {//text of group
                // Only grank 1 users are checked against Datum.getPermission(), which selGrank
                // filled in onCreate.
                if (Datum.getGrank() == 1) {
                    if (Datum.getPermission().equals("1") || Datum.getPermission().equals("2")) {
                        ZuMessage entity = new ZuMessage();
                        entity.setFromUser("me");
                        entity.setImg(R.drawable.f9);
                        entity.setDate(t);
                        entity.setMessage(contString);
                        entity.setIsComMeg(0);
                        entity.setIsMsgtype_img("");
                        entity.setMsgtype(type);
                        // JSONObject.quote escapes the message text. The other values are inserted
                        // raw, so quotes in the account or title would break the JSON. The
                        // destination array is gid, root id, grank and title, followed by
                        // Datum.getEnd().
                        String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toWG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"]," +
                                "\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"\"}" + Datum.getEnd();
                        Datum.setGroupid(Datum.getGid() + "");
                        // addMessage4 reads send_type, so it is set just before the insert.
                        setSend_type(typewz);
                        // The row is stored before Utils.send runs, so it stays in the table even
                        // if the send throws.
                        addMessage4(Datum.getGid() + "", "wg");

                        // The entry is shown and the input cleared only after Utils.send returns.
                        // A thrown exception adds a failure row (fssb) instead and keeps the typed
                        // text.
                        try {
                            Utils.send(appUtil, sendMsgs);
                            mDataArray.add(entity);
                            mEditTextContent.setText("");
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelection(mDataArray.size() - 1);
                        } catch (Exception e) {
                            ZuMessage entity1 = new ZuMessage();
                            entity1.setDate(TDate.getDate());
                            entity1.setMessage(getResources().getString(R.string.fssb));
                            entity1.setIsComMeg(0);
                            mDataArray.add(entity1);
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelection(mDataArray.size() - 1);
                        }
                    } else {
                        Utils.showMsg(getApplicationContext(), getResources().getString(R.string.mqx));
                    }
                } else {
                    // The same text path for members without grank 1, with no permission check.
                    ZuMessage entity = new ZuMessage();
                    entity.setFromUser("me");
                    entity.setImg(R.drawable.f9);
                    entity.setDate(t);
                    entity.setMessage(contString);
                    entity.setIsComMeg(0);
                    entity.setIsMsgtype_img("");
                    entity.setMsgtype(type);
                    String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toWG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"]," +
                            "\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"\"}" + Datum.getEnd();
                    Datum.setGroupid(Datum.getGid() + "");
                    setSend_type(typewz);
                    addMessage4(Datum.getGid() + "", "wg");
                    try {
                        Utils.send(appUtil, sendMsgs);
                        mDataArray.add(entity);
                        mEditTextContent.setText("");
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDataArray.size() - 1);
                    } catch (Exception e) {
                        ZuMessage entity1 = new ZuMessage();
                        entity1.setDate(TDate.getDate());
                        entity1.setMessage(getResources().getString(R.string.fssb));
                        entity1.setIsComMeg(0);
                        mDataArray.add(entity1);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDataArray.size() - 1);
                    }
                }
            } else if (table[0].equals("z")) {//word of herd
                // Builds a "z" message addressed with "toG" to the herd id and title only; it is
                // stored under type key "g".
                ZuMessage entity = new ZuMessage();
                entity.setFromUser("me");
                entity.setImg(R.drawable.f9);
                entity.setDate(t);
                entity.setMessage(contString);
                entity.setIsComMeg(0);
                entity.setIsMsgtype_img("");
                entity.setMsgtype(type);
                // The herd destination carries two values, herd id and title, instead of the four
                // used for "wz" and "mz".
                String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toG\":[\"" + Datum.getHerd_id() + "\",\"" + Datum.getTitle_name()
                        + "\"],\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"\"}" + Datum.getEnd();
                Datum.setGroupid(Datum.getHerd_id() + "");
                setSend_type(typewz);
                addMessage4(Datum.getHerd_id(), "g");
                try {
                    Utils.send(appUtil, sendMsgs);
                    mDataArray.add(entity);
                    mEditTextContent.setText("");
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDataArray.size() - 1);
                } catch (Exception e) {
                    ZuMessage entity1 = new ZuMessage();
                    entity1.setDate(TDate.getDate());
                    entity1.setMessage(getResources().getString(R.string.fssb));
                    entity1.setIsComMeg(0);
                    mDataArray.add(entity1);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDataArray.size() - 1);
                }
            } else if (table[0].equals("mz")) {
                ZuMessage entity = new ZuMessage();
                entity.setFromUser("me");
                entity.setImg(R.drawable.f9);
                entity.setDate(t);
                entity.setMessage(contString);
                entity.setIsComMeg(0);
                entity.setIsMsgtype_img("");
                entity.setMsgtype(type);
                String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toMG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"]," +
                        "\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"\"}" + Datum.getEnd();
                Datum.setGroupid(Datum.getGid() + "");
                setSend_type(typewz);
                addMessage4(Datum.getGid() + "", "mg");
                try {
                    Utils.send(appUtil, sendMsgs);
                    mDataArray.add(entity);
                    mEditTextContent.setText("");
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDataArray.size() - 1);
                } catch (Exception e) {
                    ZuMessage entity1 = new ZuMessage();
                    entity1.setDate(TDate.getDate());
                    entity1.setMessage(getResources().getString(R.string.fssb));
                    entity1.setIsComMeg(0);
                    mDataArray.add(entity1);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDataArray.size() - 1);
                }
            }
        } else {
            // Shown for empty or blank input.
            Utils.showMsg(this, getResources().getString(R.string.srbhf));
        }
        // Clears bl_qz even when nothing was sent.
        tcqz();
    }

    // Sends the cropped photo from setPicToView. It builds the upload name, writes the JSON,
    // stores and shows the entry, then uploads the file. str_img must still hold the timestamp set
    // by startPhotoZoom, because both the upload name and the local path use it.
    private void sendImg() {
        String type;
        String uri;
        // With bl_qz the type is "6" and the name uses "_img2_"; otherwise "5" and "_img_". For
        // timestamp S the plain name is deviceId_account_img_S.jpg.
        if (bl_qz) {
            type = typeqzimg;
            Datum.setFile_type("img2");
            uri = Datum.getImei() + "_" + account + qz_img + getStr_img() + ".jpg";
        } else {
            type = typeimg;
            Datum.setFile_type("img");
            uri = Datum.getImei() + "_" + account + img + getStr_img() + ".jpg";
        }

        String t = TDate.getDate();

        // Same rank and permission rule as text messages for "wz".
        if (table[0].equals("wz")) {
            if (Datum.getGrank() == 1) {
                if (Datum.getPermission().equals("1") || Datum.getPermission().equals("2")) {
                    // Any typed text goes with the image as its caption and is cleared after
                    // sending.
                    contString = mEditTextContent.getText().toString();
                    ZuMessage entity = new ZuMessage();
                    entity.setFromUser("me");
                    entity.setImg(R.drawable.f9);
                    entity.setDate(t);
                    entity.setMessage(contString);
                    entity.setIsComMeg(0);
                    entity.setIsMsgtype_img(uri);
                    entity.setMsgtype(type);

                    // setSend_img and setSend_type must run before addMessage4, which stores those
                    // two fields.
                    setSend_img(uri);
                    setSend_type(type);
                    String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toWG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"]," +
                            "\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\": \"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

                    try {
                        // Here Utils.send runs before addMessage4, so a failed send leaves nothing
                        // stored, unlike the text path.
                        Utils.send(appUtil, sendMsgs);

                        addMessage4(Datum.getGid() + "", "wg");
                        Datum.setGroupid(Datum.getGid() + "");
                        mDataArray.add(entity);
                        mEditTextContent.setText("");
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDataArray.size() - 1);
                        // The upload settings go into Datum before PhotoUpload is created and
                        // sendByte is called.
                        Datum.setActionUrl(actionUrl_img);
                        Datum.setTfile("o_z");
                        Datum.setUploadFile_ulf(sel_img + getStr_img() + ".jpg");
                        // The uploaded file is sel_img + str_img + ".jpg", the crop written by
                        // startPhotoZoom's EXTRA_OUTPUT.
                        PhotoUpload pul = new PhotoUpload();
                        pul.sendByte();
                    } catch (Exception e) {
                        ZuMessage entity1 = new ZuMessage();
                        entity1.setDate(TDate.getDate());
                        entity1.setMessage(getResources().getString(R.string.fssb));
                        entity1.setIsComMeg(0);
                        mDataArray.add(entity1);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDataArray.size() - 1);
                    }
                } else {
                    Utils.showMsg(getApplicationContext(), getResources().getString(R.string.mqx));
                }
            } else {
                // The same image path for members without grank 1.
                contString = mEditTextContent.getText().toString();
                ZuMessage entity = new ZuMessage();
                entity.setFromUser("me");
                entity.setImg(R.drawable.f9);
                entity.setDate(t);
                entity.setMessage(contString);
                entity.setIsComMeg(0);
                entity.setIsMsgtype_img(uri);
                entity.setMsgtype(type);

                setSend_type(type);
                setSend_img(uri);
                setSend_type(type);
                String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toWG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"]," +
                        "\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();
                try {
                    Utils.send(appUtil, sendMsgs);
                    addMessage4(Datum.getGid() + "", "wg");
                    Datum.setGroupid(Datum.getGid() + "");
                    mDataArray.add(entity);
                    mEditTextContent.setText("");
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDataArray.size() - 1);
                    Datum.setActionUrl(actionUrl_img);
                    Datum.setTfile("o_z");
                    Datum.setUploadFile_ulf(sel_img + getStr_img() + ".jpg");
                    PhotoUpload pul = new PhotoUpload();
                    pul.sendByte();
                } catch (Exception e) {
                    ZuMessage entity1 = new ZuMessage();
                    entity1.setDate(TDate.getDate());
                    entity1.setMessage(getResources().getString(R.string.fssb));
                    entity1.setIsComMeg(0);
                    mDataArray.add(entity1);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDataArray.size() - 1);
                }
            }
        } else if (table[0].equals("z")) {
            // Image send for "z" conversations, stored under type key "g".
            contString = mEditTextContent.getText().toString();
            ZuMessage entity = new ZuMessage();
            entity.setFromUser("me");
            entity.setImg(R.drawable.f9);
            entity.setDate(t);
            entity.setMessage(contString);
            entity.setIsComMeg(0);
            entity.setIsMsgtype_img(uri);
            entity.setMsgtype(type);

            setSend_type(type);
            setSend_img(uri);
            String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toG\":[\"" + Datum.getHerd_id() + "\",\"" + Datum.getTitle_name()
                    + "\"],\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

            try {
                Utils.send(appUtil, sendMsgs);
                addMessage4(Datum.getHerd_id(), "g");
                Datum.setGroupid(Datum.getHerd_id() + "");
                mDataArray.add(entity);
                mEditTextContent.setText("");
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);
                Datum.setActionUrl(actionUrl_img);
                Datum.setTfile("o_z");
                Datum.setUploadFile_ulf(sel_img + getStr_img() + ".jpg");
                PhotoUpload pul = new PhotoUpload();
                pul.sendByte();
            } catch (Exception e) {
                ZuMessage entity1 = new ZuMessage();
                entity1.setDate(TDate.getDate());
                entity1.setMessage(getResources().getString(R.string.fssb));
                entity1.setIsComMeg(0);
                mDataArray.add(entity1);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);
            }
        } else if (table[0].equals("mz")) {
            // Image send for "mz" conversations, stored under type key "mg".
            contString = mEditTextContent.getText().toString();
            ZuMessage entity = new ZuMessage();
            entity.setFromUser("me");
            entity.setImg(R.drawable.f9);
            entity.setDate(t);
            entity.setMessage(contString);
            entity.setIsComMeg(0);
            entity.setIsMsgtype_img(uri);
            setSend_img(uri);
            entity.setMsgtype(type);

            setSend_type(type);
            String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toMG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"]," +
                    "\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

            try {
                Utils.send(appUtil, sendMsgs);
                addMessage4(Datum.getGid() + "", "mg");
                Datum.setGroupid(Datum.getGid() + "");
                mDataArray.add(entity);
                mEditTextContent.setText("");
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);
                Datum.setActionUrl(actionUrl_img);
                Datum.setTfile("o_z");
                Datum.setUploadFile_ulf(sel_img + getStr_img() + ".jpg");
                PhotoUpload pul = new PhotoUpload();
                pul.sendByte();
            } catch (Exception e) {
                ZuMessage entity1 = new ZuMessage();
                entity1.setDate(TDate.getDate());
                entity1.setMessage(getResources().getString(R.string.fssb));
                entity1.setIsComMeg(0);
                mDataArray.add(entity1);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);
            }
        }
        // Clears bl_qz after any image attempt.
        tcqz();
    }

    // Sends the file picked in FileManager, using the name and folder read from Datum.getFilename
    // and Datum.getFile_add. The file name becomes the message text and is stored as contString.
    private void sendFile() {
        String type;
        String uri;
        if (bl_qz) {
            type = typeqzfile;
            Datum.setFile_type("file2");
            // The wire name is deviceId_account_file_ plus the file name, or "_file2_" with bl_qz;
            // the types are "7" and "8".
            uri = Datum.getImei() + "_" + account + qz_file + Datum.getFilename();
        } else {
            type = typefile;
            Datum.setFile_type("file");
            uri = Datum.getImei() + "_" + account + file + Datum.getFilename();
        }

        String t = TDate.getDate();

        if (table[0].equals("wz")) {
            if (Datum.getGrank() == 1) {
                if (Datum.getPermission().equals("1") || Datum.getPermission().equals("2")) {
                    contString = Datum.getFilename();
                    ZuMessage entity = new ZuMessage();
                    entity.setFromUser("me");
                    entity.setImg(R.drawable.f9);
                    entity.setDate(t);
                    entity.setMessage(contString);
                    entity.setIsComMeg(0);
                    // Locally the attachment field holds the file's folder plus "/_file_", not the
                    // upload name.
                    entity.setIsMsgtype_img(Datum.getFile_add() + "/" + "_file_");
                    setSend_img(Datum.getFile_add() + "/" + "_file_");
                    entity.setMsgtype(type);

                    setSend_type(type);
                    String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toWG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"]," +
                            "\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

                    try {
                        Utils.send(appUtil, sendMsgs);

                        addMessage4(Datum.getGid() + "", "wg");
                        Datum.setGroupid(Datum.getGid() + "");
                        mDataArray.add(entity);
                        mEditTextContent.setText("");
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDataArray.size() - 1);
                        // Files go to the file endpoint with Tfile "z", while images and voice use
                        // "o_z".
                        Datum.setActionUrl(actionUrl_file);
                        Datum.setTfile("z");
                        // Uploads from the folder and name the picker left in Datum.
                        Datum.setUploadFile_ulf(Datum.getFile_add() + "/" + Datum.getFilename());
                        PhotoUpload pul = new PhotoUpload();
                        pul.sendByte();
                    } catch (Exception e) {
                        ZuMessage entity1 = new ZuMessage();
                        entity1.setDate(TDate.getDate());
                        entity1.setMessage(getResources().getString(R.string.fssb));
                        entity1.setIsComMeg(0);
                        mDataArray.add(entity1);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDataArray.size() - 1);
                    }
                } else {
                    Utils.showMsg(getApplicationContext(), getResources().getString(R.string.mqx));
                }
            } else {
                contString = Datum.getFilename();
                ZuMessage entity = new ZuMessage();
                entity.setFromUser("me");
                entity.setImg(R.drawable.f9);
                entity.setDate(t);
                entity.setMessage(contString);
                entity.setIsComMeg(0);
                entity.setIsMsgtype_img(Datum.getFile_add() + "/" + "_file_");
                setSend_img(Datum.getFile_add() + "/" + "_file_");
                entity.setMsgtype(type);

                setSend_type(type);
                String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toWG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"]," +
                        "\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

                try {
                    Utils.send(appUtil, sendMsgs);
                    addMessage4(Datum.getGid() + "", "wg");
                    Datum.setGroupid(Datum.getGid() + "");
                    mDataArray.add(entity);
                    mEditTextContent.setText("");
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDataArray.size() - 1);
                    Datum.setActionUrl(actionUrl_file);
                    Datum.setTfile("z");
                    Datum.setUploadFile_ulf(Datum.getFile_add() + "/" + Datum.getFilename());
                    PhotoUpload pul = new PhotoUpload();
                    pul.sendByte();
                } catch (Exception e) {
                    ZuMessage entity1 = new ZuMessage();
                    entity1.setDate(TDate.getDate());
                    entity1.setMessage(getResources().getString(R.string.fssb));
                    entity1.setIsComMeg(0);
                    mDataArray.add(entity1);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDataArray.size() - 1);
                }
            }
        } else if (table[0].equals("z")) {
            // File send for "z" conversations under type key "g".
            contString = Datum.getFilename();
            ZuMessage entity = new ZuMessage();
            entity.setFromUser("me");
            entity.setImg(R.drawable.f9);
            entity.setDate(t);
            entity.setMessage(contString);
            entity.setIsComMeg(0);
            entity.setIsMsgtype_img(Datum.getFile_add() + "/" + "_file_");
            setSend_img(Datum.getFile_add() + "/" + "_file_");
            entity.setMsgtype(type);

            setSend_type(type);
            String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toG\":[\"" + Datum.getHerd_id() + "\",\"" + Datum.getTitle_name()
                    + "\"],\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

            try {
                Utils.send(appUtil, sendMsgs);
                addMessage4(Datum.getHerd_id(), "g");
                Datum.setGroupid(Datum.getHerd_id() + "");
                mDataArray.add(entity);
                mEditTextContent.setText("");
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);
                Datum.setActionUrl(actionUrl_file);
                Datum.setTfile("z");
                Datum.setUploadFile_ulf(Datum.getFile_add() + "/" + Datum.getFilename());
                PhotoUpload pul = new PhotoUpload();
                pul.sendByte();
            } catch (Exception e) {
                ZuMessage entity1 = new ZuMessage();
                entity1.setDate(TDate.getDate());
                entity1.setMessage(getResources().getString(R.string.fssb));
                entity1.setIsComMeg(0);
                mDataArray.add(entity1);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);
            }
        } else if (table[0].equals("mz")) {
            // File send for "mz" conversations under type key "mg".
            contString = Datum.getFilename();
            ZuMessage entity = new ZuMessage();
            entity.setFromUser("me");
            entity.setImg(R.drawable.f9);
            entity.setDate(t);
            entity.setMessage(contString);
            entity.setIsComMeg(0);
            entity.setIsMsgtype_img(Datum.getFile_add() + "/" + "_file_");
            setSend_img(Datum.getFile_add() + "/" + "_file_");
            entity.setMsgtype(type);

            setSend_type(type);
            String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toMG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"]," +
                    "\"msg\":" + JSONObject.quote(contString) + ",\"time\":\"" + TDate.getDate(t) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

            try {
                Utils.send(appUtil, sendMsgs);
                addMessage4(Datum.getGid() + "", "mg");
                Datum.setGroupid(Datum.getGid() + "");
                mDataArray.add(entity);
                mEditTextContent.setText("");
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);
                Datum.setActionUrl(actionUrl_file);
                Datum.setTfile("z");
                Datum.setUploadFile_ulf(Datum.getFile_add() + "/" + Datum.getFilename());
                PhotoUpload pul = new PhotoUpload();
                pul.sendByte();
            } catch (Exception e) {
                ZuMessage entity1 = new ZuMessage();
                entity1.setDate(TDate.getDate());
                entity1.setMessage(getResources().getString(R.string.fssb));
                entity1.setIsComMeg(0);
                mDataArray.add(entity1);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);
            }
        }
        tcqz();
    }

    // Sends a finished recording named d. It shows the yyxx text locally, sends d + ".zip" as the
    // message, stores the row with addMessage, then uploads the zip.
    private void send(String d) {
        String type;
        String uri;
        if (bl_qz) {
            type = typeqzvoice;
            Datum.setFile_type("voice2");
            // With bl_qz the type is "4" and the name uses "_voice2_"; otherwise "3" and
            // "_voice_".
            uri = Datum.getImei() + "_" + account + qz_voice + d + ".zip";
        } else {
            type = typevoice;
            Datum.setFile_type("voice");
            uri = Datum.getImei() + "_" + account + voice + d + ".zip";
        }

        if (table[0].equals("wz")) {
            if (Datum.getGrank() == 1) {
                if (Datum.getPermission().equals("1") || Datum.getPermission().equals("2")) {
                    // d must contain "_". For "A_B-C-D", ds is ["A", "B-C-D"] and dd is "A B:C:D";
                    // without an underscore ds[1] throws.
                    String[] ds = d.split("_");
                    String ti = ds[1];
                    String dd = ds[0] + " " + ti.replace("-", ":");
                    ZuMessage entity = new ZuMessage();
                    entity.setFromUser("me");
                    entity.setImg(R.drawable.f9);
                    entity.setDate(dd);
                    // The list entry shows the yyxx resource text instead of the archive name.
                    entity.setMessage(getResources().getString(R.string.yyxx));
                    entity.setIsComMeg(0);
                    entity.setIsMsgtype_img(uri);
                    entity.setMsgtype(type);

                    // The message text is the archive name. The time is derived from the recording
                    // name rather than the send moment.
                    String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toWG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"],"
                            + "\"msg\":\"" + d + ".zip\",\"time\":\"" + TDate.getDate(dd) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

                    // Stored before sending, so the row remains even if Utils.send throws.
                    addMessage(d, Datum.getGid() + "", "wg", type, uri);
                    try {
                        Utils.send(appUtil, sendMsgs);
                        Datum.setGroupid(Datum.getGid() + "");
                        mDataArray.add(entity);
                        mEditTextContent.setText("");
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDataArray.size() - 1);

                        Datum.setActionUrl(actionUrl_voice);
                        Datum.setTfile("o_z");
                        // Uploads the zip made on ACTION_UP from sel_voice.
                        Datum.setUploadFile_ulf(sel_voice + d + ".zip");
                        PhotoUpload pul = new PhotoUpload();
                        pul.sendByte();
                    } catch (Exception e) {
                        ZuMessage entity1 = new ZuMessage();
                        entity1.setDate(TDate.getDate());
                        entity1.setMessage(getResources().getString(R.string.fssb));
                        entity1.setIsComMeg(0);
                        mDataArray.add(entity1);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDataArray.size() - 1);
                    }
                } else {
                    Utils.showMsg(getApplicationContext(), getResources().getString(R.string.mqx));
                }
            } else {
                // The same voice path for members without grank 1.
                String[] ds = d.split("_");
                String ti = ds[1];
                String dd = ds[0] + " " + ti.replace("-", ":");
                ZuMessage entity = new ZuMessage();
                entity.setFromUser("me");
                entity.setImg(R.drawable.f9);
                entity.setDate(dd);
                entity.setMessage(getResources().getString(R.string.yyxx));
                entity.setIsComMeg(0);
                entity.setIsMsgtype_img(uri);
                entity.setMsgtype(type);

                String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toWG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"],"
                        + "\"msg\":\"" + d + ".zip\",\"time\":\"" + TDate.getDate(dd) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

                addMessage(d, Datum.getGid() + "", "wg", type, uri);
                try {
                    Utils.send(appUtil, sendMsgs);
                    Datum.setGroupid(Datum.getGid() + "");
                    mDataArray.add(entity);
                    mEditTextContent.setText("");
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDataArray.size() - 1);

                    Datum.setActionUrl(actionUrl_voice);
                    Datum.setTfile("o_z");
                    Datum.setUploadFile_ulf(sel_voice + d + ".zip");
                    PhotoUpload pul = new PhotoUpload();
                    pul.sendByte();
                } catch (Exception e) {
                    ZuMessage entity1 = new ZuMessage();
                    entity1.setDate(TDate.getDate());
                    entity1.setMessage(getResources().getString(R.string.fssb));
                    entity1.setIsComMeg(0);
                    mDataArray.add(entity1);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDataArray.size() - 1);
                }
            }
        } else if (table[0].equals("z")) {
            // Voice send for "z" conversations under type key "g".
            String[] ds = d.split("_");
            String ti = ds[1];
            String dd = ds[0] + " " + ti.replace("-", ":");
            ZuMessage entity = new ZuMessage();
            entity.setFromUser("me");
            entity.setImg(R.drawable.f9);
            entity.setDate(dd);
            entity.setMessage(getResources().getString(R.string.yyxx));
            entity.setIsComMeg(0);
            entity.setIsMsgtype_img(uri);
            entity.setMsgtype(type);

            String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toG\":[\"" + Datum.getHerd_id() + "\",\"" + Datum.getTitle_name()
                    + "\"],\"msg\":\"" + d + ".zip\",\"time\":\"" + TDate.getDate(dd) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

            addMessage(d, Datum.getHerd_id(), "g", type, uri);

            try {
                Utils.send(appUtil, sendMsgs);
                Datum.setGroupid(Datum.getHerd_id() + "");
                mDataArray.add(entity);
                mEditTextContent.setText("");
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);

                Datum.setActionUrl(actionUrl_voice);
                Datum.setTfile("o_z");
                Datum.setUploadFile_ulf(sel_voice + d + ".zip");
                PhotoUpload pul = new PhotoUpload();
                pul.sendByte();
            } catch (Exception e) {
                ZuMessage entity1 = new ZuMessage();
                entity1.setDate(TDate.getDate());
                entity1.setMessage(getResources().getString(R.string.fssb));
                entity1.setIsComMeg(0);
                mDataArray.add(entity1);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);
            }
        } else if (table[0].equals("mz")) {
            // Voice send for "mz" conversations under type key "mg".
            String[] ds = d.split("_");
            String ti = ds[1];
            String dd = ds[0] + " " + ti.replace("-", ":");
            ZuMessage entity = new ZuMessage();
            entity.setFromUser("me");
            entity.setImg(R.drawable.f9);
            entity.setDate(dd);
            entity.setMessage(getResources().getString(R.string.yyxx));
            entity.setIsComMeg(0);
            entity.setIsMsgtype_img(uri);
            entity.setMsgtype(type);

            String sendMsgs = "{\"cmd\":\"sendMsg\",\"fromU\":\"" + account + "\",\"toMG\":[\"" + Datum.getGid() + "\",\"" + Datum.getRoot_id() + "\",\"" + Datum.getGrank() + "\",\"" + Datum.getTitle_name() + "\"],"
                    + "\"msg\":\"" + d + ".zip\",\"time\":\"" + TDate.getDate(dd) + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}" + Datum.getEnd();

            addMessage(d, Datum.getGid() + "", "mg", type, uri);

            try {
                Utils.send(appUtil, sendMsgs);
                Datum.setGroupid(Datum.getGid() + "");
                mDataArray.add(entity);
                mEditTextContent.setText("");
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);

                Datum.setActionUrl(actionUrl_voice);
                Datum.setTfile("o_z");
                Datum.setUploadFile_ulf(sel_voice + d + ".zip");
                PhotoUpload pul = new PhotoUpload();
                pul.sendByte();
            } catch (Exception e) {
                ZuMessage entity1 = new ZuMessage();
                entity1.setDate(TDate.getDate());
                entity1.setMessage(getResources().getString(R.string.fssb));
                entity1.setIsComMeg(0);
                mDataArray.add(entity1);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDataArray.size() - 1);
            }
        }

        // Clears bl_qz after any voice attempt.
        tcqz();
    }

    // Registers one receiver per action. Each requires the C2D_MESSAGE permission, so only senders
    // holding it can deliver. Every instance goes through track so onDestroy can unregister it.
    public void RegisterReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zhyg.client.sendMsg");
        registerReceiver(track(new MyBroadcastReceiver()), intentFilter, com.veltatec.Manifest.permission.C2D_MESSAGE, null);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.zhyg.client.msg");
        registerReceiver(track(new MyBroadcastReceiver2()), intentFilter2, com.veltatec.Manifest.permission.C2D_MESSAGE, null);

        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("com.zhyg.client.sys");
        registerReceiver(track(new MyBroadcastReceiver3()), intentFilter3, com.veltatec.Manifest.permission.C2D_MESSAGE, null);

        IntentFilter intentFilter4 = new IntentFilter();
        intentFilter4.addAction("com.zhyg.client.Hmsg");
        registerReceiver(track(new MyBroadcastReceiver4()), intentFilter4, com.veltatec.Manifest.permission.C2D_MESSAGE, null);

        IntentFilter intentFilter5 = new IntentFilter();
        intentFilter5.addAction("com.zhyg.client.Gmsg");
        registerReceiver(track(new MyBroadcastReceiver5()), intentFilter5, com.veltatec.Manifest.permission.C2D_MESSAGE, null);

        IntentFilter intentFilter6 = new IntentFilter();
        intentFilter6.addAction("com.zhyg.client.Amsg");
        registerReceiver(track(new MyBroadcastReceiver6()), intentFilter6, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
    }

    // Records the receiver and returns it, so it can be wrapped around the registerReceiver
    // argument.
    private BroadcastReceiver track(BroadcastReceiver receiver) {
        receivers.add(receiver);
        return receiver;
    }

    // Builds the handler that re-arms receivers. Each what code matches the receiver that
    // unregistered itself after posting it. The new receiver of the same kind is registered after
    // an optional notification, which appears only while bl_show is true, between onStop and
    // onResume.
    public void upRegister() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // what 1 follows a send reply; it only re-registers and never notifies.
                    case 1:
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.zhyg.client.sendMsg");
                        registerReceiver(track(new MyBroadcastReceiver()), intentFilter, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
                        break;
                    case 2:
                        // Notification for a private message; the sender's display name comes from
                        // selectFromU and falls back to msr plus the id.
                        if (bl_show) {
                            Notifications.showNotifications(ZuChatActivity.this, Datum.getMess(), selectFromU(Datum.getUser()), TDate.getDate(Datum.getTimes()) + "", 2, account, getIntent(), Datum.getMess_img(), Datum.getUser());
                        }
                        IntentFilter intentFilter2 = new IntentFilter();
                        intentFilter2.addAction("com.zhyg.client.msg");
                        registerReceiver(track(new MyBroadcastReceiver2()), intentFilter2, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
                        break;
                    // System message notification, using the xtxx title and the fixed sender id
                    // "11111111".
                    case 3:
                        if (bl_show) {
                            Notifications.showNotifications(ZuChatActivity.this, Datum.getMess(), getResources().getString(R.string.xtxx), TDate.getDate(Datum.getTimes()) + "", 1, account, getIntent(), Datum.getMess_img(), "11111111");
                        }
                        IntentFilter intentFilter3 = new IntentFilter();
                        intentFilter3.addAction("com.zhyg.client.sys");
                        registerReceiver(track(new MyBroadcastReceiver3()), intentFilter3, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
                        break;
                    // Herd message notification, titled with the herd name from the last Hmsg
                    // payload.
                    case 4:
                        if (bl_show) {
                            Notifications.showNotifications(ZuChatActivity.this, Datum.getMess(), Datum.getMsg_toHerd_response(), TDate.getDate(Datum.getTimes()) + "", 3, account, getIntent(), Datum.getMess_img(), "----有问题-------------");
                        }
                        IntentFilter intentFilter4 = new IntentFilter();
                        intentFilter4.addAction("com.zhyg.client.Hmsg");
                        registerReceiver(track(new MyBroadcastReceiver4()), intentFilter4, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
                        break;
                    // Group message notification, titled with the group name and passing the table
                    // name set by getResult5.
                    case 5:
                        if (bl_show) {
                            Notifications.showNotifications(ZuChatActivity.this, Datum.getMess(), Datum.getMsg_toG_response(), TDate.getDate(Datum.getTimes()) + "", 4, account, getIntent(), Datum.getMess_img(), Datum.getGrouptablename());
                        }
                        IntentFilter intentFilter5 = new IntentFilter();
                        intentFilter5.addAction("com.zhyg.client.Gmsg");
                        registerReceiver(track(new MyBroadcastReceiver5()), intentFilter5, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
                        break;
                    // Notification for the "Amsg" kind, titled with the allp resource.
                    case 6:
                        if (bl_show) {
                            Notifications.showNotifications(ZuChatActivity.this, Datum.getMess(), getResources().getString(R.string.allp), TDate.getDate(Datum.getTimes()) + "", 5, account, getIntent(), Datum.getMess_img(), "");
                        }
                        IntentFilter intentFilter6 = new IntentFilter();
                        intentFilter6.addAction("com.zhyg.client.Amsg");
                        registerReceiver(track(new MyBroadcastReceiver6()), intentFilter6, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // Parses a reply to this screen's own sends. It adds a failure row (fssb) for each status in
    // "toG" that is not "1", then posts what 1. Malformed JSON returns early and a missing key is
    // swallowed; in both cases no message is posted and the receiver stays registered.
    private void getResult(String str) {
        try {
            JSONObject json_data = null;
            try {
                json_data = new JSONObject(str);
            } catch (JSONException e1) {
                return;
            }
            try {
                String sendmsgcmd_response = json_data.getString("cmd");
                JSONArray messages = json_data.getJSONArray("toG");
                String msg_toG_response = null;
                // Only even indexes hold statuses. For ["1", x, "0", y], index 0 passes and index
                // 2 adds one failure row.
                for (int i = 0; i < messages.length(); i = i + 2) {
                    msg_toG_response = messages.getString(i);
                    Datum.setMsg_toG_response(msg_toG_response);

                    if (!Datum.getMsg_toG_response().equals("1")) {//失败
                        ZuMessage entity1 = new ZuMessage();
                        entity1.setDate(TDate.getDate());
                        entity1.setMessage(getResources().getString(R.string.fssb));
                        entity1.setIsComMeg(0);
                        mDataArray.add(entity1);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDataArray.size() - 1);
                    }
                }

                // The cmd value is kept in Datum only after every status has been checked.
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

    // Parses incoming private messages. "msgs" is a flat array of five values per message: sender,
    // text, timestamp, type and attachment. For each message it downloads media, may auto-play
    // voice, stores the row in the message table via addMessage2, and shows a toast. The alarm,
    // the one-second vibration and what 2 follow once per broadcast.
    private void getResult2(String str) {

        try {
            JSONObject json_data = null;
            try {
                json_data = new JSONObject(str);
            } catch (JSONException e1) {
                return;
            }
            try {
                String getmsgcmd_response = json_data.getString("cmd");
                JSONArray messages = json_data.getJSONArray("msgs");
                String fromU, mess, times, type, mess_img;
                for (int i = 0; i < messages.length(); i++) {
                    // A message completes at every index where i % 5 is 4. Ten values give two
                    // messages, completed at 4 and 9; trailing values short of five are ignored.
                    if (i % 5 == 0) {
                        fromU = messages.getString(i);
                        Datum.setUser(fromU);
                    } else if (i % 5 == 1) {
                        mess = messages.getString(i);
                        Datum.setMess(mess);
                    } else if (i % 5 == 2) {
                        times = messages.getString(i);
                        // Timestamps are converted with TDate.TimeStamp2Date before storage and
                        // display.
                        times = TDate.TimeStamp2Date(times);
                        Datum.setTimes(times);
                    } else if (i % 5 == 3) {
                        type = messages.getString(i);
                        Datum.setType(type);
                        setSend_type(type);
                    } else if (i % 5 == 4) {
                        mess_img = messages.getString(i);
                        Datum.setMess_img(mess_img);
                        setSend_img(Datum.getMess_img());
                    }
                    if (i % 5 == 4) {
                        // Voice archives download on a separate thread, so AutoVoice's
                        // three-second delay gives the download time before playback looks for the
                        // file.
                        if (Datum.getType().equals(typevoice) || Datum.getType().equals(typeqzvoice)) {

                            final String voiceName = Datum.getMess_img();
                            new Thread() {
                                public void run() {
                                    Utils.download(type_voice, voiceName);
                                }
                            }.start();
                            // The stored text becomes the yyxx resource instead of the archive
                            // name.
                            Datum.setMess(getResources().getString(R.string.yyxx));
                            // Auto-play happens only when the friend row's auto column is 1;
                            // selectAuto gives 0 for unknown senders.
                            int auto=selectAuto(Datum.getUser());
                            if (auto==1) {
                                AutoVoice(Datum.getTimes(), Datum.getMess_img());
                            }
                        } else if (Datum.getType().equals(typeimg) || Datum.getType().equals(typeqzimg)) {
                            // getSend_img holds this message's attachment, set at the same index.
                            final String imgName = getSend_img();
                            new Thread() {
                                public void run() {
                                    Utils.download(type_img, imgName);
                                }
                            }.start();
                        }
                        isCome = 1;
                        // addMessage2 reads Datum and the send_img and send_type fields, all set
                        // for this message above.
                        addMessage2();
                        Utils.showMsg(this, getResources().getString(R.string.xxx) + selectName(Datum.getUser()) + ":" + Datum.getMess());
                    }
                }

                Datum.setGetmsgcmd_response(getmsgcmd_response);
                // Alarm and vibration run even when "msgs" is empty.
                Utils.startAlarm(this);
                vibrator.vibrate(1000);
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

    // Parses system messages. Each has four values: text, timestamp, type and attachment, with no
    // sender. Each completed message is stored via addMessage3, and one toast shows the last
    // message's text.
    private void getResult3(String str) {

        try {
            JSONObject json_data = null;
            try {
                json_data = new JSONObject(str);
            } catch (JSONException e1) {
                return;
            }
            try {
                String getsysmsgcmd_response = json_data.getString("cmd");
                JSONArray messages = json_data.getJSONArray("msgs");
                String mess, times, type, mess_img;
                for (int i = 0; i < messages.length(); i++) {
                    if (i % 4 == 0) {
                        mess = messages.getString(i);
                        Datum.setMess(mess);
                    } else if (i % 4 == 1) {
                        times = messages.getString(i);
                        times = TDate.TimeStamp2Date(times);
                        Datum.setTimes(times);
                    } else if (i % 4 == 2) {
                        type = messages.getString(i);
                        Datum.setType(type);
                        setSend_type(type);
                        // Types "9", "10" and "14" set the "cxhq" preference to "1"; commit writes
                        // it before continuing.
                        if (type.equals("9") || type.equals("10") || type.equals("14")) {
                            preferences.edit().putString("cxhq", "1").commit();
                        }
                    } else {
                        mess_img = messages.getString(i);
                        Datum.setMess_img(mess_img);
                        setSend_img(Datum.getMess_img());
                    }
                    // The fourth value completes a message, so eight values give two stored rows.
                    if (i % 4 == 3) {
                        addMessage3();

                    }
                }
                Utils.showMsg(this, getResources().getString(R.string.xxxxt) + Datum.getMess());
                Utils.startAlarm(this);
                vibrator.vibrate(1000);
                Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);
                // Posts what 3 so the receiver hands off to a fresh one.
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

    // Parses herd messages. "Herd" names the herd and "msgs" holds five values per message. Each
    // completed message resolves the sender's name, handles media, and is stored in that herd's
    // own table via addMessage6. These messages are not added to the visible list.
    private void getResult4(String str) {

        try {
            JSONObject json_data = null;
            try {
                Log.e("case","-------Z--2-----");
                json_data = new JSONObject(str);
            } catch (JSONException e1) {
                return;
            }
            try {
                String getsysmsgcmd_response = json_data.getString("cmd");
                // Saved before the loop, because addMessage6 and the what 4 notification read it
                // from Datum.
                String msg_toHerd_response = json_data.getString("Herd");
                Datum.setMsg_toHerd_response(msg_toHerd_response);
                JSONArray messages = json_data.getJSONArray("msgs");
                String fromU, mess, times, type, mess_img;
                for (int i = 0; i < messages.length(); i++) {
                    if (i % 5 == 0) {
                        fromU = messages.getString(i);
                        Datum.setUser(fromU);
                    } else if (i % 5 == 1) {
                        mess = messages.getString(i);
                        Datum.setMess(mess);
                    } else if (i % 5 == 2) {
                        times = messages.getString(i);
                        times = TDate.TimeStamp2Date(times);
                        Datum.setTimes(times);
                    } else if (i % 5 == 3) {
                        type = messages.getString(i);
                        Datum.setType(type);
                    } else if (i % 5 == 4) {
                        mess_img = messages.getString(i);
                        Datum.setMess_img(mess_img);
                        setSend_img(Datum.getMess_img());
                    }
                    if (i % 5 == 4) {
                        // Fills Datum's user name from the friend table, or a fixed prefix plus
                        // the id for unknown senders.
                        getFname(Datum.getUser());
                        if (Datum.getType().equals(typevoice) || Datum.getType().equals(typeqzvoice)) {

                            final String voiceName = Datum.getMess_img();
                            new Thread() {
                                public void run() {
                                    Utils.download(type_voice, voiceName);
                                }
                            }.start();
                            int auto=selectAuto(Datum.getUser());
                            if (auto==1) {
                                AutoVoice(Datum.getTimes(), Datum.getMess_img());
                            }
                        } else {
                            // For non-voice messages, the image download starts and send_img and
                            // send_type are updated for later steps.
                            if (Datum.getType().equals(typeimg) || Datum.getType().equals(typeqzimg)) {
                                final String imgName = getSend_img();
                                new Thread() {
                                    public void run() {
                                        Utils.download(type_img, imgName);
                                    }
                                }.start();
                            }
                            setSend_img(Datum.getMess_img());
                            setSend_type(Datum.getType());
                        }

                        isCome = 1;
                        // Stores into "q_" + account + "_" + herd, creating the table and herd
                        // entry if needed.
                        addMessage6();
                    }
                }

                Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);

                Utils.startAlarm(this);
                vibrator.vibrate(1000);

                // Posts what 4 so the receiver hands off.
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

    // Parses group messages. It reads the group id, the group name, the group type and five values
    // per message. Messages whose group name equals this screen's title are shown and stored as
    // read-pending rows with addMessage5. Others are recorded with addMessage7 and announced by
    // toast.
    private void getResult5(String str) {

        try {
            JSONObject json_data = null;
            try {
                json_data = new JSONObject(str);
            } catch (JSONException e1) {
                return;
            }
            try {
                String getsysmsgcmd_response = json_data.getString("cmd");
                String groupid = json_data.getString("Groupid");
                Datum.setGroupid(groupid);
                // The group is matched by name, not id, so two groups sharing this screen's title
                // both appear here.
                String msg_toG_response = json_data.getString("Group");
                Datum.setMsg_toG_response(msg_toG_response);
                // "wg", "g" or "mg"; it picks the table prefix "wz_", "z_" or "mz_".
                String grouptype = json_data.getString("grouptype");
                JSONArray messages = json_data.getJSONArray("msgs");
                String fromU, mess, times, type, mess_img;
                // The sender's work-group permission, read as each first value arrives and used
                // for the auto-play rule of "wg" messages.
                int permission = 0;
                for (int i = 0; i < messages.length(); i++) {
                    if (i % 5 == 0) {
                        fromU = messages.getString(i);
                        Datum.setUser(fromU);
                        permission = selectP(fromU);
                    } else if (i % 5 == 1) {
                        mess = messages.getString(i);
                        Datum.setMess(mess);
                    } else if (i % 5 == 2) {
                        times = messages.getString(i);
                        times = TDate.TimeStamp2Date(times);
                        Datum.setTimes(times);
                    } else if (i % 5 == 3) {
                        type = messages.getString(i);
                        Datum.setType(type);
                    } else if (i % 5 == 4) {
                        mess_img = messages.getString(i);
                        Datum.setMess_img(mess_img);
                    }
                    if (i % 5 == 4) {
                        // The incoming group name equals the title of the open conversation.
                        if (Datum.getMsg_toG_response().equals(Datum.getTitle_name())) {

                            // Resolves the sender's display name into Datum according to this
                            // screen's table kind, so the list shows a name instead of an id.
                            if (table[0].equals("wz")) {
                                getGname(Datum.getUser());
                            } else if (table[0].equals("z")) {
                                getFname(Datum.getUser());
                            } else if (table[0].equals("mz")) {
                                getMGname(Datum.getUser());
                            }

                            // Records the group in other_group unless a row with that name exists.
                            // For "wg" with account A and group 17 the table is "wz_A_17".
                            if (grouptype.equals("wg")) {
                                Datum.setGrouptablename("wz_" + account + "_" + groupid);
                                addOtherGroup(account, Datum.getMsg_toG_response(), Datum.getGroupid(), "wz_" + account + "_" + groupid);
                            } else if (grouptype.equals("g")) {
                                Datum.setGrouptablename("z_" + account + "_" + groupid);
                                addOtherGroup(account, Datum.getMsg_toG_response(), Datum.getGroupid(), "z_" + account + "_" + groupid);
                            } else if (grouptype.equals("mg")) {
                                Datum.setGrouptablename("mz_" + account + "_" + groupid);
                                addOtherGroup(account, Datum.getMsg_toG_response(), Datum.getGroupid(), "mz_" + account + "_" + groupid);
                            }

                            // Voice for the open group: it downloads, shows the yyxx text, stores
                            // the row and always auto-plays, with no friend or permission check.
                            if (Datum.getType().equals(typevoice) || Datum.getType().equals(typeqzvoice)) {

                                final String voiceName = Datum.getMess_img();
                                new Thread() {
                                    public void run() {
                                        Utils.download(type_voice, voiceName);
                                    }
                                }.start();

                                ZuMessage entity = new ZuMessage();
                                entity.setFromUser(Datum.getUname());
                                entity.setImg(R.drawable.f9);
                                entity.setDate(Datum.getTimes());
                                entity.setMessage(getResources().getString(R.string.yyxx));
                                // isComMeg 1 marks the entry as incoming.
                                entity.setIsComMeg(1);
                                entity.setIsMsgtype_img(Datum.getMess_img());
                                entity.setMsgtype(Datum.getType());

                                mDataArray.add(entity);
                                mAdapter.notifyDataSetChanged();
                                mListView.setSelection(mDataArray.size() - 1);
                                setSend_img(Datum.getMess_img());
                                setSend_type(Datum.getType());

                                isCome = 1;

                                // addMessage5 stores Datum.getMess(), which here is still the raw
                                // value from the payload.
                                addMessage5(groupid, grouptype);
                                AutoVoice(Datum.getTimes(), Datum.getMess_img());
                            } else if (Datum.getType().equals(typeimg) || Datum.getType().equals(typeqzimg)) {
                                // Image for the open group: the attachment name is set first
                                // because the download thread reads getSend_img.
                                setSend_img(Datum.getMess_img());

                                final String imgName = getSend_img();
                                new Thread() {
                                    public void run() {
                                        Utils.download(type_img, imgName);
                                    }
                                }.start();

                                ZuMessage entity = new ZuMessage();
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
                                isCome = 1;
                                addMessage5(groupid, grouptype);
                            } else {
                                // Text or other types for the open group: shown and stored without
                                // downloads.
                                setSend_img(Datum.getMess_img());

                                ZuMessage entity = new ZuMessage();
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

                                isCome = 1;

                                addMessage5(groupid, grouptype);
                            }
                        } else {

                            // Message for another group: recorded and announced, not added to the
                            // visible list.
                            isCome = 1;
                            setSend_img(Datum.getMess_img());
                            setSend_type(Datum.getType());

                            if (grouptype.equals("wg")) {
                                Datum.setGrouptablename("wz_" + account + "_" + groupid);
                                addOtherGroup(account, Datum.getMsg_toG_response(), Datum.getGroupid(), "wz_" + account + "_" + groupid);
                            } else if (grouptype.equals("g")) {
                                Datum.setGrouptablename("z_" + account + "_" + groupid);
                                addOtherGroup(account, Datum.getMsg_toG_response(), Datum.getGroupid(), "z_" + account + "_" + groupid);
                            } else if (grouptype.equals("mg")) {
                                Datum.setGrouptablename("mz_" + account + "_" + groupid);
                                addOtherGroup(account, Datum.getMsg_toG_response(), Datum.getGroupid(), "mz_" + account + "_" + groupid);
                            }

                            // Voice for another group: Datum.getMess becomes the yyxx text before
                            // the toast and storage.
                            if (Datum.getType().equals(typevoice) || Datum.getType().equals(typeqzvoice)) {

                                final String voiceName = Datum.getMess_img();
                                new Thread() {
                                    public void run() {
                                        Utils.download(type_voice, voiceName);
                                    }
                                }.start();

                                Datum.setMess(getResources().getString(R.string.yyxx));

                                // "wg" auto-plays for senders with permission 1 to 3, "g" when the
                                // friend's auto flag is 1, and "mg" always.
                                if (grouptype.equals("wg")) {
                                    if (permission == 1 || permission == 2 || permission == 3) {
                                        AutoVoice(Datum.getTimes(), Datum.getMess_img());
                                    }
                                } else if (grouptype.equals("g")) {
                                    int auto=selectAuto(Datum.getUser());
                                    if (auto==1) {
                                        AutoVoice(Datum.getTimes(), Datum.getMess_img());
                                    }
                                } else if (grouptype.equals("mg")) {

                                    AutoVoice(Datum.getTimes(), Datum.getMess_img());
                                }

                            } else if (Datum.getType().equals(typeimg) || Datum.getType().equals(typeqzimg)) {
                                final String imgName = getSend_img();
                                new Thread() {
                                    public void run() {
                                        Utils.download(type_img, imgName);
                                    }
                                }.start();
                            }
                            // addMessage7 stores the row with both flag values 1.
                            addMessage7(groupid, grouptype);

                            // The toast uses the group name and the message text.
                            Utils.showMsg(this, getResources().getString(R.string.xxxxz) + Datum.getMsg_toG_response() + ":" + Datum.getMess());
                        }
                    }
                }
                Datum.setGetsysmsgcmd_response(getsysmsgcmd_response);

                Utils.startAlarm(this);
                vibrator.vibrate(1000);
                // Posts what 5 so the receiver hands off.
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

    // Parses the "Amsg" kind. Each message has five values; media is downloaded, voice auto-plays
    // when the friend's auto flag is 1, and the row is stored in othermessage via the no-argument
    // addMessage5. A toast shows the last text, and what 6 follows.
    private void getResult6(String str) {

        try {
            JSONObject json_data = null;
            try {
                json_data = new JSONObject(str);
            } catch (JSONException e1) {
                return;
            }
            try {
                // The cmd value is read but not kept; a missing key still ends parsing through the
                // JSONException catch.
                json_data.getString("cmd");
                JSONArray messages = json_data.getJSONArray("msgs");
                String fromU, mess, times, type, mess_img;
                for (int i = 0; i < messages.length(); i++) {
                    if (i % 5 == 0) {
                        fromU = messages.getString(i);
                        Datum.setUser(fromU);
                    } else if (i % 5 == 1) {
                        mess = messages.getString(i);
                        Datum.setMess(mess);
                    } else if (i % 5 == 2) {
                        times = messages.getString(i);
                        times = TDate.TimeStamp2Date(times);
                        Datum.setTimes(times);
                    } else if (i % 5 == 3) {
                        type = messages.getString(i);
                        Datum.setType(type);
                    } else if (i % 5 == 4) {
                        mess_img = messages.getString(i);
                        Datum.setMess_img(mess_img);
                    }
                    // send_img is set first because the image download reads it through
                    // getSend_img.
                    if (i % 5 == 4) {
                        setSend_img(Datum.getMess_img());
                        if (Datum.getType().equals(typevoice) || Datum.getType().equals(typeqzvoice)) {
                            final String voiceName = Datum.getMess_img();
                            new Thread() {
                                public void run() {
                                    Utils.download(type_voice, voiceName);
                                }
                            }.start();
                            int auto=selectAuto(Datum.getUser());
                            if (auto==1) {
                                AutoVoice(Datum.getTimes(), Datum.getMess_img());
                            }
                        } else if (Datum.getType().equals(typeimg) || Datum.getType().equals(typeqzimg)) {
                            final String imgName = getSend_img();
                            new Thread() {
                                public void run() {
                                    Utils.download(type_img, imgName);
                                }
                            }.start();
                        }

                        // Uses the no-argument overload, which writes to othermessage rather than
                        // a group table.
                        addMessage5();
                    }
                }
                Utils.showMsg(this, getResources().getString(R.string.xqnxx) + Datum.getMess());
                Utils.startAlarm(this);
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

    // Positional insert into othermessage: sender, time, text, the constants 1 and 1, attachment
    // and type, so the order must match the table's column order.
    private void addMessage5() {
        String IM_img = getSend_img();
        String sql = "insert into " + "othermessage"
                + " values (?,?,?,1, 1,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(Datum.getUser()), String.valueOf(Datum.getTimes()), String.valueOf(Datum.getMess()), String.valueOf(IM_img), String.valueOf(Datum.getType())});
    }

    // Plays an incoming voice message three seconds later. time is "date clock", and msg is the
    // archive name in sel_voice. A new Handler binds to the calling thread's looper, which is the
    // main thread for every caller here.
    public void AutoVoice(final String time, final String msg) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Inverts send(String)'s conversion: "A B:C:D" becomes "A_B-C-D". time must
                // contain a space, because ds[1] is read without a check.
                String[] ds = time.split(" ");
                String ti = ds[1];
                final String d = ds[0] + "_" + ti.replace(":", "-");
                // Plays only when nothing is playing and the archive exists; otherwise the else
                // branch stops any playback and clears playState.
                if (!playState && QunChatMsgViewAdapter.isInFolder(sel_voice, msg)) {
                    try {
                        File file_v = new File(sel_voice + msg);
                        // An archive under 1 KB is downloaded again in the background, so this run
                        // may find no .amr to play. A larger archive is unzipped into
                        // cloudchat/myvoice.
                        if (FileSizeUtil.getFileOrFilesSize(sel_voice + msg, FileSizeUtil.SIZETYPE_KB) < 1) {
                            new Thread() {
                                public void run() {
                                    Utils.download(type_voice, msg);
                                }
                            }.start();
                        } else {
                            try {
                                ZipUtil.unzip(sel_voice + msg, Environment.getExternalStorageDirectory() + "/cloudchat/myvoice");
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    // The previous player is released before a new one is created.
                    if (media != null) {
                        media.release();
                    }
                    // Plays sel_voice + d + ".amr", the file named after the message's timestamp.
                    // Any failure is printed and leaves playState false.
                    media = new MediaPlayer();
                    try {
                        File file = new File(sel_voice + d + ".amr");
                        media.setDataSource(file.getAbsolutePath());
                        media.prepare();
                        media.start();
                        // playState blocks overlapping playback until the completion listener
                        // clears it.
                        playState = true;
                        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
                    // A call that arrives while a message is playing stops it rather than
                    // queueing; playState is cleared either way.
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

    // Adds an other_group row for this user unless a row with the same group name exists.
    // Duplicates are detected by name only, and the cursor is closed in finally.
    private void addOtherGroup(String id, String groupname, String groupid, String tb) {
        int temp = 0;
        OtherGroups group = new OtherGroups(id, groupname, groupid, tb);
        String str = "select _group from other_group where user_id=?";
        Cursor c = db.rawQuery(str, new String[]{String.valueOf(id)});
        try {
            while (c.moveToNext()) {
                String _group = c.getString(c.getColumnIndex("_group"));
                if (_group.equals(groupname)) {
                    temp = 1;
                    break;
                }
            }
            if (temp == 0) {
                othergroupsDao.insert(group);//添加
            }
        } finally {
            c.close();
        }
    }

    // Writes the friend_id of the last row matching this account and name into Datum, or "" when
    // none matches.
    public void getId(String name) {
        String sql = "select friend_id from friend where user_id=? and friend_name=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(name)});
        String id = "";
        try {
            while (c.moveToNext()) {
                id = c.getString(c.getColumnIndex("friend_id"));
            }
        } finally {
            c.close();
        }
        Datum.setId(id);
    }

    // Looks up each name's friend id and appends it to Frilist. friend_id is declared outside the
    // loop, so a name with no row adds the previous name's id again, or "" for the first. Frilist
    // keeps earlier calls' ids, and the array written to Datum holds them all.
    public void getNames(String[] name) {
        String friend_id = "";
        int i;
        for (i = 0; i < name.length; i++) {
            Cursor c = db.rawQuery("select friend_id from friend where user_id= ? and friend_name=?", new String[]{String.valueOf(account), String.valueOf(name[i])});
            try {
                while (c.moveToNext()) {
                    friend_id = c.getString(c.getColumnIndex("friend_id"));
                }
                Frilist.add(friend_id);
            } finally {
                c.close();
            }
        }
        // Datum's friend id is set only when Frilist holds exactly one entry.
        if (Frilist.size() == 1) {
            for (i = 0; i < Frilist.size(); i++) {
                frid = Frilist.get(0).toString();
                Datum.setFrid(frid);
            }
        }
        String[] fri_id = new String[Frilist.size()];
        for (i = 0; i < Frilist.size(); i++) {
            fri_id[i] = Frilist.get(i).toString();

        }
        Datum.setIds(fri_id);
    }

    // Matches the name across all users' friend rows; the last match wins and no match leaves
    // Datum unchanged.
    public void getName(String name) {
        String sql = "SELECT friend_id from friend where friend_name=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(name)});
        while (c.moveToNext()) {
            String friend_id = c.getString(c.getColumnIndex("friend_id"));
            Datum.setFrid(friend_id);
        }
        c.close();
    }

    // Stores an incoming private message through the DAO, reading the attachment and type from
    // send_img and send_type.
    private void addMessage2() {
        String IM_img = getSend_img();
        message = new cn.lorvolix.Message(Datum.getUser().toString(), account, Datum.getTimes(), Datum.getMess(), 1, 1, IM_img, getSend_type());
        messageDao.insert(message);//添加
    }

    // Stores a system message under the fixed sender id "11111111".
    private void addMessage3() {
        message = new cn.lorvolix.Message("11111111", account, Datum.getTimes(), Datum.getMess(), 1, 1, getSend_img(), getSend_type());
        messageDao.insert(message);//添加
    }

    // Stores one of this user's outgoing messages. The type key picks the table: "wg" gives "wz_",
    // "g" gives "z_", and "mg" gives "mz_". For id 17 and account A, "wg" writes "wz_A_17". Any
    // other key leaves the name empty, and the insert fails.
    private void addMessage4(String id, String type) {
        String tbname = "";
        if (type.equals("wg")) {
            tbname = "wz_" + account + "_" + id;
        } else if (type.equals("g")) {
            tbname = "z_" + account + "_" + id;
        } else if (type.equals("mg")) {
            tbname = "mz_" + account + "_" + id;
        }

        // The text, attachment and type come from contString, send_img and send_type, so callers
        // set those first.
        String IM_img = getSend_img();
        String type1 = getSend_type();
        // Positional values: id, account, time, text, the flags 0 and 0, attachment and type. The
        // time is a fresh TDate.getDate() value, not the time shown in the list.
        String sql = "insert into " + quoteIdentifier(tbname) + " values (?,?,?,?, 0, 0,?,?)";
        db.execSQL(sql, new Object[]{id, String.valueOf(account), TDate.getDate(), String.valueOf(contString), String.valueOf(IM_img), String.valueOf(type1)});
    }

    // Stores an outgoing voice message in the same table layout. The time is rebuilt from d, and
    // the text is d + ".zip".
    private void addMessage(String d, String id, String typ, String type, String uri) {
        String tbname = "";
        if (typ.equals("wg")) {
            tbname = "wz_" + account + "_" + id;
        } else if (typ.equals("g")) {
            tbname = "z_" + account + "_" + id;
        } else if (typ.equals("mg")) {
            tbname = "mz_" + account + "_" + id;
        }

        // Same split as send(String): "A_B-C-D" gives "A B:C:D", and d without "_" throws.
        String[] ds = d.split("_");
        String ti = ds[1];
        String dd = ds[0] + " " + ti.replace("-", ":");

        String sql = "insert into " + quoteIdentifier(tbname) + " values (?,?,?,?,0,0,?,?)";
        db.execSQL(sql, new Object[]{id, String.valueOf(account), dd, d + ".zip", String.valueOf(uri), String.valueOf(type)});
    }

    // Stores an incoming message for the open group, with isComMeg 1 and the next flag 0. It uses
    // the same prefix mapping as addMessage4, with values taken from Datum.
    private void addMessage5(String id, String type) {
        String tbname = "";
        if (type.equals("wg")) {
            tbname = "wz_" + account + "_" + id;
        } else if (type.equals("g")) {
            tbname = "z_" + account + "_" + id;
        } else if (type.equals("mg")) {
            tbname = "mz_" + account + "_" + id;
        }

        String IM_img = getSend_img();
        String type1 = Datum.getType();
        String sql = "insert into " + quoteIdentifier(tbname) + " values (?,?,?,?,1, 0,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(Datum.getGroupid()), String.valueOf(Datum.getUser()), String.valueOf(Datum.getTimes()), String.valueOf(Datum.getMess()), String.valueOf(IM_img), String.valueOf(type1)});
    }

    // Stores an incoming herd message in the table named "q_" + account + "_" + herd.
    private void addMessage6() {
        String IM_img = getSend_img();
        // Points the DAO at the per-herd table name so that createTable with true creates it only
        // if absent, before the raw insert.
        groupmessageDao.TABLENAME = ("q_" + account + "_" + Datum.getMsg_toHerd_response());
        groupmessageDao.createTable(db, true);

        // Registers the herd for this user unless a row with the same name exists.
        addHerd1(Datum.getMsg_toHerd_response());
        String sql = "insert into " + quoteIdentifier("q_" + account + "_" + Datum.getMsg_toHerd_response()) + " values (?,?,?,1,1, ?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(Datum.getUser()), String.valueOf(Datum.getTimes()), String.valueOf(Datum.getMess()), String.valueOf(IM_img), String.valueOf(Datum.getType())});
    }

    // Stores a message for a group other than the open one, with both flag values 1. The table
    // name follows the same mapping as addMessage4.
    private void addMessage7(String id, String type) {
        String tbname = "";
        if (type.equals("wg")) {
            tbname = "wz_" + account + "_" + id;
        } else if (type.equals("g")) {
            tbname = "z_" + account + "_" + id;
        } else if (type.equals("mg")) {
            tbname = "mz_" + account + "_" + id;
        }

        String IM_img = getSend_img();
        String type1 = Datum.getType();
        zumessageDao.TABLENAME = tbname;
        zumessageDao.createTable(db, true);
        String sql = "insert into " + quoteIdentifier(tbname) + " values (?,?,?,?,1,1, ?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(Datum.getGroupid()), String.valueOf(Datum.getUser()), String.valueOf(Datum.getTimes()), String.valueOf(Datum.getMess()), String.valueOf(IM_img), String.valueOf(type1)});
    }

    // Wraps a table name in double quotes and doubles any quote inside, so a name with
    // underscores, digits or quotes is read as one identifier. For example a"b becomes "a""b".
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    // Returns the last matching friend name for this account, or the msr text, a space and the id
    // when there is none.
    public String selectFromU(String user) {
        String name = "";
        String sql = "select friend_name from friend where user_id=? and friend_id=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(user)});
        while (c.moveToNext()) {
            name = c.getString(c.getColumnIndex("friend_name"));
        }
        c.close();
        if (name.equals("")) {
            name = getResources().getString(R.string.msr) + " " + user;
        }
        return name;
    }

    // Adds a fri_herd entry pointing at "q_" + account + "_" + herdname unless the user already
    // has a herd with that name.
    public void addHerd1(String herdname) {
        int temp = 0;
        Herd entity = new Herd(account, herdname, "q_" + account + "_" + herdname);
        String sql = "select herd from fri_herd where user_id=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account)});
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
            herdDao.insert(entity);//添加
        }
    }

    // Reads this user's rank in the current work group. The last matching row wins, and with no
    // match Datum keeps the rank from before.
    public void selGid() {
        String sql = "select grank from work_group" + " where userid=? and Gid=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(Datum.getGid())});
        try {
            while (c.moveToNext()) {
                int grank = c.getInt(c.getColumnIndex("grank"));
                Datum.setGrank(grank);
            }
        } finally {
            c.close();
        }
    }

    // Like selGid for manage_group, also storing photokg in Datum.
    public void selMGid() {
        String sql = "select grank,photokg from manage_group" + " where userid=? and Gid=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(Datum.getGid())});
        try {
            while (c.moveToNext()) {
                int grank = c.getInt(c.getColumnIndex("grank"));
                String photokg = c.getString(c.getColumnIndex("photokg"));
                Datum.setGrank(grank);
                Datum.setKg(photokg);
            }
        } finally {
            c.close();
        }
    }

    //获取群主
    public void selGroup(String id) {
        // Sets Datum's root id to the Gid of a row with grank 1 and g_f_id -1. The last such row
        // wins, and with none the old value stays.
        String sql = "select Gid,g_f_id,grank from work_group" + " where userid=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id)});
        try {
            while (c.moveToNext()) {
                int gid = c.getInt(c.getColumnIndex("Gid"));
                int g_f_id = c.getInt(c.getColumnIndex("g_f_id"));
                int grank = c.getInt(c.getColumnIndex("grank"));
                if ((grank == 1) && (g_f_id == -1)) {
                    Datum.setRoot_id(gid);
                }
            }
        } finally {
            c.close();
        }
    }

    //获取群主
    public void selMGroup(String id) {
        // The manage_group counterpart of selGroup.
        String sql = "select Gid,g_f_id,grank from manage_group" + " where userid=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id)});
        try {
            while (c.moveToNext()) {
                int gid = c.getInt(c.getColumnIndex("Gid"));
                int g_f_id = c.getInt(c.getColumnIndex("g_f_id"));
                int grank = c.getInt(c.getColumnIndex("grank"));
                if ((grank == 1) && (g_f_id == -1)) {
                    Datum.setRoot_id(gid);
                }
            }
        } finally {
            c.close();
        }
    }

    // Reads the permission of the row where this user is a member of their own group; both
    // placeholders take the same id. With no row, Datum's old permission stays.
    public void selGrank(String id) {
        String sql = "select permission from work_group" + " where userid=? and member_id=? and isMember='1'";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(id)});
        try {
            while (c.moveToNext()) {
                String permission = c.getString(c.getColumnIndex("permission"));
                Datum.setPermission(permission);
            }
        } finally {
            c.close();
        }
    }

    //获取权限
    public void selMGrank(String id) {
        // The manage_group counterpart of selGrank.
        String sql = "select permission from manage_group" + " where userid=? and member_id=? and isMember='1'";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(id)});
        try {
            while (c.moveToNext()) {
                String permission = c.getString(c.getColumnIndex("permission"));
                Datum.setPermission(permission);
            }
        } finally {
            c.close();
        }
    }

    // Copies whatever ids already holds into Datum, with no query.
    public void getWGIds(String id, String group) {
        String[] friid = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            friid[i] = ids.get(i).toString();

        }
        Datum.setIds(friid);
    }

    // Appends the friend ids of one group to ids, then copies the whole list, including ids from
    // earlier calls, into Datum.
    public void getIds(String id, String group) {
        String sql = "select friend_id from friend where user_id=? and _group=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(group)});
        try {
            while (c.moveToNext()) {
                String friend_id = c.getString(c.getColumnIndex("friend_id"));
                ids.add(friend_id);
            }
        } finally {
            c.close();
        }
        String[] friid = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            friid[i] = ids.get(i).toString();

        }
        Datum.setIds(friid);
    }

    // Appends the member ids of subgroups whose g_f_id equals gid, counting only rows with
    // isMember "1". The values are Integers and are turned into strings for Datum.
    public void getWIds(String id, int gid) {
        String sql = "select isMember,member_id from work_group" + " where userid=? and g_f_id=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(gid)});
        try {
            while (c.moveToNext()) {
                String isMember = c.getString(c.getColumnIndex("isMember"));
                int member_id = c.getInt(c.getColumnIndex("member_id"));
                if (isMember.equals("1")) {
                    ids.add(member_id);
                }
            }
        } finally {
            c.close();
        }
        String[] friid = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            friid[i] = ids.get(i).toString();

        }
        Datum.setIds(friid);
    }

    // Returns up to count × 15 rows, newest first; count 2 gives limit 30. ORDER BY compares the
    // stored date text. Own rows get the sender "me"; others get a display name resolved into
    // Datum. Voice rows show the yyxx text instead of the archive name.
    public List<ZuMessage> getMsg(int count) {
        List<ZuMessage> list = new ArrayList<ZuMessage>();
        // The table name is quoted; the limit is an int product, so no text reaches that part of
        // the query.
        Cursor c = db.rawQuery("select groupid,fromUser,date,message,isComMeg,isMsgtype_img,Msgtype from " + quoteIdentifier(tablename) + " ORDER BY date DESC limit " + count * 15, null);
        try {
            while (c.moveToNext()) {
                String groupid = c.getString(c.getColumnIndex("groupid"));
                String fromUser = c.getString(c.getColumnIndex("fromUser"));
                String date = c.getString(c.getColumnIndex("date"));
                String message = c.getString(c.getColumnIndex("message"));
                int isComMeg = c.getInt(c.getColumnIndex("isComMeg"));
                String isMsgtype_img = c.getString(c.getColumnIndex("isMsgtype_img"));
                String type = c.getString(c.getColumnIndex("Msgtype"));
                // A row is treated as the user's own when its sender equals the account.
                if (fromUser.equals(account)) {
                    if (type.equals(typevoice) || type.equals(typeqzvoice)) {
                        ZuMessage entity = new ZuMessage(groupid, "me", date, getResources().getString(R.string.yyxx), isComMeg, 0, isMsgtype_img, type);
                        list.add(entity);
                    } else {
                        ZuMessage entity = new ZuMessage(groupid, "me", date, message, isComMeg, 0, isMsgtype_img, type);
                        list.add(entity);
                    }
                } else {
                    // Name lookup follows the table kind. The lookups for "wz" and "mz" leave the
                    // previous name in Datum when no row matches.
                    if (table[0].equals("wz")) {
                        getGname(fromUser);
                    } else if (table[0].equals("z")) {
                        getFname(fromUser);
                    } else if (table[0].equals("mz")) {
                        getMGname(fromUser);
                    }
                    if (type.equals(typevoice) || type.equals(typeqzvoice)) {
                        ZuMessage entity = new ZuMessage(groupid, Datum.getUname(), date, getResources().getString(R.string.yyxx), isComMeg, 0, isMsgtype_img, type);
                        list.add(entity);
                    } else {
                        ZuMessage entity = new ZuMessage(groupid, Datum.getUname(), date, message, isComMeg, 0, isMsgtype_img, type);
                        list.add(entity);
                    }
                }
                // Marks every row in the table read. This runs once per fetched row, and not at
                // all when the table is empty.
                db.execSQL("update " + quoteIdentifier(tablename) + " set isReadmsg='0'");
                Datum.setTemp1(0);

            }
        } finally {
            c.close();
        }
        return list;
    }

    // Resets Datum's user name, then sets it from the friend row that matches this account and id.
    // After the loop, a null name or one equal by == to the empty literal, a reference comparison,
    // is replaced with a fixed prefix plus the id.
    public void getFname(String id) {
        Datum.setUname("");
        String sql = "select friend_id,friend_name from friend where user_id=? and friend_id=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(id)});
        try {
            while (c.moveToNext()) {
                String friendid = c.getString(c.getColumnIndex("friend_id"));
                if (!id.equals(friendid)) {
                    Datum.setUname("陌生人" + id);
                } else {
                    String name = c.getString(c.getColumnIndex("friend_name"));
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

    // Sets Datum's user name to the member's gname in work_group; the last row wins, and with no
    // row the previous name stays.
    public void getGname(String id) {
        String sql = "select gname from work_group where userid=? and member_id=? and isMember='1'";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(id)});
        try {
            while (c.moveToNext()) {
                String gname = c.getString(c.getColumnIndex("gname"));
                Datum.setUname(gname);
            }
        } finally {
            c.close();
        }
    }

    // The manage_group counterpart of getGname.
    public void getMGname(String id) {
        String sql = "select gname from manage_group where userid=? and member_id=? and isMember='1'";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(id)});
        try {
            while (c.moveToNext()) {
                String gname = c.getString(c.getColumnIndex("gname"));
                Datum.setUname(gname);
            }
        } finally {
            c.close();
        }
    }

    // Returns the member's work_group permission across all users' rows; the last row wins, and 0
    // means none was found.
    public int selectP(String id) {
        int per = 0;
        String sql = "select permission from work_group where member_id=? and isMember='1'";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id)});
        while (c.moveToNext()) {
            per = c.getInt(c.getColumnIndex("permission"));
        }
        c.close();
        return per;
    }
    // Returns the friend row's auto flag for this id, looked up across all users; 0 when absent,
    // which turns auto-play off.
    public int selectAuto(String id) {
        int auto = 0;
        String sql = "select auto from friend where friend_id=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id)});
        while (c.moveToNext()) {
            auto = c.getInt(c.getColumnIndex("auto"));
        }
        c.close();
        return auto;
    }
    // Returns the last friend name for this id across all users, or the msr text when it is
    // missing or empty.
    public String selectName(String id) {
        String name = "";
        String sql = "select friend_name from friend where friend_id=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id)});
        while (c.moveToNext()) {
            name = c.getString(c.getColumnIndex("friend_name"));
        }
        c.close();
        if (name == null || name.equals("")) {
            name = getResources().getString(R.string.msr);
        }
        return name;
    }

    // Full-screen recording dialog; dialog_image is the view setDialogImage updates.
    private void showVoiceDialog() {
        dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.talk_layout);
        dialog_image = (ImageButton) dialog.findViewById(R.id.talk_log);
        dialog.show();

    }

    // Custom centred toast with the "too short" image and the sjtd text, shown when a recording is
    // rejected.
    void showWarnToast() {
        Toast toast = new Toast(this);
        LinearLayout ly = new LinearLayout(this);
        ly.setOrientation(LinearLayout.VERTICAL);
        ly.setPadding(20, 20, 20, 20);
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.icon_chat_talk_no);
        TextView mTv = new TextView(this);
        mTv.setText(getResources().getString(R.string.sjtd));
        mTv.setTextSize(14);
        mTv.setTextColor(getResources().getColor(R.color.white));
        ly.addView(iv);
        ly.addView(mTv);
        ly.setGravity(Gravity.CENTER);
        ly.setBackgroundResource(R.drawable.record_bg);
        toast.setView(ly);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    // Maps amplitude to five level images. 5000 selects record_animate_02 and 30000 selects
    // record_animate_05. The comparisons are strict, so exactly 200, 8000, 17000 or 28000 matches
    // none and the image stays as it was.
    void setDialogImage() {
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

    // Polls every 100 ms and posts 18 to its own handler, which sets the bar to the player's
    // position. The loop runs while progress has not passed the maximum.
    private Runnable BarUpdateThread = new Runnable() {
        @Override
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

        // Created while the field initialises, during activity construction on the main thread, so
        // the messages run on the main looper.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 18:
                        bar.setProgress(media.getCurrentPosition());//实时显示
                        System.out.println(bar.getProgress());
                        break;
                    default:
                        break;
                }
            }
        };
    };

    // Starts a new thread running BarUpdateThread.
    private void barUpdate() {
        tt = new Thread(BarUpdateThread);
        tt.start();
    }

    // Background loop of one recording. Every 200 ms it adds 0.2 seconds, reads the amplitude and
    // posts 17 to refresh the button text and level image. It ends once RECORD_STATE leaves
    // RECORD_ING.
    private Runnable ImageThread = new Runnable() {

        @Override
        public void run() {
            recordTime = 0.0f;
            while (RECORD_STATE == RECORD_ING) {
                // With MAX_TIME 0 this branch is never taken; with a positive limit it posts 16 on
                // each loop pass once the limit is reached, until the handler changes the state.
                if (recordTime >= MAX_TIME && MAX_TIME != 0) {
                    handler.sendEmptyMessage(16);
                } else {
                    try {
                        Thread.sleep(200);
                        // A press needs about five ticks to reach the one-second minimum.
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

        // Initialised with the field on the main thread, so it can touch views and the dialog.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Automatic stop: runs only if still recording, closes the dialog and stops
                    // the recorder. Recordings under one second are rejected as on ACTION_UP.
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
                    // Shows the recording text and the current level image.
                    case 17:
                        btn_yuyin.setText(getResources().getString(R.string.zzly));
                        setDialogImage();
                        break;
                    default:
                        break;
                }
            }
        };
    };

    // A new thread per recording; the loop of a previous one has already ended because the state
    // changed.
    private void myThread() {
        time = new Thread(ImageThread);
        time.start();
    }

    // The back key does the same cleanup as the back button. Returning false for every key lets
    // the system also handle it.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Datum.setRoom(0);
            finish();
            Datum.setFrid("");
            Frilist.clear();
        }
        return false;
    }

    /**
     * 功能项点击监听
     */
    public interface FunctionClickListener {
        /**
         * When a listener is set, it receives every "+" panel click and the built-in actions are
         * skipped.
         */
        void onClick(MessagePlusEndity item);
    }

    FunctionClickListener mFunctionClickListener = null;

    public void setFunctionClickListener(FunctionClickListener listener) {
        mFunctionClickListener = listener;
    }

    // Clears bl_qz. It ends each send method and the second tap of item 3.
    public void tcqz() {
        bl_qz = false;
    }

    /**
     * 接收调用拍照或者图库后的的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Non-OK results end here. Only request 1000 with result code 1001 (the file picker)
        // triggers sendFile.
        if (resultCode != RESULT_OK) {  //此处的 RESULT_OK 是系统自定义常量
            if (requestCode == 1000 && resultCode == 1001) {
                sendFile();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The photo chain: the gallery (1) or the camera (2) goes to cropping, and a successful
        // crop (3) ends in setPicToView, then sendImg.
        switch (requestCode) {
            case 1://相册
                startPhotoZoom(data.getData());
                break;
            case 2://拍照
                // The same path camera() gave as the capture output.
                File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case 3://截图
                // The crop result is read from imageUri, but an absent intent still stops the
                // chain.
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Starts a 1:1 crop to 300 by 300 pixels. With return-data false, the crop is written to
        // the EXTRA_OUTPUT file instead of being returned as a bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "ture");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        // The second-resolution timestamp names the crop file. sendImg reuses it through
        // getStr_img, so it must not change before the upload.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currentDate2 = new Date();
        String str = sdf2.format(currentDate2);
        setStr_img(str);
        setIMAGE_FILE_LOCATION("file://" + sel_img + getStr_img() + ".jpg");
        File destDir = new File(sel_img);
        // Creates the myphoto folder so the crop can be written there.
        destDir.mkdirs();

        setImageUri(Uri.parse(IMAGE_FILE_LOCATION));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Request code 3 routes the result to setPicToView.
        startActivityForResult(intent, 3);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    public void setPicToView(Intent picdata) {
        // Decodes the crop from imageUri. If decoding fails it returns without sending; otherwise
        // it saves a PNG copy and calls sendImg.
        if (this.getImageUri() != null) {

            Bitmap photo = null;
            photo = decodeUriAsBitmap(this.getImageUri());
            if (photo == null) {
                return;
            }

            new BitmapDrawable(photo);

            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
            baos2.toByteArray();
            // Writes PNG bytes to tempchat0.jpg in the storage root, replacing the previous copy.
            this.SavePicInLocal(photo);
            // Sends the crop file itself, found again through str_img.
            sendImg();
        }
    }


    // Opens the URI through the content resolver and decodes it. It returns null on any failure,
    // and the stream is closed in finally.
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory
                    .decodeStream(is);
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

    // Encodes the bitmap as PNG at quality 100 and writes the bytes to PHOTO_DIR/tempchat0.jpg.
    // Each call overwrites the file, and errors are printed.
    public void SavePicInLocal(Bitmap bitmap) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            byte[] photoBytes = baos.toByteArray();

            // 将图片保存到SD卡
            String picName = "tempchat0.jpg";
            // The file name is fixed, so only the latest picture is kept.
            File file = new File(PHOTO_DIR, picName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(photoBytes);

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

    // Opens the gallery for an image; request code 1 sends the chosen URI to cropping.
    public void photo() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    // Opens and releases the camera to test it. Camera.open returns null when there is no back
    // camera, and the exception that follows shows the photo message. The capture goes to temp.jpg
    // with request code 2.
    public void camera() {
        try {
            Camera mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            mCamera.release();
            File PHOTO_DIR = Environment.getExternalStorageDirectory();   //取得sdcard文件路径
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PHOTO_DIR, "temp.jpg")));   //把文件地址转换成Uri格式
            startActivityForResult(intent, 2);        //调用系统相机

        } catch (Exception e) {
            Utils.showMsg(this, getResources().getString(R.string.photo));
            e.printStackTrace();
        }
    }

    // True only when external storage is MEDIA_MOUNTED, which also excludes read-only mounts.
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    // Opens the member screen. For "wz" and "mz" it refreshes rank and parent group, lists members
    // with select, and passes names, ids, kg values and group ids. For "z" it lists friends whose
    // group matches the title and shows mqwfck when there are none.
    public void right(View v) {
        // Must run first, because select reads the g_f_id that sel stores in Datum.
        sel();
        if (!table[0].equals("z")) {
            select();
            Intent intent = new Intent();
            intent.putExtra("name", Datum.getTitle_name());
            intent.putExtra("id", Datum.getGid());
            intent.putExtra("names", Datum.getIds());
            intent.putExtra("ids", Datum.getMb_ids());
            intent.putExtra("kg", Datum.getKg());
            intent.putExtra("kgs", Datum.getKgs());
            intent.putExtra("type", table[0]);
            intent.putExtra("gid", gids);
            intent.setClass(this, MembersActivity.class);
            startActivity(intent);
        } else {
            // Fills hasGroupMembers along with the name and id arrays read below.
            selectF(Datum.getTitle_name());
            if (hasGroupMembers) {
                Intent intent = new Intent();
                intent.putExtra("name", Datum.getTitle_name());
                intent.putExtra("names", Datum.getIds());
                intent.putExtra("ids", Datum.getMb_ids());
                intent.putExtra("type", table[0]);
                intent.setClass(this, MembersActivity.class);
                startActivity(intent);
            } else {
                Utils.showMsg(this.getApplicationContext(),
                        getResources().getString(R.string.mqwfck));
            }
        }
    }

    // Stores g_f_id and grank for the current Gid in Datum. The last row wins, and with no row the
    // earlier values stay.
    public void sel() {
        String sql = "";
        String[] args = null;
        if (table[0].equals("wz")) {
            sql = "select g_f_id,grank from work_group" + " where userid=? and Gid=?";
            args = new String[]{String.valueOf(account), String.valueOf(Datum.getGid())};
        } else if (table[0].equals("mz")) {
            sql = "select g_f_id,grank from manage_group" + " where userid=? and Gid=?";
            args = new String[]{String.valueOf(account), String.valueOf(Datum.getGid())};
        } else {
            return; // 好友分组 (z) 没有上级组和级别: 无可查询
        }

        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                int g_f_id = c.getInt(c.getColumnIndex("g_f_id"));
                int grank = c.getInt(c.getColumnIndex("grank"));
                Datum.setG_f_id(g_f_id);
                Datum.setGrank(grank);
            }
        } finally {
            c.close();
        }
    }

    // Lists members for the member screen. With g_f_id -1 it takes every member row of this user;
    // otherwise only rows whose g_f_id equals the current Gid. The four lists are converted to
    // arrays, with photokg "" for "wz". It is only called for "wz" and "mz", the two kinds that
    // have a query.
    public void select() {
        int i;
        w_mlist.clear();
        w_m_idlist.clear();
        w_m_kglist.clear();
        w_gidlist.clear();
        // -1 is the parent value selGroup treats as a top-level group.
        if (Datum.getG_f_id() == -1) {
            String sql = "";
            String[] args = null;
            if (table[0].equals("wz")) {
                sql = "select member_id,gname,Gid from work_group where userid=? and isMember='1'";
                args = new String[]{String.valueOf(account)};
            } else if (table[0].equals("mz")) {
                sql = "select member_id,gname,photokg,Gid from manage_group where userid=? and isMember='1'";
                args = new String[]{String.valueOf(account)};
            }
            Cursor c = db.rawQuery(sql, args);
            try {
                while (c.moveToNext()) {
                    String member_id = c.getString(c.getColumnIndex("member_id"));
                    String gname = c.getString(c.getColumnIndex("gname"));
                    String gid = c.getString(c.getColumnIndex("Gid"));
                    String photokg = "";
                    if (table[0].equals("mz")) {
                        photokg = c.getString(c.getColumnIndex("photokg"));
                    }
                    w_mlist.add(gname);
                    w_m_idlist.add(member_id);
                    w_m_kglist.add(photokg);
                    w_gidlist.add(gid);
                }
            } finally {
                c.close();
            }
        } else {
            String sql = "";
            String[] args = null;
            if (table[0].equals("wz")) {
                sql = "select g_f_id,isMember,member_id,gname,Gid from work_group where userid=?";
                args = new String[]{String.valueOf(account)};
            } else if (table[0].equals("mz")) {
                sql = "select g_f_id,isMember,member_id,gname,photokg,Gid from manage_group where userid=?";
                args = new String[]{String.valueOf(account)};
            }
            Cursor c = db.rawQuery(sql, args);
            try {
                while (c.moveToNext()) {
                    int g_f_id = c.getInt(c.getColumnIndex("g_f_id"));
                    String isMember = c.getString(c.getColumnIndex("isMember"));
                    String member_id = c.getString(c.getColumnIndex("member_id"));
                    String gname = c.getString(c.getColumnIndex("gname"));
                    String gid = c.getString(c.getColumnIndex("Gid"));
                    String photokg = "";
                    if (table[0].equals("mz")) {
                        photokg = c.getString(c.getColumnIndex("photokg"));
                    }
                    // Keeps direct members of groups below the current one.
                    if (Datum.getGid() == g_f_id && isMember.equals("1")) {
                        w_mlist.add(gname);
                        w_m_idlist.add(member_id);
                        w_m_kglist.add(photokg);
                        w_gidlist.add(gid);
                    }
                }
            } finally {
                c.close();
            }
        }

        // All four lists grow together, so one loop bound covers them all. gids is kept in the
        // field for right()'s intent.
        String[] fri_id = new String[w_mlist.size()];
        String[] fri_ids = new String[w_m_idlist.size()];
        String[] fri_kgs = new String[w_m_kglist.size()];
        gids = new String[w_gidlist.size()];
        for (i = 0; i < w_mlist.size(); i++) {
            fri_id[i] = w_mlist.get(i).toString();
            fri_ids[i] = w_m_idlist.get(i).toString();
            fri_kgs[i] = w_m_kglist.get(i).toString();
            gids[i] = w_gidlist.get(i).toString();
        }

        Datum.setIds(fri_id);
        Datum.setMb_ids(fri_ids);
        Datum.setKgs(fri_kgs);
    }

    // Lists this user's friends whose group name equals name, filtering in Java rather than SQL.
    // It sets hasGroupMembers when any match and stores names and ids in Datum.
    public void selectF(String name) {
        hasGroupMembers = false;
        w_mlist.clear();
        w_m_idlist.clear();
        String sql = "select friend_id,friend_name,_group from friend" + " where user_id=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account)});
        try {
            while (c.moveToNext()) {
                String friend_id = c.getString(c.getColumnIndex("friend_id"));
                String friend_name = c.getString(c.getColumnIndex("friend_name"));
                String _group = c.getString(c.getColumnIndex("_group"));
                if (_group.equals(name)) {
                    w_mlist.add(friend_name);
                    w_m_idlist.add(friend_id);
                    hasGroupMembers = true;
                }
            }
        } finally {
            c.close();
        }

        String[] fri_id = new String[w_mlist.size()];
        int i;
        for (i = 0; i < w_mlist.size(); i++) {
            fri_id[i] = w_mlist.get(i).toString();
        }
        Datum.setIds(fri_id);
        String[] fri_ids = new String[w_m_idlist.size()];
        for (i = 0; i < w_m_idlist.size(); i++) {
            fri_ids[i] = w_m_idlist.get(i).toString();
        }
        Datum.setMb_ids(fri_ids);
    }

    // Notifications stay off while the screen is visible.
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "-----onResume-----");
        // Cleared here and set in onStop, so the handler posts notifications only while the screen
        // is hidden.
        bl_show = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "-----onPause-----");
    }

    // From now on, incoming messages also post notifications.
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "-----onStop-----");
        bl_show = true;
    }

    // Removes pending handler messages only if this is still the current instance. It then
    // unregisters every tracked receiver, ignoring any already unregistered, and empties the list.
    @Override
    protected void onDestroy() {
        if (zuchatActivity == this && handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // A receiver that unregistered itself has already left the list; the catch covers any left
        // over.
        for (BroadcastReceiver r : receivers) {
            try {
                unregisterReceiver(r);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        receivers.clear();
        super.onDestroy();
    }

    // Holds the last attachment value read by the addMessage methods.
    public String getSend_img() {
        return send_img;
    }

    public void setSend_img(String send_img) {
        this.send_img = send_img;
    }

    public void setSend_type(String send_type) {
        this.send_type = send_type;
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

    // Static, so the URI string is shared by all instances; startPhotoZoom sets it before parsing
    // it into imageUri.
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

    /*
        在Activity上标注所需权限数组，initPermissions会据此在Android6.0+上申请缺少的权限
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.TYPE})
    public @interface QueryPermission {
        // Permission strings to request. RUNTIME retention lets initPermissions read the values
        // through reflection.
        String[] permission();
    }

    /*
        动态申请权限
    */
    public static void initPermissions(Activity targetAC) {
        // Reads QueryPermission from the runtime class and requests only the ones not yet granted,
        // with request code 1. If CAMERA and RECORD_AUDIO are missing, the array has two entries;
        // if none are missing, nothing is requested.
        try {
            if (targetAC == null || !(targetAC instanceof Activity))
                return;
            // Without the annotation nothing is requested.
            QueryPermission annotation = targetAC.getClass().getAnnotation(QueryPermission.class);
            if (annotation == null)
                return;
            String[] permissions = annotation.permission();
            ArrayList<String> requests = new ArrayList<String>();
            for (String s : permissions) {
                int result = ContextCompat.checkSelfPermission(targetAC, s);
                if (result != PackageManager.PERMISSION_GRANTED)
                    requests.add(s);
            }
            String[] permissionArr = new String[requests.size()];
            requests.toArray(permissionArr);
            // Skips the request when everything is already granted, so onRequestPermissionsResult
            // is not triggered.
            if (permissionArr.length > 0)
                ActivityCompat.requestPermissions(targetAC, permissionArr, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    权限回调：取得权限后执行
    @param permissions:申请的权限数组
    @param grantResults:申请的结果数组0表示申请成功
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Shows one dialog, for the first denied permission only. Cancel finishes the screen, and
        // confirm recreates it, which runs onCreate and asks again. readImei runs regardless of
        // the results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isDialogShow = false;
        // grantResults is read at the same index as permissions, so both arrays are expected to
        // have the same length.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!isDialogShow) {
                    android.support.v7.app.AlertDialog.Builder builder
                            = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage(String.format(getResources().getString(R.string.permission).toString(), permissions[i]))
                            .setTitle(getResources().getString(R.string.notifyTitle))
                            .setNegativeButton(getResources().getString(R.string.qx), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leaving is the only way out besides recreating.
                                    finish();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // recreate rebuilds the activity, so initPermissions runs
                                    // again.
                                    recreate();
                                }
                            });
                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();
                    isDialogShow = true;
                }
            }
        }
        // Retries reading the device id in case READ_PHONE_STATE was just granted.
        readImei();
    }

    // Stores the device id from TelephonyManager in Datum only when READ_PHONE_STATE is granted;
    // otherwise Datum keeps its previous value, which all upload names start with.
    private void readImei() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            Datum.setImei(imei);
        }
    }
}
