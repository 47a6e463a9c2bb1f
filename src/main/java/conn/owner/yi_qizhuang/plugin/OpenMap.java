/*
 * Starts one of two native map screens. "openProjectMap" opens MapActivity and "openCompanyMap"
 * opens CompanyMapActivity. Arguments are ignored, and no result is sent back to the page.
 */
package conn.owner.yi_qizhuang.plugin;

import android.content.Intent;

import conn.owner.yi_qizhuang.activity.CompanyMapActivity;
import conn.owner.yi_qizhuang.activity.MapActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OpenMap extends CordovaPlugin {

    public static final String ACTION_PROJ = "openProjectMap";

    public static final String ACTION_COMPANY = "openCompanyMap";

    public OpenMap() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals(ACTION_PROJ)) {
            cordova.getActivity().startActivity(new Intent(cordova.getActivity(), MapActivity.class));
        } else if (action.equals(ACTION_COMPANY)) {
            cordova.getActivity().startActivity(new Intent(cordova.getActivity(), CompanyMapActivity.class));
        }

        // Returning true for unknown actions means the bridge treats them as handled, so such
        // calls simply do nothing.
        return true;
    }

}
