// Stand-in for the mall's server: the shop endpoints (recommended shops on the home tab, all shops
// by national, province or city scope, the shops a buyer bought from, shops by id for the visit
// history, shop search, and a seller's goods with its brands and parts categories). Part of
// stubs/mallserver.
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mallserver.MallServer.Reply;
import mallserver.MallServer.Request;
import mallserver.Store.Order;
import mallserver.Store.Product;
import mallserver.Store.Shop;

import static mallserver.MallServer.arr;
import static mallserver.MallServer.obj;
import static mallserver.MallServer.ok;
import static mallserver.MallServer.page;
import static mallserver.MallServer.refuse;

class ShopApi {

    static final String SCOPE_NATIONAL = "0";
    static final String SCOPE_CITY = "1";
    static final String SCOPE_PROVINCE = "2";

    static void register(final MallServer mall) {
        final Store s = mall.store();

        mall.route("interface/Android/recommendedShops.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                List<Shop> list = new ArrayList<>();
                for (Shop shop : nearFirst(s, r.get("cityId"))) if (shop.recommended) list.add(shop);
                return ok(shops(r, list.subList(0, Math.min(5, list.size()))));
            }
        });
        mall.route("interface/Android/allRecommendedShops.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                List<Shop> list = new ArrayList<>();
                if (r.has("companiesIds")) {
                    // The visit history: the shops in the order asked.
                    for (String id : MallServer.list(r.get("companiesIds"))) {
                        Shop shop = s.shop(id);
                        if (shop != null && !list.contains(shop)) list.add(shop);
                    }
                    return ok(shops(r, list));
                }
                if (r.has("buyerId")) {
                    // The shops this buyer bought from, the latest order first.
                    for (Order o : s.ordersOf(r.get("buyerId"))) {
                        if ("6".equals(o.state)) continue;
                        for (Store.OrderItem i : o.items) {
                            Shop shop = s.shop(s.product(i.productId).companyId);
                            if (!list.contains(shop)) list.add(shop);
                        }
                    }
                    return ok(shops(r, page(list, r)));
                }
                String scope = r.get("scope");
                String cityId = r.get("cityId");
                Store.Area[] city = s.cityPath(cityId);
                for (Shop shop : nearFirst(s, cityId)) {
                    if (SCOPE_CITY.equals(scope) && !shop.cityCode.equals(cityId)) continue;
                    if (SCOPE_PROVINCE.equals(scope) && (city == null || !shop.provinceCode.equals(city[0].code))) continue;
                    list.add(shop);
                }
                return ok(shops(r, page(list, r)));
            }
        });
        mall.route("interface/Android/searchCompany.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                String keyword = r.get("keyWord").toLowerCase();
                if (keyword.isEmpty()) return refuse("请输入店铺名称");
                List<Shop> list = new ArrayList<>();
                for (Shop shop : nearFirst(s, r.get("cityId"))) {
                    if (shop.name.toLowerCase().contains(keyword)) list.add(shop);
                }
                return ok(shops(r, page(list, r)));
            }
        });
        mall.route("interface/Android/getCompanyProducts.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                return companyProducts(s, r);
            }
        });
        mall.route("interface/Android/getCompanyBrands.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                JsonArray out = arr();
                List<String> seen = new ArrayList<>();
                for (Product p : s.products) {
                    if (p.type != 1 || !p.companyId.equals(r.get("companyId"))) continue;
                    Store.Brand b = s.brand(s.model(p.modelId).brandId);
                    if (seen.contains(b.id)) continue;
                    seen.add(b.id);
                    out.add(obj("id", b.id, "code", b.code, "name", b.name));
                }
                return ok(out);
            }
        });
        mall.route("interface/Android/getCompanyPartsCategories.do", new MallServer.Handler() {
            @Override
            public Reply handle(Request r) {
                JsonArray out = arr();
                List<String> seen = new ArrayList<>();
                for (Product p : s.products) {
                    if (p.type != 3 || !p.companyId.equals(r.get("companyId")) || seen.contains(p.categoryId)) continue;
                    seen.add(p.categoryId);
                    out.add(obj("id", p.categoryId, "name", s.category(p.categoryId).name));
                }
                return ok(out);
            }
        });
    }

    /** All shops: the city's first, then its province's, then the rest, each by their sort. */
    private static List<Shop> nearFirst(Store s, final String cityId) {
        Store.Area[] city = s.cityPath(cityId);
        final String province = city == null ? "" : city[0].code;
        List<Shop> list = new ArrayList<>(s.shops);
        Collections.sort(list, new Comparator<Shop>() {
            @Override
            public int compare(Shop a, Shop b) {
                int d = rank(a) - rank(b);
                return d != 0 ? d : a.sort - b.sort;
            }

            private int rank(Shop shop) {
                return shop.cityCode.equals(cityId) ? 0 : shop.provinceCode.equals(province) ? 1 : 2;
            }
        });
        return list;
    }

    private static JsonArray shops(Request r, List<Shop> list) {
        JsonArray out = arr();
        for (Shop shop : list) out.add(shop(r, shop));
        return out;
    }

    static JsonObject shop(Request r, Shop shop) {
        return obj("companyId", shop.id, "companyName", shop.name, "picUrl", r.img("shop_" + shop.id), "intro", shop.intro,
                "sort", String.valueOf(shop.sort), "compScope", shop.recommended ? SCOPE_NATIONAL : SCOPE_CITY);
    }

    private static Reply companyProducts(Store s, Request r) {
        Shop shop = s.shop(r.get("companyId"));
        if (shop == null) return refuse("店铺不存在");
        int type = r.getInt("type", 1);
        String keyword = r.get("keyword");
        List<String> brandCodes = MallServer.list(r.get("brandCode"));
        List<String> categories = MallServer.list(r.get("categoriesCodes"));
        List<Product> list = new ArrayList<>();
        for (Product p : s.products) {
            if (p.type != type || !p.companyId.equals(shop.id) || !CatalogApi.matches(s, p, keyword)) continue;
            if (type == 1 && !brandCodes.isEmpty() && !brandCodes.contains(s.brand(s.model(p.modelId).brandId).code)) continue;
            if (type == 3 && !categories.isEmpty() && !categories.contains(p.categoryId)) continue;
            list.add(p);
        }
        // orderBy 0 sales, 1 price; orderType asc or desc.
        final boolean byPrice = "1".equals(r.get("orderBy"));
        final int sign = "asc".equals(r.get("orderType")) ? 1 : -1;
        Collections.sort(list, new Comparator<Product>() {
            @Override
            public int compare(Product a, Product b) {
                return sign * (byPrice ? Double.compare(a.price, b.price) : a.sales - b.sales);
            }
        });
        JsonArray result = arr();
        for (Product p : page(list, r)) result.add(CatalogApi.productEntry(s, r, p));
        return ok(obj("companyDTO", obj("id", shop.id, "name", shop.name, "logoImgUrl", r.img("shop_" + shop.id)),
                "totalRecords", String.valueOf(list.size()), "resultList", result));
    }
}
