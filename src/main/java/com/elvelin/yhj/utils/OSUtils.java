/*
 * Finds the name of the process with the given pid among the running app processes reported by
 * ActivityManager, returning null when that list is unavailable or has no such pid.
 */
package com.elvelin.yhj.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class OSUtils
{
    public static String getProcessName(Context cxt, int pid)
    {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
}
