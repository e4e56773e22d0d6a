/*
 * Carries one row of the work_group table as plain fields, each reached through a getter and
 * setter with no logic of its own. WorkGroupDao builds instances with the nine-argument
 * constructor and fills existing ones through the setters. The shorter constructors leave the
 * fields they omit at null or 0. __setDaoSession stores the session together with the WorkGroupDao
 * it supplies.
 */
package cn.lorvolix;

/**
 * 工作组 表
 *
 */
public class WorkGroup {

	/**
	 * Both are transient, so Java serialization skips them; only __setDaoSession assigns them.
	 */
	private transient DaoSession daoSession;
	private transient WorkGroupDao workgroupDao;

	/**
	 * 组ID
	 */
	private int Gid;
	/**
	 * 创建者
	 */
	private String userid;

	/**
	 * 工作组名
	 */
	private String gname;
	/**
	 * 等级
	 */
	private int grank;

	/**
	 * 父id
	 */
	private int g_f_id;

	/**
	 * 0:默认还没有结束 1：项目已经结束
	 */
	private String isEnd;
	/**
	 * 是否为我创建的
	 */
	private String isMember;
	private String member_id;
	private String permission;

	public WorkGroup() {
	}

	/**
	 * Sets only userid, gname and Gid; grank and g_f_id stay 0 and the other String fields stay
	 * null.
	 */
	public WorkGroup(String userid, String gname, int Gid) {
		this.userid = userid;
		this.gname = gname;
		this.Gid = Gid;
	}

	public WorkGroup(String userid, String gname, String isEnd, int Gid) {
		this.userid = userid;
		this.gname = gname;
		this.isEnd = isEnd;
		this.Gid = Gid;
	}

	/**
	 * The one multi-field constructor without Gid, so Gid stays 0 and permission stays null.
	 */
	public WorkGroup(String userid, String gname, int grank, int g_f_id, String isEnd, String isMember,String member_id) {
		this.userid = userid;
		this.gname = gname;
		this.grank = grank;
		this.g_f_id = g_f_id;
		this.isEnd = isEnd;
		this.isMember = isMember;
		this.member_id=member_id;
	}

	public WorkGroup(String userid, String gname, int grank, int g_f_id, String isEnd, String isMember, int Gid,String member_id) {
		this.userid = userid;
		this.gname = gname;
		this.grank = grank;
		this.g_f_id = g_f_id;
		this.isEnd = isEnd;
		this.isMember = isMember;
		this.Gid = Gid;
		this.member_id=member_id;
	}

	/**
	 * The form WorkGroupDao.readEntity uses, setting every persisted field.
	 */
	public WorkGroup(String userid, String gname, int grank, int g_f_id, String isEnd, String isMember, int Gid,String member_id,String permission) {
		this.userid = userid;
		this.gname = gname;
		this.grank = grank;
		this.g_f_id = g_f_id;
		this.isEnd = isEnd;
		this.isMember = isMember;
		this.Gid = Gid;
		this.member_id=member_id;
		this.permission=permission;
	}

	/**
	 * Passing null clears both the session and the cached DAO; otherwise the DAO is taken from the
	 * session once here.
	 */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		workgroupDao = daoSession != null ? daoSession.getWorkGroupDao() : null;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getGid() {
		return Gid;
	}

	/**
	 * The parameter differs from the field only in case, so the bare assignment writes the field.
	 */
	public void setGid(int gid) {
		Gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public int getGrank() {
		return grank;
	}

	public void setGrank(int grank) {
		this.grank = grank;
	}

	public int getG_f_id() {
		return g_f_id;
	}

	public void setG_f_id(int g_f_id) {
		this.g_f_id = g_f_id;
	}

	public String getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(String isEnd) {
		this.isEnd = isEnd;
	}

	public String getIsMember() {
		return isMember;
	}

	public void setIsMember(String isMember) {
		this.isMember = isMember;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
