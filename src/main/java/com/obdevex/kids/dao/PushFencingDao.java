/*
 * Maps PushFencing objects to rows of the PUSH_FENCING SQLite table for greenDAO, keyed by a Long
 * _id generated on insert. It follows the same pattern as the other DAOs here, but with eleven
 * columns. These are _id, three TEXT columns, IS_READ and TIME, then the NOT NULL INTEGER columns
 * GAODELAT, GAODELNG and NOTICE, then FENCINGNAME and FENCINGID. The base class calls bindValues
 * to fill insert statements, updateKeyAfterInsert to store the new rowid, and readKey or
 * readEntity to build objects from cursor rows. Each Property's ordinal fixes its schema position,
 * its bind index (ordinal plus one) and its cursor column (offset plus ordinal).
 */
package com.obdevex.kids.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obdevex.kids.entities.PushFencing;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PUSH_FENCING".
*/
public class PushFencingDao extends AbstractDao<PushFencing, Long> {

    public static final String TABLENAME = "PUSH_FENCING";

    /**
     * Properties of entity PushFencing.<br/>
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
         * Gaodelat, Gaodelng and Notice are primitive ints. They map to NOT NULL INTEGER columns
         * and are written and read without a null check.
         */
        public final static Property Gaodelat = new Property(6, int.class, "gaodelat", false, "GAODELAT");
        public final static Property Gaodelng = new Property(7, int.class, "gaodelng", false, "GAODELNG");
        public final static Property Notice = new Property(8, int.class, "notice", false, "NOTICE");
        public final static Property Fencingname = new Property(9, String.class, "fencingname", false, "FENCINGNAME");
        public final static Property Fencingid = new Property(10, String.class, "fencingid", false, "FENCINGID");
    }


    public PushFencingDao(DaoConfig config) {
        super(config);
    }
    
    public PushFencingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL constraints cover exactly the primitive fields: IS_READ, GAODELAT, GAODELNG
        // and NOTICE. The TEXT columns accept NULL for null strings, and AUTOINCREMENT gives a
        // fresh rowid when _id is inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_FENCING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"USERID\" TEXT," + // 1: userid
                "\"TERMINALID\" TEXT," + // 2: terminalid
                "\"USERTERMINALNAME\" TEXT," + // 3: userterminalname
                "\"IS_READ\" INTEGER NOT NULL ," + // 4: isRead
                "\"TIME\" TEXT," + // 5: time
                "\"GAODELAT\" INTEGER NOT NULL ," + // 6: gaodelat
                "\"GAODELNG\" INTEGER NOT NULL ," + // 7: gaodelng
                "\"NOTICE\" INTEGER NOT NULL ," + // 8: notice
                "\"FENCINGNAME\" TEXT," + // 9: fencingname
                "\"FENCINGID\" TEXT);"); // 10: fencingid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_FENCING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PushFencing entity) {
        // Parameter numbers run from 1 for _id to 11 for fencingid. Null strings are skipped, so
        // this reset is what leaves them NULL instead of carrying an earlier entity's bound value.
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
        // gaodelat at ordinal 6 goes to parameter 7, gaodelng to 8 and notice to 9. Each int
        // widens to long without loss, and a value of 0 is still written because these fields
        // cannot be null.
        stmt.bindLong(7, entity.getGaodelat());
        stmt.bindLong(8, entity.getGaodelng());
        stmt.bindLong(9, entity.getNotice());
 
        String fencingname = entity.getFencingname();
        if (fencingname != null) {
            stmt.bindString(10, fencingname);
        }
 
        String fencingid = entity.getFencingid();
        if (fencingid != null) {
            stmt.bindString(11, fencingid);
        }
    }

    /**
     * Same bindings on Android's SQLiteStatement; any column change must be applied identically to
     * both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PushFencing entity) {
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
        stmt.bindLong(9, entity.getNotice());
 
        String fencingname = entity.getFencingname();
        if (fencingname != null) {
            stmt.bindString(10, fencingname);
        }
 
        String fencingid = entity.getFencingid();
        if (fencingid != null) {
            stmt.bindString(11, fencingid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor, so _id is at offset + 0. A
        // NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PushFencing readEntity(Cursor cursor, int offset) {
        // Reads eleven consecutive columns from offset. String and key columns are checked with
        // isNull so NULL becomes null. IS_READ is read as a short and compared with 0, and the
        // three int columns use getInt directly, relying on their NOT NULL declaration. With
        // offset 0, fencingid comes from column 10.
        PushFencing entity = new PushFencing( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // terminalid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userterminalname
            cursor.getShort(offset + 4) != 0, // isRead
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // time
            cursor.getInt(offset + 6), // gaodelat
            cursor.getInt(offset + 7), // gaodelng
            cursor.getInt(offset + 8), // notice
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fencingname
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // fencingid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PushFencing entity, int offset) {
        // Reloads every field of an existing instance from the same columns, so the base class can
        // refresh an object in place; _id is overwritten too.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTerminalid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserterminalname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsRead(cursor.getShort(offset + 4) != 0);
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGaodelat(cursor.getInt(offset + 6));
        entity.setGaodelng(cursor.getInt(offset + 7));
        entity.setNotice(cursor.getInt(offset + 8));
        entity.setFencingname(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFencingid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PushFencing entity, long rowId) {
        // Writes the rowid of the new row into the entity. After an insert that produced row 3,
        // get_id, getKey and hasKey all see 3, and later updates address that row.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PushFencing entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PushFencing entity) {
        // Requires a non-null entity. Returns false until _id is set, for instance by
        // updateKeyAfterInsert after the first insert.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
