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

/**
 * Opens the image pager at the image the page marked as current.
 */
public class ImagesSee extends CordovaPlugin {
    private String currenid;
    private int ids;
    private ArrayList<String> urls = new ArrayList<String>();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        boolean result = false;

        if (action.equals("seeImg")) {
            L.e(args.toString() + "============");
            JSONObject jsonB = args.getJSONObject(0);
            currenid = jsonB.getString("current");
            JSONArray jurl = jsonB.getJSONArray("urls");
            // urls and ids are fields reused across calls, so they start over first.
            urls.clear();
            ids = 0;

            for (int i = 0; i < jurl.length(); i++) {
                // ids ends up as the last index whose URL equals "current". If nothing matches, it
                // stays 0, the first picture.
                if (currenid.equals(jurl.getString(i))) {
                    ids = i;
                }
                urls.add(jurl.getString(i));
            }

            Intent ints = new Intent(cordova.getActivity(), ImagePagerActivity.class);
            ints.putExtra("image_index", ids);
            ints.putStringArrayListExtra("image_urls", urls);
            // Request code 200 is passed here; this class does not handle the result.
            cordova.startActivityForResult(this, ints, 200);
            result = true;
        }
        return result;
    }

}
