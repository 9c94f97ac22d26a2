// Stand-in for the mall's server: the account endpoints (log in with password or SMS code,
// first-login coupons, SMS codes, register and its checks, lost and changed password, company
// details, the region pickers, store properties, the me tab's coupon count and customer-service
// page, the share info and its page, and the install log). Part of the replacement in stubs/mallserver.
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import mallserver.MallServer.Reply;
import mallserver.MallServer.Request;
import mallserver.Store.Account;
import mallserver.Store.Area;

import static mallserver.MallServer.arr;
import static mallserver.MallServer.obj;
import static mallserver.MallServer.ok;
import static mallserver.MallServer.refuse;

class AccountApi {

    static void register(final MallServer mall) {
        final Store s = mall.store();

        mall.route("interface/Android2/userLogin.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return login(s, r);
            }
        });
        mall.route("interface/Android2/userLoginMethod.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                // An account that needs an SMS code on a new device still gets 203 at login.
                return ok(obj("userLoginMethod", s.settings.userLoginMethod));
            }
        });
        mall.route("interface/Android1/sendCoupon.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Account a = s.account(r.get("buyerId"));
                if (a == null) return refuse("账号不存在");
                int given = 0;
                if (!a.couponsSent) {
                    a.couponsSent = true;
                    given = s.settings.firstLoginCoupons;
                    a.coupons += given;
                }
                return ok(obj("couponsNum", String.valueOf(given)));
            }
        });
        mall.route("interface/Android1/getBuyerCoupons.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Account a = s.account(r.get("buyerId"));
                if (a == null) return refuse("账号不存在");
                return ok(obj("couponsNum", String.valueOf(a.coupons)));
            }
        });
        mall.route("interface/Android2/sendMessage.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                String mobile = r.get("phone");
                if (r.has("loginCode")) {
                    Account a = s.accountByLoginCode(r.get("loginCode"));
                    if (a == null) return refuse("账号不存在");
                    mobile = a.contactMobile;
                }
                if (!mobile.matches("1\\d{10}")) return refuse("手机号码不正确");
                String code = s.newSmsCode(mobile);
                return ok("验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7), code);
            }
        });
        mall.route("interface/Android2/getContactMobile.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Account a = s.accountByLoginCode(r.get("loginCode"));
                if (a == null) return refuse("账号不存在");
                return ok(a.contactMobile);
            }
        });
        mall.route("interface/Android2/changePWD.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Account a = s.accountByLoginCode(r.get("loginCode"));
                if (a == null) return refuse("账号不存在");
                String pwd = r.params.get("pwd");
                if (pwd == null || pwd.length() < 6) return refuse("密码至少6位");
                a.pwd = Store.md5(pwd);
                return ok("密码修改成功", "");
            }
        });
        mall.route("interface/Android2/checkRegisterInformation.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                String taken = taken(s, r.get("param"), r.get("value"), r.get("buyerId"));
                return taken == null ? ok("") : refuse(taken);
            }
        });
        mall.route("interface/Android2/registerBuyerInfo.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return registerBuyer(s, r);
            }
        });
        mall.route("interface/Android2/qryBuyerInfo.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Account a = s.account(r.get("buyerId"));
                if (a == null) return refuse("账号不存在");
                Area[] path = s.areaPath(a.provinceCode, a.cityCode, a.countyCode, a.townCode);
                return ok(obj("companyName", a.companyName, "idCardNumber", nz(a.idCardNumber),
                        "sheng", s.areaName(path[0]), "shi", s.areaName(path[1]), "countyName", s.areaName(path[2]),
                        "provinceCode", a.provinceCode, "cityCode", a.cityCode, "countyCode", a.countyCode,
                        "approvalInfo", nz(a.approvalInfo)));
            }
        });
        mall.route("interface/Android2/saveBuyerInfo.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Account a = s.account(r.get("buyerId"));
                if (a == null) return refuse("账号不存在");
                String taken = taken(s, "companyName", r.get("companyName"), a.buyerId);
                if (taken == null) taken = taken(s, "idCardNumber", r.get("idCardNumber"), a.buyerId);
                if (taken != null) return refuse(taken);
                Area[] path = s.areaPath(r.get("provinceCode"), r.get("cityCode"), r.get("countyCode"), null);
                if (path[2] == null) return refuse("请选择正确的地区");
                a.companyName = r.get("companyName");
                a.idCardNumber = r.get("idCardNumber");
                a.provinceCode = path[0].code;
                a.cityCode = path[1].code;
                a.countyCode = path[2].code;
                a.state = 0;
                a.approvalInfo = "";
                return ok(loginInfo(s, a));
            }
        });

        mall.route("interface/Android2/getProvince.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                JsonArray out = arr();
                for (Area p : s.regions) out.add(obj("provinceCode", p.code, "provinceName", p.name));
                return ok(out);
            }
        });
        mall.route("interface/Android2/getCity.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                // No province (the location helper and the city switch) lists every city.
                String province = r.get("provinceCode");
                JsonArray out = arr();
                for (Area p : s.regions) {
                    if (!province.isEmpty() && !p.code.equals(province)) continue;
                    for (Area c : p.sub) {
                        out.add(obj("provinceCode", p.code, "provinceName", p.name, "cityCode", c.code, "cityName", c.name));
                    }
                }
                return ok(out);
            }
        });
        mall.route("interface/Android2/getCounty.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Area[] path = s.areaPath(r.get("provinceCode"), r.get("cityCode"), null, null);
                if (path[1] == null) return refuse("没有该城市");
                JsonArray out = arr();
                for (Area c : path[1].sub) {
                    out.add(obj("provinceCode", path[0].code, "provinceName", path[0].name, "cityCode", path[1].code,
                            "cityName", path[1].name, "countyCode", c.code, "countyName", c.name));
                }
                return ok(out);
            }
        });
        mall.route("interface/Android2/getTown.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Area[] path = s.areaPath(r.get("provinceCode"), r.get("cityCode"), r.get("countyCode"), null);
                if (path[2] == null) return refuse("没有该区县");
                JsonArray out = arr();
                for (Area t : path[2].sub) {
                    out.add(obj("provinceCode", path[0].code, "provinceName", path[0].name, "cityCode", path[1].code,
                            "cityName", path[1].name, "countyCode", path[2].code, "countyName", path[2].name,
                            "townCode", t.code, "townName", t.name));
                }
                return ok(out);
            }
        });
        mall.route("interface/Android2/getStoreProperties.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                JsonArray out = arr();
                for (JsonObject p : s.storeProperties) out.add(p);
                return ok(out);
            }
        });

        mall.route("interface/Android2/onlineCustomerService.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return ok(obj(r.get("key"), r.url("service/online.html")));
            }
        });
        mall.route("service/online.html", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return MallServer.html("在线客服", "<p>客服电话：<a href=\"tel:" + s.settings.servicePhone + "\">"
                        + s.settings.servicePhone + "</a></p><p>服务时间：每天 9:00-21:00</p>"
                        + "<p>订单、发货、售后问题请留言，客服会尽快回复。</p>");
            }
        });
        mall.route("interface/Android/getInfo.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                if (!"0".equals(r.get("key"))) return refuse("没有该信息");
                return ok(obj("shareLink", r.url("apk/down.html"), "shareTitle", s.settings.shareTitle,
                        "shareContent", s.settings.shareContent + " " + r.url("apk/down.html")));
            }
        });
        mall.route("apk/down.html", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return MallServer.html(s.settings.shareTitle, "<p>" + s.settings.shareContent + "</p><p>安卓手机请在应用市场搜索“"
                        + s.settings.shareTitle + "”下载安装，或致电客服" + s.settings.servicePhone + "索取安装包。</p>");
            }
        });
        mall.route("interface/Android/operationLog.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Map<String, String> log = new HashMap<>(r.params);
                log.put("time", Store.now());
                s.operationLogs.add(log);
                return ok("");
            }
        });
    }

    private static Reply login(Store s, Request r) {
        Account a = s.accountByLoginCode(r.get("loginCode"));
        if (a == null) return refuse("账号不存在");
        String uuid = r.get("uuid");
        if ("1".equals(r.get("userLoginMethod"))) {
            // The app checks the typed code against the one it was sent; here a code must have been sent.
            if (s.smsCodes.remove(a.contactMobile) == null) return refuse("请先获取验证码");
        } else {
            if (!a.pwd.equalsIgnoreCase(r.get("pwd"))) return refuse("密码错误");
            if (a.smsLogin && !uuid.isEmpty() && !a.trustedDevices.contains(uuid)) {
                return MallServer.status(203, "您在新设备上登录，请使用短信验证码登录", "");
            }
        }
        if (!uuid.isEmpty() && !a.trustedDevices.contains(uuid)) a.trustedDevices.add(uuid);
        if (r.has("channelId")) a.channelId = r.get("channelId");
        boolean first = a.firstLogin;
        a.firstLogin = false;
        JsonObject reply = obj("status", 200, "desc", "", "data", loginInfo(s, a), "is_first", String.valueOf(first));
        return MallServer.json(reply);
    }

    private static Reply registerBuyer(Store s, Request r) {
        String loginCode = r.get("loginCode");
        String pwd = r.params.get("buyerPwd");
        if (loginCode.isEmpty() || pwd == null || pwd.length() < 6) return refuse("用户名或密码不正确");
        if (s.accountByLoginCode(loginCode) != null) return refuse("该用户名已被注册");
        String taken = taken(s, "companyName", r.get("companyName"), null);
        if (taken == null) taken = taken(s, "contactMobile", r.get("contactMobile"), null);
        if (taken != null) return refuse(taken);
        Area[] path = s.areaPath(r.get("provinceCode"), r.get("cityCode"), r.get("countyCode"), r.get("townCode"));
        if (path[3] == null) return refuse("请选择正确的地区");
        Account a = new Account();
        a.buyerId = s.newId("B");
        a.loginCode = loginCode;
        a.pwd = Store.md5(pwd);
        a.state = 0;
        a.companyName = r.get("companyName");
        a.contactPerson = r.get("contactPerson");
        a.contactMobile = r.get("contactMobile");
        a.storeProperty = r.get("storeProperty");
        a.provinceCode = path[0].code;
        a.cityCode = path[1].code;
        a.countyCode = path[2].code;
        a.townCode = path[3].code;
        a.registerTime = Store.now();
        a.firstLogin = true;
        s.accounts.add(a);
        return ok("注册成功，请等待审核", loginInfo(s, a));
    }

    /** The message for a value another account already uses, or null when it is free. */
    private static String taken(Store s, String param, String value, String exceptBuyerId) {
        if (value.isEmpty()) return "请填写完整信息";
        for (Account a : s.accounts) {
            if (a.buyerId.equals(exceptBuyerId)) continue;
            if ("companyName".equals(param) && value.equals(a.companyName)) return "已存在相同的公司名";
            if ("idCardNumber".equals(param) && value.equals(a.idCardNumber)) return "已存在相同的工商注册号";
            if ("contactMobile".equals(param) && value.equals(a.contactMobile)) return "该手机号已被注册";
            if ("loginCode".equals(param) && value.equals(a.loginCode)) return "该用户名已被注册";
        }
        return null;
    }

    /** The login record the app keeps (LoginInfo); buyerPwd is the MD5 the refresh sends back. */
    static JsonObject loginInfo(Store s, Account a) {
        Area[] path = s.areaPath(a.provinceCode, a.cityCode, a.countyCode, a.townCode);
        return obj("state", a.state, "buyerId", a.buyerId, "buyerPwd", a.pwd, "name", a.companyName,
                "registerTime", nz(a.registerTime), "sheng", s.areaName(path[0]), "shi", s.areaName(path[1]),
                "countyName", s.areaName(path[2]), "contactPerson", nz(a.contactPerson), "contactMobile", nz(a.contactMobile),
                "cityId", a.cityCode, "provinceId", a.provinceCode, "countyId", a.countyCode, "loginCode", a.loginCode);
    }

    static String nz(String v) {
        return v == null ? "" : v;
    }
}
