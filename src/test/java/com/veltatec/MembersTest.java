/*
 * Tests the member list screens, the personal data screens and AlarmActivity. The managed-group
 * test seeds groups and a friendship on the server, signs in and opens the group through
 * FriendTest.open. A friend's row starts ChatActivity, while a stranger's row raises a dialog
 * whose confirm sends a request, which a Peer receives. The other tests open screens directly with
 * extras, edit the profile through ChangePersonal and check the server's tables, or write a PNG to
 * the card for AlarmActivity.
 */
package com.veltatec;

import static com.veltatec.Host.awaitToast;
import static com.veltatec.FriendTest.open;
import static com.veltatec.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.ContactCommands;
import server.TestServer;

/** Member lists (MembersActivity, OtherMembersActivity), the personal data screens and the alarm picture. */
@RunWith(HostRunner.class)
public class MembersTest {
	@After
	public void tearDown() {
		MainHost.stopService();
	}

	@Test
	public void aManagedGroupsMemberOpensTheChatOfAFriendOrAsksAStranger() throws Exception {
		String a = "1390091", b = "1390092", c = "1390093";
		TestServer.account(b, "pw" + b, "Bo Li");
		TestServer.account(c, "pw" + c, "Cy");
		int course = ContactCommands.group(Host.SERVER, "mg", "课程", -1);
		for (String m : new String[] { a, b, c }) {
			// a holds "3" in the course; b and c hold "4".
			ContactCommands.member(Host.SERVER, course, m, m.equals(a) ? "3" : "4");
		}
		ContactCommands.member(Host.SERVER, ContactCommands.group(Host.SERVER, "mg", "社团", -1), a, "4"); // a later row without the right
		ContactCommands.friend(Host.SERVER, a, b, "同学");
		ActivityController<MainActivity> main = MainHost.signIn(a);
		MainHost.startService(a);
		// Waits for four managed-group rows with isMember '1' and for b's friend row before
		// opening the tab.
		Host.await("the managed group", () -> "4".equals(MainHost.row("select count(*) from manage_group where userid=? and isMember='1'", a))
				&& MainHost.row("select friend_id from friend where user_id=?", a) != null);
		Intent members = open(main, R.id.tab_groups, "课程", "OtherMembersActivity");
		OtherMembersActivity list = Host.open(OtherMembersActivity.class, members);
		// The title is the group name, six spaces and the id.
		assertEquals("课程      " + course, ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
		assertTrue("the group's owner may switch its snapshot", list.selG());
		ListView mem = (ListView) list.findViewById(R.id.mem);
		// Members keep insertion order a, b, c, so position 1 is b and position 2 is c.
		mem.performItemClick(null, 1, 1); // Bo, a friend
		Intent chat = MainHost.started("com.veltatec.ChatActivity");
		assertEquals("Bo Li|" + b, chat.getStringExtra("name") + "|" + chat.getStringExtra("friid"));

		// A fresh screen from the same intent.
		list = Host.open(OtherMembersActivity.class, members);
		((ListView) list.findViewById(R.id.mem)).performItemClick(null, 2, 2); // Cy, not a friend
		// c's Peer connects before the confirm, so the request reaches it; the message holds a's
		// id in brackets followed by "\",\"".
		try (Peer peerC = new Peer(c, "pw" + c)) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the main looper
			assertTrue(peerC.next("sysMsg").contains("[" + a + "]\",\""));
		}
		// The sqytj toast confirms the request was sent.
		awaitToast(R.string.sqytj);
	}

	@Test
	public void aGroupChatsMemberListShowsTheMembers() {
		// All extras are given directly, so no server or sign-in is needed.
		Intent intent = new Intent().putExtra("name", "研发部").putExtra("id", 7).putExtra("names", new String[] { "Ann", "Bo" })
				.putExtra("ids", new String[] { "1390101", "1390102" }).putExtra("kg", "0").putExtra("kgs", new String[] { "0", "1" })
				.putExtra("type", "wz").putExtra("gid", "7");
		MembersActivity members = Host.open(MembersActivity.class, intent);
		assertEquals("研发部      7", ((TextView) members.findViewById(R.id.tv_name)).getText().toString());
		ListView mem = (ListView) members.findViewById(R.id.mem);
		assertEquals(2, mem.getCount());
		// Row 1 is "Bo", and its photo view is hidden.
		View row = mem.getAdapter().getView(1, null, mem);
		assertEquals("Bo", ((TextView) row.findViewById(R.id.title_address_tv)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.mem_photo).getVisibility());
	}

	@Test
	public void personalDataShowsTheAccountAndChangePersonalKeepsTheChangeOnTheServer() throws Exception {
		String a = "1390111";
		MainHost.signIn(a);
		MainHost.startService(a);
		PersonalData data = Host.open(PersonalData.class, new Intent());
		assertEquals(str(R.string.ylh) + a, ((TextView) data.findViewById(R.id.ylh)).getText().toString());
		// Before any change, textView5 holds the account itself.
		assertEquals(a, ((TextView) data.findViewById(R.id.textView5)).getText().toString());
		Host.click(data, R.id.info_change);
		ChangePersonal change = Host.open(ChangePersonal.class, Host.nextStarted(ChangePersonal.class));
		// The edit screen is filled from the server asynchronously, so the test waits for the
		// default name "N" plus the account.
		Host.await("the data from the server", () -> ("N" + a).equals(((TextView) change.findViewById(R.id.c_name)).getText().toString()));
		Host.type(change, R.id.c_name, "Ann");
		Host.type(change, R.id.c_workplace, "Veltatec");
		// The 12 typed digits are stored as "13900001111".
		Host.type(change, R.id.c_tel, "139000011112"); // 11 digits at most
		Host.click(change, R.id.btn_save);
		awaitToast(R.string.xgcg);
		// Saving starts PersonalData again, which shows the new values; the server row joins user
		// and profile.
		data = Host.open(PersonalData.class, Host.nextStarted(PersonalData.class));
		assertEquals(str(R.string.x_m) + "Ann", ((TextView) data.findViewById(R.id.xm)).getText().toString());
		assertEquals("Veltatec|13900001111", ((TextView) data.findViewById(R.id.textView4)).getText() + "|" + ((TextView) data.findViewById(R.id.textView5)).getText());
		assertEquals("Ann|Veltatec|13900001111", Host.server("select u.U_Name, p.workplace, p.tel from user u join profile p on p.account = u.U_LoginID where u.U_LoginID = ?", a));
	}

	@Test
	public void theAlarmPictureIsShown() throws Exception {
		Host.phone();
		File file = new File(Host.card().toFile(), "alarm.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 40 by 30 PNG; the width read back shows AlarmActivity decoded the file at the url
			// extra.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AlarmActivity alarm = Host.open(AlarmActivity.class, new Intent().putExtra("url", file.getPath()));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) alarm.findViewById(R.id.iv_alarm)).getDrawable();
		assertNotNull(shown);
		assertEquals(40, shown.getBitmap().getWidth());
	}
}
