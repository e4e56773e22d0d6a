/*
 * Persists Message objects in the message table through greenDAO. createTable lays out eight text
 * columns, and bindValues fills insert and update statements from the entity's getters. The two
 * readEntity methods turn a cursor row back into a Message in that same column order. Sender,
 * recipient, date, text, the isComMeg and isReadmsg ints, isMsgtype_img and type are stored;
 * toUsers, fid, img and uploading are not. readKey and getKey supply no key for any row.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "message".
*/
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "message";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Marked as primary key, but it holds the sender, so getKey and readKey give no key.
         */
        public final static Property FromUser = new Property(0, String.class, "fromUser", true, "fromUser");
        public final static Property ToUser = new Property(1, String.class, "toUser", false,  "toUser");
        public final static Property Date = new Property(2, String.class, "date", false,  "date");
        public final static Property message = new Property(3, String.class, "message", false, "message");
        public final static Property IsComMeg = new Property(4, boolean.class, "isComMeg", false, "isComMeg");
        public final static Property IsReadmsg = new Property(5, boolean.class, "isReadmsg", false, "isReadmsg");
        public final static Property IsMsgtype_img = new Property(6, String.class, "isMsgtype_img", false, "isMsgtype_img");
        /**
         * Property name Msgtype matches the getMsgtype and setMsgtype pair that backs the entity's
         * type field.
         */
        public final static Property Msgtype = new Property(7, String.class, "Msgtype", false, "Msgtype");
    };


    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Unlike the other DAOs here, this class keeps no session and does not override attachEntity,
     * so it never calls Message.__setDaoSession.
     */
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order is the order bindValues binds (1 to 8) and readEntity reads (offsets 0
        // to 7). Every column is TEXT, so the two int flags are stored as text under SQLite's TEXT
        // affinity.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'fromUser' TEXT  ," + // 0: fromUser
                "'toUser' TEXT ," +//
                "'date' TEXT ," + 
                "'message' TEXT ," + 
                "'isComMeg' TEXT , " + 
                "'isReadmsg' TEXT, " + 
                "'isMsgtype_img' TEXT, " + 
                "'Msgtype' TEXT);"); // 7: Msgtype
        
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // Resets every parameter to NULL, so a null getter result does not inherit the previous
        // entity's value on the reused statement.
        stmt.clearBindings();
        
		String fromUser=entity.getFromUser();
        if (fromUser != null) {
            stmt.bindString(1, fromUser);
        }
		
        String toUser = entity.getToUser();
		
        if (toUser!= null) {
            stmt.bindString(2, toUser);
        }
		
        String date = entity.getDate();
		
        if (date!= null) {
            stmt.bindString(3, date);
        }
		
        String message = entity.getMessage();
		
        if (message != null) {
            stmt.bindString(4, message);
        }
        
		// The int flags are always bound, so a Message built without them stores 0.
		stmt.bindLong(5, entity.getIsComMeg());
		
        stmt.bindLong(6, entity.getIsReadmsg());
        
        String IsMsgtype_img = entity.getIsMsgtype_img();

        if (IsMsgtype_img != null) {
            stmt.bindString(7, IsMsgtype_img);
        }
        // The type field goes to parameter 8, the Msgtype column.
        String type = entity.getMsgtype();

        if (type != null) {
            stmt.bindString(8, type);
        }
		
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // fromUser names the sender and many rows share it, so no column is a key: every row is
        // read as its own entity.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Calls the eight-argument constructor in its exact parameter order: fromUser, toUser,
        // date, message, isComMeg, isReadmsg, isMsgtype_img, type.
        Message entity = new Message( //
        	    cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fromUser
        	    cursor.getString(offset + 1), // toUser
        	    !cursor.isNull(offset + 2) ? new String(cursor.getString(offset + 2)) : null,
        	    cursor.getString(offset + 3),  // message
        	    cursor.getInt(offset + 4),  // isComMeg
        	    cursor.getInt(offset + 5),  // isReadmsg
        	    cursor.getString(offset + 6),  // isMsgtype_img
        	    cursor.getString(offset + 7)  // Msgtype
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        entity.setFromUser(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setToUser(cursor.getString(offset +1));
        // Only date and fromUser are null-checked; the other text columns pass through whatever
        // getString returns.
        entity.setDate(!cursor.isNull(offset + 2) ? new String(cursor.getString(offset + 2)) : null);
        entity.setMessage(cursor.getString(offset +3));
		// A flag stored as the text "1" comes back from getInt as 1.
		entity.setIsComMeg(cursor.getInt(offset + 4));
		entity.setIsReadmsg(cursor.getInt(offset + 5));
		entity.setIsMsgtype_img(cursor.getString(offset + 6));
		entity.setMsgtype(cursor.getString(offset + 7));

     }
    
    protected Long updateKeyAfterInsert(Message entity, Long rowId) {
        entity.setFromUser(rowId.toString());
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // No column tells one message from another (see readKey).
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Returns no key and leaves the entity unchanged, consistent with getKey giving none.
        return null;
    }
    
}
