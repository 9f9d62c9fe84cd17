/*
 * Holds the latest-location reply as a list of Data, one per fix. Data implements Parcelable, so a
 * fix can be handed between Android components. writeToParcel writes every field in one fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class LocationResult {
    public int code;
    public List<Data> result;

    public static class Data implements Parcelable {
        public String terminalid;
        /** yyyyMMddHHmmss */
        public String datetime;
        public String curdatetime;
        /** 度 ×1E6 */
        public int googleLat;
        /**
         * Uses the same scaling as googleLat: 121473701 means 121.473701 degrees, that is, the
         * value divided by 1E6.
         */
        public int googleLng;
        public int origilat;
        public int origilng;
        /** 1 gps，2 基站，3 wifi */
        public int positiontype;
        public int battery;
        public int batteryBar;
        /** 2 手表离线 */
        public int status;
        public LatLng latLng;
        public String address;
        public long refreshTimeMillis;

        public Data() {
        }

        /**
         * Reads must keep the same order and types as the writes in writeToParcel. A new field has
         * to go in at the same spot in both methods, or every later value is read from the wrong
         * slot.
         */
        protected Data(Parcel in) {
            terminalid = in.readString();
            datetime = in.readString();
            curdatetime = in.readString();
            googleLat = in.readInt();
            googleLng = in.readInt();
            origilat = in.readInt();
            origilng = in.readInt();
            positiontype = in.readInt();
            battery = in.readInt();
            batteryBar = in.readInt();
            status = in.readInt();
            // The LatLng class loader lets the nested parcelable be rebuilt; a null latLng written
            // by writeToParcel comes back as null.
            latLng = in.readParcelable(LatLng.class.getClassLoader());
            address = in.readString();
            refreshTimeMillis = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(terminalid);
            dest.writeString(datetime);
            dest.writeString(curdatetime);
            dest.writeInt(googleLat);
            dest.writeInt(googleLng);
            dest.writeInt(origilat);
            dest.writeInt(origilng);
            dest.writeInt(positiontype);
            dest.writeInt(battery);
            dest.writeInt(batteryBar);
            dest.writeInt(status);
            dest.writeParcelable(latLng, flags);
            dest.writeString(address);
            dest.writeLong(refreshTimeMillis);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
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
