// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocodes to the nearest place of a small gazetteer (gazetteer.tsv beside it).
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static List<String[]> places;

    public GeocodeSearch(Context context) {
    }

    private static synchronized List<String[]> places() throws AMapException {
        if (places == null) {
            List<String[]> list = new ArrayList<>();
            try (InputStream in = GeocodeSearch.class.getResourceAsStream("gazetteer.tsv")) {
                if (in == null) throw new AMapException("gazetteer missing");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; )
                    if (!line.startsWith("#") && !line.trim().isEmpty()) list.add(line.split("\t", -1));
            } catch (IOException e) {
                throw new AMapException(e.toString());
            }
            places = list;
        }
        return places;
    }

    /** The nearest place's province, city and district; the address names the place itself only within the query's radius. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        // Unlike the search SDK, which sends a reverse geocode to the map vendor's servers, this
        // stub picks the nearest gazetteer row by straight-line distance and ignores the query's
        // coordinate type, so no GPS conversion happens.
        LatLng point = new LatLng(query.point.getLatitude(), query.point.getLongitude());
        String[] nearest = null;
        float best = Float.MAX_VALUE;
        for (String[] p : places()) {
            float d = AMapUtils.calculateLineDistance(point, new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1])));
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        if (nearest == null) return null;
        String address = nearest[2] + nearest[3] + nearest[4] + (best <= query.radius ? nearest[5] : "");
        return new RegeocodeAddress(nearest[2], nearest[3], nearest[4], address);
    }
}
