// Stand-in for the ad SDK's push-notification button.
package com.aliyun.da.render.push;

public class RichButton {
    public String actionType, btnClickUrl;
}
