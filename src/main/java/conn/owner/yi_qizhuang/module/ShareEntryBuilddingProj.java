/*
 * Builds a WeChat webpage share for an in-progress construction project page. canShare accepts
 * URLs ending in /project/ and digits. init stores the URL and context, then requests the project
 * detail by the trailing id. projectFileHandler fills the image, name and date fields, marks the
 * entry ready and starts a thumbnail load. getRequest, which needs that response first, combines
 * the redirect link, a date-based description and the thumbnail into a send request.
 */
package conn.owner.yi_qizhuang.module;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.util.BitmapUtil;
import conn.owner.yi_qizhuang.util.CommonUtils;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在建设工地
 */

public class ShareEntryBuilddingProj extends AbstractShareEntry {
    /**
     * Anchored with $, so the id must end the URL: ".../project/42" matches but
     * ".../project/42?x=1" does not.
     */
    private static Pattern pattern = Pattern.compile("/project/\\d+$");
    private String proImg;
    private String proName;
    private String startDate;
    private String endDate;


    /**
     * Runs when the detail request succeeds; until then the four fields keep their old values. A
     * missing key makes getString throw, and isReady is then left false.
     */
    private AsyncHttpResponseHandler projectFileHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            L.d(response.toString());
            try {
                JSONObject jsonProj = response.getJSONObject("project");
                proImg = jsonProj.getString("projectImg");
                proName = jsonProj.getString("projectName");
                startDate = jsonProj.getString("startDate");
                endDate = jsonProj.getString("endDate");
                // The thumbnail is requested at 100x100 from the image service. When there is no
                // image id no load starts, and getRequest falls back to the bundled drawable.
                if (!TextUtils.isEmpty(proImg)) {
                    ImageLoader
                            .getInstance()
                            .loadImage(
                                    Constant.IMG_URL + "photoId=" + proImg + "&width=100&height=100",
                                    BitmapUtil.getIconOption(), imageLoadingListener);
                }
                // isReady turns true before the asynchronous image load finishes, so logo may
                // still be null when the request is built.
                isReady = true;
            } catch (JSONException e) {
                e.printStackTrace();
                isReady = false;
            }
        }
    };


    @Override
    protected String getRedirectURL(String url, int type) {
        String urls = null;
        // The redirect target is the text after "#", skipping the "#" and the character after it:
        // for ".../#/project/42" st is "project/42". The share type is appended as share_from, and
        // the whole redirect is URL-encoded into the OAuth link.
        int k = url.lastIndexOf("#");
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
     * message是否是在建工地的分享链接,该链接的路径都是以"/project/[0-9]+"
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
     * 获取在建工地的分享描述信息
     *
     * @param type 业主分享的场景（朋友圈或者朋友）
     * @return
     */
    private String getDesc(int type) {
        String line1 = "还能这样装修？";
        String line2 = "";
        // Dates are parsed as yyyy-MM-dd. A parse failure leaves line2 empty, so the friend
        // description is blank and the moments description is only line1.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date start = format.parse(startDate);
            Date end = format.parse(endDate);
            Date now = new Date();
            if (now.getTime() > end.getTime()) {
                // 当前时间超过结束时间, 装修过程(共xxx天)
                line2 = proName + "装修历时" + CommonUtils.getIntervalDays(start, end) + "天，过程图文互动，来看看吧!";

            } else if (now.getTime() > start.getTime()) {
                // 当前时间介于开始结束时间之间, 已建设了xxx天
                line2 = proName + "进行到" + CommonUtils.getIntervalDays(start, now) + "天，过程图文互动，来看看吧!";
            } else {
                // 当前时间未到开始时间, 距离开始还有xxx天
                line2 = proName + "差不多还有" + CommonUtils.getIntervalDays(now, start) + "天开始，敬请期待!";
            }
        } catch (ParseException e) {
            L.d(e.toString());
            e.printStackTrace();
        }
        // For TYPE_CIRCLE the hook line is prefixed here; for other types getRequest uses that
        // hook line as the title instead.
        if (type == TYPE_CIRCLE) {
            line2 = line1 + line2;
        }
        return line2;
    }


    /**
     * 获取请求分享的对象
     *
     * @param type 进行的分享的类型(朋友圈或者聊天)
     * @return
     */
    @Override
    public SendMessageToWX.Req getRequest(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl, type);
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // getDesc runs twice and recomputes the day counts each time; for moments the title and
        // description are the same text.
        msg.title = type == TYPE_CIRCLE ? getDesc(type) : "还能这样装修？";
        msg.description = getDesc(type);
        msg.setThumbImage(logo != null ? logo : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_iv));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Only TYPE_FREIND goes to a chat session; every other type posts to the timeline.
        req.scene = type == TYPE_FREIND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return req;
    }

    /**
     * 获取在建工地对象,初始化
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
        // The project id is everything after the last "/", e.g. "42" from ".../project/42".
        // personId comes from shared preferences and defaults to an empty string.
        int k = url.lastIndexOf("/");
        String personId = String.valueOf(SPUtils.get(c, "personId", ""));
        String strd = Constant.BASE_URL +
                "getProjectDetail.do?projectId=" + url.substring(k + 1) +
                "&pl_company=1&pl_user=owner&pl_platform=2&pl_personId=" + personId;
        YiQiZhuangApi.getProfileBitmap(strd, projectFileHandler);
    }
}
