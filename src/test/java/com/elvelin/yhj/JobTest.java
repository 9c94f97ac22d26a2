package com.elvelin.yhj;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elvelin.yhj.activity.IPConfigActivity;
import com.elvelin.yhj.activity.LoginActivity;
import com.elvelin.yhj.activity.WelcomeActivity;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.global.YHJApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import mallserver.MallServer;
import mallserver.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stub mall server runs in-process on a free port, and every test
 * points the app at it through the app's own address setting (IPConfigActivity), as a person does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /** A new server with a fresh store from the seed for each test. */
    protected static MallServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (!"".equals(System.getProperty("showlog", ""))) {
            ShadowLog.stream = System.out;
        }
        // each test is a new start of the app's process, whose statics begin anew
        WelcomeActivity.open = true;
        Constants.CITY_ID = "";
        clearStatic(LocalBroadcastManager.class, "mInstance");
        clearStatic(VolleySingleton.class, "mInstance");
        clearStatic(YHJApplication.class, "daoMaster");
        clearStatic(YHJApplication.class, "daoSession");
        YHJApplication.userCompanyHistoryDao = YHJApplication.getDaoSession(RuntimeEnvironment.getApplication())
                .getUserCompanyHistoryDao();
        server = MallServer.start(0);
        ActivityController<IPConfigActivity> ip = Robolectric.buildActivity(IPConfigActivity.class).setup();
        ((TextView) ip.get().findViewById(R.id.changeIpEt)).setText("127.0.0.1:" + server.port());
        ip.get().findViewById(R.id.changeIpOk).performClick();
        welcomeIntent = shadowOf(ip.get()).getNextStartedActivity();
    }

    @After
    public void stopServer() {
        // a request still open must not answer into the next test
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.cancelAll(r -> true);
        queue.stop();
        server.stop();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The intent that the address setting started (WelcomeActivity). */
    protected Intent welcomeIntent;

    /** Runs the main looper until the condition holds: Volley answers on other threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", false);
    }

    /** Lets pending requests finish and the main looper run them. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own login screen and waits until it closes. */
    protected static void login(String account, String pwd) throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_account)).setText(account);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** Puts a line into the server's cart, as another device of the buyer would. */
    protected static void serverCart(String buyerId, String productId, int num) {
        Store.CartLine line = new Store.CartLine();
        line.id = "T" + System.nanoTime();
        line.buyerId = buyerId;
        line.productId = productId;
        line.num = num;
        for (Store.Product p : server.store().products) {
            if (p.id.equals(productId)) {
                line.companyId = p.companyId;
            }
        }
        server.store().cart.add(line);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** What a web view shows for a URL: the server's page (a page the server lacks throws). */
    protected static String page(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        String body = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return body;
    }
}
