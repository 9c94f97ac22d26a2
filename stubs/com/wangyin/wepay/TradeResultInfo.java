// Stand-in for JD WePay's pay result (com.wangyin.wepay), part of a billing SDK that can't be had
// here. See WePay.
package com.wangyin.wepay;

import java.io.Serializable;

public class TradeResultInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 1 paid, 0 cancelled, -1 failed. */
    public int resultStatus;
    /** The payment's token, given only when paid. */
    public String token;
}
