/*
 * Robolectric tests that drive the game's Java bridges (SdkAdapterMoMo, WXSdkAdapter,
 * SdkAdapterAlipay and MDKMomo) the way Lua would, on top of AppTestBase's fresh login state and
 * launched AppActivity. Results are checked in two ways: as shadowed Android state (started
 * intents, notifications, toasts, log tags) or as the JSON strings logged for Lua functions.
 * Private helpers shape the device first, before the call under test runs: shadowed packages,
 * network info, the pay-channel meta-data and a one-reply local HTTP server.
 */
package com.garterex.zskj.ttxxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.garterex.zskj.ttxxx.apshare.ShareEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class GameSideTest extends AppTestBase {

    /**
     * The Robolectric application; its package manager, preferences and notification manager are
     * the ones the SDK code reaches through its own contexts.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, so delayed posts
     * and auto-scheduled alarms fire at exact times.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Registers a bare PackageInfo so that package lookups for pkg succeed; isInstallMomo and
     * isInstallWeixin go from 0 to 1 after this.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * A negative type leaves no active network; otherwise the active network is a connected
     * NetworkInfo of that type and subtype (the subtype only matters for TYPE_MOBILE).
     */
    private void network(int type, int subtype) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                        true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Availability, type name and Wi-Fi flag joined by spaces, for example "1 WIFI 1" on Wi-Fi or
     * "0 NONE 0" with no network.
     */
    private static String netState() {
        return SdkAdapterMoMo.isNetworkAvailable() + " " + SdkAdapterMoMo.getNetType() + " " + SdkAdapterMoMo.isWifi();
    }

    /**
     * Registers one Lua function id per device or SDK event; passing -1 for all is how the
     * lifecycle test checks that later events no longer reach the first ids.
     */
    private static void eventHandlers(int back, int front, int key, int missToken, int bind, int push) {
        SdkAdapterMoMo.registerDeviceEnterBackEventHandler(back);
        SdkAdapterMoMo.registerDeviceEnterForgroundEventHandler(front);
        SdkAdapterMoMo.registerDeviceBackKeyEventHandler(key);
        SdkAdapterMoMo.registerMissTokenHandler(missToken);
        SdkAdapterMoMo.registerBindSuccessHandler(bind);
        SdkAdapterMoMo.registerPushServieBindHandler(push);
    }

    /**
     * Fires the three SDK-side events in the same order as the handlers 24, 25 and 26; the push
     * bind carries the channel id "ch-9" that the test reads back.
     */
    private static void sdkEvents() {
        SdkAdapterMoMo.sendMissTokenEvent();
        WebUtil.sendBindSuccess();
        SdkAdapterMoMo.pushServieOnBindCallBack("ch-9");
    }

    /**
     * Port 0 lets the system choose a free loopback port, and every path gets the same reply. The
     * share runs on its own thread because it makes a network request; the server is stopped only
     * after that call returns.
     */
    private static void shareSpacialWeb(String reply) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        new Thread(() -> {
            WXSdkAdapter.shareSpacialWeb("http://127.0.0.1:" + server.getAddress().getPort() + "/share");
            server.stop(0);
        }).start();
    }

    /**
     * Replaces the whole meta-data bundle each time, so the channel list seen by
     * RegexpUtils.regexPayment is always the latest one set here.
     */
    private static void payChannels(String channels) {
        Bundle meta = new Bundle();
        meta.putString("MDK_PAY_CHANNELS", channels);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData = meta;
    }

    /**
     * The splash must start nothing at 1499 ms and must start AppActivity at exactly 1500 ms, then
     * finish. The MDKAuthentication singleton is cleared again before that intent is launched, so
     * the app id is set by the new activity's registration.
     */
    @Test
    public void launchShowsSplashThenOpensGameWithSdk() {
        ShareEntryActivity splash = Robolectric.buildActivity(ShareEntryActivity.class).create().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ImageView);
        idleFor(1499);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ReflectionHelpers.setStaticField(MDKAuthentication.class, "instance", null);
        Robolectric.buildActivity(AppActivity.class, next).setup();
        assertEquals("YOUR_MOMO_APP_ID", MDKMomo.defaultMDKMomo().getAppid());
    }

    @Test
    public void alipayShareResultReachesLua() throws Exception {
        SdkAdapterAlipay.registerHandler(LUA);
        // Each error code gets its own ShareEntryActivity. The expected "0111" has four digits: 0
        // for code 0, 1 for -2, -3 and -4, and no Lua result for code 5.
        for (int code : new int[] {0, -2, -3, -4, 5}) {
            Robolectric.buildActivity(ShareEntryActivity.class, new Intent().putExtra(APAPIFactory.EXTRA_ERR_CODE, code))
                    .setup();
        }
        String rets = "";
        for (String call : luaCalls(LUA)) {
            rets += new JSONObject(call).getInt("ret");
        }
        assertEquals("0111", rets);
    }

    @Test
    public void deviceAndNetworkQueries() throws Exception {
        // Wi-Fi needs both parts: the ConnectivityManager network and a WifiManager connection
        // whose address getHostIpAddress reports.
        network(ConnectivityManager.TYPE_WIFI, 0);
        WifiManager wifi = activity.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("1 WIFI 1", netState());
        assertEquals("192.168.1.23", SdkAdapterMoMo.getHostIpAddress());
        network(-1, 0);
        assertEquals("0 NONE 0", netState());
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setVersionRelease("15");
        assertEquals("Pixel 9", SdkAdapterMoMo.getPhoneType());
        assertEquals("15", SdkAdapterMoMo.getSystemVersion());
        // Deep sleep moves elapsedRealtime forward by 90 s. The bridge answers through Lua, not by
        // return value, giving whole seconds in data.time.
        ShadowSystemClock.simulateDeepSleep(Duration.ofSeconds(90));
        long seconds = SystemClock.elapsedRealtime() / 1000;
        SdkAdapterMoMo.elapsedRealtime();
        assertEquals(seconds, awaitLua(LUA, 0).getJSONObject("data").getLong("time"));
        assertEquals(0, SdkAdapterMoMo.isInstallMomo());
        install("com.talvetra.momo");
        assertEquals(1, SdkAdapterMoMo.isInstallMomo());
        // After startGame's reset, with no login yet, the user counts as a guest.
        assertEquals(1, SdkAdapterMoMo.isGuest());
    }

    @Test
    public void lifecycleAndEventsReachLua() throws Exception {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        SdkAdapterMoMo.login();
        assertEquals(0, awaitLua(LUA, 0).getInt("ret"));
        // Request counts are taken before the events so that the wait below can tell when the
        // background log and verify calls have reached the API.
        int logs = api.received("/2/log").size();
        int verifies = api.received("/2/auth/verify").size();
        eventHandlers(21, 22, 23, 24, 25, 26);
        // One full background-and-foreground cycle, which the assertions expect to call handler 21
        // once and handler 22 once.
        game.pause().stop().restart().resume();
        game.get().onBackPressed();
        sdkEvents();
        waitUntil(() -> api.received("/2/log").size() > logs && api.received("/2/auth/verify").size() > verifies);
        // Each of the ids 21 to 25 is called exactly once; a repeat from onBackPressed or the
        // lifecycle would fail here.
        for (int id = 21; id <= 25; id++) {
            assertEquals(1, luaCalls(id).size());
        }
        assertEquals("ch-9", new JSONObject(luaCalls(26).get(0)).getJSONObject("data").getString("channelId"));
        // With every handler set to -1, the same events must log nothing under -1, which shows
        // that -1 is treated as no handler.
        eventHandlers(-1, -1, -1, -1, -1, -1);
        game.pause().stop();
        SdkAdapterMoMo.onDeviceEnterForground();
        game.get().onBackPressed();
        sdkEvents();
        assertTrue(luaCalls(-1).isEmpty());
    }

    @Test
    public void openUrlAndMomoVipPage() {
        SdkAdapterMoMo.openURL("http://127.0.0.1/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/news", view.getDataString());
        SdkAdapterMoMo.jumpToMomoVipView();
        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talvetra.momo", vip.getPackage());
        // The VIP page is opened inside the Momo app through a momochat URI that carries the app
        // id from the manifest.
        assertEquals("momochat://talvetra.com?goto=[YOUR_MOMO_APP_ID|goto_vipbuy||gameBuyVip]", vip.getDataString());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitGameFinishesThenExits() {
        // checkExit throws so that System.exit cannot end the test JVM, and an empty
        // checkPermission lets everything else through; the manager is removed in finally so later
        // tests are not affected.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SdkAdapterMoMo.exitGame();
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            // The exit status must be 0, and the activity must already be finishing when exit is
            // called.
            assertEquals("exit 0", e.getMessage());
            assertTrue(activity.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void localNotificationShowsAtItsTimeAndCancelAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Auto-schedule makes alarms fire when idleFor reaches their time; POST_NOTIFICATIONS is
        // granted so posting is allowed.
        ShadowAlarmManager.setAutoSchedule(true);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        SdkAdapterMoMo.addLocalNotification(60, "体力已满");
        SdkAdapterMoMo.addLocalNotification(120, "活动开始");
        // The first notification is due at 60 s: none at 59000 ms, and it shows after 1000 ms
        // more.
        idleFor(59000);
        assertEquals(0, shadowOf(nm).size());
        idleFor(1000);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("体力已满", shown.extras.getString(Notification.EXTRA_TEXT));
        // Cancelling removes the shown notification, and also the 120 s one, which never appears
        // after two more minutes.
        SdkAdapterMoMo.cancelAllNotifications();
        idleFor(120000);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void wechatMomentsShare() throws Exception {
        // Before the install both checks give 0, and after it both give 1, hence the sums 0 and 2.
        assertEquals(0, WXSdkAdapter.isInstallWeixin() + WXSdkAdapter.isSupporWeixinSDK());
        install("com.tencent.mm");
        assertEquals(2, WXSdkAdapter.isInstallWeixin() + WXSdkAdapter.isSupporWeixinSDK());
        File png = new File(app().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Type "1" shares an image: the PNG's bytes go into the WeChat intent. Type "2" shares a
        // webpage and carries the URL.
        WXSdkAdapter.shareToPYQ("t", png.getPath(), "d", "", "1");
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", image.getPackage());
        assertTrue(image.getByteArrayExtra("_wximageobject_imageData").length > 0);
        WXSdkAdapter.shareToPYQ("t", "", "d", "http://127.0.0.1/p", "2");
        assertEquals("http://127.0.0.1/p", shadowOf(activity).getNextStartedActivity()
                .getStringExtra("_wxwebpageobject_webpageUrl"));
        shareSpacialWeb("{\"ec\":0,\"data\":{\"title\":\"New Year\",\"content\":\"Play\",\"image_url\":\"\","
                + "\"link\":\"http://127.0.0.1/spring\"}}");
        // The special share arrives from the background thread only after the HTTP reply, so the
        // test waits for the intent; the link in the ec 0 reply becomes the page URL.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://127.0.0.1/spring", shadowOf(activity).getNextStartedActivity()
                .getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    @Test
    public void wechatShareFailuresReachLua() throws Exception {
        WXSdkAdapter.registerHandler(LUA);
        // Lua calls in on the GL thread, which has no Looper.
        Executors.newSingleThreadExecutor().submit(() -> WXSdkAdapter.shareToPYQ("t", "/no/such.png", "d", "", "1")).get();
        idle();
        assertEquals("image not exsit path = /no/such.png", ShadowToast.getTextOfLatestToast());
        WXSdkAdapter.shareToPYQ("t", "", "d", "http://127.0.0.1/p", "2");
        install("com.tencent.mm");
        WXSdkAdapter.shareToPYQ("t", "", "d", "", "2");
        shareSpacialWeb("{\"ec\":40001,\"em\":\"no share\"}");
        // Four failures are expected, each with ret 1: the missing image, a webpage share before
        // WeChat is installed, an empty URL after the install, and a non-zero ec from the server.
        waitUntil(() -> luaCalls(LUA).size() == 4);
        String msgs = "";
        for (String call : luaCalls(LUA)) {
            JSONObject result = new JSONObject(call);
            assertEquals(1, result.getInt("ret"));
            msgs += result.getString("msg") + ";";
        }
        assertEquals("图片不存在;微信分享失败;微信分享失败;地址请求失败;", msgs);
    }

    @Test
    public void exitThirdPayEndsConfiguredChannels() {
        app().getSharedPreferences("upay_SharedPreferences", 0).edit().putString("upay_appkey", "k1").commit();
        // Channel names must match whole, so "MyUPay" and "YouyifuPayPlus" match neither UPay nor
        // YouyifuPay, and this call logs nothing.
        payChannels("MyUPay, YouyifuPayPlus");
        MDKMomo.defaultMDKMomo().exitThirdPay();
        payChannels("UPay");
        MDKMomo.defaultMDKMomo().exitThirdPay();
        assertTrue(ShadowLog.getLogsForTag("HPaySdkAPI").isEmpty());
        // Only the "UPay" call ends UPay, logging the stored app key k1 once.
        assertEquals("[exit k1]", ShadowLog.getLogsForTag("Upay").stream().map(log -> log.msg).toList().toString());
        payChannels("YouyifuPay");
        MDKMomo.defaultMDKMomo().exitThirdPay();
        assertTrue(ShadowLog.getLogsForTag("HPaySdkAPI").get(0).msg.startsWith("unInitHPaySdk"));
    }

    @Test
    public void registrationInitsConfiguredBilling() {
        payChannels("CTEGamePay, YouyifuPay");
        Robolectric.buildActivity(AppActivity.class).setup();
        // Registering AppActivity with CTEGamePay and YouyifuPay configured is expected to write
        // three log lines in all across the three billing tags.
        assertEquals(3, ShadowLog.getLogsForTag("EgamePay").size() + ShadowLog.getLogsForTag("CheckTool").size()
                + ShadowLog.getLogsForTag("HPaySdkAPI").size());
    }

    @Test
    public void mobileNetworkTypes() {
        String states = "";
        for (int subtype : new int[] {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR, TelephonyManager.NETWORK_TYPE_UNKNOWN}) {
            network(ConnectivityManager.TYPE_MOBILE, subtype);
            states += netState() + ";";
        }
        network(ConnectivityManager.TYPE_ETHERNET, 0);
        // EDGE, HSPA, LTE and NR map to 2G, 3G, 4G and 5G; an unknown subtype and Ethernet both
        // give UNKNOWN, with the Wi-Fi flag 0.
        assertEquals("1 2G 0;1 3G 0;1 4G 0;1 5G 0;1 UNKNOWN 0;1 UNKNOWN 0", states + netState());
    }

    @Test
    public void revokedTokenOnResumeFailsTheLogin() throws Exception {
        SdkAdapterMoMo.login();
        assertEquals(0, awaitLua(LUA, 0).getInt("ret"));
        // After a good login the stored token is swapped, so the next resume has to fail. That
        // failure arrives as the second Lua call and leaves the SDK unauthorised.
        MDKAuthentication.defaultAuthentication().setAuthToken("revoked-token", MDKMomo.QUICK);
        SdkAdapterMoMo.onSDKResume();
        assertEquals("登录失败", awaitLua(LUA, 1).getString("msg"));
        assertFalse(MDKMomo.defaultMDKMomo().isAuthorized());
    }
}
