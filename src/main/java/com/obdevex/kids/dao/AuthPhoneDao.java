/*
 * Converts AuthPhone objects to and from rows of the AUTH_PHONE table for greenDAO's AbstractDao.
 * The base class calls bindValues to fill insert and update statements, and readKey or readEntity
 * to build objects from query cursors. Each field keeps one position throughout: ordinal n in
 * Properties, bind index n + 1 and cursor column offset + n. DaoMaster runs the static createTable
 * and dropTable when the schema is built or rebuilt. The nullable _id is the row key: SQLite
 * assigns it on insert and updateKeyAfterInsert writes it back into the entity.
 */
package com.obdevex.kids.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obdevex.kids.entities.AuthPhone;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AUTH_PHONE".
*/
public class AuthPhoneDao extends AbstractDao<AuthPhone, Long> {

    public static final String TABLENAME = "AUTH_PHONE";

    /**
     * Properties of entity AuthPhone.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 has the primary-key flag set, and its type is Long rather than long so an
         * entity not yet inserted can carry a null key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property Terminalid = new Property(2, String.class, "terminalid", false, "TERMINALID");
        public final static Property IsRead = new Property(3, boolean.class, "isRead", false, "IS_READ");
        public final static Property IsProcessed = new Property(4, boolean.class, "isProcessed", false, "IS_PROCESSED");
        public final static Property Isauth = new Property(5, boolean.class, "isauth", false, "ISAUTH");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
        public final static Property Imei = new Property(7, String.class, "imei", false, "IMEI");
        public final static Property Phone = new Property(8, String.class, "phone", false, "PHONE");
        public final static Property Logid = new Property(9, String.class, "logid", false, "LOGID");
    }


    public AuthPhoneDao(DaoConfig config) {
        super(config);
    }
    
    public AuthPhoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, running this against a database that already has AUTH_PHONE
        // makes execSQL throw; with true, the statement does nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AUTH_PHONE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"USERID\" TEXT," + // 1: userid
                "\"TERMINALID\" TEXT," + // 2: terminalid
                "\"IS_READ\" INTEGER NOT NULL ," + // 3: isRead
                "\"IS_PROCESSED\" INTEGER NOT NULL ," + // 4: isProcessed
                "\"ISAUTH\" INTEGER NOT NULL ," + // 5: isauth
                "\"TIME\" TEXT," + // 6: time
                "\"IMEI\" TEXT," + // 7: imei
                "\"PHONE\" TEXT," + // 8: phone
                "\"LOGID\" TEXT);"); // 9: logid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUTH_PHONE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AuthPhone entity) {
        // A statement may be reused for many entities, so old bindings are cleared first;
        // otherwise a field that is null now would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // An unbound parameter is NULL, so an entity with a null _id lets AUTOINCREMENT pick the
        // key on insert.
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
        // The three flags go to indices 4, 5 and 6 as 1 or 0; for example isRead true, isProcessed
        // false and isauth true bind 1, 0 and 1.
        stmt.bindLong(4, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(5, entity.getIsProcessed() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsauth() ? 1L: 0L);
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(8, imei);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String logid = entity.getLogid();
        if (logid != null) {
            stmt.bindString(10, logid);
        }
    }

    /**
     * Mirrors the DatabaseStatement variant for the framework SQLiteStatement. Both must use the
     * same indices, or rows written through one would be read back with fields in the wrong
     * places.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AuthPhone entity) {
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
        stmt.bindLong(5, entity.getIsProcessed() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsauth() ? 1L: 0L);
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(8, imei);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String logid = entity.getLogid();
        if (logid != null) {
            stmt.bindString(10, logid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AuthPhone readEntity(Cursor cursor, int offset) {
        // The constructor takes fields in ordinal order. Text and key columns are checked with
        // isNull so a NULL becomes null, while each flag is true for any nonzero stored value, not
        // only 1.
        AuthPhone entity = new AuthPhone( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // terminalid
            cursor.getShort(offset + 3) != 0, // isRead
            cursor.getShort(offset + 4) != 0, // isProcessed
            cursor.getShort(offset + 5) != 0, // isauth
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imei
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // logid
        );
        return entity;
    }
     
    /**
     * Refreshes an existing instance by overwriting every field from the row, reading the columns
     * exactly as the constructor form does.
     */
    @Override
    public void readEntity(Cursor cursor, AuthPhone entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTerminalid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsRead(cursor.getShort(offset + 3) != 0);
        entity.setIsProcessed(cursor.getShort(offset + 4) != 0);
        entity.setIsauth(cursor.getShort(offset + 5) != 0);
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImei(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLogid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /**
     * rowId is the key SQLite just assigned. Storing it makes hasKey true from then on, so saving
     * the same object again updates this row rather than inserting a copy.
     */
    @Override
    protected final Long updateKeyAfterInsert(AuthPhone entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AuthPhone entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AuthPhone entity) {
        return entity.get_id() != null;
    }

    /**
     * Returning true tells the base class these entities may be changed in place, which the key
     * write-back above and the three-argument readEntity rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
