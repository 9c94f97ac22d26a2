// Stand-in for JD WePay's trade info (com.wangyin.wepay), part of a billing SDK that can't be had
// here. The order to pay, as the server's data gives it; only the fields the app uses.
package com.wangyin.wepay;

import java.io.Serializable;

public class TradeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String tradeNum;
    /** In cents. */
    public long tradeAmount;
    public String notifyUrl;
    public String merchantSign;
}
