// Stands in for the vendor's call service: video-call price and pay state, waking the watch for a call, remote listening, call-time statistics.
package vendorserver;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import static vendorserver.HomeCommands.map;
import static vendorserver.HomeCommands.mine;
import static vendorserver.VendorServer.fail;
import static vendorserver.VendorServer.ok;
import static vendorserver.VendorServer.str;

public class CallCommands {
    /** Free trial seconds of video calls per watch; the product that buys more. */
    public static final int TRIAL = 180;
    public static final String PRODUCT = "video1", PRODUCT_NAME = "视频通话包月", PRICE = "10";
    static final Map<Store, CallCommands> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    /** terminalids whose video calls are paid: billing never pays here, only a test adds one. */
    public final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** videoterminalid → seconds talked; terminalid → the user who asked the watch for remote listening. */
    public final Map<String, Integer> seconds = new ConcurrentHashMap<>();
    public final Map<String, String> monitors = new ConcurrentHashMap<>();

    public static CallCommands of(Store st) {
        return BY_STORE.get(st);
    }

    public static void register(VendorServer s) {
        CallCommands c = new CallCommands();
        BY_STORE.put(s.store, c);
        Store st = s.store;
        s.cmd("videojufengloginhandler", (r, conn) -> {
            HomeCommands.Watch w = mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            return ok(map("ifbuy", c.paid.contains(w.terminalid) ? "1" : "0", "flag", c.seconds.getOrDefault(w.videoterminalid, 0) < TRIAL ? "1" : "0",
                    "productpayid", PRODUCT, "productname", PRODUCT_NAME, "money", PRICE));
        });
        s.cmd("callupwatch", (r, conn) -> {
            HomeCommands.Watch w = mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            return ok(map("isPowerOff", w.off(), "iflogin", w.off() ? 0 : 1));
        });
        s.cmd("setmonitor", (r, conn) -> {
            HomeCommands.Watch w = mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            int state = "1".equals(w.strparm[15]) ? 0 : 1;
            if (!w.off() && state == 0) c.monitors.put(w.terminalid, String.valueOf(str(r, "username")));
            return ok(map("isPowerOff", w.off(), "state", state));
        });
        s.cmd("updateterminalvideohandler", (r, conn) -> {
            String id = String.valueOf(str(r, "videoterminalid"));
            for (HomeCommands.Watch w : st.watches.values())
                if (id.equals(w.videoterminalid)) {
                    c.seconds.merge(id, r.get("countnum").getAsInt(), Integer::sum);
                    return ok(null);
                }
            return fail(HomeCommands.NO_WATCH);
        });
    }
}
