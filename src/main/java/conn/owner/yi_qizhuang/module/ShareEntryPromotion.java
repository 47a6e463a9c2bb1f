/*
 * Builds a WeChat share for a company promotion page matched by
 * /company/profile/promotion/<digits> at the end of the URL. init fetches the promotion detail.
 * The handler parses it with Gson into a Promotion, sets isReady and, when an image id is present,
 * starts a 100x100 thumbnail load. getRequest takes the text from promTitle and content and links
 * through a redirect tagged with a fixed share_from value rather than the share type.
 */
package conn.owner.yi_qizhuang.module;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.Promotion;
import conn.owner.yi_qizhuang.util.BitmapUtil;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * Promotion
 */
public class ShareEntryPromotion extends AbstractShareEntry {
    /**
     * Because of the $ anchor, a URL with a query after the id is not handled here.
     */
    private static Pattern pattern = Pattern.compile("/company/profile/promotion/\\d+$");
    private Promotion promotion;

    @Override
    protected String getRedirectURL(String url, int type) {
        String urls = null;
        int k = url.lastIndexOf("#");
        // Everything after "#/" is kept, including any query, and the type argument is not used in
        // the link.
        String st = url.substring(k + 2);
        String utf8 = Constant.BASE_REDIRECT + "redirect=" + st + "|share_from=android_client";
        try {
            urls = Constant.BASE_OAUTH + "&redirect_uri=" + URLEncoder.encode(utf8, "UTF-8") + Constant.BASE_REPOSE;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urls;
    }

    @Override
    public boolean canShare(String url) {
        Matcher m = pattern.matcher(url);
        return m.find();
    }

    @Override
    public SendMessageToWX.Req getRequest(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl, type);

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // TYPE_CIRCLE shares join promTitle and content with a newline in the title. Other types
        // keep them apart as title and description.
        msg.title = type==TYPE_CIRCLE? promotion.promTitle+"\n"+promotion.content:promotion.promTitle;
        msg.description = promotion.content;
        msg.setThumbImage(logo == null ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_iv) : logo);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = (type == TYPE_FREIND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
        return req;
    }

    @Override
    public void init(Context c, String url) {
        isReady = false;
        logo = null;
        originUrl = url;
        mContext = c;
        int k = url.lastIndexOf("/");
        // The id is everything after the last '/': "…/promotion/5" gives 5, and the anchored
        // pattern means no query follows it.
        String strd = Constant.BASE_URL + "getPromotionDetail.do?promotionId=" + url.substring(k + 1);
        YiQiZhuangApi.getSharePromotionBitmap(strd, promotionHandler);
    }

    private AsyncHttpResponseHandler promotionHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            L.d(responseBody.toString());
            promotion = new Gson().fromJson(responseBody, Promotion.class);
            // isReady does not wait for the thumbnail, and while logo is still null getRequest
            // falls back to the share_iv drawable.
            isReady = (promotion != null);
            if (promotion != null && !TextUtils.isEmpty(promotion.promImg)) {
                ImageLoader.getInstance().loadImage(Constant.IMG_URL + "photoId=" + promotion.promImg + "&width=100&height=100",
                        BitmapUtil.getIconOption(),imageLoadingListener);
            }
        }
    };
}
