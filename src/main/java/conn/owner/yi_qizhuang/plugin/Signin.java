/*
 * Gives the page its sign-in parameters for "doSignin". The fixed values "1", "2" and "owner" fill
 * pl_company, pl_platform and pl_user. personId, memberDegree and managerDegree are read by
 * SPUtils.get, and companyId is added only when the stored value does not equal "". Any other
 * action returns false.
 */
package conn.owner.yi_qizhuang.plugin;

import conn.owner.yi_qizhuang.util.SPUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Signin extends CordovaPlugin {

    public Signin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        boolean result = false;

        if (action.equals("doSignin")) {
            this.echo(callbackContext);
            result = true;
        }

        return result;
    }

    private void echo(CallbackContext callbackContext) {
        JSONObject json = new JSONObject();
        try {
            json.put("pl_company", "1");
            json.put("pl_platform", "2");
            json.put("pl_user", "owner");
            // String.valueOf sends personId as text: a stored 42 goes out as "42".
            json.put("personId", String.valueOf(SPUtils.get(cordova.getActivity(), "personId", "")));
            json.put("memberDegree", SPUtils.get(cordova.getActivity(), "memberDegree", ""));
            json.put("managerDegree", SPUtils.get(cordova.getActivity(), "managerDegree", ""));
            if (!SPUtils.get(cordova.getActivity(), "companyId", -1).equals("")) {
                // companyId is also sent as text; the -1 fallback would read "-1".
                json.put("companyId", String.valueOf(SPUtils.get(cordova.getActivity(), "companyId", -1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.success(json);
    }
}
