package com.obdevex.kids.ui.jaltalor.bean;

/** One picture of a news entry: small and large address. */
public class ImageItem {
    private String simage, limage;

    public String getSimage() {
        return simage;
    }

    public String getLimage() {
        return limage;
    }
}
