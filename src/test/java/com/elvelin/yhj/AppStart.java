/*
 * Runs the app's start-up by hand under Robolectric and prints the home tab's visible text as an
 * indented tree. It types a server address into IPConfigActivity and confirms it, then builds
 * WelcomeActivity from the intent that screen started. It polls until the splash starts its next
 * screen and builds MainActivity from that intent. Each screen is built from the intent taken off
 * the one before it, so the steps must run in this order.
 */
package com.elvelin.yhj;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.yhj.activity.IPConfigActivity;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (README): Robolectric creates the application from the manifest,
 * IPConfigActivity takes the stub server's address (-Dserver=HOST:PORT), the splash opens
 * MainActivity, and what the home tab shows is printed. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        IPConfigActivity ip = Robolectric.buildActivity(IPConfigActivity.class).setup().get();
        ((TextView) ip.findViewById(R.id.changeIpEt)).setText(System.getProperty("server", "127.0.0.1:8080"));
        // Confirming the address is what queues the intent for the splash screen read on the next
        // line.
        ip.findViewById(R.id.changeIpOk).performClick();
        Intent intent = shadowOf(ip).getNextStartedActivity();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        Intent main = null;
        // At most 200 rounds: each sleeps 50 ms of real time so background replies can land, then
        // moves the main looper's clock a second ahead so delayed splash posts fire. The loop
        // stops as soon as an intent appears, or ends with main still null.
        for (int i = 0; i < 200 && main == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            main = shadowOf(welcome).getNextStartedActivity();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Sixty fixed rounds of about 50 ms (roughly three seconds) let replies arrive and their
        // main-thread callbacks run before printing; nothing checks that loading actually
        // finished.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== home tab");
        print(activity.findViewById(R.id.mainContainer), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are indented two more spaces only when their group has more than one
                // child, so single-child wrappers don't push the text further right.
                print(group.getChildAt(i), indent + (group.getChildCount() > 1 ? "  " : ""));
            }
        }
    }
}
