/*
 * Checks how AlarmService and the main screen handle pushed messages. Each kind is stored in its
 * own local table, and chat and herd messages raise notification 2 while friend requests raise
 * notification 1. tap passes a notification's saved intent to the main screen and opens the screen
 * it then starts. Pushes come from Host.SERVER.deliver or from a Peer sending raw commands. The
 * heartbeat test reaches the private heartbeat method and count field of AlarmService by
 * reflection.
 */
package com.veltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alroria.server.AlarmService;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import server.ContactCommands;
import server.Json;
import server.Session;
import server.TestServer;

@RunWith(HostRunner.class)
public class MessageServiceTest {
	/**
	 * Epoch seconds shared by every message.
	 */
	private static final String TIME = "1766000000";

	/**
	 * The strings, in order, as a JSON array; used as the msgs payload.
	 */
	private static JsonArray tuple(String... v) {
		JsonArray a = new JsonArray();
		for (String s : v) {
			a.add(s);
		}
		return a;
	}

	private static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	@After
	public void tearDown() {
		MainHost.stopService();
	}

	@Test
	public void aMessagePushedWhileTheAppRunsIsStoredAndItsNotificationOpensTheChat() throws Exception {
		String a = "1380021", b = "1380022";
		TestServer.account(b, "x", "Li");
		ContactCommands.friend(Host.SERVER, a, b, "同事");
		ActivityController<MainActivity> main = MainHost.signIn(a);
		MainHost.startService(a);
		Host.await("the friend list", () -> MainHost.row("select friend_name from friend where friend_id=?", b) != null);
		// Pausing the main screen makes the push raise a notification.
		main.pause(); // the user leaves the main screen
		Host.SERVER.deliver(a, Json.msg("msg", "msgs", tuple(b, "你好", TIME, "1", "")));
		Host.await("the message stored", () -> MainHost.row("select message from message where fromUser=? and toUser=?", b, a) != null);
		// Chat messages use notification id 2.
		Notification n = notification(2);
		assertEquals("Li", n.extras.getString(Notification.EXTRA_TITLE));
		// The saved intent targets MainActivity; passing it to main as a new intent makes main
		// start ChatActivity with name and friid.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		main.newIntent(tapped);
		Intent chat = MainHost.started("com.veltatec.ChatActivity");
		assertEquals("Li|" + b, chat.getStringExtra("name") + "|" + chat.getStringExtra("friid"));
	}

	@Test
	public void messagesSentWhileOfflineArriveAsUnreadAtSignIn() throws Exception {
		String a = "1380031", b = "1380032";
		// Delivered before a signs in, so it reaches the app after the login.
		Host.SERVER.deliver(a, Json.msg("msg", "msgs", tuple(b, "离线消息", TIME, "1", "")));
		MainHost.signIn(a).pause(); // the person has left the app: no screen is open
		MainHost.startService(a);
		Host.await("the unread message stored", () -> "离线消息".equals(MainHost.row("select message from message where fromUser=?", b)));
		// b has no server account here, so the title is msr, a space and b's id.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msr) + " " + b, notification(2).extras.getString(Notification.EXTRA_TITLE));
	}

	/** Taps the notification as the person does: the main screen leaves for the screen it opens, which is checked and opened. */
	private static <T extends android.app.Activity> ActivityController<T> tap(ActivityController<MainActivity> main, Notification n, Class<T> screen) {
		main.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		// The main screen pauses, as it does when it leaves, before the next started intent is
		// built into the screen.
		main.pause();
		return Robolectric.buildActivity(screen, Host.nextStarted(screen)).setup();
	}

	/** The screen's list row at position, as its text. */
	private static String shown(android.app.Activity screen, int list, int position, int text) {
		ListView l = screen.findViewById(list);
		// The header count is added, so position 0 is the first data row.
		return ((TextView) l.getAdapter().getView(position + l.getHeaderViewsCount(), null, l).findViewById(text)).getText().toString();
	}

	@Test
	public void onTheMainScreenAMessageARequestAndAHerdMessageAreStoredAndNotifiedOnceAndOpenTheirScreens() throws Exception {
		String a = "1380081", b = "1380082";
		TestServer.account(b, "pw" + b, "Li");
		ContactCommands.friend(Host.SERVER, a, b, "同事");
		int qid = ContactCommands.herd(Host.SERVER, "h6", a, b);
		ActivityController<MainActivity> main = MainHost.signIn(a);
		MainHost.startService(a);
		Host.await("the friend list", () -> MainHost.row("select friend_name from friend where friend_id=?", b) != null);
		try (Peer peer = new Peer(b, "pw" + b)) {
			// Raw command ending in "\0\r\n"; the notification number starts at 1.
			peer.send("{\"cmd\":\"sendMsg\",\"fromU\":\"" + b + "\",\"toUs\":[\"" + a + "\"],\"msg\":\"你好\",\"time\":\"" + TIME + "\",\"type\":\"1\",\"uri\":\"\"}\0\r\n");
			Host.await("the message stored", () -> MainHost.row("select message from message where fromUser=?", b) != null);
			Notification n = notification(2);
			assertEquals("Li 1", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.number);
			ActivityController<ChatActivity> chat = tap(main, n, ChatActivity.class);
			assertEquals("你好", shown(chat.get(), R.id.listview, 0, R.id.tv_chatcontent));
			chat.pause().stop().destroy();
			main.resume();

			peer.send("{\"cmd\":\"addF\",\"id\":\"" + b + "\",\"name\":\"Li\",\"frid\":\"" + a + "\",\"time\":\"" + TIME + "\"}\0\r\n");
			// Requests are stored with fromUser '11111111' and raise notification 1.
			Host.await("the request stored", () -> MainHost.row("select message from message where fromUser='11111111'") != null);
			assertEquals(1, notification(1).number);
			ActivityController<IsArgeeActivity> inbox = tap(main, notification(1), IsArgeeActivity.class);
			assertEquals(MainHost.row("select message from message where fromUser='11111111'"), shown(inbox.get(), R.id.xxlistview, 0, R.id.info_tv));
			inbox.pause().stop().destroy();
			main.resume();

			peer.send("{\"cmd\":\"sendMsg\",\"fromU\":\"" + b + "\",\"toHerd\":\"" + qid + "\",\"msg\":\"大家好\",\"time\":\"" + TIME + "\",\"type\":\"1\",\"uri\":\"\"}\0\r\n");
			// The herd table is created on arrival, so the test checks it exists before selecting
			// from it.
			Host.await("the herd message stored", () -> MainHost.row("select name from sqlite_master where name=?", "q_" + a + "_h6") != null
					&& MainHost.row("select message from q_" + a + "_h6") != null);
			n = notification(2);
			// Notification 2 is reused for the herd message and now reports number 2.
			assertEquals("h6 2", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.number);
			ActivityController<QunChatActivity> qun = tap(main, n, QunChatActivity.class);
			assertEquals("大家好", shown(qun.get(), R.id.mlistview, 0, R.id.tv_chatcontent));
		}
		// Each push was stored exactly once, counted per table.
		assertEquals("1|1|1", MainHost.row("select (select count(*) from message where fromUser=?), (select count(*) from message where fromUser='11111111'), (select count(*) from q_" + a + "_h6)", b));
	}

	@Test
	public void eachPushIsStoredInItsTable() throws Exception {
		String a = "1380041", b = "1380042";
		ActivityController<MainActivity> main = MainHost.signIn(a);
		MainHost.startService(a);
		main.pause();
		// Five kinds of push; othermessage is delivered last, so waiting for it comes after the
		// earlier ones.
		Host.SERVER.deliver(a, Json.msg("msg", "msgs", tuple(b, "在后台", TIME, "1", "")));
		Host.SERVER.deliver(a, Json.msg("sysMsg", "msgs", tuple("系统通知", TIME, "9", "")));
		Host.SERVER.deliver(a, Json.msg("Hmsg", "Herd", "h1", "msgs", tuple(b, "群聊", TIME, "1", "")));
		Host.SERVER.deliver(a, Json.msg("Gmsg", "Groupid", "7", "Group", "公司", "grouptype", "wg", "msgs", tuple(b, "工作群", TIME, "1", "")));
		Host.SERVER.deliver(a, Json.msg("Amsg", "msgs", tuple(b, "课程", TIME, "1", "")));
		Host.await("the course message", () -> MainHost.row("select message from othermessage") != null);
		assertEquals("在后台", MainHost.row("select group_concat(message) from message where fromUser=?", b));
		assertEquals("系统通知|9", MainHost.row("select message, Msgtype from message where fromUser='11111111'"));
		assertEquals("群聊|q_1380041_h1", MainHost.row("select message, tablename from q_1380041_h1, fri_herd where herd='h1'"));
		// Gmsg is stored in a table named from the account and Groupid 7, which other_group maps
		// to "公司".
		assertEquals("工作群|公司", MainHost.row("select message, _group from wz_1380041_7, other_group where tablename='wz_1380041_7'"));
		assertEquals(b + "|课程", MainHost.row("select fromUser, message from othermessage"));
	}

	@Test
	public void aDroppedLinkIsLoggedInAgainAfterTwoMissedHeartbeats() throws Exception {
		String a = "1380051";
		MainHost.signIn(a);
		AlarmService service = MainHost.startService(a);
		long t0 = System.currentTimeMillis();
		// The service's own first heartbeat gets 1.5 s of wall time before heartbeats are driven
		// by hand.
		Host.await("the service's own first heartbeat", () -> System.currentTimeMillis() > t0 + 1500);
		Method heartbeat = AlarmService.class.getDeclaredMethod("heartbeat");
		heartbeat.setAccessible(true);
		Field count = AlarmService.class.getDeclaredField("count");
		count.setAccessible(true);
		// a's current session; answered beats leave count at 0.
		Session first = Host.SERVER.online(a);
		beat(heartbeat, service);
		assertEquals(0, count.getInt(service)); // answered
		first.close(); // the server loses the link
		// After the close, one beat goes unanswered: count becomes 1 and the server has no
		// session.
		beat(heartbeat, service);
		assertEquals(1, count.getInt(service));
		assertNull(Host.SERVER.online(a));
		// The next beat brings a login on a new session, and the one after it finds count back at
		// 0.
		beat(heartbeat, service);
		Host.await("the login on a new link", () -> Host.SERVER.online(a) != null);
		assertNotSame(first, Host.SERVER.online(a));
		beat(heartbeat, service);
		assertEquals(0, count.getInt(service));
	}

	/** One heartbeat on a thread of its own, as the service's thread sends it, while the main looper runs. */
	private static void beat(Method heartbeat, AlarmService service) {
		// Runs off the test thread while Host.await keeps the main looper running, then waits for
		// the thread to end.
		Thread t = new Thread(() -> {
			try {
				heartbeat.invoke(service);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		t.start();
		Host.await("a heartbeat", () -> !t.isAlive());
	}
}
