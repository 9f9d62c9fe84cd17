/*
 * Holds one forecast day as strings (date, day condition code and text, max and min temperature)
 * and moves it across a Parcel so a Weather can carry its daily list. The Parcel constructor and
 * writeToParcel use the same five-string order.
 */
package com.obdevex.kids.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of the server's "daily_forecast" list (filled by Gson).
 */
public class HFForecastWeather implements Parcelable {
    public String date;
    /**
     * Created eagerly because the Parcel constructor writes straight into cond and tmp, and
     * writeToParcel reads through both, so neither may be null.
     */
    public Cond cond = new Cond();
    public Tmp tmp = new Tmp();

    public static class Cond {
        public String code_d;
        public String txt_d;
    }

    public static class Tmp {
        public String max;
        public String min;
    }

    public HFForecastWeather() {
    }

    protected HFForecastWeather(Parcel in) {
        date = in.readString();
        cond.code_d = in.readString();
        cond.txt_d = in.readString();
        tmp.max = in.readString();
        tmp.min = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(cond.code_d);
        dest.writeString(cond.txt_d);
        dest.writeString(tmp.max);
        dest.writeString(tmp.min);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HFForecastWeather> CREATOR = new Creator<HFForecastWeather>() {
        @Override
        public HFForecastWeather createFromParcel(Parcel in) {
            return new HFForecastWeather(in);
        }

        @Override
        public HFForecastWeather[] newArray(int size) {
            return new HFForecastWeather[size];
        }
    };
}
