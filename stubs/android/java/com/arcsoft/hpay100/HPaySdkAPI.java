// Stands in for the Youyifu (HPay) billing SDK: it keeps whether it is initialised and logs
// each call; nothing is ever paid.
package com.arcsoft.hpay100;

import android.content.Context;
import android.util.Log;

public class HPaySdkAPI {
    private static boolean initialised = false;

    public static void initHPaySdk(Context context) {
        initialised = true;
        Log.i("HPaySdkAPI", "initHPaySdk " + context.getPackageName());
    }

    public static void unInitHPaySdk(Context context) {
        Log.i("HPaySdkAPI", "unInitHPaySdk " + context.getPackageName() + " (was initialised: " + initialised + ")");
        initialised = false;
    }
}
