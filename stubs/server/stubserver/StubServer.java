// Stand-in for the taxi company's servers: its HTTP API (accounts, SMS codes, orders, credit, bills, head
// images, the update XML and APK) and, through Dispatch, its dispatch socket server. State is kept in memory,
// seeded from a data file; an operator drives it with commands (see command()).
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static class Data {
        String notice = "";
        Update update = new Update();
        Person passenger = new Person();
        List<Driver> drivers = new ArrayList<>();
        List<Bill> bills = new ArrayList<>();
    }
    static class Update { int versionCode; String versionName = "", appName = "", url = "", description = ""; }
    static class Person { String phone = "", name = ""; }
    static class Driver {
        String phone = "", password, name = "", idnumber = "", carNum = "", company = "", areacode = "", terminal = "";
        String check = "0", picTime = "";
        List<Credit> credits = new ArrayList<>();
        List<String> praises = new ArrayList<>(); // dates yyyyMMdd
    }
    static class Credit { String id, createtime, score, scorereason, status, appelreason = ""; }
    static class Bill { String card, type, index, driverName, plateNo, cardNo, dealTime, money, memo = "", status = ""; }
    static class Order {
        int id, type, status = 1; // status codes as the app shows them: 1 sent, 2 taken, 3 driver done, ...
        String startAddress, endAddress, voiceUrl, orderTime, bookTime, startTime = "", endTime = "", money = "0";
        double slat, slng, elat, elng;
        Driver driver;
    }

    final Data data;
    final List<Order> orders = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private int nextOrderId = 10001;
    private HttpServer http;
    private ExecutorService pool;
    Dispatch dispatch;

    private StubServer(Data data) { this.data = data; }

    public static StubServer start(File dataFile, int httpPort, int socketPort) throws Exception {
        StubServer s = new StubServer(new Gson().fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Data.class));
        s.dispatch = new Dispatch(s, socketPort);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int socketPort() { return dispatch.port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        dispatch.stop();
    }

    // ---- operator commands ----

    public synchronized String command(String line) {
        String[] a = line.trim().split("\\s+");
        String r;
        try {
            switch (a[0]) {
                case "dispatch": {
                    Order o = new Order();
                    o.id = nextOrderId++;
                    o.type = Integer.parseInt(a[1]);
                    o.startAddress = a[2]; o.slat = Double.parseDouble(a[3]); o.slng = Double.parseDouble(a[4]);
                    o.endAddress = a[5]; o.elat = Double.parseDouble(a[6]); o.elng = Double.parseDouble(a[7]);
                    o.orderTime = now("yyMMddHHmmss");
                    int i = 8;
                    o.bookTime = a.length > i && a[i].matches("\\d{12}") ? a[i++] : o.orderTime;
                    o.voiceUrl = a.length > i ? a[i] : "";
                    orders.add(o);
                    dispatch.sendOrder(o);
                    r = "" + o.id;
                    break;
                }
                case "cancel": {
                    Order o = order(Integer.parseInt(a[1]));
                    int op = Integer.parseInt(a[2]);
                    o.status = new int[]{8, 5, 7, 4}[op];
                    o.endTime = now("yyMMddHHmmss");
                    dispatch.sendOperate(o, op, a.length > 3 ? line.trim().split("\\s+", 4)[3] : "");
                    r = "order " + o.id + " status " + o.status;
                    break;
                }
                case "text":
                    r = "sent to " + dispatch.sendText(Integer.parseInt(a[1]), a.length > 2 ? line.trim().split("\\s+", 3)[2] : "");
                    break;
                case "offline": {
                    Driver only = a.length > 2 ? driver(a[2]) : null;
                    r = a.length > 2 && only == null ? "unknown phone " + a[2] : "sent to " + dispatch.sendOffline(Integer.parseInt(a[1]), only);
                    break;
                }
                case "drop": {
                    Driver d = driver(a[1]);
                    r = d == null ? "unknown phone " + a[1] : dispatch.drop(d) ? "dropped " + a[1] : "no link " + a[1];
                    break;
                }
                case "approve":
                    driver(a[1]).check = "1";
                    r = "approved " + a[1];
                    break;
                case "sms":
                    r = "" + codes.get(a[1]);
                    break;
                case "version":
                    data.update.versionCode = Integer.parseInt(a[1]);
                    r = "versionCode " + a[1];
                    break;
                default:
                    r = "unknown command: " + a[0];
            }
        } catch (RuntimeException e) {
            r = "error: " + e;
        }
        System.out.println(r);
        return r;
    }

    // ---- state helpers (called with the monitor held) ----

    Driver driver(String phone) {
        for (Driver d : data.drivers) if (d.phone.equals(phone)) return d;
        return null;
    }

    Driver driverByTerminal(String tid) {
        for (Driver d : data.drivers) if (d.terminal.equals(tid)) return d;
        return null;
    }

    Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    static String now(String format) { return new SimpleDateFormat(format).format(new Date()); }

    private List<Order> ordersOf(Driver d, boolean current) {
        List<Order> l = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.driver == d && (!current || Arrays.asList(2, 10, 11, 12).contains(o.status))) l.add(o);
        }
        return l;
    }

    private int creditScore(Driver d) {
        int s = 70;
        for (Credit c : d.credits) s += (int) Double.parseDouble(c.score);
        return s;
    }

    private static <T> List<T> page(List<T> l, String num) {
        int p = Math.max(1, Integer.parseInt(num));
        return l.subList(Math.min(l.size(), (p - 1) * 10), Math.min(l.size(), p * 10));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            else form(new String(body, StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath().trim();
            Object reply;
            synchronized (this) { reply = route(path, p, files); }
            byte[] out;
            String ctype = "text/plain; charset=utf-8";
            if (reply instanceof byte[]) { out = (byte[]) reply; ctype = "application/octet-stream"; }
            else if (reply instanceof String) { out = ((String) reply).getBytes(StandardCharsets.UTF_8); if (path.endsWith(".xml")) ctype = "text/xml; charset=utf-8"; }
            else if (reply != null) { out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8); ctype = "application/json; charset=utf-8"; }
            else out = new byte[0];
            ex.getResponseHeaders().set("Content-Type", ctype);
            ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*\")?");
        for (String part : all.split("--" + boundary.replace("\"", ""), -1)) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            Matcher m = name.matcher(part.substring(0, h));
            if (!m.find()) continue;
            byte[] v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
            if (m.group(2) != null) files.put(m.group(1), v);
            else p.put(m.group(1), new String(v, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> ok(String data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "1");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String reason) {
        Map<String, Object> m = ok(reason);
        m.put("result", "0");
        return m;
    }

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files) {
        String phone = p.getOrDefault("userphone", "");
        Driver d = driver(phone);
        if (path.endsWith(".xml")) {
            Update u = data.update;
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><versionCode>" + u.versionCode + "</versionCode><versionName>"
                    + xml(u.versionName) + "</versionName><appName>" + xml(u.appName) + "</appName><url>" + xml(u.url)
                    + "</url><description>" + xml(u.description) + "</description></update>";
        }
        if (path.endsWith(".apk")) {
            // Unlike the company's update server, which serves the real installable package, this
            // stub answers every path ending in .apk with the same 200 KB buffer that is zero
            // after its first four bytes.
            byte[] apk = new byte[200 * 1024];
            apk[0] = 'P'; apk[1] = 'K'; apk[2] = 3; apk[3] = 4;
            return apk;
        }
        switch (path) {
            case "/Driver/SendCAPTCHA": {
                if (!phone.matches("\\d{11}")) return fail("手机号码不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                // The code is only printed to the console and kept in the codes map, where the
                // operator's sms command can read it back; no text message goes to the phone, as
                // it would from the company's server.
                System.out.println("SMS " + phone + " " + code);
                return ok("");
            }
            case "/Driver/CheckCAPTCHA":
                if (!p.getOrDefault("code", "").equals(codes.get(phone))) return fail("验证码错误");
                verified.add(phone);
                return ok("");
            case "/Driver/SetPassword":
                if (!verified.contains(phone)) return fail("手机号未验证");
                if (d == null) {
                    d = new Driver();
                    d.phone = phone;
                    d.terminal = "0" + phone;
                    data.drivers.add(d);
                }
                d.password = p.get("password");
                return ok("");
            case "/Driver/Register":
                if (d == null || d.password == null) return fail("请先设置密码");
                d.name = p.get("name");
                d.idnumber = p.get("idnumber");
                d.carNum = p.get("carName");
                d.areacode = p.get("areacode");
                d.check = "0";
                return ok("");
            case "/Driver/Login": {
                if (d == null || d.password == null) return fail("账号不存在");
                if (!d.password.equals(p.get("password"))) return fail("密码错误");
                Map<String, Object> m = ok(data.notice);
                m.put("id", d.terminal);
                m.put("serverIp", "127.0.0.1");
                m.put("serverPort", "" + socketPort());
                m.put("check", d.check);
                return m;
            }
            case "/Driver/ChangePassword":
                if (d == null) return fail("账号不存在");
                if (!p.getOrDefault("code", "").equals(codes.get(phone))) return fail("验证码错误");
                if (!p.getOrDefault("idnumber", "").isEmpty() && !p.get("idnumber").equals(d.idnumber)) return fail("身份证号不符");
                d.password = p.get("password");
                codes.remove(phone);
                return ok("");
            case "/Driver/DriverChangePhone": {
                Driver old = driver(p.getOrDefault("oldPhone", ""));
                String np = p.getOrDefault("newPhone", "");
                if (old == null) return fail("原手机号不存在");
                if (!p.getOrDefault("code", "").equals(codes.get(np))) return fail("验证码错误");
                if (driver(np) != null) return fail("新手机号已注册");
                byte[] img = images.remove("1:" + old.phone);
                if (img != null) images.put("1:" + np, img);
                old.phone = np;
                codes.remove(np);
                return ok("");
            }
            case "/Driver/FeedBack":
                feedback.add(phone + ": " + p.get("message"));
                System.out.println("FEEDBACK " + phone + " " + p.get("message"));
                return ok("");
        }
        if (path.equals("/Image/HeadImageServer")) {
            String key = p.getOrDefault("usertype", "") + ":" + phone;
            if (files.isEmpty()) return images.get(key);
            images.put(key, files.values().iterator().next());
            if (d != null && key.startsWith("1:")) d.picTime = p.getOrDefault("time", now("yyyy-MM-dd HH:mm:ss"));
            return "1";
        }
        if (path.equals("/Driver/DriverGetBill")) return bills(p);
        if (path.equals("/Driver/QueryOrderStatus")) {
            Order o = order(Integer.parseInt(p.getOrDefault("ordernum", "0")));
            if (o == null) return fail("订单不存在");
            Map<String, Object> m = ok("" + o.status);
            m.put("id", "" + o.id);
            return m;
        }
        if (!path.startsWith("/Driver/")) return null;
        if (d == null) return fail("账号不存在");
        switch (path) {
            case "/Driver/GetDriverInfo": {
                int count = 0;
                double income = 0;
                for (Order o : ordersOf(d, false)) {
                    if (o.status == 3 || o.status == 4 || o.status == 5) count++;
                    income += Double.parseDouble(o.money);
                }
                Map<String, Object> m = ok(d.picTime);
                m.put("carNum", d.carNum); m.put("idnumber", d.idnumber); m.put("name", d.name); m.put("phonenumber", d.phone);
                m.put("ordercount", "" + count); m.put("rank", "" + creditScore(d));
                m.put("orderIncome", String.format(Locale.US, "%.1f", income)); m.put("company", d.company);
                m.put("areacode", d.areacode); m.put("collectcount", "" + d.praises.size());
                return m;
            }
            case "/Driver/QueryAppStatus":
                return ok(dispatch.signedOn(d.terminal) ? "1" : "0");
            case "/Driver/GetOrder": {
                String num = p.getOrDefault("num", "1");
                List<Order> all = ordersOf(d, "0".equals(p.get("type")));
                List<Map<String, String>> list = new ArrayList<>();
                for (Order o : page(all, num)) list.add(historyBean(o));
                Map<String, Object> m = ok("");
                m.put("subType", "1".equals(num) ? "0" : "1");
                m.put("subCount", "" + list.size());
                m.put("allCount", "" + all.size());
                m.put("orderlist", list);
                return m;
            }
            case "/Driver/Honour": {
                String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
                int ystd = 0, pass = 0;
                for (String day : d.praises) if (day.equals(yesterday)) ystd++;
                for (Driver o : data.drivers) if (o.praises.size() < d.praises.size()) pass++;
                Map<String, Object> m = ok("");
                m.put("allcount", "" + d.praises.size());
                m.put("ystdcount", "" + ystd);
                m.put("passcount", "" + pass);
                return m;
            }
            case "/Driver/GetDriverHonerList": {
                List<Credit> all = new ArrayList<>(d.credits);
                all.sort((x, y) -> y.createtime.compareTo(x.createtime));
                List<Credit> list = page(all, p.getOrDefault("num", "1"));
                Map<String, Object> m = ok("");
                m.put("honerscore", creditScore(d));
                m.put("subType", Integer.parseInt(p.getOrDefault("type", "0")));
                m.put("subCount", list.size());
                m.put("allCount", all.size());
                m.put("honerlist", list);
                return m;
            }
            case "/Driver/AppealHoner":
                for (Credit c : d.credits) {
                    if (!c.id.equals(p.get("id"))) continue;
                    if (Double.parseDouble(c.score) >= 0 || !"3".equals(c.status)) return fail("该记录不能申诉");
                    c.status = "2";
                    c.appelreason = p.getOrDefault("reason", "");
                    return ok("");
                }
                return fail("记录不存在");
        }
        return null;
    }

    private Map<String, String> historyBean(Order o) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("orderId", "" + o.id);
        m.put("orderType", "" + o.type);
        m.put("startAddress", o.startAddress);
        m.put("startLng", String.format(Locale.US, "%f", o.slng));
        m.put("startLat", String.format(Locale.US, "%f", o.slat));
        m.put("passengerPhone", data.passenger.phone);
        m.put("userName", data.passenger.name);
        m.put("orderStatus", "" + o.status);
        m.put("orderTime", o.orderTime);
        m.put("appointmentsTime", o.bookTime);
        m.put("startTime", o.startTime);
        m.put("endTime", o.endTime);
        m.put("endAddress", o.endAddress);
        m.put("endLat", String.format(Locale.US, "%f", o.elat));
        m.put("endLng", String.format(Locale.US, "%f", o.elng));
        m.put("totalMoney", o.money);
        return m;
    }

    private Object bills(Map<String, String> p) {
        List<Bill> all = new ArrayList<>();
        double sum = 0;
        String from = p.getOrDefault("BeginDate", ""), to = p.getOrDefault("EndDate", "");
        for (Bill b : data.bills) {
            String day = b.dealTime.substring(0, 8);
            if (b.card.equals(p.get("DriverCard")) && b.type.equals(p.get("ReqType")) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                all.add(b);
                sum += Double.parseDouble(b.money);
            }
        }
        StringBuilder rows = new StringBuilder();
        for (Bill b : page(all, p.getOrDefault("CurPage", "1"))) rows.append(rows.length() > 0 ? "," : "").append(gson.toJson(b));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pageCount", (all.size() + 9) / 10);
        m.put("sumMoney", String.format(Locale.US, "%.2f", sum));
        m.put("rows", rows.toString()); // the app wraps this text in [ ] itself
        return m;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
