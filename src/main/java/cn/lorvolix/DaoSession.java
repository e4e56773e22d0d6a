/*
 * Holds one set of DAOs for a database and maps each entity class to its DAO. The constructor
 * clones the DaoConfig that DaoMaster registered for each DAO, gives each clone an identity scope
 * of the requested type, builds the DAO on that clone and registers it, so two sessions never
 * share entity caches. clear() empties those caches, and the getters hand out the DAOs built once
 * in the constructor.
 */
package cn.lorvolix;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 
 * GreenDao 开源数据库框架 新建与管理数据库表 并且提供了数据操作的相关的方法
 * 
 */
public class DaoSession extends AbstractDaoSession {

	/**
	 * Per-session clones of the master's configs; each carries its own identity scope, the cache
	 * that clear() empties.
	 */
	private final DaoConfig userDaoConfig;
	private final DaoConfig messageDaoConfig;
	private final DaoConfig friendDaoConfig;
	private final DaoConfig groupDaoConfig;
	private final DaoConfig groupmessageDaoConfig;
	private final DaoConfig herdDaoConfig;
	private final DaoConfig zumessageDaoConfig;
	private final DaoConfig user_infoDaoConfig;
	private final DaoConfig workgroupDaoConfig;
	private final DaoConfig othergroupsDaoConfig;
	private final DaoConfig personDaoConfig;
	private final DaoConfig facegroupDaoConfig;
	private final DaoConfig otherDaoConfig;
	private final DaoConfig othermessageDaoConfig;

	/**
	 * Built once in the constructor and returned by the getters, so every caller of one session
	 * shares these instances.
	 */
	private final UserDao userDao;
	private final MessageDao messageDao;
	private final FriendDao friendDao;
	private final GroupDao groupDao;
	private final GroupMessageDao groupmessageDao;
	private final HerdDao herdDao;
	private final ZuMessageDao zumessageDao;
	private final User_infoDao user_infoDao;
	private final WorkGroupDao workgroupDao;
	private final OtherGroupsDao othergroupsDao;
	private final PersonDao personDao;
	private final FaceGroupDao facegroupDao;
	private final OtherDao otherDao;
	private final OtherMessageDao othermessageDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// get returns null for a DAO class DaoMaster did not register, and clone would then throw,
		// so each DAO added here must also be registered in the DaoMaster constructor. Cloning
		// keeps initIdentityScope from changing the master's shared config.
		userDaoConfig = daoConfigMap.get(UserDao.class).clone();
		// With IdentityScopeType.Session, loading the same key twice in this session returns the
		// same cached object; with None no cache is made.
		userDaoConfig.initIdentityScope(type);

		messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
		messageDaoConfig.initIdentityScope(type);

		friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
		friendDaoConfig.initIdentityScope(type);

		groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
		groupDaoConfig.initIdentityScope(type);

		groupmessageDaoConfig = daoConfigMap.get(GroupMessageDao.class).clone();
		groupmessageDaoConfig.initIdentityScope(type);

		herdDaoConfig = daoConfigMap.get(HerdDao.class).clone();
		herdDaoConfig.initIdentityScope(type);

		zumessageDaoConfig = daoConfigMap.get(ZuMessageDao.class).clone();
		zumessageDaoConfig.initIdentityScope(type);

		user_infoDaoConfig = daoConfigMap.get(User_infoDao.class).clone();
		user_infoDaoConfig.initIdentityScope(type);

		workgroupDaoConfig = daoConfigMap.get(WorkGroupDao.class).clone();
		workgroupDaoConfig.initIdentityScope(type);

		othergroupsDaoConfig = daoConfigMap.get(OtherGroupsDao.class).clone();
		othergroupsDaoConfig.initIdentityScope(type);

		personDaoConfig = daoConfigMap.get(PersonDao.class).clone();
		personDaoConfig.initIdentityScope(type);

		facegroupDaoConfig = daoConfigMap.get(FaceGroupDao.class).clone();
		facegroupDaoConfig.initIdentityScope(type);
		
		//以下两个用各自 DAO 的配置 (OtherDao 已在 DaoMaster 注册)
		otherDaoConfig = daoConfigMap.get(OtherDao.class).clone();
		otherDaoConfig.initIdentityScope(type);

		othermessageDaoConfig = daoConfigMap.get(OtherMessageDao.class).clone();
		othermessageDaoConfig.initIdentityScope(type);

		// DAOs are created only after every config is prepared, and receive this session so that
		// entities they load can be bound to it.
		userDao = new UserDao(userDaoConfig, this);
		messageDao = new MessageDao(messageDaoConfig, this);
		friendDao = new FriendDao(friendDaoConfig, this);
		groupDao = new GroupDao(groupDaoConfig, this);
		groupmessageDao = new GroupMessageDao(groupmessageDaoConfig, this);
		herdDao = new HerdDao(herdDaoConfig, this);
		zumessageDao = new ZuMessageDao(zumessageDaoConfig, this);
		user_infoDao = new User_infoDao(user_infoDaoConfig, this);
		workgroupDao = new WorkGroupDao(workgroupDaoConfig, this);
		othergroupsDao = new OtherGroupsDao(othergroupsDaoConfig, this);
		personDao = new PersonDao(personDaoConfig, this);
		facegroupDao = new FaceGroupDao(facegroupDaoConfig, this);
		otherDao = new OtherDao(otherDaoConfig, this);
		othermessageDao = new OtherMessageDao(othermessageDaoConfig, this);

		// registerDao maps each entity class to its DAO; the inherited generic methods such as
		// insert, update and load use this map to send an entity to the right DAO.
		registerDao(User.class, userDao);
		registerDao(Message.class, messageDao);
		registerDao(Friend.class, friendDao);
		registerDao(Group.class, groupDao);
		registerDao(GroupMessage.class, groupmessageDao);
		registerDao(Herd.class, herdDao);
		registerDao(ZuMessage.class, zumessageDao);
		registerDao(User_info.class, user_infoDao);
		registerDao(WorkGroup.class, workgroupDao);
		registerDao(OtherGroups.class, othergroupsDao);
		registerDao(Person.class, personDao);
		registerDao(FaceGroup.class, facegroupDao);
		registerDao(Other.class, otherDao);
		registerDao(OtherMessage.class, othermessageDao);
	}

	/**
	 * Empties each identity scope, so later loads read rows from the database again instead of
	 * returning cached objects; entity objects already handed out are not changed.
	 */
	public void clear() {
		userDaoConfig.getIdentityScope().clear();
		messageDaoConfig.getIdentityScope().clear();
		friendDaoConfig.getIdentityScope().clear();
		groupDaoConfig.getIdentityScope().clear();
		groupmessageDaoConfig.getIdentityScope().clear();
		herdDaoConfig.getIdentityScope().clear();
		zumessageDaoConfig.getIdentityScope().clear();
		user_infoDaoConfig.getIdentityScope().clear();
		workgroupDaoConfig.getIdentityScope().clear();
		othergroupsDaoConfig.getIdentityScope().clear();
		personDaoConfig.getIdentityScope().clear();
		facegroupDaoConfig.getIdentityScope().clear();
		otherDaoConfig.getIdentityScope().clear();
		othermessageDaoConfig.getIdentityScope().clear();
	}

	/**
	 * No work is done here; the same instance comes back on every call for the life of the
	 * session.
	 */
	public OtherDao getOtherDao() {
		return otherDao;
	}

	public OtherMessageDao getOtherMessageDao() {
		return othermessageDao;
	}

	public UserDao getUserDao() {
		return userDao;
	}

	public MessageDao getMessageDao() {
		return messageDao;
	}

	public FriendDao getFriendDao() {
		return friendDao;
	}

	public GroupDao getGroupDao() {
		return groupDao;
	}

	public GroupMessageDao getGroupMessageDao() {
		return groupmessageDao;
	}

	public HerdDao getHerdDao() {
		return herdDao;
	}

	public ZuMessageDao getZuMessageDao() {
		return zumessageDao;
	}

	public User_infoDao getUser_infoDao() {
		return user_infoDao;
	}

	public WorkGroupDao getWorkGroupDao() {
		return workgroupDao;
	}

	public OtherGroupsDao getOtherGroupsDao() {
		return othergroupsDao;
	}

	public PersonDao getPersonDao() {
		return personDao;
	}

	public FaceGroupDao getFaceGroupDao() {
		return facegroupDao;
	}
}
