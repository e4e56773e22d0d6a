/*
 * Runs a face-recognition attendance screen. It shows a camera preview, takes a photo when signin
 * or signoff is tapped, shrinks and re-encodes that photo, and sends it to a cloud identity
 * verifier for the face group chosen in a spinner filled from a local SQLite table. A candidate
 * scoring 80 or more is looked up in the local person table, and a sign JSON message goes out
 * through the application's socket connection before the static handler starts the photo upload.
 * The server's reply arrives as a broadcast, is turned into a Message for resulthandler, and is
 * shown and spoken. Static Datum fields and static Handlers carry the shared state, and the room
 * value 5 set in onCreate is what lets the receiver act.
 */
package com.veltatec;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.lorvolix.DaoMaster;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.alroria.datum.Datum;
import com.alroria.internet.PhotoUpload;
import com.alroria.internet.socketConn;
import com.alroria.utils.AlertDialog;
import com.alroria.utils.CameraUtils;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initPermissions reads these permissions back through reflection in onCreate and requests only
 * the ones not yet granted.
 */
@AttendanceActivity.QueryPermission(permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE})
public class AttendanceActivity extends Activity {
    // Evaluated once, when the class loads. The photo name is appended to it both for the capture
    // file and for the upload source path.
    private static String local_url = Environment.getExternalStorageDirectory() + "/cloudchat/sign_in/";
    // The what code that handler and yanzhandler react to. Messages with any other what are
    // ignored by both.
    public static int SUCCESS = 233;
    public static byte[] tempdata;
    // 声明Handler对象
    public static Handler handler;
    // These handlers are static so code outside the instance can post to them. Each onCreate
    // replaces them with handlers bound to the newest instance.
    public static Handler yanzhandler;
    public static Handler photohandler;
    public static Handler resulthandler;
    // 要写入的路径
    public static File mPictureFile;

    // Set in surfaceCreated to the index of a camera facing camera_direction. It stays 0 when no
    // camera matches.
    int camera_id = 0;    // 摄像头编号
    SurfaceView surfaceView;
    Camera camera;
    // Created at the end of initSurfaceview and enabled only after the camera has opened.
    IOrientationEventListener iOriListener;
    // Ends with the lujing= query key, so the handler can append the dated path from lujing and
    // then the image name.
    private String url_photo = "http://upload.example/app/upload.php?action=file&username=userfileupload&pwd=YOUR_UPLOAD_PASSWORD&type=sign&lujing=";
    socketConn appUtil;
    // Holds the receiver that is currently registered so onDestroy can unregister it. The receiver
    // clears it when it unregisters itself after one result.
    private MyBroadcastReceiver signReceiver;

    // 前置摄像头
    int camera_direction = Camera.CameraInfo.CAMERA_FACING_FRONT;

    // Set to true by photohandler when it receives what 1. Judgment reads it and resets it.
    public boolean bl_success = false;
    // Built in onCreate as account/year.month/day/sign/&filename= so that a file name can follow
    // it in the upload URL. lujing1 is the same path without the query key and goes into the sign
    // message.
    public String lujing = "";
    public String lujing1 = "";
    public String TAG = "face";

    /**
     * 封装音频SDK语音合成
     */
    // 语记SDK语音合成对象
    private SpeechSynthesizer mTts;
    // The voice used for every locale whose language is not English.
    public static String voicerCloud = "xiaoyan";

    /**
     * 封装音频SDK人脸识别
     */
    // 标识图片的提示进度面板
    private ProgressDialog mProDialog;
    // 身份验证获取对象
    private IdentityVerifier mIdVerifier;
    // 当前引擎类型
    private String mEngineType = "cloud";
    // 存放合并的图片数据
    private byte[] mImageData = null;
    // Holds the downscaled and rotated photo whose JPEG bytes become mImageData.
    private Bitmap mImageBitmap = null;
    // Defaults to the first group read by selectG and is updated by the spinner. It stays "" when
    // the facegroup table is empty.
    public String gid = "";// 人脸库

    /**
     * 数据库（选择人脸库）
     */
    private SQLiteDatabase db;
    // group_id and group_name are parallel lists filled in the same row order, so a spinner
    // position indexes both.
    private ArrayList group_id = new ArrayList();// 脸库id
    private ArrayList group_name = new ArrayList();// 脸库名称
    private ArrayAdapter<String> adapter;// 填充适配器
    private String[] gnames;// 人脸库名称
    private Spinner spinner_gid;// 人脸库选择框
    // signin sets "0" and signoff sets "1" before the photo is taken. Result messages pick their
    // wording from this value, and any other value gets no wording at all.
    public String type = "";// 签到签退

    // The setup order matters: permissions are requested first, then the verifier, dialog,
    // database, camera surface, receiver and handlers are built, and the spinner is filled last.
    // Any exception on the way shows the photo error, releases the camera and finishes the
    // activity.
    @SuppressWarnings("deprecation")
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sign_in);
            Datum.setRoom(5);// 签到结果只在 room 5 时处理 (MyBroadcastReceiver)

            // The permission request is asynchronous, so the camera check below sees the grants as
            // they stand at this moment. The user's answer arrives later in
            // onRequestPermissionsResult.
            initPermissions(this);

            // 授权内容
            mIdVerifier = IdentityVerifier.createVerifier(this, new InitListener() {

                @Override
                public void onInit(int errorCode) {

                }
            });
            mProDialog = new ProgressDialog(this);
            // Cancelling the wait dialog also cancels the identity request that is running,
            // through the cancel listener below.
            mProDialog.setCancelable(true);
            mProDialog.setTitle(getResources().getString(R.string.wait));
            // 设置取消监听
            mProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 取消身份验证
                    if (mIdVerifier != null) {
                        mIdVerifier.cancel();
                    }
                }
            });
            // Opens zhyg.db, which selectG reads for the facegroup table and selectUser reads for
            // the person table.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
                    "zhyg.db", null);
            db = helper.getWritableDatabase();

            spinner_gid = (Spinner) findViewById(R.id.spinner_gid);

            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            // 权限判断，有权限直接加载，没权限，跳出弹窗，进入权限设置
            if (Utils.checkPermission(Manifest.permission.CAMERA, this)) {
                // 方向，1是前,0是后
                if (Utils.hasFrontFacingCamera()) {
                    // 1 equals Camera.CameraInfo.CAMERA_FACING_FRONT and 0 equals
                    // CAMERA_FACING_BACK, so surfaceCreated can compare this value directly with
                    // cameraInfo.facing.
                    camera_direction = 1;
                    initSurfaceview();
                } else if (Utils.hasBackFacingCamera()) {
                    camera_direction = 0;
                    initSurfaceview();
                }
            } else {
                final AlertDialog ad = new AlertDialog(
                        AttendanceActivity.this);
                ad.setMessage(getResources().getString(R.string.sxtqx));
                ad.setPositiveButton(
                        getResources().getString(R.string.qd),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ad.dismiss();

                            }
                        });
            }
            // The application object doubles as the socket connection. Its account goes into the
            // upload paths, and send passes it to Utils.send.
            appUtil = (socketConn) getApplication();

            initVoice();
            // 获得当前日期
            TDate.getNYR();

            // Example: for account u1 this becomes u1/<year>.<month>/<day>/sign/&filename=, using
            // the Datum date parts.
            lujing = appUtil.getAccount() + "/" + Datum.getYear() + "."
                    + Datum.getMonth() + "/" + Datum.getDay() + "/sign/&filename=";
            lujing1 = appUtil.getAccount() + "/" + Datum.getYear() + "."
                    + Datum.getMonth() + "/" + Datum.getDay() + "/sign/";

            try {
                IntentFilter intentFilter = new IntentFilter();
                // The action the server result broadcasts use. The receiver is registered with the
                // C2D_MESSAGE permission, so only senders that hold it are delivered.
                intentFilter.addAction("com.zhyg.client.sign");
                MyBroadcastReceiver receiver = new MyBroadcastReceiver();
                registerReceiver(receiver, intentFilter, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
                signReceiver = receiver;
                ExitApplication.getInstance().addActivity(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 接收处理上传 和 发送
            handler = new Handler() {

                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // handleResult calls selectUser, and through it send, before it posts SUCCESS.
                    // So Datum's signname is already set when the image name signname_photoname
                    // and the upload URL are built here.
                    if (msg.what == SUCCESS) {
                        Datum.setFile_type("ceshi");
                        Datum.setTfile("sign_in");
                        Datum.setUploadFile_ulf(local_url
                                + Datum.getPhotoname());
                        String imgname = Datum.getSignname() + "_" + Datum.getPhotoname();
                        Datum.setActionUrl(socketConn.url(url_photo + lujing + imgname));
                        PhotoUpload pul = new PhotoUpload();
                        pul.sendByte();
                    }
                }

            };
            // 拍照完成后启动验证
            yanzhandler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == SUCCESS) {
                        savePhoto();
                        try {
                            camera.setPreviewDisplay(surfaceView.getHolder());
                            camera.startPreview();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            photohandler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only what 1 marks the upload as done. Any other code leaves bl_success
                    // unchanged.
                    if (msg.what == 1) {
                        bl_success = true;
                    }
                }
            };
            // 接收服务端返回信息
            resulthandler = new Handler() {

                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            Log.e(TAG, "type-" + type);
                            String tishi = "";
                            // Example: type "0" gives the qiandao text followed by successful. A
                            // type other than "0" or "1" leaves tishi empty, so only the name is
                            // shown and spoken.
                            if (type.equals("0")) {
                                tishi = getResources().getString(R.string.qiandao) + " "
                                        + getResources().getString(R.string.successful);
                            } else if (type.equals("1")) {
                                tishi = getResources().getString(R.string.qiantui) + " "
                                        + getResources().getString(R.string.successful);
                            }

                            // uname was filled by selectUser for the candidate that matched.
                            Utils.showMsg(AttendanceActivity.this, uname + " " + tishi);
                            speech(uname + " " + tishi);
                            break;
                        case 401:
                            Utils.showMsg(getApplicationContext(),
                                    getResources().getString(R.string.fwqcw));
                            speech(getResources().getString(
                                    R.string.fwqcw));
                            break;
                        default:
                            break;
                    }
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.zhyg.client.sign");
                    MyBroadcastReceiver receiver = new MyBroadcastReceiver();
                    registerReceiver(receiver, intentFilter, com.veltatec.Manifest.permission.C2D_MESSAGE, null);
                    signReceiver = receiver;
                }
            };
            // selectG has to run before initGroup, because it builds the gnames array the adapter
            // is created from.
            selectG();
            initGroup();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showMsg(AttendanceActivity.this, getResources()
                    .getString(R.string.photo));
            if (null != camera) {
                camera.release();
                camera = null;
            }
            finish();
        }
    }

    // Only registers surface callbacks. The camera opens in surfaceCreated, which runs after this
    // method has returned, so iOriListener already exists when it is enabled there.
    public void initSurfaceview() {
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The loop keeps the last index whose facing matches. If none matches,
                    // camera_id keeps its earlier value, which starts at 0.
                    int mNumberOfCameras = Camera.getNumberOfCameras();// 獲得攝像頭的個數
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

                    for (int i = 0; i < mNumberOfCameras; i++) {
                        Camera.getCameraInfo(i, cameraInfo);// 獲得每一個攝像頭的信息
                        if (cameraInfo.facing == camera_direction) {
                            camera_id = i;
                        }
                    }
                    // When the camera cannot be opened, the generic catch below reports it,
                    // releases any partly opened camera and finishes the activity.
                    camera = Camera.open(camera_id);
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                    iOriListener.enable();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showMsg(AttendanceActivity.this, getResources()
                            .getString(R.string.photo));
                    if (null != camera) {
                        camera.release();
                        camera = null;
                    }
                    finish();
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                // Surface size changes are passed to CameraUtils only while a camera is open.
                if (camera != null) {
                    CameraUtils.setCameraAndDisplay(AttendanceActivity.this, width, height,
                            camera);
                }
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing here pairs with the open in surfaceCreated, so a surface that is
                // recreated opens the camera again.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        });
        iOriListener = new IOrientationEventListener(this);

    }

    // 摄像头旋转
    public class IOrientationEventListener extends OrientationEventListener {
        /**
         * Receives device orientation in degrees and turns it into the JPEG rotation for the
         * camera that is open.
         */
        public IOrientationEventListener(Context context) {
            super(context);

        }

        /**
         * Example: an orientation of 130 rounds as (130+45)/90*90 = 90, and 350 rounds to 360. For
         * a front camera whose sensor orientation is 270, a device angle of 90 gives
         * (270-90+360)%360 = 180. For a back camera with sensor orientation 90, a device angle of
         * 360 gives (90+360)%360 = 90.
         */
        public void onOrientationChanged(int orientation) {
            if (ORIENTATION_UNKNOWN == orientation)
                return;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(camera_id, info);
            orientation = (orientation + 45) / 90 * 90;
            int rotation = 0;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else { // back-facing camera
                rotation = (info.orientation + orientation) % 360;
            }
            // Events can still arrive after the camera has been released in onPause or
            // surfaceDestroyed. The null check skips those events.
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(rotation);
                camera.setParameters(parameters);
            }
        }
    }

    // Clears both lists first so that a repeated call does not add rows twice. Rows are read in id
    // order. An empty table leaves gid unchanged and gnames empty, which gives an empty spinner.
    public void selectG() {
        group_id.clear();
        group_name.clear();
        String sql = "select groupid,groupname from facegroup order by id";
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            String groupid = c.getString(c.getColumnIndex("groupid"));
            String groupname = c.getString(c.getColumnIndex("groupname"));
            group_id.add(groupid);
            group_name.add(groupname);
        }
        c.close();
        if (group_id.size() > 0) {
            gid = group_id.get(0).toString();
        }

        gnames = new String[group_name.size()];
        for (int i = 0; i < gnames.length; i++) {
            gnames[i] = group_name.get(i).toString();
        }
    }

    /**
     * 人脸库列表框的事件
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // The position is a valid index into group_id because gnames was built from group_name
            // in the same order.
            gid = group_id.get(position).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * 填充人脸库数据
     */
    public void initGroup() {
        // The adapter wraps gnames, so rebuilding the groups later needs both selectG and this
        // method to run again.
        adapter = new ArrayAdapter<String>(this, R.drawable.face_spinner_item,
                gnames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_gid.setAdapter(adapter);
        spinner_gid.setOnItemSelectedListener(new SpinnerSelectedListener());
    }

    // 执行合成播放动作
    public void initVoice() {
        // 初始化语音合成对象
        mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
    }

    /**
     * 初始化监听（模式）。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A failed init is only reported with its code. Each later speech call reports its own
            // start error.
            if (code != ErrorCode.SUCCESS) {
                Utils.showMsg(
                        AttendanceActivity.this,
                        getResources().getString(R.string.voice_error)
                                + code);
            }
        }
    };

    // 朗读
    public void speech(String text) {
        // 设置参数
        setTtsParam();
        // Parameters are set again before every utterance. A start error code is shown rather than
        // thrown.
        int code = mTts.startSpeaking(text, mTtsListener);
        if (code != ErrorCode.SUCCESS) {
            Utils.showMsg(AttendanceActivity.this,
                    getResources().getString(R.string.voice_error1) + code);
        }
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Only a non-null error is shown. A normal completion does nothing.
            if (error == null) {
            } else if (error != null) {
                Utils.showMsg(AttendanceActivity.this,
                        error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    // When bl_success is true, this only shows the upload-success text and clears the flag.
    // Otherwise it starts an upload to url_photo plus lujing, without the signname prefix that the
    // handler adds.
    public void Judgment() {
        if (bl_success) {
            Utils.showMsg(AttendanceActivity.this, getResources().getString(R.string.shccg));
            bl_success = false;
        } else {

            Datum.setFile_type("ceshi");
            Datum.setActionUrl(socketConn.url(url_photo + lujing));
            Datum.setTfile("sign_in");
            Datum.setUploadFile_ulf(local_url + Datum.getPhotoname());
            PhotoUpload pul = new PhotoUpload();
            pul.sendByte();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // sendMsgs keeps the last sign message that was sent. uname is the person name found by
    // selectUser, or "" when no row matched.
    public String sendMsgs = "";
    String uname = "";

    // The type has to be set before photo() so that the later result messages use the sign-in
    // wording.
    public void signin(View v) {
        type = "0";
        Log.e(TAG, "type-" + type);
        photo();
    }

    public void signoff(View v) {
        type = "1";
        Log.e(TAG, "type-" + type);
        photo();
    }

    // The file name is the capture time in whole seconds, for example 12345 becomes 12345.jpg, so
    // two captures within the same second share one file. The name is stored in Datum and
    // mPictureFile is set before the capture starts, so savePhoto and the upload use the same
    // path.
    public void photo() {
        // 获得当前时间戳
        time = System.currentTimeMillis() / 1000;
        String name = time + ".jpg";
        Datum.setPhotoname(name);

        mPictureFile = new File(local_url, name);
        CameraUtils.cameraOn(camera, 2);
    }

    // Decodes the photo in two passes. The first pass only reads its size, and the second decodes
    // it downscaled so its longer side is at most about 1024. It then fixes the rotation,
    // re-encodes the photo as JPEG and starts verification.
    public void savePhoto() {
        if (mPictureFile == null) {
            Utils.showMsg(AttendanceActivity.this, getResources()
                    .getString(R.string.pzsb));
        } else {
            String fileSrc = mPictureFile.getAbsolutePath();

            Log.e(TAG, "-" + fileSrc + "-");
            updateGallery(fileSrc);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // 设置 inJustDecodeBounds 为 true 后，decodeFile 并不分配空间，
            // 但可计算出原始图片的长度和宽度，即 opts.width 和 opts.height。
            options.inJustDecodeBounds = true;
            mImageBitmap = BitmapFactory.decodeFile(fileSrc, options);

            // 缩放图片的尺寸
            float maxSize = 1024;
            // Example: a 4000x3000 photo gives max(3.91, 2.93), which ceil turns into 4, so the
            // second pass decodes about 1000x750. An 800x600 photo gives ceil(0.78) = 1, which
            // means no scaling.
            int tempInSampleSize = (int) Math.ceil(Math.max(
                    (double) options.outWidth / maxSize,
                    (double) options.outHeight / maxSize));
            // The floor of 1 covers small images and a failed bounds pass, which reports a
            // negative size.
            options.inSampleSize = Math.max(1, tempInSampleSize);

            options.inJustDecodeBounds = false;
            mImageBitmap = BitmapFactory.decodeFile(fileSrc, options);

            if (null == mImageBitmap) {
                Utils.showMsg(AttendanceActivity.this,
                        getResources().getString(R.string.imgerror));
            } else {
                // 解决部分手机获取图片旋转问题
                int degree = Utils.readPictureDegree(fileSrc);
                if (0 != degree) {
                    mImageBitmap = Utils.rotateImage(degree, mImageBitmap);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality 80. These bytes are what yanzheng writes to the verifier.
                mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                mImageData = baos.toByteArray();
                yanzheng();
            }
        }

    }

    // 目录刷新
    private void updateGallery(String filename) {// filename是我们的文件全名，包括后缀哦
        // Asks the media scanner to index the new file so it appears in the gallery. The
        // completion callback is not needed.
        MediaScannerConnection.scanFile(AttendanceActivity.this,
                new String[]{filename}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * 开始验证
     */
    public void yanzheng() {
        // Verification has to start with startWorking, then receive the image through writeData,
        // and then be closed with stopWrite. Results arrive asynchronously in mSearchListener.
        if (null != mImageData) {
            // 设置参数
            mProDialog.setMessage(getResources().getString(R.string.jianding));
            mProDialog.show();
            // Passing null for PARAMS clears any parameters left from an earlier request before
            // the new ones are set.
            mIdVerifier.setParameter(SpeechConstant.PARAMS, null);
            mIdVerifier.setParameter(SpeechConstant.MFV_SCENES, "ifr");
            mIdVerifier.setParameter(SpeechConstant.MFV_SST, "identify");

            // 开始识别,并设置监听器
            mIdVerifier.startWorking(mSearchListener);

            StringBuffer params = new StringBuffer();

            // Example: gid g1 produces the parameter string ",group_id=g1,topc=1".
            params.append(",group_id=" + gid);
            params.append(",topc=1");
            // 写入数据
            mIdVerifier.writeData("ifr", params.toString(), mImageData, 0,
                    mImageData.length);
            mIdVerifier.stopWrite("ifr");
        } else {
            Utils.showMsg(AttendanceActivity.this, getResources().getString(R.string.jiandings));
        }
    }

    /**
     * identify监听器。
     */
    private IdentityListener mSearchListener = new IdentityListener() {

        // The wait dialog is closed before the result is parsed, so it disappears even when
        // parsing fails.
        public void onResult(IdentityResult result, boolean islast) {
            Log.d(TAG, result.getResultString());
            dismissProDialog();

            handleResult(result);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onError(SpeechError error) {
            // Errors are both shown and spoken, using the same plain description.
            dismissProDialog();
            Utils.showMsg(AttendanceActivity.this,
                    error.getPlainDescription(true));
            speech(error.getPlainDescription(true));
        }

    };

    // Only ret 0 is treated as success. Only the first candidate is read. Example: a score of 85
    // looks up the user and posts SUCCESS to handler, while 79 gives the failure message for the
    // current type. A missing ifv_result or an empty candidates array raises JSONException, which
    // shows and speaks jbsb.
    protected void handleResult(IdentityResult result) {
        if (null != result) {
            try {
                String resultStr = result.getResultString();
                JSONObject resultJson = new JSONObject(resultStr);
                int ret = resultJson.getInt("ret");
                if (ret == 0) {// 成功
                    Log.d(TAG, resultStr);

                    try {
                        JSONObject json = resultJson.getJSONObject(
                                "ifv_result").getJSONArray("candidates")
                                .getJSONObject(0);
                        // optInt gives 0 when score is missing, so such a result takes the failure
                        // branch.
                        int score = json.optInt("score");
                        String user = json.optString("user");
                        if (score >= 80) {
                            // SUCCESS is posted even when selectUser finds no person. In that case
                            // the signname is "", so the image name starts with an underscore.
                            selectUser(user);
                            handler.sendEmptyMessage(SUCCESS);
                        } else {
                            String shibai = getResources().getString(
                                    R.string.shibai);
                            // The sign-in failure text leaves out shibai, while the sign-off text
                            // includes it. For sign-in only the none text is spoken.
                            if (type.equals("0")) {
                                Utils.showMsg(
                                        AttendanceActivity.this,
                                        getResources().getString(
                                                R.string.qiandao)
                                                + "，"
                                                + getResources().getString(
                                                R.string.none));
                                speech(getResources().getString(
                                        R.string.none));
                            } else if (type.equals("1")) {
                                Utils.showMsg(
                                        AttendanceActivity.this,
                                        getResources().getString(
                                                R.string.qiantui)
                                                + shibai
                                                + "，"
                                                + getResources().getString(
                                                R.string.none));
                                speech(getResources().getString(
                                        R.string.qiantui)
                                        + shibai
                                        + "，"
                                        + getResources().getString(
                                        R.string.none));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showMsg(AttendanceActivity.this,
                                getResources().getString(R.string.jbsb));
                        speech(getResources().getString(R.string.jbsb));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showMsg(AttendanceActivity.this,
                            getResources().getString(R.string.jbsb));
                    speech(getResources().getString(R.string.jbsb));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The uid is passed as a query argument and not spliced into the SQL. When several rows match,
    // the last one wins. When no row matches, the user is told and no sign message is sent.
    public void selectUser(String uid) {
        String phone = "";
        boolean found = false;
        uname = "";
        String sql = "select uname,phone from person where uid=?";
        Cursor c = db.rawQuery(sql, new String[]{uid});
        while (c.moveToNext()) {
            found = true;
            uname = c.getString(c.getColumnIndex("uname"));
            phone = c.getString(c.getColumnIndex("phone"));
        }
        c.close();
        if (!found) {
            Datum.setSignname(uname);
            Utils.showMsg(AttendanceActivity.this,
                    getResources().getString(R.string.none));
            speech(getResources().getString(R.string.none));
            return;
        }
        send(phone);
    }

    // 发送签到
    public void send(String phone) {

        // Builds the JSON by hand. Text fields go through esc, while time, type, lat and lng are
        // inserted as they are. Datum.getEnd() is appended after the closing brace.
        Datum.setSignname(uname);
        sendMsgs = "{\"cmd\":\"sign\",\"userid\":\"" + esc(phone) + "\",\"username\":\""
                + esc(uname) + "\",\"photoname\":\"" + esc(lujing1 + uname + "_"
                + Datum.getPhotoname()) + "\",\"time\":\"" + time
                + "\",\"type\":\"" + type + "\",\"lat\":\"" + Datum.getLocation_lat()
                + "\",\"lng\":\"" + Datum.getLocation_lng() + "\",\"addr\":\""
                + esc(Datum.getAddress()) + "\"}" + Datum.getEnd();

        // When sending throws, a failure message is shown and spoken in the wording of the current
        // type. The result broadcast is then not expected.
        try {
            Utils.send(appUtil, sendMsgs);
        } catch (Exception e1) {
            e1.printStackTrace();
            if (type.equals("0")) {
                Utils.showMsg(
                        getApplicationContext(),
                        getResources().getString(R.string.qiandao) + " "
                                + getResources().getString(R.string.shibai));
                speech(getResources().getString(R.string.qiandao) + " "
                        + getResources().getString(R.string.shibai));
            } else if (type.equals("1")) {
                Utils.showMsg(
                        getApplicationContext(),
                        getResources().getString(R.string.qiantui) + " "
                                + getResources().getString(R.string.shibai));
                speech(getResources().getString(R.string.qiantui) + " "
                        + getResources().getString(R.string.shibai));
            }
        }
    }

    // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
    // not doubled again. Example: x"y\z becomes x\"y\\z. A null argument becomes the text "null".
    private static String esc(Object o) {
        String s = String.valueOf(o);
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // 广播接收签到结果
    public class MyBroadcastReceiver extends BroadcastReceiver {

        /**
         * Acts only while Datum's room is 5. After it hands one result to getResult it unregisters
         * itself, and resulthandler registers a replacement when it processes the message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getStringExtra("sign");
            str.trim();
            if (Datum.getRoom() == 5) {
                getResult(str);
                unregisterReceiver(this);
                if (signReceiver == this) {
                    signReceiver = null;
                }
            }
        }
    }

    // The reply must contain a cmd key and an integer result. The result becomes msg.what for
    // resulthandler. A JSONException is swallowed without a message, so in that case no
    // replacement receiver is registered.
    private void getResult(String str) {

        try {
            final JSONObject json_data = new JSONObject(str);
            json_data.getString("cmd");
            int result = json_data.getInt("result");
            Message msg = new Message();
            msg.what = result;
            resulthandler.sendMessage(msg);
        } catch (JSONException e) {

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The camera is released before finish so it is freed without waiting for the surface to be
    // destroyed.
    public void quxiao(View v) {
        if (null != camera) {
            camera.release();
            camera = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the camera, stops orientation updates, stops and destroys the
        // synthesizer, unregisters a receiver that is still registered, closes the database and
        // resets Datum's room to 0.
        super.onDestroy();
        if (null != camera) {
            camera.release();
            camera = null;
        }

        if (null != iOriListener) {
            iOriListener.disable();
        }
        // 退出时释放连接
        if (null != mTts) {
            mTts.stopSpeaking();
            mTts.destroy();
        }
        if (null != signReceiver) {
            unregisterReceiver(signReceiver);
            signReceiver = null;
        }
        if (null != db) {
            db.close();
        }
        Datum.setRoom(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this release, the camera is opened again only by surfaceCreated.
        if (null != camera) {
            camera.release();
            camera = null;
        }
    }

    /**
     * 参数设置
     */
    private void setTtsParam() {
        // Clearing PARAMS first drops earlier settings. English locales use the catherine voice
        // and all others use voicerCloud. Speed, pitch and volume are set to 50, and stream type 3
        // is AudioManager.STREAM_MUSIC.
        mTts.setParameter(SpeechConstant.PARAMS, null);
        if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
            mTts.setParameter(SpeechConstant.ENGINE_TYPE,
                    SpeechConstant.TYPE_CLOUD);
            Locale locale = getResources().getConfiguration().locale;
            if (locale.getLanguage().endsWith("en")) {
                mTts.setParameter(SpeechConstant.VOICE_NAME, "catherine");
            } else {

                mTts.setParameter(SpeechConstant.VOICE_NAME, voicerCloud);
            }
        }
        mTts.setParameter(SpeechConstant.SPEED, "50");
        mTts.setParameter(SpeechConstant.PITCH, "50");
        mTts.setParameter(SpeechConstant.VOLUME, "50");
        mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
    }

    // Safe to call before the dialog exists or when it is not showing.
    private void dismissProDialog() {
        if (mProDialog != null) {
            mProDialog.dismiss();
        }
    }

    // Capture time in seconds, set by photo() and sent as the time field of the sign message.
    public long time;

    // Retained at runtime so that getAnnotation in initPermissions can read it. It is not marked
    // inherited, so only a class that carries it directly gets permissions requested.
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.TYPE})
    public @interface QueryPermission {
        public String[] permission();
    }


    /**
     * 权限申请
     */
    public static void initPermissions(Activity targetAC) {
        try {
            if (null == targetAC
                    || !(targetAC instanceof Activity)) {
                return;
            }

            QueryPermission annotation = targetAC.getClass().getAnnotation(QueryPermission.class);
            if (null != annotation) {
                String[] permissions = annotation.permission();

                ArrayList<String> requests = new ArrayList<String>();

                for (String s : permissions) {
                    int result = ContextCompat.checkSelfPermission(targetAC, s);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        requests.add(s);
                    }
                }

                String[] permissionArr = new String[requests.size()];
                requests.toArray(permissionArr);

                if (permissionArr.length > 0) {
                    ActivityCompat.requestPermissions(targetAC, permissionArr, 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 权限申请的回调函数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Shows at most one dialog, for the first permission that was denied. Cancel finishes the
        // activity, and confirm recreates it so that onCreate asks again. When every permission is
        // granted, nothing happens here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isDialogShow = false;

        for (int i = 0; i < permissions.length; i++) {

            // isDialogShow stops a second dialog from stacking when several permissions are denied
            // together.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !isDialogShow) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(String.format(
                        getResources().getString(R.string.permission).toString(),
                        permissions[i]))
                        .setTitle(getResources().getString(R.string.notifyTitle))
                        .setNegativeButton(getResources().getString(R.string.qx),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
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

}
