/*
 * Checks that entities inserted through the DAO session land in the columns that raw SQL later
 * reads, and that query-builder deletes remove only the matching rows. Each test opens the
 * "zhyg.db" database through DaoMaster.DevOpenHelper, wraps it in a session and inserts through
 * the DAOs. The first test reads the rows back with row, which joins the first result row's
 * columns with "|". The second test loads messages and work groups back as entities and expects
 * them in the order they were inserted.
 */
package com.veltatec;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.FaceGroup;
import cn.lorvolix.Friend;
import cn.lorvolix.Group;
import cn.lorvolix.GroupDao;
import cn.lorvolix.Message;
import cn.lorvolix.Person;
import cn.lorvolix.PersonDao;
import cn.lorvolix.User;
import cn.lorvolix.WorkGroup;

@RunWith(HostRunner.class)
public class DataLayerTest {
	@Test
	public void rowsSavedThroughTheDaosReadBackAsTheScreensQueryThem() {
		// The same database file name FriendTest opens, so the tables checked here are the ones
		// the screens read.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "zhyg.db", null).getWritableDatabase();
		DaoSession session = new DaoMaster(db).newSession();
		session.getUserDao().insert(new User("1380000", "pw", "1", "2026-12-17 10:00:00"));
		session.getFriendDao().insert(new Friend("1380000", "1390000", "Li", "同事", "0"));
		session.getGroupDao().insert(new Group("1380000", "同事", "7"));
		// A null id lets the table assign the key: Wang gets 1 and Zhao gets 2, which the check on
		// u2 expects.
		session.getPersonDao().insert(new Person(null, "u1", "Wang", "1370000", "g1"));
		session.getPersonDao().insert(new Person(null, "u2", "Zhao", "1370001", "g1"));
		session.getFaceGroupDao().insert(new FaceGroup(null, "g1", "考勤"));

		// Columns come back in select order joined by "|", so "pw|1|..." is password, then isrem,
		// then login_date.
		assertEquals("pw|1|2026-12-17 10:00:00", row(db, "select password, isrem, login_date from user where id=?", "1380000"));
		assertEquals("1390000|Li|同事|0", row(db, "select friend_id, friend_name, _group, auto from friend where user_id=?", "1380000"));
		// Group's second and third arguments are stored as _group and groupid in the fri_group
		// table.
		assertEquals("同事|7", row(db, "select _group, groupid from fri_group where user_id=?", "1380000"));
		assertEquals("2|Zhao", row(db, "select id, uname from person where uid=?", "u2"));
		assertEquals("考勤", row(db, "select groupname from facegroup where groupid=?", "g1"));

		// the screens' deletes through the query builder
		session.getPersonDao().queryBuilder().where(PersonDao.Properties.uid.eq("u1")).buildDelete().executeDeleteWithoutDetachingEntities();
		// Groupid "7" matches the only group row, so none is left afterwards.
		session.getGroupDao().queryBuilder().where(GroupDao.Properties.groupid.eq("7")).buildDelete().executeDeleteWithoutDetachingEntities();
		// Only u1 (Wang) was deleted, so Zhao remains and the count is 1.
		assertEquals("1", row(db, "select count(*) from person"));
		assertEquals("0", row(db, "select count(*) from fri_group"));
	}

	@Test
	public void messagesFromOneSenderAndGroupsOfOneCreatorLoadAsTwoEach() {
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "zhyg.db", null).getWritableDatabase();
		DaoSession session = new DaoMaster(db).newSession();
		session.getMessageDao().insert(new Message("Bo", "1380000", "2026-12-17 10:00:00", "hi", 1, 0, "", "1"));
		session.getMessageDao().insert(new Message("Bo", "1380000", "2026-12-17 10:01:00", "are you there", 1, 0, "", "1"));
		StringBuilder texts = new StringBuilder();
		for (Message m : session.getMessageDao().loadAll()) {
			texts.append(m.getMessage()).append(';');
		}
		assertEquals("hi;are you there;", texts.toString());
		// two work groups made by one user, as GroupChange.addWGroup stores them
		session.getWorkGroupDao().insert(new WorkGroup("1380000", "公司", 1, 0, "1", "0", "0"));
		session.getWorkGroupDao().insert(new WorkGroup("1380000", "研发部", 2, 1, "1", "0", "0"));
		StringBuilder names = new StringBuilder();
		for (WorkGroup g : session.getWorkGroupDao().loadAll()) {
			names.append(g.getGname()).append(';');
		}
		assertEquals("公司;研发部;", names.toString());
	}

	/**
	 * Reads only the first row. With no row, moveToFirst leaves the cursor before the start and
	 * getString throws, so callers pass queries that return a row; count(*) always does. The try
	 * closes the cursor.
	 */
	private static String row(SQLiteDatabase db, String sql, String... args) {
		try (Cursor c = db.rawQuery(sql, args)) {
			c.moveToFirst();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// The separator goes before every column except the first, and a NULL column
				// appends "null".
				sb.append(i > 0 ? "|" : "").append(c.getString(i));
			}
			return sb.toString();
		}
	}
}
