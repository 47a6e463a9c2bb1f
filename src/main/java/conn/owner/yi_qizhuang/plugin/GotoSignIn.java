/*
 * Opens the sign-in screen when the page calls "gotoSignIn". execute reads an optional URL from
 * the first argument, which must itself be an array. gotoLoginPageWithWX then starts
 * LoginPageWithWX with that URL under the "url" extra and hands the current activity to
 * ActivityManager's exitApp. Any other action goes to the CordovaPlugin default.
 */
package conn.owner.yi_qizhuang.plugin;

import android.content.Intent;

import conn.owner.yi_qizhuang.activity.ActivityManager;
import conn.owner.yi_qizhuang.activity.LoginPageWithWX;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GotoSignIn extends CordovaPlugin {

    public static final String ACTION_GOTO_SIGN_IN = "gotoSignIn";

    public GotoSignIn() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;

        if (action.equals(ACTION_GOTO_SIGN_IN)) {
            // For args [["a"]] the URL is "a". For [] or [[]] it is null, so the started screen
            // receives a null "url" extra.
            if (args.length() == 0 || ((JSONArray) args.get(0)).length() == 0) {
                gotoLoginPageWithWX(null);
            } else {
                String url = ((JSONArray) args.get(0)).getString(0);
                gotoLoginPageWithWX(url);
            }

            result = true;
        } else {
            result = super.execute(action, args, callbackContext);
        }


        return result;
    }

    private void gotoLoginPageWithWX(String sourceURL) {
        Intent intent = new Intent(cordova.getActivity(), LoginPageWithWX.class);
        intent.putExtra("url", sourceURL);
        cordova.getActivity().startActivity(intent);
        // exitApp runs after startActivity, so the login screen is already requested before the
        // current activity is handed off.
        ActivityManager.getActivityManager().exitApp(cordova.getActivity());
    }
}
