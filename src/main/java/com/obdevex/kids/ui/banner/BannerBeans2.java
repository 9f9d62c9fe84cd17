/*
 * Holds one banner advertising slot (a type string, an open flag, a sort order, its list of ads
 * and a native feed ad) so it can be passed between Android components through a Parcel. The
 * nested GuangGao holds one ad's titles, picture address, link address, order and type, and
 * parcels itself the same way. In both types writeToParcel writes fields in a fixed order and the
 * matching Parcel constructor reads them back in that same order, so adding or reordering a field
 * means changing both together.
 */
package com.obdevex.kids.ui.banner;

import android.os.Parcel;
import android.os.Parcelable;

import com.aliyun.da.render.rest.FeedsAd;

import java.util.ArrayList;
import java.util.List;

/**
 * banner广告相关实体类
 */

public class BannerBeans2 implements Parcelable {

    public String gtype;
    public int ifopen;
    public int ordernum;//排序字顺
    public List<GuangGao> listguanggao;
    /**
     * Not written by writeToParcel, so a copy rebuilt from a Parcel has this field null.
     */
    public FeedsAd feedsAd;//原生广告

    public BannerBeans2(String gtype, int ifopen, int ordernum) {
        this.gtype = gtype;
        this.ifopen = ifopen;
        this.ordernum = ordernum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gtype);
        dest.writeInt(this.ifopen);
        dest.writeInt(this.ordernum);
        // Written last, after the three scalar fields, and read back last by the Parcel
        // constructor; its elements are GuangGao, which is Parcelable, so writeList can store
        // them.
        dest.writeList(this.listguanggao);
    }

    public BannerBeans2() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: gtype, ifopen, ordernum, then the ad list;
     * the feed ad is left null.
     */
    protected BannerBeans2(Parcel in) {
        this.gtype = in.readString();
        this.ifopen = in.readInt();
        this.ordernum = in.readInt();
        // readList fills an existing list, so a fresh ArrayList is created first; the GuangGao
        // class loader lets the framework find the nested class while unparceling.
        this.listguanggao = new ArrayList<GuangGao>();
        in.readList(this.listguanggao, GuangGao.class.getClassLoader());
    }

    /**
     * Used by the framework to rebuild single instances and arrays of this type from a Parcel.
     */
    public static final Creator<BannerBeans2> CREATOR = new Creator<BannerBeans2>() {
        @Override
        public BannerBeans2 createFromParcel(Parcel source) {
            return new BannerBeans2(source);
        }

        @Override
        public BannerBeans2[] newArray(int size) {
            return new BannerBeans2[size];
        }
    };


    /**
     * One ad entry within a slot, parceled as four strings, an int and a final string in the order
     * writeToParcel lists them.
     */
    public static class GuangGao implements Parcelable {

        public GuangGao(String atitle, String bannerpicurl, String bannerurl, String btitle, int ordernum, String gtype) {
            this.atitle = atitle;
            this.bannerpicurl = bannerpicurl;
            this.bannerurl = bannerurl;
            this.btitle = btitle;
            this.ordernum = ordernum;
            this.gtype = gtype;
        }

        public String getGtype() {
            return gtype;
        }

        public void setGtype(String gtype) {
            this.gtype = gtype;
        }

        public String getAtitle() {
            return atitle;
        }

        public void setAtitle(String atitle) {
            this.atitle = atitle;
        }

        public String getBannerpicurl() {
            return bannerpicurl;
        }

        public void setBannerpicurl(String bannerpicurl) {
            this.bannerpicurl = bannerpicurl;
        }

        public String getBannerurl() {
            return bannerurl;
        }

        public void setBannerurl(String bannerurl) {
            this.bannerurl = bannerurl;
        }

        public String getBtitle() {
            return btitle;
        }

        public void setBtitle(String btitle) {
            this.btitle = btitle;
        }

        public int getOrdernum() {
            return ordernum;
        }

        public void setOrdernum(int ordernum) {
            this.ordernum = ordernum;
        }

        public String atitle;
        public String bannerpicurl;
        public String bannerurl;
        public String btitle;
        public int ordernum;
        public String gtype;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.atitle);
            dest.writeString(this.bannerpicurl);
            dest.writeString(this.bannerurl);
            dest.writeString(this.btitle);
            dest.writeInt(this.ordernum);
            dest.writeString(this.gtype);
        }

        public GuangGao() {
        }

        /**
         * Returns the same CREATOR the framework uses to unparcel entries.
         */
        public static Creator<GuangGao> getCREATOR() {
            return CREATOR;
        }

        /**
         * Must read in the same sequence writeToParcel writes: atitle, bannerpicurl, bannerurl,
         * btitle, ordernum, gtype; reading out of order would shift every later field.
         */
        protected GuangGao(Parcel in) {
            this.atitle = in.readString();
            this.bannerpicurl = in.readString();
            this.bannerurl = in.readString();
            this.btitle = in.readString();
            this.ordernum = in.readInt();
            this.gtype = in.readString();
        }

        public static final Creator<GuangGao> CREATOR = new Creator<GuangGao>() {
            @Override
            public GuangGao createFromParcel(Parcel source) {
                return new GuangGao(source);
            }

            @Override
            public GuangGao[] newArray(int size) {
                return new GuangGao[size];
            }
        };
    }
}
