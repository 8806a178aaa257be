/*
 * Connects a Cocos2d-x Lua game to the MDK game SDK and to Android device services, all through
 * static methods on one class. Lua first registers integer function handles; -1 means none is
 * registered. SDK results and device events are then turned into strings and called on the GL
 * thread through Cocos2dxLuaJavaBridge. Most SDK requests reply through the single shared
 * m_requestHandler. They do this via executeCallBack, as a JSON envelope of ret (0 success, 1
 * failure), msg and data, so concurrent requests share one reply channel. registerActive has to
 * run before anything that uses the stored activity, which is most of the methods.
 */
package com.garterex.zskj.ttxxx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKGameEx;
import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.crash.MomoCrashReport;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.RefereeService;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one activity and one set of Lua handles serve the whole process.
 */
public class SdkAdapterMoMo {

    /**
     * Set by registerActive and used as the context, the thread dispatcher and the intent launcher
     * below. Any method that touches it before registration throws NullPointerException.
     */
    private static Cocos2dxActivity m_mainActivity;

    /**
     * Lua function handle that receives every executeCallBack reply. While it is -1, replies are
     * dropped without any error.
     */
    private static int m_requestHandler = -1;
    /**
     * Handles for one-off events; each is invoked with an empty string when its event fires, and
     * -1 means the event is ignored.
     */
    private static int m_logoutHandler = -1;
    private static int m_missTokenHandler = -1;
    private static int m_bindsuccessHandler = -1;
    private static int m_webloginCloseHandler = -1;
    private static int m_deviceEnterBackHandler = -1;
    private static int m_deviceEnterForgroundHandler = -1;
    private static int m_androidBackkeyHandler = -1;

    private static String m_currentDoingTradeNumber = null;

    /**
     * Handle for the push-service bind reply, which pushServieOnBindCallBack sends in the same
     * ret/msg/data envelope as executeCallBack.
     */
    private static int m_pushServieBindHandler = -1;

    public static final int REQUEST_SHARE_UI = 20002;

    /**
     * Must be called before registerSDK and before any method that reads m_mainActivity.
     */
    public static void registerActive(Cocos2dxActivity _active) {
        m_mainActivity = _active;
    }

    /**
     * Registers the app with the SDK singleton and then starts crash reporting, both bound to the
     * stored activity, so registerActive must already have run.
     */
    public static void registerSDK() {
        MDKMomo
                .defaultMDKMomo()
                .registerWithAppinfo(
                        "YOUR_MOMO_APP_ID",
                        "http://www.talvetra.com","com.example.game2", false,
                        m_mainActivity);

        MomoCrashReport.getInstance().initCrashReport(m_mainActivity);

    }

    public static void onSDKStop() {
        // Forwards the app going to the background to the SDK singleton; onSDKResume is the
        // matching call for coming back.
        MDKMomo.defaultMDKMomo().appBecomeBackgroud();
    }

    public static void onSDKResume() {
        MDKMomo.defaultMDKMomo().appBecomeActive();
    }

    public static void hiddeUserCenterIcon() {
        MDKMomo.defaultMDKMomo().hideUserCenterLogo(m_mainActivity);
    }

    public static void registerHandler(final int _callback) {
        // Logs the previous handle before it is replaced, so a re-registration shows which handle
        // it overwrote.
        Log.i("tag", "registerHandler ****************** m_requestHandler = "
                + m_requestHandler);
        // A later registration replaces an earlier one; only one Lua function ever receives
        // request replies.
        m_requestHandler = _callback;
    }

    /**
     * 获取网络是否可用
     */
    public static int isNetworkAvailable() {
        // The boolean is returned as 1 or 0 for the Lua side, as the other yes/no queries here do.
        return AndroidKit.isNetworkAvailable() ? 1 : 0;
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    /**
     * 获取手机系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取网络类型
     */
    public static String getNetType() {
        return AndroidKit.getNetWorkType();
    }

    /**
     * Returns the SDK's current token, or a token read back from a local file when the SDK holds
     * none.
     */
    private static String getLocalToken() {
        String tokenStr = MDKMomo.defaultMDKMomo().getToken();
        // An empty SDK token falls back to the token file provided by SdkAdapterAlipay, decoded by
        // Utils.L1Decrypt with the fixed argument 19.
        if (tokenStr.length() <= 0) {
            File file = SdkAdapterAlipay.getTokenFile();
            try {
                tokenStr = Utils.L1Decrypt(FileUtils.readStr(file), 19);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return tokenStr;
    }

    public static void login() {
        // The SDK call is queued on the GL thread. Its result arrives later through loginListener,
        // which answers Lua via executeCallBack.
        m_mainActivity.runOnGLThread(new Runnable() {
            public void run() {
                MDKMomo.defaultMDKMomo().loginOut(m_mainActivity,
                        loginListener);
            }
        });
    }

    /**
     * Handler for the login started by login(); on success it flattens the SDK profile plus local
     * device and network facts into one JSON object for Lua.
     */
    public static HttpCallBack<MDKPersional> loginListener = new HttpCallBack<MDKPersional>() {
        @SuppressLint("NewApi")
        @Override
        public void doSucess(MDKPersional response, String... loginCodes) {
            // 用户登录成功后回调的方法，可以在该方法内保存该用户的信息
            JSONObject jo = new JSONObject();
            try {
                // Only the first login code is forwarded, under the key LoginCode; m_loginCallBack
                // spells the key loginCode.
                jo.put("LoginCode", loginCodes[0]);
                jo.put("name", response.getName());
                // bigR is true only when getBig_r() returns exactly 2; any other value gives
                // false.
                jo.put("bigR", response.getBig_r() == 2);
                String[] avatars = response.getSmallPhotoUrls();
                // The bound i < 1 keeps at most the first avatar URL; an empty array leaves the
                // avatar key out of the object.
                for (int i = 0; i < 1 && i < avatars.length; i++) {
                    jo.put("avatar", avatars[i]);
                }
                jo.put("momoid", response.getUserId());
                jo.put("age", response.getAge());
                // Any sex type other than Male or Female, including null, ends as the unknown
                // label.
                String sex = "未知";
                if (response.getSexType() == MDKSexType.Male) {
                    sex = "男";
                } else if (response.getSexType() == MDKSexType.Female) {
                    sex = "女";
                } else {
                    sex = "未知";
                }
                jo.put("sex", sex);
                jo.put("birthday", response.getBirthday());
                // Unlike m_loginCallBack, this handler also sends the SDK's current token under
                // localtoken.
                String tokenStr = MDKMomo.defaultMDKMomo().getToken();
                jo.put("localtoken", tokenStr);

                // User types and VIP levels without a case fall to default, which leaves usertype
                // or member absent from the JSON.
                switch (response.getUserType()) {
                    case MDKUserTypeUnkown: {
                        jo.put("usertype", "未知用户(缺省值)");
                        break;
                    }
                    case MDKUserTypeQuickLogin:
                        jo.put("usertype", "一键登录用户(未绑定)");
                        break;
                    case MDKUserTypeQuickLoginBind:
                        jo.put("usertype", "一键登录用户(已绑定)");
                        break;
                    case MDKUserTypeNormal:
                        jo.put("usertype", "正常的登录用户");
                        break;
                    default:
                        break;
                }
                // 陌陌会员信息
                switch (response.getMomoVipLevel()) {
                    case AnnualSVIP:
                        jo.put("member", "年费旗舰会员");
                        break;
                    case Flagship:
                        jo.put("member", "旗舰会员");
                        break;
                    case Annual:
                        jo.put("member", "年费的");
                        break;
                    case Normal:
                        jo.put("member", "一般的");
                        break;
                    case Non:
                        jo.put("member", "非会员");
                        break;
                    default:
                        break;
                }
                jo.put("constellation", response.getConstellation().getName());

                // dev and os describe the local device, not the profile. os is the release
                // prefixed with android, e.g. release 11 gives android11, and resolution receives
                // the same string.
                jo.put("dev", android.os.Build.MODEL);

                jo.put("os", "android" + android.os.Build.VERSION.RELEASE);

                jo.put("resolution", "android" + android.os.Build.VERSION.RELEASE);

                // province and native both carry the profile city.
                jo.put("province", response.getCity());
                jo.put("native", response.getCity());

                // IP is resolved at login time by getHostIpAddress, and mIP is the SIM carrier
                // label from getOperatorName. linktype receives the same host address as IP.
                jo.put("IP", getHostIpAddress());
                jo.put("mIP", getOperatorName());
                jo.put("linktype", getHostIpAddress());

                // ret 0 marks success. A JSONException at any earlier put discards the partial
                // object and sends ret 1 with empty data instead.
                executeCallBack(0, "登录成功", jo);

                Log.v("cocos", "登录成功");
            } catch (JSONException e) {
                e.printStackTrace();
                executeCallBack(1, "登录异常", null);
            }

        }

        // Only MDKException failures reach Lua; any other exception type produces no callback at
        // all.
        @Override
        public void doFailure(Exception e, int errorCode) {
            // 用户登录失败时回调的方法
            if (e instanceof MDKException) {
                MDKException el = (MDKException) e;
                // An invalid-token error clears the SDK session before Lua hears of the failure.
                if (el.getErrorCode() == RefereeService.TOKEN_INVALID) {
                    MDKMomo.defaultMDKMomo().logout();
                }
                executeCallBack(1, "登录失败", null);

                Log.v("cocos", "登录失败");
            }
        }

        // Cancellation is reported with ret 1 like a failure; only its message tells the two
        // apart.
        @Override
        public void doCancel() {
            executeCallBack(1, "取消登录", null);

            Log.v("cocos", "取消登录");
            // 用户取消登录时回调的方法
        }
    };

    /**
     * Same mapping as loginListener, except for the loginCode key spelling and the missing
     * localtoken field.
     */
    public static HttpCallBack<MDKPersional> m_loginCallBack = new HttpCallBack<MDKPersional>() {
        @Override
        public void doCancel() {
            executeCallBack(1, "取消登录", null);
            Log.v("cocos", "取消登录");
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            if (error instanceof MDKException) {
                MDKException el = (MDKException) error;
                if (el.getErrorCode() == RefereeService.TOKEN_INVALID) {
                    MDKMomo.defaultMDKMomo().logout();
                }
                executeCallBack(1, "登录失败", null);
                Log.v("cocos", "登录失败");
            }
        }

        @Override
        public void doSucess(MDKPersional response, String... loginCodes) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("loginCode", loginCodes[0]);
                jo.put("momoid", response.getUserId());
                jo.put("name", response.getName());
                jo.put("bigR", response.getBig_r() == 2);
                String[] avatars = response.getSmallPhotoUrls();
                for (int i = 0; i < 1 && i < avatars.length; i++) {
                    jo.put("avatar", avatars[i]);
                }
                // Writes momoid a second time with the same value, so the key appears once in the
                // result.
                jo.put("momoid", response.getUserId());
                jo.put("age", response.getAge());
                String sex = "未知";
                if (response.getSexType() == MDKSexType.Male) {
                    sex = "男";
                } else if (response.getSexType() == MDKSexType.Female) {
                    sex = "女";
                } else {
                    sex = "未知";
                }
                jo.put("sex", sex);
                jo.put("birthday", response.getBirthday());

                switch (response.getUserType()) {
                    case MDKUserTypeUnkown:
                        jo.put("usertype", "未知用户(缺省值)");
                        break;
                    case MDKUserTypeQuickLogin:
                        jo.put("usertype", "一键登录用户(未绑定)");
                        break;
                    case MDKUserTypeQuickLoginBind:
                        jo.put("usertype", "一键登录用户(已绑定)");
                        break;
                    case MDKUserTypeNormal:
                        jo.put("usertype", "正常的登录用户");
                        break;
                    default:
                        break;
                }
                // 陌陌会员信息
                switch (response.getMomoVipLevel()) {
                    case AnnualSVIP:
                        jo.put("member", "年费旗舰会员");
                        break;
                    case Flagship:
                        jo.put("member", "旗舰会员");
                        break;
                    case Annual:
                        jo.put("member", "年费的");
                        break;
                    case Normal:
                        jo.put("member", "一般的");
                        break;
                    case Non:
                        jo.put("member", "非会员");
                        break;
                    default:
                        break;
                }
                jo.put("constellation", response.getConstellation().getName());

                jo.put("dev", android.os.Build.MODEL);

                jo.put("os", "android" + android.os.Build.VERSION.RELEASE);

                jo.put("resolution", "android" + android.os.Build.VERSION.RELEASE);

                jo.put("province", response.getCity());
                jo.put("native", response.getCity());

                jo.put("IP", getHostIpAddress());
                jo.put("mIP", getOperatorName());
                jo.put("linktype", getHostIpAddress());

                executeCallBack(0, "登录成功", jo);

                Log.v("cocos", "登录成功");
            } catch (JSONException e) {
                e.printStackTrace();
                executeCallBack(1, "登录异常", null);
            }
        }
    };

    // sdk handler

    /**
     * 监听登出事件
     */
    public static void registerLogoutHandler(int _handler) {
        // Each register method only stores the handle; the matching send or onDevice method fires
        // it, and passing -1 switches the event off.
        m_logoutHandler = _handler;
    }

    /**
     * token失效
     */
    public static void registerMissTokenHandler(int _handler) {
        m_missTokenHandler = _handler;
    }

    /**
     * 绑定成功的回调
     */
    public static void registerBindSuccessHandler(int _handler) {
        m_bindsuccessHandler = _handler;
    }

    /**
     * 网页登录关闭的回调
     */
    public static void registerWebLoginCloseHandler(int _handler) {
        m_webloginCloseHandler = _handler;
    }

    /**
     * 进入后台事件
     */
    public static void registerDeviceEnterBackEventHandler(int _handler) {
        m_deviceEnterBackHandler = _handler;
    }

    /**
     * 返回前台事件
     */
    public static void registerDeviceEnterForgroundEventHandler(int _handler) {
        m_deviceEnterForgroundHandler = _handler;
    }

    /**
     * 返回键被按下
     */
    public static void registerDeviceBackKeyEventHandler(int _handler) {
        m_androidBackkeyHandler = _handler;
    }

    /**
     * 推送service绑定成功
     */
    public static void registerPushServieBindHandler(int _handler) {
        m_pushServieBindHandler = _handler;
    }

    // tools
    static public void onDeviceEnterBack() {
        // Prints the raw handle, which is -1 when Lua never registered one.
        System.out.println(m_deviceEnterBackHandler);
        // Lua is called only when a handle exists, and always from a task queued on the GL thread.
        if (m_deviceEnterBackHandler != -1) {
            m_mainActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                            m_deviceEnterBackHandler, "");
                }
            });
        }
    }

    static public void onDeviceBackKeyPress() {
        // Without a registered handle, a back-key press triggers nothing here.
        System.out.println("onDeviceBackKeyPress " + m_androidBackkeyHandler);

        if (m_androidBackkeyHandler != -1) {
            m_mainActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                            m_androidBackkeyHandler, "");
                }
            });
        }
    }

    static public void onDeviceEnterForground() {
        System.out.println(m_deviceEnterForgroundHandler);
        if (m_deviceEnterForgroundHandler != -1) {
            m_mainActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                            m_deviceEnterForgroundHandler, "");
                }
            });
        }
    }

    static public void sendLogoutEvent() {
        // Fired by logout() after the SDK logout is queued, and callable on its own to notify Lua
        // without touching the SDK.
        if (m_logoutHandler != -1) {
            m_mainActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                            m_logoutHandler, "");
                }
            });

        }
    }

    static public void logout() {
        // The SDK logout and the Lua notification are both queued on the GL thread, the logout
        // first, so the Lua handler runs after the SDK session is cleared.
        m_mainActivity.runOnGLThread(new Runnable() {
            public void run() {
                MDKMomo.defaultMDKMomo().logout();
            }
        });
        sendLogoutEvent();
    }

    static public void sendMissTokenEvent() {
        // Fires the miss-token handler with an empty string when one is registered.
        if (m_missTokenHandler != -1) {
            m_mainActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                            m_missTokenHandler, "");
                }
            });

        }
    }

    static public void sendBindEvent() {
        // Fires the bind-success handler with an empty string when one is registered.
        if (m_bindsuccessHandler != -1) {
            m_mainActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                            m_bindsuccessHandler, "");
                }
            });
        }
    }

    /**
     * 调用的实际功能接口
     */
    public static void getFriendList() {
        // Requests the authorized friend list. Each friend becomes one JSON object in
        // data.userList, and every outcome that reaches this code is answered through
        // executeCallBack.
        Log.v("[android]", "getFriendList");

        // An MDKException thrown while starting the request, e.g. when no user is logged in, is
        // reported to Lua as a failure, as getOthersInfo does.
        try {
            new MDKInfo().getFriendList(m_mainActivity, new HttpCallBack<List<MDKUser>>() {

                @Override
                public void doCancel() {
                    executeCallBack(1, "获取好友列表失败", null);
                    Log.v("cocos", "获取好友列表失败");
                }

                @Override
                public void doFailure(Exception error, int errorCode) {
                    executeCallBack(1, "获取好友列表失败", null);
                    Log.v("cocos", "获取好友列表失败");
                }

                @Override
                public void doSucess(List<MDKUser> users, String... extras) {
                    Log.v("[android]", "getFriendList doSucess");
                    JSONArray ja = new JSONArray();
                    try {

                        // An empty list still succeeds, sending userList as an empty array.
                        for (MDKUser usr : users) {
                            JSONObject jo = new JSONObject();
                            jo.put("name", usr.getName());
                            jo.put("bigR", usr.getBig_r() == 2);
                            String[] avatars = usr.getSmallPhotoUrls();
                            for (int i = 0; i < 1 && i < avatars.length; i++) {
                                // Every backslash is removed from the first avatar URL before it
                                // is sent.
                                jo.put("avatar", avatars[i].replace("\\", ""));
                            }

                            // Friends carry city instead of the login profile's device and network
                            // fields.
                            jo.put("constellation", usr.getConstellation()
                                    .getName());
                            jo.put("momoid", usr.getUserId());
                            jo.put("age", usr.getAge());
                            String sex = "未知";
                            if (usr.getSexType() == MDKSexType.Male) {
                                sex = "男";
                            } else if (usr.getSexType() == MDKSexType.Female) {
                                sex = "女";
                            } else {
                                sex = "未知";
                            }
                            jo.put("sex", sex);
                            jo.put("city", usr.getCity());
                            ja.put(jo);
                        }
                        // The array is wrapped in an object because executeCallBack takes a
                        // JSONObject for its data.
                        JSONObject _finaldata = new JSONObject();
                        _finaldata.put("userList", ja);
                        executeCallBack(0, "获取好友列表成功", _finaldata);
                    } catch (JSONException e) {
                        executeCallBack(1, "获取好友列表失败", null);
                        e.printStackTrace();
                    }

                }

            }, MDKAuthType.Authorized);
        } catch (MDKException e) {
            executeCallBack(1, "获取好友列表失败", null);
            e.printStackTrace();
        }
    }

    public static void getFriendListUnAuthor() {
        // Same request and mapping as getFriendList, but with MDKAuthType.Unauthorized. Its
        // failure messages differ, while success uses the same message as the authorized list.
        Log.v("[android]", "getFriendListUnAuthor");

        try {
            new MDKInfo().getFriendList(m_mainActivity, new HttpCallBack<List<MDKUser>>() {

                @Override
                public void doCancel() {
                    executeCallBack(1, "获取未授权好友列表失败", null);
                    Log.v("cocos", "获取未授权好友列表失败");
                }

                @Override
                public void doFailure(Exception error, int errorCode) {
                    executeCallBack(1, "获取未授权好友列表失败", null);
                    Log.v("cocos", "获取未授权好友列表失败");
                }

                @Override
                public void doSucess(List<MDKUser> users, String... extras) {
                    Log.v("[android]", "getFriendListUnAuthor doSucess");
                    JSONArray ja = new JSONArray();
                    try {

                        for (MDKUser usr : users) {
                            JSONObject jo = new JSONObject();
                            jo.put("name", usr.getName());
                            jo.put("bigR", usr.getBig_r() == 2);
                            String[] avatars = usr.getSmallPhotoUrls();
                            for (int i = 0; i < 1 && i < avatars.length; i++) {
                                jo.put("avatar", avatars[i].replace("\\", ""));
                            }
                            jo.put("constellation", usr.getConstellation()
                                    .getName());
                            jo.put("momoid", usr.getUserId());
                            jo.put("age", usr.getAge());
                            String sex = "未知";
                            if (usr.getSexType() == MDKSexType.Male) {
                                sex = "男";
                            } else if (usr.getSexType() == MDKSexType.Female) {
                                sex = "女";
                            } else {
                                sex = "未知";
                            }
                            jo.put("sex", sex);
                            jo.put("city", usr.getCity());
                            ja.put(jo);
                        }
                        JSONObject _finaldata = new JSONObject();
                        _finaldata.put("userList", ja);
                        executeCallBack(0, "获取好友列表成功", _finaldata);
                    } catch (JSONException e) {
                        executeCallBack(1, "获取好友列表失败", null);
                        e.printStackTrace();
                    }

                }
            }, MDKAuthType.Unauthorized);
        } catch (MDKException e) {
            executeCallBack(1, "获取未授权好友列表失败", null);
            e.printStackTrace();
        }
    }

    /**
     * 是否安装了陌陌
     */
    public static int isInstallMomo() {
        // Reports whether the SDK detects its companion app as installed, as 1 or 0.
        return MDKMomo.defaultMDKMomo().isMomoInstalled() ? 1 : 0;
    }

    /**
     * 是否游客
     */
    public static int isGuest() {

        // Unknown and unbound quick-login users count as guests and get 1; bound quick-login and
        // normal users get 0.
        if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeUnkown
                || MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 提交游戏数据接口
     */

    public static void sdkSubmitPlayerDataWithDic(String _type, String _roleId,String _roleName,String _roleLevel,String _zoneId,String _zoneName,String _balance,String _vip,String _partyName) {
        try {
            // All nine arguments are passed through as strings, with _type stored under the key
            // _id. The serialized object is handed to the SDK, and a JSONException prints a trace
            // without submitting anything.
            JSONObject playerInfo = new JSONObject();
            playerInfo.put("_id", _type);
            playerInfo.put("roleId", _roleId);
            playerInfo.put("roleName", _roleName);
            playerInfo.put("roleLevel", _roleLevel);
            playerInfo.put("zoneId", _zoneId);
            playerInfo.put("zoneName",_zoneName);
            playerInfo.put("balance",_balance);
            playerInfo.put("vip",_vip);
            playerInfo.put("partyName", _partyName);
            MDKMomo.defaultMDKMomo().submitPlayerDataWithDic(playerInfo.toString());

            System.out.println("cocos2d-x sdkSubmitPlayerDataWithDic .......................");
            System.out.println(playerInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void openURL(String _url) {
        // Parsing and launching run on the UI thread. ACTION_VIEW lets the system choose the app
        // that handles the URL's scheme.
        m_mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Uri _uri = Uri.parse(_url);
                Intent _it = new Intent(Intent.ACTION_VIEW, _uri);
                m_mainActivity.startActivity(_it);
            }
        });

    }

    public static void jumpToMomoVipView() {
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The goto target is a bracketed list of four pipe-separated fields: app id,
                // goto_vipbuy, an empty field and gameBuyVip.
                String data_prev = "momochat://talvetra.com?goto=";
                String data = data_prev + "["
                        + "YOUR_MOMO_APP_ID" + "|"
                        + "goto_vipbuy" + "|" + "|" + "gameBuyVip" + "]";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // setPackage restricts the intent to that one package, so no other app can receive
                // it.
                intent.setPackage("com.talvetra.momo");
                intent.setData(Uri.parse(data));
                m_mainActivity.startActivity(intent);

            }
        });


    }

    public static void exitGame() {
        m_mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The user-center logo is hidden and the activity finished before System.exit(0)
                // ends the process. None of the static handles or the activity reference survive
                // this.
                SdkAdapterMoMo.hiddeUserCenterIcon();
                m_mainActivity.finish();
                System.exit(0);
            }
        });
    }

    /**
     * 提示框
     *
     * @param _msg
     * @param _time
     */
    private static void showToast(final String _msg, final int _time) {
        // Posted to the UI thread. _time is passed to Toast.makeText as the duration, so it takes
        // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        m_mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(m_mainActivity.getApplicationContext(), _msg,
                        _time).show();
            }
        });
    }

    /**
     * 执行回调
     *
     * @param _ret
     * @param _msg
     * @param _data
     */
    private static void executeCallBack(int _ret, String _msg, JSONObject _data) {
        // With no request handler registered, the reply is dropped before any JSON is built.
        if (m_requestHandler != -1) {
            JSONObject _dataJsonObject = new JSONObject();
            try {
                _dataJsonObject.put("ret", _ret);
                _dataJsonObject.put("msg", _msg);
                // A null payload is sent as an empty string, so Lua always finds a data key; e.g.
                // a failed save yields {"ret":1,"msg":"fail","data":""}.
                if (_data != null) {
                    _dataJsonObject.put("data", _data);
                } else {
                    _dataJsonObject.put("data", "");
                }
                // Serialized on the calling thread, so the queued GL task sends a fixed string
                // even if the payload object changes afterwards.
                final String _finalstr = _dataJsonObject.toString();
                m_mainActivity.runOnGLThread(new Runnable() {
                    public void run() {
                        Log.v("executeCallBack", _finalstr);
                        Log.i("executeCallBack", "m_requestHandler = " + m_requestHandler);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                m_requestHandler, _finalstr);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getHostIpAddress() {
        // Returns this device's IP address as text: the WiFi address when WiFi is enabled,
        // otherwise the first non-loopback interface address, otherwise 0.0.0.0.
        String ip = null;
        // 获取wifi服务
        WifiManager wifiMgr = (WifiManager) m_mainActivity
                .getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (wifiMgr.isWifiEnabled()) {

            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ip = (ipAddress & 0xFF) + "." + ((ipAddress >>>= 8) & 0xFF) + "."
                    + ((ipAddress >>>= 8) & 0xFF) + "."
                    + (ipAddress >>> 8 & 0xFF);
        } else {
            try {
                // Interfaces and addresses are walked in enumeration order, and the first
                // non-loopback address is returned at once, which may be an IPv6 address.
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();

                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();

                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException ex) {
                Log.e("WifiPreference IpAddress", ex.toString());
            }
            // Reached when no non-loopback address exists or the enumeration threw a
            // SocketException.
            ip = "0.0.0.0";
        }
        return ip;
    }

    private static String getOperatorName() {
        TelephonyManager tm = (TelephonyManager) m_mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator code is matched against fixed codes to one of three labels. Any other
        // code, including an empty one, is labelled CMCC as well.
        String operator = tm.getSimOperator();
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            operator = "CMCC";
        } else if (operator.equals("46001")) {
            operator = "CUCC";
        } else if (operator.equals("46003")) {
            operator = "CTCC";
        } else {
            operator = "CMCC";
        }
        return operator;
    }

    public static int isWifi() {
        // Returns 1 only when there is an active network and its type is TYPE_WIFI. A missing
        // connectivity service or no active network gives 0.
        ConnectivityManager cm = (ConnectivityManager) m_mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取活动网络连接信息
        boolean isWiFi = false;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWiFi = true;
            }
        }
        return isWiFi ? 1 : 0;
    }

    public static void getOthersInfo(String ids) {
        try {

            // Ids arrive comma-separated, e.g. "101,102" becomes two ids in one getUserList
            // request. The outer catch also covers a null ids string.
            String[] momoids = ids.split(",");

            new MDKInfo().getUserList(m_mainActivity, new HttpCallBack<List<MDKUser>>() {

                @Override
                public void doSucess(List<MDKUser> users, String... extras) {
                    JSONArray ja = new JSONArray();
                    try {

                        // Uses the same per-user mapping as the friend lists, and reuses the
                        // friend-list success and failure messages.
                        for (MDKUser usr : users) {
                            JSONObject jo = new JSONObject();
                            jo.put("name", usr.getName());
                            jo.put("bigR", usr.getBig_r() == 2);
                            String[] avatars = usr.getSmallPhotoUrls();
                            for (int i = 0; i < 1 && i < avatars.length; i++) {
                                jo.put("avatar", avatars[i].replace("\\", ""));
                            }

                            jo.put("constellation", usr.getConstellation()
                                    .getName());
                            jo.put("momoid", usr.getUserId());
                            jo.put("age", usr.getAge());
                            jo.put("city", usr.getCity());
                            String sex = "未知";
                            if (usr.getSexType() == MDKSexType.Male) {
                                sex = "男";
                            } else if (usr.getSexType() == MDKSexType.Female) {
                                sex = "女";
                            } else {
                                sex = "未知";
                            }
                            jo.put("sex", sex);
                            ja.put(jo);
                        }
                        JSONObject _finaldata = new JSONObject();
                        _finaldata.put("userList", ja);
                        executeCallBack(0, "获取好友列表成功", _finaldata);
                    } catch (JSONException e) {
                        executeCallBack(1, "获取好友列表失败", null);
                        e.printStackTrace();
                    }

                }

                @Override
                public void doFailure(Exception error, int errorCode) {
                    executeCallBack(1, "获取好友列表失败", null);
                }

                @Override
                public void doCancel() {
                    executeCallBack(1, "获取好友列表失败", null);
                }
            }, momoids);
        } catch (Exception e) {
            executeCallBack(1, "获取好友列表失败", null);
            e.printStackTrace();
        }

    }

    public static void elapsedRealtime() {
        // 开机以来经过的秒数
        long time = SystemClock.elapsedRealtime()/1000;
        JSONObject jo = new JSONObject();
        try {
            jo.put("time",time);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Success is sent even if the put failed, in which case data is an empty object.
        executeCallBack(0, "success", jo);
    }

    //清除所有通知
    public static void cancelAllNotifications() {
        // Delegates to NotificationUtils, which owns the notifications that addLocalNotification
        // schedules.
        NotificationUtils.cancelAllNotifications();
    }

    public static void addLocalNotification(int fireTime,String alertBody) {

        // fireTime and alertBody are passed on unchanged to NotificationUtils.
        NotificationUtils.addLocalNotification(fireTime, alertBody);
    }

    /**
     * 推送service绑定成功的回调
     *
     * @param channelId
     */
    public static void pushServieOnBindCallBack(String channelId) {
        // Uses its own handler, so push binding never travels through m_requestHandler. The reply
        // shape is ret 0, msg empty and data holding channelId.
        if (m_pushServieBindHandler != -1) {
            JSONObject _dataJsonObject = new JSONObject();
            try {
                _dataJsonObject.put("ret", 0);
                _dataJsonObject.put("msg", "");
                JSONObject jo = new JSONObject();
                // The inner try lets a failing channelId put still send the envelope, with an
                // empty data object.
                try {
                    jo.put("channelId", channelId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                _dataJsonObject.put("data", jo);
                final String _finalstr = _dataJsonObject.toString();
                m_mainActivity.runOnGLThread(new Runnable() {
                    public void run() {
                        Log.v("executeCallBack", _finalstr);
                        Log.i("executeCallBack", "m_pushServieBindHandler = "
                                + m_pushServieBindHandler);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                m_pushServieBindHandler, _finalstr);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void openFeedBack() {
        // Builds the SDK's personal-center intent and starts it directly on whatever thread calls
        // this method.
        Intent it = new MDKLaunch().getPersionalCenterActivityIntet(m_mainActivity);
        m_mainActivity.startActivity(it);
    }

    public static void saveGameEx(String nick_name,
                                  String alipay_user_id,
                                  String is_certified,
                                  String is_certified_grade_a,
                                  String avatar,
                                  String user_status,
                                  String is_bank_auth,
                                  String is_id_auth) {
        try {
            // The eight fields are sent to the SDK as one JSON string. Success replies data
            // {isSuccess:1}; failure and cancel reply ret 1 with empty data.
            JSONObject jo = new JSONObject();
            jo.put("nick_name", nick_name);
            jo.put("alipay_user_id", alipay_user_id);
            jo.put("is_certified", is_certified);
            jo.put("is_certified_grade_a", is_certified_grade_a);
            jo.put("avatar", avatar);
            jo.put("user_status", user_status);
            jo.put("is_bank_auth",is_bank_auth);
            jo.put("is_id_auth", is_id_auth);
            String content = jo.toString();

            new MDKGameEx().updatePersonalGameEx(m_mainActivity, new HttpCallBack<Object>() {
                @Override
                public void doSucess(Object response, String... extras) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("isSuccess", 1);
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    executeCallBack(0, "success", jo);
                }

                @Override
                public void doFailure(Exception error, int errorCode) {
                    executeCallBack(1, "fail", null);
                }

                @Override
                public void doCancel() {
                    executeCallBack(1, "fail", null);
                }
            },content);

        }catch (Exception e1)
        {
            // An exception thrown while building the JSON or starting the request also ends as a
            // fail reply.
            executeCallBack(1, "fail", null);
        }
    }

    public static void getGameEx(String momoids) {

        // Ids are split on commas for the request, but the result map is read with the whole
        // unsplit argument. With a single id such as "123", both the request id and the lookup key
        // are "123".
        final String[] userIds = momoids.split(",");
        try {
            new MDKGameEx().getGameExList(m_mainActivity, new HttpCallBack<Map<String, String>>() {
                @Override
                public void doSucess(Map<String, String> response, String... extras) {
                    String data = response.get(momoids);
                    // A map with no entry for the key is reported as failure.
                    if (data == null) {
                        executeCallBack(1, "fail", null);
                    }else
                    {
                        JSONObject jo = new JSONObject();
                        try {
                            // A stored value that is not valid JSON leaves jo as the empty object,
                            // and success is still sent with data {}.
                            jo = new JSONObject(data);
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        executeCallBack(0, "success", jo);
                    }
                }

                @Override
                public void doFailure(Exception error, int errorCode) {
                    executeCallBack(1, "fail", null);
                }

                @Override
                public void doCancel() {
                    executeCallBack(1, "fail", null);
                }
            }, userIds);
        }catch (Exception e1) {
            executeCallBack(1, "fail", null);
        }
    }

}
