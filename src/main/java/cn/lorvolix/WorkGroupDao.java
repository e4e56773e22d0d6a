/*
 * Maps WorkGroup entities to the work_group table for greenDAO's AbstractDao. bindValues writes
 * the nine fields to positions 1 to 9, and both readEntity methods read them from a cursor
 * starting at offset. createTable, Properties, bindValues and both readEntity methods list the
 * columns in the same order, so a new column has to go at the same place in each. There is no key:
 * readKey and getKey return null. Entities attached by a DAO built with the two-argument
 * constructor receive its DaoSession.
 */
package cn.lorvolix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "work_group".
*/
public class WorkGroupDao extends AbstractDao<WorkGroup, Long> {

    public static final String TABLENAME = "work_group";

    /**
     * Properties of entity WorkGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor column relative to offset, and the bind position is one
         * higher. For example, Gid has ordinal 6 and is bound at 7.
         */
        public final static Property userid = new Property(0, String.class, "userid", true, "userid");
        public final static Property gname = new Property(1, String.class, "gname", false, "gname");
        public final static Property grank = new Property(2, int.class, "grank", false, "grank");
        public final static Property g_f_id = new Property(3, int.class, "g_f_id", false, "g_f_id");
        public final static Property isEnd = new Property(4, String.class, "isEnd", false, "isEnd");
        public final static Property isMember = new Property(5, String.class, "isMember", false, "isMember");
        public final static Property Gid = new Property(6, int.class, "Gid", false, "Gid");
        public final static Property member_id = new Property(7, String.class, "member_id", false, "member_id");
        public final static Property permission = new Property(8, String.class, "permission", false, "permission");
    }

    /**
     * Null when the one-argument constructor is used, in which case attachEntity passes null to
     * each WorkGroup.
     */
    private DaoSession daoSession;


    public WorkGroupDao(DaoConfig config) {
        super(config);
    }
    
    public WorkGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true lets the call succeed on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // grank is declared TEXT but receives an integer, which SQLite stores as text and getInt
        // reads back as a number. The int type declared for Gid gives that column integer
        // affinity.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'userid' TEXT  ," + // 0: userid
                "'gname' TEXT ," + // 1: gname
                "'grank' TEXT ," + // 2: grank
                "'g_f_id' INTEGER," + // 3: g_f_id
                "'isEnd' TEXT," + // 4: isEnd
                "'isMember' TEXT," + // 5: isMember
                "'Gid' int," + // 6: Gid
                "'member_id' TEXT," + // 7: member_id
                "'permission' TEXT);"); // 8: permission
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WorkGroup entity) {
        // Clears the reused statement first, so every slot skipped for a null field binds NULL
        // rather than the previous entity's value.
        stmt.clearBindings();
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(1, userid);
        }
 
        String gname = entity.getGname();
        if (gname != null) {
            stmt.bindString(2, gname);
        }
        // grank and g_f_id are primitive ints, so they are bound without a null check and this
        // method never stores NULL for them.
        stmt.bindLong(3, entity.getGrank());
        stmt.bindLong(4, entity.getG_f_id());
        // isEnd and isMember are bound only when non-null, as bindString rejects null with
        // IllegalArgumentException.
        String isEnd = entity.getIsEnd();
        if (isEnd != null) {
            stmt.bindString(5, isEnd);
        }
        String isMember = entity.getIsMember();
        if (isMember != null) {
            stmt.bindString(6, isMember);
        }
        // Gid is bound the same way, always as an integer, at position 7.
        stmt.bindLong(7,entity.getGid());
        String member_id=entity.getMember_id();
        if (member_id != null) {
            stmt.bindString(8, member_id);
        }
        String permission=entity.getPermission();
        if (permission != null) {
            stmt.bindString(9,permission);
        }
    }

    @Override
    protected void attachEntity(WorkGroup entity) {
        super.attachEntity(entity);
        // After the base attachment, the WorkGroup gets daoSession and takes its own WorkGroupDao
        // reference from it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // userid names the group's creator and one creator may have several groups, so no
        // column is a key: every row is read as its own entity.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public WorkGroup readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+8 through the nine-argument constructor; only userid
        // is checked for NULL first.
        WorkGroup entity = new WorkGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userid
            cursor.getString(offset + 1), // gname
            cursor.getInt(offset + 2), // grank
            cursor.getInt(offset + 3), // g_f_id
            cursor.getString(offset + 4), // isEnd
            cursor.getString(offset + 5), // isMember
            cursor.getInt(offset + 6),
            cursor.getString(offset + 7),
            cursor.getString(offset + 8)
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WorkGroup entity, int offset) {
        // Overwrites all nine persisted fields of an existing WorkGroup from the same columns.
        entity.setUserid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGname(cursor.getString(offset + 1));
        entity.setGrank(cursor.getInt(offset + 2));
        entity.setG_f_id(cursor.getInt(offset + 3));
        entity.setIsEnd(cursor.getString(offset + 4));
        entity.setIsMember(cursor.getString(offset + 5));
        entity.setGid(cursor.getInt(offset + 6));
        entity.setMember_id(cursor.getString(offset + 7));
        entity.setPermission(cursor.getString(offset + 8));
    }
    
    protected String updateKeyAfterInsert(WorkGroup entity, String rowId) {
        entity.setUserid(rowId.toString());
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WorkGroup entity) {
        // No column tells one group from another (see readKey).
        return null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

	/**
	 * Called by the base class after an insert; returning null gives the new row no key, in line
	 * with getKey.
	 */
	@Override
	protected Long updateKeyAfterInsert(WorkGroup entity, long rowId) {
		return null;
	}

    
}
