/*
 * Parses a successful text response into a ProfileInfo bean and copies its company name, logo id
 * and project count onto the share dialog. It then loads the logo as a 100 by 100 image, and the
 * dialog's loading listener receives the bitmap.
 */
package conn.owner.yi_qizhuang.view;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.bean.ProfileInfo;
import conn.owner.yi_qizhuang.util.Constant;

import org.apache.http.Header;

class ProfileResponseHandler extends TextHttpResponseHandler {
    final WeChatShareDialog dialog;
    ProfileResponseHandler(WeChatShareDialog dialog){
        super();
        this.dialog = dialog;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        Log.e("dubin", "当=======" + responseString);
        dialog.setProfileInfo(new Gson().fromJson(responseString, ProfileInfo.class));
        // Gson returns null for an empty body, so in that case this check skips the field copies
        // and the image load.
        if (dialog.getProfileInfo() != null) {
            dialog.setCompanyName(dialog.getProfileInfo().companyName);
            dialog.setLogo(dialog.getProfileInfo().logo);
            dialog.setProjectNum(dialog.getProfileInfo().projectNum);
            if (!dialog.getLogo().equals("")) {
                ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId=" + dialog.getLogo() + "&width=100&height=100", dialog.getImageView(), dialog.getDisplayOptions(), dialog.getLoadingListener());
            }
        }
    }
}
