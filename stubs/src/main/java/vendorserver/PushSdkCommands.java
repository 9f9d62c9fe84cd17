// Stands in for the push SDK's service: payloads queued per client id, fetched by the com.igexin.sdk stand-in's poll.
package vendorserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PushSdkCommands {
    private static final Map<String, List<Map<String, Object>>> queues = new HashMap<>();
    private static final AtomicLong ids = new AtomicLong(1);

    public static void register(VendorServer s) {
        s.http("/igexin/poll", r -> {
            synchronized (queues) {
                List<Map<String, Object>> q = queues.remove(String.valueOf(r.q("cid")));
                return q == null ? new ArrayList<>() : q;
            }
        });
        // device side: an operator push to a user (?userid=..., payload in the body)
        s.http("/device/push", r -> push(s.store, r.q("userid"), new String(r.body, VendorServer.UTF8)) ? "queued" : null);
    }

    /** Queues a payload for the push client id the user registered; false when there is none. */
    public static boolean push(Store store, String userid, String payload) {
        String cid = userid == null ? null : store.pushClients.get(userid);
        if (cid == null) return false;
        long id = ids.getAndIncrement();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("taskid", "task" + id);
        m.put("messageid", "msg" + id);
        m.put("payload", payload);
        synchronized (queues) {
            queues.computeIfAbsent(cid, k -> new ArrayList<>()).add(m);
        }
        return true;
    }
}
