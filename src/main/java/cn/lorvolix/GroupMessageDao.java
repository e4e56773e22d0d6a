/*
 * Stores GroupMessage objects in a table whose name comes from Datum.getTitle_name() rather than a
 * fixed string. createTable and the dropTable pair build DDL from that name or a given one,
 * bindValues and the readEntity pair move the seven columns by position, and readKey and getKey
 * return null, so rows carry no key. isComMeg and isReadmsg are bound as integers into columns
 * declared TEXT.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alroria.datum.Datum;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 
 * 聊天消息管理类
 * 
 */
public class GroupMessageDao extends AbstractDao<GroupMessage, Long> {


    /**
     * Ordinals must match the column order in createTable, the bind index minus one and the cursor
     * offsets; IsComMeg and IsReadmsg are declared boolean here while the entity keeps them as
     * int.
     */
    public static class Properties {
        public final static Property FromUser = new Property(0, String.class, "fromUser", true, "fromUser");
        public final static Property Date = new Property(1, String.class, "date", false, "date" );
        public final static Property message = new Property(2, String.class, "message", false, "message" );
        public final static Property IsComMeg = new Property(3, boolean.class, "isComMeg", false, "isComMeg" );
        public final static Property IsReadmsg = new Property(4, boolean.class, "isReadmsg", false, "isReadmsg" );
        public final static Property isMsgtype_img = new Property(5, String.class, "isMsgtype_img", false, "isMsgtype_img" );
        public final static Property Msgtype = new Property(6, String.class, "Msgtype", false, "Msgtype" );

    };

    /**
     * Set once when the class initialises, and public and non-final, so other code can reassign
     * it. greenDAO's DaoConfig reads this field when DaoMaster registers the class, while
     * createTable and the two-argument dropTable read it each time they run.
     */
    public static String TABLENAME = Datum.getTitle_name();

    /** 通过构造函数执行配置方法 */
    public GroupMessageDao(DaoConfig config) {
        super(config);
    }
    
    public GroupMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 创建数据表 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true, calling this again for the same TABLENAME leaves an existing
        // table and its rows in place.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'fromUser' TEXT  ,"//0: 消息归属
                + "'date' TEXT ,"//1: 消息时间
                + "'message' TEXT ,"//2:消息内容
                + "'isComMeg' TEXT ,"//3:查看消息属性
                + " 'isReadmsg' TEXT,"//4:是否已读
                + "'isMsgtype_img' TEXT,"//5:消息内容属性:判断图片 / 文字
                + "'Msgtype' TEXT);");//6:消息内容属性:判断图片 / 文字
    }



    /** 删除数据表 */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }
    /**
     * Drops the table named by tname instead of TABLENAME, so a caller can remove another message
     * table without changing the static name.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists,String tname) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + tname + "'";
        db.execSQL(sql);
    }
    

    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMessage entity) {
        // Clearing first makes each skipped null string a NULL column rather than a leftover from
        // the previous message.
        stmt.clearBindings();
 
        String fromUser = entity.getFromUser();
        if (fromUser != null) {
            stmt.bindString(1, fromUser);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
        // The int flags are always bound, so 0 is stored as 0 and never NULL; under SQLite's TEXT
        // affinity the number is kept as text.
        stmt.bindLong(4, entity.getIsComMeg());
        
        stmt.bindLong(5, entity.getIsReadmsg());
        String isMsgtype_img = entity.getIsMsgtype_img();
 
        if (isMsgtype_img != null) {
            stmt.bindString(6, isMsgtype_img);
        }
        String Msgtype = entity.getMsgtype();
 
        if (Msgtype != null) {
            stmt.bindString(7, Msgtype);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // fromUser names the sender and many rows share it, so no column is a key: every row is
        // read as its own entity.
        return null;
    }    

    @Override
    public GroupMessage readEntity(Cursor cursor, int offset) {
        // Cursor offsets 0 to 6 follow the createTable order and feed the seven-argument
        // GroupMessage constructor by position; getInt turns the text-stored flags back into
        // numbers, so '1' becomes 1.
        GroupMessage entity = new GroupMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fromUser
            !cursor.isNull(offset + 1) ? new String(cursor.getString(offset + 1))  : null, // date
            cursor.getString(offset + 2), // message 
            cursor.getInt(offset + 3), // iscommeg
            cursor.getInt(offset + 4), // isReadmsg
            cursor.getString(offset + 5), //isMsgtype_img
            cursor.getString(offset + 6) //Msgtype
            
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupMessage entity, int offset) {
        // Refills an existing object in place; title, img and uploading keep whatever values it
        // already had.
        entity.setFromUser(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDate(!cursor.isNull(offset + 1) ? new String(cursor.getString(offset + 1))  : null);
        entity.setMessage(cursor.getString(offset + 2));
        entity.setIsComMeg(cursor.getInt(offset + 3));
        entity.setIsReadmsg(cursor.getInt(offset + 4));
        entity.setIsMsgtype_img(cursor.getString(offset + 5));
        entity.setMsgtype(cursor.getString(offset + 6));
     }
    
    protected Long updateKeyAfterInsert(GroupMessage entity, Long rowId) {
        entity.setFromUser(rowId.toString());
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupMessage entity) {
        // No column tells one message from another (see readKey).
        return null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

	@Override
	protected Long updateKeyAfterInsert(GroupMessage entity, long rowId) {
		// Returns null, as getKey does, so an inserted message is not tracked under any key.
		return null;
	}

}
