/*
 * Application subclass that runs setup only in the process whose name equals MAIN_PROCESS_NAME;
 * other processes skip even super.onCreate. In the main process it starts ShareSDK, opens the
 * greenDAO database through the lazy static getters, and caches the history DAO. It then loads the
 * saved login and starts crash reporting, tagging reports with the buyer id when someone is logged
 * in. The DAO objects, login info and cart count are statics shared app-wide.
 */
package com.elvelin.yhj.global;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.model.DaoMaster;
import com.elvelin.yhj.model.DaoSession;
import com.elvelin.yhj.model.UserCompanyHistoryDao;
import com.elvelin.yhj.utils.OSUtils;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.tencent.bugly.crashreport.CrashReport;

public class YHJApplication extends BaseApplication {

    public static final String APP_ID_BUGLY = "YOUR_BUGLY_APP_ID";

    public static final String BROADCAST_LOCAL_LOGIN = ".login";

    public static final String BROADCAST_LOCAL_LOGOUT = ".logout";


    public static final String BROADCAST_LOCAL_HOME = ".home";

    public static final String BROADCAST_LOCAL_UPDATE_SHOPCART_NUM = ".location.shopcart.num";

    public static final String BROADCAST_LOCATION_FINISHED = ".location.finished";

    public static final String MAIN_PROCESS_NAME = "com.elvelin.yhj";

    //JD
    public static String JD_PAY_PRIVATE_KEY = "YOUR_JD_PAY_PRIVATE_KEY";

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    public static UserCompanyHistoryDao userCompanyHistoryDao;

    /**
     * Shared cart item count, starting at 0.
     */
    public static int mShopCartProductNum=0;

    public static LoginInfo loginInfo;

    @Override
    public void onCreate() {
        // Looks up this process's name by pid so setup is limited to the main process.
        String processName = OSUtils.getProcessName(this,
                android.os.Process.myPid());
        if (!TextUtils.equals(processName, MAIN_PROCESS_NAME)) { // 非主进程, 不需要执行初始化回调

        } else {
            super.onCreate();
            ShareSDK.initSDK(this);
            // getDaoSession would create the master itself if needed; calling getDaoMaster first
            // just fills it explicitly.
            daoMaster = YHJApplication.getDaoMaster(this);
            daoSession = YHJApplication.getDaoSession(this);
            userCompanyHistoryDao = daoSession.getUserCompanyHistoryDao();
            loginInfo = SaveInfoUnit.readIsLogin(this);
            // 初始化Bugly
            CrashReport.initCrashReport(getApplicationContext(), APP_ID_BUGLY, false);
            // hasLogined guarantees loginInfo is non-null before buyerId is read.
            if (YHJApplication.hasLogined()) {
                CrashReport.setUserId(loginInfo.buyerId);
            }
        }
    }

    // 是否登录
    public static boolean hasLogined() {
        // Logged in means a saved LoginInfo with a non-null loginCode.
        if (loginInfo != null && loginInfo.loginCode != null) {
            return true;
        }
        return false;
    }

    /**
     * 取得DaoSession
     */
    public static DaoSession getDaoSession(Context context) {
        // Created on first call and reused afterwards; a session needs a master, so the master is
        // built first if absent.
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * 取得DaoMaster
     */
    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            // Opens the "yhj.db" file; greenDAO's DevOpenHelper drops and recreates all tables on
            // a schema version upgrade.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
                    "yhj.db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

}
