// Stands in for the vendor's chat and notice service: single and group chat files, watch notices, shop messages, praise stars.
package vendorserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static vendorserver.HomeCommands.drain;
import static vendorserver.HomeCommands.map;
import static vendorserver.HomeCommands.notice;
import static vendorserver.HomeCommands.now;
import static vendorserver.VendorServer.fail;
import static vendorserver.VendorServer.ok;
import static vendorserver.VendorServer.str;

/**
 * Binary ports (11647 single, 11697 group): load [0x03 voice | 0x06 picture/text] + JSON{userkey, userid, msgid}
 * → [cmd] + file (single chat then acks with 0x05 / 0x07); send [0x04 voice | 0x08 picture or text] + int32 length +
 * JSON{userkey, userid, terminalid, fileType, duration} + file → [0x04].
 * Messages for a user wait in Store.notices under the kinds voice, img (single chat), group, notify (shop) and
 * the notice kinds of HomeCommands; a push tells the app to pull them.
 */
public class ChatCommands {
    static final int SINGLE = 11647, GROUP = 11697;
    /** terminalid → what the watch received (messages and photo requests), read by the device side. */
    final Map<String, List<Map<String, Object>>> inbox = new ConcurrentHashMap<>();
    /** terminalid|type → praise stars {currentnum, totalnum, reward}. */
    final Map<String, Map<String, Object>> stars = new ConcurrentHashMap<>();
    final VendorServer s;
    final Store st;

    ChatCommands(VendorServer s) {
        this.s = s;
        this.st = s.store;
    }

    public static void register(VendorServer s) {
        ChatCommands c = new ChatCommands(s);
        Store st = s.store;
        s.cmd("querychatmsg", (r, conn) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(AccountCommands.NOT_LOGGED_IN);
            String t = str(r, "terminalid");
            return ok(map("terminalid", t, "voice", drain(st, a.userid, t, "voice"), "img", drain(st, a.userid, t, "img")));
        });
        s.cmd("terminalread", (r, conn) -> {
            Store.Account a = s.account(r);
            HomeCommands.Watch w = HomeCommands.byTerminal(st, str(r, "terminalid"));
            if (a == null || w == null) return fail(AccountCommands.NOT_LOGGED_IN);
            Map<String, Object> m = map("terminalid", w.terminalid, "userterminalname", w.name);
            for (String kind : HomeCommands.TERMINAL_KINDS) m.put(kind, drain(st, a.userid, w.terminalid, kind));
            return ok(m);
        });
        s.cmd("getgroupmessage", (r, conn) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(AccountCommands.NOT_LOGGED_IN);
            return ok(map("voiceGroupList", drain(st, a.userid, str(r, "terminalid"), "group")));
        });
        s.cmd("querymessagetaobao", (r, conn) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(AccountCommands.NOT_LOGGED_IN);
            List<Map<String, Object>> notify = new ArrayList<>();
            for (HomeCommands.Watch w : st.watches.values()) notify.addAll(drain(st, a.userid, w.terminalid, "notify"));
            return ok(map("notify", notify, "passthrough", new ArrayList<>()));
        });
        s.cmd("getchatimagemsg", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            c.inbox(w).add(map("type", "camera", "from", str(r, "userid"), "time", now()));
            return ok(null);
        });
        s.cmd("getaskuserterminal", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            return w == null ? fail(HomeCommands.NOT_OWNER) : ok(c.stars(w, r));
        });
        s.cmd("askuserterminal", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            Map<String, Object> m = c.stars(w, r);
            int n = r.get("currentnum").getAsInt();
            if (n < 0 || n > (Integer) m.get("totalnum")) return fail(-2);
            m.put("currentnum", n);
            if (str(r, "asklistid") != null) ContentCommands.of(st).answered(w, str(r, "asklistid"));
            if (str(r, "reward") != null) m.put("reward", str(r, "reward"));
            return ok(null);
        });
        s.cmd("deleteaskuserterminal", (r, conn) -> {
            HomeCommands.Watch w = HomeCommands.mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            c.stars.remove(w.terminalid + "|" + str(r, "type"));
            return ok(null);
        });
        for (int port : new int[]{SINGLE, GROUP}) {
            s.bin(port, 0x03, c::load);
            s.bin(port, 0x06, c::load);
            s.bin(port, 0x04, c::upload);
            s.bin(port, 0x08, c::upload);
        }
        s.bin(SINGLE, 0x05, (m, conn) -> null);
        s.bin(SINGLE, 0x07, (m, conn) -> null);

        // Device side: the watch sends a voice or a picture (body), a notice; another guardian writes in the group;
        // the shop sends a message; what the watch received.
        s.http("/device/voice", r -> c.fromWatch(HomeCommands.watch(st, r), "voice", r.body, 0));
        s.http("/device/image", r -> c.fromWatch(HomeCommands.watch(st, r), "img", r.body, "1".equals(r.q("camera")) ? 2 : 0));
        s.http("/device/event", r -> {
            HomeCommands.Watch w = HomeCommands.watch(st, r);
            String kind = r.q("kind");
            if (!Arrays.asList(HomeCommands.TERMINAL_KINDS).contains(kind)) return null;
            Map<String, Object> n = map("time", now());
            if (r.q("lat") != null) {
                n.put("gaodelat", HomeCommands.e6(r.q("lat")));
                n.put("gaodelng", HomeCommands.e6(r.q("lng")));
            }
            if ("pushfencing".equals(kind)) {
                n.put("notice", "in".equals(r.q("notice")) ? 1 : 0);
                n.put("fencingname", r.q("fencingname"));
                n.put("fencingid", r.q("fencingid"));
            }
            for (HomeCommands.Binding b : w.passed()) {
                notice(st, b.userid, w, kind, new java.util.LinkedHashMap<>(n));
                PushSdkCommands.push(st, b.userid, "single:" + w.terminalid);
            }
            return w.terminalid;
        });
        s.http("/device/group", r -> {
            HomeCommands.Watch w = HomeCommands.watch(st, r);
            String type = String.valueOf(r.q("type"));
            int fileType = "voice".equals(type) ? 1 : "image".equals(type) ? 2 : 3;
            c.toGroup(w, r.q("from"), fileType, r.body);
            return w.terminalid;
        });
        s.http("/device/shop", r -> {
            HomeCommands.Watch w = HomeCommands.watch(st, r);
            Map<String, Object> msg = map("pushPos", "MESSAGE_CENTER", "title", r.q("title"), "content", r.q("content"));
            if (r.q("url") != null) msg.put("url", r.q("url"));
            if (r.q("picUrl") != null) msg.put("picUrl", r.q("picUrl"));
            String json = s.gson.toJson(Collections.singletonList(msg));
            for (HomeCommands.Binding b : w.passed()) {
                if (r.q("userid") != null && !r.q("userid").equals(b.userid)) continue;
                notice(st, b.userid, w, "notify", map("terminalid", w.terminalid, "time", now(), "id", st.newId(), "imei", w.imei, "json", json));
                PushSdkCommands.push(st, b.userid, s.gson.toJson(map("pushTtype", "110", "terminalid", w.terminalid)));
            }
            return w.terminalid;
        });
        s.http("/device/inbox", r -> c.inbox(HomeCommands.watch(st, r)));
    }

    List<Map<String, Object>> inbox(HomeCommands.Watch w) {
        return ContactsCommands.list(inbox, w.terminalid);
    }

    Map<String, Object> stars(HomeCommands.Watch w, JsonObject r) {
        return stars.computeIfAbsent(w.terminalid + "|" + str(r, "type"), k -> map("currentnum", 0, "totalnum", 5, "reward", ""));
    }

    /** A voice or picture from the watch to each of its guardians (single chat). */
    String fromWatch(HomeCommands.Watch w, String kind, byte[] file, int imgType) {
        String id = st.file(file);
        for (HomeCommands.Binding b : w.passed()) {
            Map<String, Object> m = map("datetime", now(), "msgid", id);
            if ("img".equals(kind)) m.put("imgType", imgType);
            notice(st, b.userid, w, kind, m);
            PushSdkCommands.push(st, b.userid, "single:" + w.terminalid);
        }
        return id;
    }

    /** A group message from a guardian (sender) or the watch (null): to every other guardian and the watch. */
    void toGroup(HomeCommands.Watch w, String sender, int fileType, byte[] file) {
        String id = st.file(file);
        for (HomeCommands.Binding b : w.passed()) {
            if (b.userid.equals(sender)) continue;
            notice(st, b.userid, w, "group", map("upType", sender == null ? 0 : 1, "openuserid", sender,
                    "longadddatetime", String.valueOf(System.currentTimeMillis()), "msgid", id, "fileType", fileType));
            PushSdkCommands.push(st, b.userid, s.gson.toJson(map("pushTtype", "1", "terminalid", w.terminalid)));
        }
        if (sender != null) inbox(w).add(map("type", "group", "fileType", fileType, "from", sender, "time", now(), "url", s.url("/files/" + id)));
    }

    byte[] load(byte[] msg, VendorServer.Conn conn) {
        JsonObject r = JsonParser.parseString(new String(msg, 1, msg.length - 1, VendorServer.UTF8)).getAsJsonObject();
        byte[] file = s.account(r) == null ? null : st.files.get(String.valueOf(str(r, "msgid")));
        if (file == null) return new byte[]{(byte) 0xff};
        byte[] out = new byte[file.length + 1];
        out[0] = msg[0];
        System.arraycopy(file, 0, out, 1, file.length);
        return out;
    }

    byte[] upload(byte[] msg, VendorServer.Conn conn) {
        ByteBuffer b = ByteBuffer.wrap(msg, 1, msg.length - 1);
        int len = b.getInt();
        JsonObject r = JsonParser.parseString(new String(msg, 5, len, VendorServer.UTF8)).getAsJsonObject();
        byte[] file = Arrays.copyOfRange(msg, 5 + len, msg.length);
        Store.Account a = s.account(r);
        HomeCommands.Watch w = HomeCommands.byTerminal(st, str(r, "terminalid"));
        if (a == null || w == null || !w.passed().contains(w.bindings.get(a.userid))) return new byte[]{(byte) 0xff};
        int fileType = r.has("fileType") ? r.get("fileType").getAsInt() : msg[0] == 0x04 ? 1 : 2;
        if (conn.port == GROUP) {
            toGroup(w, a.userid, fileType, file);
        } else {
            String id = st.file(file);
            inbox(w).add(map("type", "single", "fileType", fileType, "from", a.userid, "time", now(), "url", s.url("/files/" + id)));
        }
        return new byte[]{0x04};
    }
}
