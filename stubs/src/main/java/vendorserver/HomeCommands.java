// Stands in for the vendor's watch service: watches bound by IMEI, guardians and admin, groups, notices, locations, steps, weather.
package vendorserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static vendorserver.VendorServer.fail;
import static vendorserver.VendorServer.ok;
import static vendorserver.VendorServer.str;

public class HomeCommands {

    /** Reply codes: no such watch, already bound, request sent to the admin, not the admin. */
    public static final int NO_WATCH = 20, BOUND = 21, WAIT_PASS = 22, NOT_OWNER = 23, CLOSED = 24;
    static final String[] USER_KINDS = {"authpass", "authphone", "ownerchange", "kickuser"};
    static final String[] TERMINAL_KINDS = {"ischager", "islowbat", "sosmsg", "isdetached", "pushfencing"};

    public static class Binding {
        public String userid, userterminalid, relation = "", isPass = "0", isDisturb = "0", logid;
    }

    public static class Watch {
        public String imei, terminalid, videoterminalid, name, owner, icon = "";
        public String gender = "1", birthday = "", height = "0", weight = "0", mobiletype = "1", mobile = "", mobile2 = "", areacode = "86", areacode2 = "";
        public String whitenum = "0", isadduser = "1", antioff = "0", pedometer = "1", schpower = "0", shake = "0", volume = "0", wechat = "0", workmode = "1@0";
        public final String[] strparm = new String[49];
        /** userid → binding, in joining order. */
        public final Map<String, Binding> bindings = Collections.synchronizedMap(new LinkedHashMap<>());
        /** last report: googleLat/googleLng (×1e6), datetime, positiontype, battery, batteryBar, status. */
        public volatile Map<String, Object> location;
        public int battery = 100;
        /** yyyy-MM-dd → steps. */
        public final Map<String, Integer> steps = Collections.synchronizedMap(new LinkedHashMap<>());

        Watch() {
            Arrays.fill(strparm, "0");
            strparm[0] = strparm[1] = "5";
            strparm[7] = strparm[15] = strparm[27] = strparm[28] = strparm[37] = "1";
        }

        /** Switched off: its last location has status 2. */
        boolean off() {
            Map<String, Object> l = location;
            return l != null && Integer.valueOf(2).equals(l.get("status"));
        }

        int batteryBar() {
            return Math.min(5, battery / 20 + 1);
        }

        List<Binding> passed() {
            List<Binding> l = new ArrayList<>();
            synchronized (bindings) {
                for (Binding b : bindings.values()) if ("1".equals(b.isPass)) l.add(b);
            }
            return l;
        }
    }

    public static void register(VendorServer s) {
        Store st = s.store;
        s.http("/api/user/getconfig", r -> {
            Store.Account a = byKey(st, r.q("userid"), r.q("userkey"));
            if (a == null) return fail(AccountCommands.NOT_LOGGED_IN);
            List<Object> ut = new ArrayList<>(), t = new ArrayList<>(), info = new ArrayList<>();
            for (Watch w : st.watches.values()) {
                Binding b = w.bindings.get(a.userid);
                if (b == null) continue;
                ut.add(map("IS_PASS", b.isPass, "TERMINAL_ID", w.terminalid, "USER_TERMINAL_ID", b.userterminalid,
                        "IS_OWNER", a.userid.equals(w.owner) ? "1" : "0", "IS_DISTURB", b.isDisturb));
                t.add(map("VIDEOTERMINALID", w.videoterminalid, "IMEI", w.imei, "STRPARM", String.join(",", w.strparm),
                        "WHITENUM", w.whitenum, "ISADDUSER", w.isadduser, "ANTIOFF", w.antioff, "PEDOMETER", w.pedometer,
                        "SCHPOWER", w.schpower, "SHAKE", w.shake, "VOLUME", w.volume, "WECHAT", w.wechat, "WORKMODE", w.workmode));
                info.add(map("NAME", w.name, "RELATION", b.relation, "BIRTHDAY", w.birthday, "HEIGHT", w.height, "WEIGHT", w.weight,
                        "GENDER", w.gender, "MOBILETYPE", w.mobiletype, "MOBILE", w.mobile, "MOBILE2", w.mobile2,
                        "AREACODE", w.areacode, "AREACODE2", w.areacode2, "NARROWIMAGEURL", w.icon));
            }
            return map("user_terminal", ut, "terminal", t, "userterm_info", info);
        });
        s.cmd("querywatcherlist", (r, c) -> {
            Watch w = mine(st, r);
            if (w == null) return fail(NOT_OWNER);
            List<Object> l = new ArrayList<>();
            for (Binding b : w.passed())
                l.add(map("careuserid", b.userid, "isowner", b.userid.equals(w.owner) ? 1 : 0, "phone", map("phonenumber", st.byId.get(b.userid).phone)));
            return ok(l);
        });
        s.cmd("querygroupinfo", (r, c) -> {
            Watch w = mine(st, r);
            if (w == null) return fail(NOT_OWNER);
            List<Object> l = new ArrayList<>();
            for (Binding b : w.passed()) {
                Store.Account m = st.byId.get(b.userid);
                l.add(map("openuserid", b.userid, "openuserterminalid", b.userterminalid, "relation", b.relation,
                        "openuserimageurl", m.iconNarrow == null ? "" : m.iconNarrow, "isowner", b.userid.equals(w.owner) ? 1 : 0));
            }
            return ok(l);
        });
        s.cmd("addterminal", (r, c) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(AccountCommands.NOT_LOGGED_IN);
            Watch w = st.watches.get(String.valueOf(str(r, "imei")));
            for (Watch x : st.watches.values()) if (w == null && x.terminalid.equals(str(r, "cid"))) w = x;
            if (w == null) return fail(NO_WATCH);
            Binding b = w.bindings.get(a.userid);
            if (b != null && "1".equals(b.isPass)) return fail(BOUND);
            // The admin's "allow others to follow" switch off: nobody else may ask.
            if (w.owner != null && w.bindings.containsKey(w.owner) && !"1".equals(w.isadduser)) return fail(CLOSED);
            if (b == null) {
                b = new Binding();
                b.userid = a.userid;
                b.userterminalid = Store.random(16, "0123456789abcdef");
                w.bindings.put(a.userid, b);
            }
            if (str(r, "relation") != null) b.relation = str(r, "relation");
            synchronized (w) {
                if (w.owner == null || !w.bindings.containsKey(w.owner)) {
                    w.owner = a.userid;
                    b.isPass = "1";
                    String name = str(r, "terminalname");
                    if (name != null && !name.isEmpty()) w.name = name;
                    return ok(null);
                }
            }
            b.logid = st.newId();
            notice(st, w.owner, w, "authphone", map("imei", w.imei, "phone", a.phone, "logid", b.logid, "time", now(), "version", true));
            return fail(WAIT_PASS);
        });
        s.cmd("authphone", (r, c) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(AccountCommands.NOT_LOGGED_IN);
            Watch w = st.watches.get(String.valueOf(str(r, "imei")));
            if (w == null) return fail(NO_WATCH);
            if (!a.userid.equals(w.owner)) return fail(NOT_OWNER);
            Binding b = null;
            synchronized (w.bindings) {
                for (Binding x : w.bindings.values()) if (x.logid != null && x.logid.equals(str(r, "logid"))) b = x;
            }
            if (b == null) return fail(NO_WATCH);
            boolean pass = "1".equals(str(r, "ispass"));
            if (pass) b.isPass = "1";
            else w.bindings.remove(b.userid);
            b.logid = null;
            notice(st, b.userid, w, "authpass", map("ispass", pass, "time", now(), "imei", w.imei));
            return ok(null);
        });
        s.cmd("changeterminalowner", (r, c) -> {
            Watch w = owned(s, r);
            if (w == null) return fail(NOT_OWNER);
            Binding b = w.bindings.get(String.valueOf(str(r, "careuserid")));
            if (b == null || !"1".equals(b.isPass)) return fail(NO_WATCH);
            w.owner = b.userid;
            notice(st, b.userid, w, "ownerchange", map("time", now(), "imei", w.imei));
            return ok(null);
        });
        s.cmd("kickterminaluser", (r, c) -> {
            Watch w = owned(s, r);
            String id = String.valueOf(str(r, "careuserid"));
            if (w == null || id.equals(w.owner)) return fail(NOT_OWNER);
            if (w.bindings.remove(id) == null) return fail(NO_WATCH);
            notice(st, id, w, "kickuser", map("time", now(), "imei", w.imei));
            return ok(null);
        });
        s.cmd("getpushnotification", (r, c) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(AccountCommands.NOT_LOGGED_IN);
            Map<String, Object> counts = new LinkedHashMap<>();
            for (String key : st.notices.keySet()) {
                String[] k = key.split("\\|");
                if (!k[0].equals(a.userid) || st.notices.get(key).isEmpty() || counts.containsKey(k[1])) continue;
                counts.put(k[1], map("terminalid", k[1], "usercount", count(st, a.userid, k[1], USER_KINDS),
                        "terminalcount", count(st, a.userid, k[1], TERMINAL_KINDS),
                        "imgcount", count(st, a.userid, k[1], "img"), "chatcount", count(st, a.userid, k[1], "voice")));
            }
            return ok(map("terminallist", new ArrayList<>(counts.values())));
        });
        s.cmd("userread", (r, c) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(AccountCommands.NOT_LOGGED_IN);
            Map<String, Object> m = map("terminalid", str(r, "terminalid"));
            for (String kind : USER_KINDS) m.put(kind, drain(st, a.userid, str(r, "terminalid"), kind));
            return ok(m);
        });
        s.cmd("querylocation", (r, c) -> {
            Watch w = mine(st, r);
            if (w == null) return fail(NOT_OWNER);
            Map<String, Object> l = w.location;
            if (l == null) return ok(new ArrayList<>());
            Map<String, Object> m = new LinkedHashMap<>(l);
            m.put("terminalid", w.terminalid);
            m.put("battery", w.battery);
            m.put("batteryBar", w.batteryBar());
            return ok(Collections.singletonList(m));
        });
        s.cmd("querystepdaylist", (r, c) -> {
            Watch w = mine(st, r);
            if (w == null) return fail(NOT_OWNER);
            String from = String.valueOf(str(r, "begintime")).substring(0, 10), to = String.valueOf(str(r, "endtime")).substring(0, 10);
            List<Object> days = new ArrayList<>();
            synchronized (w.steps) {
                for (Map.Entry<String, Integer> e : w.steps.entrySet())
                    if (e.getKey().compareTo(from) >= 0 && e.getKey().compareTo(to) <= 0) days.add(map("time", e.getKey(), "stepcount", e.getValue()));
            }
            return ok(map("daylist", days));
        });
        s.cmd("synctime", (r, c) -> mine(st, r) == null ? fail(NOT_OWNER) : ok(null));
        s.cmd("getheweatherbycity", (r, c) -> {
            Object days = st.weather.get(String.valueOf(str(r, "citytwo")));
            if (days == null) days = st.weather.get(String.valueOf(str(r, "city")));
            return map("HeWeather5", Collections.singletonList(map("basic", map("city", str(r, "city")),
                    "daily_forecast", days == null ? new ArrayList<>() : days)));
        });

        // Device side: the watch reports, and the weather service's forecast for a city.
        s.http("/device/location", r -> {
            Watch w = watch(st, r);
            w.location = map("datetime", now("yyyyMMddHHmmss"), "googleLat", e6(r.q("lat")), "googleLng", e6(r.q("lng")),
                    "positiontype", 1, "status", "off".equals(r.q("state")) ? 2 : 0);
            MapCommands.reported(s, w);
            return w.terminalid;
        });
        s.http("/device/steps", r -> {
            Watch w = watch(st, r);
            w.steps.put(now("yyyy-MM-dd"), Integer.parseInt(r.q("steps")));
            return w.terminalid;
        });
        s.http("/device/battery", r -> {
            Watch w = watch(st, r);
            w.battery = Integer.parseInt(r.q("battery"));
            return w.terminalid;
        });
        s.http("/device/weather", r -> {
            st.weather.put(r.q("city"), Collections.singletonList(map("date", now("yyyy-MM-dd"),
                    "cond", map("code_d", r.q("code"), "txt_d", r.q("text")), "tmp", map("min", r.q("min"), "max", r.q("max")))));
            return "ok";
        });
    }

    /** The watch with this IMEI, made when it first reports (name optional). */
    static Watch watch(Store st, VendorServer.HttpReq r) {
        return st.watches.computeIfAbsent(r.q("imei"), imei -> {
            Watch w = new Watch();
            w.imei = imei;
            w.terminalid = Store.random(16, "0123456789abcdef");
            w.videoterminalid = "v" + w.terminalid;
            w.name = r.q("name") != null ? r.q("name") : "Watch " + imei.substring(Math.max(0, imei.length() - 4));
            return w;
        });
    }

    /** Requests that carry only userkey (+terminalid): the watch, if the key's user follows it. */
    static Watch mine(Store st, JsonObject r) {
        Store.Account a = byKey(st, str(r, "userid"), str(r, "userkey"));
        Watch w = byTerminal(st, str(r, "terminalid"));
        return a == null || w == null || w.bindings.get(a.userid) == null ? null : w;
    }

    static Watch owned(VendorServer s, JsonObject r) {
        Store.Account a = s.account(r);
        Watch w = byTerminal(s.store, str(r, "terminalid"));
        return a == null || w == null || !a.userid.equals(w.owner) ? null : w;
    }

    static Watch byTerminal(Store st, String terminalid) {
        for (Watch w : st.watches.values()) if (w.terminalid.equalsIgnoreCase(String.valueOf(terminalid))) return w;
        return null;
    }

    static Store.Account byKey(Store st, String userid, String userkey) {
        if (userkey == null) return null;
        for (Store.Account a : st.byId.values())
            if (userkey.equals(a.userkey) && (userid == null || userid.equals(a.userid))) return a;
        return null;
    }

    public static void notice(Store st, String userid, Watch w, String kind, Map<String, Object> n) {
        st.notices.computeIfAbsent(userid + "|" + w.terminalid + "|" + kind, k -> Collections.synchronizedList(new ArrayList<>())).add(n);
    }

    public static List<Map<String, Object>> drain(Store st, String userid, String terminalid, String kind) {
        List<Map<String, Object>> q = st.notices.get(userid + "|" + terminalid + "|" + kind);
        if (q == null) return new ArrayList<>();
        synchronized (q) {
            List<Map<String, Object>> l = new ArrayList<>(q);
            q.clear();
            return l;
        }
    }

    static int count(Store st, String userid, String terminalid, String... kinds) {
        int n = 0;
        for (String kind : kinds) {
            List<Map<String, Object>> q = st.notices.get(userid + "|" + terminalid + "|" + kind);
            if (q != null) n += q.size();
        }
        return n;
    }

    static String now() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Degrees as sent by the device side → the ×1e6 integers of a location. */
    static int e6(String degrees) {
        return (int) Math.round(Double.parseDouble(degrees) * 1e6);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
