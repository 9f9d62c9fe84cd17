// Stands in for the news SDK's push server: HTTP /mpa/app_login gives uid, ip, port; TCP port PORT speaks its 27-byte big-endian frames.
package vendorserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class JaltalorPushCommands {
    public static final int PORT = 8093;
    private static final int KEEPALIVE = 1, KEEPALIVE_REPLY = 2, PUSH = 7, PUSH_ACK = 8;
    /** app user (SUid) → push uid; push uid → live connection; push uid → pushes not yet acked (session → body). */
    private static final Map<String, Integer> uids = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> keys = new ConcurrentHashMap<>();
    private static final Map<Integer, DataOutputStream> live = new ConcurrentHashMap<>();
    private static final Map<Integer, Map<Integer, String>> unacked = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(1000), sessions = new AtomicInteger(5000);

    public static void register(VendorServer s) {
        s.http("/mpa/app_login", r -> {
            Map<String, String> form = r.form();
            String suid = form.get("SUid");
            if (suid == null || form.get("Key") == null) return null;
            int uid = uids.computeIfAbsent(suid, k -> ids.incrementAndGet());
            keys.put(uid, (int) Long.parseLong(form.get("Key")));
            return "{\"uid\":\"" + uid + "\",\"ip\":\"" + s.host + "\",\"port\":\"" + PORT + "\"}";
        });
        // device side: a push to an app user (?suid=..., optional &session= to repeat one), text in the body
        s.http("/device/jaltalor/push", r -> {
            Integer uid = uids.get(String.valueOf(r.q("suid")));
            if (uid == null) return null;
            int session = r.q("session") != null ? Integer.parseInt(r.q("session")) : sessions.incrementAndGet();
            String body = new String(r.body, VendorServer.UTF8);
            if (27 + r.body.length > 2048) return null; // the client's receive buffer
            unacked.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(session, body);
            DataOutputStream out = live.get(uid);
            if (out != null) send(out, PUSH, uid, session, body);
            return String.valueOf(session);
        });
        s.tcp(PORT, JaltalorPushCommands::serve);
    }

    private static void serve(Socket sock) throws IOException {
        DataInputStream in = new DataInputStream(sock.getInputStream());
        DataOutputStream out = new DataOutputStream(sock.getOutputStream());
        byte[] head = new byte[27];
        try {
            while (true) {
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head);
                if (h.get(0) != 2) return;
                int mode = h.get(1), from = h.getInt(7), session = h.getInt(15), length = h.getInt(23);
                in.readFully(new byte[length]);
                if (mode == KEEPALIVE) {
                    boolean fresh = live.put(from, out) != out;
                    send(out, KEEPALIVE_REPLY, from, session, "");
                    if (fresh) for (Map.Entry<Integer, String> p : unacked.getOrDefault(from, new ConcurrentHashMap<>()).entrySet())
                        send(out, PUSH, from, p.getKey(), p.getValue());
                } else if (mode == PUSH_ACK) {
                    Map<Integer, String> pending = unacked.get(from);
                    if (pending != null) pending.remove(session);
                }
            }
        } finally {
            live.values().remove(out);
        }
    }

    private static void send(DataOutputStream out, int mode, int uid, int session, String text) throws IOException {
        byte[] body = text.getBytes(VendorServer.UTF8);
        ByteBuffer b = ByteBuffer.allocate(27 + body.length);
        b.put((byte) 2).put((byte) mode).put((byte) 0).putInt(keys.getOrDefault(uid, 0)).putInt(uid).putInt(uid).putInt(session).putInt(60).putInt(body.length).put(body);
        synchronized (out) {
            out.write(b.array());
            out.flush();
        }
    }
}
