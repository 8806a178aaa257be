package com.garterex.zskj.ttxxx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubs.momoapi.MomoApiServer;

/**
 * Runs the game as the program joins it: the Momo API stand-in on 127.0.0.1 with mdk.api.host
 * pointing at it, AppActivity launched (it registers the bridges and the SDK), and the Lua side
 * read where the engine stand-in logs each callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final int LUA = 7;
    protected static MomoApiServer api;
    protected AppActivity activity;

    @Before
    public void startGame() {
        if (api == null) {
            api = MomoApiServer.start();
        }
        System.setProperty("mdk.api.host", api.baseUrl());
        // The SDK's singletons outlive a test; each test starts from a fresh login state.
        ReflectionHelpers.setStaticField(MDKAuthentication.class, "instance", null);
        MDKMomo momo = MDKMomo.defaultMDKMomo();
        ReflectionHelpers.setField(momo, "isLogin", false);
        ReflectionHelpers.setField(momo, "isLoginFlow", true);
        ReflectionHelpers.setField(momo, "mPersion", null);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        SdkAdapterMoMo.registerHandler(LUA);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while background work runs, until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The strings handed to the Lua function, oldest first. */
    protected static List<String> luaCalls(int function) {
        List<String> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith(function + " ")) {
                values.add(item.msg.substring((function + " ").length()));
            }
        }
        return values;
    }

    /** Waits for the next call to the Lua function after the given count and parses it. */
    protected static JSONObject awaitLua(int function, int callsBefore) throws Exception {
        waitUntil(() -> luaCalls(function).size() > callsBefore);
        return new JSONObject(luaCalls(function).get(callsBefore));
    }
}
