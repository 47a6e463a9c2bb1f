/*
 * Builds a WeChat share for a project invitation link matched by /project/invite/<digits>. init
 * sends the invite id to verifyInvite.do, and the text handler parses the reply with Gson into a
 * CodeTwo and sets isReady when that parse returns a non-null result. getRequest uses the
 * inviter's nickname, the first role name and the project name for the title and description. It
 * always uses the bundled share_iv thumbnail and a redirect link carrying sendOrAccept=accept.
 */
package conn.owner.yi_qizhuang.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.CodeTwo;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 *响应分享邀请码
 */
public class ShareEntryInvitationCode extends  AbstractShareEntry {
    /**
     * The pattern has no anchor, so a query after the id still matches.
     */
    private static Pattern pattern= Pattern.compile("/project/invite/\\d+");
    private CodeTwo codeTwo;
    @Override
    protected String getRedirectURL(String url,int type) {
        String urls = null;
        // The path after "#/" is kept and the query, if any, is dropped. The share type is not
        // part of this redirect.
        int k = url.lastIndexOf("#");
        int j = url.lastIndexOf("?");
        // For "…#/project/invite/7?x=1", k+2 skips "#/" and stf becomes "project/invite/7".
        String stf = j == -1 ? url.substring(k+2) : url.substring(k+2,j);
        String url1 = Constant.BASE_REDIRECT +"redirect="+stf+"|sendOrAccept=accept|pl_user=owner|pl_company=1|pl_platform=2";
        try {
            urls = Constant.BASE_OAUTH+"&redirect_uri="+ URLEncoder.encode(url1,"UTF-8")+Constant.BASE_REPOSE;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urls;
    }
    @Override
    public boolean canShare(String  url ) {
        Matcher m = pattern.matcher(url);
        return m.find();
    }

    @Override
    public SendMessageToWX.Req getRequest(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl,type);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        String desc;
        // TYPE_CIRCLE shares name the project in the text. Other types leave it out of the
        // description and show it as the title instead.
        if(type==TYPE_CIRCLE){
            // Only the first role is used, so roleName must hold at least one entry.
            desc = "邀请您作为"+codeTwo.roleName[0]+"加入"+codeTwo.projectName;
        }else{
            desc = codeTwo.nickName+"邀请您作为"+codeTwo.roleName[0]+"加入";
        }

        msg.title = (type==TYPE_CIRCLE?desc:codeTwo.projectName);
        msg.description = desc;
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.share_iv);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = (type==TYPE_FREIND? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline);
        return req;
    }

    @Override
    public void init(Context c, String url) {
        // isReady is reset before the new verification request so that getRequest does not use a
        // previous invite's data.
        isReady = false;
        originUrl = url;
        mContext = c;
        // The invite id is taken after the last "/", up to the last "?" when there is one.
        int k=url.lastIndexOf("/");
        int j=url.lastIndexOf("?");
        String strd = Constant.BASE_URL+"verifyInvite.do?inviteId="+(j == -1 ? url.substring(k+1) : url.substring(k+1,j));
        YiQiZhuangApi.getProfileBitmap(strd,codeHandler);
    }

    private AsyncHttpResponseHandler codeHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            L.d(responseBody.toString());
            // If Gson returns null, for example for an empty body, isReady stays false and codeTwo
            // stays null.
            codeTwo = new Gson().fromJson(responseBody, CodeTwo.class);
            isReady = (codeTwo !=null);
        }
    };
}
