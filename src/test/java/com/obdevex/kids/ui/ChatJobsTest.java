/*
 * Runs the app's chat, praise, notice and shop flows end to end under Robolectric against an
 * in-process vendor server. Each test logs in a fresh account from the launcher, reaches the home
 * screen, and drives real screens by clicks and touch events. It then checks what the server
 * received (the watch's inbox, pushed files) and what the app stored (greenDAO sessions,
 * notifications, toasts). Setup binds two guardians to a new watch, so group chat has a second
 * sender. Shadows stand in for the microphone and the SDK 35 image decoder, and the custom
 * application switches Fresco to heap buffers.
 */
package com.obdevex.kids.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.obdevex.kids.R;
import com.obdevex.kids.TestServer;
import com.obdevex.kids.TestUi;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.components.TestMyApplication;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.ui.msgdetail.MessageDetailActivity_;
import com.obdevex.kids.view.chat.ImageMessageView;
import com.obdevex.kids.view.chat.MessageView;
import com.obdevex.kids.view.chat.VoiceMessageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import vendorserver.HomeCommands;
import vendorserver.Store;
import vendorserver.VendorServer;

import static com.obdevex.kids.TestUi.next;
import static com.obdevex.kids.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat, push and notice jobs: logged in from the launcher, against the vendor server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChatJobsTest.App.class, shadows = {ChatJobsTest.Recorder.class, ChatJobsTest.Decoder.class})
public class ChatJobsTest {

    // Application used by every test here. It rebuilds Fresco's pipeline after the base
    // application starts.
    public static class App extends TestMyApplication {
        @Override
        public void onCreate() {
            // Runs first, so the shutDown and initialize below replace whatever pipeline the base
            // onCreate left in place rather than being overwritten by it.
            super.onCreate();
            // The host has no native memory for Fresco's encoded images: heap buffers instead.
            Fresco.shutDown();
            // Its decoder also wants a bitmap to reuse, which the host's BitmapFactory ignores: plain decoding.
            Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(BitmapFactory.decodeStream(
                            image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality, image.getRotationAngle())).build());
        }
    }

    /** The host's image decoder lacks SDK 35's file form (with the file's length): it reads the file as a stream. */
    @Implements(ImageDecoder.class)
    public static class Decoder extends ShadowImageDecoder {
        /**
         * The length argument is dropped. The descriptor is wrapped in a stream, and the 4096-byte
         * array is the scratch buffer that the stream form of nCreate takes.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) throws IOException {
            return nCreate(new java.io.FileInputStream(fd), new byte[4096], animated, src);
        }
    }

    /** The microphone: an AMR file made for the run is what it recorded. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Built once and shared: the recorder writes these bytes, the test posts them as the
         * watch's voice, and an assertion compares the stored voice file's length with AMR.length.
         */
        static final byte[] AMR = amr();

        /**
         * The parent stop runs first, then the bytes go to whatever path the app gave
         * setOutputFile. A write failure becomes an IllegalStateException thrown from stop, so the
         * test fails at the recording step instead of later.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (OutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(AMR);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The 6-byte "#!AMR\n" header, then fifty 13-byte blocks whose first byte is 0x04 and the
         * rest zero: 6 + 50 * 13 = 656 bytes in all.
         */
        static byte[] amr() {
            byte[] b = new byte[6 + 50 * 13];
            System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
            for (int i = 6; i < b.length; i += 13) b[i] = 0x04;
            return b;
        }
    }

    // One counter feeds both phone numbers and IMEIs, so every account and watch in a run gets a
    // distinct id. Example: a clock ending in 123456 ms gives a base of 13900000000 + 12345600 =
    // 13912345600, and the first id is 13912345601.
    private static final AtomicLong IDS = new AtomicLong(13900000000L + System.currentTimeMillis() % 1000000 * 100);
    // A 40x30 PNG. The full-screen check later expects an intrinsic width of 40, and the stored
    // picture's length must equal PNG.length.
    private static final byte[] PNG = png();

    private static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
    // Per-test state, rebuilt in setUp. The terminal is a local mirror of the watch, used only for
    // its id, IMEI and name in queries and expected texts.
    private VendorServer server;
    private Store.Account me, mom;
    private HomeCommands.Watch watch;
    private Terminal terminal;
    private ActivityController<? extends Activity> loginController, homeController;
    // Filled by the create listener set in setUp with each MediaPlayer's shadow, so a test can
    // find the one given the voice file.
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    // The order matters. Accounts and the watch must exist on the server, with their bindings,
    // before login, because the home screen loads the watch and its group as it starts.
    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Past the push pulls' 55 s spacing, kept in static state from the last test.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofHours(1));
        me = account("Dad");
        // Taken from the same counter as the phone numbers, so it never equals an account id in
        // the same run.
        String imei = String.valueOf(IDS.incrementAndGet());
        // The device's location report is what puts the watch into server.store.watches, which the
        // next line reads back by this IMEI.
        TestServer.device("/device/location?imei=" + imei + "&lat=30.2&lng=120.1&name=Tom");
        watch = server.store.watches.get(imei);
        bind(me, "Dad");
        // Mom, a second guardian, is in the watch's group when the home screen loads it.
        mom = account("Mom");
        bind(mom, "Mom");
        // The owner is set after both bindings; Dad is the owner and Mom only a bound guardian.
        watch.owner = me.userid;
        terminal = new Terminal();
        terminal.terminalid = watch.terminalid;
        terminal.imei = imei;
        terminal.name = watch.name;
        terminal.groupInfos = new ArrayList<>();
        terminal.guardians = new ArrayList<>();
        // Only Dad's group entry goes into the local mirror; Mom appears through the server's
        // group data when home loads it.
        terminal.groupInfos.add(info(me, "Dad"));
        // Registered before any screen opens, so players created by later clicks are all captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Logs in with the password account() sets, then asserts the launcher's next intent
        // targets the home screen before building it.
        loginController = TestUi.logIn(me.phone, "pw");
        Intent home = next(loginController.get());
        assertTrue(home.getComponent().getClassName().endsWith("HomeActivity_"));
        homeController = TestUi.build(home);
        // The home screen starts the push client: its client id reaches the server.
        waitFor(() -> server.store.pushClients.containsKey(me.userid));
    }

    // Home is paused and stopped before the controllers are destroyed, so its push listeners are
    // released first.
    @After
    public void tearDown() {
        leaveHome();
        homeController.destroy();
        loginController.destroy();
    }

    // Guards against a second pause/stop when a test already called leaveHome before tearDown.
    private boolean left;

    /** Home stops and so lets go of its push listeners. */
    private void leaveHome() {
        if (!left) homeController.pause().stop();
        left = true;
    }

    /** Taps the single or group chat row on the home screen's chat tab and opens the screen it starts. */
    private Activity chat(int row) throws Exception {
        Activity home = homeController.get();
        waitFor(() -> home.findViewById(row) != null && home.findViewById(row).isShown());
        home.findViewById(row).performClick();
        return TestUi.open(next(home));
    }

    // The phone number comes from IDS. Country "86" and password "pw" match what TestUi.logIn is
    // called with in setUp.
    private Store.Account account(String name) {
        Store.Account a = server.store.newAccount(String.valueOf(IDS.incrementAndGet()));
        a.country = "86";
        a.password = "pw";
        a.nickname = name;
        return a;
    }

    // isPass "1" is the value the flows here need for a working binding.
    // failedUploadIsSentAgainByTheRetryButton removes and re-adds this entry to make the upload
    // fail and then succeed.
    private void bind(Store.Account a, String relation) {
        HomeCommands.Binding b = new HomeCommands.Binding();
        b.userid = a.userid;
        b.userterminalid = "u" + a.userid;
        b.relation = relation;
        b.isPass = "1";
        watch.bindings.put(a.userid, b);
    }

    private static QueryGroupInfoResult.Data info(Store.Account a, String relation) {
        QueryGroupInfoResult.Data d = new QueryGroupInfoResult.Data();
        d.openuserid = a.userid;
        d.relation = relation;
        return d;
    }

    // Gson parses the untyped JSON into maps whose numbers come back as Double, which is why
    // inboxHas compares against a Double.
    private List<Map<String, Object>> inbox() throws Exception {
        String json = TestServer.device("/device/inbox?imei=" + terminal.imei);
        return server.gson.fromJson(json, List.class);
    }

    // True if any inbox entry has this type and fileType. The tests wait for fileType 1 after
    // holding to talk, 2 after picking a picture and 3 after sending text.
    private boolean inboxHas(String type, double fileType) throws Exception {
        for (Map<String, Object> m : inbox()) if (type.equals(m.get("type")) && Double.valueOf(fileType).equals(m.get("fileType"))) return true;
        return false;
    }

    // Lets waitFor lambdas call code that throws checked exceptions; any exception is rethrown
    // unchecked and ends the wait as a failure.
    private static boolean check(Callable c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Local functional interface with a primitive boolean result that may throw, used only by
    // check.
    interface Callable {
        boolean call() throws Exception;
    }

    // Down time and event time are the same uptime instant, with meta state 0. Each call builds a
    // single event, so a press is a DOWN call followed later by an UP.
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Holds the talk button for two seconds and lets go. */
    private void holdToTalk(Activity chat) throws Exception {
        View speak = chat.findViewById(R.id.speak_btn);
        TextView tip = chat.findViewById(R.id.record_tip_tv);
        touch(speak, MotionEvent.ACTION_DOWN, 1, 1);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(speak, MotionEvent.ACTION_UP, 1, 1);
    }

    // The picker result is delivered directly. The content URI is registered with the PNG bytes
    // after the click but before the result, so the app's read of that URI gets them.
    private void pickPicture(Activity chat) {
        chat.findViewById(R.id.picture_iv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static RecyclerView rows(Activity chat) {
        return chat.findViewById(R.id.recycler_view);
    }

    /** The view (id) of the row whose sender is shown as name, once the list is laid out. */
    private static <T extends View> T bubble(Activity chat, String name, int id) throws InterruptedException {
        RecyclerView rv = rows(chat);
        Object[] found = new Object[1];
        waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 10000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                View v = row.findViewById(id);
                TextView n = row.findViewById(R.id.name_tv);
                if (v != null && v.getWidth() > 0 && n != null && name.equals(n.getText().toString())) found[0] = v;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    @Test
    public void singleChatVoiceAndPictureBothWays() throws Exception {
        Activity chat = chat(R.id.single_chat_rl);
        holdToTalk(chat);
        waitFor(() -> check(() -> inboxHas("single", 1)));
        pickPicture(chat);
        waitFor(() -> check(() -> inboxHas("single", 2)));
        assertEquals(2, rows(chat).getAdapter().getItemCount());

        TestServer.devicePost("/device/voice?imei=" + terminal.imei, Recorder.AMR);
        TestServer.devicePost("/device/image?imei=" + terminal.imei, PNG);
        waitFor(() -> rows(chat).getAdapter().getItemCount() == 4 && watchRows(2).size() == 2);
        // Rows of type 0 are treated as the voice and type 1 as the picture; the file-length
        // checks below tie each to its bytes.
        ChatMessage voice = watchRows(2).stream().filter(m -> m.getType() == 0).findFirst().get();
        ChatMessage picture = watchRows(2).stream().filter(m -> m.getType() == 1).findFirst().get();
        assertEquals(Recorder.AMR.length, new java.io.File(voice.getContent()).length());
        assertEquals(PNG.length, new java.io.File(picture.getContent()).length());
        // The media player shadow needs info for a data source before it can play it: duration
        // 1000 ms, preparation delay 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getContent()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VoiceMessageView voiceView = bubble(chat, terminal.name, R.id.voice_view);
        // Touches go to the centre of the bubble's visible rect, the area the view reacts to.
        android.graphics.Rect r = voiceView.getVisiableRect();
        touch(voiceView, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(voiceView, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
        // Passes if any created player was given the stored voice file as its data source.
        assertTrue(players.stream().anyMatch(p -> p.getDataSource() != null && p.getDataSource().equals(DataSource.toDataSource(voice.getContent()))));
        ImageMessageView imageView = bubble(chat, terminal.name, R.id.image_view);
        r = imageView.getVisiableRect();
        touch(imageView, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(imageView, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
        // The full-screen view is the first child of the latest dialog's content frame. A width of
        // 40 shows it decoded the 40x30 PNG.
        ImageView full = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(full.isShown() && full.getDrawable().getIntrinsicWidth() == 40);
    }

    // Messages sent by the watch with the given status, read directly from the session's chat
    // table.
    private List<ChatMessage> watchRows(int status) {
        List<ChatMessage> l = new ArrayList<>();
        for (ChatMessage m : MyApplication.getInstance().getDefaultSession().getChatMessageDao().loadAll())
            if (m.getFrom().equals(terminal.terminalid) && m.getStatus() == status) l.add(m);
        return l;
    }

    @Test
    public void aPictureIsAddedToTheGrowupDiary() throws Exception {
        Activity chat = chat(R.id.single_chat_rl);
        pickPicture(chat);
        waitFor(() -> check(() -> inboxHas("single", 2)));
        ImageMessageView picture = bubble(chat, "Dad", R.id.image_view);
        android.graphics.Rect r = picture.getVisiableRect();
        touch(picture, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_tv).performClick();
        Activity publish = TestUi.open(next(chat));
        ((EditText) publish.findViewById(R.id.publish_content_et)).setText("First day at school");
        publish.findViewById(R.id.publish_btn).performClick();
        waitFor(publish::isFinishing);
        assertEquals(publish.getString(R.string.publish_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void praiseAddsAStarUntilFull() throws Exception {
        Activity chat = chat(R.id.single_chat_rl);
        View praise = ((ViewGroup) chat.findViewById(R.id.title)).getChildAt(2);
        for (int i = 0; i < 6; i++) {
            ShadowToast.reset();
            praise.performClick();
            String want = chat.getString(i < 5 ? R.string.add_praise : R.string.aizhishi_full_star);
            waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void groupChatTextEmojiVoiceAnotherGuardianAndDelete() throws Exception {
        Activity chat = chat(R.id.group_chat_rl);
        EditText input = chat.findViewById(R.id.input_et);
        input.setText("hi ");
        input.setSelection(3);
        chat.findViewById(R.id.emoji_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = chat.findViewById(R.id.emoji_vp);
        GridView grid = pager.getChildAt(0).findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        String text = "hi " + com.obdevex.kids.entities.EmojiData.DATA[0].getEmoji();
        assertEquals(text, input.getText().toString());
        chat.findViewById(R.id.send_btn).performClick();
        waitFor(() -> check(() -> inboxHas("group", 3)));
        String url = (String) inbox().get(0).get("url");
        assertEquals(text, TestServer.device(url.substring(url.indexOf("/files/"))));
        holdToTalk(chat);
        waitFor(() -> check(() -> inboxHas("group", 1)));

        // Mom's text arrives through the server as a group message. Rows are then Dad's text,
        // Dad's voice and Mom's text, so the count is 3.
        TestServer.devicePost("/device/group?imei=" + terminal.imei + "&from=" + mom.userid + "&type=text", "Dinner at six".getBytes("UTF-8"));
        GroupChatMessage[] fromMom = new GroupChatMessage[1];
        waitFor(() -> {
            for (GroupChatMessage m : MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao().loadAll())
                if (mom.userid.equals(m.getSender()) && m.getStatus() == 2) fromMom[0] = m;
            return fromMom[0] != null && rows(chat).getAdapter().getItemCount() == 3;
        });
        assertEquals("Dinner at six", fromMom[0].getContent());

        // A long press on Mom's bubble and the popup's delete remove it from both the adapter and
        // the table, leaving 2 of each.
        View bubble = bubble(chat, "Mom", R.id.text_view);
        touch(bubble, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_tv).performClick();
        assertEquals(2, rows(chat).getAdapter().getItemCount());
        assertEquals(2, MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao().loadAll().size());
    }

    @Test
    public void sosAndLowBatteryReachTheAppAsNotices() throws Exception {
        leaveHome(); // notices are posted while the app is not on screen
        TestServer.device("/device/event?imei=" + terminal.imei + "&kind=sosmsg&lat=30.25&lng=120.15");
        TestServer.device("/device/event?imei=" + terminal.imei + "&kind=islowbat");
        waitFor(() -> DbManager.queryPipiNoticeUnReadMessageCount(terminal.terminalid) == 2);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MessageView row = new MessageView(list);
        row.setData(MyApplication.getInstance().getDefaultSession().getSosMsgDao().loadAll().get(0), terminal);
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        Activity d = Robolectric.buildActivity(MessageDetailActivity_.class, detail).setup().get();
        assertEquals(String.format(d.getString(R.string.push_sos_desc), terminal.name), ((TextView) d.findViewById(R.id.text_tv)).getText().toString());
    }

    @Test
    public void shopMessageAppears() throws Exception {
        leaveHome(); // notices are posted while the app is not on screen
        // Advances the clock a minute so a new shop pull is not held back by the one the home
        // screen made on start.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // past the shop pull home made on start
        TestServer.device("/device/shop?imei=" + terminal.imei + "&title=Sale&content=Straps%20half%20price");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "Sale".equals(shadowOf(n).getContentTitle())));
        // Exactly one shop row is stored, so the pushed message was saved once.
        assertEquals(1, MyApplication.getInstance().getDefaultSession().getTaobaoMessageDao().loadAll().size());
    }

    @Test
    public void failedUploadIsSentAgainByTheRetryButton() throws Exception {
        Activity chat = chat(R.id.single_chat_rl);
        watch.bindings.remove(me.userid);
        pickPicture(chat);
        ChatMessage[] sent = new ChatMessage[1];
        waitFor(() -> (sent[0] = MyApplication.getInstance().getDefaultSession().getChatMessageDao().loadAll().get(0)).getStatus() == 1);
        bind(me, "Dad");
        View retry = bubble(chat, "Dad", R.id.retry_tv);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        waitFor(() -> check(() -> inboxHas("single", 2)));
        waitFor(() -> MyApplication.getInstance().getDefaultSession().getChatMessageDao().loadAll().get(0).getStatus() == 2);
    }

    @Test
    public void aReusedNoticeRowDropsThePreviousClick() throws Exception {
        TestServer.device("/device/event?imei=" + terminal.imei + "&kind=sosmsg&lat=30.25&lng=120.15");
        TestServer.device("/device/event?imei=" + terminal.imei + "&kind=islowbat");
        waitFor(() -> DbManager.queryPipiNoticeUnReadMessageCount(terminal.terminalid) == 2);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MessageView row = new MessageView(list);
        row.setData(MyApplication.getInstance().getDefaultSession().getSosMsgDao().loadAll().get(0), terminal);
        row.setData(MyApplication.getInstance().getDefaultSession().getIsLowbatDao().loadAll().get(0), terminal);
        row.performClick();
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
