package com.obdevex.kids.ui.banner;

/** One banner: its picture and the page it opens. */
public class BannerBeans {
    private String imgUrl;
    private String target;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
