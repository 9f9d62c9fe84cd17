/*
 * Maps ChatMessage objects onto the CHAT_MESSAGE table for greenDAO's AbstractDao: bindValues
 * writes a message into an insert or update statement, and readKey and the readEntity methods read
 * one back from a cursor. Of the ten columns, only _id and the four text fields can hold NULL.
 * status, isRead, extraInfo, type and isProcessed are NOT NULL and are always bound. SQLite
 * assigns the key on insert, and updateKeyAfterInsert copies it into the entity.
 */
package com.obdevex.kids.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obdevex.kids.entities.ChatMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_MESSAGE".
*/
public class ChatMessageDao extends AbstractDao<ChatMessage, Long> {

    public static final String TABLENAME = "CHAT_MESSAGE";

    /**
     * Properties of entity ChatMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * status, extraInfo and type are primitive ints, so they cannot be null in Java, and they
         * map to NOT NULL INTEGER columns.
         */
        public final static Property Status = new Property(1, int.class, "status", false, "STATUS");
        public final static Property IsRead = new Property(2, boolean.class, "isRead", false, "IS_READ");
        public final static Property From = new Property(3, String.class, "from", false, "FROM");
        public final static Property To = new Property(4, String.class, "to", false, "TO");
        public final static Property Time = new Property(5, String.class, "time", false, "TIME");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property ExtraInfo = new Property(7, int.class, "extraInfo", false, "EXTRA_INFO");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property IsProcessed = new Property(9, boolean.class, "isProcessed", false, "IS_PROCESSED");
    }


    public ChatMessageDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FROM and TO are SQL keywords, and the double quotes around the column names are what
        // allow these two as column names; without the quotes this CREATE TABLE would not parse.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"STATUS\" INTEGER NOT NULL ," + // 1: status
                "\"IS_READ\" INTEGER NOT NULL ," + // 2: isRead
                "\"FROM\" TEXT," + // 3: from
                "\"TO\" TEXT," + // 4: to
                "\"TIME\" TEXT," + // 5: time
                "\"CONTENT\" TEXT," + // 6: content
                "\"EXTRA_INFO\" INTEGER NOT NULL ," + // 7: extraInfo
                "\"TYPE\" INTEGER NOT NULL ," + // 8: type
                "\"IS_PROCESSED\" INTEGER NOT NULL );"); // 9: isProcessed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The table name is quoted the same way as in createTable. IF EXISTS is added only on
        // request, so dropping an absent table fails when ifExists is false.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessage entity) {
        // Clearing first matters because only non-null text fields are bound below; a reused
        // statement would otherwise carry the last message's text into this message's NULL fields.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Ints are widened to long for bindLong, and booleans become 1 or 0; a message with status
        // 2 and isRead false binds 2 at index 2 and 0 at index 3.
        stmt.bindLong(2, entity.getStatus());
        stmt.bindLong(3, entity.getIsRead() ? 1L: 0L);
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(4, from);
        }
 
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(5, to);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
        stmt.bindLong(8, entity.getExtraInfo());
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getIsProcessed() ? 1L: 0L);
    }

    /**
     * Same binding for the framework SQLiteStatement; any column change must be made in both
     * variants with identical indices.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getStatus());
        stmt.bindLong(3, entity.getIsRead() ? 1L: 0L);
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(4, from);
        }
 
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(5, to);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
        stmt.bindLong(8, entity.getExtraInfo());
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getIsProcessed() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, which is nonzero when a query
        // places other columns first; the key is always the first of this table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatMessage readEntity(Cursor cursor, int offset) {
        // Columns are read in ordinal order. Numeric columns use getInt and flags treat any
        // nonzero value as true, while only the key and the text columns are checked for NULL.
        ChatMessage entity = new ChatMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // status
            cursor.getShort(offset + 2) != 0, // isRead
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // from
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // to
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.getInt(offset + 7), // extraInfo
            cursor.getInt(offset + 8), // type
            cursor.getShort(offset + 9) != 0 // isProcessed
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an already loaded message, so a cached instance can be refreshed
     * from the row in place.
     */
    @Override
    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatus(cursor.getInt(offset + 1));
        entity.setIsRead(cursor.getShort(offset + 2) != 0);
        entity.setFrom(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtraInfo(cursor.getInt(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
        entity.setIsProcessed(cursor.getShort(offset + 9) != 0);
     }
    
    /**
     * Stores the assigned key so that later updates and deletes of this object address the row
     * just inserted.
     */
    @Override
    protected final Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatMessage entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatMessage entity) {
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
