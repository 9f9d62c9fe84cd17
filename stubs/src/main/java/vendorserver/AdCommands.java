// Stands in for the ad service: the open ad and the feeds ads it lists, their images and pages, and the monitor reports it receives.
package vendorserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdCommands {
    /** Monitor hits: "ad kind evt". */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, byte[]> apks = new java.util.concurrent.ConcurrentHashMap<>();

    public static void register(VendorServer s) {
        s.http("/ad/open", r -> open(s, body(r)));
        s.http("/ad/feeds", r -> {
            JsonObject req = body(r);
            int count = req.has("count") ? req.get("count").getAsInt() : 1;
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 1; i <= Math.min(count, 2); i++) list.add(feeds(s, VendorServer.str(req, "spot"), "feeds" + i));
            return list;
        });
        s.http("/ad/img/", r -> png(r.path.contains("logo") ? Color.BLUE : r.path.contains("open") ? Color.ORANGE : Color.GREEN));
        s.http("/ad/monitor", r -> {
            reports.add(r.q("ad") + " " + r.q("kind") + " " + r.q("evt"));
            return "ok";
        });
        // app packages the ads offer for download; the device side puts one (?name=..., bytes in the body)
        s.http("/device/ad/apk", r -> { apks.put(r.q("name"), r.body); return "ok"; });
        s.http("/ad/apk/", r -> { // from the start of a "Range: bytes=N-" (the fetcher resumes a temp file)
            byte[] apk = apks.get(r.path.substring("/ad/apk/".length()));
            String range = r.header("Range");
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
            return apk == null || from > apk.length ? null : Arrays.copyOfRange(apk, from, apk.length);
        });
        s.http("/ad/page", r -> "<html><head><title>Ad " + r.q("ad") + "</title></head><body>Ad " + r.q("ad") + "</body></html>");
    }

    private static JsonObject body(VendorServer.HttpReq r) {
        return JsonParser.parseString(new String(r.body, VendorServer.UTF8)).getAsJsonObject();
    }

    private static List<String> monitor(VendorServer s, String id, String kind) {
        return Arrays.asList(s.url("/ad/monitor?ad=" + id + "&kind=" + kind));
    }

    private static Map<String, Object> open(VendorServer s, JsonObject req) {
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("id", "open1");
        ad.put("content", s.url("/ad/img/open.png"));
        ad.put("contentType", "image");
        ad.put("adType", "open");
        ad.put("actionType", "BROWSER");
        ad.put("actionData", s.url("/ad/page?ad=open1"));
        ad.put("displayTime", 3000);
        ad.put("updateTimestamp", System.currentTimeMillis());
        ad.put("pkg", VendorServer.str(req, "pkg"));
        ad.put("appIcon", s.url("/ad/img/logo.png"));
        ad.put("source", "vendorserver");
        ad.put("eventMonitor", monitor(s, "open1", "event"));
        ad.put("pvMonitor", monitor(s, "open1", "pv"));
        ad.put("clickMonitor", monitor(s, "open1", "click"));
        return ad;
    }

    private static Map<String, Object> feeds(VendorServer s, String spot, String id) {
        Map<String, Object> fwd = new LinkedHashMap<>();
        fwd.put("id", id);
        fwd.put("spot", spot);
        fwd.put("actionType", "BROWSER");
        fwd.put("actionUrl", Base64.getUrlEncoder().encodeToString(s.url("/ad/page?ad=" + id).getBytes(VendorServer.UTF8)));
        fwd.put("clickMonitor", monitor(s, id, "click"));
        fwd.put("eventMonitor", monitor(s, id, "event"));
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("image", Arrays.asList(s.url("/ad/img/" + id + ".png")));
        ad.put("text", Arrays.asList("Ad " + id));
        ad.put("forwardData", s.gson.toJson(fwd));
        return ad;
    }

    private static byte[] png(Color color) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
