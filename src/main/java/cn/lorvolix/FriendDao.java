/*
 * Maps Friend objects to rows of the friend table for greenDAO. createTable and dropTable run the
 * DDL, bindValues writes an entity into an insert or update statement by column position, and the
 * readEntity pair build or refill an entity from a cursor at the same positions. The key comes
 * from user_id: readKey reads it as a long from the cursor, while getKey parses it from the
 * entity.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class FriendDao extends AbstractDao<Friend, Long> {


    /**
     * Each Property gives ordinal, Java type, property name, primary-key flag and column name. The
     * ordinal is the column's position in createTable, its bind index minus one and its cursor
     * offset, so all three must change together. Only UserId is marked as the key.
     */
    public static class Properties {
        public final static Property UserId = new Property(0, String.class, "user_id", true, "user_id");
        public final static Property FriendId = new Property(1, String.class, "friend_id", false, "friend_id" );
        public final static Property FriendName = new Property(2, String.class, "friend_name", false, "friend_name" );
        public final static Property _group = new Property(3, String.class, "_group", false, "_group" );
        public final static Property auto = new Property(4, String.class, "auto", false, "auto" );

    };

    public static final String TABLENAME = "friend";

    /**
     * Set only through the two-argument constructor; attachEntity passes it to each loaded Friend,
     * so with the one-argument constructor entities get null.
     */
    private DaoSession daoSession;


    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** 创建数据表 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'friend' ("
                + "'user_id' TEXT  ,"//0: user id
                + "'friend_id' TEXT ,"//1: 联系人id
                + "'friend_name' TEXT ,"//2: 联系人name
                + "'_group' TEXT,"//3: group
                + "'auto' TEXT);");//4:auto
    }


    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'friend'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // Clearing first leaves every parameter NULL, so a null field below is written as NULL
        // rather than as the value from the previous row.
        stmt.clearBindings();
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(1, user_id);
        }
 
        String friend_id = entity.getFriend_id();
        if (friend_id != null) {
            stmt.bindString(2, friend_id);
        }
 
        String friend_name = entity.getFriend_name();
        if (friend_name != null) {
            stmt.bindString(3, friend_name);
        }
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(4, group);
        }
 
        
        String auto = entity.getAuto();
        if (auto != null) {
            stmt.bindString(5, auto);
        }
    }

    @Override
    protected void attachEntity(Friend entity) {
        super.attachEntity(entity);
        // Runs after greenDAO attaches an entity, giving the Friend a reference to the session
        // that loaded it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain table query; a
        // NULL user_id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // user_id
            cursor.getString(offset + 1), // friend_id
            cursor.getString(offset + 2), // friend_name
            cursor.getString(offset + 3), // _group 
            cursor.getString(offset + 4) // auto 
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFriend_id(cursor.getString(offset + 1));
        entity.setFriend_name(cursor.getString(offset + 2));
        entity.setGroup(cursor.getString(offset + 3));
        entity.setAuto(cursor.getString(offset + 4));
     }
    
    protected Long updateKeyAfterInsert(Friend entity, Long rowId) {
        entity.setUser_id(rowId.toString());
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Friend entity) {
        // A user_id of "1001" gives key 1001L; a null entity gives null.
        return entity != null ? Long.parseLong(entity.getUser_id()) : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    

	@Override
	protected Long updateKeyAfterInsert(Friend entity, long rowId) {
		// Returning null reports no key for the newly inserted row, and the entity's fields stay
		// as they were bound.
		return null;
	}

}
