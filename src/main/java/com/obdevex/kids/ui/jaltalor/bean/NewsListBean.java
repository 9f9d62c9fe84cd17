package com.obdevex.kids.ui.jaltalor.bean;

/**
 * A news list reply (Gson): the list, and the news SDK uid it was fetched for.
 */
public class NewsListBean {
    private NewsResult result;
    private String jaltalor_uid;

    public NewsResult getResult() {
        return result;
    }

    public String getJaltalor_uid() {
        return jaltalor_uid;
    }

    public void setJaltalor_uid(String jaltalor_uid) {
        this.jaltalor_uid = jaltalor_uid;
    }
}
