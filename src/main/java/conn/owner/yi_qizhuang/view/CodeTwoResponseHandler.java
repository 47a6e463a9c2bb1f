/*
 * Parses a successful text response into a CodeTwo bean with Gson and stores it on the share
 * dialog. Unlike the other handlers here, it copies no fields and starts no image load.
 */
package conn.owner.yi_qizhuang.view;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.owner.yi_qizhuang.bean.CodeTwo;

import org.apache.http.Header;

class CodeTwoResponseHandler extends TextHttpResponseHandler {
    final WeChatShareDialog dialog;
    CodeTwoResponseHandler(WeChatShareDialog dialog){
        super();
        this.dialog = dialog;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        Log.e("dubin", "当=======" + responseString);
        dialog.setCodeTwo(new Gson().fromJson(responseString, CodeTwo.class));
    }
}
