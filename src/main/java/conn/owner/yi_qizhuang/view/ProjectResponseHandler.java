/*
 * Handles a JSON object response whose "project" member carries the project image, name, task
 * photo, area, house type and style. All six values are copied onto the share dialog, and one
 * picture is loaded into its image view. Unlike the text handlers, this one parses by hand with
 * org.json.
 */
package conn.owner.yi_qizhuang.view;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.util.Constant;

import org.json.JSONException;
import org.json.JSONObject;

class ProjectResponseHandler extends JsonHttpResponseHandler {
    final WeChatShareDialog dialog;
    ProjectResponseHandler(WeChatShareDialog dialog){
        super();
        this.dialog = dialog;
    }
    @Override
    public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        Log.e("dubin", "当=======" + jsonObject);
        try {
            // getJSONObject and getString throw JSONException when a key is missing. The setters
            // that already ran keep their values, but no image is loaded.
            JSONObject obj = jsonObject.getJSONObject("project");
            dialog.setProjectImg(obj.getString("projectImg"));
            dialog.setProjectName(obj.getString("projectName"));
            dialog.setTaskPhoto(obj.getString("taskPhoto"));
            dialog.setDecorationArea(obj.getString("decorationArea"));
            dialog.setHouseType(obj.getString("houseType"));
            dialog.setDecorationStyle(obj.getString("decorationStyle"));
            // The task photo takes priority over the project image. For example, an empty
            // taskPhoto with projectImg "p1" requests photoId=p1.
            if (!dialog.getTaskPhoto().equals("")) {
                ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId=" + dialog.getTaskPhoto() + "&width=100&height=100", dialog.getImageView(), dialog.getDisplayOptions(), dialog.getLoadingListener());
            }else {
                ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId=" + dialog.getProjectImg() + "&width=100&height=100", dialog.getImageView(), dialog.getDisplayOptions(), dialog.getLoadingListener());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
