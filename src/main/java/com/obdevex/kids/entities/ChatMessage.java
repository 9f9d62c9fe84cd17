/*
 * Holds one chat message that serves both greenDAO and JSON parsing. The private fields are the
 * persisted columns, keyed by the autoincrement _id. Fields marked @Transient stay out of the
 * table, but as ordinary Java fields Gson can still fill them. Fields with the Java transient
 * modifier are skipped by Gson by default and excluded by greenDAO, so they carry display state
 * only. time is kept as a String here, while GroupChatMessage stores it as a long.
 */
package com.obdevex.kids.entities;

import android.net.Uri;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

@Entity
public class ChatMessage {

    /**
     * Null until inserted; the DAO then sets it from SQLite's row id.
     */
    @Id(autoincrement = true)
    private Long _id;
    /**
     * status, extraInfo and type are plain ints whose meanings are not defined in this class.
     */
    private int status;
    private boolean isRead;
    private String from;
    private String to;
    private String time;
    private String content;
    private int extraInfo;
    private int type;
    private boolean isProcessed;

    /** Server fields only (Gson). */
    @Transient
    public String datetime;
    @Transient
    public String msgid;
    @Transient
    public int imgType;

    /** Display only. */
    public transient boolean isLeft;
    public transient String name;
    public transient Uri icon;
    public transient Date date;

    public ChatMessage() {
    }

    public ChatMessage(Long _id, int status, boolean isRead, String from, String to, String time, String content, int extraInfo, int type, boolean isProcessed) {
        this._id = _id;
        this.status = status;
        this.isRead = isRead;
        this.from = from;
        this.to = to;
        this.time = time;
        this.content = content;
        this.extraInfo = extraInfo;
        this.type = type;
        this.isProcessed = isProcessed;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(int extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIsProcessed() {
        return isProcessed;
    }

    public void setIsProcessed(boolean isProcessed) {
        this.isProcessed = isProcessed;
    }
}
