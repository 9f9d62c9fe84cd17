/*
 * Tests the map screen for one watch whose position the test moves through device HTTP calls to
 * the vendor server. `setUp` makes an account and a watch, and binds them straight in the server's
 * store as an approved owner. `open()` then logs in, selects the watch tab and fakes a tap on its
 * map to reach `MapActivity`. Without a GL surface the AMap SDK draws nothing, so helpers read the
 * info-window text and, by reflection, private fields of the map delegate. Every async update is
 * awaited with `waitFor`.
 */
package com.obdevex.kids.ui.map;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.obdevex.kids.R;
import com.obdevex.kids.TestServer;
import com.obdevex.kids.TestUi;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.TerminalReadParams;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.network.response.TerminalReadResult;
import com.obdevex.kids.utils.AppDefault;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import vendorserver.HomeCommands;
import vendorserver.Store;
import vendorserver.VendorServer;

import static com.obdevex.kids.TestUi.build;
import static com.obdevex.kids.TestUi.next;
import static com.obdevex.kids.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map jobs for a watch that the device side moves about. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * Two spots the tests move the watch between. SQUARE geocodes to an address with 天安门广场 and
     * BUND to one with 外滩, as the assertions check.
     */
    private static final String SQUARE = "lat=39.9087&lng=116.3975", BUND = "lat=31.2400&lng=121.4900";
    private VendorServer server;
    private String imei;
    private Store.Account a;
    private Terminal terminal;
    private ActivityController<? extends Activity> controller, homeScreen;
    private MapActivity map;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The phone number comes from nanoTime modulo 1e8 and the IMEI is "86" plus nanoTime
        // modulo 1e13, so repeated runs get fresh ones.
        a = server.store.newAccount(String.valueOf(13900000000L + System.nanoTime() % 100000000));
        a.country = "86";
        a.password = "secret1";
        imei = "86" + System.nanoTime() % 10000000000000L;
        // The first position report is what makes the watch exist in the store, which is read back
        // on the next line.
        device("/device/position?imei=" + imei + "&name=Tom&battery=80&" + SQUARE);
        HomeCommands.Watch w = server.store.watches.get(imei);
        HomeCommands.Binding b = new HomeCommands.Binding();
        b.userid = a.userid;
        b.isPass = "1";
        // The binding is written straight into the store: approved ("1"), owned by this account,
        // with a random 16-hex-digit id.
        b.userterminalid = Store.random(16, "0123456789abcdef");
        w.bindings.put(a.userid, b);
        w.owner = a.userid;
        terminal = new Terminal();
        // Only the terminalid is filled in; the fence test uses it for its direct terminal read.
        terminal.terminalid = w.terminalid;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (homeScreen != null) homeScreen.pause().stop();
    }

    /** From the launcher: log in, the watch tab of home, a tap on the watch's map opens the map screen. */
    private void open() throws Exception {
        // Builds home from the intent that the login screen started, then switches to the watch
        // tab.
        Activity home = (homeScreen = build(next(TestUi.logIn(a.phone, a.password).get()))).get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The tab switch is async, so this waits until the map view is attached and visible.
        waitFor(() -> home.findViewById(R.id.map) != null && home.findViewById(R.id.map).isShown());
        // A tap on the watch's map: with no GL surface the SDK's own map-click message (19) stands for its gesture.
        View mv = home.findViewById(R.id.map);
        ((IAMap) field(((TextureMapView) mv).getMap(), "mapDelegate")).getMainHandler().obtainMessage(19, mv.getWidth() / 2, mv.getHeight() / 2).sendToTarget();
        // The map tap has started the map screen; its intent is built here.
        controller = build(next(home));
        map = (MapActivity) controller.get();
    }

    /**
     * Wraps the checked exception so that device calls can run inside `waitFor` lambdas.
     */
    private static String device(String path) {
        try {
            return TestServer.device(path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String info(int id) {
        // Looks only under the info window's root, where the watch's name, address, battery and
        // steps are shown.
        return ((TextView) map.findViewById(R.id.root).findViewById(id)).getText().toString();
    }

    private MapViewDelegateImp delegate() {
        return (MapViewDelegateImp) map.mapViewDelegate;
    }

    private static Object field(Object o, String name) {
        // Walks up the class chain and returns the first declared field with that name. A name
        // found nowhere throws `IllegalArgumentException`.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) try {
                    f.setAccessible(true);
                    return f.get(o);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
        throw new IllegalArgumentException(name);
    }

    /** Where the watch marker stands: the info window's point (AMap lists no markers without a GL surface). */
    private double shownLatitude() {
        return ((LatLng) field(field(delegate(), "infoWindow"), "position")).latitude;
    }

    @Test
    public void openShowsLastPositionAndAddress() throws Exception {
        // Steps reported before opening should show as "1234" in the info window.
        device("/device/steps?imei=" + imei + "&steps=1234");
        open();
        waitFor(() -> info(R.id.address_tv).contains("天安门广场") && info(R.id.step_count_tv).equals("1234"));
        assertEquals("Tom", info(R.id.name_tv));
        assertEquals("80%", info(R.id.battery_tv));
        assertEquals(39.9087, shownLatitude(), 1e-6);
    }

    @Test
    public void locateNowMovesTheMarker() throws Exception {
        open();
        waitFor(() -> info(R.id.address_tv).contains("天安门广场"));
        map.findViewById(R.id.location_button).performClick();
        // The device endpoint answers "1" once the app has asked the watch to locate. Only then is
        // the new position at the Bund sent.
        waitFor(() -> "1".equals(device("/device/locate?imei=" + imei)));
        device("/device/position?imei=" + imei + "&battery=55&" + BUND);
        waitFor(() -> info(R.id.address_tv).contains("外滩"));
        assertEquals("55%", info(R.id.battery_tv));
        assertEquals(31.24, shownLatitude(), 1e-6);
    }

    @Test
    public void locateNowOnAWatchThatIsOffShowsTheLastPositionAsOffline() throws Exception {
        open();
        waitFor(() -> info(R.id.address_tv).contains("天安门广场"));
        // The watch is reported off. A locate then shows the offline notice and leaves the button
        // unchecked.
        device("/device/location?imei=" + imei + "&state=off&" + SQUARE);
        map.findViewById(R.id.location_button).performClick();
        waitFor(() -> map.findViewById(R.id.root).findViewById(R.id.notice_tv).getVisibility() == View.VISIBLE);
        assertTrue(!((android.widget.CheckedTextView) map.findViewById(R.id.location_button)).isChecked());
    }

    @Test
    public void playsBackADayStepsAndSaysWhenADayHasNoTrack() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        String day = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        // Yesterday gets three fixes a minute apart, each 0.002° further north.
        device("/device/position?imei=" + imei + "&time=" + day + "080000&lat=39.9087&lng=116.3975");
        device("/device/position?imei=" + imei + "&time=" + day + "080100&lat=39.9107&lng=116.3975");
        device("/device/position?imei=" + imei + "&time=" + day + "080200&lat=39.9127&lng=116.3975");
        open();
        SeekBar bar = map.findViewById(R.id.locus_play_control_seekbar);
        map.findViewById(R.id.locus_button).performClick();
        // Today's track leaves the bar at max 1 and progress 1 before the day is changed.
        waitFor(() -> bar.getMax() == 1 && bar.getProgress() == 1);
        map.findViewById(R.id.prev_day_tv).performClick();
        // Yesterday's playback ends at the last step; one tap back, then one forward, moves the
        // bar by one each time.
        waitFor(() -> bar.getMax() > 3 && bar.getProgress() == bar.getMax());
        int end = bar.getProgress();
        map.findViewById(R.id.map_pre_iv).performClick();
        waitFor(() -> bar.getProgress() == end - 1);
        map.findViewById(R.id.map_next_iv).performClick();
        waitFor(() -> bar.getProgress() == end);
        // Clears old toasts so the check below sees only the new one.
        ShadowToast.reset();
        map.findViewById(R.id.datetime_ll).performClick();
        PopupWindow pop = (PopupWindow) field(delegate(), "locusDatePop");
        assertTrue(pop.isShowing());
        // Two days back has no fixes.
        c.add(Calendar.DATE, -1);
        // The calendar's private click handler stands in for a tap on a day. The popup's content
        // view is the calendar itself.
        java.lang.reflect.Method tap = com.prolificinteractive.materialcalendarview.MaterialCalendarView.class
                .getDeclaredMethod("onDateClicked", com.prolificinteractive.materialcalendarview.CalendarDay.class, boolean.class);
        tap.setAccessible(true);
        tap.invoke(pop.getContentView(), com.prolificinteractive.materialcalendarview.CalendarDay.from(c), true);
        // An empty day gives the no-track toast and closes the date popup.
        waitFor(() -> map.getString(R.string.not_track_info).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!pop.isShowing());
    }

    @Test
    public void switchesMapType() throws Exception {
        open();
        map.findViewById(R.id.map_type_view).performClick();
        // The popup is held in a field of the map-type view.
        PopupWindow pop = (PopupWindow) field(map.findViewById(R.id.map_type_view), "mapUiSettingsPop");
        waitFor(pop::isShowing);
        pop.getContentView().findViewById(R.id.uisettings_satellite_btn).performClick();
        // The saved map setting becomes 2 when satellite is picked, and the map switches type to
        // match.
        waitFor(() -> new AppDefault().getMapUISettings() == 2);
        assertEquals(AMap.MAP_TYPE_SATELLITE, delegate().aMap.getMapType());
    }

    @Test
    public void showsThePhonesOwnPosition() throws Exception {
        // Permission, an enabled GPS provider and a first fix at 39.90 let the phone's position be
        // shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location(39.90, 116.39));
        open();
        map.findViewById(R.id.phone_location_ll).performClick();
        // The first click creates the phone marker, and a second fix at 39.95 moves it. Clicking
        // again removes it, leaving the field null.
        waitFor(() -> field(delegate(), "phoneLocationMarker") != null);
        shadowOf(lm).simulateLocation(location(39.95, 116.39));
        waitFor(() -> ((Marker) field(delegate(), "phoneLocationMarker")).getPosition().latitude > 39.94);
        map.findViewById(R.id.phone_location_ll).performClick();
        assertNull(field(delegate(), "phoneLocationMarker"));
    }

    private static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void navigatesToWhereTheWatchIsNow() throws Exception {
        // Installs a package plus an activity that takes VIEW intents with the androidamap scheme,
        // so the navigation dialog can start it.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        ComponentName navi = new ComponentName("com.autonavi.minimap", "com.autonavi.Navi");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("androidamap");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(navi);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(navi, filter);
        open();
        waitFor(() -> info(R.id.address_tv).contains("天安门广场"));
        // "lat=39.9087" is 11 characters and "lat=31.24" is 9, so each prefix checks the point
        // that was passed on.
        assertEquals("lat=39.9087", navigate().substring(0, 11));
        map.findViewById(R.id.location_button).performClick();
        waitFor(() -> "1".equals(device("/device/locate?imei=" + imei)));
        device("/device/position?imei=" + imei + "&" + BUND);
        waitFor(() -> info(R.id.address_tv).contains("外滩"));
        assertEquals("lat=31.24", navigate().substring(0, 9));
    }

    /** Opens navigation from the info window in the AMap app; the "lat=..&lon=.." it is given. */
    private String navigate() throws Exception {
        map.findViewById(R.id.root).findViewById(R.id.navigation_tv).performClick();
        android.app.Dialog dialog = TestUi.dialog();
        assertEquals("Tom", ((TextView) dialog.findViewById(R.id.name_tv)).getText().toString());
        dialog.findViewById(R.id.gaode_map).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        dialog.dismiss();
        String uri = started.getData().toString();
        // Everything from "lat=" to the end of the started intent's URI.
        return uri.substring(uri.indexOf("lat="));
    }

    @Test
    public void setsACircularFenceAndTheEnterNoticeReachesTheApp() throws Exception {
        open();
        for (View v : map.findViewById(R.id.title).getTouchables())
            if (v instanceof TextView && map.getString(R.string.fencing_title).equals(((TextView) v).getText().toString())) v.performClick();
        // The fence editor is built from the intent that the title's fence button started.
        FencingActivity fencing = Robolectric.buildActivity(FencingActivity_.class, shadowOf(map).getNextStartedActivity()).setup().get();
        ((TextView) fencing.findViewById(R.id.fencing_name_et)).setText("学校");
        fencing.findViewById(R.id.save_tv).performClick();
        waitFor(() -> fencing.fencings.size() == 1);
        FencingListResult.Data drawn = fencing.fencings.get(0);
        // A fence saved with only a name is a circle (type 1) of radius 200.
        assertEquals(1, drawn.fencingtype);
        assertEquals(200, drawn.radius, 0);
        assertEquals(View.VISIBLE, fencing.findViewById(R.id.delete_tv).getVisibility());

        device("/device/position?imei=" + imei + "&" + BUND);
        // The watch first moves away, then to 0.001° east of the centre, which is under about 112
        // m and so inside the 200 m circle.
        device("/device/position?imei=" + imei + "&lat=" + drawn.centerLat + "&lng=" + (drawn.centerLng + 0.001));
        AppDefault app = new AppDefault();
        TerminalReadResult[] read = new TerminalReadResult[1];
        // A blocking socket request cannot run on the main thread, so it runs on its own thread,
        // and `join` waits at most 15 s.
        Thread pull = new Thread(() -> read[0] = MyApplication.getInstance().getNetworkClient().socketBlockingRequest(
                TerminalReadResult.class, new TerminalReadParams(app.getUserkey(), app.getUserid(), terminal.terminalid)));
        pull.start();
        pull.join(15000);
        List<PushFencing> notices = read[0].result.pushfencing;
        assertEquals(1, notices.size());
        // One fence notice, with notice value 1 (the enter notice that the test's name refers to),
        // for the fence named 学校.
        assertEquals(1, notices.get(0).getNotice());
        assertEquals("学校", notices.get(0).getFencingname());
        fencing.findViewById(R.id.fencing_type_view).performClick(); // made a rectangle, it stays one when reopened
        fencing.findViewById(R.id.save_tv).performClick();
        waitFor(() -> fencing.fencings.get(0).fencingtype == 2);
        // Reopened with the same intent, the editor loads the saved fence and draws it as a
        // rectangle.
        FencingActivity again = Robolectric.buildActivity(FencingActivity_.class, fencing.getIntent()).setup().get();
        waitFor(() -> again.fencings.size() == 1);
        assertTrue(!((com.obdevex.kids.view.fencing.FencingView) again.findViewById(R.id.fencing_view)).isCircle());
    }
}
