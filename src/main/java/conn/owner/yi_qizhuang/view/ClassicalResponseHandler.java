/*
 * Parses a successful text response into a Classical bean with Gson and stores it on the share
 * dialog. It copies the bean's project name and face image id onto the dialog, then starts loading
 * that image at 100 by 100 into the dialog's image view. The dialog's loading listener later
 * passes the finished bitmap back to the dialog.
 */
package conn.owner.yi_qizhuang.view;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.bean.Classical;
import conn.owner.yi_qizhuang.util.Constant;

import org.apache.http.Header;

class ClassicalResponseHandler extends TextHttpResponseHandler {
    final WeChatShareDialog dialog;
    ClassicalResponseHandler(WeChatShareDialog dialog){
        super();
        this.dialog = dialog;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        Log.e("dubin", "当=======" + responseString);
        dialog.setClassical(new Gson().fromJson(responseString, Classical.class));
        if (dialog.getClassical() != null) {
            dialog.setClassicalProjectName(dialog.getClassical().projectName);
            dialog.setFaceImg(dialog.getClassical().faceImg);
            // An empty image id means there is no picture, so no load starts and the loading
            // listener is never called.
            if (!dialog.getFaceImg().equals("")) {
                ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId=" + dialog.getFaceImg() + "&width=100&height=100", dialog.getImageView(), dialog.getDisplayOptions(), dialog.getLoadingListener());
            }
        }
    }
}
