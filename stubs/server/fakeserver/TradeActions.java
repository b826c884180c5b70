// Stand-in for the app's server (http://open.api.example, which can't be had here): the buyer's
// side of trade. Cart, orders and their statuses (1 unpaid, 5 paid, 10 shipped, 15 done, -1
// cancelled, -10 closed unpaid), confirming and creating orders, the pay info and the charges whose
// notify URLs the payment servers call back, and the campaign (share, claim, claim order).
package fakeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static fakeserver.Api.BAD_INPUT;
import static fakeserver.Api.BAD_STATE;
import static fakeserver.Api.DUPLICATE;
import static fakeserver.Api.IN_CART;
import static fakeserver.Api.NOT_FOUND;
import static fakeserver.Api.SOLD_OUT;
import static fakeserver.Store.money;
import static fakeserver.Store.obj;

final class TradeActions {
    /** The WeChat Pay account charges are made for (the app registers the same app id) and its API key. */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_MCH_ID = "1900000109";
    private static final String WECHAT_KEY = "192006250b4c09247ec02edce69f6a2d";
    private static final String ALIPAY_APP_ID = "2021000000000001";

    private final Store store;
    private final AccountActions accounts;
    private final SecureRandom random = new SecureRandom();
    private KeyPair alipayKey;

    TradeActions(Store store, AccountActions accounts) {
        this.store = store;
        this.accounts = accounts;
    }

    void register(Api api) {
        api.on("addCart", this::addCart);
        api.on("getCart", this::getCart);
        api.on("deleteCart", this::deleteCart);
        api.on("getUserOrderList", this::getUserOrderList);
        api.on("getUserOrderDetail", this::getUserOrderDetail);
        api.on("cancelOrder", this::cancelOrder);
        api.on("deleteOrder", this::deleteOrder);
        api.on("orderRemind", this::orderRemind);
        api.on("confirmOrderGoods", this::confirmOrderGoods);
        api.on("changeOrderAddr", this::changeOrderAddr);
        api.on("changeOrderBill", this::changeOrderBill);
        api.on("payOrder", this::payOrder);
        api.on("getConfirmOrder", this::getConfirmOrder);
        api.on("createOrder", this::createOrder);
        api.on("createCharge", this::createCharge);
        api.on("eventArtList", this::eventArtList);
        api.on("addShareLog", this::addShareLog);
        api.on("getEventArt", this::getEventArt);
        api.on("createEventOrder", this::createEventOrder);
    }

    private static Api.Fail fail(int code, String message) {
        return new Api.Fail(code, message);
    }

    // ---- cart

    JsonElement addCart(Api.Req q) {
        Store.User u = q.user();
        Store.Art a = store.arts.get(q.need("goods_id", "缺少商品编号"));
        if (a == null || a.status == -1) {
            throw fail(NOT_FOUND, "商品不存在");
        }
        if (!a.shopId.equals(q.need("shop_id", "缺少店铺编号"))) {
            throw fail(BAD_INPUT, "商品不属于该店铺");
        }
        if (!"1".equals(q.str("type"))) {
            throw fail(BAD_INPUT, "不支持的购物车类型");
        }
        if (q.present("price_id")) {
            throw fail(NOT_FOUND, "商品规格不存在");
        }
        int num = q.integer("num", 1);
        if (num < 1) {
            throw fail(BAD_INPUT, "购买数量不正确");
        }
        if (a.status == 10) {
            throw fail(BAD_STATE, "该商品已下架");
        }
        if (a.status == 13 || a.status == 15) {
            throw fail(SOLD_OUT, "该商品已售出");
        }
        if (a.type == 1) {
            throw fail(BAD_STATE, "该作品仅供欣赏");
        }
        if (a.type == 3) {
            throw fail(BAD_STATE, "议价商品不能加入购物车");
        }
        if (a.type == 4) {
            throw fail(BAD_STATE, "竞拍商品不能加入购物车");
        }
        if (store.shopOf(a).uid.equals(u.uid)) {
            throw fail(BAD_STATE, "不能购买自己店铺的作品");
        }
        if (num > store.stockOf(a)) {
            throw fail(SOLD_OUT, "库存不足");
        }
        for (Store.CartItem c : store.cart) {
            if (c.uid.equals(u.uid) && c.artId.equals(a.id)) {
                throw fail(IN_CART, "商品已在购物车中");
            }
        }
        Store.CartItem c = new Store.CartItem();
        c.id = store.nextId();
        c.uid = u.uid;
        c.artId = a.id;
        c.shopId = a.shopId;
        c.num = num;
        c.time = store.now();
        store.cart.add(c);
        q.say("已加入购物车");
        return obj("cart_id", c.id);
    }

    /** The cart by shop, newest first; prices are today's. */
    JsonElement getCart(Api.Req q) {
        Store.User u = q.user();
        Map<String, JsonArray> byShop = new LinkedHashMap<>();
        List<Store.CartItem> items = new ArrayList<>();
        for (Store.CartItem c : store.cart) {
            if (c.uid.equals(u.uid)) {
                items.add(c);
            }
        }
        items.sort((a, b) -> Long.compare(b.time, a.time));
        for (Store.CartItem c : items) {
            Store.Art a = store.arts.get(c.artId);
            JsonArray goods = byShop.computeIfAbsent(c.shopId, k -> new JsonArray());
            goods.add(obj("id", c.id, "goods_id", a.id, "goods_name", a.title, "goods_price", money(store.priceOf(a)),
                    "artist_name", store.artistName(a), "time", store.fmtTime(c.time), "imgPathInfo", store.img(a.img),
                    "num", c.num, "status", a.status));
        }
        JsonArray shops = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byShop.entrySet()) {
            Store.Shop s = store.shops.get(e.getKey());
            shops.add(obj("shop_id", s.id, "shop_name", s.title, "goods_num", String.valueOf(e.getValue().size()),
                    "goodsList", e.getValue()));
        }
        return obj("shopList", shops);
    }

    JsonElement deleteCart(Api.Req q) {
        Store.User u = q.user();
        String id = q.need("cart_id", "缺少购物车商品编号");
        for (Store.CartItem c : store.cart) {
            if (c.id.equals(id) && c.uid.equals(u.uid)) {
                store.cart.remove(c);
                q.say("删除成功");
                return new JsonObject();
            }
        }
        throw fail(NOT_FOUND, "购物车中没有该商品");
    }

    // ---- orders

    /** The caller's order order_id names; deleted ones are gone. */
    private Store.Order order(Api.Req q, Store.User u) {
        Store.Order o = store.orders.get(q.need("order_id", "缺少订单编号"));
        if (o == null || !o.uid.equals(u.uid) || o.deletedByUser) {
            throw fail(NOT_FOUND, "订单不存在");
        }
        return o;
    }

    JsonElement getUserOrderList(Api.Req q) {
        Store.User u = q.user();
        int page = q.page(), size = q.pageSize(10);
        List<Store.Order> list = new ArrayList<>();
        for (Store.Order o : store.orders.values()) {
            if (o.uid.equals(u.uid) && !o.deletedByUser) {
                list.add(o);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return Store.page(list, page, size, "orderList", store::order);
    }

    JsonElement getUserOrderDetail(Api.Req q) {
        return obj("orderInfo", store.order(order(q, q.user())));
    }

    JsonElement cancelOrder(Api.Req q) {
        Store.Order o = order(q, q.user());
        if (o.status != 1) {
            throw fail(BAD_STATE, "只有待付款的订单可以取消");
        }
        o.status = -1;
        store.release(o);
        q.say("订单已取消");
        return obj("status", o.status, "status_desc", Store.statusDesc(o.status));
    }

    JsonElement deleteOrder(Api.Req q) {
        Store.Order o = order(q, q.user());
        if (o.status != -1 && o.status != -10) {
            throw fail(BAD_STATE, "只能删除已取消或已关闭的订单");
        }
        o.deletedByUser = true;
        q.say("订单已删除");
        return new JsonObject();
    }

    JsonElement orderRemind(Api.Req q) {
        Store.Order o = order(q, q.user());
        if (o.status != 5) {
            throw fail(BAD_STATE, "只有待发货的订单可以提醒发货");
        }
        if (o.remindedShip) {
            throw fail(DUPLICATE, "已提醒过商家，请耐心等待");
        }
        o.remindedShip = true;
        store.message(store.shops.get(o.shopId).uid, "order", "买家提醒您尽快发货，订单" + o.code, "", o.id);
        q.say("已提醒商家发货");
        return new JsonObject();
    }

    JsonElement confirmOrderGoods(Api.Req q) {
        Store.Order o = order(q, q.user());
        if (o.status != 10) {
            throw fail(BAD_STATE, "只有已发货的订单可以确认收货");
        }
        o.status = 15;
        o.finishTime = store.now();
        store.message(store.shops.get(o.shopId).uid, "order", "买家已确认收货，订单" + o.code, "", o.id);
        q.say("确认收货成功");
        return obj("status", o.status, "status_desc", Store.statusDesc(o.status));
    }

    JsonElement changeOrderAddr(Api.Req q) {
        Store.User u = q.user();
        Store.Order o = order(q, u);
        if (o.status != 1 && o.status != 5) {
            throw fail(BAD_STATE, "订单已发货，不能修改收货地址");
        }
        Store.Address a = store.addresses.get(q.need("address_id", "请选择收货地址"));
        if (a == null || !a.uid.equals(u.uid)) {
            throw fail(NOT_FOUND, "地址不存在");
        }
        store.shipTo(o, a);
        q.say("收货地址已修改");
        return obj("name", o.name, "mobile", o.mobile, "address", o.address);
    }

    JsonElement changeOrderBill(Api.Req q) {
        Store.Order o = order(q, q.user());
        if (o.status != 1 && o.status != 5) {
            throw fail(BAD_STATE, "订单已发货，不能修改发票信息");
        }
        String title = q.need("bill_title", "请输入发票抬头");
        if (title.length() > 50) {
            throw fail(BAD_INPUT, "发票抬头不能超过50个字");
        }
        o.billTitle = title;
        q.say("发票信息已保存");
        return obj("bill_title", title);
    }

    /** What the pay screen needs; the payment server later calls the notify URL with order_code and the amount. */
    JsonElement payOrder(Api.Req q) {
        Store.Order o = order(q, q.user());
        if (o.status == -1 || o.status == -10) {
            throw fail(BAD_STATE, "订单已取消");
        }
        if (o.status != 1) {
            throw fail(BAD_STATE, "订单已支付");
        }
        if (o.address.isEmpty()) {
            throw fail(BAD_STATE, "请填写收货地址");
        }
        Store.OrderItem first = o.items.get(0);
        String body = store.shops.get(o.shopId).title + "-" + first.title + (o.items.size() > 1 ? "等" : "");
        return obj("order_code", o.code, "order_id", o.id, "time", store.payDeadline(o) - store.now(), "body", body,
                "price", money(o.price), "type", o.type, "wechat_app_notify", store.base + "/notify/wechat",
                "alipay_notify", store.base + "/notify/alipay");
    }

    /** The caller's cart items ids names (comma-joined), all of one shop and all still for sale. */
    private List<Store.CartItem> checkout(Api.Req q, Store.User u) {
        List<Store.CartItem> items = new ArrayList<>();
        for (String id : q.need("ids", "请选择要结算的商品").split(",")) {
            Store.CartItem found = null;
            for (Store.CartItem c : store.cart) {
                if (c.id.equals(id.trim()) && c.uid.equals(u.uid)) {
                    found = c;
                }
            }
            if (found == null) {
                throw fail(NOT_FOUND, "购物车中没有该商品");
            }
            if (!items.isEmpty() && !items.get(0).shopId.equals(found.shopId)) {
                throw fail(BAD_INPUT, "一次只能结算一家店铺商品");
            }
            Store.Art a = store.arts.get(found.artId);
            if (a == null || a.status != 5) {
                throw fail(SOLD_OUT, "《" + (a == null ? "" : a.title) + "》已下架或已售出");
            }
            items.add(found);
        }
        return items;
    }

    /** What the buyer is about to order: the cart items and their total at today's prices. */
    JsonElement getConfirmOrder(Api.Req q) {
        Store.User u = q.user();
        List<Store.CartItem> items = checkout(q, u);
        JsonArray goods = new JsonArray();
        double total = 0;
        for (Store.CartItem c : items) {
            Store.Art a = store.arts.get(c.artId);
            total += store.priceOf(a) * c.num;
            goods.add(obj("id", c.id, "goods_id", a.id, "goods_name", a.title, "goods_price", money(store.priceOf(a)),
                    "artist_name", store.artistName(a), "time", store.fmtTime(c.time), "imgPathInfo", store.img(a.img),
                    "num", c.num));
        }
        Store.Shop s = store.shops.get(items.get(0).shopId);
        return obj("cartList", goods, "price", money(total), "shop_id", s.id, "shop_name", s.title);
    }

    /** An unpaid order of the cart items, sent to one of the caller's addresses; the items leave the cart. */
    JsonElement createOrder(Api.Req q) {
        Store.User u = q.user();
        List<Store.CartItem> items = checkout(q, u);
        Store.Address to = store.addresses.get(q.need("address_id", "请填写收货地址"));
        if (to == null || !to.uid.equals(u.uid)) {
            throw fail(NOT_FOUND, "地址不存在");
        }
        List<Store.Art> goods = new ArrayList<>();
        double total = 0;
        for (Store.CartItem c : items) {
            Store.Art a = store.arts.get(c.artId);
            if (store.shopOf(a).uid.equals(u.uid)) {
                throw fail(BAD_STATE, "不能购买自己店铺的作品");
            }
            goods.add(a);
            total += store.priceOf(a) * c.num;
        }
        Store.Order o = store.newOrder(u, store.shopOf(goods.get(0)), 1, goods, total, to);
        store.cart.removeAll(items);
        store.message(u.uid, "order", "订单" + o.code + "已提交，请在" + store.config.payMinutes + "分钟内付款", "", o.id);
        q.say("订单已提交");
        return obj("order_id", o.id, "order_code", o.code);
    }

    /**
     * The charge of an order or a deposit awaiting payment: what the chosen payment app needs to pay it.
     * The payment server later calls the notify URL named here with the trade number and the amount.
     */
    JsonElement createCharge(Api.Req q) {
        Store.User u = q.user();
        String channel = q.need("channel", "请选择支付方式");
        if (!"wechat".equals(channel) && !"alipay".equals(channel)) {
            throw fail(BAD_INPUT, "不支持的支付方式");
        }
        String tradeNo = q.need("order_no", "缺少订单号");
        double due = -1;
        for (Store.Order o : store.orders.values()) {
            if (o.code.equals(tradeNo) && o.uid.equals(u.uid) && !o.deletedByUser) {
                if (o.status != 1) {
                    throw fail(BAD_STATE, o.status < 0 ? "订单已取消" : "订单已支付");
                }
                due = o.price;
            }
        }
        for (Store.Deposit d : store.deposits) {
            if (d.paySn.equals(tradeNo) && d.uid.equals(u.uid)) {
                if (d.status != 0) {
                    throw fail(BAD_STATE, "保证金已支付");
                }
                due = d.amount;
            }
        }
        if (due < 0) {
            throw fail(NOT_FOUND, "订单不存在");
        }
        if (q.integer("total_fee", -1) != Store.cents(due)) {
            throw fail(BAD_INPUT, "支付金额不正确");
        }
        String notify = q.need("notify_url", "缺少支付结果通知地址");
        if (!notify.equals(store.base + "/notify/" + channel)) {
            throw fail(BAD_INPUT, "支付结果通知地址不正确");
        }
        String subject = q.str("body").isEmpty() ? tradeNo : q.str("body");
        Map<String, String> fields = new TreeMap<>();
        if ("wechat".equals(channel)) {
            // WeChat Pay's prepaid order, signed as the app hands it to WeChat (package Sign=WXPay)
            fields.put("appid", WECHAT_APP_ID);
            fields.put("partnerid", WECHAT_MCH_ID);
            // WeChat Pay issues prepay ids only through its unified order API; this stub makes one
            // locally from the time and a store id and never calls WeChat, so the id exists
            // nowhere on WeChat's side.
            fields.put("prepayid", "wx" + store.now() + store.nextId());
            fields.put("noncestr", Api.md5(tradeNo + random.nextLong()).substring(0, 16));
            fields.put("timestamp", String.valueOf(store.now()));
            fields.put("package", "Sign=WXPay");
            String sign = Api.md5(join(fields, false) + "&key=" + WECHAT_KEY).toUpperCase(Locale.ROOT);
            // The returnCode, returnMsg and resultCode fields are always success here; in WeChat
            // Pay they come from the unified order response and can report a failure.
            return obj("channel", channel, "appId", WECHAT_APP_ID, "partnerId", WECHAT_MCH_ID,
                    "prepayId", fields.get("prepayid"), "nonceStr", fields.get("noncestr"),
                    "timeStamp", fields.get("timestamp"), "sign", sign, "returnCode", "SUCCESS", "returnMsg", "OK",
                    "resultCode", "SUCCESS");
        }
        // Alipay's app order string, signed RSA2 with this server's key
        fields.put("app_id", ALIPAY_APP_ID);
        fields.put("biz_content", obj("out_trade_no", tradeNo, "total_amount", money(due).toPlainString(),
                "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toString());
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("notify_url", notify);
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", store.fmtTime(store.now()));
        fields.put("version", "1.0");
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            if (alipayKey == null) {
                // The RSA key pair is generated on first use and kept only in this instance's
                // memory. Alipay checks an app's order string against the public key registered
                // for that app, so these signatures would not verify there.
                alipayKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            }
            rsa.initSign(alipayKey.getPrivate());
            rsa.update(join(fields, false).getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(rsa.sign());
            return obj("channel", channel, "orderInfo", join(fields, true) + "&sign=" + URLEncoder.encode(sign, "UTF-8"));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(Map<String, String> fields, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            try {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
            } catch (UnsupportedEncodingException x) {
                throw new IllegalStateException(x);
            }
        }
        return sb.toString();
    }

    // ---- campaign

    private Store.Event event(Api.Req q) {
        int status = q.integer("status", 2);
        for (Store.Event e : store.events.values()) {
            if (e.status == status) {
                return e;
            }
        }
        throw fail(NOT_FOUND, "暂无进行中的活动");
    }

    private Store.Art eventWork(Api.Req q, Store.Event[] found) {
        Store.Art a = store.arts.get(q.need("art_id", "缺少作品编号"));
        Store.Event e = a == null || a.status == -1 ? null : store.eventOf(a);
        if (e == null) {
            throw fail(NOT_FOUND, "该作品不在活动中");
        }
        found[0] = e;
        return a;
    }

    JsonElement eventArtList(Api.Req q) {
        Store.User viewer = q.viewer();
        Store.Event e = event(q);
        int page = q.page(), size = q.pageSize(6);
        List<Store.Art> works = new ArrayList<>();
        for (Store.EventArt ea : e.arts) {
            Store.Art a = store.arts.get(ea.artId);
            if (a != null && a.status != -1) {
                works.add(a);
            }
        }
        JsonObject data = Store.page(works, page, size, "artList", store::art);
        data.add("eventInfo", obj("id", e.id, "title", e.title, "imgPathInfo1", store.img(e.img),
                "chance", String.valueOf(viewer == null ? e.chancePerUser : store.chancesLeft(viewer, e)),
                "rule", e.rule, "tips", e.tips, "postage", money(e.postage)));
        return data;
    }

    JsonElement addShareLog(Api.Req q) {
        Store.User u = q.user();
        Store.Art a = eventWork(q, new Store.Event[1]);
        if (!store.shared(u.uid, a.id)) {
            Store.ShareLog log = new Store.ShareLog();
            log.uid = u.uid;
            log.artId = a.id;
            log.time = store.now();
            store.shareLogs.add(log);
        }
        q.say("分享成功");
        return obj("is_share", 1);
    }

    JsonElement getEventArt(Api.Req q) {
        Store.User u = q.user();
        Store.Event[] e = new Store.Event[1];
        Store.Art a = eventWork(q, e);
        return obj("artInfo", obj("id", a.id, "title", a.title, "artist_name", store.artistName(a),
                "imgPathInfo", store.img(a.img), "stock", store.stockOf(a), "is_share", store.shared(u.uid, a.id) ? 1 : 0),
                "eventInfo", obj("id", e[0].id, "title", e[0].title, "tips", e[0].tips, "postage", money(e[0].postage),
                        "chance", store.chancesLeft(u, e[0])));
    }

    /** A claim: an unpaid order of type 2 for the postage, once shared, while stock and chances last. */
    JsonElement createEventOrder(Api.Req q) {
        Store.User u = q.user();
        Store.Event[] found = new Store.Event[1];
        Store.Art a = eventWork(q, found);
        Store.Event e = found[0];
        if (!e.id.equals(q.need("event_id", "缺少活动编号"))) {
            throw fail(NOT_FOUND, "活动不存在");
        }
        if (q.integer("type", 0) != 2) {
            throw fail(BAD_INPUT, "订单类型不正确");
        }
        Store.EventArt ea = Store.eventArt(e, a.id);
        if (ea.stock <= 0) {
            throw fail(SOLD_OUT, "该作品已领完");
        }
        if (!store.shared(u.uid, a.id)) {
            throw fail(BAD_STATE, "请先分享到朋友圈");
        }
        if (store.chancesLeft(u, e) <= 0) {
            throw fail(BAD_STATE, "您的领取机会已用完");
        }
        Store.Address to = new Store.Address();
        to.uid = u.uid;
        accounts.readAddress(q, to, false);
        Store.Order o = store.newOrder(u, store.shopOf(a), 2, Collections.singletonList(a), e.postage, null);
        o.eventId = e.id;
        o.name = to.name;
        o.mobile = to.mobile;
        o.address = store.fullAddress(to.provinceId, to.cityId, to.districtId, to.address);
        ea.stock--;
        q.say("领取成功，请支付邮费");
        return obj("order_id", o.id, "order_code", o.code);
    }
}
