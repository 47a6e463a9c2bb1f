/*
 * Wraps the app's server requests as static calls that each build query or form data and pass it,
 * with a handler from the caller, to HttpUtil. Nothing is returned; results arrive only through
 * that handler. Three styles sit side by side: RequestParams objects, query text concatenated onto
 * a Constant base URL, and full URLs passed straight through for image downloads. Many calls add
 * fixed pairs such as pl_company=1, pl_user=owner or pl_platform=2. Calls that take a Context pass
 * it on, and cancelRequest hands a Context to HttpUtil.cancelAllRequests.
 */
package conn.owner.yi_qizhuang.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class YiQiZhuangApi {
    /**
     * 上传照片
     *
     * @param context
     * @param file
     * @param handler
     */
    public static void uploadPhotoFile(final Context context, final File file, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // put with a File throws FileNotFoundException when the file can't be opened. ownerId,
        // projectId and taskId are put first, always as "1", so after a failure the post below
        // still goes out with those three and no img.
        try {
            params.put("ownerId", "1");
            params.put("projectId", "1");
            params.put("taskId", "1");
            params.put("img", file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        HttpUtil.post(context, Constant.PHOTO_UPLOAD, params, handler);
    }

    // 项目接口
    public static void getProjectData(int pageNO, AsyncHttpResponseHandler handler) {
        // No '?' is added here, so the pair goes straight after whatever PROJECT_URL ends with;
        // pageNO 3 gives PROJECT_URL + "pageNo=3".
        String url = Constant.PROJECT_URL + "pageNo=" + pageNO;
        HttpUtil.get(url, handler);
    }

    /**
     * 获取最新版本版本号
     *
     * @param handler
     */
    public static void checkVersion(AsyncHttpResponseHandler handler) {
        HttpUtil.get(Constant.URL_CHECK_CODE, handler);
    }

    //提交personinfo,获得Personid
    public static void getPersonInfo(String token_info, AsyncHttpResponseHandler hander) {
        RequestParams params = new RequestParams();
        // The whole token_info string is sent under the single key personInfo.
        params.put("personInfo", token_info);
        HttpUtil.get(Constant.GETPERSONID, params, hander);
    }

    public static void getMapCompany(Context context, AsyncHttpResponseHandler hander) {
        RequestParams params = new RequestParams();
        params.put("pl_company", "1");
        HttpUtil.get(context, Constant.COMPANY_SITE_ON_MAP, params, hander);
    }

    public static void getCompanyInfo(Context context, double nowLatitude, double nowLongitude, String companyId, AsyncHttpResponseHandler hander) {
        // This base gets its own '?', unlike the bases used by getProjectData or getHotsite.
        // Doubles print through Double.toString, so 31, 121.5 and companyId "7" give
        // "?latitude=31.0&longitude=121.5&companyId=7".
        String url = Constant.COMPANY_INFO_ON_MAP + "?latitude=" + nowLatitude + "&longitude=" + nowLongitude + "&companyId=" + companyId;

        // params is null because the whole query is already in url; the other URL-built calls
        // below do the same.
        HttpUtil.get(context, url, null, hander);
    }

    /**
     * 登录
     *
     * @param context
     * @param username
     * @param pass
     * @param handler
     */
    public static void login(Context context, String username, String pass, AsyncHttpResponseHandler handler) {
        // Credentials go as a POST form with userName and password, next to the fixed
        // pl_company=1.
        RequestParams params = new RequestParams();
        params.put("pl_company", "1");
        params.put("userName", username);
        params.put("password", pass);

        HttpUtil.post(context, Constant.LOGIN_URL, params, handler);
    }

    /**
     * 获取权限等级
     *
     * @param context
     * @param personId
     * @param handler
     */
    public static void getAuthDegree(Context context, String personId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("pl_company", "1");
        params.put("pl_platform", "2");
        params.put("pl_user", "owner");
        params.put("personId", personId);

        HttpUtil.get(context, Constant.GET_AUTHDEGREE, params, handler);
    }

    public static void getCode(Context context, String phoneNumb, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNumb);

        HttpUtil.get(context, Constant.REQUEST_CODE, params, handler);
    }

    public static void register(Context context, String nickname, String phoneNumb, String password,
                                String code, AsyncHttpResponseHandler handler) {

        // phoneNumb is sent under the key login and the code as verificationCode, all in a POST
        // form.
        RequestParams params = new RequestParams();
        params.put("nickName", nickname);
        params.put("login", phoneNumb);
        params.put("password", password);
        params.put("verificationCode", code);
        params.put("pl_company", "1");

        HttpUtil.post(context, Constant.REGISTER, params, handler);
    }

    public static void getMainFocus(AsyncHttpResponseHandler handler) {
        // The query is fixed, songType=3 and pl_user=owner, and is appended with no '?' of its
        // own.
        String url = Constant.MAIN_FOCUS + "songType=3&pl_user=owner";
        HttpUtil.get(url, handler);
    }

    public static void getHotsite(Context context, double nowLatitude, double nowLongitude, int pageIndex, AsyncHttpResponseHandler handler) {
        // pageSize is fixed at 10 and only pageIndex changes; 31.2, 121.5 and page 2 give
        // GET_HOT_SITE + "nowLatitude=31.2&nowLongitude=121.5&pl_company=1&pageSize=10&pageNo=2".
        String url = Constant.GET_HOT_SITE + "nowLatitude=" + nowLatitude + "&nowLongitude="
                + nowLongitude + "&pl_company=1&pageSize=10&pageNo=" + pageIndex;

        HttpUtil.get(context, url, null, handler);
    }

    /**
     * 获取完成案例
     *
     * @param context
     * @param nowLatitude
     * @param nowLongitude
     * @param handler
     */
    public static void getCompletionCase(Context context, double nowLatitude, double nowLongitude, AsyncHttpResponseHandler handler) {
        // t carries System.currentTimeMillis(), so two calls with the same position still build
        // different URLs.
        String url = Constant.COMPLETION_CASE + "pl_company=1&pl_user=owner&pl_platform=2&t=" + System.currentTimeMillis() + "&nowLatitude=" + nowLatitude + "&nowLongitude=" + nowLongitude;

        HttpUtil.get(context, url, null, handler);
    }

    /**
     * 获取附近公司
     *
     * @param context
     * @param latitude
     * @param longitude
     * @param handler
     */
    public static void getNearbyCompany(Context context, double latitude, double longitude, AsyncHttpResponseHandler handler) {
        String url = Constant.NEARBY_COMPANY + "latitude=" + latitude + "&longitude=" + longitude + "&pl_company=1";

        HttpUtil.get(context, url, null, handler);
    }

    /**
     * 地图上获取工地详细讯
     *
     * @param context
     * @param projId
     * @param latitude
     * @param longitude
     * @param handler
     */
    public static void getMapProjectInfo(Context context, String projId, double latitude, double longitude, AsyncHttpResponseHandler handler) {
        // Like getCompanyInfo, this adds its own '?'; projId is inserted as given.
        String url = Constant.PROJECT_INFO_ON_MAP + "?projectId=" + projId + "&nowLatitude=" + latitude + "&nowLongitude=" + longitude;

        HttpUtil.get(context, url, null, handler);
    }

    /**
     * 获取工地site
     *
     * @param city
     * @param context
     * @param hander
     */
    public static void getMapProjectSite(Context context, String city, AsyncHttpResponseHandler hander) {
        RequestParams params = new RequestParams();
        params.put("city", city);
        params.put("pl_company", "1");

        HttpUtil.get(context, Constant.PROJECT_INFO_ADD, params, hander);
    }

    /**
     * 上报极光推送的参数
     *
     * @param context
     * @param personId
     * @param jpushId
     * @param handler
     */
    public static void reportJPushInfo(Context context, String personId, String jpushId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("personId", personId);
        params.put("jpushAppkey", jpushId);

        HttpUtil.post(context, Constant.REPORT_JPUSH, params, handler);
    }

    public static void cancelRequest(Context mContext) {
        // The Context given here is passed on to HttpUtil.cancelAllRequests; calls in this class
        // made without a Context do not hand one to HttpUtil.
        HttpUtil.cancelAllRequests(mContext);
    }

    // 消息主页面
    public static void getMsgTital(JsonHttpResponseHandler hander, String pid) {
        // Unlike the rest of this class, the handler comes first and the id second.
        String url = Constant.MSG_NUMS + "personId=" + pid + "&pl_user=owner&pl_company=1";
        HttpUtil.get(url, hander);
    }

    // 详细消息
    public static void getMessage(String perid, String msgType, int pageSize, String dates, JsonHttpResponseHandler hander) {
        // All four values are appended as given; perid "5" and pageSize 20 give MSSAGE_URL +
        // "personId=5&messageType=" + msgType + "&pageSize=20&date=" + dates.
        String url = Constant.MSSAGE_URL + "personId=" + perid + "&messageType=" + msgType + "&pageSize=" + pageSize + "&date="
                + dates;
        HttpUtil.get(url, hander);
    }

    // 获得分享图片
    public static void getShareBitmap(String url, AsyncHttpResponseHandler hander) {
        // A plain GET of the full URL given; the four methods below do the same, differing only in
        // name.
        HttpUtil.get(url, hander);
    }
    public static void getShareProfileBitmap(String url, AsyncHttpResponseHandler handler) {
        HttpUtil.get(url, handler);
    }
    public static void getSharePromotionBitmap(String url, AsyncHttpResponseHandler handler) {
        HttpUtil.get(url, handler);
    }
    public static void getClassicalDetailBitmap(String url, AsyncHttpResponseHandler handler) {
        HttpUtil.get(url, handler);
    }
    public static void getProfileBitmap(String url, AsyncHttpResponseHandler handler) {
        HttpUtil.get(url, handler);
    }
}
