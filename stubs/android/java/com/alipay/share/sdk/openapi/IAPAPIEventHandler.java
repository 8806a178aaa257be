// Stands in for the Alipay share SDK's callback: gets the requests and results that
// IAPApi.handleIntent finds in an intent.
package com.alipay.share.sdk.openapi;

public interface IAPAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
