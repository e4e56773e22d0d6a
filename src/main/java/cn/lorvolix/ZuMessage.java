/*
 * Carries one message as plain fields with getters and setters and no logic of its own. The four
 * constructors differ in which fields they set, and img and uploading are set only through their
 * setters. __setDaoSession stores a DaoSession and the ZuMessageDao it supplies. toString shows
 * only fromUser.
 */
package cn.lorvolix;

public class ZuMessage {
    /**
     * Transient, so Java serialization skips them; only __setDaoSession assigns them.
     */
    private transient DaoSession daoSession;
    private transient ZuMessageDao zumessageDao;
    //聊天组ID
	private String groupid;
    //发信人
    private String fromUser;
    //发信时间
    private String date;
    //消息内容
    private String message;
    //是否为接收
    private int isComMeg;
    //消息类型
    private String type;
    private String title;
    //是否已读
    private int isReadmsg;
    //是否为自定义表情包
    private String isMsgtype_img;
    private int img;//头像
    private int uploading;
    
    
	public ZuMessage() {
	}

	/**
	 * Sets only fromUser and isReadmsg; every other field keeps its default of null or 0.
	 */
	public ZuMessage(String fromUser, int isReadmsg) {
    	this.fromUser=fromUser;
    	this.isReadmsg=isReadmsg;
    }
    
    /**
     * Leaves groupid, title and type null.
     */
    public ZuMessage(String fromUser, String date, String message, int isComMeg, int IsReadmsg, String IsMsgtype_img) {
		super();
		this.fromUser = fromUser;
		this.date = date;
		this.message = message;
		this.isComMeg = isComMeg;
		this.isReadmsg = IsReadmsg;
		this.isMsgtype_img = IsMsgtype_img;
	}

    /**
     * Like the six-argument form plus title and type; groupid stays null.
     */
    public ZuMessage(String fromUser, String date, String message, int isComMeg, int IsReadmsg, String IsMsgtype_img, String title, String type) {
        super();
        this.fromUser = fromUser;
        this.date = date;
        this.message = message;
        this.isComMeg = isComMeg;
        this.isReadmsg = IsReadmsg;
        this.isMsgtype_img = IsMsgtype_img;
        this.title = title;
        this.type = type;
    }
    /**
     * Also eight arguments, but groupid leads, so the two ints move to positions five and six.
     * That placement is what selects this form over the one above. title stays null.
     */
    public ZuMessage(String groupid,String fromUser, String date, String message, int isComMeg, int IsReadmsg, String IsMsgtype_img, String type) {
        super();
        this.groupid = groupid;
        this.fromUser = fromUser;
        this.date = date;
        this.message = message;
        this.isComMeg = isComMeg;
        this.isReadmsg = IsReadmsg;
        this.isMsgtype_img = IsMsgtype_img;
        this.type = type;
    }

    /**
     * A null session clears both fields; otherwise the ZuMessageDao is looked up once and cached.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        zumessageDao = daoSession != null ? daoSession.getZuMessageDao() : null;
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
        // Other fields are left out, e.g. a message from "a" prints as Message [fromUser=a].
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

    public void setIsReadmsg(int IsReadmsg) {
        this.isReadmsg = IsReadmsg;
    }

    public String getIsMsgtype_img() {
        return isMsgtype_img;
    }

    public void setIsMsgtype_img(String IsMsgtype_img) {
        this.isMsgtype_img = IsMsgtype_img;

    }
    /**
     * Writes the field type, the same one the constructors' type argument sets; getMsgtype reads
     * it back.
     */
    public void setMsgtype(String  type){
        this.type=type;
    }
    public String getMsgtype(){
        return type;
    }
    public String getGroupid() {
        return groupid;
    }
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * No constructor sets uploading or img, so both read 0 until their setters run.
     */
    public int getUploading() {
        return uploading;
    }
    public void setUploading(int uploading) {
        this.uploading = uploading;
    }

}
