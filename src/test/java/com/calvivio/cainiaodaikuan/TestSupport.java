package com.calvivio.cainiaodaikuan;

import android.app.Activity;
import android.content.Intent;

import com.calvivio.cainiaodaikuan.net.ApiConfig;

import org.robolectric.shadows.ShadowLooper;

import java.net.URL;

import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: replies arrive on the main looper from ServiceApi's background thread. */
final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server on the port of ApiConfig.baseUrl. */
    static void startServer() throws Exception {
        StandInServer.start(new URL(ApiConfig.baseUrl).getPort());
    }

    /** Runs the main looper until cond holds, failing after 10 s. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The next activity that a started, skipping permission requests and other intents without a component. */
    static Intent nextStarted(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(a).getNextStartedActivity();
        return next;
    }

    static String started(Activity a) {
        Intent next = nextStarted(a);
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }
}
