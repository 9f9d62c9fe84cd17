/*
 * Builds one swipeable page per watch terminal, each showing the terminal's avatar, name, weather,
 * battery, step count, location map and a set of action buttons. setTerminals supplies the list,
 * and the pager then calls instantiateItem and destroyItem as pages come and go. Live pages are
 * kept in viewCache by terminal id, so setStepCount, setLocation and setWeather can refresh a page
 * that is on screen. The same data is also stored, so a page built later picks it up in bindData.
 * Every button is forwarded to a single Listener.
 */
package com.obdevex.kids.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.R;
import com.obdevex.kids.entities.HFForecastWeather;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.MapManager;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.MapUtil;
import com.obdevex.kids.view.InfoWindow;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

public class TerminalPagerAdapter extends PagerAdapter {

    /**
     * Maps a weather condition code to a drawable resource id for the weather icon. It is filled
     * once, at class load, by copying MyPagerAdapter's table.
     */
    private static SimpleArrayMap<String, Integer> mapping = new SimpleArrayMap<>();

    static {
        mapping.putAll(MyPagerAdapter.mapping);
    }

    /**
     * Each method stands for one tappable element on a page. bindData wires avatar, call, phone
     * book, tools, map, pedometer, weather and the application rows to successive indexes.
     */
    public interface Listener {
        void onClickActionButton0();
        void onClickActionButton1();
        void onClickActionButton2();
        void onClickActionButton3();
        void onClickActionButton4();
        void onClickActionButton5();
        void onClickActionButton6();
        void onClickActionButton7();
        void onClickActionButton8();
        void onClickActionButton9();
        void onClickActionButton10();
        void onClickActionButton11();
    }

    /**
     * Looks up each child view once per inflated page. The holder is stored as the page root's
     * tag, which every method here later casts back.
     */
    private static class ViewHolder {
        public final SimpleDraweeView icon_sdv;
        public final TextView name_tv;
        public final TextView weather_tv;
        public final TextView battery_tv;
        public final ImageView battery_iv;
        public final TextureMapView map;
        public final View enlarge_map_view;
        public final TextView pedometer_tv;
        public final TextView location_tv;
        public final View call_view;
        public final View phone_book_view;
        public final View tools_view;
        public final View power_off_tv;
        private final View location_hand_tv;
        private TextView application_label_tv;
        private View application_1_rl;
        private View application_2_rl;
        private View application_3_rl;
        private View application_4_rl;
        private View application_5_rl;
        private View sufei_left;
        private View sufei_right;

        public ViewHolder(View itemView) {
            icon_sdv = (SimpleDraweeView) itemView.findViewById(R.id.icon_sdv);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            weather_tv = (TextView) itemView.findViewById(R.id.weather_tv);
            battery_tv = (TextView) itemView.findViewById(R.id.battery_tv);
            battery_iv = (ImageView) itemView.findViewById(R.id.battery_iv);
            map = (TextureMapView) itemView.findViewById(R.id.map);
            enlarge_map_view = itemView.findViewById(R.id.enlarge_map_view);
            pedometer_tv = (TextView) itemView.findViewById(R.id.pedometer_tv);
            location_tv = (TextView) itemView.findViewById(R.id.location_tv);
            call_view = itemView.findViewById(R.id.call_view);
            phone_book_view = itemView.findViewById(R.id.phone_book_view);
            tools_view = itemView.findViewById(R.id.tools_view);
            power_off_tv = itemView.findViewById(R.id.power_off_tv);
            location_hand_tv = itemView.findViewById(R.id.location_hand_tv);
            application_label_tv = (TextView) itemView.findViewById(R.id.application_label_tv);
            application_1_rl = itemView.findViewById(R.id.application_1_rl);
            application_2_rl = itemView.findViewById(R.id.application_2_rl);
            application_3_rl = itemView.findViewById(R.id.application_3_rl);
            application_4_rl = itemView.findViewById(R.id.application_4_rl);
            application_5_rl = itemView.findViewById(R.id.application_5_rl);
            sufei_left = itemView.findViewById(R.id.sufei_left);
            sufei_right = itemView.findViewById(R.id.sufei_right);
        }
    }

    private LayoutInflater inflater;
    private List<Terminal> list;
    /**
     * Holds only the pages that currently exist, keyed by terminal id. If two terminals share an
     * id, the later page replaces the earlier entry.
     */
    private HashMap<String, View> viewCache = new HashMap<>();
    /**
     * Only the latest step, location and weather results are kept, one of each. bindData applies
     * each to a page only when its terminal id matches that page's terminal.
     */
    private QueryStepDayListResult.Data pedometerData;
    private LocationResult.Data locationData;
    private Weather weather;
    private Listener listener;
    private String name_s_application;
    /**
     * Width and height in pixels of the weather icon, converted from 30dp for the device density.
     */
    private final int weatherIconSize;

    public TerminalPagerAdapter(LayoutInflater inflater, MapManager mapManager) {
        this.inflater = inflater;
        this.mapManager = mapManager;
        // Format strings are read once from the inflater's context, so they follow that context's
        // locale.
        Context context = inflater.getContext();
        pedometerPattern = context.getString(R.string.pedometer_pattern);
        locationPattern = context.getString(R.string.location_pattern);
        name_s_application = context.getString(R.string.name_s_application);
        weatherIconSize = DensityUtil.dip2px(context, 30);
    }

    public void setTerminals(List<Terminal> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The index must lie between 0 and getCount() - 1, and setTerminals must already have been
     * called, because the list is read directly.
     */
    public Terminal getCurrentTerminal(int currentItem) {
        return list.get(currentItem);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every existing page as stale. Each
        // notifyDataSetChanged, including the one in setTerminals, therefore destroys and rebuilds
        // all pages, so flags like first and last are recomputed.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list means no pages, not an error, which covers the time before setTerminals is
        // first called.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object handed to the pager is the root View itself, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = getView(container, position);
        container.addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        ViewHolder holder = (ViewHolder) v.getTag();
        // Undoes the mapManager.add made in bindData, so the map view is no longer managed once
        // its page is gone.
        mapManager.remove(holder.map);
        // Removes the entry by value because the terminal id is not at hand here. After this,
        // later data updates for that terminal are only stored until its page is rebuilt.
        viewCache.values().remove(v);
        container.removeView(v);
    }

    /**
     * Inflates a fresh layout for every page; views are not recycled. The new page is registered
     * in viewCache before bindData runs, so data arriving afterwards can reach it.
     */
    private View getView(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.pager_watch, container, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);

        Terminal terminal = list.get(position);
        viewCache.put(terminal.terminalid, v);

        // The side arrows are hidden at the ends of the list. For example, with three terminals,
        // page 0 hides the left arrow and page 2 hides the right one. With one terminal, both are
        // hidden on the same page.
        if (position == 0) {
            holder.sufei_left.setVisibility(View.INVISIBLE);
        }

        if (position == getCount() - 1) {
            holder.sufei_right.setVisibility(View.INVISIBLE);
        }

        bindData(v, terminal);
        return v;
    }

    private MapManager mapManager;

    /**
     * Only pages in viewCache at the moment of the call are changed. Pages instantiated later keep
     * the backgrounds from the layout.
     */
    public void showSufei() {
        for (View v : viewCache.values()) {
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.sufei_left.setBackgroundResource(R.drawable.sufei_left);
            holder.sufei_right.setBackgroundResource(R.drawable.sufei_right);
        }
    }
    public void hideSufei() {
        for (View v : viewCache.values()) {
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.sufei_left.setBackground(null);
            holder.sufei_right.setBackground(null);
        }
    }

    /**
     * The work-mode check must come before the three data binds. Those binds read
     * location_hand_tv's visibility to decide whether to show real values.
     */
    private void bindData(View v, Terminal terminal) {
        ViewHolder holder = (ViewHolder) v.getTag();
        mapManager.add(holder.map);
        holder.icon_sdv.setImageURI(terminal.icon);
        holder.name_tv.setText(terminal.name);

        // Work mode "4@0" shows the location-hand prompt in place of the weather text. Any other
        // value, including null, takes the normal branch.
        if ("4@0".equals(terminal.workmode)) {
            holder.location_hand_tv.setVisibility(View.VISIBLE);
            holder.weather_tv.setVisibility(View.INVISIBLE);
        } else {
            holder.location_hand_tv.setVisibility(View.INVISIBLE);
            holder.weather_tv.setVisibility(View.VISIBLE);
        }

        if (pedometerData != null && pedometerData.terminalid.equals(terminal.terminalid)) {
            bindData(holder, pedometerData);
        }
        if (locationData != null && locationData.terminalid.equals(terminal.terminalid)) {
            bindData(holder, locationData);
        }
        if (weather != null && weather.terminalid.equals(terminal.terminalid)) {
            bindData(holder, weather);
        }


        holder.icon_sdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, not when binding, so setListener may be
                // called before or after pages are built.
                if (listener != null)
                    listener.onClickActionButton0();
            }
        });

        holder.call_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickActionButton1();
            }
        });
        holder.phone_book_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickActionButton2();
            }
        });
        holder.tools_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickActionButton3();
            }
        });
        // The map reports taps through the map's own click listener, not through the view's, so it
        // is wired separately.
        holder.map.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (listener != null)
                    listener.onClickActionButton4();
            }
        });

        holder.pedometer_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickActionButton5();
            }
        });
        holder.weather_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickActionButton6();
            }
        });

        // The format string receives the terminal name as its single argument.
        holder.application_label_tv.setText(String.format(name_s_application, terminal.name));
        holder.application_1_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickActionButton7();
            }
        });

        // Each optional application row is shown only when its terminal flag is set. Row 2 needs
        // url_download equal to 1, row 3 needs any nonzero q_a, and row 4 needs heart_rate equal
        // to 1. Hidden rows use GONE, so they take no space.
        if (terminal.url_download == 1) {
            holder.application_2_rl.setVisibility(View.VISIBLE);
            holder.application_2_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClickActionButton8();
                }
            });
        } else {
            holder.application_2_rl.setVisibility(View.GONE);
        }
        if (terminal.q_a != 0) {
            holder.application_3_rl.setVisibility(View.VISIBLE);
            holder.application_3_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClickActionButton9();
                }
            });
        } else {
            holder.application_3_rl.setVisibility(View.GONE);
        }
        if (terminal.heart_rate == 1) {
            holder.application_4_rl.setVisibility(View.VISIBLE);
            holder.application_4_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClickActionButton10();
                }
            });
        } else {
            holder.application_4_rl.setVisibility(View.GONE);
        }
        // Row 5 is hidden on every page, whatever the terminal's flags.
        holder.application_5_rl.setVisibility(View.GONE);
    }

    private void bindData(ViewHolder holder, Weather weather) {
        // With no forecast days the weather text is hidden and nothing else changes. Otherwise the
        // text is made visible again, but not in location-hand mode, where the earlier bind hid
        // it.
        if (weather.daily_forecast.size() < 1) {
            holder.weather_tv.setVisibility(View.INVISIBLE);
            return;
        }

        if (holder.location_hand_tv.getVisibility() != View.VISIBLE) {
            holder.weather_tv.setVisibility(View.VISIBLE);
        }
        HFForecastWeather f = weather.daily_forecast.get(0);

        // Uses only the first forecast day. For example, a minimum of 18 and a maximum of 26 give
        // "18-26℃".
        holder.weather_tv.setText(f.tmp.min + "-" + f.tmp.max + "℃");

        // When the day's code has no entry in mapping, no icon is set, and any icon from an
        // earlier update stays on the view.
        Integer resId = mapping.get(f.cond.code_d);
        if (resId != null) {
            Drawable drawable  = ContextCompat.getDrawable(holder.weather_tv.getContext(), resId);
            drawable.setBounds(0, 0, weatherIconSize, weatherIconSize);
            holder.weather_tv.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * In location-hand mode the time and battery are left alone and a fixed prompt is shown
     * instead. The map is still redrawn in both modes.
     */
    private void bindData(ViewHolder holder, LocationResult.Data data) {
        if (holder.location_hand_tv.getVisibility() != View.VISIBLE) {
            holder.location_tv.setText(getDatetime(data.datetime));

            // Status 2 swaps the battery icon and percentage for the power-off label. Any other
            // status shows the battery through InfoWindow.setBattery.
            if (data.status == 2) {
                holder.battery_iv.setVisibility(View.INVISIBLE);
                holder.battery_tv.setVisibility(View.INVISIBLE);
                holder.power_off_tv.setVisibility(View.VISIBLE);
            } else {
                InfoWindow.setBattery(holder.battery_iv, holder.battery_tv, data.battery, data.batteryBar);
                holder.power_off_tv.setVisibility(View.INVISIBLE);
                holder.battery_iv.setVisibility(View.VISIBLE);
                holder.battery_tv.setVisibility(View.VISIBLE);
            }
        } else {
            holder.location_tv.setText("我在这里哦！点我");
        }
        holder.location_tv.setVisibility(View.VISIBLE);

        // The map is cleared before drawing, so only the newest location marker remains. The map
        // is then centred on that point.
        holder.map.getMap().clear();
        MapUtil.drawLocation(holder.map.getMap(), data);
        MapUtil.setMapCenter(holder.map.getMap(), data.latLng);
    }

    private void bindData(ViewHolder holder, QueryStepDayListResult.Data data) {
        // Step counts are shown only outside location-hand mode. In that mode pedometer_tv keeps
        // whatever visibility it had.
        if (holder.location_hand_tv.getVisibility() != View.VISIBLE) {
            holder.pedometer_tv.setText(String.format(pedometerPattern, data.todayStep));
            holder.pedometer_tv.setVisibility(View.VISIBLE);
        }
    }
    private String pedometerPattern;
    private String locationPattern;

    /**
     * The data is stored even when no page for its terminal exists yet, so bindData applies it
     * when that page is instantiated. Storing replaces data kept for a different terminal.
     */
    public void setStepCount(QueryStepDayListResult.Data data) {
        pedometerData = data;
        View v = viewCache.get(pedometerData.terminalid);
        if (v != null) {
            bindData((ViewHolder) v.getTag(), pedometerData);
        }
    }


    /**
     * This has the same store-then-refresh behaviour as setStepCount, but for location.
     */
    public void setLocation(LocationResult.Data data) {
        locationData = data;
        View v = viewCache.get(locationData.terminalid);
        if (v != null) {
            bindData((ViewHolder) v.getTag(), locationData);
        }
    }

    // datetime is expected as yyyyMMddHHmm...
    private String getDatetime(String datetime) {
        // A missing or shorter datetime gives no text; non-digit month or day throws
        // NumberFormatException. Month and day are parsed to drop leading zeros ("07" becomes 7),
        // while hour and minute stay text so "09" keeps its zero.
        if (datetime == null || datetime.length() < 12) return "";
        int month =  Integer.parseInt(datetime.substring(4, 6));
        int day = Integer.parseInt(datetime.substring(6, 8));
        String hour = datetime.substring(8, 10);
        String minute = datetime.substring(10, 12);
        // locationPattern receives month and day as integers, and hour and minute as two-character
        // strings.
        return String.format(locationPattern, month, day, hour, minute);
    }

    /**
     * This has the same store-then-refresh behaviour as setStepCount, but for weather.
     */
    public void setWeather(Weather weather) {
        this.weather = weather;
        View v = viewCache.get(weather.terminalid);
        if (v != null) {
            bindData((ViewHolder) v.getTag(), weather);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
