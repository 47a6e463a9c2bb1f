/*
 * Bottom-anchored dialog that shows one company and its latest project, fetched for a location and
 * project id. onCreate styles the window, binds the views, then starts the request. On a parsable
 * response the handler wraps the data in mData and fills the views. A tap on the container opens
 * the company detail screen. mData is the state shared between the response handler and the click
 * handler.
 */
package conn.owner.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.CompanyDetailActivity;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.NearbyCompanyInfo;
import conn.owner.yi_qizhuang.module.CompanyInfo;
import conn.owner.yi_qizhuang.module.ICompanyInfo;
import conn.owner.yi_qizhuang.util.GsonUtil;
import conn.owner.yi_qizhuang.util.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CompanyDetailDialog extends AlertDialog implements View.OnClickListener {
	private ImageView imgCompany;
	private ImageView imgPhoto1;
	private ImageView imgPhoto2;
	private ImageView imgPhoto3;

	private TextView tvCompanyName;
	private TextView tvCompanyDesc;
	private TextView tvProjectStage;
	private TextView tvProjectDesc;
	private TextView tvProjectDistance;

	private LinearLayout mContainer;
	private LinearLayout lyImageContainer;
	/**
	 * Photo slots in display order, filled by findView; its size caps how many project images
	 * appear.
	 */
	private ArrayList<ImageView> imgsViews = new ArrayList<ImageView>();

	private Context mContext;
	private double latitude;
	private double longitude;
	private String projId;
	/**
	 * Stays null until a response parses; initView and onClick read it.
	 */
	private ICompanyInfo mData;

	private DisplayImageOptions options;

	public CompanyDetailDialog(Context context, double latitude,
			double longitude, String projId) {
		super(context);
		this.mContext = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.projId = projId;

		// The same placeholder is shown while loading, for an empty URI and on failure; results
		// are cached in memory and on disc.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.occupying_imageview)
				.showImageForEmptyUri(R.drawable.occupying_imageview)
				.showImageOnFail(R.drawable.occupying_imageview).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = this.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_animation);
		// Zeroing the decor padding, with MATCH_PARENT width, lets the content span the full
		// screen width.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(params);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Clearing FLAG_DIM_BEHIND leaves the screen behind undimmed while the dialog sits at the
		// bottom.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.company_detail_dialog);

		// findView must come before the request, because the response handler fills these views
		// through initView.
		findView();
		requestCompanyInfo();
	}

	private void requestCompanyInfo() {
		YiQiZhuangApi.getCompanyInfo(mContext, latitude, longitude, projId,
				companyInfoHandler);
	}

	/**
	 * Gson returns null for an empty body, and in that case, as for a malformed one, mData stays
	 * unset and initView is not called.
	 */
	private AsyncHttpResponseHandler companyInfoHandler = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			L.d("responseBody:" + responseBody);
			NearbyCompanyInfo infomations;
			try {
				infomations = GsonUtil.getInstance().fromJson(
						responseBody, NearbyCompanyInfo.class);
			} catch (JsonSyntaxException e) {
				return;
			}
			if (infomations != null) {
				mData = new CompanyInfo(infomations);
				initView();
			}
		}

		@Override
		public void onFailure(String responseBody, Throwable error) {
			super.onFailure(responseBody, error);
		}

	};

	private void findView() {
		lyImageContainer = (LinearLayout) findViewById(R.id.company_info_imgs_container);
		imgCompany = (ImageView) findViewById(R.id.company_info_logo);
		tvCompanyName = (TextView) findViewById(R.id.company_info_name);
		tvCompanyDesc = (TextView) findViewById(R.id.company_info_desc);
		tvProjectStage = (TextView) findViewById(R.id.company_info_stage);
		tvProjectDesc = (TextView) findViewById(R.id.company_info_proj_desc);
		tvProjectDistance = (TextView) findViewById(R.id.company_info_distance);
		mContainer = (LinearLayout) findViewById(R.id.company_info_container);
		imgPhoto1 = (ImageView) findViewById(R.id.company_info_photo1);
		imgPhoto2 = (ImageView) findViewById(R.id.company_info_photo2);
		imgPhoto3 = (ImageView) findViewById(R.id.company_info_photo3);
		imgsViews.add(imgPhoto1);
		imgsViews.add(imgPhoto2);
		imgsViews.add(imgPhoto3);
	}

	private void initView() {
		ImageLoader.getInstance().displayImage(mData.getCompanyLogo(),
				imgCompany, options);
		tvCompanyName.setText(mData.getCompanyName());
		tvCompanyDesc.setText(mData.getCompanyDesc());
		tvProjectStage.setText(mData.getNewProjectStage());
		tvProjectDesc.setText(mData.getNewProjectName());
		tvProjectDistance.setText(mData.getCompanyDistance());
		// The click listener is attached only here, after mData is set, so onClick never runs with
		// null data.
		mContainer.setOnClickListener(this);
		
		initImageLayout();
	}

	private void initImageLayout() {
		List<String> images = mData.getNewProjectImages();
		// A null or empty list hides the whole photo row instead of leaving empty placeholders.
		if (images == null || images.size() == 0) {
			lyImageContainer.setVisibility(View.GONE);
		} else {
			lyImageContainer.setVisibility(View.VISIBLE);
			// only as many images as there are photo views are shown
			for (int i = 0; i < images.size() && i < imgsViews.size(); i++) {
				ImageView img = imgsViews.get(i);
				ViewGroup.LayoutParams lp = img.getLayoutParams();
				// Setting the height to the view's current width makes each photo square. The
				// width comes from the last layout pass.
				lp.height = img.getWidth();
				ImageLoader.getInstance().displayImage(images.get(i), img,
						options);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_info_container:
			Intent intent = new Intent(mContext, CompanyDetailActivity.class);
			// The receiving activity reads the company id under KEY_COM_ID.
			intent.putExtra(CompanyDetailActivity.KEY_COM_ID, mData.getCompanyId());
			mContext.startActivity(intent);
			break;
		}
	}

}
