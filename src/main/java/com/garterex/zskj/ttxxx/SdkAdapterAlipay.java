package com.garterex.zskj.ttxxx;

import android.os.Environment;
import android.util.Log;

import com.alipay.share.sdk.openapi.IAPApi;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between Lua and the Alipay share SDK. ShareEntryActivity registers the api and
 * reports share results here; they reach the Lua handler as {"ret":0|1,"msg":...,"data":...}.
 */
public class SdkAdapterAlipay {

    private static IAPApi m_api = null;

    /**
     * -1 means no Lua handler is set, and executeCallBack then drops every result.
     */
    private static int m_requestHandler = -1;

    public static void registerIAPApi(IAPApi _api) {
        m_api = _api;
    }

    /**
     * The id is a Lua function reference. A later call replaces it.
     */
    public static void registerHandler(int _callback) {
        m_requestHandler = _callback;
    }

    /**
     * The local token file: each char of the token shifted up by 19 code points
     * (see SdkAdapterMoMo.getLocalToken and Utils.L1Decrypt).
     */
    public static File getTokenFile() {
        return new File(Environment.getExternalStorageDirectory(), ".ttxxx/localtoken");
    }

    public static void executeCallBack(int _ret, String _msg, JSONObject _data) {
        if (m_requestHandler == -1) {
            return;
        }
        // The Lua state lives with the running Cocos2dxActivity. Without one no Lua can get the
        // result, so it is dropped.
        final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (activity == null) {
            Log.w("SdkAdapterAlipay", "no Cocos2dxActivity, result dropped: " + _msg);
            return;
        }
        JSONObject _dataJsonObject = new JSONObject();
        try {
            _dataJsonObject.put("ret", _ret);
            _dataJsonObject.put("msg", _msg);
            if (_data != null) {
                _dataJsonObject.put("data", _data);
            } else {
                _dataJsonObject.put("data", "");
            }
            final String _finalstr = _dataJsonObject.toString();
            activity.runOnGLThread(new Runnable() {
                public void run() {
                    Log.v("executeCallBack", _finalstr);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_requestHandler, _finalstr);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
