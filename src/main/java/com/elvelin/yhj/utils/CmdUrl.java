/*
 * Turns a command URL into an action and runs it. The constructor checks the URL with
 * UrlUtil.isCmd, takes the first path segment as the command class, keeps the query parameters,
 * and lets createCmd choose a product, pay or company command. Those inner commands are
 * non-static, so they share the outer context and params map and read their "cmd" code and id from
 * it when they are constructed. execute delegates to the chosen command; an unknown class yields
 * null, and only the pay command's info branch returns a value.
 */
package com.elvelin.yhj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.OrderPaymentDetailsActivity;
import com.elvelin.yhj.activity.PartsDetailsActivity;
import com.elvelin.yhj.activity.PayWebActivity;
import com.elvelin.yhj.activity.ProductDetailActivity;
import com.elvelin.yhj.activity.SellerGoodsActivity;
import com.elvelin.yhj.interfaces.Cmd;
import com.elvelin.yhj.view.BaseKeyAndValue;

import java.util.Map;

public class CmdUrl implements Cmd
{

    /**
     * First path segment of the URL; it is compared with the CMD_URL_CLASSES names to pick a
     * command type.
     */
    public String cmdClass;
    private Map<String, String> params;
    private Context context;

    public CmdUrl(String url, Context context)
    {
        if (!UrlUtil.isCmd(url)) {
            // A non-command URL is rejected with an unchecked exception, so callers either test
            // UrlUtil.isCmd first or handle the exception.
            throw new RuntimeException("url is not a cmdUrl.");
        }
        this.context = context;
        cmdClass = UrlUtil.getPath(url, 0);

        params = UrlUtil.getParams(url);

        // Must run after params is assigned, because every command constructor reads its values
        // from params.
        createCmd();
    }

    private void createCmd()
    {
        // A class matching none of the three names leaves cmd null, and execute then does nothing.
        if (CMD_URL_CLASSES.PRODUCT.equals(cmdClass)) {
            cmd = new CmdProduct();
        } else if (CMD_URL_CLASSES.PAY.equals(cmdClass)) {
            cmd = new CmdPay();
        } else if (CMD_URL_CLASSES.COMPANY.equals(cmdClass)) {
            cmd = new CmdCompany();
        }
    }

    /**
     * Only values read later are affected: the "cmd" code and ids are already fixed by the command
     * constructors, while the info branch of CmdPay reads "key" and "value" when execute runs.
     */
    public void addParams(String key, String value)
    {
        params.put(key, value);
    }

    @Override
    public Object execute()
    {
        if (cmd == null) {
            return null;
        }
        return cmd.execute();
    }

    /**
     * Set once by createCmd; null when the command class was not recognised.
     */
    private Cmd cmd;

    public static class CMD_URL_CLASSES {
        public static final String PRODUCT = "product";
        public static final String PAY = "pay";
        public static final String COMPANY = "company";
    }

    /**
     * Reads the sub-command code from the "cmd" parameter; being an inner class, it sees the outer
     * params and context.
     */
    public abstract class AbstractCmd implements Cmd
    {
        public String cmd;

        AbstractCmd()
        {
            cmd = params.get("cmd");
        }
    }

    /**
     * Code "0" opens ProductDetailActivity and "1" opens PartsDetailsActivity, both with the "id"
     * parameter as the productId extra; any other code starts nothing.
     */
    public class CmdProduct extends AbstractCmd implements Cmd
    {
        public static final String PHONE = "0";
        public static final String PARTS = "1";

        public String productId;

        public CmdProduct()
        {
            super();

            productId = params.get("id");
        }

        @Override
        public Object execute()
        {
            // The intent is built before the target is chosen so both branches share the productId
            // extra.
            Intent intent = new Intent();
            intent.putExtra("productId", productId);

            if (PHONE.equals(cmd)) {
                intent.setClass(context, ProductDetailActivity.class);
                context.startActivity(intent);
            } else if (PARTS.equals(cmd)) {
                intent.setClass(context, PartsDetailsActivity.class);
                context.startActivity(intent);
            }

            return null;
        }
    }

    public class CmdPay extends AbstractCmd implements Cmd
    {
        public static final String PAY_WAY_SELECTION = "0";
        public static final String SHOW_DIALOG_BEFORE_CLOSE = "1";
        public static final String CLOSE = "2";
        public static final String SHOP_CART = "3";
        public static final String HOME = "4";
        public static final String PAYMENT_ORDER_DETAIL = "5";
        public static final String HAS_PAYED_ORDER_LIST = "6";
        public static final String TO_BE_PAYED_ORDER_LIST = "7";
        public static final String GET_INFO = "10";

        public String orderId;

        public CmdPay()
        {
            super();

            orderId = params.get("orderId");
        }

        @Override
        public Object execute()
        {
            // Every branch except the info branch also requires a particular context; when it does
            // not match, nothing happens and null is returned, so code "2" from a plain Activity
            // does nothing.
            if (PAY_WAY_SELECTION.equals(cmd) && context instanceof Activity) {
                ((Activity) context).finish();
            } else if (SHOW_DIALOG_BEFORE_CLOSE.equals(cmd) && context instanceof PayWebActivity) {
                PayWebActivity pwa = (PayWebActivity) context;
                pwa.openConfirmDialog();
            } else if (CLOSE.equals(cmd) && context instanceof PayWebActivity) {
                PayWebActivity pwa = (PayWebActivity) context;
                // The result is set before finish so the caller that started PayWebActivity
                // receives INTENT_RESULT_CLOSE.
                pwa.setResult(PayWebActivity.INTENT_RESULT_CLOSE);
                pwa.finish();
            } else if (SHOP_CART.equals(cmd) && context instanceof PayWebActivity) {
                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task;
                // whichFragment 2 picks the cart tab here and 0 the home tab below.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("whichFragment", 2);
                context.startActivity(intent);
            } else if (HOME.equals(cmd) && context instanceof PayWebActivity) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("whichFragment", 0);
                context.startActivity(intent);
            } else if (PAYMENT_ORDER_DETAIL.equals(cmd) && context instanceof PayWebActivity) {
                PayWebActivity pwa = (PayWebActivity) context;
                pwa.setResult(PayWebActivity.INTENT_RESULT_CLOSE);
                // The finishing activity still serves as the context for launching the order
                // detail screen that follows.
                pwa.finish();
                Intent intent = new Intent(context, OrderPaymentDetailsActivity.class);
                intent.putExtra("mOrderId", orderId );
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else if (HAS_PAYED_ORDER_LIST.equals(cmd) && context instanceof PayWebActivity) {
                PayWebActivity pwa = (PayWebActivity) context;
                pwa.setResult(PayWebActivity.INTENT_RESULT_CLOSE);
                pwa.finish();
                Intent intent = new Intent(context, AllOrdersActivity.class);
                // Paid orders open at tab 2, while unpaid orders below open at tab 1 of
                // AllOrdersActivity.
                intent.putExtra("position", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else if (TO_BE_PAYED_ORDER_LIST.equals(cmd) && context instanceof PayWebActivity) {
                PayWebActivity pwa = (PayWebActivity) context;
                pwa.setResult(PayWebActivity.INTENT_RESULT_CLOSE);
                pwa.finish();
                Intent intent = new Intent(context, AllOrdersActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("position", 1);
                context.startActivity(intent);
            } else if (GET_INFO.equals(cmd)) {
                // The only branch that returns a value, and the only one with no context check.
                return new BaseKeyAndValue(params.get("key"), params.get("value"));
            }

            return null;
        }
    }

    /**
     * Code "0" opens SellerGoodsActivity with the "id" parameter as the CompanyId extra; other
     * codes start nothing.
     */
    public class CmdCompany extends AbstractCmd implements Cmd
    {
        public static final String SHOP = "0";


        public String comapnyId;

        public CmdCompany()
        {
            super();

            comapnyId = params.get("id");
        }

        @Override
        public Object execute()
        {
            Intent intent = new Intent();
            intent.putExtra("CompanyId", comapnyId);

            if (SHOP.equals(cmd)) {
                intent.setClass(context, SellerGoodsActivity.class);
                context.startActivity(intent);
            }


            return null;
        }
    }
}
