/*
 * Holds one fri_group row: the owner account, a group name and a group id, each a nullable string.
 * GroupDao binds them as parameters 1 to 3 and rebuilds rows with the three-argument constructor.
 * The table has no key, so a Group is known only by its values. __setDaoSession caches the
 * session's GroupDao, or null, in transient fields.
 */
package cn.lorvolix;

/**
 * Entity mapped to table "fri_group".
 */
public class Group {

    /** 本人账号 */
    private String user_id;
    /** 组名 */
    private String _group;
    /** 组ID */
    private String groupid;

    private transient DaoSession daoSession;
    private transient GroupDao groupDao;

    public Group() {
    }

    /** Leaves groupid null. */
    public Group(String user_id, String _group) {
        this.user_id = user_id;
        this._group = _group;
    }

    /** GroupDao.readEntity uses this form, in column order. */
    public Group(String user_id, String _group, String groupid) {
        this.user_id = user_id;
        this._group = _group;
        this.groupid = groupid;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        groupDao = daoSession != null ? daoSession.getGroupDao() : null;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGroup() {
        return _group;
    }

    public void setGroup(String _group) {
        this._group = _group;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

}
