/*
 * Shows employee positions on a Google map, either as one marker per employee from a "user" extra
 * or as a timed track from a "select" extra, and can ask for a fresh track over the application's
 * socketConn. getEmployee parses the launching Intent into the parallel lat, lng, userName and
 * userPhone arrays and fills the action bar dropdown. The map arrives asynchronously in
 * onMapReady, which draws markers with setUpMap and, in track mode, the track with addLine.
 * Choosing a dropdown entry sends a getLocation request, and the userLocListener receiver clears
 * and redraws the track when the reply is broadcast. The index field stays -1 in marker mode and
 * decides which drawing path runs.
 */
package com.alroria.map;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.server.Convert;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;
import com.veltatec.Manifest;
import com.veltatec.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapActivity extends FragmentActivity  implements
		ActionBar.OnNavigationListener,OnMapReadyCallback {
	/**
	 * Restore selected Navigation Item
	 */
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	/**
	 * Stays -1 until a dropdown position above 0 is chosen; after that it is 1, and every later
	 * selection, including position 0, sends a request.
	 */
	private int status = -1;
	/**
	 * Google Map
	 */
	private GoogleMap mMap;
	/**
	 * Parallel arrays indexed by employee or track point; lat and lng hold the coordinates
	 * actually drawn, after any conversion.
	 */
	private String[] userName;
	private String[] userPhone;
	private double[] lat;
	private double[] lng;
	/*选中用户名坐标*/
	private double[] lat1;
	/**
	 * lat1 and lng1 keep the raw coordinates read from the loc array before they are copied or
	 * converted into lat and lng.
	 */
	private double[] lng1;
	/**
	 * Formatted timestamps, one per track point, used as marker titles.
	 */
	private String[] time;
	/**
	 * Flat loc array in groups of four entries: type, latitude, longitude, timestamp. Each
	 * broadcast reply replaces it.
	 */
	private JSONArray userLoc_ja;
	private socketConn appUtil;
	/**
	 * -1 means marker mode from the user extra; the select path sets it from the index extra
	 * (default 0), which also makes onMapReady draw the track.
	 */
	private int index = -1;
	String account;
	private String type;
	int i=0;
	private userLocListener locListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map);
		try {
			// permitAll lifts the StrictMode thread checks, so blocking calls made on the main
			// thread are not flagged.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);

			}
			// The Application object is the socketConn; it supplies the account and is the channel
			// Utils.send writes to.
			appUtil = (socketConn) getApplication();
			account = appUtil.getAccount();
			// getEmployee runs before setUpMapIfNeeded, so the arrays exist by the time onMapReady
			// draws them.
			getEmployee();
			setUpMapIfNeeded();
			// Datum's room is 5 while this activity lives; onDestroy sets it back to 0.
			Datum.setRoom(5);
			ExitApplication.getInstance().addActivity(this);
			IntentFilter filter = new IntentFilter("com.zhyg.client.getLocation");
			// Only senders holding the C2D_MESSAGE permission can deliver this broadcast to the
			// receiver.
			registerReceiver(locListener = new userLocListener(), filter, Manifest.permission.C2D_MESSAGE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		i++;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// locListener is null only if onCreate failed before reaching the registration, and
		// unregistering an unregistered receiver would throw.
		if (locListener != null) {
			unregisterReceiver(locListener);
		}
		i++;
		this.finish();
		Datum.setRoom(0);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        i++;
    }
    @Override
    protected void onStop() {
        super.onStop();
        i++;
    }
    @Override
    protected void onPause() {
        super.onPause();
        i++;
    }
	/**
	 * 设置地图
	 */
	private void setUpMapIfNeeded() {
		try {
			// Only the first call requests the map. mMap is assigned later in onMapReady, so the
			// check below normally still sees null and drawing happens in that callback.
			if (mMap == null) {
				SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
				if (mMap != null) {
		            // The Map is verified. It is now safe to manipulate the map.
		            setUpMap();
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得员工信息
	 */
	public void getEmployee() {
		try {
			Intent intent = getIntent();
			String str = intent.getStringExtra("user");
			userName = intent.getStringArrayExtra("userName");
			userPhone = intent.getStringArrayExtra("userPhone");
			// A missing or empty user extra selects track mode, which reads the select extra
			// instead.
			if (str == null || "".equals(str)) {
				Datum.setS_d_l(1);
				str = intent.getStringExtra("select");
				try {
					JSONObject userLoc_jo = new JSONObject(str);
					if (userLoc_jo.getInt("result") == 1) {
						userLoc_ja = userLoc_jo.getJSONArray("loc");
						index = intent.getIntExtra("index", 0);
						// n counts points; for example, 12 entries give n = 3. Only point 0 is
						// filled here.
						int n = userLoc_ja.length() / 4;
						lat1 = new double[n];
						lng1 = new double[n];
						lat = new double[n];
						lng = new double[n];
						type=userLoc_ja.getString(0);
						lat1[0] = userLoc_ja.getDouble(1);
						lng1[0] = userLoc_ja.getDouble(2);
						// Only the first character of the type decides. A "b" point is kept as
						// read, and a "g" point goes through Convert.CChange, whose result is read
						// back from Datum.
						if(type.subSequence(0, 1).equals("b")){
							lat[0] = lat1[0];
							lng[0] = lng1[0];
							
						}else if(type.subSequence(0, 1).equals("g")){
							Convert.CChange(Double.toString(lng1[0]),Double.toString(lat1[0]), "2", "4");
							lat[0] = Datum.getLocation_lat();
							lng[0] = Datum.getLocation_lng();
						}
						setUpMapIfNeeded();
						// addLine rebuilds all the coordinate arrays from the whole loc array, so
						// the values set above are replaced when it runs.
						addLine();
					} else {
						Utils.showMsg(getApplicationContext(),
								getResources().getString(R.string.mapErro_1));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject data_jo = new JSONObject(str);
					JSONArray userInfo_ja = data_jo.getJSONArray("users");
					// users holds groups of five (name, phone, type, latitude, longitude), so 10
					// entries give n = 2 employees; these arrays replace the ones taken from the
					// extras.
					int n = userInfo_ja.length() / 5;
					userName = new String[n];
					userPhone = new String[n];
					lat = new double[n];
					lng = new double[n];
					int j = 0;
					for (int i = 0; i < userInfo_ja.length(); i += 5) {
						userName[j] = userInfo_ja.getString(i);
						userPhone[j] = userInfo_ja.getString(i + 1);
						type = userInfo_ja.getString(i+2);
						// A "b" point is converted with Convert_BD09_To_GCJ02 and its result read
						// from Datum, and a "g" point is used as is. Any other type leaves the
						// slot at 0.0.
						if(type.subSequence(0, 1).equals("b")){
							Convert.Convert_BD09_To_GCJ02(
									userInfo_ja.getDouble(i+3), userInfo_ja.getDouble(i+4));
							lat[j] = Datum.getLocation_lat();
							lng[j] = Datum.getLocation_lng();
						}else if(type.subSequence(0, 1).equals("g")){
							lat[j] = userInfo_ja.getDouble(i+3);
							lng[j] = userInfo_ja.getDouble(i+4);
						}
						j++;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			// The dropdown lists userName, so its positions match the userPhone indices that
			// onNavigationItemSelected sends.
			actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(
					actionBar.getThemedContext(),
					android.R.layout.simple_list_item_1, android.R.id.text1,
					userName),GoogleMapActivity.this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap){
		// 地图就绪后才能绘制: 员工标记, 以及按日期选来的轨迹 (此前 addLine 时地图尚不存在)
		if (mMap == null) {
			mMap=googleMap;
			setUpMap();
			if (index != -1) {
				addLine();
			}
		}
	}
	
	
	private void setUpMap() {
		try {
			// Marker mode adds one marker per employee. Each animateCamera call retargets the
			// camera, so the view settles on the last employee.
			if (index == -1) {
				for (int i = 0; i < lat.length; i++) {
					// 添加用户名标记
					mMap.addMarker(new MarkerOptions()
							.position(new LatLng(lat[i], lng[i]))
							.title(userName[i]));
					// 设置视图点
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(lat[i], lng[i])).zoom(16)
							.bearing(0).tilt(20).build();
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				}
			} else {
				// 添加用户名标记
				mMap.addMarker(new MarkerOptions()
						.position(new LatLng(lat[0], lng[0]))
						.title(userName[0]));
				// 设置视图点
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(lat[0], lng[0])).zoom(16)
						.bearing(0).tilt(20).build();
				mMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*
	 * 添加轨迹线
	 */
	public void addLine() {
		try {
			int n = userLoc_ja.length() / 4;
			lat1 = new double[n];
			lng1 = new double[n];
			lat = new double[n];
			lng = new double[n];
			time = new String[n];
			// j, k and m count how many latitudes, longitudes and timestamps have been stored so
			// far.
			int j = 0;
			int k = 0;
			int m = 0;
			for (int i = 0; i < userLoc_ja.length(); i++) {
				if (i % 4 == 0) {
					try {
						type=userLoc_ja.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (i % 4 == 1) {
					try {
						lat1[j] = userLoc_ja.getDouble(i);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					j++;
				}else if (i % 4 == 2) {
					try {
						lng1[k] = userLoc_ja.getDouble(i);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					k++;
				} else if (i % 4 == 3) {
					try {
						time[m] = TDate.TimeStamp2Date(userLoc_ja.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					m++;
				}
				// After a group's longitude is read, j and k both equal the group number plus one.
				// For example, at i = 6 both are 2, so point 1 is converted using the type read at
				// i = 4.
				if(i % 4 == 2){
					if(type.subSequence(0, 1).equals("b")){
						Convert.Convert_BD09_To_GCJ02(
								lat1[j-1], lng1[k-1]);
						lat[j-1] = Datum.getLocation_lat();
						lng[k-1] = Datum.getLocation_lng();
					}else if(type.subSequence(0, 1).equals("g")){
						lat[j-1] = lat1[j-1];
						lng[k-1] = lng1[k-1];
					}
				}
			}
			// The first point gets the hong icon with snippet n, the last gets qing with snippet
			// 1, and the rest get dot with n - i. For n = 3 the snippets are 3, 2, 1; with one
			// point only the first branch runs.
			for (int i = 0; i < lat.length; i++) {
				if (i == 0) {
					mMap.addMarker(new MarkerOptions()
							.position(new LatLng(lat[i], lng[i]))
							.title(time[i]).snippet(lat.length + "")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.hong)));
				} else if (i + 1 == lat.length) {
					mMap.addMarker(new MarkerOptions()
							.position(new LatLng(lat[i], lng[i]))
							.title(time[i])
							.snippet("1")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.qing)));
				} else {
					mMap.addMarker(new MarkerOptions()
							.position(new LatLng(lat[i], lng[i]))
							.title(time[i])
							.snippet((lat.length - i) + "")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.dot)));
				}
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(lat[i], lng[i])).zoom(16).bearing(0)
						.tilt(20).build();
				mMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));

			}
			// The polyline joins the points in the order they appear in the loc array.
			PolylineOptions rectOptions = new PolylineOptions();
			for (int i = 0; i < lat.length; i++) {
				rectOptions.add(new LatLng(lat[i], lng[i]));
			}
			mMap.addPolyline(rectOptions.color(getResources().getColor(
					R.color.blue)).width(5));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择日期
	 */
	public void dateSelect() {
		try {
			Intent intent = new Intent();
			intent.setClass(GoogleMapActivity.this, DateSelectActivity.class);
			// The full name and phone arrays are passed so that DateSelectActivity works with the
			// same employees.
			intent.putExtra("name", userName);
			intent.putExtra("ids", userPhone);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除地图
	 */
	public void cleanMap() {
		// Removes every marker and the polyline, so a new track replaces the old one instead of
		// overlapping it.
		mMap.clear();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore the previously selected dropdown position.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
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
		switch (item.getItemId()) {
		case R.id.date_select:
			dateSelect();
			return super.onOptionsItemSelected(item);
		// Home finishes the activity and then falls through to the default return.
		case android.R.id.home:
			this.finish();
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		try {
			// The dropdown reports position 0 when it is first filled; until a later position is
			// picked, that selection sends nothing.
			if (position > 0) {
				status = 1;
			}
			if (status > 0) {
				String sendMsg;
				try {
					// The request is built by concatenation. The phone at the chosen position
					// identifies the employee, and Datum supplies the permission, the root id and
					// the terminator appended after the JSON.
					sendMsg = "{\"cmd\":\"" + "getLocation"+ "\",\"xiashu_id\":\""
							+ userPhone[position] + "\",\"request_id\":\""
							+ account + "\",\"permission\":\""
							+ Datum.getMap_permission()
							+ "\",\"companyid\":\""+Datum.getRootid()+"\"}"
							+ Datum.getEnd();
					Utils.send(appUtil, sendMsg);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed send is reported through Utils.showMsg with the connection-failure
					// string.
					Utils.showMsg(getApplicationContext(),
							getResources().getString(R.string.yfwqljsb));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Handles replies broadcast under the getLocation action. Because it is registered without a
	 * handler, onReceive runs on the main thread and can touch the map directly.
	 */
	class userLocListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String userLoc = intent.getStringExtra("getLocation");
			try {
				JSONObject userLoc_jo = new JSONObject(userLoc);
				if (userLoc_jo.getInt("result") == 1) {
					userLoc_ja = userLoc_jo.getJSONArray("loc");
					// An empty loc array leaves the current map as it is.
					if (userLoc_ja.length() != 0) {
						cleanMap();
						addLine();
					}
				} else {
					Utils.showMsg(getApplicationContext(),
							getResources().getString(R.string.mapErro_1));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
