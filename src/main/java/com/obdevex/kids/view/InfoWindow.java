/*
 * Builds a floating detail card for one tracked terminal and places it over a map point by hand,
 * instead of using the map's own marker popup. The constructor inflates the card once and adds it
 * to the container that the EventHandler supplies. It also wires the call, step-count and
 * navigation taps. The two show overloads fill the card from either a track point or a live
 * location, record its LatLng and a vertical offset, and then place it. Later update calls reuse
 * that stored point and offset to move the card without animating, and hide only makes the same
 * view invisible for reuse.
 */
package com.obdevex.kids.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.R;
import com.obdevex.kids.dialog.MapNaviDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.ui.pedometer.PedometerActivity_;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.Logger;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 自定义地图infoWindow
 */
public class InfoWindow {
    /**
     * Holds the inflated card and its child views; filled once in init and used by every later
     * method.
     */
    private ViewHolder holder;

    private Activity context;
    private MapNaviDialog mapNaviDialog;
    /**
     * 30dp in pixels, cached as the gap used for track points at either end of a track.
     */
    private int dp30;
    private EventHandler delegate;
    private Terminal terminal;
    /**
     * Map point of the last shown data, read both when repositioning and when the navigation
     * dialog opens, so it is null until a show call.
     */
    private LatLng position;
    /**
     * Pixel gap between the map point and the card's bottom edge, chosen again on each show call.
     */
    private int offsetY;

    /**
     * Only swaps the field: the click handlers read it at click time and use the new terminal, but
     * the icon and name set in init are not refreshed.
     */
    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    /**
     * The delegate must already return its container here, because init adds the card to it during
     * construction.
     */
    public InfoWindow(Activity context, Terminal terminal, EventHandler delegate) {
        this.context = context;
        this.terminal = terminal;
        this.delegate = delegate;

        dp30 = DensityUtil.dip2px(context, 30);
        init();
    }

    private void init() {
        View custom_info_window = View.inflate(context, R.layout.info_window, null);
        // Card width is fixed at 260dp while height follows content; the measured width is what
        // updateInfoWindow halves for centring.
        int width = DensityUtil.dip2px(context, 260);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        delegate.getInfoWindowContainer().addView(custom_info_window, layoutParams);

        holder = new ViewHolder();
        holder.infoWindow = custom_info_window;

        holder.position_type_iv = (ImageView) custom_info_window.findViewById(R.id.position_type_iv);
        holder.date_tv = (TextView) custom_info_window.findViewById(R.id.date_tv);
        holder.time_tv = (TextView) custom_info_window.findViewById(R.id.time_tv);
        holder.battery_tv = (TextView) custom_info_window.findViewById(R.id.battery_tv);
        holder.battery_iv = (ImageView) custom_info_window.findViewById(R.id.battery_iv);
        holder.icon_sdv = (SimpleDraweeView) custom_info_window.findViewById(R.id.icon_sdv);
        // Icon and name are filled only here, from the terminal given to the constructor.
        holder.icon_sdv.setImageURI(terminal.icon);
        holder.name_tv = (TextView) custom_info_window.findViewById(R.id.name_tv);
        holder.name_tv.setText(terminal.name);
        holder.address_tv = (TextView) custom_info_window.findViewById(R.id.address_tv);
        holder.state_tv = (TextView) custom_info_window.findViewById(R.id.state_tv);
        holder.call_iv = (ImageView) custom_info_window.findViewById(R.id.call_iv);
        holder.navigation_tv = (TextView) custom_info_window.findViewById(R.id.navigation_tv);
        holder.step_count_tv = (TextView) custom_info_window.findViewById(R.id.step_count_tv);
        holder.notice_tv = (TextView) custom_info_window.findViewById(R.id.notice_tv);
        holder.step_count_ll = custom_info_window.findViewById(R.id.step_count_ll);
        holder.call_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallManager.checkVideoPayState(terminal);
            }
        });

        // Only a pedometer value of exactly 1 makes the step row clickable; any other value hides
        // it with INVISIBLE, which keeps its space in the layout.
        if (terminal.pedometer == 1) {
            holder.step_count_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PedometerActivity_.class);
                    intent.putExtra("terminal", terminal);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.step_count_ll.setVisibility(View.INVISIBLE);
        }

        holder.navigation_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap with the current position, so it targets the
                // point shown last.
                mapNaviDialog = new MapNaviDialog(context, terminal.name, position);
                mapNaviDialog.show();
            }
        });
    }

    public void setStepCount(int count) {
        holder.step_count_tv.setText(String.valueOf(count));
    }

    /**
     * With both neighbours present the point lies inside a track and gets no gap; a first or last
     * point gets the 30dp gap. The notice row is always hidden on this path.
     */
    public void show(LocusResult.Data locus, AMap aMap) {
        if (locus.pre != null && locus.next != null) {
            offsetY = 0;
        } else {
            offsetY = dp30;
        }
        position = locus.latLng;
        setDate(holder.date_tv, holder.time_tv, locus.dateTime);
        setBattery(holder.battery_iv, holder.battery_tv, locus.battery, locus.batteryBar);
        setPositionType(holder.position_type_iv, locus.positiontype);
        holder.address_tv.setText(locus.address);
        setWorkMode(holder.state_tv, terminal.workmode);
        holder.notice_tv.setVisibility(View.GONE);
        updateInfoWindow(true, aMap);
    }

    /**
     * Live locations always use a 20dp gap, and the notice row is visible only when status equals
     * 2.
     */
    public void show(LocationResult.Data location, AMap aMap) {
        offsetY = DensityUtil.dip2px(context, 20);
        Logger.i("offsetY=" + offsetY);
        position = location.latLng;
        setDate(holder.date_tv, holder.time_tv, location.datetime);
        setBattery(holder.battery_iv, holder.battery_tv, location.battery, location.batteryBar);
        setPositionType(holder.position_type_iv, location.positiontype);
        holder.address_tv.setText(location.address);
        setWorkMode(holder.state_tv, terminal.workmode);
        holder.notice_tv.setVisibility(location.status == 2 ? View.VISIBLE : View.GONE);
        updateInfoWindow(true, aMap);
    }

    /**
     * Moves an already visible card to its stored point without animating; a hidden card is left
     * untouched.
     */
    public void update(AMap aMap) {
        if (isShowing()) {
            updateInfoWindow(false, aMap);
        }
    }

    /**
     * Converts the stored LatLng to screen pixels and uses them as translations, so the card's
     * bottom sits offsetY above the point and its middle lies on the point's x. Example: point
     * (400, 900), card 520 wide and 300 high, offset 60 gives translationX 140 and translationY
     * 540. If the projection throws, the error is printed, screenLocation stays null and the card
     * is not moved.
     */
    private void updateInfoWindow(boolean animate, AMap aMap) {
        Point screenLocation = null;
        try {
            screenLocation = aMap.getProjection().toScreenLocation(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screenLocation == null) return;
        holder.infoWindow.setTranslationY(screenLocation.y - holder.infoWindow.getHeight() - offsetY);
        holder.infoWindow.setTranslationX(screenLocation.x - (holder.infoWindow.getWidth() / 2));

        // Only the show paths pass true, which makes the card visible and starts a 400ms alpha
        // animation; update only repositions.
        if (animate) {
            holder.infoWindow.setVisibility(View.VISIBLE);
            holder.infoWindow.animate().alpha(1).alphaBy(0).setDuration(400).start();
        }
    }

    /**
     * Expects at least 12 leading characters laid out as year, month, day, hour, minute. Empty or
     * null input leaves both views unchanged, and a shorter non-empty string makes substring
     * throw.
     */
    private static void setDate(TextView date_tv, TextView time_tv, String data) {
        if (TextUtils.isEmpty(data)) return;
        String date = data.substring(0, 8);
        // After the first insert the string is one longer, so index 7 falls between month and day:
        // "11112233" becomes "1111-22-33".
        date = new StringBuilder(date).insert(4, "-").insert(7, "-").toString();
        date_tv.setText(date);

        String time = data.substring(8, 12);
        // Takes characters 8 to 11, so "4455" becomes "44:55".
        time = new StringBuilder(time).insert(2, ":").toString();
        time_tv.setText(time);
    }

    /**
     * A positive batteryBar picks the icon directly: 1 and 2 both give battery_1, 3 gives
     * battery_2, 4 gives battery_3, and 5 or more gives battery_4. Zero or below falls back to the
     * percentage thresholds, e.g. 60 gives battery_3 and 34 gives battery_0. The percent text is
     * always written as given.
     */
    public static void setBattery(ImageView battery_iv, TextView battery_tv, int battery, int batteryBar) {
        battery_tv.setText(battery + "%");
        if (batteryBar > 0) {
            switch (batteryBar) {
                case 1:
                    battery_iv.setBackgroundResource(R.drawable.battery_1);
                    break;
                case 2:
                    battery_iv.setBackgroundResource(R.drawable.battery_1);
                    break;
                case 3:
                    battery_iv.setBackgroundResource(R.drawable.battery_2);
                    break;
                case 4:
                    battery_iv.setBackgroundResource(R.drawable.battery_3);
                    break;
                default:
                    battery_iv.setBackgroundResource(R.drawable.battery_4);
                    break;

            }
        } else {
            if (battery >= 79) {
                battery_iv.setBackgroundResource(R.drawable.battery_4);
            } else if (battery >= 56) {
                battery_iv.setBackgroundResource(R.drawable.battery_3);
            } else if (battery >= 42) {
                battery_iv.setBackgroundResource(R.drawable.battery_2);
            } else if (battery >= 35) {
                battery_iv.setBackgroundResource(R.drawable.battery_1);
            } else {
                battery_iv.setBackgroundResource(R.drawable.battery_0);
            }
        }
    }

    /**
     * Values other than 1, 2 or 3 leave whatever icon a previous show set.
     */
    private static void setPositionType(ImageView position_type_iv, int positiontype) {
        switch (positiontype) {
            case 1:
                position_type_iv.setImageResource(R.drawable.info_window_gps);
                break;
            case 2:
                position_type_iv.setImageResource(R.drawable.info_window_lbs);
                break;
            case 3:
                position_type_iv.setImageResource(R.drawable.info_window_wifi);
                break;
        }
    }

    /**
     * Only the exact string "4@0" selects location_hand; null or any other value shows
     * location_smart.
     */
    private static void setWorkMode(TextView state_tv, String workmode) {
        if ("4@0".equals(workmode)) {
            state_tv.setText(R.string.location_hand);
        } else {
            state_tv.setText(R.string.location_smart);
        }
    }

    /**
     * Caches the card's child views so findViewById runs only once, in init.
     */
    static class ViewHolder {
        View infoWindow;

        ImageView position_type_iv;
        TextView date_tv;
        TextView time_tv;
        TextView battery_tv;
        ImageView battery_iv;
        SimpleDraweeView icon_sdv;
        TextView name_tv;
        TextView address_tv;
        TextView state_tv;
        ImageView call_iv;
        TextView step_count_tv;
        TextView navigation_tv;
        TextView notice_tv;
        View step_count_ll;
    }

    public boolean isShowing() {
        return holder.infoWindow.getVisibility() == View.VISIBLE;
    }

    /**
     * INVISIBLE rather than GONE keeps the card laid out, so its width and height stay available
     * for the next placement.
     */
    public void hide() {
        holder.infoWindow.setVisibility(View.INVISIBLE);
    }

    /**
     * Supplies the ViewGroup that hosts the card; it is called once, during construction.
     */
    public interface EventHandler {
        ViewGroup getInfoWindowContainer();
    }
}
