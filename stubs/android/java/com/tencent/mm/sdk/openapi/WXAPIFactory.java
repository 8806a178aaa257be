// Stands in for the WeChat SDK. The WeChat app (package com.tencent.mm) is a host program:
// installed and supported = that package is present; sendReq hands the message to it with
// an ACTION_SEND intent whose extras are the request's and message's fields (keys "_wx..."),
// and returns false when WeChat is absent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /** Keeps the app id; true when WeChat is there to register with. */
        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            extras.putString("_wxapi_appid", appId);
            extras.putString("_wxapi_transaction", req.transaction);
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req msgReq = (SendMessageToWX.Req) req;
                extras.putInt("_wxapi_scene", msgReq.scene);
                WXMediaMessage msg = msgReq.message;
                if (msg != null) {
                    extras.putString("_wxobject_title", msg.title);
                    extras.putString("_wxobject_description", msg.description);
                    extras.putByteArray("_wxobject_thumbdata", msg.thumbData);
                    if (msg.mediaObject != null) {
                        msg.mediaObject.toBundle(extras);
                    }
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WECHAT_PACKAGE);
            intent.putExtras(extras);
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
