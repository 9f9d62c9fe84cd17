// Stand-in for the call SDK's client state (0 idle, 2 logged in), set by LoginDelegate.
package com.cyvabex.cloud.lemon;

public class MtcCli {
    static volatile int state;

    public static int Mtc_CliGetState() { return state; }

    public static void setState(int s) { state = s; }
}
