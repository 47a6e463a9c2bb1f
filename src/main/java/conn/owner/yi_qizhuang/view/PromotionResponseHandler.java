/*
 * Parses a successful text response into a Promotion bean and copies its title, image id and
 * content onto the share dialog. It then loads the image at 100 by 100 through the dialog's
 * display options and loading listener.
 */
package conn.owner.yi_qizhuang.view;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.bean.Promotion;
import conn.owner.yi_qizhuang.util.Constant;

import org.apache.http.Header;

class PromotionResponseHandler extends TextHttpResponseHandler {
    final WeChatShareDialog dialog;
    PromotionResponseHandler(WeChatShareDialog dialog){
        super();
        this.dialog = dialog;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        Log.e("dubin", "当=======" + responseString);
        dialog.setPromotion(new Gson().fromJson(responseString, Promotion.class));
        if (dialog.getPromotion() != null) {
            dialog.setPromTitle(dialog.getPromotion().promTitle);
            dialog.setPromImg(dialog.getPromotion().promImg);
            dialog.setPromContent(dialog.getPromotion().content);
            // With an empty image id no request is made, so the listener does not fire and no
            // bitmap is handed to the dialog for this promotion.
            if (!dialog.getPromImg().equals("")) {
                ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId=" + dialog.getPromImg() + "&width=100&height=100", dialog.getImageView(), dialog.getDisplayOptions(), dialog.getLoadingListener());
            }
        }
    }
}
