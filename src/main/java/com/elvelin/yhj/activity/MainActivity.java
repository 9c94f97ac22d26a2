/*
 * Hosts the app's four tab screens in one container, and builds them only after a forced update
 * check reports no update or times out. init wires the tab buttons, registers local broadcast
 * receivers for login, logout and cart-count events, shows tab 0, asks the server for the cart
 * count and, on a worker thread, sends an install log once per app version. Both requests answer
 * through onResponse, where they are told apart by their tag. The cart badge shows a count held in
 * YHJApplication, which broadcasts can change by a delta or replace outright. Tabs 2 and 3 require
 * login, and logout drops their fragments so they are rebuilt on next use.
 */
package com.elvelin.yhj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.fragment.ClassifyFragment;
import com.elvelin.yhj.fragment.HomeFragment;
import com.elvelin.yhj.fragment.MeFragment;
import com.elvelin.yhj.fragment.ShopCartFragment;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.network.Requester;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;
import com.android.volley.Response;
import com.baidu.android.pushservice.PushManager;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, Response.Listener<ResponseEntity> {
    public static final String TAG = "main";
    public static final String OPERATION_INSTALL = "0";
    public static final String OPERATION_LOG = "operationLog";
    public static final String INSTALL_LOG = "installLog";

    public static final String VERSION = "version";
    /**
     * Parallel to mainTabsIds and fragments: one index, 0 to 3, picks a tab's fragment tag, radio
     * button id and fragment slot.
     */
    private static String[] fragmentTags = new String[]{"home", "classify", "shopCart", "me",};
    private static int[] mainTabsIds = new int[]{R.id.mainHomeTab, R.id.mainClassifyTab, R.id.mainShopCartTab, R.id.mainMeTab,};
    private View LoadingView;

    private RadioGroup mainTabs;

    private Fragment fragments[];
    private FragmentManager fragmentManager;

    private RadioButton mainHomeTab;
    private RadioButton mainClassifyTab;
    private RadioButton mainShopCartTab;
    private RadioButton mainMeTab;
    /**
     * Radio id of the tab last shown, used to restore the selection when a login-only tab is
     * refused.
     */
    private int checkedTab = R.id.mainHomeTab;

    /**
     * True for two seconds after a first back press; a second press inside that window leaves the
     * activity.
     */
    private boolean isQuit = false;
    private Timer timer = new Timer();
    private Handler handler;

    private KProgressHUD hud;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver logInOutReceiver;
    private BroadcastReceiver shopCartMsgReceiver;

    public static final String DELTA_NUM = "deltaNum";
    public static final String NUM = "num";

    private TextView shoppingcartMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The tab screen is not built here; init runs only from the update listener, so fields
        // such as fragments stay null until the check answers.
        checkUpdateBeforeInit();
        // Set false while this activity lives and back to true in onDestroy.
        WelcomeActivity.open = false;
        handler = new Handler();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void checkUpdateBeforeInit() {
        /**
         * 设置是否仅在Wi-Fi下自动下载安装包，同时忽略版本检查。默认为false, 即在任何网络条件下都符合自动下载的要求，不忽略版本检查
         */
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        /**
         * 设定是否自动弹出更新提示对话框。调用本方法将影响UmengUpdateAgent.update(Context) 和
         * UmengUpdateAgent.silentUpdate(Context) 方法的行为， true ： 检查到有新版本后自动弹出更新提示对话框，
         * 并且当处于wifi网络环境时自动下载apk。 false： 有更新时不会弹出更新提示对话框，需要在UmengUpdateListener中处理更新逻辑
         * 。如果需要自己处理版本更新 ，需要在setUpdateAutoPopup(boolean)方法后调用
         * setUpdateListener(UmengUpdateListener)
         **/
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        // This branch and a timeout build the screen: on an update, init never
                        // runs, and the update dialog's ignore and later buttons close the app.
                        init();
                        break;
                    case 3: // time out
                        Toast.makeText(MainActivity.this, "版本检查超时", Toast.LENGTH_SHORT).show();
                        init();
                        break;
                }
            }
        });
        // 更新对话框按钮：忽略或以后再说时关闭应用
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 5:
                        finish();
                        break;
                    case 6:
                        finish();
                        break;
                }
            }
        });

        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadStart() {

            }

            @Override
            public void OnDownloadUpdate(int progress) {
            }

            @Override
            public void OnDownloadEnd(int result, String file) {
                if (result == 1) {//install
                    UmengUpdateAgent.startInstall(getApplicationContext(), new File(file));
                }
            }
        });

        // 强制检查更新，结果在UmengUpdateListener中处理
        UmengUpdateAgent.forceUpdate(this);

    }

    private void init() {
        fragmentManager = getSupportFragmentManager();

        // Created before anything sends a request; this activity is the listener, so every result
        // arrives in onResponse.
        requestHelp = new Requester(this, this);

        initView();
        initData();
        // Queued on the badge view after initView has assigned it, so the count request and badge
        // update run on a later pass of the main thread.
        shoppingcartMsg.post(new Runnable() {
            @Override
            public void run() {
                initShoppingcartMsg();
            }
        });
        PushManager.startWork(getApplicationContext(), 0, BAIDU_PUSH_API_KEY);

        operationLog();
    }

    private void initData() {
        logInOutReceiver = new LogInOutReceiver();
        shopCartMsgReceiver = new ShopCartMsgReceiver();
        // Filters match these exact action strings; one receiver serves both login and logout and
        // branches on the action.
        localBroadcastManager.registerReceiver(logInOutReceiver, new IntentFilter(".logout"));
        localBroadcastManager.registerReceiver(logInOutReceiver, new IntentFilter(".login"));
        localBroadcastManager.registerReceiver(shopCartMsgReceiver, new IntentFilter(".location.shopcart.num"));

        // Must be allocated before setFragment, which indexes it and hides every non-null entry.
        fragments = new Fragment[4];
        setFragment(0);
    }

    private void initView() {
        LoadingView = findViewById(R.id.LoadingView);
        LoadingView.setVisibility(View.GONE);
        mainTabs = (RadioGroup) findViewById(R.id.mainTabs);
        mainHomeTab = (RadioButton) mainTabs.findViewById(R.id.mainHomeTab);
        shoppingcartMsg = (TextView) findViewById(R.id.main_shoppingcart_msg);
        mainClassifyTab = (RadioButton) mainTabs.findViewById(R.id.mainClassifyTab);
        mainShopCartTab = (RadioButton) mainTabs.findViewById(R.id.mainShopCartTab);
        mainMeTab = (RadioButton) mainTabs.findViewById(R.id.mainMeTab);

        mainHomeTab.setOnClickListener(this);
        mainClassifyTab.setOnClickListener(this);
        mainMeTab.setOnClickListener(this);
        mainShopCartTab.setOnClickListener(this);
    }

    protected Requester requestHelp;
    private static final String BAIDU_PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

    public void initShoppingcartMsg() {
        // Only a logged-in user has a buyerId, so the server is asked only then; otherwise the
        // badge is hidden.
        if (YHJApplication.hasLogined()) {
            getShoppingcartNum();
        } else {
            shoppingcartMsg.setVisibility(View.GONE);
        }
    }

    private void getShoppingcartNum() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("buyerId", YHJApplication.loginInfo.buyerId);
        params.put("cityCode", Constants.CITY_ID);
        String url = NetWorkConfig.GetShoppingcart;
        // The response is routed back in onResponse by comparing its tag with this same url
        // constant.
        requestHelp.submitPost(false, url, params);
    }

    /**
     * Resets the shared count, then sums the NUM field of every cart entry, e.g. entries with num
     * "2" and "3" give 5 and the badge shows 5. A null or empty array hides the badge and leaves
     * the count at 0.
     */
    private void resolveShopCartNum(ResponseEntity responseEntity) {
        try {
            YHJApplication.mShopCartProductNum = 0;
            if (responseEntity.dataArray != null && responseEntity.dataArray.length() > 0) {
                for (int i = 0; i < responseEntity.dataArray.length(); i++) {
                    JSONObject jsonObj = responseEntity.dataArray.getJSONObject(i);
                    YHJApplication.mShopCartProductNum += Integer.valueOf(jsonObj.getString(MainActivity.NUM));
                }
                updateShopCartNumView();
            } else {
                shoppingcartMsg.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateShopCartNumView() {
        // Badge rules: 1 to 99 shows the number, above 99 shows "99+", and 0 or below hides it;
        // e.g. 150 shows "99+".
        if (YHJApplication.mShopCartProductNum > 0 && YHJApplication.mShopCartProductNum <= 99) {
            shoppingcartMsg.setText(String.valueOf(YHJApplication.mShopCartProductNum));
            shoppingcartMsg.setVisibility(View.VISIBLE);
        } else if (YHJApplication.mShopCartProductNum > 99) {
            shoppingcartMsg.setText("99+");
            shoppingcartMsg.setVisibility(View.VISIBLE);
        } else {
            shoppingcartMsg.setVisibility(View.GONE);
        }
    }

    /**
     * With delta the value is added, e.g. a count of 3 and a delta of -1 give 2; without it the
     * value replaces the count.
     */
    private void updateShopCartNum(int num, boolean delta) {
        if (delta) {
            YHJApplication.mShopCartProductNum += num;
        } else {
            YHJApplication.mShopCartProductNum = num;
        }
        updateShopCartNumView();
    }

    private void operationLog() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // This preferences file holds the last seen version name and whether the
                    // install log has been accepted for it.
                    SharedPreferences operationLogSp = getSharedPreferences(OPERATION_LOG, MODE_PRIVATE);//如果更新了版本,重新检查安装
                    String spVersion = operationLogSp.getString(VERSION, null);
                    String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    // On first run the stored version is null, so it never matches; after an
                    // upgrade the flag is cleared, so each new version logs its install once.
                    if (!currentVersion.equals(spVersion)) {
                        SharedPreferences.Editor editor = operationLogSp.edit();
                        editor.putString(VERSION, currentVersion);
                        editor.putBoolean(INSTALL_LOG, false);
                        editor.commit();
                    }

                    // The flag turns true only in onResponse after a 200 reply, so a send that
                    // fails is retried on the next launch.
                    boolean hasInstallLog = operationLogSp.getBoolean(INSTALL_LOG, false);
                    if (!hasInstallLog) {
                        LoginInfo loginInfo = SaveInfoUnit.readIsLogin(getApplicationContext());
                        Map<String, String> map = new HashMap<>();
                        map.put("remark", currentVersion);
                        // The buyer id is sent only when a stored login exists and its id is not
                        // empty.
                        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.buyerId)) {
                            map.put("buyerId", loginInfo.buyerId);
                        }
                        map.put("operation", OPERATION_INSTALL);
                        map.put("src", "1");
                        requestHelp.submitPost(false, NetWorkConfig.operationLog, map);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();


    }

    @Override
    public void onResponse(ResponseEntity responseEntity) {
        // Any status other than 200 is ignored, so the install flag stays false and the badge
        // keeps its last value.
        if (responseEntity.status == 200) {
            if (responseEntity.tag.equals(NetWorkConfig.operationLog)) {
                SharedPreferences operationLogSp = getSharedPreferences(OPERATION_LOG, MODE_PRIVATE);
                operationLogSp.edit().putBoolean(INSTALL_LOG, true).commit();
            } else if (responseEntity.tag.equals(NetWorkConfig.GetShoppingcart)) {
                resolveShopCartNum(responseEntity);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回的data可能为空，需先判定
        if (resultCode == 0 && data != null) {
            Bundle bundle =  data.getBundleExtra("bundle");
            String cityName = bundle.getString("cityName");
            Fragment fragment = fragmentManager.findFragmentByTag(HomeFragment.TAG);
            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;
                homeFragment.setCityName(cityName);
            }
        } else if (resultCode == 100) {
            Fragment fragment = fragmentManager.findFragmentByTag("me");
            if (fragment instanceof MeFragment) {
                MeFragment meFragment = (MeFragment) fragment;
                meFragment.refreshAccountState();
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 is the default for no requested tab; fragments is null until init has run, so an
        // intent that arrives before the update check ends is ignored.
        int whichFragment = intent.getIntExtra("whichFragment", -1);
        if (whichFragment != -1 && fragments != null) {
            userChooseFragment(whichFragment);
        }
    }

    private void userChooseFragment(int whichFragment) {
        // Tabs 2 and 3 need a login; the radio button has already toggled on click, so the
        // previous tab is checked again after opening LoginActivity.
        if ((whichFragment == 2 || whichFragment == 3) && !YHJApplication.hasLogined()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            mainTabs.check(checkedTab);
        } else {
            setFragment(whichFragment);
        }
    }

    /**
     * Hides every fragment created so far, then either creates the chosen one on first use and
     * adds it under its tag, or shows the existing one. An index outside 0 to 3 throws on the
     * array access.
     */
    private void setFragment(int whichFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment f : fragments) {
            if (f != null) {
                transaction.hide(f);
            }
        }
        if (fragments[whichFragment] == null) {
            switch (whichFragment) {
                case 0:
                    fragments[whichFragment] = new HomeFragment();
                    break;
                case 1:
                    fragments[whichFragment] = new ClassifyFragment();
                    break;
                case 2:
                    fragments[whichFragment] = new ShopCartFragment();
                    break;
                case 3:
                    fragments[whichFragment] = new MeFragment();
                    break;
            }
            transaction.add(R.id.mainContainer, fragments[whichFragment], fragmentTags[whichFragment]);
        } else {
            transaction.show(fragments[whichFragment]);
        }
        // Lets this run from receivers and onNewIntent even after state is saved, at the cost that
        // the change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        // Keeps the radio selection in step when the tab is switched in code rather than by a
        // click.
        mainTabs.check(mainTabsIds[whichFragment]);
        checkedTab = mainTabsIds[whichFragment];
    }

    public void showLoading() {
        if (hud == null) {
            // The HUD is built once on first use and reused by later calls.
            hud = KProgressHUD.create(this).setCustomView(getLayoutInflater().inflate(R.layout.dialog_loading_view, null));
        }

        hud.show();
        // Each call also queues a 15 second auto dismiss, replacing any earlier one, so the dialog
        // closes even when stopLoading is never called.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }
            }
        }, 15000);
    }

    /**
     * Leaves the queued auto dismiss in place; that runnable checks isShowing, so it does nothing
     * once the HUD is closed.
     */
    public void stopLoading() {
        if (hud != null) {
            hud.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the auto-repeat events from a held key, so only separate
        // presses count.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (isQuit == false) {
                isQuit = true;
                Toast.makeText(getBaseContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                // The flag clears after 2000 ms; e.g. a press at 0 ms shows the toast and a press
                // at 1500 ms falls through to the default back handling.
                timer.schedule(task, 2000);
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer drops a pending flag reset, and clearing the handler drops a queued
        // HUD dismiss, so neither runs after the activity is gone.
        WelcomeActivity.open = true;
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        localBroadcastManager.unregisterReceiver(logInOutReceiver);
        localBroadcastManager.unregisterReceiver(shopCartMsgReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Compares view identity to map each radio button to its tab index, 0 to 3.
        if (v == mainHomeTab) {
            userChooseFragment(0);
        } else if (v == mainClassifyTab) {
            userChooseFragment(1);
        } else if (v == mainShopCartTab) {
            userChooseFragment(2);
        } else if (v == mainMeTab) {
            userChooseFragment(3);
        }
    }

    private class LogInOutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logout switches to tab 0 first so the cart and me fragments are hidden, then removes
            // each one that is both held in the array and attached, and nulls its slot so the next
            // user gets fresh instances.
            if (intent.getAction().equals(".logout")) {
                setFragment(0);
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                Fragment fragment = fragments[2];
                String tag = fragmentTags[2];
                if (fragmentManager.findFragmentByTag(tag) != null && fragment != null) {
                    transaction.remove(fragment);
                    fragments[2] = null;
                }

                fragment = fragments[3];
                tag = fragmentTags[3];
                if (fragmentManager.findFragmentByTag(tag) != null && fragment != null) {
                    transaction.remove(fragment);
                    fragments[3] = null;
                }

                transaction.commitAllowingStateLoss();
                mainTabs.check(R.id.mainHomeTab);
                checkedTab = R.id.mainHomeTab;
                // Runs after login state has changed, so the badge is refreshed from the server or
                // hidden.
                initShoppingcartMsg();
                String extra = intent.getStringExtra("extra");
                // Only this extra value adds a one-button notice that the account signed in on
                // another device.
                if (extra != null && "showDialogLoginOtherDevice".equals(extra)) {
                    DialogValue dialogValue = new DialogValue(fragmentManager);
                    dialogValue.addButton(getString(R.string.ok), new DialogListener() {
                        @Override
                        public void listener(DialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialogValue.setTitle("自动登出");
                    dialogValue.setMessage("    您的账号已在其他设备登录    ");
                    dialogValue.show();
                }
            } else if (intent.getAction().equals(".login")) {
                // A new login refreshes the badge from the server.
                initShoppingcartMsg();
            }
        }
    }

    private class ShopCartMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(".location.shopcart.num")) {
                // DELTA_NUM wins when both extras are present; with neither, the count is fetched
                // from the server again.
                if (intent.hasExtra(DELTA_NUM)) {
                    int deltaNum = intent.getIntExtra(DELTA_NUM, 0);
                    updateShopCartNum(deltaNum, true);
                } else if (intent.hasExtra(NUM)) {
                    int num = intent.getIntExtra(NUM, 0);
                    updateShopCartNum(num, false);
                } else {
                    initShoppingcartMsg();
                }
            }
        }

    }
}
