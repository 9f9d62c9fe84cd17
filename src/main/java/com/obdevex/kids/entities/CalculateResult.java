/*
 * Holds a list of points plus a distance and start and end records. toString and fromString turn
 * only the points into text such as "1.5,2.5#3.0,4.0" and back, so distance, start and end do not
 * survive the round trip.
 */
package com.obdevex.kids.entities;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.network.response.LocusResult;

import java.util.ArrayList;
import java.util.List;

public class CalculateResult {
    public List<LatLng>   calculatePoints;

    public float distance;//距离
    public LocusResult.Data start;//起点
    public LocusResult.Data end;//终点

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (calculatePoints != null && !calculatePoints.isEmpty()) {
            for (int i = 0, size = calculatePoints.size(); i < size; i++) {
                LatLng latLng = calculatePoints.get(i);
                stringBuilder.append(latLng.latitude).append(",").append(latLng.longitude).append("#");
            }
        // Removes the trailing "#"; a null or empty list skips this and yields "".
        stringBuilder. deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    public static CalculateResult fromString(String str) {
        CalculateResult calculateResult = new CalculateResult();
        calculateResult.calculatePoints = new ArrayList<>();
        // Each "#"-separated piece is split on "," into latitude and longitude. An empty string
        // splits into one empty piece, so parseDouble throws NumberFormatException.
        String[] split = str.split("#");
        for (int i = 0, size = split.length; i < size; i++) {
            String[] latlng = split[i].split(",");
            calculateResult.calculatePoints.add(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
        }
        return calculateResult;
    }
}
