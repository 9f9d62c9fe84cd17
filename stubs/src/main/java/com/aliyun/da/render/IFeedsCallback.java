// Stand-in for the ad SDK's feeds-ad callback.
package com.aliyun.da.render;

import com.aliyun.da.render.rest.FeedsAd;

import java.util.List;

public interface IFeedsCallback {
    void onProcess(List<FeedsAd> feedsAds);
    void onError(String msg);
}
