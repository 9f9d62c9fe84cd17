// Stands in for the vendor's account service: codes, register, login, third-party login, user info, uploads, app config.
package vendorserver;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import static vendorserver.HomeCommands.map;
import static vendorserver.VendorServer.fail;
import static vendorserver.VendorServer.ok;
import static vendorserver.VendorServer.str;

public class AccountCommands {

    /** Reply codes the app's callers check. */
    public static final int NOT_LOGGED_IN = 1, TAKEN = 2, WRONG_PASSWORD = 3, WRONG_CODE = 6, NO_USER = 7;

    public static void register(VendorServer s) {
        Store st = s.store;
        st.channelConfig.put("showfifthhads", 1);
        st.channelConfig.put("spareone", "");
        st.welfare.put("version", "1");
        st.welfare.put("title", "Welfare");
        st.welfare.put("iftanchu", "0");
        st.newApp.put("ver", "101");

        s.cmd("getvalidcode", (r, c) -> st.accounts.containsKey(phone(r, "phone")) ? fail(TAKEN) : sendCode(st, phone(r, "phone")));
        VendorServer.JsonCommand resetCode = (r, c) -> st.accounts.containsKey(phone(r, "phone")) ? sendCode(st, phone(r, "phone")) : fail(NO_USER);
        s.cmd("getvalidcodeforreset", resetCode);
        s.cmd("forgetpass", resetCode);
        s.cmd("register", (r, c) -> {
            String phone = phone(r, "username");
            if (st.accounts.containsKey(phone)) return fail(TAKEN);
            if (!useCode(st, phone, str(r, "validcode"))) return fail(WRONG_CODE);
            Store.Account a = st.newAccount(phone);
            a.country = str(r, "country");
            a.password = str(r, "userpwd");
            a.nickname = phone;
            return ok(null);
        });
        s.cmd("resetpwd", (r, c) -> {
            Store.Account a = st.accounts.get(phone(r, "username"));
            if (a == null) return fail(NO_USER);
            if (!useCode(st, a.phone, str(r, "validcode"))) return fail(WRONG_CODE);
            a.password = str(r, "userpwd");
            return ok(null);
        });
        s.cmd("login", (r, c) -> {
            Store.Account a = st.accounts.get(phone(r, "username"));
            if (a == null) return fail(NO_USER);
            if (!a.password.equals(str(r, "userpwd"))) return fail(WRONG_PASSWORD);
            st.login(a);
            return ok(map("userid", a.userid, "userkey", a.userkey, "nickname", a.nickname, "username", a.phone,
                    "products", a.products, "videouserid", a.videouserid));
        });
        s.cmd("updateuser", (r, c) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(NOT_LOGGED_IN);
            if (!a.password.equals(str(r, "userpwd"))) return fail(WRONG_PASSWORD);
            a.password = str(r, "newpwd");
            return ok(null);
        });
        s.cmd("loginother", (r, c) -> {
            Store.Account a = st.byUnnid.get(String.valueOf(str(r, "unnid")));
            if (a == null) {
                a = st.newAccount(null);
                a.unnid = str(r, "unnid");
                a.nickname = str(r, "nickname");
                st.byUnnid.put(a.unnid, a);
            }
            return other(st, a);
        });
        s.cmd("binduserrelation", (r, c) -> {
            Store.Account a = st.accounts.get(phone(r, "username"));
            if (a == null) return fail(NO_USER);
            if (!a.password.equals(str(r, "userpwd"))) return fail(WRONG_PASSWORD);
            return link(st, a, str(r, "unnid"));
        });
        s.cmd("binduserrelationset", (r, c) -> {
            if (s.account(r) == null) return fail(NOT_LOGGED_IN);
            Store.Account a = st.accounts.get(phone(r, "username"));
            if (a == null) return fail(NO_USER);
            if (!a.password.equals(str(r, "userpwd"))) return fail(WRONG_PASSWORD);
            return link(st, a, str(r, "unnid"));
        });
        s.cmd("loginotherupdate", (r, c) -> {
            String phone = phone(r, "phone");
            if (st.accounts.containsKey(phone)) return fail(TAKEN);
            Store.Account a = st.byUnnid.get(String.valueOf(str(r, "unnid")));
            if (a == null) {
                a = st.newAccount(null);
                a.unnid = str(r, "unnid");
                st.byUnnid.put(a.unnid, a);
            }
            a.phone = phone;
            a.country = str(r, "country");
            a.nickname = str(r, "nickname");
            st.accounts.put(phone, a);
            return other(st, a);
        });
        s.cmd("updatepushnotificationforgetui", (r, c) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(NOT_LOGGED_IN);
            if ("1".equals(str(r, "status"))) st.pushClients.put(a.userid, str(r, "user_id"));
            else st.pushClients.remove(a.userid);
            return ok(null);
        });
        s.cmd("querychannelconfig", (r, c) -> ok(st.channelConfig));
        s.cmd("welfarehandler", (r, c) -> {
            Map<String, Object> m = new LinkedHashMap<>(st.welfare);
            m.putIfAbsent("htmlurl", s.url("/h5/welfare.html"));
            return ok(m);
        });
        s.cmd("getnewapp", (r, c) -> {
            String latest = (String) st.newApp.get("ver");
            Map<String, Object> m = map("ver", latest);
            if (Long.parseLong(latest) > Long.parseLong(str(r, "ver"))) m.put("url", s.url("/files/app_" + latest + ".apk"));
            return ok(m);
        });
        s.cmd("queryuserimage", (r, c) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(NOT_LOGGED_IN);
            return ok(map("narrowimageurl", a.iconNarrow));
        });
        s.cmd("updateuserimage", (r, c) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(NOT_LOGGED_IN);
            a.iconNarrow = str(r, "narrowpathurl");
            return ok(null);
        });

        s.http("/serviceapihttp", r -> {
            byte[] f = r.parts.get("f");
            if (r.q("userid") != null && s.account(query(r)) == null) return fail(NOT_LOGGED_IN);
            if (f == null) return fail(-1);
            JsonObject p = r.json("eqcjson");
            String id = st.newId() + "." + (p == null || str(p, "fileextraname") == null ? "bin" : str(p, "fileextraname"));
            st.files.put(id, f);
            return ok(map("syspathurl", s.url("/files/" + id), "narrowpathurl", s.url("/files/" + id)));
        });
        s.http("/files/", r -> st.files.get(r.path.substring("/files/".length())));
        s.http("/serviceapi#getuserinfo", r -> {
            Store.Account a = s.account(r.json("j"));
            return entity(a == null ? NOT_LOGGED_IN : 0, a == null ? "{}" : s.gson.toJson(a.info));
        });
        s.http("/serviceapi#updateuserinfo", r -> {
            JsonObject j = r.json("j");
            Store.Account a = s.account(j);
            if (a == null) return entity(NOT_LOGGED_IN, "{}");
            for (String k : new String[]{"name", "address", "area", "description", "sex", "age"})
                if (j.has(k)) a.info.put(k, j.get(k).isJsonPrimitive() && j.get(k).getAsJsonPrimitive().isNumber() ? j.get(k).getAsInt() : str(j, k));
            return entity(0, "{}");
        });
        // Device side: the SMS the gateway would send.
        s.http("/device/sms", r -> st.codes.get(String.valueOf(r.q("phone"))));
    }

    private static String phone(JsonObject r, String field) {
        return String.valueOf(str(r, field));
    }

    private static Object sendCode(Store st, String phone) {
        st.codes.put(phone, Store.random(6, "0123456789"));
        return ok(null);
    }

    private static boolean useCode(Store st, String phone, String code) {
        return code != null && st.codes.remove(phone, code);
    }

    private static JsonObject query(VendorServer.HttpReq r) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", r.q("userid"));
        o.addProperty("userkey", r.q("userkey"));
        return o;
    }

    /** serviceapi body: 4-byte state code, then JSON. */
    private static byte[] entity(int code, String json) {
        byte[] j = json.getBytes(VendorServer.UTF8);
        return ByteBuffer.allocate(4 + j.length).putInt(code).put(j).array();
    }

    private static Object link(Store st, Store.Account a, String unnid) {
        Store.Account old = st.byUnnid.get(String.valueOf(unnid));
        if (old != null && old != a && old.phone == null) st.byId.remove(old.userid);
        a.unnid = unnid;
        st.byUnnid.put(unnid, a);
        return other(st, a);
    }

    private static Object other(Store st, Store.Account a) {
        st.login(a);
        return ok(map("phone", a.phone == null ? "" : a.phone, "userid", a.userid, "userkey", a.userkey, "type", a.password == null ? "0" : "1",
                "phonea", a.phone, "areacode", a.country, "username", a.phone, "products", a.products, "videouserid", a.videouserid));
    }
}
