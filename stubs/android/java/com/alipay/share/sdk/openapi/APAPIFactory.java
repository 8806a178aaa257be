// Stands in for the Alipay share SDK. The Alipay app is a host program reached by intents:
// sendReq hands the request to package com.eg.android.AlipayGphone (false when it is absent),
// and the app reports a share result back to the game's entry activity with the int extra
// EXTRA_ERR_CODE ("_alipay_resp_errcode"), plus optional EXTRA_ERR_STR and EXTRA_TRANSACTION.
package com.alipay.share.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class APAPIFactory {
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String EXTRA_APP_ID = "_alipay_appid";
    public static final String EXTRA_ERR_CODE = "_alipay_resp_errcode";
    public static final String EXTRA_ERR_STR = "_alipay_resp_errstr";
    public static final String EXTRA_TRANSACTION = "_alipay_transaction";

    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static class Api implements IAPApi {
        private final Context context;
        private final String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            try {
                context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.i("APAPIFactory", "Alipay app not installed");
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(ALIPAY_PACKAGE);
            intent.putExtra(EXTRA_APP_ID, appId);
            intent.putExtra(EXTRA_TRANSACTION, req == null ? null : req.transaction);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
