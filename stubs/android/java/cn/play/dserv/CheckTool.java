// Stands in for the eGame billing check service: init is only logged; nothing is ever paid.
package cn.play.dserv;

import android.content.Context;
import android.util.Log;

public class CheckTool {
    public static void init(Context context) {
        Log.i("CheckTool", "init " + context.getPackageName());
    }
}
