/*
 * Maps User_info entities to the user_info table, whose text column id is the primary key, for
 * greenDAO's AbstractDao. bindValues writes the ten fields to statement positions 1 to 10, and
 * both readEntity methods read them from a cursor starting at offset, in Properties order. Keys
 * are Long although id is stored as text: readKey reads column 0 as a long and getKey parses the
 * entity's id, so ids are expected to be decimal numbers. Entities attached through this DAO
 * receive the DaoSession it was built with.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "user_info".
*/
public class User_infoDao extends AbstractDao<User_info, Long> {

    public static final String TABLENAME = "user_info";

    /**
     * Properties of entity User_info.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as primary key, matching the PRIMARY KEY NOT NULL constraint on the
         * id column. Each ordinal is the cursor column relative to offset, and the ordinal plus
         * one is the bind index.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Sex = new Property(2, String.class, "sex", false, "sex");
        public final static Property Birthday = new Property(3, String.class, "birthday", false, "birthday");
        public final static Property Workplace = new Property(4, String.class, "workplace", false, "workplace");
        public final static Property Tel = new Property(5, String.class, "tel", false, "tel");
        public final static Property Touxiang = new Property(6,String.class,"touxiang",false,"touxiang");
        public final static Property osname = new Property(7,String.class,"osname",false,"osname");
        public final static Property ospwd = new Property(8,String.class,"ospwd",false,"ospwd");
        public final static Property luntname = new Property(9,String.class,"luntname",false,"luntname");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity hands null to each entity.
     */
    private DaoSession daoSession;


    public User_infoDao(DaoConfig config) {
        super(config);
    }
    
    public User_infoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes the call a no-op on an existing table instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // bindValues leaves a null id unbound, so such a row gets NULL and the NOT NULL constraint
        // rejects the insert. A plain insert with an id already present fails on the primary key.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'name' TEXT ," + // 1: name
                "'sex' TEXT ," + // 2: sex
                "'birthday' TEXT ," + // 3: birthday
                "'workplace' TEXT ," + // 4: Workplace
                "'tel' TEXT," +       //5: tel
                "'touxiang' TEXT," + //6:touxiang
                "'osname' TEXT," + // 7 osname
                "'ospwd' TEXT," + // 8 ospwd
                "'luntname' TEXT" +
                " );"); // 9 luntname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User_info entity) {
        // Clearing first turns each slot skipped below for a null field into NULL, instead of the
        // value bound for the previous entity on this reused statement.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Position is ordinal plus one, from id at 1 to luntname at 10. Every field is
            // optional here, so a null getter leaves its slot NULL.
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(3, sex);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(4, birthday);
        }
 
        String Workplace = entity.getWorkplace();
        if (Workplace != null) {
            stmt.bindString(5, Workplace);
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(6, tel);
        }
        String touxiang = entity.getTouxiang();
        if (touxiang != null) {
            stmt.bindString(7, touxiang);
        }
        String osname = entity.getOsname();
        if (osname != null) {
            stmt.bindString(8, osname);
        }
        String ospwd = entity.getOspwd();
        if (ospwd != null) {
            stmt.bindString(9, ospwd);
        }
        
        String luntname = entity.getLuntname();
        if (luntname != null) {
            stmt.bindString(10, luntname);
        }
    }

    @Override
    protected void attachEntity(User_info entity) {
        // Runs the base attachment first, then gives the entity the session held in daoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 holds id as text and getLong lets SQLite convert it, e.g. "1024" gives 1024L; a
        // NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User_info readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+9 in Properties order; only id is checked for NULL
        // first.
        User_info entity = new User_info( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // sex
            cursor.getString(offset + 3), // birthday
            cursor.getString(offset + 4), // Workplace
            cursor.getString(offset + 5), // TEL
            cursor.getString(offset + 6), //touxiang
            cursor.getString(offset + 7), //osname
            cursor.getString(offset + 8), //ospwd
            cursor.getString(offset + 9) //luntname
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User_info entity, int offset) {
        // Overwrites all ten fields of an existing entity from the same columns as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setSex(cursor.getString(offset + 2));
        entity.setBirthday(cursor.getString(offset + 3));
        entity.setWorkplace(cursor.getString(offset + 4));
        entity.setTel(cursor.getString(offset + 5));
        entity.setTouxiang(cursor.getString(offset + 6));
        entity.setOsname(cursor.getString(offset + 7));
        entity.setOspwd(cursor.getString(offset + 8));
        entity.setLuntname(cursor.getString(offset + 9));
    }
    
    protected Long updateKeyAfterInsert(User_info entity, Long rowId) {
        entity.setId(rowId.toString());
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User_info entity) {
        // Long.parseLong needs a decimal id: "1024" gives 1024L, while a null or non-numeric id
        // throws NumberFormatException. A null entity gives a null key.
        return entity !=null? Long.parseLong(entity.getId()) : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * The base class calls this override after an insert. Returning null leaves it with no key for
     * the new row; getKey is the only place a key is computed from an entity.
     */
    @Override
    protected Long updateKeyAfterInsert(User_info entity, long rowId) {
        return null;
    }
    
}
