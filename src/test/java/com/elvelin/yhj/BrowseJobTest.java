/*
 * Exercises browsing and searching end to end: each test drives the real activities under
 * Robolectric against the stub server held by the JobTest base, taps views, and checks the intents
 * started, the texts shown and, for cart steps, the server's store. Replies arrive off the main
 * thread, so checks on loaded data go through waitUntil conditions, while idle moves the main
 * looper's clock for timed posts such as load-more waits, refreshes or the popup. A tapped screen
 * doesn't launch anything itself; the test pops the next started intent with nextStarted or
 * assertStarted and builds the following screen from it. The rule tests at the end cover the
 * variant picker, command URL parsing and the search history table.
 */
package com.elvelin.yhj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.yhj.activity.AllNewProductsActivity;
import com.elvelin.yhj.activity.CmdWebActivity;
import com.elvelin.yhj.activity.ExplainActivity;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.PartsDetailsActivity;
import com.elvelin.yhj.activity.PartsDetailsExplainActivity;
import com.elvelin.yhj.activity.PartsListActivity;
import com.elvelin.yhj.activity.PhoneDetailsActivity;
import com.elvelin.yhj.activity.PhoneTypeListActivity;
import com.elvelin.yhj.activity.ProductDetailActivity;
import com.elvelin.yhj.activity.SearchActivity;
import com.elvelin.yhj.activity.SearchResultActivity;
import com.elvelin.yhj.activity.SellerGoodsActivity;
import com.elvelin.yhj.activity.SwitchTheCityActivity;
import com.elvelin.yhj.activity.TitleWebActivity;
import com.elvelin.yhj.entity.HistorySearchInfo;
import com.elvelin.yhj.interfaces.KeyAndValue;
import com.elvelin.yhj.model.MyDao;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.CmdUrl;
import com.elvelin.yhj.utils.UrlUtil;
import com.elvelin.yhj.view.SelectValueDialog;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browse and search jobs, through the real screens against the stub server. */
public class BrowseJobTest extends JobTest {

    @Test
    public void homeTabShowsSectionsOpensDetailsAndRefreshes() throws Exception {
        // The order badges asserted below belong to a logged-in account, so the login runs before
        // the tab starts.
        login("13800000000", "123456");
        final MainActivity main = start(MainActivity.class);
        final View pager = main.findViewById(R.id.roll_view_pager);
        final ViewGroup sections = (ViewGroup) pager.getParent();
        // The tab fills in from separate replies, so the wait covers each piece: three slides, the
        // hot phone and part names, a shop name and the visible order badge.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The roll view's first child is the inner ViewPager that holds the slides.
                ViewPager vp = (ViewPager) ((ViewGroup) pager).getChildAt(0);
                return vp.getAdapter() != null && vp.getAdapter().getCount() == 3
                        && text(main, R.id.name).length() > 0 && text(main, R.id.name5).length() > 0
                        && text(main, R.id.companyName).length() > 0
                        && main.findViewById(R.id.receivingNum).getVisibility() == View.VISIBLE;
            }
        });
        // hot phones and parts come from the server's hot products; the order badge counts its orders
        assertEquals("苹果 iPhone X 全网通 64G 深空灰", text(main, R.id.name).replace("\n", " "));
        // One order counts toward the receiving badge and none toward payment, so only the
        // receiving badge shows and the payment badge stays gone.
        assertEquals("1", text(main, R.id.receivingNum));
        assertEquals(View.GONE, main.findViewById(R.id.paymentNum).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.note).getVisibility());
        // the first slide (the pager's current page) links to a phone
        ViewPager slides = (ViewPager) ((ViewGroup) pager).getChildAt(0);
        // getChildAt(0) is the first page view the pager has attached; tapping it must start the
        // product screen for P001.
        slides.getChildAt(0).performClick();
        assertStarted(main, ProductDetailActivity.class, "productId", "P001");
        // the third slide has no product: a tap opens nothing
        ((StaticPagerAdapter) slides.getAdapter()).getView(slides, 2).performClick();
        // The third slide's view comes straight from the adapter's getView rather than from the
        // pager; null here means its tap started nothing, since assertStarted already popped the
        // P001 intent.
        assertNull(shadowOf(main).getNextStartedActivity());

        // sections is the pager's parent: child 1 is the shops block and child 2 the hot products,
        // whose container and container5 cells hold a phone and a part.
        View products = sections.getChildAt(2);
        products.findViewById(R.id.container).performClick();
        assertStarted(main, ProductDetailActivity.class, "productId", "P001");
        products.findViewById(R.id.container5).performClick();
        assertStarted(main, PartsDetailsActivity.class, "productId", "P023");
        sections.getChildAt(1).findViewById(R.id.container).performClick();
        assertStarted(main, SellerGoodsActivity.class, "CompanyId", "S001");
        main.findViewById(R.id.specialSupport).performClick();
        // The special-support entry opens a titled web screen at the configured URL.
        assertStarted(main, TitleWebActivity.class, "url", NetWorkConfig.specailSupport);
        main.findViewById(R.id.banner).performClick();
        assertStarted(main, CmdWebActivity.class, "url", "http://127.0.0.1:" + server.port() + "/b2bmobile/act/act.html");

        // the activity popup comes five seconds after the tab opens
        waitUntil(new Callable<Boolean>() {
            // Each poll moves the looper clock a second, so the five-second delay passes after a
            // few polls; the close button's presence tells the activity dialog apart from any
            // other dialog.
            public Boolean call() {
                idle(1);
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.close) != null;
            }
        });
        // Tapping the popup's image opens its page in the command web screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.img).performClick();
        assertEquals(CmdWebActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // an order waits for payment now: pulling the tab down shows it
        synchronized (server.store()) {
            // The store is shared with the server's threads, so it is changed under its own lock;
            // setting O1001's state to 1 moves it from the receiving count to the payment count,
            // as the wait below checks.
            server.store().order("O1001").state = "1";
        }
        // pull drags the refresh view down past its threshold; idle then runs the refresh's timed
        // steps before the wait for the new counts.
        pull(main.findViewById(R.id.pull_to_refresh));
        idle(3);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.paymentNum).getVisibility() == View.VISIBLE
                        && main.findViewById(R.id.receivingNum).getVisibility() == View.GONE;
            }
        });
        assertEquals("1", text(main, R.id.paymentNum));
    }

    @Test
    public void cityButtonReturnsTheChosenCity() throws Exception {
        final MainActivity main = start(MainActivity.class);
        settle();
        main.findViewById(R.id.home_tv_switch_city).performClick();
        // The city screen is started for a result, so its request is kept to hand the result back
        // through receiveResult later.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        final SwitchTheCityActivity city = start(SwitchTheCityActivity.class, forResult.intent);
        final ListView lv = (ListView) city.findViewById(R.id.switch_city_lv);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The province list counts as loaded once 北京市 is its first item.
                return "北京市".equals(lv.getAdapter().getItem(0));
            }
        });
        // the side bar's fifth entry (华南地区) brings its first province to the top
        View sideBar = city.findViewById(R.id.switch_city_sidebar);
        long t = System.currentTimeMillis();
        // The touch lands at 4.5/6 of the side bar's height, the middle of the fifth of six equal
        // bands.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 4.5f / 6, 0));
        idle(1);
        // The list scrolls so row 18, the region's first province, sits at the top.
        assertEquals(18, lv.getFirstVisiblePosition());
        assertEquals("广东省", lv.getAdapter().getItem(18));
        clickRow(lv, 18);
        // A one-slot array lets the anonymous Callable hand back the fragment it finds, since
        // captured locals must be final.
        final DialogFragment[] dialog = new DialogFragment[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The dialog is tagged with SelectValueDialog's class toString, and its view
                // exists only once the fragment transaction has run, hence the wait.
                dialog[0] = (DialogFragment) city.getSupportFragmentManager().findFragmentByTag(SelectValueDialog.class.toString());
                return dialog[0] != null && dialog[0].getView() != null;
            }
        });
        ListView cities = (ListView) dialog[0].getView().findViewById(R.id.lv);
        ListAdapter adapter = cities.getAdapter();
        int guangzhou = -1;
        // The row is found by its text, not a fixed position; the last match wins, and guangzhou
        // stays -1 if none matches.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("广州市".equals(text(adapter.getView(i, null, cities), R.id.tv))) guangzhou = i;
        }
        adapter.getView(guangzhou, null, cities).performClick();
        // Picking a city finishes the city screen; its result code and intent are passed to the
        // main screen by hand, with the original request intent.
        assertTrue(city.isFinishing());
        shadowOf(main).receiveResult(forResult.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("广州市", text(main, R.id.home_tv_switch_city));
        // Child 1 of the pager's parent is the shops block, which reloads for the new city.
        final View shops = ((ViewGroup) main.findViewById(R.id.roll_view_pager).getParent()).getChildAt(1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "广州天河配件城".equals(text(shops, R.id.companyName));
            }
        });
    }

    @Test
    public void webPagesRunTheirCommandLinks() throws Exception {
        // Both web screens below load this page, and the command links are read from the same page
        // text the server serves.
        String page = NetWorkConfig.path + "act/act.html";
        Intent intent = new Intent(app(), TitleWebActivity.class).putExtra("title", "热卖活动").putExtra("url", page);
        TitleWebActivity web = start(TitleWebActivity.class, intent);
        assertEquals("热卖活动", text(web, R.id.tv_title));
        // wv is the activity's WebView; its shadow records the last URL loaded.
        assertEquals(page, shadowOf(web.wv).getLastLoadedUrl());
        List<String> links = links(page);
        // a phone's link opens the product detail, a shop's link its goods; other links stay in the page
        shadowOf(web.wv).getWebViewClient().shouldOverrideUrlLoading(web.wv, first(links, "product?cmd=0"));
        // Calling the client's shouldOverrideUrlLoading directly acts as following a link; a phone
        // link (product, cmd=0) must start the product detail screen.
        assertEquals(ProductDetailActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        // A shop link (company, cmd=0) starts the seller's goods screen.
        shadowOf(web.wv).getWebViewClient().shouldOverrideUrlLoading(web.wv, first(links, "company?cmd=0"));
        assertEquals(SellerGoodsActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        // A URL that isn't a command link is loaded in the WebView instead of opening a screen.
        shadowOf(web.wv).getWebViewClient().shouldOverrideUrlLoading(web.wv, NetWorkConfig.specailSupport);
        assertEquals(NetWorkConfig.specailSupport, shadowOf(web.wv).getLastLoadedUrl());
        // the page's buttons call the registered JavaScript interface
        Object js = shadowOf(web.wv).getJavascriptInterface("androidInterface");
        // The interface object's type is only known at run time here, so its method is looked up
        // by reflection; setAccessible allows the call even if the declaring class isn't public.
        Method toPart = js.getClass().getMethod("toPartDetail", String.class);
        toPart.setAccessible(true);
        toPart.invoke(js, "P023");
        assertStarted(web, PartsDetailsActivity.class, "productId", "P023");

        // The command web screen gets the same page without a title extra.
        CmdWebActivity cmd = start(CmdWebActivity.class, new Intent(app(), CmdWebActivity.class).putExtra("url", page));
        assertEquals(page, shadowOf(cmd.wv).getLastLoadedUrl());
        String partLink = first(links, "product?cmd=1");
        shadowOf(cmd.wv).getWebViewClient().shouldOverrideUrlLoading(cmd.wv, partLink);
        // A part link (product, cmd=1) opens the part detail; its expected id is everything after
        // the link's first id=, 3 being the length of id=.
        assertStarted(cmd, PartsDetailsActivity.class, "productId", partLink.substring(partLink.indexOf("id=") + 3));
    }

    @Test
    public void classifyOpensModelsPartsAndSearch() throws Exception {
        MainActivity main = start(MainActivity.class);
        settle();
        main.findViewById(R.id.mainClassifyTab).performClick();
        settle();
        AdapterView<?> cats = (AdapterView<?>) main.findViewById(R.id.product_category_gridview);
        // The classify tab shows six category cells.
        assertEquals(6, cats.getAdapter().getCount());
        // performItemClick takes the cell's view, its position and an id, here the same number;
        // cell 1's intent carries the category's name and ID.
        cats.performItemClick(cats.getAdapter().getView(1, null, cats), 1, 1);
        Intent parts = nextStarted(main);
        assertEquals(PartsListActivity.class.getName(), parts.getComponent().getClassName());
        assertEquals("蓝牙耳机", parts.getStringExtra("name"));
        assertEquals("8a196bb847378fac0147379eedd90003", parts.getStringExtra("ID"));
        main.findViewById(R.id.product_category_parts_rl2).performClick();
        // The all-parts entry passes an empty ID, and the all-phones entry an empty BRANDID, as
        // the two checks show.
        assertStarted(main, PartsListActivity.class, "ID", "");
        main.findViewById(R.id.product_category_mobile).performClick();
        assertStarted(main, PhoneTypeListActivity.class, "BRANDID", "");
        main.findViewById(R.id.product_category_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void modelListPagesFiltersSearchesAndOpensResults() throws Exception {
        PhoneTypeListActivity list = start(PhoneTypeListActivity.class,
                new Intent(app(), PhoneTypeListActivity.class).putExtra("BRANDID", ""));
        final ListView lv = (ListView) list.findViewById(R.id.phone_type_list_lv);
        // waitForRows adds the header and footer, so 10 here waits for ten data rows.
        waitForRows(lv, 10);
        // the next page shows once its reply is in
        loadMore(lv);
        // One load-more tap adds the second page, which holds two models, for twelve in all.
        waitForRows(lv, 12);
        // Position 12 is the twelfth data row because position 0 is the header.
        assertEquals("三星 (Galaxy Note8)", rowText(lv, 12, R.id.phone_type_list_name));

        // the brand drawer: 华为 has three models
        list.findViewById(R.id.phone_type_list_sift).performClick();
        ListView brands = (ListView) list.findViewById(R.id.phone_type_list_brand_lv);
        // rowsIn counts the brand list's rows as they stand, with no header or footer added.
        waitUntil(rowsIn(brands, 6));
        // Row 1 is the second brand; the list reloads to that brand's three models and the label
        // shows the count in brackets.
        clickRow(brands, 1);
        waitForRows(lv, 3);
        assertEquals("华为(3)", text(list, R.id.phone_type_list_selected));
        assertEquals("华为 (Mate 10)", rowText(lv, 1, R.id.phone_type_list_name));

        // search inside the brand, kept in the history as a model search
        search((TextView) list.findViewById(R.id.phone_type_list_search), "P20");
        // The search inside the brand leaves one model.
        waitForRows(lv, 1);
        assertEquals("华为 (P20)", rowText(lv, 1, R.id.phone_type_list_name));
        // The newest history entry comes first; the search type is kept as a string, 1 for a model
        // search here and 2 in the parts test.
        HistorySearchInfo saved = new MyDao(app()).queryAllHistorySearch().get(0);
        assertEquals("P20", saved.getSearch_name());
        assertEquals("1", saved.getSearch_type());

        // Tapping a model row opens the search results for the searched word rather than a detail
        // screen.
        clickRow(lv, 1);
        assertStarted(list, SearchResultActivity.class, "search_name", "P20");
    }

    @Test
    public void partsListPagesFiltersSearchesAndOpensDetails() throws Exception {
        final PartsListActivity list = start(PartsListActivity.class,
                new Intent(app(), PartsListActivity.class).putExtra("name", "全部").putExtra("ID", ""));
        final ListView lv = (ListView) list.findViewById(R.id.parts_list_lv);
        waitForRows(lv, 10);

        // search all parts, kept in the history as a parts search; the hits get no page of the list
        search((TextView) list.findViewById(R.id.parts_list_search), "小米");
        // Three parts match the word.
        waitForRows(lv, 3);
        HistorySearchInfo saved = new MyDao(app()).queryAllHistorySearch().get(0);
        assertEquals("小米", saved.getSearch_name());
        assertEquals("2", saved.getSearch_type());
        // lv.getCount() is read right after the tap and settle; 3 + 2 is the three hits plus
        // header and footer, unchanged after the load-more tap.
        loadMore(lv);
        settle();
        assertEquals(3 + 2, lv.getCount());

        // a pull brings the whole list back, and it pages again
        pull(lv);
        // idle runs the refresh's timed steps; the list then shows the first ten rows again and
        // pages to twelve, so the search was dropped by the pull.
        idle(3);
        waitForRows(lv, 10);
        loadMore(lv);
        waitForRows(lv, 12);

        // the category drawer: 蓝牙耳机 has three parts
        list.findViewById(R.id.parts_list_sift).performClick();
        ListView categories = (ListView) list.findViewById(R.id.parts_list_brand_lv);
        // The category drawer lists five rows.
        waitUntil(rowsIn(categories, 5));
        clickRow(categories, 1);
        // The label is checked rather than the row count, since it changes only when the chosen
        // category's list has loaded.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(list, R.id.parts_list_selected).equals("蓝牙耳机(3)");
            }
        });
        assertEquals("AirPods 蓝牙耳机", rowText(lv, 1, R.id.parts_list_item_name));
        // The same word searched inside the category narrows the list to one part.
        search((TextView) list.findViewById(R.id.parts_list_search), "小米");
        waitForRows(lv, 1);
        assertEquals("小米蓝牙耳机青春版", rowText(lv, 1, R.id.parts_list_item_name));

        clickRow(lv, 1);
        assertStarted(list, PartsDetailsActivity.class, "productId", "P027");
    }

    @Test
    public void searchShowsHotWordsKeepsHistoryAndClearsIt() throws Exception {
        final SearchActivity search = start(SearchActivity.class);
        final ViewGroup hot = (ViewGroup) search.findViewById(R.id.search_flowLayout);
        // Ten hot words fill the flow layout once the reply is in.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return hot.getChildCount() == 10;
            }
        });
        // An empty field only raises a toast; no screen starts.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索内容", lastToast());
        assertEquals(null, nextStarted(search));
        ((TextView) search.findViewById(R.id.search_et)).setText(" iPhone ");
        // The word was typed with a space on each side; the started intent carries it trimmed.
        search.findViewById(R.id.search_btn).performClick();
        assertStarted(search, SearchResultActivity.class, "search_name", "iPhone");
        // Starting a search finishes the search screen.
        assertTrue(search.isFinishing());

        // the history shows on the next visit; a hot word is searched and kept too
        SearchActivity again = start(SearchActivity.class);
        // A fresh SearchActivity reads the stored history as it opens, so the word just searched
        // is listed.
        ListView history = (ListView) again.findViewById(R.id.search_lv);
        assertEquals("iPhone", rowText(history, 0, R.id.search_item_content));
        final ViewGroup words = (ViewGroup) again.findViewById(R.id.search_flowLayout);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return words.getChildCount() == 10;
            }
        });
        assertEquals("iPhone", ((TextView) words.getChildAt(0)).getText().toString());
        // Tapping a hot word searches it like typed text and stores it in the history too.
        words.getChildAt(1).performClick();
        assertStarted(again, SearchResultActivity.class, "search_name", "华为");

        SearchActivity third = start(SearchActivity.class);
        history = (ListView) third.findViewById(R.id.search_lv);
        // Two different words give two rows; their order isn't checked, only that 华为 is one of
        // them.
        assertEquals(2, history.getAdapter().getCount());
        assertTrue((rowText(history, 0, R.id.search_item_content) + rowText(history, 1, R.id.search_item_content)).contains("华为"));
        // Clearing empties the list and the table and hides the clear button.
        third.findViewById(R.id.search_del_all).performClick();
        settle();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.GONE, third.findViewById(R.id.search_del_all).getVisibility());
        assertEquals(0, new MyDao(app()).queryAllHistorySearch().size());
    }

    @Test
    public void searchResultsPageAndSortPhonesAndCountParts() throws Exception {
        login("13800000000", "123456");
        final SearchResultActivity result = start(SearchResultActivity.class,
                new Intent(app(), SearchResultActivity.class).putExtra("search_name", "iPhone"));
        final ListView phones = (ListView) result.findViewById(R.id.search_result_lv_phone);
        // The result screen loads a page of phones while its two tab labels carry the phone and
        // part counts.
        waitForRows(phones, 10);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The part count in full-width brackets shows both counts are in; then the phone
                // label holds 12.
                return text(result, R.id.search_result_parts).equals("配件（0）");
            }
        });
        assertEquals("手机（12）", text(result, R.id.search_result_phone));
        loadMore(phones);
        waitForRows(phones, 12);

        View sorting = result.findViewById(R.id.orderChoices);
        // The rows are read straight after the tap with no wait, so sorting by time applies at
        // once to the twelve rows already loaded.
        sorting.findViewById(R.id.phone_details_rl_time).performClick();
        assertEquals("苹果 iPhone 7 全网通 32G 黑色", rowText(phones, 1, R.id.search_res_phone_name));
        assertEquals("苹果 iPhone X 移动4G 256G 银色", rowText(phones, 12, R.id.search_res_phone_name));
        // The first price tap puts the lowest price on row 1 and the second tap the highest.
        sorting.findViewById(R.id.phone_details_rl_price).performClick();
        assertEquals("￥3199.00", rowText(phones, 1, R.id.search_res_phone_price));
        sorting.findViewById(R.id.phone_details_rl_price).performClick();
        assertEquals("￥8388.00", rowText(phones, 1, R.id.search_res_phone_price));
        clickRow(phones, 1);
        Intent detail = nextStarted(result);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Either P003 or P004 may come first after the descending sort, so the id is matched
        // against both.
        assertTrue(detail.getStringExtra("productId").matches("P00[34]"));
    }

    @Test
    public void hotNewProductsOpenTheirDetails() throws Exception {
        AllNewProductsActivity all = start(AllNewProductsActivity.class);
        final GridView phones = (GridView) all.findViewById(R.id.home_ph_gv1);
        final GridView parts = (GridView) all.findViewById(R.id.home_ph_gv2);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The phone cell is found by its name, not a position; the wait ends once eight
                // part cells and that phone are in.
                return parts.getAdapter().getCount() == 8 && cellOf(phones, "苹果 iPhone 8 全网通 64G 金色") >= 0;
            }
        });
        // cellOf builds every cell again, so the position is looked up once the grid is filled.
        int cell = cellOf(phones, "苹果 iPhone 8 全网通 64G 金色");
        // its shop charges a fare: no 包邮 badge
        assertEquals(View.GONE, phones.getAdapter().getView(cell, null, phones).findViewById(R.id.home_free_shipping).getVisibility());
        // Passing the cell's position as both position and id, a tap must start the product detail
        // for P010.
        phones.performItemClick(phones.getAdapter().getView(cell, null, phones), cell, cell);
        assertStarted(all, ProductDetailActivity.class, "productId", "P010");
        // The first part cell opens the part detail for P023.
        parts.performItemClick(parts.getAdapter().getView(0, null, parts), 0, 0);
        assertStarted(all, PartsDetailsActivity.class, "productId", "P023");
    }

    @Test
    public void productDetailPicksAVariantAndAddsItToTheCart() throws Exception {
        login("13800000000", "123456");
        final MainActivity main = start(MainActivity.class);
        // The main screen is started first so its cart badge can be checked after the detail
        // screen adds to the cart.
        settle();
        final ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent(app(), ProductDetailActivity.class).putExtra("productId", "P001"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once P001's price has arrived.
                return text(detail, R.id.productPrice).equals("￥6999.00");
            }
        });
        assertEquals("苹果iPhone X 爆款", text(detail, R.id.productName));
        assertEquals(3, ((ListView) detail.findViewById(R.id.lvProductParams)).getAdapter().getCount());
        assertEquals("由北京通达数码旗舰店发货并提供服务", text(detail, R.id.serviceTitle));

        // seeProductParams2 opens the variant picker.
        detail.findViewById(R.id.seeProductParams2).performClick();
        // Picking 移动4G switches the variant to P005; its number changes at once, while its price
        // and stock come with a later reply, hence the wait.
        chip(detail, R.id.net, "移动4G").performClick();
        assertEquals("商品编号：P005", text(detail, R.id.productNo));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.productPrice).equals("￥6799.00") && text(detail, R.id.numStock).equals("库存:12件");
            }
        });
        // The picked variant is added with a quantity of one; both the detail's and the main
        // screen's badges then show 1.
        detail.findViewById(R.id.addToShoppingcart2).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.cartItemNum).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("1", text(detail, R.id.cartItemNum));
        assertEquals("1", text(main, R.id.main_shoppingcart_msg));
        // The store is read under its own lock, the one the server's threads use.
        synchronized (server.store()) {
            assertEquals(1, server.store().cartNum("B1001", "P005"));
        }
    }

    @Test
    public void partsDetailShowsImagesExplainsAddsToCartAndOpensTheSeller() throws Exception {
        login("13800000000", "123456");
        final MainActivity main = start(MainActivity.class);
        settle();
        final PartsDetailsActivity detail = start(PartsDetailsActivity.class,
                new Intent(app(), PartsDetailsActivity.class).putExtra("productId", "P025"));
        final ViewPager images = (ViewPager) detail.findViewById(R.id.viewpager_news);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Three images fill the pager once the part's reply is in.
                return images.getAdapter() != null && images.getAdapter().getCount() == 3;
            }
        });
        assertEquals("Anker 移动电源 13000mAh", text(detail, R.id.parts_details_fullname));
        assertEquals("159.00", text(detail, R.id.parts_details_price));
        assertEquals("80台", text(detail, R.id.parts_details_stock));

        // The name row's intent carries the explanation text in partsExplain, and the explanation
        // screen loads it as HTML data with a base URL.
        detail.findViewById(R.id.parts_details_rl_name).performClick();
        Intent explain = nextStarted(detail);
        assertTrue(explain.getStringExtra("partsExplain").contains("全国联保"));
        WebView page = (WebView) start(PartsDetailsExplainActivity.class, explain).findViewById(R.id.phone_details_explain_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("全国联保"));

        // the freight link opens the shop's freight page
        detail.findViewById(R.id.parts_details_fare).performClick();
        // The freight page is the server's fare.html for shop S001, and it holds no command links.
        Intent fare = nextStarted(detail);
        WebView farePage = (WebView) start(ExplainActivity.class, fare).findViewById(R.id.explain_webview);
        assertEquals(NetWorkConfig.path + "fare.html?companyId=S001", shadowOf(farePage).getLastLoadedUrl());
        assertTrue(links(NetWorkConfig.path + "fare.html?companyId=S001").isEmpty());

        // The quantity starts at 1, so one tap gives 2.
        detail.findViewById(R.id.parts_detail_add).performClick();
        assertEquals("2", text(detail, R.id.parts_detail_count));
        detail.findViewById(R.id.parts_details_add_shoppingcart).performClick();
        // The add finishes in a reply, so the wait reads the server's cart count instead of the
        // screen.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.store()) {
                    return server.store().cartNum("B1001", "P025") == 2;
                }
            }
        });
        settle();
        // After settle, both the detail's and the main screen's cart badges show the two added.
        assertEquals("2", text(detail, R.id.parts_details_shopping_num));
        assertEquals("2", text(main, R.id.main_shoppingcart_msg));

        detail.findViewById(R.id.parts_details_seller).performClick();
        assertStarted(detail, SellerGoodsActivity.class, "CompanyId", "S001");
    }

    @Test
    public void phoneDetailsShowsMerchantsFiltersAndSorts() throws Exception {
        final PhoneDetailsActivity details = start(PhoneDetailsActivity.class,
                new Intent(app(), PhoneDetailsActivity.class).putExtra("modelId", "M01").putExtra("modelName", "iPhone X"));
        final ListView merchants = (ListView) details.findViewById(R.id.phone_details_merchant_lv);
        // the model's header row, then its nine merchants
        waitUntil(rowsIn(merchants, 10));
        assertEquals("苹果 iPhone X", text(details, R.id.phone_details_goodsname));
        // The later filter label and the sort taps all go through this header view, built once
        // from the adapter.
        View header = merchants.getAdapter().getView(0, null, merchants);

        // only the 移动4G merchants stay after the filter
        ((ViewGroup) details.findViewById(R.id.phone_details_netversion)).getChildAt(1).performClick();
        settle();
        // Child 1 of the net-version row picks 移动4G; confirming applies the filter, leaving the
        // header and four merchants.
        details.findViewById(R.id.phone_details_ok).performClick();
        waitUntil(rowsIn(merchants, 5));
        assertTrue(text(header, R.id.phone_details_selection_sort_content).contains("网络版本：移动4G"));
        // The first price tap sorts ascending, so the cheapest merchant is on row 1; the second
        // tap reverses it.
        header.findViewById(R.id.phone_details_rl_price).performClick();
        settle();
        assertEquals("6799.00", rowText(merchants, 1, R.id.phone_details_merchant_price));
        header.findViewById(R.id.phone_details_rl_price).performClick();
        settle();
        assertEquals("8188.00", rowText(merchants, 1, R.id.phone_details_merchant_price));
    }

    // ---- rules ----

    @Test
    public void variantPickerFollowsTheSelectionTreeAndChecksStock() throws Exception {
        // serverCart puts three of P003 in B1001's cart before the screen opens.
        login("13800000000", "123456");
        serverCart("B1001", "P003", 3);
        final ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent(app(), ProductDetailActivity.class).putExtra("productId", "P006"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // P006 opens with 9 in stock.
                return text(detail, R.id.numStock).equals("库存:9件");
            }
        });
        // the rows show the variants under what is picked above them: net → capacity → colour
        assertEquals("全网通,移动4G", chips(detail, R.id.net));
        // chips joins each row's choices with commas; the rows list the variants under the picks
        // above them.
        assertEquals("64G,256G", chips(detail, R.id.character));
        assertEquals("深空灰,银色", chips(detail, R.id.color));
        // a new net falls back to its first capacity and colour
        chip(detail, R.id.net, "全网通").performClick();
        // Picking a net resets capacity and colour to their first choices, giving P001; choosing
        // 256G then gives P003.
        assertEquals("商品编号：P001", text(detail, R.id.productNo));
        chip(detail, R.id.character, "256G").performClick();
        assertEquals("商品编号：P003", text(detail, R.id.productNo));
        // 3 in stock, all 3 already in the cart: the server refuses and the screen shows none left
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.numStock).equals("库存:3件");
            }
        });
        // The add is refused by the server because all three in stock are already in the cart.
        detail.findViewById(R.id.addToShoppingcart).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // After the refusal the stock is written as 0.0, while counts taken from the
                // product read as whole numbers, as with 0 below.
                return text(detail, R.id.numStock).equals("库存:0.0件");
            }
        });
        // The toast carries the server's refusal with the count already in the cart.
        assertEquals("库存不足，购物车中已有3件", lastToast());
        // the colour without stock can't be added
        chip(detail, R.id.color, "银色").performClick();
        // The 256G 银色 variant shows 0 in stock.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.numStock).equals("库存:0件");
            }
        });
        // The refusal shows at once as a toast, so no cart change happens: the store keeps 0 of
        // P004 and 3 of P003.
        detail.findViewById(R.id.addToShoppingcart).performClick();
        assertEquals("所选商品无库存", lastToast());
        synchronized (server.store()) {
            assertEquals(0, server.store().cartNum("B1001", "P004"));
            assertEquals(3, server.store().cartNum("B1001", "P003"));
        }
    }

    @Test
    public void commandAndPageUrlsParse() {
        // The URL has two path segments, a parameter with no value, and a pair whose value
        // contains an equals sign.
        String url = "http://cmd.vendor.example/pay/more?cmd=10&key=k&flag&x=a=b";
        assertTrue(UrlUtil.isCmd(url));
        // isCmd depends on the host: the same path and cmd on another host is no command, and an
        // empty string isn't one either.
        assertTrue(!UrlUtil.isCmd("http://127.0.0.1/pay?cmd=10"));
        assertTrue(!UrlUtil.isCmd(""));
        // getPath returns the path segment at the given index, counting from zero.
        assertEquals("pay", UrlUtil.getPath(url, 0));
        assertEquals("more", UrlUtil.getPath(url, 1));
        assertEquals("b2bmobile", UrlUtil.getPath("http://h:1/b2bmobile/act.html", 0));
        Map<String, String> params = UrlUtil.getParams(url);
        assertEquals("10", params.get("cmd"));
        // A parameter with no equals sign maps to an empty string, while a pair holding two equals
        // signs is left out entirely.
        assertEquals("", params.get("flag"));
        assertTrue(!params.containsKey("x"));
        // A null URL gives null parameters, and createCmdUrl gives null for a URL that isn't a
        // command.
        assertEquals(null, UrlUtil.getParams(null));
        assertEquals(null, UrlUtil.createCmdUrl("http://127.0.0.1/x", app()));

        // GET_INFO answers the key and value it holds when it runs
        CmdUrl info = new CmdUrl(url, app());
        // The value is added after construction, yet execute returns the key parameter k with
        // value v, so the command reads its parameters when it runs.
        info.addParams("value", "v");
        KeyAndValue pair = (KeyAndValue) info.execute();
        assertEquals("k", pair.getKey());
        assertEquals("v", pair.getValue());
        // choosing a pay way closes the page; an unknown product command opens nothing
        TitleWebActivity web = start(TitleWebActivity.class, new Intent(app(), TitleWebActivity.class).putExtra("url", "about:blank"));
        // The pay command with cmd=0 finishes the activity it was built with.
        new CmdUrl("http://cmd.vendor.example/pay?cmd=0", web).execute();
        assertTrue(web.isFinishing());
        // cmd=9 on product opens nothing.
        new CmdUrl("http://cmd.vendor.example/product?cmd=9&id=P001", web).execute();
        assertEquals(null, nextStarted(web));
        // Building a CmdUrl from a non-command URL must throw a RuntimeException; reaching the
        // next line fails the test.
        try {
            new CmdUrl("http://127.0.0.1/product?cmd=0", web);
            throw new AssertionError("a plain url is no command");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void searchHistoryKeepsOneEntryPerWordNewestFirst() {
        // The same word inserted again replaces its entry: two rows remain, the repeated word
        // keeps the later time and type, and rows come newest first.
        MyDao dao = new MyDao(app());
        dao.insertSearch(history("iPhone", "2018-05-01 10:00:00", "0"));
        dao.insertSearch(history("华为", "2018-05-02 10:00:00", "1"));
        dao.insertSearch(history("iPhone", "2018-05-03 10:00:00", "2"));
        // A new MyDao reads the rows back, so they were stored in the database, not held in the
        // first object.
        List<HistorySearchInfo> all = new MyDao(app()).queryAllHistorySearch();
        assertEquals(2, all.size());
        assertEquals("iPhone", all.get(0).getSearch_name());
        assertEquals("2018-05-03 10:00:00", all.get(0).getSearch_time());
        assertEquals("2", all.get(0).getSearch_type());
        assertEquals("华为", all.get(1).getSearch_name());
        dao.delAllHistorySearch();
        assertEquals(0, dao.queryAllHistorySearch().size());
        // The database is closed once the test is done with it.
        dao.closeDatBase();
    }

    // ---- helpers ----

    private static HistorySearchInfo history(String name, String time, String type) {
        HistorySearchInfo info = new HistorySearchInfo();
        info.setSearch_name(name);
        info.setSearch_time(time);
        info.setSearch_type(type);
        return info;
    }

    /** The picker's choice with this text in one of the rows (net, character or color). */
    private static View chip(Activity activity, int row, String name) {
        ViewGroup group = (ViewGroup) activity.findViewById(row);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Compares each child's whole text; every child is cast to TextView, so any other kind
            // of child throws a ClassCastException.
            if (((TextView) group.getChildAt(i)).getText().toString().equals(name)) return group.getChildAt(i);
        }
        throw new AssertionError("no choice " + name);
    }

    /**
     * Joins a picker row's choice texts in view order with commas and no spaces, so two chips give
     * "a,b".
     */
    private static String chips(Activity activity, int row) {
        ViewGroup group = (ViewGroup) activity.findViewById(row);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            b.append(i == 0 ? "" : ",").append(((TextView) group.getChildAt(i)).getText());
        }
        return b.toString();
    }

    /** The grid position of the product cell with this name, or -1. */
    private static int cellOf(GridView grid, String name) {
        ListAdapter adapter = grid.getAdapter();
        // A null adapter, as before the grid fills, ends the loop with -1, so waitUntil conditions
        // can call this early.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each cell is built fresh with no recycled view; a cell without the name view is
            // skipped.
            TextView cell = (TextView) adapter.getView(i, null, grid).findViewById(R.id.home_phone_name);
            if (cell != null && cell.getText().toString().equals(name)) return i;
        }
        return -1;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Moves the main looper's clock by the given seconds, running posts that come due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Pops the next intent the activity started, or null if there is none, so each intent is seen
     * only once.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks the next started intent's target class and one string extra; a null value matches
     * only an absent or null extra.
     */
    private static void assertStarted(Activity from, Class<?> type, String extra, String value) {
        Intent intent = nextStarted(from);
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    /**
     * The row's view comes from the adapter, and its position doubles as the id.
     */
    private static void clickRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /**
     * Builds the row's view fresh from the adapter and reads one text in it; positions count any
     * header row.
     */
    private static String rowText(ListView lv, int position, int id) {
        return text(lv.getAdapter().getView(position, null, lv), id);
    }

    /** Waits until the list (with its header and load-more footer) shows this many rows. */
    private static void waitForRows(final ListView lv, final int rows) throws Exception {
        // Two is added for the header and the load-more footer: 10 data rows wait for a count of
        // 12.
        waitUntil(rowsIn(lv, rows + 2));
    }

    /**
     * The condition re-reads the count on each call; a list with no adapter yet counts as not
     * ready.
     */
    private static Callable<Boolean> rowsIn(final ListView lv, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getCount() == count;
            }
        };
    }

    /** Taps the list's load-more footer and lets its two-second wait pass. */
    private static void loadMore(ListView lv) {
        // The footer is the adapter's last position; idle(2) covers the two-second wait before the
        // next page's request.
        ListAdapter adapter = lv.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, lv).performClick();
        idle(2);
    }

    private static void search(TextView field, String word) {
        // Sends the search editor action a keyboard's search key would send.
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Drags the view down far enough to refresh and lets go. */
    private static void pull(View view) {
        // All events share one down time; each move's time steps by its y in ms, the moves go from
        // y 50 to 400 in 50-pixel steps, and the release is at 400.
        long t = System.currentTimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 50; y <= 400; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** The command links of a page that the server serves. */
    private static List<String> links(String page) throws Exception {
        List<String> out = new ArrayList<String>();
        // The page helper fetches the served text; only double-quoted href values on the command
        // host are captured, and escaped ampersands turn back into & so the links parse like real
        // URLs.
        Matcher m = Pattern.compile("href=\"(http://cmd\\.vendor\\.example/[^\"]*)\"").matcher(page(page));
        while (m.find()) out.add(m.group(1).replace("&amp;", "&"));
        return out;
    }

    private static String first(List<String> links, String part) {
        // Returns the first link that holds the fragment; no match fails the test.
        for (String link : links) if (link.contains(part)) return link;
        throw new AssertionError("no link with " + part);
    }
}
