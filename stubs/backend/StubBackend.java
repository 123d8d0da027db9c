// Stand-in for the app's backend server (and the Weibo/QQ user-info APIs), used by tests and the start command.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.util.*;
import java.util.stream.*;
import javax.net.ssl.*;

public class StubBackend {
    static final String IMG = "http://img.xunyi.example/img/";
    static final int MAX_CHECKINS = 3;

    record Person(int id, String name, String sex, String region, String age, Integer[] idx, String intro, List<String[]> plays, List<String> album) {}
    record Teleplay(int id, String title, long[] plays) {}
    record News(int id, String userId, String nick, String title, String intro, String content, long time, String likes, String comments, String hasImage) {}
    record Account(String id, String name, String gender) {}
    static final class User { int id; String code, openid, nick, avatar; final List<Integer> follows = new ArrayList<>(); }
    record CheckIn(int user, int person, LocalDate day) {}

    static final Map<Integer, Person> persons = new TreeMap<>();
    static final List<Teleplay> teleplays = new ArrayList<>();
    static final List<News> news = new ArrayList<>();
    static final List<String[]> banners = new ArrayList<>();
    static final Map<Integer, User> users = new TreeMap<>();
    static final List<CheckIn> checkins = new ArrayList<>();
    static final List<String[]> suggestions = new ArrayList<>();
    static final Map<String, Account> qq = new HashMap<>(), weibo = new HashMap<>();
    static SSLContext ssl;

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        loadSeed(Path.of(a[1]));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[2])) { ks.load(in, a[3].toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, a[3].toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ServerSocket ss = new ServerSocket(Integer.parseInt(a[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("StubBackend listening on 127.0.0.1:" + ss.getLocalPort());
        while (true) {
            Socket s = ss.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static void loadSeed(Path p) throws IOException {
        LocalDateTime now = LocalDateTime.now();
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "P" -> {
                    Integer[] idx = new Integer[4];
                    for (int i = 0; i < 4; i++) idx[i] = f[6 + i].equals("-") ? null : Integer.valueOf(f[6 + i]);
                    List<String[]> plays = new ArrayList<>();
                    for (String t : f[11].split(";")) if (!t.isEmpty()) plays.add(t.split(":"));
                    List<String> album = Arrays.stream(f[12].split(";")).filter(n -> !n.isEmpty()).toList();
                    persons.put(Integer.parseInt(f[1]), new Person(Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], idx, f[10], plays, album));
                }
                case "T" -> teleplays.add(new Teleplay(Integer.parseInt(f[1]), f[2],
                        new long[]{Long.parseLong(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5]), Long.parseLong(f[6])}));
                case "N" -> news.add(new News(Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], f[6],
                        now.minusDays(Long.parseLong(f[7])).minusHours(Long.parseLong(f[8])).atZone(ZoneId.systemDefault()).toEpochSecond(),
                        f[9], f[10], f[11]));
                case "B" -> banners.add(new String[]{f[1], f[2], f[3]});
                case "U" -> { User u = new User(); u.id = Integer.parseInt(f[1]); u.code = f[2]; u.openid = f[3]; u.nick = f[4]; u.avatar = IMG + "user_" + u.id + ".png"; users.put(u.id, u); }
                case "C" -> { for (String d : f[3].split(",")) checkins.add(new CheckIn(Integer.parseInt(f[1]), Integer.parseInt(f[2]), now.toLocalDate().minusDays(Long.parseLong(d)))); }
                case "Q" -> qq.put(f[1], new Account(f[1], f[2], f[3]));
                case "W" -> weibo.put(f[1], new Account(f[1], f[2], f[3]));
                default -> throw new IOException("bad seed line: " + line);
            }
        }
        news.sort(Comparator.comparingLong(News::time).reversed());
    }

    // ---------------- HTTP plumbing ----------------

    static void serve(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            String[] req = readHead(in);
            if (req == null) return;
            if (req[0].equalsIgnoreCase("CONNECT")) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
                try (SSLSocket t = (SSLSocket) ssl.getSocketFactory().createSocket(s, null, true)) {
                    t.setUseClientMode(false);
                    InputStream tin = t.getInputStream();
                    String[] r2 = readHead(tin);
                    if (r2 != null) respond(t.getOutputStream(), r2, tin);
                }
            } else respond(s.getOutputStream(), req, in);
        } catch (Exception e) {
            System.err.println("StubBackend: " + e);
        }
    }

    /** Reads request line + headers byte by byte; returns {method, target, contentLength}. */
    static String[] readHead(InputStream in) throws IOException {
        String first = null; int len = 0;
        while (true) {
            String l = readLine(in);
            if (l == null) return null;
            if (first == null) { if (!l.isEmpty()) first = l; continue; }
            if (l.isEmpty()) break;
            int c = l.indexOf(':');
            if (c > 0 && l.substring(0, c).trim().equalsIgnoreCase("Content-Length")) len = Integer.parseInt(l.substring(c + 1).trim());
        }
        String[] p = first.split(" ");
        return new String[]{p[0], p.length > 1 ? p[1] : "/", String.valueOf(len)};
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    static void respond(OutputStream out, String[] req, InputStream in) throws IOException {
        String target = req[1];
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new HashMap<>();
        parseQuery(q < 0 ? "" : target.substring(q + 1), params);
        int len = Integer.parseInt(req[2]);
        if (len > 0) parseQuery(new String(in.readNBytes(len), StandardCharsets.UTF_8), params);
        int status = 200; String type = "application/json; charset=utf-8"; byte[] body;
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                body = png(path.substring(5, path.length() - 4)); type = "image/png";
            } else {
                Object[] r = route(path, params);
                status = (Integer) r[0];
                body = json(r[1]).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500; body = json(err("服务器错误：" + e)).getBytes(StandardCharsets.UTF_8);
        }
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 400 ? "Bad Request" : "Error";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
        System.out.println(req[0] + " " + path + " -> " + status);
    }

    static void parseQuery(String qs, Map<String, String> into) {
        for (String kv : qs.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
            into.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    static byte[] png(String name) throws IOException {
        boolean banner = name.startsWith("banner");
        int w = banner ? 480 : 96, h = banner ? 200 : 96, rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    // ---------------- JSON ----------------

    static String json(Object o) {
        StringBuilder b = new StringBuilder(); write(b, o); return b.toString();
    }

    static void write(StringBuilder b, Object o) {
        if (o == null) b.append("null");
        else if (o instanceof Number || o instanceof Boolean) b.append(o);
        else if (o instanceof Map<?, ?> m) {
            b.append('{'); int i = 0;
            for (Map.Entry<?, ?> e : m.entrySet()) { if (i++ > 0) b.append(','); write(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue()); }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('['); int i = 0;
            for (Object x : c) { if (i++ > 0) b.append(','); write(b, x); }
            b.append(']');
        } else {
            b.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> b.append("\\\""); case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n"); case '\r' -> b.append("\\r"); case '\t' -> b.append("\\t");
                    default -> { if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch)); else b.append(ch); }
                }
            }
            b.append('"');
        }
    }

    /** Builds an ordered map from alternating key/value arguments. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> err(String msg) { return obj("status", "error", "msg", msg); }
    static Map<String, Object> ok(Object data) { return obj("status", "ok", "data", data); }
    static String s(Object o) { return o == null ? "null" : String.valueOf(o); }

    // ---------------- routing ----------------

    static class Bad extends RuntimeException { Bad(String m) { super(m); } }

    static Object[] route(String path, Map<String, String> p) {
        try {
            synchronized (StubBackend.class) {
                return switch (path) {
                    case "/2/users/show.json" -> weiboShow(p);
                    case "/user/get_user_info" -> new Object[]{200, qqInfo(p)};
                    case "/user/saveopenid" -> new Object[]{200, saveOpenid(p)};
                    case "/user/checkinleft" -> new Object[]{200, ok(String.valueOf(MAX_CHECKINS - todayCount(user(p).id)))};
                    case "/user/checkin" -> new Object[]{200, checkin(p)};
                    case "/user/attentionperson" -> new Object[]{200, attention(p)};
                    case "/user/attentionpersonlist" -> new Object[]{200, attentionList(p)};
                    case "/user/SignRecord" -> new Object[]{200, signRecord(p)};
                    case "/person/indexlist" -> new Object[]{200, indexList(p)};
                    case "/person/checkinlist" -> new Object[]{200, checkinList(p)};
                    case "/person/detail" -> new Object[]{200, personDetail(p)};
                    case "/search/person" -> new Object[]{200, search(p)};
                    case "/teleplay/playnumList" -> new Object[]{200, playnum(p)};
                    case "/news/list" -> new Object[]{200, newsList(p)};
                    case "/news/detail" -> new Object[]{200, newsDetail(p)};
                    case "/suggestion/add" -> new Object[]{200, suggestion(p)};
                    case "/banner/list" -> new Object[]{200, ok(banners.stream().map(b -> obj("image", IMG + b[0] + ".png", "type", b[1], "target", b[2])).toList())};
                    default -> new Object[]{404, err("接口不存在")};
                };
            }
        } catch (Bad e) {
            return new Object[]{200, err(e.getMessage())};
        }
    }

    static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null) throw new Bad("缺少参数" + k);
        return v;
    }

    static int num(Map<String, String> p, String k) {
        try { return Integer.parseInt(req(p, k).trim()); } catch (NumberFormatException e) { throw new Bad("参数有误" + k); }
    }

    static int opt(Map<String, String> p, String k, int def) {
        String v = p.get(k);
        if (v == null || v.isBlank()) return def;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Bad("参数有误" + k); }
    }

    static User user(Map<String, String> p) {
        User u = users.get(num(p, "user_id"));
        if (u == null) throw new Bad("用户不存在");
        return u;
    }

    static Person person(Map<String, String> p) {
        Person x = persons.get(num(p, "person_id"));
        if (x == null) throw new Bad("艺人不存在");
        return x;
    }

    /** Slice by start (1-based) and offset (count); defaults 1 and 20. */
    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int start = Math.max(1, opt(p, "start", 1)), n = Math.max(0, opt(p, "offset", 20));
        int from = Math.min(all.size(), start - 1);
        return all.subList(from, Math.min(all.size(), from + n));
    }

    static String avatar(Person x) { return IMG + "person_" + x.id() + ".png"; }

    static int windowIndex(String type) {
        return switch (type) {
            case "" -> 0; case "7day" -> 1; case "3month" -> 2; case "6month" -> 3;
            default -> throw new Bad("类型有误");
        };
    }

    static long signNum(int person) { return checkins.stream().filter(c -> c.person() == person).count(); }
    static int todayCount(int user) { LocalDate t = LocalDate.now(); return (int) checkins.stream().filter(c -> c.user() == user && c.day().equals(t)).count(); }

    /** Persons sorted by one index window, descending, nulls last, then by id. */
    static List<Person> byIndex(int w) {
        return persons.values().stream().sorted(Comparator.comparing((Person x) -> x.idx()[w], Comparator.nullsLast(Comparator.reverseOrder()))
                .thenComparingInt(Person::id)).toList();
    }

    static String yesterdayRank(Person x) {
        if (x.idx()[0] == null) return "null";
        return String.valueOf(byIndex(0).indexOf(x) + 1);
    }

    // ---------------- handlers ----------------

    static Object[] weiboShow(Map<String, String> p) {
        Account a = weibo.get(p.getOrDefault("uid", ""));
        if (a == null || p.getOrDefault("access_token", "").isEmpty()) return new Object[]{400, obj("error", "uid或access_token无效")};
        return new Object[]{200, obj("name", a.name(), "avatar_large", IMG + "weibo_" + a.id() + ".png",
                "url", "http://weibo.example/u/" + a.id(), "gender", a.gender())};
    }

    static Object qqInfo(Map<String, String> p) {
        Account a = qq.get(p.getOrDefault("openid", ""));
        if (a == null || p.getOrDefault("access_token", "").isEmpty()) return obj("msg", "openid或access_token无效");
        return obj("nickname", a.name(), "figureurl_qq_2", IMG + "qq_" + a.id() + ".png", "gender", a.gender().equals("m") ? "男" : "女");
    }

    static Object saveOpenid(Map<String, String> p) {
        String code = req(p, "code"), openid = req(p, "openid");
        if (!code.equals("qq") && !code.equals("sina")) throw new Bad("登录方式有误");
        if (openid.isEmpty()) throw new Bad("openid为空");
        User u = users.values().stream().filter(x -> x.code.equals(code) && x.openid.equals(openid)).findFirst().orElse(null);
        if (u == null) {
            u = new User(); u.id = users.isEmpty() ? 1 : Collections.max(users.keySet()) + 1; u.code = code; u.openid = openid;
            users.put(u.id, u);
        }
        if (p.get("nickname") != null) u.nick = p.get("nickname");
        if (p.get("avatar") != null) u.avatar = p.get("avatar");
        return obj("status", "ok", "msg", "exist", "data", obj("user_id", String.valueOf(u.id)));
    }

    static Object checkin(Map<String, String> p) {
        User u = user(p); Person x = person(p);
        if (!u.follows.contains(x.id())) throw new Bad("请先关注该艺人");
        LocalDate t = LocalDate.now();
        if (checkins.stream().anyMatch(c -> c.user() == u.id && c.person() == x.id() && c.day().equals(t))) return obj("status", "exist");
        if (todayCount(u.id) >= MAX_CHECKINS) return obj("status", "exceed");
        checkins.add(new CheckIn(u.id, x.id(), t));
        return obj("status", "ok");
    }

    static Object attention(Map<String, String> p) {
        User u = user(p); Person x = person(p);
        switch (req(p, "uaction")) {
            case "follow" -> {
                if (u.follows.contains(x.id())) return obj("status", "exist");
                u.follows.add(x.id());
                return obj("status", "ok");
            }
            case "unfollow" -> {
                if (!u.follows.remove(Integer.valueOf(x.id()))) throw new Bad("未关注该艺人");
                return obj("status", "ok");
            }
            default -> throw new Bad("操作有误");
        }
    }

    static Object attentionList(Map<String, String> p) {
        User u = user(p);
        List<Object> list = page(u.follows, p).stream().map(persons::get).map(x -> (Object) obj("avatar", avatar(x), "person_id", s(x.id()),
                "current_index", s(x.idx()[0]), "title", x.name(), "current_rank", yesterdayRank(x))).toList();
        return ok(obj("list", list));
    }

    static Object signRecord(Map<String, String> p) {
        User u = user(p); LocalDate t = LocalDate.now();
        return ok(page(u.follows, p).stream().map(persons::get).map(x -> (Object) obj("person_id", s(x.id()), "title", x.name(),
                "sign_num", s(checkins.stream().filter(c -> c.user() == u.id && c.person() == x.id()).count()), "avatar", avatar(x),
                "checked", s(checkins.stream().anyMatch(c -> c.user() == u.id && c.person() == x.id() && c.day().equals(t))))).toList());
    }

    static String dateInfo(LocalDate to, int days) {
        return days <= 1 ? to.toString() : to.minusDays(days - 1) + "~" + to;
    }

    static Object indexList(Map<String, String> p) {
        int w = windowIndex(p.getOrDefault("type", ""));
        LocalDate y = LocalDate.now().minusDays(1);
        List<Object> list = page(byIndex(w), p).stream().map(x -> (Object) obj("person_id", s(x.id()), "title", x.name(),
                "current_index", s(x.idx()[w]), "sign_num", s(signNum(x.id())), "avatar", avatar(x))).toList();
        return ok(obj("total", s(persons.size()), "info", obj("date", dateInfo(y, new int[]{1, 7, 90, 180}[w])), "list", list));
    }

    static Object checkinList(Map<String, String> p) {
        int w = windowIndex(p.getOrDefault("type", ""));
        LocalDate today = LocalDate.now();
        LocalDate to = w == 0 ? today.minusDays(1) : today, from = to.minusDays(new int[]{1, 7, 90, 180}[w] - 1);
        Map<Integer, Long> sums = checkins.stream().filter(c -> !c.day().isBefore(from) && !c.day().isAfter(to))
                .collect(Collectors.groupingBy(CheckIn::person, Collectors.counting()));
        List<Person> sorted = persons.values().stream().sorted(Comparator.comparing((Person x) -> -sums.getOrDefault(x.id(), 0L))
                .thenComparingInt(Person::id)).toList();
        List<Object> list = page(sorted, p).stream().map(x -> (Object) obj("person_id", s(x.id()), "title", x.name(),
                "check_sum", s(sums.getOrDefault(x.id(), 0L)), "avatar", avatar(x), "current_index", s(x.idx()[0]))).toList();
        return ok(obj("total", s(persons.size()), "info", obj("date", w == 0 ? to.toString() : from + "~" + to), "list", list));
    }

    static Object search(Map<String, String> p) {
        String sex = p.getOrDefault("sex", ""), region = p.getOrDefault("region", ""), age = p.getOrDefault("age", "");
        Stream<Person> st = persons.values().stream().filter(x -> (sex.isEmpty() || x.sex().equals(sex))
                && (region.isEmpty() || x.region().equals(region)) && (age.isEmpty() || x.age().equals(age)));
        List<Person> all = st.sorted(Comparator.comparing((Person x) -> x.idx()[3], Comparator.nullsLast(Comparator.reverseOrder()))
                .thenComparingInt(Person::id)).toList();
        List<Object> list = page(all, p).stream().map(x -> (Object) obj("person_id", s(x.id()), "avatar", avatar(x),
                "half_year_index", s(x.idx()[3]), "person_title", x.name(), "sign_num", s(signNum(x.id())))).toList();
        return ok(obj("list", list));
    }

    static Object playnum(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        int w = switch (type) { case "" -> 0; case "7day" -> 1; case "30day" -> 2; case "6month" -> 3; default -> throw new Bad("类型有误"); };
        List<Teleplay> all = teleplays.stream().sorted(Comparator.comparingLong((Teleplay t) -> -t.plays()[w]).thenComparingInt(Teleplay::id)).toList();
        List<Object> list = page(all, p).stream().map(t -> (Object) obj("title", t.title(), "single_play_num", s(t.plays()[w]), "teleplay_id", s(t.id()))).toList();
        return ok(obj("info", obj(), "list", list));
    }

    static Object newsList(Map<String, String> p) {
        int no = Math.max(1, opt(p, "page_no", 1)), size = Math.max(1, opt(p, "page_size", 10));
        int from = Math.min(news.size(), (no - 1) * size);
        List<Object> list = news.subList(from, Math.min(news.size(), from + size)).stream().map(n -> (Object) obj("user_id", n.userId(),
                "news_id", s(n.id()), "count_like", n.likes(), "count_comment", n.comments(), "title", n.title(), "nickname", n.nick(),
                "intro", n.intro(), "release_time", s(n.time()), "has_image", n.hasImage())).toList();
        return ok(obj("page_total", (news.size() + size - 1) / size, "page_current", no, "list", list));
    }

    static Object newsDetail(Map<String, String> p) {
        int id = num(p, "news_id");
        News n = news.stream().filter(x -> x.id() == id).findFirst().orElseThrow(() -> new Bad("资讯不存在"));
        return ok(obj("title", n.title(), "nickname", n.nick(), "release_time", s(n.time()), "content", n.content()));
    }

    static Object personDetail(Map<String, String> p) {
        Person x = person(p);
        List<Object> album = x.album().stream().map(n -> (Object) (IMG + n + ".png")).toList();
        List<Object> plays = x.plays().stream().map(t -> (Object) obj("title", t[0], "date", t[1])).toList();
        return ok(obj("current_index", s(x.idx()[0]), "sign_num", s(signNum(x.id())), "intro", x.intro(), "album", album, "teleplays", plays));
    }

    static Object suggestion(Map<String, String> p) {
        String uid = p.getOrDefault("user_id", ""), content = p.getOrDefault("content", "");
        if (content.isBlank()) return err("内容为空");
        suggestions.add(new String[]{uid, content});
        return obj("status", "ok");
    }
}
