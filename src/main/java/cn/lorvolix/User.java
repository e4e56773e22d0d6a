/*
 * Holds one user row keyed by the text id, with password, isrem, login_date, email, name, osname,
 * luntname and ospwd, all nullable strings. The four- and five-argument constructors fill
 * different subsets and leave the rest null, and the nine-argument form fills every field in
 * column order for UserDao.readEntity. __setDaoSession stores the session and caches its UserDao,
 * or null when the session is null; both fields are transient and left out of Java serialization.
 */
package cn.lorvolix;

/**
 * Entity mapped to table "user".
 */
public class User {

    /** 账号 */
    private String id;
    private String password;
    /** 是否记住密码 */
    private String isrem;
    private String login_date;
    private String email;
    private String name;
    private String osname;
    private String luntname;
    private String ospwd;

    private transient DaoSession daoSession;
    private transient UserDao userDao;

    public User() {
    }

    /** Login: email, name and the os/lunt columns stay null. */
    public User(String id, String password, String isrem, String login_date) {
        // id must be set before an insert, since UserDao's table declares that column NOT NULL and
        // uses it as the primary key.
        this.id = id;
        this.password = password;
        // isrem is kept as a string, not a boolean; nothing here checks which values it holds.
        this.isrem = isrem;
        this.login_date = login_date;
    }

    /** Registration: login_date and the os/lunt columns stay null. */
    public User(String id, String password, String email, String name, String isrem) {
        // Argument order differs from the four-argument form: isrem comes last here, after email
        // and name.
        this.id = id;
        this.password = password;
        this.email = email;
        this.name = name;
        this.isrem = isrem;
    }

    /** UserDao.readEntity uses this form, in column order. */
    public User(String id, String password, String isrem, String login_date, String email,
            String name, String osname, String luntname, String ospwd) {
        this.id = id;
        this.password = password;
        this.isrem = isrem;
        this.login_date = login_date;
        this.email = email;
        this.name = name;
        this.osname = osname;
        this.luntname = luntname;
        this.ospwd = ospwd;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        userDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIsrem() {
        return isrem;
    }

    public void setIsrem(String isrem) {
        this.isrem = isrem;
    }

    public String getLogin_date() {
        return login_date;
    }

    public void setLogin_date(String login_date) {
        this.login_date = login_date;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOsname() {
        return osname;
    }

    public void setOsname(String osname) {
        this.osname = osname;
    }

    public String getLuntname() {
        return luntname;
    }

    public void setLuntname(String luntname) {
        this.luntname = luntname;
    }

    public String getOspwd() {
        return ospwd;
    }

    public void setOspwd(String ospwd) {
        this.ospwd = ospwd;
    }

}
