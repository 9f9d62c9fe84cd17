/*
 * Maps GroupChatMessage entities to rows of one SQLite table through greenDAO's AbstractDao, keyed
 * by a nullable Long _id. Each column's ordinal in Properties ties the file together: createTable
 * declares columns in that order, both bindValues overloads bind at ordinal plus one, and the
 * readers fetch at cursor offset plus ordinal. On insert, a null _id leaves the key unbound, so
 * SQLite assigns one, and updateKeyAfterInsert copies it back onto the entity. Primitive fields
 * map to NOT NULL columns, while the Long and String fields may be NULL.
 */
package com.obdevex.kids.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obdevex.kids.entities.GroupChatMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_CHAT_MESSAGE".
*/
public class GroupChatMessageDao extends AbstractDao<GroupChatMessage, Long> {

    /**
     * Bare table name; createTable and dropTable quote the same name in their SQL.
     */
    public static final String TABLENAME = "GROUP_CHAT_MESSAGE";

    /**
     * Properties of entity GroupChatMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * changing an ordinal means changing the matching bind index and cursor offset below too.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Status = new Property(1, int.class, "status", false, "STATUS");
        public final static Property IsRead = new Property(2, boolean.class, "isRead", false, "IS_READ");
        public final static Property Userid = new Property(3, String.class, "userid", false, "USERID");
        public final static Property Terminalid = new Property(4, String.class, "terminalid", false, "TERMINALID");
        public final static Property Sender = new Property(5, String.class, "sender", false, "SENDER");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property ExtraInfo = new Property(8, int.class, "extraInfo", false, "EXTRA_INFO");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property IsProcessed = new Property(10, boolean.class, "isProcessed", false, "IS_PROCESSED");
    }


    /**
     * Builds the DAO without a session; the second constructor also links it to a DaoSession.
     */
    public GroupChatMessageDao(DaoConfig config) {
        super(config);
    }
    
    public GroupChatMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_CHAT_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"STATUS\" INTEGER NOT NULL ," + // 1: status
                "\"IS_READ\" INTEGER NOT NULL ," + // 2: isRead
                "\"USERID\" TEXT," + // 3: userid
                "\"TERMINALID\" TEXT," + // 4: terminalid
                "\"SENDER\" TEXT," + // 5: sender
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"CONTENT\" TEXT," + // 7: content
                "\"EXTRA_INFO\" INTEGER NOT NULL ," + // 8: extraInfo
                "\"TYPE\" INTEGER NOT NULL ," + // 9: type
                "\"IS_PROCESSED\" INTEGER NOT NULL );"); // 10: isProcessed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this is DROP TABLE IF EXISTS, which does not fail when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_CHAT_MESSAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupChatMessage entity) {
        // Clearing first matters because a statement may be reused: any nullable column skipped
        // below would otherwise keep the value bound for the previous entity instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id is left unbound, so the INTEGER PRIMARY KEY AUTOINCREMENT column receives
        // NULL and SQLite picks the next key.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getStatus());
        // Booleans are written as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(3, entity.getIsRead() ? 1L: 0L);
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(4, userid);
        }
 
        String terminalid = entity.getTerminalid();
        if (terminalid != null) {
            stmt.bindString(5, terminalid);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(6, sender);
        }
        stmt.bindLong(7, entity.getTime());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
        stmt.bindLong(9, entity.getExtraInfo());
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getIsProcessed() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupChatMessage entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement;
        // both must stay identical, since each uses positions 1 to 11 for the same columns.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getStatus());
        stmt.bindLong(3, entity.getIsRead() ? 1L: 0L);
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(4, userid);
        }
 
        String terminalid = entity.getTerminalid();
        if (terminalid != null) {
            stmt.bindString(5, terminalid);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(6, sender);
        }
        stmt.bindLong(7, entity.getTime());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
        stmt.bindLong(9, entity.getExtraInfo());
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getIsProcessed() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at offset, returned as null when that column is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupChatMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's field order, which matches the column ordinals;
        // offset lets the row start part-way into a wider cursor, so at offset 3 the status column
        // is read from index 4.
        GroupChatMessage entity = new GroupChatMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // status
            cursor.getShort(offset + 2) != 0, // isRead
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // terminalid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sender
            cursor.getLong(offset + 6), // time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.getInt(offset + 8), // extraInfo
            cursor.getInt(offset + 9), // type
            cursor.getShort(offset + 10) != 0 // isProcessed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupChatMessage entity, int offset) {
        // Refreshes an existing entity from the same columns and offsets as the constructor-based
        // readEntity, overwriting every field.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatus(cursor.getInt(offset + 1));
        entity.setIsRead(cursor.getShort(offset + 2) != 0);
        entity.setUserid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTerminalid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtraInfo(cursor.getInt(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        entity.setIsProcessed(cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GroupChatMessage entity, long rowId) {
        // Stores the row id SQLite assigned, so an entity inserted with a null _id holds its new
        // key afterwards.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupChatMessage entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GroupChatMessage entity) {
        // True once the entity has an _id, either set by the caller or written back after insert.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that entities of this type may be changed in place, which fits the setters used
        // by updateKeyAfterInsert and the second readEntity.
        return true;
    }
    
}
