/*
 * Runs end-to-end Robolectric tests of the shopping flow against a server held by the JobTest base
 * class: the cart, the confirm-order screen, addresses, invoices, cash on delivery and the pay
 * screens. Each test logs the buyer in and fills the server cart first. It then drives real
 * activities by clicking views and checks both the screen text and the server's Store. The Store
 * is only read or changed while holding its lock. Activities started for a result are run with
 * startForResult and handed back with returnResult, which share the requests map, so each
 * returnResult needs an earlier startForResult for the same activity.
 */
package com.elvelin.yhj;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.yhj.activity.AccountManagerActivity;
import com.elvelin.yhj.activity.AddressEditActivity;
import com.elvelin.yhj.activity.AddressMainActivty;
import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.AvtInvoiceActivity;
import com.elvelin.yhj.activity.ConfirmOrderActivity;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.NewAddressActivity;
import com.elvelin.yhj.activity.OrderPaymentDetailsActivity;
import com.elvelin.yhj.activity.PayWebActivity;
import com.elvelin.yhj.activity.SelectAddressActivity;
import com.elvelin.yhj.activity.SelectInvoiceInfo;
import com.elvelin.yhj.activity.ShopCartActivity;
import com.elvelin.yhj.activity.ToPayActivity;
import com.elvelin.yhj.entity.ShopCartItem;
import com.elvelin.yhj.view.SelectValueDialog;
import com.wangyin.wepay.TradeInfo;
import com.wangyin.wepay.WePay;
import com.wangyin.wepay.WePayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import mallserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen keeps every cart and order row laid out at once, because row() only searches the
 * list's shown children.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class CartJobTest extends JobTest {

    /**
     * Two shops' lines: P001 at 6999 each and P023 at 69 each, so the opening total is 2×6999 +
     * 3×69 = 14205.00 and the pay button counts 2 + 3 = 5 pieces.
     */
    @Test
    public void cartChangesQuantitySelectsDeletesAndChecksOut() throws Exception {
        login("13800000000", "123456");
        serverCart("B1001", "P001", 2);
        serverCart("B1001", "P023", 3);
        final MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.mainShopCartTab).performClick();
        // Returns only once the list has two groups, one per shop, after the cart tab fetched the
        // server cart.
        final ExpandableListView list = cartList(main, 2);
        assertEquals("14205.00", text(main, R.id.tv_total));
        assertEquals("结算(5)", text(main, R.id.btn_pay));
        assertEquals("5", text(main, R.id.main_shoppingcart_msg));

        // one more P001: the server holds 3 and the badge follows
        row(list, "P001").findViewById(R.id.btn_add).performClick();
        // The add click goes to the server, so the check polls the server's count and the badge
        // together rather than asserting right after the click.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serverNum("B1001", "P001") == 3 && "6".equals(text(main, R.id.main_shoppingcart_msg));
            }
        });
        // 3×6999 + 3×69 = 21204.00 once the server has accepted the third P001.
        assertEquals("21204.00", text(main, R.id.tv_total));

        // unselect the parts: the total and the count leave them out
        row(list, "P023").findViewById(R.id.cb_select_all).performClick();
        // With P023 unselected only 3×6999 = 20997.00 stays, and the button counts the 3 P001
        // pieces.
        assertEquals("20997.00", text(main, R.id.tv_total));
        assertEquals("结算(3)", text(main, R.id.btn_pay));

        // delete mode: mark the parts, confirm, and the server drops the line
        main.findViewById(R.id.btn_right).performClick();
        // In delete mode the same checkbox marks a line for deletion rather than for payment.
        row(list, "P023").findViewById(R.id.cb_select_all).performClick();
        main.findViewById(R.id.btn_del).performClick();
        // The dialog states the number of marked lines, here the one P023 line.
        assertEquals("确定删除选中的1件商品吗？", dialogText(main));
        dialogButton(main, "确定").performClick();
        // The delete is done once the server line is gone and the list has dropped to the P001
        // shop only.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serverNum("B1001", "P023") == 0 && list.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        // Leaves delete mode, so that the pay button below checks out instead of deleting.
        main.findViewById(R.id.btn_right).performClick();

        // check out the selection
        main.findViewById(R.id.btn_pay).performClick();
        // Only the still-selected P001 is passed on, as a comma-joined productIds extra that
        // confirm() also uses.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P001", next.getStringExtra("productIds"));

        // nothing selected: a toast and no screen
        main.findViewById(R.id.cb_confirm_check_all).performClick();
        // The check-all box was set, so one click clears every line and the pay click then finds
        // nothing selected.
        main.findViewById(R.id.btn_pay).performClick();
        assertEquals("您还没有选择商品哦", lastToast());
        // Checks that no screen opened, using the queue that the earlier getNextStartedActivity
        // call emptied.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the cart screen that product pages open shows the same cart, with a back button
        ShopCartActivity cartScreen = start(ShopCartActivity.class);
        // One shop is left, since the P023 line was deleted on the server.
        cartList(cartScreen, 1);
        cartScreen.findViewById(R.id.btn_left).performClick();
        assertTrue(cartScreen.isFinishing());
    }

    /**
     * Goods 6999 + 2×45 = 7089, plus a fare of 8 for the second shop, give 7097.00; using the
     * three coupons of 10 gives 7067.00.
     */
    @Test
    public void confirmOrderWithCouponInvoiceAndRemarkCreatesTheOrder() throws Exception {
        login("13800000000", "123456");
        serverCart("B1001", "P001", 1);
        serverCart("B1001", "P030", 2);
        final ConfirmOrderActivity confirm = confirm("P001,P030");
        assertEquals("收货人：张三", text(confirm, R.id.tv_name));
        // goods 6999 + 90, the second shop's fare 8 (under its free line), three first-login coupons of 10
        assertEquals("实付款：￥7097.00", text(confirm, R.id.tv_rel_money));
        assertEquals("(含运费￥8.00)", text(confirm, R.id.tv_delivery));
        // Each shop is one group, so two groups for P001 and P030.
        ExpandableListView list = (ExpandableListView) confirm.findViewById(R.id.elv_list_cart);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The coupon count field shows how many coupons this order can take.
        assertEquals("3", text(confirm, R.id.et_num));
        confirm.findViewById(R.id.cb_use_coupon).performClick();
        assertEquals("实付款：￥7067.00", text(confirm, R.id.tv_rel_money));

        // the invoice row opens the invoice choice; a common invoice is saved and shown
        assertEquals("不开发票", text(confirm, R.id.tv_invoice_value));
        // This row opens the invoice choice for a result; startForResult then runs that screen.
        confirm.findViewById(R.id.rlt_top).performClick();
        final SelectInvoiceInfo invoice = startForResult(confirm, SelectInvoiceInfo.class);
        invoice.findViewById(R.id.rb_common_invoice).performClick();
        invoice.findViewById(R.id.btn_sure).performClick();
        // The common invoice is saved on the server first, so the screen finishes only after its
        // answer.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return invoice.isFinishing();
            }
        });
        // Gives the invoice screen's result to the confirm screen, which then shows the saved
        // invoice's title.
        returnResult(confirm, invoice);
        String invoiceTitle = text(confirm, R.id.tv_invoice_value);
        assertTrue(invoiceTitle, invoiceTitle.startsWith("普通发票"));

        // a remark for the second shop, then submit
        ((TextView) row(list, "P030").findViewById(R.id.tv_remark)).setText("请下午送");
        // Submitting waits for the next started screen, which must be the pay screen with the
        // order's id and amount.
        Intent next = submit(confirm);
        assertEquals(ToPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7067.0, next.getDoubleExtra("orderAmount", 0), 0.001);
        // The server must agree with the screen: the same paid total, all three coupons used, the
        // remark kept under the shop id S004, the common invoice ("0") linked to the order, and an
        // empty cart.
        synchronized (server.store()) {
            Store.Order o = server.store().order(next.getStringExtra("orderId"));
            assertEquals(7067.0, server.store().actualTotal(o), 0.001);
            assertEquals(3, o.couponsUsed);
            assertEquals("请下午送", o.remarks.get("S004"));
            assertEquals("0", server.store().invoiceOf("B1001").type);
            assertEquals(server.store().invoiceOf("B1001").id, o.invoiceId);
            assertEquals(0, server.store().cartOf("B1001").size());
        }
    }

    @Test
    public void jdPayPageEndsUnpaidAndBackAsksBeforeLeaving() throws Exception {
        // P030 ×2 = 90 plus the fare of 8 makes an order of 98.
        login("13800000000", "123456");
        serverCart("B1001", "P030", 2);
        Intent toPayIntent = submit(confirm("P030"));
        String orderId = toPayIntent.getStringExtra("orderId");
        // Opens the pay screen with the same intent that submit returned, so it carries the order
        // id and amount.
        final ToPayActivity toPay = start(ToPayActivity.class, toPayIntent);
        assertEquals("￥98.0", text(toPay, R.id.orderAmount));

        // JD pay opens the pay page of the server
        toPay.findViewById(R.id.pay).performClick();
        // The pay click starts the web pay screen for a result; its WebView loads the server's pay
        // page.
        PayWebActivity web = startForResult(toPay, PayWebActivity.class);
        WebView wv = (WebView) web.findViewById(R.id.wv);
        // page() is given the last URL the WebView was told to load, and the page HTML is searched
        // for the amount.
        String page = page(shadowOf(wv).getLastLoadedUrl());
        assertTrue(page, page.contains("应付金额：￥98.00"));
        // confirming the payment leads to the unpaid page, and the order stays to pay
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Feeding a link to the WebViewClient stands for a tap on it; the client decides whether
        // to load the target or open a screen.
        client.shouldOverrideUrlLoading(wv, link(page, "确认支付"));
        page = page(shadowOf(wv).getLastLoadedUrl());
        assertTrue(page, page.contains("未能完成付款"));
        // State "1" stays after the pay page's confirmation, since the order did not become paid.
        synchronized (server.store()) {
            assertEquals("1", server.store().order(orderId).state);
        }
        // its "view the order" command opens the order's payment details
        client.shouldOverrideUrlLoading(wv, link(page, "查看订单"));
        // The order-view link opens the payment details for this order id and finishes the web
        // screen.
        Intent detail = shadowOf(web).getNextStartedActivity();
        assertEquals(OrderPaymentDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getStringExtra("mOrderId"));
        assertTrue(web.isFinishing());
        // The web screen's result finishes the pay screen too.
        returnResult(toPay, web);
        assertTrue(toPay.isFinishing());

        // back on the pay screen asks before leaving
        final ToPayActivity again = start(ToPayActivity.class, toPayIntent);
        // The first back press only shows a dialog; continuing to pay keeps the screen, and only
        // the give-up button finishes it.
        again.findViewById(R.id.btn_left).performClick();
        assertTrue(!again.isFinishing());
        dialogButton(again, "继续支付").performClick();
        assertTrue(!again.isFinishing());
        again.findViewById(R.id.btn_left).performClick();
        dialogButton(again, "放弃付款").performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void addressBookAddsEditsDeletesAndSetsTheDefault() throws Exception {
        // The buyer starts with one address on the server, which the list must show before any
        // change.
        login("13800000000", "123456");
        AccountManagerActivity account = start(AccountManagerActivity.class);
        account.findViewById(R.id.tv_addr_manager).performClick();
        Intent toBook = shadowOf(account).getNextStartedActivity();
        // The address book is built with a controller rather than start(), so the test can pause
        // and resume it to make it reload.
        ActivityController<AddressMainActivty> book = Robolectric.buildActivity(AddressMainActivty.class, toBook).setup();
        final ListView lv = (ListView) book.get().findViewById(R.id.lv);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == 1;
            }
        });

        // add: an empty field toasts; the four pickers walk down to a town
        book.get().findViewById(R.id.btn_add_new_addr).performClick();
        // Saving an empty form fails on the first required field, the receiver, with a toast and
        // no server call.
        final NewAddressActivity add = start(NewAddressActivity.class, shadowOf(book.get()).getNextStartedActivity());
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写收货人", lastToast());
        ((TextView) add.findViewById(R.id.et_shipping_person)).setText("李四");
        ((TextView) add.findViewById(R.id.et_tel)).setText("13900000000");
        // The province field opens the region picker; each pick() waits for the next level to list
        // its names, going through four levels down to a town.
        add.findViewById(R.id.tv_province).performClick();
        for (String name : new String[]{"广东省", "深圳市", "福田区", "华强北街道"}) pick(add, name);
        assertEquals("华强北街道", text(add, R.id.tv_town));
        ((TextView) add.findViewById(R.id.et_detail_addr)).setText("深南中路1号");
        ((CheckBox) add.findViewById(R.id.cb_set_defalut)).setChecked(true);
        // Saving goes to the server, so the test waits for the screen to finish and then reads the
        // stored address.
        add.findViewById(R.id.btn_save).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // The town code is taken from the picked town, and the checked box makes the address the
        // default.
        final Store.Address added = address("李四");
        assertEquals("440304002", added.townCode);
        assertTrue(added.isDefault);

        // back on the list: the new default comes first; make the old one the default again
        book.pause().resume();
        // The resumed list fetches again; the wait is for both the adapter count and the laid-out
        // rows, because the rows are read next.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2;
            }
        });
        // The new default is listed first, so the old address is the second row, and its checkbox
        // makes it the default again.
        assertEquals("李四", text(lv.getChildAt(0), R.id.tv_name));
        lv.getChildAt(1).findViewById(R.id.cb_set_addr).performClick();
        // Setting one default must clear the other on the server.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return address("张三").isDefault && !address("李四").isDefault;
            }
        });

        // edit the new one, then delete it from its edit screen
        final AddressEditActivity edit = editAddress(book, lv, "李四");
        ((TextView) edit.findViewById(R.id.et_detail_addr)).setText("深南中路2号");
        edit.findViewById(R.id.btn_save).performClick();
        // The edit screen saves to the server before it finishes, so both the finish and the new
        // street are waited for.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing() && "深南中路2号".equals(address("李四").street);
            }
        });
        // editAddress resumes the list first, so the row found already shows the edited street.
        final AddressEditActivity del = editAddress(book, lv, "李四");
        // The right button asks for confirmation, and the server deletes the address only after
        // the confirm button.
        del.findViewById(R.id.btn_right).performClick();
        dialogButton(del, "确定").performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return del.isFinishing() && address("李四") == null;
            }
        });
    }

    @Test
    public void cashOnDeliveryNeedsTheSmsCodeAndGoesToTheOrderList() throws Exception {
        login("13800000000", "123456");
        serverCart("B1001", "P009", 1);
        serverCart("B1001", "P023", 2);
        // a shop without cash on delivery: the choice is not offered
        ConfirmOrderActivity online = confirm("P009");
        // P009's shop offers no cash on delivery, so that option is hidden.
        assertEquals(View.GONE, online.findViewById(R.id.cb_cash_on_delivery_pay).getVisibility());

        final ConfirmOrderActivity confirm = confirm("P023");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.cb_cash_on_delivery_pay).getVisibility());
        // Choosing cash on delivery shows the SMS code fields after a server answer, hence the
        // wait.
        confirm.findViewById(R.id.cb_cash_on_delivery_pay).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return confirm.findViewById(R.id.validateLayout).getVisibility() == View.VISIBLE;
            }
        });
        // The code request goes to the server, and its success toast arrives later.
        confirm.findViewById(R.id.getValidateCode).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(lastToast()).startsWith("验证码已发送");
            }
        });
        // a wrong code is refused on the screen
        int orderCount = orderCount();
        ((TextView) confirm.findViewById(R.id.validateCode)).setText("0");
        // A wrong code is rejected with a toast, and no order is made on the server.
        confirm.findViewById(R.id.btn_pay).performClick();
        assertEquals("验证码输入错误", lastToast());
        assertEquals(orderCount, orderCount());
        // the right code places a cash-on-delivery order, and OK goes to the order list
        ((TextView) confirm.findViewById(R.id.validateCode)).setText(server.lastSmsCode("13800000000"));
        // The right code is the last one the server sent to this phone number; the order dialog
        // appears after the server answer, and idle() runs posted work on each poll.
        confirm.findViewById(R.id.btn_pay).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return confirm.getSupportFragmentManager().findFragmentByTag("CustomDialog") != null;
            }
        });
        // 2×69 = 138.00, with the payment mode given as cash on delivery.
        assertTrue(dialogText(confirm), dialogText(confirm).contains("应付金额：￥138.00\n支付方式：货到付款"));
        dialogButton(confirm, "确定").performClick();
        Intent orders = shadowOf(confirm).getNextStartedActivity();
        assertEquals(AllOrdersActivity.class.getName(), orders.getComponent().getClassName());
        // The OK button opens the order list at tab position 1.
        assertEquals(1, orders.getIntExtra("position", 0));
        synchronized (server.store()) {
            assertEquals(orderCount + 1, server.store().ordersOf("B1001").size());
            // Only the new P023 order is checked; it must be flagged "1" in toPay.
            for (Store.Order o : server.store().ordersOf("B1001")) if (o.items.get(0).productId.equals("P023")) assertEquals("1", o.toPay);
        }
    }

    @Test
    public void everyItemMustShipToTheChosenAddressCity() throws Exception {
        login("13800000000", "123456");
        serverCart("B1001", "P020", 1);
        // A second address in Shenzhen is put straight into the server store, under the lock, so
        // the select screen lists two.
        Store.Address shenzhen = new Store.Address();
        shenzhen.id = "A9";
        shenzhen.buyerId = "B1001";
        shenzhen.buyerName = "王五";
        shenzhen.buyerPhone = "13900000000";
        shenzhen.provinceCode = "440000";
        shenzhen.cityCode = "440300";
        shenzhen.countyCode = "440304";
        shenzhen.townCode = "440304002";
        shenzhen.street = "华强北路3号";
        synchronized (server.store()) {
            server.store().addresses.add(shenzhen);
        }
        // the Shenzhen-only shop does not ship to the default Beijing address
        final ConfirmOrderActivity confirm = confirm("P020");
        ExpandableListView list = (ExpandableListView) confirm.findViewById(R.id.elv_list_cart);
        assertEquals("无地市权限", text(row(list, "P020"), R.id.tv_price));
        assertEquals("无法计算", text(confirm, R.id.tv_rel_money));
        // Submitting is refused with a toast while any line cannot ship to the chosen city.
        confirm.findViewById(R.id.btn_pay).performClick();
        assertEquals("抱歉，订单列表中有商品您没有地市权限购买", lastToast());

        // choose the Shenzhen address: the total is back and the order goes through
        confirm.findViewById(R.id.rel_select_addr).performClick();
        SelectAddressActivity select = startForResult(confirm, SelectAddressActivity.class);
        final ListView lv = (ListView) select.findViewById(R.id.lv);
        // Waits until both addresses are laid out, then clicks the added one by its receiver name.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getChildCount() == 2;
            }
        });
        for (int i = 0; i < 2; i++) {
            if ("王五".equals(text(lv.getChildAt(i), R.id.tv_name))) lv.getChildAt(i).performClick();
        }
        // The chosen address comes back as a result; the confirm screen then recomputes the total,
        // here P020 at 2798.00.
        returnResult(confirm, select);
        assertEquals("收货人：王五", text(confirm, R.id.tv_name));
        assertEquals("实付款：￥2798.00", text(confirm, R.id.tv_rel_money));
        Intent toPay = submit(confirm);
        // The order must be stored with the chosen address id A9.
        synchronized (server.store()) {
            assertEquals("A9", server.store().order(toPay.getStringExtra("orderId")).addressId);
        }
    }

    @Test
    public void vatInvoiceUploadsFiveCertificatesAndIsShownOnTheOrder() throws Exception {
        login("13800000000", "123456");
        serverCart("B1001", "P001", 1);
        // P001 alone, then the invoice row opens the invoice choice, and its VAT option opens the
        // VAT form for a result.
        ConfirmOrderActivity confirm = confirm("P001");
        confirm.findViewById(R.id.rlt_top).performClick();
        SelectInvoiceInfo select = startForResult(confirm, SelectInvoiceInfo.class);
        select.findViewById(R.id.rb_vat_invoice).performClick();
        final AvtInvoiceActivity avt = startForResult(select, AvtInvoiceActivity.class);
        // Each text field gets a value from its view id; the company name is then overwritten so
        // the confirm screen can be checked for it.
        int[] fields = {R.id.et_vat_company_name, R.id.et_vat_identifier, R.id.et_vat_address, R.id.et_vat_telephone,
                R.id.et_vat_bank, R.id.et_vat_bank_account};
        for (int id : fields) ((TextView) avt.findViewById(id)).setText("91110000" + id);
        ((TextView) avt.findViewById(R.id.et_vat_company_name)).setText("通达数码有限公司");

        // each certificate: pick a picture from the gallery, then tap to upload it
        java.io.File picture = new java.io.File(avt.getCacheDir(), "license.png");
        // Fetches the server's license image into the cache dir, so the picker hands back a real
        // PNG file.
        java.nio.file.Files.write(picture.toPath(), bytes("http://127.0.0.1:" + server.port() + "/b2bmobile/img/license.png"));
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        final int[] slots = {R.id.vat_invoice_license, R.id.vat_invoice_registration_certificate,
                R.id.vat_invoice_taxpayer_certificate, R.id.vat_invoice_code_certificate, R.id.vat_invoice_bank_licence};
        // The first click on a slot starts the image pick, which must be ACTION_PICK; the chosen
        // URI is delivered as its result, and the second click uploads it.
        for (int i = 0; i < slots.length; i++) {
            avt.findViewById(slots[i]).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(avt).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(avt).callOnActivityResult(pick.requestCode, android.app.Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.parse("content://media/external/images/media/" + i)));
            avt.findViewById(slots[i]).performClick();
        }
        final int[] labels = {R.id.vat_invoice_license_text, R.id.vat_invoice_registration_certificate_text,
                R.id.vat_invoice_taxpayer_certificate_text, R.id.vat_invoice_code_certificate_text, R.id.vat_invoice_bank_licence_text};
        // Uploads run in the background; the wait ends when all five labels show the done text.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int id : labels) if (!"上传图片完成".equals(text(avt, id))) return false;
                return true;
            }
        });

        // save: the server keeps the VAT invoice with the five files, and the order screen shows it
        avt.findViewById(R.id.saveAvtIncoice).performClick();
        // Saving sends the form and the five upload ids to the server; the screen finishes when it
        // answers.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return avt.isFinishing();
            }
        });
        // Each result goes back one level: from the VAT form to the invoice choice, then from the
        // invoice choice to the confirm screen.
        returnResult(select, avt);
        select.findViewById(R.id.btn_sure).performClick();
        returnResult(confirm, select);
        assertEquals("通达数码有限公司", text(confirm, R.id.tv_invoice_value));
        synchronized (server.store()) {
            Store.Invoice invoice = server.store().invoiceOf("B1001");
            // Five uploads, one per slot, and the saved invoice has type "1" and points at
            // uploaded files.
            assertEquals(5, server.store().uploads.size());
            assertEquals("1", invoice.type);
            assertTrue(server.store().uploads.containsKey(invoice.bankLicence));
            assertTrue(server.store().uploads.containsKey(invoice.businessLicense));
        }
    }

    @Test
    public void payFailedScreenPaysAgainOpensTheOrderOrGoesHome() throws Exception {
        login("13800000000", "123456");
        serverCart("B1001", "P030", 2);
        Intent toPayIntent = submit(confirm("P030"));
        String orderId = toPayIntent.getStringExtra("orderId");

        // the pay SDK's answer is unpaid: the pay-failed screen shows; pay again brings the pay choice back
        ToPayActivity toPay = payFails(toPayIntent);
        // payFails leaves the pay-failed fragment shown; the repay button brings the pay button
        // back after idle().
        assertEquals(View.VISIBLE, toPay.findViewById(R.id.repay).getVisibility());
        toPay.findViewById(R.id.repay).performClick();
        idle();
        assertTrue(toPay.findViewById(R.id.pay) != null);
        // open the order
        toPay = payFails(toPayIntent);
        // A fresh failed screen each time, because opening the order or going home finishes the
        // screen.
        toPay.findViewById(R.id.btn_right).performClick();
        Intent detail = shadowOf(toPay).getNextStartedActivity();
        assertEquals(OrderPaymentDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getStringExtra("mOrderId"));
        assertTrue(toPay.isFinishing());
        // go home
        toPay = payFails(toPayIntent);
        toPay.findViewById(R.id.returnHome).performClick();
        Intent home = shadowOf(toPay).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Going home opens MainActivity with fragment 0.
        assertEquals(0, home.getIntExtra("whichFragment", -1));
        // None of these steps pays the order, so the server state stays "1".
        synchronized (server.store()) {
            assertEquals("1", server.store().order(orderId).state);
        }
    }

    @Test
    public void quantityChangesFollowTheServersAnswersAndTheStock() throws Exception {
        login("13800000000", "123456");
        // P003 and P001 sit in the same shop, hence one group.
        serverCart("B1001", "P003", 3);
        serverCart("B1001", "P001", 2);
        final MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.mainShopCartTab).performClick();
        final ExpandableListView list = cartList(main, 1);
        // P003 has 3 in stock: the count stops there and asks nothing
        View p003 = row(list, "P003");
        // P003 has exactly as much stock as is in the cart, so the row warns and the add button
        // changes nothing on screen.
        assertTrue(text(p003, R.id.tv_has_number).startsWith("库存紧张"));
        p003.findViewById(R.id.btn_add).performClick();
        assertEquals("3", text(p003, R.id.et_number));

        // 201: the stock fell on the server meanwhile; its message shows and the old count stays
        synchronized (server.store()) {
            // The server's stock is cut below the cart's count, so the next add is refused with a
            // message that names the limit.
            server.store().product("P001").stock = 2;
        }
        row(list, "P001").findViewById(R.id.btn_add).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "库存不足，最多可购买2件".equals(lastToast());
            }
        });
        // The refused change leaves both the row and the server at 2.
        assertEquals("2", text(row(list, "P001"), R.id.et_number));
        assertEquals(2, serverNum("B1001", "P001"));

        // 202: the line is gone on the server (another device); the cart is fetched again
        synchronized (server.store()) {
            // Removes the second cart line of the buyer, P001, as if another device had deleted
            // it.
            server.store().cart.remove(server.store().cartOf("B1001").get(1));
        }
        row(list, "P001").findViewById(R.id.btn_add).performClick();
        // The add fails for the missing line, the cart is fetched again, and only P003 stays in
        // the shop.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getChildrenCount(0) == 1;
            }
        });
        // The badge follows the fetched cart, which holds P003's 3 pieces.
        assertEquals("3", text(main, R.id.main_shoppingcart_msg));
    }

    @Test
    public void totalsAddFaresAndTakeOffCouponsOfEitherRule() throws Exception {
        login("13800000000", "123456");
        synchronized (server.store()) {
            // 9 × 46.05 = 414.45 of P023 with P030's 90 and its fare of 8, giving 512.45 before
            // coupons.
            server.store().product("P023").price = 46.05;
        }
        // rule 11: one coupon of 10 per full 500 of goods; goods 414.45 + 90, fare 8 for the 90
        serverCart("B1001", "P023", 9);
        serverCart("B1001", "P030", 2);
        ConfirmOrderActivity confirm = confirm("P023,P030");
        assertEquals("实付款：￥512.45", text(confirm, R.id.tv_rel_money));
        // Under rule 11, goods of 414.45 + 90 = 504.45 hold one full 500, so one coupon of 10 may
        // be used.
        assertEquals("1", text(confirm, R.id.et_num));
        confirm.findViewById(R.id.cb_use_coupon).performClick();
        assertEquals("502.45", text(confirm.findViewById(R.id.order_detail_common), R.id.tv_all));
        // The exact amounts must match, with no tolerance: 512.45 − 10 = 502.45, with one coupon
        // used.
        assertPaid(submit(confirm), 502.45, 1);

        // rule 12: every coupon held (two left) at once
        synchronized (server.store()) {
            // The submit emptied the cart, so both lines are put back for the next order.
            server.store().settings.couponRule = 12;
        }
        serverCart("B1001", "P023", 9);
        serverCart("B1001", "P030", 2);
        confirm = confirm("P023,P030");
        // Rule 12 hides rule 11's coupon row and shows its own, which offers all coupons still
        // held.
        assertEquals(View.GONE, confirm.findViewById(R.id.rel_common).getVisibility());
        assertEquals("共有2张代金券", text(confirm, R.id.tv_has_coupon6_num));
        confirm.findViewById(R.id.cb_use_coupon6).performClick();
        // 512.45 − 2×10 = 492.45, and both remaining coupons are used.
        assertEquals("实付款：￥492.45", text(confirm, R.id.tv_rel_money));
        assertPaid(submit(confirm), 492.45, 2);

        // rule 12 with none left: its message, and no order
        serverCart("B1001", "P023", 9);
        // P023 alone has no fare, so the total is 414.45; with no coupons left the rule-12 box
        // only shows its message.
        confirm = confirm("P023");
        confirm.findViewById(R.id.cb_use_coupon6).performClick();
        assertEquals("您没有可用的代金券", text(confirm, R.id.msg6));
        assertEquals("实付款：￥414.45", text(confirm, R.id.tv_rel_money));
        // The pay button is refused with the same message, and no screen opens.
        confirm.findViewById(R.id.btn_pay).performClick();
        assertEquals("您没有可用的代金券", lastToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    // ---- helpers ----

    /** The buyer B1001's address with that receiver, as the server holds it. */
    private static Store.Address address(String buyerName) {
        synchronized (server.store()) {
            // Returns the first address with that receiver, or null when there is none.
            for (Store.Address a : server.store().addressesOf("B1001")) if (a.buyerName.equals(buyerName)) return a;
            return null;
        }
    }

    /** Opens the edit screen from the address list's row of that receiver, once the list shows the server's. */
    private static AddressEditActivity editAddress(ActivityController<AddressMainActivty> book, final ListView lv,
                                                   final String buyerName) throws Exception {
        // Pausing and resuming makes the list fetch again after changes on another screen.
        book.pause().resume();
        final View[] row = new View[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < lv.getChildCount(); i++) {
                    View r = lv.getChildAt(i);
                    // Both the name and the street must match, so a row still showing an old
                    // street is not taken; address() must find the receiver here.
                    if (buyerName.equals(text(r, R.id.tv_name)) && text(r, R.id.tv_addr).endsWith(address(buyerName).street)) row[0] = r;
                }
                return row[0] != null;
            }
        });
        row[0].findViewById(R.id.btn_edit).performClick();
        // The edit button starts the edit screen, which start() then runs with that intent.
        return start(AddressEditActivity.class, shadowOf(book.get()).getNextStartedActivity());
    }

    /** Waits for the region picker to list the name, and picks it. */
    private static void pick(final FragmentActivity a, final String name) throws Exception {
        final View[] item = new View[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The dialog is tagged with SelectValueDialog's Class.toString() text; until it
                // and its view exist, l is null and the poll returns false.
                DialogFragment d = (DialogFragment) a.getSupportFragmentManager()
                        .findFragmentByTag(SelectValueDialog.class.toString());
                ListView l = d == null || d.getView() == null ? null : (ListView) d.getView().findViewById(R.id.lv);
                for (int i = 0; l != null && i < l.getChildCount(); i++) {
                    if (name.equals(text(l.getChildAt(i), R.id.tv))) item[0] = l.getChildAt(i);
                }
                return item[0] != null;
            }
        });
        // Clicking the row picks the name; the picker may then load the next level.
        item[0].performClick();
    }

    /** The pay screen after the JD pay SDK (the billing stand-in) answered unpaid. */
    private static ToPayActivity payFails(Intent toPayIntent) throws Exception {
        // idle() lets the screen settle before WePay.pay starts WePayActivity for a result.
        ToPayActivity toPay = start(ToPayActivity.class, toPayIntent);
        idle();
        WePay.pay(toPay, new TradeInfo(), 1);
        // The pay activity is returned untouched, so the pay screen gets no payment and shows the
        // cancel toast and the pay-failed fragment.
        returnResult(toPay, startForResult(toPay, WePayActivity.class));
        assertEquals("支付取消了", lastToast());
        assertTrue(toPay.getSupportFragmentManager().findFragmentByTag("PayFailFragment") != null);
        return toPay;
    }

    /** The order that the pay screen was opened for: its amount, exact, as the server's and with the coupons used. */
    private static void assertPaid(Intent toPay, double amount, int coupons) {
        // Delta 0 needs the exact same double on the intent and from the server.
        assertEquals(amount, toPay.getDoubleExtra("orderAmount", 0), 0);
        synchronized (server.store()) {
            Store.Order o = server.store().order(toPay.getStringExtra("orderId"));
            assertEquals(amount, server.store().actualTotal(o), 0);
            assertEquals(coupons, o.couponsUsed);
        }
    }

    /** Presses submit on the confirm screen and returns the screen it opens. */
    private static Intent submit(final ConfirmOrderActivity confirm) throws Exception {
        confirm.findViewById(R.id.btn_pay).performClick();
        // The array lets the anonymous Callable hand the intent out; the wait ends at the first
        // started screen.
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(confirm).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The target of the page's link with the given text. */
    private static String link(String page, String label) {
        // The label goes into the regex as it is, so it must hold no regex metacharacters, and the
        // link must have exactly this HTML form.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">" + label + "</a>").matcher(page);
        assertTrue(label, m.find());
        return m.group(1);
    }

    /** ConfirmOrderActivity as the cart opens it, once the server's confirm list is shown. */
    private static ConfirmOrderActivity confirm(String productIds) throws Exception {
        // Opened directly with productIds, as the cart's pay button sends it, for example
        // "P001,P030".
        final ConfirmOrderActivity c = start(ConfirmOrderActivity.class,
                new Intent().putExtra("productIds", productIds));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The paid-total text is filled once the server's confirm data is shown; before
                // that it is empty.
                return text(c, R.id.tv_rel_money).length() > 0;
            }
        });
        return c;
    }

    /** The request codes of the activities started for a result. */
    private static final java.util.Map<android.app.Activity, Integer> requests = new java.util.HashMap<>();

    /** Starts the activity that the caller just started for a result. */
    private static <T extends android.app.Activity> T startForResult(android.app.Activity caller, Class<T> type) {
        // The intent is taken from the for-result queue and must name the expected class.
        org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), sent.intent.getComponent().getClassName());
        // The same launch is also in the plain started queue; taking it off keeps later
        // getNextStartedActivity calls and null checks correct.
        shadowOf(caller).getNextStartedActivity();
        T started = start(type, sent.intent);
        requests.put(started, sent.requestCode);
        return started;
    }

    /** Hands a finished activity's result back to the one that started it for a result. */
    private static void returnResult(android.app.Activity caller, android.app.Activity finished) {
        // The activity must have come from startForResult, otherwise remove returns null and
        // unboxing the request code throws NullPointerException.
        shadowOf(caller).callOnActivityResult(requests.remove(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Runs main-looper work that the result handler posted.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted UI updates and fragment
        // transactions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The cart list once it shows the given number of shops. */
    private static ExpandableListView cartList(final FragmentActivity a, final int shops) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The list view or its adapter may not exist yet while the server answer is
                // pending, hence the null checks.
                ExpandableListView l = (ExpandableListView) a.findViewById(R.id.elv_list_cart);
                return l != null && l.getExpandableListAdapter() != null
                        && l.getExpandableListAdapter().getGroupCount() == shops;
            }
        });
        return (ExpandableListView) a.findViewById(R.id.elv_list_cart);
    }

    /** The shown row of a product in an expandable list of ShopCartItems. */
    private static View row(ExpandableListView list, String productId) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i is the (first visible + i)th flat row; its packed position tells group rows
            // from item rows.
            long pos = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
            if (ExpandableListView.getPackedPositionType(pos) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) continue;
            ShopCartItem item = (ShopCartItem) list.getExpandableListAdapter().getChild(
                    ExpandableListView.getPackedPositionGroup(pos), ExpandableListView.getPackedPositionChild(pos));
            // Only shown rows are searched; a product scrolled out of view ends in the
            // AssertionError below.
            if (item.productId.equals(productId)) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + productId);
    }

    private static int orderCount() {
        synchronized (server.store()) {
            // The number of the buyer's orders on the server, for checking that a refused submit
            // made none.
            return server.store().ordersOf("B1001").size();
        }
    }

    private static int serverNum(String buyerId, String productId) {
        synchronized (server.store()) {
            // Returns the quantity of the first matching cart line, or 0 when the line is gone.
            for (Store.CartLine l : server.store().cart) {
                if (l.buyerId.equals(buyerId) && l.productId.equals(productId)) return l.num;
            }
            return 0;
        }
    }

    private static View dialogView(FragmentActivity a) {
        // idle() commits pending fragment transactions first; with no dialog tagged CustomDialog,
        // d is null and getView throws.
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        return d.getView();
    }

    private static String dialogText(FragmentActivity a) {
        return text(dialogView(a), R.id.tv_content);
    }

    /** A button of the shown CustomDialog, by its text. */
    private static View dialogButton(FragmentActivity a, String label) {
        // Every child of the button bar is read as a TextView, and the first one whose text equals
        // the label is returned.
        ViewGroup buttons = (ViewGroup) dialogView(a).findViewById(R.id.layout_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (label.equals(((TextView) buttons.getChildAt(i)).getText().toString())) return buttons.getChildAt(i);
        }
        throw new AssertionError("no button " + label);
    }

    /** The bytes at a URL of the server. */
    private static byte[] bytes(String url) throws Exception {
        // Reads the whole body into memory, then closes the stream.
        java.io.InputStream in = new java.net.URL(url).openStream();
        byte[] b = in.readAllBytes();
        in.close();
        return b;
    }

    /** The phone's gallery, for the image picker: every picture is the file at path. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set before registering the provider; every query returns this same file.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String s, String[] a, String o) {
            // One row holding the path, so the projection must have exactly one column, or addRow
            // throws.
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            // The picker only reads; insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
