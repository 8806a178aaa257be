// Stands in for the JPush push SDK: init only logs (no push service here).
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void init(Context context) {
        Log.i("JPushInterface", "init " + context.getPackageName());
    }
}
