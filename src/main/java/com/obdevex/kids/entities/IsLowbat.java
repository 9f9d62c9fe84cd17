/*
 * Defines a greenDAO table row for an IsLowbat record, keyed by an autoincrement _id and holding
 * the user, the terminal, its userterminalname, a read flag and the time as a string. It carries
 * no logic: every accessor returns or assigns one field, and the flag is read through getIsRead
 * rather than isIsRead.
 */
package com.obdevex.kids.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class IsLowbat {

    /**
     * A null key on insert asks the database for the next id.
     */
    @Id(autoincrement = true)
    private Long _id;
    private String userid;
    private String terminalid;
    private String userterminalname;
    /**
     * Primitive boolean, so a newly constructed row starts unread (false) until setIsRead(true) is
     * called.
     */
    private boolean isRead;
    private String time;

    public IsLowbat() {
    }

    public IsLowbat(Long _id, String userid, String terminalid, String userterminalname, boolean isRead, String time) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.userterminalname = userterminalname;
        this.isRead = isRead;
        this.time = time;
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
}
