/*
 * Maps User objects to the user SQLite table through greenDAO's AbstractDao, keyed by the text id
 * rather than a row number. createTable declares nine TEXT columns with id as a NOT NULL primary
 * key. bindValues writes an entity as statement parameters 1 to 9, and the two readEntity forms
 * read the same columns back from a cursor offset, while readKey reads only the first. Because the
 * key is the caller's id, inserting leaves it unchanged, and attachEntity hands each loaded or
 * inserted entity this DAO's session.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "user".
*/
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "user";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 follow the createTable column order. The bind index is the ordinal plus
         * one, and readEntity reads offset plus ordinal.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        /**
         * Password is ordinal 1, so bindValues binds it as parameter 2 and readEntity reads it at
         * offset + 1.
         */
        public final static Property Password = new Property(1, String.class, "password", false, "password");
        public final static Property Isrem = new Property(2, String.class, "isrem", false, "isrem");
        public final static Property Login_date = new Property(3, String.class, "login_date", false, "login_date");
        public final static Property Email = new Property(4, String.class, "email", false, "email");
        public final static Property Name = new Property(5, String.class, "name", false, "name");
        public final static Property Osname = new Property(6, String.class, "osname", false, "osname");
        public final static Property Luntname = new Property(7, String.class, "luntname", false, "luntname");
        /**
         * Ospwd is the last ordinal, 8: it is parameter 9 in bindValues and offset + 8 in
         * readEntity, so a new column would take ordinal 9.
         */
        public final static Property Ospwd = new Property(8, String.class, "ospwd", false, "ospwd");
    };

    private DaoSession daoSession;


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because id is NOT NULL, an entity with a null id leaves parameter 1 NULL, and SQLite
        // rejects the insert with a constraint error; a second insert with an existing id fails on
        // the primary key as well.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'password' TEXT ," + // 1: password
                "'isrem' TEXT ," + // 2: isrem
                "'login_date' TEXT ," + // 3: login_date
                "'email' TEXT ," + // 4: email
                "'name' TEXT ," + // 5: name
                "'osname' TEXT ," + // 6: osname
                "'luntname' TEXT ," + // 7: luntname
                "'ospwd' TEXT);"); // 8: ospwd
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Parameters of the reused statement are reset to NULL, so each null field skipped below
        // is stored as NULL and never inherits a value from the previous entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(2, password);
        }
 
        String isrem = entity.getIsrem();
        if (isrem != null) {
            stmt.bindString(3, isrem);
        }
 
        String login_date = entity.getLogin_date();
        if (login_date != null) {
            stmt.bindString(4, login_date);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String osname = entity.getOsname();
        if (osname != null) {
            stmt.bindString(7, osname);
        }
 
        String luntname = entity.getLuntname();
        if (luntname != null) {
            stmt.bindString(8, luntname);
        }
 
        String ospwd = entity.getOspwd();
        if (ospwd != null) {
            stmt.bindString(9, ospwd);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        // Runs for entities AbstractDao loads or inserts; the entity gets this DAO's session, or
        // null if the DAO was built with the one-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the id text in the first of the entity's columns; a NULL there yields a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Example: if a query puts three columns of another table first, offset is 3, so id comes
        // from column 3 and ospwd from column 11.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // password
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // isrem
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // login_date
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // osname
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // luntname
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // ospwd
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing User, nulls included, using the same offsets as
        // the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPassword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsrem(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogin_date(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOsname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLuntname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOspwd(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** The key is the id text itself, so nothing changes after an insert. */
    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // rowId is SQLite's internal row number, unrelated to the text key, so it is ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
        // A null entity gives a null key instead of throwing.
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
