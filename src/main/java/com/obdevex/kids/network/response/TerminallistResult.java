/*
 * Reply listing devices, each with its terminal, user-terminal and video ids and an owner flag.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class TerminallistResult {
    public int code;
    public List<Terminal> result;

    public static class Terminal {
        public String terminalid;
        public String userterminalid;
        public String videoterminalid;
        public int isowner;
    }
}
