/*
 * Stand-in for the app's backend (the Default.aspx content and user service), written for running and
 * testing the app here, with its page server (the item pages the app's web views load). It serves
 * everything from the TSV data files and images/ in a data folder.
 * Requests arrive through an HTTP proxy setting, so request URIs are absolute and any host name is answered.
 *
 * Run: java stubs/backend/stub/Backend.java <data folder> [port, default 8181]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    static final String[] APPS = {"id", "name", "version"};
    static final String[] BLOCKS = {"id", "apps_id", "prent_id", "name", "imageurl", "IsTop", "createtime", "updatetime"};
    static final String[] NEWS = {"id", "apps_id", "blocks_id", "title", "abstract", "contents", "imageurl", "kindid",
            "clicknumber", "UIType", "IsTop", "createtime", "updatetime"};
    static final String[] PRODUCTS = {"id", "apps_id", "blocks_id", "title", "abstract", "contents", "imageurl",
            "price", "discount_price", "IsTop", "createtime", "updatetime"};
    static final String[] USERS = {"id", "apps_id", "telephone", "password", "nickname", "headimg", "SentCost", "SentTime"};
    static final String[] POSTS = {"id", "apps_id", "blocks_id", "user_id", "contents", "createtime"};

    static final String[] NEWS_OUT = {"id", "apps_id", "blocks_id", "block_name", "prent_id", "flag", "title",
            "abstract", "contents", "imageurl", "kindid", "clicknumber", "UIType", "IsTop", "createtime", "updatetime"};
    static final String[] PRODUCTS_OUT = {"id", "apps_id", "blocks_id", "block_name", "prent_id", "flag", "title",
            "abstract", "contents", "imageurl", "price", "discount_price", "IsTop", "createtime", "updatetime"};

    /** One TSV row: column name to value, in file order. */
    static class Row extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;

        String s(String key) {
            String v = get(key);
            return v == null ? "" : v;
        }
    }

    /** A finished answer: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String msg) {
            return new Reply(status, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final File dir;
    private final HttpServer server;
    private final Object lock = new Object();

    private Backend(File dir, HttpServer server) {
        this.dir = dir;
        this.server = server;
    }

    public static Backend start(File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final Backend b = new Backend(dataDir, server);
        server.createContext("/", b::handle);
        server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : ".");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8181;
        Backend b = start(dir, port);
        System.out.println("Backend listening on http://127.0.0.1:" + b.port() + "/ (data: " + dir.getAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) path = "/";
            if (path.equalsIgnoreCase("/Default.aspx")) {
                r = call(ex, query(ex.getRequestURI().getRawQuery()));
            } else if (path.toLowerCase().endsWith(".aspx")) {
                r = page(path.substring(path.lastIndexOf('/') + 1), query(ex.getRequestURI().getRawQuery()));
            } else {
                r = image(path.substring(path.lastIndexOf('/') + 1));
            }
        } catch (Exception e) {
            r = Reply.text(500, "error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private Reply image(String name) throws IOException {
        File f = new File(new File(dir, "images"), name);
        if (name.isEmpty() || name.equals("..") || name.equals(".") || !f.isFile()) return Reply.text(404, "not found");
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".bmp") ? "image/bmp"
                : n.endsWith(".webp") ? "image/webp"
                : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    /** The page server: an item's page (NewsDetail, ProductsDetial, OnePages) as plain HTML, 404 for an unknown one. */
    private Reply page(String name, Map<String, String> q) throws IOException {
        Row item = null;
        String extra = "";
        switch (name.toLowerCase()) {
            case "newsdetail.aspx": item = findRow(read("news.tsv"), "id", p(q, "nid"), ""); break;
            case "productsdetial.aspx":
                item = findRow(read("products.tsv"), "id", p(q, "pid"), "");
                if (item != null) extra = "<p>价格：" + esc(item.s("price")) + "　折扣价：" + esc(item.s("discount_price")) + "</p>";
                break;
            case "onepages.aspx": item = findRow(read("onepages.tsv"), "blocks_id", p(q, "blocks_id"), p(q, "apps_id")); break;
            default: break;
        }
        if (item == null) return Reply.text(404, "not found");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(item.s("title"))
                + "</title></head><body>" + item.s("contents") + extra + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Reply call(HttpExchange ex, Map<String, String> q) throws IOException {
        String type = q.containsKey("type") ? q.get("type") : "";
        List<Row> rows;
        switch (type) {
            case "new": return newsPage(q);
            case "AppNewBlocks": rows = blockList(q, "news.tsv", false); break;
            case "AppProductsBlocks": rows = blockList(q, "products.tsv", true); break;
            case "ProductsDetial": rows = productDetail(p(q, "pid")); break;
            case "app": rows = app(p(q, "id")); break;
            case "UserLogin": rows = login(q); break;
            case "UserRegister": rows = register(q); break;
            case "UserPasswordModify": rows = passwordModify(q); break;
            case "UserManageNickModify": rows = nickModify(q); break;
            case "UserHeadIco": rows = headIco(ex, q); break;
            case "CommList": rows = commList(q); break;
            case "CommAdd": rows = commAdd(q); break;
            default: return Reply.text(400, "unknown type: " + type);
        }
        return json(rows, null);
    }

    static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    static int num(String s, int dflt) {
        try {
            int n = Integer.parseInt(s.trim());
            return n > 0 ? n : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // ---------------------------------------------------------------- content calls

    private Reply newsPage(Map<String, String> q) throws IOException {
        String app = p(q, "apps_id"), block = p(q, "blocks_id");
        int page = num(p(q, "page"), 1), size = num(p(q, "pagesize"), 10);
        String st = p(q, "st");
        long after = st.isEmpty() ? Long.MIN_VALUE : time(st);
        Map<String, Row> blocks = byId(read("blocks.tsv"));
        List<Row> items = new ArrayList<>();
        for (Row r : read("news.tsv")) {
            if (r.s("apps_id").equals(app) && r.s("blocks_id").equals(block) && time(r.s("updatetime")) > after) {
                items.add(item(r, blocks, NEWS_OUT));
            }
        }
        items.sort(newestFirst());
        int n = items.size();
        int from = Math.min((page - 1) * size, n), to = Math.min(from + size, n);
        Row pc = new Row();
        pc.put("pagecount", String.valueOf((n + size - 1) / size));
        return json(items.subList(from, to), Collections.singletonList(pc));
    }

    private List<Row> blockList(Map<String, String> q, String file, boolean products) throws IOException {
        String app = p(q, "apps_id"), block = p(q, "blocks_id");
        List<Row> blockRows = read("blocks.tsv");
        Map<String, Row> blocks = byId(blockRows);
        String[] out = products ? PRODUCTS_OUT : NEWS_OUT;
        List<Row> rows = new ArrayList<>();
        for (Row b : blockRows) {
            if (!b.s("apps_id").equals(app) || !b.s("prent_id").equals(block)) continue;
            Row r = new Row();
            for (String k : out) r.put(k, "0");
            r.put("id", b.s("id"));
            r.put("apps_id", b.s("apps_id"));
            r.put("blocks_id", b.s("id"));
            r.put("block_name", b.s("name"));
            r.put("prent_id", block);
            r.put("flag", "1");
            r.put("title", b.s("name"));
            r.put("abstract", "");
            r.put("contents", "");
            r.put("imageurl", b.s("imageurl"));
            r.put("IsTop", b.s("IsTop"));
            r.put("createtime", b.s("createtime"));
            r.put("updatetime", b.s("updatetime"));
            rows.add(r);
        }
        for (Row r : read(file)) {
            if (r.s("apps_id").equals(app) && r.s("blocks_id").equals(block)) rows.add(item(r, blocks, out));
        }
        rows.sort(newestFirst());
        // Paged only when a page is asked for (the product grids ask for none and get the whole block).
        if (!q.containsKey("page")) return rows;
        int page = num(p(q, "page"), 1), size = num(p(q, "pagesize"), 10);
        int from = Math.min((page - 1) * size, rows.size()), to = Math.min(from + size, rows.size());
        return rows.subList(from, to);
    }

    private List<Row> productDetail(String pid) throws IOException {
        Map<String, Row> blocks = byId(read("blocks.tsv"));
        for (Row r : read("products.tsv")) {
            if (r.s("id").equals(pid)) return Collections.singletonList(item(r, blocks, PRODUCTS_OUT));
        }
        return Collections.emptyList();
    }

    private List<Row> app(String id) throws IOException {
        for (Row r : read("apps.tsv")) {
            if (r.s("id").equals(id)) return Collections.singletonList(pick(r, APPS));
        }
        return Collections.emptyList();
    }

    /** A news or product row as the app sees it (flag "0", with its block's name and prent_id). */
    static Row item(Row r, Map<String, Row> blocks, String[] out) {
        Row b = blocks.get(r.s("blocks_id"));
        Row o = new Row();
        for (String k : out) o.put(k, r.s(k));
        o.put("block_name", b == null ? "" : b.s("name"));
        o.put("prent_id", b == null ? "0" : b.s("prent_id"));
        o.put("flag", "0");
        return o;
    }

    static Comparator<Row> newestFirst() {
        return (a, b) -> Long.compare(time(b.s("updatetime")), time(a.s("updatetime")));
    }

    static long time(String s) {
        String t = s.trim().replace('-', '/').replace('T', ' ');
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            f.setLenient(false);
            return f.parse(t).getTime();
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy/MM/dd").parse(t).getTime();
            } catch (ParseException e2) {
                return 0;
            }
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- user calls

    static List<Row> result(boolean ok, String message) {
        Row r = new Row();
        r.put("result", ok ? "1" : "0");
        r.put("message", message);
        List<Row> l = new ArrayList<>();
        l.add(r);
        return l;
    }

    /** The first row whose column key holds value (and, unless app is empty, of that app). */
    static Row findRow(List<Row> rows, String key, String value, String app) {
        for (Row r : rows) {
            if (r.s(key).equals(value) && (app.isEmpty() || r.s("apps_id").equals(app))) return r;
        }
        return null;
    }

    private List<Row> login(Map<String, String> q) throws IOException {
        Row u = findRow(read("users.tsv"), "telephone", p(q, "telephone"), p(q, "appid"));
        if (u == null || p(q, "telephone").isEmpty() || !u.s("password").equals(q.get("password"))) {
            return result(false, "手机号或密码错误");
        }
        List<Row> l = result(true, "登录成功");
        for (String k : new String[] {"id", "telephone", "nickname", "headimg", "SentCost", "SentTime"}) {
            l.get(0).put(k, u.s(k));
        }
        return l;
    }

    private List<Row> register(Map<String, String> q) throws IOException {
        synchronized (lock) {
            List<Row> users = read("users.tsv");
            String app = p(q, "appid"), tel = p(q, "telephone");
            if (findRow(users, "telephone", tel, app) != null) return result(false, "该手机号已注册");
            Row u = new Row();
            u.put("id", nextId(users));
            u.put("apps_id", app);
            u.put("telephone", tel);
            u.put("password", q.containsKey("password") ? q.get("password") : "");
            u.put("nickname", "");
            u.put("headimg", "");
            u.put("SentCost", "0");
            u.put("SentTime", now());
            users.add(u);
            write("users.tsv", USERS, users);
            return result(true, "注册成功");
        }
    }

    private List<Row> passwordModify(Map<String, String> q) throws IOException {
        synchronized (lock) {
            List<Row> users = read("users.tsv");
            Row u = findRow(users, "telephone", p(q, "telephone"), p(q, "appid"));
            if (u == null) return result(false, "该手机号未注册");
            u.put("password", q.containsKey("password") ? q.get("password") : "");
            write("users.tsv", USERS, users);
            return result(true, "密码修改成功");
        }
    }

    private List<Row> nickModify(Map<String, String> q) throws IOException {
        synchronized (lock) {
            List<Row> users = read("users.tsv");
            Row u = findRow(users, "id", p(q, "user_id"), "");
            if (u == null) return result(false, "用户不存在");
            u.put("nickname", p(q, "Nickname"));
            write("users.tsv", USERS, users);
            return result(true, "昵称修改成功");
        }
    }

    private List<Row> headIco(HttpExchange ex, Map<String, String> q) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> names = new HashMap<>();
        Map<String, byte[]> parts = multipart(ctype, body, names);
        byte[] img = parts.get("img");
        synchronized (lock) {
            List<Row> users = read("users.tsv");
            Row u = findRow(users, "id", p(q, "user_id"), "");
            if (u == null) return result(false, "用户不存在");
            if (img == null || img.length == 0) return result(false, "没有收到图片");
            String fn = names.containsKey("img") ? names.get("img") : "";
            String ext = fn.matches(".*\\.[A-Za-z0-9]{1,5}") ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".png";
            File images = new File(dir, "images");
            images.mkdirs();
            String name;
            int i = 0;
            do {
                name = "u" + u.s("id") + "_" + System.currentTimeMillis() + (i == 0 ? "" : "_" + i) + ext;
                i++;
            } while (new File(images, name).exists());
            Files.write(new File(images, name).toPath(), img);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
            String url = "http://" + host + "/images/" + name;
            u.put("headimg", url);
            write("users.tsv", USERS, users);
            List<Row> l = result(true, "头像上传成功");
            l.get(0).put("url", url);
            return l;
        }
    }

    private List<Row> commList(Map<String, String> q) throws IOException {
        String app = p(q, "apps_id"), block = p(q, "blocks_id");
        Map<String, Row> users = byId(read("users.tsv"));
        List<Row> rows = new ArrayList<>();
        for (Row r : read("posts.tsv")) {
            if (!r.s("apps_id").equals(app) || !r.s("blocks_id").equals(block)) continue;
            Row u = users.get(r.s("user_id"));
            Row o = new Row();
            o.put("id", r.s("id"));
            o.put("blocks_id", r.s("blocks_id"));
            o.put("user_id", r.s("user_id"));
            o.put("nickname", u == null ? "" : u.s("nickname"));
            o.put("telephone", u == null ? "" : u.s("telephone"));
            o.put("contents", r.s("contents"));
            o.put("createtime", r.s("createtime"));
            rows.add(o);
        }
        rows.sort((a, b) -> {
            int c = Long.compare(time(b.s("createtime")), time(a.s("createtime")));
            return c != 0 ? c : Long.compare(num(b.s("id"), 0), num(a.s("id"), 0));
        });
        return rows;
    }

    private List<Row> commAdd(Map<String, String> q) throws IOException {
        synchronized (lock) {
            if (findRow(read("users.tsv"), "id", p(q, "user_id"), "") == null) return result(false, "用户不存在");
            String contents = p(q, "contents");
            if (contents.isEmpty()) return result(false, "内容不能为空");
            List<Row> posts = read("posts.tsv");
            Row r = new Row();
            r.put("id", nextId(posts));
            r.put("apps_id", p(q, "apps_id"));
            r.put("blocks_id", p(q, "blocks_id"));
            r.put("user_id", p(q, "user_id"));
            r.put("contents", contents);
            r.put("createtime", now());
            posts.add(r);
            write("posts.tsv", POSTS, posts);
            List<Row> l = result(true, "发表成功");
            l.get(0).put("id", r.s("id"));
            return l;
        }
    }

    static String nextId(List<Row> rows) {
        int max = 0;
        for (Row r : rows) max = Math.max(max, num(r.s("id"), 0));
        return String.valueOf(max + 1);
    }

    // ---------------------------------------------------------------- multipart

    /** Parts of a multipart/form-data body by field name; file names of file parts go into fileNames. */
    static Map<String, byte[]> multipart(String contentType, byte[] body, Map<String, String> fileNames) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null) return parts;
        int bi = contentType.toLowerCase().indexOf("boundary=");
        if (bi < 0) return parts;
        String boundary = contentType.substring(bi + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = headerParam(head, "name");
            if (name != null) {
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, next));
                String fn = headerParam(head, "filename");
                if (fn != null) fileNames.put(name, fn);
            }
            pos = next + 2;
        }
        return parts;
    }

    static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String piece : line.split(";")) {
                String t = piece.trim();
                if (t.toLowerCase().startsWith(key + "=")) {
                    String v = t.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- TSV and JSON

    private List<Row> read(String name) throws IOException {
        List<Row> rows = new ArrayList<>();
        File f = new File(dir, name);
        if (!f.isFile()) return rows;
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        if (lines.isEmpty()) return rows;
        String[] head = lines.get(0).replace("\uFEFF", "").split("\t", -1);
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.trim().isEmpty()) continue;
            String[] cells = line.split("\t", -1);
            Row r = new Row();
            for (int c = 0; c < head.length; c++) r.put(head[c].trim(), c < cells.length ? cells[c] : "");
            rows.add(r);
        }
        return rows;
    }

    private void write(String name, String[] cols, List<Row> rows) throws IOException {
        File f = new File(dir, name);
        File tmp = new File(dir, name + ".tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            w.write(String.join("\t", cols) + "\n");
            for (Row r : rows) {
                List<String> cells = new ArrayList<>();
                for (String c : cols) cells.add(r.s(c).replaceAll("[\t\r\n]", " "));
                w.write(String.join("\t", cells) + "\n");
            }
        }
        Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    static Map<String, Row> byId(List<Row> rows) {
        Map<String, Row> m = new HashMap<>();
        for (Row r : rows) m.put(r.s("id"), r);
        return m;
    }

    static Row pick(Row r, String[] cols) {
        Row o = new Row();
        for (String c : cols) o.put(c, r.s(c));
        return o;
    }

    static Reply json(List<Row> table, List<Row> table1) {
        StringBuilder sb = new StringBuilder("{\"Table\":");
        array(sb, table);
        if (table1 != null) {
            sb.append(",\"Table1\":");
            array(sb, table1);
        }
        sb.append('}');
        return new Reply(200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void array(StringBuilder sb, List<Row> rows) {
        sb.append('[');
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append('{');
            int k = 0;
            for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
                if (k++ > 0) sb.append(',');
                str(sb, e.getKey());
                sb.append(':');
                str(sb, e.getValue());
            }
            sb.append('}');
        }
        sb.append(']');
    }

    static void str(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
