// Stand-in for the WeChat SDK's WXAPIFactory. The IWXAPI it makes acts as if WeChat were
// installed with a recent enough version. Requests sent after registerApp are appended to SENT,
// which is the stand-in's record of what WeChat received. WeChat's replies are read from the
// extras of the intent given to handleIntent: int "wx_errcode" (required), String "wx_errstr"
// (optional) and String "wx_auth_code" (optional; when present the reply is a SendAuth.Resp
// carrying that code).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    /** Every request WeChat received, oldest first. */
    public static final List<BaseReq> SENT = new ArrayList<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi();
    }

    private static class StandInApi implements IWXAPI {

        /** Level that allows sharing to Moments. */
        private static final int SUPPORTED_API = 0x21020001;

        private boolean registered;

        @Override
        public boolean registerApp(String appId) {
            registered = true;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORTED_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || req == null) {
                return false;
            }
            SENT.add(req);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras == null || !extras.containsKey("wx_errcode")) {
                return false;
            }
            BaseResp resp;
            String authCode = extras.getString("wx_auth_code");
            if (authCode != null) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = authCode;
                resp = authResp;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = extras.getInt("wx_errcode");
            resp.errStr = extras.getString("wx_errstr");
            if (handler != null) {
                handler.onResp(resp);
            }
            return true;
        }
    }
}
