/*
 * Drives the shop list and seller goods screens through Robolectric against a local mall server,
 * and checks what they show against the server's own store data. Each test opens a screen, acts on
 * its views with performClick or performItemClick, and then polls with waitUntil until an adapter
 * shows the expected count or ids, because the screens load their lists asynchronously. Expected
 * values come from shopsWhere, goods and sorted, which read server.store() while holding a lock on
 * it. Shown values come from grid, footer and shownIds, which find the list and its load-more
 * footer inside a fragment's view. Tab fragments are found by class through first, or by their
 * scope argument through scopeTab.
 */
package com.elvelin.yhj;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvelin.yhj.activity.AllRecommendedShopsActivityNew;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.SellerGoodsActivity;
import com.elvelin.yhj.entity.BrandFiltrateEntity;
import com.elvelin.yhj.entity.CategoryEntity;
import com.elvelin.yhj.entity.RecommendShopEntity;
import com.elvelin.yhj.fragment.AllRecommendedShopsFragment;
import com.elvelin.yhj.fragment.HasBoughtShopsFragment;
import com.elvelin.yhj.fragment.HistoryShopsFragment;
import com.elvelin.yhj.fragment.SearchResultShopsFragment;
import com.elvelin.yhj.fragment.SellerGoodsPartsFragment;
import com.elvelin.yhj.fragment.SellerGoodsPhoneFragment;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.model.UserCompanyHistory;
import com.elvelin.yhj.model.UserCompanyHistoryDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mallserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopsJobTest extends JobTest {

    @Test
    public void tabsPageTwentyAtATime() throws Exception {
        AllRecommendedShopsActivityNew shops = openShopsFromHome("440300"); // the city switched to Shenzhen
        assertEquals(Arrays.asList("全国店铺", "省级店铺", "区域店铺", "搜索结果"), tabTitles(shops));
        Fragment national = scopeTab(shops, "0");
        // waitForCount only checks for at least 20 items, so the store must hold at least 20
        // shops. The exact assertion at the end is what proves that paging stopped at the full
        // count.
        waitForCount(national, 20);
        footer(national).performClick();
        // Passing null for both arguments matches every shop, so all is the store's total. The
        // second footer tap must then only change the footer text, which leaves the count at all.
        int all = shopsWhere(null, null).size();
        waitForCount(national, all);
        footer(national).performClick();
        waitUntil(footerSays(national, "没有更多了"));
        assertEquals(all, grid(national).getAdapter().getCount());
        // province (scope 2) and district (scope 1) tabs
        Fragment province = scopeTab(shops, "2");
        waitForCount(province, shopsWhere("440000", null).size());
        // The province tab is compared as a set, so its order is not checked. The district tab
        // below is compared as a list in store order.
        assertEquals(new HashSet<>(shopsWhere("440000", null)), new HashSet<>(shownIds(province)));
        Fragment district = scopeTab(shops, "1");
        waitForCount(district, shopsWhere(null, "440300").size());
        assertEquals(shopsWhere(null, "440300"), shownIds(district));
    }

    @Test
    public void searchFindsByNameAndBlankSendsNothing() throws Exception {
        final AllRecommendedShopsActivityNew shops = openShopsFromHome(null);
        ((TextView) shops.findViewById(R.id.searchContent)).setText(" 华强北 ");
        shops.findViewById(R.id.search).performClick();
        final Fragment search = first(shops, SearchResultShopsFragment.class);
        waitForCount(search, 1);
        // Searching moves the pager to index 3, which is the position of the fourth title that
        // tabsPageTwentyAtATime checks.
        assertEquals(3, ((ViewPager) shops.findViewById(R.id.vp)).getCurrentItem());
        assertEquals(Collections.singletonList("S004"), shownIds(search));
        ((TextView) shops.findViewById(R.id.searchContent)).setText("  ");
        shops.findViewById(R.id.search).performClick();
        // This is checked right after the click and before settle, so a dialog opened by the click
        // would still be showing here.
        assertFalse("no request, so no loading HUD", ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertEquals(0, grid(search).getAdapter().getCount());
        assertEquals("没有更多了", footer(search).getText().toString());
    }

    @Test
    public void boughtFromShopsWhenLoggedIn() throws Exception {
        login("13800000000", "123456");
        AllRecommendedShopsActivityNew shops = openShopsFromHome(null);
        assertEquals(Arrays.asList("全国店铺", "省级店铺", "区域店铺", "搜索结果", "已购买", "浏览过"), tabTitles(shops));
        Fragment bought = first(shops, HasBoughtShopsFragment.class);
        HashSet<String> expected = new HashSet<>();
        // The expected shops are the sellers of every product in buyer B1001's orders, read under
        // the store lock. The set collapses a shop that appears in several orders, so the count
        // and the contents are checked without regard to order.
        synchronized (server.store()) {
            for (Store.Order o : server.store().ordersOf("B1001")) {
                for (Store.OrderItem i : o.items) expected.add(server.store().product(i.productId).companyId);
            }
        }
        waitForCount(bought, expected.size());
        assertEquals(expected, new HashSet<>(shownIds(bought)));
    }

    @Test
    public void visitedShopShowsUpInHistoryNewestFirst() throws Exception {
        login("13800000000", "123456");
        AllRecommendedShopsActivityNew shops = openShopsFromHome(null);
        Fragment national = scopeTab(shops, "0");
        waitForCount(national, 20);
        String first = shownIds(national).get(0);
        String second = shownIds(national).get(1);
        visit(shops, national, 0);
        visit(shops, national, 1);
        visit(shops, national, 0); // a second visit moves the shop to the front
        // A fresh shops screen is started so that its history tab loads after all the visits are
        // recorded.
        Fragment history = first(openShops(), HistoryShopsFragment.class);
        waitForCount(history, 2);
        assertEquals(Arrays.asList(first, second), shownIds(history));
    }

    @Test
    public void sellerGoodsPhonesPartsPagingAndGridListToggle() throws Exception {
        final SellerGoodsActivity seller = openSeller("S001");
        final SellerGoodsPhoneFragment phones = first(seller, SellerGoodsPhoneFragment.class);
        // The parts title carries the parts count, so matching it means the counts have loaded.
        // The phone tab then shows a first page of 10.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(seller, R.id.seller_goods_parts).equals("配件（" + goods("S001", 3).size() + "）");
            }
        });
        waitForCount(phones, 10);
        assertEquals("北京通达数码旗舰店", text(seller, R.id.companyName));
        assertEquals("手机（" + goods("S001", 1).size() + "）", text(seller, R.id.seller_goods_phone));
        footer(phones).performClick();
        waitForCount(phones, goods("S001", 1).size());
        ((RadioButton) phones.getView().findViewById(R.id.modeList)).performClick();
        assertTrue(grid(phones) instanceof ListView);
        assertEquals(goods("S001", 1).size(), grid(phones).getAdapter().getCount());
        seller.findViewById(R.id.seller_goods_parts).performClick();
        assertEquals(1, ((ViewPager) seller.findViewById(R.id.seller_goods_viewPager)).getCurrentItem());
        Fragment parts = first(seller, SellerGoodsPartsFragment.class);
        waitForCount(parts, goods("S001", 3).size());
        // Tapping the first part must start the product page, passing that part's id as the
        // productId extra.
        grid(parts).performItemClick(null, 0, 0);
        assertEquals(shownIds(parts).get(0), shadowOf(seller).getNextStartedActivity().getStringExtra("productId"));
        // the keyword searches both tabs
        ((TextView) seller.findViewById(R.id.searchContent)).setText("AirPods");
        seller.findViewById(R.id.search).performClick();
        waitForIds(parts, Collections.singletonList("P026"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(seller, R.id.seller_goods_phone).equals("手机（0）");
            }
        });
        assertEquals(0, grid(phones).getAdapter().getCount());
    }

    @Test
    public void sellerGoodsSortBySalesAndPrice() throws Exception {
        SellerGoodsActivity seller = openSeller("S001");
        Fragment phones = first(seller, SellerGoodsPhoneFragment.class);
        waitForIds(phones, sorted(goods("S001", 1), false, false));
        phones.getView().findViewById(R.id.cb_sale).performClick();
        waitForIds(phones, sorted(goods("S001", 1), false, true));
        phones.getView().findViewById(R.id.cb_price).performClick();
        waitForIds(phones, sorted(goods("S001", 1), true, true));
        phones.getView().findViewById(R.id.cb_price).performClick();
        waitForIds(phones, sorted(goods("S001", 1), true, false));
    }

    @Test
    public void sellerGoodsBrandFilter() throws Exception {
        SellerGoodsActivity seller = openSeller("S001");
        Fragment phones = first(seller, SellerGoodsPhoneFragment.class);
        waitForCount(phones, 10);
        ListView brands = openFilter(phones);
        // Item 0 of the brand popup must be the entry named 全部. Item 2 is the one picked below.
        assertEquals("全部", ((BrandFiltrateEntity) brands.getAdapter().getItem(0)).name);
        String code = ((BrandFiltrateEntity) brands.getAdapter().getItem(2)).code;
        List<Store.Product> ofBrand = new ArrayList<>();
        // The expected phones are those of S001 whose model's brand has the picked code, looked up
        // through model and brand under the store lock.
        synchronized (server.store()) {
            for (Store.Product p : goods("S001", 1)) {
                if (server.store().brand(server.store().model(p.modelId).brandId).code.equals(code)) ofBrand.add(p);
            }
        }
        brands.performItemClick(null, 2, 2);
        closeFilter();
        waitForIds(phones, sorted(ofBrand, false, false));
        // The phone tab's title count must follow the filter as well as the list.
        assertEquals("手机（" + ofBrand.size() + "）", text(seller, R.id.seller_goods_phone));
        brands = openFilter(phones); // "全部" again clears the filter
        brands.performItemClick(null, 0, 0);
        closeFilter();
        waitForIds(phones, sorted(goods("S001", 1), false, false));
    }

    @Test
    public void sellerGoodsCategoryFilter() throws Exception {
        SellerGoodsActivity seller = openSeller("S003");
        seller.findViewById(R.id.seller_goods_parts).performClick();
        Fragment parts = first(seller, SellerGoodsPartsFragment.class);
        waitForIds(parts, sorted(goods("S003", 3), false, false));
        ListView categories = openFilter(parts);
        String id = ((CategoryEntity) categories.getAdapter().getItem(1)).id;
        String id2 = ((CategoryEntity) categories.getAdapter().getItem(3)).id;
        categories.performItemClick(null, 1, 1);
        categories.performItemClick(null, 3, 3);
        closeFilter();
        List<Store.Product> inThem = new ArrayList<>();
        for (Store.Product p : goods("S003", 3)) if (p.categoryId.equals(id) || p.categoryId.equals(id2)) inThem.add(p);
        waitForIds(parts, sorted(inThem, false, false));
        assertEquals("配件（" + inThem.size() + "）", text(seller, R.id.seller_goods_parts));
    }

    @Test
    public void historyPagesTwentyNewestFirst() throws Exception {
        login("13800000000", "123456");
        long now = System.currentTimeMillis();
        List<String> newestFirst = new ArrayList<>();
        for (int i = 1; i <= 21; i++) {
            // %03d pads the number to three digits, so i = 7 gives S007.
            String id = String.format("S%03d", i);
            // Each row is dated now plus i seconds, so a higher i is newer. Prepending every id to
            // newestFirst leaves it ordered S021 down to S001.
            YHJApplication.userCompanyHistoryDao.insert(new UserCompanyHistory(null, "B1001", id, new Date(now + i * 1000L)));
            newestFirst.add(0, id);
        }
        YHJApplication.userCompanyHistoryDao.insert(new UserCompanyHistory(null, "B1002", "S022", new Date(now + 99000L)));
        Fragment history = first(openShops(), HistoryShopsFragment.class);
        waitForCount(history, 20);
        assertEquals(newestFirst.subList(0, 20), shownIds(history));
        footer(history).performClick();
        waitForCount(history, 21);
        assertEquals(newestFirst, shownIds(history));
        footer(history).performClick();
        waitUntil(footerSays(history, "没有更多了"));
    }

    // ---- helpers ----

    /** The home tab's "more" of recommended shops; city, when given, is the one the city switch chose. */
    private AllRecommendedShopsActivityNew openShopsFromHome(String city) throws Exception {
        final MainActivity main = start(MainActivity.class);
        // The wait ends only when the shops link exists and CITY_ID is non-empty. The given city
        // is written after that and before the click, so the shops screen started by the click
        // sees it.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.moreShops) != null && !"".equals(Constants.CITY_ID);
            }
        });
        if (city != null) {
            Constants.CITY_ID = city;
        }
        main.findViewById(R.id.moreShops).performClick();
        // The intent from the click is checked to target the shops screen and is then used to
        // start it, so that screen receives whatever extras the home screen added.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AllRecommendedShopsActivityNew.class.getName(), next.getComponent().getClassName());
        return start(AllRecommendedShopsActivityNew.class, next);
    }

    /**
     * Starts the shops screen directly, without going through home, so its tabs load afresh.
     */
    private AllRecommendedShopsActivityNew openShops() {
        return start(AllRecommendedShopsActivityNew.class);
    }

    /** Taps a shop of the grid and opens the seller's goods that it starts, then leaves it. */
    private void visit(FragmentActivity from, Fragment tab, int position) throws Exception {
        // The id is read before the tap, and since is taken before it too. Only a history row for
        // this shop dated at or after since ends the wait, so a revisit passes only once its row
        // carries the new time.
        final String id = shownIds(tab).get(position);
        final long since = System.currentTimeMillis();
        grid(tab).performItemClick(null, position, position);
        SellerGoodsActivity seller = start(SellerGoodsActivity.class, shadowOf(from).getNextStartedActivity());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (UserCompanyHistory h : history("B1001")) {
                    if (h.getCompanyId().equals(id) && h.getDate().getTime() >= since) return true;
                }
                return false;
            }
        });
        seller.finish();
        Thread.sleep(5); // the next visit gets a later time
    }

    private SellerGoodsActivity openSeller(String companyId) {
        return start(SellerGoodsActivity.class, new Intent().putExtra("CompanyId", companyId));
    }

    private static List<UserCompanyHistory> history(String buyerId) {
        // Reads one buyer's history rows straight from the DAO that visits write to.
        return YHJApplication.userCompanyHistoryDao.queryBuilder()
                .where(UserCompanyHistoryDao.Properties.BuyerId.eq(buyerId)).list();
    }

    private static <T extends Fragment> T first(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the given class. When there is none, it throws an
        // AssertionError rather than returning null, so a missing tab fails here instead of as a
        // null pointer later.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Fragment scopeTab(FragmentActivity activity, String scope) {
        // The scope tabs share one fragment class, so they are told apart by the scope string in
        // their arguments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AllRecommendedShopsFragment && scope.equals(f.getArguments().getString("scope"))) return f;
        }
        throw new AssertionError("no tab of scope " + scope);
    }

    private static List<String> tabTitles(AllRecommendedShopsActivityNew shops) {
        // The first child of the tabs view is the strip, whose children are read in order as one
        // TextView per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) shops.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        return titles;
    }

    /** The shop or goods list of a tab: the grid, or the list in list mode. */
    private static AbsListView grid(Fragment f) {
        View v = f.getView();
        // The ids are tried in order: the shops grid, the goods grid, then the goods list used in
        // list mode. The first one present is returned.
        for (int id : new int[]{R.id.gridView, R.id.seller_goods_gridview, R.id.seller_goods_listview}) {
            if (v.findViewById(id) != null) return (AbsListView) v.findViewById(id);
        }
        throw new AssertionError("no list");
    }

    /** The load-more footer under the list. */
    private static TextView footer(Fragment f) {
        ViewGroup pull = (ViewGroup) f.getView().findViewById(R.id.pullRefreshView);
        // The footer is taken to be the last child of the pull-refresh view, so its text reflects
        // the loading state of the list.
        return (TextView) pull.getChildAt(pull.getChildCount() - 1);
    }

    private static Callable<Boolean> footerSays(final Fragment f, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(footer(f).getText().toString());
            }
        };
    }

    private static List<String> shownIds(Fragment f) {
        List<String> ids = new ArrayList<>();
        AbsListView grid = grid(f);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Shop items are RecommendShopEntity and give their companyId. Any other item is cast
            // to a map and gives its productId, so both shop lists and goods lists read as ids.
            ids.add(item instanceof RecommendShopEntity ? ((RecommendShopEntity) item).companyId
                    : ((Map<?, ?>) item).get("productId").toString());
        }
        return ids;
    }

    private static void waitForCount(final Fragment f, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The null checks let polling start before the fragment's view or adapter exists.
                // The count is a minimum, not an exact value.
                return f.getView() != null && grid(f).getAdapter() != null && grid(f).getAdapter().getCount() >= count;
            }
        });
    }

    private static void waitForIds(final Fragment f, final List<String> ids) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The ids must match exactly and in order, so this also waits until any earlier
                // list has been replaced.
                return ids.equals(shownIds(f));
            }
        });
    }

    /** Taps the brand (or category) box and waits for its popup list. */
    private static ListView openFilter(Fragment f) throws Exception {
        // The popup that was latest before the tap is held in a one-element array so the anonymous
        // Callable can read it. Only a different popup that is showing ends the wait.
        final PopupWindow[] before = {shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()};
        f.getView().findViewById(R.id.cb_brand).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return pw != null && pw != before[0] && pw.isShowing();
            }
        });
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
    }

    private static void closeFilter() {
        // Confirms the picks by tapping the popup's sure button. Callers then wait for the list to
        // change.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
    }

    private static List<String> shopsWhere(String province, String city) {
        List<String> ids = new ArrayList<>();
        synchronized (server.store()) {
            for (Store.Shop s : server.store().shops) {
                // A null province or city matches any value. The ids keep store order, which the
                // district tab assertion relies on.
                if ((province == null || s.provinceCode.equals(province)) && (city == null || s.cityCode.equals(city))) ids.add(s.id);
            }
        }
        return ids;
    }

    private static List<Store.Product> goods(String companyId, int type) {
        List<Store.Product> list = new ArrayList<>();
        synchronized (server.store()) {
            // Returns one seller's products of one type. The tests pair type 1 with the phone tab
            // and type 3 with the parts tab.
            for (Store.Product p : server.store().products) if (p.companyId.equals(companyId) && p.type == type) list.add(p);
        }
        return list;
    }

    /** The first page's ids of goods sorted by price or sales, up or down. */
    private static List<String> sorted(List<Store.Product> goods, final boolean byPrice, final boolean up) {
        // Sorts a copy, so the store's list is left untouched.
        List<Store.Product> list = new ArrayList<>(goods);
        Collections.sort(list, new Comparator<Store.Product>() {
            public int compare(Store.Product a, Store.Product b) {
                // Sales are compared by subtraction and price by Double.compare. When up is false
                // the result is negated, which gives descending order.
                int c = byPrice ? Double.compare(a.price, b.price) : a.sales - b.sales;
                return up ? c : -c;
            }
        });
        List<String> ids = new ArrayList<>();
        // At most 10 ids are kept, the size of the first goods page: 14 products give their first
        // 10, and 4 products give all 4.
        for (Store.Product p : list.subList(0, Math.min(10, list.size()))) ids.add(p.id);
        return ids;
    }
}
