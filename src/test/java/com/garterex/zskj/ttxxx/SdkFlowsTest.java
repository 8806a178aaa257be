/*
 * Drives the game-facing static calls of SdkAdapterMoMo and the MDKMomo singleton, and checks
 * three things: the JSON each call hands to Lua, the requests the API server recorded, and the
 * shared SDK state. Most tests go through lua(), which notes how many callbacks the LUA handler
 * has had, runs one adapter call and waits for the next callback's JSON. momoUser() sets a regular
 * COMMOM-type token directly, so user requests can run without the login flow. Because the
 * singletons and the api recorder from AppTestBase are shared, several tests compare request
 * counts taken before and after an action rather than absolute totals.
 */
package com.garterex.zskj.ttxxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.crash.MomoCrashReport;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.HeartBeatManager;
import com.talvetra.gamesdk.http.manager.LocationManager;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.QuickSaveAndGetFromFileUtil;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's login, user and upload flows as the game's Lua scripts and AppActivity use them. */
public class SdkFlowsTest extends AppTestBase {

    /**
     * Comes from the same defaultMDKMomo() accessor the SDK uses, which is why its token can be
     * compared with what the adapter reports, such as localtoken after login.
     */
    private final MDKMomo momo = MDKMomo.defaultMDKMomo();

    /**
     * The count is taken before call.run(), so a callback delivered synchronously during the call
     * is still the one awaitLua returns. Counting afterwards would make the test wait for a later
     * callback that never comes.
     */
    private static JSONObject lua(Runnable call) throws Exception {
        int before = luaCalls(LUA).size();
        call.run();
        return awaitLua(LUA, before);
    }

    private static JSONObject login() throws Exception {
        return lua(SdkAdapterMoMo::login);
    }

    /**
     * The server ties this token to user 100001, which gameExSavedThenReadBack relies on when it
     * reads back id 100001.
     */
    private static void momoUser() {
        MDKAuthentication.defaultAuthentication().setAuthToken("momo-token-100001", MDKMomo.COMMOM);
    }

    /**
     * Collects the named field from every form recorded on the path, in arrival order, so a test
     * can check that a value was sent without knowing how many requests went out.
     */
    private static List<String> sent(String path, String field) {
        return api.receivedForms(path).stream().map(f -> f.get(field)).collect(Collectors.toList());
    }

    /**
     * Answers under MDKMomo.REQUEST_AUHT, the request code the SDK's app-auth flow listens for, as
     * if returning from the external authorisation screen.
     */
    private void authResult(int resultCode, Intent data) {
        shadowOf(activity).callOnActivityResult(MDKMomo.REQUEST_AUHT, resultCode, data);
    }

    /**
     * A non-null private "scheduler" field, read by reflection, is taken to mean the uploader is
     * active, so renaming that field breaks these checks.
     */
    private static boolean running(Object uploads) {
        return ReflectionHelpers.getField(uploads, "scheduler") != null;
    }

    @Test
    public void guestLoginFromLuaThenAgainWithTheStoredQuickToken() throws Exception {
        // Baseline count: three logins follow, and only one more guest request is expected in
        // total, so the second and third logins must reuse the stored quick token.
        int guestCodes = api.received("/2/auth/guest").size();
        JSONObject first = login();
        assertEquals(0, first.getInt("ret"));
        JSONObject user = first.getJSONObject("data");
        String momoid = user.getString("momoid");
        assertFalse(user.getString("LoginCode").isEmpty());
        assertEquals("游客" + momoid, user.getString("name"));
        assertEquals("未知", user.getString("sex"));
        assertEquals("一键登录用户(未绑定)", user.getString("usertype"));
        assertEquals(momo.getToken(), user.getString("localtoken"));
        // A second login while still logged in must return the same guest.
        assertEquals(momoid, login().getJSONObject("data").getString("momoid"));
        int unauths = api.received("/2/auth/unauth").size();
        SdkAdapterMoMo.logout();
        // Logout sends the revoke asynchronously; comparing against the earlier count keeps
        // requests from previous tests from satisfying the wait.
        waitUntil(() -> api.received("/2/auth/unauth").size() > unauths);
        JSONObject again = login();
        assertEquals(0, again.getInt("ret"));
        assertEquals(momoid, again.getJSONObject("data").getString("momoid"));
        assertEquals(guestCodes + 1, api.received("/2/auth/guest").size());
    }

    @Test
    public void loginWithAnUnknownQuickTokenFailsAndLogsOut() throws Exception {
        // Stores a token the server doesn't know as the quick token; the login attempt fails with
        // ret 1, and the SDK then revokes that same token through /2/auth/unauth.
        QuickSaveAndGetFromFileUtil.writeTokenToFile("unknown-token");
        JSONObject result = login();
        assertEquals(1, result.getInt("ret"));
        assertEquals("登录失败", result.getString("msg"));
        waitUntil(() -> sent("/2/auth/unauth", "token").contains("unknown-token"));
        assertFalse(momo.isAuthorized());
    }

    @Test
    public void momoAppAuthResultReachesLua() throws Exception {
        login();
        // A RESULT_OK result carrying a token gives Lua the full profile of that token's user,
        // including member and constellation fields.
        JSONObject ok = lua(() -> authResult(Activity.RESULT_OK, new Intent().putExtra("token", "momo-token-100001")));
        assertEquals(0, ok.getInt("ret"));
        JSONObject user = ok.getJSONObject("data");
        assertFalse(user.getString("LoginCode").isEmpty());
        assertEquals("100001", user.getString("momoid"));
        assertEquals("林小雨", user.getString("name"));
        assertEquals("女", user.getString("sex"));
        assertEquals("正常的登录用户", user.getString("usertype"));
        assertEquals("年费的", user.getString("member"));
        assertEquals("双鱼座", user.getString("constellation"));
        // A cancelled result reaches Lua as ret 1 with its own message.
        JSONObject cancel = lua(() -> authResult(Activity.RESULT_CANCELED, null));
        assertEquals(1, cancel.getInt("ret"));
        assertEquals("取消登录", cancel.getString("msg"));
        // RESULT_FIRST_USER is neither OK nor cancelled; idle() runs every pending main-looper
        // task, so an unchanged count proves no callback was sent.
        int calls = luaCalls(LUA).size();
        authResult(Activity.RESULT_FIRST_USER, null);
        idle();
        assertEquals(calls, luaCalls(LUA).size());
    }

    @Test
    public void logoutFromLuaRevokesTheTokenStopsUploadsAndTellsLua() throws Exception {
        login();
        String token = momo.getToken();
        HeartBeatManager heartBeat = HeartBeatManager.defaultHeartBeatManager();
        LocationManager location = LocationManager.defaultLocationManager(activity);
        // Login starts both the heartbeat and the location uploads.
        assertTrue(running(heartBeat) && running(location));
        // Handler 8 is a Lua function id; luaCalls(8) records what it receives. It is set back to
        // -1 once idle() has delivered the logout notice.
        SdkAdapterMoMo.registerLogoutHandler(8);
        SdkAdapterMoMo.logout();
        idle();
        SdkAdapterMoMo.registerLogoutHandler(-1);
        // Exactly one logout notice, carrying an empty string.
        assertEquals(List.of(""), luaCalls(8));
        assertFalse(momo.isAuthorized());
        assertFalse(running(heartBeat) || running(location));
        waitUntil(() -> sent("/2/auth/unauth", "token").contains(token));
    }

    @Test
    public void friendListsAuthorisedAndNot() throws Exception {
        momoUser();
        // Both lists are fetched with the same momoUser token; the authorised list and the
        // unauthorised list come from different requests and hold different users.
        JSONObject authorised = lua(SdkAdapterMoMo::getFriendList);
        JSONObject other = lua(SdkAdapterMoMo::getFriendListUnAuthor);
        JSONArray users = authorised.getJSONObject("data").getJSONArray("userList");
        assertEquals(1, users.length());
        JSONObject friend = users.getJSONObject(0);
        assertEquals("100002", friend.getString("momoid"));
        assertEquals("周子航", friend.getString("name"));
        assertEquals("男", friend.getString("sex"));
        assertTrue(friend.getBoolean("bigR"));
        assertEquals("http://img.example/100002/a.jpg", friend.getString("avatar"));
        users = other.getJSONObject("data").getJSONArray("userList");
        assertEquals(1, users.length());
        assertEquals("陈静", users.getJSONObject(0).getString("name"));
    }

    @Test
    public void othersInfoByCommaSeparatedIds() throws Exception {
        momoUser();
        // Ids go as one comma-separated string, and users come back in the order asked: the first
        // entry is 100002 and the second is 100003.
        JSONObject result = lua(() -> SdkAdapterMoMo.getOthersInfo("100002,100003"));
        assertEquals(0, result.getInt("ret"));
        JSONArray users = result.getJSONObject("data").getJSONArray("userList");
        assertEquals(2, users.length());
        assertEquals("周子航", users.getJSONObject(0).getString("name"));
        assertEquals("广州", users.getJSONObject(1).getString("city"));
    }

    @Test
    public void gameExSavedThenReadBack() throws Exception {
        momoUser();
        // Of the eight arguments, the first comes back as nick_name, the second as alipay_user_id
        // and the fourth as is_id_auth when the record is read.
        JSONObject saved = lua(() -> SdkAdapterMoMo.saveGameEx("小雨", "2088001", "T", "F", "http://a/b.png", "1", "T", "F"));
        assertEquals(1, saved.getJSONObject("data").getInt("isSuccess"));
        JSONObject read = lua(() -> SdkAdapterMoMo.getGameEx("100001"));
        assertEquals(0, read.getInt("ret"));
        assertEquals("小雨", read.getJSONObject("data").getString("nick_name"));
        assertEquals("2088001", read.getJSONObject("data").getString("alipay_user_id"));
        assertEquals("F", read.getJSONObject("data").getString("is_id_auth"));
    }

    @Test
    public void bindGuestAccountLogsTheGuestInWithANewQuickToken() throws Exception {
        String guest = login().getJSONObject("data").getString("momoid");
        String oldToken = momo.getToken();
        // A one-element array lets the anonymous callback hand its result to the test thread,
        // which polls for it with waitUntil.
        MDKPersional[] bound = new MDKPersional[1];
        momo.gameBindGuestAccount(activity, guest, new HttpCallBack<MDKPersional>() {
            public void doSucess(MDKPersional user, String... params) {
                bound[0] = user;
            }

            public void doFailure(Exception error, int errorCode) {
            }

            public void doCancel() {
            }
        });
        waitUntil(() -> bound[0] != null);
        assertEquals(guest, bound[0].getUserId());
        assertEquals(MDKUserType.MDKUserTypeQuickLogin, bound[0].getUserType());
        // Binding issues a new token, and that token becomes both the current token and the stored
        // quick token.
        assertNotEquals(oldToken, momo.getToken());
        assertEquals(momo.getToken(), QuickSaveAndGetFromFileUtil.getTokenFromFile());
    }

    @Test
    public void deleteTokenClearsQuickTokenAndNameAndLogsOut() throws Exception {
        login();
        // Precondition: login stored a name, so the empty values checked after deleteToken show it
        // was cleared.
        assertFalse(QuickSaveAndGetFromFileUtil.getNameFromFile().isEmpty());
        momo.deleteToken();
        // The cleared getters return "" rather than null.
        assertEquals("", MDKAuthentication.defaultAuthentication().getAuthTokenQuick());
        assertEquals("", MDKAuthentication.defaultAuthentication().getName());
        assertFalse(momo.isAuthorized());
    }

    @Test
    public void gameServerIsUploadedOnlyWhileLoggedIn() throws Exception {
        // This server supplier is set before login.
        momo.setGameServer(() -> "s1-logged-out");
        login();
        // Setting a supplier while logged in uploads its value, together with the current token,
        // to /2/dc/fake_verify.
        momo.setGameServer(() -> "s2-logged-in");
        waitUntil(() -> sent("/2/dc/fake_verify", "server").contains("s2-logged-in"));
        SDKKit.defaultkit().setGameServer(null);
        // The supplier set before login was never uploaded, not even when login later succeeded.
        assertFalse(sent("/2/dc/fake_verify", "server").contains("s1-logged-out"));
        assertTrue(sent("/2/dc/fake_verify", "token").contains(momo.getToken()));
    }

    @Test
    public void crashIsSavedHandedOnAndUploadedOnTheNextDebugLogin() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        // The default handler installed before registerSDK() records the throwable, which shows
        // that the SDK's crash handling passes the crash on to the handler already in place.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        SdkAdapterMoMo.registerSDK();
        Thread game = new Thread(() -> {
            throw new IllegalStateException("crash-23");
        });
        game.start();
        game.join();
        assertEquals("crash-23", handedOn[0].getMessage());
        MomoCrashReport report = MomoCrashReport.getInstance();
        // The crash was saved as exactly one crash file.
        assertEquals(1, report.getCrashFiles(activity).length);
        // Configs.DEBUG is a static flag, so the finally block restores it for the other tests;
        // crash files are sent on login only in this mode, and each file is deleted once sent.
        Configs.DEBUG = true;
        try {
            login();
            waitUntil(() -> report.getCrashFiles(activity).length == 0);
        } finally {
            Configs.DEBUG = false;
        }
        assertTrue(sent("/2/log/crash", "content").stream().anyMatch(c -> c.contains("crash-23")));
    }

    /**
     * Posts an empty form and returns the MDKException it must throw; if no exception comes, an
     * AssertionError naming the URL fails the test.
     */
    private static MDKException failure(String url) {
        try {
            new BaseAPI().doPost(url, new HashMap<>());
        } catch (MDKException e) {
            return e;
        }
        throw new AssertionError(url);
    }

    @Test
    public void baseApiTurnsEachFailureIntoMDKExceptionWithItsCode() {
        // Port 1 on loopback refuses the connection, giving ERROR_NETWORK. An unknown path gives
        // ERROR_HTTP, and the user-centre path answers with a body that cannot be parsed, giving
        // ERROR_PARSE.
        assertEquals(BaseAPI.ERROR_NETWORK, failure("http://127.0.0.1:1/2/log").getErrorCode());
        assertEquals(BaseAPI.ERROR_HTTP, failure(api.baseUrl() + "/2/nowhere").getErrorCode());
        assertEquals(BaseAPI.ERROR_PARSE, failure(api.baseUrl() + "/2/user/center").getErrorCode());
        // With no parameters, the server's error reply turns into the exception's code, 40103, and
        // its message.
        MDKException refused = failure(api.baseUrl() + "/2/auth/access_token");
        assertEquals(40103, refused.getErrorCode());
        assertEquals("appid invalid", refused.getMessage());
    }

    @Test
    public void otherActivityResultsAreNotLoginResults() {
        int calls = luaCalls(LUA).size();
        // A result for the share request code must not be taken as a login result.
        shadowOf(activity).callOnActivityResult(SdkAdapterMoMo.REQUEST_SHARE_UI, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(calls, luaCalls(LUA).size());
    }

    @Test
    public void failedUserRequestsReachLuaAsRet1() throws Exception {
        // Without a token, saving fails with msg "fail", and getOthersInfo on the next line
        // returns ret 1.
        assertEquals("fail", lua(() -> SdkAdapterMoMo.saveGameEx("a", "b", "c", "d", "e", "f", "g", "h")).getString("msg"));
        assertEquals(1, lua(() -> SdkAdapterMoMo.getOthersInfo("100002")).getInt("ret"));
        momoUser();
        // Even with momoUser's token set, reading the record for id 100003 fails with ret 1.
        assertEquals(1, lua(() -> SdkAdapterMoMo.getGameEx("100003")).getInt("ret"));
    }
}
