/*
 * Drives the app's order, message, push, phone-of-the-day and web-bridge screens end to end
 * against the in-process server that JobTest starts, asserting on what each screen shows and which
 * activity it starts next. Most tests log in through the login screen, seed the server's store by
 * placing orders through its checkout endpoint or editing store records, then walk from the main
 * screen's me tab to the screen under test. Volley answers on background threads, so lists and
 * labels are read only after waitUntil, settle or loaded has idled the main looper until the reply
 * is shown. The test thread touches the server's store only while holding the store object's lock.
 * Pushes are sent as broadcasts, and notifications are read back through Robolectric's shadow
 * notification manager.
 */
package com.elvelin.yhj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.DailyPhoneActivity;
import com.elvelin.yhj.activity.LoginActivity;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.MessagesActivity;
import com.elvelin.yhj.activity.MsgCenterActivity;
import com.elvelin.yhj.activity.OrderEvaluateDetailsActivity;
import com.elvelin.yhj.activity.OrderPaymentDetailsActivity;
import com.elvelin.yhj.activity.OrderReceivingDetailsActivity;
import com.elvelin.yhj.activity.PartsDetailsActivity;
import com.elvelin.yhj.activity.ProductDetailActivity;
import com.elvelin.yhj.activity.SellerGoodsActivity;
import com.elvelin.yhj.activity.ToPayActivity;
import com.elvelin.yhj.activity.WebActivity;
import com.elvelin.yhj.utils.SaveInfoUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders, messages and push jobs, against the stub server (a tall screen shows whole lists). */
@Config(qualifiers = "w360dp-h1600dp")
public class OrdersJobTest extends JobTest {

    // ---- jobs ----

    @Test
    public void orderTabsListOrdersByState() throws Exception {
        // Orders belong to the logged-in buyer, B1001, the same buyer placeOrder and serverCart
        // use.
        login("13800000000", "123456");
        // toPay "0" makes an online-payment order that is still unpaid, so its row carries the pay
        // button.
        placeOrder("P001", "0");
        AllOrdersActivity orders = openOrders(R.id.my_yhj_tv_all_order);
        // Waits for at least three order rows: the order just placed plus the seeded orders of
        // this buyer. Row positions below are adapter positions, so they include any header row
        // the list has.
        ListView all = loaded(orders, R.id.all_order_all_lv, 3);
        assertTrue(text(row(all, 1), R.id.all_order_item_btn).startsWith("去支付 "));
        assertEquals("已发货", text(row(all, 2), R.id.all_order_item_type));
        assertEquals(View.VISIBLE, row(all, 3).findViewById(R.id.all_order_item_img_ok).getVisibility());

        // Each tab shows its own list inside the same activity, and loaded waits for that list's
        // data before its row is read.
        orders.findViewById(R.id.all_order_tv_payment).performClick();
        assertEquals("等待付款", text(row(loaded(orders, R.id.all_order_payment_lv, 1), 1), R.id.all_order_item_type));
        orders.findViewById(R.id.all_order_tv_receiving).performClick();
        assertEquals("已发货", text(row(loaded(orders, R.id.all_order_receiving_lv, 1), 0), R.id.all_order_item_type));
        orders.findViewById(R.id.all_order_tv_evaluate).performClick();
        assertEquals("评价", text(row(loaded(orders, R.id.all_order_evaluate_lv, 1), 0), R.id.all_order_item_btn));

        // The after-sales tab has no list to wait for, so settle lets it render before the call
        // button is clicked.
        orders.findViewById(R.id.all_order_tv_aftermarket).performClick();
        settle();
        orders.findViewById(R.id.onlineCustomerServiceCall).performClick();
        // The call button shows a plain AlertDialog, not the CustomDialog fragment that
        // clickDialogButton handles.
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("客服电话：400-000-0000", shadowOf(call).getMessage().toString());
    }

    @Test
    public void orderDetailScreens() throws Exception {
        login("13800000000", "123456");
        String orderId = placeOrder("P001", "0");
        AllOrdersActivity orders = openOrders(R.id.my_yhj_tv_all_order);
        ListView all = loaded(orders, R.id.all_order_all_lv, 3);

        // openRow starts whatever activity the tap's intent names; the cast throws if the unpaid
        // row opened any other screen.
        OrderPaymentDetailsActivity pay = (OrderPaymentDetailsActivity) openRow(orders, all, 1);
        // The order number is assigned by the server, so it is read back from the store rather
        // than written out.
        waitText(pay, R.id.all_payment_orders_num, orderNo(orderId));
        assertEquals("6999.00", text(pay, R.id.order_payment_details_payments));
        assertEquals("在线支付", text(pay, R.id.all_payment_orders_payType));
        assertTrue(text(pay, R.id.all_payment_orders_pay).startsWith("去支付 "));
        // Paying from the detail screen hands the order id to ToPayActivity and closes the detail
        // screen.
        pay.findViewById(R.id.all_payment_orders_pay).performClick();
        Intent toPay = shadowOf(pay).getNextStartedActivity();
        assertEquals(ToPayActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals(orderId, toPay.getStringExtra("orderId"));
        assertTrue(pay.isFinishing());

        // Row 2 is a seeded shipped order whose number is fixed by the seed.
        OrderReceivingDetailsActivity receiving = (OrderReceivingDetailsActivity) openRow(orders, all, 2);
        waitText(receiving, R.id.all_receiving_orders_num, "201805100001");
        assertEquals("在线支付", text(receiving, R.id.all_receiving_orders_payType));
        // O1001 holds goods of two shops, one group each
        assertEquals(2, ((ExpandableListView) receiving.findViewById(R.id.order_receiving_details_expandable))
                .getExpandableListAdapter().getGroupCount());

        // Row 3 is a seeded finished order, which opens the evaluate screen.
        OrderEvaluateDetailsActivity done = (OrderEvaluateDetailsActivity) openRow(orders, all, 3);
        waitText(done, R.id.all_evaluate_orders_num, "201804020002");
    }

    @Test
    public void recallAnUnpaidOrder() throws Exception {
        login("13800000000", "123456");
        final String orderId = placeOrder("P001", "0");
        AllOrdersActivity orders = openOrders(R.id.my_yhj_tv_all_order);
        // Both lists are filled before the recall, so the later checks see them refreshed rather
        // than loaded for the first time.
        ListView all = loaded(orders, R.id.all_order_all_lv, 3);
        ListView toPay = loaded(orders, R.id.all_order_payment_lv, 1);

        final OrderPaymentDetailsActivity pay = (OrderPaymentDetailsActivity) openRow(orders, all, 1);
        waitText(pay, R.id.all_payment_orders_num, orderNo(orderId));
        // Recall asks for confirmation in a CustomDialog, and clickDialogButton presses its
        // confirm button by label.
        pay.findViewById(R.id.recall_order).performClick();
        clickDialogButton(pay, "确定");
        // The detail screen closes only after the server has answered the recall.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        // State "6" is what the server stores for a recalled order; it is read under the store
        // lock because the server thread writes it.
        synchronized (server.store()) {
            assertEquals("6", server.store().order(orderId).state);
        }
        assertEquals("撤单成功", lastToast());
        // The already-open orders screen refreshes: row 1 shows the recalled state and the unpaid
        // tab is empty.
        assertEquals("撤单", text(row(all, 1), R.id.all_order_item_type));
        assertEquals(0, rows(toPay));
    }

    @Test
    public void messageCentreRowsAndNewPushes() throws Exception {
        login("13800000000", "123456");
        final MsgCenterActivity centre = openMsgCentre();
        final ListView lv = (ListView) centre.findViewById(R.id.lvMsgCenter);
        // The three rows exist before their texts arrive, so the wait checks every content field
        // and the unread count, not just the row count.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getChildCount() == 3 && !text(lv.getChildAt(2), R.id.contentItemMsgCenter).isEmpty()
                        && !text(lv.getChildAt(1), R.id.contentItemMsgCenter).isEmpty()
                        && !text(lv.getChildAt(0), R.id.contentItemMsgCenter).isEmpty()
                        && !text(lv.getChildAt(0), R.id.hasNewItemMsgCenter).isEmpty();
            }
        });
        // Logged in, the rows are ordered: order messages, sale messages, account messages.
        assertEquals("您的订单201805100001已发货", text(lv.getChildAt(0), R.id.contentItemMsgCenter));
        assertEquals("1", text(lv.getChildAt(0), R.id.hasNewItemMsgCenter));
        assertEquals("促销活动", text(lv.getChildAt(1), R.id.titleItemMsgCenter));
        assertEquals("账户通知_您的账户已通过审核", text(lv.getChildAt(2), R.id.contentItemMsgCenter));

        // a sale push (type 3) lands in the sale row, an order push in the order row
        push(3, "{\"id\":\"G900\",\"content\":\"周末特卖\",\"url\":\"http://127.0.0.1/\"}");
        // Each push call settles before returning, so the rows can be read straight after it.
        push(0, "{\"id\":\"G901\",\"content\":\"您的订单已付款\",\"orderId\":\"O1001\",\"orderState\":2}");
        assertEquals("周末特卖", text(lv.getChildAt(1), R.id.contentItemMsgCenter));
        assertEquals("您的订单已付款", text(lv.getChildAt(0), R.id.contentItemMsgCenter));

        // The third row starts its message list with positionType 2, the account type also used in
        // notificationRoutingByType.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        assertEquals(2, shadowOf(centre).getNextStartedActivity().getIntExtra("positionType", -1));
    }

    @Test
    public void loggedOutMessageCentreShowsOnlyTheSaleRow() throws Exception {
        // No login here, so the centre shows only the sale row.
        final MsgCenterActivity centre = start(MsgCenterActivity.class);
        final ListView lv = (ListView) centre.findViewById(R.id.lvMsgCenter);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getChildCount() == 1 && !text(lv.getChildAt(0), R.id.contentItemMsgCenter).isEmpty();
            }
        });
        assertEquals("促销活动", text(lv.getChildAt(0), R.id.titleItemMsgCenter));
        // Logged out, the sale row sits at position 0 but still opens the list with positionType
        // 1, so the type does not follow the row index.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("positionType", -1));
        // The centre's intent is used to start the list, so the title comes from that
        // positionType.
        MessagesActivity msgs = start(MessagesActivity.class, intent);
        assertEquals("促销活动", text(msgs, R.id.msgsTitle));
    }

    @Test
    public void messageListsPageMarkReadDeleteAndOpen() throws Exception {
        login("13800000000", "123456");
        // order messages: a tap marks read and opens the order's tab; a long press deletes
        final MessagesActivity orderMsgs = start(MessagesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("positionType", 0));
        // positionType 0 opens the order messages, two of which are seeded.
        final ListView lv = loaded(orderMsgs, R.id.lvMsgs, 2);
        assertEquals("您的订单201805100001已发货", text(row(lv, 1), R.id.content));
        // A tap first marks the message read on the server, then starts the orders screen; the two
        // waits follow that order.
        row(lv, 1).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.store()) {
                    return "1".equals(server.store().message("G101").isRead);
                }
            }
        });
        // An anonymous class can capture only final locals, so the intent found by the wait is
        // kept in a one-slot array; getNextStartedActivity removes the intent, so it can't be
        // fetched a second time.
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(orderMsgs).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(AllOrdersActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(2, next[0].getIntExtra("position", -1));

        // A long press asks for confirmation; after the confirm click the list drops to one row
        // and G102 is removed from the store.
        row(lv, 2).performLongClick();
        clickDialogButton(orderMsgs, "确定");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv) == 1;
            }
        });
        synchronized (server.store()) {
            assertNull(server.store().message("G102"));
        }
        assertEquals("消息删除成功", lastToast());

        // sale messages: 12 in two pages; a phone-of-the-day row and an activity row open their pages
        final MessagesActivity sale = start(MessagesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("positionType", 1));
        // The first page of sale messages holds exactly ten rows, which the next line confirms.
        final ListView saleLv = loaded(sale, R.id.lvMsgs, 10);
        assertEquals(10, rows(saleLv));
        ((View) saleLv.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        // Clicking the footer loads the next page, bringing the list to all twelve seeded
        // messages.
        loaded(sale, R.id.lvMsgs, 12);
        // Row 1 is a phone-of-the-day message, which passes its date to DailyPhoneActivity.
        row(saleLv, 1).performClick();
        Intent daily = shadowOf(sale).getNextStartedActivity();
        assertEquals(DailyPhoneActivity.class.getName(), daily.getComponent().getClassName());
        assertEquals("2018-05-30", daily.getStringExtra("date"));
        // Row 7 is an activity message; the expected URL carries the server's port, the address
        // set in pointAppAtServer.
        row(saleLv, 7).performClick();
        Intent web = shadowOf(sale).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + server.port() + "/b2bmobile/act/sale.html", web.getStringExtra("url"));
    }

    @Test
    public void pushOfType100LogsOutWithTheOtherDeviceDialog() throws Exception {
        login("13800000000", "123456");
        // A cart line makes the main screen show its cart badge, so the test can check that logout
        // hides it.
        serverCart("B1001", "P001", 2);
        final MainActivity main = start(MainActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.main_shoppingcart_msg).getVisibility() == View.VISIBLE;
            }
        });
        // Type 100 is sent with an empty id and content.
        push(100, "{\"id\":\"\",\"content\":\"\"}");
        // The push clears the saved login flag, so readIsLogin returns null.
        assertNull(SaveInfoUnit.readIsLogin(main));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        assertEquals("    您的账号已在其他设备登录    ", text(dialog.getView(), R.id.tv_content));
        // After logout the cart badge is gone and the me tab routes to the login screen.
        assertEquals(View.GONE, main.findViewById(R.id.main_shoppingcart_msg).getVisibility());
        main.findViewById(R.id.mainMeTab).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneOfTheDayBuyAndShare() throws Exception {
        // No login is needed; the screen loads the phone for the date in its intent.
        final DailyPhoneActivity daily = start(DailyPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyPhoneActivity.class).putExtra("date", "2018-05-28"));
        // The buy button becomes visible only after the phone's data has loaded.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return daily.findViewById(R.id.buy).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("￥6999.00", text(daily, R.id.dailyPhonePrice));
        daily.findViewById(R.id.buy).performClick();
        Intent detail = shadowOf(daily).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P001", detail.getStringExtra("productId"));

        daily.findViewById(R.id.share).performClick();
        // Share opens a dialog, and its message option starts an SMS intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.messageShare).performClick();
        Intent sms = shadowOf(daily).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS text shows the price without the label's two fixed decimals.
        assertTrue(sms.getStringExtra("sms_body").contains(text(daily, R.id.dailyPhoneName) + "现在只要6999.0元"));
        // the link in the text opens the phone's page
        String body = sms.getStringExtra("sms_body");
        // The link is everything from the first "http" in the body; page fetches it from the
        // server and throws if the server lacks that page.
        assertTrue(page(body.substring(body.indexOf("http"))).contains("6999.00"));
    }

    @Test
    public void webPageBridgeOpensProductPartsAndShop() throws Exception {
        // The page is served by the in-process server.
        String url = "http://127.0.0.1:" + server.port() + "/b2bmobile/act/sale.html";
        WebActivity web = start(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url));
        assertEquals(url, shadowOf(web.wv).getLastLoadedUrl());
        // The app registers its bridge object under the name androidInterface; call invokes bridge
        // methods through reflection.
        Object bridge = shadowOf(web.wv).getJavascriptInterface("androidInterface");
        call(bridge, "toPhoneDetail", "P001");
        assertOpened(web, ProductDetailActivity.class, "productId", "P001");
        call(bridge, "toPartDetail", "P025");
        assertOpened(web, PartsDetailsActivity.class, "productId", "P025");
        call(bridge, "toShop", "S001");
        // The shop id travels in the extra "CompanyId", not "productId".
        assertOpened(web, SellerGoodsActivity.class, "CompanyId", "S001");
    }

    // ---- rules ----

    /** An unpaid online order can be paid until its time runs out; cash on delivery has no deadline. */
    @Test
    public void orderExpiryInTheLists() throws Exception {
        login("13800000000", "123456");
        // Two orders are backdated after they are placed, so their rows count as old; live is
        // placed afterwards with the current time.
        String expired = placeOrder("P001", "0");
        String cod = placeOrder("P003", "1");
        synchronized (server.store()) {
            server.store().order(expired).orderTime = "2018-05-01 10:00:00";
            server.store().order(cod).orderTime = "2018-05-01 09:00:00";
        }
        // The list shows these newest first: live in row 1, then the expired online order, then
        // the cash-on-delivery order.
        String live = placeOrder("P025", "0");
        AllOrdersActivity orders = openOrders(R.id.my_yhj_order_payment);
        ListView lv = loaded(orders, R.id.all_order_payment_lv, 3);
        assertTrue(text(row(lv, 1), R.id.all_order_item_btn).startsWith("去支付 "));
        assertEquals("订单已过期", text(row(lv, 2), R.id.all_order_item_btn));
        assertEquals("货到付款", text(row(lv, 3), R.id.all_order_item_type));
        // The cash-on-delivery row has no pay button, and so no deadline text.
        assertEquals(View.GONE, row(lv, 3).findViewById(R.id.all_order_item_btn).getVisibility());

        // The pay button starts ToPayActivity with the row's order id and amount.
        row(lv, 1).findViewById(R.id.all_order_item_btn).performClick();
        // the amount to pay is the row's: goods 159 and the shop's fare 10
        assertEquals(169.0, shadowOf(orders).peekNextStartedActivity().getDoubleExtra("orderAmount", 0), 0.001);
        // peekNextStartedActivity above leaves the intent queued, so assertOpened can still take
        // it here.
        assertOpened(orders, ToPayActivity.class, "orderId", live);
        // Tapping an expired row starts nothing, while the cash-on-delivery row opens its payment
        // details.
        lv.performItemClick(row(lv, 2), 2, 2);
        assertNull(shadowOf(orders).getNextStartedActivity());
        lv.performItemClick(row(lv, 3), 3, 3);
        assertOpened(orders, OrderPaymentDetailsActivity.class, "mOrderId", cod);
    }

    /** Each push type posts a notification that opens its screen; logged out, only sale pushes do. */
    @Test
    public void notificationRoutingByType() throws Exception {
        // Notification ids in this test equal the push type, which opens relies on.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Logged out, order and account pushes post no notification.
        push(0, "{\"id\":\"G901\",\"content\":\"c\",\"orderId\":\"O1001\",\"orderState\":3}");
        push(2, "{\"id\":\"G902\",\"content\":\"c\"}");
        assertEquals(0, shadowOf(nm).size());
        // A type-1 push with a date opens the phone-of-the-day screen.
        push(1, "{\"id\":\"G001\",\"content\":\"c\",\"title\":\"t\",\"url\":\"\",\"date\":\"2018-05-25\"}");
        assertEquals(DailyPhoneActivity.class.getName(), opens(nm, 1).getComponent().getClassName());
        push(3, "{\"id\":\"G007\",\"content\":\"c\",\"url\":\"http://127.0.0.1/act\"}");
        Intent web = opens(nm, 3);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/act", web.getStringExtra("url"));

        // After login, the same order and account pushes post notifications.
        login("13800000000", "123456");
        push(0, "{\"id\":\"G901\",\"content\":\"c\",\"orderId\":\"O1001\",\"orderState\":3}");
        Intent order = opens(nm, 0);
        assertEquals(AllOrdersActivity.class.getName(), order.getComponent().getClassName());
        // The notification passes the message id along, together with the order tab to show.
        assertEquals(2, order.getIntExtra("position", -1));
        assertEquals("G901", order.getStringExtra("id"));
        push(2, "{\"id\":\"G902\",\"content\":\"c\"}");
        Intent account = opens(nm, 2);
        assertEquals(MessagesActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(2, account.getIntExtra("positionType", -1));
    }

    // ---- helpers ----

    /** Places an order for B1001 through the server's checkout endpoint; toPay "1" is cash on delivery. */
    private static String placeOrder(String productId, String toPay) throws Exception {
        // Adds a cart line for the buyer, then reads back its id as the last element of the cart,
        // under the store lock.
        serverCart("B1001", productId, 1);
        String lineId;
        synchronized (server.store()) {
            lineId = server.store().cart.get(server.store().cart.size() - 1).id;
        }
        // Posts the checkout form to the server's saveOrder endpoint with a fixed address and
        // delivery day.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/b2bmobile/interface/Android1/saveOrder.do").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("buyerId=B1001&buyerAddrId=A1001&deliveryDay=0&toPay=" + toPay + "&shoppingCartIds=" + lineId)
                .getBytes(StandardCharsets.UTF_8));
        out.close();
        // The delimiter "\A" matches only at the start of input, so next returns the whole reply
        // as one token.
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Returns data.orderId from the reply; a reply without it makes getJSONObject or getString
        // throw JSONException.
        return new JSONObject(reply).getJSONObject("data").getString("orderId");
    }

    private static String orderNo(String orderId) {
        synchronized (server.store()) {
            return server.store().order(orderId).orderNo;
        }
    }

    /** Opens the orders screen from a row of the me tab. */
    private static AllOrdersActivity openOrders(int meRow) throws Exception {
        // Settles after starting main and again after the tab click, so the me tab is drawn before
        // its row is clicked.
        MainActivity main = start(MainActivity.class);
        settle();
        main.findViewById(R.id.mainMeTab).performClick();
        settle();
        main.findViewById(meRow).performClick();
        // Takes the intent the row click started and builds that activity from it.
        return start(AllOrdersActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static MsgCenterActivity openMsgCentre() throws Exception {
        MainActivity main = start(MainActivity.class);
        settle();
        main.findViewById(R.id.mainMeTab).performClick();
        settle();
        // The message button starts the message centre, which is built from that intent.
        main.findViewById(R.id.yhj_btn_message).performClick();
        return start(MsgCenterActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Waits until the list holds at least n rows besides its header and footer rows, and returns it. */
    private static ListView loaded(final Activity a, final int id, final int n) throws Exception {
        // The list or its adapter may not exist until the reply arrives, hence the null checks.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView lv = (ListView) a.findViewById(id);
                return lv != null && lv.getAdapter() != null && rows(lv) >= n;
            }
        });
        // The list is looked up again rather than kept from inside the callable.
        return (ListView) a.findViewById(id);
    }

    private static int rows(ListView lv) {
        // Counts only data rows: an adapter count of 12 with one header and one footer gives 10.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The view of the list's row at an adapter position (header rows count). */
    private static View row(ListView lv, int position) throws Exception {
        // Settles so layout reflects the latest data; the tall screen in Config keeps whole lists
        // laid out. Position 3 with first visible 0 maps to child 3, and a null child fails the
        // test.
        settle();
        View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
        assertTrue("row " + position + " not laid out", v != null);
        return v;
    }

    /** Taps a row of an order list and starts the screen it opens. */
    private static Activity openRow(Activity a, ListView lv, int position) throws Exception {
        // The row's view and adapter position go to performItemClick as the list's own tap would
        // pass them.
        lv.performItemClick(row(lv, position), position, position);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // asSubclass makes the loaded class an Activity type, so start can build it.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static void waitText(final Activity a, final int id, final String expected) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    private static void clickDialogButton(FragmentActivity a, String name) throws Exception {
        // Settles so the CustomDialog fragment is committed before it is looked up.
        settle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        ViewGroup buttons = (ViewGroup) dialog.getView().findViewById(R.id.layout_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView b = (TextView) buttons.getChildAt(i);
            // A label must match the whole text, so a partial name finds no button and the test
            // fails.
            if (name.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        assertTrue("no button " + name, false);
    }

    /** A message from the push service (the Baidu push stand-in's message broadcast). */
    private static void push(int type, String data) throws Exception {
        // Broadcasts the push receiver's message action, limited to the app's package.
        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Wraps type and data into one JSON message: push(3, data) sends {"type":3,"data":data}.
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{\"type\":" + type + ",\"data\":" + data + "}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Settles so the receivers run before the caller reads the screen.
        settle();
    }

    /** The intent that the notification with this id opens. */
    private static Intent opens(NotificationManager nm, int id) {
        Notification n = shadowOf(nm).getNotification(id);
        // The notification's pending intent may hold several intents; the last one is the screen
        // it opens.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private static void call(Object bridge, String method, String arg) throws Exception {
        // getDeclaredMethod finds only a method declared on the bridge's own class that takes one
        // String.
        Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }

    private static void assertOpened(Activity from, Class<?> type, String extra, String value) {
        // Takes and removes the next started intent, so each call checks a different one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }
}
