package com.garterex.zskj.ttxxx;

/**
 * App ids the game hands to the share SDKs. The values are placeholders for the real ids.
 */
public class VersionInfo {

    /**
     * Alipay share app id, given to APAPIFactory.createZFBApi by ShareEntryActivity.
     */
    public static final String shareAppId = "YOUR_ALIPAY_SHARE_APP_ID";

}
