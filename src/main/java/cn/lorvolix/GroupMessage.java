/*
 * Holds one chat message as GroupMessageDao stores it: sender, time, text, two int flags and two
 * type strings. GroupMessageDao.readEntity calls the seven-argument constructor; title, img and
 * uploading have no column there, so messages read back carry null and 0 for them. __setDaoSession
 * links an instance to a session's GroupMessageDao.
 */
package cn.lorvolix;

/**
 * 
 * 数据实体类
 * 
 */
public class GroupMessage {

	/** 消息发出的时间*/
	private String date;
	/** 消息发出者*/
	private String fromUser;
	/** 消息内容*/
	private String message;
	/** 是否在在上传*/
	private int uploading;
	
	/** 消息来源标记 */
	private int isComMeg;
	/** 是否已读 */
	private int isReadmsg;
	private String title;
	private int img;
	
	/**
	 * 消息类型
	 */
	private String isMsgtype_img;
	
	/**
	 * 消息类型
	 */
	private String type;

	/**
	 * transient, so Java serialization of a message skips these session links.
	 */
	private transient DaoSession daoSession;
	private transient GroupMessageDao groupmessageDao;
	public GroupMessage(String fromUser,int isReadmsg){
		this.fromUser = fromUser;
		this.isReadmsg=isReadmsg;
	}
	public GroupMessage() {}
	/**
	 * Argument order follows the column order fromUser, date, message, isComMeg, isReadmsg,
	 * isMsgtype_img, Msgtype used by GroupMessageDao.readEntity; reordering parameters here would
	 * swap the values on every load.
	 */
	public GroupMessage(String fromUser, String date, String message,
			int iscommsg, int isReadmsg, String isMsgtype_img,String type) {
		this.fromUser = fromUser;
		this.date = date;
		this.message = message;
		this.isComMeg = iscommsg;
		this.isReadmsg = isReadmsg;
		this.isMsgtype_img = isMsgtype_img;
		this.type = type;
	}

	public GroupMessage(String fromUser, String date, String message,
			int iscommsg, int isReadmsg, String isMsgtype_img, String title,String type) {
		this.fromUser = fromUser;
		this.date = date;
		this.message = message;
		this.isComMeg = iscommsg;
		this.isReadmsg = isReadmsg;
		this.isMsgtype_img = isMsgtype_img;
		this.title = title;
		this.type = type;
	}

	public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the cached DAO rather than failing.
        groupmessageDao = daoSession != null ? daoSession.getGroupMessageDao() : null;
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

	/**
	 * Backs the Msgtype column, which GroupMessageDao binds at index 7.
	 */
	public void setMsgtype(String type) {
		this.type = type;
	}

	public String getMsgtype() {
		return type;
	}

	@Override
	public String toString() {
		// Shows only the sender, so two different messages from one user print alike.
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

	public void setIsMsgtype_img(String isMsgtype_img) {
		this.isMsgtype_img = isMsgtype_img;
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
