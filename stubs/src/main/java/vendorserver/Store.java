// Stands in for the vendor servers' data: the shared state every command handler reads and changes.
package vendorserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    public static class Account {
        public String userid, userkey, phone, country, password, nickname, unnid, products = "", videouserid;
        public String iconNarrow;
        /** serviceapi user info: name, address, area, description, sex, age. */
        public final Map<String, Object> info = new LinkedHashMap<>();
    }

    public static class Key {
        public byte[] key;
        public long expires;
    }

    static final SecureRandom RANDOM = new SecureRandom();
    public final AtomicLong ids = new AtomicLong(10000);
    /** phone → account, userid → account, third-party unnid → account. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Account> byId = new ConcurrentHashMap<>();
    public final Map<String, Account> byUnnid = new ConcurrentHashMap<>();
    /** phone → the last verification code sent (the device side reads it as the SMS). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** appid → session key. */
    public final Map<String, Key> keys = new ConcurrentHashMap<>();
    /** uploaded files: id → bytes, served at /files/id. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** userid → push client id (status 1 on). */
    public final Map<String, String> pushClients = new ConcurrentHashMap<>();
    public final Map<String, Object> channelConfig = new ConcurrentHashMap<>();
    public final Map<String, Object> welfare = new ConcurrentHashMap<>();
    public final Map<String, Object> newApp = new ConcurrentHashMap<>();
    // Watches (by IMEI), guardians, groups, contacts, settings: the home helper's maps go here.
    /** imei → watch (HomeCommands.Watch: bindings, guardians, admin, reports from the device side). */
    public final Map<String, HomeCommands.Watch> watches = new ConcurrentHashMap<>();
    /** "userid|terminalid|kind" → notices queued for that user (kinds as UserReadResult/TerminalReadResult/QueryChatMsgResult list names). */
    public final Map<String, java.util.List<Map<String, Object>>> notices = new ConcurrentHashMap<>();
    /** city → daily forecast items (HeWeather daily_forecast), set through the device side. */
    public final Map<String, Object> weather = new ConcurrentHashMap<>();

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Keeps a file, served at /files/id; gives its id. */
    public String file(byte[] b) {
        String id = newId();
        files.put(id, b);
        return id;
    }

    public static String random(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    public Account newAccount(String phone) {
        Account a = new Account();
        a.userid = newId();
        a.phone = phone;
        a.videouserid = "v" + a.userid;
        byId.put(a.userid, a);
        if (phone != null) accounts.put(phone, a);
        return a;
    }

    /** A new login: a fresh 32-character userkey. */
    public String login(Account a) {
        a.userkey = random(32, "0123456789abcdef");
        return a.userkey;
    }

    /** A session key: 8 printable ASCII bytes with odd parity (DES keeps them as they are), valid 2 hours. */
    public Map<String, Object> newKey() {
        Key k = new Key();
        k.key = new byte[8];
        for (int i = 0; i < 8; ) {
            int b = 0x21 + RANDOM.nextInt(0x5e);
            if (Integer.bitCount(b) % 2 == 1) k.key[i++] = (byte) b;
        }
        k.expires = System.currentTimeMillis() + 2 * 3600 * 1000L;
        String appid = random(16, "0123456789abcdef");
        keys.put(appid, k);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appid", appid);
        m.put("key", new String(k.key, VendorServer.UTF8));
        m.put("expires", k.expires);
        return m;
    }
}
