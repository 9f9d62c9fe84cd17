// Stand-in for the ad SDK's ad record: the fields the ad list of the vendor server replacement carries and t_ad stores.
package com.aliyun.da.render;

import java.util.List;

public class AdData {
    private String id, content, contentType, adType, actionType, actionData, pkg, appIcon, source, adOrientation, policy;
    private long updateTimestamp, displayTime, startTime, endTime, intervalTime;
    private List<String> eventMonitor, pvMonitor, clickMonitor;

    public String getId() { return id; }
    public void setId(String v) { id = v; }
    public String getContent() { return content; }
    public void setContent(String v) { content = v; }
    public String getContentType() { return contentType; }
    public String getAdType() { return adType; }
    public String getPolicy() { return policy; }
    public String getActionType() { return actionType; }
    public void setActionType(String v) { actionType = v; }
    public String getActionData() { return actionData; }
    public void setActionData(String v) { actionData = v; }
    public long getUpdateTimestamp() { return updateTimestamp; }
    public void setUpdateTimestamp(long v) { updateTimestamp = v; }
    public long getDisplayTime() { return displayTime; }
    public void setDisplayTime(long v) { displayTime = v; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long v) { startTime = v; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long v) { endTime = v; }
    public String getPkg() { return pkg; }
    public void setPkg(String v) { pkg = v; }
    public long getIntervalTime() { return intervalTime; }
    public void setIntervalTime(long v) { intervalTime = v; }
    public String getAppIcon() { return appIcon; }
    public void setAppIcon(String v) { appIcon = v; }
    public String getSource() { return source; }
    public void setSource(String v) { source = v; }
    public String getAdOrientation() { return adOrientation; }
    public void setAdOrientation(String v) { adOrientation = v; }
    public List<String> getEventMonitor() { return eventMonitor; }
    public void setEventMonitor(List<String> v) { eventMonitor = v; }
    public List<String> getPvMonitor() { return pvMonitor; }
    public void setPvMonitor(List<String> v) { pvMonitor = v; }
    public List<String> getClickMonitor() { return clickMonitor; }
    public void setClickMonitor(List<String> v) { clickMonitor = v; }

    /** The open ad shows content as its image and app_icon as its logo; action_data is where a tap goes. */
    public String getImageUrl() { return content; }
    public String getLogoUrl() { return appIcon; }
    public String getClickUrl() { return actionData; }
    public List<String> getDisplayMonitors() { return pvMonitor; }
    public int getFadeInDuration() { return 500; }
    public boolean isWebView() { return "BROWSER".equals(actionType); }
    public boolean isExternal() { return "EXTERNAL".equals(actionType); }
    public boolean isDeepLink() { return "DEEPLINK".equals(actionType); }

    public boolean isValid() {
        long now = System.currentTimeMillis();
        return id != null && content != null && content.length() > 0 && displayTime > 0
                && now >= startTime && (endTime == 0 || now < endTime);
    }
}
