// Stand-in for the mall's server: the browse endpoints (splash and home pictures, banners, hot
// phones and parts, hot words, search, the phone model and parts lists, brands and categories,
// model, product and parts details, the phone of the day) and the web pages they lead to (the
// activity page, the sale messages' page, a product's page, the special-supply page, a shop's
// freight page). Part of stubs/mallserver.
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mallserver.MallServer.Reply;
import mallserver.MallServer.Request;
import mallserver.Store.Brand;
import mallserver.Store.Category;
import mallserver.Store.Model;
import mallserver.Store.Product;
import mallserver.Store.Shop;

import static mallserver.MallServer.arr;
import static mallserver.MallServer.obj;
import static mallserver.MallServer.ok;
import static mallserver.MallServer.page;
import static mallserver.MallServer.refuse;
import static mallserver.MallServer.result;

class CatalogApi {

    static final String CMD = "http://cmd.vendor.example/";

    static void register(final MallServer mall) {
        final Store s = mall.store();

        mall.route("interface/Android/IndexShow.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                // The splash asks with type=1; the home tab asks with its CITYID.
                String place = r.has("type") ? "welcome" : "home";
                JsonArray out = arr();
                for (Store.HomePic pic : s.homePics) {
                    if (!pic.place.equals(place)) continue;
                    out.add(obj("indexPicPath", r.img(pic.image),
                            "indexPicUrl", pic.productId == null ? r.url("act/act.html") : productUrl(r, pic.productId),
                            "spare1", pic.spare1 == null ? "" : pic.spare1));
                }
                return result(out);
            }
        });
        mall.route("interface/Android/queryBanner.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                String type = "1".equals(r.get("type")) ? "1" : "0";
                for (Store.Banner b : s.banners) {
                    if (b.type.equals(type)) return ok(obj("picUrl", r.img(b.image), "url", r.url(b.page)));
                }
                return refuse("暂无活动");
            }
        });
        mall.route("interface/Android/activeSellingModelList.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return ok(hotList(s, r, 1));
            }
        });
        mall.route("interface/Android/activeWearPartsList.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return ok(hotList(s, r, 3));
            }
        });
        mall.route("interface/Android/GetHotSearch.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                // The seed's words and the words searched here, the most searched first.
                List<String> words = new ArrayList<>(s.hotWords);
                for (String w : s.searchCounts.keySet()) if (!words.contains(w)) words.add(w);
                Collections.sort(words, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return count(s, b) - count(s, a);
                    }
                });
                int limit = r.getInt("VALUE", words.size());
                JsonArray out = arr();
                for (String w : words.subList(0, Math.min(limit, words.size()))) out.add(w);
                return result(out);
            }
        });
        mall.route("interface/Android/Search.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                String keyword = r.get("KEYWORD");
                if (!keyword.isEmpty()) {
                    String word = keyword;
                    for (String w : s.hotWords) if (w.equalsIgnoreCase(keyword)) word = w;
                    Integer n = s.searchCounts.get(word);
                    s.searchCounts.put(word, n == null ? 1 : n + 1);
                }
                return r.has("type") ? searchProducts(s, r, keyword) : searchModelsAndParts(s, r, keyword);
            }
        });
        mall.route("interface/Android/GetSJlist.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                JsonArray out = arr();
                for (Model m : page(models(s, r.get("BRANDID"), ""), r)) {
                    out.add(obj("modelName", m.name, "modelImageUrl", r.img("model_" + m.id), "modelId", m.id,
                            "brandName", s.brand(m.brandId).name));
                }
                return result(out);
            }
        });
        mall.route("interface/Android/GetPJlist.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                JsonArray out = arr();
                for (Product p : page(parts(s, r.get("ID"), ""), r)) out.add(partRow(s, r, p));
                return result(out);
            }
        });
        mall.route("interface/Android/GetBrand.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                // M=0: phone brands; M=1: parts categories.
                JsonArray out = arr();
                if ("1".equals(r.get("M"))) {
                    for (Category c : s.categories) out.add(obj("id", c.id, "code", c.code, "name", c.name));
                } else {
                    for (Brand b : s.brands) out.add(obj("id", b.id, "code", b.code, "name", b.name));
                }
                return result(out);
            }
        });
        mall.route("interface/Android/queryProductDetail.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Model m = s.model(r.get("MODELID"));
                if (m == null) return result(obj());
                List<Product> list = modelProducts(s, m.id);
                JsonArray nets = arr(), characters = arr(), colours = arr();
                List<String> seen = new ArrayList<>();
                for (Product p : list) {
                    if (!seen.contains("n" + p.net)) {
                        seen.add("n" + p.net);
                        nets.add(obj("name", s.net(p.net).name, "code", p.net));
                    }
                    if (!seen.contains("c" + p.character)) {
                        seen.add("c" + p.character);
                        characters.add(obj("id", p.character, "name", s.character(p.character).name));
                    }
                    if (!seen.contains("k" + p.color)) {
                        seen.add("k" + p.color);
                        colours.add(obj("colorValue", p.color, "id", s.colourId(p.color)));
                    }
                }
                return result(obj("MODELDTO", obj("imageUrl", r.img("model_" + m.id), "brandName", s.brand(m.brandId).name,
                        "name", m.name, "id", m.id), "PROPARAS", obj("key_prop", params(m)),
                        "PRODUCTLIST", merchants(s, r, list), "CHARACTER", characters, "CLOLR", colours, "MODELNET", nets));
            }
        });
        mall.route("interface/Android/productDetailList.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Model m = s.model(r.get("MODELID"));
                if (m == null) return result(obj());
                List<String> nets = MallServer.list(r.get("NETIDS"));
                List<String> characters = MallServer.list(r.get("CHARACTERIDS"));
                List<String> colours = MallServer.list(r.get("COLORVALUES"));
                List<Product> list = new ArrayList<>();
                for (Product p : modelProducts(s, m.id)) {
                    if (!nets.isEmpty() && !nets.contains(p.net)) continue;
                    if (!characters.isEmpty() && !characters.contains(p.character)) continue;
                    if (!colours.isEmpty() && !colours.contains(p.color)) continue;
                    list.add(p);
                }
                return result(obj("PROPARAS", obj("key_prop", params(m)), "PRODUCTLIST", merchants(s, r, list)));
            }
        });
        mall.route("interface/Android/peijianDetail.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Product p = s.product(r.get("PRODUCTID"));
                if (p == null) return result(obj("PEIJIAN", obj(), "IMGS", arr(), "FARE", ""));
                Shop shop = s.shop(p.companyId);
                int permission = s.pricePermission(r.get("buyerId"), p);
                JsonArray images = arr();
                for (int i = 1; i <= 3; i++) images.add(obj("picUrl", r.img(s.imageName(p) + "_" + i)));
                return result(obj("PEIJIAN", obj("productid", p.id, "rroName", s.productName(p),
                        "soldPoint", p.soldPoint == null ? "" : p.soldPoint, "mallPrice", price(p.price, permission),
                        "pricePermission", permission, "color", p.color, "proInfo", p.info == null ? "" : p.info,
                        "name", shop.name, "stock", p.stock, "companyId", shop.id),
                        "IMGS", images, "FARE", r.url("fare.html?companyId=" + shop.id)));
            }
        });
        mall.route("interface/Android/queryProductInfo.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return productInfo(s, r);
            }
        });
        mall.route("interface/Android/queryDailyPhoneInfo.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                // No date: the latest phone of the day.
                String date = r.get("date");
                Store.DailyPhone found = null;
                for (Store.DailyPhone d : s.dailyPhones) {
                    if (date.isEmpty() ? found == null || d.date.compareTo(found.date) > 0 : d.date.equals(date)) found = d;
                }
                if (found == null) return refuse("当天没有每日一机");
                Product p = s.product(found.productId);
                return ok(obj("type", String.valueOf(p.type), "rroName", s.productName(p), "mallPrice", p.price,
                        "picUrl", r.img(s.imageName(p)), "proUrl", productUrl(r, p.id), "date", found.date));
            }
        });

        mall.route("act/act.html", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                StringBuilder b = new StringBuilder("<p>活动商品限时批发价，点击查看详情。</p><ul>");
                for (Product p : s.products) if (p.hot) b.append(productLine(s, p));
                return MallServer.html("热卖活动", b.append("</ul>").toString());
            }
        });
        mall.route("act/sale.html", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                // Sale messages open this page in WebActivity, which runs androidInterface calls only.
                StringBuilder b = new StringBuilder("<p>活动商品限时批发价，点击查看详情。</p><ul>");
                for (Product p : s.products) if (p.hot) b.append(saleLine(s, p));
                return MallServer.html("热卖活动", b.append("</ul>").toString());
            }
        });
        mall.route("product.html", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Product p = s.product(r.get("productId"));
                if (p == null) return MallServer.html("商品详情", "<p>没有该商品。</p>");
                return MallServer.html(s.productName(p), "<p>" + s.productName(p) + "</p><p>批发价：￥" + Store.money(p.price) + "</p>");
            }
        });
        mall.route("special/list.html", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                StringBuilder b = new StringBuilder("<ul>");
                for (Product p : s.products) if (p.tag != null && !p.tag.isEmpty()) b.append(productLine(s, p));
                return MallServer.html("特供商品", b.append("</ul>").toString());
            }
        });
        mall.route("fare.html", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                Shop shop = s.shop(r.get("companyId"));
                if (shop == null) return MallServer.html("运费说明", "<p>没有该店铺。</p>");
                String rule = shop.fare == 0 ? "本店全场包邮。"
                        : "每单运费" + Store.money(shop.fare) + "元，单店商品满" + Store.money(shop.freeOver) + "元包邮。";
                return MallServer.html("运费说明", "<p>" + shop.name + "</p><p>" + rule + "</p><p>发货范围："
                        + deliverNames(s, shop) + "</p>");
            }
        });
    }

    private static int count(Store s, String word) {
        Integer n = s.searchCounts.get(word);
        return n == null ? 0 : n;
    }

    static String productUrl(Request r, String productId) {
        return r.url("product.html?productId=" + productId);
    }

    /** A mall price the buyer may see, else "0" (the app shows its notice instead). */
    static String price(double price, int permission) {
        return permission == 0 ? Store.money(price) : "0";
    }

    private static JsonArray hotList(Store s, Request r, int type) {
        JsonArray out = arr();
        for (Product p : s.products) {
            if (p.type != type || !p.hot) continue;
            Shop shop = s.shop(p.companyId);
            JsonObject o = obj("picUrl", r.img(s.imageName(p)), "productUrl", productUrl(r, p.id), "name", s.productName(p),
                    type == 1 ? "price" : "currentPrice", Store.money(p.price), "companyName", shop.name);
            // The home tab's 包邮 badge shows for 全国包邮 only; a shop that charges sends its own rule.
            o.addProperty("freeShipping", shop.fare == 0 ? "全国包邮" : s.fareText(shop));
            out.add(o);
        }
        return out;
    }

    static boolean matches(Store s, Product p, String keyword) {
        if (keyword.isEmpty()) return true;
        String k = keyword.toLowerCase();
        return (s.productName(p) + " " + s.brandName(p) + " " + s.modelName(p)).toLowerCase().contains(k);
    }

    /** Models that have products, of one brand (or all), whose name holds the keyword. */
    private static List<Model> models(Store s, String brandId, String keyword) {
        List<Model> out = new ArrayList<>();
        String k = keyword.toLowerCase();
        for (Model m : s.models) {
            if (!brandId.isEmpty() && !brandId.equals(m.brandId)) continue;
            if (!(s.brand(m.brandId).name + " " + m.name).toLowerCase().contains(k)) continue;
            if (!modelProducts(s, m.id).isEmpty()) out.add(m);
        }
        return out;
    }

    private static List<Product> modelProducts(Store s, String modelId) {
        List<Product> out = new ArrayList<>();
        for (Product p : s.products) if (p.type == 1 && modelId.equals(p.modelId)) out.add(p);
        return out;
    }

    /** Parts of one category (or all) matching the keyword. */
    private static List<Product> parts(Store s, String categoryId, String keyword) {
        List<Product> out = new ArrayList<>();
        for (Product p : s.products) {
            if (p.type != 3) continue;
            if (!categoryId.isEmpty() && !categoryId.equals(p.categoryId)) continue;
            if (matches(s, p, keyword)) out.add(p);
        }
        return out;
    }

    private static JsonObject partRow(Store s, Request r, Product p) {
        int permission = s.pricePermission(r.get("buyerId"), p);
        return obj("rroName", s.productName(p), "marketPrice", price(p.marketPrice, permission), "pricePermission", permission,
                "name", s.shop(p.companyId).name, "picUrl", r.img(s.imageName(p)), "productid", p.id, "color", p.color);
    }

    /** The list screens' keyword search: models under SJ and parts under PJ, BRANDID filtering each. */
    private static Reply searchModelsAndParts(Store s, Request r, String keyword) {
        String filter = r.get("BRANDID");
        JsonArray sj = arr();
        for (Model m : models(s, filter, keyword)) {
            sj.add(obj("modelName", m.name, "modelImageUrl", r.img("model_" + m.id), "modelId", m.id, "modelBrandId", m.brandId,
                    "modelCode", m.code, "categoryId", m.categoryId, "brandName", s.brand(m.brandId).name));
        }
        JsonArray pj = arr();
        for (Product p : parts(s, filter, keyword)) pj.add(partRow(s, r, p));
        return result(obj("SJ", sj, "PJ", pj));
    }

    /** The search results screen: products of one type, best sellers first, paged. */
    private static Reply searchProducts(Store s, Request r, String keyword) {
        int type = r.getInt("type", 1);
        List<Product> found = new ArrayList<>();
        for (Product p : s.products) if (p.type == type && matches(s, p, keyword)) found.add(p);
        Collections.sort(found, new Comparator<Product>() {
            @Override
            public int compare(Product a, Product b) {
                return b.sales - a.sales;
            }
        });
        JsonArray list = arr();
        for (Product p : page(found, r)) list.add(productEntry(s, r, p));
        return ok(obj("count", String.valueOf(found.size()), "resultList", list));
    }

    /** One product of a result list: {"key_product":{..},"key_images":[{"picUrl":..}]}. */
    static JsonObject productEntry(Store s, Request r, Product p) {
        int permission = s.pricePermission(r.get("buyerId"), p);
        String image = r.img(s.imageName(p));
        JsonObject product = obj("productId", p.id, "rroName", s.productName(p), "pricePermission", String.valueOf(permission),
                "mallPrice", price(p.price, permission), "companyName", s.shop(p.companyId).name, "companyId", p.companyId,
                "upTime", p.upTime, "characterColorImageUrl", image, "categoryTag", p.tag == null ? "" : p.tag,
                "color", p.color, "sales", String.valueOf(p.sales));
        JsonArray images = arr();
        images.add(obj("picUrl", image));
        return obj("key_product", product, "key_images", images);
    }

    private static JsonArray params(Model m) {
        JsonArray out = arr();
        for (int i = 0; i < m.params.size(); i++) {
            Store.Param p = m.params.get(i);
            out.add(obj("id", m.id + "_" + (i + 1), "code", m.code + "_" + (i + 1), "name", p.name, "value", p.value));
        }
        return out;
    }

    private static JsonArray merchants(Store s, Request r, List<Product> list) {
        JsonArray out = arr();
        for (Product p : list) {
            Model m = s.model(p.modelId);
            Shop shop = s.shop(p.companyId);
            out.add(obj("key_fare", s.fareText(shop), "key_product", obj("isActivity", "0", "activityId", "",
                    "rroName", s.productName(p), "rroBrandName", s.brand(m.brandId).name, "rroMarqueName", m.name,
                    "characterName", s.character(p.character).name, "color", p.color, "netName", s.net(p.net).name,
                    "modelImageUrl", r.img(s.imageName(p)), "mallPrice", Store.money(p.price), "companyName", shop.name,
                    "upTime", p.upTime, "spare4", p.stock, "companyId", shop.id, "productId", p.id)));
        }
        return out;
    }

    private static Reply productInfo(Store s, Request r) {
        Product p = s.product(r.get("productId"));
        if (p == null) return refuse("商品不存在");
        Shop shop = s.shop(p.companyId);
        int permission = s.pricePermission(r.get("buyerId"), p);
        Model m = p.type == 1 ? s.model(p.modelId) : null;
        JsonObject product = obj("productId", p.id, "type", String.valueOf(p.type), "code", code(p),
                "rroName", s.productName(p), "rroBrand", m == null ? p.categoryId : m.brandId, "rroBrandName", s.brandName(p),
                "rroMarque", m == null ? p.id : m.id, "rroMarqueName", s.modelName(p), "mallPrice", price(p.price, permission),
                "marketPrice", Store.money(p.marketPrice), "pricePermission", String.valueOf(permission),
                "spare4", String.valueOf(p.stock), "categoryTag", p.tag == null ? "" : p.tag, "status", "1",
                "companyId", shop.id, "companyName", shop.name, "companyType", "3", "isOutPro", "0", "isControlPro", "0",
                "color", p.color, "colorId", s.colourId(p.color), "netId", p.net == null ? "" : p.net,
                "characterId", p.character == null ? "" : p.character, "categoryId", m == null ? p.categoryId : m.categoryId,
                "characterColorImageUrl", r.img(s.imageName(p)), "upTime", p.upTime, "createTime", p.upTime);
        // The variants: the same model sold by the same shop.
        JsonArray variants = arr();
        for (Product v : s.products) {
            if (v == p || (m != null && m.id.equals(v.modelId) && v.companyId.equals(p.companyId))) {
                variants.add(obj("productId", v.id, "code", code(v), "net", v.net == null ? "" : s.net(v.net).name,
                        "netCode", v.net == null ? "" : v.net, "character", v.character == null ? "" : s.character(v.character).name,
                        "charaCode", v.character == null ? "" : v.character, "color", v.color));
            }
        }
        JsonArray services = arr();
        services.add(obj("type", "3", "id", "SV1", "name", "七天无理由退货", "remark", "签收后七天内可无理由退货", "state", "1", "imageUrl", ""));
        services.add(obj("type", "3", "id", "SV2", "name", "全国联保", "remark", "凭发票享受全国联保服务", "state", "1", "imageUrl", ""));
        if (shop.fare == 0) services.add(obj("type", "2", "id", "SV3", "name", "包邮", "remark", "本店全场包邮", "state", "1", "imageUrl", ""));
        return ok(obj("product", product, "proParasMap", obj("key_prop", m == null ? arr() : params(m)),
                "listService0", services, "proImg", r.img(s.imageName(p)), "resultList", variants));
    }

    /** A product code: 14 digits of its shelf time, then its id (the app shows what follows the 14). */
    private static String code(Product p) {
        return p.upTime.replaceAll("[^0-9]", "") + p.id;
    }

    private static String productLine(Store s, Product p) {
        String cmd = p.type == 1 ? "0" : "1";
        String js = p.type == 1 ? "toPhoneDetail" : "toPartDetail";
        return "<li><a href=\"" + CMD + "product?cmd=" + cmd + "&id=" + p.id + "\">" + s.productName(p) + "</a> ￥"
                + Store.money(p.price) + " <button onclick=\"androidInterface." + js + "('" + p.id + "')\">查看</button>"
                + " <a href=\"" + CMD + "company?cmd=0&id=" + p.companyId + "\">" + s.shop(p.companyId).name + "</a></li>";
    }

    private static String saleLine(Store s, Product p) {
        String js = p.type == 1 ? "toPhoneDetail" : "toPartDetail";
        return "<li><a href=\"javascript:androidInterface." + js + "('" + p.id + "')\">" + s.productName(p) + "</a> ￥"
                + Store.money(p.price) + " <a href=\"javascript:androidInterface.toShop('" + p.companyId + "')\">"
                + s.shop(p.companyId).name + "</a></li>";
    }

    private static String deliverNames(Store s, Shop shop) {
        Map<String, String> names = new LinkedHashMap<>();
        for (String code : shop.deliverCities) {
            Store.Area[] path = s.cityPath(code);
            names.put(code, path == null ? code : path[1].name);
        }
        return String.join("、", names.values());
    }
}
