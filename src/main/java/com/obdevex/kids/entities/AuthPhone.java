/*
 * Holds one record persisted by greenDAO, keyed by the autoincrement _id. Its stored fields
 * include read and processed flags, the isauth flag, the phone number and logid. The version field
 * is marked @Transient, so greenDAO leaves it out of the table and it exists only in memory. The
 * getters and setters simply read and write the fields, using getIs names for the boolean flags.
 */
package com.obdevex.kids.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

@Entity
public class AuthPhone {

    /**
     * Null marks an entity that has not been inserted; the DAO fills it from the new row id.
     */
    @Id(autoincrement = true)
    private Long _id;
    private String userid;
    private String terminalid;
    private boolean isRead;
    /**
     * isProcessed and isauth are primitives, so neither can be stored as NULL, and a new
     * AuthPhone() starts with both set to false.
     */
    private boolean isProcessed;
    private boolean isauth;
    private String time;
    private String imei;
    private String phone;
    private String logid;

    /** Server field only: false means the request is already settled. */
    @Transient
    public boolean version;

    public AuthPhone() {
    }

    /**
     * Takes the persisted fields in declaration order and leaves version at its default.
     */
    public AuthPhone(Long _id, String userid, String terminalid, boolean isRead, boolean isProcessed, boolean isauth, String time, String imei, String phone, String logid) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.isRead = isRead;
        this.isProcessed = isProcessed;
        this.isauth = isauth;
        this.time = time;
        this.imei = imei;
        this.phone = phone;
        this.logid = logid;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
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

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean getIsProcessed() {
        return isProcessed;
    }

    public void setIsProcessed(boolean isProcessed) {
        this.isProcessed = isProcessed;
    }

    public boolean getIsauth() {
        return isauth;
    }

    public void setIsauth(boolean isauth) {
        this.isauth = isauth;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }
}
