package com.garterex.zskj.ttxxx;

import android.content.Intent;
import android.os.Bundle;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.WebUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen. It joins the Lua bridges to the app: registers itself with SdkAdapterMoMo and
 * WXSdkAdapter, registers the SDK, and hands its lifecycle, the back key, activity results and the
 * SDK's bind event on.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkAdapterMoMo.registerActive(this);
        WXSdkAdapter.registerWX(this);
        SdkAdapterMoMo.registerSDK();
        // A guest bound to a Momo account reaches Lua as the bind event.
        WebUtil.setOnBindSuccessListener(new WebUtil.OnBindSuccessListener() {
            @Override
            public void onBindSuccess() {
                SdkAdapterMoMo.sendBindEvent();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkAdapterMoMo.onSDKResume();
        SdkAdapterMoMo.onDeviceEnterForground();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkAdapterMoMo.onSDKStop();
        SdkAdapterMoMo.onDeviceEnterBack();
    }

    /**
     * The game decides what back does, so the activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        SdkAdapterMoMo.onDeviceBackKeyPress();
    }

    /**
     * Results of the Momo app's authorisation (MDKMomo.REQUEST_AUHT) go to the SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MDKMomo.defaultMDKMomo().loginWithAuth(requestCode, resultCode, data,
                SdkAdapterMoMo.m_loginCallBack, this);
    }

}
