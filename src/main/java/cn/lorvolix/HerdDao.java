/*
 * Maps Herd entities to the fri_herd SQLite table through greenDAO. createTable and dropTable
 * manage the table, and bindValues writes an entity's four strings into an insert or update
 * statement. The two readEntity methods rebuild or refill an entity from a cursor row, starting at
 * a given offset. The column order user_id, herd, herd_id, tablename is shared by the table
 * definition, the Properties ordinals, the bind indices 1 to 4 and the cursor offsets 0 to 3, so
 * all of them must change together. The text user_id doubles as the Long key that getKey and
 * readKey produce.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "fri_herd".
*/
public class HerdDao extends AbstractDao<Herd, Long> {

    public static final String TABLENAME = "fri_herd";

    /**
     * Properties of entity Herd.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Flagged as the primary key for greenDAO, although the table itself declares no PRIMARY
         * KEY constraint.
         */
        public final static Property UserId = new Property(0, String.class, "user_id", true, "user_id");
        public final static Property herd = new Property(1, String.class, "herd", false,  "herd");
        public final static Property herd_id = new Property(2, String.class, "herd_id", false,  "herd_id");
        public final static Property tablename = new Property(3, String.class, "tablename", false, "tablename");
    };

    /**
     * Session handed to each attached entity; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;


    public HerdDao(DaoConfig config) {
        super(config);
    }
    
    public HerdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column has PRIMARY KEY, UNIQUE or NOT NULL, so SQLite accepts repeated or null
        // user_id values.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'user_id' TEXT  ," + //
                "'herd' TEXT, " +//
                "'herd_id' TEXT, " +
                "'tablename' TEXT);");
        
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Herd entity) {
        // The compiled statement is reused across entities; clearing first resets every parameter
        // to NULL, so a null field binds as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        
		String user_id=entity.getUser_id();
        if (user_id != null) {
            // Bind indices are 1-based and follow the table's column order: user_id, herd,
            // herd_id, tablename.
            stmt.bindString(1, user_id);
        }
		
        String herd = entity.getHerd();
		
        if (herd!= null) {
            stmt.bindString(2, herd);
        }
        
        String herd_id = entity.getHerd_id();
		
        if (herd_id!= null) {
            stmt.bindString(3, herd_id);
        }
        
        String tablename = entity.getTablename();
		
        if (tablename != null) {
            stmt.bindString(4, tablename);
        }
    }

    @Override
    protected void attachEntity(Herd entity) {
        super.attachEntity(entity);
        // The session is passed on only after the base class has attached the entity.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads user_id as a number so the result lines up with getKey; a stored "42" yields 42L.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Herd readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward in Properties ordinal order, and only user_id gets
        // an explicit isNull check.
        Herd entity = new Herd( //
        	    cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // user_id
        	    cursor.getString(offset + 1), // herd
        	    cursor.getString(offset + 2),  // herd_id
        	    cursor.getString(offset + 3)  // tablename
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Herd entity, int offset) {
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setHerd(cursor.getString(offset +1));
        entity.setHerd_id(cursor.getString(offset +2));
        entity.setTablename(cursor.getString(offset +3));
     }
    
    protected Long updateKeyAfterInsert(Group entity, Long rowId) {
        entity.setUser_id(rowId.toString());
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Herd entity) {
        if(entity != null) {
            // A user_id of "42" gives 42L; a null or non-numeric user_id makes Long.parseLong
            // throw NumberFormatException.
            return Long.parseLong(entity.getUser_id());
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected Long updateKeyAfterInsert(Herd entity, long rowId) {
        // The SQLite row id is not written back into the entity, and no key is returned for it.
        return null;
    }
    
}
