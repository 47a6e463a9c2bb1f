/*
 * Parses a successful text response into a ShareInfo bean and stores it on the share dialog. It
 * copies the project image, task name and project name onto the dialog and loads the project
 * image. Unlike its sibling handlers, it writes no log line.
 */
package conn.owner.yi_qizhuang.view;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.bean.ShareInfo;
import conn.owner.yi_qizhuang.util.Constant;

import org.apache.http.Header;

class ShareInfoResponseHandler extends TextHttpResponseHandler {
    final WeChatShareDialog dialog;
    ShareInfoResponseHandler(WeChatShareDialog dialog){
        super();
        this.dialog = dialog;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
            dialog.setShareInfo(new Gson().fromJson(responseString, ShareInfo.class));
        if (dialog.getShareInfo() != null) {

            dialog.setShareProjectImg(dialog.getShareInfo().projectImg);
            dialog.setTaskName(dialog.getShareInfo().taskName);
            dialog.setShareProjectName(dialog.getShareInfo().projectName);
            if (!dialog.getShareProjectImg().equals("")) {
                // The URL is the image base constant followed by the photo id query and a fixed
                // size, e.g. photoId=abc&width=100&height=100.
                ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId=" + dialog.getShareProjectImg() + "&width=100&height=100", dialog.getImageView(), dialog.getDisplayOptions(), dialog.getLoadingListener());
            }
        }
    }
}
