// Stand-in for the app's server (http://open.api.example, which can't be had here): the seller's
// side. Own works on and off the shelf, publishing and editing works (show-only, fixed price,
// negotiable, auction), the shop's orders, shipping and reminders.
package fakeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static fakeserver.Api.BAD_INPUT;
import static fakeserver.Api.BAD_STATE;
import static fakeserver.Api.DUPLICATE;
import static fakeserver.Api.FORBIDDEN;
import static fakeserver.Api.NOT_FOUND;
import static fakeserver.Store.money;
import static fakeserver.Store.obj;

final class ShopActions {
    private final Store store;

    ShopActions(Store store) {
        this.store = store;
    }

    void register(Api api) {
        api.on("myShopGoods", this::myShopGoods);
        api.on("artUpHomeApply", this::artUpHomeApply);
        api.on("saveArtInfo", this::saveArtInfo);
        api.on("publishArt", this::publishArt);
        api.on("getArtInfo", this::getArtInfo);
        api.on("getShopOrderList", this::getShopOrderList);
        api.on("getShopOrderDetail", this::getShopOrderDetail);
        api.on("orderReceiveRemind", this::orderReceiveRemind);
        api.on("addOrderExpress", this::addOrderExpress);
        api.on("getExpressList", this::getExpressList);
    }

    private static Api.Fail fail(int code, String message) {
        return new Api.Fail(code, message);
    }

    private Store.Shop ownShop(Store.User u) {
        Store.Shop s = store.shopOf(u);
        if (s == null) {
            throw fail(FORBIDDEN, "您还没有开通店铺");
        }
        return s;
    }

    /** The caller's shop; a shop_id sent must be it. */
    private Store.Shop ownShop(Api.Req q) {
        Store.Shop s = ownShop(q.user());
        if (q.present("shop_id") && !q.str("shop_id").equals(s.id)) {
            throw fail(FORBIDDEN, "无权查看该店铺");
        }
        return s;
    }

    private Store.Art ownArt(Api.Req q, Store.Shop s) {
        Store.Art a = store.arts.get(q.need("art_id", "缺少作品编号"));
        if (a == null || a.status == -1) {
            throw fail(NOT_FOUND, "作品不存在");
        }
        if (!a.shopId.equals(s.id)) {
            throw fail(FORBIDDEN, "无权操作该作品");
        }
        return a;
    }

    JsonElement myShopGoods(Api.Req q) {
        Store.Shop s = ownShop(q);
        int status = q.integer("status", 0);
        if (status != 5 && status != 10) {
            throw fail(BAD_INPUT, "作品状态不正确");
        }
        int page = q.page(), size = q.pageSize(10);
        List<Store.Art> list = new ArrayList<>();
        for (Store.Art a : store.arts.values()) {
            if (a.shopId.equals(s.id) && (a.status == status || status == 5 && a.status == 13)) {
                list.add(a);
            }
        }
        Store.newestFirst(list);
        return obj("shopArtResult", Store.page(list, page, size, "artList", store::art));
    }

    JsonElement artUpHomeApply(Api.Req q) {
        Store.Art a = ownArt(q, ownShop(q));
        if (a.status != 5) {
            throw fail(BAD_STATE, "只有在售的作品可以申请上首页");
        }
        if (a.homeApply) {
            throw fail(DUPLICATE, "已提交过上首页申请，请等待审核");
        }
        a.homeApply = true;
        q.say("上首页申请已提交");
        return new JsonObject();
    }

    private static boolean hasBids(Store store, Store.Art a) {
        return a.type == 4 && store.topBid(a.id) != null;
    }

    /** The publish form, checked in the order the screen checks it. */
    private static final class Form {
        String img, title, produceTime, introduce, material, shareInfo;
        double vertical, horizontal, price, guidePrice, startPrice, risePrice, marketPrice, depositCash;
        int type, timeLimit;
        List<String> tags = new ArrayList<>();
    }

    private double positive(Api.Req q, String key, String missing) {
        q.need(key, missing);
        double v = q.number(key, 0);
        if (v <= 0) {
            throw fail(BAD_INPUT, missing);
        }
        return v;
    }

    private Form readForm(Api.Req q) {
        Form f = new Form();
        f.img = q.need("img_path", "请上传主封面图");
        if (!store.images.containsKey(f.img)) {
            throw fail(NOT_FOUND, "图片不存在，请重新上传");
        }
        f.title = q.need("title", "请输入作品名称");
        if (f.title.length() > 30) {
            throw fail(BAD_INPUT, "作品名称不能超过30个字");
        }
        f.vertical = positive(q, "vertical", "请输入纵向尺寸");
        f.horizontal = positive(q, "horizontal", "请输入横向尺寸");
        if (f.vertical >= 10000 || f.horizontal >= 10000) {
            throw fail(BAD_INPUT, "纵横尺寸不能大于4位数");
        }
        f.produceTime = q.need("produce_time", "请选择创作时间");
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        now.setTimeInMillis(store.now() * 1000);
        if (!f.produceTime.matches("\\d{4}") || Integer.parseInt(f.produceTime) < 1900
                || Integer.parseInt(f.produceTime) > now.get(Calendar.YEAR)) {
            throw fail(BAD_INPUT, "创作时间不正确");
        }
        f.material = q.need("material", "请输入材质");
        for (String t : q.need("tags", "请选择分类标签").split(",")) {
            if (!store.tags.containsKey(t.trim())) {
                throw fail(NOT_FOUND, "标签不存在");
            }
            if (!f.tags.contains(t.trim())) {
                f.tags.add(t.trim());
            }
        }
        f.introduce = q.str("introduce");
        f.shareInfo = q.str("share_info");
        if (f.introduce.length() > 1000 || f.shareInfo.length() > 200) {
            throw fail(BAD_INPUT, "作品介绍或分享语太长");
        }
        f.type = q.integer("type", 0);
        switch (f.type) {
            case 1:
                break;
            case 2:
                f.price = positive(q, "price", "请输入出售价格");
                f.guidePrice = f.price;
                break;
            case 3:
                f.guidePrice = positive(q, "guide_price", "请输入议价参考价格");
                break;
            case 4:
                f.timeLimit = q.integer("time_limit", 0);
                if (f.timeLimit != 24 && f.timeLimit != 48 && f.timeLimit != 72) {
                    throw fail(BAD_INPUT, "请选择时间限制");
                }
                f.startPrice = positive(q, "start_price", "请输入起拍价格");
                f.risePrice = positive(q, "rise_price", "请输入价幅度");
                f.marketPrice = positive(q, "market_price", "请输入市场预估价");
                f.depositCash = q.number("deposit_cash", 0);
                if (f.depositCash < 0) {
                    throw fail(BAD_INPUT, "保证金不能为负数");
                }
                break;
            default:
                throw fail(BAD_INPUT, "请选择出售方式");
        }
        return f;
    }

    private void apply(Store.Art a, Form f) {
        boolean restart = f.type == 4 && (a.type != 4 || a.settled);
        a.img = f.img;
        a.title = f.title;
        a.vertical = f.vertical;
        a.horizontal = f.horizontal;
        a.produceTime = f.produceTime;
        a.material = f.material;
        a.tags = f.tags;
        a.introduce = f.introduce;
        a.shareInfo = f.shareInfo;
        a.type = f.type;
        a.price = f.price;
        a.guidePrice = f.guidePrice;
        a.timeLimit = f.timeLimit;
        a.startPrice = f.startPrice;
        a.risePrice = f.risePrice;
        a.marketPrice = f.marketPrice;
        a.depositCash = f.depositCash;
        if (restart) {
            a.time = store.now();
            a.settled = false;
        }
    }

    JsonElement publishArt(Api.Req q) {
        Store.Shop s = ownShop(q);
        Form f = readForm(q);
        Store.Art a = new Store.Art();
        a.id = store.nextId();
        a.shopId = s.id;
        a.status = 5;
        a.time = store.now();
        apply(a, f);
        store.arts.put(a.id, a);
        JsonObject share = store.shareArt(a);
        share.addProperty("title1", a.title);
        q.say("发布成功");
        return obj("art_id", a.id, "share_info", share);
    }

    JsonElement saveArtInfo(Api.Req q) {
        Store.Art a = ownArt(q, ownShop(q));
        if (a.status == 13 || a.status == 15) {
            throw fail(BAD_STATE, "交易中或已售出的作品不能修改");
        }
        if (q.present("title")) {
            if (hasBids(store, a)) {
                throw fail(BAD_STATE, "拍品已有人出价，不能修改");
            }
            apply(a, readForm(q));
            q.say("保存成功");
        } else if (q.present("status")) {
            int status = q.integer("status", 0);
            if (status == 10) {
                if (a.status != 5) {
                    throw fail(BAD_STATE, "作品不在售，不能下架");
                }
                if (hasBids(store, a) && store.auctionOpen(a)) {
                    throw fail(BAD_STATE, "拍卖进行中且已有人出价，不能下架");
                }
                q.say("已下架");
            } else if (status == 5) {
                if (a.status != 10) {
                    throw fail(BAD_STATE, "作品已在售");
                }
                if (a.type == 4) {
                    store.bids.removeIf(b -> b.artId.equals(a.id));
                    a.time = store.now();
                    a.settled = false;
                }
                q.say("已上架");
            } else if (status == -1) {
                if (a.status != 10) {
                    throw fail(BAD_STATE, "请先下架再删除");
                }
                store.cart.removeIf(c -> c.artId.equals(a.id));
                q.say("已删除");
            } else {
                throw fail(BAD_INPUT, "作品状态不正确");
            }
            a.status = status;
        } else if (q.present("type")) {
            int type = q.integer("type", 0);
            if (type < 1 || type > 3) {
                throw fail(BAD_INPUT, "出售方式不正确");
            }
            if (hasBids(store, a)) {
                throw fail(BAD_STATE, "拍品已有人出价，不能修改出售方式");
            }
            if (type == 2 && a.price <= 0 || type == 3 && a.guidePrice <= 0) {
                throw fail(BAD_STATE, "请先编辑作品填写价格");
            }
            a.type = type;
            if (type == 1) {
                store.cart.removeIf(c -> c.artId.equals(a.id));
            }
            q.say(type == 1 ? "已设为仅供观赏" : "保存成功");
        } else {
            throw fail(BAD_INPUT, "没有需要保存的内容");
        }
        return obj("art", store.art(a));
    }

    JsonElement getArtInfo(Api.Req q) {
        Store.Art a = ownArt(q, ownShop(q));
        JsonObject info = obj("id", a.id, "imgPathInfo", store.img(a.img), "title", a.title,
                "vertical", Store.plain(a.vertical), "horizontal", Store.plain(a.horizontal),
                "produce_time", a.produceTime, "introduce", a.introduce, "material", a.material,
                "share_info", a.shareInfo, "type", a.type, "status", a.status,
                "price", money(a.type == 3 ? a.guidePrice : a.price), "guide_price", money(a.guidePrice));
        JsonArray tags = new JsonArray();
        for (String id : a.tags) {
            Store.Tag t = store.tags.get(id);
            tags.add(obj("id", t.id, "name", t.name));
        }
        info.add("tagList", tags);
        if (a.type == 4) {
            info.add("auctionInfo", obj("time_limit", String.valueOf(a.timeLimit), "start_price", money(a.startPrice),
                    "rise_price", money(a.risePrice), "market_price", money(a.marketPrice),
                    "deposit_cash", money(a.depositCash)));
        }
        return obj("artInfo", info);
    }

    JsonElement getShopOrderList(Api.Req q) {
        q.need("shop_id", "缺少店铺编号");
        Store.Shop s = ownShop(q);
        int page = q.page(), size = q.pageSize(10);
        List<Store.Order> list = new ArrayList<>();
        for (Store.Order o : store.orders.values()) {
            if (o.shopId.equals(s.id)) {
                list.add(o);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return Store.page(list, page, size, "orderList", store::order);
    }

    private Store.Order shopOrder(Api.Req q, Store.Shop s) {
        Store.Order o = store.orders.get(q.need("order_id", "缺少订单编号"));
        if (o == null || !o.shopId.equals(s.id)) {
            throw fail(NOT_FOUND, "订单不存在");
        }
        return o;
    }

    JsonElement getShopOrderDetail(Api.Req q) {
        Store.Shop s = ownShop(q);
        return obj("orderInfo", store.order(shopOrder(q, s)));
    }

    /** Sent without a uid: the shop_id and order_id must belong together. */
    JsonElement orderReceiveRemind(Api.Req q) {
        Store.Shop s = store.shops.get(q.need("shop_id", "缺少店铺编号"));
        if (s == null) {
            throw fail(NOT_FOUND, "店铺不存在");
        }
        Store.Order o = shopOrder(q, s);
        if (o.status != 10) {
            throw fail(BAD_STATE, "订单未发货，不能提醒收货");
        }
        if (o.remindedReceive) {
            throw fail(DUPLICATE, "已提醒过买家收货");
        }
        o.remindedReceive = true;
        store.message(o.uid, "order", "卖家提醒您确认收货，订单" + o.code, "", o.id);
        q.say("提醒成功");
        return new JsonObject();
    }

    JsonElement addOrderExpress(Api.Req q) {
        Store.Shop s = ownShop(q);
        Store.Order o = shopOrder(q, s);
        if (o.status != 5 && o.status != 10) {
            throw fail(BAD_STATE, "当前订单状态不能发货");
        }
        Store.Named express = store.expresses.get(q.need("express_id", "请选择快递公司"));
        if (express == null) {
            throw fail(NOT_FOUND, "快递公司不存在");
        }
        String code = q.need("express_code", "请填写快递单号");
        if (!code.matches("[A-Za-z0-9]{6,30}")) {
            throw fail(BAD_INPUT, "快递单号格式不正确");
        }
        o.expressId = express.id;
        o.expressCode = code;
        if (o.status == 5) {
            o.status = 10;
            o.shipTime = store.now();
            store.message(o.uid, "order", "您的订单" + o.code + "已发货，" + express.name + " " + code, "", o.id);
        }
        q.say("保存成功");
        return obj("status", o.status, "express_name", express.name, "express_code", code);
    }

    /** The express companies a seller ships with (SendGoods express row). */
    JsonElement getExpressList(Api.Req q) {
        return obj("expressList", Store.array(new ArrayList<>(store.expresses.values()), e -> obj("id", e.id, "name", e.name)));
    }
}
