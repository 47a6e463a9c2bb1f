/*
 * Receives callbacks from the WeChat SDK. Each creation or new intent is passed to handleIntent,
 * which calls back onReq or onResp on this activity. A successful login result stores its auth
 * code in the shared Constant.CODE. Every result shows a toast, and the activity then closes
 * itself through the app's activity manager.
 */
package conn.owner.yi_qizhuang.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.ActivityManager;
import conn.owner.yi_qizhuang.activity.BaseActivity;
import conn.owner.yi_qizhuang.util.Constant;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	public static BaseResp resp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Without this call, a launch by WeChat would never reach onReq or onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before it is handed to the SDK.
		setIntent(intent);
		api.handleIntent(intent, this);
		ActivityManager.getActivityManager().closeActivity(this);
	}

	@Override
	public void onReq(BaseReq req) {
		ActivityManager.getActivityManager().closeActivity(this);
	}

	@Override
	public void onResp(BaseResp resp) {

		int result;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only an auth response carries a code; other successful responses just show the
			// toast.
			if (resp instanceof SendAuth.Resp) {
				Constant.CODE = ((SendAuth.Resp) resp).code;
			}
			Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		default:
			result = R.string.errcode_unknown;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		}

		ActivityManager.getActivityManager().closeActivity(this);
	}
}
