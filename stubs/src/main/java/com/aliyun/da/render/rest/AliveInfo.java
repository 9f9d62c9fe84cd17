// Stand-in for the ad SDK's "alive" record of a clicked push (package and its event monitors).
package com.aliyun.da.render.rest;

import java.util.ArrayList;

public class AliveInfo {
    public String package_name;
    public ArrayList<String> event_monitor;
}
