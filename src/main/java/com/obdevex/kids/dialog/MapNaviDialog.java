/*
 * Shows a bottom sheet with a name and two map buttons that start navigation to a stored position
 * in a specific map app. When the app is missing, the dialog shows a toast and opens its store
 * page. If no activity can handle the store link, an error toast is shown instead. The position is
 * passed in once, at construction, and both launch methods read it.
 */
package com.obdevex.kids.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.R;
import com.obdevex.kids.utils.MapUtil;
import com.obdevex.kids.utils.PlatformUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.bottomsheet.BugFixBottomSheetDialog;

public class MapNaviDialog extends BugFixBottomSheetDialog implements View.OnClickListener {

    /**
     * Set only in the constructor. Each tap passes it to openBaiduMapClient or openAmapClient,
     * which dereference it.
     */
    private LatLng watchPosition;

    public MapNaviDialog(final Activity context, String name, LatLng watch) {
        super(context);

        View view = View.inflate(context, R.layout.dialog_map_navi, null);
        setContentView(view);

        watchPosition = watch;

        TextView name_tv = view.findViewById(R.id.name_tv);
        name_tv.setText(name);

        view.findViewById(R.id.baidu_map).setOnClickListener(this);
        view.findViewById(R.id.gaode_map).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two map buttons have this listener; any other id falls through both branches
        // and does nothing.
        int id = v.getId();
        if (id == R.id.baidu_map) {
            Intent it;
            // PlatformUtil.isAvilible is given the map app's package name; a true result goes
            // straight to the deep link.
            if (PlatformUtil.isAvilible(getContext(), "com.baidu.BaiduMap")) {
                openBaiduMapClient(watchPosition);
            } else {
                PromptUtil.toast(getContext(), R.string.navi_download_map_notice);
                Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                it = new Intent(Intent.ACTION_VIEW, uri);
                // The resolveActivity check keeps startActivity from being called when nothing
                // handles market: links, which would throw ActivityNotFoundException; that case
                // ends with the error toast.
                if (it.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(it);
                } else {
                    PromptUtil.toast(getContext(), R.string.navi_download_map_error);
                }
            }
        } else if (id == R.id.gaode_map) {
            Intent it;
            // Same flow as the Baidu branch, using the Amap package name and store link.
            if (PlatformUtil.isAvilible(getContext(), "com.autonavi.minimap")) {
                openAmapClient(watchPosition);
            } else {
                PromptUtil.toast(getContext(), R.string.navi_download_map_notice);
                Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                it = new Intent(Intent.ACTION_VIEW, uri);
                if (it.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(it);
                } else {
                    PromptUtil.toast(getContext(), R.string.navi_download_map_error);
                }
            }

        }
    }

    /**
     * 高德地图
     */
    private void openAmapClient(LatLng watchPosition) {
        // Any exception, such as a NullPointerException from a null position, is caught and
        // printed, so the tap then has no visible effect.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Latitude and longitude are appended using double's default string form.
            Uri uri = Uri.parse("androidamap://navi?sourceApplication=安全手表&lat=" +
                    watchPosition.latitude + "&lon=" + watchPosition.longitude + "&dev=0&style=0");
            intent.setData(uri);
            // setPackage limits resolution to the Amap app; if that app cannot resolve the link,
            // nothing is started and no message is shown.
            intent.setPackage("com.autonavi.minimap");
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 百度地图
     */
    private void openBaiduMapClient(LatLng watchPosition) {
        try {
            // The coordinates go through MapUtil.gcj2bd; element 0 and element 1 of the result
            // become the comma-separated location value, in that order.
            double[] watchLocation = MapUtil.gcj2bd(watchPosition.latitude, watchPosition.longitude);

            Intent intent = new Intent();
            Uri uri = Uri.parse("baidumap://map/navi?location=" +
                    watchLocation[0] + "," +
                    watchLocation[1]);
            intent.setData(uri);
            intent.setPackage("com.baidu.BaiduMap");
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
