/*
 * Seeds the test server with contacts for one account, signs that account in, and checks the main
 * screen's three tabs and the extras each row click passes on. signInWithContacts must run first
 * in each test, because it fills the main, list and id fields that tab, open and the assertions
 * read. tab switches tabs and reads the shared contact list. open clicks a row of whichever tab is
 * showing and returns the intent recorded for the named screen. tearDown stops the service after
 * each test.
 */
package com.veltatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alroria.datum.Datum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.ContactCommands;
import server.TestServer;

@RunWith(HostRunner.class)
public class MainScreenTest {
	private MainActivity main;
	private ListView list;
	/**
	 * Server group ids kept for the second test, which compares them with the groupid and id
	 * extras.
	 */
	private int friendGroup, company, course;

	/** Friends, a work-group tree, a managed group and herds held by the server for account a, then a's sign-in. */
	private void signInWithContacts(String a) throws Exception {
		// The other accounts are suffixes of a, so "1380001" gives "13800012", "13800013" and
		// "13800014", the ids the assertions expect.
		String b = a + "2", c = a + "3", d = a + "4";
		TestServer.account(b, "x", "Li");
		TestServer.account(c, "x", "Wang");
		TestServer.account(d, "x", "Zhao");
		ContactCommands.friend(Host.SERVER, a, b, "同事");
		ContactCommands.friend(Host.SERVER, a, c, "家人");
		// The fourth argument is -1 here and company for the sub-group two lines down, which
		// builds the work-group tree.
		company = ContactCommands.group(Host.SERVER, "wg", "公司", -1);
		ContactCommands.member(Host.SERVER, company, a, "1");
		ContactCommands.member(Host.SERVER, ContactCommands.group(Host.SERVER, "wg", "研发部", company), d, "4");
		course = ContactCommands.group(Host.SERVER, "mg", "课程", -1);
		ContactCommands.member(Host.SERVER, course, a, "2");
		ContactCommands.member(Host.SERVER, course, d, "4");
		ContactCommands.herd(Host.SERVER, "h1", a, b);
		ContactCommands.herd(Host.SERVER, "h2", a, c);
		main = MainHost.signIn(a).get();
		list = (ListView) main.findViewById(R.id.contact_list);
		// Blocks until the sign-in sync has landed: three friend rows, two herds and three
		// managed-group rows; reading the lists earlier would see partial data.
		Host.await("the lists", () -> list.getCount() == 3 && MainHost.row("select count(*) from fri_herd where user_id=?", a).equals("2")
				&& MainHost.row("select count(*) from manage_group where userid=?", a).equals("3"));
		// The local id of the "同事" friend group, read after sync so the extra can be compared
		// against it.
		friendGroup = Integer.parseInt(MainHost.row("select groupid from fri_group where _group='同事'"));
	}

	/**
	 * Assumes the click fills the list before returning and that every item is a String; any other
	 * item type fails the cast.
	 */
	private String[] tab(int id) {
		Host.click(main, id);
		String[] labels = new String[list.getCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = (String) list.getItemAtPosition(i);
		}
		return labels;
	}

	private Intent open(int row, String screen) {
		// The view is null and position and id are both row, which is enough for the list's click
		// listener.
		list.performItemClick(null, row, row);
		return MainHost.started("com.veltatec." + screen);
	}

	@After
	public void tearDown() {
		MainHost.stopService();
	}

	@Test
	public void signingInLandsOnListsOfWhatTheServerHolds() throws Exception {
		signInWithContacts("1380001");
		assertArrayEquals(new String[] { "Li", "Wang", "Zhao" }, tab(R.id.tab_friends));
		// Friend groups come first, then the work group before its sub-group, then the managed
		// group.
		assertArrayEquals(new String[] { "同事", "家人", "公司", "研发部", "课程" }, tab(R.id.tab_groups));
		assertArrayEquals(new String[] { "h1", "h2" }, tab(R.id.tab_qun));
		assertEquals("13800012|Li|同事", MainHost.row("select friend_id, friend_name, _group from friend where user_id='1380001' order by friend_id"));
		// The herd's local table name is "q_", the account, "_" and the herd name.
		assertEquals("q_1380001_h1", MainHost.row("select tablename from fri_herd where herd='h1'"));
		// the account's own work-group permission is the map permission the management screens read
		assertEquals("1", Datum.getMap_permission());
		// the profile shows the name the account has on the server
		Host.await("the profile", () -> "N1380001".equals(MainHost.row("select name from user where id='1380001'")));
		PersonalData profile = Host.open(PersonalData.class, new Intent());
		assertEquals(profile.getString(R.string.x_m) + "N1380001", ((TextView) profile.findViewById(R.id.xm)).getText().toString());
	}

	@Test
	public void eachRowOpensItsScreenWithTheExtrasItReads() throws Exception {
		signInWithContacts("1380011");
		tab(R.id.tab_friends);
		// Row 0 is the friend b; row 2 is d, who is only a work-group member and opens ChildChange
		// instead.
		Intent i = open(0, "AllFriendChange");
		assertEquals("Li|13800112", i.getStringExtra("friname") + "|" + i.getStringExtra("friid"));
		i = open(2, "ChildChange");
		assertEquals("Zhao|13800114", i.getStringExtra("childname") + "|" + i.getStringExtra("childid"));
		tab(R.id.tab_groups);
		// Both friend groups and work groups open GroupChange, with the matching group id as a
		// string extra.
		i = open(0, "GroupChange");
		assertEquals("同事|" + friendGroup, i.getStringExtra("groupname") + "|" + i.getStringExtra("groupid"));
		i = open(2, "GroupChange");
		assertEquals("公司|" + company, i.getStringExtra("groupname") + "|" + i.getStringExtra("groupid"));
		i = open(4, "OtherMembersActivity");
		// The managed group is row 4; its id is an int extra, and its member arrays list a before
		// d, with a's server name "N" plus the account.
		assertEquals("课程|" + course + "|mz|0", i.getStringExtra("name") + "|" + i.getIntExtra("id", -1) + "|" + i.getStringExtra("type") + "|" + i.getStringExtra("kg"));
		assertArrayEquals(new String[] { "1380011", "13800114" }, i.getStringArrayExtra("ids"));
		assertArrayEquals(new String[] { "N1380011", "Zhao" }, i.getStringArrayExtra("names"));
		tab(R.id.tab_qun);
		assertEquals("h2", open(1, "QunChange").getStringExtra("qunname"));
	}
}
