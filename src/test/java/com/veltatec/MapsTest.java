/*
 * Drives the app's location service and its map screens against the test server. The first test
 * feeds GPS fixes through the shadowed LocationManager and checks that the server stores each one
 * in both the location and trace tables. The other tests seed positions through record, which
 * sends a userLoc command over the app's socket and waits for the stored row, or through
 * trace_point commands. They sign a work-group leader in with leaderSignsIn and open
 * GoogleMapActivity from the main menu or YingYanActivity through the web view's JavaScript
 * interface. Then they inspect the markers, polylines and overlays on the map objects.
 * openGoogleMap sets shown and shownScreen, which the Google map tests read afterwards.
 */
package com.veltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.alroria.datum.Datum;
import com.alroria.interfaces.JsInterface;
import com.alroria.internet.socketConn;
import com.alroria.map.DateSelectActivity;
import com.alroria.map.GoogleMapActivity;
import com.alroria.map.YingYanActivity;
import com.alroria.map.util.PowerReceiver;
import com.alroria.utils.Utils;
import com.baidu.mapapi.map.OverlayOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import server.ContactCommands;
import server.TestServer;

/** Positions recorded by the app, and the two maps a work-group leader opens from the main screen. */
@RunWith(HostRunner.class)
public class MapsTest {
	@After
	public void tearDown() {
		MainHost.stopService();
	}

	@Test
	public void theSignedInServiceRecordsEachFixForBothMaps() throws Exception {
		Host.phone();
		String a = "1390501";
		MainHost.signIn(a);
		MainHost.startService(a);
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < 2; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// The fixes are 39.9 and 39.909, so the two stored latitudes differ.
			fix.setLatitude(39.9 + 0.009 * i);
			fix.setLongitude(116.4);
			fix.setTime(System.currentTimeMillis());
			// Elapsed times are 10 s and 20 s, so the second fix arrives 10 s after the first.
			fix.setElapsedRealtimeNanos(10_000_000_000L * (i + 1)); // the trace gathers a fix each 5 s at most
			shadowOf(gps).simulateLocation(fix);
			// The latitude as text, matched against the server's stored value.
			String lat = String.valueOf(fix.getLatitude());
			Host.await("fix " + i + " sent by the service and by the trace", () -> Host.server("select lat from location where account=? and lat=?", a, lat) != null
					&& Host.server("select lat from trace where account=? and lat=?", a, lat) != null);
		}
		// Both fixes landed as distinct latitudes with longitude 116.4; the row joins min(type),
		// max(lng) and the count with "|".
		assertEquals("b161|116.4|2", Host.server("select min(type), max(lng), count(distinct lat) from location where account=?", a));
		// A single group-by row shows that every trace row shares one type and that there are
		// exactly two.
		assertEquals("b|2", Host.server("select type, count(*) from trace where account=? group by type", a));

		MainHost.stopService(); // the stopped service ends its location thread and power receiver
		// Polls all live threads until none has a class name ending in "$RefreshThread", then
		// checks that no PowerReceiver is still registered.
		Host.await("the location thread's end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$RefreshThread")));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(w -> w.getBroadcastReceiver() instanceof PowerReceiver));
	}

	@Test
	public void theLeaderSeesTheMembersOnGoogleMapAndThenOnesTrack() throws Exception {
		String a = "1390511", b = "1390512";
		TestServer.account(a, "pw" + a, "Zhao");
		TestServer.account(b, "pw" + b, "Li");
		// b is the leader and a the member, listed leader first.
		ActivityController<MainActivity> main = leaderSignsIn(b, a, false);
		// Positions carry times in seconds.
		long now = System.currentTimeMillis() / 1000;
		// The leader's position is 60 s old; the member's three are at now-1800, now-1200 and
		// now-600, with latitudes 22.60, 22.61 and 22.62.
		record(b, "g161", 22.5, 113.9, now - 60);
		for (int i = 0; i < 3; i++) {
			record(a, "b161", 22.60 + 0.01 * i, 114.0, now - 600 * (3 - i));
		}
		// The first marker is the leader and the second is the member's newest position.
		GoogleMap map = map(openGoogleMap(main));
		assertEquals(2, map.markers.size());
		assertEquals("Li", map.markers.get(0).title);
		assertEquals(22.5, map.markers.get(0).position.latitude, 1e-9);
		// the latest position; Baidu (BD-09) positions are drawn as GCJ-02 on the Google map
		assertEquals("Zhao", map.markers.get(1).title);
		// 22.62 is drawn at about 22.614, and 114.0 at 114.0 minus 0.0065, within 0.001.
		assertEquals(22.614, map.markers.get(1).position.latitude, 0.001);
		assertEquals(114.0 - 0.0065, map.markers.get(1).position.longitude, 0.001);

		// Choosing navigation item 1 replaces the markers with the member's track: one polyline
		// and one marker per point.
		shown.getActionBar().setSelectedNavigationItem(1);
		Host.await("the track", () -> map.polylines.size() == 1);
		PolylineOptions line = map.polylines.get(0);
		assertEquals(3, line.points.size());
		assertEquals(22.614, line.points.get(0).latitude, 0.001); // newest first
		assertEquals(shown.getResources().getColor(R.color.blue), line.color);
		assertEquals(3, map.markers.size());
		// Marker i carries icons[i] and snippet 3-i, so the first marker, the newest point, is
		// numbered "3".
		int[] icons = {R.drawable.hong, R.drawable.dot, R.drawable.qing};
		for (int i = 0; i < 3; i++) {
			MarkerOptions m = map.markers.get(i);
			assertEquals(icons[i], m.icon.resourceId);
			assertEquals(String.valueOf(3 - i), m.snippet);
		}
		// After destroy, Host.listening reports the screen is no longer registered.
		shownScreen.destroy();
		assertFalse(Host.listening(GoogleMapActivity.class));
	}

	@Test
	public void aDayPickedAfterANameShowsThatDaysTrackAndADayWithoutPositionsSaysSo() throws Exception {
		String a = "1390521", b = "1390522";
		TestServer.account(a, "pw" + a, "Sun");
		ActivityController<MainActivity> main = leaderSignsIn(b, a, false);
		long now = System.currentTimeMillis() / 1000;
		record(b, "g161", 30.0, 120.0, now - 60);
		record(a, "g161", 30.5, 120.5, now - 60);
		Calendar day = Calendar.getInstance();
		day.set(2021, Calendar.MARCH, 4, 9, 0, 0);
		// Points at 09:00 and 10:00 on the picked day, and one 86400 s later on the next day,
		// which the day query must leave out.
		record(a, "g161", 30.1, 120.1, day.getTimeInMillis() / 1000);
		record(a, "g161", 30.2, 120.2, day.getTimeInMillis() / 1000 + 3600);
		record(a, "g161", 30.3, 120.3, day.getTimeInMillis() / 1000 + 86400);
		GoogleMap people = map(openGoogleMap(main));
		shown.getActionBar().setSelectedNavigationItem(1); // Sun's last 24 hours
		Host.await("Sun's track", () -> people.polylines.size() == 1);

		// The date menu item starts DateSelectActivity; spinner index 1 selects the member and the
		// picker sets that day.
		shown.onOptionsItemSelected(new RoboMenuItem(R.id.date_select));
		DateSelectActivity select = Host.open(DateSelectActivity.class, Host.nextStarted(DateSelectActivity.class));
		((Spinner) select.findViewById(R.id.spinner_name)).setSelection(1);
		((DatePicker) select.findViewById(R.id.date_picker)).updateDate(2021, Calendar.MARCH, 4);
		Host.click(select, R.id.queding);
		Intent next = Host.nextStarted(GoogleMapActivity.class);
		assertEquals("Sun", next.getStringArrayExtra("userName")[0]);
		GoogleMap map = map(Host.open(GoogleMapActivity.class, next));
		// One second of wall time passes so that any late answer would have drawn more before the
		// counts are checked.
		long opened = System.currentTimeMillis();
		Host.await("a while for any answer", () -> System.currentTimeMillis() > opened + 1000);
		assertEquals(1, map.polylines.size());
		// Only the two same-day points are drawn, newest (30.2) first.
		assertEquals(2, map.polylines.get(0).points.size());
		assertEquals(30.2, map.polylines.get(0).points.get(0).latitude, 1e-9);
		assertEquals("Sun", map.markers.get(0).title);

		// Opened directly with name and ids extras; a day with no stored positions leads to the
		// mapErro_1 toast once the map opens.
		DateSelectActivity empty = Host.open(DateSelectActivity.class, new Intent().putExtra("name", new String[] {"Sun"}).putExtra("ids", new String[] {a}));
		((DatePicker) empty.findViewById(R.id.date_picker)).updateDate(2020, Calendar.JANUARY, 1);
		Host.click(empty, R.id.queding);
		Host.open(GoogleMapActivity.class, Host.nextStarted(GoogleMapActivity.class));
		assertEquals(empty.getString(R.string.mapErro_1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void yingYanFromDituShowsTheMembersDistanceAndTrack() throws Exception {
		String a = "1390531", b = "1390532";
		com.baidu.trace.c.a.c = 1; // as in a new process: the trace client's default protocol, HTTPS
		TestServer.account(a, "pw" + a, "Wang");
		ActivityController<MainActivity> main = leaderSignsIn(b, a, true);
		long now = System.currentTimeMillis() / 1000;
		// Latitudes 39.9, 39.909 and 39.918, ten minutes apart; each step of 0.009 degrees is
		// about 1 km, so the title shows 2.0 km.
		for (int i = 0; i < 3; i++) { // as Wang's trace client uploads them
			Utils.send(app(), "{\"cmd\":\"trace_point\",\"entity_name\":\"" + a + "\",\"latitude\":" + (39.9 + 0.009 * i)
					+ ",\"longitude\":116.4,\"loc_time\":" + (now - 600 * (3 - i)) + "}" + Datum.getEnd());
		}
		Host.await("the track stored", () -> "3".equals(Host.server("select count(*) from trace where account=?", a)));
		// The "android" JavaScript interface of the main web view; its ditu call starts
		// YingYanActivity.
		JsInterface js = (JsInterface) shadowOf((WebView) main.get().findViewById(R.id.webview)).getJavascriptInterface("android");
		js.ditu();
		ActivityController<YingYanActivity> yingYan = Robolectric.buildActivity(YingYanActivity.class, Host.nextStarted(YingYanActivity.class)).setup();
		YingYanActivity screen = yingYan.get();
		Host.await("the distance", () -> "里程 2.0公里".equals(String.valueOf(YingYanActivity.actionBar.getTitle())));
		// Three overlays are drawn; the loop keeps the last polyline among them.
		Host.await("the track", () -> YingYanActivity.mBaiduMap.overlays.size() == 3);
		com.baidu.mapapi.map.PolylineOptions line = null;
		for (OverlayOptions o : YingYanActivity.mBaiduMap.overlays) {
			if (o instanceof com.baidu.mapapi.map.PolylineOptions) {
				line = (com.baidu.mapapi.map.PolylineOptions) o;
			}
		}
		assertEquals(3, line.points.size());
		// The first point is the newest upload, i = 2.
		assertEquals(39.918, line.points.get(0).latitude, 1e-9);

		// a day with no positions: the dialog asks for both times, then shows the app's message
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.date_select));
		// The first click has both times empty and raises sjd; the second covers 08:00 to 20:00 on
		// a day without points, raises nothing and clears the overlays.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.queding).performClick();
		Host.await("the empty-time message", () -> ShadowToast.showedToast(screen.getString(R.string.sjd)));
		((TextView) dialog.findViewById(R.id.starttime)).setText("2020-01-01  8:0");
		((TextView) dialog.findViewById(R.id.endtime)).setText("2020-01-01  20:0");
		dialog.findViewById(R.id.queding).performClick();
		Host.await("the no-track message", () -> ShadowToast.showedToast(screen.getString(R.string.nothing)));
		assertTrue(YingYanActivity.mBaiduMap.overlays.isEmpty());
		yingYan.destroy();
		assertFalse(Host.listening(YingYanActivity.class));
	}

	@Test
	public void yingYanForAnAccountWithoutATraceSaysSoAndDrawsTheServersPositions() throws Exception {
		String a = "1390541";
		MainActivity main = MainHost.signIn(a).get(); // in no work group: the map lists the account itself
		long now = System.currentTimeMillis() / 1000;
		record(a, "b161", 31.0, 121.0, now - 600);
		record(a, "b161", 31.009, 121.0, now - 60);
		((JsInterface) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("android")).ditu();
		// No trace points were uploaded for a, which raises the wu toast; the track then comes
		// from the two userLoc positions.
		YingYanActivity screen = Host.open(YingYanActivity.class, Host.nextStarted(YingYanActivity.class));
		Host.await("the no-trace message", () -> ShadowToast.showedToast(screen.getString(R.string.wu)));
		Host.await("the server's positions", () -> YingYanActivity.mBaiduMap.overlays.size() == 3);
		for (OverlayOptions o : YingYanActivity.mBaiduMap.overlays) {
			if (o instanceof com.baidu.mapapi.map.PolylineOptions) {
				// The polyline starts at 31.009, the newer position at now-60.
				assertEquals(31.009, ((com.baidu.mapapi.map.PolylineOptions) o).points.get(0).latitude, 1e-9);
			}
		}
	}

	/**
	 * Set by openGoogleMap and read by the Google map tests after it returns.
	 */
	private GoogleMapActivity shown;
	private ActivityController<GoogleMapActivity> shownScreen;


	/** A work group of the leader ("1") and the member ("4"), listed in that order or the member first; the leader signs in on this phone. */
	private static ActivityController<MainActivity> leaderSignsIn(String leader, String member, boolean memberFirst) throws Exception {
		// The group name includes the leader's id, so each test gets its own group; the leader
		// gets "1" and the member "4".
		int gid = ContactCommands.group(Host.SERVER, "wg", "部门" + leader, -1);
		// memberFirst only changes the order of insertion; the YingYan test uses member first.
		for (String account : memberFirst ? new String[] {member, leader} : new String[] {leader, member}) {
			ContactCommands.member(Host.SERVER, gid, account, account.equals(leader) ? "1" : "4");
		}
		ActivityController<MainActivity> main = MainHost.signIn(leader);
		// Waits for the local work_group row that pairs the leader with the member.
		Host.await("the work group", () -> MainHost.row("select gname from work_group where userid=? and member_id=?", leader, member) != null);
		return main;
	}

	/** The main screen's menu entry for the employees' positions: the map opens once each member's latest position came. */
	private GoogleMapActivity openGoogleMap(ActivityController<MainActivity> main) {
		// Clicks the main screen's menu item whose id is 4, then builds the activity from the
		// intent it started.
		shadowOf(main.get()).clickMenuItem(4);
		shownScreen = Robolectric.buildActivity(GoogleMapActivity.class, Host.nextStarted(GoogleMapActivity.class)).setup();
		shown = shownScreen.get();
		return shown;
	}

	/**
	 * The application object is the socketConn that Utils.send writes to.
	 */
	private static socketConn app() {
		return (socketConn) RuntimeEnvironment.getApplication();
	}

	/** A position recorded as AlarmService.updateLocation sends it (from the member's own phone). */
	private static void record(String account, String type, double lat, double lng, long time) {
		// Every value is sent as a JSON string, followed by Datum.getEnd(); waiting for the row
		// with this account and time keeps the calls in order.
		Utils.send(app(), "{\"cmd\":\"userLoc\",\"account\":\"" + account + "\",\"type\":\"" + type + "\",\"lat\":\"" + lat
				+ "\",\"lng\":\"" + lng + "\",\"time\":\"" + time + "\"}" + Datum.getEnd());
		Host.await("the position stored", () -> Host.server("select lat from location where account=? and time=?", account, String.valueOf(time)) != null);
	}

	private static GoogleMap map(GoogleMapActivity screen) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		Host.await("the map", () -> map[0] != null);
		return map[0];
	}
}
