// Stand-in for the app's server (http://open.api.example, which can't be had here): the in-memory
// store behind it, seeded from seed.json next to this class, with the rules every action shares
// (auctions ending, unpaid orders closing, payments arriving) and the JSON shapes the screens read.
package fakeserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Store {
    static final long HOUR = 3600;

    static class User {
        String uid = "", mobile = "", name = "", sex = "", email = "", img = "", bgImg = "", artistName = "",
                firstLetter = "", comment = "", talk = "", shareInfo = "", zi = "", hao = "", provinceId = "",
                cityId = "", districtId = "", introduce = "", shopId = "", agentId = "", recommender = "";
        int type = 1, applyStatus, agent, positionId;
        double agoHours;
        long time;
    }

    static class Shop {
        String id = "", uid = "", title = "", qrImg = "";
        int type;
        double agoHours;
        long time;
    }

    static class Application {
        String uid = "", name = "", faceImg = "", backImg = "", handImg = "", levelImg = "", bankId = "",
                accountNumber = "", reason = "";
        int type, status;
        double agoHours;
        long time;
    }

    static class Art {
        String id = "", shopId = "", title = "", img = "", artist = "", material = "", produceTime = "",
                introduce = "", shareInfo = "";
        int type, status = 5, views, timeLimit;
        double price, guidePrice, startPrice, risePrice, marketPrice, depositCash, vertical, horizontal;
        List<String> tags = new ArrayList<>();
        boolean homeApply, settled;
        double agoHours;
        long time, soldTime;
    }

    static class Bid {
        String id = "", artId = "", uid = "";
        double price, agoHours;
        long time;
    }

    static class Deposit {
        String id = "", paySn = "", uid = "", artId = "", payStyle = "";
        double amount, agoHours;
        int status; // 0 unpaid, 1 paid, 2 refunded, 3 forfeited
        long time;
    }

    static class Follow {
        String uid = "", shopId = "";
        double agoHours;
        long time;
    }

    static class Collection {
        String id = "", uid = "", artId = "";
        double agoHours;
        long time;
    }

    static class Address {
        String id = "", uid = "", name = "", sex = "", mobile = "", provinceId = "", cityId = "", districtId = "",
                address = "";
        int isDefault;
        double agoHours;
        long time;
    }

    static class CartItem {
        String id = "", uid = "", artId = "", shopId = "";
        int num = 1;
        long time;
    }

    static class OrderItem {
        String artId = "", title = "", img = "";
        double price;
        int num = 1;
    }

    static class Order {
        String id = "", code = "", uid = "", shopId = "", eventId = "", addressId = "", name = "", mobile = "",
                address = "", billTitle = "", payStyle = "", expressId = "", expressCode = "";
        int type = 1, status = 1; // type 1 goods, 2 campaign claim, 3 auction
        double price, agoHours;
        List<OrderItem> items = new ArrayList<>();
        boolean remindedShip, remindedReceive, deletedByUser;
        long time, payTime, shipTime, finishTime;
    }

    static class EventArt {
        String artId = "";
        int stock;
    }

    static class Event {
        String id = "", title = "", img = "", rule = "", tips = "";
        int status, chancePerUser;
        double postage;
        List<EventArt> arts = new ArrayList<>();
    }

    static class ShareLog {
        String uid = "", artId = "";
        long time;
    }

    static class Image {
        String id = "", contentType = "image/png", extend = "";
        byte[] data;
        long time;
    }

    static class Sms {
        String code = "";
        long time;
        int failures;
        boolean used;
    }

    static class Message {
        String id = "", uid = "", type = "", body = "", artId = "", orderId = "";
        long time;
        boolean read;
    }

    static class Tag {
        String id = "", pid = "", name = "", level = "";
    }

    static class Position {
        int id, isHome;
        String name = "", shortName = "";
    }

    static class Region {
        String id = "", name = "", pid = "";
        List<Region> children = new ArrayList<>();
    }

    static class Named {
        String id = "", name = "";
    }

    static class ImageSeed {
        String id = "", color = "808080";
        int w = 120, h = 90;
    }

    static class Config {
        String kfTel = "", defaultAvatar = "";
        int payMinutes = 30, smsMinutes = 10;
        Map<String, String> homeTags = new HashMap<>();
    }

    static class Seed {
        Config config = new Config();
        List<ImageSeed> images = new ArrayList<>();
        List<Region> regions = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        List<Position> positions = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Shop> shops = new ArrayList<>();
        List<Application> applications = new ArrayList<>();
        List<Art> arts = new ArrayList<>();
        List<Bid> bids = new ArrayList<>();
        List<Deposit> deposits = new ArrayList<>();
        List<Follow> follows = new ArrayList<>();
        List<Collection> collections = new ArrayList<>();
        List<Address> addresses = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        List<Named> banks = new ArrayList<>();
        List<Named> expresses = new ArrayList<>();
    }

    final String base;
    Config config;
    long clockOffset;
    long seq = 20000;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Shop> shops = new LinkedHashMap<>();
    final Map<String, Application> applications = new LinkedHashMap<>();
    final Map<String, Art> arts = new LinkedHashMap<>();
    final List<Bid> bids = new ArrayList<>();
    final List<Deposit> deposits = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Collection> collections = new ArrayList<>();
    final Map<String, Address> addresses = new LinkedHashMap<>();
    final List<CartItem> cart = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    final List<ShareLog> shareLogs = new ArrayList<>();
    final Map<String, Image> images = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final List<Position> positions = new ArrayList<>();
    final Map<String, Region> regions = new LinkedHashMap<>();
    final Map<String, Named> banks = new LinkedHashMap<>();
    final Map<String, Named> expresses = new LinkedHashMap<>();

    Store(String base) {
        this.base = base;
    }

    static Store load(String base) {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("fakeserver/seed.json is not on the classpath");
        }
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Seed seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Store s = new Store(base);
        s.fill(seed);
        return s;
    }

    private void fill(Seed seed) {
        long now = now();
        config = seed.config;
        for (ImageSeed i : seed.images) {
            int rgb = Integer.parseInt(i.color, 16);
            addImage(i.id, "seed", "image/png", png(i.w, i.h, (x, y) -> shade(rgb, 1.0 - 0.4 * y / i.h)));
        }
        for (Region r : seed.regions) {
            addRegion(r, "");
        }
        for (Tag t : seed.tags) {
            tags.put(t.id, t);
        }
        positions.addAll(seed.positions);
        for (Named b : seed.banks) {
            banks.put(b.id, b);
        }
        for (Named e : seed.expresses) {
            expresses.put(e.id, e);
        }
        for (User u : seed.users) {
            u.time = ago(now, u.agoHours);
            users.put(u.uid, u);
        }
        for (Shop sh : seed.shops) {
            sh.time = ago(now, sh.agoHours);
            sh.qrImg = qrImage(sh.id);
            shops.put(sh.id, sh);
        }
        for (Application a : seed.applications) {
            a.time = ago(now, a.agoHours);
            applications.put(a.uid, a);
        }
        for (Art a : seed.arts) {
            a.time = ago(now, a.agoHours);
            arts.put(a.id, a);
        }
        for (Bid b : seed.bids) {
            b.time = ago(now, b.agoHours);
            bids.add(b);
        }
        for (Deposit d : seed.deposits) {
            d.time = ago(now, d.agoHours);
            deposits.add(d);
        }
        for (Follow f : seed.follows) {
            f.time = ago(now, f.agoHours);
            follows.add(f);
        }
        for (Collection c : seed.collections) {
            c.time = ago(now, c.agoHours);
            collections.add(c);
        }
        for (Address a : seed.addresses) {
            a.time = ago(now, a.agoHours);
            addresses.put(a.id, a);
        }
        for (Event e : seed.events) {
            events.put(e.id, e);
        }
        for (Order o : seed.orders) {
            o.time = ago(now, o.agoHours);
            for (OrderItem item : o.items) {
                Art a = arts.get(item.artId);
                item.title = a.title;
                item.img = a.img;
                item.price = priceOf(a);
            }
            shipTo(o, addresses.get(o.addressId));
            o.payTime = o.status >= 5 ? o.time + 600 : 0;
            o.shipTime = o.status >= 10 ? o.time + 24 * HOUR : 0;
            o.finishTime = o.status >= 15 ? o.time + 72 * HOUR : 0;
            for (OrderItem item : o.items) {
                if (o.payTime > 0) {
                    arts.get(item.artId).soldTime = o.payTime;
                }
            }
            orders.put(o.id, o);
        }
    }

    private static long ago(long now, double hours) {
        return now - Math.round(hours * HOUR);
    }

    private void addRegion(Region r, String pid) {
        r.pid = pid;
        regions.put(r.id, r);
        for (Region c : r.children) {
            addRegion(c, r.id);
        }
    }

    // ---- time, ids, formatting

    long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    String fmtTime(long epochSeconds) {
        if (epochSeconds <= 0) {
            return "";
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(epochSeconds * 1000));
    }

    static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    static long cents(double v) {
        return money(v).movePointRight(2).longValue();
    }

    static String plain(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v == null) {
                continue;
            }
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof String) {
                o.addProperty(k, (String) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                throw new IllegalArgumentException(k);
            }
        }
        return o;
    }

    static <T> JsonArray array(List<T> items, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : items) {
            a.add(f.apply(t));
        }
        return a;
    }

    /** One page of a list: {key: [...], page, page_size, total_page, total}. */
    static <T> JsonObject page(List<T> all, int page, int size, String key, Function<T, JsonElement> f) {
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return obj(key, array(all.subList(from, to), f), "page", page, "page_size", size,
                "total_page", (all.size() + size - 1) / size, "total", all.size());
    }

    // ---- lookups

    Shop shopOf(Art a) {
        return shops.get(a.shopId);
    }

    User ownerOf(Shop s) {
        return users.get(s.uid);
    }

    Shop shopOf(User u) {
        return u.shopId.isEmpty() ? null : shops.get(u.shopId);
    }

    Bid topBid(String artId) {
        Bid top = null;
        for (Bid b : bids) {
            if (b.artId.equals(artId) && (top == null || b.price > top.price)) {
                top = b;
            }
        }
        return top;
    }

    List<Bid> bidsOf(String artId) {
        List<Bid> list = new ArrayList<>();
        for (Bid b : bids) {
            if (b.artId.equals(artId)) {
                list.add(b);
            }
        }
        list.sort((a, b) -> Double.compare(b.price, a.price));
        return list;
    }

    double currentPrice(Art a) {
        Bid top = topBid(a.id);
        return top == null ? a.startPrice : top.price;
    }

    /** The price a list shows: fixed price, reference price, current bid; 0 for show-only works. */
    double priceOf(Art a) {
        switch (a.type) {
            case 2:
                return a.price;
            case 3:
                return a.guidePrice;
            case 4:
                return currentPrice(a);
            default:
                return 0;
        }
    }

    long auctionEnd(Art a) {
        return a.time + a.timeLimit * HOUR;
    }

    boolean auctionOpen(Art a) {
        return a.type == 4 && a.status == 5 && !a.settled && now() < auctionEnd(a);
    }

    Deposit paidDeposit(String uid, String artId) {
        for (Deposit d : deposits) {
            if (d.uid.equals(uid) && d.artId.equals(artId) && d.status == 1) {
                return d;
            }
        }
        return null;
    }

    List<Art> onShelf(Shop s) {
        List<Art> list = new ArrayList<>();
        for (Art a : arts.values()) {
            if (a.shopId.equals(s.id) && a.status == 5) {
                list.add(a);
            }
        }
        newestFirst(list);
        return list;
    }

    static void newestFirst(List<Art> list) {
        list.sort((a, b) -> Long.compare(b.time, a.time));
    }

    int fansCount(Shop s) {
        int n = 0;
        for (Follow f : follows) {
            if (f.shopId.equals(s.id)) {
                n++;
            }
        }
        return n;
    }

    Follow follow(String uid, String shopId) {
        for (Follow f : follows) {
            if (f.uid.equals(uid) && f.shopId.equals(shopId)) {
                return f;
            }
        }
        return null;
    }

    Collection collection(String uid, String artId) {
        for (Collection c : collections) {
            if (c.uid.equals(uid) && c.artId.equals(artId)) {
                return c;
            }
        }
        return null;
    }

    Event eventOf(Art a) {
        for (Event e : events.values()) {
            if (e.status == 2 && eventArt(e, a.id) != null) {
                return e;
            }
        }
        return null;
    }

    static EventArt eventArt(Event e, String artId) {
        for (EventArt ea : e.arts) {
            if (ea.artId.equals(artId)) {
                return ea;
            }
        }
        return null;
    }

    boolean shared(String uid, String artId) {
        for (ShareLog l : shareLogs) {
            if (l.uid.equals(uid) && l.artId.equals(artId)) {
                return true;
            }
        }
        return false;
    }

    int chancesLeft(User u, Event e) {
        int used = 0;
        for (Order o : orders.values()) {
            if (o.uid.equals(u.uid) && o.eventId.equals(e.id) && o.status > 0) {
                used++;
            }
        }
        return Math.max(0, e.chancePerUser - used);
    }

    /** Whether the work carries the tag or one below it (a type covers its categories and subjects). */
    boolean tagged(Art a, String tagId) {
        for (String t : a.tags) {
            for (Tag cur = tags.get(t); cur != null; cur = tags.get(cur.pid)) {
                if (cur.id.equals(tagId)) {
                    return true;
                }
            }
        }
        return false;
    }

    String regionName(String id) {
        Region r = regions.get(id);
        return r == null ? "" : r.name;
    }

    int unreadMessages(User u) {
        int n = 0;
        for (Message m : messages) {
            if (m.uid.equals(u.uid) && !m.read) {
                n++;
            }
        }
        return n;
    }

    void message(String uid, String type, String body, String artId, String orderId) {
        Message m = new Message();
        m.id = nextId();
        m.uid = uid;
        m.type = type;
        m.body = body;
        m.artId = artId;
        m.orderId = orderId;
        m.time = now();
        messages.add(m);
    }

    // ---- shared rules

    /** Runs before every request: auctions whose time is up are settled, unpaid orders past their time close. */
    void tick() {
        long now = now();
        for (Order o : orders.values()) {
            if (o.status == 1 && now >= payDeadline(o)) {
                o.status = -10;
                release(o);
                message(o.uid, "order", "订单" + o.code + "超时未付款，已关闭", "", o.id);
            }
        }
        for (Art a : arts.values()) {
            if (a.type == 4 && a.status == 5 && !a.settled && now >= auctionEnd(a)) {
                settle(a);
            }
        }
    }

    long payDeadline(Order o) {
        return o.time + config.payMinutes * 60L;
    }

    private void settle(Art a) {
        a.settled = true;
        Bid top = topBid(a.id);
        for (Deposit d : deposits) {
            if (d.artId.equals(a.id) && d.status == 1 && (top == null || !d.uid.equals(top.uid))) {
                d.status = 2;
            }
        }
        if (top == null) {
            return;
        }
        User winner = users.get(top.uid);
        Order o = newOrder(winner, shopOf(a), 3, Collections.singletonList(a), top.price, defaultAddress(winner));
        message(winner.uid, "auction", "恭喜您以￥" + plain(top.price) + "拍得《" + a.title + "》，请在"
                + config.payMinutes + "分钟内付款", a.id, o.id);
    }

    Address defaultAddress(User u) {
        Address first = null;
        for (Address a : addresses.values()) {
            if (a.uid.equals(u.uid)) {
                if (a.isDefault == 1) {
                    return a;
                }
                if (first == null) {
                    first = a;
                }
            }
        }
        return first;
    }

    void shipTo(Order o, Address a) {
        if (a == null) {
            return;
        }
        o.addressId = a.id;
        o.name = a.name;
        o.mobile = a.mobile;
        o.address = fullAddress(a.provinceId, a.cityId, a.districtId, a.address);
    }

    /** Province, city and district names before the street; a city named as its province (北京市) once. */
    String fullAddress(String provinceId, String cityId, String districtId, String detail) {
        String province = regionName(provinceId), city = regionName(cityId);
        return province + (city.equals(province) ? "" : city) + regionName(districtId) + detail;
    }

    /**
     * Creates an unpaid order of one shop's works (type 1 goods, 2 campaign claim, 3 auction) and takes
     * the works out of sale while it is open. The price is the order total.
     */
    Order newOrder(User buyer, Shop shop, int type, List<Art> goods, double price, Address address) {
        Order o = new Order();
        o.id = nextId();
        o.code = "LT" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(now() * 1000)) + o.id;
        o.uid = buyer.uid;
        o.shopId = shop.id;
        o.type = type;
        o.status = 1;
        o.price = money(price).doubleValue();
        o.time = now();
        for (Art a : goods) {
            OrderItem item = new OrderItem();
            item.artId = a.id;
            item.title = a.title;
            item.img = a.img;
            item.price = type == 2 ? 0 : (type == 3 ? price : priceOf(a));
            o.items.add(item);
            if (type != 2) {
                a.status = 13;
            }
        }
        shipTo(o, address);
        orders.put(o.id, o);
        return o;
    }

    /** An order that will not be paid (cancelled or timed out) gives its works back. */
    void release(Order o) {
        for (OrderItem item : o.items) {
            Art a = arts.get(item.artId);
            if (o.type == 2) {
                Event e = events.get(o.eventId);
                EventArt ea = e == null ? null : eventArt(e, item.artId);
                if (ea != null) {
                    ea.stock++;
                }
            } else if (a != null && a.status == 13) {
                a.status = 5;
            }
        }
        if (o.type == 3) {
            for (Deposit d : deposits) {
                if (d.uid.equals(o.uid) && d.artId.equals(o.items.get(0).artId) && d.status == 1) {
                    d.status = 3;
                }
            }
        }
    }

    /**
     * A payment server's notice: the trade number is an order code or a deposit's pay_sn, the amount in
     * cents. Returns null when taken, else why not.
     */
    String paid(String tradeNo, long amountCents, String payStyle) {
        tick();
        for (Order o : orders.values()) {
            if (o.code.equals(tradeNo)) {
                if (o.status == 5 && payStyle.equals(o.payStyle)) {
                    return null;
                }
                if (o.status != 1) {
                    return "order " + tradeNo + " is not awaiting payment (status " + o.status + ")";
                }
                if (cents(o.price) != amountCents) {
                    return "amount " + amountCents + " does not match " + cents(o.price);
                }
                o.status = 5;
                o.payStyle = payStyle;
                o.payTime = now();
                for (OrderItem item : o.items) {
                    Art a = arts.get(item.artId);
                    if (o.type != 2 && a != null) {
                        a.status = 15;
                        a.soldTime = o.payTime;
                    }
                    if (o.type == 3) {
                        Deposit d = paidDeposit(o.uid, item.artId);
                        if (d != null) {
                            d.status = 2;
                        }
                    }
                }
                message(shops.get(o.shopId).uid, "order", "订单" + o.code + "已付款，请尽快发货", "", o.id);
                message(o.uid, "order", "订单" + o.code + "付款成功，等待商家发货", "", o.id);
                return null;
            }
        }
        for (Deposit d : deposits) {
            if (d.paySn.equals(tradeNo)) {
                if (d.status == 1) {
                    return null;
                }
                if (d.status != 0) {
                    return "deposit " + tradeNo + " is closed";
                }
                if (cents(d.amount) != amountCents) {
                    return "amount " + amountCents + " does not match " + cents(d.amount);
                }
                d.status = 1;
                d.payStyle = payStyle;
                return null;
            }
        }
        return "unknown trade number " + tradeNo;
    }

    /** The review a platform operator makes of a shop application. */
    void review(String uid, boolean approve, String reason) {
        Application a = applications.get(uid);
        User u = users.get(uid);
        if (a == null || u == null || a.status != 1) {
            throw new IllegalStateException("no application under review for uid " + uid);
        }
        if (!approve) {
            if (reason == null || reason.trim().isEmpty()) {
                throw new IllegalArgumentException("a rejection needs a reason");
            }
            a.status = -1;
            a.reason = reason.trim();
            u.applyStatus = -1;
            message(uid, "system", "您的开店申请未通过：" + a.reason, "", "");
            return;
        }
        a.status = 2;
        a.reason = "";
        Shop s = new Shop();
        s.id = nextId();
        s.uid = uid;
        s.type = a.type;
        s.title = a.name + "的网店";
        s.time = now();
        s.qrImg = qrImage(s.id);
        shops.put(s.id, s);
        u.type = a.type;
        u.applyStatus = 2;
        u.shopId = s.id;
        u.artistName = a.name;
        char first = Character.toUpperCase(a.name.charAt(0));
        u.firstLetter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "";
        message(uid, "system", "恭喜，您的店铺已开通", "", "");
    }

    // ---- images

    Image addImage(String id, String extend, String contentType, byte[] data) {
        Image i = new Image();
        i.id = id;
        i.extend = extend;
        i.contentType = contentType;
        i.data = data;
        i.time = now();
        images.put(id, i);
        return i;
    }

    /** {id, mini_url, max_url} of a stored image, or null when there is none. */
    JsonObject img(String id) {
        if (id == null || !images.containsKey(id)) {
            return null;
        }
        String url = base + "/images/" + id + ".png";
        return obj("id", id, "mini_url", url + "?size=mini", "max_url", url);
    }

    JsonObject avatar(User u) {
        return img(u.img.isEmpty() ? config.defaultAvatar : u.img);
    }

    String url(JsonObject image, String key) {
        return image == null ? "" : image.get(key).getAsString();
    }

    /** A shop's code picture: a 25x25 module pattern drawn from the shop's share address. */
    private String qrImage(String shopId) {
        String text = base + "/share/shop/" + shopId;
        int cell = 4, n = 25;
        String id = "qr" + shopId;
        addImage(id, "qrcode", "image/png", png(n * cell, n * cell, (x, y) -> {
            int cx = x / cell, cy = y / cell;
            boolean finder = (cx < 7 || cx >= n - 7) && cy < 7 || cx < 7 && cy >= n - 7;
            boolean on;
            if (finder) {
                int fx = cx < 7 ? cx : cx - (n - 7), fy = cy < 7 ? cy : cy - (n - 7);
                on = fx == 0 || fx == 6 || fy == 0 || fy == 6 || fx >= 2 && fx <= 4 && fy >= 2 && fy <= 4;
            } else {
                on = ((text + cx + "," + cy).hashCode() * 0x9E3779B1 >>> 31) == 1;
            }
            return on ? 0x000000 : 0xffffff;
        }));
        return id;
    }

    private static int shade(int rgb, double f) {
        int r = (int) (((rgb >> 16) & 255) * f), g = (int) (((rgb >> 8) & 255) * f), b = (int) ((rgb & 255) * f);
        return (r << 16) | (g << 8) | b;
    }

    static byte[] png(int w, int h, IntBinaryOperator pixel) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int rgb = pixel.applyAsInt(x, y);
                        z.write(rgb >> 16 & 255);
                        z.write(rgb >> 8 & 255);
                        z.write(rgb & 255);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 255);
        out.write(v >>> 8 & 255);
        out.write(v & 255);
    }

    // ---- JSON shapes the screens read

    String standard(Art a) {
        return plain(a.vertical) + "x" + plain(a.horizontal) + "cm";
    }

    String artistName(Art a) {
        if (!a.artist.isEmpty()) {
            return a.artist;
        }
        User owner = ownerOf(shopOf(a));
        return owner.artistName.isEmpty() ? owner.name : owner.artistName;
    }

    String displayName(User u) {
        return u.artistName.isEmpty() ? u.name : u.artistName;
    }

    int stockOf(Art a) {
        Event e = eventOf(a);
        if (e != null) {
            return eventArt(e, a.id).stock;
        }
        return a.status == 5 ? 1 : 0;
    }

    JsonObject auctionInfo(Art a) {
        return obj("auction_price", money(currentPrice(a)), "auction_nums", bidsOf(a.id).size(),
                "create_time", String.valueOf(a.time), "time_limit", String.valueOf(a.timeLimit),
                "rise_price", money(a.risePrice), "start_price", money(a.startPrice));
    }

    /** A work as ArtModel reads it (lists, grids, order goods). */
    JsonObject art(Art a) {
        User owner = ownerOf(shopOf(a));
        return obj("id", a.id, "shop_id", a.shopId, "title", a.title, "material", a.material, "standard", standard(a),
                "stock", stockOf(a), "price", money(priceOf(a)), "imgPathInfo", img(a.img), "type", a.type,
                "status", a.status, "share", shareArt(a), "auction_info", a.type == 4 ? auctionInfo(a) : null,
                "artist_name", artistName(a), "artist_avatar", avatar(owner), "produce_time", a.produceTime,
                "love_num", String.valueOf(a.views));
    }

    JsonObject shareArt(Art a) {
        JsonObject image = img(a.img);
        String content = a.shareInfo.isEmpty() ? artistName(a) + "《" + a.title + "》" : a.shareInfo;
        return obj("title", a.title, "content", content, "url", base + "/share/art/" + a.id,
                "imgUrl", url(image, "mini_url"), "imgInfo", image, "img_path", image);
    }

    JsonObject shareShop(Shop s) {
        User owner = ownerOf(s);
        JsonObject image = avatar(owner);
        String content = owner.shareInfo.isEmpty() ? displayName(owner) + "的网店" : owner.shareInfo;
        return obj("title", s.title, "content", content, "url", base + "/share/shop/" + s.id,
                "imgUrl", url(image, "mini_url"), "imgInfo", image);
    }

    static String statusDesc(int status) {
        switch (status) {
            case 1:
                return "待付款";
            case 5:
                return "待发货";
            case 10:
                return "已发货";
            case 15:
                return "已完成";
            case -1:
                return "已取消";
            case -10:
                return "已关闭";
            default:
                return "未知";
        }
    }

    JsonObject order(Order o) {
        Shop s = shops.get(o.shopId);
        int num = 0;
        JsonArray goods = new JsonArray();
        for (OrderItem item : o.items) {
            num += item.num;
            Art a = arts.get(item.artId);
            JsonObject g = a != null ? art(a) : obj("id", item.artId, "imgPathInfo", img(item.img), "type", 2);
            g.addProperty("title", item.title);
            g.add("price", new JsonPrimitive(money(item.price)));
            g.addProperty("num", item.num);
            goods.add(g);
        }
        Named express = expresses.get(o.expressId);
        long surplus = o.status == 1 ? Math.max(0, payDeadline(o) - now()) : 0;
        return obj("order_id", o.id, "order_code", o.code, "type", o.type, "status", o.status,
                "status_desc", statusDesc(o.status), "shop_id", o.shopId, "shop_title", s.title, "goods_num", num,
                "price", money(o.price), "time", fmtTime(o.time), "goodsList", goods, "name", o.name,
                "mobile", o.mobile, "address", o.address, "address_id", o.addressId, "bill_title", o.billTitle,
                "pay_style", o.status == 1 || o.payStyle.isEmpty() ? "未支付" : o.payStyle,
                "pay_time", fmtTime(o.payTime), "ship_time", fmtTime(o.shipTime), "kf_tel", config.kfTel,
                "surplus_time", surplus, "express_id", o.expressId, "express_name", express == null ? "" : express.name,
                "express_code", o.expressCode);
    }

    JsonObject address(Address a) {
        return obj("id", a.id, "uid", a.uid, "name", a.name, "sex", a.sex, "mobile", a.mobile,
                "province_id", a.provinceId, "province_name", regionName(a.provinceId), "city_id", a.cityId,
                "city_name", regionName(a.cityId), "district_id", a.districtId,
                "district_name", regionName(a.districtId), "address", a.address, "is_default", a.isDefault);
    }

    static String authDesc(int applyStatus) {
        switch (applyStatus) {
            case 2:
                return "已认证";
            case 1:
                return "认证审核中";
            case -1:
                return "认证未通过";
            default:
                return "未认证";
        }
    }

    /** The profile: User's own field names (read by Gson) plus the snake_case keys the screens read. */
    JsonObject user(User u) {
        JsonObject photo = img(u.img), bg = img(u.bgImg);
        Shop shop = shopOf(u);
        String positionName = "";
        for (Position p : positions) {
            if (p.id == u.positionId) {
                positionName = p.name;
            }
        }
        return obj("uid", u.uid, "name", u.name, "mobile", u.mobile, "photo", url(photo, "max_url"), "sex", u.sex,
                "bgUrl", url(bg, "max_url"), "type", u.type, "email", u.email, "shopId", u.shopId,
                "applyStatus", u.applyStatus, "agent", u.agent, "agentId", u.agentId,
                "imgPathInfo", photo, "mainImgPathInfo", bg, "apply_status", u.applyStatus, "agent_id", u.agentId,
                "shop_id", u.shopId, "message_count", String.valueOf(unreadMessages(u)), "comment", u.comment,
                "talk", u.talk, "share_info", u.shareInfo, "artist_name", displayName(u),
                "qrcode", shop == null ? "" : url(img(shop.qrImg), "max_url"), "status_desc", authDesc(u.applyStatus),
                "zi", u.zi, "hao", u.hao, "province_id", u.provinceId, "province_name", regionName(u.provinceId),
                "city_id", u.cityId, "city_name", regionName(u.cityId), "district_id", u.districtId,
                "district_name", regionName(u.districtId), "position_id", u.positionId, "position_name", positionName,
                "introduce", u.introduce);
    }
}
