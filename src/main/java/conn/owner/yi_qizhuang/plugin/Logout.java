/*
 * Asks for confirmation before logging out. "exit" shows a DialogHelp confirm dialog with the
 * confirm_exit text, and only its OK listener runs logout. logout stores false under "exits",
 * stops JPush and hands the saved activity to exitApp. execute returns true for every action.
 */
package conn.owner.yi_qizhuang.plugin;

import android.app.Activity;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.ActivityManager;
import conn.owner.yi_qizhuang.util.DialogHelp;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Logout extends CordovaPlugin {

    public static final String ACTION_LOGOUT = "exit";
    private Activity mActivity;

    public Logout() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;

        if (action.equals(ACTION_LOGOUT)) {
            // The activity is kept in a field because logout runs later, from the dialog click,
            // and exitApp needs this same activity.
            mActivity = cordova.getActivity();
            String confirmExit = mActivity.getResources().getString(R.string.confirm_exit);
            DialogHelp.getConfirmDialog(mActivity, null, confirmExit, okClickListener, null).show();
        }

        return result;
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            logout();
        }
    };

    private void logout() {
        // With false under "exits", PersonInfo's check fails afterwards and it reports isSignIn
        // "N".
        SPUtils.put(cordova.getActivity(), "exits", false);
        JPushInterface.stopPush(cordova.getActivity());
        ActivityManager.getActivityManager().exitApp(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
