/*
 * Activity that receives Alipay share results and also shows a splash screen. onCreate creates the
 * Alipay API with VersionInfo.shareAppId and passes the incoming intent to it, so onResp can
 * report a result. It then hands the API to SdkAdapterAlipay, shows the splash layout and, after
 * 1500 ms, opens AppActivity and closes itself. onResp turns Alipay result codes into
 * SdkAdapterAlipay callbacks, using 0 for success and 1 for each listed failure.
 */
package com.garterex.zskj.ttxxx.apshare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.garterex.zskj.ttxxx.AppActivity;
import com.garterex.zskj.ttxxx.R;
import com.garterex.zskj.ttxxx.SdkAdapterAlipay;
import com.garterex.zskj.ttxxx.VersionInfo;

public class ShareEntryActivity extends InstrumentedActivity implements IAPAPIEventHandler {
    // IAPI接口
    private IAPApi api;
    private static boolean isShowSplash = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建接口
         api = APAPIFactory.createZFBApi(getApplicationContext(), VersionInfo.shareAppId, false);

        // 处理跳转过来的请求
        Intent intent = getIntent();
        // The API must exist before handleIntent, which dispatches any share result in the intent
        // to onResp on this object.
        api.handleIntent(intent, this);

        SdkAdapterAlipay.registerIAPApi(api);

        View splashView=getLayoutInflater().inflate(R.layout.lancher_activity, null);
        setContentView(splashView);

        // 显示启动页后延时打开主界面
        isShowSplash = false;
        // After the 1500 ms delay the main activity starts, and finish removes this one from the
        // back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent openMainActivity = new Intent(ShareEntryActivity.this, AppActivity.class);
                startActivity(openMainActivity);
                finish();
            }
        }, 1500);


        // Push initialization runs immediately, before the delayed switch to the main activity.
        JPushInterface.init(getApplicationContext());
    }

    /**
     * 接收支付宝分享结果的通知
     */

    @Override
    public void onResp(BaseResp baseResp) {

        Log.i("cocos","分享回调  baseResp = "+baseResp.errCode);
        // Codes other than 0, -2, -3 and -4 match no case, so Lua receives no callback for them.
        switch(baseResp.errCode) {

            case 0:
                Log.i("cocos","分享成功");
                SdkAdapterAlipay.executeCallBack(0, "分享成功", null);
                break;

            case -2:
                Log.i("cocos","取消分享");
                SdkAdapterAlipay.executeCallBack(1, "取消分享", null);
                break;

            case -3:
                Log.i("cocos","发送失败");
                SdkAdapterAlipay.executeCallBack(1, "发送失败", null);
                break;

            case -4:
                Log.i("cocos","权限验证失败");
                 SdkAdapterAlipay.executeCallBack(1, "权限验证失败", null);
                break;

        }
    }


    @Override
    public void onReq(BaseReq baseReq) {


    }

    /**
     * Works only after onCreate has created the API object.
     */
    public void sendUrlReq(BaseReq req) {
        api.sendReq(req);
    }

}
