package com.veltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.map.DateSelectActivity;
import com.alroria.map.GoogleMapActivity;
import com.alroria.map.YingYanActivity;
import com.alroria.utils.Utils;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Calendar;

@RunWith(HostRunner.class)
public class MapsTest {
	@Test
	public void googleMapShowsTheEmployeesAndThenOnesTrackFromGetLocation() {
		socketConn app = Host.link();
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 3; i++) {
			record(app, "13900000003", "b161", 22.60 + 0.01 * i, 114.0, now - 600 * (3 - i));
		}
		String users = "{\"users\":[\"Li\",\"13900000004\",\"g161\",22.5,113.9,\"Zhao\",\"13900000003\",\"b161\",22.6,114.0]}";
		GoogleMapActivity screen = Host.open(GoogleMapActivity.class, new Intent(app, GoogleMapActivity.class).putExtra("user", users));
		GoogleMap map = map(screen);
		assertEquals(2, map.markers.size());
		assertEquals("Li", map.markers.get(0).title);
		assertEquals(22.5, map.markers.get(0).position.latitude, 1e-9);
		// Baidu (BD-09) positions are drawn as GCJ-02 on the Google map
		assertEquals(22.594, map.markers.get(1).position.latitude, 0.001);
		assertEquals(113.9935, map.markers.get(1).position.longitude, 0.001);

		screen.getActionBar().setSelectedNavigationItem(1);
		Host.await("the track", () -> map.polylines.size() == 1);
		PolylineOptions line = map.polylines.get(0);
		assertEquals(3, line.points.size());
		assertEquals(22.614, line.points.get(0).latitude, 0.001); // newest first
		assertEquals(screen.getResources().getColor(R.color.blue), line.color);
		assertEquals(3, map.markers.size());
		int[] icons = {R.drawable.hong, R.drawable.dot, R.drawable.qing};
		for (int i = 0; i < 3; i++) {
			MarkerOptions m = map.markers.get(i);
			assertEquals(icons[i], m.icon.resourceId);
			assertEquals(String.valueOf(3 - i), m.snippet);
		}
	}

	@Test
	public void dateSelectionShowsThatDaysPositionsOnGoogleMap() {
		socketConn app = Host.link();
		Calendar day = Calendar.getInstance();
		day.set(2021, Calendar.MARCH, 4, 9, 0, 0);
		record(app, "13900000005", "g161", 30.1, 120.1, day.getTimeInMillis() / 1000);
		record(app, "13900000005", "g161", 30.2, 120.2, day.getTimeInMillis() / 1000 + 3600);
		record(app, "13900000005", "g161", 30.3, 120.3, day.getTimeInMillis() / 1000 + 86400);
		Intent intent = new Intent(app, DateSelectActivity.class).putExtra("name", new String[] {"Li", "Sun"})
				.putExtra("ids", new String[] {"13900000004", "13900000005"});
		DateSelectActivity screen = Host.open(DateSelectActivity.class, intent);
		((Spinner) screen.findViewById(R.id.spinner_name)).setSelection(1);
		((DatePicker) screen.findViewById(R.id.date_picker)).updateDate(2021, Calendar.MARCH, 4);
		Host.click(screen, R.id.queding);

		Intent next = Host.nextStarted(GoogleMapActivity.class);
		assertEquals("Sun", next.getStringArrayExtra("userName")[0]);
		GoogleMap map = map(Host.open(GoogleMapActivity.class, next));
		assertEquals(1, map.polylines.size());
		assertEquals(2, map.polylines.get(0).points.size());
		assertEquals(30.2, map.polylines.get(0).points.get(0).latitude, 1e-9);
		assertEquals("Sun", map.markers.get(0).title);
	}

	@Test
	public void yingYanShowsTheTrackAndDistanceThatTheTraceClientRecorded() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// as AlarmService.openYingYan starts it
		LBSTraceClient client = new LBSTraceClient(app);
		client.setProtocolType(0);
		int[] started = {-1};
		client.startTrace(new Trace(app, MainActivity.serviceId, "13900000002", 2), (status, message) -> started[0] = status);
		Host.await("the trace to start", () -> started[0] == 0);
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < 3; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.900 + 0.009 * i);
			fix.setLongitude(116.4);
			fix.setTime(System.currentTimeMillis() - 600000L * (3 - i));
			fix.setElapsedRealtimeNanos(10_000_000_000L * (i + 1));
			shadowOf(gps).simulateLocation(fix);
		}
		Host.await("3 positions uploaded", () -> stored("13900000002") == 3);
		MainActivity.client = client;

		Intent intent = new Intent(app, YingYanActivity.class).putExtra("userName", new String[] {"Wang"})
				.putExtra("userPhone", new String[] {"13900000002"});
		YingYanActivity screen = Host.open(YingYanActivity.class, intent);
		Host.await("the distance", () -> "里程 2.0公里".equals(String.valueOf(YingYanActivity.actionBar.getTitle())));
		Host.await("the track", () -> YingYanActivity.mBaiduMap.overlays.size() == 3);
		com.baidu.mapapi.map.PolylineOptions line = null;
		for (OverlayOptions o : YingYanActivity.mBaiduMap.overlays) {
			if (o instanceof com.baidu.mapapi.map.PolylineOptions) {
				line = (com.baidu.mapapi.map.PolylineOptions) o;
			}
		}
		assertEquals(3, line.points.size());
		assertEquals(39.918, line.points.get(0).latitude, 1e-9);

		// a day with no positions: the dialog asks for both times, then shows the app's message
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.date_select));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.queding).performClick();
		Host.await("the empty-time message", () -> ShadowToast.showedToast(screen.getString(R.string.sjd)));
		((TextView) dialog.findViewById(R.id.starttime)).setText("2020-01-01  8:0");
		((TextView) dialog.findViewById(R.id.endtime)).setText("2020-01-01  20:0");
		dialog.findViewById(R.id.queding).performClick();
		Host.await("the no-track message", () -> ShadowToast.showedToast(screen.getString(R.string.nothing)));
		assertTrue(YingYanActivity.mBaiduMap.overlays.isEmpty());
	}


	/** A position recorded as AlarmService.updateLocation sends it. */
	private static void record(socketConn app, String account, String type, double lat, double lng, long time) {
		Utils.send(app, "{\"cmd\":\"userLoc\",\"account\":\"" + account + "\",\"type\":\"" + type + "\",\"lat\":\"" + lat
				+ "\",\"lng\":\"" + lng + "\",\"time\":\"" + time + "\"}" + Datum.getEnd());
	}

	private static GoogleMap map(GoogleMapActivity screen) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		Host.await("the map", () -> map[0] != null);
		return map[0];
	}

	private static int stored(String account) {
		try (Connection c = Host.SERVER.accounts().db();
				ResultSet rs = c.createStatement().executeQuery("select count(*) from location where account = '" + account + "'")) {
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
