/*
 * Drives the watch's profile, tools and voice reminders, and the account's settings tab, through
 * the real screens against the in-process vendor server. setUp creates an account and a watch,
 * binds them, and logs in at the launcher, keeping the intent it starts. The home screen is opened
 * lazily by find on first use. Tests switch tabs, click into screens and fill dialogs through
 * TestUi's dialog and positive helpers. Results are checked in the server's stores
 * (ContactsCommands lists, account info, watch fields) or by reopening a screen.
 */
package com.obdevex.kids.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.aigestudio.wheelpicker.widgets.WheelHeightPicker;
import com.aigestudio.wheelpicker.widgets.WheelWeightPicker;
import com.obdevex.kids.R;
import com.obdevex.kids.TestServer;
import com.obdevex.kids.TestUi;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.LoadTerminalList2;
import com.obdevex.kids.ui.home.fragment.SettingsFragmentV4;
import com.obdevex.kids.ui.my_notifyset.My_notify_setActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Observable;
import vendorserver.ContactsCommands;
import vendorserver.HomeCommands;
import vendorserver.Store;
import vendorserver.VendorServer;

import static com.obdevex.kids.TestUi.dialog;
import static com.obdevex.kids.TestUi.positive;
import static com.obdevex.kids.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch's profile, tools and voice reminders, and the account's notice settings, after logging in at the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    /**
     * Starts from the same base formula as ChatJobsTest's counter; each setUp takes the next
     * number as the login phone.
     */
    private static final AtomicLong PHONE = new AtomicLong(13900000000L + System.currentTimeMillis() % 1000000 * 100);
    VendorServer server;
    Store.Account me;
    HomeCommands.Watch watch;
    Intent started;
    Activity home;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        String phone = String.valueOf(PHONE.incrementAndGet());
        me = server.store.newAccount(phone);
        me.country = "86";
        me.password = "secret1";
        // Derived from the phone: phone 13912345601 gives "86" + "3912345601" + "1" =
        // 8639123456011, 13 digits.
        String imei = "86" + phone.substring(1) + "1";
        // The battery report creates the watch, which the next line reads from the store by IMEI.
        TestServer.device("/device/battery?imei=" + imei + "&battery=80&name=Kid");
        watch = server.store.watches.get(imei);
        watch.owner = me.userid;
        watch.bindings.put(me.userid, binding(me, "爸爸"));

        // Only the intent home would start is kept; the home activity is built on the first find
        // call.
        started = TestUi.next(TestUi.logIn(phone, "secret1").get());
    }

    /**
     * Each binding gets a fresh 16-character hex userterminalid.
     */
    static HomeCommands.Binding binding(Store.Account a, String relation) {
        HomeCommands.Binding b = new HomeCommands.Binding();
        b.userid = a.userid;
        b.userterminalid = Store.random(16, "0123456789abcdef");
        b.relation = relation;
        b.isPass = "1";
        return b;
    }

    /** The watch as the app loads it after login (the watch tab passes it on as "terminal"). */
    static Terminal terminal() {
        List<Terminal> list = Observable.create(new LoadTerminalList2()).blockingFirst();
        return list.get(0);
    }

    /** Taps a button on the home screen's watch tab and opens the screen it starts. */
    Activity open(int button) throws Exception {
        find(1, com.obdevex.kids.ui.home.fragment.WatchFragment.class, button).performClick();
        return next(home);
    }

    /** Selects a tab of the home screen and finds a view in the fragment it shows. */
    View find(int tab, Class<?> fragment, int id) throws Exception {
        if (home == null) home = TestUi.open(started);
        ((android.support.design.widget.TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        View[] b = {null};
        waitFor(() -> {
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments())
                if (fragment.isInstance(f) && f.getView() != null) b[0] = f.getView().findViewById(id);
            return b[0] != null && b[0].isShown();
        });
        return b[0];
    }

    static Activity next(Activity from) throws Exception {
        return TestUi.open(TestUi.next(from));
    }

    /**
     * Picker and input dialogs hold their widget as the first child of content_view.
     */
    static View content(Dialog d) {
        return ((ViewGroup) d.findViewById(R.id.content_view)).getChildAt(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editProfileIsSavedAndShownAfterReopening() throws Exception {
        Activity info = open(R.id.icon_sdv);
        info.findViewById(R.id.pi_name).performClick();
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.ed_name)).setText("Tom");
        positive(d);
        info.findViewById(R.id.pi_birthday).performClick();
        d = dialog();
        WheelDatePicker date = (WheelDatePicker) content(d);
        date.setSelectedYear(2015);
        date.setSelectedMonth(6);
        date.setSelectedDay(1);
        positive(d);
        info.findViewById(R.id.pi_height).performClick();
        d = dialog();
        ((WheelHeightPicker) content(d)).setSelectedHeight(120);
        positive(d);
        info.findViewById(R.id.pi_weight).performClick();
        d = dialog();
        ((WheelWeightPicker) content(d)).setSelectedWeight(25);
        positive(d);
        info.onBackPressed();
        waitFor(info::isFinishing);

        Activity again = open(R.id.icon_sdv);
        assertEquals("Tom", text(again, R.id.pi_name_default));
        assertEquals("2015-06-01", text(again, R.id.pi_birthday_default));
        assertEquals("120cm", text(again, R.id.pi_height_default));
        assertEquals("25kg", text(again, R.id.pi_weight_default));
    }

    @Test
    public void watchQrCodeShowsItsImei() throws Exception {
        Activity info = open(R.id.icon_sdv);
        info.findViewById(R.id.pi_qrcode).performClick();
        Dialog d = dialog();
        // The CID label shows the watch's IMEI; the QR image is produced later, so the test waits
        // for a bitmap drawable.
        assertEquals("CID:" + watch.imei, ((TextView) d.findViewById(R.id.pi_cid_text)).getText().toString());
        ImageView qr = d.findViewById(R.id.pi_qrcode_big);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void changeAvatarThroughPickAndCrop() throws Exception {
        Activity info = open(R.id.icon_sdv);
        info.findViewById(R.id.pi_image).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals("com.obdevex.kids.ui.pickphoto.PickPhotoActivity_", pick.getComponent().getClassName());
        File photo = new File(info.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(info).receiveResult(pick, 123, new Intent().putExtra("photo_path", photo.getAbsolutePath()));
        Intent crop = shadowOf(info).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(com.obdevex.kids.ui.cropimage.CropImageActivity_.class, crop).setup().get();
        cropper.findViewById(R.id.crop_ok).performClick();
        assertEquals(666, shadowOf(cropper).getResultCode());
        shadowOf(info).receiveResult(crop, 666, shadowOf(cropper).getResultIntent());
        waitFor(() -> watch.icon.startsWith("http://"));
        assertEquals(watch.icon, terminal().icon.toString());
    }

    @Test
    public void findWatchIsSentToTheWatch() throws Exception {
        Activity tool = open(R.id.tools_view);
        android.support.v7.widget.RecyclerView list = tool.findViewById(R.id.tool_recycler);
        list.getChildAt(0).performClick();
        // computeIfAbsent avoids a null list when nothing is recorded yet for this terminal; the
        // wait then polls this list.
        List<Map<String, Object>> ops = ContactsCommands.of(server).operations.computeIfAbsent(watch.terminalid, k -> new java.util.ArrayList<>());
        waitFor(() -> !ops.isEmpty());
        assertEquals("search", ops.get(0).get("operation"));
        assertEquals(me.userid, ops.get(0).get("userid"));
    }

    @Test
    public void addDoNotDisturbPeriod() throws Exception {
        Activity tool = open(R.id.tools_view);
        android.support.v7.widget.RecyclerView list = tool.findViewById(R.id.tool_recycler);
        list.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Dialog periods = dialog();
        positive(periods);
        waitFor(() -> ShadowDialog.getLatestDialog() != periods);
        Dialog add = dialog();
        ViewGroup pickers = (ViewGroup) content(add);
        ((com.aigestudio.wheelpicker.widgets.WheelTimePicker) pickers.getChildAt(0)).setSelectedHour(8);
        ((com.aigestudio.wheelpicker.widgets.WheelTimePicker) pickers.getChildAt(1)).setSelectedHour(12);
        positive(add);
        List<Map<String, Object>> saved = ContactsCommands.of(server).disturbs.computeIfAbsent(watch.terminalid, k -> new java.util.ArrayList<>());
        waitFor(() -> !saved.isEmpty());
        assertEquals("08:00", saved.get(0).get("begintime"));
        assertEquals("12:00", saved.get(0).get("endtime"));
        waitFor(() -> ShadowDialog.getLatestDialog() != add && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("08:00 - 12:00", ((CheckedTextView) ((ViewGroup) content(ShadowDialog.getLatestDialog())).getChildAt(0)).getText().toString());
    }

    @Test
    public void deleteOneVoiceReminder() throws Exception {
        TestServer.device("/device/voiceremind?imei=" + watch.imei + "&time=07:30&title=Breakfast");
        TestServer.device("/device/voiceremind?imei=" + watch.imei + "&time=20:00&title=Sleep");
        android.support.v7.widget.RecyclerView tools = open(R.id.tools_view).findViewById(R.id.tool_recycler);
        tools.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        tools.findViewHolderForAdapterPosition(6).itemView.performClick();
        Activity voice = next((Activity) tools.getContext());
        android.support.v7.widget.RecyclerView list = voice.findViewById(R.id.voice_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.voice_item_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        List<Map<String, Object>> left = ContactsCommands.of(server).voices.get(watch.terminalid);
        assertEquals(1, left.size());
        assertEquals("Sleep", left.get(0).get("title"));
    }

    @Test
    public void notificationSettingIsKept() throws Exception {
        find(4, SettingsFragmentV4.class, R.id.profile_set).performClick();
        Activity set = next(home);
        set.findViewById(R.id.notify_vibrate).performClick();
        assertEquals(1, new UserDefault(new AppDefault().getUserid()).getNotication());
        Activity again = Robolectric.buildActivity(My_notify_setActivity_.class).setup().get();
        assertTrue(((CheckedTextView) again.findViewById(R.id.notify_vibrate)).isChecked());
        assertFalse(((CheckedTextView) again.findViewById(R.id.notify_sound)).isChecked());
    }

    @Test
    public void ownNameIsSavedAndShownOnTheProfileTab() throws Exception {
        // Info set on the server before the tab loads must show up. Editing only the name must
        // keep the address and update the tab's label.
        me.info.put("name", "Mum");
        me.info.put("address", "Road 1");
        TextView shown = (TextView) find(4, SettingsFragmentV4.class, R.id.profile_me);
        waitFor(() -> shown.getText().toString().equals("Mum"));
        find(4, SettingsFragmentV4.class, R.id.profile_image).performClick();
        Activity info = next(home);
        info.findViewById(R.id.my_info_name).performClick();
        Dialog d = dialog();
        ((TextView) content(d)).setText("Anna");
        positive(d);
        info.onBackPressed();
        waitFor(info::isFinishing);
        assertEquals("Anna", me.info.get("name"));
        assertEquals("Road 1", me.info.get("address"));
        assertEquals("Anna", shown.getText().toString());
        find(4, SettingsFragmentV4.class, R.id.profile_image).performClick();
        assertEquals("Anna", text(next(home), R.id.my_info_name));
    }

    @Test
    public void clearMapCacheAfterConfirming() throws Exception {
        find(4, SettingsFragmentV4.class, R.id.clear_map_tv).performClick();
        positive(dialog());
        // The exact toast text is checked after the confirm dialog's positive button.
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOfficialAccountAndOfflineMapsShowTheirContent() throws Exception {
        // The version shown on the tab is reused to build the about screen's expected string.
        String version = ((TextView) find(4, SettingsFragmentV4.class, R.id.profile_version_text)).getText().toString();
        find(4, SettingsFragmentV4.class, R.id.profile_about_rl).performClick();
        assertTrue(shows(next(home), home.getString(R.string.about_version, version)));
        find(4, SettingsFragmentV4.class, R.id.profile_offical_account).performClick();
        assertTrue(shows(next(home), home.getString(R.string.offical_account_text)));
        find(4, SettingsFragmentV4.class, R.id.profile_offmaps).performClick();
        Activity maps = next(home);
        maps.findViewById(R.id.offmaps_download).performClick();
        assertEquals(com.amap.api.maps.offlinemap.OfflineMapActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * True if the window holds any view whose text contains s, ignoring case, as
     * FIND_VIEWS_WITH_TEXT matches.
     */
    static boolean shows(Activity a, String s) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void logOutLandsOnTheLauncher() throws Exception {
        find(4, SettingsFragmentV4.class, R.id.profile_quit).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.phoneLogin).performClick();
        assertEquals(TestUi.launcher().getComponent().getClassName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(new AppDefault().getUserid());
        assertTrue(home.isFinishing());
    }
}
