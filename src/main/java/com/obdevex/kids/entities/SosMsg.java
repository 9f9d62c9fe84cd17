/*
 * Defines a greenDAO table row for an SosMsg record: user and terminal ids, the userterminalname,
 * a read flag, the time as text and the int pair gaodelat/gaodelng. It has the same columns as
 * IsDetached but is its own entity and so its own table, so rows of one never show up in queries
 * on the other.
 */
package com.obdevex.kids.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class SosMsg {

    /**
     * Left null when inserting so the autoincrement key is generated.
     */
    @Id(autoincrement = true)
    private Long _id;
    private String userid;
    private String terminalid;
    private String userterminalname;
    /**
     * False after the no-args constructor, so a row is unread until set otherwise.
     */
    private boolean isRead;
    private String time;
    private int gaodelat;
    private int gaodelng;

    public SosMsg() {
    }

    /**
     * Parameters follow field order; gaodelat comes before gaodelng.
     */
    public SosMsg(Long _id, String userid, String terminalid, String userterminalname, boolean isRead, String time, int gaodelat, int gaodelng) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.userterminalname = userterminalname;
        this.isRead = isRead;
        this.time = time;
        this.gaodelat = gaodelat;
        this.gaodelng = gaodelng;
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

    public String getUserterminalname() {
        return userterminalname;
    }

    public void setUserterminalname(String userterminalname) {
        this.userterminalname = userterminalname;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getGaodelat() {
        return gaodelat;
    }

    public void setGaodelat(int gaodelat) {
        this.gaodelat = gaodelat;
    }

    public int getGaodelng() {
        return gaodelng;
    }

    public void setGaodelng(int gaodelng) {
        this.gaodelng = gaodelng;
    }
}
