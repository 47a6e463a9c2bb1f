/*
 * A dialog docked at the bottom with two WeChat targets, friend chat and moments, which sends a
 * request built by whichever share entry accepts a URL. onCreate registers with WeChat through
 * IWXAPI and wires the two image buttons; getShareInfo reads wxApi, so the dialog must be created
 * before it is called. canShare lets the caller test a URL without changing state. getShareInfo
 * chooses and initialises mShareEntry, and onClick sends that entry's request only once it reports
 * ready.
 */
package conn.owner.yi_qizhuang.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.module.AbstractShareEntry;
import conn.owner.yi_qizhuang.module.ShareEntryBuilddingProj;
import conn.owner.yi_qizhuang.module.ShareEntryClassicCase;
import conn.owner.yi_qizhuang.module.ShareEntryCompanyProfile;
import conn.owner.yi_qizhuang.module.ShareEntryCompleteProj;
import conn.owner.yi_qizhuang.module.ShareEntryFinishedCase;
import conn.owner.yi_qizhuang.module.ShareEntryInvitationCode;
import conn.owner.yi_qizhuang.module.ShareEntryPromotion;
import conn.owner.yi_qizhuang.module.ShareEntryTaskDetail;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private IWXAPI wxApi;
    private Context mContext;
    private ImageView imgShareFriend;
    private ImageView imgShareCircle;

    /**
     * Candidate share entries, tested in array order by both canShare and getShareInfo.
     */
    private AbstractShareEntry[] shareArray = new AbstractShareEntry[] {
        new ShareEntryBuilddingProj(),
        new ShareEntryFinishedCase(),
        new ShareEntryClassicCase(),
        new ShareEntryCompanyProfile(),
        new ShareEntryCompleteProj(),
        new ShareEntryInvitationCode(),
        new ShareEntryPromotion(),
        new ShareEntryTaskDetail(),
    };

    /**
     * Null until getShareInfo finds a match; a later call with no match leaves the previous entry
     * in place.
     */
    private AbstractShareEntry mShareEntry;

    public ShareDialog(Context context) {
        super(context, R.style.dialog_notitle_transparent);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wechatshare_dialog);
        Window win = getWindow();
        win.setWindowAnimations(R.style.dialog_animation);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        regToWx();
        findView();
    }

    private void regToWx() {
        wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    private void findView() {
        imgShareCircle = (ImageView) findViewById(R.id.iv_share);
        imgShareFriend = (ImageView) findViewById(R.id.wx_share);
        imgShareCircle.setOnClickListener(this);
        imgShareFriend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no entry, or one not yet ready, the click is ignored and the dialog stays open.
        if (null == mShareEntry || !mShareEntry.isReady()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_share: // 朋友圈
                // iv_share sends to moments (TYPE_CIRCLE) and wx_share sends to a friend
                // (TYPE_FREIND).
                wxApi.sendReq(mShareEntry.getRequest(AbstractShareEntry.TYPE_CIRCLE));
                break;
            case R.id.wx_share: // 微信好友
                wxApi.sendReq(mShareEntry.getRequest(AbstractShareEntry.TYPE_FREIND));
                break;
            default:
                break;
        }
        // Any click that passes the readiness check closes the dialog, including an unmatched view
        // id.
        this.dismiss();
    }


    public boolean canShare(String url) {
        for (int i = 0; i < shareArray.length; i++) {
            if (shareArray[i].canShare(url)) {
                return true;
            }
        }
        return false;
    }

    public void getShareInfo(String url) {
        // Both checks run before entry selection, so failing either shows a toast and leaves
        // mShareEntry unchanged.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // 最低支持分享到朋友圈的微信版本
        if (wxApi.getWXAppSupportAPI() < 553779201) {
            Toast.makeText(mContext, "微信版本太低", Toast.LENGTH_SHORT).show();
            return;
        }

        // The loop does not stop at the first match: every matching entry is initialised, and the
        // last match in array order becomes mShareEntry.
        for (int i = 0; i < shareArray.length; i++) {
            AbstractShareEntry share = shareArray[i];
            if (share.canShare(url)) {
                mShareEntry = shareArray[i];
                mShareEntry.init(mContext, url);
            }
        }
    }

}
