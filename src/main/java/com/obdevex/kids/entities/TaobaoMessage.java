/*
 * Defines a greenDAO table row for a TaobaoMessage record: user and terminal ids, a read flag, a
 * time string, a string id, the imei and a raw json payload. Nothing here parses json; the row
 * only stores the text, so reading it back means parsing it elsewhere.
 */
package com.obdevex.kids.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class TaobaoMessage {

    /**
     * The database key; distinct from the String id field below, which has no key role for
     * greenDAO.
     */
    @Id(autoincrement = true)
    private Long _id;
    private String userid;
    private String terminalid;
    private boolean isRead;
    private String time;
    private String id;
    private String imei;
    private String json;

    public TaobaoMessage() {
    }

    public TaobaoMessage(Long _id, String userid, String terminalid, boolean isRead, String time, String id, String imei, String json) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.isRead = isRead;
        this.time = time;
        this.id = id;
        this.imei = imei;
        this.json = json;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
