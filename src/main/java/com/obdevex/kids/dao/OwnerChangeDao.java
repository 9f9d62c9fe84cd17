/*
 * Maps OwnerChange objects to rows of the OWNER_CHANGE SQLite table through greenDAO, using the
 * same six-column layout as KICK_USER (_id, USERID, TERMINALID, IS_READ, TIME, IMEI). The static
 * methods create or drop the table. The base class calls bindValues before inserting,
 * updateKeyAfterInsert afterwards to store the new rowid, and readKey or readEntity when turning
 * query rows into objects. Column positions are shared by all of these, so a Property ordinal n
 * means statement parameter n + 1 and cursor column offset + n.
 */
package com.obdevex.kids.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obdevex.kids.entities.OwnerChange;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "OWNER_CHANGE".
*/
public class OwnerChangeDao extends AbstractDao<OwnerChange, Long> {

    public static final String TABLENAME = "OWNER_CHANGE";

    /**
     * Properties of entity OwnerChange.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only _id carries the primary-key flag, matching the Long key that readKey, getKey and
         * updateKeyAfterInsert handle.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property Terminalid = new Property(2, String.class, "terminalid", false, "TERMINALID");
        public final static Property IsRead = new Property(3, boolean.class, "isRead", false, "IS_READ");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property Imei = new Property(5, String.class, "imei", false, "IMEI");
    }


    public OwnerChangeDao(DaoConfig config) {
        super(config);
    }
    
    public OwnerChangeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The TEXT columns allow NULL so null strings round-trip, and IS_READ is NOT NULL for the
        // primitive boolean. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so inserting it as NULL
        // makes SQLite assign a fresh rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"OWNER_CHANGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"USERID\" TEXT," + // 1: userid
                "\"TERMINALID\" TEXT," + // 2: terminalid
                "\"IS_READ\" INTEGER NOT NULL ," + // 3: isRead
                "\"TIME\" TEXT," + // 4: time
                "\"IMEI\" TEXT);"); // 5: imei
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OWNER_CHANGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OwnerChange entity) {
        // Parameters are 1-based, from _id at 1 through imei at 6. Null fields are skipped, so the
        // clearBindings call is what leaves their parameters NULL.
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
        stmt.bindLong(4, entity.getIsRead() ? 1L: 0L);
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(6, imei);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must bind the
     * same values to the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OwnerChange entity) {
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
        stmt.bindLong(4, entity.getIsRead() ? 1L: 0L);
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(6, imei);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OwnerChange readEntity(Cursor cursor, int offset) {
        // Builds a new entity from six consecutive columns starting at offset. Nullable columns go
        // through isNull so NULL becomes null. The IS_READ short is turned into a boolean, so a
        // stored 0 gives false and 1 gives true.
        OwnerChange entity = new OwnerChange( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // terminalid
            cursor.getShort(offset + 3) != 0, // isRead
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // imei
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OwnerChange entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTerminalid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsRead(cursor.getShort(offset + 3) != 0);
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImei(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(OwnerChange entity, long rowId) {
        // Copies the rowid from the insert into the entity. For example, an insert that SQLite
        // gave row 12 leaves get_id returning 12, which getKey and hasKey then report.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(OwnerChange entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OwnerChange entity) {
        // The entity must not be null here. A null _id means it has not been inserted yet.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
