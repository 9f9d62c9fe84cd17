/*
 * Flattens a Terminal entity into an update request, copying each of its fields once in the
 * constructor beside the caller's key and user id.
 */
package com.obdevex.kids.network.request;

import com.obdevex.kids.entities.Terminal;

public class UpdateTerminalInfoParams {

    private String cmd = "updateterminalinfo";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;
    private String terminalname, relation, birthday, mobile, mobile2, areacode, areacode2;
    private int height, weight, gender, mobiletype;

    /**
     * t must be non-null. Its fields are read only here, so changing t later leaves this request
     * as it was, and t.name is stored under terminalname.
     */
    public UpdateTerminalInfoParams(String userkey, String userid, Terminal t) {
        this.userkey = userkey;
        this.userid = userid;
        terminalid = t.terminalid;
        terminalname = t.name;
        relation = t.relation;
        birthday = t.birthday;
        mobile = t.mobile;
        mobile2 = t.mobile2;
        areacode = t.areacode;
        areacode2 = t.areacode2;
        height = t.height;
        weight = t.weight;
        gender = t.gender;
        mobiletype = t.mobiletype;
    }
}
