package com.obdevex.kids.logic;

import com.obdevex.kids.network.response.LocusResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** How a day's track is joined between two GPS points: a planned way within the move type's interval, straight dummy points beyond it. */
@RunWith(RobolectricTestRunner.class)
public class CalculateLocusTest {

    private static LocusResult.Data point(String mode, String time, double lat) {
        LocusResult.Data d = new LocusResult.Data();
        d.positiontype = 1;
        d.mode = mode;
        d.dateTime = time;
        d.googleLat = (int) Math.round(lat * 1e6);
        d.googleLng = 116397500;
        return d;
    }

    /** Points after joining two points 100 s and 2 km apart. */
    private static int joined(String mode, double lat) {
        List<LocusResult.Data> day = new ArrayList<>(Arrays.asList(point(mode, "20260101080000", lat), point(mode, "20260101080140", lat + 0.018)));
        return CalculateLocus.start(day).blockingFirst().size();
    }

    @Test
    public void walkingWithinItsIntervalFollowsThePlannedWay() {
        assertEquals(4, joined("M5", 39.80));
    }

    @Test
    public void drivingBeyondItsIntervalGetsDummyPoints() {
        assertEquals(7, joined("M7", 39.70));
    }
}
