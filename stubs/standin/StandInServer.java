/*
 * Stand-in for every server the app talks to: its own service (userRegister.php, userVerity.php,
 * checkFlow.php, ... on the *.service.example / *.mirror.example hosts), the billing hosts
 * (billing.example, keys.payments.example: Alipay order and result, PayPal, card charges), the
 * IP-location service (www.ip-api.com/json) and the download hosts (config, disallowed apps, GIFs).
 * One com.sun.net.httpserver server on 127.0.0.1; the JVM settings http.proxyHost/http.proxyPort
 * send the app's http:// requests to it, so it dispatches on the request path's file name whatever
 * the host. Every answer is built from the state below, which runs and tests set. Billing answers
 * unpaid unless a test sets billingPaid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final long GIB = 1024L * 1024 * 1024;

    /** One account, keyed by e-mail. The free plan: plan "null", 1 GiB left, yearly "0000-00-00". */
    public static class Account {
        public final String email;
        public String lastCode;
        public String cookie;
        public final Map<String, Device> devices = new LinkedHashMap<>();
        public int maxDevices;
        /** checkFlow "all": bytes of every plan the account holds. */
        public long all = GIB;
        /** "flow": plan code or "null", bytes left, yearly (yyyy-MM-dd); no "flow" when plan is null. */
        public String plan = "null";
        public long planLeft = GIB;
        public String yearly = "0000-00-00";
        /** "limit_flow" (monthly plan): sent only when limitPlan is not null. */
        public String limitPlan;
        public long limitLeft;
        public String limitTime;
        /** checkMouthlyOfiOS "subject": the next month's plan bought, "null" when none. */
        public String nextMonth = "null";
        /** Card subscription state: 2000 none, 2200 running, 2201 failed, 2202 cancelled. */
        public int subState = 2000;

        Account(String email, int maxDevices) {
            this.email = email;
            this.maxDevices = maxDevices;
        }
    }

    public static class Device {
        public final String deviceId;
        public String name = "";
        public String os = "Android";
        public String notificationId = "";
        public String version = "";

        public Device(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public static class Plan {
        public final String code;
        public int flow;
        public String subject;
        public int amount;
        public int rmbFee;

        public Plan(String code, int flow, String subject, int amount, int rmbFee) {
            this.code = code;
            this.flow = flow;
            this.subject = subject;
            this.amount = amount;
            this.rmbFee = rmbFee;
        }
    }

    public static class Msg {
        public final int id;
        public String title, content, link;

        public Msg(int id, String title, String content, String link) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.link = link;
        }
    }

    public static class Gif {
        public String pcode, file;

        public Gif(String pcode, String file) {
            this.pcode = pcode;
            this.file = file;
        }
    }

    private static StandInServer instance;

    /** Starts the one server on a free loopback port (once) and points the JVM's HTTP proxy at it. */
    public static synchronized StandInServer startAndProxy() {
        if (instance == null) {
            final StandInServer s = new StandInServer();
            try {
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            s.http.createContext("/", s::serve);
            s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread so that the server's own dispatcher thread is a daemon
            // too and never keeps the JVM alive.
            Thread starter = new Thread(s.http::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            instance = s;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        return instance;
    }

    private HttpServer http;
    private final Random random = new Random();

    // ---- state (reset() puts back the defaults) ----
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public volatile int defaultMaxDevices;
    /** The VPN node the app connects to (ss://method:cookie@node:port). */
    public volatile String vpnNode, vpnPort, vpnMethod;
    /** The six plans, in the order the app reads them (V2011, V2012, V2013, V1011, V1014, V1015). */
    public final Map<String, Plan> prices = new LinkedHashMap<>();
    public volatile String latestVersion, updateTitle, updateDescription, updateLink;
    public volatile boolean updateForced;
    public final List<Msg> messages = new ArrayList<>();
    public volatile String configFile, disallowFile;
    public volatile int configVersion, disallowVersion;
    /** Up to three GIFs; the files live in the data folder. */
    public final List<Gif> gifs = new ArrayList<>();
    /** Host (no scheme) of the download links for config, disallowed apps and GIFs. */
    public volatile String downloadHost;
    /** The IP look-up's answer. */
    public volatile String regionName, city, countryCode;
    public volatile double lat, lon;
    /** Where the service URLs in userVerity/userLogin replies point ("http://host/dir/"); null: the host and folder the request used. */
    public volatile String serviceBase;
    public volatile String paypalClientId, stripeKey;
    /** Billing: false answers every payment unpaid. Only tests set it. */
    public volatile boolean billingPaid;
    /** addDownloadLog.php posts: {device_ID, version, source, download_type}. */
    public final List<Map<String, String>> downloadLogs = new ArrayList<>();
    /** File names answered 404, as by a server that fails them. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** The file name of each request served, in order ("" for the card key host's root). */
    public final List<String> requests = new ArrayList<>();
    private final Set<String> handledOrders = new HashSet<>();
    private int orderCount;

    private StandInServer() {
        reset();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized void reset() {
        accounts.clear();
        defaultMaxDevices = 3;
        vpnNode = "node1.service.example";
        vpnPort = "8388";
        vpnMethod = "aes-256-cfb";
        prices.clear();
        addPlan(new Plan("V2011", 2, "2G - No Expiry", 6, 40));
        addPlan(new Plan("V2012", 8, "8G - No Expiry", 14, 95));
        addPlan(new Plan("V2013", 20, "20G - No Expiry", 28, 190));
        addPlan(new Plan("V1011", 2, "2G Monthly Plan", 4, 27));
        addPlan(new Plan("V1014", 8, "8G Monthly Plan", 9, 60));
        addPlan(new Plan("V1015", 20, "20G Monthly Plan", 16, 108));
        latestVersion = "2.0";
        updateTitle = "New version";
        updateDescription = "A new version of the app is available.";
        updateLink = "http://files.mirror.example/VPNZ.apk";
        updateForced = false;
        messages.clear();
        configFile = "proxy_config.txt";
        disallowFile = "disallow_apps.txt";
        configVersion = 1;
        disallowVersion = 1;
        gifs.clear();
        gifs.add(new Gif("P101", "gif_red.gif"));
        gifs.add(new Gif("P102", "gif_green.gif"));
        gifs.add(new Gif("P103", "gif_blue.gif"));
        downloadHost = "files.mirror.example";
        regionName = "Hong Kong";
        city = "Hong Kong";
        countryCode = "HK";
        lat = 22.3;
        lon = 114.2;
        serviceBase = null;
        paypalClientId = "paypal-client-" + hex(8);
        stripeKey = "pk_test_" + hex(12);
        billingPaid = false;
        downloadLogs.clear();
        requests.clear();
        failing.clear();
        handledOrders.clear();
        orderCount = 0;
    }

    public synchronized void addPlan(Plan plan) {
        prices.put(plan.code, plan);
    }

    /** The account for this e-mail, made (on the free plan, no cookie yet) if new. */
    public synchronized Account account(String email) {
        Account a = accounts.get(email);
        if (a == null) {
            a = new Account(email, defaultMaxDevices);
            accounts.put(email, a);
        }
        return a;
    }

    /** The account, with a cookie as after a sign-in. */
    public synchronized Account signedIn(String email) {
        Account a = account(email);
        if (a.cookie == null) a.cookie = hex(16);
        return a;
    }

    /** The code last "mailed" by userRegister.php, null if none. */
    public synchronized String lastCode(String email) {
        Account a = accounts.get(email);
        return a == null ? null : a.lastCode;
    }

    public synchronized Device addDevice(String email, String deviceId) {
        Account a = account(email);
        Device d = a.devices.get(deviceId);
        if (d == null) {
            d = new Device(deviceId);
            a.devices.put(deviceId, d);
        }
        return d;
    }

    public synchronized Msg addMessage(String title, String content, String link) {
        Msg m = new Msg(messages.size() + 1, title, content, link);
        messages.add(m);
        return m;
    }

    /** How many requests for this file name were served since the last reset. */
    public synchronized int count(String name) {
        int n = 0;
        for (String r : requests) if (r.equals(name)) n++;
        return n;
    }

    public File dataDir() {
        return new File(System.getProperty("standin.dir", "stubs/standin"));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getPath();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            String dir = path.substring(0, path.lastIndexOf('/') + 1);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.isEmpty() && path.length() > 1) {
                // ".../alipay/": the folder's own name
                String p = path.substring(0, path.length() - 1);
                name = p.substring(p.lastIndexOf('/') + 1);
                dir = p.substring(0, p.lastIndexOf('/') + 1);
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            InputStream in = ex.getRequestBody();
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);

            byte[] file;
            String reply;
            synchronized (this) {
                requests.add(name);
                file = failing.contains(name) ? null : servedFile(name);
                reply = file == null && !failing.contains(name) ? answer(name, params, "http://" + host + dir) : null;
            }
            if (file != null) {
                send(ex, 200, "application/octet-stream", file);
            } else if (reply == null) {
                send(ex, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] servedFile(String name) throws IOException {
        boolean known = name.equals(configFile) || name.equals(disallowFile);
        for (Gif g : gifs) known |= name.equals(g.file);
        File f = new File(dataDir(), name);
        return known && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private String answer(String name, Map<String, String> p, String base) throws Exception {
        Map<String, Object> r = new LinkedHashMap<>();
        String email = p.get("username");
        String deviceId = p.get("device_ID");
        switch (name) {
            case "json": // ip-api
                // Only these five fields are sent, taken from the state above and not from the
                // caller's address; ip-api.com also sends status, country, timezone, isp, query
                // and other fields.
                r.put("regionName", regionName);
                r.put("city", city);
                r.put("countryCode", countryCode);
                r.put("lat", lat);
                r.put("lon", lon);
                return json(r);
            case "userRegister.php": {
                Account a = account(email);
                if (overDeviceLimit(a, deviceId)) return result(2004);
                if (registeredElsewhere(email, deviceId)) return result(2006);
                a.lastCode = String.format("%06d", random.nextInt(1000000));
                System.out.println("[stand-in server] verification code for " + email + ": " + a.lastCode);
                return result(2000);
            }
            case "userVerity.php": {
                Account a = accounts.get(email);
                if (a != null && overDeviceLimit(a, deviceId)) return result(2004);
                if (a == null || a.lastCode == null || !a.lastCode.equals(p.get("verificate_code"))) return result(2002);
                signedIn(email);
                addDevice(email, deviceId);
                r.put("result", 2000);
                r.put("cookie", a.cookie);
                putNode(r);
                putServiceUrls(r, base);
                return json(r);
            }
            case "getAppVersion.php": {
                if (compareVersions(p.get("version"), latestVersion) >= 0) return result(2007);
                r.put("result", updateForced ? 2008 : 2000);
                r.put("title", updateTitle);
                r.put("description", updateDescription);
                r.put("link", updateLink);
                return json(r);
            }
            case "addDownloadLog.php": {
                Map<String, String> log = new LinkedHashMap<>();
                for (String k : new String[]{"device_ID", "version", "source", "download_type"}) log.put(k, p.get(k));
                downloadLogs.add(log);
                return result(2000);
            }
            case "getMessage.php": {
                List<Object> data = new ArrayList<>();
                for (Msg m : messages) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("ID", m.id);
                    o.put("title", m.title);
                    o.put("content", m.content);
                    o.put("link", m.link == null ? "" : m.link);
                    data.add(o);
                }
                r.put("result", 2000);
                r.put("data", data);
                return json(r);
            }
        }
        // Only the card-key host answers at its root; any other host's root is an unknown file.
        if (!isService(name) || name.isEmpty() && !base.equals("http://keys.payments.example/")) return null;
        // Everything below is asked with username and cookie.
        Account a = accounts.get(email);
        if (a == null || a.cookie == null || !a.cookie.equals(p.get("cookie"))) return result(2003);
        r.put("result", 2000);
        switch (name) {
            case "userLogin.php":
                putNode(r);
                putServiceUrls(r, base);
                break;
            case "getMethod.php":
                putNode(r);
                break;
            case "checkFlow.php":
                r.put("all", a.all);
                if (a.plan != null) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("plan", a.plan);
                    f.put("used_data", a.planLeft);
                    f.put("yearly", a.yearly);
                    r.put("flow", f);
                }
                if (a.limitPlan != null) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("plan", a.limitPlan);
                    f.put("used_data", a.limitLeft);
                    f.put("time", a.limitTime);
                    r.put("limit_flow", f);
                }
                break;
            case "getPrice.php":
                for (Plan pl : prices.values()) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("flow", pl.flow);
                    o.put("subject", pl.subject);
                    o.put("amount", pl.amount);
                    o.put("RMB_fee", pl.rmbFee);
                    r.put(pl.code, o);
                }
                break;
            case "device_info.php": {
                Device d = addDevice(email, deviceId);
                d.name = p.getOrDefault("device_name", "");
                d.notificationId = p.getOrDefault("notification_ID", "");
                d.version = p.getOrDefault("version", "");
                d.os = p.getOrDefault("operating_system", "Android");
                r.put("device_num", d.deviceId);
                break;
            }
            case "get_device_info.php": {
                List<Object> info = new ArrayList<>();
                for (Device d : a.devices.values()) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("device_ID", d.deviceId);
                    o.put("device_name", d.name);
                    o.put("operating_system", d.os);
                    info.add(o);
                }
                r.put("info", info);
                break;
            }
            case "getProxy.php":
                r.put("version", configVersion);
                r.put("download", "http://" + downloadHost + "/" + configFile);
                break;
            case "getDisallowApp.php":
                r.put("version", disallowVersion);
                r.put("download", "http://" + downloadHost + "/" + disallowFile);
                break;
            case "get_gif.php": {
                List<Object> info = new ArrayList<>();
                for (Gif g : gifs.subList(0, Math.min(3, gifs.size()))) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("location", downloadHost + "/gif/" + g.file);
                    o.put("Pcode", g.pcode);
                    info.add(o);
                }
                r.put("info", info);
                break;
            }
            case "checkMouthlyOfiOS.php":
                r.put("subject", a.nextMonth);
                break;
            case "alipay": { // order string for the Alipay SDK, HTML-escaped (the app applies Html.fromHtml)
                Plan pl = prices.get(p.get("order_type"));
                if (pl == null) return result(2001);
                String unsigned = "partner=\"2088" + digits(12) + "\"&seller_id=\"pay@billing.example\""
                        + "&out_trade_no=\"" + LocalDate.now().toString().replace("-", "") + String.format("%06d", ++orderCount) + "\""
                        + "&subject=\"" + pl.subject + "\"&body=\"" + pl.code + "\"&total_fee=\"" + pl.rmbFee + ".00\""
                        + "&notify_url=\"http://billing.example/alipay/notify_url.php\"&service=\"mobile.securitypay.pay\""
                        + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
                // The sign is a bare SHA-256 digest in Base64 with no key, not the RSA signature
                // that sign_type "RSA" declares to Alipay, so no Alipay check would accept it.
                String sign = Base64.getEncoder().encodeToString(
                        MessageDigest.getInstance("SHA-256").digest(unsigned.getBytes(StandardCharsets.UTF_8)));
                r.put("result", htmlEscape(unsigned + "&sign_type=\"RSA\"&sign=\"" + sign + "\""));
                break;
            }
            case "return_url.php": // Alipay result
                return paid(a, p.get("order_type"), "alipay:" + p.get("out_trade_no"));
            case "PaypalAndroid.php":
                return paid(a, p.get("order_type"), "paypal:" + p.get("order_num"));
            case "getClientID.php":
                r.put("token", paypalClientId);
                break;
            case "": // card key host
                r.put("key", stripeKey);
                break;
            case "test_4.php": // card charge
                return paid(a, p.get("order_type"), null);
            case "test_5.php": { // card subscription
                String reply = paid(a, p.get("order_type"), null);
                if (reply.equals(result(2000))) a.subState = 2200;
                return reply;
            }
            case "test_6.php":
                return result(a.subState);
            case "test_7.php":
                if (a.subState != 2200) return result(2001);
                a.subState = 2202;
                break;
        }
        return json(r);
    }

    private static boolean isService(String name) {
        switch (name) {
            case "userLogin.php": case "getMethod.php": case "checkFlow.php": case "getPrice.php":
            case "device_info.php": case "get_device_info.php": case "getProxy.php": case "getDisallowApp.php":
            case "get_gif.php": case "checkMouthlyOfiOS.php": case "alipay": case "return_url.php":
            case "PaypalAndroid.php": case "getClientID.php": case "": case "test_4.php": case "test_5.php":
            case "test_6.php": case "test_7.php":
                return true;
        }
        return false;
    }

    /** A payment result: unpaid 2001; paid 2000 and the plan credited; an order already taken 2100. */
    private String paid(Account a, String orderType, String orderId) {
        Plan pl = prices.get(orderType);
        if (!billingPaid || pl == null) return result(2001);
        if (orderId != null && !handledOrders.add(orderId)) return result(2100);
        long bytes = pl.flow * GIB;
        LocalDate today = LocalDate.now();
        if (orderType.startsWith("V20")) {
            a.plan = orderType;
            a.planLeft += bytes;
            a.yearly = today.plusYears(1).toString();
            a.all += bytes;
        } else if (a.limitPlan != null && a.limitTime != null && !LocalDate.parse(a.limitTime).isBefore(today)) {
            a.nextMonth = pl.subject; // a monthly plan is running: this one is next month's
        } else {
            a.limitPlan = orderType;
            a.limitLeft = bytes;
            a.limitTime = today.plusMonths(1).toString();
            a.all += bytes;
        }
        return result(2000);
    }

    private boolean overDeviceLimit(Account a, String deviceId) {
        return !a.devices.containsKey(deviceId) && a.devices.size() >= a.maxDevices;
    }

    /** The device is registered to another account. */
    private boolean registeredElsewhere(String email, String deviceId) {
        for (Account other : accounts.values()) {
            if (!other.email.equals(email) && other.devices.containsKey(deviceId)) return true;
        }
        return false;
    }

    private void putNode(Map<String, Object> r) {
        r.put("port", vpnPort);
        r.put("method", vpnMethod);
        r.put("node", vpnNode);
    }

    private static final String[][] SERVICES = {
            {"userVerity", "userVerity.php"}, {"userRegister", "userRegister.php"}, {"checkFlow", "checkFlow.php"},
            {"alipay", "alipay/"}, {"alipay_return", "alipay/return_url.php"}, {"PaypalAndroid", "PaypalAndroid.php"},
            {"getClientID", "getClientID.php"}, {"device_info", "device_info.php"}, {"get_device_info", "get_device_info.php"},
            {"get_gif", "get_gif.php"}, {"getMethod", "getMethod.php"}, {"checkMouthlyOfiOS", "checkMouthlyOfiOS.php"},
            {"getVersion", "getVersion.php"}, {"addDownloadLog", "addDownloadLog.php"}, {"getProxy", "getProxy.php"},
            {"getDisallowApp", "getDisallowApp.php"}, {"userLogin", "userLogin.php"}, {"getPrice", "getPrice.php"}};

    private void putServiceUrls(Map<String, Object> r, String base) {
        String b = serviceBase != null ? serviceBase : base;
        for (String[] s : SERVICES) r.put(s[0], b + s[1]);
    }

    // ---- helpers ----

    /** Compares dotted versions by their numbers ("2.0" = "2", "2.1" > "2.0"); null is the oldest. */
    static int compareVersions(String a, String b) {
        if (a == null || a.isEmpty()) return -1;
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static String htmlEscape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String result(int code) {
        return "{\"result\":" + code + "}";
    }

    /** JSON of maps, lists, strings, numbers, booleans and null. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(o, sb);
        return sb.toString();
    }

    private static void writeJson(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object e : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                writeJson(e, sb);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
