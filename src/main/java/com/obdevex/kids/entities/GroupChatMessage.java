/*
 * Holds one group chat message persisted by greenDAO, keyed by the autoincrement _id. Besides
 * content, type and extraInfo, it stores userid, terminalid and sender, plus read and processed
 * flags. time is a primitive long here, unlike ChatMessage's String. Fields with the Java
 * transient modifier are not persisted by greenDAO and are skipped by Gson, so they carry display
 * state only. All other members are plain getters and setters.
 */
package com.obdevex.kids.entities;

import android.net.Uri;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class GroupChatMessage {

    /**
     * Null until the first insert, after which it holds the row id SQLite assigned.
     */
    @Id(autoincrement = true)
    private Long _id;
    private int status;
    private boolean isRead;
    private String userid;
    private String terminalid;
    private String sender;
    /**
     * As a primitive long, time cannot be stored as NULL and is 0 in a new GroupChatMessage().
     */
    private long time;
    private String content;
    private int extraInfo;
    private int type;
    private boolean isProcessed;

    /** Display only. */
    public transient boolean isLeft;
    public transient String name;
    public transient Uri icon;

    public GroupChatMessage() {
    }

    /**
     * Takes only the persisted fields, in declaration order; isLeft, name and icon are not
     * parameters.
     */
    public GroupChatMessage(Long _id, int status, boolean isRead, String userid, String terminalid, String sender, long time, String content, int extraInfo, int type, boolean isProcessed) {
        this._id = _id;
        this.status = status;
        this.isRead = isRead;
        this.userid = userid;
        this.terminalid = terminalid;
        this.sender = sender;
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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTerminalid() {
        return terminalid;
    }

    public void setTerminalid(String terminalid) {
        this.terminalid = terminalid;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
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
