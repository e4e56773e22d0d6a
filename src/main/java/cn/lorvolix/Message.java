/*
 * Serializable value object for one chat message, holding the sender, one or several recipients,
 * text, date, type and several int flags. Each constructor fills a different subset of the fields
 * and leaves the rest null or 0. MessageDao rebuilds rows through the eight-argument form and
 * stores only fromUser, toUser, date, message, isComMeg, isReadmsg, isMsgtype_img and type.
 * __setDaoSession links the object to its session's MessageDao.
 */
package cn.lorvolix;

import java.io.Serializable;

public class Message implements Serializable{
    
	private String fromUser;
	
	/**
	 * Set only by the array constructor or setToUsers; MessageDao neither writes nor reads it.
	 */
	private String[] toUsers;
    
    private String toUser;
    private int isReadmsg;
    private int uploading;
    private String fid;
    
    private String date;
    
    private String message;
    
    private String type;
    
    private String isMsgtype_img;
    
    private int img;
    
    private int isComMeg;

	// KEEP FIELDS - put your custom fields here
	private transient DaoSession daoSession;
	/**
	 * Both links are transient, so a deserialized Message has no session or DAO until
	 * __setDaoSession is called again.
	 */
	private transient MessageDao messageDao;
	// KEEP FIELDS END

	public Message() {
	}



    public Message(String fromUser, String toUser,int isReadmsg) {
		super();
		this.fromUser = fromUser;
		this.toUser = toUser;
		
		this.isReadmsg=isReadmsg;
	}

    public Message(String fromUser, String toUser, String date,String message, int isComMeg,int isReadmsg, String IsMsgtype_img,String type) {
		super();
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.date = date;
		this.message = message;
		this.isComMeg = isComMeg;
		this.isReadmsg=isReadmsg;
		this.isMsgtype_img = IsMsgtype_img;
		this.type = type;
	}




    /**
     * Same as the eight-argument form plus fid, which comes just before type; type stays the last
     * argument.
     */
    public Message(String fromUser, String toUser, String date,String message, int isComMeg,int isReadmsg, String IsMsgtype_img,String fid,String type) {
		super();
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.date = date;
		this.message = message;
		this.isComMeg = isComMeg;
		this.isReadmsg=isReadmsg;
		this.isMsgtype_img = IsMsgtype_img;
		this.type = type;
		this.fid = fid;
	}



    /**
     * Multi-recipient form: fills toUsers and leaves toUser, type and isMsgtype_img null.
     */
    public Message(String fromUser, String[] toUser, String date,String message, int isComMeg,int isReadmsg) {
		super();
		this.fromUser = fromUser;
		this.toUsers = toUser;
		this.date = date;
		this.message = message;
		this.isComMeg = isComMeg;
		this.isReadmsg=isReadmsg;
	}
	 
	

	
	/** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO reference as well.
        messageDao = daoSession != null ? daoSession.getMessageDao() : null;
    }
		
	public String getFromUser() {
		return fromUser;
	}
	
	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}
	
	public String getToUser() {
		return toUser;
	}
	
	public void setToUser(String toUser) {
		this.toUser = toUser;
	}
	
	
	
	

	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getIsComMeg() {
		return isComMeg;
	}
	
	public void setIsComMeg(int isComMeg) {
		this.isComMeg = isComMeg;
	}

	

	public String getIsMsgtype_img() {
		return isMsgtype_img;
	}
	
	public void setIsMsgtype_img(String IsMsgtype_img) {
		this.isMsgtype_img =IsMsgtype_img;
	}

	

	/**
	 * This accessor pair backs the type field, which MessageDao stores in the Msgtype column.
	 */
	public String getMsgtype() {
		return type;
	}
	
	public void setMsgtype(String type) {
		this.type =type;
	}

	@Override
	public String toString() {
		// Prints only the sender and the single recipient; toUsers and the message text are left
		// out.
		return "Message [fromUser=" + fromUser + ", " +
				
				"toUser=" + toUser + "]";
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public String[] getToUsers() {
		return toUsers;
	}

	public void setToUsers(String[] toUsers) {
		this.toUsers = toUsers;
	}

	public int getIsReadmsg() {
		return isReadmsg;
	}

	public void setIsReadmsg(int isReadmsg) {
		this.isReadmsg = isReadmsg;
	}

	public int getUploading() {
		return uploading;
	}

	public void setUploading(int uploading) {
		this.uploading = uploading;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
}
