package com.garterex.zskj.ttxxx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garterex.zskj.ttxxx.apshare.ShareEntryActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.momoapi.MomoApiServer;

/**
 * Starts the app the way a user does: the launcher ShareEntryActivity under Robolectric, with the
 * Momo API stand-in running and mdk.api.host pointing at it. The app's log goes to standard output.
 * Not part of the test run: `mvn -B -q test -Dtest=StartApp` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        MomoApiServer server = MomoApiServer.start();
        System.setProperty("mdk.api.host", server.baseUrl());
        try {
            ShareEntryActivity splash = Robolectric.buildActivity(ShareEntryActivity.class).setup().get();
            System.out.println("== splash shown: " + splash.getClass().getName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("== after 1.5 s the splash opened: " + next.getComponent().getClassName()
                    + ", splash finishing: " + splash.isFinishing());
            Robolectric.buildActivity(AppActivity.class, next).setup();
            System.out.println("== AppActivity running; SDK registered with API " + System.getProperty("mdk.api.host"));
        } finally {
            server.stop();
        }
    }
}
