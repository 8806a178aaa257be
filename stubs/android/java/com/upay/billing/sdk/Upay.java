// Stands in for the UPay billing SDK: one instance per app key, exit is only logged; nothing is
// ever paid.
package com.upay.billing.sdk;

import android.util.Log;

public class Upay {
    private static Upay instance;
    private final String appKey;

    private Upay(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized Upay getInstance(String appKey) {
        if (instance == null || !instance.appKey.equals(appKey)) {
            instance = new Upay(appKey);
        }
        return instance;
    }

    public void exit() {
        Log.i("Upay", "exit " + appKey);
    }
}
