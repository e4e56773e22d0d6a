/*
 * Holds one user_info row keyed by the account id: name, sex, birthday, workplace, tel, touxiang
 * and the osname, ospwd and luntname values, all nullable strings. It has only the empty
 * constructor and the full ten-argument one, which fills every field in column order for
 * User_infoDao.readEntity. __setDaoSession stores the session and caches its User_infoDao, null
 * when the session is null, in transient fields that Java serialization skips.
 */
package cn.lorvolix;

/**
 * Entity mapped to table "user_info".
 */
public class User_info {

    /** 账号 */
    private String id;
    /** 姓名 */
    private String name;
    /** 性别 */
    private String sex;
    /** 生日 */
    private String birthday;
    /** 工作单位 */
    private String workplace;
    /** 电话 */
    private String tel;
    /** 头像 */
    private String touxiang;
    private String osname;
    private String ospwd;
    private String luntname;

    private transient DaoSession daoSession;
    private transient User_infoDao user_infoDao;

    public User_info() {
    }

    /** User_infoDao.readEntity uses this form, in column order. */
    public User_info(String id, String name, String sex, String birthday, String workplace,
            String tel, String touxiang, String osname, String ospwd, String luntname) {
        this.id = id;
        this.name = name;
        this.sex = sex;
        // birthday is a plain string; no date format is parsed or checked here.
        this.birthday = birthday;
        this.workplace = workplace;
        this.tel = tel;
        this.touxiang = touxiang;
        // The order here is osname, ospwd, luntname, while User's constructor takes osname,
        // luntname, ospwd, so copying values positionally between the two needs the last two
        // swapped.
        this.osname = osname;
        this.ospwd = ospwd;
        this.luntname = luntname;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        user_infoDao = daoSession != null ? daoSession.getUser_infoDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTouxiang() {
        return touxiang;
    }

    public void setTouxiang(String touxiang) {
        this.touxiang = touxiang;
    }

    public String getOsname() {
        return osname;
    }

    public void setOsname(String osname) {
        this.osname = osname;
    }

    public String getOspwd() {
        return ospwd;
    }

    public void setOspwd(String ospwd) {
        this.ospwd = ospwd;
    }

    public String getLuntname() {
        return luntname;
    }

    public void setLuntname(String luntname) {
        this.luntname = luntname;
    }

}
