/*
 * Runs the splash screen on about five seconds of simulated main-looper time while background
 * requests to StandInServer get answered. It then builds whichever activity the splash started and
 * prints the class name and visible text of that screen. If the splash started nothing, the splash
 * itself is printed.
 */
package com.calvivio.cainiaodaikuan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/**
 * Starts the program: the stand-in server, then SplashActivity under Robolectric; lets the splash run
 * and prints the screen that comes up. Run by the README's start command, left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        TestSupport.startServer();
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // 50 rounds of 100 ms make 5 s of looper time; the 20 ms real sleeps give worker
            // threads time to post their replies.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            Intent next = TestSupport.nextStarted(screen);
            if (next != null) {
                // The started Intent names its component by class name; asSubclass throws if that
                // class is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        } finally {
            // Placed in finally so the server stops even when building a screen throws.
            StandInServer.stop();
        }
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child index order, so lines print in layout order; empty TextViews
            // print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
