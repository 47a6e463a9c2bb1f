package conn.owner.yi_qizhuang.util;

/**
 * Server addresses and broadcast actions. The server address is the one setting
 * "yqz.server" (a system property); every URL below is built on it.
 */
public class Constant {

    public static final String SERVER = System.getProperty("yqz.server", "http://127.0.0.1:8080/");

    public static final String BASE_URL = SERVER + "yqz/";

    /** Followed by "photoId=..." and optional "&width=..&height=..". */
    public static final String IMG_URL = BASE_URL + "getPhoto.do?";
    public static final String PHOTO_UPLOAD = BASE_URL + "uploadPhoto.do";
    public static final String PROJECT_URL = BASE_URL + "getProjectList.do?pl_company=1&";
    public static final String URL_CHECK_CODE = BASE_URL + "checkVersion.do?pl_platform=2&pl_user=owner";
    public static final String GETPERSONID = BASE_URL + "getPersonId.do";
    public static final String COMPANY_SITE_ON_MAP = BASE_URL + "getCompanySiteOnMap.do";
    public static final String COMPANY_INFO_ON_MAP = BASE_URL + "getCompanyInfoOnMap.do";
    public static final String LOGIN_URL = BASE_URL + "login.do";
    public static final String GET_AUTHDEGREE = BASE_URL + "getAuthDegree.do";
    public static final String REQUEST_CODE = BASE_URL + "getCode.do";
    public static final String REGISTER = BASE_URL + "register.do";
    public static final String MAIN_FOCUS = BASE_URL + "getMainFocus.do?";
    public static final String GET_HOT_SITE = BASE_URL + "getHotSite.do?";
    public static final String COMPLETION_CASE = BASE_URL + "getCompletionCase.do?";
    public static final String NEARBY_COMPANY = BASE_URL + "getNearbyCompany.do?";
    public static final String PROJECT_INFO_ON_MAP = BASE_URL + "getProjectInfoOnMap.do";
    public static final String PROJECT_INFO_ADD = BASE_URL + "getProjectSiteOnMap.do";
    public static final String REPORT_JPUSH = BASE_URL + "reportJPush.do";
    public static final String MSG_NUMS = BASE_URL + "getMessageNum.do?";
    public static final String MSG_TITAL = BASE_URL + "getCenterMessage.do?pl_user=owner&";
    public static final String MSSAGE_URL = BASE_URL + "getMessageList.do?pl_user=owner&";

    /** Share links: BASE_OAUTH + "&redirect_uri=" + encoded(BASE_REDIRECT + "redirect=...") + BASE_REPOSE. */
    public static final String BASE_OAUTH = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WX_APP_ID";
    public static final String BASE_REDIRECT = BASE_URL + "wxRedirect.do?";
    public static final String BASE_REPOSE = "&response_type=code&scope=snsapi_base&state=share#wechat_redirect";

    /** Broadcast when the web package is in place, and while it downloads. */
    public static final String ACTION_NAME = "conn.owner.yi_qizhuang.web.UPDATED";
    public static final String ACTION_PROGRESS = "conn.owner.yi_qizhuang.web.PROGRESS";

    /** Code of the last WeChat sign-in reply, kept by WXEntryActivity. */
    public static String CODE;
}
