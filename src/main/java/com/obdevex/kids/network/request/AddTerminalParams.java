/*
 * Carries the addterminal request and can pass between Android components as a Parcelable. The
 * public constructor fixes channel and authtype and sorts its one argument into cid or imei;
 * callers set the remaining public fields directly. writeToParcel and the Parcel constructor move
 * all seventeen fields in one shared order.
 */
package com.obdevex.kids.network.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 添加设备
 */

public class AddTerminalParams implements Parcelable{
    /**
     * userkey : (string)用户密钥
     * userid : (string)用户id
     * imei : (string)设备编号
     * cid : (string)扫描二维码获取到的cid
     * mobiletype : (int)终端类型（1：手表，2：移动终端）
     * mobile : (string)终端手机号码
     * terminalname : (string)设备名称
     * channel : (string)头部字段，产品类型，防止其它应用的设备号被当前产品使用
     */

    private String cmd = "addterminal";

    private String channel;

    private String authtype;

    public String imei;
    public String userkey;
    public String userid;
    public String cid;
    public String mobile;//手机号码
    public String terminalname;//设备名称
    public String relation;//亲属关系
    public int height;//身高
    public int weight;//体重
    public int gender;//性别
    public String mobile2;//终端手机号码2
    public int mobiletype;//终端类型（1：手表，2：移动终端）
    public String areacode;//手机区号
    public String areacode2;//终端手机区号2


    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one method
     * must go in the same position in the other, or every later value shifts.
     */
    protected AddTerminalParams(Parcel in) {
        cmd = in.readString();
        imei = in.readString();
        userkey = in.readString();
        userid = in.readString();
        cid = in.readString();
        channel = in.readString();
        authtype = in.readString();
        mobile = in.readString();
        terminalname = in.readString();
        relation = in.readString();
        height = in.readInt();
        weight = in.readInt();
        gender = in.readInt();
        mobile2 = in.readString();
        mobiletype=in.readInt();
        areacode = in.readString();
        areacode2 = in.readString();
    }

    public AddTerminalParams(String imeiOrCid){
        channel = "颐养通";
        authtype = "99";
        // A 16-character argument is taken as a cid, and imei becomes "". Any other length, such
        // as 15, is taken as an imei. Null input throws NullPointerException.
        if (imeiOrCid.length() == 16){
            cid = imeiOrCid;
            imei = "";
        }else {
            cid = "";
            imei = imeiOrCid;
        }
    }

    /**
     * Android's Parcel unmarshalling looks up this static CREATOR to rebuild instances through the
     * Parcel constructor.
     */
    public static final Creator<AddTerminalParams> CREATOR = new Creator<AddTerminalParams>() {
        @Override
        public AddTerminalParams createFromParcel(Parcel in) {
            return new AddTerminalParams(in);
        }

        @Override
        public AddTerminalParams[] newArray(int size) {
            return new AddTerminalParams[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmd);
        dest.writeString(imei);
        dest.writeString(userkey);
        dest.writeString(userid);
        dest.writeString(cid);
        dest.writeString(channel);
        dest.writeString(authtype);
        dest.writeString(mobile);
        dest.writeString(terminalname);
        dest.writeString(relation);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeInt(gender);
        dest.writeString(mobile2);
        dest.writeInt(mobiletype);
        dest.writeString(areacode);
        dest.writeString(areacode2);
    }
}
