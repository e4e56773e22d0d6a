/*
 * Maps ZuMessage objects to rows of a table through greenDAO's AbstractDao. The table name is read
 * once from Datum.getTitle_name() when the class loads. createTable and the Properties ordinals
 * fix an eight-column layout. bindValues writes an entity into that layout for inserts and
 * updates, and both readEntity overloads read it back by cursor offset. No column acts as a key:
 * readKey, getKey and the ZuMessage updateKeyAfterInsert all return null, so the DAO keeps no key
 * for any row. The two drop methods remove either this table or a table named by the caller.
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
 * DAO for ZuMessage entities; the table name comes from Datum.getTitle_name().
*/
public class ZuMessageDao extends AbstractDao<ZuMessage, Long> {

    /**
     * Static and non-final, so it is set once at class load; createTable and dropTable use the
     * value Datum returned then, and reassigning it affects only later calls.
     */
    public static String TABLENAME = Datum.getTitle_name();

    /**
     * Properties of entity ZuMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 7 must match the column order in createTable and the cursor offsets in
         * readEntity. Only fromUser is marked as a primary key property.
         */
        public final static Property groupid = new Property(0, String.class, "groupid", false, "groupid");
        public final static Property FromUser = new Property(1, String.class, "fromUser", true, "fromUser");
        public final static Property Date = new Property(2, String.class, "date", false, "date");
        public final static Property message = new Property(3, String.class, "message", false, "message");
        public final static Property IsComMeg = new Property(4, boolean.class, "isComMeg", false, "isComMeg");
        public final static Property IsReadmsg = new Property(5, boolean.class, "isReadmsg", false, "isReadmsg");
        public final static Property isMsgtype_img = new Property(6, String.class, "isMsgtype_img", false, "isMsgtype_img");
        public final static Property Msgtype = new Property(7, String.class, "Msgtype", false, "Msgtype");
    }


    public ZuMessageDao(DaoConfig config) {
        super(config);
    }

    public ZuMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With an empty string the statement is a plain CREATE TABLE, which makes execSQL throw if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is TEXT, including the two flag columns; SQLite stores the integers bound
        // for them as text, and readEntity's getInt converts them back. There is no PRIMARY KEY
        // clause, so duplicate fromUser values are accepted.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'groupid' TEXT  ," + // 0: groupid
                "'fromUser' TEXT  ," + // 1: fromUser
                "'date' TEXT ," + // 2: date
                "'message' TEXT ," + // 3: message
                "'isComMeg' TEXT , " +
                "'isReadmsg' TEXT ," + // 5: isReadmsg
                "'isMsgtype_img' TEXT, " +
                "'Msgtype' TEXT);"); // 7: Msgtype
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }
    /** Drops the given database table. */
    public static void dropTable1(SQLiteDatabase db, boolean ifExists,String tablename) {
        // Same as dropTable, but the table name is supplied by the caller, so it can remove tables
        // other than the current TABLENAME.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + tablename + "'";
        db.execSQL(sql);
    }


    @Override
    protected void bindValues(SQLiteStatement stmt, ZuMessage entity) {
        // The statement is reused across entities, and a null field is simply not bound; without
        // clearBindings it would keep the previous entity's value, while after clearing it is
        // stored as SQL NULL.
        stmt.clearBindings();

        String groupid = entity.getGroupid();
        if (groupid != null) {
            stmt.bindString(1, groupid);
        }
 
        String FromUser = entity.getFromUser();
        if (FromUser != null) {
            stmt.bindString(2, FromUser);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }

        String IsMsgtype_img = entity.getIsMsgtype_img();
        if (IsMsgtype_img != null) {
            // Bind indexes are 1-based column positions, so 7 is isMsgtype_img (ordinal 6) even
            // though it is bound before the flags; only the index matters, not the order of the
            // calls.
            stmt.bindString(7, IsMsgtype_img);
        }
        // The two flags have no null check and are always bound as integers at positions 5 and 6.
        stmt.bindLong(5, entity.getIsComMeg());
        stmt.bindLong(6, entity.getIsReadmsg());
 
        String state = entity.getMsgtype();
        if (state != null) {
            stmt.bindString(8, state);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // fromUser names the sender and many rows share it, so no column is a key: every row is
        // read as its own entity.
        return null;
    }    

    @Override
    public ZuMessage readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 7 follow createTable's column order, starting at offset, which is where
        // this table's columns begin in the cursor. Only the first three columns are null-checked
        // explicitly.
        ZuMessage entity = new ZuMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // groupid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FromUser
            cursor.isNull(offset + 2) ? null : new String(cursor.getString(offset + 2)), // date
            cursor.getString(offset + 3), // message
            cursor.getInt(offset + 4), // IsComMeg
                cursor.getInt(offset + 5), // IsReadmsg
            cursor.getString(offset + 6), // IsMsgtype_img
            cursor.getString(offset + 7) // Msgtype
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ZuMessage entity, int offset) {
        // Fills an existing entity in place with the same offsets as the constructor-based
        // readEntity, so the two must change together.
        entity.setGroupid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFromUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new String(cursor.getString(offset + 2)));
        entity.setMessage(cursor.getString(offset + 3));
        entity.setIsComMeg(cursor.getInt(offset + 4));
        entity.setIsReadmsg(cursor.getInt(offset + 5));
        entity.setIsMsgtype_img(cursor.getString(offset + 6));
        entity.setMsgtype(cursor.getString(offset + 7));
    }
     
    protected Long updateKeyAfterInsert(GroupMessage entity, Long rowId) {
        entity.setFromUser(rowId.toString());
        return rowId;
    }
    /**
     * Returning null means no generated row id is written back into the entity after an insert, in
     * line with getKey returning null.
     */
    @Override
    protected Long updateKeyAfterInsert(ZuMessage entity, long rowId) {
        return null;
    }

    @Override
    public Long getKey(ZuMessage entity) {
        // No column tells one message from another (see readKey).
        return null;
    }

    /**
     * Returning true lets the base class run its update operations for this entity type.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
