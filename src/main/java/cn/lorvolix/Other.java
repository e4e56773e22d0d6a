/*
 * Plain holder for one otherchat row: a user_id, the other value, a herd_id and a tablename.
 * OtherDao reads and writes it through the getters, the setters and the four-argument constructor.
 */
package cn.lorvolix;

/**
 * Entity mapped to table "otherchat".
 */
public class Other{


  private  String user_id;
  private  String other;
  private  String herd_id;
  private  String tablename;

    // KEEP FIELDS - put your custom fields here
	private transient DaoSession daoSession;
	/**
	 * Transient links set through __setDaoSession; a null session clears the DAO as well.
	 */
	private transient OtherDao otherDao;
    
    public Other() {
    }

    /**
     * Leaves herd_id and tablename null.
     */
    public Other(String user_id,String other) {
		super();
		this.user_id=user_id;
		this.other=other;

	}
    public Other(String user_id,String other,String tablename) {
		super();
		this.user_id=user_id;
		this.other=other;
		this.tablename=tablename;
	}

    public Other(String user_id,String other,String herd_id, String tablename) {
		super();
		this.user_id=user_id;
		this.other=other;
		this.herd_id=herd_id;
		this.tablename=tablename;
	}



  public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        otherDao = daoSession != null ? daoSession.getOtherDao() : null;
    }

  public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}


	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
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
