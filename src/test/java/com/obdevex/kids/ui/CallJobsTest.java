/*
 * Tests the call dialog on the home screen against a watch that the server replacement holds for a
 * fresh account. setUp creates the account and lets a battery report from the device side create
 * the watch. It then binds the watch to the account and sets its phone number. home logs in and
 * opens home, and callDialog taps the call button and waits for the dialog. The tests cover which
 * options the dialog shows, dialing, remote listening and its refusal when the watch is off, a
 * paid video call whose length is recorded, and the payment popup for an unpaid one. popup finds
 * that popup's window by reflection.
 */
package com.obdevex.kids.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.cyvabex.cloud.juscall.MtcCallDelegate;
import com.obdevex.kids.R;
import com.obdevex.kids.TestServer;
import com.obdevex.kids.TestUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import vendorserver.CallCommands;
import vendorserver.HomeCommands;
import vendorserver.Store;
import vendorserver.VendorServer;

import static com.obdevex.kids.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calling the watch from the home screen: phone call, remote listening, video call and its payment. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /**
     * Same scheme as the account tests but from 13700000000: (milliseconds mod 1000000) times 100
     * added, then one more per test.
     */
    private static final AtomicLong PHONE = new AtomicLong(13700000000L + System.currentTimeMillis() % 1000000 * 100);
    VendorServer server;
    HomeCommands.Watch watch;
    CallCommands calls;
    String phone;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // CallCommands.of gives the call state kept for this store: paid watches, listening
        // requests and recorded seconds.
        calls = CallCommands.of(server.store);
        phone = String.valueOf(PHONE.incrementAndGet());
        Store.Account me = server.store.newAccount(phone);
        me.country = "86";
        me.password = "secret1";
        // The IMEI is "86", the phone without its first digit, then "3": 13712345601 gives
        // 8637123456013.
        String imei = "86" + phone.substring(1) + "3";
        TestServer.device("/device/battery?imei=" + imei + "&battery=80&name=Kid");
        // The watch only exists after the battery report, so it is read from the store after the
        // request and then set up by hand.
        watch = server.store.watches.get(imei);
        watch.owner = me.userid;
        watch.bindings.put(me.userid, ContactsJobsTest.binding(me, "爸爸"));
        watch.mobiletype = "0";
        // The watch's number keeps the 00 international prefix, which the dial tests expect to
        // become +86.
        watch.mobile = "0013812345678";
    }

    /** Logs in at the launcher and opens the home screen it leads to. */
    Activity home() throws Exception {
        // TestUi.logIn logs in at the launcher; the intent it starts is opened, and the call
        // button must be shown before any test taps it.
        Activity home = TestUi.open(TestUi.next(TestUi.logIn(phone, "secret1").get()));
        waitFor(() -> home.findViewById(R.id.call_view) != null && home.findViewById(R.id.call_view).isShown());
        return home;
    }

    /** Taps the watch's call button and waits for the call dialog. */
    static Dialog callDialog(Activity home) throws Exception {
        home.findViewById(R.id.call_view).performClick();
        // The latest dialog is accepted only when it is showing and holds the phone-call button,
        // so another dialog that appears first is not taken.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_call) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void callDialogOffersPhoneAndListeningButNoVideoForAWatchWithoutVideo() throws Exception {
        Dialog d = callDialog(home());
        // The title is built from the name the battery report gave the watch. With strparm[46] not
        // set here, the video button is gone while listening stays.
        assertEquals("呼叫Kid", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_monitor).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.dialog_vedio).getVisibility());
    }

    @Test
    public void phoneCallDialsTheWatchWithItsAreaCode() throws Exception {
        Activity home = home();
        callDialog(home).findViewById(R.id.dialog_call).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The stored number 0013812345678 is dialed as tel:+8613812345678: its leading 00 is shown
        // as +.
        assertEquals("tel:+8613812345678", dial.getDataString());
    }

    @Test
    public void remoteListeningAsksTheWatchAndDialsOrSaysItIsOff() throws Exception {
        Activity home = home();
        callDialog(home).findViewById(R.id.dialog_monitor).performClick();
        // Listening first asks the server, so the dial intent appears only later. The watch's
        // terminal id must then be among the server's listening requests.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("tel:+8613812345678", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(calls.monitors.containsKey(watch.terminalid));

        // A location report with state off marks the watch as switched off; the next listening
        // request is refused with a toast and dials nothing.
        TestServer.device("/device/location?imei=" + watch.imei + "&lat=39.9&lng=116.4&state=off");
        callDialog(home).findViewById(R.id.dialog_monitor).performClick();
        waitFor(() -> "手表已关机，无法启动远程听音".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidVideoCallReachesTheCallSdkAndRecordsItsLength() throws Exception {
        // strparm[46] set to "1" shows the video button, and marking the terminal as paid lets the
        // call start. Camera and microphone permissions must be granted before home opens.
        watch.strparm[46] = "1";
        calls.paid.add(watch.terminalid);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity home = home();
        List<String> talking = new java.util.ArrayList<>();
        // The call SDK sends this local broadcast once the call is talking; the test waits for it
        // before letting time pass.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                talking.add(intent.getStringExtra("extra_info"));
            }
        }, new IntentFilter("MtcCallTalkingNotification"));
        callDialog(home).findViewById(R.id.dialog_vedio).performClick();
        waitFor(() -> !talking.isEmpty());
        // 42 virtual seconds on the main looper stand for the call's length. After the hang-up the
        // server must record exactly 42 under the video terminal id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        MtcCallDelegate.hangUp();
        waitFor(() -> Integer.valueOf(42).equals(calls.seconds.get(watch.videoterminalid)));
    }

    @Test
    public void unpaidVideoCallOffersTheProductAndPaymentStaysUnpaid() throws Exception {
        watch.strparm[46] = "1";
        // Trial seconds with no paid mark make the video button ask for activation instead of
        // calling.
        calls.seconds.put(watch.videoterminalid, CallCommands.TRIAL);
        Activity home = home();
        Dialog d = callDialog(home);
        d.findViewById(R.id.dialog_vedio).performClick();
        assertEquals("请激活", ((TextView) d.findViewById(R.id.dialog_thirdcard_text_up)).getText().toString());
        d.findViewById(R.id.dialog_thirdcard).performClick();
        // The product popup is found by its OK button; its price text is built from
        // CallCommands.PRICE.
        View pay = popup(R.id.ok_btn);
        assertEquals("￥" + CallCommands.PRICE + "元", ((TextView) pay.findViewById(R.id.price_tv)).getText().toString());
        pay.findViewById(R.id.ok_btn).performClick();
        // Confirming the payment ends with the payment-failure toast.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The newest window on screen that holds this view id (a popup). */
    @SuppressWarnings("unchecked")
    static View popup(int id) throws Exception {
        // WindowManagerGlobal's mViews list holds each window's root view in the order added.
        // Reading it by reflection reaches popups that have no activity or dialog to ask.
        Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = g.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> views = (List<View>) f.get(g);
        // Scanning from the end returns the newest window holding the id; if no window holds it,
        // an AssertionError fails the test.
        for (int i = views.size() - 1; i >= 0; i--) if (views.get(i).findViewById(id) != null) return views.get(i);
        throw new AssertionError("no window with that view");
    }
}
