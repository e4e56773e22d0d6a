/*
 * Tests group messaging end to end on a Robolectric host against the test chat server. Account A
 * signs in through the app's loading screen, main screen and service, while accounts B and C
 * connect as Peer sockets that speak the same JSON protocol. Each test sets up friendships, herds
 * or work and course groups on the server, opens a chat screen, types or picks media, and then
 * checks what the peers receive and which rows end up in the app's database and the server's.
 * Every Peer is recorded so that tearDown closes it and stops the service after each test.
 */
package com.veltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alroria.datum.Datum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.ContactCommands;
import server.TestServer;

@RunWith(HostRunner.class)
public class GroupChatTest {
	/**
	 * The "a", "b" and "c" prefixes keep the three ids apart, and the nanoTime suffix keeps them
	 * from clashing with accounts that earlier tests registered on the same server.
	 */
	private final String a = "a" + System.nanoTime(), b = "b" + System.nanoTime(), c = "c" + System.nanoTime();
	/**
	 * Filled only by peer(), so that tearDown can close every socket a test opened.
	 */
	private final List<Peer> peers = new ArrayList<Peer>();

	@After
	public void tearDown() throws Exception {
		// Each peer's socket is closed first, and then the service is destroyed, which also
		// interrupts its heartbeat thread.
		for (Peer p : peers) {
			p.close();
		}
		MainHost.stopService();
	}

	/** A signs in on this phone from the app's start (the main screen stores the lists the server holds). */
	private void signIn() throws Exception {
		// The order matters: storage and permissions come first, and B and C are registered with
		// the passwords that peer() uses. startService must run after signIn because it takes the
		// service intent that MainActivity started and waits until the server sees A online.
		Host.phone();
		TestServer.account(b, "pb", "Bob");
		TestServer.account(c, "pc", "Cai");
		MainHost.signIn(a);
		MainHost.startService(a);
	}

	private Peer peer(String id) throws Exception {
		// Any id other than b gets "pc", so this works only for b and c.
		Peer p = new Peer(id, id.equals(b) ? "pb" : "pc");
		peers.add(p);
		return p;
	}

	/** A person on another phone sends a message the way the app does (target: the key and value naming where it goes). */
	private static void send(Peer p, String target, String text, String type, String uri) throws Exception {
		// Only the text is JSON-quoted. The target is spliced in as raw JSON, such as
		// "toHerd":"5", and type and uri must contain no quotes. Time is in seconds, and the
		// message ends with "\0\r\n", the same end that Host.link sets for the app.
		p.send("{\"cmd\":\"sendMsg\",\"fromU\":\"" + p.id + "\"," + target + ",\"msg\":" + JSONObject.quote(text) + ",\"time\":\""
				+ System.currentTimeMillis() / 1000 + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}\0\r\n");
	}


	private static void say(Activity chat, String text) {
		// Host.click fails the test if no handler takes the click on the send button.
		Host.type(chat, R.id.et_sendmessage, text);
		Host.click(chat, R.id.btn_send);
	}

	/**
	 * Does what sends a message, then runs the main looper until the screen has handled the server's answer
	 * (the host, unlike a phone, would hand a second answer to the screen's receiver after it unregistered).
	 */
	private static void answered(Runnable send) {
		// Clearing the response first means the wait ends only on the answer to this send and not
		// on one left over from before.
		Datum.setSendmsgcmd_response(null);
		send.run();
		Host.await("the server's answer", () -> Datum.getSendmsgcmd_response() != null);
	}

	private static int rows(Activity chat) {
		ListView list = chat.findViewById(R.id.mlistview);
		// Header views are subtracted so only messages are counted. For example, an adapter count
		// of 3 with one header gives 2 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static JSONArray msgs(Peer p, String cmd, String key, String value) throws Exception {
		JSONObject m = new JSONObject(p.next(cmd));
		// Checks that the next message of this command is addressed as expected, then returns its
		// msgs array, whose first two entries are the sender and the text.
		assertEquals(value, m.getString(key));
		return m.getJSONArray("msgs");
	}

	@Test
	public void aHerdMadeInThePickerCarriesTextBothWaysAndReachesAnOfflineMemberAtUnread() throws Exception {
		// Both friends sit in the same friend group, so the picker lists two friends, and pick()
		// clicks rows 0 and 1.
		ContactCommands.friend(Host.SERVER, a, b, "同事");
		ContactCommands.friend(Host.SERVER, a, c, "同事");
		signIn();
		// Waits until the main screen has stored both friends before the picker opens.
		Host.await("the friends", () -> "2".equals(MainHost.row("select count(*) from friend where user_id=?", a)));
		// Only B comes online; C stays offline until its unRead request below.
		Peer pb = peer(b);
		FuXuanActivity pick = pick();
		pick.popupWindow.getContentView().findViewById(R.id.bianji_ok).performClick();
		Intent open = Host.nextStarted(QunChatActivity.class);
		// The default herd name is the R.string.qun text followed by "_1", and qid is the id the
		// server gave it.
		String herd = pick.getString(R.string.qun) + "_1", qid = Host.server("select qid from herd where qname=?", herd);
		assertEquals(herd, open.getStringExtra("name"));
		// A count of 3 shows that the creator and both picked friends became members.
		assertEquals("3", Host.server("select count(*) from herd_member where qid=? and account in (?,?,?)", qid, a, b, c));
		Host.await("the herd's id from QList", () -> qid.equals(MainHost.row("select herd_id from fri_herd where herd=?", herd)));

		QunChatActivity qun = Host.open(QunChatActivity.class, open);
		say(qun, "hi all");
		JSONArray m = msgs(pb, "Hmsg", "Herd", herd);
		assertEquals(a + " hi all", m.getString(0) + " " + m.getString(1));
		send(pb, "\"toHerd\":\"" + qid + "\"", "hi Ann", "1", "");
		Host.await("B's answer", () -> rows(qun) == 2);
		// The local herd table is named q_<A>_<herd>. isComMeg is 0 for A's own message and 1 for
		// the one received, listed in that order.
		assertEquals(a + "|hi all|0\n" + b + "|hi Ann|1", MainHost.row("select group_concat(fromUser || '|' || message || '|' || isComMeg, '\n') from \"q_" + a + "_" + herd + "\""));

		Peer pc = peer(c); // C was offline: both wait for C's unRead
		// C signs in to fetch its unread messages with the password hashed twice by MD5. The reply
		// names the herd and lists two senders, A and B.
		pc.send("{\"cmd\":\"unRead\",\"id\":\"" + c + "\",\"password\":\"" + Peer.md5(Peer.md5("pc")) + "\"}\0\r\n");
		JSONObject unread = new JSONObject(pc.next("unReadMsgQ"));
		assertEquals(herd, unread.getString("from"));
		assertEquals(2, unread.getJSONArray("fromUsers").length());

		// The name field is set to the existing herd name, so the creation is refused with the
		// qmycz toast and the server still holds only one herd of that name.
		FuXuanActivity again = pick(); // a second herd of the same name is refused
		((android.widget.EditText) again.popupWindow.getContentView().findViewById(R.id.bianji_name)).setText(herd);
		again.popupWindow.getContentView().findViewById(R.id.bianji_ok).performClick();
		Host.await("the refusal", () -> again.getString(R.string.qmycz).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", Host.server("select count(*) from herd where qname=?", herd));
		Host.click(again, R.id.fri_talk); // the same picker tries again under another name
		((android.widget.EditText) again.popupWindow.getContentView().findViewById(R.id.bianji_name)).setText(herd + "_2");
		again.popupWindow.getContentView().findViewById(R.id.bianji_ok).performClick();
		Intent second = Host.nextStarted(QunChatActivity.class);
		assertEquals(herd + "_2", second.getStringExtra("name"));
		String qid2 = Host.server("select qid from herd where qname=?", herd + "_2");
		Host.await("the second herd's id", () -> qid2.equals(MainHost.row("select herd_id from fri_herd where herd=?", herd + "_2")));
		QunChatActivity next = Host.open(QunChatActivity.class, second); // a file sent first goes to this herd
		// A 100-byte file is written to local storage and then chosen. B's Hmsg for herd_2 carries
		// the file name as its text, so the newly opened screen sends to its own herd.
		Files.write(ChatTest.local("notes.txt").toPath(), ChatTest.bytes(100));
		ChatTest.chooseFile(next, "notes.txt");
		assertEquals("notes.txt", msgs(pb, "Hmsg", "Herd", herd + "_2").getString(1));

		FuXuanActivity one = pick(); // a friend tapped off in the strip of picked friends is left out: one friend is a chat
		((com.alroria.checklistdemo.HorizontalListView) one.findViewById(R.id.imgList)).performItemClick(null, 0, 0);
		Host.click(one, R.id.fri_talk);
		assertTrue(java.util.Set.of(b, c).contains(Host.nextStarted(ChatActivity.class).getStringExtra("fid")));
	}

	/** Opens the picker, picks both friends and asks for a herd: the naming popup shows. */
	private static FuXuanActivity pick() {
		FuXuanActivity pick = Host.open(FuXuanActivity.class, new Intent());
		ListView list = pick.findViewById(R.id.ListView_catalog);
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		Host.click(pick, R.id.fri_talk);
		return pick;
	}

	/** The group chat opened as GroupChange.talk opens it: the group's message table made, then its name and table. */
	private static Intent zu(String name, String table) {
		// The table name is set on the DAO before the table is made and is also passed as the
		// tablename extra.
		cn.lorvolix.ZuMessageDao.TABLENAME = table;
		cn.lorvolix.ZuMessageDao.createTable(new cn.lorvolix.DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "zhyg.db", null).getWritableDatabase(), true);
		return new Intent().putExtra("name", name).putExtra("tablename", table);
	}

	@Test
	public void pictureVoiceAndTextInAGroupReachTheMemberAndAreStoredUnderTheGroupsId() throws Exception {
		ContactCommands.friend(Host.SERVER, a, b, "同事");
		ContactCommands.friend(Host.SERVER, b, a, "朋友");
		// The local group table is named z_<A>_<groupid of A's friend group on the server>.
		String gid = Host.server("select groupid from friend_group where owner=?", a), table = "z_" + a + "_" + gid;
		signIn();
		Peer pb = peer(b);
		ZuChatActivity chat = Host.open(ZuChatActivity.class, zu("同事", table));
		// Whitespace-only text is refused with the srbhf toast.
		say(chat, "  ");
		assertEquals(chat.getString(R.string.srbhf), ShadowToast.getTextOfLatestToast());

		Host.click(chat, R.id.chatting_plus_btn);
		// The first grid cell starts the image picker. A content URI returned as its result makes
		// the screen start cropping.
		ChatTest.tapGrid(chat, R.id.vp_contains, 0);
		ShadowActivity screen = shadowOf(chat);
		Intent pick = screen.getNextStartedActivityForResult().intent;
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = screen.getNextStartedActivityForResult().intent;
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 16×16 JPEG is written where the crop result is expected, and after sending, the
		// uploaded bytes are compared with this file.
		try (java.io.OutputStream out = new java.io.FileOutputStream(cropped)) { // what the cropping app writes
			android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		answered(() -> screen.receiveResult(crop, Activity.RESULT_OK, new Intent()));
		JSONObject g = new JSONObject(pb.next("Gmsg"));
		// The Gmsg carries the group id, the name, type "g", the sender at msgs[0], "5" at
		// msgs[3], and the upload name at msgs[4].
		assertEquals(gid + " 同事 g " + a + " 5", g.getString("Groupid") + " " + g.getString("Group") + " " + g.getString("grouptype") + " "
				+ g.getJSONArray("msgs").getString(0) + " " + g.getJSONArray("msgs").getString(3));
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(cropped.toPath()), ChatTest.uploaded("img", g.getJSONArray("msgs").getString(4))));

		// B sends to his own group "朋友", where A is a member, and A's app stores it in
		// other_group.
		send(pb, "\"toG\":[\"" + Host.server("select groupid from friend_group where owner=?", b) + "\",\"朋友\"]", "from another group", "1", "");
		Host.await("B's group message", () -> MainHost.row("select count(*) from other_group where _group='朋友'").equals("1"));
		Host.click(chat, R.id.chatting_voice_btn);
		View talk = chat.findViewById(R.id.btn_zyuyin);
		// The touch-up event's time of 1300 matches the real sleep, and the .amr file is written
		// under the screen's voiceFileName while the button is held.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Files.write(ChatTest.local("cloudchat/myvoice/" + chat.voiceFileName + ".amr").toPath(), ChatTest.bytes(2000)); // the host has no microphone
		Thread.sleep(1300);
		answered(() -> talk.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 5, 5, 0)));
		ChatTest.uploaded("voice", msgs(pb, "Gmsg", "Groupid", gid).getString(4));

		Host.click(chat, R.id.chatting_keyboard_btn);
		answered(() -> say(chat, "hi group"));
		assertEquals("hi group", msgs(pb, "Gmsg", "Groupid", gid).getString(1));
		// The rows come in send order, picture 5, voice 3 and text 1, all under the group's id.
		assertEquals(gid + "|5\n" + gid + "|3\n" + gid + "|1", MainHost.row("select group_concat(groupid || '|' || Msgtype, '\n') from \"" + table + "\""));
		Host.click(chat, R.id.right_btn); // the friend group's member list opens: it is given the group's type
		Host.open(MembersActivity.class, MainHost.started("com.veltatec.MembersActivity"));
	}

	@Test
	public void inAWorkGroupTheTopGroupNeedsPermissionAndTheMemberListIsTheGroups() throws Exception {
		// The company is a top group with parent -1, and the department is its child. A holds role
		// "4" in both, B holds "1" in the company, and C holds "4" in the department.
		int company = ContactCommands.group(Host.SERVER, "wg", "公司", -1), dept = ContactCommands.group(Host.SERVER, "wg", "研发部", company);
		ContactCommands.member(Host.SERVER, company, a, "4");
		ContactCommands.member(Host.SERVER, company, b, "1");
		ContactCommands.member(Host.SERVER, dept, a, "4");
		ContactCommands.member(Host.SERVER, dept, c, "4");
		signIn();
		Host.await("the work groups", () -> "6".equals(MainHost.row("select count(*) from work_group where userid=?", a)));
		Peer pb = peer(b), pc = peer(c);
		ZuChatActivity top = Host.open(ZuChatActivity.class, zu("公司", "wz_" + a + "_" + company));
		say(top, "to everyone");
		// A, with role "4", is refused in the top group with the mqx toast.
		assertEquals(top.getString(R.string.mqx), ShadowToast.getTextOfLatestToast());
		String wg = "\"toWG\":[\"" + company + "\",\"" + company + "\",\"1\",\"公司\"]";
		send(pc, wg, "me too", "1", ""); // the server holds the same rule
		// The server refuses C as well, answering with a toG of "412" and the company id.
		assertEquals("[\"412\",\"" + company + "\"]", new JSONObject(pc.next("sendMsg")).getString("toG"));
		send(pb, wg, "meeting at 9", "1", ""); // B may: the whole company gets it
		// B's message reaches C, a company member only through the department, and also appears in
		// A's table.
		assertEquals(b, msgs(pc, "Gmsg", "grouptype", "wg").getString(0));
		Host.await("B's message", () -> rows(top) == 1);
		assertEquals(company + "|" + b + "|meeting at 9|1", MainHost.row("select groupid, fromUser, message, isComMeg from \"wz_" + a + "_" + company + "\""));

		ZuChatActivity group = Host.open(ZuChatActivity.class, zu("研发部", "wz_" + a + "_" + dept));
		say(group, "dept only");
		assertEquals("dept only", msgs(pc, "Gmsg", "Group", "研发部").getString(1));
		// The department message reaches C, while B, who is not in the department, gets no Gmsg
		// within 500 ms.
		assertTrue(pb.quiet("Gmsg", 500));
		Host.click(group, R.id.right_btn);
		Intent members = MainHost.started("com.veltatec.MembersActivity");
		// The member list holds only the department's members. A's name is "N" plus the id, given
		// when MainHost.signIn registered A.
		assertEquals("[N" + a + ", Cai] [" + a + ", " + c + "]", java.util.Arrays.toString(members.getStringArrayExtra("names")) + " "
				+ java.util.Arrays.toString(members.getStringArrayExtra("ids")));
	}

	@Test
	public void theCourseChatSendsTextAsWrittenToTheCourseAndShowsReplies() throws Exception {
		int course = ContactCommands.group(Host.SERVER, "mg", "课程", -1);
		ContactCommands.member(Host.SERVER, course, a, "2");
		ContactCommands.member(Host.SERVER, course, b, "4");
		signIn();
		Peer pb = peer(b);
		OtherChatActivity other = Host.open(OtherChatActivity.class, new Intent());
		// Spaces and a newline alone count as blank and are refused.
		say(other, " \n ");
		assertEquals(other.getString(R.string.srbhf), ShadowToast.getTextOfLatestToast());
		say(other, "say \"hi\"");
		JSONArray m = new JSONObject(pb.next("Amsg")).getJSONArray("msgs");
		assertEquals(a + " say \"hi\"", m.getString(0) + " " + m.getString(1));
		send(pb, "\"toA\":[\"toA\"]", "ok", "1", "");
		Host.await("B's reply", () -> rows(other) == 2);
		// The quotes in the text survive both the send and the local othermessage table.
		assertEquals(a + "|say \"hi\"|0\n" + b + "|ok|1", MainHost.row("select group_concat(fromUser || '|' || message || '|' || isComMeg, '\n') from othermessage"));
	}

	/** The messages stored in the app's table, or null if it has no such table. */
	private static String stored(String table) {
		// sqlite_master is checked first so that a missing table gives null instead of a query
		// error. Herd tables have no groupid column, so '' stands in and rows read as ":text".
		return "0".equals(MainHost.row("select count(*) from sqlite_master where name=?", table)) ? null
				: MainHost.row("select group_concat(groupid || ':' || message) from (select " + (table.startsWith("q_") ? "''" : "groupid") + " as groupid, message from \"" + table + "\")");
	}

	@Test
	public void herdAndGroupMessagesArrivingOnTheOtherChatScreensAreStoredInTheirTables() throws Exception {
		ContactCommands.friend(Host.SERVER, a, b, "同事");
		ContactCommands.friend(Host.SERVER, b, a, "朋友");
		// Herd h0 makes the herd list non-empty, so the wait below can finish.
		ContactCommands.herd(Host.SERVER, "h0", a);
		String mine = Host.server("select groupid from friend_group where owner=?", a), bs = Host.server("select groupid from friend_group where owner=?", b);
		String toB = "\"toG\":[\"" + bs + "\",\"朋友\"]", groupB = "z_" + a + "_" + bs;
		signIn();
		Host.await("the herd list", () -> MainHost.row("select herd from fri_herd where user_id=?", a) != null);
		Peer pb = peer(b);
		String[] herds = new String[4];
		// Herds h1 to h3 include A and B and are made after sign-in. Index 0 is left unused.
		for (int i = 1; i < 4; i++) { // herds the phone has not heard of yet
			herds[i] = String.valueOf(ContactCommands.herd(Host.SERVER, "h" + i, a, b));
		}

		Host.open(OtherChatActivity.class, new Intent());
		send(pb, "\"toHerd\":\"" + herds[1] + "\"", "in h1", "1", "");
		// B's herd message, arriving while OtherChatActivity is open, creates and fills q_<A>_h1.
		Host.await("the herd message", () -> ":in h1".equals(stored("q_" + a + "_h1")));
		send(pb, toB, "in group", "1", "");
		Host.await("the group message", () -> (bs + ":in group").equals(stored(groupB)));

		// Sending in A's own friend group comes just before the next herd message.
		say(Host.open(ZuChatActivity.class, zu("同事", "z_" + a + "_" + mine)), "x"); // this group's id is the last one used
		send(pb, "\"toHerd\":\"" + herds[2] + "\"", "in h2", "1", "");
		Host.await("the herd message", () -> ":in h2".equals(stored("q_" + a + "_h2")));
		// Each new herd gets a fri_herd row whose tablename is its q_ table.
		assertEquals("q_" + a + "_h1\nq_" + a + "_h2", MainHost.row("select group_concat(tablename, '\n') from fri_herd where herd in ('h1','h2')"));

		Host.open(QunChatActivity.class, new Intent().putExtra("name", "h1"));
		send(pb, toB, "again", "1", "");
		// The group message received while a herd chat is open is appended to the same group
		// table.
		Host.await("the group message", () -> (bs + ":in group," + bs + ":again").equals(stored(groupB)));

		Host.open(ChatActivity.class, new Intent().putExtra("name", "Bob").putExtra("friid", b));
		send(pb, "\"toHerd\":\"" + herds[3] + "\"", "in h3", "1", "");
		Host.await("the herd message", () -> ":in h3".equals(stored("q_" + a + "_h3")));
	}
}
