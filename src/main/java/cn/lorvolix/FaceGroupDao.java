/*
 * Maps FaceGroup objects to the facegroup SQLite table through greenDAO's AbstractDao, keyed by
 * the Long id. createTable and dropTable run the schema statements. bindValues writes an entity as
 * statement parameters 1 to 3, and the two readEntity forms read the same three columns back from
 * a cursor, starting at a given offset. After an insert, updateKeyAfterInsert copies SQLite's row
 * id into the entity, and attachEntity hands it this DAO's session. Property ordinals, column
 * order, bind indexes and cursor offsets must stay in step.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "facegroup".
*/
public class FaceGroupDao extends AbstractDao<FaceGroup, Long> {

    public static final String TABLENAME = "facegroup";

    /**
     * Properties of entity FaceGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; Id is
         * the only one flagged as key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property groupid = new Property(1, String.class, "groupid", false, "groupid");
        public final static Property groupname = new Property(2, String.class, "groupname", false, "groupname");
    };

    private DaoSession daoSession;


    public FaceGroupDao(DaoConfig config) {
        super(config);
    }
    
    public FaceGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // createTable(db, true) runs CREATE TABLE IF NOT EXISTS 'facegroup' with columns id,
        // groupid and groupname; with false, an existing table makes execSQL throw an
        // SQLException.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'groupid' TEXT ," + // 1: groupid
                "'groupname' TEXT);"); // 2: groupname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FaceGroup entity) {
        // Resets every parameter to NULL first, so a null field, which is skipped below, is stored
        // as NULL rather than keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String groupid = entity.getGroupid();
        if (groupid != null) {
            stmt.bindString(2, groupid);
        }
 
        String groupname = entity.getGroupname();
        if (groupname != null) {
            stmt.bindString(3, groupname);
        }
    }

    @Override
    protected void attachEntity(FaceGroup entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FaceGroup readEntity(Cursor cursor, int offset) {
        FaceGroup entity = new FaceGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // groupname
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FaceGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FaceGroup entity, long rowId) {
        // Example: inserting a FaceGroup whose id is null lets SQLite choose the row id, say 7;
        // the entity's id becomes 7 and 7 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FaceGroup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
