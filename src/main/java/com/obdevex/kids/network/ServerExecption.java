/*
 * Keeps the server's nonzero reply code for callers; for example, code 5 gives the message "server
 * code 5".
 */
package com.obdevex.kids.network;

/** A reply whose code is not 0. */
public class ServerExecption extends RuntimeException {

    private final int errorCode;

    public ServerExecption(int errorCode) {
        super("server code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
