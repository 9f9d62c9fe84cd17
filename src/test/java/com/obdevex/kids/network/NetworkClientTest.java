/*
 * Exercises the app's network client against the vendor server replacement, over both the socket
 * requests and the HTTP upload. Each test first registers a fresh account through the register
 * helper: it requests an SMS code, reads that code back from the server's device side, and
 * registers with it. The tests then check result codes for login and refusals, how the client
 * replaces a key the server no longer knows, and that an uploaded file reaches the server's store.
 * The last test drives the frame coder directly with a hand-made key, outside the client.
 */
package com.obdevex.kids.network;

import com.obdevex.kids.TestServer;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.logic.AuthService;
import com.obdevex.kids.network.codec.EiotCoder;
import com.obdevex.kids.network.codec.EiotKey;
import com.obdevex.kids.network.codec.KeyTimeoutException;
import com.obdevex.kids.network.request.FileUploadParams;
import com.obdevex.kids.network.request.GetValidCodeParams;
import com.obdevex.kids.network.request.LoginParams;
import com.obdevex.kids.network.request.RegisterParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FileUploadResult;
import com.obdevex.kids.network.response.LoginResult;
import com.obdevex.kids.utils.AppDefault;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import vendorserver.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    /**
     * Static, so numbers keep rising across every test in the run; "1" + incrementAndGet() gives
     * 11 digits, e.g. the first call yields "11380000001", and repeated registrations in one run
     * get distinct phones.
     */
    private static final AtomicInteger PHONE = new AtomicInteger(1380000000);
    private VendorServer server;
    private NetworkClient client;

    @Before
    public void setUp() {
        // The client comes from the application instance rather than being built here, so the
        // tests use the same client the app uses.
        server = TestServer.start();
        client = MyApplication.getInstance().getNetworkClient();
    }

    /**
     * The code must be requested before the device endpoint is read, since the SMS code is only
     * read back after the request has returned 0. A nonzero code at either step fails the calling
     * test here rather than later.
     */
    private String register(String password) throws Exception {
        String phone = "1" + PHONE.incrementAndGet();
        assertEquals(0, client.socketBlockingRequest(BasicResult.class, new GetValidCodeParams(phone, "86")).code);
        String sms = TestServer.device("/device/sms?phone=" + phone);
        assertEquals(0, client.socketBlockingRequest(BasicResult.class, new RegisterParams(phone, password, sms, "86")).code);
        return phone;
    }

    @Test
    public void registerWithSmsCodeThenLogin() throws Exception {
        String phone = register("pw1");
        // eiotAuth emits a boolean; blockingFirst waits for it. The test then checks that the
        // login left its effects on the application flag and in AppDefault, and that the stored
        // userkey (32 characters) matches the server's record for that userid.
        assertTrue(new AuthService().eiotAuth(phone, "pw1", "86", false).blockingFirst());
        assertTrue(MyApplication.getInstance().isLogin);
        AppDefault app = new AppDefault();
        assertEquals(32, app.getUserkey().length());
        assertEquals(phone, server.store.byId.get(app.getUserid()).phone);
        assertEquals(app.getUserkey(), server.store.byId.get(app.getUserid()).userkey);
    }

    @Test
    public void takenPhoneAndWrongCodeAreRefused() throws Exception {
        String phone = register("pw");
        // A second code request for an already registered phone returns 2.
        assertEquals(2, client.socketBlockingRequest(BasicResult.class, new GetValidCodeParams(phone, "86")).code);
        String other = "1" + PHONE.incrementAndGet();
        // The code request for the new number is sent but its result is not checked; only the
        // registration with the code "x" is asserted, which must return 6.
        client.socketBlockingRequest(BasicResult.class, new GetValidCodeParams(other, "86"));
        assertEquals(6, client.socketBlockingRequest(BasicResult.class, new RegisterParams(other, "pw", "x", "86")).code);
    }

    @Test
    public void failedLogin() throws Exception {
        String phone = register("right");
        // A wrong password gives 3, while a phone that was never registered gives 7.
        assertEquals(3, client.socketBlockingRequest(LoginResult.class, new LoginParams(phone, "wrong", "86")).code);
        assertEquals(7, client.socketBlockingRequest(LoginResult.class, new LoginParams("19999999999", "x", "86")).code);
    }

    @Test
    public void expiredKeyIsReplacedOnce() throws Exception {
        register("pw");
        // The first registration leaves the client's key cached as eiot.key in the cache
        // directory.
        File cached = new File(MyApplication.getInstance().getCacheDir(), "eiot.key");
        assertTrue(cached.exists());
        // Emptying the server's key table makes the cached key unknown to it, so the next
        // registration must go through the client's key replacement and still return 0.
        server.store.keys.clear();
        String phone = register("pw");
        // Exactly one key on the server afterwards shows the key was replaced once, not once per
        // retry.
        assertEquals(1, server.store.keys.size());
        String appid = server.store.keys.keySet().iterator().next();
        // The cached appid array holds 4 leading bytes before the appid text, so the text is read
        // from offset 4 for the length of the server's appid.
        assertEquals(appid, new String(EiotKey.deSerializeFromFile(cached).getAppid(), 4, appid.length(), StandardCharsets.UTF_8));
        assertEquals(0, client.socketBlockingRequest(LoginResult.class, new LoginParams(phone, "pw", "86")).code);
    }

    @Test
    public void httpUploadServesTheFile() throws Exception {
        String phone = register("pw");
        LoginResult login = client.socketBlockingRequest(LoginResult.class, new LoginParams(phone, "pw", "86"));
        // The login result's userid and userkey are written into AppDefault by hand before the
        // upload.
        new AppDefault().setUserid(login.result.userid);
        new AppDefault().setUserkey(login.result.userkey);
        File f = File.createTempFile("upload", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        FileUploadResult r = client.http(new FileUploadParams("jpg", "2", "1", ""), f, false, FileUploadResult.class);
        assertEquals(0, r.code);
        // The file id is the last path segment of syspathurl; for a URL ending in "/abc" the id is
        // "abc", and the server's store must hold exactly the three bytes sent under it.
        String id = r.result.syspathurl.substring(r.result.syspathurl.lastIndexOf('/') + 1);
        assertArrayEquals(new byte[]{1, 2, 3}, server.store.files.get(id));
    }

    @Test
    public void coderFramesAndKeyTimeout() throws Exception {
        // The key expires an hour ahead, so the later timeout comes from the empty reply and not
        // from the clock.
        File file = File.createTempFile("key", ".bin");
        EiotKey key = new EiotKey().setAppid("abc").setSecretKey("abcdefgh".getBytes()).setExpires(System.currentTimeMillis() + 3600_000L).setFilePath(file.getPath());
        EiotCoder coder = new EiotCoder(key);
        byte[] out = coder.encode("hello".getBytes(), false);
        // An encoded frame starts with the ASCII prefix "SECRET", and the appid text sits from
        // byte 10 on.
        assertEquals("SECRET", new String(out, 0, 6, StandardCharsets.US_ASCII));
        assertEquals("abc", new String(out, 10, 3, StandardCharsets.US_ASCII));
        Cipher ecb = Cipher.getInstance("DES/ECB/PKCS5Padding");
        ecb.init(Cipher.ENCRYPT_MODE, key.getSecretKey());
        // A reply is built the way the coder reads one: the prefix followed by Base64 of a
        // DES/ECB/PKCS5 encryption under the key's secret.
        byte[] reply = ("SECRET" + Base64.encodeToString(ecb.doFinal("hi".getBytes()), Base64.DEFAULT)).getBytes();
        assertArrayEquals("hi".getBytes(), coder.decode(reply, true));
        // Input without the prefix comes back unchanged.
        assertArrayEquals("plain-text".getBytes(), coder.decode("plain-text".getBytes(), true));
        try {
            // An empty reply must throw KeyTimeoutException; the key then reports a timeout and
            // its file on disk has been deleted.
            coder.decode(new byte[0], true);
            fail();
        } catch (KeyTimeoutException expected) {
            assertTrue(key.isTimeout());
            assertFalse(file.exists());
        }
    }
}
