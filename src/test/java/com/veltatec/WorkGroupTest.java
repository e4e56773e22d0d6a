/*
 * Exercises work groups through three screens against the server replacement. Each test seeds the
 * server with ContactCommands: a root company group, memberships, sub-groups and friendships. It
 * then signs one account in, starts the service and waits until the local tables mirror the
 * server, then opens a screen from a main-screen tab. After each action it waits for a toast or a
 * local row, then checks the server's work_group, work_member or friendship tables.
 */
package com.veltatec;

import static com.veltatec.Host.awaitToast;
import static com.veltatec.FriendTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import server.ContactCommands;
import server.TestServer;

/** Work groups: made, renamed and deleted in GroupChange; join requests; members moved and removed in ChildChange. */
@RunWith(HostRunner.class)
public class WorkGroupTest {
	private static void choose(Spinner spinner, int position) {
		// Calls onItemSelected directly, with no item view and the position passed as both
		// position and row id, so the screen reacts during this call.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	@After
	public void tearDown() {
		// JUnit runs this even after a failed assertion, so the service every test starts is
		// always stopped.
		MainHost.stopService();
	}

	@Test
	public void aCompanyAdminMakesRenamesAndDeletesAWorkGroup() throws Exception {
		String a = "1390041";
		// A root group, with parent -1; the returned id is its gid, which the server queries below
		// filter by.
		int company = ContactCommands.group(Host.SERVER, "wg", "公司", -1);
		// Account a joins with the value "1", the same value that makes a the company's admin in
		// the join-request test.
		ContactCommands.member(Host.SERVER, company, a, "1");
		ActivityController<MainActivity> main = MainHost.signIn(a);
		MainHost.startService(a);
		// Rows with isMember='0' are groups and rows with '1' are members; a group row for a shows
		// the service has synced the tree.
		Host.await("the work groups", () -> MainHost.row("select Gid from work_group where userid=? and isMember='0'", a) != null);
		GroupChange group = Host.open(GroupChange.class, open(main, R.id.tab_groups, "公司", "GroupChange"));
		Host.click(group, R.id.group_add);
		group.add_wg.performClick();
		choose((Spinner) group.dialogAdd.findViewById(R.id.grank_name), 0); // under 公司
		group.add_name.setText("研发部");
		group.add_ok.performClick();
		awaitToast(R.string.tjcg);
		// The new group's gid is read from the server by name and parent, and the local list must
		// then show that same Gid.
		String dev = Host.server("select gid from work_group where gname = '研发部' and g_f_id = " + company);
		Host.await("the new group listed", () -> MainHost.row("select Gid from work_group where userid=? and gname='研发部' and Gid=?", a, dev) != null);

		group = Host.open(GroupChange.class, open(main, R.id.tab_groups, "研发部", "GroupChange"));
		Host.click(group, R.id.group_bj);
		group.bianji_name.setText("公司"); // the tree has one already
		group.bianji_ok.performClick();
		// A duplicate name must produce the zmct toast; the screen is then reopened from the list,
		// still under 研发部, for a real rename.
		awaitToast(R.string.zmct);
		group = Host.open(GroupChange.class, open(main, R.id.tab_groups, "研发部", "GroupChange"));
		Host.click(group, R.id.group_bj);
		group.bianji_name.setText("开发部");
		group.bianji_ok.performClick();
		awaitToast(R.string.cmmcg);
		assertEquals("开发部", Host.server("select gname from work_group where gid = " + dev));
		Host.await("the group renamed", () -> MainHost.row("select Gid from work_group where userid=? and gname='开发部'", a) != null);

		group = Host.open(GroupChange.class, open(main, R.id.tab_groups, "开发部", "GroupChange"));
		Host.click(group, R.id.group_del);
		awaitToast(R.string.sccg);
		assertNull(Host.server("select gid from work_group where gid = " + dev));
		// Deletion is checked on the server and in the local group rows.
		assertNull(MainHost.row("select Gid from work_group where Gid=? and isMember='0'", dev));
	}

	@Test
	public void aJoinRequestFromAddWorkGroupIsAcceptedWithAPermission() throws Exception {
		String a = "1390051", b = "1390052";
		int company = ContactCommands.group(Host.SERVER, "wg", "公司", -1);
		ContactCommands.member(Host.SERVER, company, a, "1");
		// A sub-group under the company; b is not a member of it yet.
		int dev = ContactCommands.group(Host.SERVER, "wg", "研发部", company);
		ActivityController<MainActivity> mainB = MainHost.signIn(b);
		MainHost.startService(b);
		// B: the main screen's menu opens AddWorkGroup
		AddWorkGroup join = Host.open(AddWorkGroup.class, new Intent());
		// The request names the group by its numeric gid, typed into the hyzh field.
		Host.type(join, R.id.hyzh, String.valueOf(dev));
		Host.click(join, R.id.addfriend_ok);
		awaitToast(R.string.sqytj);
		// A, the company's admin, signs in and answers the request with a permission
		ActivityController<MainActivity> mainA = FriendTest.handOver(mainB, a);
		// Msgtype 13 marks the join request, compared with 12 for the qun invitation in QunTest;
		// a's local copy of 研发部 is also needed before the inbox can answer.
		Host.await("the request and the groups", () -> "13".equals(MainHost.row("select Msgtype from message where fromUser='11111111' and toUser=?", a))
				&& MainHost.row("select Gid from work_group where userid=? and gname='研发部'", a) != null);
		IsArgeeActivity inbox = FriendTest.inbox(mainA);
		// ok is pressed both before and after the spinner choice, and the ycl toast is awaited
		// only after the second press.
		inbox.ok.performClick();
		choose(inbox.permission_name, 1); // 部门管理员
		inbox.ok.performClick();
		awaitToast(R.string.ycl);
		// Worked case: choosing spinner position 1 is stored as permission "3", both on the
		// server's work_member row and in a's local member row.
		assertEquals("3", Host.server("select permission from work_member where gid = " + dev + " and account = ?", b));
		Host.await("B listed as a member", () -> "3".equals(MainHost.row("select permission from work_group where userid=? and member_id=? and isMember='1'", a, b)));
	}

	@Test
	public void aFriendWhoIsAMemberIsMovedToAnotherFriendGroupThenRemovedFromTheWorkGroup() throws Exception {
		String a = "1390061", b = "1390062", c = "1390063";
		TestServer.account(b, "pw" + b, "Bo");
		TestServer.account(c, "pw" + c, "Cy");
		int company = ContactCommands.group(Host.SERVER, "wg", "公司", -1);
		ContactCommands.member(Host.SERVER, company, a, "1");
		// b is a member of the company with "4", and is also a's friend in group 同事, so b shows up
		// in both lists.
		ContactCommands.member(Host.SERVER, company, b, "4");
		ContactCommands.friend(Host.SERVER, a, b, "同事");
		ContactCommands.friend(Host.SERVER, a, c, "家人");
		ActivityController<MainActivity> main = MainHost.signIn(a);
		MainHost.startService(a);
		// Both of a's friend groups must be synced, because the move spinner picks the second one,
		// at position 1.
		Host.await("friends and members", () -> MainHost.row("select Gid from work_group where userid=? and member_id=?", a, b) != null
				&& "2".equals(MainHost.row("select count(*) from fri_group where user_id=?", a)));
		ChildChange child = Host.open(ChildChange.class, open(main, R.id.tab_friends, "Bo", "ChildChange"));
		Host.click(child, R.id.child_move);
		child.popupWindow.getContentView().findViewById(R.id.move_fri).performClick();
		choose((Spinner) child.popupWindow.getContentView().findViewById(R.id.move_name), 1); // 家人
		child.move_ok.performClick();
		Host.await("the friend moved", () -> "家人".equals(MainHost.row("select _group from friend where user_id=? and friend_id=?", a, b)));
		// The server keeps the friend's group by id in friendship, and the join turns that id back
		// into its name.
		assertEquals("家人", Host.server("select g.gname from friendship f join friend_group g on g.groupid = f.groupid where f.owner = ? and f.friend = ?", a, b));

		// The screen is opened again for b after the move, this time to delete.
		child = Host.open(ChildChange.class, open(main, R.id.tab_friends, "Bo", "ChildChange"));
		Host.click(child, R.id.child_del);
		// del_cy removes b from the work group; the checks are that b's local member row and the
		// server's work_member row are both gone.
		child.popupWindow.getContentView().findViewById(R.id.del_cy).performClick();
		Host.await("the member removed", () -> MainHost.row("select Gid from work_group where userid=? and member_id=?", a, b) == null);
		assertNull(Host.server("select id from work_member where account = ?", b));
	}
}
