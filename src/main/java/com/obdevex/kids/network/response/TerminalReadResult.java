/*
 * Reply for one device, named by terminal id and user-given name, carrying separate lists of
 * charging, low-battery, SOS, detached and fencing push entities.
 */
package com.obdevex.kids.network.response;

import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.SosMsg;

import java.util.List;

public class TerminalReadResult {
    public int code;
    public Result result;

    public static class Result {
        public String terminalid;
        public String userterminalname;
        public List<IsChager> ischager;
        public List<IsLowbat> islowbat;
        public List<SosMsg> sosmsg;
        public List<IsDetached> isdetached;
        public List<PushFencing> pushfencing;
    }
}
