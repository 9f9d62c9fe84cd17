/*
 * Holds one channel's title and identifiers plus three parallel entries. Each entry is the fields
 * with the same suffix 1, 2 or 3: image, url, source, shareUrl, desc and time.
 */
package com.obdevex.kids.entities;

public class NewsChannel {

    public String title;

    public String jaltalorUid;
    public String channelCode;

    public String image1;
    public String image2;
    public String image3;

    public String url1;
    public String url2;
    public String url3;

    public String source1;
    public String source2;
    public String source3;

    public String shareUrl1;
    public String shareUrl2;
    public String shareUrl3;

    public String desc1;
    public String desc2;
    public String desc3;

    public String time1;
    public String time2;
    public String time3;

    public NewsChannel() {
    }

    /**
     * Sets only the identifiers and title; the three entries stay null until assigned directly.
     */
    public NewsChannel(String jaltalorUid, String channelCode, String title) {
        this.jaltalorUid = jaltalorUid;
        this.channelCode = channelCode;
        this.title = title;
    }

}
