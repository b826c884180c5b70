// Stand-in for the app's server (http://open.api.example, which can't be had here): browsing. Home
// lists and the filter search, tags, work and auction detail with bids and deposits, artists,
// galleries and collectors, shops with their fans and follows, and collections.
package fakeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static fakeserver.Api.BAD_INPUT;
import static fakeserver.Api.BAD_STATE;
import static fakeserver.Api.DUPLICATE;
import static fakeserver.Api.FORBIDDEN;
import static fakeserver.Api.NEED_DEPOSIT;
import static fakeserver.Api.NOT_FOUND;
import static fakeserver.Api.PRICE_TOO_LOW;
import static fakeserver.Store.money;
import static fakeserver.Store.obj;

final class GoodsActions {
    private final Store store;

    GoodsActions(Store store) {
        this.store = store;
    }

    void register(Api api) {
        api.on("appHomePm", this::appHomePm);
        api.on("appHomeTj", q -> homeList(q, "appHomeTj"));
        api.on("appHomeTh", q -> homeList(q, "appHomeTh"));
        api.on("appHomeCj", this::appHomeCj);
        api.on("appHomeSearch", this::appHomeSearch);
        api.on("searchTag", this::searchTag);
        api.on("getArtDetail", this::getArtDetail);
        api.on("getAuctionDetail", this::getAuctionDetail);
        api.on("auctionOffer", this::auctionOffer);
        api.on("getOfferList", this::getOfferList);
        api.on("getAuctionDeposit", this::getAuctionDeposit);
        api.on("getPositionList", this::getPositionList);
        api.on("getArtistList", this::getArtistList);
        api.on("getCollectorList", this::getCollectorList);
        api.on("getShopDetail", this::getShopDetail);
        api.on("getFansList", this::getFansList);
        api.on("setFans", this::setFans);
        api.on("deleteFans", this::deleteFans);
        api.on("getShopfansList", this::getShopfansList);
        api.on("getArtistDetail", this::getArtistDetail);
        api.on("getCollectionList", this::getCollectionList);
        api.on("deleteCollection", this::deleteCollection);
        api.on("addCollection", this::addCollection);
    }

    private static Api.Fail fail(int code, String message) {
        return new Api.Fail(code, message);
    }

    /** The work art_id names; deleted works are gone. */
    Store.Art art(Api.Req q) {
        Store.Art a = store.arts.get(q.need("art_id", "缺少作品编号"));
        if (a == null || a.status == -1) {
            throw fail(NOT_FOUND, "作品不存在");
        }
        return a;
    }

    private Store.Art auction(Api.Req q) {
        Store.Art a = art(q);
        if (a.type != 4) {
            throw fail(BAD_STATE, "该作品不是拍品");
        }
        return a;
    }

    private Store.Shop shop(Api.Req q) {
        Store.Shop s = store.shops.get(q.need("shop_id", "缺少店铺编号"));
        if (s == null) {
            throw fail(NOT_FOUND, "店铺不存在");
        }
        return s;
    }

    private List<String> tagIds(String tags) {
        List<String> ids = new ArrayList<>();
        for (String t : tags.split(",")) {
            if (!t.trim().isEmpty()) {
                if (!store.tags.containsKey(t.trim())) {
                    throw fail(NOT_FOUND, "标签不存在");
                }
                ids.add(t.trim());
            }
        }
        return ids;
    }

    private boolean taggedAny(Store.Art a, List<String> ids) {
        for (String id : ids) {
            if (store.tagged(a, id)) {
                return true;
            }
        }
        return ids.isEmpty();
    }

    // ---- home lists

    JsonElement appHomePm(Api.Req q) {
        int page = q.page(), size = q.pageSize(10);
        List<Store.Art> list = new ArrayList<>();
        for (Store.Art a : store.arts.values()) {
            if (store.auctionOpen(a)) {
                list.add(a);
            }
        }
        list.sort((a, b) -> Long.compare(store.auctionEnd(a), store.auctionEnd(b)));
        return Store.page(list, page, size, "art_list", a -> obj("id", a.id, "title", a.title, "shop_id", a.shopId,
                "auction_nums", String.valueOf(store.bidsOf(a.id).size()), "auction_price", money(store.currentPrice(a)),
                "artist_name", store.artistName(a), "create_time", String.valueOf(a.time),
                "time_limit", String.valueOf(a.timeLimit), "img_path", store.img(a.img),
                "artist_avatar", store.avatar(store.ownerOf(store.shopOf(a))), "standard", store.standard(a),
                "love_num", String.valueOf(a.views), "material", a.material, "produce_time", a.produceTime));
    }

    /** 绘画 / 书法 tabs: works for sale (not auctions) under the tab's tag, or the tag sent. */
    private JsonElement homeList(Api.Req q, String action) {
        int page = q.page(), size = q.pageSize(10);
        String tag = q.str("tags");
        if (tag.isEmpty()) {
            tag = store.config.homeTags.getOrDefault(action, "");
        }
        List<String> ids = tagIds(tag);
        List<Store.Art> list = new ArrayList<>();
        for (Store.Art a : store.arts.values()) {
            if (a.status == 5 && a.type != 4 && taggedAny(a, ids)) {
                list.add(a);
            }
        }
        Store.newestFirst(list);
        return Store.page(list, page, size, "artList", a -> obj("id", a.id, "title", a.title, "shop_id", a.shopId,
                "artist_name", store.artistName(a), "imgPathInfo", store.img(a.img),
                "artist_avatar", store.avatar(store.ownerOf(store.shopOf(a))), "standard", store.standard(a),
                "love_num", String.valueOf(a.views), "material", a.material, "produce_time", a.produceTime,
                "type", a.type, "price", money(store.priceOf(a))));
    }

    /** 成交: sold works, latest sale first. */
    JsonElement appHomeCj(Api.Req q) {
        int page = q.page(), size = q.pageSize(16);
        List<Store.Art> list = new ArrayList<>();
        for (Store.Art a : store.arts.values()) {
            if (a.status == 15) {
                list.add(a);
            }
        }
        list.sort((a, b) -> Long.compare(b.soldTime, a.soldTime));
        return Store.page(list, page, size, "artList", store::art);
    }

    /**
     * The filter screen: works on sale under the tags, at a price at most the one sent (or, for the
     * top step 10000 and above, at least it), and within the height (cd) and width (kd) bounds in cm.
     */
    JsonElement appHomeSearch(Api.Req q) {
        int page = q.page(), size = q.pageSize(10);
        List<String> ids = tagIds(q.str("tags"));
        double price = q.number("price", -1);
        if (q.present("price") && price <= 0) {
            throw fail(BAD_INPUT, "价格条件不正确");
        }
        double cdMin = q.number("cd_min", 0), cdMax = q.number("cd_max", Double.MAX_VALUE);
        double kdMin = q.number("kd_min", 0), kdMax = q.number("kd_max", Double.MAX_VALUE);
        if (cdMin < 0 || kdMin < 0 || cdMin > cdMax || kdMin > kdMax) {
            throw fail(BAD_INPUT, "尺寸范围不正确");
        }
        List<Store.Art> list = new ArrayList<>();
        for (Store.Art a : store.arts.values()) {
            if (a.status != 5 || !taggedAny(a, ids)) {
                continue;
            }
            if (price > 0) {
                double p = store.priceOf(a);
                if (a.type == 1 || (price >= 10000 ? p < price : p > price)) {
                    continue;
                }
            }
            if (a.vertical < cdMin || a.vertical > cdMax || a.horizontal < kdMin || a.horizontal > kdMax) {
                continue;
            }
            list.add(a);
        }
        Store.newestFirst(list);
        return Store.page(list, page, size, "artList", store::art);
    }

    JsonElement searchTag(Api.Req q) {
        JsonArray lx = new JsonArray(), lb = new JsonArray(), tc = new JsonArray();
        for (Store.Tag t : store.tags.values()) {
            JsonObject tag = obj("id", t.id, "pid", t.pid, "name", t.name);
            ("lx".equals(t.level) ? lx : "lb".equals(t.level) ? lb : tc).add(tag);
        }
        return obj("tagList", obj("lxTagList", obj("name", "类型", "value", lx),
                "lbTagList", obj("name", "类别", "value", lb), "tcTagList", obj("name", "题材", "value", tc)));
    }

    // ---- work and auction detail

    private JsonArray tagList(Store.Art a) {
        JsonArray list = new JsonArray();
        for (String id : a.tags) {
            Store.Tag t = store.tags.get(id);
            if (t != null) {
                list.add(obj("id", t.id, "name", t.name));
            }
        }
        return list;
    }

    private JsonArray otherWorks(Store.Art a, int max) {
        JsonArray list = new JsonArray();
        for (Store.Art other : store.onShelf(store.shopOf(a))) {
            if (!other.id.equals(a.id) && list.size() < max) {
                list.add(store.art(other));
            }
        }
        return list;
    }

    private int collectionId(Store.User viewer, Store.Art a) {
        Store.Collection c = viewer == null ? null : store.collection(viewer.uid, a.id);
        return c == null ? 0 : Integer.parseInt(c.id);
    }

    private int hasFans(Store.User viewer, Store.Shop s) {
        return viewer != null && store.follow(viewer.uid, s.id) != null ? 1 : 0;
    }

    private String artistIntroduce(Store.Art a) {
        return a.artist.isEmpty() ? store.ownerOf(store.shopOf(a)).introduce : "";
    }

    JsonElement getArtDetail(Api.Req q) {
        Store.User viewer = q.viewer();
        Store.Art a = art(q);
        a.views++;
        Store.Shop s = store.shopOf(a);
        Store.User owner = store.ownerOf(s);
        double price = a.type == 2 || a.status == 15 ? store.priceOf(a) : a.type == 4 ? store.currentPrice(a) : 0;
        JsonObject artInfo = obj("id", a.id, "shop_id", a.shopId, "imgPathInfo", store.img(a.img),
                "artist_name", store.artistName(a), "title", a.title, "price", money(price), "type", a.type,
                "status", a.status, "guide_price", money(a.type == 3 ? a.guidePrice : 0), "standard", store.standard(a),
                "vertical", Store.plain(a.vertical), "horizontal", Store.plain(a.horizontal), "material", a.material,
                "produce_time", a.produceTime, "love_num", String.valueOf(a.views), "introduce", a.introduce,
                "artist_introduce", artistIntroduce(a), "stock", store.stockOf(a),
                "is_share", viewer != null && store.shared(viewer.uid, a.id) ? 1 : 0);
        return obj("artInfo", artInfo, "tagList", tagList(a),
                "artistInfo", obj("id", owner.uid, "name", store.displayName(owner), "imgPathInfo", store.avatar(owner)),
                "shopInfo", obj("id", s.id, "title", s.title, "art_nums", String.valueOf(store.onShelf(s).size()),
                        "fans_nums", String.valueOf(store.fansCount(s)), "has_fans", hasFans(viewer, s)),
                "shopArtList", otherWorks(a, 4), "collection_id", collectionId(viewer, a), "share", store.shareArt(a));
    }

    JsonElement getAuctionDetail(Api.Req q) {
        Store.User viewer = q.viewer();
        Store.Art a = auction(q);
        a.views++;
        Store.Shop s = store.shopOf(a);
        Store.User owner = store.ownerOf(s);
        JsonObject auctionInfo = store.auctionInfo(a);
        auctionInfo.addProperty("market_price", money(a.marketPrice));
        auctionInfo.addProperty("deposit_cash", money(a.depositCash));
        auctionInfo.addProperty("has_deposit", viewer != null && store.paidDeposit(viewer.uid, a.id) != null ? 1 : 0);
        auctionInfo.addProperty("end_time", String.valueOf(store.auctionEnd(a)));
        JsonArray records = new JsonArray();
        List<Store.Bid> bids = store.bidsOf(a.id);
        for (int i = 0; i < bids.size() && i < 3; i++) {
            records.add(offer(bids.get(i), i == 0, false));
        }
        JsonObject artInfo = obj("id", a.id, "status", a.status, "artist_name", store.artistName(a), "title", a.title,
                "standard", store.standard(a), "material", a.material, "produce_time", a.produceTime,
                "love_num", String.valueOf(a.views), "tag_list", tagList(a), "introduce", a.introduce,
                "artist_introduce", artistIntroduce(a));
        JsonObject shopInfo = obj("shop_id", s.id, "mobile", owner.mobile, "artist_avatar", store.avatar(owner),
                "shop_name", s.title, "art_num", String.valueOf(store.onShelf(s).size()),
                "fans_nums", String.valueOf(store.fansCount(s)), "art_list", otherWorks(a, 4),
                "has_fans", hasFans(viewer, s));
        return obj("image_info", store.img(a.img), "auction_info", auctionInfo, "art_info", artInfo,
                "auction_list", records, "shop_info", shopInfo, "collection_id", collectionId(viewer, a),
                "share_info", store.shareArt(a));
    }

    /** A bid as the screens show it: masked mobile, "1" leading / "2" outbid. */
    private JsonObject offer(Store.Bid b, boolean leading, boolean intState) {
        Store.User u = store.users.get(b.uid);
        return obj("user_mobile", Store.mask(u.mobile), "auction_price", money(b.price),
                "detail_state", intState ? (Object) (leading ? 1 : 2) : leading ? "1" : "2", "create_time", b.time);
    }

    JsonElement auctionOffer(Api.Req q) {
        Store.User u = q.user();
        Store.Art a = auction(q);
        if (!store.auctionOpen(a)) {
            throw fail(BAD_STATE, "拍卖已结束");
        }
        if (store.shopOf(a).uid.equals(u.uid)) {
            throw fail(FORBIDDEN, "拍品发布者不可参与竞价");
        }
        if (a.depositCash > 0 && store.paidDeposit(u.uid, a.id) == null) {
            throw fail(NEED_DEPOSIT, "请先缴纳保证金");
        }
        double price = q.number("auction_price", 0);
        if (price <= 0) {
            throw fail(BAD_INPUT, "请输入出价");
        }
        Store.Bid top = store.topBid(a.id);
        if (top != null && top.uid.equals(u.uid)) {
            throw fail(BAD_STATE, "您已是当前最高出价者");
        }
        double min = store.currentPrice(a) + a.risePrice;
        if (Store.cents(price) < Store.cents(min)) {
            throw fail(PRICE_TOO_LOW, "出价不能低于当前价加一次加价幅度（￥" + Store.plain(Store.money(min).doubleValue()) + "）");
        }
        Store.Bid b = new Store.Bid();
        b.id = store.nextId();
        b.artId = a.id;
        b.uid = u.uid;
        b.price = money(price).doubleValue();
        b.time = store.now();
        store.bids.add(b);
        if (top != null) {
            store.message(top.uid, "auction", "您对《" + a.title + "》的出价已被超越，当前价￥" + Store.plain(b.price), a.id, "");
        }
        q.say("出价成功");
        return obj("auction_price", money(b.price), "auction_nums", store.bidsOf(a.id).size());
    }

    JsonElement getOfferList(Api.Req q) {
        q.user();
        Store.Art a = auction(q);
        int page = q.page(), size = q.pageSize(10);
        List<Store.Bid> bids = store.bidsOf(a.id);
        Store.Bid top = bids.isEmpty() ? null : bids.get(0);
        return Store.page(bids, page, size, "offer_list", b -> offer(b, b == top, true));
    }

    JsonElement getAuctionDeposit(Api.Req q) {
        Store.User u = q.user();
        Store.Art a = auction(q);
        if (q.number("auction_price", 0) < 0) {
            throw fail(BAD_INPUT, "参数auction_price格式不正确");
        }
        if (!store.auctionOpen(a)) {
            throw fail(BAD_STATE, "拍卖已结束");
        }
        if (a.depositCash <= 0) {
            throw fail(BAD_STATE, "该拍品无需缴纳保证金");
        }
        if (store.shopOf(a).uid.equals(u.uid)) {
            throw fail(FORBIDDEN, "拍品发布者不可参与竞价");
        }
        if (store.paidDeposit(u.uid, a.id) != null) {
            throw fail(DUPLICATE, "您已缴纳保证金");
        }
        Store.Deposit d = null;
        for (Store.Deposit old : store.deposits) {
            if (old.uid.equals(u.uid) && old.artId.equals(a.id) && old.status == 0) {
                d = old;
            }
        }
        if (d == null) {
            d = new Store.Deposit();
            d.id = store.nextId();
            d.paySn = "BZ" + d.id + store.now();
            d.uid = u.uid;
            d.artId = a.id;
            d.time = store.now();
            store.deposits.add(d);
        }
        d.amount = a.depositCash;
        return obj("art_info", obj("id", a.id, "image_info", store.img(a.img), "title", a.title,
                "artist_name", store.artistName(a)),
                "pay_info", obj("pay_cash", money(d.amount), "pay_sn", d.paySn,
                        "wechat_app_notify", store.base + "/notify/wechat", "alipay_notify", store.base + "/notify/alipay"));
    }

    // ---- artists, galleries, collectors

    JsonElement getPositionList(Api.Req q) {
        String home = q.str("is_home");
        if (!home.isEmpty() && !home.equals("0") && !home.equals("1")) {
            throw fail(BAD_INPUT, "参数is_home格式不正确");
        }
        JsonArray list = new JsonArray();
        for (Store.Position p : store.positions) {
            if (!home.equals("1") || p.isHome == 1) {
                list.add(obj("id", p.id, "name", p.name, "short_name", p.shortName));
            }
        }
        return obj("positionList", list);
    }

    /** Artists and students with a shop, by initial, title, name and home area. */
    JsonElement getArtistList(Api.Req q) {
        int page = q.page(), size = q.pageSize(15);
        String letter = q.str("first_letter").toUpperCase();
        if (!letter.isEmpty() && !letter.matches("[A-Z]")) {
            throw fail(BAD_INPUT, "首字母不正确");
        }
        int position = q.integer("position_id", 0);
        if (q.present("position_id")) {
            boolean known = false;
            for (Store.Position p : store.positions) {
                known |= p.id == position;
            }
            if (!known) {
                throw fail(NOT_FOUND, "职称不存在");
            }
        }
        String name = q.str("name"), province = q.str("province_name"), city = q.str("city_name"),
                district = q.str("district_name");
        List<Store.Shop> list = new ArrayList<>();
        for (Store.Shop s : store.shops.values()) {
            Store.User u = store.ownerOf(s);
            if ((s.type == 5 || s.type == 20) && (letter.isEmpty() || letter.equals(u.firstLetter))
                    && (position == 0 || u.positionId == position)
                    && (name.isEmpty() || store.displayName(u).contains(name) || u.name.contains(name))
                    && (province.isEmpty() || province.equals(store.regionName(u.provinceId)))
                    && (city.isEmpty() || city.equals(store.regionName(u.cityId)))
                    && (district.isEmpty() || district.equals(store.regionName(u.districtId)))) {
                list.add(s);
            }
        }
        list.sort((a, b) -> store.onShelf(b).size() - store.onShelf(a).size());
        return Store.page(list, page, size, "artistList", s -> {
            Store.User u = store.ownerOf(s);
            return obj("id", u.uid, "name", store.displayName(u), "art_num", store.onShelf(s).size(), "shop_id", s.id,
                    "imgPathInfo", store.avatar(u));
        });
    }

    JsonElement getCollectorList(Api.Req q) {
        int type = q.integer("type", 0);
        if (type != 10 && type != 15) {
            throw fail(BAD_INPUT, "店铺类型不正确");
        }
        int page = q.page(), size = q.pageSize(10);
        List<Store.Shop> list = new ArrayList<>();
        for (Store.Shop s : store.shops.values()) {
            if (s.type == type) {
                list.add(s);
            }
        }
        return Store.page(list, page, size, "artistList", s -> {
            JsonArray works = new JsonArray();
            for (Store.Art a : store.onShelf(s)) {
                if (works.size() < 3) {
                    works.add(store.art(a));
                }
            }
            return obj("id", s.id, "shop_title", s.title, "shop_id", s.id, "imgPathInfo", store.avatar(store.ownerOf(s)),
                    "type", s.type, "artList", works);
        });
    }

    private String positionName(Store.User u) {
        for (Store.Position p : store.positions) {
            if (p.id == u.positionId) {
                return p.name;
            }
        }
        return "";
    }

    JsonElement getShopDetail(Api.Req q) {
        Store.User viewer = q.viewer();
        Store.Shop s = shop(q);
        int page = q.page(), size = q.pageSize(10);
        Store.User owner = store.ownerOf(s);
        List<Store.Art> works = store.onShelf(s);
        return obj("shopInfo", obj("id", s.id, "title", s.title, "type", s.type, "has_fans", hasFans(viewer, s),
                "fans_nums", String.valueOf(store.fansCount(s)), "art_nums", String.valueOf(works.size())),
                "artistInfo", obj("id", owner.uid, "name", store.displayName(owner), "mainImgPathInfo", store.img(owner.bgImg),
                        "imgPathInfo", store.avatar(owner), "position_name", positionName(owner),
                        "art_num", String.valueOf(works.size()), "introduce", owner.introduce),
                "share", store.shareShop(s), "shopArtResult", Store.page(works, page, size, "artList", store::art));
    }

    JsonElement getFansList(Api.Req q) {
        q.viewer();
        Store.Shop s = shop(q);
        int page = q.page(), size = q.pageSize(10);
        List<Store.Follow> list = new ArrayList<>();
        for (Store.Follow f : store.follows) {
            if (f.shopId.equals(s.id)) {
                list.add(f);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return Store.page(list, page, size, "fans_list", f -> {
            Store.User fan = store.users.get(f.uid);
            return obj("fans_id", fan.uid, "name", fan.name, "mobile", Store.mask(fan.mobile),
                    "img_path", store.avatar(fan), "shop_id", fan.shopId, "time", store.fmtTime(f.time));
        });
    }

    JsonElement setFans(Api.Req q) {
        Store.User u = q.user();
        Store.Shop s = shop(q);
        if (s.uid.equals(u.uid)) {
            throw fail(BAD_STATE, "不能关注自己的店铺");
        }
        if (store.follow(u.uid, s.id) != null) {
            throw fail(DUPLICATE, "您已关注该店铺");
        }
        Store.Follow f = new Store.Follow();
        f.uid = u.uid;
        f.shopId = s.id;
        f.time = store.now();
        store.follows.add(f);
        q.say("关注成功");
        return obj("has_fans", 1, "fans_nums", store.fansCount(s));
    }

    JsonElement deleteFans(Api.Req q) {
        Store.User u = q.user();
        Store.Shop s = shop(q);
        Store.Follow f = store.follow(u.uid, s.id);
        if (f == null) {
            throw fail(BAD_STATE, "您还没有关注该店铺");
        }
        store.follows.remove(f);
        q.say("已取消关注");
        return obj("has_fans", 0, "fans_nums", store.fansCount(s));
    }

    /** The shops the caller follows. */
    JsonElement getShopfansList(Api.Req q) {
        Store.User u = q.user();
        int page = q.page(), size = q.pageSize(10);
        List<Store.Follow> list = new ArrayList<>();
        for (Store.Follow f : store.follows) {
            if (f.uid.equals(u.uid)) {
                list.add(f);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return Store.page(list, page, size, "fans_list", f -> {
            Store.Shop s = store.shops.get(f.shopId);
            Store.User owner = store.ownerOf(s);
            int works = store.onShelf(s).size();
            return obj("id", owner.uid, "name", store.displayName(owner), "title", s.title, "shop_id", s.id,
                    "art_nums", works, "art_num", works, "img_path", store.avatar(owner),
                    "imgPathInfo", store.avatar(owner), "share_info", store.shareShop(s));
        });
    }

    JsonElement getArtistDetail(Api.Req q) {
        Store.User u = store.users.get(q.need("artist_id", "缺少艺术家编号"));
        Store.Shop s = u == null ? null : store.shopOf(u);
        if (s == null) {
            throw fail(NOT_FOUND, "艺术家不存在");
        }
        return obj("artistInfo", obj("id", u.uid, "name", store.displayName(u), "mainImgPathInfo", store.img(u.bgImg),
                "imgPathInfo", store.avatar(u), "introduce", u.introduce, "comment", u.comment, "talk", u.talk,
                "position_name", positionName(u), "zi", u.zi, "hao", u.hao, "shop_id", s.id),
                "share", store.shareShop(s));
    }

    // ---- collections

    private static String goodsStatusName(Store.Art a) {
        switch (a.status) {
            case 10:
                return "已下架";
            case 13:
                return "交易中";
            case 15:
                return "已售出";
            default:
                return a.type == 1 ? "仅供欣赏" : a.type == 3 ? "可议价" : a.type == 4 ? "拍卖中" : "在售";
        }
    }

    JsonElement getCollectionList(Api.Req q) {
        Store.User u = q.user();
        int page = q.page(), size = q.pageSize(10);
        List<Store.Collection> list = new ArrayList<>();
        for (Store.Collection c : store.collections) {
            Store.Art a = store.arts.get(c.artId);
            if (c.uid.equals(u.uid) && a != null && a.status != -1) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return Store.page(list, page, size, "collectionList", c -> {
            Store.Art a = store.arts.get(c.artId);
            return obj("id", c.id, "goods_id", a.id, "goods_name", a.title, "artist_name", store.artistName(a),
                    "shop_id", a.shopId, "imgPathInfo", store.img(a.img), "goods_price", money(store.priceOf(a)),
                    "goods_type", a.type, "status", a.status, "goods_status_name", goodsStatusName(a),
                    "time", store.fmtTime(c.time), "share", store.shareArt(a));
        });
    }

    /** Collecting a work from its page: answers the collection_id the page keeps. */
    JsonElement addCollection(Api.Req q) {
        Store.User u = q.user();
        Store.Art a = art(q);
        if (store.collection(u.uid, a.id) != null) {
            throw fail(DUPLICATE, "您已收藏该作品");
        }
        Store.Collection c = new Store.Collection();
        c.id = store.nextId();
        c.uid = u.uid;
        c.artId = a.id;
        c.time = store.now();
        store.collections.add(c);
        q.say("收藏成功");
        return obj("collection_id", Integer.parseInt(c.id));
    }

    JsonElement deleteCollection(Api.Req q) {
        Store.User u = q.user();
        String id = q.need("collection_id", "缺少收藏编号");
        for (Iterator<Store.Collection> it = store.collections.iterator(); it.hasNext(); ) {
            Store.Collection c = it.next();
            if (c.id.equals(id) && c.uid.equals(u.uid)) {
                it.remove();
                q.say("已取消收藏");
                return new JsonObject();
            }
        }
        throw fail(NOT_FOUND, "收藏不存在");
    }
}
