// Stand-in for the mall's server (part of the small working replacement in stubs/mallserver): the
// in-memory store. It is loaded from the one seed file seed.json at start, and every request reads
// and changes it. All access goes through the store's own lock (the handlers synchronize on it).
package mallserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static final String SEED_RESOURCE = "/mallserver/seed.json";
    public static final String SEED_FILE = "stubs/mallserver/seed.json";

    // ---- seed data (field names are the seed file's keys) ----
    public Settings settings;
    public List<Area> regions;
    public List<JsonObject> storeProperties;
    public List<Brand> brands;
    public List<Category> categories;
    public List<Net> nets;
    public List<Character> characters;
    public List<Colour> colours;
    public List<Model> models;
    public List<Shop> shops;
    public List<Product> products;
    public List<Banner> banners;
    public List<HomePic> homePics;
    public List<String> hotWords;
    public List<Account> accounts;
    public List<Address> addresses;
    public List<Invoice> invoices;
    public List<Order> orders;
    public List<Message> messages;
    public List<DailyPhone> dailyPhones;

    // ---- state made at run time ----
    public transient List<CartLine> cart;
    public transient Map<String, Integer> searchCounts;
    public transient Map<String, String> smsCodes;
    public transient Map<String, byte[]> uploads;
    public transient List<Map<String, String>> operationLogs;
    private transient long nextId;
    private transient SecureRandom random;

    public static class Settings {
        public int orderPayMinutes;
        /** The login method shown to every account: "0" password ("1" SMS code). */
        public String userLoginMethod;
        public String servicePhone;
        public String couponType;
        /** The coupon rule offered at checkout: 11 one coupon per full couponPerYuan, 12 every coupon held. */
        public int couponRule;
        public double couponPerYuan;
        public double couponValue;
        public int firstLoginCoupons;
        public String shareTitle;
        public String shareContent;
    }

    /** A region: province, city, county or town; sub holds the next level down. */
    public static class Area {
        public String code;
        public String name;
        public List<Area> sub = new ArrayList<>();
    }

    public static class Brand {
        public String id;
        public String code;
        public String name;
    }

    public static class Category {
        public String id;
        public String code;
        public String name;
    }

    public static class Net {
        public String code;
        public String name;
    }

    public static class Character {
        public String id;
        public String name;
    }

    public static class Colour {
        public String id;
        public String value;
    }

    public static class Param {
        public String name;
        public String value;
    }

    public static class Model {
        public String id;
        public String code;
        public String brandId;
        public String categoryId;
        public String name;
        public List<Param> params = new ArrayList<>();
    }

    public static class Shop {
        public String id;
        public String name;
        public String intro;
        public String provinceCode;
        public String cityCode;
        public int sort;
        public boolean recommended;
        public boolean payOffline;
        public double fare;
        public double freeOver;
        public List<String> deliverCities = new ArrayList<>();
    }

    /** A product: a phone variant (type 1, of a model) or a part (type 3, of a category). */
    public static class Product {
        public String id;
        public int type;
        public String modelId;
        public String categoryId;
        public String companyId;
        public String name;
        public String net;
        public String character;
        public String color;
        public double price;
        public double marketPrice;
        public int stock;
        public int sales;
        public String upTime;
        public String tag;
        public boolean hot;
        public String soldPoint;
        public String info;
    }

    public static class Banner {
        public String type;
        public String image;
        public String page;
    }

    public static class HomePic {
        public String place;
        public String image;
        public String productId;
        public String spare1;
    }

    public static class Account {
        public String buyerId;
        public String loginCode;
        /** Lowercase hex MD5 of the password, as the login sends it. */
        public String pwd;
        public int state;
        public String companyName;
        public String contactPerson;
        public String contactMobile;
        public String storeProperty;
        public String idCardNumber;
        public String provinceCode;
        public String cityCode;
        public String countyCode;
        public String townCode;
        public String registerTime;
        public String approvalInfo;
        public int coupons;
        public boolean firstLogin;
        public boolean couponsSent;
        /** This account logs in from a new device only with an SMS code (status 203). */
        public boolean smsLogin;
        public List<String> trustedDevices = new ArrayList<>();
        public String channelId;
    }

    public static class Address {
        public String id;
        public String buyerId;
        public String buyerName;
        public String buyerPhone;
        public String provinceCode;
        public String cityCode;
        public String countyCode;
        public String townCode;
        public String street;
        public boolean isDefault;
    }

    public static class Invoice {
        public String id;
        public String buyerId;
        /** 0 common, 1 VAT, 2 none. */
        public String type;
        public String unitName;
        public String identityNum;
        public String regAddress;
        public String regPhone;
        public String openBank;
        public String bankAccount;
        public String businessLicense;
        public String taxCertificate;
        public String taxpayerCertificate;
        public String orgCertificate;
        public String bankLicence;
    }

    public static class CartLine {
        public String id;
        public String buyerId;
        public String productId;
        public String companyId;
        public int num;
    }

    public static class OrderItem {
        public String productId;
        public int num;
        /** Unit price when ordered; 0 in the seed means the product's price. */
        public double price;
    }

    public static class Order {
        public String orderId;
        public String orderNo;
        public String buyerId;
        /** 1 to pay, 2 paid, 3 shipped, 4 done, 6 recalled. */
        public String state;
        /** 0 online payment, 1 cash on delivery. */
        public String toPay;
        public String orderTime;
        public String addressId;
        public String buyerName;
        public String buyerPhone;
        public String buyerAddr;
        public String deliveryDay;
        public String invoiceId;
        public List<OrderItem> items = new ArrayList<>();
        public int couponsUsed;
        public double discount;
        public Map<String, String> remarks = new HashMap<>();
    }

    public static class Message {
        public String id;
        /** 0 order, 1 daily phone, 2 account, 3 sale. */
        public String msgType;
        /** The buyer it is for; empty for public sale messages. */
        public String userId;
        public String createdTime;
        public String isRead = "0";
        public JsonObject data;
    }

    public static class DailyPhone {
        public String date;
        public String productId;
    }

    // ---- loading ----

    public static Store load() throws IOException {
        InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            in = new FileInputStream(new File(SEED_FILE));
        }
        try {
            Store store = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
            store.init();
            return store;
        } finally {
            in.close();
        }
    }

    private void init() {
        if (invoices == null) invoices = new ArrayList<>();
        if (addresses == null) addresses = new ArrayList<>();
        if (orders == null) orders = new ArrayList<>();
        if (messages == null) messages = new ArrayList<>();
        cart = new ArrayList<>();
        searchCounts = new HashMap<>();
        smsCodes = new HashMap<>();
        uploads = new HashMap<>();
        operationLogs = new ArrayList<>();
        nextId = 5000;
        random = new SecureRandom();
        for (Order order : orders) {
            for (OrderItem item : order.items) {
                if (item.price == 0) item.price = product(item.productId).price;
            }
            if (order.remarks == null) order.remarks = new HashMap<>();
            Address a = address(order.addressId);
            if (order.buyerAddr == null && a != null) {
                order.buyerName = a.buyerName;
                order.buyerPhone = a.buyerPhone;
                order.buyerAddr = addressText(a);
            }
        }
        for (Message m : messages) {
            if (m.isRead == null) m.isRead = "0";
        }
    }

    public synchronized String newId(String prefix) {
        return prefix + (++nextId);
    }

    public synchronized String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    // ---- lookups ----

    public Account accountByLoginCode(String loginCode) {
        for (Account a : accounts) if (a.loginCode.equals(loginCode)) return a;
        return null;
    }

    public Account account(String buyerId) {
        for (Account a : accounts) if (a.buyerId.equals(buyerId)) return a;
        return null;
    }

    public Product product(String id) {
        for (Product p : products) if (p.id.equals(id)) return p;
        return null;
    }

    public Model model(String id) {
        for (Model m : models) if (m.id.equals(id)) return m;
        return null;
    }

    public Brand brand(String id) {
        for (Brand b : brands) if (b.id.equals(id)) return b;
        return null;
    }

    public Category category(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c;
        return null;
    }

    public Shop shop(String id) {
        for (Shop s : shops) if (s.id.equals(id)) return s;
        return null;
    }

    public Net net(String code) {
        for (Net n : nets) if (n.code.equals(code)) return n;
        return null;
    }

    public Character character(String id) {
        for (Character c : characters) if (c.id.equals(id)) return c;
        return null;
    }

    public Address address(String id) {
        for (Address a : addresses) if (a.id.equals(id)) return a;
        return null;
    }

    public Order order(String id) {
        for (Order o : orders) if (o.orderId.equals(id)) return o;
        return null;
    }

    public Message message(String id) {
        for (Message m : messages) if (m.id.equals(id)) return m;
        return null;
    }

    public Invoice invoiceOf(String buyerId) {
        for (Invoice i : invoices) if (i.buyerId.equals(buyerId)) return i;
        return null;
    }

    public List<CartLine> cartOf(String buyerId) {
        List<CartLine> lines = new ArrayList<>();
        for (CartLine c : cart) if (c.buyerId.equals(buyerId)) lines.add(c);
        return lines;
    }

    public CartLine cartLine(String id) {
        for (CartLine c : cart) if (c.id.equals(id)) return c;
        return null;
    }

    public List<Address> addressesOf(String buyerId) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses) if (a.buyerId.equals(buyerId)) list.add(a);
        return list;
    }

    /** The buyer's orders, newest first. */
    public List<Order> ordersOf(String buyerId) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) if (o.buyerId.equals(buyerId)) list.add(o);
        java.util.Collections.sort(list, new java.util.Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return b.orderTime.compareTo(a.orderTime);
            }
        });
        return list;
    }

    /** Province, city, county and town areas along a code path: index 0..3 (null where unknown). */
    public Area[] areaPath(String provinceCode, String cityCode, String countyCode, String townCode) {
        Area[] path = new Area[4];
        String[] codes = {provinceCode, cityCode, countyCode, townCode};
        List<Area> level = regions;
        for (int i = 0; i < 4 && level != null; i++) {
            Area found = null;
            for (Area a : level) if (a.code.equals(codes[i])) found = a;
            if (found == null) break;
            path[i] = found;
            level = found.sub;
        }
        return path;
    }

    /** The province and city areas of a city code, found by search. */
    public Area[] cityPath(String cityCode) {
        for (Area p : regions) for (Area c : p.sub) if (c.code.equals(cityCode)) return new Area[]{p, c};
        return null;
    }

    /** The whole address in one line: province, city, county, town and street. */
    public String addressText(Address a) {
        Area[] path = areaPath(a.provinceCode, a.cityCode, a.countyCode, a.townCode);
        return areaName(path[0]) + areaName(path[1]) + areaName(path[2]) + areaName(path[3]) + a.street;
    }

    public String areaName(Area a) {
        return a == null ? "" : a.name;
    }

    // ---- product facts ----

    public String productName(Product p) {
        if (p.type == 3) return p.name;
        Model m = model(p.modelId);
        Net n = net(p.net);
        Character c = character(p.character);
        return brand(m.brandId).name + " " + m.name + " " + (n == null ? "" : n.name + " ") + (c == null ? "" : c.name + " ") + p.color;
    }

    public String brandName(Product p) {
        if (p.type == 3) return category(p.categoryId).name;
        return brand(model(p.modelId).brandId).name;
    }

    public String modelName(Product p) {
        return p.type == 3 ? p.name : model(p.modelId).name;
    }

    public String imageName(Product p) {
        return p.type == 3 ? "part_" + p.id : "model_" + p.modelId + "_" + colourId(p.color);
    }

    public String colourId(String value) {
        for (Colour c : colours) if (c.value.equals(value)) return c.id;
        return "";
    }

    /** Goods a buyer holds in the cart for one product. */
    public int cartNum(String buyerId, String productId) {
        int n = 0;
        for (CartLine c : cart) if (c.buyerId.equals(buyerId) && c.productId.equals(productId)) n += c.num;
        return n;
    }

    /**
     * The price rule: 0 may see prices and buy; -3 not logged in; -2 account not approved; -1 the
     * product does not ship to the buyer's city.
     */
    public int pricePermission(String buyerId, Product p) {
        Account a = buyerId == null || buyerId.isEmpty() ? null : account(buyerId);
        if (a == null) return -3;
        if (a.state != 1) return -2;
        if (!shop(p.companyId).deliverCities.contains(a.cityCode)) return -1;
        return 0;
    }

    /** The fare of one shop for goods worth amount: free from freeOver up (freeOver 0: always free). */
    public double fare(Shop shop, double amount) {
        if (shop.fare == 0) return 0;
        if (shop.freeOver > 0 && amount >= shop.freeOver) return 0;
        return shop.fare;
    }

    public String fareText(Shop shop) {
        if (shop.fare == 0) return "包邮";
        return "运费" + money(shop.fare) + "元，满" + money(shop.freeOver) + "元包邮";
    }

    // ---- orders ----

    public double goodsTotal(Order o) {
        BigDecimal t = BigDecimal.ZERO;
        for (OrderItem i : o.items) t = t.add(BigDecimal.valueOf(i.price).multiply(BigDecimal.valueOf(i.num)));
        return t.doubleValue();
    }

    /** Fares per shop, in item order. */
    public Map<String, Double> fares(Order o) {
        Map<String, Double> goods = new LinkedHashMap<>();
        for (OrderItem i : o.items) {
            String shopId = product(i.productId).companyId;
            Double g = goods.get(shopId);
            goods.put(shopId, (g == null ? 0 : g) + i.price * i.num);
        }
        Map<String, Double> fares = new LinkedHashMap<>();
        for (Map.Entry<String, Double> e : goods.entrySet()) fares.put(e.getKey(), fare(shop(e.getKey()), e.getValue()));
        return fares;
    }

    public double carryFee(Order o) {
        BigDecimal t = BigDecimal.ZERO;
        for (Double f : fares(o).values()) t = t.add(BigDecimal.valueOf(f));
        return t.doubleValue();
    }

    public double actualTotal(Order o) {
        return BigDecimal.valueOf(goodsTotal(o)).add(BigDecimal.valueOf(carryFee(o)))
                .subtract(BigDecimal.valueOf(o.discount)).max(BigDecimal.ZERO).doubleValue();
    }

    public long orderTimeMillis(Order o) {
        return parseTime(o.orderTime);
    }

    public long payMillis() {
        return settings.orderPayMinutes * 60000L;
    }

    // ---- formatting ----

    public static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static long parseTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
