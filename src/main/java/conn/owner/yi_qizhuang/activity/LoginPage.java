/*
 * Login form that runs two requests in a row. login() validates the fields, shows a loading dialog
 * and sends the trimmed account and password. loginHandler parses the text reply, and a returnCode
 * of "0" asks for the person's authority levels by personId. personInfoHandler stores
 * memberDegree, managerDegree and companyId in preferences, opens MainNewActivity, broadcasts
 * ACTION_LOG to this app's own receivers and closes the page. Every error goes through handler,
 * which dismisses the loading dialog before showing a message.
 */
package conn.owner.yi_qizhuang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.util.DialogHelp;
import conn.owner.yi_qizhuang.util.FormValidateUtil;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {

	public static IWXAPI WXapi;
	private static final String TAG = "LoginPage";
	/**
	 * What codes for handler; they only need to differ from each other.
	 */
	private static final int MSG_LOGIN_ERROR = 23;

	private static final int MSG_LOGIN_ERROR_UNKNOWN = 24;
	private static final int MSG_FORM_INVALID = 25;
	private ImageButton btnBack;
	private TextView tvTitle;
	private TextView tvRegister;
	private EditText etAccount;
	private EditText etPassword;
	private TextView tvErrorNotice;
	private TextView tvForgetPassword;
	private TextView tvLogin;
	private Context context;
	private String weixinCode;
	private Dialog loadingDialog;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {

			case MSG_LOGIN_ERROR:
				// msg.obj is the server's returnDescription here and the validator's description
				// for MSG_FORM_INVALID; both are shown inline rather than as a toast.
				tvErrorNotice.setText((String) msg.obj);
				tvErrorNotice.setVisibility(View.VISIBLE);
				break;
			case MSG_LOGIN_ERROR_UNKNOWN:
				Toast.makeText(context, "失败了", Toast.LENGTH_SHORT).show();
				break;
			case MSG_FORM_INVALID:
				tvErrorNotice.setText((String) msg.obj);
				tvErrorNotice.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Created before the layout but shown only when a valid form is sent.
		loadingDialog = DialogHelp.createLoadingDialog(this, "数据加载中");
		setContentView(R.layout.login_page);
		initView();

	}

	private void initView() {
		View titleBar = findViewById(R.id.title_bar);
		btnBack = (ImageButton) titleBar.findViewById(R.id.btn_back);
		tvTitle = (TextView) titleBar.findViewById(R.id.title_tv);
		tvRegister = (TextView) titleBar.findViewById(R.id.btn_go);
		etAccount = (EditText) findViewById(R.id.login_account);
		etPassword = (EditText) findViewById(R.id.login_password);
		tvErrorNotice = (TextView) findViewById(R.id.login_error_notice);
		tvForgetPassword = (TextView) findViewById(R.id.login_forget_password);
		tvLogin = (TextView) findViewById(R.id.login_login);
		etAccount.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
		tvLogin.setOnClickListener(this);

		tvTitle.setText(getString(R.string.login));
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus change, gained or lost, on either field hides the previous error.
		tvErrorNotice.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when its activity is destroyed triggers a leaked-window error,
		// and success closes this page with the dialog up.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActivityManager.getActivityManager().closeActivity(LoginPage.this);
			break;
		case R.id.btn_go:
			gotoRegisterPage();

		case R.id.login_forget_password:
			gotoForgetPasswordPage();
			break;
		case R.id.login_login:

			login();
			break;

		}
	}

	private void login() {
		// The validator returns a state code; any code but STATE_CODE_OK is turned into text by
		// getDesc.
		final int statcode = FormValidateUtil.validateLoginData(
				etAccount.getText().toString(), etPassword.getText().toString());
		if (statcode == FormValidateUtil.STATE_CODE_OK) {
			loadingDialog.show();
			// Trimmed values are sent, so surrounding spaces never reach the server.
			YiQiZhuangApi.login(this, etAccount.getText().toString().trim(),
					etPassword.getText().toString().trim(), loginHandler);

		} else {
			Message msg = handler.obtainMessage(MSG_FORM_INVALID,
					FormValidateUtil.getDesc(statcode));
			handler.sendMessage(msg);
		}
	}

	private JsonHttpResponseHandler personInfoHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d("person info: " + response.toString());
			try {
				// get throws JSONException when a key is missing; values stored before the throw
				// stay in preferences, and the user sees the unknown-error toast.
				SPUtils.put(LoginPage.this, "memberDegree", response.get("memberDegree"));
                SPUtils.put(LoginPage.this, "managerDegree", response.get("managerDegree"));
				// companyId is optional. When it is absent, "" is stored, so a companyId stored by
				// an earlier login does not carry over.
				if(response.has("companyId")){
					SPUtils.put(LoginPage.this, "companyId", response.get("companyId"));
				} else {
					SPUtils.put(LoginPage.this, "companyId", "");
				}
				// The next screen is started before the broadcast is sent and this page is closed.
				Intent intent = new Intent(LoginPage.this, MainNewActivity.class);
				intent.putExtra("personId",  response.getString("personId"));
				startActivity(intent);
				Intent jpushIntent = new Intent(MainownerApplication.ACTION_LOG);
				jpushIntent.putExtra("personId",  response.getString("personId"));
				// setPackage limits delivery to receivers in this app.
				jpushIntent.setPackage(getPackageName());
                LoginPage.this.sendBroadcast(jpushIntent);
				ActivityManager.getActivityManager().closeActivity(LoginPage.this);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_LOGIN_ERROR_UNKNOWN);
			}

		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			super.onFailure(e, errorResponse);
			// A failed second request shows the same toast as a failed login request.
			handler.sendEmptyMessage(MSG_LOGIN_ERROR_UNKNOWN);
		}

	};
	private AsyncHttpResponseHandler loginHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(String responseBody, Throwable error) {
			super.onFailure(responseBody, error);
			L.d("loginHandler error: " + responseBody);
			// Network or HTTP failures give only the generic toast, because responseBody is logged
			// but not parsed.
			handler.sendEmptyMessage(MSG_LOGIN_ERROR_UNKNOWN);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			L.d("loginHandler onSuccess: " + responseBody);
			try {
				JSONObject resultObject = new JSONObject(responseBody);
				// getString throws when returnCode is absent, which leads to the unknown-error
				// toast.
				String returnCode = resultObject.getString("returnCode");
				// Only the exact string "0" counts as success; a code such as "1" shows the
				// server's returnDescription under the form.
				if (null != returnCode & "0".equals(returnCode)) {
					// The personId from this reply is the key for the second request, handled by
					// personInfoHandler.
					YiQiZhuangApi.getAuthDegree(context, resultObject.getString("personId"), personInfoHandler);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = MSG_LOGIN_ERROR;
					msg.obj = resultObject.getString("returnDescription");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_LOGIN_ERROR_UNKNOWN);
			}
		}
	};

	private void gotoForgetPasswordPage() {
	}

	/**
	 * 跳转到注册页面
	 */
	private void gotoRegisterPage() {
		// Registration opens on top of this page, so going back returns to the login form.
		startActivity(new Intent(this, RegisterActivity.class));
	}

}
