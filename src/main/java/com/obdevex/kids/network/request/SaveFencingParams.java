/*
 * Holds one fence for either creating or updating, and picks the command from whether an id is
 * given. The id, name, type, centre, radius and description fields have the same names and types
 * as FencingListResult.Data, so a listed fence maps onto them one to one.
 */
package com.obdevex.kids.network.request;

/**
 * 新增电子围栏（fencingid 为空）或修改电子围栏
 */
public class SaveFencingParams {
    private String cmd;
    private String channel;
    private String userkey;
    private String userid;
    private String terminalid;
    private String fencingid;
    private String fencingname;
    private int fencingtype;
    private double centerLat;
    private double centerLng;
    private double radius;
    private String fencingdesc;

    public SaveFencingParams(String userkey,String userid,String terminalid,String fencingid,String fencingname,int fencingtype,double centerLat,double centerLng,double radius,String fencingdesc){
        // Only null selects add; any non-null id, such as one taken from FencingListResult.Data,
        // selects updatefencing.
        cmd = fencingid == null ? "addfencing" : "updatefencing";
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.fencingid = fencingid;
        this.fencingname = fencingname;
        this.fencingtype = fencingtype;
        this.centerLat = centerLat;
        this.centerLng = centerLng;
        this.radius = radius;
        this.fencingdesc = fencingdesc;
    }
}
