/*
 * Gson holder for the news list inside a reply's result object.
 */
package com.obdevex.kids.ui.jaltalor.bean;

import java.util.List;

public class NewsResult {
    private List<NewsItem> newsList;

    public List<NewsItem> getNewsList() {
        return newsList;
    }
}
