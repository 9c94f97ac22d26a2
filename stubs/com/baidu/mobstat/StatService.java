// Stand-in for Baidu mobile statistics (com.baidu.mobstat), an analytics service that can't be had
// here. A plain stand-in: every call is a no-op and nothing is recorded or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
