// Stands in for the China Telecom eGame billing SDK: init is only logged; nothing is ever paid.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

public class EgamePay {
    public static void init(Activity activity) {
        Log.i("EgamePay", "init " + activity.getClass().getName());
    }
}
