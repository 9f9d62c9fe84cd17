package com.obdevex.kids;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import vendorserver.VendorServer;

import static org.junit.Assert.assertEquals;

/**
 * The vendor server replacement for tests: started once per class loader on -Dkids.test.host (default 127.0.0.1), and
 * kids.host points the app at it. A server left by another Robolectric sandbox is stopped first.
 */
public final class TestServer {

    private static VendorServer server;

    public static synchronized VendorServer start() {
        if (server == null) {
            String host = System.getProperty("kids.test.host", "127.0.0.1");
            System.setProperty("kids.host", host);
            try {
                Object old = System.getProperties().get("kids.test.server");
                if (old != null) old.getClass().getMethod("stop").invoke(old);
                server = new VendorServer().start(host);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.getProperties().put("kids.test.server", server);
        }
        return server;
    }

    /** GET on the device side (e.g. "/device/sms?phone=..."); null when it has nothing. */
    public static String device(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + start().host + ":" + VendorServer.DEVICE_PORT + pathAndQuery).openConnection();
        try {
            if (c.getResponseCode() != 200) return null;
            Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } finally {
            c.disconnect();
        }
    }

    /** POST of body on the device side; its answer. */
    public static String devicePost(String pathAndQuery, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + start().host + ":" + VendorServer.DEVICE_PORT + pathAndQuery).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) { out.write(body); }
        try {
            assertEquals(200, c.getResponseCode());
            return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } finally {
            c.disconnect();
        }
    }
}
