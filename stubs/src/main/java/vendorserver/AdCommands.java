// Stands in for the ad service: the open ad and the feeds ads it lists, their images and pages, and the monitor reports it receives.
package vendorserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static vendorserver.HomeCommands.map;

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
        s.http("/ad/img/", r -> ContentCommands.png(r.path.contains("logo") ? Color.BLUE : r.path.contains("open") ? Color.ORANGE : Color.GREEN));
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
        return map("id", "open1", "content", s.url("/ad/img/open.png"), "contentType", "image", "adType", "open", "actionType", "BROWSER",
                "actionData", s.url("/ad/page?ad=open1"), "displayTime", 3000, "updateTimestamp", System.currentTimeMillis(),
                "pkg", VendorServer.str(req, "pkg"), "appIcon", s.url("/ad/img/logo.png"), "source", "vendorserver",
                "eventMonitor", monitor(s, "open1", "event"), "pvMonitor", monitor(s, "open1", "pv"), "clickMonitor", monitor(s, "open1", "click"));
    }

    private static Map<String, Object> feeds(VendorServer s, String spot, String id) {
        Map<String, Object> fwd = map("id", id, "spot", spot, "actionType", "BROWSER",
                "actionUrl", Base64.getUrlEncoder().encodeToString(s.url("/ad/page?ad=" + id).getBytes(VendorServer.UTF8)),
                "clickMonitor", monitor(s, id, "click"), "eventMonitor", monitor(s, id, "event"));
        return map("image", Arrays.asList(s.url("/ad/img/" + id + ".png")), "text", Arrays.asList("Ad " + id), "forwardData", s.gson.toJson(fwd));
    }
}
