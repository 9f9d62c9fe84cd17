/*
 * Carries one terminal's forecast (its id, city and district text, city name, a refresh time in
 * milliseconds and the daily list of HFForecastWeather days) through a Parcel by writing those
 * five values and reading them back in the same order.
 */
package com.obdevex.kids.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Forecast of one terminal's city, kept by CoreService and sent to its listeners.
 */
public class Weather implements Parcelable {
    public String terminalid;
    public String cityAndDistrict;
    public String cityName;
    public long refreshTimeMillis;
    public List<HFForecastWeather> daily_forecast;

    public Weather() {
    }

    protected Weather(Parcel in) {
        terminalid = in.readString();
        cityAndDistrict = in.readString();
        cityName = in.readString();
        refreshTimeMillis = in.readLong();
        // A null daily_forecast round-trips as null through writeTypedList and
        // createTypedArrayList; each day is rebuilt with HFForecastWeather.CREATOR.
        daily_forecast = in.createTypedArrayList(HFForecastWeather.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(terminalid);
        dest.writeString(cityAndDistrict);
        dest.writeString(cityName);
        dest.writeLong(refreshTimeMillis);
        dest.writeTypedList(daily_forecast);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Weather> CREATOR = new Creator<Weather>() {
        @Override
        public Weather createFromParcel(Parcel in) {
            return new Weather(in);
        }

        @Override
        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };
}
