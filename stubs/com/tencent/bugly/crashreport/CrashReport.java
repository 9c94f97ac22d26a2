/*
 * Stand-in for Tencent Bugly's CrashReport (crash-reporting service). The served AAR sends to its own
 * remote server as soon as it is initialised, which no run here may reach; this plain stand-in does
 * nothing, so the app's start runs as written.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void setUserId(String userId) {
    }
}
