/*
 * Builds a WeChat webpage share for a company home page whose URL ends in /company/profile/ and
 * digits. init requests the company detail by that id. proFileHandler parses it with Gson into
 * profileInfo, sets isReady and starts loading the company logo as the thumbnail. getRequest turns
 * the counts of working and finished projects into a description through getDesc and wraps it with
 * the redirect link.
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
import conn.owner.yi_qizhuang.bean.ProfileInfo;
import conn.owner.yi_qizhuang.util.BitmapUtil;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 公司主页分享条目
 */
public class ShareEntryCompanyProfile extends AbstractShareEntry {

    private ProfileInfo profileInfo;

    private AsyncHttpResponseHandler proFileHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            L.d("companyinfo: " + responseBody.toString());

            // An empty body gives null from Gson and leaves isReady false. The logo is loaded only
            // when its id is non-empty.
            profileInfo = new Gson().fromJson(responseBody, ProfileInfo.class);
            isReady = profileInfo != null;
            if (profileInfo != null && !TextUtils.isEmpty(profileInfo.logo)) {
                // 公司logo不为空时加载缩略图
                ImageLoader.getInstance().loadImage(Constant.IMG_URL + "photoId=" + profileInfo.logo + "&width=100&height=100", BitmapUtil.getIconOption(), imageLoadingListener);
            }
        }
    };

    @Override
    protected String getRedirectURL(String url, int type) {
        String urls = null;
        int k = url.lastIndexOf("#");
        String st = url.substring(k + 2);
        // The text after "#" and one more character becomes the redirect target. The share type is
        // added as share_from before the whole redirect is URL-encoded into the OAuth link.
        String utf8 = Constant.BASE_REDIRECT + "redirect=" + st + "|share_from=" + type;
        try {
            urls = Constant.BASE_OAUTH + "&redirect_uri=" + URLEncoder.encode(utf8, "UTF-8") + Constant.BASE_REPOSE;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urls;
    }

    /**
     * Anchored at the end, so ".../company/profile/5" matches while
     * ".../company/profile/project/5/9" does not.
     */
    private static Pattern pattern = Pattern.compile("/company/profile/\\d+$");

    /**
     * message是否是公司主页的分享链接,该链接的路径都是以"/company/profile/[0-9]+"结尾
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
     * 获取公司主页的分享描述信息
     *
     * @param workingN  		在建工地数
     * @param completeN 		完工工地数
     * @param type
     * @return
     */
    private String getDesc(int workingN, int completeN, int type) {
        // line1 ends with a newline, so the moments text holds the slogan and the count line as
        // two lines of one string.
        String line1 = "要装修就找" + profileInfo.companyName + "!\n";
        String line2;
        // Example: 3 working and 0 finished gives "3个在建工地, 快来围观吧!". When neither count is
        // positive, the first or the last branch gives the booking line.
        if (workingN == 0 && completeN == 0) {
            line2 = "可在线预约设计和量房!";
        } else if (workingN > 0 && completeN > 0) {
            line2 = workingN + "个在建工地" + completeN + "个完工, 快来围观吧!";
        } else if (workingN > 0) {
            line2 = workingN + "个在建工地, 快来围观吧!";
        } else if (completeN > 0) {
            line2 = completeN + "个完工, 快来围观吧!";
        } else {
            line2 = "可在线预约设计和量房!";
        }

        if(type == TYPE_CIRCLE) {
            line2 = line1 + line2;
        }

        return line2;
    }

    /**
     * 获取公司主页的分享描述的请求对象
     *
     * @param type
     * @return
     */
    @Override
    public SendMessageToWX.Req getRequest(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl, type);
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // Counts are read from the profile through Integer.valueOf. The moments title is the full
        // two-line description; the chat title is the slogan without its "!".
        String desc = getDesc(Integer.valueOf(profileInfo.workingProNum), Integer.valueOf(profileInfo.finishProNum), type);
        msg.title = type == TYPE_CIRCLE ? desc : "要装修就找" + profileInfo.companyName;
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
     * 获取公司主页的对象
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
        int k = url.lastIndexOf("/");
        // The company id is the segment after the last "/", e.g. "5" from ".../company/profile/5".
        String strd = Constant.BASE_URL + "getMyCompanyDetail.do?companyId=" + url.substring(k + 1);
        YiQiZhuangApi.getShareProfileBitmap(strd, proFileHandler);
    }
}
