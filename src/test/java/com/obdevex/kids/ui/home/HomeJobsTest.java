/*
 * Drives the app's home screen from the launcher in Robolectric against a vendor server that
 * `TestServer.start()` brings up for each test. A typical test works in four steps. It makes an
 * account, and usually a watch that reports itself through device HTTP calls. It binds them by a
 * framed socket command, as another phone would. Then `home()` logs in and opens home with the
 * bound `CoreService` wired in, and the test polls the view tree until the expected text shows.
 * Static counters keep the clock and the phone and IMEI numbers moving across tests in one JVM.
 * Every activity opened goes into `OPENED` so that `tearDown` can destroy it.
 */
package com.obdevex.kids.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.TestServer;
import com.obdevex.kids.TestUi;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.network.response.LocationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import vendorserver.HomeCommands;
import vendorserver.Store;
import vendorserver.VendorServer;

import static com.obdevex.kids.TestUi.nextTicking;
import static com.obdevex.kids.TestUi.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, each started from the launcher as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Counts the runs in this JVM. `setUp` advances the shadow clock by this count in hours, so
     * the total grows by 1 h, then 2 h more, and so on.
     */
    private static final AtomicLong RUNS = new AtomicLong();
    /**
     * Seed for the phone numbers and IMEIs, taken from the low six digits of the wall clock times
     * 100. For example, a clock ending in 123456 gives 13900000000 + 12345600 = 13912345600. Each
     * account or watch takes the next value, so numbers stay distinct within a run.
     */
    private static final AtomicLong NUMBER = new AtomicLong(13900000000L + System.currentTimeMillis() % 1000000 * 100);
    private VendorServer server;
    private ActivityController<? extends Activity> launcher;
    private ServiceController<CoreService> core;
    /**
     * Static list, so the `open()` helper can register controllers; `tearDown` destroys them and
     * clears the list for the next test.
     */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestServer.start();
        // Each run starts an hour after the last: past the push pulls' 55 s spacing, kept in static state.
        ShadowSystemClock.advanceBy(Duration.ofHours(RUNS.incrementAndGet()));
    }

    @After
    public void tearDown() {
        // The launcher and the opened screens go down before the service they bind, which is
        // destroyed last.
        if (launcher != null) launcher.pause().stop().destroy();
        for (ActivityController<? extends Activity> c : OPENED) c.pause().stop().destroy();
        OPENED.clear();
        if (core != null) core.destroy();
    }

    private Store.Account account() {
        // The phone number doubles as the login name. Country "86" and the name "Mum" are what the
        // profile tab shows as " 0086"+phone and "Mum".
        Store.Account a = server.store.newAccount(String.valueOf(NUMBER.incrementAndGet()));
        a.country = "86";
        a.password = "secret1";
        a.info.put("name", "Mum");
        return a;
    }

    /** A watch as the device side makes it: it reports a place in Beijing, steps and battery; the city's forecast is set. */
    private String watch(String name) throws Exception {
        // The IMEI is the next number with a trailing "1", one digit longer than any account
        // number, so the two never collide.
        String imei = String.valueOf(NUMBER.incrementAndGet()) + "1";
        // These values come back in the assertions: the Beijing point geocodes to Tiananmen
        // Square, and steps, battery and the 12–20 forecast appear on the watch card.
        TestServer.device("/device/location?imei=" + imei + "&lat=39.9087&lng=116.3975&name=" + URLEncoder.encode(name, "UTF-8"));
        TestServer.device("/device/steps?imei=" + imei + "&steps=3456");
        TestServer.device("/device/battery?imei=" + imei + "&battery=80");
        TestServer.device("/device/weather?city=" + URLEncoder.encode("北京", "UTF-8") + "&code=101&text=cloudy&min=12&max=20");
        return imei;
    }

    /** A JSON command sent as another phone would (plaintext frame). */
    private String send(String json) throws Exception {
        // Port 11645 speaks length-prefixed frames. The sender writes a 4-byte big-endian length,
        // then the UTF-8 bytes ("{}" goes out as 00 00 00 02 7B 7D). The reply is read back with
        // the same framing.
        try (Socket s = new Socket(server.host, 11645)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] b = json.getBytes("UTF-8");
            out.writeInt(b.length);
            out.write(b);
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            return new String(reply, "UTF-8");
        }
    }

    private String addTerminal(Store.Account a, String imei) throws Exception {
        // The command carries the account's userid and userkey, so the store logs the account in
        // before it is sent.
        server.store.login(a);
        return send("{\"cmd\":\"addterminal\",\"userid\":\"" + a.userid + "\",\"userkey\":\"" + a.userkey + "\",\"imei\":\"" + imei + "\"}");
    }

    /**
     * Registering here is what lets `tearDown` destroy screens that the tests open themselves.
     */
    private static Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> c = TestUi.build(intent);
        OPENED.add(c);
        return c.get();
    }

    /** From the launcher: log in, then the home screen. */
    private Activity home(Store.Account a) throws Exception {
        launcher = TestUi.logIn(a.phone, a.password);
        Activity login = launcher.get();
        // The intent that the login screen started once it succeeded.
        Intent home = nextTicking(login);
        // The system starts the bound service when home binds it: here the host hands out its binder.
        Intent intent = new Intent(login, CoreService.class);
        // The service is only created, not bound. The shadow application then returns its binder
        // for any bindService on `CoreService`, so this has to happen before the home screen is
        // built.
        core = Robolectric.buildService(CoreService.class, intent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(login, CoreService.class), core.get().onBind(intent));
        return open(home);
    }

    private static View find(View v, String text) {
        // Depth-first match on exact text. `isShown` skips views on hidden pages and tabs, and the
        // first match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static View waitText(Activity a, String text) throws InterruptedException {
        // A one-element array lets the polling lambda hand the found view out.
        View[] v = new View[1];
        waitTicking(() -> (v[0] = find(a.getWindow().getDecorView(), text)) != null);
        return v[0];
    }

    private static void tab(Activity home, int index) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // Runs the work that the tab switch posted to the main looper, so later lookups see the
        // new page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void seeWatchesWithWhatTheDeviceReported() throws Exception {
        Store.Account a = account();
        String imei = watch("Tom");
        // Code 0 is the server's reply for an accepted binding.
        assertTrue(addTerminal(a, imei).contains("\"code\":0"));
        Activity home = home(a);
        waitText(home, "Tom");
        tab(home, 1);
        waitText(home, "12-20℃");
        waitText(home, "今日3456步");
        waitText(home, "80%");
        HomeModel model = (HomeModel) ((com.obdevex.kids.base.BaseActivity) home).getModel();
        // Checks the address the model got for the watch's reported Beijing point.
        assertEquals("北京市东城区天安门广场", model.onLocationChange().blockingFirst().address);
        // The service's update for a place the geocoder can't name, with no time: the card shows no time.
        LocationResult.Data none = new LocationResult.Data();
        // Reuses the shown watch's terminalid so that the update lands on that card.
        none.terminalid = model.onLocationChange().blockingFirst().terminalid;
        none.address = "";
        none.datetime = "";
        Message msg = Message.obtain(null, CoreService.MSG_LOCATION_CALL_BACK);
        msg.getData().putParcelable(CoreService.PARAM_1, none);
        ((HomeModelImp) model).handleMessage(msg);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View card = home.findViewById(R.id.terminals_pager);
        assertEquals("", ((TextView) card.findViewById(R.id.location_tv)).getText().toString());
    }

    @Test
    public void addWatchByItsCode() throws Exception {
        // Granted before the scan screen opens so it can start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Store.Account a = account();
        String imei = watch("Lily");
        Activity home = home(a);
        waitText(home, home.getString(R.string.add_watch)).performClick();
        Activity scan = open(nextTicking(home));
        ((TextView) scan.findViewById(R.id.code_et)).setText(imei);
        scan.findViewById(R.id.bind_btn).performClick();
        waitTicking(scan::isFinishing);
        waitText(home, "Lily");
        assertEquals(a.userid, server.store.watches.get(imei).owner);
    }

    @Test
    public void secondAccountAsksToFollowAndAdminPasses() throws Exception {
        Store.Account admin = account(), other = account();
        String imei = watch("Sam");
        addTerminal(admin, imei);
        server.store.watches.get(imei).isadduser = "0"; // the admin lets nobody else follow
        // With adding closed, a second account gets the CLOSED code. Once adding is reopened, it
        // gets WAIT_PASS and the admin's app is asked to decide.
        assertTrue(addTerminal(other, imei).contains("\"code\":" + HomeCommands.CLOSED));
        server.store.watches.get(imei).isadduser = "1";
        assertTrue(addTerminal(other, imei).contains("\"code\":" + HomeCommands.WAIT_PASS));
        Activity home = home(admin);
        View[] pass = new View[1];
        // Waits for the admin's approval dialog and its "pass" button.
        waitTicking(() -> ShadowDialog.getLatestDialog() != null
                && (pass[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.pass))) != null);
        pass[0].performClick();
        HomeCommands.Watch w = server.store.watches.get(imei);
        // The click is confirmed when the second account's binding in the store reads "1".
        waitTicking(() -> "1".equals(w.bindings.get(other.userid).isPass));
        assertTrue(send("{\"cmd\":\"userread\",\"userid\":\"" + other.userid + "\",\"userkey\":\"" + other.userkey
                + "\",\"terminalid\":\"" + w.terminalid + "\"}").contains("\"ispass\":true"));
    }

    @Test
    public void unknownCodeIsRefused() throws Exception {
        Activity home = home(account());
        waitText(home, home.getString(R.string.add_watch));
        // The code arrives as the "code" extra, as a scan would deliver it. Fifteen zeros match no
        // watch in the store, so the toast reports failure and the screen stays open.
        Activity scan = open(new Intent(home, Class.forName("com.obdevex.kids.ui.scan.ScanActivity_")).putExtra("code", "000000000000000"));
        waitTicking(() -> home.getString(R.string.scan_bind_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!scan.isFinishing());
    }

    @Test
    public void removedByTheAdminLosesTheWatch() throws Exception {
        Store.Account admin = account(), member = account();
        String imei = watch("Max");
        addTerminal(admin, imei);
        addTerminal(member, imei);
        HomeCommands.Watch w = server.store.watches.get(imei);
        // Marks the member as already approved in the store, so the member's home lists the watch.
        w.bindings.get(member.userid).isPass = "1";
        Activity home = home(member);
        waitText(home, "Max"); // the first push pull comes 3 s after the list
        // The admin kicks the member. The member's app then shows a dialog, and after "sure" home
        // falls back to the no-watch view.
        assertTrue(send("{\"cmd\":\"kickterminaluser\",\"userid\":\"" + admin.userid + "\",\"userkey\":\"" + admin.userkey
                + "\",\"terminalid\":\"" + w.terminalid + "\",\"careuserid\":\"" + member.userid + "\"}").contains("\"code\":0"));
        View[] ok = new View[1];
        waitTicking(() -> ShadowDialog.getLatestDialog() != null
                && (ok[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.sure))) != null);
        ok[0].performClick();
        waitText(home, home.getString(R.string.no_watch));
    }

    @Test
    public void inviteShowsTheWatchCode() throws Exception {
        Store.Account a = account();
        String imei = watch("Ann");
        addTerminal(a, imei);
        Activity home = home(a);
        waitText(home, "Ann");
        ((ViewGroup) home.findViewById(R.id.title)).getChildAt(1).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(menu.getContentView(), home.getString(R.string.invite)).performClick();
        Activity invite = open(nextTicking(home));
        // The invite screen shows the IMEI as the code, next to a drawn QR image.
        assertEquals(imei, ((TextView) invite.findViewById(R.id.code_tv)).getText().toString());
        assertNotNull(((ImageView) invite.findViewById(R.id.qr_iv)).getDrawable());
    }

    @Test
    public void assistantOfOneOfThreeWatchesListsItsNotices() throws Exception {
        Store.Account a = account();
        String tom = watch("Tom");
        // Tom is bound first of three.
        for (String imei : new String[]{tom, watch("Ann"), watch("Bob")}) addTerminal(a, imei);
        Activity home = home(a);
        waitText(home, "Bob");
        // Waits until the account holds a push connection, so the shop push below has somewhere to
        // go.
        waitTicking(() -> server.store.pushClients.containsKey(a.userid));
        TestServer.device("/device/shop?imei=" + tom + "&title=Sale&content=Straps"); // pushed: the app pulls it
        TestServer.device("/device/event?imei=" + tom + "&kind=sosmsg&lat=39.9&lng=116.4");
        String id = server.store.watches.get(tom).terminalid;
        // Two unread notices for Tom: the shop message and the SOS event.
        waitTicking(() -> DbManager.queryPipiNoticeUnReadMessageCount(id) == 2);
        View row = find(home.getWindow().getDecorView(), "Tom");
        while (row.findViewById(R.id.bt_assistant) == null) row = (View) row.getParent();
        row.findViewById(R.id.bt_assistant).performClick();
        Activity pipi = open(nextTicking(home));
        waitText(pipi, String.format(pipi.getString(R.string.push_sos_desc), "Tom"));
        waitText(pipi, "Sale");
        // Showing the notices marks them read, so the unread count drops from 2 to 0.
        assertEquals(0, DbManager.queryPipiNoticeUnReadMessageCount(id)); // shown, so read
    }

    @Test
    public void backTwiceExits() throws Exception {
        Activity home = home(account());
        // The first back press only shows the exit toast, and the second one finishes home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void profileTabShowsNameAccountAndVersion() throws Exception {
        Store.Account a = account();
        Activity home = home(a);
        // Tab 4 is the profile page: name, country code plus phone, and app version.
        tab(home, 4);
        waitText(home, "Mum");
        waitText(home, " 0086" + a.phone);
        waitText(home, "1.0.1");
    }
}
