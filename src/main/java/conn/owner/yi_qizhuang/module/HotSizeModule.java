/*
 * Fetches pages of hot project sites near a latitude and longitude. pageIndex starts at 1 and
 * advances only after a response whose project list is non-empty, so each sendRequest asks for the
 * page after the last non-empty one. data holds only the latest response, not an accumulation of
 * pages, and getData should be read after dataOK.
 */
package conn.owner.yi_qizhuang.module;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.NearbyProjectInfomations;
import conn.owner.yi_qizhuang.util.GsonUtil;
import conn.owner.yi_qizhuang.util.L;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSizeModule {

	private Context mContext;
	private IRequestData mIRequestData;
	/**
	 * For example, page 1 returns ten projects and pageIndex becomes 2; page 2 then returns none,
	 * pageIndex stays 2 and dataOK is still called.
	 */
	private int pageIndex = 1;
	private NearbyProjectInfomations data;


	public HotSizeModule(Context context, IRequestData iRequestData) {
		this.mContext = context;
		this.mIRequestData = iRequestData;
	}

	public void sendRequest(double lat, double lng) {
		YiQiZhuangApi.getHotsite(mContext, lat, lng, pageIndex, handler);
	}

	/**
	 * The shared handler is the only place pageIndex changes, so responses arriving out of order
	 * can advance it in response order rather than request order.
	 */
	private AsyncHttpResponseHandler handler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(String responseBody, Throwable error) {
			super.onFailure(responseBody, error);
			mIRequestData.dataError();
			L.d("onFailure:" + error);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			try {
				L.d("responseBody:" + responseBody);
				JSONObject json = new JSONObject(responseBody);
				// A body with a "message" key ends in dataError.
				if (!json.has("message")) {
					
					// Replaces the previous page, so a caller that needs every page must copy the
					// list out after each dataOK.
					data= GsonUtil.getInstance().fromJson(responseBody, NearbyProjectInfomations.class);
					if(data!=null&&data.getProjectList()!=null&&data.getProjectList().size()!=0){
						// An empty or missing list keeps the index, so a later request repeats the
						// same page.
						pageIndex++;
					}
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

	public NearbyProjectInfomations getData() {
		return data;
	}
}
