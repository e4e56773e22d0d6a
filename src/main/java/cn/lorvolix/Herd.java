/*
 * Plain data holder for a group membership: user id, group, group id and the name of that group's
 * chat table, with a hook that links it to a DaoSession's HerdDao. Constructors leave any field
 * they do not take as null.
 */
package cn.lorvolix;

/**
 * 
 * 数据实体类
 * 
 *
 */
public class Herd {

    /** user id */
    private String user_id;
    /** 群 */
    private String herd;
    /**群ID*/
    private String herd_id;
    /**群聊数据表格名称*/
    private String tablename;
    /**
     * transient, so these session links are skipped when a Herd is serialized.
     */
    private transient DaoSession daoSession;
    private transient HerdDao herdDao;

    public Herd() {}
    public Herd(String user_id, String herd, String tablename) {
        this.user_id = user_id;
        this.herd = herd;
        this.tablename = tablename;
    }
    
    public Herd(String user_id, String herd) {
        this.user_id = user_id;
        this.herd = herd;
    }
    
    public Herd(String user_id, String herd,
			String herd_id,String tablename) {
		super();
		this.user_id = user_id;
		this.herd = herd;
		this.herd_id = herd_id;
		this.tablename = tablename;
	}
   
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the cached HerdDao rather than failing.
        herdDao = daoSession != null ? daoSession.getHerdDao() : null;
    }

    
    public String getUser_id() {
        return user_id;
    }
    
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    
    public String getHerd() {
        return herd;
    }
    
    public void setHerd(String herd) {
        this.herd = herd;
    }
    public String getHerd_id() {
		return herd_id;
	}

	public void setHerd_id(String herd_id) {
		this.herd_id = herd_id;
	}
	
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

}
