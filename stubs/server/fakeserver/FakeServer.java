// Stand-in for the app's server, http://open.api.example, which can't be had here. It answers on a
// free loopback port what the app sends there: POST / with a JSON body whose "action" names the
// operation (Api and the *Actions classes, computed from the store seeded by seed.json), image
// uploads at POST /upload, the stored images at GET /images/<id>.png, share pages at GET /share/...,
// and the payment servers' notices at POST /notify/wechat and /notify/alipay. start() points the
// app at it through the system property org.brisarex.BaseConfig reads.
package fakeserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FakeServer {
    /** The system property org.brisarex.BaseConfig.serverUrl() reads. */
    public static final String PROPERTY = "lorratec.server";

    private static final int MAX_UPLOAD = 10 * 1024 * 1024;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String url;
    private volatile Store store;
    private volatile Api api;

    private FakeServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.url = "http://127.0.0.1:" + http.getAddress().getPort();
        this.store = Store.load(url);
        this.api = new Api(store);
    }

    /** Binds 127.0.0.1 on a free port, seeds a fresh store, and sets the app's server property to it. */
    public static FakeServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "fake-server");
                t.setDaemon(true);
                return t;
            });
            FakeServer server = new FakeServer(http, executor);
            http.createContext("/", server.guard(server::action));
            http.createContext("/upload", server.guard(server::upload));
            http.createContext("/images/", server.guard(server::image));
            http.createContext("/notify/", server.guard(server::notice));
            http.createContext("/share/", server.guard(server::share));
            http.setExecutor(executor);
            http.start();
            System.setProperty(PROPERTY, server.url);
            System.out.println("[fake-server] listening on " + server.url);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("fake server could not start", e);
        }
    }

    /** Drops everything the calls so far stored and seeds the store afresh. */
    public void reset() {
        Store fresh = Store.load(url);
        api = new Api(fresh);
        store = fresh;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (url.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    /** The last SMS code sent to the mobile (printed too), or null when none was sent. */
    public String issuedCode(String mobile) {
        String code;
        synchronized (store) {
            Store.Sms sms = store.sms.get(mobile);
            code = sms == null ? null : sms.code;
        }
        System.out.println("[fake-server] last SMS code for " + mobile + ": " + code);
        return code;
    }

    /** The platform operator's review of the user's pending shop application (a rejection needs a reason). */
    public void reviewApplication(String uid, boolean approve, String reason) {
        synchronized (store) {
            store.review(uid, approve, reason);
        }
    }

    /** Moves the server's clock on, for auction ends and unpaid orders closing. */
    public void advanceClock(long seconds) {
        synchronized (store) {
            store.clockOffset += seconds;
        }
    }

    private interface Route {
        void handle(HttpExchange ex) throws IOException;
    }

    private HttpHandler guard(Route route) {
        return ex -> {
            try {
                route.handle(ex);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        };
    }

    private static byte[] readAll(InputStream in, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > max) {
                return null;
            }
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static boolean method(HttpExchange ex, String method) throws IOException {
        if (method.equals(ex.getRequestMethod())) {
            return true;
        }
        send(ex, 405, "text/plain; charset=utf-8", ("use " + method).getBytes(StandardCharsets.UTF_8));
        return false;
    }

    // ---- POST /

    private void action(HttpExchange ex) throws IOException {
        if (!"/".equals(ex.getRequestURI().getPath())) {
            notFound(ex);
            return;
        }
        if (method(ex, "POST")) {
            byte[] body = readAll(ex.getRequestBody(), MAX_UPLOAD);
            sendJson(ex, api.call(body == null ? "" : new String(body, StandardCharsets.UTF_8)));
        }
    }

    // ---- POST /upload: multipart upload_file, action=images, platform, extend, crop

    private static final class Part {
        String filename;
        byte[] data;
    }

    private void upload(HttpExchange ex) throws IOException {
        if (!method(ex, "POST")) {
            return;
        }
        JsonObject reply;
        try {
            byte[] body = readAll(ex.getRequestBody(), MAX_UPLOAD + 64 * 1024);
            if (body == null) {
                throw new Api.Fail(Api.BAD_INPUT, "图片不能超过10MB");
            }
            Map<String, Part> parts = parts(ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (!"images".equals(text(parts, "action"))) {
                throw new Api.Fail(Api.BAD_INPUT, "不支持的上传类型");
            }
            String extend = text(parts, "extend");
            if (!Arrays.asList("head", "artistmain", "art").contains(extend)) {
                throw new Api.Fail(Api.BAD_INPUT, "图片用途不正确");
            }
            Part file = parts.get("upload_file");
            if (file == null || file.filename == null || file.data.length == 0) {
                throw new Api.Fail(Api.BAD_INPUT, "请选择要上传的图片");
            }
            String type = imageType(file.data);
            if (type == null) {
                throw new Api.Fail(Api.BAD_INPUT, "上传的文件不是图片");
            }
            synchronized (store) {
                Store.Image image = store.addImage(store.nextId(), extend, type, file.data);
                reply = Store.obj("Code", Api.OK, "Msg", "上传成功", "Data", Store.obj("image", store.img(image.id)));
            }
        } catch (Api.Fail f) {
            reply = Store.obj("Code", f.code, "Msg", f.getMessage());
        }
        sendJson(ex, reply);
    }

    private static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? "" : new String(p.data, StandardCharsets.UTF_8).trim();
    }

    private static String imageType(byte[] d) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 && (d[2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' && d[3] == '8') {
            return "image/gif";
        }
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W' && d[9] == 'E'
                && d[10] == 'B' && d[11] == 'P') {
            return "image/webp";
        }
        return null;
    }

    private static Map<String, Part> parts(String contentType, byte[] body) {
        String type = contentType == null ? "" : contentType;
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !m.find()) {
            throw new Api.Fail(Api.BAD_INPUT, "请以multipart/form-data上传图片");
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\""), filename = Pattern.compile("filename=\"([^\"]*)\"");
        Map<String, Part> parts = new HashMap<>();
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                throw new Api.Fail(Api.BAD_INPUT, "上传内容不完整");
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher n = name.matcher(headers), f = filename.matcher(headers);
            if (n.find()) {
                Part p = new Part();
                p.filename = f.find() ? f.group(1) : null;
                p.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                parts.put(n.group(1), p);
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- GET /images/<id>.png

    private void image(HttpExchange ex) throws IOException {
        if (!method(ex, "GET")) {
            return;
        }
        Matcher m = Pattern.compile("^/images/([A-Za-z0-9]+)\\.png$").matcher(ex.getRequestURI().getPath());
        Store.Image image = null;
        if (m.matches()) {
            synchronized (store) {
                image = store.images.get(m.group(1));
            }
        }
        if (image == null) {
            notFound(ex);
        } else {
            send(ex, 200, image.contentType, image.data);
        }
    }

    // ---- POST /notify/wechat (XML) and /notify/alipay (form): the payment servers' notices

    private void notice(HttpExchange ex) throws IOException {
        if (!method(ex, "POST")) {
            return;
        }
        String path = ex.getRequestURI().getPath();
        byte[] raw = readAll(ex.getRequestBody(), 64 * 1024);
        String body = raw == null ? "" : new String(raw, StandardCharsets.UTF_8);
        if ("/notify/wechat".equals(path)) {
            String error = null;
            if ("SUCCESS".equals(xml(body, "result_code"))) {
                String tradeNo = xml(body, "out_trade_no"), fee = xml(body, "total_fee");
                if (tradeNo.isEmpty() || !fee.matches("\\d+")) {
                    error = "out_trade_no and total_fee are required";
                } else {
                    synchronized (store) {
                        error = store.paid(tradeNo, Long.parseLong(fee), "微信支付");
                    }
                }
            }
            String reply = error == null
                    ? "<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[OK]]></return_msg></xml>"
                    : "<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[" + error
                    + "]]></return_msg></xml>";
            send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } else if ("/notify/alipay".equals(path)) {
            Map<String, String> form = form(body);
            String status = form.getOrDefault("trade_status", ""), error = null;
            if ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status)) {
                String tradeNo = form.getOrDefault("out_trade_no", ""), amount = form.getOrDefault("total_amount", "");
                if (tradeNo.isEmpty() || !amount.matches("\\d+(\\.\\d{1,2})?")) {
                    error = "out_trade_no and total_amount are required";
                } else {
                    synchronized (store) {
                        error = store.paid(tradeNo, new BigDecimal(amount).movePointRight(2).longValue(), "支付宝");
                    }
                }
            }
            if (error != null) {
                System.out.println("[fake-server] alipay notice refused: " + error);
            }
            send(ex, 200, "text/plain; charset=utf-8", (error == null ? "success" : "failure").getBytes(StandardCharsets.UTF_8));
        } else {
            notFound(ex);
        }
    }

    private static String xml(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">\\s*(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))\\s*</" + tag + ">",
                Pattern.DOTALL).matcher(body);
        if (!m.find()) {
            return "";
        }
        return (m.group(1) != null ? m.group(1) : m.group(2)).trim();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException ignored) {
                    // a malformed pair is left out
                }
            }
        }
        return map;
    }

    // ---- GET /share/art/<id>, /share/shop/<id>: the pages share links open

    private void share(HttpExchange ex) throws IOException {
        if (!method(ex, "GET")) {
            return;
        }
        Matcher m = Pattern.compile("^/share/(art|shop)/([A-Za-z0-9]+)$").matcher(ex.getRequestURI().getPath());
        String title = null, text = null;
        JsonObject image = null;
        if (m.matches()) {
            synchronized (store) {
                if ("art".equals(m.group(1)) && store.arts.containsKey(m.group(2))) {
                    Store.Art a = store.arts.get(m.group(2));
                    title = store.artistName(a) + "《" + a.title + "》";
                    text = store.standard(a) + " " + a.material + " " + a.produceTime + "\n" + a.introduce;
                    image = store.img(a.img);
                } else if ("shop".equals(m.group(1)) && store.shops.containsKey(m.group(2))) {
                    Store.Shop s = store.shops.get(m.group(2));
                    title = s.title;
                    text = store.ownerOf(s).introduce + "\n在售作品" + store.onShelf(s).size() + "件";
                    image = store.avatar(store.ownerOf(s));
                }
            }
        }
        if (title == null) {
            notFound(ex);
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + "<h1>" + escape(title) + "</h1>" + (image == null ? "" : "<img src=\"" + store.url(image, "max_url") + "\">")
                + "<p>" + escape(text).replace("\n", "<br>") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
