/*
 * Maps Person objects to the person SQLite table through greenDAO's AbstractDao, keyed by the Long
 * id. bindValues writes an entity as statement parameters 1 to 5, and the two readEntity forms
 * read the same five columns back from a cursor offset; readKey reads only the first. After an
 * insert, updateKeyAfterInsert stores the new row id in the entity, and attachEntity hands
 * entities this DAO's session.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "person".
*/
public class PersonDao extends AbstractDao<Person, Long> {

    public static final String TABLENAME = "person";

    /**
     * Properties of entity Person.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 match column order, and the bind index is the ordinal plus one; for
         * example, gid is ordinal 4, bound as parameter 5 and read at offset + 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property uid = new Property(1, String.class, "uid", false, "uid");
        public final static Property uname = new Property(2, String.class, "uname", false, "uname");
        public final static Property phone = new Property(3, String.class, "phone", false, "phone");
        public final static Property gid = new Property(4, String.class, "gid", false, "gid");
    };

    private DaoSession daoSession;


    public PersonDao(DaoConfig config) {
        super(config);
    }
    
    public PersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row: after rows 1 to 3 are
        // inserted and row 3 is deleted, the next insert gets 4, not 3.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'uid' TEXT ," + // 1: uid
                "'uname' TEXT ," + // 2: uname
                "'phone' TEXT ," + // 3: phone
                "'gid' TEXT);"); // 4: gid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Person entity) {
        // Clearing first leaves any skipped null field bound as NULL, instead of a value left from
        // an earlier entity on the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An explicit id stores the row under that key; a null id leaves the column NULL, so
        // SQLite assigns the next value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(3, uname);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(5, gid);
        }
    }

    @Override
    protected void attachEntity(Person entity) {
        // AbstractDao calls this for entities it loads or inserts; after the base step, the entity
        // receives this DAO's session.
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
    public Person readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; with offset 2, id is read
        // from column 2 and gid from column 6.
        Person entity = new Person( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // gid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Person entity, int offset) {
        // Refills an existing Person in place with the same column mapping as the constructor
        // form, overwriting every field, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Person entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Person entity) {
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
