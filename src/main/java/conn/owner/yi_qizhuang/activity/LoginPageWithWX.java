/*
 * Routes three buttons through onClick and runs the WeChat path as a chain of two HTTP calls.
 * onResume hands the shared code to getPersonInfo with personIdHandler. That handler checks
 * returnCode and passes the personId on to getAuthDegree with personInfoHandler. personInfoHandler
 * saves the results, opens the main screen, broadcasts the login and closes this screen. A failure
 * at any step ends in a toast and leaves the user here.
 */
package conn.owner.yi_qizhuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in choice: account login, WeChat login, or using the app without signing in. A WeChat
 * sign-in leaves its code in Constant.CODE (WXEntryActivity); the next resume signs in with it
 * and stores that person's degrees and company.
 */
public class LoginPageWithWX extends BaseActivity implements View.OnClickListener {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.img_log_weixin).setOnClickListener(this);
        findViewById(R.id.tv_login_with_account).setOnClickListener(this);
        findViewById(R.id.tv_use_app).setOnClickListener(this);
        // The API object must be created and registered with the app id before onClick can send an
        // auth request through it.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constant.CODE != null) {
            String code = Constant.CODE;
            // Clearing the shared code before the request means each code triggers one lookup,
            // even when this screen resumes again.
            Constant.CODE = null;
            YiQiZhuangApi.getPersonInfo(code, personIdHandler);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_with_account:
                startActivity(new Intent(this, LoginPage.class));
                break;
            case R.id.img_log_weixin:
                SendAuth.Req req = new SendAuth.Req();
                // The scope asks for user info; the state value is echoed back by WeChat with the
                // result.
                req.scope = "snsapi_userinfo";
                req.state = "login";
                api.sendReq(req);
                break;
            case R.id.tv_use_app:
                // Anonymous entry passes no personId extra, unlike the signed-in path below.
                startActivity(new Intent(this, MainNewActivity.class));
                ActivityManager.getActivityManager().closeActivity(this);
                break;
            default:
                break;
        }
    }

    private JsonHttpResponseHandler personIdHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            L.d("wx person: " + response);
            // Any returnCode other than "0", including a missing one (optString gives ""), counts
            // as failure and shows the server's description.
            if (!"0".equals(response.optString("returnCode"))) {
                Toast.makeText(LoginPageWithWX.this, response.optString("returnDescription"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The second call of the chain, keyed by the personId from this reply.
            YiQiZhuangApi.getAuthDegree(LoginPageWithWX.this, response.optString("personId"), personInfoHandler);
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            super.onFailure(e, errorResponse);
            Toast.makeText(LoginPageWithWX.this, "失败了", Toast.LENGTH_SHORT).show();
        }
    };

    /** Stores the degrees and company of the signed-in person, as LoginPage does, then opens the main screen. */
    private JsonHttpResponseHandler personInfoHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            try {
                // get throws JSONException when memberDegree or managerDegree is absent, which
                // leads to the toast without navigating; a memberDegree stored before that stays
                // stored. companyId is optional and saved as "" when missing.
                SPUtils.put(LoginPageWithWX.this, "memberDegree", response.get("memberDegree"));
                SPUtils.put(LoginPageWithWX.this, "managerDegree", response.get("managerDegree"));
                SPUtils.put(LoginPageWithWX.this, "companyId", response.has("companyId") ? response.get("companyId") : "");
            } catch (JSONException e) {
                Toast.makeText(LoginPageWithWX.this, "失败了", Toast.LENGTH_SHORT).show();
                return;
            }
            // Taken from this second reply; optString yields "" when it is absent.
            String personId = response.optString("personId");
            Intent intent = new Intent(LoginPageWithWX.this, MainNewActivity.class);
            intent.putExtra("personId", personId);
            startActivity(intent);
            Intent jpushIntent = new Intent(MainownerApplication.ACTION_LOG);
            jpushIntent.putExtra("personId", personId);
            // setPackage limits the login broadcast to receivers inside this app.
            jpushIntent.setPackage(getPackageName());
            sendBroadcast(jpushIntent);
            // The main screen is started first, then this screen leaves ActivityManager and
            // finishes.
            ActivityManager.getActivityManager().closeActivity(LoginPageWithWX.this);
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            super.onFailure(e, errorResponse);
            Toast.makeText(LoginPageWithWX.this, "失败了", Toast.LENGTH_SHORT).show();
        }
    };
}
