package com.jaltalor.sdk.model;

import org.json.JSONObject;

/** The push login reply: the uid to push to and the TCP server's ip and port. */
public class PushParamResult {
    private String uid, ip, port;

    /** Parses {"uid":..,"ip":..,"port":..}; null when a field is missing or the text is no JSON. */
    public static PushParamResult parse(String data) {
        try {
            JSONObject o = new JSONObject(data);
            PushParamResult r = new PushParamResult();
            r.uid = o.getString("uid");
            r.ip = o.getString("ip");
            r.port = o.getString("port");
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    public String getUid() { return uid; }
    public String getIP() { return ip; }
    public String getPort() { return port; }
}
