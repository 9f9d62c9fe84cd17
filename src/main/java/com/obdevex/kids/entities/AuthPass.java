/*
 * Holds one record persisted by greenDAO. The @Entity annotation makes greenDAO's generator
 * produce a table and DAO from the fields, keyed by the autoincrement _id. The accessors are plain
 * getters and setters, and the boolean getters use the getIs names that generated DAO code calls,
 * as SosMsgDao does.
 */
package com.obdevex.kids.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class AuthPass {

    /**
     * Null until the first insert; SQLite then assigns the value, and the DAO writes it back.
     */
    @Id(autoincrement = true)
    private Long _id;
    private String userid;
    private String terminalid;
    /**
     * Primitive booleans map to NOT NULL integer columns, just as isRead does in the DAOs shown.
     */
    private boolean isRead;
    private boolean ispass;
    private String time;
    private String imei;

    public AuthPass() {
    }

    /**
     * Takes all fields in declaration order, which is the shape readEntity uses in DAOs such as
     * SosMsgDao to build an entity from a row.
     */
    public AuthPass(Long _id, String userid, String terminalid, boolean isRead, boolean ispass, String time, String imei) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.isRead = isRead;
        this.ispass = ispass;
        this.time = time;
        this.imei = imei;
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

    public boolean getIspass() {
        return ispass;
    }

    public void setIspass(boolean ispass) {
        this.ispass = ispass;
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
}
