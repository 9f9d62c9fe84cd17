/*
 * Reads and writes IsDetached entities in the IS_DETACHED table through greenDAO's AbstractDao,
 * which uses bindValues for inserts and updates and readKey or readEntity for loads. Each of the
 * eight fields has one ordinal, which fixes its place in Properties and in the CREATE TABLE column
 * list, its bind index (ordinal + 1) and its cursor column (offset + ordinal). Gaodelat and
 * Gaodelng are plain int columns declared NOT NULL, so they are always written and read without a
 * null check. The key and the text fields may be null.
 */
package com.obdevex.kids.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obdevex.kids.entities.IsDetached;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IS_DETACHED".
*/
public class IsDetachedDao extends AbstractDao<IsDetached, Long> {

    public static final String TABLENAME = "IS_DETACHED";

    /**
     * Properties of entity IsDetached.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property Terminalid = new Property(2, String.class, "terminalid", false, "TERMINALID");
        public final static Property Userterminalname = new Property(3, String.class, "userterminalname", false, "USERTERMINALNAME");
        public final static Property IsRead = new Property(4, boolean.class, "isRead", false, "IS_READ");
        public final static Property Time = new Property(5, String.class, "time", false, "TIME");
        /**
         * Gaodelat and Gaodelng are primitive ints stored in NOT NULL INTEGER columns, so a row
         * always holds a number for each.
         */
        public final static Property Gaodelat = new Property(6, int.class, "gaodelat", false, "GAODELAT");
        public final static Property Gaodelng = new Property(7, int.class, "gaodelng", false, "GAODELNG");
    }


    public IsDetachedDao(DaoConfig config) {
        super(config);
    }
    
    public IsDetachedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The eight columns appear in ordinal order. The two trailing integer columns are NOT
        // NULL, so every insert must bind them, which bindValues always does.
        db.execSQL("CREATE TABLE " + constraint + "\"IS_DETACHED\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"USERID\" TEXT," + // 1: userid
                "\"TERMINALID\" TEXT," + // 2: terminalid
                "\"USERTERMINALNAME\" TEXT," + // 3: userterminalname
                "\"IS_READ\" INTEGER NOT NULL ," + // 4: isRead
                "\"TIME\" TEXT," + // 5: time
                "\"GAODELAT\" INTEGER NOT NULL ," + // 6: gaodelat
                "\"GAODELNG\" INTEGER NOT NULL );"); // 7: gaodelng
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Quotes the table name just as createTable does; with ifExists false, an absent table
        // makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IS_DETACHED\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IsDetached entity) {
        // Clearing comes first so that a null string field leaves its parameter NULL instead of
        // holding a value from the last entity bound to this statement.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }
 
        String terminalid = entity.getTerminalid();
        if (terminalid != null) {
            stmt.bindString(3, terminalid);
        }
 
        String userterminalname = entity.getUserterminalname();
        if (userterminalname != null) {
            stmt.bindString(4, userterminalname);
        }
        stmt.bindLong(5, entity.getIsRead() ? 1L: 0L);
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
        // The ints are widened to long and bound at indices 7 and 8 without a null check; a
        // gaodelat of 0 is stored as 0, not as NULL.
        stmt.bindLong(7, entity.getGaodelat());
        stmt.bindLong(8, entity.getGaodelng());
    }

    /**
     * A copy of the binding above for Android's SQLiteStatement; both must change together when a
     * column is added.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IsDetached entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }
 
        String terminalid = entity.getTerminalid();
        if (terminalid != null) {
            stmt.bindString(3, terminalid);
        }
 
        String userterminalname = entity.getUserterminalname();
        if (userterminalname != null) {
            stmt.bindString(4, userterminalname);
        }
        stmt.bindLong(5, entity.getIsRead() ? 1L: 0L);
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
        stmt.bindLong(7, entity.getGaodelat());
        stmt.bindLong(8, entity.getGaodelng());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes from column offset + 0, so callers whose query starts with other columns
        // pass the position where this table's columns begin.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IsDetached readEntity(Cursor cursor, int offset) {
        // Reads the row into a new entity. With offset 0, gaodelat comes from column 6 and
        // gaodelng from column 7 via getInt, and isRead from column 4 is true for any nonzero
        // value.
        IsDetached entity = new IsDetached( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // terminalid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userterminalname
            cursor.getShort(offset + 4) != 0, // isRead
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // time
            cursor.getInt(offset + 6), // gaodelat
            cursor.getInt(offset + 7) // gaodelng
        );
        return entity;
    }
     
    /**
     * Writes each column into an entity the caller already holds, in the same order and with the
     * same null handling as the constructor form.
     */
    @Override
    public void readEntity(Cursor cursor, IsDetached entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTerminalid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserterminalname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsRead(cursor.getShort(offset + 4) != 0);
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGaodelat(cursor.getInt(offset + 6));
        entity.setGaodelng(cursor.getInt(offset + 7));
     }
    
    /**
     * After an insert, the row id becomes the entity's _id, so hasKey turns true and later updates
     * address that row.
     */
    @Override
    protected final Long updateKeyAfterInsert(IsDetached entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IsDetached entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the entity already has a row key; an entity built with a null _id reports
     * false until it is inserted.
     */
    @Override
    public boolean hasKey(IsDetached entity) {
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
