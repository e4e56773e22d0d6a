/*
 * Maps OtherGroups entities to the other_group SQLite table through greenDAO. The columns are
 * user_id, _group, groupid and tablename, and that order is shared by createTable, the Properties
 * ordinals, the bind indices 1 to 4 and the cursor offsets 0 to 3. bindValues copies the entity's
 * getters into a statement, and the readEntity methods copy a cursor row back through the
 * constructor or the setters. getKey and readKey turn the text user_id into the Long key, and
 * attachEntity gives each entity this DAO's session.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "other_group".
*/
public class OtherGroupsDao extends AbstractDao<OtherGroups, Long> {

    public static final String TABLENAME = "other_group";

    /**
     * Properties of entity OtherGroups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Marked as the key for greenDAO, though the table declares no PRIMARY KEY constraint.
         */
        public final static Property UserId = new Property(0, String.class, "user_id", true, "user_id");
        public final static Property _group = new Property(1, String.class, "_group", false,  "_group");
        /**
         * Property groupid is filled from the entity's getGroup_id and written back through
         * setGroup_id.
         */
        public final static Property groupid = new Property(2, String.class, "groupid", false,  "groupid");
        public final static Property tablename = new Property(3, String.class, "tablename", false, "tablename");
    };

    /**
     * Stays null when the one-argument constructor is used, and is then handed to entities as
     * null.
     */
    private DaoSession daoSession;


    public OtherGroupsDao(DaoConfig config) {
        super(config);
    }
    
    public OtherGroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All four columns are unconstrained TEXT, so SQLite allows duplicate or null user_id
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'user_id' TEXT  ," + //
                "'_group' TEXT," +//
                "'groupid' TEXT," +
                "'tablename' TEXT);");
        
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OtherGroups entity) {
        // Clearing first makes every skipped null field bind as NULL on the reused statement.
        stmt.clearBindings();
        
		String user_id=entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(1, user_id);
        }
		
        String _group = entity.getGroup();
		
        if (_group!= null) {
            // The group value goes to parameter 2, the _group column.
            stmt.bindString(2, entity.getGroup());
        }
        
        String groupid = entity.getGroup_id();
        if (groupid != null) {
            // getGroup_id feeds parameter 3, the groupid column.
            stmt.bindString(3, groupid);
        }
        
		String tablename=entity.getTablename();
		
	    if (tablename !=null) {
	        // tablename is the fourth and last parameter.
	        stmt.bindString(4, tablename);
	    }
    }

    @Override
    protected void attachEntity(OtherGroups entity) {
        super.attachEntity(entity);
        // The session is set only after the base class has attached the entity.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The first column holds user_id as text and is read as a long, so "15" yields 15L.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OtherGroups readEntity(Cursor cursor, int offset) {
        // Only user_id is null-checked; _group, groupid and tablename come straight from
        // getString.
        OtherGroups entity = new OtherGroups( //
        	    cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // user_id
        	    cursor.getString(offset + 1), // _group
        	    cursor.getString(offset + 2),  // groupid
        	    cursor.getString(offset + 3)  // tablename
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OtherGroups entity, int offset) {
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroup(cursor.getString(offset +1));
        entity.setGroup_id(cursor.getString(offset +2));
        entity.setTablename(cursor.getString(offset +3));
     }
    
    protected Long updateKeyAfterInsert(Group entity, Long rowId) {
        entity.setUser_id(rowId.toString());
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OtherGroups entity) {
        if(entity != null) {
            // "15" gives 15L; a null or non-numeric user_id makes Long.parseLong throw
            // NumberFormatException.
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
    protected Long updateKeyAfterInsert(OtherGroups entity, long rowId) {
        // Returns no key and does not copy the row id into the entity.
        return null;
    }
    
}
