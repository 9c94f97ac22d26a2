// Stand-in for JD WePay's pay screen (com.wangyin.wepay), part of a billing SDK that can't be had
// here. It answers at once and closes, always unpaid (resultStatus 0, cancelled), as result code 0
// with the TradeResultInfo in the "payResult" extra.
package com.wangyin.wepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WePayActivity extends Activity {

    static final String EXTRA_TRADE_INFO = "tradeInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TradeResultInfo result = new TradeResultInfo();
        result.resultStatus = 0;
        Intent data = new Intent();
        data.putExtra("payResult", result);
        setResult(0, data);
        finish();
    }
}
