// Stands in for the Alipay share SDK's request: what the game asks the Alipay app to share.
package com.alipay.share.sdk.openapi;

public class BaseReq {
    public String transaction;
}
