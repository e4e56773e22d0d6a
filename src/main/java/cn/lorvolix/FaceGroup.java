/*
 * Holds one facegroup row: a Long key and the group id and name, each nullable. FaceGroupDao fills
 * it through the three-argument constructor and passes it the session with __setDaoSession, whose
 * two transient fields Java serialization skips.
 */
package cn.lorvolix;

/**
 * Entity mapped to table "facegroup".
 */
public class FaceGroup {

    /** 主键 */
    private Long id;
    /** 人员组ID */
    private String groupid;
    /** 人员组名 */
    private String groupname;

    private transient DaoSession daoSession;
    private transient FaceGroupDao facegroupDao;

    public FaceGroup() {
    }

    /** FaceGroupDao.readEntity uses this form, in column order. */
    public FaceGroup(Long id, String groupid, String groupname) {
        // A null id marks an unsaved group; FaceGroupDao.updateKeyAfterInsert sets it from the row
        // id after an insert.
        this.id = id;
        this.groupid = groupid;
        this.groupname = groupname;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        facegroupDao = daoSession != null ? daoSession.getFaceGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

}
