/*
 * Returns the app's versionName to the page for "getVersion". getApkVersion asks PackageManager
 * about this package and wraps the name in an object under "version". echo passes that object to
 * callbackContext.success. Any other action returns false.
 */
package conn.owner.yi_qizhuang.plugin;

import android.content.pm.PackageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Version extends CordovaPlugin {

    public Version() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        boolean result = false;

        if (action.equals("getVersion")) {
            this.echo(callbackContext);
            result = true;
        }

        return result;
    }

    private void echo(CallbackContext callbackContext) {
        callbackContext.success(getApkVersion());
    }

    private JSONObject getApkVersion() {
        // jsons stays null when the package lookup throws, because the object is created only
        // after versionName is read; success then receives null.
        JSONObject jsons = null;
        String version = "";
        try {
            PackageManager pm = cordova.getActivity().getPackageManager();
            version = pm.getPackageInfo(cordova.getActivity().getPackageName(), 0).versionName;

            jsons = new JSONObject();
            jsons.put("version", version);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return jsons;
    }
}
