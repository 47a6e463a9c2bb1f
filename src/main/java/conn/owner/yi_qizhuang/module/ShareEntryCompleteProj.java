/*
 * Builds a WeChat webpage share for a finished-project showcase whose URL ends in
 * /project/complete/ and digits. init requests the showcase by that id. taskHandler parses the
 * reply into projInfo, sets isReady and loads the project image as the thumbnail. getRequest then
 * builds fixed promotional text around the project name.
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
import conn.owner.yi_qizhuang.bean.ShowProject;
import conn.owner.yi_qizhuang.util.BitmapUtil;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 完工工地分享类型的条目
 */
public class ShareEntryCompleteProj extends AbstractShareEntry {

    /**
     * Anchored at the end, so a query or extra segment after the id stops the match.
     */
    private static Pattern pattern = Pattern.compile("/project/complete/\\d+$");

    private ShowProject projInfo;

    private AsyncHttpResponseHandler taskHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            L.d(responseBody.toString());

            // Gson yields null for an empty body, leaving isReady false. Otherwise the image is
            // loaded only when getImgUrl is non-empty.
            projInfo = new Gson().fromJson(responseBody, ShowProject.class);
            isReady = projInfo != null;
            if (projInfo != null && !TextUtils.isEmpty(projInfo.getImgUrl())) {
                // 工地图片不为空时加载缩略图
                ImageLoader.getInstance().loadImage(Constant.IMG_URL + "photoId=" + projInfo.getImgUrl() + "&width=100&height=100", BitmapUtil.getIconOption(), imageLoadingListener);
            }
        }
    };


    @Override
    protected String getRedirectURL(String url, int type) {
        String urls = null;
        int k = url.lastIndexOf("#");
        // The redirect target is the text after "#" minus one more character, tagged with the
        // share type and URL-encoded into the OAuth link.
        String st = url.substring(k + 2);
        String utf8 = Constant.BASE_REDIRECT + "redirect=" + st + "|share_from=" + type;
        try {
            urls = Constant.BASE_OAUTH + "&redirect_uri=" + URLEncoder.encode(utf8, "UTF-8") + Constant.BASE_REPOSE;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urls;

    }

    /**
     * message是否是完工工地的分享链接,该链接的路径都是以"/project/complete/[0-9]+"结尾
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
     * 获取完工工地的分享描述的请求对象
     *
     * @param type
     * @return
     */
    @Override
    public SendMessageToWX.Req getRequest(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl, type);
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // Moments titles carry the full sentence with the project name. Chat titles are a fixed
        // short banner, and there the name appears only in the description. Reads projInfo
        // directly, so the response must have arrived.
        msg.title = (type == TYPE_CIRCLE) ? ("新鲜出炉！" + projInfo.getProjectName() + "完工啦，高清多图完工秀，速来踩！") : "新鲜出炉完工秀！";
        msg.description = projInfo.getProjectName() + "完工啦，高清多图完工秀，速来踩！";
        msg.setThumbImage(logo != null ? logo : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_iv));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // TYPE_FREIND goes to a chat session; every other type goes to the timeline.
        req.scene = type == TYPE_FREIND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return req;
    }

    /**
     * 获取完工工地对象,初始化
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
        // The show id is the trailing number, e.g. "18" from ".../project/complete/18".
        int k = url.lastIndexOf("/");
        String strd = Constant.BASE_URL + "getShareShowProject.do?showId=" + url.substring(k + 1);
        YiQiZhuangApi.getShareBitmap(strd, taskHandler);
    }
}
