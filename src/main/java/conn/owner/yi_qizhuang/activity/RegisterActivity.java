/*
 * Drives a phone-number registration screen: the user requests an SMS verification code, fills in
 * nickname, account, code and password, and submits them to the server. The code request and the
 * register call go through YiQiZhuangApi, and their response handlers report back through a single
 * Handler. That Handler runs a one-second countdown on the code button and shows error texts in
 * the shared notice view. A successful registration (returnCode 0) starts a second lookup of the
 * person's degree data, whose handler saves it with SPUtils, opens MainNewActivity, broadcasts the
 * login action and closes this screen.
 */
package conn.owner.yi_qizhuang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.util.DialogHelp;
import conn.owner.yi_qizhuang.util.FormValidateUtil;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher{

    /**
     * Length of the resend countdown in seconds. processWaitTime counts it down one step per
     * second, so the label shows 60 through 1 and the button comes back at 0, about 61 seconds
     * after a successful code request.
     */
    private static final int WAIT_TIME = 60;
    
    /**
     * Message what values handled by the Handler below; they only need to differ from each other
     * within that one Handler.
     */
    private static final int MSG_WAIT = 11;                             //等待验证码时间变化
    private static final int MSG_GET_CODE_ERROR = 12;                   //拉取验证码错误
    private static final int MSG_GET_REGISTER_ERROR = 13;               //注册错误
    
    /**
     * returnCode values from the register call that showRegisterErrorMessage maps to texts; 0
     * means success, and any other unlisted value shows no text. The unknown code is also used
     * locally for network and parse failures.
     */
    private static final int REGISTER_ERROR_CODE_CODE_ERROR = 1;            //验证码错误
    private static final int REGISTER_ERROR_CODE_CODE_TIMEOUT = 2;          //验证码超时
    private static final int REGISTER_ERROR_CODE_ACCOUNT_USED = -6;         //手机号已被占用
    private static final int REGISTER_ERROR_CODE_UNKNOWN = -9;               //服务器端未知错误
    
    /**
     * Error texts read from string resources in initView; they stay null until then, so initView
     * must run before any register error is shown.
     */
    private String REGISTER_ERROR_CODE_TIMEOUT_TEXT = null;
    private String REGISTER_ERROR_CODE_ERROR_TEXT = null;
    private String REGISTER_ERROR_ACCOUT_USED = null;
    private String REGISTER_ERROR_UNKNOWN = null;
    
    private ImageButton btnBack;
    private TextView tvTitle,tvGo;
    
    private EditText etNickName,etAccount,etCode,etPassword;
    private ImageView imgDelete;
    private TextView tvGetCode,tvRegister,tvErrorNotice;
    
    /**
     * Shown while the register request runs; registerHandler dismisses it on either outcome, and
     * onDestroy dismisses it if it is still showing.
     */
    private Dialog loadingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_page);
        
        // findView must run first because initView attaches listeners to the views it looks up.
        findView();
        initView();
    }
    
    private void findView(){
        View titleBar = findViewById(R.id.title_bar);
        btnBack = (ImageButton) titleBar.findViewById(R.id.btn_back);
        tvTitle = (TextView) titleBar.findViewById(R.id.title_tv);
        tvGo = (TextView) titleBar.findViewById(R.id.btn_go);
        
        etNickName = (EditText) findViewById(R.id.register_nikename);
        etAccount = (EditText) findViewById(R.id.register_account);
        imgDelete = (ImageView) findViewById(R.id.register_delete);
        tvGetCode = (TextView) findViewById(R.id.register_get_code);
        etCode = (EditText) findViewById(R.id.register_validate_code);
        etPassword = (EditText) findViewById(R.id.register_password);
        tvErrorNotice = (TextView) findViewById(R.id.error_error_notice);
        tvRegister = (TextView) findViewById(R.id.register_register);
    }
    
    private void initView(){
        btnBack.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        
        tvTitle.setText("注册");
        tvGo.setVisibility(View.INVISIBLE);
        tvGetCode.setText("获取验证码");
        tvGetCode.setEnabled(true);
        
        // The activity is the watcher for all four fields, so typing in any of them runs
        // afterTextChanged and hides the error notice.
        etNickName.addTextChangedListener(this);
        etAccount.addTextChangedListener(this);
        etCode.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        
        loadingDialog = DialogHelp.createLoadingDialog(this, "数据加载中");
        
        REGISTER_ERROR_ACCOUT_USED = getResources().getString(R.string.register_error_account_used);
        REGISTER_ERROR_CODE_ERROR_TEXT = getResources().getString(R.string.register_error_code_error);
        REGISTER_ERROR_CODE_TIMEOUT_TEXT = getResources().getString(R.string.register_error_code_timeout);
        REGISTER_ERROR_UNKNOWN = getResources().getString(R.string.register_error_unknown);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            ActivityManager.getActivityManager().closeActivity(RegisterActivity.this);
            break;
        case R.id.register_delete:
            // Clearing the account also fires afterTextChanged, which hides the delete icon again
            // because the length becomes 0.
            etAccount.setText("");
            etAccount.requestFocus();
            break;
        case R.id.register_get_code:            //获取验证码
            getCode();
            break;
        case R.id.register_register:            //注册
            // Only a form that passes checkData is sent; otherwise checkData has already put the
            // reason in the notice view.
            if (checkData()) {                  //验证
                loadingDialog.show();
                tvRegister.setEnabled(false);                                   //防止重复触发事件
                YiQiZhuangApi.register(this,etNickName.getText().toString(),
                        etAccount.getText().toString(),
                        etPassword.getText().toString(),
                        etCode.getText().toString(),registerHandler);                //注册
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * Returns true only when FormValidateUtil reports STATE_CODE_OK; for any other state code it
     * shows the matching description, which stays visible until the next edit in a watched field.
     */
    private boolean checkData(){
        boolean valid = false;
        int statecode = FormValidateUtil.validateRegisterData(etAccount.getText().toString(),
                etPassword.getText().toString(),
                etCode.getText().toString(),
                etNickName.getText().toString());
        if (statecode != FormValidateUtil.STATE_CODE_OK) {
            tvErrorNotice.setVisibility(View.VISIBLE);
            tvErrorNotice.setText(FormValidateUtil.getDesc(statecode));
        }else{
            valid = true;
        }
        return valid;
    }

    //输入框
    @Override
    public void afterTextChanged(Editable s) {
        // The delete icon follows the account field alone, whichever field changed, so typing a
        // password keeps it visible while the account is non-empty.
        imgDelete.setVisibility(etAccount.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
        tvErrorNotice.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    /**
     * 获取验证码
     */
    public void getCode(){
        String strAccount = etAccount.getText().toString();
        // Empty is checked before phone format, so an empty field reports the empty-account
        // message rather than the invalid-account one.
        if (TextUtils.isEmpty(strAccount)) {
            tvErrorNotice.setVisibility(View.VISIBLE);
            tvErrorNotice.setText(FormValidateUtil.getDesc(FormValidateUtil.STATE_CODE_ACCOUNT_EMPTY));
            etAccount.requestFocus();
        }else if(!FormValidateUtil.isPhone(strAccount)){
            tvErrorNotice.setVisibility(View.VISIBLE);
            tvErrorNotice.setText(FormValidateUtil.getDesc(FormValidateUtil.STATE_CODE_ACCOUNT_INVALIDE));
            etAccount.requestFocus();
        }else{
            // Stays disabled until the request fails (MSG_GET_CODE_ERROR) or the countdown reaches
            // 0, so a second code request cannot be started while one is pending.
            tvGetCode.setEnabled(false);
            YiQiZhuangApi.getCode(this, strAccount, codeHandler);
        }
    }

    /**
     * 获取验证码结果
     */
    private AsyncHttpResponseHandler codeHandler = new TextHttpResponseHandler() {
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            try {
                JSONObject obj = new JSONObject(responseBody);
                // Here a positive returnCode means the code was sent, unlike the register call,
                // where 0 is success. The first countdown message is posted one second later, so
                // the label keeps its initial text for that first second.
                if (obj.getInt("returnCode") > 0) {
                    tvGetCode.setTextColor(Color.WHITE);
                    Message waitMsg = handler.obtainMessage(MSG_WAIT,WAIT_TIME);
                    handler.sendMessageDelayed(waitMsg, 1000);
                }else{                                              //获取验证码出错
                    handler.sendEmptyMessage(MSG_GET_CODE_ERROR);
                }
            } catch (JSONException e) {
                // A body that is not JSON or lacks returnCode is handled like a failed request,
                // which only re-enables the button.
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_GET_CODE_ERROR);
            }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            handler.sendEmptyMessage(MSG_GET_CODE_ERROR);
        }
    };
    
    /**
     * 显示注册错误信息
     */
    private void showRegisterErrorMessage(Integer code){
        // code arrives boxed from Message.obj and is unboxed by the switch; unlisted codes fall to
        // default and leave the notice unchanged.
        switch (code) {
        case REGISTER_ERROR_CODE_CODE_ERROR:
            tvErrorNotice.setVisibility(View.VISIBLE);
            tvErrorNotice.setText(REGISTER_ERROR_CODE_ERROR_TEXT);
            break;
        case REGISTER_ERROR_CODE_CODE_TIMEOUT:
            tvErrorNotice.setVisibility(View.VISIBLE);
            tvErrorNotice.setText(REGISTER_ERROR_CODE_TIMEOUT_TEXT);
            break;
        case REGISTER_ERROR_CODE_ACCOUNT_USED:
            tvErrorNotice.setVisibility(View.VISIBLE);
            tvErrorNotice.setText(REGISTER_ERROR_ACCOUT_USED);
            break;
        case REGISTER_ERROR_CODE_UNKNOWN:
            tvErrorNotice.setVisibility(View.VISIBLE);
            tvErrorNotice.setText(REGISTER_ERROR_UNKNOWN);
            break;

        default:
            break;
        }
    }
    
    /**
     * Each call shows the remaining seconds and reposts itself with time-1 after a second. For
     * example, 2 shows 重新获取(2), then 1 shows 重新获取(1), then 0 restores the original text, the
     * word_color and the enabled state.
     */
    private void processWaitTime(int time){
        if (time > 0) {
            tvGetCode.setText("重新获取("+time+")");
            Message waitMsg = handler.obtainMessage(MSG_WAIT,time-1);
            handler.sendMessageDelayed(waitMsg, 1000);
        }else{
            tvGetCode.setEnabled(true);
            tvGetCode.setTextColor(getResources().getColor(R.color.word_color));
            tvGetCode.setText("获取验证码");
        }
    }
    
    /**
     * The response handlers route countdown steps and error displays through this Handler; each
     * message carries its Integer payload in obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_WAIT:
                // The cast holds because MSG_WAIT is only posted with an autoboxed int.
                processWaitTime((Integer) msg.obj);
                break;
            case MSG_GET_CODE_ERROR:
                tvGetCode.setEnabled(true);
                break;
            case MSG_GET_REGISTER_ERROR:
                showRegisterErrorMessage((Integer) msg.obj);
                break;
            default:
                break;
            }
        };
    };
    
    /**
     * 注册结果
     */
    private AsyncHttpResponseHandler registerHandler = new TextHttpResponseHandler() {
        
        @Override
        public void onFailure(String responseBody, Throwable error) {
            super.onFailure(responseBody, error);
            tvRegister.setEnabled(true);
            // Guarded by isShowing because the dialog is dismissed from more than one place.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A network failure has no server code, so the unknown-error code selects the generic
            // text.
            handler.sendMessage(handler.obtainMessage(MSG_GET_REGISTER_ERROR,REGISTER_ERROR_CODE_UNKNOWN));
        };
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // The button and dialog are reset before parsing, so every outcome below, including
            // the follow-up lookup, leaves the form usable again.
            tvRegister.setEnabled(true);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            L.d("registerHandler: "+responseBody);
            try {
                JSONObject obj = new JSONObject(responseBody);
                int returnCode = obj.getInt("returnCode");
                // returnCode 0 leads to a second request for the person's degree data using the
                // returned personId; any other value goes to showRegisterErrorMessage.
                if (returnCode==0) {
                    //登陆操作
                    YiQiZhuangApi.getAuthDegree(RegisterActivity.this, obj.getString("personId"), personInfoHandler);
                }else{
                    handler.sendMessage(handler.obtainMessage(MSG_GET_REGISTER_ERROR,returnCode));
                }
            } catch (JSONException e) {
                // Also reached when returnCode is 0 but personId is missing, since getString
                // throws; the generic error text is then shown.
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(MSG_GET_REGISTER_ERROR,REGISTER_ERROR_CODE_UNKNOWN));
            }
        };
    };
    
    /**
     * 登录接口
     */
    private JsonHttpResponseHandler personInfoHandler = new JsonHttpResponseHandler() {


        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            L.d("person info: "+response.toString());
            
            try {
                // get throws JSONException when memberDegree or managerDegree is missing, while
                // companyId is optional and stored as "" when absent. On that exception nothing is
                // stored after the failing key, the unknown-error text is shown and this activity
                // stays open.
                SPUtils.put(RegisterActivity.this, "memberDegree", response.get("memberDegree"));
                SPUtils.put(RegisterActivity.this, "managerDegree", response.get("managerDegree"));
                if(response.has("companyId")){
                    SPUtils.put(RegisterActivity.this, "companyId", response.get("companyId"));
                } else {
                    SPUtils.put(RegisterActivity.this, "companyId", "");
                }
                // personId is read with getString, so if it is absent, the exception lands in the
                // catch after the degree values are already stored, and MainNewActivity is not
                // opened.
                Intent intent = new Intent(RegisterActivity.this, MainNewActivity.class);
                intent.putExtra("personId", response.getString("personId"));
                startActivity(intent);
                
                // Receivers registered for MainownerApplication.ACTION_LOG get the same personId;
                // this screen is closed only after both intents have been sent.
                Intent sendIntent = new Intent(MainownerApplication.ACTION_LOG);
                sendIntent.putExtra("personId", response.getString("personId"));
                sendBroadcast(sendIntent);
                
                ActivityManager.getActivityManager().closeActivity(RegisterActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(MSG_GET_REGISTER_ERROR,REGISTER_ERROR_CODE_UNKNOWN));
            } 
            
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            super.onFailure(e, errorResponse);
        }

    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message. This stops the countdown chain and drops
        // queued error messages that would otherwise update views after destruction.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        
    }
    
}
