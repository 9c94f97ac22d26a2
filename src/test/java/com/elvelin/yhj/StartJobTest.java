/*
 * Covers app start-up through Robolectric against the local mall server. The tests check the
 * configured server address, the splash screen leading into the main screen, and the cart badge
 * summing the buyer's cart quantities. They also check recovery when the server is down at splash,
 * the cart tab redirecting to login when logged out, and the address screen rejecting empty input.
 */
package com.elvelin.yhj;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvelin.yhj.activity.IPConfigActivity;
import com.elvelin.yhj.activity.LoginActivity;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.WelcomeActivity;
import com.elvelin.yhj.network.NetWorkConfig;

import mallserver.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends JobTest {

    @Test
    public void addressSplashMainTabsAndCartBadge() throws Exception {
        assertEquals("http://127.0.0.1:" + server.port() + "/b2bmobile/", NetWorkConfig.path);
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        login("13800000000", "123456");
        // Two cart lines with quantities 2 and 3 are put on the server before start, so the badge
        // must read 5.
        serverCart("B1001", "P001", 2);
        serverCart("B1001", "P002", 3);

        final WelcomeActivity welcome = start(WelcomeActivity.class, welcomeIntent);
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the splash pages on by itself and opens the main screen after its last page
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
                // Each poll advances the main looper by 5 seconds and then checks for a started
                // activity. The array carries the intent out of the Callable.
                next[0] = shadowOf(welcome).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        final MainActivity main = start(MainActivity.class, next[0]);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.mainTabs);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.main_shoppingcart_msg).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(4, tabs.getChildCount());
        assertEquals("5", ((TextView) main.findViewById(R.id.main_shoppingcart_msg)).getText().toString());
    }

    @Test
    public void splashWithoutTheServerOffersReload() throws Exception {
        int port = server.port();
        server.stop();
        final WelcomeActivity welcome = start(WelcomeActivity.class, welcomeIntent);
        waitUntil(() -> welcome.findViewById(R.id.noNetLayout).getVisibility() == View.VISIBLE);
        server = MallServer.start(port);
        welcome.findViewById(R.id.reload).performClick();
        final ViewPager pages = (ViewPager) welcome.findViewById(R.id.viewpager_news);
        waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
        assertEquals(View.GONE, welcome.findViewById(R.id.noNetLayout).getVisibility());
    }

    @Test
    public void loggedOutCartTabOpensLogin() throws Exception {
        MainActivity main = start(MainActivity.class);
        settle();
        main.findViewById(R.id.mainShopCartTab).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyAddressToastsAndStays() {
        IPConfigActivity ip = Robolectric.buildActivity(IPConfigActivity.class).setup().get();
        ((TextView) ip.findViewById(R.id.changeIpEt)).setText("");
        ip.findViewById(R.id.changeIpOk).performClick();
        assertEquals("请输入ip", lastToast());
        assertTrue(!ip.isFinishing());
        assertNull(shadowOf(ip).getNextStartedActivity());
    }
}
