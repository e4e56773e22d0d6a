/*
 * Holds one friend entry of an account: the owner's account, the contact's id and name, a group
 * name and an auto value, all nullable strings. The shorter constructors leave later fields null,
 * while the five-argument form fills every field in column order for the DAO's readEntity.
 * __setDaoSession stores the session and caches its FriendDao, or null when the session is null;
 * both fields are transient, so Java serialization leaves them out.
 */
package cn.lorvolix;

/**
 * Entity mapped to table "friend".
 */
public class Friend {

    /** 本人账号 */
    private String user_id;
    /** 联系人id */
    private String friend_id;
    /** 联系人name */
    private String friend_name;
    /** 分组 */
    private String _group;
    private String auto;

    private transient DaoSession daoSession;
    private transient FriendDao friendDao;

    public Friend() {
    }

    /** Leaves friend_id and auto null. */
    public Friend(String user_id, String friend_name, String _group) {
        this.user_id = user_id;
        this.friend_name = friend_name;
        this._group = _group;
    }

    /** Leaves auto null. */
    public Friend(String user_id, String friend_id, String friend_name, String _group) {
        this.user_id = user_id;
        this.friend_id = friend_id;
        this.friend_name = friend_name;
        this._group = _group;
    }

    /** FriendDao.readEntity uses this form, in column order. */
    public Friend(String user_id, String friend_id, String friend_name, String _group, String auto) {
        this.user_id = user_id;
        this.friend_id = friend_id;
        this.friend_name = friend_name;
        this._group = _group;
        this.auto = auto;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        friendDao = daoSession != null ? daoSession.getFriendDao() : null;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public String getFriend_name() {
        return friend_name;
    }

    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }

    /**
     * The accessor pair is named getGroup/setGroup while the field keeps its leading underscore,
     * so callers never use the name _group.
     */
    public String getGroup() {
        return _group;
    }

    public void setGroup(String _group) {
        this._group = _group;
    }

    public String getAuto() {
        return auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }

}
