/*
 * Builds and versions the app's SQLite schema through greenDAO. createAllTables and dropAllTables
 * run each DAO's DDL. OpenHelper hands SCHEMA_VERSION to Android, so a stored database with a
 * lower version triggers onUpgrade, which DevOpenHelper answers by dropping and rebuilding. The
 * constructor registers a config per DAO class in the inherited map, and newSession passes that
 * map to DaoSession, which clones its own copies, so a DAO must be registered here before a
 * session can serve it.
 */
package cn.lorvolix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 
 * GreenDao 开源数据库框架 新建与管理数据库表 并且提供了数据的增删改查操作
 * 
 * 
 */

public class DaoMaster extends AbstractDaoMaster {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases made with a lower
	 * version; under DevOpenHelper that erases their rows.
	 */
	public static final int SCHEMA_VERSION = 3;

	/**
	 * onCreate passes false, so the DAO tables use plain CREATE TABLE and fail if one already
	 * exists; the manage_group statement always carries IF NOT EXISTS.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		UserDao.createTable(db, ifNotExists);
		MessageDao.createTable(db, ifNotExists);
		FriendDao.createTable(db, ifNotExists);
		GroupDao.createTable(db, ifNotExists);
		HerdDao.createTable(db, ifNotExists);
		User_infoDao.createTable(db, ifNotExists);
		OtherGroupsDao.createTable(db, ifNotExists);
		PersonDao.createTable(db, ifNotExists);
		FaceGroupDao.createTable(db, ifNotExists);
		OtherDao.createTable(db, ifNotExists);
		OtherMessageDao.createTable(db, ifNotExists);
		WorkGroupDao.createTable(db, ifNotExists);
		// 管理群 (MGList), 与 work_group 同形另加 photokg; 没有 DAO, 各界面用 SQL 读
		db.execSQL("CREATE TABLE IF NOT EXISTS 'manage_group' ('userid' TEXT, 'gname' TEXT, 'grank' TEXT, 'g_f_id' INTEGER, 'isEnd' TEXT,"
				+ " 'isMember' TEXT, 'Gid' int, 'member_id' TEXT, 'permission' TEXT, 'photokg' TEXT);");
	}
	
	
	/**
	 * manage_group is not dropped here, so after a DevOpenHelper upgrade its rows remain and its
	 * IF NOT EXISTS create does nothing.
	 */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		UserDao.dropTable(db, ifExists);
		MessageDao.dropTable(db, ifExists);
		FriendDao.dropTable(db, ifExists);
		GroupDao.dropTable(db, ifExists);
		GroupMessageDao.dropTable(db, ifExists);
		HerdDao.dropTable(db, ifExists);
		ZuMessageDao.dropTable(db, ifExists);
		User_infoDao.dropTable(db, ifExists);
		WorkGroupDao.dropTable(db, ifExists);
		OtherGroupsDao.dropTable(db, ifExists);
		PersonDao.dropTable(db, ifExists);
		OtherMessageDao.dropTable(db, ifExists);
		FaceGroupDao.dropTable(db, ifExists);
		OtherDao.dropTable(db, ifExists);
		
	}

	/**
	 * Abstract because onUpgrade is left to subclasses, which decide how databases below
	 * SCHEMA_VERSION are migrated.
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createAllTables(db, false);
		}

	}

	/** Drops all tables on upgrade and creates them again. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF EXISTS keeps a table that was never created from aborting the upgrade; rows in
			// every dropped table are lost before onCreate rebuilds the schema.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	/**
	 * Each registerDaoClass builds a DaoConfig for that DAO against db and stores it in
	 * daoConfigMap under the DAO class, the key DaoSession looks up.
	 */
	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(UserDao.class);
		registerDaoClass(MessageDao.class);
		registerDaoClass(FriendDao.class);
		registerDaoClass(GroupDao.class);
		registerDaoClass(GroupMessageDao.class);
		registerDaoClass(HerdDao.class);
		registerDaoClass(ZuMessageDao.class);
		registerDaoClass(User_infoDao.class);
		registerDaoClass(WorkGroupDao.class);
		registerDaoClass(OtherGroupsDao.class);
		registerDaoClass(PersonDao.class);
		registerDaoClass(FaceGroupDao.class);
		registerDaoClass(OtherMessageDao.class);
		registerDaoClass(OtherDao.class);
	}

	@Override
	public DaoSession newSession() { 

		// Session scope makes each DaoSession cache loaded entities by key for its own lifetime.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {

		return new DaoSession(db, type, daoConfigMap);
	}

}
