package com.veltatec;

import static com.veltatec.Host.awaitToast;
import static com.veltatec.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import cn.lorvolix.DaoMaster;
import server.ContactCommands;
import server.TestServer;

/** Friend requests and the friend screens, with two accounts against the server replacement. */
@RunWith(HostRunner.class)
public class FriendTest {



	/** Taps the row labelled label that opens screen, in the main screen's tab. */
	static Intent open(ActivityController<MainActivity> main, int tab, String label, String screen) {
		Host.click(main.get(), tab);
		ListView list = (ListView) main.get().findViewById(R.id.contact_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (label.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next.getComponent().getClassName().equals("com.veltatec." + screen)) {
					return next;
				}
			}
		}
		throw new AssertionError("no row " + label + " opening " + screen);
	}

	/** Waits for the app to start the screen of that class name (screens of other parts are started by name). */
	static Intent awaitStarted(String className) {
		Intent[] next = new Intent[1];
		Host.await(className, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(className));
		return next[0];
	}

	/** The phone changes hands: this account's service and main screen end, the next account signs in (away from the main screen). */
	static ActivityController<MainActivity> handOver(ActivityController<MainActivity> main, String next) throws Exception {
		MainHost.stopService();
		main.pause().stop().destroy();
		ActivityController<MainActivity> mainNext = MainHost.signIn(next);
		mainNext.pause();
		MainHost.startService(next);
		return mainNext;
	}

	/** Taps the system-message notification (id 1) as the person does: the main screen passes it on to IsArgeeActivity. */
	static IsArgeeActivity inbox(ActivityController<MainActivity> main) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		main.newIntent(shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent());
		IsArgeeActivity inbox = Host.open(IsArgeeActivity.class, Host.nextStarted(IsArgeeActivity.class));
		((ListView) inbox.findViewById(R.id.xxlistview)).performItemClick(null, 0, 0);
		return inbox;
	}

	@After
	public void tearDown() {
		MainHost.stopService();
	}

	@Test
	public void aRequestFromAddFriendIsAcceptedInIsArgeeAndBothAreFriends() throws Exception {
		String a = "1390011", b = "1390012";
		TestServer.account(b, "pw" + b, "Bo");
		ActivityController<MainActivity> mainA = MainHost.signIn(a);
		MainHost.startService(a);
		// A: the quick actions (MainActivity's tjhy): a chat asks for the friend list and opens the picker; add a friend
		TaskDialogActivity task = Host.open(TaskDialogActivity.class, new Intent());
		Host.click(task, R.id.talk);
		awaitStarted("com.veltatec.FuXuanActivity");
		Host.click(task, R.id.addf);
		AddFriend add = Host.open(AddFriend.class, Host.nextStarted(AddFriend.class));
		Host.type(add, R.id.hyzh, b);
		Host.click(add, R.id.addfriend_ok);
		awaitToast(R.string.sqytj);
		assertTrue(add.isFinishing());
		// B's phone was off: B signs in on this phone and the service keeps the request and shows it
		ActivityController<MainActivity> mainB = handOver(mainA, b);
		Host.await("the request stored", () -> "11".equals(MainHost.row("select Msgtype from message where fromUser='11111111' and toUser=?", b)));
		IsArgeeActivity inbox = inbox(mainB);
		try (Peer peerA = new Peer(a, "pw" + a)) {
			inbox.ok.performClick(); // accept, then choose the friend group
			inbox.permission_name.getOnItemSelectedListener().onItemSelected(inbox.permission_name, null, 0, 0);
			inbox.ok.performClick();
			assertTrue(peerA.next("FList").contains("\"friend_id\":\"" + b + "\""));
			awaitToast(R.string.ycl);
		}
		assertEquals(a + "|N" + a + "|" + str(R.string.wfzhy), MainHost.row("select friend_id, friend_name, _group from friend where user_id=?", b));
		Host.await("the request deleted", () -> MainHost.row("select * from message where fromUser='11111111' and toUser=?", b) == null);
		assertEquals(str(R.string.wfzhy), Host.server("select g.gname from friendship f join friend_group g on g.groupid = f.groupid where f.owner = ? and f.friend = ?", a, b));
	}

	@Test
	public void anEmptyUnknownOrFriendAccountIsRefusedWithTheAppsMessage() throws Exception {
		String a = "1390021", b = "1390022";
		TestServer.account(b, "pw" + b, "Bo");
		ContactCommands.friend(Host.SERVER, a, b, "同事");
		MainHost.signIn(a);
		MainHost.startService(a);
		AddFriend add = Host.open(AddFriend.class, new Intent());
		Host.click(add, R.id.addfriend_ok);
		assertEquals(str(R.string.zhbnwk), ShadowToast.getTextOfLatestToast());
		Host.type(add, R.id.hyzh, "1399999");
		Host.click(add, R.id.addfriend_ok);
		awaitToast(R.string.zhbcz);
		Host.type(add, R.id.hyzh, b);
		Host.click(add, R.id.addfriend_ok);
		awaitToast(R.string.hyycz);
		AddWorkGroup join = Host.open(AddWorkGroup.class, new Intent());
		Host.type(join, R.id.hyzh, "999999");
		Host.click(join, R.id.addfriend_ok);
		awaitToast(R.string.zhbcz);
		assertNull(Host.server("select * from friend_request where owner = ?", a));
		// a screen closed before any reply takes its receiver with it
		Robolectric.buildActivity(AddFriend.class).setup().destroy();
		Robolectric.buildActivity(AddWorkGroup.class).setup().destroy();
		assertFalse(Host.listening(AddFriend.class) || Host.listening(AddWorkGroup.class));
	}

	@Test
	public void deletingAFriendInAllFriendChangeEndsTheFriendshipBothWays() throws Exception {
		String a = "1390031", b = "1390032";
		TestServer.account(b, "pw" + b, "Bo");
		ContactCommands.friend(Host.SERVER, a, b, "同事");
		ContactCommands.friend(Host.SERVER, b, a, "同事");
		ActivityController<MainActivity> main = MainHost.signIn(a);
		MainHost.startService(a);
		Host.await("the friend list", () -> MainHost.row("select friend_id from friend where user_id=?", a) != null);
		// another account on this phone has the same friend and has chatted with him
		String c = "1390033", d = "1390034";
		try (SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "zhyg.db", null).getWritableDatabase()) {
			db.execSQL("insert into friend values (?, ?, 'Cy', '同事', '0')", new Object[] { a, d });
			db.execSQL("insert into friend values (?, ?, 'Bo', '同事', '0')", new Object[] { c, b });
			db.execSQL("insert into message values (?, ?, '2026-12-18 08:00:00', 'hi', '1', '1', '', '1')", new Object[] { b, c });
		}
		AllFriendChange friend = Host.open(AllFriendChange.class, open(main, R.id.tab_friends, "Bo", "AllFriendChange"));
		try (Peer peerB = new Peer(b, "pw" + b)) {
			Host.click(friend, R.id.all_del);
			assertTrue(peerB.next("FList").contains("\"friends\":[]"));
		}
		awaitToast(R.string.sccg);
		assertNull(MainHost.row("select * from friend where user_id=? and friend_id=?", a, b));
		assertEquals("Bo|hi", MainHost.row("select friend_name, message from friend, message where user_id=? and toUser=?", c, c));
		assertNull(Host.server("select * from friendship where owner in (?, ?)", a, b));

		// the next delete's reply is lost, as when the phone drops the closed screen's receiver: the friend stays
		friend = Host.open(AllFriendChange.class, new Intent().putExtra("friname", "Cy").putExtra("friid", d));
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof AllFriendChange.MyBroadcastReceiver1) {
				RuntimeEnvironment.getApplication().unregisterReceiver(w.getBroadcastReceiver());
			}
		}
		Host.click(friend, R.id.all_del);
		long end = System.currentTimeMillis() + 3500;
		Host.await("the reply's time", () -> System.currentTimeMillis() > end);
		assertEquals("Cy", MainHost.row("select friend_name from friend where user_id=? and friend_id=?", a, d));
	}
}
