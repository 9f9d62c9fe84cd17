/*
 * Maps TaobaoMessage entities to rows of TAOBAO_MESSAGE through greenDAO's AbstractDao. Apart from
 * the _id key and the NOT NULL isRead flag, every column is nullable text, including id, imei and
 * json. The eight columns keep one order across Properties, createTable, the two bindValues
 * overloads and the two readEntity methods: bind position is ordinal + 1 and cursor column is
 * offset + ordinal. AbstractDao drives the calls, using bindValues on insert or update,
 * updateKeyAfterInsert right after an insert, and readEntity on load.
 */
package com.obdevex.kids.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obdevex.kids.entities.TaobaoMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TAOBAO_MESSAGE".
*/
public class TaobaoMessageDao extends AbstractDao<TaobaoMessage, Long> {

    /**
     * Shares its name with the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "TAOBAO_MESSAGE";

    /**
     * Properties of entity TaobaoMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make _id the primary key column that readKey reads.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property Terminalid = new Property(2, String.class, "terminalid", false, "TERMINALID");
        /**
         * isRead is the only primitive field here, so it is the only non-key column declared NOT
         * NULL.
         */
        public final static Property IsRead = new Property(3, boolean.class, "isRead", false, "IS_READ");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        /**
         * Id and its ID column are an ordinary text field, not the table's key, which is _id.
         */
        public final static Property Id = new Property(5, String.class, "id", false, "ID");
        public final static Property Imei = new Property(6, String.class, "imei", false, "IMEI");
        /**
         * json is stored as a single TEXT value; this DAO never parses it.
         */
        public final static Property Json = new Property(7, String.class, "json", false, "JSON");
    }


    public TaobaoMessageDao(DaoConfig config) {
        super(config);
    }
    
    public TaobaoMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; without it the statement fails if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TAOBAO_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"USERID\" TEXT," + // 1: userid
                "\"TERMINALID\" TEXT," + // 2: terminalid
                "\"IS_READ\" INTEGER NOT NULL ," + // 3: isRead
                "\"TIME\" TEXT," + // 4: time
                "\"ID\" TEXT," + // 5: id
                "\"IMEI\" TEXT," + // 6: imei
                "\"JSON\" TEXT);"); // 7: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps the drop from failing when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAOBAO_MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * Writes the entity's fields into a reused statement at positions 1 to 8. The SQLiteStatement
     * overload must match these positions exactly.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TaobaoMessage entity) {
        // This is needed because null strings below are skipped: a cleared slot binds NULL, but an
        // uncleared one would keep the last entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id is left unbound, so an insert gets its key from AUTOINCREMENT.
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
        // isRead is always bound, as 1 for true and 0 for false.
        stmt.bindLong(4, entity.getIsRead() ? 1L: 0L);
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(6, id);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(7, imei);
        }
 
        String json = entity.getJson();
        // A null json leaves position 8 cleared, so NULL is stored.
        if (json != null) {
            stmt.bindString(8, json);
        }
    }

    /**
     * Same bindings as above, for the platform SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TaobaoMessage entity) {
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
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(6, id);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(7, imei);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(8, json);
        }
    }

    /**
     * Returns the key at the given offset, or null when the key column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Creates a TaobaoMessage with its constructor arguments in column order. Each text column
     * that is NULL becomes null, and isRead is true for any non-zero value. With offset 0, for
     * example, json comes from column 7.
     */
    @Override
    public TaobaoMessage readEntity(Cursor cursor, int offset) {
        TaobaoMessage entity = new TaobaoMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // terminalid
            cursor.getShort(offset + 3) != 0, // isRead
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imei
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // json
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row, using the same offsets as the
     * constructor path.
     */
    @Override
    public void readEntity(Cursor cursor, TaobaoMessage entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTerminalid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsRead(cursor.getShort(offset + 3) != 0);
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImei(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJson(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /**
     * Stores the row id SQLite gave the new row in the entity and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(TaobaoMessage entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    /**
     * A null entity and an entity that has never been inserted both give null.
     */
    @Override
    public Long getKey(TaobaoMessage entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity; false marks one that has not been saved.
     */
    @Override
    public boolean hasKey(TaobaoMessage entity) {
        return entity.get_id() != null;
    }

    /**
     * Lets AbstractDao run updates on this table.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
