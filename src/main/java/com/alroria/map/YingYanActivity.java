/*
 * Shows one employee's recorded route on a Baidu map, with the employee chosen from names and
 * phones in the launching Intent and a time range chosen in picker dialogs. The chosen phone is
 * kept in name and, with startTime and endTime, sent through MainActivity.client as a
 * history-track query and a distance query. Their replies come back on trackListener, which either
 * draws the route or posts a numbered Message to handler; handler shows a toast and writes the
 * static actionBar title. When the service reports no such track, handler falls back to
 * getLocation, whose reply arrives as a broadcast to userLocListener and is drawn by addLine1
 * through the same drawHistoryTrack path. init must run before any handler message, because
 * handler writes to the actionBar that init sets.
 */
package com.alroria.map;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.trace.OnTrackListener;
import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.map.util.DateUtils;
import com.alroria.map.util.GsonService;
import com.alroria.map.util.HistoryTrackData;
import com.alroria.server.Convert;
import com.alroria.utils.AppManager;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;
import com.veltatec.MainActivity;
import com.veltatec.Manifest;
import com.veltatec.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list-navigation callback for the action-bar employee dropdown and as the touch
 * handler for the two time fields of the range dialog.
 */
public class YingYanActivity extends Activity implements
		ActionBar.OnNavigationListener, View.OnTouchListener {

	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * current dropdown position.
	 */
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	/**
	 * Static, so the map, the view and the action bar are shared by every instance of this
	 * activity and hold whatever the latest onCreate or init assigned.
	 */
	public static BaiduMap mBaiduMap;
	/**
	 * Camera move built by drawHistoryTrack and played by addMarker as a 2000 ms animation.
	 */
	private MapStatusUpdate msUpdate = null;
	public static MapView bmapView;
	private BitmapDescriptor bmStart;
	private BitmapDescriptor bmEnd;
	private userLocListener locListener;
	// 添加起点图标
	private MarkerOptions startMarker = null;
	// 添加终点图标
	private MarkerOptions endMarker = null;
	// 路线覆盖物
	public PolylineOptions polyline = null;
	public static ActionBar actionBar;
	protected OnTrackListener trackListener = null;
	private MarkerOptions markerOptions = null;
	/**
	 * The Application object cast to socketConn; it supplies the account and is passed to
	 * Utils.send as the connection.
	 */
	private socketConn appUtil;

	/**
	 * Receives codes from the track callbacks and the form check: 1 no such track, 2 no points, 4
	 * request failed, 5 distance ready, 6 distance reply not parsable, 7 empty time field, 8 query
	 * started.
	 */
	public Handler handler;

	private int year = 2016;
	private int month = 10;
	private int day = 8;
	/**
	 * Query range bounds in seconds; 0 means unset, and the next query then fills in the last 24
	 * hours.
	 */
	private int startTime = 0;
	private int endTime = 0;
	/**
	 * Phone of the selected employee, sent both as the track entity name and as xiashu_id in
	 * getLocation.
	 */
	public String name = "";

	/**
	 * Stays -1 until the dropdown first reports a position above 0, so a selection of position 0
	 * before that starts no query.
	 */
	private int status = -1;
	/**
	 * Distance text set by onQueryDistanceCallback and shown by handler case 5.
	 */
	public String mile = "";
	private String TAG = "TrackDemo";
	private String[] userName;// 员工姓名
	private String[] userPhone;// 员工手机号

	Spinner spinner_name;

	/**
	 * lat1 and lng1 hold coordinates as received; lat and lng hold the values placed on the map
	 * after any conversion.
	 */
	private double lat1[], lng1[], lat[], lng[];// 坐标点
	private String type;
	private String[] time;// 时间
	/**
	 * Set by userLocListener and read by addLine1 as flat groups of four values.
	 */
	private JSONArray userLoc_ja;
	private String account = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingyan_map);

		// permitAll stops StrictMode from flagging disk or network work done on the main thread by
		// this activity.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		appUtil = (socketConn) getApplication();
		account = appUtil.getAccount();

		try {
			// The listener must exist before the queries at the end of onCreate hand it to the
			// client.
			initOnTrackListener();
			// Only acts when the overlay fields are set; on a new instance they are null, so
			// nothing is drawn before mBaiduMap is assigned.
			addMarker();
			bmapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = bmapView.getMap();
			mBaiduMap.setOnMapClickListener(null);
			View zoomView = null;
			// Scans the map view's children for the built-in zoom buttons and hides the first one
			// found.
			int count = bmapView.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = bmapView.getChildAt(i);
				if (child instanceof ZoomControls) {
					zoomView = child;
					break;
				}
			}
			if (zoomView != null) {
				zoomView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Paired with setRoom(0) in onDestroy.
		Datum.setRoom(5);

		ExitApplication.getInstance().addActivity(this);

		// Fills userName and userPhone and runs init, which sets the actionBar and name that the
		// handler and the first queries depend on.
		getEmployee();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// No such track: the title shows zero distance and a live location request is sent
				// instead, which is later drawn by userLocListener.
				case 1:
					Utils.showMsg(YingYanActivity.this,
							YingYanActivity.this.getResources().getString(
									R.string.wu));
					YingYanActivity.actionBar.setTitle(YingYanActivity.this
							.getResources().getString(R.string.lc)
							+ " 0"
							+ YingYanActivity.this.getResources().getString(
									R.string.mi));

					getLocation();
					break;
				case 2:
					Utils.showMsg(YingYanActivity.this,
							YingYanActivity.this.getResources().getString(
									R.string.nothing));
					YingYanActivity.actionBar.setTitle(YingYanActivity.this
							.getResources().getString(R.string.lc)
							+ " 0"
							+ YingYanActivity.this.getResources().getString(
									R.string.mi));
					break;
				// Posted by onRequestFailedCallback.
				case 4:
					Utils.showMsg(
							YingYanActivity.this,
							"track "
									+ YingYanActivity.this.getResources()
											.getString(R.string.track_fail));
					break;
				// mile is assigned before this code is posted, so the toast and the title show the
				// new distance.
				case 5:
					Utils.showMsg(YingYanActivity.this,
							YingYanActivity.this.getResources().getString(
									R.string.lc)
									+ " "
									+ YingYanActivity.this.mile
									+ " "
									+ YingYanActivity.this.getResources()
											.getString(R.string.mi));
					YingYanActivity.actionBar.setTitle(YingYanActivity.this
							.getResources().getString(R.string.lc)
							+ " "
							+ YingYanActivity.this.mile
							+ YingYanActivity.this.getResources().getString(
									R.string.mi));
					break;
				case 6:
					Utils.showMsg(
							YingYanActivity.this,
							"queryDistance "
									+ YingYanActivity.this.getResources()
											.getString(R.string.track_fail));
					break;
				case 7:
					Utils.showMsg(YingYanActivity.this.getApplicationContext(),
							YingYanActivity.this.getResources().getString(
									R.string.sjd));
					break;
				case 8:
					Utils.showMsg(YingYanActivity.this.getApplicationContext(),
							YingYanActivity.this.getResources().getString(
									R.string.waiting));
					break;
				}
			}

		};

		AppManager.getAppManager();
		AppManager.addActivity(this);

		try {
			IntentFilter intentFilter1 = new IntentFilter(
					"com.zhyg.client.getLocation");
			// Registered with the C2D_MESSAGE permission, so only senders holding it can deliver
			// the location broadcast; locListener is kept so onDestroy can unregister it.
			registerReceiver(
					locListener = new YingYanActivity.userLocListener(),
					intentFilter1, Manifest.permission.C2D_MESSAGE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 查询的回复经 handler 显示, 故在其建立之后查询
		/* 获取历史轨迹 */
		queryHistoryTrack(1,
				"need_denoise=1,need_vacuate=1,need_mapmatch=1");
		// Both queries read name, startTime and endTime as set so far; with no range chosen yet
		// they cover the last 24 hours.
		queryDistance(1, null);

	}

	/**
	 * 查询里程
	 */
	private void queryDistance(int is_processed, String process_option) {
		try {
			String entityName = this.name;
			int isProcessed = is_processed;
			String processOption = process_option;
			String supplementMode = "driving";
			// Example: at a clock reading of 100000 s the default range runs from 13600 to 100000.
			if (this.startTime == 0) {
				this.startTime = (int) ((System.currentTimeMillis() / 1000) - 86400L);
			}
			try {
				if (this.endTime == 0) {
					this.endTime = (int) (System.currentTimeMillis() / 1000L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e(this.TAG, "entityName-" + entityName + "-");
			Log.e(this.TAG, "startTime-" + this.startTime + "-");
			Log.e(this.TAG, "endTime-" + this.endTime + "-");
			// The reply reaches trackListener.onQueryDistanceCallback, or onRequestFailedCallback
			// on failure.
			MainActivity.client.queryDistance(MainActivity.serviceId,
					entityName, isProcessed, processOption, supplementMode,
					this.startTime, this.endTime, this.trackListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示历史轨迹
	 */
	private void showHistoryTrack(String historyTrack) {
		try {
			HistoryTrackData historyTrackData = null;
			// The message field is checked before parsing points; the track-not-found text posts
			// code 1 so the handler falls back to a live location request.
			if (new JSONObject(historyTrack).get("message").toString()
					.equals("指定track不存在")) {
				Message msg = new Message();
				msg.what = 1;
				this.handler.sendMessage(msg);
			} else {
				// Gson 解析
				historyTrackData = GsonService.parseJson(historyTrack,
						HistoryTrackData.class);

				// A fresh list is filled so drawHistoryTrack may append to it; a null parse result
				// or a status other than 0 draws nothing and posts no message.
				List<LatLng> latLngList = new ArrayList();

				if ((historyTrackData != null)
						&& (historyTrackData.getStatus() == 0)) {
					if (historyTrackData.getListPoints() != null)
						latLngList.addAll(historyTrackData.getListPoints());
					drawHistoryTrack(latLngList, historyTrackData.distance);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绘制历史轨迹
	 * 
	 * @param points
	 */
	private void drawHistoryTrack(List<LatLng> points, double distance) {
		try {
			// 绘制新覆盖物前，清空之前的覆盖物、路线
			mBaiduMap.clear();

			// A single fix is doubled so the list holds two entries and takes the drawing branch,
			// giving a zero-length route at that spot.
			if (points.size() == 1)
				points.add(points.get(0));
			if ((points == null) || (points.size() == 0)) {
				Message msg = new Message();
				msg.what = 2;
				this.handler.sendMessage(msg);
				resetMarker();
			} else if (points.size() > 1) {
				LatLng llC = points.get(0);
				LatLng llD = points.get(points.size() - 1);
				LatLngBounds bounds = new LatLngBounds.Builder().include(llC)
						.include(llD).build();
				// Camera centred on the first point at zoom 16; the move plays when addMarker runs
				// below.
				MapStatus mMapStatus = new MapStatus.Builder().target(llC)
						.zoom(16.0f).build();

				msUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);

				bmStart = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
				bmEnd = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
				// 添加起点图标
				startMarker = new MarkerOptions()
						.position(points.get(points.size() - 1)).icon(bmStart)
						.zIndex(9).draggable(true);
				// 添加终点图标
				endMarker = new MarkerOptions().position(points.get(0))
						.icon(bmEnd).zIndex(9).draggable(true);
				// 添加路线（轨迹）
				polyline = new PolylineOptions().width(5).color(Color.RED)
						.points(points);

				markerOptions = new MarkerOptions();
				markerOptions.anchor(0.5f, 0.5f);
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_markc));
				markerOptions.position(points.get(points.size() - 1));
				// 重新添加Marker显示到地图上
				addMarker();
				Message msg = new Message();
				msg.what = 3;
				this.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重置Marker
	 */
	private void resetMarker() {
		// With these cleared, a later addMarker adds no route or markers.
		startMarker = null;
		endMarker = null;
		polyline = null;
	}

	/**
	 * 实例化轨迹服务监听器
	 */
	private void initOnTrackListener() {
		// Each callback only posts to handler or calls showHistoryTrack, so handler codes are how
		// the results reach the screen.
		trackListener = new OnTrackListener() {

			/**
			 * 请求失败回调接口
			 * 
			 * @param arg0
			 */
			public void onRequestFailedCallback(String arg0) {
				Message msg = new Message();
				msg.what = 4;
				YingYanActivity.this.handler.sendMessage(msg);
			}

			/**
			 * 查询历史轨迹回调接口
			 * 
			 * @param arg0
			 */
			public void onQueryHistoryTrackCallback(String arg0) {
				super.onQueryHistoryTrackCallback(arg0);
				// The raw JSON reply goes to showHistoryTrack, which decides between drawing and
				// the no-track fallback.
				showHistoryTrack(arg0);
			}

			public void onQueryDistanceCallback(String arg0) {
				try {
					JSONObject dataJson = new JSONObject(arg0);

					// Only a reply with status 0 updates mile; any other status is dropped with no
					// message.
					if ((dataJson != null) && (dataJson.has("status"))
							&& (dataJson.getInt("status") == 0)) {
						double distance = dataJson.getDouble("distance");
						DecimalFormat df = new DecimalFormat("#.0");

						// Divides by 100, rounds, then divides by 10, giving a thousandth of the
						// raw value with one decimal. Example: 12345 becomes 123.45, rounds to
						// 123, then 12.3, formatted "12.3". An input of 40 becomes 0.4, rounds to
						// 0, then 0.0, which "#.0" prints as ".0", hence the replacement below.
						String m = df.format((Math.round(distance / 100.0D) / 10.0D));
						if (m.equals(".0"))
							m = "0.0";
						YingYanActivity.this.mile = m;
						Message msg = new Message();
						msg.what = 5;
						YingYanActivity.this.handler.sendMessage(msg);
						Log.e(YingYanActivity.this.TAG, "里程 -" + m + "-");
					}
				} catch (JSONException e) {
					// A malformed reply or a missing distance field posts code 6.
					Message msg = new Message();
					msg.what = 6;
					YingYanActivity.this.handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * 轨迹属性回调接口
			 * 
			 * @return
			 */
			public Map<String, String> onTrackAttrCallback() {
				// Returning null supplies no extra track attributes.
				System.out.println("onTrackAttrCallback");
				return null;
			}
		};
	}

	/**
	 * The range dialog from selectTime; queding cancels it after a successful submit.
	 */
	Dialog dialog;

	/**
	 * 选择日期
	 */
	public void selectTime() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The spinner lists userName in its current order; the time fields open picker dialogs
			// through onTouch rather than being typed into.
			View view = View.inflate(this, R.layout.yingyan_date_select, null);
			etStartTime = (EditText) view.findViewById(R.id.starttime);
			etEndTime = (EditText) view.findViewById(R.id.endtime);
			spinner_name = (Spinner) view.findViewById(R.id.spinner_name);
			builder.setView(view);
			ArrayAdapter gadapter = new ArrayAdapter(this,
					R.drawable.simple_spinner_item, userName);
			gadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_name.setAdapter(gadapter);
			spinner_name.setOnItemSelectedListener(new SpinnerSelectedListener());
			etStartTime.setOnTouchListener(this);
			etEndTime.setOnTouchListener(this);
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确定
	 * 
	 * @param v
	 */
	public void queding(View v) {
		try {

			// 先查空再解析: 空时间解析失败会跳过提示 7
			if (etStartTime.getText().toString().equals("") || etEndTime.getText().toString().equals("")) {
				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);
			} else {
				// Each field gets ":00" appended for seconds and the text from
				// DateUtils.getTimeToStamp1 is parsed as an int; a non-numeric result throws
				// NumberFormatException, caught below, so no query starts and the dialog stays
				// open.
				this.startTime = Integer.parseInt(DateUtils.getTimeToStamp1(etStartTime.getText()
						.toString() + ":00"));
				this.endTime = Integer.parseInt(DateUtils.getTimeToStamp1(etEndTime.getText()
						.toString() + ":00"));
				Message msg = new Message();
				msg.what = 8;
				handler.sendMessage(msg);
				queryHistoryTrack(1,
						"need_denoise=1,need_vacuate=1,need_mapmatch=1");
				queryDistance(1, null);
				dialog.cancel();
				
				// init rebuilds the dropdown from userName, whose entry 0 is the spinner's choice
				// after the swap in SpinnerSelectedListener, and sets name back to userPhone[0].
				init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reassigned on every selectTime call to the fields of the newest dialog; onTouch and queding
	 * read them.
	 */
	EditText etStartTime;
	EditText etEndTime;

	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN opens a picker; other actions do nothing but are still consumed by the
		// true returned below.
		int what = event.getAction();
		try {
			switch (what) {
			case MotionEvent.ACTION_DOWN: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = View.inflate(this, R.layout.date_select, null);
				final DatePicker datePicker = (DatePicker) view
						.findViewById(R.id.date_picker);
				final TimePicker timePicker = (TimePicker) view
						.findViewById(R.id.time_picker);
				builder.setView(view);

				// Both pickers start at the current date and time.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());

				datePicker.init(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH), null);

				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(Integer.valueOf(cal
						.get(Calendar.HOUR_OF_DAY)));
				timePicker.setCurrentMinute(Integer.valueOf(cal
						.get(Calendar.MINUTE)));

				if (v.getId() == R.id.starttime) {
					int inType = etStartTime.getInputType(); // backup the
																// input type
					etStartTime.setInputType(InputType.TYPE_NULL); // disable
																	// soft
																	// input
					etStartTime.onTouchEvent(event); // call native handler
					etStartTime.setInputType(inType); // restore input type
					// Places the cursor at the end of the existing text.
					etStartTime.setSelection(etStartTime.getText().length());

					builder.setTitle(getResources().getString(R.string.start_time));
					builder.setPositiveButton(getResources().getString(R.string.qd),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									datePicker.clearFocus();
									timePicker.clearFocus();

									StringBuffer sb = new StringBuffer();

									// Date is zero-padded, then two spaces, then hour and minute
									// without padding: month 3, day 7, 9:05 gives "-03-07  9:5",
									// to which queding appends ":00".
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									sb.append("  ");
									sb.append(timePicker.getCurrentHour())
											.append(":")
											.append(timePicker
													.getCurrentMinute());
									etStartTime.setText(sb);
									// Moves the user straight on to the end field once the start
									// is confirmed.
									etEndTime.requestFocus();
									dialog.cancel();
								}
							});
				} else if (v.getId() == R.id.endtime) {
					int inType = etEndTime.getInputType(); // backup the input
															// type
					etEndTime.setInputType(InputType.TYPE_NULL); // disable soft
																	// input
					etEndTime.onTouchEvent(event); // call native handler
					etEndTime.setInputType(inType); // restore input type
					etEndTime.setSelection(etEndTime.getText().length());

					builder.setTitle(getResources().getString(R.string.end_time));
					builder.setPositiveButton(getResources().getString(R.string.qd),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									datePicker.clearFocus();
									timePicker.clearFocus();

									StringBuffer sb = new StringBuffer();

									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									sb.append("  ");
									sb.append(timePicker.getCurrentHour())
											.append(":")
											.append(timePicker
													.getCurrentMinute());
									etEndTime.setText(sb);
									dialog.cancel();
								}
							});
				}

				// This local dialog hides the field of the same name, so queding's cancel still
				// closes the range dialog, not this picker.
				Dialog dialog = builder.create();
				dialog.show();
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returning true consumes every touch on these fields, so they never get their default
		// handling beyond the forwarded down event.
		return true; // indicate event was handled
	}

	/**
	 * Records the employee chosen in the range dialog's spinner.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// Swaps the chosen entry into index 0 of both arrays, so init, which reads index
				// 0, keeps it as the current employee and lists it first. Example: choosing
				// position 2 of [A, B, C] leaves [C, B, A].
				name = userPhone[position];
				String n = userName[0];
				userName[0] = userName[position];
				userName[position] = n;
				String i = userPhone[0];
				userPhone[0] = userPhone[position];
				userPhone[position] = i;
				
				// Clearing the range makes the next query default to the last 24 hours unless
				// queding sets new bounds first.
				startTime = 0;
				endTime = 0;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	private void getEmployee() {
		try {
			Intent intent = getIntent();
			String str = intent.getStringExtra("user");
			// Arrays passed directly in the Intent are used unless a "user" JSON extra is present,
			// which replaces them.
			userName = intent.getStringArrayExtra("userName");
			userPhone = intent.getStringArrayExtra("userPhone");

			if (str != null && !"".equals(str)) {
				try {
					JSONObject ja = new JSONObject(str);
					JSONArray userInfo_ja = ja.getJSONArray("users");

					// The users array is flat, five values per employee, name first and phone
					// second; ten entries give two employees, read from indices 0, 1 and 5, 6.
					userName = new String[userInfo_ja.length() / 5];
					userPhone = new String[userInfo_ja.length() / 5];
					int j = 0;

					for (int i = 0; i < userInfo_ja.length(); i += 5) {
						userName[j] = userInfo_ja.getString(i);
						userPhone[j] = userInfo_ja.getString(i + 1);
						j++;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// init runs even when parsing fails, using whatever arrays the Intent supplied.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void init() {
		try {
			actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mile);
			actionBar.setDisplayShowHomeEnabled(false);

			// Set up the action bar to show a dropdown list.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

			// Set up the dropdown list navigation in the action bar.
			actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(
					actionBar.getThemedContext(),
					android.R.layout.simple_list_item_1,
					android.R.id.text1, userName), this);

			// The first entry becomes the queried employee; a position-0 report from the dropdown
			// is ignored while status is still -1.
			name = userPhone[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取员工的位置信息
	 */
	public void getLocation() {
		// Hand-built JSON command with Datum.getEnd appended after the closing brace; the reply is
		// expected as a broadcast handled by userLocListener.
		String sendMsgs = "{\"cmd\":\"getLocation\",\"xiashu_id\":\"" + name
				+ "\",\"request_id\":\"" + account + "\",\"permission\":\""
				+ Datum.getMap_permission() + "\",\"companyid\":\""
				+ Datum.getRootid() + "\"}" + Datum.getEnd();
		try {
			// Any exception from the send is shown as a toast with the fwqljsb text.
			Utils.send(appUtil, sendMsgs);
		} catch (Exception ek) {
			Utils.showMsg(getApplicationContext(), getResources().getString(
					R.string.fwqljsb));
		}
	}

	public void addLine1() {
		try {
			// 每4个元素为一组：坐标类型、纬度、经度、时间戳
			int size = userLoc_ja.length() / 4;
			lat1 = new double[size];
			lng1 = new double[size];
			lat = new double[size];
			lng = new double[size];
			time = new String[size];
			for (int i = 0; i < userLoc_ja.length(); i++) {
				if (i % 4 == 0) {
					try {
						type = userLoc_ja.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				else if (i % 4 == 1) {
					try {
						lat1[i / 4] = userLoc_ja.getDouble(i);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				else if (i % 4 == 2) {
					try {
						lng1[i / 4] = userLoc_ja.getDouble(i);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				else if (i % 4 == 3) {
					try {
						time[i / 4] = TDate.TimeStamp2Date(userLoc_ja
								.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A point is resolved once both of its coordinates are read, using that group's
				// type: a leading "b" keeps the values, "g" converts them, any other letter leaves
				// the point at 0, 0.
				if (i % 4 == 2) {

					if (type.subSequence(0, 1).equals("b")) {
						lat[i / 4] = lat1[i / 4];
						lng[i / 4] = lng1[i / 4];
					}

					else if (type.subSequence(0, 1).equals("g")) {
						// 转化百度坐标系
						Convert.CChange(Double.toString(lng1[i / 4]),
								Double.toString(lat1[i / 4]), "2", "4");

						// The converted point is read back from Datum's location fields after
						// CChange, which is given longitude before latitude.
						lat[i / 4] = Datum.getLocation_lat();
						lng[i / 4] = Datum.getLocation_lng();
					}
				}
			}

			List<LatLng> latLngList = new ArrayList();
			for (int i = 0; i < lat.length; i++) {
				LatLng llDot = new LatLng(lat[i], lng[i]);
				latLngList.add(llDot);
			}

			// Drawn through the same path as history tracks, so the map is cleared and the markers
			// replaced.
			drawHistoryTrack(latLngList, 0.0D);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dateSelect() {
		selectTime();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore the previously serialized current dropdown position.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			// Restores the dropdown index stored by onSaveInstanceState.
			getActionBar().setSelectedNavigationItem(
					savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Serialize the current dropdown position.
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar()
				.getSelectedNavigationIndex());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		/*
		 * when press the action bar back,you can finish the activity and go the
		 * parent activity
		 */
		case android.R.id.home:
			// finish is requested before the superclass handles the item.
			finish();
			result = super.onOptionsItemSelected(item);
			break;
		case R.id.date_select:
			// With no break, execution falls into default after the dialog opens, so the result
			// comes from the superclass as for any other item.
			dateSelect();
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// A position above 0 arms status for good; from then on every selection, position 0
		// included, queries again.
		if (position > 0)
			status = 1;
		if (this.status > 0) {
			// The current startTime and endTime are kept; only the employee changes.
			this.name = this.userPhone[position];
			queryHistoryTrack(1,
					"need_denoise=1,need_vacuate=1,need_mapmatch=1");
			queryDistance(1, null);
		}
		return true;
	}

	class userLocListener extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// A "result" of 1 carries points in "loc", and an empty array draws nothing; any other
			// result shows mapErro_1, and a missing or non-JSON extra ends in the catch blocks.
			String userLoc = intent.getStringExtra("getLocation");
			JSONObject userLoc_jo;
			try {
				userLoc_jo = new JSONObject(userLoc);
				if (userLoc_jo.getInt("result") == 1) {
					userLoc_ja = userLoc_jo.getJSONArray("loc");
					if (userLoc_ja.length() != 0)
						addLine1();
				} else {
					Utils.showMsg(getApplicationContext(), getResources()
							.getString(R.string.mapErro_1));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locListener is null only if registration in onCreate failed.
		if (locListener != null) {
			unregisterReceiver(locListener);
		}
		bmapView.onDestroy();
		// Undoes the setRoom(5) from onCreate.
		Datum.setRoom(0);
		finish();
		AppManager.finishActivity(this);
		Log.e(TAG, "-----onDestroy-----");
	}
	
	private void queryHistoryTrack(int is_processed, String process_option) {
		try {
			
			String entityName = this.name;
			// simpleReturn 0 with one page of up to 1000 points; further pages are not requested.
			int simpleReturn = 0;
			int isProcessed = is_processed;
			String processOption = process_option;
			
			if (this.startTime == 0) {
				this.startTime = (int) ((System.currentTimeMillis() / 1000) - 86400L);
			}
			try {
				if (this.endTime == 0) {
					this.endTime = (int) (System.currentTimeMillis() / 1000L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			int pageSize = 1000;
			int pageIndex = 1;
			MainActivity.client.queryHistoryTrack(MainActivity.serviceId,
					entityName, simpleReturn, isProcessed, processOption,
					startTime, endTime, pageSize, pageIndex, trackListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 添加覆盖物
	 */
	protected void addMarker() {
		// Plays the camera move built by drawHistoryTrack over 2000 ms, then adds each overlay
		// that is set.
		if (msUpdate != null) {
			mBaiduMap.animateMapStatus(msUpdate, 2000);
		}

		if (startMarker != null) {
			mBaiduMap.addOverlay(startMarker);
		}

		if (endMarker != null) {
			mBaiduMap.addOverlay(endMarker);
		}
		if (polyline != null) {
			mBaiduMap.addOverlay(polyline);
		}
	}
}
