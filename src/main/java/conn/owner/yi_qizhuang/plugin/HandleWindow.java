/*
 * Lets the page close or leave the current window. "close" either closes the current activity
 * through ActivityManager or broadcasts "mainpage", and "back" broadcasts "back" for whatever
 * receivers listen for those actions. execute returns true for every action, and unknown actions
 * do nothing.
 */
package conn.owner.yi_qizhuang.plugin;

import android.content.Intent;

import conn.owner.yi_qizhuang.activity.ActivityManager;
import conn.owner.yi_qizhuang.util.L;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class HandleWindow extends CordovaPlugin {

    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_BACK = "back";

    public static final int OPT_CLOSE = 1;
    public static final int OPT_BACK = 2;

    public HandleWindow() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        L.d("handlewindow: " + action);

        if (action.equals(ACTION_CLOSE)) {
            // The option falls back to OPT_BACK when the first argument is missing or cannot be
            // read as an int, so a bare close broadcasts "mainpage". Any value other than 1 or 2
            // does nothing.
            int opt = args.optInt(0, OPT_BACK);
            L.d("opt: " + opt);
            if (opt == OPT_CLOSE) {
                ActivityManager.getActivityManager().closeActivity(cordova.getActivity());
            } else if (opt == OPT_BACK) {
                Intent intent = new Intent("mainpage");
                cordova.getActivity().sendBroadcast(intent);
            }
        } else if (action.equals(ACTION_BACK)) {
            Intent intent = new Intent("back");
            cordova.getActivity().sendBroadcast(intent);
        }
        return true;
    }
}
