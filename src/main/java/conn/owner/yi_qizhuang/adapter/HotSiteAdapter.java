/*
 * Feeds a list view with nearby project rows, starting from an empty list that addData grows by
 * appending and then notifying the view. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag. initView then rebinds text, click tags, the project picture, a round worker
 * avatar and up to three photos, so a recycled row shows the new item. The adapter itself is the
 * click listener: a tapped container or company name becomes a web route, built from the id in the
 * view's tag and passed to ILoadUrl.
 */
package conn.owner.yi_qizhuang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.bean.NearbyProjectInfo;
import conn.owner.yi_qizhuang.bean.NearbyProjectInfomations;
import conn.owner.yi_qizhuang.inf.ILoadUrl;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.view.CircleImageDrawable;

import java.util.ArrayList;

public class HotSiteAdapter extends BaseAdapter implements View.OnClickListener{
    private ILoadUrl mILoadUrl;
    private Context mContext;
    /**
     * Created with an empty list in the constructor, so addData can append without a null check.
     */
    private NearbyProjectInfomations data;
    private LayoutInflater inflater;
    private DisplayImageOptions options;

    public HotSiteAdapter(Context context, ILoadUrl loadUrl) {
        mILoadUrl = loadUrl;
        mContext = context;
        data = new NearbyProjectInfomations();
        data.setProjectList(new ArrayList<NearbyProjectInfo>());
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.occupying_imageview)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.occupying_imageview)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.occupying_imageview)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                         // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    @Override
    public int getCount() {
        return data.getProjectList() == null ? 0 : data.getProjectList().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the NearbyProjectInfo at that position.
        return data.getProjectList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row pays for inflation and findViewById; a recycled row brings its holder in
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // parent supplies layout params, while attachToRoot false leaves adding the row to the
            // list view.
            convertView = inflater.inflate(R.layout.hot_site, parent, false);
            findView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, overwriting whatever the row last showed.
        initView(holder, position);
        return convertView;
    }

    private void initView(ViewHolder holder, int position) {
        NearbyProjectInfo item = data.getProjectList().get(position);
        holder.tvStage.setText(item.getStage());
        holder.tvProjectName.setText(item.getProjectName());
        // Area 90, house type A, style B and budget 12 give "90m2 A B 12万".
        holder.tvProjectDesc.setText(item.getDecorationArea() + "m2 " + item.getHouseType() + " " + item.getDecorationStyle() + " " + item.getDecorationBudget() + "万");//户型等
        // Counts 3, 5 and 8 give "评论:3 赞:5 图片:8".
        holder.tvComment.setText("评论:" + item.getCommentNum() + " 赞:" + item.getPraiseNum() + " 图片:" + item.getImgNum());//评论等等
        // Role name and person name are joined with no space between them.
        holder.tvTaskDesc.setText(item.getEventDate() + " " + item.getRoleName() + item.getPersonName() + " " + item.getEventName() + "任务");
        holder.tvCompanyName.setText(item.getCompanyName());
        holder.tvCompanyName.setOnClickListener(this);
        // The ids in the tags are what onClick appends to its routes; setting them on each bind
        // keeps a recycled row from opening the previous item.
        holder.tvCompanyName.setTag(item.getCompanyId());
        holder.mContainer.setOnClickListener(this);
        holder.mContainer.setTag(item.getProjectId());
        holder.tvProjectDistance.setText(item.getDistance());
        // Project picture at 270x270, with the same placeholder options as the photos.
        ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId=" + item.getProjectImg() + "&width=270&height=270", holder.imgProject, options);
        // The avatar URL comes from getProjWorkerImg, and imageLoadingListener turns the result
        // into a circle.
        ImageLoader.getInstance().displayImage(getProjWorkerImg(item), holder.imgWorker, options, imageLoadingListener);
        // only the photo views of the holder being bound
        imgsViews.clear();
        imgsViews.add(holder.imgPhoto1);
        imgsViews.add(holder.imgPhoto2);
        imgsViews.add(holder.imgPhoto3);
        // Pairs photo ids with views and stops at whichever runs out first: 2 ids fill imgPhoto1
        // and imgPhoto2 and leave imgPhoto3 to the next loop, while 5 ids fill only the three
        // views.
        for (int i = 0; i < imgsViews.size() && i < item.getPhotoList().size(); i++) {
            ImageView img = imgsViews.get(i);
            ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId=" + item.getPhotoList().get(i) + "&width=270&height=204", img, options);
        }
        // Photo views past the item's photos show the placeholder, not a recycled row's pictures.
        for (int i = item.getPhotoList().size(); i < imgsViews.size(); i++) {
            // The null URI is what selects the empty-URI image from options; with three or more
            // photos this loop does not run.
            ImageLoader.getInstance().displayImage(null, imgsViews.get(i), options);
        }
    }

    /**
     * Shared by all rows; the loader hands back the target view, so one instance serves every
     * avatar.
     */
    private SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // On success the downloaded bitmap is wrapped in a CircleImageDrawable and set on the
            // view.
            CircleImageDrawable drawable = new CircleImageDrawable(loadedImage);
            ((ImageView) view).setImageDrawable(drawable);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the bundled avatar drawable is decoded and set in the same round form.
            CircleImageDrawable drawable = new CircleImageDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avatar));
            ((ImageView) view).setImageDrawable(drawable);
        }
    };

    /**
     * Appends a page of items behind the existing ones; null or empty input returns without a
     * refresh.
     */
    public void addData(ArrayList<NearbyProjectInfo> items) {
        if (items == null || items.size() == 0) return;
        data.getProjectList().addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Subview references found once per inflated row and kept in the row's tag.
     */
    private class ViewHolder {
        private LinearLayout mContainer;
        private LinearLayout lyImageContainer;
        private ImageView imgProject;
        private TextView tvProjectName;
        private TextView tvProjectDesc;
        private TextView tvTaskDesc;
        private ImageView imgWorker;
        private TextView tvComment;
        private TextView tvStage;
        private TextView tvProjectDistance;
        private TextView tvCompanyName;
        private ImageView imgPhoto1;
        private ImageView imgPhoto2;
        private ImageView imgPhoto3;
    }

    /**
     * Scratch list shared by all binds; initView refills it with the current holder's three photo
     * views, so its contents hold only during one initView call.
     */
    private ArrayList<ImageView> imgsViews = new ArrayList<ImageView>();

    /**
     * Runs once per inflated row, before that row is first bound.
     */
    private void findView(ViewHolder holder, View view) {
        holder.lyImageContainer = (LinearLayout) view.findViewById(R.id.proj_info_imgcontainer);
        holder.imgProject = (ImageView) view.findViewById(R.id.proj_info_img);
        holder.imgWorker = (ImageView) view.findViewById(R.id.proj_info_worker_img);
        holder.tvProjectName = (TextView) view.findViewById(R.id.proj_info_name);
        holder.tvStage = (TextView) view.findViewById(R.id.proj_info_stage);
        holder.tvProjectDesc = (TextView) view.findViewById(R.id.proj_info_desc);
        holder.tvComment = (TextView) view.findViewById(R.id.proj_info_comment);
        holder.tvTaskDesc = (TextView) view.findViewById(R.id.proj_info_task_disc);
        holder.tvProjectDistance = (TextView) view.findViewById(R.id.proj_info_distance);
        holder.mContainer = (LinearLayout) view.findViewById(R.id.project_info_container);
        holder.tvCompanyName = (TextView) view.findViewById(R.id.hot_site_companyname);
        holder.imgPhoto1 = (ImageView) view.findViewById(R.id.proj_info_photo1);
        holder.imgPhoto2 = (ImageView) view.findViewById(R.id.proj_info_photo2);
        holder.imgPhoto3 = (ImageView) view.findViewById(R.id.proj_info_photo3);
    }

    public String getProjWorkerImg(NearbyProjectInfo mData) {

        return TextUtils.isEmpty(mData.getImgUrl()) ? "drawable://" + R.drawable.avatar :
                mData.getImgUrl().startsWith("http") ? mData.getImgUrl() : Constant.IMG_URL + "photoId=" + mData.getImgUrl() + "&width=100&height=100";
    }
    /**
     * Both routes append the clicked view's tag, so project 7 opens "/app/index.html#/project/7";
     * any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.project_info_container:
                mILoadUrl.loadWebUrl("/app/index.html#/project/"+v.getTag());
                break;
            case R.id.hot_site_companyname:
                mILoadUrl.loadWebUrl("/app/index.html#/company/profile/"+v.getTag());
                break;
            default:
                break;
        }
    }
}
