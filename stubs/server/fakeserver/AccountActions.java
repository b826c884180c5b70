// Stand-in for the app's server (http://open.api.example, which can't be had here): the account
// actions. Login by SMS code (no SMS leaves the machine: the code is printed and FakeServer.issuedCode
// hands it to tests), the profile, receive addresses, the shop application and the user's messages.
package fakeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static fakeserver.Api.BAD_INPUT;
import static fakeserver.Api.BAD_STATE;
import static fakeserver.Api.FORBIDDEN;
import static fakeserver.Api.NOT_FOUND;
import static fakeserver.Api.WRONG_CODE;
import static fakeserver.Store.obj;

final class AccountActions {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern ADDRESS_MOBILE = Pattern.compile("^(\\+?\\d{2}-?)?(1[0-9])\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern CARD = Pattern.compile("^\\d{12,19}$");

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    AccountActions(Store store) {
        this.store = store;
    }

    void register(Api api) {
        api.on("sendCheckCode", this::sendCheckCode);
        api.on("loginCheck", this::loginCheck);
        api.on("userInfo", this::userInfo);
        api.on("saveUserInfo", this::saveUserInfo);
        api.on("getUserAddressList", this::getUserAddressList);
        api.on("addUserAddress", this::addUserAddress);
        api.on("saveUserAddress", this::saveUserAddress);
        api.on("artistApply", this::artistApply);
        api.on("getArtistApplyInfo", this::getArtistApplyInfo);
        api.on("getBankList", this::getBankList);
        api.on("getMessageList", this::getMessageList);
    }

    private static Api.Fail fail(int code, String message) {
        return new Api.Fail(code, message);
    }

    static String mobile(String mobile) {
        if (!MOBILE.matcher(mobile).matches()) {
            throw fail(BAD_INPUT, "手机号格式不正确");
        }
        return mobile;
    }

    JsonElement sendCheckCode(Api.Req q) {
        if (!"login".equals(q.need("type", "缺少验证码类型"))) {
            throw fail(BAD_INPUT, "不支持的验证码类型");
        }
        String mobile = mobile(q.need("mobile", "请输入手机号"));
        long now = store.now();
        Store.Sms last = store.sms.get(mobile);
        if (last != null && !last.used && now - last.time < 60) {
            throw fail(BAD_STATE, "验证码发送太频繁，请" + (60 - (now - last.time)) + "秒后再试");
        }
        Store.Sms sms = new Store.Sms();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.time = now;
        store.sms.put(mobile, sms);
        System.out.println("[fake-server] SMS to " + mobile + ": 验证码 " + sms.code);
        q.say("验证码已发送");
        return new JsonObject();
    }

    JsonElement loginCheck(Api.Req q) {
        String mobile = mobile(q.need("mobile", "请输入手机号"));
        String code = q.need("code", "请输入验证码");
        Store.Sms sms = store.sms.get(mobile);
        if (sms == null || sms.used) {
            throw fail(WRONG_CODE, "请先获取验证码");
        }
        if (store.now() - sms.time > store.config.smsMinutes * 60L) {
            throw fail(WRONG_CODE, "验证码已过期，请重新获取");
        }
        if (!sms.code.equals(code)) {
            if (++sms.failures >= 5) {
                sms.used = true;
            }
            throw fail(WRONG_CODE, "验证码错误");
        }
        Store.User user = null;
        for (Store.User u : store.users.values()) {
            if (u.mobile.equals(mobile)) {
                user = u;
            }
        }
        if (user == null) {
            String recommend = q.str("recommend_mobile");
            Store.User recommender = null;
            if (!recommend.isEmpty()) {
                for (Store.User u : store.users.values()) {
                    if (u.mobile.equals(recommend)) {
                        recommender = u;
                    }
                }
                if (recommender == null) {
                    throw fail(NOT_FOUND, "推荐人不存在");
                }
            }
            user = new Store.User();
            user.uid = store.nextId();
            user.mobile = mobile;
            user.time = store.now();
            user.recommender = recommender == null ? "" : recommender.uid;
            store.users.put(user.uid, user);
        }
        sms.used = true;
        q.say("登录成功");
        return obj("userInfo", store.user(user));
    }

    JsonElement userInfo(Api.Req q) {
        return obj("userInfo", store.user(q.user()));
    }

    private static String sexCode(String sex) {
        switch (sex) {
            case "1":
            case "男":
            case "先生":
                return "1";
            case "2":
            case "女":
            case "女士":
                return "2";
            default:
                throw fail(BAD_INPUT, "性别不正确");
        }
    }

    private String image(Api.Req q, String key) {
        String id = q.str(key);
        if (!store.images.containsKey(id)) {
            throw fail(NOT_FOUND, "图片不存在，请重新上传");
        }
        return id;
    }

    private static String text(Api.Req q, String key, int max, String label) {
        String v = q.str(key);
        if (v.length() > max) {
            throw fail(BAD_INPUT, label + "不能超过" + max + "个字");
        }
        return v;
    }

    /** Checks that the district lies in the city and the city in the province; a city without districts takes none. */
    private void region(String provinceId, String cityId, String districtId) {
        Store.Region p = store.regions.get(provinceId), c = store.regions.get(cityId);
        if (p == null || !p.pid.isEmpty() || c == null || !c.pid.equals(p.id)) {
            throw fail(BAD_INPUT, "请选择正确的省市区");
        }
        if (districtId.isEmpty() ? !c.children.isEmpty() : !c.children.contains(store.regions.get(districtId))) {
            throw fail(BAD_INPUT, "请选择正确的省市区");
        }
    }

    JsonElement saveUserInfo(Api.Req q) {
        Store.User u = q.user();
        String[] keys = {"name", "sex", "email", "img_path", "main_img_path", "comment", "talk", "share_info", "zi",
                "hao", "province_id", "city_id", "district_id", "introduce"};
        boolean any = false;
        for (String k : keys) {
            any |= q.present(k);
        }
        if (!any) {
            throw fail(BAD_INPUT, "没有需要保存的内容");
        }
        String name = u.name, sex = u.sex, email = u.email, img = u.img, bg = u.bgImg;
        if (q.present("name")) {
            name = q.str("name");
            if (name.isEmpty() || name.length() > 20) {
                throw fail(BAD_INPUT, "昵称应为1到20个字");
            }
        }
        if (q.present("sex")) {
            sex = sexCode(q.str("sex"));
        }
        if (q.present("email")) {
            email = q.str("email");
            if (!EMAIL.matcher(email).matches()) {
                throw fail(BAD_INPUT, "邮箱格式不正确");
            }
        }
        if (q.present("img_path")) {
            img = image(q, "img_path");
        }
        if (q.present("main_img_path")) {
            bg = image(q, "main_img_path");
        }
        boolean area = q.present("province_id") || q.present("city_id") || q.present("district_id");
        if (area) {
            region(q.str("province_id"), q.str("city_id"), q.str("district_id"));
        }
        String comment = q.present("comment") ? text(q, "comment", 500, "点评") : u.comment;
        String talk = q.present("talk") ? text(q, "talk", 500, "创作谈") : u.talk;
        String share = q.present("share_info") ? text(q, "share_info", 200, "店铺分享语") : u.shareInfo;
        String zi = q.present("zi") ? text(q, "zi", 10, "字") : u.zi;
        String hao = q.present("hao") ? text(q, "hao", 10, "号") : u.hao;
        String introduce = q.present("introduce") ? text(q, "introduce", 1000, "个人简介") : u.introduce;
        u.name = name;
        u.sex = sex;
        u.email = email;
        u.img = img;
        u.bgImg = bg;
        u.comment = comment;
        u.talk = talk;
        u.shareInfo = share;
        u.zi = zi;
        u.hao = hao;
        u.introduce = introduce;
        if (area) {
            u.provinceId = q.str("province_id");
            u.cityId = q.str("city_id");
            u.districtId = q.str("district_id");
        }
        q.say("保存成功");
        return obj("userInfo", store.user(u));
    }

    JsonElement getUserAddressList(Api.Req q) {
        Store.User u = q.user();
        List<Store.Address> list = new ArrayList<>();
        for (Store.Address a : store.addresses.values()) {
            if (a.uid.equals(u.uid)) {
                list.add(a);
            }
        }
        list.sort((a, b) -> a.isDefault != b.isDefault ? b.isDefault - a.isDefault : Long.compare(b.time, a.time));
        JsonArray array = new JsonArray();
        for (Store.Address a : list) {
            array.add(store.address(a));
        }
        return array;
    }

    private static String addressSex(String sex) {
        return "1".equals(sexCode(sex)) ? "先生" : "女士";
    }

    /** Reads and checks an address form into a (not yet stored); a claim order's form has no sex. */
    void readAddress(Api.Req q, Store.Address a, boolean withSex) {
        String name = q.need("name", "联系人不能为空");
        if (name.length() > 10) {
            throw fail(BAD_INPUT, "联系人不能超过10个字");
        }
        String sex = withSex ? addressSex(q.need("sex", "请选择性别")) : "";
        String mobile = q.need("mobile", "请输入联系电话");
        if (!ADDRESS_MOBILE.matcher(mobile).matches()) {
            throw fail(BAD_INPUT, "请输入正确的手机号码");
        }
        String province = q.need("province_id", "请选择收货人所在的省市区");
        String city = q.need("city_id", "请选择收货人所在的省市区");
        String district = q.str("district_id");
        region(province, city, district);
        String detail = q.need("address", "请填写详细地址");
        if (detail.length() > 100) {
            throw fail(BAD_INPUT, "详细地址不能超过100个字");
        }
        a.name = name;
        a.sex = sex;
        a.mobile = mobile;
        a.provinceId = province;
        a.cityId = city;
        a.districtId = district;
        a.address = detail;
    }

    private void makeDefault(Store.Address a) {
        for (Store.Address other : store.addresses.values()) {
            if (other.uid.equals(a.uid)) {
                other.isDefault = other == a ? 1 : 0;
            }
        }
    }

    JsonElement addUserAddress(Api.Req q) {
        Store.User u = q.user();
        int count = 0;
        for (Store.Address a : store.addresses.values()) {
            if (a.uid.equals(u.uid)) {
                count++;
            }
        }
        if (count >= 20) {
            throw fail(BAD_STATE, "最多保存20个收货地址");
        }
        Store.Address a = new Store.Address();
        readAddress(q, a, true);
        int isDefault = q.integer("is_default", 0);
        a.id = store.nextId();
        a.uid = u.uid;
        a.time = store.now();
        store.addresses.put(a.id, a);
        if (isDefault == 1 || count == 0) {
            makeDefault(a);
        }
        q.say("保存成功");
        return store.address(a);
    }

    JsonElement saveUserAddress(Api.Req q) {
        Store.Address a = store.addresses.get(q.need("address_id", "缺少地址编号"));
        if (a == null) {
            throw fail(NOT_FOUND, "地址不存在");
        }
        if (q.present("uid") && !q.user().uid.equals(a.uid)) {
            throw fail(FORBIDDEN, "无权修改该地址");
        }
        boolean form = q.present("name") || q.present("mobile") || q.present("address") || q.present("province_id");
        if (!form && !q.present("is_default")) {
            throw fail(BAD_INPUT, "没有需要保存的内容");
        }
        if (form) {
            Store.Address edited = new Store.Address();
            readAddress(q, edited, true);
            a.name = edited.name;
            a.sex = edited.sex;
            a.mobile = edited.mobile;
            a.provinceId = edited.provinceId;
            a.cityId = edited.cityId;
            a.districtId = edited.districtId;
            a.address = edited.address;
            q.say("保存成功");
        }
        if (q.present("is_default")) {
            int isDefault = q.integer("is_default", 0);
            if (isDefault != 0 && isDefault != 1) {
                throw fail(BAD_INPUT, "参数is_default格式不正确");
            }
            if (isDefault == 1) {
                makeDefault(a);
            } else {
                a.isDefault = 0;
            }
            if (!form) {
                q.say(isDefault == 1 ? "已设为默认地址" : "已取消默认地址");
            }
        }
        return obj("receive_address", store.address(a));
    }

    JsonElement artistApply(Api.Req q) {
        Store.User u = q.user();
        if (u.type != 1) {
            throw fail(BAD_STATE, "您已开通店铺");
        }
        Store.Application old = store.applications.get(u.uid);
        if (old != null && old.status == 1) {
            throw fail(BAD_STATE, "您的申请正在审核中，请耐心等待");
        }
        String name = q.need("name", "请输入姓名");
        if (name.length() > 20) {
            throw fail(BAD_INPUT, "姓名不能超过20个字");
        }
        q.need("identity_face_img_path", "请上传身份证正面");
        q.need("identity_back_img_path", "请上传身份证反面");
        q.need("identity_hand_img_path", "请上传手持身份证照片");
        int type = q.integer("type", 0);
        if (type != 5 && type != 20 && type != 15 && type != 10) {
            throw fail(BAD_INPUT, "请选择开店身份");
        }
        Store.Application a = new Store.Application();
        a.faceImg = image(q, "identity_face_img_path");
        a.backImg = image(q, "identity_back_img_path");
        a.handImg = image(q, "identity_hand_img_path");
        a.levelImg = q.present("level_img_path") ? image(q, "level_img_path") : "";
        String bank = q.str("account_bank_id"), card = q.str("acount_number");
        if (!bank.isEmpty() && !store.banks.containsKey(bank)) {
            throw fail(NOT_FOUND, "开户银行不存在");
        }
        if (!bank.isEmpty() && !CARD.matcher(card).matches()) {
            throw fail(BAD_INPUT, "请输入12到19位的银行卡号");
        }
        if (bank.isEmpty() && !card.isEmpty()) {
            throw fail(BAD_INPUT, "请选择开户银行");
        }
        a.uid = u.uid;
        a.name = name;
        a.type = type;
        a.bankId = bank;
        a.accountNumber = card;
        a.status = 1;
        a.time = store.now();
        store.applications.put(u.uid, a);
        u.applyStatus = 1;
        q.say("申请已提交，请等待审核");
        return obj("apply_status", 1);
    }

    JsonElement getArtistApplyInfo(Api.Req q) {
        Store.User u = q.user();
        Store.Application a = store.applications.get(u.uid);
        if (a == null) {
            throw fail(NOT_FOUND, "您还没有提交过开店申请");
        }
        Store.Named bank = store.banks.get(a.bankId);
        JsonObject info = obj("uid", a.uid, "type", a.type, "status", a.status, "status_desc", Store.authDesc(a.status),
                "reason", a.reason, "name", a.name, "identityFaceImgPathInfo", store.img(a.faceImg),
                "identityBackImgPathInfo", store.img(a.backImg), "identityHandImgPathInfo", store.img(a.handImg),
                "levelImgPathList", store.img(a.levelImg), "time", store.fmtTime(a.time));
        if (bank != null) {
            info.addProperty("account_bank_id", bank.id);
            info.addProperty("account_bank_name", bank.name);
            info.addProperty("acount_number", a.accountNumber);
        }
        return obj("artistInfo", info);
    }

    /** The banks a shop's account may be opened at (OpenShop / OpenResult bank row). */
    JsonElement getBankList(Api.Req q) {
        return obj("bankList", Store.array(new ArrayList<>(store.banks.values()), b -> obj("id", b.id, "name", b.name)));
    }

    /** The caller's messages, newest first; a listed message counts as read. */
    JsonElement getMessageList(Api.Req q) {
        Store.User u = q.user();
        int page = q.page(), size = q.pageSize(10);
        List<Store.Message> list = new ArrayList<>();
        for (Store.Message m : store.messages) {
            if (m.uid.equals(u.uid)) {
                list.add(m);
            }
        }
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id.compareTo(a.id));
        return Store.page(list, page, size, "message_list", m -> {
            m.read = true;
            Store.Art a = store.arts.get(m.artId);
            JsonObject data = obj("order_id", m.orderId, "art_id", m.artId);
            if (a != null) {
                data = obj("order_id", m.orderId, "art_id", a.id, "title", a.title, "img_path", store.img(a.img),
                        "artist_name", store.artistName(a), "material", a.material, "standard", store.standard(a),
                        "produce_time", a.produceTime, "type", a.type);
            }
            int type = "order".equals(m.type) ? 2 : "auction".equals(m.type) ? 3 : 1;
            return obj("message_id", m.id, "create_time", m.time, "message_body", m.body, "message_type", type,
                    "message_data", data, "default_avatar", store.img(store.config.defaultAvatar));
        });
    }
}
