/*
 * Builds a WeChat webpage share for a project page whose URL ends in
 * /project/<digits>?from=complete. init resets state, takes the project id from the URL and starts
 * an asynchronous project-detail request. Its JSON handler fills the project name, image and start
 * and end dates, starts a thumbnail load and sets isReady. getRequest then wraps the page path in
 * a redirect link and builds the title and description from those dates, so it relies on the
 * handler having run first.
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

public class ShareEntryFinishedCase extends AbstractShareEntry {
    /**
     * Because of the $ anchor, from=complete must end the URL; any parameter after it makes
     * canShare fail.
     */
    private static Pattern pattern = Pattern.compile("/project/\\d+\\?from=complete$");
    private String endDate;
    private String proImg;
    private String proName;
    private String startDate;

    @Override
    protected String getRedirectURL(String url, int type) {
        String urls = null;
        // Everything after "#/" is kept and its '?' becomes '|', so the query stays inside the
        // redirect value: "…#/project/12?from=complete" with type t gives
        // redirect=project/12|from=complete|share_from=t.
        int k = url.lastIndexOf("#");
        String st = url.substring(k + 2).replace('?', '|');
        String utf8 = Constant.BASE_REDIRECT + "redirect=" + st + "|share_from=" + type;
        try {
            urls = Constant.BASE_OAUTH + "&redirect_uri=" + URLEncoder.encode(utf8, "UTF-8") + Constant.BASE_REPOSE;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urls;
    }

    private String getDesc(int type) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String line1 = "还能这样装修？";
        String line2 = "";
        try {
            Date start = format.parse(startDate);
            Date end = format.parse(endDate);
            Date now = new Date();

            // Up to and including the end date there are two cases: after the start it counts the
            // days elapsed so far, otherwise the days left until the start. Past the end it counts
            // the whole span from start to end.
            if (now.getTime() <= end.getTime()) {
                if (now.getTime() > start.getTime()) {
                    line2 = proName + "进行到" + CommonUtils.getIntervalDays(start, now) + "天，过程图文互动，来看看吧!";
                } else {
                    line2 = proName + "差不多还有" + CommonUtils.getIntervalDays(now, start) + "天开始，敬请期待!";
                }
            } else {
                line2 = proName + "装修历时" + CommonUtils.getIntervalDays(start, end) + "天，过程图文互动，来看看吧!";
            }
        } catch (ParseException e) {
            L.d(e.toString());
            e.printStackTrace();
        }
        if (type == TYPE_CIRCLE) {
            line2 = line1 + line2;
        }
        return line2;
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
        // TYPE_CIRCLE shares put the full text in the title. Other types use the fixed line as the
        // title and the progress sentence as the description.
        msg.title = (type == TYPE_CIRCLE ? getDesc(type) : "还能这样装修？");
        msg.description = getDesc(type);
        msg.setThumbImage(logo == null ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_iv) : logo);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = type == TYPE_FREIND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return req;
    }

    @Override
    public void init(Context c, String url) {
        // Clearing isReady and logo first stops a previous URL's data from being shared while the
        // new request is pending.
        isReady = false;
        logo = null;
        originUrl = url;
        mContext = c;
        // The project id lies between the last '/' and the last '?': "…/project/12?from=complete"
        // yields 12, and any URL that passes canShare has that '?'.
        int k = url.lastIndexOf("/");
        int j = url.lastIndexOf("?");
        String personId = String.valueOf(SPUtils.get(c, "personId", ""));
        String strd = Constant.BASE_URL + "getProjectDetail.do?projectId=" + url.substring(k + 1, j) + "&pl_company=1&pl_user=owner&pl_platform=2&pl_personId=" + personId;
        YiQiZhuangApi.getProfileBitmap(strd, projectFileHandler);
    }

    /**
     * getJSONObject or getString throws if the project object or any of its four fields is
     * missing, and that path leaves isReady false.
     */
    private AsyncHttpResponseHandler projectFileHandler  = new JsonHttpResponseHandler(){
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
                if (!TextUtils.isEmpty(proImg)) {
                    ImageLoader.getInstance().loadImage(Constant.IMG_URL + "photoId=" + proImg + "&width=100&height=100",
                            BitmapUtil.getIconOption(), imageLoadingListener);
                }
                isReady = true;
            } catch (JSONException e) {
                e.printStackTrace();
                isReady = false;
            }
        }
    };}
