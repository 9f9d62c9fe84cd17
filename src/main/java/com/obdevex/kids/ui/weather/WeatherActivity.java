/*
 * Shows the cached forecast for the terminal passed in the "terminal" extra, reading
 * CoreService.lastWeather instead of fetching anything. With no cached weather, or no daily
 * forecast in it, the city line shows a placeholder and no rows are added. Otherwise it shows a
 * city name and inflates one row per forecast day into the list layout.
 */
package com.obdevex.kids.ui.weather;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.entities.HFForecastWeather;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** The forecast where the watch is, as the core service last fetched it. */
@EActivity(R.layout.activity_weather)
public class WeatherActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById(R.id.weather_city_tv)
    TextView city;
    @ViewById(R.id.weather_list_ll)
    LinearLayout list;
    @Extra("terminal")
    Terminal terminal;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.weather_title);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cache is keyed by terminal id, so the terminal extra must be present.
        Weather weather = CoreService.lastWeather.get(terminal.terminalid);
        if (weather == null || weather.daily_forecast == null) {
            city.setText(R.string.weather_none);
            return;
        }
        // cityName is preferred, and cityAndDistrict is the fallback when it is null.
        city.setText(weather.cityName != null ? weather.cityName : weather.cityAndDistrict);
        for (HFForecastWeather day : weather.daily_forecast) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_weather, list, false);
            // Each row is one formatted string of the date, the daytime condition and the minimum
            // and maximum temperatures.
            row.setText(getString(R.string.weather_day, day.date, day.cond.txt_d, day.tmp.min, day.tmp.max));
            list.addView(row);
        }
    }
}
