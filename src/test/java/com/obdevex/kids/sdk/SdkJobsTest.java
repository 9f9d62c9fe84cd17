/*
 * Runs three SDK pieces against the vendor server replacement: the news push service, the open ad
 * screen and the file downloader. Each test gets its server and application from field
 * initialisers, so both exist before the test body runs. The push test logs a user in, picks the
 * push service the login started and builds it. It then posts texts on the server's device side
 * and reads what the service broadcasts back. The ad test follows a click from the ad screen to
 * the web page and its reports, and the download test checks a resumed transfer and a missing
 * file.
 */
package com.obdevex.kids.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import com.aliyun.da.render.activity.OpenAdActivity;
import com.aliyun.da.render.activity.WebViewActivity;
import com.aliyun.da.render.download.DownloadManager;
import com.aliyun.download.fetch.FileDownloader;
import com.jaltalor.sdk.push.TianjiPushService;
import com.obdevex.kids.TestServer;
import com.obdevex.kids.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vendorserver.AdCommands;
import vendorserver.Store;
import vendorserver.VendorServer;

import static com.obdevex.kids.TestUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK pieces against the server replacement: news push client, open ad, file download. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private final VendorServer server = TestServer.start();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects the "pushNews" text of each broadcast with the push action that was addressed to
     * this package, in the order sent; it iterates over a copy of the recorded broadcasts.
     */
    private List<String> pushes() {
        List<String> texts = new ArrayList<>();
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents()))
            if ("com.jaltalor.sdk.push.intent.pushreceiver".equals(i.getAction()) && app.getPackageName().equals(i.getPackage()))
                texts.add(i.getStringExtra("pushNews"));
        return texts;
    }

    /** SystemClock.sleep as Android does it off the main thread: the thread waits (the paused clock would only jump on). */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class SleepingClock extends ShadowPausedSystemClock {
        /**
         * Without this shadow the paused clock would only jump forward, and the service's loop
         * would spin. The thread blocks for real instead.
         */
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller of sleep can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    @Config(shadows = SleepingClock.class) // the service's keep-alive loop sleeps 3 s a turn
    public void pushedTextReachesTheAppOnce() throws Exception {
        // The phone is 13600000000 plus the clock's last eight digits, e.g. a time ending in
        // 12345678 gives 13612345678. The account is put straight into the server store, so no
        // registration is needed.
        Store.Account me = server.store.newAccount(String.valueOf(13600000000L + System.currentTimeMillis() % 100000000));
        me.country = "86";
        me.password = "secret1";
        TestUi.logIn(me.phone, "secret1"); // the login starts the news push client for this user
        Intent[] start = new Intent[1];
        // getNextStartedService takes each started service off the queue, so the matching intent
        // is kept in a one-element array that the lambda can write to; other services are skipped.
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && TianjiPushService.class.getName().equals(next.getComponent().getClassName())) start[0] = next;
            return start[0] != null;
        });
        // The service is built from the intent the app itself sent, so it runs with the extras the
        // login gave it.
        ServiceController<TianjiPushService> service = Robolectric.buildService(TianjiPushService.class, start[0]).create().startCommand(0, 1);
        try {
            String push = "/device/jaltalor/push?suid=" + me.userid;
            // The first post returns the session id that the repeat below sends back.
            String session = TestServer.devicePost(push, "Story time".getBytes("UTF-8"));
            waitFor(() -> pushes().size() == 1);
            // The same text sent again with its session must not be broadcast a second time; only
            // "Bed time" may follow, so the list ends with exactly two texts.
            TestServer.devicePost(push + "&session=" + session, "Story time".getBytes("UTF-8"));
            TestServer.devicePost(push, "Bed time".getBytes("UTF-8"));
            waitFor(() -> pushes().size() == 2);
            assertEquals("[Story time, Bed time]", pushes().toString());
        } finally {
            // Destroying the service in finally stops its keep-alive loop even when an assertion
            // fails.
            service.destroy();
        }
    }

    @Test
    public void openAdShowsAndForwardsItsClick() throws Exception {
        // View ids are looked up by name in the app's resources, because the ad screen's views are
        // not in the app's R class.
        OpenAdActivity ad = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        View skip = ad.findViewById(app.getResources().getIdentifier("skip", "id", app.getPackageName()));
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        // The display report must come in before the click, and from the display monitors.
        waitFor(() -> AdCommands.reports.contains("open1 pv ad_display")); // shown: its display monitors report it, not its click monitors
        ad.findViewById(app.getResources().getIdentifier("ad", "id", app.getPackageName())).performClick();
        // The click must start WebViewActivity with the ad's page URL, send a click report and
        // finish the ad screen.
        Intent next = shadowOf(ad).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url("/ad/page?ad=open1"), next.getStringExtra("url"));
        waitFor(() -> AdCommands.reports.contains("open1 event ad_click"));
        assertTrue(ad.isFinishing());
        // Building the web screen from that intent checks that the URL in the extra is what its
        // WebView loads.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        android.webkit.WebView web = page.findViewById(app.getResources().getIdentifier("webview", "id", app.getPackageName()));
        assertEquals(server.url("/ad/page?ad=open1"), shadowOf(web).getLastLoadedUrl());
    }

    /**
     * The downloader under test, with its callbacks reduced to recording a result. result starts
     * at -2 so that a report that never came stays visible. The latch opens on the first onFailure
     * (error code) or onFetchProgress (percent) call, and later calls still overwrite result.
     */
    static class Task extends FileDownloader {
        final CountDownLatch done = new CountDownLatch(1);
        int result = -2;
        public void prepare() { }
        public void onFailure(int errorCode, String err) { result = errorCode; done.countDown(); }
        protected void onProgressUpdate(String speed, int percent, long current, long total) { }
        protected void onFetchProgress(int percent, long current, long total) { result = percent; done.countDown(); }
        public void onPause() { }
        public void onStop() { }
    }

    /**
     * Downloads name from the server's apk path into the cache directory with the expected MD5,
     * and waits up to 20 seconds for the first report; a timeout fails the test.
     */
    private Task download(String name, String md5) throws Exception {
        Task task = new Task();
        task.downloadMode = 1;
        task.initDownloadInfo(server.url("/ad/apk/" + name), app.getCacheDir().getPath(), name, 0, 0, md5, 0, null);
        task.setCallback(new DownloadManager());
        task.start();
        assertTrue(task.done.await(20, TimeUnit.SECONDS));
        return task;
    }

    @Test
    public void downloadCompletesAndMissingFileFails() throws Exception {
        // Fake file system stats for the data and external directories, so the downloader finds
        // free space on both.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        byte[] bytes = new byte[300000];
        // A fixed seed of 7 makes the 300000 bytes the same on every run.
        new Random(7).nextBytes(bytes);
        TestServer.devicePost("/device/ad/apk?name=game.apk", bytes);
        // %032x keeps leading zeros, so the hex MD5 is always 32 characters.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        // A .tmp file holding the first 100000 bytes makes the downloader resume. A result of 100
        // and a final file equal to all 300000 bytes show that the rest was fetched and joined
        // onto it.
        Files.write(new File(app.getCacheDir(), "game.apk.tmp").toPath(), java.util.Arrays.copyOf(bytes, 100000)); // resumed from here
        assertEquals(100, download("game.apk", md5).result);
        assertArrayEquals(bytes, Files.readAllBytes(new File(app.getCacheDir(), "game.apk").toPath()));
        // A name the server never received gives a failure with code 404.
        assertEquals(404, download("missing.apk", md5).result);
    }
}
