/*
 * Opens a full-screen image pager from the page. "seeImg" takes one object with a "current" URL
 * and a "urls" array. It copies the URLs into the urls field, finds the position of "current"
 * among them, and starts ImagePagerActivity with both as extras under request code 200. Any other
 * action returns false.
 */
package conn.owner.yi_qizhuang.plugin;

import android.content.Intent;

import conn.owner.yi_qizhuang.activity.ImagePagerActivity;
import conn.owner.yi_qizhuang.util.L;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesSee extends CordovaPlugin {
    private String currentUrl;
    private int currentIndex;
    private ArrayList<String> urls = new ArrayList<String>();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        boolean result = false;

        if (action.equals("seeImg")) {
            L.e(args.toString() + "============");
            // getJSONObject, getString and getJSONArray throw JSONException when the first
            // argument, "current" or "urls" is missing. In that case nothing is started.
            JSONObject json = args.getJSONObject(0);
            currentUrl = json.getString("current");
            JSONArray urlArray = json.getJSONArray("urls");
            // urls and currentIndex are fields reused across calls, so they start over first.
            urls.clear();
            currentIndex = 0;

            for (int i = 0; i < urlArray.length(); i++) {
                // currentIndex ends up as the last index whose URL equals "current". If nothing
                // matches, it stays 0, the first picture.
                if (currentUrl.equals(urlArray.getString(i))) {
                    currentIndex = i;
                }
                urls.add(urlArray.getString(i));
            }

            // Example: "current" of "b" with urls ["a","b","c"] gives image_index 1 and the full
            // three-entry list as image_urls.
            Intent intent = new Intent(cordova.getActivity(), ImagePagerActivity.class);
            intent.putExtra("image_index", currentIndex);
            intent.putStringArrayListExtra("image_urls", urls);
            // Passing this plugin to startActivityForResult routes the pager's result back to this
            // plugin, tagged with request code 200.
            cordova.startActivityForResult(this, intent, 200);
            result = true;
        }
        return result;
    }

}
