// Stand-in for the ad SDK's HTTP reply holder.
package com.aliyun.da.render.util;

import java.util.List;
import java.util.Map;

public class HttpResponse {
    private int responseCode;
    private Map<String, List<String>> headers;
    private String body;

    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int code) { responseCode = code; }
    public void setHeaders(Map<String, List<String>> h) { headers = h; }
    public String getBody() { return body; }
    public void setBody(String b) { body = b; }
}
