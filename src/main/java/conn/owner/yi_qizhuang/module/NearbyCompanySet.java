/*
 * Loads nearby companies for a latitude and longitude and collects them as ICompanyInfo items.
 * sendRequest hands companyItemsHandler to YiQiZhuangApi. On a parsable body with a non-empty
 * project list, the handler wraps each NearbyCompanyInfo in a CompanyInfo, appends it to datas and
 * calls dataOK. Every other outcome calls dataError. datas is created once in the constructor and
 * never cleared, so each successful request adds to what earlier requests stored.
 */
package conn.owner.yi_qizhuang.module;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.NearbyCompanyInfo;
import conn.owner.yi_qizhuang.bean.NearbyCompanyInfomations;
import conn.owner.yi_qizhuang.util.GsonUtil;
import conn.owner.yi_qizhuang.util.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyCompanySet {

	private Context mContext;
	/**
	 * Grows across requests. Two successful calls for the same spot hold each company twice.
	 */
	private List<ICompanyInfo> datas;
	private IRequestData mIRequestData;

	public NearbyCompanySet(Context context, IRequestData iRequestData) {
		this.mContext = context;
		datas = new ArrayList<ICompanyInfo>();
		this.mIRequestData = iRequestData;
	}

	public void sendRequest(double lat, double lng) {
		YiQiZhuangApi.getNearbyCompany(mContext, lat, lng,
				companyItemsHandler);
	}

	/**
	 * The handler is shared by all requests, so overlapping requests append to datas in the order
	 * their responses arrive.
	 */
	private AsyncHttpResponseHandler companyItemsHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(String responseBody, Throwable error) {
			super.onFailure(responseBody, error);
			// A transport failure leaves datas untouched.
			mIRequestData.dataError();
			L.d("onFailure:" + error);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			try {
				L.d("responseBody:" + responseBody);
				// A non-object body throws JSONException and ends in dataError.
				JSONObject json = new JSONObject(responseBody);
				// With a "message" key present, dataError is called.
				if (!json.has("message")) {
					NearbyCompanyInfomations companyInfomations = GsonUtil
							.getInstance().fromJson(responseBody,
									NearbyCompanyInfomations.class);
					// A null or empty list adds nothing and also ends in dataError.
					if(companyInfomations!=null
							&&companyInfomations.getProjectList()!=null
							&&companyInfomations.getProjectList().size()!=0){
						ArrayList<NearbyCompanyInfo> items=companyInfomations.getProjectList();
						L.d("onSuccess items size:"+items.size());
						// Appends in response order after any earlier items. Three companies
						// returned on top of five stored give a list of eight.
						for (int i = 0; i < items.size(); i++) {
								datas.add(new CompanyInfo(items.get(i)));
						}
						// Fires only after every item is appended, so a listener reading getDatas
						// sees the full batch.
						mIRequestData.dataOK();
					} else {
						mIRequestData.dataError();
					}
				} else {
					mIRequestData.dataError();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mIRequestData.dataError();
			}
		}

	};

	/**
	 * Returns the live list rather than a copy, so a caller's changes affect later appends and
	 * reads.
	 */
	public List<ICompanyInfo> getDatas() {
		return datas;
	}

}
