/*
 * Reports the signed-in user to the page. "getInfo" reads the "exits" flag through SPUtils.get.
 * When the flag is true it returns personId, managerDegree and memberDegree with isSignIn "Y", and
 * otherwise only isSignIn "N". Logout writes false to this flag.
 */
package conn.owner.yi_qizhuang.plugin;

import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo extends CordovaPlugin {

    public static final String ACTION_GET_INFO = "getInfo";

    public PersonInfo() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // result is never changed, so every action counts as handled even when it is not
        // "getInfo".
        boolean result = true;

        if (action.equals(ACTION_GET_INFO)) {
            echo(callbackContext);
        }

        return result;
    }

    private void echo(CallbackContext callbackContext) {
        JSONObject json = new JSONObject();
        try {
            // equals(true) compares against a boxed Boolean true, so the false fallback for a
            // missing flag gives "N".
            if (SPUtils.get(cordova.getActivity(), "exits", false).equals(true)) {
                json.put("personId", SPUtils.get(cordova.getActivity(), "personId", ""));
                json.put("managerDegree", SPUtils.get(cordova.getActivity(), "managerDegree", ""));
                json.put("memberDegree", SPUtils.get(cordova.getActivity(), "memberDegree", ""));
                json.put("isSignIn", "Y");
            } else {
                json.put("isSignIn", "N");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        L.d("persion info:" + json);
        callbackContext.success(json);
    }
}
