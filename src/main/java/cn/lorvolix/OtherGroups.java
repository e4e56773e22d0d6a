/*
 * Holds one other_group row: the owner account, a group name, a group id and a tablename, each a
 * nullable string. The shorter constructors leave later fields null, and the four-argument form
 * fills every field in column order for OtherGroupsDao.readEntity. __setDaoSession stores the
 * session and caches its OtherGroupsDao, null when the session is null; both fields are transient,
 * so Java serialization skips them.
 */
package cn.lorvolix;

/**
 * Entity mapped to table "other_group".
 */
public class OtherGroups {

    /** 本人账号 */
    private String user_id;
    /** 组名 */
    private String _group;
    /** 组ID, column groupid */
    private String group_id;
    /** 聊天数据表格名称 */
    private String tablename;

    private transient DaoSession daoSession;
    private transient OtherGroupsDao othergroupsDao;

    public OtherGroups() {
    }

    /** Leaves tablename null. */
    public OtherGroups(String user_id, String _group, String group_id) {
        this.user_id = user_id;
        this._group = _group;
        this.group_id = group_id;
    }

    /** OtherGroupsDao.readEntity uses this form, in column order. */
    public OtherGroups(String user_id, String _group, String group_id, String tablename) {
        this.user_id = user_id;
        this._group = _group;
        this.group_id = group_id;
        this.tablename = tablename;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        othergroupsDao = daoSession != null ? daoSession.getOtherGroupsDao() : null;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Named getGroup/setGroup over the _group field, so callers never see the underscored name.
     */
    public String getGroup() {
        return _group;
    }

    public void setGroup(String _group) {
        this._group = _group;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

}
