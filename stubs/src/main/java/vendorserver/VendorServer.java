// Stands in for the vendor's servers (socket JSON/binary ports, HTTP, plus a device side for the watch and the SMS gateway).
package vendorserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Extending it: an area writes vendorserver.FooCommands with {@code static void register(VendorServer s)} and adds the
 * line {@code FooCommands.register(this);} to the constructor. In register it calls
 * s.cmd("cmd", (req, conn) -> ok(result) | fail(code) | null for no reply)   JSON socket command (ports 11645/11695/11641;
 *     conn.send(obj) pushes more frames later, e.g. live location),
 * s.bin(port, cmdByte, (msg, conn) -> reply bytes | null)                    binary port 11647/11697 (msg starts with cmdByte),
 * s.tcp(port, socket -> ...)                                                  a raw TCP port with a protocol of its own,
 * s.http("/path", "/path#cmd-header" or "/prefix/", req -> String | byte[] | object as JSON | null = 404)  every HTTP port and the device side.
 * State lives in s.store (Store: accounts, codes, keys, files, push ids; areas add their own maps there or in their class).
 * s.account(req) finds the logged-in account from the request's userid+userkey; s.url(path) is a URL of this server.
 */
public class VendorServer {

    public static final int[] JSON_PORTS = {11645, 11695, 11641};
    public static final int[] BIN_PORTS = {11647, 11697};
    public static final int DEVICE_PORT = 18080;
    public static final int[] HTTP_PORTS = {80, 8081, 8092, 28081, DEVICE_PORT};
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final byte[] SECRET = "SECRET".getBytes(UTF8);

    public interface JsonCommand { Object handle(JsonObject req, Conn conn) throws Exception; }
    public interface BinCommand { byte[] handle(byte[] msg, Conn conn) throws Exception; }
    public interface HttpCommand { Object handle(HttpReq req) throws Exception; }

    public final Store store = new Store();
    public final Gson gson = new Gson();
    public String host;
    private final Map<String, JsonCommand> cmds = new ConcurrentHashMap<>();
    private final Map<Integer, BinCommand> bins = new ConcurrentHashMap<>();
    private final Map<String, HttpCommand> https = new ConcurrentHashMap<>();
    private final List<Closeable> servers = new ArrayList<>();
    private final List<HttpServer> httpServers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "vendorserver");
        t.setDaemon(true);
        return t;
    });

    public VendorServer() {
        AccountCommands.register(this);
        PushSdkCommands.register(this);
        AdCommands.register(this);
        HomeCommands.register(this);
        ChatCommands.register(this);
        MapCommands.register(this);
        ContactsCommands.register(this);
        ContentCommands.register(this);
        JaltalorPushCommands.register(this);
        CallCommands.register(this);
    }

    public static void main(String[] args) throws Exception {
        VendorServer s = new VendorServer().start(args.length > 0 ? args[0] : "127.0.0.1");
        System.out.println("vendor server on " + s.host + ", device side http://" + s.host + ":" + DEVICE_PORT + "/device/...");
        Thread.currentThread().join();
    }

    public void cmd(String name, JsonCommand c) { cmds.put(name, c); }
    public void bin(int port, int cmd, BinCommand c) { bins.put(port * 256 + (cmd & 0xff), c); }
    public void http(String path, HttpCommand c) { https.put(path, c); }
    /** A raw TCP port of its own protocol: each accepted socket goes to the handler on a pool thread. */
    public interface TcpCommand { void serve(Socket s) throws Exception; }
    private final Map<Integer, TcpCommand> tcps = new ConcurrentHashMap<>();
    public void tcp(int port, TcpCommand c) { tcps.put(port, c); }

    public static Map<String, Object> ok(Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("result", result);
        return m;
    }

    public static Map<String, Object> fail(int code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        return m;
    }

    public static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    public Store.Account account(JsonObject req) {
        Store.Account a = store.byId.get(String.valueOf(str(req, "userid")));
        return a != null && a.userkey != null && a.userkey.equals(str(req, "userkey")) ? a : null;
    }

    public String url(String path) {
        return "http://" + host + path;
    }

    public synchronized VendorServer start(String bindHost) throws IOException {
        host = bindHost;
        InetAddress addr = InetAddress.getByName(bindHost);
        for (int p : JSON_PORTS) listen(addr, p, true);
        for (int p : BIN_PORTS) listen(addr, p, false);
        for (Map.Entry<Integer, TcpCommand> t : tcps.entrySet()) {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(addr, t.getKey()));
            servers.add(ss);
            pool.execute(() -> {
                while (!ss.isClosed()) {
                    try {
                        Socket s = ss.accept();
                        pool.execute(() -> { try { t.getValue().serve(s); } catch (Exception ignored) { } finally { try { s.close(); } catch (IOException ignored) { } } });
                    } catch (IOException ignored) {
                    }
                }
            });
        }
        for (int p : HTTP_PORTS) {
            HttpServer h = HttpServer.create(new InetSocketAddress(addr, p), 50);
            h.createContext("/", this::serveHttp);
            h.setExecutor(pool);
            h.start();
            httpServers.add(h);
        }
        return this;
    }

    public synchronized void stop() {
        for (Closeable c : servers) try { c.close(); } catch (IOException ignored) { }
        for (HttpServer h : httpServers) h.stop(0);
        servers.clear();
        httpServers.clear();
    }

    private void listen(InetAddress addr, int port, boolean json) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(addr, port));
        servers.add(ss);
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> serve(new Conn(s, port, json)));
                } catch (IOException ignored) {
                }
            }
        });
    }

    /** One connection: frames in, one reply per frame (none when the handler gives null), until the client closes. */
    private void serve(Conn c) {
        try {
            while (true) {
                byte[] frame;
                try {
                    frame = c.readFrame();
                } catch (IOException eof) {
                    break;
                }
                byte[] msg = frame;
                c.key = null;
                if (startsWith(frame, SECRET) && frame.length >= 10) {
                    int n = ((frame[6] & 0xff) << 24) | ((frame[7] & 0xff) << 16) | ((frame[8] & 0xff) << 8) | (frame[9] & 0xff);
                    Store.Key k = store.keys.get(new String(frame, 10, n, UTF8));
                    if (k == null || k.expires < System.currentTimeMillis()) {
                        c.writeFrame(new byte[0]); // the client drops its key and asks for a new one
                        continue;
                    }
                    byte[] data = Arrays.copyOfRange(frame, 10 + n, frame.length);
                    if (c.json) data = Base64.getMimeDecoder().decode(data);
                    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k.key, "DES"), new IvParameterSpec(k.key));
                    msg = cipher.doFinal(data);
                    c.key = k.key;
                }
                if (msg.length > 0 && msg[0] == '{' && (c.json || c.key == null)) {
                    JsonObject req = JsonParser.parseString(new String(msg, UTF8)).getAsJsonObject();
                    String name = str(req, "cmd");
                    if ("getsecretkey".equals(name)) {
                        c.send(ok(store.newKey()));
                        continue;
                    }
                    if (c.json) {
                        JsonCommand h = cmds.get(String.valueOf(name));
                        Object reply = h == null ? fail(-1) : h.handle(req, c);
                        if (reply != null) c.send(reply);
                        continue;
                    }
                }
                BinCommand b = msg.length > 0 ? bins.get(c.port * 256 + (msg[0] & 0xff)) : null;
                byte[] reply = b == null ? new byte[]{(byte) 0xff} : b.handle(msg, c);
                if (reply != null) c.sendBytes(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
    }

    static boolean startsWith(byte[] b, byte[] prefix) {
        if (b.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) if (b[i] != prefix[i]) return false;
        return true;
    }

    /** A client connection; send() may be called from any thread. */
    public class Conn {
        final Socket socket;
        public final int port;
        final boolean json;
        volatile byte[] key;
        private final DataInputStream in;
        private final DataOutputStream out;

        Conn(Socket s, int port, boolean json) {
            this.socket = s;
            this.port = port;
            this.json = json;
            try {
                in = new DataInputStream(s.getInputStream());
                out = new DataOutputStream(s.getOutputStream());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        byte[] readFrame() throws IOException {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return b;
        }

        synchronized void writeFrame(byte[] b) throws IOException {
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }

        public void send(Object reply) throws Exception {
            sendBytes((reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(UTF8));
        }

        /** Encrypted (DES/ECB, base64 on JSON ports, after "SECRET") when the request was. */
        public void sendBytes(byte[] b) throws Exception {
            byte[] k = key;
            if (k != null) {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
                byte[] data = cipher.doFinal(b);
                if (json) data = Base64.getMimeEncoder().encode(data);
                b = new byte[SECRET.length + data.length];
                System.arraycopy(SECRET, 0, b, 0, SECRET.length);
                System.arraycopy(data, 0, b, SECRET.length, data.length);
            }
            writeFrame(b);
        }

        public boolean isClosed() {
            return socket.isClosed();
        }

        public void close() {
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    /** An HTTP request: query, headers, multipart parts (or the raw body). */
    public static class HttpReq {
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, byte[]> parts = new HashMap<>();
        public byte[] body;
        public HttpExchange exchange;

        public String q(String name) { return query.get(name); }
        public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }
        public String part(String name) { byte[] b = parts.get(name); return b == null ? null : new String(b, UTF8); }
        public JsonObject json(String part) { String s = part(part); return s == null ? null : JsonParser.parseString(s).getAsJsonObject(); }
        /** The query plus a url-encoded form body. */
        public Map<String, String> form() throws IOException {
            Map<String, String> m = new HashMap<>(query);
            decode(new String(body, UTF8), m);
            return m;
        }
    }

    private void serveHttp(HttpExchange ex) throws IOException {
        try {
            HttpReq r = new HttpReq();
            r.exchange = ex;
            r.path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) decode(raw, r.query);
            r.body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("boundary=")) parseMultipart(r, type.substring(type.indexOf("boundary=") + 9));
            String cmd = ex.getRequestHeaders().getFirst("cmd");
            HttpCommand h = cmd != null && https.containsKey(r.path + "#" + cmd) ? https.get(r.path + "#" + cmd) : https.get(r.path);
            for (String k : https.keySet()) if (h == null && k.endsWith("/") && r.path.startsWith(k)) h = https.get(k);
            Object reply = h == null ? null : h.handle(r);
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = reply instanceof byte[] ? (byte[]) reply : (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(UTF8);
            ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
                    : reply instanceof String && !((String) reply).startsWith("{") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static void decode(String raw, Map<String, String> into) throws IOException {
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void parseMultipart(HttpReq r, String boundary) {
        Charset latin = Charset.forName("ISO-8859-1");
        String body = new String(r.body, latin);
        for (String part : body.split("--" + boundary.replace("\"", ""), -1)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            r.parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(latin));
        }
    }
}
