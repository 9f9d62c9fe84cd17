// Stands in for the vendor's content service: banners, card texts, growup diary, knowledge questions, AR card shop, news lists, H5 and shop pages.
package vendorserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static vendorserver.HomeCommands.map;
import static vendorserver.HomeCommands.mine;
import static vendorserver.HomeCommands.now;
import static vendorserver.VendorServer.fail;
import static vendorserver.VendorServer.ok;
import static vendorserver.VendorServer.str;

public class ContentCommands {
    public static final int NOT_BOUGHT = 40, NO_PRODUCT = 41;
    static final String PACK_VERSION = "2.0";
    static final String[] CATEGORIES = {"preschool/math", "preschool/common sense", "preschool/Easychinese", "preschool/voice",
            "afterschool/earth home", "afterschool/society", "afterschool/culture", "afterschool/science"};
    /** Knowledge questions the watch asks, one a day: type, question, answer, picture. */
    static final String[][] KNOWLEDGE = {{"Science", "Why is the sky blue?", "Air scatters blue light most", "1.png"},
            {"Earth", "Which is the largest ocean?", "The Pacific", "2.png"}, {"Math", "What is 7 + 8?", "15", "0"},
            {"Culture", "How many days has a leap year?", "366", "3.png"}};
    /** AR card groups: group name, then per product id, name, free, price, picture count. */
    static final Object[][] PRODUCTS = {{"Animals", new String[]{"p1", "Farm animals", "1", "0", "4"}, new String[]{"p2", "Wild animals", "0", "6", "4"}},
            {"Space", new String[]{"p3", "Planets", "0", "8", "3"}}};
    static final String[] CHANNELS = {"00060", "00061", "00095", "90007"};
    static final Map<Store, ContentCommands> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    final VendorServer s;
    /** terminalid → knowledge questions asked, oldest first (asklistid, askdate, ctype, askinfo, completestate, picurl, vicurl). */
    final Map<String, List<Map<String, Object>>> asked = new ConcurrentHashMap<>();
    /** userid|productpayid → order id of a paid order. */
    final Map<String, String> bought = new ConcurrentHashMap<>();
    /** terminalid → diary entries (content, addtime) the watch side added; and AR card downloads sent to the watch. */
    final Map<String, List<Map<String, Object>>> diary = new ConcurrentHashMap<>();
    public final List<String> downloads = Collections.synchronizedList(new ArrayList<>());

    ContentCommands(VendorServer s) {
        this.s = s;
    }

    public static ContentCommands of(Store st) {
        return BY_STORE.get(st);
    }

    public static void register(VendorServer s) {
        ContentCommands c = new ContentCommands(s);
        BY_STORE.put(s.store, c);
        Store st = s.store;
        s.cmd("querybannerlisthandler", (r, conn) -> {
            List<Object> l = new ArrayList<>();
            for (int i = 1; i <= 3; i++) l.add(map("bannerpicurl", s.url("/content/img/banner" + i + ".png"), "bannerurl", s.url("/eqchtml/GrowupHtml/banner" + i + ".html?type=" + str(r, "bannertype"))));
            return ok(l);
        });
        s.cmd("queryguanggaohandler", (r, conn) -> {
            List<Object> ads = new ArrayList<>();
            for (int i = 1; i <= 3; i++)
                ads.add(map("atitle", "Banner " + i, "bannerpicurl", s.url("/content/img/banner" + i + ".png"), "btitle", "", "ordernum", i, "advertype", "1", "gtype", "1",
                        "bannerurl", i == 3 ? s.url("/v2/feature/youzan-shop") : s.url("/eqchtml/GrowupHtml/banner" + i + ".html?gpostion=" + str(r, "gpostion"))));
            return ok(Collections.singletonList(map("gtype", "1", "ifopen", 1, "ordernum", 1, "listguanggao", ads)));
        });
        s.cmd("querycopywritinglisthandler", (r, conn) -> ok(java.util.Arrays.asList(
                map("btype", 1, "content", "Join the step contest", "url", s.url("/eqchtml/GrowupHtml/game.html")),
                map("btype", 2, "content", "The contest starts soon", "url", s.url("/eqchtml/GrowupHtml/game.html")),
                map("btype", 3, "content", "eqcname walked eqcgameb steps today", "url", s.url("/eqchtml/GrowupHtml/game.html")),
                map("btype", 4, "content", "The contest is over", "url", s.url("/eqchtml/GrowupHtml/game.html")))));
        s.cmd("querygamebshandler", (r, conn) -> {
            HomeCommands.Watch w = mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            List<HomeCommands.Watch> all = new ArrayList<>(st.watches.values());
            all.sort((a, b) -> today(b) - today(a));
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < all.size(); i++)
                l.add(map("ifoneself", all.get(i) == w ? 1 : 0, "name", all.get(i).name, "countstep", today(all.get(i)), "order", i + 1));
            return ok(map("state", 1, "content", w.name + ": " + today(w), "url", s.url("/eqchtml/GrowupHtml/game.html"), "gameinfoList", l));
        });
        s.cmd("querygrowupdiarylisthandler", (r, conn) -> {
            HomeCommands.Watch w = mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            List<Map<String, Object>> l = new ArrayList<>(c.diary.getOrDefault(w.terminalid, new ArrayList<>()));
            synchronized (w.steps) {
                for (Map.Entry<String, Integer> e : w.steps.entrySet())
                    l.add(map("content", "eqcname walked " + e.getValue() + " steps", "addtime", e.getKey() + " 21:00:00"));
            }
            l.sort((a, b) -> String.valueOf(b.get("addtime")).compareTo(String.valueOf(a.get("addtime"))));
            return ok(l);
        });
        s.cmd("addgrowupdiaryhandler", (r, conn) -> {
            HomeCommands.Watch w = mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            ContactsCommands.list(c.diary, w.terminalid).add(map("content", VendorServer.str(r, "content"), "addtime", now()));
            return ok(null);
        });
        s.cmd("productpicnewqueryhandler", (r, conn) -> mine(st, r) == null ? fail(HomeCommands.NOT_OWNER)
                : ok(map("typename", ((String[]) PRODUCTS[0][1])[1], "picurl", s.url("/content/img/p1.png"))));
        s.cmd("askversion", (r, conn) -> s.account(r) == null ? fail(AccountCommands.NOT_LOGGED_IN)
                : ok(map("askversion", PACK_VERSION, "zipurl", s.url("/content/question.zip"), "zippictureurl", s.url("/content/img/"), "zipvoiceurl", s.url("/content/voice/"))));
        s.cmd("queryiknowledgehandler", (r, conn) -> {
            HomeCommands.Watch w = mine(st, r);
            return w == null ? fail(HomeCommands.NOT_OWNER) : ok(c.current(w));
        });
        s.cmd("queryiknowledgehistoryhandler", (r, conn) -> {
            HomeCommands.Watch w = mine(st, r);
            if (w == null) return fail(HomeCommands.NOT_OWNER);
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> q : c.asked.getOrDefault(w.terminalid, new ArrayList<>()))
                if (!q.get("asklistid").equals(str(r, "asklistid"))) l.add(0, q);
            return ok(l);
        });
        s.cmd("productpayquery", (r, conn) -> {
            Store.Account a = s.account(r);
            if (a == null || mine(st, r) == null) return fail(HomeCommands.NOT_OWNER);
            List<Object> groups = new ArrayList<>();
            for (Object[] g : PRODUCTS) {
                List<Object> l = new ArrayList<>();
                for (int i = 1; i < g.length; i++) {
                    String[] p = (String[]) g[i];
                    String order = c.bought.get(a.userid + "|" + p[0]);
                    l.add(map("productpayid", p[0], "producturl", s.url("/content/img/" + p[0] + ".png"), "iffree", p[2], "ifbuy", order == null ? "0" : "1",
                            "money", p[3], "productname", p[1], "productdec", p[1] + " in AR", "productpicnum", p[4], "productdownnum", String.valueOf(c.count(p[0])),
                            "productsize", "512", "orderid", order == null ? "" : order));
                }
                groups.add(map("productname", g[0], "productpay", l));
            }
            return ok(groups);
        });
        s.cmd("productpicpayquery", (r, conn) -> {
            String[] p = product(str(r, "productpayid"));
            if (mine(st, r) == null || p == null) return p == null ? fail(NO_PRODUCT) : fail(HomeCommands.NOT_OWNER);
            List<Object> l = new ArrayList<>();
            for (int i = 1; i <= Integer.parseInt(p[4]); i++) l.add(map("picurl", s.url("/content/img/" + p[0] + "_" + i + ".png"), "picname", p[1] + " " + i));
            return ok(l);
        });
        s.cmd("productpicpaydown", (r, conn) -> {
            Store.Account a = s.account(r);
            HomeCommands.Watch w = mine(st, r);
            String[] p = product(str(r, "productpayid"));
            if (a == null || w == null) return fail(HomeCommands.NOT_OWNER);
            if (p == null) return fail(NO_PRODUCT);
            if (!"1".equals(p[2]) && c.bought.get(a.userid + "|" + p[0]) == null) return fail(NOT_BOUGHT);
            c.downloads.add(w.terminalid + "|" + p[0]);
            return ok(null);
        });
        s.cmd("createpayorder", (r, conn) -> {
            Store.Account a = s.account(r);
            if (a == null) return fail(AccountCommands.NOT_LOGGED_IN);
            String id = st.newId();
            String paid = c.bought.get(a.userid + "|" + str(r, "productpayid"));
            return ok(map("orderid", paid != null ? paid : id, "paystate", paid != null ? "1" : "0"));
        });
        s.http("/jaltalor/newslist", r -> c.news(r.q("channel"), r.q("tid"), r.q("op")));
        s.http("/jaltalor/", r -> page(r.path.substring(r.path.lastIndexOf('/') + 1), "News " + r.path.substring(10)));
        s.http("/eqchtml/", r -> page(r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", ""), r.exchange.getRequestURI().toString()));
        s.http("/v2/feature/", r -> page("Shop", "Shop " + r.path.substring(12)));
        s.http("/content/img/", r -> png(new Color(r.path.hashCode() & 0xffffff)));
        s.http("/content/voice/", r -> new byte[1024]);
        s.http("/content/question.zip", r -> pack());
        s.http("/sso/open/login", r -> {
            Map<String, String> form = r.form();
            Store.Account a = st.byId.get(String.valueOf(form.get("open_user_id")));
            if (a == null) return map("code", 1, "msg", "登录失败");
            return map("code", 0, "msg", "登录成功", "data", s.gson.toJson(map("access_token", a.userkey, "cookie_key", "open_cookie_" + a.userid, "cookie_value", a.userkey)));
        });
        s.http("/sso/open/logout", r -> map("code", 0, "msg", "ok"));
        s.http("/device/diary", r -> {
            HomeCommands.Watch w = HomeCommands.watch(st, r);
            ContactsCommands.list(c.diary, w.terminalid).add(map("content", r.q("content"), "addtime", now()));
            return w.terminalid;
        });
    }

    /** Marks the asked question answered (the praise from the knowledge screen names it). */
    void answered(HomeCommands.Watch w, String asklistid) {
        for (Map<String, Object> q : asked.getOrDefault(w.terminalid, new ArrayList<>()))
            if (q.get("asklistid").equals(asklistid)) q.put("completestate", 1);
    }

    /** Today's question: the last one asked while unanswered, else the next from the list. */
    synchronized Map<String, Object> current(HomeCommands.Watch w) {
        List<Map<String, Object>> l = ContactsCommands.list(asked, w.terminalid);
        if (!l.isEmpty() && Integer.valueOf(0).equals(l.get(l.size() - 1).get("completestate"))) return l.get(l.size() - 1);
        String[] k = KNOWLEDGE[l.size() % KNOWLEDGE.length];
        Map<String, Object> q = map("asklistid", s.store.newId(), "askdate", now().substring(0, 10), "ctype", k[0],
                "askinfo", "[" + (l.size() + 1) + "][" + k[1] + "][" + k[2] + "][" + k[3] + "]" + String.format("%04d", l.size() + 1),
                "completestate", 0, "picurl", s.url("/content/img/"), "vicurl", s.url("/content/voice/"));
        l.add(q);
        return q;
    }

    int count(String productpayid) {
        int n = 0;
        synchronized (downloads) {
            for (String d : downloads) if (d.endsWith("|" + productpayid)) n++;
        }
        return n;
    }

    static String[] product(String id) {
        for (Object[] g : PRODUCTS) for (int i = 1; i < g.length; i++) if (((String[]) g[i])[0].equals(id)) return (String[]) g[i];
        return null;
    }

    static int today(HomeCommands.Watch w) {
        Integer n = w.steps.get(now().substring(0, 10));
        return n == null ? 0 : n;
    }

    /** A channel lists 30 items, newest first, 10 a page; t is an item's number, op "1" gives the items after tid. */
    Object news(String channel, String tid, String op) {
        if (channel == null || !java.util.Arrays.asList(CHANNELS).contains(channel)) return map("code", 1, "result", map("newsList", new ArrayList<>()));
        int from = "1".equals(op) && tid != null && tid.matches("\\d+") ? Integer.parseInt(tid) - 1 : 30;
        List<Object> l = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int n = from; n > Math.max(0, from - 10); n--) {
            List<Object> images = new ArrayList<>();
            for (int i = 0; i < (n % 3 == 0 ? 1 : n % 3 == 1 ? 3 : 0); i++)
                images.add(map("simage", s.url("/content/img/news" + n + "_" + i + ".png"), "limage", s.url("/content/img/news" + n + "_" + i + "l.png")));
            String page = s.url("/jaltalor/" + channel + "/" + n + ".html");
            l.add(map("t", String.valueOf(n), "title", "Channel " + channel + " story " + n, "source", "News desk", "time", f.format(new Date(1700000000000L + n * 3600000L)),
                    "detailUrl", page, "shareUrl", page, "showType", n % 7 == 0 ? "fbigImage" : "normal", "isAd", false, "image", images));
        }
        return map("code", 0, "result", map("newsList", l));
    }

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static byte[] png(Color color) throws Exception {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The question pack: ask_<version>/<category>/questions.json, two questions each. */
    static byte[] pack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < CATEGORIES.length; i++) {
                zip.putNextEntry(new ZipEntry("ask_" + PACK_VERSION + "/" + CATEGORIES[i] + "/questions.json"));
                String name = CATEGORIES[i].substring(CATEGORIES[i].indexOf('/') + 1);
                String json = "[{\"question\":\"" + name + " question 1\",\"questionNumber\":1,\"uri\":\"" + (i + 1) + "_1.png\",\"answer\":\"" + name + " answer 1\"},"
                        + "{\"question\":\"" + name + " question 2\",\"questionNumber\":2,\"uri\":\"" + (i == 3 ? (i + 1) + "_2.mp3" : "0") + "\",\"answer\":\"" + name + " answer 2\"}]";
                zip.write(json.getBytes(VendorServer.UTF8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
