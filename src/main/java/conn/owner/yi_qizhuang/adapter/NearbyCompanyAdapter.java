/*
 * Builds company cards for a nearby-companies section and adds them straight into a LinearLayout
 * through init, without a list view. The constructor copies the records and appends one empty
 * placeholder, whose position is drawn as a "more" item. The view references are shared instance
 * fields: getView inflates a fresh layout, findView stores its children, and initView fills them.
 * These calls must therefore run in that order for the same view. Clicks hand a web route to
 * mILoadUrl.
 */
package conn.owner.yi_qizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.bean.NearbyCompanyInfo;
import conn.owner.yi_qizhuang.inf.ILoadUrl;
import conn.owner.yi_qizhuang.module.CompanyInfo;
import conn.owner.yi_qizhuang.module.ICompanyInfo;
import conn.owner.yi_qizhuang.util.L;

import java.util.ArrayList;
import java.util.List;

public class NearbyCompanyAdapter extends BaseAdapter implements View.OnClickListener{
	private List<ICompanyInfo> datas = new ArrayList<ICompanyInfo>();
	private DisplayImageOptions options;
	private TextView tvCompanyName, tvCompanyDesc, tvProjectStage,
			tvProjectDesc, tvProjectDistance;
	private ImageView imgCompany, imgPhoto1, imgPhoto2, imgPhoto3;
	private LinearLayout lyImageContainer, mContainer;
	private RelativeLayout mLastItem;
	private LayoutInflater inflater;
	private Context mContext;
	private ILoadUrl mILoadUrl;
	private ArrayList<ImageView> imgsViews = new ArrayList<ImageView>();

	public NearbyCompanyAdapter(Context context, List<ICompanyInfo> datas,ILoadUrl loadUrl) {
		this.mILoadUrl = loadUrl;
		this.mContext = context;
		this.datas.addAll(datas);
		// The placeholder adds one to the count. With 3 companies, getCount returns 4 and position
		// 3 is the "more" item.
		this.datas.add(new CompanyInfo(new NearbyCompanyInfo()));
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.occupying_imageview)
				.showImageForEmptyUri(R.drawable.occupying_imageview)
				.showImageOnFail(R.drawable.occupying_imageview).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}
	/**
	 * The group must be a LinearLayout, or the cast throws ClassCastException. Each call appends a
	 * full new set of cards.
	 */
	public void init(ViewGroup vgViewGroup){
		LinearLayout container = (LinearLayout)vgViewGroup;
		for(int i=0;i<getCount();i++){
			container.addView(getView(i, null, null));
		}
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new layout is inflated every time and convertView is ignored, because the shared
		// fields must point at this view's children.
		View v = inflater.inflate(R.layout.nearby_company_item, null, false);
		findView(v);
		initView(position);
		return v;
	}

	private void findView(View v) {
		lyImageContainer = (LinearLayout) v
				.findViewById(R.id.company_info_imgs_container);
		imgCompany = (ImageView) v.findViewById(R.id.company_info_logo);
		tvCompanyName = (TextView) v.findViewById(R.id.company_info_name);
		tvCompanyDesc = (TextView) v.findViewById(R.id.company_info_desc);
		tvProjectStage = (TextView) v.findViewById(R.id.company_info_stage);
		tvProjectDesc = (TextView) v.findViewById(R.id.company_info_proj_desc);
		tvProjectDistance = (TextView) v
				.findViewById(R.id.company_info_distance);
		mContainer = (LinearLayout) v.findViewById(R.id.company_info_container);
		mLastItem = (RelativeLayout) v.findViewById(R.id.company_info_last);
		imgPhoto1 = (ImageView) v.findViewById(R.id.company_info_photo1);
		imgPhoto2 = (ImageView) v.findViewById(R.id.company_info_photo2);
		imgPhoto3 = (ImageView) v.findViewById(R.id.company_info_photo3);
		// only the photo views of the item being built
		imgsViews.clear();
		imgsViews.add(imgPhoto1);
		imgsViews.add(imgPhoto2);
		imgsViews.add(imgPhoto3);
	}

	private void initView(int position) {
		ICompanyInfo icinfo = datas.get(position);
		// The last position hides the card content while keeping its space (INVISIBLE) and shows
		// the "more" item instead.
		if (position == datas.size() - 1) {
			mContainer.setVisibility(View.INVISIBLE);
			mLastItem.setVisibility(View.VISIBLE);
			mLastItem.setOnClickListener(this);
		} else {
			ImageLoader.getInstance().displayImage(icinfo.getCompanyLogo(),
					imgCompany, options);
			tvCompanyName.setText(icinfo.getCompanyName());
			tvCompanyDesc.setText(icinfo.getCompanyDesc());
			tvProjectStage.setText(icinfo.getNewProjectStage());
			tvProjectDesc.setText(icinfo.getNewProjectName());
			tvProjectDistance.setText(icinfo.getCompanyDistance());
			mContainer.setOnClickListener(this);
			// The tag carries the company id that onClick puts into the profile route.
			mContainer.setTag(icinfo.getCompanyId());
			List<String> image = icinfo.getNewProjectImages();
			L.d("images size "+image.size());
			// Both limits apply. With 5 images only the first 3 load, and with 1 image the second
			// and third photo views are left untouched.
			for (int i = 0; i < image.size()&&i<imgsViews.size(); i++) {
				ImageView iv = imgsViews.get(i);
				ImageLoader.getInstance().displayImage(image.get(i), iv, options);
			}
		}

	}
	@Override
	public void onClick(View v) {
		// Dispatches on view id. A card tagged "12" loads "/app/index.html#/company/profile/12",
		// and the last item loads the company list route.
		switch (v.getId()){
		case R.id.company_info_container:
			mILoadUrl.loadWebUrl("/app/index.html#/company/profile/"+v.getTag()+"");
			break;
		case R.id.company_info_last:
			mILoadUrl.loadWebUrl("/app/index.html#/company/list");
			break;
		default:
			break;
		}
	}
}
