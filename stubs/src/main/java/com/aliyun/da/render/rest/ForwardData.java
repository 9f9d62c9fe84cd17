// Stand-in for the ad SDK's feeds-click data (JSON in the forward URI; actionUrl is base64url).
package com.aliyun.da.render.rest;

public class ForwardData {
    public String pkg, id, spot, actionUrl, actionType;
    /** A JSON array text or a list of URLs (see AppUtils.toStringList). */
    public Object clickMonitor, eventMonitor;
}
