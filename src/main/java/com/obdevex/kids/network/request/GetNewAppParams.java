/*
 * Carries the getnewapp request, with every field fixed: system 1, ver "101", and a channel string
 * unlike the other request classes.
 */
package com.obdevex.kids.network.request;

public class GetNewAppParams {

    private String cmd = "getnewapp";

    private int system;

    private String ver;

    private String channel;

    public GetNewAppParams(){
        system = 1;
        ver = String.valueOf(101);
        channel = "和相伴-和相伴";
    }
}
