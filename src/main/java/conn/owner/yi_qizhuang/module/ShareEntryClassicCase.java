/*
 * Builds a WeChat webpage share for a classic case page whose URL ends in
 * /company/profile/project/ followed by two numbers. init requests the case detail by the last
 * number. classicalHandler parses the body with Gson into classical, sets isReady and starts a
 * thumbnail load from the cover image. getRequest then formats the style, house type and area into
 * the message.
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
import conn.owner.yi_qizhuang.bean.Classical;
import conn.owner.yi_qizhuang.util.BitmapUtil;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 经典案列分享条目，内容为classicProjectId
 */
public class ShareEntryClassicCase extends AbstractShareEntry {

    private Classical classical;

    private AsyncHttpResponseHandler classicalHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            L.d(responseBody.toString());

            // Gson yields null for an empty body, which leaves isReady false. Any parsed object
            // counts as ready, even one whose fields are empty.
            classical = new Gson().fromJson(responseBody, Classical.class);
            isReady = classical != null;
            if (classical != null && !TextUtils.isEmpty(classical.faceImg)) {
                // 封面图不为空时加载缩略图
                ImageLoader.getInstance().loadImage(Constant.IMG_URL + "photoId=" + classical.faceImg + "&width=100&height=100", BitmapUtil.getIconOption(), imageLoadingListener);
            }
        }
    };

    @Override
    protected String getRedirectURL(String url, int type) {
        String urls = null;
        int k = url.lastIndexOf("#");
        String st = url.substring(k + 2);
        // Here share_from is the literal android_client and the type argument is not used. The
        // redirect target is still the text after "#" minus one more character.
        String utf8 = Constant.BASE_REDIRECT + "redirect=" + st + "|share_from=android_client";
        try {
            urls = Constant.BASE_OAUTH + "&redirect_uri=" + URLEncoder.encode(utf8, "UTF-8") + Constant.BASE_REPOSE;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urls;
    }

    /**
     * Both numbers must end the URL; init sends only the second one as the case id.
     */
    private static Pattern pattern = Pattern.compile("/company/profile/project/\\d+/\\d+$");

    /**
     * message是否是经典案列的分享链接,该链接的路径都是以"/company/profile/project/[0-9]+/[0-9]+"结尾
     *
     * @param url 链接地址
     * @return
     */
    @Override
    public boolean canShare(String url) {
        Matcher m = pattern.matcher(url);
        return m.find();
    }

    /**
     * 获取经典案列的分享描述的请求对象
     *
     * @param type
     * @return
     */

    @Override
    public SendMessageToWX.Req getRequest(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl, type);
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // Reads classical directly, so a successful detail response must come first. Example:
        // style A, type B and area 90 give "A  B  90平"; moments titles put the project name before
        // that.
        String desc = classical.decorationStyle + "  " + classical.houseType + "  " + classical.area + "平";
        msg.title = type == TYPE_CIRCLE ? classical.projectName + desc : classical.projectName;
        msg.description = desc;

        msg.setThumbImage(logo != null ? logo : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_iv));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // TYPE_FREIND goes to a chat session; every other type goes to the timeline.
        req.scene = type == TYPE_FREIND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return req;
    }


    /**
     * 获取经典案列对象
     *
     * @param c
     * @param url
     */
    @Override
    public void init(Context c, String url) {
        isReady = false;
        logo = null;
        originUrl = url;
        mContext = c;
        // For ".../project/7/31" the id sent is "31", the segment after the last slash.
        int k = url.lastIndexOf("/");
        String strd = Constant.BASE_URL + "getClassicalDetail.do?classicalProjectId=" + url.substring(k + 1);
        YiQiZhuangApi.getClassicalDetailBitmap(strd, classicalHandler);
    }
}
