/*
 * Answers "getLocation" with a JSON object holding "latitude" and "longitude". Both are read by
 * SPUtils.get under "curLatitude" and "curLongitude", with "" as the fallback. The plugin only
 * reads these stored values, and any other action returns false.
 */
package conn.owner.yi_qizhuang.plugin;

import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location extends CordovaPlugin {

    public Location() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        boolean result = false;

        if (action.equals("getLocation")) {
            JSONObject json = new JSONObject();
            try {
                json.put("latitude", SPUtils.get(cordova.getActivity(), "curLatitude", ""));
                json.put("longitude", SPUtils.get(cordova.getActivity(), "curLongitude", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            L.e(SPUtils.get(cordova.getActivity(), "curLatitude", "") + "===========");
            // success runs even when a put has thrown, so the page always gets an object, possibly
            // without one of the keys.
            callbackContext.success(json);
            result = true;
        }
        return result;
    }
}
