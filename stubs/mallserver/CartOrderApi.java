// Stand-in for the mall's server: the cart (add, list, change, delete), checkout (confirm list,
// cash-on-delivery and SMS-code check, save order), the address book, invoices with certificate
// upload, the order lists and details, recall, and payment. Payment is billing and stays unpaid:
// the JD pay page served here always ends unpaid, and JDpaySuccessSync never marks an order paid.
// Cash on delivery is the app's own path.
// Part of stubs/mallserver.
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mallserver.MallServer.Reply;
import mallserver.MallServer.Request;
import mallserver.Store.Account;
import mallserver.Store.Address;
import mallserver.Store.Area;
import mallserver.Store.CartLine;
import mallserver.Store.Invoice;
import mallserver.Store.Order;
import mallserver.Store.OrderItem;
import mallserver.Store.Product;
import mallserver.Store.Shop;

import static mallserver.MallServer.arr;
import static mallserver.MallServer.obj;
import static mallserver.MallServer.ok;
import static mallserver.MallServer.page;
import static mallserver.MallServer.refuse;

class CartOrderApi {

    static final String STATE_TO_PAY = "1";
    static final String STATE_RECALLED = "6";
    static final int COUPON_RULE_MANJIAN = 11;
    static final int COUPON_RULE_SPECIAL = 12;

    static void register(final MallServer mall) {
        final Store s = mall.store();

        // ---- cart ----
        mall.route("interface/Android1/saveShoppingCart.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return addToCart(s, r);
            }
        });
        mall.route("interface/Android1/getShoppingCartList.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                if (s.account(r.get("buyerId")) == null) return refuse("请先登录");
                JsonArray out = arr();
                for (CartLine line : s.cartOf(r.get("buyerId"))) out.add(cartItem(s, r, line));
                return ok(out);
            }
        });
        mall.route("interface/Android1/updateShoppingCart.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                CartLine line = s.cartLine(r.get("id"));
                if (line == null || !line.buyerId.equals(r.get("buyerId"))) return refuse("购物车中没有该商品");
                int num = r.getInt("num", 0);
                Product p = s.product(line.productId);
                // 201: the change is refused and the cart keeps its quantity.
                if (num < 1) return MallServer.status(201, "数量不能小于1", "");
                if (num > p.stock) return MallServer.status(201, "库存不足，最多可购买" + p.stock + "件", "");
                line.num = num;
                return ok(cartItem(s, r, line));
            }
        });
        mall.route("interface/Android1/deleteShoppingCart.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                List<String> ids = MallServer.list(r.get("id"));
                int removed = 0;
                for (String id : ids) {
                    CartLine line = s.cartLine(id);
                    if (line != null) {
                        s.cart.remove(line);
                        removed++;
                    }
                }
                if (removed == 0) return refuse("购物车中没有该商品");
                return ok("");
            }
        });

        // ---- checkout ----
        mall.route("interface/Android1/getOrderConfirmList.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return confirmList(s, r);
            }
        });
        mall.route("interface/Android1/queryOrderCanSupportPayOffline.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                boolean offline = s.address(r.get("buyerAddrId")) != null;
                for (String id : MallServer.list(r.get("companyIds"))) {
                    Shop shop = s.shop(id);
                    offline &= shop != null && shop.payOffline;
                }
                // Cash on delivery is confirmed with an SMS code.
                return ok(obj("canSupportPayOffline", offline ? "1" : "0", "shouleValidate", "1".equals(r.get("payType"))));
            }
        });
        mall.route("interface/Android1/saveOrder.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return saveOrder(s, r);
            }
        });

        // ---- orders ----
        mall.route("interface/Android1/myOrderList.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                List<String> states = MallServer.list(r.get("orderState"));
                List<Order> list = new ArrayList<>();
                for (Order o : s.ordersOf(r.get("buyerId"))) if (states.isEmpty() || states.contains(o.state)) list.add(o);
                JsonArray out = arr();
                for (Order o : page(list, r)) out.add(orderSummary(s, r, o));
                return ok(out);
            }
        });
        mall.route("interface/Android1/getOrderDetailById.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Order o = s.order(r.get("orderId"));
                if (o == null) return refuse("订单不存在");
                JsonObject detail = orderSummary(s, r, o);
                detail.addProperty("buyerName", o.buyerName);
                detail.addProperty("buyerPhone", o.buyerPhone);
                detail.addProperty("buyerAddr", o.buyerAddr);
                detail.addProperty("buyerPostCode", "");
                detail.addProperty("deliveryDay", o.deliveryDay);
                detail.addProperty("orderDiscountTotal", o.discount);
                detail.addProperty("orderActualTotal", s.actualTotal(o));
                return ok(obj("orderDetailDto", detail, "orderInvalidTimeLast", s.payMillis(),
                        "useNum", String.valueOf(o.couponsUsed), "num", String.valueOf(pieces(o))));
            }
        });
        mall.route("interface/Android1/recallOrder.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Order o = s.order(r.get("orderId"));
                if (o == null) return refuse("订单不存在");
                if (!STATE_TO_PAY.equals(o.state)) return refuse("该订单不能撤销");
                o.state = STATE_RECALLED;
                for (OrderItem i : o.items) {
                    Product p = s.product(i.productId);
                    p.stock += i.num;
                    p.sales -= i.num;
                }
                Account a = s.account(o.buyerId);
                if (a != null) a.coupons += o.couponsUsed;
                MessageApi.orderMessage(s, o, "您的订单" + o.orderNo + "已撤销");
                return ok("");
            }
        });

        // ---- payment ----
        mall.route("interface/Android1/prepareJDpayForWeb.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return payPage(s, r);
            }
        });
        mall.route("interface/Android1/JDpaySuccessSync.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Order o = s.order(r.get("orderId"));
                if (o == null) return refuse("订单不存在");
                return refuse("未收到支付结果，订单仍待付款");
            }
        });

        // ---- addresses ----
        mall.route("interface/Android1/queryB2bBuyeAddr.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return ok(addresses(s, r.get("buyerId")));
            }
        });
        mall.route("interface/Android1/deleteBuyeAddr.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Address a = s.address(r.get("id"));
                if (a == null || !a.buyerId.equals(r.get("buyerId"))) return refuse("地址不存在");
                s.addresses.remove(a);
                List<Address> left = s.addressesOf(a.buyerId);
                if (a.isDefault && !left.isEmpty()) left.get(0).isDefault = true;
                return ok(addresses(s, a.buyerId));
            }
        });
        mall.route("interface/Android1/setBuyerDefaultAddr.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Address a = s.address(r.get("id"));
                if (a == null || !a.buyerId.equals(r.get("buyerId"))) return refuse("地址不存在");
                for (Address other : s.addressesOf(a.buyerId)) other.isDefault = other == a;
                return ok(addresses(s, a.buyerId));
            }
        });
        mall.route("interface/Android1/addOrEditBuyeAddr.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return saveAddress(s, r);
            }
        });

        // ---- invoices ----
        mall.route("interface/Android1/getInvoiceinfoByBuyerId.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Invoice i = s.invoiceOf(r.get("buyerId"));
                return ok(i == null ? obj() : MallServer.GSON.toJsonTree(i));
            }
        });
        mall.route("interface/Android1/addOrEditInvoiceinfo.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return saveInvoice(s, r);
            }
        });
        mall.route("interface/Android1/upload.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                byte[] image = r.part("image");
                if (image == null || image.length == 0) return refuse("no image");
                String fileName = s.newId("up") + ".jpeg";
                s.uploads.put(fileName, image);
                return ok(obj("fileName", fileName));
            }
        });
    }

    // ---- cart ----

    private static Reply addToCart(Store s, Request r) {
        Account a = s.account(r.get("buyerId"));
        if (a == null) return refuse("请先登录");
        Product p = s.product(r.get("productId"));
        if (p == null) return refuse("商品不存在");
        int inCart = s.cartNum(a.buyerId, p.id);
        JsonObject stock = obj("stock", p.stock, "userCartProductNum", inCart);
        int permission = s.pricePermission(a.buyerId, p);
        if (permission == -2) return MallServer.status(202, "账户审核未通过，不能购买", stock);
        if (permission == -1) return MallServer.status(202, "该商品不支持配送到您所在的城市", stock);
        int num = r.getInt("num", 0);
        if (num < 1) return MallServer.status(202, "购买数量不能小于1", stock);
        if (inCart + num > p.stock) return MallServer.status(202, "库存不足，购物车中已有" + inCart + "件", stock);
        CartLine line = null;
        for (CartLine c : s.cartOf(a.buyerId)) if (c.productId.equals(p.id)) line = c;
        if (line == null) {
            line = new CartLine();
            line.id = s.newId("C");
            line.buyerId = a.buyerId;
            line.productId = p.id;
            line.companyId = p.companyId;
            s.cart.add(line);
        }
        line.num += num;
        return ok(obj("stock", p.stock, "userCartProductNum", line.num, "id", line.id));
    }

    /** A cart line as the app's ShopCartItem reads it: type "0" common goods, category 1 phone or 3 part. */
    static JsonObject cartItem(Store s, Request r, CartLine line) {
        Product p = s.product(line.productId);
        Shop shop = s.shop(p.companyId);
        JsonArray cities = arr();
        for (String c : shop.deliverCities) cities.add(c);
        return obj("id", line.id, "productId", p.id, "modelId", p.modelId == null ? "" : p.modelId, "type", "0",
                "category", String.valueOf(p.type), "name", shop.name, "companyId", shop.id, "picUrl", r.img(s.imageName(p)),
                "num", String.valueOf(line.num), "newNum", String.valueOf(line.num), "mallprice", Store.money(p.price),
                "rroName", s.productName(p), "stock", p.stock, "Fare", shop.fare, "cityCodeList", cities,
                "orderMin", "", "orderMax", "", "activityId", "", "proCountMax", "", "productSpellUnit", "",
                "productSpellUnitDiscount", "");
    }

    // ---- checkout ----

    private static Reply confirmList(Store s, Request r) {
        Account a = s.account(r.get("buyerId"));
        if (a == null) return refuse("请先登录");
        List<String> productIds = MallServer.list(r.get("productIds"));
        List<CartLine> lines = new ArrayList<>();
        for (CartLine line : s.cartOf(a.buyerId)) if (productIds.contains(line.productId)) lines.add(line);
        if (lines.isEmpty()) return refuse("购物车中没有要结算的商品");
        JsonArray items = arr();
        Map<String, Double> goods = new LinkedHashMap<>();
        boolean offline = true;
        BigDecimal total = BigDecimal.ZERO;
        for (CartLine line : lines) {
            items.add(cartItem(s, r, line));
            Product p = s.product(line.productId);
            BigDecimal amount = BigDecimal.valueOf(p.price).multiply(BigDecimal.valueOf(line.num));
            total = total.add(amount);
            Double g = goods.get(p.companyId);
            goods.put(p.companyId, (g == null ? 0 : g) + amount.doubleValue());
            offline &= s.shop(p.companyId).payOffline;
        }
        JsonArray fares = arr();
        BigDecimal fareTotal = BigDecimal.ZERO;
        for (Map.Entry<String, Double> e : goods.entrySet()) {
            double fare = s.fare(s.shop(e.getKey()), e.getValue());
            fareTotal = fareTotal.add(BigDecimal.valueOf(fare));
            fares.add(obj("companyId", e.getKey(), "fare", fare));
        }
        Address address = defaultAddress(s, a.buyerId);
        Invoice invoice = s.invoiceOf(a.buyerId);
        int usable = usableCoupons(s, a, total.doubleValue());
        boolean special = s.settings.couponRule == COUPON_RULE_SPECIAL;
        JsonObject couponRule = obj("IdOfUseCouponRule", special ? COUPON_RULE_SPECIAL : COUPON_RULE_MANJIAN, "num", usable, "useNum", usable,
                "couponValue", s.settings.couponValue, "type", s.settings.couponType, "usable", usable > 0,
                "msg", usable > 0 ? "" : special ? "您没有可用的代金券" : "满" + Store.money(s.settings.couponPerYuan) + "元可用一张",
                "couponNumAvailable", a.coupons, "perYuan", s.settings.couponPerYuan);
        return ok(obj("buyeAddrDto", address == null ? emptyAddress() : addressJson(s, address),
                "invoiceinfoBuyerDto", invoice == null ? obj("id", "", "type", "2", "unitName", "不开发票")
                        : MallServer.GSON.toJsonTree(invoice),
                "cB2bOrderConfirmProductList", items, "faresForCompanies", fares, "fareTemplate", fareTotal.doubleValue(),
                "genProductsTotalPrice", total.doubleValue(), "actProductsTotalPrice", 0.0,
                "canSupportPayOffline", offline ? "1" : "0", "shouleValidate", false,
                "couponRule", couponRule, "couponsNum", usable));
    }

    /**
     * Coupons an order may use: under rule 11 one per full couponPerYuan of goods, under rule 12 all,
     * up to what the buyer holds.
     */
    private static int usableCoupons(Store s, Account a, double goods) {
        if (s.settings.couponRule == COUPON_RULE_SPECIAL) return a.coupons;
        return (int) Math.min(a.coupons, Math.floor(goods / s.settings.couponPerYuan));
    }

    private static Reply saveOrder(Store s, Request r) {
        Account a = s.account(r.get("buyerId"));
        if (a == null) return refuse("请先登录");
        if (a.state != 1) return refuse("账户审核未通过，不能下单");
        Address address = s.address(r.get("buyerAddrId"));
        if (address == null || !address.buyerId.equals(a.buyerId) || address.street == null || address.street.trim().isEmpty()
                || s.areaPath(address.provinceCode, address.cityCode, address.countyCode, address.townCode)[3] == null) {
            return refuse("收货地址无效，请重新选择");
        }
        List<CartLine> lines = new ArrayList<>();
        for (String id : MallServer.list(r.get("shoppingCartIds"))) {
            CartLine line = s.cartLine(id);
            if (line == null || !line.buyerId.equals(a.buyerId)) return refuse("购物车商品已失效，请重新结算");
            lines.add(line);
        }
        if (lines.isEmpty()) return refuse("没有要结算的商品");
        boolean cod = "1".equals(r.get("toPay"));
        BigDecimal goods = BigDecimal.ZERO;
        for (CartLine line : lines) {
            Product p = s.product(line.productId);
            Shop shop = s.shop(p.companyId);
            if (!shop.deliverCities.contains(address.cityCode)) return refuse(s.productName(p) + "不支持配送到该地址");
            if (line.num > p.stock) return refuse(s.productName(p) + "库存不足");
            if (cod && !shop.payOffline) return refuse(shop.name + "不支持货到付款");
            goods = goods.add(BigDecimal.valueOf(p.price).multiply(BigDecimal.valueOf(line.num)));
        }
        int coupons = r.getInt("coupons", 0);
        if (coupons > 0 && (r.getInt("useCouponRule", 0) != s.settings.couponRule || coupons > usableCoupons(s, a, goods.doubleValue()))) {
            return refuse("优惠券数量不正确");
        }
        Order o = new Order();
        o.orderId = s.newId("O");
        o.buyerId = a.buyerId;
        o.state = STATE_TO_PAY;
        o.toPay = cod ? "1" : "0";
        o.orderTime = Store.now();
        o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.orderId.substring(1);
        o.addressId = address.id;
        o.buyerName = address.buyerName;
        o.buyerPhone = address.buyerPhone;
        o.buyerAddr = s.addressText(address);
        o.deliveryDay = r.get("deliveryDay");
        Invoice invoice = s.invoiceOf(a.buyerId);
        o.invoiceId = r.get("invoiceId").isEmpty() && invoice != null ? invoice.id : r.get("invoiceId");
        for (String remark : MallServer.list(r.get("remarks"))) {
            int cut = remark.indexOf('_');
            if (cut > 0 && !"null".equals(remark.substring(cut + 1))) o.remarks.put(remark.substring(0, cut), remark.substring(cut + 1));
        }
        for (CartLine line : lines) {
            OrderItem item = new OrderItem();
            item.productId = line.productId;
            item.num = line.num;
            item.price = s.product(line.productId).price;
            o.items.add(item);
        }
        if (coupons > 0) {
            o.couponsUsed = coupons;
            o.discount = BigDecimal.valueOf(s.settings.couponValue).multiply(BigDecimal.valueOf(coupons)).doubleValue();
            a.coupons -= coupons;
        }
        for (CartLine line : lines) {
            Product p = s.product(line.productId);
            p.stock -= line.num;
            p.sales += line.num;
            s.cart.remove(line);
        }
        s.orders.add(o);
        MessageApi.orderMessage(s, o, cod ? "您的订单" + o.orderNo + "已提交，将货到付款" : "您的订单" + o.orderNo + "已提交，请尽快付款");
        return ok(obj("orderId", o.orderId, "orderNo", o.orderNo, "toPay", o.toPay, "actualTotal", Store.money(s.actualTotal(o)),
                "orderTime", s.orderTimeMillis(o), "orderInvalidTimeLast", s.payMillis()));
    }

    // ---- orders ----

    private static int pieces(Order o) {
        int n = 0;
        for (OrderItem i : o.items) n += i.num;
        return n;
    }

    private static JsonObject orderSummary(Store s, Request r, Order o) {
        JsonArray items = arr();
        Map<String, Double> fares = s.fares(o);
        for (OrderItem i : o.items) {
            Product p = s.product(i.productId);
            Shop shop = s.shop(p.companyId);
            items.add(obj("productId", p.id, "rroName", s.productName(p), "proPrice", Store.money(i.price),
                    "rroBrandName", s.brandName(p), "rroMarqueName", s.modelName(p), "color", p.color,
                    "proNum", String.valueOf(i.num), "picUrl", r.img(s.imageName(p)), "actFlag", "0", "name", shop.name,
                    "logoImgUrl", r.img("shop_" + shop.id), "companyId", shop.id, "farePrice", Store.money(fares.get(shop.id))));
        }
        return obj("orderId", o.orderId, "orderNo", o.orderNo, "orderState", o.state, "orderTotal", Store.money(s.goodsTotal(o)),
                "orderNum", String.valueOf(pieces(o)), "orderTime", o.orderTime, "carryFee", Store.money(s.carryFee(o)),
                "toPay", o.toPay, "orderInvalidTimeLast", s.payMillis(), "orderItemList", items);
    }

    /**
     * The JD pay page, the billing stand-in. Its pay button only leads to an unpaid result page;
     * its links are the app's pay commands (the app adds the orderId).
     */
    private static Reply payPage(Store s, Request r) {
        Order o = s.order(r.get("orderId"));
        String cmd = CatalogApi.CMD + "pay?cmd=";
        String links = "<p><a href=\"" + cmd + "5\">查看订单</a></p><p><a href=\"" + cmd + "7\">待付款订单</a></p>"
                + "<p><a href=\"" + cmd + "4\">返回首页</a></p><p><a href=\"" + cmd + "1\">放弃付款</a></p>";
        if (o == null || !o.buyerId.equals(r.get("buyerId"))) return MallServer.html("京东支付", "<p>订单不存在。</p>" + links);
        if (!STATE_TO_PAY.equals(o.state) || "1".equals(o.toPay)) {
            return MallServer.html("京东支付", "<p>订单" + o.orderNo + "无需在线支付。</p>" + links);
        }
        String amount = Store.money(s.actualTotal(o));
        if ("submit".equals(r.get("step"))) {
            return MallServer.html("支付未完成", "<p>订单" + o.orderNo + "，应付￥" + amount + "。</p>"
                    + "<p>本环境没有接入支付通道，未能完成付款，订单仍为待付款。</p>" + links);
        }
        String submit = r.url("interface/Android1/prepareJDpayForWeb.do?orderId=" + o.orderId + "&buyerId=" + o.buyerId + "&step=submit");
        return MallServer.html("京东支付", "<p>订单编号：" + o.orderNo + "</p><p>应付金额：￥" + amount + "</p>"
                + "<p><a href=\"" + submit + "\">确认支付</a></p><p><a href=\"" + cmd + "0\">选择其他支付方式</a></p>");
    }

    // ---- addresses ----

    private static Address defaultAddress(Store s, String buyerId) {
        List<Address> list = s.addressesOf(buyerId);
        for (Address a : list) if (a.isDefault) return a;
        return list.isEmpty() ? null : list.get(0);
    }

    private static JsonArray addresses(Store s, String buyerId) {
        JsonArray out = arr();
        Address first = defaultAddress(s, buyerId);
        if (first != null) out.add(addressJson(s, first));
        for (Address a : s.addressesOf(buyerId)) if (a != first) out.add(addressJson(s, a));
        return out;
    }

    static JsonObject addressJson(Store s, Address a) {
        Area[] path = s.areaPath(a.provinceCode, a.cityCode, a.countyCode, a.townCode);
        return obj("id", a.id, "buyerId", a.buyerId, "provinceCode", a.provinceCode, "provinceName", s.areaName(path[0]),
                "cityCode", a.cityCode, "cityName", s.areaName(path[1]), "countyCode", a.countyCode, "countyName", s.areaName(path[2]),
                "townCode", a.townCode, "townName", s.areaName(path[3]), "street", a.street, "buyerAddr", s.addressText(a),
                "buyerName", a.buyerName, "buyerPhone", a.buyerPhone, "spare1", a.isDefault ? "Y" : "N");
    }

    private static JsonObject emptyAddress() {
        return obj("id", "", "cityCode", "", "street", "", "buyerAddr", "", "buyerName", "", "buyerPhone", "");
    }

    private static Reply saveAddress(Store s, Request r) {
        String buyerId = r.get("buyerId");
        if (s.account(buyerId) == null) return refuse("请先登录");
        if (r.get("buyerName").isEmpty() || r.get("buyerPhone").isEmpty() || r.get("street").isEmpty()) {
            return refuse("请填写完整的收货信息");
        }
        Area[] path = s.areaPath(r.get("province"), r.get("city"), r.get("county"), r.get("town"));
        if (path[3] == null) return refuse("请选择正确的省市区和街道");
        Address a;
        if (r.get("id").isEmpty()) {
            a = new Address();
            a.id = s.newId("A");
            a.buyerId = buyerId;
            a.isDefault = s.addressesOf(buyerId).isEmpty();
            s.addresses.add(a);
        } else {
            a = s.address(r.get("id"));
            if (a == null || !a.buyerId.equals(buyerId)) return refuse("地址不存在");
        }
        a.buyerName = r.get("buyerName");
        a.buyerPhone = r.get("buyerPhone");
        a.provinceCode = path[0].code;
        a.cityCode = path[1].code;
        a.countyCode = path[2].code;
        a.townCode = path[3].code;
        a.street = r.get("street");
        if ("Y".equals(r.get("spare1"))) {
            for (Address other : s.addressesOf(buyerId)) other.isDefault = other == a;
        }
        return ok(addressJson(s, a));
    }

    // ---- invoices ----

    private static Reply saveInvoice(Store s, Request r) {
        String buyerId = r.get("buyerId");
        if (s.account(buyerId) == null) return refuse("请先登录");
        String type = r.get("type");
        if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) return refuse("发票类型不正确");
        Invoice i = s.invoiceOf(buyerId);
        if ("1".equals(type)) {
            String[] fields = {"unitName", "identityNum", "regAddress", "regPhone", "openBank", "bankAccount"};
            for (String f : fields) if (r.get(f).isEmpty()) return refuse("请填写完整的增值税发票信息");
            String[] files = {"businessLicense", "taxCertificate", "taxpayerCertificate", "orgCertificate", "bankLicence"};
            for (String f : files) {
                String name = r.get(f);
                boolean kept = i != null && name.equals(fileOf(i, f));
                if (!s.uploads.containsKey(name) && !kept) return refuse("请上传全部证件图片");
            }
        }
        if (i == null) {
            i = new Invoice();
            i.id = s.newId("I");
            i.buyerId = buyerId;
            s.invoices.add(i);
        }
        i.type = type;
        i.unitName = r.get("unitName");
        if ("1".equals(type)) {
            i.identityNum = r.get("identityNum");
            i.regAddress = r.get("regAddress");
            i.regPhone = r.get("regPhone");
            i.openBank = r.get("openBank");
            i.bankAccount = r.get("bankAccount");
            i.businessLicense = r.get("businessLicense");
            i.taxCertificate = r.get("taxCertificate");
            i.taxpayerCertificate = r.get("taxpayerCertificate");
            i.orgCertificate = r.get("orgCertificate");
            i.bankLicence = r.get("bankLicence");
        }
        return ok(MallServer.GSON.toJsonTree(i));
    }

    private static String fileOf(Invoice i, String field) {
        switch (field) {
            case "businessLicense": return i.businessLicense;
            case "taxCertificate": return i.taxCertificate;
            case "taxpayerCertificate": return i.taxpayerCertificate;
            case "orgCertificate": return i.orgCertificate;
            default: return i.bankLicence;
        }
    }
}
