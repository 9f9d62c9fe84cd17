// Stand-in for the ad SDK's feeds ad (images, texts, and the data its click forwards).
package com.aliyun.da.render.rest;

import java.util.List;

public class FeedsAd {
    public List<String> image, text;
    public String forwardData;

    @Override
    public String toString() { return "FeedsAd{image=" + image + ", text=" + text + ", forwardData=" + forwardData + "}"; }
}
