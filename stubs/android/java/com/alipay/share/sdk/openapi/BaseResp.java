// Stands in for the Alipay share SDK's result: 0 shared, -2 cancelled, -3 send failed,
// -4 not authorised.
package com.alipay.share.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
