/*
 * Maps Other entities to the otherchat SQLite table through greenDAO, with the same layout as the
 * herd table. The entity's other value lives in a column named herd. createTable and dropTable
 * manage the table, bindValues writes the four strings into parameters 1 to 4, and the readEntity
 * methods read cursor offsets 0 to 3 in that order. The text user_id is parsed as the Long key by
 * getKey and readKey, and attachEntity hands this DAO's session to each entity.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "otherchat".
*/
public class OtherDao extends AbstractDao<Other, Long> {

    public static final String TABLENAME = "otherchat";

    /**
     * Properties of entity Other.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property UserId = new Property(0, String.class, "user_id", true, "user_id");
        /**
         * Property other maps to the column named herd, the name createTable uses, so queries
         * built from it filter on herd.
         */
        public final static Property other = new Property(1, String.class, "other", false,  "herd");
        public final static Property herd_id = new Property(2, String.class, "herd_id", false,  "herd_id");
        public final static Property tablename = new Property(3, String.class, "tablename", false, "tablename");
    };

    /**
     * Passed to every attached entity; it stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;


    public OtherDao(DaoConfig config) {
        super(config);
    }
    
    public OtherDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column has PRIMARY KEY, UNIQUE or NOT NULL, so repeated or null user_id values are
        // accepted.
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
    protected void bindValues(SQLiteStatement stmt, Other entity) {
        // Resets all parameters to NULL so that a null field does not keep the previous entity's
        // value on the reused statement.
        stmt.clearBindings();
        
		String user_id=entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(1, user_id);
        }
		
        // The other value is bound to parameter 2, which is the herd column.
        String herd = entity.getOther();
		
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
    protected void attachEntity(Other entity) {
        super.attachEntity(entity);
        // The base class attaches the entity first; the session is set on it afterwards.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the text user_id as a long so it matches getKey, for example "7" becomes 7L.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Other readEntity(Cursor cursor, int offset) {
    	// Uses the four-argument constructor; a null user_id stays null, and the other columns
    	// come straight from getString.
    	Other entity = new Other( //
        	    cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // user_id
        	    cursor.getString(offset + 1), // other
        	    cursor.getString(offset + 2),  // herd_id
        	    cursor.getString(offset + 3)  // tablename
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Other entity, int offset) {
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setOther(cursor.getString(offset +1));
        entity.setHerd_id(cursor.getString(offset +2));
        entity.setTablename(cursor.getString(offset +3));
     }
    
    protected Long updateKeyAfterInsert(Group entity, Long rowId) {
        entity.setUser_id(rowId.toString());
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Other entity) {
        if(entity != null) {
            // A numeric user_id such as "7" gives 7L; a null or non-numeric one makes
            // Long.parseLong throw NumberFormatException.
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
    protected Long updateKeyAfterInsert(Other entity, long rowId) {
        // The row id is neither stored on the entity nor returned as a key.
        return null;
    }
    
}
