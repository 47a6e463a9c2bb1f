/*
 * Builds a WeChat share for task and material detail pages. init reads the trailing id and
 * requests shareTask.do. The Gson handler fills shareInfo, sets isReady and loads a thumbnail from
 * the task image or, if there is none, the project image. getRequest words the title and
 * description by whether shareInfo.endDate is still ahead and links through a redirect that
 * carries the share type. It needs shareInfo, so it depends on that handler having succeeded.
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
import conn.owner.yi_qizhuang.bean.ShareInfo;
import conn.owner.yi_qizhuang.util.BitmapUtil;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class ShareEntryTaskDetail extends AbstractShareEntry {
    /**
     * Three forms match: a material or task detail with the id at the end, or a task detail
     * followed by ?project=<digits>, which may have more text after it.
     */
    private static Pattern pattern = Pattern.compile("/material/detail/\\d+$|/task/detail/\\d+\\?project=\\d+|/task/detail/\\d+$");
    private ShareInfo shareInfo;

    private AsyncHttpResponseHandler taskHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            L.d(responseBody.toString());
            shareInfo = new Gson().fromJson(responseBody, ShareInfo.class);
            isReady = (shareInfo != null);
            if (shareInfo != null) {
                // The task image takes priority. The project image is tried only when the task has
                // none, and with neither image no load starts.
                if (!TextUtils.isEmpty(shareInfo.taskImg)) {
                    ImageLoader.getInstance().loadImage(Constant.IMG_URL + "photoId=" + shareInfo.taskImg + "&width=100&height=100",
                            BitmapUtil.getIconOption(), imageLoadingListener);
                } else if (!TextUtils.isEmpty(shareInfo.projectImg)) {
                    ImageLoader.getInstance().loadImage(Constant.IMG_URL + "photoId=" + shareInfo.projectImg + "&width=100&height=100",
                            BitmapUtil.getIconOption(), imageLoadingListener);
                }

            }
        }
    };

    @Override
    protected String getRedirectURL(String url, int type) {
        String urls = null;
        String st;
        int k = url.lastIndexOf("#");
        // The query is dropped: "…#/task/detail/9?project=3" gives redirect=task/detail/9 before
        // share_from is appended.
        int j = url.lastIndexOf("?");
        if (j == -1) {
            st = url.substring(k + 2);
        } else {
            st = url.substring(k + 2, j);
        }
        String utf8 = Constant.BASE_REDIRECT + "redirect=" + st + "|share_from=" + type;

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

    private String getTitle() {
        return isUnComplete() ? "装修施工进行中！" : "还能这么装修?";
    }

    private boolean isUnComplete() {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date endDate;
        try {
            // If endDate does not parse, the fallback Date is created after now, so now <= endDate
            // holds and the task counts as still in progress.
            endDate = format.parse(shareInfo.endDate);
        } catch (ParseException e) {
            e.printStackTrace();
            endDate = new Date();
        }
        // endDate parses to the start of that day, so from the first moment of the end date onward
        // the task counts as finished.
        return now.getTime() <= endDate.getTime();
    }

    private String getDesc(int type) {
        String line1;
        String line2;
        if (isUnComplete()) {
            line1 = "装修施工进行中!\n";
            line2 = shareInfo.projectName + shareInfo.taskName + "有新进展啦，来看看吧!";
        } else {
            line1 = "还能这么装修?\n";
            line2 = shareInfo.projectName + shareInfo.taskName + "过程图文互动，来看看吧!";
        }
        // Only TYPE_CIRCLE shares get the newline-terminated heading in front, because their title
        // carries the whole text.
        if (type == TYPE_CIRCLE) {
            line2 = line1 + line2;
        }
        return line2;
    }

    @Override
    public SendMessageToWX.Req getRequest(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl, type);

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // getDesc and getTitle each call isUnComplete, which parses endDate again on every call.
        msg.title = (type == TYPE_CIRCLE ? getDesc(type) : getTitle());
        msg.description = getDesc(type);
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
        int j = url.lastIndexOf("?");
        // For "…/task/detail/9?project=3" the id is 9, and material detail URLs also send their
        // number as taskId.
        String s = j == -1 ? url.substring(k + 1) : url.substring(k + 1, j);
        String strd = Constant.BASE_URL + "shareTask.do?taskId=" + s;
        YiQiZhuangApi.getShareBitmap(strd, taskHandler);
    }

}
