/*
 * Reply holding a status code and a list of watcher entries, each an account id, an owner flag and
 * a phone number. Data and Phone implement Parcelable so an entry can travel in an Intent or
 * Bundle. Data writes its nested Phone through writeParcelable and reads it back with Phone's
 * class loader.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QueryWatcherListResult {
    public int code;
    public List<Data> result;

    public static class Data implements Parcelable {
        public String careuserid;
        /** 1 主账号 */
        public int isowner;
        public Phone phone;

        public Data() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them (string, int, parcelable);
         * changing one side without the other scrambles the values.
         */
        protected Data(Parcel in) {
            careuserid = in.readString();
            isowner = in.readInt();
            phone = in.readParcelable(Phone.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(careuserid);
            dest.writeInt(isowner);
            dest.writeParcelable(phone, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static CREATOR by name to rebuild entries and arrays from a
         * Parcel.
         */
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

    public static class Phone implements Parcelable {
        public String phonenumber;

        public Phone() {
        }

        protected Phone(Parcel in) {
            phonenumber = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(phonenumber);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Phone> CREATOR = new Creator<Phone>() {
            @Override
            public Phone createFromParcel(Parcel in) {
                return new Phone(in);
            }

            @Override
            public Phone[] newArray(int size) {
                return new Phone[size];
            }
        };
    }
}
