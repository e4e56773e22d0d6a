/*
 * Takes a qun from invitation to deletion. The server gets account x and a qun h1, b signs in, and
 * a sysMsg invitation is delivered to b, who accepts it in the inbox. The qun is then renamed to
 * h2 and deleted through QunChange. Each step is checked on the server's herd and herd_member
 * tables and in the app's local database, where a qun has a fri_herd row and its own table named
 * q_<account>_<name>.
 */
package com.veltatec;

import static com.veltatec.Host.awaitToast;
import static com.veltatec.FriendTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import server.ContactCommands;
import server.Json;
import server.TestServer;

/** A qun invitation answered in IsArgeeActivity, then the qun renamed and deleted in QunChange. */
@RunWith(HostRunner.class)
public class QunTest {
	/**
	 * JUnit runs this even when an assertion fails, so the service the test starts is always
	 * stopped.
	 */
	@After
	public void tearDown() {
		MainHost.stopService();
	}

	@Test
	public void anInvitationIsAcceptedThenTheQunIsRenamedAndDeleted() throws Exception {
		String b = "1390081", x = "1390082";
		TestServer.account(x, "pw" + x, "Xu");
		int qid = ContactCommands.herd(Host.SERVER, "h1", x);
		ActivityController<MainActivity> main = MainHost.signIn(b);
		// The main activity stays paused while the invitation arrives and is resumed before the
		// qun tab is opened.
		main.pause();
		MainHost.startService(b);
		// the invitation as the server sends it for a new qun (createQ, with the group chats)
		JsonArray msgs = new JsonArray();
		// The third value, 12, is the Msgtype that the next await looks for in the stored message
		// row.
		for (String v : new String[] { "群邀请:Xu邀请您加入h1[" + qid + "]", "1766000000", "12", "" }) {
			msgs.add(v);
		}
		Host.SERVER.deliver(b, Json.msg("sysMsg", "msgs", msgs));
		Host.await("the invitation stored", () -> "12".equals(MainHost.row("select Msgtype from message where fromUser='11111111' and toUser=?", b)));
		IsArgeeActivity inbox = FriendTest.inbox(main);
		inbox.ok.performClick();
		awaitToast(R.string.ycl);
		assertNotNull(Host.server("select qid from herd_member where qid = " + qid + " and account = ?", b));
		// For example, with b = 1390081 the accepted qun's local table is q_1390081_h1.
		Host.await("the qun listed", () -> MainHost.row("select name from sqlite_master where name=?", "q_" + b + "_h1") != null);

		main.resume();
		QunChange qun = Host.open(QunChange.class, open(main, R.id.tab_qun, "h1", "QunChange"));
		Host.click(qun, R.id.qun_bj);
		qun.bianji_name.setText("h2");
		qun.bianji_ok.performClick();
		// The rename has to move the table as well: q_1390081_h2 must exist, and fri_herd's row
		// for h2 must name it.
		Host.await("the qun and its table renamed", () -> MainHost.row("select name from sqlite_master where name=?", "q_" + b + "_h2") != null
				&& ("q_" + b + "_h2").equals(MainHost.row("select tablename from fri_herd where herd='h2'")));
		assertEquals("h2", Host.server("select qname from herd where qid = " + qid));

		// The screen is opened again, this time found in the list under the new name h2.
		qun = Host.open(QunChange.class, open(main, R.id.tab_qun, "h2", "QunChange"));
		Host.click(qun, R.id.qun_del);
		// Deletion is checked locally (no fri_herd row for b and no q_ table) and on the server
		// (the herd row is gone).
		Host.await("the qun and its table gone", () -> MainHost.row("select herd from fri_herd where user_id=?", b) == null
				&& MainHost.row("select name from sqlite_master where name=?", "q_" + b + "_h2") == null);
		assertNull(Host.server("select qid from herd where qid = " + qid));
	}
}
