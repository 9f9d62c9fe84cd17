/*
 * Helpers for an AMap map. They convert GCJ-02 coordinates to BD-09, set the map type and tilt,
 * and prepare track points. They also draw fences, location markers, and track points joined by
 * polylines. processLocusData links the track points, computes their LatLngs, headings and segment
 * endpoints, and looks up addresses. drawLocus reads those fields, so it needs processLocusData to
 * have run first. The z-index layers are: polylines 1, ordinary track points from 2 upward, the
 * phone location 3, the start point 999 and the end point 1000. OTHER_POINT_Z_INDEX is static
 * state shared across drawLocus calls and is reset when a start point is drawn.
 */
package com.obdevex.kids.utils;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.obdevex.kids.R;
import com.obdevex.kids.logic.GeocodeService;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;

import java.util.ArrayList;
import java.util.List;

public class MapUtil {
    private static final int PHONE_LOCATION_Z_INDEX = 3;
    private static final int END_POINT_Z_INDEX = 1000;
    /**
     * One below the end point, so the end marker draws over the start when they overlap.
     */
    private static final int START_POINT_Z_INDEX = END_POINT_Z_INDEX - 1;
    private static final int POLYLINE_Z_INDEX = 1;

    /**
     * Equal to pi*3000/180; scales the small sine and cosine offsets in gcj2bd.
     */
    public static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    private static int fencingBg = Color.argb(51, 64, 186, 255);
    private static int fencingBorder = Color.rgb(64, 186, 255);

    //火星坐标系(GCJ-02)转换到百度坐标系(BD-09)
    public static double[] gcj2bd(double lat, double lon) {
        // Treats (lon, lat) as a point in polar form, perturbs its radius and angle slightly, then
        // shifts it by 0.0065 in longitude and 0.006 in latitude. The result is returned as {lat,
        // lon}, the same order as the arguments.
        double x = lon, y = lat;

        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lat,bd_lon};
    }

    public static void setupMap(AMap mapView, int mode) {
        // Mode 0 is flat normal, 1 is normal tilted 45 degrees, and 2 is flat satellite. Other
        // values leave type and tilt unchanged, but the UI settings below still apply.
        switch (mode) {
            case 0:
                mapView.setMapType(AMap.MAP_TYPE_NORMAL);
                mapView.moveCamera(CameraUpdateFactory.changeTilt(0));
                break;
            case 1:
                mapView.setMapType(AMap.MAP_TYPE_NORMAL);
                mapView.moveCamera(CameraUpdateFactory.changeTilt(45));
                break;
            case 2:
                mapView.setMapType(AMap.MAP_TYPE_SATELLITE);
                mapView.moveCamera(CameraUpdateFactory.changeTilt(0));
                break;
            default:
                break;
        }

        UiSettings uiSettings = mapView.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
    }

    /**
     * Mutates and returns the same list; an empty list comes back unchanged. Point 0 gets its
     * LatLng directly, and every later point gets it while its predecessor is processed, so the
     * LatLng exists before that point's address lookup. Raw google coordinates are micro-degrees,
     * e.g. 31234567 becomes 31.234567. Each later point's polylinePoints holds the segment from
     * its predecessor to itself, and the first point has none. The last point keeps its default
     * rotate.
     */
    public static List<LocusResult.Data> processLocusData(List<LocusResult.Data> locusResult) {
        GeocodeService geocodeService = GeocodeService.getInstance();

        int size = locusResult.size();

        for (int i = 0; i < size; i++) {
            LocusResult.Data now = locusResult.get(i);

            if (i == 0) {
                now.latLng = new LatLng(now.googleLat / 1E6d, now.googleLng / 1E6d);

            } else {
                now.pre = locusResult.get(i - 1);
            }

            if (i != size - 1) {
                now.next = locusResult.get(i + 1);

                now.rotate = getRotate(now.origilat, now.origilng, now.next.origilat, now.next.origilng);
                now.next.latLng = new LatLng(now.next.googleLat / 1E6d, now.next.googleLng / 1E6d);

                now.next.polylinePoints = new ArrayList<>();
                now.next.polylinePoints.add(now.latLng);
                now.next.polylinePoints.add(now.next.latLng);
            }


            now.address = geocodeService.aMapRegeocodeSearch(
                    now.latLng.latitude,
                    now.latLng.longitude);
        }

        return locusResult;
    }

    /**
     * Compares the north change x = latB - latA with y = lngA - lngB. asin(x / distance) in
     * degrees lies in -90..90, and when lngA > lngB it is mapped to -180 - r. Examples: (0,0) to
     * (1,0) gives 90, and (0,1) to (0,0) gives -180. Identical points give a NaN ratio, and
     * Math.round(NaN) is 0, so the result is 0.
     */
    public static float getRotate(double latA, double lngA, double latB, double lngB) {
        double yDistance = lngA - lngB;
        double xDistance = latB - latA;
        double distance = Math.sqrt(xDistance * xDistance + yDistance * yDistance);

        long rotate = Math.round(Math.asin(xDistance / distance) / Math.PI * 180);

        if (yDistance > 0) {
            rotate = -180 - rotate;
        }

        return rotate;
    }

    public static void drawFencing(AMap map, FencingListResult.Data data) {
        LatLng latLng = new LatLng(data.centerLat, data.centerLng);

        // Type 1 is a circle. Its centre is used as given, while polygon vertices below are
        // divided by 1E6.
        if (data.fencingtype == 1) {
            CircleOptions co = new CircleOptions()
                    .center(latLng)//设置圆心位置
                    .radius(data.radius)//设置圆半径，单位米
                    .fillColor(fencingBg)//设置圆形状填充颜色
                    .strokeWidth(2)//设置圆形状边线的宽度
                    .strokeColor(fencingBorder);//设置圆形状边线颜色

            map.addCircle(co);

        } else {
            PolygonOptions po = new PolygonOptions()
                    .fillColor(fencingBg)
                    .strokeWidth(2)
                    .strokeColor(fencingBorder);

            // fencingdesc is "lat,lng;lat,lng..." in micro-degrees. A malformed entry makes this
            // method throw before anything is added for the polygon.
            String[] details = data.fencingdesc.split(";");

            for (String desc : details) {
                String[] pair = desc.split(",");
                double lat = Double.parseDouble(pair[0]) / 1E6d;
                double lng = Double.parseDouble(pair[1]) / 1E6d;

                po.add(new LatLng(lat,lng));
            }

            map.addPolygon(po);
        }

        BitmapDescriptor descriptor;
        if (data.fencingcode == 1) {
            descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_fencing_n);
        } else if (data.fencingcode == 2) {
            descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_fencing_n);
        } else {
            descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_fencing_n);
        }

        // Anchored at the image centre, so the icon sits on the fence centre.
        MarkerOptions mo = new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, .5f)
                .icon(descriptor);

        map.addMarker(mo);
    }

    public static void setMapCenter(AMap map, double latitude, double longitude) {
        setMapCenter(map, new LatLng(latitude, longitude));
    }

    public static void setMapCenter(AMap map, LatLng latLng) {
        // Always uses zoom level 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * The 0.9 vertical anchor puts a point near the icon's bottom on the location. The attached
     * data lets marker handlers read it back.
     */
    public static Marker drawLocation(AMap map, LocationResult.Data data) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_fencing_n);
        MarkerOptions mo = new MarkerOptions()
                .position(data.latLng)
                .anchor(.5f, .9f)
                .icon(descriptor)
                .zIndex(END_POINT_Z_INDEX);

        Marker marker = map.addMarker(mo);
        marker.setObject(data);
        return marker;
    }

    /**
     * Same as drawLocation except the icon is centred on the location.
     */
    public static Marker drawLocation2(AMap map, LocationResult.Data data){
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_fencing_n);
        MarkerOptions mo = new MarkerOptions()
                .position(data.latLng)
                .anchor(.5f,.5f)
                .icon(descriptor)
                .zIndex(END_POINT_Z_INDEX);

        Marker marker = map.addMarker(mo);
        marker.setObject(data);
        return marker;
    }

    /**
     * Same anchor and layer as drawLocation but with no data attached.
     */
    public static Marker drawLocation3(AMap map, LatLng latLng){
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_fencing_n);
        MarkerOptions mo = new MarkerOptions()
                .position(latLng)
                .anchor(.5f, .9f)
                .icon(descriptor)
                .zIndex(END_POINT_Z_INDEX);

        return map.addMarker(mo);
    }

    // 画当前手机位置
    public static Marker drawPhoneLocation(AMap mapView, LatLng latLng){
        // Z-index 3 keeps it above the polyline and below the start and end markers.
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_phone_location);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .anchor(.5f,.5f)
                .icon(descriptor)
                .zIndex(PHONE_LOCATION_Z_INDEX);

        return mapView.addMarker(markerOptions);
    }

    public static int OTHER_POINT_Z_INDEX = 2;
    private static int POLYLINE_COLOR = Color.rgb(255, 65, 65);
    /**
     * A dummy point draws only its segment and pans the camera. A real point draws an end marker
     * when it has no next point, which takes priority, so a single-point track shows an end
     * marker. With no previous point it draws a start marker and resets the counter. Otherwise it
     * draws a GPS icon for positiontype 1 or an LBS icon, rotated by its heading. A real point
     * draws its incoming segment only when beginPoint is true and it has a predecessor.
     */
    public static void drawLocus(AMap map, LocusResult.Data data, boolean beginPoint, int polyLineWidth, Rect mapRect) {
        if (!data.isDummy) {
            Marker marker;
            float anchorX = 0.5f;
            float anchorY = 0.5f;
            float rotation = 0;
            int zIndex;
            BitmapDescriptor descriptor;

            if (data.next == null) {
                // 0.826 places a point low in the start/end icon on the location.
                anchorY = 0.826f;
                zIndex = END_POINT_Z_INDEX;
                descriptor = getEndPoint();

            } else if (data.pre == null) {
                anchorY = 0.826f;
                zIndex = START_POINT_Z_INDEX;
                OTHER_POINT_Z_INDEX = 2;
                descriptor = getStartPoint();

            } else {
                // Middle points get z-indices 2, 3, 4, and so on, capped at 998, so they never
                // cover the start or end markers.
                zIndex = Math.min(OTHER_POINT_Z_INDEX++, START_POINT_Z_INDEX - 1);

                if (data.positiontype == 1) {
                    descriptor = getGpsPoint();
                } else {
                    descriptor = getLbsPoint();
                }

                rotation = data.rotate;
            }

            // Pans only when the point projects outside mapRect, keeping the current zoom.
            if (isOutOfScreen(map, data.latLng, mapRect)) {
                float zoom = map.getCameraPosition().zoom;
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(data.latLng, zoom));
            }

            marker = drawPoint(map, data.latLng, descriptor, zIndex, anchorX, anchorY);
            marker.setObject(data);
            marker.setRotateAngle(rotation);

            if(beginPoint && data.pre != null) {
                drawPolyLine(map,data,polyLineWidth);
            }
        } else {
            drawPolyLine(map,data,polyLineWidth);

            if (isOutOfScreen(map, data.latLng, mapRect)) {
                float zoom = map.getCameraPosition().zoom;
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(data.latLng, zoom));
            }
        }
    }

    /**
     * mapRect is in screen pixels. Any exception counts as on screen, so no pan happens.
     */
    private static boolean isOutOfScreen(AMap map, LatLng latlng, Rect mapRect){
        try {
            Projection projection = map.getProjection();
            Point point = projection.toScreenLocation(latlng);

            return !mapRect.contains(point.x,point.y);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private static Marker drawPoint(AMap map, LatLng latng, BitmapDescriptor descriptor, int zIndex, float anchorX, float anchorY) {
        MarkerOptions mo = new MarkerOptions()
                .position(latng)
                .zIndex(zIndex)
                .anchor(anchorX, anchorY)
                .icon(descriptor);

        return map.addMarker(mo);
    }

    /**
     * Needs polylinePoints, which processLocusData sets for every point except the first.
     */
    private static Polyline drawPolyLine(AMap map, LocusResult.Data data, int polyLineWidth){
        PolylineOptions po = new PolylineOptions()
                .addAll(data.polylinePoints)
                .color(POLYLINE_COLOR)
                .width(polyLineWidth)
                .zIndex(POLYLINE_Z_INDEX);

        return map.addPolyline(po);
    }

    /**
     * Each call builds a new descriptor from the resource.
     */
    private static BitmapDescriptor getLbsPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_lbs);
    }

    private static BitmapDescriptor getGpsPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_gps);
    }

    private static BitmapDescriptor getEndPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_end);
    }

    private static BitmapDescriptor getStartPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_start);
    }
}
