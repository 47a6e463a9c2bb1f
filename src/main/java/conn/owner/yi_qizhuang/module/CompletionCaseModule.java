/*
 * Requests the completion cases near a latitude and longitude, and keeps the parsed
 * CompletionCaseList for the caller. sendRequest passes the shared handler to YiQiZhuangApi. The
 * handler parses the body and then reports to the IRequestData callback. A caller should read
 * getData only after dataOK, because data stays null until the first successful parse and each
 * later success replaces it.
 */
package conn.owner.yi_qizhuang.module;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.CompletionCaseList;
import conn.owner.yi_qizhuang.util.GsonUtil;
import conn.owner.yi_qizhuang.util.L;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletionCaseModule{

	private Context mContext;
	private IRequestData mIRequestData;
	private CompletionCaseList data;
	public CompletionCaseModule(Context context, IRequestData iRequestData) {
		this.mContext = context;
		this.mIRequestData = iRequestData;
	}

	public void sendRequest(double lat, double lng) {
		YiQiZhuangApi.getCompletionCase(mContext, lat, lng, handler);
	}

	/**
	 * Shared by every sendRequest call, so overlapping requests write to the same data field, and
	 * the last one to finish is kept.
	 */
	private AsyncHttpResponseHandler handler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(String responseBody, Throwable error) {
			super.onFailure(responseBody, error);
			// A transport failure leaves data as it was and only reports dataError.
			mIRequestData.dataError();
			L.d("onFailure:" + error);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			try {
				L.d("responseBody:" + responseBody);
				// A body that is not a JSON object throws JSONException here and ends in
				// dataError.
				JSONObject json = new JSONObject(responseBody);
				// A body carrying a "message" key is not parsed and ends in dataError.
				if (!json.has("message")) {
					// Gson maps the whole body, and dataOK follows right after, even if the
					// mapping produced empty fields.
					data=GsonUtil.getInstance().fromJson(responseBody, CompletionCaseList.class);
					mIRequestData.dataOK();
				} else {
					mIRequestData.dataError();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mIRequestData.dataError();
			}
		}

	};

	public CompletionCaseList getData() {
		return data;
	}

}
