/*
 * Value object for a message that carries a sender but no recipient, along with a date, text, type
 * and a title. It also holds int fields for read state, img, uploading and isComMeg. Constructors
 * fill different subsets and leave the rest null or 0, and __setDaoSession links it to the
 * session's OtherMessageDao.
 */
package cn.lorvolix;

public class OtherMessage{
    
	private String fromUser;
    
    private String date;
    
    private String message;
    
    private String type;
    
    private String isMsgtype_img;
    
  
    
    private int img;
    
    private int isComMeg;

   
    private int isReadmsg;
    
    private int uploading;
    private String title;

	// KEEP FIELDS - put your custom fields here
	private transient DaoSession daoSession;
	/**
	 * Transient, so after deserialization both links stay null until __setDaoSession runs.
	 */
	private transient OtherMessageDao othermessageDao;
	// KEEP FIELDS END

	public OtherMessage() {
	}


    /**
     * Fills only the sender and the read flag; everything else stays null or 0.
     */
    public OtherMessage(String fromUser,int isReadmsg) {
		super();
		this.fromUser = fromUser;
		
		this.isReadmsg=isReadmsg;
	}

    public OtherMessage(String fromUser, String date,String message, int isComMeg,int isReadmsg, String IsMsgtype_img,String type) {
		super();
		this.fromUser = fromUser;
		this.date = date;
		this.message = message;
		this.isComMeg = isComMeg;
		this.isReadmsg=isReadmsg;
		this.isMsgtype_img = IsMsgtype_img;
		this.type = type;
	}




    /**
     * Adds title, placed just before type, which stays the last argument.
     */
    public OtherMessage(String fromUser, String date,String message, int isComMeg,int isReadmsg, String IsMsgtype_img,String title,String type) {
		super();
		this.fromUser = fromUser;
		this.date = date;
		this.message = message;
		this.isComMeg = isComMeg;
		this.isReadmsg=isReadmsg;
		this.isMsgtype_img = IsMsgtype_img;
		this.type = type;
		this.title = title;
	}


    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the DAO link.
        othermessageDao = daoSession != null ? daoSession.getOtherMessageDao() : null;
    }
		
	public String getFromUser() {
		return fromUser;
	}
	
	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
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


	@Override
	public String toString() {
		// Prints only the sender, using the same "Message [" prefix as Message.toString.
		return "Message [fromUser=" + fromUser + "]";
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public int getIsReadmsg() {
		return isReadmsg;
	}

	public void setIsReadmsg(int isReadmsg) {
		this.isReadmsg = isReadmsg;
	}

	public String getIsMsgtype_img() {
		return isMsgtype_img;
	}
	
	/**
	 * setMsgtype and getMsgtype read and write the type field.
	 */
	public void setMsgtype(String type) {
		this.type =type;
	}
	
	public String getMsgtype() {
		return type;
	}
	
	public void setIsMsgtype_img(String IsMsgtype_img) {
		this.isMsgtype_img =IsMsgtype_img;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public int getUploading() {
		return uploading;
	}


	public void setUploading(int uploading) {
		this.uploading = uploading;
	}
}
