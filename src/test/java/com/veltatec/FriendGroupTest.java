/*
 * Signs in account a, who already has friend b in the group "同事" on the server, starts the service
 * and waits for the friend groups to sync. GroupChange is reopened from the groups tab before each
 * action. Each action is checked by its toast, by the local friend and fri_group tables, or by the
 * server's friend_group table.
 */
package com.veltatec;

import static com.veltatec.FriendTest.awaitStarted;
import static com.veltatec.Host.awaitToast;
import static com.veltatec.FriendTest.open;
import static com.veltatec.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ContactCommands;
import server.TestServer;

/** Friend groups in GroupChange: the group chat, new, renamed (a name taken is refused) and deleted (its friends move to the default group). */
@RunWith(HostRunner.class)
public class FriendGroupTest {
	/**
	 * Stops the signed-in account's service after the test.
	 */
	@After
	public void tearDown() {
		MainHost.stopService();
	}

	@Test
	public void friendGroupsAreMadeRenamedAndDeleted() throws Exception {
		String a = "1390071", b = "1390072";
		TestServer.account(b, "pw" + b, "Bo");
		// Made on the server before sign-in, so the service's sync fills friend and fri_group for
		// a.
		ContactCommands.friend(Host.SERVER, a, b, "同事");
		ActivityController<MainActivity> main = MainHost.signIn(a);
		MainHost.startService(a);
		// The sync is asynchronous, so the group's id is read only after a row appears.
		Host.await("the friend groups", () -> MainHost.row("select groupid from fri_group where user_id=?", a) != null);
		String gid = MainHost.row("select groupid from fri_group where user_id=? and _group='同事'", a);
		// the group chat opens on the message table the chats use
		GroupChange group = Host.open(GroupChange.class, open(main, R.id.tab_groups, "同事", "GroupChange"));
		Host.click(group, R.id.group_talk);
		Intent chat = awaitStarted("com.veltatec.ZuChatActivity");
		// The chat's table name is "z_", the user, "_" and the group id; for example z_1390071_
		// followed by the gid.
		assertEquals("同事|z_" + a + "_" + gid, chat.getStringExtra("name") + "|" + chat.getStringExtra("tablename"));
		assertNotNull(MainHost.row("select name from sqlite_master where name=?", "z_" + a + "_" + gid));

		group = Host.open(GroupChange.class, open(main, R.id.tab_groups, "同事", "GroupChange"));
		Host.click(group, R.id.group_add);
		// The add form's fields are used directly instead of being found by id.
		group.add_g.performClick();
		group.add_name.setText("家人");
		group.add_ok.performClick();
		awaitToast(R.string.tjcg);
		// The new group must also exist on the server, owned by a.
		assertNotNull(Host.server("select groupid from friend_group where owner = ? and gname = '家人'", a));

		group = Host.open(GroupChange.class, open(main, R.id.tab_groups, "同事", "GroupChange"));
		Host.click(group, R.id.group_bj);
		// "家人" now exists, so this rename is refused with the zmct toast.
		group.bianji_name.setText("家人");
		group.bianji_ok.performClick();
		awaitToast(R.string.zmct);
		group = Host.open(GroupChange.class, open(main, R.id.tab_groups, "同事", "GroupChange"));
		Host.click(group, R.id.group_bj);
		group.bianji_name.setText("同学");
		group.bianji_ok.performClick();
		// A successful rename also moves b to the new name in the local friend table.
		Host.await("the friend's group renamed", () -> "同学".equals(MainHost.row("select _group from friend where user_id=? and friend_id=?", a, b)));

		// The group is now listed under its new name.
		group = Host.open(GroupChange.class, open(main, R.id.tab_groups, "同学", "GroupChange"));
		Host.click(group, R.id.group_del);
		awaitToast(R.string.scyd);
		// After the delete, b's local group becomes the default group's name.
		Host.await("the friend in the default group", () -> str(R.string.wfzhy).equals(MainHost.row("select _group from friend where user_id=? and friend_id=?", a, b)));
		assertNull(Host.server("select groupid from friend_group where owner = ? and gname = '同学'", a));
		// the default group is neither renamed nor deleted
		group = Host.open(GroupChange.class, open(main, R.id.tab_groups, str(R.string.wfzhy), "GroupChange"));
		Host.click(group, R.id.group_bj);
		// Editing the default group gives only the mqx toast.
		assertEquals(str(R.string.mqx), ShadowToast.getTextOfLatestToast());
	}
}
