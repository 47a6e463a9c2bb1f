/*
 * Logs under one fixed tag; String.valueOf logs a null message as the text null.
 */
package conn.owner.yi_qizhuang.util;

import android.util.Log;

public class L {
    private static final String TAG = "yi_qizhuang";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
