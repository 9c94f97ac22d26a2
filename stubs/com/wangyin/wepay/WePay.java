// Stand-in for JD WePay (com.wangyin.wepay), a billing SDK that can't be had here. A plain billing
// stand-in: pay() opens WePayActivity for a result, and that answers unpaid (resultStatus 0,
// cancelled) as result code 0 with the TradeResultInfo in the "payResult" extra, which the app reads
// as a cancelled payment. Nothing is ever charged.
// WePayActivity must be declared in the app's manifest.
package com.wangyin.wepay;

import android.app.Activity;
import android.content.Intent;

public class WePay {

    /** Starts the payment; the result comes to activity's onActivityResult with requestCode. */
    public static String pay(Activity activity, TradeInfo tradeInfo, int requestCode) {
        Intent intent = new Intent(activity, WePayActivity.class);
        intent.putExtra(WePayActivity.EXTRA_TRADE_INFO, tradeInfo);
        activity.startActivityForResult(intent, requestCode);
        return null;
    }
}
