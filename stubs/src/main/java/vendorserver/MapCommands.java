// Stands in for the vendor's location service: each watch's reported positions, locate-now on the live connection, day tracks, fences and fence notices.
package vendorserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static vendorserver.HomeCommands.map;
import static vendorserver.VendorServer.fail;
import static vendorserver.VendorServer.ok;
import static vendorserver.VendorServer.str;

public class MapCommands {
    public static final int NO_FENCE = 30;

    public static class Fence {
        public String fencingid, fencingname, fencingdesc;
        public int fencingtype;
        public double centerLat, centerLng, radius;
        /** whether the watch's last position was inside (null: not known yet). */
        transient Boolean inside;
    }

    static class State {
        /** terminalid → reported positions (LocusResult.Data fields), in reporting order. */
        final Map<String, List<Map<String, Object>>> tracks = new ConcurrentHashMap<>();
        final Map<String, List<Fence>> fences = new ConcurrentHashMap<>();
        /** terminalid → live connections waiting for the watch's next position. */
        final Map<String, List<VendorServer.Conn>> waiting = new ConcurrentHashMap<>();
    }

    private static final Map<Store, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    static State state(Store st) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(st, k -> new State());
        }
    }

    public static void register(VendorServer s) {
        Store st = s.store;
        State state = state(st);
        s.cmd("locationactive", (r, c) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            Map<String, Object> l = w.location;
            if (w.off()) return ok(map("state", 3));
            state.waiting.computeIfAbsent(w.terminalid, k -> new CopyOnWriteArrayList<>()).add(c);
            return ok(map("state", 2, "content", map("curdatetime", HomeCommands.now("yyyyMMddHHmmss"))));
        });
        s.cmd("heart", (r, c) -> null);
        s.cmd("querylocus", (r, c) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            String from = digits(str(r, "begintime")), to = digits(str(r, "endtime"));
            List<Map<String, Object>> day = new ArrayList<>();
            for (Map<String, Object> p : track(state, w.terminalid)) {
                String t = (String) p.get("dateTime");
                if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0) day.add(p);
            }
            day.sort((a, b) -> ((String) a.get("dateTime")).compareTo((String) b.get("dateTime")));
            return ok(day);
        });
        s.cmd("queryfencinglist", (r, c) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            return w == null ? fail(HomeCommands.NOT_OWNER) : ok(fences(state, w.terminalid));
        });
        s.cmd("addfencing", (r, c) -> save(st, state, r, true));
        s.cmd("updatefencing", (r, c) -> save(st, state, r, false));
        s.cmd("deletefencing", (r, c) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            Fence f = fence(state, w.terminalid, str(r, "fencingid"));
            if (f == null) return fail(NO_FENCE);
            fences(state, w.terminalid).remove(f);
            return ok(null);
        });

        // Device side: whether the app waits for this watch to locate now ("1"), then the watch reports a position (time yyyyMMddHHmmss, type 1 gps / 2 lbs / 3 wifi, mode, battery optional).
        s.http("/device/locate", r -> {
            HomeCommands.Watch w = st.watches.get(String.valueOf(r.q("imei")));
            List<VendorServer.Conn> conns = w == null ? null : state.waiting.get(w.terminalid);
            return conns != null && !conns.isEmpty() ? "1" : "0";
        });
        s.http("/device/position", r -> {
            HomeCommands.Watch w = HomeCommands.watch(st, r);
            if (r.q("battery") != null) w.battery = Integer.parseInt(r.q("battery"));
            Map<String, Object> l = map("datetime", r.q("time") != null ? r.q("time") : HomeCommands.now("yyyyMMddHHmmss"),
                    "googleLat", HomeCommands.e6(r.q("lat")), "googleLng", HomeCommands.e6(r.q("lng")),
                    "positiontype", r.q("type") != null ? Integer.parseInt(r.q("type")) : 1, "status", 0);
            if (r.q("mode") != null) l.put("mode", r.q("mode"));
            w.location = l;
            reported(s, w);
            return w.terminalid;
        });
    }

    /** The watch's last report (w.location): kept in its track, sent to the waiting live connections, checked against its fences. */
    public static void reported(VendorServer s, HomeCommands.Watch w) {
        State state = state(s.store);
        Map<String, Object> l = w.location;
        Map<String, Object> p = map("positiontype", l.get("positiontype"), "mode", l.get("mode"), "googleLat", l.get("googleLat"),
                "googleLng", l.get("googleLng"), "origilat", l.get("googleLat"), "origilng", l.get("googleLng"),
                "dateTime", l.get("datetime"), "battery", w.battery, "batteryBar", w.batteryBar());
        track(state, w.terminalid).add(p);
        List<VendorServer.Conn> conns = state.waiting.remove(w.terminalid);
        if (conns != null) {
            Map<String, Object> content = new LinkedHashMap<>(l);
            content.put("terminalid", w.terminalid);
            content.put("curdatetime", HomeCommands.now("yyyyMMddHHmmss"));
            content.put("battery", w.battery);
            content.put("batteryBar", p.get("batteryBar"));
            for (VendorServer.Conn c : conns) {
                try {
                    if (!c.isClosed()) c.send(ok(map("state", 0, "content", content)));
                } catch (Exception ignored) {
                }
            }
        }
        double lat = ((Number) l.get("googleLat")).intValue() / 1e6, lng = ((Number) l.get("googleLng")).intValue() / 1e6;
        for (Fence f : fences(state, w.terminalid)) {
            boolean in = inside(f, lat, lng);
            if (f.inside != null && f.inside != in) {
                for (HomeCommands.Binding b : w.passed())
                    HomeCommands.notice(s.store, b.userid, w, "pushfencing", map("userterminalname", w.name, "time", HomeCommands.now(),
                            "gaodelat", l.get("googleLat"), "gaodelng", l.get("googleLng"), "notice", in ? 1 : 0,
                            "fencingname", f.fencingname, "fencingid", f.fencingid));
            }
            f.inside = in;
        }
    }

    private static Object save(Store st, State state, JsonObject r, boolean add) {
        HomeCommands.Watch w = HomeCommands.mine(st, r);
        if (w == null) return fail(HomeCommands.NOT_OWNER);
        Fence f = add ? new Fence() : fence(state, w.terminalid, str(r, "fencingid"));
        if (f == null) return fail(NO_FENCE);
        f.fencingname = str(r, "fencingname");
        f.fencingtype = r.get("fencingtype").getAsInt();
        f.centerLat = r.get("centerLat").getAsDouble();
        f.centerLng = r.get("centerLng").getAsDouble();
        f.radius = r.get("radius").getAsDouble();
        f.fencingdesc = str(r, "fencingdesc");
        Map<String, Object> l = w.location;
        f.inside = l == null ? null : inside(f, ((Number) l.get("googleLat")).intValue() / 1e6, ((Number) l.get("googleLng")).intValue() / 1e6);
        if (add) {
            f.fencingid = st.newId();
            fences(state, w.terminalid).add(f);
        }
        return ok(map("fencingid", f.fencingid));
    }

    static boolean inside(Fence f, double lat, double lng) {
        if (f.fencingtype == 1) return distance(f.centerLat, f.centerLng, lat, lng) <= f.radius;
        String[] pts = f.fencingdesc == null ? new String[0] : f.fencingdesc.split(";");
        boolean in = false;
        for (int i = 0, j = pts.length - 1; i < pts.length; j = i++) {
            String[] a = pts[i].split(","), b = pts[j].split(",");
            double ay = Double.parseDouble(a[0]) / 1e6, ax = Double.parseDouble(a[1]) / 1e6, by = Double.parseDouble(b[0]) / 1e6, bx = Double.parseDouble(b[1]) / 1e6;
            if ((ay > lat) != (by > lat) && lng < (bx - ax) * (lat - ay) / (by - ay) + ax) in = !in;
        }
        return in;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static List<Map<String, Object>> track(State state, String terminalid) {
        return state.tracks.computeIfAbsent(terminalid, k -> new CopyOnWriteArrayList<>());
    }

    static List<Fence> fences(State state, String terminalid) {
        return state.fences.computeIfAbsent(terminalid, k -> new CopyOnWriteArrayList<>());
    }

    static Fence fence(State state, String terminalid, String id) {
        for (Fence f : fences(state, terminalid)) if (f.fencingid.equals(id)) return f;
        return null;
    }

    /** "yyyy-MM-dd HH:mm:ss" → "yyyyMMddHHmmss". */
    static String digits(String time) {
        return String.valueOf(time).replaceAll("[^0-9]", "");
    }
}
