package com.obdevex.kids.entities;

/**
 * One constructor fills userterminalid and iconPath, the other fills only caller; terminalId is
 * set by neither.
 */
public class GroupIconAvailable {
    public String userterminalid;
    public String iconPath;

    public String caller;
    public String terminalId;

    public GroupIconAvailable(String userterminalid, String iconPath) {
        this.userterminalid = userterminalid;
        this.iconPath = iconPath;
    }

    public GroupIconAvailable(String caller) {
        this.caller = caller;
    }
}
