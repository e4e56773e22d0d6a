/*
 * Holds one person row: a Long key plus uid, uname, phone and gid strings, each nullable.
 * PersonDao rebuilds it through the five-argument constructor in column order. __setDaoSession
 * caches the session's PersonDao, or null when the session is null, in transient fields.
 */
package cn.lorvolix;

/**
 * Entity mapped to table "person".
 */
public class Person {

    /** 自增主键 */
    private Long id;
    /** 人员ID */
    private String uid;
    /** 姓名 */
    private String uname;
    private String phone;
    /** 人员组ID */
    private String gid;

    private transient DaoSession daoSession;
    private transient PersonDao personDao;

    public Person() {
    }

    /** PersonDao.readEntity uses this form, in column order. */
    public Person(Long id, String uid, String uname, String phone, String gid) {
        // A null id lets SQLite assign one from the autoincrement column on insert;
        // PersonDao.updateKeyAfterInsert then writes it back here.
        this.id = id;
        this.uid = uid;
        this.uname = uname;
        this.phone = phone;
        this.gid = gid;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        personDao = daoSession != null ? daoSession.getPersonDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

}
