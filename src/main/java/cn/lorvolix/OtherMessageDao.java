/*
 * Maps OtherMessage entities to rows of the othermessage SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the table, bindValues writes an entity's seven fields into a
 * prepared statement at positions 1 to 7, and both readEntity methods read them back from a cursor
 * starting at a given column offset. All of these follow the order of the Properties ordinals. No
 * column serves as a key: readKey and getKey return null.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "othermessage".
*/
public class OtherMessageDao extends AbstractDao<OtherMessage, Long> {

    /**
     * Not final, so createTable and the two-argument dropTable use whatever value it holds when
     * they are called.
     */
    public static String TABLENAME = "othermessage";

    /**
     * Properties of entity OtherMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the cursor relative to offset and one less than
         * its bind index in bindValues. For example, Date is ordinal 1 and is bound at 2.
         */
        public final static Property FromUser = new Property(0, String.class, "fromUser", true, "fromUser");
        public final static Property Date = new Property(1, String.class, "date", false, "date");
        public final static Property message = new Property(2, String.class, "message", false, "message");
        public final static Property IsComMeg = new Property(3, boolean.class, "isComMeg", false, "isComMeg");
        public final static Property IsReadmsg = new Property(4, boolean.class, "isReadmsg", false, "isReadmsg");
        public final static Property isMsgtype_img = new Property(5, String.class, "isMsgtype_img", false, "isMsgtype_img");
        public final static Property Msgtype = new Property(6, String.class, "Msgtype", false, "Msgtype");
    };


    public OtherMessageDao(DaoConfig config) {
        super(config);
    }
    
    public OtherMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'othermessage'
        // (...), so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column, including the two flags, is declared TEXT. SQLite stores the integers
        // bound for isComMeg and isReadmsg as text there, and the cursor's getInt turns them back
        // into numbers.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'fromUser' TEXT  ," + // 0: fromUser
                "'date' TEXT ," + // 1: date
                "'message' TEXT ," + // 2: message
                "'isComMeg' TEXT , " + //3: isComMeg
                "'isReadmsg' TEXT," +
                "'isMsgtype_img' TEXT," +
                " 'Msgtype' TEXT);"); 
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws SQLException when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }
    /**
     * Drops the table named tname instead of TABLENAME, quoted the same way.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists,String tname) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + tname + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OtherMessage entity) {
        // The statement is reused across entities, so clearing first makes each slot skipped below
        // for a null field bind as NULL instead of keeping the previous entity's value.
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
        // The flags have no null check: each is written as an integer, so this method never leaves
        // these two columns NULL.
        stmt.bindLong(4, entity.getIsComMeg());
        stmt.bindLong(5, entity.getIsReadmsg());
        String isMsgtype_img  = entity.getIsMsgtype_img();
        if (isMsgtype_img != null) {
            stmt.bindString(6, isMsgtype_img);
        }
        String Msgtype  = entity.getMsgtype();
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

    /** @inheritdoc */
    @Override
    public OtherMessage readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+6 in Properties order; only fromUser and date are
        // checked for NULL before reading.
        OtherMessage entity = new OtherMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fromUser
            !cursor.isNull(offset+1)?new String(cursor.getString(offset+1)):null, // date
            cursor.getString(offset + 2), // message
            cursor.getInt(offset + 3) ,// isComMeg
            cursor.getInt(offset + 4) ,// isReadmsg
            cursor.getString(offset+5), //isMsgtype_img
            cursor.getString(offset+6) //Msgtype
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OtherMessage entity, int offset) {
        // Overwrites every field of an existing entity from the same seven columns, in the same
        // order as the constructor form above.
        entity.setFromUser(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDate(!cursor.isNull(offset+1)?new String(cursor.getString(offset+1)):null);
        entity.setMessage(cursor.getString(offset + 2));
        entity.setIsComMeg(cursor.getInt(offset + 3)); 
        entity.setIsReadmsg(cursor.getInt(offset + 4));
        entity.setIsMsgtype_img(cursor.getString(offset + 5)); 
        entity.setMsgtype(cursor.getString(offset + 6));
    }
    
    protected Long updateKeyAfterInsert(OtherMessage entity, Long rowId) {
        entity.setFromUser(rowId.toString());
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OtherMessage entity) {
        // No column tells one message from another (see readKey).
        return null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

	/**
	 * The base class calls this override after an insert with the new row id. Returning null hands
	 * it no key for the entity, matching getKey.
	 */
	@Override
	protected Long updateKeyAfterInsert(OtherMessage entity, long rowId) {
		return null;
	}
    
}
