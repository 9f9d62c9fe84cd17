/*
 * Gson data holder for one news entry, read only through getters. image holds the entry's pictures
 * and isAd marks an advertisement entry.
 */
package com.obdevex.kids.ui.jaltalor.bean;

import java.util.List;

/**
 * One news entry (Gson); t is its paging token.
 */
public class NewsItem {
    /**
     * Gson leaves a field null when the reply has no matching key.
     */
    private String title, detailUrl, shareUrl, source, time, showType, t;
    private boolean isAd;
    private List<ImageItem> image;

    public String getTitle() {
        return title;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    public String getShowType() {
        return showType;
    }

    public String getT() {
        return t;
    }

    public boolean getIsAd() {
        return isAd;
    }

    public List<ImageItem> getImage() {
        return image;
    }
}
