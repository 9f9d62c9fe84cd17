/*
 * Holds the group-member list, one Data per member. Data implements Parcelable: writeToParcel
 * writes five strings and then isowner, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QueryGroupInfoResult {
    public int code;
    public List<Data> result;

    public static class Data implements Parcelable {
        public String openuserid;
        public String openuserkey;
        public String openuserterminalid;
        public String relation;
        public String openuserimageurl;
        /**
         * This is an int flag rather than a boolean, so it travels through writeInt and readInt.
         */
        public int isowner;

        public Data() {
        }

        /**
         * Reads must match writeToParcel in order and type; a field moved or added on one side
         * only shifts every value read after it.
         */
        protected Data(Parcel in) {
            openuserid = in.readString();
            openuserkey = in.readString();
            openuserterminalid = in.readString();
            relation = in.readString();
            openuserimageurl = in.readString();
            isowner = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(openuserid);
            dest.writeString(openuserkey);
            dest.writeString(openuserterminalid);
            dest.writeString(relation);
            dest.writeString(openuserimageurl);
            dest.writeInt(isowner);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
