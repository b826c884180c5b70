// Stand-in for the app's server (http://open.api.example, which can't be had here): the dispatcher
// of POST / . It checks the common params (appid, timestamp, sign = md5(key + timestamp + key)),
// hands the body to the handler its "action" names and wraps the answer as the app's Result:
// {"code": 999 on success or an error code, "message": text the screen shows, "data": ...}.
package fakeserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

final class Api {
    static final int OK = 999;
    static final int BAD_INPUT = 1001;
    static final int BAD_SIGN = 1002;
    static final int NOT_LOGGED_IN = 1003;
    static final int UNKNOWN_ACTION = 1004;
    static final int NOT_FOUND = 2001;
    static final int BAD_STATE = 2002;
    static final int FORBIDDEN = 2003;
    static final int WRONG_CODE = 2004;
    static final int PRICE_TOO_LOW = 2005;
    static final int NEED_DEPOSIT = 2006;
    static final int IN_CART = 2007;
    static final int SOLD_OUT = 2008;
    static final int DUPLICATE = 2009;

    /** appid -> signing key, as the two ApiFactory classes of the app sign. */
    private static final Map<String, String> KEYS = new HashMap<>();

    static {
        KEYS.put("APP_ID_PLACEHOLDER", "SIGN_KEY_PLACEHOLDER");
        KEYS.put("mdandroid", "YOUR_SIGN_KEY");
    }

    interface Handler {
        JsonElement handle(Req q);
    }

    /** A refusal: the code and the message the screen shows. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request's body with the reads every handler needs. */
    static final class Req {
        final JsonObject body;
        final Store store;
        String message = "成功";

        Req(JsonObject body, Store store) {
            this.body = body;
            this.store = store;
        }

        void say(String message) {
            this.message = message;
        }

        boolean present(String key) {
            JsonElement e = body.get(key);
            return e != null && !e.isJsonNull();
        }

        String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) {
                return "";
            }
            return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        String need(String key, String message) {
            String v = str(key);
            if (v.isEmpty()) {
                throw new Fail(BAD_INPUT, message);
            }
            return v;
        }

        double number(String key, double fallback) {
            String v = str(key);
            if (v.isEmpty()) {
                return fallback;
            }
            try {
                double d = Double.parseDouble(v);
                if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                    return d;
                }
            } catch (NumberFormatException ignored) {
                // falls through to the refusal
            }
            throw new Fail(BAD_INPUT, "参数" + key + "格式不正确");
        }

        int integer(String key, int fallback) {
            double d = number(key, fallback);
            if (d != Math.rint(d) || Math.abs(d) > Integer.MAX_VALUE) {
                throw new Fail(BAD_INPUT, "参数" + key + "格式不正确");
            }
            return (int) d;
        }

        /** The caller, who must be logged in. */
        Store.User user() {
            String uid = str("uid");
            if (uid.isEmpty()) {
                throw new Fail(NOT_LOGGED_IN, "请先登录");
            }
            Store.User u = store.users.get(uid);
            if (u == null) {
                throw new Fail(NOT_LOGGED_IN, "用户不存在，请重新登录");
            }
            return u;
        }

        /** The caller when a uid is sent, null for a visitor. */
        Store.User viewer() {
            return str("uid").isEmpty() ? null : user();
        }

        int page() {
            int page = integer("page", 1);
            if (page < 1) {
                throw new Fail(BAD_INPUT, "页码不正确");
            }
            return page;
        }

        int pageSize(int fallback) {
            int size = integer("page_size", fallback);
            if (size < 1 || size > 100) {
                throw new Fail(BAD_INPUT, "每页条数应在1到100之间");
            }
            return size;
        }
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Store store;

    Api(Store store) {
        this.store = store;
        AccountActions accounts = new AccountActions(store);
        accounts.register(this);
        new GoodsActions(store).register(this);
        new TradeActions(store, accounts).register(this);
        new ShopActions(store).register(this);
    }

    void on(String action, Handler handler) {
        if (handlers.put(action, handler) != null) {
            throw new IllegalStateException("action registered twice: " + action);
        }
    }

    TreeSet<String> actions() {
        return new TreeSet<>(handlers.keySet());
    }

    /** Answers one POST / body with the Result JSON. */
    JsonObject call(String body) {
        JsonObject json;
        try {
            JsonElement parsed = new JsonParser().parse(body);
            if (!parsed.isJsonObject()) {
                return fail(BAD_INPUT, "请求格式错误");
            }
            json = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(BAD_INPUT, "请求格式错误");
        }
        Req q = new Req(json, store);
        String action = q.str("action");
        try {
            checkSign(q);
            if (action.isEmpty()) {
                throw new Fail(BAD_INPUT, "缺少action参数");
            }
            Handler h = handlers.get(action);
            if (h == null) {
                throw new Fail(UNKNOWN_ACTION, "不支持的操作：" + action);
            }
            synchronized (store) {
                store.tick();
                JsonElement data = h.handle(q);
                return Store.obj("code", OK, "message", q.message, "data", data == null ? new JsonObject() : data);
            }
        } catch (Fail f) {
            return fail(f.code, f.getMessage());
        }
    }

    private static JsonObject fail(int code, String message) {
        return Store.obj("code", code, "message", message);
    }

    private static void checkSign(Req q) {
        String appid = q.str("appid"), timestamp = q.str("timestamp"), sign = q.str("sign");
        if (appid.isEmpty() || timestamp.isEmpty() || sign.isEmpty()) {
            throw new Fail(BAD_SIGN, "缺少签名参数");
        }
        String key = KEYS.get(appid);
        if (key == null) {
            throw new Fail(BAD_SIGN, "未知的appid");
        }
        if (!md5(key + timestamp + key).equalsIgnoreCase(sign)) {
            throw new Fail(BAD_SIGN, "签名错误");
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
