/*
 * Provides one screen for managing face records: the user captures a photo, then registers,
 * verifies or deletes a face model for an id, and creates or deletes groups and moves people into
 * and out of them. Each action reads the form, sets parameters on one shared IdentityVerifier and
 * starts a request. The request is handled by one of several listeners, and on success the
 * matching listener writes the change to the local SQLite tables and sends a matching HTTP command
 * to the server. Shared static fields carry state from the button handlers to the asynchronous
 * listeners: the selected group, the entered id and the latest photo bytes. selectG must run
 * before initPerson or initGroup, because both spinners are filled from the gnames array that
 * selectG builds.
 */
package com.veltatec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.FaceGroup;
import cn.lorvolix.FaceGroupDao;
import cn.lorvolix.Person;
import cn.lorvolix.PersonDao;

import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.alroria.datum.Datum;
import com.alroria.internet.HTTPRequest;
import com.alroria.internet.socketConn;
import com.alroria.utils.AlertDialog;
import com.alroria.utils.CameraUtils;
import com.alroria.utils.ErrorDesc;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.MyListAdapter;
import com.alroria.utils.MyPopupWindow;
import com.alroria.utils.Utils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别
 * */
public class FaceSettingActivity extends Activity {
	
	/**
	 * Application object cast to socketConn; onCreate reads the logged-in account from it, and
	 * delete() checks that account.
	 */
	socketConn appUtil;
	Camera camera;
	/**
	 * Camera facing wanted by the next preview; photo() sets it before initSurfaceview, and
	 * surfaceCreated looks for a camera with this facing.
	 */
	int camera_direction = Camera.CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * Index of the opened camera; the orientation listener also reads it to fetch that camera's
	 * mounting angle.
	 */
	int camera_id =0;
	
	public LinearLayout ll_photo;
	public ScrollView scrollView;
	SurfaceView surfaceView;
	/**
	 * Recreated by each initSurfaceview call and enabled only once the preview has started;
	 * onDestroy disables it.
	 */
	IOrientationEventListener iOriListener;
	private SurfaceHolder.Callback mSurfaceCallback;
	String account="";
	//////////////////////////////////
	private LinearLayout ll_person,ll_group;
	private ImageView img_ifr;
	private EditText edit_id, edit_name, edit_phone, edit_groupname;
	private Spinner spinner_gid, spinner_group;
	/**
	 * The list fields below are static, so every instance of this screen shares them; each list is
	 * rebuilt in full by selectG or selectP.
	 */
	private static ArrayAdapter<String> adapter;
	/**
	 * id, group_id and group_name are parallel lists filled in the same row order, so spinner
	 * position N picks entry N from each.
	 */
	private static ArrayList id = new ArrayList();	// 表id
	private static ArrayList group_id = new ArrayList();	// 人员组id
	private static ArrayList group_name = new ArrayList();	// 人员组名称
	private static ArrayList personid = new ArrayList();	// 用户id
	private static ArrayList personname = new ArrayList();	// 用户姓名
	/**
	 * Display strings shaped as "uid(uname)", index-aligned with personid, so a popup position
	 * maps straight back to a uid.
	 */
	private static List<String> pname = new ArrayList<String>();
	private static String[] gnames;
	/**
	 * Currently selected group id; selectG resets it to the first row, and the spinner listener
	 * overwrites it. It stays empty only while no group has ever been loaded.
	 */
	private static String groupid ="";	// 选择的人员组id
	/**
	 * Re-read from edit_id at the start of every person action; the listeners use it when their
	 * result arrives, so they see whatever value was written last.
	 */
	private static String  authid ="";	 // 用户账户id
	private static String TAG = "face";
	private Button btn_person, btn_group;

	/**
	 * JPEG bytes of the latest decoded photo; reg and yanzheng refuse to run while it is still
	 * null.
	 */
	private static byte[] mImageData = null;
	private static String username = "";
	private static String phone = "";
	private static String _id = "";
	private static String local_url = Environment
			.getExternalStorageDirectory() + "/cloudchat/sign_in/";// 本地文件保存的路径
	/**
	 * Target file for the next capture, set by photo_save and later decoded by savePhoto or
	 * onActivityResult.
	 */
	private static File mPictureFile;
	private static final int REQUEST_CAMERA_IMAGE = 2;

	/**
	 * Static so that code outside this instance can post the capture-finished message; only what
	 * == SUCCESS is acted on.
	 */
	public static Handler takehandler;
	private static IdentityVerifier mIdVerifier;// 身份验证接口对象
	private static Bitmap mImageBitmap = null;// 上传的图片

	//人员信息
	private static String url = "http://facerecog.example/face.php?action=";
	/**
	 * Device id from onCreate, used as auth_id for group create and group delete requests instead
	 * of a person id.
	 */
	private static String test="";
	/**
	 * Message code that takehandler treats as "photo written, process it".
	 */
	public static int SUCCESS = 233;
	/*******************************************************************************************
	 * 初始化SurfaceView
	 * ******************************************************************************************
	 */
	public void initSurfaceview() {
		// Keeps the display awake while the preview surface is attached.
		surfaceView.getHolder().setKeepScreenOn(true);
		// Drops the previous callback first, so repeated photo() calls never leave two callbacks
		// opening the camera.
		if (mSurfaceCallback != null) {
			surfaceView.getHolder().removeCallback(mSurfaceCallback);
		}
		mSurfaceCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {

					// The loop does not stop at the first match, so the last camera whose facing
					// matches wins; if none matches, camera_id keeps its earlier value, which
					// starts at 0.
					int mNumberOfCameras = Camera.getNumberOfCameras();
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					for (int i = 0; i < mNumberOfCameras; i++) {
						Camera.getCameraInfo(i, cameraInfo);
						if (cameraInfo.facing == camera_direction) {
							camera_id = i;
						}
					}
					// Open failures surface as runtime exceptions and land in the generic catch
					// below, which shows a message, releases any half-open camera and closes the
					// screen.
					camera = Camera.open(camera_id);
					camera.setPreviewDisplay(holder);
					camera.startPreview();
					// Enabled only after startPreview, so rotation updates are pushed only once a
					// camera is open.
					iOriListener.enable();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
					Utils.showMsg(FaceSettingActivity.this,
							getResources().getString(R.string.photo));
					if (camera != null) {
						camera.release();
						camera = null;
					}
					finish();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (camera != null) {
					// The surface's new size is passed on so CameraUtils can fit the preview to
					// it; this is skipped if opening failed.
					CameraUtils.setCameraAndDisplay(FaceSettingActivity.this,
							width, height, camera);
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Releases the camera when the surface goes away; surfaceCreated opens it again
				// when the surface comes back.
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}

		};
		surfaceView.getHolder().addCallback(mSurfaceCallback);
		// Disables the old listener before it is replaced, so at most one listener keeps pushing
		// parameters to the camera.
		if (null != iOriListener) {
			iOriListener.disable();
		}
		iOriListener = new IOrientationEventListener(FaceSettingActivity.this);
	}

	/** 方向事件监听器 */
	public class IOrientationEventListener extends OrientationEventListener {
		public IOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// No angle is available, for example when the device lies flat, so the last rotation
			// is kept.
			if (ORIENTATION_UNKNOWN == orientation)
				return;

			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(camera_id, info);

			// Rounds to the nearest quarter turn: 50 gives 95/90*90 = 90, 314 gives 359/90*90 =
			// 270, and 330 gives 375/90*90 = 360, which acts as 0 after the modulo.
			int degree = (orientation + 45) / 90 * 90;

			int rotation = 0;

			// 前置摄像头与后置摄像头的旋转方向相反
			if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
				rotation = (info.orientation - degree + 360) % 360;
			} else {
				rotation = (info.orientation + degree) % 360;
			}
			if (null != camera) {
				// Writes the rotation into the camera parameters so that later captures carry the
				// device orientation.
				android.hardware.Camera.Parameters params = camera.getParameters();
				params.setRotation(rotation);
				camera.setParameters(params);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facesetting);
		// Keeps the keyboard closed when the screen opens, even though the form has several text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Room value 5 is set here and reset to 0 in onDestroy.
		Datum.setRoom(5);
	
		// Registers this screen with the app-wide ExitApplication instance.
		ExitApplication.getInstance().addActivity(this);

		test = Utils.getDeviceId(this);
		Log.d(TAG,"序列号-"+test+"-");
		
		// getApplication must return a socketConn, otherwise this cast throws and the screen fails
		// to start.
		appUtil = (socketConn) getApplication();
		account = appUtil.getAccount();
		
		ll_person = (LinearLayout) findViewById(R.id.ll_person);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		img_ifr = (ImageView) findViewById(R.id.img_ifr);
		
		edit_id = (EditText) findViewById(R.id.edit_id);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_groupname = (EditText) findViewById(R.id.edit_groupname);
		
		spinner_gid = (Spinner) findViewById(R.id.spinner_gid);
		spinner_group = (Spinner) findViewById(R.id.spinner_group);
		btn_person = (Button) findViewById(R.id.btn_person);
		btn_group = (Button) findViewById(R.id.btn_group);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		// Puts each cursor after any preset text.
		edit_id.setSelection(edit_id.getText().length());
		
		edit_name.setSelection(edit_name.getText().length());
		
		edit_phone.setSelection(edit_phone.getText().length());
		
		edit_groupname.setSelection(edit_groupname.getText().length());

		// Marks the person tab as active at start, in the same way personmanager does.
		btn_person.setBackgroundColor(getResources().getColor(R.color.endColor));
		btn_group.setBackgroundColor(getResources().getColor(R.color.client_title_bg));

		// 初始化数据库
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"zhyg.db", null);
		// One writable database serves both the raw SQL in this class and the DAO delete queries;
		// onDestroy closes it.
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		personDao = daoSession.getPersonDao();
		facegroupDao = daoSession.getFaceGroupDao();
		// 创建IdentityVerifier对象
		mIdVerifier = IdentityVerifier.createVerifier(FaceSettingActivity.this,
				new InitListener() {

					@Override
					public void onInit(int errorCode) {

					}
				});
		
		// Cancelling the progress dialog with back also cancels the request that is running on the
		// verifier.
		mProDialog = new ProgressDialog(FaceSettingActivity.this);
		mProDialog.setCancelable(true);
		mProDialog.setTitle(getResources().getString(R.string.wait));
		// 设置取消回调
		mProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (mIdVerifier != null) {
					mIdVerifier.cancel();
				}
			}
		});
		
		// Order matters: selectG builds gnames before initPerson hands that array to an adapter.
		selectP();
		selectG();
		initPerson();
		
		// Runs after a capture: it decodes the new photo, returns to the form and restarts the
		// preview; if the camera was already released, the generic catch absorbs the failure.
		takehandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == SUCCESS) {
					savePhoto();
					scrollView.setVisibility(View.VISIBLE);
					ll_photo.setVisibility(View.GONE);
					try {
						// 重新开始预览
						camera.setPreviewDisplay(surfaceView.getHolder());
						camera.startPreview();
					} catch (IOException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	// 拍照保存
	public void savePhoto(){
		// Shows a failure message when no target file was set, that is, when photo_save never ran.
		if (mPictureFile == null) {
			Utils.showMsg(
					FaceSettingActivity.this,
					getResources().getString(R.string.pzsb));
		} else {
			String fileSrc = mPictureFile.getAbsolutePath();
			updateGallery(fileSrc);
			// 仅解析图片尺寸
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the size, so no pixel memory is used before the scale is
			// chosen.
			options.inJustDecodeBounds = true;
			mImageBitmap = BitmapFactory.decodeFile(fileSrc, options);
			// 计算图片缩放比例
			final int MAX_SIZE = 1024;
			// Example: a 3264x2448 photo gives max(3.19, 2.39) = 3.19, which ceil makes 4, so the
			// second pass decodes at a quarter of each side, about 816x612.
			int scale = (int) Math
					.ceil(Math.max((double) options.outWidth / MAX_SIZE,
							(double) options.outHeight / MAX_SIZE));
			// Images already under 1024 on both sides, or whose size could not be read, give a
			// ratio below 1; clamping keeps the sample size at least 1.
			scale = Math.max(1, scale);
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			mImageBitmap = BitmapFactory.decodeFile(fileSrc, options);
			if (mImageBitmap == null) {
				Utils.showMsg(
						FaceSettingActivity.this,
						getResources().getString(R.string.imgerror));
			} else {
				// Rotates by the angle recorded in the file so that the stored bytes and the
				// preview come out upright.
				int degree = Utils.readPictureDegree(fileSrc);
				if (0 != degree) {
					mImageBitmap = Utils.rotateImage(degree, mImageBitmap);
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 80 JPEG; this replaces any earlier mImageData, so only the latest photo
				// is ever sent.
				mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				mImageData = baos.toByteArray();

				ImageView img = (ImageView) findViewById(R.id.img_ifr);
				img.setImageBitmap(mImageBitmap);
			}
		}
	}

	// 人员管理
	public void personmanager(View v) {
		btn_person.setBackgroundColor(getResources().getColor(R.color.endColor));
		btn_group.setBackgroundColor(getResources().getColor(R.color.client_title_bg));
		
		ll_person.setVisibility(View.VISIBLE);
		ll_group.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		ll_photo.setVisibility(View.GONE);
		// The camera is null after onPause or after the surface was destroyed, and then the
		// preview restart is skipped.
		if (camera != null) {
			try {
				// 重新开始预览
				camera.setPreviewDisplay(surfaceView.getHolder());
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		selectP();
		selectG();
		initPerson();
		
	}

	// 人员组管理
	public void groupmanager(View v) {
		btn_person.setBackgroundColor(getResources().getColor(R.color.client_title_bg));
		btn_group.setBackgroundColor(getResources().getColor(R.color.endColor));
		
		ll_person.setVisibility(View.GONE);
		ll_group.setVisibility(View.VISIBLE);
		ll_photo.setVisibility(View.GONE);
		if (camera != null) {
			try {
				// 重新开始预览
				camera.setPreviewDisplay(surfaceView.getHolder());
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		selectG();
		initGroup();
	}

	// 读取facegroup表
	public void selectG() {
		// 清空集合
		id.clear();
		group_id.clear();
		group_name.clear();
		// 查询facegroup表
		String sql = "select id,groupid,groupname from facegroup order by id";
		Cursor c = db.rawQuery(sql, null);
		// 循环输出群组列表
		while (c.moveToNext()) {
			String ids = c.getString(c.getColumnIndex("id"));
			String groupid = c.getString(c.getColumnIndex("groupid"));
			String groupname = c.getString(c.getColumnIndex("groupname"));

			// 群组表
			id.add(ids);
			group_id.add(groupid);
			group_name.add(groupname);
		}
		c.close();

		// Defaults the selection to the first row; with an empty table, _id and groupid keep
		// whatever they held before.
		if (group_id.size() > 0) {
			_id = id.get(0).toString();
			groupid = group_id.get(0).toString();
		}
		

		// Copies the names into an array because the spinner adapters are built from this array.
		gnames = new String[group_name.size()];
		for (int i = 0; i < gnames.length; i++) {
			gnames[i] = group_name.get(i).toString();
		}
	}

	// Spinner选择结果，记录选中的人员组
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3){
			// arg2 选中值的位置
			_id = id.get(arg2).toString();
			groupid = group_id.get(arg2).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	// 人员页的人员组下拉框
	public void initPerson() {
		adapter = new ArrayAdapter<String>(this,
				R.drawable.face_spinner_item, gnames);
		// 创建一个下拉列表
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_group.setAdapter(adapter);
		spinner_group.setOnItemSelectedListener(new SpinnerSelectedListener());
	}
	// 群列表
	public void initGroup() {
		adapter = new ArrayAdapter<String>(this,
				R.drawable.face_spinner_item, gnames);
		// 创建一个下拉列表
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_gid.setAdapter(adapter);
		spinner_gid.setOnItemSelectedListener(new SpinnerSelectedListener());
	}
	// 读取人员表
	public void selectP() {
		// 清空集合
		personid.clear();
		personname.clear();
		pname.clear();
		// 查询person表
		String sql = "select uid,uname from person order by id";
		Cursor c = db.rawQuery(sql, null);
		// 循环输出
		while (c.moveToNext()) {
			String uid = c.getString(c.getColumnIndex("uid"));
			String uname = c.getString(c.getColumnIndex("uname"));

			// 人员表
			personid.add(uid);
			personname.add(uname);
			
			pname.add(uid+"("+uname+")");
		}
		c.close();
	}

	// 列表显示所有人员
	public void personAll(View v) {
		MyPopupWindow window = new MyPopupWindow(this, edit_id.getWidth(), pname, 1);
		window.showAsDropDown(edit_id, 0, 0);
		window.setOnItemClickListener(new MyListAdapter.onItemClickListener() {
			
			@Override
			public void click(int position, View view) {
				edit_id.setText(personid.get(position).toString());
				edit_id.setSelection(edit_id.getText().length());
			}
		});
	}
	// 调用摄像头拍照
	public void photo(View v) {
		if (!Utils.checkPermission("android.permission.CAMERA",
				FaceSettingActivity.this)) {
			final AlertDialog ad = new AlertDialog(FaceSettingActivity.this);
			ad.setMessage(getResources().getString(R.string.sxtqx));
			ad.setPositiveButton(
					getResources().getString(R.string.qd),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ad.dismiss();
						}
					});
			return;
		}

		// The front camera is preferred; with neither a front nor a back camera, nothing changes
		// on screen.
		if (Utils.hasFrontFacingCamera()) {
			camera_direction = Camera.CameraInfo.CAMERA_FACING_FRONT;// 默认前置摄像头
			initSurfaceview();
			scrollView.setVisibility(View.GONE);
			ll_photo.setVisibility(View.VISIBLE);
		} else if (Utils.hasBackFacingCamera()) {
			camera_direction = Camera.CameraInfo.CAMERA_FACING_BACK;
			initSurfaceview();
			scrollView.setVisibility(View.GONE);
			ll_photo.setVisibility(View.VISIBLE);
		}
	}
	// 拍照保存
	public void photo_save(View v) {
		String name = "picture" +	System.currentTimeMillis()	/ 1000 + ".jpg";
		Datum.setPhotoname(name);
		mPictureFile = new File(local_url, name);
		CameraUtils.cameraOn(camera, 3);
	}

	// 拍照返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_CAMERA_IMAGE: {
			if (mPictureFile == null) {
				Utils.showMsg(
						FaceSettingActivity.this,
						getResources().getString(R.string.pzsb));
			} else {
				String fileSrc = mPictureFile.getAbsolutePath();
				updateGallery(fileSrc);
				// 仅解析图片尺寸
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				mImageBitmap = BitmapFactory.decodeFile(fileSrc, options);
				// 计算图片缩放比例
				final int MAX_SIZE = 1024;
				int scale = (int) Math
						.ceil(Math.max((double) options.outWidth / MAX_SIZE,
								(double) options.outHeight / MAX_SIZE));
				scale = Math.max(1, scale);
				options.inSampleSize = scale;
				options.inJustDecodeBounds = false;
				mImageBitmap = BitmapFactory.decodeFile(fileSrc, options);
				if (mImageBitmap == null) {
					Utils.showMsg(
							FaceSettingActivity.this,
							getResources().getString(R.string.imgerror));
				} else {
					int degree = Utils.readPictureDegree(fileSrc);
					if (0 != degree) {
						mImageBitmap = Utils.rotateImage(degree, mImageBitmap);
					}

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					mImageData = baos.toByteArray();
					
					ImageView img = (ImageView) findViewById(R.id.img_ifr);
					img.setImageBitmap(mImageBitmap);
				}
			}
		}
			break;
		}
	}

	// 通知相册更新
	private void updateGallery(String filename) {
		MediaScannerConnection.scanFile(this, new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {

					}
				});
	}

	// 获取图片保存路径
	private String getImagePath() {
		String add = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File folder = new File(local_url);
			if (folder != null) {
				if (!folder.exists()) {
					folder.mkdirs();
				}
			}
			local_url += "mfvtest.jpg";
			add = local_url;
		}
		return add;
	}

	/**
	 * Writes the bitmap as a quality 100 JPEG to the path from getImagePath; exceptions are only
	 * logged.
	 */
	private void saveBitmapToFile(Bitmap bmp) {
		String file_path = getImagePath();
		File file = new File(file_path);
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********************************************************
	 * 人脸识别部分
	 * ******************************************************
	 */
	private static final int MODEL_DEL = 1;
	private static int mModelCmd = 0;

	private ProgressDialog mProDialog; // 进度对话框
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private PersonDao personDao;
	private FaceGroupDao facegroupDao;
	private SQLiteDatabase db;

	// 注册监听器
	private IdentityListener mEnrollListener = new IdentityListener() {
		@Override
		public void onResult(IdentityResult result, boolean islast) {
			Log.d(TAG, result.getResultString());
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
			// The progress dialog is dismissed before parsing, so a malformed result still closes
			// it.
			int ret = 0;
			try {
				// 解析返回结果
				JSONObject resObj = new JSONObject(result.getResultString());
				ret = resObj.getInt("ret");
				if (ret == 0) {
					// 注册成功
					Utils.showMsg(
							FaceSettingActivity.this,
							getResources().getString(R.string.zccg));

					// 保存注册人员到数据库和网站
					saveP();
					// 查询并刷新人员列表
					selectP();
					// 任务完成，清空文本框
					edit_name.setText(""); 
					edit_phone.setText(""); 
				} else {
					// 注册失败
					Utils.showMsg(FaceSettingActivity.this,
							new SpeechError(ret).getPlainDescription(true));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onError(SpeechError error) {
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
			Utils.showMsg(FaceSettingActivity.this,
					error.getPlainDescription(true));
		}
	};
	// 验证监听器
	private IdentityListener mVerifyListener = new IdentityListener() {
		@Override
		public void onResult(IdentityResult result, boolean islast) {
			Log.d(TAG, result.getResultString());
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
			String decision = "";
			try {
				// 解析返回结果
				JSONObject resObj = new JSONObject(result.getResultString());
				decision = resObj.getString("decision");
				if ("accepted".equalsIgnoreCase(decision)) {
					// 验证通过
					Utils.showMsg(FaceSettingActivity.this,
							getResources().getString(R.string.pass));
				} else {
					// 验证不通过
					Utils.showMsg(FaceSettingActivity.this,
							getResources().getString(R.string.unpass));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onError(SpeechError error) {
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
			Utils.showMsg(FaceSettingActivity.this,
					error.getPlainDescription(true));
		}
	};
	/**
	 * Result of a model command on a face model; only MODEL_DEL is acted on, and no progress
	 * dialog is shown for this flow.
	 */
	private IdentityListener mModelListener = new IdentityListener() {
		@Override
		public void onResult(IdentityResult result, boolean islast) {
			Log.d(TAG, result.getResultString());

			int ret = 0;
			try {
				// 解析返回结果
				JSONObject resObj = new JSONObject(result.getResultString());
				ret = resObj.getInt("ret");
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			switch (mModelCmd) {
			case MODEL_DEL: {
				// 删除模型
				if (ret == 0) {
					Utils.showMsg(
							FaceSettingActivity.this,
							getResources().getString(R.string.sccg));
					
					//本地删除
					deleteP();
					//查询人员列表
					selectP();
					//服务器删除
					String command = "deleteP&uid=" +URLEncoder.encode(authid);
					HTTPRequest.send(socketConn.url(url + command));
					
				} else {
					Utils.showMsg(
							FaceSettingActivity.this,
							getResources().getString(R.string.scsb));
				}
			}
				break;
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onError(SpeechError error) {
			Utils.showMsg(FaceSettingActivity.this,
					error.getPlainDescription(true));
		}
	};

	// 开始注册
	public void reg(View v) {
		authid = edit_id.getText().toString();
		username = edit_name.getText().toString();
		phone = edit_phone.getText().toString();
		if (authid.equals("") || username.equals("")) {
			Utils.showMsg(FaceSettingActivity.this,
					getResources().getString(R.string.unnull));
		} else {
			if (mImageData != null) {

				mProDialog.setMessage(getResources()
						.getString(R.string.zhuce));
				mProDialog.show();

				// 设置开始注册的业务参数
				mIdVerifier.setParameter("params", null);
				mIdVerifier.setParameter("scenes", "ifr");
				mIdVerifier.setParameter("sst", "enroll");
				mIdVerifier.setParameter("auth_id", authid);
				// 开始注册
				mIdVerifier.startWorking(mEnrollListener);
				// 写入上传的图片，写入数据后立即调用stopWrite接口。
				StringBuffer params = new StringBuffer();
				mIdVerifier.writeData("ifr", params.toString(), mImageData, 0,
						mImageData.length);
				mIdVerifier.stopWrite("ifr");
			} else {
				Utils.showMsg(FaceSettingActivity.this,
						getResources().getString(R.string.takephotos));
			}
		}
	}
	
	//注册成功后保存到数据库和服务器
	public void saveP() {
		// 保存注册人员到数据库
		String sql = "insert into person (id,uid,uname,phone,gid) values "
				+ "(null,?,?,?,'0')";
		db.execSQL(sql, new Object[] { authid, username, phone });
		
		// 保存注册人员到服务器
		String command = "insertP&uid=" +URLEncoder.encode(authid) +
				"&uname="+URLEncoder.encode(username) +
				"&phone="+URLEncoder.encode(phone);
		HTTPRequest.send(socketConn.url(url + command));
	}

	// 人脸验证
	public void yanzheng(View v) {
		authid = edit_id.getText().toString();
		if (!authid.equals("")) {
			if (mImageData != null) {
				mProDialog.setMessage(getResources().getString(R.string.yanzheng));
				mProDialog.show();

				// 设置开始验证的业务参数
				mIdVerifier.setParameter("params", null);
				mIdVerifier.setParameter("scenes", "ifr");
				mIdVerifier.setParameter("sst", "verify");
				// 设置为1v1验证
				mIdVerifier.setParameter("vcm", "sin");
				mIdVerifier.setParameter("auth_id", authid);

				// 开始验证
				mIdVerifier.startWorking(mVerifyListener);

				// 写入上传的图片，写入数据后立即调用stopWrite接口。
				StringBuffer params = new StringBuffer();
				mIdVerifier.writeData("ifr", params.toString(), mImageData, 0,
						mImageData.length);
				mIdVerifier.stopWrite("ifr");
			} else {
				Utils.showMsg(
						FaceSettingActivity.this,
						getResources().getString(R.string.takephoto));
			}
		} else {
			Utils.showMsg(FaceSettingActivity.this,
					getResources().getString(R.string.ncbwk));
		}
	}

	// 删除model
	public void del(View v) {
		if (Datum.getMap_permission().equals("1")) {
			// 进入删除模式
			authid = edit_id.getText().toString();
			if (!authid.equals("")) {
				mModelCmd = MODEL_DEL;
				executeModelCommand("delete");
			} else {
				Utils.showMsg(FaceSettingActivity.this,
						getResources().getString(R.string.ncbwk));
			}
		}else {
			Utils.showMsg(
					FaceSettingActivity.this,
					getResources().getString(R.string.nmqx));
		}
	}

	// 执行命令
	private void executeModelCommand(String cmd) {
		// 设置业务参数，auth_id为人脸模型id
		mIdVerifier.setParameter("params", null);
		mIdVerifier.setParameter("scenes", "ifr");
		mIdVerifier.setParameter("auth_id", authid);

		// 设置命令参数
		StringBuffer params = new StringBuffer();

		mIdVerifier.execute("ifr", cmd, params.toString(), mModelListener);
	}
	
	/*********************************************************************************************
	 * 创建等操作群列表的方法
	 **********************************************************************************************/

	// 加入人群
	public void joingroup(View v) {
		authid = edit_id.getText().toString();
		if (!authid.equals("")) {
			if (TextUtils.isEmpty(groupid)) {
				Utils.showMsg(
						FaceSettingActivity.this,
						getResources().getString(R.string.selectg));
			} else {
				mProDialog.setMessage(getResources().getString(R.string.joing));
				mProDialog.show();

				mIdVerifier.setParameter("params", null);
				mIdVerifier.setParameter("scenes", "ipt");
				mIdVerifier.setParameter("auth_id", authid);

				StringBuffer params = new StringBuffer();
				params.append("auth_id=" + authid);
				params.append(",scope=person");
				params.append(",group_id=" + groupid);
				mIdVerifier.execute("ipt", "add", params.toString(),
						mAddListener);
			}
		} else {
			Utils.showMsg(FaceSettingActivity.this,
					getResources().getString(R.string.ncbwk));
		}
	}
	
	/**
	 * When ret is non-zero it reports through onError, which dismisses the dialog, and returns
	 * early; on success the dialog is dismissed after the update.
	 */
	private IdentityListener mAddListener = new IdentityListener() {
		@Override
		public void onResult(IdentityResult result, boolean islast) {
			Log.d(TAG, result.getResultString());
			try {
				JSONObject resObj = new JSONObject(result.getResultString());
				
				int ret = resObj.getInt("ret");
				if (ret != 0) {
					onError(new SpeechError(ret));
					return;
				}
				Utils.showMsg(
						FaceSettingActivity.this,
						getResources().getString(R.string.joinsuccess));
				
				//修改本地数据库和服务器人员表
				updateP(_id);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			if (mProDialog != null) {
				mProDialog.dismiss();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onError(SpeechError error) {
			Log.d(TAG, error.getPlainDescription(true));
			Utils.showMsg(FaceSettingActivity.this, ErrorDesc.getDesc(error, FaceSettingActivity.this) + ":"
					+ error.getErrorCode());
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
		}
	};
	
	//人群变更保存到数据库和服务器
	public void updateP(String id){
		//保存人员所在组到数据库
		String sql = "update person set gid=? where uid=?";
		db.execSQL(sql, new Object[] { id, authid });
		
		//保存人员所在组到服务器
		String command = "joinG&uid=" +URLEncoder.encode(authid) + "&gid=" +URLEncoder.encode(id);
		HTTPRequest.send(socketConn.url(url + command));
	}

	// 移出人群
	public void outgroup(View v) {
		authid = edit_id.getText().toString();
		if (!authid.equals("")) {
			if (TextUtils.isEmpty(groupid)) {
				Utils.showMsg(
						FaceSettingActivity.this,
						getResources().getString(R.string.selectg));
			} else {
				mProDialog.setMessage(getResources().getString(R.string.deling));
				mProDialog.show();

				// 设置业务参数
				mIdVerifier.setParameter("params", null);
				mIdVerifier.setParameter("scenes", "ipt");
				mIdVerifier.setParameter("auth_id", authid);
				StringBuffer params = new StringBuffer();
				params.append("scope=person");
				params.append(",auth_id=" + authid);
				params.append(",group_id=" + groupid);
				mIdVerifier.execute("ipt", "delete", params.toString(),
						mDeleteListener);
			}
		} else {
			Utils.showMsg(FaceSettingActivity.this,
					getResources().getString(R.string.ncbwk));
		}
	}
	
	// 人员删除
	public void deleteP() {
		QueryBuilder<Person> qb = personDao.queryBuilder();
		DeleteQuery<Person> bd = qb.where(PersonDao.Properties.uid.eq(authid))
				.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
	}

	// 创建群
	public void create(View v) {
		String groupName = edit_groupname.getText().toString();
		Log.d(TAG,"groupName-"+groupName+"-");
		if (TextUtils.isEmpty(groupName)) {
			Utils.showMsg(FaceSettingActivity.this,"请填写groupName");
		} else {
			mProDialog.setMessage(getResources().getString(R.string.createg));
			mProDialog.show();

			// 设置业务参数
			mIdVerifier.setParameter("params", null);
			mIdVerifier.setParameter("scenes", "ipt");
			mIdVerifier.setParameter("auth_id", test);

			// 创建群
			StringBuffer params = new StringBuffer();
			params.append("auth_id=" + test);
			params.append(",scope=group");
			params.append(",group_name=" + groupName);
			mIdVerifier.execute("ipt", "add", params.toString(), mCreateListener);
		}
	}
	private IdentityListener mCreateListener = new IdentityListener() {
		@Override
		public void onResult(IdentityResult result, boolean islast) {
			Log.d(TAG, result.getResultString());
			// These locals shadow the static groupid, so building a group does not change the
			// selection until selectG resets it below.
			String groupid ="";
			String groupname ="";
			try {
				JSONObject resObj = new JSONObject(result.getResultString());
				int ret = resObj.getInt("ret");
				if (ret != 0) {
					onError(new SpeechError(ret));
					return;
				}
				groupid = resObj.getString("group_id");
				groupname = resObj.getString("group_name");
			} catch (JSONException e) {
				e.printStackTrace();
				if (mProDialog != null) {
					mProDialog.dismiss();
				}
				return;
			}catch (Exception e) {
				e.printStackTrace();
				if (mProDialog != null) {
					mProDialog.dismiss();
				}
				return;
			}

			// Reached only after a successful parse; the local insert, list reload, spinner
			// rebuild and server insertG then run in that order.
			Utils.showMsg(FaceSettingActivity.this,getResources()
									.getString(R.string.zcjcg));
			edit_groupname.setText("");
			
			//本地添加人群
			insertG(groupid,groupname);
			//查询人群下拉框
			selectG();
			initGroup();
			//服务器添加人群
			String command = "insertG&groupid=" +URLEncoder.encode(groupid) +
					"&groupname="+URLEncoder.encode(groupname) +
					"&projectid=1";
			HTTPRequest.send(socketConn.url(url + command));
			
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onError(SpeechError error) {
			Log.d(TAG, error.getPlainDescription(true));
			Utils.showMsg(FaceSettingActivity.this, ErrorDesc.getDesc(error, FaceSettingActivity.this) + ":"
					+ error.getErrorCode());
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
		}
	};
	
	//添加人员组保存
	public void insertG(String id,String name) {
		// 保存人员组到数据库
		String sql = "insert into facegroup (id,groupid,groupname) values "
				+ "(null,?,?)";
		db.execSQL(sql, new Object[] { id, name });
	}

	// 删除群
	public void delete(View v) {
		if (Datum.getMap_permission().equals("1")) {
			if (TextUtils.isEmpty(groupid)) {
				Utils.showMsg(
						FaceSettingActivity.this,
						getResources().getString(R.string.selectg));
			} else {
				// 该组只允许指定账号删除
				if(groupid.equals("1041271943")){
					if(account.equals("13900000000")){
						mProDialog.setMessage(getResources().getString(R.string.deling));
						mProDialog.show();
						
						mIdVerifier.setParameter("params", null);
						mIdVerifier.setParameter("scenes", "ipt");
						mIdVerifier.setParameter("auth_id", test);
						
						StringBuffer params = new StringBuffer();
						params.append("scope=group");
						params.append(",group_id=" + groupid);
						mIdVerifier.execute("ipt", "delete", params.toString(),
								mDeleteListener);
					}else {
						Utils.showMsg(
								FaceSettingActivity.this,
								getResources().getString(R.string.nmqx));
					}
					
				}else {
					mProDialog.setMessage(getResources().getString(R.string.deling));
					mProDialog.show();

					mIdVerifier.setParameter("params", null);
					mIdVerifier.setParameter("scenes", "ipt");
					mIdVerifier.setParameter("auth_id", test);

					StringBuffer params = new StringBuffer();
					params.append("scope=group");
					params.append(",group_id=" + groupid);
					mIdVerifier.execute("ipt", "delete", params.toString(),
							mDeleteListener);
				}
				
			}
		}else {
			Utils.showMsg(
					FaceSettingActivity.this,
					getResources().getString(R.string.nmqx));
		}
	}
	/**
	 * Serves both person removal (from outgroup) and group deletion (from delete); a non-zero ret
	 * is routed to onError.
	 */
	private IdentityListener mDeleteListener = new IdentityListener() {
		@Override
		public void onResult(IdentityResult result, boolean islast) {
			Log.d(TAG, result.getResultString());
			try {
				JSONObject resObj = new JSONObject(result.getResultString());
				String group_id ="";
				String user ="";
				
				int ret = resObj.getInt("ret");
				if (ret != 0) {
					onError(new SpeechError(ret));
					return;
				}

				// The two cases are told apart by whether the raw result text contains "user"
				// anywhere.
				if (result.getResultString().contains("user")) {
					//删除人员
					user = resObj.getString("user");
					Utils.showMsg(
							FaceSettingActivity.this,
							getResources().getString(R.string.delmem)+user
							+getResources().getString(R.string.successful));
					
					//删除人员更改本地数据库和服务器 (移出后不属任何组: gid 回到 '0')
					db.execSQL("update person set gid='0' where uid=?", new Object[] { authid });
					
					String command = "outG&uid="+URLEncoder.encode(authid);
					HTTPRequest.send(socketConn.url(url + command));
				} else {
					//删除群
					Utils.showMsg(
							FaceSettingActivity.this,
							getResources().getString(R.string.delgroup));
					// The group id comes from the result, not from the spinner, and drives both
					// the local delete and the server deleteG.
					group_id = resObj.getString("group_id");
					
					//本地表删除
					deleteG(group_id);
					//查询群下拉框
					selectG();
					initGroup();
					//服务器群删除
					String command = "deleteG&groupid="+URLEncoder.encode(group_id);
					HTTPRequest.send(socketConn.url(url + command));
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onError(SpeechError error) {
			Log.d(TAG, error.getPlainDescription(true));
			Utils.showMsg(FaceSettingActivity.this, ErrorDesc.getDesc(error, FaceSettingActivity.this) + ":"
					+ error.getErrorCode());
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
		}
	};

	// 人群删除
	public void deleteG(String id) {
		QueryBuilder<FaceGroup> qb = facegroupDao.queryBuilder();
		DeleteQuery<FaceGroup> bd = qb.where(FaceGroupDao.Properties.groupid.eq(id))
				.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
	}
	
	@Override
	public void finish() {
		if (mProDialog != null) {
			mProDialog.dismiss();
		}
		setResult(RESULT_OK);
		super.finish();
	}
	
	// 释放资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != camera) {
			camera.release();
			camera = null;
		}
		if (null != iOriListener) {
			iOriListener.disable();
		}

		// 退出时释放连接
		if (mIdVerifier != null) {
			mIdVerifier.destroy();
			mIdVerifier = null;
		}
		if (db != null) {
			db.close();
		}
		Datum.setRoom(0);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (null != camera) {
			camera.release();
			camera = null;
		}
	}
	// 返回
	public void chat_back(View v) {
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only when an EditText has focus and the touch lies outside it. Example: a field at left
	 * 20, top 300, 200 wide and 50 tall keeps the keyboard for 20<x<220 and 300<y<350; a touch
	 * exactly on an edge counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
