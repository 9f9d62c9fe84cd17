// Stands in for the vendor's watch-settings service: phone book and white list, watch profile and icon, admin switch, remote operations, do-not-disturb, heart rate, voice reminders.
package vendorserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import static vendorserver.HomeCommands.map;
import static vendorserver.VendorServer.fail;
import static vendorserver.VendorServer.ok;
import static vendorserver.VendorServer.str;

public class ContactsCommands {

    /** Reply codes: white list full, number already listed, no such entry. */
    public static final int FULL = 30, DUPLICATE = 31, NO_ENTRY = 32;
    public static final int MAX_WHITE = 10;
    static final Map<VendorServer, ContactsCommands> ALL = Collections.synchronizedMap(new WeakHashMap<VendorServer, ContactsCommands>());

    /** terminalid → entries (phoneid, phonename, phonenumber, category). */
    public final Map<String, List<Map<String, Object>>> whitelist = new ConcurrentHashMap<>();
    /** terminalid → remote operations sent to the watch (operation, param, userid, time). */
    public final Map<String, List<Map<String, Object>>> operations = new ConcurrentHashMap<>();
    /** terminalid → do-not-disturb periods (disturbid, begintime, endtime, week, isopen). */
    public final Map<String, List<Map<String, Object>>> disturbs = new ConcurrentHashMap<>();
    /** terminalid → heart-rate mode (btime, etime, mode, heartrateopen). */
    public final Map<String, Map<String, Object>> heartRate = new ConcurrentHashMap<>();
    /** terminalid → voice reminders (id, remindtime, title). */
    public final Map<String, List<Map<String, Object>>> voices = new ConcurrentHashMap<>();

    public static ContactsCommands of(VendorServer s) {
        return ALL.get(s);
    }

    static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> m, String terminalid) {
        return m.computeIfAbsent(terminalid, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String key, String id) {
        synchronized (l) {
            for (Map<String, Object> e : l) if (String.valueOf(e.get(key)).equals(id)) return e;
        }
        return null;
    }

    public static void register(VendorServer s) {
        ContactsCommands c = new ContactsCommands();
        ALL.put(s, c);
        Store st = s.store;
        s.cmd("querywhitelist", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            List<Object> l = new ArrayList<>();
            for (HomeCommands.Binding b : w.passed())
                l.add(map("category", b.userid.equals(w.owner) ? 1 : 2, "relation", b.relation, "phonenumber", st.byId.get(b.userid).phone, "careuserid", b.userid));
            List<Map<String, Object>> white = list(c.whitelist, w.terminalid);
            synchronized (white) {
                for (Map<String, Object> e : white)
                    l.add(map("category", e.get("category"), "relation", e.get("phonename"), "phonenumber", e.get("phonenumber"), "phoneid", e.get("phoneid")));
            }
            return ok(map("surplus", MAX_WHITE - white.size(), "list", l));
        });
        s.cmd("savewhitelist", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            JsonObject p = r.getAsJsonObject("phone");
            List<Map<String, Object>> white = list(c.whitelist, w.terminalid);
            synchronized (white) {
                if (white.size() >= MAX_WHITE) return fail(FULL);
                if (find(white, "phonenumber", str(p, "phonenumber")) != null) return fail(DUPLICATE);
                white.add(map("phoneid", st.newId(), "phonename", str(p, "phonename"), "phonenumber", str(p, "phonenumber"), "category", 3));
            }
            return ok(null);
        });
        s.cmd("updatewhitelist", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            Map<String, Object> e = find(list(c.whitelist, w.terminalid), "phoneid", str(r, "phoneid"));
            if (e == null) return fail(NO_ENTRY);
            JsonObject p = r.getAsJsonObject("phone");
            e.put("phonename", str(p, "phonename"));
            e.put("phonenumber", str(p, "phonenumber"));
            return ok(null);
        });
        s.cmd("deletewhitelist", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.owned(s, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            List<Map<String, Object>> white = list(c.whitelist, w.terminalid);
            Map<String, Object> e = find(white, "phoneid", str(r, "phoneid"));
            if (e == null) return fail(NO_ENTRY);
            white.remove(e);
            return ok(null);
        });
        s.cmd("updateuserterminalinfo2", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            Store.Account a = HomeCommands.byKey(st, str(r, "userid"), str(r, "userkey"));
            String id = String.valueOf(str(r, "careuserid"));
            if (w == null || !(a.userid.equals(w.owner) || a.userid.equals(id))) return fail(HomeCommands.NOT_OWNER);
            HomeCommands.Binding b = w.bindings.get(id);
            if (b == null) return fail(NO_ENTRY);
            b.relation = str(r, "relation");
            return ok(null);
        });
        s.cmd("updateconfirmstate", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.owned(s, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            w.isadduser = String.valueOf(r.get("confirmstate").getAsInt());
            return ok(null);
        });
        s.cmd("deleteterminal", (r, conn) -> {
            Store.Account a = s.account(r);
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (a == null || w == null) return fail(HomeCommands.NOT_OWNER);
            synchronized (w) {
                w.bindings.remove(a.userid);
                if (a.userid.equals(w.owner)) w.owner = null;
            }
            return ok(null);
        });
        s.cmd("updateterminalinfo", (r, conn) -> {
            Store.Account a = s.account(r);
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (a == null || w == null) return fail(HomeCommands.NOT_OWNER);
            w.name = str(r, "terminalname");
            w.birthday = str(r, "birthday");
            w.height = str(r, "height");
            w.weight = str(r, "weight");
            w.gender = str(r, "gender");
            w.mobiletype = str(r, "mobiletype");
            w.mobile = str(r, "mobile");
            w.mobile2 = str(r, "mobile2");
            w.areacode = str(r, "areacode");
            w.areacode2 = str(r, "areacode2");
            w.bindings.get(a.userid).relation = str(r, "relation");
            return ok(null);
        });
        s.cmd("getterminaliconurl", (r, conn) -> {
            HomeCommands.Watch w = byUserTerminal(st, r);
            return w == null ? fail(HomeCommands.NOT_OWNER) : ok(map("narrowimageurl", w.icon));
        });
        s.cmd("updateterminaliconurl", (r, conn) -> {
            HomeCommands.Watch w = byUserTerminal(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            w.icon = str(r, "narrowpathurl");
            return ok(null);
        });
        s.cmd("terminaloperation", (r, conn) -> {
            Store.Account a = s.account(r);
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (a == null || w == null) return fail(HomeCommands.NOT_OWNER);
            list(c.operations, w.terminalid).add(map("operation", str(r, "operation"), "param", str(r, "param"), "userid", a.userid, "time", HomeCommands.now()));
            return ok(null);
        });
        s.cmd("disturbqueryhandler", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            List<Map<String, Object>> l = list(c.disturbs, w.terminalid);
            synchronized (l) {
                return ok(new ArrayList<>(l));
            }
        });
        s.cmd("disturbsavehandler", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            list(c.disturbs, w.terminalid).add(map("disturbid", st.newId(), "begintime", str(r, "begintime"), "endtime", str(r, "endtime"),
                    "week", r.get("week").getAsInt(), "isopen", r.get("isopen").getAsInt()));
            return ok(null);
        });
        s.cmd("disturbupdatehandler", (r, conn) -> {
            Map<String, Object> d = c.disturb(st, r);
            if (d == null) return fail(NO_ENTRY);
            d.put("begintime", str(r, "begintime"));
            d.put("endtime", str(r, "endtime"));
            d.put("week", r.get("week").getAsInt());
            d.put("isopen", r.get("isopen").getAsInt());
            return ok(null);
        });
        s.cmd("disturbdeletehandler", (r, conn) -> {
            Map<String, Object> d = c.disturb(st, r);
            if (d == null) return fail(NO_ENTRY);
            for (List<Map<String, Object>> l : c.disturbs.values()) l.remove(d);
            return ok(null);
        });
        s.cmd("heartratemodequery", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            return ok(c.heartRate.getOrDefault(w.terminalid, map("btime", "00:00", "etime", "23:59", "mode", "1", "heartrateopen", "0")));
        });
        s.cmd("heartratemodeupdate", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            c.heartRate.put(w.terminalid, map("btime", str(r, "btime"), "etime", str(r, "etime"), "mode", str(r, "mode"), "heartrateopen", str(r, "heartrateopen")));
            return ok(null);
        });
        s.cmd("queryvoiceschedulelist", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            List<Map<String, Object>> l = list(c.voices, w.terminalid);
            synchronized (l) {
                return ok(new ArrayList<>(l));
            }
        });
        s.cmd("deletevoiceschedule", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            List<Map<String, Object>> l = list(c.voices, w.terminalid);
            for (String id : String.valueOf(str(r, "ids")).split(",")) {
                Map<String, Object> v = find(l, "id", id);
                if (v == null) return fail(NO_ENTRY);
                l.remove(v);
            }
            return ok(null);
        });

        // Device side: the watch's voice reminders, set on the watch; the operations it received.
        s.http("/device/voiceremind", r -> {
            HomeCommands.Watch w = HomeCommands.watch(st, r);
            list(c.voices, w.terminalid).add(map("id", st.newId(), "remindtime", r.q("time"), "title", r.q("title")));
            return w.terminalid;
        });
        s.http("/device/operations", r -> list(c.operations, HomeCommands.watch(st, r).terminalid));
    }

    /** A period the caller's watch holds, found by disturbid. */
    Map<String, Object> disturb(Store st, JsonObject r) {
        Store.Account a = HomeCommands.byKey(st, str(r, "userid"), str(r, "userkey"));
        if (a == null) return null;
        for (Map.Entry<String, List<Map<String, Object>>> e : disturbs.entrySet()) {
            Map<String, Object> d = find(e.getValue(), "disturbid", str(r, "disturbid"));
            HomeCommands.Watch w = HomeCommands.byTerminal(st, e.getKey());
            if (d != null && w != null && w.bindings.containsKey(a.userid)) return d;
        }
        return null;
    }

    static HomeCommands.Watch byUserTerminal(Store st, JsonObject r) {
        Store.Account a = HomeCommands.byKey(st, str(r, "userid"), str(r, "userkey"));
        if (a == null) return null;
        for (HomeCommands.Watch w : st.watches.values()) {
            HomeCommands.Binding b = w.bindings.get(a.userid);
            if (b != null && b.userterminalid.equals(str(r, "userterminalid"))) return w;
        }
        return null;
    }
}
