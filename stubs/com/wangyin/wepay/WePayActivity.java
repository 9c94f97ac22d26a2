// Stand-in for JD WePay's pay screen (com.wangyin.wepay), part of a billing SDK that can't be had
// here. It answers at once and closes: unpaid (resultStatus 0, cancelled) as result code 0 with the
// TradeResultInfo in the "payResult" extra; paid (resultStatus 1, token = the trade number) only while
// a test has set WePay.testPaid.
package com.wangyin.wepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WePayActivity extends Activity {

    static final String EXTRA_TRADE_INFO = "tradeInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TradeInfo tradeInfo = (TradeInfo) getIntent().getSerializableExtra(EXTRA_TRADE_INFO);
        TradeResultInfo result = new TradeResultInfo();
        if (WePay.testPaid) {
            result.resultStatus = 1;
            result.token = tradeInfo == null ? null : tradeInfo.tradeNum;
        } else {
            result.resultStatus = 0;
        }
        Intent data = new Intent();
        data.putExtra("payResult", result);
        setResult(0, data);
        finish();
    }
}
